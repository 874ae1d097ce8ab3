/*
 * Process-wide static holder: getApplicationContext returns null until setContext runs, so
 * callers, including the tests, must set it first.
 */
package com.solsatra.android.ANMP.dark.heroes.strategy.games.GLUtils;

import android.content.Context;

/**
 * Holds the application Context that the caller's start hands in.
 */
public class SUtils
{
	private static Context applicationContext;

	public static void setContext(Context context)
	{
		applicationContext = context;
	}

	public static Context getApplicationContext()
	{
		return applicationContext;
	}
}
