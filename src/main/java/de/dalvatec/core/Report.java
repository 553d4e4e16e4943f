/*
 * Builds one statistics view over the tour log, picked by the report number given to the
 * constructor. The view can be a pie, bar, line, dial or scatter chart, a table, a search form, a
 * running-pace planner or a gear calculator. The constructor records the settings and equipment,
 * then createReport adds the filter combo boxes that report needs and calls update, which empties
 * the main panel and dispatches on that number to a reportN method. Most reportN methods turn the
 * shared selection fields (year, value, area, activity, equipment, checked categories) into a
 * filter table through the addXFilter helpers and ask the data model for sums or per-tour lists.
 * Combo and button actions change those fields and call update again, so the whole view is rebuilt
 * on every change; userDialog places the panel in its own frame.
 */
package de.dalvatec.core;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.ui.HmComboBox;
import de.dalvatec.core.ui.KmComboBox;
import de.dalvatec.core.ui.ModeComboBox;
import de.dalvatec.datamodel.PowerCalc;
import de.dalvatec.datamodel.TourEntry;
import de.dalvatec.datamodel.TourLogsDataChangeEvent;
import de.dalvatec.datamodel.TourLogsDataChangeListener;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.graphic.BarChart;
import de.dalvatec.graphic.LineChart;
import de.dalvatec.graphic.WorldMapPanel;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.BxpProgressBar;
import de.dalvatec.ui.CheckComboRenderer;
import de.dalvatec.ui.CheckComboStore;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIManager;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Activity;
import de.dalvatec.util.Category;
import de.dalvatec.util.CategoryGroup;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.LinkLabel;
import de.dalvatec.util.RitzelRechner;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialCap;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.StandardGradientPaintTransformer;
import org.jfree.util.Rotation;

/**
 * Panel holding one report; the number stored in no stays fixed after createReport, while the sel*
 * fields and the category combo hold the current filter choice that each rebuild reads.
 */
public class Report extends BxpPanel implements TourLogsDataChangeListener {

	private static final long serialVersionUID = 3702010164333067690L;

	/**
	 * Owner component for error and info dialogs and for the Top 50 progress bar.
	 */
	private Component parent;
	/**
	 * Equipment data keyed by exact equipment name, filled once in the constructor; report3,
	 * report4 and report6 look up each tour's equipment here before the power calculation, and an
	 * unknown name yields null.
	 */
	private Hashtable<String, EquipData> equips; 
	/**
	 * Static, so it is shared by every Report instance; each constructor sets it again from
	 * Settings.
	 */
	private static Localizer local;
	/**
	 * Search form state kept in static fields, so a search report opened later starts with the
	 * last terms; SearchThread.done stores them and the reset button clears them.
	 */
	private static String searchName = "";
	private static boolean searchExt = false;
	private static int searchKm = 0;
	private static int searchHm = 0;
	/**
	 * Gate for createRechercheTable: rows are filled only while it is true, which SearchThread
	 * sets just around the table build, so any other build gives a table with headers only.
	 */
	private static boolean searchPressed = false;
	/**
	 * Colours for ActYearRenderer's normal rows; report6 overwrites fontcol and backcol with the
	 * table's own defaults before any row is painted.
	 */
	static Color fontcol = Color.BLACK;
	static Color recordcol = Color.RED;
	static Color formulacol = Color.BLUE;
	static Color backcol = Color.WHITE;
	/**
	 * 0 shows the first world map in report20, any other value the second; the more button toggles
	 * it between 0 and 1 and rebuilds.
	 */
	private int moreThanWorld = 0;
	
	/**
	 * Empty means no year filter; otherwise it is a year as text, which isNotSelectedYear parses
	 * as an int and addYearFilter passes on unchanged.
	 */
	private String selYear = "";
	/**
	 * Measure the pie charts show: it is compared with the localized DST, HM and TM labels and
	 * anything else counts tours; the constructor replaces this initial value with the localized
	 * DST label.
	 */
	private String selValue = "DST";
	/**
	 * For area, equipment and activity, the empty string means no filter; the combo actions and
	 * the reports map the "all" items back to empty.
	 */
	private String selArea = "";
	private String selEquipment = "";
	private String selActivity = "";
	/**
	 * Profile value of the row last clicked in the selection dialog, read through
	 * getSelectedEntry; empty when nothing was clicked.
	 */
	private String selEntry = "";
	/**
	 * Size shared by all filter combos; the constructor makes it taller for touch use.
	 */
	private Dimension comboDim = new Dimension( 130, 20 );
	/**
	 * Report number set in createReport; update dispatches on it and several layout and frame
	 * choices depend on it.
	 */
	private int no = 0;
	/**
	 * Starts from the model's current activity and is changed by the activity combo; it picks the
	 * unit text and the score formula in report21.
	 */
	private int avsType = 0; // 0: km/h; 1: min/km

	/**
	 * Component names let the single ComboAction class tell the combo boxes apart; the equipment
	 * filter combo and the gear calculator's bike combo both use COMBO_BIKES.
	 */
	private final String COMBO_YEARS = "Years";
	private final String COMBO_VALUE = "Value";
	private final String COMBO_AREA = "Area";
	private final String COMBO_ACTIV = "Activ";
	private final String COMBO_BIKES = "Bikes";
	private final String COMBO_CATEG = "Categories";
	private final String COMBO_FAVOR = "Favorites";
	private final int PIE_WIN_W = 300;
	private final int PIE_WIN_H = 300;
	/**
	 * Legend entries per column: entries 1 to 12 go east of a pie, 13 to 24 west, and in report1
	 * any further ones go south.
	 */
	private final int LEGEND_SIZE= 12;
	private final int FONT_OFFS = -2;
	private final int DIM_X = 120;
	/**
	 * Search text field and extended-search check box, refilled from the static search fields each
	 * time report13 runs.
	 */
	private InputField recherche = new InputField( 12 );
	private JCheckBox rechercheExt;
	private JLabel rechercheProcess = new JLabel(" ");
	private JButton activateSearch, exitButton, gotoButton, moreButton;
	private Icon empty, process;

	/**
	 * Editable distance list for the run planner; its entries are the race constants as text, e.g.
	 * "42.195", and any typed value is parsed with Float.parseFloat in report14.
	 */
	private JComboBox raceDst = new JComboBox();
	/**
	 * Run planner inputs: pace as minutes and seconds, speed in km/h, a target time as hours,
	 * minutes and seconds, and a best 10 km time in the same form; report14 reads, clamps and
	 * rewrites them on each rebuild.
	 */
	private InputField raceAV1mm = new InputField("0", 2, FONT_OFFS, 1);
	private InputField raceAV1ss = new InputField("0", 2, FONT_OFFS, 1);
	private InputField raceAV2 = new InputField("0", 5, FONT_OFFS, 2);
	private InputField raceTMhh = new InputField("0", 2, FONT_OFFS, 1);
	private InputField raceTMmm = new InputField("0", 2, FONT_OFFS, 1);
	private InputField raceTMss = new InputField("0", 2, FONT_OFFS, 1);
	private InputField raceTMhh2 = new InputField("0", 2, FONT_OFFS, 1);
	private InputField raceTMmm2 = new InputField("0", 2, FONT_OFFS, 1);
	private InputField raceTMss2 = new InputField("0", 2, FONT_OFFS, 1);
	
	/**
	 * Minimum distance and climb for the search; their items are numbers as text, parsed in
	 * createRechercheTable.
	 */
	private KmComboBox kmFilter;
	private HmComboBox hmFilter;
	/**
	 * Cleared and refilled by update on every change of selection.
	 */
	private JPanel mainpanel; 
	/**
	 * Built once in createReport and put back by update, so the filter combos and their state
	 * survive each rebuild.
	 */
	private JPanel combopanel = new JPanel();
	private JFrame reportFrame;
	/**
	 * Shared by the table reports, the search and the selection dialog; rowSelected and
	 * SearchThread.done read whichever table was built last.
	 */
	private JTable reportTable;
	/**
	 * Model of the last table built; rowSelected reads the key from the model rather than the view
	 * because report6 removes its key column from the view.
	 */
	private NoEditModel reportModel;
	/**
	 * Created only by report15; once it exists, the COMBO_BIKES action drives the calculator
	 * instead of the equipment filter.
	 */
	private RitzelRechner ritzelRechner;
	private JComboBox ritzelCombo;
	/**
	 * Check combo of categories; createCategoryCombo replaces this instance, and
	 * addCategoryFilter, report17, the favorites and the save button read its item states.
	 */
	private JComboBox category = new JComboBox();
	/**
	 * Editable combo of saved category groups, built only for the category pie report.
	 */
	private JComboBox favorites = new JComboBox();
	
	/**
	 * Race distances in km; report12 and report22 use them as lower bounds of the distance
	 * classes, and raceDst lists them.
	 */
	private final double Run5km = 5;
	private final double Run5miles = 5.6;
	private final double Run10km = 10;
	private final double RunMarathon = 42.195;
	private final double RunMaraHalf = 21.0975;
	private final double RunUltra = 80;
	
	/**
	 * Saved category groups, loaded when the favorites combo is built; ComboAction and the save
	 * and delete buttons look groups up here by name.
	 */
	private Vector<CategoryGroup> categorySettings;
	/**
	 * The save button refuses this name, so no stored group uses it.
	 */
	private final String DefaultName = "Default"; // allways the name of the unused, preselected category combo box item
	/**
	 * Background for the line and bar charts, taken from the settings in the constructor.
	 */
	private Color reportColor = new Color(110,110,110);
	private final Dimension reportGraphicSize = new Dimension(680,300);
	
	/**
	 * Data source for every report; set through setModel in the constructor before anything is
	 * built.
	 */
	private TourLogsDataModel model = null;

	/**
	 * Report numbers passed to the constructor; createReport and update switch on them.
	 */
	private static final int RepEquipDia = 1;
	private static final int RepWorkouts = 2;
	private static final int RepPowerTab = 3;
	private static final int RepPowerDia = 4;
	private static final int RepAVSDia   = 5;
	private static final int RepTop50    = 6;
	private static final int RepForecast = 7;
	private static final int RepHRDia    = 8;
	private static final int RepHRTab    = 9;
	private static final int RepCCDia    = 10;
	private static final int RepActDia   = 11;
	private static final int RepRunBestTab = 12;
	private static final int RepSearch   = 13;
	private static final int RepRunPlanner = 14;
	private static final int RepChainwheel = 15;
	private static final int RepTempDia  = 17;
	private static final int RepCatDia   = 18;
	private static final int RepSelect   = 19;
	private static final int RepWeightDia= 20;
	private static final int RepMinHRDia = 21;
	private static final int RepWorldDia = 22;
	private static final int RepAVSHRDia = 23;
	private static final int RepRunBestDia = 24;	
	private static final int RepScatterDia = 25;

	/**
	 * Action codes for ButtonAction in its first mode; the second mode uses a tour key instead.
	 */
	private static final int ButRecherche= 1;
	private static final int ButReset    = 2;
	private static final int ButRaceAV1  = 3;
	private static final int ButRaceAV2  = 4;
	private static final int ButRaceTM   = 5;
	private static final int ButChainHelp= 6;
	private static final int ButChainSave= 7;
	private static final int ButRace10   = 8;
	private static final int ButCall12   = 9;
	private static final int ButGoto     = 10;
	private static final int ButMore     = 11;
	private static final int ButSaveFav  = 12;
	private static final int ButDelFav   = 13;
	
	/**
	 * Prepares shared state before building: the touch combo height, the localized DST label as
	 * default measure and the equipment map. The model is set before createReport because the
	 * year, area and activity combos query it while being built.
	 */
	public Report( Component parentComp, TourLogsDataModel dataModel, int no, Settings appSettings ){
		
		// Get settings
		// ------------
		super("Report", appSettings);
		// Taller combos when the inherited touch flag is set.
		if( touchOptimized ) {
			comboDim = new Dimension( 130, 24 ); // 24, falls Touch Version
		}
		parent = parentComp;
		local = Settings.getLocal();
		equips = new Hashtable<String, EquipData>();
		reportColor = settings.getDiagramBgColor();
		kmFilter = new KmComboBox();
		hmFilter = new HmComboBox();
		
		// Longest race first, so index 0 makes the marathon the default planner distance.
		raceDst.addItem( String.valueOf(RunMarathon) );
		raceDst.addItem( String.valueOf(RunMaraHalf) );
		raceDst.addItem( String.valueOf(Run10km) );
		raceDst.addItem( String.valueOf(Run5miles) );
		raceDst.addItem( String.valueOf(Run5km) );
		raceDst.setSelectedIndex(0);
		raceDst.setEditable( true );
		rechercheExt = new JCheckBox( local.getBundleStr("reportRechercheExt") );
		// Reset here because the flag is static and a former search may have left it set.
		searchPressed = false;
		selValue = local.getBundleStr("diagramLabelDST");

		// Equipment sharing a name overwrite the earlier map entry.
		Iterator<EquipData> it = settings.getEquipments().iterator();
		while( it.hasNext() ) { 
			EquipData equip = (EquipData) it.next();
			String actName = equip.getName();
			equips.put( actName, equip );
		}
		// Set model
		// ---------
		this.setModel( dataModel );
		// The model has to be set first; the speed unit starts from the model's current activity.
		avsType = model.getActAVSType();
		
		// Create report
		// -------------
		empty = new EmptyIcon();
		process = new ImageIcon(local.getImageURL("process-small"));
		rechercheProcess.setIcon( empty );
		// Builds the layout and the first report; for RepSelect this already opens the modal
		// selection dialog, so the constructor returns only after it closes.
		this.createReport(no);
		
	}

