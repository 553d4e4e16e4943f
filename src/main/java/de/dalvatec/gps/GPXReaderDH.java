/*
 * SAX handler that collects GPX track points into a Track created in the constructor. The caller
 * runs a parser with it and then takes the result from getTrack. Because the Track is made only
 * once, parsing a second file with the same instance adds to the same track.
 */
package de.dalvatec.gps;

import de.dalvatec.util.Utils;

import java.util.Calendar;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.DefaultHandler;

public class GPXReaderDH extends DefaultHandler implements ContentHandler{
/**
 * This class implements a SAX handler to read GPX files.
 * 
 */
	private String 		actValue = "";
	/**
	 * These are never reset between points, so a trkpt without ele, hr or cad keeps the previous
	 * point's value.
	 */
	private String		actLon = "0.0", actLat = "0.0", actEle = "0.0";  //actual parsed values
	private String		actPulse="0", actCadence="0";    //actual parsed values
	private Calendar 	actDateandtime;

	private Track		track;
	private boolean	 	dateAvail = false;


	public GPXReaderDH(){
		track = new Track();
		actDateandtime = Calendar.getInstance(Locale.GERMANY);
		actDateandtime.setMinimalDaysInFirstWeek(4);
		actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);
	}




	public void startElement(String ns, String localname, String type, Attributes attrs) {
		actValue = "";

		if (type.equals("trkpt")) {          // <trkpt>
			actLon = "0.0";
			actLat = "0.0";
			for (int i=0; i<attrs.getLength(); i++) {
				if (attrs.getQName(i).equals("lon"))
					actLon = attrs.getValue(i);
				else if (attrs.getQName(i).equals("lat"))
					actLat = attrs.getValue(i);
			}
		}
	}


	/**
	 * Dispatches on the qualified name. Every name element, including one inside a point,
	 * overwrites the track name, so the last name in the file wins.
	 */
	public void endElement(String namespace, String localname, String type) {
		if  (type.equals("trkpt")) {
			track.addTrackPt(actLat, actLon, "0", actEle, actDateandtime, actPulse, actCadence);
		}
		else if(type.equals("time")) {   //<time> of <trkpt>
			try {
				// A time that fails to parse is ignored and the previous time is kept. The first
				// time that parses becomes the track date.
				actDateandtime=Utils.convertUTCtoLocalTime(actValue);
			} catch (Exception e) {
				return;
			}
			if (!dateAvail) {
				track.setDate(actDateandtime);
				dateAvail = true;
			}
		}
		else if(type.equals("ele"))
			actEle = actValue;
		else if(type.equals("gpxtpx:hr"))
			actPulse=actValue;
		else if(type.equals("gpxtpx:cad"))
			actCadence=actValue;
		else if(type.equals("metadata")) {
			track.setDate(actDateandtime);
			dateAvail = true;
		}
		else if(type.equals("name"))      //get name of track
			track.setName(actValue);
	}


	public void characters(char[] ch, int start, int len) {
		String str = new String(ch, start, len);
		actValue += str.trim();
	}


	public Track getTrack(){
		return track;
	}
}
