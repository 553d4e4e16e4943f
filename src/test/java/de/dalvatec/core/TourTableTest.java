/*
 * Drives the tour table of a started logbook through its menu, buttons and dialogs, and checks
 * both the rows it shows and the entries the model holds. Each test calls start(), which opens a
 * hub on the sample logbook in a temporary folder and selects the sample year; close() shuts that
 * hub after every test. Dialogs are answered in order by the consumers passed to answering(),
 * which returns how many dialogs appeared. Swing work runs through onEdt, rows are matched by the
 * name in column 1, and entries are read back from the model.
 */
package de.dalvatec.core;

import static de.dalvatec.core.LogHub.YEAR;
import static de.dalvatec.core.LogHub.after;
import static de.dalvatec.core.LogHub.all;
import static de.dalvatec.core.LogHub.answering;
import static de.dalvatec.core.LogHub.button;
import static de.dalvatec.core.LogHub.first;
import static de.dalvatec.core.LogHub.onEdt;
import static de.dalvatec.core.LogHub.option;
import static de.dalvatec.core.LogHub.row;
import static de.dalvatec.core.LogHub.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalvatec.core.ui.KmComboBox;
import de.dalvatec.datamodel.TourEntry;
import de.dalvatec.ui.InputField;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of the tour table: new, edit, copy and delete entries, attachments, filters and search. */
class TourTableTest {

	/**
	 * JUnit gives each test a new empty folder, so no test sees the logbook files another test
	 * wrote.
	 */
	@TempDir
	Path dir;

	/**
	 * Set by start() and closed by close(); it stays null in a test that never calls start().
	 */
	private LogHub h;

	@AfterEach
	void close() throws Exception {
		if (h != null) {
			h.close();
		}
	}

	/**
	 * The year is set on the event thread so the table lists the sample year's tours before any
	 * test reads rows.
	 */
	private LogHub start() throws Exception {
		h = LogHub.start(dir, LogHub.sample());
		onEdt(() -> h.hub.setSelectedYear(String.valueOf(YEAR)));
		return h;
	}

	/**
	 * The JTable is looked up again on every call rather than kept, so each helper reads the table
	 * that is currently in the panel.
	 */
	private JTable table() {
		return first(h.hub.bxpTable, JTable.class);
	}

