// Stand-in for the app's servers, which can't be had here: the flag, station and news APIs, the icon images and
// the street view check, on one JDK HTTP server at port 80 of this machine (stubs/hosts points their host names
// here). It answers from the data files in stubs/data.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {
	static final File DATA = new File("stubs/data");
	/** The running server; a test may add a context of its own to answer one path differently. */
	public static HttpServer server;
	private static final Pattern LAT_LONG = Pattern.compile("E(\\d+)\\.(\\d+)\\.(\\d+(?:\\.\\d+)?)N(\\d+)\\.(\\d+)\\.(\\d+(?:\\.\\d+)?)");

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Serving stubs/data on http://127.0.0.1:80/");
	}

	/** Starts the server once; the tests of every class share it. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", ApiServer::handle);
			server.start();
		}
	}

	static JSONObject readJson(String name) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/search/ss/api/images/")) {
				File image = new File(DATA, "images/" + new File(path).getName());
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				send(exchange, image.isFile() ? 200 : 404, image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0]);
				return;
			}
			JSONObject body;
			if (path.equals("/search/ss/api/getSSFlag")) {
				body = flags(form(exchange));
			} else if (path.equals("/search/ss/api/getSSData")) {
				body = stations(form(exchange));
			} else if (path.equals("/search/ss/api/getNews")) {
				body = news(form(exchange));
			} else if (path.equals("/cbk")) {
				body = streetView(query(exchange.getRequestURI().getRawQuery()).get("ll"));
			} else {
				send(exchange, 404, new byte[0]);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException | RuntimeException e) {
			send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Flag API: the data version and the flag list; result 1 without the app's version. */
	private static JSONObject flags(Map<String, String> form) throws IOException, JSONException {
		if (form.get("ver") == null) {
			return new JSONObject().put("result", 1);
		}
		JSONObject flags = readJson("flags.json");
		return new JSONObject().put("result", 0).put("ver", flags.getString("ver")).put("data", flags.getJSONArray("data"));
	}

	/** Station API: the stations within kr metres of mp; result 1 when either is missing or unreadable. */
	private static JSONObject stations(Map<String, String> form) throws IOException, JSONException {
		double[] center = form.get("mp") == null ? null : parseLatLong(form.get("mp"));
		String radius = form.get("kr");
		if (center == null || radius == null || !radius.matches("\\d+")) {
			return new JSONObject().put("result", 1);
		}
		JSONArray all = readJson("stations.json").getJSONArray("data");
		JSONArray found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			double[] point = parseLatLong(all.getJSONObject(i).getString("latlong"));
			if (distanceMeters(center[0], center[1], point[0], point[1]) <= Integer.parseInt(radius)) {
				found.put(all.getJSONObject(i));
			}
		}
		return new JSONObject().put("result", 0).put("ver", readJson("flags.json").getString("ver")).put("data", found);
	}

	/** News API: the newest c articles with code "0200"; code "0400" without c. */
	private static JSONObject news(Map<String, String> form) throws IOException, JSONException {
		String count = form.get("c");
		if (count == null || !count.matches("\\d+")) {
			return new JSONObject().put("code", "0400");
		}
		JSONArray all = readJson("news.json").getJSONArray("articles");
		List<JSONObject> articles = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			articles.add(all.getJSONObject(i));
		}
		articles.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
		return new JSONObject().put("code", "0200")
				.put("articles", new JSONArray(articles.subList(0, Math.min(articles.size(), Integer.parseInt(count)))));
	}

	/** Street view check: the nearest panorama within 50 m of ll=lat,lon as "Data", else an empty object. */
	private static JSONObject streetView(String latLon) throws IOException, JSONException {
		String[] parts = latLon.split(",");
		double lat = Double.parseDouble(parts[0]);
		double lon = Double.parseDouble(parts[1]);
		JSONArray panoramas = readJson("panoramas.json").getJSONArray("panoramas");
		JSONObject nearest = null;
		double best = 50;
		for (int i = 0; i < panoramas.length(); i++) {
			JSONObject panorama = panoramas.getJSONObject(i);
			double distance = distanceMeters(lat, lon, panorama.getDouble("lat"), panorama.getDouble("lng"));
			if (distance <= best) {
				best = distance;
				nearest = panorama;
			}
		}
		return nearest == null ? new JSONObject() : new JSONObject().put("Data", nearest);
	}

	/** "E<deg>.<min>.<sec>N<deg>.<min>.<sec>" as {latitude, longitude}, or null. */
	static double[] parseLatLong(String text) {
		Matcher m = LAT_LONG.matcher(text);
		if (!m.matches()) {
			return null;
		}
		return new double[] {
				Double.parseDouble(m.group(4)) + Double.parseDouble(m.group(5)) / 60 + Double.parseDouble(m.group(6)) / 3600,
				Double.parseDouble(m.group(1)) + Double.parseDouble(m.group(2)) / 60 + Double.parseDouble(m.group(3)) / 3600 };
	}

	static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		return query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
	}

	private static Map<String, String> query(String text) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return values;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
