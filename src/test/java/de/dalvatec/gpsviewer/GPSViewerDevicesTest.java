/*
 * Drives a GPSViewer through its outside connections: gpsbabel in gpx mode with a plain file as
 * the device, a Garmin-style folder tree, an elevation HTTP service and a tile HTTP server. The
 * last two run as separate processes on free local ports, started once for the whole class and
 * destroyed at its end. Tests write settings with ini, open a viewer, fire a GPSViewer action by
 * name through run, and then check the track, the files written or the messages that saw reports.
 * GpsRig.reset runs before each test. After each test the viewer is closed and the device and
 * elevation-server settings are written back, so a test that changes them does not affect the next
 * one.
 */
package de.dalvatec.gpsviewer;

import static de.dalvatec.gpsviewer.GpsRig.answer;
import static de.dalvatec.gpsviewer.GpsRig.ini;
import static de.dalvatec.gpsviewer.GpsRig.run;
import static de.dalvatec.gpsviewer.GpsRig.saw;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.gps.TrackWriter;
import de.dalvatec.gps.WayPtReader;
import de.dalvatec.gps.WayPtWriter;
import de.dalvatec.tour.TrackPoint;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The viewer's outside hosts: gpsbabel (Debian's, with its gpx device), the Garmin Edge folder, the
 * elevation service and the tile server (the stand-ins of stubs/).
 */
@Timeout(120)
class GPSViewerDevicesTest {

	/**
	 * Shared by all tests of the class; signIn uses it as the hub's home, while each test gets its
	 * own dir below.
	 */
	@TempDir
	static Path home;
	@TempDir
	Path dir;

	/**
	 * The signed-in hub; str uses its bundle so that tests compare messages by their translated
	 * text.
	 */
	static DalvaTec hub;
	static Process elevation, tiles;
	static int elevationPort, tilePort;
	GPSViewer viewer;

	@BeforeAll
	static void signIn() throws Exception {
		hub = GpsRig.signIn(home);
		// A port is picked first and then handed to the process, so the settings below can name it
		// before any request is made.
		elevationPort = GpsRig.freePort();
		elevation = GpsRig.startStub("ElevationServer", elevationPort);
		tilePort = GpsRig.freePort();
		tiles = GpsRig.startStub("TileServer", tilePort);
		// The tile provider and elevation server point at the two processes. The own tile cache is
		// off unless the cache test switches it on. Device 0 is the mode the gpsbabel tests rely
		// on; the Garmin test switches to 1.
		ini("GPSViewer", "tileProvider", "http://127.0.0.1:" + tilePort, "ownCacheOn", "false", "device", "0",
				"gpsgisserver", "http://127.0.0.1:" + elevationPort + "/", "eleType", "srtm3");
	}

	@AfterAll
	static void stopStubs() throws Exception {
		elevation.destroy();
		tiles.destroy();
		GpsRig.stopRobot();
	}

	@BeforeEach
	void clean() throws Exception {
		GpsRig.reset();
	}

	@AfterEach
	void closeViewer() throws Exception {
		GpsRig.close(viewer);
		// The Garmin test changes device and the unreachable-service test changes gpsgisserver, so
		// both are written back after every test.
		ini("GPSViewer", "device", "0", "gpsgisserver", "http://127.0.0.1:" + elevationPort + "/");
	}

	private String str(String key) {
		return hub.local.getBundleStr(key);
	}

	/** presses the send or receive button of the gpsbabel window and waits for gpsbabel */
	private void pressInGpsWindow(String key) throws Exception {
		// The action opens the gpsbabel window on its own, so the button can only be looked up
		// once the window is showing.
		GpsRig.waitFor("the gpsbabel window", () -> viewer.gpsWindow != null && viewer.gpsWindow.isShowing());
		GpsRig.edt(() -> {
			GpsRig.button(viewer.gpsWindow, str(key)).doClick();
		});
		// The viewer clears gpsWindow when the gpsbabel run ends, so this waits until the call has
		// finished before any assertion reads its result.
		GpsRig.waitFor("gpsbabel", () -> viewer.gpsWindow == null);
	}

