package de.dalvatec.cdm;

import static de.dalvatec.core.LogHub.first;
import static de.dalvatec.core.LogHub.onEdt;

import de.dalvatec.core.LogHub;
import de.dalvatec.tour.Tour;

import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.MenuElement;

/**
 * Test helper for the data manager, the devices and the formats: a ride in the program's own CDM
 * format, its memory image from the cycle computer stand-in, and the data manager tab of a
 * signed-in main view.
 */
public final class CdmRig {

	/**
	 * Static helpers only; never instantiated.
	 */
	private CdmRig() {
	}

	/** Start date and time of the sample ride (a HAC5 takes the year from the transfer date). */
	public static final String DATE = "21.06.2023", TIME = "14:30:00";

	/**
	 * A ride of 5 minutes in 10 s points: 1 km, climbing 20 m, pulse 100 to 160, one marker at 2
	 * minutes. The lines given go into the [Tour] section; "-Key" leaves out the key.
	 */
	public static Path ride(Path dir, String name, String... tourLines) throws Exception {
		// The fixed sections up to "[Tour]". The device totals in [CCSettings] match the track
		// points below: 1201000 m is the start odometer 1200000 plus the 1000 m ridden, over 300
		// s, climbing 20 m.
		List<String> l = new ArrayList<String>(List.of("[CDMParams]", "Version=12", "", "[Biker]", "Lastname=Rider",
				"Firstname=Tess", "Weight=75.0", "Height=180", "", "[Bike]", "Type=Racer", "activity=Bike", "",
				"[CCSettings]", "ccDevice=CDMFile", "ccDevWheelperimeter=2100;mm", "ccDevTotalDist=1201000;m",
				"ccDevTotalTime=300;s", "ccDevTotalHeightGain=20;m", "ccDevTotalHeightLoss=0;m", "", "[Tour]"));
		// Caller lines go in first, then "Key=K-<name>" unless "-Key" was given, then the fixed
		// tour lines. So a caller's line comes before a fixed line with the same key.
		boolean key = true;
		for (String t : tourLines) {
			if (t.equals("-Key")) {
				key = false;
			} else {
				l.add(t);
			}
		}
		if (key) {
			l.add("Key=K-" + name);
		}
		l.addAll(List.of("Mode=Bike1", "Name=" + name, "TrainArea=GA1", "StartDate=" + DATE, "StartTime=" + TIME,
				"StartOdometer=1200000", "RecordingInterval=10", "", "[Note]", "Evening ride", "", "[Marks]",
				"120\t21.06.2023\t14:32:00\t400\t124\t108\t20\t1\tBridge", "", "[TrackPoints]"));
		// 31 points, at 0 to 300 s in 10 s steps. At s = 150 the line is 00:02:30, 0.500, 110,
		// pulse 130, then 90 and 21. Integer division makes the third value rise by 1 every 15 s,
		// from 100 to 120. Locale.US keeps the decimal point whatever the default locale.
		for (int s = 0; s <= 300; s += 10) {
			l.add(String.format(Locale.US, "00:%02d:%02d\t%.3f\t%d\t0.0\t%d\t12.0\t0\t%d\t%d\t0.0000000\t0.0000000",
					s / 60, s % 60, s / 300.0, 100 + s / 15, 100 + s / 5, 80 + s % 20, 20 + s / 150));
		}
		// The same name in the same folder overwrites the earlier file.
		Path file = dir.resolve(name + ".cdm");
		Files.write(file, l);
		return file;
	}

	/** The memory image that the cycle computer stand-in builds from a CDM ride, as a raw dump. */
	public static Path dump(Path cdm, String model, Path dat) throws Exception {
		// The class is in the unnamed package, which a named package cannot import, so it is
		// reached by name and reflection. setAccessible opens its non-public members.
		Class<?> cc = Class.forName("CycleComputer");
		var ctor = cc.getDeclaredConstructor(String.class);
		ctor.setAccessible(true);
		Object device = ctor.newInstance(model);
		Method read = cc.getDeclaredMethod("readCdm", String.class);
		Method build = cc.getDeclaredMethod("buildImage");
		Method image = cc.getDeclaredMethod("imageBytes");
		read.setAccessible(true);
		build.setAccessible(true);
		image.setAccessible(true);
		// Order matters: read the ride first, then build the image, then take its bytes.
		read.invoke(device, cdm.toString());
		build.invoke(device);
		Files.write(dat, (byte[]) image.invoke(device));
		return dat;
	}

