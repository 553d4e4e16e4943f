package de.dalvatec.view;

import de.dalvatec.resource.Localizer;
import de.dalvatec.user.data.User;
import de.dalvatec.user.io.UserIO;
import de.dalvatec.user.ui.UserView;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Class to start the BXP application. In this version a single user can be
 * chosen from a list which is stored in a file.
 */
public class DalvaTec extends JFrame implements AppNotify {
	private static final long serialVersionUID = -8976065255991982495L;
	private static final String INIFILE_USER = ".bxpuser.ini";
	private static final String BXPINIFILE = "dalvatec.ini";
	private static String inifileWithPath = null; // path and file of the .bxpuser.ini
	private static Localizer local;

	private String filename = "";
	private JPanel actView; // current panel which is shown in center of frame
	private int mode = 0; // 0 = normal, 1 = GPS, 2 = TOUCH

	/**
	 * Constructor. Creates object without special arguments
	 */
	public DalvaTec() {
		init();
	}

	/**
	 * Constructor. Creates object with an argument to specify which mode should
	 * be used
	 *
	 * @param mode specify which mode should be set
	 */
	public DalvaTec(String mode) {
		// Any single argument starts in mode 1; only "-touch" switches to 2, and any other text is
		// kept as a file name while staying in mode 1.
		this.mode = 1;
		if (mode.equals("-touch")) {
			this.mode = 2;
		} else if (mode.equals("-gps")) {
			// nothing to parse
		} else {
			this.filename = mode;
		}
		init();
	}

	/**
	 * Method to initialize object
	 */
	private void init() {
		// The user list file is always read from the home directory, independent of the working
		// directory.
		inifileWithPath = System.getProperties().getProperty("user.home") +
				File.separator + INIFILE_USER;
		// setting new LookAndFeel to Nimbus if available
		try {
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (Exception e) {
			// not must be handled if setting of Look and Feel is not possible
		}
		// On close the core view gets its exit action first so it can finish its work before the
		// process ends.
		WindowListener winlistener = new WindowAdapter() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void windowClosing(WindowEvent e) {
				if (actView != null) {
					if (actView instanceof de.dalvatec.core.DalvaTec) {
						de.dalvatec.core.DalvaTec bxpView =
								(de.dalvatec.core.DalvaTec) actView;
						bxpView.exitAction();
					}
				}
				System.exit(0);
			}
		};
		this.addWindowListener(winlistener);

		// set the logo as frame icon
		ImageIcon logo = new ImageIcon(getClass().getResource("/de/dalvatec/resource/bxpLogo.png"));
		setIconImage(logo.getImage());

		UserIO users = new UserIO(inifileWithPath);
		User user = users.getAutoLoginAccount();

		// The locale must exist before the title is built, since the title text comes from the
		// bundle.
		local = new Localizer(new Locale(users.getLang()));
		setTitle(local.getBundleStr("progname") + " " + de.dalvatec.core.DalvaTec.VERSION.toString());
		setSize(600, 400);
		if (user == null) {
			// start with userview
			actView = new UserView(this, users);
		} else {
			// start view using user configuration
			if (user.isRunGPS()) {
				this.mode = 1;
			}
			actView = new de.dalvatec.core.DalvaTec(this, user.getName(), user.getDirectory(), mode, filename);
			// In mode 1 the frame is neither filled nor shown; the core view handles everything.
			if (mode == 1) {
				// special use case
				return;
			}
		}
		this.add(actView, BorderLayout.CENTER);
		this.setVisible(true);
	}

