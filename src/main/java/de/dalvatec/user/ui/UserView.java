/*
 * Swing panel for picking, creating and editing user accounts before sign-in, backed by a UserIO
 * whose list order must match the JList's model of names. initView builds one of two layouts: a
 * login layout with the name list, a language chooser and Exit/Edit/Login buttons, or an edit
 * layout with a toolbar and a form. Edit is forced when there are no users. ButtonAction routes
 * every button click by component name. The notSaved flag keeps the user from leaving a freshly
 * created, unsaved account, which is always the last list entry, until it is saved or deleted.
 */
package de.dalvatec.user.ui;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.ui.InputField;
import de.dalvatec.user.data.User;
import de.dalvatec.user.io.UserIO;
import de.dalvatec.view.AppNotify;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class UserView extends JPanel {
	private static final long serialVersionUID = 1802315843728145108L;

	private JList list;

	/**
	 * Read-only: it is filled only from a stored user or from the directory chooser in actionOpn.
	 */
	private JTextField dataDirectory = new JTextField("");
	private JTextField userName = new InputField("");
	private JCheckBox autoLogin = new JCheckBox("Auto Login");
	private JCheckBox runGPS = new JCheckBox("nur GPSViewer");

	private static final String ACTION_SWT = "Switch";
	private static final String ACTION_EXT = "Exit";
	private static final String ACTION_NEW = "New";
	private static final String ACTION_DEL = "Delete";
	private static final String ACTION_OPN = "Open";
	private static final String ACTION_LOG = "Login";
	private static final String ACTION_SAV = "Save";
	private static final String ACTION_EDT = "Edit";
	private static final String ACTION_GUP = "GoUp";

	private final Class myclass = this.getClass();

	/**
	 * Static and overwritten from the resource bundle on every initView, so names for new users
	 * follow the current language.
	 */
	private static String TOK_NEWUSER = "Neuer Benutzer";

	/**
	 * Holds only names, at the same indexes as userIO.getUserList(); every add, remove, move and
	 * rename changes both.
	 */
	private DefaultListModel users = new DefaultListModel();
	private UserIO userIO;
	private Color origColor;
	private Color errorColor = Color.red;
	private JFrame frame;
	private AppNotify parent;
	/**
	 * Set by actionNew and cleared by a successful save or any delete; checkSaveFile and the list
	 * listener read it.
	 */
	private boolean notSaved = false;
	private JScrollPane scrollist;

	protected Localizer local;

	public UserView(final AppNotify parent, final UserIO userIO) {
		super(true);
		// parent must be a JFrame as well as an AppNotify, otherwise this cast throws
		// ClassCastException.
		frame = (JFrame) parent;
		this.parent = parent;
		this.userIO = userIO;

		// initAttributes must run first, because initView adds the scroll pane built there and
		// checks users.size().
		initAttributes();
		initView(true);
	}

	public void initAttributes() {
		for (User u : userIO.getUserList()) {
			users.addElement(u.getName());
		}

		// Built once and kept across reinit, so the selection, listeners and typed form values
		// survive a switch of layout.
		list = new JList(users);
		list.setFont(new Font(getFont().getFontName(), Font.BOLD, 18));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setPreferredSize(new Dimension(220, 600));
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				if (evt.getValueIsAdjusting()) {
					return;
				}

				// While a new user is unsaved, picking any other entry shows the warning and jumps
				// back to the last entry, where actionNew put it; that jump fires this listener
				// again but passes this check.
				if ((list.getSelectedIndex() != (users.size() - 1))) {
					if (checkSaveFile()) {
						list.setSelectedIndex(users.size() - 1);
						return;
					}
				}

				// The form is not refilled while a new user is unsaved, so values typed for it are
				// not overwritten.
				if (!notSaved) {
					updateForm();
				}
			}
		});
		list.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent e) {
			}

			@Override
			public void mouseReleased(java.awt.event.MouseEvent e) {
			}

			public void mouseClicked(final java.awt.event.MouseEvent e) {
				// 16 is the left-button mask, so the equality admits only a plain left
				// double-click with no modifier key held.
				if (e.getModifiers() == 16) {
					if (e.getClickCount() > 1) {
						actionLog();
					}
				}
			}
		});
		scrollist = new JScrollPane(list);
		scrollist.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollist.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		dataDirectory.setPreferredSize(new Dimension(300, 24));
		dataDirectory.setEditable(false);
		userName.setPreferredSize(new Dimension(300, 24));
		autoLogin.setSelected(false);
		runGPS.setSelected(false);
		// Remembered so that actionSav can undo the red error background.
		origColor = userName.getBackground();
	}

	private void initView(final boolean loginMode) {
		// Rebuilt from the stored language each time, so a choice made through ComboAction takes
		// effect when reinit calls this again.
		local = new Localizer(new Locale(userIO.getLang()));
		TOK_NEWUSER = local.getBundleStr("userview.newuser");
		autoLogin.setText(local.getBundleStr("userview.autologin"));
		runGPS.setText(local.getBundleStr("userview.runGPS"));

		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout());
		JLabel label = new JLabel(local.getBundleStr("userview.hintcreate"));
		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new BorderLayout());

		boolean lLoginMode = loginMode;

		// With no users the login layout would offer nothing to pick, so the form for creating one
		// is shown instead.
		if (users.size() == 0) {
			lLoginMode = false;
		}
		if (!lLoginMode) {
			JToolBar toolbar = new JToolBar();
			toolbar.add(Button.createButton(myclass, ACTION_SWT, "system-log-out.png", local
					.getBundleStr("userview.exit"), new ButtonAction()));
			toolbar.add(new JSeparator(SwingConstants.VERTICAL));
			toolbar.add(Button.createButton(myclass, ACTION_NEW, "contact-new.png", local
					.getBundleStr("userview.create"), new ButtonAction()));
			toolbar.add(Button.createButton(myclass, ACTION_DEL, "user-trash.png", local
					.getBundleStr("userview.delete"), new ButtonAction()));
			toolbar.add(Button.createButton(myclass, ACTION_GUP, "go-up.png", local
					.getBundleStr("userview.move"), new ButtonAction()));
			toolbar.add(new JSeparator());
			toolbar.add(Box.createHorizontalGlue());
			JComboBox languages = new JComboBox(local.getAllAvailabelLocales());
			languages.setSelectedItem(new Locale(userIO.getLang()));
			// The listener is added after setSelectedItem, so setting the initial value does not
			// fire a save and rebuild; false keeps the edit layout after a language change.
			languages.addActionListener(new ComboAction(false));
			toolbar.add(languages);

			JPanel userCard = new JPanel();
			userCard.setLayout(new BoxLayout(userCard, BoxLayout.Y_AXIS));
			userCard.add(Panel.createLinePanel(new JLabel(local.getBundleStr("userview.name"))));
			userCard.add(Panel.createLinePanel(userName));
			userCard.add(Panel.createLinePanel(new JLabel(local.getBundleStr("userview.dir"))));
			userCard.add(Panel.createLinePanel(new JLabel(local.getBundleStr("userview.dirdesc1"))));
			userCard.add(Panel.createLinePanel(new JLabel(local.getBundleStr("userview.dirdesc2"))));
			userCard.add(Panel.createLinePanel(dataDirectory, Button.createButton(myclass, ACTION_OPN, "folder.png",
					local.getBundleStr("userview.open"), new ButtonAction())));
			userCard.add(Panel.createLinePanel(new JSeparator()));
			userCard.add(Panel.createLinePanel(autoLogin));
			userCard.add(Panel.createLinePanel(runGPS));
			userCard.add(Panel.createLinePanel(new JSeparator()));
			userCard.add(Panel.createLinePanel(
				Button.createButton(myclass, ACTION_SAV, "media-optical.png", local.getBundleStr("userview.save"),
					new ButtonAction()), Button.createButton(myclass, ACTION_LOG, "go-jump.png", local
						.getBundleStr("userview.login"), new ButtonAction())));
			userCard.add(Panel.createLinePanel(new JSeparator()));

			innerPanel.add(label, BorderLayout.NORTH);
			innerPanel.add(scrollist, BorderLayout.WEST);
			innerPanel.add(userCard, BorderLayout.CENTER);

			add(toolbar, BorderLayout.NORTH);
			add(innerPanel, BorderLayout.CENTER);
			add(new JLabel("Status: OK"), BorderLayout.SOUTH);

			frame.setResizable(true);
			frame.setSize(680, 460);
			frame.setResizable(false);
		} else {
			ImageIcon icon = null;
			try {
				// The start image is optional: if loading throws, the trace is printed and the
				// layout is built without it.
				icon = new ImageIcon(myclass.getResource("/de/dalvatec/resource/bxpStart.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			JComboBox languages = new JComboBox(local.getAllAvailabelLocales());
			languages.setSelectedItem(new Locale(userIO.getLang()));
			// true rebuilds in the login layout after a language change; as above, the listener
			// comes after the initial selection.
			languages.addActionListener(new ComboAction(true));

			JPanel topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.add(label, BorderLayout.CENTER);
			topPanel.add(languages, BorderLayout.EAST);

			innerPanel.add(topPanel, BorderLayout.NORTH);
			innerPanel.add(scrollist, BorderLayout.CENTER);

			if (icon != null) {
				add(new JLabel(icon), BorderLayout.NORTH);
			}
			add(innerPanel, BorderLayout.CENTER);
			add(Panel.createLinePanel(Button.createButton(myclass, ACTION_EXT, "system-log-out.png", local
					.getBundleStr("userview.exit"), new ButtonAction()), Button.createButton(myclass, ACTION_EDT,
					"accessories-text-editor.png", local.getBundleStr("userview.edit"), new ButtonAction()), Button
					.createButton(myclass, ACTION_LOG, "go-jump.png", local.getBundleStr("userview.login"),
						new ButtonAction())), BorderLayout.SOUTH);

			frame.setResizable(true);
			frame.setSize(420, 360);
			frame.setResizable(false);
		}

		// Centres the frame on the screen; for example, with a 1920-pixel-wide screen and the
		// 680-wide edit frame, x = 960 - 340 = 620.
		frame.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width / 2) - (frame.getWidth() / 2),
			(Toolkit.getDefaultToolkit().getScreenSize().height / 2) - (frame.getHeight() / 2));
	}

	private void reinit(final boolean loginMode) {
		// Only child components are removed and re-added; the list, its model and the form fields
		// are fields, so their contents persist.
		removeAll();
		initView(loginMode);
		updateUI();
	}

	private void updateForm() {
		// With no selection (index -1) the form keeps its values; otherwise the list index is used
		// directly in userIO, relying on the shared order.
		if (list.getSelectedIndex() >= 0) {
			User user = userIO.getUser(list.getSelectedIndex());
			userName.setText(user.getName());
			dataDirectory.setText(user.getDirectory());
			autoLogin.setSelected(user.isAutoLogin());
			runGPS.setSelected(user.isRunGPS());
		}
	}

	/**
	 * Refused while another new user is unsaved. It picks the first free name among TOK_NEWUSER,
	 * TOK_NEWUSER + " (1)", " (2)" and so on: if the base name and "(1)" are taken, i runs 0, 1, 2
	 * and "(2)" is used. The user is appended to both lists and kept only in memory until
	 * actionSav writes the file.
	 */
	private void actionNew() {
		if (checkSaveFile()) {
			return;
		}
		String name = TOK_NEWUSER;
		int i = 0;
		boolean notOk;
		do {
			notOk = false;
			if (i > 0) {
				name = TOK_NEWUSER + " (" + i + ")";
			}
			if (!isUniqName(name, -1)) {
				notOk = true;
				i++;
			}
		} while (notOk);

		User newUser = new User();
		newUser.setName(name);
		users.addElement(newUser.getName());
		userIO.addUser(newUser);

		// Selecting fires the list listener; notSaved is still false at that moment, so the
		// listener fills the form too, and the flag is set only after that.
		list.setSelectedIndex(users.size() - 1);
		notSaved = true;
		updateForm();
	}

	/**
	 * Returns false if any user other than the one at index already has exactly this name (the
	 * comparison is case-sensitive); an index of -1 checks all users.
	 */
	private boolean isUniqName(final String name, final int index) {
		int i = 0;
		for (User u : userIO.getUserList()) {
			// check exclude index
			if ((index >= 0) && (i++ == index)) {
				continue;
			}
			// check name
			if (u.getName().equals(name)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Deletes the selected user from both lists and writes the file at once; notSaved is cleared
	 * whichever user is deleted.
	 */
	private void actionDel() {
		if (list.getSelectedIndex() >= 0) {
			notSaved = false;
			// userIO is changed first, reading the selected index before removing the model entry
			// can change the list's selection.
			userIO.removeUser(list.getSelectedIndex());
			users.remove(list.getSelectedIndex());
			userIO.writeUser();
			InfoBox info = new InfoBox(1000);
			info.setParent(frame);
			info.showInfoBox(local.getImageIcon("infobox-logo"), local.getBundleStr("userview.mess_deleted"));
		} else {
			errorDialog(local.getBundleStr("userview.mess_noselection"));
		}
	}

	/**
	 * Swaps the selected user with the one above it in the model, and through userUp in the file,
	 * which is saved at once. At the top (pos 0) nothing happens; with no selection an error is
	 * shown.
	 */
	private void actionGoUp() {
		if (checkSaveFile()) {
			return;
		}
		int pos = list.getSelectedIndex();
		if (pos > 0) {
			String tmpUser = (String) users.getElementAt(pos);

			users.remove(pos);
			users.insertElementAt(tmpUser, pos - 1);
			userIO.userUp(pos);
		} else if (pos < 0) {
			errorDialog(local.getBundleStr("userview.mess_noselection"));
		}
	}

	private int actionSav() {
		return actionSav(false);
	}

	/**
	 * Validates the form for the selected user: a non-blank name, unique among the other users
	 * (the untrimmed text is compared), and a non-blank directory. Each failure shows a dialog,
	 * colours the field red and returns 1. On success it copies the form into the stored User,
	 * renames the list entry, writes the file, restores colours and clears notSaved, then returns
	 * 0. forceMode only suppresses the confirmation box.
	 */
	private int actionSav(final boolean forceMode) {
		if (list.getSelectedIndex() >= 0) {
			if (userName.getText().trim().length() == 0) {
				errorDialog(local.getBundleStr("userview.mess_noname"));
				userName.setBackground(errorColor);
				return 1;
			}
			if (!isUniqName(userName.getText(), list.getSelectedIndex())) {
				errorDialog(local.getBundleStr("userview.mess_uniq"));
				userName.setBackground(errorColor);
				return 1;
			}
			if (dataDirectory.getText().trim().length() == 0) {
				errorDialog(local.getBundleStr("userview.mess_nodir"));
				dataDirectory.setBackground(errorColor);
				return 1;
			}
			// Keeps at most one auto-login account: all flags are cleared first, and the edited
			// user's flag is set again from the checkbox below.
			if (autoLogin.isSelected()) {
				for (User u : userIO.getUserList()) {
					u.setAutoLogin(false);
				}
			}

			User modUser = userIO.getUser(list.getSelectedIndex());
			modUser.setName(userName.getText());
			modUser.setDirectory(dataDirectory.getText());
			modUser.setAutoLogin(autoLogin.isSelected());
			modUser.setRunGPS(runGPS.isSelected());
			// modUser is the object already held in the list, so this stores it back at the same
			// index.
			userIO.modifyUser(list.getSelectedIndex(), modUser);
			users.setElementAt(modUser.getName(), list.getSelectedIndex());
			userIO.writeUser();

			// Both fields are reset, since an earlier failed attempt may have coloured either one.
			userName.setBackground(origColor);
			dataDirectory.setBackground(origColor);
			notSaved = false;
			if (!forceMode) {
				InfoBox info = new InfoBox(1000);
				info.setParent(frame);
				info.showInfoBox(local.getImageIcon("infobox-logo"), local.getBundleStr("userview.user") + " "
						+ userName.getText() + " " + local.getBundleStr("userview.saved"));
			}

			return 0;
		} else {
			errorDialog(local.getBundleStr("userview.mess_noselection"));
		}
		return 1;
	}

	/**
	 * Opens the chooser at the current directory text. On approval the field gets the canonical
	 * path, or is cleared with an error if that path cannot be resolved; the path is stored in the
	 * file only by a later save.
	 */
	private void actionOpn() {
		// Create a file chooser
		final JFileChooser fc = new JFileChooser(dataDirectory.getText());
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = fc.showOpenDialog(UserView.this);
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}

		// if button OK do the below operations...
		final File selFile = fc.getSelectedFile();
		if ((selFile != null) && selFile.isDirectory()) {
			try {
				dataDirectory.setText(selFile.getCanonicalPath());
			} catch (IOException ex) {
				dataDirectory.setText("");
				errorDialog(local.getBundleStr("userview.mess_invalid"));
				return;
			}
		}
	}

	/**
	 * An unsaved new user blocks login with a warning. Otherwise the form is saved quietly with
	 * actionSav(true), so a validation error stops the login. The parent then receives name,
	 * directory and 1 for GPS-only or 0.
	 */
	private void actionLog() {
		if (list.getSelectedIndex() >= 0) {
			if (checkSaveFile()) {
				return;
			}
			if (actionSav(true) != 0) {
				return;
			}
			// The selected name is first checked by suffix match, then the user is taken by index.
			if (userIO.isUserAvailable((String) list.getSelectedValue())) {
				User user = userIO.getUser(list.getSelectedIndex());
				frame.setResizable(true);
				parent.signIn(user.getName(), user.getDirectory(), (user.isRunGPS() ? 1 : 0));
			}
		} else {
			errorDialog(local.getBundleStr("userview.mess_noselection"));
		}
	}

	/**
	 * When a new user is unsaved, shows "<name> <not-saved text>" using the last list entry and
	 * returns true so that the caller stops; otherwise returns false with no dialog.
	 */
	private boolean checkSaveFile() {
		if (notSaved) {
			String selUser = (String) users.get(users.size() - 1);
			// A null model entry falls back to a generic word from the bundle.
			if (selUser == null) {
				selUser = local.getBundleStr("userview.changes");
			}
			errorDialog(selUser + " " + local.getBundleStr("userview.notsaved"));
			return true;
		}
		return false;
	}

	private void errorDialog(final String text) {
		// The text is wrapped in a JLabel inside an array, so the option pane displays it as a
		// single component.
		Object[] message = new Object[1];
		message[0] = new JLabel(text);
		JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Rebuilds the view after a language choice; type selects the layout to rebuild, true for
	 * login and false for edit.
	 */
	class ComboAction extends AbstractAction {

		private static final long serialVersionUID = 3093974911571445077L;

		private boolean type = false;

		ComboAction(final boolean argType) {
			super("Combo");
			type = argType;
		}

		public void actionPerformed(final ActionEvent e) {
			// The Locale's toString, such as "en" for a plain language locale, becomes the stored
			// language and is written to the file at once by setLang.
			String lang = ((JComboBox) e.getSource()).getSelectedItem().toString();
			if (lang != null) {
				userIO.setLang(lang);
				reinit(type);
			}
		}
	}

	/**
	 * Routes a click by the button's component name, which Button.createButton set from the
	 * ACTION_ constants; buttons with an empty or unknown name do nothing.
	 */
	public class ButtonAction extends AbstractAction {

		private static final long serialVersionUID = 4804740089159701447L;

		ButtonAction() {
			super("Button");
		}

		public void actionPerformed(final ActionEvent e) {
			JButton clickedButton = (JButton) e.getSource();
			if (clickedButton == null) {
				return;
			}
			clickedButton.setSelected(false);

			if ((clickedButton.getName() == null) || (clickedButton.getName().trim().length() <= 0)) {
				return;
			}

			if (clickedButton.getName().equals(ACTION_EXT)) {
				// Exit ends the whole JVM without checking for unsaved changes.
				System.exit(0);
			} else if (clickedButton.getName().equals(ACTION_SWT)) {
				// With no users the login layout cannot be shown, because initView would fall back
				// to editing, so Switch exits instead.
				if (users.size() == 0) {
					System.exit(0);
				}
				if (!checkSaveFile()) {
					reinit(true);
				}
			} else if (clickedButton.getName().equals(ACTION_EDT)) {
				// Edit needs no save check; it only rebuilds the same list and fields in the edit
				// layout.
				reinit(false);
			} else if (clickedButton.getName().equals(ACTION_NEW)) {
				actionNew();
			} else if (clickedButton.getName().equals(ACTION_DEL)) {
				actionDel();
			} else if (clickedButton.getName().equals(ACTION_OPN)) {
				actionOpn();
			} else if (clickedButton.getName().equals(ACTION_LOG)) {
				actionLog();
			} else if (clickedButton.getName().equals(ACTION_SAV)) {
				actionSav();
			} else if (clickedButton.getName().equals(ACTION_GUP)) {
				actionGoUp();
			}
		}
	}
}
