package de.dalvatec.graphic;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Panel that draws one of the program's own charts ({@link LineChart}, {@link BarChart},
 * {@link AreaChart}) at its current size. Not the JFreeChart ChartPanel.
 */
public class ChartPanel extends JPanel {
	private static final long serialVersionUID = 5381283040386613422L;

	private Chart chart;

	public ChartPanel() {
		setBackground(Color.white);
	}

	/**
	 * Shows the given chart; it is drawn again whenever the panel is painted.
	 */
	public void paint(Chart argChart) {
		chart = argChart;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (chart != null) {
			// Draws on a copy, so the hints, font and paint set by the chart stay out of the
			// panel's other painting.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			chart.draw(g2, getWidth(), getHeight());
			g2.dispose();
		}
	}

	/**
	 * What the three charts share: the x labels, the series, background, legend and the value
	 * axis. A subclass draws its series into the plot area.
	 */
	public abstract static class Chart {
		protected static final int LEFT = 55, RIGHT = 55, TOP = 30, BOTTOM = 28;
		protected static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 11);

		protected final ChartPanel panel;
		/** The x labels; an empty list means the x axis counts the values from 1. */
		protected final String[] xLabels;
		protected final ArrayList<Series> series = new ArrayList<Series>();
		protected Color bgColor = new Color(110, 110, 110);
		protected boolean colorGradient = false;
		/** Upper end of the value axis; 0 means from the data. */
		protected int maxY = 0;
		protected int minTitleOffset = 0;
		protected boolean legendAtAxis = false;
		/** The plot area of the last drawing. */
		protected Rectangle plot = new Rectangle();

		/**
		 * @param argPanel the panel that shows this chart
		 * @param labels the x labels, separated by ',' or ';'
		 */
		protected Chart(ChartPanel argPanel, String labels) {
			panel = argPanel;
			// A blank string gives no labels rather than one empty label.
			xLabels = labels.trim().length() == 0 ? new String[0] : labels.split("[,;]");
		}

		/**
		 * Adds one series.
		 *
		 * @param title legend text
		 * @param unit unit of the values
		 * @param color colour of the series
		 * @param values one value per x position
		 */
		public void addValues(String title, String unit, Color color, double[] values) {
			series.add(new Series(title, unit, color, values));
		}

		public void setBgColor(Color color) {
			bgColor = color;
		}

		public void showColorGradient(boolean on) {
			colorGradient = on;
		}

		public void setMaxY(int max) {
			maxY = max;
		}

		/**
		 * @param offset the minimum width of a legend entry in pixels
		 */
		public void setMinTitleOffset(int offset) {
			minTitleOffset = offset;
		}

		/**
		 * @param on true puts the legend beside the value axis, false above the plot
		 */
		public void showLegendAtAxis(boolean on) {
			legendAtAxis = on;
		}

		/** Number of x positions. */
		protected int getCount() {
			// The count is the larger of the labels and the longest series, so neither is cut off.
			int n = xLabels.length;
			for (Series s : series) {
				n = Math.max(n, s.values.length);
			}
			return n;
		}

		/** Label of x position i. */
		protected String getXLabel(int i) {
			// Positions beyond the labels are numbered from 1.
			return i < xLabels.length ? xLabels[i].trim() : String.valueOf(i + 1);
		}

		/** Largest value that the axis must hold. */
		protected double getDataMax() {
			double max = 0;
			for (Series s : series) {
				for (double v : s.values) {
					max = Math.max(max, v);
				}
			}
			return max;
		}

		/** Text of a value axis label. */
		protected String formatY(double value) {
			return String.valueOf((int) Math.round(value));
		}

		/** Upper end of the value axis. */
		protected double getTop() {
			// Example: a data maximum of 73 gives niceStep(14.6) = 20 and a top of 100. Without
			// data the top is 5, so it is never 0.
			return maxY > 0 ? maxY : niceStep(getDataMax() / 5) * 5;
		}

		/** y pixel of a value. */
		protected int y(double value) {
			double top = getTop();
			// Values are clamped to 0..top, so values outside are drawn on the edge.
			return plot.y + plot.height - (int) Math.round(plot.height * Math.max(0, Math.min(value, top)) / top);
		}