	/**
	 * Lays out the panel once: the exit, goto and more buttons, the filter combos picked by report
	 * number, a first call to update and a five-cell button row at the bottom.
	 */
	private void createReport( int reportNo )
	{

		setLayout(new BorderLayout());
		mainpanel = new JPanel();
		mainpanel.setLayout(new BoxLayout(mainpanel, BoxLayout.Y_AXIS));

		// Exit button
		// ------------
		exitButton = new JButton( new ImageIcon( local.getImageURL("application-exit-large") ) );
		// Closes the frame made by userDialog, so that method has to have run before the button is
		// used.
		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reportFrame.dispose();
			}
		});

		// Goto button
		// ------------
		gotoButton = new JButton( new ImageIcon( local.getImageURL("redo-large") ) );

		// More button
		// ------------
		moreButton = new JButton( "..." );
		moreButton.addActionListener( new ButtonAction( ButMore ) );

		// Stored before update runs, since update dispatches on it.
		no = reportNo;
		
		// Add combo selections
		combopanel.setLayout(new BoxLayout(combopanel, BoxLayout.Y_AXIS));
		// Year filter for all reports except the forecast, heart rate table, run planner and gear
		// calculator.
		if( no!=RepForecast && no!=RepHRTab && no!=RepRunPlanner && no!=RepChainwheel ) {
			combopanel.add( createFilterCombo(1,no) ); // Jahr filter
		}
		// Measure filter only for the three pie reports.
		if( no==RepEquipDia || no==RepActDia || no==RepCatDia ) {
			combopanel.add( createFilterCombo(2,no) ); // Value filter (DST, HM ...)
		}
		// Area filter for the per-tour charts and tables that call addAreaFilter.
		if( no==RepPowerTab || no==RepPowerDia || no==RepAVSDia || no==RepHRDia || 
				no==RepCCDia || no==RepRunBestTab || no==RepMinHRDia || no==RepWorldDia || 
				no==RepAVSHRDia || no==RepRunBestDia || no==RepScatterDia ) {
			combopanel.add( createFilterCombo(3,no) ); // Area filter	
		}
		// Activity filter for all but the forecast, activity pie, run planner, gear calculator and
		// weight chart.
		if( no!=RepForecast && no!=RepActDia && no!=RepRunPlanner && no!=RepChainwheel && no!=RepWeightDia ) {
			combopanel.add( createFilterCombo(4,no) ); // Activity filter
		}
		// Category filter for all but the forecast, run planner, gear calculator and weight chart.
		if( no!=RepForecast && no!=RepRunPlanner && no!=RepChainwheel && no!=RepWeightDia ) {
			combopanel.add( createFilterCombo(5,no) ); // Category filter
		}
		// Equipment filter for the reports that call addEquipmentFilter.
		if( no==RepEquipDia || no==RepTop50 || no==RepCatDia || no==RepHRDia || 
			no==RepWorkouts || no==RepPowerTab || no==RepPowerDia || no==RepAVSDia || no==RepCCDia || 
			no==RepRunBestTab || no==RepMinHRDia || no==RepWorldDia || no==RepAVSHRDia || 
			no==RepRunBestDia || no==RepScatterDia ) {
			combopanel.add( createFilterCombo(6,no) ); // Equipment filter
		}
		// The favorites row exists only for the category pie, so categorySettings stays null in
		// all other reports.
		if( no==RepCatDia ) {
			combopanel.add( createFilterCombo(7,no) ); // Categorys (favorites)
		}
		// First build; the combos exist by now, so their preselections already set the selection
		// fields the report reads.
		update();
		
		// Create panels
		// -------------
		add(mainpanel, BorderLayout.CENTER);
		add(new JLabel(" "), BorderLayout.EAST);
		add(new JLabel(" "), BorderLayout.WEST);
		
		JPanel south = new JPanel();
		south.setLayout(new GridLayout(1,5) );
		
		// Table reports get exit on the left and goto on the right, the world map gets the more
		// button on the right, and all others centre the exit button in the five-cell row.
		if( no == RepPowerTab || no == RepTop50 || no == RepSearch ) {
			south.add( exitButton );
			south.add( new JLabel() );
			south.add( new JLabel() );
			south.add( new JLabel() );
			south.add( gotoButton );
		} else if( no == RepWorldDia ) {
			south.add( exitButton );
			south.add( new JLabel() );
			south.add( new JLabel() );
			south.add( new JLabel() );
			south.add( moreButton );
		} else {
			south.add( new JLabel() );
			south.add( new JLabel() );
			south.add( exitButton );
			south.add( new JLabel() );
			south.add( new JLabel() );
		}
		
		add(south, BorderLayout.SOUTH);
		
	}  
	
	/**
	 * Returns a one-row panel with label, control and a spacer for filter kinds 1 to 7; any other
	 * kind gives only the spacer. Kind 7 builds the favorites editor with save and delete buttons.
	 */
	private JPanel createFilterCombo( int filterNo, int repNo )
	{
		
		JPanel textcombo = new JPanel();
    	textcombo.setLayout( new GridLayout(1,3) );
    		
    	JPanel favoritesPanel;
    	JRadioButton saveSettingsButton, deleteSettingsButton;
    	JPanel buttonPanel;

    	switch( filterNo ) {
    	
    		case 1:
    			textcombo.add( new JLabel( local.getBundleStr("reportYear") ) );
    			textcombo.add( createYearCombo(repNo) );
    			break;
    		case 2:
    			textcombo.add( new JLabel( local.getBundleStr("reportMode") ) );
    			textcombo.add( createValueCombo( repNo ) );
    			break;
    		case 3:
    			textcombo.add( new JLabel( local.getBundleStr("reportArea") ) );
    			textcombo.add( createAreaCombo() );
    			break;
    		case 4:
    			textcombo.add( new JLabel( local.getBundleStr("reportActivity") ) );
    			textcombo.add( createActivityCombo() );
    			break;
    		case 5:
    			textcombo.add( new JLabel( local.getBundleStr("reportCategory") ) );
    			textcombo.add( createCategoryCombo() );
    			break;
    		case 6:
    			textcombo.add( new JLabel( local.getBundleStr("reportEquipment") ) );
    			textcombo.add( createEquipmentCombo() );
    			break;
    		case 7:
    			// Favorites: the first item is the reserved default, followed by each saved
    			// category group by name.
    			favoritesPanel = new JPanel();
    			favoritesPanel.setLayout( new GridLayout(1,3) );
    			favorites.setName( COMBO_FAVOR );
    			favorites.setEditable( true );
    			favorites.addItem( DefaultName );
    			
    			categorySettings = settings.getCategorySettings();
    			for( int c = 0; c < categorySettings.size(); c++ ) { 
    				favorites.addItem( ( (CategoryGroup) categorySettings.elementAt(c) ).getName() );
    			}
				
    			saveSettingsButton = Utils.createRadioButton(local.getImageString("save-file-small"), "diagramSaveTooltip", new ButtonAction( ButSaveFav ) );
    			deleteSettingsButton = Utils.createRadioButton(local.getImageString("delete-file-small"), "diagramDeleteTooltip", new ButtonAction( ButDelFav ) );
    			textcombo.add( new JLabel( 
    				local.getBundleStr("diagramFavorites") + " (" +
    				local.getBundleStr("settings.CategoryTab.title") + "): "
    			) );
    			
    			favoritesPanel.add( favorites );
    			buttonPanel = new JPanel();
    			buttonPanel.setLayout( new BoxLayout(buttonPanel, BoxLayout.X_AXIS) );
    			buttonPanel.add( new JLabel(" ") );
    			buttonPanel.add( saveSettingsButton );
    			buttonPanel.add( new JLabel(" ") );
			    buttonPanel.add( deleteSettingsButton );
			    favoritesPanel.add( buttonPanel );
    			// Selection is set before the listener is added, so building runs no action.
    			favorites.setSelectedIndex(0);
    			favorites.addActionListener( new ComboAction() );
    			
    			// The inherited focus listener goes on the combo's editor text field, which is
    			// found among the combo's child components.
    			Component[] components = favorites.getComponents();
    			for( int j = 0; j < components.length; j++ ) {
    				if( components[j] instanceof JTextField ) {
    					JTextField tf = (JTextField) components[j];
    					tf.addFocusListener( focusListener );
    				}
    			}
    			textcombo.add( favoritesPanel );
    			break;
    			
    		default:
    			break;
    			
    	}
    	
    	textcombo.add( new JLabel("   ") );
    	return textcombo;
    	
	}
	
	/**
	 * Callback function whenever the TourLogsDataModel has changes.
	 */
	public void valueChanged( TourLogsDataChangeEvent e ) {

		int traceEntry = Trace.entry( 2, "BxpTable.valueChanged()", "" );
		Trace.exit( traceEntry );
	}
	
	// Setzt das BxpDataModel-Model
	// ----------------------------
	protected void setModel ( TourLogsDataModel newModel ) {
		int traceEntry = Trace.entry( 2, "Report.setModel()", "" );
		this.model = newModel;
		Trace.exit( traceEntry );
	}
	
	// Liefert das aktuelle Model
	// --------------------------
	protected TourLogsDataModel getModel () {
		return model;
	}

	/**
	 * Rebuilds the visible report from the current selection fields: clears mainpanel, puts the
	 * combo panel back on top when it holds any combo, then calls the report method for no. Report
	 * numbers without a case show only the combos.
	 */
	public void update() {
		
		int traceEntry = Trace.entry( 2, "Report.update()", "" );
		mainpanel.removeAll();
		if( combopanel.getComponentCount() > 0 ) {
			mainpanel.add( new JLabel( "  " ) );
			mainpanel.add( combopanel );
			mainpanel.add( new JLabel( "  " ) );
		}
		
		// Method names do not follow the constant numbers, e.g. RepCatDia runs report17 and
		// RepWorldDia runs report20.
		switch( no ) {
		
			case RepPowerTab:
				this.report3();
				break;
			case RepWorkouts:
				this.report2();
				break;
			case RepActDia:
				this.report11();
				break;
			case RepCatDia:
				this.report17();
				break;
			case RepTop50:
				this.report6();
				break;
			case RepForecast:
				this.report7();
				break;
			case RepAVSDia:
				this.report5();
				break;
			case RepPowerDia:
				this.report4();
				break;
			case RepHRTab:
				this.report9();
				break;
			case RepSelect:
				this.selectEntryDialog();
				break;
			case RepRunBestTab:
				this.report12();
				break;
			case RepSearch:
				this.report13();
				break;
			case RepRunPlanner:
				this.report14();
				break;
			case RepChainwheel:
				this.report15();
				break;
			case RepHRDia:
				this.report8();				
				break;
			case RepEquipDia:
				this.report1();
				break;
			case RepTempDia:
				this.report16();
				break;
			case RepWeightDia:
				this.report18();
				break;
			case RepCCDia:
				this.report10();
				break;
			case RepMinHRDia:
				this.report19();
				break;
			case RepWorldDia:
				this.report20();
				break;
			case RepAVSHRDia:
				this.report21();
				break;
			case RepRunBestDia:
				this.report22();
				break;
			case RepScatterDia:
				this.report23();
				break;
			default:
				break;
			
		}
		Trace.exit( traceEntry );
	}
	
	//	Equipment Pie Diagram
	//  ---------------------
	public void report1()
	{
		Vector<String> equipsVec = new Vector<String>();
		Vector<Integer> equipsInitDst = new Vector<Integer>();
		Vector<String> equipsAct = new Vector<String>();
		Vector<Color> equipCol = new Vector<Color>();
		Vector<Double> equipVal = new Vector<Double>();
		
		DefaultPieDataset dataset = new DefaultPieDataset();
		JPanel legend1 = new JPanel();
		legend1.setLayout( new BoxLayout(legend1, BoxLayout.Y_AXIS) );
		JPanel legend2 = new JPanel();
		legend2.setLayout( new BoxLayout(legend2, BoxLayout.Y_AXIS) );
		JPanel legend3 = new JPanel();
		legend3.setLayout( new BoxLayout(legend3, BoxLayout.Y_AXIS) );

		// Maps the "all" item back to empty, so addEquipmentFilter adds nothing.
		if( selEquipment.equals( local.getBundleStr("reportAllEquipments") ) ) {
			selEquipment = "";
		}
		// Get all equipments from settings
		// --------------------------------
		Iterator<EquipData> it = settings.getEquipments().iterator();
		while( it.hasNext() ) {
			EquipData equip = (EquipData) it.next();
			String actName;
			// A chosen equipment keeps raw names; otherwise names are grouped through
			// settings.getName, and the contains check keeps the first activity and initial
			// distance of each group.
			if( selEquipment.length() > 0 ) {
				actName = equip.getName(); 
			} else {
				actName = settings.getName( equip.getName() );
			}
			if( !equipsVec.contains(actName) ) {
				equipsVec.add( actName );
				equipsAct.add( equip.getActivity() );
				equipsInitDst.add( new Integer(equip.getInitDst()) );
			}
		}
		// With no equipment only the error title is added and no chart follows.
		if( equipsVec.size() == 0 ) { 
			mainpanel.add( this.createTitle( local.getBundleStr("errorNoEquip") ) );
		}
		int legendCnt = 1;
		int colIdx = 0;
		
		for( int i = 0; i < equipsVec.size(); i++ ) {
		
			String equipment = (String) equipsVec.elementAt(i);
			boolean skipEquip = false;
			
			// Falls ein Sportgerät innerhalb einer bestimmten Activity selektiert wurde
			// -------------------------------------------------------------------------
			if( selActivity.length() > 0 ) {
				if( selActivity.equals( (String) equipsAct.elementAt(i) ) ) {
				} else {
					colIdx--;
					skipEquip = true;
				}
			}
			if( !skipEquip ) {
			
				int hm = 0;
				int num = 0;
				double avgAVS = 0.0;
				double dst = 0.0;
				double time = 0.0;
				
				// Hole Summenfelder für aktuellen Zeitraum und Equipment
				// ------------------------------------------------------
				Hashtable<String, String> filter = new Hashtable<String, String>();
				addCategoryFilter( filter );
				addActivityFilter( filter );
				addYearFilter( filter );
				addEquipmentFilter( filter );
				// equipmentRealname narrows the summary to this one item on top of the shared
				// filters; equipmentActivity tells the model whether raw or grouped names are
				// used.
				filter.put( "equipmentRealname", equipment );
				if( selEquipment.length() > 0 ) {
					filter.put( "equipmentActivity", "true" );
				} else {
					filter.put( "equipmentActivity", "false" );
				}

				// A null result leaves the item out of the dataset, colours and legend, though its
				// colour step is still taken.
				Hashtable<String,Object> result = model.getUnitSummary( filter );
				if( result != null ) {
					dst = ( (Double) result.get("dst") ).doubleValue();
					hm = ( (Integer) result.get("hm") ).intValue();
					time = ( (Double) result.get("time") ).doubleValue();
					avgAVS = ( (Double) result.get("avgAVS") ).doubleValue();
					num = ( (Integer) result.get("num") ).intValue();
					
					// Add initial km to equipment km
					// ------------------------------
					if( selYear.length() == 0 ) {
						dst += (double) ( ( Integer) equipsInitDst.elementAt(i) ).intValue();
					}
					Color actCol = (Color) settings.getColors().elementAt(colIdx);
					String legendDesc = "<html><body><b>" + equipment + "</b><br><small>";
					
					// The slice value follows the measure combo; any measure other than DST, HM or
					// TM counts tours.
					if( selValue.equals( local.getBundleStr("diagramLabelDST") ) ) {
						dataset.setValue( equipment, dst );
					} else if( selValue.equals( local.getBundleStr("diagramLabelHM") ) ) {
						dataset.setValue( equipment, hm );
					} else if( selValue.equals( local.getBundleStr("diagramLabelTM") ) ) {
						dataset.setValue( equipment, time );
					} else {
						dataset.setValue( equipment, num );
					}
					equipCol.add( actCol );
					
					// The summary's avgAVS is divided by the tour count, e.g. 75 over 3 tours
					// gives 25; with zero tours it is left as it is.
					if( num > 0 ) {
						avgAVS = avgAVS / num;
					}
					if( selValue.equals("AVS") ) {
						equipVal.add( new Double(avgAVS) );
					}
					legendDesc += formatDouble( dst ) + "&nbsp;km&nbsp;&nbsp;";
					legendDesc += String.valueOf( hm ) + "&nbsp;hm&nbsp;&nbsp;";
					legendDesc += "ø&nbsp;" + formatDouble( avgAVS ) + "&nbsp;";
					if( this.avsType == 0 ) {
						legendDesc += "km/h";
					} else {
						legendDesc += "min/km";
					}
					legendDesc += "<br>&nbsp;</small></body></html>"; 
					// Legend entry 1 to 12 goes east, 13 to 24 west, the rest south.
					if( legendCnt <= LEGEND_SIZE ) {
						legend1.add( UIUtils.createLegendEntry(actCol, legendDesc, 11) );
					} else if( legendCnt > LEGEND_SIZE && legendCnt <= LEGEND_SIZE *2 ) {
						legend2.add( UIUtils.createLegendEntry(actCol, legendDesc, 11) );
					} else {
						legend3.add( UIUtils.createLegendEntry(actCol, legendDesc, 11) );
					}						
					legendCnt++;
				}
			} 
			// The colour index wraps to 0 at the end of the settings colour list.
			colIdx++;
			if( colIdx >= settings.getColors().size() ) {
				colIdx = 0;
			}
		}
		if( equipsVec.size() > 0 )
		{
			
			JFreeChart chart;
			// Dial branch: taken only when the measure is AVS and at least one average was
			// collected.
			if( selValue.equals("AVS") && equipVal.size() > 0 )
			{
				
				DialPlot dialplot = new DialPlot();
			    dialplot.setView(0.0D, 0.0D, 1D, 1D);
			    StandardDialFrame standarddialframe = new StandardDialFrame();
			    standarddialframe.setBackgroundPaint(Color.lightGray);
			    standarddialframe.setForegroundPaint(Color.darkGray);
			    dialplot.setDialFrame(standarddialframe);
			    GradientPaint gradientpaint = new GradientPaint(new Point(), new Color(255, 255, 255), new Point(), new Color(170, 170, 220));
			    DialBackground dialbackground = new DialBackground(gradientpaint);
			    dialbackground.setGradientPaintTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
			    dialplot.setBackground(dialbackground);
			    String legend = "km/h";
				if( avsType != 0 ) {
					legend = "min/km";
				}
			    DialTextAnnotation dialtextannotation = new DialTextAnnotation( legend );
			    dialtextannotation.setFont(new Font("Dialog", 1, 14));
			    dialtextannotation.setRadius(0.69999999999999996D);
			    dialplot.addLayer(dialtextannotation);
				
				for( int i = 0; i < equipVal.size(); ++i ) {
										
				    DefaultValueDataset datasetAVS = new DefaultValueDataset( ( (Double) equipVal.elementAt(i) ).doubleValue() );
				    dialplot.setDataset(i, datasetAVS);
				    System.out.println( i + ": " + ( (Double) equipVal.elementAt(i) ).doubleValue() );
				    // Scale from 0 to 50, starting at -120 degrees and sweeping 300 degrees
				    // clockwise, with a major tick every 5 and 4 minor ticks between.
				    StandardDialScale standarddialscale = new StandardDialScale(0D, 50D, -120D, -300D, 5D, 4);
				    standarddialscale.setTickRadius(0.88D);
				    standarddialscale.setTickLabelOffset(0.14999999999999999D);
				    standarddialscale.setTickLabelFont(new Font(Font.DIALOG, Font.PLAIN, 14));
				    dialplot.addScale(i, standarddialscale);
				    
				    // Pin i reads dataset i and is coloured like the equipment's legend entry.
				    DialPointer.Pin pin = new DialPointer.Pin(i);
				    pin.setRadius(0.66);
				    pin.setPaint( (Color) equipCol.elementAt(i) );
				    dialplot.addPointer(pin);
				}
				
				dialplot.mapDatasetToScale(1, 1);
			    DialCap dialcap = new DialCap();
			    dialcap.setRadius(0.040000000000000001D);
			    dialplot.setCap(dialcap);
				
				chart = new JFreeChart( local.getBundleStr("view.avs"), JFreeChart.DEFAULT_TITLE_FONT, dialplot, false);
				ChartPanel chartPanel = new ChartPanel(chart);
				chartPanel.setPreferredSize( new Dimension(260,200) );
				
			} else {
				
				// Pie branch: a 3D pie without labels or legend, since the legend panels beside it
				// carry the names and values.
				chart = ChartFactory.createPieChart3D(null, dataset, false, true, false);
				chart.setAntiAlias(true);
				chart.setTextAntiAlias(true);
				PiePlot3D plot = (PiePlot3D) chart.getPlot();
				plot.setBackgroundPaint( settings.getDiagramBgColor() );
				plot.setCircular(true,true);
				plot.setSectionOutlinesVisible(false);
				plot.setNoDataMessage("No data available");
				plot.setOutlineVisible(false);
				plot.setDirection( Rotation.ANTICLOCKWISE );
				plot.setLabelGenerator(null);
				plot.setStartAngle(0);
				plot.setInsets( RectangleInsets.ZERO_INSETS );
				plot.setDarkerSides(true);
				plot.setForegroundAlpha(0.75f);
	
				// Section i takes colour i of equipCol, which was filled together with the dataset
				// values and in the same order.
				for( int i = 0; i < dataset.getKeys().size(); ++i ) {					
					plot.setSectionPaint( (Comparable) dataset.getKey(i), (Paint) equipCol.elementAt(i) );
				}
				
			}

			JPanel app;
			app = new ChartPanel(chart);
			app.setPreferredSize( new Dimension(PIE_WIN_W,PIE_WIN_H) );
			
			// Legend columns sit east, west and south of the chart.
			JPanel piegraph = new JPanel();
			piegraph.setLayout(new BorderLayout(0,5));
			piegraph.add(app, BorderLayout.CENTER);
			piegraph.add(legend1, BorderLayout.EAST);
			piegraph.add(legend2, BorderLayout.WEST);
			piegraph.add(legend3, BorderLayout.SOUTH);
			// Unit suffix for the title; a tour count gets none.
			String ext = "";
			if( selValue.equals( local.getBundleStr("diagramLabelDST") ) ) {
				ext = " [km] ";
			} else if( selValue.equals( local.getBundleStr("diagramLabelHM") ) ) {
				ext = " [m] ";
			} else if( selValue.equals( local.getBundleStr("diagramLabelTM") ) ) {
				ext = " [h] ";
			}
			mainpanel.add( combopanel );
			mainpanel.add( this.createTitle( local.getBundleStr("report1Label") + ext ) );
			mainpanel.add(piegraph);			
		}
	}

	// 	Multi Unit Chart
	// ------------------
	public void report2()
	{
		String xaxisvalues = local.getBundleStr("trainAreas");
		de.dalvatec.graphic.ChartPanel chartPanel = new de.dalvatec.graphic.ChartPanel();
		chartPanel.setPreferredSize( reportGraphicSize );
		
		if( selEquipment.equals( local.getBundleStr("reportAllEquipments") ) ) {
			selEquipment = "";
		}
		
		BarChart chart = new BarChart(chartPanel, xaxisvalues);
		chart.setBgColor( reportColor );
		chart.showColorGradient(true);
		chart.setYAxisFactor10(true);
		mainpanel.add( this.createTitle( local.getBundleStr("reportUnits") ) );
		mainpanel.add(chartPanel);
		// One bar value per area, in the model's area order.
		double[] dstval = new double[model.getAreaValSize()];
		double[] hmval = new double[model.getAreaValSize()];
		for( int i = 0; i < model.getAreaValSize(); i++ )
		{
			double dst = 0;
			double hm = 0;
			double maxAVS = 0;
			double maxSpd = 0;
			
			// Hole Summenfelder für aktuelles Gebiet
			// --------------------------------------
			Hashtable<String, String> filter = new Hashtable<String, String>();
			addCategoryFilter( filter );
			addActivityFilter( filter );
			addYearFilter( filter );
			addEquipmentFilter( filter );
			// The area is set per loop pass on top of the shared filters.
			filter.put( "area", (String ) model.getAreaVal()[i] );
			Hashtable<String,Object> result = model.getUnitSummary( filter );
			if( result != null ) {
				dst = ( (Double) result.get("dst") ).doubleValue();
				hm = ( (Integer) result.get("hm") ).intValue();
				maxSpd = ( (Double) result.get("maxSpd") ).doubleValue();
				maxAVS = ( (Double) result.get("maxAVS") ).doubleValue();
			}
			
			// Each area row is framed with the area name as its title.
			TitledBorder b = new TitledBorder( new EtchedBorder(), model.getAreaVal()[i] );
			b.setTitleColor(Color.black);
						
			JPanel status = new JPanel();
			status.setBorder( b );
			status.setPreferredSize( new Dimension(560,40) );
			status.setLayout( new GridLayout(1,8) );
			
			status.add( Utils.createLabel( local.getBundleStr("diagramLabelDST") + ": ", Color.black) );
			status.add( Utils.createLabel( formatDouble(dst) + " km", settings.getChartColorDST() ) );
			status.add( Utils.createLabel( " " + local.getBundleStr("diagramLabelHM") + ": ", Color.black) );
			status.add( Utils.createLabel( String.valueOf((int) hm) + " m", settings.getChartColorHM() ) );
			status.add( Utils.createLabel( "  " + local.getBundleStr("bestAVS") + ": ", Color.black) );
			// The best average is shown as speed or, for pace activities, through formatAVS as
			// minutes and seconds.
			if( avsType == 0 ) {
				status.add( Utils.createLabel( formatDouble(maxAVS) + " km/h   ", Color.black) );
			} else {
				status.add( Utils.createLabel( formatAVS(maxAVS) + " min/km ", Color.black) );
			}
			status.add( Utils.createLabel( " " + local.getBundleStr("maxSPD"), Color.black) );
			if( avsType == 0 ) {
				status.add( Utils.createLabel( formatDouble(maxSpd) + " km/h  ", Color.black) );
			} else {
				status.add( Utils.createLabel( formatDouble(maxSpd) + " min/km", Color.black) );
			}
			mainpanel.add( status );
			
			dstval[i] = (float) dst;
			// Climb enters the chart divided by ten, e.g. 1200 m is drawn as 120.
			hmval[i] = hm / 10.0;
			
		}

		chart.addValues( local.getBundleStr("diagramLabelDST") + " [km]", "km", settings.getChartColorDST(), dstval );
		chart.addValues( local.getBundleStr("diagramLabelHM") + " [m]", "m", settings.getChartColorHM(), hmval );
		chartPanel.paint(chart);
		
	}

	// 	Power Tabelle
	//  -------------
	public void report3()
	{

		mainpanel.add( this.createTitle( local.getBundleStr("reportControl") ) );

		if( selEquipment.equals( local.getBundleStr("reportAllEquipments") ) ) {
			selEquipment = "";
		}

		// Get Tour Values
		// ---------------
		reportModel = new NoEditModel();

		String[] names = {
			"#", local.getBundleStr("diagramLabelDST"), local.getBundleStr("diagramLabelHM"),
			local.getBundleStr("diagramLabelTM"), local.getBundleStr("AVS"), 
			local.getBundleStr("Kcal"), local.getBundleStr("StgAV"), local.getBundleStr("reportStg"), 
			local.getBundleStr("reportPow"), "date", "key" };
			
		// One row buffer reused for every row; DefaultTableModel.addRow copies it into a new row
		// vector, so each row keeps its own values.
		Object[] data = new Object[names.length];
		
		for( int i = 0; i < names.length; i++ ) {
			reportModel.addColumn( names[i] );
		}

		// Hole Tour Eintragsfelder für aktuelles Gebiet
		// ---------------------------------------------
		Hashtable<String, String> filter = new Hashtable<String, String>();
		addCategoryFilter( filter );
		addActivityFilter( filter );
		addYearFilter( filter );
		addEquipmentFilter( filter );
		addAreaFilter( filter );
		// Attributes fetched for each tour, as PowerCalc reads them from the row table.
		Vector<Hashtable<String, Object>> result = model.getUnitMultiList( filter, "dst,hm,tm,time,avcc,temp,avs,date,equipment,persid,starthm,maxhm,weight,temp".split(",") );
		if( result != null ) {
			for( int j = 0; j < result.size(); j++ ) {
				Hashtable<String,Object> table = (Hashtable) result.elementAt(j);
				// PowerCalc gets the row, its equipment data (null for an unknown name) and the
				// settings; the Kcal and power fields are read after calc.
				PowerCalc power = new PowerCalc( table, (EquipData) equips.get( table.get("equipment") ), settings );
				power.calc();
				data[0] = String.valueOf(j + 1);
				data[1] = formatFloat( ( (Float) table.get("dst") ).floatValue() );
				data[2] = String.valueOf( ( (Integer) table.get("hm") ).intValue() );
				data[3] = table.get("tm");
				data[4] = formatFloat( ( (Float) table.get("avs") ).floatValue() );
				data[5] = formatDouble( power.Kcal );
				data[6] = formatDouble( power.avsStg ) + " %";
				data[7] = formatDouble( power.powerStg ) + " " + local.getBundleStr("Watt");
				data[8] = formatDouble( power.powerGes ) + " " + local.getBundleStr("Watt");
				data[9] = table.get("date");
				data[10] = table.get("persid");
				reportModel.addRow( data );
			}
		}
		
		reportTable = new JTable( reportModel );
		reportTable.getTableHeader().setReorderingAllowed( false );
		reportTable.addMouseListener( new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Double left-click opens the tour; getModifiers has to equal BUTTON1_MASK
				// exactly, so clicks with modifier keys are ignored.
				if( e.getModifiers() == MouseEvent.BUTTON1_MASK && e.getClickCount() > 1 ) {
					rowSelected( 9, 10, -1 );
				}
			}
		});
		// Check font size and change table row height 
		// -------------------------------------------
		if( settings.getDefaultFontSize() > 12 ) {
			int offs = settings.getDefaultFontSize() - 12;
			reportTable.setRowHeight( settings.getDefaultFontSize() + offs * 2 );
		}
		
		// Goto Button
		// -----------
		gotoButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rowSelected( 9, 10, -1 );
			}
		});

		// Set tables columns with and no border
		// -------------------------------------
		int columnCount = reportTable.getColumnCount(); 
		TableColumn column;
		for( int i = 0; i < columnCount; i++ ) {
			column = reportTable.getColumn( reportTable.getColumnName(i) );
			// Columns 9 and 10 are squeezed to zero width but stay in the view, where rowSelected
			// reads the date at index 9.
			switch( i ) {
			case 0: // 0: #
				column.setMaxWidth( 30 );
				column.setMinWidth( 30 );
				break;
			case 1:
			case 2:
				column.setMaxWidth( 80 );
				column.setMinWidth( 60 );
				break;
			case 3:
				column.setMaxWidth( 100 );
				column.setMinWidth( 80 );
				break;
			case 4:
				column.setMaxWidth( 60 );
				column.setMinWidth( 50 );
				break;
			case 5:
				column.setMaxWidth( 80 );
				column.setMinWidth( 60 );
				break;
			case 6:
				column.setMaxWidth( 80 );
				column.setMinWidth( 60 );
				break;
			case 9:
			case 10:
				column.setMaxWidth( 0 );
				column.setMinWidth( 0 );
				break;
			default:
				column.setMinWidth( 80 );
				break;
			}
		}

		reportTable.setCellSelectionEnabled( false );
		reportTable.setColumnSelectionAllowed( false );
		reportTable.setRowSelectionAllowed( true );
		reportTable.setShowGrid( true );
		JScrollPane scrollpane = new JScrollPane( reportTable );
		scrollpane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
		scrollpane.setPreferredSize(new Dimension(600,400));

		mainpanel.add( scrollpane );
		
	}
	
	//	Power Diagram
	// ---------------
	public void report4()
	{
		
		double maxPower = 0;
		boolean showAVPower = false;

		if( selEquipment.equals( local.getBundleStr("reportAllEquipments") ) ) {
			selEquipment = "";
		}
		
		de.dalvatec.graphic.ChartPanel chartPanel = new de.dalvatec.graphic.ChartPanel();
		chartPanel.setPreferredSize( reportGraphicSize );

		LineChart chart = new LineChart(chartPanel, new String(""));
		chart.setBgColor( reportColor );
		chart.setShowSymbol( false );
		chart.showLegendAtAxis( false );
		
		Vector<Double> powerVecStg = new Vector<Double>();
		Vector<Double> powerVecGes = new Vector<Double>();
		Vector<Double> powerVecAV = new Vector<Double>();
		
		// Get Tour Values detailed from area selection
		// --------------------------------------------
		Hashtable<String, String> filter = new Hashtable<String, String>();
		addCategoryFilter( filter );
		addActivityFilter( filter );
		addYearFilter( filter );
		addEquipmentFilter( filter );
		addAreaFilter( filter );
		Vector<Hashtable<String, Object>> result = model.getUnitMultiList( filter, "dst,hm,tm,time,avcc,temp,avs,date,equipment,persid,starthm,maxhm,avPower,weight,temp".split(",") );
		if( result != null ) {
			for( int j = 0; j < result.size(); j++ ) {
				Hashtable<String,Object> table = (Hashtable) result.elementAt(j);
				PowerCalc power = new PowerCalc( table, (EquipData) equips.get( (String) table.get("equipment") ), settings );
				// Average speed is handed to PowerCalc explicitly before calc here.
				power.avs = ( (Float) table.get("avs") ).floatValue();
				
				power.calc();
				if( power.powerGes > maxPower ) {
					maxPower = power.powerGes;
				}
				powerVecStg.addElement( new Double(power.powerStg) );
				powerVecGes.addElement( new Double(power.powerGes) );
				// A single tour with measured power is enough to draw the third series.
				if( ( (Float) table.get("avPower") ).floatValue() > 0 ) {
					showAVPower = true;
				}
				powerVecAV.addElement( new Double( ( (Float) table.get("avPower") ).floatValue() ) );
			}
		}
		chart.addValues( local.getBundleStr("reportStgPow"), "Watt", Color.red, getValues(powerVecStg) );
		chart.addValues( local.getBundleStr("reportGesPow"), "Watt", Color.blue, getValues(powerVecGes) );
		if( showAVPower ) {
			chart.addValues( local.getBundleStr("reportAVPow"), "Watt", settings.getChartColorPOW(), getValues(powerVecAV) );
		}
		chart.setMinTitleOffset(160);
		chartPanel.paint(chart); 
		mainpanel.add( this.createTitle( local.getBundleStr("reportDiagram") ) );
		mainpanel.add( chartPanel );
		
	}

	// 	AVS Diagram
	// -------------
	public void report5()
	{
		
		double maxAVS = 0;
		
		if( selEquipment.equals( local.getBundleStr("reportAllEquipments") ) ) {
			selEquipment = "";
		}
		
		de.dalvatec.graphic.ChartPanel chartPanel = new de.dalvatec.graphic.ChartPanel();
		chartPanel.setPreferredSize( reportGraphicSize );

		LineChart chart = new LineChart(chartPanel, new String(""));
		chart.setBgColor( reportColor );
		chart.setShowSymbol( false );
		chart.showLegendAtAxis( false );
		
		// Get Tour Values detailed from area selection
		// --------------------------------------------
		Hashtable<String, String> filter = new Hashtable<String, String>();
		addCategoryFilter( filter );
		addActivityFilter( filter );
		addYearFilter( filter );
		addEquipmentFilter( filter );
		addAreaFilter( filter );
		// One value per filtered tour, in the model's order.
		Vector<Double> values = model.getUnitList( filter, "avs" );
		for( int j = 0; j < values.size(); j++ ) {
			if( ( (Double) values.elementAt(j) ).doubleValue() > maxAVS ) {
				maxAVS = ( (Double) values.elementAt(j) ).doubleValue();
			}
		}
		String unit = "km/h";
		if( avsType != 0 ) {
			unit = "min/km";
		}
		chart.addValues( "AVS [" + unit + "]", unit, settings.getChartColorAVS(), getValues(values) );
		chartPanel.paint(chart); 
		mainpanel.add( this.createTitle( local.getBundleStr("reportAVS") ) );
		mainpanel.add( chartPanel );
		
	}
	
	//	Top 50
	// --------
	public void report6()
	{
		mainpanel.add( this.createTitle( local.getBundleStr("reportTop50") ) );
		reportModel = new NoEditModel();

		if( selEquipment.equals( local.getBundleStr("reportAllEquipments") ) ) {
			selEquipment = "";
		}

		String[] names = {
				"#",
				local.getBundleStr("Date"),
				local.getBundleStr("Name"),
				local.getBundleStr("diagramLabelDST"),
				local.getBundleStr("diagramLabelHM"),
				local.getBundleStr("diagramLabelTM"),
				local.getBundleStr("AVS"),
				"key"
		};
		
		Object[] data = new Object[names.length];
		
		for( int i = 0; i < names.length; i++ ) {
			reportModel.addColumn( names[i] );
		}

		// Progress bar placed at the main window's stored location and closed after ranking.
		BxpProgressBar progressBar = new BxpProgressBar( parent, (int) settings.getBxpLocation().getX(), (int) settings.getBxpLocation().getY(), 
			local.getBundleStr("noticeWait"), "0 %", null, 400, 60, 350, 15 );
		progressBar.setMaximum( 50 );
		progressBar.setValue( 0 );

		Vector<Top50Entry> tmptours = new Vector<Top50Entry>();
		
		Hashtable<String, String> filter = new Hashtable<String, String>();
		addCategoryFilter( filter );
		addActivityFilter( filter );
		addYearFilter( filter );
		addEquipmentFilter( filter );

		Vector<Hashtable<String, Object>> result = model.getUnitMultiList( filter, "name,dst,hm,tm,time,avcc,temp,avs,date,equipment,persid,starthm,maxhm,avPower,weight,temp".split(",") );
		if( result != null ) {
			for( int j = 0; j < result.size(); j++ ) {
				Hashtable<String,Object> table = (Hashtable) result.elementAt(j);
				PowerCalc power = new PowerCalc( table, (EquipData) equips.get( (String) table.get("equipment") ), settings );
				power.calc();
				Top50Entry topentry = new Top50Entry();
				topentry.Kcal = power.Kcal;
				topentry.date = (String) table.get("date");
				topentry.name = (String) table.get("name");
				topentry.dst = formatFloat( ( (Float) table.get("dst") ).floatValue() );
				topentry.hm = String.valueOf( ( (Integer) table.get("hm") ).intValue() );
				topentry.tm = String.valueOf( table.get("tm") );
				topentry.avs = formatFloat( ( (Float) table.get("avs") ).floatValue() );
				topentry.persid = (Integer) table.get("persid");
				tmptours.add( topentry );
			}
		}
		// Each pass finds the highest Kcal left; the loop stops after 50 rows or when no tour
		// above 0 Kcal remains, so tours with 0 Kcal are never listed.
		int num = 1;
		while( true ) {
			double maxKcal = 0;
			Top50Entry top = null;
			for( int i = 0; i < tmptours.size(); i++ ) {
				Top50Entry tmpEntry = (Top50Entry) tmptours.elementAt(i);
				if( maxKcal < tmpEntry.Kcal ) {
					maxKcal = tmpEntry.Kcal;
					top = tmpEntry;		
				}
			}
			progressBar.setValue( num );
			// Progress in percent of 50 rows, e.g. row 25 shows 50 %.
			progressBar.setString(String.valueOf( num * 100 / 50 ) + " %");
			progressBar.updateGraphic();
			if( num > 50 ) {
				break;
			}
			if( maxKcal == 0 ) {
				break;
			}
			// top is set whenever maxKcal is above 0, so this continue is reached only if that
			// pairing changes.
			if( top == null ) {
				continue;
			}
			data[0] = String.valueOf(num++);
			data[1] = top.date;
			data[2] = top.name;
			data[3] = top.dst;
			data[4] = top.hm;
			data[5] = top.tm;
			data[6] = top.avs;
			data[7] = top.persid;
			reportModel.addRow( data );
			// Removing the chosen tour lets the next pass find the next highest.
			tmptours.removeElement(top);
			if( num == 51 ) {
				break;
			}
		}
		progressBar.disposeProgressBar();

		reportTable = new JTable( reportModel );
		reportTable.getTableHeader().setReorderingAllowed( false );
		reportTable.addMouseListener( new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if( e.getModifiers() == MouseEvent.BUTTON1_MASK && e.getClickCount() > 1 ) {
					rowSelected( 1, 7, -1 );
				}
			}
		});
		
		// Check font size and change table row height 
		// -------------------------------------------
		if( settings.getDefaultFontSize() > 12 ) {
			int offs = settings.getDefaultFontSize() - 12;
			reportTable.setRowHeight( settings.getDefaultFontSize() + offs * 2 );
		}
		
		// Table defaults captured for ActYearRenderer's normal rows.
		backcol = reportTable.getBackground();
		fontcol = reportTable.getForeground();
		
		// Goto Button
		// -----------
		gotoButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rowSelected( 1, 7, -1 );
			}
		});
		
		int columnCount = reportTable.getColumnCount(); 
		TableColumn column;
		for( int i = 0; i < columnCount; i++ ) {
			column = reportTable.getColumn( reportTable.getColumnName(i) );
			// Every column uses the year renderer, which reads the date from model column 1.
			column.setCellRenderer( new ActYearRenderer() );
			switch( i ) {
			case 0: // 0: #
				column.setMaxWidth( 40 );
				column.setMinWidth( 30 );
				break;
			case 1:
				column.setMaxWidth( 100 );
				column.setMinWidth( 80 );
				break;
			case 2:
				column.setMaxWidth( 240 );
				column.setMinWidth( 120 );
				break;
			case 3:
				column.setMaxWidth( 60 );
				column.setMinWidth( 60 );
				break;
			case 4:
				column.setMaxWidth( 60 );
				column.setMinWidth( 60 );
				break;
			case 5:
				column.setMaxWidth( 100 );
				column.setMinWidth( 80 );
				break;
			case 6:
				column.setMaxWidth( 50 );
				column.setMinWidth( 50 );
				break;
			// The key column leaves the view but stays in reportModel, where rowSelected reads it
			// at index 7.
			case 7:
				reportTable.removeColumn( column );
				break;
			default:
				break;
			}
		}
		
		reportTable.setCellSelectionEnabled( false );
		reportTable.setColumnSelectionAllowed( false );
		reportTable.setRowSelectionAllowed( true );
		reportTable.setShowGrid( true );
		JScrollPane scrollpane = new JScrollPane( reportTable );
		scrollpane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollpane.setPreferredSize(new Dimension(580,400));
		mainpanel.add( scrollpane );
		
	}
	
	//	Forecast
	// ----------
	public void report7()
	{
		mainpanel.add( this.createTitle( local.getBundleStr("reportForecast") ) );
		
		// Linear projection over 366 days, e.g. 1000 km by day 100 gives 1000 + 10 * 266 = 3660
		// km; DAY_OF_YEAR starts at 1, so the division never sees 0.
		float daysPast = model.getTodayDate().get(Calendar.DAY_OF_YEAR);
		float daysFuture = 366 - daysPast;
		float kmCalc = model.getBestperf().kmYear + ( ( model.getBestperf().kmYear / daysPast ) * daysFuture );
		float hmCalc = model.getBestperf().hmYear + ( ( model.getBestperf().hmYear / daysPast ) * daysFuture );
		
		float kmAV = 0;
		float hmAV = 0;
		float kmMAX = 0;
		float hmMAX = 0;
		
		int actMonth = model.getTodayDate().get(Calendar.MONTH);
		
		int numYears = model.getYears().size();
		float valueKmAV, valueKmMAX;
		int valueHmAV, valueHmMAX;
		Float valueF;
		Integer valueI;
	
		// With fewer than two years the AV and MAX values stay 0.
		if( numYears >= 2 ) {
			kmAV = model.getBestperf().kmYear;
			hmAV = model.getBestperf().hmYear;
			kmMAX = model.getBestperf().kmYear;
			hmMAX = model.getBestperf().hmYear;
			// Months after the current one; Calendar months count from 0, so m runs to 11.
			for( int m = actMonth+1; m < 12; m++ )
			{
				valueKmAV = 0;
				valueHmAV = 0;
				valueKmMAX = 0;
				valueHmMAX = 0;
				for( int j = 0; j < numYears; j++ )
				{
					valueF = ( (Float) model.getKms()[j].elementAt(m) );
					valueI = ( (Integer) model.getHms()[j].elementAt(m) );
					valueKmAV += valueF.floatValue();
					valueHmAV += valueI.intValue();
					if( valueF.floatValue() > valueKmMAX ) {
						valueKmMAX = valueF.floatValue();
					}
					if( valueI.intValue() > valueHmMAX ) {
						valueHmMAX = valueI.intValue();
					}
				}
				// Each month's sum over all years is divided by the year count minus one, e.g.
				// 200, 300 and 0 km over three years add 500 / 2 = 250 km.
				kmAV += valueKmAV / (numYears-1);
				hmAV += valueHmAV / (numYears-1);
				// MAX adds the highest single year of each remaining month.
				kmMAX += valueKmMAX;
				hmMAX += valueHmMAX;
			}
	    }
		
		// One border object is shared by the three result panels.
		TitledBorder b = new TitledBorder( new EtchedBorder() );
		b.setTitleColor(Color.black);

		mainpanel.add( this.createTitle( local.getBundleStr("reportActivity") + model.getActActivity() ) );		

		JPanel r1 = new JPanel();
		r1.setBorder( b );
		r1.setLayout( new GridLayout(2,2) );
		r1.add( Utils.createLabel( "km " + local.getBundleStr("reportCalc") + ": ", Color.black) );
		r1.add( UIUtils.createText( String.valueOf((int) kmCalc) + " km", 10, settings.getChartColorDST() ) );
		r1.add( Utils.createLabel( "hm " + local.getBundleStr("reportCalc") +": ", Color.black) );
		r1.add( UIUtils.createText( String.valueOf((int) hmCalc) + " hm", 10, settings.getChartColorHM() ) );
		
		JPanel r2 = new JPanel();
		r2.setBorder( b );
		r2.setLayout( new GridLayout(2,2) );
		r2.add( Utils.createLabel( "km AV: ", Color.black ) );
		r2.add( UIUtils.createText( String.valueOf((int) kmAV) + " km", 10, settings.getChartColorDST()) );
		r2.add( Utils.createLabel( "hm AV: ", Color.black ) );
		r2.add( UIUtils.createText( String.valueOf((int) hmAV) + " hm", 10, settings.getChartColorHM() ) );

		JPanel r3 = new JPanel();
		r3.setBorder( b );
		r3.setLayout( new GridLayout(2,2) );
		r3.add( Utils.createLabel( "km MAX: ", Color.black ) );
		r3.add( UIUtils.createText( String.valueOf((int) kmMAX) + " km", 10, settings.getChartColorDST() ) );
		r3.add( Utils.createLabel( "hm MAX: ", Color.black ) );
		r3.add( UIUtils.createText( String.valueOf((int) hmMAX) + " hm", 10, settings.getChartColorHM() ) );

		mainpanel.add(r1);
		mainpanel.add(r2);
		mainpanel.add(r3);
		
	}

	//	Heartrate Diagram
	// -------------------
	public void report8()
	{
		boolean showMinPulse = false;
		
		if( selEquipment.equals( local.getBundleStr("reportAllEquipments") ) ) {
			selEquipment = "";
		}
		
		de.dalvatec.graphic.ChartPanel chartPanel = new de.dalvatec.graphic.ChartPanel();
		chartPanel.setPreferredSize( reportGraphicSize );

		LineChart chart = new LineChart(chartPanel, new String(""));
		chart.setBgColor( reportColor );
		chart.setShowSymbol( false );
		chart.showLegendAtAxis( false );
		chart.setMinTitleOffset(160);
		Vector<Double> valuesAV;
		Vector<Double> valuesMAX;
		Vector<Double> valuesMIN;
		// Get Tour Values detailed from area selection
		// --------------------------------------------
		Hashtable<String, String> filter = new Hashtable<String, String>();
		addCategoryFilter( filter );
		addActivityFilter( filter );
		addYearFilter( filter );
		addEquipmentFilter( filter );
		addAreaFilter( filter );
		valuesAV = model.getUnitList( filter, "avheartrate" );
		valuesMAX = model.getUnitList( filter, "maxheartrate" );
		valuesMIN = model.getUnitList( filter, "minheartrate" );
		// The minimum series is drawn only if some tour has a minimum above 0.
		for( int z = 0; z < valuesMIN.size(); ++z ) {
			if( (Double) valuesMIN.elementAt(z) > 0 ) {
				showMinPulse = true;
				break;	
			}
		} 
		chart.addValues( "AV HF [bpm]", "bpm", settings.getChartColorPulse(), getValues(valuesAV) );
		chart.addValues( "max. HF [bpm]", "bpm", settings.getChartColorPulseMax(), getValues(valuesMAX) );
		if( showMinPulse ) {
			chart.addValues( local.getBundleStr("settings.UnitSettingsTab.MinHF") + " [bpm]", "bpm", Color.orange, getValues(valuesMIN) );
		}
		
		chartPanel.paint(chart); 
		mainpanel.add( this.createTitle( local.getBundleStr("reportHeartrate") ) );
		
		mainpanel.add( chartPanel );
		
	}

	//	Heartrate Table
	// -----------------
	public void report9()
	{

		mainpanel.add( this.createTitle( local.getBundleStr("reportGetMaxHF") ) );

		int maxPuls;
		int minPuls;
		int maxPulsActual;
		int minPulsActual;
		int avPuls;
		int avPulsActual;

		Hashtable<String, String> filter = new Hashtable<String, String>();
		addCategoryFilter( filter );
		addActivityFilter( filter );
		maxPuls = (int) model.getUnitValue( filter, "maxheartrate" );
		minPuls = (int) model.getUnitValue( filter, "minheartrate" );
		avPuls = (int) model.getUnitValue( filter, "avheartrate" );
		
		// Same filter plus the model's current year for the second panel.
		filter.put( "year", model.getTodayYear() );
		maxPulsActual = (int) model.getUnitValue( filter, "maxheartrate" );
		minPulsActual = (int) model.getUnitValue( filter, "minheartrate" );
		avPulsActual = (int) model.getUnitValue( filter, "avheartrate" );
		
		TitledBorder b1 = new TitledBorder( new EtchedBorder(), local.getBundleStr("reportYears") );
		b1.setTitleColor(Color.black);
		TitledBorder b2 = new TitledBorder( new EtchedBorder(), local.getBundleStr("year") + ": " + model.getSelectedYear() );
		b2.setTitleColor(Color.black);
						
		JPanel puls1 = new JPanel();
		puls1.setBorder( b1 );
		puls1.setLayout( new GridLayout(3,2) );
		puls1.add( Utils.createLabel( local.getBundleStr("reportMaxHF"), Color.black ) );
		puls1.add( Utils.createLabel( String.valueOf(maxPuls) + " bpm ", settings.getChartColorPulseMax() ) );
		puls1.add( Utils.createLabel( local.getBundleStr("reportAVHF"), Color.black ) );
		puls1.add( Utils.createLabel( String.valueOf(avPuls) + " bpm ", settings.getChartColorPulse() ) );
		puls1.add( Utils.createLabel( local.getBundleStr("reportMinHF"), Color.black ) );
		puls1.add( Utils.createLabel( String.valueOf(minPuls) + " bpm ", settings.getChartColorPulseMin() ) );

		JPanel puls2 = new JPanel();
		puls2.setBorder( b2 );
		puls2.setLayout( new GridLayout(3,2) );
		puls2.add( Utils.createLabel( local.getBundleStr("reportMaxHF"), Color.black ) );
		puls2.add( Utils.createLabel( String.valueOf(maxPulsActual) + " bpm ", settings.getChartColorPulseMax() ) );
		puls2.add( Utils.createLabel( local.getBundleStr("reportAVHF"), Color.black ) );
		puls2.add( Utils.createLabel( String.valueOf(avPulsActual) + " bpm ", settings.getChartColorPulse() ) );
		puls2.add( Utils.createLabel( local.getBundleStr("reportMinHF"), Color.black ) );
		puls2.add( Utils.createLabel( String.valueOf(minPulsActual) + " bpm ", settings.getChartColorPulseMin() ) );
		
		mainpanel.add(puls1);
		mainpanel.add(puls2);

	}

	//	Cadence Diagram
	// -----------------
	public void report10()
	{
		de.dalvatec.graphic.ChartPanel chartPanel = new de.dalvatec.graphic.ChartPanel();
		chartPanel.setPreferredSize( reportGraphicSize );
		
		if( selEquipment.equals( local.getBundleStr("reportAllEquipments") ) ) {
			selEquipment = "";
		}
		
		LineChart chart = new LineChart(chartPanel, new String(""));
		chart.setBgColor( reportColor );
		chart.setShowSymbol( false );
		chart.showLegendAtAxis( false );

		// Get Tour Values detailed from area selection
		// --------------------------------------------
		Hashtable<String, String> filter = new Hashtable<String, String>();
		addCategoryFilter( filter );
		addActivityFilter( filter );
		addYearFilter( filter );
		addEquipmentFilter( filter );
		addAreaFilter( filter );
		Vector<Double> values = model.getUnitList( filter, "avcc" );
		chart.addValues( "CC [rpm]", "rpm", settings.getChartColorCC(), getValues(values) );
		chartPanel.paint(chart);
		mainpanel.add( this.createTitle( local.getBundleStr("reportCC") ) );
		mainpanel.add( chartPanel );
		
	}
	
	//	Activity Pie Chart
	//  --------------------
	public void report11()
	{
		DefaultPieDataset dataset = new DefaultPieDataset();
		JPanel legend1 = new JPanel();
		legend1.setLayout( new BoxLayout(legend1, BoxLayout.Y_AXIS) );
		JPanel legend2 = new JPanel();
		legend2.setLayout( new BoxLayout(legend2, BoxLayout.Y_AXIS) );
		
		int legendCnt = 1;
		int colIdx = 0;
		for( int i = 0; i < settings.getActivities().size(); i++ ) {
			
			Activity act = (Activity) settings.getActivities().elementAt(i);
			String activity = act.getName();
			double dst = 0;
			double time = 0;
			int hm = 0;
			int num = 0;
			
			// Sum the entries from settings activity
			// --------------------------------------
			Hashtable<String, String> filter = new Hashtable<String, String>();
			addCategoryFilter( filter );
			addYearFilter( filter );
			filter.put( "activity", activity );
			Hashtable<String,Object> result = model.getUnitSummary( filter );
			if( result != null ) {
				dst = ( (Double) result.get("dst") ).doubleValue();
				hm = ( (Integer) result.get("hm") ).intValue();
				time = ( (Double) result.get("time") ).doubleValue();
				num = ( (Integer) result.get("num") ).intValue();
			}
			// Wrap before use, so the colour index stays inside the list.
			if( colIdx >= settings.getColors().size() ) {
				colIdx = 0;	
			}
			Color actCol = (Color) settings.getColors().elementAt(colIdx);
			String legendDesc = "<html><body><b>" + activity + "</b><br><small>";
			if( selValue.equals( local.getBundleStr("diagramLabelDST") ) ) {
				dataset.setValue( activity, dst );
			} else if( selValue.equals( local.getBundleStr("diagramLabelHM") ) ) {
				dataset.setValue( activity, hm );
			} else if( selValue.equals( local.getBundleStr("diagramLabelTM") ) ) {
				dataset.setValue( activity, time );
			} else {
				dataset.setValue( activity, num );
			}

			legendDesc += formatDouble( dst ) + "&nbsp;km&nbsp;";
			legendDesc += String.valueOf( hm ) + "&nbsp;hm<br>";
			legendDesc += Utils.formatTmSec( (int) time ) + "&nbsp;h (" + num + ")<br>&nbsp;";
			legendDesc += "</small></body></html>"; 
			// Only the first 24 activities get a legend entry; further ones still get a slice.
			if( legendCnt <= LEGEND_SIZE ) {
				legend1.add( UIUtils.createLegendEntry(actCol, legendDesc, 11) );
			} else if( legendCnt > LEGEND_SIZE && legendCnt <= LEGEND_SIZE *2 ) {
				legend2.add( UIUtils.createLegendEntry(actCol, legendDesc, 11) );
			}
			legendCnt++;
			colIdx++;
			if( colIdx >= settings.getColors().size() ) {
				colIdx = 0;	
			}
		}
		
		JFreeChart chart = ChartFactory.createPieChart3D(null, dataset, false, true, false);
		chart.setAntiAlias(true);
		chart.setTextAntiAlias(true);
		PiePlot3D plot = (PiePlot3D) chart.getPlot();
		plot.setBackgroundPaint(settings.getDiagramBgColor());
		plot.setCircular(true,true);
		plot.setSectionOutlinesVisible(false);
		plot.setNoDataMessage("No data available");
		plot.setOutlineVisible(false);
		plot.setLabelGenerator(null);
		plot.setDirection( Rotation.ANTICLOCKWISE );
		plot.setStartAngle(0);
		plot.setInsets( RectangleInsets.ZERO_INSETS );
		plot.setDarkerSides(true);
		plot.setForegroundAlpha(0.75f);
		
		// Slice i matches activity i, as every activity adds exactly one dataset key in settings
		// order.
		for( int i = 0; i < dataset.getKeys().size(); ++i ) {
			// Slice colours cycle through the colour list, as the legend colours above.
			plot.setSectionPaint( (Comparable) dataset.getKey(i), (Color) settings.getColors().elementAt(i % settings.getColors().size()) );
		}
		JPanel app;
		app = new ChartPanel(chart);
		app.setPreferredSize( new Dimension(PIE_WIN_W,PIE_WIN_H) );
		
		JPanel piegraph = new JPanel();
		piegraph.setLayout(new BorderLayout(0,5));
		piegraph.add(app, BorderLayout.CENTER);
		piegraph.add(legend1, BorderLayout.EAST);
		piegraph.add(legend2, BorderLayout.WEST);

		String ext = "";
		if( selValue.equals( local.getBundleStr("diagramLabelDST") ) ) {
			ext = " [km] ";
		} else if( selValue.equals( local.getBundleStr("diagramLabelHM") ) ) {
			ext = " [m] ";
		} else if( selValue.equals( local.getBundleStr("diagramLabelTM") ) ) {
			ext = " [h] ";
		}
		mainpanel.add( this.createTitle(local.getBundleStr("report11Label") + ext) );
		mainpanel.add(piegraph);			
		
	}

	//	World
	// -------
	public void report20()
	{
		ImageIcon map1 = new ImageIcon( local.getURL("resources/erdemond.png") );
		ImageIcon map0 = new ImageIcon( local.getURL("resources/OSMWorld600.png") );
		ImageIcon bullet1 = new ImageIcon(local.getImageURL("bullet1-small"));
		ImageIcon bullet2 = new ImageIcon(local.getImageURL("bullet2-small"));

		if( selEquipment.equals( local.getBundleStr("reportAllEquipments") ) ) {
			selEquipment = "";
		}
		
		WorldMapPanel mapPanel0 = new WorldMapPanel(map0,2,bullet1,bullet2, local.getBundleStr("reportActualWay"), local.getBundleStr("reportTotalWay") );
		mapPanel0.setPreferredSize( new Dimension(600,440) );

		WorldMapPanel mapPanel1 = new WorldMapPanel(map1,1,bullet1,bullet2, local.getBundleStr("reportActualWay"), local.getBundleStr("reportTotalWay") );
		mapPanel1.setPreferredSize( new Dimension(600,440) );
		
		Hashtable<String, String> filter = new Hashtable<String, String>();
		addYearFilter( filter );
		addCategoryFilter( filter );
		addActivityFilter( filter );
		addEquipmentFilter( filter );
		addAreaFilter( filter );
		// The cast drops the decimals, e.g. 1234.9 km gives 1234.
		mapPanel0.setKmActual( (int) model.getUnitValue( filter, "dst" ) );
		mapPanel1.setKmActual( (int) model.getUnitValue( filter, "dst" ) );
		if( moreThanWorld == 0 ) {
			moreButton.setText( local.getBundleStr("reportWorldMore") );
			mainpanel.add( this.createTitle( local.getBundleStr("report21Label") ) );
			mainpanel.add( mapPanel0 );
		} else {
			moreButton.setText( local.getBundleStr("reportWorldBack") );
			mainpanel.add( this.createTitle( local.getBundleStr("reportWorldEarth") ) );	
			mainpanel.add( mapPanel1 );
		}
	}
	
	//	AVS/Heartrate
	// ---------------
	public void report21()
	{
		
		double maxAVS = 0;
		double maxPoints = 0;
		
		if( selEquipment.equals( local.getBundleStr("reportAllEquipments") ) ) {
			selEquipment = "";
		}

		// Get Tour Values detailed from area selection
		// --------------------------------------------
		Hashtable<String, String> filter = new Hashtable<String, String>();
		addCategoryFilter( filter );
		addActivityFilter( filter );
		addYearFilter( filter );
		addEquipmentFilter( filter );
		addAreaFilter( filter );
		Vector<Hashtable<String, Object>> result = model.getUnitMultiList( filter, "avs,heartrate".split(",") );
		
		String unit = "km/h";
		if( avsType != 0 ) {
			unit = "min/km";
		}
		
        XYSeriesCollection dataset1 = new XYSeriesCollection();
        XYSeriesCollection dataset2 = new XYSeriesCollection();
        XYSeriesCollection dataset3 = new XYSeriesCollection();
        XYSeries xy1 = new XYSeries( "AVS [" + unit + "]" );
        XYSeries xy2 = new XYSeries( "AV HF [bpm]" );
        XYSeries xy3 = new XYSeries( local.getBundleStr("ccDevBikerFitness") );

		if( result != null ) {
	        int num = 1;
			double lastAvs = 0, lastAvhr = 0;
			double points;
			for( int r = 0; r < result.size(); r++ ) {
				Hashtable<String,Object> table = (Hashtable) result.elementAt(r);
				double avs = 0;
				double avhr = 0;
				// A value of another type is caught and counts as 0.
				if( table.get("avs") != null ) {
					try {
						avs = ( (Float) table.get("avs") ).floatValue();	
					} catch( Exception e ) {
						avs = 0;	
					}
				}
				if( table.get("heartrate") != null ) {
					try {
						avhr = ( (Integer) table.get("heartrate") ).intValue();	
					} catch( Exception e ) {
						avhr = 0;	
					}
				}
				if( avs == 0 && avhr == 0 ) {
					continue;
				}
				// Carrying the last value forward keeps both lines continuous, e.g. a tour with
				// speed but no heart rate reuses the previous heart rate.
				if( avs == 0 ) {
					avs = lastAvs;
				} else {
					lastAvs = avs;
				}
				if( avhr == 0 ) {
					avhr = lastAvhr;
				} else {
					lastAvhr = avhr;
				}
				if( avs > maxAVS ) {
					maxAVS = avs;
				}
				xy1.add( num, avs );
				xy2.add( num, avhr );
				points = 0;
				// Score is (12 - pace) * 10 in min/km mode or speed * 2.5 in km/h mode, floored at
				// 0, plus half of any margin below 190 bpm; e.g. 25 km/h at 150 bpm gives 62.5 +
				// 20 = 82.5, and 5.0 min/km at 150 bpm gives 70 + 20 = 90.
				if( avhr == 0 ) {
					points = 0;
				} else {
					if( avsType != 0 ) {
						points = (12 - avs) * 10;
					} else {
						points = avs * 2.5;
					}
					// punkte nicht negativ machen
					if( points < 0 ) {
						points = 0;	
					}
					// Bonus für Herzfrequenzen unter 190 bpm
					double hrpts = 190 - avhr;
					if( hrpts > 0 ) {
						points += hrpts / 2;
					}
				}
				if( points > maxPoints ) {
					maxPoints = points;
				}
				xy3.add( num, points );
				num++;
			}
		}
		
        dataset1.addSeries(xy1);
        dataset2.addSeries(xy2);
        dataset3.addSeries(xy3);
		
		// dataset1 is the base dataset; datasets 2 and 3 are attached below with their own
		// renderers and axes.
		JFreeChart chart = ChartFactory.createXYLineChart(null, null, null, dataset1, PlotOrientation.VERTICAL, true, true, false );
		chart.setAntiAlias( true );
		chart.setBackgroundPaint(Color.lightGray);

		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		renderer.setSeriesShapesVisible( 0, true );
		renderer.setSeriesPaint( 0, Color.yellow );
		
		XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer();
		renderer2.setSeriesShapesVisible( 0, true );
		renderer2.setSeriesPaint( 0, Color.blue );
		
		XYLineAndShapeRenderer renderer3 = new XYLineAndShapeRenderer();
		renderer3.setSeriesShapesVisible( 0, true );
		renderer3.setSeriesPaint( 0, Color.green );
		
		XYPlot plot = ( (XYPlot)chart.getPlot() );
		plot.setBackgroundPaint(settings.getDiagramBgColor());
		plot.setRenderer(0, renderer);
		plot.setRenderer(1, renderer2);
		plot.setRenderer(2, renderer3);
		plot.getRangeAxis().setTickLabelFont( new Font( plot.getRangeAxis().getTickLabelFont().getName(), Font.PLAIN, 10 ) );
		plot.getDomainAxis().setTickLabelFont( new Font( plot.getDomainAxis().getTickLabelFont().getName(), Font.PLAIN, 10 ) );
		plot.getDomainAxis().setAutoTickUnitSelection(false);

		ChartPanel chartPanel = new ChartPanel(chart);
		NumberAxis axis1 = new NumberAxis( "AVS [" + unit + "]" );
		axis1.setTickLabelPaint(Color.yellow);
		axis1.setLabelPaint(Color.yellow);
		// Headroom on the speed axis: 1 above the top pace in min/km, 4 above the top speed in
		// km/h.
		if( avsType != 0 ) {
			axis1.setRange(0, maxAVS + 1);
		} else {
			axis1.setRange(0, maxAVS + 4);
		}
		NumberAxis axis2 = new NumberAxis( "AV HF [bpm]" );
		axis2.setAutoRangeIncludesZero(false);
		// Fixed heart rate range from 0 to 220 bpm.
		axis2.setRange(0, 220);
		axis2.setTickLabelPaint(Color.blue);
		axis2.setLabelPaint(Color.blue);
		NumberAxis axis3 = new NumberAxis( local.getBundleStr("ccDevBikerFitness") );
		axis3.setAutoRangeIncludesZero(false);
		// The fitness axis goes to twice the best score so its line stays in the lower half; at
		// least to 1, as a year without tours has no score.
		axis3.setRange(0, Math.max(maxPoints*2, 1));
		axis3.setTickLabelPaint(Color.green);
		axis3.setLabelPaint(Color.green);

		plot.setRangeAxis(0, axis1);
		plot.setRangeAxis(1, axis2);
		plot.setRangeAxis(2, axis3);
		// Each extra dataset is mapped to its own range axis, so the three series keep separate
		// scales.
		plot.setDataset(1, dataset2);
		plot.mapDatasetToRangeAxis(1, 1);
		plot.setDataset(2, dataset3);
		plot.mapDatasetToRangeAxis(2, 2);
		
		mainpanel.add( this.createTitle( local.getBundleStr("report22Label") ) );
		mainpanel.add( chartPanel );
		
	}

	//	Best running times
	// --------------------
	public void report12()
	{
		
		// 999 marks "no run yet", since any real pace is lower; unset classes are shown as 0
		// further down.
		double bestAVS05 = 999;
		double bestAVS10 = 999;
		double bestAVS21 = 999;
		double bestAVS42 = 999;
		double bestAVS80 = 999;
		String bestAVS05date = "";
		String bestAVS10date = "";
		String bestAVS21date = "";
		String bestAVS42date = "";
		String bestAVS80date = "";
		int bestAVS05id = 0;
		int bestAVS10id = 0;
		int bestAVS21id = 0;
		int bestAVS42id = 0;
		int bestAVS80id = 0;
		
		if( selEquipment.equals( local.getBundleStr("reportAllEquipments") ) ) {
			selEquipment = "";
		}

		double actVal = 0;

		// Get Tour Values detailed from area selection
		// --------------------------------------------
		Hashtable<String, String> filter = new Hashtable<String, String>();
		addCategoryFilter( filter );
		addActivityFilter( filter );
		addYearFilter( filter );
		addEquipmentFilter( filter );
		addAreaFilter( filter );
		Vector<Hashtable<String, Object>> result = model.getUnitMultiList( filter, "dst,date,persid,avs2".split(",") );
		if( result != null ) {
			for( int j = 0; j < result.size(); j++ ) {
				Hashtable<String,Object> table = (Hashtable) result.elementAt(j);
				actVal = ( (Float) table.get("avs2") ).floatValue(); // avs in min/km
				// Tours without a pace are skipped.
				if( actVal <= 0 ) {
					continue;
				}
				// A run counts for every class up to its distance, e.g. a 12 km run can set both
				// the 5 and the 10 km best.
				if( ( ( (Float) table.get("dst") ).floatValue() >= Run5km ) && ( actVal < bestAVS05 ) ) {
					bestAVS05 = actVal;
					bestAVS05date = (String) table.get("date");
					bestAVS05id = ( (Integer) table.get("persid") ).intValue();
				}
				if( ( ( (Float) table.get("dst") ).floatValue() >= Run10km ) && ( actVal < bestAVS10 ) ) {
					bestAVS10 = actVal;
					bestAVS10date = (String) table.get("date");
					bestAVS10id = ( (Integer) table.get("persid") ).intValue();
				}
				if( ( ( (Float) table.get("dst") ).floatValue() >= RunMaraHalf ) && ( actVal < bestAVS21 ) ) {
					bestAVS21 = actVal;
					bestAVS21date = (String) table.get("date");
					bestAVS21id = ( (Integer) table.get("persid") ).intValue();
				}
				if( ( ( (Float) table.get("dst") ).floatValue() >= RunMarathon ) && ( actVal < bestAVS42 ) ) {
					bestAVS42 = actVal;
					bestAVS42date = (String) table.get("date");
					bestAVS42id = ( (Integer) table.get("persid") ).intValue();
				}
				if( ( ( (Float) table.get("dst") ).floatValue() >= RunUltra ) && ( actVal < bestAVS80 ) ) {
					bestAVS80 = actVal;
					bestAVS80date = (String) table.get("date");
					bestAVS80id = ( (Integer) table.get("persid") ).intValue();
				}
			}
		}
		if( bestAVS05 == 999 ) {
			bestAVS05 = 0;	
		}
		if( bestAVS10 == 999 ) {
			bestAVS10 = 0;	
		}
		if( bestAVS21 == 999 ) {
			bestAVS21 = 0;	
		}
		if( bestAVS42 == 999 ) {
			bestAVS42 = 0;	
		}
		if( bestAVS80 == 999 ) {
			bestAVS80 = 0;	
		}

		TitledBorder b = new TitledBorder( new EtchedBorder() );
		b.setTitleColor(Color.black);
		mainpanel.add( this.createTitle( local.getBundleStr("report12Label") ) );
		mainpanel.add( this.createTitle("") );
		JButton b1 = new JButton( bestAVS05date );
		JButton b2 = new JButton( bestAVS10date );
		JButton b3 = new JButton( bestAVS21date );
		JButton b4 = new JButton( bestAVS42date );
		JButton b5 = new JButton( bestAVS80date );
		b1.setPreferredSize( new Dimension( 100, 11 ) );
		b2.setPreferredSize( new Dimension( 100, 11 ) );
		b3.setPreferredSize( new Dimension( 100, 11 ) );
		b4.setPreferredSize( new Dimension( 100, 11 ) );
		b5.setPreferredSize( new Dimension( 100, 11 ) );
		b1.setFont( new Font( b1.getFont().getName(), Font.PLAIN, 11 ) );
		b2.setFont( new Font( b2.getFont().getName(), Font.PLAIN, 11 ) );
		b3.setFont( new Font( b3.getFont().getName(), Font.PLAIN, 11 ) );
		b4.setFont( new Font( b4.getFont().getName(), Font.PLAIN, 11 ) );
		b5.setFont( new Font( b5.getFont().getName(), Font.PLAIN, 11 ) );
		// A class without a run gets an empty button with no listener.
		if( bestAVS05date != null && bestAVS05date.length() > 0 ) {
			b1.addActionListener( new ButtonAction( bestAVS05date, bestAVS05id ) );
		}
		if( bestAVS10date != null && bestAVS10date.length() > 0 ) {
			b2.addActionListener( new ButtonAction( bestAVS10date, bestAVS10id ) );
		}
		if( bestAVS21date != null && bestAVS21date.length() > 0 ) {
			b3.addActionListener( new ButtonAction( bestAVS21date, bestAVS21id ) );
		}
		if( bestAVS42date != null && bestAVS42date.length() > 0 ) {
			b4.addActionListener( new ButtonAction( bestAVS42date, bestAVS42id ) );
		}
		if( bestAVS80date != null && bestAVS80date.length() > 0 ) {
			b5.addActionListener( new ButtonAction( bestAVS80date, bestAVS80id ) );
		}
		JPanel r1 = new JPanel();
		r1.setBorder( b );
		r1.setLayout( new GridLayout(1,6) );
		r1.add( Utils.createLabel( "5 km " + local.getBundleStr("reportRun"), Color.black ) );
		r1.add( UIUtils.createText( formatAVS(bestAVS05,":"), 5, Color.black) );
		r1.add( Utils.createLabel( " min/km", Color.black ) );
		// Time is distance * pace * 60 seconds, e.g. 5 km at 4.5 min/km gives 1350 s.
		r1.add( UIUtils.createText( Utils.formatTmSec( (int)(Run5km * bestAVS05 * 60) ), 5, Color.black) );
		r1.add( Utils.createLabel( " h", Color.black) );
		r1.add( b1 );

		JPanel r2 = new JPanel();
		r2.setBorder( b );
		r2.setLayout( new GridLayout(1,6) );
		r2.add( Utils.createLabel( "10 km " + local.getBundleStr("reportRun"), Color.black ) );
		r2.add( UIUtils.createText( formatAVS(bestAVS10,":"), 5, Color.black ) );
		r2.add( Utils.createLabel( " min/km", Color.black ) );
		r2.add( UIUtils.createText( Utils.formatTmSec( (int)(Run10km * bestAVS10 * 60) ), 5, Color.black ) );
		r2.add( Utils.createLabel( " h", Color.black ) );
		r2.add( b2 );
		
		JPanel r3 = new JPanel();
		r3.setBorder( b );
		r3.setLayout( new GridLayout(1,6) );
		r3.add( Utils.createLabel( local.getBundleStr("reportRun21"), Color.black ) );
		r3.add( UIUtils.createText( formatAVS(bestAVS21,":"), 5, Color.black) );
		r3.add( Utils.createLabel( " min/km", Color.black ) );
		r3.add( UIUtils.createText( Utils.formatTmSec( (int)(RunMaraHalf * bestAVS21 * 60) ), 5, Color.black ) );
		r3.add( Utils.createLabel( " h", Color.black) );
		r3.add( b3 );
		
		JPanel r4 = new JPanel();
		r4.setBorder( b );
		r4.setLayout( new GridLayout(1,6) );
		r4.add( Utils.createLabel( local.getBundleStr("reportRun42"), Color.black ) );
		r4.add( UIUtils.createText( formatAVS(bestAVS42,":"), 5, Color.black) );
		r4.add( Utils.createLabel( " min/km", Color.black ) );
		r4.add( UIUtils.createText( Utils.formatTmSec( (int)(RunMarathon * bestAVS42 * 60) ), 5, Color.black ) );
		r4.add( Utils.createLabel( " h", Color.black ) );
		r4.add( b4 );		
		
		JPanel r5 = new JPanel();
		r5.setBorder( b );
		r5.setLayout( new GridLayout(1,6) );
		r5.add( Utils.createLabel( local.getBundleStr("reportRun80"), Color.black ) );
		r5.add( UIUtils.createText( formatAVS(bestAVS80,":"), 5, Color.black) );
		r5.add( Utils.createLabel( " min/km", Color.black ) );
		r5.add( UIUtils.createText( Utils.formatTmSec( (int)(RunUltra * bestAVS80 * 60) ), 5, Color.black ) );
		r5.add( Utils.createLabel( " h", Color.black ) );
		r5.add( b5 );		
		
		mainpanel.add(r1);
		mainpanel.add(r2);
		mainpanel.add(r3);
		mainpanel.add(r4);
		mainpanel.add(r5);
		
	}
	
	//	Running pace diagram
	// ----------------------
	public void report22()
	{
		
		double bestAVS05 = 999;
		double bestAVS10 = 999;
		double bestAVS21 = 999;
		double bestAVS42 = 999;
		double bestAVS80 = 999;
		
		if( selEquipment.equals( local.getBundleStr("reportAllEquipments") ) ) {
			selEquipment = "";
		}

        XYSeriesCollection dataset = new XYSeriesCollection();
        XYSeries xy5km = new XYSeries( "5 km" );
        XYSeries xy10km = new XYSeries( "10 km" );
        XYSeries xy21km = new XYSeries( "Halbmarathon" );
        XYSeries xy42km = new XYSeries( "Marathon" );
        XYSeries xy80km = new XYSeries( "Ultra 80" );

		double actVal = 0;

		// Get Tour Values detailed from area selection
		// --------------------------------------------
		Hashtable<String, String> filter = new Hashtable<String, String>();
		addCategoryFilter( filter );
		addActivityFilter( filter );
		addYearFilter( filter );
		addEquipmentFilter( filter );
		addAreaFilter( filter );
		Vector<Hashtable<String, Object>> result = model.getUnitMultiList( filter, "dst,date,persid,avs2".split(",") );
		if( result != null ) {
			for( int j = 0; j < result.size(); j++ ) {
				Hashtable<String,Object> table = (Hashtable) result.elementAt(j);
				actVal = ( (Float) table.get("avs2") ).floatValue(); // avs in min/km
				// x comes from the list position before the skip, so runs without pace leave gaps
				// in the numbering.
				int num = j + 1;
				if( actVal <= 0 ) {
					continue;
				}
				double dst = ( (Float) table.get("dst") ).floatValue();
				if( dst >= Run5km ) {
					// A run joins a class if it is shorter than the next class up or beats this
					// class's best pace so far; e.g. a 15 km run always goes into the 10 km
					// series, and into the 5 km series only when it is the fastest over 5 km yet.
					if( actVal < bestAVS05 || dst < Run10km ) {
						xy5km.add( num, actVal );
					}
					if( actVal < bestAVS05 ) {
						bestAVS05 = actVal;
					}
				}
				if( ( (Float) table.get("dst") ).floatValue() >= Run10km ) {
					if( actVal < bestAVS10 || dst < RunMaraHalf ) {
						xy10km.add( num, actVal );
					}
					if( actVal < bestAVS10 ) {
						bestAVS10 = actVal;	
					}
				}
				if( ( (Float) table.get("dst") ).floatValue() >= RunMaraHalf ) {
					if( actVal < bestAVS21 || dst < RunMarathon ) {
						xy21km.add( num, actVal );
					}
					if( actVal < bestAVS21 ) {
						bestAVS21 = actVal;
					}
				}
				if( ( (Float) table.get("dst") ).floatValue() >= RunMarathon ) {
					if( actVal < bestAVS42 || dst < RunUltra ) {
						xy42km.add( num, actVal );
					}
					if( actVal < bestAVS42 ) {
						bestAVS42 = actVal;	
					}
				}
				if( ( (Float) table.get("dst") ).floatValue() >= RunUltra ) {
					// The longest class has no class above it, so every run of 80 km or more is
					// added.
					xy80km.add( num, actVal );
					if( actVal < bestAVS80 ) {
						bestAVS80 = actVal;
					}
				}
			}
		}

        dataset.addSeries(xy5km);
        dataset.addSeries(xy10km);
        dataset.addSeries(xy21km);
        dataset.addSeries(xy42km);
        dataset.addSeries(xy80km);

		JFreeChart chart = ChartFactory.createXYLineChart(null, null, null, dataset, PlotOrientation.VERTICAL, true, true, false );
		chart.setAntiAlias( true );
		chart.setBackgroundPaint( Color.lightGray );

		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		
		// The five series take the first five colours of the settings list.
		for( int c = 0; c < 5; c++ ) {
			renderer.setSeriesShapesVisible( c, true );
			renderer.setSeriesPaint( c, (Color) settings.getColors().elementAt(c) );
		}
		
		XYPlot plot = ( (XYPlot) chart.getPlot() );
		plot.setBackgroundPaint( settings.getDiagramBgColor() );
		plot.setRenderer( 0, renderer );
		plot.getRangeAxis().setTickLabelFont( new Font( plot.getRangeAxis().getTickLabelFont().getName(), Font.PLAIN, 10 ) );
		plot.getDomainAxis().setTickLabelFont( new Font( plot.getDomainAxis().getTickLabelFont().getName(), Font.PLAIN, 10 ) );
		plot.getDomainAxis().setAutoTickUnitSelection(false);

		ChartPanel chartPanel = new ChartPanel(chart);
		NumberAxis axis = new NumberAxis( "AVS [min/km]" );
		axis.setAutoRangeIncludesZero(false);
		axis.setTickLabelPaint( Color.black );
		axis.setLabelPaint( Color.black );
		
		plot.setRangeAxis(0, axis);
		mainpanel.add( this.createTitle( local.getBundleStr("report23Label") ) );
		mainpanel.add( chartPanel );
		
	}

	//	Scatter diagram distance / altitude
	// -------------------------------------
	public void report23()
	{
		
		XYDataset dataset = new XYSeriesCollection();
		
		if( selEquipment.equals( local.getBundleStr("reportAllEquipments") ) ) {
			selEquipment = "";
		}

		Hashtable<String, String> filter = new Hashtable<String, String>();
		addYearFilter( filter );
		addCategoryFilter( filter );
		addActivityFilter( filter );
		addEquipmentFilter( filter );
		addAreaFilter( filter );
		Vector<Hashtable<String, Object>> result = model.getUnitMultiList( filter, "dst,hm,equipment".split(",") );
		if( result != null ) {
			Hashtable<String, XYSeries> equipments = new Hashtable<String, XYSeries>();
			for( int j = 0; j < result.size(); j++ ) {
				Hashtable<String,Object> table = (Hashtable) result.elementAt(j);
				String eqName = (String) table.get("equipment");
				// one series per equipment name, ignoring anything after the last '/'
				int pos = eqName.lastIndexOf("/");
				if( pos > 0 ) {
					eqName = eqName.substring( 0, pos );
				}
				if( !equipments.containsKey( eqName ) ) {
					equipments.put( eqName, new XYSeries( eqName ) );
				}
				equipments.get( eqName ).add( (Float) table.get("dst"), (Integer) table.get("hm") );
			}
			// Series are added in the hash table's enumeration order, not in order of first
			// appearance.
			Enumeration<XYSeries> keys = equipments.elements();
			while( keys.hasMoreElements() ) {
				( (XYSeriesCollection) dataset ).addSeries( keys.nextElement() );
			}
		}

		JFreeChart chart = ChartFactory.createScatterPlot( "",
				local.getBundleStr("diagramLabelDST") + " [km]",
				local.getBundleStr("diagramLabelHM") + " [m]",
				dataset, PlotOrientation.VERTICAL, true, true, false );
		chart.setAntiAlias( true );
		chart.setBackgroundPaint( Color.lightGray );

		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setBackgroundPaint( settings.getDiagramBgColor() );
		plot.setNoDataMessage("No data available");
		plot.setForegroundAlpha(0.75f);
		XYItemRenderer renderer = plot.getRenderer();
		for( int i = 0; i < dataset.getSeriesCount(); i++ ) {
			// Colours cycle through the settings list when there are more groups than colours.
			renderer.setSeriesPaint( i, (Paint) settings.getColors().elementAt(i % settings.getColors().size()) );
		}

		ChartPanel chartPanel = new ChartPanel(chart);
		chartPanel.setPreferredSize( new Dimension(600,400) );
		mainpanel.add( this.createTitle( local.getBundleStr("report24Label") ) );
		mainpanel.add( chartPanel );
		
	}

	//	Search
	// --------
	public void report13()
	{
		TitledBorder b = new TitledBorder( new EtchedBorder() );
		b.setTitleColor(Color.black);
		
		activateSearch = new JButton( local.getBundleStr("reportRechercheBut") );
		JButton resetButt = new JButton( "Reset" );
		activateSearch.addActionListener( new ButtonAction( ButRecherche ) );
		resetButt.addActionListener( new ButtonAction( ButReset ) );
		kmFilter.setSelectedIndex( searchKm );
		hmFilter.setSelectedIndex( searchHm );
		recherche.setText( searchName );
		rechercheExt.setSelected( searchExt );
		
		// create panels
		// ------------------
		FormLayout layout = new FormLayout("right:160px:grow, 1dlu, fill:120px:grow, 2dlu, left:90px:grow, 10px", 
						   "pref, 1dlu, pref, 5dlu, pref, 1dlu, pref, 5dlu, pref, 1dlu"); 
		CellConstraints cc = new CellConstraints(); 
		
		JPanel panel = new JPanel(layout);
		panel.setBorder( b );
		panel.add( new JLabel(local.getBundleStr("reportRecherche") + ": "),      cc.xy(1, 1) );
		panel.add( recherche,                                                     cc.xy(3, 1) );
		panel.add( rechercheExt,                                                  cc.xyw(3, 3, 3) );
		panel.add( new JLabel(local.getBundleStr("diagramLabelDST") + " > "),     cc.xy(1, 5) );
		panel.add( kmFilter,                                                      cc.xy(3, 5) );
		panel.add( new JLabel("km"),                                              cc.xy(5, 5) );
		panel.add( new JLabel(local.getBundleStr("diagramLabelHM") + " > "),      cc.xy(1, 7) );
		panel.add( hmFilter,                                                      cc.xy(3, 7) );
		panel.add( new JLabel("m"),                                               cc.xy(5, 7) );
		panel.add( rechercheProcess,                                              cc.xy(1, 9) );
		panel.add( activateSearch,                                                cc.xy(3, 9) );
		panel.add( resetButt,                                                     cc.xy(5, 9) );

		JPanel toppanel = new JPanel();
		toppanel.setLayout(new BoxLayout(toppanel, BoxLayout.Y_AXIS));
		toppanel.add(panel);
		toppanel.add(new JLabel(" "));
		
		// create table 
		// ------------------
		if( reportTable == null ) {
			searchPressed = false;
			reportTable = createRechercheTable();
		}
		
		JScrollPane scrollpane = new JScrollPane( reportTable );
		scrollpane.setPreferredSize( new Dimension(472,240) );
		scrollpane.setVerticalScrollBarPolicy( javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
		toppanel.add(scrollpane);
		
		mainpanel.add(toppanel);
		
	}

	//	Run Planner
	// -------------
	public void report14()
	{
		JButton butt1 = new JButton( local.getBundleStr("reportRaceButt1") ); // mm:ss -> km
		JButton butt2 = new JButton( local.getBundleStr("reportRaceButt1") ); // km.m -> km/h
		JButton butt3 = new JButton( local.getBundleStr("reportRaceButt2") ); // h:m:s -> mm:ss ; km/h
		JButton butt4 = new JButton( local.getBundleStr("reportRaceButt1") ); // fastest 10km -> km
		JButton butt5 = new JButton( local.getBundleStr("report12Label") ); // show best running times

		butt1.addActionListener( new ButtonAction( ButRaceAV1 ) ); 
		butt2.addActionListener( new ButtonAction( ButRaceAV2 ) );
		butt3.addActionListener( new ButtonAction( ButRaceTM ) );
		butt4.addActionListener( new ButtonAction( ButRace10 ) );
		butt5.addActionListener( new ButtonAction( ButCall12 ) );

		butt1.setPreferredSize( new Dimension( DIM_X, 5 ) );
		butt2.setPreferredSize( new Dimension( DIM_X, 5 ) );
		butt3.setPreferredSize( new Dimension( DIM_X, 5 ) );
		butt4.setPreferredSize( new Dimension( DIM_X, 5 ) );
		butt5.setPreferredSize( new Dimension( DIM_X, 5 ) );

		TitledBorder b = new TitledBorder( new EtchedBorder() );
		b.setTitleColor(Color.black);
		mainpanel.add( this.createTitle( local.getBundleStr("report14Label") ) );
		
		String dstStr = (String) raceDst.getSelectedItem();
		String av1mmStr = raceAV1mm.getText();
		String av1ssStr = raceAV1ss.getText();
		String av2Str = raceAV2.getText();
		String tmStrhh = raceTMhh.getText();
		String tmStrmm = raceTMmm.getText();
		String tmStrss = raceTMss.getText();
		String tmStrhh2 = raceTMhh2.getText();
		String tmStrmm2 = raceTMmm2.getText();
		String tmStrss2 = raceTMss2.getText();

		double dst, av1m, av1s, av2, tm, fh, fm, fs, tmav1value, tmav2value, tmav3value, tmav4value, av1value, av2value, inp;
		tmav1value = tmav2value = tmav3value = tmav4value = av1value = av2value = 0;
		
		// calc km
		// ---------
		if( dstStr != null && dstStr.length() > 0 ) {
			try {
				// An unparseable distance counts as 0 and resets the list to the marathon entry.
				dst = Float.parseFloat(dstStr);
			} catch( Exception e ) {
				dst = 0;
				raceDst.setSelectedIndex(0);
			}
			inp = av1m = av1s = av2 = tm = av1value = av2value = 0;
			fh = fm = fs = 0;
			
			// calc soll tm from mm:ss
			// ---------------------------------------
			if( av1mmStr != null && av1mmStr.length() > 0 && dst > 0 ) { 
				if( av1ssStr == null || av1ssStr.length() <= 0 ) {
					av1ssStr = "0";
				} 
				try {
					av1m = Double.parseDouble(av1mmStr);
					av1s = Double.parseDouble(av1ssStr);
				} catch( Exception e ) {
					av1m = av1s = 0;
					raceAV1mm.setText("00");
					raceAV1ss.setText("00");
				}
				// Minutes and seconds above 59 are clamped and the field is rewritten to 59.
				if( av1m > 59.0 ) {
					av1m = 59;
					raceAV1mm.setText("59");
				}
				if( av1s > 59.0 ) {
					av1s = 59;
					raceAV1ss.setText("59");
				}
				if( av1m > 0 ) {
					// Seconds for the distance, e.g. 5:00 min/km over 10 km gives 300 * 10 = 3000
					// s; a pace under one minute gives 0.
					tmav1value = (av1m * 60.0 + av1s ) * dst;
				}
			}
			
			// calc soll tm from km.m
			// --------------------------------------
			if( av2Str != null && av2Str.length() > 0 && dst > 0 ) {
				try {
					av2 = Double.parseDouble(av2Str);
				} catch( Exception e ) {
					av2 = 0;
					raceAV2.setText("0.0");
				}
				if( av2 > 0 ) {
					// e.g. 42.195 km at 12 km/h gives 3.516 h, which is 12658 s.
					tmav2value = (dst / av2) * 60.0 * 60.0;
				}
			}	
			
			// calc av and soll tm from tm
			// ---------------------------------------
			if( tmStrhh == null || tmStrhh.length() <= 0 ) {
				tmStrhh = "00";	
			}
			if( tmStrmm == null || tmStrmm.length() <= 0 ) {
				tmStrmm = "00";	
			}
			if( tmStrss == null || tmStrss.length() <= 0 ) {
				tmStrss = "00";	
			}
			if( dst > 0 ) {
				try {
					fh = Double.parseDouble( tmStrhh );
					fm = Double.parseDouble( tmStrmm );
					fs = Double.parseDouble( tmStrss );
					if( fm > 59.0 ) {
						fm = 59;
						raceTMmm.setText("59");
					}
					if( fs > 59.0 ) {
						fs = 59;
						raceTMss.setText("59");
					}
					inp = (fh * 3600.0) + (fm * 60.0) + fs;
				} catch( Exception e ) {
					inp = 0;
					raceTMhh.setText("00");
					raceTMmm.setText("00");
					raceTMss.setText("00");
				}
				// e.g. 50:00 over 10 km gives 5.0 min/km and 12 km/h.
				if( inp > 0 ) {
					av1value = (inp / 60.0) / dst;
					av2value = (dst / inp) * 3600.0;
				}
			}
			
			// calc soll av from tm for favorite competitions (time values)
			// -------------------------------------------------------------------
			if( tmStrhh2 == null || tmStrhh2.length() <= 0 ) {
				tmStrhh2 = "00";	
			}
			if( tmStrmm2 == null || tmStrmm2.length() <= 0 ) {
				tmStrmm2 = "00";	
			}
			if( tmStrss2 == null || tmStrss2.length() <= 0 ) {
				tmStrss2 = "00";	
			}
			// The 10 km time overwrites the pace and speed from the block above with its own:
			// 45:00 gives 4:30 min/km and 13.33 km/h.
			try {
				fh = Double.parseDouble( tmStrhh2 );
				fm = Double.parseDouble( tmStrmm2 );
				fs = Double.parseDouble( tmStrss2 );
				if( fm > 59.0 ) {
					fm = 59;
					raceTMmm2.setText("59");
				}
				if( fs > 59.0 ) {
					fs = 59;
					raceTMss2.setText("59");
				}
				inp = (fh * 3600.0) + (fm * 60.0) + fs;
			} catch( Exception e ) {
				inp = 0;
				raceTMhh2.setText("00");
				raceTMmm2.setText("00");
				raceTMss2.setText("00");
			}
			if( inp > 0 ) {
				av1value = (inp / 60.0) / 10.0;
				av2value = (10.0 / inp) * 3600.0;
				// Soll Zeiten für Halbmarathon und Marathon für gleiche Leistung wie 10km berechnen
				tmav3value = inp * 2.223;
				tmav4value = inp * 4.667;
			}
			
		}
		
		JTextField text1 = UIUtils.createText( Utils.formatTmSec( (int)tmav1value ), 8, Color.black ); // Setze 2 h als 02:00:00
		JTextField text2 = UIUtils.createText( Utils.formatTmSec( (int)tmav2value ), 8, Color.black );
		JTextField text3 = UIUtils.createText( formatAVS(av1value,":"), 8, Color.black );
		JTextField text4 = UIUtils.createText( formatDouble(av2value), 8, Color.black );
		JTextField text5 = UIUtils.createText( Utils.formatTmSec( (int)tmav3value ), 8, Color.black );
		JTextField text6 = UIUtils.createText( Utils.formatTmSec( (int)tmav4value ), 8, Color.black );

		text1.setPreferredSize( new Dimension( DIM_X, 20 ) );
		text2.setPreferredSize( new Dimension( DIM_X, 20 ) );
		text3.setPreferredSize( new Dimension( DIM_X, 20 ) );
		text4.setPreferredSize( new Dimension( DIM_X, 20 ) );
		text5.setPreferredSize( new Dimension( DIM_X, 20 ) );
		text6.setPreferredSize( new Dimension( DIM_X, 20 ) );
		
		// Result fields use the panel font two points under the default size.
		text1.setFont( new Font( getFont().getFontName(), Font.PLAIN, settings.getDefaultFontSize() - 2 ) );
		text2.setFont( new Font( getFont().getFontName(), Font.PLAIN, settings.getDefaultFontSize() - 2 ) );
		text3.setFont( new Font( getFont().getFontName(), Font.PLAIN, settings.getDefaultFontSize() - 2 ) );
		text4.setFont( new Font( getFont().getFontName(), Font.PLAIN, settings.getDefaultFontSize() - 2 ) );
		text5.setFont( new Font( getFont().getFontName(), Font.PLAIN, settings.getDefaultFontSize() - 2 ) );
		text6.setFont( new Font( getFont().getFontName(), Font.PLAIN, settings.getDefaultFontSize() - 2 ) );
		
		JPanel r1 = new JPanel();
		r1.setBorder( b );
		r1.setLayout( new GridLayout(1,4) );
		r1.add( Utils.createLabel( local.getBundleStr("reportRaceDst"), Color.black) );
		r1.add( raceDst );
		r1.add( Utils.createLabel( " km", Color.black) );
		r1.add( butt5 );
		
		JPanel av1panel = new JPanel();
		av1panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		av1panel.add( Utils.createLabel( "AV [mm:ss]:", Color.black) );
		av1panel.add( raceAV1mm );
		av1panel.add( new JLabel(":") );
		av1panel.add( raceAV1ss );
		av1panel.add( Utils.createLabel( " min/km", Color.black) );

		JPanel tmvalue1panel = new JPanel();
		tmvalue1panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		tmvalue1panel.add( Utils.createLabel( "  ", Color.black ) );
		tmvalue1panel.add( text1 );
		tmvalue1panel.add( Utils.createLabel( " h", Color.black) );
		
		JPanel r2 = new JPanel();
		r2.setBorder( UIUtils.createTitledEtchedBorder( local.getBundleStr("reportRaceAV1") ) );
		r2.setLayout( new GridLayout(1,3) );
		r2.add( av1panel );
		r2.add( butt1 );
		r2.add( tmvalue1panel );
		
		JPanel av2panel = new JPanel();
		av2panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		av2panel.add( Utils.createLabel( "AV [km.m]:", Color.black) );
		av2panel.add( raceAV2 );
		av2panel.add( Utils.createLabel( " km/h", Color.black) );

		JPanel tmvalue2panel = new JPanel();
		tmvalue2panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		tmvalue2panel.add( Utils.createLabel( "  ", Color.black) );
		tmvalue2panel.add( text2 );
		tmvalue2panel.add( Utils.createLabel( " h", Color.black) );
		
		JPanel r3 = new JPanel();
		r3.setBorder( UIUtils.createTitledEtchedBorder( local.getBundleStr("reportRaceAV2")) );
		r3.setLayout( new GridLayout(1,3) );
		r3.add( av2panel );
		r3.add( butt2 );
		r3.add( tmvalue2panel );

		JPanel avvalpanel = new JPanel();
		avvalpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		avvalpanel.add( Utils.createLabel( "  ", Color.black) );
		avvalpanel.add( text3 );
		avvalpanel.add( Utils.createLabel( " min/km", Color.black) );

		JPanel avvalpanel2 = new JPanel();
		avvalpanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
		avvalpanel2.add( Utils.createLabel( "  ", Color.black) );
		avvalpanel2.add( text4 );
		avvalpanel2.add( Utils.createLabel( " km/h", Color.black) );

		JPanel tmpanel = new JPanel();
		tmpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		tmpanel.add( Utils.createLabel( local.getBundleStr("reportRaceTM"), Color.black) );
		tmpanel.add( raceTMhh );
		tmpanel.add( new JLabel(":") );
		tmpanel.add( raceTMmm );
		tmpanel.add( new JLabel(":") );
		tmpanel.add( raceTMss );
		tmpanel.add( Utils.createLabel( " h", Color.black) );

		JPanel r4 = new JPanel();
		r4.setBorder( UIUtils.createTitledEtchedBorder( local.getBundleStr("reportRaceDefTM")) );
		r4.setLayout( new GridLayout(2,3) );
		r4.add( tmpanel );
		r4.add( butt3 );
		r4.add( avvalpanel );
		r4.add( new JLabel(" ") );
		r4.add( new JLabel(" ") );
		r4.add( avvalpanel2 );
		
		JPanel tmpanel2 = new JPanel();
		tmpanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
		tmpanel2.add( Utils.createLabel( local.getBundleStr("reportRaceBest10km"), Color.black) );
		tmpanel2.add( raceTMhh2 );
		tmpanel2.add( new JLabel(":") );
		tmpanel2.add( raceTMmm2 );
		tmpanel2.add( new JLabel(":") );
		tmpanel2.add( raceTMss2 );
		tmpanel2.add( Utils.createLabel( " h", Color.black) );

		JPanel tmvalue3panel = new JPanel();
		tmvalue3panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		tmvalue3panel.add( Utils.createLabel( " ", Color.black) );
		tmvalue3panel.add( text5 );
		tmvalue3panel.add( Utils.createLabel( " h ", Color.black) );
		tmvalue3panel.add( Utils.createLabel( " (" + local.getBundleStr("reportRun21") + ")", Color.black) );

		JPanel tmvalue4panel = new JPanel();
		tmvalue4panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		tmvalue4panel.add( Utils.createLabel( " ", Color.black) );
		tmvalue4panel.add( text6 );
		tmvalue4panel.add( Utils.createLabel( " h ", Color.black) );
		tmvalue4panel.add( Utils.createLabel( " (" + local.getBundleStr("reportRun42") + ")", Color.black) );
		
		JPanel r5 = new JPanel();
		r5.setBorder( UIUtils.createTitledEtchedBorder( local.getBundleStr("reportRaceRiegel")) );
		r5.setLayout( new GridLayout(2,3) );
		r5.add( tmpanel2 );
		r5.add( butt4 );
		r5.add( tmvalue3panel );
		r5.add( new JLabel(" ") );
		r5.add( new JLabel(" ") );
		r5.add( tmvalue4panel );

		mainpanel.add(r1);
		mainpanel.add( Utils.createLabel( " ", Color.black) );
		mainpanel.add(r2);
		mainpanel.add( Utils.createLabel( " ", Color.black) );
		mainpanel.add(r3);
		mainpanel.add( Utils.createLabel( " ", Color.black) );
		mainpanel.add(r4);
		mainpanel.add( Utils.createLabel( " ", Color.black) );
		mainpanel.add(r5);

	}

	//	Chainwheel and sprocket setting
	// ---------------------------------
	public void report15()
	{
    	JPanel bpanel = new JPanel();
    	bpanel.setLayout( new BorderLayout() );
    	JPanel controlpanel = new JPanel();
    	controlpanel.setLayout( new FlowLayout( FlowLayout.LEFT ) );
    	ImageIcon ico = new ImageIcon(local.getImageURL("information-large"));
    	JButton but = new JButton( ico );
    	but.addActionListener( new ButtonAction( ButChainHelp ) );
    	but.setMargin( new Insets(1,1,1,1) );
    	ImageIcon ico2 = new ImageIcon(local.getImageURL("save-file-large"));
    	JButton but2 = new JButton( ico2 );
    	but2.addActionListener( new ButtonAction( ButChainSave ) );
    	but2.setMargin( new Insets(1,1,1,1) );
    	
    	ritzelCombo = new JComboBox();
    	for( int e = 0; e < settings.getEquipment().size(); e++ ) {
    		EquipData eqd = (EquipData) settings.getEquipment( (String) settings.getEquipment().elementAt(e) );
    		if( eqd.getActivity().equals( settings.getActActivity() ) ) {
    			ritzelCombo.addItem( eqd.getName() );
    		}
    	}
    	// Precondition: at least one equipment matches the current activity, as index 0 is
    	// selected here and its data is read right after.
    	ritzelCombo.setSelectedIndex(0);
    	ritzelCombo.setName( COMBO_BIKES );
    	EquipData eqd = (EquipData) settings.getEquipment( (String) ritzelCombo.getSelectedItem() );
    	controlpanel.add( ritzelCombo );
    	controlpanel.add(Box.createHorizontalStrut(30));
    	controlpanel.add( but2 );
    	controlpanel.add( but );
    	
    	bpanel.add( this.createTitle(local.getBundleStr("report15Label")), BorderLayout.WEST );
    	bpanel.add( controlpanel, BorderLayout.EAST );
    	mainpanel.add( bpanel );
    	mainpanel.add( this.createTitle("") );
    	ritzelRechner = new RitzelRechner( local );
    	// The listener is added after the selection, so building runs no action.
    	ritzelCombo.addActionListener( new ComboAction() );
    	ritzelRechner.setModeApplet( false );
    	ritzelRechner.start();
    	// Chainwheels and sprockets go in as the query-like text from getKBString.
    	ritzelRechner.setParams( this.getKBString(eqd) );
    	ritzelRechner.setWheeldiameter( eqd.getWheeldiameter() );
    	JPanel ritzPan = new JPanel();
    	ritzPan.add( ritzelRechner );
    	mainpanel.add( ritzelRechner );
    	
	}

	//	Report Temperatur
	// -------------------
	public void report16()
	{
		
		de.dalvatec.graphic.ChartPanel chartPanel = new de.dalvatec.graphic.ChartPanel();
		chartPanel.setPreferredSize( reportGraphicSize );
		
		LineChart chart = new LineChart(chartPanel, new String(""));
		chart.setBgColor( reportColor );
		chart.setShowSymbol( false );
		chart.showLegendAtAxis( false );
		chart.setTemperatureMode( true, 30 );

		// Get Tour Values detailed from area selection
		// --------------------------------------------
		Hashtable<String, String> filter = new Hashtable<String, String>();
		addCategoryFilter( filter );
		addActivityFilter( filter );
		addYearFilter( filter );
		addAreaFilter( filter );
		Vector<Double> values = model.getUnitList( filter, "temp" );
		chart.addValues( "Temperatur [°C]", "°C", settings.getChartColorTMP(), getValues(values) );
		chart.setMaxY(70);
		chartPanel.paint(chart); 
		
		mainpanel.add( this.createTitle( local.getBundleStr("reportTemp") ) );
		mainpanel.add( chartPanel );
		
	}
	
	//	Category Pie Chart
	//  --------------------
	public void report17()
	{
		DefaultPieDataset dataset = new DefaultPieDataset();
		JPanel legend1 = new JPanel();
		legend1.setLayout( new BoxLayout(legend1, BoxLayout.Y_AXIS) );
		JPanel legend2 = new JPanel();
		legend2.setLayout( new BoxLayout(legend2, BoxLayout.Y_AXIS) );

		int legendCnt = 1;
		if( selEquipment.equals( local.getBundleStr("reportAllEquipments") ) ) {
			selEquipment = "";
		}
		int colIdx = 0;
		for( int i = 0; i < settings.getCategories().size(); i++ )
		{
			Category cat = (Category) settings.getCategories().elementAt(i);
			String categorystr = cat.getName();
			boolean skip = false;
			
			// A category is skipped when its combo item is unchecked.
			for( int c = 0; c < category.getItemCount(); c++ ) {
				if( ! ( (CheckComboStore) category.getItemAt(c) ).getState() ) {
					if( ( (CheckComboStore) category.getItemAt(c) ).getId().equals( categorystr ) ) {
						skip = true;
						break;
					}
				}
			}
			if( skip ) {
				continue;
			}
			
			double dst = 0;
			double time = 0;
			int hm = 0;
			int num = 0;
			
			// Sum the entries from settings category
			// --------------------------------------
			Hashtable<String, String> filter = new Hashtable<String, String>();
			addActivityFilter( filter );
			addYearFilter( filter );
			addEquipmentFilter( filter );
			// addCategoryFilter puts the checked list, then the next line replaces it with the one
			// category, so the order of these two lines matters.
			addCategoryFilter( filter );
			filter.put( "category", categorystr );
			Hashtable<String,Object> result = model.getUnitSummary( filter );
			if( result != null ) {
				dst = ( (Double) result.get("dst") ).doubleValue();
				hm = ( (Integer) result.get("hm") ).intValue();
				time = ( (Double) result.get("time") ).doubleValue();
				num = ( (Integer) result.get("num") ).intValue();
			}
			if( colIdx >= settings.getColors().size() ) {
				colIdx = 0;
			}
			Color actCol = (Color) settings.getColors().elementAt(colIdx);
			String legendDesc = "<html><body><b>" + categorystr + "</b><br><small>";
			if( selValue.equals( local.getBundleStr("diagramLabelDST") ) ) {
				dataset.setValue( categorystr, dst );
			} else if( selValue.equals( local.getBundleStr("diagramLabelHM") ) ) {
				dataset.setValue( categorystr, hm );
			} else if( selValue.equals( local.getBundleStr("diagramLabelTM") ) ) {
				dataset.setValue( categorystr, time );
			} else {
				dataset.setValue( categorystr, num );
			}
			legendDesc +=  formatDouble( dst ) + "&nbsp;km&nbsp;";
			legendDesc +=  String.valueOf( hm ) + "&nbsp;hm<br>";
			legendDesc += Utils.formatTmSec( (int) time ) + "&nbsp;h (" + num + ")<br>&nbsp;";
			legendDesc += "</small></body></html>"; 
			if( legendCnt <= LEGEND_SIZE ) {
				legend1.add( UIUtils.createLegendEntry(actCol, legendDesc, 11) );
			} else if( legendCnt > LEGEND_SIZE && legendCnt <= LEGEND_SIZE *2 ) {
				legend2.add( UIUtils.createLegendEntry(actCol, legendDesc, 11) );
			}
			legendCnt++;
			colIdx++;
			if( colIdx >= settings.getColors().size() ) {
				colIdx = 0;
			}
		}
		
		JFreeChart chart = ChartFactory.createPieChart3D(null, dataset, false, true, false);
		chart.setAntiAlias(true);
		chart.setTextAntiAlias(true);
		PiePlot3D plot = (PiePlot3D) chart.getPlot();
		plot.setBackgroundPaint(settings.getDiagramBgColor());
		plot.setCircular(true,true);
		plot.setSectionOutlinesVisible(false);
		plot.setNoDataMessage("No data available");
		plot.setOutlineVisible(false);
		plot.setDirection( Rotation.ANTICLOCKWISE );
		plot.setLabelGenerator(null);
		plot.setStartAngle(0);
		plot.setInsets( RectangleInsets.ZERO_INSETS );
		plot.setDarkerSides(true);
		plot.setForegroundAlpha(0.75f);

		// Slice p takes colour p of the settings list, in the order the shown categories were
		// added.
		for( int p = 0; p < dataset.getKeys().size(); ++p ) {
			plot.setSectionPaint( (Comparable) dataset.getKey(p), (Color) settings.getColors().elementAt(p) );
		}
		JPanel app;
		app = new ChartPanel(chart);
		app.setPreferredSize( new Dimension(PIE_WIN_W,PIE_WIN_H) );
		
		JPanel piegraph = new JPanel();
		piegraph.setLayout(new BorderLayout(0,5));
		piegraph.add(app, BorderLayout.CENTER);
		piegraph.add(legend1, BorderLayout.EAST);
		piegraph.add(legend2, BorderLayout.WEST);
		String ext = "";
		if( selValue.equals( local.getBundleStr("diagramLabelDST") ) ) {
			ext = " [km] ";
		} else if( selValue.equals( local.getBundleStr("diagramLabelHM") ) ) {
			ext = " [m] ";
		} else if( selValue.equals( local.getBundleStr("diagramLabelTM") ) ) {
			ext = " [h] ";
		}
		mainpanel.add( this.createTitle( local.getBundleStr("report18Label") + ext) );
		mainpanel.add(piegraph);			
		
	}

	//	Report Gewicht
	// ---------------
	public void report18()
	{
		
		de.dalvatec.graphic.ChartPanel chartPanel = new de.dalvatec.graphic.ChartPanel();
		chartPanel.setPreferredSize( reportGraphicSize );
		
		LineChart chart = new LineChart(chartPanel, new String(""));
		chart.setBgColor( reportColor );
		chart.setShowSymbol( false );
		chart.showLegendAtAxis( false );

		// Get Weight Values for Years and Categories
		// ------------------------------------------
		Hashtable<String, String> filter = new Hashtable<String, String>();
		addYearFilter( filter );
		addNonSelectableCategoryFilter( filter );
		Vector<Double> values = model.getUnitList( filter, "weight" );
		String unit = "kg";
		chart.addValues( local.getBundleStr("reportWeightName") + " [kg]", unit, settings.getChartColorWEI(), getValues(values) );
		chartPanel.paint(chart); 
		
		mainpanel.add( this.createTitle( local.getBundleStr("reportWeight") ) );
		mainpanel.add( chartPanel );
		
	}
	
	//	Minimum Pulse
	// ---------------
	public void report19()
	{

		de.dalvatec.graphic.ChartPanel chartPanel = new de.dalvatec.graphic.ChartPanel();
		chartPanel.setPreferredSize( reportGraphicSize );
		
		LineChart chart = new LineChart(chartPanel, new String(""));
		chart.setBgColor( reportColor );
		chart.setShowSymbol( false );
		chart.showLegendAtAxis( false );

		Hashtable<String, String> filter = new Hashtable<String, String>();
		addYearFilter( filter );
		addCategoryFilter( filter );
		addActivityFilter( filter );
		addAreaFilter( filter );
		Vector<Double> values = model.getUnitList( filter, "recoveryPulse" );
		String unit = "bpm";
		chart.addValues( local.getBundleStr("report20Label") + " [bpm]", unit, settings.getChartColorPulseMin(), getValues(values) );
		chartPanel.paint(chart); 
		
		mainpanel.add( this.createTitle( local.getBundleStr("report20Label") ) );
		mainpanel.add( chartPanel );
		
	}
	
	/**
	 * Creates the table with the search results
	 * @return the search result table
	 */
	public JTable createRechercheTable()
	{
		
		// Replaces the field, so rowSelected and SearchThread.done read this search model.
		reportModel = new NoEditModel();

        String[] names = {
        	"#",
			local.getBundleStr("Name"),
			local.getBundleStr("Date"),
			local.getBundleStr("diagramLabelDST"),
			local.getBundleStr("diagramLabelHM"),
			local.getBundleStr("diagramLabelTM"),
			"KEY", "activity"
        };
        
        Object[] data = new Object[names.length];
        
        for( int i = 0; i < names.length; i++ ) {
			reportModel.addColumn( names[i] );
        }
        
        // The km and hm combos hold numbers as text, parsed here.
        int kmVal = Integer.parseInt( (String) kmFilter.getSelectedItem() );
        int hmVal = Integer.parseInt( (String) hmFilter.getSelectedItem() );
        boolean createIt = false;
        
        String nameVal = recherche.getText();
        if( nameVal == null ) {
        	nameVal = "";
        }
        // A search needs a name text or a km or hm above 0; otherwise no rows are fetched.
        if( nameVal.length() > 0 || kmVal > 0 || hmVal > 0 ) {
        	createIt = true;
        }
        if( createIt && searchPressed )
        {
    		int num = 1;	
    		Hashtable<String, String> filter = new Hashtable<String, String>();
    		addCategoryFilter( filter );
    		addActivityFilter( filter );
    		addYearFilter( filter );
    		filter.put( "dst", String.valueOf(kmVal) );
    		filter.put( "hm", String.valueOf(hmVal) );
    		// The extra description fields are fetched only for an extended search with a name.
    		String attrList = "dst,name,date,dst,hm,tm,persid,activity"; 
    		if( rechercheExt.isSelected() && nameVal.length() > 0 ) {
    			attrList += ",profileDesc,textDesc,gpsDesc";
    		}
    		Vector<Hashtable<String, Object>> result = model.getUnitMultiList( filter, attrList.split(",") );
    		if( result != null ) {
    			for( int j = 0; j < result.size(); j++ ) {
    				Hashtable<String,Object> table = (Hashtable) result.elementAt(j);
    				
					// Every blank-separated word has to occur in the upper-cased text, in any
					// order; e.g. "alp tour" matches "Tour over the Alps" but not "Alpine ride".
					// Double blanks give empty words, which are skipped.
					String[] cmptoks = nameVal.split(" ");
					
					// search in name, area and note 
					// -----------------------------
					String cmp = ( (String) table.get("name") ).toUpperCase( new Locale( settings.getUserLanguage() ) );
					if( rechercheExt.isSelected() ) {
						cmp += ( (String) table.get("profileDesc") ).toUpperCase( new Locale( settings.getUserLanguage() ) );
						cmp += ( (String) table.get("textDesc") ).toUpperCase( new Locale( settings.getUserLanguage() ) );
						cmp += ( (String) table.get("gpsDesc") ).toUpperCase( new Locale( settings.getUserLanguage() ) );
					}
					
					boolean skip = false;
					
					for( int t = 0; t < cmptoks.length; t++ ) {
						String cmpT = cmptoks[t].toUpperCase( new Locale( settings.getUserLanguage() ) );
						if( cmpT.length() == 0 ) {
							continue;
						}
						if( cmp.indexOf( cmpT ) < 0 ) { 
							skip = true;
							break;
						}
					}
					if( skip ) {
						continue;
					}
    				
					data[0] = String.valueOf(num++);
					data[1] = (String) table.get("name");
					data[2] = (String) table.get("date");
					data[3] = formatFloat( ( (Float) table.get("dst") ).floatValue() );
					data[4] = String.valueOf( ( (Integer) table.get("hm") ).intValue() );
					data[5] = (String) table.get("tm");
					data[6] = (Integer) table.get("persid");
					data[7] = (String) table.get("activity");
					reportModel.addRow( data );
    				
    			}
    		}
			
        }
		reportTable = new JTable( reportModel );
		reportTable.getTableHeader().setReorderingAllowed( false );
		reportTable.addMouseListener( new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Search rows carry the date in column 2, the key in 6 and the activity in 7.
				if( e.getModifiers() == MouseEvent.BUTTON1_MASK && e.getClickCount() > 1 ) {
					rowSelected( 2, 6, 7 );
				}
			}
		});
		
		// Goto Button
		// -----------
		gotoButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rowSelected( 2, 6, 7 );
			}
		});

		int columnCount = reportTable.getColumnCount();
		TableColumn column;
		
		for( int i = 0; i < columnCount; i++ ) {
			column = reportTable.getColumn( reportTable.getColumnName(i) );
			switch( i ) {
				case 0: // 0: #
					column.setMaxWidth( 50 );
					column.setMinWidth( 40 );
					break;
				case 1:
					column.setMaxWidth( 600 );
					column.setMinWidth( 140 );
					break;
				case 2:
					column.setMaxWidth( 120 );
					column.setMinWidth( 100 );
					break;
				case 3:
					column.setMaxWidth( 100 );
					column.setMinWidth( 70 );
					break;
				case 4:
					column.setMaxWidth( 100 );
					column.setMinWidth( 70 );
					break;
				case 5:
					column.setMaxWidth( 100 );
					column.setMinWidth( 70 );
					break;
				// Key and activity are hidden at zero width but stay readable from the view.
				case 6:
				case 7:
					column.setMinWidth( 0 );
					column.setMaxWidth( 0 );
					break;
				default:
					break;
			}
		}

        reportTable.setCellSelectionEnabled( false );
        reportTable.setColumnSelectionAllowed( false );
        reportTable.setRowSelectionAllowed( true );
        reportTable.setShowGrid( true );
        return reportTable;
		
	}
	
	/**
	 * True when a year is selected and the entry's year differs.
	 */
	public boolean isNotSelectedYear( TourEntry tmpEntry ) {
		
		boolean result = false;
		
		if( selYear.length() > 0 ) {
			if( tmpEntry.getYearInt() != Integer.parseInt(selYear) ) {
				result = true;
			}
		}
		return result;
		
	}
	/**
	 * True when an area is selected and the entry's training event differs.
	 */
	public boolean isNotSelectedArea( TourEntry tmpEntry ) {
		
		boolean result = false;
		
		if( selArea.length() > 0 ) {
			if( !tmpEntry.trainevent.equals( selArea ) ) {
				result = true;
			}
		}
		return result;
		
	}
	/**
	 * True when an activity is selected and the entry's activity differs.
	 */
	public boolean isNotSelectedActivity( TourEntry tmpEntry ) {
		
		boolean result = false;
		
		if( selActivity.length() > 0 ) {
			if( !tmpEntry.activity.equals( selActivity ) ) {
				result = true;
			}
		}
		return result;
		
	}
	/**
	 * Returns false as soon as the entry's category text contains the id of a checked combo item.
	 */
	public boolean isNotSelectedCategory( TourEntry tmpEntry ) {
		
		boolean allDeselected = true;
		
		for( int i = 0; i < category.getItemCount(); i++ ) {
			if( ( (CheckComboStore) category.getItemAt(i) ).getState() ) {
				allDeselected = false;
				if( tmpEntry.category.contains( ( (CheckComboStore) category.getItemAt(i) ).getId() ) ) {
					return false;
				}
			}
		}
		if( allDeselected ) {
			return true;
		} else {
			return true;
		}
		
	}
	/**
	 * True when an equipment is selected and differs from the entry's equipment name grouped
	 * through settings.getName.
	 */
	public boolean isNotSelectedEquipment( TourEntry tmpEntry ) {
		
		boolean result = false;
		
		if( selEquipment.length() > 0 ) {
			if( !selEquipment.equals( settings.getName( tmpEntry.equipment ) ) ) {
				result = true;
			}
		}
		return result;
		
	}
	/**
	 * Puts the comma-joined ids of checked items, the "all" item included when checked, e.g. A and
	 * C checked give "A,C"; with nothing checked the value is an empty string. The key is always
	 * set, unlike the other filters.
	 */
	private void addCategoryFilter( Hashtable<String, String> filter ) {
		
		String str = "";
		for( int c = 0; c < category.getItemCount(); c++ ) {
			if( ( (CheckComboStore) category.getItemAt(c) ).getState() ) {
				if( str.length() > 0 ) {
					str += ",";
				}
				str += ( (CheckComboStore) category.getItemAt(c) ).getId();
			}
		}
		
		filter.put( "category", str );
		
	}
	
	/**
	 * Puts every category from settings, comma-joined, regardless of the combo.
	 */
	private void addNonSelectableCategoryFilter( Hashtable<String, String> filter ) {
		
		String str = "";
		for( int i = 0; i < settings.getCategories().size(); i++ )
		{
			Category cat = (Category) settings.getCategories().elementAt(i);
			if( str.length() > 0 ) {
				str += ",";
			}
			str += cat.getName();
		}
		
		filter.put( "category", str );
		
	}
	
	/**
	 * These helpers add their key only when the selection is non-empty, so an empty selection
	 * means no filter.
	 */
	private void addActivityFilter( Hashtable<String, String> filter ) {
		
		if( selActivity.length() > 0 ) {
			filter.put( "activity", selActivity );
		}
		
	}
	private void addYearFilter( Hashtable<String, String> filter ) {
		
		if( selYear.length() > 0 ) {
			filter.put( "year", selYear );
		}
		
	}
	private void addEquipmentFilter( Hashtable<String, String> filter ) {
		
		if( selEquipment.length() > 0 ) {
			filter.put( "equipment", selEquipment );
		}
		
	}
	
	private void addAreaFilter( Hashtable<String, String> filter ) {
		
		if( selArea.length() > 0 ) {
			filter.put( "area", selArea );
		}
		
	}
	
	/**
	 * Cuts, not rounds, to one decimal from the float's text: 12.38 gives "12.3", while 5.0 stays
	 * "5.0".
	 */
	private String formatFloat( float val )
	{
		
		String tmpStr = "";
		tmpStr = String.valueOf( val );
		int pos = tmpStr.indexOf(".");
		if( pos != -1 && (pos+2) < tmpStr.length() ) {
			tmpStr = tmpStr.substring(0,pos+2);
		}
		return tmpStr;
		
	}

	/**
	 * Pace text with a dot between minutes and seconds.
	 */
	public String formatAVS( double val )
	{
		return formatAVS( val, "." );
	}
	/**
	 * Reads decimal minutes as minutes and seconds: 5.5 gives 0.5 * 100 = 50, + 0.001, * 60 / 100
	 * = 30.0006, so "5.30" with tok "." or "5:30" with ":". Single-digit seconds get a leading
	 * zero, e.g. 5.1 gives "5.06".
	 */
	public String formatAVS( double val, String tok )
	{
		
		double avs2mm = val;
		double avs2ss = val % (int) avs2mm;
		avs2ss *= 100;
		avs2ss += 0.001; // to avoid wrong result prevent for ie. 30.99999 or 30.39999
		avs2ss = avs2ss * 60 / 100;
		String ssStr = String.valueOf( (int) avs2ss );
		String tmpStr = String.valueOf( (int) avs2mm ) + tok;
		if( ssStr.length() == 1 ) {
			tmpStr += "0";	
		}
		tmpStr += ssStr;
		return tmpStr;
		
	}

	/**
	 * Same one-decimal cut as formatFloat, for doubles.
	 */
	private String formatDouble( double val )
	{
		
		String tmpStr = "";
		tmpStr = String.valueOf( (double) val );
		int pos = tmpStr.indexOf(".");
		if( pos != -1 && (pos+2) < tmpStr.length() ) {
			tmpStr = tmpStr.substring(0,pos+2);
		}
		return tmpStr;
		
	}

	/**
	 * Table model whose cells cannot be edited, so double-clicks open tours instead of editors.
	 */
	class NoEditModel extends DefaultTableModel
	{
		
		private static final long serialVersionUID = 6532531466986542618L;

		public NoEditModel() {
			
		}
		
		public boolean isCellEditable( int row, int col )
		{
			return false;
		}
		
	}

	/**
	 * Opens the selected row's tour: the key from model column colKey, the text after the last dot
	 * of the date in colDate as year, and the activity from colAct or, when colAct is negative,
	 * the selected activity. No selection shows an error, and a date without a dot does nothing.
	 */
	private void rowSelected( int colDate, int colKey, int colAct )
	{
		
		int idx = reportTable.getSelectedRow();
		if( idx < 0 || idx >= reportTable.getRowCount() ) {
			JOptionPane.showMessageDialog( parent, local.getBundleStr("tableNotice1"), "Error",  JOptionPane.ERROR_MESSAGE );
			return;
		}
		Integer key = (Integer) reportModel.getValueAt( idx, colKey );
		String date = (String) reportTable.getValueAt( idx, colDate );
		String activity = selActivity;
		if( colAct >= 0 ) {
			activity = (String) reportTable.getValueAt( idx, colAct );
		}
		int pos = date.lastIndexOf(".");
		if( pos < 0 ) {
			return;
		}
		date = date.substring(pos+1,date.length());
		
		changeViewByKey( date, activity, key.intValue() );
		
	}

	/**
	 * Unboxes the vector into the array form the chart classes take.
	 */
	private double[] getValues( Vector<Double> values ) {
		
		double[] result = new double[ (int) values.size() ];
		for( int i = 0; i < values.size(); i++ ) {
			result[i] = ( (Double) values.elementAt(i) ).doubleValue();
		}
		return result;
		
	}
	
	/**
	 * Runs the search from a worker, building the table on the event thread, and refreshes the
	 * form and result table when done.
	 */
	class SearchThread extends SwingWorker
	{
		
		/**
		 * The table build runs on the event thread through invokeAndWait, with searchPressed set
		 * only there; the worker thread just sequences the steps.
		 */
		protected Object doInBackground() {
			
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						rechercheProcess.setIcon( process );
						rechercheProcess.updateUI();
						activateSearch.setEnabled( false );
						activateSearch.updateUI();
					}
				});
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						searchPressed = true;
						reportTable = createRechercheTable();
					}
				});
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						reportTable.updateUI();
					}
				});
				return null;
			} catch (Exception e) {
				System.err.println("Error: search terminated ... ");
			}
			return null;
			
		}
		
		/**
		 * Runs on the event thread: restores button and icon, clears searchPressed, saves the
		 * terms to the static fields and rebuilds, which reuses the new table. It then clears with
		 * deselectAll and marks each result by selectByKey, stopping at the first row without a
		 * dot in its date or without an activity.
		 */
		protected void done() {
			
			try {
				rechercheProcess.setIcon( empty );
				activateSearch.setEnabled( true );
				searchPressed = false;
				deselectAll();
				searchName = recherche.getText();
				searchExt = rechercheExt.isSelected();
				searchKm = kmFilter.getSelectedIndex();
				searchHm = hmFilter.getSelectedIndex();
				update();
				updateUI();
				for( int i = 0; i < reportTable.getRowCount(); i++ ) {
					Integer key = (Integer) reportModel.getValueAt( i, 6 );
					String actAct = (String) reportTable.getValueAt( i, 7 );
					String date = (String) reportTable.getValueAt( i, 2 );
					int pos = date.lastIndexOf(".");
					if( pos < 0 ) {
						break;
					}
					if( actAct == null ) {
						break;
					}
					date = date.substring( pos+1, date.length() );
					selectByKey( date, actAct, key.intValue() );
				}
			} catch( Exception e ) {
				System.err.println( "updateUI Exception!" );
			}
			
		}
		
	}

	/**
	 * Paints nothing in a 33 by 33 area, so the indicator label keeps its size while no search
	 * runs.
	 */
	class EmptyIcon implements Icon {
		
		public int getIconHeight() {
			return 33;
		}
		public int getIconWidth() {
			return 33;
		}
		public void paintIcon(Component comp, Graphics g, int x, int y) {
			
		}
		
	}

	/**
	 * Paints a row with a red background when its date contains a dot followed by the current year
	 * and that year is not the selected one, e.g. in the all-years view; other rows get the stored
	 * default colours.
	 */
	class ActYearRenderer extends DefaultTableCellRenderer
	{
		
		private static final long serialVersionUID = -346315959404778418L;

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			String actDate = (String) table.getModel().getValueAt( row, 1 );
			if( actDate.indexOf("." + model.getTodayYear() ) > 0 && !model.getTodayYear().equals( selYear ) ) {
				setForeground( Color.black );
				setBackground( Color.red );
			} else {
				setForeground( fontcol );
				setBackground( backcol );
			}
			return super
					.getTableCellRendererComponent(table, value, isSelected,
							hasFocus, row, column);
		}
		
	}

	/**
	 * The first item stands for all years. Reports 6 (Top 50) and 22 (world map) start on all
	 * years; the others preselect the model's selected year unless it is the all-years label.
	 */
	private JComboBox createYearCombo( int repNo ) {
		
		int i;
		JComboBox years = new JComboBox();
		years.setName( COMBO_YEARS );
		years.setPreferredSize( comboDim );
		years.addItem( local.getBundleStr("reportYears") );
		for( i = 0; i < model.getYears().size(); i++ ) {
			years.addItem( (String) model.getYears().elementAt(i) );	
		}
		if( repNo != 6 && repNo != 22 ) {
			if( !model.getSelectedYear().equals( local.getBundleStr("reportAllYears") ) ) {
				selYear = model.getSelectedYear();	
				years.setSelectedItem( selYear );
			}
		}
		years.addActionListener( new ComboAction() );
		return years;
		
	}
	
	/**
	 * Areas from the model followed by an "all" item, which is preselected, so selArea starts
	 * empty.
	 */
	private JComboBox createAreaCombo() {
		
		int i;
		JComboBox area = new JComboBox();
		area.setName( COMBO_AREA );
		area.setPreferredSize( comboDim );
		for( i = 0; i < model.getAreaValSize(); i++ ) {
			area.addItem( model.getAreaVal()[i] );	
		}
		area.addItem( local.getBundleStr("reportAllUnits") );
		area.setSelectedItem( local.getBundleStr("reportAllUnits") );
		selArea = "";
		area.addActionListener( new ComboAction() );
		return area;
		
	}

	/**
	 * Preselects the model's current activity, or the "all" item when the model is on all
	 * activities, and sets selActivity to match.
	 */
	private JComboBox createActivityCombo() {
		
		int i;
		JComboBox activ = new JComboBox();
		activ.setName( COMBO_ACTIV );
		activ.setPreferredSize( comboDim );
		if( !model.getActActivity().equals( local.getBundleStr("reportAllActivities") ) ) {
			selActivity = model.getActActivity();
		} else {
			selActivity = "";
		}
		for( i = 0; i < settings.getActivities().size(); i++ )
		{
			Activity act = (Activity) settings.getActivities().elementAt(i);
			activ.addItem( act.getName() );
		}
		activ.addItem( local.getBundleStr("reportAllActivities") );
		if( model.getActActivity().equals( local.getBundleStr("reportAllActivities") ) ) {
			activ.setSelectedItem( local.getBundleStr("reportAllActivities") );
		} else {
			activ.setSelectedItem( selActivity );
		}
		activ.addActionListener( new ComboAction() );
		return activ;
		
	}

    /**
     * Replaces the category field; the first item is "all", and every item starts checked.
     */
    private JComboBox createCategoryCombo() {
		
		category = new JComboBox();
		category.setName( COMBO_CATEG );
		category.setPreferredSize( comboDim );
		category.addItem( new CheckComboStore(local.getBundleStr("reportAllCategories"), true) );
		for( int i = 0; i < settings.getCategories().size(); i++ )
		{
			Category cat = (Category) settings.getCategories().elementAt(i);
			category.addItem( new CheckComboStore( cat.getName(), true ) );
		}
		category.setSelectedIndex(0);
		category.addActionListener( new ComboAction() );
		category.setRenderer( new CheckComboRenderer() );
		return category;
		
	}

	/**
	 * Distinct equipment names grouped through settings.getName, plus a preselected "all" item;
	 * selEquipment starts empty.
	 */
	private JComboBox createEquipmentCombo() {
		
		JComboBox equip = new JComboBox();
		equip.setName( COMBO_BIKES );
		equip.setPreferredSize( comboDim );
		selEquipment = "";
		
		Vector<String> equipsList = new Vector<String>();
		
		// Get all equipments from settings
		// --------------------------------
		Iterator<EquipData> it = settings.getEquipments().iterator();
		while( it.hasNext() ) { 
			EquipData eqt = (EquipData) it.next();
			String actEquip = settings.getName( eqt.getName() );
			if( !equipsList.contains( actEquip ) ) {
				equipsList.add( actEquip );
			}
		}
		for( int i = 0; i < equipsList.size(); i++ ) {
			equip.addItem( (String) equipsList.elementAt(i) );
		}
		equip.addItem( local.getBundleStr("reportAllEquipments") );
		equip.setSelectedItem( local.getBundleStr("reportAllEquipments") );
		equip.addActionListener( new ComboAction() );
		return equip;
		
	}

	/**
	 * Measures DST, HM and TM come from ModeComboBox, plus a tour count and, for the equipment pie
	 * only, average speed; DST starts selected.
	 */
	private JComboBox createValueCombo( int repNo ) {
		
		ModeComboBox value = new ModeComboBox( new ComboAction(), comboDim, local.getBundleStr("diagramLabelDST"), local.getBundleStr("diagramLabelHM"), local.getBundleStr("diagramLabelTM") );
		value.setName( COMBO_VALUE );
		selValue = local.getBundleStr("diagramLabelDST");
		value.addItem( local.getBundleStr("view.number") );
		if( repNo == RepEquipDia ) {
			value.addItem( local.getBundleStr("view.avs") );
		}
		value.setSelectedItem( selValue );
		return value;
		
	}

	/**
	 * Builds "?KB=" plus the chainwheels and "&RZ=" plus the sprockets; missing values leave
	 * "?KB=&RZ=".
	 */
	public String getKBString( EquipData eqd )
	{
		String cmdStr = "?KB=";
		if( eqd.getChainwheels() != null && eqd.getChainwheels().length() > 0 ) {
			cmdStr += eqd.getChainwheels();
		}
		cmdStr += "&RZ=";
		if( eqd.getSprockets() != null && eqd.getSprockets().length() > 0 ) {
			cmdStr += eqd.getSprockets();
		}
		return cmdStr;
	}

	/**
	 * One action for all combos: it updates the selection field matching the combo's name, then
	 * rebuilds, except for the gear calculator's bike combo.
	 */
	class ComboAction extends AbstractAction
	{
		
		private static final long serialVersionUID = 9206773923124539125L;

		ComboAction() {
			super( "Combo" );
		}

		public void actionPerformed(ActionEvent e) {
			
			JComboBox jComboBox = (JComboBox) e.getSource();
			if( jComboBox.getName().equals( COMBO_YEARS ) ) {
				selYear = jComboBox.getSelectedItem().toString();
				if( selYear.equals( local.getBundleStr("reportYears") ) ) {
					selYear = "";
				}
			} else if( jComboBox.getName().equals( COMBO_VALUE ) ) {
				selValue = jComboBox.getSelectedItem().toString();;
			} else if( jComboBox.getName().equals( COMBO_AREA ) ) {
				selArea = jComboBox.getSelectedItem().toString();;
				if( selArea.equals( local.getBundleStr("reportAllUnits") ) ) {
					selArea = "";
				}
			} else if( jComboBox.getName().equals( COMBO_ACTIV ) ) {
				// A chosen activity switches the speed unit to that activity's type; "all" falls
				// back to the model's type.
				selActivity = jComboBox.getSelectedItem().toString();
				if( selActivity.equals( local.getBundleStr("reportAllActivities") ) ) {
					avsType = model.getActAVSType();
					selActivity = "";
				} else {
					avsType = settings.getActivityAVSType( selActivity );
				}
			} else if( jComboBox.getName().equals( COMBO_CATEG ) ) {
				
				// The clicked item's state is toggled; clicking "all" sets every item to the new
				// state.
				CheckComboStore store = (CheckComboStore) jComboBox.getSelectedItem();
				CheckComboRenderer ccr = (CheckComboRenderer) jComboBox.getRenderer(); 
				JCheckBox checkBox = (JCheckBox) ccr.getCheckBox();
				CheckComboStore allStore = null;
				int falseCount = 0;
				boolean state = !store.getState();
				
				for( int i = 0; i < jComboBox.getItemCount(); i++ ) {
					if( ((CheckComboStore) store).getId().equals( local.getBundleStr("reportAllCategories") ) ) {
						((CheckComboStore) jComboBox.getItemAt(i)).setState( state );
					} else {
						if( ((CheckComboStore) jComboBox.getItemAt(i)).getId().equals( local.getBundleStr("reportAllCategories") ) ) {
							allStore = (CheckComboStore) jComboBox.getItemAt(i);
						} else if( ! ((CheckComboStore) jComboBox.getItemAt(i)).getState() ) {
							falseCount++;	
						}
					} 
				}
				
				// Clicking a checked category while "all" is on leaves only that category checked.
				if( allStore != null && allStore.getState() && ! store.getId().equals( local.getBundleStr("reportAllCategories") ) && !state ) {
					for( int i = 0; i < jComboBox.getItemCount(); i++ ) {
						boolean tmpState = false;
						if( ((CheckComboStore) jComboBox.getItemAt(i)).getId().equals( store.getId() ) ) {
							tmpState = true;
						}
						((CheckComboStore) jComboBox.getItemAt(i)).setState( tmpState );
					}
					checkBox.setSelected( true );
				} else {
					if( ! store.getId().equals( local.getBundleStr("reportAllCategories") ) ) {
						// Unchecking a category clears "all"; checking one when at most one was
						// unchecked (itself) sets "all" again.
						if( allStore != null && ( !state || (state && falseCount <= 1 ) ) ) {
							allStore.setState( state );
						}
						store.setState( state );
					}
					checkBox.setSelected( state );
				}
			
			} else if( jComboBox.getName().equals( COMBO_BIKES ) ) {
				// Both equipment combos share this name; in the gear report the calculator is
				// updated and the method returns without a rebuild.
				EquipData eqd = (EquipData) settings.getEquipment( (String) jComboBox.getSelectedItem() );
				if( ritzelRechner != null ) {
					ritzelRechner.setParams( getKBString(eqd) );
					ritzelRechner.setWheeldiameter( eqd.getWheeldiameter() );
					return;
				}
				selEquipment = (String) jComboBox.getSelectedItem();
			} else if( jComboBox.getName().equals( COMBO_FAVOR ) ) {
				
				// Applies the chosen group: each category is checked exactly when the group
				// contains it; a name with no matching group changes nothing.
				String comboName = jComboBox.getSelectedItem().toString();
				
				for( int i = 0; i < categorySettings.size(); i++ ) {
					
					if( ( (CategoryGroup) categorySettings.elementAt(i) ).getName().equals( comboName ) ) {
						
						CategoryGroup data = (CategoryGroup) categorySettings.elementAt(i);
		
						for( int c = 0; c < category.getItemCount(); c++ ) {
							CheckComboStore store = (CheckComboStore) category.getItemAt(c);
							if( data.isAvailable( store.getId() ) ) {
								store.setState( true );	
							} else {
								store.setState( false );
							}
						}
					}	
				}
				
			}
			// Rebuild so the report shows the new selection.
			update();
			updateUI();
		}
		
	}
	
	/**
	 * Bold 14 point title, left-aligned in its own panel.
	 */
	private JPanel createTitle( String labstr ) {
		
		JLabel label = new JLabel( labstr );
		label.setForeground( Color.black );
		label.setFont( new Font( label.getFont().getFontName(), Font.BOLD, 14 ) );
		JPanel result = new JPanel();
		result.setLayout( new BorderLayout() );
		result.add( label, BorderLayout.WEST );
		return result;
	}

	public String getSelectedEntry()
	{
		return selEntry;
	}

	/**
	 * Puts this panel in a new frame with the configured opacity; the search gets a fixed 600 by
	 * 600 frame, the other reports are packed and centred over the main window.
	 */
	public void userDialog() {
		
		reportFrame = new JFrame();
		ImageIcon logo = new ImageIcon(local.getImageURL("bxp-logo-large"));
		reportFrame.setIconImage( logo.getImage() );
		reportFrame.getContentPane().add(this);
		
		// Set title
		// ----------
		reportFrame.setTitle( local.getBundleStr("reportLabel") );
		UIManager.setOpacity( reportFrame, settings.getOpacityReport() );
		
		// Pack frame and display it
		// -------------------------
		if( no == RepSearch ) {
			reportFrame.setBounds(0,0,600,600);
			reportFrame.setLocation( this.getX()+50, this.getY() + 100 );
		} else {
			reportFrame.pack();
			reportFrame.setLocation( bXp.getFrame().getX() + bXp.getFrame().getWidth() / 2 - reportFrame.getWidth() / 2, 
				bXp.getFrame().getY() + bXp.getFrame().getHeight() / 2 - reportFrame.getHeight() / 2 );
		}
		reportFrame.setVisible(true);

		// Add window listener for closing frame
		// -------------------------------------
		reportFrame.addWindowListener( new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				
			}
		});
		
	}

	/**
	 * Shows a modal dialog listing tours that have a profile; clicking a row stores its profile in
	 * selEntry, which the caller reads with getSelectedEntry once the dialog closes. It also
	 * switches this panel to a vertical box layout.
	 */
	public void selectEntryDialog()
	{
		selEntry = "";
		
		TitledBorder b = new TitledBorder( new EtchedBorder() );
		b.setTitleColor(Color.black);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder( b );

		JScrollPane scrollpane = new JScrollPane( createSelectionEntries() );
		scrollpane.setVerticalScrollBarPolicy( javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
		Object[] message = new Object[1];
		message[0] = scrollpane;
		JOptionPane.showMessageDialog( parent, message, local.getBundleStr("tableNotice3"), JOptionPane.INFORMATION_MESSAGE );

	}

	private JTable createSelectionEntries() {
		
		// A local model, so the reportModel field is left as it was, while reportTable is still
		// replaced.
		NoEditModel reportModel = new NoEditModel();

		String[] names = {
			"#",
			local.getBundleStr("Name"),
			local.getBundleStr("Date"),
			local.getBundleStr("diagramLabelDST"),
			local.getBundleStr("diagramLabelHM"),
			local.getBundleStr("diagramLabelTM"),
			"KEY", "activity", "profile"
		};
		
		Object[] data = new Object[names.length];
		
		for( int i = 0; i < names.length; i++ ) {
			reportModel.addColumn( names[i] );
		}
		
		Hashtable<String, String> filter = new Hashtable<String, String>();
		addCategoryFilter( filter );
		addActivityFilter( filter );
		addYearFilter( filter );
		Vector<Hashtable<String, Object>> result = model.getUnitMultiList( filter, "name,date,dst,hm,tm,persid,activity,profile".split(",") );
		if( result != null ) {
			int num = 1;
			for( int j = 0; j < result.size(); j++ ) {
				Hashtable<String,Object> table = (Hashtable) result.elementAt(j);
				// Tours without a profile are left out, so every listed row has a value for
				// selEntry.
				if( table.get("profile") == null || ( (String) table.get("profile") ).length() == 0 ) {
					continue;
				}
				data[0] = String.valueOf(num++);
				data[1] = (String) table.get("name");
				data[2] = (String) table.get("date");
				data[3] = formatFloat( ( (Float) table.get("dst") ).floatValue() );
				data[4] = String.valueOf( ( (Integer) table.get("hm") ).intValue() );
				data[5] = (String) table.get("tm");
				data[6] = (Integer) table.get("persid");
				data[7] = (String) table.get("activity");
				data[8] = (String) table.get("profile");
				reportModel.addRow( data );
    		}
		}
		
		reportTable = new JTable( reportModel );
		reportTable.getTableHeader().setReorderingAllowed( false );
		reportTable.addMouseListener( new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A single left-click is enough here, unlike the double-click in the other tables.
				if( e.getModifiers() == MouseEvent.BUTTON1_MASK ) {
					int idx = reportTable.getSelectedRow();
					if( idx < 0 || idx >= reportTable.getRowCount() ) {
						return;
					}
					selEntry = (String) reportTable.getValueAt( idx, 8 );
				}
			}
		});

		int columnCount = reportTable.getColumnCount();
		TableColumn column;
		
		for( int i = 0; i < columnCount; i++ ) {
			column = reportTable.getColumn( reportTable.getColumnName(i) );
			switch( i ) {
				case 0: // 0: #
					column.setMaxWidth( 30 );
					column.setMinWidth( 30 );
					break;
				case 1:
					column.setMaxWidth( 240 );
					column.setMinWidth( 140 );
					break;
				case 2:
					column.setMaxWidth( 80 );
					column.setMinWidth( 80 );
					break;
				case 3:
					column.setMaxWidth( 70 );
					column.setMinWidth( 70 );
					break;
				case 4:
					column.setMaxWidth( 70 );
					column.setMinWidth( 70 );
					break;
				case 5:
					column.setMaxWidth( 70 );
					column.setMinWidth( 70 );
					break;
				default:
					break;
			}
		}

        reportTable.setCellSelectionEnabled( false );
        reportTable.setColumnSelectionAllowed( false );
        reportTable.setRowSelectionAllowed( true );
        reportTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        reportTable.setShowGrid( true );
        return reportTable;
	}

	/**
	 *	Action listener for button
	 *  --------------------------
	 */
	class ButtonAction extends AbstractAction
	{
		
		private static final long serialVersionUID = 6259563538534859066L;
		/**
		 * In the first mode no is the action code; in the second it is the tour key, and year
		 * holds the date's year.
		 */
		private int no;
		private int mode;
		private String year;

		/**
		 * Button action consructor
		 */
		ButtonAction( int actionNo ) {
			super( "Button" );
			no = actionNo;
			mode = 0;
		}
		/**
		 * Second-mode button for a tour: year is the text after the last dot of date; a date
		 * without a dot leaves year null.
		 */
		ButtonAction( String date, int actionNo ) {
			super( "Button" );
			no = actionNo;
			mode = 1;
			int pos = date.lastIndexOf(".");
			if( pos < 0 ) {
				return;
			}
			year = date.substring(pos+1,date.length());
		}
		public void actionPerformed(ActionEvent e) {
			
			if( mode == 1 ) {
				changeViewByKey( year, selActivity, no );
				return;
			}
			switch( no ) {
				// The search runs in a SwingWorker; see SearchThread.
				case ButRecherche:
					SearchThread search = new SearchThread();
					search.execute();
					break;
				// Clears the static search state and the form, without rebuilding or clearing the
				// result table.
				case ButReset:
					searchName = "";
					searchExt = false;
					searchKm = 0;
					searchHm = 0;
					kmFilter.setSelectedIndex( searchKm );
					hmFilter.setSelectedIndex( searchHm );
					recherche.setText( searchName );
					rechercheExt.setSelected( searchExt );
					break;
				case ButRaceAV1:
				case ButRaceAV2:
				case ButRaceTM:
				case ButRace10:
					// Checks for the planner buttons: a distance is needed, plus the input each
					// button uses; then a rebuild recomputes every result, not only the pressed
					// one.
					if( ( (String) raceDst.getSelectedItem() ).length() <= 0 ) {
						JOptionPane.showMessageDialog( parent, local.getBundleStr("reportErrorDst") + ": " + ( (String) raceDst.getSelectedItem() ), "Error",  JOptionPane.ERROR_MESSAGE );
						return;
					}
					if( no == ButRaceAV1 ) {
						if( raceAV1mm.getText() == null || raceAV1mm.getText().length() <= 0 ) {
							JOptionPane.showMessageDialog( parent, local.getBundleStr("reportErrorAV1"), "Error",  JOptionPane.ERROR_MESSAGE );
							return;
						}
					}
					if( no == ButRaceAV2 ) {
						if( raceAV2.getText() == null || raceAV2.getText().length() <= 0 ) {
							JOptionPane.showMessageDialog( parent, local.getBundleStr("reportErrorAV2"), "Error",  JOptionPane.ERROR_MESSAGE );
							return;
						}
					}
					if( no == ButRace10 ) {
						if( ( raceTMhh2.getText() == null || raceTMhh2.getText().length() <= 0 ) &&
								( raceTMmm2.getText() == null || raceTMmm2.getText().length() <= 0 ) && 
								( raceTMss2.getText() == null || raceTMss2.getText().length() <= 0 ) ) {
							JOptionPane.showMessageDialog( parent, local.getBundleStr("reportErrorTM"), "Error",  JOptionPane.ERROR_MESSAGE );
							return;
						}
					}
					if( no == ButRaceTM ) {
						if( ( raceTMhh.getText() == null || raceTMhh.getText().length() <= 0 ) &&
								( raceTMmm.getText() == null || raceTMmm.getText().length() <= 0 ) && 
								( raceTMss.getText() == null || raceTMss.getText().length() <= 0 ) ) {
							JOptionPane.showMessageDialog( parent, local.getBundleStr("reportErrorTM"), "Error",  JOptionPane.ERROR_MESSAGE );
							return;
						}
					}
					update();
					updateUI();
					break;
				case ButChainHelp:
					Object[] message = new Object[2];
					message[0] = new JLabel( local.getBundleStr("reportRitzelCalc") );
					message[1] = new LinkLabel( "http://ritzelrechner.de", "http://www.ritzelrechner.de", Color.blue );
					JOptionPane.showMessageDialog( parent, message, "Info", JOptionPane.INFORMATION_MESSAGE );
					updateUI();
					break;
				case ButChainSave:
					// Writes the calculator's current wheel, chainwheel and sprocket values into
					// the chosen equipment and saves it.
					EquipData eqd = (EquipData) settings.getEquipment( (String) ritzelCombo.getSelectedItem() );
					eqd.setWheeldiameter( ritzelRechner.getWheeldiameter() );
					eqd.setChainwheels( ritzelRechner.getKBlatt() );
					eqd.setSprockets( ritzelRechner.getRitzel() );
					settings.saveEquipment( eqd );
					JOptionPane.showMessageDialog( parent, local.getBundleStr("optionsEquipSave") + (String) ritzelCombo.getSelectedItem(), "Info",  JOptionPane.INFORMATION_MESSAGE );
					updateUI();
					break;
				case ButCall12:
					// Opens the best times table as a new Report in its own frame, sharing the
					// model and settings.
					Report rep = new Report( parent, model, RepRunBestTab, settings );
					rep.userDialog();
					break;
				case ButMore:
					if( moreThanWorld == 0 ) {
						moreThanWorld = 1;
					} else {
						moreThanWorld = 0;
					}
					update();
					updateUI();
					break;
				case ButSaveFav:
					// The name comes from the editor, so a newly typed name counts.
					String name = (String) favorites.getEditor().getItem();
					if( name.equals( DefaultName ) ) {
						JOptionPane.showMessageDialog( favorites.getParent(), new JLabel( local.getBundleStr("diagramSaveNameMessage") ), "Error", JOptionPane.ERROR_MESSAGE );
						// the reserved name is not saved
						break;
					} else {
						CategoryGroup data = new CategoryGroup( name );
						data.setValue("");
						for( int i = 0; i < category.getItemCount(); i++ ) {
							CheckComboStore store = (CheckComboStore) category.getItemAt(i);
							if( store.getState() ) {
								data.addCategory( store.getId() );
							}
						}
						// A group with the same name is replaced in place; otherwise it is
						// appended and added to the combo.
						boolean avail = false;
						for( int i = 0; i < categorySettings.size(); i++ ) {
							if( ( (CategoryGroup) categorySettings.elementAt(i) ).getName().equals( name ) ) {
								categorySettings.set( i, data );
								avail = true;
								break;
							}
						}
						if( !avail ) {
							categorySettings.addElement( data );
							favorites.addItem( name );
						}
						favorites.setSelectedItem( name );
						settings.setCatagorySetting( categorySettings );
						settings.saveCategorySettings();
						InfoBox info = new InfoBox();
						info.setParent( DalvaTec.getInstance().getFrame() );
						info.showInfoBox( local.getImageIcon("infobox-logo"), local.getBundleStr("diagramSaveMessage") + ": " + name ); 
						break;
					}
				case ButDelFav:
					// Deletes the group named by the combo's selection, removes that combo item
					// and saves the remaining groups.
					name = (String) favorites.getSelectedItem();
					if( name == null || name.length() <= 0 ) {
						break;
					}
					for( int i = 0; i < categorySettings.size(); i++ ) {
						if( ( (CategoryGroup) categorySettings.elementAt(i) ).getName().equals( name ) ) {
							categorySettings.removeElementAt(i);
							favorites.removeItemAt( favorites.getSelectedIndex() );
							if( favorites.getComponentCount() > 0 ) {
								favorites.setSelectedIndex(0);	
							}
							settings.setCatagorySetting( categorySettings );
							settings.saveCategorySettings();
							InfoBox info = new InfoBox();
							info.setParent( DalvaTec.getInstance().getFrame() );
							info.showInfoBox( local.getImageIcon("infobox-logo"), local.getBundleStr("diagramDeleteMessage") + ": " + name ); 
							break;
						}
					}
					break;
				default:
					break;
			}
		}
		
	}

	/**
	 * Helper class to store the values of a top 50 entry
	 *
	 */
	public class Top50Entry
	{
	
		public String dst = "";
		public String date = "";
		public String name = "";
		public String hm = "";
		public String tm = "";
		public String avs = "";
		public Integer persid;
		public double Kcal = 0; // not displayed, only used for ranking
		
	}
	
}
