/*
 * Loads a cycle computer's raw memory dump, checks its header and device ID, and turns it into
 * 16-bit words in data. It then derives the device settings and a last-tour or transfer date, and
 * walks the memory as a ring of 8-word cells to build Tour objects. The constructor picks the
 * CCDevice by the configured name. setBike must come before scanCCData. For HAC5, setRawDataFile
 * must come before setCCData, and setCCData must succeed before scanCCData or the getters. data,
 * ccSettings, lastTourAt and tours are shared by the conversion, settings and scanning steps, and
 * tours keeps growing across scans.
 */
package de.dalvatec.device;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.util.Utils;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * CCDeviceHandler.<br>
 * Basic CC handler class for all different kinds of CC devices.
 */
public class CCDeviceHandler {

	/**
	 * The device name picks the parsing branch in convertData, detCicloSettings and scanCCData,
	 * and is the key for the device lookup.
	 */
	private String devName;
	private HashMap<String, CCDevice> ccDeviceList;
	private CCDevice ccDevice;
	/**
	 * Holds one 16-bit word per entry. For the binary devices each word is built from a byte pair
	 * starting at byte 6. For HAC4 and CM4XXM each word is parsed from a 4-digit hex field every 5
	 * bytes, and index 0 stays 0.
	 */
	private int[] data;
	private byte[] byteData;
	/**
	 * Read only in the HAC5 branch of detCicloSettings, where its modification time becomes the
	 * transfer date.
	 */
	private File rawDataFile;
	/** Tour record interval in seconds */
	private int recInterval;
	/**
	 * Filled by the device's getSettings and then extended with a date entry; the scan reads the
	 * next-free-cell, total distance, home altitude and pulse limit keys from it.
	 */
	private LinkedHashMap<String, CCSetting> ccSettings;
	/**
	 * Set only after both convertData and detCicloSettings have returned; the three getters throw
	 * while it is false.
	 */
	private boolean isCCData = false;
	/** All bike relevant data */
	private Hashtable<String, String> bikeData;
	/**
	 * Set by setBike; scanCCData refuses to run while it is false.
	 */
	private boolean isBikeData = false;
	/** Biker weight in kg */
	private double bikerWeight = 80;
	/** Biker height in m */
	private double bikerHeight = 1.8;
	/** Mass of bike in kg */
	private double bikeMass = 10;
	/** All the tours detected on the CC */
	private Vector<Tour> tours = new Vector<Tour>(200);
	/**
	 * Serves as the reference date for the year of each tour, because tour records carry month and
	 * day but no year.
	 */
	private Calendar lastTourAt = Calendar.getInstance();

	// Localisation
	private static Localizer local;
	private Locale loc;

	private Settings settings;

	private static Logger logger = Logger.getLogger(CCDeviceHandler.class.getName());

	/**
	 * Constructor
	 * 
	 * @param settings
	 *            Application settings
	 */
	public CCDeviceHandler(Settings settings) {

		devName = settings.getCcDevName();
		this.settings = settings;
		// The manager builds its device map once and returns that same map on every call, so all
		// handlers share the CCDevice instances.
		ccDeviceList = CCDeviceManager.getCCDeviceList();
		ccDevice = ccDeviceList.get(devName);
		// The field is static, so each new handler replaces the localizer used by every handler.
		local = Settings.getLocal();
		loc = local.getLoc();
	}

	/**
	 * Getter for the CC device name
	 * 
	 * @return CC device name
	 */
	public String getName() {
		return devName;
	}

	/**
	 * Getter for CC data
	 * 
	 * @return Array with CC data int[]
	 * @throws NoCCDeviceException
	 *             Exception if no CC data is loaded
	 */
	public int[] getCCData() throws NoCCDeviceException {

		// Returns the internal array itself, so changes by the caller reach this handler.
		if (isCCData)
			return data;
		else
			throw new NoCCDeviceException("No raw data file loaded.");
	}

