package de.dalvatec.gpsviewer;

import static org.junit.jupiter.api.Assertions.fail;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.core.LogHub;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.view.AppNotify;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Deque;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

/**
 * Shared rig of the GPS viewer tests: signs a user into the main view, opens viewers the way the
 * logbook does, runs the viewer's actions by name and answers the modal dialogs they show.
 * <p>
 * Dialog answers are queued with {@link #answer}: a File (or File[]) approves a file chooser, an
 * Integer picks that button of an option pane, a String is typed into an input pane and a
 * Consumer handles the dialog itself. A dialog without a queued answer is cancelled (file
 * chooser) or gets its last button (No, Cancel, the last option). Every dialog's text and every
 * info box is noted in {@link #seen}.
 */
final class GpsRig {
	/**
	 * The event thread adds to it and the test thread reads it. Iteration must hold the list's
	 * lock, as saw does.
	 */
	static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The test thread fills it. The timer on the event thread polls it or puts an answer back at
	 * the front.
	 */
	private static final Deque<Object> answers = new ConcurrentLinkedDeque<Object>();
	/**
	 * Weak keys let closed info windows go. Each one is noted in seen only once while it lives.
	 */
	private static final Set<Window> noted = Collections.newSetFromMap(new WeakHashMap<Window, Boolean>());
	private static Timer robot;
	/**
	 * Only the first user.home is kept, so stopRobot restores the real one after any number of
	 * sign-ins.
	 */
	private static String userHome;

	/** Start time of the sample tracks: 7 May 2021 08:00:00 UTC */
	static final long START = 1620374400000L;

	private GpsRig() {
	}

	/** the start frame (view/DalvaTec) that the main view reports sign-offs to */
	static class StartFrame extends JFrame implements AppNotify {
		private static final long serialVersionUID = 1L;
		int signOffs = 0;

		public void signIn(String user, String path, int mode) {
		}

		public void signOff() {
			signOffs++;
		}
	}

	/** signs user "rider" with data folder home/rider into the main view (mode 0) */
	static DalvaTec signIn(Path home) throws Exception {
		return signIn(home, 0, "");
	}

	static DalvaTec signIn(Path home, int mode, String file) throws Exception {
		if (userHome == null) {
			userHome = System.getProperty("user.home");
		}
		// Points user.home at the test folder. stopRobot gives the saved value back.
		System.setProperty("user.home", home.toString());
		File dir = home.resolve("rider").toFile();
		dir.mkdirs();
		// The answering timer runs before anything on the event thread can open a modal dialog.
		startRobot();
		return onEdt(() -> new DalvaTec(new StartFrame(), "rider", dir.getPath(), mode, file));
	}

	/** sets keys (key, value, key, value ...) of a section of the user's dalvatec.ini and reads it again */
	static void ini(String section, String... keyValues) throws Exception {
		IniFileHandler ini = new IniFileHandler(DalvaTec.getSettings().getDataDirectory() + File.separator + "dalvatec.ini");
		Hashtable<String, String> data = ini.loadSection(section);
		// Keys and values come in pairs. With an odd count the last key has no value and this
		// throws.
		for (int i = 0; i < keyValues.length; i += 2) {
			data.put(keyValues[i], keyValues[i + 1]);
		}
		ini.saveSection(section, data);
		DalvaTec.getSettings().readSettings();
	}

	/** opens a viewer as the logbook does for a tour's GPS attachment (empty name: no track) */
	static GPSViewer open(String track, String album) throws Exception {
		DalvaTec hub = DalvaTec.getInstance();
		List<Window> before = Arrays.asList(Window.getWindows());
		edt(() -> {
			hub.bxpTable.showGPSTracks(hub, track, album, "", hub.local);
		});
		return newViewer(before);
	}

	/**
	 * waits for a GPS viewer that was not among the windows before; the viewer is built and shown on a worker
	 * thread: a window still in its constructor counts as showing, but is not displayable before it is shown,
	 * and the tree lock that its showing takes makes all it built before seen here
	 */
	static GPSViewer newViewer(List<Window> before) {
		GPSViewer[] found = new GPSViewer[1];
		waitFor("a new GPS viewer", () -> {
			for (Window w : Window.getWindows()) {
				synchronized (w.getTreeLock()) {
					if (w instanceof GPSViewer && w.isShowing() && w.isDisplayable() && !before.contains(w)) {
						found[0] = (GPSViewer) w;
						return true;
					}
				}
			}
			return false;
		});
		return found[0];
	}

	/** runs an action of the viewer's commands table, by its name, on the event thread */
	static void run(GPSViewer viewer, String name) throws Exception {
		// Actions come from the viewer's private commands map, so menu visibility plays no part.
		Action action = commands(viewer).get(name);
		if (action == null) {
			fail("no action " + name);
		}
		edt(() -> {
			action.actionPerformed(new ActionEvent(viewer, ActionEvent.ACTION_PERFORMED, name));
		});
	}

