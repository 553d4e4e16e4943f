/*
 * Holds one tour record as a set of public fields and converts it to and from a
 * semicolon-separated text line. The String constructor fills fields by column position, and
 * out(BufferedWriter) writes the same 27 columns in the same order, so the two must change
 * together. Empty text columns are written as a blank, and the comment and path columns are
 * wrapped in apostrophes, so that StringTokenizer, which drops empty tokens, keeps the column
 * positions aligned on reading. Duration in seconds, average speed and pace are derived from tm
 * and dst. compareTo, equals and the two comparators order or match entries by date, start time,
 * distance, duration or activity.
 */
package de.dalvatec.datamodel;

import de.dalvatec.setting.Settings;
import de.dalvatec.util.Utils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/************************************************************************************
 * Datensatz einer Tour. Wird als durch Semikolon getrennte Zeile gelesen und
 * geschrieben.
 ***********************************************************************************/
public class TourEntry implements Comparable<TourEntry> {
	/**
	 * Orders entries chronologically by delegating to compareTo, i.e. by date and, on the same
	 * date, by start time.
	 */
	public static class DateComparator implements Comparator<TourEntry> {
		@Override
		public int compare(TourEntry e1,TourEntry e2) {
			return(e1.compareTo(e2));
		}
	}

	/**
	 * Orders entries by the activity string alone; entries with equal activity compare as 0
	 * whatever their dates.
	 */
	public static class TypeComparator implements Comparator<TourEntry> {
		@Override
		public int compare(TourEntry e1,TourEntry e2) {
			return(e1.activity.compareTo(e2.activity));
		}
	}

	// Settings
	static public Settings settings;

	static final float DST_OFFS = 5.0f;
	static final int HM_OFFS = 10;
	static final int TM_OFFS = 119;

	/**
	 * Static counter shared by all instances; persistent() hands out its current value and then
	 * increments it, so the first key given out is 1 and 0 stays the marker for an entry without a
	 * key.
	 */
	public static int persidCount = 1;				// nächster zu vergebender Schlüssel
	public int persid = 0;							// eindeutiger Schlüssel
	public int changeid = 1;

	/**
	 * Copied into weight when an instance is created, so changing it affects only entries
	 * constructed afterwards.
	 */
	public static float bikerWeight = 0.0f;
	// --------------------------------------------- Tabellenfelder ------------------------------------
	public String name = "";
	public String date = "";		// Datum muss immer im Format dd.mm.yyyy vorliegen !!
	public String starttime = "08:00";		// Startzeit 08:00 Uhr default
	public String tm = "";
	public float dst = 0.0f;
	public float maxSpeed = 0.0f;
	public float weight = bikerWeight;
	public float avPower = 0.0f;
	public int maxhm = 0;
	public int hm = 0;
	public int heartrate = 0;
	public String equipment = "";
	public String trainevent = "";
	public int starthm = 0;
	public int avcc = 0;		// Angabe der av Kadenz
	public int temp = 18;		// Temperatur
	public int maxheartrate = 0;
	public int minheartrate = 0;
	public int recoveryPulse = 0;
	public String profile = "";
	public String gpstrack = "";
	public String text = "";
	public String colKey = "";		// frei belegbares Feld für Spalte    Feld 14
	// hier erst mal reine Strings definieren!
	public static String mainactivity = "";
	public static String maincategory = "";
	/**
	 * The initializer reads the static mainactivity at construction time; later changes to
	 * mainactivity do not reach existing entries.
	 */
	public String activity = mainactivity;				// Art von Training, defaultet auf mainactivity
	/**
	 * Both constructors store only non-empty category names here; out joins them with commas into
	 * a single column.
	 */
	public List<String> category = new ArrayList<String>();				// Kategorie in Kommata trennen, mehrfaches erlauben

	private String comment = "";
	// diese sind nicht im Export enthalten!!
	private int year = 0;
	/**
	 * year, month and day cache the parsed parts of date, with 0 meaning not yet computed; they
	 * are not recomputed if date changes later.
	 */
	private int month = 0;
	private int day = 0;
	// ----------------------------------------------------------------------- end full Tabelleneintrag ------------

