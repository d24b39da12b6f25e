// Stand-in for the activation (licence) server, JDK only, on 127.0.0.1: every POST to
// .../getActivationCode.php is answered {"isActive":false}. It always refuses.
// Run alone: java -cp target/classes licence.ActivationServer [port]
package licence;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class ActivationServer
{
	private ActivationServer() {}

	/** Starts the server on the given port (0: any free one). */
	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange ->
		{
			exchange.getRequestBody().readAllBytes();
			boolean known = "POST".equals(exchange.getRequestMethod())
				&& exchange.getRequestURI().getPath().endsWith("/getActivationCode.php");
			byte[] body = (known ? "{\"isActive\":false}" : "{}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(known ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/** The base URL that ServiceVolley reads from the system property service.base.url. */
	public static String baseUrl(HttpServer server)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
	}

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("activation server stand-in at " + baseUrl(server));
	}
}
