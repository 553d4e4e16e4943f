/*
 * Builds the main view as the start frame does, through LogHub, and checks its tabs, navigation,
 * menu bar items, what exit and backup save, reports, help and settings. Each test gets its own
 * data folder. Exceptions that reach the default uncaught handler are collected by catchErrors and
 * fail the test in close. Menu items are clicked on the event thread through menu, which first
 * asserts that the item exists and is enabled. settle lets work queued on the event thread finish
 * before files are read.
 */
package de.dalvatec.core;

import static de.dalvatec.core.LogHub.after;
import static de.dalvatec.core.LogHub.all;
import static de.dalvatec.core.LogHub.choose;
import static de.dalvatec.core.LogHub.answering;
import static de.dalvatec.core.LogHub.click;
import static de.dalvatec.core.LogHub.first;
import static de.dalvatec.core.LogHub.line;
import static de.dalvatec.core.LogHub.onEdt;
import static de.dalvatec.core.LogHub.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalvatec.datamodel.TourEntry;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.setting.SettingsTab;
import de.dalvatec.ui.AboutBox;
import de.dalvatec.util.SimpleHTMLViewer;
import de.dalvatec.util.Trace;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main view as the start frame signs a user in: its tabs, its navigation members, the items of
 * its menu bar and tool bar, what it saves, and the events it carries into the log.
 */
class DalvaTecTest {

	@TempDir
	Path dir;

	private LogHub h;
	/**
	 * Filled by the default handler, possibly from other threads, and checked after each test.
	 */
	private final List<Throwable> uncaught = new ArrayList<Throwable>();
	private Thread.UncaughtExceptionHandler oldHandler;

	@BeforeEach
	void catchErrors() {
		oldHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
	}

	@AfterEach
	void close() throws Exception {
		if (h != null) {
			h.close();
		}
		// Trace is set through static calls, so without this reset a level raised by one test
		// would carry over to the next.
		Trace.init(0);
		// Restored before the assertion, so a failure does not leave this test's handler
		// installed.
		Thread.setDefaultUncaughtExceptionHandler(oldHandler);
		assertEquals(List.of(), uncaught, "exceptions on the event thread");
	}

	private JTabbedPane tabs() {
		return first(h.hub, JTabbedPane.class);
	}

