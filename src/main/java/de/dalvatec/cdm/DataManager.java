/*
 * Builds a Swing panel that turns a cycle computer's raw data into a sortable table of tours. The
 * raw data is read either from a serial port or from a saved .dat file, and the panel can also
 * load tours from an already converted CDM file. Reads run on a ReadCCDevice thread that fills the
 * shared byteData buffer and reports back through a BxpCdmEvent. bXpCdmEventOccurred then calls
 * openCCDevice, which decodes the buffer with a CCDeviceHandler, fills in each tour from the user
 * settings and adds it to both the TourDataModel and the tours vector. The table shows a
 * TableSorter wrapping that model, so lookups from a view row into tours go through
 * sorter.modelIndex, while the open, sync and save menu entries are switched to match running
 * reads and whether a table exists.
 */
package de.dalvatec.cdm;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.BxpPanel;
import de.dalvatec.device.CCDeviceHandler;
import de.dalvatec.device.CCSetting;
import de.dalvatec.event.BxpCdmEvent;
import de.dalvatec.event.BxpCdmEventListener;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.filter.ExportTours;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.graphic.UIColors;
import de.dalvatec.rxtx.ReadCCDevice;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.ui.CreateMessages;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.PgmFileFilter;
import de.dalvatec.util.TableSorter;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * Listens to its own table model, to copy cell edits back into Tour objects, and to the
 * application event service, to react when a reader thread or a tour editor finishes.
 */
public class DataManager extends BxpPanel implements TableModelListener, BxpCdmEventListener {

    private static final long 			serialVersionUID = 2982545924761948818L;
    private Locale                      loc;
    private static Logger               logger                    = Logger.getLogger(DataManager.class.getName());
    
    private static final int            byteDataMaxLength         = 81930;     // size of the raw data buffer

    /**
     * Raw bytes filled by ReadCCDevice and decoded by openCCDevice; the same array goes to exports
     * and is written out by createDumpFromByteData, so it is shared across reads and is never
     * reassigned here.
     */
    private byte                        byteData[]                = new byte[byteDataMaxLength];
    /**
     * Set to the chosen .dat file before a file read and to null before a serial read, then handed
     * to the device handler in openCCDevice.
     */
    private File                        rawDataFile;
    /**
     * The code indexes this vector with model row numbers, relying on it being filled in the same
     * order as the rows added to tdm; it is appended to, or an entry is replaced in place by key.
     */
    private Vector<Tour>                tours                     = new Vector<Tour>(200);
    /**
     * Created lazily by newTourDataModel on the first load; while it is null no tours are loaded,
     * and the event handler uses that to decide the menu state.
     */
    private TourDataModel               tdm;
    private TableSorter                 sorter;
    /**
     * Device settings from the last decode or from the last imported tour, keyed by name; entries
     * whose key starts with "ccDev" fill the header fields.
     */
    private LinkedHashMap<String, CCSetting> ccSettings;
    private JPopupMenu                  jPopupMenuTabTours        = new JPopupMenu();
    private JMenuItem                   jPMenuItemSaveTours       = new JMenuItem();
    private JMenuItem                   jPMenuItemEditTour        = new JMenuItem();
    private JMenuItem                   jPMenuItemDeslect         = new JMenuItem();
    private JMenuItem                   jPMenuItemSelectAll       = new JMenuItem();
    private JMenu                       jPMenuTransTours          = new JMenu();
    private JMenuItem                   jPMenuItemTrans2bXp       = new JMenuItem();
    private JMenuItem                   jPMenuItemTrans2bXpSaveAsTur = new JMenuItem();
    private JMenuItem                   jPMenuItemTrans2bXpSaveAsCdm = new JMenuItem();
    private JMenuItem                   jPMenuItemTabClear        = new JMenuItem();
    private JMenuItem                   jPMenuItemTabDelEntries   = new JMenuItem();

    private JPanel                      jPanelSettings = new JPanel();
    private JScrollPane                 jScrollPaneTours = new JScrollPane();
    private JTable                      jTabTours;
    
