package de.dalvatec.datamodel;

import de.dalvatec.util.Utils;

/**
 * Datenmodel fuer den BestPerfPanel.
 */
public class BestPerfData {

	//Kilometer
	public float kmInsg;
	public float kmMonth;
	public float kmYear;
	public float kmWeek;
	
	//Hoehenmeter
	public float hmInsg;
	public float hmMonth;
	public float hmYear;
	public float hmWeek;
	
	//Max
	public float kmMax;
	public float hmMax;
	public float tmMax;
	public float maxAvs;
	public float maxTm;
	
	//Durchschnittswerte
	public float avKm;
	public float avHm;
	
	//Rekorde
	public float maxSpeed;
	public int   maxMnt;
			
	private int maxKWt     = 0;
	public float maxKmMon = 0;
	public float maxKmYear = 0;
	public int maxHmMon   = 0;
	public int maxHmYear  = 0;
	
	public int maxYkmOffs = 100;
	public int maxYhmOffs = 500;
	public int maxYtmOffs = 1000;
	
	//MKW
	public int    maxHmKW = 0;
	public float maxKmKW = 0;

	//Herzfrequenz
	public int maxHF     = 0;
	
	/**
	 * Default Konstruktor.
	 */
	public BestPerfData() {
		resetValues();
	}
    
	/**
	 * Zuruecksetzen aller Werte.
	 */
	public void resetValues(){
		kmInsg = (float)0.0;
		kmMonth = (float)0.0;
		kmYear = (float)0.0;			
		hmInsg = (float)0.0;
		hmMonth = (float)0.0;
		hmYear = (float)0.0;			
		
		kmMax = (float)0.0;
		hmMax = (float)0.0;
		tmMax = (float)0.0;
		maxAvs = (float)0.0;
		maxTm = (float)0.0;
		
		avKm = (float)0.0;
		avHm = (float)0.0;
		
		maxSpeed = (float)0.0;
		maxMnt = 0;
		
		maxHF = 0;
	}
	
	//
	// Get Methoden fuer alle Daten.
    //
    
	/**
	 * Get fuer kmInsg.
	 * 
	 * @return String
	 */
	public String getKmInsg() {
		// The cast truncates toward zero rather than rounding, so 12.9 km is shown as "12". The
		// other km/hm getters below follow the same rule.
		return String.valueOf((int)kmInsg);		
	}

	/**
	 * Get fuer kmYear.
	 * 
	 * @return String
	 */
	public String getKmYear() {
		return String.valueOf((int)kmYear);
	}

	/**
	 * Get fuer hmInsg.
	 * 
	 * @return String
	 */
	public String getHmInsg() {
		return String.valueOf((int)hmInsg);
	}

	/**
	 * Get fuer hmYear.
	 * 
	 * @return String
	 */
	public String getHmYear() {
		return String.valueOf((int)hmYear);
	}

	/**
	 * Get fuer kmMonth.
	 * 
	 * @return String
	 */
	public String getKmMonth() {
		return String.valueOf((int)kmMonth);
	}

	/**
	 * Get fuer hmMonth.
	 * 
	 * @return String
	 */
	public String getHmMonth() {
		return String.valueOf((int)hmMonth);
	}

	/**
	 * Get fuer kmWeek.
	 * 
	 * @return String
	 */
	public String getKmWeek() {
		return String.valueOf((int)kmWeek);
	}

	/**
	 * Get fuer hmWeek.
	 * 
	 * @return String
	 */
	public String getHmWeek() {
		return String.valueOf((int)hmWeek);
	}
	
	/**
	 * Get fuer kmMax.
	 * 
	 * @return String
	 */
	public String getKmMax() {
		return String.valueOf((int)kmMax);
	}

	/**
	 * Get fuer maxKmYear.
	 * 
	 * @return String
	 */
	public String getMaxKmYear() {
		return String.valueOf((int)maxKmYear);
	}

	/**
	 * Get fuer maxKmMonth.
	 * 
	 * @return String
	 */
	public String getMaxKmMonth() {
		return String.valueOf((int)maxKmMon);
	}

	/**
	 * Get fuer maxKmWeek.
	 * 
	 * @return String
	 */
	public String getMaxKmWeek() {
		return String.valueOf((int)maxKmKW);
	}

	/**
	 * Get fuer hmMax.
	 * 
	 * @return String
	 */
	public String getHmMax() {
		return String.valueOf((int)hmMax);
	}

