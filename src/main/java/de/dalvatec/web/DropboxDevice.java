/*
 * Opens a Swing dialog where the user authorizes this program with Dropbox by pasting a code, then
 * syncs tour logs and maintenance records with a remote folder named "/" plus the user. syncTours
 * builds the dialog and wires its buttons. The authorize button trades the pasted code for an
 * access token and writes it to dropbox.auth in the data directory. The sync, download and upload
 * buttons call syncData, which saves the settings and starts an HTTPDeviceThread; that worker
 * posts label changes to the event thread and checks the shared volatile aborted flag between
 * transfer steps.
 */
package de.dalvatec.web;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxAuthFinish;
import com.dropbox.core.DbxAuthInfo;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxWebAuthNoRedirect;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.datamodel.TourLogsData;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIManager;
import de.dalvatec.util.LinkLabel;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class DropboxDevice
{
	/**
	 * Select which phases the worker runs: MODE_SYNC runs download then upload, MODE_DOWNLOAD and
	 * MODE_UPLOAD run one phase each, and extension files are uploaded only in MODE_SYNC.
	 */
	private final int MODE_SYNC				= 0;
	private final int MODE_DOWNLOAD			= 1;
	private final int MODE_UPLOAD			= 2;
	/**
	 * Both names are used at once as the local file name in the data directory and as the remote
	 * name under "/"+user.
	 */
	private final String EXPORT_FILE		= "export.csv";
	private final String EXPORT_MAIN		= "maintenance_export.csv";
	/**
	 * The same key is put into the authorize link's client_id and into DbxAppInfo, so the code the
	 * user copies from that page is exchanged for the same app.
	 */
	final String APP_KEY = "YOUR_APP_KEY";
	final String APP_SECRET = "YOUR_APP_SECRET";
	
	// instance data
	private String user;
	private Localizer local;
	private Settings settings;
	private JComponent parent;
	private JDialog window = null;
	// Set by the abort button; the worker stops before its next transfer step.
	private volatile boolean aborted = false;
	private JLabel label = new JLabel();
	private JButton activate, download, upload, authorize;
	private JLabel dropinfo;
	private TourLogsDataModel model;
	private String syncGPSAction;
	private Icon empty16 = new EmptyIcon16();
	private Icon empty33 = new EmptyIcon33();
	private Icon process = null, fail = null, ok = null, dropbox=null;
	private JTextField domain;
	private InputField password, toursname;
	private String maintenanceName = EXPORT_MAIN;
	private JCheckBox syncmode;
	private JButton abort;
	private JLabel jobtitle, status;

	public DropboxDevice(Localizer local, Settings settings, JComponent parent, String argUser)
	{
		this.settings = settings;
		this.local = local;
		this.parent = parent;
		this.user = argUser;
	}

	/**
	 * Must run before syncData, because it creates the fields, buttons and labels that syncData
	 * and the worker read; it keeps model and syncGPSAction for the worker it starts later.
	 */
	public void syncTours(TourLogsDataModel argModel, String argSyncGPSAction)
	{
		model = argModel;
		syncGPSAction = argSyncGPSAction;

		domain			= new JTextField(settings.getWebDomain());
		password		= new InputField(settings.getWebPassword());
		toursname		= new InputField(settings.getWebToursname());
		syncmode 		= new JCheckBox(local.getBundleStr("dropbox.syncExt"));
		// A stored sync mode of 0 means extended mode off, and any other value turns it on.
		if (settings.getWebSyncmode() == 0)
			syncmode.setSelected(false);
		else
			syncmode.setSelected(true);

		//-- Define basic field size and create layout
		domain.setPreferredSize(new Dimension(260, 24));

		JPanel head = new JPanel();
		head.setLayout(new FlowLayout());
		JPanel logo = new JPanel();
		logo.setLayout(new FlowLayout());
    	JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout());
		JPanel mainpanel = new JPanel();
		mainpanel.setLayout(new BorderLayout());

		JLabel title = new JLabel(local.getBundleStr("syncWebLabel"));
		title.setFont(new Font(title.getFont().getFontName(), Font.BOLD, 18));
		head.add(title);
		
	    dropbox = new ImageIcon(local.getURL("resources/dropbox.png"));
		logo.add(new JLabel(dropbox));
		
		JLabel authtitle = new JLabel(local.getBundleStr("web.auth"));
		authtitle.setFont(new Font(title.getFont().getFontName(), Font.BOLD, 12));
		// Opens the Dropbox authorization page for this app; the code shown there is what the user
		// pastes into the password field.
		LinkLabel apiLink = new LinkLabel (local.getBundleStr("dropbox.getkey"), "https://www.dropbox.com/oauth2/authorize?locale=de_DE&client_id="+APP_KEY+"&response_type=code");

		password.setPreferredSize(new Dimension( 200, 24));
		authorize = new JButton("OK");
		// The password field holds the Dropbox authorization code. An empty field returns without
		// saving. The code is stored before the exchange, and both failure paths clear the field
		// and the stored value, so a rejected code is not offered again.
		authorize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				String authFile = settings.getDataDirectory() + File.separator + "dropbox.auth";
				
				if (password.getText().length() <= 0 )
					return;
				
				settings.setWebPassword(password.getText().trim());
				settings.saveWebAccesss();
				
				DbxAppInfo appInfo = new DbxAppInfo(APP_KEY, APP_SECRET);

				// Run through Dropbox API authorization process
				String userLocale = Locale.getDefault().toString();
				DbxRequestConfig requestConfig = new DbxRequestConfig("examples-authorize", userLocale);
				DbxWebAuthNoRedirect webAuth = new DbxWebAuthNoRedirect(requestConfig, appInfo);
				webAuth.start();
				DbxAuthFinish authFinish;
				try
				{
					authFinish = webAuth.finish(settings.getWebPassword());
				}
				catch (DbxException ex) 
				{
					System.err.println("Error in DbxWebAuth.start: " + ex.getMessage());
					JOptionPane.showMessageDialog(parent, local.getBundleStr("dropbox.authfailed"), "Error", JOptionPane.ERROR_MESSAGE);
					password.setText("");
					settings.setWebPassword("");
					settings.saveWebAccesss();
					return;
				}
				System.out.println("Authorization complete.");
				System.out.println("- User ID: " + authFinish.getUserId());
				
				// Save auth information to output file.
				DbxAuthInfo authInfo = new DbxAuthInfo(authFinish.getAccessToken(), appInfo.getHost());
				try 
				{
		           DbxAuthInfo.Writer.writeToFile(authInfo, authFile);
		        	JOptionPane.showMessageDialog(parent, local.getBundleStr("dropbox.authOK"), "Info", JOptionPane.INFORMATION_MESSAGE);
		            return;
		        } 
				catch (IOException ex) 
				{
		            System.err.println("Error saving to <auth-file-out>: " + ex.getMessage());
		            System.err.println("Dumping to stderr instead:");
					JOptionPane.showMessageDialog(parent, local.getBundleStr("dropbox.authfailed"), "Error", JOptionPane.ERROR_MESSAGE);
					password.setText("");
					settings.setWebPassword("");
					settings.saveWebAccesss();
		            return;
		        }
			}
  		});

	    // FormLayout cells are 1-based, and the odd columns and rows are spacer gaps, so steps of
	    // 2 move between content cells: in authlayout, x = 2, 4, 6 puts label, field and button in
	    // columns 2, 4 and 6.
	    int x, y;
		CellConstraints cc = new CellConstraints();
		FormLayout centerlayout = new FormLayout (
									"10dlu, fill:default:grow, 10dlu, fill:default:grow, 10dlu", 
									"10dlu, pref, 10dlu, pref, 12dlu, pref, 8dlu, pref, 10dlu, pref, 10dlu, pref, 12dlu");
		FormLayout authlayout = new FormLayout (
									"2dlu, fill:default:grow, 10dlu, fill:default:grow, 8dlu, fill:default:grow, 20dlu", 
									"2dlu, pref, 10dlu, pref, 3dlu, pref, 3dlu");
    	JPanel center = new JPanel();
    	center.setLayout(centerlayout);
    	JPanel auth = new JPanel();
    	auth.setLayout(authlayout);
    	auth.setBorder(new EtchedBorder());
    	
    	x = 2; y = 2;
    	// The auth panel spans columns 2 to 4 of center; y is reset to 2 because the following
    	// adds use auth's own grid.
    	center.add(auth, cc.xyw(x, y, 3));					y = 2;
   		auth.add(authtitle, cc.xyw(x, y, 3));				y+=2;
   		auth.add(apiLink, cc.xy(x, y));						y+=2;
   		auth.add(Utils.createLabel(local.getBundleStr("dropbox.insertkey"), Color.black), cc.xy(x, y)); x+=2;
   		auth.add(password, cc.xy(x, y));					x+=2;
   		auth.add(authorize, cc.xy(x, y));

		// Keeps the three action buttons enabled only while the code field has text. The buttons
		// are assigned further down in this method, before the dialog is shown, so they exist by
		// the time a caret event arrives.
		password.addCaretListener(new CaretListener()
		{
			public void caretUpdate(CaretEvent e)
			{
				if (password.getText().length() == 0)
				{
					activate.setEnabled(false);
					download.setEnabled(false);
					upload.setEnabled(false);
				}
				else
				{
					activate.setEnabled(true);
					download.setEnabled(true);
					upload.setEnabled(true);
				}
			}
		});
		
		process = new ImageIcon(local.getImageURL("process-small"));
		fail = new ImageIcon(local.getImageURL("warning-small"));
		ok = new ImageIcon(local.getImageURL("save-file-small"));
		
		// The blank 33-pixel icon keeps the label's space reserved until the process icon replaces
		// it in syncData.
		label.setIcon(empty33);
		window = new JDialog();
		ImageIcon bxplogo = new ImageIcon(local.getImageURL("bxp-logo-large"));
		window.setIconImage(bxplogo.getImage());
		
		//-- Create window layout (init controls)
		abort = new JButton(local.getBundleStr("gps.abort"));
		// The same button is relabeled gps.close after a successful run, so it serves as both
		// abort and close.
		abort.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				// A running worker stops before its next step.
				aborted = true;
				window.dispose();
				window = null;
			}
		});
		activate = new JButton(local.getBundleStr("dropbox.sync"));
		download = new JButton("Download");
		upload = new JButton("Upload");
		
		// Sets the starting state to match the caret listener: with no stored code, no transfer
		// can start.
		if (password.getText().length() == 0)
		{
			activate.setEnabled(false);
			download.setEnabled(false);
			upload.setEnabled(false);
		}
		
		// Each transfer button disables all three, so no second worker starts while one runs;
		// done() enables them again.
		activate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				abort.requestFocus();
				activate.setEnabled(false);
				download.setEnabled(false);
				upload.setEnabled(false);
				syncData(MODE_SYNC);
			}
		});
		download.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				abort.requestFocus();
				download.setEnabled(false);
				activate.setEnabled(false);
				upload.setEnabled(false);
				syncData(MODE_DOWNLOAD);
			}
		});
		upload.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				abort.requestFocus();
				upload.setEnabled(false);
				activate.setEnabled(false);
				download.setEnabled(false);
				syncData(MODE_UPLOAD);
			}
		});

		jobtitle = new JLabel();
		jobtitle.setFont(new Font(title.getFont().getFontName(), Font.BOLD, 12));
		status = new JLabel();
		dropinfo = new JLabel();
    	
	    // The status widgets fill column 2 of center, rows 4 to 12, below the auth panel in row 2.
	    x = 2; y = 4;
   		center.add(syncmode, cc.xy(x, y));					y+=2;
		center.add(label, cc.xy(x, y));						y+=2;
   		center.add(jobtitle, cc.xy(x, y));					y+=2;
   		center.add(status, cc.xy(x, y));					y+=2;
   		center.add(dropinfo, cc.xy(x, y));
    	
    	mainpanel.add(head, BorderLayout.NORTH);
    	mainpanel.add(logo, BorderLayout.WEST);
    	mainpanel.add(center, BorderLayout.CENTER);
    	mainpanel.add(buttons, BorderLayout.SOUTH);
		buttons.add(activate);
   		buttons.add(abort);
		buttons.add(upload);
		buttons.add(download);

		//-- Make Window Visible
		UIManager.setOpacity(window, settings.getOpacitySystem());
        window.add(mainpanel);
		window.setTitle(local.getBundleStr("syncWebLabel"));
		window.setSize(600, 420);
		window.setLocation(parent.getX() + 50, parent.getY() + 100);
		window.setVisible(true);
		// Closing from the window frame only clears the reference and leaves aborted unset.
		window.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				window = null;
			}
		});
	}

	/**
	 * Runs on the event thread. It adds a trailing slash to a non-empty domain, for example "abc"
	 * becomes "abc/", and stores the code and sync mode (1 if checked, otherwise 0) before the
	 * worker starts. Each call creates a new worker.
	 */
	private void syncData(int mode)
	{
		label.setIcon(process);
		jobtitle.setText("");
		
		String domainstr = domain.getText();
		// An empty domain is left as it is: Dropbox does not use it.
		if (domainstr.length() > 0 && domainstr.charAt(domainstr.length()-1) != '/')
		{
			domainstr +="/";
			domain.setText(domainstr);
		}
		settings.setWebPassword(new String(password.getText()));
		if (syncmode.isSelected()) settings.setWebSyncmode(1);
		else settings.setWebSyncmode(0);
		settings.saveWebAccesss();
		(new HTTPDeviceThread(model, syncGPSAction, mode)).execute();
	}
	
	//-- SwingWorker implementation used to sync with Dropbox
	class HTTPDeviceThread extends SwingWorker
	{
		TourLogsDataModel model;
		String syncGPSAction;
		int mode = MODE_SYNC;
		
		public HTTPDeviceThread(TourLogsDataModel model, String syncGPSAction, int mode)
		{
			this.model = model;
			this.syncGPSAction = syncGPSAction;
			this.mode = mode;
		}
		
		// The labels belong to the event thread, so the worker hands its changes on to it.
		private void setTitle(String text)
		{
			SwingUtilities.invokeLater(() -> jobtitle.setText(text));
		}

		/** A null icon or text stays as it is. */
		private void setStatus(Icon icon, String text)
		{
			SwingUtilities.invokeLater(() -> {
				if (icon != null) status.setIcon(icon);
				if (text != null) status.setText(text);
			});
		}
		
		@Override
		protected Object doInBackground()
		{
			String localFile = EXPORT_FILE;
			TourLogsData.ImportResult result = null;
			int ret = 0, j, k;
			
			SwingUtilities.invokeLater(() -> abort.setText(local.getBundleStr("gps.abort")));
			setStatus(empty16, "");
			setTitle("");

			//*** Downlod Workouts and Maintenance
			String message = "";
			List<String>remotefiles = null, extensions = null, localfiles = null;
			DropboxInfo dbinfo = new DropboxInfo();
			// Built on the worker thread and then handed to the event thread through the
			// effectively final space variable.
			String space = "Dropbox Info (Total: " + dbinfo.getTotalSize(settings.getDataDirectory(), "/"+user) + " GB Free: " + dbinfo.getFreeSpace(settings.getDataDirectory(), "/"+user) + " GB)";
			SwingUtilities.invokeLater(() -> dropinfo.setText(space));
			
			// In every transfer below, a return value above 0 counts as failure and ends the job
			// with the fail icon, while 0 or a negative value carries on.
			if (mode == MODE_SYNC || mode == MODE_DOWNLOAD)
			{
				setTitle(local.getBundleStr("dropbox.download"));
				try
				{
					setStatus(ok, local.getBundleStr("dropbox.workouts"));
					DropboxDownload drops = new DropboxDownload();
					ret = drops.downloadFile(settings.getDataDirectory(), localFile, "/"+user);
					if (ret > 0)
					{
						setStatus(fail, null);
						return null;
					}
					setStatus(null, local.getBundleStr("dropbox.maint"));
					ret = drops.downloadFile(settings.getDataDirectory(), maintenanceName, "/"+user);
					if (ret > 0)
					{
						setStatus(fail, null);
						return null;
					}
					setStatus(ok, null);
				}
				catch(Exception io)
				{
					System.err.println("IO: " + io.getMessage());
					io.printStackTrace();
					setStatus(fail, null);
					return null;
				}

				//*** Workout files in extended mode
				if (syncmode.isSelected())
				{
					setStatus(null, local.getBundleStr("dropbox.ext"));
					DropboxFileList dbfiles = new DropboxFileList();
					remotefiles = dbfiles.getFiles(settings.getDataDirectory(), "/"+user);
					if (remotefiles == null) 
					{
						setStatus(fail, null);
						return null;
					}
					extensions = model.getExtensions();
					localfiles = model.getAvailLocalFiles();
					DropboxDownload drops = new DropboxDownload();
					// check if we already have the file
					for (k = 0; k < remotefiles.size(); k++)
					{
						if (aborted) return null;
						if (extensions.contains(remotefiles.get(k)))
						{
							// The list holds Strings, so this calls remove(Object), which drops
							// the first matching entry.
							extensions.remove(remotefiles.get(k));
						}
						if (!localfiles.contains(remotefiles.get(k)))
						{
							setStatus(null, local.getBundleStr("dropbox.ext") + " " + remotefiles.get(k));
							ret = drops.downloadFile(settings.getDataDirectory(), remotefiles.get(k), "/"+user);
							if (ret > 0)
							{
								setStatus(fail, null);
								return null;
							}
						}
					}
				}
				if (aborted) return null;
				// A null result leaves message empty, and the final info box then shows the
				// generic Ok text instead of counts.
				result = model.importOwnFormat(settings.getDataDirectory() + File.separator+localFile, false);
				if (result != null)
					message = result.numImp + " " + local.getBundleStr("noticeNew1") + " (" + result.numUpd + " " + local.getBundleStr("noticeNew3") + ", " + result.numIgn + " " + local.getBundleStr("noticeNew2") + ").";

				// Merges the downloaded maintenance file into the model.
				model.syncMaintenanceFiles(settings.getDataDirectory() + File.separator+maintenanceName);
				setStatus(ok, null);

			}
			//*** Upload Tours and Maintenance
			if (mode == MODE_SYNC || mode == MODE_UPLOAD)
			{
				if (aborted) return null;
				setTitle(local.getBundleStr("dropbox.upload"));
				// Writes the current model to the same two files before uploading them, so in
				// MODE_SYNC the upload includes the entries imported just above.
				model.saveAllEntries(settings.getDataDirectory() + File.separator+localFile);
				model.saveMaintenanceEntries(settings.getDataDirectory() + File.separator+maintenanceName);
				try
				{
					setStatus(ok, local.getBundleStr("dropbox.workouts"));
					DropboxUpload drops = new DropboxUpload();
					ret = drops.uploadFile(settings.getDataDirectory(), localFile, "/"+user);
					if (ret > 0)
					{
						setStatus(fail, null);
						return null;
					}
					setStatus(null, local.getBundleStr("dropbox.maint"));
					ret = drops.uploadFile(settings.getDataDirectory(), maintenanceName, "/"+user);
					if (ret > 0)
					{
						setStatus(fail, null);
						return null;
					}
					setStatus(ok, null);
					if (syncmode.isSelected() && mode == MODE_SYNC)
					{
						setStatus(null, local.getBundleStr("dropbox.ext"));
						for (j = 0; j < extensions.size(); j++)
						{
							if (aborted) return null;
							// Only names whose first '/' is at index 4 are uploaded:
							// "2015/ride.gpx" passes, while "ride.gpx" (index -1) and "a/b.gpx"
							// (index 1) are skipped.
							if (!(extensions.get(j).indexOf("/") == 4 && extensions.get(j).indexOf("/", 4) <= 4)) 
							{
								System.out.println("skip file (invalid path): " + extensions.get(j));
								continue;
							}
							setStatus(null, local.getBundleStr("dropbox.ext") + " " + extensions.get(j));
							ret = drops.uploadFile(settings.getDataDirectory(), extensions.get(j), "/"+user);
							if (ret > 0)
							{
								setStatus(fail, null);
								return null;
							}
						}
						setStatus(ok, null);
					}
				}
				catch(Exception io)
				{
					System.err.println("IO: " + io.getMessage());
					io.printStackTrace();
					setStatus(fail, null);
					return null;
				}
			}
			
			// Copies message into an effectively final variable so the lambda below can capture
			// it.
			String text = message;
			// Reached only when no step failed or was aborted. It shows the import counts when a
			// download ran and produced them, or else the generic Ok text, and relabels the abort
			// button to close.
			SwingUtilities.invokeLater(() -> {
				InfoBox info = new InfoBox();
				Component frame = SwingUtilities.getRoot(parent);
				info.setParent((JFrame) frame);
				if (text.length() > 0 && (mode == MODE_SYNC || mode == MODE_DOWNLOAD))
					info.showInfoBox(local.getImageIcon("infobox-logo"), text);
				else
					info.showInfoBox(local.getImageIcon("infobox-logo"), local.getBundleStr("syncWebLabel") + " Ok");
				status.setText("Ok");
				status.setIcon(ok);
				abort.setText(local.getBundleStr("gps.close"));
			});
			return null;
		}

		/**
		 * Runs on the event thread once doInBackground returns, including early failure or abort
		 * returns. It always enables the buttons again and saves the tour, rebuilds the statistics
		 * and notifies the model's listeners, whether or not the transfer succeeded.
		 */
		protected void done()
		{
			label.setIcon(empty33);
			activate.setEnabled(true);
			download.setEnabled(true);
			upload.setEnabled(true);

			model.saveTour();
			model.createStatistic();
			model.fireStateChanged();
		}
	}

	/**
	 * Paints nothing and only reserves space: 33 pixels square for the progress label and 16 for
	 * the status icon.
	 */
	class EmptyIcon33 implements Icon
	{
		public void paintIcon(Component c, Graphics g, int x, int y) { }
		public int getIconWidth() {	return 33; }
		public int getIconHeight() { return 33; }
	}

	class EmptyIcon16 implements Icon
	{
		public void paintIcon(Component c, Graphics g, int x, int y) { }
		public int getIconWidth() {	return 16; }
		public int getIconHeight() { return 16; }
	}

}
