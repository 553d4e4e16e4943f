/*
 * Shows waypoints in an editable four-column Swing table (index, latitude, longitude, name) with
 * buttons, a right-click menu and the Delete key, all routed through numbered NewAction commands.
 * Rows are filled by addRow or receiveWaypoints and read back as TrackPoint objects by getRowAt,
 * which showWaypoint and sendWaypoints hand to the owning GPSViewer. Saving, closing and reading
 * from the device are also delegated to that viewer. RowRenderer checks coordinate cells as they
 * are drawn and resets invalid ones to "0.0"; it and the insert command set the changed flag that
 * isChanged exposes.
 */
package de.dalvatec.gpsviewer;

import de.dalvatec.gps.Track;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.TrackPoint;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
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
 * This is the table of waypoints.
 */
public class WayPtTable extends JPanel {
	private static final long serialVersionUID = 6911525187536798239L;
	JTable tableView;
	SpecialEditModel dataModel;
	JScrollPane scrollpane;
	JPanel controlPanel;
	JPanel buttonPanel;
	GPSViewer parent;
	private Localizer local;
	/**
	 * Set to true by the insert command and by RowRenderer; only setChanged clears it.
	 */
	private boolean changed = false;
	/**
	 * Set by the first plain single left click and never reset here, so from then on every repaint
	 * of columns 1 to 3 marks the table as changed.
	 */
	private boolean startSelection = false;
	/**
	 * The order fixes the column indices used everywhere below: 0 index, 1 latitude, 2 longitude,
	 * 3 name.
	 */
	final String[] names = { "#", "Latitude", "Longitude", "Name" };

	public WayPtTable(GPSViewer p) {

		local = Settings.getLocal();
		parent = p;

		setLayout(new BorderLayout());
		dataModel = new SpecialEditModel();

		for (int i = 0; i < names.length; i++)
			dataModel.addColumn(names[i]);

		// create table with data

		tableView = new JTable(dataModel);
		// Reordering is disabled so that view column indices, as seen by the renderer, stay equal
		// to the model indices used by getRowAt and setValueAt.
		tableView.getTableHeader().setReorderingAllowed(false);

		// Binds the Delete key to the same removal command (2) as the delete button.
		tableView.getInputMap().put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "removeRow");
		tableView.getActionMap()
				.put("removeRow", new NewAction(2));

