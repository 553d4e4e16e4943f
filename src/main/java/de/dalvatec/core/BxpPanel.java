package de.dalvatec.core;

import de.dalvatec.cdm.CdmTourEdit;
import de.dalvatec.datamodel.TourLogsData;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.gpsviewer.DynToolBar;
import de.dalvatec.gpsviewer.GPSViewer;
import de.dalvatec.graphic.ChartViewer;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.util.PgmFileFilter;
import de.dalvatec.util.Trace;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

/** 
 * Base panel class sharing the main menu bar, tool bar and settings 
 **/
public class BxpPanel extends JPanel {
	private static final long serialVersionUID = -7658736391820504809L;
	protected DalvaTec bXp = DalvaTec.getInstance();
	protected DynMenuBar menubar;
	protected DynToolBar toolbar;
	private String name;
	
	protected static Settings settings;
	protected static Localizer local = Settings.getLocal();
	protected static TourLogsData tourdata;
	
	protected static boolean touchOptimized = false;
	protected static int ComboHeight = 12;
	
	protected static FocusListener focusListener = null;
	
	/**
	 * Constructor
	 */
	public BxpPanel(String argName, Settings argSettings) {
		// The handle returned by Trace.entry has to be passed to Trace.exit at the end of the
		// constructor.
		int td = Trace.entry (2, "BxpPanel()", argName);
		this.name = argName;
		// settings is static, so each new panel replaces the Settings seen by every panel and by
		// static helpers such as editProfile.
		this.settings = argSettings;
		
		this.menubar = bXp.getMenubar();
		this.toolbar = bXp.getToolbar();
		
		// touch mode: larger combo boxes and on-screen keyboard on focus
		if (touchOptimized) {
			ComboHeight = 16;
			// All panels share this one listener, and each panel built in touch mode replaces it.
			// Panels attach it to their own components.
			focusListener = new FocusListener() {
				public void focusGained(FocusEvent cmp) {keybordOn();}
				public void focusLost(FocusEvent cmp) {keybordOff();}
			};
		}

		Trace.exit (td);
	}
	
	private void keybordOn() {
		try {
			// Any failure to start the keyboard script is caught and ignored, so focus changes go
			// on as usual.
			if (touchOptimized) Runtime.getRuntime().exec("/usr/bin/tiitoo-keyboard-toggle-daemon.sh on");
		} catch (Exception e) {/* ignore */}
	}
	
	private void keybordOff() {
		try {
			if (touchOptimized) Runtime.getRuntime().exec("/usr/bin/tiitoo-keyboard-toggle-daemon.sh off");
		} catch (Exception e) {/* ignore */}			
	}
	
	/**
	 * Build and connect the seperate file chooser for open, save or export and the correct
	 * Extension Filters by using the {@link PgmFileFilter} Tool
	 * @param chooser {@link JFileChooser} instance for usage in the Instance
	 * @param mode value for open, save or export
	 */
	public static void createExtChooser(JFileChooser chooser, int mode) {
		// An empty extension matches none of the names in the selection chain, so the default
		// filter falls through to ovl.
		createExtChooser(chooser, mode, new String());
	}