	/****************************************************************************
	 * Copy-Konstruktor
	 ***************************************************************************/
	public TourEntry(TourEntry e) {
		// Field initializers run before this body, so activity and weight briefly take the static
		// defaults before being overwritten.
		this.persid = e.persid;
		this.changeid = e.changeid;
		this.name = e.name;
		// Semicolons in the name become commas because the semicolon is the column separator of
		// the text line.
		this.name = this.name.replace(';',',');
		this.date = e.date;
		this.starttime = e.starttime;
		this.tm = e.tm;
		this.dst = e.dst;
		this.maxSpeed = e.maxSpeed;
		this.weight = e.weight;
		this.maxhm = e.maxhm;
		this.hm = e.hm;
		this.heartrate = e.heartrate;
		this.equipment = e.equipment;
		this.trainevent = e.trainevent;
		this.avcc = e.avcc;
		this.temp = e.temp;
		this.maxheartrate = e.maxheartrate;
		this.minheartrate = e.minheartrate;
		this.recoveryPulse = e.recoveryPulse;
		this.avPower = e.avPower;
		this.starthm = e.starthm;
		this.profile	= e.profile;
		this.gpstrack	= e.gpstrack;
		this.text 		= e.text;
		this.colKey = e.colKey;
		this.activity = e.activity;
		// This entry keeps its own category list, so adding to or removing from it does not change
		// the source entry's list.
		for (String S : e.category) {			// nur nicht-leere Kategorien übernehmen
			if (S.trim().length() > 0)
				category.add(S);
		}
		this.year = e.year;
		this.month = e.month;
		this.day = e.day;
		this.comment = e.comment;
	}

	/*************************************************************************
	 * Konstruktor
	 *************************************************************************/
	public TourEntry() {
	}

	/************************************************************************
	 * Convert input-elements to object-data.
	 ***********************************************************************/
	public TourEntry(String line) {
		// Each token is assigned by its position; StringTokenizer skips empty fields, so a line
		// containing ";;" would shift every later value one column to the left.
		StringTokenizer strTok;
		// First by semicolon-tokens, then by comma
		strTok = new StringTokenizer(line,";");
		int num = 0;
		while (strTok.hasMoreTokens ()) {
			try {
				// num is incremented before the token is read and parsed, so when a number fails
				// to parse, the token is already consumed, the handler below reports it and the
				// loop continues with the next column while the field keeps its default.
				switch (num++) {
					case 0: date = strTok.nextToken(); break;
					case 1: name = strTok.nextToken().trim(); break;
					case 2: tm = strTok.nextToken(); break;
					case 3: dst = Float.parseFloat(strTok.nextToken()); break;
					case 4: hm = Integer.parseInt(strTok.nextToken()); break;
					case 5: maxhm = Integer.parseInt(strTok.nextToken()); break;
					case 6: maxSpeed = Float.parseFloat(strTok.nextToken()); break;
					case 7: heartrate = Integer.parseInt(strTok.nextToken()); break;
					case 8: equipment = strTok.nextToken().trim(); break;
					case 9: trainevent = strTok.nextToken().trim(); break;
					case 10: starthm = Integer.parseInt(strTok.nextToken()); break;
					case 11: avcc = Integer.parseInt(strTok.nextToken()); break;
					case 12: temp = Integer.parseInt(strTok.nextToken()); break;
					case 13: maxheartrate = Integer.parseInt(strTok.nextToken()); break;
					case 14: colKey = strTok.nextToken(); break;
					case 15: starttime = strTok.nextToken(); break;
					case 16: activity = strTok.nextToken().trim(); break;
					case 17:
						// Blank parts are dropped, but kept names are stored untrimmed, e.g.
						// "Road, MTB" yields "Road" and " MTB".
						String[] myCategories = strTok.nextToken().split(",");
						for (int i = 0; i < myCategories.length; i++) {
							if (myCategories[i].trim().length() > 0)
								category.add(myCategories[i]);
						}
						break;
					case 18: weight = Float.parseFloat(strTok.nextToken()); break;
					case 19: minheartrate = Integer.parseInt(strTok.nextToken()); break;
					case 20: avPower = Float.parseFloat(strTok.nextToken());  break;
					case 21: recoveryPulse = Integer.parseInt(strTok.nextToken()); break;
					case 22: comment = initString(strTok.nextToken()); break;
					case 23: changeid = Integer.parseInt(strTok.nextToken()); break;
					// Columns 22 and 24 to 26 arrive wrapped in apostrophes by setString and are
					// unwrapped by initString.
					case 24: profile	= initString(Utils.extractUniversalAddress(strTok.nextToken())); break;
					case 25: gpstrack = initString(Utils.extractUniversalAddress(strTok.nextToken())); break;
					case 26: text 	= initString(Utils.extractUniversalAddress(strTok.nextToken())); break;
					// Tokens beyond column 26 are consumed and reported, not stored.
					default: System.err.println("read error: "+strTok.nextToken());
				}
			}
			catch (Exception e){
				System.err.println("\nread error: "+e.getMessage());
				System.err.println("skip: "+name);
			}
		}
	}

