/*
 * Drives the tour editor through its Swing UI in a temporary data folder. Each test starts a
 * LogHub, builds a data manager on it and opens the Alpha ride, then reaches the editor by
 * double-clicking the manager's first row or, in one case, through the log. Helpers read the
 * editor's private menu items, tables and tabs by reflection and run clicks and mouse events on
 * the event thread with onEdt, while answering supplies the replies to the dialogs an action
 * raises. Teardown exits every showing editor and detaches the data manager from the event service
 * before closing the hub.
 */
package de.dalvatec.cdm;

import static de.dalvatec.cdm.CdmRig.await;
import static de.dalvatec.cdm.CdmRig.shown;
import static de.dalvatec.cdm.CdmRig.table;
import static de.dalvatec.core.LogHub.all;
import static de.dalvatec.core.LogHub.answering;
import static de.dalvatec.core.LogHub.choose;
import static de.dalvatec.core.LogHub.first;
import static de.dalvatec.core.LogHub.onEdt;
import static de.dalvatec.core.LogHub.option;
import static de.dalvatec.core.LogHub.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalvatec.core.BxpPanel;
import de.dalvatec.core.LogHub;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.graphic.TourPanel;
import de.dalvatec.tour.Tour;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JToggleButton;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.general.PieDataset;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tour editor as the data manager and the log open it: edits, carry over, open, evaluation and analysis. */
class CdmTourEditTest {

	/**
	 * JUnit gives each test a fresh folder; the hub, the rides from CdmRig.ride and the edited
	 * copies are all written into it.
	 */
	@TempDir
	Path dir;

	private LogHub h;
	private DataManager dm;

	@BeforeEach
	void start() throws Exception {
		h = LogHub.start(dir);
		dm = CdmRig.dataManager(h);
		// The open menu raises two dialogs: the first is answered with the second entry of the
		// confDatOrProfilOptions choices, the second with the Alpha file.
		answering(() -> h.hub.getMenubar().getItemByName("open").doClick(),
				option(text("confDatOrProfilOptions").split(";")[1]), choose(CdmRig.ride(dir, "Alpha").toFile()));
	}

	@AfterEach
	void close() throws Exception {
		// Only showing editors are exited, each through the same save prompt as exit(), so an
		// editor left open by a failing test does not reach the next one.
		for (Window w : Window.getWindows()) {
			if (w instanceof CdmTourEdit && w.isShowing()) {
				exit((CdmTourEdit) w);
			}
		}
		// The event service comes from a static getter and so is not rebuilt per test; without
		// this removal the old data manager could still be notified in later tests.
		BxpCdmEventService.getEventService().removeBxpCdmEventListener(dm);
		h.close();
	}

