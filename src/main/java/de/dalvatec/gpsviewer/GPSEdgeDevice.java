/*
 * Finds a mounted Garmin device folder and moves track, course, route and waypoint files between
 * it and the viewer. getGarminDevice builds candidate "Garmin" folders, first from the user's
 * configured drive and then from a location chosen by operating system, and keeps only those
 * holding a readable history folder. getFilenames lists the .tcx or .fit files in each candidate's
 * history folder, while doAction picks one candidate, derives the subfolder and extension from the
 * action name and device type, and runs an open or save dialog. Both methods write the shared
 * edgeType field, which starts as Edge705 and is set by folder detection before it is used.
 */
package de.dalvatec.gpsviewer;

import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackWriter;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.util.OperatingSystem;
import de.dalvatec.util.PgmFileFilter;
import de.dalvatec.util.Trace;

import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Read Garmin Edge GPS devices.
 * <br>
 */
public class GPSEdgeDevice {
	// Version number
	private static final long serialVersionUID = -2610200812226064022L;

	/**
	 * Device family, detected from which history folder exists; it decides the history and course
	 * subfolders and whether history files are .tcx or .fit.
	 */
	private enum EdgeType { Edge705, Edge800, EdgeFenix }
	private EdgeType edgeType = EdgeType.Edge705;

	// Current action item
	private String actionName;
	// Garmin device
	private static final String GarminName = "Garmin";
	// Edge destination path
	private static final String EdgeRoutes       = "GPX";
	private static final String EdgeCourses      = "Courses";
	/**
	 * The 800 and Fenix families share the same course folder name, so they differ only in their
	 * history folder.
	 */
	private static final String EdgeCourses800   = "NewFiles";
	private static final String EdgeCoursesFenix = "NewFiles";
	private static final String EdgeHistory      = "History";
	private static final String EdgeHistory800   = "Activities";
	private static final String EdgeHistoryFenix = "ACTIVITY";
	// Linux GARMIN mount path
	private static final String LinuxMount  = "/media";
	// Mac GARMIN mount path
	private static final String MacMount  = "/Volumes/GARMIN";
	// Mount name
	private static final String MountName = "GARMIN";
	
	/**
	 * Passed to every chooser dialog so it can use its touch-friendly layout.
	 */
	private boolean touchOptimized = false;

	private Track track;       // current track
	private String trackName;  // current track name

	private JFrame parent;
	private GPSViewer viewer;  // The GPS Viewer application
	private Localizer local;   // Translator for i18n
	private Settings settings; // Program settings

	/**
	 * Class constructor.
	 */
	public GPSEdgeDevice(String argActionName, String argTrackName, Localizer argLocal, Settings argSettings, Track argTrack, GPSViewer argViewer, JFrame argParent, boolean argTouchOptimized) {
		int loclevel = 1;
		int entry = Trace.entry(loclevel,"GPSEdgeDevice.GPSEdgeDevice()", "");

		actionName   = argActionName;
		trackName    = argTrackName;
		track        = argTrack;
		local        = argLocal;
		parent       = argParent;
		viewer       = argViewer;
		settings     = argSettings;
		touchOptimized = argTouchOptimized;
		
		// A null name is normalised to the empty string so later string use cannot fail on null.
		if (trackName == null)
			trackName  = "";

		Trace.exit(entry);
	}

