/*
 * Turns .loc waypoint XML into a Track by acting as its own SAX content handler. read() starts a
 * fresh Track and hands this object to the parser, which then drives startElement, characters and
 * endElement. Those callbacks share the act* fields: coord attributes and name text are collected,
 * and each closing waypoint tag turns them into one track point. Every method other than these
 * callbacks and read() does nothing.
 */
package de.dalvatec.gps;

import java.io.BufferedReader;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/* Waypoint reader for .loc files */
public class LocReader extends TrackReader implements ContentHandler {
    private String actValue;

    private String actLon;

    private String actLat;

    private String actName;

    private Track track;

    private Calendar actDateandtime;

    public LocReader() {
        super("loc");
        this.actValue = "";
        this.track = null;
        // Created once with German week rules (weeks start Monday, need four days). No method here
        // changes it, so the same Calendar object is passed for every waypoint.
        this.actDateandtime = Calendar.getInstance(Locale.GERMANY);
        this.actDateandtime.setMinimalDaysInFirstWeek(4);
        this.actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);
    }

    /**
     * Reads the input file and returns a Track
     * 
     * @param br
     *            BufferedReader to read from
     * @param filename
     *            filename, if available
     * @return a Track, which can be written with a {@link TrackWriter}
     * @throws Exception
     */
    public Track read(BufferedReader br, String filename, String[] args)
            throws Exception {
        // A fresh Track and reset fields for each call let one reader parse several files in turn.
        this.track = new Track();
        resetVariables();
        try {
            SAXParserFactory saxParserFactory = SAXParserFactory
                    .newInstance();
            // do not resolve external entities
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            XMLReader reader = saxParser.getXMLReader();
            // parse() returns only after the whole document has been handled, so the track is
            // complete when returned.
            reader.setContentHandler(this);
            reader.parse(new InputSource(br));
        } catch (Exception e) {
            throw e;
        }

        return this.track;
    }

    /**
     * XML parser methods
     */

    public void setDocumentLocator(Locator locator) {

    }

    public void startDocument() throws SAXException {

    }

    public void endDocument() throws SAXException {

    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {

    }

    public void endPrefixMapping(String prefix) throws SAXException {

    }

    public void startElement(String ns, String localname, String type, Attributes attrs) {
        // Text is gathered from each start tag onward, so at </name> actValue holds just that
        // element's text.
        this.actValue = "";
        // Missing lon or lat attributes stay "0.0".
        if (type.equals("coord")) {
            this.actLon = "0.0";
            this.actLat = "0.0";
            for (int i = 0; i < attrs.getLength(); i++) {
                if (attrs.getQName(i).equals("lon"))
                    this.actLon = attrs.getValue(i);
                else if (attrs.getQName(i).equals("lat"))
                    this.actLat = attrs.getValue(i);
            }
        }
    }

    public void endElement(String namespace, String localname, String type) {
        if (type.equals("waypoint")) {
            // Altitude, pulse and the other values are fixed at "0"; only position and name come
            // from the file.
            this.track.addTrackPt(this.actLat, this.actLon, "0", "0",
                    this.actDateandtime, "0", "0", "0", "0", this.actName);
            System.out.println("Loc WP: " + this.actName + " lat="
                    + this.actLat + " lon=" + this.actLon);
            // Clearing here keeps a waypoint without coord or name from inheriting the previous
            // one's values.
            this.resetVariables();
        } else if (type.equals("name"))
            this.actName = this.actValue;
    }

    public void characters(char[] ch, int start, int len) {
        String text = new String(ch, start, len);
        // Each chunk is trimmed before joining, so a space falling at a chunk boundary is dropped.
        this.actValue += text.trim();
    }

    public void resetVariables() {
        this.actLon = "0.0";
        this.actLat = "0.0";

        this.actName = "";
    }

    public void ignorableWhitespace(char[] ch, int start, int len) throws SAXException {

    }

    public void processingInstruction(String target, String data) throws SAXException {

    }

    public void skippedEntity(String name) throws SAXException {

    }

}
