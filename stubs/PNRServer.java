/*
 * Stand-in for the PNR server (pnr-service.example) and the crash report server
 * (crash-reports.example), which can't be had here. It answers GET /pnr.json?pnr=N from a bookings
 * file whose lines read N={booking's fields}, and keeps each report POSTed to /acrareport, with its
 * login, as a file in a reports folder. Its TLS key comes from the javax.net.ssl.keyStore setting.
 * README.md gives the command that starts it by hand.
 */
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.net.ssl.SSLContext;

public class PNRServer {
	public static void main(String[] args) throws Exception {
		start(new InetSocketAddress(443), Paths.get(args[0]), Paths.get(args[1]));
	}

	public static HttpsServer start(InetSocketAddress address, Path bookings, Path reports)
			throws Exception {
		HttpsServer server = HttpsServer.create(address, 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/pnr.json", exchange -> {
			Properties known = new Properties();
			try (Reader reader = Files.newBufferedReader(bookings)) {
				known.load(reader);
			}
			String query = exchange.getRequestURI().getQuery();
			String booking = known.getProperty(query == null ? "" : query.replaceFirst("^pnr=", ""));
			String answer = booking == null ? "{\"status\":\"no such PNR\"}"
					: "{\"status\":\"ok\"," + booking.trim().substring(1);
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.createContext("/acrareport", exchange -> {
			String report = "Authorization: " + exchange.getRequestHeaders().getFirst("Authorization")
					+ "\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Files.createDirectories(reports);
			Files.write(Files.createTempFile(reports, "report-", ".txt"), report.getBytes(StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		return server;
	}
}
