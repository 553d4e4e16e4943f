package de.dalvatec.graphic;

import java.awt.Color;

/**
 * The fixed colours of the program: chart colours, backgrounds of windows and table cells, and the
 * palette for pie charts and new colour settings.
 */
public class UIColors {

	// -- chart background and profile -----------------------------------------------------------
	/** Sky at the top of the profile chart */
	public static final Color ColorSkyHigh = new Color(153, 204, 255);
	/** Sky at the horizon of the profile chart */
	public static final Color ColorSkyLow = new Color(235, 245, 255);
	/** Line and bottom of the altitude profile */
	public static final Color ColorEarth = new Color(139, 115, 85);
	/** ColorEarth, partly transparent */
	public static final Color ColorEarthAlpha192 = new Color(139, 115, 85, 192);
	/** Top of the altitude profile, partly transparent */
	public static final Color ColorPeakAlpha192 = new Color(240, 240, 230, 192);

	// -- chart lines and texts ------------------------------------------------------------------
	public static final Color ColorDiagAxis = new Color(96, 96, 96);
	public static final Color ColorDiagPulse = new Color(204, 0, 0);
	/** Band of the heart rate zone, transparent so the profile stays visible */
	public static final Color ColorDiagBackgroundHFZone = new Color(255, 160, 160, 80);
	public static final Color ColorDiagTour = new Color(0, 0, 160);
	public static final Color ColorDiagCmpTour = new Color(255, 128, 0);
	public static final Color ColorDiagMark = new Color(0, 153, 0);
	public static final Color ColorDiagText = new Color(32, 32, 32);
	public static final Color ColorDiagLabel = new Color(0, 0, 128);
	/** Background of the info box in the chart */
	public static final Color ColorDiagBackgroundText = new Color(255, 255, 240, 208);

	// -- general colours ------------------------------------------------------------------------
	/** Marks the highest value of a column */
	public static final Color ColorGold = new Color(255, 215, 0);
	/** Light grey (86 % white), background of the info windows */
	public static final Color ColorGray86 = new Color(219, 219, 219);
	public static final Color ColorDarkGreen = new Color(0, 100, 0);
	public static final Color ColorBackgroundPanel = new Color(238, 238, 238);
	public static final Color ColorTableSelectionBackground = new Color(184, 207, 229);
	/** Background of editable fields and cells */
	public static final Color ColorEdit = new Color(255, 255, 215);
	/** Cell backgrounds below, within and above a range, e.g. the heart rate zone */
	public static final Color ColorBackgroundLow = new Color(210, 230, 255);
	public static final Color ColorBackgroundMid = new Color(210, 255, 210);
	public static final Color ColorBackgroundHigh = new Color(255, 210, 210);

	/** 16 well distinguishable colours */
	private static final Color[] pieColors = {
		new Color(255, 85, 85), new Color(85, 85, 255), new Color(85, 255, 85), new Color(255, 255, 85),
		new Color(255, 85, 255), new Color(85, 255, 255), new Color(255, 175, 80), new Color(160, 100, 60),
		new Color(150, 150, 150), new Color(0, 128, 128), new Color(128, 0, 128), new Color(128, 128, 0),
		new Color(0, 0, 128), new Color(128, 0, 0), new Color(0, 100, 0), new Color(255, 190, 200)
	};

	/**
	 * Only static colours; no instances.
	 */
	private UIColors() {
	}

	/**
	 * @return a copy of the palette of 16 colours for pie charts, colour settings and limits
	 */
	public static Color[] getPieColors() {
		// Color objects are immutable, so this copy of the array suffices: callers may reorder or
		// replace entries without changing the palette.
		return pieColors.clone();
	}
}
