/*
 * Holds one photo: its file under a base path, a display name, an optional description, a track
 * point and its EXIF data. Both constructors end in init, which makes or reuses a thumbnail in a
 * "Thumbs" folder beside the image and reads EXIF. The full image is loaded, scaled into the
 * class-wide box set by setPicWidth/setPicHeight and cached on the first getImage call.
 * getHashtable writes the keys the hashtable constructor reads, plus the EXIF width and height.
 */
package de.dalvatec.picture;

import de.dalvatec.tour.TrackPoint;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;


public class Picture
{
   private static final long       serialVersionUID = 6177572245371545265L;

   public static final int         PicWidth         = 600;
   public static final int         PicHeight        = 400;
   /**
    * Shared by every instance; resize uses them as the target box.
    */
   private static int              picWidth         = PicWidth;
   private static int              picHeight        = PicHeight;

   private static final String     ThumbName        = ".thumb";
   private static final String     ThumbDir          = "Thumbs";
   private static final int        ThumbPrefWidth   = 120;
   private static final int        ThumbPrefHeight  = 80;
   private static final float      ThumbQuality     = 0.8f;
   /**
    * Read in init; while false no thumbnail is made and getThumb returns null.
    */
   private static boolean          createThumbs     = true;

   private ImageIcon               thumb            = null;
   private ImageIcon               image            = null;
   private String                  thumbFilename;
   private String                  imageFilename;
   private String                  imagePath        = "";
   private String                  imageName        = "";
   private String                  imageDesc        = "";
   /**
    * Position from "lon"/"lat"; keeps the TrackPoint default when those keys are missing or
    * unparsable.
    */
   private TrackPoint              trackPt          = new TrackPoint();
   private EXIFData                exifData;

   public Picture(String path, Hashtable<String, String> hashtable)
   {
      imagePath = path;
      // Without a "pic" key nothing is set up: imageFilename and exifData stay null.
      if (hashtable.containsKey("pic"))
      {
         imageName = hashtable.get("pic");
         // init runs before "name" may replace the display name, so the name defaults to the
         // filename.
         init(imageName);
         
         if (hashtable.containsKey("name"))
         {
            imageName = hashtable.get("name");
         }
         if (hashtable.containsKey("lon"))
         {
            try
            {
               // An unparsable value is dropped and the previous coordinate kept.
               trackPt.setLon(Double.valueOf(hashtable.get("lon")));
            }
            catch (NumberFormatException e)
            {
            }
         }
         if (hashtable.containsKey("lat"))
         {
            try
            {
               trackPt.setLat(Double.valueOf(hashtable.get("lat")));
            }
            catch (NumberFormatException e)
            {
            }
         }
         if (hashtable.containsKey("desc"))
         {
            imageDesc = hashtable.get("desc");
         }                  
      }
   }

   public Picture(String path, String filename)
   {
      imagePath = path;
      imageName = filename;     
      init(filename);
   }

   public Hashtable<String, String> getHashtable()
   {
      Hashtable<String, String> table = new Hashtable<String, String>();     
      // "pic" holds the filename, which the constructor passes to init.
      table.put("pic", imageFilename);
      table.put("name", imageName);
      table.put("lon", String.valueOf(trackPt.getLon()));
      table.put("lat", String.valueOf(trackPt.getLat()));
      // Relies on exifData, which init sets.
      table.put("w", exifData.getWidth());
      table.put("h", exifData.getHeight());
      if (imageDesc.length() > 0) table.put("desc", imageDesc);
      return table;
   }
   
   public int getRealWidth()
   {      
      // Falls back to 600 when the EXIF width is empty or not a number.
      int value = PicWidth;
      try {
        value = Integer.valueOf(exifData.getWidth());
      }
      catch(Exception e) {}
      return value;
   }

   public int getRealHeight()
   {
      int value = PicHeight;
      try {
        value = Integer.valueOf(exifData.getHeight());
      }
      catch(Exception e) {}
      return value;
   }   
 
   private void init(String filename)
   {
      imageFilename = filename;
      if (createThumbs)
      {
         thumbFilename = createThumb();
         thumb = new ImageIcon(thumbFilename);
      }      
      // EXIF is read from the original image, not from the thumbnail.
      exifData = new EXIFData(imagePath + File.separator + imageFilename);      
   }
   
   public static void setPicHeight(int h)
   {
      picHeight = h;
   }

   public static void setPicWidth(int w)
   {
      picWidth = w;
   }

   private boolean checkPictureExist(String filename)
   {
      try
      {
         // Existence is tested by opening the file for reading; any failure counts as absent.
         BufferedReader in = new BufferedReader(new FileReader(filename));
         in.close();
         return true;
      }
      catch (Exception e)
      {
      }
      return false;
   }

   private String createThumbName()
   {
      // A name with no dot, or only a leading one, is returned unchanged, so the thumbnail path
      // equals the image name.
      int pos = imageFilename.lastIndexOf(".");
      if (pos <= 0) return imageFilename;
      int dirpos = imageFilename.lastIndexOf(File.separator);
      String imgDir = "";
      if (dirpos>0)
      {
         // Pre-increment keeps the separator in imgDir and makes base start after it.
         imgDir = imageFilename.substring(0, ++dirpos);
      }
      else dirpos = 0;
      
      
      // E.g. path "/p" and filename "day1/img.jpg" with "/" as separator give folder
      // "/p/day1/Thumbs" and name "/p/day1/Thumbs/img.thumb.jpg".
      File dir = new File(imagePath + File.separator + imgDir + ThumbDir);
      if (!dir.exists())
      {
         dir.mkdirs();
      }      
      String ext = imageFilename.substring(pos, imageFilename.length());
      String base = imageFilename.substring(dirpos, pos);      
     
      return imagePath + File.separator + imgDir + ThumbDir + File.separator + base  + ThumbName + ext;
   }
   
