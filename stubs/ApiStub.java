/*
 * Stand-in for the billing API server, which is not part of this project. It serves the API path
 * /androida2billing/index.php on this machine over the JDK's HTTP server; any other path answers
 * 404, as no API. Requests are form POSTs, answers are key=value lines:
 *   action=check                       status=1, or status=0 when started "blocked"
 *   action=login, username, password   status=1 and bal=<balance>, else status=0 and err=<text>
 * Accounts come from a data file, one "user password balance" a line (accounts.txt beside this).
 *
 * Run from the project's root: java stubs/ApiStub.java 8089 stubs/accounts.txt [blocked]
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ApiStub {
	public static final String API_PATH = "/androida2billing/index.php";

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args[1]),
				args.length > 2 && args[2].equals("blocked"));
		System.out.println("API stand-in on port " + args[0]);
	}

	public static HttpServer start(int port, Path accountsFile, boolean blocked)
			throws IOException {
		Map<String, String[]> accounts = new HashMap<>();
		for (String line : Files.readAllLines(accountsFile)) {
			String[] account = line.trim().split("\\s+");
			if (account.length == 3)
				accounts.put(account[0], account);
		}
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String answer = null;
			if (exchange.getRequestURI().getPath().equals(API_PATH)) {
				Map<String, String> form = new HashMap<>();
				String body = new String(exchange.getRequestBody().readAllBytes(),
						StandardCharsets.UTF_8);
				for (String pair : body.split("&")) {
					String[] kv = pair.split("=", 2);
					if (kv.length == 2)
						form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
								URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
				String[] account = accounts.get(form.getOrDefault("username", ""));
				if ("check".equals(form.get("action")))
					answer = "status=" + (blocked ? 0 : 1) + "\n";
				else if (account != null && account[1].equals(form.get("password")))
					answer = "status=1\nbal=" + account[2] + "\n";
				else
					answer = "status=0\nerr=Wrong username or password.\n";
			}
			byte[] bytes = (answer == null ? "Not found\n" : answer)
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}
}
