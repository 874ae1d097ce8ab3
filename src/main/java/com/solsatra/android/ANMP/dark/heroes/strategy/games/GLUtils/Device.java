/*
 * Gives a new, stateless Carrier on every getCarrier call.
 */
package com.solsatra.android.ANMP.dark.heroes.strategy.games.GLUtils;

public class Device
{
	public static Carrier getCarrier()
	{
		return new Carrier();
	}
}
