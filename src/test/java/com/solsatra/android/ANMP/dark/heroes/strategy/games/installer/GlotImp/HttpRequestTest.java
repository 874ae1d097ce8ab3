/*
 * Runs HttpRequest against an in-process JDK HttpServer bound to a free loopback port. The server
 * records what the last request carried. Each test fires runAsynchronous, waits for the callback,
 * and then checks the response getters and the recorded URI, headers and body. The cases cover a
 * request with a body and headers, an odd header list, a proxy set through the http.proxyHost and
 * http.proxyPort properties, and a refused connection. After each test, the server is stopped and
 * those properties are cleared, so one test's proxy never reaches the next.
 */
package com.solsatra.android.ANMP.dark.heroes.strategy.games.installer.GlotImp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest
{
	private HttpServer server;
	/**
	 * The server's handler thread writes these fields and the test thread reads them after the
	 * future completes; volatile makes the writes visible across threads.
	 */
	private volatile URI receivedUri;
	private volatile Headers receivedHeaders;
	private volatile String receivedBody;

	@Before
	public void startServer() throws IOException
	{
		// Port 0 lets the system pick a free port, which localUrl reads back; a backlog of 0 takes
		// the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			receivedUri = exchange.getRequestURI();
			receivedHeaders = exchange.getRequestHeaders();
			receivedBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// A length of -1 means no response body, so the client has only the status line and
			// headers to read.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	// The callback's success means connected: the request itself goes out when the answer is read.
	private static boolean run(HttpRequest request) throws Exception
	{
		CompletableFuture<Boolean> done = new CompletableFuture<Boolean>();
		request.runAsynchronous((finished, success) -> done.complete(success));
		return done.get(30, TimeUnit.SECONDS);
	}

	private String localUrl()
	{
		// The "/" context matches every path, so /track reaches the same handler.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/track";
	}

	@Test
	public void postSendsBodyContentTypeAndHeadersAndReadsTheAnswer() throws Exception
	{
		HttpRequest request = new HttpRequest(localUrl(), "{\"event\":\"install\"}", "application/json",
				HttpRequest.Parameters.create("X-Game", "heroes", "X-Empty", ""));

		assertTrue(run(request));
		assertEquals(200, request.getResponseCode());
		assertEquals("OK", request.getResponseMessage());
		assertEquals("{\"event\":\"install\"}", receivedBody);
		assertEquals("application/json", receivedHeaders.getFirst("Content-Type"));
		assertEquals("heroes", receivedHeaders.getFirst("X-Game"));
		// The test expects a header whose value is empty not to be sent at all.
		assertFalse(receivedHeaders.containsKey("X-Empty"));

		request.close();
		// After close, the getters throw IOException, just as they do before a run.
		try
		{
			request.getResponseCode();
			fail("getResponseCode after close");
		}
		catch (IOException expected)
		{
		}
	}

	@Test
	public void oddHeaderListGivesNullAndTheRequestGoesWithoutHeaders() throws Exception
	{
		// Three items cannot form pairs, so create rejects the whole list with null instead of
		// dropping the lone name. HttpRequest then treats that null as having no extra headers.
		HttpRequest.Parameters headers = HttpRequest.Parameters.create("X-Game", "heroes", "X-Lone");
		assertNull(headers);

		HttpRequest request = new HttpRequest(localUrl(), "body", "text/plain", headers);
		assertTrue(run(request));
		assertEquals(200, request.getResponseCode());
		assertFalse(receivedHeaders.containsKey("X-Game"));
		request.close();
	}

	@Test
	public void carrierProxyCarriesTheRequest() throws Exception
	{
		// The proxy points back at the test server, so the reserved .invalid host, which never
		// resolves, is reached only through it. The server then sees the absolute URI that a
		// proxied request carries.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

		HttpRequest request = new HttpRequest("http://tracking.invalid/track", "body", "text/plain", null);
		assertTrue(run(request));
		assertEquals(200, request.getResponseCode());
		assertEquals("http://tracking.invalid/track", receivedUri.toString());
		request.close();
	}

	@Test
	public void refusedConnectionFailsAndGettersThrowBeforeARun() throws Exception
	{
		int port;
		// Binding port 0 and closing the socket at once leaves a port with no listener, so the
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		HttpRequest request = new HttpRequest("http://127.0.0.1:" + port + "/track", "body", "text/plain", null);
		try
		{
			request.getResponseCode();
			fail("getResponseCode before a run");
		}
		catch (IOException expected)
		{
		}

		// A refused connection is reported as false through the callback rather than thrown.
		assertFalse(run(request));
		request.close();
	}
}
