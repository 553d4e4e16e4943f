package de.dalvatec.web;

import de.dalvatec.core.BxpPanel;
import de.dalvatec.core.DalvaTec;
import de.dalvatec.core.LogHub;
import de.dalvatec.datamodel.TourLogsData;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.setting.Settings;
import de.dalvatec.view.AppNotify;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Test helper: a user signed in to the main view with a data folder of its own, the sync dialogs that
 * the hub's actions open, driven like a user, and the stand-in servers of stubs/.
 */
final class SyncRig {

	/** The start frame that holds the main view, as view.DalvaTec. */
	static class StartFrame extends JFrame implements AppNotify {
		private static final long serialVersionUID = 1L;

		public void signIn(String user, String path, int mode) {
		}

		public void signOff() {
		}
	}

	/** A stand-in of stubs/ started as its own process on a free port. */
	static final class StandIn implements AutoCloseable {
		final Process process;
		final int port;

		StandIn(String name, File folder) throws Exception {
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			process = new ProcessBuilder(java, "stubs/" + name + ".java", String.valueOf(port), folder.getPath())
					.redirectErrorStream(true).redirectOutput(new File(folder.getParentFile(), name + ".log")).start();
			for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(100)) {
				try (Socket socket = new Socket("127.0.0.1", port)) {
					return;
				} catch (Exception e) {
					if (!process.isAlive() || System.currentTimeMillis() > end) {
						throw new IllegalStateException(name + " did not start");
					}
				}
			}
		}

		public void close() {
			process.destroy();
		}
	}

	final File dir;
	final String user;
	final DalvaTec hub;
	/** Texts of the modal dialogs that came up meanwhile; each was closed. */
	final List<String> dialogs = new ArrayList<String>();
	private final Timer closer = new Timer(100, e -> closeModals());

	/** The windows that were there before the sign-in; close() leaves them alone. */
	private final List<Window> before = Arrays.asList(Window.getWindows());

	private SyncRig(File dir, String user) {
		this.dir = dir;
		this.user = user;
		StartFrame frame = new StartFrame();
		hub = new DalvaTec(frame, user, dir.getPath(), 0, "");
		frame.getContentPane().add(hub);
		closer.start();
	}

	private static final String TMP = System.getProperty("java.io.tmpdir");

	/**
	 * Writes the log and one maintenance entry (a chain on 01.03.2024), points user.home at the folder
	 * and signs the user in. The settings are written through a file in java.io.tmpdir: one of the
	 * user's own meanwhile.
	 */
	static SyncRig signIn(Path dir, String user, String... logLines) throws Exception {
		System.setProperty("user.home", dir.toString());
		Files.createDirectories(dir.resolve(".tmp"));
		System.setProperty("java.io.tmpdir", dir.resolve(".tmp").toString());
		Files.write(dir.resolve("bxplog.dat"), log(logLines).getBytes(StandardCharsets.ISO_8859_1));
		Files.write(dir.resolve("maintenance.txt"), Arrays.asList(maintenance("01.03.2024", "Chain")));
		SyncRig[] rig = new SyncRig[1];
		SwingUtilities.invokeAndWait(() -> rig[0] = new SyncRig(dir.toFile(), user));
		return rig[0];
	}

	/** Puts files into a folder: key (a path below it) and content in turn. */
	static void put(File folder, String... keysAndContents) throws Exception {
		for (int i = 0; i < keysAndContents.length; i += 2) {
			File file = new File(folder, keysAndContents[i]);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), keysAndContents[i + 1].getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	/** A log in own format: the count line, then the entries. */
	static String log(String... lines) {
		StringBuilder text = new StringBuilder(lines.length + "\n");
		for (String line : lines) {
			text.append(line).append('\n');
		}
		return text.toString();
	}

	/** One log line in own format. */
	static String line(String date, String name, float dst, String profile) {
		return date + ";" + name + ";01:30:00;" + dst + ";300;0;0.0;0;Racer;GA1;0;0;18;0; ;08:00;Bike; ;0.0;0;0.0;0;'';1;'"
				+ profile + "';'';''";
	}

	/** One maintenance line. */
	static String maintenance(String date, String reason) {
		return date + ";Racer;" + reason + "; ;0;true;0";
	}

	TourLogsData model() {
		return BxpPanel.getTourdata();
	}

	Settings settings() {
		return DalvaTec.getSettings();
	}

	/** The entry names of the log, in its order. */
	List<String> names() {
		List<String> names = new ArrayList<String>();
		for (String line : lines(new File(dir, "bxplog.dat"))) {
			if (line.indexOf(';') > 0) {
				names.add(line.split(";")[1]);
			}
		}
		return names;
	}

	static List<String> lines(File file) {
		try {
			return Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
		} catch (Exception e) {
			return new ArrayList<String>();
		}
	}

	/** Chooses the item of the menu bar that carries this action and returns the dialog it opened. */
	JDialog open(String action) throws Exception {
		List<Window> before = Arrays.asList(Window.getWindows());
		SwingUtilities.invokeAndWait(() -> hub.getMenubar().getItemByName(action).doClick());
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && !before.contains(w)) {
				return (JDialog) w;
			}
		}
		throw new AssertionError("no dialog for " + action + ", dialogs: " + dialogs);
	}

	/** Presses a button of the dialog and waits until the worker it started has enabled it again. */
	void press(JDialog dialog, String text) throws Exception {
		AbstractButton button = button(dialog, text);
		SwingUtilities.invokeAndWait(button::doClick);
		await(button::isEnabled);
	}

	/** Waits up to a minute until the worker's done() has enabled the button again. */
	void await(java.util.function.BooleanSupplier enabled) throws Exception {
		boolean[] done = new boolean[1];
		for (long end = System.currentTimeMillis() + 60000; !done[0]; Thread.sleep(100)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the worker did not finish, dialogs: " + dialogs);
			}
			SwingUtilities.invokeAndWait(() -> done[0] = enabled.getAsBoolean());
		}
	}

	static AbstractButton button(Container c, String text) {
		for (AbstractButton b : LogHub.all(c, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private void closeModals() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && w.isDisplayable() && ((JDialog) w).isModal()) {
				List<JOptionPane> panes = LogHub.all((JDialog) w, JOptionPane.class);
				dialogs.add(((JDialog) w).getTitle() + ": " + (panes.isEmpty() ? "" : panes.get(0).getMessage()));
				w.dispose();
			}
		}
	}

	/** Takes the main view off the event service and closes the windows opened since the sign-in. */
	void close() throws Exception {
		BxpCdmEventService.getEventService().removeBxpCdmEventListener(hub);
		System.setProperty("java.io.tmpdir", TMP);
		SwingUtilities.invokeAndWait(() -> {
			closer.stop();
			for (Window w : Window.getWindows()) {
				if (!before.contains(w)) {
					w.dispose();
				}
			}
		});
	}
}