	/** Names in the table, in the order shown. */
	private List<String> rows() throws Exception {
		// onEdt runs the lambda on the Swing event thread and hands back its result, so the rows
		// are read while the table cannot change.
		return onEdt(() -> {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < table().getRowCount(); i++) {
				names.add((String) table().getValueAt(i, 1));
			}
			return names;
		});
	}

	/**
	 * Clears the selection first, so only the rows named here end up selected.
	 */
	private void select(String... names) throws Exception {
		onEdt(() -> {
			table().clearSelection();
			for (String name : names) {
				for (int i = 0; i < table().getRowCount(); i++) {
					if (name.equals(table().getValueAt(i, 1))) {
						// toggle=true adds this row to the selection instead of replacing it. If a
						// name were passed twice, the second pass would deselect its row again.
						table().changeSelection(i, 1, true, false);
					}
				}
			}
		});
	}

	/**
	 * Returns the first model entry with this name, or null if there is none; the delete test
	 * relies on that null.
	 */
	private TourEntry entry(String name) {
		for (TourEntry e : entries()) {
			if (e.name.equals(name)) {
				return e;
			}
		}
		return null;
	}

	private List<TourEntry> entries() {
		return LogHub.entries(h.model());
	}

	/** Fills the tour form: name, time h:m, distance and area; the other fields keep their values. */
	private static Consumer<JDialog> form(String name, String hours, String minutes, String dst, String area) {
		// Each field is found by the label that comes before it in the dialog, so a renamed label
		// text breaks this lookup.
		return d -> {
			JComboBox<?> nameBox = after(d, text("Tour"), JComboBox.class);
			nameBox.getEditor().setItem(name);
			// The time row holds two input fields, hours first and minutes second.
			List<InputField> time = all(row(d, text("diagramLabelTM")), InputField.class);
			time.get(0).setText(hours);
			time.get(1).setText(minutes);
			after(d, text("diagramLabelDST") + " [km]", InputField.class).setText(dst);
			after(d, text("tableFilterArea"), JComboBox.class).setSelectedItem(area);
			// Pressing OK is the last step, so the dialog is filled in completely before it
			// closes.
			option(JOptionPane.OK_OPTION).accept(d);
		};
	}

	@Test
	void newEntryFromTheMenuIsListedAndSaved() throws Exception {
		start();
		// Showing all years lets rows() list the new entry whatever year it falls in.
		onEdt(() -> h.hub.setSelectedYear(text("reportAllYears")));
		// Returns the number of dialogs that were shown; only the form appears here, so 1 is
		// expected.
		int shown = answering(() -> h.hub.getMenubar().getItemByName("newEntry").doClick(),
				form("Morning ride", "1", "30", "42,5", "GA2"));

		assertEquals(1, shown);
		TourEntry e = entry("Morning ride");
		// The form was given "42,5" with a comma and the entry holds 42.5, so the form reads a
		// decimal comma.
		assertEquals(42.5f, e.dst);
		assertEquals("01:30:00", e.tm);
		assertEquals("GA2", e.trainevent);
		// The form leaves these fields alone, so activity, equipment and category come from the
		// hub's current choices.
		assertEquals("Bike", e.activity, "the activity chosen in the main view");
		assertEquals("Racer", e.equipment, "the default equipment of the activity");
		assertEquals(List.of("Training"), e.category, "the default category");
		assertTrue(rows().contains("Morning ride"));

		// exitAction writes the log file; the stored line uses a dot decimal, 42.5.
		h.hub.exitAction();
		assertTrue(java.nio.file.Files.readString(h.file("toursfile").toPath()).contains(";Morning ride;01:30:00;42.5;"));
	}

	@Test
	void cancelledFormAddsNothing() throws Exception {
		start();
		answering(() -> h.hub.bxpTable.newEntry(), d -> {
			after(d, text("Tour"), JComboBox.class).getEditor().setItem("Never");
			option(JOptionPane.CANCEL_OPTION).accept(d);
		});
		// The sample logbook holds six tours, so this count shows the cancelled form added none.
		assertEquals(6, h.model().getTotalNumTours());
	}

	@Test
	void badNumberAsksAgain() throws Exception {
		start();
		// Three answers, one for each dialog: the form with "ten", OK on the error message, and
		// the form again with "10".
		int shown = answering(() -> h.hub.bxpTable.newEntry(), form("Typo", "1", "0", "ten", "GA1"), option(JOptionPane.OK_OPTION),
				form("Typo", "1", "0", "10", "GA1"));
		assertEquals(3, shown, "form, error message, form again");
		assertEquals(10.0f, entry("Typo").dst);
	}

	@Test
	void editKeepsTheKeyAndRaisesTheChangeId() throws Exception {
		start();
		TourEntry old = entry("Evening");
		select("Evening");
		answering(() -> button(h.hub.bxpTable, "tableChange").doClick(), d -> {
			// The edit form opens with the stored distance, 45.0, before it is changed to 47.
			assertEquals("45.0", after(d, text("diagramLabelDST") + " [km]", InputField.class).getText());
			after(d, text("diagramLabelDST") + " [km]", InputField.class).setText("47");
			option(JOptionPane.OK_OPTION).accept(d);
		});

		TourEntry changed = entry("Evening");
		assertEquals(47.0f, changed.dst);
		// The key persid stays the same, while changeid goes up by one for each saved edit.
		assertEquals(old.persid, changed.persid);
		assertEquals(old.changeid + 1, changed.changeid);
		assertEquals("01:30:00", changed.tm);
		assertEquals("Racer", changed.equipment);
		assertEquals(List.of("Training"), changed.category, "an edited tour keeps its category");
		assertEquals(6, h.model().getTotalNumTours());
	}

	@Test
	void editWithoutSelectionOnlyWarns() throws Exception {
		start();
		// With nothing selected, the change button only shows an error dialog.
		onEdt(() -> table().clearSelection());
		List<String> titles = new ArrayList<String>();
		answering(() -> button(h.hub.bxpTable, "tableChange").doClick(), d -> {
			titles.add(d.getTitle());
			d.dispose();
		});
		assertEquals(List.of("Error"), titles);
		// changeid is still the sample value 1, so the entry was not saved again.
		assertEquals(1, entry("Evening").changeid);
	}

	@Test
	void copyMakesANewEntryOfToday() throws Exception {
		start();
		TourEntry old = entry("Alps");
		select("Alps");
		// The copy form is confirmed without changes.
		answering(() -> button(h.hub.bxpTable, "tableCopy").doClick(), option(JOptionPane.OK_OPTION));

		assertEquals(7, h.model().getTotalNumTours());
		Calendar today = h.model().getTodayDate();
		TourEntry copy = null;
		for (TourEntry e : entries()) {
			// The copy keeps the name "Alps", so it is told apart from the original by its
			// different persid.
			if (e.name.equals("Alps") && e.persid != old.persid) {
				copy = e;
			}
		}
		// Calendar.MONTH counts from zero, hence the +1; for example, 5 March gives "05.03."
		// followed by the year.
		assertEquals(String.format("%02d.%02d.%04d", today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1,
				today.get(Calendar.YEAR)), copy.date);
		assertEquals(120.0f, copy.dst);
		assertEquals("WSA", copy.trainevent);
		// The original keeps its own date; only the copy is dated today.
		assertEquals("05.06." + YEAR, old.date);
	}

	@Test
	void deleteRemovesTheSelectedRowsAfterConfirmation() throws Exception {
		start();
		// Both tours are selected again before the second try, so the delete does not depend on
		// what the cancelled dialog left selected.
		select("Alps", "Evening");
		answering(() -> button(h.hub.bxpTable, "tableDel").doClick(), option(JOptionPane.CANCEL_OPTION));
		assertEquals(6, h.model().getTotalNumTours());

		select("Alps", "Evening");
		answering(() -> button(h.hub.bxpTable, "tableDel").doClick(), option(JOptionPane.OK_OPTION));
		// Two selected rows are deleted: 6 − 2 = 4.
		assertEquals(4, h.model().getTotalNumTours());
		assertEquals(null, entry("Alps"));
		assertEquals(null, entry("Evening"));
		assertFalse(rows().contains("Alps"));
	}

	@Test
	void filtersNarrowTheRows() throws Exception {
		start();
		// Of the six sample tours, only these three are bike tours of the selected year.
		assertEquals(List.of("Alps", "Evening", "Last ride"), sorted(rows()), "only bike tours of the chosen year");

		JComboBox<?> area = null;
		for (JComboBox<?> box : all(h.hub.bxpTable, JComboBox.class)) {
			// The area filter box is recognised by its first item, the filter's label text.
			if (box.getItemCount() > 0 && text("tableFilterArea").equals(box.getItemAt(0))) {
				area = box;
			}
		}
		JComboBox<?> areaFilter = area;
		// Selecting "WSA" leaves only Alps, the one tour of that area.
		onEdt(() -> areaFilter.setSelectedItem("WSA"));
		onEdt(() -> h.hub.bxpTable.repaint());
		assertEquals(List.of("Alps"), rows());
		// Going back to index 0, the label item, lifts the area filter before the next filter is
		// checked.
		onEdt(() -> areaFilter.setSelectedIndex(0));

		onEdt(() -> {
			String tip = text("tableFunnel");
			List<javax.swing.AbstractButton> funnels = new ArrayList<javax.swing.AbstractButton>();
			for (javax.swing.AbstractButton b : all(h.hub.bxpTable, javax.swing.AbstractButton.class)) {
				if (tip.equals(b.getToolTipText())) {
					funnels.add(b);
				}
			}
			// Several buttons share the funnel tooltip; the second one is the one this test clicks
			// before using the distance box.
			funnels.get(1).doClick();
		});
		KmComboBox km = first(h.hub.bxpTable, KmComboBox.class);
		onEdt(() -> km.setSelectedItem("50"));
		// With "50", Evening's 45 km drops out, while Alps (120 km) and Last ride stay.
		assertEquals(List.of("Alps", "Last ride"), sorted(rows()));
		onEdt(() -> km.setSelectedIndex(0));

		onEdt(() -> {
			// The lower-case "eve" still finds "Evening".
			after(h.hub.bxpTable, text("Tour") + ": ", InputField.class).setText("eve");
			h.hub.bxpTable.repaint();
		});
		assertEquals(List.of("Evening"), rows(), "the name filter ignores the case");
	}

	@Test
	void filtersFollowTheActivityAndCategory() throws Exception {
		start();
		onEdt(() -> h.model().setActActivity(text("reportAllActivities")));
		onEdt(() -> h.hub.bxpTable.repaint());
		// With all activities, five rows appear: the three bike tours plus two more of the
		// selected year.
		assertEquals(5, rows().size());

		// Race is switched off in the category map before Training is chosen, so tours of the Race
		// category are hidden.
		h.model().getActCategories().put("Race", false);
		onEdt(() -> h.model().setActCategory("Training"));
		onEdt(() -> h.hub.bxpTable.repaint());
		assertEquals(List.of("City run", "Evening", "Last ride"), sorted(rows()));
	}

	@Test
	void searchSelectsTheFoundTours() throws Exception {
		start();
		// No dialog answers are given; the search opens as a frame, not as a dialog.
		answering(() -> button(h.hub.bxpTable, "tableFind").doClick());
		Report search = onEdt(() -> {
			// The search view is found as the showing frame whose first content component is a
			// Report.
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w.isShowing() && w instanceof javax.swing.JFrame && ((javax.swing.JFrame) w).getContentPane().getComponentCount() > 0
						&& ((javax.swing.JFrame) w).getContentPane().getComponent(0) instanceof Report) {
					return (Report) ((javax.swing.JFrame) w).getContentPane().getComponent(0);
				}
			}
			return null;
		});
		onEdt(() -> {
			after(search, text("reportRecherche") + ": ", javax.swing.JTextField.class).setText("a");
			after(search, text("diagramLabelDST") + " > ", JComboBox.class).setSelectedItem("40");
			for (javax.swing.JButton b : all(search, javax.swing.JButton.class)) {
				if (text("reportRechercheBut").equals(b.getText())) {
					b.doClick();
				}
			}
		});
		// The result table fills in later, so it is polled every 100 ms for up to 50 tries, about
		// five seconds, until it has rows.
		JTable found = null;
		for (int i = 0; i < 50 && (found == null || found.getRowCount() == 0); i++) {
			Thread.sleep(100);
			found = onEdt(() -> first(search, JTable.class));
		}
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < found.getRowCount(); i++) {
			names.add((String) found.getValueAt(i, 1));
		}
		// Evening has 45 km but no "a" in its name, so it is not found.
		assertEquals(List.of("Alps", "Last ride"), sorted(names), "name holds 'a' and more than 40 km");
	}

	/**
	 * Sorts a copy, so the caller's list keeps the table order; it is used where only the set of
	 * names matters.
	 */
	private static List<String> sorted(List<String> list) {
		List<String> s = new ArrayList<String>(list);
		java.util.Collections.sort(s);
		return s;
	}
}