	@Test
	void gpsbabelImportsATrackFromTheDevice() throws Exception {
		Path device = GpsRig.gpx(dir.resolve("device.gpx"), "On the device", GpsRig.line(6));
		// A per-run unique name, so a temp file left by another run cannot be picked up; the
		// finally block removes the <name>.gpx that the import leaves in the temp folder.
		String name = "tgps" + System.nanoTime();
		// gpsbabel reads the gpx file given as babelPort as if it were a device.
		ini("GPSBabel", "babelPath", "gpsbabel", "babelDevice", "gpx", "babelPort", device.toString(), "babelName", name);
		viewer = GpsRig.open("", "");
		try {
			run(viewer, GPSViewer.importGPSAction);
			pressInGpsWindow("gps.receive");
			// The received track is loaded after the window closes, so its size is polled rather
			// than checked once.
			GpsRig.waitFor("the received track", () -> viewer.getTrack().size() == 6);
			assertTrue(saw(str("gps.infoimp")));
			// line(6) steps 0.001 degrees east from 8.650, so point 5 lies at 8.650 + 5 × 0.001 =
			// 8.655.
			assertEquals(8.655, viewer.getTrack().getTrackPt(5).getLon(), 1e-6);
		} finally {
			Files.deleteIfExists(Path.of(System.getProperty("java.io.tmpdir"), name + ".gpx"));
		}
	}

	@Test
	void gpsbabelSendsTheTrackToTheDevice() throws Exception {
		Path device = dir.resolve("device.gpx");
		ini("GPSBabel", "babelPath", "gpsbabel", "babelDevice", "gpx", "babelPort", device.toString());
		String name = "tgps" + System.nanoTime();
		// The track name doubles as the temp file name that the finally block deletes with a .kml
		// ending.
		viewer = GpsRig.open(GpsRig.gpx(dir.resolve("ride.gpx"), name, GpsRig.line(4)).toString(), "");
		try {
			run(viewer, GPSViewer.exportGPSAction);
			pressInGpsWindow("gps.send");
			assertTrue(saw(str("gps.infoexp")));
			// Reading the device file back checks what gpsbabel wrote: 4 points, the last at 8.650
			// + 3 × 0.001 = 8.653.
			Track sent = TrackReader.read(device.toString());
			assertEquals(4, sent.size());
			assertEquals(8.653, sent.getTrackPt(3).getLon(), 1e-6);
		} finally {
			Files.deleteIfExists(Path.of(System.getProperty("java.io.tmpdir"), name + ".kml"));
		}
	}

	@Test
	void gpsbabelExchangesWaypointsWithTheDevice() throws Exception {
		Track wpts = new Track();
		wpts.addTrackPt(new TrackPoint("49.1", "8.2", "Home"));
		wpts.addTrackPt(new TrackPoint("49.2", "8.3", "Cafe"));
		Path device = dir.resolve("device.gpx");
		WayPtWriter.write(wpts, device.toString());
		ini("GPSBabel", "babelPath", "gpsbabel", "babelDevice", "gpx", "babelPort", device.toString());
		String tmp = System.getProperty("java.io.tmpdir");
		// Points java.io.tmpdir at the test folder so the files written during the waypoint
		// exchange land there; the finally block puts the old value back.
		System.setProperty("java.io.tmpdir", dir.toString());
		try {
			viewer = GpsRig.open("", "");
			run(viewer, GPSViewer.editWayPtAction);
			WayPtTable table = viewer.getWptTable();
			// The table may already hold stored waypoints, so the row count is taken first; the
			// two imported rows follow it, which puts Cafe at rows + 1.
			int rows = table.getRowSize();
			GpsRig.edt(() -> {
				GpsRig.button(table, str("wayPtImport")).doClick();
			});
			pressInGpsWindow("gps.receive");
			GpsRig.waitFor("the received way points", () -> table.getRowSize() == rows + 2);
			assertEquals("Cafe", table.getRowAt(rows + 1).getName());

			Path out = dir.resolve("out.gpx");
			// A new output file keeps the export from overwriting the file that was imported. With
			// all rows selected it must hold rows + 2 waypoints.
			ini("GPSBabel", "babelPort", out.toString());
			GpsRig.edt(() -> {
				table.tableView.selectAll();
				GpsRig.button(table, str("wayPtExport")).doClick();
			});
			pressInGpsWindow("gps.send");
			assertTrue(saw(str("gps.infowpexp")));
			assertEquals(rows + 2, WayPtReader.read(out.toString()).size());
			viewer.closeWaypointsWin();
		} finally {
			System.setProperty("java.io.tmpdir", tmp);
		}
	}

