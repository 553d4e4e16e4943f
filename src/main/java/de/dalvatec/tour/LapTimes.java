/*
 * Splits a GPS track into segments of a fixed distance, sums the time recorded in each segment,
 * and shows the result as a table and a JFreeChart line chart. The chart has two modes: time per
 * segment compared with the average and a reference time from the settings, or running totals
 * compared with a target pace. calculate does all the work. It builds a LapTable from the track's
 * stored laps once, fills reportTable and chartPanel1 or chartPanel2, and, outside panel mode,
 * shows a modal option dialog whose choices call calculate again. In panel mode no dialog appears
 * and callers read the built components through the getters.
 */
package de.dalvatec.tour;

import de.dalvatec.gps.Lap;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class LapTimes {

	private Track track;
	private Component parent;
	private Localizer local;
	private Settings settings;

	/**
	 * Segment length passed to the last calculate call, kept so the dialog choices can rerun it
	 * with a new target time.
	 */
	private int lapSize = 1;
	/**
	 * Target time per segment. Zero selects the per-segment chart; any other value selects the
	 * running-total chart.
	 */
	private double lapsTime = 0;
	private boolean panelMode = false;
	/**
	 * Built at most once, on the first calculate of a track with more than one stored lap; later
	 * calls reuse it.
	 */
	private LapTable lapTable = null;
	
	private JTable reportTable;
	private ChartPanel chartPanel1;
	private ChartPanel chartPanel2;
	
	/**
	 * Mean segment time of the last run, also offered as the default input when the user enters a
	 * target pace.
	 */
	private double avval  = 0;
	private double optival  = 0;

	/**
	 * Tab selected when the tabbed dialog opens; reset to 0 after every dialog, so a caller's
	 * choice lasts one showing.
	 */
	private int startTab = 0;

	public LapTimes(Component argParent, Settings argSettings, Localizer argLocal, Track argTrack) {
		this.track  = argTrack;
		this.parent = argParent;
		this.local  = argLocal;
		this.settings = argSettings;
	}

	/**
	 * On any read failure the track stays null, so calculate later reports an error instead of
	 * throwing.
	 */
	public LapTimes(Component argParent, Settings argSettings, Localizer argLocal, String argFilename) {
		try { track  = TrackReader.read(argFilename); }
		catch(Exception e) {
			track  = null;
		}
		this.parent = argParent;
		this.local  = argLocal;
		this.settings = argSettings;
	}

	public void calculate(final int argLapSize) {
		calculate(argLapSize, 0);
	}
	public void calculate(final int argLapSize, final double argLapsTime) {
		
		lapSize  = argLapSize;
		lapsTime = argLapsTime;
		optival  = settings.getBikerLapTime();

		// Cleared first, so a run that stops on an empty track leaves no stale table for
		// panel-mode callers.
		reportTable = null;

		if(track == null || track.size() == 0) {
			if (! panelMode)
				JOptionPane.showMessageDialog(parent, local.getBundleStr("errorProfil"), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
				
		// Building the lap table only when it is null keeps the rows from being added again on
		// every recursive recalculation.
		if(lapTable == null && track.lapsSize() > 1) {

			DecimalFormat f = new DecimalFormat("#0.00");
			lapTable = new LapTable(parent, local, settings);
			for(int l=0; l<track.lapsSize(); l++) {
				
				Lap actLap = track.getLap(l);
				
				String dst = f.format(actLap.getDst()/1000.0);
				// DecimalFormat can emit a locale comma; swapping it for a dot lets
				// Double.parseDouble read the value back.
				dst = dst.replaceAll(",", ".");

				String maxSPD = f.format(actLap.getMaxSpeed());
				maxSPD = maxSPD.replaceAll(",", ".");
				// Distance in km divided by lap time, times 3600, e.g. 10.00 over 1800 gives 20.0.
				double avs = Double.parseDouble(dst)/(double)(actLap.getTime())*3600.;
				String avsStr = String.valueOf(avs);
				int pos = avsStr.indexOf(".");
				// Keeps one decimal by truncation, not rounding: "23.456" has its dot at 2, so
				// substring(0,4) gives "23.4".
				if(pos != -1 && pos+2 < avsStr.length())
					avsStr = avsStr.substring(0,pos+2);
					
				lapTable.addRow(
						         l,
						         dst,
				                 Utils.formatTmSec(actLap.getTime()),
				                 String.valueOf(actLap.getAlt()),
				                 maxSPD,
				                 String.valueOf(actLap.getPulse()),
				                 String.valueOf(actLap.getMaxPulse()), avsStr);
			}
			
			lapTable.calculateChart();
			lapTable.setPreferredSize(new Dimension(600, 500));
		}
		
		NoEditModel reportModel = new NoEditModel();
		reportModel.addColumn(local.getBundleStr("gps.lapsname"));
		reportModel.addColumn(local.getBundleStr("gps.lapstimename"));
		reportModel.addColumn(local.getBundleStr("gps.lapstotaltimename"));
		reportModel.addColumn(local.getBundleStr("gps.lapsdstname"));
		
		// Integer quotient, so a trailing partial segment is dropped from the report.
		int noLaps = (int)(track.getDst()/(double)argLapSize);
		double totalTime  = 0;
		double[] avvalues   = new double[noLaps]; 
		double[] optivalues = new double[noLaps]; 
		avval = 0;
		double[] timesvals = new double[noLaps]; 
		double lastLat = 0;
		double lastLon = 0;
		int lastLap = 0;
		for(int i=0; i<noLaps; i++)
			timesvals[i] = 0;
		
		for (int j=0;j<track.size();j++){
			TrackPoint tp = track.getTrackPt(j);

			int intDst = 0;
			// Points that repeat the previous position are skipped, so their time is not added
			// until the position changes.
			if(j <= 0 || lastLat != tp.getLat() || lastLon != tp.getLon()) {
				lastLat = tp.getLat();
				lastLon = tp.getLon();
				
				if(tp.getDist()==0) 
					intDst = (int)((track.getDistanceTo(j)/1000.0)/(double)argLapSize);
				else 
					intDst = (int)((tp.getDist()/1000.0)/(double)argLapSize);
				
				// Time since the previous point is credited to the segment the previous moving
				// point fell in, not the current one.
				if(j > 0 && lastLap < noLaps) {
					
					double diff = getLapDiffInMin(track.getTrackPt(j-1), track.getTrackPt(j));
					timesvals[lastLap] += diff;
				}
				
				if(lastLap != intDst)
						lastLap = intDst;
				if(intDst > noLaps)
					break;
			}
		}
		
		// Spread a lap's time evenly over the following laps that got no time
		for(int i=0; i<noLaps-1; i++) {
			
			// For example [300,0,0,120]: at i=0 the gap is 2, so indexes 0 to 2 each get 300/3 =
			// 100, giving [100,100,100,120].
			if(timesvals[i+1] == 0) {

				int gapSize = 0;
				for(int j=i+1; j<noLaps; j++) {
					
					if(timesvals[j] != 0)
						break;
					gapSize++;
				}
					
				for(int j=i+1; j<=i+gapSize; j++)
					timesvals[j] = timesvals[i]/(double)(gapSize+1);
					
				timesvals[i] = timesvals[i]/(double)(gapSize+1);
			}			
		}

		// Reusing one array is fine because DefaultTableModel.addRow copies its values into a new
		// row vector.
		Object[] data = new Object[4];
		for (int i=0; i<noLaps; i++){
			totalTime += timesvals[i];
			data[0] = String.valueOf(i+1);
			data[1] = Utils.formatTimeMMSS(timesvals[i]);
			data[2] = Utils.formatTimeHHMMSS(totalTime);
			data[3] = String.valueOf((i+1)*argLapSize);
			avval += timesvals[i];
			reportModel.addRow(data);
		}

		reportTable = new JTable(reportModel);

		int columnCount = reportTable.getColumnCount();
		for (int k=0; k<columnCount; k++){
			TableColumn column = reportTable.getColumn(reportTable.getColumnName(k));
			// Applied to every column, so whole rows are shaded together.
			column.setCellRenderer(new KmRenderer());
			switch(k){
			case 0:	column.setMaxWidth(100);
			column.setMinWidth(60);
			break;
			case 1: column.setMaxWidth(220);
			column.setMinWidth(60);
			break;
			case 2: column.setMaxWidth(320);
			column.setMinWidth(160);
			break;
			case 3: column.setMaxWidth(1220);
			column.setMinWidth(80);
			break;
			default:
				column.setMinWidth(0);
			break;
			}
		}
		reportTable.setCellSelectionEnabled(false);
		reportTable.setColumnSelectionAllowed(false);
		reportTable.setRowSelectionAllowed(true);
		JScrollPane scrollpane = new JScrollPane(reportTable); 
		scrollpane.setPreferredSize(new Dimension(580,240));

		// Mean of all segments, including those that got their time from gap spreading.
		avval = avval/(double)(timesvals.length);

		XYSeriesCollection dataset = new XYSeriesCollection();
		XYSeries xy1,xy2,xy3;
		if(lapsTime == 0) {
			xy1 = new XYSeries(local.getBundleStr("gps.lapstimename"));
			xy2 = new XYSeries("AV "+ Utils.formatTimeMMSS(avval) +" [min]");
			xy3 = new XYSeries("OPT "+Utils.formatTimeMMSS(optival)+" [min]");
		} else {
			xy1 = new XYSeries(local.getBundleStr("gps.lapstotaltime"));
			xy2 = new XYSeries(local.getBundleStr("gps.lapsoptimaltime"));
			xy3 = new XYSeries(local.getBundleStr("gps.lapsoptimaltime2"));
		}

		double maxVal = 0;
		double minVal = 0;
		double sumVal = 0;
		double sumAVval = 0;
		double sumOptival = 0;
		
		// Times are in seconds, as they come from getDateTimeInSec differences; dividing by 60
		// plots minutes.
		for (int lapIndex=0; lapIndex<noLaps; lapIndex++){
			if(lapsTime == 0) {
				avvalues[lapIndex] = avval;
				optivalues[lapIndex] = optival;
				if(timesvals[lapIndex] > maxVal)
					maxVal = timesvals[lapIndex];
				// minVal starts at 0 and treats 0 as unset, so it ends at the smallest segment
				// time. In cumulative mode it stays 0.
				if(timesvals[lapIndex] < minVal || minVal == 0)
					minVal = timesvals[lapIndex];
				xy1.add(((double)(lapIndex+1)), timesvals[lapIndex]/60);
				xy2.add(((double)(lapIndex+1)), avvalues[lapIndex]/60);
				xy3.add(((double)(lapIndex+1)), optivalues[lapIndex]/60);
			}
			else {
				sumAVval   += lapsTime;
				sumOptival += optival;
				sumVal += timesvals[lapIndex];
				// In cumulative mode the axis top follows the larger of the actual and target
				// running totals at the last segment.
				maxVal = sumVal;
				if(sumAVval > maxVal)
					maxVal = sumAVval;
				xy1.add(((double)(lapIndex+1)), sumVal/60);
				xy2.add(((double)(lapIndex+1)), sumAVval/60);
				xy3.add(((double)(lapIndex+1)), sumOptival/60);
			}
		}
		
		// Adds a minute of headroom and rounds to the nearest whole minute, e.g. 290 s becomes
		// 350, then round(5.83)=6, then 360.
		maxVal += 60;
		maxVal = (long)((double)(Math.round(maxVal / 60.))*60);

		dataset.addSeries(xy1);
		dataset.addSeries(xy2);
		dataset.addSeries(xy3);

		JFreeChart chart = ChartFactory.createXYLineChart(null,null,null,dataset,PlotOrientation.VERTICAL,true,true,false);
		chart.setAntiAlias(true);
		chart.setBackgroundPaint(Color.lightGray);
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		// Series 1 and 2 are reference lines drawn without point shapes; only series 0, the
		// measured times, shows markers.
		renderer.setSeriesShapesVisible(1, false);   
		renderer.setSeriesShapesVisible(2, false);   
		renderer.setSeriesPaint(0,Color.yellow);
		renderer.setSeriesPaint(1,Color.red);
		renderer.setSeriesPaint(2,Color.blue);
		XYPlot plot = chart.getXYPlot();
		plot.setRenderer(renderer);
		plot.getRangeAxis().setRange((int)(minVal/60.),(int)(maxVal/60.));
		plot.getRangeAxis().setLabel("min"); 
		plot.getRangeAxis().setLabelFont(new Font(plot.getRangeAxis().getTickLabelFont().getName(), Font.PLAIN, 12));
		plot.getRangeAxis().setTickLabelFont(new Font(plot.getRangeAxis().getTickLabelFont().getName(), Font.PLAIN, 10));
		plot.getDomainAxis().setTickLabelFont(new Font(plot.getDomainAxis().getTickLabelFont().getName(), Font.PLAIN, 10));
		plot.getDomainAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		plot.setBackgroundPaint(settings.getDiagramBgColor());
		// Each mode keeps its own chart panel, so a cumulative run leaves the per-segment chart
		// from an earlier run in place.
		if(lapsTime == 0)			
			chartPanel1 = new ChartPanel(chart);
		else
			chartPanel2 = new ChartPanel(chart);
		
		if (!panelMode){
			if(lapsTime == 0)			
				chartPanel1.setPreferredSize(new Dimension(580,200));
			else
				chartPanel2.setPreferredSize(new Dimension(580,500));
		}

		JLabel title = Utils.createLargeLabel(local.getBundleStr("gps.lapstitel"), Color.black);
		title.setHorizontalAlignment(JLabel.LEFT);
		if (!panelMode){

			Object[] message = new Object[1];

			JPanel toppanel = new JPanel();
			toppanel.setLayout(new BorderLayout());

			JPanel titlePanel = new JPanel();
			titlePanel.setLayout(new BorderLayout());

			titlePanel.add(title,BorderLayout.NORTH);
			
			// With a lap table the tab caption already carries the title, so the title label is
			// added only in single-panel mode.
			if(lapTable == null)
				toppanel.add(titlePanel,BorderLayout.NORTH);

			JPanel mainpanel = new JPanel();
			mainpanel.setLayout(new BorderLayout());
			
			if(lapsTime == 0) {			
				mainpanel.add(scrollpane,BorderLayout.NORTH);
				mainpanel.add(chartPanel1,BorderLayout.CENTER);
			} else {
				mainpanel.add(new JLabel(local.getBundleStr("gps.lapstimedesc")),BorderLayout.NORTH);
				mainpanel.add(chartPanel2,BorderLayout.CENTER);
			}
			
			toppanel.add(mainpanel,BorderLayout.CENTER);
			
			JTabbedPane topPane = null;
			if(lapTable != null) {

				topPane = new JTabbedPane();
				topPane.addTab(local.getBundleStr("gps.lapstitel"), null, toppanel);
				topPane.addTab(local.getBundleStr("gps.laps2Label"), null, lapTable);
				
				topPane.setSelectedIndex(startTab);
				message[0] = topPane;
			} else {
				
				message[0] = toppanel;
			}

			// The bundle string must list at least four comma-separated labels, because the fourth
			// is passed as the default option. Return values 0 to 2 map to the three branches
			// below.
			String[] optionsStr = local.getBundleStr("gps.lapoptions").split(",");
			final int ret = JOptionPane.showOptionDialog(parent,
					                                     message,
					                                     local.getBundleStr("gps.lapsLabel"),
					                                     JOptionPane.DEFAULT_OPTION,
					                                     JOptionPane.INFORMATION_MESSAGE,
					                                     null, optionsStr, optionsStr[3]);
			startTab = 0;
			// Each branch calls calculate again, which opens a new dialog; the loop ends only when
			// another option is chosen or the dialog is closed.
			if(ret == 0) {
				
				String inpStr = "";
				int laps = 1    ;
				try {
					inpStr = JOptionPane.showInputDialog(parent,local.getBundleStr("gps.lapsenter"),argLapSize);
					// Cancelling leaves laps at 1, so the report is rebuilt with 1 as the segment
					// length.
					if(inpStr != null)
						laps = Integer.parseInt(inpStr);
				}
				catch(Exception e) {
					laps = 1;
					JOptionPane.showMessageDialog(parent,
													local.getBundleStr("illegalValue") + inpStr,
											   "Error", JOptionPane.ERROR_MESSAGE);
				}
				if(laps <= 0) {
					laps = 1;
					JOptionPane.showMessageDialog(parent,
												    local.getBundleStr("illegalValue") + inpStr,
												   "Error", JOptionPane.ERROR_MESSAGE);
				}
				calculate(laps);
			} else if(ret == 1) {

				String lapstimeStr = "";
				try {
					String mtitle = local.getBundleStr("gps.lapsmarathon");
					String[] mlist = {local.getBundleStr("gps.lapstime")           , 
							           mtitle+" < 5 h    (7:05 min/km)", mtitle+" < 4:30 h (6:20 min/km)",
							           mtitle+" < 4 h    (5:40 min/km)", mtitle+" < 3:30 h (4:50 min/km)",
							           mtitle+" < 3 h    (4:15 min/km)", mtitle+" < 2:30 h (3:30 min/km)"};

					JComboBox combo = new JComboBox(mlist);
					combo.setSelectedIndex(0);
					
					JPanel panel = new JPanel();
					panel.add(combo);
					
					// The combo box is the message and avval formatted as minutes and seconds is
					// the initial text. A preset containing "(" overrides whatever was typed.
					lapstimeStr = JOptionPane.showInputDialog(parent,panel,Utils.formatTimeMMSS(avval));

					String combostr = (String)combo.getSelectedItem();
					int pos = combostr.indexOf("(");
					if(combostr != null && pos > 0)
						lapstimeStr = combostr.substring(pos+1,combostr.indexOf(" ",pos));
					
					if(lapstimeStr == null) {
						calculate(lapSize, 0);
						return;
					}
					
					String[] toks = lapstimeStr.split(":");
					// "m:ss" becomes seconds, e.g. "5:40" gives 340; a bare "6" gives 360. A
					// seconds part above 60 sets the target to zero.
					if(toks.length == 2) {

						int intVal = Integer.parseInt(toks[1]);
						if(intVal >= 0 && intVal <= 60)
							lapsTime = Integer.parseInt(toks[0])*(double)60+intVal;
						else
							lapsTime = 0;
					} else
						lapsTime = Integer.parseInt(toks[0])*(double)60;
				}
				catch(Exception e) {
					lapsTime = 0;
				}
				// Targets above an hour per segment are rejected; a zero target shows an error and
				// then recalculates in per-segment mode.
				if (lapsTime < 0 || lapsTime > 3600)
					lapsTime = 0;

				if (lapsTime == 0){
					JOptionPane.showMessageDialog(parent,
												    local.getBundleStr("illegalValue") + lapstimeStr,
												   "Error", JOptionPane.ERROR_MESSAGE);
				}
				calculate(lapSize, lapsTime);
			} else if(ret == 2) {
				UIUtils.callSettingsDialog(parent, local.getBundleStr("settings.Item.TrainzoneSettingsTab"));
				// Recalculating rereads the reference time from the settings, so changes made in
				// the dialog appear at once.
				calculate(lapSize, lapsTime);
			}
		}
	}

	private double getLapDiffInMin(TrackPoint from, final TrackPoint to) {
		
		// Returns the difference of getDateTimeInSec values, so calculate adds up seconds.
		return to.getDateTimeInSec() - from.getDateTimeInSec();
	}
	
	/**
	 * Makes every report cell read-only while the row selection set in calculate still works.
	 */
	class NoEditModel extends DefaultTableModel {

		private static final long serialVersionUID = 6532511466986542618L;

		public NoEditModel(){
		}

		public boolean isCellEditable(int row, int col){
			return false;
		}
	}

	class KmRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = -346311959404778418L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
			// Shades every fifth row: 0-based rows 4, 9, 14, which are labelled 5, 10 and 15.
			if((row>0) && (row+1)%5 == 0){
				setForeground(Color.black);
				setBackground(Color.lightGray);
			} else {
				setForeground(Color.black);
				setBackground(Color.white);
			}
			return super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
		}
	}
	public boolean isPanelMode() {
		return panelMode;
	}
	public void setPanelMode(boolean panelMode) {
		this.panelMode = panelMode;
	}
	public double getAvval() {
		return avval;
	}
	public void setAvval(double avval) {
		this.avval = avval;
	}
	public JTable getReportTable() {
		return reportTable;
	}
	public void setReportTable(JTable reportTable) {
		this.reportTable = reportTable;
	}
	public ChartPanel getChartPanel1() {
		return chartPanel1;
	}
	public void setChartPanel1(ChartPanel chartPanel1) {
		this.chartPanel1 = chartPanel1;
	}
	public ChartPanel getChartPanel2() {
		return chartPanel2;
	}
	public void setChartPanel2(ChartPanel chartPanel2) {
		this.chartPanel2 = chartPanel2;
	}
	public LapTable getLapTable() {
		return lapTable;
	}
	public void setLapTable(LapTable lapTable) {
		this.lapTable = lapTable;
	}
	public int getStartTab() {
		return startTab;
	}
	public void setStartTab(int startTab) {
		this.startTab = startTab;
	}
}
