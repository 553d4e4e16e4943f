package de.dalvatec.graphic;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.text.NumberFormat;

/**
 * Area chart: every series is a filled area over the x positions. In mode 0 each series is drawn
 * against its own maximum (the axis shows percent), so series of different units fit in one
 * chart; the values themselves are shown for the x position under the mouse.
 */
public class AreaChart extends ChartPanel.Chart {

	private final int mode;
	private String note = null;
	/** The x position under the mouse, or -1. */
	private int mouseIndex = -1;

	/**
	 * @param panel the panel that shows the chart
	 * @param xLabels the x labels, separated by ',' or ';'
	 * @param mode 0 scales each series to its own maximum, otherwise all share one axis
	 */
	public AreaChart(ChartPanel panel, String xLabels, int mode) {
		super(panel, xLabels);
		this.mode = mode;
		// A panel shows one chart at a time, so the listener of an earlier chart goes.
		for (java.awt.event.MouseMotionListener l : panel.getMouseMotionListeners()) {
			if (l instanceof MouseTracker) {
				panel.removeMouseMotionListener(l);
				// Each tracker is registered as both listener kinds, so both registrations are
				// removed.
				panel.removeMouseListener((MouseTracker) l);
			}
		}
		MouseTracker tracker = new MouseTracker();
		panel.addMouseMotionListener(tracker);
		panel.addMouseListener(tracker);
	}

	/**
	 * @param text hint drawn below the chart
	 */
	public void setNote(String text) {
		note = text;
	}

	@Override
	protected double getTop() {
		// Mode 0 draws each series in percent of its own maximum, so the axis ends at 100.
		return mode == 0 ? 100 : super.getTop();
	}

	@Override
	protected String formatY(double value) {
		return mode == 0 ? super.formatY(value) + "%" : super.formatY(value);
	}

	/** The value of series s at position i as drawn. */
	private double scaled(ChartPanel.Series s, int i) {
		if (mode != 0) {
			return s.values[i];
		}
		// The maximum starts at 0, so a series without a positive value lies flat at 0 and is
		// never divided by zero. Example: values 2, 4, 8 are drawn as 25, 50, 100.
		double max = 0;
		for (double v : s.values) {
			max = Math.max(max, v);
		}
		return max > 0 ? 100 * s.values[i] / max : 0;
	}

	@Override
	protected int xCenter(int i) {
		int n = getCount();
		// The first position sits on the left edge and the last on the right edge; with fewer than
		// two it sits in the middle. Example: width 400, 5 positions, i 2 gives plot.x + 200.
		return n < 2 ? plot.x + plot.width / 2 : plot.x + (int) Math.round((double) plot.width * i / (n - 1));
	}

	@Override
	protected void drawSeries(Graphics2D g2) {
		int bottom = plot.y + plot.height;
		// Drawn from last to first, so the first series added lies on top.
		for (int k = series.size() - 1; k >= 0; k--) {
			ChartPanel.Series s = series.get(k);
			int n = s.values.length;
			if (n == 0) {
				continue;
			}
			GeneralPath area = new GeneralPath();
			GeneralPath line = new GeneralPath();
			// A single value is drawn over the whole width.
			int xFirst = n < 2 ? plot.x : xCenter(0);
			int xLast = n < 2 ? plot.x + plot.width : xCenter(n - 1);
			area.moveTo(xFirst, bottom);
			for (int i = 0; i < n; i++) {
				int x = n < 2 ? xFirst : xCenter(i);
				int y = y(scaled(s, i));
				area.lineTo(x, y);
				if (i == 0) {
					line.moveTo(x, y);
				} else {
					line.lineTo(x, y);
				}
			}
			// A single value gets a second point at the right edge so that area and line have a
			// width.
			if (n < 2) {
				area.lineTo(xLast, y(scaled(s, 0)));
				line.lineTo(xLast, y(scaled(s, 0)));
			}
			area.lineTo(xLast, bottom);
			area.closePath();
			Color c = s.color;
			// The fill is translucent so that series behind stay visible; it is lighter over a
			// gradient background.
			g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), colorGradient ? 90 : 130));
			g2.fill(area);
			g2.setColor(c.darker());
			g2.setStroke(new java.awt.BasicStroke(1.5f));
			g2.draw(line);
		}
		g2.setStroke(new java.awt.BasicStroke(1f));
		FontMetrics fm = g2.getFontMetrics();
		if (note != null) {
			g2.setColor(Color.black);
			g2.drawString(note, plot.x + plot.width - fm.stringWidth(note), plot.y + plot.height + 4 + 2 * fm.getAscent());
		}
		// The index is checked against the current count, which can change after the mouse last
		// moved.
		if (mouseIndex >= 0 && mouseIndex < getCount()) {
			drawValues(g2, fm);
		}
	}

	/** Draws a line at the position under the mouse and a box with the values there. */
	private void drawValues(Graphics2D g2, FontMetrics fm) {
		int x = xCenter(mouseIndex);
		g2.setColor(Color.black);
		g2.drawLine(x, plot.y, x, plot.y + plot.height);
		NumberFormat nf = NumberFormat.getIntegerInstance();
		String[] lines = new String[series.size() + 1];
		lines[0] = getXLabel(mouseIndex);
		int width = fm.stringWidth(lines[0]);
		for (int k = 0; k < series.size(); k++) {
			ChartPanel.Series s = series.get(k);
			// A series shorter than the x axis shows 0 where it has no value.
			double v = mouseIndex < s.values.length ? s.values[mouseIndex] : 0;
			lines[k + 1] = s.title + ": " + nf.format(v) + " " + s.unit;
			width = Math.max(width, fm.stringWidth(lines[k + 1]));
		}
		int h = lines.length * fm.getHeight() + 6;
		// The box goes right of the line, or left of it when it would pass the plot's right edge.
		int bx = x + 8 + width + 10 > plot.x + plot.width ? x - 18 - width : x + 8;
		g2.setColor(new Color(255, 255, 225, 230));
		g2.fillRect(bx, plot.y + 4, width + 10, h);
		g2.setColor(Color.black);
		g2.drawRect(bx, plot.y + 4, width + 10, h);
		Font font = g2.getFont();
		for (int l = 0; l < lines.length; l++) {
			g2.setFont(l == 0 ? font.deriveFont(Font.BOLD) : font);
			if (l > 0) {
				g2.setColor(series.get(l - 1).color.darker());
			}
			g2.drawString(lines[l], bx + 5, plot.y + 4 + (l + 1) * fm.getHeight());
		}
		g2.setFont(font);
	}

	/**
	 * Follows the mouse over the panel and redraws the values of the nearest x position.
	 */
	private class MouseTracker extends MouseAdapter {
		@Override
		public void mouseMoved(MouseEvent e) {
			int n = getCount();
			int index = -1;
			if (n > 0 && plot.contains(e.getPoint())) {
				// Rounds to the nearest position, the inverse of xCenter. Example: width 400, 5
				// positions, mouse 90 px right of plot.x gives round(0.9) = 1.
				index = n < 2 ? 0 : (int) Math.round((double) (e.getX() - plot.x) * (n - 1) / plot.width);
			}
			// Repaints only when the position under the mouse changes.
			if (index != mouseIndex) {
				mouseIndex = index;
				panel.repaint();
			}
		}

		@Override
		public void mouseExited(MouseEvent e) {
			mouseIndex = -1;
			panel.repaint();
		}
	}
}
