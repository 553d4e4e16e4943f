/*
 * Checks the views beside the log's tour table on a sample log written by LogHub.start into a
 * temporary folder. Each test starts its own hub, switches to a view with tab(key) and reads that
 * view's Swing components or the hub's data, driving dialogs through answering. Some tests restart
 * the hub to prove that what a view saved is read back the same way. The tree table test also
 * checks that JTreeTable keeps its selected node while rows open above it.
 */
package de.dalvatec.core;

import static de.dalvatec.core.LogHub.YEAR;
import static de.dalvatec.core.LogHub.all;
import static de.dalvatec.core.LogHub.answering;
import static de.dalvatec.core.LogHub.button;
import static de.dalvatec.core.LogHub.choose;
import static de.dalvatec.core.LogHub.first;
import static de.dalvatec.core.LogHub.onEdt;
import static de.dalvatec.core.LogHub.option;
import static de.dalvatec.core.LogHub.paint;
import static de.dalvatec.core.LogHub.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalvatec.core.ui.TourPreview;
import de.dalvatec.datamodel.MaintenanceData;
import de.dalvatec.datamodel.PlanningData;
import de.dalvatec.ui.InputField;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JWindow;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The views beside the tour table: overview, statistic, calendar, maintenance, planning, training plan and the tour preview. */
class LogViewsTest {

	@TempDir
	Path dir;

	private LogHub h;

	/**
	 * JUnit makes a new instance per test, so h is null when a test failed before starting its
	 * hub, and there is nothing to close.
	 */
	@AfterEach
	void close() throws Exception {
		if (h != null) {
			h.close();
		}
	}

	/**
	 * Activates the tab by its label key, then returns the component shown in the first tabbed
	 * pane of the hub, read in a separate event-thread task.
	 */
	private Component tab(String key) throws Exception {
		onEdt(() -> h.hub.activateTab(key));
		return onEdt(() -> first(h.hub, JTabbedPane.class).getSelectedComponent());
	}

	@Test
	void overviewShowsTotalsAndItsRecordsLeadToTheTour() throws Exception {
		h = LogHub.start(dir, LogHub.sample());
		Overview overview = (Overview) tab("tab1Label");
		List<String> texts = new ArrayList<String>();
		for (javax.swing.text.JTextComponent t : all(overview, javax.swing.text.JTextComponent.class)) {
			texts.add(t.getText());
		}
		for (javax.swing.JLabel l : all(overview, javax.swing.JLabel.class)) {
			texts.add(l.getText());
		}
		// The totals appear as text in either text components or labels, so both are collected.
		assertTrue(texts.contains("255"), "the bike kilometres of all years: " + texts);
		assertTrue(texts.contains("3400"), "and their climb");

		JButton best = null;
		for (JButton b : all(overview, JButton.class)) {
			// The loop keeps the last button whose text is the record date.
			if (("05.06." + YEAR).equals(b.getText())) {
				best = b;
			}
		}
		assertNotNull(best, "the longest tour is a record");
		JButton record = best;
		onEdt(() -> record.doClick());
		// A record button switches to the tour table and selects that tour.
		assertTrue(h.hub.isTabActive("tab2Label"));
		JTable log = first(h.hub.bxpTable, JTable.class);
		assertEquals("Alps", onEdt(() -> log.getValueAt(log.getSelectedRow(), 1)));
		// paint returns a count that must be above 5, so the overview draws more than a plain
		// background.
		assertTrue(paint(overview) > 5);
	}

