/*
 * Stand-in for the map tile server of the GPS viewer (gpsviewer/MapPanel).
 *
 * A local HTTP server that answers GET /<z>/<x>/<y>.png with a plain 256x256 PNG tile: a blank
 * square with a grid and its z/x/y written on it. Anything else (or a tile outside the zoom level)
 * gives 404. A query string such as ?apikey=... is ignored.
 *
 * Start:  java stubs/TileServer.java [port]      (default port 8090)
 * Use:    in <data dir>/dalvatec.ini, section [GPSViewer]: tileProvider=http://127.0.0.1:8090
 *         and ownCacheOn=false (or set the tile provider in the GPS viewer settings tab).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class TileServer {
	private static final Pattern TILE = Pattern.compile("/(\\d+)/(\\d+)/(\\d+)\\.png");

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", TileServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("TileServer: tiles at http://127.0.0.1:" + port + "/<z>/<x>/<y>.png");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Matcher m = TILE.matcher(exchange.getRequestURI().getPath());
		byte[] body;
		int status = 404;
		if (m.matches() && Integer.parseInt(m.group(1)) <= 22
				&& Long.parseLong(m.group(2)) < (1L << Integer.parseInt(m.group(1)))
				&& Long.parseLong(m.group(3)) < (1L << Integer.parseInt(m.group(1)))) {
			body = drawTile(m.group(1) + "/" + m.group(2) + "/" + m.group(3));
			status = 200;
			exchange.getResponseHeaders().set("Content-Type", "image/png");
		}
		else {
			body = ("no tile: " + exchange.getRequestURI().getPath() + "\n").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** a blank tile with a grid every 32 pixels, a border and its name in the middle */
	private static byte[] drawTile(String name) throws IOException {
		BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(new Color(242, 239, 233));
		g.fillRect(0, 0, 256, 256);
		g.setColor(new Color(215, 210, 200));
		for (int i = 32; i < 256; i += 32) {
			g.drawLine(i, 0, i, 255);
			g.drawLine(0, i, 255, i);
		}
		g.setColor(new Color(150, 145, 135));
		g.setStroke(new BasicStroke(2));
		g.drawRect(0, 0, 255, 255);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
		int w = g.getFontMetrics().stringWidth(name);
		g.setColor(new Color(120, 115, 105));
		g.drawString(name, 128 - w / 2, 135);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return png.toByteArray();
	}
}
