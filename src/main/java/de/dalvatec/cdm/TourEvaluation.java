/*
 * Shows a tour's recorded time split into value ranges for pulse, speed, gradient and power, as
 * four 3D pie charts in a two-by-two grid. The constructor only places the four empty panels, so
 * nothing appears until update() is called. update() reads each measure's limit rows from the
 * settings and has the tour bucket its time by those limits. It then hands the result to
 * createPieChart, which returns a chart with a Swing legend beside it. Each panel title carries
 * the tour's average for that measure, and the locale for all number formatting is a static field
 * shared by every instance.
 */
package de.dalvatec.cdm;

import de.dalvatec.graphic.UIColors;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.StatisticData;
import de.dalvatec.tour.Tour;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.Rotation;

/**
 * Panel für die Darstellung der Tour-Auswertung
 */
public class TourEvaluation extends JPanel {
	private static final long serialVersionUID = -3841822100146362853L;
	private Settings settings;
	private Localizer local;
	/**
	 * Static, so the language of the most recently constructed instance governs formatting in all
	 * instances.
	 */
	private static Locale loc;
	private Tour tour;
	
	private JPanel jPanelEvalPulse = new JPanel();
	private JPanel jPanelEvalGrad = new JPanel();
	private JPanel jPanelEvalSpeed = new JPanel();
	private JPanel jPanelEvalPower = new JPanel();
	
	public TourEvaluation(Settings settings, Localizer local, Tour tour) {
		this.settings = settings;
		this.local = local;
		this.tour = tour;
		
		loc = new Locale(settings.getUserLanguage());
		
		setLayout(new GridLayout(
				2, 2,		// Grid dimensions
                3, 0));		// Gaps between cells hor. and ver.
                					
		// Cells fill row by row, so pulse sits top left, speed top right, gradient bottom left and
		// power bottom right.
		add(jPanelEvalPulse);	
		add(jPanelEvalSpeed);
		add(jPanelEvalGrad);
		add(jPanelEvalPower);
	}
	
	/**
	 * Aktualisiert die Tour und deren Auswertungsdaten 
	 * @param tour
	 */
	public void update(Tour tour) {
		// The tour is replaced before redrawing so that averages, distributions and recorded time
		// all come from the new tour.
		this.tour = tour;
		
		update();
	}
	
	/**
	 * Aktualisiert die Auswertungsdaten der Tour 
	 */
	public void update() {
		// One decimal for the speed and gradient averages; pulse and power averages are printed
		// unformatted with String.valueOf.
		NumberFormat nf = NumberFormat.getNumberInstance(loc);
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);
		
		// Liste Grenzwerte aus Settings laden:
		Vector<String> limitsPulse = settings.loadLimitsData("LimitsPulseStat");
		Vector<String> limitsSpeed = settings.loadLimitsData("LimitsSpeed");
		Vector<String> limitsGrad = settings.loadLimitsData("LimitsGrad");
		Vector<String> limitsPower = settings.loadLimitsData("LimitsPower");
		
