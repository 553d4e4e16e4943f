package de.dalvatec.core;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.dalvatec.datamodel.Maintenance;
import de.dalvatec.datamodel.MaintenanceData;
import de.dalvatec.datamodel.MtnLogEntry;
import de.dalvatec.datamodel.TourLogsDataChangeEvent;
import de.dalvatec.datamodel.TourLogsDataChangeListener;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.JDateChooser;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.Rotation;

/** View to input maintenance entry data to internal object storage
 *
 */
public class MaintenanceView extends BxpPanel implements TourLogsDataChangeListener {

    /** the Serial version UID */
	private static final long serialVersionUID = 3114611164333067690L;
	
  	/** fixed date for an empty date field */
	private final String InitDate = "01.01.1900";

	/** the TourLogsModel  */
	private TourLogsDataModel model = null;

	/** all Maintenance entries */
	private Maintenance maintenance;
	
	// input areas
	private InputField dayTF = new InputField();
	private InputField monthTF = new InputField();
	private InputField yearTF = new InputField();
	private JComboBox equipCB = new JComboBox<String>();
	private JComboBox typeCB = new JComboBox<String>();
	private JPanel infoPanel = new JPanel();

	private InputField commentTF;
	private InputField distanceTF;
	private JList entries = null;
	/**
	 * Shared by all instances; holds the last date put into the date fields as the start for the
	 * date chooser.
	 */
	private static Calendar dialogDate = Calendar.getInstance();
	
	/** minimum number of maintenance types */
	private final int MIN_TYPES = 10;
	
	/** max number of legend entries in one column */
	private final int LEGEND_SIZE = 12;
	
	/** the cake size */
	private final int CAKE_SIZE = 240;
	
	/** number of rows to display */
	private final int VisibleRows = 20;
	
	/** height of buttons and combo boxes */
	private int buttonHeight = 22;
	
	/** the tool icon */
	private ImageIcon toolIcon;

	/** the alarm icon */
	private ImageIcon alarmIcon;
	
	/** called for change date button */
	private final int ActionDate = 0;
	/** called for new button */
	private final int ActionNew = 1;
	/** called for edit button */
	private final int ActionModify = 2;
	/** called for delete button */
	private final int ActionDelete = 3;
	/** called for report button */
	private final int ActionReport = 4;
	/** called for alarm modify button */
	private final int ActionAlarm = 5;
	/** called for graph button */
	private final int ActionGraph = 6;
	/** called for import button */
	private final int ActionImport = 7;
	/** called for export button */
	private final int ActionExport = 8;
	/** called for subreport buttons */
	private final int ActionSubreport = 9;
	
	/** last action type */
	private int actAction = ActionReport;
	
	/** action for equip CB */	
	private ComboAction actionEquip = new ComboAction(0);
	/** action for type CB */	
	private ComboAction actionType = new ComboAction(1);
	
	/** empty entry used for filling the combo boxes */
	private static MaintenanceData dummy = new MaintenanceData();

	/**
	 * True until the first list update; while true, combo box changes produce no report.
	 */
	protected boolean suppressUpdate = true;
	
	
	/** constructor
	 * 
	 * @param argMaint initial maintenance data
	 */
	public MaintenanceView(Maintenance argMaint, TourLogsDataModel argModel, Settings argSettings) {
		super("MaintenanceView", argSettings);
		setModel(argModel);
		maintenance = argMaint;
		
		// define classwide JList entries
		entries = new JList<String>();
		// and create icons
		toolIcon = new ImageIcon(local.getImageURL("tool-small"));
		alarmIcon = new ImageIcon(local.getImageURL("warning-small"));
		// set cell renderer to allow some icon
		entries.setCellRenderer(new LogoCellRenderer());
		entries.setVisibleRowCount(VisibleRows);
		entries.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// layout the global panel 
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			
		add(createLayouts());  // create the layouts
	}	

