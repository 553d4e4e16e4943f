/*
 * Shows the tours of a TourLogsDataModel that pass the selected filters in a sortable Swing table.
 * A status panel below the table shows records and averages, and a TourPreview sits beside the
 * table in a split pane. The constructor builds the filter bar, the button bar, the popup menu and
 * the columns. repaint() then asks the model for matching tours through createFilter(), rebuilds
 * every row and recomputes the status values. Buttons, menu items, mouse clicks and keys go
 * through ButtonAction or call the entry methods directly; these read the selected view rows,
 * convert them to model rows and fetch each tour by the hidden Key column before calling
 * model.changeEntry, newEntry or deleteEntry and then model.update(). The static userinput flag is
 * cleared while repaint() refills the rows, so MTBTableModelListener forwards only real cell edits
 * to updateEntry().
 */
package de.dalvatec.core;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.ui.HmComboBox;
import de.dalvatec.core.ui.KmComboBox;
import de.dalvatec.core.ui.ModeComboBox;
import de.dalvatec.core.ui.TourPreview;
import de.dalvatec.datamodel.PowerCalc;
import de.dalvatec.datamodel.TourEntry;
import de.dalvatec.datamodel.TourLogsDataChangeEvent;
import de.dalvatec.datamodel.TourLogsDataChangeListener;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.pictureviewer.PictureManager;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.LapTimes;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.SimpleHTMLViewer;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * table of all tours matching the selected filters
 */
public class BxpTable extends BxpPanel implements Printable, TourLogsDataChangeListener, KeyListener
{
  private static final long serialVersionUID = 1277441503685025322L;
  
  // minimum width of the table in the split pane in pixels
  private final static int MiniTableSize = 222;
  
  /**
   * View over dataModel through sorter. Row indices read from it are view indices and must go
   * through convertRowIndexToModel before dataModel is read, because sorting reorders the rows.
   */
  private JTable tableView;
  /**
   * One row per listed tour. Beside the visible values it holds the hidden Key, Track, Profile and
   * Edit columns, which calculateTableCols gives a width of 0.
   */
  private SpecialEditModel dataModel;
  /**
   * Sorts the view by any header click; the Date column gets DateComparator in the constructor.
   */
  private TableRowSorter<SpecialEditModel> sorter;
  private JScrollPane scrollpane;
  /**
   * Right-hand side of the split pane; changeEntry modes 5 and 6 fill it with the selected tours.
   */
  private TourPreview tourPreview;
  /**
   * Table on the left, preview on the right. A divider within SPLIT_MIN_SIZE pixels of the right
   * edge is treated as a closed preview by changeEntry and by the switch button.
   */
  private JSplitPane splitPane;
  
  JPanel controlPanel;
  
  JPanel buttonPanel;
  
  /**
   * Index 0 holds the "all areas" label and the area values follow; createFilter treats index 0 as
   * no area filter at all.
   */
  JComboBox areaFilter;
  /**
   * Index 0 holds the "all equipment" label and is treated as no filter; createEquipValues refills
   * it from the settings.
   */
  JComboBox equipFilter;
  /**
   * Its selected item goes to the model unchanged as the "dst" filter value.
   */
  KmComboBox kmFilter;
  HmComboBox hmFilter;
  /**
   * Selected index picks what the SUM column adds up in repaint: 0 gives distance in km, 1 gives
   * elevation in m, and any other index gives time.
   */
  ModeComboBox sumMode;
      
  /**
   * Attachment icons that repaint puts into the Attachment column; the digits in the name list
   * which of profile (1), GPS track (2) and text (3) the tour has.
   */
  ImageIcon att1;
  ImageIcon att2;
  ImageIcon att3;
  ImageIcon att12;
  ImageIcon att13;
  ImageIcon att23;
  ImageIcon att123;
  /**
   * Shown when a tour has none of the three attachment kinds.
   */
  ImageIcon noAttachment;
  
  /**
   * Static, so every instance shares it and the last constructor call wins; it is the owner of the
   * error, export and viewer dialogs.
   */
  private static JComponent parent;
  
  /**
   * enumeration of all table columns
   */
  private enum BxpTableCols
  {
    /**
     * Each value is the index of the column in names and in dataModel. Every column access in this
     * class goes through getValue(), so the order here must match the order of names.
     */
    Number(0),
    Name(1),
    Attachment(2),
    Date(3),
    TM(4),
    DST(5),
    HM(6),
    MaxHM(7),
    HF(8),
    Power(9),
    Cadence(10),
    Area(11),
    Equip(12),
    Comment(13),
    MaxSPD(14),
    AVS(15),
    SUM(16),
    /**
     * Holds the tour's persid; entries are looked up by this key, never by row position, because
     * sorting changes the positions.
     */
    Key(17),
    Track(18),
    Profile(19), // just to store the profile and gpstrack
    /**
     * Holds the tour's changeid, which deleteEntry hands to the model with the other identifying
     * fields.
     */
    Edit(20);
    
    private final int value;
    
    BxpTableCols(int value)
    {
      this.value = value;
    }
    
    public int getValue()
    {
      return this.value;
    }
  }
    
  /**
   * comparator to compare the date column with date strings formatted dd.mm.yyyy
   */
  public class DateComparator implements Comparator<String>
  {
    /**
     * Orders dd.mm.yyyy strings by packing each date into the number yyyymmdd. For example
     * 05.03.2021 becomes 20210305 and 28.02.2021 becomes 20210228, so the March date sorts after
     * the February one even though it is smaller as a string. If either string does not split into
     * three dot-separated parts, or a part is not a number, plain string order is used instead.
     */
    public int compare(String o1, String o2)
    {
      // Identical strings return 0 here; any pair that reaches the numeric branch yields only 1 or
      // -1.
      if (o1.endsWith(o2)) return 0;
      
      String[] dtoks1 = o1.split("\\.");
      String[] dtoks2 = o2.split("\\.");
      
      if ((dtoks1.length == 3) && (dtoks2.length == 3))
      {
        try
        {
          int dd1 = Integer.parseInt(dtoks1[0]);
          int mm1 = Integer.parseInt(dtoks1[1]);
          int yyyy1 = Integer.parseInt(dtoks1[2]);
          
          // Year times 10000 plus month times 100 plus day keeps the fields from overlapping,
          // since a month is at most 12 and a day at most 31.
          double date1 = (double)(yyyy1*10000 + mm1*100 + dd1);
                    
          int dd2 = Integer.parseInt(dtoks2[0]);
          int mm2 = Integer.parseInt(dtoks2[1]);
          int yyyy2 = Integer.parseInt(dtoks2[2]);
          
          double date2 = (double)(yyyy2*10000 + mm2*100 + dd2);
          
          if (date1 > date2) return 1;
          else return -1;
          
        }
        catch (NumberFormatException e)
        {
          return o1.compareTo(o2);
        }
      }
      return o1.compareTo(o2);
    }

  }
  
  /**
   * Static and shared by all instances. createEquipValues sets it while it refills the equipment
   * combos, so ComboAction skips the repaint that each added item would cause. repaint() and
   * unSuppressUpdate() clear it.
   */
  private static boolean supressUpdate = false;
  
  // open branch of funnel
  private final String FUNNEL_COLUMNS = "1dlu, 12dlu, 1dlu, 12dlu, 1dlu, 100dlu, 1dlu, 80dlu, 4dlu, 30dlu, 60dlu, 18dlu, left:default:grow";
  /**
   * The second row holds the km, height and text filter panels; ActionFilter switches between this
   * layout and FUNNEL_ROWS_OFF.
   */
  private final String FUNNEL_ROWS_ON = "16dlu, 1dlu, 16dlu";
  
  // closed branch of funnel
  private final String FUNNEL_ROWS_OFF = "16dlu, 0dlu, 0dlu"; 
  
  private JPanel kmFilterPanel;
  private JPanel hmFilterPanel;
  private JPanel textFilterPanel;
  private JRadioButton funnelButton;
  private ImageIcon funnelPlus;
  private ImageIcon funnelMinus;
  
  // skip the next split pane resize after the filter panel has changed
  private boolean funnelResize = false;
  
  /**
   * Width in pixels from the right edge within which the divider counts as a closed preview.
   */
  static final int SPLIT_MIN_SIZE = 50;
  static final int textW = 60;
  /**
   * Not final, because the constructor raises it to 24 for touch-optimized screens before the
   * combo sizes are derived from it.
   */
  static int textH = 20;
  static Color fontcol = Color.BLACK;
  /**
   * Foreground used by RowRenderer and the status fields for values that reach the model's best
   * performance.
   */
  static Color recordcol = Color.RED;
  /**
   * Replaced in the constructor by the table's own foreground, so "formula" cells look like normal
   * text unless this is set again.
   */
  static Color formulacol = Color.BLUE;
  static final int textOffs = -2;
  /**
   * Height used for every combo and for the text filter; it equals textH when touch optimized.
   */
  private int comboHeight = textH + 2; 
   
  /**
   * Editor combo of the Area column. It gets only the model's area values, without the "all" label
   * of areaFilter, so an edit can't store that label.
   */
  JComboBox areaCell;
  JComboBox equipCell;

  /**
   * True only while the table holds finished rows. repaint clears it during its rebuild so that
   * the row events of removeRow/addRow don't reach updateEntry.
   */
  static boolean userinput = false;
  
  /**
   * Right-click menu with the same actions as the button bar, grouped the same way.
   */
  private JPopupMenu tablesub = new JPopupMenu();
  
  /**
   * Status fields for the record values among the listed tours; repaint fills them and colours
   * them against the model's best performance.
   */
  private InputField maxHM;
  private InputField maxDST;
  private InputField maxAVS;
  private InputField maxTM;
  private InputField maxSPD;
  private InputField maxMTN;
  private InputField avHM;
  private InputField avDST;
  private InputField avTM;
  private InputField avHF;
  
  /**
   * Top bar: its first row holds switch, funnel, combos and buttons, and its second row holds the
   * extra filters when open.
   */
  private JPanel filterPanel;
  private InputField textFilter;
  
  /**
   * The empty string means no area filter. The value is kept between repaints and changes only
   * while the combo has a selection.
   */
  private String areaFilterStr = "";
  private String equipFilterStr = "";
  
  // Font size
  final int FONTSIZE = 16;

  // all tour data
  private TourLogsDataModel model = null;

  // button actions 
  private final int ActionNew = 1;
  /**
   * Codes handed to ButtonAction; its switch dispatches on them, and several of them map to a mode
   * of changeEntry.
   */
  private final int ActionEdit = 2;
  private final int ActionDel = 3;
  private final int ActionCopy = 5;
  private final int ActionInfo = 6;
  private final int ActionAlt = 7;
  private final int ActionGps = 8;
  private final int ActionDoc = 9;
  private final int ActionAltEdt = 10;
  private final int ActionSearch = 11;
  private final int ActionComp = 12;
  private final int ActionImp = 13;
  private final int ActionFilter = 14;
  private final int ActionTxtClr = 15;
  private final int ActionTxtSta = 16;
  private final int ActionPow = 17;
  private final int ActionExp = 18;
  private final int ActionSwitch = 19;
  private final int ActionLap = 20;
  private final int ActionSha = 21;
  
  /**
   * column names of table columns
   */
  static final String[] names = { "#", 
                                  local.getBundleStr("Tour"),
                                  "@",
                                  local.getBundleStr("Date"),
                                  local.getBundleStr("diagramLabelTM"),
                                  local.getBundleStr("diagramLabelDST"),
                                  local.getBundleStr("HM"),
                                  local.getBundleStr("tablemaxHM"),
                                  local.getBundleStr("AVHF"),
                                  local.getBundleStr("AVPOW"),
                                  local.getBundleStr("AVCAD"),
                                  local.getBundleStr("tableFilterArea"),
                                  local.getBundleStr("Equip"),
                                  local.getBundleStr("tourDialog37"),
                                  local.getBundleStr("MAX"),
                                  local.getBundleStr("AVS"),
                                  local.getBundleStr("SUM"),
                                  "key",
                                  "gpstrack",
                                  "profile",
                                  "edit" };
 
  // logger of this class
  private static Logger logger = Logger.getLogger(BxpTable.class.getName());