	@SuppressWarnings("unchecked")
	static Map<Object, Action> commands(GPSViewer viewer) throws Exception {
		return (Map<Object, Action>) field(viewer, "commands");
	}

	/** a menu item of the viewer's menu bar, by its action name */
	static JMenuItem menuItem(GPSViewer viewer, String name) throws Exception {
		return (JMenuItem) ((Map<?, ?>) field(viewer.getMenubar(), "items")).get(name);
	}

	static Object field(Object obj, String name) throws Exception {
		Class<?> c = obj.getClass();
		while (true) {
			try {
				// getDeclaredField sees only the fields of one class, so the search climbs the
				// superclasses. The exception is rethrown once no superclass is left.
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(obj);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) {
					throw e;
				}
			}
		}
	}

	/** closes a viewer as its Exit action does, without the unsaved-changes question */
	static void close(GPSViewer viewer) throws Exception {
		if (viewer != null) {
			// Clearing the flag keeps the exit from asking about unsaved changes.
			viewer.setChanges(false);
			run(viewer, GPSViewer.exitAction);
		}
	}

	static void answer(Object... a) {
		// One answer is consumed per modal dialog, in the order the dialogs appear, whichever
		// dialog that is.
		answers.addAll(Arrays.asList(a));
	}

	/** the answer that picks several files in a file chooser */
	static Object files(Path... p) {
		File[] f = new File[p.length];
		for (int i = 0; i < p.length; i++) {
			f[i] = p[i].toFile();
		}
		return f;
	}

	/** forgets queued answers and noted texts */
	static void reset() throws Exception {
		startRobot();
		answers.clear();
		seen.clear();
	}

	/** true if a dialog or info box with this text is seen within 5 seconds */
	static boolean saw(String text) throws InterruptedException {
		// 50 tries 100 ms apart give the dialog or box up to 5 s to show.
		for (int i = 0; i < 50; i++) {
			// A synchronized list must be locked by hand while it is iterated.
			synchronized (seen) {
				for (String s : seen) {
					if (s.contains(text)) {
						return true;
					}
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	static void edt(Runnable job) throws Exception {
		onEdt(() -> {
			job.run();
			return null;
		});
	}

	static <T> T onEdt(Callable<T> job) throws Exception {
		return LogHub.onEdt(job::call);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// A 30 s deadline, with the condition checked on the event thread every 50 ms.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try {
				if (onEdt(() -> condition.getAsBoolean())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					// fail throws an AssertionError, which the catch below lets through because it
					// is not an Exception.
					fail("timed out waiting for " + what + "; dialogs seen: " + seen);
				}
				Thread.sleep(50);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}

	/** the first showing window of a type with this title */
	static <T extends Window> T window(Class<T> type, String title) {
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing() && w.isDisplayable() && title.equals(w instanceof Dialog ? ((Dialog) w).getTitle() : ((java.awt.Frame) w).getTitle())) {
				return type.cast(w);
			}
		}
		return null;
	}

	/** the first component of a type below a container, depth first */
	static <T> T find(Component c, Class<T> type) {
		List<T> all = findAll(c, type);
		return all.isEmpty() ? null : all.get(0);
	}

	/** all components of a type below a container, depth first */
	static <T> List<T> findAll(Component c, Class<T> type) {
		List<T> list = new ArrayList<T>();
		if (type.isInstance(c)) {
			list.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				list.addAll(findAll(child, type));
			}
		}
		return list;
	}

	/** the button with this text or tool tip below a container */
	static AbstractButton button(Component c, String text) {
		for (AbstractButton b : findAll(c, AbstractButton.class)) {
			if (text.equals(b.getText()) || text.equals(b.getToolTipText())) {
				return b;
			}
		}
		return null;
	}

	static String text(Component c) {
		StringBuilder sb = new StringBuilder();
		if (c instanceof Dialog && ((Dialog) c).getTitle() != null) {
			sb.append(((Dialog) c).getTitle()).append(" | ");
		}
		collect(c, sb);
		return sb.toString();
	}

	private static void collect(Component c, StringBuilder sb) {
		if (c instanceof JLabel && ((JLabel) c).getText() != null) {
			sb.append(((JLabel) c).getText()).append(" | ");
		}
		else if (c instanceof JTextComponent) {
			sb.append(((JTextComponent) c).getText()).append(" | ");
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, sb);
			}
		}
	}

	/** stops answering dialogs and gives user.home back, for the test classes that follow */
	static void stopRobot() throws Exception {
		if (userHome != null) {
			System.setProperty("user.home", userHome);
		}
		edt(() -> {
			if (robot != null) {
				robot.stop();
				robot = null;
			}
		});
	}

	private static void startRobot() throws Exception {
		edt(() -> {
			if (robot == null) {
				// A Swing timer, so poll runs on the event thread. It keeps firing while a modal
				// dialog blocks a caller there.
				robot = new Timer(100, e -> poll());
				robot.start();
			}
		});
	}

	/** answers the topmost showing modal dialog and notes new info boxes */
	private static void poll() {
		Dialog top = null;
		// Every window is walked, and the last showing modal dialog counts as the top one.
		for (Window w : Window.getWindows()) {
			if (!w.isShowing() || !w.isDisplayable()) {
				continue;
			}
			// JWindows are the info boxes. add returns false for one already noted.
			if (w instanceof JWindow && noted.add(w)) {
				seen.add(text(w));
			}
			if (w instanceof Dialog && ((Dialog) w).isModal()) {
				top = (Dialog) w;
			}
		}
		if (top != null) {
			// poll on an empty queue gives null, which cancels a chooser or picks the last button.
			handle(top, answers.poll());
		}
	}

	@SuppressWarnings("unchecked")
	private static void handle(Dialog d, Object a) {
		seen.add(text(d));
		JFileChooser chooser = find(d, JFileChooser.class);
		if (chooser != null) {
			if (a instanceof File[]) {
				// All files must share the folder of the first.
				File folder = ((File[]) a)[0].getParentFile();
				if (!folder.equals(chooser.getCurrentDirectory())) {
					// the chooser clears a multiple selection while it reads a new folder: first
					// the folder, the files at the next poll
					chooser.setCurrentDirectory(folder);
					// Put back at the front, so the files are answered at the next poll before any
					// later answer.
					answers.addFirst(a);
					return;
				}
				chooser.setSelectedFiles((File[]) a);
				chooser.approveSelection();
			}
			else if (a instanceof File) {
				chooser.setSelectedFile((File) a);
				chooser.approveSelection();
			}
			else {
				chooser.cancelSelection();
			}
			return;
		}
		if (a instanceof Consumer) {
			((Consumer<Dialog>) a).accept(d);
			return;
		}
		JOptionPane pane = find(d, JOptionPane.class);
		// A dialog with neither a chooser, an option pane nor a consumer answer is disposed.
		if (pane == null) {
			d.dispose();
			return;
		}
		choose(pane, a instanceof Integer ? (Integer) a : -1);
	}

	/** types a text into the first text field of an option pane's dialog and picks option n */
	static Consumer<Dialog> type(String text, int n) {
		return d -> {
			find(d, javax.swing.JTextField.class).setText(text);
			choose(find(d, JOptionPane.class), n);
		};
	}

	/** clicks button n of an option pane, -1 for the last (No, Cancel, the last option) */
	static void choose(JOptionPane pane, int n) {
		// The last child of an option pane is its button row, whose JButtons are found in display
		// order.
		List<JButton> buttons = findAll(pane.getComponent(pane.getComponentCount() - 1), JButton.class);
		buttons.get(n < 0 ? buttons.size() - 1 : n).doClick();
	}

	/** a free port on localhost */
	static int freePort() throws Exception {
		// Port 0 lets the system pick a free port, which is released again when the socket closes.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** starts a stand-in of stubs/ (java stubs/Name.java port) and waits until it answers */
	static Process startStub(String name, int port) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "stubs/" + name + ".java", String.valueOf(port)).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
		// readLine blocks until the stub prints its first line, which must begin with the stub's
		// name.
		String line = out.readLine();
		if (line == null || !line.startsWith(name)) {
			p.destroy();
			fail(name + " did not start: " + line);
		}
		return p;
	}

	/** seconds after START of each point; the sample tracks have a point every 20 s */
	static Calendar time(int i) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(START + i * 20000L);
		return cal;
	}

	/** writes a GPX track with points {lat, lon, ele}, 20 s apart */
	static Path gpx(Path file, String name, double[]... pts) throws Exception {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk><name>" + name + "</name><trkseg>\n");
		for (int i = 0; i < pts.length; i++) {
			// Locale.ROOT keeps the decimal point under any default locale. %<t reuses the same
			// UTC calendar for the time after the date.
			sb.append(String.format(java.util.Locale.ROOT, "<trkpt lat=\"%.6f\" lon=\"%.6f\"><ele>%.0f</ele><time>%tFT%<tTZ</time></trkpt>\n",
					pts[i][0], pts[i][1], pts[i][2], time(i)));
		}
		sb.append("</trkseg></trk>\n</gpx>\n");
		Files.createDirectories(file.getParent());
		Files.write(file, sb.toString().getBytes("UTF-8"));
		return file;
	}

	/** n points going east from 49.87 N 8.65 E, about 72 m apart, at the given heights (or 100 m) */
	static double[][] line(int n, double... alts) {
		double[][] pts = new double[n][];
		for (int i = 0; i < n; i++) {
			// Longitude grows 0.001° per point. At 49.87 N one degree of longitude is about 71.7
			// km, hence the 72 m steps. Heights beyond the given ones default to 100.
			pts[i] = new double[] { 49.87, 8.65 + i * 0.001, i < alts.length ? alts[i] : 100 };
		}
		return pts;
	}
}
