package de.dalvatec.cdm;

import de.dalvatec.graphic.UIColors;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.UIUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.geom.Ellipse2D;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Panel für die Analyse der Tour: how two recorded values depend on each other, as one point per
 * track point and the mean over 20 classes of the x value.
 */
public class TourAnalysis extends JPanel {
	private static final long serialVersionUID = 2817360347190520941L;

	/** Values of a track point, in the order of bundle tourChart.rangeTypes. */
	private static final int PULSE = 1, CADENCE = 2, SPEED = 3, POWER = 4, GRAD = 6;
	/**
	 * Indexed like the names of tourChart.rangeTypes and the colors in createChart. Entries 0 and
	 * 5 appear in no pair.
	 */
	private static final String[] UNITS = { "m", "bpm", "rpm", "km/h", "W", "\u00b0C", "%" };
	/** The pairs (x, y) shown. */
	private static final int[][] PAIRS = { { SPEED, PULSE }, { GRAD, SPEED }, { POWER, PULSE }, { CADENCE, POWER } };
	/**
	 * Number of equal-width classes over the x range for the mean line.
	 */
	private static final int CLASSES = 20;

	private Settings settings;
	private Localizer local;
	private Tour tour;

	public TourAnalysis(Settings settings, Localizer local, Tour tour) {
		this.settings = settings;
		this.local = local;
		this.tour = tour;
		// Two rows by two columns, one cell per entry of PAIRS.
		setLayout(new GridLayout(2, 2, 3, 0));
	}

	/**
	 * Aktualisiert die Tour und deren Analyse
	 * @param tour
	 */
	public void update(Tour tour) {
		this.tour = tour;
		update();
	}

	/**
	 * Aktualisiert die Analyse der Tour
	 */
	public void update() {
		// Old charts are removed first so that repeated updates do not stack panels. Without a
		// tour the panel stays empty.
		removeAll();
		if (tour != null) {
			String[] names = local.getBundleStr("tourChart.rangeTypes").split(";");
			for (int[] pair : PAIRS) {
				JPanel panel = new JPanel(new BorderLayout());
				panel.setBorder(UIUtils.createTitledEtchedBorder(names[pair[1]] + " / " + names[pair[0]], 1, Color.black));
				panel.add(createChart(pair[0], pair[1], names));
				add(panel);
			}
		}
		// Components were added or removed after the panel was shown, so layout and painting must
		// be redone.
		revalidate();
		repaint();
	}

	/** A value of a track point; speed, gradient and power are the smoothed ones. */
	private static double value(TrackPoint tp, int type) {
		switch (type) {
		case PULSE:
			return tp.getPulse();
		case CADENCE:
			return tp.getCadence();
		case SPEED:
			// Speed is multiplied by 3.6 to match the km/h unit; the gradient is multiplied by 100
			// for percent.
			return tp.getSpeedSm() * 3.6;
		case POWER:
			return tp.getPowerSm();
		// GRAD ends here, and so does every type index not listed above.
		default:
			return tp.getGradSm() * 100;
		}
	}

	/**
	 * Scatter chart of y over x; points where one of the values was not recorded (0) are left
	 * out, except a gradient of 0.
	 */
	private ChartPanel createChart(int x, int y, String[] names) {
		XYSeries points = new XYSeries(names[y]);
		for (TrackPoint tp : tour.getDataSet()) {
			double vx = value(tp, x);
			double vy = value(tp, y);
			// Zero means not recorded, but a gradient of 0 is a real flat stretch, so only GRAD
			// keeps zero x values. GRAD is never the y value in PAIRS.
			if ((vx != 0 || x == GRAD) && vy != 0) {
				// false: no change event is fired per point while the series is filled.
				points.add(vx, vy, false);
			}
		}
		XYSeries mean = new XYSeries("\u00d8");
		if (points.getItemCount() > 0) {
			double min = points.getMinX();
			// Example: x from 10 to 50 km/h gives a width of 2, and 23 km/h falls into class (23 -
			// 10) / 2 = 6.
			double width = (points.getMaxX() - min) / CLASSES;
			double[] sum = new double[CLASSES];
			int[] count = new int[CLASSES];
			for (int i = 0; i < points.getItemCount(); i++) {
				// The maximum x gives exactly CLASSES and is clamped into the last class. If all x
				// are equal, the width is 0 and every point goes to class 0 without a division.
				int c = width > 0 ? Math.min(CLASSES - 1, (int) ((points.getX(i).doubleValue() - min) / width)) : 0;
				sum[c] += points.getY(i).doubleValue();
				count[c]++;
			}
			for (int c = 0; c < CLASSES; c++) {
				if (count[c] > 0) {
					// Each mean is drawn at its class centre, e.g. class 6 above at 10 + 6.5 * 2 =
					// 23. Empty classes are skipped, so the line joins the neighbouring means.
					mean.add(min + (c + 0.5) * width, sum[c] / count[c]);
				}
			}
		}
		XYSeriesCollection dataset = new XYSeriesCollection();
		// The order matters: the renderer below treats series 0 as the points and series 1 as the
		// mean line.
		dataset.addSeries(points);
		dataset.addSeries(mean);

		// Indexed like UNITS and names, so colors[y] is the color of the y value.
		Color[] colors = { settings.getChartColorAltLine(), settings.getChartColorPulse(), settings.getChartColorCC(), settings.getChartColorSPD(), settings.getChartColorPOW(), settings.getChartColorTMP(), settings.getChartColorSTG() };
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		renderer.setSeriesLinesVisible(0, false);
		// Points are circles 3 pixels wide, centred on the value.
		renderer.setSeriesShape(0, new Ellipse2D.Double(-1.5, -1.5, 3, 3));
		renderer.setSeriesPaint(0, colors[y]);
		renderer.setSeriesShapesVisible(1, false);
		renderer.setSeriesPaint(1, Color.black);
		renderer.setSeriesStroke(1, new BasicStroke(2f));

		NumberAxis xAxis = new NumberAxis(names[x] + " [" + UNITS[x] + "]");
		// Neither axis is forced to include zero, so the values fill the plot.
		xAxis.setAutoRangeIncludesZero(false);
		NumberAxis yAxis = new NumberAxis(names[y] + " [" + UNITS[y] + "]");
		yAxis.setAutoRangeIncludesZero(false);
		XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);
		plot.setBackgroundPaint(UIColors.ColorBackgroundPanel);
		plot.setNoDataMessage("No data available");
		// No title and no legend; the panel's border carries the title.
		JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
		chart.setAntiAlias(true);
		return new ChartPanel(chart);
	}
}
