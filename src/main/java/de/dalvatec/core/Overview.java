/*
 * Builds a Swing dashboard that shows tour-log totals, record values with clickable record-date
 * buttons, progress toward yearly targets and a multi-year area chart. The constructor stores the
 * model first and then builds the component tree once through createLayouts and its create
 * helpers, which fill this class's field arrays in place. repaint later writes model values into
 * those same arrays, so the layout must exist before repaint gets past its null-model guard.
 * activate and deactivate add and remove this panel as a model change listener, and each change
 * event leads to a full repaint. Clicking a record button passes the button's text to the model's
 * changeView unless the text is the placeholder.
 */
package de.dalvatec.core;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.datamodel.TourLogsDataChangeEvent;
import de.dalvatec.datamodel.TourLogsDataChangeListener;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.graphic.AreaChart;
import de.dalvatec.graphic.ChartPanel;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Activity;
import de.dalvatec.util.Trace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class Overview extends BxpPanel implements TourLogsDataChangeListener {
  
  private static final long serialVersionUID = 3704611164333067690L;

  JPanel panel1,panel2, panel3,panel4;
  private ChartPanel chartPanel;
  
  /**
   * Positions in labelsValue. The first four also index kmValue and hmValue in repaint.
   */
  static final int WEEK    = 0;
  static final int MONTH   = 1;
  static final int YEAR    = 2;
  static final int SUMMARY = 3;
  static final int UNIT    = 4;
  static final int AV      = 5;
  static final int NUMBER  = 6;
  
  static final int textW      = 60;  // textfield width
  static final int textH      = 20;  // textfield height
  /**
   * Applied to the default font size for every label, field, progress bar and button created here.
   * For example, size 12 gives 10-point text.
   */
  static final int textOffs   = - 2; // offset internal standard font size 
  static final int textBoxOffs= 8;   // offset for text box
  static final int buttonOffs = 10;  // offset for buttons
  static final int progOffs   = 10;  // offset for progressbar
  static final int butW       = 80;
  static final int butH       = 20;
  
  /**
   * Four read-only fields, indexed WEEK to SUMMARY. The array slots stay null until
   * createValueField fills them.
   */
  private JTextField kmValue[] = new JTextField[4];
  private JTextField hmValue[] = new JTextField[4];
  /**
   * Five record rows each. Index i of the value, button and label arrays belongs to the same row,
   * in the order of labelsBest1 or labelsBest2.
   */
  private JTextField kmBest[]  = new JTextField[5];
  private JTextField hmBest[]  = new JTextField[5];
  private JTextField mxBest[]  = new JTextField[5];
  private JButton kmBestBut[]  = new JButton[5];
  private JButton hmBestBut[]  = new JButton[5];
  private JButton mxBestBut[]  = new JButton[5];
  private JLabel  kmBestLab[]  = new JLabel[5];
  private JLabel  hmBestLab[]  = new JLabel[5];
  private JLabel  mxBestLab[]  = new JLabel[5];
  /**
   * Index 0 holds the kilometres needed per week and index 1 the metres of altitude per week.
   */
  private JTextField statValues[]   = new JTextField[2];
  /**
   * Progress toward the yearly targets: 0 is distance, 1 is altitude, 2 is the number of units.
   */
  private JProgressBar statProgress[]   = new JProgressBar[3];
  /**
   * Created during field initialisation. This works because createTextField is static and reads
   * only the static settings.
   */
  private JTextField numberYear  = createTextField(textW);
  private JTextField numberSumm  = createTextField(textW);
  
  /**
   * Text shown on record buttons that have no record. Its underscores make changeView ignore
   * clicks on it.
   */
  private final String N0Record = "__.__.____"; // if no record available
  
  private TourLogsDataModel model = null;

  /**
   * setModel runs before createLayouts because createLayouts reads getModel().getTodayYear() for
   * the first separator label.
   */
  public Overview(final TourLogsDataModel model, final Settings aSet) {
    super("Overview", aSet);
    setModel(model);
    
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.add(createLayouts());
  }
  
  /**
   * Returns the main panel. Column 3 grows, and rows 4, 8 and 12 hold the three sections below the
   * separators in rows 2, 6 and 10. Only row 12 grows, so the chart takes any extra height.
   */
  public JPanel createLayouts() {
    int m = Trace.entry(3, "Overview.createLayouts()", ""); 
    
    // Seven labels, but createValueField uses only the first four.
    String labelsValue[] = {local.getBundleStr("view.thisweek"),local.getBundleStr("view.thismonth"),
                            local.getBundleStr("view.thisyear"),local.getBundleStr("view.summary"),
                            local.getBundleStr("view.unit"),    local.getBundleStr("view.avperunit"),
                            local.getBundleStr("view.number")+":"};
    // Exactly five labels, because createBestField reads indexes 0 to 4.
    String labelsBest1[] = {local.getBundleStr("view.perunit"), local.getBundleStr("view.perweek"),
                            local.getBundleStr("view.permonth"),local.getBundleStr("view.peryear"),
                            local.getBundleStr("view.avperunit")};
    // repaint later appends units to these labels, so their text changes after construction.
    String labelsBest2[] = {local.getBundleStr("view.tm"),      local.getBundleStr("view.avs"),
                            local.getBundleStr("view.avpulse"), local.getBundleStr("view.spd"),
                            local.getBundleStr("view.mountain")};
  
    JPanel panel0a,panel0b,panel1,panel2,panel3,panel4,panel5,panel6;
    // The second number field has an empty title, so the two sit side by side as one labelled
    // group.
    panel0a = createNumberField(numberYear,
                                local.getBundleStr("view.number"),
                                local.getBundleStr("view.unitsyear"));
    panel0b = createNumberField(numberSumm,"",
                                local.getBundleStr("view.unitssummary"));
    panel1  = createValueField(kmValue,local.getBundleStr("view.distance")+" [km]",labelsValue);
    panel2  = createValueField(hmValue,local.getBundleStr("view.alimeter")+" [m]",labelsValue);
    panel3  = createBestField(kmBest,kmBestBut,kmBestLab,local.getBundleStr("view.distance")+" [km]",labelsBest1);
    panel4  = createBestField(hmBest,hmBestBut,hmBestLab,local.getBundleStr("view.alimeter")+" [m]",labelsBest1);
    panel5  = createBestField(mxBest,mxBestBut,mxBestLab,local.getBundleStr("view.maximum"),labelsBest2);
    panel6  = createStatField(statValues,statProgress);
    panel6.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("viewStat"),TitledBorder.LEFT, Color.black));

    CellConstraints cc = new CellConstraints();
    
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new FormLayout("1dlu, 2dlu, fill:default:grow, 2dlu, 1dlu",
        "5dlu, pref, 3dlu, pref, 5dlu, pref, 3dlu, pref, 5dlu, pref, 5dlu, fill:default:grow, 3dlu"));
    
    JPanel numberpanel = new JPanel();
    numberpanel.setLayout(new BoxLayout(numberpanel, BoxLayout.X_AXIS));
    
    JPanel rightpanel = new JPanel();
    rightpanel.setLayout(new BoxLayout(rightpanel, BoxLayout.Y_AXIS));
    
    numberpanel.add(panel0a);
    numberpanel.add(panel0b);
    
    rightpanel.add(numberpanel);
    rightpanel.add(panel6);

    // Three equal growing columns at positions 1, 3 and 5, separated by 3dlu gaps.
    FormLayout layout1 = new FormLayout("fill:default:grow, 3dlu, fill:default:grow, 3dlu, fill:default:grow",
                                       "pref");
    JPanel section1 = new JPanel(layout1);
    section1.add(panel1, cc.xy(1, 1));
    section1.add(panel2, cc.xy(3, 1));
    section1.add(rightpanel, cc.xy(5, 1));
    
    FormLayout layout2 = new FormLayout("fill:default:grow, 3dlu, fill:default:grow, 3dlu, fill:default:grow",
                                        "pref");
    JPanel section2 = new JPanel(layout2);
    section2.add(panel3, cc.xy(1, 1));
    section2.add(panel4, cc.xy(3, 1));
    section2.add(panel5, cc.xy(5, 1));
    
    // Kept in a field because repaint draws a new chart into it. The 1x1 GridLayout stretches it
    // over the whole section.
    chartPanel = new ChartPanel();
    chartPanel.setPreferredSize(new Dimension(800,200));
    JPanel section3 = new JPanel();
    section3.setLayout(new GridLayout(1,1));
    section3.add(chartPanel);
	
    // The year text is fixed when the layout is built. repaint does not update it.
    JLabel label1 = UIUtils.createSeparatorLabel(local.getBundleStr("year") + " " + getModel().getTodayYear());
    JLabel label2 = UIUtils.createSeparatorLabel(local.getBundleStr("viewPower"));
    JLabel label3 = UIUtils.createSeparatorLabel(local.getBundleStr("viewDia"));

    mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(label1), cc.xyw(2, 2, 3));
    mainPanel.add(section1, cc.xy(3, 4));
    mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(label2), cc.xyw(2, 6, 3));
    mainPanel.add(section2, cc.xy(3, 8));
    mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(label3), cc.xyw(2, 10, 3));
    mainPanel.add(section3, cc.xy(3, 12));
    
    Trace.exit(m);
    return mainPanel;
  }
  
  /**
   * Events arrive only between activate and deactivate. Every event rebuilds all values and the
   * chart.
   */
  public void valueChanged(TourLogsDataChangeEvent e){ // Called when the tour log data changes
    int traceLevel = 2;
    int m = Trace.entry(traceLevel, "Overview.valueChanged()", ""); 
    repaint();
    Trace.exit(m);
  }  
  
  /**
   * Only stores the reference. Listener registration happens in activate, which acts on whichever
   * model is stored at that moment.
   */
  protected void setModel(TourLogsDataModel model) {
    int traceLevel = 2;
    int m = Trace.entry(traceLevel, "Overview.setModel()", ""); 
    
    this.model = model;

    Trace.exit(m);
  }
  
  public void activate() {
    this.model.addChangeListener(this);
  }
  
  public void deactivate() {
    this.model.removeChangeListener(this);
  }
  
  protected TourLogsDataModel getModel() {
    return model;
  }
  
  /**
   * Repaint the table area
   */
  public void repaint() {
    int traceLevel = 2;
    String msg = "";
    int m = Trace.entry(traceLevel, "Overview.repaint()", ""); 
    
    // Returns early while no model is set, before any field array is touched.
    if(model==null) {Trace.out(traceLevel, m,"no Model");Trace.exit(m);return;}

    int i;
    // get record dates
    String kmFields[] = model.getKmValues(); // retrieve record dates
    String hmFields[] = model.getHmValues(); // retrieve record dates
    String mxFields[] = model.getMxValues(); // retrieve record dates
    // refresh record buttons
    for(i=0;i<5;i++) {
      updateButton(kmBestBut,i,kmFields[i]); // update Button
      updateButton(hmBestBut,i,hmFields[i]); // update Button
      updateButton(mxBestBut,i,mxFields[i]); // update Button
    }
        
    // refresh values
    // week / month / year / summary
    kmValue[WEEK]   .setText(model.getBestperf().getKmWeek());
    kmValue[MONTH]  .setText(model.getBestperf().getKmMonth());
    kmValue[YEAR]   .setText(model.getBestperf().getKmYear());
    kmValue[SUMMARY].setText(model.getBestperf().getKmInsg());
    hmValue[WEEK]   .setText(model.getBestperf().getHmWeek());
    hmValue[MONTH]  .setText(model.getBestperf().getHmMonth());
    hmValue[YEAR]   .setText(model.getBestperf().getHmYear());
    hmValue[SUMMARY].setText(model.getBestperf().getHmInsg());
    
    kmBest[0].setText(model.getBestperf().getKmMax());       //bpMax  = "Best per single tour";
    kmBest[1].setText(model.getBestperf().getMaxKmWeek());   //bpWeek = "Best per week";
    kmBest[2].setText(model.getBestperf().getMaxKmMonth());  //bpMaon = "Best per month";
    kmBest[3].setText(model.getBestperf().getMaxKmYear());   //bpYear = "Best per year";
    kmBest[4].setText(model.getBestperf().getAvKm());   
    
    hmBest[0].setText(model.getBestperf().getHmMax());       //bpMax  = "Best per single tour";
    hmBest[1].setText(model.getBestperf().getMaxHmWeek());   //bpWeek = "Best per week";
    hmBest[2].setText(model.getBestperf().getMaxHmMonth());  //bpMaon = "Best per month";
    hmBest[3].setText(model.getBestperf().getMaxHmYear());   //bpYear = "Best per year";
    hmBest[4].setText(model.getBestperf().getAvHm());  
    
    // Same row order as labelsBest2. Row 1 depends on the model's current average-speed type.
    mxBest[0].setText(model.getBestperf().getMaxTm());
    mxBest[1].setText(model.getBestperf().getMaxAvs(model.getActAVSType()));
    mxBest[2].setText(model.getBestperf().getMaxHF());
    mxBest[3].setText(model.getBestperf().getMaxSpeed());
    mxBest[4].setText(model.getBestperf().getMaxMnt());
    
    // The "[" check appends the unit only once, so repeated repaints do not stack suffixes. Labels
    // 1 and 3 are rebuilt every time instead, because their unit follows the AVS type.
    if(mxBestLab[0].getText().indexOf("[")<0) {
      msg = mxBestLab[0].getText();
      msg += " [hh:mm:ss]:";
      mxBestLab[0].setText(msg);
    }
    // Type 0 shows km/h. Any other value shows min/km.
    if(model.getActAVSType()==0) 
      mxBestLab[1].setText(local.getBundleStr("view.avs") + " [km/h]:");
    else
      mxBestLab[1].setText(local.getBundleStr("view.avs") + " [min/km]:");
    if(model.getActAVSType()==0) 
      mxBestLab[3].setText(local.getBundleStr("view.spd") + " [km/h]:");
    else
      mxBestLab[3].setText(local.getBundleStr("view.spd") + " [min/km]:");
    if(mxBestLab[2].getText().indexOf("[")<0) {
      msg = mxBestLab[2].getText();
      msg += " [bpm]:";
      mxBestLab[2].setText(msg);
    }
    if(mxBestLab[4].getText().indexOf("[")<0) {
      msg = mxBestLab[4].getText();
      msg += " [m]:";
      mxBestLab[4].setText(msg);
    }
    
    int targetKM      = 0;
    int targetHM      = 0;
    int targetDistPerYear = 0;
    int targetAltiPerYear = 0;
    int targetUnitPerYear = 0;
    Activity activity;
    
    // For all activities the targets of every non-null activity in settings are summed. Otherwise
    // the named activity is looked up, and an unknown name leaves all targets at 0.
    if (model.getActActivity().equals(local.getBundleStr("reportAllActivities"))) {
      for (i = 0; i < settings.getActivities().size(); i++) {
        activity = (Activity)settings.getActivities().elementAt(i);
        if (activity != null) {
          targetDistPerYear += activity.getTargetDistPerYear();
          targetAltiPerYear += activity.getTargetAltiPerYear();
          targetUnitPerYear += activity.getTargetUnitPerYear();
        }
      }
    }
    else {
      activity = settings.getActivityByName(model.getActActivity());
      if (activity != null) {
        targetDistPerYear = activity.getTargetDistPerYear();
        targetAltiPerYear = activity.getTargetAltiPerYear();
        targetUnitPerYear = activity.getTargetUnitPerYear();
      }
    }
    
    // The int cast truncates this year's total. For example, target 5000 with kmYear 3210.7 gives
    // 5000 - 3210 = 1790 remaining.
    targetKM = targetDistPerYear - (int)model.getBestperf().kmYear;
    targetHM = targetAltiPerYear - (int)model.getBestperf().hmYear;
    int targetUnits = targetUnitPerYear - model.getActualNumber();

    // Once a target is passed, remaining is shown as 0 rather than a negative number.
    if(targetKM<0)    targetKM=0;
    if(targetHM<0)    targetHM=0;
    if(targetUnits<0) targetUnits=0;
    int targetKMWeek = 0;
    int targetHMWeek = 0;

    // Weeks left in the year, by integer division. Day 200 gives (166 / 7) + 1 = 24. Day 1 gives
    // 53 and day 366 gives 1.
    int numOfWeeks = ((366 - model.getTodayDate().get(Calendar.DAY_OF_YEAR)) / 7) + 1;

    if(targetKM>0) {
      // Integer division. For example, 1790 km over 24 weeks gives 74 per week.
      if(numOfWeeks!=0) targetKMWeek = targetKM / numOfWeeks;
      else targetKM=0;
    }
    if (targetHM>0) {
      if(numOfWeeks!=0) targetHMWeek = targetHM / numOfWeeks;
      else {targetHM=0;}
    }
    
    numberYear.setText(String.valueOf(model.getActualNumber()));
    numberSumm.setText(String.valueOf(model.getNumTours()));
    statValues[0].setText(String.valueOf(targetKMWeek));
    statValues[1].setText(String.valueOf(targetHMWeek));

    // Each bar's text shows the remaining amount rather than a percentage. Max is the yearly
    // target and value is the part achieved. Target 5000 with 1790 left gives value 3210, and a
    // passed target fills the bar. With target 0, max and value are both 0.
    statProgress[0].setString(String.valueOf(targetKM));
    statProgress[1].setString(String.valueOf(targetHM));
    statProgress[2].setString(String.valueOf(targetUnits));
    statProgress[0].setMaximum(targetDistPerYear);
    statProgress[1].setMaximum(targetAltiPerYear);
    statProgress[2].setMaximum(targetUnitPerYear);
    statProgress[0].setValue(targetDistPerYear - targetKM);
    statProgress[1].setValue(targetAltiPerYear - targetHM);
    statProgress[2].setValue(targetUnitPerYear - targetUnits);   
    
    // Joins the model's years with commas, with no trailing comma. For example, entries A and B
    // give "A,B". The string is split again for each series.
    String actYear = "";
    String selectedYears = "";

    try {	
      for (i = 0; i < model.getYears().size(); i++) {
        actYear = (String)model.getYears().elementAt(i);
        selectedYears=selectedYears+actYear;
        // Trennzeichen setzen, nur wenn es nicht das letzte Element ist
        if(i!=model.getYears().size()-1) selectedYears=selectedYears+",";
      }

      // A new chart is built on every repaint. Series codes 0, 1, 5 and 2 are paired with the
      // labels KM, HM, power and TM, and each is passed 3 as the second argument.
      AreaChart chart = new AreaChart(chartPanel,selectedYears,0);
      chart.addValues("KM","km",settings.getChartColorDST(),model.getYearData(0,3,selectedYears.split(",")));
      chart.addValues("HM","hm",settings.getChartColorHM(),model.getYearData(1,3,selectedYears.split(",")));
      chart.addValues(local.getBundleStr("reportPow"),"Watt",settings.getChartColorPOW(),model.getYearData(5,3,selectedYears.split(",")));
      chart.addValues("TM","h",settings.getChartColorTM(),model.getYearData(2,3,selectedYears.split(",")));
      chart.setNote(local.getBundleStr("noticeMouse"));
      chart.setBgColor(settings.getDiagramBgColor());
      chart.showColorGradient(settings.getDiagramColorGradient());
      chartPanel.paint(chart);
    } catch (Exception e) {
    	JOptionPane.showMessageDialog(this,"Exception: "+e,"Error",JOptionPane.ERROR_MESSAGE);
    }
    
    Trace.exit(m);
  }  
  
  /**
   * One row: the title in column 1, the label in column 3 and the growing value field in column 5.
   * The field is passed in already created.
   */
  public static JPanel createNumberField(JTextField valField, String title, String lab) {
    FormLayout layout = new FormLayout("left:pref, 4dlu, right:pref, 1dlu, fill:default:grow, 1dlu",
        "pref, 1dlu");
    layout.setRowGroups(new int[][] {{1}});

    JPanel panel = new JPanel(layout);
    CellConstraints cc = new CellConstraints();
    int row = 1;
    int col = 1;
    
    panel.add(createLabel(title), cc.xy(col, row));
    col += 2;
    panel.add(createLabel(lab), cc.xy(col, row));
    col += 2;
    panel.add(valField, cc.xy(col, row));
    

    return panel;
  }
  
  /**
   * Fills the caller's array in place, which is how kmValue and hmValue get their components. It
   * lays out exactly four label and field rows at grid rows 1, 3, 5 and 7.
   */
  private JPanel createValueField(JTextField valField[], String title, String argLabels[]) {
    for (int i=0;i<valField.length;i++)      
      valField[i] = createTextField(textW);
    
    // The label column is at least 40dlu and right-aligns its text. The row group gives all four
    // rows equal height.
    FormLayout layout = new FormLayout("right:max(40dlu;p):grow, 1dlu, fill:default:grow, 1dlu",
        "pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 3dlu");
    layout.setRowGroups(new int[][] {{1, 3, 5, 7}});

    JPanel panel = new JPanel(layout);
    CellConstraints cc = new CellConstraints();
    int row = 1;
    int col = 1;        
    panel.add(createLabel(argLabels[0]), cc.xy(col, row));
    col += 2;
    panel.add(valField[0], cc.xy(col, row));
    col += 2;
    row += 2;
    col = 1;
    panel.add(createLabel(argLabels[1]), cc.xy(col, row));
    col += 2;
    panel.add(valField[1], cc.xy(col, row));
    col += 2;
    row += 2;
    col = 1;
    panel.add(createLabel(argLabels[2]), cc.xy(col, row));
    col += 2;
    panel.add(valField[2], cc.xy(col, row));
    col += 2;
    row += 2;
    col = 1;
    panel.add(createLabel(argLabels[3]), cc.xy(col, row));
    col += 2;
    panel.add(valField[3], cc.xy(col, row));
    col += 2;
    panel.setBorder(UIUtils.createTitledEtchedBorder(title,TitledBorder.LEFT, Color.black));
    return panel;
  }
  
  /**
   * Fills both caller arrays in place. Rows 1 and 3 each hold a label, a target label, a progress
   * bar, a per-week label and a field. Row 5 has only the units progress bar and an empty label.
   */
  private JPanel createStatField(JTextField valField[], JProgressBar progField[]) {
    for (int i=0;i<valField.length;i++)      
      valField[i] = createTextField(textW);
    for (int i=0;i<progField.length;i++)
      progField[i] = createProgressBar(textW);

    FormLayout layout = new FormLayout("left:80px:grow, 4dlu, right:80px, 1dlu, fill:default:grow, 2dlu, right:70px, 1dlu, fill:default:grow, 3dlu",
                                       "pref, 1dlu, pref, 1dlu, pref, 3dlu");
    layout.setRowGroups(new int[][] {{1, 3, 5}});
    
    JPanel panel = new JPanel(layout);
    CellConstraints cc = new CellConstraints();
    int row = 1;
    int col = 1;        
    panel.add(createLabel(local.getBundleStr("view.distance")+" [km]"), cc.xy(col, row));
    col += 2;
    panel.add(createLabel(local.getBundleStr("view.target")), cc.xy(col, row));
    col += 2;
    panel.add(progField[0], cc.xy(col, row));
    col += 2;
    panel.add(createLabel(local.getBundleStr("view.viewtarget")), cc.xy(col, row));
    col += 2;
    panel.add(valField[0], cc.xy(col, row));
    col += 2;
    row += 2;
    col = 1;
    panel.add(createLabel(local.getBundleStr("view.alimeter")+" [m]"), cc.xy(col, row));
    col += 2;
    panel.add(createLabel(local.getBundleStr("view.target")), cc.xy(col, row));
    col += 2;
    panel.add(progField[1], cc.xy(col, row));
    col += 2;
    panel.add(createLabel(local.getBundleStr("view.viewtarget")), cc.xy(col, row));
    col += 2;
    panel.add(valField[1], cc.xy(col, row));
    col += 2;

    row += 2;
    col = 1;        
    panel.add(createLabel(local.getBundleStr("view.units")), cc.xy(col, row));
    col += 2;
    panel.add(createLabel(local.getBundleStr("view.number")+":"), cc.xy(col, row));
    col += 2;
    panel.add(progField[2], cc.xy(col, row));
    col += 2;
    panel.add(createLabel(""), cc.xy(col, row));

    return panel;
  }
  
  /**
   * Creates one field and one placeholder button for every slot of valField. Labels are stored in
   * labField so repaint can later append units to the maximum labels. Exactly five entries are
   * needed in labField and argLabels.
   */
  private JPanel createBestField(JTextField valField[], JButton butField[], JLabel labField[], 
                                 String title, String argLabels[]) {
    
    for (int i=0;i<valField.length;i++) {      
      valField[i] = createTextField(textW);
      butField[i] = createButton(N0Record,butW);
    }
      
    FormLayout layout = new FormLayout(
        "right:max(40dlu;p):grow, 1dlu, fill:default:grow, 1dlu, left:pref, 2dlu",
        "pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 3dlu");
     
    JPanel panel = new JPanel(layout);
    CellConstraints cc = new CellConstraints();
    // Indexes 0 to 4 are fixed, so all three arrays and argLabels must have at least five entries.
    labField[0] = createLabel(argLabels[0]);
    labField[1] = createLabel(argLabels[1]);
    labField[2] = createLabel(argLabels[2]);
    labField[3] = createLabel(argLabels[3]);
    labField[4] = createLabel(argLabels[4]);

    
    int row = 1;
    int col = 1;        
    panel.add(labField[0], cc.xy(col, row));
    col += 2;
    panel.add(valField[0], cc.xy(col, row));
    col += 2;
    panel.add(butField[0], cc.xy(col, row));
    row += 2;
    col = 1;
    panel.add(labField[1], cc.xy(col, row));
    col += 2;
    panel.add(valField[1], cc.xy(col, row));
    col += 2;
    panel.add(butField[1], cc.xy(col, row));
    row += 2;
    col = 1;
    panel.add(labField[2], cc.xy(col, row));
    col += 2;
    panel.add(valField[2], cc.xy(col, row));
    col += 2;
    panel.add(butField[2], cc.xy(col, row));
    row += 2;
    col = 1;    
    panel.add(labField[3], cc.xy(col, row));
    col += 2;
    panel.add(valField[3], cc.xy(col, row));
    col += 2;
    panel.add(butField[3], cc.xy(col, row));
    row += 2;
    col = 1;    
    panel.add(labField[4], cc.xy(col, row));
    col += 2;
    panel.add(valField[4], cc.xy(col, row));
    col += 2;
    panel.add(butField[4], cc.xy(col, row));
    panel.setBorder(UIUtils.createTitledEtchedBorder(title,TitledBorder.LEFT, Color.black));

    return panel;
  }
  
  /**
   * The height is the default font size + 8, so size 12 gives 20 pixels. The field is read-only
   * because it only displays values.
   */
  private static JTextField createTextField(int w) {
    JTextField result = new JTextField();
    result.setPreferredSize(new Dimension(w,settings.getDefaultFontSize() + 8));
    result.setFont(
       new Font(
           result.getFont().getName(),
           result.getFont().getStyle(),
           settings.getDefaultFontSize() + textOffs));
    result.setEditable(false);
    return result;
  }   
  
  /**
   * String painting must be on, or the text set by repaint is not shown. Max and value start at 0
   * until repaint sets the targets.
   */
  private static JProgressBar createProgressBar(int w) {
    JProgressBar progressBar = new JProgressBar();    
    progressBar.setPreferredSize(new Dimension(w,settings.getDefaultFontSize() + progOffs));
    progressBar.setFont(
       new Font(
           progressBar.getFont().getName(),
           progressBar.getFont().getStyle(),
           settings.getDefaultFontSize() + textOffs));    
    progressBar.setStringPainted(true);
    progressBar.setValue(0);
    progressBar.setMaximum(0);
    
    return progressBar;
  }   
  
  private static JLabel createLabel(String s) {
    JLabel result = new JLabel(s);
    result.setFont(
        new Font(
            result.getFont().getName(),
            result.getFont().getStyle(),
            settings.getDefaultFontSize() + textOffs));
    return result;
  }

  /**
   * The preferred size is skipped when the look-and-feel string equals the Aqua class name. Font
   * style 0 is plain. With no border and blue text the button reads as a link, and each button
   * gets its own ButtonAction.
   */
  private JButton createButton(String str, int w) {
    JButton result = new JButton(str);
    if(!settings.getLookAndFeel().equals("apple.laf.AquaLookAndFeel"))
      result.setPreferredSize(new Dimension(w,settings.getDefaultFontSize() + buttonOffs));
    result.setFont(
        new Font(
            UIManager.getFont("Label.font").getName(),
            0,
            settings.getDefaultFontSize() + textOffs));
    result.addActionListener(new ButtonAction());
    result.setForeground(Color.blue);
    result.setBorder(null);
    return result; 
  }
  
  /**
   * Null or empty text becomes the placeholder in blue. Otherwise the text is searched with
   * indexOf for the model's getTodayYear() value, and a match after position 0 turns the button
   * red. A match at position 0 or no match stays blue.
   */
  private void updateButton(JButton [] butFields, int field, String text) {
    boolean isActYear = false;
    String recYear = text; 
    
    if((text==null)||(text.length()<=0)) recYear = N0Record;
    else {
     int dotindex = text.indexOf(model.getTodayYear());
     if(dotindex>0) isActYear = true;
    }

    butFields[field].setText(recYear);
    if(isActYear) 
      butFields[field].setForeground(Color.red);
    else 
      butFields[field].setForeground(Color.blue);
  }
  
  /**
   * The placeholder contains underscores, so clicking an empty record returns here without
   * reaching the model.
   */
  public void changeView(String year, String cmd) {
    if(year.indexOf("_")>=0) return; // no valid year
    model.changeView(year,cmd);
  }
 
  /**
   * The command is "DATE" when the button text has a "." after its first character, and empty
   * otherwise. The text itself is always passed as the year argument, so the placeholder is sent
   * with "DATE" but stopped in changeView.
   */
  class ButtonAction extends AbstractAction {
    private static final long serialVersionUID = -3848034310146362853L;
    ButtonAction(){
      super("Button");
    }
    public void actionPerformed(ActionEvent e) {     
      String cmd = "";
      JButton b = (JButton)e.getSource();
      if(b.getText().indexOf(".")>0)
        cmd = "DATE";
      changeView(b.getText(),cmd);
    }
  }

}
