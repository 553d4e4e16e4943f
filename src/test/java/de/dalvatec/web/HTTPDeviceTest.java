package de.dalvatec.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 14: the web sync of the log, the maintenance, the tracks and the profiles against stubs/WebSyncServer. */
class HTTPDeviceTest {

	@TempDir
	static Path serverDir;
	static SyncRig.StandIn server;
	static File store;

	@TempDir
	Path dir;
	SyncRig rig;

	/** A track of three points on 1 May 2011, as a GPX file. */
	static final String GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\"><trk><name>Ride</name><trkseg>\n"
			+ "<trkpt lat=\"49.87\" lon=\"8.65\"><ele>100</ele><time>2011-05-01T10:00:00Z</time></trkpt>\n"
			+ "<trkpt lat=\"49.88\" lon=\"8.66\"><ele>110</ele><time>2011-05-01T10:05:00Z</time></trkpt>\n"
			+ "<trkpt lat=\"49.89\" lon=\"8.67\"><ele>120</ele><time>2011-05-01T10:10:00Z</time></trkpt>\n</trkseg></trk></gpx>\n";

	/** A ride of three points on 1 June 2013, as a TCX activity. */
	static final String TCX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<TrainingCenterDatabase xmlns=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2\">"
			+ "<Activities><Activity Sport=\"Biking\"><Id>2013-06-01T09:00:00Z</Id><Lap StartTime=\"2013-06-01T09:00:00Z\"><TotalTimeSeconds>600</TotalTimeSeconds>"
			+ "<DistanceMeters>3000</DistanceMeters><Calories>100</Calories><Intensity>Active</Intensity><TriggerMethod>Manual</TriggerMethod><Track>\n"
			+ point("09:00:00", "49.87", 100, 0) + point("09:05:00", "49.88", 110, 1500) + point("09:10:00", "49.89", 120, 3000)
			+ "</Track></Lap></Activity></Activities></TrainingCenterDatabase>\n";

	/**
	 * Builds one TCX track point. The longitude is fixed at 8.65, and dst is the running distance
	 * in metres: 0, 1500 and 3000 match the lap's 3000.
	 */
	private static String point(String time, String lat, int ele, int dst) {
		return "<Trackpoint><Time>2013-06-01T" + time + "Z</Time><Position><LatitudeDegrees>" + lat + "</LatitudeDegrees><LongitudeDegrees>8.65</LongitudeDegrees>"
				+ "</Position><AltitudeMeters>" + ele + "</AltitudeMeters><DistanceMeters>" + dst + "</DistanceMeters></Trackpoint>\n";
	}

	@BeforeAll
	static void startServer() throws Exception {
		store = serverDir.resolve("web").toFile();
		server = new SyncRig.StandIn("WebSyncServer", store);
	}

	@AfterAll
	static void stopServer() {
		server.close();
	}

	@AfterEach
	void signOff() throws Exception {
		if (rig != null) {
			rig.close();
		}
	}

	/** Puts files into the user's folder on the server and signs the user in with the web server set. */
	private void start(String user, String[] log, String... remote) throws Exception {
		SyncRig.put(new File(store, user), remote);
		rig = SyncRig.signIn(dir, user, log);
		rig.settings().setWebDomain("http://127.0.0.1:" + server.port);
		rig.settings().setWebUsername(user);
	}

	private List<String> remote(String key) {
		return SyncRig.lines(new File(store, rig.user + "/" + key));
	}

	@Test
	void syncMergesLogAndMaintenanceBothWays() throws Exception {
		start("ann", new String[] { SyncRig.line("02.05.2024", "Home", 20f, "") },
				"export.dat", SyncRig.log(SyncRig.line("01.05.2024", "Lake", 42.5f, ""), SyncRig.line("03.05.2024", "Hill", 30f, "")),
				"maintenance_export.dat", SyncRig.maintenance("01.04.2024", "Tyres") + "\n");

		rig.press(rig.open("syncWeb"), "Sync");

		assertEquals(Arrays.asList("Lake", "Home", "Hill"), rig.names());
		// 4 lines: the count line and the three merged entries.
		assertEquals(4, remote("export.dat").size());
		assertEquals(2, remote("maintenance_export.dat").size());
		assertEquals(2, SyncRig.lines(dir.resolve("maintenance.txt").toFile()).size());
		assertEquals("[]", rig.dialogs.toString());
	}