	/***********************************************************************
	 * Für einen "neuen" Eintrag muss sichergestellt sein, dass dieser unbedingt
	 * eine persid zugewiesen bekommt!
	 **********************************************************************/
	public void persistent() {
		// Only an entry without a key gets one, so calling this again keeps the first key.
		if (persid == 0)
			persid = persidCount++;
	}

	/*************************************************************************
	 * Eine Zeile (record) der Tabelle ausgeben.
	 *************************************************************************/
	public int out(BufferedWriter writer) {
		try {
			// name and comment are changed in place, so after writing, the entry itself no longer
			// holds these semicolons.
			if (name.indexOf(';') > 0)
				name = name.replaceAll(";",",");
			if (comment.indexOf(';') >= 0)
				comment = comment.replaceAll(";",",");

			// The column order must match the case numbers of the String constructor; text columns
			// go through orBlank so an empty value becomes a blank instead of an empty token.
			writer.write(Utils.formatDate(date));				writer.write(";");
			writer.write(orBlank(name));							writer.write(";");
			writer.write(Utils.formatTm(tm));							writer.write(";");
			writer.write(String.valueOf(dst));							writer.write(";");
			writer.write(String.valueOf(hm));							writer.write(";");
			writer.write(String.valueOf(maxhm));					writer.write(";");
			writer.write(String.valueOf(maxSpeed));							writer.write(";");
			writer.write(String.valueOf(heartrate));							writer.write(";");
			writer.write(orBlank(equipment));						writer.write(";");
			writer.write(orBlank(trainevent));							writer.write(";");
			writer.write(String.valueOf(starthm));							writer.write(";");
			writer.write(String.valueOf(avcc));		   				writer.write(";");
			writer.write(String.valueOf(temp));							writer.write(";");
			writer.write(String.valueOf(maxheartrate));							writer.write(";");
			// Handled like orBlank, but a null colKey is also written as a blank.
			if (colKey != null && colKey.length() > 0)
				writer.write(colKey.replace(';',','));
			else
				writer.write(" ");
			writer.write(";");
			writer.write(starttime);							writer.write(";");				// Spalte 15
			writer.write(orBlank(activity));									writer.write(";");

			// isFirst puts a comma before every category except the first; if it is still true
			// after the loop, the list was empty.
			boolean isFirst = true;
			for (String S : this.category) {
				if (isFirst) {
					isFirst = false;
				}
				else {
					writer.write(",");
				}
				writer.write(S.replace(';',','));
			}

			if (isFirst)				// Falls nichts gesetzt ...
				writer.write(" ");		// einen Blank einsetzen, da sonst ";;" (und dann problematisch!) erfolgen würde
			writer.write(";");

			writer.write(String.valueOf(weight));		writer.write(";");			// kann ggf. 0 bleiben!
			writer.write(String.valueOf(minheartrate));		writer.write(";");		// kann ggf. 0 bleiben!
			writer.write(String.valueOf(avPower));		writer.write(";");
			writer.write(String.valueOf(recoveryPulse));		writer.write(";");
			// setString wraps the value in apostrophes, which initString strips again on reading.
			writer.write(setString(this.comment));		writer.write(";");
			writer.write(String.valueOf(changeid));		writer.write(";");		// muss immer gesetzt sein
			// Paths are stored relative to the data directory, so the static settings field must
			// be assigned before any entry is written. No line terminator is written after the
			// last column.
			writer.write(setString(getRelPathName(this.profile,settings.getDataDirectory())));	writer.write(";");
			writer.write(setString(getRelPathName(this.gpstrack,settings.getDataDirectory())));	writer.write(";");
			writer.write(setString(getRelPathName(this.text,settings.getDataDirectory())));
		}
		catch (IOException e) {
			// Columns written before the IOException remain in the writer; 0 below means every
			// column was written.
			return(-1);
		}
		return 0;
	}

