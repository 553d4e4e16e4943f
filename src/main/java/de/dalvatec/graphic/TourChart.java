package de.dalvatec.graphic;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Marker;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.ProfileXYToolTipGenerator;
import de.dalvatec.ui.X2YDataItem;
import de.dalvatec.ui.X2YDataset;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.event.AxisChangeListener;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.StandardGradientPaintTransformer;
import org.jfree.ui.TextAnchor;

/**
 * Profile of one tour: altitude as area, pulse, cadence, speed, power, temperature and gradient
 * as lines, each on its own axis, over distance (km) or time. It has a crosshair, marks, a pulse
 * zone, an optional compare tour and zooms by dragging. Inside a TourPanel it follows the panel's
 * scroll bar and compare slider.
 */
public class TourChart extends ChartPanel {
	private static final long serialVersionUID = 4390915513526384722L;

	/** Dataset and axis index of each series, in the order of bundle tourChart.rangeTypes. */
	private static final int ALT = 0, PULSE = 1, CADENCE = 2, SPEED = 3, POWER = 4, TEMP = 5, GRAD = 6, CMP = 7;
	/**
	 * Indexed ALT..GRAD only; the compare tour has no unit of its own, it uses the altitude axis.
	 */
	private static final String[] UNITS = { "m", "bpm", "rpm", "km/h", "W", "\u00b0C", "%" };

	private Tour tour;
	private Tour cmpTour = null;
	private Settings settings;
	private Localizer local;
	private XYPlot plot;
	private String[] names;
	private boolean toolTips;
	private boolean displayDist;
	private boolean displayMarks = false;
	private boolean showHFarea = false;
	private int pulseMin;
	private int pulseMax;
	/** Shift of the compare tour in per mille of this tour's length. */
	private int cmpPermille = 0;
	private JScrollBar scrollBar = null;
	/** Set while the chart itself moves the scroll bar. */
	private boolean adjusting = false;
	/**
	 * Follows zooms made by dragging, so the scroll bar always shows the visible part.
	 */
	private AxisChangeListener axisListener = new AxisChangeListener() {
		public void axisChanged(AxisChangeEvent event) {
			updateScrollBar();
		}
	};

	/**
	 * A chart without tool tips, e.g. for thumbnails.
	 *
	 * @param tour the tour
	 */
	public TourChart(Tour tour) {
		this(tour, null, false, DalvaTec.getSettings().getHfMin(), DalvaTec.getSettings().getHfMax());
	}

