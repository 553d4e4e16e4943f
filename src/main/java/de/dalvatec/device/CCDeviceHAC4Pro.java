/*
 * Describes one cycle computer model to the surrounding device framework: the no-argument
 * constructor fills the inherited fields for identity, serial transfer and raw memory layout, and
 * the remaining methods decode this model's stored 16-bit words. validateRawData checks a raw
 * file's header marker and hardware byte, then walks the rest of the file as little-endian words.
 * getSettings reads configuration and lifetime totals from an int array indexed by word address.
 * The small get... methods split packed record words into pulse, distance, altitude, mode and time
 * fields, often using the high byte (val / 256) and low byte (val % 256) separately.
 */
package de.dalvatec.device;

import de.dalvatec.rxtx.SerialParameters;
import de.dalvatec.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Handles CicloSport HAC4Pro specific hardware requirements.
 */
public class CCDeviceHAC4Pro extends CCDevice {
	// The "raw" hardware identifier, stored at offset 4 of the raw data header.
	private static final byte RAW_HARDWARE_ID = (byte)0x2;  
	
	
	public CCDeviceHAC4Pro() {
		//Common CicloComputer settings:
		ccDeviceId				= 51249;
		ccOffsetDeviceId		= 0x106;
		ccDeviceName			= "HAC4Pro";
		ccDeviceManufacturer	= "CicloSport®";
		fileExtension			= "dat";
		canReadFromDevice		= true;
		automaticReadFromDevice	= false;
		//Raw Data specific values for the HAC4Pro:
		startSequenceSize					= 6;
		// Depends on startSequenceSize being assigned first; reordering these two lines would
		// allocate an empty array.
		startSequence						= new byte[startSequenceSize];
		rawDataSize							= 65691;
		startCommandSerialTransfer			= 0;
		offsetTourDataStart					= 0x00A0;
		recordLength						= 16;       // recordLength is in bytes!
		numberOfDatasets					= 4076;
		// 4076 records * (16 / 2) words + 0xA0 = 32768 = 0x8000, the word address where
		// getSettings starts reading the device configuration.
		lengthOfMemory						= numberOfDatasets * (recordLength / 2) + offsetTourDataStart;
		// Uses the override below, so the defaults carry 9600 baud and an empty port name.
		portParams							= getPortParams("");
		
		
		
	}
	/**
	 * Constructor 
	 * Sets all device dependent variables and overrides the device name.
	 * @param deviceName
	 */
	public CCDeviceHAC4Pro(String deviceName) {
		// Runs all default assignments first, so the supplied name is the only value that differs.
		this();
		this.ccDeviceName = deviceName;
	}

	@Override
	public SerialParameters getPortParams(String port){
		// The baud rate and frame settings are fixed; only the port name comes from the caller.
		return new SerialParameters(port, 9600, 0, 0, 8, 1, 0);
	}
	
