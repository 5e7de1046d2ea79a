/*
 * Wraps console and DebugLog output so every call does nothing unless the DebugFlags client debug
 * constant is true. The flag is read once into a static final field.
 */
package com.jalmelor.services.utilities;

import com.jalmelor.services.app.DebugFlags;

import logging.DebugLog;

public class GlobalDebugging
{
	private static final boolean GLOBAL_DEBUG = DebugFlags.DEBUG_TALBEBEX_CLIENT;

	public static boolean isDebugging()
	{
		return GLOBAL_DEBUG;
	}

	public static void systemOut(String line)
	{
		if (GLOBAL_DEBUG)
			System.out.println(line);
	}

	public static void systemErr(Exception exception)
	{
		if (GLOBAL_DEBUG)
			exception.printStackTrace();
	}

	public static void logOut(String tag, String line)
	{
		if (GLOBAL_DEBUG)
			DebugLog.log(line);
	}

	public static void errorLogOut(String tag, String line, Throwable throwable)
	{
		if (GLOBAL_DEBUG)
		  DebugLog.logError(line, throwable);
	}

	/**
	 * Private so the class is used only through its static methods.
	 */
	private GlobalDebugging()
	{
	}
}
