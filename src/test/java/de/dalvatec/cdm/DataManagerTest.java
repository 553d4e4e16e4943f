/*
 * Drives the data manager tab through the main menu bar and its table popup, as a user would, and
 * checks what reaches its table, its files and the tour log. Each test signs a user in with start,
 * which sets the cycle computer model before the data manager is obtained, and close undoes both
 * the sign-in and the data manager's event registration. Menu clicks run on the event thread
 * through answering, which hands each dialog the click opens to the next answer in order. Dumps
 * are read while the tests go on, so tests wait with await before they check the table.
 */
package de.dalvatec.cdm;

import static de.dalvatec.cdm.CdmRig.await;
import static de.dalvatec.cdm.CdmRig.cell;
import static de.dalvatec.cdm.CdmRig.shown;
import static de.dalvatec.cdm.CdmRig.table;
import static de.dalvatec.core.LogHub.all;
import static de.dalvatec.core.LogHub.answering;
import static de.dalvatec.core.LogHub.choose;
import static de.dalvatec.core.LogHub.onEdt;
import static de.dalvatec.core.LogHub.option;
import static de.dalvatec.core.LogHub.text;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalvatec.core.LogHub;
import de.dalvatec.datamodel.TourEntry;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.tour.Tour;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The data manager tab of the main view: reading dumps and files into its table, and what it does with them. */
class DataManagerTest {

	@TempDir
	Path dir;

	/**
	 * Set by start and replaced after a read-back sign-in, so close acts on the hub and data
	 * manager of the latest sign-in.
	 */
	private LogHub h;
	private DataManager dm;

	@AfterEach
	void close() throws Exception {
		if (h != null) {
			// The event service is taken as one shared instance, so a listener left there would
			// also receive the events of later tests.
			BxpCdmEventService.getEventService().removeBxpCdmEventListener(dm);
			h.close();
		}
	}

	private void start(String model) throws Exception {
		h = LogHub.start(dir);
		// Set before the data manager is obtained; the refusal test depends on this model
		// differing from the model of the dump.
		h.settings().setCcDevName(model);
		dm = CdmRig.dataManager(h);
	}

	@SafeVarargs
	private void menu(String code, Consumer<JDialog>... answers) throws Exception {
		answering(() -> h.hub.getMenubar().getItemByName(code).doClick(), answers);
	}

	/** Data manager > open > raw data: the reader thread reads the dump, the data manager decodes it. */
	private void openDump(Path dat) throws Exception {
		// The first dialog asks what to open; its options are the semicolon-separated parts of one
		// bundle text, and part 0 picks raw data; the second dialog is the file chooser.
		menu("open", option(text("confDatOrProfilOptions").split(";")[0]), choose(dat.toFile()));
	}

	/** Data manager > open > tour file. */
	private void openFiles(Path... files) throws Exception {
		// Part 1 of the same option list picks tour files; the chooser gets every file when it
		// allows multiple selection, else only the first.
		menu("open", option(text("confDatOrProfilOptions").split(";")[1]),
				choose(Stream.of(files).map(Path::toFile).toArray(File[]::new)));
	}