	/**
	 * Build and connect the seperate file chooser for open, save or export and the correct
	 * Extension Filters by using the {@link PgmFileFilter} Tool
	 * @param chooser {@link JFileChooser} instance for usage in the Instance
	 * @param mode value for open, save or export
	 * @param impext {@link String} default mask for chooser from current file
	 */
	public static void createExtChooser(JFileChooser chooser, int mode, String impext) {
		// Only the filters added below are offered, with no accept-all entry.
		chooser.setAcceptAllFileFilterUsed(false);
		// Modes 1, 2, 4 and 5 offer tour formats and mode 3 offers text, html and xml. Any other
		// mode adds no filter at all.
		if (mode == 1 || mode == 2 || mode == 4 || mode == 5) {
			PgmFileFilter txtFilter = new PgmFileFilter();
			txtFilter.addExtension("txt");
			txtFilter.setDescription(local.getBundleStr("fileExt.fugawiDesc"));
			PgmFileFilter csvFilter = new PgmFileFilter();
			csvFilter.addExtension("csv");	
			csvFilter.setDescription(local.getBundleStr("fileExt.csvDesc"));	
			PgmFileFilter cdmFilter = new PgmFileFilter();
			cdmFilter.addExtension("cdm");		
			cdmFilter.setDescription(local.getBundleStr("fileExt.cdmDesc"));	
			PgmFileFilter ovlFilter = new PgmFileFilter();
			ovlFilter.addExtension("ovl");
			ovlFilter.setDescription(local.getBundleStr("fileExt.ovlDesc"));
			PgmFileFilter kmlFilter = new PgmFileFilter();
			kmlFilter.addExtension("kml");
			kmlFilter.setDescription(local.getBundleStr("fileExt.kmlDesc"));
			PgmFileFilter trkFilter = new PgmFileFilter();
			trkFilter.addExtension("trk");
			trkFilter.setDescription(local.getBundleStr("fileExt.trkDesc"));
			PgmFileFilter pwxFilter = new PgmFileFilter();
			pwxFilter.addExtension("pwx");
			pwxFilter.setDescription(local.getBundleStr("fileExt.pwxDesc"));
			PgmFileFilter fitFilter = new PgmFileFilter();
			fitFilter.addExtension("fit");
			fitFilter.setDescription(local.getBundleStr("fileExt.fitDesc"));
			PgmFileFilter gpxFilter = new PgmFileFilter();
			gpxFilter.addExtension("gpx");
			gpxFilter.setDescription(local.getBundleStr("fileExt.gpxDesc"));
			PgmFileFilter crsFilter = new PgmFileFilter();
			crsFilter.addExtension("crs");
			crsFilter.addExtension("tcx");
			crsFilter.setDescription(local.getBundleStr("fileExt.crsDesc"));
			PgmFileFilter turFilter = new PgmFileFilter();
			turFilter.addExtension("tur");
			turFilter.setDescription(local.getBundleStr("fileExt.turDesc"));
			PgmFileFilter hrmFilter = new PgmFileFilter();
			hrmFilter.addExtension("hrm");
			hrmFilter.setDescription(local.getBundleStr("fileExt.hrmDesc"));
			PgmFileFilter crpFilter = new PgmFileFilter();
			crpFilter.addExtension("crp");
			crpFilter.setDescription(local.getBundleStr("fileExt.crpDesc"));
			PgmFileFilter slfFilter = new PgmFileFilter();
			slfFilter.addExtension("slf");
			slfFilter.setDescription(local.getBundleStr("fileExt.slfDesc"));

			// Modes 1, 4 and 5 list tur, hrm and crp first. Mode 1 returns after cdm, so it offers
			// only these four filters and sets no default filter.
			if (mode == 1 || mode == 4 || mode == 5) {
				chooser.addChoosableFileFilter(turFilter);
				chooser.addChoosableFileFilter(hrmFilter);
				chooser.addChoosableFileFilter(crpFilter);
				if (mode == 4) chooser.addChoosableFileFilter(cdmFilter);
				if (mode == 1) {
					chooser.addChoosableFileFilter(cdmFilter);
					return;
					}
			}
			chooser.addChoosableFileFilter(gpxFilter);
			chooser.addChoosableFileFilter(ovlFilter);
			chooser.addChoosableFileFilter(txtFilter);
			chooser.addChoosableFileFilter(crsFilter);
			chooser.addChoosableFileFilter(fitFilter);
			chooser.addChoosableFileFilter(kmlFilter);
			chooser.addChoosableFileFilter(trkFilter);
			chooser.addChoosableFileFilter(csvFilter);
			chooser.addChoosableFileFilter(pwxFilter);
			chooser.addChoosableFileFilter(cdmFilter);
			chooser.addChoosableFileFilter(slfFilter);

			// The pdb, dat and bak filters are built in every tour mode, but only mode 4 adds them
			// to the chooser.
			PgmFileFilter pdbFilter = new PgmFileFilter();
			pdbFilter.addExtension("pdb");
			pdbFilter.setDescription(local.getBundleStr("fileExt.pdbDesc"));
			PgmFileFilter impdatFilter = new PgmFileFilter();
			impdatFilter.addExtension("dat");
			impdatFilter.setDescription("Import Text");
			PgmFileFilter impbakFilter = new PgmFileFilter();
			impbakFilter.addExtension("bak");
			impbakFilter.setDescription("Import Backup");

			if (mode == 4) {
				// This txt filter is separate from the Fugawi txt filter and is shown as "Import
				// Text".
				PgmFileFilter imptxtFilter = new PgmFileFilter();
				imptxtFilter.addExtension("txt");
				imptxtFilter.setDescription("Import Text");
				chooser.addChoosableFileFilter(pdbFilter);
				chooser.addChoosableFileFilter(imptxtFilter);
				chooser.addChoosableFileFilter(impdatFilter);
				chooser.addChoosableFileFilter(impbakFilter);
			}

			// The match is case-sensitive and lowercase only. Any other value, including an empty
			// one, selects ovl.
			if (impext.equals("txt")) 
				chooser.setFileFilter(txtFilter);
			else if (impext.equals("gpx")) 
				chooser.setFileFilter(gpxFilter);
			else if (impext.equals("kml")) 
				chooser.setFileFilter(kmlFilter);
			else if (impext.equals("trk")) 
				chooser.setFileFilter(trkFilter);
			else if (impext.equals("fit")) 
				chooser.setFileFilter(fitFilter);
			else if (impext.equals("csv")) 
				chooser.setFileFilter(csvFilter);
			else if (impext.equals("cdm"))
				chooser.setFileFilter(cdmFilter);
			else if (impext.equals("crs") || impext.equals("tcx"))
				chooser.setFileFilter(crsFilter);
			else if (impext.equals("tur"))
				chooser.setFileFilter(turFilter);
			else if (impext.equals("hrm"))
				chooser.setFileFilter(hrmFilter);
			else if (impext.equals("crp"))
				chooser.setFileFilter(crpFilter);
			else if (impext.equals("pwx"))
				chooser.setFileFilter(pwxFilter);
			else if (impext.equals("slf"))
				chooser.setFileFilter(slfFilter);
			else
				chooser.setFileFilter(ovlFilter);

			// These checks run after the chain, so in mode 4 they replace the ovl fallback for
			// pdb, dat or bak in lower or upper case. Only mode 4 has added these filters to the
			// chooser.
			if (mode == 4 && (impext.equals("pdb")||impext.equals("PDB")))
				chooser.setFileFilter(pdbFilter);
			if (mode == 4 && (impext.equals("dat")||impext.equals("DAT")))
				chooser.setFileFilter(impdatFilter);
			if (mode == 4 && (impext.equals("bak")||impext.equals("BAK")))
				chooser.setFileFilter(impbakFilter);
		}
		else if (mode == 3) {
			PgmFileFilter txtFilter = new PgmFileFilter();
			txtFilter.addExtension("txt");
			txtFilter.setDescription("Text");
			PgmFileFilter htmlFilter = new PgmFileFilter();
			htmlFilter.addExtension("htm");
			htmlFilter.addExtension("html");
			htmlFilter.setDescription(local.getBundleStr("fileExt.htmDesc"));		
			PgmFileFilter xmlFilter = new PgmFileFilter();
			xmlFilter.addExtension("xml");
			xmlFilter.setDescription(local.getBundleStr("fileExt.xmlDesc"));	
			chooser.addChoosableFileFilter(txtFilter);
			chooser.addChoosableFileFilter(htmlFilter);
			chooser.addChoosableFileFilter(xmlFilter);
		}
	}
	
