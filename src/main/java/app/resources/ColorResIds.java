/*
 * Holds two color resource identifiers as fixed integer constants.
 */
package app.resources;

public final class ColorResIds {
	public static final int firstColorRes = 2131100164;
	public static final int secondColorRes = 2131100165;
}
