package com.telrora.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's level server, which is not to be had: it keeps the shared levels in
 * memory and answers the app's get.php and put.php calls in JSON, on this machine only.
 * Run it by itself with: java stubs/com/telrora/server/LevelServer.java PORT
 */
public class LevelServer {

	private static final int ERROR_MISSING_FIELD = 1;
	private static final int ERROR_UNKNOWN_CODE = 2;

	private static class Level {
		int id, ratingCount, downloads;
		double rating;
		String code, username, title, description, data;
	}

	private final List<Level> levels = new ArrayList<Level>();
	private final HttpServer server;

	public LevelServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			try (InputStream in = exchange.getRequestBody()) {
				params.putAll(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
			}
		}
		String path = exchange.getRequestURI().getPath();
		String action = params.get("action");
		String answer;
		synchronized (levels) {
			if (path.endsWith("/get.php") && "list".equals(action)) {
				answer = page(number(params.get("start")), number(params.get("count")));
			} else if (path.endsWith("/get.php") && "find".equals(action)) {
				answer = find(params.get("code"), number(params.get("count")));
			} else if (path.endsWith("/put.php") && "upload".equals(action)) {
				answer = upload(params);
			} else if (path.endsWith("/put.php") && "download".equals(action)) {
				answer = download(params.get("code"));
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String page(int start, int count) {
		start = Math.max(0, Math.min(start, levels.size()));
		StringBuilder json = new StringBuilder("{\"start\": " + start + ", \"level\": [");
		for (int i = start; i < Math.min(levels.size(), start + count); i++) {
			json.append(i > start ? ", " : "").append(toJson(levels.get(i)));
		}
		return json.append("]}").toString();
	}

	private String find(String code, int count) {
		for (int i = 0; i < levels.size(); i++) {
			if (levels.get(i).code.equals(code)) {
				return page(i - i % Math.max(1, count), count);
			}
		}
		return "{\"notfound\": 1}";
	}

	private String upload(Map<String, String> params) {
		Level level = new Level();
		level.title = params.get("title");
		level.username = params.get("username");
		level.description = params.get("description");
		level.data = params.get("data");
		if (level.title == null || level.username == null || level.description == null || level.data == null) {
			return "{\"error\": " + ERROR_MISSING_FIELD + "}";
		}
		level.id = levels.size() + 1;
		level.code = Integer.toString(46655 + level.id, 36).toUpperCase();
		levels.add(level);
		return "{\"code\": \"" + level.code + "\"}";
	}

	private String download(String code) {
		for (Level level : levels) {
			if (level.code.equals(code)) {
				level.downloads++;
				return "{\"downloads\": " + level.downloads + "}";
			}
		}
		return "{\"error\": " + ERROR_UNKNOWN_CODE + "}";
	}

	private static String toJson(Level level) {
		return "{\"id\": " + level.id + ", \"code\": " + quote(level.code) + ", \"username\": " + quote(level.username)
				+ ", \"title\": " + quote(level.title) + ", \"description\": " + quote(level.description)
				+ ", \"rating\": " + level.rating + ", \"rating_count\": " + level.ratingCount
				+ ", \"downloads\": " + level.downloads + ", \"data\": " + quote(level.data) + "}";
	}

	private static String quote(String text) {
		StringBuilder json = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				json.append('\\').append(c);
			} else if (c < 0x20) {
				json.append(String.format("\\u%04x", (int) c));
			} else {
				json.append(c);
			}
		}
		return json.append('"').toString();
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		new LevelServer(port).start();
		System.out.println("Level server on http://127.0.0.1:" + port + "/drop_block/");
	}

}