	/**
	 * Communicate with the listener {@link DalvaTec} to change view of main panel.
	 * @param year {@link String} the year which has to be set
	 * @param activity {@link String} the activity of this the view has to be generated
	 * @param view {@link Integer} the view which has to be set
	 */
	public void changeViewByKey(String year, String activity, int view) {
		bXp.changeViewByKey(year, activity, view);
	}
	
	/**
	 * Select an entry in the main panel
	 * @param year {@link String} the year of the selected activity
	 * @param activity {@link String} the activity which has to be selected
	 * @param index {@link Integer} the key of the entry which has to be selected
	 */
	public void selectByKey(String year, String activity, int index) {
		bXp.selectByKey(year, activity, index);
	}
	
	/**
	 * Deselect all
	 */
	public void deselectAll() {
		bXp.deselectAll();
	}

	/**
	 * Open Train Plan for the given date
	 * @param date
	 */
	public void callTrainPlan(Calendar date){
		bXp.callTrainPlan(date);
	}
	
	/**
	 * Change the view of the main panel to the given date
	 * @param activity {@link String} the name of the view
	 * @param key {@link Calendar} the date which has to be shown
	 */
	public void changeViewByDate(String activity, Calendar key) {
		bXp.changeViewByDate(activity, key);
	}
	