	/**
	 * Getter for CC tours
	 * 
	 * @return {@link Vector} with CC data {@link Tour}
	 * @throws NoCCDeviceException
	 *             Exception if no CC data is loaded
	 */
	public Vector<Tour> getCCTours() throws NoCCDeviceException {

		// Returns the live vector that scanCICloSportCCData appends to.
		if (isCCData)
			return tours;
		else
			throw new NoCCDeviceException("No raw data file loaded.");
	}

	/**
	 * Getter for CC settings
	 * 
	 * @return Linked hash map with CC settings String LinkedHashMap<String,
	 *         CCSetting>
	 * @throws NoCCDeviceException
	 *             Exception if no CC data is loaded
	 */
	public LinkedHashMap<String, CCSetting> getCCSettings() throws NoCCDeviceException {

		if (isCCData)
			return ccSettings;
		else
			throw new NoCCDeviceException("No raw data file loaded.");
	}

	/**
	 * Setter for bike data array
	 * 
	 * @param bikeData
	 *            Bike data array with Hash table
	 */
	public void setBike(Hashtable<String, String> bikeData) {

		this.bikeData = bikeData;
		// Requires a numeric "weight" entry. A missing or non-numeric entry throws here, before
		// isBikeData is set.
		bikeMass = Double.parseDouble(bikeData.get("weight").toString());
		isBikeData = true;
	}

	/**
	 * Setter for the biker values relevant
	 * 
	 * @param bikerWeight
	 *            Biker weight in kg
	 * @param bikerHeight
	 *            Biker size in cm
	 */
	public void setBikerValues(int bikerWeight, int bikerHeight) {

		this.bikerWeight = bikerWeight;
		// Converts centimetres to metres, e.g. 180 becomes 1.8.
		this.bikerHeight = bikerHeight / 100.0;
	}

	public void setRawDataFile(File rawDataFile) {

		// Must be set before setCCData for HAC5, because detCicloSettings reads its modification
		// time.
		this.rawDataFile = rawDataFile;
	}

	/**
	 * Setter for CC data converted to byte array
	 * 
	 * @param byteData
	 *            CC data array in byte array
	 * @throws Exception
	 *             CC device exception
	 */
	public void setCCData(byte[] byteData) throws Exception {

		// Stored first because convertData reads the field. On any failure the flag is cleared,
		// the bytes are dropped and the exception is rethrown, though data and ccSettings may keep
		// partial results.
		this.byteData = byteData;
		System.out.println("a G U  " + byteData);
		try {
			// convertData must run first, because detCicloSettings reads words from data.
			convertData();
			detCicloSettings();
			isCCData = true;
		} catch (Exception e) {
			isCCData = false;
			this.byteData = null;
			throw e;
		}
	}

	/**
	 * Getter for an integer from byte array in little endian format.
	 * 
	 * @param byteData
	 *            Data array in byte array
	 * @param offset
	 *            Offset in byte array
	 * @return Integer from byte array
	 */
	private int getIntFromLittleEndian(byte[] byteData, int offset) {

		// Treats the byte at offset+1 as the high byte and the byte at offset as the low byte. An
		// offset at the array's last index throws an index exception.
		return Utils.unsign(byteData[offset + 1]) * 256 +
				Utils.unsign(byteData[offset]);
	}

