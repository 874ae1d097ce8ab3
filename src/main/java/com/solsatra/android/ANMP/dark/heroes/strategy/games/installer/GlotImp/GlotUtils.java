/*
 * Provides static helpers: whole-second timestamps, one shifted by the default time zone's raw
 * offset, a numeric id for the current connection type, and lowercase hex SHA-1 digests of a
 * string or a byte array. The connectivity helpers reach system services through the application
 * context that SUtils returns.
 */
package com.solsatra.android.ANMP.dark.heroes.strategy.games.installer.GlotImp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsatra.android.ANMP.dark.heroes.strategy.games.GLUtils.SUtils;
import com.solsatra.android.ANMP.dark.heroes.strategy.games.PackageUtils.UtilsNetworkStateReceiver;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;

public class GlotUtils
{
	protected static long getTS()
	{
		// Integer division drops the milliseconds, so 12999 ms gives 12 seconds.
		return System.currentTimeMillis()/1000;
	}

	/**
	 * Only the raw offset is added, so daylight saving is not applied; a zone at +02:00 adds 7200
	 * seconds to the result of getTS.
	 */
	protected static long getTSLocal()
	{
		// add the GMT offset of the default time zone
		return (System.currentTimeMillis()+TimeZone.getDefault().getRawOffset()) / 1000;
	}

	/**
	 * A null active network counts as offline, so this returns true only when an active network
	 * exists and reports itself connected.
	 */
	private static boolean isNetworkAlive()
	{
		ConnectivityManager L_connectivityManager = (ConnectivityManager) SUtils.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo L_activeNetworkInfo = L_connectivityManager.getActiveNetworkInfo();
		if (L_activeNetworkInfo == null)
		{
			return false;
		}

		if (L_activeNetworkInfo.isConnected())
		{
			return true;
		}

		return false;
	}

	private static int checkConnectionType()
	{
		return UtilsNetworkStateReceiver.CheckConnectionType(SUtils.getApplicationContext());
	}

	// Maps the connection type reported by UtilsNetworkStateReceiver to its tracking id.
	protected static int getConnectivityType()
	{
		// Any connection type without its own case, including values not listed here, falls
		// through to the default id.
		switch (checkConnectionType())
		{
			case ConnectivityManager.TYPE_WIMAX:
				return 393649;
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
				return 152144;
			case ConnectivityManager.TYPE_MOBILE_DUN:
				return 152143;
			case ConnectivityManager.TYPE_MOBILE:
				return 152141;
			case ConnectivityManager.TYPE_MOBILE_MMS:
				return 152150;
			case ConnectivityManager.TYPE_WIFI:
				return 152142;
			default:
				return 152148;
		}
	}

	/**
	 * The string is encoded with the platform default charset, so non-ASCII input can digest
	 * differently on different devices; the method returns null if the SHA1 algorithm is
	 * unavailable.
	 */
	protected static String getSHA1(String string)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] digest = md.digest(string.getBytes());

			StringBuffer hexString = new StringBuffer();
			for (int j = 0; j < digest.length; j++)
			{
				// Adding 0x100 forces three hex digits and substring(1) drops the leading one, so
				// each byte gives exactly two digits: 0x0a becomes 266, then "10a", then "0a". A
				// 20-byte digest gives 40 characters.
				hexString.append(Integer.toString((digest[j] & 0xff) + 0x100, 16).substring(1));
			}
			return hexString.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			return null;
		}
	}

	/**
	 * Same as the string overload, but the bytes are digested as given, so no charset is involved.
	 */
	protected static String getSHA1(byte[] data)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] digest = md.digest(data);

			StringBuffer hexString = new StringBuffer();
			for (int j = 0; j < digest.length; j++)
			{
				hexString.append(Integer.toString((digest[j] & 0xff) + 0x100, 16).substring(1));
			}
			return hexString.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			return null;
		}
	}
}