    private boolean                     touchOptimized            = false;    // UI optimized for touch screen

    
    /**
     * Any exception raised while building the UI is printed and swallowed, so the panel can be
     * returned partly set up.
     */
    public DataManager(boolean argTouchOptimized) throws Exception {
        super("DataManager", settings);
        try {
            loc = new Locale(settings.getUserLanguage());
            // Makes the user's language the JVM-wide default locale, which affects every later
            // locale-sensitive call, not only this panel.
            Locale.setDefault(loc);
            touchOptimized = argTouchOptimized;
            // The table must exist before jbInit, which configures it and puts it into the scroll
            // pane.
            jTabTours    = new JTableTours(local);    // extension of the JTable --> needed for cell renderer
            jbInit();
            SwingUtilities.updateComponentTreeUI(this);
            
            // Save stays off until a table model exists, and the transfer submenu stays hidden
            // until tours are shown; sync is disabled when the serial communication API is
            // missing.
            setMenuEnabled("save", false);
            setVisibleMenuTrans2comp(false);
            if (!Utils.commApiInstalled()) setMenuEnabled("sync", false);
            setVisible(true);
        } catch(Exception e) {
            e.printStackTrace();
            String msg = e.getClass().getName() + ": " + e.getMessage() + "\n" + "ERROR: Initialise of the program component Data Manager!";
            System.err.println(msg);
        }
    }


/**
 * Shows or hides the transfer submenu together with its three entries.
 */
private void setVisibleMenuTrans2comp(boolean flag) {
    jPMenuTransTours.setVisible(flag);
    jPMenuItemTrans2bXp.setVisible(flag);
    jPMenuItemTrans2bXpSaveAsTur.setVisible(flag);
    jPMenuItemTrans2bXpSaveAsCdm.setVisible(flag);
}


//==========================================================================================================================
// JAVA Swing UI Implementation
//==========================================================================================================================
private void jbInit() throws Exception {
    // Once registered, every BxpCdmEvent fired through the service reaches this panel, which is
    // why bXpCdmEventOccurred filters by source.
    setName(local.getBundleStr("cdm.progname"));                   // Program name
    BxpCdmEventService.getEventService().addBxpCdmEventListener(this);
    
    // popup menu items TabTours
    jPMenuItemSaveTours.setText(local.getBundleStr("menuSaveTours"));
    jPMenuItemSaveTours.setActionCommand("miSaveTours");
    // Each popup item gets its own adapter; popupMenuActionPerformed tells the items apart by the
    // action command set just above.
    jPMenuItemSaveTours.addActionListener(new  DataManager_popupMenuActionAdapter(this));
    jPMenuItemSaveTours.setIcon(local.getImageIcon("save-file-small"));
    jPMenuItemEditTour.setText(local.getBundleStr("menuEditTour"));
    jPMenuItemEditTour.setActionCommand("miEditTour");
    jPMenuItemEditTour.addActionListener(new  DataManager_popupMenuActionAdapter(this));
    jPMenuItemEditTour.setIcon(local.getImageIcon("edit-profile-small"));
    jPMenuItemDeslect.setText(local.getBundleStr("menuDeselectAll"));
    jPMenuItemDeslect.setActionCommand("miDeselectAll");
    jPMenuItemDeslect.addActionListener(new  DataManager_popupMenuActionAdapter(this));
    jPMenuItemSelectAll.setText(local.getBundleStr("menuSelectAll"));
    jPMenuItemSelectAll.setActionCommand("miSelectAll");
    jPMenuItemSelectAll.addActionListener(new  DataManager_popupMenuActionAdapter(this));
    jPMenuItemTabClear.setText(local.getBundleStr("menuTabClear"));
    jPMenuItemTabClear.setActionCommand("miTabClear");
    jPMenuItemTabClear.addActionListener(new  DataManager_popupMenuActionAdapter(this));
    jPMenuItemTabClear.setIcon(local.getImageIcon("delete-file-small"));
    jPMenuItemTabDelEntries.setText(local.getBundleStr("menuTabDelEntries"));
    jPMenuItemTabDelEntries.setActionCommand("miTabDelEntries");
    jPMenuItemTabDelEntries.addActionListener(new  DataManager_popupMenuActionAdapter(this));
    jPMenuItemTabDelEntries.setIcon(local.getImageIcon("delete-file-small"));
    jPMenuTransTours.setText(local.getBundleStr("menuTransTours"));
    jPMenuItemTrans2bXp.setText(local.getBundleStr("menuTrans2bXp"));
    jPMenuItemTrans2bXp.setActionCommand("miTrans2bXp");
    // The three transfer entries share pMenuTrans2bXpActionPerformed, which branches on these
    // action commands.
    jPMenuItemTrans2bXp.addActionListener(new  DataManager_pMenuTrans2bXpActionAdapter(this));
    jPMenuItemTrans2bXpSaveAsTur.setText(local.getBundleStr("menuTrans2bXpSaveAsTur"));
    jPMenuItemTrans2bXpSaveAsTur.setActionCommand("miTrans2bXpSaveAsTur");
    jPMenuItemTrans2bXpSaveAsTur.addActionListener(new  DataManager_pMenuTrans2bXpActionAdapter(this));
    jPMenuItemTrans2bXpSaveAsCdm.setText(local.getBundleStr("menuTrans2bXpSaveAsCdm"));
    jPMenuItemTrans2bXpSaveAsCdm.setActionCommand("miTrans2bXpSaveAsCdm");
    jPMenuItemTrans2bXpSaveAsCdm.addActionListener(new  DataManager_pMenuTrans2bXpActionAdapter(this));
        
    // popup menu TabTours
    jPopupMenuTabTours.add(jPMenuItemSaveTours);
    jPopupMenuTabTours.add(jPMenuItemEditTour);
    jPopupMenuTabTours.add(jPMenuTransTours);
    jPopupMenuTabTours.addSeparator();
    jPopupMenuTabTours.add(jPMenuItemTabClear);
    jPopupMenuTabTours.add(jPMenuItemTabDelEntries);
    jPopupMenuTabTours.addSeparator();
    jPopupMenuTabTours.add(jPMenuItemSelectAll);
    jPopupMenuTabTours.add(jPMenuItemDeslect);

    // popup submenu for transfer tours to bxp
    jPMenuTransTours.add(jPMenuItemTrans2bXp);
    jPMenuTransTours.add(jPMenuItemTrans2bXpSaveAsTur);
    jPMenuTransTours.add(jPMenuItemTrans2bXpSaveAsCdm);
   
    
    //---- bXp DataManager layout -----------------------------------------------------------------
    setLayout(new FormLayout(
        "0dlu, fill:default:grow, 0dlu",
        "pref, 3dlu, pref, 5dlu, pref, 3dlu, fill:default:grow, 0dlu"));
    setBorder(Borders.DIALOG_BORDER);
    CellConstraints cc = new CellConstraints();
       
    // The separator spans all three layout columns, while the settings grid and the table sit in
    // the middle column, which grows.
    add(DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel(local.getBundleStr("ccDevHeader"))), cc.xyw(1, 1, 3));
    // Zero rows with three columns lets the grid add rows as needed, so the eight placeholder
    // fields here, and the fields added later by updateCCHeaderFields, wrap three per row.
    jPanelSettings.setLayout(new GridLayout(0, 3, 10, 0));
    jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevLastTourAt") +":", "-"));
    jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevTotalDist") +":", "-"));
    jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevTotalTime") +":", "-"));
    jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevWheelperimeter") +":", "-"));
    jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevHomeAlt") +":", "-"));
    jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevMaxAlt") +":", "-"));
    jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevTotalHeightGain") +":", "-"));
    jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevWeight") +":", "-"));
    add(jPanelSettings, cc.xy(2, 3));
    
