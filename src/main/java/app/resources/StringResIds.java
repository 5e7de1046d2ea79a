/*
 * Holds three string resource identifiers as fixed integer constants.
 */
package app.resources;

public final class StringResIds {
	public static final int appNameRes = 2131951889;
	public static final int actionBarTitleRes = 2131952720;
	public static final int actionBarSubtitleRes = 2131952721;
}
