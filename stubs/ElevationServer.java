/*
 * Stand-in for the geonames elevation service that the GPS viewer asks (gpsviewer/GPSElevation).
 *
 * A local HTTP server that answers the viewer's request
 *     GET /<type>?lat=<lat>&lng=<lon>&username=<user>     (type srtm1, srtm3, astergdem or gtopo30)
 * as geonames does in plain text: one line with the height in metres. The height is computed from
 * the coordinates (a smooth hill landscape between about 60 and 750 m), so the same point always
 * gets the same height. A request without lat or lng gives 400, another path 404.
 *
 * Start:  java stubs/ElevationServer.java [port]      (default port 8091)
 * Use:    in <data dir>/dalvatec.ini, section [GPSViewer]: gpsgisserver=http://127.0.0.1:8091/
 *         (with the trailing slash; the viewer appends the type) and eleType=srtm3, or choose the
 *         server in the GPS viewer settings tab.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ElevationServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ElevationServer::handle);
		server.start();
		System.out.println("ElevationServer: heights at http://127.0.0.1:" + port + "/srtm3?lat=..&lng=..");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int pos = pair.indexOf('=');
				if (pos > 0) {
					query.put(pair.substring(0, pos), URLDecoder.decode(pair.substring(pos + 1), "UTF-8"));
				}
			}
		}
		int status;
		String body;
		if (!path.matches("/(srtm1|srtm3|astergdem|gtopo30)")) {
			status = 404;
			body = "unknown service: " + path;
		}
		else {
			try {
				double lat = Double.parseDouble(query.get("lat"));
				double lon = Double.parseDouble(query.get("lng"));
				status = 200;
				body = String.valueOf(height(lat, lon));
			} catch (RuntimeException e) {
				status = 400;
				body = "lat and lng needed";
			}
		}
		byte[] bytes = (body + "\r\n").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** hills of a few kilometres on a wide ridge: about 60 to 750 m */
	static int height(double lat, double lon) {
		double la = Math.toRadians(lat), lo = Math.toRadians(lon);
		double ridge = 300 * Math.sin(la * 60) * Math.cos(lo * 45);
		double hills = 40 * Math.sin((la + lo) * 700) + 15 * Math.cos((la - lo) * 1900);
		return (int) Math.round(400 + ridge + hills);
	}
}
