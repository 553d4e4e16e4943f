package de.dalvatec.gpsviewer;

import de.dalvatec.gps.TCXDefinitions.CoursePointType;
import de.dalvatec.gps.Track;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.TrackPoint;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The slippy map of the GPS viewer. It shows the 256 pixel tiles of a tile provider
 * (<code>&lt;provider&gt;/&lt;z&gt;/&lt;x&gt;/&lt;y&gt;.png</code>, web mercator) and draws the track or
 * route, its course points, the way points, geo caches, pictures, overlays, direction arrows and
 * the highlighted position on them. The map pans with the mouse and zooms with the mouse wheel and
 * its zoom controls.
 * <p>
 * A <code>file:</code> provider is the own tile cache: tiles missing there are fetched from the
 * online provider and stored in the cache.
 */
public class MapPanel extends JPanel {
	private static final long serialVersionUID = -2905185211906215472L;

	/** tile provider, home position and zoom of a map without settings */
	private static final String DEFAULT_PROVIDER = "http://tile.openstreetmap.org";
	private static final double DEFAULT_LAT = 50.2327;
	private static final double DEFAULT_LON = 8.45685;
	private static final int START_ZOOM = 12;
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 18;
	/**
	 * Tiles are 256 px, so the world is 256 * 2^zoom pixels wide, e.g. 1,048,576 at zoom 12.
	 */
	private static final int TILE = 256;
	/** number of tile images kept in memory */
	private static final int CACHE_SIZE = 300;
	/** distance of the direction arrows on the track in pixels */
	private static final int ARROW_SPACING = 80;

