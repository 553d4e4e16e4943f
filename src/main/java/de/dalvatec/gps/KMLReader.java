package de.dalvatec.gps;

import java.io.BufferedReader;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class KMLReader extends TrackReader implements ContentHandler
{
    private String actValue;
    private String name;
    private String desc;

    private Track track;

    private boolean takeName;
    private boolean takeDesc;
    private boolean takeCoords;
    private Calendar actDateandtime;

    public KMLReader()
    {
       super("kml");
       // The same Calendar instance is passed to every track point, so all points carry one
       // timestamp. The week rules follow ISO 8601: Monday start, 4 days in the first week.
       actDateandtime=Calendar.getInstance(Locale.GERMANY);
       actDateandtime.setMinimalDaysInFirstWeek(4);
       actDateandtime.setFirstDayOfWeek(2);
    }

    @Override
    public Track read(BufferedReader br, String filename, String[] args)
           throws Exception
    {
       // All parse state is reset here, so one reader can be used for several files. Each call
       // returns a fresh Track.
       track=new Track();
       actValue="";
       name="";
       desc="";
       takeName=false;
       takeDesc=false;
       takeCoords=false;

       try
       {
          SAXParserFactory saxParserFactory=SAXParserFactory.newInstance();
          // Externe Entitäten und DTDs nicht nachladen
          saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          // Switching off external entities and external DTD loading keeps the parse limited to
          // the given input. setFeature throws if the parser does not know one of these features.
          saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
          SAXParser saxParser=saxParserFactory.newSAXParser();
          XMLReader reader=saxParser.getXMLReader();
          reader.setContentHandler(this);
          reader.parse(new InputSource(br));
       }
       catch(Exception e)
       {
          // Any failure, including from the features above, is passed on unchanged to the caller.
          throw e;
       }
       return track;
    }

   /**
    * Reaktion auf ein Start-Tag aus der KML-Datei
    * <p/>
    * Hier <Placemark>, <Point>, <LineString>, <coordinates>
    * <p/>
    * Innerhalb des Placemark Tags din <Point> und <LineString> potenziell enthalten
    * <p/>
    * Innerhalb des <Coordinate>-Tags sind die Längen-, Breitenkoordaten mit Meeres-
    * höhe enthalten
    *
    * @see org.xml.sax.ContentHandler#startElement(java.lang.String,
    * java.lang.String, java.lang.String, org.xml.sax.Attributes)
    */
   @Override
   public void startElement(String ns, String localname, String type, Attributes attrs)
   {
      // Matching is done on the qualified name, so elements written with a namespace prefix do not
      // match. Document or Placemark resets name and desc, which collect text only inside their
      // own elements.
      if(type.equals("Document") || type.equals("Placemark"))
      {
         name="";
         desc="";
      }
      else if(type.equals("description"))
      {
         desc="";
         takeDesc=true;
      }
      else if(type.equals("name"))
      {
         name="";
         takeName=true;
      }
      else if(type.equals("LineString"))
      {
         takeCoords=true;
      }
      else if(type.equals("Point"))
      {
         // Coordinates inside Point are not collected. Only LineString coordinates become track
         // points.
         takeCoords=false;
      }
      else if(type.equals("coordinates"))
      {
         actValue="";
      }
   }

   /**
    * Reaktion auf ein Ende-Tag aus der KML-Datei
    * <p/>
    * </Document>, </Placemark>, </LineString>, </Point>, </coordinate>
    * <p/>
    * Das </Document>- bzw. </Placemark>-Tag wird verwendet, um den Namen des
    * Tracks aus <name> bzw. <description> zu setzen
    *
    * @see org.xml.sax.ContentHandler#endElement(java.lang.String,
    * java.lang.String, java.lang.String)
    */
   @Override
   public void endElement(String namespace, String localname, String type)
   {

      if(type.equals("Document") || type.equals("Placemark"))
      {
         // name takes priority over description. Each closing Document or Placemark can overwrite
         // the name set earlier.
         if((name != null) && (name.length() > 0))
            track.setName(name);
         else
            if((desc != null) && (desc.length() > 0))
               track.setName(desc);

         takeName=false;
         takeDesc=false;
      }
      else if(type.equals("LineString") || type.equals("Point"))
      {
         takeCoords=false;
      }
      else if(type.equals("description"))
      {
         takeDesc=false;
      }
      else if(type.equals("name"))
      {
         takeName=false;
      }
      else if(type.equals("coordinates"))
      {
         if(takeCoords)
         {
            takeCoords=false;

            // Hier sind alle Koordinaten enthalten, im nächsten Schritt erfolgt das Parsen im einzelne Tracks

            String[] tracksstr=actValue.split(" ");
            for(int i=0; i < tracksstr.length; i++)
            {
               String actLon;
               String actLat;
               String actEle;
               actLon="0.0";
               actLat="0.0";
               actEle="0.0";

               if(tracksstr[i] == null)
                  continue;
               else
                  if(tracksstr[i].length() == 0)
                     continue;
                  else
                     if(tracksstr[i].indexOf(",") <= 0)
                        continue;

               String[] coordsstr=tracksstr[i].split(",");
               // KML order is lon,lat,alt. Missing fields stay "0.0", and addTrackPt receives them
               // as lat, lon, ele.
               for(int j=0; j < coordsstr.length; j++)
               {
                  String v=coordsstr[j].trim();
                  switch(j)
                  {
                     case 0:
                        actLon=v;
                        break;
                     case 1:
                        actLat=v;
                        break;
                     case 2:
                        actEle=v;
                        break;
                     default: // 3, 4 und folgende werden nicht unterstützt
                  }
               }
               track.addTrackPt(actLat, actLon, actEle, actDateandtime);
            }
         }
      }
   }

   /**
    * Innerhalb der <coordinate>-Tags werden folgende Inhalte erwartet:
    * 8.936600000000000,48.432818999999998,0.000000000000000 9...
    */
   @Override
   public void characters(char[] ch, int start, int len)
   {
      if(takeCoords)
      {
         // SAX can deliver text in several chunks, so the text is appended rather than assigned.
         String text=new String(ch, start, len);

         text=text.replace('\n', ' ');
         text=text.replace('\f', ' ');
         // Each pass halves runs of spaces, so three passes collapse runs of up to 8 into one. The
         // ", " replacement keeps a single tuple from being split at the space.
         text=text.replaceAll("  ", " ");
         text=text.replaceAll("  ", " ");
         text=text.replaceAll("  ", " ");
         text=text.replaceAll(", ", ",");

         actValue=actValue + text;
      }
      if(takeName)
      {
         String text=new String(ch, start, len);
         name=name + text;
      }
      if(takeDesc)
      {
         String text=new String(ch, start, len);
         desc=desc + text;
      }
   }
}
