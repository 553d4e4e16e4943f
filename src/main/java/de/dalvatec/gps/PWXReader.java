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
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/* PWX sample reader */
public class PWXReader extends TrackReader implements ContentHandler {
    /**
     * SAX handler that builds one track point for each sample element, with values collected from
     * its child elements.
     */
    private String actValue;

    private String actLon;

    private String actLat;

    private String actEle;

    private String actDist;

    private String actPower;

    private String actTemp;

    private String actName;

    private Calendar actDateandtime;

    private boolean dateAvail;

    private Track track;

    private String actPulse;

    private String actCadence;

    private String actSpd;

    private boolean sample;

    private int lastOffset;

    public PWXReader() {
        super("pwx");
        this.actValue = "";
        this.dateAvail = false;
        this.track = null;
        this.sample = false;
        this.lastOffset = 0;
        // The timestamp Calendar is carried across samples and moved forward by each time offset.
        // It is replaced whenever a time element is parsed.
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
        this.track = new Track();
        this.dateAvail = false;
        this.lastOffset = 0;
        resetVariables();
        try {
            SAXParserFactory saxParserFactory = SAXParserFactory
                    .newInstance();
            // do not resolve external entities
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            XMLReader reader = saxParser.getXMLReader();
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

    public void startPrefixMapping(String prefix, String uri)
            throws SAXException {

    }

    public void endPrefixMapping(String prefix) throws SAXException {

    }

    public void startElement(String ns, String localname, String type,
            Attributes attrs) {
        this.actValue = "";
        if (type.equals("sample")) {
            // This flag keeps timeoffset elements outside a sample from moving the timestamp.
            this.sample = true;
        }
    }

    public void endElement(String namespace, String localname, String type) {
        if (type.equals("sample")) {
            // add trackpoint to track - if none should be added lat will be empty - so check this first
            if(this.actLat.length()>0)
                this.track.addTrackPt(this.actLat, this.actLon, this.actDist,
                        this.actEle, this.actDateandtime, this.actPulse,
                        this.actCadence, this.actPower, this.actTemp,
                        this.actName);
            // next sample
            this.resetVariables();
            this.sample = false;
        } else if (this.sample && type.equals("timeoffset")) {
            int offset = 0;
            try {
                // Offsets are seconds from the start given as decimals, stored as milliseconds;
                // for example "12.5" becomes 12500.
                offset = (int) (1000 * Float.parseFloat(this.actValue));
            } catch (Exception e) {
                // An offset that cannot be parsed leaves the timestamp and lastOffset unchanged.
                return;
            }
            // adjust timestamp
            this.actDateandtime.add(Calendar.MILLISECOND, offset - lastOffset);
            // lastOffset is reset in read(), so every file parsed by the same reader
            // starts from offset zero.
            lastOffset = offset;
        } else if( type.equals("time") ) {
            try {
                this.actDateandtime = Utils.convertUTCtoLocalTime(this.actValue);
            } catch (Exception e) {
                return;
            }
            // first time is startup time
            if( ! this.dateAvail ) {
                this.track.setDate(this.actDateandtime);
                this.dateAvail = true;
            }
        } else if (type.equals("spd")) {
            // Speed is stored here but never passed to the track point.
            this.actSpd = this.actValue;
        } else if (type.equals("dist")) {
            this.actDist = this.actValue;
        } else if (type.equals("alt")) {
            this.actEle = this.actValue;
        } else if (type.equals("hr")) {
            this.actPulse = this.actValue;
        } else if (type.equals("lat")) {
            this.actLat = this.actValue;
        } else if (type.equals("lon")) {
            this.actLon = this.actValue;
        }
    }

    public void characters(char[] ch, int start, int len) {
        String text = new String(ch, start, len);
        this.actValue += text.trim();
    }

    /**
     * Values that are missing in a sample fall back to these defaults; the latitude stays empty,
     * so a sample without a position adds no track point.
     */
    public void resetVariables() {
        this.actLon = "0.0";
        this.actLat = "";
        this.actEle = "0.0";
        this.actDist = "0.0";
        this.actPower = "0";
        this.actTemp = "0";
        this.actName = "";
        this.actPulse = "0";
        this.actCadence = "0";
        this.actSpd = "0.0";
    }

    public void ignorableWhitespace(char[] ch, int start, int len)
            throws SAXException {

    }

    public void processingInstruction(String target, String data)
            throws SAXException {

    }

    public void skippedEntity(String name) throws SAXException {

    }

}
