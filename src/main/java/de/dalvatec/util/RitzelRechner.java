package de.dalvatec.util;

import de.dalvatec.resource.Localizer;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Gear calculator: shows the gear ratios of a set of chainrings ("Kettenblaetter") and
 * sprockets ("Ritzel") as speed or development scale. It was an applet once; inside the program
 * it is a panel that is filled through setParams and setWheeldiameter after start.
 */
public class RitzelRechner extends JPanel {
	private static final long serialVersionUID = 3950781744527018813L;

	/** Border of the selection buttons. */
	static Border border = BorderFactory.createLineBorder(Color.darkGray);

	/** Scale unit: 0 km/h, 1 mph, 2 circumference (development only). */
	static int einheit = 0;

	/** Cadence in rpm. */
	static double trittfreq = 90;

	/** Wheel circumference in mm. */
	static double umfang = 680 * Math.PI;

	static Localizer local;

	/** The calculator that is redrawn after a change in the graphic. */
	static JComponent ritzrech;

	/** Sprocket tooth limits, the range that RzSelection offers. */
	static final int RZMIN = 11, RZMAX = 34;

	/** Chainrings and sprockets shown when the calculator runs on its own. */
	private static final String DEFAULT_PARAMS = "?KB=50,34&RZ=11,12,13,14,15,17,19,21,23,25,28";

	/**
	 * True by default, so start() loads DEFAULT_PARAMS unless setModeApplet(false) is called
	 * first.
	 */
	private boolean modeApplet = true;
	private int wheeldiameter = 680;
	private RitzelControls controls;

	public RitzelRechner(Localizer argLocal) {
		local = argLocal;
		// Static, so the controls reach the calculator; a newer instance replaces it for all of
		// them.
		ritzrech = this;
		setLayout(new BorderLayout());
	}

	/**
	 * In applet mode start() shows a default set; otherwise the caller hands the set of the
	 * equipment with setParams.
	 */
	public void setModeApplet(boolean mode) {
		modeApplet = mode;
	}

	/**
	 * Builds the graphic and the controls.
	 */
	public void start() {
		// start() may run again. It builds a new set, and the earlier set is lost.
		removeAll();
		controls = new RitzelControls();
		add(controls.getGrafik(), BorderLayout.CENTER);
		add(controls, BorderLayout.SOUTH);
		// Carries a diameter set before start() into the new spinner.
		controls.setWheeldiameter(wheeldiameter);
		if (modeApplet) {
			setParams(DEFAULT_PARAMS);
		}
	}

	/**
	 * Sets chainrings and sprockets from a query "?KB=&lt;teeth,...&gt;&amp;RZ=&lt;teeth,...&gt;"; an empty
	 * part leaves that list empty.
	 */
	public void setParams(String query) {
		// Needs start() first; controls is null before that.
		KBlattRitzel set = controls.KBRSet;
		// Cleared first, so the lists are replaced rather than merged.
		set.Clear();
		String q = query.startsWith("?") ? query.substring(1) : query;
		for (String param : q.split("&")) {
			int p = param.indexOf('=');
			// Parts without '=' are skipped, and keys other than KB and RZ are ignored.
			if (p < 0) {
				continue;
			}
			String key = param.substring(0, p);
			for (String teeth : param.substring(p + 1).split(",")) {
				teeth = teeth.trim();
				if (teeth.length() == 0) {
					continue;
				}
				// A non-numeric entry throws NumberFormatException. The set is then cleared and
				// only partly filled, and the grids are not updated.
				int n = Integer.parseInt(teeth);
				if (key.equals("KB")) {
					set.AddKBlatt(n);
				} else if (key.equals("RZ")) {
					set.AddRitzel(n);
				}
			}
		}
		controls.SetListBoxes();
		controls.NeuZeichnen();
	}

	/**
	 * @param diameter wheel diameter in mm
	 */
	public void setWheeldiameter(int diameter) {
		wheeldiameter = diameter;
		// 680 mm gives a circumference of about 2136 mm.
		umfang = diameter * Math.PI;
		// Before start() only the fields are stored; start() hands the diameter to the spinner.
		if (controls != null) {
			// If the value differs, the spinner's listener calls wheeldiameterChanged with the
			// same diameter.
			controls.setWheeldiameter(diameter);
		}
	}

	/**
	 * @return wheel diameter in mm
	 */
	public int getWheeldiameter() {
		return wheeldiameter;
	}

	/** Called by the controls when the user changes the diameter. */
	void wheeldiameterChanged(int diameter) {
		// Leaves the spinner alone, because the call comes from its own listener.
		wheeldiameter = diameter;
		umfang = diameter * Math.PI;
	}

	/**
	 * @return the chainrings, comma separated
	 */
	public String getKBlatt() {
		return controls.KBRSet.getKBlatt();
	}

	/**
	 * @return the sprockets, comma separated
	 */
	public String getRitzel() {
		return controls.KBRSet.getRitzel();
	}
}
