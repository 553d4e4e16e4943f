/*
 * Serializes a track as XML: a root "tracks" element holding one "tour" summary element, followed
 * by one "track" element per point carrying lat and lon attributes. The DOM is built in memory,
 * then a Transformer writes it indented to the writer that TrackWriter.write opened for an .xml
 * name. args is never read.
 */
package de.dalvatec.gps;

import java.io.BufferedWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLWriter extends TrackWriter {

	public XMLWriter() {
		super("xml");
	}
	
	public void write(BufferedWriter bw, Track track, String filename, String[] args) throws Exception {
		
		// The tour name falls back to "Track" when the track's name is null or empty.
		String trName = "Track";
		if (track.getName() != null && track.getName().length() > 0) {
			trName = track.getName();
		}
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();
			
			Element xml = doc.createElement("tracks");
			doc.appendChild(xml);

			Element tour = doc.createElement("tour");
			tour.setAttribute("name", trName);
			tour.setAttribute("km", formatDouble(track.getDst()));
			// The int cast drops the fraction, so 312.9 becomes "312".
			tour.setAttribute("hm", String.valueOf((int)track.getHm()));
			tour.setAttribute("zoom", "14");
			xml.appendChild(tour);
			
			for (int i = 0; i < track.size(); i++) {
				// Don't write points with no latitude or longitude
				if (track.getTrackPt(i).getLat() != 0 && track.getTrackPt(i).getLon() != 0) {
					// Reached only when neither coordinate is exactly 0; other points are left
					// out.
					Element tr = doc.createElement("track");
					tr.setAttribute("lat", String.valueOf(track.getTrackPt(i).getLat()));
					tr.setAttribute("lon", String.valueOf(track.getTrackPt(i).getLon()));
					// Point elements are appended to the root, so they are siblings of tour, not
					// its children.
					xml.appendChild(tr);	
				}
			}

			// Serialize the document to the writer.
			TransformerFactory tranFactory = TransformerFactory.newInstance();
			Transformer transformer = tranFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING,"ISO-8859-1");
			Source src = new DOMSource(doc);

			Result dest = new StreamResult(bw);
			transformer.transform(src, dest);

		} catch (Exception ex) {
			throw ex;
		}
	}
	
	private String formatDouble(double val) {
		
		// Cuts the decimal string one digit after the point, with no rounding: 12.36 gives "12.3",
		// and "12.0" is already that short and stays as it is.
		String tmpStr = String.valueOf(val);
		int pos = tmpStr.indexOf(".");
		if (pos != -1 && pos + 2 < tmpStr.length()) {
			tmpStr = tmpStr.substring(0, pos + 2);
		}

		return tmpStr;
	}
}
