/*
 * Holds one style resource identifier as a fixed integer constant.
 */
package app.resources;

public final class StyleResIds {
	public static final int defaultStyleRes = 2131886481;
}