	/*************************************************************************
	 * An empty text field is written as a blank (read back trimmed), since ";;" would be
	 * dropped by the StringTokenizer when reading and shift every later column.
	 ************************************************************************/
	private String orBlank(String text) {
		// For example "" becomes " " and "a;b" becomes "a,b"; the reader trims the blank back to
		// an empty string.
		return(text.length() > 0 ? text.replace(';',',') : " ");
	}

	/*************************************************************************
	 * Hüllt den übergebenen String in Apostroph ein
	 ************************************************************************/
	private String setString(String text) {
		// Every value gets the apostrophes, so an empty comment is written as '' and read back as
		// an empty string.
		return("'" + text + "'");
	}

	/************************************************************************
	 * Entfernt die einhüllenden Apostrophe; zu kurze Werte ergeben "".
	 ***********************************************************************/
	private String initString(String text) {
		// Values of length 2 or less become "", which turns "''" back into an empty string; longer
		// values lose their first and last character only when they start with an apostrophe, e.g.
		// "'abc'" gives "abc" and "abc" stays "abc".
		int len = text.length();
		if (len > 2) {
			if (text.charAt(0) == '\'')
				return(text.substring(1,len -1));
			else
				return(text);
		}
		else
			return(new String());
	}

	/************************************************************************
	 * File-Name relativ erzeugen.
	 ***********************************************************************/
	public String getRelPathName(String name, String userdir) {
		// u is userdir after extractUniversalAddress; if userdir ends with a dot, u is instead
		// userdir with its last two characters removed.
		String u = Utils.extractUniversalAddress(userdir);
		if (userdir.lastIndexOf(".") == userdir.length()-1)			// Endet mit einem Punkt ?
			u = userdir.substring(0,userdir.length()-2);
		if (name == null) return("");
		String n = name;
		// If u occurs anywhere in name and name is longer, the first u.length()+1 characters are
		// cut off, which expects name to start with u and one separator: u "/data" and name
		// "/data/gps/a.gpx" give "gps/a.gpx". Otherwise name is returned unchanged.
		int pos = name.indexOf(u);
		if (pos >= 0 && u.length() < name.length()) {
			n = name.substring(u.length()+1,name.length());
		}
		return(n);
	}

	/*************************************************************************
	 * Eingelesene Daten anzeigen.
	 *************************************************************************/
	public int out() {
		// Prints a short summary to standard output and always returns 0.
		System.out.println("Tour vom "+date+" TM="+tm+" DST="+dst+" HM="+hm);
		return 0;
	}

	public String getName() {
		return(name);
	}

	public String getYear() {
		// Takes the text after the last dot, e.g. "05.07.2023" gives "2023".
		return(date.substring(date.lastIndexOf(".")+1,date.length()));
	}

	public int getYearInt() {
		try {
			// Parsed once and cached; an unparsable year is cached as 1970.
			if (year == 0) {
				Integer i = Integer.valueOf(getYear());
				year = i.intValue();
			}
		}
		catch (NumberFormatException n) {
			year = 1970;
		}
		return(year);
	}