	/**
	 * This routine validates a rawData file:
	 * 1. Check the first 4 Bytes of the startSequence
	 * 2. Check the hardware identifier
	 * 3. Compute the checksum and read the stored value
	 * @param fileName
	 */
	@Override public boolean validateRawData(String fileName){
		// Stays false unless every step completes; a missing file or any other exception falls
		// through to the final return with false.
		boolean isValid = false;
		BufferedInputStream inStream = null;
	    try {

	    	
	    	// The six header bytes are four marker characters, the hardware byte at index 4 and
	    	// one byte that is not checked; the buffer is reused later for the trailing four
	    	// characters.
	    	byte[] bufferHeader = new byte[6];
		    byte[] bufferData = new byte[2];
			//Prepare the file-stream
			File dataFile = new File(fileName);
			inStream = new BufferedInputStream(new FileInputStream(dataFile));
			
	    	//****************************************
		    // Start with the checks:
		    inStream.read(bufferHeader);
		    //Step 1: Check the first 4 Bytes
		    if (!"AFRO".equalsIgnoreCase(new String(bufferHeader, 0, 4))) return false;

		    //Step 2: Check the hardware identifier
		    if (bufferHeader[4] != RAW_HARDWARE_ID) return false;
		    
		    //Step 3: Compute the checksum, from address 0x6
		    int streamPointer = 0x6;
		    int checksum = 0x0000;
		    int lastValue = 0x0000;
		    
		    // Starts at byte 6 and stops before 0x10096, which is (0x10096 - 6) / 2 = 32840 words,
		    // or earlier at end of file.
		    while (streamPointer < 0x10096 && inStream.read(bufferData) != -1){
				// Adds the word read in the previous pass, so the last word read before the
				// trailer never enters the sum; the total is kept to 16 bits, e.g. 0xFFFF + 0x0002
				// gives 0x0001.
				checksum = (checksum + lastValue) & 0xFFFF;
				// Little-endian: bytes 0x34, 0x12 give 0x1234.
				lastValue = (((int)bufferData[0] & 0xFF) <<  0) +
							(((int)bufferData[1] & 0xFF) <<  8);
				streamPointer = streamPointer + 0x2;
		    }
		    //Now read the last value stored in the file
			inStream.read(bufferHeader);
			// The trailing four characters are parsed as hex only to reject the file; non-hex text
			// throws NumberFormatException and the method returns false.
			lastValue = Integer.parseInt(new String(bufferHeader,0,4), 16);
			
		    // The computed checksum is not compared against the stored value.
		    isValid = true;

	    } catch (NumberFormatException e) {
    	    // Not everything is hex ....
    	    return false;
    	} catch (FileNotFoundException e){
			// This is not critical ...
		} catch (Exception e ) {
			// Other failures leave isValid false.
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the early returns in steps 1 and 2 and the
			// NumberFormatException path.
			if(inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	    
		return isValid;
		
	}
	/**
	 * Load the devices setting from from Device dependent raw-data.
	 * 
	 * @param data	the raw HEX data
	 */
	@Override
	public LinkedHashMap<String, CCSetting> getSettings(int[] data) {
		// data must reach at least index 0x8022; a LinkedHashMap keeps the settings in the order
		// they are put.
		LinkedHashMap<String,CCSetting> settings = new LinkedHashMap<String,CCSetting>(21);
		
		settings.put("ccDevWheelperimeter"				, new CCSetting("ccDevWheelperimeter", 				data[0x8003], String.valueOf(data[0x8003]), "mm"));
		settings.put("ccDevWheelperimeter2"				, new CCSetting("ccDevWheelperimeter2", 			data[0x8004], String.valueOf(data[0x8004]), "mm"));
		// The sex flag is the upper nibble of the high byte: 0x1000 gives 0x10, then 1, shown as
		// female; any other value is shown as male.
		int sex = (data[0x8005] / 256 & 0xf0) >> 4;
		settings.put("ccDevBikerSex"					, new CCSetting("ccDevBikerSex", 					sex, sex==1 ? "female" : "male", ""));
		settings.put("ccDevWeight"						, new CCSetting("ccDevWeight", 						data[0x8006], String.valueOf(data[0x8006]), "kg"));
		settings.put("ccDevBikerWeight"					, new CCSetting("ccDevBikerWeight", 				data[0x8008], String.valueOf(data[0x8008]), "kg"));
		settings.put("ccDevBikerAge"					, new CCSetting("ccDevBikerAge", 					data[0x8009], String.valueOf(data[0x8009]), "a"));
		settings.put("ccDevBikerFitness"				, new CCSetting("ccDevBikerFitness", 				data[0x800A], String.valueOf(data[0x800A]), ""));
		settings.put("ccDevBikerQuiescentPulse"			, new CCSetting("ccDevBikerQuiescentPulse", 		data[0x800C], String.valueOf(data[0x800C]), "bpm"));
		
		int homeAlt = 0;
		homeAlt = data[0x8000];
		settings.put("ccDevHomeAlt"						, new CCSetting("ccDevHomeAlt", 					homeAlt, String.valueOf(homeAlt), "m"));
		settings.put("ccDev1stUpperPulseLimit"			, new CCSetting("ccDev1stUpperPulseLimit", 			data[0x800D], String.valueOf(data[0x800D]), "bpm"));
		settings.put("ccDev1stLowerPulseLimit"			, new CCSetting("ccDev1stLowerPulseLimit", 			data[0x800E], String.valueOf(data[0x800E]), "bpm"));
		settings.put("ccDev2ndUpperPulseLimit"			, new CCSetting("ccDev2ndUpperPulseLimit", 			data[0x800F], String.valueOf(data[0x800F]), "bpm"));
		settings.put("ccDev2ndLowerPulseLimit"			, new CCSetting("ccDev2ndLowerPulseLimit", 			data[0x8010], String.valueOf(data[0x8010]), "bpm"));
		// High byte holds minutes and low byte holds seconds; the numeric value is minutes * 60 +
		// seconds.
		settings.put("ccDevCountdown1"					, new CCSetting("ccDevCountdown1", 					Utils.hexstr2int(data[0x8011] / 256) * 60 + Utils.hexstr2int(data[0x8011] % 256), Utils.pad(data[0x8011] / 256, 2) + ":" + Utils.pad(data[0x8011] % 256, 2), "[mm:ss]"));
		settings.put("ccDevCountdown2"					, new CCSetting("ccDevCountdown2", 					Utils.hexstr2int(data[0x8012] / 256) * 60 + Utils.hexstr2int(data[0x8012] % 256), Utils.pad(data[0x8012] / 256, 2) + ":" + Utils.pad(data[0x8012] % 256, 2), "[mm:ss]"));
		 
		int odoMeter = 0;
		int odoMeter2 = 0;
		// Metres: data[0x8F] is kilometres, data[0x8D] counts 10000 km, and the low byte of 0x83
		// adds tens of metres, e.g. 1234, 1 and 50 give 11234500. A high count above about 214
		// overflows int.
		odoMeter  = (data[0x008F] + data[0x008D] * 10000) * 1000 + (data[0x0083] % 256) * 10;
		odoMeter2 = (data[0x0090] + data[0x008E] * 10000) * 1000 + (data[0x0084] % 256) * 10;
		
		settings.put("ccDevTotalDist"					, new CCSetting("ccDevTotalDist", 					odoMeter, String.valueOf(odoMeter), "m"));
		settings.put("ccDevTotalDist2"					, new CCSetting("ccDevTotalDist2", 					odoMeter2, String.valueOf(odoMeter2), "m"));
		// The low word counts metres up to 9999 and the second word adds multiples of 10000.
		settings.put("ccDevTotalHeightGain"				, new CCSetting("ccDevTotalHeightGain", 			data[0x0085] + data[0x0089] * 10000, String.valueOf(data[0x0085] + data[0x0089] * 10000), "m"));
		settings.put("ccDevTotalHeightGain2"			, new CCSetting("ccDevTotalHeightGain2", 			data[0x0086] + data[0x008A] * 10000, String.valueOf(data[0x0086] + data[0x008A] * 10000), "m"));
		settings.put("ccDevTotalHeightLoss"				, new CCSetting("ccDevTotalHeightLoss", 			data[0x0098] + data[0x009C] * 10000, String.valueOf(data[0x0098] + data[0x009C] * 10000), "m"));
		settings.put("ccDevTotalHeightLoss2"			, new CCSetting("ccDevTotalHeightLoss2", 			data[0x0099] + data[0x009D] * 10000, String.valueOf(data[0x0099] + data[0x009D] * 10000), "m"));
		//Total time: the digits are stored in hexadecimal form (hh, mm, ss), the upper byte of 0x83/0x84 adds further hours
		int totTime = ((data[0x0083] / 256) * 36000000 + Utils.hexstr2int(data[0x0093] / 256) * 360000 + Utils.hexstr2int(data[0x0093] % 256) * 3600 + Utils.hexstr2int(data[0x0091] / 256) * 60 + Utils.hexstr2int(data[0x0091] % 256));
		// Seconds: the high byte of 0x93 gives hundreds of hours, its low byte hours, and 0x91
		// gives minutes and seconds, e.g. 0x0123 and 0x4530 give 360000 + 82800 + 2700 + 30 =
		// 445530 s.
		settings.put("ccDevTotalTime"					, new CCSetting("ccDevTotalTime", 					totTime, Utils.formatTmSec(totTime), "[hhh:mm:ss]"));
		totTime = ((data[0x0084] / 256) * 36000000 + Utils.hexstr2int(data[0x0094] / 256) * 360000 + Utils.hexstr2int(data[0x0094] % 256) * 3600 + Utils.hexstr2int(data[0x0092] / 256) * 60 + Utils.hexstr2int(data[0x0092] % 256));
		settings.put("ccDevTotalTime2"					, new CCSetting("ccDevTotalTime2", 					totTime, Utils.formatTmSec(totTime), "[hhh:mm:ss]"));
		
		// The stored byte address is halved to give a word index, shown in hex next to the last
		// record cell.
		int nextFreeMemoryCell = (data[0x0095]) / 2;
		settings.put("iccDevLastCCRecordCell"				, new CCSetting("iccDevLastCCRecordCell", 			data[0x8022], (Integer.toString(data[0x8022],16)).toUpperCase(), ""));
		settings.put("iccDevNextFreeMemoryCell"				, new CCSetting("iccDevNextFreeMemoryCell", 			nextFreeMemoryCell, (Integer.toString(nextFreeMemoryCell,16)).toUpperCase(), ""));
		
		return settings;
	}

	/**
	 * The top nibble is read as a signed 4-bit value, then doubled: 0x7000 gives 14, and 0xF000
	 * gives 15 | 0xFFFFFFF8 = -1, then -2.
	 */
	@Override 			public int getIncPulse			(int val){  return ((val & 0xF000) >> 12 | ((val & 0x8000) == 0 ? 0 : (int)0xfffffff8)) * 2; }
	/**
	 * The low six bits count steps of 10, giving 0 to 630.
	 */
	@Override 			public int getIncDist			(int val){  return (val & 0x003f)  * 10; }
	/**
	 * Bits 6 to 11 form a signed 6-bit value with bit 11 as its sign; beyond 16 in either
	 * direction each step counts 7, so raw 20 gives 44 and raw -20 gives -44, for a range of -128
	 * to 121.
	 */
	@Override 			public int getIncAlt			(int val){ 
		int r = 0;
		if ((val & 0x0800) != 0){
			//Will use complement for the value:
			r = ((val & 0x0FC0 ) >> 6 | (int) 0xFFFFFFC0);
			if (r < -16){
				// Scaling by factor of 7 below -16
				r = -16 + (( r + 16 ) * 7);
			}			
		}else{
			r = (val & 0x0fc0) >> 6;
			if (r > 16){
				// Scaling by factor of 7 above 16
				r = 16 + (( r - 16 ) * 7);
			}
		}
		return r;
	}
	@Override 			public int getStartPulse		(int val){ return val % 256; }
	/**
	 * The cast to short sign-extends, so 0xFFFE gives -2.
	 */
	@Override 			public int getStartAltimeter	(int val){ return (int)((short) val); } //Returns the full 2 bytes
	@Override 			public String getDefaultMode	() { return "Bike1";}
	@Override 			public String getMode			(int val){
		String mode = "?";
		// The top nibble selects the mode; any code outside 1 to 4 yields "?".
		int modeVal = (val & 0xf000) >> 12;
		switch (modeVal) {
			case 1:  mode = "Run"; break;
			case 2:  mode = "Bike2"; break;
			case 3:  mode = "Bike1"; break;
			case 4:  mode = "Ski"; break;
			default: break;	}
		return mode;
	}
	@Override 			public int getMonth				(int val){ return Utils.hexstr2int(val / 256); }
	@Override 			public Calendar getDate			(int year, int date, int time) {
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based, hence the -1; seconds and milliseconds keep the current
		// time's values from getInstance, because this set overload does not touch them.
		cal.set(year, Utils.hexstr2int(date / 256) - 1, Utils.hexstr2int(date % 256), Utils.hexstr2int(time / 256), Utils.hexstr2int(time % 256));
		return cal;
	}
	@Override 			public int getMark				(int val){ return val / 256;}
	@Override 			public int getCadence			(int val){ return val % 256; }
	@Override 			public int getBalanceTime		(int val){ return val / 256; }
	@Override 			public int getTemperature		(int val){ return Utils.sign(val / 256); }
	@Override 			public int getInterval			(int val){ 
		int interval = 10;
		// Bits 8 to 11 hold the code; codes 0 to 3 map to 2, 5, 10 and 20, and any other code
		// falls back to 10, the same as code 2.
		int modeVal = (val & 0x0F00) >> 8;
		switch (modeVal) {
			case 0:  interval = 2; break;
			case 1:  interval = 5; break;
			case 2:  interval = 10; break;
			case 3:  interval = 20; break;
			default: break;	}
		return interval;
	}
}