		/** Draws the whole chart. */
		void draw(Graphics2D g2, int w, int h) {
			g2.setFont(FONT);
			if (colorGradient) {
				g2.setPaint(new GradientPaint(0, 0, bgColor.brighter(), 0, h, bgColor.darker()));
			} else {
				g2.setColor(bgColor);
			}
			g2.fillRect(0, 0, w, h);
			// Recomputed at every drawing and at least 1 pixel wide and high, so divisions by its
			// size do not fail.
			plot = new Rectangle(LEFT, TOP, Math.max(1, w - LEFT - RIGHT), Math.max(1, h - TOP - BOTTOM));
			drawAxis(g2);
			// Subclasses change the stroke while drawing series; it is restored for the frame.
			java.awt.Stroke stroke = g2.getStroke();
			drawSeries(g2);
			g2.setStroke(stroke);
			g2.setColor(Color.black);
			g2.drawRect(plot.x, plot.y, plot.width, plot.height);
			drawLegend(g2);
		}

		/** Draws the grid, the value labels on the left and the x labels. */
		protected void drawAxis(Graphics2D g2) {
			FontMetrics fm = g2.getFontMetrics();
			double top = getTop();
			double step = niceStep(top / 5);
			// The step / 1000 margin absorbs rounding of the repeated additions, so the top line
			// is not lost.
			for (double v = 0; v <= top + step / 1000; v += step) {
				int y = y(v);
				g2.setColor(bgColor.brighter());
				g2.drawLine(plot.x, y, plot.x + plot.width, y);
				g2.setColor(Color.black);
				String s = formatY(v);
				g2.drawString(s, plot.x - 5 - fm.stringWidth(s), y + fm.getAscent() / 2);
			}
			int n = getCount();
			if (n == 0) {
				return;
			}
			// Every k-th label so that the labels do not overlap.
			int k = 1;
			// Takes every k-th label once k positions are wider than the last label plus 8 px; the
			// last label is the measure.
			while (k < n && plot.width * k / n < fm.stringWidth(getXLabel(n - 1)) + 8) {
				k++;
			}
			for (int i = 0; i < n; i += k) {
				drawXLabel(g2, i, fm);
			}
		}

		/** Draws x label i below the plot. */
		protected void drawXLabel(Graphics2D g2, int i, FontMetrics fm) {
			String s = getXLabel(i);
			int x = xCenter(i);
			g2.setColor(Color.black);
			g2.drawLine(x, plot.y + plot.height, x, plot.y + plot.height + 3);
			g2.drawString(s, x - fm.stringWidth(s) / 2, plot.y + plot.height + 4 + fm.getAscent());
		}

		/** x pixel of position i. */
		protected abstract int xCenter(int i);

		/** Draws the series into the plot area. */
		protected abstract void drawSeries(Graphics2D g2);

		/** The entries of the legend. */
		protected ArrayList<Series> getLegend() {
			return series;
		}

		/** Draws the legend above the plot or beside the value axis. */
		protected void drawLegend(Graphics2D g2) {
			FontMetrics fm = g2.getFontMetrics();
			int x = plot.x;
			int y = 8;
			for (Series s : getLegend()) {
				if (legendAtAxis) {
					// Beside the axis each entry gets its own line; above the plot the entries run
					// left to right.
					x = plot.x + plot.width + 6;
					y += fm.getHeight();
				}
				g2.setColor(s.color);
				g2.fillRect(x, y + 2, 10, 10);
				g2.setColor(Color.black);
				g2.drawRect(x, y + 2, 10, 10);
				g2.drawString(s.title, x + 14, y + 11);
				// Each entry takes at least minTitleOffset pixels.
				x += Math.max(minTitleOffset, fm.stringWidth(s.title) + 30);
			}
		}

		/** Draws a line with a stroke width. */
		protected static void line(Graphics2D g2, int x1, int y1, int x2, int y2, float width) {
			java.awt.Stroke old = g2.getStroke();
			g2.setStroke(new BasicStroke(width));
			g2.drawLine(x1, y1, x2, y2);
			g2.setStroke(old);
		}

		/** A step of 1, 2 or 5 times a power of ten that is at least the given value. */
		protected static double niceStep(double raw) {
			if (raw <= 0) {
				return 1;
			}
			double mag = Math.pow(10, Math.floor(Math.log10(raw)));
			double f = raw / mag;
			// Example: 14.6 has magnitude 10 and factor 1.46, so the step is 20; 0 or less gives
			// 1.
			return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * mag;
		}
	}

	/**
	 * One series of values.
	 */
	protected static class Series {
		final String title;
		final String unit;
		final Color color;
		final double[] values;

		Series(String title, String unit, Color color, double[] values) {
			this.title = title;
			this.unit = unit;
			this.color = color;
			this.values = values;
		}
	}
}
