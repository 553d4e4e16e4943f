package de.dalvatec.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalvatec.datamodel.TourEntry;
import de.dalvatec.datamodel.TourLogsData;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackWriter;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.view.AppNotify;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Test helper: signs a user in with a data folder of its own and builds the main view as the start
 * frame does, so that the logbook's data and views are joined as in the program. Also answers the
 * modal dialogs that a job opens.
 */
public final class LogHub {

	/** The start frame: a JFrame that takes the sign-in and sign-off notices, as view.DalvaTec. */
	public static class StartFrame extends JFrame implements AppNotify {
		private static final long serialVersionUID = 1L;
		/**
		 * Counts the sign-off notices the hub sends.
		 */
		public int signOffs;

		public void signIn(String user, String path, int mode) {
		}

		public void signOff() {
			signOffs++;
		}
	}

	/**
	 * Data file names are always taken from the English bundle, whatever the program's locale.
	 */
	private static final Localizer BUNDLE = new Localizer(Locale.ENGLISH);

	public final StartFrame frame;
	public final DalvaTec hub;
	public final File dir;

	private LogHub(File dir) {
		this.dir = dir;
		frame = new StartFrame();
		// A first start writes its default settings through a file in java.io.tmpdir: one of its own.
		String tmp = System.getProperty("java.io.tmpdir");
		File ownTmp = new File(dir, ".tmp");
		ownTmp.mkdir();
		System.setProperty("java.io.tmpdir", ownTmp.getPath());
		try {
			hub = new DalvaTec(frame, "tester", dir.getPath(), 0, "");
		} finally {
			System.setProperty("java.io.tmpdir", tmp);
		}
		frame.getContentPane().add(hub);
		// Laid out as the start frame does, so that the views have their sizes.
		frame.pack();
	}

	/**
	 * Writes the log (own format, the count line is added) when lines are given, points user.home
	 * at the folder and signs the user in.
	 */
	public static LogHub start(Path dir, String... logLines) throws Exception {
		// This is a process-wide property and is not reset here; each start sets it again.
		System.setProperty("user.home", dir.toString());
		if (logLines.length > 0) {
			List<String> lines = new ArrayList<String>();
			// The count line comes first: three lines give "3" and then the three lines.
			lines.add(String.valueOf(logLines.length));
			lines.addAll(Arrays.asList(logLines));
			Files.write(dir.resolve(fileName("toursfile")), lines);
		}
		// Swing components are built on the event thread.
		return onEdt(() -> new LogHub(dir.toFile()));
	}

	/** Signs the same user in again, as after a restart of the program. */
	public LogHub restart() throws Exception {
		close();
		return onEdt(() -> new LogHub(dir));
	}

	/** Name of a data file, from its bundle key. */
	public static String fileName(String key) {
		return BUNDLE.getBundleStr(key);
	}

	public File file(String key) {
		return new File(dir, fileName(key));
	}

	public TourLogsData model() {
		// tourdata is static, so after a restart the model of an old LogHub is the new one too.
		return BxpPanel.tourdata;
	}

	/** The entries of the log, in the order of the log. */
	public static List<TourEntry> entries(TourLogsData model) {
		List<TourEntry> list = new ArrayList<TourEntry>();
		for (int id = 1; id < TourEntry.persidCount; id++) {
			TourEntry e = model.getEntryById(id);
			// Only an entry whose own persid is the id asked for is kept.
			if (e.persid == id) {
				list.add(e);
			}
		}
		// Sorted by date, so the order does not depend on the order of the ids.
		list.sort(new TourEntry.DateComparator());
		return list;
	}

