package de.dalvatec.filter;

import de.dalvatec.device.CCSetting;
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
import de.dalvatec.util.Utils;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Logger;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ImportTours {
	private Tour tour; // Tour, das behandelt werden soll
	Vector<Tour> tours = new Vector<Tour>(); // Tours, die behandelt werden sollen
	
	private static Settings settings;
	
	// Sprachoption
	private static Localizer local; // Lokale Sprache

	// Equipment für den Applet-Modus
	private EquipData setupEquip;

	// Stufe der Trace-Ausgaben
	private int traceLevel;

	private int lastFormat = 0;

	private boolean turFileLoaded = false; // ist Datei ist gelesen?

	private boolean appletMode = false;
	
	private int bikerPulseMin;
	private int bikerPulseMax;
	private double bikerBodyWeight;
	private double bikerBodyHeight;
	private String tourStartPoint;
	private String tourEndPoint;
	private String bikerFirstname;
	private String bikerLastname;
	private String bikerBirthday;
	private String bikerOrg;
	private String bikerLocation;
	private String defaultTrainArea;
	private String defaultBikerEquip;

	// logging
	private static Logger logger = Logger.getLogger(ImportTours.class.getName());

	/** Einlesen des Trains im SLF Format
	 */	
	public int readSlf(String filename) {
		turFileLoaded = false;
		BufferedReader in = null; // Datenstrom für Eingabe
		int tourStartOdoMeter = 0;
		int tourStartOdoSec = 0;
		int tourStartOdoUp = 0;
		int tourStartOdoDown = 0;
		Vector<TrackPoint> dataSet = null;
		
		// Insertion order is kept, so the settings appear in the order they are put; the capacity
		// of 4 is only an initial size and grows as the later entries are added.
		LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);
		ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist",
			tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));
		// Odometer seconds are split into h:m:s for display; e.g. 3725 s gives 1:02:05. All start
		// odometer values are 0 here, so the totals always read 0 and 0:00:00.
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
			SLFReader slfReader = new SLFReader(filename);
			XMLReader reader = XML.makeXMLReader();
			reader.setContentHandler(slfReader);
			reader.parse(new InputSource(in));
			dataSet = slfReader.getDataSet();
			String tourDesc = slfReader.getDesc();
			ccSettings.put("ccDevInterval", new CCSetting("ccDevInterval", slfReader.getInterval(), String.valueOf(slfReader.getInterval()), "s"));
			ccSettings.put("ccDevWheelperimeter", new CCSetting("ccDevWheelperimeter", slfReader.getWheelPeri(), String.valueOf(slfReader.getWheelPeri()), "mm"));
			// The start and stop addresses are taken as decimal text; a missing or non-numeric
			// value throws NumberFormatException, which the general catch turns into return code
			// 1.
			ccSettings.put("iccDevStartAdress", new CCSetting("iccDevStartAdress", Integer.parseInt(slfReader.getStartAdd()), slfReader.getStartAdd(), ""));
			ccSettings.put("iccDevStopAdress", new CCSetting("iccDevStopAdress", Integer.parseInt(slfReader.getStopAdd()), slfReader.getStopAdd(), ""));
			ccSettings.put("ccDev1stLowerPulseLimit", new CCSetting("ccDev1stLowerPulseLimit", slfReader.getLowPulse1(), String.valueOf(slfReader.getLowPulse1()), "bpm"));
			ccSettings.put("ccDev2ndLowerPulseLimit", new CCSetting("ccDev2ndLowerPulseLimit", slfReader.getLowPulse2(), String.valueOf(slfReader.getLowPulse2()), "bpm"));
			ccSettings.put("ccDev3rdLowerPulseLimit", new CCSetting("ccDev3rdLowerPulseLimit", slfReader.getLowPulse3(), String.valueOf(slfReader.getLowPulse3()), "bpm"));
			ccSettings.put("ccDev3rdUpperPulseLimit", new CCSetting("ccDev3rdUpperPulseLimit", slfReader.getHighPulse3(), String.valueOf(slfReader.getHighPulse3()), "bpm"));
			assign("Number of trackpoints", String.valueOf(dataSet.size()));				

			for (int i = 0; i < dataSet.size(); ++i) {
				TrackPoint tp = dataSet.get(i);			
				// The first track point creates the tour, so an empty data set leaves the tour
				// unset and the key lookup after the loop fails, which returns 1.
				if (i == 0) {
					tour = new Tour(slfReader.getName(), tp.getAlt(), tp.getPulse(), tourStartOdoMeter, local.getLoc());
					// Without loaded settings the altitude threshold falls back to 3.
					int altThreshold = (settings == null) ? 3 : settings.getAltThreshold();
					tour.setAltThreshold(altThreshold);					
					tour.setDistThreshold(Settings.getDistThreshold());
					tour.setMode("Bike");
					tour.setCCDevice("SLF");
					tour.setStartDate(slfReader.getDateLog());
					// Must follow setStartDate, since the trace output adds each point's time to
					// this value to get its date.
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
					// Outside applet mode the equipment comes from settings, so settings must be
					// set here; in applet mode setupEquip must be set instead.
					if (appletMode) {
						bike = setupEquip;
					} else {
						bike = settings.getEquipment(defaultBikerEquip);					
					}
					tour.setEquip(bike.getName());
					tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerBodyWeight, bikerBodyHeight);					
					// This default is overwritten just below when the description holds a "ta="
					// entry.
					tour.setTrainArea(defaultTrainArea);
					int idxTa = tourDesc.indexOf("ta=");					
					if (idxTa == -1) {
						tour.setTrainArea(defaultTrainArea);					
					} else {
						// The train area runs from after "ta=" to the next "@"; if no "@" follows,
						// substring throws and the import returns 1.
						String tourTrainArea = tourDesc.substring(idxTa+3, tourDesc.indexOf("@", idxTa+3));						
						tour.setTrainArea(tourTrainArea);
					}
				}
				// Values are passed as absolute readings, not differences between points.
				tour.addAbsRecord(tp.getDist(), tp.getAlt(), tp.getPulse(), tp.getCadence(), tp.getTemp(), tp.getTime(), tp.getLat(), tp.getLon());				
				// Level 4 prints a compact line per point as h:m:s, km,m and altitude; level 5
				// prints every field with a running index.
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
			for (int i=0; i<slfReader.getMarkers().size(); ++i) {
				Marker mark = (Marker) slfReader.getMarkers().get(i);
				tour.setMarker(mark);
					
			}
			// Schlüssel aus der Beschreibung übernehmen oder neu erzeugen
			int idxKey = tourDesc.indexOf("key=");
			if (idxKey == -1) {
			    // Needs the start date and trip length, so it must run after all points are added.
			    tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));								
			} else {
				String tourKey = tourDesc.substring(idxKey+4, tourDesc.indexOf(";", idxKey+4));
				tour.setKey(tourKey);
			}
			// An empty description is rebuilt in the same "@key=...;ta=...@" form that the parsing
			// above reads.
			if (tourDesc.length() == 0) {
				tour.setDesc("@key=" + tour.getKey() + ";" + "ta=" + tour.getTrainArea() + "@");
			} else {
				tour.setDesc(tourDesc);
			}
				
			tour.setInterval(-1);

			// The reader is only closed on success; on an exception it stays open.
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

		// Only reached after a full import, so getImportAsTour returns a tour only in this case.
		turFileLoaded = true; // Datei wurde erfolgreich gelesen
		return 0;
	}

	/** Einlesen eines GPS-Tracks als Tour
	 */	
	public int readTrack(String filename, String argDevice) {
		// Cleared first so that a failed read never reports the previous tour as loaded.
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
		for (int i = 0; i < num; ++i) {
			assign("Unknown", getText(in));
		}
		return "";
	}

	// Überspringt Tokens, solange sie dem gegebenen Wort gleichen
	private String skip(InputStream in, String word) {
		String token;
		do {
			token = getText(in);
		} while (token.equals(word));
		return token;
	}

	/** Füllt einen int links mit dem String sep auf num Stellen auf */
	private String form(int num, String sep, int value) {
		String ret = "";
		String val = Integer.toString(value);
		for (int i = 0; i < (num - val.length()); ++i)
			ret += sep;	
		ret += val;
		return ret;
	}

	// Liest die nächsten ein Byte im unsigned Format ein
	private int getByte(InputStream in) {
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
		// Keeps the sign, so bytes 128 to 255 come back as -128 to -1.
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
		StringBuffer buf = new StringBuffer();
		try {
			byte[] cBuf = new byte[1];
			do {
				in.read(cBuf, 0, 1);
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
		String resultStr = new String (); //$NON-NLS-1$
		// blklen is parsed on each pass and must be a decimal number; lines are joined with '\n'
		// and have no trailing one.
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
		return assign(name, text, false);
	}

	/* Methode nimmt Variablenbenennung und Information entgegenen
	 * und schreibt diese auf die System.out Konsole.
	 * Kommas werden auf Wunsch durch Punkte ersetzt.
	 */
	private String assign(String name, String text, boolean argReplaceComma) {
		// Only changes the text when argReplaceComma is true; the return value is the possibly
		// changed text, while trace output only happens at level 4.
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
		return turFileLoaded;
	}

	// Gibt den Inhalt des eingelesenen Trainings zurück
	public Tour getImportAsTour() {
		// Returns a clone so callers cannot change the imported tour.
		if (turFileLoaded == true)
			// Es wird eine Kopie erstellt
			return (Tour)tour.clone();
		else
			return null;
	}

	public Vector<Tour> getImportAsTours() {
		// An empty list gives null, not an empty Vector; the returned Vector is the internal one,
		// not a copy.
		if (this.tours.size() > 0) {
			return this.tours;
		} else {
			return null;
		}
	}
	
	// Konvertiert die Modenummer aus dem turfile in einen String
	private String decodeTurMode(int value) {
		// Unknown numbers give "?".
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
		String mode = "?";
		// Needs more than 7 characters, so a value of exactly 7 gives "?" even though position 6
		// exists; only the digit at index 6 is checked.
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
		return lastFormat;
	}
}
