/*
 * Looks up elevations for a track from an HTTP service and writes them into its points. The
 * constructor builds the source combo box and the two mode check boxes once, so their choices
 * carry over between runs. updateElevation stores the track and table in fields, asks for options
 * and starts a GPSElevationThread. The worker queries track points, then course points, through
 * getServerURL and getElevation, and stops at the first failure; done() then hands the track to
 * the single listener.
 */
package de.dalvatec.gpsviewer;

import de.dalvatec.gps.Track;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class GPSElevation {
	private static final long serialVersionUID = -1935200811108064022L;
	/**
	 * Sentinel that getElevation returns on any failure; callers compare against it, so a parsed
	 * reply of exactly -1000 is handled as a failure too.
	 */
	private final int BAD_ALT = -1000;
	private JFrame parent;
	private Settings settings;
	private Localizer local;
	private JDialog window = null;
	private JComboBox eleType;
	private JCheckBox onlyMissing;
	private JCheckBox selected;

	/**
	 * Last failure text from getElevation; cleared before each run and appended to the error shown
	 * when a run stops.
	 */
	private String errmessage = "";
	private PropertyChangeListener listener = null;
	private Track track;
	private TrackTable trTable;

	public GPSElevation(JFrame parent, Settings settings, Localizer local) {
		this.parent = parent;
		this.settings = settings;
		this.local = local;

		// The localized list is split on commas; a saved source not in it is appended so
		// setSelectedItem can still show it, and the editable box also accepts typed entries.
		String[] eleTypes = local.getBundleStr("gps.elevationTypes").split(",");
		String defEleType = settings.getGpsEleType();
		boolean defEleTypeAvail = false;

		eleType = new JComboBox();
		eleType.setEditable(true);
		for (int i = 0; i < eleTypes.length; i++) {
			if (eleTypes[i].equals(defEleType))
				defEleTypeAvail = true;
			eleType.addItem(eleTypes[i]);
		}
		if (!defEleTypeAvail)
			eleType.addItem(defEleType);
		eleType.setSelectedItem(defEleType);

		onlyMissing = new JCheckBox(local.getBundleStr("gps.eleUpdateMode"));
		onlyMissing.setSelected(true);
		selected = new JCheckBox(local.getBundleStr("gps.eleUpdateMode2"));
		selected.setSelected(true);
	}

	/**
	 * Only one listener is kept; a second call replaces the first.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		this.listener = listener;
	}

	public void updateElevation(Track track, TrackTable trTable) {
		// A null or empty track leaves the stored track and table unchanged.
		if (track == null || track.size() == 0) {
			JOptionPane.showMessageDialog(parent, local.getBundleStr("errorProfil"), "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		this.track = track;
		this.trTable = trTable;

		Object[] message = new Object[4];
		message[0] = Utils.createLargeLabel(local.getBundleStr("gps.elevationLabel"), Color.black);
		message[1] = eleType;
		message[2] = onlyMissing;
		message[3] = selected;

		int ret = JOptionPane.showConfirmDialog(parent, message, "Info", JOptionPane.OK_CANCEL_OPTION);

		if (ret == JOptionPane.OK_OPTION) {
			this.errmessage = new String("");
			new GPSElevationThread().execute();
		}
	}

	class GPSElevationThread extends SwingWorker {
		@Override
		protected Object doInBackground() {
			try {
				int trackSize = track.size();
				int cptSize = track.coursePointSize();

				JPanel progressPanel = new JPanel();
				TitledBorder b = new TitledBorder(new EtchedBorder(), local.getBundleStr("gps.elevationLabel") + "... ");
				b.setTitleColor(Color.black);

				// Stored in the shared window field; the close handler clears it so the cleanup
				// below skips a window the user already closed.
				window = new JDialog();
				window.add(progressPanel);
				window.setTitle(local.getBundleStr("gps.elevationLabel"));
				window.pack();

				int boxWidth = 300;
				int boxHeight = 100;
				int posx = (int) parent.getLocation().getX() + parent.getWidth() / 2 - boxWidth / 2;
				int posy = (int) parent.getLocation().getY() + parent.getHeight() / 2 - boxHeight / 2;

				ImageIcon logo = new ImageIcon(local.getImageURL("bxp-logo-large"));
				window.setIconImage(logo.getImage());
				window.setSize(boxWidth, boxHeight);
				window.setLocation(posx, posy);
				window.setVisible(true);
				window.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						window = null;
					}
				});
				try {
					window.setAlwaysOnTop(true);
				} catch (Exception e) {
				}

				JProgressBar progressBar = new JProgressBar();
				progressBar.setPreferredSize(new Dimension(280, 36));
				progressBar.setStringPainted(true);
				// One step per track point and course point: with 40 track points and 5 course
				// points the bar runs to 45, and course point 2 sets it to 40 + 2 + 1 = 43.
				progressBar.setMaximum(trackSize + cptSize);
				progressBar.setValue(0);
				progressPanel.updateUI();
				progressPanel.setBorder(b);
				progressPanel.add(progressBar);

				int altiret = 0;
				int[] selrows = null;

				if (selected.isSelected() && trTable.tableView.getSelectedRow() >= 0)
					selrows = trTable.tableView.getSelectedRows();

				for (int t = 0; t < trackSize; t++) {
					// Points with a latitude or longitude of exactly 0 get no request but still
					// advance the bar.
					if (track.getTrackPt(t).getLat() != 0 && track.getTrackPt(t).getLon() != 0) {
						boolean takeit = false;
						if (selected.isSelected() && selrows != null) {
							for (int i = 0; i < selrows.length; i++)
								if (selrows[i] == t) {
									takeit = true;
									break;
								}
						}
						// Skipped when missing-only is on and the point already has a nonzero
						// altitude, or when selected-only is on and its index is not a selected
						// row; with both on and row 7 selected, only point 7 is queried if its
						// altitude is 0. With selected-only on and no row selected, takeit stays
						// false and all track points are skipped.
						if (!((onlyMissing.isSelected() && track.getTrackPt(t).getAlt() != 0)
								|| (selected.isSelected() && !takeit))) {
							altiret = getElevation(getServerURL(track.getTrackPt(t).getLat(), track.getTrackPt(t)
									.getLon()));
							if (altiret == BAD_ALT)
								break;
							track.getTrackPt(t).setAlt(altiret);
						}
					}
					progressBar.setValue(t + 1);
					progressPanel.updateUI();
				}
				// Course points ignore the table selection and are filtered only by missing-only;
				// they run only if no track point failed.
				if (altiret != BAD_ALT) {
					for (int c = 0; c < cptSize; c++) {
						if (track.getCoursePt(c).getLat() != 0 && track.getCoursePt(c).getLon() != 0) {
							if (!onlyMissing.isSelected() || track.getCoursePt(c).getAlt() == 0) {
								altiret = getElevation(getServerURL(track.getCoursePt(c).getLat(), track
										.getCoursePt(c).getLon()));
								if (altiret == BAD_ALT)
									break;
								track.getCoursePt(c).setAlt(altiret);
							}
						}
						progressBar.setValue(trackSize + c + 1);
						progressPanel.updateUI();
					}
				}
				// Removes the progress window before the error dialog and clears the field, so the
				// finally block does not dispose it again.
				if (altiret == BAD_ALT) {
					if (window != null) {
						window.setVisible(false);
						window.dispose();
						window = null;
					}
					JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.noalti") + "\n" + errmessage, "Error",
							JOptionPane.ERROR_MESSAGE);
				}

			} catch (Exception e) {
				System.err.println("Error: GPSElevationThread interrupted ... ");
			} finally {
				if (window != null) {
					window.setVisible(false);
					window.dispose();
					window = null;
				}
			}
			return null;
		}

		@Override
		protected void done() {
			// Runs after doInBackground ends, failures included; the event carries the track as
			// source and as both old and new value.
			if (listener != null)
				listener.propertyChange(new PropertyChangeEvent(track, "GPSElevationThread", track, track));
		}
	}

	/**
	 * Appends the selected combo entry to the global server base, then lat, lng and username
	 * parameters; lat 48.5 and lon 9.25 give "?lat=48.5&lng=9.25&username=" plus the configured
	 * user.
	 */
	private String getServerURL(double lat, double lon) {
		String serverURL = Settings.getGpsgisserver();
		serverURL += (String) eleType.getSelectedItem();
		serverURL += "?";
		serverURL += "lat=";
		serverURL += String.valueOf(lat);
		serverURL += "&";
		serverURL += "lng=";
		serverURL += String.valueOf(lon);
		serverURL += "&";
		serverURL += "username=" + settings.getGpsgeouser();

		return serverURL;
	}

	/**
	 * Reads only the first response line as an integer altitude. A non-numeric line, or none at
	 * all, is stored in errmessage; any other exception stores its class name and message; both
	 * return BAD_ALT.
	 */
	public int getElevation(String serverURL) {
		int ele = 0;

		try {
			URLConnection conn = new URL(serverURL).openConnection();
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String line = br.readLine();
			try {
				ele = Integer.parseInt(line);
			} catch (NumberFormatException e) {
				System.err.println("Fehler: " + line);
				errmessage = line;
				br.close();
				return BAD_ALT;
			}

			br.close();
		} catch (Exception e) {
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println("Fehler: " + msg);
			errmessage = msg;
			return BAD_ALT;
		}
		return ele;
	}
}