	/**
	 * Converts CC raw data to an integer array.
	 * 
	 * @throws Exception
	 *             CC exception if data format is wrong
	 */
	private void convertData() throws Exception {

		// The first four bytes must read "AFRO"; an array shorter than four bytes throws before
		// the check.
		String line = new String(byteData, 0, 4);
		if (!line.equals("AFRO")) {
			String msg = "ERROR: Wrong file header.\n" +
					"It seams, that this file is no CicloSport raw data file!\n";
			System.err.println(msg);
			isCCData = false;
			logger.severe(msg);
			throw new NoCCDeviceException("Wrong file header. No CicloSport raw data file.");
		} else {
			// The single & evaluates both operands, so the word at byte 262 is read for HAC5 as
			// well, and the word at byte 902 is read for the HAC4 models.
			if (devName.equals("HAC4Pro") | devName.equals("HAC4000") | devName.equals("HAC5")) { // HAC4Pro,
				// HAC4000
				if ((getIntFromLittleEndian(byteData, 262) != 0xC831) & devName.startsWith("HAC4")) {
					String msg = "ERROR: Wrong CC ID.\n" +
							"It seams, that this file is no CicloSport " +
							devName +
							" raw data file!\n";
					System.err.println(msg);
					isCCData = false;
					logger.severe(msg);
					throw new NoCCDeviceException("Wrong CycleComputer ID. No CicloSport " +
							devName +
							" raw data file.");
				}
				if ((getIntFromLittleEndian(byteData, 902) != 0x4F42) & devName.equals("HAC5")) {
					String msg = "ERROR: Wrong CC ID.\n" +
							"It seams, that this file is no CicloSport " +
							devName +
							" raw data file!\n";
					System.err.println(msg);
					isCCData = false;
					logger.severe(msg);
					throw new NoCCDeviceException("Wrong CycleComputer ID. No CicloSport " +
							devName +
							" raw data file.");
				}
				// Trailing checksum bytes are left out of the word count.
				int checksumlength = 5; // HAC4Pro, HAC4000
				if (devName.equals("HAC5"))
					checksumlength = 2;
				// The 6 header bytes and the checksum are removed, and the rest is halved into
				// words; e.g. a raw size of 1000 bytes on HAC5 gives (1000-6-2)/2 = 496 words.
				int dataCount = (ccDevice.getRawDataSize() - 6 - checksumlength) / 2;
				data = new int[dataCount];
				for (int i = 0; i < dataCount; i++) {
					try {
						// A byte array shorter than the device's raw size triggers an index
						// exception, which is reported as a format error.
						data[i] = getIntFromLittleEndian(byteData, 6 + i * 2);
					} catch (Exception e) {
						String msg = "ERROR: Wrong data format (no integer).\n" +
								"It seams, that this file is no CicloSport raw data file!\n";
						System.err.println(msg);
						isCCData = false;
						logger.severe(msg);
						throw new NoCCDeviceException("Wrong data format. No CicloSport raw data file.");
					}
				}
			} else { // HAC4, CM4XXM
				// Each 5-byte field holds 4 hex digits plus one separator byte. The loop starts at
				// field 1 because field 0 holds the header.
				int dataCount = ccDevice.getRawDataSize() / 5;
				data = new int[dataCount];
				for (int i = 1; i < dataCount; i++) {
					// An array shorter than i*5+4 bytes throws an index exception that is not
					// converted to NoCCDeviceException.
					line = new String(byteData, i * 5, 4);
					if (line == null) {
						String msg = "ERROR: Wrong file format.\n" +
								"It seams, that this file is no CicloSport raw data file!\n";
						System.err.println(msg);
						isCCData = false;
						logger.severe(msg);
						throw new NoCCDeviceException("Wrong file format. No CicloSport raw data file.");
					}
					try {
						// Parses the field as hex, e.g. "00AA" gives 170.
						data[i] = Integer.parseInt(line, 16);
					} catch (NumberFormatException e) {
						String msg = "ERROR: Wrong data format (no integer).\n" +
								"It seams, that this file is no CicloSport raw data file!\n";
						System.err.println(msg);
						isCCData = false;
						logger.severe(msg);
						throw new NoCCDeviceException("Wrong data format. No CicloSport raw data file.");
					}
				}
				// Word 129 is compared with three ID constants, each tied to a device name; a
				// value matching none of them passes.
				if ((data[129] == 0xB735) & !devName.equals("HAC4")) {
					String msg = "ERROR: Wrong CC ID.\n" +
							"It seams, that this file is no CicloSport " +
							devName +
							" raw data file!\n";
					System.err.println(msg);
					isCCData = false;
					logger.severe(msg);
					throw new NoCCDeviceException("Wrong CycleComputer ID. No CicloSport " +
							devName +
							" raw data file.");
				}
				if ((data[129] == 0xB723) & !devName.startsWith("CM4")) {
					String msg = "ERROR: Wrong CC ID.\n" +
							"It seams, that this file is no CicloSport " +
							devName +
							" raw data file!\n";
					System.err.println(msg);
					isCCData = false;
					logger.severe(msg);
					throw new NoCCDeviceException("Wrong CycleComputer ID. No CicloSport " +
							devName +
							" raw data file.");
				}
				if ((data[129] == 0xB734) & devName.equals("HAC4")) {
					String msg = "ERROR: Wrong CC ID.\n" +
							"This program only supports CicloSport " +
							devName +
							" ISO unit raw data!\n";
					System.err.println(msg);
					isCCData = false;
					logger.severe(msg);
					throw new NoCCDeviceException("This program only supports CicloSport " +
							devName +
							" ISO unit raw data!");
				}
			}
		}
		// Reached only when every header, ID and format check has passed.
		isCCData = true;
	}

