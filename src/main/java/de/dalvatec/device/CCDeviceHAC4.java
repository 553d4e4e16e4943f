package de.dalvatec.device;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Handles the CicloSport HAC4, the text format predecessor of the HAC4Pro.<br>
 * Its image starts with "AFRO" and holds one word per 5 characters (4 hex digits and a separator);
 * cell 0 is the header, cell 129 the unit id (0xB735 for ISO units), cells 143/144 the date of the
 * last tour in BCD (see CCDeviceHandler). The tour ring uses the cell protocol of the HAC4Pro
 * (0xAA/0xBB/0xCC/0xDD cells of 8 words), so its decoding of the ring words is kept.
 * The image size follows from the raw data buffers of the program (81930 bytes = 16386 cells:
 * header, 16384 memory words, checksum). Where the device keeps its totals and its ring pointer
 * is not known: those settings are given as "-" and the ring is scanned from its first cell.
 */
public class CCDeviceHAC4 extends CCDeviceHAC4Pro {

	/** Characters per cell: 4 hex digits and a separator */
	protected static final int CELL_SIZE = 5;

	/** Word index of the unit id */
	protected static final int ID_CELL = 129;

	public CCDeviceHAC4() {
		ccDeviceId				= 0xB735;
		// The id is at byte offset 129 * 5 = 645.
		ccOffsetDeviceId		= ID_CELL * CELL_SIZE;
		ccDeviceName			= "HAC4";
		automaticReadFromDevice	= false;
		// The dump size is 16386 * 5 = 81930 bytes.
		rawDataSize				= 16386 * CELL_SIZE;
		offsetTourDataStart		= 0x00A0;
		recordLength			= 16;
		lengthOfMemory			= 0x4000;
		// Cells of 16 bytes are 8 words: (0x4000 - 0xA0) / 8 = (16384 - 160) / 8 = 2028 cells.
		numberOfDatasets		= (lengthOfMemory - offsetTourDataStart) / (recordLength / 2);
	}

	/**
	 * Constructor
	 * @param deviceName name under which the device is registered
	 */
	public CCDeviceHAC4(String deviceName) {
		this();
		this.ccDeviceName = deviceName;
	}

	/**
	 * Checks the "AFRO" header, that every cell holds 4 hex digits and that the id cell names this
	 * model.
	 * @param fileName raw dump file
	 */
	@Override
	public boolean validateRawData(String fileName) {
		byte[] raw = new byte[rawDataSize];
		try (BufferedInputStream inStream = new BufferedInputStream(new FileInputStream(fileName))) {
			// A shorter file is rejected; bytes beyond rawDataSize are not read.
			if (inStream.readNBytes(raw, 0, rawDataSize) < rawDataSize) return false;
			if (!"AFRO".equals(new String(raw, 0, 4))) return false;
			// Cell 0 holds "AFRO", so checking starts at cell 1 and runs through cell 16385. The
			// separator character is not checked.
			for (int i = 1; i < rawDataSize / CELL_SIZE; i++) {
				int value = Integer.parseInt(new String(raw, i * CELL_SIZE, 4), 16);
				// The loop goes on after the id cell, because every cell must parse as hex.
				if (i == ID_CELL && value != ccDeviceId) return false;
			}
			return true;
		} catch (NumberFormatException e) {
			// A cell with non-hex text means the file is not an image of this model.
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The settings the program needs from every model. The image cells of the totals, the home
	 * altitude and the ring pointer are not known for this format.
	 */
	@Override
	public LinkedHashMap<String, CCSetting> getSettings(int[] data) {
		LinkedHashMap<String, CCSetting> settings = new LinkedHashMap<String, CCSetting>(8);
		settings.put("ccDevTotalDist",			new CCSetting("ccDevTotalDist", 0, "-", ""));
		settings.put("ccDevTotalTime",			new CCSetting("ccDevTotalTime", 0, "-", ""));
		settings.put("ccDevTotalHeightGain",	new CCSetting("ccDevTotalHeightGain", 0, "-", ""));
		settings.put("ccDevTotalHeightLoss",	new CCSetting("ccDevTotalHeightLoss", 0, "-", ""));
		settings.put("ccDevHomeAlt",			new CCSetting("ccDevHomeAlt", 0, "-", ""));
		// The ring pointer is the first ring cell, 0xA0 shown as "A0", so the scan covers the
		// whole ring.
		settings.put("iccDevNextFreeMemoryCell", new CCSetting("iccDevNextFreeMemoryCell", offsetTourDataStart,
				Integer.toString(offsetTourDataStart, 16).toUpperCase(), ""));
		return settings;
	}
}