	/**
	 * Get fuer maxHmYear.
	 * 
	 * @return String
	 */
	public String getMaxHmYear() {
		// maxHmYear, maxHmMon and maxHmKW are already int, so no cast is needed.
		return String.valueOf(maxHmYear);
	}

	/**
	 * Get fuer maxHmMonth.
	 * 
	 * @return String
	 */
	public String getMaxHmMonth() {
		return String.valueOf(maxHmMon);
	}

	/**
	 * Get fuer maxHmWeek.
	 * 
	 * @return String
	 */
	public String getMaxHmWeek() {
		return String.valueOf(maxHmKW);
	}

	/**
	 * Get fuer avKm.
	 * 
	 * @return String
	 */
	public String getAvKm() {
		return String.valueOf((int)avKm);
	}

	/**
	 * Get fuer avHm.
	 * 
	 * @return String
	 */
	public String getAvHm() {
		return String.valueOf((int)avHm);
	}

	/**
	 * Get fuer maxTm.
	 * 
	 * @return String
	 */
	public String getMaxTm() {
		// maxTm is truncated to whole seconds before it is formatted.
		return Utils.formatTmSec((int)maxTm);
	}

	/**
	 * Get fuer maxSpeed.
	 * 
	 * @return String
	 */
	public String getMaxSpeed() {
		// This is not truncated, so it uses Java's full float text, for example "42.7" or
		// "1.0E-4".
		return String.valueOf(maxSpeed);
	}

	/**
	 * Get fuer maxMnt.
	 * 
	 * @return String
	 */
	public String getMaxMnt() {
		return String.valueOf(maxMnt);
	}
	
	/**
	 * Get fuer maxHF.
	 * 
	 * @return String
	 */
	public String getMaxHF() {
		return String.valueOf(maxHF);
	}

	/**
	 * Get fuer maxAvs.
	 * 
	 * @param int asMinutes
	 * 		0 = dezimal, 1 = Minuten
	 * 
	 * @return String
	 */
	public String getMaxAvs(int asMinutes) {
		// asMinutes follows the same 0/1 rule as formatAVS: 0 gives decimal, anything else gives
		// mm:ss.
		return formatAVS(maxAvs, asMinutes);
	}


	/**
	 * Formatiert einen Betrag (Durchschnittsgeschwindigkeit).
	 * 
	 * @param float    argVal
	 * @parma int      asMinutes
	 * 			0 = dezimal, 1 = Minuten
	 * 
	 * @return String
	 */
	public String formatAVS(float argVal, int asMinutes) {

		//Display als Dezimal
		if (asMinutes == 0) { 
			// Any value of asMinutes other than 0 falls through to the minutes format below.
			return formatFloat(argVal);
		}

		//Display als Minuten
		float avs2mm = argVal;
		// The fractional part is scaled to hundredths, plus a small offset so the int cast does
		// not drop a unit. Example: 25.5 gives 0.5*100+0.001 = 50.001.
		float avs2ss = (avs2mm % (int)avs2mm * 100) + (float)0.001;
		// Hundredths are turned into seconds. Example: 50.001*60/100 = 30.0006, which becomes
		// "30", giving "25:30".
		avs2ss = avs2ss * 60 /100;
					
		String ssStr = String.valueOf((int)avs2ss);
		
		String mmStr = String.valueOf((int)avs2mm);
		String tmpStr = mmStr + ":";
		// Seconds below 10 get a leading zero, so 5 s is shown as "25:05", not "25:5".
		if (ssStr.length() == 1) {
			tmpStr += "0";
		}
		tmpStr += ssStr;
		
		return tmpStr;
	}

	/**
	 * Formatiert eine Fließkommazahl nach x.x.
	 * 
	 * @param float    argVal
	 * 
	 * @return String
	 */
	private String formatFloat(float argVal) {

		String tmpStr = String.valueOf(argVal);

		// This truncates, never rounds, to one decimal: 12.37 becomes "12.3". A value with only
		// one decimal, such as "12.0", is returned as is.
		int pos = tmpStr.indexOf(".");
		if (   (pos != -1)
		    && (pos+2 < tmpStr.length())) {

		   tmpStr = tmpStr.substring(0, pos + 2);
		}
		
		return tmpStr;
	}
	
	/**
	 * Get fuer maxKWt.
	 * 
	 * @return int
	 */
	public int getMaxKWt() {
		// maxKWt is the only private field and is reached only through this getter/setter pair.
		return maxKWt;
	}

	/**
	 * Set fuer maxKWt.
	 */
	public void setMaxKWt(int maxKWt) {
		this.maxKWt = maxKWt;
	}

}
