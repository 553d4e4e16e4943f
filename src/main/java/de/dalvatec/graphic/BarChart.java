package de.dalvatec.graphic;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * Bar chart. Without groups every series gets its own bar beside the others at each x position.
 * With groups each group is one bar per x position, stacked from stackCount series; the series
 * are added group after group.
 */
public class BarChart extends ChartPanel.Chart {

	/**
	 * 0 means no groups; otherwise series k belongs to group k / stackCount.
	 */
	private int stackCount = 0;
	private Color[] groupColors = new Color[0];
	private String[] groupTitles = new String[0];
	private boolean yAxisFactor10 = false;
	private String highlightTitle = null;
	private ArrayList<Milestone> milestones = new ArrayList<Milestone>();

	/**
	 * @param panel the panel that shows the chart
	 * @param xLabels the x labels, separated by ',' or ';'
	 */
	public BarChart(ChartPanel panel, String xLabels) {
		super(panel, xLabels);
	}

	/**
	 * @param panel the panel that shows the chart
	 * @param xLabels the x labels, separated by ',' or ';'
	 * @param stackCount number of series stacked in one bar
	 * @param colors colour of each group
	 * @param titles legend text of each group
	 */
	public BarChart(ChartPanel panel, String xLabels, int stackCount, Color[] colors, String[] titles) {
		super(panel, xLabels);
		this.stackCount = stackCount;
		groupColors = colors;
		groupTitles = titles;
	}

	/**
	 * @param on true adds a second value axis on the right with ten times the values
	 */
	public void setYAxisFactor10(boolean on) {
		yAxisFactor10 = on;
	}

	/**
	 * @param xLabel the x label that is marked
	 */
	public void setHighlightTitle(String xLabel) {
		highlightTitle = xLabel;
	}

	/**
	 * Marks a point of the x axis with a line and a text; the same milestone is kept once.
	 *
	 * @param xIndex x position, counted from 1
	 * @param yOffset how far the text is moved down, in pixels
	 * @param label the text
	 * @param color colour of line and text
	 */
	public void addMilestone(int xIndex, int yOffset, String label, Color color) {
		Milestone m = new Milestone(xIndex, yOffset, label, color);
		for (Milestone old : milestones) {
			// The colour does not count: the same place, offset and text with another colour is
			// not added again.
			if (old.xIndex == xIndex && old.yOffset == yOffset && old.label.equals(label)) {
				return;
			}
		}
		milestones.add(m);
	}

	private int getGroups() {
		// With groups the number of bars per position comes from the titles, not from the series.
		return stackCount > 0 ? groupTitles.length : series.size();
	}

	@Override
	protected double getDataMax() {
		// Stacked bars need an axis that holds the sum of a stack, not the largest single value.
		if (stackCount == 0) {
			return super.getDataMax();
		}
		double max = 0;
		for (int i = 0; i < getCount(); i++) {
			for (int g = 0; g < getGroups(); g++) {
				max = Math.max(max, stackTop(g, stackCount, i));
			}
		}
		return max;
	}

	/** Sum of the first n series of group g at position i. */
	private double stackTop(int g, int n, int i) {
		double sum = 0;
		for (int k = 0; k < n; k++) {
			int idx = g * stackCount + k;
			// Missing series or values count as 0, so an incomplete group stacks lower.
			if (idx < series.size() && i < series.get(idx).values.length) {
				sum += series.get(idx).values[i];
			}
		}
		return sum;
	}

	@Override
	protected int xCenter(int i) {
		int n = Math.max(1, getCount());
		// Each position sits in the middle of an equal slot. Example: width 400, 4 positions, i 0
		// gives plot.x + 50.
		return plot.x + (int) Math.round(plot.width * (i + 0.5) / n);
	}

	@Override
	protected void drawAxis(Graphics2D g2) {
		int n = Math.max(1, getCount());
		for (int i = 0; i < getCount(); i++) {
			if (getXLabel(i).equals(highlightTitle)) {
				// Filled before the grid is drawn, so grid lines and labels lie on top.
				g2.setColor(bgColor.brighter());
				g2.fillRect(xCenter(i) - plot.width / n / 2, plot.y, plot.width / n, plot.height);
			}
		}
		super.drawAxis(g2);
		if (yAxisFactor10) {
			FontMetrics fm = g2.getFontMetrics();
			double top = getTop();
			double step = niceStep(top / 5);
			g2.setColor(Color.black);
			// The right axis reuses the left axis steps and labels each with ten times its value.
			for (double v = 0; v <= top + step / 1000; v += step) {
				g2.drawString(formatY(v * 10), plot.x + plot.width + 5, y(v) + fm.getAscent() / 2);
			}
		}
	}