	/**
	 * @param argTour the tour
	 * @param parent the component that shows the chart; a TourPanel lends its scroll bar and
	 *            compare slider
	 * @param argToolTips true shows the values of all series at the mouse position
	 * @param hfMin lower limit of the pulse zone
	 * @param hfMax upper limit of the pulse zone
	 */
	public TourChart(Tour argTour, Component parent, boolean argToolTips, int hfMin, int hfMax) {
		super(null);
		tour = argTour;
		toolTips = argToolTips;
		pulseMin = hfMin;
		pulseMax = hfMax;
		settings = DalvaTec.getSettings();
		local = Settings.getLocal();
		// Must yield at least seven names, one for each index ALT..GRAD.
		names = local.getBundleStr("tourChart.rangeTypes").split(";");
		// A tour without distance is shown over time, as TourPanel's toggle button assumes.
		displayDist = !(tour.getRecTimeInSec() < 60 || tour.getDistMeter() == 0);

		plot = new XYPlot();
		// Dataset 0 is drawn first, so the altitude area lies behind the lines, and the compare
		// area (index 7) is drawn last.
		plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
		plot.setBackgroundPaint(new GradientPaint(0, 0, settings.getChartColorBackLow(), 0, 0, settings.getChartColorBackHigh()));
		plot.setDomainGridlinePaint(settings.getChartColorGridHigh());
		plot.setRangeGridlinePaint(settings.getChartColorGridHigh());
		plot.setDomainCrosshairVisible(true);
		// The crosshair snaps to the nearest data point, so its value is always an x of the data.
		plot.setDomainCrosshairLockedOnData(true);
		plot.setDomainCrosshairPaint(settings.getChartColorGridLine());
		plot.setDomainCrosshairStroke(new BasicStroke(1.5f));

		Color[] colors = { settings.getChartColorAltLine(), settings.getChartColorPulse(), settings.getChartColorCC(), settings.getChartColorSPD(), settings.getChartColorPOW(), settings.getChartColorTMP(), settings.getChartColorSTG() };
		// Needs at least seven entries, one per series.
		boolean[] visible = settings.getSeriesVisible();
		for (int i = ALT; i <= GRAD; i++) {
			NumberAxis axis = new NumberAxis(names[i] + " [" + UNITS[i] + "]");
			// Altitude and pulse are shown in their own band, the others from zero.
			axis.setAutoRangeIncludesZero(i != ALT && i != PULSE);
			axis.setLabelPaint(colors[i]);
			axis.setTickLabelPaint(colors[i]);
			axis.setVisible(visible[i]);
			plot.setRangeAxis(i, axis);
			plot.setRangeAxisLocation(i, i == ALT ? AxisLocation.BOTTOM_OR_LEFT : AxisLocation.BOTTOM_OR_RIGHT);
			XYItemRenderer renderer;
			if (i == ALT) {
				renderer = createAreaRenderer(settings.getChartColorAltLow(), settings.getChartColorAltHigh(), settings.getChartColorAltLine());
			} else {
				renderer = new XYLineAndShapeRenderer(true, false);
				renderer.setSeriesPaint(0, colors[i]);
				renderer.setSeriesStroke(0, new BasicStroke(1.2f));
			}
			// Series and axis visibility are set together, as in setDisplayRange.
			renderer.setSeriesVisible(0, Boolean.valueOf(visible[i]));
			plot.setRenderer(i, renderer);
			// Each series gets its own axis, with the same index as its dataset.
			plot.mapDatasetToRangeAxis(i, i);
		}
		plot.setRenderer(CMP, createAreaRenderer(settings.getChartColorAlt2Low(), settings.getChartColorAlt2High(), settings.getChartColorAlt2Line()));
		// The compare profile shares the altitude axis, so both altitudes are drawn to one scale.
		plot.mapDatasetToRangeAxis(CMP, ALT);

		JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
		chart.setAntiAlias(true);
		chart.setBackgroundPaint(settings.getChartColorGridLow());
		setChart(chart);
		setRangeZoomable(false);
		setDisplayToolTips(toolTips);
		setMinimumDrawWidth(100);
		setMinimumDrawHeight(50);
		setMaximumDrawWidth(4000);
		setMaximumDrawHeight(3000);

		// With any other parent scrollBar stays null, and all scroll-bar work is skipped.
		if (parent instanceof TourPanel) {
			scrollBar = ((TourPanel) parent).getjSBTourChart();
			scrollBar.addAdjustmentListener(new AdjustmentListener() {
				public void adjustmentValueChanged(AdjustmentEvent e) {
					// The flag breaks the loop bar change, axis change, bar update, bar change.
					if (!adjusting) {
						scrollTo(scrollBar.getValue(), scrollBar.getVisibleAmount());
					}
				}
			});
			final JSlider cmpSlider = ((TourPanel) parent).getjSCmpTour();
			cmpSlider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Per mille of this tour's length, used by updateCmpDataset.
					cmpPermille = cmpSlider.getValue();
					updateCmpDataset();
				}
			});
		}
		// Runs last, so the scroll bar, if any, is reset to the whole tour.
		updateDisplay();
	}

	/**
	 * Area renderer whose fill runs from 'high' at the top to 'low' at the bottom.
	 */
	private static XYItemRenderer createAreaRenderer(Color low, Color high, Color line) {
		XYAreaRenderer renderer = new XYAreaRenderer(XYAreaRenderer.AREA);
		// As in the dial background, the transformer stretches the gradient over the area, 'high'
		// at the top.
		renderer.setSeriesPaint(0, new GradientPaint(0, 0, high, 0, 0, low));
		renderer.setGradientTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
		renderer.setOutline(true);
		renderer.setSeriesOutlinePaint(0, line);
		renderer.setSeriesOutlineStroke(0, new BasicStroke(1.5f));
		return renderer;
	}

	/**
	 * Builds axis, datasets, marks and zone for the current x mode.
	 */
	private void updateDisplay() {
		ValueAxis old = plot.getDomainAxis();
		if (old != null) {
			// Detach from the replaced axis so it no longer moves the scroll bar.
			old.removeChangeListener(axisListener);
		}
		ValueAxis axis;
		if (displayDist) {
			axis = new NumberAxis("[km]");
			((NumberAxis) axis).setAutoRangeIncludesZero(true);
		} else {
			// x is the time since the start in ms, shown as elapsed hours and minutes.
			DateAxis dateAxis = new DateAxis("[h]");
			// GMT on axis and format shows elapsed time independent of the local zone: 5400000 ms
			// shows as 1:30.
			dateAxis.setTimeZone(TimeZone.getTimeZone("GMT"));
			SimpleDateFormat format = new SimpleDateFormat("H:mm");
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			dateAxis.setDateFormatOverride(format);
			axis = dateAxis;
		}
		// No margins, so the axis ends at the first and last point.
		axis.setLowerMargin(0);
		axis.setUpperMargin(0);
		plot.setDomainAxis(axis);

		X2YDataset[] datasets = new X2YDataset[GRAD + 1];
		for (int i = ALT; i <= GRAD; i++) {
			datasets[i] = new X2YDataset(names[i]);
		}
		for (TrackPoint tp : tour.getDataSet()) {
			// x1 in km from metres (12345 m gives 12.345), x2 in ms from seconds (90 s gives
			// 90000), the units the two axes expect.
			double x1 = tp.getDist() / 1000.0;
			double x2 = tp.getTime() * 1000.0;
			datasets[ALT].add(new X2YDataItem(x1, x2, tp.getAlt()));
			datasets[PULSE].add(new X2YDataItem(x1, x2, tp.getPulse()));
			datasets[CADENCE].add(new X2YDataItem(x1, x2, tp.getCadence()));
			// m/s times 3.6 gives km/h (5 m/s is 18 km/h); gradient times 100 gives percent.
			datasets[SPEED].add(new X2YDataItem(x1, x2, tp.getSpeedSm() * 3.6));
			datasets[POWER].add(new X2YDataItem(x1, x2, tp.getPowerSm()));
			datasets[TEMP].add(new X2YDataItem(x1, x2, tp.getTemp()));
			datasets[GRAD].add(new X2YDataItem(x1, x2, tp.getGradSm() * 100));
		}
		for (int i = ALT; i <= GRAD; i++) {
			// Each item holds both x values; in time mode the plot reads x2.
			datasets[i].setUseX2(!displayDist);
			plot.setDataset(i, datasets[i]);
			if (toolTips) {
				// Start time in seconds, times 1000 for the milliseconds of Date.
				plot.getRenderer(i).setBaseToolTipGenerator(new ProfileXYToolTipGenerator(plot, displayDist, new Date(tour.getStartDateTimeInSec() * 1000)));
			}
		}
		// Compare tour, marks and zone depend on the x unit and are rebuilt with it.
		updateCmpDataset();
		updateMarks();
		updateHFarea();
		// Added only after the rebuild, so building the axis does not move the scroll bar.
		axis.addChangeListener(axisListener);
		if (scrollBar != null) {
			adjusting = true;
			int total = getTotal();
			// Extent equals the maximum: the whole tour is visible, which scrollTo treats as auto
			// range.
			scrollBar.setValues(0, total, 0, total);
			adjusting = false;
		}
	}

	/** Length of this tour on the x axis: metres or seconds. */
	private int getTotal() {
		return displayDist ? tour.getDistMeter() : tour.getRecTimeInSec();
	}

	/** Factor from the axis unit (km or ms) to the scroll bar unit (m or s). */
	private double getScrollFactor() {
		// 12.5 km gives 12500 m; 90000 ms gives 90 s.
		return displayDist ? 1000.0 : 0.001;
	}

	/**
	 * Shows the part of the x axis that the scroll bar selects; the whole bar shows the whole
	 * tour.
	 */
	private void scrollTo(int value, int extent) {
		ValueAxis axis = plot.getDomainAxis();
		// The full bar switches back to auto range, so the axis again fits all data.
		if (value <= scrollBar.getMinimum() && extent >= scrollBar.getMaximum() - scrollBar.getMinimum()) {
			axis.setAutoRange(true);
		} else {
			// Extent at least 1 keeps the range non-empty; value 2000 and extent 500 in distance
			// mode show 2.0 to 2.5 km.
			axis.setRange(value / getScrollFactor(), (value + Math.max(1, extent)) / getScrollFactor());
		}
	}

	/**
	 * Moves the scroll bar to the visible part of the x axis.
	 */
	private void updateScrollBar() {
		if (scrollBar == null || adjusting) {
			return;
		}
		// Axis bounds converted to metres or seconds.
		double lower = plot.getDomainAxis().getLowerBound() * getScrollFactor();
		double length = plot.getDomainAxis().getRange().getLength() * getScrollFactor();
		// The maximum grows when the view reaches past the tour, e.g. zoomed out, so value plus
		// extent stays within it.
		int total = Math.max(getTotal(), (int) Math.ceil(lower + length));
		adjusting = true;
		// A view starting left of zero shows as value 0.
		scrollBar.setValues((int) Math.max(0, lower), (int) Math.round(length), 0, total);
		adjusting = false;
	}

	/**
	 * The compare tour's altitude, shifted by the compare slider.
	 */
	private void updateCmpDataset() {
		// The only subtitle is the compare title, so clearing it first keeps at most one.
		getChart().clearSubtitles();
		// No dataset removes the compare area.
		if (cmpTour == null || cmpTour.getDataSet() == null) {
			plot.setDataset(CMP, null);
			return;
		}
		// 250 per mille of 40000 m shifts by 10 km; of 3600 s by 900000 ms, i.e. 900 s.
		double shiftKm = cmpPermille * tour.getDistMeter() / 1000.0 / 1000.0;
		double shiftMs = cmpPermille * (double) tour.getRecTimeInSec();
		X2YDataset dataset = new X2YDataset(cmpTour.getName());
		for (TrackPoint tp : cmpTour.getDataSet()) {
			dataset.add(new X2YDataItem(tp.getDist() / 1000.0 + shiftKm, tp.getTime() * 1000.0 + shiftMs, tp.getAlt()));
		}
		dataset.setUseX2(!displayDist);
		plot.setDataset(CMP, dataset);
		TextTitle title = new TextTitle(local.getBundleStr("infoCmpTour") + " " + cmpTour.getName() + " " + cmpTour.getStartDate(local.getLoc()) + " "
				+ cmpTour.getStartTime(local.getLoc()), new Font(Font.SANS_SERIF, Font.PLAIN, 12));
		title.setPaint(settings.getChartColorAlt2Line());
		getChart().addSubtitle(title);
	}

	/**
	 * The marks of the tour as lines across the plot.
	 */
	private void updateMarks() {
		plot.clearDomainMarkers();
		if (!displayMarks || tour.getMarker() == null) {
			return;
		}
		for (Marker mark : tour.getMarker()) {
			// Metres to km or seconds to ms, matching the current axis.
			ValueMarker marker = new ValueMarker(displayDist ? mark.getDist() / 1000.0 : mark.getTime() * 1000.0);
			String desc = mark.getDesc();
			// Descriptions of TCX laps carry more fields after a ';'.
			if (desc != null && desc.indexOf(";") > 0) {
				desc = desc.substring(0, desc.indexOf(";"));
			}
			marker.setLabel(desc);
			marker.setPaint(settings.getChartColorMarker());
			marker.setLabelPaint(settings.getChartColorMarker());
			marker.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1f, new float[] { 4f, 3f }, 0f));
			marker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
			marker.setLabelTextAnchor(TextAnchor.TOP_LEFT);
			marker.setLabelFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
			plot.addDomainMarker(marker, Layer.FOREGROUND);
		}
	}

	/**
	 * The pulse zone between pulseMin and pulseMax on the pulse axis.
	 */
	private void updateHFarea() {
		// Cleared first, so changed limits do not leave old markers.
		plot.clearRangeMarkers(PULSE);
		if (!showHFarea) {
			return;
		}
		// The band lies behind the profile, the two limit lines in front of it.
		plot.addRangeMarker(PULSE, new IntervalMarker(pulseMin, pulseMax, UIColors.ColorDiagBackgroundHFZone), Layer.BACKGROUND);
		ValueMarker min = new ValueMarker(pulseMin, settings.getChartColorPulseMin(), new BasicStroke(1f));
		ValueMarker max = new ValueMarker(pulseMax, settings.getChartColorPulseMax(), new BasicStroke(1f));
		plot.addRangeMarker(PULSE, min, Layer.FOREGROUND);
		plot.addRangeMarker(PULSE, max, Layer.FOREGROUND);
	}

	/**
	 * Distance in m at a time in s, from the data set.
	 */
	private double distAtTime(double sec) {
		// Linear search for the first point at or after the time, so times must be increasing.
		// Past the end gives the last distance, an empty data set 0.
		Vector<TrackPoint> tps = tour.getDataSet();
		for (int i = 0; i < tps.size(); i++) {
			if (tps.get(i).getTime() >= sec) {
				return tps.get(i).getDist();
			}
		}
		return tps.isEmpty() ? 0 : tps.lastElement().getDist();
	}

	/**
	 * Time in s at a distance in m, from the data set.
	 */
	private double timeAtDist(double m) {
		Vector<TrackPoint> tps = tour.getDataSet();
		for (int i = 0; i < tps.size(); i++) {
			if (tps.get(i).getDist() >= m) {
				return tps.get(i).getTime();
			}
		}
		return tps.isEmpty() ? 0 : tps.lastElement().getTime();
	}

	/**
	 * @return the crosshair position as distance in km
	 */
	public double getDomainCrosshairValue() {
		double value = plot.getDomainCrosshairValue();
		// In time mode the value is ms: 90000 ms is looked up at 90 s, and the metres found are
		// returned as km.
		return displayDist ? value : distAtTime(value / 1000) / 1000;
	}

	/**
	 * @param km the crosshair position as distance in km
	 */
	public void setDomainCrosshairValue(double km) {
		// In time mode km become metres, the time found in seconds becomes ms.
		plot.setDomainCrosshairValue(displayDist ? km : timeAtDist(km * 1000) * 1000);
	}

	/**
	 * @return start of the visible x range as distance in m
	 */
	public double getZoomStart() {
		double value = plot.getDomainAxis().getLowerBound();
		// In distance mode km times 1000; in time mode the distance reached at that time.
		return displayDist ? value * 1000 : distAtTime(value / 1000);
	}

	/**
	 * @return end of the visible x range as distance in m
	 */
	public double getZoomEnd() {
		double value = plot.getDomainAxis().getUpperBound();
		return displayDist ? value * 1000 : distAtTime(value / 1000);
	}

	/**
	 * @param argCmpTour the tour drawn for comparison, or null for none
	 */
	public void setCmpTour(Tour argCmpTour) {
		cmpTour = argCmpTour;
		// A new compare tour starts unshifted.
		cmpPermille = 0;
		updateCmpDataset();
	}

	/**
	 * @param on true shows the x axis as distance, false as time
	 */
	public void setDisplayDist(boolean on) {
		displayDist = on;
		// Rebuilds axis, datasets, marks and zone, and resets the scroll bar to the whole tour.
		updateDisplay();
	}

	/**
	 * @param on true shows the marks of the tour
	 */
	public void setDisplayMarks(boolean on) {
		displayMarks = on;
		updateMarks();
	}

	/**
	 * @param on true shows the pulse zone
	 */
	public void setShowHFarea(boolean on) {
		showHFarea = on;
		updateHFarea();
	}

	public void setPulseMin(int value) {
		pulseMin = value;
		updateHFarea();
	}

	public void setPulseMax(int value) {
		pulseMax = value;
		updateHFarea();
	}

	/**
	 * Shows or hides one series with its axis.
	 *
	 * @param index the series, in the order of bundle tourChart.rangeTypes
	 * @param visible true shows it
	 */
	public void setDisplayRange(int index, boolean visible) {
		// Index ALT..GRAD; renderer and axis of a series share it.
		plot.getRenderer(index).setSeriesVisible(0, Boolean.valueOf(visible));
		plot.getRangeAxis(index).setVisible(visible);
	}

	/**
	 * Draws the profile without axes into an image.
	 *
	 * @param w width
	 * @param h height
	 * @return the image
	 */
	public BufferedImage createThumbnail(int w, int h) {
		// Visibility is saved and restored, so the chart on screen keeps its axes.
		boolean[] visible = new boolean[plot.getRangeAxisCount()];
		for (int i = 0; i < visible.length; i++) {
			visible[i] = plot.getRangeAxis(i).isVisible();
			plot.getRangeAxis(i).setVisible(false);
		}
		plot.getDomainAxis().setVisible(false);
		BufferedImage image = getChart().createBufferedImage(w, h);
		plot.getDomainAxis().setVisible(true);
		for (int i = 0; i < visible.length; i++) {
			plot.getRangeAxis(i).setVisible(visible[i]);
		}
		return image;
	}
}
