/*
 * Drives UserView inside a small AppNotify frame on the Swing event thread, then checks both the
 * user file it writes and the sign-ins it reports. show writes an optional user list and builds
 * the view, and press finds a button by its name and clicks it. Any dialog that appears is read
 * and closed by note, so a refused action shows up as collected message texts instead of a blocked
 * test.
 */
package de.dalvatec.user.ui;

import static de.dalvatec.core.LogHub.all;
import static de.dalvatec.core.LogHub.answering;
import static de.dalvatec.core.LogHub.first;
import static de.dalvatec.core.LogHub.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.InputField;
import de.dalvatec.user.io.UserIO;
import de.dalvatec.view.AppNotify;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The user selection: signing in, managing the users of the list, and the language of the selection. */
class UserViewTest {

	/**
	 * Expected texts are looked up in English, to match the lang=en line the tests write.
	 */
	private static final Localizer TEXT = new Localizer(Locale.ENGLISH);

	/** A start frame that notes the sign-ins. */
	static class Frame extends JFrame implements AppNotify {
		private static final long serialVersionUID = 1L;
		/**
		 * Each entry is user;path;mode, so one string compares a whole sign-in.
		 */
		final List<String> signIns = new ArrayList<String>();

		public void signIn(String user, String path, int mode) {
			signIns.add(user + ";" + path + ";" + mode);
		}

		public void signOff() {
		}
	}

	@TempDir
	Path dir;

	private Frame frame;
	private UserView view;
	private final List<String> errors = new ArrayList<String>();

	@AfterEach
	void close() throws Exception {
		// Disposes every window, dialogs included, so none is left for the next test.
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	private Path file() {
		return dir.resolve(".bxpuser.ini");
	}

	/** Shows the selection for a user list: lines name;directory;autoLogin;runGPS. */
	private void show(String... users) throws Exception {
		if (users.length > 0) {
			// With no users, no file is written and UserIO starts from an empty list. A file the
			// test wrote itself is then kept as it is.
			Files.write(file(), ("lang=en\n" + String.join("\n", users) + "\n").getBytes());
		}
		onEdt(() -> {
			frame = new Frame();
			view = new UserView(frame, new UserIO(file().toString()));
			frame.add(view);
			frame.setVisible(true);
		});
	}

	/** Presses the button of an action name (Login, Edit, New, Save, Delete, GoUp), noting error messages. */
	private void press(String name) throws Exception {
		for (AbstractButton b : all(view, AbstractButton.class)) {
			if (name.equals(b.getName())) {
				// note answers the dialogs the click opens, keeping their texts in errors.
				answering(b::doClick, this::note, this::note);
				return;
			}
		}
		throw new AssertionError("no button " + name);
	}

	private void note(JDialog d) {
		for (JLabel l : all(d, JLabel.class)) {
			// Empty labels are skipped, so only message texts are compared.
			if (l.getText() != null && l.getText().length() > 0) {
				errors.add(l.getText());
			}
		}
		d.dispose();
	}

	private void select(int row) throws Exception {
		onEdt(() -> first(view, JList.class).setSelectedIndex(row));
	}

	private JTextField nameField() {
		// The name is the only InputField. The other text fields hold the data directory.
		return first(view, InputField.class);
	}

	private List<String> lines() throws Exception {
		return Files.readAllLines(file());
	}

	@Test
	void newUserIsSavedAndSignsIn() throws Exception {
		show();
		press("New");
		assertEquals(TEXT.getBundleStr("userview.newuser"), nameField().getText());
		onEdt(() -> {
			nameField().setText("Anna");
			for (JTextField f : all(view, JTextField.class)) {
				if (!(f instanceof InputField)) {
					f.setText(dir.toString()); // the data directory, chosen with Open
				}
			}
			for (JCheckBox box : all(view, JCheckBox.class)) {
				// Only the runGPS box is ticked, so the saved line ends false;true and Login uses
				// mode 1.
				box.setSelected(box.getText().equals(TEXT.getBundleStr("userview.runGPS")));
			}
		});
		press("Save");
		assertEquals(List.of("Anna;" + dir + ";false;true"), lines().subList(1, 2));
		press("Login");
		assertEquals(List.of("Anna;" + dir + ";1"), frame.signIns, "GPS viewer only: mode 1");
		assertEquals(List.of(), errors);
	}

	@Test
	void newUserMustBeSavedBeforeItSignsIn() throws Exception {
		show();
		press("New");
		// The new user exists only in the form, so Login must refuse with one message and make no
		// sign-in.
		press("Login");
		assertEquals(List.of(), frame.signIns);
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).endsWith(TEXT.getBundleStr("userview.notsaved")), errors.get(0));
	}

	@Test
	void newUserMovedUpBeforeSavingLeavesTheOthers() throws Exception {
		show("Anna;/a;false;false");
		press("Edit");
		press("New");
		onEdt(() -> {
			nameField().setText("Bob");
			for (JTextField f : all(view, JTextField.class)) {
				if (!(f instanceof InputField)) {
					f.setText(dir.toString());
				}
			}
		});
		press("GoUp");
		press("Save");
		assertEquals(List.of("Anna;/a;false;false", "Bob;" + dir + ";false;false"), lines().subList(1, 3));
	}

	@Test
	void formWithoutNameOrWithATakenNameIsNotSaved() throws Exception {
		show("Anna;/a;false;false", "Bob;/b;false;false");
		press("Edit");
		select(1);
		onEdt(() -> nameField().setText("Anna"));
		press("Save");
		// A name made of one blank counts as no name.
		onEdt(() -> nameField().setText(" "));
		press("Save");
		assertEquals(List.of(TEXT.getBundleStr("userview.mess_uniq"), TEXT.getBundleStr("userview.mess_noname")), errors);
		// Neither refused save may touch the file.
		assertEquals(List.of("lang=en", "Anna;/a;false;false", "Bob;/b;false;false"), lines());
	}

	@Test
	void onlyOneUserSignsInAutomatically() throws Exception {
		show("Anna;/a;true;false", "Bob;/b;false;false");
		press("Edit");
		select(1);
		// The first check box is the auto-login one. Ticking it for Bob must clear Anna's flag on
		// Save.
		onEdt(() -> all(view, JCheckBox.class).get(0).setSelected(true));
		press("Save");
		assertEquals(List.of("Anna;/a;false;false", "Bob;/b;true;false"), lines().subList(1, 3));
	}

	@Test
	void deleteAndMoveUpChangeTheList() throws Exception {
		show("Anna;/a;false;false", "Bob;/b;false;false", "Carl;/c;false;false");
		press("Edit");
		select(2);
		// GoUp and Delete write the file at once, without Save.
		press("GoUp");
		assertEquals(List.of("Anna;/a;false;false", "Carl;/c;false;false", "Bob;/b;false;false"), lines().subList(1, 4));
		select(0);
		press("Delete");
		assertEquals(List.of("lang=en", "Carl;/c;false;false", "Bob;/b;false;false"), lines());
		assertEquals(2, first(view, JList.class).getModel().getSize());
	}

	@Test
	void languageOfTheSelectionIsKept() throws Exception {
		Files.write(file(), List.of("lang=de", "Anna;/a;false;false"));
		show();
		// Picking a language in the combo box rewrites the lang line at once, with no Save.
		onEdt(() -> first(view, JComboBox.class).setSelectedItem(Locale.ENGLISH));
		assertEquals("lang=en", lines().get(0));
		assertEquals("en", new UserIO(file().toString()).getLang());
	}
}