  /**
   * creates the table
   * @param argSettings  settings for all panels
   */
  public BxpTable(JComponent argParent, TourLogsDataModel mdl, Settings argSettings)
  {
    // Registers the panel under the name "BxpTable" with the shared settings in the base class.
    super("BxpTable", argSettings);
    parent = argParent;
    
    this.setLayout(new BorderLayout());
    // Must run before the combos are filled, because the area values and the equipment activity
    // check read the model.
    setModel(mdl);

    // touchOptimized comes from BxpPanel; the larger text height has to be set before any combo
    // size is computed below.
    if (touchOptimized)
    {
      textH = 24;
      comboHeight = textH; 
    }
    
    // panel of buttons on the right
    buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

    // register areas and fetch the area categories
    areaFilter = new JComboBox();
    // Filter and cell editor are filled from the same area list, so a value chosen in a cell can
    // also be filtered on.
    areaCell = new JComboBox();
    // The label occupies index 0 of the filter only, which is why createFilter treats index 0 as
    // "no filter".
    areaFilter.addItem(local.getBundleStr("tableFilterArea"));
    for (int i = 0; i < model.getAreaValSize(); i++)
    {
      areaFilter.addItem(model.getAreaVal()[i]);
      areaCell.addItem(model.getAreaVal()[i]);
    }
    areaFilter.setSelectedIndex(0);
    areaCell.setSelectedIndex(0);
  
    // register equipment names
    equipFilter = new JComboBox();
    equipCell = new JComboBox();
    // Fills both equipment combos. The ComboAction listener is attached only afterwards, so the
    // initial addItem and setSelectedIndex calls don't trigger a repaint before the table exists.
    createEquipValues();
    equipFilter.addActionListener(new ComboAction());

    // filter for kilometers, elevation, text filter
    kmFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // These panels are built now but are only added to filterPanel when the funnel is opened.
    hmFilterPanel= new JPanel(new FlowLayout(FlowLayout.LEFT));
    textFilterPanel= new JPanel(new FlowLayout(FlowLayout.LEFT));
    
    // Choosing another sum mode fires ComboAction, which repaints so that the SUM column is
    // recomputed.
    sumMode = new ModeComboBox(new ComboAction(), 
                               new Dimension(80, comboHeight), 
                               local.getBundleStr("diagramLabelDST"), 
                               local.getBundleStr("diagramLabelHM"), 
                               local.getBundleStr("diagramLabelTM"));
    
    // Each change to the distance or height filter repaints through ComboAction unless updates are
    // suppressed.
    kmFilter = new KmComboBox(new ComboAction(), new Dimension(60, comboHeight));
    hmFilter = new HmComboBox(new ComboAction(), new Dimension(70, comboHeight));
  
    
    kmFilterPanel.add(new JLabel(local.getBundleStr("diagramLabelDST") + " >"));
    kmFilterPanel.add(kmFilter);
    kmFilterPanel.add(new JLabel("[km]"));
    
    hmFilterPanel.add(new JLabel(local.getBundleStr("diagramLabelHM") + " >"));
    hmFilterPanel.add(hmFilter);
    hmFilterPanel.add(new JLabel("[m]"));
    
    // Typing alone does not filter; the find button next to it triggers a repaint, and
    // createFilter reads the text then.
    textFilter = new InputField();
    textFilter.setPreferredSize(new Dimension(90, comboHeight));
    textFilter.setMargin(new Insets(0, 0, 0, 0));
    
    ImageIcon findIcon = local.getImageIcon("find-file-small");
    ImageIcon deleteIcon = local.getImageIcon("delete-file-small");
    
    textFilterPanel.add(new JLabel(local.getBundleStr("Tour") +  ": "));
    textFilterPanel.add(textFilter);
    // The find button repaints with the current text. The delete button clears the text and then
    // falls through to the same repaint in ButtonAction.
    textFilterPanel.add(Utils.createRadioButton(findIcon, null, new ButtonAction(ActionTxtSta)));
    textFilterPanel.add(Utils.createRadioButton(deleteIcon, null, new ButtonAction(ActionTxtClr)));
    

    // set size for all components in control panel
    areaFilter.setPreferredSize(new Dimension(100, comboHeight));
    equipFilter.setPreferredSize(new Dimension(120, comboHeight));
    
    
    // icons of attachments
    att1 = new ImageIcon(local.getImageURL("ext1-small"));
    att2 = new ImageIcon(local.getImageURL("ext2-small"));
    att3 = new ImageIcon(local.getImageURL("ext3-small"));
    att12 = new ImageIcon(local.getImageURL("ext12-small"));
    att13 = new ImageIcon(local.getImageURL("ext13-small"));
    att23 = new ImageIcon(local.getImageURL("ext23-small"));
    att123 = new ImageIcon(local.getImageURL("ext123-small"));
    noAttachment = new ImageIcon(local.getImageURL("noAttachment-small"));

    // register all button panel icons
    ImageIcon newFileIcon = local.getImageIcon("new-file-small");
    ImageIcon editFileIcon = local.getImageIcon("edit-file-small");
    ImageIcon copyFileIcon = local.getImageIcon("copy-file-small");
    ImageIcon profileInfoIcon = local.getImageIcon("profile-info-small");
    ImageIcon importFileIcon = local.getImageIcon("import-file-small");
    ImageIcon exportFileIcon = local.getImageIcon("export-file-small");
    ImageIcon deleteFileIcon = local.getImageIcon("delete-file-small");
    ImageIcon altitudeProfileIcon = local.getImageIcon("altitude-profile-small");
    ImageIcon editProfileIcon = local.getImageIcon("edit-profile-small");
    ImageIcon compareFileIcon = local.getImageIcon("compare-file-small");
    ImageIcon gpsIcon = local.getImageIcon("gps-icon-small");
    ImageIcon pictureIcon = local.getImageIcon("picture-viewer-small");
    ImageIcon findFileIcon = local.getImageIcon("find-file-small");
    ImageIcon powerCalcIcon = local.getImageIcon("information-small");
    ImageIcon lapsIcon = local.getImageIcon("laps-small");
    ImageIcon shareIcon = local.getImageIcon("share-small");
 
    // Each button carries a ButtonAction code. After running, ButtonAction deselects its
    // radio-button source so that the buttons act like push buttons.
    buttonPanel.add(Utils.createRadioButton(newFileIcon, "tableNew", new ButtonAction(ActionNew)));
    buttonPanel.add(Utils.createRadioButton(editFileIcon, "tableChange", new ButtonAction(ActionEdit)));  
    buttonPanel.add(Utils.createRadioButton(copyFileIcon, "tableCopy", new ButtonAction(ActionCopy)));  
    buttonPanel.add(Utils.createRadioButton(deleteFileIcon, "tableDel", new ButtonAction(ActionDel)));
    buttonPanel.add(Box.createHorizontalStrut(20));
    buttonPanel.add(Utils.createRadioButton(profileInfoIcon, "tableWrk", new ButtonAction(ActionInfo)));
    buttonPanel.add(Utils.createRadioButton(powerCalcIcon, "tablePow", new ButtonAction(ActionPow)));  
    buttonPanel.add(Utils.createRadioButton(lapsIcon, "gps.lapsLabel", new ButtonAction(ActionLap)));  
    buttonPanel.add(Box.createHorizontalStrut(20));
    buttonPanel.add(Utils.createRadioButton(altitudeProfileIcon, "tableAttach1", new ButtonAction(ActionAlt)));
    buttonPanel.add(Utils.createRadioButton(editProfileIcon, "tableAttach1edit", new ButtonAction(ActionAltEdt)));
    buttonPanel.add(Utils.createRadioButton(compareFileIcon, "tableCompare", new ButtonAction(ActionComp)));  
    buttonPanel.add(Utils.createRadioButton(gpsIcon, "tableAttach2", new ButtonAction(ActionGps)));
    buttonPanel.add(Utils.createRadioButton(pictureIcon, "tableAttach3", new ButtonAction(ActionDoc)));
    buttonPanel.add(Box.createHorizontalStrut(20));
    buttonPanel.add(Utils.createRadioButton(importFileIcon, "tableImport", new ButtonAction(ActionImp)));
    buttonPanel.add(Utils.createRadioButton(exportFileIcon, "tableExport", new ButtonAction(ActionExp)));
    buttonPanel.add(Utils.createRadioButton(shareIcon, "tableShare", new ButtonAction(ActionSha)));
    buttonPanel.add(Box.createHorizontalStrut(20));  
    buttonPanel.add(Utils.createRadioButton(findFileIcon, "tableFind", new ButtonAction(ActionSearch)));  
   
    JMenuItem sub0 = null;
    JMenuItem sub1 = null;
    JMenuItem sub2 = null;
    JMenuItem sub3 = null;
    JMenuItem sub4 = null;
    JMenuItem sub5 = null;
    JMenuItem sub6 = null;
    JMenuItem sub7 = null;
    JMenuItem sub8 = null;
    JMenuItem sub9 = null;
    JMenuItem sub10 = null;
    JMenuItem sub11 = null;
    JMenuItem sub12 = null;
    JMenuItem sub14 = null;
    JMenuItem sub15 = null;
  
    JMenuItem sub16 = null;
    
    // Menu items reuse the icons and bundle keys of the matching buttons.
    sub0 = new JMenuItem(local.getBundleStr("tableNew"), newFileIcon);
    sub1 = new JMenuItem(local.getBundleStr("tableChange"), editFileIcon);
    sub2 = new JMenuItem(local.getBundleStr("tableAttach1"), altitudeProfileIcon);
    sub4 = new JMenuItem(local.getBundleStr("tableAttach2"), gpsIcon);
    sub5 = new JMenuItem(local.getBundleStr("tableAttach3"), pictureIcon);
    sub3 = new JMenuItem(local.getBundleStr("tableWrk"), profileInfoIcon);
    sub6 = new JMenuItem(local.getBundleStr("tableAttach1edit"), editProfileIcon);
    sub7 = new JMenuItem(local.getBundleStr("tableDel"), deleteFileIcon);
    sub8 = new JMenuItem(local.getBundleStr("tableFind"), findFileIcon);
    sub9 = new JMenuItem(local.getBundleStr("tableCompare"), compareFileIcon);
    sub10 = new JMenuItem(local.getBundleStr("tableImport"), importFileIcon);
    sub11 = new JMenuItem(local.getBundleStr("tableCopy"), copyFileIcon);
    sub12 = new JMenuItem(local.getBundleStr("tablePow"), powerCalcIcon);
    sub14 = new JMenuItem(local.getBundleStr("tableExport"), exportFileIcon);
    sub15 = new JMenuItem(local.getBundleStr("gps.lapsLabel"), lapsIcon);
    sub16 = new JMenuItem(local.getBundleStr("tableShare"), shareIcon);
    
    sub0.addActionListener(new ButtonAction(ActionNew));
    sub1.addActionListener(new ButtonAction(ActionEdit));
    sub2.addActionListener(new ButtonAction(ActionAlt));
    sub3.addActionListener(new ButtonAction(ActionInfo));
    sub4.addActionListener(new ButtonAction(ActionGps));
    sub5.addActionListener(new ButtonAction(ActionDoc));
    sub6.addActionListener(new ButtonAction(ActionAltEdt));
    sub7.addActionListener(new ButtonAction(ActionDel));
    sub8.addActionListener(new ButtonAction(ActionSearch));
    sub9.addActionListener(new ButtonAction(ActionComp));
    sub10.addActionListener(new ButtonAction(ActionImp));
    sub11.addActionListener(new ButtonAction(ActionCopy));
    sub12.addActionListener(new ButtonAction(ActionPow));
    sub14.addActionListener(new ButtonAction(ActionExp));
    sub15.addActionListener(new ButtonAction(ActionLap));
    sub16.addActionListener(new ButtonAction(ActionSha));
    
    // Order and separators mirror the button bar: edit actions, information, attachments,
    // import/export/share, search.
    tablesub.add(sub0);
    tablesub.add(sub1);
    tablesub.add(sub11);
    tablesub.add(sub7);
    tablesub.addSeparator();
    tablesub.add(sub3);
    tablesub.add(sub12);
    tablesub.add(sub15);
    tablesub.addSeparator();
    tablesub.add(sub2);
    tablesub.add(sub6);
    tablesub.add(sub9);
    tablesub.add(sub4);
    tablesub.add(sub5);
    
    tablesub.addSeparator();
    tablesub.add(sub10);
    tablesub.add(sub14);
    tablesub.add(sub16);
    tablesub.addSeparator();
    tablesub.add(sub8);
    
    // first row on filterPanel
    // switch/funnel/equipment/area/sum on left side
    // buttons on right side
    CellConstraints cc = new CellConstraints();   
    // Starts with the funnel closed: FUNNEL_ROWS_OFF gives the second row zero height.
    filterPanel = new JPanel( new FormLayout(FUNNEL_COLUMNS, FUNNEL_ROWS_OFF));
    funnelPlus = local.getImageIcon("funnel-plus-small");
    funnelMinus = local.getImageIcon("funnel-minus-small");
    
    // The plus icon marks the closed state; ActionFilter tests the current icon to decide which
    // way to toggle.
    funnelButton = Utils.createRadioButton(funnelPlus, "tableFunnel", new ButtonAction(ActionFilter));

    ImageIcon switchicon = local.getImageIcon("switch-small");
    // Toggles the preview by moving the divider (ActionSwitch).
    filterPanel.add(Utils.createRadioButton(switchicon, "tableFunnel",  new ButtonAction(ActionSwitch)), cc.xy(2,1));
    
    filterPanel.add(funnelButton, cc.xy(4,1));
    filterPanel.add(equipFilter, cc.xy(6,1));
    filterPanel.add(areaFilter, cc.xy(8,1));
    filterPanel.add(new JLabel(local.getBundleStr("SUM") + ":"), cc.xy(10,1));
    filterPanel.add(sumMode, cc.xy(11,1));
    filterPanel.add(buttonPanel, cc.xy(13,1));
    
    controlPanel =  new JPanel( new FlowLayout(FlowLayout.LEFT));
        
    // add control panel for file operations
    this.add(filterPanel, BorderLayout.NORTH);

    
    // create table data model with panel
    dataModel = new SpecialEditModel();
    // Columns are added in names order, so column index i matches BxpTableCols value i.
    for (int i = 0; i < names.length; i++)
      dataModel.addColumn(names[i]);
    
    // use this model to show content
    tableView = new JTable(dataModel);
    // Reordering is disabled because every column is addressed by a fixed index from BxpTableCols.
    tableView.getTableHeader().setReorderingAllowed(false);
    tableView.setDragEnabled(true);
    
    // Row height grows with fonts above 12 pt: for font size 16, offs is 4 and the row height is
    // 16 + 8 = 24.
    if (settings.getDefaultFontSize() > 12)
    {
      int offs = settings.getDefaultFontSize() - 12;
      tableView.setRowHeight(settings.getDefaultFontSize() + 2*offs);
    }
    
    // fontcol is static, so the last constructed table sets the normal text colour for all
    // instances and for the status labels.
    fontcol = tableView.getForeground();
    formulacol = fontcol;
    
    // Widths, renderers and editors need the columns added above; repaint calls this again on
    // every refresh.
    calculateTableCols();
    
    tableView.addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        BxpTable.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }
      public void mouseReleased(MouseEvent e)
      {
        BxpTable.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
      // A left double click calls mode 1, which opens the edit dialog or, on the attachment
      // column, only checks the links. A single left click calls mode 5, which updates the preview
      // and opens an attachment if the click lands on its icon. The right button opens the popup
      // menu. The modifier tests use equality, so a click with a modifier key held matches none of
      // the branches.
      public void mouseClicked(MouseEvent e)
      {
        // left button
        if (e.getModifiers() == InputEvent.BUTTON1_MASK && e.getClickCount() > 1)
          changeEntry(1, e.getX());
        else if (e.getModifiers() == InputEvent.BUTTON1_MASK && e.getClickCount() == 1)
          changeEntry(5, e.getX());
        // right button
        else if (e.getModifiers() == InputEvent.BUTTON3_MASK)
          tablesub.show(e.getComponent(), e.getX(), e.getY());
      }
    });
    
    // The sorter is attached to the table first and gets its model afterwards.
    sorter = new TableRowSorter<SpecialEditModel>(); 
    tableView.setRowSorter(sorter); 
    sorter.setModel(dataModel);
    
    // Without this the Date column would sort as text, so 01.12.2020 would come before 02.01.2020.
    sorter.setComparator(BxpTableCols.Date.getValue(), new DateComparator());
    
    // From here on, edits of Area and Equip cells are passed to updateEntry.
    userinput = true;
    
    // add status panel
    this.add(createStatusPanel(), BorderLayout.SOUTH);
    
    // create table and scrollpane
    scrollpane = new JScrollPane(tableView);
    // Delete, Insert and the arrow keys are handled in keyReleased.
    tableView.addKeyListener(this);
    
    // create profile viewer of selected row
    tourPreview = new TourPreview(settings, 
                                  local,
                                  1, 
                                  touchOptimized);
        
    // The table goes into the left component and the preview into the right.
    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollpane, tourPreview);
    splitPane.setOneTouchExpandable(true);
    
    // Weight 1.0 gives all extra width to the table on the left when the window grows.
    splitPane.setResizeWeight(1.0);
    // One-touch expand restores this table width when the divider returns from the edge.
    splitPane.setLastDividerLocation(MiniTableSize);
    
    // add component listener to detect window size changes
    splitPane.addComponentListener(new ComponentListener()
    {
      public void componentHidden(ComponentEvent e)
      {
        
      }
      
      public void componentMoved(ComponentEvent e)
      {
              
      }
      
      public void componentShown(ComponentEvent e)
      {
        
      }
      
      // Each resize of the split pane re-sizes the preview and closes it, unless a funnel toggle
      // caused the resize.
      public void componentResized(ComponentEvent e)
      {
        resizeSplitPane(true);
      }
    });
    
    this.add(splitPane, BorderLayout.CENTER);

    // A right click in the empty area below the last row also opens the popup menu.
    scrollpane.addMouseListener(new MouseAdapter()
    {
        public void mouseClicked(MouseEvent e)
        {
            // right mouse button in table
            if (e.getModifiers() == InputEvent.BUTTON3_MASK)
             tablesub.show(e.getComponent(), e.getX(), e.getY());
        }});
    
    // Attached only after construction so that setting the initial selection does not repaint
    // early.
    areaFilter.addActionListener(new ComboAction());
         
    // Reports edits of table cells to updateEntry; updateEntry acts only while userinput is true.
    dataModel.addTableModelListener(new MTBTableModelListener());

    }
  
  /**
   * Gives the table MiniTableSize as its minimum width and the preview the remaining width, then
   * moves the divider to the far right, which closes the preview. For example, with a split pane
   * 1000 pixels wide the preview gets 778 pixels as preferred and minimum width. repaint calls
   * this with false, which only clears funnelResize. A resize event calls it with true, and that
   * call is skipped once after the filter panel was toggled.
   */
  private void resizeSplitPane(boolean resize)
  {
    // repaint can reach this before the constructor has created the split pane and scroll pane.
    if (scrollpane == null || splitPane == null) return;

    // Consumes the funnelResize flag, so only the first resize after a funnel toggle is skipped.
    if (!resize || funnelResize)
    {
      funnelResize = false;
      return;
    }
  
    tourPreview.setPreferredSize(new Dimension(splitPane.getSize().width - MiniTableSize, getHeight()));
    tourPreview.setMinimumSize(new Dimension(splitPane.getSize().width - MiniTableSize, (int)settings.getBxpSize().getHeight()));
    scrollpane.setMinimumSize(new Dimension(MiniTableSize, (int)settings.getBxpSize().getHeight()));
    // A divider location equal to the full width pushes the preview off screen; the switch button
    // brings it back.
    splitPane.setDividerLocation(splitPane.getSize().width);
  }
  
  /**
   * creates status panel at bottom of table
   */
  private JPanel createStatusPanel()
  {
    // Five label/field pairs per row. The first row holds the records (distance, height, time,
    // speed, average speed) and the second row the averages plus the highest point reached.
    CellConstraints cc = new CellConstraints();
    
    // Width of each status field in text columns.
    int fieldCols = 6;
    
    maxHM = new InputField("", fieldCols);
    maxDST = new InputField("", fieldCols);
    maxAVS = new InputField("",  fieldCols);
    maxTM = new InputField("", fieldCols);
    maxSPD = new InputField("", fieldCols);
    maxMTN = new InputField("", fieldCols);
    
    avDST = new InputField("",  fieldCols);
    avHM = new InputField("", fieldCols);
    avHF = new InputField("", fieldCols);
    avTM = new InputField("", fieldCols);

    // Each group is a right-aligned label, a 1dlu gap, a growing field and a 3dlu gap, giving 20
    // columns for five pairs.
    FormLayout layout = new FormLayout(
        "right:default:grow, 1dlu, fill:default:grow, 3dlu," + 
        "right:default:grow, 1dlu, fill:default:grow, 3dlu," +
        "right:default:grow, 1dlu, fill:default:grow, 3dlu," +
        "right:default:grow, 1dlu, fill:default:grow, 3dlu," +
        "right:default:grow, 1dlu, fill:default:grow, 3dlu",
        "pref, 1dlu, pref, 1dlu");

    JPanel status = new JPanel(layout);
    status.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("tableRecord")));
    
    // Labels are drawn 2 points below the default font so that the fields fit in one row.
    status.add(Utils.createLabel(" " + local.getBundleStr("maxDST"), fontcol, SwingConstants.CENTER, settings.getDefaultFontSize() - 2), cc.xy(1, 1));
    status.add(maxDST, cc.xy(3, 1));
    
    status.add(Utils.createLabel(" " + local.getBundleStr("maxHM"), fontcol, SwingConstants.CENTER, settings.getDefaultFontSize() - 2), cc.xy(5, 1));
    status.add(maxHM, cc.xy(7, 1));
    
    status.add(Utils.createLabel(" " + local.getBundleStr("maxTM"), fontcol, SwingConstants.CENTER, settings.getDefaultFontSize() - 2), cc.xy(9, 1));
    status.add(maxTM, cc.xy(11, 1));

    status.add(Utils.createLabel(" " + local.getBundleStr("maxSPD"), fontcol,SwingConstants.CENTER, settings.getDefaultFontSize() - 2), cc.xy(13, 1));
    status.add(maxSPD, cc.xy(15, 1));
    
    status.add(Utils.createLabel(" " + local.getBundleStr("tablebestAVS"), fontcol,SwingConstants.CENTER, settings.getDefaultFontSize() - 2), cc.xy(17, 1));    
    status.add(maxAVS, cc.xy(19, 1));
    
    status.add(Utils.createLabel(" " + local.getBundleStr("avDST"), fontcol,SwingConstants.CENTER, settings.getDefaultFontSize() - 2), cc.xy(1, 3));    
    status.add(avDST, cc.xy(3, 3));
    
    status.add(Utils.createLabel("  " + local.getBundleStr("avHM"), fontcol,SwingConstants.CENTER, settings.getDefaultFontSize() - 2), cc.xy(5, 3));    
    status.add(avHM, cc.xy(7, 3));
    
    status.add(Utils.createLabel("  " + local.getBundleStr("avTM"), fontcol,SwingConstants.CENTER, settings.getDefaultFontSize() - 2), cc.xy(9, 3));    
    status.add(avTM, cc.xy(11, 3));
    
    status.add(Utils.createLabel("  " + local.getBundleStr("avHF"), fontcol,SwingConstants.CENTER, settings.getDefaultFontSize() - 2), cc.xy(13, 3));      
    status.add(avHF, cc.xy(15, 3));
    
    status.add(Utils.createLabel("  " + local.getBundleStr("tableMnt"), fontcol,SwingConstants.CENTER, settings.getDefaultFontSize() - 2), cc.xy(17, 3));    
    status.add(maxMTN, cc.xy(19, 3));

    return status;
  }
  
  /**
   * set internal column variables for width, name...
   */
  private void calculateTableCols()
  {
    // Sets the renderer, editor and width limits of every column from the settings, using a
    // built-in default when the stored width is 0 or less. A width of 0 hides a column: Key,
    // Track, Profile and Edit fall into the final else branch, and optional value columns are
    // hidden when their show setting is off. The constructor and every repaint call this, so
    // changed settings take effect on the next refresh.
    int len = 0;
    
    // renderers of area and equipment columns
    DefaultTableCellRenderer colRenArea = new DefaultTableCellRenderer();
    DefaultTableCellRenderer colRenEquip = new DefaultTableCellRenderer();
    
    int columnCount = tableView.getColumnCount();

    for (int i = 0; i < columnCount; i++)
    {
      // getColumn returns the first column whose header matches, so this maps back to index i only
      // while the entries of names differ.
      TableColumn column = tableView.getColumn(tableView.getColumnName(i));
      
      // RowRenderer is set on every column except Attachment (icon), Area and Equip.
      if (i != BxpTableCols.Attachment.getValue() && i != BxpTableCols.Area.getValue() && i != BxpTableCols.Equip.getValue())
        column.setCellRenderer(new RowRenderer());
      
      // values are taken from settings if not 0
      if (i == BxpTableCols.Number.getValue())
      {
        len = (settings.getFieldLenNumber() > 0) ? settings.getFieldLenNumber() : 60;
      }
      else if (i == BxpTableCols.Name.getValue())
      {
        // Name keeps its own limits of 10 to 600 pixels; continue skips the shared min/max rule at
        // the end of the loop.
        len = (settings.getFieldLenName() > 0) ? settings.getFieldLenName() : 120;
        column.setPreferredWidth(len);
        column.setMinWidth(10);
        column.setMaxWidth(600);
        continue;
      }
      else if (i == BxpTableCols.Attachment.getValue()) 
      {
        // The three attachment icons need a fixed 50 pixels; changeEntry splits this width into
        // 17-pixel bands by click position.
        column.setPreferredWidth(50);
        column.setMinWidth(50);
        column.setMaxWidth(50);
        continue;
      }
      else if (i == BxpTableCols.Date.getValue()) 
      {
        len = (settings.getFieldLenDate() > 0) ? settings.getFieldLenDate() : 100;
      }
      else if (i == BxpTableCols.TM.getValue())
      {
        len = (settings.getFieldLenTM() > 0) ? settings.getFieldLenTM() : 80;
      }
      else if (i == BxpTableCols.DST.getValue())
      {
        len = (settings.getFieldLenDST() > 0) ? settings.getFieldLenDST() : 80;
      }
      else if (i == BxpTableCols.HM.getValue())
      {
        // A hidden unit gives len 0, which sets the column's preferred, minimum and maximum width
        // to 0 below.
        if (!settings.showUnitHM()) len = 0;
        else len = (settings.getFieldLenHM() > 0) ? settings.getFieldLenHM() : 60;
      }
      else if (i == BxpTableCols.MaxHM.getValue())
      {
        if (!settings.showUnitMaxHM()) len = 0;
        else len = (settings.getFieldLenMaxHM() > 0) ? settings.getFieldLenMaxHM() : 60;
      }
      else if (i == BxpTableCols.Comment.getValue())
      {
        if (!settings.showUnitComment()) len = 0;
        else len = (settings.getFieldLenComment() > 0) ? settings.getFieldLenComment() : 100;
      }
      else if (i == BxpTableCols.HF.getValue())
      {
        if (!settings.showUnitHF()) len = 0;
        else len = (settings.getFieldLenHF() > 0) ? settings.getFieldLenHF() : 60;
      }
      else if (i == BxpTableCols.Cadence.getValue())
      {
        if (!settings.showUnitCC()) len = 0;
        else len = (settings.getFieldLenCadence() > 0) ? settings.getFieldLenCadence() : 60;
      }
      else if (i == BxpTableCols.Power.getValue())
      {
        if (!settings.showUnitAVPow()) len = 0;
        else len = (settings.getFieldLenPower() > 0) ? settings.getFieldLenPower() : 60;
      }
      else if (i == BxpTableCols.Area.getValue())
      {
        // The cell combo becomes the editor, which together with SpecialEditModel.isCellEditable
        // allows in-place edits.
        column.setCellEditor(new DefaultCellEditor(areaCell));
        column.setCellRenderer(colRenArea);
        len = (settings.getFieldLenArea() > 0) ? settings.getFieldLenArea() : 60;
      }
      else if (i == BxpTableCols.Equip.getValue())
      {
        column.setCellEditor(new DefaultCellEditor(equipCell));
        column.setCellRenderer(colRenEquip);
        len = (settings.getFieldLenEquip() > 0) ? settings.getFieldLenEquip() : 140;
      }
      else if (i == BxpTableCols.MaxSPD.getValue())
      {
        if (!settings.showUnitMaxSPD()) len = 0;
        else len = (settings.getFieldLenMaxSPD() > 0) ? settings.getFieldLenMaxSPD() : 60;
      }
      else if (i == BxpTableCols.AVS.getValue())
      {
        len = (settings.getFieldLenAVS() > 0) ? settings.getFieldLenAVS() : 80;
      }
      else if (i == BxpTableCols.SUM.getValue())
      {
        len = (settings.getFieldLenSUM() > 0) ? settings.getFieldLenSUM() : 100;
      }
      else
      {
        // Columns without their own branch (Key, Track, Profile, Edit) are never shown.
        len = 0;
      }
        
      // A visible column may be resized by a third either way. For example, len 90 gives offs 30,
      // a minimum of 60 and a maximum of 120. With fixed field lengths set, minimum and maximum
      // both equal 90.
      column.setPreferredWidth(len);
      if (len > 0)
      {
        int offs = len/3;
        if (settings.isFieldFixedLen()) offs = 0;
        column.setMinWidth(len - offs);
        column.setMaxWidth(len + offs);
      }
      else
      {
        column.setMinWidth(0);
        column.setMaxWidth(0);
      }
    }
    // Only whole rows are selectable; the selected column is still tracked and read by changeEntry
    // and updateEntry.
    tableView.setCellSelectionEnabled(false);
    tableView.setColumnSelectionAllowed(false);
    tableView.setRowSelectionAllowed(true);
  }
  
  /** 
   * save column widths to the settings
   */
  public void saveSettings()
  {
    // get width of columns
    int columnCount = tableView.getColumnCount();
    
    // Writes the current width of each visible column back into the settings and then persists
    // them. repaint calls this before calculateTableCols reads the widths again, so a column the
    // user dragged keeps its width across refreshes.
    for (int i = 0; i < columnCount; i++)
    {
      TableColumn column = tableView.getColumn(tableView.getColumnName(i));
      
      // Hidden columns are skipped, so their stored widths are not overwritten with 0.
      if (column.getWidth() == 0) continue;
      
      if (i == BxpTableCols.Number.getValue())
      {
        settings.setFieldLenNumber(column.getWidth());
      }
      else if (i == BxpTableCols.Name.getValue())
      {
        settings.setFieldLenName(column.getWidth());
      }
      else if (i == BxpTableCols.Attachment.getValue()) 
      {
        settings.setFieldLenAttachment(column.getWidth());
      }
      else if (i == BxpTableCols.Date.getValue()) 
      {
        settings.setFieldLenDate(column.getWidth());
      }
      else if (i == BxpTableCols.TM.getValue())
      {
        settings.setFieldLenTM(column.getWidth());
      }
      else if (i == BxpTableCols.DST.getValue())
      {
        settings.setFieldLenDST(column.getWidth());
      }
      else if (i == BxpTableCols.HM.getValue())
      {
        settings.setFieldLenHM(column.getWidth());
      }
      else if (i == BxpTableCols.MaxHM.getValue())
      {
        settings.setFieldLenMaxHM(column.getWidth());
      }
      else if (i == BxpTableCols.HF.getValue())
      {
        settings.setFieldLenHF(column.getWidth());
      }
      else if (i == BxpTableCols.Cadence.getValue())
      {
        settings.setFieldLenCadence(column.getWidth());
      }
      else if (i == BxpTableCols.Power.getValue())
      {
        settings.setFieldLenPower(column.getWidth());
      }
      else if (i == BxpTableCols.Area.getValue())
      {
        settings.setFieldLenArea(column.getWidth());
      }
      else if (i == BxpTableCols.Equip.getValue())
      {
        settings.setFieldLenEquip(column.getWidth());
      }
      else if (i == BxpTableCols.MaxSPD.getValue())
      {
        settings.setFieldLenMaxSPD(column.getWidth());
      }
      else if (i == BxpTableCols.AVS.getValue())
      {
        settings.setFieldLenAVS(column.getWidth());
      }
      else if (i == BxpTableCols.SUM.getValue())
      {
        settings.setFieldLenSUM(column.getWidth());
      }
      else if (i == BxpTableCols.Comment.getValue())
      {
        settings.setFieldLenComment(column.getWidth());
      }
    }
    // Persists the widths set in the loop above.
    settings.saveFieldLengths();
  }
  
  /**
   * fill list of equipment of activity
   */
  public void createEquipValues()
  {
    // Rebuilds both equipment combos. equipFilter gets its "all" label plus each distinct family
    // name that settings.getName returns for equipment of activities the model shows. equipCell
    // gets every equipment that is not rejected, or "-" if there is none. Suppression stops the
    // filter's listener from repainting for each added item, and the final unSuppressUpdate lets
    // updates through again.
    boolean noFound = true;
    
    suppressUpdate();
    
    equipFilter.addItem(local.getBundleStr("tableFilterEquip"));
    
    // insert equipment
    equipFilter.removeAllItems();
    equipFilter.addItem(local.getBundleStr("tableFilterEquip"));
    
    equipCell.addItem(local.getBundleStr("tableFilterEquip"));
    equipCell.removeAllItems();

    Vector<String> equips = new Vector<String>();
    
    // get all equipments
    Iterator<EquipData> it = settings.getEquipments().iterator();
    while (it.hasNext())
    {
      EquipData equip = it.next();
      
      // get the equipment for the activity family
      String actEquip = settings.getName(equip.getName());
      
      // some equipments could belong to other activities
      String tmpAct = equip.getActivity();
      // Equipment of an activity that the model does not show is left out of both combos.
      if (model.showActivity(tmpAct)==false) continue;

      // only equipment still in use can be chosen in table cells
      if (equip.isRejected() == false)
      {
        equipCell.addItem(equip.getName());
        noFound = false;
      }
      
      // add the equipment family to the table filter
      if (equips.contains(actEquip) == false) 
        equips.add(actEquip);
    }
    
    for (int i=0;i<equips.size();i++)
      equipFilter.addItem((String) equips.elementAt(i));

    // no equipment found, lets create a blank
    if (noFound) equipCell.addItem(new String("-"));
      
    // Resets the equipment filter to "all" after each rebuild.
    equipFilter.setSelectedIndex(0);
    equipFilter.updateUI();

    equipCell.setSelectedIndex(0);
    equipCell.updateUI();

    unSuppressUpdate();
  }
  
  /**
   * start dialog for new data entry
   */
  public String newEntry(Calendar date)
  {
    // Sets the static TourEntry defaults from the model's active activity and the current category
    // before the new entry and its dialog are built.
    TourEntry.mainactivity = model.getActActivity();
    TourEntry.maincategory = settings.getActCategory();
    
    // get dialog
    TourEntryDialog dialog = new TourEntryDialog(new TourEntry(), this, model.getAreaVal(), settings);
    dialog.setDate(date);
    
    // create list of names
    Vector<String> lastNames = model.getLastNames(20);
    
    for (int i=0; i < lastNames.size(); i++)
    	dialog.addName(lastNames.elementAt(i));
    
    // start dialog, put all data into data model, redraw screen if applicable
    TourEntry ret = dialog.getUserInput(this); 
    if( ret.name.length() > 0 )
    {
      model.newEntry(ret);
      model.update();
      return ret.name;
    }    
    return null;
  }
  
  /**
   * start dialog for new data entry
   */
  public String newEntry()
  {
    // Same as above, with the model's current date as the default date.
    return newEntry(model.getTodayDate());        
  }
  
  /***
   * data in model has changed
   */
  void updateEntry()
  {
    // Runs after an in-table edit of an Area or Equip cell, through MTBTableModelListener. It
    // writes the new cell value into a copy of the tour and passes old and new tour to
    // model.changeEntry. Any selected column other than Area is treated as the Equip column.
    if (tableView.getSelectedRow() < 0 || tableView.getSelectedRow() >= tableView.getRowCount())
    {
      // no row selected or deleted
      return;
    }
    
    // row to get entry content
    int idx = tableView.convertRowIndexToModel(tableView.getSelectedRow());
    
    // column to get entry content
    int col = tableView.getSelectedColumn();
    
    if (idx < 0 || idx >= tableView.getRowCount())
    {
      return;
    }

    // remember old version to compare
    TourEntry lastEntry =  model.getEntryById((Integer)dataModel.getValueAt(idx, BxpTableCols.Key.getValue()));
    
    // new version to change
    TourEntry actEntry = new TourEntry(lastEntry);
    
    String compareStr = "";
    String valueStr;
    
    if (col == BxpTableCols.Area.getValue())
    {
      valueStr = (String)dataModel.getValueAt(idx, BxpTableCols.Area.getValue());
      compareStr = actEntry.trainevent;
      actEntry.trainevent = valueStr;
    }
    else 
    {
      valueStr = (String)dataModel.getValueAt(idx, BxpTableCols.Equip.getValue());
      compareStr = actEntry.equipment;
      actEntry.equipment = valueStr;
      
      // Equipment is checked only when the value really changed, so reselecting the same item does
      // nothing.
      if (compareStr.equals(valueStr) == false)
      {
        EquipData eqd = settings.getEquipment(valueStr);
        
        // An unknown equipment name leaves the tour unchanged and is only logged.
        if (eqd == null)
        {
          System.err.println("MTBTable.updateEntry(): Equipment not found: " + valueStr);
          logger.severe("MTBTable.updateEntry(): Equipment not found: " + valueStr);

          return;
        }
        else if ((eqd.getActivity() != null) && (eqd.getActivity().equals(lastEntry.activity) == false))
        {
          // equipment for wrong activity was selected
          dataModel.setValueAt(compareStr, idx, col);
          return;
        }
      }
    }
    
    // only update model if user has changed something
    if (compareStr.equals(valueStr) == false)
    {
      model.changeEntry(lastEntry, actEntry);
      model.update();
    }
  }

  /***
   * change an existing entry or check attachments
   */
  void changeEntry(int argProfile, int mouseX)
  {
    // The first argument selects the mode. 0 opens the edit dialog. 1 (double click) checks
    // attachments on the attachment column and otherwise opens the dialog. 5 (single click or
    // arrow key) shows the preview and can open an attachment by click position. 6 previews all
    // selected rows. 3 edits the altitude profile. 2, 4 and 9 open an attachment (view, compare,
    // lap times), where mouseX picks the icon band: the buttons pass 0 for the profile, 20 for the
    // track and 40 for documents. Whatever the mode, the method returns at once if the selected
    // column is Area or Equip.
    if (tableView.getSelectedRow() < 0 || tableView.getSelectedRow() >= tableView.getRowCount())
    {
      // no row selected or deleted
      errorMessage(1);
      return;
    }
    
    // row to get entry content
    int idx = tableView.convertRowIndexToModel(tableView.getSelectedRow());
    
    // column to get entry content
    int col = tableView.getSelectedColumn();
    
    String absFilename = "";
            
    if (col == BxpTableCols.Area.getValue() || col == BxpTableCols.Equip.getValue())
    {
      // no dialog on these fields, allow edit them right now in the table
      return;
    }
        
    if (idx < 0 || idx >= tableView.getRowCount())
    {
      errorMessage(1);
      return;
    }

    // key is hidden in table
    int tourkey = (Integer)dataModel.getValueAt(idx, BxpTableCols.Key.getValue());
    boolean skipDialog = false;
    
    // remember old version to compare
    TourEntry lastEntry =  model.getEntryById(tourkey);
        
    // set true if we have the file name of this type
    boolean t1 = lastEntry.profile != null && lastEntry.profile.length() > 0;
    boolean t2 = lastEntry.gpstrack != null && lastEntry.gpstrack.length() > 0;
    boolean t3 = lastEntry.text != null && lastEntry.text.length() > 0;

    if (argProfile == 5 && tourPreview != null)
    {
      // With the preview closed it is only reset, so no tour data is loaded for a hidden panel.
      if (splitPane.getDividerLocation() >= (splitPane.getSize().width - SPLIT_MIN_SIZE))
        tourPreview.resetTour();
      else
      {
        // preview table, allow up to 20 selections
        tourPreview.showTour(lastEntry.profile, 
            lastEntry.gpstrack, 
            lastEntry.text, 
            lastEntry.name, lastEntry.activity, 20);
      }
      // Mode 5 never opens the dialog, but it can still fall into the attachment branch below when
      // the click hit the attachment column.
      skipDialog = true;
    }
    else if (argProfile == 6 && tourPreview != null)
    {
      // Opens the preview by shrinking the table to MiniTableSize if the divider is at the right
      // edge.
      if (splitPane.getDividerLocation() >= (splitPane.getSize().width - SPLIT_MIN_SIZE))
        splitPane.setDividerLocation(MiniTableSize);
     
      // more than one row selected
      int [] selrows = tableView.getSelectedRows();
      
      // A wait cursor is shown while several tours are loaded into the preview; each return path
      // below restores the default cursor.
      this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      
      for (int i = 0; i < selrows.length; i++)
      {
        // row to get entry content
        int modelRow = tableView.convertRowIndexToModel(selrows[i]);
        
        if (modelRow < 0 || modelRow >= tableView.getRowCount())
        {
          this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          errorMessage(1);
          return;
        }

        // key is hidden in table
        int modelTourkey = (Integer)dataModel.getValueAt(modelRow, BxpTableCols.Key.getValue());

        TourEntry e =  model.getEntryById(modelTourkey);
        
        // With one row selected, that row is the lead selection, so lastEntry is shown with full
        // detail and the method returns.
        if (selrows.length == 1) 
        {
          // single row, use all parameters including gps track, profile
          tourPreview.showTour(lastEntry.profile, 
              lastEntry.gpstrack, 
              lastEntry.text, 
              lastEntry.name, lastEntry.activity, 20);  
          
          this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

          return;
        }
        else
        {
          // add each selected tour to the preview
          tourPreview.addTour(e.profile, e.gpstrack, e.text, e.name, 20);
        }
      }
      
      tourPreview.showTour();
      this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      
      return;
    }
    else if (argProfile == 3)
    {
      // edit the altitude profile
      if (t1 == false)
      {
        errorMessage(3);
        return;
      }

      absFilename = Utils.buildAbsolutePath(settings.getDataDirectory(),
                                            lastEntry.profile);

      // checkAttachment is called with type 1, the profile kind; the editor opens only if it
      // returns true.
      if (model.checkAttachment(absFilename, lastEntry, 1) == true)
      {
        String key = null;
        // editProfile returns null when nothing was saved; otherwise the returned key is stored
        // with the tour through model.editTour.
        key = BxpPanel.editProfile(parent, absFilename, local);
        if (key != null)
          model.editTour(lastEntry,key);
      }
      return;
    }
    
    // if different from selected column print one of the attachments
    if (col == BxpTableCols.Attachment.getValue() && (argProfile == 1 || argProfile == 5)
        || argProfile == 2 || argProfile == 4 || argProfile == 9)
    {
      int x = mouseX;
      
      // if clicked on cell, text returns the distance on current table column, determine distance to cell position        
      if (argProfile == 1 || argProfile == 5)
      {
        // The cell's left edge is subtracted, so x becomes the offset inside the attachment cell.
        Rectangle cellRect = tableView.getCellRect(idx, col, true);
        x -= cellRect.getX();
        
        // arrow keys pass no mouse position and only update the preview
        if (x < 0) return;
      }
      
      // check attachment links in table
      if (t1 == false && t2 == false && t3 == false)
      {
        errorMessage(2);    
        return;
      }
      
      // double click only checks the attachment links
      if (argProfile == 1) return;
            
      // Each icon is about 17 pixels wide. For example, x 10 selects the profile, x 20 the GPS
      // track and x 40 the documents.
      if (x < 17)
      {
        // display altitude profile
        if (t1 == false)
        {
          // link is empty
          errorMessage(3);    
          return;
        }

        try
        {
          absFilename = Utils.buildAbsolutePath(settings.getDataDirectory(),
                                                lastEntry.profile);

          // clicked on first attachment, display profile
          if (model.checkAttachment(Utils.extractUniversalAddress(absFilename), lastEntry, 1) == true )
          {
            // Mode 4 compares the profile with a second one; every other mode just shows it.
            if (argProfile != 4)
            {
              showProfile(parent, Utils.extractLocalAddress(absFilename), local);
            }
            else
            {
              // compare two altitude profiles
              // get profile to compare with
              Report rep = new Report(parent, model, 19, settings);

              // Report returns the other profile's path relative to the data directory, or null or
              // empty if nothing was chosen.
              String profile = rep.getSelectedEntry();
              
              if (profile == null || profile.length() == 0)
                errorMessage(1);
              else
              {
                String cmpProfile = Utils.buildAbsolutePath(settings.getDataDirectory(), 
                                                            profile);
             
                try
                {
                  showProfile(parent, Utils.extractLocalAddress(absFilename), Utils.extractLocalAddress(cmpProfile), local); 
                }
                catch(Exception e)
                {
                  e.printStackTrace();
                }                
              }
            }
          }

        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      else if (x < 34)
      {
        // track
        if (t2 == false)
        {
          // link is empty
          errorMessage(4);    
          return;
        }
        
        // link is ok, check this file
        absFilename = Utils.buildAbsolutePath(settings.getDataDirectory(),
            lastEntry.gpstrack);
        
        String picFileName = null;
        
        // an xml text attachment holds the pictures of the track
        if (lastEntry.text != null && 
           (lastEntry.text.lastIndexOf(".xml") > 0 || lastEntry.text.lastIndexOf(".XML") > 0))
        {
          picFileName = Utils.buildAbsolutePath(Utils.extractUniversalAddress(settings.getDataDirectory()),
              Utils.extractUniversalAddress(lastEntry.text));
        }
        
        if (model.checkAttachment(Utils.extractUniversalAddress(absFilename), lastEntry, 2) == true)
        {
          String tmpProfile = "";
          
          if (lastEntry.profile != null && lastEntry.profile.length() > 0)
          {
            tmpProfile = Utils.extractLocalAddress(lastEntry.profile);
          }

          try
          {
            if (argProfile == 9)
            {
              int laps = 1;
              
              // Tours longer than 50 km pass 10 to LapTimes.calculate and shorter ones pass 1. For
              // example, 42.2 km passes 1 and 120 km passes 10.
              if (lastEntry.dst > 50.0f) laps = 10;
              LapTimes calcLaps = new LapTimes(this, settings, local, Utils.extractLocalAddress(absFilename));
              calcLaps.calculate(laps);
            }   
            else
              showGPSTracks(parent, 
                  Utils.extractLocalAddress(absFilename), 
                  Utils.extractLocalAddress(picFileName), 
                  tmpProfile, 
                  local);
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
        }
      }
      else
      {
        // docs
        if (t3 == false)
        {
          // link is empty
          errorMessage(5);    
          return;
        }
        String filename = "";        
        
        try
        {
          URL url;
          
          // Without "http:" or "https:" the attachment is a local file. The "file:" scheme is added so URL
          // accepts the absolute path built from the data directory.
          if (lastEntry.text.toLowerCase().lastIndexOf("http:") < 0 && lastEntry.text.toLowerCase().lastIndexOf("https:") < 0)
          {
            filename = "file:";
            filename = filename + Utils.buildAbsolutePath(settings.getDataDirectory(), lastEntry.text);
            url = new URL(filename);
          }
          else
          {
            filename = lastEntry.text;
            url = new URL(filename);
          }
            
          // file name extends to xml, load image
          if (filename.indexOf(".xml") > 0 || filename.indexOf(".XML") > 0)
          {
            filename = Utils.buildAbsolutePath(settings.getDataDirectory(),
                                                     lastEntry.text);
            
            PictureManager mainProg = new PictureManager(
            																						 local,      // translator     
            																						 settings,
            																						 Utils.extractLocalAddress(filename),
            																						 touchOptimized
            																						 );
            
            mainProg.setVisible(true);
          }
          else
          {
          // show in small browser window
          try
          {
            SimpleHTMLViewer viewer = new SimpleHTMLViewer("Text", url, local, settings, true);
            viewer.setSize(800, 600);
            viewer.setVisible(true);
          }
          catch (Exception ex)
          {
            System.err.println("MTBTable.changeEntry Error: HTML Syntax in file: " + filename);
            logger.severe("MTBTable.changeEntry Error: HTML Syntax in file: " + filename);
          }
          }
        }
        catch (Exception ex)
        {
          System.err.println("MTBTable.changeEntry Error: HTML Syntax in file: " + filename);
          logger.severe("MTBTable.changeEntry Error: HTML Syntax in file: " + filename);
        }
      }
      // Every attachment path ends here, so no edit dialog follows.
      return; // do not show edit dialog
    }
    
    // Reached by mode 5 off the attachment column: the preview was updated, so there is no dialog.
    if (skipDialog)
    {
      return;
    }

    // create dialog by column content
    TourEntryDialog dialog = new TourEntryDialog(lastEntry, this, model.getAreaVal(), settings);
    
    // set previous values
    dialog.setName((String)dataModel.getValueAt(idx, BxpTableCols.Name.getValue()));
    dialog.setDate((String)dataModel.getValueAt(idx, BxpTableCols.Date.getValue()));
    dialog.setTm((String)dataModel.getValueAt(idx, BxpTableCols.TM.getValue()));
    dialog.setDst(String.valueOf((Float)dataModel.getValueAt(idx, BxpTableCols.DST.getValue())));
    dialog.setHm(String.valueOf((Integer)dataModel.getValueAt(idx, BxpTableCols.HM.getValue())));
    dialog.setMaxhm(String.valueOf((Integer)dataModel.getValueAt(idx, BxpTableCols.MaxHM.getValue())));
    dialog.setHeartrate(String.valueOf((Integer)dataModel.getValueAt(idx, BxpTableCols.HF.getValue())));
    dialog.setAVPower(String.valueOf((Float)dataModel.getValueAt(idx, BxpTableCols.Power.getValue())));
    dialog.setCadence( String.valueOf((Integer)dataModel.getValueAt(idx, BxpTableCols.Cadence.getValue())));
    
    dialog.setTrainevent( (String)dataModel.getValueAt(idx, BxpTableCols.Area.getValue()));
    dialog.setEquipment( (String)dataModel.getValueAt(idx, BxpTableCols.Equip.getValue()));
    dialog.setMaxSpeed(String.valueOf((Float)dataModel.getValueAt(idx, BxpTableCols.MaxSPD.getValue())));
    dialog.setComment(String.valueOf((String)dataModel.getValueAt(idx, BxpTableCols.Comment.getValue())));

    // create list of names
    Vector<String> lastNames = model.getLastNames(20);
    
    for (int i=0; i < lastNames.size(); i++)
    {
      dialog.addName(lastNames.elementAt(i));
    }
    
    // start dialog, put all data into data model
    TourEntry ret = dialog.getUserInput(this); 
    // An empty returned name means no change; otherwise the old and new tour go to the model,
    // which is then refreshed.
    if( ret.name.length() > 0 )
    {
      model.changeEntry(lastEntry, ret);
      model.update();
    }
  }
 
  /**
   * import tours into the model
   */
  void importEntry()
  {
    // Import sets the TourEntry defaults from settings.getActActivity(), not from the model's
    // activity as newEntry does.
    TourEntry.mainactivity = settings.getActActivity();
    TourEntry.maincategory = settings.getActCategory();
    
    if (model.importTour() == true)
      model.update();
  }
  
  /**
   * export selected entries
   */
  void exportEntry()
  {
    // Collects the persid of each selected row, asks for a file (default "export.csv" in the data
    // directory) and passes both to model.saveEntries. Cancelling the dialog, or an error while
    // resolving the canonical path, ends the export without writing.
    Vector<Integer> selectedTours = new Vector<Integer>();
    
    int [] selrows = tableView.getSelectedRows();
    
    if( selrows.length == 0 )
    {
      JOptionPane.showMessageDialog(parent, local.getBundleStr("exportNoSelection"), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    // Clearing only the selection leaves the view order unchanged, so the indices saved in selrows
    // still convert correctly later.
    tableView.clearSelection();
    
    // selection is ok, ask for filename
    String name = "export.csv";
      
    BxpFileChooser chooser = new BxpFileChooser(settings.getDataDirectory());
    chooser.setSelectedFile(new File(name));
    if( chooser.showSaveDialog(this, this.touchOptimized) == JFileChooser.APPROVE_OPTION )
    {
      try
      {
        name = chooser.getSelectedFile().getCanonicalPath();
      }
      catch (Exception e)
      {
        return;
      }
    }
    else
      return;
    
    if( name == null || name.trim().length() == 0 ) return;
      
    // get all entries
    for (int i=0;i<selrows.length;i++)
    {
      // row to get entry content
      int idx = tableView.convertRowIndexToModel(selrows[i]);
       
      Integer persId = (Integer)dataModel.getValueAt(idx, BxpTableCols.Key.getValue());
      selectedTours.add(persId);
    }

    // create file and dialog
    model.saveEntries(name, selectedTours);
  }
  
  /**
   * export selection by email
   */
  void shareEntry()
  {
    // Gathers the persids of the selected rows, lets the model build a text from them and hands
    // subject and body to Utils.sendEmail.
    Vector<Integer> selectedTours = new Vector<Integer>();

    int [] selrows = tableView.getSelectedRows();
    
    if( selrows.length == 0 )
    {
      JOptionPane.showMessageDialog(parent, local.getBundleStr("exportNoSelection"), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    // get all entries
    for (int i = 0; i < selrows.length; i++)
    {
      // row to get entry content
      int idx = tableView.convertRowIndexToModel(selrows[i]);
       
      Integer persId = (Integer)dataModel.getValueAt(idx, BxpTableCols.Key.getValue());
      selectedTours.add(persId);
    }

    // The selection is cleared only after all keys were read.
    tableView.clearSelection();
    // The subject starts with the rider's first name from the settings.
    String subject = settings.getBikerFirstname() + " " + local.getBundleStr("tableShareTo");
    
    String body = model.shareSelectedEntries(selectedTours);
    Utils.sendEmail(subject, body, "");
  }
  
  /**
   * delete entry
   */
  void deleteEntry()
  {
    // Asks for confirmation, then deletes each selected tour and refreshes the model once at the
    // end.
    if( tableView.getSelectedRow() < 0 || tableView.getSelectedRow() >= tableView.getRowCount() )
    {
      errorMessage(1);
      return;
    }
    
    int [] selrows = tableView.getSelectedRows();
    
    // confirm message for deletion
    Object[] options = new Object[1];
    // One row names its date; several rows name the dates of the first and last selected view
    // rows.
    if (selrows.length == 1)
    {
      options[0] = new JLabel(local.getBundleStr("tableQuestion1") + dataModel.getValueAt(tableView.convertRowIndexToModel(selrows[0]), BxpTableCols.Date.getValue()) + " " +  local.getBundleStr("tableQuestion2"));
    }
    else
    {
      options[0] = new JLabel(local.getBundleStr("tableQuestion1a") + dataModel.getValueAt(tableView.convertRowIndexToModel(selrows[0]), BxpTableCols.Date.getValue()) + " " +  local.getBundleStr("tableQuestion1b") + " " + dataModel.getValueAt(tableView.convertRowIndexToModel(selrows[selrows.length - 1]), BxpTableCols.Date.getValue()) +  " " +  local.getBundleStr("tableQuestion2"));
    }
    
    int ret = JOptionPane.showConfirmDialog(this, 
        options, 
        "Question", 
        JOptionPane.OK_CANCEL_OPTION);
    
    if( ret == JOptionPane.OK_OPTION )
    {
      // delete all selected entry. Clear selection now, the rows to be deleted are already known.
      tableView.clearSelection();

      // Each tour is passed to model.deleteEntry as a new TourEntry that carries only name, date,
      // time, height, persid and changeid, all read from the row.
      for (int i=0;i<selrows.length;i++)
      {
        // row to get entry content
        int idx = tableView.convertRowIndexToModel(selrows[i]);

        //only one entry to delete
        TourEntry entry = new TourEntry();
        entry.name = (String)dataModel.getValueAt(idx, BxpTableCols.Name.getValue());
        entry.date = (String)dataModel.getValueAt(idx, BxpTableCols.Date.getValue());
        entry.tm = (String)dataModel.getValueAt(idx, BxpTableCols.TM.getValue());
        entry.hm = (Integer)dataModel.getValueAt(idx, BxpTableCols.HM.getValue());

        // key is hidden in table
        Integer persId = (Integer)dataModel.getValueAt(idx, BxpTableCols.Key.getValue());
        entry.persid = persId;

        Integer changeid = (Integer)dataModel.getValueAt(idx, BxpTableCols.Edit.getValue());
        entry.changeid = changeid;
      
        model.deleteEntry(entry);
      }
      // A single update after the loop avoids a refresh for each deleted tour.
      model.update();
    }
  }
  
  /**
   * copy entry
   */
  void copyEntry()
  {
    // Opens the entry dialog prefilled from the selected tour with today's date; a confirmed
    // result is added as a new tour. Name, time, distance, height, maximum height, area, equipment
    // and comment are carried over, while heart rate, power, cadence and maximum speed are not.
    if( tableView.getSelectedRow() < 0 || tableView.getSelectedRow() >= tableView.getRowCount() )
    {
      // no row selected or deleted
      errorMessage(1);
      return;
    }
    
    // row to get entry content
    int idx = tableView.convertRowIndexToModel(tableView.getSelectedRow());
    if( idx < 0 || idx >= tableView.getRowCount() )
    {
      errorMessage(1);
      return;
    }

    //one entry to copy, get old values
    TourEntry lastEntry =  model.getEntryById((Integer)dataModel.getValueAt(idx, BxpTableCols.Key.getValue()));
    
    // create dialog by column content
    TourEntryDialog dialog = new TourEntryDialog(lastEntry, this, model.getAreaVal(), settings);
    
    // set old values
    dialog.setName((String)dataModel.getValueAt(idx, BxpTableCols.Name.getValue()));
    dialog.setTm((String)dataModel.getValueAt(idx, BxpTableCols.TM.getValue()));
    dialog.setDate(model.getTodayDate());
    dialog.setDst(String.valueOf((Float)dataModel.getValueAt(idx, BxpTableCols.DST.getValue())));
    dialog.setHm(String.valueOf((Integer)dataModel.getValueAt(idx, BxpTableCols.HM.getValue())));
    dialog.setMaxhm(String.valueOf((Integer)dataModel.getValueAt(idx, BxpTableCols.MaxHM.getValue())));
    dialog.setTrainevent( (String)dataModel.getValueAt(idx, BxpTableCols.Area.getValue()));
    dialog.setEquipment( (String)dataModel.getValueAt(idx, BxpTableCols.Equip.getValue()));
    dialog.setComment((String)dataModel.getValueAt(idx, BxpTableCols.Comment.getValue()));
    
    // start dialog, put all data into data model, redraw screen if applicable
    TourEntry ret = dialog.getUserInput(this); 
    if( ret.name.length() > 0 )
    {
      model.newEntry(ret);
      model.update();
    }
  }
  
  /**
   * internal method to show error messages  
   */
  void errorMessage(int num)
  {
    // Codes 1 to 4 map to bundle texts; the callers use 1 for no valid selection, 2 for no
    // attachment, 3 for a missing profile and 4 for a missing track. Every other code, including
    // the 5 used for missing documents, shows tableNotice10.
    String text;
    if (num == 1) text = local.getBundleStr("tableNotice1");
    else if (num == 2) text = local.getBundleStr("tableNotice7");
    else if (num == 3) text = local.getBundleStr("tableNotice8");
    else if (num == 4) text = local.getBundleStr("tableNotice9");
    else text = local.getBundleStr("tableNotice10");
    
    JOptionPane.showMessageDialog(parent, 
    		                          text, 
    		                          "Error", 
    		                          JOptionPane.ERROR_MESSAGE);
  }
  
  /**
   * show calculation of selected entry
   */
  public void calcEntry()
  {
    // Adds up the distance, height and time of all selected tours into one TourEntry, takes the
    // equipment of the first selected tour, runs PowerCalc and shows inputs and results in a
    // dialog. For example, two tours of 30 km/500 m/5400 s and 20 km/300 m/3600 s give 50 km, 800
    // m and 9000 s. With several rows the name reads "<count> <unit word>" and the per-kg line is
    // left blank.
    final String SEP = "           ";
    
    if( tableView.getSelectedRow() < 0 || tableView.getSelectedRow() >= tableView.getRowCount() )
    {
      // no row selected or deleted
      errorMessage(1);
      return;
    }

    TourEntry actEntry = new TourEntry();
    EquipData  actEquip = null;

	// row to get entries content    
    int[] selrows = tableView.getSelectedRows();
          
    for (int i=0; i < selrows.length; i++)
    {
        // row to get entry content
    	int idx = tableView.convertRowIndexToModel(selrows[i]);
    	
    	// key is hidden in table
    	TourEntry tmpEntry =  model.getEntryById((Integer)dataModel.getValueAt(idx, BxpTableCols.Key.getValue()));
    	
    	// Only the first selected tour's equipment is used, even when later tours have other
    	// equipment.
    	if (actEquip == null) actEquip = settings.getEquipment(tmpEntry.equipment);
    	
    	if (selrows.length == 1)
    	  actEntry.name = tmpEntry.name;
    	else
    	  actEntry.name = "" + String.valueOf(selrows.length) + " " + local.getBundleStr("reportUnits");
    	actEntry.dst += tmpEntry.dst;
    	actEntry.hm += tmpEntry.hm;
    	
    	// Times add up in seconds, starting from 0 in the new TourEntry.
    	actEntry.setTmSecValue(tmpEntry.getTmSecValue() + actEntry.getTmSecValue()); // in sec
    }
    PowerCalc power = new PowerCalc(actEntry, actEquip, settings);
    power.calc();
    
    JPanel namePanel = new JPanel();
    namePanel.setLayout(new BoxLayout(namePanel,BoxLayout.X_AXIS));
    namePanel.setBorder(new EtchedBorder());
    namePanel.add(Utils.createLabel(local.getBundleStr("tableNotice2") + actEntry.name, fontcol));
   
    JPanel valuePanel = new JPanel();
    // Three rows of label, value and unit for time, distance and height.
    valuePanel.setLayout(new GridLayout(3,3));
    valuePanel.setBorder(new EtchedBorder());
    valuePanel.add( new JLabel(local.getBundleStr("TM") + ":") );
    valuePanel.add( Utils.createLabel(SEP + actEntry.tm, fontcol));
    valuePanel.add( new JLabel("h") );
    valuePanel.add( new JLabel(local.getBundleStr("DST") + ":") );
    valuePanel.add( Utils.createLabel(SEP + Utils.formatFloat(actEntry.dst), fontcol));
    valuePanel.add( new JLabel("km") );
    valuePanel.add( new JLabel(local.getBundleStr("HM") + ":") );
    valuePanel.add( Utils.createLabel(SEP + String.valueOf(actEntry.hm), fontcol));
    valuePanel.add( new JLabel("m") );
    
    JPanel resultPanel = new JPanel();
    resultPanel.setLayout(new GridLayout(10, 3));
    resultPanel.setBorder(new EtchedBorder());
    resultPanel.add( new JLabel(local.getBundleStr("AVS") + ":") );
    // AVS type 0 shows km/h; any other type shows a pace in min/km.
    if (model.getActAVSType() == 0)
    {
      // average km/h
      resultPanel.add( Utils.createLabel(SEP + actEntry.getAVSStr(), fontcol));
      resultPanel.add( new JLabel("km/h") );
    }
    else
    {
      // pace
      resultPanel.add( Utils.createLabel(SEP + actEntry.getAVS2Str(), fontcol));
      resultPanel.add( new JLabel("min/km") );
    }
    resultPanel.add( new JLabel(local.getBundleStr("tableLabel0")) );
    resultPanel.add( Utils.createLabel(SEP + Utils.formatFloat((float)power.avsStg), fontcol));
    resultPanel.add( new JLabel("%") );
    resultPanel.add( new JLabel(local.getBundleStr("tableLabel1")) );
    resultPanel.add( Utils.createLabel(SEP + Utils.formatFloat((float)power.powerStg), fontcol));
    resultPanel.add( new JLabel(local.getBundleStr("Watt")) );
    
    resultPanel.add( new JLabel(local.getBundleStr("tableLabel2")) );
    resultPanel.add( Utils.createLabel(SEP + Utils.formatFloat((float)power.powerAir), fontcol));
    resultPanel.add( new JLabel(local.getBundleStr("Watt")) );
    
    resultPanel.add( new JLabel(local.getBundleStr("tableLabel3")) );
    resultPanel.add( Utils.createLabel(SEP + Utils.formatFloat((float)power.powerRoll), fontcol));
    resultPanel.add( new JLabel(local.getBundleStr("Watt")) );
    
    resultPanel.add( new JLabel(local.getBundleStr("tableLabel4")) );
    resultPanel.add( Utils.createLabel(SEP + Utils.formatFloat((float)power.powerGes), fontcol));
    resultPanel.add( new JLabel(local.getBundleStr("Watt")) );

    // The per-kg value is shown only for a single tour; several tours get blank cells so the 10x3
    // grid stays aligned.
    if (selrows.length == 1)
    {
      resultPanel.add( new JLabel(local.getBundleStr("tableLabel5")) );
      resultPanel.add( Utils.createLabel(SEP + Utils.formatFloat((float)power.powerKg), fontcol));
      resultPanel.add( new JLabel(local.getBundleStr("Watt")) );
      
      resultPanel.add( new JLabel(local.getBundleStr("tableLabel7A")) );
      resultPanel.add( new JLabel(local.getBundleStr("tableLabel7B")) );
      resultPanel.add( new JLabel(local.getBundleStr("tableLabel7C")) );
    }
    else
    {    	
      resultPanel.add( new JLabel(" ") );
      resultPanel.add( new JLabel(" ") );
      resultPanel.add( new JLabel(" ") );
    }
    
    resultPanel.add( new JLabel(local.getBundleStr("tableLabel6")) );
    resultPanel.add( Utils.createLabel(SEP + Utils.formatFloat((float)power.Kcal), fontcol));
    resultPanel.add( new JLabel(local.getBundleStr("Kcal")) );
    resultPanel.add( new JLabel(" ") );
    resultPanel.add( Utils.createLabel(SEP + Utils.formatFloat((float)power.KJ), fontcol));
    resultPanel.add( new JLabel(local.getBundleStr("KJ")) );
      
    Object[] message = new Object[3];
    message[0] = namePanel;
    message[1] = valuePanel;
    message[2] = resultPanel;
    JOptionPane.showMessageDialog(parent, 
    		                          message, 
    		                          local.getBundleStr("tableNotice3"), 
    		                          JOptionPane.INFORMATION_MESSAGE);
  }
 
  /**
   * print table including calculation of km, elevation
   */
  void printTable()
  {
    // Shows the print dialog and prints only if the user confirms; failures are only printed to
    // standard error.
    PrinterJob printJob = PrinterJob.getPrinterJob();
    printJob.setPrintable(this);
    boolean pDialogState = printJob.printDialog();
    
    if (pDialogState)
    {
        try
        {
          printJob.print();
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
    }
  }
  
  public void keyTyped(KeyEvent e){}

  public void keyPressed(KeyEvent e){}

  /**
   * Delete removes the selected tours and Insert starts a new one. Up and Down act on key release,
   * after the table has moved the selection, so the preview follows the new row; mouseX 0 keeps
   * the attachment branch from opening anything.
   */
  public void keyReleased(KeyEvent e)
  {
    if (e.getKeyCode() == KeyEvent.VK_DELETE)
      deleteEntry();
    else if (e.getKeyCode() == KeyEvent.VK_INSERT)
      newEntry();
    else if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP)
      changeEntry(5, 0); 
  }

  /**
   * print page
   */
  public int print(Graphics g, PageFormat pf, int pi) throws PrinterException
  {
    // Everything goes on one page; any page index from 1 on is reported as missing.
    if (pi >= 1) 
    {
      return Printable.NO_SUCH_PAGE;
    }
    
    Graphics2D g2d = (Graphics2D)g;
    int fsize = 6;

    float sumkm = 0.0f; 
    float sumhm = 0.0f; 
    
    // print title
    Font oldFont = g2d.getFont();
    g2d.setFont(new Font(oldFont.getName(), Font.BOLD, 18));
    g2d.drawString(local.getBundleStr("Title") + " " + local.getBundleStr("tableNotice4") + " " + model.getSelectedYear(),
        (int)pf.getImageableX() + 1, 
        (int)pf.getImageableY() + 20);
    g2d.drawLine((int)pf.getImageableX() + 1, 
        (int)pf.getImageableY() + 30, 
        (int)(pf.getImageableX() + pf.getImageableWidth()),
        (int)(pf.getImageableY() + 30));
 
    // print page number
    g2d.setFont(new Font(oldFont.getName(), Font.PLAIN, 10));
    
    g2d.drawString(local.getBundleStr("tablePage") + " 1/1", 
        (int)(pf.getImageableX() + pf.getImageableWidth() - 50),
        (int)(pf.getImageableY() + pf.getImageableHeight()));
    g2d.drawLine((int)pf.getImageableX() + 1, 
        (int)(pf.getImageableY() + pf.getImageableHeight() - 15), 
        (int)(pf.getImageableX() + pf.getImageableWidth()),
        (int)(pf.getImageableY() + pf.getImageableHeight() - 15));
    // now print each table entry at given position 
    int x0 = (int)(pf.getImageableX() + 1);
    int x = x0;
    int y = (int)(pf.getImageableY() + 70);

    // The width is split into one slot per printed column: names has 21 entries and all but the
    // last are printed. For example, an imageable width of 468 gives offs = 468/20 = 23 pixels.
    int offs = (int)pf.getImageableWidth()/(names.length - 1);
    
    g2d.setFont(new Font(oldFont.getName(), Font.PLAIN, fsize));

    // print header names
    for (int j = 0; j < names.length - 1; j++)
    {   
      // Column 2 holds the attachment icons, so nothing is drawn for it.
      if (j != 2) g2d.drawString(names[j], x, y);
      
      switch (j)
      {
        case 0: x += offs/2; // distance to following column
        break;
        case 1: x += offs*2; // distance to following column
        break;
        case 6: x += offs/2;
        break;
        case 8: x += offs/2;
        break;
        case 10: x += offs+offs/2;
        break;
        case 11: x += offs/2;
        break;
        default:
          x += offs;
      }
    }
    y += 5;
    // print separator line
    g2d.drawLine(x0, y, (int)pf.getImageableWidth()+x0-20, y);
        
    // each table entry has a separated row, so y is incremented for each row
    y += fsize;
    
    // Rows are read from the view, so the printout follows the current sort order.
    for (int i = 0; i < tableView.getRowCount(); i++)
    {
      x = x0;
      for (int j = 0; j < names.length - 1; j++)
      {   
        // extract content from table
        if (j != 2) g2d.drawString(String.valueOf(tableView.getValueAt(i, j)), x, y);

        switch (j)
        {
          case 0: x += offs/2;
          break;
          case 1: x += offs*2+offs/2;
          break;
          // The distance column adds to sumkm and then falls through to default, so it still
          // advances by a full slot.
          case 5: 
            sumkm += Float.parseFloat(String.valueOf(tableView.getValueAt(i, j)));
          default: x += offs;
          break;
          case 6: x += offs/2;
            // The height column adds to sumhm while advancing only half a slot.
            sumhm += Float.parseFloat(String.valueOf(tableView.getValueAt(i, j)));
          break;
          case 8: x += offs/2;
          break;
          case 10: x += offs+offs/2;
          break;
          case 11: x += offs/2;
          break;
        }
      }
      y += fsize;
    }
    // print separator line
    g2d.drawLine(x0, y, (int)pf.getImageableWidth()+x0-20, y);
    y += fsize;
    // print summary
    x = x0;
    // The summary line gives the row count and the distance and height totals, each cut to a whole
    // number.
    g2d.drawString(local.getBundleStr("tableNotice5") + String.valueOf(tableView.getRowCount()) + local.getBundleStr("tableNotice6")
        + String.valueOf((int)sumkm) + " km, " + String.valueOf((int)sumhm) + " hm."
        ,x, y);
    
    g2d.setFont(oldFont);
    //return success
    return Printable.PAGE_EXISTS;
  }

  /**
   * stop updating of table content after each filter change
   */
  public void suppressUpdate()
  {
    // Sets the flag shared by all instances; ComboAction and the text filter buttons skip their
    // repaint while it is set.
    supressUpdate = true;
  }
  
  /**
   * allow updates after filter change
   */
  public void unSuppressUpdate()
  {
    supressUpdate = false;
  }
  
  /**
   * call repaint while in filter update 
   */
  public boolean isSuppressUpdate() {
    return supressUpdate;
  }
  
 
  /**
   * interface method to update view if model has changed
   */
  public void valueChanged(TourLogsDataChangeEvent e)
  {
    // Model changes are shown by rebuilding the whole table through repaint.
    int traceEntry = Trace.entry(2, "BxpTable.valueChanged()", "");
        
    this.repaint();
    
    Trace.exit(traceEntry);
  }
  
  /**
   * set new model
   */
  protected void setModel(TourLogsDataModel newModel)
  {
    // Keeps the model and registers this panel as its change listener, so valueChanged repaints on
    // model events.
    int traceEntry = Trace.entry(2, "BxpTable.setModel()", "");
    
    model = newModel;
    
    model.addChangeListener(this); 
    
    Trace.exit(traceEntry);
  }
  
  protected TourLogsDataModel getModel()
  {
    return model;
  }
  
  /**
   * build hashtable for filter parameters
   */
  private Hashtable<String, String> createFilter()
  {
    // Builds the filter for model.getUnitMultiList. Year and activity are left out when set to
    // "all", and equipment and area when their strings are empty. Category is always present, and
    // dst and hm are set whenever their combos have a selection. The name text is trimmed and
    // upper-cased in the user's language, so "  alps " becomes "ALPS".
    Hashtable<String, String> filter = new Hashtable<String, String>();
    
    // get model values from filters
    String actYear = model.getSelectedYear();
    
    // When the combo has no selection (index -1), the previous filter string stays in effect.
    if (areaFilter.getSelectedIndex() >= 0)
    {
      if (areaFilter.getSelectedIndex() == 0)
        areaFilterStr = "";
      else
        areaFilterStr = (String)areaFilter.getSelectedItem();
    }
    
    if (equipFilter.getSelectedIndex() >= 0)
    {
      if (equipFilter.getSelectedIndex() == 0)
        equipFilterStr = "";
      else
        equipFilterStr = (String)equipFilter.getSelectedItem();
    }
    
    if (actYear.equals(local.getBundleStr("reportAllYears")) == false)
    {
       filter.put("year", actYear);
    }
    
    if (equipFilterStr.length() > 0)
    {
       filter.put("equipment", equipFilterStr);
    }
    if (areaFilterStr.length() > 0)
    {
       filter.put("area", areaFilterStr);
    }
    
    // activity
    if (model.getActActivity().equals(local.getBundleStr("reportAllActivities")) == false)
    {
       filter.put("activity", model.getActActivity());
    }
    
    // category
    if (model.getSelectedCategories() != null && model.getSelectedCategories().length() != 0)
      filter.put("category", model.getSelectedCategories());
    else
      filter.put("category", "nocategory610283");
        
    // km
    if (kmFilter.getSelectedIndex() >= 0)
    {
      // Distance and height are passed on as the combo's item text.
      filter.put("dst", (String)kmFilter.getSelectedItem());
    }
    
    // hm
    if (hmFilter.getSelectedIndex() >= 0)
    {
      filter.put("hm", (String)hmFilter.getSelectedItem());
    }
    
    // name filter
    if (textFilter.getText() != null && textFilter.getText().trim().length() > 0)
    {
      filter.put("name", textFilter.getText().trim().toUpperCase(new Locale(settings.getUserLanguage())));
    }
    
    return filter;
  }

  /**
   * repaint table, retrieve table content from model
   */
  public void repaint()
  {
    // Overrides the no-argument Component.repaint, so every call to it rebuilds the rows from the
    // model instead of only scheduling a paint. It saves and reapplies the column widths, refills
    // dataModel with the tours that match createFilter(), and updates the record and average
    // fields with their colours.
    int traceEntry = Trace.entry(2, "BxpTable.repaint()", "");

    // Swing can call repaint during construction, before setModel has run.
    if (model == null)
    {
      Trace.out(2, traceEntry, "no Model");
      Trace.exit(traceEntry);
      return;
    }
    
    // Saving first keeps widths the user dragged, because calculateTableCols below reads them
    // back.
    saveSettings();

    // Clears any suppression left over from a filter rebuild.
    unSuppressUpdate();

    float maxDSTval = 0.0f;
    float maxSPDval = 0.0f;
    float maxTMval = 0.0f;
    float sumTMval = 0.0f;
    double maxAVSval = 0.0;
    int maxHMval = 0;
    int maxMTNval = 0;
    int sumHMval = 0;
    int sumHFval = 0;
    
    String maxTMstr = "00:00:00";

    // pace: the smallest value is the best one
    if (model.getActAVSType() == 1)
      maxAVSval = 999.0;
    
    // Row inserts and removals below fire table events; with userinput false they don't reach
    // updateEntry.
    userinput = false;
    
    calculateTableCols();

    // empty table content
    for (int i = dataModel.getRowCount() - 1; i >= 0; i--)
      dataModel.removeRow(i);
        
    // row counter
    int j;
    
    // addRow copies the array into a new row vector, so one array is reused for every row.
    Object[] data = new Object[names.length];
    float gesKm = 0.0f;
    float gesHm = 0.0f;
    double gesTm = 0.0;
    int anz = 0;
    int sumHManz = 0;
    int sumHFanz = 0;
    
    // create list of values matching the filter
    
    Vector<Hashtable<String, Object>> result = model.getUnitMultiList(createFilter(),
          "name,date,dst,hm,tm,time,maxSpeed,maxhm,heartrate,avPower,avcc,profile,text,gpstrack,avs,avsstr,equipment,trainevent,persid,comment,changeid".split(","));
    
    if (result != null)
    {
      for (j = 0; j < result.size(); j++)
      {
        Hashtable<String, Object> table = result.elementAt(j);
              
        // running totals of all listed tours
        gesKm += ((Float)table.get("dst")).floatValue();
        gesHm += ((Integer)table.get("hm")).intValue();
        gesTm += ((Float)table.get("time")).doubleValue();
        
        // exclude entries with 0 m gaining for calculation
        if (((Integer)table.get("hm")).intValue() > 0)
        {
          sumHMval += ((Integer)table.get("hm")).intValue();
          sumHManz++;
        }
        
        // exclude entries with heart rate = 0
        if (((Integer)table.get("heartrate")).intValue() > 0)
        {
          sumHFval += ((Integer)table.get("heartrate")).intValue();
          sumHFanz++;
        }
        
        sumTMval += ((Float)table.get("time")).floatValue();
        
        // compare with record values
        if (maxDSTval <  ((Float)table.get("dst")).floatValue())
          maxDSTval = ((Float)table.get("dst")).floatValue();
        
        if (maxSPDval <  ((Float)table.get("maxSpeed")).floatValue())
          maxSPDval = ((Float)table.get("maxSpeed")).floatValue();
        
        if (maxHMval <  ((Integer)table.get("hm")).intValue())
          maxHMval =  ((Integer)table.get("hm")).intValue();
        
        if (maxMTNval <  ((Integer)table.get("maxhm")).intValue())
          maxMTNval =  ((Integer)table.get("maxhm")).intValue();
       
        // use fastest avs in km/h
        if (model.getActAVSType() == 0)
        {
          if (maxAVSval <  ((Float)table.get("avs")).floatValue())
            maxAVSval = ((Float)table.get("avs")).floatValue();
        }
        else
        {
          // use fastest avs in min/km pace
          if (maxAVSval >  ((Float)table.get("avs")).floatValue())
            maxAVSval = ((Float)table.get("avs")).floatValue();
        }
        
        // The longest tour's own time string is kept, so the field shows it as the tour has it.
        if (maxTMval <  ((Float)table.get("time")).floatValue())
        {
          maxTMval = ((Float)table.get("time")).floatValue();
          maxTMstr = (String)table.get("tm");
        }
        
        int numberCol = BxpTableCols.Number.getValue();
        anz++;
        // The number column counts 1, 2, 3 ... in result order, which stays with each row when the
        // view is re-sorted.
        data[numberCol] = anz;

        data[BxpTableCols.Name.getValue()] = (String)table.get("name");

        // add icons if attachments are available
        boolean t1 = (table.get("profile") != null) && (((String)table.get("profile")).length() > 0);
        boolean t2 = (table.get("gpstrack") != null) && (((String)table.get("gpstrack")).length() > 0);
        boolean t3 = (table.get("text") != null) && (((String)table.get("text")).length() > 0);

        int attachIdx = BxpTableCols.Attachment.getValue();
        
        // Icon choice by attachment set: for example, a tour with profile and text but no track
        // gets att13.
        if (t1 == true && t2 == true && t3 == true)
          data[attachIdx] = att123;
        else if (t1 == true && t2 == true)
          data[attachIdx] = att12;
        else if (t1 == true && t3 == true)
          data[attachIdx] = att13;
        else if (t2 == true && t3 == true)
          data[attachIdx] = att23;
        else if (t1 == true)
          data[attachIdx] = att1;
        else if (t2 == true)
          data[attachIdx] = att2;
        else if (t3 == true)
          data[attachIdx] = att3;
        else
          data[attachIdx] = noAttachment;
        
        data[BxpTableCols.Date.getValue()] = (String)table.get("date");
        data[BxpTableCols.TM.getValue()] = (String)table.get("tm");
        data[BxpTableCols.DST.getValue()] = (Float)table.get("dst");
        data[BxpTableCols.HM.getValue()] = (Integer)table.get("hm");
        data[BxpTableCols.MaxHM.getValue()] = (Integer)table.get("maxhm");
        data[BxpTableCols.HF.getValue()] = (Integer)table.get("heartrate");
        data[BxpTableCols.Power.getValue()] = (Float)table.get("avPower");
        data[BxpTableCols.Cadence.getValue()] = (Integer)table.get("avcc");
        
        data[BxpTableCols.Area.getValue()] = ((String)table.get("trainevent"));
        data[BxpTableCols.Equip.getValue()] = ((String)table.get("equipment"));
        data[BxpTableCols.MaxSPD.getValue()] = (Float)table.get("maxSpeed");

        // The unit is appended to the average-speed text; RowRenderer later cuts it off at the
        // first space to parse the number.
        if (model.getActAVSType() == 0)
          data[BxpTableCols.AVS.getValue()] = (String)table.get("avsstr") + " km/h"; 
        else
          data[BxpTableCols.AVS.getValue()] = (String)table.get("avsstr") + " min/km";

        switch (sumMode.getSelectedIndex())
        {
          case 0: data[BxpTableCols.SUM.getValue()] = String.valueOf((int)gesKm) + " km";
          break;
          case 1: data[BxpTableCols.SUM.getValue()] = String.valueOf((int)gesHm) + " m";
          break;
          default: data[BxpTableCols.SUM.getValue()] = Utils.formatTmSec((int)gesTm) + " h";
          break;
        }
        
        // key to find entry in table
        data[BxpTableCols.Key.getValue()] = (Integer)table.get("persid");
        data[BxpTableCols.Edit.getValue()] = (Integer)table.get("changeid");

        // hidden columns for track and profile
        data[BxpTableCols.Track.getValue()] = (String)table.get("gpstrack");
        data[BxpTableCols.Profile.getValue()] = (String)table.get("profile");
        data[BxpTableCols.Comment.getValue()] = (String)table.get("comment");

        dataModel.addRow(data);
      }
    }
    
    // Passing false only clears a pending funnelResize; it does not move the divider.
    resizeSplitPane(false);
    
    maxHM.setText(String.valueOf(maxHMval) + " m");
    maxDST.setText(Utils.formatFloat(maxDSTval) + " km");    
    
    // Restores the 999 start value to 0 when no tour set a pace.
    if (maxAVSval == 999.0) maxAVSval = 0;
    
    if (model.getActAVSType() == 0)
      maxAVS.setText(Utils.formatDouble(maxAVSval) + " km/h");
    else
      maxAVS.setText(Utils.formatAVS(maxAVSval) + " min/km");
      
    maxTM.setText(maxTMstr + " h");    
    maxSPD.setText(Utils.formatFloat(maxSPDval) + " km/h");    
    maxMTN.setText(String.valueOf(maxMTNval) + " m" );        

    float tmpAvDST = 0.0f;
    float tmpAvHM = 0.0f;
    float tmpAvTM = 0.0f;
    
    // With no tours the averages stay 0, which avoids a division by zero.
    if (anz > 0)
    {
      tmpAvDST = gesKm/anz;
      tmpAvTM = sumTMval/anz;
    }

    avDST.setText(Utils.formatFloat(tmpAvDST) + " km");  
    avTM.setText(Utils.formatTmSec((int)tmpAvTM) + " h");
    
    // Integer division: 290 bpm over 2 tours shows 145.
    if (sumHFanz > 0)
      avHF.setText(String.valueOf(sumHFval/sumHFanz) + " bpm");
    else
      avHF.setText(String.valueOf(0) + " bpm");
    
    // Integer division runs before the float assignment: 1001 m over 2 tours gives 500, shown as
    // "500.0 m".
    if (sumHManz > 0) tmpAvHM = sumHMval/sumHManz;
    avHM.setText(String.valueOf(tmpAvHM) + " m");
    
    // set color of labels
    if (model.getBestperf() != null)
    {
      maxTM.setForeground(highlight(maxTMval, model.getBestperf().maxTm));
      maxHM.setForeground(highlight((float)maxHMval, (float)model.getBestperf().hmMax));
      maxDST.setForeground(highlight(maxDSTval, model.getBestperf().kmMax));
      maxSPD.setForeground(highlight(maxSPDval, model.getBestperf().maxSpeed));
      maxMTN.setForeground(highlight((float)maxMTNval, (float)model.getBestperf().maxMnt));
      maxMTN.setForeground(highlight((float)maxMTNval, (float)model.getBestperf().maxMnt));
      
      if (model.getActAVSType() == 0)
        maxAVS.setForeground(highlight((float)maxAVSval, (float)model.getBestperf().maxAvs));
      else
        maxAVS.setForeground(highlightInv((float)maxAVSval, (float)model.getBestperf().maxAvs));
      
      avDST.setForeground(highlight(tmpAvDST, model.getBestperf().avKm));
      avHM.setForeground(highlight(tmpAvHM, (float)model.getBestperf().avHm));
    }
    
    // The rows are complete, so later cell edits reach updateEntry again.
    userinput = true;
    
    EventQueue.invokeLater(new Runnable()
    {
       public void run(){ 
       }});
  
    Trace.exit(traceEntry);
  }
  
  /**
   * move cursor to last selection
   */
  public void moveSelectionToBottom()
  {
    // Selects the last view row and drops the previous selection.
    tableView.changeSelection(tableView.getRowCount() - 1, 0, false, false);
  }

  /**
   * find the first row reaching the given value in a column of the table
   */
  private int getSelRowByValue(int col, float value)
  {
    // Scans the model rows and returns the view index of the first row whose value in col is at
    // least the target minus 0.01. It returns 0 when nothing matches, when the column class has no
    // branch here, or when a number fails to parse. For example, with a target of 42.5 km a row of
    // 42.495 matches, because 42.505 >= 42.5.
    float f1 = 0;
    int row = 0;
    
    // search each entry in data model
    for (int i = 0; i < tableView.getRowCount(); i++)
    {
      try
      {
        boolean pace = false;
        if (dataModel.getColumnClass(col) == String.class)
        {
          String sval = (String)dataModel.getValueAt(i, col);
          // Time strings are turned into seconds through TourEntry, the same unit as maxTm.
          if (col == BxpTableCols.TM.getValue())
          {
            TourEntry tmpT = new TourEntry();
            tmpT.tm = sval;
            f1 = tmpT.getTmSecValue();
          }
          else if (col == BxpTableCols.AVS.getValue())
          {
            // the cell holds cut text with a unit, so the tour's own value is compared; a pace is better when smaller
            TourEntry tmpT = model.getEntryById((Integer)dataModel.getValueAt(i, BxpTableCols.Key.getValue()));
            // For a pace the smaller value is better, so both sides are negated. With a target of
            // 4.5, a row of 4.49 gives -4.48 >= -4.5 and matches, while 4.6 gives -4.59 and does
            // not.
            pace = model.getActAVSType() != 0;
            f1 = pace ? tmpT.getAVS2() : tmpT.getAVS();
          }
          else
            f1 = Float.parseFloat(sval);
        }
        else if (dataModel.getColumnClass(col) == Integer.class)
          f1 = (Integer)dataModel.getValueAt(i, col);
        else if (dataModel.getColumnClass(col) == Float.class)
          f1 = (Float)dataModel.getValueAt(i, col);
        else
          return row;
        
        if ((pace ? toBeSelect(-f1, -value) : toBeSelect(f1, value)) == true)
        {
          // The model index is converted so that the caller can select the row in the sorted view.
          row = tableView.convertRowIndexToView(i);
          break;
        }
       }
       catch (NumberFormatException e)
       {
         // A cell that does not parse ends the whole scan, and the method returns 0.
         break;
       }

    }
    return row;
  }
  
  /**
   * find the row with the given value in a column of the table
   */
  private int getSelRowByValue(int col, String value)
  {
    // Finds the first row whose cell text matches value. The text between the first and last space
    // of value is used, so "x 05.03.2021 y" is matched as "05.03.2021". Cell text is cut at its
    // first space, so "12.5 km/h" becomes "12.5". Returns the view index, or 0 if nothing matches.
    int row = 0;
    String tmpVal2 = "";
    
    int pos1 = value.indexOf(" ");
    int pos2 = value.lastIndexOf(" ");
    String tmpVal1 = value;
    
    // strip unit text
    if (pos1 > 0 && pos2 > 0)
      tmpVal1 = value.substring(pos1 + 1, pos2);
       
    for (int i = 0; i < tableView.getRowCount(); i++)
    {
      if (dataModel.getColumnClass(col) == String.class)
        tmpVal2 = (String)dataModel.getValueAt(i, col);
      else if (dataModel.getColumnClass(col) == Integer.class)
        tmpVal2 = String.valueOf(((Integer)dataModel.getValueAt(i, col)).intValue());
      else if (dataModel.getColumnClass(col) == Float.class)
        tmpVal2 = String.valueOf(((Float)dataModel.getValueAt(i, col)).floatValue());
      else
        break;                          

      // strip unit
      int pos3 = tmpVal2.indexOf(" ");
        
      if (pos3 > 0)
        tmpVal2 = tmpVal2.substring(0, pos3);
 
      // found equal date string in table, position cursor here
      if (tmpVal2.equals(tmpVal1))
      {
        row = tableView.convertRowIndexToView(i);
        break;
      }
     }
    
    return row;
  }
 
  /**
   * find entry by key in table model
   */
  private int getSelRowByKey(int key)
  {
    // Returns the view index of the row holding the given persid in the hidden Key column. A key
    // that is not in the table yields 0, so callers then select the first row.
    int row = 0;
           
    // Integer value for tourid
    Integer tmpVal2;
    
    // search each entry in data model
    for (int i = 0; i < tableView.getRowCount(); i++)
    {
      tmpVal2 = (Integer)dataModel.getValueAt(i, BxpTableCols.Key.getValue());

      // found key in table, position cursor here. 
      if (tmpVal2.intValue() == key)
      {
        row = tableView.convertRowIndexToView(i);
        break;
      }
     }
    
    return row;
  }

  /**
   * activate row with given key
   */
  public void selectItem(int key)
  {
    // changeSelection with toggle true and extend false flips the row in or out of the current
    // selection and keeps the other selected rows.
    int no = this.getSelRowByKey(key);
    
    if ( no >= 0 && no < (tableView.getRowCount()))
    {
      tableView.changeSelection(no, 0, true, false);
    }
  }
  
  /**
   * activate all rows in table
   */
  public void selectAll()
  {
    tableView.selectAll();
  }
  
  /**
   * deselect all rows in table
   */
  public void deselectAll()
  {
    tableView.clearSelection();
  }

  /**
   * if no selection active
   * @return true if no row is selected
   */
  public boolean isNothingSelected()
  {
    // Counts selected rows in the view.
    if (tableView.getSelectedRowCount() == 0) return true;
    return false;
  }
  
  /**
   * add category to selection
   * @param category category string to add or remove
   * @param addCategory if true, add category
   */
  public void changeSelectionCategory(String category, boolean addCategory)
  {
    // For each selected tour, a copy gets the category added (only once) or removed; each copy
    // goes to model.changeEntry, followed by one model.update. The selected rows are read before
    // the selection is cleared, and view indices stay valid until the update.
    int [] selrows = tableView.getSelectedRows();
    
    tableView.clearSelection();
    
    for (int i = 0; i < selrows.length; i++)
    {
      // row to get entry content
      int idx = tableView.convertRowIndexToModel(selrows[i]);
       
      Integer persId = (Integer)dataModel.getValueAt(idx, BxpTableCols.Key.getValue());
      TourEntry oldEntry = model.getEntryById(persId);
      TourEntry newEntry = new TourEntry(oldEntry);
      
      if (addCategory)
      {
        // add category, do not add doubles
        if (newEntry.category.contains(category) == false)
          newEntry.category.add(category);
      }
      else
      {
        // remove category
        if (newEntry.category.contains(category))
          newEntry.category.remove(category);        
      }
      model.changeEntry(oldEntry, newEntry);
    }
    model.update();
  }

  /**
   * move selected rows to another activity
   * @param activity activity name to set
   */
  public void moveSelectionToActivity(String activity)
  {
    // more than one row selected
    int [] selrows = tableView.getSelectedRows();
    
    // Same pattern as changeSelectionCategory: read the rows, clear the selection, replace each
    // tour with a copy that has the new activity, update once.
    tableView.clearSelection();
    
    for (int i = 0; i < selrows.length; i++)
    {
      // row to get entry content
      int idx = tableView.convertRowIndexToModel(selrows[i]);
       
      Integer persId = (Integer)dataModel.getValueAt(idx, BxpTableCols.Key.getValue());
      TourEntry oldEntry = model.getEntryById(persId);
      // change activity
      TourEntry newEntry = new TourEntry(oldEntry);
      newEntry.activity = activity;
      model.changeEntry(oldEntry, newEntry);
    }
    
    model.update();
  }
  
  /**
   * change equipment of selected rows
   * @param equip equipment name to set
   */
  public void moveSelectionToEquipment(String equip)
  {
    // more than one row selected
    int [] selrows = tableView.getSelectedRows();
    
    // Same pattern: each selected tour gets a copy with the given equipment, and the model is
    // refreshed once at the end.
    tableView.clearSelection();
    
    for (int i = 0; i < selrows.length; i++)
    {
      // row to get entry content
      int idx = tableView.convertRowIndexToModel(selrows[i]);
       
      Integer persId = (Integer)dataModel.getValueAt(idx, BxpTableCols.Key.getValue());
      TourEntry oldEntry = model.getEntryById(persId);

      // change equipment
      TourEntry newEntry = new TourEntry(oldEntry);
      newEntry.equipment = equip;
      model.changeEntry(oldEntry, newEntry);
    }
    
    model.update();
  }

  
  /**
   * move to row of the entry with the given key
   */
  public void moveToSelection(int key)
  {
    // Unlike selectItem, this replaces the selection with the single row found.
    int no = this.getSelRowByKey(key);
    
    if ( no >= 0 && no < (tableView.getRowCount()))
    {
      tableView.changeSelection(no, 0, false, false);
    }
  }

  /**
   * move to row of a record value or of a date in the table
   */
  public void moveToSelection(String cmd, String value)
  {
    // Maps a command to a column and the matching best-performance value, then selects the first
    // row that reaches it. "DATE" matches the given text against the Date column instead. For an
    // unknown command no stays 0, so the first row is selected if the table has any rows.
    int no = 0;
    int col = BxpTableCols.Area.getValue();
    
    if      (cmd == "TM")
    {
      col = BxpTableCols.TM.getValue();
      no = this.getSelRowByValue(col, model.getBestperf().maxTm);
    }
    else if (cmd == "AVS") 
    {
      col = BxpTableCols.AVS.getValue();
      no = this.getSelRowByValue(col, (float)model.getBestperf().maxAvs);
    }
    else if (cmd == "PULSE") 
    {
      col = BxpTableCols.HF.getValue();
      no = this.getSelRowByValue(col, (float)model.getBestperf().maxHF);
    }
    else if (cmd == "DST") 
    {
      col = BxpTableCols.DST.getValue();
      no = this.getSelRowByValue(col, model.getBestperf().kmMax);
    }
    else if (cmd == "HM") 
    {
      col = BxpTableCols.HM.getValue();
      no = this.getSelRowByValue(col, (float)model.getBestperf().hmMax);
    }
    else if (cmd == "SPD") 
    {
      col = BxpTableCols.MaxSPD.getValue();
      no = this.getSelRowByValue(col, model.getBestperf().maxSpeed);
    }
    else if (cmd == "MAXHM") 
    {
      col = BxpTableCols.MaxHM.getValue();
      no = this.getSelRowByValue(col, (float)model.getBestperf().maxMnt);
    }
    else if (cmd == "DATE") 
    {
      col = BxpTableCols.Date.getValue();
      no = this.getSelRowByValue(col, value);
    } 
    
    if ( no >= 0 && no < this.tableView.getRowCount())
    {
      tableView.changeSelection(no, 0, false, false);
    }
  }

  /**
   * internal method to find maximum values
   */
  private boolean toBeSelect(float val1, float val2)
  {
    // True when val1 is at least val2 minus 0.01. For example, 52.995 against 53.0 is selected,
    // while 52.98 is not.
    if (val1 + 0.01f >= val2)
      return true;
    
    return false;
  }
  
  /**
   * color of label, visualize record values
   */
  private Color highlight(float val1, float val2)
  {
    // Record colour when val1 is at least val2 minus 0.01; for example 52.99 against a record of
    // 53.0 is coloured.
    if (val1 + 0.01f >= val2) return recordcol;
    // font color
    return fontcol;
  }
  
  /**
   * color of label, visualize record pace
   */
  private Color highlightInv(float val1, float val2)
  {
    // For a pace lower is better: a value below the record plus 0.01 counts. For example, 4.50
    // against 4.50 gives 4.50 < 4.51, a record.
    if (val1 < val2 + 0.01f) return recordcol;
    // font color
    return fontcol; 
  }
  
  /**
   * action belonging to combo select
   */
  class ComboAction extends AbstractAction 
  {
    private static final long serialVersionUID = 3093974924571445077L;

    ComboAction() {
      super("Combo");
    }
    public void actionPerformed(ActionEvent e) 
    {
      // Each combo change rebuilds the table, unless createEquipValues is refilling the combos at
      // that moment.
      if (!isSuppressUpdate()) repaint();
    }
  }
  /**
   * actions belonging to buttons
   */
  class ButtonAction extends AbstractAction 
  {
    private static final long serialVersionUID = 6097351956331941854L;

    private int no;
    /**
     * Each button or menu item gets its own action with the code it dispatches on.
     */
    ButtonAction(int argNo) 
    {
      super("Button");
      no = argNo;
    }
    public void actionPerformed(ActionEvent e) 
    {
      switch (no)
      {
        case ActionNew: // neu
          newEntry();
          break;
        case ActionEdit: // aendern
          // Mode 0 skips the preview and attachment branches of changeEntry and opens the edit
          // dialog directly.
          changeEntry(0,  0);
          break;
        case ActionDel: // loeschen
          deleteEntry();
          break;
        case ActionCopy: // copy
          copyEntry();
          break;
        case ActionInfo: // preview
          changeEntry(6, 0);
          break;
        case ActionAlt: // profile
          changeEntry(2, 0);
          break;
        case ActionGps: // gps
          // A mouseX of 20 lies in the second 17-pixel band, so changeEntry opens the GPS track;
          // 40 in the next case reaches the documents.
          changeEntry(2, 20);
          break;
        case ActionDoc: // docs
          changeEntry(2, 40);
        break;
        case ActionAltEdt: // profile
          changeEntry(3, 0);
        break;
        case ActionSearch: // search
          Report rep = new Report(parent, model, 13, settings);
          rep.userDialog();
          break;
        case  ActionComp: // compare
          changeEntry(4, 0);
          break;
        case  ActionImp: // import
          importEntry();
          break;
        // The current icon is the state. Closing installs a layout whose second row has zero
        // height; opening installs the tall layout and adds the three filter panels to its second
        // row.
        case  ActionFilter: // show filters
          if (funnelButton.getIcon() == funnelMinus)
          {
            funnelButton.setIcon(funnelPlus);
            funnelButton.setPressedIcon(funnelPlus);
            funnelButton.setSelectedIcon(funnelPlus);
            funnelButton.setRolloverIcon(funnelPlus);
            filterPanel.setLayout(new FormLayout(FUNNEL_COLUMNS, FUNNEL_ROWS_OFF));

          }
          else
          {
            funnelButton.setIcon(funnelMinus);
            funnelButton.setPressedIcon(funnelMinus);
            funnelButton.setSelectedIcon(funnelMinus);
            funnelButton.setRolloverIcon(funnelMinus); 
            filterPanel.setLayout(new FormLayout(FUNNEL_COLUMNS, FUNNEL_ROWS_ON));
            CellConstraints cc = new CellConstraints();
            // The panels are added again on each opening, with fresh constraints for the new
            // layout.
            filterPanel.add(kmFilterPanel, cc.xyw(6,3,2));
            filterPanel.add(hmFilterPanel, cc.xyw(8,3,3));
            filterPanel.add(textFilterPanel, cc.xyw(11,3,3));
          }
          
          // The panel height change resizes the split pane; this flag makes resizeSplitPane skip
          // that one resize, so the preview stays as it is.
          funnelResize = true;
          filterPanel.updateUI();
          break;
         
        // Clearing the text falls through into the next case, so the table is rebuilt without the
        // name filter.
        case  ActionTxtClr: // delete all text filters
          textFilter.setText("");              
        case  ActionTxtSta: // start text filter
          if (!isSuppressUpdate()) repaint();
          break;

        case  ActionPow: // calc power values
          calcEntry();
          break;
        case  ActionExp: // export entries to csv file
          exportEntry();
          break;
          
        // Opens the preview to a MiniTableSize table width when it is closed, and closes it by
        // moving the divider to the full width otherwise.
        case ActionSwitch:
          if (splitPane.getDividerLocation() >= (splitPane.getSize().width - SPLIT_MIN_SIZE))
          {
            splitPane.setDividerLocation(MiniTableSize);
          }
          else
            splitPane.setDividerLocation(splitPane.getSize().width);
          break;
        case ActionLap:
          // Mode 9 with x 20 reaches the GPS track band, where LapTimes runs on the track file.
          changeEntry(9, 20);
          break;
        case ActionSha:
          shareEntry();
          break;
      }
      // Deselects the radio button that fired, so the buttons act like push buttons. A menu item
      // as source fails the cast, and the exception is ignored.
      try
      {
        // release all buttons after selection
        JRadioButton but = (JRadioButton)e.getSource();
        if (but != null) but.setSelected(false);
      }
      catch (Exception ex) {}
    }
  }
  
  /**************************************************
   * renderer of table cells, highlights record values
   */
  class RowRenderer extends DefaultTableCellRenderer 
  {
    private static final long serialVersionUID = 8058029095657219261L;

    /**
     * Colours Number and SUM with formulacol and most other columns with fontcol. For TM, DST, HM,
     * MaxHM, MaxSPD and AVS the cell is turned back into a number and coloured recordcol when it
     * reaches the model's best value; other AVS cells get formulacol. Speed text is read as km/h,
     * and "4:30 min/km" becomes 4 + 30/60 = 4.5.
     */
    public Component getTableCellRendererComponent(JTable table,
      Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
      
      if      (column==BxpTableCols.Number.getValue()) setForeground(formulacol);
      else if (column==BxpTableCols.TM.getValue()) {}
      else if (column==BxpTableCols.DST.getValue()) {}
      else if (column==BxpTableCols.HM.getValue()) {}
      else if (column==BxpTableCols.MaxHM.getValue()) {}
      else if (column==BxpTableCols.MaxSPD.getValue()) {}
      else if (column==BxpTableCols.AVS.getValue()) {}
      else if (column==BxpTableCols.SUM.getValue()) setForeground(formulacol);
      else setForeground(fontcol);
      
      // columns which can hold record values
      if (column == BxpTableCols.TM.getValue() || column == BxpTableCols.DST.getValue()
          || column == BxpTableCols.HM.getValue() || column == BxpTableCols.MaxHM.getValue()
          || column == BxpTableCols.MaxSPD.getValue() || column == BxpTableCols.AVS.getValue())
      {
        boolean isRecord = false;
        double fval;

        if (column == BxpTableCols.TM.getValue())
        {
          TourEntry tmpT = new TourEntry();
          tmpT.tm = (String)value;
          fval = tmpT.getTmSecValue();
        }
        else if (column == BxpTableCols.AVS.getValue())
        {
          String sval = (String)value;
          // AVS cells always carry a unit after a space, so the number is everything before the
          // first space.
          String tmpval = sval.substring(0, sval.indexOf(" "));
          
          // pace format
          if (tmpval.indexOf(":") > 0)
          {
            String mmval = tmpval.substring(0, tmpval.indexOf(":"));
            String ssval = tmpval.substring(tmpval.indexOf(":") + 1, tmpval.length());
            fval = Double.parseDouble(mmval) + Double.parseDouble(ssval)/60.0;
          }
          else // avs format km/h
            fval = Double.parseDouble(tmpval);
        }
        else if (column == BxpTableCols.HM.getValue() || column == BxpTableCols.MaxHM.getValue())
        {
          Integer intVal = (Integer)value;
          fval = intVal.doubleValue();
        }
        else
        {
          Float floatVal = (Float)value;
          fval = floatVal.doubleValue();
        }
        
        if (column==BxpTableCols.TM.getValue())
          if (fval >= model.getBestperf().maxTm) isRecord = true;
        
        if (column==BxpTableCols.DST.getValue())
          if (fval >= model.getBestperf().kmMax) isRecord = true;
        
        if (column==BxpTableCols.HM.getValue())
          if (fval >= model.getBestperf().hmMax) isRecord = true;
 
        if (column==BxpTableCols.MaxHM.getValue())
          if (fval >= model.getBestperf().maxMnt) isRecord = true;
        
        if (column==BxpTableCols.MaxSPD.getValue())
          if (fval >= model.getBestperf().maxSpeed) isRecord = true;

        if (column==BxpTableCols.AVS.getValue())
        {
          // average pace or speed
          if (model.getActAVSType() == 0)
          {
            // Average speed and pace allow 0.09 of slack. For example, a best of 27.35 km/h makes
            // a cell of 27.3 a record, since 27.3 >= 27.26.
            if (fval >= model.getBestperf().maxAvs - 0.09) isRecord = true;
          }
          else
          {
            if (fval < model.getBestperf().maxAvs + 0.09) isRecord = true;
          }
        }
        
        if (isRecord) setForeground(recordcol);
        // formula color
        else if (column == BxpTableCols.AVS.getValue())
            setForeground(formulacol);
        else
          // font color
          setForeground(fontcol);
      }
      
      // Large fonts get side padding: 16 pt adds 4 pixels left and right. The super call sets the
      // border again on each call, so the padding does not build up.
      if (settings.getDefaultFontSize() > 12)
      {
        int offs = settings.getDefaultFontSize() - 12;
        
        setBorder(BorderFactory.createCompoundBorder(this.getBorder(), 
              BorderFactory.createEmptyBorder(0, offs, 0, offs)));
      }
      
     return this;
    }
  }
  
  /*********************************************
   * table model of the tour table
   *********************************************/
  
  class SpecialEditModel extends DefaultTableModel 
  {
    private static final long serialVersionUID = 92519060456926197L;

    public SpecialEditModel() {}
                
    /**
     * Only the Area and Equip cells open their combo editors; all other cells are read-only.
     */
    public boolean isCellEditable(int row, int col)
    { 
      // allow edit on cells of area and equip columns only
      if(col == BxpTableCols.Area.getValue() || col == BxpTableCols.Equip.getValue() )
         return true; 
      else 
         return false;
    }
        
    /**
     * These classes drive TableRowSorter's default comparison and are the types that
     * getSelRowByValue branches on. Date, reported as String, gets its own comparator in the
     * constructor.
     */
    public Class<?> getColumnClass(int c) 
    {
      if( c==BxpTableCols.Number.getValue() || c==BxpTableCols.HM.getValue() || 
          c==BxpTableCols.MaxHM.getValue() || c==BxpTableCols.Key.getValue() ||
          c==BxpTableCols.HF.getValue() || c==BxpTableCols.Power.getValue() ||
          c==BxpTableCols.Cadence.getValue())
        
        return Integer.class;
      else if(c==BxpTableCols.DST.getValue() || c==BxpTableCols.MaxSPD.getValue())
        return Float.class;
      else if (c == BxpTableCols.Attachment.getValue())
        return ImageIcon.class;
      
      return String.class;
    }
  }

  /**
   * internal class to detect data changes in table model and update main entry
   */
  public class MTBTableModelListener implements TableModelListener 
  {
    MTBTableModelListener()
    {
    }
        
    /**
     * Ignores the row events that repaint causes while userinput is false; an edit made by the
     * user calls updateEntry.
     */
    public void tableChanged(TableModelEvent e) 
    {
      if (userinput)
        updateEntry();
    }
  }
}
