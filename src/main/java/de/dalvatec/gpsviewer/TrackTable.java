/*
 * Shows a list of track points as an editable Swing table and converts between table rows and
 * TrackPoint objects. Rows have fourteen columns, mostly holding text: number, latitude,
 * longitude, altitude, date and time, pulse, cadence, power, temperature, name, course point type,
 * distance in km, speed and new-lap flag. addRow, insertRow and modifyRow write a TrackPoint into
 * these cells, and getRowAt parses them back. The mode given to the constructor decides which
 * cells are editable, which columns are shown (a hidden column has width 0) and which buttons
 * appear. While painting, the row renderer replaces unparseable or out-of-range numbers in the
 * model with zero so getRowAt can parse them, and clicks, keys, buttons and the popup menu run
 * numbered NewAction commands that report the selection to the owning GPSViewer.
 */
package de.dalvatec.gpsviewer;

import de.dalvatec.gps.TCXDefinitions;
import de.dalvatec.resource.Localizer;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.InputField;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Column positions are fixed in code: every row array is sized by the header names from the
 * localizer but filled up to index 13, so the gps.trackTableHeader text must list at least
 * fourteen comma-separated names.
 */
public class TrackTable extends JPanel {
    private static final long serialVersionUID = -6562559869037585150L;
    JTable tableView;
    SpecialEditModel dataModel;
    JScrollPane scrollpane;
    JPanel controlPanel;
    JPanel buttonPanel;
    GPSViewer parent;
    private Localizer local;
    /**
     * Lists the name of each course point type; it is the editor for column 10, whose chosen text
     * string2type turns back into a type value.
     */
    private JComboBox typeCell;
    /**
     * Internal makes the table read-only, fixes the latitude and longitude widths and makes
     * deletions update the parent's track; the three External modes differ in which columns and
     * buttons are shown.
     */
    public static final int Internal = 0;
    public static final int External = 1;
    public static final int ExternalRoute = 2;
    public static final int ExternalCoursePts = 3;

    /**
     * Overwritten by the constructor argument and read by the model, the column setup, the buttons
     * and several actions.
     */
    private int mode = External;
    /**
     * Header names from the localizer; their count sets the column count and the length of each
     * new row array.
     */
    private String[] names;

    class SpecialEditModel extends DefaultTableModel {
        private static final long serialVersionUID = 5696672182764982715L;

        public SpecialEditModel() {
            super();
        }

        /**
         * Internal mode allows no edits; otherwise latitude, longitude, altitude and every column
         * from 5 on can be edited, while the row number (0) and date/time (4) cannot, so a click
         * on column 4 never opens an editor.
         */
        public boolean isCellEditable(int row, int col) {
            if (mode == Internal) {
                return false;
            } else if ((col >= 1 && col < 4) || (col >= 5)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * JTable asks this when choosing default renderers and editors; the class comes from the
         * value in the first row, which is a String for most columns and an Integer for the
         * new-lap column 13.
         */
        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }
    }


    /**
     * Renderer that also validates: each time a latitude, longitude, altitude or other numeric
     * cell is painted its text is checked, and a bad value is written back into the model as zero
     * before it is drawn.
     */
    class RowRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = -2377113708482938868L;

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Latitude and longitude must contain a decimal point and lie within plus or minus
            // 365; altitude needs no point but must lie between -100 and 8000. For example
            // latitude "48" fails the point check and altitude "9000" fails the range, so both are
            // replaced by "0.0".
            if (column == 1 || column == 2 || column == 3) {
                String koord = (String)value;
                double dKoord = 0.0;
                boolean isError = false;
                if (koord.indexOf(".") < 0 && column != 3) {
                    isError = true;
                }
                try {
                    dKoord = Double.parseDouble(koord);
                } catch (Exception ex) {
                    isError = true;
                }
                if ((dKoord > 365.0 || dKoord < -365.0) && column != 3) {
                    isError = true;
                }
                if ((dKoord > 8000.0 || dKoord < -100.0) && column == 3) {
                    isError = true;
                }
                // Only logs: the altitude cell's text is parsed as an integer, giving 0 if it has
                // a decimal part or is not a number, and compared with the truncated parsed value;
                // any difference is printed to standard error.
                String oldValueStr = (String)table.getValueAt(row, 3);
                int oldValue = 0;
                try {
                    oldValue = Integer.parseInt(oldValueStr);
                } catch (Exception e) {
                }
                if ((int)dKoord != oldValue && column == 3) {
                    System.err.println("Change ALT from " + oldValue + " to " + dKoord);
                }
                // Writing the replacement into the model as well as drawing it means later
                // getRowAt calls read the zero instead of the bad text.
                if (isError) {
                    System.err.println(local.getBundleStr("illegalValue") + String.valueOf(value));
                    value = "0.0";
                    dataModel.setValueAt(value, row, column);
                }
            }
            // getRowAt parses pulse, cadence, power and temperature as integers and distance and
            // speed as numbers, so a bad value there is reset to "0" the same way.
            if ((column >= 5 && column <= 8) || column == 11 || column == 12) {
                try {
                    if (column <= 8) Integer.parseInt((String)value); else Double.parseDouble((String)value);
                } catch (Exception ex) {
                    System.err.println(local.getBundleStr("illegalValue") + String.valueOf(value));
                    value = "0";
                    dataModel.setValueAt(value, row, column);
                }
            }
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }


