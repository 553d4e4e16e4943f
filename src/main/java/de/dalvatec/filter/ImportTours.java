package de.dalvatec.filter;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.device.CCSetting;
import de.dalvatec.gps.CRSReaderDH;
import de.dalvatec.gps.GPXReaderDH;
import de.dalvatec.gps.GeoUtils;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.gps.XML;
import de.dalvatec.gpsviewer.GPSUtils;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Marker;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.NoIniFileException;
import de.dalvatec.util.PgmFileFilter;
import de.dalvatec.util.Utils;

import java.awt.Component;
import java.awt.Cursor;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.zip.InflaterInputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * One instance keeps the outcome of its latest import in the fields tour, tours, turFileLoaded and
 * lastFormat. A caller therefore reads results through getImportAsTour, getImportAsTours,
 * getFileLoaded or getLastFormat after a read and before the next read on the same instance
 * replaces them.
 */
public class ImportTours {

	/**
	 * Format codes stored in lastFormat by getTourFromImportFilter just before the matching reader
	 * runs. getTourFromFileDialog turns the code back into an extension string, which becomes the
	 * preselected filter on the next call. FORMAT_CSV and FORMAT_TXT lead to different readers
	 * even though the dialog offers both extensions under one filter.
	 */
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

	/**
	 * Tour built by the latest read method. Most readers set it to null first and create it only
	 * when they meet the first data record. A file with no records therefore leaves it null, and
	 * the key step that follows throws, which the reader reports as 1.
	 */
	private Tour						tour;
	/**
	 * Tours collected by a multi-selection dialog run, one clone for each file that imported
	 * without error. It is cleared at the start of each dialog call and handed out as it is by
	 * getImportAsTours.
	 */
	Vector<Tour>					tours			= new Vector<Tour>();
	/**
	 * Static, so every constructor call replaces the settings seen by all ImportTours instances.
	 * The applet constructor never dereferences its settings argument, so it may be null there;
	 * readers test for that when they pick the altitude threshold and fall back to 3.
	 */
	private static Settings		settings;
	/**
	 * Static localizer taken from Settings in each constructor. It supplies the dialog texts and
	 * the locale passed to every new Tour.
	 */
	private static Localizer	local;
	/**
	 * Bike passed to the applet constructor. It is only read when appletMode is true, where it
	 * replaces the equipment lookup in Settings.
	 */
	private EquipData				setupEquip;
	/**
	 * Console tracing level. Above 3 prints the parsed date and time parts; exactly 4 makes assign
	 * echo every parsed value and prints a short line per record; exactly 5 prints a long line per
	 * record with date, temperature, pulse and cadence.
	 */
	private int						traceLevel;
	/**
	 * Set by getTourFromImportFilter before the reader runs, so it names the format of the last
	 * attempted file even when that import failed. It keeps its earlier value when a file name
	 * matches no branch, and is 0 before the first dispatch.
	 */
	private int						lastFormat		= 0;
	/**
	 * Success flag of the latest reader. Each reader clears it on entry and sets it only on its
	 * final successful return; getImportAsTour and getTourFromFileDialog report through it.
	 */
	private boolean				turFileLoaded	= false;
	/**
	 * True only for the four-argument constructor. Readers then take setupEquip as the bike, and
	 * some use a fixed device name instead of ccDevice.
	 */
	private boolean				appletMode		= false;

	private final int				MAX_INT			= 65536;
	
	/**
	 * Pulse limits used when a file has none, or when its values cannot be parsed.
	 */
	private int						bikerPulseMin, bikerPulseMax;
	/**
	 * Body weight is in the unit of Settings.getBikerWeight. Body height is in metres, because the
	 * constructors divide the centimetre value by 100.
	 */
	private double					bikerBodyWeight, bikerBodyHeight;
	/**
	 * Start and end point copied into imported tours. readTur and readCdm use file values instead,
	 * held in locals of their own.
	 */
	private String					tourStartPoint, tourEndPoint;
	/**
	 * readTur declares locals with several of these names that shadow the fields. TUR tours
	 * therefore get the names, birthday and organisation stored in the file, and the tour key is
	 * built from them too.
	 */
	private String					bikerFirstname, bikerLastname, bikerBirthday, bikerOrg, bikerLocation;
	/**
	 * Name of the default equipment, or empty when Settings knows no equipment under the default
	 * name. readCdm falls back to it when the Bike section has no Type.
	 */
	private String					defaultBikeType = "";
	/**
	 * ccDevice starts from the settings, but readHrm, readSdf and readCdm overwrite it with a
	 * device name derived from the file. The new value stays for later imports on the same
	 * instance, including the device label that readTur and readCrp set outside applet mode.
	 */
	private String					defaultTrainArea, ccDevice, defaultBikerEquip;
	/**
	 * Receives an info line naming each imported file and a severe line for each error that
	 * getTourFromImportFilter reports.
	 */
	private static Logger		logger			= Logger.getLogger(ImportTours.class.getName());

	/**
	 * Uses the application-wide settings from DalvaTec; the next constructor shows what is copied.
	 */
	public ImportTours() {
		this(DalvaTec.getSettings());
	}

	/**
	 * Desktop mode. Biker data, home location, device name and default equipment are copied into
	 * fields at construction, so later changes to the settings are not seen here. Readers still
	 * query the static settings reference for thresholds and equipment.
	 */
	public ImportTours(Settings settings) {
		ImportTours.settings = settings;
		local = Settings.getLocal();
		// The cast happens before the division, so a stored 180 gives 1.8 rather than the integer
		// 1.
		bikerBodyHeight = (double) ImportTours.settings.getBikerHeight() / 100;
		bikerBodyWeight = ImportTours.settings.getBikerWeight();
		bikerPulseMax = ImportTours.settings.getBikerPulseMax();
		bikerPulseMin = ImportTours.settings.getBikerPulseMin();
		// The home location serves as start point, end point and home location alike.
		tourStartPoint = ImportTours.settings.getBikerHomelocation();
		tourEndPoint = ImportTours.settings.getBikerHomelocation();
		bikerLocation = ImportTours.settings.getBikerHomelocation();
		bikerFirstname = ImportTours.settings.getBikerFirstname();
		bikerLastname = ImportTours.settings.getBikerLastname();
		bikerBirthday = ImportTours.settings.getBikerBirthday();
		bikerOrg = ImportTours.settings.getBikerOrg();
		ccDevice = ImportTours.settings.getCcDevName();
		defaultBikerEquip = ImportTours.settings.getDefaultEquipment();
		// defaultBikeType stays empty when the settings have no equipment entry for the default
		// name.
		EquipData eqd = settings.getEquipment(defaultBikerEquip);
		if (eqd != null)
			defaultBikeType = eqd.getName();
		defaultTrainArea = settings.getDefaultTrainArea();
		traceLevel = ImportTours.settings.getTraceLevel();
		appletMode = false;
	}

	/**
	 * Applet mode. Apart from weight and height, the biker data are fixed placeholder values.
	 * equip must not be null, because its name is read at once.
	 */
	public ImportTours(int bikerWeight, int bikerHeight, EquipData equip, Settings settings) {
		ImportTours.settings = settings;
		local = Settings.getLocal();
		// Height arrives in centimetres and is kept in metres, e.g. 175 becomes 1.75.
		bikerBodyHeight = (double) bikerHeight / 100;
		bikerBodyWeight = bikerWeight;
		bikerPulseMax = 180;
		bikerPulseMin = 60;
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
		// Tracing is switched off in this mode.
		traceLevel = 0;
		appletMode = true;
	}

