/*
 * Static helpers for distances between track points, conversion between pixels and kilometres on a
 * map image, and direction analysis in screen coordinates. getDistanceGK relies on getGeoData,
 * which finds width and length in radians for each point by secant iteration over getArcLength and
 * writes them back into the TrackPoint. getDirection sorts the move between two screen points into
 * one of eight compass octants. getRouteDirection turns two octants plus their coordinate deltas
 * into angles through getAngle and decides whether the second leg turns left or right. Screen y
 * grows downward, so a decreasing y counts as north.
 */
package de.dalvatec.gps;

import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.Trace;

import java.awt.Point;

public class GeoUtils
{
    private static final double eStrichQuadrat=0.006719218662388;
    
    /**
     * The eight octants run clockwise from north, and each value equals the constant's ordinal, 0
     * to 7.
     */
    public enum Direction
    {
        N(0),  // Kursrichtung Nord
        NE(1),
        E(2),
        SE(3),
        S(4),
        SW(5),
        W(6),
        NW(7);
        
        private final int value;
        Direction(int value)
        {
            this.value=value;
        }        
        public int getValue() { return value; }
    }
    
    public enum RouteDirection
    {
        LEFT,
        RIGHT,
        UNDEF
    }

    public static double getDist(TrackPoint argA, TrackPoint argB)
    {
        return GeoUtils.getDist(argA.getLat(), argA.getLon(), argA.getAlt(),
                argB.getLat(), argB.getLon(), argB.getAlt());
    }

    public static double getDist(double argAlat, double argAlon, double argAele,
                          double argBlat, double argBlon, double argBele)
    {
        // Uses the spherical law of cosines: the central angle from acos is converted to degrees
        // and scaled by the constant, then combined with the altitude difference by Pythagoras.
        double lonDiff=Math.abs(argAlon-argBlon)*Math.PI/180;
        double lat1=Math.max(argAlat, argBlat)*Math.PI/180;
        double lat2=Math.min(argAlat, argBlat)*Math.PI/180;
        double flatDist=111120*
           Math.acos(Math.sin(lat1)*Math.sin(lat2)+
                     Math.cos(lat1)*Math.cos(lat2)*Math.cos(lonDiff))
                   *180/Math.PI;

        double up=Math.abs(argAele-argBele);
        double ret=Math.sqrt(flatDist*flatDist+up*up);
        // Rounding can push the acos argument slightly above 1 for identical or very close points,
        // which gives NaN; the method then returns 0.0 instead.
        if(Double.isNaN(ret))
           return 0.0;
        else
           return ret;
    }

    //
    // Berechnung der Entfernung von 2 in Geo-Koordinaten mit Gauß-Krüger losgelöst arbeiten
    //
    public static double getDistanceGK(TrackPoint argA, TrackPoint argB)
    {
        // Breite und Länge in Bogenmaß und Meridianstreifenbreite
        getGeoData(argA);
        // getGeoData must run first, because the formula below reads the width and length it
        // writes into both points; both TrackPoint objects are therefore modified by this call.
        getGeoData(argB);

        double C=6.39878684764E06;

        // BM is the mean width and DB the width difference, both in radians. DL is the length
        // difference scaled by cos(BM), so that it shrinks away from the equator.
        double BM=(argA.getWidth()+argB.getWidth())/2;
        double DB=argB.getWidth()-argA.getWidth();
        double DB2=Math.pow(DB,2);
        double DL=(argB.getLength()-argA.getLength())*Math.cos(BM);
        double DL2=Math.pow(DL,2);
        double T2=Math.pow(Math.tan(BM),2);
        double Eta=Math.pow(Math.cos(BM),2)*eStrichQuadrat;
        double V=1+Eta;
        double N=C/Math.sqrt(V);
        double SSA=N*DL
                   +0.04166666666667*N*((1-Eta*(1+9*T2-Eta*(1+18*T2)))*DB2-T2*DL2)*DL
                   +1.73611111e-09*N*(7*Math.pow(DB2,2)-((16+70*T2)*DB2+3*T2*(8-T2)*DL2)*DL2)*DL;
        double SCA=(N/V)*DB
                   +0.04166666666667*N*(3*Eta*(1-T2-Eta*(2-7*T2))*DB2-(2+3*T2*(1-Eta*(1-Eta)))*DL2)*DB
                   -1.73611111e-09*N*((16+60*T2)*DB2+(8+T2*(20-15*T2))*DL2)*DB*DL2;

        // SSA and SCA are the two series-expanded components of the separation, and the distance
        // is their Euclidean norm.
        return Math.sqrt(Math.pow(SSA,2)+Math.pow(SCA,2));
    }

