/*
 * Builds a speedometer panel once in the constructor: one shared DefaultValueDataset feeds a
 * DialPlot with frame, gradient background, unit label, numeric readout, scale, pointer and cap.
 * Afterwards update() only replaces that dataset's value, and the dial follows it.
 */
package de.dalvatec.graphic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Point;
import java.text.DecimalFormat;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialCap;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.DialValueIndicator;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.StandardGradientPaintTransformer;

/**
 * Speedometer of the simulation: a dial from min to max km/h.
 */
public class SpeedChart extends ChartPanel {
	private static final long serialVersionUID = -6406617386315405463L;

	/**
	 * Holds the one value that both the pointer and the value indicator read, as dataset 0;
	 * update() writes it.
	 */
	private DefaultValueDataset dataset = new DefaultValueDataset(0.0);

	/**
	 * @param title title of the dial
	 * @param max upper end of the scale in km/h
	 * @param min lower end of the scale in km/h
	 */
	public SpeedChart(String title, int max, int min) {
		// Field initializers run right after this call, so dataset already exists when the plot is
		// built below.
		super(null);
		DialPlot dialplot = new DialPlot(dataset);
		dialplot.setView(0.0, 0.0, 1.0, 1.0);
		StandardDialFrame frame = new StandardDialFrame();
		frame.setBackgroundPaint(Color.lightGray);
		frame.setForegroundPaint(Color.darkGray);
		dialplot.setDialFrame(frame);
		// Both gradient points sit at the origin; the transformer set on the next line stretches
		// the gradient vertically over the dial.
		DialBackground background = new DialBackground(new GradientPaint(new Point(), new Color(255, 255, 255), new Point(), new Color(170, 170, 220)));
		background.setGradientPaintTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
		dialplot.setBackground(background);

		DialTextAnnotation annotation = new DialTextAnnotation("km/h");
		annotation.setFont(new Font(Font.DIALOG, Font.BOLD, 14));
		annotation.setRadius(0.7);
		dialplot.addLayer(annotation);
		// Shows the current value of dataset 0 as a number on the dial.
		DialValueIndicator indicator = new DialValueIndicator(0);
		dialplot.addLayer(indicator);

		// Ten major ticks over the range, from -120 degrees clockwise through 300 degrees.
		double step = Math.max(1, (max - min) / 10);
		// Integer division: for min 0 and max 65 the step is 6, so labels fall at 0, 6, …, 60; a
		// range under 10 gives step 1.
		StandardDialScale scale = new StandardDialScale(min, max, -120.0, -300.0, step, 4);
		scale.setTickRadius(0.88);
		scale.setTickLabelOffset(0.15);
		scale.setTickLabelFont(new Font(Font.DIALOG, Font.PLAIN, 12));
		scale.setTickLabelFormatter(new DecimalFormat("0"));
		dialplot.addScale(0, scale);

		DialPointer.Pointer pointer = new DialPointer.Pointer();
		dialplot.addPointer(pointer);
		DialCap cap = new DialCap();
		cap.setRadius(0.08);
		dialplot.setCap(cap);

		// false leaves out the legend.
		setChart(new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, dialplot, false));
		setPreferredSize(new Dimension(250, 250));
	}

	/**
	 * @param kmh the speed shown
	 */
	public void update(double kmh) {
		// Changing the dataset value makes the plot redraw the needle and readout.
		dataset.setValue(Double.valueOf(kmh));
	}
}
