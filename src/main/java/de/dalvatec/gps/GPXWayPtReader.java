/*
 * Reads the waypoints of a GPX file into a Track, one point per wpt element, with this object as
 * the SAX content handler. read() starts a fresh Track and parses with external entities disabled.
 * startElement takes the coordinates, characters gathers text, and endElement adds the point when
 * wpt closes.
 */
package de.dalvatec.gps;

import de.dalvatec.tour.TrackPoint;

import java.io.BufferedReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GPXWayPtReader extends WayPtReader implements ContentHandler{
/**
 * This class implements a SAX handler to read waypoints from GPX files.
 * 
 */
	private String 		actValue = "";
	private String		actLon = "0.0", actLat = "0.0";  //actual parsed values
	/**
	 * This is not cleared at each wpt, and any name element in the file sets it. A waypoint
	 * without a name therefore takes the last name seen, such as the metadata or track name.
	 */
	private String		actName = ""; //actual parsed values
	private Track		track = null;
	
	public GPXWayPtReader(){
		super("gpx");
	}

	
	public Track read(BufferedReader br, String filename, String[] args) throws Exception {
		track = new Track();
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


	
	public void startElement(String ns, String localname, String type, Attributes attrs) {
		actValue = "";
		if (type.equals("wpt")) {          // <wpt>
			actLon = "0.0";
			// Coordinates fall back to 0.0 when the wpt lacks a lat or lon attribute.
			actLat = "0.0";
			for (int i=0; i<attrs.getLength(); i++) {
				if (attrs.getQName(i).equals("lon"))
					actLon = attrs.getValue(i);
				else if (attrs.getQName(i).equals("lat"))
					actLat = attrs.getValue(i);
			}
		}
	}


	public void endElement(String namespace, String localname, String type) {
		if  (type.equals("wpt")) {
			track.addTrackPt(new TrackPoint(actLat, actLon, actName));
		}
		else if(type.equals("name")) {      //get name of waypoint
			actName=actValue;
		}
	}


	public void characters(char[] ch, int start, int len) {
		String str = new String(ch, start, len);
		actValue += str.trim();
	}

}