	@Test
	void aFailingGpsbabelCallIsReported() throws Exception {
		// none.gpx is never created, so the gpsbabel call fails; an error message is expected and
		// the track stays empty.
		ini("GPSBabel", "babelPath", "gpsbabel", "babelDevice", "gpx", "babelPort", dir.resolve("none.gpx").toString(), "babelName", "tgps" + System.nanoTime());
		viewer = GpsRig.open("", "");
		run(viewer, GPSViewer.importGPSAction);
		pressInGpsWindow("gps.receive");
		assertTrue(saw("Error"));
		assertEquals(0, viewer.getTrack().size());
	}

	@Test
	void theGarminEdgeFolderGivesTracksAndTakesCourses() throws Exception {
		Path garmin = dir.resolve("edge").resolve("Garmin");
		Files.createDirectories(garmin.resolve("Courses"));
		// The ride is written as TCX into History, where the import in device mode 1 finds it.
		Path history = Files.createDirectories(garmin.resolve("History")).resolve("ride.tcx");
		Track ride = TrackReader.read(GpsRig.gpx(dir.resolve("ride.gpx"), "Ride", GpsRig.line(5)).toString());
		TrackWriter.write(ride, history.toString(), new String[] { "tcx" });
		// Device 1 makes import and export work on the folder given as pcdrive instead of calling
		// gpsbabel.
		ini("GPSViewer", "device", "1", "pcdrive", dir.resolve("edge").toString());

		viewer = GpsRig.open("", "");
		// Queues the reply for the file dialog that the next action opens, so answer must come
		// before run.
		answer(history.toFile());
		run(viewer, GPSViewer.importGPSAction);
		assertEquals(5, viewer.getTrack().size());
		assertTrue(saw(str("gps.infoimp")));

		// The chosen name has no extension; the export adds .tcx and writes the track in course
		// mode (CRS).
		answer(garmin.resolve("Courses").resolve("course").toFile());
		run(viewer, GPSViewer.exportGPSAction);
		Track course = TrackReader.read(garmin.resolve("Courses").resolve("course.tcx").toString());
		assertEquals(Track.TrackMode.CRS, course.getMode());
		assertEquals(5, course.size());

		// a route goes to the GPX folder
		Files.createDirectories(garmin.resolve("GPX"));
		answer(garmin.resolve("GPX").resolve("route").toFile());
		// The second export writes a GPX route (mode GPXRTE) with the same 5 points.
		run(viewer, GPSViewer.exportGPS2Action);
		Track route = TrackReader.read(garmin.resolve("GPX").resolve("route.gpx").toString());
		assertEquals(Track.TrackMode.GPXRTE, route.getMode());
		assertEquals(5, route.size());
	}

	@Test
	void elevationsComeFromTheElevationService() throws Exception {
		// The extra numbers are the starting heights 0, 5, 0 and 7. Because allPoints turns "only
		// missing" off, every point gets a height from the service, not only the zero ones.
		viewer = GpsRig.open(GpsRig.gpx(dir.resolve("ride.gpx"), "Ride", GpsRig.line(4, 0, 5, 0, 7)).toString(), "");
		answer(allPoints());
		run(viewer, GPSViewer.elevationAction);
		// The heights arrive asynchronously; the message that reports them marks the end of the
		// job.
		GpsRig.waitFor("the elevations", () -> GpsRig.seen.stream().anyMatch(s -> s.contains(str("gps.elevationValues"))));
		// Calls the server class's private static height(lat, lon) by reflection, so the expected
		// values come from the same formula the service answers with; the class must be on the
		// test class path.
		Method height = Class.forName("ElevationServer").getDeclaredMethod("height", double.class, double.class);
		height.setAccessible(true);
		Track track = viewer.getTrack();
		for (int i = 0; i < 4; i++) {
			assertEquals(height.invoke(null, track.getTrackPt(i).getLat(), track.getTrackPt(i).getLon()), track.getTrackPt(i).getAlt());
		}
		assertTrue(viewer.isChanges());
	}

