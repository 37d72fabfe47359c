package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the quicksearch server, which can't be had here. It keeps documents per area and
 * answers {@code GET /<area>?q=..&s=..&n=..} on 127.0.0.1 in the V3 format: the documents having
 * a field that contains the keyword q (GBK URL-encoded; no q matches all), paged by s and n. An
 * unknown area is answered with status ERROR2. The first documents come from a data file: one
 * document a line, {@code area<TAB>field=value<TAB>field=value...} in UTF-8, the field "id"
 * naming it; lines starting with # are skipped.
 */
public class SearchServer {

	private static final char STOP = 0x01;

	/** area, then document id, then field values; kept in insertion order. */
	private final Map<String, Map<String, Map<String, String>>> areas = new LinkedHashMap<String, Map<String, Map<String, String>>>();

	private HttpServer http;

	public SearchServer(File data) throws IOException {
		if (data != null) {
			load(data);
		}
	}

	/** Serves HTTP queries on 127.0.0.1; port 0 picks a free one. */
	public int startHttp(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::query);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
	}

	private void load(File data) throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8))) {
			int lineNo = 0;
			for (String line; (line = in.readLine()) != null;) {
				lineNo++;
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split("\t");
				Map<String, String> fields = new LinkedHashMap<String, String>();
				for (int i = 1; i < parts.length; i++) {
					int eq = parts[i].indexOf('=');
					if (eq <= 0) {
						throw new IOException(data + ":" + lineNo + ": not field=value: " + parts[i]);
					}
					fields.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
				}
				String id = fields.containsKey("id") ? fields.get("id") : String.valueOf(lineNo);
				put(parts[0], id, fields, false);
			}
		}
	}

	/** Adds a document; with addOnly an existing one is kept and false returned. */
	public synchronized boolean put(String area, String id, Map<String, String> fields, boolean addOnly) {
		Map<String, Map<String, String>> docs = areas.get(area);
		if (docs == null) {
			docs = new LinkedHashMap<String, Map<String, String>>();
			areas.put(area, docs);
		}
		if (addOnly && docs.containsKey(id)) {
			return false;
		}
		docs.put(id, new LinkedHashMap<String, String>(fields));
		return true;
	}

	/** Sets one field of an existing document. */
	public synchronized boolean update(String area, String id, String field, String value) {
		Map<String, String> doc = areas.containsKey(area) ? areas.get(area).get(id) : null;
		if (doc == null || field == null) {
			return false;
		}
		doc.put(field, value == null ? "" : value);
		return true;
	}

	public synchronized boolean delete(String area, String id) {
		return areas.containsKey(area) && areas.get(area).remove(id) != null;
	}

	/** The V3 answer to a query on an area. */
	public synchronized String answer(String area, String q, int start, int count) {
		Map<String, Map<String, String>> docs = areas.get(area);
		if (docs == null) {
			return "V3.0" + STOP + "ERROR2" + STOP + "0" + STOP + (char) 0x02;
		}
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> doc : docs.values()) {
			if (q == null || q.isEmpty() || matches(doc, q)) {
				found.add(doc);
			}
		}
		List<Map<String, String>> page = found.subList(Math.min(Math.max(start, 0), found.size()),
				Math.min(Math.max(start, 0) + Math.max(count, 0), found.size()));
		Set<String> names = new LinkedHashSet<String>();
		for (Map<String, String> doc : page) {
			names.addAll(doc.keySet());
		}
		StringBuilder sb = new StringBuilder();
		field(sb, "V3.0");
		field(sb, "OK");
		field(sb, "0");
		field(sb, "const");
		field(sb, "6");
		field(sb, found.size());
		field(sb, found.size());
		field(sb, found.size());
		field(sb, page.size());
		field(sb, start > 0 ? "1" : "0");
		field(sb, start + page.size() < found.size() ? "1" : "0");
		field(sb, "data");
		field(sb, 1 + names.size() * (page.size() + 1));
		field(sb, names.size());
		for (String name : names) {
			field(sb, name);
		}
		for (Map<String, String> doc : page) {
			for (String name : names) {
				field(sb, doc.containsKey(name) ? doc.get(name) : "");
			}
		}
		return sb.append((char) 0x02).toString();
	}

	private static boolean matches(Map<String, String> doc, String q) {
		for (String value : doc.values()) {
			if (value.contains(q)) {
				return true;
			}
		}
		return false;
	}

	private static void field(StringBuilder sb, Object value) {
		sb.append(value).append(STOP);
	}

	private void query(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		String area = path.length() > 1 ? path.substring(1).split("/")[0] : "";
		byte[] body = answer(area, params.get("q"), number(params.get("s"), 0), number(params.get("n"), 20)).getBytes();
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The GBK-decoded parameters of a raw query; the first of a repeated name counts. */
	static Map<String, String> params(String query) throws UnsupportedEncodingException {
		Map<String, String> result = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && !result.containsKey(pair.substring(0, eq))) {
					result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "GBK"));
				}
			}
		}
		return result;
	}

	/** {@code SearchServer <httpPort> [dataFile|- [adminPort dumpPort]]} */
	public static void main(String[] args) throws IOException {
		SearchServer server = new SearchServer(args.length > 1 && !args[1].equals("-") ? new File(args[1]) : null);
		System.out.println("search stand-in: HTTP on 127.0.0.1:" + server.startHttp(Integer.parseInt(args[0])));
		if (args.length > 3) {
			FeedServer feed = new FeedServer(server);
			int dump = feed.startDump(Integer.parseInt(args[3]));
			int admin = feed.startAdmin(Integer.parseInt(args[2]), Collections.singletonList(new InetSocketAddress("127.0.0.1", dump)));
			System.out.println("feed stand-in: admin on 127.0.0.1:" + admin + ", dump on 127.0.0.1:" + dump);
		}
	}
}
