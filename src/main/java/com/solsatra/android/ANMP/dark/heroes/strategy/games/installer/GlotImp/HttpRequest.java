/*
 * Runs one HTTP or HTTPS request as a Callable on a shared pool of five threads. runAsynchronous
 * submits the object; call then builds the query or form data, opens the connection (through the
 * carrier proxy when one is set), applies timeouts, method, redirect policy and headers, writes
 * any body, connects and reports the outcome to the RequestCallback. Parameters keeps keys and
 * values for both query parameters and headers. getResponseCode and getResponseMessage read from
 * the same connection that call opened, and close disconnects it and nulls it, so responses must
 * be read before close.
 */
package com.solsatra.android.ANMP.dark.heroes.strategy.games.installer.GlotImp;

import android.util.Log;

import com.solsatra.android.ANMP.dark.heroes.strategy.games.GLUtils.Carrier;
import com.solsatra.android.ANMP.dark.heroes.strategy.games.GLUtils.Device;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequest implements Callable<Boolean>, Closeable
{
	private static final String TAG = "HttpRequest";

	/**
	 * The string held by each constant is what call passes to setRequestMethod.
	 */
	public enum Type
	{
		POST("POST"), GET("GET");

		private final String value;

		private Type(String value)
		{
			this.value = value;
		}

	}

	/**
	 * Pairs are stored in one flat list, with each key at an even index and its value at the next
	 * index. add appends both or neither, so the list keeps that layout.
	 */
	public static class Parameters
	{
		private final List<String> values;

		private Parameters(int numberOfParameters)
		{
			this.values = new ArrayList<String>(numberOfParameters);
		}

		/**
		 * Relies on an even-length array; create checks this before calling.
		 */
		private void addPairs(Object[] keyValue)
		{
			for (int i = 0; i < keyValue.length; i += 2)
			{
				this.add(keyValue[i], keyValue[i + 1]);
			}
		}

		/**
		 * An odd argument count logs an error and returns null rather than an instance. No
		 * arguments yields an empty instance, which the constructor uses for absent parameters or
		 * headers.
		 */
		public static Parameters create(Object... keyValuePairs)
		{
			if (keyValuePairs.length % 2 == 1)
			{
				Log.e(TAG, "I:/Jenkins/workspace/aov.live.android.gold.distribution/externals/AndroidFramework/java/installer/GlotImp/HttpRequest.java: 57 : keyValue pairs needs to be a pair number");
				return null;
			}
			Parameters result = new Parameters(keyValuePairs.length);
			result.addPairs(keyValuePairs);
			return result;
		}

		/**
		 * A pair with a null key or value is logged and dropped. Anything else is stored through
		 * String.valueOf, so add("n", 5) stores "n" and "5". Duplicate keys are kept as separate
		 * pairs.
		 */
		public void add(Object key, Object value)
		{
			if (key == null || value == null)
			{
				Log.e(TAG, "I:/Jenkins/workspace/aov.live.android.gold.distribution/externals/AndroidFramework/java/installer/GlotImp/HttpRequest.java: 68 : keyValue pairs can't be null");
				return;
			}
			this.values.add(String.valueOf(key));
			this.values.add(String.valueOf(value));
		}

		/**
		 * Returns a new list in insertion order, pairing index i with index i + 1.
		 */
		public List<Map.Entry<String, String>> toEntries()
		{
			List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(this.values.size() / 2);
			for (int i = 0; i < this.values.size(); i += 2)
			{
				entries.add(new AbstractMap.SimpleEntry<String, String>(this.values.get(i), this.values.get(i + 1)));
			}

			return entries;
		}

		// True when there is no complete key/value pair.
		public boolean isEmpty2()
		{
			int valuesSize = values.size();

			return (valuesSize == 0 || valuesSize == 1);
		}

		@Override
		public String toString()
		{
			StringBuilder builder = new StringBuilder();

			// Stopping at size - 1 avoids reading past a key that has no value.
			for (int i = 0; i < this.values.size() - 1; i += 2)
			{
				builder.append(values.get(i));
				builder.append(" : ");
				builder.append(values.get(i + 1));
				builder.append("\n");
			}

			return builder.toString();
		}

	}

	/**
	 * Thread pool that runs asynchronous requests.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(5);

	private HttpURLConnection connection;
	private final Type type;
	private final String url;
	private final Parameters parameters;
	private final Parameters headers;
	private final String body;
	private final String contentType;
	private Future<Boolean> future;
	/**
	 * Timeouts are in milliseconds: 15 seconds to connect and 10 seconds between reads.
	 */
	private int connectTimeout = 15000;
	private int readTimeout = 10000;
	/**
	 * With redirects off, a 3xx reply is left for getResponseCode to return rather than followed.
	 */
	private boolean followRedirects = false;
	private RequestCallback callback;
	/**
	 * Written by the disconnect thread and polled by close on another thread; volatile makes that
	 * write visible to the polling loop.
	 */
	private volatile boolean finished;
	private static Device device = new Device();

	/**
	 * Null parameters or headers become empty instances so that later code can test and iterate
	 * them without null checks.
	 */
	private HttpRequest(String url, Type type, Parameters params, Parameters headers, String body, String contentType)
	{
		this.url = url;
		this.type = type;
		this.parameters = params == null ? Parameters.create() : params;
		this.headers = headers == null ? Parameters.create() : headers;
		this.body = body;
		this.contentType = contentType;
	}

	/**
	 * Creates a POST request
	 * 
	 * @param url
	 *           the URL
	 * @param body
	 *           the request body
	 * @param contentType
	 *           the content type of the body
	 * @param headers
	 *           the request headers
	 */
	public HttpRequest(String url, String body, String contentType, Parameters headers)
	{
		// Always builds a POST with no query parameters, so call takes the branch that sends body
		// with the given content type.
		this(url, Type.POST, null, headers, body, contentType);
	}

	/**
	 * Headers with an empty value are skipped. addRequestProperty adds another value for a
	 * repeated key rather than replacing it. This must run before the output stream is opened,
	 * since request properties cannot be changed after connecting.
	 */
	private void addHeaders()
	{
		if (headers == null || this.headers.isEmpty2())
		{
			return;
		}

		for (Map.Entry<String, String> pair : this.headers.toEntries())
		{
			if (!pair.getValue().isEmpty())
			{
				Log.d(TAG, "I:/Jenkins/workspace/aov.live.android.gold.distribution/externals/AndroidFramework/java/installer/GlotImp/HttpRequest.java: 461 : Adding header: " + pair.getKey() + " value: [" + pair.getValue() + "]");
				this.connection.addRequestProperty(pair.getKey(), pair.getValue());
			}
		}
	}

	/**
	 * Disconnects on a separate thread and sets finished only afterwards; close waits for that
	 * flag.
	 */
	private void disconnectAsync()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				if (HttpRequest.this.connection != null)
				{
					HttpRequest.this.connection.disconnect();
				}

				HttpRequest.this.finished = true;
			}
		}.start();
	}

	/**
	 * Returns null when there is no complete pair; otherwise returns URL-encoded key=value pairs
	 * joined by '&'. For example ("a b","1") and ("c","x&y") give "a+b=1&c=x%26y".
	 */
	private StringBuilder buildQueryString() throws UnsupportedEncodingException
	{
		if (this.parameters == null || this.parameters.isEmpty2())
		{
			return null;
		}

		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> pair : this.parameters.toEntries())
		{
			if (builder.length() != 0)
			{
				builder.append('&');
			}
			builder.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
			builder.append('=');
			builder.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		Log.d(TAG, "I:/Jenkins/workspace/aov.live.android.gold.distribution/externals/AndroidFramework/java/installer/GlotImp/HttpRequest.java: 479 : params: " + builder.toString());
		return builder;
	}

	/**
	 * Resolving the proxy host can throw UnknownHostException. It is an IOException, so call
	 * reports it as a failed request.
	 */
	private Proxy createProxy() throws UnknownHostException
	{
		Carrier carrier = Device.getCarrier();
		if (carrier.hasProxy())
		{
			Log.d(TAG, "I:/Jenkins/workspace/aov.live.android.gold.distribution/externals/AndroidFramework/java/installer/GlotImp/HttpRequest.java: 445 : HTTP: Proxy server: " + carrier.getProxyHost());
			Log.d(TAG, "I:/Jenkins/workspace/aov.live.android.gold.distribution/externals/AndroidFramework/java/installer/GlotImp/HttpRequest.java: 446 : HTTP: Proxy port:   " + carrier.getProxyPort());

			InetAddress proxyIP = InetAddress.getByName(carrier.getProxyHost());
			InetSocketAddress proxyAddress = new InetSocketAddress(proxyIP, carrier.getProxyPort());
			return new Proxy(Proxy.Type.HTTP, proxyAddress);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Runs on whichever thread executed call, which is a pool thread when the request was started
	 * by runAsynchronous.
	 */
	private void notifyCallback(boolean success)
	{
		if (callback != null)
		{
			this.callback.onRequestDone(this, success);
		}
	}

	private void openConnection(String requestUrl) throws IOException
	{
		// Only spaces are escaped; every other character goes into the URL unchanged. The "https:"
		// check chooses the HTTPS cast, and a non-null proxy is passed to openConnection.
		URL urlToConnect = new URL(requestUrl.replace(" ", "%20"));
		Proxy proxy = createProxy();
		connection = requestUrl.contains("https:") ? (proxy != null ? (HttpsURLConnection) urlToConnect.openConnection(proxy)
				: (HttpsURLConnection) urlToConnect.openConnection())
				: proxy != null ? (HttpURLConnection) urlToConnect.openConnection(proxy) : (HttpURLConnection) urlToConnect.openConnection();
	}

	@Override
	public Boolean call()
	{
		try
		{
			StringBuilder queryString = buildQueryString();
			String requestUrl = url;

			// GET carries the parameters in the URL; for POST they are written as a form body
			// further down.
			if (type == Type.GET)
			{
				if (queryString != null)
				{
					requestUrl = url + "?" + queryString.toString();
				}
			}

			openConnection(requestUrl);
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod(type.value);
			connection.setInstanceFollowRedirects(followRedirects);
			addHeaders();

			Log.d(TAG, "I:/Jenkins/workspace/aov.live.android.gold.distribution/externals/AndroidFramework/java/installer/GlotImp/HttpRequest.java: 381 : URL is: " + requestUrl);
			Log.d(TAG, "I:/Jenkins/workspace/aov.live.android.gold.distribution/externals/AndroidFramework/java/installer/GlotImp/HttpRequest.java: 382 : Body is: " + String.valueOf(body));

			// When a POST has parameters they become the body and the body field is ignored;
			// otherwise a non-null body is sent with the stored content type.
			if (type == Type.POST && queryString != null)
			{
				Log.d(TAG, "I:/Jenkins/workspace/aov.live.android.gold.distribution/externals/AndroidFramework/java/installer/GlotImp/HttpRequest.java: 385 : Sending parameters by POST");
				byte[] bytes = queryString.toString().getBytes("UTF-8");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
				Log.d(TAG, "I:/Jenkins/workspace/aov.live.android.gold.distribution/externals/AndroidFramework/java/installer/GlotImp/HttpRequest.java: 389 : Content-Type: application/x-www-form-urlencoded");
				Log.d(TAG, "I:/Jenkins/workspace/aov.live.android.gold.distribution/externals/AndroidFramework/java/installer/GlotImp/HttpRequest.java: 390 : Content-Length: " + String.valueOf(bytes.length));
				// setDoOutput must come before getOutputStream, and the headers above must already
				// be set, because opening the stream starts the request.
				connection.setDoOutput(true);
				connection.getOutputStream().write(bytes);
			}
			else if (body != null)
			{
				Log.d(TAG, "I:/Jenkins/workspace/aov.live.android.gold.distribution/externals/AndroidFramework/java/installer/GlotImp/HttpRequest.java: 397 : Sending body by POST");
				byte[] bytes = body.getBytes("UTF-8");
				connection.setRequestProperty("Content-Type", contentType);
				connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
				Log.d(TAG, "I:/Jenkins/workspace/aov.live.android.gold.distribution/externals/AndroidFramework/java/installer/GlotImp/HttpRequest.java: 402 : Content-Type: " + contentType);
				Log.d(TAG, "I:/Jenkins/workspace/aov.live.android.gold.distribution/externals/AndroidFramework/java/installer/GlotImp/HttpRequest.java: 403 : Content-Length: " + String.valueOf(bytes.length));
				connection.setDoOutput(true);
				connection.getOutputStream().write(bytes);
			}

			// Connects requests that sent no body; for those that did, the stream above has
			// already connected, and connect then has no further effect.
			connection.connect();

			Log.d(TAG, "I:/Jenkins/workspace/aov.live.android.gold.distribution/externals/AndroidFramework/java/installer/GlotImp/HttpRequest.java: 410 : Everything is awesome");
		}
		catch (IOException e)
		{
			Log.e(TAG, "I:/Jenkins/workspace/aov.live.android.gold.distribution/externals/AndroidFramework/java/installer/GlotImp/HttpRequest.java: 414 : IOException: " + e);
			notifyCallback(false);
			return false;
		}
		notifyCallback(true);

		return true;
	}

	@Override
	public void close()
	{
		// Resets the flag, then blocks the caller, sleeping in 50 ms steps until the disconnect
		// thread sets it. Interrupts during the sleep are swallowed, so the loop keeps waiting.
		finished = false;
		this.disconnectAsync();
		while (!finished)
		{
			try
			{
				Thread.sleep(50);
			}
			catch (Exception ex)
			{
				/* ignored */
			}
		}
		// From here on, both response getters throw IOException.
		connection = null;
	}

	public String getResponseMessage() throws IOException
	{
		if (connection == null)
		{
			throw new IOException("Connection is null");
		}

		// The logged value and the returned value come from two separate calls on the same
		// connection.
		Log.d(TAG, "I:/Jenkins/workspace/aov.live.android.gold.distribution/externals/AndroidFramework/java/installer/GlotImp/HttpRequest.java: 325 : ResponseMessage: " + connection.getResponseMessage());

		return this.connection.getResponseMessage();
	}

	public int getResponseCode() throws IOException
	{
		if (connection == null)
		{
			throw new IOException("Connection is null");
		}

		Log.d(TAG, "I:/Jenkins/workspace/aov.live.android.gold.distribution/externals/AndroidFramework/java/installer/GlotImp/HttpRequest.java: 316 : ResponseCode: " + connection.getResponseCode());

		return this.connection.getResponseCode();
	}

	/**
	 * A new submission is refused while the previous Future is still running; in that case the
	 * callback is not replaced. The callback is stored before submit so that call can see it.
	 */
	public void runAsynchronous(RequestCallback callback)
	{
		if (this.future != null && !this.future.isDone())
		{
			Log.e(TAG, "I:/Jenkins/workspace/aov.live.android.gold.distribution/externals/AndroidFramework/java/installer/GlotImp/HttpRequest.java: 241 : runAsynchronous another request is still executing");
			return;
		}

		this.callback = callback;
		this.future = executor.submit(this);
	}
}