	/** Opens the editor on the first row of the data manager with a double click. */
	private CdmTourEdit edit() throws Exception {
		onEdt(() -> {
			JTable t = table(dm);
			// Column 1 of row 0, two pixels inside the cell, so the point lies in the cell even
			// when the grid is drawn.
			Rectangle r = t.getCellRect(0, 1, true);
			// Click count 2 makes the dispatched click a double click; it goes straight to the
			// table, so no real mouse or focus is needed.
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 2,
					false, MouseEvent.BUTTON1));
		});
		return editor();
	}

	/**
	 * Finds the first showing editor among all windows on the event thread, and fails with an
	 * AssertionError if there is none; the log test relies on this because its editor is not
	 * opened through edit().
	 */
	private static CdmTourEdit editor() throws Exception {
		return onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof CdmTourEdit && w.isShowing()) {
					return (CdmTourEdit) w;
				}
			}
			throw new AssertionError("no tour editor");
		});
	}

	/** File > exit, without saving. */
	private static void exit(CdmTourEdit cte) throws Exception {
		JMenuItem exit = member(cte, "jMenuItemExit");
		answering(exit::doClick, option(text("confSaveTourOptions").split(";")[1]));
	}

	/** A private member of the editor (its menu items are not in the window until shown). */
	@SuppressWarnings("unchecked")
	private static <T> T member(CdmTourEdit cte, String name) throws Exception {
		// getDeclaredField finds only fields declared in CdmTourEdit itself, so a field of a
		// superclass or a renamed one fails with NoSuchFieldException.
		Field f = CdmTourEdit.class.getDeclaredField(name);
		f.setAccessible(true);
		// The cast is unchecked: a wrong T shows up only as a ClassCastException where the caller
		// assigns the result.
		return (T) f.get(cte);
	}

	private static JFormattedTextField field(CdmTourEdit cte, String name) {
		// Matches by component name, not by text; orElseThrow fails the test if no formatted field
		// has that name.
		return all(cte.getContentPane(), JFormattedTextField.class).stream().filter(f -> name.equals(f.getName()))
				.findFirst().orElseThrow();
	}

	/** Types a new tour name and confirms it with Enter. */
	private static void rename(CdmTourEdit cte, String name) throws Exception {
		onEdt(() -> {
			JFormattedTextField f = field(cte, "TourName");
			f.setValue(name);
			// postActionEvent notifies the field's action listeners as Enter would, so the editor
			// takes the new name as a finished edit.
			f.postActionEvent();
		});
	}

	private static void carryOver(CdmTourEdit cte) throws Exception {
		JMenuItem item = member(cte, "jMenuItemCarryOverTour");
		// doClick on a hidden or disabled item would pass silently, so the menu state is checked
		// first to give a clear failure.
		assertTrue(item.isVisible() && item.isEnabled(), "carry over is offered after an edit");
		onEdt(() -> item.doClick());
	}

	/** Right click on a row of the track point table: selects it and prepares the popup. */
	private static void rightClick(CdmTourEdit cte, int row) throws Exception {
		rightClick(cte, row, row);
	}

	private static void rightClick(CdmTourEdit cte, int row, int last) throws Exception {
		JTable t = member(cte, "jTableTP");
		javax.swing.JTabbedPane tabs = member(cte, "jTabbedPane1");
		onEdt(() -> {
			// Switches to the second tab, the one holding the track point table, before selecting
			// and clicking.
			tabs.setSelectedIndex(1);
			t.setRowSelectionInterval(row, last);
			Rectangle r = t.getCellRect(row, 2, true);
			// A right-button click with the popup trigger set, sent to column 2 of the first
			// selected row; the selection covers row to last.
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1,
					true, MouseEvent.BUTTON3));
		});
	}

	/** An answer to the "change the following points too?" dialog: the n-th choice. */
	private static Consumer<JDialog> choice(int n) {
		return d -> {
			// Picks the n-th radio button of the dialog, then sets OK as the option pane's value.
			all(d, JRadioButton.class).get(n).setSelected(true);
			first(d, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
		};
	}

	@Test
	void aNameEditIsCarriedOverIntoTheDataManager() throws Exception {
		CdmTourEdit cte = edit();
		assertEquals("Alpha", field(cte, "TourName").getValue());
		rename(cte, "Alpine pass");
		// The carry over item shows the menuCarryOverTour text with @pgm replaced by the program
		// name.
		assertEquals(text("menuCarryOverTour").replace("@pgm", text("cdm.progname")),
				((JMenuItem) member(cte, "jMenuItemCarryOverTour")).getText());
		carryOver(cte);
		// The carry over must reach both the table cell and the tour object the data manager
		// shows.
		assertEquals("Alpine pass", table(dm).getValueAt(0, 1));
		assertEquals("Alpine pass", shown(dm).get(0).getName());
	}

	@Test
	void trackPointEditsChangeTheTourAndItsRow() throws Exception {
		CdmTourEdit cte = edit();
		JTable tp = member(cte, "jTableTP");
		answering(() -> tp.setValueAt(Integer.valueOf(160), 10, 3), choice(0));      // one point 54 m up
		// The new altitude of 160 becomes the tour's maximum.
		assertEquals(160, cte.getTour().getAltMax());
		rightClick(cte, 20);
		JMenuItem delEndOf = member(cte, "jPMenuItemTPdelEndOf");
		onEdt(() -> delEndOf.doClick());
		// Deleting from the end at row 20 leaves rows 0 to 19, so 20 rows remain.
		assertEquals(20, tp.getRowCount());
		assertEquals(190, cte.getTour().getRecTimeInSec());
		carryOver(cte);
		// 190 seconds of recording time shows as 3 minutes 10 seconds in column 5.
		assertEquals("00:03:10", table(dm).getValueAt(0, 5), "the row takes the figures of the edited tour");
		assertEquals(160, (Integer) table(dm).getValueAt(0, 9));
	}

	@Test
	void openReplaceShowsTheOtherTourInTheTable() throws Exception {
		Path beta = dir.resolve("Beta.cdm");
		// The Beta copy moves the point at 120 with its time 14:32:00 to 200 and 14:33:20, 80
		// seconds on either way, and renames its Bridge marker to Summit.
		Files.writeString(beta, Files.readString(CdmRig.ride(dir, "Beta")).replace("120\t21.06.2023\t14:32:00", "200\t21.06.2023\t14:33:20")
				.replace("Bridge", "Summit"));
		CdmTourEdit cte = edit();
		JMenuItem open = member(cte, "jMenuItemFileOpen");
		// The first choice of repAppTourOptions is the replace taken by this test; the editor then
		// holds only Beta.
		answering(open::doClick, choose(beta.toFile()), option(text("repAppTourOptions").split(";")[0]));
		assertEquals("Beta", cte.getTour().getName());
		JTable tp = member(cte, "jTableTP");
		// Column 13 of the model holds the marker text; the asserts expect the point at 120 in row
		// 12 and the one at 200 in row 20.
		assertEquals("", tp.getModel().getValueAt(12, 13), "no marker of the replaced tour");
		assertEquals("Summit", tp.getModel().getValueAt(20, 13));
		exit(cte);
		// Only the editor's tour was replaced, so opening the first row again shows Alpha.
		assertEquals("Alpha", edit().getTour().getName(), "the replaced tour opens again");
	}

	/** An SRM text ride of 4 points at 09:00 of the day, one a minute. */
	private Path srm(String name, int day) throws Exception {
		// The fourth point carries 145 in its second column, which the append test reads back as
		// that point's pulse.
		return Files.write(dir.resolve(name + ".srmtxt"), List.of("400 20 2100 " + name, "2023 6 " + day + " TR",
				"4 60 0.2 " + name, "200 130 85 36.0 0", "210 135 86 36.0 0", "220 140 87 36.0 0", "230 145 88 36.0 0"));
	}

	@Test
	void appendingTheNextDaysRideFillsTheGapWithNewPoints() throws Exception {
		CdmTourEdit cte = edit();
		JMenuItem open = member(cte, "jMenuItemFileOpen");
		answering(open::doClick, choose(srm("Mon", 21).toFile()), option(text("repAppTourOptions").split(";")[0]));
		List<de.dalvatec.tour.TrackPoint> points = cte.getTour().getDataSet();
		int time = points.get(3).getTime();
		// The open first asks whether to save the edited tour, answered with the same choice
		// exit() uses; then the file, then the append dialog with its second radio button and the
		// second choice.
		answering(open::doClick, option(text("confSaveTourOptions").split(";")[1]), choose(srm("Tue", 22).toFile()), d -> {
			all(d, JRadioButton.class).get(1).setSelected(true);     // absolute
			option(text("repAppTourOptions").split(";")[1]).accept(d);
		});
		points = cte.getTour().getDataSet();
		// Mon is on the 21st and Tue on the 22nd, both starting at 09:00, so the gap is a day; a
		// point a minute over 24 hours gives about 1440 points.
		assertTrue(points.size() > 1000, "a point a minute through the night");
		assertEquals(time, points.get(3).getTime(), "the last point of the first ride stays");
		assertEquals(145, points.get(3).getPulse());
		assertEquals(time + 60, points.get(4).getTime());
		assertEquals(time + 120, points.get(5).getTime());
		// The filler points carry no pulse.
		assertEquals(0, points.get(5).getPulse());
	}

	@Test
	void markersGoOnlyWithTheirOwnRows() throws Exception {
		Path gamma = dir.resolve("Gamma.cdm");
		// Adds a point at 240 with the marker Farm after the Bridge line, so the tour has two
		// markers.
		Files.writeString(gamma, Files.readString(CdmRig.ride(dir, "Gamma")).replace("Bridge\n",
				"Bridge\n240\t21.06.2023\t14:34:00\t800\t132\t116\t20\t1\tFarm\n"));
		CdmTourEdit cte = edit();
		answering(((JMenuItem) member(cte, "jMenuItemFileOpen"))::doClick, choose(gamma.toFile()),
				option(text("repAppTourOptions").split(";")[0]));
		JTable tp = member(cte, "jTableTP");
		javax.swing.JTabbedPane tabs = member(cte, "jTabbedPane1");
		assertEquals(2, cte.getTour().getMarker().size());

		// a marker cell clicked while another row is selected
		onEdt(() -> {
			tabs.setSelectedIndex(1);
			tp.setRowSelectionInterval(3, 3);
			// Row 3 stays selected while the click goes to row 24, column 13, where the asserts
			// expect the Farm marker.
			Rectangle r = tp.getCellRect(24, 13, true);
			tp.dispatchEvent(new MouseEvent(tp, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1,
					true, MouseEvent.BUTTON3));
		});
		JMenuItem delMark = member(cte, "jPMenuItemTPdelMark");
		onEdt(() -> delMark.doClick());
		assertEquals(1, cte.getTour().getMarker().size());
		// Only the marker of the clicked row is deleted, not one of the selected row; the one at
		// 120 stays.
		assertEquals(120, cte.getTour().getMarker().get(0).getTime(), "the marker of the clicked row goes");

		// a block of rows before the marker
		rightClick(cte, 5, 8);
		JMenuItem delSelected = member(cte, "jPMenuItemTPdelSelected");
		onEdt(() -> delSelected.doClick());
		// Deleting the four rows 5 to 8 leaves 27 rows.
		assertEquals(27, tp.getRowCount());
		assertEquals(1, cte.getTour().getMarker().size(), "the marker after the block stays");
	}

	@Test
	void exitStaysOpenWhenCancelledOrNotSaved() throws Exception {
		CdmTourEdit cte = edit();
		rename(cte, "Unsaved");
		String[] save = text("confSaveTourOptions").split(";");
		// The third save choice cancels the exit.
		answering(((JMenuItem) member(cte, "jMenuItemExit"))::doClick, option(save[2]));
		assertTrue(cte.isShowing(), "cancel keeps the editor");
		Consumer<JDialog> noFile = d -> first(d, JFileChooser.class).cancelSelection();
		// The first save choice leads to a file chooser; cancelling it writes nothing, and the
		// editor stays open.
		answering(((JMenuItem) member(cte, "jMenuItemExit"))::doClick, option(save[0]), noFile);
		assertTrue(cte.isShowing(), "a save that wrote nothing keeps the editor");
		// Opening another tour asks the same save question and chooser, both answered and
		// cancelled, and the unsaved name is kept.
		assertEquals(2, answering(((JMenuItem) member(cte, "jMenuItemFileOpen"))::doClick, option(save[0]), noFile),
				"no other tour is opened over the unsaved one");
		assertEquals("Unsaved", cte.getTour().getName());
	}

	@Test
	void theHeartRateAreaTickedInTheInfoWindowSurvivesAMove() throws Exception {
		CdmTourEdit cte = edit();
		javax.swing.JTabbedPane tabs = member(cte, "jTabbedPane1");
		// The last tab holds the tour panel with the diagram info button.
		onEdt(() -> tabs.setSelectedIndex(tabs.getTabCount() - 1));
		TourPanel panel = member(cte, "jTourPanel");
		Field f = TourPanel.class.getDeclaredField("jBDiagramInfo");
		f.setAccessible(true);
		JToggleButton info = (JToggleButton) f.get(panel);
		// showHFarea is read with a null target, so it is a static field of TourPanel.
		Field window = TourPanel.class.getDeclaredField("info"), box = TourPanel.class.getDeclaredField("showHFarea");
		window.setAccessible(true);
		box.setAccessible(true);
		boolean shown = h.settings().isShowHF();
		onEdt(() -> info.doClick());
		// The current info window instance, compared below to see that a new one is built.
		Object before = window.get(panel);
		onEdt(() -> {
			((JCheckBox) box.get(null)).doClick();
			cte.setLocation(cte.getX() + 20, cte.getY());
			// The lambda returns null so that it is a value-returning task for onEdt.
			return null;
		});
		// Waits until the info field holds a window that is neither null nor the one seen before
		// the move.
		await("the info window built anew at the moved frame", () -> {
			try {
				return window.get(panel) != null && window.get(panel) != before;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		onEdt(() -> info.doClick());
		// The ticked box flips the heart rate setting, and the flip is still there after the
		// window was rebuilt and closed.
		assertEquals(!shown, h.settings().isShowHF());
	}

	@Test
	void theEvaluationSplitsTheTimeByTheLimitsAndTheAnalysisPlotsThePairs() throws Exception {
		CdmTourEdit cte = edit();
		TourEvaluation eval = member(cte, "jtpTourEval");
		List<ChartPanel> pies = onEdt(() -> all(eval, ChartPanel.class));
		// The evaluation shows four pie charts; the first splits the time by the pulse limits.
		assertEquals(4, pies.size());
		PieDataset pulse = ((PiePlot) pies.get(0).getChart().getPlot()).getDataset();
		double sum = 0;
		for (Object key : pulse.getKeys()) {
			sum += pulse.getValue((Comparable<?>) key).doubleValue();
		}
		// The slices of the pulse pie add up to the 300 seconds of recording time, within 0.1.
		assertEquals(300, sum, 0.1, "the recorded time, split by the pulse limits");
		// One slice for each pulse limit stored under LimitsPulseStat.
		assertEquals(h.settings().loadLimitsData("LimitsPulseStat").size(), pulse.getItemCount());

		TourAnalysis anal = member(cte, "jtpTourAnal");
		List<ChartPanel> plots = onEdt(() -> all(anal, ChartPanel.class));
		assertEquals(4, plots.size());
		XYPlot speedPulse = (XYPlot) plots.get(0).getChart().getPlot();
		// The first analysis chart plots speed against pulse with 30 points in its first series.
		assertEquals(30, speedPulse.getDataset().getItemCount(0), "one point per moving track point");
	}

	@Test
	void theDataManagerIgnoresCarryOverFromAnEditorOfTheLog() throws Exception {
		// The editor here is opened from the log, so it is found by editor() instead of edit().
		onEdt(() -> BxpPanel.editProfile(h.hub, dir.resolve("Alpha.cdm").toString(), h.hub.local));
		CdmTourEdit cte = editor();
		rename(cte, "Renamed in the log");
		carryOver(cte);
		await("the carry over", () -> true);
		// The data manager keeps its name and key although the log's editor carried over a rename.
		assertEquals("Alpha", shown(dm).get(0).getName());
		Tour inTable = shown(dm).get(0);
		assertEquals("K-Alpha", inTable.getKey());
	}
}
