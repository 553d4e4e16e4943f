/*
 * Builds an in-memory GPX 1.1 document with one wpt element per track point, each holding its
 * latitude and longitude as attributes and its name as a child element. Then it serializes the
 * document to the given writer as indented, standalone UTF-8 XML.
 */
package de.dalvatec.gps;

import java.io.BufferedWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the points of a track as GPX 1.1 waypoints, one &lt;wpt lat lon&gt;&lt;name/&gt;&lt;/wpt&gt;
 * each; the counterpart of GPXWayPtReader.
 */
public class GPXWayPtWriter extends WayPtWriter {

	public GPXWayPtWriter() {
		super("gpx");
	}

	/**
	 * The whole DOM is built before anything is written, so if building fails, nothing reaches bw.
	 */
	public void write(BufferedWriter bw, Track track, String filename, String[] args) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element gpx = doc.createElement("gpx");
		doc.appendChild(gpx);
		gpx.setAttribute("version", "1.1");
		gpx.setAttribute("creator", "www.tourtool.example");
		gpx.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		gpx.setAttribute("xmlns", "http://www.topografix.com/GPX/1/1");
		gpx.setAttribute("xsi:schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd");

		// An empty track still yields a gpx root, just with no wpt children.
		for (int i = 0; i < track.size(); i++) {
			Element wpt = doc.createElement("wpt");
			// String.valueOf gives the shortest decimal that reads back to the same double, e.g.
			// 49.872166.
			wpt.setAttribute("lat", String.valueOf(track.getTrackPt(i).getLat()));
			wpt.setAttribute("lon", String.valueOf(track.getTrackPt(i).getLon()));
			Element name = doc.createElement("name");
			// The serializer escapes text nodes, so names containing & or < stay well-formed.
			name.appendChild(doc.createTextNode(track.getTrackPt(i).getName()));
			wpt.appendChild(name);
			gpx.appendChild(wpt);
		}

		// The identity transformer copies the DOM unchanged; only the output properties below
		// shape the text.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(doc), new StreamResult(bw));
	}
}
