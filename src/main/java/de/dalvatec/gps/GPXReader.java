/*
 * Parses a GPX track or route into a Track via SAX, with this object as its own content handler.
 * read() starts a fresh Track and clears the per-file flags. startElement clears the text buffer
 * and takes point coordinates, and characters gathers element text. endElement files that text
 * into current-point fields or onto the Track, adding a point and resetting the fields when a
 * point closes.
 */
package de.dalvatec.gps;

import de.dalvatec.util.Utils;

import java.io.BufferedReader;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GPXReader extends TrackReader implements ContentHandler{
/**
 * This class implements a SAX handler to read GPX files.
 * 
 */
	private String 			actValue = "";
	private String			actLon, actLat, actEle, actPower, actTemp; //actual parsed values
	private String			actName, actPulse, actCadence;  //actual parsed values
	/**
	 * resetVariables does not clear this. A point without its own time element therefore reuses
	 * the last parsed time, or the constructor's calendar if no time has been parsed yet.
	 */
	private Calendar 		actDateandtime;

	private boolean	 		dateAvail = false;
	private Track			track = null;
	boolean 				actPtMode = false;
	boolean					extavail = false;

	public GPXReader(){
		super("gpx");
		// This is the default time before any time element is parsed. The German locale with
		// Monday as first day and four minimal days gives ISO 8601 week numbering.
		actDateandtime = Calendar.getInstance(Locale.GERMANY);
		actDateandtime.setMinimalDaysInFirstWeek(4);
		actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);
	}


	@Override
	public Track read(BufferedReader br, String filename, String[] args) throws Exception {
		track = new Track();
		dateAvail = false;
		extavail = false;
		resetVariables();
		try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader reader = saxParser.getXMLReader();
			reader.setContentHandler(this);
			reader.parse(new InputSource(br));
		} catch(Exception e) {
			throw e;
		}

		return track;
	}




	/**
	 * type is the qualified name, so elements are matched with their prefix. An extension element
	 * written with a prefix other than gpxtpx or gpxx is ignored.
	 */
	public void startElement(String ns, String localname, String type, Attributes attrs) {
		actValue = "";
		if (type.equals("trk"))
			track.setMode(Track.TrackMode.GPX);
		if (type.equals("rte"))   //for reading waypointlists with GPX format
			track.setMode(Track.TrackMode.GPXRTE);
			
		if (type.equals("trkpt") || type.equals("rtept")) {          // <trkpt> und <rtept>
			actLon = "0.0";
			actLat = "0.0";
			actPtMode = true;
			actName = "";
			for (int i=0; i<attrs.getLength(); i++) {
				if (attrs.getQName(i).equals("lon"))
					actLon = attrs.getValue(i);
				else if (attrs.getQName(i).equals("lat"))
					actLat = attrs.getValue(i);
			}
		}
	}


	public void endElement(String namespace, String localname, String type) {
		if  (type.equals("trkpt") || type.equals("rtept")) {
			track.addTrackPt(actLat, actLon, "0", actEle, actDateandtime, actPulse, actCadence, actPower, actTemp,actName);
			resetVariables();
		}
		else if(type.equals("time")) {   //<time> of <trkpt>
			// A time that fails to parse is skipped and the previous time stays in place. The
			// first time that parses also becomes the track date.
			try {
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

		else if(type.equals("gpxtpx:hr")) {
			actPulse=actValue;
			extavail = true;
		}
		else if(type.equals("gpxtpx:cad")) {
			actCadence=actValue;
			extavail = true;
		}
		else if(type.equals("gpxx:Watts")) {
			actPower=actValue;
			extavail = true;
		}
		else if(type.equals("gpxx:Temperature") || type.equals("gpxtpx:atemp")) {  
			actTemp=actValue;
			extavail = true;
		}
		else if(type.equals("metadata")) {
			track.setDate(actDateandtime);
			dateAvail = true;
		}
		else if(type.equals("name") && actPtMode)      //get name of trackpoint in rte-File
			actName=actValue;
		else if(type.equals("name") && !actPtMode) {      //get name of track
			track.setName(actValue);
		} else if(type.equals("trk") && extavail) {
			// A track in which any element carried an extension value is marked GPXEXT when trk
			// closes. Routes keep GPXRTE.
			track.setMode(Track.TrackMode.GPXEXT);
		}
	}


	public void characters(char[] ch, int start, int len) {
		String str = new String(ch, start, len);
		actValue += str.trim();
	}


	/**
	 * Sets the defaults for one point. It runs before parsing and after each point, so a value
	 * missing from the next point falls back to zero instead of carrying over.
	 */
	public void resetVariables(){
		actLon="0.0";
		actLat="0.0";
		actEle="0.0";
		actPower="0";
		actTemp="0";
		actName="";
		actPulse="0";
		actCadence="0";
		actPtMode = false;
	}

}
