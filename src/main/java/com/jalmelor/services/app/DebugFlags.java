package com.jalmelor.services.app;

/**
 * Switches for debug output. They are not final: JalmeLorApplication sets every field whose name
 * starts with DEBUG by reflection at start-up.
 */
public class DebugFlags {
    public static boolean DEBUG_LIFE_CYCLE_HANDLER = false;
    public static boolean DEBUG_SPLASH_ACTIVITY = false;
    public static boolean DEBUG_TALBEBEX_CLIENT = false;
    public static boolean DEBUG_UTILITY = false;
}