	/**
	 * Get all files from supported directories.
	 */
	public Vector<String> getFilenames(boolean suppressWarning) {
		int loclevel = 1;
		int entry = Trace.entry(loclevel,"GPSEdgeDevice.getFilenames()", "");

		Vector<String> result = new Vector<String>();
		// Each returned candidate already ends with a separator, so the subfolder names below are
		// appended directly, for example "E:\Garmin\" plus "Activities".
		Vector<String> patharray = getGarminDevice();
		if (patharray == null || patharray.size() == 0) {
			Trace.exit(entry);
			return result;
		}

		boolean cantRead = false;
		for (int p=0; p<patharray.size(); p++) {
			String path = patharray.elementAt(p);
			// Detection order matters: the 800 folder wins over the Fenix folder, and only when
			// neither is readable is the device treated as a 705 with a "History" folder.
			File activities = new File(path + File.separator + EdgeHistory800);
			File activitiesFenix = new File(path + File.separator + EdgeHistoryFenix);
			if (activities.exists() && activities.canRead()) {
				edgeType = EdgeType.Edge800;
				path = path + EdgeHistory800;
			}
			else if (activitiesFenix.exists() && activitiesFenix.canRead()) {
				edgeType = EdgeType.EdgeFenix;
				path = path + EdgeHistoryFenix;
			}
			else {
				edgeType = EdgeType.Edge705;
				path = path + EdgeHistory;
			}

			File myPath = new File(path);
			// An unreadable history folder is skipped rather than aborting, so another candidate
			// can still supply files.
			if (myPath.canRead() == false) {
				cantRead = true;
				continue;
			}
			// The flag is reset for every readable folder, so the warning below depends only on
			// the last candidate examined.
			cantRead = false;
			String fileExt = ".tcx";
			if (edgeType == EdgeType.Edge800 || edgeType == EdgeType.EdgeFenix) fileExt = ".fit";
			try {
				File[] files = myPath.listFiles();
				for (int i=0; i<files.length; i++) {
					// Matching is case-insensitive and the extension may appear anywhere after the
					// first character; "/g/Garmin/Activities/RIDE.FIT" lowercases to contain
					// ".fit" and is kept.
					if (files[i].getCanonicalPath().toLowerCase().indexOf(fileExt) > 0)
						result.add(files[i].getCanonicalPath());
				}
			} catch (Exception e) {
				// On a listing failure the files collected so far are returned and the remaining
				// candidates are not visited.
				e.printStackTrace();
				Trace.exit(entry);
				return result;
			}
		}
		
		// The warning needs all three conditions; the separate no-device dialog in getGarminDevice
		// appears whatever suppressWarning says.
		if (cantRead && result.size() == 0 && suppressWarning == false) {
			JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.errorCannotRead"), "Error", JOptionPane.ERROR_MESSAGE);
			Trace.exit(entry);
			return result;
		}

		Trace.exit(entry);
		return result;
	}
	
