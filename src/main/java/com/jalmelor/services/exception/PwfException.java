/*
 * Checked exception whose message is the given description; the two other exceptions here extend
 * it.
 */
package com.jalmelor.services.exception;

public class PwfException extends Exception {
    public PwfException(String description) {
        super(description);
    }
}
