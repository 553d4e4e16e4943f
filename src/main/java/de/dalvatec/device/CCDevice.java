package de.dalvatec.device;

import de.dalvatec.rxtx.SerialParameters;

import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * CCDevice.<br>
 * Abstract base of every cycle computer model. A subclass constructor sets the description of the
 * model's raw memory image in the protected fields; the abstract methods decode the settings and
 * the words of the tour ring. CCDeviceHandler walks the ring and calls these methods per cell.
 */
public abstract class CCDevice {

	/** Identifier word of the model in the raw image */
	protected int ccDeviceId;
	/** Byte offset of the identifier word in the raw image */
	protected int ccOffsetDeviceId;
	protected String ccDeviceName;
	protected String ccDeviceManufacturer;
	/** Extension of the raw dump file */
	protected String fileExtension;
	protected boolean canReadFromDevice;
	protected boolean automaticReadFromDevice;
	/** Length of the image header: "AFRO", hardware id, software id */
	protected int startSequenceSize;
	protected byte[] startSequence;
	/** Number of bytes the device sends, which is also the size of a raw dump */
	protected int rawDataSize;
	/** Byte that starts a transfer */
	protected int startCommandSerialTransfer;
	/** Word index of the first cell of the tour ring */
	protected int offsetTourDataStart;
	/** Bytes per ring cell */
	protected int recordLength;
	/** Number of cells in the ring */
	protected int numberOfDatasets;
	/** Word index of the end of the ring, where it wraps to offsetTourDataStart */
	protected int lengthOfMemory;
	protected SerialParameters portParams;

	/**
	 * A raw dump must hold at least this many bytes.
	 */
	public int getRawDataSize() {
		return rawDataSize;
	}

	/**
	 * This counts cells, not words. With 16-byte cells one cell spans 8 words.
	 */
	public int getNumberOfDatasets() {
		return numberOfDatasets;
	}

	/**
	 * This is a word index, not a byte count.
	 */
	public int getLengthOfMemory() {
		return lengthOfMemory;
	}

	/**
	 * The ring scan wraps back to this word index after getLengthOfMemory.
	 */
	public int getOffsetTourDataStart() {
		return offsetTourDataStart;
	}

	/**
	 * @param port name of the serial port
	 * @return the line settings the model needs on that port
	 */
	public abstract SerialParameters getPortParams(String port);

	/**
	 * Checks header, hardware id and checksum of a raw dump file.
	 * @param fileName raw dump file
	 * @return true if the file is a raw image of this model
	 */
	public abstract boolean validateRawData(String fileName);

	/**
	 * Decodes the device settings from the words of the image. The map must hold at least
	 * iccDevNextFreeMemoryCell (word index where the ring scan starts), ccDevTotalDist and
	 * ccDevHomeAlt.
	 * @param data the words of the image
	 * @return settings by key
	 */
	public abstract LinkedHashMap<String, CCSetting> getSettings(int[] data);

	/** @return pulse change of one increment word */
	public abstract int getIncPulse(int val);

	/** @return distance change of one increment word */
	public abstract int getIncDist(int val);

	/** @return altitude change of one increment word */
	public abstract int getIncAlt(int val);

	/** @return start pulse from word 7 of a tour start cell */
	public abstract int getStartPulse(int val);

	/** @return start altitude from word 6 of a tour start cell */
	public abstract int getStartAltimeter(int val);

	/** @return mode of a tour whose start cell is not in the ring */
	public abstract String getDefaultMode();

	/** @return mode from word 0 of a tour start cell */
	public abstract String getMode(int val);

	/** @return month (1-12) from the date word of a tour start cell */
	public abstract int getMonth(int val);

	/**
	 * @param year year of the tour
	 * @param date date word (month, day) of a tour start cell
	 * @param time time word (hour, minute) of a tour start cell
	 * @return start of the tour
	 */
	public abstract Calendar getDate(int year, int date, int time);

	/** @return mark from word 1 of a data cell, 0 if none */
	public abstract int getMark(int val);

	/** @return seconds recorded in the last cell of a tour, from word 1 */
	public abstract int getBalanceTime(int val);

	/** @return cadence from word 1 of a data cell */
	public abstract int getCadence(int val);

	/** @return temperature from word 0 of a data cell */
	public abstract int getTemperature(int val);

	/** @return recording interval in seconds from word 0 of a tour start cell */
	public abstract int getInterval(int val);
}
