/*
 * PortalServer - a stand-in for the app's data and ad server, which can't be had.
 *
 * Plain JDK (com.sun.net.httpserver), no libraries. It reads venues.tsv, events.tsv and promos.tsv
 * (UTF-8, tab-separated, first line the column names) from a data folder on every request and answers
 * the protocol of /work/shared/API.md by filtering and computing from them: no canned answers.
 *
 *   GET /api/events|promos|venues?list=<mode>&city=<city>&arg=<keyword | "lat,lon" | id>
 *       modes: hot, list_all, all, today, vip, search, map, venue, id -> JSON array (unknown mode: [])
 *   GET /api/venue_info?arg=<venueID>      -> JSON object address, city, phone, website, hours (404 if unknown)
 *   GET /img/<file>                        -> an image file of the data folder
 *   GET /avw.php?zoneid=N&cb=..&n=..       -> banner_N.png of the data folder (ad banner)
 *   GET /afr.php?...                       -> a plain page (ad click)
 *
 * Run by hand: java portal.PortalServer [dataFolder=stubs/data] [port=8089]
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PortalServer {

	private static final double EARTH_RADIUS_M = 6371000.0;

	private final File dataDir;
	private final int wantedPort;
	private HttpServer server;
	private ExecutorService pool;

	public PortalServer(File dataDir, int port) {
		this.dataDir = dataDir;
		this.wantedPort = port;
	}

	public void start() {
		try {
			server = HttpServer.create(new InetSocketAddress(wantedPort), 0);
		} catch (IOException e) {
			throw new UncheckedIOException("PortalServer: can't listen on port " + wantedPort, e);
		}
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				dispatch(ex);
			}
		});
		server.start();
	}

	public int getPort() {
		return server == null ? wantedPort : server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) server.stop(0);
		if (pool != null) pool.shutdownNow();
		server = null;
		pool = null;
	}

	public static void main(String[] args) {
		File dir = new File(args.length > 0 ? args[0] : "stubs/data");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
		PortalServer s = new PortalServer(dir, port);
		s.start();
		System.out.println("PortalServer: data " + dir.getAbsolutePath() + " at http://localhost:" + s.getPort() + "/");
		System.out.println("  apiUrl = http://localhost:" + s.getPort() + "/api/  (from the Android emulator: http://10.0.2.2:" + s.getPort() + "/api/)");
	}

	// ---- dispatch ----

	private void dispatch(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/api/")) api(ex, path.substring(5), q);
			else if (path.startsWith("/img/")) sendFile(ex, path.substring(5));
			else if (path.equals("/avw.php")) banner(ex, q);
			else if (path.equals("/afr.php")) click(ex, q);
			else notFound(ex);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String name, Map<String, String> q) throws IOException {
		List<Map<String, String>> venues = table("venues.tsv");
		Map<String, Map<String, String>> venueById = new HashMap<String, Map<String, String>>();
		for (Map<String, String> v : venues) venueById.put(v.get("venueID"), v);
		String host = ex.getRequestHeaders().getFirst("Host");
		String imgBase = "http://" + (host == null || host.isEmpty() ? "localhost:" + getPort() : host) + "/img/";

		if (name.equals("venue_info")) {
			Map<String, String> v = venueById.get(trim(q.get("arg")));
			if (v == null) {
				notFound(ex);
				return;
			}
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			for (String key : new String[] { "address", "city", "phone", "website", "hours" })
				if (!v.get(key).isEmpty()) info.put(key, v.get(key));
			sendJson(ex, info);
			return;
		}
		String idCol, venueCol, titleCol;
		if (name.equals("events")) {
			idCol = "eventID"; venueCol = "venueID"; titleCol = "eventTitle";
		} else if (name.equals("promos")) {
			idCol = "promoID"; venueCol = "venueId"; titleCol = "promoName";
		} else if (name.equals("venues")) {
			idCol = "venueID"; venueCol = "venueID"; titleCol = "title";
		} else {
			notFound(ex);
			return;
		}
		List<Map<String, String>> rows = name.equals("venues") ? venues : table(name + ".tsv");
		String mode = trim(q.get("list")), city = trim(q.get("city")), arg = trim(q.get("arg"));
		String today = LocalDate.now().toString();
		double[] from = mode.equals("map") ? latLon(arg) : null;

		List<Object[]> hits = new ArrayList<Object[]>(); // { distance in metres or null, item }
		for (Map<String, String> row : rows) {
			Map<String, String> venue = venueById.get(row.get(venueCol));
			if (venue == null) venue = new Row();
			boolean inCity = !city.isEmpty() && venue.get("city").trim().equalsIgnoreCase(city);
			boolean keep;
			switch (mode) {
			case "hot": keep = inCity && "1".equals(row.get("hot")); break;
			case "vip": keep = inCity && "1".equals(row.get("vip")); break;
			case "list_all":
			case "all": keep = inCity; break;
			case "today": keep = inCity && dateOf(row).equals(today); break;
			case "search": keep = inCity && lower(row.get(titleCol)).contains(lower(arg)); break;
			case "map": keep = inCity && from != null; break;
			case "venue": keep = !arg.isEmpty() && row.get(venueCol).equals(arg); break;
			case "id": keep = !arg.isEmpty() && row.get(idCol).equals(arg); break;
			default: keep = false;
			}
			if (!keep) continue;
			Double metres = null;
			if (from != null) metres = haversine(from[0], from[1], number(venue.get("lat")), number(venue.get("lon")));
			Map<String, Object> item;
			if (name.equals("events")) item = event(row, venue, imgBase);
			else if (name.equals("promos")) item = promo(row, venue, imgBase);
			else item = venue(row, imgBase);
			if (metres != null) item.put("distance", distanceText(metres));
			hits.add(new Object[] { metres, item });
		}
		if (from != null) {
			Collections.sort(hits, new Comparator<Object[]>() { // stable: ties keep file order
				public int compare(Object[] a, Object[] b) {
					return Double.compare((Double) a[0], (Double) b[0]);
				}
			});
		}
		List<Object> out = new ArrayList<Object>();
		for (Object[] h : hits) out.add(h[1]);
		sendJson(ex, out);
	}

	// ---- items, keys named after the app's getters ----

	private Map<String, Object> event(Map<String, String> r, Map<String, String> v, String img) {
		String hour = r.get("hour").isEmpty() ? "00:00:00" : r.get("hour"), dateTime = r.get("date") + "T" + hour;
		return item("eventID", r.get("eventID"), "eventTitle", r.get("eventTitle"), "date", dateTime, "fullDateTime", dateTime,
				"hour", hour, "eventGenres", r.get("eventGenres"), "eventShortDescription", r.get("eventShortDescription"),
				"eventImage", imageUrl(img, r.get("eventImage")), "eventSmallImage", imageUrl(img, r.get("eventSmallImage")),
				"eventSquareImage", imageUrl(img, r.get("eventSquareImage")), "venueID", r.get("venueID"),
				"venueTitle", v.get("title"), "venueContent", v.get("shortDescription"),
				"venueImage", imageUrl(img, v.get("smallImage")), "lat", number(v.get("lat")), "lon", number(v.get("lon")));
	}

	private Map<String, Object> promo(Map<String, String> r, Map<String, String> v, String img) {
		return item("promoName", r.get("promoName"), "promoDate", r.get("promoDate"), "promoDescription", r.get("promoDescription"),
				"smallImage", imageUrl(img, r.get("smallImage")), "squareImage", imageUrl(img, r.get("squareImage")),
				"venueId", r.get("venueId"), "venueName", v.get("title"), "venueImage", imageUrl(img, v.get("smallImage")),
				"lat", number(v.get("lat")), "lon", number(v.get("lon")));
	}

	private Map<String, Object> venue(Map<String, String> v, String img) {
		int rating = Math.max(0, Math.min(5, (int) Math.round(number(v.get("rating")))));
		return item("venueID", v.get("venueID"), "title", v.get("title"), "shortDescription", v.get("shortDescription"),
				"smallImage", imageUrl(img, v.get("smallImage")), "lat", number(v.get("lat")), "lon", number(v.get("lon")),
				"rating", rating);
	}

	/** A JSON object from key, value, key, value... in that order. */
	private static Map<String, Object> item(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	private static String dateOf(Map<String, String> row) {
		String d = row.containsKey("date") ? row.get("date") : row.containsKey("promoDate") ? row.get("promoDate") : "";
		return d.length() >= 10 ? d.substring(0, 10) : d;
	}

	private static String imageUrl(String base, String file) {
		if (file == null || file.isEmpty()) return "";
		return base + URLEncoder.encode(file, StandardCharsets.UTF_8).replace("+", "%20");
	}

	// ---- distance ----

	static double haversine(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}

	/** "350 м" under 1 km (whole metres), "1.2 км" from 1 km on (one decimal, dot). */
	static String distanceText(double metres) {
		long m = Math.round(metres);
		if (m < 1000) return m + " м";
		return String.format(Locale.ROOT, "%.1f км", metres / 1000.0);
	}

	private static double[] latLon(String arg) {
		String[] p = arg.split(",");
		if (p.length != 2) return null;
		try {
			return new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static double number(String s) {
		try {
			return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---- images and ads ----

	private void sendFile(HttpExchange ex, String name) throws IOException {
		String lower = name.toLowerCase(Locale.ROOT);
		String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif"
				: lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : null;
		File f = new File(dataDir, name);
		if (type == null || !name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") || !f.isFile()) {
			notFound(ex);
			return;
		}
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private void banner(HttpExchange ex, Map<String, String> q) throws IOException {
		String zone = trim(q.get("zoneid"));
		if (!zone.matches("[0-9]+")) notFound(ex);
		else sendFile(ex, "banner_" + zone + ".png");
	}

	private void click(HttpExchange ex, Map<String, String> q) throws IOException {
		String zone = trim(q.get("zoneid")).replaceAll("[^0-9A-Za-z_-]", "");
		String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Ad</title></head>\n"
				+ "<body><h1>Ad clicked, zone " + (zone.isEmpty() ? "?" : zone) + "</h1>"
				+ "<p>The ad server is a stand-in; there is nothing behind this banner.</p></body></html>\n";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ---- data files ----

	private List<Map<String, String>> table(String file) throws IOException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		File f = new File(dataDir, file);
		if (!f.isFile()) return rows;
		List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		if (lines.isEmpty()) return rows;
		String[] head = lines.get(0).replace("\uFEFF", "").split("\t", -1);
		for (String line : lines.subList(1, lines.size())) {
			if (line.trim().isEmpty()) continue;
			String[] cells = line.split("\t", -1);
			Map<String, String> row = new Row();
			for (int i = 0; i < head.length; i++) row.put(head[i].trim(), i < cells.length ? cells[i].trim() : "");
			rows.add(row);
		}
		return rows;
	}

	/** One line of a data file: a missing column reads as "". */
	private static class Row extends HashMap<String, String> {
		private static final long serialVersionUID = 1L;

		@Override
		public String get(Object key) {
			String v = super.get(key);
			return v == null ? "" : v;
		}
	}

	// ---- HTTP helpers ----

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			if (!q.containsKey(decode(k))) q.put(decode(k), decode(v));
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String trim(String s) { return s == null ? "" : s.trim(); }

	private static String lower(String s) { return s == null ? "" : s.toLowerCase(Locale.ROOT); }

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
	}

	private static void sendJson(HttpExchange ex, Object value) throws IOException {
		StringBuilder sb = new StringBuilder();
		json(sb, value);
		send(ex, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	// ---- JSON ----

	@SuppressWarnings("unchecked")
	static void json(StringBuilder sb, Object v) {
		if (v == null) sb.append("null");
		else if (v instanceof Map) {
			String sep = "{";
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				json(sb.append(sep), e.getKey());
				json(sb.append(':'), e.getValue());
				sep = ",";
			}
			sb.append(sep.equals("{") ? "{}" : "}");
		} else if (v instanceof List) {
			String sep = "[";
			for (Object o : (List<Object>) v) {
				json(sb.append(sep), o);
				sep = ",";
			}
			sb.append(sep.equals("[") ? "[]" : "]");
		} else if (v instanceof Number) {
			double d = ((Number) v).doubleValue();
			sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "0" : v.toString());
		} else {
			String s = v.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				int k = "\"\\\n\r\t".indexOf(c);
				if (k >= 0) sb.append('\\').append("\"\\nrt".charAt(k));
				else if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}
}