		// Pulsverteilung:
		ArrayList<StatisticData> pulseStat = tour.calcStatDistri("Pulse", limitsPulse);
		// The localized title holds the placeholder @avg, which is replaced once by the average
		// for this measure.
		jPanelEvalPulse.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("cte.Pane.TitleEvalPulse").replaceFirst("@avg", String.valueOf(tour.getPulseAvg())), 1, Color.black));
		jPanelEvalPulse.setLayout(new BorderLayout());
		// Dropping the chart of any earlier update keeps repeated calls from stacking charts in
		// the panel.
		jPanelEvalPulse.removeAll();
		// The tour's recorded time in seconds is the base for every legend percentage.
		jPanelEvalPulse.add(createPieChart(pulseStat, limitsPulse, tour.getRecTimeInSec()));
		
		// Geschwindigkeitsverteilung:
		ArrayList<StatisticData> speedStat = tour.calcStatDistri("Speed", limitsSpeed);
		jPanelEvalSpeed.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("cte.Pane.TitleEvalSpeed").replaceFirst("@avg", nf.format(tour.getSpeedAvg())), 1, Color.black));
		jPanelEvalSpeed.setLayout(new BorderLayout());
		jPanelEvalSpeed.removeAll();
		jPanelEvalSpeed.add(createPieChart(speedStat, limitsSpeed, tour.getRecTimeInSec()));
		
		// Steigungsverteilung:
		ArrayList<StatisticData> gradStat = tour.calcStatDistri("Grad", limitsGrad);
		jPanelEvalGrad.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("cte.Pane.TitleEvalGrad").replaceFirst("@avg", nf.format(tour.getRiseAvg())), 1, Color.black));
		jPanelEvalGrad.setLayout(new BorderLayout());
		jPanelEvalGrad.removeAll();
		jPanelEvalGrad.add(createPieChart(gradStat, limitsGrad, tour.getRecTimeInSec()));
		
		// Power-Verteilung:
		ArrayList<StatisticData> powerStat = tour.calcStatDistri("Power", limitsPower);
		jPanelEvalPower.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("cte.Pane.TitleEvalPower").replaceFirst("@avg", String.valueOf(tour.getPowerAvg())), 1, Color.black));
		jPanelEvalPower.setLayout(new BorderLayout());
		jPanelEvalPower.removeAll();
		jPanelEvalPower.add(createPieChart(powerStat, limitsPower, tour.getRecTimeInSec()));
	}
	
	/**
	 * Erzeugt das Tortendiagramm und gibt das Panel zurück.
	 */
	public JPanel createPieChart(ArrayList<StatisticData> listStatData, Vector<String> limitData, float refValue) {
		// Zahlenformater:
		NumberFormat pf = NumberFormat.getPercentInstance(loc);
		// The percent format multiplies by 100 and keeps one decimal, so a share of 0.1667 shows
		// as 16.7 percent.
		pf.setMinimumFractionDigits(1);
		pf.setMaximumFractionDigits(1);
		NumberFormat nf = NumberFormat.getNumberInstance(loc);
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);
		NumberFormat intf = NumberFormat.getIntegerInstance(loc);

		// HTML entities because the legend text is rendered as HTML; the non-breaking space keeps
		// each operator joined to its number.
		String gt = "&gt;&nbsp;";
		String le = "\u2264&nbsp;";
		
		// Grenzwertfarben ermitteln:
		Color[] colors = new Color[listStatData.size()]; 
		// Each color comes from the third semicolon-separated field of a limit row, in the same
		// order as the distribution entries; colors is sized by listStatData, so limitData must
		// not have more rows than there are entries.
		for(int i=0; i<limitData.size(); i++) {
			String rowData[] = limitData.get(i).toString().split(";");
			colors[i] = Utils.getColor(rowData[2]);
		}
		
		DefaultPieDataset dataset = new DefaultPieDataset();

		// Legende füllen:
		JPanel jPanelLegend = new JPanel();
		
		jPanelLegend.setLayout(new GridLayout(
				0, 1,		// Grid dimensions
                0, 5));		// Gaps between cells hor. and ver.
		for(int i=0; i<listStatData.size(); i++) {
			StatisticData statData = listStatData.get(i);
			String compOp = "";
			// Every range but the last is labelled "at most" its own limit, and the last is
			// labelled "greater than" the previous entry's limit: with limits 120 and 150 before a
			// final open range, the legend reads ≤ 120bpm, ≤ 150bpm, > 150bpm. The unit follows
			// the entry's type, and an unknown type leaves the label empty.
			if(i==listStatData.size()-1) {
				StatisticData lastStatData = listStatData.get(i-1);
				if(statData.getType().equals("Grad"))
					compOp = gt + nf.format(lastStatData.getLimit()) + "%";
				else if(statData.getType().equals("Power"))
					compOp = gt + intf.format(lastStatData.getLimit()) + "W";
				else if(statData.getType().equals("Speed"))
					compOp = gt + nf.format(lastStatData.getLimit()) + "km/h";
				else if(statData.getType().equals("Pulse"))
					compOp = gt + intf.format(lastStatData.getLimit()) + "bpm";
			} else {
				if(statData.getType().equals("Grad"))
					compOp = le + nf.format(statData.getLimit()) + "%";
				else if(statData.getType().equals("Power"))
					compOp = le + intf.format(statData.getLimit()) + "W";
				else if(statData.getType().equals("Speed"))
					compOp = le + nf.format(statData.getLimit()) + "km/h";
				else if(statData.getType().equals("Pulse"))
					compOp = le + intf.format(statData.getLimit()) + "bpm";
			}
			
			// Two nested small tags shrink the bound and share below the description; the share is
			// the entry's time over refValue, so 600 s of 3600 s gives 16.7%.
			String legendDesc = "<html><body>" + 
				statData.getDesc() + "<br><small><small>" + compOp + 
				"&nbsp;&nbsp;&nbsp;" + pf.format(statData.getTime() / refValue) + "</small>" +
				"</small></body></html>";
			
			jPanelLegend.add(UIUtils.createLegendEntry(colors[i], legendDesc, 10));
			
			// The description is the pie key, so entries with equal descriptions merge into one
			// section and the later time replaces the earlier one.
			dataset.setValue(statData.getDesc(), statData.getTime());
		}
		
		PiePlot3D plot = new PiePlot3D(dataset);
		
		plot.setInsets(new RectangleInsets(0.0, 5.0, 5.0, 5.0));
        // The legend flag is false because the Swing legend panel built above takes the place of
        // JFreeChart's own.
        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
        chart.setAntiAlias(true);
        chart.setTextAntiAlias(true);

        plot.setCircular(true, true);
        plot.setSectionOutlinesVisible(false);
        plot.setNoDataMessage("No data available");
        // Slices carry no labels; ranges are identified only by color, the legend and tooltips.
        plot.setLabelGenerator(null);
        plot.setOutlineVisible(false);
        plot.setDirection(Rotation.ANTICLOCKWISE);
        plot.setStartAngle(0.0);
        plot.setInsets(RectangleInsets.ZERO_INSETS);
        plot.setDarkerSides(true);
        plot.setForegroundAlpha(0.75f);

        // Farben setzen:
		for(int i=0; i<dataset.getKeys().size(); i++)
			plot.setSectionPaint(dataset.getKey(i), colors[i]);
		
        JPanel jPanelEval = new JPanel();
		plot.setBackgroundPaint(UIColors.ColorBackgroundPanel);

		// The tooltip shows the key, the time as whole seconds and the slice's percentage of the
		// summed times, which differs from the legend's share of refValue.
		plot.setToolTipGenerator(new StandardPieToolTipGenerator("{0}: {1} sec = {2}", intf, pf));
		
		jPanelEval.setLayout(new BoxLayout(jPanelEval, BoxLayout.X_AXIS));
        // Chart and legend lie side by side, and the blank label adds a small right margin.
        jPanelEval.add(new ChartPanel(chart));
        jPanelEval.add(jPanelLegend);
		jPanelEval.add(new JLabel(" "));
        	        
        return jPanelEval;
	}

	
}