	/**
	 * Get the Garmin Edge device path.
	 */
	private Vector<String> getGarminDevice() {
		int loclevel = 1;
		int entry = Trace.entry(loclevel,"GPSEdgeDevice.getGarminDevice()", "");

		Vector<String> pathnames = new Vector<String>();
		
		String path = settings.getGpspcdrive();
		Trace.out(loclevel, entry, "settings.gpspcdrive: " + path);
		
		// User defined path
		if (path != null && path.trim().length() > 0) {
			// A separator is added only when the setting lacks a trailing slash or backslash, so
			// "E:" becomes "E:\Garmin" and "E:\" does not get a doubled separator.
			if (path.charAt(path.length()-1) != '/' && path.charAt(path.length()-1) != '\\') path = path + File.separator;
			path = path + GarminName;
			Trace.out(loclevel, entry, "user define: " + path);
			File dirPath1 = new File(path + File.separator + EdgeHistory);
			File dirPath2 = new File(path + File.separator + EdgeHistory800);
			File dirPath3 = new File(path + File.separator + EdgeHistoryFenix);
			// A candidate is accepted when any one of the three history folder variants exists and
			// is readable.
			if ((dirPath1.exists() && dirPath1.canRead()) || (dirPath2.exists() && dirPath2.canRead()) || (dirPath3.exists() && dirPath3.canRead()))
				pathnames.add(path + File.separator);
		}

		if (OperatingSystem.isWindows()) {
			try {
				// Roots are tried in order and the loop stops at the first drive with a Garmin
				// history folder, so Windows adds at most one path besides the user-defined one.
				File[] drives = File.listRoots(); 
				for (int i = 0; i < drives.length; i++) {
					path = drives[i].getCanonicalPath();
					// Roots such as "C:\" already end in a backslash, so a separator is added only
					// when missing.
					if (path.charAt(path.length()-1) != '\\') path = path + File.separator;
					path = path + GarminName;
					Trace.out(loclevel, entry, "windows drive: " + path);
					File dirPath1 = new File(path + File.separator + EdgeHistory);
					File dirPath2 = new File(path + File.separator + EdgeHistory800);
					File dirPath3 = new File(path + File.separator + EdgeHistoryFenix);
					if ((dirPath1.exists() && dirPath1.canRead()) || (dirPath2.exists() && dirPath2.canRead()) || (dirPath3.exists() && dirPath3.canRead())) {
						pathnames.add(path + File.separator);
						break;
					}
				}
			}
			catch (Exception e) { }
		}

		else if (OperatingSystem.isLinux()) {
			// Standard path
			path = LinuxMount;
			path = path + File.separator;
			// The mount point depends on the login name from the JVM's "user.name" property.
			path = path + System.getProperty("user.name"); // /media/USERNAME
			path = path + File.separator;
			path = path + MountName; // /media/USERNAME/GARMIN
			path = path + File.separator;
			path = path + GarminName; // /media/USERNAME/GARMIN/Garmin
			Trace.out(loclevel, entry, "linux standard: " + path);
			File dirPath1 = new File(path + File.separator + EdgeHistory);
			File dirPath2 = new File(path + File.separator + EdgeHistory800);
			File dirPath3 = new File(path + File.separator + EdgeHistoryFenix);
			if ((dirPath1.exists() && dirPath1.canRead()) || (dirPath2.exists() && dirPath2.canRead()) || (dirPath3.exists() && dirPath3.canRead()))
				pathnames.add(path + File.separator);
		}
			
		else if (OperatingSystem.isMacOs()) {
			// Standard path
			path = MacMount;
			path = path + File.separator;
			path = path + GarminName;
			Trace.out(loclevel, entry, "mac standard: " + path);
			File dirPath1 = new File(path + File.separator + EdgeHistory);
			File dirPath2 = new File(path + File.separator + EdgeHistory800);
			File dirPath3 = new File(path + File.separator + EdgeHistoryFenix);
			if ((dirPath1.exists() && dirPath1.canRead()) || (dirPath2.exists() && dirPath2.canRead()) || (dirPath3.exists() && dirPath3.canRead()))
				pathnames.add(path + File.separator);
		}
		
		else {
			// Unknown OS: Check all root files for GARMIN subdir
			try {
				File[] roots = File.listRoots();
				for (int i = 0; i < roots.length; i++) {
				    String list[] = roots[i].list();
				    for (int j = 0; j < list.length; j++) {
				    	// Each top-level directory under every root is probed for a GARMIN volume
				    	// holding a Garmin folder; a root "/" with entry "media" gives
				    	// "/media/GARMIN/Garmin".
				    	File rootPath = new File(roots[i] + list[j]);
				    	if (rootPath.isDirectory() && rootPath.canRead()) {
				    		path = roots[i] + list[j] + File.separator + "GARMIN" + File.separator + "Garmin";
				    		Trace.out(loclevel, entry, "unix from root: " + path);
				    		File dirPath1 = new File(path + File.separator + EdgeHistory);
				    		File dirPath2 = new File(path + File.separator + EdgeHistory800);
							File dirPath3 = new File(path + File.separator + EdgeHistoryFenix);
				    		if ((dirPath1.exists() && dirPath1.canRead()) || (dirPath2.exists() && dirPath2.canRead()) || (dirPath3.exists() && dirPath3.canRead())) {
				    			pathnames.add(path + File.separator);
				    			break;
				    		}
				    	}
				    }
				    // After the first hit both loops stop, so this branch also contributes at most
				    // one path.
				    if (pathnames.size() > 0)
				    	break;
				}
			}
			catch (Exception e) { }
		}
		
		// No Garmin device found
		if (pathnames.size() == 0) {
			// With no candidate at all, the user is told here and callers only see an empty list.
			JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.errorCannotRead"), "Error", JOptionPane.ERROR_MESSAGE);
			Trace.exit(entry);
			return pathnames;
		}

		// The list holds at most two entries, the user path first; if both searches find the same
		// folder it is listed twice.
		return pathnames;
	}

