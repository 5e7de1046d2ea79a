/*
 * A single boolean check; implementations decide what being satisfied means.
 */
package app.util;

public interface Condition {

    boolean isSatisfied();
}