	/**
	 * A profile in a year folder that is not yet on this computer comes down into that folder and into the
	 * log; a local profile goes up with its folder, or alone when it lies in the data folder itself. The
	 * default download script must give the profile list.
	 */
	@Test
	void syncExchangesProfilesByYearFolder() throws Exception {
		// One profile lies in a year folder and one in the data folder itself. Both must go up.
		String[] log = { SyncRig.line("02.05.2012", "Old", 20f, "2012/old.tur"), SyncRig.line("02.05.2012", "Loose", 20f, "loose.tur") };
		start("bob", log, "export.dat", SyncRig.log(log), "maintenance_export.dat", SyncRig.maintenance("01.03.2024", "Chain") + "\n",
				"2011/ride.gpx", GPX);
		SyncRig.put(dir.toFile(), "2012/old.tur", "tur", "loose.tur", "tur");

		rig.press(rig.open("syncWeb"), "Sync");

		assertTrue(new File(dir.toFile(), "2011/ride.gpx").isFile());
		// Ride comes first because it is dated 2011, before both 2012 entries.
		assertEquals(Arrays.asList("Ride", "Old", "Loose"), rig.names());
		assertEquals("tur", new String(Files.readAllBytes(new File(store, "bob/2012/old.tur").toPath())));
		assertEquals("tur", new String(Files.readAllBytes(new File(store, "bob/loose.tur").toPath())));
		assertEquals("[]", rig.dialogs.toString());
	}

	/**
	 * A track on the server that the backup folder lacks comes down into the GPS device's history and into
	 * the log; a track of the backup folder that the server lacks goes up.
	 */
	@Test
	void syncExchangesTracksWithTheGpsDrive() throws Exception {
		start("dan", new String[0], "export.dat", SyncRig.log(), "maintenance_export.dat", "", "a.tcx", TCX);
		// The history folder must exist for the downloaded track to land in it. The backup folder
		// is given relative, and its file lies in dir/backup.
		File history = new File(dir.toFile(), "edge/Garmin/History");
		history.mkdirs();
		SyncRig.put(dir.toFile(), "backup/b.tcx", TCX);
		rig.settings().setGpspcdrive(dir.resolve("edge").toString());
		rig.settings().setGpsbackupdir("backup");

		rig.press(rig.open("syncWeb"), "Sync");

		assertTrue(new File(history, "a.tcx").isFile());
		// Only a.tcx is imported. b.tcx already lay in the backup folder, so it only goes up.
		assertEquals(1, rig.model().getTotalNumTours());
		assertTrue(new File(store, "dan/b.tcx").isFile());
		assertEquals("[]", rig.dialogs.toString());
	}

	/** Upload sends the log and the maintenance as they are here, and reads no file but its own back. */
	@Test
	void uploadSendsLogAndMaintenance() throws Exception {
		// No remote files are put for eve, so the server folder starts without a log or
		// maintenance.
		start("eve", new String[] { SyncRig.line("02.05.2024", "Home", 20f, "") });
		JDialog dialog = rig.open("syncWeb");
		PrintStream stderr = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// Standard error is captured so the assertion can check that no FileNotFound was printed.
		// It is restored in the finally block even if press() fails.
		System.setErr(new PrintStream(err, true));
		try {
			rig.press(dialog, "Upload");
		} finally {
			System.setErr(stderr);
		}

		// 2 lines: the count line and Home.
		assertEquals(2, remote("export.dat").size());
		// The remote maintenance must equal the local file line for line.
		assertEquals(SyncRig.lines(dir.resolve("maintenance.txt").toFile()), remote("maintenance_export.dat"));
		assertFalse(err.toString().contains("FileNotFound"), err.toString());
	}

	/** A server may send a file chunked, without Content-Length: it is saved whole all the same. */
	@Test
	void copyKeepsAFileSentChunked() throws Exception {
		// Port 0 lets the system pick a free port.
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", x -> {
			// With the JDK HTTP server, length 0 means the body is sent chunked, with no
			// Content-Length.
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write("1\nline\n".getBytes());
			x.close();
		});
		chunked.start();
		try {
			// The result is expected false here, while the file still arrives whole.
			assertFalse(new HTTPService().copyFromURL("http://127.0.0.1:" + chunked.getAddress().getPort() + "/eve", dir.toString(), "export.dat", new StringBuffer()));
			assertEquals("1\nline\n", new String(Files.readAllBytes(dir.resolve("export.dat"))));
		} finally {
			chunked.stop(0);
		}
	}
}
