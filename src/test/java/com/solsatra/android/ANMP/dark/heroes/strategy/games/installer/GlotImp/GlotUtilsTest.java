/*
 * Checks three GlotUtils helpers under Robolectric. The first maps the shadowed
 * ConnectivityManager's active network to the tracking ids asserted here. The second gives the
 * SHA-1 hex of a String and of its UTF-8 bytes. The third is the offset of the local timestamp
 * from UTC. A test that needs the Context puts it in SUtils first. The time-zone test swaps the
 * JVM default zone and restores it in finally, so later tests keep their own zone.
 */
package com.solsatra.android.ANMP.dark.heroes.strategy.games.installer.GlotImp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsatra.android.ANMP.dark.heroes.strategy.games.GLUtils.SUtils;

import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GlotUtilsTest
{
	@Test
	public void connectivityTypeMapsTheActiveNetworkToItsTrackingId()
	{
		Context context = RuntimeEnvironment.getApplication();
		SUtils.setContext(context);
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Robolectric's shadow replaces the active network at each step, covering Wi-Fi, mobile
		// and no network in turn.
		shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(152142, GlotUtils.getConnectivityType());

		shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(152141, GlotUtils.getConnectivityType());

		shadowOf(connectivityManager).setActiveNetworkInfo(null);
		assertEquals(152148, GlotUtils.getConnectivityType());
	}

	@Test
	public void sha1IsLowercaseHexForTextAndBytes()
	{
		// FIPS 180-1's test vector; its digest has bytes below 0x10, which keep their leading zero.
		String expected = "a9993e364706816aba3e25717850c26c9cd0d89d";
		assertEquals(expected, GlotUtils.getSHA1("abc"));
		// Both overloads must give the same digest, so the String form hashes the UTF-8 bytes of
		// its text.
		assertEquals(expected, GlotUtils.getSHA1("abc".getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void localTimestampAddsTheZonesRawOffsetInSeconds()
	{
		TimeZone zone = TimeZone.getDefault();
		// Kolkata is UTC+5:30 all year with no daylight saving, so the expected gap is 5.5 × 3600
		// = 19800 seconds on any date.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try
		{
			long utc = GlotUtils.getTS();
			long difference = GlotUtils.getTSLocal() - utc;
			// Both checks allow one second of slack, because the clock may cross a second boundary
			// between the two calls.
			assertTrue(Math.abs(System.currentTimeMillis() / 1000 - utc) <= 1);
			assertTrue(Math.abs(difference - 19800) <= 1);
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}
}
