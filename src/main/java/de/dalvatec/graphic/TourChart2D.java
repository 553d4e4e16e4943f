/*
 * Draws a tour's elevation profile on a Swing panel: altitude against distance or recorded time,
 * with an optional heart-rate curve and zone band, gradient labels, markers, a dashed comparison
 * tour and a box of tour figures. paint (screen) and print (one page, turned to landscape) both
 * end in paintProfil. paintProfil sets the shared pixel and value ranges that getX, getY and
 * transY2Tour convert between, fills xarr/yarr with the profile's pixel points and draws the
 * layers in a fixed order. mouseMoved and highlightX reuse those fields from the last paint. The
 * setters only store values; highlightX alone calls repaint.
 */
package de.dalvatec.graphic;

import de.dalvatec.resource.Localizer;
import de.dalvatec.tour.Marker;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Diagramm als Profil der Tour
 */
public class TourChart2D
    extends JPanel
    implements Printable, MouseListener, MouseMotionListener
{
  private static final long          serialVersionUID = -2691620782697930154L;

  /**
   * Left pixel column of the plot. paintProfil also sets Xmax = w - X0, so the same 50 pixels stay
   * free on the right for the [km] and [bpm] labels. The axis lines at the end of paintProfil use
   * the literal columns 50 and 49, not this field.
   */
  final int                          X0               = 50;                // Origin
                                                                            // of
                                                                            // graph
  final int                          X0box            = 10;                // Begin
                                                                            // of
                                                                            // Infobox
  private int                        Ymax             = 240;               // lines
                                                                            // ongraph
  private int                        Yoffs            = 200;
  /**
   * Baseline row of the comparison-tour caption. The comparison curve's clip rectangle starts 5
   * pixels below it (YmaxClipp = 145), so the dashed line stays out of the caption row.
   */
  final int                          Y0cmpTourName    = 140;               // Begin
                                                                            // of
                                                                            // Infobox
                                                                            // for
                                                                            // cmp
                                                                            // tour
                                                                            // name
                                                                            // -
                                                                            // over
                                                                            // graph
  private int                        graphFactor      = 500;               // Height
                                                                            // over
                                                                            // graph
  private int                        userDefYMax      = 60;                // Define
                                                                            // Height
                                                                            // of
                                                                            // standard
                                                                            // view

  int                                XinfoAlt;                             // Begin
                                                                            // of
                                                                            // X-value
                                                                            // of
                                                                            // Altitude
                                                                            // Legend

  int                                highlightDst     = 0;
  /**
   * Right pixel column of the plot, w - X0, recomputed on every paintProfil.
   */
  int                                Xmax                              ;
  /**
   * Pixel row of the x-axis, h - Ymax + Yoffs. Yoffs is kept at Ymax - 40: 240 - 200 by default,
   * and set that way in embedded mode. So Y0 always lands 40 rows above the bottom edge, and Ymax
   * is the top row of the plot.
   */
  int                                Y0                                ;
  /**
   * Pixel extents of the plot, Xdiff = Xmax - X0 and Ydiff = Y0 - Ymax. Together with the value
   * ranges vX0/vXdiff (x values start at 0) and vY0/vYdiff (the rounded altitude span) they form
   * the linear mapping used by getX, getY and transY2Tour. They stay zero until the first
   * paintProfil with at least two points.
   */
  int                                Xdiff;                               // X
                                                                            // range
                                                                            // of
                                                                            // graph
  int                                Ydiff;                               // Y
                                                                            // range
                                                                            // of
                                                                            // graph
  int                                vX0,
      vXdiff, vY0, vYdiff, pointMinY, pointMaxY;

  // Clipping for compare tours
  int                                X0Clipp, XmaxClipp, Y0Clipp, YmaxClipp;

  /**
   * Pixel polygon of the profile. Index 0 is the origin (X0, Y0), indices 1..n hold the n track
   * points, and the last two slots close the shape along the x-axis, hence size n+3. mouseMoved
   * searches the values left by the last paint.
   */
  int                                xarr[], yarr[]                   ;

  /**
   * Font sizes for the full view (12) and the embedded view (10), chosen in paintProfil by
   * drawInfoBox.
   */
  final int                          fontsize         = 12, fontsize_small =
                                                          10;

  /**
   * Values for the mode argument of paintProfil and drawInfoBox. PAINT draws the sky gradient and
   * a raised 3D info box; PRINT draws a white background and a plain gray frame.
   */
  final int                          PRINT            = 0;                 // Print
                                                                            // mode
  final int                          PAINT            = 1;                 // paint
                                                                            // mode

  private static Localizer           local                            ;
  /**
   * Localizer and Locale are both static, so every constructor call replaces them for all
   * instances. Bundle texts and the comparison-tour caption use the locale passed most recently.
   */
  private static Locale              loc                              ;
  private Tour                       tour                             ;
  /**
   * Optional overlay tour, drawn dashed and used to widen the x range when it is longer.
   */
  private Tour                       cmpTour                          ;
  private String                     progname                         ;

  /**
   * Receives the altitude readout from mouseMoved, which calls setText on it directly, so it must
   * be non-null once the pointer moves over the plot.
   */
  private JLabel                     jLStatusbar                      ;

  /**
   * Pulse information display mode
   */
  private boolean                    displayPulse     = false;

  /**
   * distance (x-axis) display mode (time and distance only one mode) true
   * (default) for distance
   * false for time
   */
  private boolean                    displayDist      = true;

  /**
   * marker information display mode
   */
  private boolean                    displayMarks     = true;

  /**
   * Fills the band between pulseMin and pulseMax on the pulse scale; it is only drawn while
   * displayPulse is on.
   */
  private boolean                    showHFarea       = false;
  /**
   * Heart-rate band limits in bpm, mapped with the same fac/startYoffs scaling as the pulse curve.
   * Either order works, because the band's top and height are taken from the smaller and larger
   * pixel row.
   */
  private int                        pulseMin         = 120;
  private int                        pulseMax         = 180;

  private boolean                    mousePressed     = false;

  /**
   * True for the full view with the info box. False for the embedded view, where paint recomputes
   * Ymax from the panel size, fonts are smaller and only the tour name is written at the top.
   */
  private boolean                    drawInfoBox      = true;

  /**
   * Diagram with normal profil (height only) <br>
   * use setTour(Tour) to set profile tour
   * 
   * @param Tour
   */

  public TourChart2D(Tour tour, String name, JLabel statusbar, Locale loc)
  {
    // Full view with the heart-rate band off and limits of 120 to 180 bpm ready for setShowHFarea.
    // The 60 only matters in embedded mode, which this chain never selects.
    this(tour, name, statusbar, loc, false, 120, 180, 60);
  }
  
  /**
   * Diagram with Heartrate area marker and default Y Max <br>
   * use setter to set the values to avoid multiple constructors
   * 
   * @param Tour
   */  
  public
      TourChart2D(Tour tour,
                  String name,
                  JLabel statusbar,
                  Locale loc,
                  boolean showHFarea,
                  int pulseMin,
                  int pulseMax,
                  int argDefYMax)
  {
    // Always selects the full view. argDefYMax is stored in userDefYMax, which only the embedded
    // view reads, and no setter shown here turns the info box off.
    this(tour,
         name,
         statusbar,
         loc,
         showHFarea,
         pulseMin,
         pulseMax,
         true,
         argDefYMax);
  }

  /**
   * Diagram with Heartrate area marker and default Y Max <br>
   * use setter to set the values to avoid multiple constructors
   * 
   * @param Tour
   */
  public TourChart2D(Tour tour,
                      String name,
                      JLabel statusbar,
                      Locale loc,
                      boolean showHFarea,
                      int pulseMin,
                      int pulseMax)
  {
    // Same as the previous constructor with the embedded height fixed at 60.
    this(tour,
         name,
         statusbar,
         loc,
         showHFarea,
         pulseMin,
         pulseMax,
         true,
         60 // Default height for embedded
         );
  }

  /**
   * Diagram with all parameters <br>
   * 
   * @param Tour
   */
  public TourChart2D(Tour tour,
                     String name,
                     JLabel statusbar,
                     Locale loc,
                     boolean showHFarea,
                     int pulseMin,
                     int pulseMax,
                     boolean argDrawInfoBox,
                     int argDefYMax)
  {
    // Registers the panel for its own mouse events so mouseMoved can show the altitude under the
    // pointer.
    addMouseListener(this);
    addMouseMotionListener(this);
    // tour must be non-null, because its trip length, altitude range and data set are read below.
    this.tour = tour;
    this.progname=name;
    local = new Localizer(loc);
    TourChart2D.loc=loc;
    this.jLStatusbar = statusbar;
    this.showHFarea = showHFarea;
    this.pulseMin = pulseMin;
    this.pulseMax = pulseMax;  
    
    // use time on the x-axis for tours shorter than a minute
    if (tour.getLengthOfTripInSec() < 60) {
    	displayDist = false;
    	}
    
    this.userDefYMax = argDefYMax;
    // check if it should be drawn as embedded element
    if (!argDrawInfoBox){
       // Embedded view: the plot top starts at userDefYMax, and Yoffs keeps the x-axis 40 rows
       // above the bottom (Y0 = h - Ymax + Yoffs = h - 40); paint recomputes both for each size.
       // Pulse display is switched on here, which also enables the gradient labels, since they are
       // drawn inside the pulse block.
       this.Ymax         = userDefYMax;
       this.Yoffs        = Ymax - 40 ;
       this.drawInfoBox = false;
       this.displayPulse = true;  // display TCX data in embedded view
    }

    // calculate Y axes max an min points
    pointMaxY = (tour.getAltMax());
    pointMinY = (tour.getAltMin());
    // Rounds the maximum up to the next multiple of graphFactor (500): 1234 gives 1234 + 266 =
    // 1500, and an exact 1500 still gives 2000, so the top is always above the highest point. The
    // minimum is rounded down (730 gives 500), and any negative minimum becomes -100 instead.
    pointMaxY += graphFactor - pointMaxY %graphFactor;
    if (pointMinY<0) pointMinY=-100; else pointMinY -= pointMinY %graphFactor;
    
    // Three slots beyond the data points: the origin at index 0 and the two corners that close the
    // fill polygon along the x-axis. setTour sizes them again for a new tour.
    int num = tour.getDataSet().size()+3;
    xarr = new int[num];
    yarr = new int[num];


  } // constructor


  /**
   * Paint profil
   * 
   */
  public void paint(Graphics g)
  { Dimension frameSize = getSize();

    final Graphics2D g2 = (Graphics2D) g;
    if (!drawInfoBox){
      // In the embedded view the plot top defaults to userDefYMax but moves down to h - w/2 when
      // that is larger, which keeps the plot height at w/2 - 40. An 800x600 panel gives Ymax =
      // 200, Y0 = 560 and a 360-pixel plot.
      Ymax         = userDefYMax;
      if (frameSize.height > (frameSize.width/2) 
          && (frameSize.height - (frameSize.width/2) > this.Ymax)){
        Ymax         = frameSize.height - (frameSize.width/2);        
      }
      Yoffs        = Ymax - 40 ;
    }
    paintProfil(frameSize.width, frameSize.height, g2, PAINT);

  }// paint

  /**
   * Prints page index 0 only. The panel's current size is the drawing size, with HOFFS (100) rows
   * added to the height, so the printed plot is 100 pixels taller than on screen.
   */
  public int print(Graphics g, PageFormat pf, int pi) throws PrinterException
  {
     final int    HOFFS  = 100;
    if (pi >= 1)
      return Printable.NO_SUCH_PAGE;

    final Graphics2D g2d = (Graphics2D) g;
    final Dimension d = getSize(); // get size of document
    double scale; // relation size page to document

    // The graphics come laid out for the page as given, so a portrait page is turned here to
    // print in landscape, and its landscape geometry is used below.
    if (pf.getOrientation() == PageFormat.PORTRAIT) {
      // Clones before changing the orientation, so the caller's PageFormat keeps its own.
      pf = (PageFormat) pf.clone();
      pf.setOrientation(PageFormat.LANDSCAPE);
      g2d.transform(new AffineTransform(pf.getMatrix()));
    }

    // Moves the origin to the imageable corner and then to its centre, so the scaled drawing can
    // be centred by the steps below.
    g2d.translate(pf.getImageableX(), pf.getImageableY());
    g2d
      .translate(pf.getImageableWidth() / 2d, pf.getImageableHeight() / 2d);

    // Fits the drawing (w by h + HOFFS) into the imageable area and only ever shrinks it. A
    // 900x400 panel on a 720x500 area gives min(720/900, 500/500) = 0.8. If both ratios are 1 or
    // more, the drawing stays at full size.
    scale = Math.min(pf.getImageableWidth() / d.width, pf.getImageableHeight()
                                                       / (d.height + HOFFS));
    if (scale < 1.0)
      g2d.scale(scale, scale);
    // Shifts back by half the drawing size, so its centre sits on the page centre.
    g2d.translate( -d.width / 2d, -(d.height + HOFFS) / 2d);

    paintProfil(d.width, d.height + HOFFS, g2d, PRINT);

    return Printable.PAGE_EXISTS;

  } // print


  //
  // private Methoden
  //
  /**
   * Darstellung des Profils
   * 
   */
  private void paintProfil(final int w, final int h, Graphics2D g2, final int mode)
  {
    // Antialiasing stays switched on in g2 after return; the caller's color is saved here and
    // restored at the very end.
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
    Color oldColor = g2.getColor();

    // Set font style
      if (!drawInfoBox){
        g2.setFont(new Font(g2.getFont().getFontName(),
               Font.PLAIN,
                fontsize_small));
      }
      else {
        g2.setFont(new Font(g2.getFont().getFontName(),
               Font.PLAIN,
               fontsize));
      }
    // ---
    
    // gradient paint
    if (mode == PAINT){ // building of the paint has a relation to screen size
      // The sky gradient spans the full height h, top to bottom; printing uses plain white
      // instead.
      final Paint texture1 = new GradientPaint(0f, 0f, UIColors.ColorSkyHigh, 0f, h,
                                         UIColors.ColorSkyLow);
      g2.setPaint(texture1);
    }
    else{
      g2.setColor(Color.white);
    }
    g2.fillRect(0, 0, w, h);
    Xmax  = w - X0;
    // With the defaults, h = 500 gives Y0 = 500 - 240 + 200 = 460, and a plot reaching from row
    // 240 down to row 460.
    Y0    = h - Ymax  + Yoffs; // Origin Y axis

    // With fewer than two points only the background, the axes and the highlight line are drawn,
    // and the mapping fields keep their values from the previous paint.
    if (tour.getDataSet().size() >= 2)
    {
      vX0 = 0;
      vY0 = pointMinY;
      if (!displayDist) {
        // x values are recorded seconds in time mode, and the distance divided by 10 in distance
        // mode. This is the same scale as the getDist()/10 values used for track points and
        // markers.
        vXdiff = tour.getRecTimeInSec();
      } else {
        vXdiff = tour.getDistMeter() / 10;
      }
      // A comparison tour with more than two points widens the x range to whichever tour is
      // longer, so both curves fit; it never narrows it.
      if (cmpTour!=null && cmpTour.getDataSet()!=null && cmpTour.getDataSet().size()>2)
      {
        if (!displayDist) {
          if (tour.getRecTimeInSec()<cmpTour.getRecTimeInSec()) {
            vXdiff = cmpTour.getRecTimeInSec();
          } 
        } else {
          if (tour.getDistMeter()<cmpTour.getDistMeter()) {
            vXdiff = cmpTour.getDistMeter() / 10;
          } 
        }
      }
      
      // Both branches give pointMaxY - vY0: a minimum of -100 and a maximum of 1500 give 1600.
      vYdiff = vY0 < 0 ? (-1 * (vY0) + (pointMaxY)) : (pointMaxY - vY0);

      Xdiff = Xmax - X0;
      Ydiff = Y0 - Ymax;
      // The clip rectangle spans the plot horizontally and reaches from just below the comparison
      // caption (row 145) down to the x-axis. mouseMoved reuses its horizontal bounds and its
      // bottom row.
      X0Clipp=X0; XmaxClipp=w - X0; Y0Clipp=Y0; YmaxClipp=Y0cmpTourName+5;
      XinfoAlt = XmaxClipp-160;
      int maxDst;
      if (!displayDist) {
        // The tick scale ends at the last track point, not at vXdiff. Labels are therefore placed
        // across the plot by xd / maxDst, independently of getX.
        maxDst = ((TrackPoint) tour.getDataSet().lastElement()).getTime();
      }
      else
      {
        maxDst = ((TrackPoint) tour.getDataSet().lastElement()).getDist()/10;
      }
      int yOffs = 0;
      if (!displayDist) {
        // Converts to whole minutes or hundreds, rounding half up. 5430 s gives 91 minutes,
        // because 5430 % 60 = 30 adds one to 90. A distance value of 1234 gives 12, because 34 <
        // 50.
        if (maxDst % 60 >= 30) {
          maxDst = ((maxDst / 60)+1);
        }
        else maxDst = maxDst / 60;
      }
      else {
        if (maxDst % 100 >= 50) {
          maxDst = ((maxDst / 100)+1);
        }
        else maxDst = maxDst / 100;
        
      }

      // scaling of the pulse values into the altitude range
      int maxYarea   = pointMaxY - pointMinY;
      // Maps pulse onto the altitude scale as startYoffs + pulse * fac. With min 500 and max 1500:
      // maxYarea = 1000, startYoffs = 500 - 150 = 350, and fac = (1000 - 350) / 180 = 3 by integer
      // division. startYoffs then becomes 850, so 0 bpm sits at altitude 850 and 200 bpm at 1450.
      // fac is computed before pointMinY is added.
      int startYoffs = (maxYarea / 2) -150;
      int fac       = (int) ((maxYarea - startYoffs) /180); 
      startYoffs    += pointMinY;
      if (displayPulse) {
        g2.setColor(UIColors.ColorDiagPulse);
        // The unit label shares the row of the [hm] label on the left. The right-hand ticks below
        // use the pulse color set just above, because markYR sets no color of its own.
        g2.drawString("[bpm]", Xmax + 12, (Ymax + 6) - (Y0 - Ymax)/5 + yOffs);
        this.markYR(g2, "0", Xmax, getY((0*fac)+startYoffs), Xmax);
        this.markYR(g2, "40", Xmax, getY((40*fac)+startYoffs), Xmax);
        this.markYR(g2, "80", Xmax, getY((80*fac)+startYoffs), Xmax);
        this.markYR(g2, "120", Xmax, getY((120*fac)+startYoffs), Xmax);
        this.markYR(g2, "160", Xmax, getY((160*fac)+startYoffs), Xmax);
        this.markYR(g2, "200", Xmax, getY((200*fac)+startYoffs), Xmax);
        if (showHFarea){
        	g2.setColor(UIColors.ColorDiagBackgroundHFZone);
        	int y0,y1,y2,yd = 0;
            // Higher pulse means a smaller pixel row, so y1 is normally below y2. The swap takes
            // the upper row as the top and the difference as the height in either order, and the
            // band spans the full plot width.
            y1=getY(pulseMin*fac+startYoffs);
            y2=getY(pulseMax*fac+startYoffs);
            if (y1>y2) {y0=y2; yd=y1-y2;} else {y0=y1; yd=y2-y1;};
      	    g2.fillRect(X0, y0 , Xmax-X0, yd);
        	
        }
      }

      double xd = 0;
      double difference;
      if (!displayDist) {
          // Tick step in minutes; later tests override earlier ones. Above 600 minutes (12*50) it
          // is one hour, above 1200 two hours, above 2000 five hours, and above 6000 ten hours. 91
          // minutes keeps 30, giving ticks at 0, 30, 60 and 90.
          difference = 30.; // thirty minutes
          if (maxDst > (12*50)) difference = 60.;          // hours
          if (maxDst > (20*60)) difference = 60 * 2;      // hours x 2
          if (maxDst > 2000) difference = 60 * 5;       // hours x 5
          if (maxDst > (100*60)) difference =   60 * 10;   // hours x 10
      }
      else {
          // Tick step in the rounded distance units: 5, then 10 above 150, 50 above 300, and 100
          // above 1000.
          difference = 5.; // 5 km
          if (maxDst > 150.  ) difference = 10.0;  // 10km
          if (maxDst > 300.  ) difference = 50.0;  // 50km
          if (maxDst > 1000. ) difference = 100.0; // 100km     
      }
      // [km]-legend for x-axes
      while (xd <= maxDst)
      {
        String label; 
        if (!displayDist) {
          // Time labels are hours:minutes. Every step is a multiple of 30 minutes, so the minutes
          // are 0 or 30. The appended 0 turns "1:0" into "1:00", while "1:30" stays as it is.
          label=Integer.toString((int) (xd / 60.))+":"+Integer.toString((int) (xd % 60.));
          if (((int) (xd % 60)) == 0) label=label+"0";
        }
        else {
          label=Integer.toString((int) (xd ));
        }
        // Tick column example: xd = 30 with maxDst 91 and Xdiff 900 gives 50 + 900 * 30 / 91,
        // truncated to 346.
        markX(g2, label, (int) (X0 + (Xdiff * (xd / maxDst))), Y0, Ymax);
        xd += difference;
      }
      g2.setColor(UIColors.ColorDiagAxis);
      if (!displayDist) g2.drawString("[h]", Xmax + 12, Y0);
      else              g2.drawString("[km]", Xmax + 12, Y0);
      g2.drawString("[hm]", 14, (Ymax + 6) - (Y0 - Ymax)/5 + yOffs);
      // markX at Xmax with an empty label draws the right-hand border of the plot.
      markX(g2, "", Xmax, Y0, Ymax);                                // x-axis from origin to end
      markY(g2, Integer.toString(pointMinY), X0, Y0, Xmax);
      // Five equal pixel steps from Y0 up to Ymax carry values in fifths of vYdiff. With min 500
      // and max 1500 they read 500, 700, 900, 1100, 1300 and 1500. The span is always a multiple
      // of 100, so the fifths divide exactly.
      markY(g2, Integer.toString(vYdiff/5*4 + vY0),  X0,  ((Y0 - Ymax) / 5)   + yOffs     + Ymax,  Xmax);
      markY(g2, Integer.toString(vYdiff/5*3 + vY0),  X0,  ((Y0 - Ymax) / 5*2) + yOffs    + Ymax,  Xmax);
      markY(g2, Integer.toString(vYdiff/5*2 + vY0),  X0,  ((Y0 - Ymax) / 5*3) + yOffs    + Ymax,  Xmax);
      markY(g2, Integer.toString(vYdiff/5 + vY0) ,   X0,  ((Y0 - Ymax) / 5*4) + yOffs    + Ymax,  Xmax);
      markY(g2, Integer.toString(pointMaxY), X0, Ymax + yOffs, Xmax);

      // draw marker in bottom region
      if (displayMarks)
      {
        int x=0;
        // Markers are placed in time mode, and in distance mode only for trips longer than 60
        // seconds. The constructor already switches shorter trips to time mode.
        if ((!displayDist) || (tour.getLengthOfTripInSec() >60))
        {
          for (int m=0; m < tour.getMarker().size(); m++) 
          {
            Marker mark = (Marker) tour.getMarker().get(m);
            if (displayDist) x = mark.getDist()/10;
            else             x = mark.getTime();
            String markDesc = mark.getDesc();

            // decypher description for TCX data
            if (markDesc.indexOf( ";") >0 ){
              // Keeps the text before the first ';'. A ';' at index 0 is not cut, because indexOf
              // must be greater than 0.
              markDesc = markDesc.substring(0,markDesc.indexOf( ";"));
            }
          
            // Each marker line runs from the x-axis up to just below the plot top, with its label
            // rotated at the top end.
            markMS(g2,getX((int)x),Y0,Ymax + yOffs ,markDesc);
          }
        }
      } // draw marker in bottom region
        
      if (drawInfoBox){
        drawInfoBox(g2,w,h,mode);
      }
      else {
        // The embedded title's 18-point font stays set for the drawing that follows.
        g2.setFont( new Font( g2.getFont().getFontName(), Font.PLAIN, 18 ) );
        g2.drawString(tour.getName(),X0-5,30);
      }

      int realNum = 0;
      // Polygon layout for n points: slot 0 is the origin, slots 1..n are the points, slot n+1 is
      // the axis point under the last one, and slot n+2 is the origin again. The arrays must have
      // n+3 slots, as allocated by the constructor and setTour.
      xarr[0]=X0; yarr[0]=Y0;
      int lastDst=-1;
      int i;
      for (i=0;        i < tour.getDataSet().size(); i++)
      {
          if (!displayDist) {
            xarr[realNum+1]=getX(((TrackPoint) tour.getDataSet().elementAt(i)).getTime());  // drawing height level in km
          }
          else {
            xarr[realNum+1]=getX(((TrackPoint) tour.getDataSet().elementAt(i)).getDist()/10);  // drawing height level in km
          }
          yarr[realNum+1]=getY(((TrackPoint) tour.getDataSet().elementAt(i)).getAlt());
          // lastDst ends as the x value of the last point, which the closing corner below uses.
          if (i<tour.getDataSet().size()) {
          if (!displayDist) {
            lastDst=((TrackPoint)tour.getDataSet().elementAt(i)).getTime();
          }
          else {
            lastDst=((TrackPoint)tour.getDataSet().elementAt(i)).getDist()/10;  // distanz im m    
          }
          }
          
          realNum++;
        } // for
      // close the polygon along the x-axis
      xarr[realNum+1] = getX(lastDst)+1;
      yarr[realNum+1] = Y0; realNum++;
      // After the loop realNum is n; the two corners bring it to n+2. fillPolygon therefore takes
      // slots 0..n+1 and closes back to slot 0, which is already the origin. With n = 3 that is
      // the origin, three points and the axis corner in slot 4; slot 5 is outside the fill.
      xarr[realNum+1] = X0; yarr[realNum+1] = Y0; realNum++;   // ground line

      g2.setColor(Color.blue);
      // The fill fades from the earth color at the x-axis to a translucent peak color at the plot
      // top.
      final Paint texture = new GradientPaint(0f, Y0, UIColors.ColorEarth, 0f, Ymax,
                                        UIColors.ColorPeakAlpha192);
      g2.setPaint(texture);
      g2.fillPolygon(xarr, yarr, realNum);
      
      // Only a negative minimum (-100) puts altitude 0 inside the plot, so only then is a dashed
      // sea-level line drawn. With max 500, Y0 460 and Ydiff 220, getY(0) = 460 - 100 * 220 / 600
      // = 423.
      if (pointMinY < 0){
        g2.setColor(UIColors.ColorDiagAxis.brighter().brighter());
        final Stroke oldStile = g2.getStroke();
        final float[] dashs = { 3.0f, 6.0f };
        // Zeilenform definieren
        g2.setStroke(new BasicStroke(1.0f,
                                     BasicStroke.CAP_BUTT,
                                     BasicStroke.JOIN_ROUND,
                                     1.0f,
                                     dashs,
                                     0.0f));
        
        g2.drawLine(X0 + 1, getY(0), Xmax, getY(0));
        g2.setStroke(oldStile);
      }

      Stroke oldStile = g2.getStroke();
      g2.setStroke(new BasicStroke( 2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1.0f) );
      g2.setColor(UIColors.ColorDiagTour);
    
      // height profil tour
      GeneralPath tourPath;
      tourPath = new GeneralPath();
      tourPath.moveTo(xarr[0], yarr[0]);
      // The outline starts at the origin and visits slots 1..n (realNum - 2 = n). It climbs from
      // the axis to the first point but leaves out the closing corners.
      for (i=1; i< realNum-1 ;i++)
      {
        tourPath.lineTo(xarr[i], yarr[i]);
      }
      g2.draw(tourPath);
      g2.setStroke(oldStile);

      // Cmp Tour

      if ((cmpTour!=null) && cmpTour.getDataSet() != null && cmpTour.getDataSet().size()>2) {
        g2.setColor(UIColors.ColorDiagCmpTour);
        oldStile = g2.getStroke();
        // The comparison curve uses this tour's mapping, so its altitudes outside this tour's
        // rounded range are cut off by the clip.
        g2.clipRect(X0Clipp,YmaxClipp,XmaxClipp-X0Clipp,Y0Clipp-YmaxClipp);
        final float[] dashs = { 5.0f, 2.0f };
        g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_ROUND, 1.0f, dashs, 0.0f));
        
        GeneralPath cmpTourPath = new GeneralPath();
        
        int cx, cy;
        for (int c=0; c< cmpTour.getDataSet().size(); c++)
        {
          cy = getY(((TrackPoint) cmpTour.getDataSet().elementAt(c)).getAlt());
          if (displayDist) {
            cx = getX(((TrackPoint) cmpTour.getDataSet().elementAt(c)).getDist() / 10);
          }
          else {
            cx = getX(((TrackPoint) cmpTour.getDataSet().elementAt(c)).getTime());
          }
          if (c == 0) cmpTourPath.moveTo(cx, cy);
          else     cmpTourPath.lineTo(cx,cy);
        }
        g2.draw(cmpTourPath);
        // setClip(null) removes every clip on g2, including one set before paintProfil was called.
        g2.setClip(null);
        g2.setStroke(oldStile);
        
        // Cmp Tour ID - Font select
        g2.setFont( new Font( g2.getFont().getFontName(), Font.PLAIN, 18 ) );
        // The caption is the localized prefix, the comparison tour's name, and its start date and
        // time formatted with the static locale.
        final String tourName =
                                local.getBundleStr("infoCmpTour") 
                                + " " + cmpTour.getName() + " " + 
                                          cmpTour.getStartDate(loc)+ " " + 
                                          cmpTour.getStartTime(loc);
        g2.drawString(tourName,11,Y0cmpTourName);
      }
      
      // pulse curve tour
      if (displayPulse){
        final Font oldFont = g2.getFont();
        g2.setFont( new Font( oldFont.getName(), Font.PLAIN, 8));

        oldStile =  g2.getStroke();
        g2.setStroke( new BasicStroke( 1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1.0f) );
        
        GeneralPath pulsePath;
        pulsePath = new GeneralPath();
        int x, y;
        int lxD=0;
        int xDist=0;
        // The pulse path uses the same startYoffs + pulse * fac scaling as the right-hand ticks,
        // so a point at 120 bpm lines up with the 120 tick.
        for (i=0;        i < tour.getDataSet().size(); i++)
        {
            if (!displayDist) {
              x=getX(((TrackPoint) tour.getDataSet().elementAt(i)).getTime());
            }
            else { 
              xDist = ((TrackPoint) tour.getDataSet().elementAt(i)).getDist()/10;
              x=getX(xDist);  // drawing distanz in hm
            }
            final int yAlt  = getY(((TrackPoint) tour.getDataSet().elementAt(i)).getAlt());
            y=getY((((TrackPoint) tour.getDataSet().elementAt(i)).getPulse()*fac)+startYoffs);
            if (i == 0) pulsePath.moveTo(x, y);
            else        pulsePath.lineTo(x,y);
            
            // paint gradients
            double stg = ((TrackPoint) tour.getDataSet().elementAt(i)).getGrad();
            // Gradient labels appear only in distance mode and, being inside this block, only
            // while pulse display is on. The test also needs displayDist because xDist stays 0 in
            // time mode.
            if(stg > 0 && displayDist){
              // Labels gradients strictly between 15 % and 25 %, and only when more than 300 x
              // units have passed since the last label. lxD starts at 0, so the first label needs
              // xDist above 300.
              if ( stg > 0.15  && stg < 0.25 && ((xDist-lxD) > 300)){
                // label steep gradients, keeping a minimum distance between labels
                g2.setColor(UIColors.ColorGold);
                g2.fillRect(x - 2, yAlt - (2*9), 24, 10); 
                g2.setColor(UIColors.ColorDiagMark);
                g2.drawRect(x - 2, yAlt - 18, 24, 10);
                g2.drawLine(x, yAlt, x + 4, yAlt - (fontsize - 4));
                g2.setColor(UIColors.ColorDiagText);
                // The value is truncated to whole percent, so 0.187 gives " 18 %". It is drawn in
                // the 24x10 box just above the curve, with a short leader line down to the point.
                g2.drawString(' ' + Integer.toString((int)(stg*100)) + " %", x, yAlt - (fontsize - 2));
                lxD = xDist;
              }
            }
          } // for
          g2.setFont(oldFont);
          g2.setColor(UIColors.ColorDiagPulse);
          g2.draw(pulsePath);
          g2.setStroke(oldStile);
        }
      
      
    } // if 
    // Coordinate system

    g2.setColor(UIColors.ColorDiagAxis);

      // The axes are drawn last, two pixels thick, at the literal columns 50 and 49 and rows Y0
      // and Y0+1, so they lie over the fill and the curves.
      g2.drawLine(50, Y0, Xmax, Y0);
      g2.drawLine( 49, Y0 + 1, Xmax, Y0 + 1);
      g2.drawLine( 50, Y0, 50, Ymax);                               // y-axis
      g2.drawLine( 49, Y0, 49, Ymax);
      markX(g2, "", Xmax, Y0, Ymax);                                // x-axis from origin to end

    // highlightDst is a pixel column. The red two-pixel line shows only inside the plot, so the
    // initial 0 draws nothing.
    if ((highlightDst >= X0) && (highlightDst <= Xmax) )
    {
      // Highlightposition set by map
      g2.setColor(Color.red);
      g2.drawLine(highlightDst, Y0, highlightDst,  Ymax);
      g2.drawLine(highlightDst-1, Y0, highlightDst-1,Ymax);
    }
    g2.setColor(oldColor);
  }// paintProfil

  /**
   * Paint information box on the diagram
   * 
   * @param Graphics2D
   * @param int w
   * @param int h
   * @param int mode
   */
  private void drawInfoBox(Graphics2D g2,
                           final int w, 
                           final int h, 
                           final int mode){
    // local constants for the infobox
    int boxX = X0box;
    // The box starts 10 pixels from the top-left corner and spans the width minus 10 on each side;
    // its frame is drawn 4 rows taller than boxH.
    int boxY = X0box;
    int boxW = w - (2 * boxX);
    int boxH = 100;
    
    int boxO = 10;           // offset for the start of the content in the box
    
    int tab1 = boxX + boxO;
    // Three columns of width (w - 40) / 3, each split 2/5 for the label and 3/5 for the value.
    // With w = 1000 the tabs are 20, 148, 340, 468, 660 and 788.
    int boxXcol = (w - boxX * 4) / 3;
    int tab2 = tab1 + (boxXcol * 2 / 5);
    int tab3 = tab2 + (boxXcol * 3 / 5);
    int tab4 = tab3 + (boxXcol * 2 / 5);
    int tab5 = tab4 + (boxXcol * 3 / 5);
    int tab6 = tab5 + (boxXcol * 2 / 5);

    final Color oldColor = g2.getColor();
    // outer frame
    if (mode == PAINT)
    {
      g2.setColor(UIColors.ColorDiagBackgroundText);
      g2.fill3DRect(boxX, boxY, boxW - 1, boxH + 4, true);
      g2.draw3DRect(boxX, boxY, boxW - 1, boxH + 4, true);
    }
    else
    // PRINT outer frame
    {
      // Printing draws only a gray outline, without a fill.
      g2.setColor(UIColors.ColorGray86);
      g2.drawRect(boxX, boxY, boxW - 1, boxH + 4);
    }

    final Font oldFont = g2.getFont();
    g2.setColor(UIColors.ColorDiagLabel);

    // tour name
    g2.setFont( new Font( g2.getFont().getFontName(), Font.PLAIN, 18 ) );
    String       km      = "0,00";
    String       timeAbs = "";
    String       timeRel = "";
    // formDouble cuts the distance to two decimals rather than rounding it, so 12.3456 is shown as
    // "12.34 km".
    km=formDouble(this.tour.getDist());
    timeRel = this.tour.getLengthOfTrip();
    timeAbs = this.tour.getRecTime();        
    g2.drawString(this.tour.getName(),
            boxX + boxO, boxY + (boxH / 4)*1 );

    // column 1 left
    g2.setFont( new Font( this.getFont().getFontName(), Font.PLAIN, 10 ) );
    // Rows sit at boxY + (boxH / 8) * k, where boxH / 8 = 12 by integer division. k = 4..8 gives
    // baselines 58, 70, 82, 94 and 106; the title above sits at 35. This 10-point font is built
    // from the panel's font name rather than g2's.
    g2.drawString(local.getBundleStr("detailsStart"),
            tab1, boxY + (boxH / 8)*4 );
    g2.drawString(local.getBundleStr("detailsDate"),
            tab1, boxY + (boxH / 8)*5 );
    g2.drawString(local.getBundleStr("detailsDst"),
            tab1, boxY + (boxH / 8)*6 );
    g2.drawString(local.getBundleStr("detailsTimeAbs"),
            tab1, boxY + (boxH / 8)*7 );
    g2.drawString(local.getBundleStr("detailsTimeRel"),
            tab1, boxY + (boxH / 8)*8 );

    // column 1 rigth
    g2.setColor(UIColors.ColorDiagText);
    g2.drawString(this.tour.getStartPoint(), tab2, boxY + (boxH / 8)*4 );
    g2.drawString(this.tour.getStartDate()+" "+this.tour.getStartTime(),
            tab2, boxY + (boxH / 8)*5 );
    g2.drawString(km+" km", tab2, boxY + (boxH / 8)*6 );
    g2.drawString(timeAbs+" hh:mm:ss", tab2, boxY + (boxH / 8)*7 );
    g2.drawString(timeRel+" hh:mm:ss", tab2, boxY + (boxH / 8)*8 );

    // column 2 left - target point
    g2.setColor(UIColors.ColorDiagLabel);
    g2.drawString(local.getBundleStr("detailsTarget"),
            tab3, boxY + (boxH / 8)*4 );
    g2.drawString(local.getBundleStr("detailsHMup"),
            tab3, boxY + (boxH / 8)*5 );
    g2.drawString(local.getBundleStr("detailsHMdown"),
            tab3, boxY + (boxH / 8)*6 );
    g2.drawString(local.getBundleStr("detailsMaxHeight"),
            tab3, boxY + (boxH / 8)*7 );
    g2.drawString(local.getBundleStr("detailsMinHeight"),
            tab3, boxY + (boxH / 8)*8 );

    // column 2 right - target point
    g2.setColor(UIColors.ColorDiagText);
    g2.drawString(this.tour.getEndPoint(), tab4, boxY + (boxH / 8)*4 );
    g2.drawString(this.tour.getAltUp()+" m",
            tab4, boxY + (boxH / 8)*5 );
    g2.drawString(this.tour.getAltDown()+" m",
            tab4, boxY + (boxH / 8)*6 );
    g2.drawString(this.tour.getAltMax()+" m",
            tab4, boxY + (boxH / 8)*7 );
    g2.drawString(Integer.toString(this.tour.getAltMin())+" m",
            tab4, boxY + (boxH / 8)*8 );


    // column 3 left - temp
    g2.setColor(UIColors.ColorDiagLabel);
    g2.drawString(local.getBundleStr("detailsTempMin"),
            tab5, boxY + (boxH / 8)*4 );
    g2.drawString(local.getBundleStr("detailsTempMax"),
            tab5, boxY + (boxH / 8)*5 );
    g2.drawString(local.getBundleStr("detailsTempAV"),
            tab5, boxY + (boxH / 8)*6 );
    g2.drawString(local.getBundleStr("detailsHFAV"), 
            tab5, boxY + (boxH / 8)*7 );
    g2.drawString(local.getBundleStr("detailsAVS"),tab5, boxY + (boxH / 8)*8 );

    // column 3 rigth - temp
    g2.setColor(UIColors.ColorDiagText);
    g2.drawString(Integer.toString(this.tour.getTempMin())+
            " "+
            local.getBundleStr("detailsTempUnit"),tab6, boxY + (boxH / 8)*4 );
    g2.drawString(Integer.toString(this.tour.getTempMax())+
            " "+
            local.getBundleStr("detailsTempUnit"), tab6, boxY + (boxH / 8)*5 );
    g2.drawString(Integer.toString(this.tour.getTempAvg())+
            " "+
            local.getBundleStr("detailsTempUnit"), tab6, boxY + (boxH / 8)*6 );
    g2.drawString(Integer.toString(this.tour.getPulseAvg())+" bpm",
            tab6, boxY + (boxH / 8)*7 );
    g2.drawString(Integer.toString((int)this.tour.getSpeedAvg())+" km/h",
            tab6, boxY + (boxH / 8)*8 );


    g2.setFont(oldFont);
    g2.setColor(oldColor);

  }
    
  // -----------
  // Private
  // -----------


  /**
   * Mark X axis
   * 
   * Labels of X-axis are written at the divisible positions which are given
   * by factor.
   * 
   * @param Graphics
   * @param int
   */
  private void markX(Graphics2D g2, final String num, final int x, final int y, final int ymax)
  {
    // Draws a 5-pixel tick below row y, a lighter grid line from y - 1 up to ymax, and the label
    // 24 rows below the axis, shifted 6 pixels left.
    g2.setColor(UIColors.ColorDiagAxis);
    g2.drawLine(x, y + 5, x, y);
    g2.setColor(UIColors.ColorDiagAxis.brighter().brighter());
    g2.drawLine(x, y - 1, x, ymax);
    g2.setColor(UIColors.ColorDiagAxis.darker().darker());
    g2.drawString(num, x - 6, y + 24);

  } // markX

  /**
   * Mark  Marker in Profiles
   * 
   * 
   * @param Graphics
   * @param int
   */
  private void markMS(Graphics2D g2, final int x, final int y, final int ymax, final String text)
  {
    // The marker line runs from the axis to 5 rows below ymax. Its label is anchored at (x - 2,
    // ymax - 7), just above the line's end.
    g2.setColor(UIColors.ColorDiagMark);
    g2.drawLine(x, y, x, ymax - 5);
    final int xt= x - 2;
    final int yt=ymax - 7;
    drawRotatedString(text,g2,xt,yt,-45f);
  } // markMS


  /**
   * Draw rotated string
   * 
   * 
   * @param Graphics
   * @param int
   */
  private void drawRotatedString(final String text, final Graphics2D g2, final float x, final float y, final double rotation)
  {
    // Rotates about the text's own anchor (x, y), with the angle in radians as
    // AffineTransform.getRotateInstance takes it. Transform and font are restored afterwards, but
    // the dark marker color stays set.
    final Font oldFont = g2.getFont();
    g2.setFont( new Font( g2.getFont().getFontName(), Font.PLAIN, 10));
    g2.setColor(UIColors.ColorDiagMark.darker().darker().darker());
    final AffineTransform saved = g2.getTransform();
    final AffineTransform rotate = AffineTransform.getRotateInstance(rotation, x, y);
    g2.transform(rotate);
    g2.drawString(text, x, y);
    g2.setTransform(saved);
    g2.setFont(oldFont);
  } // drawRotatedString

  /**
   * Mark Y axis
   * 
   * Labels of Y-axis are written at the divisible positions which are given
   * by factor
   * 
   * @param Graphics
   * @param int
   */
  private void markY(Graphics2D g2, 
          final String num, final int x, final int y, final int xmax)
  {

    // Draws a 5-pixel tick left of the axis, a lighter grid line across to xmax, and the label 36
    // pixels left of the axis and 6 rows lower, roughly centred on the line.
    g2.setColor(UIColors.ColorDiagAxis);
    g2.drawLine(x - 5, y, x, y);
    g2.setColor(UIColors.ColorDiagAxis.brighter().brighter());
    g2.drawLine(x + 1, y, xmax, y);
    g2.setColor(UIColors.ColorDiagAxis.darker().darker());
    g2.drawString(num, x - 36, y + 6);
  } // markY

  /**
   * Highlight distance
   * 
   * @param argDst
   * @return void
   */
  public void highlightX(double argDst)
  {
    // Converts a distance to a pixel column with the mapping of the last paint, dividing by 10
    // like the track points. Before any profile has been painted, Xdiff and vXdiff are 0, the
    // quotient is NaN and the cast gives 0, which lies left of X0, so no line appears. The stored
    // column is not recomputed when the panel is resized.
    highlightDst = getX((int) (argDst/10));
   
    repaint();
  }

  /**
   * Mark Y axis for chart2D - in the right side for the second measurement 
   * 
   * Labels of the right Y-axis are written at the divisible positions which
   * are given by factor
   * 
   * @param Graphics
   * @param int
   */
  private void markYR(Graphics2D g2, 
          final String num, final int x, final int y, final int xmax)
  {
    // Called with x equal to xmax, so it draws only a 5-pixel tick right of the plot and the label
    // 12 pixels further right, in the caller's color.
    g2.drawLine( x, y, xmax + 5, y);
    g2.drawString(num, xmax + 12, y + 6);
  } // markYR


  /**
   * Linear value-to-column mapping, truncated. With Xdiff 900 and vXdiff 2000, value 1000 gives
   * 1000 * 900 / 2000 + 50 = 500. The result is only meaningful after paintProfil has set the
   * fields.
   */
  private int getX(final int x)
  {
    double dret = (double) x * Xdiff / vXdiff + X0;
    return (int) dret;
  }

  /**
   * Inverse of getY, turning a pixel row back into an altitude. With Y0 460, Ydiff 220, vY0 500
   * and vYdiff 1000, row 350 gives (460 - 350) * 1000 / 220 + 500 = 1000.
   */
  private int transY2Tour(final int Yview)
  {
    double dret = (Y0 - (double) Yview) * (double) vYdiff / (double) Ydiff + vY0;
    return (int) dret;    
  }

  /**
   * Altitude-to-row mapping. Rows grow downwards, so higher altitudes give smaller rows: with the
   * same values, altitude 1000 gives 460 - 500 * 220 / 1000 = 350.
   */
  private int getY(final int y)
  {
    double dret= Y0 - ((double) (y - vY0) * (double) Ydiff / (double) vYdiff);
    return (int) dret;
  }

  private String formDouble(final double dst)
  {
    // Truncates rather than rounds, and never pads: 12.3456 gives "12.34" and 12.3 stays "12.3".
    // String.valueOf always writes '.' as the separator.
    String result = String.valueOf(dst); // Default is dist

    // check if value should formated
    // To many digits ? search position of "."

    final int p = result.indexOf(".");

    if ((p > 0) && (result.length() > (p + 2)))
    {
      // keep two decimal places
      result = result.substring(0, p + 3);
    }
    return result;
  }
  
  
  // mouse handler
  public void mouseMoved(MouseEvent e){
    
    // Reacts only inside the plot: rows Ymax down to the x-axis and columns X0 to w - X0, as set
    // by the last paintProfil.
    if ((e.getY() >= Ymax) & (e.getY() <= Y0Clipp) & (e.getX() >= X0Clipp) & (e.getX() <= XmaxClipp)) {
      
      // Locate the index of the largest element that is not larger than the mouse x position.
      int nlo=0;
      // Bisection moves nhi down to any midpoint whose column lies right of the pointer, and nlo
      // up otherwise, until the two are adjacent. With columns 50, 60, 80, 100, 120 and the
      // pointer at 85 it ends with nlo = 2 (column 80). The shown altitude is that point's row
      // converted back by transY2Tour, so it carries the pixel rounding.
      int nhi=xarr.length-1;
      int n = 0;

      while (nhi-nlo > 1) {
          n = (nhi + nlo)/2;
          if(xarr[n] > e.getX()) nhi = n;
          else                       nlo = n;
      }
      
      jLStatusbar.setText(local.getBundleStr("infoAlt") +" " +
              Integer.toString((int) transY2Tour(yarr[nlo])) +  // yarr Tour coodinates
              " [m]");   
    }
    // Consumes the event even when the pointer is outside the plot.
    e.consume();
  } // mouseMoved
  

  public void mouseDragged(MouseEvent e){
    mousePressed=true;
  } // mouseDragged
  
  public void mouseClicked(MouseEvent e) {
  }
  
  public void mousePressed(MouseEvent e) {
    mousePressed=true;
  }
  
  public void mouseReleased(MouseEvent e) {
    mousePressed=false;
  }
  
  public  void mouseEntered (MouseEvent e){
  }
  
  public  void mouseExited  (MouseEvent e){
  }
  
  // -----------
  // Setter     
  // -----------
  public void setTour(final Tour tour)
  {
    // Resizes xarr, yarr and recomputes the altitude range in the same way as the constructor.
    this.tour = tour;
    // A null tour is stored but keeps the range and arrays of the previous tour. paintProfil reads
    // the tour without a null check, so a non-null tour must be set before the next paint. This
    // neither repaints nor re-chooses displayDist, which the constructor set by trip length.
    if (tour != null) {
      pointMaxY = (tour.getAltMax());
      pointMinY = (tour.getAltMin());
      pointMaxY += graphFactor - pointMaxY %graphFactor;
      if (pointMinY<0) pointMinY=-100; else pointMinY -= pointMinY %graphFactor;
      int num = tour.getDataSet().size()+3;
      xarr = new int[num];
      yarr = new int[num];
    }
  }

  /**
   * Passing null removes the overlay. paintProfil ignores a comparison tour with two or fewer
   * points, both for the curve and for widening the x range. The change shows on the next paint.
   */
  public void setCmpTour(final Tour cmpTour)
  {
    this.cmpTour = cmpTour;
  }

  /**
   * Like the other setters here, this only stores the value; the band moves on the next paint.
   */
  public void setPulseMin(final int pulseMin) {
    this.pulseMin = pulseMin;
  }

  public void setPulseMax(final int pulseMax) {
    this.pulseMax = pulseMax;
  }

  public void setShowHFarea(final boolean showHFarea)
  {
    this.showHFarea = showHFarea;
  }

  public void setDisplayPulse(final boolean displayPulse) {
    this.displayPulse = displayPulse;
  }

  /**
   * An average pulse above 40 bpm counts as real heart-rate data; without a tour, pulse display is
   * switched off.
   */
  public void setDisplayPulseIntelligent() {
    // check if heartrate data are valid
    if (tour != null && tour.getPulseAvg()>40){
      this.displayPulse = true;
    }
    else{
      this.displayPulse = false;
    }
  }

  /**
   * Switching distance mode on for a trip of 60 seconds or less makes paintProfil skip the
   * markers.
   */
  public void setDisplayDist(final boolean displayDist) {
    this.displayDist = displayDist;
  }

  public void setDisplayMarks(final boolean displayMarks) {
    this.displayMarks = displayMarks;
  }

  // -----------
  // Getter
  // -----------

  public int getPulseMin() {
    return pulseMin;
  }

  public int getPulseMax() {
    return pulseMax;
  }

  public boolean isShowHFarea() {
    return showHFarea;
  }

  public boolean isDisplayPulse() {
    return displayPulse;
  }

  public boolean isDisplayDist() {
    return displayDist;
  }

  public boolean isDisplayMarks() {
    return displayMarks;
  }

  /**
   * True for any comparison tour that has been set, even one with too few points to be drawn.
   */
  public boolean isCmpTour(){
    if (cmpTour == null){
      return false;
    }
    else{
      return true;
    }
  }
}
