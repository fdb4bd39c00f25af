/*
 * Stand-in for the game's online score server, which this project can't have. A plain HTTP server
 * that keeps its entries in memory. The app reaches it as an HTTP proxy: start the app with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT and its requests for
 * http://scores.example/scoreservice.php?a=... come here.
 * Run: java stubs/scoreserver/ScoreServer.java [PORT]   (default port 8765)
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

	/** One stored score: its id, player name and points. */
	static class Entry {
		final int id;
		final String name;
		final int points;

		Entry(int id, String name, int points) {
			this.id = id;
			this.name = name;
			this.points = points;
		}
	}

	private final HttpServer server;
	private final Map<String, String> secondFields = new HashMap<>();
	private final Map<String, List<Entry>> tables = new HashMap<>();
	private int lastId = 0;

	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String answer = "ss:ER bad request";
		if (query != null && query.startsWith("a=0x")) {
			answer = answer(decode(query.substring(4)));
		}
		byte[] body = answer.getBytes("ISO-8859-1");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Undoes the protocol's encoding: two hex digits a character, each xor-ed with the one before. */
	static String decode(String hex) {
		char[] text = new char[hex.length() / 2];
		char previous = (char) text.length;
		for (int i = 0; i < text.length; i++) {
			text[i] = (char) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ previous);
			previous = text[i];
		}
		return new String(text);
	}

	synchronized String answer(String request) {
		String[] fields = request.split(",", -1);
		if (fields[0].equals("valid") && fields.length == 3) {
			if (fields[1].isEmpty() || fields[2].isEmpty()) {
				return "ss:ER empty field";
			}
			String known = secondFields.putIfAbsent(fields[1], fields[2]);
			return known == null || known.equals(fields[2]) ? "ss:OK" : "ss:ER name taken";
		}
		if (fields[0].equals("add") && fields.length == 5) {
			Entry entry = new Entry(++lastId, fields[1], Integer.parseInt(fields[4]));
			List<Entry> table = tables.computeIfAbsent(fields[3], k -> new ArrayList<>());
			table.add(entry);
			table.sort((a, b) -> b.points - a.points);
			return "ss:OK" + entry.id;
		}
		if (fields[0].equals("synchronize") && fields.length == 4) {
			StringBuilder out = new StringBuilder("ss:OK");
			for (Entry e : tables.getOrDefault(fields[3], new ArrayList<>())) {
				out.append(out.length() > 5 ? "|" : "").append(e.id).append(',').append(e.name).append(',').append(e.points);
			}
			return out.toString();
		}
		if (fields[0].equals("getpos")) {
			StringBuilder out = new StringBuilder("ss:OK");
			for (int i = 1; i < fields.length; i++) {
				out.append(i > 1 ? "," : "").append(rank(Integer.parseInt(fields[i])));
			}
			return out.toString();
		}
		return "ss:ER unknown request";
	}

	private int rank(int id) {
		for (List<Entry> table : tables.values()) {
			for (int i = 0; i < table.size(); i++) {
				if (table.get(i).id == id) {
					return i + 1;
				}
			}
		}
		return 0;
	}

	public static void main(String[] args) throws IOException {
		ScoreServer server = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("score server stand-in on 127.0.0.1:" + server.getPort());
	}
}
