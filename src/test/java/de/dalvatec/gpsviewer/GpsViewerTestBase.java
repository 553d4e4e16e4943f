package de.dalvatec.gpsviewer;

import de.dalvatec.core.DalvaTec;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** A user signed in to the main view for the whole class, and the viewer a test opens, closed after it. */
abstract class GpsViewerTestBase {

	/**
	 * Static, so every test of the class shares this one directory, just as it shares the sign-in
	 * made in it.
	 */
	@TempDir
	static Path home;
	@TempDir
	Path dir;

	static DalvaTec hub;
	/**
	 * Each test assigns it; closeViewer passes it to GpsRig.close after every test, including one
	 * that never set it.
	 */
	GPSViewer viewer;

	@BeforeAll
	static void signIn() throws Exception {
		hub = GpsRig.signIn(home);
	}

	@AfterAll
	static void stopRobot() throws Exception {
		GpsRig.stopRobot();
	}

	@BeforeEach
	void clean() throws Exception {
		GpsRig.reset();
	}

	@AfterEach
	void closeViewer() throws Exception {
		GpsRig.close(viewer);
	}
}
