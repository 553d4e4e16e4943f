/*
 * Animates progress along a route drawn over a map image. Cities are fixed pixel points, and the
 * length of each leg is turned into kilometres through GeoUtils; a red line and a gray bar grow as
 * the covered distance rises. setKmActual sets the target, and a Swing timer raises kmActualScreen
 * in fixed steps, hands it to the inner label and repaints. Each paint first traces the whole
 * closed route in white to measure its total length, then traces it again in red only up to the
 * current value. Mode 1 uses two unnamed points and halves the total; any other mode uses ten
 * named cities.
 */
package de.dalvatec.graphic;

import de.dalvatec.gps.GeoUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;


public class WorldMapPanel extends JPanel
{

   private static final long serialVersionUID = -18080184020504809L;
   private IconMapPanel      map;
   private ImageIcon         bullet1;
   private ImageIcon         bullet2;
   private String            label1;
   private String            label2;
   /**
    * Route order is list order: drawCities joins each city to the next, then joins the last one
    * back to the first.
    */
   private Vector<City>      cities   = new Vector<City>();
   /**
    * Scale handed to GeoUtils together with the screen width to turn pixel distances into
    * kilometres; each mode sets its own value in the constructor.
    */
   private int               factor   = 0;
   /**
    * Total route length shown at the right; every paint replaces the constructor's value with the
    * length measured in drawCities.
    */
   private int               kmToGo   = 0;
   private int               kmActual = 0;
   /**
    * Distance currently drawn; the timer moves it toward kmActual and never past it.
    */
   private int               kmActualScreen = 0;
   private Font              font     = new Font("Arial", Font.BOLD, 12);
   private ActionListener    alarmListener;
   private Timer             alarmTimer;
   /**
    * Timer delay in milliseconds between animation steps.
    */
   private final int         TimerValue  = 12;
   /**
    * Kilometres added per tick; e.g. from 0 toward a target of 3500 the drawn values are 1000,
    * 2000, 3000 and then 3500 after clamping, four ticks in all.
    */
   private final int         StepInKm    = 1000;   
   /**
    * 1 selects the two-point route with light gray text; any other value selects the city tour
    * with black text.
    */
   private int               mode;