	@Test
	void statisticSumsEachMonthOfEachYear() throws Exception {
		h = LogHub.start(dir, LogHub.sample());
		Statistic statistic = (Statistic) tab("tab4Label");
		JTable table = first(statistic, JTable.class);
		int row = onEdt(() -> {
			for (int r = 0; r < table.getRowCount(); r++) {
				// Column 0 holds the year as a string; with no such row, row stays -1 and the next
				// reads fail.
				if (String.valueOf(YEAR).equals(table.getValueAt(r, 0))) {
					return r;
				}
			}
			return -1;
		});
		// Column m holds month m, so column 6 is June and column 12 December; column 7, July, is 0
		// for bikes.
		assertEquals("165", table.getValueAt(row, 6), "bike km of June");
		assertEquals("60", table.getValueAt(row, 12), "bike km of December");
		assertEquals("0", table.getValueAt(row, 7), "runs are another activity");
		// The last row holds the maxima; June's 165 is also the highest month.
		assertEquals("MAX", table.getValueAt(table.getRowCount() - 1, 0));
		assertEquals("165", table.getValueAt(table.getRowCount() - 1, 6));

		onEdt(() -> first(statistic, JList.class).setSelectedIndex(1));
		// The second entry of the list switches the table from kilometres to climb.
		assertEquals("2800", table.getValueAt(row, 6), "climb of June");
		onEdt(() -> all(statistic, javax.swing.JCheckBox.class).get(1).doClick());
		// The second check box sums the months up, so December holds the climb of the whole year.
		assertEquals("3200", table.getValueAt(row, 12), "climb summed up to December");
	}

	@Test
	void calendarShowsTheToursOfADayAndTakesANewOne() throws Exception {
		h = LogHub.start(dir, LogHub.sample());
		BxpCalendar calendar = (BxpCalendar) tab("tab7Label");
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0 and JUNE is 5; in March of the year after YEAR this gives
		// 12 + 2 - 5 = 9 steps back.
		int back = (now.get(Calendar.YEAR) - YEAR) * 12 + now.get(Calendar.MONTH) - Calendar.JUNE;
		onEdt(() -> {
			for (int i = 0; i < back; i++) {
				for (JButton b : all(calendar, JButton.class)) {
					if ("p".equals(b.getActionCommand())) {
						// Each step clicks every button with the action command p.
						b.doClick();
					}
				}
			}
		});
		JButton fifth = day(calendar, "5");
		assertTrue(fifth.getText().contains("Alps") && fifth.getText().contains("120 km 2500 hm"), fifth.getText());
		assertNotNull(fifth.getIcon(), "a thumbnail of the tour");
		// Day 6 has no tour, so its text shows no kilometres.
		assertFalse(day(calendar, "6").getText().contains("km"));

		onEdt(() -> day(calendar, "20").doClick());
		JWindow dayView = onEdt(() -> {
			for (Window w : Window.getWindows()) {
				// The day view is the first showing JWindow that contains buttons.
				if (w instanceof JWindow && w.isShowing() && !all((JWindow) w, JButton.class).isEmpty()) {
					return (JWindow) w;
				}
			}
			return null;
		});
		// The second comma-separated entry of calendarOptions is the name of the button that makes
		// a new tour.
		String newTour = text("calendarOptions").split(",")[1];
		answering(() -> {
			for (JButton b : all(dayView, JButton.class)) {
				if (newTour.equals(b.getName())) {
					b.doClick();
				}
			}
		}, d -> {
			LogHub.after(d, text("Tour"), JComboBox.class).getEditor().setItem("Calendar ride");
			LogHub.after(d, text("diagramLabelDST") + " [km]", InputField.class).setText("15");
			option(javax.swing.JOptionPane.OK_OPTION).accept(d);
		});
		// The 15 km entered are added to the day's total.
		assertTrue(day(calendar, "20").getText().contains("60 km 300 hm"), "Evening and the new tour of that day");
	}

	private static JButton day(BxpCalendar calendar, String day) {
		for (JButton b : all(calendar, JButton.class)) {
			// Day buttons are matched by name; null is returned when none matches.
			if (day.equals(b.getName())) {
				return b;
			}
		}
		return null;
	}

