/*
 * Opens reports from a hub's report menu, with the hub started in a temporary folder, and checks
 * what they show. The open helper clicks a menu item through answering, which counts and answers
 * dialogs, then finds the report panel in the frame that appeared. Tests read values back from the
 * report's components by label or type and click its buttons on the event thread. In places they
 * also check the hub's table, the settings and the ini file that the report changed.
 */
package de.dalvatec.core;

import static de.dalvatec.core.LogHub.YEAR;
import static de.dalvatec.core.LogHub.after;
import static de.dalvatec.core.LogHub.all;
import static de.dalvatec.core.LogHub.answering;
import static de.dalvatec.core.LogHub.first;
import static de.dalvatec.core.LogHub.onEdt;
import static de.dalvatec.core.LogHub.paint;
import static de.dalvatec.core.LogHub.row;
import static de.dalvatec.core.LogHub.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import de.dalvatec.ui.InputField;
import de.dalvatec.util.RitzelRechner;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The reports of the report menu, drawn from the log. */
class ReportsTest {

	@TempDir
	Path dir;

	private LogHub h;

	@AfterEach
	void close() throws Exception {
		if (h != null) {
			h.close();
		}
	}

	/** Opens a report from the menu; returns it with the number of dialogs that showed meanwhile. */
	@SafeVarargs
	private Report open(int no, List<Integer> dialogs, Consumer<JDialog>... answers) throws Exception {
		// Windows open before the click are remembered, so that only a frame the click opened is
		// searched.
		List<Window> before = List.of(Window.getWindows());
		// answering returns the number of dialogs shown during the click; it goes into the
		// caller's list because the method returns the report.
		dialogs.add(answering(() -> h.hub.getMenubar().getItemByName("rep" + no).doClick(), answers));
		// Returns null when no new showing frame holds a Report, which the callers' assertions
		// then catch.
		return onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (!before.contains(w) && w instanceof JFrame && w.isShowing()) {
					return first(((JFrame) w).getContentPane(), Report.class);
				}
			}
			return null;
		});
	}

	@Test
	void everyReportOfTheMenuOpensWithDataAndDraws() throws Exception {
		h = LogHub.start(dir, LogHub.sample());
		onEdt(() -> h.hub.setSelectedYear(text("reportAllYears")));
		for (int no : new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 18, 19, 20, 21, 22, 23, 24, 25 }) {
			List<Integer> dialogs = new ArrayList<Integer>();
			List<String> titles = new ArrayList<String>();
			// Each dialog is logged by its title and disposed so that the report can finish
			// opening; only report 19 is expected to ask, with one dialog titled tableNotice3.
			Report report = open(no, dialogs, d -> {
				titles.add(d.getTitle());
				d.dispose();
			});
			assertNotNull(report, "report " + no);
			if (no == 19) {
				assertEquals(List.of(text("tableNotice3")), titles, "19 asks for the tour to compare with");
			} else {
				assertEquals(0, dialogs.get(0), "report " + no + " showed " + titles);
			}
			assertTrue(paint(report) > 5, "report " + no + " draws");
			// The report's frame is closed before the next number is opened.
			onEdt(() -> javax.swing.SwingUtilities.getWindowAncestor(report).dispose());
		}
	}

	/** The text field that follows a label of the forecast. */
	private static String value(Report report, String label) {
		// Finds the row that holds the label and returns the text of the component right after the
		// matching label; the loop stops one short of the end, and null means no label matched.
		java.awt.Container row = row(report, label);
		for (int i = 0; i < row.getComponentCount() - 1; i++) {
			if (row.getComponent(i) instanceof JLabel && label.equals(((JLabel) row.getComponent(i)).getText())) {
				return ((JTextField) row.getComponent(i + 1)).getText();
			}
		}
		return null;
	}

	@Test
	void forecastAddsTheRemainingMonthsOfTheOtherYears() throws Exception {
		// One tour falls in the following year y, and two in the current year in July and
		// December.
		int y = YEAR + 1;
		h = LogHub.start(dir, LogHub.line("05.06." + y, "June", "01:00:00", 30.0f, 100, "Racer", "GA1", "Bike"),
				LogHub.line("10.07." + YEAR, "July", "02:00:00", 70.0f, 800, "Racer", "GA1", "Bike"),
				LogHub.line("10.12." + YEAR, "December", "02:00:00", 50.0f, 500, "Racer", "GA1", "Bike"));
		Calendar today = Calendar.getInstance();
		today.set(y, Calendar.JUNE, 15);
		onEdt(() -> {
			// today must be set before createStatistic so that the statistic is built for 15 June
			// of y.
			h.model().setTodayDate(today);
			h.model().createStatistic();
		});
		Report report = open(7, new ArrayList<Integer>());
		// 30 + 70 + 50 = 150 km and 100 + 800 + 500 = 1400 hm; both tours of the earlier year fall
		// after 15 June, so both count.
		assertEquals("150 km", value(report, "km AV: "), "this year's 30 km and July to December of the year before");
		assertEquals("1400 hm", value(report, "hm AV: "), "100 + 800 + 500 hm, December included");
		assertEquals("1400 hm", value(report, "hm MAX: "));
	}

	@Test
	void top50RanksByEnergyAndGoesToTheTour() throws Exception {
		h = LogHub.start(dir, LogHub.sample());
		onEdt(() -> h.hub.setSelectedYear(String.valueOf(YEAR)));
		Report report = open(6, new ArrayList<Integer>());
		// Column 2 of the ranking table holds the tour names.
		JTable top = first(report, JTable.class);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < top.getRowCount(); i++) {
			names.add((String) top.getValueAt(i, 2));
		}
		assertEquals(List.of("Alps", "Last ride", "Evening", "Winter lap"), names, "bike tours of all years, most energy first");

		// The loop keeps the report's last button, which is clicked as the goto button; selecting
		// row 1 picks Last ride.
		onEdt(() -> {
			top.changeSelection(1, 2, false, false);
			JButton gotoButton = null;
			for (JButton b : all(report, JButton.class)) {
				gotoButton = b;
			}
			gotoButton.doClick();
		});
		// The click switches to the log tab and selects the same tour there, and column 1 of the
		// log table holds its name.
		assertTrue(h.hub.isTabActive("tab2Label"));
		JTable log = first(h.hub.bxpTable, JTable.class);
		assertEquals("Last ride", onEdt(() -> log.getValueAt(log.getSelectedRow(), 1)));
	}

	@Test
	void gearCalculatorSavesTheChangedSetOfTheBike() throws Exception {
		h = LogHub.start(dir);
		Report report = open(15, new ArrayList<Integer>());
		// The bike choice is the combo box whose first item is Racer; if several match, the last
		// one wins.
		JComboBox<?> bikes = null;
		for (JComboBox<?> box : all(report, JComboBox.class)) {
			if (box.getItemCount() > 0 && "Racer".equals(box.getItemAt(0))) {
				bikes = box;
			}
		}
		assertEquals(List.of("Racer", "MTB"), List.of(bikes.getItemAt(0), bikes.getItemAt(1)), "the bikes of the activity");
		RitzelRechner calc = first(report, RitzelRechner.class);
		assertEquals("50,34", calc.getKBlatt());
		assertEquals("11,12,13,14,15,17,19,21,24,28", calc.getRitzel());

		// The toothed buttons toggle: 39 is added to the chainrings and 12 is removed from the
		// sprockets, as the strings below show.
		onEdt(() -> {
			for (JButton b : all(calc, JButton.class)) {
				if ("39".equals(b.getText()) || "12".equals(b.getText())) {
					b.doClick();
				}
			}
		});
		assertEquals("50,34,39", calc.getKBlatt());
		assertEquals("11,13,14,15,17,19,21,24,28", calc.getRitzel());

		JButton save = null;
		// The save button is the first button among the combo box's siblings.
		for (Component c : bikes.getParent().getComponents()) {
			if (c instanceof JButton && save == null) {
				save = (JButton) c;
			}
		}
		JButton saveButton = save;
		// Saving shows exactly one dialog, which is closed here, and writes the set to the Racer
		// equipment and to dalvatec.ini.
		assertEquals(1, answering(() -> saveButton.doClick(), d -> d.dispose()));
		assertEquals("50,34,39", h.settings().getEquipment("Racer").getChainwheels());
		String ini = Files.readString(dir.resolve("dalvatec.ini"));
		assertTrue(ini.contains("chainwheels=50,34,39"), ini);
		assertTrue(ini.contains("sprockets=11,13,14,15,17,19,21,24,28"));

		JComboBox<?> choice = bikes;
		// The calculator is looked up again after the switch, and the fresh lookup shows the MTB's
		// set.
		onEdt(() -> choice.setSelectedItem("MTB"));
		assertEquals("38,26", first(report, RitzelRechner.class).getKBlatt(), "another bike shows its own set");
	}

	@Test
	void workoutsShowTheBestAverageSpeedInKmPerHour() throws Exception {
		h = LogHub.start(dir, LogHub.line("05.06." + YEAR, "Lake", "01:30:00", 40.0f, 300, "Racer", "K0", "Bike"));
		onEdt(() -> h.hub.setSelectedYear(String.valueOf(YEAR)));
		Report report = open(2, new ArrayList<Integer>());
		// 40 km in 1.5 h is 26.666…, which is shown as 26.6, so the speed is cut to one decimal
		// instead of rounded; the label keeps three trailing spaces.
		assertEquals("26.6 km/h   ", after(report, "  " + text("bestAVS") + ": ", JLabel.class).getText(), "40 km in 1:30 h");
	}

	@Test
	void racePlannerTakesPaceAndSpeedFromTheTenKmTimePerTenKm() throws Exception {
		h = LogHub.start(dir);
		Report report = open(14, new ArrayList<Integer>());
		// The fields come in order: hours, then minutes, for the total, and index 1 of the best 10
		// km row is its minutes.
		List<InputField> total = all(row(report, text("reportRaceTM")), InputField.class);
		List<InputField> best10 = all(row(report, text("reportRaceBest10km")), InputField.class);
		onEdt(() -> {
			total.get(0).setText("3");
			total.get(1).setText("30");
			best10.get(1).setText("45");
			// The calculate button is the first button in the container around the best 10 km row.
			first(row(report, text("reportRaceBest10km")).getParent(), JButton.class).doClick();
		});
		List<String> shown = new ArrayList<String>();
		// Only the read-only fields hold results, collected in order as the pace per km and then
		// the speed.
		for (JTextField f : all(row(report, text("reportRaceTM")).getParent(), JTextField.class)) {
			if (!f.isEditable()) {
				shown.add(f.getText());
			}
		}
		// 45 minutes per 10 km is 4.5 min, or 4:30 per km, and 10 km / 0.75 h = 13.33 km/h, shown
		// as 13.3; the 3:30 total takes no part.
		assertEquals(List.of("4:30", "13.3"), shown, "45:00 for 10 km, whatever the race distance (a marathon)");
	}
}
