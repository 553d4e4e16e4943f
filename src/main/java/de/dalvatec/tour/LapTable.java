/*
 * Builds a read-only table of the laps a device recorded and, when calculateChart is called, a
 * line chart of each lap's average and highest speed in the centre. Each addRow call fills the
 * table model and both XY series together, with laps shown 1-based. The settings supply the
 * chart's plot background.
 */
package de.dalvatec.tour;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Shows the laps a device recorded: a table with one row per lap and a chart of the average and
 * the highest speed of each lap.
 */
public class LapTable extends JPanel {

	private static final long serialVersionUID = -2270512413460651337L;

	private Settings settings;
	private DefaultTableModel model;
	private XYSeries avsSeries;
	private XYSeries maxSpeedSeries;

	public LapTable(Component parent, Localizer local, Settings settings) {
		this.settings = settings;
		setLayout(new BorderLayout());
		model = new DefaultTableModel() {
			private static final long serialVersionUID = 4315826218040339823L;

			// Every cell answers false, so rows change only through addRow.
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		// The key order fixes the column order, which must match the order of the values in
		// addRow's row array.
		String[] keys = { "gps.lapsname", "detailsDst", "gps.lapstimename", "detailsHMup", "maxSPD", "infoHFAV",
				"infoHFmax", "detailsAVS" };
		for (String key : keys)
			model.addColumn(local.getBundleStr(key));
		// The series names are the localized column titles and appear in the chart legend.
		avsSeries = new XYSeries(local.getBundleStr("detailsAVS"));
		maxSpeedSeries = new XYSeries(local.getBundleStr("maxSPD"));
		JScrollPane scrollpane = new JScrollPane(new JTable(model));
		scrollpane.setPreferredSize(new Dimension(580, 160));
		add(scrollpane, BorderLayout.NORTH);
	}

	/**
	 * Adds one lap; lapNo counts from 0, distance and speeds (km/h) have a decimal point.
	 */
	public void addRow(int lapNo, String dstKm, String time, String alt, String maxSpeed, String pulse,
			String maxPulse, String avs) {
		// lapNo counts from 0, so lap 0 shows as "1" and sits at x = 1 in both series.
		model.addRow(new Object[] { String.valueOf(lapNo + 1), dstKm, time, alt, maxSpeed, pulse, maxPulse, avs });
		// Double.parseDouble accepts only a decimal point: "25,4" throws NumberFormatException
		// after the table row has already been added, leaving that row without its chart points.
		avsSeries.add(lapNo + 1, Double.parseDouble(avs));
		maxSpeedSeries.add(lapNo + 1, Double.parseDouble(maxSpeed));
	}

	/**
	 * Builds the chart of the rows added so far.
	 */
	public void calculateChart() {
		XYSeriesCollection dataset = new XYSeriesCollection();
		dataset.addSeries(avsSeries);
		dataset.addSeries(maxSpeedSeries);
		JFreeChart chart = ChartFactory.createXYLineChart(null, null, null, dataset, PlotOrientation.VERTICAL, true,
				true, false);
		chart.setAntiAlias(true);
		chart.setBackgroundPaint(Color.lightGray);
		XYPlot plot = chart.getXYPlot();
		plot.getRangeAxis().setLabel("km/h");
		// Integer tick units keep the lap axis on whole lap numbers.
		plot.getDomainAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		plot.setBackgroundPaint(settings.getDiagramBgColor());
		add(new ChartPanel(chart), BorderLayout.CENTER);
	}
}