    add(DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel(local.getBundleStr("ccDevListOfTours"))), cc.xyw(1, 5, 3));
    
    jTabTours.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    jTabTours.addMouseListener(new DataManager_jTabTours_mouseAdapter(this));
    jTabTours.setSelectionForeground(Color.darkGray);
    
    jScrollPaneTours.setAlignmentY((float) 0.5);
    jScrollPaneTours.getViewport().add(jTabTours, null);
    add(jScrollPaneTours, cc.xy(2, 7));
    
    // show the popup menu on right click in the scroll pane as well
    jScrollPaneTours.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // META_MASK has the same value as BUTTON3_MASK, so this equality matches a right click
        // with no modifier key held; a right click with Shift or Ctrl adds bits and opens nothing.
        if (e.getModifiers() == MouseEvent.META_MASK) {
            jPopupMenuTabTours.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    });

}

/**
 * Callers invoke this only while tdm is null, so the sorter, the listeners and the key adapter are
 * wired once; the model is given the tours vector.
 */
private void newTourDataModel() {
    // Each header entry has the form name:width, and setTabTours reads the width part; splitting
    // on ";" gives one entry per model column.
    tdm = new TourDataModel(tours, local.getBundleStr("tourTableHeader").split(";"));
    sorter = new TableSorter(tdm);
    // The table shows the sorter, which wraps tdm and owns the header, so the rest of the class
    // maps view rows through sorter.modelIndex.
    jTabTours.setModel(sorter);
    sorter.setTableHeader(jTabTours.getTableHeader());
    // The columns are configured after setModel, because the table builds its columns from the
    // model at that point.
    setTabTours(local.getBundleStr("tourTableHeader").split(";"));
    // the columns set up here stay when the sorter is pointed at the model again after a load
    jTabTours.setAutoCreateColumnsFromModel(false);
    // Registered on tdm itself, so tableChanged always receives TourDataModel events with model
    // rows and can cast the event source to that type.
    tdm.addTableModelListener(this);
    
    // Update the jTabTours View
    jTabTours.setSelectionBackground(UIColors.ColorTableSelectionBackground);
    jTabTours.getTableHeader().setReorderingAllowed(false);   // verhindert das verschieben der Headerposition
    jTabTours.addKeyListener(new DataManager_keyAdapter(this));
    // A model now exists, so saving is allowed even before any row is added.
    setMenuEnabled("save", true);
}

/**
 * Reveals the transfer submenu and schedules a refresh of the table.
 */
public void updateTabTours() {
    setVisibleMenuTrans2comp(true);
    // --- update tabTours
    EventQueue.invokeLater(new Runnable() {
        @Override
        public void run() {
            jTabTours.updateUI();
        }
    });
}

/**
 * Decodes byteData into tours and appends them to the table, so byteData must be filled first. On
 * failure it resets the cursor, offers a dump of the raw buffer and rethrows, so the event handler
 * can restore the menus.
 */
