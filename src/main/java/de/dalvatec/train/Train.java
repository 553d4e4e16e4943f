/*
 * Builds a training-plan panel around a tree table backed by the data model's train model. A
 * column of buttons and a right-click popup menu both send numbered commands through the inner
 * ButtonAction switch to the panel's methods. Editing operations (new unit, remove, milestone,
 * plan generation, week shifting, date change) call the train model and then queue
 * trainTable.updateUI() on the event thread, so the table redraws after the model has changed. The
 * panel gets data-model events only between activate() and deactivate(); each event triggers
 * repaint(), which reloads the activity combo used as the third column's editor. The class also
 * prints a one-page grid and shows dialogs for the chart, reports, legend and settings.
 */
package de.dalvatec.train;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.BxpPanel;
import de.dalvatec.datamodel.TourLogsDataChangeEvent;
import de.dalvatec.datamodel.TourLogsDataChangeListener;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Activity;
import de.dalvatec.util.JDateChooser;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class Train extends BxpPanel implements Printable, TourLogsDataChangeListener {
	private static final long serialVersionUID = -4575358233662829662L;
	/**
	 * Tree table whose model is the data model's train model. Every edit in this class goes
	 * through that model and is followed by a queued updateUI().
	 */
	private JTreeTable trainTable;
	private TourLogsDataModel model = null;
	/**
	 * Shared combo used as the cell editor of column 2. repaint() refills it from the settings, so
	 * the editor's choices follow the current activity list.
	 */
	private JComboBox activities;
	/**
	 * Created once in the constructor; generatePlan() reuses this same instance on every call.
	 */
	private GeneratePlanDialog planDialog;
	/**
	 * Date field and its Calendar value, shared between createTrainEntry() and its date-picker
	 * listener. The listener updates both, so the value read on OK is the last date picked.
	 */
	private InputField dateOfUnit = new InputField();
	private Calendar dateOfUnitValue = Calendar.getInstance();
	/**
	 * Names given to the movePlan() combos through setName.
	 */
	private final String COMBO_ACTI = "Activity";
	private final String COMBO_FROM = "From";
	private final String COMBO_TO = "To";

	/**
	 * setModel must run before planDialog is built at the end, because that call reads
	 * model.getActActivity(). The settings need at least one activity, since setSelectedIndex(0)
	 * on an empty JComboBox throws IllegalArgumentException.
	 */
	public Train(TourLogsDataModel argModel, Settings argSettings) {
		super("Train",argSettings);

		setLayout(new BorderLayout());
		setModel(argModel);
		
		activities = new JComboBox<>();
		for (int i = 0; i < settings.getActivities().size(); i++) {
			Activity act = (Activity) settings.getActivities().elementAt(i);
			activities.addItem(act.getName());
		}
		activities.setSelectedIndex(0);

		trainTable = new JTreeTable(argModel.getTrainModel());
		trainTable.getTableHeader().setReorderingAllowed(false);					// Spaltenreihenfolge im Header nicht verschiebbar
		// Larger fonts get taller rows: the height is the font size plus twice its excess over 12.
		// For example, font 14 gives offs 2 and a row height of 14 + 4 = 18. At 12 or below, the
		// table keeps its default row height.
		if (settings.getDefaultFontSize() > 12) {
			int offs = settings.getDefaultFontSize() - 12;
			trainTable.setRowHeight(settings.getDefaultFontSize() + 2 * offs);
		}

		ImageIcon mileIcon = new ImageIcon(local.getImageURL("bookmarks-small"));
		ImageIcon dayIcon = new ImageIcon(local.getImageURL("calendar-small"));
		ImageIcon nodeIcon = new ImageIcon(local.getImageURL("open-file-small"));
		trainTable.getTree().setCellRenderer(new MyTreeCellRenderer(mileIcon, dayIcon, nodeIcon));

		trainTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Modifiers are compared with ==, so a click with Shift or Ctrl held matches
				// neither branch. A plain left double-click tries a date change, and changeDate()
				// acts only in column 1.
				if (e.getModifiers() == InputEvent.BUTTON1_MASK && e.getClickCount() > 1) {
					changeDate();
				}
				else if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
					// A right click opens the popup at the click position, relative to the clicked
					// component.
					submenu(e.getComponent(), e.getX(), e.getY());
				}
			}
		});

		int columnCount = trainTable.getColumnCount();
		DefaultTableCellRenderer colRenderer = new DefaultTableCellRenderer();
		TableColumn column;

		// Column 2 gets the shared activity combo as its editor plus a plain renderer. The switch
		// sets minimum widths for the first five columns; any further column keeps Swing's
		// default.
		for (int i = 0; i < columnCount; i++) {
			column = trainTable.getColumn(trainTable.getColumnName(i));
			if (i == 2) {
				column.setCellEditor(new DefaultCellEditor(activities));
				column.setCellRenderer(colRenderer);
			}
			switch (i) {
				case 0 :
					column.setMinWidth(130);
					break;
				case 1 :
					column.setMinWidth(80);
					break;
				case 2 :
					column.setMinWidth(100);
					break;
				case 3 :
					column.setMinWidth(100);
					break;
				case 4 :
					column.setMinWidth(80);
					break;
			}
		}

		JScrollPane scrolltrain = new JScrollPane(trainTable);

		// Panel für Buttons
		JPanel buttonPanel = new JPanel();
		// The grid has 16 rows for the 15 components added below (12 buttons and 3 spacer labels),
		// so one row stays empty. All buttons get equal height.
		buttonPanel.setLayout(new GridLayout(16,1));

		JButton b1 = new JButton(local.getBundleStr("trainDayview"), new ImageIcon(local.getImageURL("zoom-in-small")));
		JButton b2 = new JButton(local.getBundleStr("trainWeekview"), new ImageIcon(local.getImageURL("zoom-out-small")));
		JButton b3 = new JButton(local.getBundleStr("trainAddUnit"), new ImageIcon(local.getImageURL("copy-file-small")));
		JButton b4 = new JButton(local.getBundleStr("trainRemUnit"), new ImageIcon(local.getImageURL("delete-file-small")));
		JButton b5 = new JButton(local.getBundleStr("trainAddStone"), new ImageIcon(local.getImageURL("bookmarks-small")));
		JButton b6 = new JButton(local.getBundleStr("trainReport1"), new ImageIcon(local.getImageURL("bar-chart-small")));
		JButton b8 = new JButton(local.getBundleStr("trainLegend"), new ImageIcon(local.getImageURL("information-small")));
		JButton b9 = new JButton(local.getBundleStr("trainGenerate"), new ImageIcon(local.getImageURL("generator-small")));
		JButton b10 = new JButton(local.getBundleStr("trainReport2"), new ImageIcon(local.getImageURL("report-table-small")));
		JButton b11 = new JButton(local.getBundleStr("trainPulseValues"), new ImageIcon(local.getImageURL("heart-small")));
		JButton b12 = new JButton(local.getBundleStr("trainMove"), new ImageIcon(local.getImageURL("next-small")));
		JButton b13 = new JButton(local.getBundleStr("trainNewUnit"), new ImageIcon(local.getImageURL("new-file-small")));

		// The number passed selects the case in ButtonAction.actionPerformed, not the button's
		// variable name. For example, b8 (legend) sends 10 and b13 (new unit) sends 15.
		b1.addActionListener(new ButtonAction(1));
		b2.addActionListener(new ButtonAction(2));
		b3.addActionListener(new ButtonAction(3));
		b4.addActionListener(new ButtonAction(4));
		b5.addActionListener(new ButtonAction(5));
		b6.addActionListener(new ButtonAction(6));
		b8.addActionListener(new ButtonAction(10));
		b9.addActionListener(new ButtonAction(11));
		b10.addActionListener(new ButtonAction(12));
		b11.addActionListener(new ButtonAction(13));
		b12.addActionListener(new ButtonAction(14));
		b13.addActionListener(new ButtonAction(15));

		// The add order sets the top-to-bottom order in the grid. Blank labels separate view,
		// editing, planning and info groups.
		buttonPanel.add(b1);
		buttonPanel.add(b2);
		buttonPanel.add(new JLabel(" "));
		buttonPanel.add(b13);	// New input
		buttonPanel.add(b3);
		buttonPanel.add(b4);
		buttonPanel.add(b5);
		buttonPanel.add(b6);
		buttonPanel.add(b10);
		buttonPanel.add(new JLabel(" "));
		buttonPanel.add(b9);
		buttonPanel.add(b12);
		buttonPanel.add(new JLabel(" "));
		buttonPanel.add(b11);
		buttonPanel.add(b8);

		JButton button;
		button = new JButton("Menu Button");
		button.addActionListener(new ButtonAction(11));
		
		// Blank labels above and below give the table some vertical padding.
		add(new JLabel(" "), BorderLayout.NORTH);
		add(scrolltrain, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.WEST);
		add(new JLabel(" "), BorderLayout.SOUTH);
		
		// The plan dialog gets the activity list, the model's current activity and today's date at
		// build time. generatePlan() passes fresh activity values on each use.
		planDialog = new GeneratePlanDialog(this, settings.getActivities(), model.getActActivity(), model.getTodayDate(), local);
	}

	/**
	 * The event's content is not read. Any change from the data model leads to a full repaint().
	 */
	public void valueChanged(TourLogsDataChangeEvent e) {
		int traceEntry = Trace.entry(2, "Train.valueChanged()", "");

		repaint();

		Trace.exit(traceEntry);
	}

	protected void setModel(TourLogsDataModel newModel) {
		int traceEntry = Trace.entry(2, "Train.setModel()", "");

		model = newModel;

		Trace.exit(traceEntry);
	}

	/**
	 * Registers this panel with the model. Until deactivate() removes it, each model change
	 * reaches valueChanged().
	 */
	public void activate() {
		model.addChangeListener(this);
	}

	public void deactivate() {
		model.removeChangeListener(this);
	}

	protected TourLogsDataModel getModel() {
		return model;
	}

	/**
	 * Overrides Component.repaint without calling the superclass version; the visible refresh
	 * comes from the queued updateUI(). When no model is set or the panel is hidden, only a trace
	 * line is written.
	 */
	public void repaint() {
		int traceEntry = Trace.entry(2, "Train.repaint()", "");

		if (model != null && isVisible() == true) {
			// Refills the column-2 editor from the settings, so activities that were added or
			// renamed appear. The selection is reset to the first item.
			activities.removeAllItems();
			for (int i = 0; i < settings.getActivities().size(); i++) {
				Activity act = (Activity) settings.getActivities().elementAt(i);
				activities.addItem(act.getName());
			}
			activities.setSelectedIndex(0);

			// updateUI() is queued with invokeLater, so it runs on the event thread after the
			// current event has finished.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					trainTable.updateUI();
				}
			});
		}
		else {
			Trace.out(2, traceEntry, "no Model");
		}

		Trace.exit(traceEntry);
	}

	/**
	 * Renaming is handed to the train model, which owns the entries that carry activity names.
	 */
	public void updateActivity(String oldName, String newName) {
		model.getTrainModel().updateActivity(oldName, newName);
	}

	public void selectAll() {
		trainTable.selectAll();
	}
	
	/**
	 * Collapses everything first so that row numbers are predictable. It then expands the week row
	 * for the date and selects the entry row offset below it. For example, week row 4 with entry
	 * offset 2 selects row 6.
	 */
	public void selectByDate(Calendar date) {
		trainTable.clearSelection();
		collapseAll();
		
		int row = model.getTrainModel().getWeekRowByDate(date);
		trainTable.getTree().expandRow(row);
		int rowoffset = model.getTrainModel().getEntryRowByDate(date);
		trainTable.getTree().setSelectionRow(row + rowoffset);
	}

	public void deselectTable() {
		trainTable.clearSelection();
	}

	public void expandAll() {
		// getRowCount() is re-read each pass. Expanding row i inserts its children right after it,
		// so the loop also reaches and expands them.
		for (int i=0; i<trainTable.getTree().getRowCount(); i++) {
			trainTable.getTree().expandRow(i);
		}
	}

	public void collapseAll() {
		// The loop starts at row 1, leaving row 0 as it is. The count is re-read because
		// collapsing removes the child rows below.
		for (int i=1; i<trainTable.getTree().getRowCount(); i++) {
			trainTable.getTree().collapseRow(i);
		}
	}

	public void newEntry() {
		// The new row is placed relative to the last selected tree node. The selection is cleared
		// afterwards because row positions shift after the insert.
		model.getTrainModel().insertRow(trainTable.getTree().getLastSelectedPathComponent());
		trainTable.clearSelection();
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				trainTable.updateUI();
			}
		});
	}

	public void insertMilestone() {
		// Works like newEntry(), but asks the train model for a milestone at the selected node.
		model.getTrainModel().insertMilestone(trainTable.getTree().getLastSelectedPathComponent());
		trainTable.clearSelection();
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				trainTable.updateUI();
			}
		});
	}

	/**
	 * The chart dialog is passed as the message of a plain modal message box, so the box closes
	 * with its OK button.
	 */
	public void graphic() {
		TrainGraphicDialog graphicDialog = new TrainGraphicDialog(model, settings);

		Object[] message = new Object[1];
		message[0] = graphicDialog;
		JOptionPane.showMessageDialog(null, message, local.getBundleStr("trainDiaTitle"), JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * Printing starts only if the user confirms the print dialog. Any exception from print() goes
	 * to the stack trace and is not shown to the user.
	 */
	public void printTable() {
		PrinterJob printJob = PrinterJob.getPrinterJob();
		printJob.setPrintable(this);
		boolean pDialogState = printJob.printDialog();
		if (pDialogState) {
			try {
				printJob.print();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Only page index 0 exists; any higher index returns NO_SUCH_PAGE. Page 0 has a bold title
	 * with a rule 30 units below the printable top, a fixed "1/1" page label bottom right above a
	 * rule, and a grid starting 70 units down.
	 */
	public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
		if (pi >= 1) {
			return Printable.NO_SUCH_PAGE;
		}

		Graphics2D g2d = (Graphics2D) g;

		int fsize = 8;
		Font oldFont = g2d.getFont();

		g2d.setFont(new Font(oldFont.getName(), Font.BOLD, 18));
		g2d.drawString(local.getBundleStr("trainPlan") + " " + model.getTodayYear(), (int) pf.getImageableX() + 1,
				(int) pf.getImageableY() + 20);
		g2d.drawLine((int) pf.getImageableX() + 1, (int) pf.getImageableY() + 30,
				(int) (pf.getImageableX() + pf.getImageableWidth()), (int) pf.getImageableY() + 30);

		g2d.setFont(new Font(oldFont.getName(), Font.PLAIN, 10));
		g2d.drawString(local.getBundleStr("trainPage") + " " + "1/1", (int) (pf.getImageableX() + pf.getImageableWidth() - 50),
				(int) (pf.getImageableY() + pf.getImageableHeight()));
		g2d.drawLine((int) pf.getImageableX() + 1, (int) (pf.getImageableY() + pf.getImageableHeight() - 15), (int)
				(pf.getImageableX() + pf.getImageableWidth()), (int) (pf.getImageableY() + pf.getImageableHeight() - 15));

		int x0 = (int) (pf.getImageableX() + 1);
		int x = x0;
		int y = (int) (pf.getImageableY() + 70);
		// Each column is as wide as an equal share of the printable width, and column 2 gets one
		// and a half shares. For example, a width of 468 with 6 columns gives offs 78, so column 2
		// is 117 wide.
		int offs = (int) pf.getImageableWidth() / model.getTrainModel().getTrainCols();

		g2d.setFont(new Font(oldFont.getName(), Font.PLAIN, fsize));

		// The header row prints the column names at the same x positions that the grid below uses
		// for its separators.
		for (int j = 0; j < model.getTrainModel().getTrainCols(); j++) {
			g2d.drawString(model.getTrainModel().getTrainCol(j), x, y);
			if (j == 2) {
				x += offs + offs / 2;
			}
			else {
				x += offs;
			}
		}
		// The rule sits 5 units below the header baseline. Each grid row then takes fsize + 4 = 12
		// units.
		y += 5;
		g2d.drawLine(x0, y, (int) pf.getImageableWidth() + x0, y);

		int horOffs = fsize + 4;
		y += horOffs;

		// Counts only the rows the table currently shows, so a collapsed week prints as a single
		// row.
		for (int i = 0; i < trainTable.getRowCount(); i++) {
			x = x0;

			for (int j = 0; j < model.getTrainModel().getTrainCols(); j++) {
				// Each column gets a vertical separator one unit left of its start, spanning the
				// row's height.
				g2d.drawLine(x - 1, y - horOffs, x - 1, y);
				if (j == 2) {
					x += offs + offs / 2;
				}
				else {
					x += offs;
				}
			}
			// After the loop, x is at the right edge of the last column, so this line closes the
			// row on the right. The horizontal line below closes it at the bottom.
			g2d.drawLine(x - 1, y - horOffs, x - 1, y);
			g2d.drawLine(x0, y, (int) pf.getImageableWidth() + x0, y);

			y += horOffs;
		}
		return Printable.PAGE_EXISTS;
	}

	public void createTrainEntry(Calendar actDate) {
		// The date is cloned so that picking a new date in the dialog never changes the Calendar
		// of the selected node passed in.
		dateOfUnitValue = (Calendar) actDate.clone();

		// The text reads day.month.year. One is added to the month because Calendar.MONTH starts
		// at 0, so month index 2 shows as 3.
		dateOfUnit.setText(String.valueOf(dateOfUnitValue.get(Calendar.DAY_OF_MONTH)) + "."
				+ String.valueOf(dateOfUnitValue.get(Calendar.MONTH) + 1) + "."
				+  String.valueOf(dateOfUnitValue.get(Calendar.YEAR)));
		// The field is read-only; the date can only change through the picker button.
		dateOfUnit.setEditable(false);
		
		// A radio button serves as a clickable calendar icon. It is deselected after each pick, so
		// it behaves like a plain button.
		JRadioButton dateBut = Utils.createRadioButton(local.getImageString("calendar-small"), null);
		dateBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				JDateChooser cc = new JDateChooser(dateOfUnitValue, local);
				JDateChooser.showDialog(cc);
				// The dialog's selection is cloned again so later picks start from a separate
				// Calendar.
				dateOfUnitValue = (Calendar) cc.getSelection().clone();
				dateOfUnit.setText(String.valueOf(dateOfUnitValue.get(Calendar.DAY_OF_MONTH)) + "."
						+ String.valueOf(dateOfUnitValue.get(Calendar.MONTH) + 1) + "."
						+  String.valueOf(dateOfUnitValue.get(Calendar.YEAR)));
				
				JRadioButton but = (JRadioButton)actionEvent.getSource();
				if (but != null) but.setSelected(false);
			}
		});

		// Area choices come from the model. Index 1 is preselected, so at least two area values
		// are needed.
		JComboBox area = new JComboBox<>();
		for (int i = 0; i < model.getAreaVal().length; i++) {
			area.addItem(model.getAreaVal()[i]);
		}
		area.setSelectedIndex(1);
		
		// This local combo hides the field of the same name. It starts at the activity currently
		// chosen in the settings.
		JComboBox activities = new JComboBox<>();
		for (int i = 0; i < settings.getActivities().size(); i++) {
			activities.addItem(((Activity) settings.getActivities().elementAt(i)).getName());
		}
		activities.setSelectedItem(settings.getActActivity());
		
		JLabel label = new JLabel(local.getBundleStr("trainValueTitle") + ": ");
		// The amount field starts at 60.
		InputField value = new InputField("60"); 
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(label);
		panel.add(value);

		JPanel datepanel = new JPanel();
		datepanel.setLayout(new BoxLayout(datepanel, BoxLayout.X_AXIS));
		datepanel.add(dateOfUnit);
		datepanel.add(dateBut);

		// JOptionPane stacks the array elements vertically: area, activity, date row, spacer,
		// value row, spacer.
		Object[] message = new Object[6];
		message[0] = area;
		message[1] = activities;
		message[2] = datepanel;
		message[3] = new JLabel(" ");

		message[4] = panel;
		message[5] = new JLabel(" ");

		int ret = JOptionPane.showConfirmDialog(this, message, local.getBundleStr("trainNewUnit"), JOptionPane.OK_CANCEL_OPTION);
		if (ret == JOptionPane.OK_OPTION) {
			Hashtable<String, String> sectionData = new Hashtable<String, String>();

			int intVal;
			try {
				// A non-numeric amount becomes 0 instead of cancelling. For example, "abc" stores
				// "0" for the chosen area.
				intVal = Integer.parseInt(value.getText());
			} catch (Exception e) {
				intVal = 0;
			}

			// The section data holds one pair: the chosen area mapped to the amount as text.
			sectionData.put((String)area.getSelectedItem(), String.valueOf(intVal));
			model.getTrainModel().createTrainEntry(dateOfUnitValue, sectionData, (String)activities.getSelectedItem());
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					trainTable.updateUI();
				}
			});
		}
	}

	public void generatePlan() {
		// The plan is built and the table refreshed only when getUserInput returns 0. Any other
		// result leaves the model untouched.
		if (planDialog.getUserInput(settings.getActivities(), model.getActActivity()) == 0) {
			planDialog.generatePlan(model.getTrainModel());
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					trainTable.updateUI();
				}
			});
		}
	}

	public void movePlan() {
		// Both range combos start with a placeholder at index 0 (plan start or plan end), followed
		// by the milestones of the root node. An index above 0 therefore means a milestone was
		// chosen.
		JComboBox from = new JComboBox<>();
		from.addItem(local.getBundleStr("trainStart"));
		from.setName(COMBO_FROM);
		from.setSelectedIndex(0);
		JComboBox to = new JComboBox<>();
		to.addItem(local.getBundleStr("trainEnd"));
		to.setName(COMBO_TO);
		to.setSelectedIndex(0);
		
		Vector msVector = ((TrainNode)model.getTrainModel().getRoot()).getMilestones();
		for (int i = 0; i < msVector.size(); i++) {
			from.addItem(msVector.elementAt(i));
			to.addItem(msVector.elementAt(i));
		}
		
		CellConstraints cc = new CellConstraints();
		FormLayout layout1 = new FormLayout("right:140px, 3dlu, fill:100px, 3dlu, left:100px","pref, 1dlu, pref, 20dlu, pref, 20dlu, pref");
		layout1.setRowGroups(new int[][]{{1, 3, 5, 7}});
		JPanel selectionpanel = new JPanel(layout1);
		
		selectionpanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainTimespan")));
		
		selectionpanel.add(new JLabel(local.getBundleStr("trainFrom")), cc.xy(1, 1));
		selectionpanel.add(from, cc.xyw(3, 1, 3));

		selectionpanel.add(new JLabel(local.getBundleStr("trainTo")), cc.xy(1, 3));
		selectionpanel.add(to, cc.xyw(3, 3, 3));

		// Index 0 holds the "all activities" filter text, which also matches every entry in the
		// range check below. When the model's current activity is the all-activities entry, the
		// settings' activity is preselected instead.
		JComboBox activityCombo = new JComboBox<>();
		activityCombo.setName(COMBO_ACTI);
		activityCombo.addItem(local.getBundleStr("trainFilterActi"));
		Activity act;
		for (Iterator<Activity> it = settings.getActivities().iterator(); it.hasNext();) {
			act = (Activity) it.next();
			activityCombo.addItem(act.getName());
		}
		if (model.getActActivity().equals(local.getBundleStr("reportAllActivities"))) {
			activityCombo.setSelectedItem(settings.getActActivity());
		} else {
			activityCombo.setSelectedItem(model.getActActivity());
		}
		selectionpanel.add(new JLabel(local.getBundleStr("trainActivity")), cc.xy(1, 5));
		selectionpanel.add(activityCombo, cc.xyw(3, 5, 3));
		
		selectionpanel.add(new JLabel(local.getBundleStr("trainMove") + " [+/-]:"), cc.xy(1, 7));
		
		InputField noOfWeeks = new InputField("1");
		noOfWeeks.setPreferredSize(new Dimension(60, 20));
		selectionpanel.add(noOfWeeks, cc.xy(3,7));
		selectionpanel.add(new JLabel(local.getBundleStr("trainWeeks")), cc.xy(5,7));

		Vector nodes = new Vector();
		boolean finished;
		int no = 0;
		// The dialog is shown again after each invalid input. Cancel leaves finished true and ends
		// the loop, and if no number was parsed, no stays 0 and nothing moves.
		do {
			finished = true;
			Object[] message = new Object[1];
			message[0] = selectionpanel;
			int ret = JOptionPane.showConfirmDialog(this, message, local.getBundleStr("trainMove"), JOptionPane.OK_CANCEL_OPTION);
			if (ret == JOptionPane.OK_OPTION) {
				Object[] errormessage = new Object[1];
				String weeks = noOfWeeks.getText();
				// A leading plus is stripped, so "+2" parses as 2. A negative value such as "-1"
				// is kept with its sign.
				weeks = weeks.replace("+", "");
				try {
					no = Integer.parseInt(weeks);
				} catch (NumberFormatException ex) {
					errormessage[0] =  new JLabel(local.getBundleStr("illegalValue") + noOfWeeks.getText());
					finished = false;
				}
				if (finished) {
					String activity = (String)activityCombo.getSelectedItem();
					TrainNode root = (TrainNode)model.getTrainModel().getRoot();
					// The first and last week nodes under the root supply the default range ends
					// when a placeholder is chosen. Both calendars start as the current time,
					// which stays in place only if neither source applies.
					TrainNode firstNode = (TrainNode)root.getChild(0);
					TrainNode lastNode =  (TrainNode)root.getChild(root.getChildCount() - 1);
					Calendar startDate = Calendar.getInstance();
					Calendar endDate = Calendar.getInstance();
	
					if (from.getSelectedIndex() > 0) {
						// The milestone name is passed with startDate, which is filled in place;
						// the same happens for endDate below.
						TrainGraphic.setMilestoneDate((String)from.getSelectedItem(), startDate);
					}
					else if (firstNode != null) {
						startDate = firstNode.getEntry().getCalendar();
					}
					if (to.getSelectedIndex() > 0) {
						TrainGraphic.setMilestoneDate((String)to.getSelectedItem(), endDate);
					}
					else if (lastNode != null) {
						endDate = lastNode.getEntry().getCalendar();
					}
					// A start after the end shows the illegal-start message and reopens the
					// dialog. Equal dates are allowed and select that single day.
					if (!startDate.after(endDate)) {
						for (int i = 0; i < root.getChildCount(); i++) {
							TrainNode kwnode = (TrainNode)root.getChild(i);
							// A milestone week node is collected when its date falls within the
							// inclusive range, without the activity filter.
							if (kwnode.getEntry().isMilestone()) {
								TrainEntry te = kwnode.getEntry();
								if ((te.getCalendar().after(startDate) || te.getCalendar().equals(startDate)) &&
										(te.getCalendar().before(endDate) || te.getCalendar().equals(endDate))) {
									nodes.add(kwnode);
								}
							}
							for (int c = 0; c < kwnode.getChildCount(); c++) {
								TrainEntry te = ((TrainNode)kwnode.getChild(c)).getEntry();
								// Child entries that are not weeks are collected when their date
								// lies within the inclusive range and their activity matches the
								// filter or the filter is the all-activities text.
								if (!te.isWeek() &&
										(te.getCalendar().after(startDate) || te.getCalendar().equals(startDate)) &&
										(te.getCalendar().before(endDate) || te.getCalendar().equals(endDate)) &&
										(activity.equals(te.getActivity()) || activity.equals(local.getBundleStr("trainFilterActi")))) {
									nodes.add((TrainNode)kwnode.getChild(c)); 
								}
							}
						}
					}
					else {
						errormessage[0] =  new JLabel(local.getBundleStr("trainIllegalStart"));
						finished = false;
					}
				}
				if (!finished) {
					JOptionPane.showMessageDialog(null, errormessage, "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		} while (!finished);

		// Each collected node is shifted by the number of weeks entered; a zero entry or a
		// first-time cancel changes nothing.
		if (no != 0) {
			for (int n = 0; n < nodes.size(); n++) {
				model.getTrainModel().changeDate((TrainNode)nodes.elementAt(n), no);	//+/- Wochen
			}
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					trainTable.updateUI();
				}
			});
		}
	}

	/**
	 * Like graphic(), the report dialog is shown as the message of a plain modal message box.
	 */
	public void report() {
		TrainReportDialog reportDialog = new TrainReportDialog(model, settings);

		Object[] message = new Object[1];
		message[0] = reportDialog;
		JOptionPane.showMessageDialog(null, message, local.getBundleStr("trainRepTitle"), JOptionPane.PLAIN_MESSAGE);
	}

	public void pulse() {
		// Opens the settings dialog on the tab named by the train-zone bundle string.
		UIUtils.callSettingsDialog(this, local.getBundleStr("settings.Item.TrainzoneSettingsTab"));
	}

	/**
	 * Large rows have two equal cells, the coloured label and its description in black. Small rows
	 * hold only the label.
	 */
	private JPanel createRow(String s1, String s2, Color c, boolean large) {
		JPanel panel = new JPanel();
		if (large) {
			panel.setLayout(new GridLayout(1,2));
			panel.add(Utils.createLabel(s1, c));
			panel.add(Utils.createLabel(s2, java.awt.Color.black));
			return panel;
		}
		else {
			panel.setLayout(new GridLayout(1,1));
			panel.add(Utils.createLabel(s1, c));
			return panel;
		}
	}

	public void legendeAction(boolean large) {
		Object[] message = null;
		// JOptionPane shows every array element stacked, so the array size sets the number of
		// panels: legend only, or legend plus two panels.
		if (large) {
			message = new Object[3];			// 3-tlg: Panels Legende/Spielwiese/Trainingsplan
		}
		else {
			message = new Object[1];			// 1-tlg: nur Panel Legende
		}
		JPanel panel = new JPanel();
		panel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainLegend")));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		Color trainCol = java.awt.Color.black;

		panel.add(createRow(local.getBundleStr("trainK0"), local.getBundleStr("trainK0desc"), trainCol, large));
		panel.add(createRow(local.getBundleStr("trainGA1"), local.getBundleStr("trainGA1desc"), trainCol, large));
		panel.add(createRow(local.getBundleStr("trainGA2"), local.getBundleStr("trainGA2desc"), trainCol, large));
		panel.add(createRow(local.getBundleStr("trainWSA"), local.getBundleStr("trainWSAdesc"), trainCol, large));
		panel.add(createRow(local.getBundleStr("trainKA"), local.getBundleStr("trainKAdesc"), trainCol, large));
		panel.add(createRow(local.getBundleStr("trainST"), local.getBundleStr("trainSTdesc"), trainCol, large));
		panel.add(createRow(local.getBundleStr("trainSK"), local.getBundleStr("trainSKdesc"), trainCol, large));
		// The legend panel is always the first element. In large mode, slots 1 and 2 are filled
		// below, before the dialog opens.
		message[0] = panel;

		if (large) {
			JPanel panel2 = new JPanel();
			panel2.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainSW")));
			panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));

			panel2.add(Utils.createLabel(local.getBundleStr("trainSWdesc1"), java.awt.Color.black));
			panel2.add(Utils.createLabel(local.getBundleStr("trainSWdesc2"), java.awt.Color.black));

			JPanel panel3 = new JPanel();
			panel3.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainMethod")));
			panel3.setLayout(new BoxLayout(panel3, BoxLayout.Y_AXIS));

			panel3.add(Utils.createLabel(local.getBundleStr("trainMethod1"), java.awt.Color.black));
			panel3.add(Utils.createLabel(local.getBundleStr("trainMethod2"), java.awt.Color.black));
			panel3.add(Utils.createLabel(local.getBundleStr("trainMethod3"), java.awt.Color.black));
			panel3.add(Utils.createLabel(local.getBundleStr("trainMethod4"), java.awt.Color.black));
			message[1] = panel2;
			message[2] = panel3;
		}
		JOptionPane.showMessageDialog(this, message, local.getBundleStr("trainPlan"), JOptionPane.INFORMATION_MESSAGE);
	}

	public void removeEntry() {
		// The selected row numbers are read once before the loop. Each row is then selected on its
		// own, so getLastSelectedPathComponent names exactly that row for the train model to
		// remove.
		int selrowscount = trainTable.getTree().getSelectionCount();
		if (selrowscount > 0) {
			int[] selrows = trainTable.getTree().getSelectionRows();

			for (int i = 0; i < selrowscount; i++) {
				trainTable.getTree().setSelectionRow(selrows[i]);
				model.getTrainModel().removeRow(trainTable.getTree().getLastSelectedPathComponent());
			}
			trainTable.clearSelection();
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					trainTable.updateUI();
				}
			});
		}
	}

	void submenu(Component comp, int x, int y) {
		// A new popup is built on each right click. It offers the same command codes as the
		// buttons, plus 8 and 9 for select and deselect all.
		JPopupMenu tablesub = new JPopupMenu();

		JMenuItem sub1 = new JMenuItem(local.getBundleStr("trainDayview"), new ImageIcon(local.getImageURL("zoom-in-small")));
		JMenuItem sub2 = new JMenuItem(local.getBundleStr("trainWeekview"), new ImageIcon(local.getImageURL("zoom-out-small")));
		JMenuItem sub3 = new JMenuItem(local.getBundleStr("trainAddUnit"), new ImageIcon(local.getImageURL("copy-file-small")));
		JMenuItem sub4 = new JMenuItem(local.getBundleStr("trainRemUnit"), new ImageIcon(local.getImageURL("delete-file-small")));
		JMenuItem sub5 = new JMenuItem(local.getBundleStr("trainAddStone"), new ImageIcon(local.getImageURL("bookmarks-small")));
		JMenuItem sub6 = new JMenuItem(local.getBundleStr("trainReport1"), new ImageIcon(local.getImageURL("bar-chart-small")));
		JMenuItem sub8 = new JMenuItem(local.getBundleStr("trainSelectAll"));
		JMenuItem sub9 = new JMenuItem(local.getBundleStr("trainDeselect"));
		JMenuItem sub10 = new JMenuItem(local.getBundleStr("trainReport2"), new ImageIcon(local.getImageURL("report-table-small")));
		JMenuItem sub11 = new JMenuItem(local.getBundleStr("trainNewUnit"), new ImageIcon(local.getImageURL("new-file-small")));

		sub1.addActionListener(new ButtonAction(1));
		sub2.addActionListener(new ButtonAction(2));
		sub3.addActionListener(new ButtonAction(3));
		sub4.addActionListener(new ButtonAction(4));
		sub5.addActionListener(new ButtonAction(5));
		sub6.addActionListener(new ButtonAction(6));
		sub8.addActionListener(new ButtonAction(8));
		sub9.addActionListener(new ButtonAction(9));
		sub10.addActionListener(new ButtonAction(12));
		sub11.addActionListener(new ButtonAction(15));

		tablesub.add(sub1);
		tablesub.add(sub2);
		tablesub.add(new JSeparator());
		tablesub.add(sub11);
		tablesub.add(sub3);
		tablesub.add(sub4);
		tablesub.add(sub5);
		tablesub.add(sub6);
		tablesub.add(sub10);
		tablesub.add(new JSeparator());
		tablesub.add(sub8);
		tablesub.add(sub9);

		tablesub.show(comp, x, y);
	}

	private void changeDate() {
		// Only a double-click in column 1 changes a date. The train model decides the new date for
		// the last selected node.
		if (trainTable.getSelectedColumn() == 1) {
			model.getTrainModel().changeDate(trainTable.getTree().getLastSelectedPathComponent());
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					trainTable.updateUI();
				}
			});
		}
	}

	/**
	 * Maps a fixed command number to one of the panel's methods. The buttons and popup items share
	 * instances built from the same numbers, so both routes run identical code.
	 */
	class ButtonAction extends AbstractAction {
		private static final long serialVersionUID = -533696674022989690L;
		/**
		 * Command number fixed at construction and read on every action.
		 */
		private int no;

		ButtonAction(int argNo) {
			super("Button");
			no = argNo;
		}

		public void actionPerformed(ActionEvent e) {
			switch (no) {
				case 1 :
					expandAll();
					break;
				case 2 :
					collapseAll();
					break;
				case 3 :
					newEntry();
					break;
				case 4 :
					removeEntry();
					break;
				case 5 :
					insertMilestone();
					break;
				case 6 :
					graphic();
					break;
				case 7 :
					printTable();
					break;
				case 8 :
					selectAll();
					break;
				case 9 :
					deselectTable();
					break;
				case 10 :
					legendeAction(true);
					break;
				case 11 :
					generatePlan();
					break;
				case 12 :
					report();
					break;
				case 13 :
					pulse();
					break;
				case 14 :
					movePlan();
					break;
				case 15 :
					// A new unit uses the date of the selected node's entry, or the current date
					// when nothing is selected. createTrainEntry() clones it, so the node's own
					// Calendar stays unchanged.
					Object row = trainTable.getTree().getLastSelectedPathComponent();
					Calendar actDate = null;
					if (row == null) {
						actDate = Calendar.getInstance();
					}
					else {
						TrainNode node = (TrainNode) row;
						if (node == null) {
							actDate = Calendar.getInstance();
						}
						else {
							actDate = ((TrainNode)row).getEntry().getCalendar();
						}
					}
					createTrainEntry(actDate);
					break;
			}
		}
	}
}
