package de.dalvatec.gps;

import java.util.Calendar;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.DefaultHandler;

public class KMLReaderDH extends DefaultHandler implements ContentHandler 
{

    private String actValue = "";
    
    private String name = "";
    private String desc = "";
    
    private Track track;
    
    private boolean takeName = false;
    private boolean takeDesc = false;
    private boolean takeCoords = false;
    
    private Calendar actDateandtime;

    public KMLReaderDH()
    {
        super();

        // The Track is created only once, in the constructor. A handler instance therefore
        // collects one document, and a second parse adds to the same Track.
        track = new Track();
        // All points share this single Calendar and so carry the same timestamp. The week rules
        // follow ISO 8601.
        actDateandtime=Calendar.getInstance(Locale.GERMANY);
        actDateandtime.setMinimalDaysInFirstWeek(4);
        actDateandtime.setFirstDayOfWeek(2);
    }


    /**
     * Reaktion auf ein Start-Tag aus der KML-Datei
     * 
     * Hier <Placemark>, <Point>, <LineString>, <coordinates>
     * 
     * Innerhalb des Placemark Tags din <Point> und <LineString> potenziell enthalten
     * 
     * Innerhalb des <Coordinate>-Tags sind die Längen-, Breitenkoordaten mit Meeres-
     * höhe enthalten
     * 
     * @see org.xml.sax.ContentHandler#startElement(java.lang.String,
     *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
     * 
     */
    @Override
    public void startElement(String ns, String localname, String type, Attributes attrs)
    {

        // Matching uses the qualified name. Document or Placemark resets name and description,
        // which are collected only inside their own elements.
        if (type.equals("Document") || type.equals("Placemark"))
        {
           name = "";
           desc = "";
        }
        else if (type.equals("description"))
        {
            desc = "";
            takeDesc = true;
        } 
        else if (type.equals("name"))
        {
            name = "";
            takeName = true;
        } 
        else if (type.equals("LineString"))
        {
            takeCoords = true;
        } 
        else if (type.equals("Point"))
        {
            // Points are ignored. Only LineString coordinates are turned into track points.
            takeCoords = false;
        }
        else if (type.equals("coordinates"))
        {
            actValue = "";
        }
    }

    /**
     * Reaktion auf ein Ende-Tag aus der KML-Datei
     * 
     * </Document>, </Placemark>, </LineString>, </Point>, </coordinate>
     * 
     * Das </Document>- bzw. </Placemark>-Tag wird verwendet, um den Namen des
     * Tracks aus <name> bzw. <description> zu setzen
     * 
     * @see org.xml.sax.ContentHandler#endElement(java.lang.String,
     *      java.lang.String, java.lang.String)
     * 
     */
    @Override
    public void endElement(String namespace, String localname, String type)
    {

        if (type.equals("Document") || type.equals("Placemark"))
        {
            // A non-empty name wins over the description. A later Placemark overrides an earlier
            // one.
            if ((name!=null) && (name.length()>0))            
               track.setName(name);
            else
            if ((desc!=null) && (desc.length()>0))
               track.setName(desc);
            
            takeName = false;
            takeDesc = false;
        }
        else if (type.equals("LineString") || type.equals("Point"))
        {
            takeCoords = false;
        } 
        else if (type.equals("description"))
        {
            takeDesc = false;
        } 
        else if (type.equals("name"))
        {
            takeName = false;
        }
        else if (type.equals("coordinates"))
        {
            if(takeCoords)
            {
                takeCoords = false;
                
                // Hier sind alle Koordinaten enthalten, im nächsten Schritt erfolgt das Parsen im einzelne Tracks
                
                String [] tracksstr = actValue.split(" ");
                // Tokens that are empty, or whose first comma is missing or at position 0, are
                // skipped.
                for(int i = 0; i < tracksstr.length;i++)
                {
                    String actLon = "0.0";
                    String actLat = "0.0";
                    String actEle = "0.0";
                    
                    if (tracksstr[i]==null) continue;
                    else
                    if (tracksstr[i].length()==0) continue;
                    else
                    if (tracksstr[i].indexOf(",")<=0) continue;
                    
                    String [] coordsstr = tracksstr[i].split(",");
                    // Fields arrive as lon,lat,alt. Fields that are absent keep "0.0", and
                    // anything beyond the third field is ignored.
                    for(int j=0;j<coordsstr.length;j++)
                    {
                        String v = coordsstr[j].trim();
                        switch (j)
                        {
                            case 0:
                                actLon = v;
                                break;
                            case 1:
                                actLat = v;
                                break;
                            case 2:
                                actEle = v;
                                break;
                            default: // 3, 4 und folgende werden nicht unterstützt
                        }
                    }
                    track.addTrackPt(actLat,actLon,actEle,actDateandtime);
                }
            }
        }
    }

    /**
     * Innerhalb der <coordinate>-Tags werden folgende Inhalte erwartet:
     * <p/> 8.936600000000000,48.432818999999998,0.000000000000000 9...
     * <p/>
     */
    @Override
    public void characters(char[] ch, int start, int len)
    {
        if (takeCoords)
        {
            // Text may arrive in chunks, so it is accumulated across calls.
            String text = new String(ch, start, len);

            text = text.replace('\n', ' ');
            text = text.replace('\f', ' ');
            // Three halving passes reduce runs of up to 8 spaces to one. Removing the space after
            // commas keeps each tuple together for the split.
            text = text.replaceAll("  ", " ");
            text = text.replaceAll("  ", " ");
            text = text.replaceAll("  ", " ");
            text = text.replaceAll(", ", ",");

            actValue = actValue + text;
        }
        if (takeName)
        {
            String text = new String(ch, start, len);
            name = name + text;
        }
        if (takeDesc)
        {
            String text = new String(ch, start, len);
            desc = desc + text;
        }
    }
    
    /**
     * Returns the Track that this handler filled. It is only complete after parsing has finished.
     */
    public Track getTrack()
    {
        return track;
    }
}