    /**
     * Builds the model with one column per header name, installs key bindings, sizes or hides each
     * column for the given mode and adds the listeners and the button row; local is assigned first
     * because every header, label and icon comes from it.
     */
    public TrackTable(GPSViewer gpsViewer, Localizer argLocal, int argMode) {
        this.local = argLocal;
        this.parent = gpsViewer;
        this.mode = argMode;
        this.setLayout(new BorderLayout());

        typeCell = new JComboBox();
        for (TCXDefinitions.CoursePointType t : TCXDefinitions.CoursePointType.values()) {
            typeCell.addItem(t.getName());
        }
        dataModel = new SpecialEditModel();
        names = local.getBundleStr("gps.trackTableHeader").split(",");
        for (int i = 0; i < names.length; i++) {
            dataModel.addColumn(names[i]);
        }
        tableView = new JTable(dataModel);
        tableView.getTableHeader().setReorderingAllowed(false);
        // In the table's focused input map, Delete runs the delete-rows action and Up and Down run
        // the show-way-point action.
        tableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "removeRow");
        tableView.getActionMap().put("removeRow", new NewAction(2));
        tableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "upRow");
        tableView.getActionMap().put("upRow", new NewAction(5));
        tableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "downRow");
        tableView.getActionMap().put("downRow", new NewAction(5));
        // Every column gets the validating RowRenderer first, and column 10 replaces it below. A
        // column is hidden by setting both its minimum and maximum width to 0; both branches for
        // columns 4 and 11 set the same widths, so those two show in every mode.
        int columnCount = tableView.getColumnCount();
        DefaultTableCellRenderer colRenType = new DefaultTableCellRenderer();
        for (int i = 0; i < columnCount; i++) {
            TableColumn column = tableView.getColumn(tableView.getColumnName(i));
            column.setCellRenderer(new RowRenderer());
            switch (i) {
                case 0:
                    column.setMinWidth(40);
                    column.setMaxWidth(60);
                    break;
                case 1:
                    column.setMinWidth(80);
                    // Internal mode fixes latitude and longitude at 80 pixels; the other modes let
                    // them grow.
                    if (mode == Internal) {
                        column.setMaxWidth(80);
                    }
                    break;
                case 2:
                    column.setMinWidth(80);
                    if (mode == Internal) {
                        column.setMaxWidth(80);
                    }
                    break;
                case 3:
                    if (mode == External
                            || mode == ExternalRoute
                            || mode == ExternalCoursePts) {
                        column.setMinWidth(50);
                        column.setMaxWidth(60);
                    } else {
                        column.setMinWidth(0);
                        column.setMaxWidth(0);
                    }
                    break;
                case 4:
                    if (mode == External
                            || mode == ExternalCoursePts) {
                        column.setMinWidth(160);
                        column.setMaxWidth(180);
                    } else {
                        column.setMinWidth(160);
                        column.setMaxWidth(180);
                    }
                    break;
                case 5:
                    if (mode == External) {
                        column.setMinWidth(40);
                        column.setMaxWidth(60);
                    } else {
                        column.setMinWidth(0);
                        column.setMaxWidth(0);
                    }
                    break;
                case 6:
                    if (mode == External) {
                        column.setMinWidth(40);
                        column.setMaxWidth(60);
                    } else {
                        column.setMinWidth(0);
                        column.setMaxWidth(0);
                    }
                    break;
                case 7:
                    if (mode == External) {
                        column.setMinWidth(70);
                        column.setMaxWidth(80);
                    } else {
                        column.setMinWidth(0);
                        column.setMaxWidth(0);
                    }
                    break;
                case 8:
                    if (mode == External) {
                        column.setMinWidth(70);
                        column.setMaxWidth(80);
                    } else {
                        column.setMinWidth(0);
                        column.setMaxWidth(0);
                    }
                    break;
                case 9:
                    if (mode == ExternalRoute
                            || mode == ExternalCoursePts) {
                        column.setMinWidth(120);
                        column.setMaxWidth(180);
                    } else {
                        column.setMinWidth(0);
                        column.setMaxWidth(0);
                    }
                    break;
                case 10:
                    // The type column is edited through the course point combo box and drawn with
                    // a plain renderer, so RowRenderer's checks never touch it.
                    column.setCellEditor(new DefaultCellEditor(typeCell));
                    column.setCellRenderer(colRenType);
                    if (mode == ExternalCoursePts) {
                        column.setMinWidth(80);
                        column.setMaxWidth(90);
                    } else {
                        column.setMinWidth(0);
                        column.setMaxWidth(0);
                    }
                    break;
                case 11:
                    if (mode == External) {
                        column.setMinWidth(60);
                        column.setMaxWidth(70);
                    } else {
                        column.setMinWidth(60);
                        column.setMaxWidth(70);
                    }
                    break;
                case 12:
                    if (mode == External) {
                        column.setMinWidth(60);
                        column.setMaxWidth(70);
                    } else {
                        column.setMinWidth(0);
                        column.setMaxWidth(0);
                    }
                    break;
                case 13:
                    // Newlap only internal
                    column.setMinWidth(0);
                    column.setMaxWidth(0);
                    break;
            }
        }
        tableView.setColumnSelectionAllowed(false);
        tableView.setRowSelectionAllowed(true);
        // The modifiers must equal the button mask exactly, so a click with Shift or Ctrl held
        // does nothing. A plain left click shows the selected point and asks the parent to go to
        // it, and a right click opens the popup menu at the click position.
        tableView.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
                    showTrackPoint(true);
                } else if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
                    submenu(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
        // The listed key codes report the selected point to the parent without asking it to go
        // there.
        tableView.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DOWN
                        || e.getKeyCode() == KeyEvent.VK_UP
                        || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN
                        || e.getKeyCode() == KeyEvent.VK_PAGE_UP
                        || e.getKeyCode() == 224 || e.getKeyCode() == 225
                        || e.getKeyCode() == 9 || e.getKeyCode() == 10) {
                    showTrackPoint(false);
                }
            }
        });

        // but4 and but5 exist only in External mode and stay null otherwise; they are added to the
        // panel only under the same mode check below.
        JButton but0;
        JButton but1;
        JButton but2;
        JButton but4 = null;
        JButton but5 = null;
        // External mode gets buttons with text and icon plus the time and altitude correction
        // buttons; the other modes get icon-only buttons with tooltips.
        if (mode == External) {
            but0 = new JButton(local.getBundleStr("wayPtShow"), local.getImageIcon("zoom-small"));
            but1 = new JButton(local.getBundleStr("wayPtInsert"), local.getImageIcon("new-file-small"));
            but2 = new JButton(local.getBundleStr("wayPtDelete"), local.getImageIcon("delete-file-small"));
            but4 = new JButton(local.getBundleStr("gps.changeTime"), local.getImageIcon("clock-small"));
            but4.addActionListener(new NewAction(7));
            but5 = new JButton(local.getBundleStr("gps.startelevationLabel"), local.getImageIcon("altitude-profile-small"));
            but5.addActionListener(new NewAction(8));
        } else {
            but0 = new JButton(local.getImageIcon("zoom-small"));
            but0.setToolTipText(local.getBundleStr("wayPtShow"));
            but1 = new JButton(local.getImageIcon("new-file-small"));
            but1.setToolTipText(local.getBundleStr("wayPtInsert"));
            but2 = new JButton(local.getImageIcon("delete-file-small"));
            but2.setToolTipText(local.getBundleStr("wayPtDelete"));
        }
        but1.addActionListener(new NewAction(1));
        but2.addActionListener(new NewAction(2));
        but0.addActionListener(new NewAction(5));

        // The panel holds show, then the two correction buttons in External mode, then delete.
        JPanel buttons = new JPanel();
        buttons.add(but0);
        if (mode == External) {
            buttons.add(but4);
            buttons.add(but5);
        }
        buttons.add(but2);

        scrollpane = new JScrollPane(tableView);
        add(scrollpane, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);

    }


    /**
     * Appends a row built from tp, with idx shown as given in column 0. Distance is stored in
     * kilometres, so 12345 from getDist becomes "12.345", which getRowAt multiplies back to 12345.
     * Column 13 holds an Integer 1 or 0 rather than text.
     */
    public void addRow(TrackPoint tp, int idx) {
        Object[] data = new Object[names.length];
        data[0] = String.valueOf(idx);
        data[1] = String.valueOf(tp.getLat());
        data[2] = String.valueOf(tp.getLon());
        data[3] = String.valueOf(tp.getAlt());
        data[4] = tp.getTpDate() + " " + tp.getTpTime();
        data[5] = String.valueOf(tp.getPulse());
        data[6] = String.valueOf(tp.getCadence());
        data[7] = String.valueOf(tp.getPower());
        data[8] = String.valueOf(tp.getTemp());
        data[9] = String.valueOf(tp.getName());
        // A type value with no matching course point type gives an empty string.
        data[10] = type2string(tp.getType());
        data[11] = String.valueOf(tp.getDist()/1000.0);
        data[12] = String.valueOf(tp.getSpeed());
        data[13] = tp.isNewLap() ? 1 : 0;
        dataModel.addRow(data);
    }


    public int getRowSize() {
        return dataModel.getRowCount();
    }


    /**
     * Always removes index 0, so each removal shifts the remaining rows up until the model is
     * empty.
     */
    public void removeAllRows() {
        while (dataModel.getRowCount() > 0) {
            dataModel.removeRow(0);
        }
    }


    public void removeRow(int i) {
        dataModel.removeRow(i);
    }


    public void removeSelectedRow() {
        if (tableView.getSelectedRow() >= 0) {
            removeRow(tableView.getSelectedRow());
        }
    }


    /**
     * getSelectedRow returns the lowest selected index, and the table drops a removed row from its
     * selection and shifts the others. Removing that index again and again therefore clears every
     * selected row: with rows 2 and 5 selected, row 2 goes, the old row 5 becomes selected row 4,
     * and it goes next.
     */
    public void removeSelectedRows() {
        if (tableView.getSelectedRow() >= 0) {
            do {
                dataModel.removeRow(tableView.getSelectedRow());
            } while (tableView.getSelectedRow() >= 0);
            // Delayed table update
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    tableView.updateUI();
                }
            });
            // In Internal mode the parent is asked to rebuild its track from the table after the
            // deletions.
            if (mode == Internal) {
                parent.updateTrack();
            }
        }
    }


    /**
     * Only latitude and longitude of the selected row are replaced, and nothing happens without a
     * selection.
     */
    public void changeSelectedRow(TrackPoint tp) {
        int pos = tableView.getSelectedRow();
        if (pos >= 0) {
            tableView.setValueAt(String.valueOf(tp.getLat()), pos, 1);
            tableView.setValueAt(String.valueOf(tp.getLon()), pos, 2);
        }
    }


    /**
     * Row num gets the 1-based number num+1, so row 0 shows 1.
     */
    public void changeRowNum(int num) {
        tableView.setValueAt(String.valueOf(num+1), num, 0);
    }


    /**
     * Copies tp into a new row before or after the selected row and makes that row the selection;
     * without a selection nothing is inserted. Column 0 gets a placeholder that reorganize
     * overwrites with the real number.
     */
    public void insertRow(TrackPoint tp, boolean insertBefore) {
        int pos = tableView.getSelectedRow();
        if (pos >= 0) {
            Object[] data = new Object[names.length];
            data[0] = String.valueOf(pos);
            data[1] = String.valueOf(tp.getLat());
            data[2] = String.valueOf(tp.getLon());
            data[3] = String.valueOf(tp.getAlt());
            data[4] = tp.getTpDate() + " " + tp.getTpTime();
            data[5] = String.valueOf(tp.getPulse());
            data[6] = String.valueOf(tp.getCadence());
            data[7] = String.valueOf(tp.getPower());
            data[8] = String.valueOf(tp.getTemp());
            data[9] = String.valueOf(tp.getName());
            data[10] = type2string(tp.getType());
            data[11] = String.valueOf(tp.getDist()/1000.0);
            data[12] = String.valueOf(tp.getSpeed());
            data[13] = tp.isNewLap() ? 1 : 0;
            if (!insertBefore) {
                pos++;
            }
            dataModel.insertRow(pos, data);
            // Clearing first matters because selectRow toggles, so the new row ends up as the only
            // selected row.
            tableView.clearSelection();
            selectRow(pos);
            reorganize();
        }
    }


    /**
     * Overwrites columns 1 to 13 of the row with tp's values through the view; the row number in
     * column 0 is left as it is.
     */
    public void modifyRow(TrackPoint tp, int row) {
        tableView.setValueAt(String.valueOf(tp.getLat()), row, 1);
        tableView.setValueAt(String.valueOf(tp.getLon()), row, 2);
        tableView.setValueAt(String.valueOf(tp.getAlt()), row, 3);
        tableView.setValueAt(tp.getTpDate() + " " + tp.getTpTime(), row, 4);
        tableView.setValueAt(String.valueOf(tp.getPulse()), row, 5);
        tableView.setValueAt(String.valueOf(tp.getCadence()), row, 6);
        tableView.setValueAt(String.valueOf(tp.getPower()), row, 7);
        tableView.setValueAt(String.valueOf(tp.getTemp()), row, 8);
        tableView.setValueAt(String.valueOf(tp.getName()), row, 9);
        tableView.setValueAt(type2string(tp.getType()), row, 10);
        tableView.setValueAt(String.valueOf(tp.getDist()/1000.0), row, 11);
        tableView.setValueAt(String.valueOf(tp.getSpeed()), row, 12);
        tableView.setValueAt(tp.isNewLap() ? 1 : 0, row, 13);
    }


    /**
     * Numbers every row 1 to n in column 0 as Integer values, which fixes the numbering after
     * inserts have shifted positions.
     */
    public void reorganize() {
        for (int i = 0; i < dataModel.getRowCount(); i++) {
            dataModel.setValueAt(i+1, i, 0);
        }
    }


    /**
     * changeSelection with toggle true and extend false flips row i's selection, so calling it on
     * a row that is already selected deselects it.
     */
    public void selectRow(int i) {
        tableView.changeSelection(i, 0, true, false);
    }


    public void deselectRow(int i) {
        tableView.changeSelection(i, 0, false, false);
    }


    /**
     * Returns the lowest selected row rebuilt as a TrackPoint, or null when nothing is selected.
     */
    public TrackPoint getSelectedRow() {
        if (tableView.getSelectedRow() >= 0) {
            return(getRowAt(tableView.getSelectedRow()));
        } else {
            return(null);
        }
    }


    public int getSelectedRowIndex() {
        return(tableView.getSelectedRow());
    }


    public void deselectAll() {
        tableView.clearSelection();
    }


    /**
     * Rebuilds the day.month.year date as year-month-day followed by "T", the time part after the
     * first space and "Z" for Utils.convertUTC, taking the year from characters 6 to 9, the month
     * from 3 to 4 and the day from 0 to 1.
     */
    private Calendar getTimeFromString(String argTime) {
        Calendar date = Calendar.getInstance();
        // dd.mm.yyyy hh:mm:ss
        // 0123456789012345678
        // Text of another form (such as a new row's date) gives the current time.
        try {
            String[] datefield = argTime.split(" ");
            String dntStr = datefield[0].substring(6, 10);
            dntStr += "-";
            dntStr += datefield[0].substring(3, 5);
            dntStr += "-";
            dntStr += datefield[0].substring(0, 2);
            dntStr += "T";
            dntStr += datefield[1];
            dntStr += "Z";
            date = Utils.convertUTC(dntStr);	
        } catch (Exception e) {
        }
        return(date);
    }

    /**
     * In a lenient Calendar, which is the default, a minute value outside 0 to 59 rolls into hours
     * and days: minute 50 plus 60 gives 110, stored as minute 50 of the next hour, and negative
     * counts move the time back.
     */
    private void addMinutes(Calendar argDate, int argMinutes) {
        argDate.set(Calendar.MINUTE, argDate.get(Calendar.MINUTE) + argMinutes);
    }


    /**
     * Rebuilds a TrackPoint from the row's cells; numeric columns must hold text parseable as
     * integers or doubles, or the parse throws (the row renderer resets bad values).
     */
    public TrackPoint getRowAt(int idx) {
        // Latitude, longitude and altitude go to the TrackPoint constructor as text, while the
        // remaining numeric columns are parsed here.
        Calendar date = getTimeFromString((String)dataModel.getValueAt(idx, 4));
        TrackPoint tp = new TrackPoint(
                (String)dataModel.getValueAt(idx, 1),
                (String)dataModel.getValueAt(idx, 2),
                (String)dataModel.getValueAt(idx, 3),
                date
                );
        tp.setPulse(Integer.parseInt((String)dataModel.getValueAt(idx, 5)));
        tp.setCadence(Integer.parseInt((String)dataModel.getValueAt(idx, 6)));
        tp.setPower(Integer.parseInt((String)dataModel.getValueAt(idx, 7)));
        tp.setTemp(Integer.parseInt((String)dataModel.getValueAt(idx, 8)));
        tp.setName((String)dataModel.getValueAt(idx, 9));
        // An empty or unknown type name maps to 0.
        tp.setType(string2type((String)dataModel.getValueAt(idx, 10)));
        // Converts kilometres back to metres with truncation: "1.2345" gives 1234.5 and then 1234.
        tp.setDist((int)(Double.parseDouble((String)dataModel.getValueAt(idx, 11))*1000));
        tp.setSpeed(Double.parseDouble((String)dataModel.getValueAt(idx, 12)));
        // Column 13 must hold an Integer, and only the value 1 sets the lap flag.
        if ((Integer)dataModel.getValueAt(idx, 13) == 1) {
            tp.setNewLap(true);
        }
        return(tp);
    }


    /**
     * Searches the course point types by name in order; the first match wins and 0 is the
     * fallback.
     */
    private int string2type(String value) {
        for (TCXDefinitions.CoursePointType t : TCXDefinitions.CoursePointType.values()) {
            if (t.getName().equals(value)) {
                return(t.getValue());
            }
        }
        return(0);
    }


    /**
     * Searches the course point types by value; the first match wins and an empty string is the
     * fallback.
     */
    private String type2string(int type) {
        for (TCXDefinitions.CoursePointType t : TCXDefinitions.CoursePointType.values()) {
            if (t.getValue() == type) {
                return(t.getName());
            }
        }
        return("");
    }


    /**
     * Passes the selected row, its index and gotoTP to the parent; with no selection the parent
     * gets null, 0 and false.
     */
    private void showTrackPoint(boolean gotoTP) {
        if (tableView.getSelectedRow() >= 0) {
            TrackPoint tp = getRowAt(tableView.getSelectedRow());
            parent.showTrackPoint(tp, tableView.getSelectedRow(), gotoTP);
        } else {
            parent.showTrackPoint(null, 0, false);
        }
    }


    /**
     * One action class for all table commands, dispatched on the number given at construction;
     * buttons, key bindings and popup menu items share these numbers.
     */
    class NewAction extends AbstractAction {
        private static final long serialVersionUID = -1306466220759794460L;
        private int no;

        // number: 1 = new row, 2 = delete selected rows, 3 = select all
        // 4 = deselect
        // 5 = show way point, 6 = swap track
        // 7 = time correction
        // 8 = altitude correction
        NewAction(int argNo) {
            // "Button" is only the action's own name; the buttons and menu items keep their labels
            // because the action is added as a listener, not set as their action.
            super("Button");
            no = argNo;
        }

        public void actionPerformed(ActionEvent e) {
            int position;
            // Created on every call but used only for the new row's time in case 1.
            Calendar date = Calendar.getInstance(Locale.GERMANY);
            date.setMinimalDaysInFirstWeek(4);
            date.setFirstDayOfWeek(Calendar.MONDAY);
            switch(no) {
                case 1: // new row above
                    // A new row holds zeroes and an empty name and type. With no selection it is
                    // appended; otherwise it is inserted at the selected index, which pushes the
                    // selected row down, and reorganize renumbers every row.
                    Object[] data = new Object[names.length];
                    data[0] = "";
                    data[1] = "0.0";
                    data[2] = "0.0";
                    data[3] = "0.0";
                    // Date.toString() does not match the "dd.mm.yyyy hh:mm:ss" pattern that
                    // getTimeFromString expects, so a new row gets the time it is read.
                    data[4] = date.getTime().toString();
                    data[5] = "0";
                    data[6] = "0";
                    data[7] = "0";
                    data[8] = "0";
                    data[9] = "";
                    data[10] = "";
                    data[11] = "0.0";
                    data[12] = "0.0";
                    data[13] = 0;
                    position = tableView.getSelectedRow();
                    if (position == -1) { // No selection: append
                        dataModel.addRow(data);
                        reorganize();
                    } else {
                        dataModel.insertRow(position, data);
                        reorganize();
                    }
                    // Delayed table update
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            tableView.updateUI();
                        }
                    });
                    break;
                case 2: // delete row
                    removeSelectedRows();
                    break;
                case 3: // select all
                    tableView.selectAll();
                    break;
                case 5: // Show way point
                    showTrackPoint(true);
                    break;
                case 6: // swap track
                    // Clears the selection, then swaps the contents of rows pairwise from both
                    // ends using getRowAt and modifyRow. Because modifyRow leaves column 0 alone,
                    // reorganize renumbers afterwards, and in Internal mode the parent's track is
                    // then rebuilt.
                    tableView.clearSelection();
                    for (int i = tableView.getRowCount()-1, idx = 0;
                            i >= 0 && i != idx ; idx++, i--) {
                        TrackPoint destTP = getRowAt(idx);
                        TrackPoint srcTP = getRowAt(i);
                        modifyRow(srcTP, idx);
                        modifyRow(destTP, i);
                    }
                    reorganize();
                    if (mode == Internal) {
                        parent.updateTrack();
                    }
                    break;
                // Asks for a minute count, 60 by default, and shifts every row's time by it. Each
                // date is parsed with getTimeFromString and written back in the German medium date
                // and time formats, which give the day.month.year hours:minutes:seconds text that
                // getTimeFromString reads.
                case 7:
                    Object[] message = new Object[1];
                    DateFormat dfdate = DateFormat.getDateInstance(
                            DateFormat.MEDIUM, Locale.GERMAN);
                    DateFormat dftime = DateFormat.getTimeInstance(
                            DateFormat.MEDIUM, Locale.GERMAN);
                    InputField mintf = new InputField("60", 5);
                    JPanel panel = new JPanel();
                    panel.add(new JLabel(local.getBundleStr("gps.insertminutes")));
                    panel.add(mintf);
                    message[0] = panel;
                    int minutes = 0;
                    int ret = JOptionPane.showConfirmDialog(TrackTable.this,
                            message, local.getBundleStr("gps.changeTime"),
                            JOptionPane.OK_CANCEL_OPTION);
                    if (ret == JOptionPane.OK_OPTION) {
                        try {
                            String value = mintf.getText();
                            value = value.trim();
                            minutes = Integer.parseInt(value);
                        } catch (Exception ex) {
                            // On unparseable input an error is shown and minutes stays 0, so the
                            // loop below still rewrites every date in the German format without
                            // shifting it.
                            JOptionPane.showMessageDialog(parent,
                                    local.getBundleStr("illegalValue") + mintf.getText(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
                        }
                        for (int i = 0; i < tableView.getRowCount(); i++) {
                            Calendar actdate = getTimeFromString((String)dataModel.getValueAt(i, 4));
                            addMinutes(actdate, minutes);
                            dataModel.setValueAt(dfdate.format(actdate.getTime()) + " " +
                                    dftime.format(actdate.getTime()), i, 4);
                        }
                    }
                    break;
                case 8: // Altitude correction
                    // Needs at least one row: the first row's altitude is the reference, the user
                    // enters a new start altitude, and the difference is added to every row. For
                    // example, a start of 120 and an entry of 150 give offsDiff 30, so a row
                    // holding "200.0" becomes "230".
                    if (getRowSize() > 0) {
                        int startEle = getRowAt(0).getAlt();
                        InputField inpEle = new InputField(String.valueOf(startEle), 4, -1, 5);
                        JPanel panel2 = new JPanel();
                        panel2.setLayout(new java.awt.FlowLayout(
                                    java.awt.FlowLayout.LEFT));
                        panel2.add(new JLabel(local.getBundleStr("gps.startelevalue")));
                        panel2.add(inpEle);
                        panel2.add(new JLabel("m"));
                        Object[] options = local.getBundleStr("gps.pictureselect.options2").split(",");
                        Object[] inputform = new Object[2];
                        inputform[0] = new JLabel(" " + local.getBundleStr("gps.startelemessage"));
                        inputform[1] = panel2;
                        int ret2 = JOptionPane.showOptionDialog(TrackTable.this,
                                inputform, local.getBundleStr("gps.startelevationLabel"),
                                JOptionPane.DEFAULT_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null, options, options[0]);
                        // Index 0 is the first of the localized option labels; any other choice,
                        // or closing the dialog, leaves the altitudes unchanged.
                        if (ret2 == 0) {
                            int offsDiff = Integer.parseInt(inpEle.getText()) - startEle;
                            for (int i = 0; i < getRowSize(); i++) {
                                // Altitudes may be integer or decimal text such as "0.0"; they
                                // are rounded as TrackPoint.setAlt does.
                                int ele = Math.round(Float.parseFloat((String)dataModel.getValueAt(i, 3)));
                                int newEle = ele + offsDiff;
                                // Written back as a whole number without a decimal point, which
                                // RowRenderer accepts for the altitude column.
                                tableView.setValueAt(String.valueOf(newEle), i, 3);
                            }
                        }
                    }
                    break;
                // Number 4 (deselect) and any number without a case of its own land here and clear
                // the selection.
                default:
                    tableView.clearSelection();
                    break;
            }
        }
    }


    /**
     * Builds a fresh popup on each right click with show, change time, delete, select all and
     * deselect, each wired to the matching NewAction number, and shows it at x, y within comp.
     */
    void submenu(Component comp, int x, int y) {
        JMenuItem sub0;
        JMenuItem sub1;
        JMenuItem sub2;
        JMenuItem sub3;
        JMenuItem sub4;
        JMenuItem sub6;

        JPopupMenu tablesub = new JPopupMenu();
        sub0 = new JMenuItem(local.getBundleStr("wayPtShow"), local.getImageIcon("zoom-small"));
        sub1 = new JMenuItem(local.getBundleStr("wayPtInsert"), local.getImageIcon("new-file-small"));
        sub2 = new JMenuItem(local.getBundleStr("wayPtDelete"), local.getImageIcon("delete-file-small"));
        sub3 = new JMenuItem(local.getBundleStr("wayPtSelectAll"));
        sub4 = new JMenuItem(local.getBundleStr("wayPtDeselect"));
        sub6 = new JMenuItem(local.getBundleStr("gps.changeTime"), local.getImageIcon("clock-small"));
        sub0.addActionListener(new NewAction(5));
        sub1.addActionListener(new NewAction(1));
        sub2.addActionListener(new NewAction(2));
        sub3.addActionListener(new NewAction(3));
        sub4.addActionListener(new NewAction(4));
        sub6.addActionListener(new NewAction(7));
        tablesub.add(sub0);
        tablesub.add(sub6);
        tablesub.add(sub2);
        tablesub.addSeparator();
        tablesub.add(sub3);
        tablesub.add(sub4);
        tablesub.show(comp, x, y);
    }
}