public void openCCDevice() throws Exception {
    // The wait cursor stays on the main window for the whole decode.
    bXp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    
    try {
        // -- create DeviceHandler
        CCDeviceHandler     devCC        = new CCDeviceHandler(settings);
        EquipData           bike;
        // The first configured equipment supplies the bike data used for decoding, whatever the
        // tour modes turn out to be.
        bike                             = settings.getEquipment(settings.getEquipment().firstElement().toString());
        devCC.setBike(bike.getData());
        devCC.setBikerValues(settings.getBikerWeight(), settings.getBikerHeight());
        devCC.setRawDataFile(rawDataFile);
        devCC.setCCData(byteData);
        // The settings are available before scanCCData and are logged one per line as key, integer
        // value, string value and unit.
        ccSettings = devCC.getCCSettings();
        if (settings.getTraceLevel() > 0) {
            System.out.println(" ");
            System.out.println(local.getBundleStr("ccDevHeader") + " " + devCC.getName());
            System.out.println(" ");
        }
        logger.info(local.getBundleStr("ccDevHeader") + " " + devCC.getName());
        Iterator<String> sIt = ccSettings.keySet().iterator();
        while(sIt.hasNext()) {
            String key   = sIt.next().toString();
            CCSetting ccSet = ccSettings.get(key);
            if (settings.getTraceLevel() > 0) System.out.println(key + ":   " + ccSet.valueInt + "     " + ccSet.valueStr + " " + ccSet.unit);
            logger.info(key + ":   " + ccSet.valueInt + "     " + ccSet.valueStr + " " + ccSet.unit);
        }
        if (settings.getTraceLevel() > 0) System.out.println(" ");
        logger.info(" ");
        // Tours only exist after this scan; getCCTours below depends on it.
        devCC.scanCCData();
        // The model is created on the first successful decode only; later reads append to the same
        // table.
        if (tdm == null) newTourDataModel();
        // iterate tours in CicloComputer and add to datamodel
        Vector<Tour>     ccTours = devCC.getCCTours();
        for(int i = 0; i < ccTours.size(); i++) {
            Tour   tour = ccTours.get(i);
            // The key is built from the biker's name, the start date and the trip length; the edit
            // event handler uses it to find this tour again.
            tour.setKey(Utils.createTourKey(settings.getBikerFirstname(), settings.getBikerLastname(), tour.getStartDate(), tour.getLengthOfTrip()));
            tour.setStartPoint(settings.getBikerHomelocation());              // set to default -  if there no data in CC
            tour.setEndPoint(settings.getBikerHomelocation());                // set to default -  if there no data in CC
            tour.setBikerFirstname(settings.getBikerFirstname());
            tour.setBikerLastname(settings.getBikerLastname());
            tour.setBikerBirthday(settings.getBikerBirthday());
            tour.setBikerOrg(settings.getBikerOrg());
            tour.setBikerHomelocation(settings.getBikerHomelocation());
            tour.setStartPoint(settings.getBikerHomelocation());              // set to default -  if there no data in CC
            tour.setEndPoint(settings.getBikerHomelocation());                // set to default -  if there no data in CC
            // choose the equipment assigned to the tour mode
            String equiname = settings.getEquipment().firstElement().toString(); // default - return first equipment
            for(int j = 0; j < settings.getEquipments().size(); j++) {
                String[]  assignment = ((EquipData)settings.getEquipments().elementAt(j)).getAssignment().split(",");
                boolean   foundOne = false;
                for(int k = 0; k < assignment.length; k++) {
                    if (assignment[k].equals(tour.getMode())) {
                        equiname = ((EquipData)settings.getEquipments().elementAt(j)).getName();
                        foundOne = true;
                        break;
                    }
                }
                if (foundOne) break;
            }
            tour.setEquip(equiname);
            tour.setTrainArea(settings.getDefaultTrainArea());
            tour.setBikerPulseMax(settings.getBikerPulseMax());
            tour.setBikerPulseMin(settings.getBikerPulseMin());
            // Stores the key and training area in the description as "@key=<key>;ta=<area>@".
            tour.setDesc("@" + "key" + "=" + tour.getKey() + ";" + "ta" + "=" + tour.getTrainArea() + "@");
            // The row and the vector entry are added in the same step, keeping model row n and
            // tours.get(n) on the same tour.
            tdm.addRowToTourDataModel(tour);
            tours.add(tour);                                                 // add bXp format tours
        }
        // Re-pointing the sorter at the model lets it take in the rows added above.
        sorter.setTableModel(tdm);

    } catch (Exception x) {
        x.printStackTrace();
        String msg = x.getClass().getName() + ": " + x.getMessage();
        System.err.println(msg);
        logger.severe(msg);
        // The cursor is reset here because rethrowing skips the reset after the try block.
        bXp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        createDumpFromByteData(msg);
        throw x;
    }
    bXp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
}

/**
 * Replaces the placeholder fields with the decoded settings; ccSettings must already be set, and
 * the only caller runs this right after a successful openCCDevice.
 */
public void updateCCHeaderFields() {
    jPanelSettings.removeAll();
    Iterator<String> sIt = ccSettings.keySet().iterator();
    while(sIt.hasNext()) {
        String key   = sIt.next().toString();
        CCSetting ccSet = ccSettings.get(key);
        // Only keys starting with "ccDev" become fields, each labelled from the resource bundle
        // under that same key and showing the string value followed by its unit.
        if (key.startsWith("ccDev")) jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr(key) + ":", ccSet.valueStr + " " + ccSet.unit));
    }
    SwingUtilities.updateComponentTreeUI(this);
}

/**
 * Sets width, renderers and editors for each view column; the array needs at least as many entries
 * as the table has columns.
 */
public void setTabTours(String columnName[]) {
    int colCount = jTabTours.getColumnCount();
    for(int i = 0; i < colCount; i++) {
        TableColumn col = jTabTours.getColumn(jTabTours.getColumnName(i));
        // The width is the text after the last colon, e.g. "Name:120" gives 120; a missing or
        // non-numeric width throws NumberFormatException.
        int colWidth  = Integer.parseInt(columnName[i].substring(columnName[i].lastIndexOf(":") + 1));
        col.setPreferredWidth(colWidth);
        col.setCellRenderer(new JTableTourCellRenderer());                     // renderer class for JTable cells
        col.setHeaderRenderer(new JTableTourCellHeaderRenderer());
        // Columns 16, 17 and 18 are the equipment, training area and Tour object columns, the same
        // numbers tableChanged and the edit event handler use.
        switch(i) {
            case 16:              // equipment
                JComboBox<String> comboBoxEquip = new JComboBox<String>(settings.getEquipsAsArray());
                col.setCellEditor(new DefaultCellEditor(comboBoxEquip));
                break;
            case 17:              // TrainArea
                JComboBox<String> comboBoxTA = new JComboBox<String>(local.getBundleStr("trainAreas").split(";"));
                col.setCellEditor(new DefaultCellEditor(comboBoxTA));
                break;
            case 18:              // Tour
                // The Tour column is removed from the view only; the model keeps it, so
                // getValueAt(row, 18) on tdm still returns the Tour.
                jTabTours.removeColumn(col);
                break;
            default:
                break;
        }
    }
}

/**
 * Copies an edited cell back into its Tour; the listener sits on tdm, so the row and column are
 * model indices, not view indices.
 */