	public void saveMaintenance() {
		bXp.maintenance.saveMaintenance();
	}
	
	
	public static String editProfile(Component parent, String filename, Localizer local) {
		ImportTours tur = new ImportTours(settings);
		// The tour is read from the file through the import filters, with null as the first
		// argument.
		Tour tour = tur.getTourFromImportFilter(null, filename);
	
		try {
			// Setting the listener sends the editor's results to the main application. If building
			// the editor throws, the method returns null instead of a key.
			CdmTourEdit cdmTE = new CdmTourEdit(tour, parent);
			cdmTE.setListener(DalvaTec.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Exception in bXp Tour Edit: " + e);	
			return null;
		}
		
		// Returns the key of the tour read from the file, so the caller can look it up.
		return tour.getKey();
	}

	public void showProfile(Component parent, String filename, Localizer local){
		// An empty comparison name makes the worker open a single-file chart.
		showProfile(parent, filename, "", local);
	}

	public void showProfile(Component parent, String filename, String cmpFileName, Localizer local) {
		// The chart is built on a SwingWorker thread, so this returns before the viewer exists.
		new ChartViewerThread(filename, cmpFileName).execute();		
	}


	/**
	 * A Class to call a chart viewer with {@link SwingWorker}
	 */
	class ChartViewerThread extends SwingWorker<Object, Object> {
		String filename;
		String cmpFileName = null;
		
		public ChartViewerThread(String argFilename, String argCmpFileName) {
			filename = argFilename;
			cmpFileName = argCmpFileName;
		}

		protected Object doInBackground() {
	    	try {			
				ChartViewer prof;
				// If cmpFileName is null or empty, one file is shown. Otherwise the two files are
				// compared.
				if (cmpFileName != null && cmpFileName.length() != 0) {
					prof = new ChartViewer(filename, cmpFileName, true);
				} else {
					prof = new ChartViewer(filename, true);
				}
				prof.setListener(bXp);
			} catch (Exception e) {
				// Failures are only logged. doInBackground returns null and done is empty, so the
				// caller gets no signal.
				e.printStackTrace();
	    		System.err.println("Error: ChartViewer cancelled ... ");
	    	}
	    	return null;
	    }

	    protected void done() {
	    }
	}
	
	
	public void showGPSTracks(Component parent, String name, String picName, String profileName, Localizer local) {
		new GPSViewerThread(name, picName, profileName).execute();
	}
	
	/**
	* A Class to call a GPS viewer with {@link SwingWorker}
	*/
	public class GPSViewerThread extends SwingWorker<Object, Object> {
	
		String name;
		String picName;
		String profileName;
	
		public GPSViewerThread(String argName, String argPicName, String argProfileName) {
			name = argName;
			picName = argPicName;
			profileName = argProfileName;
		}
	
		protected Object doInBackground() {
			try {			
				// The touch flag is passed when the viewer is created, so later changes to it do
				// not reach an open viewer.
				GPSViewer mainProg = new GPSViewer("GPSViewer", touchOptimized);
				// Tracks are loaded only for a non-empty name. Otherwise an empty viewer is shown.
				if (name != null && name.length() > 0) {
					mainProg.initTracks (name, picName, profileName);
				}
				mainProg.setListener(bXp);
				mainProg.setVisible(true);
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println("Error: GPSViewer cancelled ... ");
			}
		return null;
		}
	
		protected void done() {
		}
	}
	
    /**
     * @param settings The settings to set.
     */
    public static void setSettings(Settings settings) {
        BxpPanel.settings = settings;
    }
    
	/**
	 * @param item The item to set
	 */
	protected void setMenuEnabled(String item, boolean b) {
		// item must exist in both the menu bar and the tool bar. getItemByName returns null for an
		// unknown name, and the call then throws NullPointerException.
		menubar.getItemByName(item).setEnabled(b);
		toolbar.getItemByName(item).setEnabled(b);
	}
    
    /**
     * @return Returns the settings.
     */
    public static Settings getSettings() {
        return BxpPanel.settings;
    }
	
    
	/**
	 * @return Returns the local.
	 */
	public static Localizer getLocal() {
		// Reads the Localizer from Settings on each call rather than from the static field set
		// when the class loads.
		return Settings.getLocal();
	}


	/**
	 * @return Returns the tourdata.
	 */
	public static TourLogsData getTourdata() {
		return BxpPanel.tourdata;
	}


	/**
	 * @param tourdata The tourdata to set.
	 */
	public static void setTourdata(TourLogsData tourdata) {
		BxpPanel.tourdata = tourdata;
	}


	/**
	 * @return the touchOptimized
	 */
	public static boolean isTouchOptimized() {
		return touchOptimized;
	}


	/**
	 * @param touchOptimized the touchOptimized to set
	 */
	public static void setTouchOptimized(boolean touchOptimized) {
		BxpPanel.touchOptimized = touchOptimized;
	}
}
/*EOF*/
