// A plain stand-in for the game's tracking server, for trying the library here: it prints each
// request (method, URI as received, headers, body) and answers 200. Run it with
// `java stubs/TrackingServer.java PORT`; it listens on 127.0.0.1. A request sent to it as a proxy is
// answered here too, not forwarded, and shows its absolute URI.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class TrackingServer
{
	public static void main(String[] args) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (System.out)
			{
				System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
				exchange.getRequestHeaders().forEach((name, values) -> System.out.println(name + ": " + String.join(", ", values)));
				System.out.println();
				System.out.println(body);
				System.out.println("----");
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.out.println("Tracking server listening on 127.0.0.1:" + args[0]);
	}
}