	@Test
	void maintenanceEntryIsSavedAndCountsTheKilometresSince() throws Exception {
		h = LogHub.start(dir, LogHub.sample());
		MaintenanceView view = (MaintenanceView) tab("tab8Label");
		answering(() -> buttonText(view, text("maintenanceNew")).doClick(), d -> {
			// The first combo box of the dialog is the equipment, the second the reason, which is
			// both typed and selected.
			JComboBox<?> equip = all(d, JComboBox.class).get(0);
			equip.setSelectedItem("Racer");
			JComboBox<?> reason = all(d, JComboBox.class).get(1);
			reason.getEditor().setItem("Chain");
			reason.setSelectedItem("Chain");
			LogHub.after(d, text("maintenanceComment") + ":", InputField.class).setText("new chain");
			option(javax.swing.JOptionPane.OK_OPTION).accept(d);
		});
		assertEquals(1, h.hub.maintenance.entries.size());
		MaintenanceData chain = h.hub.maintenance.entries.get(0);
		assertEquals("Racer", chain.equip);
		assertEquals("Chain", chain.getReason());
		assertEquals("new chain", chain.getComment());
		// The entry is written to the maintenance file at once, with 0 after the comment.
		assertTrue(Files.readString(h.file("maintenancefile").toPath()).contains(";Racer;Chain;new chain;0;"));

		// Dating the entry to 10.06. makes the summary count only the Racer tours after that day,
		// 45 km.
		chain.date = "10.06." + YEAR;
		assertEquals(45, (int) h.model().summaryLastMaintenanceEntry(h.hub.maintenance, chain, "01.01.1900", 0, "-").getDst(),
				"only the Racer tours since the chain change");
		assertEquals(2, h.model().summaryMaintenance(h.hub.maintenance, chain, "01.01.1900", 0, "-").size());
	}

	@Test
	void alarmFiresWhenTheDistanceSinceTheLastMaintenanceIsReached() throws Exception {
		h = LogHub.start(dir, LogHub.sample());
		MaintenanceData alarm = new MaintenanceData();
		alarm.date = "01.01." + YEAR;
		alarm.equip = "Racer";
		alarm.reason = "Chain";
		alarm.comment = "";
		alarm.setType(MaintenanceData.ALARM);
		alarm.setDistance(150);
		h.hub.maintenance.entries.add(alarm);
		// 165 Racer km since 01.01. reach the alarm distance of 150.
		assertTrue(h.model().checkMaintenanceAlarms(h.hub.maintenance), "165 Racer km since the bike came");

		MaintenanceData change = new MaintenanceData();
		change.date = "10.06." + YEAR;
		change.equip = "Racer";
		change.reason = "Chain";
		change.comment = "";
		h.hub.maintenance.entries.add(change);
		// The chain change of 10.06. restarts the count: 45 km are below 150.
		assertFalse(h.model().checkMaintenanceAlarms(h.hub.maintenance), "45 km since the chain change");

		// With 40 km the alarm fires again, and the view shows exactly one dialog with the alarm
		// title.
		alarm.setDistance(40);
		MaintenanceView view = (MaintenanceView) tab("tab8Label");
		List<String> titles = new ArrayList<String>();
		answering(() -> view.checkAlarms(h.hub.maintenance.entries), d -> {
			titles.add(d.getTitle());
			d.dispose();
		});
		assertEquals(List.of(text("maintenanceAlarmTitle")), titles);
	}

	private static JButton buttonText(java.awt.Container c, String label) {
		for (JButton b : all(c, JButton.class)) {
			if (label.equals(b.getText())) {
				return b;
			}
		}
		// Fails the test with the missing label instead of returning null.
		throw new AssertionError("no button " + label);
	}

