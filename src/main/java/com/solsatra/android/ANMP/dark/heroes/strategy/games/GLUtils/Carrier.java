/*
 * Exposes Android's default proxy for the current network; hasProxy is true exactly when
 * Proxy.getDefaultHost gives a non-null host.
 */
package com.solsatra.android.ANMP.dark.heroes.strategy.games.GLUtils;

import android.net.Proxy;

/**
 * The proxy that Android reports for the current network, read each time it is asked.
 */
public class Carrier
{
	public boolean hasProxy()
	{
		return getProxyHost() != null;
	}

	public String getProxyHost()
	{
		return Proxy.getDefaultHost();
	}

	public int getProxyPort()
	{
		return Proxy.getDefaultPort();
	}
}