@Override
public void tableChanged(TableModelEvent e) {
    int         row    = e.getFirstRow();
    int         col    = e.getColumn();
    Object      data;
    Tour        tour;
    
    // Column 0 is never copied, and TableModelEvent.ALL_COLUMNS (-1) is skipped too, so events
    // covering whole rows do not reach the switch.
    if (col > 0) {
        TourDataModel model = (TourDataModel)e.getSource();
        int modelRow = row;
        data = model.getValueAt(modelRow, col);
        // Relies on model row n holding the same tour as tours.get(n).
        tour = (Tour)tours.get(modelRow);
        switch(col) {
            case 1:
                tour.setName(data.toString());
                break;
            case 16:     // set new equipment
                tour.setEquip(data.toString());
                // Equipment has changed - recalculate avgPower and maxPower
                EquipData  bike = settings.getEquipment(data.toString());
                double     bikerWeight = settings.getBikerWeight();
                // Divides by 100, so a stored height of 180 is passed on as 1.8.
                double     bikerHeight = settings.getBikerHeight()/100.0;
                tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerWeight, bikerHeight);
                tour.recalcPower();
                break;
            case 17:     // set new trainarea
                tour.setTrainArea(data.toString());
                break;
            default:
                break;
        }
    }
    if (settings.getTraceLevel() > 0) System.out.println("Field edited at: row " + row + " col " + col);
}

/*
 * if an exception occurs, when transfer the raw data, it was possible to save the raw data
 */
