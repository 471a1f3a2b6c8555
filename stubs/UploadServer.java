// Stand-in for the contest results web server, for running and testing the program's upload
// (Tools > Upload contest results) on this machine. Not part of the program and not built by Maven.
// Run: java stubs/UploadServer.java [port] [dataDir]     (port 8080 and a new temp dir by default)
//   POST /upload?contest=<name>   stores the body as <dataDir>/<name, sanitized>.csv

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path dataDir = args.length > 1 ? Files.createDirectories(Paths.get(args[1])) : Files.createTempDirectory("upload-data");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try (exchange) {
				handle(exchange, dataDir);
			}
		});
		server.start();
		System.out.println("Upload server listening on http://localhost:" + port + "/upload, storing in " + dataDir);
	}

	private static void handle(HttpExchange exchange, Path dataDir) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		if (!path.equals("/upload") || !method.equals("POST")) {
			reply(exchange, 404, "Not found: " + method + " " + path);
		} else {
			String query = exchange.getRequestURI().getRawQuery();
			Matcher param = Pattern.compile("(?:^|&)contest=([^&]*)").matcher(query == null ? "" : query);
			String contest = param.find() ? URLDecoder.decode(param.group(1), StandardCharsets.UTF_8).trim() : "";
			String name = contest.replaceAll("[^A-Za-z0-9_-]", "_");
			Path file = dataDir.resolve(name + ".csv");
			if (name.isEmpty()) {
				reply(exchange, 400, "Missing parameter: contest");
			} else {
				byte[] body = exchange.getRequestBody().readAllBytes();
				Files.write(file, body);
				// result rows: the CSV lines after the header, once quoted values (which may hold line breaks) are cut out
				String unquoted = new String(body, StandardCharsets.UTF_8).replaceAll("\"[^\"]*\"", "");
				int rows = Math.max(0, unquoted.split("\n").length - 1);
				System.out.println("Stored " + file + " (" + rows + " result rows)");
				reply(exchange, 200, String.format("Stored results of contest \"%s\": %d result rows, %d bytes, as %s",
						contest, rows, body.length, file.getFileName()));
			}
		}
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = (text + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}
}
