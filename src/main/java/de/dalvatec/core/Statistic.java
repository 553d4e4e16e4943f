/*
 * Builds a read-only table of tour statistics with one row per year from the TourLogsDataModel,
 * twelve month columns, and two extra rows for average and maximum. The list on the left picks the
 * measure, and the two check boxes pick plain monthly values or values cumulated through the year;
 * together they form one index for a single mode switch. Every trigger ends in repaint(), which
 * clears and refills the whole table: a list selection, a check box click, or a model change event
 * while activate() has registered the panel. RowRenderer then colours the maximum row, and any
 * year cell equal to it, in red.
 */
package de.dalvatec.core;

import de.dalvatec.datamodel.TourLogsDataChangeEvent;
import de.dalvatec.datamodel.TourLogsDataChangeListener;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class Statistic extends BxpPanel implements TourLogsDataChangeListener
{
	private static final long serialVersionUID = -7658180244020504809L;
	private JList            menu;
	private JTable           table;
	private NoEditModel      dataModel;
	private JScrollPane      scrollpane;
	private JCheckBox        cb1, cb2;
	/**
	 * Count of measures in the list. In summary mode repaint() adds it to the list index, so it
	 * must equal the gap between each *_MONTH constant and its *_SUM twin, which is five.
	 */
	private int              noOfEntries = 0;

	/**
	 * Shared by all instances. The constructor overwrites fontcol and backcol with the table's own
	 * colours, so these initial values hold only until a Statistic is built.
	 */
	static Color             fontcol = Color.BLACK;
	static Color             recordcol = Color.RED;
	static Color             formulacol = Color.BLUE;
	static Color             backcol = Color.WHITE;
	private TourLogsDataModel model;

	/**
	 * Year column plus twelve month columns. repaint() sizes its row buffer with it, and
	 * createTable() reads that many header labels.
	 */
	final int                COLSIZE = 13;
	/**
	 * These values are the list indices of the measures, and mode in repaint() is matched against
	 * them.
	 */
	final int                KM_MONTH = 0;
	final int                HM_MONTH = 1;
	final int                TM_MONTH = 2;
	final int                NUM_TOURS = 3;
	final int                HM_100 = 4;
	// next values are the same but summarized
	final int                KM_MONTH_SUM = 5;
	final int                HM_MONTH_SUM = 6;
	final int                TM_MONTH_SUM = 7;
	final int                NUM_TOURS_SUM = 8;
	final int                HM_100_SUM = 9;

	public Statistic(TourLogsDataModel argModel, Settings argSettings)
	{
		super("Statistic", argSettings);
		// The model is stored before any widgets are built, and repaint() returns early while it
		// is still null.
		setModel(argModel);
		setLayout(new BorderLayout());
		String[] data =   {local.getBundleStr("diagramLabelDST")+" [km]", 
				   		   local.getBundleStr("diagramLabelHM")+" [m]", 
				   		   local.getBundleStr("diagramLabelTM")+" [T hh:mm]",
				   		   local.getBundleStr("diagramLabelNum"),
				   		   local.getBundleStr("diagramLabelHM100")+" [m]"
						  };

		noOfEntries = data.length;
		menu = new JList<>(data);
		menu.setBorder(BorderFactory.createEtchedBorder());
		// Preselecting index 0 (distance) gives repaint() a measure before the user picks one.
		menu.setSelectedIndex(0);
		menu.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		menu.addListSelectionListener(new ListAction());
		menu.setFixedCellHeight(24);
		menu.setFixedCellWidth(200);
		cb1 = new JCheckBox(local.getBundleStr("diagramLabelSingle"), true);
		cb2 = new JCheckBox(local.getBundleStr("diagramLabelSummary") );
		// Both check boxes use ButtonAction, which forces exactly one of them on. cb1 starts
		// selected, so plain monthly values show first.
		cb1.addActionListener(new ButtonAction(1));
		cb2.addActionListener(new ButtonAction(2));
		JPanel listpanel = new JPanel();
		listpanel.setLayout(new BoxLayout(listpanel, BoxLayout.Y_AXIS));
		listpanel.add(new JLabel(" "));
		listpanel.add(new JLabel(local.getBundleStr("diagramLabelValues")));
		listpanel.add(cb1);
		listpanel.add(cb2);
		JPanel optionspanel = new JPanel();
		optionspanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("diagramLabelAnz")));
		optionspanel.setLayout(new BorderLayout());
		optionspanel.add(menu,"North");
		optionspanel.add(listpanel,"West");

		table = createTable();
		table.getTableHeader().setReorderingAllowed(false);
		// Takes the look-and-feel colours, so RowRenderer's normal cells match the rest of the
		// table.
		backcol = table.getBackground();
		fontcol = table.getForeground();
		int columnCount = table.getColumnCount();
	    for (int i=0; i<columnCount; i++){
			TableColumn column = table.getColumn(table.getColumnName(i));
			// Each column gets its own RowRenderer instance. The first column holds the year
			// labels and AV/MAX, and it is kept at least 60 pixels wide.
			column.setCellRenderer(new RowRenderer());
	    	if (i == 0 )
	    	{
	    		column.setMinWidth(60);
	    	}
	    }
	    DefaultListSelectionModel selModel = new DefaultListSelectionModel();
	    selModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );
		table.setSelectionModel(selModel);
	    table.setCellSelectionEnabled(false);
	    table.setColumnSelectionAllowed(false);
	    table.setRowSelectionAllowed(true);
		// Above font size 12, rows grow twice as fast as the font: size 14 gives 14 + 2*2 = 18
		// pixels. At 12 or less the table default is kept.
		if(settings.getDefaultFontSize() > 12) {
			int offs = settings.getDefaultFontSize() - 12 ;
			table.setRowHeight(settings.getDefaultFontSize() + 2 * offs);
		}
		scrollpane = new JScrollPane(table);
		JPanel titlepanel = new JPanel();
		titlepanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		titlepanel.add(Utils.createLabel(local.getBundleStr("statisticTitle"),Color.black,Font.BOLD,14));

		add(titlepanel,"North");
		add(optionspanel,"West");
		add(scrollpane,"Center");

	}

	/**
	 * Stores the new model in dataModel, which repaint() and RowRenderer read later, so this must
	 * run before either of them is used.
	 */
	public JTable createTable()
	{
		dataModel = new NoEditModel();
 		String[] spalten = { local.getBundleStr("year"), 
		                     local.getBundleStr("month1"), 
		                     local.getBundleStr("month2"), 
 		                     local.getBundleStr("month3"), 
				             local.getBundleStr("month4"), 
				             local.getBundleStr("month5"), 
				             local.getBundleStr("month6"), 
				             local.getBundleStr("month7"), 
				             local.getBundleStr("month8"), 
				             local.getBundleStr("month9"), 
				             local.getBundleStr("month10"), 
				             local.getBundleStr("month11"), 
				             local.getBundleStr("month12") };
		for (int i = 0; i < COLSIZE; i++)
		{
			dataModel.addColumn(spalten[i]);
		}


		return new JTable(dataModel);
	}

	/**
	 * Any change of the chosen measure rebuilds the table.
	 */
	public class ListAction implements ListSelectionListener
	{
		ListAction()
		{
		}

		public void valueChanged(ListSelectionEvent e)
		{
			repaint();
		}
	}
	/**
	 * Model change notifications arrive only between activate() and deactivate(), which add and
	 * remove this panel as a listener.
	 */
	public void valueChanged(TourLogsDataChangeEvent e){
		int traceEntry = Trace.entry(2,"Statistic.valueChanged()",""); 
		repaint();
		Trace.exit(traceEntry); 
	}

	protected void setModel(TourLogsDataModel newModel){
		int traceEntry = Trace.entry(2,"Statistic.setModel()",""); 
		model = newModel;
		Trace.exit(traceEntry); 
	}
	public void activate (){
		model.addChangeListener(this);
	}
	public void deactivate (){
		model.removeChangeListener(this);
	}
	protected TourLogsDataModel getModel(){
		return model;
	}
	/**
	 * Overrides the component's repaint(), so any repaint request on this panel clears and refills
	 * the table model instead of only scheduling a paint.
	 */
	public void repaint() {
		int traceEntry = Trace.entry(2,"Statistic.repaint()",""); 
		if (model == null){
			Trace.out(2, traceEntry, "no Model"); 
			Trace.exit(traceEntry); 
			return;
		}
		// mode combines the list index with the summary flag. Distance in summary mode is 0 + 5 =
		// KM_MONTH_SUM, and height per 100 km in summary mode is 4 + 5 = HM_100_SUM.
		int mode = menu.getSelectedIndex();
		if (cb2.isSelected())
			mode +=  noOfEntries;
		Float valueF;
		Integer valueI;
		// Per-month accumulators across all years: the maximum, the sum of positive values, and
		// the count of positive values used for the average.
		float[] maxVal = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		float[] avVal = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		float[] avNum = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		int rows = getModel().getYearsSize();
		// Removing from the last row down keeps each remaining index valid as rows disappear.
		for (int i = dataModel.getRowCount()-1; i >= 0; i--) {
            dataModel.removeRow(i);
        }
		// Only element 0 is ever set, so each new row gets its label and empty month cells.
		Object[] data = new Object[COLSIZE];
		for (int j=0; j < getModel().getYearsSize();j++){
			data[0] = (String)getModel().getYears().elementAt(j);
			dataModel.addRow(data);
		}
		//eine gesonderte row für Durchschnitt und eine für maximum einfügen
		data[0] = "AV";
		// The AV and MAX rows sit at indices rows and rows+1, which is where the average loop and
		// RowRenderer look for them.
		dataModel.addRow(data);
		data[0] = "MAX";
		dataModel.addRow(data);
		Trace.out(3, traceEntry, "Number of Years: "+rows); 
		Trace.out(3, traceEntry, "Model Years: "+getModel().getKms().length); 
		// Expects each per-year array from the model to hold twelve monthly entries, read as
		// elementAt(m - 1) for month column m.
		for (int j = 0; j < rows; j++ ){
			// value, kmValue and hmValue reset for each year, so summary modes accumulate from
			// January up to each month within one year only.
			float value = 0;
			float kmValue = 0;
			float hmValue = 0;
			for (int m = 1; m < 13; m++){
				switch (mode){
				case KM_MONTH:
					valueF = (Float) getModel().getKms()[j].elementAt(m - 1);
					value = valueF.floatValue();
					break;
				case HM_MONTH:
					valueI = (Integer)getModel().getHms()[j].elementAt(m - 1);
					value = valueI.floatValue();
					break;
				case TM_MONTH:
					valueI =  (Integer)getModel().getTms()[j].elementAt(m - 1);
					// Integer division happens before the float assignment: 130 gives 2, and the
					// remainder is dropped.
					value = valueI / 60;
					break;
				case NUM_TOURS:
					valueI = (Integer)getModel().getNumTs()[j].elementAt(m - 1);
					value = valueI;
					break;
				case HM_100: 
					valueF = (Float)getModel().getKms()[j].elementAt(m - 1);
					valueI =  (Integer) getModel().getHms()[j].elementAt(m - 1);
					// Height per 100 km: 1200 over 60 km gives 1200 / 0.6 = 2000. A month with no
					// distance shows 0.
					value = (valueF > 0 ? valueI / (valueF / 100f) : 0);
					break;
				case KM_MONTH_SUM:
					valueF = (Float) getModel().getKms()[j].elementAt(m - 1);
					value = value + valueF.floatValue();
					break;
				case HM_MONTH_SUM:
					valueI = (Integer)getModel().getHms()[j].elementAt(m - 1);
					value = value + valueI;
					break;
				case TM_MONTH_SUM:
					valueI =  (Integer)getModel().getTms()[j].elementAt(m - 1);
					value = value + valueI / 60;
					break;
				case NUM_TOURS_SUM:
					valueI = (Integer)getModel().getNumTs()[j].elementAt(m - 1);
					value = value + valueI;
					break;
				case HM_100_SUM:
					valueF = (Float)getModel().getKms()[j].elementAt(m - 1);
					valueI =  (Integer) getModel().getHms()[j].elementAt(m - 1);
					kmValue = kmValue + valueF.floatValue();
					hmValue = hmValue + valueI;
					// This is a ratio of running totals, not a sum of monthly ratios. Until some
					// distance has accumulated, value stays 0.
					if (kmValue > 0)
						value =  hmValue / (kmValue / 100f) ;
					break;

				}
				// Only positive values count toward the average, so empty months don't pull it
				// down: 100, 0 and 200 average to 150.
				if (value > maxVal[m-1])
					maxVal[m-1] = value;
				if (value > 0) {
					avVal[m-1] +=value;
					avNum[m-1]++;
				}

				// Cells hold strings of the truncated value, and RowRenderer compares these
				// strings with the MAX row.
				String vStr = String.valueOf((int)value);
				if (mode == TM_MONTH || mode == TM_MONTH_SUM)  // TM_MONTH
					vStr = Utils.transformHHMM(vStr, true);
				dataModel.setValueAt(vStr, j, m);
			}
		}
		// calculate average
		if (rows > 0){
			for (int m = 1; m < 13; m++){
				float av = 0;
				if (avNum[m-1]>0)
					av = avVal[m-1]/avNum[m-1];
				String avStr = String.valueOf((int)av);
				// maxVal starts at 0, so the MAX row never shows a value below 0.
				String maxStr = String.valueOf(String.valueOf((int)maxVal[m-1]));
				if (mode == TM_MONTH || mode == TM_MONTH_SUM){ // TM_MONTH
					avStr = Utils.transformHHMM(avStr, true);
					maxStr = Utils.transformHHMM(maxStr, true);
				}
				dataModel.setValueAt(avStr, rows, m);
				dataModel.setValueAt(maxStr, rows+1, m);
			}
		}
		Trace.exit(traceEntry); 
	}

	/**
	 * A model that refuses every edit, which makes the table display-only.
	 */
	class NoEditModel extends DefaultTableModel{

		private static final long serialVersionUID = -1453595484195241471L;

		public NoEditModel(){
			super();
		}
		public boolean isCellEditable(int row, int col){
			return false;
		}
	}


	/**
	 * Makes the two check boxes act as an exclusive pair. Clicking either one, even when it is
	 * already selected, leaves it on and the other off, then rebuilds the table.
	 */
	class ButtonAction extends AbstractAction{

		private static final long serialVersionUID = -544696674422989690L;
		private int no;

		ButtonAction(int argNo){
			super("Button");
			no = argNo;
		}
		public void actionPerformed(ActionEvent e)
		{
			switch (no){
			case 1:
				cb1.setSelected(true);
				cb2.setSelected(false);
				break;
			case 2:
				cb1.setSelected(false);
				cb2.setSelected(true);
				break;
			}
			repaint();
		}
	}

	class RowRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = -7231480686548988479L;
		public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean    isSelected,
                                                 boolean    hasFocus,
                                                 int        row,
                                                 int        column)
		{
			
			// Year labels keep the normal colour, and the MAX row is always red.
			if (column == 0){
				setForeground(fontcol);
			}else if (row == table.getRowCount()-1) {
				setForeground(recordcol);	// color in last row = maximum
			}else 
				setForeground(fontcol);
			// Only year rows are compared, because the last two rows are AV and MAX. The match is
			// on the displayed string, so ties all turn red. A column of all zeros turns every
			// year cell red, since MAX is also 0.
			if (column > 0 && row < table.getRowCount()-2 && value != null){
				// mark values equal to the column maximum in red
				if (((String)value).equals((String)dataModel.getValueAt(table.getRowCount()-1, column))){
					setForeground(recordcol);
				}
			}
			return super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
		}  
	}

}
