/*
 * Draws a track as a scaled line plot with point markers, named waypoints, photo icons, start and
 * highlight marks and a distance and ascent caption, on screen and in print. init scans the track
 * for its bounding box and derives the shared divisor XYdiff and margin factors xfac and yfac.
 * paintTracks stores the target width and height, and getX and getY combine both, so every
 * mapping, getUserPtX and getUserPtY included, follows the size of the last paint or print.
 * paintTracks also recomputes the totals that getDst and getHm return.
 */
package de.dalvatec.gpsviewer;

import static java.lang.Math.max;
import static java.lang.Math.min;

import de.dalvatec.gps.GeoUtils;
import de.dalvatec.gps.Track;
import de.dalvatec.resource.Localizer;
import de.dalvatec.tour.TrackPoint;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Funktion: Anzeige von GPS Daten
 * 
 */

public class GPSPanel extends JPanel implements Printable {
	private static final long serialVersionUID = 3052144107877566950L;

	/**
	 * Bounds are in latitude and longitude multiplied by LAT_FACTOR and LON_FACTOR; xfac and yfac
	 * are the shares of width and height used as margin.
	 */
	private double XYdiff, pointMinY, pointMaxY, pointMinX, pointMaxX, xfac, yfac;

	/**
	 * Track length in km and summed ascent, refreshed by each paintTracks.
	 */
	private double dst = 0, hm = 0;
	private int width, height;

	final int fontsize = 12;
	final int PRINT = 0;
	final int PAINT = 1;
	final int LAT_FACTOR = 180000;
	final int LON_FACTOR = 100000;

	private Localizer local;
	private Component parent;
	private Track track = null;
	private Track waypoints = new Track();
	private Vector<TrackPoint> pictures;
	private boolean showWayPts = true;
	private ImageIcon photosym;
	private TrackPoint highlight = null;

	public GPSPanel(Component p, ImageIcon sym, Localizer local) {
		this.local = local;
		this.photosym = sym;
		this.parent = p;
		pictures = new Vector<TrackPoint>();
		init(null); // initialisiere Strecke
	}

	public GPSPanel(String name, Component p, ImageIcon sym, Localizer local, Track argTrack) {
		this.local = local;
		this.photosym = sym;
		this.parent = p;
		pictures = new Vector<TrackPoint>();
		this.track = argTrack;
		init(track); // initialisiere Strecke
	}

	public GPSPanel(String name, Component p, ImageIcon sym, Localizer local, Track argTrack, Track argTp) {
		this.local = local;
		this.photosym = sym;
		this.parent = p;
		pictures = new Vector<TrackPoint>();
		this.track = argTrack;
		this.waypoints = argTp;
		init(track); // initialisiere Strecke
	}

	public void init(Track t) {
		track = t;

		// With fewer than two points the bounds and factors of the previous track stay and no
		// repaint is requested.
		if (track == null || track.size() < 2)
			return;

		// get max and min values
		pointMaxY = -Double.MAX_VALUE;
		// Start values beyond any scaled coordinate, so the first point sets both bounds.
		pointMinY = Double.MAX_VALUE;
		pointMaxX = -Double.MAX_VALUE;
		pointMinX = Double.MAX_VALUE;
		for (int i = 0; i < track.size(); i++) {
			// Signed values keep the hemispheres apart.
			double lat = track.getTrackPt(i).getLat() * LAT_FACTOR;
			double lon = track.getTrackPt(i).getLon() * LON_FACTOR;

			if (lon > pointMaxX)
				pointMaxX = lon;

			if (lon < pointMinX)
				pointMinX = lon;

			if (lat > pointMaxY)
				pointMaxY = lat;

			if (lat < pointMinY)
				pointMinY = lat;
		}

		// prepare scaling
		double Xdiff = pointMaxX - pointMinX;
		double Ydiff = pointMaxY - pointMinY;
		double diff = max(Xdiff, Ydiff) - min(Xdiff, Ydiff);
		XYdiff = max(Xdiff, Ydiff);
		XYdiff += XYdiff * 0.2; // add 20% border
		// The shorter axis gets the larger margin, moving it toward the middle: Xdiff 1000 and
		// Ydiff 600 give diff 400, XYdiff 1200, diffproz 33.3, so xfac 0.1 and yfac 0.2667; the
		// floor of 10 keeps that margin at least 0.15.
		double diffproz = diff * 100 / XYdiff;

		if (diffproz < 10)
			diffproz = 10;

		if (Xdiff > Ydiff) {
			xfac = 0.1;
			yfac = (diffproz / 2 / 100) + 0.1;
		} else {
			yfac = 0.1;
			xfac = (diffproz / 2 / 100) + 0.1;
		}

		repaint();
	}