	/** An answer to the export dialog: picks the format (0 DAT, 1 TUR, 2 CSV, 3 CDM) and confirms. */
	private static Consumer<JDialog> format(int index) {
		// The format must be chosen before the option pane's value is set, because setting the
		// value ends the dialog.
		return d -> {
			LogHub.first(d, JComboBox.class).setSelectedIndex(index);
			LogHub.first(d, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
		};
	}

	private List<String> selected() throws Exception {
		// Read on the event thread, where the tests change the table's selection.
		return onEdt(() -> dm.getSelectedTours().stream().map(Tour::getName).collect(Collectors.toList()));
	}

	private List<String> names() throws Exception {
		return shown(dm).stream().map(Tour::getName).collect(Collectors.toList());
	}

	private static List<Path> filesIn(Path folder, String ext) throws Exception {
		// Files.walk also searches subfolders; the stream holds directory handles open until it is
		// closed, hence the try-with-resources.
		try (Stream<Path> s = Files.walk(folder)) {
			return s.filter(p -> p.toString().endsWith(ext)).collect(Collectors.toList());
		}
	}

	@ParameterizedTest
	@ValueSource(strings = { "HAC5", "HAC4Pro" })
	void openReadsARawDumpOfTheCycleComputerIntoTheTable(String model) throws Exception {
		start(model);
		openDump(CdmRig.dump(CdmRig.ride(dir, "Evening"), model, dir.resolve(model + ".dat")));
		// The rows are checked only after a text field shows the odometer as 1201000 m.
		await("the device's odometer in the header", () -> all(dm, JTextField.class).stream().anyMatch(f -> f.getText().equals("1201000 m")));
		Tour t = shown(dm).get(0);
		assertTrue(t.getName().endsWith("06211430"), t.getName());
		assertTrue(t.getStartDate().startsWith("21.06."), t.getStartDate());
		// Cells are looked up by their column header text; the tolerances allow small deviations,
		// for example 1.0 km within ±0.02 km.
		assertEquals(1.0f, (Float) cell(dm, 0, "Distance [km]"), 0.02f);
		assertEquals("00:05:00", cell(dm, 0, "Time"));
		assertEquals(160, (Integer) cell(dm, 0, "Max. pulse"), 2);
		assertEquals(20, (Integer) cell(dm, 0, "Altitude gain [m]"), 1);
		assertEquals("Bike1", t.getMode());
		// The description must begin with the tour's own key, written as "@key=<key>;".
		assertTrue(t.getDesc().startsWith("@key=" + t.getKey() + ";"), t.getDesc());
	}

	@Test
	void aDumpOfAnotherModelIsRefusedWithTheOfferToSaveIt() throws Exception {
		start("HAC4Pro");
		openDump(CdmRig.dump(CdmRig.ride(dir, "Evening"), "HAC5", dir.resolve("HAC5.dat")));
		// The offer appears after openDump's job has returned, so it is awaited and answered here;
		// answering would have closed it as a dialog beyond its answers.
		await("the offer to save the data", () -> CdmRig.dialog(text("cdm.progname")) != null);
		// NO declines saving; afterwards the open item must be enabled again and the table must be
		// empty.
		onEdt(() -> LogHub.first(CdmRig.dialog(text("cdm.progname")), JOptionPane.class).setValue(JOptionPane.NO_OPTION));
		await("open enabled again", () -> h.hub.getMenubar().getItemByName("open").isEnabled());
		assertEquals(0, (int) onEdt(() -> table(dm).getRowCount()));
	}

	@Test
	void syncWithoutADeviceReportsTheSerialErrorAndOffersSyncAgain() throws Exception {
		start("HAC5");
		// No device provides this port name, so opening it fails.
		h.settings().setCcDevSerialPort("/dev/ttyDTnone");
		menu("sync");
		// Checked straight after the click, while the read is still running.
		assertTrue(!h.hub.getMenubar().getItemByName("sync").isEnabled(), "no second read while one runs");
		// Polls for the error dialog up to three times, 3 s apart, before the await.
		for (int i = 0; i < 3 && CdmRig.dialog(text("serialPortError")) == null; i++) {
			Thread.sleep(3000);          // the port is given 5 s to open
		}
		await("the serial error", () -> CdmRig.dialog(text("serialPortError")) != null);
		onEdt(() -> CdmRig.dialog(text("serialPortError")).dispose());
		await("sync enabled again", () -> h.hub.getMenubar().getItemByName("sync").isEnabled());
	}

	@Test
	void openImportsTourFilesIntoTheTable() throws Exception {
		start("HAC5");
		openFiles(CdmRig.ride(dir, "Alpha"), CdmRig.ride(dir, "Beta"));
		assertEquals(List.of("Alpha", "Beta"), names());
		assertEquals("K-Beta", shown(dm).get(1).getKey());
	}

	@Test
	void saveWritesTheRawDataAndExportsTheTours() throws Exception {
		start("HAC5");
		Path dat = CdmRig.dump(CdmRig.ride(dir, "Evening"), "HAC5", dir.resolve("HAC5.dat"));
		openDump(dat);
		await("the tour of the dump", () -> table(dm).getRowCount() == 1);
		File saved = dir.resolve("saved.dat").toFile();
		// Format 0 (DAT) asks for a target file; the saved bytes must equal those of the dump that
		// was opened.
		menu("save", format(0), choose(saved));
		assertArrayEquals(Files.readAllBytes(dat), Files.readAllBytes(saved.toPath()));

		// Format 3 (CDM) is confirmed without a chooser, so the written file is looked for in the
		// data folder.
		menu("save", format(3));
		List<Path> cdm = filesIn(h.dir.toPath(), ".cdm");
		// The ride file Evening.cdm lies in the same folder and is left out, so exactly one other
		// .cdm must remain.
		cdm.removeIf(p -> p.getFileName().toString().equals("Evening.cdm"));
		assertEquals(1, cdm.size(), cdm.toString());
		ImportTours imp = new ImportTours(h.settings());
		// A result of 0 from readCdm counts as a successful read; the distance must match the
		// row's tour.
		assertEquals(0, imp.readCdm(cdm.get(0).toString()));
		assertEquals(shown(dm).get(0).getDistMeter(), imp.getImportAsTour().getDistMeter());
	}

	@Test
	void transferPutsTheSelectedTourIntoTheLogWithItsProfile() throws Exception {
		start("HAC5");
		openFiles(CdmRig.ride(dir, "Alpha"), CdmRig.ride(dir, "Beta", "StartTime=18:00:00"));
		onEdt(() -> table(dm).setRowSelectionInterval(1, 1));
		// Only selected row 1, which holds Beta, is transferred, so the log holds Beta alone.
		answering(() -> CdmRig.popupItem(dm, "menuTrans2bXpSaveAsCdm").doClick());
		List<TourEntry> log = LogHub.entries(h.model());
		assertEquals(List.of("Beta"), log.stream().map(e -> e.name).collect(Collectors.toList()));
		assertEquals(1.0f, log.get(0).dst, 0.01f);
		List<Path> profiles = filesIn(h.dir.toPath(), ".cdm");
		// Path.startsWith compares whole path elements, so only the two ride files are dropped;
		// the file left over is the tour's profile.
		profiles.removeIf(p -> p.startsWith(dir.resolve("Alpha.cdm")) || p.startsWith(dir.resolve("Beta.cdm")));
		assertEquals(1, profiles.size(), "the profile of the tour: " + profiles);
	}

	@Test
	void headerClickSortsAndTheRowsKeepTheirTours() throws Exception {
		start("HAC5");
		openFiles(CdmRig.ride(dir, "Alpha"), CdmRig.ride(dir, "Beta"), CdmRig.ride(dir, "Gamma"));
		JTable t = table(dm);
		onEdt(() -> {
			JTableHeader header = t.getTableHeader();
			// The clicks land 5 px inside the header cell of column 1, the name column, and are
			// dispatched on the event thread.
			Rectangle r = header.getHeaderRect(1);
			for (int i = 0; i < 2; i++) {          // ascending, then descending by name
				header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
						r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
			}
		});
		assertEquals(List.of("Gamma", "Beta", "Alpha"), names());
		assertEquals(18, t.getColumnCount(), "the tour column stays hidden");
		// Row 0 of the sorted view is Gamma, so the selection must map view rows to the tours
		// behind them.
		onEdt(() -> t.setRowSelectionInterval(0, 0));
		assertEquals(List.of("Gamma"), selected());
		// The name edit on sorted row 0 must reach Gamma's tour, whose key stays K-Gamma.
		onEdt(() -> t.setValueAt("Gamma 2", 0, 1));
		assertEquals("K-Gamma Gamma 2", shown(dm).get(0).getKey() + " " + shown(dm).get(0).getName(),
				"an edit reaches the tour of its row");

		onEdt(() -> t.setRowSelectionInterval(1, 1));
		// After sorting, row 1 is Beta, so deleting it leaves Gamma 2 and Alpha.
		answering(() -> CdmRig.popupItem(dm, "menuTabDelEntries").doClick());
		assertEquals(List.of("Gamma 2", "Alpha"), names());
		answering(() -> CdmRig.popupItem(dm, "menuSelectAll").doClick());
		assertEquals(List.of("Gamma 2", "Alpha"), selected());
		answering(() -> CdmRig.popupItem(dm, "menuTabClear").doClick(), option(JOptionPane.YES_OPTION));
		assertEquals(List.of(), names());
	}

	@Test
	void aDumpReadForTheLogGoesIntoTheLogAndNotIntoTheTable() throws Exception {
		start("HAC5");
		Path dat = CdmRig.dump(CdmRig.ride(dir, "Evening"), "HAC5", dir.resolve("HAC5.dat"));
		onEdt(() -> h.hub.activateTab("tab2Label"));
		// With the tour log tab active, open goes straight to the file chooser without the
		// raw-data-or-tour-file question, so one answer is enough.
		menu("open", choose(dat.toFile()));
		await("the tour in the log", () -> LogHub.entries(h.model()).size() == 1);
		assertEquals(1.0f, LogHub.entries(h.model()).get(0).dst, 0.02f);
		// Gives the data manager time to show a dialog if the read had reached it.
		Thread.sleep(500);
		assertNull(onEdt(() -> CdmRig.dialog(text("cdm.progname"))), "the data manager leaves the log's data alone");
		assertEquals(0, (int) onEdt(() -> table(dm).getRowCount()));
		// Signs off and in again; dm is looked up in the new hub so that close removes the current
		// listener.
		h = h.assertListedAndReadBack();
		dm = LogHub.first(h.hub, DataManager.class);
	}
}
