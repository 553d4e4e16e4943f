/*
 * Synchronizes tour records, maintenance data, GPS track files and profile files between the local
 * data directory and a web server over HTTP. syncTours builds a dialog pre-filled from the
 * settings. Each of its Sync, Download and Upload buttons calls syncData, which saves the entered
 * values back to the settings and starts a fresh HTTPDeviceThread worker. The worker's
 * doInBackground runs numbered steps in order: download, then upload of tours and maintenance
 * data, tracks, and profiles. A step runs only when no earlier step set the shared error flag.
 * Progress is written to a shared log buffer and status labels, and done() re-enables the buttons
 * and refreshes the data model.
 */
package de.dalvatec.web;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.datamodel.TourLogsData;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.event.BxpCdmEvent;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.gpsviewer.GPSEdgeDevice;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIManager;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Synchronizes tour data, maintenance data, tracks and profiles with a web server.
 */
public class HTTPDevice {

	/**
	 * Mode passed to the worker. SYNC runs every step. DOWNLOAD runs steps 1a, 1b, 3 and 5. UPLOAD
	 * runs steps 2a and 2b. Steps 4 and 6 run only in SYNC.
	 */
	private final int MODE_SYNC = 0;
	private final int MODE_DOWNLOAD = 1;
	private final int MODE_UPLOAD = 2;

	// ----------------------------- Devices members

	/** Defines touch screen optimized GUI */
	private boolean touchOptimized = false;

	private Localizer local;
	private Settings settings;
	/**
	 * One HTTP service instance is created with the device and is used by every worker started
	 * from this device.
	 */
	private HTTPService httpService = new HTTPService();

	/**
	 * Multipart form field names used by createFileEntry: the file, the two credential fields, and
	 * the optional directory field that only profile uploads fill in.
	 */
	private final String FilebodyTag = "datei";
	private final String UsernameTag = "username";
	private final String PasswordTag = "password";
	private final String DirTag = "dir";

	// ----------------------------- Gui members
	/** Parent component for info box */
	private JComponent parent;

	/** The selection and information window */
	private JDialog window = null;

	/** The status label, changes icon while update is taking place */
	private JLabel label = new JLabel();

	/** Starts a full synchronization */
	private JButton activate = new JButton();

	/** Starts a download only */
	private JButton download = new JButton();

	/** Starts an upload only */
	private JButton upload = new JButton();

	/**
	 * Set by syncTours and handed to every worker that syncData creates, so all runs from one
	 * dialog work on the same model.
	 */
	private TourLogsDataModel model;
	private String syncGPSAction;
	/**
	 * Transparent placeholders shown when no status is set, so the labels keep their size and the
	 * layout does not shift when a real icon appears.
	 */
	private Icon empty16;
	private Icon empty33;
	private Icon process = null;
	private Icon fail = null;
	private Icon ok = null;

	private JTextField address;
	private InputField uploadScript;
	private InputField downloadScript;
	private InputField toursname;

	private InputField username;
	private JPasswordField password;

	/**
	 * The same file name serves as the download target in step 1b and as the export written and
	 * posted in step 2b, both inside the data directory.
	 */
	private String maintenanceName = "maintenance_export.dat";

	private JLabel jobtitle;
	private JLabel subtitle;
	private JLabel status;
	private JTextArea protokoll;
	/**
	 * Run log. Each worker replaces it at the start of doInBackground, and setTitle, setStep and
	 * addMess append to it. It is also handed to the HTTP service calls. Its text is copied into
	 * the protokoll area only at the start and at the end of a run.
	 */
	private StringBuffer protString;

	/**
	 * A 33 by 33 icon that paints nothing. It reserves the space of the busy icon in the status
	 * label.
	 */
	class EmptyIcon33 implements Icon {
		EmptyIcon33() {
		}

		public int getIconHeight() {
			return 33;
		}

		public int getIconWidth() {
			return 33;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
		}
	}

	/**
	 * A 16 by 16 icon that paints nothing. It is used for the per-step status label until a step
	 * sets ok or fail.
	 */
	class EmptyIcon16 implements Icon {
		EmptyIcon16() {
		}

		public int getIconHeight() {
			return 16;
		}

		public int getIconWidth() {
			return 16;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
		}
	}

	/**
	 * Constructor - Set gui member variables and the empty icons.
	 * 
	 * @param local
	 *            Localizer
	 * @param settings
	 *            Settings
	 * @param parent
	 *            parent component
	 * @param touchOptimized
	 *            touch screen optimized GUI
	 */
	public HTTPDevice(Localizer local, Settings settings, JComponent parent, boolean touchOptimized) {
		super();
		this.settings = settings;
		this.local = local;
		this.parent = parent;
		this.touchOptimized = touchOptimized;

		// Only the placeholder icons are made here. The process, fail and ok icons are loaded in
		// syncTours each time the dialog opens.
		empty16 = new EmptyIcon16();
		empty33 = new EmptyIcon33();
	}