	/**
	 * Determines the CC settings
	 */
	private void detCicloSettings() {

		ccSettings = ccDevice.getSettings(data);
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, loc);

		// detect date/time of last tour transfered
		if (devName.equals("HAC4")) {
			// Month is the high byte of word 144 and day is its low byte; e.g. 0x0C1F splits into
			// 0x0C and 0x1F before hexstr2int. The -1 turns the month into Calendar's zero-based
			// form. Time-of-day fields keep their values from getInstance.
			lastTourAt.set(Utils.hexstr2int(data[143]), Utils.hexstr2int(data[144] / 256) - 1,
					Utils.hexstr2int(data[144] % 256));
			ccSettings.put("ccDevLastTourAt",
					new CCSetting("ccDevLastTourAt", (int) (lastTourAt.getTimeInMillis() / 1000),
							df.format(lastTourAt.getTime()), "[tt.mm.jjjj]"));
		} else if (devName.equals("HAC4Pro") | devName.equals("HAC4000")) {
			// Same split as HAC4, but uses words 130 and 129 and stores the result as a transfer
			// date.
			lastTourAt.set(Utils.hexstr2int(data[130]), Utils.hexstr2int(data[129] / 256) - 1,
					Utils.hexstr2int(data[129] % 256));
			ccSettings.put("ccDevTransferAt",
					new CCSetting("ccDevTransferAt", (int) (lastTourAt.getTimeInMillis() / 1000),
							df.format(lastTourAt.getTime()), "[tt.mm.jjjj]"));
		} else if (devName.equals("HAC5")) {
			try {
				// A null file causes a RuntimeException that is caught, and the current time is
				// used instead. A missing file makes lastModified return 0, which yields the
				// epoch.
				lastTourAt.setTimeInMillis(rawDataFile.lastModified());
			} catch (RuntimeException e) {
				lastTourAt.setTime(new Date());
			}
			ccSettings.put("ccDevTransferAt",
					new CCSetting("ccDevTransferAt", (int) (lastTourAt.getTimeInMillis() / 1000),
							df.format(lastTourAt.getTime()), "[tt.mm.jjjj]"));
		} else if (devName.startsWith("CM4")) {
			// CM4 devices keep the year in word 136 and month/day in word 135.
			lastTourAt.set(Utils.hexstr2int(data[136]), Utils.hexstr2int(data[135] / 256) - 1,
					Utils.hexstr2int(data[135] % 256));
			ccSettings.put("ccDevLastTourAt",
					new CCSetting("ccDevLastTourAt", (int) (lastTourAt.getTimeInMillis() / 1000),
							df.format(lastTourAt.getTime()), "[tt.mm.jjjj]"));
		}
	}

	/**
	 * Scans the CC data
	 * 
	 * @throws NoCCDeviceException
	 *             CC exception
	 */
	public void scanCCData() throws NoCCDeviceException {

		// Bike data must already be set, because every Tour built by the scan receives it.
		if (!isBikeData)
			throw new NoCCDeviceException("scanCCData: No bike data file loaded.");
		if (devName.startsWith("HAC") | devName.startsWith("CM4"))
			scanCicloSportCCData();
		else {
			logger.severe("CCDeviceHandler.scanCCData: Unknown CC devide.");
			throw new NoCCDeviceException("CCDeviceHandler.scanCCData: Unknown CC devide.");
		}

	}

	/**
	 * Reads the data for the data stream
	 */
	private void scanCicloSportCCData() {

		int balanceTime, mark, numRecords, memOffset, startAltTour, odoLastTour, ltYear, numInterval, recLength;
		String tourName;
		boolean freememEqualStartdOfTour = false;
		boolean isTourData = false;
		boolean isCCRecord;
		CCSetting ccSet;

		// Scanning starts at the next free cell. Since the memory is a ring, the oldest stored
		// cells follow this pointer.
		ccSet = ccSettings.get("iccDevNextFreeMemoryCell");
		memOffset = ccSet.valueInt;
		// The +1 converts to a 1-based month so it can be compared with the device's getMonth.
		int lastTourYear = lastTourAt.get(Calendar.YEAR);
		int lastTourMonth = lastTourAt.get(Calendar.MONTH) + 1;
		ccSet = ccSettings.get("ccDevTotalDist");
		odoLastTour = ccSet.valueInt;
		ccSet = ccSettings.get("ccDevHomeAlt");
		startAltTour = ccSet.valueInt;

		// Builds the tour for the cells after the free pointer. It is added only when a 0xBB cell
		// and then a 0xDD cell follow.
		Tour tour = new Tour(local.getBundleStr("ccFreeMemName"), startAltTour, 80, odoLastTour, loc);
		tour.setAltThreshold(settings.getAltThreshold());

		// A low byte of 0xAA marks a tour-start cell. Its layout is +2 day, +3 month, +4/+5
		// odometer low/high word, +6 start altitude and +7 start pulse.
		if ((data[memOffset] % 256) == 0xAA) {
			freememEqualStartdOfTour = true;
			// Distance combines the low word with the high word shifted by 16 and is scaled by
			// 1000; e.g. low 5 and high 1 give 1000*(5+65536) = 65541000.
			tour.setOdo(1000 * (data[memOffset + 4] + (data[memOffset + 5] << 16)));
			tour.setStartAlt(ccDevice.getStartAltimeter(data[memOffset + 6]));
			tour.setStartPulse(ccDevice.getStartPulse(data[memOffset + 7]));
			// A record month later than the last-tour month belongs to the previous year; e.g.
			// last tour in month 3 of year Y and record month 11 gives Y-1.
			ltYear = ((lastTourMonth) < ccDevice.getMonth(data[memOffset + 3])) ? lastTourYear - 1 : lastTourYear;
			Calendar tourStartDate = ccDevice.getDate(ltYear, data[memOffset + 3], data[memOffset + 2]);
			tour.setStartDate(tourStartDate);
			tour.setMode(ccDevice.getMode(data[memOffset]));
			recInterval = ccDevice.getInterval(data[memOffset]);
			tour.setInterval(recInterval);
			tour.setCCDevice(devName);
			// The name is yyMMddHHmm, with each part zero-padded to two digits.
			tour.setName(Utils.pad(tourStartDate.get(Calendar.YEAR) % 100, 2, 10) +
					Utils.pad(tourStartDate.get(Calendar.MONTH) + 1, 2, 10) +
					Utils.pad(tourStartDate.get(Calendar.DATE), 2, 10) +
					Utils.pad(tourStartDate.get(Calendar.HOUR_OF_DAY), 2, 10) +
					Utils.pad(tourStartDate.get(Calendar.MINUTE), 2, 10));
		} else { // Freier Speicher auf dem CicloComputer
			// Marks that no tour start cell lies at the free pointer.
			tour.setStartDate(1970, 1, 1, 0, 0);
			tour.setMode(ccDevice.getDefaultMode());
			recInterval = ccDevice.getInterval(data[memOffset]);
			tour.setInterval(recInterval);
		}
		tour.setFreememEqualStartdOfTour(freememEqualStartdOfTour);
		tour.setBikeAndBiker(bikeData, bikeMass, bikerWeight, bikerHeight);
		tour.setCCSettings(ccSettings);
		// When the device has no pulse limits, the range defaults to 120 to 180.
		if (ccSettings.containsKey("ccDev1stUpperPulseLimit")) {
			ccSet = ccSettings.get("ccDev1stUpperPulseLimit");
			tour.setBikerPulseMax(ccSet.valueInt);
			ccSet = ccSettings.get("ccDev1stLowerPulseLimit");
			tour.setBikerPulseMin(ccSet.valueInt);
		} else {
			tour.setBikerPulseMax(180);
			tour.setBikerPulseMin(120);
		}

		// Visits a fixed number of cells, whatever markers are found.
		for (int rec = 0; rec < ccDevice.getNumberOfDatasets(); rec++) {
			// Tour StartDate/Time record is available:
			if (((data[memOffset] % 256) == 0xAA) & (!freememEqualStartdOfTour)) {
				// Replaces the current tour with a new one, so a tour not yet closed by 0xDD is
				// not added. Record data is ignored until a 0xBB cell arrives.
				isTourData = false;

				System.out.print("AA Offset: " + Utils.pad(memOffset, 4) + "   ");
				logger.info("AA Offset: " + Utils.pad(memOffset, 4) + "   ");
				ltYear = ((lastTourMonth) < ccDevice.getMonth(data[memOffset + 3])) ? lastTourYear - 1 : lastTourYear;
				Calendar tourStartDate = ccDevice.getDate(ltYear, data[memOffset + 3], data[memOffset + 2]);
				tourName = Utils.pad(tourStartDate.get(Calendar.YEAR) % 100, 2, 10) +
						Utils.pad(tourStartDate.get(Calendar.MONTH) + 1, 2, 10) +
						Utils.pad(tourStartDate.get(Calendar.DATE), 2, 10) +
						Utils.pad(tourStartDate.get(Calendar.HOUR_OF_DAY), 2, 10) +
						Utils.pad(tourStartDate.get(Calendar.MINUTE), 2, 10);
				System.out.print("Start Alti: " + ccDevice.getStartAltimeter(data[memOffset + 6]) + "   ");
				logger.info("Start Alti: " + ccDevice.getStartAltimeter(data[memOffset + 6]) + "   ");
				tour = new Tour(tourName, ccDevice.getStartAltimeter(data[memOffset + 6]),
						ccDevice.getStartPulse(data[memOffset + 7]), 1000 * (data[memOffset + 4] + (data[memOffset + 5] << 16)), loc);
				tour.setAltThreshold(settings.getAltThreshold());
				tour.setStartDate(tourStartDate);
				tour.setMode(ccDevice.getMode(data[memOffset]));
				recInterval = ccDevice.getInterval(data[memOffset]);
				tour.setInterval(recInterval);
				tour.setCCDevice(devName);
				tour.setBikeAndBiker(bikeData, bikeMass, bikerWeight, bikerHeight);
				tour.setCCSettings(ccSettings);
				if (ccSettings.containsKey("ccDev1stUpperPulseLimit")) {
					ccSet = ccSettings.get("ccDev1stUpperPulseLimit");
					tour.setBikerPulseMax(ccSet.valueInt);
					ccSet = ccSettings.get("ccDev1stLowerPulseLimit");
					tour.setBikerPulseMin(ccSet.valueInt);
				} else {
					tour.setBikerPulseMax(180);
					tour.setBikerPulseMin(120);
				}
				tour.setFreememEqualStartdOfTour(freememEqualStartdOfTour);
			}
			// last tour entry:
			else if (((data[memOffset] % 256) == 0xDD) & isTourData) {
				System.out.print("DD Offset: " + Utils.pad(memOffset, 4) + "   ");
				logger.info("DD Offset: " + Utils.pad(memOffset, 4) + "   ");
				// Clearing this lets the next 0xAA cell open a new tour; until then it stays true
				// only when the loop began on a start cell.
				freememEqualStartdOfTour = false;
				// data cells after the end belong to no tour until the next 0xBB
				isTourData = false;
				// Added only when a 0xBB cell was seen since the last start cell.
				tours.add(tour);
				System.out.println(tours.size() + " Tourname: " + tour.getName() + "  " +
						tour.getStartDate() + "  " + tour.getStartTime() + "  " + tour.getDist() + "  "
						+ tour.getRecTime() + "  " + tour.getInterval());
				logger.info(tours.size() + " Tourname: " + tour.getName() + "  " +
						tour.getStartDate() + "  " + tour.getStartTime() + "  " + tour.getDist() + "  "
						+ tour.getRecTime() + "  " + tour.getInterval());
			}
			// tour record data:
			else {
				// 0xBB begins a tour's record data. 0xCC cells carry a partial count, and any
				// other cell inside tour data is read as six full intervals.
				if (((data[memOffset] % 256) == 0xBB) & (!isTourData))
					isTourData = true;
				isCCRecord = false;
				if ((data[memOffset] % 256) == 0xCC)
					isCCRecord = true;
				if (isTourData) {
					// A recInterval of 0 makes the next division throw ArithmeticException.
					balanceTime = ccDevice.getBalanceTime(data[memOffset + 1]);
					mark = ccDevice.getMark(data[memOffset + 1]);
					numInterval = (balanceTime / recInterval) + 1;
					// A 0xCC cell holds numInterval records, other cells six records read from
					// words +2 to +7.
					numRecords = isCCRecord ? numInterval : 6;
					recLength = 0;
					// For a 0xBB cell with a non-zero mark, the marker is set in iteration
					// numInterval at mark % recInterval. With six records, this can only happen
					// when numInterval is 6 or less.
					for (int i = 1; i <= numRecords; i++) {
						if (((i == numInterval) & (mark != 0)) & ((data[memOffset] % 256) == 0xBB))
							tour.setMarker(mark % recInterval); // set marker
						if (isCCRecord) {
							// Example with balanceTime 50 and interval 20: numInterval is 3 and
							// the record lengths are 20, 20 and 10. With balanceTime 40 the last
							// length stays 20, because 40 % 20 is 0.
							recLength = (i == numRecords) & ((balanceTime % recInterval) != 0) ? balanceTime % recInterval : recInterval;
						} else
							recLength = recInterval;
						tour.addIncRecord(ccDevice.getIncDist(data[memOffset + 1 + i]),
								ccDevice.getIncAlt(data[memOffset + 1 + i]), ccDevice.getIncPulse(data[memOffset + 1 + i]),
								ccDevice.getCadence(data[memOffset + 1]), ccDevice.getTemperature(data[memOffset]),
								recLength);

					}
				}
			}
			// Each cell is 8 words. Reaching the memory length wraps back to the first tour-data
			// cell, so the scan follows the ring.
			memOffset += 8;
			if (memOffset >= ccDevice.getLengthOfMemory()) // this makes the
				// CC memory
				// ringlike
				memOffset = ccDevice.getOffsetTourDataStart();
		}
	}
}