	/*
	 * highlight track point
	 */
	public void highlight(TrackPoint tp) {
		highlight = tp;
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		Dimension frameSize = this.getSize();
		Graphics2D g2 = (Graphics2D) g;

		paintTracks(frameSize.width, frameSize.height, g2, PAINT);
	}

	@Override
	public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
		// Printing draws into a frame 100 units taller than the panel.
		int HOFFS = 100;

		if (pi >= 1) {
			return Printable.NO_SUCH_PAGE;
		}

		Graphics2D g2d = (Graphics2D) g;
		Dimension d = getSize();

		// The graphics come laid out for the page as given, so a portrait page is turned here to
		// print in landscape, and its landscape geometry is used below.
		if (pf.getOrientation() == PageFormat.PORTRAIT) {
			pf = (PageFormat) pf.clone();
			pf.setOrientation(PageFormat.LANDSCAPE);
			g2d.transform(new AffineTransform(pf.getMatrix()));
		}
		// Moves the origin to the page center, shrinks but never enlarges to fit, then shifts back
		// by half the frame; a 600 by 400 panel on a 720 by 500 area gives min(1.2, 1.0) = 1.0, so
		// no scaling.
		g2d.translate(pf.getImageableX(), pf.getImageableY());
		g2d.translate(pf.getImageableWidth() / 2, pf.getImageableHeight() / 2);

		double scale = min(pf.getImageableWidth() / d.width, pf.getImageableHeight() / (d.height + HOFFS));

		if (scale < 1)
			g2d.scale(scale, scale);

		g2d.translate(-d.width / 2.0, -(d.height + HOFFS) / 2.0);
		// This replaces width and height with the print size, which getX and getY then use until
		// the next paint.
		paintTracks(d.width, d.height + HOFFS, g2d, PRINT);