	@Test
	void anElevationServiceThatCannotBeReadChangesNoHeight() throws Exception {
		// nothing listens on that port: the request fails, and no height may become 0
		ini("GPSViewer", "gpsgisserver", "http://127.0.0.1:" + GpsRig.freePort() + "/");
		viewer = GpsRig.open(GpsRig.gpx(dir.resolve("ride.gpx"), "Ride", GpsRig.line(3, 210, 220, 230)).toString(), "");
		answer(allPoints());
		run(viewer, GPSViewer.elevationAction);
		assertTrue(saw(str("gps.noalti")));
		// Heights 210 and 230 from line(3, 210, 220, 230) stay as they were after the failed
		// request.
		assertEquals(210, viewer.getTrack().getTrackPt(0).getAlt());
		assertEquals(230, viewer.getTrack().getTrackPt(2).getAlt());
	}

	/** the elevation dialog with "only missing" and "only selected" switched off */
	private static Consumer<Dialog> allPoints() {
		// Unticks every check box in the dialog, then picks option 0 of its option pane.
		return d -> {
			for (JCheckBox box : GpsRig.findAll(d, JCheckBox.class)) {
				box.setSelected(false);
			}
			GpsRig.choose(GpsRig.find(d, JOptionPane.class), 0);
		};
	}

	@Test
	void theMapShowsTilesOfTheTileProvider() throws Exception {
		viewer = GpsRig.open(GpsRig.gpx(dir.resolve("ride.gpx"), "Ride", GpsRig.line(3)).toString(), "");
		JComponent map = viewer.getMap().getMainMap();
		// the stand-in's tile background appears once the tiles are loaded
		GpsRig.waitFor("a tile on the map", () -> {
			// Paints the map off screen and samples every third pixel for the tile background
			// colour; the polling stops once a single pixel matches.
			BufferedImage img = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			map.paint(g);
			g.dispose();
			for (int x = 0; x < img.getWidth(); x += 3) {
				for (int y = 0; y < img.getHeight(); y += 3) {
					if (img.getRGB(x, y) == new Color(242, 239, 233).getRGB()) {
						return true;
					}
				}
			}
			return false;
		});
	}

	@Test
	void theOwnTileCacheIsFilledFromTheOnlineProvider() throws Exception {
		Path cache = dir.resolve("cache");
		// The cache location is given as a URI string.
		ini("GPSViewer", "ownCacheOn", "true", "ownCache", cache.toUri().toString());
		try {
			viewer = GpsRig.open("", "");
			GpsRig.waitFor("cached tiles", () -> {
				try (Stream<Path> files = Files.walk(cache)) {
					// Files.walk throws while the cache folder does not exist yet; returning false
					// keeps waitFor polling.
					return files.anyMatch(p -> p.toString().endsWith(".png"));
				} catch (Exception e) {
					return false;
				}
			});
			// <cache>/<z>/<x>/<y>.png at the start zoom
			assertTrue(Files.isDirectory(cache.resolve("12")));
		} finally {
			ini("GPSViewer", "ownCacheOn", "false");
			GpsRig.close(viewer);
			// the tiles still loading are written into the cache
			Set<?> loading = (Set<?>) GpsRig.field(viewer.getMap(), "loading");
			GpsRig.waitFor("the tile loads", loading::isEmpty);
			// The viewer was closed above; clearing the field keeps closeViewer from closing it
			// again.
			viewer = null;
		}
	}
}
