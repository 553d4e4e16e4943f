/*
 * Pulls a few EXIF values from a JPEG during construction and keeps them as strings, a Calendar
 * and the seconds of day. readEXIF walks every directory and tag of the metadata-extractor result
 * and sends tags, matched by display name, to setters or fields; values never found keep their
 * defaults. A JpegProcessingException is printed to standard error and leaves all defaults in
 * place.
 */
package de.dalvatec.picture;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.Tag;

import de.dalvatec.util.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;


public class EXIFData
{
   private static final long serialVersionUID = 6177572245377276635L;  
    
   /**
    * Starts as the construction time from Calendar.getInstance and is replaced only by a
    * well-formed "Date/Time Original" tag.
    */
   private Calendar          date;
   /**
    * Seconds since midnight of the original time, 0 if none was found.
    */
   private double            time  = 0;
   private String            width = "";
   private String            height = "";
   private String            model = "";
   private String            make = "";
   private String            exposure = "";
   private String            fnum = "";
   /**
    * Set only when a Model tag is seen, so it tells whether camera data was found, not whether
    * other tags were.
    */
   boolean                   available = false;

   public EXIFData(String filename)
   {
      date = Calendar.getInstance();
      readEXIF(filename);
   }

   private void readEXIF(String filename)
   {
      File jpegFile = new File(filename);

      try
      {
         Metadata metadata = JpegMetadataReader.readMetadata(jpegFile);

         Iterator directories = metadata.getDirectoryIterator();
         while (directories.hasNext())
         {
            Directory dir = (Directory) directories.next();
            Iterator tags = dir.getTagIterator();
            while (tags.hasNext())
            {
               Tag tag = (Tag) tags.next();
               // Branches below compare against the names the library reports, so a tag under any
               // other name is ignored.
               String title = tag.getTagName();
               String desc = "";             
               
               try {
               // If the description fails, the tag is still matched with an empty value.
               desc = tag.getDescription();
               }
               catch(MetadataException e) {
               System.err.println("Metadata Exception: " + e);   
               }
               
               if (title.equals("Date/Time Original"))
               {
                  setDateAndTime(desc);
               }
               else if (title.equals("Image Width"))
               {
                  setWidth(desc);
               }
               else if (title.equals("Image Height"))
               {
                  setHeigth(desc);
               }
               else if (title.equals("Make"))
               {
                  make = desc;
               }
               else if (title.equals("Model"))
               {
                  model = desc;
                  available = true;
               }        
               else if (title.equals("Exposure Time"))
               {
                  exposure = desc;
               }        
               else if (title.equals("F-Number"))
               {
                  fnum = desc;                  
               }        
            }
         }
      }
      catch (JpegProcessingException e)
      {      
      String msg =  e.getMessage();  
       // Some exceptions have no message; their string form is printed instead.
       if (msg == null) msg = "" + e;  
        
      System.err.println("EXIF Extractor: An error occured while extracting EXIF metadata: \n \n\"" + msg + "\"\n \nFile: " + filename);

      }
   }

   private void setDateAndTime(String datestring)
   {
      // Expects "date time" with three colon-separated parts in each; other shapes are skipped,
      // while a non-numeric part makes parseInt throw out of the constructor.
      int pos = datestring.indexOf(" ");
      if (pos > 0)
      {
         String dStr = datestring.substring(0, pos);
         String tStr = datestring.substring(pos + 1, datestring.length());
         String[] dToks = dStr.split(":");
         String[] tToks = tStr.split(":");
         if (dToks.length == 3 && tToks.length == 3)
         {
            // Calendar months are zero-based, hence the -1.
            date.set(Integer.parseInt(dToks[0]), Integer.parseInt(dToks[1]) - 1, Integer
               .parseInt(dToks[2]), Integer.parseInt(tToks[0]), Integer.parseInt(tToks[1]),
               Integer.parseInt(tToks[2]));
            // E.g. a time of 14:30:05 gives 14*3600 + 30*60 + 5 = 52205 seconds.
            time = Integer.parseInt(tToks[0]) * 3600.0D + Integer.parseInt(tToks[1]) * 60.0D
               + Integer.parseInt(tToks[2]);
         }
      }
   }

   private void setWidth(String argW)
   {
      // Keeps only the text before the first space, e.g. "640 pixels" becomes "640"; a value
      // without a space is kept whole.
      int pos = argW.indexOf(" ");
      if (pos > 0)
         width = argW.substring(0, pos);
      else
         width = argW;
   }
   
   private void setHeigth(String argH)
   {
      int pos = argH.indexOf(" ");
      if (pos > 0)
         height = argH.substring(0, pos);
      else
         height = argH;
   }   

   public String getDateAndTime()
   {
      // Builds day.month.year hour:minute:second without zero padding and passes it to
      // Utils.formatDate.
      String result = date.get(Calendar.DAY_OF_MONTH) + "." + (date.get(Calendar.MONTH) + 1) + "."
         + date.get(Calendar.YEAR) + " " + date.get(Calendar.HOUR_OF_DAY) + ":"
         + date.get(Calendar.MINUTE) + ":" + date.get(Calendar.SECOND);
      return Utils.formatDate(result);
   }

   public Calendar getDate()
   {
      // Returns the internal Calendar itself, so changes made by the caller affect this object.
      return date;
   }   
   
   public double getTime()
   {
      return time;
   }

   public String getWidth()
   {
      return width;
   }
   
   public String getHeight()
   {
      return height;
   }
   
   public String getModel()
   {
      return model;
   }   

   public String getMake()
   {
	   return make;
   }      
   
   public String getExposure()
   {
	   return exposure;
   }         
   
   public String getFnum()
   {
	   return fnum;
   }         

   public boolean isAvailable()
   {
      return available;
   }   
   
   
   
}