	/**
	 * Shows an open dialog filtered by import format and imports the chosen file or files through
	 * getTourFromImportFilter. With multiSelection the clones go into tours; otherwise the single
	 * clone replaces tour. The result is turFileLoaded: after several files it reflects only the
	 * last one, and it is false when the dialog is cancelled.
	 */
	public boolean getTourFromFileDialog(Component comp, boolean multiSelection) {
		turFileLoaded = false;
		tour = null;
		// Clearing first means getImportAsTours returns only tours from this call, or null if none
		// imported.
		tours.clear();
		File[] inFileNames = null;
		// Starts in the folder remembered from the previous import.
		JFileChooser chooser = new JFileChooser(settings.getCdmImpDir());
		chooser.setDialogTitle(local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " + local.getBundleStr("fileChooserTitle"));

		// One filter per reader family. Several filters accept two extensions, such as crs and
		// tcx, which getTourFromImportFilter still routes to separate branches.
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

		// txt and csv share this filter, but getTourFromImportFilter sends .txt to readFugawi and
		// csv to readTrack.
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
				
		// Preselects the filter that matches the extension saved after the last import. An
		// unrecognized or empty saved value leaves the CDM filter selected.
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

		// Without the accept-all filter, the user only sees files whose extension is listed by one
		// of the filters above.
		chooser.setAcceptAllFileFilterUsed(false);

		chooser.setMultiSelectionEnabled(multiSelection);
		if (chooser.showOpenDialog(comp) == JFileChooser.APPROVE_OPTION) {
			// The wait cursor is reset at the end of this branch. getTourFromImportFilter catches
			// its own exceptions, so a failed import does not skip the reset.
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (multiSelection) {
				inFileNames = chooser.getSelectedFiles();
				// Files are imported one by one in selection order. A file that fails yields null
				// and is left out, so tours can hold fewer entries than files were selected.
				for (int i = 0; i < inFileNames.length; i++) {
					Tour tmpTour = getTourFromImportFilter(comp, inFileNames[i].getAbsolutePath());
					if (tmpTour != null) {
						tours.add(tmpTour);
					}
				}
			} else {
				// tour now holds the clone that was returned, not the object the reader built.
				tour = getTourFromImportFilter(comp, chooser.getSelectedFile().getAbsolutePath());
			}
			// lastFormat belongs to the last dispatched file. A code with no case here, such as 0,
			// leaves the saved extension unchanged.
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
			// Remembers the dialog's current directory as the starting folder for the next call.
			settings.setCdmImpDir(chooser.getCurrentDirectory().getAbsolutePath());
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		// With multiple selection this only tells whether the last file loaded; the other results
		// are in tours.
		return turFileLoaded;
	}

	/**
	 * Picks a reader from the end of the lower-cased file name, runs it, and returns a clone of
	 * the tour with the file name recorded, or null after an error. Branch order matters: the name
	 * is tested against tur first and ovl last, and only .txt is tested with its dot. comp may be
	 * null for use without a window; errors are then only logged.
	 */
	public Tour getTourFromImportFilter(Component comp, String inFileName) {
		// -1 survives when no branch matches, and is then reported as a wrong file format.
		int rc = -1;
		// Any name containing http: is reduced to an address by Utils.extractHttpAdress before the
		// extension tests.
		if (inFileName.indexOf("http:") != -1)
			inFileName = Utils.extractHttpAdress(inFileName);
		try {
			// Each test lower-cases the name, so RIDE.TUR and ride.tur both go to readTur.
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
				// checkSlf returns 1 for the German header, for a file without either header and
				// for unreadable files, so those go to readSlf. Only files with an English entries
				// header go to the generic track reader.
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
				// These formats are all handled by TrackReader through readTrack, which labels the
				// tour with the given device string.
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
			// Return code 2 is shown as file not found. Any other non-zero code, 1 or -1 for an
			// unmatched name, is shown as wrong file format.
			if (rc != 0) {
				if (rc == 2)
				{
					// Without a parent component no dialog is shown; the logger line below still
					// records the error.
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
			// Set before the clone is taken; the caller receives tour.clone(), not the field's
			// object.
			tour.setExportFileName(inFileName);
			return (Tour) tour.clone();
		} catch (Exception x) {
			x.printStackTrace();
			String msg = x.getClass().getName() + ": " + x.getMessage();
			System.err.println(msg);
			logger.severe(msg);
			return null;
		}
	}

/**
 * Reads the TUR format: newline-separated text fields for header, biker and odometer data, then
 * fixed-size binary records of 16 bytes (20 from version 3), then a marker list. The tour is
 * created from the first record, every record is added, and the key and description are taken from
 * or written into the description text. Returns 0 on success, 1 for a wrong signature or
 * unparsable content, and 2 for FileNotFoundException or another IOException.
 */
public int readTur(String filename) {
	tour = null;
	turFileLoaded = false;
	InputStream in = null;
	String reserve = null;
	// Holds the four odometer entries that later become the tour's CC settings, in insertion
	// order.
	LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);
	try {
		// Names starting with http: are fetched through URLConnection; everything else is opened
		// as a local file.
		if (filename.startsWith("http:") ) {
			URL url = new URL(filename);
			URLConnection conn = url.openConnection(); 
			in = conn.getInputStream();
		}
		else {
			FileInputStream infile = new FileInputStream(filename);
			in = infile;
		}
			assign("\nImport Filter for CicloSport\ufffd TUR file", filename);
			logger.info("Import Filter for CicloSport\ufffd TUR file " + filename);
			// Begin header section
			String fileHeader = assign("File header", getText(in));
			if (!fileHeader.startsWith("HACtronic")) {
				System.err.println("Error: TUR File seams not a valid file!");
				turFileLoaded = false;
				return 1;
			}
			// Only the major version is kept as a number; the next two tokens are only echoed with
			// it. E.g. tokens 3, 0 and 1 are shown as 3.0.1, and turVersion 3 selects the longer
			// record layout below.
			int turVersion = Integer.parseInt(getText(in));
			assign("File version", turVersion+"."+ getText(in)+"."+ getText(in));
			String tourName = assign("Name of tour", getText(in));
			// These locals shadow the fields of the same names. The tour therefore gets the file's
			// start and end points, and a few lines below the file's biker names, birthday and
			// organisation, instead of the defaults.
			String tourStartPoint = assign("Start of tour", getText(in));
			String tourEndPoint = assign("End of tour", getText(in));
			// A blank or single-space end point is replaced by the start point.
			if (tourEndPoint.length() == 0 | tourEndPoint.equals(" ")){tourEndPoint = tourStartPoint;} 
			// Date format DD.MM.YYYY: for 05.07.2007 the year is substring(6) = 2007, the month
			// substring(3,5) = 7 and the day substring(0,2) = 5.
			String tourStartDate = assign("Start Date", getText(in));
			int tsdYear = Integer.parseInt(tourStartDate.substring(6));
			int tsdMonth = Integer.parseInt(tourStartDate.substring(3,5));
			int tsdDay = Integer.parseInt(tourStartDate.substring(0,2));
			if (traceLevel > 3) System.out.println("Year: "+tsdYear+"  Month: "+tsdMonth+"  Day: "+tsdDay);
			String tourStartTime = assign("Start Time", getText(in));
			// Minutes may have one digit. For 14:6 the length is 4 and substring(3) gives 6; for
			// 14:36 and for 14:36:00 the minutes come out as 36 either way.
			int tstHour = Integer.parseInt(tourStartTime.substring(0,2));
			int tstMin = tourStartTime.length() > 5 ? Integer.parseInt(tourStartTime.substring(3,5)) 
			        : Integer.parseInt(tourStartTime.substring(3)); 
			if (traceLevel > 3) System.out.println("Hour: "+tstHour+"  Min: "+tstMin);
			// load Info section of file
			String blklen = assign("Description Blocklength", getText(in));
			String tourDesc = assign("Description", getNotiz(in, blklen));
			// These summary values are only echoed; none of them is passed to the tour.
			assign("Distance km", getText(in));
			assign("Time sec", getText(in));
			assign("Unknown", getText(in));
			assign("Max altitude", getText(in));
			assign("Difference altitude", getText(in));
			assign("Avarage gradient hm/min", getText(in));
			assign("Average gradient %", getText(in));
			assign("Average Speed", getText(in));
			assign("Average Temp", getText(in));
			assign("Average Pulse", getText(in));
			// One unnamed token is consumed before the mode.
			skip(in,1);
			int tourMode = Integer.parseInt(assign("Tour mode", getText(in)));
			skip(in,2);
			// skip reads past tokens equal to Reserve and returns the first other token, which is
			// the biker's last name.
			reserve = skip(in, "Reserve");
			String bikerLastname = assign("Lastname", reserve);
			String bikerFirstname = assign("Firstname", getText(in));
			String bikerBirthday = assign("Birthday", getText(in));
			String bikerOrg = assign("Organisation", getText(in));
			// 0 marks a missing or unparsable weight; it is replaced by the configured body weight
			// when the tour is built.
			double bikerWeight = 0;
			try {
			 bikerWeight = Double.parseDouble(assign("Gewicht", getText(in)));
			} catch (NumberFormatException nfe) {
				// do nothing
			}
			int pulseMax;
			try {
				// Unparsable pulse limits fall back to the configured limits.
				pulseMax = Integer.parseInt(assign("Pulse max", getText(in)));
			} catch (NumberFormatException nfe) {
				pulseMax = bikerPulseMax;
			} 
			int pulseMin;
			try {
				pulseMin = Integer.parseInt(assign("Pulse min", getText(in)));
			} catch (NumberFormatException nfe) {
				pulseMin = bikerPulseMin;
			} 
			String bikerEquip = assign("Equipment", getText(in));
		    // 0 means the mass of the chosen bike is used later.
		    double bikeMass = 0;
		    try {
		    	bikeMass = Double.parseDouble(assign("Mass of bike", getText(in)));
			} catch (NumberFormatException nfe) {
				// do nothing
			}
		    int tourStartOdoMeter;
		    try {
			 // The odometer is stored in km and kept in metres, e.g. 1234 becomes 1234000; an
			 // unparsable value gives 0.
			 tourStartOdoMeter = Integer.parseInt(assign("CC Odo km", getText(in))) * 1000;
		    } catch (NumberFormatException nfe) {
				tourStartOdoMeter = 0;
			}
		    // Each CCSetting carries a name, a numeric value, a display text and a unit.
		    ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", tourStartOdoMeter,
		    		Integer.toString(tourStartOdoMeter), "m"));
		    int tourStartOdoSec;
			 try {
				 tourStartOdoSec = Integer.parseInt(assign("CC Odo time in sec", getText(in)));
			 } catch (NumberFormatException nfe) {
				 tourStartOdoSec = 0;
			 }
			 // Splits the odometer time for display. 7384 s gives 2 h, (7384 - 7200) / 60 = 3 min
			 // and 4 s, joined as hours:minutes:seconds with minutes and seconds passed through
			 // Utils.pad.
			 int tourStartOdoHours = tourStartOdoSec / 3600;
			 int tourStartOdoMinutes = (tourStartOdoSec - (tourStartOdoHours * 3600)) / 60 ;
			 int tourStartOdoSecs = tourStartOdoSec - (tourStartOdoHours * 3600) - (tourStartOdoMinutes * 60);
			 ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", tourStartOdoSec,
					tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes,2,10) + ":" 
							+ Utils.pad(tourStartOdoSecs,2,10), "[hhh:mm:ss]"));
			 int tourStartOdoUp;
			 try {
				 tourStartOdoUp = Integer.parseInt(assign("CC Odo altitude up", getText(in)));
			 } catch (NumberFormatException nfe) {
				 tourStartOdoUp = 0;
			 }
			 ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", tourStartOdoUp,
					 Integer.toString(tourStartOdoUp), "m"));
			 int tourStartOdoDown;
			 try {
				 tourStartOdoDown = Integer.parseInt(assign("CC Odo altitude down", getText(in)));
			 } catch (NumberFormatException nfe) {
				 tourStartOdoDown = 0;
			 }
			 ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown,
					 Integer.toString(tourStartOdoDown), "m"));
			 
			// Again skips Reserve tokens; the first other token is the number of binary records.
			reserve = skip(in, "Reserve");
			assign("Number Trackpoints", reserve);
			int numTP = Integer.parseInt(reserve);
			long startDateInSec = 0;
			// The four extra bytes of version 3 records are read into these variables and not used
			// further.
			int secStart1 = 0, secStart2 = 0, secStart3 = 0, secStart4 = 0;
			// Begin TrackPoint section
			for (int i=0; i< numTP; i++) {
				// A record is 16 bytes: time and distance as 4-byte little-endian values, altitude
				// as 2 bytes, then one byte each for pulse, cadence and signed temperature, then
				// three more bytes that are only printed at trace level 5. From version 3 on, four
				// more bytes come first.
				if (turVersion >= 3) {
					secStart1 = getByte(in);
					secStart2 = getByte(in);
					secStart3 = getByte(in);
					secStart4 = getByte(in);
				}
				int sec1 = getByte(in);
				int sec2 = getByte(in);
				int sec3 = getByte(in);
				int sec4 = getByte(in);
				int dst1 = getByte(in);
				int dst2 = getByte(in);
				int dst3 = getByte(in);
				int dst4 = getByte(in);
				int hm1 = getByte(in);
				int hm2 = getByte(in);
				int puls = getByte(in);
				int cadence = getByte(in);
				// Temperature is the only signed byte, so values below zero survive.
				int temp = getSignByte(in);
				int check1 = getByte(in);
				int check2 = getByte(in);
				int check3 = getByte(in);
				// Little-endian assembly: bytes 0x10, 0x0E, 0, 0 give 16 + 14 * 256 = 3600
				// seconds.
				int seconds = sec1 + (sec2 * 0x100) + (sec3 * 0x10000) + (sec4 * 0x1000000);
				int distance = dst1 + (dst2 * 0x100) + (dst3 * 0x10000) + (dst4 * 0x1000000);
				// Scales the stored count by 10 into the metre value that the trace lines print as
				// km and metres, e.g. 1234 becomes 12340 and is printed as 12,340.
				distance = distance * 10;
				int altimeter = hm1 + (hm2 * 0x100);
				// values above 6000 are negative altitudes
				if (altimeter > 6000) {
					// Treats the 16 bits as two's complement, e.g. 0xFFF6 = 65526 becomes 65526 -
					// 65536 = -10 m.
					altimeter = altimeter - 0x10000;
				}
				// Header data are applied once, when the first record is read, and the tour starts
				// with that record's altitude and pulse.
				if (i == 0)	 {
					// Without a name the tour is named yyMMddHHmm: 05.07.2007 at 14:36 gives 07,
					// 07, 05, 14 and 36, i.e. 0707051436.
					if (tourName.length() == 0 | tourName.equals(" ")) {
						String tmpMin = tourStartTime.length() > 5 ? tourStartTime.substring(3,5) 
								: tourStartTime.substring(3);
						tourName = tourStartDate.substring(8) + tourStartDate.substring(3, 5) 
							+ tourStartDate.substring(0,2) + tourStartTime.substring(0, 2) + tmpMin;
					}
					tour = new Tour(tourName, altimeter, puls, tourStartOdoMeter, local.getLoc());
					// settings may be null only after the applet constructor received null; 3 is
					// used then.
					int altThreshold = settings == null ? 
							3 : settings.getAltThreshold();
					tour.setAltThreshold(altThreshold);
					tour.setDistThreshold(Settings.getDistThreshold());
					tour.setMode(this.decodeTurMode(tourMode));
					// In applet mode the device is always the fixed signature name. Otherwise it
					// is ccDevice, which may still hold a device name from an earlier import.
					if (appletMode) tour.setCCDevice("HACtronic");
					else tour.setCCDevice(ccDevice);
					// startDateInSec is only used for the dates printed at trace level 5.
					tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin);
					startDateInSec = tour.getStartDateTimeInSec();
					assign("startDateInSec",Long.toString(startDateInSec));
					tour.setStartPoint(tourStartPoint);
					tour.setEndPoint(tourEndPoint);
					tour.setBikerFirstname(bikerFirstname);
					tour.setBikerLastname(bikerLastname);
					tour.setBikerBirthday(bikerBirthday);
					tour.setBikerHomelocation(bikerLocation);
					tour.setBikerOrg(bikerOrg);
					tour.setCCSettings(ccSettings);
					tour.setBikerPulseMax(pulseMax);
					tour.setBikerPulseMin(pulseMin);
					// Bike choice: applet mode takes setupEquip and fills an empty name from it;
					// otherwise an empty or unknown name falls back to the default equipment. If
					// the settings have no default either, bike stays null and the next use of it
					// throws, so the reader returns 1.
					EquipData bike;
					if (appletMode) {
						bike = setupEquip;
						if (bikerEquip.length() == 0) {
							bikerEquip = setupEquip.getName();
						}
					} else {
						if (bikerEquip.length() == 0) {
							bikerEquip = defaultBikerEquip;
						}
						bike = settings.getEquipment(bikerEquip);
						if (bike == null) {
							bikerEquip = defaultBikerEquip;
							bike = settings.getEquipment(bikerEquip);
						}
					}
					tour.setEquip(bikerEquip);
					if (bikerWeight == 0) {
						bikerWeight = bikerBodyWeight;
					}
					if (bikeMass == 0) {
						bikeMass = bike.getMass(); 
					}
					double bikerHeight = bikerBodyHeight;
					// Height always comes from the configured body height; this format carries no
					// height field.
					tour.setBikeAndBiker(bike.getData() ,bikeMass, bikerWeight, bikerHeight);
						tour.setTrainArea(defaultTrainArea);
						// The train area is the text between ta= and the next @: for
						// @key=abc;ta=GA1@ it is GA1. A ta= with no @ after it makes substring
						// throw, which ends in return 1.
						int idxTa = tourDesc.indexOf("ta=");
						if (idxTa == -1) {
							tour.setTrainArea(defaultTrainArea);
						} else {
							String tourTrainArea =  tourDesc.substring(idxTa + 3, 
								tourDesc.indexOf("@", idxTa + 3));
							tour.setTrainArea(tourTrainArea);
						}
				}
				// Each record goes in with absolute time, distance and altitude, as read.
				tour.addAbsRecord(distance, altimeter, puls, cadence, temp, seconds);
				if (traceLevel == 4) {
					System.out.println(form(2, "0", (seconds /60) / 60) + ":"
							+form(2, "0", (seconds /60) % 60) + ":" +
							form(2, "0", seconds % 60) + " "+ form(3,  " ", distance/1000) + ","
							+ form(3, "0", distance % 1000) + " "+
							form(4,  " ", altimeter));
				}
				else if (traceLevel == 5) {
				    System.out.println(form(5, " ", (i+1))+ "  Date "
					    		+ Utils.getDateTimeSinceStart(startDateInSec + seconds) + "  Time "
				    			+ form(2, "0", (seconds /60) / 60) + ":"
						    	+ form(2, "0", (seconds /60) % 60) + ":"
						    	+ form(2, "0", seconds % 60) 
				    	+ "  Distance " + form(3, " ", distance/1000) + ","
				    		+ form(3, "0", distance % 1000)
				    	+ "  Altitude " +form(4, " ", altimeter)   
				    	+ "  Temp. " + form(4, " ", temp)   
				    	+ "  Pulse " + form(3, " ", puls)   
				    	+ "  Cadence " + form(4, " ", cadence)   
				    	+ "  Suffix " +check1 + " "+check2 + " "+check3);
				}
			} // end of for loop
			// set key or create it
			int idxKey = tourDesc.indexOf("key=");
			// The key is the text between key= and the next semicolon, e.g. abc for
			// @key=abc;ta=GA1@. Without key= it is built by Utils.createTourKey from the biker
			// names, start date and trip length, so this step has to come after all records are
			// added.
			if (idxKey == -1) {
				tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, 
						tour.getStartDate(), tour.getLengthOfTrip()));
			} else {
				String tourKey =  tourDesc.substring(idxKey + 4, 
						tourDesc.indexOf(";", idxKey + 4));
				tour.setKey(tourKey);
			}
			// An empty description is replaced by one that carries the key and train area in the
			// @key=...;ta=...@ form the parsing above reads back.
			if (tourDesc.length() == 0) {
				tour.setDesc("@" + "key=" + tour.getKey() 
					+ ";ta=" + tour.getTrainArea() + "@");
			} else {
				tour.setDesc(tourDesc);
			}
			// Marker section
			int markerDist = 0, markerTemp = 0, markerAlti = 0, markerPulse = 0;
			// One byte between the records and the marker list is skipped.
			getByte(in);
			String anz = assign("Number of marks", getText(in));
			Vector<TrackPoint> tourDataSet = new Vector<TrackPoint>();
			// The new Vector is replaced at once by the tour's own data set.
			tourDataSet = tour.getDataSet();
			for (int m=0; m< Integer.parseInt(anz); m++) {
				// Each marker is a time in seconds followed by its text.
				int markerTime = Integer.parseInt(getText(in));
				String markerDesc = getText(in);
				// try to assign a distance to marker
				TrackPoint tourTp;
				// Finds the first record at or after the marker time and takes its distance,
				// altitude, temperature and pulse. If every record is earlier, the values of the
				// previous marker stay, or 0 for the first marker.
				int n = 0;
				while (n < tourDataSet.size()) {
				     tourTp = tourDataSet.get(n);
				     int recTime = tourTp.getTime();
				     if (markerTime > recTime) {
				    	 n++;
				     } else {
				    	 markerDist = tourTp.getDist();
				    	 markerAlti = tourTp.getAlt();
				    	 markerTemp = tourTp.getTemp();
				    	 markerPulse = tourTp.getPulse();
				    	 System.out.println("marker tour"+markerTime);
				    	 break;
				     }
				}

				// Markers from this file get type 0x100000 together with the values found above.
				tour.setMarker(markerTime, markerDesc, markerDist, markerPulse, markerAlti, 
						markerTemp, 0x100000);
				assign("Marker", "Time: "+ Utils.getMarkerTime(markerTime)+ "  Sec: " + markerTime  
				    	+ "  Desc: " + markerDesc + "  Dist: " +markerDist
				    	+ "  Pulse: " + markerPulse + "  Alti: " +markerAlti+ "  Temp: "
				    	+ markerTemp + "  Type: " + 0x100000);
			}
			in.close();
	} catch (FileNotFoundException e) {
		// FileNotFoundException and other IOExceptions give 2; parse errors and the exception
		// caused by a file without records give 1. getText and getByte catch their own read
		// errors, so a failure partway through shows up as short text or zero bytes rather than
		// code 2.
		turFileLoaded = false;
		return 2;
	} catch (IOException e) {
		turFileLoaded = false;
		return 2;
	} catch (Exception e) {
		e.printStackTrace();
		String msg = e.getClass().getName() + ": " + e.getMessage();
		System.err.println(msg);
		turFileLoaded = false;
		return 1;
	}
	// Reached only after records, key, description and markers are all set.
	turFileLoaded = true;
	return 0; //OK
}
      
    /**
     * Read a CRP/HRP file from CicloSport.
     * 
     * <p>The file content is either zlib compressed or plain text.
     * <p>Header: 
     * <br>Line 1 = "HRMProfilDatas" + datas
     * <br>Line 2 = file version + datas
     * <br> The data lines follow until a line with ***
     * <br> next Line = not used
     * <br> next Line = start date DD.MM.YYYY, start time HH:MM, recording time HH:MM:SS,
     *      category, difficulty and optionally the name of the tour
     * <br> next two Lines = not used
     * <br> next Line = interval [s] + Tab + tour mode
     * <br> next four Lines = not used
     * <br> remaining Lines = tour description, which may hold key=...; and ta=...@
     *
     * <p>Data Body (tab separated):
     * <br>   column 0 = Pulse in bpm
     * <br>   column 2 = Distance
     * <br>   column 3 = Altitude in m
     * <br>   column 6 = temp.
     * <br>   column 8 = Comment (optional)
     * <br>   column 10, or 9 if missing = Cadence (compressed files only)
     * 
     * @param filename Name of the file
     * @return 0 if the file was loaded, 1 if it is not a valid file, 2 on an I/O error
     */
    public int readCrp(String filename) {
        // Replaced after the format check, because the first stream is closed once the two leading
        // bytes are read.
        InputStream in = null;
        boolean crpZipFormat = false;
        int seconds = 0, distance = 0, puls = 0, altimeter = 0, 
        		interval = 0, tourMode = 0, cadence = 0, temp = 0;
        
        int tourStartOdoMeter = 0;
        int tourStartOdoSec = 0;
        int tourStartOdoUp = 0;
        int tourStartOdoDown = 0;
        
        String tourDesc = "";
        String tourName = "";
        
        // This format carries no odometer data, so all four entries are zero; 0 seconds shows as 0
        // hours with padded minutes and seconds.
        LinkedHashMap<String,CCSetting> ccSettings  = new LinkedHashMap<String,CCSetting>(4);
        CCSetting cc = new CCSetting("ccDevTotalDist", tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m");
        ccSettings.put("ccDevTotalDist", cc);        
		int hours =  tourStartOdoSec / 3600;
		int minutes = ( tourStartOdoSec - hours * 3600) / 60;
		int secs = tourStartOdoSec - hours * 3600 - minutes * 60;
        cc = new CCSetting("ccDevTotalTime",  tourStartOdoSec, 
        		hours + ":" + Utils.pad(minutes, 2, 10)  + 
        		":" + Utils.pad(secs, 2, 10),
        		"[hhh:mm:ss]");
        ccSettings.put("ccDevTotalTime", cc);        
        cc = new CCSetting("ccDevTotalHeightGain",  tourStartOdoUp, String.valueOf(tourStartOdoUp), "m");
        ccSettings.put("ccDevTotalHeightGain", cc);        
        cc = new CCSetting("ccDevTotalHeightLoss",  tourStartOdoDown, String.valueOf(tourStartOdoDown), "m");
        ccSettings.put("ccDevTotalHeightLoss", cc);        
        
        turFileLoaded = false;
        tour = null;
        try {
            // Check weather the file is a local or a remote file.
            // Web-sourced file names start with "http:"
            if (filename.startsWith("http:")) {
                URL u = new URL(filename);
                URLConnection conn = u.openConnection();
                in = conn.getInputStream();
            } else {
                // Local file
                in = new FileInputStream(filename);
            }
            assign("\nImport Filter for CicloSport\ufffd CRP file", filename);
            logger.info("Import Filter for CicloSport\ufffd CRP file " + filename);
                
            // Only the first two bytes are needed to tell the format; an empty stream is rejected
            // with 1.
            byte[] b = {0,0};
            if (in.read(b, 0, 2) == -1) {
            	System.err.println("Error: CRP/HRP File seams not a valid file!");
                turFileLoaded = false;
                return 1;
            }
            
            // The content of the file is either compressed (called zip)
            // or uncompressed text starting with 'HR'.
            if (((char) b[0] == 'x') & (Utils.unsign(b[1]) == 0xDA)) { 
                // A leading x with 0xDA as the second byte is taken as compressed content, which
                // is inflated below.
                System.out.println("Info: CRP/HRP File seams a binary file!");
                logger.info("Info: CRP/HRP File seams a binary file!");
                crpZipFormat = true;
            } else {
            	// Plain content must start with H and R, the start of the header line checked
            	// later; anything else gives 1.
            	if (((char) b[0] == 'H') & ((char) b[1] == 'R')) { 
                    System.out.println("Info: CRP/HRP File seams a text file!");
                    logger.info("Info: CRP/HRP File seams a text file!");
                    crpZipFormat = false;

            	} else {
	            	System.err.println("Error: CRP/HRP File seams not a valid file!");
	                logger.severe("Info: CRP/HRP File seams not a valid file");
	                turFileLoaded = false;
	                return 1;
            	}
           }
            
            // Reopen to read from the beginning
            in.close();
            // The stream is opened again so decoding starts at the first byte, because the two
            // bytes read above cannot be pushed back.
            if (filename.startsWith("http:")) {
                URL u = new URL(filename);
                URLConnection conn = u.openConnection();
                in = conn.getInputStream();
            } else {
                // Local file
                in = new FileInputStream(filename);
            }
            
            // Each byte becomes one char of the same value (0 to 255), so the text is decoded byte
            // by byte without a charset.
            StringBuffer sb = new StringBuffer();
            int c;
             
             // The zip format uses java.util.zip.InflaterInputStream
            if (crpZipFormat) {
            	// InflaterInputStream undoes the zlib compression, and the inflated bytes are read
            	// one at a time into the buffer.
            	InflaterInputStream zIn = new InflaterInputStream(in); 
                while ((c = zIn.read()) != -1) {
                	sb.append((char) c);
                }
            } else {
                // Not zip (deflate) format
            	BufferedInputStream bIn = new BufferedInputStream(in);
                while ((c = bIn.read()) != -1) {
                	sb.append((char) c);
                }
           }
            // The whole content is in memory now; line parsing works on a string reader.
            in.close();                        
            LineNumberReader crpFile = new LineNumberReader(new StringReader(sb.toString()));
                    
            String tmpStr = crpFile.readLine();
            
            String fileHeader = assign("File header", tmpStr);
            // The first line must begin with the fixed header text below.
            if ( ! fileHeader.startsWith("HRMProfilDatas")) {
    	       System.err.println("Error: CRP/HRP File seams not a valid file!");
                turFileLoaded = false;
                return 1;
            }
            StringTokenizer stLine = new StringTokenizer(crpFile.readLine());
            
            assign("File version", stLine.nextToken());
            
            long startDateInSec = 0;
            
                        
            // Create a ArrayList and save all the lines with datas in it
            ArrayList<String> tp = new ArrayList<String>();
            // Data lines run up to a line that is exactly *** or to the end of the text. An empty
            // data area leaves tp empty, so no tour is created, which later ends in return 1.
            while (((tmpStr = crpFile.readLine()) != null) && ! tmpStr.equals("***") )  
            	  tp.add(new String(tmpStr.toString()));

            assign("line not necessary", crpFile.readLine());
            
            // Line with the date
            stLine = new StringTokenizer(crpFile.readLine());
            String tourStartDate = assign("Start Date", stLine.nextToken()); // 05.07.2007
            
            int tsdYear = Integer.parseInt(tourStartDate.substring(6));  // 2007
            int tsdMonth = Integer.parseInt(tourStartDate.substring(3,5)); // 07
            int tsdDay = Integer.parseInt(tourStartDate.substring(0, 2)); // 05
            if (traceLevel > 3) System.out.println("Year: " + tsdYear + "  Month: " + tsdMonth 
            		 + "  Day: " + tsdDay);
            
            // The starting time of the start
            String tourStartTime = assign("Start Time", stLine.nextToken()); //  14:6 or 14:36
            int tstHour = Integer.parseInt(tourStartTime.substring(0, 2));
            // In some files the minutes have only one digit, like 14:6
            int tstMin = (tourStartTime.length() > 5) ? 
            		Integer.parseInt(tourStartTime.substring(3, 5)) : Integer.parseInt(tourStartTime.substring(3));
            if (traceLevel > 3) System.out.println("Hour: " + tstHour + "  Min: " + tstMin);
            
            String tourRecTimeSt = assign("tour rec time", stLine.nextToken()); // =00:51:16
            // Recording time HH:MM:SS in seconds: 00:51:16 gives 0 * 3600 + 51 * 60 + 16 = 3076.
            int tourRecTime = Integer.parseInt(tourRecTimeSt.substring(0, 2)) * 3600 + 
            				Integer.parseInt(tourRecTimeSt.substring(3, 5)) * 60 + 
            				Integer.parseInt(tourRecTimeSt.substring(6));
          
            assign("category", stLine.nextToken());
            assign("difficulty", stLine.nextToken());
            
            // The name is the rest of the line up to the next tab; switching the delimiter to tab
            // keeps a name with spaces in one piece.
            if (stLine.hasMoreTokens()) {
            	tourName = assign("Name of tour", stLine.nextToken("\t"));
            }

            assign("line not necessary", crpFile.readLine());
            assign("line not necessary", crpFile.readLine());
            tmpStr = crpFile.readLine();
                        
            // Line with the recording interval and the tour mode
            stLine = new StringTokenizer(tmpStr);
            // The interval in seconds is added to the time after each data line.
            interval = Integer.parseInt(assign("interval [s]", stLine.nextToken()));
            tourMode = Integer.parseInt(assign("Tour mode", stLine.nextToken()));
            
            assign("empty line", crpFile.readLine());  // empty
            assign("empty line", crpFile.readLine());  // empty
            assign("line not necessary", crpFile.readLine());
            assign("line not necessary", crpFile.readLine());

            // The rest of the file is the tour description
            while((tmpStr = crpFile.readLine())!=null){
            	tourDesc = tourDesc + tmpStr + "\n";
            }
            // Trimming removes the newline added after the last description line.
            tourDesc = tourDesc.trim();
                    
            // Each data line is split on tabs; columns 0, 2, 3 and 6 must exist, or the array
            // access throws and the method returns 1.
            for(int i=0; i< tp.size(); i++){
            	String[] result = tp.get(i).toString().split("\\t");
            	puls = Integer.parseInt(result[0].toString());
            	// The distance column is scaled by 10, the same factor readTur applies.
            	distance = Integer.parseInt(result[2].toString()) * 10;
            	altimeter = Integer.parseInt(result[3].toString());
                // Temperature may use a decimal comma: 18,5 becomes 18.5 and rounds to 19.
                temp = Math.round(Float.parseFloat(result[6].replace(',', '.')));
            	// A text in column 8 makes this record a marker.
            	final String comment = result.length > 8 ? result[8] : ""; 
                // Cadence is read only for compressed files, from column 10 when present and
                // otherwise from column 9; plain files keep cadence 0.
                if (crpZipFormat) {
                	if (result.length > 10) {
                		cadence = Integer.parseInt(result[10].toString());
                	} else {
                		cadence = Integer.parseInt(result[9].toString());
                	}
                }
       	        
            	if (i==0){
                	if ((tourName.length() == 0) | (tourName.equals(" "))){
                		String tmpMin = (tourStartTime.length() > 5) ? 
                				tourStartTime.substring(3, 5) : tourStartTime.substring(3);
                		tourName = tourStartDate.substring(8)
                					+ tourStartDate.substring(3, 5) + tourStartDate.substring(0, 2)
                					+ tourStartTime.substring(0, 2) + tmpMin;
                	}
            		// The tour starts with the first line's altitude and pulse and an odometer of
            		// 0.
            		tour = new Tour(tourName, altimeter, puls, tourStartOdoMeter, local.getLoc()); 
            		int altThreshold = settings == null ? 3 : settings.getAltThreshold();
            		tour.setAltThreshold(altThreshold);
            		tour.setDistThreshold(Settings.getDistThreshold());
            		tour.setMode(decodeTurMode(tourMode));
            		
            		// Device label: the fixed name in applet mode, otherwise ccDevice.
            		if  (appletMode)     // optional
            			tour.setCCDevice("HRMProfil");
            		else  
            			tour.setCCDevice(ccDevice);
            		
            		tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin);
            		startDateInSec = tour.getStartDateTimeInSec();
            		assign("startDateInSec", Long.toString(startDateInSec));

            		// That are usally the biker data.
            		// The starting point of a tour
            		tour.setStartPoint(tourStartPoint);

            		// The ending point of a tour
            		tour.setEndPoint(tourEndPoint);

            		// The first name of the biker
                    tour.setBikerFirstname(bikerFirstname);

            		// The last name of the biker
                    tour.setBikerLastname(bikerLastname);

            		// The birthday of the biker
            		tour.setBikerBirthday(bikerBirthday);

            		// The home location of the biker
            		tour.setBikerHomelocation(bikerLocation);

            		// The registred organization of the biker
            		tour.setBikerOrg(bikerOrg);

            		// The general settings from a CC
            		tour.setCCSettings(ccSettings);
            		
            		// The pulse max of the biker
            		tour.setBikerPulseMax(bikerPulseMax);
            		
            		// The pulse min of the biker
            		tour.setBikerPulseMin(bikerPulseMin);
            		
                    // The applet and the desktop application take the bike from different places
            		EquipData bike;
            		// Desktop mode looks up the default equipment. If the settings have none, bike
            		// is null and the next line throws, returning 1.
            		if  (appletMode)  
            			bike = setupEquip;
            		else 
            			bike = settings.getEquipment(defaultBikerEquip);
                    // The name of the bike
                    tour.setEquip(bike.getName());
            		// Body weight and height come from the configured values, since the file
            		// carries neither.
            		tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerBodyWeight, bikerBodyHeight);

            		// The default training area of a tour, for instance 'flatland' or 'mountains'
            		//  The user can overwrite this value
            		tour.setTrainArea(defaultTrainArea);
            		// The description may hold the training area as ta=...@
            		int idxTa = tourDesc.indexOf("ta=");
            		if (idxTa == -1) {
            			tour.setTrainArea(defaultTrainArea);
            		} else {
            			String tourTrainArea = tourDesc.substring(idxTa+3, tourDesc.indexOf("@", idxTa+3));
            			tour.setTrainArea(tourTrainArea);
            		}
                }
                // The last record gets the recorded tour time
                if (i == (tp.size() - 1)){
                	// The last line gets the recording time from the header instead of i *
                	// interval. E.g. with 100 lines at 30 s and 00:49:45 recorded, it is 2985 s
                	// rather than 2970 s.
                	seconds = tourRecTime;
                }

                // Times run 0, interval, 2 * interval and so on, so the first line sits at 0 s.
                tour.addAbsRecord(distance, altimeter, puls, cadence, temp, seconds);
                if (comment.length() > 0) {
                	// The marker gets this record's own values and type 1048576, which equals the
                	// 0x100000 used by readTur.
                	tour.setMarker(seconds, comment, distance, puls, altimeter, temp, 1048576);
                    assign("Marker", "Time: " +  Utils.getMarkerTime(seconds)
                            +  "  Sec: " +  seconds + "  Desc: " + comment 
                            + "  Dist: " +   distance + "  Pulse: " + puls 
                            + "  Alti: " +  altimeter + "  Temp: " +   temp + "  Type: " +  1048576);

                }
                if (traceLevel == 4) {   
                    System.out.println(form(2, "0", seconds / 60 / 60) + ":"
                            + form(2, "0", ((seconds / 60) % 60))
                            + ":" + form(2, "0", (seconds % 60)) + " "
                            + form(3, " ", (distance / 1000)) + ","
                            + form(3, "0", (distance % 1000)) + " " 
                            + form(4, " ", altimeter));
                } else {
                	if (traceLevel == 5)
                		System.out.println(form(5, " ", i+1) + "  Date " 
                				+ Utils.getDateTimeSinceStart(startDateInSec + seconds)
                				+ "  Time "
                                + form(2, "0", seconds / 60 / 60) + ":"
                                + form(2, "0", ((seconds / 60) % 60))
                                + ":" + form(2, "0", (seconds % 60)) 
                                + "  Distance " + form(3, " ", (distance / 1000)) + ","
                                + form(3, "0", (distance % 1000))
                                + "  Altitude " + form(4, " ", altimeter)
                                + "  Temp. " + form(4, " ", temp)
                                + "  Pulse " + form(3, " ", puls)
                                + "  Cadence "+ form(4, " ", cadence)
                                + "  Comment " + comment);
                }
            	seconds = seconds + interval;
            }           

            // A unique tour string, calculated with the biker name, start date and length of trip
            int idxKey = tourDesc.indexOf("key=");
            if (idxKey == -1) {
            	tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), 
            			tour.getLengthOfTrip()));	
            } else {
            	String tourKey = tourDesc.substring(idxKey+4, tourDesc.indexOf(";", idxKey+4));
            	tour.setKey(tourKey);
            }
            
        	if (tourDesc.length() == 0) {
        		tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
        	} else {
        		tour.setDesc(tourDesc);
        	}
            crpFile.close();

        } catch (FileNotFoundException e) {
            // Open and read failures give 2; parse failures, missing columns and a missing
            // equipment entry give 1.
            turFileLoaded = false;
            return 2;
        } catch (IOException e) {
            turFileLoaded = false;
            return 2;
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.getClass().getName() + ": " + e.getMessage();
            System.err.println(msg);
            turFileLoaded = false;
            return 1;
        } 
        turFileLoaded = true;
        return 0;
    }

	/**
	 * Reads a Polar HRM file and builds the tour with its records and markers.
	 *
	 * @return 0 on success, 1 on a load error, 2 if the file is no ini file
	 */
	public int readHrm(String filename) {

		turFileLoaded = false;
		tour = null;

		// These defaults are replaced by the Params values or, when those are missing or
		// unparsable, by the configured pulse limits.
		int pulseMax = 180;
		int pulseMin = 120;
		IniFileHandler hrmFile;
		LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);
		int tourStartOdoMeter = 0;
		int tourStartOdoSec = 0;
		int tourStartOdoUp = 0;
		int tourStartOdoDown = 0;
		String tourStartTime = null;
		String tourStartDate = null;
		// The date and time defaults only reach setStartDate. The name built below dereferences
		// the Date and StartTime strings, so a file without either ends in return 1.
		int tsdYear = 1970;
		int tsdMonth = 1;
		int tsdDay = 1;
		int tstHour = 8;
		int tstMin = 0;
		int tstSec = 0;
		String tourDesc = "";
		String tourMode = "";

		try {
			assign("\nImport Filter for Polar HRM file", filename);
			logger.info("Import Filter for Polar HRM file " + filename);

			// IniFileHandler reads the file as named sections. A file it cannot treat that way
			// raises NoIniFileException, which becomes 2.
			hrmFile = new IniFileHandler(filename);

			//Params = Parameter
			int version;
			Hashtable<String, String> hrmParams = hrmFile.loadSection("Params");
			if (!hrmParams.containsKey("Version")) {
				System.err.println("Error: HRM File seams not a valid file");
				turFileLoaded = false;
				return 1;
			}
			// Version is an integer such as 106; assign with true turns commas into points first.
			// Anything below 106 is rejected.
			version = Integer.parseInt(assign("Version", hrmParams.get("Version").toString(), true));
			if (version < 106) {
				System.err.println("Error: HRM File Version not supported! Please use version >= 1.06");
				turFileLoaded = false;
				return 1;
			}
			if (hrmParams.containsKey("Upper1")) {
				try {
					pulseMax = Integer.parseInt(assign("Pulse max", hrmParams.get("Upper1").toString(), true));
				}
				catch (NumberFormatException ex3) {
					pulseMax = bikerPulseMax;
				}
			}
			else {
				pulseMax = bikerPulseMax;
			}
			if (hrmParams.containsKey("Lower1")) {
				try {
					pulseMin = Integer.parseInt(assign("Pulse min", hrmParams.get("Lower1").toString(), true));
				}
				catch (NumberFormatException ex3) {
					pulseMin = bikerPulseMin;
				}
			}
			else {
				pulseMin = bikerPulseMin;
			}
			double bikerWeight;
			if (hrmParams.containsKey("Weight")) {
				try {
					bikerWeight = Double.parseDouble(assign("Weight", hrmParams.get("Weight").toString(), true));
				}
				catch (NumberFormatException ex3) {
					bikerWeight = bikerBodyWeight;
				}
			}
			else {
				bikerWeight = bikerBodyWeight;
			}
			if (hrmParams.containsKey("Date")) {
				tourStartDate = assign("StartDate", hrmParams.get("Date").toString(), true);
				// Date is yyyyMMdd: 20070705 gives 2007, 7 and 5.
				tsdYear = Integer.parseInt(tourStartDate.substring(0,4));
				tsdMonth = Integer.parseInt(tourStartDate.substring(4,6));
				tsdDay = Integer.parseInt(tourStartDate.substring(6));
				if (traceLevel > 3) {
					System.out.println("Year: " + tsdYear + "  Month: " + tsdMonth + "  Day: " + tsdDay);
				}
			}
			if (hrmParams.containsKey("StartTime")) {
				tourStartTime = assign("StartTime", hrmParams.get("StartTime").toString(), true);
				// A StartTime like 14:36:05.0 splits into three parts, and the seconds part is
				// parsed as a float and truncated to 5. Any other number of parts keeps 8:00:00.
				String value[] = tourStartTime.trim().split(":");
				if (value.length == 3) {
					tstHour = Integer.parseInt(value[0]);
					tstMin = Integer.parseInt(value[1]);
					tstSec = (int)Float.parseFloat(value[2]);
				}
				if (traceLevel > 3) {
					System.out.println("Hour: " + tstHour + "  Min: " + tstMin  + "  Sec: " + tstSec);
				}
			}
			// Name yyMMddHHmm from the raw strings: 20070705 and 14:36:05.0 give 07, 07, 05, 14
			// and 36, i.e. 0707051436.
			String tourName = tourStartDate.substring(2,4) + tourStartDate.substring(4,6) + tourStartDate.substring(6) +
					tourStartTime.substring(0,2) + tourStartTime.substring(3,5);
			int interval = 0;
			// Interval is required, because it spaces the records in time and scales speed into
			// distance.
			if (!hrmParams.containsKey("Interval")) {
				System.err.println("Error: Interval of the HRM File can not be read!");
				turFileLoaded = false;
				return 1;
			}
			try {
				interval = Integer.parseInt(assign("Interval", hrmParams.get("Interval").toString(), true));
			}
			catch (NumberFormatException ex3) {
				System.err.println("Error: Interval of the HRM File can not be read!");
				turFileLoaded = false;
				return 1;
			}
			// Maps the Monitor number to a device name. A number without a case leaves ccDevice as
			// it was, which may be a name from an earlier import.
			if (hrmParams.containsKey("Monitor")) {
				int monitor = Integer.parseInt(assign("Monitor", hrmParams.get("Monitor").toString(), true));
				switch(monitor) {
					case 1:
						ccDevice = "Polar Sport Tester";
						break;
					case 2:
						ccDevice = "Polar Vantage NV";
						break;
					case 3:
						ccDevice = "Polar Accurex Plus";
						break;
					case 4:
						ccDevice = "Polar Xtrainer Tester";
						break;
					case 7:
						ccDevice = "Polar Coach";
						break;
					case 8:
						ccDevice = "Polar S210";
						break;
					case 9:
						ccDevice = "Polar S410";
						break;
					case 10:
						ccDevice = "Polar S510 / S520";
						break;
					case 11:
						ccDevice = "Polar S610 / S610i";
						break;
					case 12:
						ccDevice = "Polar S710 / S710i / S720i";
						break;
					case 13:
						ccDevice = "Polar S810 / S810i";
						break;
					case 15:
						ccDevice = "Polar E600";
						break;
					case 20:
						ccDevice = "Polar AXN500";
						break;
					case 21:
						ccDevice = "Polar AXN700";
						break;
					case 22:
						ccDevice = "Polar S625X";
						break;
					case 23:
						ccDevice = "Polar S725";
						break;
					case 38:
						ccDevice = "Polar RS800";
						break;
				}
			}
			else {
				ccDevice = "Polar ?";
			}
			// SMode is a string of 0/1 flags: positions 0, 1 and 2 below decide which HRData
			// columns exist, and position 6 decides the mode. Without SMode the string stays empty
			// and the first flag test throws, ending in return 1.
			if (hrmParams.containsKey("SMode")) {
				tourMode = assign("SMode", hrmParams.get("SMode").toString(), true);
			}
			// Only the first line of the Note section becomes the description.
			Vector<String> tourNote = hrmFile.loadSectionAsVector("Note");
			if (!tourNote.isEmpty()) {
				tourDesc = assign("Note", tourNote.firstElement().toString());
			}
			int tourRecTime = 0;
			Vector<String> tourTrip = hrmFile.loadSectionAsVector("Trip");
			if (!tourTrip.isEmpty()) {
				assign("CC Odo km at the end", tourTrip.get(7).toString(), true);
				double ccOdo = Double.parseDouble(tourTrip.get(7).toString()) * 1000.0;
				tourStartOdoMeter = (int)(ccOdo - Double.parseDouble(tourTrip.get(0).toString().replaceAll(",", ".")) * 100.0);
				// Apostrophes are removed from the trip time before it is parsed and truncated to
				// whole seconds; this time later bounds the extrapolated last record.
				String tmpStr = assign("CC Trip time in sec", tourTrip.get(2).toString().replaceAll("'", ""), true);
				tourRecTime = (int)Double.parseDouble(tmpStr);
				// Height gain is only echoed; the altitude CC settings stay 0.
				assign("CC Trip altitude up", tourTrip.get(1).toString(), true);
			}
			// Only the distance entry carries a value from the file; time, gain and loss stay 0.
			ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", tourStartOdoMeter,
					String.valueOf(tourStartOdoMeter), "m"));
			int tourStartOdoHours = tourStartOdoSec / 3600;
			int tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
			int tourStartOdoSecs = tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60;
			ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", tourStartOdoSec,
					tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes,2,10) + ":" +
					Utils.pad(tourStartOdoSecs,2,10), "[hhh:mm:ss]"));
			ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", tourStartOdoUp,
					String.valueOf(tourStartOdoUp), "m"));
			ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown,
					String.valueOf(tourStartOdoDown), "m"));
			// IntNotes may be missing. A NullPointerException from the lookup is swallowed, and
			// tourIntNotes stays null.
			Vector<String> tourIntNotes = null;
			try {
				tourIntNotes = hrmFile.loadSectionAsVector("IntNotes");
			}
			catch (NullPointerException ex2) { // IntNotes might not exist
			}
			// IntTimes holds five lines per interval, read at offset m * 5 below; a partial group
			// at the end is dropped by the integer division.
			Vector<String> tourIntTimes = hrmFile.loadSectionAsVector("IntTimes");
			ArrayList<Marker> intMarker = new ArrayList<Marker>();
			// every interval takes five lines in the IntTimes section
			int anzInt = tourIntTimes.size() / 5;
			int intDist = 0;
			assign("Number of marks", String.valueOf(anzInt));
			for (int m=0; m<anzInt; m++) {
				// The first token of the group's first line is the lap time, with the fraction
				// after the dot dropped. More than 7 characters means h:mm:ss, e.g. 0:12:34.5
				// gives 754 s; 12:34.5 is read as mm:ss, which also gives 754 s.
				StringTokenizer stIntTimes = new StringTokenizer(tourIntTimes.get(m * 5).toString());
				String intTime = stIntTimes.nextToken();
				String intTimeArray[] = intTime.substring(0,intTime.indexOf(".")).split(":");
				int time;
				if (intTime.length() > 7) {
					time = Integer.parseInt(intTimeArray[0]) * 3600 +
							Integer.parseInt(intTimeArray[1]) * 60 +
							Integer.parseInt(intTimeArray[2]);
				}
				else {
					time = Integer.parseInt(intTimeArray[0]) * 60 +
							Integer.parseInt(intTimeArray[1]);
				}
				// Lap pulse is the next token, with tab and space as delimiters.
				int intPulse = Integer.parseInt(stIntTimes.nextToken("\t "));
				// desc is optional!
				String desc = "";
				// Each IntNotes line starts with the 1-based interval number, and the rest of the
				// matching line is the description; a later matching line overrides an earlier
				// one.
				for (int n=0; n<tourIntNotes.size(); n++) {
					StringTokenizer stIntNotes = new StringTokenizer(tourIntNotes.get(n).toString());
					int intNum = Integer.parseInt(stIntNotes.nextToken("\t "));
					if (intNum == (m + 1) && stIntNotes.hasMoreTokens()) {
						desc = stIntNotes.nextToken("\n").trim();
					}
				}
			
				// the sixth value of the second line is the altitude
				StringTokenizer stIntFlags = new StringTokenizer(tourIntTimes.get(m * 5 + 1).toString());
				// Six tokens are read and each overwrites intAlti, so the altitude is the sixth
				// value; fewer tokens throw and return 1.
				int intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
				intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
				intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
				intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
				intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
				intAlti = Integer.parseInt(stIntFlags.nextToken().toString());

				// The group's fourth line holds the type, then the interval distance, which is
				// summed into intDist so that markers hold cumulative distance. A third value is
				// overwritten by the fourth, a temperature divided by 10, e.g. 185 gives 18.
				StringTokenizer stIntTypes = new StringTokenizer(tourIntTimes.get(m * 5 + 3).toString());
				int intType = Integer.parseInt(stIntTypes.nextToken().toString());
				intDist += Integer.parseInt(stIntTypes.nextToken().toString());
				int intTemp = Integer.parseInt(stIntTypes.nextToken().toString());
				intTemp = Integer.parseInt(stIntTypes.nextToken().toString()) / 10;
				
				// The date argument is a placeholder computed from 0. The real date and the
				// matching record's distance and altitude are set later, once the start time is
				// known.
				intMarker.add(new Marker(time, Utils.getDateTimeSinceStart(0L), desc, intDist, intPulse, intAlti, intTemp, intType));
				assign("Marker", "Time: " + Utils.getMarkerTime(time) + "  Sec: " + time + "  Desc: " + desc +
						"  Dist: " + intDist + "  Pulse: " + intPulse + "  Alti: " + intAlti + "  Temp: " + intTemp +
						"  Type: " + intType);
			}
	
			Vector<String> tourHRData = hrmFile.loadSectionAsVector("HRData");
			int puls = 0;		// Puls
			int seconds = 0;	// Zeit in sec
			float deltaDist = 0f;		// Distance
			float distance = 0f;		// Distance
			int altimeter = 0;	// Altimeter at the end of the delta section
			int cadence = 0;	// Cadence
			// Temperature starts at 18, or at the first lap's value, and is later taken from the
			// lap that covers each record.
			int temp = 18;		// Temperatur
			if (intMarker.size() > 0) {
				Marker firstMarker = intMarker.get(0);
				temp = firstMarker.getTemp();
			}
			long startDateInSec = 0L;

			for (int i=0; i<tourHRData.size(); i++) {
				StringTokenizer stHRData = new StringTokenizer(tourHRData.get(i).toString());

				// Pulse is always the first column; speed, cadence and altitude follow in that
				// order, each only when its SMode flag is 1.
				puls = Integer.parseInt(stHRData.nextToken());
				// if speed info should be saved
				if (tourMode.substring(0,1).equals("1")) {
					// The speed value times the interval divided by 36 gives metres. E.g. 250 with
					// a 5 s interval adds 250 * 5 / 36 = 34.7 m, in line with speed in tenths of
					// km/h.
					deltaDist = (Float.parseFloat(stHRData.nextToken()) * interval) / 36f;
					distance += deltaDist;
				}
				// if cadence info should be saved
				if (tourMode.substring(1,2).equals("1")) {
					cadence = Integer.parseInt(stHRData.nextToken());
				}
				// if altimeter info should be saved
				if (tourMode.substring(2,3).equals("1")) {
					altimeter = Integer.parseInt(stHRData.nextToken());
				}

				if (i == 0) {
					// The first record's altitude and pulse start the tour, with the odometer
					// taken from the Trip section.
					tour = new Tour(tourName, altimeter, puls, tourStartOdoMeter, local.getLoc());
					
					int altThreshold = settings == null? 3 : settings.getAltThreshold();
					tour.setAltThreshold(altThreshold);
					tour.setDistThreshold(Settings.getDistThreshold());

					tour.setMode(decodeHrmMode(tourMode));
					tour.setCCDevice(ccDevice);
					// Start times here carry seconds, so this overload takes six values.
					tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec);
					startDateInSec = tour.getStartDateTimeInSec();
					tour.setStartPoint(tourStartPoint);
					tour.setEndPoint(tourEndPoint);
					tour.setBikerFirstname(bikerFirstname);
					tour.setBikerLastname(bikerLastname);
					tour.setBikerBirthday(bikerBirthday);
					tour.setBikerHomelocation(bikerLocation);
					tour.setBikerOrg(bikerOrg);
					tour.setCCSettings(ccSettings);
					tour.setBikerPulseMax(pulseMax);
					tour.setBikerPulseMin(pulseMin);

					String bikerEquip;
					EquipData bike;
					// Desktop mode uses the first entry of settings.getEquipment() as the
					// equipment name, not the default equipment.
					if (!appletMode ) {
						bikerEquip = settings.getEquipment().firstElement();
						bike = settings.getEquipment(bikerEquip);
					}
					else {
						bike = setupEquip;
						bikerEquip = setupEquip.getName();
					}
					tour.setEquip(bikerEquip);
					if (bikerWeight == 0.0) {
						bikerWeight = bikerBodyWeight;
					}
					double bikeMass = bike.getMass();
					double bikerHeight = bikerBodyHeight;
					tour.setBikeAndBiker(bike.getData(), bikeMass, bikerWeight, bikerHeight);
					tour.setTrainArea(defaultTrainArea);
				}

				// Temperature comes from the lap whose window, from its start up to the next lap's
				// start, contains this record's time. Records outside every window keep the
				// temperature set last.
				for (int j=1; j<intMarker.size(); j++) {
					Marker prevMarker = intMarker.get(j - 1);
					Marker nextMarker = intMarker.get(j);
					if ((prevMarker.getTime() <= seconds) & (seconds < nextMarker.getTime())) {
						temp = prevMarker.getTemp();
						break;
					}
				}
				// Distance is summed as a float and rounded only when stored, so rounding errors
				// do not add up from record to record.
				tour.addAbsRecord(Math.round(distance), altimeter, puls, cadence, temp, seconds);
				if (traceLevel == 4) {
					System.out.println(form(2, "0", seconds / 60 / 60) + ":" +
									form(2, "0", seconds / 60 % 60) + ":" +
									form(2, "0", seconds % 60) + " " +
									form(3, " ", Math.round(distance / 1000f)) + "," +
									form(3, "0", Math.round(distance % 1000f)) + " " +
									form(4, " ", altimeter));
				}
				else if (traceLevel == 5) {
					System.out.println(form(5, " ", i + 1) +
							"  Date " + Utils.getDateTimeSinceStart(startDateInSec + seconds) +
							"  Time " + form(2, "0", seconds / 60 / 60) + ":" +
									form(2, "0", seconds / 60 % 60) + ":" +
									form(2, "0", seconds % 60) + "  secTime " + seconds +
							"  deltaDist " + form(3, " ", Math.round(deltaDist / 1000f)) + "," +
									form(3, "0", Math.round(deltaDist % 1000f)) +
							"  Distance " + form(3, " ", Math.round(distance / 1000f)) + "," +
									form(3, "0", Math.round(distance % 1000f)) +
							"  Altitude " + form(4, " ", altimeter) +
							"  Temp. " + form(4, " ", temp) +
							"  Pulse " + form(3, " ", puls) +
							"  Cadence " + form(4, " ", cadence));
				}
				seconds += interval;
			}
			// seconds is stepped back to the time of the last record added.
			seconds -= interval;
			// When the recorded trip time lies beyond the last sample, one more record at that
			// time is extrapolated from the last two records.
			if ((tourRecTime - seconds) > 0) {
				Vector<TrackPoint> tourDataSet = tour.getDataSet();
				int numTourDataSet = tourDataSet.size();
	            if (numTourDataSet > 1) {
					// frac is measured from the second-last record. Interval 5, last record at 100
					// s and trip time 103 s give frac = 3 / 5 + 1 = 1.6; with distances 1000 and
					// 1030 m, the new distance is -0.6 * 1000 + 1.6 * 1030 = 1048 m.
					TrackPoint lboTp = tourDataSet.get(numTourDataSet - 2);
					// extrapolate the last record up to the recorded trip time
					float frac = ((float)(tourRecTime - seconds) / (float)interval) + 1.0f;
					float lastDist = distance;
					distance = (1f - frac) * lboTp.getDist() + frac * distance;
					altimeter = Math.round((1f - frac) * lboTp.getAlt() + frac * altimeter);
					puls = Math.round((1f - frac) * lboTp.getPulse() + frac * puls);
					cadence = Math.round((1f - frac) * lboTp.getCadence() + frac * cadence);
					temp = Math.round((1f - frac) * lboTp.getTemp() + frac * temp);
					tour.addAbsRecord(Math.round(distance), altimeter, puls, cadence, temp, tourRecTime);
					if (traceLevel == 4) {
						System.out.println(form(2, "0", tourRecTime / 60 / 60) + ":" +
										form(2, "0", tourRecTime / 60 % 60) + ":" +
										form(2, "0", tourRecTime % 60) + " " +
										form(3, " ", Math.round(distance / 1000f)) + "," +
										form(3, "0", Math.round(distance % 1000f)) + " " +
										form(4, " ", altimeter));
					}
					else if (traceLevel == 5) {
						System.out.println(form(5, " ", tourHRData.size() + 1) +
								"  Date " + Utils.getDateTimeSinceStart(startDateInSec + tourRecTime) +
								"  Time " + form(2, "0", tourRecTime / 60 / 60) + ":" +
										form(2, "0", tourRecTime / 60 % 60) + ":" +
										form(2, "0", tourRecTime % 60) + "  secTime " + tourRecTime +
								"  deltaDist " + form(3, " ", Math.round((distance - lastDist) / 1000f)) + "," +
										form(3, "0", Math.round((distance - lastDist) % 1000f)) +
								"  Distance " + form(3, " ", Math.round(distance / 1000f)) + "," +
										form(3, "0", Math.round(distance % 1000f)) +
								"  Altitude " + form(4, " ", altimeter) +
								"  Temp. " + form(4, " ", temp) +
								"  Pulse " + form(3, " ", puls) +
								"  Cadence " + form(4, " ", cadence));
					}
	            }
			}
			// Each marker is matched to the first record at or after its time, and the search
			// resumes at iStart, the record matched for the previous marker. If no record is late
			// enough, the last record scanned supplies distance and altitude.
			int iStart = 0;
			for (int j=0; j<intMarker.size(); j++) {
				Marker nextMarker = intMarker.get(j);
				int recTime;
				TrackPoint tmpTp = null;
				for (int i=iStart; i<tour.getDataSet().size(); i++) {
					tmpTp = (TrackPoint) tour.getDataSet().get(i);
					recTime = tmpTp.getTime();
					if (recTime >= nextMarker.getTime()) {
						// marker is hit
						iStart = i;
						break;
					}
				}
				// Now that the start time is known, the marker's date replaces the placeholder.
				nextMarker.setDate(Utils.getDateTimeSinceStart(startDateInSec + nextMarker.getTime()));
				nextMarker.setDist(tmpTp.getDist());
				nextMarker.setAlt(tmpTp.getAlt());
				tour.setMarker(nextMarker);
			}
			
			int idxKey = tourDesc.indexOf("key=");
			if (idxKey == -1) {
				// Create tour key;
				tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
			}
			else {
				String tourKey = tourDesc.substring(idxKey + 4, tourDesc.indexOf(";", idxKey + 4));
				tour.setKey(tourKey);
			}
			if (tourDesc.length() == 0) {
				tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
			}
			else {
				tour.setDesc(tourDesc);
			}
		} //try
		catch (NoIniFileException ex) {
			// A file that IniFileHandler rejects gives 2; every other failure, including missing
			// sections or tokens, gives 1.
			turFileLoaded = false;
			return 2;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			String msg = ex.getClass().getName() + ": " + ex.getMessage();
			System.err.println(msg);
			turFileLoaded = false;
			return 1;
		}

		turFileLoaded = true;


		return 0;
	}

    /**
     * reads the content of the .sdf file
     *
     * @param filename : Name of the .sdf file
     *
     * @return 0 if the file was read; 2 if the file can not be opened; 1 on any other faults
     */
    public int readSdf(String filename)
    {
        // Reads an ini-style file with a HEADER section and a POINTS section of comma-separated
        // data and lap lines. Data lines become records spaced by INTERVAL seconds and lap lines
        // become markers. An extra final record is added when DURATION exceeds the last record
        // time. The mode is set at the end from the last distance read: Bike when it is above 0,
        // otherwise Run.
        double weight = 0, height = 0;
        int lengthOfTrip = 0;
        int secondsPerInterval = 0;

        String tourStartDate = null;
        String tourStartTime = null;

        String tourName = "";
        String tourDesc = "";
        String tourMode = "";

        int tstYear = 1970;
        int tstMonth = 1;    // 1 = Jan. ... 12 = Dec.
        int tstDay = 1;
        int tstHour = 8;
        int tstMin = 0;
        int tstSec = 0;

        turFileLoaded = false;  //reset flag while read
        tour = null;

        int pulseMax = 180;
        int pulseMin = 120;
        LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);

        int tourStartOdoMeter = 0;
        int tourStartOdoSec = 0;
        int tourStartOdoUp = 0;
        int tourStartOdoDown = 0;

        Hashtable<String, String> valuesHead = null;  //Header values used

        try
        {
            // trace misc parameters
            assign("\nImport Filter for Suunto data file", filename);
            logger.info("Import Filter for Suunto data file " + filename);

            //************open SDF file and read header section ***********************    
            IniFileHandler sdfFile = new IniFileHandler(filename);
            // All header values come from this one section; a file IniFileHandler cannot read
            // raises NoIniFileException, which becomes 2.
            valuesHead = sdfFile.loadSection("HEADER");

            {  //----- read section HEADERS ------------------------
                // FILEVERSION must exist and be at least 1.
                if ((!valuesHead.containsKey("FILEVERSION")))
                {
                    System.err.println("Error: SDF File seams not a valid file");
                    turFileLoaded = false;
                    return 1;
                }
                //check file version - must be at least 1
                int version = Integer.parseInt(assign("File version", valuesHead.get("FILEVERSION").toString()));
                if (version < 1)
                {
                    System.err.println("Error: SDF File Version not supported! Please use version >= 1");
                    turFileLoaded = false;
                    return 1;
                }//end check version
                 // get max. pulse
                if (valuesHead.containsKey("MAXHR"))
                {
                    try
                    {
                        pulseMax = Integer.parseInt(assign("Pulse max", valuesHead.get("MAXHR").toString()));
                    } catch (NumberFormatException e)
                    {
                        pulseMax = bikerPulseMax;
                    }
                } else
                {
                    pulseMax = bikerPulseMax;
                }//end pulsMax set
                 // get min. pulse
                if (valuesHead.containsKey("MINHR"))
                {
                    try
                    {
                        pulseMin = Integer.parseInt(assign("Pulse min", valuesHead.get("MINHR").toString()));
                    } catch (NumberFormatException e)
                    {
                        pulseMin = bikerPulseMin;
                    }
                } else
                {
                    pulseMin = bikerPulseMin;
                }
                // get weight
                if (valuesHead.containsKey("PERSONAL_WEIGHT"))
                {
                    try
                    {
                        weight = Double.parseDouble(assign("Biker weight", valuesHead.get("PERSONAL_WEIGHT").toString()));
                    } catch (NumberFormatException e)
                    {
                        weight = bikerBodyWeight;
                    }
                } else
                {
                    weight = bikerBodyWeight;
                }//end weight  
                // get length
                if (valuesHead.containsKey("PERSONAL_LENGTH"))
                {
                    try
                    {
                        height = Double.parseDouble(assign("Biker height", valuesHead.get("PERSONAL_LENGTH").toString()));
                    } catch (NumberFormatException e)
                    {
                        height = bikerBodyHeight;
                    }
                } else
                {
                    height = bikerBodyHeight;
                }//end length   
                // get start date from parameter STARTTIME="15.03.2008 14:06:47"
                // (format is DD.MM.YYYY hh:mm:ss)
                if (valuesHead.containsKey("STARTTIME"))
                {
                    // STARTTIME holds date and time in one value. For 15.03.2008 14:06:47 the date
                    // is the first ten characters, giving 2008, 3 and 15.
                    tourStartDate = assign("StartDate", valuesHead.get("STARTTIME").toString().substring(0, 10));
                    tstYear = Integer.parseInt(tourStartDate.substring(6, 10));
                    tstMonth = Integer.parseInt(tourStartDate.substring(3, 5));
                    tstDay = Integer.parseInt(tourStartDate.substring(0, 2));
                    if (traceLevel > 3)
                    {
                        System.out.println("Year: " + tstYear + "  Month: " + tstMonth + "  Day: " + tstDay);
                    }
                    //
                    tourStartTime = assign("StartTime", valuesHead.get("STARTTIME").toString().substring(11));
                    // The time part from position 11 on gives 14, 6 and 47.
                    tstHour = Integer.parseInt(tourStartTime.substring(0, 2));
                    tstMin = Integer.parseInt(tourStartTime.substring(3, 5));
                    tstSec = Integer.parseInt(tourStartTime.substring(6));
                    if (traceLevel > 3)
                    {
                        System.out.println("Hour: " + tstHour + "  Min: " + tstMin + "  Sec: " + tstSec);
                    }
                }//end set time

                {    // check samples interval 
                    // INTERVAL is required, because it spaces the data records in time.
                    if (!valuesHead.containsKey("INTERVAL"))
                    {
                        System.err.println("Error: Interval of the Suunto data file can not be read!");
                        turFileLoaded = false;
                        return 1;
                    }
                    try
                    {
                        secondsPerInterval = Integer.parseInt(assign("Interval", valuesHead.get("INTERVAL").toString()));
                    } catch (NumberFormatException e)
                    {
                        System.err.println("Error: Interval of the Suunto data file can not be read!");
                        turFileLoaded = false;
                        return 1;
                    }
                }//end interval
                {    // create ccDevice  - name - watch model
                    // Maps the TYPE number to a device name. A number without a case keeps the
                    // earlier ccDevice value.
                    if (valuesHead.containsKey("TYPE"))
                    {
                        int monitor = Integer.parseInt(assign("Type", valuesHead.get("TYPE").toString()));
                        switch (monitor)
                        {
                            case 4:
                                ccDevice = "Suunto M9 TrackLog";
                                break;
                            case 5:
                                ccDevice = "Suunto Route";
                                break;
                            case 28:
                                ccDevice = "Suunto X9 TrackLog";
                                break;
                            case 59:
                                ccDevice = "Suunto T6C TrackLog";
                                break;
                            case 78:
                                ccDevice = "Suunto S6 SkiChrono";
                                break;
                            case 79:
                                ccDevice = "Suunto S6 Skilog";
                                break;
                        }
                    } else
                    {
                        ccDevice = "Suunto ?";
                    }
                }//end ccDevice
                {    // create tour mode
                    if (valuesHead.containsKey("SOURCE"))
                    {
                        tourMode = assign("Source", valuesHead.get("SOURCE").toString());
                    }
                }//end tourMode
                {     // create tour name
                    if (valuesHead.containsKey("NAME"))
                    {
                        tourName = assign("Tour name", valuesHead.get("NAME").toString());
                    } else
                    {   // build name from start date and time
                        // Without a NAME the name is built from the start date and time as
                        // yyMMddHHmm, so "15.03.2008" and "14:06:47" give "0803151406"; this needs
                        // STARTTIME, otherwise the date is null and the import returns 1.
                        tourName = tourStartDate.substring(8) + tourStartDate.substring(3, 5) + tourStartDate.substring(0, 2)
                                + tourStartTime.substring(0, 2) + tourStartTime.substring(3, 5);
                    }
                }//end tourName
                {     // create tour desc
                    // NOTES1 is appended after NOTES with a dash as separator; NOTES1 alone is
                    // ignored.
                    if (valuesHead.containsKey("NOTES"))
                    {
                        tourDesc = assign("Tour desc", valuesHead.get("NOTES").toString());
                        if (valuesHead.containsKey("NOTES1"))
                        {
                            tourDesc = tourDesc.concat(" - " + assign("Tour desc1", valuesHead.get("NOTES1").toString()));
                        }
                    }
                }//end tour desc
                {     // create tour duration
                    // duration in seconds
                    lengthOfTrip = 0;
                    // DURATION is in seconds, possibly fractional, and is truncated. Without it,
                    // the final-record step below does not run when records exist, because 0 minus
                    // the last record time is not positive.
                    if (valuesHead.containsKey("DURATION"))
                    {
                        lengthOfTrip = (int) Float.parseFloat(assign("Duration", valuesHead.get("DURATION").toString()));
                    }
                }//end 
                 ///---- end read of header section
            }


            //get data points 
            // read the points section
            Vector<String> tourPoints = sdfFile.loadSectionAsVector("POINTS");
            //--- local data and variables
            int pulse = 0;          // pulse
            int recTime = 0;        // relative record time in sec.
            int lapTime = 0;        // relative time of lap in sec.
            int dist = 0;           // distance since begin of tour
            int alti = 0;           // altitude 
            int cad = 0;            // cadence
            int temp = 18;
            long startDateInSec = 0;
            int markNum = 0;    //serial number of mark/lap

            //used vector to store laps/marker
            Vector<Marker> tourLaps = new Vector<Marker>();

            assign("Number of Points and Laps", String.valueOf(tourPoints.size()));

            // Each POINTS line is split on commas, and its first field, with quotes removed, gives
            // the record kind.
            for (int i = 0; i < tourPoints.size(); i++)
            {
                StringTokenizer stPoint = new StringTokenizer(tourPoints.get(i).toString(), ",");

                //get first value: type of point 
                String type = stPoint.nextToken().replaceAll("\"", "");
                //T6LOG is data line, T6LAP is lap line

                boolean isDataRecord = type.equals("T6LOG");
                boolean isLapRecord = type.equals("T6LAP");
                // An unknown kind on the first line stops the loop, which leaves no tour and ends
                // in return 1. Unknown lines further down are skipped.
                if (!isDataRecord & !isLapRecord)
                {
                    assign("Type of SDF point record is unknown", tourPoints.get(i).toString());
                    if (i == 0)
                    {
                        break;
                    } else
                    {
                        continue;
                    }
                }

                // Lap lines are read by field position; each lap increments markNum, which numbers
                // the description.
                if (isLapRecord)
                {
                    //--- read lap point -----
                    markNum++;  //real mark found

                    //TODO temp value not read
                    //create new mark
                    String lapDescZw;
                    stPoint.nextToken();
                    stPoint.nextToken();
                    // Lap time in seconds, from the third field, truncated.
                    lapTime = (int) Float.parseFloat(stPoint.nextToken());
                    stPoint.nextToken();
                    stPoint.nextToken();
                    stPoint.nextToken();
                    lapDescZw = "Lap" + String.valueOf(markNum);
                    // The description is the quoted text field followed by the lap number, e.g.
                    // Top for the third lap gives Top Lap3.
                    lapDescZw = (stPoint.nextToken().replaceAll("\"", "")) + " " + lapDescZw;
                    stPoint.nextToken();
                    // Altitude, pulse and distance of the lap come from fixed later fields.
                    alti = Integer.parseInt(stPoint.nextToken());
                    stPoint.nextToken();
                    stPoint.nextToken();
                    pulse = Integer.parseInt(stPoint.nextToken());
                    stPoint.nextToken();
                    stPoint.nextToken();
                    stPoint.nextToken();
                    dist = Integer.parseInt(stPoint.nextToken());
                    int markType = i < tourPoints.size() ? 1 : 8192;

                    // startDateInSec is still 0 for a lap that comes before the first data line,
                    // so that lap's date counts from 0.
                    String lapDate = Utils.getDateTimeSinceStart(startDateInSec + lapTime);
                    // Laps carry the current temperature, which is the last data temperature read
                    // or 18; it is replaced below by a record's temperature.
                    Marker lap = new Marker(lapTime, lapDate, lapDescZw, dist, pulse, alti, temp, markType);
                    tourLaps.add(lap);

                    assign("Marker", "Time: " + Utils.getMarkerTime(lapTime) + "  Sec: " + lapTime + "  Desc: " + lapDescZw + "  Dist: " + dist + "  Pulse: " + pulse + "  Alti: " + alti + "  Temp: " + temp + "  Type: " + markType);
                }//if lap
                else
                {
                    //--- read a data record ---
                    stPoint.nextToken();
                    // Data fields by position after the kind: the third is altitude, the sixth
                    // pulse, and the fourteenth distance, a float truncated to whole units.
                    stPoint.nextToken();
                    //altitude
                    alti = Integer.parseInt(stPoint.nextToken());
                    stPoint.nextToken();
                    stPoint.nextToken();
                    pulse = Integer.parseInt(stPoint.nextToken());
                    stPoint.nextToken();
                    stPoint.nextToken();
                    stPoint.nextToken();
                    stPoint.nextToken();
                    stPoint.nextToken();
                    stPoint.nextToken();
                    stPoint.nextToken();
                    dist = (int) Float.parseFloat(stPoint.nextToken());
                    // Cadence and temperature are optional trailing fields; missing ones give 0
                    // and 18.
                    stPoint.nextToken();
                    // cadence and temperature are optional
                    if (stPoint.hasMoreElements())
                        cad = Integer.parseInt(stPoint.nextToken());
                    else
                        cad = 0;
                    if (stPoint.hasMoreElements())
                        temp = Integer.parseInt(stPoint.nextToken());
                    else
                        temp = 18;

                    //tour not started or new tour is started
                    if (i == 0)
                    {
                        // The tour is created only when the very first POINTS line is a data line.
                        // If a lap comes first, tour stays null, the next add throws, and the
                        // method returns 1.
                        tour = new Tour(tourName, alti, pulse, tourStartOdoMeter, local.getLoc());
                        int altThreshold = (settings == null)? 3: settings.getAltThreshold();
                        tour.setAltThreshold(altThreshold);
                        tour.setDistThreshold(Settings.getDistThreshold());

                        tour.setCCDevice(ccDevice);
                        tour.setStartDate(tstYear, tstMonth, tstDay, tstHour, tstMin, tstSec);
                        startDateInSec = tour.getStartDateTimeInSec(); //calc. tourStart
                        //set other tour value
                        tour.setStartPoint(tourStartPoint);
                        tour.setEndPoint(tourEndPoint);
                        tour.setBikerFirstname(this.bikerFirstname);
                        tour.setBikerLastname(this.bikerLastname);
                        tour.setBikerBirthday(this.bikerBirthday);
                        tour.setBikerHomelocation(this.bikerLocation);
                        tour.setBikerOrg(this.bikerOrg);
                        tour.setCCSettings(ccSettings);

                        tour.setBikerPulseMax(pulseMax);
                        tour.setBikerPulseMin(pulseMin);

                        String bikerEquip;
                        EquipData bike;
                        if (!appletMode)
                        { //use first bike as bike for tour from setup
                            // Desktop mode uses the first equipment entry in the settings, not the
                            // default one.
                            bikerEquip = settings.getEquipment().firstElement().toString();
                            bike = settings.getEquipment(bikerEquip);
                        } else
                        {  //use bike assigned by user
                            bike = setupEquip;
                            bikerEquip = setupEquip.getName();
                        }

                        //set tour values of biker and bike
                        tour.setEquip(bikerEquip);
                        if (weight == 0)
                            weight = this.bikerBodyWeight;
                        tour.setBikeAndBiker(bike.getData(), bike.getMass(), weight, this.bikerBodyHeight);
                        tour.setTrainArea(this.defaultTrainArea);
                    }
                    //add point data to tour
                    tour.addAbsRecord(dist, alti, pulse, cad, temp, recTime);

                    //trace if required
                    if (traceLevel == 4)
                    {
                        System.out.print(form(2, "0", recTime / 60 / 60) + ":" + form(2, "0", recTime / 60 % 60) + ":" + form(2, "0", recTime % 60) + " ");
                        System.out.print(form(3, " ", dist / 1000) + ",");
                        System.out.print(form(3, "0", dist % 1000) + " ");
                        System.out.println(form(4, " ", alti));
                    }
                    else if (traceLevel == 5)
                    {
                        System.out.print(form(5, " ", i + 1) + "  Date ");
                        System.out.print(Utils.getDateTimeSinceStart(startDateInSec + recTime) + "  Time ");
                        System.out.print(form(2, "0", recTime / 60 / 60) + ":" + form(2, "0", recTime / 60 % 60) + ":" + form(2, "0", recTime % 60) + "  ");
                        System.out.print("secTime " + recTime + "  ");
                        System.out.print("Distance " + form(3, " ", dist / 1000) + ",");
                        System.out.print(form(3, "0", dist % 1000) + "  ");
                        System.out.print("Altitude " + form(4, " ", alti) + "  ");
                        System.out.print("Temp. " + form(4, " ", temp) + "  ");
                        System.out.print("Pulse " + form(3, " ", pulse) + "  ");
                        System.out.println("Cadence " + form(4, " ", cad));
                    }
                    // Only data lines advance the time; laps take no time slot.
                    recTime += secondsPerInterval;
                } //else (if Lap)

            }//end for each data block in all data

            // recTime now holds the time of the last data record.
            recTime -= secondsPerInterval;   // last relative time read
            if ((lengthOfTrip - recTime) > 0)
            {
                // add a last point at the recorded duration with the values of the last lap
                Vector<TrackPoint> tourDataSet = tour.getDataSet();

                int numTourDataSet = tourDataSet.size();

                // The extra record uses the last lap's distance, altitude, pulse and temperature
                // and the last record's cadence; it needs at least two records and one lap.
                if (numTourDataSet > 1 && !tourLaps.isEmpty())
                {          //tour points recorded ?
                    Marker lap = tourLaps.get(tourLaps.size() - 1);
                    TrackPoint lboTp = tourDataSet.get(numTourDataSet - 1);
                    tour.addAbsRecord(lap.getDist(), lap.getAlt(), lap.getPulse(), lboTp.getCadence(), lap.getTemp(), lengthOfTrip);

                    //trace
                    if (traceLevel == 4)
                    {
                        System.out.print(form(2, "0", lengthOfTrip / 60 / 60) + ":" + form(2, "0", lengthOfTrip / 60 % 60) + ":" + form(2, "0", lengthOfTrip % 60) + " ");
                        System.out.print(form(3, " ", lap.getDist() / 1000) + ",");
                        System.out.print(form(3, "0", lap.getDist() % 1000) + " ");
                        System.out.println(form(4, " ", lap.getAlt()));
                    }
                    else if (traceLevel == 5)
                    {
                        System.out.print(form(5, " ", tourPoints.size() + 1) + "  Date ");
                        System.out.print(Utils.getDateTimeSinceStart(startDateInSec + lengthOfTrip) + "  Time ");
                        System.out.print(form(2, "0", lengthOfTrip / 60 / 60) + ":" + form(2, "0", lengthOfTrip / 60 % 60) + ":" + form(2, "0", lengthOfTrip % 60) + "  ");
                        System.out.print("secTime " + lengthOfTrip + "  ");
                        System.out.print("deltaDist " + form(3, " ", lap.getDist() / 1000) + ",");
                        System.out.print(form(3, "0", lap.getDist() % 1000) + "  ");
                        System.out.print("Distance " + form(3, " ", dist / 1000) + ",");
                        System.out.print(form(3, "0", dist % 1000) + "  ");
                        System.out.print("Altitude " + form(4, " ", lap.getAlt()) + "  ");
                        System.out.print("Temp. " + form(4, " ", lap.getTemp()) + "  ");
                        System.out.print("Pulse " + form(3, " ", lap.getPulse()) + "  ");
                        System.out.println("Cadence " + form(4, " ", lboTp.getCadence()));
                    }
                }//end if numTourDataSet

            }//end marker at end after end of data reached
            //--store markers in tour
            int iStart = 0;
            // Each lap takes the temperature of the first record at or after its time, and the
            // scan resumes at the record matched for the previous lap.
            for (int j = 0; j < tourLaps.size(); j++)
            {
                Marker nextMarker = tourLaps.get(j);
                TrackPoint tmpTp = null;
                //search the first point at or after the marker time
                for (int i = iStart; i < tour.getDataSet().size(); i++)
                {
                    tmpTp = (TrackPoint) tour.getDataSet().get(i);
                    int pointTime = tmpTp.getTime();
                    if (pointTime >= nextMarker.getTime())
                    {  //marker is in point interval
                        //set point start index
                        iStart = i;
                        break;
                    }
                }//for get time
                //copy temperature of the point to the marker
                nextMarker.setTemp(tmpTp.getTemp());
                tour.setMarker(nextMarker);
            }//for laps and marker

            //--- set tour mode ------------------------------
            if(dist > 0)            
                tour.setMode ("Bike");
            else
                tour.setMode("Run");

            {  //set tour key and description
                // Key order: key= in NOTES up to the next semicolon, otherwise a key built from
                // the biker names, start date and trip length.
                int idxKey = tourDesc.indexOf("key=");
                if (idxKey == -1)
                {   tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(),tour.getLengthOfTrip()));
                } else
                {    //read key from tour desc.
                    String tourKey = tourDesc.substring(idxKey + 4, tourDesc.indexOf(";", idxKey + 4));
                    tour.setKey(tourKey);
                }
                if (tourDesc.length() == 0)
                    tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
                else
                    tour.setDesc(tourDesc);
            }

        } catch (NoIniFileException e)
        {
            // A file that IniFileHandler rejects gives 2; any other exception gives 1.
            turFileLoaded = false;
            return 2;
        } catch (Exception e)
        {
            e.printStackTrace();
            String msg = e.getClass().getName() + ": " + e.getMessage();
            System.err.println(msg);
            turFileLoaded = false;
            return 1;
        }
        turFileLoaded = true;
        return 0;
    }

  /**
   *  Read a CDM tour file
   *
   *  @param  filename  Filename of the CDM tour file
   *  @return      0 : tour file readed
   *  @return      1 : tour file can not readed
   *  @return      2 : file not found
   */
  public int readCdm (String filename)
  {
    // Reads the ini-style CDM format with sections CDMParams, Biker, Bike, CCSettings, Tour, Note,
    // TrackPoints and Marks. Missing biker values fall back to this instance's defaults. A missing
    // Bike activity is written back into the file together with version 11, so reading can change
    // the file.
    turFileLoaded = false;
    tour = null;

    // Variables for the Sections
    int cdmBikerPulseMax = 180;
    // These defaults are replaced below by Biker values or by the configured limits.
    int cdmBikerPulseMin = 120;
    LinkedHashMap<String, CCSetting> cdmCCSettings = new LinkedHashMap<String, CCSetting>(20);

    // Tour section
    int tourStartOdoMeter = 0;
    int tourStartOdoSec   = 0;          // BIKE MACHINE - Time since start
    int tourStartOdoUp    = 0;          // BIKE MACHINE - Altitude + since start
    int tourStartOdoDown  = 0;          // BIKE MACHINE - Altitude - since start
    int tourStartAltimeter = 0;
    int tourStartPulse = 0;

    // Static for all Bikes need to read from settings
    double cdmBikeMass = 10d;
    double cdmBikeSinCoeff= 0.89d;         // Sinus coeff.
    double cdmBikeCrCoeff = 0.0075;        // Roll resistance coeff.
    double cdmBikeCwaCoeff = 0.108d;       // Area coeff.
    double cdmBikeCmCoeff = 1.03d;         // Drivetrain coeff.
    double cdmBikeCwCoeff = 0.78d;         // Air resistance coeff.
    boolean cdmBikeCoeffLoaded = true;

    String tourStartTime = null;
    String tourStartDate = null;
    int tsdYear = 1970;
    int tsdMonth = 1;
    int tsdDay = 1;
    int tstHour = 8;
    int tstMin = 0;
    int tstSec = 0;
    String tourDesc = "";
    String tourMode = null;
    String tourName = "";
    String tourTrainArea = null;
    String tourKey = null;
    // Stays true unless the Tour section says CalculatedPower=false, in any letter case.
    boolean tourCalcPower = true;

    try
    {
      assign ("\nImport Filter for CyclingDataManager CDM file", filename);
      ImportTours.logger.info("Import Filter for CyclingDataManager CDM file " + filename);
      IniFileHandler cdmFile = new IniFileHandler(filename);

      // First setction
      Hashtable<String, String> htCdmParams = cdmFile.loadSection("CDMParams");
      // CDMParams must hold a Version of at least 10.
      if (! htCdmParams.containsKey("Version"))
        {
          System.err.println("Error: CDM File seams not a valid file");
          turFileLoaded = false;
          return 1;
        }

      // The version is an integer: 10 for 1.0, as the error message shows, and 11 after the
      // activity write-back below.
      int version = Integer.parseInt(assign("Version", (htCdmParams.get("Version")).toString()));

      if (version < 10)
        {
          System.err.println("Error: CDM File Version not supported! Please use version >= 1.0");
          turFileLoaded = false;
          return 1;
        }


      // Read Biker data
      String cdmBikerLastname;
      String cdmBikerFirstname;
      String cdmBikerBirthday;
      String cdmBikerLocation;
      String cdmBikerOrg;
      double cdmBikerWeight;
      double cdmBikerHeight;

      // Each Biker key overrides the matching instance default.
      Hashtable<String, String> htBiker = cdmFile.loadSection("Biker");
      if (htBiker.containsKey("Lastname"))
               cdmBikerLastname = assign("Lastname", (htBiker.get("Lastname")).toString());
           else
             cdmBikerLastname = bikerLastname; // From Session interface

      if (htBiker.containsKey("Firstname"))
          cdmBikerFirstname = assign("Firstname", (htBiker.get("Firstname")).toString());
        else
          cdmBikerFirstname = bikerFirstname; // From session interface

      if (htBiker.containsKey("Birthday"))
          cdmBikerBirthday = assign("BikerBirthday", (htBiker.get("Birthday")).toString());
        else
          cdmBikerBirthday = bikerBirthday; // From session interface

      if (htBiker.containsKey("Location"))
          cdmBikerLocation = assign("BikerLocation", (htBiker.get("Location")).toString());
        else
          cdmBikerLocation = bikerLocation; // From session interface

      if (htBiker.containsKey("Org"))
          cdmBikerOrg = (htBiker.get("Org")).toString();
        else
          cdmBikerOrg = bikerOrg; // From session interface

      if (htBiker.containsKey("PulseUpper1"))
          try { cdmBikerPulseMax = Integer.parseInt (assign("BikerPulse max", (htBiker.get("PulseUpper1")).toString())); }
          catch (NumberFormatException ex3) { cdmBikerPulseMax = bikerPulseMax; } // From session interface
        else
          cdmBikerPulseMax = bikerPulseMax; // From session interface

      if (htBiker.containsKey("PulseLower1"))
          try { cdmBikerPulseMin = Integer.parseInt (assign("BikerPulse min", (htBiker.get("PulseLower1")).toString())); }
          catch (NumberFormatException ex3) { cdmBikerPulseMin = bikerPulseMin; } // From session interface
        else
          cdmBikerPulseMin = bikerPulseMin; // From session interface

      if (htBiker.containsKey("Weight"))
        {
          try { cdmBikerWeight = Double.parseDouble (assign("BikerWeight", (htBiker.get("Weight")).toString())); }
          catch (NumberFormatException ex3) { cdmBikerWeight = bikerBodyWeight; } // From session interface
        }
       else
         cdmBikerWeight = bikerBodyWeight; // From session interface

      if (htBiker.containsKey("Height"))
        {
          try
          {
            // Height in centimetres becomes metres, e.g. 178 gives 1.78.
            cdmBikerHeight = Double.parseDouble (assign("BikerHeight", (htBiker.get("Height")).toString()))/100;
          }
          catch (NumberFormatException ex3)
          {
            cdmBikerHeight = bikerBodyHeight;
          } // From session interface
        }
       else
         cdmBikerHeight = bikerBodyHeight; // From session interface


      // Read Bike data
       String cdmBikeName;
      String cdmBikeActivity;
      Hashtable<String, String> htBike = cdmFile.loadSection("Bike");
      // The bike name comes from Type, or else from the default equipment name.
      if (htBike.containsKey("Type"))
          cdmBikeName = assign("BikeType", (htBike.get("Type")).toString());
        else
          cdmBikeName = defaultBikeType; // From Settings

      // Without an activity key, the activity is taken from the named equipment or from the
      // current activity in the settings. It is then saved into the file, and CDMParams is saved
      // with Version 11, so importing modifies the source file.
      if (htBike.containsKey("activity"))
            cdmBikeActivity = assign("activity", (htBike.get("activity")).toString());
        else
            {
              // No key in bike data, find equip in settings or set from activity in settings
              // This activity is used in setting if the key is not there for the bike.
              if (settings.getEquipment (cdmBikeName) != null)
                  cdmBikeActivity = (settings.getEquipment (cdmBikeName)).getActivity();
                else
                  cdmBikeActivity = settings.getActActivity();

              // Write activity to the file
              htBike.put ("activity", cdmBikeActivity);
              cdmFile.saveSection ("Bike", htBike);

               // Raise CDM version to reflect the change
              htCdmParams.put("Version", "11");
              cdmFile.saveSection ("CDMParams", htCdmParams);
            }

      if (htBike.containsKey("sinCoeff"))
          try { cdmBikeSinCoeff = Double.parseDouble (assign("sinCoeff", (htBike.get("sinCoeff")).toString())); }
          catch (NumberFormatException ex3) { cdmBikeCoeffLoaded = false; }
         else
          cdmBikeCoeffLoaded = false;

      if (htBike.containsKey("crCoeff"))
          try { cdmBikeCrCoeff = Double.parseDouble (assign("crCoeff", (htBike.get("crCoeff")).toString())); }
          catch (NumberFormatException ex3) { cdmBikeCoeffLoaded = false; }
         else
          cdmBikeCoeffLoaded = false;

      if (htBike.containsKey("cwaCoeff"))
          try { cdmBikeCwaCoeff = Double.parseDouble (assign("cwaCoeff", (htBike.get("cwaCoeff")).toString())); }
          catch (NumberFormatException ex3) { cdmBikeCoeffLoaded = false; }
         else
            cdmBikeCoeffLoaded = false;

      if (htBike.containsKey("cmCoeff"))
          try { cdmBikeCmCoeff = Double.parseDouble (assign("cmCoeff", (htBike.get("cmCoeff")).toString())); }
          catch (NumberFormatException ex3) { cdmBikeCoeffLoaded = false; }
         else
            cdmBikeCoeffLoaded = false;

      if (htBike.containsKey("cwCoeff"))
          try { cdmBikeCwCoeff = Double.parseDouble (assign("cwCoeff", (htBike.get("cwCoeff")).toString())); }
          catch (NumberFormatException ex3) { cdmBikeCoeffLoaded = false; }
         else
            cdmBikeCoeffLoaded = false;

      if (htBike.containsKey("weight"))
          try { cdmBikeMass = Double.parseDouble (assign("weight", (htBike.get("weight")).toString())); }
          catch (NumberFormatException ex3) { cdmBikeCoeffLoaded = false; }
         else
            cdmBikeCoeffLoaded = false;


      EquipData bike;
      // With all six values from the file, a new EquipData is built from them. Otherwise desktop
      // mode looks up the bike by name, then the default equipment, and only then builds one from
      // the defaults plus any values that did parse. Applet mode takes setupEquip.
      if (cdmBikeCoeffLoaded)
        {
          // Wenn alle Daten in den Settings stehen, übergeben, sonst Bike aus der Liste versuchen
          bike = new EquipData (cdmBikeName);
          bike.setData (cdmBikeMass, cdmBikeCwCoeff, cdmBikeCwaCoeff, cdmBikeCrCoeff, cdmBikeCmCoeff, cdmBikeSinCoeff, cdmBikeActivity, "");
        }
       else
        {
          if (appletMode == false)
            {
              bike = settings.getEquipment (cdmBikeName);

              // Wenn in den Settings kein bike mit diesem Namen existiert wird das Default zugeordnet
              if (bike == null)
              {
                cdmBikeName = defaultBikerEquip;
                bike = settings.getEquipment (cdmBikeName);

                // Wenn in den Settings kein default ist, generieren
                if (bike == null)
                {
                  bike = new EquipData (cdmBikeName);
                  // This bike combines the fallback coefficients with whatever Bike values parsed
                  // successfully.
                  bike.setData (cdmBikeMass, cdmBikeCwCoeff, cdmBikeCwaCoeff, cdmBikeCrCoeff, cdmBikeCmCoeff, cdmBikeSinCoeff, cdmBikeActivity, "");
                }
              }
            }
         else
            {
              bike = setupEquip;
              cdmBikeName = setupEquip.getName();
            }
        }


      // Read Carrmputer Settings
      Hashtable<String, String> htCCSettings = cdmFile.loadSection("CCSettings");
      // Each CCSettings entry except ccDevice becomes a CCSetting. A value in the form value;unit,
      // e.g. 1500;m, gives the number 1500, the text 1500 and the unit m. A value that is not an
      // integer throws and returns 1.
      Iterator<String> sIt = htCCSettings.keySet().iterator();
      while (sIt.hasNext())
        {
          String key = (sIt.next()).toString();
          String value = (htCCSettings.get(key)).toString();
          assign (key, value);

          if (key.equals ("ccDevice"))
              ccDevice = value;
           else
             if (value.indexOf (';') > -1)
               cdmCCSettings.put(key,  new CCSetting (key, Integer.parseInt(value.split(";")[0]), value.split(";")[0], value.split(";")[1]));
            else
               cdmCCSettings.put(key,  new CCSetting (key, Integer.parseInt(value), value, ""));
        }
      // If neither the file nor the instance supplied a device name, a fixed name marks the tour
      // as a CDM import.
      if (ccDevice.length() == 0)
          ccDevice = "CDMFile";  // To identify CDM Import

      // Read Tour data and set them into a Tour Structure
      Hashtable<String, String> htTour = cdmFile.loadSection("Tour");
      // Tour keys are all optional; missing ones keep the defaults declared above.
      if (htTour.containsKey("Key"))
          tourKey = assign("TourKey", (htTour.get("Key")).toString());

      if (htTour.containsKey("Mode"))
          tourMode = assign("TourMode", (htTour.get("Mode")).toString());

      if (htTour.containsKey("Name"))
          tourName = assign("TourName", (htTour.get("Name")).toString());

      if (htTour.containsKey("TrainArea"))
          tourTrainArea = assign("TrainArea", (htTour.get("TrainArea")).toString());

      // Start date and time of the tour
      if (htTour.containsKey("StartDate"))
        {
          // StartDate is DD.MM.YYYY and StartTime is HH:MM:SS, e.g. 05.07.2007 gives 2007, 7 and
          // 5, and 14:36:05 gives 14, 36 and 5.
          tourStartDate = assign ("StartDate", (htTour.get("StartDate")).toString());
          tsdYear  = Integer.parseInt (tourStartDate.substring (6));
          tsdMonth = Integer.parseInt (tourStartDate.substring (3, 5));
          tsdDay   = Integer.parseInt (tourStartDate.substring (0, 2));

          if (traceLevel > 3)
            System.out.println("Year: " + tsdYear + "  Month: " + tsdMonth + "  Day: " + tsdDay);
        }

      if (htTour.containsKey("StartTime"))
        {
          tourStartTime = assign ("StartTime", (htTour.get("StartTime")).toString());
          tstHour = Integer.parseInt (tourStartTime.substring (0, 2));
          tstMin  = Integer.parseInt (tourStartTime.substring (3, 5));
          tstSec  = Integer.parseInt (tourStartTime.substring (6, 8));

          if (traceLevel > 3)
            System.out.println("Hour: " + tstHour + "  Min: " + tstMin + "  Sec: " + tstSec);
        }

      // if Name is not in the CDM file, create Tour Name in the form of CDM
      if (tourName.length() == 0)
        {
          // Without a Name, the tour is named yyMMddHHmm when both date and time exist, and New
          // Tour otherwise.
          if ((tourStartDate != null) && (tourStartTime != null)
              && (tourStartDate.length() > 0) && (tourStartTime.length() > 0))
              tourName =  tourStartDate.substring(8) +
                          tourStartDate.substring (3, 5) + // Month
                          tourStartDate.substring (0, 2) +
                          tourStartTime.substring (0, 2) + // Hour
                          tourStartTime.substring (3, 5); // Min
          else
            tourName = "New Tour";
        }

      // Start point of the tour (Biker Home?)
      String cdmTourStartPoint;
      if (htTour.containsKey("StartPoint"))
          cdmTourStartPoint = assign("StartPoint", (htTour.get("StartPoint")).toString());
        else
          cdmTourStartPoint = tourStartPoint; // From SetUp

      // End point of the tour (Biker Home?) or "indoor" training
      String cdmTourEndPoint;
      if (htTour.containsKey("EndPoint"))
          cdmTourEndPoint = assign("EndPoint", (htTour.get("EndPoint")).toString());
        else
          cdmTourEndPoint = tourEndPoint; // From SetUp

      // Unparsable numbers are ignored and keep 0.
      if (htTour.containsKey("StartOdometer"))
         try { tourStartOdoMeter = Integer.parseInt (assign("StartOdometer", (htTour.get("StartOdometer")).toString())); }
          catch (NumberFormatException ex3) {}

      if (htTour.containsKey("StartAltitude"))
         try { tourStartAltimeter = Integer.parseInt (assign("StartAltitude", (htTour.get("StartAltitude")).toString())); }
          catch (NumberFormatException ex3) {}

      if (htTour.containsKey("StartPulse"))
         try { tourStartPulse = Integer.parseInt (assign("StartPulse", (htTour.get("StartPulse")).toString())); }
          catch (NumberFormatException ex3) {}

      // calculated Power true or false
      if (htTour.containsKey("CalculatedPower"))
        if ((assign("CalculatedPower",
             (htTour.get("CalculatedPower")).toString().toLowerCase())).equals("false"))
          tourCalcPower = false;
         else
           tourCalcPower = true;

      // Read Notes if there
      Vector<String> tourNote = cdmFile.loadSectionAsVector("Note");
      // Note lines are joined with newlines, with none after the last line.
      if (! tourNote.isEmpty())
        {
          for (int i = 0; i < tourNote.size()-1; i++)
               tourDesc += tourNote.get(i) + "\n";

          tourDesc += tourNote.lastElement();  // Last Not with no CR
        }

      assign("TourDesc", tourDesc);

      // **********
      // *** Set Trackpoints from the Tour file to the Tour object
      // **********

      Vector<String> tourTrackPoints = cdmFile.loadSectionAsVector("TrackPoints");

      int pulse = 0;
      int seconds = 0;
      String secStr = null;
      String tmpStr = null;
      int distance = 0;
      int altimeter = 0;
      int power = 0;
      int cadence = 0;
      int temp = 18;
      long startDateInSec = 0l;
      double lat = 0.0;
      double lon = 0.0;


      // Read Trackpoints and transfer to the Tour object

      assign("Number of trackpoints", String.valueOf (tourTrackPoints.size()));

      // Each TrackPoints line has eleven tab-separated fields: time, km, altitude, speed, pulse, a
      // second time, power, cadence, temperature, latitude and longitude. Speed and the second
      // time are skipped; a line with fewer fields throws and returns 1.
      for (int i = 0; i < tourTrackPoints.size(); i++)
        {
          StringTokenizer stTP = new StringTokenizer ((tourTrackPoints.get (i)).toString(), "\t");

          secStr = stTP.nextToken();
          // Time HH:MM:SS, e.g. 01:02:03 gives 3723 seconds.
          seconds = (Integer.parseInt (secStr.substring (0, 2)) * 3600) +
                    (Integer.parseInt (secStr.substring (3, 5)) * 60) +
                    Integer.parseInt (secStr.substring (6));
          // Distance in km becomes truncated metres, e.g. 12.3456 gives 12345.
          distance = (int)(Double.parseDouble (stTP.nextToken()) * 1000);
          altimeter = Integer.parseInt (stTP.nextToken());
          tmpStr = stTP.nextToken(); // Speed skiped;
          pulse = Integer.parseInt (stTP.nextToken());
          tmpStr = stTP.nextToken(); // Time skiped
          power = Integer.parseInt (stTP.nextToken());
          cadence = Integer.parseInt (stTP.nextToken());     // Cadence
          temp = Integer.parseInt (stTP.nextToken());        // Temperatur
          lat = Double.parseDouble (stTP.nextToken());       // GPS latitude
          lon = Double.parseDouble (stTP.nextToken());       // GPS longitude

          // If first Record, create create new track object and write session params and annotations to the tour object
          if (i == 0)
            {
              // Setzen der Tourparameter - Tour erzeugen
              tour = new Tour (tourName, altimeter, pulse, tourStartOdoMeter, local.getLoc());
              int altThreshold = settings == null ? 3 : settings.getAltThreshold();
			  tour.setAltThreshold (altThreshold);
              tour.setDistThreshold (Settings.getDistThreshold());
              // tourMode is null when the file has no Mode.
              tour.setMode (tourMode);
              tour.setCCDevice (ccDevice); // Temporary from CDM Import!
              tour.setStartDate (tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec);
              tour.setStartPoint (cdmTourStartPoint);
              tour.setEndPoint (cdmTourEndPoint);
              tour.setBikerFirstname (cdmBikerFirstname);
              tour.setBikerLastname (cdmBikerLastname);
              tour.setBikerBirthday (cdmBikerBirthday);
              tour.setBikerOrg (cdmBikerOrg);
              tour.setBikerHomelocation (cdmBikerLocation);
              tour.setCCSettings(cdmCCSettings);
              tour.setBikerPulseMax (cdmBikerPulseMax);
              tour.setBikerPulseMin (cdmBikerPulseMin);
              tour.setCalcBikePower (tourCalcPower);

              tour.setEquip (cdmBikeName);   // Bike

              if (cdmBikerWeight == 0)
                  cdmBikerWeight = bikerBodyWeight;  // From Session

              // The chosen bike's own mass replaces the parsed Bike weight; when the bike was
              // built from the file, the two are the same value.
              if (bike != null)
                  cdmBikeMass = bike.getMass();

              else
                cdmBikeMass = 12.0d;

              if (cdmBikerHeight == 0d)
                {
                  cdmBikerHeight = bikerBodyHeight;  // From Session
                }

              tour.setBikeAndBiker (bike.getData(), cdmBikeMass, cdmBikerWeight, cdmBikerHeight);

              // tourTrainArea is null when the Tour section has no TrainArea.
              tour.setTrainArea (tourTrainArea);

            }

          // This overload also stores power and the GPS position.
          tour.addAbsRecord (distance, altimeter, pulse, power, cadence, temp, seconds, lat, lon);

          // Optionale Ausgabe auf Konsole
          if (traceLevel == 4)
            {
              System.out.println(form (2, "0", (seconds/60/60)) + ":" +
                      form (2, "0", ((seconds/60)%60)) + ":" +
                      form (2, "0", seconds%60) + " " +
                      form (3, " ", (distance/1000)) + "," +
                      form (3, "0", (distance%1000)) + " " +
                      form (4, " ", (altimeter)));
            }
          else if (traceLevel == 5)
            {
              System.out.println(form (5, " ", (i+1)) + "  " +
                      "Date " + Utils.getDateTimeSinceStart(startDateInSec + seconds) + "  " +
                      "Time " + form (2, "0", (seconds/60/60)) + ":" +
                      form (2, "0", ((seconds/60)%60)) + ":" +
                      form (2, "0", seconds%60) + "  " +
                      "secTime " + seconds + "  " +
                      "Distance " + form (3, " ", (distance/1000)) + "," +
                      form (3, "0", (distance%1000)) + "  " +
                      "Altitude " + form (4, " ", (altimeter)) + "  " +
                      "Temp. " + form (4, " ", temp) + "  " +
                      "Pulse " + form (3, " ", pulse) + "  " +
                      "Cadence " + form (4, " ", cadence));
            }
        }

      // ***** Set Marker to the Tour Track Data *****
      Vector<String> tourMarks = cdmFile.loadSectionAsVector("Marks");

      assign("Number of marks", String.valueOf (tourMarks.size()));

      for (int m = 0; m < tourMarks.size(); m++)
      {

        // Marks lines are split on spaces and tabs into seconds, two skipped tokens, distance,
        // pulse, altitude, temperature and type. The rest, up to the next tab, is the description,
        // or empty if nothing is left.
        StringTokenizer stMarker = new StringTokenizer ((tourMarks.get(m)).toString(), " \t");

        int markTime = Integer.parseInt ((stMarker.nextToken()).toString()); // Seconds
      	String strTmp = ((stMarker.nextToken()).toString());  // Stunden (1)
      	strTmp = ((stMarker.nextToken()).toString()); // 30:55:13	Date - Time
        int markDist = Integer.parseInt (stMarker.nextToken().toString());     // km * 1000
        int markPulse = Integer.parseInt (stMarker.nextToken().toString());
        int markAlti =  Integer.parseInt (stMarker.nextToken().toString());
        int markTemp =  Integer.parseInt (stMarker.nextToken().toString());

        int markType = Integer.parseInt (stMarker.nextToken().toString());
        String markDesc;  // Topic can be empty
        try
          { markDesc = (stMarker.nextToken ("\t")).toString(); }
          catch (Exception e)
          { markDesc = ""; }
        //  set Marker without cdm check for distance and pulse;
        tour.setMarker (markTime, markDesc, markDist, markPulse, markAlti, markTemp, markType);

        assign("Marker", "Sec: " + markTime + "  Desc: " +
                            markDesc + "  Dist: " +
                            markDist + "  Pulse: " +
                            markPulse + "  Alti: " +
                            markAlti + "  Temp: " +
                            markTemp + "  Type: " +
                            markType);
      }

      // Calculate Key if not there and Description if it is not there again
      if ((tourKey == null) || (tourKey.length() == 0))
        {
          // Check if key is in the Descriprion
          int idxKey = tourDesc.indexOf("key=");

          // Key order: Tour.Key from the file, else key= in the notes up to the next semicolon,
          // else a key built from the biker names, start date and trip length.
          if (idxKey == -1)
              // Calculate key from tour date
              tour.setKey (Utils.createTourKey (cdmBikerFirstname, cdmBikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
          else
              tour.setKey (tourDesc.substring (idxKey + 4, tourDesc.indexOf (";", idxKey + 4)));
        }
       else
        tour.setKey (tourKey);

      // Create os-bike key
      if (tourDesc.length() == 0)
        tour.setDesc ("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");

      else
        // set from tour file
        tour.setDesc (tourDesc);

    }
    catch (NoIniFileException e)
    {
      // A file that IniFileHandler rejects gives 2; every other failure, such as a short
      // TrackPoints line, gives 1.
      turFileLoaded = false;
      return 2;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      final String msg = "" + e.getClass ().getName () + ": " + e.getMessage ();
      System.err.println(msg);
      turFileLoaded = false;
      return 1;
    }

    turFileLoaded = true;
    return 0;
  }

	/**
	 * read (import) SRM txt Tour
	 * 
	 * @param filename
	 * @return 0=OK
	 */
	public int readSrmTxt(String filename) {
		// Reads a text file with three header lines and then one line per sample. Records are
		// spaced by the header interval, and distance is summed from each sample's speed.
		tour = null;

		turFileLoaded = false;
		BufferedReader in = null;
		
		int tourStartOdoMeter = 0;	
		int tourStartOdoSec = 0;  
		int tourStartOdoUp = 0;
		int tourStartOdoDown = 0;

		int tsdYear = 1970;
		int tsdMonth = 1;
		int tsdDay = 1;
		// Replaced by the interval from the third line.
		int recInterval = 5;
		int numTP = 0;
		String tourName = "";
		String tourDesc = "";
		String ts;
		int wheelperimeter = 0;

		/* Create a CCsettings list and add defaults */
		LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);
		// The odometer entries are all zero; the wheel perimeter from the first line is added
		// later.
		ccSettings.put("ccDevTotalDist", 
				new CCSetting("ccDevTotalDist", tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));

		int tourStartOdoHours = tourStartOdoSec / 3600;
		int tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
		int tourStartOdoSecs = tourStartOdoSec - (tourStartOdoHours * 3600) - (tourStartOdoMinutes * 60);
		ccSettings.put("ccDevTotalTime", 
				new CCSetting("ccDevTotalTime", tourStartOdoSec, 
						tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes,  2 , 10) + 
						":" + Utils.pad(tourStartOdoSecs,  2 , 10), "[hhh:mm:ss]"));

		ccSettings.put("ccDevTotalHeightGain", 
				new CCSetting("ccDevTotalHeightGain", tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));

		ccSettings.put("ccDevTotalHeightLoss", 
				new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));

		try {
			if (filename.startsWith("http:")) {
				URL url = new URL(filename);
				URLConnection conn = url.openConnection();
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			} else {
				in = new BufferedReader(new FileReader(filename));
			}

			assign("\nImport Filter for SRM text file", filename);
			logger.info("Import Filter for SRM text file " + filename);
			long startDateInSec = 0;
			String line;
			StringTokenizer stLine;

			/* read first Line */
			if ((line = in.readLine()) == null) {
				System.err.println("Error: SRM Text File seams not a valid file!");
				turFileLoaded = false;
				return 1;
			}

			/* analyse line contents */
			stLine = new StringTokenizer(line, " ");			
			assign("offsetOfPowermeter", stLine.nextToken());
			assign("slopeOfPowermeter", stLine.nextToken());
			wheelperimeter=Integer.parseInt(assign("ccDevWheelperimeter", stLine.nextToken()));
			ccSettings.put("ccDevWheelperimeter", 
					new CCSetting("ccDevWheelperimeter", wheelperimeter, String.valueOf(wheelperimeter), "mm"));
			tourName = assign("srmTxtFileName", stLine.nextToken());

			/* read second Line */
			if ((line = in.readLine()) == null) {
				System.err.println("Error: SRM Text File seams not a valid file!");
				turFileLoaded = false;
				return 1;
			}

			/* analyse line contents */
			stLine = new StringTokenizer(line, " ");			
			ts=assign("Tour date year", stLine.nextToken());
			tsdYear = Integer.parseInt(ts);
			ts=assign("Tour date month", stLine.nextToken());
			tsdMonth = Integer.parseInt(ts);
			ts=assign("Tour date day", stLine.nextToken());
			tsdDay = Integer.parseInt(ts);
			if (traceLevel>3) System.out.println("Year: "+tsdYear+"  Month: "+tsdMonth+"  Day: "+tsdDay);
			assign("Initials", stLine.nextToken());

			/* read third Line */
			if ((line = in.readLine()) == null) {
				System.err.println("Error: SRM Text File seams not a valid file!");
				turFileLoaded = false;
				return 1;
			}

			/* analyse line contents */
			stLine = new StringTokenizer(line, " ");
			numTP=Integer.parseInt(assign("Number Trackpoints", stLine.nextToken()));
			double dd = Double.parseDouble(assign("Interval", stLine.nextToken()));
			recInterval = (int) dd;
			String dist = assign("Distance", stLine.nextToken());
			// The description starts after the first occurrence of the distance text in the line
			// and is trimmed.
			int posDist = line.indexOf(dist);
			tourDesc =line.substring(posDist+dist.length()).trim();

			/* read Trackpoints from srmTxt file */
			int altimeter = 0;
			int pulse = 0;
			int temp = 0;
			int power = 0;
			int cadence = 0;
			int seconds = 0;
			int deltaDist = 0;
			int distance = 0;

			float speed=0;
			// numTP counts every line read, so # comment lines use up part of the count. A blank
			// line adds a record that repeats the previous values. Fewer lines than numTP make
			// readLine return null, the trim throws, and the method returns 1.
			for (int i = 0; i < numTP; i++) {
				// we ignore all lines, which are comments
				line = in.readLine();
				if (line.trim().length() > 0) {
					if (line.trim().charAt(0) == '#') {
						continue;
					}
					stLine = new StringTokenizer(line, " ");
					// Data columns are power, pulse, cadence, speed and one more value that is
					// skipped; altitude and temperature stay 0.
					power=Integer.parseInt(stLine.nextToken());
					pulse=Integer.parseInt(stLine.nextToken());
					cadence=Integer.parseInt(stLine.nextToken());
					speed=Float.parseFloat(stLine.nextToken());
					// Speed in km/h times the interval divided by 3.6 gives whole metres, e.g. 36
					// km/h over 5 s gives 50 m.
					deltaDist = (int)(speed*recInterval/3.6f);
					stLine.nextToken();
				}
				/* Create tour, accepting the first point */
				if (tour == null) {
					// We use 09:00 as start time.
					int tstHour = 9;
					// The file has no start time, so the start is fixed at 09:00:00.
					int tstMin = 0;
					int tstSec = 0;

					// Without a name, one is built from year % 100, month, day, 9 and 0, each
					// passed through Utils.pad with width 2.
					if (tourName.length() == 0) {
						tourName = Utils.pad(tsdYear % 100, 2) + Utils.pad(tsdMonth, 2) + Utils.pad(tsdDay, 2) + 
								Utils.pad(tstHour, 2) + Utils.pad(tstMin, 2);
					}
					// The tour is created at the first sample, with altitude 0 and that sample's
					// pulse.
					tour = new Tour(tourName, altimeter, pulse, tourStartOdoMeter, local.getLoc());

					int altThreshold;
					if (settings == null) {
						altThreshold = 3;
					} else {
						altThreshold = settings.getAltThreshold();
					}
					tour.setAltThreshold(altThreshold);
					tour.setDistThreshold(Settings.getDistThreshold());
					tour.setMode("Bike");
					tour.setCCDevice("SRM Text");
					tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec);
					startDateInSec = tour.getStartDateTimeInSec();
					assign("startDateInSec", Long.toString(startDateInSec));
					tour.setStartPoint(tourStartPoint);
					tour.setEndPoint(tourEndPoint);
					tour.setBikerFirstname(bikerFirstname);
					tour.setBikerLastname(bikerLastname);
					tour.setBikerBirthday(bikerBirthday);
					tour.setBikerHomelocation(bikerLocation);
					tour.setBikerOrg(bikerOrg);
					tour.setCCSettings(ccSettings);
					tour.setBikerPulseMax(bikerPulseMax);
					tour.setBikerPulseMin(bikerPulseMin);
					// Power is measured here, so the tour is told not to calculate it.
					tour.setCalcBikePower(false);
					EquipData bike;
					if (appletMode) {
						bike = setupEquip;
					} else {
						bike = settings.getEquipment(defaultBikerEquip);
					}
					tour.setEquip(bike.getName());
					tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerBodyWeight, bikerBodyHeight);
					tour.setTrainArea(defaultTrainArea);
				} else {
					// First point was already added after tour creation
					distance =  distance + deltaDist;
					// The first sample sits at 0 s and 0 m; each later sample adds its own
					// deltaDist and one interval.
					seconds = seconds + recInterval;
				}

				/* add record */
				tour.addAbsRecord(distance, altimeter, pulse, power, cadence, temp, seconds);
				if (traceLevel == 4) System.out.println(
						form(2, "0",seconds/60/60)+ ":" +
								form(2, "0",seconds/60%60)+ ":" +
								form(2, "0",seconds%60)+ " "  +  
								form(4, " ",power) + " " +
								form(3, " ",pulse)+ " " +
								form(3, " ",cadence)+ " " +
								form(3, " ",distance/1000) + "," +
								form(3, "0",distance%1000)
				);
				else if (traceLevel == 5) System.out.println(
						form(5, " ",i+1)+ "  " +
								"Date "     + Utils.getDateTimeSinceStart(startDateInSec+seconds) + "  " +
								"RecTime "  + seconds + "  " +
								"RecTime "  + form(2, "0",seconds/60/60)+ ":" +
								form(2, "0",seconds/60%60)+ ":" +
								form(2, "0",seconds%60) + "  " +  
								"Distance " + form(3, " ",distance/1000) + "," +
								form(3, "0",distance%1000)        + "  " +
								"Altitude " + form(4, " ",altimeter)+ "  " +
								"Temp. "    + form(4, " ",temp)+ "  " +
								"Pulse "    + form(3, " ",pulse)+ "  " +
								"Cadence "  + form(4, " ",cadence)
				);

			}
			int idxKey = tourDesc.indexOf("key=");
			if (idxKey == -1) {
				tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
			} else {
				String tourKey = tourDesc.substring(idxKey+4, tourDesc.indexOf(";", idxKey+4));
				tour.setKey(tourKey);
			}

			if (tourDesc.length() == 0) {
				tour.setDesc("@key=" + tour.getKey() + ";" + "ta=" + tour.getTrainArea() + "@" );
			} else {
				tour.setDesc(tourDesc);
			}

			// The fixed sample interval is stored on the tour.
			tour.setInterval(recInterval);
			in.close();  

		} catch (FileNotFoundException e) {
			turFileLoaded = false;
			return 2;
		} catch (IOException e) {
			turFileLoaded = false;
			return 2;
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " +  e.getMessage();
			System.err.println(msg);
			turFileLoaded = false;
			return 1;
		}
		turFileLoaded = true;
		return 0;
	}


	/**
	 * read (import) Fugawi Tour
	 * 
	 * @param filename
	 * @return 0=OK
	 */
	public int readFugawi(String filename) {

		// Reads comma-separated GPS points with no header into a list first, then builds the tour
		// with distances between consecutive positions and times taken from the points' time
		// stamps.
		turFileLoaded = false;
		BufferedReader in = null;

		int tourStartOdoMeter = 0;	
		int tourStartOdoSec = 0;  
		int tourStartOdoUp = 0;
		int tourStartOdoDown = 0;

		/* Create a CCsettings list and add defaults */ 
		LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);
		ccSettings.put("ccDevTotalDist", 
				new CCSetting("ccDevTotalDist", tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));

		int tourStartOdoHours = tourStartOdoSec / 3600;
		int tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
		int tourStartOdoSecs = tourStartOdoSec - (tourStartOdoHours * 3600) - (tourStartOdoMinutes * 60);
		ccSettings.put("ccDevTotalTime", 
				new CCSetting("ccDevTotalTime", tourStartOdoSec, 
						tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes,  2 , 10) + 
						":" + Utils.pad(tourStartOdoSecs,  2 , 10), "[hhh:mm:ss]"));

		ccSettings.put("ccDevTotalHeightGain", 
				new CCSetting("ccDevTotalHeightGain", tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));

		ccSettings.put("ccDevTotalHeightLoss", 
				new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));

		try {
			if (filename.startsWith("http:")) {
				URL url = new URL(filename);
				URLConnection conn = url.openConnection();
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			} else {
				in = new BufferedReader(new FileReader(filename));
			}

			assign("\nImport Filter for Fugawi TXT file", filename);
			logger.info("Import Filter for Fugawi TXT file " + filename);
			long startDateInSec = 0;
			// Points are collected first, and the start date is then taken from the first one.
			ArrayList<TrackPoint>  tp = new ArrayList<TrackPoint>();
			String line;

			/* read all Trackpoints from Fugawi text file, no Header present */
			while ((line = in.readLine()) != null) {

				/* analyse line contents; the GPS viewer's text export adds a line name=... */
				if (line.trim().length() > 0 && line.trim().charAt(0) != '#' && !line.startsWith("name=")) {
					// Lines that are empty, start with # or start with name= are skipped. Other
					// lines give latitude, longitude, altitude, date and time, and extra fields
					// are ignored; fewer than five fields throw and return 1.
					StringTokenizer stLine = new StringTokenizer(line, ",");
					String tpLat = stLine.nextToken();
					String tpLon = stLine.nextToken();
					String tpAlt = stLine.nextToken();
					String tpDate = stLine.nextToken();
					String tpTime = stLine.nextToken();
					tp.add(new TrackPoint(tpLat, tpLon, tpAlt, tpDate, tpTime)) ;
				}
			}

			/* build the tour from the collected Trackpoints */
			String tourDesc = "";
			int altimeter;
			int puls;
			int temp;
			String comment;
			int cadence;
			int seconds = 0;
			double distance = 0.0;
			// An empty file leaves the list empty, and get(0) throws, returning 1.
			TrackPoint lastTrackPoint = tp.get(0);

			for (int i = 0; i < tp.size();i++) {
				TrackPoint trackPt = tp.get(i);
				altimeter = trackPt.getAlt();
				// This format has no pulse, temperature, cadence or comment, so these are always 0
				// or empty.
				puls      = 0;
				temp      = 0;
				comment   = "";
				cadence   = 0;

				/* Create tour, accepting the first point */
				if (i == 0) {
					// tpDate  dd/mm/yyyy
					String tourStartDate = trackPt.getTpDate();
					// Date dd/mm/yyyy, e.g. 15/03/2008 gives 2008, 3 and 15; time 14:06:47 gives
					// 14, 6 and 47.
					int tsdYear  = Integer.parseInt(tourStartDate.substring(6));
					int tsdMonth = Integer.parseInt(tourStartDate.substring(3,5));
					int tsdDay   = Integer.parseInt(tourStartDate.substring(0,2));
					// tpTime  hh:mm:ss
					String tourStartTime = trackPt.getTpTime();
					int tstHour  = Integer.parseInt(tourStartTime.substring(0, 2));
					int tstMin   = Integer.parseInt(tourStartTime.substring(3, 5));
					int tstSec   = Integer.parseInt(tourStartTime.substring(6));

					// Name yyMMddHHmm, e.g. 0803151406 for the example above.
					String tourName = tourStartDate.substring(8)+tourStartDate.substring(3,5)+tourStartDate.substring(0,2)+
							tourStartTime.substring(0,2)+tourStartTime.substring(3,5);
					tour = new Tour(tourName, altimeter, puls, tourStartOdoMeter, local.getLoc());

					int altThreshold;
					if (settings == null) {
						altThreshold = 3;
					} else {
						altThreshold = settings.getAltThreshold();
					}
					tour.setAltThreshold(altThreshold);
					tour.setDistThreshold(Settings.getDistThreshold());
					tour.setMode("Bike");
					tour.setCCDevice("Fugawi");
					tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec);
					startDateInSec = tour.getStartDateTimeInSec();
					assign("startDateInSec", Long.toString(startDateInSec));
					tour.setStartPoint(tourStartPoint);
					tour.setEndPoint(tourEndPoint);
					tour.setBikerFirstname(bikerFirstname);
					tour.setBikerLastname(bikerLastname);
					tour.setBikerBirthday(bikerBirthday);
					tour.setBikerHomelocation(bikerLocation);
					tour.setBikerOrg(bikerOrg);
					tour.setCCSettings(ccSettings);
					tour.setBikerPulseMax(bikerPulseMax);
					tour.setBikerPulseMin(bikerPulseMin);
					EquipData bike;
					if (appletMode) {
						bike = setupEquip;
					} else {
						bike = settings.getEquipment(defaultBikerEquip);
					}
					tour.setEquip(bike.getName());
					tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerBodyWeight, bikerBodyHeight);
					tour.setTrainArea(defaultTrainArea);

					// train area is taken from "ta=<area>@" in the description
					int idxTa = tourDesc.indexOf("ta=");
					if (idxTa == -1) {
						tour.setTrainArea(defaultTrainArea);
					} else {
						String tourTrainArea = tourDesc.substring(idxTa+3, tourDesc.indexOf("@", idxTa+3));
						tour.setTrainArea(tourTrainArea);
					}

				} else {
					// First point was already added after tour creation
					distance =  distance + GeoUtils.getDist(trackPt, lastTrackPoint);
					// Distance adds the GeoUtils distance from the previous point. Time is this
					// point's time stamp minus the start, so records carry real elapsed seconds.
					seconds = (int) (trackPt.getDateTimeInSec() - startDateInSec);
				}

				/* add record */
				tour.addAbsRecord(
						(int) Math.round(distance), 
						altimeter, 
						puls, 
						cadence, 
						temp, 
						seconds, 
						trackPt.getLat(), 
						trackPt.getLon()
				);

				/* add mnemonic to tour */
				if (comment.length() > 0) {
					tour.setMarker(seconds, comment, (int)Math.round(distance), puls, altimeter, temp, 1048576);
					assign("Marker", "Time: " + 
							Utils.getMarkerTime(seconds) + "  Sec: " + 
							seconds + "  Desc: " + 
							comment + "  Dist: " + 
							distance + "  Pulse: " + 
							puls + "  Alti: " + 
							altimeter + "  Temp: " + 
							temp + "  Type: " + 
							1048576);
				}

				if (traceLevel == 4) System.out.println(
						form(2, "0",seconds/60/60)+ ":" +
								form(2, "0",seconds/60%60)+ ":" +
								form(2, "0",seconds%60)+ " "  +  
								form(3, " ",(int) distance/1000) + "," +
								form(3, "0",(int) distance%1000) + " " +
								form(4, " ",altimeter)
				);
				else if (traceLevel == 5) System.out.println(
						form(5, " ",i+1)+ "  " +
								"WayPoint " + trackPt.toString() + "  " +
								"Date "     + Utils.getDateTimeSinceStart(startDateInSec+seconds) + "  " +
								"Time "     + trackPt.getDateTimeInSec() + "  " +
								"RecTime "  + seconds + "  " +
								"RecTime "  + form(2, "0",seconds/60/60)+ ":" +
								form(2, "0",seconds/60%60)+ ":" +
								form(2, "0",seconds%60) + "  " +  
								"Distance " + form(3, " ",(int)distance/1000) + "," +
								form(3, "0",(int)distance%1000)        + "  " +
								"Altitude " + form(4, " ",altimeter)+ "  " +
								"Temp. "    + form(4, " ",temp)+ "  " +
								"Pulse "    + form(3, " ",puls)+ "  " +
								"Cadence "  + form(4, " ",cadence)+ "  " +
								"Comment "  + comment
				);
				lastTrackPoint = trackPt;
			}
			int idxKey = tourDesc.indexOf("key=");
			if (idxKey == -1) {
				tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
			} else {
				String tourKey = tourDesc.substring(idxKey+4, tourDesc.indexOf(";", idxKey+4));
				tour.setKey(tourKey);
			}

			if (tourDesc.length() == 0) {
				tour.setDesc("@key=" + tour.getKey() + ";" + "ta=" + tour.getTrainArea() + "@");
			} else {
				tour.setDesc(tourDesc);
			}

			// -1 is passed instead of a fixed interval, as in the other readers whose records
			// carry their own time stamps.
			tour.setInterval(-1);
			in.close();  

		} catch (FileNotFoundException e) {
			turFileLoaded = false;
			return 2;
		} catch (IOException e) {
			turFileLoaded = false;
			return 2;
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " +  e.getMessage();
			System.err.println(msg);
			turFileLoaded = false;
			return 1;
		}
		turFileLoaded = true;
		return 0;
	}

    /**
     * Imports a tour from a GPX file
     * @return The readGpx method returns a status value as follows:
     *          0 - File successfully read
     *          1 - Incomplete or invalid file
     *          2 - File not found or not readable
     */
    public int readGpx(String infil){
		// Parses a GPX stream with a SAX handler into a Track, then builds the tour point by
		// point, with distances from GeoUtils and times from the points' stamps.
		turFileLoaded = false;
        BufferedReader in = null;
        int tourStartOdoMeter = 0, tourStartOdoSec = 0,
            tourStartOdoUp = 0,    tourStartOdoDown = 0;
        LinkedHashMap <String, CCSetting> ccSettings = new LinkedHashMap <String, CCSetting>(4); // Map to hold cycl. comp. settings
        ccSettings.put("ccDevTotalDist", new CCSetting(
            "ccDevTotalDist", tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));
        int     tourStartOdoHours = tourStartOdoSec / 3600;
        int     tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
        int     tourStartOdoSecs = tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60;
        ccSettings.put("ccDevTotalTime", new CCSetting(
            "ccDevTotalTime", tourStartOdoSec, 
            tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes, 2, 10) + ":" + Utils.pad(tourStartOdoSecs, 2, 10), "[hhh:mm:ss]"));
        ccSettings.put("ccDevTotalHeightGain", new CCSetting(
            "ccDevTotalHeightGain", tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));
        ccSettings.put("ccDevTotalHeightLoss", new CCSetting(
            "ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));
        try {                                       // Outer try block for reading and converting GPX input
            if (infil.startsWith("http:")) {        // File name starts with URL prefix?
                URL url = new URL(infil);           // Yes: Create a URL object
                URLConnection conn = url.openConnection();
                in = new BufferedReader(new InputStreamReader(conn.getInputStream())); // Open reader stream
            } else {
                in = new BufferedReader(new FileReader(infil));     // Open reader stream
            }
            assign("\nImport Filter for GPX file", infil);
            logger.info("Import Filter for GPX file " + infil);

            long    startDateInSec = 0;

            // GPXReaderDH receives the SAX events and assembles the Track returned by getTrack.
            GPXReaderDH gpxReader = new GPXReaderDH();                  // create SAXResult GPX reader
            // XML.makeXMLReader supplies the parser, which reads straight from the BufferedReader.
            XMLReader reader = XML.makeXMLReader();
            reader.setContentHandler(gpxReader);                        // set content handler for reader
            reader.parse(new InputSource(in));
            Track track = gpxReader.getTrack();                         // get track out of GPXReaderDH
            // No description comes with the import; tour key and train area get defaults below
            
            String tourDesc = "";
            int seconds = 0;
            double distance = 0.0;
            int i, deltaSec;
            String tourName, tourStartDate, tourStartTime, tourKey;
            int altThreshold;       // Required altitude device resolution in meter
            int tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec;
            int idxKey, idxTa;
            String tourTrainArea;
            EquipData bike;

            TrackPoint lastTrackPoint = track.getTrackPt(0);

            for ( i=0; i < track.size(); i++) {
                TrackPoint trackPt = track.getTrackPt(i);
                int altimeter   = trackPt.getAlt();
                int puls        = trackPt.getPulse();
                int temp        = 0;  
                int cadence     = trackPt.getCadence();

                if (i == 0) {                           // First point: create the tour
                    tourStartDate = trackPt.getTpDate();  // start date
                    tsdYear = Integer.parseInt(tourStartDate.substring(6));  // 6789   yyyy
                    tsdMonth = Integer.parseInt(tourStartDate.substring(3,5));// 3,45   mm
                    tsdDay = Integer.parseInt(tourStartDate.substring(0,2)); // 01    dd

                    tourStartTime = trackPt.getTpTime();    // start time hh:mm:ss
                    tstHour = Integer.parseInt(tourStartTime.substring(0,2)); // 01    hh
                    tstMin = Integer.parseInt(tourStartTime.substring(3,5)); // 3,45   mm
                    tstSec = Integer.parseInt(tourStartTime.substring(6));   // 6789   ss

                    if (track.getName().length() == 0) {          // Name child in tour top area?
                        tourName = tourStartDate.substring(8) +       // No: Create years yy + Mon + day +
                        tourStartDate.substring(3,5) + tourStartDate.substring(0,2) +
                            tourStartTime.substring(0,2) +            // start hour +
                            tourStartTime.substring(3,5);             // minute as tour name
                    } else {
                        tourName = track.getName();         // Use tour name (name=...) from GPX file
                    }
                    tour = new Tour(tourName, altimeter, puls, tourStartOdoMeter, local.getLoc());   // Create (next) tour with tour name,
                    altThreshold = (settings == null) ? 3 :
                      (settings.getAltThreshold());         // Altitude device resolution in m
                    tour.setAltThreshold(altThreshold);
                    tour.setDistThreshold(Settings.getDistThreshold());

                    tour.setMode("Bike");
                    tour.setCCDevice("GPX");

                    tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec);
                    startDateInSec = tour.getStartDateTimeInSec();
                    assign("startDateInSec", Long.toString(startDateInSec));
                    tour.setStartPoint(tourStartPoint);
                    tour.setEndPoint(  tourEndPoint);
                    tour.setBikerFirstname(bikerFirstname);
                    tour.setBikerLastname( bikerLastname);
                    tour.setBikerBirthday( bikerBirthday);
                    tour.setBikerHomelocation(bikerLocation);
                    tour.setBikerOrg(bikerOrg);
                    tour.setCCSettings(ccSettings);
                    tour.setBikerPulseMax(bikerPulseMax);
                    tour.setBikerPulseMin(bikerPulseMin);

                    if (appletMode) {                                   // Translate bike name to actual setting
                        bike = setupEquip;                              //   get incoming EquipData
                    } else {                                            // Standalone mode
                        bike = settings.getEquipment(defaultBikerEquip);
                    }
                    tour.setEquip(bike.getName());                      // Set bike name in tour
                    tour.setBikeAndBiker(bike.getData(), bike.getMass(),// Set bike data and bike mass
                        bikerBodyWeight, bikerBodyHeight);              //   Set mass(=biker body weight)

                    tour.setTrainArea(defaultTrainArea);                // Build tour with defaults

                    //  Note: the following block looks for the key ta (train area) in the
                    //        description and takes its value if present

                    // Extract ta =<train area>
                    idxTa = tourDesc.indexOf("ta=");              // Take train area if present
                    if (idxTa == -1) {                              // ta not present in tourDesc?
                        tour.setTrainArea(defaultTrainArea);        // Keyword not present: take default
                    } else {
                        tourTrainArea = tourDesc.substring(idxTa + 3,                       // Extract its value
                            tourDesc.indexOf("@", idxTa + 3)) ;     // upto next qualifier
                        tour.setTrainArea(tourTrainArea);           // Use train area from description
                    }                                               // ta is now set in tour
                } else {                                // Pos. > 0
                    distance = distance + GeoUtils.getDist(trackPt, lastTrackPoint);
                    // deltaSec is measured from the first point, not from the previous one. The
                    // +10 s branch therefore applies to a later point stamped with the start time:
                    // two points both at 10:00:00 give the second one 0 + 10 = 10 s.
                    deltaSec = (int) (trackPt.getDateTimeInSec() - startDateInSec);
                    if (deltaSec == 0) {                        // 2 points have identical time stamp?
                        seconds = seconds + 10;                 // Yes: work around
                    } else {
                        seconds = deltaSec;
                    }
                }
				tour.addAbsRecord((int) Math.round(distance), altimeter, puls, cadence, temp, seconds,
				trackPt.getLat(), trackPt.getLon());

				if (traceLevel == 4) {
					System.out.println(
						form(2, "0", seconds / 60 / 60) + ":" +
						form(2, "0", (seconds / 60) % 60) + ":" +
						form(2, "0", seconds % 60) + " " +
						form(3, " ", (int) distance / 1000) + "," +
						form(3, "0", (int) distance % 1000) + " " +
						form(4, " ", altimeter));
				} else if (traceLevel == 5) {
					System.out.println(
						form(5, " ", i + 1) + "  " + "WayPoint " + trackPt.toString() + 
						"  Date " + Utils.getDateTimeSinceStart(startDateInSec + seconds) +
						"  Time "   + trackPt.getDateTimeInSec() + 
						"  RecTime " + seconds + 
						"  RecTime " + // Write seconds as h:mm:ss instead
							form(2, "0", seconds / 60 / 60) + ":" +
							form(2, "0", (seconds / 60) % 60) + ":" +
							form(2, "0", seconds % 60) + 
						"  Distance " + form(3, " ", (int) distance / 1000) + "," +
						form(3, "0", (int) distance % 1000) +
						"  Altitude " + form(4, " ", altimeter) + "  Temp. " +
						form(4, " ", temp) + "  Pulse " + form(3, " ", puls) +
						"  Cadence " + form(4, " ", cadence));
				}
				lastTrackPoint = trackPt;				// Save last track point for next iteration
            }                                           // End 1..time.size
            
            // Extract key =<tour key>
            idxKey = tourDesc.indexOf("key=");           // Take key if present
            if (idxKey == -1) {                         // Key not present?
                tour.setKey(Utils.createTourKey(
                    bikerFirstname, bikerLastname,      // Tour key not yet present: Create one
                    tour.getStartDate(), tour.getLengthOfTrip()));
            } else {
	            tourKey = tourDesc.substring(idxKey + 4,                // Extract tour key
    	            tourDesc.indexOf(";", idxKey + 4)) ;
        	    tour.setKey(tourKey);                       // Use current tour key if supplied
            }
            if (tourDesc.length() == 0) {
                tour.setDesc("@key=" + tour.getKey() +      // Write tour description with
                    ";ta=" + tour.getTrainArea() + "@");    //   only key and ta if not present
            }
            else {
                tour.setDesc(tourDesc);
            }
            // -1 is passed as the interval, as for the other readers whose records carry their own
            // time stamps.
            tour.setInterval(-1);
			in.close();
        } catch (FileNotFoundException fne) {           // File not found exception block
			turFileLoaded = false; return 2;            // Return code saying 'GPX file cant be opened'
        } catch (IOException ioe) {       		         // Catch any I/O exceptions
			turFileLoaded = false; return 2;            // Return code saying 'GPX file cant be opened'
        } catch (Exception e) {                         // Catch and report any exceptions
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);					// report on the std error stream
			turFileLoaded = false;                       // Incomplete or invalid GPX file
			return 1;
        }
		turFileLoaded = true;
		return 0;
    } //End ReadGpx 

	/**
	 * Imports a tour from a CRS or TCX file
	 * @return The readCrs method returns a status value as follows:
	 *          0 - File successfully read
	 *          1 - Incomplete or invalid file
	 *          2 - File not found or not readable
	 */
	public int readCrs(String infil) {
		// Same flow as readGpx with a CRS/TCX SAX handler, except that distances come from the
		// track points themselves and only the first track is imported.
		turFileLoaded = false;
		BufferedReader in = null;
        int tourStartOdoMeter = 0, tourStartOdoSec = 0,
            tourStartOdoUp = 0,    tourStartOdoDown = 0;
        LinkedHashMap <String, CCSetting> ccSettings = new LinkedHashMap <String, CCSetting>(4); // Map to hold CC settings
        ccSettings.put("ccDevTotalDist", new CCSetting(
            "ccDevTotalDist", tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));
        int     tourStartOdoHours = tourStartOdoSec / 3600;
        int     tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
        int     tourStartOdoSecs = tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60;
        ccSettings.put("ccDevTotalTime", new CCSetting(
            "ccDevTotalTime", tourStartOdoSec, 
            tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes, 2, 10) + ":" + Utils.pad(tourStartOdoSecs, 2, 10), "[hhh:mm:ss]"));
        ccSettings.put("ccDevTotalHeightGain", new CCSetting(
            "ccDevTotalHeightGain", tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));
        ccSettings.put("ccDevTotalHeightLoss", new CCSetting(
            "ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));
            try {                                       // Outer try block for reading and converting CRS input
            if (infil.startsWith("http:")) {        // File name starts with URL prefix?
                URL url = new URL(infil);           // Yes: Create a URL object
                URLConnection conn = url.openConnection();
                in = new BufferedReader(new InputStreamReader(conn.getInputStream())); // Open reader stream
            } else {
                in = new BufferedReader(new FileReader(infil));     // Open reader stream
            }
            assign("\nImport Filter for CRS/TCX file", infil);
            logger.info("Import Filter for CRS/TCX file " + infil);

            // The device label depends on the extension: crs gives CRS, anything else gives TCX.
            boolean crsFormat = infil.toLowerCase().endsWith("crs");  // CRS or TCX format?
            long    startDateInSec = 0;

            // CRSReaderDH receives the file name as well as the SAX events.
            CRSReaderDH crsReader = new CRSReaderDH(infil);                 // create SAXResult CRS reader
            XMLReader reader = XML.makeXMLReader();
            reader.setContentHandler(crsReader);                        // set content handler for reader
            reader.parse(new InputSource(in));
            // Only track 0 becomes the tour, even if the file holds more.
            Track track = crsReader.getTrack(0);                        // get track out of CRSReader
            // No description comes with the import; tour key and train area get defaults below
            
			String tourDesc = "";
			int seconds = 0;
			double distance = 0.0;
			int deltaSec;
			String tourName, tourStartDate, tourStartTime, tourKey;
            int altThreshold;                    // Required altitude device resolution in meter

            int tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec;
            int idxKey, idxTa;
            String tourTrainArea;

            EquipData bike;

            TrackPoint lastTrackPoint = track.getTrackPt(0);

            for (int i=0; i < track.size(); i++) {
                TrackPoint trackPt = track.getTrackPt(i);
                int altimeter   = Math.round( trackPt.getAlt());
                int pulse       = trackPt.getPulse();
                int temp        = 0;  
                int cadence     = trackPt.getCadence();

                if (i == 0) {                                           // First point: create the tour
                    tourStartDate = trackPt.getTpDate();                // start date
                    tsdYear = Integer.parseInt(tourStartDate.substring(6));    // 6789   yyyy
                    tsdMonth = Integer.parseInt(tourStartDate.substring(3,5)); // 3,45   mm
                    tsdDay = Integer.parseInt(tourStartDate.substring(0,2));   // 01    dd

                    tourStartTime = trackPt.getTpTime();                // start time hh:mm:ss
                    tstHour = Integer.parseInt(tourStartTime.substring(0,2));  // 01    hh
                    tstMin = Integer.parseInt(tourStartTime.substring(3,5));   // 3,45   mm
                    tstSec = Integer.parseInt(tourStartTime.substring(6));     // 6789   ss

                    if (track.getName().length() == 0) {        // Name child in tour top area?
                        tourName = tourStartDate.substring(8) +         // No: Create years yy + Mon + day +
                        tourStartDate.substring(3,5) + tourStartDate.substring(0,2) +
                            tourStartTime.substring(0,2) +              // start hour +
                            tourStartTime.substring(3,5);               // minute
                    } else {
                        tourName = track.getName();
                    }
                    tour = new Tour(tourName, altimeter, pulse, tourStartOdoMeter, local.getLoc());   // Create (next) tour with tour name and locale, altitude, first hrpulse and odometer reading
                    altThreshold = (settings == null) ? 3 :
                      (settings.getAltThreshold());          // Altitude device resolution in m
                    tour.setAltThreshold(altThreshold);
                    tour.setDistThreshold(Settings.getDistThreshold());

                    tour.setMode("Bike");                   // Set standard mode for CRS import
                    if (crsFormat) {
                        tour.setCCDevice("CRS");
                    } else {
                        tour.setCCDevice("TCX");
                    }

                    tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec);
                    startDateInSec = tour.getStartDateTimeInSec();
                    assign("startDateInSec", Long.toString(startDateInSec));
                    tour.setStartPoint(tourStartPoint);
                    tour.setEndPoint(  tourEndPoint);
                    tour.setBikerFirstname(bikerFirstname);
                    tour.setBikerLastname( bikerLastname);
                    tour.setBikerBirthday( bikerBirthday);
                    tour.setBikerHomelocation(bikerLocation);
                    tour.setBikerOrg(bikerOrg);
                    tour.setCCSettings(ccSettings);
                    tour.setBikerPulseMax(bikerPulseMax);
                    tour.setBikerPulseMin(bikerPulseMin);

                    if (appletMode) {                           // Translate bike name to actual setting
                        bike = setupEquip;                    //   get incoming EquipData
                    } else {                                    // Standalone mode
                        bike = settings.getEquipment(defaultBikerEquip);
                    }
                    tour.setEquip(bike.getName());              // Set bike name in tour
                    tour.setBikeAndBiker(bike.getData(), bike.getMass(), // Set bike data and bike mass
                        bikerBodyWeight, bikerBodyHeight);     //   Set mass(=biker body weight)

                    tour.setTrainArea(defaultTrainArea);       // Set default train area name from settings

                //  Note: the following block looks for the key ta (train area) in the
                //        description and takes its value if present

                    // Extract ta =<train area>
                    idxTa = tourDesc.indexOf("ta=");       // Take train area if present
                    if (idxTa == -1) {                     // ta not present in tourDesc?
                        tour.setTrainArea(defaultTrainArea); // Keyword not present: take default
                    } else {
                        tourTrainArea = tourDesc.substring(idxTa + 3,                  // Extract its value
                            tourDesc.indexOf("@", idxTa + 3)) ;// upto next qualifier
                        tour.setTrainArea(tourTrainArea);         // Use train area from description
                    }                           // ta is now set in tour

				} else {                                          // Pos. > 0
					// Distance is the point's own value from the file, not summed from positions
					// as in readGpx.
					distance = trackPt.getDist();
					// As in readGpx, the +10 s step applies when a later point carries the start
					// time stamp.
					deltaSec = (int) (trackPt.getDateTimeInSec() - startDateInSec);
					if (deltaSec == 0) {
						seconds = seconds + 10;
					} else {
						seconds = deltaSec;
					}
				}
				tour.addAbsRecord((int) Math.round(distance), altimeter, pulse, cadence, temp, seconds,
				trackPt.getLat(), trackPt.getLon());

				if (traceLevel == 4) {
					System.out.println(
						form(5, " ", i + 1) + "  " + "WayPoint " + trackPt.toString() + " " + 
						form(2, "0", seconds / 60 / 60) + ":" +
							form(2, "0", (seconds / 60) % 60) + ":" +
							form(2, "0", seconds % 60) + 
						" " + form(3, " ", (int) distance / 1000) + "," +
						form(3, "0", (int) distance % 1000) + " " + form(4, " ", altimeter));
				} else if (traceLevel == 5) {
					System.out.println(
						form(5, " ", i + 1) + "  " + "WayPoint " + trackPt.toString() + 
						"  Date " + Utils.getDateTimeSinceStart(startDateInSec + seconds) +
						"  Time "   + trackPt.getDateTimeInSec() + "  RecTime " + seconds + 
						"  RecTime " +                                  // Write seconds as h:mm:ss instead
							form(2, "0", seconds / 60 / 60) + ":" +
							form(2, "0", (seconds / 60) % 60) + ":" +
							form(2, "0", seconds % 60) + 
						"  Distance " + form(3, " ", (int) distance / 1000) + "," +
						form(3, "0", (int) distance % 1000) +
						"  Altitude " + form(4, " ", altimeter) + "  Temp. " +
						form(4, " ", temp) + "  Pulse " + form(3, " ", pulse) +
						"  Cadence " + form(4, " ", cadence));
				}
				lastTrackPoint = trackPt;
            }

            // Extract key =<tour key>
			idxKey = tourDesc.indexOf("key=");           // Take key if present
			if (idxKey == -1) {                         // Key not present?
				tour.setKey(Utils.createTourKey(
					bikerFirstname, bikerLastname,      // Tour key not yet present: Create one
					tour.getStartDate(), tour.getLengthOfTrip()));
			} else {
				tourKey = tourDesc.substring(idxKey + 4,// Extract tour key
					tourDesc.indexOf(";", idxKey + 4)) ;
				tour.setKey(tourKey);                    // Use current tour key if supplied
			}
			if (tourDesc.length() == 0) {
				tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
			} else {
				tour.setDesc(tourDesc);
			}

            tour.setInterval(-1);
			in.close();
        } catch (FileNotFoundException fne) {
			turFileLoaded = false; return 2;            // Return code saying 'CRS file cant be opened'
		} catch (IOException ioe) {
			turFileLoaded = false; return 2;            // Return code saying 'CRS file cant be opened'
		} catch (Exception e) {                         // Catch and report any exceptions
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);					// report on the std error stream
			turFileLoaded = false;                         // Incomplete or invalid CRS file
			return 1;
        }
		turFileLoaded = true;
		return 0;
	} //End ReadCrs

    /** Checks, whether the SLF file has the format of English
     *    or German (i.e. "LogEntries" or "LogEintraege" as header entry).
     * @return 2=English ("LogEntries" or "Entries" found)
     *          1=German, no header found or file not readable
     */
    public int checkSlf(String infil){
        BufferedReader in = null;
        // Reads line by line and decides on the first line that contains either marker text. A
        // file without either, or any read error, gives 1, so readSlf handles it.
        try {
            if (infil.startsWith("http:")) {    // File name starts with URL prefix?
                URL url = new URL(infil);       // Yes: Create a URL object
                URLConnection conn = url.openConnection();
                in = new BufferedReader(new InputStreamReader(conn.getInputStream())); // Open reader stream
            } else {                            // Input from local file
                in = new BufferedReader(new FileReader(infil)); // Open reader stream
            }
            String string;
            while ((string = in.readLine()) != null) {
                // Entries alone also matches, so any line containing Entries counts as English;
                // the German word does not contain it.
                if ((string.indexOf("LogEntries") >= 0) ||
                    (string.indexOf(    "Entries") >= 0)) {
                    in.close();
                    return 2;                   // English header
                } else if (string.indexOf("LogEintraege") >= 0) {
                    in.close();
                    return 1;                   // German header
                }
            }
            in.close();
            return 1;
            
        } catch (Exception e) {
            return 1;                           // File could not be read
        }
    }

	/** Einlesen des Trains im SLF Format
	 */	
	public int readSlf(String filename) {
		// Parses the XML stream with SLFReader, copies its header values into CC settings, then
		// adds its points and markers to a new tour.
		turFileLoaded = false;
		tour = null;
		BufferedReader in = null; // Datenstrom für Eingabe
		int tourStartOdoMeter = 0;
		int tourStartOdoSec = 0;
		int tourStartOdoUp = 0;
		int tourStartOdoDown = 0;
		Vector<TrackPoint> dataSet = null;
		
		LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);
		ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist",
			tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));
		int tourStartOdoHours = tourStartOdoSec / 3600;
		int tourStartOdoMinutes = (tourStartOdoSec - (tourStartOdoHours * 3600)) / 60;
		int tourStartOdoSecs = tourStartOdoSec - (tourStartOdoHours * 3600) - (tourStartOdoMinutes * 60);
		ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime",
				tourStartOdoSec, tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes, 2, 10) + ":"
						+ Utils.pad(tourStartOdoSecs, 2, 10), "[hhh:mm:ss]"));
		ccSettings.put("ccDevTotalHeightGain", new CCSetting(
				"ccDevTotalHeightGain", tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));
		ccSettings.put("ccDevTotalHeightLoss", new CCSetting(
				"ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));
		
		try {
			if ( filename.startsWith( "http:") ) {
				URL myURL = new URL( filename );
				// Bereistellung des Eingabestroms
				URLConnection conn = myURL.openConnection();
				in = new BufferedReader( new InputStreamReader(
						conn.getInputStream() ));
			}
			// Aufbau der Verbindung zur Training Datei
			else {
				in = new BufferedReader( new FileReader( filename ));				
			}

			assign("\nImport Filter for SLF file", filename); //$NON-NLS-1$
			logger.info("Import Filter for SLF file " + filename); //$NON-NLS-1$
			
			long startDateInSec = 0;
			// SLFReader is the SAX handler that collects the data set, header values and markers
			// while the parser reads the stream.
			SLFReader slfReader = new SLFReader(filename);
			XMLReader reader = XML.makeXMLReader();
			reader.setContentHandler(slfReader);
			reader.parse(new InputSource(in));
			dataSet = slfReader.getDataSet();
			String tourDesc = slfReader.getDesc();
			// The CC settings come from the file's header values: interval, wheel perimeter, start
			// and stop addresses, three lower pulse limits and one upper pulse limit.
			ccSettings.put("ccDevInterval", new CCSetting("ccDevInterval", slfReader.getInterval(), String.valueOf(slfReader.getInterval()), "s"));
			ccSettings.put("ccDevWheelperimeter", new CCSetting("ccDevWheelperimeter", slfReader.getWheelPeri(), String.valueOf(slfReader.getWheelPeri()), "mm"));
			// The addresses are parsed as int, so a non-numeric address throws and returns 1.
			ccSettings.put("iccDevStartAdress", new CCSetting("iccDevStartAdress", Integer.parseInt(slfReader.getStartAdd()), slfReader.getStartAdd(), ""));
			ccSettings.put("iccDevStopAdress", new CCSetting("iccDevStopAdress", Integer.parseInt(slfReader.getStopAdd()), slfReader.getStopAdd(), ""));
			ccSettings.put("ccDev1stLowerPulseLimit", new CCSetting("ccDev1stLowerPulseLimit", slfReader.getLowPulse1(), String.valueOf(slfReader.getLowPulse1()), "bpm"));
			ccSettings.put("ccDev2ndLowerPulseLimit", new CCSetting("ccDev2ndLowerPulseLimit", slfReader.getLowPulse2(), String.valueOf(slfReader.getLowPulse2()), "bpm"));
			ccSettings.put("ccDev3rdLowerPulseLimit", new CCSetting("ccDev3rdLowerPulseLimit", slfReader.getLowPulse3(), String.valueOf(slfReader.getLowPulse3()), "bpm"));
			ccSettings.put("ccDev3rdUpperPulseLimit", new CCSetting("ccDev3rdUpperPulseLimit", slfReader.getHighPulse3(), String.valueOf(slfReader.getHighPulse3()), "bpm"));
			assign("Number of trackpoints", String.valueOf(dataSet.size()));				

			// Points are added with the absolute values SLFReader produced, including coordinates.
			for (int i = 0; i < dataSet.size(); ++i) {
				TrackPoint tp = dataSet.get(i);			
				if (i == 0) {
					// The tour name and start date come from the file header, and the first
					// point's altitude and pulse start the tour.
					tour = new Tour(slfReader.getName(), tp.getAlt(), tp.getPulse(), tourStartOdoMeter, local.getLoc());
					int altThreshold = (settings == null) ? 3 : settings.getAltThreshold();
					tour.setAltThreshold(altThreshold);					
					tour.setDistThreshold(Settings.getDistThreshold());
					tour.setMode("Bike");
					tour.setCCDevice("SLF");
					tour.setStartDate(slfReader.getDateLog());
					startDateInSec = tour.getStartDateTimeInSec();
					assign("startDateInSec", Long.toString(startDateInSec));
					tour.setStartPoint(tourStartPoint);
					tour.setEndPoint(tourEndPoint);
					tour.setBikerFirstname(bikerFirstname);
					tour.setBikerLastname(bikerLastname);
					tour.setBikerBirthday(bikerBirthday);
					tour.setBikerHomelocation(bikerLocation);
					tour.setBikerOrg(bikerOrg);				
					tour.setCCSettings(ccSettings);
					tour.setBikerPulseMax(bikerPulseMax);
					tour.setBikerPulseMin(bikerPulseMin);
					
					EquipData bike;
					if (appletMode) {
						bike = setupEquip;
					} else {
						bike = settings.getEquipment(defaultBikerEquip);					
					}
					tour.setEquip(bike.getName());
					tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerBodyWeight, bikerBodyHeight);					
					tour.setTrainArea(defaultTrainArea);
					// ta= is read from the SLF description, up to the next @.
					int idxTa = tourDesc.indexOf("ta=");					
					if (idxTa == -1) {
						tour.setTrainArea(defaultTrainArea);					
					} else {
						String tourTrainArea = tourDesc.substring(idxTa+3, tourDesc.indexOf("@", idxTa+3));						
						tour.setTrainArea(tourTrainArea);
					}
				}
				tour.addAbsRecord(tp.getDist(), tp.getAlt(), tp.getPulse(), tp.getCadence(), tp.getTemp(), tp.getTime(), tp.getLat(), tp.getLon());				
				if (traceLevel == 4) {
					System.out.println(form(2, "0", (int)tp.getTime() / 60 / 60) + ":"
							+ form(2, "0", (int)tp.getTime() / 60 % 60) + ":"
							+ form(2, "0", (int)tp.getTime() % 60) + " "
							+ form(3, " ", (int)tp.getDist() / 1000) + ","
							+ form(3, "0", (int)tp.getDist() % 1000) + " "
							+ form(4, " ", (int)tp.getAlt()));
				} else if (traceLevel == 5) {
					System.out.println(form(5, " ", i + 1)
							+ "  Date " + Utils.getDateTimeSinceStart(startDateInSec + tp.getTime()) 
							+ "  Time " + tp.getTime()
							+ "  RecTime " + tp.getTime() 
							+ "  RecTime " + form(2, "0",(int) tp.getTime() / 60 / 60) + ":"
							+ form(2, "0", (int)tp.getTime() / 60 % 60) + ":"
							+ form(2, "0", (int)tp.getTime() % 60)
							+ "  Distance " + form(3, " ", (int)tp.getDist() / 1000) + ","
							+ form(3, "0", (int)tp.getDist() % 1000)
							+ "  Altitude " + form(4, " ", (int)tp.getAlt()) 
							+ "  Temp. " + form(4, " ", (int)tp.getTemp()) 
							+ "  Pulse " + form(3, " ", (int)tp.getPulse()) 
							+ "  Cadence " + form(4, " ", (int)tp.getCadence()));
				}
			}
			// Markers are taken over from SLFReader as they are, after all points.
			for (int i=0; i<slfReader.getMarkers().size(); ++i) {
				Marker mark = (Marker) slfReader.getMarkers().get(i);
				tour.setMarker(mark);
					
			}
			// Schlüssel aus der Beschreibung übernehmen oder neu erzeugen
			int idxKey = tourDesc.indexOf("key=");
			if (idxKey == -1) {
			    tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));								
			} else {
				String tourKey = tourDesc.substring(idxKey+4, tourDesc.indexOf(";", idxKey+4));
				tour.setKey(tourKey);
			}
			if (tourDesc.length() == 0) {
				tour.setDesc("@key=" + tour.getKey() + ";" + "ta=" + tour.getTrainArea() + "@");
			} else {
				tour.setDesc(tourDesc);
			}
				
			tour.setInterval(-1);

			in.close();
		}
		catch(FileNotFoundException e) {
			turFileLoaded = false;
			return 2; // Datei nicht gefunden
		}
		catch(IOException e) {
			turFileLoaded = false;
			return 2; // Problem bei der Eingabe
		}
		catch(Exception e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);
			turFileLoaded = false;
			return 1; // Problem bei der Eingabe
		}

		turFileLoaded = true; // Datei wurde erfolgreich gelesen
		return 0;
	}

	/** Einlesen eines GPS-Tracks als Tour
	 */	
	public int readTrack(String filename, String argDevice) {
		// Generic path for the formats TrackReader understands: it reads the file into a Track,
		// GPSUtils.createTourFromTrack turns it into a tour using the settings, and argDevice
		// labels the device. Any exception gives 1; this reader never returns 2, so
		// getTourFromImportFilter reports such failures as a wrong format.
		turFileLoaded = false;
		try {
			Track track = TrackReader.read(filename);
			this.tour = GPSUtils.createTourFromTrack(track, local.getLoc(), settings);
			this.tour.setCCDevice(argDevice);
		}
		catch(Exception e) {
			e.printStackTrace();
			return 1; // Problem bei der Eingabe
		}
		turFileLoaded = true; // Datei wurde erfolgreich gelesen
		return 0;
	}

	// Unbekante Informationen überspringen
	private String skip(InputStream in, int num) {
		// Reads num text tokens and only echoes them; readTur does not use the empty return value.
		for (int i = 0; i < num; ++i) {
			assign("Unknown", getText(in));
		}
		return "";
	}

	// Überspringt Tokens, solange sie dem gegebenen Wort gleichen
	private String skip(InputStream in, String word) {
		// Reads tokens until one differs from word and returns that one, e.g. Reserve, Reserve, 42
		// returns 42. The end of the stream yields an empty token, which also stops the loop.
		String token;
		do {
			token = getText(in);
		} while (token.equals(word));
		return token;
	}

	/** Füllt einen int links mit dem String sep auf num Stellen auf */
	private String form(int num, String sep, int value) {
		// Left-pads value with sep up to num characters and never truncates: form(3, "0", 7) gives
		// 007, form(2, "0", 123) gives 123, and form(4, " ", -5) gives two spaces followed by -5.
		String ret = "";
		String val = Integer.toString(value);
		for (int i = 0; i < (num - val.length()); ++i)
			ret += sep;	
		ret += val;
		return ret;
	}

	// Liest die nächsten ein Byte im unsigned Format ein
	private int getByte(InputStream in) {
		// Returns 0 to 255. At the end of the stream read returns -1 and leaves the buffer at 0,
		// so missing bytes read as 0; an IOException is printed and also gives 0.
		int val = 0;
		try {
			byte[] buf = new byte[1];
			in.read(buf, 0, 1);
			val = Utils.unsign(buf[0]);
		}
		catch (IOException e) {
			System.err.println("Error while reading file " + e); //$NON-NLS-1$
		}
		return val;
	}

	// Liest die nächsten ein Byte im signed Format ein
	private int getSignByte(InputStream in) {
		// Same as getByte but keeps the sign, e.g. 0xF6 gives -10.
		int val = 0;
		try {		
			byte[] buf = new byte[1];
			in.read(buf, 0, 1);
			val = buf[0];
		}
		catch (IOException e) {
			System.err.println("Error while reading file " + e); //$NON-NLS-1$
		}
		return val;
	}

	// Liest einen String
	private String getText(InputStream in) {
		// Collects bytes until a newline, a NUL byte or the end of the stream; the newline is
		// dropped, and each byte maps to the char of the same value. An empty line or the end of
		// the stream gives an empty string, and on an IOException the text read so far is
		// returned.
		StringBuffer buf = new StringBuffer();
		try {
			byte[] cBuf = new byte[1];
			do {
				if (in.read(cBuf, 0, 1) == -1) {
					break;
				}
				if (cBuf[0] == '\n') { //$NON-NLS-1$
					break;
				}
				buf.append((char)Utils.unsign(cBuf[0]));
			} while (cBuf[0] != 0);
		}
		catch (IOException e) {
			return buf.toString();
		}
		return buf.toString();
	}

	// Liest die Notizen ein
	private String getNotiz(InputStream in, String blklen) {
		// Reads blklen tokens and joins them with newlines, with none after the last; 0 gives an
		// empty string. A non-numeric blklen throws, which readTur reports as 1.
		String resultStr = new String (); //$NON-NLS-1$
		for (int i = 0; i < Integer.parseInt(blklen); i++) {
			resultStr += getText(in);
			if (i + 1 < Integer.parseInt(blklen))  resultStr += '\n'; //$NON-NLS-1$
		}
		return resultStr;
	}

	/* Methode nimmt Variablenbenennug und Information entgegenen
	 * und schreibt diese auf die System.out Konsole,
	 * falls traceLevel dies erlaubt
	 */
	private String assign(String name, String text) {
		// Echoes without replacing commas.
		return assign(name, text, false);
	}

	/* Methode nimmt Variablenbenennung und Information entgegenen
	 * und schreibt diese auf die System.out Konsole.
	 * Kommas werden auf Wunsch durch Punkte ersetzt.
	 */
	private String assign(String name, String text, boolean argReplaceComma) {
		// Returns text unchanged, or with every comma turned into a point when asked, e.g. 72,5
		// becomes 72.5 so that Double.parseDouble accepts it. Only trace level 4 prints. A null
		// text passes through unless replacement is requested, in which case it throws.
		String result = text;
		if (argReplaceComma) {
			result = text.replaceAll(",", "."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		
		if (traceLevel == 4) {
			System.out.println(name + ": " + result);
		}

		return result;
	}

	// Überprüft, ob die Datei geladen wurde
	public boolean getFileLoaded() {
		// True only after the latest reader on this instance succeeded.
		return turFileLoaded;
	}

	// Gibt den Inhalt des eingelesenen Trainings zurück
	public Tour getImportAsTour() {
		// Hands out tour.clone() rather than the field; null unless the latest read succeeded.
		if (turFileLoaded == true)
			// Es wird eine Kopie erstellt
			return (Tour)tour.clone();
		else
			return null;
	}

	public Vector<Tour> getImportAsTours() {
		// Returns the tours field itself, not a copy, so the next dialog call clears the very list
		// the caller holds; an empty list gives null.
		if (this.tours.size() > 0) {
			return this.tours;
		} else {
			return null;
		}
	}
	
	// Konvertiert die Modenummer aus dem turfile in einen String
	private String decodeTurMode(int value) {
		// Numbers 0 to 4 map to Run, Ski, Bike, Ski/Bike and Altitude; any other number gives ?.
		String mode = "?";
		switch (value) {
			case 0: mode = "Run"; break;
			case 1: mode = "Ski"; break;
			case 2: mode = "Bike"; break;
			case 3: mode = "Ski/Bike"; break;
			case 4: mode = "Altitude"; break;
		}
		return mode;
	}

	// Konvertiert die Modenummer aus dem hrm file in einen String
	private String decodeHrmMode(String value) {
		// The string needs at least eight characters. Position 6 set to 1 gives Bike and anything
		// else gives Run, e.g. 111000100 gives Bike; shorter strings give ?.
		String mode = "?";
		if (value.length() > 7) {
			if (value.substring(6, 7).equals("1")) {
				mode = "Bike";
			} else {
				mode = "Run";
			} 
		}
		return mode;
	}

	// Gibt das Format der zuletzt eingelesenen Datei zurück
	public int getLastFormat() {
		// One of the FORMAT_ codes, or 0 before any file was dispatched.
		return lastFormat;
	}
}