   public WorldMapPanel(ImageIcon argMap, int argMode, ImageIcon argBullet1,
         ImageIcon argBullet2, String argLabel1, String argLabel2)
   {
      bullet1 = argBullet1;
      bullet2 = argBullet2;
      label1 = argLabel1;
      label2 = argLabel2;
      mode = argMode;   

         if (mode == 1)
         {

                    // Empty names, so the label pass draws no visible text for these points.
                    cities.addElement(new City("", 228, 228, 0, 0));
                    cities.addElement(new City("", 508, 174, 0, 0));
                    
                    kmToGo = 385000;
                    factor = 810074;
         }
         else
         {

                    kmToGo = 75000;
                    factor = 40000;
   
                    // The last two numbers are offsets added to the city position when its name is
                    // drawn.
                    cities.addElement(new City("Berlin", 324,198, 0, 12));             
                    cities.addElement(new City("Paris", 308, 208, 0, 12));             
                    cities.addElement(new City("Lissabon", 290, 230, 0, 12));
                    cities.addElement(new City("New York", 180, 225, 0, -5));
                    cities.addElement(new City("Los Angeles", 100, 235, -40, -8));
                    cities.addElement(new City("Rio de Janeiro", 230, 340, 0, -3));
                    cities.addElement(new City("Kapstadt", 336, 362, 0, -4));
                    cities.addElement(new City("Sydney", 555, 364, -20, 12));
                    cities.addElement(new City("Shanghai", 506, 245, 0, 0));
                    cities.addElement(new City("Moskau", 370, 185, 0, -4));
          
         }         
      
      
      // advances the displayed distance step by step until the actual value is reached
      alarmListener = new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
        	 // Stopping first and restarting at the end lets each tick decide whether another
        	 // follows; ticking ends on the tick that reaches kmActual.
        	 alarmTimer.stop();
            kmActualScreen += StepInKm;
            if (kmActualScreen > kmActual)
            {
             // Clamp so the last step lands exactly on the target instead of overshooting it.
             kmActualScreen = kmActual;
            }
            map.setActualValue(kmActualScreen);
            map.repaint();
            if (kmActualScreen < kmActual)
               alarmTimer.start();
         }
      };
      
      // The listener above reads map only when the timer fires, which happens after this
      // assignment.
      map = new IconMapPanel(argMap);
      // Runs from construction; once it has stopped, a higher value set by setKmActual
      // restarts it.
      alarmTimer = new Timer(TimerValue, alarmListener);
      alarmTimer.start();
      add(map);
      setSize(600, 420);
   }

   /**
    * Label that shows the map icon and paints the route, the progress bar and the texts over it,
    * using the outer panel's cities, factor, font and mode.
    */
   class IconMapPanel extends JLabel
   {

      private static final long serialVersionUID = 3702010167733067690L;
      private int actualValue = 0;

      public IconMapPanel(ImageIcon argIcon)
      {
         super(argIcon);
      }

      public void setActualValue(int value)
      {
    	  actualValue = value;
      }      

      protected void paintComponent(Graphics g)
      {
         super.paintComponent(g);
         Graphics2D g2 = (Graphics2D) g;
         Rectangle rec = getBounds();

         // First pass, with actualkm 0 and not in user mode: draws names, white lines and markers
         // for the full route and returns the closed-route length, which becomes kmToGo.
         kmToGo = (int) drawCities(g2, rec.width, 0, false);
         // With two points the closed route goes there and back, so half is the one-way length;
         // e.g. a leg measured as 1000 km sums to 2000 and 1000 is shown.
         if (mode == 1) kmToGo = kmToGo/2;
         
         g2.setColor(Color.lightGray);
         g2.fill3DRect(0, 0, rec.width, 10, true);

         // The int expression is evaluated before the conversion, so the fraction is truncated:
         // actualValue 20000, width 600 and kmToGo 40000 give 300 pixels.
         double actualSize = actualValue * rec.width / kmToGo;
         if (actualSize > rec.width)
            actualSize = rec.width;

         g2.setColor(Color.gray);
         g2.fill3DRect(0, 0, (int) actualSize, 10, true);

         // Second pass paints the covered part in red over the white route.
         drawCities(g2, rec.width, actualValue, true);

         if (mode == 1)
            g2.setColor(Color.lightGray);
         else
            g2.setColor(Color.black);
         g2.drawString(label1, 15, 25);
         g2.drawString(label2, rec.width - 110, 25);

         g2.drawString(String.valueOf(actualValue) + " km", 15, 40);
         g2.drawString(String.valueOf(kmToGo) + " km", rec.width -110, 40);
      }

      /**
       * Walks the cities in order, sums leg lengths in km and returns the sum. With userMode false
       * it draws labels, 1-pixel white lines and bullet2 markers for the full closed route. With
       * userMode true it draws 2-pixel red lines only until the sum passes actualkm, ends the last
       * line where actualkm is reached, and marks the cities already passed with bullet1.
       */
      private double drawCities(Graphics2D g2, double screenWidth, double actualkm, boolean userMode)
      {
         int oldX = -1, oldY = -1, startX = -1, startY = -1;
         double distance = 0;
         float  lineWidth = 1;
         Font oldFont = g2.getFont();
         g2.setFont(font);
         if (userMode) lineWidth = (float)2; 

         // Counts the cities visited by the first loop in user mode; the marker loop uses it to
         // mark only cities already reached.
         int loopCount = 0;            
         Stroke oldStyle = g2.getStroke();
         BasicStroke stroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
         g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
         g2.setStroke(stroke);
         
         // Stays at (0,0) unless a leg is cut short; the end marker is drawn only when its x is
         // nonzero.
         Point finalPoint = new Point(0,0);
         for (City city : cities)
         {         

            if (!userMode)
            {
               g2.setColor(Color.black);
               // Black text one pixel right of and below the white text gives a shadow.
               g2.drawString(city.getName(), city.getX() + 5 + city.getXoffs(), city.getY() + 3 + city.getYoffs());
               g2.setColor(Color.white);
               g2.drawString(city.getName(), city.getX() + 4 + city.getXoffs(), city.getY() + 2 + city.getYoffs());
            }
            else loopCount++;
            
            
            // oldX is still -1 at the first city, which only records the start; a city with x 0
            // would also count as a start, so coordinates must be positive.
            if (oldX > 0)
            {
            	  Point from = new Point(oldX, oldY);
            	  Point to = new Point(city.getX(), city.getY());
            	  
                  double actWay = GeoUtils.getKmValue(GeoUtils.getDistanceGeom(oldX, oldY,
                        city.getX(), city.getY()), screenWidth, factor);
                  
                  distance += actWay;
                  
                  if (!userMode)
                     g2.setColor(Color.white);
                  else
                  {
                     g2.setColor(Color.red);
                     // actualkm is crossed inside this leg, so the line is shortened to
                     // actWay-(distance-actualkm) km from its start; e.g. a 500 km leg, a sum of
                     // 1500 after it and actualkm 1200 give a 200 km line.
                     if (distance > actualkm)
                     {
                    	to = GeoUtils.getNewCoordinates(from, to, actWay-(distance - actualkm), screenWidth, factor);                    	
                        finalPoint = new Point((int)to.x, (int)to.y);
                     }
                  }
                  
                  g2.drawLine((int)from.x, (int)from.y, (int)to.x, (int)to.y);
                  // Stops after the partial leg, so later legs and the closing leg stay undrawn in
                  // red.
                  if (userMode && distance > actualkm) break;
            }
            else
            {
               startX = city.getX();
               startY = city.getY();
            }
            oldX = city.getX();
            oldY = city.getY();                 
         }
         
         // Closing leg from the last city back to the first; in user mode it is skipped when the
         // walk already stopped short. Its length is added to the returned sum.
         if (startX > 0 && !(userMode && distance > actualkm))
         {
        	  Point from = new Point(startX, startY);
        	  Point to = new Point(oldX,oldY); 		 
        	  
             double actWay = GeoUtils.getKmValue(GeoUtils.getDistanceGeom(oldX, oldY,
                startX, startY), screenWidth, factor);
             
             distance += actWay;

             if (!userMode)
                g2.setColor(Color.white);
             else
             {
                g2.setColor(Color.red);
                if (distance > actualkm)
                {
               	to = GeoUtils.getNewCoordinates(from, to, actWay-(distance-actualkm), screenWidth, factor);                 
                finalPoint = new Point((int)to.x, (int)to.y);
                
                }
             }
             g2.drawLine((int)from.x, (int)from.y, (int)to.x, (int)to.y);
         }
                  
         for (City city : cities)
         {         

            if (!userMode)
            {
               if (bullet2 != null) g2.drawImage(bullet2.getImage(),
                  (city.getX() - bullet2.getIconWidth() / 2),
                  (city.getY() - bullet2.getIconHeight() / 2),
                  bullet2.getIconWidth(), bullet2.getIconHeight(), this);
               else
               {
                  g2.setColor(Color.white);
                  g2.fillArc(city.getX() - 3, city.getY() - 3, 7, 7, 0, 360);
               }
               
               
            }
            else
            {
            	// With k cities visited by the first loop, only the first k-1 get a marker: the
            	// city at the end of a cut leg is not marked, and after a full walk the last city
            	// isn't either.
            	loopCount--;
            	if (loopCount<= 0) break;
               if (bullet1 != null) g2.drawImage(bullet1.getImage(),
                  (city.getX() - bullet1.getIconWidth() / 2),
                  (city.getY() - bullet1.getIconHeight() / 2),
                  bullet1.getIconWidth(), bullet1.getIconHeight(), this);
               else
               {
                  g2.setColor(Color.red);
                  g2.fillArc(city.getX() - 5, city.getY() - 5, 9, 9, 0, 360);
               }            	
            }
         }
         
         // Marks the cut point; without a bullet1 image no marker is drawn there.
         if (userMode && finalPoint.getX() != 0 && bullet1 != null)
         {
      	 g2.drawImage(bullet1.getImage(),
        	       (finalPoint.x - bullet1.getIconWidth() / 2),
        	       (finalPoint.y - bullet1.getIconHeight() / 2),
        	       bullet1.getIconWidth(), bullet1.getIconHeight(), this);
         }
         
         // Restores stroke and font only; the color and the antialiasing hint stay as set here.
         g2.setStroke(oldStyle);
         g2.setFont(oldFont);         
         return distance;
      }
   }

   /**
    * Pixel position on the map image plus the offset applied to its label.
    */
   class City
   {
      private int    x;
      private int    y;
      private int    xoffs;
      private int    yoffs;
      private String name;

      public City(String argName, int argX, int argY, int argXoffs, int argYoffs)
      {
         name = argName;
         x = argX;
         y = argY;
         xoffs = argXoffs;
         yoffs = argYoffs;
      }

      public int getXoffs()
      {
         return xoffs;
      }

      public void setXoffs(int xoffs)
      {
         this.xoffs = xoffs;
      }

      public int getYoffs()
      {
         return yoffs;
      }

      public void setYoffs(int yoffs)
      {
         this.yoffs = yoffs;
      }

      public int getX()
      {
         return x;
      }

      public void setX(int x)
      {
         this.x = x;
      }

      public int getY()
      {
         return y;
      }

      public void setY(int y)
      {
         this.y = y;
      }

      public String getName()
      {
         return name;
      }

      public void setName(String name)
      {
         this.name = name;
      }
   }

public int getKmActual()
{
	return kmActual;
}

/**
 * Sets the target and resumes ticking if the drawn value is below it and the timer is idle. A
 * target below the drawn value does not start the timer, so the display keeps its current value.
 */
public void setKmActual(int kmActual)
{
	this.kmActual = kmActual;
	if (kmActualScreen < kmActual && !alarmTimer.isRunning())
		alarmTimer.start();
}
   
}
