/*
 * Drives the GPS viewer outside the main view, once started through the sign-in path with a file
 * and once constructed with no signed-in user. Both tests dispose the viewer directly on the event
 * thread in finally. The second test changes a static settings field and the user.home property,
 * and it restores both afterwards.
 */
package de.dalvatec.gpsviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.setting.Settings;

import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The viewer on its own: the GPS mode of the start (mode 1), and a viewer without a signed-in user. */
@Timeout(120)
class GPSViewerAloneTest {

	@TempDir
	Path home;

	@AfterAll
	static void stopRobot() throws Exception {
		GpsRig.stopRobot();
	}

	@BeforeEach
	void clean() throws Exception {
		GpsRig.reset();
	}

	@Test
	void theGpsModeShowsTheFileInAViewerThatSignsOff() throws Exception {
		Path file = GpsRig.gpx(home.resolve("ride.gpx"), "Ride", GpsRig.line(4));
		// Taking a snapshot of the windows open before the start lets newViewer pick out the
		// viewer that appears afterwards.
		List<Window> before = Arrays.asList(Window.getWindows());
		GpsRig.signIn(home, 1, file.toString());
		GPSViewer viewer = GpsRig.newViewer(before);
		try {
			assertEquals(4, viewer.getTrack().size());
			// The hub's parent frame is read through GpsRig so the test can count the sign-offs it
			// received.
			GpsRig.StartFrame frame = (GpsRig.StartFrame) GpsRig.field(DalvaTec.getInstance(), "parent");
			GpsRig.run(viewer, GPSViewer.signOffAction);
			assertEquals(1, frame.signOffs);
			assertFalse(viewer.isShowing());
		} finally {
			// not through Exit: the stand-alone viewer ends the program
			GpsRig.edt(() -> {
				viewer.dispose();
			});
		}
	}

	@Test
	void aViewerStartsWithoutASignedInUser() throws Exception {
		// The static settings field of DalvaTec is read by reflection. It is then cleared, and
		// user.home is pointed at the temporary folder, so the viewer finds no signed-in user and
		// uses the settings of that home.
		Field hubSettings = DalvaTec.class.getDeclaredField("settings");
		hubSettings.setAccessible(true);
		Object signedIn = hubSettings.get(null);
		// The previous value and data directory are saved first so that the finally block can
		// restore them.
		String dataDir = signedIn != null ? ((Settings) signedIn).getDataDirectory() : null;
		String home0 = System.getProperty("user.home");
		hubSettings.set(null, null);
		System.setProperty("user.home", home.toString());
		GPSViewer viewer = null;
		try {
			viewer = GpsRig.onEdt(() -> new GPSViewer(null, "GPSViewer", false, true));
			// the settings of the default home
			assertEquals(Settings.getUserHomeBxp(), viewer.getSettings().getDataDirectory());
			// A viewer with no signed-in user offers the sign-off command.
			assertTrue(GpsRig.commands(viewer).containsKey(GPSViewer.signOffAction));
		} finally {
			// not through Exit: the stand-alone viewer ends the program
			if (viewer != null) {
				GPSViewer v = viewer;
				GpsRig.edt(() -> {
					v.dispose();
				});
			}
			// The static field and user.home are restored first, and Settings is then built again
			// from the saved data directory if a user was signed in before.
			hubSettings.set(null, signedIn);
			System.setProperty("user.home", home0);
			if (dataDir != null) {
				new Settings(dataDir);
			}
		}
	}
}