	/**
	 * Method to check if a bikeexperience.ini exists in the selected directory.
	 *
	 * @param path to set default values later
	 */
	private void checkIniFile(String path) {
		File targetPath = new File(path + File.separator + BXPINIFILE);
		// The dialog appears only when the user directory lacks the ini file.
		if (!targetPath.exists()) {
			// check if ini file is in user.dir or user.home
			File userHome = new File(System.getProperties().getProperty("user.dir") + File.separator + BXPINIFILE);
			File userDir = new File(System.getProperties().getProperty("user.home") + File.separator + BXPINIFILE);
			JCheckBox cb1 = new JCheckBox(local.getBundleStr("userview.conf_choose2a") +
					" " + BXPINIFILE + " " + local.getBundleStr("userview.conf_choose2b"));
			cb1.setSelected(true);
			JCheckBox cb2 = new JCheckBox(local.getBundleStr("userview.conf_choose1"));
			JCheckBox cb3 = new JCheckBox(userHome.getAbsolutePath() + " " + local.getBundleStr("userview.conf_choose3"));
			JCheckBox cb4 = new JCheckBox(userDir.getAbsolutePath() + " " + local.getBundleStr("userview.conf_choose3"));
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
			buttonPanel.add(cb1);
			buttonPanel.add(cb2);
			// bind checkboxes to a group to allow only one selection
			ButtonGroup group = new ButtonGroup();
			group.add(cb1);
			group.add(cb2);
			if (userHome.exists()) {
				buttonPanel.add(cb3);
				group.add(cb3);
			}
			if (userDir.exists()) {
				buttonPanel.add(cb4);
				group.add(cb4);
			}
			JOptionPane.showMessageDialog(this,
					new Object[]{
							new JLabel(local.getBundleStr("userview.conf_mess1a")),
							new JLabel(local.getBundleStr("userview.conf_mess1b")),
							new JLabel(" "),
							buttonPanel},
					"Info",
					JOptionPane.INFORMATION_MESSAGE);
			try {
				// A null result cannot occur here; getFilepathFromUser throws instead, which is
				// reported by the catch below.
				if (cb2.isSelected()) {
					File sourceDir = getFilepathFromUser();
					if (sourceDir != null) {
						copy(sourceDir, targetPath);
					}
				} else if (cb3.isSelected()) {
					copy(userHome, targetPath);
				} else if (cb4.isSelected()) {
					copy(userDir, targetPath);
				}
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this,
						new Object[]{new JLabel(local.getBundleStr("userview.conf_mess2") +
								" " + e.getMessage())},
						"Info",
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	/**
	 * Method to copy from a file to a new file
	 *
	 * @param fromFile source file
	 * @param toFile   destination file
	 * @throws IOException if an error occurs while copying
	 */
	private void copy(File fromFile, File toFile) throws IOException {
		if (fromFile.isDirectory()) {
			throw new IOException("copy: " + fromFile.getAbsolutePath() + " is a directory!");
		}
		FileInputStream from = null;
		FileOutputStream to = null;
		try {
			from = new FileInputStream(fromFile);
			to = new FileOutputStream(toFile);
			byte[] buffer = new byte[4096];
			int bytesRead;
			// The loop ends at -1, so a partial final chunk is written with its own length.
			while ((bytesRead = from.read(buffer)) != -1) {
				to.write(buffer, 0, bytesRead);
			}
		} finally {
			// Each stream is closed in its own try so that a failed close of the input still lets
			// the output be closed.
			if (from != null) {
				try {
					from.close();
				} catch (IOException e) {
					// a failure while closing is ignored
				}
			}
			if (to != null) {
				try {
					to.close();
				} catch (IOException e) {
					// a failure while closing is ignored
				}
			}
		}
	}

	/**
	 * Main method to start the application.
	 *
	 * @param args array with optional program parameter.
	 */
	public static void main(String[] args) {
		String javaVersion = System.getProperty("java.version");
		// Only the first five characters are compared as text, so "1.7.0_80" is refused and
		// "1.8.0_x" passes. Any version starting with a digit above 1, such as "11.0.2", also
		// compares higher than "1.8.0".
		if (javaVersion.substring(0, Math.min(5, javaVersion.length())).compareTo("1.8.0") < 0) {
			System.err.println("DalvaTec must be run with a 1.8.0 or higher version Java VM!");
			System.exit(1);
		}
		if (args.length > 0) {
			new DalvaTec(args[0]);
		} else {
			new DalvaTec();
		}
	}

	/**
	 * Method is called, when whole BXP shall be changed to another User by
	 * Menu entry sign off selection. The main Window shall be shown until new
	 * User is identified.
	 */
	@Override
	public void signOff() {
		setVisible(false);
		if (actView != null) {
			this.remove(actView);
		}
		UserIO users = new UserIO(inifileWithPath);
		actView = new UserView(this, users);
		this.add(actView, BorderLayout.CENTER);
		this.setVisible(true);
	}

	/**
	 * Method is called, when selected User shall be started.
	 *
	 * @param user name of the selected User
	 * @param path with directory locate to the user
	 * @param argMode set mode of following start, shall be normal, get a file or list and exit
	 */
	@Override
	public void signIn(String user, String path, int argMode) {
		setVisible(false);
		// actView must be non-null here; remove(null) throws.
		this.remove(actView);
		checkIniFile(path);
		// The mode of the command line holds unless the user runs the GPS viewer only, as for auto login.
		int startMode = argMode == 1 ? 1 : mode;
		actView = new de.dalvatec.core.DalvaTec(this, user, path, startMode, filename);
		// In mode 1 the view is dropped and the frame stays hidden.
		if (startMode == 1) {
			// special use case
			actView = null;
			return;
		}
		this.add(actView, BorderLayout.CENTER);
		this.setVisible(true);
	}

	/**
	 * Method to get a file name where a dalvatec.ini is located
	 *
	 * @return File as object of selected file
	 * @throws IOException if any error is happens durring file choosing
	 */
	private File getFilepathFromUser() throws IOException {
		JFileChooser fc = new JFileChooser(System.getProperties().getProperty("user.home"));
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			if (fc.getSelectedFile().getCanonicalPath() != null) {
				// Any path containing "dalvatec.ini" in any case is accepted, including names
				// that only contain it.
				if (fc.getSelectedFile().getCanonicalPath().toUpperCase().indexOf(BXPINIFILE.toUpperCase()) >= 0) {
					return fc.getSelectedFile();
				} else {
					throw new IOException("Not a valid .ini file!");
				}
			}
		}
		throw new IOException("No file selected!");
	}

}
