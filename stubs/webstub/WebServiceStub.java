/*
 * Stand-in for the three web services the widget calls, which no longer answer: the geocoding XML
 * API (maps.googleapis.com), YQL geo.places (query.yahooapis.com) and the weather RSS feed
 * (weather.yahooapis.com). One small HTTP server on this machine, set as the JVM's HTTP proxy so
 * that the app's URLs stay as written, answers each in its documented XML form by searching the
 * places and their current weather in places.tsv beside this file.
 */
package webstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServiceStub {
	// places.tsv columns
	private static final int WOEID = 0, ENGLISH = 1, KOREAN = 2, TEMP = 3, CODE = 4, TEXT = 5, LOW = 6,
			HIGH = 7;
	private static final Pattern YQL_TEXT = Pattern.compile("where text=\"(.*)\"");

	public final List<String[]> places = new ArrayList<>();
	private final HttpServer server;

	/** Starts the server on a free local port and points the JVM's HTTP proxy at it. */
	public WebServiceStub() throws IOException {
		List<String> lines = Files.readAllLines(Paths.get("stubs", "places.tsv"), StandardCharsets.UTF_8);
		for (String line : lines.subList(1, lines.size())) {
			places.add(line.split("\t"));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String body;
		if (path.equals("/maps/api/geocode/xml")) {
			// Only the address parameter is read, so a reverse lookup by latlng gets ZERO_RESULTS
			// here, where the real geocoding API answers it; each result also carries just
			// formatted_address, without the address components and geometry the real one sends.
			body = geocode(query.get("address"), "ko".equals(query.get("language")));
		} else if (path.equals("/v1/public/yql")) {
			Matcher m = YQL_TEXT.matcher(String.valueOf(query.get("q")));
			body = geoPlaces(m.find() ? m.group(1) : "");
		} else if (path.equals("/forecastrss")) {
			body = forecast(query.get("w"));
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The places whose English or Korean address holds the text, or is held in it. */
	private List<String[]> search(String text) {
		String wanted = normalize(text);
		List<String[]> found = new ArrayList<>();
		for (String[] place : places) {
			for (int column : new int[] { ENGLISH, KOREAN }) {
				String address = normalize(place[column]);
				if (!wanted.isEmpty() && (address.contains(wanted) || wanted.contains(address))) {
					found.add(place);
					break;
				}
			}
		}
		return found;
	}

	private static String normalize(String text) {
		return text == null ? "" : text.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
	}

	private String geocode(String address, boolean korean) {
		List<String[]> found = search(address);
		if (found.isEmpty()) {
			return "<GeocodeResponse><status>ZERO_RESULTS</status></GeocodeResponse>";
		}
		StringBuilder xml = new StringBuilder("<GeocodeResponse><status>OK</status>");
		for (String[] place : found) {
			xml.append("<result><formatted_address>").append(escape(place[korean ? KOREAN : ENGLISH]))
					.append("</formatted_address></result>");
		}
		return xml.append("</GeocodeResponse>").toString();
	}

	private String geoPlaces(String text) {
		List<String[]> found = search(text);
		StringBuilder xml = new StringBuilder("<query xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:count=\"")
				.append(found.size()).append("\"><results>");
		for (String[] place : found) {
			xml.append("<place><woeid>").append(place[WOEID]).append("</woeid><name>")
					.append(escape(place[ENGLISH])).append("</name></place>");
		}
		return xml.append("</results></query>").toString();
	}

	private String forecast(String woeid) {
		String head = "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\"><channel>";
		for (String[] place : places) {
			if (place[WOEID].equals(woeid)) {
				SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy h:mm a z", Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
				return head + "<yweather:location city=\"" + escape(place[ENGLISH]) + "\"/><item>"
						+ "<yweather:condition text=\"" + place[TEXT] + "\" code=\"" + place[CODE] + "\" temp=\""
						+ place[TEMP] + "\" date=\"" + format.format(new Date()) + "\"/>"
						+ "<yweather:forecast low=\"" + place[LOW] + "\" high=\"" + place[HIGH] + "\"/></item></channel></rss>";
			}
		}
		return head + "<item/></channel></rss>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
