/*
 * Exercises the GlotUtils helpers and one HttpRequest by hand under Robolectric, printing results
 * instead of asserting them. It fails only on an exception or a timeout. Each option comes from a
 * system property, and the defaults point at a local server on port 8080. setContext runs first,
 * so anything that reads SUtils gets the Robolectric application. The request is then fired
 * asynchronously while the test thread blocks on a future until the callback arrives.
 */
package com.solsatra.android.ANMP.dark.heroes.strategy.games.installer.GlotImp;

import com.solsatra.android.ANMP.dark.heroes.strategy.games.GLUtils.SUtils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: does the tracker's part under Robolectric. Run it with
 * mvn -q test -Dtest=GlotExample -Durl=... [-Dbody=...] [-DcontentType=...] [-Dheaders=key,value,...] [-Dproxy=HOST:PORT]
 */
@RunWith(RobolectricTestRunner.class)
public class GlotExample
{
	@Test
	public void run() throws Exception
	{
		String url = System.getProperty("url", "http://127.0.0.1:8080/track");
		String body = System.getProperty("body", "{\"event\":\"install\"}");
		String contentType = System.getProperty("contentType", "application/json");
		// Names and values alternate, separated by commas. The split limit of -1 keeps a trailing
		// empty value, so "X-Empty," gives two items, not one.
		String headers = System.getProperty("headers", "X-Game,heroes");
		String proxy = System.getProperty("proxy");
		// Splitting at the last colon keeps any colons inside the host, so "::1:8080" gives host
		// ::1 and port 8080. A value with no colon makes substring throw.
		if (proxy != null)
		{
			// The device's proxy, as the network reports it; set here, not on Maven's command line,
			// so that Maven's own downloads don't go through it.
			System.setProperty("http.proxyHost", proxy.substring(0, proxy.lastIndexOf(':')));
			System.setProperty("http.proxyPort", proxy.substring(proxy.lastIndexOf(':') + 1));
		}

		SUtils.setContext(RuntimeEnvironment.getApplication());
		System.out.println("getTS: " + GlotUtils.getTS());
		System.out.println("getTSLocal: " + GlotUtils.getTSLocal());
		System.out.println("getSHA1(body): " + GlotUtils.getSHA1(body));
		System.out.println("getConnectivityType: " + GlotUtils.getConnectivityType());

		// The cast hands the split array over as the varargs list itself rather than as a single
		// element.
		HttpRequest request = new HttpRequest(url, body, contentType, HttpRequest.Parameters.create((Object[]) headers.split(",", -1)));
		CompletableFuture<Boolean> done = new CompletableFuture<Boolean>();
		request.runAsynchronous((finished, success) -> done.complete(success));
		// Waits at most 60 seconds; a callback that never arrives ends the run with a
		// TimeoutException.
		boolean success = done.get(60, TimeUnit.SECONDS);
		System.out.println("success: " + success);
		// The code and message are read only after a connected run, because HttpRequestTest shows
		// the getters throw IOException before one.
		if (success)
		{
			System.out.println("response: " + request.getResponseCode() + " " + request.getResponseMessage());
		}
		request.close();
	}
}