	/** Sets a memory word (little endian) of a raw dump; word 0 follows "AFRO" and the two ids. */
	public static void setWord(Path dat, int word, int value) throws Exception {
		// Word n sits at bytes 6 + 2n (low) and 7 + 2n (high), after a 6-byte header. Word 3 set
		// to 0x1234 writes 0x34 to byte 12 and 0x12 to byte 13. Only the low 16 bits of value are
		// kept, and a word past the end throws.
		byte[] raw = Files.readAllBytes(dat);
		raw[6 + 2 * word] = (byte) value;
		raw[7 + 2 * word] = (byte) (value >> 8);
		Files.write(dat, raw);
	}

	/** The data manager tab of the main view, shown as the active tab. */
	public static DataManager dataManager(LogHub h) throws Exception {
		// The tab is activated on the event thread before the component is looked up.
		onEdt(() -> h.hub.activateTab("tab6Label"));
		return first(h.hub, DataManager.class);
	}

	public static JTable table(DataManager dm) {
		return first(dm, JTableTours.class);
	}

	/** Tours of the table in the order shown. */
	public static List<Tour> shown(DataManager dm) throws Exception {
		return onEdt(() -> {
			JTable t = table(dm);
			List<Tour> list = new ArrayList<Tour>();
			for (int i = 0; i < t.getRowCount(); i++) {
				// Model column 18 holds the Tour itself. The view hides it, so it is read through
				// the model.
				list.add((Tour) t.getModel().getValueAt(i, 18));
			}
			return list;
		});
	}

	/** The value shown in a view row of the table, in the column with this header title. */
	public static Object cell(DataManager dm, int row, String title) throws Exception {
		return onEdt(() -> {
			JTable t = table(dm);
			for (int c = 0; c < t.getModel().getColumnCount(); c++) {
				// Matches the model's column names exactly; the first match wins. A missing title
				// fails the test.
				if (t.getModel().getColumnName(c).equals(title)) {
					return t.getModel().getValueAt(row, c);
				}
			}
			throw new AssertionError("no column " + title);
		});
	}

	/** The item of the table's popup menu with the text of this bundle key. */
	public static JMenuItem popupItem(DataManager dm, String key) {
		JMenuItem item;
		try {
			// The popup menu is a private field, read by reflection. The item is matched by the
			// localized text of the key.
			Field f = DataManager.class.getDeclaredField("jPopupMenuTabTours");
			f.setAccessible(true);
			item = find((MenuElement) f.get(dm), LogHub.text(key));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		if (item == null) {
			throw new AssertionError("no popup item " + key);
		}
		return item;
	}

	/** The item with this text in a menu tree. */
	public static JMenuItem find(MenuElement e, String text) {
		// Depth-first, the root included; the first item in menu order wins.
		if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
			return (JMenuItem) e;
		}
		for (MenuElement sub : e.getSubElements()) {
			JMenuItem found = find(sub, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A modal dialog that is showing and whose title holds this text, or null. */
	public static JDialog dialog(String title) {
		for (Window w : Window.getWindows()) {
			// Disposed dialogs can still be listed by Window.getWindows(), hence the showing and
			// displayable checks. String.valueOf turns a null title into "null" rather than
			// throwing. The match is on part of the title.
			if (w instanceof JDialog && w.isShowing() && w.isDisplayable() && ((JDialog) w).isModal()
					&& String.valueOf(((JDialog) w).getTitle()).contains(title)) {
				return (JDialog) w;
			}
		}
		return null;
	}

	/** Waits up to 10 s, letting the event thread run, until the condition holds. */
	public static void await(String what, BooleanSupplier done) throws Exception {
		// 200 checks 50 ms apart give the 10 s. The condition is evaluated on the event thread;
		// the sleeping is done off it, so pending events can run between checks.
		for (int i = 0; i < 200; i++) {
			if (onEdt(() -> done.getAsBoolean())) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