    //
    // Geometrische Distanz zweier Punkte bestimmen
    //
    public static double getDistanceGeom(int x1, int y1, int x2, int y2)
    {
        // Plain Euclidean distance in pixels; for example, (0,0) to (3,4) gives 5.0.
        double sideA = Math.abs(x2 - x1);
        double sideB = Math.abs(y2 - y1);
        return Math.sqrt( Math.pow(sideA, 2) + Math.pow(sideB, 2) );
    }

    //
    // Aktuelle Breite und Länge in Gauß-Krüger-Geo-Koordinaten bestimmen
    //
    private static void getGeoData(TrackPoint tp)
    {
        // Ursprungskoordinaten
        double X0=tp.getLat()*1.5706619142e-07;
        // Secant method: X0 and XI are the two starting guesses, and getArcLength measures how far
        // each misses the target value taken from getLat().
        double XI=X0*0.002;
        double Y0=GeoUtils.getArcLength(X0, tp.getLat());
        double YI=GeoUtils.getArcLength(XI, tp.getLat());

        // A zero denominator would divide by zero, so width and length are set to 0 and the
        // meridian value is left unchanged.
        if(YI-Y0==0)
        {
           tp.setWidth(0);
           tp.setLength(0);
           return;
        }
        double deltaX=-YI*(XI-X0)/(YI-Y0);
        // Iterates until the step is below 1e-6 rad. Each pass shifts the newer guess into the
        // older slot before stepping.
        while(Math.abs(deltaX)>=0.000001)
        {
           Y0=YI;
           X0=XI;
           XI=XI+deltaX;
           YI=GeoUtils.getArcLength(XI, tp.getLat());
           if(YI-Y0==0)
           {
              tp.setWidth(0);
              tp.setLength(0);
              return;
           }
           deltaX=-YI*(XI-X0)/(YI-Y0);
        }

        double tmpWidth=0, tmpLength=0;
        // Applies the last, sub-threshold step to the converged root.
        tmpWidth=XI+deltaX; // in rad
        double c2=Math.pow(Math.cos(tmpWidth),2);
        double s2=Math.pow(Math.sin(tmpWidth),2);
        double t2=Math.pow(Math.tan(tmpWidth),2);
        double H1=1+eStrichQuadrat*c2;
        double H0=Math.sqrt(H1);
        double H2=Math.pow(H1,2);
        double W=tp.getLon()-(long)(tp.getLon()/1000000)*1000000.0;
        double Y=Math.abs(W-500000);
        double YC=Y*1.5627962359285e-07;
        double YC2=Math.pow(YC,2);

        // Breite des Punktes "mit diesem Programm" berechnet
        tmpWidth=tmpWidth+0.5*H2*Math.tan(tmpWidth)*YC2*
                 (((2*(c2-s2)-eStrichQuadrat*c2*(1+s2))*3*eStrichQuadrat+3*t2+5)*0.083333333333333*YC2-1);
        // Länge des Punktes "mit diesem Programm" berechnet
        tmpLength=H0*YC/Math.cos(tmpWidth)*
                  ((((7+6*t2)*t2*4+5)*H1*0.05*YC2-1-2*t2-eStrichQuadrat*c2)*H1*0.16666666666667*YC2+1);
        // Y was an absolute value, so the sign is restored here for points below 500000.
        if(W-500000<0) tmpLength=-tmpLength;
        tmpLength=tmpLength+(long)(tp.getLon()/1000000)*3.0/57.295779513082;
        tp.setLength(tmpLength);
        tp.setWidth(tmpWidth);
        tp.setMeridian(YC2);
    }

    /**
     * Evaluates a sine series in argWidth and subtracts argLatitude, so the result is zero exactly
     * at the width getGeoData is solving for.
     */
    private static double getArcLength(double argWidth, double argLatitude)
    {
        double length=0;
        double a4=-0.021781355004358;
        double a3=16.7299670228892;
        double a2=-15988.6381623675;
        double a1=6366742.5205078;

        length=a4*Math.sin(6*argWidth)+a3*Math.sin(4*argWidth)+a2*Math.sin(2*argWidth)
               +a1*argWidth-argLatitude;

        return length;
    }

