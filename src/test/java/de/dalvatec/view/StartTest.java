/*
 * Starts the application frame against a temporary home directory and follows what appears next:
 * the hub at once, the user selection, the GPS viewer alone, or the way back after signing off.
 * home points user.home at a fresh folder before each test, users writes the user list there, and
 * login answers the dialogs of a sign-in. close disposes every window, removes the hub's listeners
 * from the event service and restores user.home.
 */
package de.dalvatec.view;

import static de.dalvatec.core.LogHub.all;
import static de.dalvatec.core.LogHub.answering;
import static de.dalvatec.core.LogHub.click;
import static de.dalvatec.core.LogHub.first;
import static de.dalvatec.core.LogHub.onEdt;
import static de.dalvatec.core.LogHub.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalvatec.cdm.DataManager;
import de.dalvatec.core.BxpPanel;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.gpsviewer.GPSViewer;
import de.dalvatec.setting.Settings;
import de.dalvatec.user.ui.UserView;

import java.awt.Container;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start chain: the start frame reads the user list of the home directory, signs a user in (at
 * once or after the user selection) and hands over to the main view, the GPS viewer alone, or back
 * to the user selection.
 */
class StartTest {

	@TempDir
	Path dir;

	private Path home;
	private Path data;
	private String oldHome;
	/**
	 * This is the frame in this package. hub has the same simple name but lives in the core
	 * package, hence its full name.
	 */
	private DalvaTec frame;
	private de.dalvatec.core.DalvaTec hub;

	@BeforeEach
	void home() throws Exception {
		home = Files.createDirectories(dir.resolve("home"));
		data = Files.createDirectories(dir.resolve("data"));
		oldHome = System.getProperty("user.home");
		// The frame finds .bxpuser.ini, and a dalvatec.ini it can offer as a copy, under
		// user.home, so this points both into the test's own folder.
		System.setProperty("user.home", home.toString());
	}