	/** loads the tiles of all maps in the background */
	private static final ExecutorService loader = Executors.newFixedThreadPool(4, new ThreadFactory() {
		// One pool for all maps, at most four tiles loading at a time.
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "MapPanel tile loader");
			// Daemon threads do not keep the JVM running after the last window closes.
			t.setDaemon(true);
			return t;
		}
	});

	/** logger for warnings and errors */
	private static Logger logger = Logger.getLogger(MapPanel.class.getName());

	private String tileProvider;
	private String onlineTileProvider = null;
	private String apiKey;
	/**
	 * Only the first failed tile of a panel is logged, so a dead provider does not flood the log.
	 */
	private boolean tileWarning = false;

	/** actual zoom level and map centre in world pixels of that level */
	private int zoom = START_ZOOM;
	/**
	 * World pixels of the current zoom. Whenever zoom changes, the centre must be recomputed for
	 * the new level, as setZoom and fitTrack do.
	 */
	private double centerX, centerY;
	/** set when a track was fitted into a map that was not laid out yet */
	private boolean fitPending = false;

	private Color lineColor = Color.blue;
	private int lineWidth = 2;
	private Color pointColor = Color.red;
	private Color overlayColor = Color.magenta;
	private boolean showTrackPoints = false;
	private boolean showWaypoints = true;
	private boolean showTrackDirections = false;
	private ImageIcon photosymbol, flagsymbol, cachesymbol, startsymbol, bulletsymbol, bulletsmallsymbol;
	private ImageIcon courseLeftIcon, courseRightIcon, courseGeneralIcon;

	private Track track = null;
	private Track coursePoints = null;
	private Track waypoints = null;
	private Track geopoints = null;
	private Map<String, Track> overlays = null;
	private Vector<double[]> pictures = new Vector<double[]>();
	private double[] highlight = null;
	/** distance in km and climb in m of the shown track */
	private double dst = 0, hm = 0;

	private MainMap mainMap;
	private JSlider zoomSlider;
	private JButton zoomIn;
	private JButton zoomOut;

	/** tile images by "z/x/y", most recently used last; null marks a tile that could not be loaded */
	private final Map<String, BufferedImage> tiles = Collections.synchronizedMap(new LinkedHashMap<String, BufferedImage>(64, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		// The map is in access order (third constructor argument true), so every get moves a tile
		// to the end; above 300 entries the least recently used one is dropped. Wrapped
		// synchronized because loader threads put while the event thread reads.
		protected boolean removeEldestEntry(Map.Entry<String, BufferedImage> eldest) {
			return size() > CACHE_SIZE;
		}
	});
	/**
	 * Keys of queued tiles, so that a tile painted many times while loading is requested only
	 * once.
	 */
	private final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());

	/** Creates a map of OpenStreetMap at the default home position */
	public MapPanel() {
		this(DEFAULT_PROVIDER, "", true, DEFAULT_LAT, DEFAULT_LON);
	}

	/** Creates a map
	 * @param argTileProvider base URL of the tiles (http: or the file: URL of the own cache)
	 * @param argApiKey API key of the provider, added to thunderforest requests
	 * @param full true for the zoom slider beside the zoom buttons
	 * @param homeLat latitude of the initial centre
	 * @param homeLon longitude of the initial centre
	 */
	public MapPanel(String argTileProvider, String argApiKey, boolean full, double homeLat, double homeLon) {
		tileProvider = stripSlash(argTileProvider);
		apiKey = argApiKey;
		// The centre is computed at START_ZOOM, the level zoom starts at.
		centerX = lonToX(homeLon, zoom);
		centerY = latToY(homeLat, zoom);

		mainMap = new MainMap();
		// getMapWidth and getMapHeight fall back to this size until the map is laid out.
		mainMap.setPreferredSize(new Dimension(400, 300));
		zoomIn = createZoomButton("+", 1);
		zoomOut = createZoomButton("-", -1);
		zoomSlider = new JSlider(JSlider.VERTICAL, MIN_ZOOM, MAX_ZOOM, zoom);
		zoomSlider.setOpaque(false);
		zoomSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Zooms about the centre of the map. setZoom ignores the current level, so the
				// setValue in setZoom does not loop back here.
				setZoom(zoomSlider.getValue(), getMapWidth() / 2, getMapHeight() / 2);
			}
		});
		mainMap.add(zoomIn);
		// The slider is created in any case; doLayout checks its parent to place the buttons.
		if (full) {
			mainMap.add(zoomSlider);
		}
		mainMap.add(zoomOut);

		setLayout(new BorderLayout());
		add(mainMap, BorderLayout.CENTER);
	}

	private JButton createZoomButton(String label, final int step) {
		JButton b = new JButton(label);
		b.setMargin(new Insets(0, 0, 0, 0));
		b.setFocusable(false);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setZoom(zoom + step, getMapWidth() / 2, getMapHeight() / 2);
			}
		});
		return b;
	}

	private static String stripSlash(String url) {
		// A trailing slash is stripped, because tile names are appended as "/z/x/y.png". Null is
		// returned unchanged.
		if (url != null && url.endsWith("/")) {
			return url.substring(0, url.length() - 1);
		}
		return url;
	}

	/*******************************************
	 * web mercator projection in world pixels *
	 *******************************************/

	private static double lonToX(double lon, int z) {
		// Example: lon 0 at zoom 1 gives 256, the middle of the 512 pixel world.
		return (lon + 180.0) / 360.0 * ((double) TILE * (1 << z));
	}

	private static double latToY(double lat, int z) {
		// sin is capped at ±0.9999, about ±89.2°, so the log stays finite at the poles.
		double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(lat))));
		// lat 0 gives half the world height.
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * ((double) TILE * (1 << z));
	}

	private static double xToLon(double x, int z) {
		return x / ((double) TILE * (1 << z)) * 360.0 - 180.0;
	}

	private static double yToLat(double y, int z) {
		// The inverse of latToY.
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / ((double) TILE * (1 << z))))));
	}

	/** @return the visible width in pixels (the preferred width before the map is laid out) */
	public int getMapWidth() {
		return mainMap.getWidth() > 0 ? mainMap.getWidth() : getPreferredSize().width;
	}

	private int getMapHeight() {
		return mainMap.getHeight() > 0 ? mainMap.getHeight() : getPreferredSize().height;
	}

	/** converts a position into a pixel of the map
	 * @param lat latitude
	 * @param lon longitude
	 * @return the pixel in map coordinates
	 */
	public Point getUserPt(double lat, double lon) {
		// World pixel minus the world pixel of the map's left or top edge; the centre position
		// gives (w/2, h/2).
		return new Point((int) Math.round(lonToX(lon, zoom) - centerX + getMapWidth() / 2.0),
				(int) Math.round(latToY(lat, zoom) - centerY + getMapHeight() / 2.0));
	}

	/** converts a pixel of the map into a position
	 * @param x x coordinate
	 * @param y y coordinate
	 * @return {lat, lon}
	 */
	public double[] getTrackPt(int x, int y) {
		// Note the order: {lat, lon}.
		return new double[] { yToLat(centerY - getMapHeight() / 2.0 + y, zoom), xToLon(centerX - getMapWidth() / 2.0 + x, zoom) };
	}

	/** @return {lat1, lon1, lat2, lon2}: the left and right edge of the map at the latitude of its centre */
	public double[] getMapBounds() {
		// Both corners use the centre latitude, so the result describes only the horizontal
		// extent.
		double lat = yToLat(centerY, zoom);
		return new double[] { lat, xToLon(centerX - getMapWidth() / 2.0, zoom), lat, xToLon(centerX + getMapWidth() / 2.0, zoom) };
	}

	public int getZoom() {
		return zoom;
	}

	/** changes the zoom level and keeps the position under the given pixel in place */
	private void setZoom(int z, int px, int py) {
		// Out-of-range levels from the buttons or the wheel are clamped to 1..18.
		z = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
		if (z != zoom) {
			// The position under the pixel must be taken at the old zoom, before zoom changes.
			double[] pos = getTrackPt(px, py);
			zoom = z;
			// Puts pos back under (px, py) at the new level.
			centerX = lonToX(pos[1], zoom) - px + getMapWidth() / 2.0;
			centerY = latToY(pos[0], zoom) - py + getMapHeight() / 2.0;
			// Fires the slider's listener, which calls setZoom with the same level and does
			// nothing.
			zoomSlider.setValue(zoom);
			mainMap.repaint();
		}
	}

	/** centres the map on a position */
	public void gotoPosition(double lat, double lon) {
		centerX = lonToX(lon, zoom);
		centerY = latToY(lat, zoom);
		mainMap.repaint();
	}

	/** centres the map on a position when it lies outside the inner part of the map, as the
	 * simulation moves along the track
	 */
	public void gotoPositionDependOf(double lat, double lon) {
		Point p = getUserPt(lat, lon);
		int w = getMapWidth(), h = getMapHeight();
		// Only when the point leaves the middle 80% of the map (10% margins), so the map does not
		// jump on every step.
		if (p.x < w / 10 || p.x > w * 9 / 10 || p.y < h / 10 || p.y > h * 9 / 10) {
			gotoPosition(lat, lon);
		}
	}

	/** chooses the zoom level and centre that show the whole track */
	private void fitTrack() {
		// The box starts inverted so that the first point with a position sets all four bounds.
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		boolean found = false;
		for (int i = 0; i < track.size(); i++) {
			TrackPoint tp = track.getTrackPt(i);
			// A lat or lon of exactly 0 counts as "no position", as in drawLine and TCXWriter.
			if (tp.getLat() != 0.0 && tp.getLon() != 0.0) {
				minLat = Math.min(minLat, tp.getLat());
				maxLat = Math.max(maxLat, tp.getLat());
				minLon = Math.min(minLon, tp.getLon());
				maxLon = Math.max(maxLon, tp.getLon());
				found = true;
			}
		}
		if (!found) {
			return;
		}
		// Steps down from the highest zoom to the first level at which the box fills at most 90%
		// of width and height; it stops at MIN_ZOOM even if the box is still too large. y grows
		// southwards, so minLat has the larger y.
		int z = MAX_ZOOM;
		while (z > MIN_ZOOM && (lonToX(maxLon, z) - lonToX(minLon, z) > getMapWidth() * 0.9
				|| latToY(minLat, z) - latToY(maxLat, z) > getMapHeight() * 0.9)) {
			z--;
		}
		zoom = z;
		zoomSlider.setValue(zoom);
		centerX = (lonToX(minLon, zoom) + lonToX(maxLon, zoom)) / 2;
		centerY = (latToY(minLat, zoom) + latToY(maxLat, zoom)) / 2;
		// Before layout the fit used the preferred size; the resize listener of MainMap fits again
		// once the map has its real size.
		fitPending = mainMap.getWidth() == 0;
	}

	/*******************************************
	 * layers                                  *
	 *******************************************/

	/** shows a track, fits the map to it and calculates distance and climb
	 * @param argTrack the track or null
	 * @param altThreshold climbs up to this height are not counted
	 */
	public void showTrack(Track argTrack, int altThreshold) {
		// updateTrack must come first, because fitTrack reads the track field.
		updateTrack(argTrack, altThreshold);
		if (track != null && track.size() > 0) {
			fitTrack();
		}
	}

	/** shows a changed track where the map is, and calculates distance and climb
	 * @param argTrack the track or null
	 * @param altThreshold climbs up to this height are not counted
	 */
	public void updateTrack(Track argTrack, int altThreshold) {
		track = argTrack;
		// Zero values hide the distance line in paintInfo for a null or empty track.
		dst = 0;
		hm = 0;
		if (track != null && track.size() > 0) {
			dst = track.getDst();
			hm = track.getHm(altThreshold);
		}
		mainMap.repaint();
	}

	/** shows the course points of a track with a flag per type */
	public void showCoursePoints(Track argTrack, ImageIcon left, ImageIcon right, ImageIcon general) {
		coursePoints = argTrack;
		courseLeftIcon = left;
		courseRightIcon = right;
		courseGeneralIcon = general;
		mainMap.repaint();
	}

	public void showWaypoints(Track argWaypoints) {
		waypoints = argWaypoints;
		mainMap.repaint();
	}

	public void setShowWaypoints(boolean show) {
		showWaypoints = show;
	}

	public boolean getShowWaypoints() {
		return showWaypoints;
	}

	/** shows the geo caches */
	public void showGeoPoints(Track argGeopoints) {
		geopoints = argGeopoints;
		mainMap.repaint();
	}

	/** shows overlay tracks in the overlay colour
	 * @param argOverlays the overlays by file
	 */
	public void showOverlays(Map<String, Track> argOverlays) {
		overlays = argOverlays;
		mainMap.repaint();
	}

	public void addPicture(double lat, double lon) {
		// Not repainted here; the picture appears with the next paint.
		pictures.add(new double[] { lat, lon });
	}

	public void removeAllPictures() {
		pictures.clear();
	}

	/** marks a position, (0,0) removes the mark */
	public void highlight(double lat, double lon) {
		// Only exactly (0,0) removes the mark.
		highlight = (lat == 0.0 && lon == 0.0) ? null : new double[] { lat, lon };
		mainMap.repaint();
	}

	public void setShowTrackDirections(boolean show) {
		showTrackDirections = show;
	}

	public boolean isShowTrackDirections() {
		return showTrackDirections;
	}

	public void setShowTrackPoints(boolean show) {
		showTrackPoints = show;
	}

	public void setOnlineTileProvider(String provider) {
		onlineTileProvider = stripSlash(provider);
	}

	public void setLineColor(Color c) {
		lineColor = c;
	}

	public void setLineWidth(int w) {
		lineWidth = w;
	}

	public void setPointColor(Color c) {
		pointColor = c;
	}

	public void setOverlayColor(Color c) {
		overlayColor = c;
	}

	public void setPhotosymbol(ImageIcon icon) {
		photosymbol = icon;
	}

	public void setFlagsymbol(ImageIcon icon) {
		flagsymbol = icon;
	}

	public void setCachesymbol(ImageIcon icon) {
		cachesymbol = icon;
	}

	public void setStartsymbol(ImageIcon icon) {
		startsymbol = icon;
	}

	public void setBulletsymbol(ImageIcon icon) {
		bulletsymbol = icon;
	}

	public void setBulletsmallsymbol(ImageIcon icon) {
		bulletsmallsymbol = icon;
	}

	/** @return the component that pans on drag and zooms on the mouse wheel */
	public JComponent getMainMap() {
		return mainMap;
	}

	public JComponent getZoomComponent() {
		return zoomSlider;
	}

	public JComponent getZoomInComponent() {
		return zoomIn;
	}

	public JComponent getZoomOutComponent() {
		return zoomOut;
	}

	/*******************************************
	 * tiles                                   *
	 *******************************************/

	/** returns a tile image, or null while it loads in the background or when it cannot be loaded */
	private BufferedImage getTile(final int z, final int x, final int y) {
		final String key = z + "/" + x + "/" + y;
		// containsKey tells a failed tile, stored as null, from an absent one. So a failed tile is
		// not requested again until the cache drops it.
		if (tiles.containsKey(key)) {
			return tiles.get(key);
		}
		// add returns false when the tile is already queued.
		if (loading.add(key)) {
			loader.execute(new Runnable() {
				public void run() {
					// a tile of a zoom level left meanwhile is not loaded
					if (z == zoom) {
						tiles.put(key, loadTile("/" + key + ".png"));
					}
					// Removed only after the put, so a paint in between sees the tile either as
					// loading or as cached, never as neither.
					loading.remove(key);
					// repaint may be called from any thread, here the loader thread.
					mainMap.repaint();
				}
			});
		}
		return null;
	}

	private BufferedImage loadTile(String name) {
		try {
			if (tileProvider.startsWith("file:")) {
				// toURI throws for file URLs that are not valid URIs; the catch below turns that
				// into a missing tile.
				File file = new File(new URL(tileProvider + name).toURI());
				// fill the own cache from the online provider
				if (!file.exists() && onlineTileProvider != null && !onlineTileProvider.startsWith("file:")) {
					byte[] data = readTile(onlineTileProvider + name);
					// Creates the z/x directories of the cache.
					file.getParentFile().mkdirs();
					Files.write(file.toPath(), data);
				}
				// ImageIO.read returns null for data it cannot decode; that null is cached like a
				// failed tile.
				return ImageIO.read(file);
			}
			return ImageIO.read(new ByteArrayInputStream(readTile(tileProvider + name)));
		} catch (Exception e) {
			// Every failure becomes a null tile.
			if (!tileWarning) {
				tileWarning = true;
				logger.warning("Map tile not loaded: " + tileProvider + name + " (" + e + ")");
			}
			return null;
		}
	}

	private byte[] readTile(String url) throws IOException {
		// The key is appended only for provider URLs that contain this name, and only when one was
		// given.
		if (apiKey != null && apiKey.length() > 0 && url.indexOf("thunderforest") >= 0) {
			url += "?apikey=" + apiKey;
		}
		URLConnection conn = new URL(url).openConnection();
		conn.setRequestProperty("User-Agent", "DalvaTec GPSViewer");
		// Bounds each request, so none of the four loader threads is held indefinitely by a
		// hanging server.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		InputStream in = conn.getInputStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/*******************************************
	 * drawing                                 *
	 *******************************************/

	private void paintMap(Graphics2D g2) {
		int w = mainMap.getWidth(), h = mainMap.getHeight();
		// The world pixel shown at the top left corner of the map.
		double left = centerX - w / 2.0, top = centerY - h / 2.0;
		// Tiles per row and column at this zoom, e.g. 4 at zoom 2.
		int n = 1 << zoom;
		g2.setColor(new Color(225, 225, 225));
		g2.fillRect(0, 0, w, h);
		// floor also works for negative edges: left = -100 gives tile column -1.
		for (int ty = (int) Math.floor(top / TILE); ty <= (int) Math.floor((top + h) / TILE); ty++) {
			for (int tx = (int) Math.floor(left / TILE); tx <= (int) Math.floor((left + w) / TILE); tx++) {
				// Rows above or below the world are skipped, and the grey background shows.
				if (ty >= 0 && ty < n) {
					// Columns wrap around, so the world repeats sideways: tx = -1 with n = 4 loads
					// column 3.
					BufferedImage img = getTile(zoom, ((tx % n) + n) % n, ty);
					if (img != null) {
						// Drawn at the unwrapped tx, so the repeated copies sit side by side.
						g2.drawImage(img, (int) Math.round(tx * TILE - left), (int) Math.round(ty * TILE - top), null);
					}
				}
			}
		}
		// Antialiasing is switched on only after the tiles, for the lines and symbols.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Paint order: overlays below the track, symbols on top, the text info last.
		if (overlays != null) {
			for (Track ovl : overlays.values()) {
				drawLine(g2, ovl, overlayColor, false);
			}
		}
		if (track != null && track.size() > 0) {
			drawLine(g2, track, lineColor, showTrackDirections);
			if (showTrackPoints) {
				g2.setColor(pointColor);
				for (int i = 0; i < track.size(); i++) {
					Point p = getUserPt(track.getTrackPt(i).getLat(), track.getTrackPt(i).getLon());
					g2.fillRect(p.x - 2, p.y - 2, 5, 5);
				}
			}
			TrackPoint first = track.getTrackPt(0), last = track.getTrackPt(track.size() - 1);
			// The end is drawn before the start, so the start symbol stays visible on a round
			// trip.
			drawSymbol(g2, bulletsmallsymbol, getUserPt(last.getLat(), last.getLon()), Color.red);
			drawSymbol(g2, startsymbol, getUserPt(first.getLat(), first.getLon()), Color.yellow);
		}
		if (coursePoints != null) {
			for (int i = 0; i < coursePoints.coursePointSize(); i++) {
				TrackPoint cp = coursePoints.getCoursePt(i);
				ImageIcon icon = courseGeneralIcon;
				if (cp.getType() == CoursePointType.Left.getValue()) {
					icon = courseLeftIcon;
				}
				else if (cp.getType() == CoursePointType.Right.getValue()) {
					icon = courseRightIcon;
				}
				Point p = getUserPt(cp.getLat(), cp.getLon());
				// the flag pole stands on the point
				if (icon != null) {
					// The flag icon's bottom left corner is placed on the point.
					icon.paintIcon(mainMap, g2, p.x, p.y - icon.getIconHeight());
				}
				else {
					drawSymbol(g2, null, p, Color.orange);
				}
			}
		}
		if (showWaypoints) {
			drawPoints(g2, waypoints, flagsymbol, Color.blue);
		}
		drawPoints(g2, geopoints, cachesymbol, Color.green);
		for (int i = 0; i < pictures.size(); i++) {
			drawSymbol(g2, photosymbol, getUserPt(pictures.get(i)[0], pictures.get(i)[1]), Color.white);
		}
		if (highlight != null) {
			drawSymbol(g2, bulletsymbol, getUserPt(highlight[0], highlight[1]), Color.red);
		}
		paintInfo(g2, w, h);
	}

	/** draws the points of a track (way points, geo caches) with their names */
	private void drawPoints(Graphics2D g2, Track points, ImageIcon icon, Color col) {
		if (points == null) {
			return;
		}
		for (int i = 0; i < points.size(); i++) {
			TrackPoint tp = points.getTrackPt(i);
			Point p = getUserPt(tp.getLat(), tp.getLon());
			drawSymbol(g2, icon, p, col);
			// Points without a name get only the symbol.
			if (tp.getName() != null) {
				drawText(g2, tp.getName(), p.x + 10, p.y + 4);
			}
		}
	}

	/** draws an icon centred on a point, or a dot of the given colour without icon */
	private void drawSymbol(Graphics2D g2, ImageIcon icon, Point p, Color col) {
		// An icon with width 0, e.g. an image that failed to load, falls back to the dot.
		if (icon != null && icon.getIconWidth() > 0) {
			icon.paintIcon(mainMap, g2, p.x - icon.getIconWidth() / 2, p.y - icon.getIconHeight() / 2);
		}
		else {
			g2.setColor(col);
			g2.fillOval(p.x - 5, p.y - 5, 10, 10);
			g2.setColor(Color.black);
			g2.drawOval(p.x - 5, p.y - 5, 10, 10);
		}
	}

	/** draws the line of a track, points without position are left out */
	private void drawLine(Graphics2D g2, Track t, Color col, boolean directions) {
		Path2D.Double path = new Path2D.Double();
		Vector<Point> pts = new Vector<Point>();
		for (int i = 0; i < t.size(); i++) {
			TrackPoint tp = t.getTrackPt(i);
			// The same zero rule as fitTrack: such points neither start nor continue the line.
			if (tp.getLat() != 0.0 && tp.getLon() != 0.0) {
				Point p = getUserPt(tp.getLat(), tp.getLon());
				if (pts.isEmpty()) {
					path.moveTo(p.x, p.y);
				}
				else {
					path.lineTo(p.x, p.y);
				}
				pts.add(p);
			}
		}
		g2.setColor(col);
		g2.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.draw(path);
		// The 1 px stroke is restored for everything drawn afterwards.
		g2.setStroke(new BasicStroke(1));
		if (directions) {
			// an arrow every ARROW_SPACING pixels along the line
			double run = 0, next = ARROW_SPACING / 2;
			for (int i = 1; i < pts.size(); i++) {
				Point a = pts.get(i - 1), b = pts.get(i);
				double len = a.distance(b);
				// len > 0 skips points projected onto the same pixel, which would divide by zero.
				// f stays between 0 and 1.
				while (len > 0 && run + len >= next) {
					double f = (next - run) / len;
					drawArrow(g2, a.x + f * (b.x - a.x), a.y + f * (b.y - a.y), Math.atan2(b.y - a.y, b.x - a.x));
					next += ARROW_SPACING;
				}
				run += len;
			}
		}
	}

	private void drawArrow(Graphics2D g2, double x, double y, double angle) {
		Path2D.Double head = new Path2D.Double();
		// 2.6 rad is about 149° off the line direction, so the two 9 px strokes point back from
		// the tip.
		head.moveTo(x + 9 * Math.cos(angle + 2.6), y + 9 * Math.sin(angle + 2.6));
		head.lineTo(x, y);
		head.lineTo(x + 9 * Math.cos(angle - 2.6), y + 9 * Math.sin(angle - 2.6));
		g2.setStroke(new BasicStroke(lineWidth + 1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.draw(head);
		g2.setStroke(new BasicStroke(1));
	}

	/** draws the distance and climb of the track and the map data notice */
	private void paintInfo(Graphics2D g2, int w, int h) {
		if (dst > 0) {
			Localizer local = Settings.getLocal();
			// Without a localizer the label text is empty. String.format uses the default locale,
			// e.g. "12,3" in German.
			String info = (local != null ? local.getBundleStr("noticeDst") : "") + String.format("%.1f", dst) + " km";
			if (hm > 0) {
				info += "   " + (int) hm + " hm";
			}
			drawText(g2, info, 12, h - 12);
		}
		// With a file cache the online provider decides, so tiles cached from OpenStreetMap still
		// show its notice.
		String provider = onlineTileProvider != null ? onlineTileProvider : tileProvider;
		if (provider.indexOf("openstreetmap") >= 0) {
			String notice = "\u00a9 OpenStreetMap contributors";
			drawText(g2, notice, w - g2.getFontMetrics().stringWidth(notice) - 6, h - 6);
		}
	}

	/** draws a text with a white shadow, readable on every tile */
	private void drawText(Graphics2D g2, String text, int x, int y) {
		g2.setColor(Color.white);
		g2.drawString(text, x + 1, y + 1);
		g2.setColor(Color.darkGray);
		g2.drawString(text, x, y);
	}

	/**
	 * The map itself: tiles and layers, the zoom controls on it, panning by drag and zooming by
	 * mouse wheel.
	 */
	class MainMap extends JComponent {
		private static final long serialVersionUID = 2171566304137357187L;
		/** the last mouse position of a drag, null when not panning */
		private Point dragPoint = null;

		MainMap() {
			setLayout(null);
			MouseAdapter mouse = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// presses on the zoom controls do not pan
					if (SwingUtilities.isLeftMouseButton(e) && SwingUtilities.getDeepestComponentAt(MainMap.this, e.getX(), e.getY()) == MainMap.this) {
						dragPoint = e.getPoint();
					}
				}

				public void mouseDragged(MouseEvent e) {
					if (dragPoint != null) {
						double world = (double) TILE * (1 << zoom);
						// The centre is kept within the world, so the map cannot be dragged off
						// its edges.
						centerX = Math.max(0, Math.min(world, centerX - (e.getX() - dragPoint.x)));
						centerY = Math.max(0, Math.min(world, centerY - (e.getY() - dragPoint.y)));
						dragPoint = e.getPoint();
						repaint();
					}
				}

				public void mouseReleased(MouseEvent e) {
					dragPoint = null;
				}

				public void mouseWheelMoved(MouseWheelEvent e) {
					// Rolling the wheel away gives a negative rotation and zooms in, one level per
					// notch, about the mouse position.
					setZoom(zoom - e.getWheelRotation(), e.getX(), e.getY());
				}
			};
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
			addMouseWheelListener(mouse);
			addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					// a track shown before the map had its size is fitted again
					if (fitPending && getWidth() > 0 && track != null) {
						fitTrack();
						repaint();
					}
				}
			});
		}

		/**
		 * With the null layout the controls are placed here. The slider has this map as parent
		 * only when it was added (the full map).
		 */
		public void doLayout() {
			zoomIn.setBounds(10, 10, 24, 24);
			if (zoomSlider.getParent() == this) {
				zoomSlider.setBounds(10, 36, 24, 150);
				zoomOut.setBounds(10, 188, 24, 24);
			}
			else {
				zoomOut.setBounds(10, 36, 24, 24);
			}
		}

		protected void paintComponent(Graphics g) {
			// A copy of the Graphics, so the hints and strokes set while painting do not leak to
			// Swing's Graphics.
			Graphics2D g2 = (Graphics2D) g.create();
			paintMap(g2);
			g2.dispose();
		}
	}
}
