/*
 * Reads the active network's type from the system ConnectivityManager on every call and caches
 * nothing; the Context must not be null.
 */
package com.solsatra.android.ANMP.dark.heroes.strategy.games.PackageUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UtilsNetworkStateReceiver
{
	// The type of the active network as ConnectivityManager numbers it, or -1 when there is none.
	public static int CheckConnectionType(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// With no connected network, getActiveNetworkInfo gives null. The -1 returned then cannot
		// clash with a real type, since TYPE_MOBILE is 0 and the other types are positive.
		if (activeNetworkInfo == null)
		{
			return -1;
		}

		return activeNetworkInfo.getType();
	}
}
