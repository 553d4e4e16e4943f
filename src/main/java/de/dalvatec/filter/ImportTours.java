package de.dalvatec.filter;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.PgmFileFilter;
import de.dalvatec.util.Utils;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ImportTours {

	public static final int		FORMAT_CSV		= 1;
	public static final int		FORMAT_TUR		= 2;
	public static final int		FORMAT_DAT		= 3;
	public static final int		FORMAT_CDM		= 4;
	public static final int		FORMAT_HTM		= 5;
	public static final int		FORMAT_HRM		= 6;
	public static final int		FORMAT_CRP		= 7;
	public static final int		FORMAT_TXT		= 8;
	public static final int		FORMAT_GPX		= 9;
	public static final int		FORMAT_CRS		= 10;
	public static final int		FORMAT_SRMTXT	= 11;
	public static final int		FORMAT_TCX		= 12;
	public static final int		FORMAT_SLF		= 13;
	public static final int		FORMAT_SDF		= 14;
	public static final int		FORMAT_TRK		= 15;
	public static final int		FORMAT_FIT		= 16;
	public static final int		FORMAT_PWX		= 17;
	public static final int		FORMAT_OVL		= 18;

	private Tour						tour;
	Vector<Tour>					tours			= new Vector<Tour>();
	private static Settings		settings;
	private static Localizer	local;
	private EquipData				setupEquip;
	private int						traceLevel;
	private int						lastFormat		= 0;
	private boolean				turFileLoaded	= false;
	private boolean				appletMode		= false;

	private final int				MAX_INT			= 65536;
	
	private int						bikerPulseMin, bikerPulseMax;
	private double					bikerBodyWeight, bikerBodyHeight;
	private String					tourStartPoint, tourEndPoint;
	private String					bikerFirstname, bikerLastname, bikerBirthday, bikerOrg, bikerLocation;
	private String					defaultBikeType = "";
	private String					defaultTrainArea, ccDevice, defaultBikerEquip;
	private static Logger		logger			= Logger.getLogger(ImportTours.class.getName());

	public ImportTours() {
		this(DalvaTec.getSettings());
	}

	/**
	 * Takes the biker profile from the settings. Height is stored in centimetres and kept here in
	 * metres, so 180 becomes 1.8.
	 */
	public ImportTours(Settings settings) {
		// settings and local are static, so every new instance replaces them for all existing
		// instances.
		ImportTours.settings = settings;
		local = Settings.getLocal();
		bikerBodyHeight = (double) ImportTours.settings.getBikerHeight() / 100;
		bikerBodyWeight = ImportTours.settings.getBikerWeight();
		bikerPulseMax = ImportTours.settings.getBikerPulseMax();
		bikerPulseMin = ImportTours.settings.getBikerPulseMin();
		tourStartPoint = ImportTours.settings.getBikerHomelocation();
		tourEndPoint = ImportTours.settings.getBikerHomelocation();
		bikerLocation = ImportTours.settings.getBikerHomelocation();
		bikerFirstname = ImportTours.settings.getBikerFirstname();
		bikerLastname = ImportTours.settings.getBikerLastname();
		bikerBirthday = ImportTours.settings.getBikerBirthday();
		bikerOrg = ImportTours.settings.getBikerOrg();
		ccDevice = ImportTours.settings.getCcDevName();
		defaultBikerEquip = ImportTours.settings.getDefaultEquipment();
		// The default bike type stays the empty string when no equipment matches the configured
		// default.
		EquipData eqd = settings.getEquipment(defaultBikerEquip);
		if (eqd != null)
			defaultBikeType = eqd.getName();
		defaultTrainArea = settings.getDefaultTrainArea();
		traceLevel = ImportTours.settings.getTraceLevel();
		appletMode = false;
	}

	/**
	 * Applet mode: only weight, height and equipment come from the caller, and every other profile
	 * value is a fixed default. equip must not be null, since its name is read at once.
	 */
	public ImportTours(int bikerWeight, int bikerHeight, EquipData equip, Settings settings) {
		ImportTours.settings = settings;
		local = Settings.getLocal();
		// Same centimetre to metre conversion as in the settings-based constructor.
		bikerBodyHeight = (double) bikerHeight / 100;
		bikerBodyWeight = bikerWeight;
		bikerPulseMax = (int) 180;
		bikerPulseMin = (int) 60;
		tourStartPoint = "Startpoint";
		tourEndPoint = "Endpoint";
		bikerFirstname = "Firstname";
		bikerLastname = "Lastname";
		bikerBirthday = "01.01.1970";
		bikerOrg = "http://www.biker.org";
		ccDevice = "HACtronic";
		setupEquip = equip;
		defaultBikeType = setupEquip.getName();
		defaultTrainArea = "GA2";
		traceLevel = 0;
		appletMode = true;
	}

	/**
	 * Opens a file chooser restricted to the supported import types. It reads one file into tour,
	 * or, when multiSelection is set, every chosen file into tours, skipping files that fail. The
	 * return value is turFileLoaded, which this method resets to false and never sets itself.
	 */
	public boolean getTourFromFileDialog(Component comp, boolean multiSelection) {
		// State from the previous call is cleared first, so a cancelled dialog leaves no stale
		// tour or tour list behind.
		turFileLoaded = false;
		tour = null;
		tours.clear();
		File[] inFileNames = null;
		JFileChooser chooser = new JFileChooser(settings.getCdmImpDir());
		chooser.setDialogTitle(local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " + local.getBundleStr("fileChooserTitle"));

		PgmFileFilter sdfFilter = new PgmFileFilter();
		sdfFilter.addExtension("sdf");
		sdfFilter.setDescription(local.getBundleStr("fileExt.sdfDesc"));
		chooser.addChoosableFileFilter(sdfFilter);

		PgmFileFilter slfFilter = new PgmFileFilter();
		slfFilter.addExtension("slf");
		slfFilter.setDescription(local.getBundleStr("fileExt.slfDesc"));
		chooser.addChoosableFileFilter(slfFilter);

		PgmFileFilter srmtxtFilter = new PgmFileFilter();
		srmtxtFilter.addExtension("srmtxt");
		srmtxtFilter.setDescription(local.getBundleStr("fileExt.srmtxtDesc"));
		chooser.addChoosableFileFilter(srmtxtFilter);

		PgmFileFilter txtFilter = new PgmFileFilter();
		txtFilter.addExtension("txt");
		txtFilter.addExtension("csv");
		txtFilter.setDescription(local.getBundleStr("fileExt.fugawiDesc"));
		chooser.addChoosableFileFilter(txtFilter);

		PgmFileFilter gpxFilter = new PgmFileFilter();
		gpxFilter.addExtension("gpx");
		gpxFilter.setDescription(local.getBundleStr("fileExt.gpxDesc"));
		chooser.addChoosableFileFilter(gpxFilter);

		PgmFileFilter ovlFilter = new PgmFileFilter();
		ovlFilter.addExtension("ovl");
		ovlFilter.setDescription(local.getBundleStr("fileExt.ovlDesc"));
		chooser.addChoosableFileFilter(ovlFilter);

		PgmFileFilter crsFilter = new PgmFileFilter();
		crsFilter.addExtension("crs");
		crsFilter.addExtension("tcx");
		crsFilter.setDescription(local.getBundleStr("fileExt.crsDesc"));
		chooser.addChoosableFileFilter(crsFilter);

		PgmFileFilter crpFilter = new PgmFileFilter();
		crpFilter.addExtension("crp");
		crpFilter.addExtension("hrp");
		crpFilter.setDescription(local.getBundleStr("fileExt.crpDesc"));
		chooser.addChoosableFileFilter(crpFilter);

		PgmFileFilter turFilter = new PgmFileFilter();
		turFilter.addExtension("tur");
		turFilter.setDescription(local.getBundleStr("fileExt.turDesc"));
		chooser.addChoosableFileFilter(turFilter);

		PgmFileFilter hrmFilter = new PgmFileFilter();
		hrmFilter.addExtension("hrm");
		hrmFilter.setDescription(local.getBundleStr("fileExt.hrmDesc"));
		chooser.addChoosableFileFilter(hrmFilter);

		PgmFileFilter cdmFilter = new PgmFileFilter();
		cdmFilter.addExtension("cdm");
		cdmFilter.setDescription(local.getBundleStr("fileExt.cdmDesc"));
		chooser.addChoosableFileFilter(cdmFilter);

		PgmFileFilter trkFilter = new PgmFileFilter();
		trkFilter.addExtension("trk");
		trkFilter.setDescription(local.getBundleStr("fileExt.trkDesc"));
		chooser.addChoosableFileFilter(trkFilter);

		PgmFileFilter pwxFilter = new PgmFileFilter();
		pwxFilter.addExtension("pwx");
		pwxFilter.setDescription(local.getBundleStr("fileExt.pwxDesc"));
		chooser.addChoosableFileFilter(pwxFilter);
		
		PgmFileFilter fitFilter = new PgmFileFilter();
		fitFilter.addExtension("fit");
		fitFilter.setDescription(local.getBundleStr("fileExt.fitDesc"));
		chooser.addChoosableFileFilter(fitFilter);
				
		// Preselects the filter matching the last saved import extension. "csv" has no branch of
		// its own and falls to the cdm filter, even though csv files are listed under the txt
		// filter.
		if (settings.getCdmImpExt().equals("txt")) {
			chooser.setFileFilter(txtFilter);
		} else if (settings.getCdmImpExt().equals("sdf")) {
			chooser.setFileFilter(sdfFilter);
		} else if (settings.getCdmImpExt().equals("slf")) {
			chooser.setFileFilter(slfFilter);
		} else if (settings.getCdmImpExt().equals("srmtxt")) {
			chooser.setFileFilter(srmtxtFilter);
		} else if (settings.getCdmImpExt().equals("gpx")) {
			chooser.setFileFilter(gpxFilter);
		} else if (settings.getCdmImpExt().equals("crs") | settings.getCdmImpExt().equals("tcx")) {
			chooser.setFileFilter(crsFilter);
		} else if (settings.getCdmImpExt().equals("crp")) {
			chooser.setFileFilter(crpFilter);
		} else if (settings.getCdmImpExt().equals("tur")) {
			chooser.setFileFilter(turFilter);
		} else if (settings.getCdmImpExt().equals("hrm")) {
			chooser.setFileFilter(hrmFilter);
		} else if (settings.getCdmImpExt().equals("trk")) {
			chooser.setFileFilter(trkFilter);
		} else if (settings.getCdmImpExt().equals("pwx")) {
			chooser.setFileFilter(pwxFilter);
		} else if (settings.getCdmImpExt().equals("fit")) {
			chooser.setFileFilter(fitFilter);
		} else if (settings.getCdmImpExt().equals("ovl")) {
			chooser.setFileFilter(ovlFilter);
		} else {
			chooser.setFileFilter(cdmFilter);
		}

		// Only the listed types can be chosen, so a selected file normally has an extension that
		// one of the reader branches handles.
		chooser.setAcceptAllFileFilterUsed(false);

		chooser.setMultiSelectionEnabled(multiSelection);
		if (chooser.showOpenDialog(comp) == JFileChooser.APPROVE_OPTION) {
			// The wait cursor covers only the reading; a cancelled dialog never changes the
			// cursor.
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (multiSelection) {
				inFileNames = chooser.getSelectedFiles();
				for (int i = 0; i < inFileNames.length; i++) {
					Tour tmpTour = getTourFromImportFilter(comp, inFileNames[i].getAbsolutePath());
					if (tmpTour != null) {
						tours.add(tmpTour);
					}
				}
			} else {
				// In single-selection mode a failed read leaves tour null.
				tour = getTourFromImportFilter(comp, chooser.getSelectedFile().getAbsolutePath());
			}
			// lastFormat holds the format of the last file tried, even if it failed, so that
			// format's extension is preselected the next time the dialog opens. With
			// multi-selection, the last file decides. FORMAT_DAT and FORMAT_HTM have no case and
			// leave the setting unchanged.
			switch (lastFormat) {
				case FORMAT_CSV:
					settings.setCdmImpExt("csv");
					break;
				case FORMAT_TUR:
					settings.setCdmImpExt("tur");
					break;
				case FORMAT_CDM:
					settings.setCdmImpExt("cdm");
					break;
				case FORMAT_HRM:
					settings.setCdmImpExt("hrm");
					break;
				case FORMAT_CRP:
					settings.setCdmImpExt("crp");
					break;
				case FORMAT_TXT:
					settings.setCdmImpExt("txt");
					break;
				case FORMAT_GPX:
					settings.setCdmImpExt("gpx");
					break;
				case FORMAT_CRS:
					settings.setCdmImpExt("crs");
					break;
				case FORMAT_SRMTXT:
					settings.setCdmImpExt("srmtxt");
					break;
				case FORMAT_TCX:
					settings.setCdmImpExt("tcx");
					break;
				case FORMAT_SLF:
					settings.setCdmImpExt("slf");
					break;
				case FORMAT_SDF:
					settings.setCdmImpExt("sdf");
					break;
				case FORMAT_TRK:
					settings.setCdmImpExt("trk");
					break;
				case FORMAT_FIT:
					settings.setCdmImpExt("fit");
					break;
				case FORMAT_PWX:
					settings.setCdmImpExt("pwx");
					break;
				case FORMAT_OVL:
					settings.setCdmImpExt("ovl");
					break;
			}
			// The directory is stored even when every import failed, so the next dialog reopens in
			// the same place.
			settings.setCdmImpDir(chooser.getCurrentDirectory().getAbsolutePath());
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		return turFileLoaded;
	}

	public Tour getTourFromImportFilter(Component comp, String inFileName) {
		// Stays -1 when no extension branch matches, so an unknown file type falls into the
		// wrong-format message below instead of passing as success.
		int rc = -1;
		// Names containing "http:" are reduced by Utils.extractHttpAdress before the extension
		// checks, so those checks see the extracted name.
		if (inFileName.indexOf("http:") != -1)
			inFileName = Utils.extractHttpAdress(inFileName);
		try {
			// Branch order matters, since the tests are plain suffix matches; the first matching
			// suffix decides the reader and the format remembered for the next dialog.
			if (inFileName.toLowerCase().endsWith("tur")) {
				lastFormat = FORMAT_TUR;
				rc = readTur(inFileName);
			} else if (inFileName.toLowerCase().endsWith("crp") | inFileName.toLowerCase().endsWith("hrp")) {
				lastFormat = FORMAT_CRP;
				rc = readCrp(inFileName);
			} else if (inFileName.toLowerCase().endsWith(".txt")) {
				lastFormat = FORMAT_TXT;
				rc = readFugawi(inFileName);
			} else if (inFileName.toLowerCase().endsWith("cdm")) {
				lastFormat = FORMAT_CDM;
				rc = readCdm(inFileName);
			} else if (inFileName.toLowerCase().endsWith("hrm")) {
				lastFormat = FORMAT_HRM;
				rc = readHrm(inFileName);
			} else if (inFileName.toLowerCase().endsWith("srmtxt")) {
				lastFormat = FORMAT_SRMTXT;
				rc = readSrmTxt(inFileName);
			} else if (inFileName.toLowerCase().endsWith("slf")) {
				lastFormat = FORMAT_SLF;
				// An slf file is read by readSlf only when checkSlf returns 1; any other result
				// hands it to the generic track reader.
				if (checkSlf(inFileName) == 1) {
					rc = readSlf(inFileName);
				} else {
					rc = readTrack(inFileName, "SLF");
				}
			} else if (inFileName.toLowerCase().endsWith("sdf")) {
				lastFormat = FORMAT_SDF;
				rc = readSdf(inFileName);
			} else if (inFileName.toLowerCase().endsWith("gpx")) {
				lastFormat = FORMAT_GPX;
				rc = readTrack(inFileName, "GPX");
			} else if (inFileName.toLowerCase().endsWith("trk")) {
				lastFormat = FORMAT_TRK;
				rc = readTrack(inFileName, "TRK");
			} else if (inFileName.toLowerCase().endsWith("pwx")) {
				lastFormat = FORMAT_PWX;
				rc = readTrack(inFileName, "PWX");
			} else if (inFileName.toLowerCase().endsWith("crs")) {
				lastFormat = FORMAT_CRS;
				rc = readTrack(inFileName, "CRS");
			} else if (inFileName.toLowerCase().endsWith("tcx")) {
				lastFormat = FORMAT_TCX;
				rc = readTrack(inFileName, "TCX");
			} else if (inFileName.toLowerCase().endsWith("csv")) {
				lastFormat = FORMAT_CSV;
				rc = readTrack(inFileName, "CSV");
			} else if (inFileName.toLowerCase().endsWith("fit")) {
				lastFormat = FORMAT_FIT;
				rc = readTrack(inFileName, "FIT");
			} else if (inFileName.toLowerCase().endsWith("ovl")) {
				lastFormat = FORMAT_OVL;
				rc = readTrack(inFileName, "OVL");
			}
			// Return code 0 is success, 2 means file not found, and any other value, including the
			// untouched -1, is reported as a wrong file format.
			if (rc != 0) {
				if (rc == 2)
				{
					// comp may be null for imports without a window; then the problem is only
					// logged.
					if (comp != null) {
						JOptionPane.showMessageDialog(comp, local.getBundleStr("importFilter.fileNotFound") + inFileName, local.getBundleStr("Title") + " "
								+ Settings.getBxpVersion().toString() + " - " + local.getBundleStr("importFilter.Title"),
								JOptionPane.OK_OPTION);
					}
					logger.severe(local.getBundleStr("importFilter.fileNotFound") + inFileName);
				}
				else
				{
					if (comp != null) {
						JOptionPane.showMessageDialog(comp, local.getBundleStr("importFilter.wrongFileformat") + inFileName, local.getBundleStr("Title") + " "
								+ Settings.getBxpVersion().toString() + " - " + local.getBundleStr("importFilter.Title"),
								JOptionPane.OK_OPTION);
					}
					logger.severe(local.getBundleStr("importFilter.wrongFileformat") + inFileName);				
				}
				return null;
			}
			// Reached only when rc is 0, so the matching reader is expected to have set tour; a
			// reader returning 0 without setting it gives a NullPointerException, caught below and
			// turned into a null result.
			tour.setExportFileName(inFileName);
			// A clone is returned because the tour field is reused by the next read; in
			// multi-selection each file's Tour must stay independent of later imports.
			return (Tour) tour.clone();
		} catch (Exception x) {
			x.printStackTrace();
			String msg = x.getClass().getName() + ": " + x.getMessage();
			System.err.println(msg);
			logger.severe(msg);
			return null;
		}
	}
}
