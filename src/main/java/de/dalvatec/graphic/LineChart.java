package de.dalvatec.graphic;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Line chart: one line per series over the x positions, all on one value axis.
 */
public class LineChart extends ChartPanel.Chart {

	private boolean showSymbol = true;
	private boolean temperatureMode = false;
	private int temperatureOffset = 0;

	/**
	 * @param panel the panel that shows the chart
	 * @param xLabels the x labels, separated by ',' or ';'; empty counts the values from 1
	 */
	public LineChart(ChartPanel panel, String xLabels) {
		super(panel, xLabels);
	}

	/**
	 * @param on true marks every value with a small square
	 */
	public void setShowSymbol(boolean on) {
		showSymbol = on;
	}

	/**
	 * The values carry an offset so that they are not negative; the axis shows value - offset.
	 *
	 * @param on temperature mode on or off
	 * @param offset the offset added to the values
	 */
	public void setTemperatureMode(boolean on, int offset) {
		temperatureMode = on;
		temperatureOffset = offset;
	}

	@Override
	protected String formatY(double value) {
		// Example: offset 40 and a stored value of 55 are shown as 15.
		return super.formatY(temperatureMode ? value - temperatureOffset : value);
	}

	@Override
	protected int xCenter(int i) {
		int n = getCount();
		// The first value sits on the left edge and the last on the right; a single value sits in
		// the middle.
		return n < 2 ? plot.x + plot.width / 2 : plot.x + (int) Math.round((double) plot.width * i / (n - 1));
	}

	@Override
	protected void drawSeries(Graphics2D g2) {
		for (ChartPanel.Series s : series) {
			g2.setColor(s.color);
			GeneralPath path = new GeneralPath();
			for (int i = 0; i < s.values.length; i++) {
				int x = xCenter(i);
				int y = y(s.values[i]);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
				if (showSymbol) {
					// The 5 px square is centred on the point.
					g2.fillRect(x - 2, y - 2, 5, 5);
				}
			}
			// The caller restores the stroke after drawSeries.
			g2.setStroke(new java.awt.BasicStroke(1.5f));
			g2.draw(path);
		}
	}
}