    /**
     * Linear scaling: 200 px on an 800 px screen that covers 40 km gives 10 km. A zero screenWidth
     * yields Infinity or NaN rather than an exception.
     */
    public static double getKmValue(double argDistancePix, double screenWidth, double argTotalKm)
    {
       return argDistancePix*argTotalKm/screenWidth;
    }

    public static double getPixValue(double argDistanceKm, double screenWidthInKm, double argTotalPix)
    {
       return argDistanceKm*argTotalPix/screenWidthInKm;
    }

    //
    // Interpoliert anhand des reale Entfernung von letzter zu aktueller Koordinate die
    // Pixel-Koordinate im Bild in Himmelsrichtung N,NE,E,SE,S,SW,W,NW
    //
    public static Point getNewCoordinates(Point from, Point to, double realWayKm,
                                          double screenWidth, double mapWidth)
    {
        // The returned handle is needed by every following Trace.out call and by Trace.exit.
        int traceEntry=Trace.entry(3,"GeoUtils.getNewCoordinates()","");

        // Converts the real distance travelled into pixels with the same proportion that
        // getPixValue uses.
        double realWayPix=realWayKm*screenWidth/mapWidth;

        Trace.out(5,traceEntry,"realWayPix: "+realWayPix);

        Trace.out(5,traceEntry,"from: "+from.x+" "+from.y);
        Trace.out(5,traceEntry,"to: "+to.x+" "+to.y);

        // Keeps the direction from `from` toward `to` but replaces the length with realWayPix.
        // `to` is overwritten and returned. Point.setLocation with doubles rounds to the nearest
        // int. If both points are equal, this branch moves `to` toward smaller y.
        if(from.getX()==to.getX())
        {
           // Vertikal?
           Trace.out(5,traceEntry,"Vertical");
           if (from.getY() < to.getY())
              to.setLocation(from.x, from.y+realWayPix);
           else
              to.setLocation(from.x, from.y-realWayPix);
        }
        else
        {
           if (from.getY()==to.getY())
           {
              // Horizontal?
              Trace.out(5,traceEntry,"Horizontal");
              if (from.getX() < to.getX())
                 to.setLocation(from.x+realWayPix, from.y);
              else
                 to.setLocation(from.x-realWayPix, from.y);
           }
           else
           {
              // Orthogonal
              Trace.out(5,traceEntry,"Orthogonal");
              double totalX=Math.abs(from.getX()-to.getX());
              double totalY=Math.abs(from.getY()-to.getY());
              double alpha=0;
              double a=0, b=0;
              double adivb=0;

              // The ratio is chosen per quadrant so that a is always the component that goes with
              // sin(alpha). For example, from (0,0) to (3,4) with realWayPix 10: adivb=0.75, a=6,
              // b=8, giving (6,8). Toward (3,-4): adivb=4/3, a=8, b=6, giving (6,-8).
              if(((from.getX()<to.getX()) && (from.getY()<to.getY())) ||
                 ((from.getX()>to.getX()) && (from.getY()>to.getY())))
                 adivb=totalX/totalY;
              else
                 adivb=totalY/totalX;

              alpha=Math.atan(adivb);
              a=realWayPix*Math.sin(alpha);
              // Equals realWayPix*cos(alpha), since alpha lies between 0 and 90 degrees.
              b=Math.sqrt(Math.pow(realWayPix, 2)-Math.pow(a, 2));

              if (from.getX()<to.getX())
              {
                 if (from.getY()<to.getY())
                    to.setLocation(from.x+a, from.y+b);
                 else
                    to.setLocation(from.x+b, from.y-a);
              }
              else
              {
                 if (from.getY()<to.getY())
                    to.setLocation(from.x-b, from.y+a);
                 else
                    to.setLocation(from.x-a, from.y-b);
              }
           }
        }
        Trace.out(3,traceEntry,"result: "+to.x+" "+to.y);

        Trace.exit(traceEntry);
        return to;
    }

    //
    // Ermittelt für 2 Koordinaten in der Karte die Fahrtrichtungen N,NE,E,...
    //
    public static Direction getDirection(Point pt1, Point pt2)
    {
       int traceEntry=Trace.entry(3,"GeoUtils.getDirection()","");

       Direction dir;

       // With y growing downward, a larger pt1.y means pt2 lies above. Identical points fall
       // through to S.
       if(pt1.x==pt2.x)
       {
          // X-Koordinaten gleich?
          if(pt1.y>pt2.y)
            dir=Direction.N;
          else
            dir=Direction.S;
       }
       else
       {
          if(pt1.x>pt2.x)
          {
             // X-Koordinate größer?
             if(pt1.y==pt2.y)
                dir=Direction.W;
             else
             {
                if(pt1.y>pt2.y)
                   dir=Direction.NW;
                else
                   dir=Direction.SW;
             }
          }
          else
          {
             // X-Koordinate kleiner!
             if(pt1.y==pt2.y)
                dir=Direction.E;
             else
             {
                if(pt1.y>pt2.y)
                   dir=Direction.NE;
                else
                   dir=Direction.SE;
             }
          }
       }

       Trace.exit(traceEntry);
       return dir;
    }