	@Override
	protected void drawXLabel(Graphics2D g2, int i, FontMetrics fm) {
		if (getXLabel(i).equals(highlightTitle)) {
			Font font = g2.getFont();
			g2.setFont(font.deriveFont(Font.BOLD));
			// The bold font is wider, so the label is centred with the bold metrics.
			super.drawXLabel(g2, i, g2.getFontMetrics());
			g2.setFont(font);
		} else {
			super.drawXLabel(g2, i, fm);
		}
	}

	@Override
	protected void drawSeries(Graphics2D g2) {
		int n = Math.max(1, getCount());
		int groups = Math.max(1, getGroups());
		// The bars take 80% of each slot, split among the groups. Example: width 400, 4 positions,
		// 2 groups give bars of 40 px.
		int barWidth = Math.max(1, plot.width * 8 / 10 / n / groups);
		for (int i = 0; i < getCount(); i++) {
			// The bars of all groups are centred on the position together.
			int x0 = xCenter(i) - barWidth * groups / 2;
			for (int g = 0; g < groups; g++) {
				int x = x0 + g * barWidth;
				if (stackCount == 0) {
					if (g < series.size() && i < series.get(g).values.length) {
						bar(g2, x, barWidth, 0, series.get(g).values[i], series.get(g).color);
					}
					continue;
				}
				for (int k = 0; k < stackCount && g * stackCount + k < series.size(); k++) {
					// Layer k runs from the sum of the first k series to the sum of the first k +
					// 1.
					bar(g2, x, barWidth, stackTop(g, k, i), stackTop(g, k + 1, i), series.get(g * stackCount + k).color);
				}
				if (g < groupColors.length && stackTop(g, stackCount, i) > 0) {
					// The frame tells the groups apart.
					g2.setColor(groupColors[g]);
					g2.setStroke(new BasicStroke(2f));
					int yTop = y(stackTop(g, stackCount, i));
					g2.drawRect(x, yTop, barWidth, plot.y + plot.height - yTop);
					g2.setStroke(new BasicStroke(1f));
				}
			}
		}
		FontMetrics fm = g2.getFontMetrics();
		for (Milestone m : milestones) {
			// Milestones count from 1, xCenter from 0.
			int x = xCenter(m.xIndex - 1);
			g2.setColor(m.color);
			g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1f, new float[] { 4f, 3f }, 0f));
			g2.drawLine(x, plot.y + 14 + m.yOffset, x, plot.y + plot.height);
			g2.drawString(m.label, x + 3, plot.y + 12 + m.yOffset + fm.getAscent() / 2);
		}
	}

	/** Draws one bar from value 'from' to value 'to'. */
	private void bar(Graphics2D g2, int x, int width, double from, double to, Color color) {
		int yTop = y(to);
		int h = y(from) - yTop;
		// A layer with zero or negative height, also one clamped away by y(), draws nothing.
		if (h <= 0) {
			return;
		}
		if (colorGradient) {
			g2.setPaint(new GradientPaint(x, 0, color.brighter(), x + width, 0, color.darker()));
		} else {
			g2.setColor(color);
		}
		g2.fillRect(x, yTop, width, h);
		g2.setColor(color.darker());
		g2.drawRect(x, yTop, width, h);
	}

	@Override
	protected ArrayList<ChartPanel.Series> getLegend() {
		if (stackCount == 0) {
			return series;
		}
		ArrayList<ChartPanel.Series> legend = new ArrayList<ChartPanel.Series>();
		for (int g = 0; g < groupTitles.length && g < groupColors.length; g++) {
			legend.add(new ChartPanel.Series(groupTitles[g], "", groupColors[g], new double[0]));
		}
		// The layer entries come from the first group's series only.
		for (int k = 0; k < stackCount && k < series.size(); k++) {
			legend.add(series.get(k));
		}
		return legend;
	}

	/**
	 * A marked point of the x axis.
	 */
	private static class Milestone {
		final int xIndex;
		final int yOffset;
		final String label;
		final Color color;

		Milestone(int xIndex, int yOffset, String label, Color color) {
			this.xIndex = xIndex;
			this.yOffset = yOffset;
			this.label = label;
			this.color = color;
		}
	}
}
