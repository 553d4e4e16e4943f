/*
 * Holds one marker on a tour, with its time, date text, description, distance, pulse, altitude,
 * temperature and type code. It can render itself as a short label, a tab-separated line or an
 * HTML table row. Mark types are turned into text by Utils.getMarkTypeDesc.
 */
package de.dalvatec.tour;

import de.dalvatec.util.Utils;

public class Marker implements Cloneable {

	int time;
	String date;
	String desc = "";
	int dist;
	int temp;
	int alti;
	int pulse;
	int type = 0;
	
	public Marker(final int argTime, final String argDate, final String argDesc, final int argDist, final int argPulse, final int argAlti, final int argTemp, final int argType) {

		time  = argTime;
		date  = argDate;
		desc  = argDesc;
		dist  = argDist;
		pulse = argPulse;
		alti  = argAlti;
		temp  = argTemp;
		type  = argType;
	}

	public Marker(final String argTime, final String argDate, final String argDesc, final int argDist, final int argPulse, final int argAlti, final int argTemp, final int argType) {

		// Expects fixed positions "HH:MM:SS"; "01:02:03" gives 3600+120+3 = 3723 seconds. Any
		// other layout throws NumberFormatException or StringIndexOutOfBoundsException.
		time = Integer.parseInt(argTime.substring(0,2))*3600 +
		       Integer.parseInt(argTime.substring(3,5))*60 +
		       Integer.parseInt(argTime.substring(6));
		date  = argDate;
		desc  = argDesc;
		dist  = argDist;
		pulse = argPulse;
		alti  = argAlti;
		temp  = argTemp;
		type  = argType;
	}

	protected Object clone(){
		try {
			// Marker implements Cloneable, so the catch does not run. The copy is shallow, which
			// is harmless because the fields are ints and Strings.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;}
	}

	public String toString(){
		String tmpdate = "";
		// Spaces become semicolons and the result is cut to 14 characters.
		if(date.length() > 14)
			tmpdate = date.replace(' ',';').substring(0,14);
		else
			tmpdate = date.replace(' ',';');

		return desc + ", Type:" + getTypeDesc() + ";" + tmpdate;
	}

	public String toCDM(){
		// Semicolons in the date become tabs, so date and time land in separate columns.
		String strTmp = String.valueOf(time) +'\t'+ date.replace(';','\t')+'\t'+ String.valueOf(dist)+'\t'+
		            String.valueOf(pulse) +'\t'+ String.valueOf(alti)+'\t'+ String.valueOf(temp) +'\t'+
		            String.valueOf(type) +'\t' + desc;
		return strTmp;
	}

	public String toHTM(){
		// Expects date and time joined by ";"; a date without one makes dateTime[1] throw
		// ArrayIndexOutOfBoundsException.
		String[] dateTime = date.split(";");
		String strTmp = "<td>" + String.valueOf(time) + "</td>"+
		                "<td>" + dateTime[0] + "</td>" +
		                "<td>" + dateTime[1] + "</td>" +
                        "<td>" + String.valueOf(dist) + "</td>" +
		                "<td>" + String.valueOf(pulse) + "</td>" +
		                "<td>" + String.valueOf(alti) + "</td>" +
		                "<td>" + String.valueOf(temp) + "</td>" +
		                "<td>" + Utils.getMarkTypeDesc(type) + "</td>" +
		                "<td>" + desc + "</td>";
		return strTmp;
	}

	public void setTemp(final int argTemp){
		temp = argTemp;
	}
	public int getTemp(){
		return temp;
	}

	public int getAlt(){
		return alti;
	}
	public void setAlt(final int argAlti){
		alti = argAlti;
	}

	public int getTime(){
		return time;
	}
	public void setTime(final int argTime){
		this.time = argTime;
	}

	public String getDate(){
		return date;
	}
	public void setDate(final String argDate){
		date = argDate;
	}

	public int getDist(){
		return dist;
	}
	public void setDist(final int argDist){
		dist = argDist;
	}

	public String getDesc(){
		return desc;
	}
	public void setDesc(final String argDesc){
		desc = argDesc;
	}

	public int getType(){
		return type;
	}
	public void setType(final int argType){
		type = argType;
	}

	public int getPulse(){
		return pulse;
	}

	public String getTypeDesc(){
		return Utils.getMarkTypeDesc(type);
	}
}