    //
    // Ermittelt für eine Kursrichtung und die Koordinatendifferenzen den Winkel
    // im Bogenmaß (0° = Osten, 90° = Norden, 180° = Westen, 270° = Süden)
    //
    private static double getAngle(Direction dir, double xDelta, double yDelta)
    {
       double angle=0;

       // Cardinal octants get fixed angles, counterclockwise from east. Diagonal octants compute
       // their offset from the vertical axis.
       if(dir==Direction.E)
       {
          angle=Math.toRadians(0);
       }
       else if(dir==Direction.N)
       {
          angle=Math.toRadians(90);
       }
       else if(dir==Direction.W)
       {
          angle=Math.toRadians(180);
       }
       else if(dir==Direction.S)
       {
          angle=Math.toRadians(270);
       }
       else
       {
          double a, b;
          if((dir==Direction.NE) || (dir==Direction.SW))
          {
             a=xDelta;
             b=yDelta;
          }
          else
          {
             a=yDelta;
             b=xDelta;
          }
          double c=Math.sqrt(Math.pow(a,2)+Math.pow(b,2));
          // Since q/p equals xDelta²/yDelta², h/p reduces to |xDelta|/|yDelta|, so alpha is the
          // angle from the vertical. For example, NE with deltas 3 and 4: c=5, q=1.8, p=3.2,
          // h=2.4, alpha≈36.87°, angle≈53.13°.
          double q=Math.pow(xDelta, 2)/c;
          double p=c-q;
          double h=Math.sqrt(p*q);
          double alpha=Math.atan(h/p);
          if(dir==Direction.NE)
          {
             angle=Math.toRadians(90)-alpha;
          }
          else if(dir==Direction.NW)
          {
             angle=Math.toRadians(90)+alpha;
          }
          else if(dir==Direction.SW)
          {
             angle=Math.toRadians(270)-alpha;
          }
          else if(dir==Direction.SE)
          {
             angle=Math.toRadians(270)+alpha;
          }
       }

       return angle;
    }

    //
    // Ermittelt für 2 Himmelsrichtungen und die Koordinatendifferenzen,
    // ob es links abgeht oder rechts
    //
    public static RouteDirection getRouteDirection(
             Direction dir1, Direction dir2,
             double xDelta1, double yDelta1,
             double xDelta2, double yDelta2)
    {
       int traceEntry=Trace.entry(3,"GeoUtils.getRouteDirection()","");

       double angle1=getAngle(dir1, xDelta1, yDelta1);
       double angle2=getAngle(dir2, xDelta2, yDelta2);

       Trace.out(3,traceEntry,"alpha = "+Math.toDegrees(angle1)+" "+
                 "angle2 = "+Math.toDegrees(angle2));

       RouteDirection result;
       // alpha1INV is the reverse of the first leg. It is reduced only when above 360, so an
       // angle1 of exactly 180 leaves it at 360.
       double alpha1INV=angle1+Math.toRadians(180);
       if(Math.toDegrees(alpha1INV)>360) 
          alpha1INV=alpha1INV-Math.toRadians(360);

       // A turn counts as right when angle2 lies clockwise between angle1 and its reverse. For
       // example, heading S (270, reverse 90) then W (180) gives RIGHT. Heading N (90, reverse
       // 270) then W (180) gives LEFT. Only LEFT or RIGHT is returned. A straight continuation
       // comes out as LEFT when angle1 is above 180 and RIGHT otherwise.
       if (Math.toDegrees(angle1)>180)
       {
          if ((angle2 < angle1) && (angle2 > alpha1INV))  
             result = RouteDirection.RIGHT;
          else 
             result = RouteDirection.LEFT;
       }
       else
       {
          if ((angle2 > angle1) && (angle2 < alpha1INV))  
             result = RouteDirection.LEFT;
          else 
             result = RouteDirection.RIGHT;
       }
       Trace.out(3,traceEntry,"result: "+result.toString());

       Trace.exit(traceEntry);

       return result;
    }
}