	/**
	 * Do the action...
	 */
	public void doAction(String argFilename) {
		int loclevel = 1;
		int entry = Trace.entry(loclevel,"GPSEdgeDevice.doAction()", "");

		Vector<String> patharray = getGarminDevice();
		if (patharray == null || patharray.size() == 0) {
			Trace.exit(entry);
			return;
		}
		
		// The user-configured folder is preferred; the second candidate is used only when the
		// first lacks the folder the action needs.
		String path = patharray.elementAt(0);
		if (patharray.size() > 1) {
			if (actionName.equals("gps.exportGPS")) {
				File dirPath1 = new File(path + File.separator + EdgeCourses);
				File dirPath2 = new File(path + File.separator + EdgeCourses800);
				File dirPath3 = new File(path + File.separator + EdgeCoursesFenix);
				// Course export falls back to the second candidate only when none of the three
				// course folder variants is readable in the first.
				if (!(dirPath1.exists() && dirPath1.canRead()) && !(dirPath2.exists() && dirPath2.canRead()) && !(dirPath3.exists() && dirPath3.canRead()))
					path = patharray.elementAt(1);
			}
			else if (actionName.equals("gps.exportGPS2") || actionName.equals("gps.exportGPSWp") || actionName.equals("gps.importGPSWp")) {
				File dirPath = new File(path + File.separator + EdgeRoutes);
				if (!(dirPath.exists() && dirPath.canRead()))
					path = patharray.elementAt(1);
			}
		}

		File activities = new File(path + File.separator + EdgeHistory800);
		File activitiesFenix = new File(path + File.separator + EdgeHistoryFenix);
		// edgeType is updated only when an 800 or Fenix history folder is found; otherwise the
		// value already held is kept.
		if (activities.exists() && activities.canRead())
			edgeType = EdgeType.Edge800;
		else if (activitiesFenix.exists() && activitiesFenix.canRead())
			edgeType = EdgeType.EdgeFenix;

		// Courses default to tcx, the GPX actions switch to gpx, and only history actions on 800
		// or Fenix devices use fit.
		String extension = "tcx";
		String extensionDesc = local.getBundleStr("fileExt.crsDesc");
		if (actionName.equals("gps.exportGPS2") || actionName.equals("gps.exportGPSWp") || actionName.equals("gps.importGPSWp")) {
			extension = "gpx";
			extensionDesc = local.getBundleStr("fileExt.gpxDesc");
		}
		BxpFileChooser chooser = new BxpFileChooser();

		if (actionName.equals("gps.exportGPS")) {
			if (edgeType == EdgeType.Edge800)
				path = path + EdgeCourses800;
			else if (edgeType == EdgeType.EdgeFenix)
				path = path + EdgeCoursesFenix;
			else
				path = path + EdgeCourses;
		}
		else if (actionName.equals("gps.exportGPS2") || actionName.equals("gps.exportGPSWp") || actionName.equals("gps.importGPSWp")) {
			path = path + EdgeRoutes;
		}
		else {
			if (edgeType == EdgeType.Edge800) {
				path = path + EdgeHistory800;
				extension = "fit";
				extensionDesc = local.getBundleStr("fileExt.fitDesc");
			}
			else if (edgeType == EdgeType.EdgeFenix) {
				path = path + EdgeHistoryFenix;
				extension = "fit";
				extensionDesc = local.getBundleStr("fileExt.fitDesc");
			}
			else
				path = path + EdgeHistory;
		}

		PgmFileFilter filter = new PgmFileFilter();
		filter.addExtension(extension);
		filter.setDescription(extensionDesc);

		File myPath = new File(path);
		// Both imports and exports need a readable folder; the chooser is pointed at it only after
		// this check.
		if (myPath.canRead() == false) {
			JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.errorCannotRead"), "Error", JOptionPane.ERROR_MESSAGE);
			Trace.exit(entry);
			return;
		}
		chooser.addChoosableFileFilter(filter);
		chooser.setCurrentDirectory(myPath);

		// Importing a track hands the chosen file to the viewer and confirms with an info box;
		// cancelling the dialog simply returns.
		if (actionName.equals("gps.importGPS")) {
			if (chooser.showOpenDialog (parent, touchOptimized) == JFileChooser.APPROVE_OPTION) {
				String clname = "";
				try {
					clname = chooser.getSelectedFile().getCanonicalPath();
					if (clname != null && clname.length() > 0) {
						viewer.readTrack (clname);
						InfoBox info = new InfoBox();
						info.setParent(parent);
						info.showInfoBox(local.getImageIcon("infobox-logo"), local.getBundleStr("gps.infoimp"));
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(parent, 
							local.getBundleStr("gps.readError") + ": " + clname,
							"Error",
							JOptionPane.ERROR_MESSAGE);
					Trace.exit(entry);
					return;
				}
			}
			Trace.exit(entry);
			return;
		}

		// Waypoint import goes through readGPXWaypoints and confirms with a plain information
		// dialog instead of an info box.
		if (actionName.equals("gps.importGPSWp")) {
			if (chooser.showOpenDialog (parent, touchOptimized) == JFileChooser.APPROVE_OPTION) {
				String clname = "";
				try {
					clname = chooser.getSelectedFile().getCanonicalPath();
					if (clname != null && clname.length() > 0) {
						viewer.readGPXWaypoints (clname);
						JOptionPane.showMessageDialog(parent,
								local.getBundleStr("gps.infowpimp"),
								"Info",
								JOptionPane.INFORMATION_MESSAGE);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(parent, 
							local.getBundleStr("gps.readError") + ": " + clname,
							"Error",
							JOptionPane.ERROR_MESSAGE);
					Trace.exit(entry);
					return;
				}
			}
			Trace.exit(entry);
			return;
		}

		// Write permissions
		if (myPath.canWrite() == false) {
			JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.noWritePermissions"), "Error", JOptionPane.ERROR_MESSAGE);
			Trace.exit(entry);
			return;
		}
		// The track's own name pre-fills the save dialog, so track must not be null for export
		// actions.
		if (track.getName().length() > 0)
			chooser.setSelectedFile(new File(track.getName()));

		if (chooser.showSaveDialog (parent, touchOptimized) == JFileChooser.APPROVE_OPTION) {
			String clname="";
			try {
				clname = chooser.getSelectedFile().getCanonicalPath();
				if (clname.length() > 0) {
					String name = clname;
					// The extension is appended only when ".ext" is absent anywhere in the name,
					// ignoring case: "ride" becomes "ride.tcx", while "Ride.TCX" is kept.
					if (name.toLowerCase().indexOf("."+extension) < 0)
						clname = clname + "." + extension;
					File newFile = new File(clname);
					if (newFile.exists()) {
						int ret = JOptionPane.showConfirmDialog(parent,
								local.getBundleStr("noticeOverwrite") + clname,
								"Warning",
								JOptionPane.YES_NO_OPTION);
						// Only an explicit Yes continues and overwrites; any other answer cancels.
						if (ret != JOptionPane.YES_OPTION) {
							Trace.exit(entry);
							return;
						}
					}
					// The writer receives "crs" for course export, "rte" for route export, and
					// null for any other action reaching this point.
					String[] params = null;

					if (actionName.equals("gps.exportGPS")) {
						params = new String[1];
						params[0] = "crs";
					}
					else if (actionName.equals("gps.exportGPS2") ) {
						params = new String[1];
						params[0] = "rte";
					}
					else if (actionName.equals("gps.exportGPSWp") ) {
						// Waypoint export writes from the viewer's waypoint window via GPSUtils
						// and returns without the export info box.
						GPSUtils.saveGPXWaypoints(viewer.wptWindow, clname, track, local);
						Trace.exit(entry);
						return;
					}

					// Write track file.
					TrackWriter.write (track, clname, params);
					InfoBox info = new InfoBox();
					info.setParent(parent);
					info.showInfoBox(local.getImageIcon("infobox-logo"), local.getBundleStr("gps.infoexp"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(parent, 
						local.getBundleStr("gps.saveerror") + ": " + clname,
						"Error",
						JOptionPane.ERROR_MESSAGE);
				Trace.exit(entry);
				return;
			}
		}
		Trace.exit(entry);
		return;
	}

}
