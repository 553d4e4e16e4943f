/*
 * Writes a Track as a GPX 1.1 document by building a DOM tree and serializing it into the writer.
 * write() picks route or track element names and decides whether the Garmin TrackPointExtension
 * namespace is declared. It then adds metadata with name and time, and appends one point element
 * for each point with nonzero coordinates. Times are converted to UTC and formatted by
 * formatGPXTime and formatStr.
 */
package de.dalvatec.gps;

import de.dalvatec.util.Utils;

import java.io.BufferedWriter;
import java.util.Calendar;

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
import org.w3c.dom.Node;

public class GPXWriter extends TrackWriter{
/**
 * This class creates GPX 1.1 files.
 * If args-property ist set to "ext", Garmin-extensions (heart rate,
 * cadence, temperature) are saved into GPX-file.
 * 
 */


	private boolean tpextensions = true;


	public GPXWriter(){
		super("gpx");
	}


	public void write(BufferedWriter bw, Track track, String filename, String[] args) throws Exception {
		String topElement = "trk";    //GPX = track
		String segElement = "trkseg";  //GPX = track segment
		String subElement = "trkpt";   //GPX = track point
		
		// A single argument rte, or a track read as a route, produces rte and rtept elements. Any
		// other argument array keeps track output unless the mode is GPXRTE.
		if((args !=null && args.length==1 && args[0].equals("rte")) || 
				track.getMode()==Track.TrackMode.GPXRTE){
			topElement = "rte";    //GPXRTE = route
			subElement = "rtept";   //GPXRTE = route point
			segElement = null;  //GPXRTE = no segment, route points belong directly to the route
		}
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();
			Element gpx = doc.createElement("gpx");
			doc.appendChild(gpx);
			gpx.setAttribute("version","1.1");
			gpx.setAttribute("creator","www.tourtool.example");
			gpx.setAttribute("xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance");
			gpx.setAttribute("xmlns","http://www.topografix.com/GPX/1/1");
			// An ext argument or GPXEXT mode turns extensions on, and plain GPX mode turns them
			// off. The flag controls the namespace and schema declarations as well as the
			// per-point extension blocks.
			if ((args!=null && args.length==1 &&  args[0].equals("ext")) || track.getMode()==Track.TrackMode.GPXEXT)
				tpextensions = true;
			else if (track.getMode()==Track.TrackMode.GPX)
				tpextensions = false;
			if (tpextensions)
				gpx.setAttribute("xmlns:gpxtpx","http://www.garmin.com/xmlschemas/TrackPointExtension/v1");

			StringBuffer schemaLocation = new StringBuffer();
			schemaLocation.append("http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd");
			if (tpextensions)
				schemaLocation.append(" http://www.garmin.com/xmlschemas/TrackPointExtension/v1 " +
						"http://www.garmin.com/xmlschemas/TrackPointExtensionv1.xsd");
			gpx.setAttribute("xsi:schemaLocation", schemaLocation.toString());

			Element metadata = doc.createElement("metadata");
			// The name element is written only when the track has a non-empty name. The time
			// element is always written, taken from the track date.
			if (track.getName()!=null && track.getName().length()>0){
				Element name = doc.createElement("name");
				Node nameText = doc.createTextNode(track.getName());
				name.appendChild(nameText);
				metadata.appendChild(name);
			}
			Element time = doc.createElement("time");
			Node timeText = doc.createTextNode(formatGPXTime(track.getDate()));
			time.appendChild(timeText);
			metadata.appendChild(time);
			gpx.appendChild(metadata);

			// Computed once. A nonzero average decides whether every extension block carries an
			// atemp value.
			double avTemp =track.getAVTemp();
			Element trk = doc.createElement(topElement);        // <trk>
			// For routes, a DocumentFragment stands in for the segment. Appending a fragment
			// inserts its children, so the rtept elements end up directly under rte.
			Node trkseg = segElement != null ? doc.createElement(segElement) : doc.createDocumentFragment();   // <trkseg>
			if (track.getName()!=null && track.getName().length()>0){
				Element trackname = doc.createElement("name");
				Node tracknameText = doc.createTextNode(track.getName());
				trackname.appendChild(tracknameText);
				trk.appendChild(trackname);
			}
			// If the first and last points format to the same second, point times are dropped for
			// all points. For example, a track whose points all hold one default time gets no time
			// elements, while a single point always keeps its time.
			boolean validTime = true;
			if (track.size() > 1){
				String t1 = formatGPXTime(track.getTrackPt(0).getDate());
				String t2 = formatGPXTime(track.getTrackPt(track.size()-1).getDate());
				if(t1.equals(t2))
					validTime = false;
			}
			
			for (int i = 0; i < track.size(); i++) {
				// A point is skipped when either its latitude or its longitude is exactly 0.0.
				if(track.getTrackPt(i).getLat()!=0.0 && track.getTrackPt(i).getLon()!=0.0){   //skip trackpoints without valid coordinates
					Element trkpt = doc.createElement(subElement);     // <trkpt>
					trkpt.setAttribute("lat",String.valueOf(track.getTrackPt(i).getLat()));     // 'lat'
					trkpt.setAttribute("lon",String.valueOf(track.getTrackPt(i).getLon()));     // 'lon'

					Element ele = doc.createElement("ele");                             // <ele>
					Node eleText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getAlt()));  //<ele>4857.268</ele>
					ele.appendChild(eleText);
					trkpt.appendChild(ele);

					// Point names are written only for routes.
					if (track.getTrackPt(i).getName()!=null && track.getTrackPt(i).getName().length()>0 &&
							topElement.equals("rte")){                                     // <name>
						Element rteName = doc.createElement("name");
						Node rteNameText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getName()));
						rteName.appendChild(rteNameText);
						trkpt.appendChild(rteName);
					}
					if (validTime) {
						Element tracktime = doc.createElement("time");                      // <time>
						Node tracktimeText = doc.createTextNode(formatGPXTime(track.getTrackPt(i).getDate()));  //<time></time>
						tracktime.appendChild(tracktimeText);
						trkpt.appendChild(tracktime);
					}
					// An extensions block is created only for tracks with extensions enabled and a
					// positive pulse or cadence. Within it, hr and cad each appear only when
					// positive.
					if (topElement.equals("trk") && tpextensions && (track.getTrackPt(i).getPulse()>0 || track.getTrackPt(i).getCadence()>0)){     //only save gpxtpx-extensions for gpx-tracks, not for routes
						Element extensions = doc.createElement("extensions");              // <extensions>
						Element tpx = doc.createElement("gpxtpx:TrackPointExtension");        // <gpxtpx:TrackPointExtension>
						if (track.getTrackPt(i).getPulse()>0){
							Element hr = doc.createElement("gpxtpx:hr");                   // <gpxtpx:hr>
							Node hrText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getPulse()));
							hr.appendChild(hrText);
							tpx.appendChild(hr);
						}
						if (track.getTrackPt(i).getCadence()>0){
							Element cad = doc.createElement("gpxtpx:cad");                 // <gpxtpx:cad>
							Node cadText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getCadence()));
							cad.appendChild(cadText);
							tpx.appendChild(cad);
						}
						if (avTemp !=0){
							Element temp = doc.createElement("gpxtpx:atemp");                 // <gpxtpx:atemp>
							Node tempText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getTemp()));
							temp.appendChild(tempText);
							tpx.appendChild(temp);
						}
						extensions.appendChild(tpx);                                       // </gpxtpx:TrackPointExtension>
						trkpt.appendChild(extensions);                                     // </extensions>
					}
					trkseg.appendChild(trkpt);                                     // </trkpt>
				}
			}
			trk.appendChild(trkseg);                            // </trkseg>
			gpx.appendChild(trk);                               // </trk>

			TransformerFactory tranFactory = TransformerFactory.newInstance();
			Transformer transformer = tranFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT,"yes");
			transformer.setOutputProperty(OutputKeys.STANDALONE,"yes");
			// The declared encoding is ISO-8859-1 regardless of the encoding bw itself uses.
			transformer.setOutputProperty(OutputKeys.ENCODING,"ISO-8859-1");
			Source src = new DOMSource(doc);
			Result dest = new StreamResult(bw);
			transformer.transform(src, dest);
			
		} catch(Exception ex) {
			throw ex;
		}
	}


	/**
	 * Converts to UTC first, then builds an ISO 8601 timestamp with a Z suffix. Calendar months
	 * start at 0, so a MONTH value of 2 is written as 03.
	 */
	private String formatGPXTime(Calendar date){
		Calendar utcTime = Utils.convertLocalTimeToUTC(date);
		return formatStr(utcTime.get(Calendar.YEAR))+"-"+formatStr(utcTime.get(Calendar.MONTH)+1)+"-"+
			formatStr(utcTime.get(Calendar.DAY_OF_MONTH))+"T"+
			formatStr(utcTime.get(Calendar.HOUR_OF_DAY))+":"+formatStr(utcTime.get(Calendar.MINUTE))+":"+
			formatStr(utcTime.get(Calendar.SECOND))+"Z";
	}




	/**
	 * Pads values below 10 with one leading zero, so 7 becomes 07 and 12 stays 12.
	 */
	private String formatStr(int val){
		if (val<10)
			return "0"+String.valueOf(val);
		return String.valueOf(val);
	}



}
