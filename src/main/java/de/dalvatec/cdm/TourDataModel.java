package de.dalvatec.cdm;

import de.dalvatec.tour.Tour;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of the Data Manager's tour list: one row per tour with its figures. Column 18 holds
 * the Tour itself; columns 1 (name), 16 (equipment) and 17 (training area) can be edited.
 * The vector of tours given to the constructor belongs to the Data Manager, which appends every
 * tour to it beside the row; removing rows here removes the tours there too, so that a row index
 * stays the index of its tour.
 */
public class TourDataModel extends DefaultTableModel {

	private static final long serialVersionUID = -3361907614286305733L;

	/** Model column that holds the Tour object */
	private static final int TOUR_COLUMN = 18;

	private Vector<Tour> tours;

	/**
	 * @param tours tours of the Data Manager, in row order
	 * @param columnName header entries "title:width"
	 */
	public TourDataModel(Vector<Tour> tours, String[] columnName) {
		this.tours = tours;
		// Column names are the entries without ":width"; each entry must contain ':'.
		for (int i = 0; i < columnName.length; i++)
			addColumn(columnName[i].substring(0, columnName[i].lastIndexOf(":")));
		for (int i = 0; i < tours.size(); i++)
			addRowToTourDataModel(tours.get(i));
	}

	/**
	 * Appends a row for the tour. The caller appends the tour to its vector.
	 * @param tour the tour
	 */
	public void addRowToTourDataModel(Tour tour) {
		Vector<Object> rowData = createRow(tour);
		// The running number is the row count plus one, so the first row gets 1.
		rowData.set(0, Integer.valueOf(getRowCount() + 1));
		addRow(rowData);
	}

	/**
	 * Row values of a tour in the order of the bundle's tourTableHeader; column 0, the running
	 * number, is set by the caller.
	 */
	private Vector<Object> createRow(Tour tour) {
		// TOUR_COLUMN + 1 = 19 values. The order of the adds below must match tourTableHeader and
		// the column numbers used in this class.
		Vector<Object> rowData = new Vector<Object>(TOUR_COLUMN + 1);
		rowData.add(null);
		rowData.add(tour.getName());
		rowData.add(tour.getStartDate());
		rowData.add(tour.getStartTime());
		// Rounded to two decimals, e.g. 42.4567 km gives 42.46. The speeds below are rounded to
		// one decimal.
		rowData.add(Float.valueOf(Math.round(tour.getDist() * 100) / 100f));          // km
		rowData.add(tour.getRecTime());
		rowData.add(Float.valueOf(Math.round(tour.getSpeedAvg() * 10) / 10f));        // km/h
		rowData.add(Float.valueOf(Math.round(tour.getSpeedMax() * 10) / 10f));        // km/h
		rowData.add(Integer.valueOf(tour.getAltUp()));
		rowData.add(Integer.valueOf(tour.getAltMax()));
		rowData.add(Integer.valueOf(tour.getPulseAvg()));
		rowData.add(Integer.valueOf(tour.getPulseMax()));
		rowData.add(Integer.valueOf(tour.getCadenceAvg()));
		rowData.add(Integer.valueOf(tour.getTempAvg()));
		rowData.add(Integer.valueOf(Math.round(tour.getPowerAvg())));
		rowData.add(Integer.valueOf(tour.getPowerMax()));
		rowData.add(tour.getEquip());
		rowData.add(tour.getTrainArea());
		rowData.add(tour);
		return rowData;
	}

	/**
	 * Removes all rows and all tours.
	 */
	public void clear() {
		// Rows and tours are cleared together so that a row index stays the index of its tour.
		setRowCount(0);
		tours.clear();
	}

	/**
	 * Removes the row and its tour.
	 */
	@Override
	public void removeRow(int row) {
		// The row and the tour at the same index go together; removing only one of them would
		// shift every later row against its tour.
		super.removeRow(row);
		tours.remove(row);
	}

	/**
	 * A tour set into column 18 also brings its figures into the row, e.g. after points were
	 * deleted in the tour editor.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setValueAt(Object value, int row, int col) {
		super.setValueAt(value, row, col);
		if (col == TOUR_COLUMN) {
			// The row vector is changed in place, then a single update event is fired for the row.
			Vector<Object> rowData = (Vector<Object>) dataVector.elementAt(row);
			Vector<Object> newData = createRow((Tour) value);
			// Only columns 2 to 15 are copied: column 0 keeps the running number, and the editable
			// columns 1, 16 and 17 keep what the user typed.
			for (int i = 2; i < 16; i++)
				rowData.set(i, newData.get(i));
			fireTableRowsUpdated(row, row);
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// These are the columns the renderer paints with the edit color.
		return col == 1 | col == 16 | col == 17;
	}

	/**
	 * The class of the values in row 0, so that numbers sort as numbers.
	 */
	@Override
	public Class<?> getColumnClass(int col) {
		// Without rows there is no value to take a class from. Row 0 stands for the whole column,
		// so it must not hold null there.
		if (getRowCount() == 0) return Object.class;
		return getValueAt(0, col).getClass();
	}
}