	/**
	 * Checks that each tour of the log has the activity selected in the main view and the default
	 * category and is listed in the tour log table under its year, then signs off and in again and
	 * checks that the log reads back as it was written. Returns the hub of the new sign-in.
	 */
	public LogHub assertListedAndReadBack() throws Exception {
		List<String> written = new ArrayList<String>();
		for (TourEntry e : entries(model())) {
			assertEquals(model().getActActivity(), e.activity, e.name);
			assertEquals(List.of(settings().getActCategory()), e.category, e.name);
			// The table lists only the tours of the selected year.
			onEdt(() -> hub.setSelectedYear(e.getYear()));
			JTable table = first(hub.bxpTable, JTable.class);
			List<Object> names = new ArrayList<Object>();
			for (int row = 0; row < table.getRowCount(); row++) {
				names.add(table.getValueAt(row, 1));
			}
			assertTrue(names.contains(e.name), e.name + " listed in " + names);
			written.add(written(e));
		}
		// Signed off through the menu item as a user would; the new sign-in then reads the log
		// from the folder.
		onEdt(() -> hub.getMenubar().getItemByName("signOff").doClick());
		LogHub again = restart();
		List<String> read = new ArrayList<String>();
		for (TourEntry e : entries(again.model())) {
			read.add(written(e));
		}
		assertEquals(written, read, "the log after a new sign-in");
		return again;
	}

	/** An entry as the log file holds it. */
	private static String written(TourEntry e) throws Exception {
		StringWriter line = new StringWriter();
		BufferedWriter out = new BufferedWriter(line);
		e.out(out);
		// The BufferedWriter holds the text until it is flushed.
		out.flush();
		return line.toString();
	}

	public Settings settings() {
		return DalvaTec.getSettings();
	}

	/** One log line in own format; the columns after the activity keep their defaults. */
	public static String line(String date, String name, String tm, float dst, int hm, String equip, String area,
			String activity) {
		// line("03.05.2023","Lake","01:30:00",42.5f,300,"Racer","GA1","Bike") gives
		// "03.05.2023;Lake;01:30:00;42.5;300;0;0.0;0;Racer;GA1;0;0;18;0; ;08:00;Bike; ;0.0;…". A
		// float is written by String.valueOf, so 50f becomes "50.0".
		return date + ";" + name + ";" + tm + ";" + dst + ";" + hm + ";0;0.0;0;" + equip + ";" + area + ";0;0;18;0; ;08:00;"
				+ activity + "; ;0.0;0;0.0;0;'';1;'';'';''";
	}

	/** The year before the current one, in which the sample tours lie. */
	public static final int YEAR = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1;

	/**
	 * A log of bike tours (Racer, MTB) and runs over two years with every column filled, in own
	 * format: date;name;tm;dst;hm;maxhm;maxSpeed;heartrate;equipment;trainevent;starthm;avcc;temp;
	 * maxheartrate;colKey;starttime;activity;categories;weight;minheartrate;avPower;recoveryPulse;
	 * comment;changeid;profile;gpstrack;text
	 */
	public static String[] sample() {
		int y = YEAR;
		// Only the first tour lies in the year before YEAR; it gives the log a second year.
		int y2 = YEAR - 1;
		return new String[] {
				"12.12." + y2 + ";Winter lap;01:00:00;30.0;200;400;45.0;135;MTB;GA1;300;85;2;160; ;09:00;Bike;Training;78.0;60;150.0;95;'cold';1;'';'';''",
				"05.06." + y + ";Alps;05:00:00;120.0;2500;2400;70.0;145;Racer;WSA;500;88;25;175; ;07:30;Bike;Race;77.0;55;210.0;100;'';1;'';'';''",
				"20.06." + y + ";Evening;01:30:00;45.0;300;600;50.0;130;Racer;GA2;300;90;22;150; ;18:00;Bike;Training;77.0;58;180.0;90;'';1;'';'';''",
				"07.07." + y + ";City run;00:50:00;10.0;50;300;15.0;150; ;GA1;250;80;20;170; ;07:00;Run;Training;76.0;60;0.0;110;'';1;'';'';''",
				"14.07." + y + ";Half marathon;01:45:00;21.1;120;350;14.0;160; ;SK;250;82;18;180; ;09:00;Run;Race;76.0;62;0.0;115;'';1;'';'';''",
				"12.12." + y + ";Last ride;02:00:00;60.0;400;700;55.0;140;MTB;GA1;300;86;5;165; ;10:00;Bike;Training;78.0;59;170.0;92;'';1;'';'';''" };
	}

	public interface Job<T> {
		T run() throws Exception;
	}