	/**
	 * Shows the dialog for synchronizing tour data with the web server.
	 * 
	 * @param argModel
	 *            TourLogsDataModel
	 * @param argSyncGPSAction
	 *            action command
	 */
	public void syncTours(TourLogsDataModel argModel, String argSyncGPSAction) {
		// Each call builds a new dialog and replaces the input fields with new ones filled from
		// the current settings. Workers started later read whichever fields were created last.
		model = argModel;
		syncGPSAction = argSyncGPSAction;

		address = new JTextField(settings.getWebDomain());
		username = new InputField(settings.getWebUsername());
		password = new JPasswordField(settings.getWebPassword());
		uploadScript = new InputField(settings.getWebUploadScript());
		downloadScript = new InputField(settings.getWebDownloadScript());
		toursname = new InputField(settings.getWebToursname());

		address.setPreferredSize(new Dimension(260, 24));

		CellConstraints cc = new CellConstraints();
		// Columns 2/4 and 6/8 hold the label and field pairs of the left and right halves. Rows: 2
		// is the title, 4 to 10 are the inputs, 11 is the 35dlu busy-icon row, 12 and 14 are the
		// job title and step, 16 is the 70dlu log area, and 18 holds the buttons.
		FormLayout layout = new FormLayout("10dlu, fill:default:grow, 3dlu, fill:default:grow, 10dlu, " + "fill:default:grow, 3dlu, fill:default:grow, 14dlu", "10dlu, pref, 10dlu, pref, 3dlu, pref, "
				+ "3dlu, pref, 3dlu, pref, 35dlu, 10dlu, 3dlu, 10dlu, 3dlu, 70dlu, 10dlu, pref, 10dlu");

		JPanel mainpanel = new JPanel();
		mainpanel.setLayout(layout);

		JLabel title = new JLabel(local.getBundleStr("syncWebLabel"));
		title.setFont(new Font(title.getFont().getFontName(), Font.BOLD, 18));
		mainpanel.add(title, cc.xyw(2, 2, 3));

		mainpanel.add(Utils.createLabel(local.getBundleStr("web.webserver"), Color.black), cc.xy(2, 4));
		mainpanel.add(address, cc.xy(4, 4));

		mainpanel.add(Utils.createLabel(local.getBundleStr("web.upload"), Color.black), cc.xy(2, 6));
		mainpanel.add(uploadScript, cc.xy(4, 6));

		mainpanel.add(Utils.createLabel(local.getBundleStr("web.download"), Color.black), cc.xy(2, 8));
		mainpanel.add(downloadScript, cc.xy(4, 8));

		mainpanel.add(Utils.createLabel(local.getBundleStr("web.exportfile"), Color.black), cc.xy(2, 10));
		mainpanel.add(toursname, cc.xy(4, 10));

		JLabel auth = new JLabel(local.getBundleStr("web.auth"));
		auth.setFont(new Font(title.getFont().getFontName(), Font.BOLD, 12));
		mainpanel.add(auth, cc.xyw(6, 4, 3));
		mainpanel.add(Utils.createLabel(local.getBundleStr("web.user"), Color.black), cc.xy(6, 6));
		mainpanel.add(username, cc.xy(8, 6));
		mainpanel.add(Utils.createLabel(local.getBundleStr("web.password"), Color.black), cc.xy(6, 8));
		mainpanel.add(password, cc.xy(8, 8));

		// The status icons are assigned here, so syncData and the worker rely on syncTours having
		// run first.
		process = new ImageIcon(local.getImageURL("process-small"));
		fail = new ImageIcon(local.getImageURL("warning-small"));
		ok = new ImageIcon(local.getImageURL("save-file-small"));
		label.setIcon(empty33);

		window = new JDialog();

		// Set program icon file
		ImageIcon logo = new ImageIcon(local.getImageURL("bxp-logo-large"));
		window.setIconImage(logo.getImage());

		// abort button
		JButton abort = new JButton(local.getBundleStr("gps.abort"));
		// Abort only disposes the dialog and clears the reference. It does not touch a worker that
		// is already running.
		abort.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				window.dispose();
				window = null;
			}
		});

		// These replace the buttons created with the fields. The listeners are attached only to
		// these new instances, and done() re-enables whichever buttons the fields point to.
		activate = new JButton("Sync");
		download = new JButton("Download");
		upload = new JButton("Upload");

		activate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// All three buttons stay disabled while a worker runs, until done() re-enables
				// them.
				activate.setEnabled(false);
				syncData(MODE_SYNC);
			}
		});

		download.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				download.setEnabled(false);
				syncData(MODE_DOWNLOAD);
			}
		});

		upload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				upload.setEnabled(false);
				syncData(MODE_UPLOAD);
			}
		});

		// PROTOKOLL Window with state and message field
		jobtitle = new JLabel();
		jobtitle.setFont(new Font(title.getFont().getFontName(), Font.BOLD, 12));
		subtitle = new JLabel();
		protokoll = new JTextArea(5, 20);
		protokoll.setEditable(false);

		status = new JLabel();
		JScrollPane scrollpane = new JScrollPane(protokoll);

		mainpanel.add(jobtitle, cc.xyw(2, 12, 6));
		mainpanel.add(status, cc.xy(8, 12));
		mainpanel.add(subtitle, cc.xyw(2, 14, 6));

		mainpanel.add(scrollpane, cc.xyw(2, 16, 7));
		// The busy-icon label sits alone in column 8 of the tall row 11, above the per-step status
		// label in row 12.
		mainpanel.add(label, cc.xy(8, 11));

		mainpanel.add(activate, cc.xy(2, 18));
		mainpanel.add(abort, cc.xy(4, 18));
		mainpanel.add(upload, cc.xy(6, 18));
		mainpanel.add(download, cc.xy(8, 18));

		UIManager.setOpacity(window, settings.getOpacitySystem());
		window.add(mainpanel);
		window.setTitle(local.getBundleStr("syncWebLabel"));
		window.pack();
		// Places the dialog at an offset of 50/100 pixels from the parent's own position.
		window.setLocation(parent.getX() + 50, parent.getY() + 100);
		window.setVisible(true);
		// Closing through the window frame also clears the reference, matching what the Abort
		// button does.
		window.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				window = null;
			}
		});
	}

	/**
	 * Saves the web access settings and starts the worker in the given mode.
	 */
	private void syncData(int mode) {
		// All three buttons are disabled together, so a second worker cannot be started from the
		// dialog until done() runs.
		activate.setEnabled(false);
		download.setEnabled(false);
		upload.setEnabled(false);
		label.setIcon(process);

		String domainstr = address.getText();
		// check and save domain
		if (!domainstr.endsWith("/")) {
			domainstr = domainstr + "/";
			address.setText(domainstr);
		}
		// Settings are written and saved before every run, so the values entered in the dialog
		// persist even when the run fails.
		settings.setWebDomain(address.getText());
		settings.setWebUsername(username.getText());
		settings.setWebPassword(new String(password.getPassword()));
		settings.setWebUploadScript(uploadScript.getText());
		settings.setWebDownloadScript(downloadScript.getText());
		settings.setWebToursname(toursname.getText());
		settings.saveWebAccesss();

		// The worker is not reused. Each click creates a new one, and it reads the dialog fields
		// again when it starts.
		new HTTPDeviceThread(model, syncGPSAction, mode).execute();
	}

	/** Worker class. */
	class HTTPDeviceThread extends SwingWorker {

		TourLogsDataModel model;
		String syncGPSAction;
		int mode = 0;

		/**
		 * Constructor
		 * 
		 * @param model
		 *            TourLogsDataModel
		 * @param syncGPSAction
		 *            action command
		 * @param mode
		 *            sync, download or upload
		 */
		public HTTPDeviceThread(TourLogsDataModel model, String syncGPSAction, int mode) {
			this.model = model;
			this.syncGPSAction = syncGPSAction;
			this.mode = mode;
		}

		/**
		 * Update the title in message field
		 * 
		 * @param text
		 *            String
		 */
		private void setTitle(String text) {
			// A title is framed by blank lines in the log, and it clears the step label so that a
			// step text from the previous stage does not linger.
			protString.append("\n");
			protString.append(text);
			protString.append("\n");
			jobtitle.setText(text);
			subtitle.setText("");
			if (settings.getTraceLevel() >= 2)
				System.out.println("P_TITLE: " + text);
		}

		/**
		 * Update the step in message field
		 * 
		 * @param text
		 *            String
		 */
		private void setStep(String text) {
			// Unlike setTitle, this leaves the job title untouched and only replaces the step
			// line.
			protString.append(text);
			protString.append("\n");
			subtitle.setText(text);
			if (settings.getTraceLevel() >= 2)
				System.out.println("P_STEP: " + text);
		}

		/**
		 * Update the message field
		 * 
		 * @param text
		 *            String
		 */
		private void addMess(String text) {
			// Log-only message: it changes no label. It is echoed to standard output at trace
			// level 2 or higher, like the other two helpers.
			protString.append(text);
			protString.append("\n");
			if (settings.getTraceLevel() >= 2)
				System.out.println("P_MESS: " + text);
		}

		/**
		 * Runs the download and upload steps for the selected mode.
		 * 
		 * @return Object
		 */
		@Override
		protected Object doInBackground() {

			String uploadAddress;
			String tracklist;
			String profilelist;
			String exportAddress;
			TourLogsData.ImportResult result = null;

			uploadAddress = address.getText() + uploadScript.getText();
			tracklist = address.getText() + downloadScript.getText() + "?type=Tracks" + "&username=" + username.getText();
			profilelist = address.getText() + downloadScript.getText() + "?type=Profile" + "&username=" + username.getText();
			exportAddress = address.getText() + username.getText();

			// Each run starts a new log, so the protokoll area shows only the latest run.
			protString = new StringBuffer("+++++ START Sync ++++\n");
			status.setIcon(empty16);
			protokoll.setText(protString.toString());
			boolean isError = false;

			// The log script is called before any step, and its return value is not checked.
			httpService.execute(address.getText() + "logfile.php");
			addMess("EXECUTE " + address.getText() + "logfile.php: ");

			// Step 1a. A true return from copyFromURL is handled as a failure. On success the
			// downloaded tours file is imported, and the ImportResult is kept for the upload check
			// in step 2a and the summary in step 3.
			if (mode == MODE_SYNC || mode == MODE_DOWNLOAD) {
				// --------------------------------------- download tours.dat
				// ===1a
				setTitle(local.getBundleStr("web.step1a"));
				addMess("+++++ SYNC: get export.dat from URL: " + exportAddress);
				addMess("GET " + toursname.getText());
				isError = httpService.copyFromURL(exportAddress, settings.getDataDirectory(), toursname.getText(), protString);
				if (isError) {
					setStep(local.getBundleStr("web.okmessage3"));
					status.setIcon(fail);
				} else {
					result = model.importOwnFormat(settings.getDataDirectory() + File.separator + toursname.getText(), false);
					status.setIcon(ok);
					if (result != null) {
						setStep(result.numImp + " " + local.getBundleStr("noticeNew1") + " (" + result.numIgn + " " + local.getBundleStr("noticeNew2") + ").");
					} else {
						setStep(local.getBundleStr("web.okmessage4"));
					}
				}
			}

			// --------------------------------------- download Maintenace
			// ===1b
			if (!isError && (mode == MODE_SYNC || mode == MODE_DOWNLOAD)) {

				// Step 1b runs only if 1a succeeded. The downloaded maintenance file is passed to
				// syncMaintenanceFiles, and a failure sets isError, which blocks every later step.
				setTitle(local.getBundleStr("web.step1b"));
				addMess("+++++ SYNC: get maintenance.dat from URL: " + exportAddress);
				addMess("GET " + maintenanceName);
				isError = httpService.copyFromURL(exportAddress, settings.getDataDirectory(), maintenanceName, protString);
				if (!isError) {
					setStep(local.getBundleStr("web.okmessage5"));
					status.setIcon(ok);
					addMess("syncMaintenanceFiles");
					model.syncMaintenanceFiles(settings.getDataDirectory() + File.separator + maintenanceName);
				} else {
					setStep(local.getBundleStr("web.failmessage3"));
					status.setIcon(fail);
				}
			}

			// --------------------------------------- Prepare TrackFiles
			String gpsbackup = settings.getDataDirectory() + File.separator + settings.getGpsbackupdir();
			// Track download target. For example, a GPS drive setting "E:" on Windows gives
			// "E:\Garmin\History".
			String gpsimpdrive = settings.getGpspcdrive() + File.separator + "Garmin" + File.separator + "History";

			// --------------------------------------- upload tours.dat
			// ===2a
			if (!isError && (mode == MODE_SYNC || mode == MODE_UPLOAD)) {
				setTitle(local.getBundleStr("web.step2a"));
				addMess("+++++ SYNC Tours: upload export.dat to URL: " + uploadAddress);

				// The tours upload is skipped when the imported plus the ignored count from step
				// 1a equals the model's total. For example, 2 imported plus 40 ignored against 42
				// tours shows okmessage4 and posts nothing. In UPLOAD mode result stays null, so
				// the upload always happens.
				if (result != null && (result.numIgn + result.numImp == model.getTotalNumTours())) {

					setStep(local.getBundleStr("web.okmessage4"));
					status.setIcon(ok);

				} else {
					addMess("POST " + toursname.getText());
					// The whole model is written to the tours file first, so the posted file
					// reflects the current local state and not the one downloaded in 1a.
					model.saveAllEntries(settings.getDataDirectory() + File.separator + toursname.getText());
					MultipartEntity reqEntity1 = createFileEntry(settings.getDataDirectory() + File.separator + toursname.getText(), null);
					if (reqEntity1 != null) {
						isError = httpService.sendFileToURL(uploadAddress, reqEntity1, protString);
						if (isError) {
							setStep(local.getBundleStr("web.failmessage3"));
							status.setIcon(fail);
						} else {
							setStep("HTTP/1.1 200 OK");
							status.setIcon(ok);
						}
					} else {
						setStep(local.getBundleStr("web.failmessage3"));
						status.setIcon(fail);
						// A multipart entry that could not be built counts as a failed upload.
						isError = true;
					}
				}
			}

			// --------------------------------------- upload Maintenace
			// ===2b
			if (!isError && (mode == MODE_SYNC || mode == MODE_UPLOAD)) {
				setTitle(local.getBundleStr("web.step2b"));
				addMess("+++++ SYNC Maintenance: upload maintenance.dat to URL: " + uploadAddress);
				addMess("POST " + maintenanceName);
				// The maintenance data is exported, posted, and then passed to
				// syncMaintenanceFiles only after a successful post.
				String main_expfile = settings.getDataDirectory() + File.separator + maintenanceName;
				model.saveMaintenanceEntries(main_expfile);

				MultipartEntity reqEntityM = createFileEntry(main_expfile, null);
				if (reqEntityM != null) {
					addMess("XXX send " + uploadAddress + " " + main_expfile);
					if (httpService.sendFileToURL(uploadAddress, reqEntityM, protString)) {
						addMess("+++ ERROR +++ post file: " + maintenanceName);
						isError = true;
					}
				} else
					isError = true;
				if (!isError) {
					setStep(maintenanceName + " " + local.getBundleStr("web.okmessage6"));
					status.setIcon(ok);
					model.syncMaintenanceFiles(main_expfile);
				} else {
					setStep(local.getBundleStr("web.failmessage3"));
					status.setIcon(fail);
				}
			}

			// --------------------------------------- Prepare TrackFiles

			// Verzeichniss muss existieren
			boolean trackframework = true;
			// Both the GPS drive and the backup directory settings must be non-empty. Otherwise
			// step 3 only logs a skip line, isError stays unchanged, and localFiles stays empty,
			// so step 4 uploads nothing.
			if (settings.getGpspcdrive() == null || settings.getGpspcdrive().length() <= 0 || settings.getGpsbackupdir() == null || settings.getGpsbackupdir().length() <= 0) {
				trackframework = false;
			}

			// --------------------------------------- transfer state
			Vector<String> localFiles = new Vector<String>();
			// Per-step transfer counters for steps 3 to 6, shown in the okmessage2 text.
			// localFiles is filled in step 3 and consumed in step 4.
			int transfer2count = 0;
			int transfer3count = 0;
			int transfer4count = 0;
			int transfer5count = 0;

			// --------------------------------------- download tracks to the GPS import directory
			// ===3
			if (!isError && (mode == MODE_SYNC || mode == MODE_DOWNLOAD)) {

				setTitle(local.getBundleStr("web.step3"));

				// Both the import and the backup directory must exist. Otherwise only their
				// existence flags are logged and no tracks are transferred.
				if (trackframework) {
					// neccessary for local track fileio
					File importdir = new File(gpsimpdrive);
					File backupdir = new File(gpsbackup);
					if (importdir.exists() && backupdir.exists()) {
						addMess("+++++ SYNC Tracks: gettracklist by " + tracklist);
						// Only the keys of the returned map are used. Each key is a remote file
						// name relative to the user's base URL.
						Map remotefiles = httpService.readFromURL(tracklist);
						// Local candidates are the .tcx files of the backup directory. Whatever
						// remains of this list after matching is uploaded in step 4.
						localFiles = getLocalFiles(gpsbackup);

						int z = 0;
						if (settings.getTraceLevel() >= 2) {
							Iterator remoteIterator = remotefiles.entrySet().iterator();
							while (remoteIterator.hasNext()) {
								Map.Entry e = (Map.Entry) remoteIterator.next();
								addMess("Remote File " + (z++) + ": " + e.getKey().toString());
							}
							for (z = 0; z < localFiles.size(); z++) {
								addMess("Local File " + z + ": " + localFiles.elementAt(z));
							}
						}

						// remote files already present locally are removed from the upload list
						Iterator remoteFileIterator = remotefiles.entrySet().iterator();
						while (remoteFileIterator.hasNext()) {
							Map.Entry e = (Map.Entry) remoteFileIterator.next();
							if (settings.getTraceLevel() >= 2) {
								addMess("Check File: " + e.getKey().toString());
							}
							boolean found = false;
							int i = 0;
							while (i < localFiles.size()) {
								// Matching is by substring: a local canonical path matches when it
								// contains the remote name, and only the first such path is
								// removed. For example, remote "a.tcx" removes "/b/backup/a.tcx".
								if (localFiles.elementAt(i).indexOf(e.getKey().toString()) >= 0) {
									localFiles.removeElementAt(i);
									if (settings.getTraceLevel() >= 2)
										addMess("- file available!");
									found = true;
									break;
								}
								i++;
							}
							if (found == false) {
								// load file to the GPS import directory
								if (!isInsideDirectory(gpsimpdrive, e.getKey().toString())) {
									// Names that resolve outside the import directory are logged
									// and skipped. They neither count as transfers nor set
									// isError.
									addMess("SKIP: " + e.getKey().toString());
									continue;
								}
								// With no separator in the name, lastIndexOf returns -1 and
								// substring(0) shows the whole name.
								int pos = e.getKey().toString().lastIndexOf(File.separator);
								setStep(e.getKey().toString().substring(pos + 1));
								addMess("GET " + e.getKey().toString());
								// A failed download is logged, but the loop continues with the
								// next file, so isError after the loop reflects the last download
								// attempted.
								isError = httpService.copyFromURL(exportAddress, gpsimpdrive, e.getKey().toString(), protString);
								transfer2count++;
								if (isError) {
									addMess("syncTours #4: failed for file: " + e.getKey().toString());
									status.setIcon(fail);
									setStep(local.getBundleStr("web.failmessage3"));
								}
							}
						}

						// import downloaded files into the data model
						if (!isError) {
							// The file names returned by this GPS device object are passed to
							// importTracks, which loads the downloaded files into the model.
							GPSEdgeDevice gpsAction = new GPSEdgeDevice(syncGPSAction, "", local, settings, null, null, null, touchOptimized);

							model.importTracks(gpsAction.getFilenames(true));

							if (transfer2count == 0) {
								setStep(local.getBundleStr("web.okmessage1"));
							} else {
								setStep(local.getBundleStr("web.okmessage2") + String.valueOf(transfer2count));
							}
							// The detailed import summary exists only when step 1a produced a
							// result, so it is omitted in runs where that import returned null.
							if (result != null) {
							StringBuffer resultmessage = new StringBuffer();
							resultmessage.append(result.numImp);
							resultmessage.append(" ");
							resultmessage.append(local.getBundleStr("noticeNew1"));
							resultmessage.append("  (");
							resultmessage.append(result.numIgn);
							resultmessage.append(" ");
							resultmessage.append(local.getBundleStr("noticeNew2"));
							resultmessage.append(", ");
							resultmessage.append(result.numUpd);
							resultmessage.append(" ");
							resultmessage.append(local.getBundleStr("noticeNew3"));
							resultmessage.append(").");
							addMess(resultmessage.toString());
							}

							status.setIcon(ok);
						}
					} else {
						addMess("File Backup dosnt exists: " + backupdir.exists());
						addMess("File Import dosnt exists: " + importdir.exists());
					}
				} else {
					addMess("SKIP: No GPS Directories in Settings!!!");
				}
			}

			// --------------------------------------- upload local tracks
			// ===4
			if (!isError && mode == MODE_SYNC) {
				setTitle(local.getBundleStr("web.step4"));
				addMess("+++++ SYNC Tracks: put tracks to " + tracklist);
				// Uploads stop at the first entry that cannot be built or posted. Each POST counts
				// toward transfer3count, including a failed one.
				for (int i = 0; i < localFiles.size(); i++) {
					addMess("UploadFile: " + localFiles.elementAt(i));
					int pos = localFiles.elementAt(i).lastIndexOf(File.separator);
					setStep(localFiles.elementAt(i).substring(pos + 1));

					MultipartEntity reqEntity2 = createFileEntry(localFiles.elementAt(i), null);
					if (reqEntity2 == null) {
						status.setIcon(fail);
						setStep(local.getBundleStr("web.failmessage3"));
						break;
					}
					addMess("POST " + localFiles.elementAt(i));
					isError = httpService.sendFileToURL(uploadAddress, reqEntity2, protString);
					transfer3count++;

					if (isError) {
						status.setIcon(fail);
						setStep(local.getBundleStr("web.failmessage3"));
						break;
					}
				}
				if (!isError) {
					if (transfer3count == 0) {
						setStep(local.getBundleStr("web.okmessage1"));
					} else {
						setStep(local.getBundleStr("web.okmessage2") + String.valueOf(transfer3count));
					}
					status.setIcon(ok);
				}
			}

			// --------------------------------------- get profilelist
			List<String> profiles = model.getProfiles();

			// --------------------------------------- load new profiles to pc
			// ===5
			if (!isError && (mode == MODE_SYNC || mode == MODE_DOWNLOAD)) {

				// Step 5. The profile list was taken from the model before this step, so every
				// local profile that matches a remote one is removed from it. The profiles that
				// remain are uploaded in step 6.
				setTitle(local.getBundleStr("web.step5"));
				addMess("+++++ SYNC Tours: get profiles by " + tracklist);
				// Profile names are keys of the returned map, relative to both the user's base URL
				// and the data directory.
				Map remoteprofiles = httpService.readFromURL(profilelist);
				int z = 0;
				if (settings.getTraceLevel() >= 2) {
					Iterator remoteProfileLogIterator = remoteprofiles.entrySet().iterator();
					while (remoteProfileLogIterator.hasNext()) {
						Map.Entry e = (Map.Entry) remoteProfileLogIterator.next();
						addMess("Remote Profile " + (z++) + ": " + e.getKey().toString());
					}
					for (z = 0; z < profiles.size(); z++) {
						addMess("Local Profile " + z + ": " + profiles.get(z));
					}
				}
				int px = 0;
				Iterator remoteProfileIterator = remoteprofiles.entrySet().iterator();
				while (remoteProfileIterator.hasNext()) {
					Map.Entry e = (Map.Entry) remoteProfileIterator.next();
					if (settings.getTraceLevel() >= 2) {
						addMess("Check Profile " + (px++) + ": " + e.getKey().toString());
					}
					boolean found = false;
					int i = 0;
					while (i < profiles.size()) {
						// Removal is by value, so the first element equal to the matched string is
						// removed. The matching itself is by substring, as in step 3.
						if (profiles.get(i).indexOf(e.getKey().toString()) >= 0) {
							profiles.remove(profiles.get(i));
							if (settings.getTraceLevel() >= 2)
								addMess("- file available!");
							found = true;
							break;
						}
						i++;
					}
					if (found == false) {
						// load profile file to the data directory
						if (!isInsideDirectory(settings.getDataDirectory(), e.getKey().toString())) {
							// Profiles that resolve outside the data directory are logged and
							// skipped without an error.
							addMess("SKIP: " + e.getKey().toString());
							continue;
						}
						int pos = e.getKey().toString().lastIndexOf(File.separator);
						setStep(e.getKey().toString().substring(pos + 1));
						addMess("GET " + e.getKey().toString());
						isError = httpService.copyFromURL(exportAddress, settings.getDataDirectory(), e.getKey().toString(), protString);
						transfer4count++;
						if (isError) {
							addMess("syncTours #4: failed for file: " + e.getKey().toString());
							status.setIcon(fail);
							setStep(local.getBundleStr("web.failmessage3"));
							// Unlike the track download in step 3, the first failed profile
							// download ends the whole loop.
							break;
						} else {
							// Each newly downloaded profile is loaded and announced through the
							// event service with event id 1005, on the event thread, as its
							// listeners update the views. A null tour is only logged and does not
							// count as an error.
							Tour tour = loadTour(e.getKey().toString());
							if (tour != null) {
								tour.setExportFileName(e.getKey().toString());
								BxpCdmEvent event = new BxpCdmEvent(DalvaTec.getInstance(), 1005, tour, "Trans2bXp");
								SwingUtilities.invokeLater(() -> BxpCdmEventService.getEventService().fireBxpCdmEvent(event));
							} else {
								addMess("Tour ist null: " + e.getKey().toString());
							}
						}
					}
				}

				if (!isError) {
					if (transfer4count == 0) {
						setStep(local.getBundleStr("web.okmessage1"));
					} else {
						setStep(local.getBundleStr("web.okmessage2") + String.valueOf(transfer4count));
					}
					status.setIcon(ok);
				}
			}

			// --------------------------------------- upload local profiles
			// ===6
			if (!isError && mode == MODE_SYNC) {
				setTitle(local.getBundleStr("web.step6"));
				addMess("+++++ SYNC Tours: put profiles to " + tracklist);
				// Step 6 posts each profile that is left over to the upload script. The loop ends
				// at the first failed entry or post.
				for (String filename : profiles) {
					addMess("POST Filename: " + filename);
					int p = filename.lastIndexOf(File.separator);
					String path = null;
					// For a name containing a separator after position 0, the directory part is
					// sent as the dir field, and the file name keeps its leading separator so that
					// path+filename rebuilds the original. Without a separator, path stays null
					// and the local path is built from the file name alone.
					if (p > 0) {
						path = filename.substring(0, p);
						filename = filename.substring(p);
						addMess("POST Filename: " + settings.getDataDirectory() + File.separator + path + filename + " path=" + path);
					}
					if (path == null) {
						setStep(filename);
					} else {
						setStep(path + filename);
					}
					// Example with separator "/": "sub/p1.xml" gives p=3, path "sub" and filename
					// "/p1.xml". The file read is dataDir + "/sub/p1.xml", and "sub" is sent in
					// the dir field.
					MultipartEntity reqEntityProfile = createFileEntry(settings.getDataDirectory() + File.separator + (path == null ? "" : path) + filename, path);
					if (reqEntityProfile == null) {
						status.setIcon(fail);
						setStep(local.getBundleStr("web.failmessage3"));
						isError = true;
						break;
					}
					addMess("POST " + path + filename);
					isError = httpService.sendFileToURL(uploadAddress, reqEntityProfile, protString);
					if (isError) {
						status.setIcon(fail);
						setStep(local.getBundleStr("web.failmessage3"));
						break;
					} else {
						transfer5count++;
					}
				}
				if (!isError) {
					if (transfer5count == 0) {
						setStep(local.getBundleStr("web.okmessage1"));
					} else {
						setStep(local.getBundleStr("web.okmessage2") + String.valueOf(transfer5count));
					}
					status.setIcon(ok);
				}
			}

			// The complete log is shown in the dialog only now, after all steps have finished.
			protokoll.setText(protString.toString());

			// InfoBox
			InfoBox info = new InfoBox();
			// The info box parent is the root of the parent component, cast to JFrame. That root
			// must therefore be a JFrame.
			Component frame = SwingUtilities.getRoot(parent);
			info.setParent((JFrame) frame);
			info.showInfoBox(local.getImageIcon("infobox-logo"), local.getBundleStr("syncWebLabel") + " Ok");

			// The worker produces no value. Its results are the model changes, the log and the
			// labels.
			return null;
		}

		/**
		 * Called when the worker has finished. Enable buttons and update tour data grid and statistic grid.
		 */
		@Override
		protected void done() {
			// SwingWorker calls done() on the event thread after doInBackground ends. The buttons
			// are re-enabled first, then the tour data is saved, the statistics are rebuilt, and
			// model listeners are notified.
			label.setIcon(empty33);
			activate.setEnabled(true);
			download.setEnabled(true);
			upload.setEnabled(true);
			model.saveTour();
			model.createStatistic();
			model.fireStateChanged();
		}

		/**
		 * Builds the form body for one upload: the file part, the username and password taken from
		 * the dialog fields, and the dir field only when path is non-null. An exception while
		 * adding parts is printed and returns null, which every caller treats as a failed upload.
		 */
		public MultipartEntity createFileEntry(String filename, String path) {
			addMess("MULTIPART Filename: " + filename + " from " + path);
			FileBody fileBody = new FileBody(new File(filename));
			MultipartEntity reqEntity = new MultipartEntity();
			try {
				reqEntity.addPart(FilebodyTag, fileBody);
				reqEntity.addPart(UsernameTag, new StringBody(username.getText()));
				reqEntity.addPart(PasswordTag, new StringBody(new String(password.getPassword())));
				if (path != null) {
					reqEntity.addPart(DirTag, new StringBody(path));
				}
				return reqEntity;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		// ................ checkLocalfile ........................
		public Vector<String> getLocalFiles(String gpsbackup) {
			// Lists the backup directory and keeps canonical paths whose lowercase form contains
			// ".tcx" after position 0, so "/b/Run.TCX" is kept. If listFiles returns null or
			// reading fails, the exception is printed, logged, and the list is returned empty or
			// partial.
			Vector<String> localFiles = new Vector<String>();
			File myPath = new File(gpsbackup);

			try {
				File[] files = myPath.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].getCanonicalPath().toLowerCase().indexOf(".tcx") > 0) {
						localFiles.add(files[i].getCanonicalPath());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				addMess("syncTours #3: failed to read dir: " + gpsbackup);
			}
			return localFiles;
		}
	} // HTTPDeviceThread

	/**
	 * Returns true only when the name, resolved against the canonical base directory, stays below
	 * it. For example, with base "/data", "x/a.tcx" gives true and "../a.tcx" resolves to
	 * "/a.tcx", which gives false.
	 */
	private static boolean isInsideDirectory(String baseDir, String name) {
		try {
			File base = new File(baseDir == null ? "" : baseDir).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			String basePath = base.getPath();
			// The trailing separator keeps a sibling such as "/data2/a" from passing as inside
			// "/data", because the prefix tested is "/data/".
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getPath().startsWith(basePath);
		} catch (IOException e) {
			// A path that cannot be canonicalized is treated as outside, so the caller skips it.
			return false;
		}
	}

	/**
	 * Resolves the profile name against the data directory, converts that path with
	 * extractLocalAddress, and reads it through an ImportTours filter built from the settings and
	 * the default equipment. A null or empty name, or any exception during import, yields null.
	 */
	private Tour loadTour(String profilename) {
		Tour tour = null;
		if (profilename != null && profilename.length() != 0) {
			String tmpname = Utils.buildAbsolutePath(settings.getDataDirectory(), profilename);
			String name = Utils.extractLocalAddress(tmpname);

			ImportTours importFilter = new ImportTours(80, 184, new EquipData(settings.getDefaultEquipment()), settings);
			try {
				tour = importFilter.getTourFromImportFilter(null, name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tour;
	}

}
