/*
 * Describes one cycling-computer model to the shared CCDevice framework. The constructor fixes the
 * memory layout, the start-sequence buffer and the serial settings. validateRawData checks a saved
 * dump's header and trailing 16-bit checksum. getSettings decodes the configuration and odometer
 * totals from an array of 16-bit words. The smaller get* methods each unpack one bit field from a
 * single record word.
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

public class CCDeviceHAC5 extends CCDevice {
	/**
	 * Byte expected at header offset 4, right after the four letters checked in validateRawData.
	 */
	private static final byte RAW_HARDWARE_ID = (byte)0x03;
	
	public CCDeviceHAC5() {
		ccDeviceId = 0x4F42;
		ccOffsetDeviceId = 902;
		ccDeviceName = "HAC5";
		ccDeviceManufacturer = "CicloSport\u00ae";
		fileExtension = "dat";
		canReadFromDevice = true;
		automaticReadFromDevice = true;
		//byte {'A', 'F', 'R', 'O', <HardwareID>, <SoftwareID> }
		startSequenceSize = 6;
		startSequence  = new byte[startSequenceSize];
		rawDataSize = 65544;
		startCommandSerialTransfer = 0xd8; 
		offsetTourDataStart = 1024;
		recordLength = 16;
		numberOfDatasets = 0x0F80;
		// With these values this is 1024 + 3968 * 16 / 2 = 1024 + 31744 = 32768.
		lengthOfMemory = offsetTourDataStart + numberOfDatasets * recordLength / 2;
		// Called with an empty port name because the HAC5 settings do not depend on the port, so
		// the values can be filled in before any port is chosen.
		portParams = getPortParams("");	
	}

	public CCDeviceHAC5(String deviceName) {
		this();
		ccDeviceName = deviceName;
	}

	@Override
	public SerialParameters getPortParams(String portName) {
		// Every call returns fixed 4800 baud settings; the port name is only passed through.
		SerialParameters portParameters = new SerialParameters(portName, 4800, 0, 0, 8, 1, 0);
		return portParameters;
	}
	
	@Override
	public boolean validateRawData(String fileName) {
		boolean isValid = false;
		byte[] bufferHeader = new byte[6];		
		byte[] bufferData = new byte[2];
		BufferedInputStream inStream = null;
		File dataFile;

		try{
			dataFile = new File(fileName);
			
			inStream = new BufferedInputStream(new FileInputStream(dataFile));									
			// A single read fills the 6-byte header; if the file is shorter, the unread bytes stay
			// zero and the header check fails.
			inStream.read(bufferHeader);										
			
			//Header check
			if("AFRO".equalsIgnoreCase(new String(bufferHeader,0,4))){
				//hardware test
				if(bufferHeader[4] == RAW_HARDWARE_ID) {				
					// value trails the loop by one word, so at end of stream value is the last
					// word and sum is the sum of all earlier words, masked to 16 bits. For
					// example, the words 0x0001, 0x0002, 0x0003 give sum 3 and value 3, so the
					// file is valid.
					int sum = 0;
					int value = 0;
					//checksum test: the last word holds the sum of all previous words
					while(inStream.read(bufferData) != -1){
						sum = (sum + value) & 0xFFFF;
						// Words are little-endian: the first byte is the low byte.
						value = ((bufferData[0] & 0xFF) << 0) + ((bufferData[1] & 0xFF) << 8);					
					}
					if(sum == value){
						isValid = true;
					} else {
						isValid = false;
					}
				}
			}
		}catch(NumberFormatException nfe){
			isValid = false;
		}catch(FileNotFoundException e){
			isValid = false;
		}catch(Exception e){
			// Any other failure is printed and the method returns false, because isValid keeps its
			// initial value.
			e.printStackTrace();
		} finally {
			// The stream is closed on every path, including a failed header or hardware check.
			if(inStream != null){
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return isValid;
	}

	@Override
	public LinkedHashMap<String, CCSetting> getSettings(int[] data) {
		// Indexes into data are word positions. Most totals below are 32-bit values split into a
		// low word and the following high word. A low word of 0xFFFF is treated as unset and gives
		// 0. For example, data[0x01C4] = 0x2345 and data[0x01C5] = 0x0001 give 0x12345 = 74565 m.
		LinkedHashMap<String, CCSetting> settings = new LinkedHashMap<String, CCSetting>(21);
		int odoMeter = 0;
		int odoMeter2 = 0;
		int odoMeterRDS = 0;
		int totHeight = 0;
		int totTime = 0;
		int totEnergy = 0;
		int homeAlt = 0;
		
		//Wheelperimeter
		settings.put("ccDevWheelperimeter", new CCSetting("ccDevWheelperimeter", data[67], String.valueOf(data[67]), "mm"));
		settings.put("ccDevWheelperimeter2", new CCSetting("ccDevWheelperimeter2", data[259], String.valueOf(data[259]), "mm"));

		//BikerSex
	    int sex = (data[13] % 256) & 0xF;
	    settings.put("ccDevBikerSex", new CCSetting("ccDevBikerSex", sex, (sex == 0)? "female" : "male", ""));
	    
	    //BikerWeight
	    int bikerWeight = data[12] / 256;
	    settings.put("ccDevBikerWeight", new CCSetting("ccDevBikerWeight", bikerWeight, String.valueOf(bikerWeight), "kg"));
	    
	    //BikerAge
	    settings.put("ccDevBikerAge", new CCSetting("ccDevBikerAge", (108 - (data[11] / 256)), String.valueOf(108 - (data[11]/256)), "a"));
	    
	    //BikerFitness
	    settings.put("ccDevBikerFitness", new CCSetting("ccDevBikerFitness", data[13] / 256, String.valueOf(data[13] / 256), ""));
	    
	    //BikerEnergyconsumption
	    totEnergy = (data[0x01CA] == 0xFFFF) ? 0 : (data[0x01CA] + (data[0x01CB] << 16));
	    settings.put("ccDevBikerEnergyConsumption", new CCSetting("ccDevBikerEnergyConsumption", totEnergy, String.valueOf(totEnergy), "kcal"));
	    
	    // The three energy totals sit at low-word offsets 0x01CA, 0x01D4 and 0x01DE, one for each
	    // of Bike1, Bike2 and RDS.
	    totEnergy = (data[0x01D4] == 0xFFFF) ? 0 : (data[0x01D4] + (data[0x01D5] << 16));
	    settings.put("ccDevBikerEnergyConsumption2", new CCSetting("ccDevBikerEnergyConsumption2", totEnergy, String.valueOf(totEnergy), "kcal"));
	    
	    totEnergy = (data[0x01DE] == 0xFFFF) ? 0 : (data[0x01DE] + (data[0x01DF] << 16));
	    settings.put("ccDevBikerEnergyConsumptionRDS", new CCSetting("ccDevBikerEnergyConsumptionRDS", totEnergy, String.valueOf(totEnergy), "kcal"));
	    
	    //HomeAltitude
	    homeAlt = 0;
	    // Home altitude is not read from data and is always reported as 0.
	    settings.put("ccDevHomeAlt", new CCSetting("ccDevHomeAlt", homeAlt, String.valueOf(homeAlt), "m"));
	    
	    //1stUpperPulseLimit, 1stLowerPulseLimit
	    settings.put("ccDev1stUpperPulseLimit", new CCSetting("ccDev1stUpperPulseLimit", data[14] / 256, String.valueOf(data[14] / 256), "bpm"));
	    // Each pulse-limit word packs the upper limit in the high byte and the lower limit in the
	    // low byte, e.g. 0xAA78 gives 170 and 120.
	    settings.put("ccDev1stLowerPulseLimit", new CCSetting("ccDev1stLowerPulseLimit", data[14] % 256, String.valueOf(data[14] % 256), "bpm"));
	    
	    //2ndUpperPulseLimit, 2ndLowerPulseLimit
	    settings.put("ccDev2ndUpperPulseLimit", new CCSetting("ccDev2ndUpperPulseLimit", data[15] / 256, String.valueOf(data[15] / 256), "bpm"));
	    settings.put("ccDev2ndLowerPulseLimit", new CCSetting("ccDev2ndLowerPulseLimit", data[15] % 256, String.valueOf(data[15] % 256), "bpm"));
	    
	    //Countdown1
	    settings.put("ccDevCountdown1", new CCSetting("ccDevCountdown1", (data[16] / 256) * 60 + (data[16] % 256), 
	    		   String.valueOf(Utils.pad(data[16] / 256, 2, 10)) + ":" + String.valueOf(Utils.pad(data[16] % 256, 2, 10)), "[mm:ss]"));									
	
		//TotalDist
	    odoMeter = (data[0x01C4] == 0xFFFF) ? 0 : (data[0x01C4] + (data[0x01C5] << 16));
	    // The three odometers use the same 0xFFFF unset rule as the other totals.
	    odoMeter2 = (data[0x01CE] == 0xFFFF) ? 0 : (data[0x01CE] + (data[0x01CF] << 16));
	    odoMeterRDS = (data[0x01D8] == 0xFFFF) ? 0 : (data[0x01D8] + (data[0x01D9] << 16));
	    
	    settings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", odoMeter, String.valueOf(odoMeter), "m"));
	    settings.put("ccDevTotalDist2", new CCSetting("ccDevTotalDist2", odoMeter2, String.valueOf(odoMeter2), "m"));
	    settings.put("ccDevTotalDistRDS", new CCSetting("ccDevTotalDistRDS", odoMeterRDS, String.valueOf(odoMeterRDS), "m"));
	    
	    //TotalHeightGain, TotalHeightLoss
	    totHeight = (data[0x01C6] == 0xFFFF) ? 0 : (data[0x01C6] + (data[0x01C7] << 16));
	    settings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", totHeight, String.valueOf(totHeight), "m"));
	    
	    totHeight = (data[0x01C8] == 0xFFFF) ? 0 : (data[0x01C8] + (data[0x01C9] << 16));
	    settings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", totHeight, String.valueOf(totHeight), "m"));
	    
	    totHeight = (data[0x01D0] == 0xFFFF) ? 0 : (data[0x01D0] + (data[0x01D1] << 16));
	    settings.put("ccDevTotalHeightGain2", new CCSetting("ccDevTotalHeightGain2", totHeight, String.valueOf(totHeight), "m"));
	    
	    totHeight = (data[0x01D2] == 0xFFFF) ? 0 : (data[0x01D2] + (data[0x01D3] << 16));
	    settings.put("ccDevTotalHeightLoss2", new CCSetting("ccDevTotalHeightLoss2", totHeight, String.valueOf(totHeight), "m"));
	    
	    totHeight = (data[0x01DA] == 0xFFFF) ? 0 : (data[0x01DA] + (data[0x01DB] << 16));
	    settings.put("ccDevTotalHeightGainRDS", new CCSetting("ccDevTotalHeightGainRDS", totHeight, String.valueOf(totHeight), "m"));
	    
	    totHeight = (data[0x01DC] == 0xFFFF) ? 0 : (data[0x01DC] + (data[0x01DD] << 16));
	    settings.put("ccDevTotalHeightLossRDS", new CCSetting("ccDevTotalHeightLossRDS", totHeight, String.valueOf(totHeight), "m"));
	    
	    //TotalTime
	    totTime = (data[0x01C2] == 0xFFFF) ? 0 : (data[0x01C2] + (data[0x01C3] << 16));
	    // The total is passed to Utils.formatTmSec for its display string, while the numeric field
	    // keeps the raw total.
	    settings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", totTime, Utils.formatTmSec(totTime), "[hhh:mm:ss]"));
	    
	    totTime = (data[0x01CC] == 0xFFFF) ? 0 : (data[0x01CC] + (data[0x01CD] << 16));
	    settings.put("ccDevTotalTime2", new CCSetting("ccDevTotalTime2", totTime, Utils.formatTmSec(totTime), "[hhh:mm:ss]"));
	    
	    totTime = (data[0x01D6] == 0xFFFF) ? 0 : (data[0x01D6] + (data[0x01D7] << 16));
	    settings.put("ccDevTotalTimeRDS", new CCSetting("ccDevTotalTimeRDS", totTime, Utils.formatTmSec(totTime), "[hhh:mm:ss]"));
	    
	    //Firmware Version: "major.minor" --> int: 100 * major + minor 
	    settings.put("ccDevFirmware", new CCSetting("ccDevFirmware", data[4] * 100 + data[5], String.valueOf(Utils.pad(data[4], 2)) + "." + String.valueOf(Utils.pad(data[5], 2)), ""));
	    
	    //iccDevNextFreeMemoryCell
	    int nextFreeMemoryCell = data[0x01C1] / 2;
	    settings.put("iccDevNextFreeMemoryCell", new CCSetting("iccDevNextFreeMemoryCell", nextFreeMemoryCell, Integer.toString(nextFreeMemoryCell, 16).toUpperCase(), ""));
	    
		return settings;
	}

	@Override
	public int getIncPulse(int value) {
		// Bits 12 to 15 form a 4-bit signed value. When bit 15 is set, ORing with the
		// sign-extended 0xfff8 makes the result negative: 0x9000 gives -7, 0xF000 gives -1, and
		// 0x7000 gives 7.
		int incPulse = ((value & 0x8000) == 0? 0 : ((short)0xfff8)) | ((value & 0x0000f000) >> 12);				
		return incPulse;	//heartbeats
	}

	@Override
	public int getIncDist(int value) {
		// The low 6 bits count 10 cm steps, e.g. 0x25 = 37 gives 370 cm.
		int incDist = 10 * (value & 0x3f);  //cm
		return incDist;
	}

	@Override
	public int getIncAlt(int value) {
		int incAlt = 0;
		// Bits 6 to 11 form a 6-bit signed value with bit 11 as the sign. Magnitudes beyond 16 are
		// scaled by 7 past that point. For example, field 20 gives 16 + 7 * 4 = 44, field 0x3C
		// gives -4, and field 0x20 (-32) gives -16 + 7 * (-16) = -128.
		if( (value & 0x800) != 0){
			incAlt = 0xFFFFFFC0 | ((value & 0x00000FC0) >> 6);
			if(incAlt < -0x10){
				incAlt = -0x10 + 7 * (incAlt + 0x10);
			}			
		} else {
			incAlt = (value & 0x00000FC0) >> 6;
			if(incAlt > 0x10){
				incAlt = 0x10 + 7 * (incAlt - 0x10);
			}
		}
		return incAlt;
	}

	@Override
	public int getStartPulse(int value) {
		return value % 256;
	}

	@Override
	public int getStartAltimeter(int value) {
		// The short cast sign-extends the low 16 bits, so 0xFFFE gives -2.
		return (int)((short)value);
	}

	@Override
	public String getDefaultMode() {
		return "Bike1";
	}

	@Override
	public String getMode(int value) {
		String mode = "?";
		// The mode is the top nibble of the word; codes 5 to 15 fall through and return "?".
		int modeVal = (value & 0xF000) >> 12;
		switch(modeVal){
			case 0:
					mode = "Bike1";
				break;
			case 1:
					mode = "Bike2";
				break;
			case 2:
					mode = "RDS";
				break;
			case 3:
					mode = "Alpine";
				break;
			case 4:
					mode = "Run";
				break;
		}
		return mode;
	}

	@Override
	public int getMonth(int val) {
		// The month is the high byte of the date word, matching the month byte that getDate reads.
		int month = (val / 256);
		return month;
	}

	@Override
	public Calendar getDate(int year, int date, int time) {
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based, hence the -1. The date word holds the month in its high
		// byte and the day in its low byte; the time word holds the hour and the minute the same
		// way. Seconds and milliseconds keep their values from getInstance, because this set call
		// does not touch them.
		cal.set(year, date / 256 - 1, date % 256, time / 256, time % 256);
		return cal;
	}

	@Override
	public int getMark(int value) {
		int mark = value / 256;
		// A high byte of 0xFF means no mark and is reported as 0.
		mark = mark == 0xFF? 0 : mark;
		return mark;
	}

	@Override
	public int getCadence(int value) {
		return (value % 256);	//rpm
	}

	@Override
	public int getBalanceTime(int value) {
		return (value % 256);	//1/100 s
	}

	@Override
	public int getTemperature(int value) {
		// The high byte of the word is handed to Utils.sign for the temperature value.
		return Utils.sign(value/256);			//Celsius
	}

	@Override
	public int getInterval(int value) {
		int interval = 10;
		// The interval code is bits 8 to 11; codes 4 to 15 keep the default of 10.
		int modeVal = (value & 0xF00) >> 8;
		switch(modeVal){
			case 0:
					interval = 2;
				break;
			case 1:
					interval = 5;
				break;
			case 2:
					interval = 10;
				break;
			case 3:
					interval = 20;
				break;
		}
		return interval;
	}
}