	/** Runs a job on the event thread, as a click or a menu item does, and hands back its result. */
	public static <T> T onEdt(Job<T> job) throws Exception {
		// On the event thread the job runs directly, since invokeAndWait throws when it is called
		// from there.
		if (SwingUtilities.isEventDispatchThread()) {
			return job.run();
		}
		// Arrays carry the result and any checked exception out of the lambda back to the calling
		// thread.
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = job.run();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	public static void onEdt(Runnable job) throws Exception {
		onEdt(() -> {
			job.run();
			return null;
		});
	}

	/**
	 * Runs the job on the event thread and hands each modal dialog it shows, in turn, to the next
	 * answer; a dialog beyond the answers is closed. Returns the number of dialogs shown.
	 */
	@SafeVarargs
	public static int answering(Runnable job, Consumer<JDialog>... answers) throws Exception {
		// Windows open before the job are never answered.
		List<Window> before = Arrays.asList(Window.getWindows());
		List<JDialog> seen = new ArrayList<JDialog>();
		List<RuntimeException> errors = new ArrayList<RuntimeException>();
		// The timer fires on the event thread. A modal dialog keeps that thread dispatching while
		// the job waits in it, so the ticks still run.
		Timer timer = new Timer(150, null);
		timer.addActionListener(e -> {
			for (Window w : Window.getWindows()) {
				// Only modal dialogs are answered; reports and notices are left alone.
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal() && !seen.contains(w) && !before.contains(w)) {
					seen.add((JDialog) w);
					int i = seen.size() - 1;
					try {
						if (i < answers.length) {
							answers[i].accept((JDialog) w);
						} else {
							w.dispose();
						}
					} catch (RuntimeException | Error ex) {
						errors.add(new RuntimeException("answer " + i + " to " + ((JDialog) w).getTitle(), ex));
						w.dispose();
					}
					// One dialog per tick, so a dialog opened by an answer waits for a later tick
					// and gets the next answer.
					return;
				}
			}
		});
		timer.start();
		try {
			onEdt(job);
		} finally {
			timer.stop();
		}
		if (!errors.isEmpty()) {
			throw errors.get(0);
		}
		// The count includes dialogs beyond the answers, which were closed unanswered.
		return seen.size();
	}

	/** An answer that clicks the button with this text. */
	public static Consumer<JDialog> click(String text) {
		return d -> {
			for (AbstractButton b : all(d, AbstractButton.class)) {
				if (text.equals(b.getText())) {
					b.doClick();
					return;
				}
			}
			throw new AssertionError("no button " + text + " in " + d.getTitle());
		};
	}

	/** An answer that ends a JOptionPane dialog with this value (an option, or one of the given buttons). */
	public static Consumer<JDialog> option(Object value) {
		// Setting the value of a JOptionPane closes the dialog that shows it.
		return d -> first(d, JOptionPane.class).setValue(value);
	}

	/** An answer that picks a file in a file chooser dialog and approves it. */
	public static Consumer<JDialog> choose(File... files) {
		return d -> {
			JFileChooser chooser = first(d, JFileChooser.class);
			if (chooser.isMultiSelectionEnabled()) {
				chooser.setSelectedFiles(files);
			} else {
				// A single-selection chooser takes only the first file; at least one file must be
				// given.
				chooser.setSelectedFile(files[0]);
			}
			chooser.approveSelection();
		};
	}

	/** The text of the notices (InfoBox windows) that are showing. */
	public static String notices() {
		StringBuilder text = new StringBuilder();
		for (Window w : Window.getWindows()) {
			// Notices are JWindows, not dialogs.
			if (w instanceof JWindow && w.isShowing()) {
				for (JLabel l : all((JWindow) w, JLabel.class)) {
					text.append(l.getText()).append('\n');
				}
			}
		}
		return text.toString();
	}