	public String getMonth() {
		// Takes the text between the first and last dot, "07" in the example, which parses to 7.
		return(date.substring(date.indexOf(".")+1,date.lastIndexOf(".")));
	}

	public int getMonthInt() {
		// Unlike getYearInt, a malformed month throws NumberFormatException to the caller;
		// getDayInt behaves the same.
		if (month == 0) {
			Integer i = Integer.valueOf(getMonth());
			month = i.intValue();
		}
		return(month);
	}

	public String getDay() {
		// Takes the text before the first dot, "05" in the example.
		return(date.substring(0,date.indexOf(".")));
	}

	public int getDayInt() {
		if (day == 0) {
			Integer i = Integer.valueOf(getDay());
			day = i.intValue();
		}
		return(day);
	}

	public String getDate() {
		return(date);
	}

	/*************************************************************************
	 * Aus dem Format von hh:mm:ss den Sekundenwert errechnen.
	 ************************************************************************/
	public float getTmSecValue() {
		// Expects two colons: "1:30:15" gives 3600 + 1800 + 15 = 5415 seconds. With no colon the
		// result is 0; with only one colon the minutes substring is empty and parsing throws.
		int fp = tm.indexOf(":");
		int lp = tm.lastIndexOf(":");
		if (fp >= 0 && lp >= 0) {
			float fh = Float.parseFloat(tm.substring(0,fp));		// hours
			float fm = Float.parseFloat(tm.substring(fp+1,lp));		// minutes
			float fs = Float.parseFloat(tm.substring(lp+1,tm.length()));		// seconds
			return(fh *3600 + fm*60 + fs);
		}
		return(0.0f);
	}

	public void setTmSecValue(float s) {
		// Reverses getTmSecValue with truncation: 5415 gives 1 hour (1.504), 30 minutes (1815 / 60
		// = 30.25) and 15 seconds, i.e. "1:30:15" before formatTm.
		float fh = s / 3600.0f;
		float fm = (s % 3600.0f) / 60.0f;
		float fs = s % 3600.0f % 60.0f;
		tm = Utils.formatTm(String.valueOf((int)fh)+":"+String.valueOf((int)fm)+":"+String.valueOf((int)fs));			// Fehlstellen ergänzen
	}

	/*************************************************************************
	 * Aus dem Format von hh:mm: den Minutenwert errechnen.
	 *************************************************************************/
	public float getTmValue() {
		// Uses hours and minutes and ignores seconds: "1:30:15" gives 90. The minutes are read
		// between the first and last colon, so tm needs two colons.
		int fp = tm.indexOf(":");
		int lp = tm.lastIndexOf(":");
		float fh = Float.parseFloat(tm.substring(0,fp));		// hours
		float fm = Float.parseFloat(tm.substring(fp+1,lp));		// minutes
		return(fh *60 + fm);
	}

	/***********************************************************************
	 * Getter-Methoden (Hilfsmethoden)
	 **********************************************************************/
	public String getTm() {
		return(tm);
	}

	public String getHm() {
		return(String.valueOf(hm));
	}

 	public String getDst() {
		return(String.valueOf(dst));
	}

	public String getMaxSpeed() {
		return(String.valueOf(maxSpeed));
	}

	public String getWeight() {
		return(String.valueOf(weight));
	}

	public String getMaxhm() {
		return(String.valueOf(maxhm));
	}

	public String getEquipment() {
		return(equipment);
	}

	public String getTrainevent() {
		return(trainevent);
	}

	public String getHeartrate() {
		return(String.valueOf(heartrate));
	}

	/********************************************************************
	 * Durchschnittsgeschwindigkeit
	 *******************************************************************/
	public float getAVS() {
		// av_s in km/h
		return(dst / getTmSecValue() *3600);
	}

	/**************************************************************
	 * Durchschnittliche Zeit pro Strecke in Minuten pro km
	 *************************************************************/
	public float getAVS2() {
		// For example 5415 s over 45 km gives 5415 / 60 / 45 ≈ 2.01 minutes per km; a zero
		// distance yields 0 instead of dividing by zero.
		if (dst > 0)
			return(getTmSecValue() / 60 / dst);
		else
			return(0.0f);
	}

