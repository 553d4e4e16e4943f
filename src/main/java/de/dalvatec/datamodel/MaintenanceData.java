package de.dalvatec.datamodel;

/**
 * Datenmodel fuer die Wartungsdaten.
 */
public class MaintenanceData  {

	/**
	 * The $NON-NLS markers keep these literals out of string externalisation.
	 */
	public  static final String  INDY          = "-";//$NON-NLS-1$

	public  static final int MAINTENANCE  = 0;
	public  static final int ALARM        = 1;

	public  String   date;	
	public  String   equip;
	public  String   reason;
	public  String   comment;
	
	public  int      type = MAINTENANCE;
	public  int distance = 0;
	public  boolean  active = true;   //steuert ob dieser Eintrag verwendet wird oder nicht
	
	//Cache fuer die Performance
	private int year   = 0;
	private int month  = 0;
	private int day    = 0;

	
	/**
	 * Default Constructor.
	 */
	public MaintenanceData() {
		date   = "";//$NON-NLS-1$
		equip  = "";//$NON-NLS-1$
		reason = "";//$NON-NLS-1$
		comment = "";//$NON-NLS-1$
	}

	/**
	 * Clone constructor.
	 */
	public MaintenanceData(MaintenanceData d) {
		// Copying the cached year/month/day is not needed, because they are refilled from date on
		// first use.
		this.date   = d.date;	
		this.equip  = d.equip;
		this.reason = d.reason;
		this.comment = d.comment;
		
		this.type     = d.type;
		this.active   = d.active;
		this.distance = d.distance;
	}

	
	/**
	 * Pruefen ob zwei Maintenance Daten gleich sind.
	 * 
	 * @return boolean
	 */
	public boolean isEqual(MaintenanceData d) {		
		
		// Two entries are equal only if both are active. An inactive entry never equals anything,
		// not even itself.
		if (   date.equals(d.date)
			&&	equip.equals(d.equip)
			&&	reason.equals(d.reason)
			&&	comment.equals(d.comment) 
			&& type == d.type
			&& distance == d.distance
			&& active == true
			&& d.active == true) {
					 return true;
		} else {
		     return false;
		}
	}

	//Get/Set
	
	/**
	 * Liefert das Jahr zurueck 
	 *         
	 * @return String
	 */
	public String getYear() {
		// The text after the last dot is the year. "3.4.2010" gives "2010", and a date without a
		// dot returns the whole string.
		String year = date.substring(date.lastIndexOf(".") + 1, date.length());     //$NON-NLS-1$
		if (year.length() == 0) {
			year = "0";//$NON-NLS-1$
		}
		return year;
	}

	/**
	 * Liefert das Jahr zurueck 
	 * Wenn nicht verfuegbar 0    
	 * 
	 * @return int
	 */
	public int getYearInt() {
		if(year == 0) {
			// A non-numeric year throws NumberFormatException here.
			Integer i = Integer.valueOf(getYear());
			year = i;
		}
		return year;
	}

	/**
	 * Liefert den Monat zurueck      
	 *         
	 * @return String
	 */
	public String getMonth() {     
		// The text between the first and last dot is the month. With fewer than two dots the
		// substring throws or returns "0".
		String month = date.substring(date.indexOf(".") + 1, date.lastIndexOf(".")); //$NON-NLS-1$//$NON-NLS-2$
		if (month.length() == 0) {
			month = "0";//$NON-NLS-1$
		}		
		return month;
	}

	/**
	 * Liefert das Monat zurueck 
	 * Wenn nicht verfuegbar 0    
	 * 
	 * @return int
	 */
	public int getMonthInt() {
		if(month == 0) {
			Integer i = Integer.valueOf(getMonth());
			month = i;
		}
		return month;
	}

	/**
	 * Liefert den Tag zurueck      
	 *         
	 * @return String
	 */
	public String getDay() {     
		// The text before the first dot is the day. A date without a dot throws
		// StringIndexOutOfBoundsException.
		String day = date.substring(0, date.indexOf("."));	 //$NON-NLS-1$
		if (day.length() == 0) {
			day = "0";//$NON-NLS-1$
		}		
		return day;
	}

	/**
	 * Liefert den Tag zurueck 
	 * Wenn nicht verfuegbar 0    
	 * 
	 * @return int
	 */
	public int getDayInt() {
		if(day == 0) {
			Integer i = Integer.valueOf(getDay());
			day = i;
		}
		return day;
	}

	/**
	 * Liefert das ganze Datum zurueck 
	 * 
	 * @return String
	 */
	public String getDate() {
		return date;	
	}
	
	/**
	 * Formatiert ein Datum nach TT.MM.JJJJ.
	 * 
	 * @return String
	 */
	public String formatDate(String d) {
		
		// Any 10-character input is assumed to be TT.MM.JJJJ already and is returned unchanged.
		if (d.length() == 10) {
			return d;
		}
		
		String day = d.substring(0, d.indexOf(".")); //$NON-NLS-1$
		String mon = d.substring(d.indexOf(".") + 1, d.lastIndexOf(".")); //$NON-NLS-1$ //$NON-NLS-2$
		String year = d.substring(d.lastIndexOf(".") + 1, d.length());    //$NON-NLS-1$
		
		if (day.length() == 1) {
			day = "0" + day;
		}
		
		if (mon.length() == 1) {
			mon = "0" + mon;
		}
		
		// A two-digit year becomes 20xx below 40 and 19xx otherwise: "3.4.09" gives "03.04.2009"
		// and "3.4.85" gives "03.04.1985".
		if (year.length() == 2) {
			if (Integer.parseInt(year) < 40) {  //Zweistellige Jahre unter 40 gelten als 20xx
				year = "20" + year;
			} else {
				year = "19" + year;
			}
		}
		return day + "." + mon + "." + year; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Get fuer reason
	 *         
	 * @return String
	 */
	public String getReason() {
		return reason;
	}
	
	/**
	 * Set fuer reason
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}
	
	/**
	 * Get fuer comment
	 *         
	 * @return String
	 */
	public String getComment() {
		return comment;
	}
	
	/**
	 * Set fuer comment
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}	

	/**
	 * Get fuer type
	 *         
	 * @return int
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Set fuer type
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Get fuer distance
	 *         
	 * @return int
	 */
	public int getDistance() {
		return distance;
	}
	
	/**
	 * Set fuer distance
	 */
	public void setDistance(int distance) {
		this.distance = distance;
	}

	/**
	 * Get fuer active.
	 *         
	 * @return boolean
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Set fuer active.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}	
}