public void createDumpFromByteData(String err) {
    // Asks whether to write the raw buffer to a dump file; on yes, the first getRawDataSize bytes
    // of byteData go to a .dat file in the raw directory.
    int rc = JOptionPane.showConfirmDialog(bXp, "Input data could not be properly processed.\n" +
            "Maybe not a CicloSport raw data?\n\n(" + err +")\n\n" +
            "Should the Application cretae a dump file of the readed data?",
            local.getBundleStr("cdm.progname"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (rc == JOptionPane.YES_OPTION) {
        // dump byteData to file
        String dumpFileName = settings.getCdmRawDir() + File.separator + settings.getCcDevName() + "_" + settings.getCcDevSerialPort().replace('/', '-') + ".dat";
        File dumpFile = new File(dumpFileName);
        if (dumpFile.exists()) System.err.println("\nWarning: Overwriting Dump file " + dumpFile.getName());
        try {
            // The raw data size sets both the stream's buffer size and the number of bytes
            // written.
            BufferedOutputStream buffOutStream = new BufferedOutputStream(new FileOutputStream(dumpFile), settings.getCcDevice().getRawDataSize());
            buffOutStream.write(byteData, 0, settings.getCcDevice().getRawDataSize());
            if (buffOutStream != null) buffOutStream.close();
            CreateMessages.createMessage(bXp, local.getBundleStr("cdm.progname") + " " + Settings.getBxpVersion().toString() + " - " + local.getBundleStr("exportExport"),
                    local.getBundleStr("exportConfirmRaw") + dumpFile.getPath());
        } catch (FileNotFoundException x) {
            x.printStackTrace();
            String msg = x.getClass().getName() + ": " + x.getMessage();
            System.err.println(msg);
        } catch (IOException x) {
            x.printStackTrace();
            String msg = x.getClass().getName() + ": " + x.getMessage();
            System.err.println(msg);
        }
    }
}

/**
 * A dialog result of 2 does nothing. A result of 0 reads a raw .dat file on a ReadCCDevice thread,
 * and any other value imports already converted tours directly.
 */
public void fileOpenAction() {
    int ret = CreateMessages.createDatOrProfilDialog(bXp, settings);
    if (ret != 2) {
        if (ret == 0) {
            String      inFileName  = null;
            // Cleared first, so cancelling the chooser leaves no earlier file behind for
            // openCCDevice.
            rawDataFile             = null;
            BxpFileChooser chooser  = new BxpFileChooser(settings.getCdmRawDir());
            chooser.setDialogTitle(local.getBundleStr("cdm.progname") + " - " + local.getBundleStr("fileChooserTitle"));
            PgmFileFilter datFilter = new PgmFileFilter();
            datFilter.addExtension("dat");
            datFilter.setDescription(local.getBundleStr("fileExt.hacDesc"));
            chooser.addChoosableFileFilter(datFilter);
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.setMultiSelectionEnabled(false);
            if (chooser.showOpenDialog(bXp, touchOptimized) == JFileChooser.APPROVE_OPTION) {
                // Remembers the chosen directory as the start directory for the next open.
                settings.setCdmRawDir(chooser.getCurrentDirectory().getAbsolutePath());
                inFileName     = chooser.getSelectedFile().getAbsolutePath();
                rawDataFile    = new File(inFileName);
                try {
                    // Open stays disabled while the reader thread runs; the handler for event 1004
                    // enables it again.
                    setMenuEnabled("open", false);
                    // reading of the raw file will be made by thread
                    if (inFileName.toLowerCase().endsWith("dat")) {        //    cicloSport DAT
                        ReadCCDevice reader = new ReadCCDevice(this, settings.getCcDevName(), inFileName, byteData, loc);
                        reader.start();
                    }
                    // the read data are processed in bXpCdmEventOccurred
                } catch(Exception x) {
                    setMenuEnabled("open", true);
                    x.printStackTrace();
                    String msg = x.getClass().getName() + ": " + x.getMessage();
                    System.err.println(msg);
                }
            }
        } else {
            // On the import path the tours are added synchronously; no reader thread or event is
            // involved.
            ImportTours tur = new ImportTours(settings);
            if (tur.getTourFromFileDialog(bXp, true)) {
                // read an already formatted CDM file
                if (tdm == null) newTourDataModel();
                Vector<Tour>   newTours = tur.getImportAsTours();
                for(int i = 0; i < newTours.size(); i++) {
                    Tour   importedTour = newTours.get(i);
                    // Imported tours use the same row-and-vector pairing as decoded ones.
                    tdm.addRowToTourDataModel(importedTour);
                    tours.add(importedTour);
                    // Each imported tour overwrites ccSettings, so the last one in the file wins.
                    ccSettings = importedTour.getCCSettings();
                    updateTabTours();
                }
                sorter.setTableModel(tdm);
            }
            setMenuEnabled("open", true);
        }
    }
}

public void jMenuItemFileOpen_actionPerformed(ActionEvent e) {
    fileOpenAction();
}

/**
 * Opens the settings dialog when no serial port is configured, then starts a ReadCCDevice thread
 * on the port; its result arrives as event 1003.
 */
public void syncAction() {
    // check if serial Device is configured
    if (settings.getCcDevSerialPort().equals("null") | settings.getCcDevSerialPort().length() == 0) UIUtils.callSettingsDialog(bXp, local.getBundleStr("settings.Item.DeviceSettingsTab"));
    // The port is read again after the dialog, so a port entered there is used at once; the string
    // "null" counts as unconfigured.
    if (!settings.getCcDevSerialPort().equals("null")) {
        rawDataFile = null;
        try {
            // reading of the serial device will be made by thread
            setMenuEnabled("sync", false);    // disable menu - to prevent second start of the thread
            ReadCCDevice reader = new ReadCCDevice(this, settings.getCcDevName(), settings.getCcDevSerialPort(), byteData, loc);
            reader.start();
            // the read data are processed in bXpCdmEventOccurred
        } catch(Exception x) {
            setMenuEnabled("sync", true);
            x.printStackTrace();
            String msg = x.getClass().getName() + ": " + x.getMessage();
            System.err.println(msg);
        }
    }
}

public void jMenuItemSyncCC_actionPerformed(ActionEvent e) {
    syncAction();
}

/**
 * Exports the selected tours, passing their model rows and the raw buffer to ExportTours, which
 * then asks for its own export parameters.
 */
public void jMenuItemSaveTours_actionPerformed(ActionEvent e) {
    try {
      ExportTours exportTours = new ExportTours(settings, tours, getSelectedTabRows(), byteData, settings.getCcDevice().getRawDataSize());
      exportTours.getExportParameter(bXp);
    } catch(Exception x) {
        x.printStackTrace();
        String msg = x.getClass().getName() + ": " + x.getMessage();
        System.err.println(msg);
    }
}

/**
 * A left double click opens the editor for the clicked tour, and a right click opens the popup
 * menu; the editor reports back through event 1001.
 */
void jTabTours_mouseClicked(MouseEvent e) {
    boolean leftMouse   = e.getButton() == 1 ? true : false;
    boolean doubleClick = e.getClickCount() > 1 ? true: false;
    if (leftMouse & doubleClick) {
        Point      p   = e.getPoint();
        int        row = jTabTours.rowAtPoint(p);
        int        col = jTabTours.columnAtPoint(p);
        // rowAtPoint gives a view row, which is mapped through the sorter to a model row before
        // indexing tours.
        Tour       tour = (Tour)tours.get(sorter.modelIndex(row));
        try {
            CdmTourEdit cdmTE = new CdmTourEdit(tour, this);
            cdmTE.setListener(bXp);
        } catch (Exception x) {
            x.printStackTrace();
            String msg = x.getClass().getName() + ": " + x.getMessage() + "\n" +
            "Error while initialize the bXp Tour Edit Userinterface!";
            System.err.println(msg);
        }
        if (settings.getTraceLevel() > 0) System.out.println("Doubleclick mouse at: row " + row + " col " + col);
    }
    // Button 3 is the right mouse button.
    if (e.getButton() == 3) {            // right mouse
        Point      p   = e.getPoint();
        int        row = jTabTours.rowAtPoint(p);
        int        col = jTabTours.columnAtPoint(p);
        jPopupMenuTabTours.show(e.getComponent(),e.getX(),e.getY());
        if (settings.getTraceLevel() > 0) System.out.println("Right mouse at: row " + row + " col " + col);
    }
}

/**
 * gets the tours, wich was selected in tab Tours
 * @return selected tours
 */
public Vector<Tour> getSelectedTours() {
    // Returns the tours in view order of the selection, each looked up by its model row.
    Vector<Tour> selectedTours = new Vector<Tour>(200);
    // Determinate the selected rows in the table and fill the vector selectedTours.
    int[] selectedRows = getSelectedTabRows();
    for(int n = 0; n < selectedRows.length; n++) {
        selectedTours.add(tours.get(selectedRows[n]));
    }
    return selectedTours;
}

/**
 * transfer the selected tours to bXp
 * @param actionEvent event of the transfer submenu
 */
public void pMenuTrans2bXpActionPerformed(ActionEvent actionEvent) {
    // Compares the simple class name, so only plain JMenuItem sources pass; a JMenu or any
    // subclass has a different name and is ignored.
    String eventClass = actionEvent.getSource().getClass().getName();
    eventClass = eventClass.substring(eventClass.lastIndexOf(".") + 1);
    if (eventClass.equals("JMenuItem")) {
        JMenuItem jMItmp = (JMenuItem)actionEvent.getSource();
        try {
            // Check selected rows in TabTours.
            if (getSelectedTabRows().length == 0) {
                CreateMessages.createErrorMessage(bXp, local.getBundleStr("progname") + " " + Settings.getBxpVersion().toString() + " - " +
                        local.getBundleStr("exportExport"), local.getBundleStr("exportNoSelection"));
            } else {
                // This branch does no work itself; only the event fired below follows.
                if (jMItmp.getActionCommand().equals("miTrans2bXp")) {
                    // trans tours to bXp
                } else if (jMItmp.getActionCommand().equals("miTrans2bXpSaveAsTur")) {
                    // -- save as tur
                    ExportTours    exportTours = new ExportTours(settings, tours, getSelectedTabRows(), byteData, settings.getCcDevice().getRawDataSize());
                    for(int n = 0; n < getSelectedTabRows().length; n++) {
                        Tour       tour = (Tour)tours.get(getSelectedTabRows()[n]);
                        exportTours.saveTourAsTur(tour, exportTours.createExportFile(tour, "tur", true));
                    }
                } else if (jMItmp.getActionCommand().equals("miTrans2bXpSaveAsCdm")) {
                    ExportTours    exportTours = new ExportTours(settings, tours, getSelectedTabRows(), byteData, settings.getCcDevice().getRawDataSize());
                    for(int n = 0; n < getSelectedTabRows().length; n++) {
                        // -- save as cdm
                        Tour       tour = (Tour)tours.get(getSelectedTabRows()[n]);
                        exportTours.saveTourAsCdm(tour, exportTours.createExportFile(tour, "cdm", true));
                    }
                }
                // sendEvent for transfer tours
                BxpCdmEvent event = new BxpCdmEvent(bXp, 1002, this, "Trans2bXp");
                BxpCdmEventService.getEventService().fireBxpCdmEvent(event);
            }
        } catch(Exception exc) {
            exc.printStackTrace();
            String msg = exc.getClass().getName() + ": " + exc.getMessage() + "\n" +
                "Error transfer tours to bXp!";
            System.err.println(msg);
        }
    }
}

/**
 * handle actionPerformed methods from the popup menu of the tour table
 * @param actionEvent event of the popup menu
 */
public void popupMenuActionPerformed(ActionEvent actionEvent) {
    String     eventClass = actionEvent.getSource().getClass().getName();
    eventClass = eventClass.substring(eventClass.lastIndexOf(".") + 1);
    if (eventClass.equals("JMenuItem")) {
        JMenuItem jMItmp = (JMenuItem)actionEvent.getSource();
        if (jMItmp.getActionCommand().equals("miSaveTours")) {
            // save selected tours
            try {
              ExportTours exportTours = new ExportTours(settings, tours, getSelectedTabRows(), byteData, settings.getCcDevice().getRawDataSize());
              exportTours.getExportParameter(bXp);
            } catch(Exception x) {
                x.printStackTrace();
                String msg = x.getClass().getName() + ": " + x.getMessage();
                System.err.println(msg);
            }
        } else if (jMItmp.getActionCommand().equals("miEditTour")) {
            // Edit one tour
            int selectedRow = jTabTours.getSelectedRow();
            if (selectedRow != -1) {
                Tour tour = (Tour)tours.get(sorter.modelIndex(selectedRow));
                try {
                    CdmTourEdit cdmTE = new CdmTourEdit(tour, this);
                    cdmTE.setListener(bXp);
                } catch(Exception x) {
                    x.printStackTrace();
                    String msg = x.getClass().getName() + ": " + x.getMessage() + "\n" +
                    "Error while initialize the CdmTourEdit Userinterface!";
                    System.err.println(msg);
                    CreateMessages.createErrorMessage(bXp, local.getBundleStr("cdm.progname") + " " + Settings.getBxpVersion().toString() + " - " +
                            local.getBundleStr("menuEditTour"), msg);
                }
            } else {
                CreateMessages.createErrorMessage(bXp, local.getBundleStr("cdm.progname") + " " + Settings.getBxpVersion().toString() + " - " +
                        local.getBundleStr("menuEditTour"), local.getBundleStr("exportNoSelection"));
            }
        } else if (jMItmp.getActionCommand().equals("miSelectAll")) {
            jTabTours.selectAll();
        } else if (jMItmp.getActionCommand().equals("miDeselectAll")) {
            jTabTours.clearSelection();
        } else if (jMItmp.getActionCommand().equals("miTabClear")) {
            int rc = JOptionPane.showConfirmDialog(bXp, local.getBundleStr("tourTableDeleteConfirm"), local.getBundleStr("cdm.progname") + " " + Settings.getBxpVersion().toString() + " - " +
                    local.getBundleStr("tourTableDelete"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // rc 0 is JOptionPane.YES_OPTION; the null check keeps a clear before any load from
            // reaching a missing model.
            if (tdm != null & rc == 0) {
                tdm.clear();
                setMenuEnabled("save", false);
            }
        } else if (jMItmp.getActionCommand().equals("miTabDelEntries")) {
            if (getSelectedTabRows().length != 0) {
                // Rows are removed from the highest selected model index down, so the indices
                // still to be removed keep their positions.
                int[] selectedRows = getSelectedTabRows();
                // Sorting is needed because the selection comes in view order, which differs from
                // model order when the table is sorted. Example: selected model rows [4, 1, 6]
                // become [1, 4, 6] and are removed as 6, 4, 1.
                java.util.Arrays.sort(selectedRows);
                for(int n = selectedRows.length-1; n >= 0; n--) {
                    tdm.removeRow(selectedRows[n]);
                }
                // An emptied table has nothing to save.
                if (tdm.getRowCount() == 0) {
                    setMenuEnabled("save", false);
                }
            } else {
                CreateMessages.createErrorMessage(bXp, local.getBundleStr("cdm.progname") + " " + Settings.getBxpVersion().toString() + " - " +
                        local.getBundleStr("tourTableDelete"), local.getBundleStr("exportNoSelection"));
            }
        }
    }
}

/**
 * gets the selected rows in the table and convert it for the Sortable-Table --> which row is the origin row (model row of the table)
 * @return rows - selected rows
 */
private int[] getSelectedTabRows() {
    // Converts each selected view row into its model row through the sorter; e.g. if view row 0
    // shows model row 3, selecting view row 0 gives 3.
    int[] selectedRows = new int[jTabTours.getSelectedRows().length];
    for(int n = 0; n < jTabTours.getSelectedRows().length; n++) {
        selectedRows[n] = sorter.modelIndex(jTabTours.getSelectedRows()[n]);
    }
    return selectedRows;
}

/**
 * Handles event 1001 (tour editor finished), 1003 (serial read finished) and 1004 (file read
 * finished); other ids are ignored, and any exception is printed instead of reaching the firing
 * code.
 */
@Override
public void bXpCdmEventOccurred(BxpCdmEvent e) {
    // Reads and editors started here have this panel as source; those of the log are the hub's.
    if (e.getSource() != this) return;
    try {
        if (settings.getTraceLevel() > 0) System.out.println("Event: " + e.paramString());
        if (e.getID() == 1001) {
            // one tour edit finish --> update the new values in tour (tdm)
            Tour   cteTour = ((CdmTourEdit)e.getPublisher()).getTour();
            // Finds the table row by comparing keys with the Tour kept in model column 18; only
            // the first match is updated.
            for(int i = 0; i < tdm.getRowCount(); i++) {
                String tdmTourKey = ((Tour)tdm.getValueAt(i, 18)).getKey();
                if (tdmTourKey.equals(cteTour.getKey())) {
                    tdm.setValueAt(cteTour.getName(), i, 1);            // name
                    tdm.setValueAt(cteTour.getEquip(), i, 16);          // equipment
                    tdm.setValueAt(cteTour.getTrainArea(), i, 17);      // traning area
                    // Stores the edited Tour object as well, so later lookups through column 18
                    // see it.
                    tdm.setValueAt(cteTour, i, 18);    // tour
                    break;
                }
            }
            // The vector entry is replaced in a separate search by key, since the model and the
            // vector are not linked by reference here.
            for(int tourIndex = 0; tourIndex < tours.size(); tourIndex++) {
                String tourKey = ((Tour)tours.get(tourIndex)).getKey();
                if (tourKey.equals(cteTour.getKey())) {
                    tours.set(tourIndex, cteTour);
                    break;
                }
            }
        } else if (e.getID() == 1004) {
            // from class ReadCCDevice
            try {
                // all data are now in byteData
                if (e.getEventCommand().toUpperCase().equals("OK")) {
                    // file reading was finish --> open device
                    openCCDevice();
                    // The header fields and the table refresh follow only a successful decode; if
                    // openCCDevice throws, the catch below restores the menus.
                    updateCCHeaderFields();
                    updateTabTours();
                } else {
                    // Without a table there is nothing to save or transfer; an existing table
                    // keeps its menus.
                    if (tdm == null) {
                        setMenuEnabled("save", false);
                        setVisibleMenuTrans2comp(false);
                    }
                }
            } catch (Exception ex) {
                if (tdm == null) {
                    setMenuEnabled("save", false);
                    setVisibleMenuTrans2comp(false);
                }
            }
            // Open is enabled again on every outcome, matching its disabling in fileOpenAction.
            setMenuEnabled("open", true);
        } else if (e.getID() == 1003) {
            // from class ReadCCDevice
            try {
                // all data are now in byteData
                if (e.getEventCommand().toUpperCase().equals("OK")) {
                    // reading serial was finish --> open device
                    openCCDevice();
                    updateCCHeaderFields();
                    updateTabTours();
                } else {
                    // Only these two failure commands offer a dump; any other command that is not
                    // OK just restores the menus.
                    if (e.getEventCommand().toUpperCase().equals("USERCANCEL")) createDumpFromByteData("Serial communication canceled by the user!");
                    if (e.getEventCommand().toUpperCase().equals("SERIALREADERROR")) createDumpFromByteData("Read error within the serial communication!");
                    setMenuEnabled("sync", true);
                    if (tdm == null) {
                        setMenuEnabled("save", false);
                        setVisibleMenuTrans2comp(false);
                    }
                }
            } catch (Exception ex) {
                setMenuEnabled("sync", true);
                if (tdm == null) {
                    setMenuEnabled("save", false);
                    setVisibleMenuTrans2comp(false);
                }
            }
            // Sync and open are enabled again whatever the outcome.
            setMenuEnabled("sync", true);
            setMenuEnabled("open", true);
        }
    } catch(Exception x) {
        x.printStackTrace();
        String msg = x.getClass().getName() + ": " + x.getMessage();
        System.err.println(msg);
    }
}


/**
 * Opens the tour editor when Enter is typed in the table; other keys are ignored.
 */
void keyActionPerformed(KeyEvent e) {
    String eventClass = e.getSource().getClass().getName();
    eventClass = eventClass.substring(eventClass.lastIndexOf(".") + 1);
    try {
        if (e.getKeyChar() == '\n') {
            // Takes the row above the current selection, wrapping row 0 to the last row. Example:
            // with 5 rows, a selection at view row 3 opens row 2, and one at row 0 opens row 4.
            int selectedRow = jTabTours.getSelectedRow() == 0 ? jTabTours.getRowCount()-1 : jTabTours.getSelectedRow()-1;
            // The view row is mapped through the sorter to a model row before indexing tours.
            Tour tour = (Tour)tours.get(sorter.modelIndex(selectedRow));
            try {
                CdmTourEdit cdmTE = new CdmTourEdit(tour, this);
                cdmTE.setListener(bXp);
            } catch (Exception x) {
                x.printStackTrace();
                String msg = x.getClass().getName() + ": " + x.getMessage() + "\n" +
                "Error while initialize the bXp Tour Edit Userinterface!";
                System.err.println(msg);
                CreateMessages.createErrorMessage(bXp, local.getBundleStr("progname") + " " + Settings.getBxpVersion().toString(), msg);
            }
        }
    } catch(Exception x) {
        x.printStackTrace();
        String msg = x.getClass().getName() + ": " + x.getMessage();
        System.err.println(msg);
    }
}

}