	@AfterEach
	void close() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		if (hub != null) {
			// The event service is reached statically and outlives the test. The hub and its data
			// managers are removed from it here so they stop receiving events in later tests.
			BxpCdmEventService.getEventService().removeBxpCdmEventListener(hub);
			for (DataManager dm : all(hub, DataManager.class)) {
				BxpCdmEventService.getEventService().removeBxpCdmEventListener(dm);
			}
		}
		System.setProperty("user.home", oldHome);
	}

	/** Writes the user list: lines name;directory;autoLogin;runGPS. */
	private void users(String... lines) throws Exception {
		Files.write(home.resolve(".bxpuser.ini"), ("lang=en\n" + String.join("\n", lines) + "\n").getBytes());
	}

	private de.dalvatec.core.DalvaTec hub() {
		// Keeps the hub it finds so close can unregister it.
		hub = first(frame.getContentPane(), de.dalvatec.core.DalvaTec.class);
		return hub;
	}

	private static AbstractButton named(Container c, String name) {
		for (AbstractButton b : all(c, AbstractButton.class)) {
			if (name.equals(b.getName())) {
				return b;
			}
		}
		throw new AssertionError("no button " + name);
	}

	/** Selects the first user of the selection and presses Login, answering the dialogs shown. */
	@SafeVarargs
	private int login(Consumer<JDialog>... answers) throws Exception {
		UserView view = first(frame.getContentPane(), UserView.class);
		onEdt(() -> first(view, JList.class).setSelectedIndex(0));
		// The returned count lets a test check how many dialogs the sign-in showed.
		return answering(() -> named(view, "Login").doClick(), answers);
	}

	@Test
	void autoLoginUserGetsTheMainWindowAtOnce() throws Exception {
		users("Tess;" + data + ";true;false");
		frame = onEdt(() -> new DalvaTec());
		assertTrue(frame.isVisible());
		assertEquals(text("progname") + " " + de.dalvatec.core.DalvaTec.VERSION, frame.getTitle());
		assertEquals(10, first(hub(), JTabbedPane.class).getTabCount());
		assertTrue(Files.exists(data.resolve("dalvatec.ini")), "default settings of the user");
		// Touch optimisation is a static flag and stays off without the -touch argument.
		assertFalse(BxpPanel.isTouchOptimized());
	}

	@Test
	void chosenUserSignsInWithACopyOfTheSettingsFile() throws Exception {
		Path other = Files.createDirectories(dir.resolve("other"));
		// Creating Settings for a folder writes a default dalvatec.ini there, and that file serves
		// as the template for the home copy.
		new Settings(other.toString());
		String ini = Files.readString(other.resolve("dalvatec.ini"), StandardCharsets.ISO_8859_1);
		// Reads and writes in ISO-8859-1, changing only the tabDam line.
		Files.writeString(home.resolve("dalvatec.ini"), ini.replace("tabDam=true", "tabDam=false"), StandardCharsets.ISO_8859_1);
		users("Tess;" + data + ";false;false");
		frame = onEdt(() -> new DalvaTec());
		assertNotNull(first(frame.getContentPane(), UserView.class));

		// This is the label of the check box that picks the home copy: its absolute path followed
		// by the localized text.
		String copy = home.resolve("dalvatec.ini").toFile().getAbsolutePath() + " " + text("userview.conf_choose3");
		int shown = login(d -> {
			for (JCheckBox box : all(d, JCheckBox.class)) {
				// Ticks that box and clears any other before pressing OK.
				box.setSelected(box.getText().equals(copy));
			}
			click("OK").accept(d);
		});
		assertEquals(1, shown, "the question where the settings come from");
		assertTrue(frame.isVisible());
		assertTrue(Files.readString(data.resolve("dalvatec.ini"), StandardCharsets.ISO_8859_1).contains("tabDam=false"));
		assertEquals(9, first(hub(), JTabbedPane.class).getTabCount(), "the copied settings hide the data manager");
	}

	@Test
	void signOffSavesAndShowsTheUserSelection() throws Exception {
		users("Tess;" + data + ";true;false");
		frame = onEdt(() -> new DalvaTec());
		Path log = data.resolve(text("toursfile"));
		// Deleting the log first means that finding it afterwards proves sign-off wrote it.
		Files.delete(log);
		answering(() -> hub().getMenubar().getItemByName("signOff").doClick());

		assertTrue(Files.exists(log), "the log is saved");
		assertNull(frame.getJMenuBar());
		assertTrue(frame.isVisible());
		assertNotNull(first(frame.getContentPane(), UserView.class));
		assertEquals(List.of(), all(frame.getContentPane(), de.dalvatec.core.DalvaTec.class));
		// Signing off also clears the static hub instance.
		assertNull(de.dalvatec.core.DalvaTec.getInstance());
	}

	@Test
	void fileArgumentOpensTheGpsViewerAlone() throws Exception {
		Path gpx = dir.resolve("ride.gpx");
		Files.writeString(gpx, "<?xml version=\"1.0\"?>\n<gpx version=\"1.1\" creator=\"test\"><trk><name>ride</name><trkseg>"
				+ "<trkpt lat=\"49.0\" lon=\"8.0\"><ele>100</ele><time>2023-05-03T08:00:00Z</time></trkpt>"
				+ "<trkpt lat=\"49.01\" lon=\"8.0\"><ele>120</ele><time>2023-05-03T08:05:00Z</time></trkpt>"
				+ "</trkseg></trk></gpx>\n");
		users("Tess;" + data + ";true;false");
		// With a file argument the frame stays hidden, even for an auto-login user.
		frame = onEdt(() -> new DalvaTec(gpx.toString()));
		assertFalse(frame.isVisible(), "no main window");
		GPSViewer viewer = null;
		// Polls up to 100 times at 100 ms, about ten seconds, until a showing GPSViewer has a
		// track. Neither the viewer nor its track may be ready when the constructor returns.
		for (int i = 0; i < 100 && (viewer == null || viewer.getTrack() == null); i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				// Disposed viewers still listed by getWindows are skipped.
				if (w instanceof GPSViewer && w.isShowing() && w.isDisplayable()) {
					viewer = (GPSViewer) w;
				}
			}
		}
		assertNotNull(viewer);
		assertEquals(2, viewer.getTrack().size());
	}

	@Test
	void touchArgumentHoldsAfterTheUserSelection() throws Exception {
		users("Tess;" + data + ";false;false");
		frame = onEdt(() -> new DalvaTec("-touch"));
		// OK answers the sign-in's dialog. The -touch argument must survive the detour through the
		// user selection.
		login(click("OK"));
		hub();
		assertTrue(frame.isVisible());
		assertTrue(BxpPanel.isTouchOptimized());
	}
}
