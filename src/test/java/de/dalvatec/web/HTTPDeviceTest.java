package de.dalvatec.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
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

	/** Signs the user in with the web server set, and puts files into the user's folder on the server. */
	private void start(String user, String[] log, String... remote) throws Exception {
		Files.write(dir.resolve("maintenance.txt"), Arrays.asList(SyncRig.maintenance("01.03.2024", "Chain")));
		for (int i = 0; i < remote.length; i += 2) {
			File file = new File(store, user + "/" + remote[i]);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), remote[i + 1].getBytes("ISO-8859-1"));
		}
		rig = SyncRig.signIn(dir, user, log);
		rig.settings().setWebDomain("http://127.0.0.1:" + server.port);
		rig.settings().setWebUsername(user);
	}

	private static String log(String... lines) {
		return lines.length + "\n" + String.join("\n", lines) + "\n";
	}

	private List<String> remote(String key) {
		return SyncRig.lines(new File(store, rig.user + "/" + key));
	}

	@Test
	void syncMergesLogAndMaintenanceBothWays() throws Exception {
		start("ann", new String[] { SyncRig.line("02.05.2024", "Home", 20f, "") },
				"export.dat", log(SyncRig.line("01.05.2024", "Lake", 42.5f, ""), SyncRig.line("03.05.2024", "Hill", 30f, "")),
				"maintenance_export.dat", SyncRig.maintenance("01.04.2024", "Tyres") + "\n");

		JDialog dialog = rig.open("syncWeb");
		rig.press(dialog, "Sync");

		assertEquals(Arrays.asList("Lake", "Home", "Hill"), rig.names());
		assertEquals(4, remote("export.dat").size());
		assertEquals(2, remote("maintenance_export.dat").size());
		assertEquals(2, SyncRig.lines(dir.resolve("maintenance.txt").toFile()).size());
		assertEquals("[]", rig.dialogs.toString());
	}

	/** A track of three points on 1 May 2011, as a GPX file. */
	static final String GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\"><trk><name>Ride</name><trkseg>\n"
			+ "<trkpt lat=\"49.87\" lon=\"8.65\"><ele>100</ele><time>2011-05-01T10:00:00Z</time></trkpt>\n"
			+ "<trkpt lat=\"49.88\" lon=\"8.66\"><ele>110</ele><time>2011-05-01T10:05:00Z</time></trkpt>\n"
			+ "<trkpt lat=\"49.89\" lon=\"8.67\"><ele>120</ele><time>2011-05-01T10:10:00Z</time></trkpt>\n</trkseg></trk></gpx>\n";

	/**
	 * A profile in a year folder that is not yet on this computer comes down into that folder and into the
	 * log; a local profile goes up with its folder. The default download script must give the profile list.
	 */
	@Test
	void syncExchangesProfilesByYearFolder() throws Exception {
		start("bob", new String[] { SyncRig.line("02.05.2012", "Old", 20f, "2012/old.tur") },
				"export.dat", log(SyncRig.line("02.05.2012", "Old", 20f, "2012/old.tur")),
				"maintenance_export.dat", SyncRig.maintenance("01.03.2024", "Chain") + "\n",
				"2011/ride.gpx", GPX);
		Files.createDirectories(dir.resolve("2012"));
		Files.write(dir.resolve("2012/old.tur"), "tur".getBytes());

		rig.press(rig.open("syncWeb"), "Sync");

		assertTrue(new File(dir.toFile(), "2011/ride.gpx").isFile());
		System.out.println("LOG " + SyncRig.lines(new File(dir.toFile(), "bxplog.dat")));
		assertEquals(2, rig.model().getTotalNumTours());
		assertEquals("tur", new String(Files.readAllBytes(new File(store, "bob/2012/old.tur").toPath())));
		assertEquals("[]", rig.dialogs.toString());
	}
}
