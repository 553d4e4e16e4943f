package de.dalvatec.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 15: the Dropbox sync of the log, the maintenance and the attached files against stubs/DropboxServer. */
class DropboxDeviceTest {

	@TempDir
	static Path serverDir;
	static SyncRig.StandIn server;
	static File root;

	@TempDir
	Path dir;
	SyncRig rig;

	@BeforeAll
	static void startServer() throws Exception {
		root = serverDir.resolve("dropbox").toFile();
		server = new SyncRig.StandIn("DropboxServer", root);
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

	/**
	 * Puts files into the user's Dropbox folder, signs the user in with a token for the stand-in and a
	 * code in the dialog's code field.
	 */
	private void start(String user, String[] log, String... remote) throws Exception {
		SyncRig.put(new File(root, user), remote);
		String host = "\"127.0.0.1:" + server.port + "\"";
		Files.write(dir.resolve("dropbox.auth"), ("{\"access_token\":\"local\",\"host\":{\"api\":" + host + ",\"content\":" + host
				+ ",\"web\":" + host + ",\"notify\":" + host + "}}").getBytes());
		rig = SyncRig.signIn(dir, user, log);
		rig.settings().setWebDomain("http://localhost/bxpportal/");
		rig.settings().setWebPassword("code");
		rig.settings().setWebSyncmode(0);
	}

	private File remote(String key) {
		return new File(root, rig.user + "/" + key);
	}

	@Test
	void syncMergesLogAndMaintenanceBothWays() throws Exception {
		start("ann", new String[] { SyncRig.line("02.05.2024", "Home", 20f, "") },
				"export.csv", SyncRig.log(SyncRig.line("01.05.2024", "Lake", 42.5f, ""), SyncRig.line("03.05.2024", "Hill", 30f, "")),
				"maintenance_export.csv", SyncRig.maintenance("01.04.2024", "Tyres") + "\n");

		rig.press(rig.open("syncDropbox"), rig.hub.local.getBundleStr("dropbox.sync"));

		assertEquals(Arrays.asList("Lake", "Home", "Hill"), rig.names());
		assertEquals(4, SyncRig.lines(remote("export.csv")).size());
		assertEquals(2, SyncRig.lines(remote("maintenance_export.csv")).size());
		assertEquals(2, SyncRig.lines(dir.resolve("maintenance.txt").toFile()).size());
		assertEquals("[]", rig.dialogs.toString());
	}

	/** Abort right after Sync: the running sync stops before it imports or sends anything. */
	@Test
	void abortStopsTheRunningSync() throws Exception {
		start("eve", new String[] { SyncRig.line("02.05.2024", "Home", 20f, "") },
				"export.csv", SyncRig.log(SyncRig.line("01.05.2024", "Lake", 42.5f, "")), "maintenance_export.csv", "");
		JDialog dialog = rig.open("syncDropbox");
		AbstractButton sync = SyncRig.button(dialog, rig.hub.local.getBundleStr("dropbox.sync"));
		AbstractButton abort = SyncRig.button(dialog, rig.hub.local.getBundleStr("gps.abort"));
		SwingUtilities.invokeAndWait(() -> {
			sync.doClick();
			abort.doClick();
		});
		rig.await(sync::isEnabled);

		assertEquals(Arrays.asList("Home"), rig.names());
		assertEquals(2, SyncRig.lines(remote("export.csv")).size());
	}

	/** Dropbox does not use the web server's address: an empty one must not stop it. */
	@Test
	void downloadWorksWithoutWebServerAddress() throws Exception {
		start("bob", new String[0], "export.csv", SyncRig.log(SyncRig.line("01.05.2024", "Lake", 42.5f, "")), "maintenance_export.csv", "");
		rig.settings().setWebDomain("");

		rig.press(rig.open("syncDropbox"), "Download");

		assertEquals(Arrays.asList("Lake"), rig.names());
	}

	/**
	 * With the attached files, each file in the year folders comes down, even beyond the first page of a
	 * listing, and an attached file that Dropbox lacks goes up.
	 */
	@Test
	void syncWithAttachedFilesExchangesYearFolders() throws Exception {
		start("cid", new String[] { SyncRig.line("02.05.2015", "Ride", 20f, "2015/ride.tur") },
				"export.csv", SyncRig.log(SyncRig.line("01.05.2014", "Run", 10f, "2014/run10.gpx")), "maintenance_export.csv", "");
		for (int i = 10; i <= 20; i++) {
			SyncRig.put(remote("2014"), "run" + i + ".gpx", "gpx");
		}
		SyncRig.put(dir.toFile(), "2015/ride.tur", "tur");
		rig.settings().setWebSyncmode(1);

		rig.press(rig.open("syncDropbox"), rig.hub.local.getBundleStr("dropbox.sync"));

		assertEquals(11, new File(dir.toFile(), "2014").list().length);
		assertEquals("tur", new String(Files.readAllBytes(remote("2015/ride.tur").toPath())));
	}

	/** Without the log on Dropbox the sync stops: nothing is imported, nothing is sent. */
	@Test
	void syncStopsWhenDropboxLacksTheLog() throws Exception {
		start("dan", new String[] { SyncRig.line("02.05.2024", "Home", 20f, "") }, "maintenance_export.csv", "");

		rig.press(rig.open("syncDropbox"), rig.hub.local.getBundleStr("dropbox.sync"));

		assertEquals(Arrays.asList("Home"), rig.names());
		assertFalse(remote("export.csv").exists());
	}
}