		int columnCount = tableView.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			TableColumn c = tableView.getColumn(tableView.getColumnName(i));
			// Every column gets RowRenderer, so the coordinate check runs whenever any cell is
			// painted.
			c.setCellRenderer(new RowRenderer());
			switch (i) {
			case 0:
				c.setMaxWidth(40);
				break;
			case 1:
				c.setMinWidth(80);
				break;
			case 2:
				c.setMinWidth(80);
				break;
			case 3:
				c.setMinWidth(80);
				break;
			default:
			}
		}

		tableView.setColumnSelectionAllowed(false);
		tableView.setRowSelectionAllowed(true);
		tableView.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Modifier value 4 is AWT's BUTTON3_MASK (right button) and 16 is BUTTON1_MASK
				// (left button); the exact equality means a click with Shift or Ctrl held matches
				// no branch.
				if (e.getModifiers() == 4)
					submenu(e.getComponent(), e.getX(), e.getY());
				else if (e.getModifiers() == 16 && e.getClickCount() > 1)
					showWaypoint();
				else if (e.getModifiers() == 16 && e.getClickCount() == 1)
					startSelection = true;
			}

		});
		// Layouts

		JButton but1 = new JButton(local.getBundleStr("wayPtInsert"),
				new ImageIcon(local
						.getImageURL("new-file-small")));
		JButton but2 = new JButton(local.getBundleStr("wayPtDelete"),
				new ImageIcon(local
						.getImageURL("delete-file-small")));
		JButton but3 = new JButton(local.getBundleStr("wayPtGoto"),
				new ImageIcon(local.getImageURL("zoom-small")));

		JButton but4 = new JButton(new ImageIcon(
				local.getImageURL("import-gps-large")));

		JButton but5 = new JButton(new ImageIcon(
				local.getImageURL("export-gps-large")));

		JButton but6 = new JButton(new ImageIcon(
				local.getImageURL("save-file-large")));

		JButton but7 = new JButton(new ImageIcon(
				local.getImageURL("application-exit-large")));

		but4.setToolTipText(local.getBundleStr("wayPtImport"));
		but5.setToolTipText(local.getBundleStr("wayPtExport"));
		but6.setToolTipText(local.getBundleStr("gps.saveLabel"));
		but7.setToolTipText(local.getBundleStr("gps.close"));
		// Command numbers map to the NewAction switch: 1 insert, 2 delete, 5 go to, 6 read from
		// GPS, 7 write to GPS, 8 save, 9 close.
		but1.addActionListener(new NewAction(1));
		but2.addActionListener(new NewAction(2));
		but3.addActionListener(new NewAction(5));
		but4.addActionListener(new NewAction(6));
		but5.addActionListener(new NewAction(7));
		but6.addActionListener(new NewAction(8));
		but7.addActionListener(new NewAction(9));

		JPanel buttons = new JPanel();
		buttons.add(but1);
		buttons.add(but2);
		buttons.add(but3);

		JPanel topbuttons = new JPanel();
		topbuttons.add(but4);
		topbuttons.add(but5);
		topbuttons.add(new JLabel(" "));
		topbuttons.add(but6);
		topbuttons.add(new JLabel(" "));
		topbuttons.add(but7);

		scrollpane = new JScrollPane(tableView);

		add(topbuttons, BorderLayout.NORTH);
		add(scrollpane, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);

	}

	/**
	 * All values are stored as strings, which getRowAt and RowRenderer rely on when they cast cell
	 * values to String.
	 */
	public void addRow(TrackPoint p, int idx) {
		Object[] data = new Object[names.length];
		data[0] = String.valueOf(idx);
		data[1] = String.valueOf(p.getLat());
		data[2] = String.valueOf(p.getLon());
		data[3] = p.getName();
		dataModel.addRow(data);
	}

	public int getRowSize() {
		return dataModel.getRowCount();
	}

	/**
	 * Only latitude, longitude and name are taken from the row; the index column is ignored and
	 * the other two constructor arguments are fixed values.
	 */
	public TrackPoint getRowAt(int idx) {
		TrackPoint wpt = new TrackPoint((String) dataModel.getValueAt(idx, 1),
				(String) dataModel.getValueAt(idx, 2), "0.0", "000000");
		wpt.setName((String) dataModel.getValueAt(idx, 3));
		return wpt;
	}

	public void removeSelectedRows() {
		if (tableView.getSelectedRow() >= 0) {
			int[] row = tableView.getSelectedRows();
			// Removes from the highest selected index down; with selection {1, 3}, row 3 goes
			// first, so index 1 still points at the right row, whereas forward order would shift
			// it.
			for (int i = row.length; i > 0; i--) {
				dataModel.removeRow(row[i - 1]);
			}
			// The repaint is queued on the event thread rather than run inline.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					tableView.updateUI();
				}
			});
		}

	}

	/**
	 * A fresh popup is built on every right click; menu order is insert, delete, go to, separator,
	 * select all, deselect, and deselect uses command 4, which falls to the default branch.
	 */
	private void submenu(Component comp, int x, int y) {

		JPopupMenu tablesub = new JPopupMenu();
		JMenuItem sub1 = new JMenuItem(local.getBundleStr("wayPtInsert"),
				new ImageIcon(local
						.getImageURL("new-file-small")));
		JMenuItem sub2 = new JMenuItem(local.getBundleStr("wayPtDelete"),
				new ImageIcon(local
						.getImageURL("delete-file-small")));
		JMenuItem sub3 = new JMenuItem(local.getBundleStr("wayPtSelectAll"));
		JMenuItem sub4 = new JMenuItem(local.getBundleStr("wayPtDeselect"));
		JMenuItem sub5 = new JMenuItem(local.getBundleStr("wayPtGoto"),
				new ImageIcon(local.getImageURL("zoom-small")));

		sub1.addActionListener(new NewAction(1));
		sub2.addActionListener(new NewAction(2));
		sub3.addActionListener(new NewAction(3));
		sub4.addActionListener(new NewAction(4));
		sub5.addActionListener(new NewAction(5));

		tablesub.add(sub1);
		tablesub.add(sub2);
		tablesub.add(sub5);

		tablesub.addSeparator();
		tablesub.add(sub3);
		tablesub.add(sub4);
		tablesub.show(comp, x, y);

	}

	/**
	 * With several rows selected only the lowest selected row is shown; with none, null is passed
	 * on.
	 */
	private void showWaypoint() {
		if (tableView.getSelectedRow() >= 0) {
			TrackPoint tp = getRowAt(tableView.getSelectedRow());
			parent.gotoWaypoint(tp);
		} else
			parent.gotoWaypoint(null);
	}

	private void receiveWaypoints() {
		parent.receiveWayPtsFromGPS();
	}

	/**
	 * Appends each received point; the index column takes the current row count, so with 3 rows
	 * present the next two points are numbered 3 and 4.
	 */
	public void receiveWaypoints(Track receivedWps) {
		for (int i = 0; i < receivedWps.size(); i++) {
			addRow(receivedWps.getTrackPt(i), getRowSize());
		}

	}

	private void sendWaypoints() {
		if (tableView.getSelectedRow() >= 0) {
			// add selected rows to list
			Track selectedWps = new Track();
			for (int i = 0; i < dataModel.getRowCount(); i++) {
				// A row counts as selected when its column-0 cell is, which with row selection on
				// and column selection off follows the row selection.
				if (tableView.isCellSelected(i, 0)) {
					TrackPoint wp = getRowAt(i);
					selectedWps.addTrackPt(wp);
				}
			}
			parent.sendWayPtsToGPS(selectedWps);
		} else {
			// Nothing is sent when no row is selected; the user gets an error dialog instead.
			JOptionPane.showMessageDialog(this,
					local.getBundleStr("gps.nowaypoints"), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * One action class serves every button, menu item and key binding; the number passed in picks
	 * the branch, and any unlisted number, such as 4, clears the selection.
	 */
	class NewAction extends AbstractAction {
		private static final long serialVersionUID = 7475299865004782739L;
		private int no;

		NewAction(int number) {
			super("Button");
			no = number;
		}

		public void actionPerformed(ActionEvent e) {
			switch (no) {
			case 1: // insert
				Object[] data = new Object[names.length];
				data[0] = "";
				// Blank data
				data[1] = "0.0";
				data[2] = "0.0";
				data[3] = "";
				changed = true;
				// The new row goes above the selected row, or at the end when nothing is selected;
				// its "0.0" coordinates pass RowRenderer's check.
				int position = tableView.getSelectedRow();
				if (position == -1) {
					dataModel.addRow(data);
				} else {
					dataModel.insertRow(position, data);
				}
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						tableView.updateUI();
					}
				});
				break;
			case 2: // delete
				removeSelectedRows();
				break;
			case 3: // select all
				tableView.selectAll();
				break;
			case 6:
				// Waypoints lesen
				receiveWaypoints();
				break;
			case 5: // show
				showWaypoint();
				break;
			case 7:
				// Waypoints schreiben
				sendWaypoints();
				break;
			case 8: // save
				parent.saveWaypointsWin(WayPtTable.this);
				break;
			case 9: // close
				parent.closeWaypointsWin();
				break;
			default:
				tableView.clearSelection();

			}
		}

	}

	class SpecialEditModel extends DefaultTableModel {
		private static final long serialVersionUID = 6943166449828848642L;

		public SpecialEditModel() {
			super();
		}

		// get the cell status (editable or not) of items
		public boolean isCellEditable(int row, int col) {
			// Only the index column is read-only.
			if (col >= 1)
				return true;
			else
				return false; // prevent writing to first column
		}

		// define the cass of each cell to get the right editor
		public Class<?> getColumnClass(int c) {
			// The editor class is taken from the first row's value, which is a String for every
			// column since all rows are built from strings.
			return getValueAt(0, c).getClass();
		}
	}

	class RowRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = -3321701831881959583L;

		public RowRenderer() {
			super();
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			// Merely painting a data column after the first single click marks the table as
			// changed, even without an edit.
			if ((column == 1 || column == 2 || column == 3)
					&& startSelection)
				changed = true;

			// check only if lon or lat value has changed
			if (column == 1 || column == 2) {
		
				String koord = (String) value;
				
				double dKoord = 0.0;
				boolean isError = false;
	
				//check the validity of an value and check for decimal point
				
				if (koord.indexOf(".") < 0)
					isError = true;
				
				try {
					dKoord = Double.parseDouble(koord);
				} catch (Exception ex) {
					isError = true;
				}
				// Rejected are values without a decimal point ("12"), unparsable text ("abc") and
				// magnitudes above 365 ("400.0"); "48.1375" passes.
				if (dKoord > 365 || dKoord < -365)
					isError = true;

				// The reset is written back to the model so the bad entry is replaced, and the
				// local value is replaced too, so this paint already shows "0.0".
				if (isError) {
					value = "0.0";
					dataModel.setValueAt(value, row, column);
					tableView.updateUI();
				}
			}
			
			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);

		}

	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}
}