	@Test
	void planningKeepsItsTrackRelativeToTheDataFolder() throws Exception {
		h = LogHub.start(dir, LogHub.sample());
		File track = LogHub.ride(Files.createDirectory(dir.resolve("routes")), "pass", 20, 1, 7);
		PlanningView view = (PlanningView) tab("tab9Label");
		answering(() -> buttonText(view, text("planningNew")).doClick(), d -> {
			LogHub.after(d, text("planningName") + ":", InputField.class).setText("Alpine pass");
			javax.swing.JRadioButton file = LogHub.after(d, text("planningTrack") + ":", javax.swing.JRadioButton.class);
			// The radio click and OK run later on the event thread, after this answer returns, so
			// that the file chooser answered by choose(track) can appear.
			javax.swing.SwingUtilities.invokeLater(() -> {
				file.doClick();
				option(javax.swing.JOptionPane.OK_OPTION).accept(d);
			});
		}, choose(track));
		assertEquals(1, h.hub.planning.entries.size());
		// The file stores the track relative to the data folder as routes/pass.tcx.
		assertTrue(Files.readString(h.file("planningfile").toPath()).contains(";Alpine pass; ;routes/pass.tcx"));

		LogHub again = h.restart();
		PlanningData plan = again.hub.planning.entries.get(0);
		// After a restart the relative path is resolved against the data folder to the full path
		// of the track.
		assertEquals(track.getPath(), plan.getGpstrack(), "read back against the data folder");
		PlanningView reread = (PlanningView) onEdt(() -> {
			again.hub.activateTab("tab9Label");
			return first(again.hub, JTabbedPane.class).getSelectedComponent();
		});
		onEdt(() -> first(reread, JList.class).setSelectedIndex(0));
		// answering gets no answers here and its result must be 0, so showing the track raises no
		// dialog.
		assertEquals(0, answering(() -> buttonText(reread, text("planningShw")).doClick()), "the track shows on the map");
	}

