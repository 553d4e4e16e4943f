package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Settings tab for the training zones: the target lap time and the five limit lists (pulse zones
 * of the training plan, pulse, speed, gradient and power ranges of the tour evaluation). Each limit
 * row is "name;upper limit;colour"; names, limits and colours can be changed, the number of rows
 * stays as it is. A click on a colour cell opens a colour chooser.
 */
public class TrainzoneSettingsTab implements SettingsTab {

	/**
	 * Static and set by every constructor, so the last tab created decides them for all instances.
	 */
	private static Localizer local;
	private static Settings settings;
	private JPanel mainPanel;
	private InputField lapTime;
	/** One table per limit list, in the order pulse train, pulse statistic, speed, gradient, power. */
	private JTable[] tables;

	public TrainzoneSettingsTab(Settings settings) {
		TrainzoneSettingsTab.settings = settings;
		local = Settings.getLocal();
	}

	@Override
	public JPanel createSettingsPanel() {
		FormLayout layout = new FormLayout("5dlu, pref, 3dlu, pref, 3dlu, fill:default:grow", "pref, 5dlu, pref, 10dlu, fill:default:grow");
		CellConstraints cc = new CellConstraints();
		mainPanel = new JPanel(layout);
		mainPanel.setBorder(Borders.DIALOG_BORDER);

		// Shown as m:ss, the form saveSettings reads back.
		lapTime = new InputField(Utils.formatTimeMMSS(settings.getBikerLapTime()), 6);

		// The tab names come from one ';' separated bundle string in the order of the lists.
		String[] names = local.getBundleStr("settings.TrainzoneSettingsTab.limits").split(";");
		// This order fixes the indices in saveSettings: 0 pulse train, 1 pulse statistic, 2 speed,
		// 3 gradient, 4 power.
		Vector<?>[] limits = { settings.getLimitsPulseTrain(), settings.getLimitsPulseStat(), settings.getLimitsSpeed(),
		        settings.getLimitsGrad(), settings.getLimitsPower() };
		JTabbedPane limitTabs = new JTabbedPane();
		tables = new JTable[limits.length];
		for (int i = 0; i < limits.length; i++) {
			tables[i] = createTable(limits[i]);
			// Names missing from the bundle string fall back to the list's number, counted from 1.
			limitTabs.addTab(i < names.length ? names[i] : String.valueOf(i + 1), new JScrollPane(tables[i]));
		}

		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
		        UIUtils.createSeparatorLabel(local.getBundleStr("settings.TrainzoneSettingsTab.title"))), cc.xyw(1, 1, 6));
		mainPanel.add(new JLabel(local.getBundleStr("gps.lapsoptimaltime2") + ":"), cc.xy(2, 3));
		mainPanel.add(lapTime, cc.xy(4, 3));
		mainPanel.add(new JLabel("[m:ss]"), cc.xy(6, 3));
		mainPanel.add(limitTabs, cc.xyw(2, 5, 5));
		return mainPanel;
	}

	/**
	 * A table of the rows "name;limit;colour" of one limit list; a list that could not be read
	 * (null) gives an empty table.
	 */
	private JTable createTable(Vector<?> rows) {
		String[] columns = { local.getBundleStr("Name"), local.getBundleStr("settings.TrainzoneSettingsTab.limit"),
		        local.getBundleStr("settings.ColorSettingsTab.label") };
		final DefaultTableModel model = new DefaultTableModel(columns, 0) {
			private static final long serialVersionUID = -2771937540416185339L;

			@Override
			public Class<?> getColumnClass(int col) {
				// Declaring column 1 as Double gives JTable's number editor, so only numbers reach
				// the model and the Double cast in saveSettings holds.
				return col == 1 ? Double.class : Object.class;
			}

			@Override
			public boolean isCellEditable(int row, int col) {
				// Colour cells are not edited in place; the mouse listener changes them through
				// the colour chooser.
				return col < 2;
			}
		};
		for (int i = 0; rows != null && i < rows.size(); i++) {
			// Each row must hold three ';' separated fields with a number in the second; fewer
			// fields or a limit that is not a number throws here.
			String[] data = rows.get(i).toString().split(";");
			model.addRow(new Object[] { data[0], Double.valueOf(data[1]), Utils.getColor(data[2]) });
		}

		final JTable table = new JTable(model);
		// Ends an edit when the focus leaves the table, so a value typed just before OK is not
		// lost.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		// Sized to the rows present now; the row count never changes afterwards.
		table.setPreferredScrollableViewportSize(table.getPreferredSize());
		table.getColumnModel().getColumn(2).setCellRenderer(new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 4019786433260932181L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			        boolean hasFocus, int row, int column) {
				// The text is blanked so only the background shows the colour.
				super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
				setBackground((Color) value);
				return this;
			}
		});
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				// rowAtPoint gives -1 for a click below the last row.
				if (row >= 0 && table.columnAtPoint(e.getPoint()) == 2) {
					Color color = JColorChooser.showDialog(mainPanel, local.getBundleStr("settings.ColorSettingsTab.selectColor"),
					        (Color) model.getValueAt(row, 2));
					if (color != null) {
						model.setValueAt(color, row, 2);
					}
				}
			}
		});
		return table;
	}

	/**
	 * Writes the limit lists and the lap time into the settings file. A lap time is read as
	 * "m:ss" or as whole minutes; one that cannot be read leaves the stored value.
	 */
	@Override
	public void saveSettings() {
		Vector<Vector<String>> limits = new Vector<Vector<String>>();
		for (int i = 0; i < tables.length; i++) {
			// An open editor is ended first, so its value is in the model before the rows are
			// read.
			if (tables[i].isEditing()) {
				tables[i].getCellEditor().stopCellEditing();
			}
			Vector<String> rows = new Vector<String>();
			for (int row = 0; row < tables[i].getRowCount(); row++) {
				// e.g. 150.0 is written as "150", 2.5 as "2.5".
				double limit = ((Double) tables[i].getModel().getValueAt(row, 1)).doubleValue();
				// Whole limits are written without a fraction, as in the default lists.
				rows.add(tables[i].getModel().getValueAt(row, 0) + ";"
				        + (limit == Math.rint(limit) ? String.valueOf((long) limit) : String.valueOf(limit)) + ";"
				        + Utils.getColorStr((Color) tables[i].getModel().getValueAt(row, 2)));
			}
			limits.add(rows);
		}
		// The indices follow the order of the limit lists in createSettingsPanel.
		settings.setLimitsPulseTrain(limits.get(0));
		settings.setLimitsPulseStat(limits.get(1));
		settings.setLimitsSpped(limits.get(2));
		settings.setLimitsGrad(limits.get(3));
		settings.setLimitsPower(limits.get(4));
		// The limits are saved even when the lap time below cannot be read.
		settings.saveLimits();

		try {
			String[] toks = lapTime.getText().trim().split(":");
			// e.g. "4:30" gives 270 seconds and "5" gives 300; the seconds part is not limited to
			// 59, so "4:75" gives 315. An empty field throws and keeps the stored time.
			int seconds = Integer.parseInt(toks[0]) * 60 + (toks.length > 1 ? Integer.parseInt(toks[1]) : 0);
			// A total of zero or less, e.g. "0:00", also keeps the stored time.
			if (seconds > 0) {
				settings.setBikerLapTime(seconds);
				settings.saveBiker();
			}
		} catch (NumberFormatException e) {
			// keep the stored lap time
		}
	}

	@Override
	public Icon getIcon() {
		return local.getImageIcon("heart-small");
	}

	/**
	 * The item name by which the training plan and the lap times open this tab.
	 */
	@Override
	public String getTitle() {
		return local.getBundleStr("settings.Item.TrainzoneSettingsTab");
	}

	/**
	 * No change log for this tab
	 */
	@Override
	public Hashtable<String, String> getChangeLog() {
		return null;
	}
}