		return Printable.PAGE_EXISTS;
	}

	public void paintTracks(int w, int h, Graphics2D g2, int mode) {
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (mode == PAINT) {
			Paint texture = new GradientPaint(0, 0, new Color(20, 100, 20), 0, h, new Color(160, 230, 116));
			g2.setPaint(texture);
		} else {
			g2.setColor(Color.lightGray);
		}
		this.width = w;
		this.height = h;

		g2.fillRect(0, 0, width, height);

		if (track == null || track.size() < 2)
			return;

		// Totals restart each call; dst sums GeoUtils.getDist between neighbours and is divided by
		// 1000 before being shown as km, while hm adds only rising steps: altitudes 100, 150, 120,
		// 180 give 50 + 60 = 110.
		dst = 0;
		hm = 0;

		for (int i = 1; i < track.size(); i++) {
			drawLine(g2, track.getTrackPt(i - 1), track.getTrackPt(i));
			dst += GeoUtils.getDist(track.getTrackPt(i - 1), track.getTrackPt(i));

			if ((track.getTrackPt(i).getAlt() > track.getTrackPt(i - 1).getAlt()))
				hm += (track.getTrackPt(i).getAlt() - track.getTrackPt(i - 1).getAlt());
		}

		dst = dst / 1000;

		// Index 0 is skipped because the start mark is drawn later; drawing order puts lines under
		// markers and the highlight on top.
		for (int i = 1; i < track.size(); i++)
			drawTrackPt(g2, track.getTrackPt(i), 5);

		if (showWayPts && waypoints != null)
			for (int wpt = 0; wpt < waypoints.size(); wpt++)
				drawUserTrackPt(g2, waypoints.getTrackPt(wpt));

		for (int pix = 0; pix < pictures.size(); pix++)
			drawPicTrackPt(g2, pictures.get(pix));

		drawStartTrackPt(g2, track.getTrackPt(0));

		if (highlight != null)
			drawHighlightTrackPt(g2, highlight);

		// Each caption is drawn white, then gray one pixel apart, as a shadow; the ascent caption
		// appears only when hm is positive.
		g2.setColor(Color.white);
		g2.drawString(local.getBundleStr("noticeDst") + formatDouble(dst) + " km", 13, 13);
		if (hm > 0)
			g2.drawString((int) hm + " hm", 142, 12);
		g2.drawString(local.getBundleStr("noticeRadar"), width - 90 + 1, height - 12);
		g2.setColor(Color.gray);
		g2.drawString(local.getBundleStr("noticeDst") + formatDouble(dst) + " km", 12, 12);
		if (hm > 0)
			g2.drawString((int) hm + " hm", 141, 13);
		g2.drawString(local.getBundleStr("noticeRadar"), width - 90, height - 12 + 1);
	}

	private void drawUserTrackPt(Graphics2D g, TrackPoint p) {
		int offs = 3;
		int y = getY(p.getLat() * LAT_FACTOR);
		int x = getX(p.getLon() * LON_FACTOR);

		// Waypoints outside the panel are not drawn; names sit two pixels right of and above the
		// point, since offs 3 gives 3 / 2 + 1.
		if (x < 0 || x > width || y < 0 || y > height)
			return;

		g.setColor(Color.white);
		g.drawString(p.getName(), x + (offs / 2 + 1), y - (offs / 2 + 1));

		drawTrackPt(g, p, offs);
	}

	private void drawTrackPt(Graphics2D g, TrackPoint p, int offs) {
		int y = getY(p.getLat() * LAT_FACTOR);
		int x = getX(p.getLon() * LON_FACTOR);

		g.setColor(Color.red);

		// Square of side offs centered on the point; offs 5 covers x - 2 to x + 2.
		g.fill3DRect(x - offs / 2, y - offs / 2, offs, offs, true);
	}

	private void drawPicTrackPt(Graphics2D g, TrackPoint p) {
		int y = getY(p.getLat() * LAT_FACTOR);
		int x = getX(p.getLon() * LON_FACTOR);

		// The 16 by 13 icon has its top-left corner on the point, not its center.
		g.drawImage(photosym.getImage(), x, y, 16, 13, parent);
	}

	public int getUserPtX(TrackPoint p) {
		return (getX(p.getLon() * LON_FACTOR));
	}

	public int getUserPtY(TrackPoint p) {
		return (getY(p.getLat() * LAT_FACTOR));
	}

	private void drawStartTrackPt(Graphics2D g, TrackPoint p) {
		int y = getY(p.getLat() * LAT_FACTOR);
		int x = getX(p.getLon() * LON_FACTOR);

		g.setColor(Color.yellow);
		g.fill3DRect(x - 4, y - 4, 9, 9, true);

		g.setColor(Color.red);
		g.fill3DRect(x - 2, y - 2, 5, 5, true);
	}

	private void drawHighlightTrackPt(Graphics2D g, TrackPoint p) {
		int y = getY(p.getLat() * LAT_FACTOR);
		int x = getX(p.getLon() * LON_FACTOR);

		g.setColor(Color.white);
		g.fill3DRect(x - 4, y - 4, 9, 9, true);

		g.setColor(Color.red);
		g.fill3DRect(x - 2, y - 2, 5, 5, true);
	}

	public void drawLine(Graphics g, TrackPoint p1, TrackPoint p2) {
		int y1 = getY(p1.getLat() * LAT_FACTOR);
		int x1 = getX(p1.getLon() * LON_FACTOR);
		int y2 = getY(p2.getLat() * LAT_FACTOR);
		int x2 = getX(p2.getLon() * LON_FACTOR);

		g.setColor(Color.black);
		for (int i = 0; i < 1; i++)
			g.drawLine(x1 + i, y1 + i, x2 + i, y2 + i);
	}

	/**
	 * Offset from the minimum as a share of XYdiff, times width, plus the left margin: width 600,
	 * xfac 0.1, XYdiff 1200 and offset 500 give 500 * 600 / 1200 + 60 = 310.
	 */
	public int getX(double x) {
		double margin = width * xfac;
		double offset = x - pointMinX;
		double ret = offset * 100 / XYdiff;
		ret = (ret * width) / 100;

		return (int) (ret + margin);
	}

	public int getY(double y) {
		double margin = height * yfac;
		double offset = y - pointMinY;
		double ret = offset * 100 / XYdiff;
		ret = (ret * height) / 100;

		// Subtracting from height puts larger latitudes higher on screen.
		return height - (int) (ret + margin);
	}

	/**
	 * Truncates to one decimal without rounding: "12.3456" becomes "12.3", and "12.3" stays as it
	 * is.
	 */
	private String formatDouble(double val) {
		String tmpStr = String.valueOf(val);

		int pos = tmpStr.indexOf(".");
		if (pos != -1 && (pos + 2) < tmpStr.length())
			tmpStr = tmpStr.substring(0, pos + 2);

		return tmpStr;
	}

	public void setWaypoints(Track argTrack) {
		this.waypoints = argTrack;
	}

	public void addPic(TrackPoint tp) {
		pictures.addElement(tp);
	}

	public TrackPoint getPic(int idx) {
		return pictures.get(idx);
	}

	public int getPicturesSize() {
		return pictures.size();
	}

	/**
	 * paintTracks checks for null, and setWaypoints can restore a waypoint track.
	 */
	public void removeAllWayPts() {
		waypoints = null;
	}

	public void removeAllPictures() {
		pictures.clear();
	}

	public void showWaypoints() {
		this.showWayPts = true;
	}

	public void hideWaypoints() {
		this.showWayPts = false;
	}

	public boolean getShowWayPts() {
		return showWayPts;
	}

	public double getDst() {
		return dst;
	}

	public double getHm() {
		return hm;
	}
}