	public String getComment() {
		return(comment);
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/********************************************************************
	 * Durchschnittsgeschwindigkeit mit einer Nachkommastelle
	 *******************************************************************/
	public String getAVSStr() {
		// Cuts the decimal string after one fractional digit without rounding, e.g. 45 km in 5415
		// s gives "29.916…" and so "29.9"; strings without a dot, such as "Infinity", are returned
		// whole.
		String tmpStr = String.valueOf(getAVS());
		int pos = tmpStr.indexOf(".");
		if (pos != -1 && pos+2 < tmpStr.length())
			tmpStr = tmpStr.substring(0,pos+2);
		return(tmpStr);
	}

	/****************************************************************************
	 * Zeit pro km im Format m:ss
	 ***************************************************************************/
	public String getAVS2Str() {
		double avs2mm = getAVS2();		// Minuten abscheiden
		// The remainder of the minutes modulo their integer part is the fraction of a minute: 4.5
		// gives 0.5, times 100 gives 50, plus the 0.001 offset gives 50.001.
		double avs2ss = avs2mm % (int)avs2mm * 100.0 + 0.001;		// dann Sekunden, ggf. Rundungsfehler beachten durch offset
		// 50.001 * 60 / 100 = 30.0006, truncated to 30, so 4.5 minutes per km is shown as "4:30";
		// a one-digit seconds value gets a leading zero below.
		avs2ss = avs2ss*60/100;				// Umrechnung auf volle Sekunden (aus Bruchteil)
		String ssStr = String.valueOf((int)avs2ss);

		String tmpStr = String.valueOf((int)avs2mm) + ":";
		if (ssStr.length() == 1)
			tmpStr += "0";
		tmpStr += ssStr;
		return(tmpStr);
	}

	/*********************************************************************************
	 * Sind beide "gleich" ?
	 ********************************************************************************/
	@Override
	public boolean equals(Object object){
		// Null and objects of other types are unequal; any TourEntry is compared through isEqual.
		boolean sameSame = false;
		if (object != null && object instanceof TourEntry)
			sameSame = this.isEqual((TourEntry)object);
		return sameSame;
	}

	/********************************************************************************
	 * sind beide identisch ??
	 *******************************************************************************/
	public boolean isEqual(TourEntry e) {
		// Two entries count as the same tour when date, start time, distance and duration in
		// seconds all match exactly; name, category and all other fields are ignored.
		if (date.equals(e.date) && starttime.equals(e.starttime) &&
				dst == e.dst &&
 				getTmSecValue() == e.getTmSecValue() )
			return(true);
		else
			return(false);
	}


	private static boolean isNear(float f1, float f2, float offs) {
		float tmp;
		if (f1 > f2)
			tmp = f1 - f2;
		else
			tmp = f2 - f1;
		if (tmp <offs)
			return(true);
		else
			return(false);
	}

	/*******************************************************************************
	 * Comparable Methode (zum Sortieren)
	 * wenn gleiches Datum, dann nach der Zeit, sonst nach dem Datum!
	 *******************************************************************************/
	@Override
	public int compareTo(TourEntry e) {
		// Schaue zuerst, ob die Daten übereinstimmen ...
		if (date.equals(e.date))
			return(starttime.compareTo(e.starttime));
		else {
			// im Format dd.mm.yyyy
			String[] strarr1 = date.split("\\.");
			String[] strarr2 = e.date.split("\\.");
			if (strarr1 != null && strarr1.length == 3 && strarr2 != null && strarr2.length == 3) {
				// Dates are rebuilt as yyyymmdd strings and compared as text, e.g. "05.07.2023"
				// becomes "20230705"; this gives chronological order only when day and month have
				// two digits.
				String str1 = strarr1[2] + strarr1[1] + strarr1[0];
				String str2 = strarr2[2] + strarr2[1] + strarr2[0];
				return(str1.compareTo(str2));
			}
			else {
				// A date that does not split into three parts makes the two entries compare as
				// equal, whatever the other date is.
				return(0);
			}
		}
	}
}