	/** create the layouts 
	 * 
	 * @return the resulting panel 
	 * 
	 */
	public JPanel createLayouts() {
    	int traceEntry = Trace.entry(3, "MaintenanceView.createLayouts()", "");

		// main layout has two columns and is split by a separator
		JPanel panel1 = new JPanel();
		panel1.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("maintenanceList")));
		panel1.setLayout(new GridLayout(1, 1));
		
		JScrollPane scrollpane = new JScrollPane(entries);
		panel1.add(scrollpane);

		// create buttons
		JPanel panel2 = new JPanel();
		panel2.setBorder(new TitledBorder(new EtchedBorder()));
		panel2.setLayout(new GridLayout(1, 4));

		
		JButton newMaint = new JButton(local.getBundleStr("maintenanceNew"), new ImageIcon(local.getImageURL("new-file-small")));
		JButton repMaint = new JButton(local.getBundleStr("maintenanceRep"), new ImageIcon(local.getImageURL("report-file-small")));
		JButton delMaint = new JButton(local.getBundleStr("maintenanceDel"), new ImageIcon(local.getImageURL("delete-file-small")));
		JButton edtMaint = new JButton(local.getBundleStr("maintenanceEdt"), new ImageIcon(local.getImageURL("edit-file-small")));
		JButton warMaint = new JButton(local.getBundleStr("maintenanceWar"), new ImageIcon(local.getImageURL("warning-small")));
		JButton graMaint = new JButton(local.getBundleStr("maintenanceGra"), new ImageIcon(local.getImageURL("pie-chart-small")));
		JButton impMaint = new JButton(local.getBundleStr("openLabel"), new ImageIcon(local.getImageURL("import-file-small")));
		JButton expMaint = new JButton(local.getBundleStr("saveLabel"), new ImageIcon(local.getImageURL("export-file-small")));

		// add actions to buttons
		newMaint.addActionListener(new ButtonAction(ActionNew));
		edtMaint.addActionListener(new ButtonAction(ActionModify));
		repMaint.addActionListener(new ButtonAction(ActionReport));
		delMaint.addActionListener(new ButtonAction(ActionDelete));
		warMaint.addActionListener(new ButtonAction(ActionAlarm));
		graMaint.addActionListener(new ButtonAction(ActionGraph));
		impMaint.addActionListener(new ButtonAction(ActionImport));
		expMaint.addActionListener(new ButtonAction(ActionExport));
		
		// set button dimensions
		newMaint.setPreferredSize(new Dimension(100, buttonHeight));
		edtMaint.setPreferredSize(new Dimension(100, buttonHeight));
		repMaint.setPreferredSize(new Dimension(100, buttonHeight));
		delMaint.setPreferredSize(new Dimension(100, buttonHeight));
		warMaint.setPreferredSize(new Dimension(100, buttonHeight));
		graMaint.setPreferredSize(new Dimension(100, buttonHeight));
		impMaint.setPreferredSize(new Dimension(100, buttonHeight));
		expMaint.setPreferredSize(new Dimension(100, buttonHeight));
		
		// add button to layout
		panel2.add(newMaint);
		panel2.add(warMaint);
		panel2.add(edtMaint);
		panel2.add(delMaint);
		panel2.add(repMaint);
		panel2.add(graMaint);
		panel2.add(impMaint);
		panel2.add(expMaint);
		
		JPanel panel3 = new JPanel();
		panel3.setLayout(new BorderLayout());

		// set combobox dimensions
		equipCB.setPreferredSize(new Dimension(160, buttonHeight));
		typeCB.setPreferredSize(new Dimension(180, buttonHeight));
		
		JPanel comboPanel = new JPanel();
		comboPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT));
		comboPanel.add(new JLabel(" " + local.getBundleStr("Equip") + ":"));
		comboPanel.add(equipCB);
		comboPanel.add(new JLabel(" " + local.getBundleStr("maintenanceType") + ":"));
		comboPanel.add(typeCB);

		panel3.add(comboPanel, BorderLayout.NORTH);
		// prepare for info panel
		infoPanel.setLayout(new BorderLayout());
		// add entries
		panel3.add(infoPanel);

		JSplitPane horzSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panel1, panel3);
		// set parameter
		horzSplitPane.setOneTouchExpandable(true);

		// add components to global panel
		JPanel mainpanel = new JPanel();
		mainpanel.setLayout(new BorderLayout());

		// split panels
		mainpanel.add(panel2,BorderLayout.NORTH);
		mainpanel.add(horzSplitPane,BorderLayout.CENTER);
		
        // clicking into the list shows the report, double clicking edits the selected entry
    	entries.setFixedCellHeight(24);
    	entries.setFixedCellWidth(300);
	  	entries.addMouseListener(new MouseAdapter() {
				// need to override mousePressed, mouseReleased and mouseClicked
	    		// to handle the pressed register
	    		@Override
				public void mousePressed(MouseEvent e) {
	    			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	    		}
	    		@Override
				public void mouseReleased(MouseEvent e) {
	    			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    		}
	  			@Override
	  			public void mouseClicked(MouseEvent e) {
	  				// A double click edits the entry; a single click reports it. getModifiers must
	  				// equal exactly button 1, so clicks with modifier keys are ignored.
	  				if ((e.getModifiers() == MouseEvent.BUTTON1_MASK) && (e.getClickCount()>1)) {
						if (entries.getSelectedIndex() >=0) {
				  			// The selected row index is used directly as the index into
				  			// maintenance.entries.
				  			editEntry(maintenance.entries.get(entries.getSelectedIndex()), ActionModify);
						}
					}
	  				else if ((e.getModifiers() == MouseEvent.BUTTON1_MASK) && (e.getClickCount()==1)) {
						if (entries.getSelectedIndex() >=0) {
				  			MaintenanceData selEntry = maintenance.entries.get(entries.getSelectedIndex());
							// Only maintenance entries (type 0) produce a report; selecting an
							// alarm clears the info panel.
							if (selEntry.getType() == 0) {
					  			equipCB.setSelectedItem(selEntry.equip);
					  			typeCB.setSelectedItem(selEntry.reason);
								
					  			if (actAction == ActionReport) reportTableAndGraph(0, selEntry);
					  			else reportTableAndGraph(1, selEntry);
							}
							else {
								// no maintenance entry
								infoPanel.removeAll();
								infoPanel.updateUI();
							}
						}
					}
	  			}
				} );
		Trace.exit(traceEntry);
   	
    	return(mainpanel);
	}

	/** the action to be taken on change event
	 * 
	 * @param e the change event
	 */
	@Override public void valueChanged(TourLogsDataChangeEvent e) {
    	int traceEntry = Trace.entry(2, "MaintenanceView.valueChanged()", "");
    	repaint();
    	Trace.exit(traceEntry);
	}

	/** set model
	 * 
	 * @param newModel the model
	 */
	protected void setModel(TourLogsDataModel newModel) {
		int traceEntry = Trace.entry(2, "MaintenanceView.setModel()", "");
		model = newModel;
		// Registers this view with the model immediately, so the model holds a reference until
		// deactivate is called.
		activate();
		Trace.exit(traceEntry);
	}
	/** register as listener for data set updates */
	public void activate() { model.addChangeListener(this); }
	
	/** deregister as listener for data set updates */ 
	public void deactivate()
	{
		// De-register with the model so that we don't receive any further event notifications
		model.removeChangeListener(this);
	}
	/** return the model
	 * 
	 * @return the model
	 */
	protected TourLogsDataModel getModel()
	{
		return model;
	}

	/** update view */
	@Override
	public void repaint()
	{
		int traceEntry = Trace.entry(2, "MaintenanceView.repaint()", "");
		if (model == null)
		{
			Trace.out(2, traceEntry, "no Model");
			Trace.exit(traceEntry);
			return;
		}
		updateListData(maintenance.entries);
	}
	
	/** report the maintenance overview for a specific maintenance information
	 * 
	 * @param ret the return mode 0=report, 1=graph, 
	 * @param entry the maintenance entry
	 */
	public void reportTableAndGraph(int ret, MaintenanceData entry) {
		JPanel result = new JPanel();

		// show reason and equipment
		result.setLayout(new java.awt.GridLayout(2, 2));
		result.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("maintenanceChoice")));
		InputField tf1 = new InputField(entry.equip);
		InputField tf2 = new InputField(entry.reason);
		
		tf1.setEditable(false);
		tf1.setBackground(Color.white);
		tf1.setForeground(Color.black);
		tf2.setEditable(false);
		tf2.setBackground(Color.white);
		tf2.setForeground(Color.black);
		result.add(new JLabel(local.getBundleStr("maintenanceReport1")));
		result.add(tf1);
		result.add(new JLabel(local.getBundleStr("maintenanceReport2")));
		result.add(tf2);

		// compute results
		int initDst = 0;
		String eqDate = InitDate;
		// Equipment "-" or unknown equipment counts from the fixed start date with zero initial
		// distance.
		if (!entry.equip.equals("-")) {
			EquipData equip = settings.getEquipment(entry.equip);
			if (equip != null) {
				eqDate = equip.getDate();
				initDst = equip.getInitDst();
			}
		}
		Vector<MtnLogEntry> resultTable = model.summaryMaintenance(maintenance, entry, eqDate, initDst, "-");
		
		int maxnum = resultTable.size();

		CellConstraints cc = new CellConstraints();
		JPanel resultList = new JPanel();
		FormLayout layout = new FormLayout("10dlu, pref, pref, 10dlu, pref, pref, 10dlu, pref, pref, 10dlu", "");
		DefaultPieDataset dataset = new DefaultPieDataset();
		JPanel legend1=null, legend2=null, legend3=null;
		// let's start
		int r = 1;

		if (ret == 1) {
			// display graph
			resultList.setLayout(new BoxLayout(resultList, BoxLayout.Y_AXIS));
			legend1 = new JPanel(); legend1.setLayout(new BoxLayout(legend1, BoxLayout.Y_AXIS));
			legend2 = new JPanel(); legend2.setLayout(new BoxLayout(legend2, BoxLayout.Y_AXIS));
			legend3 = new JPanel(); legend3.setLayout(new BoxLayout(legend3, BoxLayout.Y_AXIS));
			legend1.setPreferredSize(new Dimension(CAKE_SIZE, buttonHeight));
		}
		else {
			// display table - starts with a "headline"
			resultList.setLayout(layout);
			layout.appendRow(new RowSpec("top:20dlu"));
			JLabel title = Utils.createLabel(entry.equip + " " + entry.reason, Color.black, Font.BOLD, 12);
			title.setHorizontalAlignment(SwingConstants.LEFT);
			resultList.add(title, cc.xyw(2, r, 5));
			r++;
		}

		// init and loop over all entries
		int legendCnt = 1;
		int colIdx = 0;
		for (int z=0; z < maxnum; z++) {
			MtnLogEntry l = resultTable.elementAt(z);
			
			// split the elapsed days into years and days
			int aYears = l.getDays() / 365;
			int aDays = l.getDays() % 365;
			String aYearsStr = "";
			String aDaysStr = aDays + " ";
			String titleStr = local.getBundleStr("maintenanceAt") + " " + l.getDate();
			
			// first entry of the list shows from which date the maintenance is applied
			if (z == 0) {
				if (eqDate.equals(InitDate)) titleStr = local.getBundleStr("maintenanceFrom");
				else titleStr = local.getBundleStr("maintenanceFrom2") + " " + eqDate;
			}
			
			if (aYears == 1) aYearsStr = aYears + " " + local.getBundleStr("Year") + " ";
			else if (aYears > 1) aYearsStr = aYears + " " + local.getBundleStr("Years") + " ";
			if (aDays == 1) aDaysStr += local.getBundleStr("Day");
			else aDaysStr += local.getBundleStr("Days");
			
			if (ret == 0) {
				titleStr += " " + local.getBundleStr("maintenancePastStr") +  aYearsStr + aDaysStr;

				// add comment if necessary
				if ((l.getComment() != null) && (l.getComment().length() > 0)) {
					titleStr += " [" + l.getComment() + "]";
				}
				
				// create textfields
				InputField tf3 = new InputField(String.valueOf((int)l.getDst()));
				tf3.setEditable(false);
				tf3.setBackground(Color.white);
				tf3.setForeground(Color.black);
				InputField tf4 = new InputField(String.valueOf(l.getHm()));
				tf4.setEditable(false);
				tf4.setBackground(Color.white);
				tf4.setForeground(Color.black);
				InputField tf5 = new InputField(Utils.formatTmSec(l.getTm()), 8);
				tf5.setEditable(false);
				tf5.setBackground(Color.white);
				tf5.setForeground(Color.black);

				// set fixed field dimensions
				tf3.setPreferredSize(new Dimension(100,22));
				tf4.setPreferredSize(new Dimension(100,22));
				tf5.setPreferredSize(new Dimension(100,22));

				// add to layout
				layout.appendRow(new RowSpec("14dlu"));
				layout.appendRow(new RowSpec("top:20dlu"));

				resultList.add(new JLabel(titleStr), cc.xyw(2, r, 9));

				resultList.add(tf3, cc.xy(2, r+1));
				resultList.add(new JLabel(" km "), cc.xy(3, r+1));
				resultList.add(tf4, cc.xy(5, r+1));
				resultList.add(new JLabel(" hm "), cc.xy(6, r+1));
				resultList.add(tf5, cc.xy(8, r+1));
				resultList.add(new JLabel(" h "), cc.xy(9, r+1));
				r+=2;
			}
			else {
				// prepare legend entry
				Color actCol = (Color) settings.getColors().elementAt(colIdx);
				// set comment in bracket if available
				String comment = "";
				if (l.getComment() != null && l.getComment().length() > 0) {
					comment = " [" + l.getComment() + "]";
				}
				
				// build titled string
				String legendDesc = "<html><body><b>" + titleStr + "</b>" + comment + "<br><small>";
				legendDesc += String.valueOf((int)l.getDst()) + "&nbsp;km&nbsp;&nbsp;";
				legendDesc += String.valueOf(l.getHm()) + "&nbsp;hm&nbsp;&nbsp;";
				legendDesc += Utils.formatTmSec(l.getTm()) + "&nbsp;h";
				legendDesc += "<br>&nbsp;</small></body></html>";

				// add entry to legend per column
				if (legendCnt <=	LEGEND_SIZE) legend1.add(UIUtils.createLegendEntry(actCol, legendDesc, 11));
				else if ((legendCnt > LEGEND_SIZE) && (legendCnt <= (LEGEND_SIZE*2))) legend2.add(UIUtils.createLegendEntry(actCol, legendDesc, 11));
				else legend3.add(UIUtils.createLegendEntry(actCol, legendDesc, 11));
				legendCnt++;
				
				dataset.setValue(titleStr, l.getDst());

				colIdx++;
				// Colours cycle through the user colour list for the legend.
				if (colIdx >= settings.getColors().size()) colIdx = 0;
			}
		}
		
		if (ret == 1) {
			// build cake diagram
			JFreeChart chart = ChartFactory.createPieChart3D(null, dataset, false, true, false);
			PiePlot3D plot = (PiePlot3D) chart.getPlot();
			// Forces a round pie regardless of the panel's aspect ratio.
			plot.setCircular(true, true); // in order to see a WYSIWYG circle
			
			// set params
			plot.setSectionOutlinesVisible(false);
			plot.setNoDataMessage("No data available");
			plot.setOutlineVisible(false);
			plot.setDirection(Rotation.ANTICLOCKWISE);
			plot.setLabelGenerator(null);
			plot.setStartAngle(0);
			plot.setInsets(RectangleInsets.ZERO_INSETS);
			plot.setDarkerSides(true);

			// set all colors the user likes to see
			for (int i = 0; i<dataset.getKeys().size(); i++) {
				// The slice colours cycle through the user colour list, as in the legend.
				plot.setSectionPaint(dataset.getKey(i), (Color) settings.getColors().elementAt(i % settings.getColors().size()));
			}

			// build chartpanel
			JPanel app = new ChartPanel(chart);
			app.setPreferredSize(new Dimension(CAKE_SIZE, CAKE_SIZE));

			// add panel with legends
			JPanel piegraph = new JPanel();
			plot.setBackgroundPaint(settings.getDiagramBgColor());
			piegraph.setLayout(new BorderLayout(0, 5));
			
			piegraph.add(app, BorderLayout.CENTER);
			piegraph.add(legend1, BorderLayout.EAST);
			piegraph.add(legend2, BorderLayout.WEST);
			piegraph.add(legend3, BorderLayout.SOUTH);
			
			resultList.add(piegraph);
		}
		else {
			// add a final button
			JButton allButton = new JButton(local.getBundleStr("maintenanceAll"));
			allButton.addActionListener(new ButtonAction(ActionSubreport, local.getBundleStr("maintenanceAll")));
			allButton.setPreferredSize(new Dimension(100, buttonHeight));
			layout.appendRow(new RowSpec("14dlu"));
			layout.appendRow(new RowSpec("top:20dlu"));
			resultList.add(allButton, cc.xyw(2, r+1, 4));
		}
		
		JScrollPane sp = new JScrollPane(resultList);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		infoPanel.removeAll();
		infoPanel.add(sp, BorderLayout.CENTER);
		infoPanel.updateUI();
	}

	/** report the maintenance overview for a specific maintenance information
	 * 
	 * @param entry the maintenance entry
	 * @param title the title
	 */
	public void reportOverview(MaintenanceData entry, String title) {
		JPanel result = new JPanel();

		// show equipment 
		result.setLayout(new java.awt.GridLayout(1, 2));
		result.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("maintenanceChoice")));
		InputField tf1 = new InputField(entry.equip);
		
		tf1.setEditable(false);
		tf1.setBackground(Color.white);
		tf1.setForeground(Color.black);
		result.add(new JLabel(local.getBundleStr("maintenanceReport1")));
		result.add(tf1);

		Vector typenames = new Vector();
		MaintenanceData t2 = new MaintenanceData();
		for (int i = 0; i < maintenance.entries.size(); i++) {
			t2 = (MaintenanceData)maintenance.entries.get(i);
			if (!typenames.contains(t2.reason)) typenames.add(t2.reason);
		}

		if (typenames.size() < MIN_TYPES) {
			// add a few types 
			StringTokenizer strTok = new StringTokenizer(local.getBundleStr("maintenanceTypes"), ",");
			while (strTok.hasMoreTokens()) {
				String tok = strTok.nextToken();
				if (!typenames.contains(tok)) typenames.add(tok);
			}
		}

		// compute results for all types for the selected equipment
		CellConstraints cc = new CellConstraints();
		JPanel resultList = new JPanel();
		FormLayout layout = new FormLayout("10dlu, pref:grow, 10dlu, pref:grow, 10dlu, 70dlu:grow, 4dlu, 70dlu:grow, 4dlu, 70dlu:grow, 2dlu", "");
		resultList.setLayout(layout);
		// let's start
		int r = 1;
		
		// display table - starts with a "headline"
		layout.appendRow(new RowSpec("top:20dlu"));
		JLabel label1 = Utils.createLabel(local.getBundleStr("maintenanceType"), Color.black, Font.BOLD, 12);
		JLabel label2 = Utils.createLabel(local.getBundleStr("Date"), Color.black, Font.BOLD, 12);
		JLabel label3 = Utils.createLabel(local.getBundleStr("diagramLabelDST"), Color.black, Font.BOLD, 12);
		JLabel label4 = Utils.createLabel(local.getBundleStr("diagramLabelHM"), Color.black, Font.BOLD, 12);
		JLabel label5 = Utils.createLabel(local.getBundleStr("diagramLabelTM"), Color.black, Font.BOLD, 12);
		
		label1.setHorizontalAlignment(SwingConstants.LEFT);
		label2.setHorizontalAlignment(SwingConstants.LEFT);
		label3.setHorizontalAlignment(SwingConstants.LEFT);
		label4.setHorizontalAlignment(SwingConstants.LEFT);
		label5.setHorizontalAlignment(SwingConstants.LEFT);
		
		resultList.add(label1, cc.xy(2, r));
		resultList.add(label2, cc.xy(4, r));
		resultList.add(label3, cc.xy(6, r));
		resultList.add(label4, cc.xy(8, r));
		resultList.add(label5, cc.xy(10, r));
		r++;

		for (int j = 0; j < typenames.size(); j++) {
			// The passed entry's reason is overwritten for each type, so the caller's object ends
			// holding the last type.
			entry.reason = (String)typenames.get(j);

			// compute results
			int initDst = 0;
			String eqDate = InitDate;
			if (!entry.equip.equals("-")) {
				EquipData equip = settings.getEquipment(entry.equip);
				if (equip != null) {
					eqDate = equip.getDate();
					initDst = equip.getInitDst();
				}
			}
			MtnLogEntry res = model.summaryLastMaintenanceEntry(maintenance, entry, eqDate, initDst, "-");
			
			String aFrom = local.getBundleStr("maintenanceAt") + " " + res.getDate();
			// The init entry marks that no maintenance of this type exists yet, so the row shows
			// the start date instead.
			if (res.isInitEntry()) {
				if (eqDate.equals(InitDate)) aFrom = local.getBundleStr("maintenanceFrom");
				else aFrom = local.getBundleStr("maintenanceFrom2") + " " + eqDate;
			}
			
			// add a button and results
			layout.appendRow(new RowSpec("top:20dlu"));
			JButton typeButton = new JButton(entry.reason);
			typeButton.addActionListener(new ButtonAction(ActionSubreport, entry.reason));
			typeButton.setPreferredSize(new Dimension(160, buttonHeight));
			
			resultList.add(typeButton, cc.xy(2, r));
			resultList.add(new JLabel(aFrom), cc.xy(4, r));
			resultList.add(Utils.createValueField(String.valueOf((int)res.getDst()), " km"), cc.xy(6, r));
			resultList.add(Utils.createValueField(String.valueOf(res.getHm()), " hm"), cc.xy(8, r));
			resultList.add(Utils.createValueField(Utils.formatTmSec(res.getTm()), " h"), cc.xy(10, r));
			r++;
		}
		
		JScrollPane sp = new JScrollPane(resultList);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		infoPanel.removeAll();
		infoPanel.add(sp, BorderLayout.CENTER);
		infoPanel.updateUI();
	}
	
	
	/** show messagebox for invalid selection */
	public void errorMessage() {
        JOptionPane.showMessageDialog(this, local.getBundleStr("maintenanceError2"), "Error", JOptionPane.ERROR_MESSAGE);
	}
	
	/** dialog to get a new entry
	 * 
	 * @return the reason if a new entry was taken
	 */
	public String newEntry() { return(editEntry(new MaintenanceData(), ActionNew)); }

	/** dialog to get a new entry
	 * 
	 * @param date the date for the maintenance entry
	 * 
	 * @return the reason if a new entry was taken
	 */
	public String newEntry(Calendar date) { 
		MaintenanceData mtndate = new MaintenanceData();
		// Months are zero-based in Calendar, so +1 gives the 1-12 month in the "d.m.yyyy" string.
		String datestr = Utils.formatDate(String.valueOf(date.get(Calendar.DATE))+"."+
				String.valueOf(date.get(Calendar.MONTH)+1)+"."+
				String.valueOf(date.get(Calendar.YEAR))); 
		mtndate.date = datestr;
		// Opened as a modify so the given date prefills the dialog instead of today.
		return(editEntry(mtndate, ActionModify)); 
	}

	/** dialog to get a new entry
	 * 
	 * @param name the maintenance type name
	 * @param date the date of the maintenance entry
	 * 
	 * @return the reason if a new entry was taken
	 */
	public String editEntry(String name, Calendar date) { 
		for (int i = 0; i < maintenance.entries.size(); i++) {
			MaintenanceData entry = (MaintenanceData)maintenance.entries.get(i);
			Calendar d1 = Calendar.getInstance();
			d1.setFirstDayOfWeek(Calendar.MONDAY);
			// Entries are matched by calendar day and reason; the first match is selected and
			// edited, null if none match.
			d1.set(entry.getYearInt(), entry.getMonthInt()-1, entry.getDayInt());
			if ((d1.get(Calendar.DATE) == date.get(Calendar.DATE)) &&
				(d1.get(Calendar.MONTH) == date.get(Calendar.MONTH)) && 
				(d1.get(Calendar.YEAR) == date.get(Calendar.YEAR)) && 
				(entry.reason.equals(name))) {
				
				entries.setSelectedIndex(i);
				return(editEntry(entry, ActionModify)); 
			}
		}
		return null; 
	}

	/** dialog to get the special removal input data
	 * 
	 */
	private void deleteSpecial() {
		JPanel valuepanel = new JPanel();
		valuepanel.setLayout(new java.awt.GridLayout(3, 2));

    	// set all default values
		setDate(model.getTodayDate());
		
		JPanel datePanel = new JPanel();
		datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.X_AXIS));
		datePanel.add(dayTF);
		datePanel.add(new JLabel("."));
		datePanel.add(monthTF);
		datePanel.add(new JLabel("."));
		datePanel.add(yearTF);
		dayTF.setEditable(false);
		monthTF.setEditable(false);
		yearTF.setEditable(false);
		
		JRadioButton but0 = Utils.createRadioButton(local.getImageString("calendar-small"), new ButtonAction(ActionDate));
		datePanel.add(but0);

        // set date field
        valuepanel.add(new JLabel(local.getBundleStr("Date") + ":"));
        valuepanel.add(datePanel);

        MaintenanceData selData = new MaintenanceData();
		selData.equip = (String) equipCB.getSelectedItem();
		selData.reason = (String) typeCB.getSelectedItem();
		
		JComboBox selequipCB = new JComboBox<String>();
		
		// The user's current equipment and type filter become the dialog defaults.
		int num = fillEquipCB(selequipCB, 0, selData, true);
		// Zero means no active equipment exists, so nothing can be chosen and the dialog is
		// abandoned.
		if (num == 0) {
  			JOptionPane.showMessageDialog(this, local.getBundleStr("maintenanceError3"), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

  		valuepanel.add(new JLabel(local.getBundleStr("Equip") + ":"));
		valuepanel.add(selequipCB);

		// create dialog
		JComboBox seltypeCB = new JComboBox<String>();
		seltypeCB.setEditable(false); 
		
        seltypeCB.addItem(local.getBundleStr("maintenanceAll"));
        fillTypeCB(seltypeCB, 0, selData);

  		valuepanel.add(new JLabel(local.getBundleStr("maintenanceType") + ":"));
  		valuepanel.add(seltypeCB);

  		JCheckBox oldEquips = new JCheckBox(local.getBundleStr("maintenanceOldEquip"));

        Object[] message = new Object[5];
        message[0] = new JLabel(local.getBundleStr("maintanenceDelQuest"));
        message[1] = new javax.swing.JSeparator(JSeparator.HORIZONTAL);
        message[2] = valuepanel;
        message[3] = new javax.swing.JSeparator(JSeparator.HORIZONTAL);
        message[4] = oldEquips;
        int ret = JOptionPane.showConfirmDialog(this, message, 
        			local.getBundleStr("maintenanceDel"), JOptionPane.OK_CANCEL_OPTION);
        if (ret == JOptionPane.OK_OPTION) {
        	MaintenanceData mtnData = new MaintenanceData();
			mtnData.date = dayTF.getText() + "." + monthTF.getText() + "." + yearTF.getText();
			mtnData.equip = (String) selequipCB.getSelectedItem();

			Calendar d2 = Calendar.getInstance();
			d2.setFirstDayOfWeek(Calendar.MONDAY);
			if (fillDate(mtnData, d2)) {
        	  	JOptionPane.showMessageDialog(this, local.getBundleStr("tourDialog14"), "Error", JOptionPane.ERROR_MESSAGE);
        	  	return;
			}

			Calendar d1 = Calendar.getInstance();
			d1.setFirstDayOfWeek(Calendar.MONDAY);

			MaintenanceData entry = new MaintenanceData();
			String actType = (String) seltypeCB.getSelectedItem();
			// The "all" label maps to null so that any reason matches below.
			if (actType.equals(local.getBundleStr("maintenanceAll"))) actType = null;
			
			// final check
	    	int numdel = 0;
		    // Iterates backwards so that removing index i does not shift entries still to be
		    // visited.
		    for (int i = maintenance.entries.size(); --i >= 0;) {
		    	entry = (MaintenanceData)maintenance.entries.get(i);
		    	
		    	// select all from saved equip AND all from all old equip
		    	if (oldEquips.isSelected()) {
		    		// get old list by just diminish the comboboxes content
		    		selequipCB.setSelectedItem(entry.equip);
		    		// With the old-equipment box ticked, date and type are ignored and every entry
		    		// whose equipment is gone is removed, alarms included.
		    		if ((selequipCB.getSelectedItem() == null) || !(selequipCB.getSelectedItem().equals(entry.equip))) {
		    			maintenance.entries.remove(i);
		    			numdel++;
		    		}
		    	}
		    	// select all matching types
		    	else {
		    		// Alarm entries (type 1) are never removed by this path; only maintenance
		    		// entries strictly before the chosen date go.
		    		if ((entry.getType() != 1) && 
		    			((actType == null) || actType.equals(entry.reason)) &&
		    			(entry.equip.equals(mtnData.equip))) {
				    	d1.set(entry.getYearInt(), entry.getMonthInt()-1, entry.getDayInt());
				    	if (d1.before(d2)) {
				    		maintenance.entries.remove(i);
			    			numdel++;
			    		}
		    		}
		    	}
		    }
		    
		    // The list, the file and the info panel are refreshed only if something was actually
		    // removed.
		    if (numdel>0) {
				updateListData(maintenance.entries);
				maintenance.saveMaintenance();  // store data back to disk
				infoPanel.removeAll();
				infoPanel.updateUI();

				InfoBox info = new InfoBox();
				Component frame = (Component) SwingUtilities.getRoot(this);
				info.setParent((JFrame) frame);
				if (numdel == 1) {
					info.showInfoBox(local.getImageIcon("infobox-logo"), local.getBundleStr("maintenanceDelOneComm"));
				}
				else {
					info.showInfoBox(local.getImageIcon("infobox-logo"), 
						String.valueOf(numdel) + " " + local.getBundleStr("maintenanceDelComm"));
				}
		    }
		}
	}
	
	
	/** fill the selected date
	 * 
	 * @param mtnData the maintenance date
	 * @param date the selected date
	 * 
	 * @return the operation status
	 */
	private boolean fillDate(MaintenanceData mtnData, Calendar date) {
		// setup success
		boolean isError = true;
		int mm=1, dd=0, yy=0;

		// Any empty date field leaves the result as an error and the calendar untouched.
		if ((dayTF.getText().length() > 0) &&
   			(monthTF.getText().length() > 0) &&
   			(yearTF.getText().length() > 0)) {
			// parse all elements
			mm = Integer.parseInt(monthTF.getText());
               	    dd = Integer.parseInt(dayTF.getText());
            yy = Integer.parseInt(yearTF.getText());

			// now check whether these are correct date entries
          	if (mm >= 1 && mm <= 12 &&	dd >= 1 && yy >= 1970 && yy <= 2200 &&
				(mm == 1  && dd <= 31 ||
				 mm == 2  && (dd <= 28 || dd == 29 && yy % 4 == 0 && (yy % 100 != 0 || yy % 400 == 0)) ||
               	 mm == 3  && dd <= 31 ||
                 mm == 4  && dd <= 30 ||
                 mm == 5  && dd <= 31 ||
                 mm == 6  && dd <= 30 ||
                 mm == 7  && dd <= 31 ||
                 mm == 8  && dd <= 31 ||
                 mm == 9  && dd <= 30 ||
                 mm == 10 && dd <= 31 ||
                 mm == 11 && dd <= 30 ||
                 mm == 12 && dd <= 31)) {

            	mtnData.date = mtnData.formatDate(dayTF.getText() + "." + monthTF.getText() + "." + yearTF.getText());
            	isError = false;
            	// Calendar months are zero-based, hence mm-1; the date is set only when it is
            	// valid.
            	date.set(yy, mm-1, dd);
           	}
		}
		// Note the inverted result: true means the date was rejected.
		return(isError);
	}

	
	/** dialog to get an modify entry
	 * 
	 * @param changeData the input data
	 * @param no an integer input number
	 * 
	 * @return the reason if a new entry was taken
	 */
	public String editEntry(MaintenanceData changeData, int no) {
        JComboBox seltypeCB;
        JComboBox selequipCB;
        Object[] message = new Object[1];
        JPanel valuepanel = new JPanel();

        // Alarm entries and the alarm action get a fifth row for the distance field.
        if ((changeData.getType() != 1) && (no != ActionAlarm)) {
        	valuepanel.setLayout(new java.awt.GridLayout(4, 2));
        	valuepanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("maintenanceEntry")));
        }
        else {
        	valuepanel.setLayout(new java.awt.GridLayout(5, 2));
        	valuepanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("maintenanceAlarmTitle")));
        }
        
    	// set all default values
		if ((no == ActionNew) || (no == ActionAlarm)) setDate(model.getTodayDate());
		else setDate(changeData.date);
		
		JPanel datePanel = new JPanel();
		datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.X_AXIS));
		datePanel.add(dayTF);
		datePanel.add(new JLabel("."));
		datePanel.add(monthTF);
		datePanel.add(new JLabel("."));
		datePanel.add(yearTF);
		dayTF.setEditable(false);
		monthTF.setEditable(false);
		yearTF.setEditable(false);
		
		JRadioButton but0 = Utils.createRadioButton(local.getImageString("calendar-small"), new ButtonAction(ActionDate));
		datePanel.add(but0);

        // set date field
        valuepanel.add(new JLabel(local.getBundleStr("Date") + ":"));
        valuepanel.add(datePanel);

		// create dialog
		selequipCB = new JComboBox<String>();
		seltypeCB = new JComboBox<String>();
		
		// show equipment before type
		int num = fillEquipCB(selequipCB, no, changeData, true);
		if (num == 0) {
  			JOptionPane.showMessageDialog(this, local.getBundleStr("maintenanceError3"), "Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
  		valuepanel.add(new JLabel(local.getBundleStr("Equip") + ":"));
		valuepanel.add(selequipCB);

		// now allow maintenance type, necessary for all cases
        fillTypeCB(seltypeCB, no, changeData);
        
        // allow typing a new maintenance type directly
        seltypeCB.setEditable(true); 
		Component[] components = typeCB.getComponents();
		for (int i=0; i<components.length; i++) {
			if (components[i] instanceof JTextField) {
				JTextField field = (JTextField) components[i];
			}
		}
  		valuepanel.add(new JLabel(local.getBundleStr("maintenanceType") + ":"));
  		valuepanel.add(seltypeCB);
        
        // pre-put comment
        valuepanel.add(new JLabel(local.getBundleStr("maintenanceComment") + ":"));
		commentTF = new InputField();
        valuepanel.add(commentTF);
        // A new entry starts with an empty comment; otherwise the stored comment is shown.
        if (no != ActionNew) commentTF.setText(changeData.comment);

        // add distance input in case of alarm note
        if ((no == ActionAlarm) || (changeData.getType() == 1)) {
        	valuepanel.add(new JLabel(local.getBundleStr("maintenanceDistance") + " [km]:"));
			// New alarms default to 2000 km; an edited alarm shows its stored distance.
			distanceTF = new InputField("2000");
			distanceTF.setValidation(1);
			valuepanel.add(distanceTF);
			if (no != ActionAlarm) distanceTF.setText(String.valueOf(changeData.getDistance()));
		}
		
      	message[0] = valuepanel;
      	
      	// set dialog title by action type
      	String title;
      	if (no == ActionNew) title = local.getBundleStr("maintenanceInput");
      	else if (no == ActionAlarm) title = local.getBundleStr("maintenanceAlarm");
      	else title = local.getBundleStr("maintenanceModify");
      	
        int ret = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.OK_CANCEL_OPTION);
        if (ret == JOptionPane.OK_OPTION) {
        	MaintenanceData mtnData = new MaintenanceData();
			mtnData.date = dayTF.getText() + "." + monthTF.getText() + "." + yearTF.getText();
			mtnData.equip = (String) selequipCB.getSelectedItem();
			mtnData.reason = (String) seltypeCB.getSelectedItem();
			mtnData.comment = commentTF.getText();
        	
			// set distance if necessary
			if ((no == ActionAlarm) || (changeData.getType() == 1)) {
				mtnData.setType(1);
				try {
					mtnData.setDistance(Integer.parseInt(distanceTF.getText()));
				} catch (NumberFormatException e) {
					mtnData.setDistance(0);
				}
			}
        	
        	// remove all semicolons - these are saved into the database
        	if ((mtnData.comment != null) && (mtnData.comment.length() > 0)) {
        		if (mtnData.comment.indexOf(";") >= 0) mtnData.comment = mtnData.comment.replace(';', ',');
	    	}
        	else mtnData.comment = "";
        	if ((mtnData.reason != null) && (mtnData.reason.length() > 0)) {
        		if (mtnData.reason.indexOf(";") >= 0) mtnData.reason = mtnData.reason.replace(';', ',');
	    	}
        	else mtnData.reason = "";
    
        	// build calendar for comparison
			Calendar d2 = Calendar.getInstance();
			d2.setFirstDayOfWeek(Calendar.MONDAY);
			// fillDate returns true on error, so an invalid date aborts without touching the list.
			if (fillDate(mtnData, d2)) {
          		JOptionPane.showMessageDialog(this, local.getBundleStr("tourDialog14"), "Error", JOptionPane.ERROR_MESSAGE);
        		return null;
			}

			// remove entry from list in case of modify 
			if ((no != ActionNew) && (no != ActionAlarm)) {
				// This relies on the list row index matching maintenance.entries, which
				// updateListData keeps by listing the entries in the same order.
				if ((entries.getSelectedIndex() >= 0) && (maintenance.entries.get(entries.getSelectedIndex()) == changeData)) maintenance.entries.remove(entries.getSelectedIndex());
			}
			MaintenanceData entry = new MaintenanceData();
			// check whether there's an entry at all
			boolean inserted = false;
	        // Entries are kept in ascending date order: the new entry goes before the first entry
	        // with a later date, so among equal dates it is placed last.
	        for (int i = 0; i < maintenance.entries.size(); i++) {
	        	entry = (MaintenanceData)maintenance.entries.get(i);
	
				// check whether it's a newer date than any other list element 
	        	Calendar d1 = Calendar.getInstance();
				d1.setFirstDayOfWeek(Calendar.MONDAY);
	        	d1.set(entry.getYearInt(), entry.getMonthInt()-1, entry.getDayInt());
	        	if (d1.after(d2)) {
	        		maintenance.entries.add(i, mtnData);
	        		inserted = true;
	        		break;
	        	}
	        }
			// No later entry was found, so the new one becomes the last element; this also covers
			// an empty list.
			if (!inserted) maintenance.entries.add(mtnData); // add entry to list
			updateListData(maintenance.entries);
			maintenance.saveMaintenance();  // store data back to disk
			return(mtnData.reason); 
		}
		return null;
	}
	
	/** Action for buttons 
	 * 
	 */
	public class ButtonAction extends AbstractAction {
		private static final long serialVersionUID = -5848654569637185911L;
        /** the type */
		private String type;
        /** the button number */
        private int no;

        /** constructor for button number
         * 
         */
        ButtonAction(int argNo) {
           super("Button");
           no = argNo; type="";
        }

        /** constructor for button number and type
         * 
         */
        ButtonAction(int argNo, String argType) {
           super("Button");
           no = argNo; type=argType;
        }

        /** action performed
         * 
         */
		@Override
		public void actionPerformed(ActionEvent e) {
	    	MaintenanceData changeData = new MaintenanceData();

			switch(no) {
				case ActionDate:
          			JDateChooser cc = new JDateChooser(dialogDate, local); 
		  			cc.setWindowTitle(local.getBundleStr("maintenanceDate"));
					JDateChooser.showDialog(cc);
	                setDate(cc.getSelection());
					return;
					
				case ActionSubreport:
					actAction = ActionReport;
					typeCB.setSelectedItem(type);
					return;
          			
				case ActionDelete:
		  			// check which type table entry has been selected
		  			if (entries.getSelectedIndex() >= 0) {
		  				Object[] message = new Object[1];
		  				message[0] = new JLabel(local.getBundleStr("maintenanceDelReally"));
		  				// The dialog's first option deletes the selected entry, the second opens
		  				// the filtered bulk delete.
		  				Object[] options = local.getBundleStr("maintenanceDeleteSelect").split(",");
		  				int ret = JOptionPane.showOptionDialog(MaintenanceView.this, message, 
		  						local.getBundleStr("maintenanceDel"), 
		  						JOptionPane.DEFAULT_OPTION, 
		  						JOptionPane.INFORMATION_MESSAGE, 
		  						null, options, options[0]); 
		  				if (ret == JOptionPane.YES_OPTION) {
		  	                maintenance.entries.remove(entries.getSelectedIndex());
	  	  					updateListData(maintenance.entries);
	  	  					maintenance.saveMaintenance();  // store data back to disk
	  	  					
	  	  					infoPanel.removeAll();
	  	  					infoPanel.updateUI();
		  				}
		  				else if (ret == JOptionPane.NO_OPTION) {
		  					deleteSpecial();
		  				}
		  			}
		  			else {
		  				// try to establish some special handling:
		  				deleteSpecial();
		  			}
					return;
					
				case ActionReport:
				case ActionGraph:
	  				MaintenanceData selEntry = new MaintenanceData();
	  				selEntry.reason = (String) typeCB.getSelectedItem();
	  				selEntry.equip = (String) equipCB.getSelectedItem();
	  				if (no == ActionReport) {
	  					// Report on "all" shows the overview of all types for the equipment; any
	  					// other type shows its detail table.
	  					if (selEntry.reason.equals(local.getBundleStr("maintenanceAll")))
	  						reportOverview(selEntry, selEntry.reason);
	  	  				else reportTableAndGraph(0, selEntry);
	  	  				actAction = ActionReport;
	  				}
	  				else {
  	  					reportTableAndGraph(1, selEntry);
  	  					actAction = ActionGraph;
	  				}
					return;
				case ActionNew:
					break;
      			// Modify without a selection shows an error instead of opening an empty dialog.
      			case ActionModify:
      				if (entries.getSelectedIndex() >= 0) 
      					changeData = (MaintenanceData)maintenance.entries.get(entries.getSelectedIndex());
      				else { 
      					errorMessage();
      					return; 
      				}
      				break;
				case ActionAlarm:
					break;
				case ActionImport: {
		            String name = "maintenance_export.dat";
					// Create a BxpFileChooser
					BxpFileChooser chooser = new BxpFileChooser(settings.getDataDirectory());
					chooser.setSelectedFile(new File(name));
					// Show the file selector
					if (chooser.showOpenDialog(MaintenanceView.this, touchOptimized) == 0) {
			            // Extract the selected path
			            try { 
			            	name = chooser.getSelectedFile().getCanonicalPath(); 
			            } catch( Exception ex ) { return; }
			            if (name != null && name.trim().length() != 0) {
			      			try {
			      				model.syncMaintenanceFiles(name);
			      				InfoBox info = new InfoBox();
			      				Component frame = (Component) SwingUtilities.getRoot(MaintenanceView.this);
			      				info.setParent((JFrame) frame);
			      				info.showInfoBox(local.getImageIcon("infobox-logo"), local.getBundleStr("maintenanceImp") + " " + name);
			      			}
			      			catch( Exception ex2 ) {
			      				System.err.println( "Exception during sync maintenance");
			      			}
			            }
					}
					return;
				}
				case ActionExport: {
		            String name = "maintenance_export.dat";

					// Create a BxpFileChooser
					BxpFileChooser chooser = new BxpFileChooser(settings.getDataDirectory());
					chooser.setSelectedFile(new File(name));
					// Show the file selector
					if (chooser.showSaveDialog(MaintenanceView.this, touchOptimized) == 0) {
			            // Extract the selected path
			            try { 
			            	name = chooser.getSelectedFile().getCanonicalPath(); 
			            } catch( Exception ex ) { return; }
			            if (name != null && name.trim().length() != 0) {
		      				try {
		      					model.saveMaintenanceEntries(name);
		      					InfoBox info = new InfoBox();
		      					Component frame = (Component) SwingUtilities.getRoot(MaintenanceView.this);
		      					info.setParent((JFrame) frame);
		      					info.showInfoBox(local.getImageIcon("infobox-logo"), local.getBundleStr("maintenanceExp") + " " + name);
		      				}
		      				catch( Exception ex2 ) {
		      					System.err.println( "Exception during save maintenance");
		      				}
			            }
					}
					return;
				}
				default:
					return;
			}
		  	// Only new, modify and alarm fall through to the edit dialog; every other action
		  	// returned above.
		  	editEntry(changeData, no);
		}
	}

	/** set date values from calendar
	 * 
	 * @param d the date
	 */
	public void setDate(Calendar d) {
      	dayTF.setText(String.valueOf(d.get(Calendar.DATE)));
      	monthTF.setText(String.valueOf(d.get(Calendar.MONTH)+1));
      	yearTF.setText(String.valueOf(d.get(Calendar.YEAR)));
      	// The dialog date is a copy, so later changes to the passed calendar do not move the date
      	// chooser's start.
      	dialogDate = (Calendar) d.clone();
	}

	/** set date values from date string
	 * 
	 * @param argTok the date string
	 */
	public void setDate(String argTok) {
		// Expects "d.m.yyyy"; a string without two dots throws from substring or parseInt.
		int fp = argTok.indexOf(".");
		int lp = argTok.lastIndexOf(".");
		dayTF.setText(argTok.substring(0, fp));
		monthTF.setText(argTok.substring(fp+1, lp));
		yearTF.setText(argTok.substring(lp+1, argTok.length()));
        dialogDate = Calendar.getInstance();
        dialogDate.set(Calendar.YEAR, Integer.parseInt(yearTF.getText()));
        dialogDate.set(Calendar.MONTH, Integer.parseInt(monthTF.getText())-1);
        dialogDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayTF.getText()));
	}

	/** check maintenance alarms for all equipment
	 * 
	 * @param mtnVec the maintenance entries
	 */
	public void checkAlarms(List<MaintenanceData> mtnVec) {
		int traceEntry = Trace.entry(3, "MaintenanceDialog.checkAlarms()", "");
		
		// A German calendar is used for today; only the year, month and day fields are read from
		// it.
		Calendar todayDate = Calendar.getInstance(Locale.GERMANY);
		todayDate.setFirstDayOfWeek(Calendar.MONDAY);

	 	// Only type 1 entries are alarms; all others are maintenance entries and are skipped.
	 	for (MaintenanceData m : mtnVec) {
	 		// only alarm entries are checked
	 		if (m.getType() != 1) continue;
	 		Trace.entry(3, "checkAlarms", "check for " + m.equip);
	 		
	 		// only alarms whose date has been reached
			if (  (m.getYearInt() < todayDate.get(Calendar.YEAR)) ||
					((m.getYearInt() == todayDate.get(Calendar.YEAR)) && (m.getMonthInt() < todayDate.get(Calendar.MONTH)+1)) ||
					((m.getYearInt() == todayDate.get(Calendar.YEAR)) && (m.getMonthInt() == todayDate.get(Calendar.MONTH)+1) && (m.getDayInt() <= todayDate.get(Calendar.DAY_OF_MONTH)))
				) {
				// compute last known status of db
				int initDst = 0;
				// Equipment "-" or unknown equipment falls back to the fixed start date and zero
				// initial distance, so the summary counts from the earliest possible date.
				String eqDate = InitDate;
				if (!m.equip.equals("-")) {
					EquipData equip = settings.getEquipment(m.equip);
					if (equip != null) {
						eqDate = equip.getDate();
						initDst = equip.getInitDst();
					}
				}
				MtnLogEntry res = model.summaryLastMaintenanceEntry(maintenance, m, eqDate, initDst, "-");

				// did current status exceed alarm state?
				if (m.getDistance() <= res.getDst()) {
					Object[] options = local.getBundleStr("maintenanceAlarmSelect").split(",");
					Object[] message = new Object[1]; 
					
					String htmlMessage =
			  			"<html><body>" + 
			  			"<img src='" + local.getImageURL("warning-small") + "'>&nbsp;" +
						"<b>" + local.getBundleStr("maintenanceAlarmMessage") + "</b><br><br>" +
						"<b>" + local.getBundleStr("maintenanceType") + ":</b>&nbsp;" + m.reason + "&nbsp;<br>" +
						"<b>" + local.getBundleStr("Equip") + ":</b>&nbsp;" + m.equip + "&nbsp;<br>" +
			  			"<b>" + local.getBundleStr("diagramLabelDST") + ":</b>&nbsp;" + String.valueOf((int)res.getDst()) + " km" + "&nbsp;<br><br>" +
			  			"</body></html>";
					message[0] = new JLabel(htmlMessage);
					int ret = JOptionPane.showOptionDialog(this, message, 
							local.getBundleStr("maintenanceAlarmTitle"), 
 							JOptionPane.DEFAULT_OPTION, 
 							JOptionPane.INFORMATION_MESSAGE, 
 			                null, options, options[0]); 
					
					// the second option stops checking further alarms
					if (ret == JOptionPane.NO_OPTION) break;
				}
			}
	 	}
 		Trace.exit(traceEntry);
	}

	/** update the data in the list
	 * 
	 * @param mtnVec the maintenance entries
	 */
	private void updateListData(List<MaintenanceData> mtnVec) {
		int traceEntry = Trace.entry(3, "MaintenanceDialog.updateListData()", "");
		// suppress event updates
		equipCB.removeActionListener(actionEquip);
		typeCB.removeActionListener(actionType);
		
		// clear fields
		equipCB.removeAllItems();
		typeCB.removeAllItems();
		
		// now refill the combo boxes	
		typeCB.addItem(local.getBundleStr("maintenanceAll"));
		fillEquipCB(equipCB, 0, dummy, true);
		fillTypeCB(typeCB, 0, dummy);
			
		Vector<String> tmp = new Vector<String>();
	 	for (MaintenanceData m : mtnVec) {
			String elemStr = m.date +" "+m.equip +" "+m.reason;
			Trace.out(3, traceEntry, elemStr);
			if ((m.comment != null) && (m.comment.length() > 0)) {
				elemStr += " (" + m.comment + ")";
			}
		
			// Alarm rows end with "[distance]"; the cell renderer relies on that trailing bracket
			// to show the alarm icon.
			if (m.getType() == 1) {
				elemStr += " [" + String.valueOf(m.getDistance()) + "]"; 
			}
			tmp.add(elemStr);
		}
	 	entries.setListData(tmp);  // live display of all entries
		entries.updateUI();
		
		// all done, enable events
		suppressUpdate = false;
		equipCB.addActionListener(actionEquip);
		typeCB.addActionListener(actionType);
		Trace.exit(traceEntry);
	}
	
	/** fill the type combo box with all known maintenance types
	 * 
	 * @param argTypeCB the combo box
	 * @param no the action number
	 * @param changeData the entry to select
	 */
	void fillTypeCB(JComboBox argTypeCB, int no, MaintenanceData changeData) {
		List<String> typenames = new ArrayList<String>();
		MaintenanceData t2 = new MaintenanceData();
		for (int i = 0; i < maintenance.entries.size(); i++) {
			t2 = maintenance.entries.get(i);
			if (!typenames.contains(t2.reason)) typenames.add(t2.reason);
		}

		// Fewer than MIN_TYPES distinct reasons are topped up with the default types from the
		// bundle list, skipping duplicates.
		if (typenames.size() < MIN_TYPES) {
			// add a few types 
			StringTokenizer strTok = new StringTokenizer(local.getBundleStr("maintenanceTypes"), ",");
			while (strTok.hasMoreTokens()) {
				String tok = strTok.nextToken();
				if (!typenames.contains(tok)) typenames.add(tok);
			}
		}
		for (int j = 0; j < typenames.size(); j++) {
			argTypeCB.addItem((String) typenames.get(j));
		}
		// A new entry selects the first type; otherwise the entry's reason is selected, or the
		// selection stays unchanged if the reason is not listed.
		if (no == ActionNew) argTypeCB.setSelectedIndex(0);
		else argTypeCB.setSelectedItem(changeData.reason);
	}

	/** fill the equipment combo box
	 * 
	 * @param argEquipCB the combo box
	 * @param no the action number
	 * @param changeData the entry to select
	 * @param mode true to skip rejected equipment
	 * 
	 * @return the number of equipment entries
	 */
	int fillEquipCB(JComboBox argEquipCB, int no, MaintenanceData changeData, boolean mode) {
		List<String> equips = new ArrayList<String>();
		Iterator<EquipData> it = settings.getEquipments().iterator();
		while (it.hasNext()) {
			EquipData equip = it.next();
			String actEquip = settings.getName(equip.getName());
			// With mode true, rejected equipment is skipped; display names are deduplicated.
			if ((equip.isRejected() && mode) || equips.contains(actEquip)) continue;
			equips.add(actEquip);
		}
		// keep the equipment of the entry even if it is not available anymore
		if ((changeData.equip != null) && (changeData.equip.length() > 0) && !equips.contains(changeData.equip)) {
			equips.add(changeData.equip);
		}
		for (int i = 0; i < equips.size(); i++) {
			argEquipCB.addItem((String) equips.get(i));
		}
		// "-" is always added last and is not counted in the returned size, so 0 means only "-" is
		// available.
		argEquipCB.addItem("-");
		if (no == ActionNew) argEquipCB.setSelectedIndex(0);
		else argEquipCB.setSelectedItem(changeData.equip);
		return equips.size();
	}
	
	/** action to be taken on combo box change
	 * 
	 */
	class ComboAction extends AbstractAction {
		private static final long serialVersionUID = 3093974924571445077L;
		/** the combo box number */
		private int no = 0;

		/** constructor
		 * 
		 * @param argNo the number
		 */
		ComboAction(int argNo) {
			super("Combo");
			no = argNo;
		}

		/** action to be taken on action performed
		 * 
		 * @param e action event
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			if (!suppressUpdate) {
				// An equipment change resets the type to "all"; suppressUpdate guards against this
				// programmatic change triggering a second report.
				if (no == 0) {
			  		suppressUpdate = true;
	
			  		// prevent reports interferences from types
			  		typeCB.setSelectedIndex(0);
				}

				// repaint the view according to the current selection
  				MaintenanceData selEntry = new MaintenanceData();
  				selEntry.reason = (String) typeCB.getSelectedItem();
  				selEntry.equip = (String) equipCB.getSelectedItem();
				// "All" shows the per-type overview; otherwise the last chosen mode picks table or
				// graph.
				if (selEntry.reason.equals(local.getBundleStr("maintenanceAll"))) {
  						reportOverview(selEntry, selEntry.reason);
	  					suppressUpdate = false;
  						return;
				}
				if (actAction == ActionGraph) reportTableAndGraph(1, selEntry);
				else reportTableAndGraph(0, selEntry);
				suppressUpdate = false;
			}
		}
	}

	/** renderer showing an icon per list entry */
    private class LogoCellRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = -5004170817479837491L;

	/** set the alarm icon for alarm entries, the tool icon otherwise */
        @Override
        public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
           
        	  Component ret = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        	  if (value instanceof String) {
        		  String strValue = (String) value;
        		  // check [xxx]
        		  if ((strValue.indexOf("[")>0) && (strValue.indexOf("]")==strValue.length()-1)) {
        			  setIcon(alarmIcon);
        		  }
        		  else {
        			  setIcon(toolIcon);
        		  }
        	  }
        	  return ret;
        }
    }
}