	/** Components of a type inside a container, in the order of the tree. */
	public static <T> List<T> all(Container c, Class<T> type) {
		List<T> list = new ArrayList<T>();
		// Depth-first, parent before child; a match that is itself a container is searched as
		// well.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				list.add(type.cast(child));
			}
			if (child instanceof Container) {
				list.addAll(all((Container) child, type));
			}
		}
		return list;
	}

	public static <T> T first(Container c, Class<T> type) {
		List<T> list = all(c, type);
		if (list.isEmpty()) {
			throw new AssertionError("no " + type.getSimpleName() + " in " + c);
		}
		return list.get(0);
	}

	/** The row (the parent) of the label with this text. */
	public static Container row(Container c, String label) {
		for (JLabel l : all(c, JLabel.class)) {
			if (label.equals(l.getText())) {
				return l.getParent();
			}
		}
		throw new AssertionError("no label " + label);
	}

	/**
	 * The first component of a type that follows the label with this text among its siblings (in
	 * a grid of labels and fields), else the first one in the label's row.
	 */
	public static <T> T after(Container c, String label, Class<T> type) {
		for (JLabel l : all(c, JLabel.class)) {
			if (label.equals(l.getText())) {
				Container row = l.getParent();
				boolean behind = false;
				for (Component sibling : row.getComponents()) {
					if (behind && type.isInstance(sibling)) {
						return type.cast(sibling);
					}
					// A panel after the label that holds the type counts, as in a grid cell that
					// wraps its field.
					if (behind && sibling instanceof Container && !all((Container) sibling, type).isEmpty()) {
						return all((Container) sibling, type).get(0);
					}
					// Set once the label is passed, so only later siblings are taken.
					behind |= sibling == l;
				}
				// When no later sibling fits, the first one in the row is taken, even one before
				// the label.
				return first(row, type);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " after " + label);
	}

	/** The button whose tool tip is the bundle text of this key. */
	public static AbstractButton button(Container c, String tooltipKey) {
		// UI texts come from the program's locale, unlike the file names.
		String tip = Settings.getLocal().getBundleStr(tooltipKey);
		for (AbstractButton b : all(c, AbstractButton.class)) {
			if (tip.equals(b.getToolTipText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + tooltipKey);
	}

	/** Bundle text of a key. */
	public static String text(String key) {
		return Settings.getLocal().getBundleStr(key);
	}

	/** Paints a component (with its charts) into an image; returns the number of colours used. */
	public static int paint(Component c) throws Exception {
		return onEdt(() -> {
			SwingUtilities.getWindowAncestor(c).validate();
			// At least 1×1, since BufferedImage does not accept a zero size.
			BufferedImage img = new BufferedImage(Math.max(c.getWidth(), 1), Math.max(c.getHeight(), 1), BufferedImage.TYPE_INT_RGB);
			c.paint(img.getGraphics());
			Set<Integer> colours = new HashSet<Integer>();
			// Every second pixel in each direction, so a quarter of the image is sampled.
			for (int x = 0; x < img.getWidth(); x += 2) {
				for (int y = 0; y < img.getHeight(); y += 2) {
					colours.add(img.getRGB(x, y));
				}
			}
			return colours.size();
		});
	}

	/** A ride of points a minute and 250 m apart from 18:30 on a day of YEAR, written as a TCX file. */
	public static File ride(Path folder, String name, int points, int day, int month) throws Exception {
		Track track = new Track();
		track.setName(name);
		Calendar cal = Calendar.getInstance();
		// Calendar months start at 0, so month 8 becomes AUGUST; milliseconds are cleared so every
		// time is a whole minute.
		cal.set(YEAR, month - 1, day, 18, 30, 0);
		cal.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < points; i++) {
			// The minute is added before the first point, so a ride starts at 18:31. The distances
			// are 0, 250 and 500 m for three points.
			cal.add(Calendar.MINUTE, 1);
			track.addTrackPt(String.valueOf(49.87 + i * 0.002), String.valueOf(8.65 + i * 0.002), String.valueOf(i * 250),
					String.valueOf(140 + i * 5), cal, String.valueOf(120 + i), String.valueOf(80 + i), String.valueOf(200 + i), "0", "");
		}
		// "Ride out" becomes Ride_out.tcx.
		File file = folder.resolve(name.replace(' ', '_') + ".tcx").toFile();
		TrackWriter.write(track, file.getPath(), new String[] { "tcx" });
		return file;
	}

	/** Closes the windows that jobs left open, and the start frame. */
	public void close() throws Exception {
		// The event service is shared, so a closed hub must not go on receiving events.
		BxpCdmEventService.getEventService().removeBxpCdmEventListener(hub);
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}
}