	private List<String> tabTitles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs().getTabCount(); i++) {
			titles.add(tabs().getTitleAt(i));
		}
		return titles;
	}

	/** Clicks an item of the main menu bar, answering the dialogs it shows; returns their number. */
	@SafeVarargs
	private int menu(String code, Consumer<JDialog>... answers) throws Exception {
		JMenuItem item = h.hub.getMenubar().getItemByName(code);
		assertNotNull(item, code);
		assertTrue(item.isEnabled(), code);
		// Returns how many modal dialogs the click opened, whether answered or closed.
		return answering(item::doClick, answers);
	}

	/** An answer that fails on an error message and closes any other dialog. */
	private static final Consumer<JDialog> NO_ERROR = d -> {
		// Disposed first, so the dialog is closed even when the assertion below fails.
		d.dispose();
		// A dialog titled "Error" fails the answer and shows its message; answering rethrows that
		// failure after the job.
		assertFalse("Error".equals(d.getTitle()), first(d, JOptionPane.class).getMessage().toString());
	};

	/** Visible windows of a type. */
	private static <T> List<T> windows(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()) {
				list.add(type.cast(w));
			}
		}
		return list;
	}

	private String selectedName() {
		JTable table = first(h.hub.bxpTable, JTable.class);
		// Column 1 of the tour table holds the tour name.
		return (String) table.getValueAt(table.getSelectedRow(), 1);
	}

	/** Lets the event thread handle what the last steps queued, e.g. resizing that saves the history. */
	private static void settle() throws Exception {
		// Three rounds of a short sleep and an empty job; each empty job returns only after the
		// events queued before it have run.
		for (int i = 0; i < 3; i++) {
			Thread.sleep(100);
			onEdt(() -> { });
		}
	}

	private String ini() throws Exception {
		return Files.readString(dir.resolve("dalvatec.ini"), StandardCharsets.ISO_8859_1);
	}

	private List<TourEntry> log() {
		return LogHub.entries(h.model());
	}

	// ---------------------------------------------------------------------------------------------

	@Test
	void mainWindowShowsTheTenTabsThatTheSettingsChoose() throws Exception {
		h = LogHub.start(dir);
		List<String> all = new ArrayList<String>();
		// tab0Label to tab9Label, in this order.
		for (int i = 0; i < 10; i++) {
			all.add(text("tab" + i + "Label"));
		}
		assertEquals(all, tabTitles());
		assertEquals(h.hub.getMenubar(), h.frame.getJMenuBar());

		h.settings().setTabDam(false);
		h.settings().setTabSta(false);
		h.close();
		// The changed settings take effect with the new sign-in; afterwards tab6 and tab4 are gone
		// from the list.
		h = h.restart();
		all.remove(text("tab6Label"));
		all.remove(text("tab4Label"));
		assertEquals(all, tabTitles());
		onEdt(() -> h.hub.activateTab("tab6Label"));
		assertFalse(h.hub.isTabActive("tab6Label"), "a hidden tab cannot be activated");
	}

	@Test
	void activateTabShowsTheViewOfTheKey() throws Exception {
		h = LogHub.start(dir);
		assertTrue(h.hub.isTabActive("tab0Label"));
		onEdt(() -> h.hub.activateTab("tab7Label"));
		assertTrue(h.hub.isTabActive("tab7Label"));
		assertFalse(h.hub.isTabActive("tab0Label"));
		assertTrue(tabs().getSelectedComponent() instanceof BxpCalendar);
	}

	@Test
	void welcomeNewEntryOpensTheTourFormOnTheTourTable() throws Exception {
		h = LogHub.start(dir);
		Welcome welcome = first(h.hub, Welcome.class);
		List<JRadioButton> buttons = all(welcome, JRadioButton.class);
		// Radio button 2 opens the tour form; disposing it stands for cancelling it.
		int shown = answering(() -> buttons.get(2).doClick(), d -> d.dispose());
		assertEquals(1, shown, "the tour form");
		assertTrue(h.hub.isTabActive("tab2Label"));
		assertEquals(0, log().size(), "a cancelled form adds nothing");
	}

	@Test
	void changeViewShowsTheTourOfADateInItsYear() throws Exception {
		h = LogHub.start(dir, line("03.05.2023", "Lake", "01:30:00", 42.5f, 300, "Racer", "GA1", "Bike"),
				line("04.05.2023", "Hills", "02:00:00", 50f, 800, "Racer", "GA1", "Bike"),
				line("01.06.2024", "City", "00:30:00", 10f, 50, "Racer", "GA1", "Bike"));
		// Year 2024 is selected first, so the 2023 date below must switch the year.
		onEdt(() -> h.hub.setSelectedYear("2024"));

		// the overview's record buttons: a date with "DATE", a year with ""
		onEdt(() -> h.hub.changeView("04.05.2023", "DATE"));
		assertTrue(h.hub.isTabActive("tab2Label"));
		assertEquals("2023", h.hub.getSelectedYear());
		assertEquals("Hills", selectedName());

		// With an empty mode the text is read as a year, and only the year changes.
		onEdt(() -> h.hub.changeView("2024", ""));
		assertEquals("2024", h.hub.getSelectedYear());
	}

	@Test
	void changeViewByKeyAndByDateSelectTheTourInTheTable() throws Exception {
		h = LogHub.start(dir, line("03.05.2023", "Lake", "01:30:00", 42.5f, 300, "Racer", "GA1", "Bike"),
				line("04.05.2023", "Hills", "02:00:00", 50f, 800, "Racer", "GA1", "Bike"));
		// Entries are sorted by date, so index 0 is Lake.
		TourEntry lake = LogHub.entries(h.model()).get(0);
		onEdt(() -> h.hub.changeViewByKey("2023", "Bike", lake.persid));
		assertTrue(h.hub.isTabActive("tab2Label"));
		assertEquals("Lake", selectedName());

		// Another tab is shown first, so changeViewByDate must switch back to the tour table.
		onEdt(() -> h.hub.activateTab("tab7Label"));
		onEdt(() -> h.hub.changeViewByDate("Bike", new GregorianCalendar(2023, Calendar.MAY, 4)));
		assertTrue(h.hub.isTabActive("tab2Label"));
		assertEquals("Hills", selectedName());
	}

	@Test
	void updateListsTheYearsOfTheLog() throws Exception {
		h = LogHub.start(dir, line("03.05.2023", "Lake", "01:30:00", 42.5f, 300, "Racer", "GA1", "Bike"));
		// A copy of the entry with another date and name; after update, 2019 must be selectable as
		// a year.
		TourEntry e = new TourEntry(log().get(0));
		e.date = "01.02.2019";
		e.name = "Old";
		onEdt(() -> {
			h.model().newEntry(e);
			h.model().update();
		});
		onEdt(() -> h.hub.setSelectedYear("2019"));
		assertEquals("2019", h.hub.getSelectedYear());
		// The all-years entry must be selectable as well.
		onEdt(() -> h.hub.setSelectedYear(text("reportAllYears")));
		assertEquals(text("reportAllYears"), h.hub.getSelectedYear());
	}

	@Test
	void exitSavesTheLogTheDataTheSettingsAndTheWindowBounds() throws Exception {
		h = LogHub.start(dir);
		TourEntry e = new TourEntry(line("01.02.2024", "Saved tour", "01:00:00", 20f, 100, "Racer", "GA1", "Bike"));
		onEdt(() -> {
			h.model().newEntry(e);
			h.model().update();
		});
		onEdt(() -> h.frame.setBounds(40, 50, 900, 640));
		// The three data files are deleted, so their existence after exit shows that exit wrote
		// them.
		File[] files = { h.file("toursfile"), h.file("maintenancefile"), h.file("planningfile") };
		for (File f : files) {
			f.delete();
		}
		onEdt(() -> h.hub.exitAction());
		// Saving the window bounds can be queued behind exit, so settle runs before the files are
		// read.
		settle();

		for (File f : files) {
			assertTrue(f.exists(), f.getName());
		}
		assertTrue(Files.readString(files[0].toPath(), StandardCharsets.ISO_8859_1).contains(";Saved tour;"));
		String ini = ini();
		assertTrue(ini.contains("bxpLocation=40,50"), "window place");
		assertTrue(ini.contains("bxpSize=900,640"), "window size");
	}

	@Test
	void openImportsTrackFilesIntoTheLogUnderTheSelectedActivity() throws Exception {
		h = LogHub.start(dir);
		File gpx = dir.resolve("ride.gpx").toFile();
		// The three points lie 0.01° of latitude apart, about 1.11 km each, so the track is about
		// 2.2 km long.
		Files.writeString(gpx.toPath(), "<?xml version=\"1.0\"?>\n<gpx version=\"1.1\" creator=\"test\">"
				+ "<trk><name>ride</name><trkseg>"
				+ "<trkpt lat=\"49.0\" lon=\"8.0\"><ele>100</ele><time>2023-05-03T08:00:00Z</time></trkpt>"
				+ "<trkpt lat=\"49.01\" lon=\"8.0\"><ele>120</ele><time>2023-05-03T08:05:00Z</time></trkpt>"
				+ "<trkpt lat=\"49.02\" lon=\"8.0\"><ele>110</ele><time>2023-05-03T08:10:00Z</time></trkpt>"
				+ "</trkseg></trk></gpx>\n");
		// Three points, starting on 9 August of YEAR.
		File tcx = LogHub.ride(dir, "Evening ride", 3, 9, 8);
		// Only the file chooser opens, and it receives both files.
		assertEquals(1, menu("open", choose(gpx, tcx)));
		assertEquals(2, log().size());
		// Sorted by date, the GPX tour of 2023 comes before the TCX tour of YEAR.
		assertEquals("03.05.2023", log().get(0).date);
		assertTrue(log().get(0).dst > 2f, "about 2.2 km");
		assertEquals("09.08." + LogHub.YEAR, log().get(1).date);
		h = h.assertListedAndReadBack();
	}

	@Test
	void checkListsDuplicateDatesOfTheLog() throws Exception {
		h = LogHub.start(dir, line("03.05.2023", "Lake", "01:30:00", 42.5f, 300, "Racer", "GA1", "Bike"),
				line("03.05.2023", "Lake again", "01:30:00", 42.5f, 300, "Racer", "GA1", "Bike"));
		// check writes to System.out, so the stream is swapped for a buffer and restored in
		// finally, even if the click fails.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			menu("check");
		} finally {
			System.setOut(out);
		}
		assertTrue(buffer.toString().contains("duplicate: 03.05.2023"), buffer.toString());
	}

	@Test
	void settingsDialogOfTheMenuSavesAChangedValue() throws Exception {
		h = LogHub.start(dir);
		menu("options", d -> {
			// The slider that follows the opacity1 label; a setting of 50 must come out as 0.5.
			after(d, text("settings.L&FTab.opacity1"), JSlider.class).setValue(50);
			// The OK button is found by the look and feel's own text for it.
			click(UIManager.getString("OptionPane.okButtonText")).accept(d);
		});
		assertEquals(0.5f, h.settings().getOpacityReport());
		settle();
		// settle runs first, so that a save queued on the event thread has run before the file is
		// read.
		assertTrue(ini().contains("opacityReport=0.5"), "saved in dalvatec.ini");
		for (String key : new String[] { "defaultTrainArea=", "keyboardOn=", "keyboardOff=", "url=", "iconImage=", "iconWidth=", "iconHeight=" }) {
			// Each key must start a line; the newline keeps a key from matching the end of a
			// longer key.
			assertTrue(ini().contains("\n" + key), key + " is kept");
		}
	}

	@Test
	void settingsDialogOpensOnTheItemOfItsCaller() throws Exception {
		h = LogHub.start(dir);
		List<String> shown = new ArrayList<String>();
		// Records the title of the settings item selected in the dialog's tree, then closes the
		// dialog.
		Consumer<JDialog> note = d -> {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) first(d, JTree.class).getSelectionPath()
					.getLastPathComponent();
			shown.add(((SettingsTab) node.getUserObject()).getTitle());
			d.dispose();
		};
		// Three callers in turn: the training zones, sync on tab6 with the serial port set to
		// "null", and Welcome's radio button 0; each must open the dialog on its own item.
		answering(() -> h.hub.train.pulse(), note);
		h.settings().setCcDevSerialPort("null");
		onEdt(() -> h.hub.activateTab("tab6Label"));
		menu("sync", note);
		Welcome welcome = first(h.hub, Welcome.class);
		answering(() -> all(welcome, JRadioButton.class).get(0).doClick(), note);
		assertEquals(List.of(text("settings.Item.TrainzoneSettingsTab"), text("settings.Item.DeviceSettingsTab"),
				text("settings.L&FTab.title")), shown);
	}

	@Test
	void aboutBoxShowsTheProgramAndItsVersion() throws Exception {
		h = LogHub.start(dir);
		menu("about");
		List<AboutBox> boxes = windows(AboutBox.class);
		assertEquals(1, boxes.size());
		String text = first(boxes.get(0).getContentPane(), JEditorPane.class).getText();
		assertTrue(text.contains(text("progname")) && text.contains(DalvaTec.VERSION.toString()), text);
	}

	@Test
	void helpShowsTheIndexPage() throws Exception {
		h = LogHub.start(dir);
		menu("help");
		List<SimpleHTMLViewer> viewers = windows(SimpleHTMLViewer.class);
		assertEquals(1, viewers.size());
		JEditorPane page = first(viewers.get(0).getContentPane(), JEditorPane.class);
		assertTrue(String.valueOf(page.getPage()).endsWith("helpfiles/index.html"), String.valueOf(page.getPage()));
	}

	@Test
	void eachReportOfTheReportMenuOpensThatReport() throws Exception {
		h = LogHub.start(dir, LogHub.sample());
		onEdt(() -> h.hub.setSelectedYear(String.valueOf(LogHub.YEAR)));
		// Report's field no is private, so it is read by reflection.
		Field no = Report.class.getDeclaredField("no");
		no.setAccessible(true);
		for (int n = 1; n <= 25; n++) {
			// Number 16 has neither a report nor a menu item.
			if (n == 16) {
				assertNull(h.hub.getMenubar().getItemByName("rep16"), "16 has no report");
				continue;
			}
			List<JFrame> before = windows(JFrame.class);
			// Up to two dialogs per report are checked for errors and closed; answering closes any
			// further ones.
			menu("rep" + n, NO_ERROR, NO_ERROR);
			List<JFrame> opened = windows(JFrame.class);
			// The report's frame is the one that was not showing before the click.
			opened.removeAll(before);
			assertEquals(1, opened.size(), "report " + n);
			Report report = first(opened.get(0).getContentPane(), Report.class);
			// The report in the frame must carry the number of its menu item.
			assertEquals(n, no.getInt(report));
			onEdt(() -> opened.get(0).dispose());
		}
	}

	@Test
	void backupZipsTheLogAfterTheSetNumberOfStarts() throws Exception {
		h = LogHub.start(dir, line("03.05.2023", "Lake", "01:30:00", 42.5f, 300, "Racer", "GA1", "Bike"));
		h.settings().setActivateBackup(true);
		// An interval of 1; saveSettings writes it so that the restart reads it.
		h.settings().setBackupInterval(1);
		h.settings().saveSettings();
		onEdt(() -> h.hub.exitAction());
		h.close();
		h = h.restart();
		// The first restart of the interval writes no zip; the next restart writes one.
		assertEquals(0, dir.toFile().list((d, n) -> n.endsWith(".zip")).length, "first start of the interval");
		onEdt(() -> h.hub.exitAction());
		h.close();
		h = h.restart();
		File zip = null;
		// The zip appears after the restart has returned, so it is polled for up to 10 s.
		for (int i = 0; i < 100 && zip == null; i++) {
			Thread.sleep(100);
			File[] zips = dir.toFile().listFiles((d, n) -> n.endsWith(".zip"));
			zip = zips.length > 0 ? zips[0] : null;
		}
		assertNotNull(zip, "backup written");
		// Pauses before opening, since the zip may still be being written.
		Thread.sleep(500);
		try (ZipFile z = new ZipFile(zip)) {
			// The four data files and dalvatec.ini must all be in the zip.
			for (String key : new String[] { "toursfile", "maintenancefile", "planningfile", "trainfile" }) {
				assertNotNull(z.getEntry(LogHub.fileName(key)), key);
			}
			assertNotNull(z.getEntry("dalvatec.ini"));
		}
	}

	@Test
	void traceLevelOfTheSettingsFileIsApplied() throws Exception {
		h = LogHub.start(dir);
		// At the starting level of 0, entry returns 0 even for level 1.
		assertEquals(0, Trace.entry(1, "test", ""));
		h.close();
		// Lets the settings written on close reach the file before it is edited.
		settle();
		Path ini = dir.resolve("dalvatec.ini");
		// The level is raised from 0 to 2 in the file itself, so the restart must read it from
		// there.
		Files.writeString(ini, Files.readString(ini, StandardCharsets.ISO_8859_1).replace("traceLevel=0", "traceLevel=2"),
				StandardCharsets.ISO_8859_1);
		h = h.restart();
		// A level within the set level returns a positive handle, which exit closes; level 3 lies
		// above the set level and returns 0.
		int handle = Trace.entry(2, "test", "");
		assertTrue(handle > 0, "level 2 traces");
		Trace.exit(handle);
		assertEquals(0, Trace.entry(3, "test", ""));
	}
}