	@Test
	void trainingPlanKeepsUnitsAndMilestonesInWeeks() throws Exception {
		h = LogHub.start(dir, LogHub.sample());
		tab("tab5Label");
		Calendar monday = Calendar.getInstance();
		// 2 June of YEAR is used as the Monday of the week checked below.
		monday.set(YEAR, Calendar.JUNE, 2);
		Calendar wednesday = (Calendar) monday.clone();
		wednesday.set(Calendar.DAY_OF_MONTH, 4);
		answering(() -> h.hub.train.createTrainEntry(monday), option(javax.swing.JOptionPane.OK_OPTION));
		answering(() -> h.hub.train.createTrainEntry(wednesday), d -> {
			LogHub.after(d, text("trainValueTitle") + ": ", InputField.class).setText("90");
			option(javax.swing.JOptionPane.OK_OPTION).accept(d);
		});
		onEdt(() -> h.hub.train.insertMilestone());

		// One node for week 23 with its two units, and a milestone without children.
		assertEquals(List.of(YEAR + " KW23 [2]", "Milestone [0]"), weeks(h));
		String plan = Files.readString(h.file("trainfile").toPath());
		assertTrue(plan.contains("[02.06." + YEAR + "-"), plan);
		assertTrue(plan.contains("GA1=90"), plan);
		assertTrue(plan.contains("[Milestone "), plan);

		List<Integer> colours = new ArrayList<Integer>();
		answering(() -> buttonText(h.hub.train, text("trainReport1")).doClick(), d -> {
			try {
				colours.add(paint(d.getContentPane()));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			d.dispose();
		});
		// The report dialog's content must draw more than 5 colours.
		assertTrue(colours.get(0) > 5, "the graphic of the plan draws");

		LogHub again = h.restart();
		assertEquals(List.of(YEAR + " KW23 [2]", "Milestone [0]"), weeks(again), "read back into the same week");
		assertTrue(paint(first(again.hub.train, JTable.class)) > 3);

		// the selected row stays selected while another node opens
		de.dalvatec.train.JTreeTable table = first(again.hub.train, de.dalvatec.train.JTreeTable.class);
		javax.swing.JTree tree = table.getTree();
		int[] rows = onEdt(() -> {
			int[] r = new int[2];
			for (int i = 0; i < tree.getRowCount(); i++) {
				String node = String.valueOf(table.getValueAt(i, 0));
				// Week nodes contain KW and milestones start with Milestone; r[0] keeps the last
				// week row and r[1] the milestone row.
				if (node.contains(" KW") || node.startsWith("Milestone")) {
					r[node.startsWith("Milestone") ? 1 : 0] = i;
				}
			}
			return r;
		});
		onEdt(() -> {
			tree.collapseRow(rows[0]);
			table.setRowSelectionInterval(rows[1], rows[1]);
		});
		Object milestone = onEdt(() -> tree.getLastSelectedPathComponent());
		// JTreeTable refreshes the table and restores the tree's selected paths in a task queued
		// with invokeLater, so this expand is read back in a later event-thread task.
		onEdt(() -> tree.expandRow(rows[0]));
		assertEquals(milestone, onEdt(() -> tree.getLastSelectedPathComponent()));
		// After the refresh the selection must be one row, the milestone's, not its old row index.
		assertEquals(1, table.getSelectedRowCount());
	}

	/** The nodes under the root of the plan: weeks with their number of units, and milestones. */
	private static List<String> weeks(LogHub hub) {
		de.dalvatec.train.TrainPlanModel plan = hub.model().getTrainModel();
		Object root = plan.getRoot();
		List<String> nodes = new ArrayList<String>();
		for (int i = 0; i < plan.getChildCount(root); i++) {
			Object n = plan.getChild(root, i);
			nodes.add(plan.getValueAt(n, 0) + " [" + plan.getChildCount(n) + "]");
		}
		// Sorted so the comparison does not depend on the model's child order.
		java.util.Collections.sort(nodes);
		return nodes;
	}

	@Test
	void previewOfATourWithOnlyAProfileShowsItsMapAndLaps() throws Exception {
		// The third sample line gets the profile path in place of its three empty fields.
		String line = LogHub.sample()[2].replace("'';'';''", "'" + YEAR + "/profile.tcx';'';''");
		h = LogHub.start(dir, line);
		LogHub.ride(Files.createDirectory(dir.resolve(String.valueOf(YEAR))), "profile", 20, 20, 6);
		// The tour table shows the tour only once its year is selected.
		onEdt(() -> h.hub.setSelectedYear(String.valueOf(YEAR)));
		JTable log = first(h.hub.bxpTable, JTable.class);
		onEdt(() -> log.changeSelection(0, 1, false, false));
		answering(() -> button(h.hub.bxpTable, "tableWrk").doClick());

		TourPreview preview = first(h.hub.bxpTable, TourPreview.class);
		JTabbedPane tabs = first(preview, JTabbedPane.class);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.add(tabs.getTitleAt(i));
		}
		assertTrue(titles.contains(text("gps.profilLabel")), titles.toString());
		assertTrue(titles.contains(text("table.gps")), "the map is drawn from the profile: " + titles);
		assertTrue(titles.contains(text("gps.lapstitel")), titles.toString());
		onEdt(() -> {
			// Sizes are set by hand and laid out so the profile chart has an area to paint into.
			tabs.setSize(600, 400);
			tabs.setSelectedIndex(0);
			tabs.doLayout();
			tabs.getSelectedComponent().setSize(580, 360);
			((java.awt.Container) tabs.getSelectedComponent()).doLayout();
		});
		assertTrue(paint(tabs.getSelectedComponent()) > 5, "the profile chart draws");

		onEdt(() -> log.changeSelection(0, 1, false, false));
		answering(() -> button(h.hub.bxpTable, "tableAttach1").doClick());
		de.dalvatec.graphic.ChartViewer viewer = null;
		// Polls up to 50 times at 100 ms, about five seconds, for a showing chart viewer.
		for (int i = 0; i < 50 && viewer == null; i++) {
			Thread.sleep(100);
			viewer = onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof de.dalvatec.graphic.ChartViewer && w.isShowing() && w.isDisplayable()) {
						return (de.dalvatec.graphic.ChartViewer) w;
					}
				}
				return null;
			});
		}
		assertNotNull(viewer, "the profile opens in the chart viewer");
		assertTrue(paint(viewer.getContentPane()) > 5);
	}
}