   private String createThumb()
   {           
      String thumbname = createThumbName();
      // An existing thumbnail is reused without comparing it with the image.
      if (checkPictureExist(thumbname)) return thumbname;
      
      try
      {
         Image image = (new ImageIcon(imagePath + File.separator + imageFilename)).getImage();

         int imageWidth = image.getWidth(null);
         int imageHeight = image.getHeight(null);
         int thumbWidth;
         int thumbHeight;

         // Landscape images get width 120 and portrait or square ones height 80, the other side
         // following the aspect ratio: 3000x2000 gives 120x80, 2000x3000 gives 53x80.
         if (imageWidth > imageHeight)
         {
            double imageRatio = (double) imageWidth / (double) imageHeight;
            thumbWidth = ThumbPrefWidth;
            thumbHeight = (int) (thumbWidth / imageRatio);
         }
         else
         {
            double imageRatio = (double) imageHeight / (double) imageWidth;
            thumbHeight = ThumbPrefHeight;
            thumbWidth = (int) (thumbHeight / imageRatio);
         }

         BufferedImage img = new BufferedImage(thumbWidth, thumbHeight, BufferedImage.TYPE_INT_RGB);
         // ImageIO decodes the file again for scaling; the ImageIcon load above only supplied the
         // size.
         img.createGraphics().drawImage(
            ImageIO.read(new File(imagePath + File.separator + imageFilename))
               .getScaledInstance(thumbWidth, thumbHeight, Image.SCALE_SMOOTH), 0, 0, null);
         
         ImageIO.write(img, "jpg", new File(thumbname));
      }
      catch (Exception e)
      {
         System.err.println("Exception: Creation of " + "jpg" + "-Thumb failed: " + e.getMessage());
      }
      
      // The name is returned even when writing failed, so an ImageIcon built from it may hold no
      // image.
      return thumbname;
   }

   public static void setCreateThumbs(boolean v)
   {
      createThumbs = v;
   }  
   
   /**
    * Scales an icon toward the class-wide picWidth x picHeight box and returns the original icon
    * when no scaling applies.
    */
   public ImageIcon resize(ImageIcon argImage)
   {
      Image img = argImage.getImage();

      int imageWidth = img.getWidth(null);
      int imageHeight = img.getHeight(null);
      double imageRatioL = (double) imageWidth / (double) imageHeight;
      double imageRatioP = (double) imageHeight / (double) imageWidth;
      int newWidth;
      int newHeight;

      // Landscape: fit the width, then the height if still too tall; with the default 600x400 box,
      // 3000x1500 gives 600x300, and 3000x2400 gives 600x480, which becomes 500x400.
      if (imageWidth > imageHeight)
      {
         newWidth = picWidth;
         newHeight = (int) (newWidth / imageRatioL);
         if (newHeight > picHeight)
         {
            newHeight = picHeight;                    
            newWidth = (int) (newHeight / imageRatioP);
         }
      }
      else
      {      
         // For portrait or square images with the default box, the height target is picWidth, 600,
         // so 2000x3000 becomes 400x600; once setPicWidth or setPicHeight has changed either
         // value, picHeight is used.
         if (picWidth == PicWidth && picHeight == PicHeight) {
          newHeight = picWidth;
          newWidth = (int) (newHeight / imageRatioP);
         }
         else                                  
         {
          newHeight = picHeight;          
          newWidth = (int) (newHeight / imageRatioP);
         }

      }

      // Scaling happens only when the longer side is over its limit: width over picWidth for
      // landscape, height over picHeight for portrait; square images come back unchanged.
      if ((imageWidth > imageHeight && imageWidth > picWidth)
         || (imageHeight > imageWidth && imageHeight > picHeight))
      {
         BufferedImage bi = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
         bi.getGraphics().drawImage(img, 0, 0, newWidth, newHeight, null);
         return new ImageIcon(bi);
      }
      else
      {
         return argImage;
      }
   }

   public ImageIcon getThumb()
   {
      return thumb;
   }

   public ImageIcon getImage()
   {
      // Loaded and scaled once, then reused until freeImage.
      if (image == null)
      {
         image = resize(new ImageIcon(imagePath + File.separator + imageFilename));
      }
      return image;
   }   
   
   public void freeImage()
   {     
      // Clears the cached image, so the next getImage loads and scales it again.
      image = null;
      // Asks the JVM to run a collection, so the released pixels can be reclaimed sooner.
      System.gc();
   }   

   public String getThumbName()
   {
      return thumbFilename;
   }

   public String getImageName()
   {
      return imageName;
   }

   public String getImageFilename()
   {
      return imageFilename;
   }
   
   public String getImagePath()
   {
      return imagePath;
   }

   public String getImageDesc()
   {
      return imageDesc;
   }

   public void setImageName(String name)
   {
      imageName = name;
   }

   public void setImageDesc(String name)
   {
      imageDesc = name;
   }

   public EXIFData getExifData()
   {
      return exifData;
   }
   
   public void setTrackPt(TrackPoint tp)
   {
       trackPt = tp;
   }

   public TrackPoint getTrackPt()
   {
      return trackPt;
   }

}
