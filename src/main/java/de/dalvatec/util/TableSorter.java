package de.dalvatec.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Table model that shows the rows of another table model sorted by one column. A click on a
 * column header of the connected table header sorts by that column ascending, the next click
 * descending, the third click restores the model order. View rows are mapped back to the rows of
 * the wrapped model with {@link #modelIndex(int)}.
 * Values that are Comparable of the same class are compared directly, others by their text.
 */
public class TableSorter extends AbstractTableModel {

	private static final long serialVersionUID = 6364946138981738405L;

	public static final int DESCENDING = -1;
	public static final int NOT_SORTED = 0;
	public static final int ASCENDING = 1;

	private TableModel tableModel;
	private JTableHeader tableHeader;
	private int sortColumn = -1;
	private int sortStatus = NOT_SORTED;
	/** model row of each view row; null until needed after a change */
	private Integer[] viewToModel;

	private final MouseAdapter headerListener = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			JTableHeader header = (JTableHeader) e.getSource();
			int viewColumn = header.getColumnModel().getColumnIndexAtX(e.getX());
			if (viewColumn < 0) {
				return;
			}
			int column = header.getColumnModel().getColumn(viewColumn).getModelIndex();
			// A click on another column starts again with ascending.
			int status = (column == sortColumn) ? sortStatus : NOT_SORTED;
			// ascending -> descending -> not sorted -> ascending
			status = (status == ASCENDING) ? DESCENDING : (status == DESCENDING) ? NOT_SORTED : ASCENDING;
			setSortingStatus(column, status);
		}
	};

	private final TableModelListener modelListener = new TableModelListener() {
		public void tableChanged(TableModelEvent e) {
			// Any change in the wrapped model drops the mapping; it is rebuilt on the next access.
			viewToModel = null;
			// HEADER_ROW marks a change of the columns, not only of the rows.
			if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
				fireTableStructureChanged();
			} else {
				fireTableDataChanged();
			}
		}
	};

	/**
	 * @param tableModel the model to sort
	 */
	public TableSorter(TableModel tableModel) {
		setTableModel(tableModel);
	}

	/**
	 * Wraps a model, or the same model again after rows were added; the sort order is applied
	 * anew.
	 *
	 * @param tableModel the model to sort
	 */
	public void setTableModel(TableModel tableModel) {
		// Removing before adding means that re-wrapping the same model leaves a single listener.
		if (this.tableModel != null) {
			this.tableModel.removeTableModelListener(modelListener);
		}
		this.tableModel = tableModel;
		tableModel.addTableModelListener(modelListener);
		viewToModel = null;
		fireTableStructureChanged();
	}

	/**
	 * Connects the header whose clicks sort the rows; its renderer shows the sort direction.
	 *
	 * @param tableHeader header of the table showing this model
	 */
	public void setTableHeader(JTableHeader tableHeader) {
		if (this.tableHeader != null) {
			this.tableHeader.removeMouseListener(headerListener);
			// Puts back the renderer that was wrapped, so the old header no longer draws arrows.
			TableCellRenderer renderer = this.tableHeader.getDefaultRenderer();
			if (renderer instanceof SortableHeaderRenderer) {
				this.tableHeader.setDefaultRenderer(((SortableHeaderRenderer) renderer).renderer);
			}
		}
		this.tableHeader = tableHeader;
		tableHeader.addMouseListener(headerListener);
		// The old renderer is unwrapped first, so passing the same header again does not nest the
		// wrapper.
		tableHeader.setDefaultRenderer(new SortableHeaderRenderer(tableHeader.getDefaultRenderer()));
	}

	/**
	 * @param column model column to sort by
	 * @param status ASCENDING, DESCENDING or NOT_SORTED
	 */
	public void setSortingStatus(int column, int status) {
		// NOT_SORTED clears the column, so no header shows an arrow.
		sortColumn = (status == NOT_SORTED) ? -1 : column;
		sortStatus = status;
		viewToModel = null;
		// A data change, not a structure change, so the table keeps its columns.
		fireTableDataChanged();
		if (tableHeader != null) {
			tableHeader.repaint();
		}
	}

	/**
	 * @param viewIndex row as shown
	 * @return row of the wrapped model
	 */
	public int modelIndex(int viewIndex) {
		// The mapping has as many entries as the model had rows when it was built. A larger
		// viewIndex throws ArrayIndexOutOfBoundsException.
		return getViewToModel()[viewIndex].intValue();
	}

	private Integer[] getViewToModel() {
		if (viewToModel == null) {
			int rows = tableModel.getRowCount();
			Integer[] map = new Integer[rows];
			for (int i = 0; i < rows; i++) {
				map[i] = Integer.valueOf(i);
			}
			if (sortStatus != NOT_SORTED) {
				// a stable sort keeps the model order of equal values
				Arrays.sort(map, new Comparator<Integer>() {
					public int compare(Integer r1, Integer r2) {
						// sortStatus is +1 or -1 here. The product reverses the order for
						// DESCENDING, and ties stay 0 and keep the model order.
						return sortStatus * compareValues(tableModel.getValueAt(r1.intValue(), sortColumn),
								tableModel.getValueAt(r2.intValue(), sortColumn));
					}
				});
			}
			viewToModel = map;
		}
		return viewToModel;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareValues(Object o1, Object o2) {
		if (o1 == null || o2 == null) {
			// empty cells come first
			return (o1 == null) ? ((o2 == null) ? 0 : -1) : 1;
		}
		// Same class only: comparing an Integer with a Long would throw a ClassCastException.
		// Mixed values are compared as text, where "10" sorts before "9".
		if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
			return ((Comparable) o1).compareTo(o2);
		}
		return o1.toString().compareTo(o2.toString());
	}

	@Override
	public int getRowCount() {
		return (tableModel == null) ? 0 : tableModel.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return (tableModel == null) ? 0 : tableModel.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return tableModel.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return tableModel.getColumnClass(column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Rows are translated from view to model; column indexes pass through unchanged.
		return tableModel.isCellEditable(modelIndex(row), column);
	}

	@Override
	public Object getValueAt(int row, int column) {
		return tableModel.getValueAt(modelIndex(row), column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// If the wrapped model fires an event for this edit, the mapping is rebuilt and the row
		// may move.
		tableModel.setValueAt(value, modelIndex(row), column);
	}

	/**
	 * Header renderer that adds an arrow to the sorted column.
	 */
	private class SortableHeaderRenderer implements TableCellRenderer {
		private final TableCellRenderer renderer;

		SortableHeaderRenderer(TableCellRenderer renderer) {
			this.renderer = renderer;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (c instanceof JLabel) {
				JLabel label = (JLabel) c;
				// Puts the arrow to the right of the header text.
				label.setHorizontalTextPosition(JLabel.LEFT);
				// The view column is converted to a model column, since columns may have been
				// moved.
				boolean sorted = sortColumn >= 0 && table.convertColumnIndexToModel(column) == sortColumn;
				label.setIcon(sorted ? new Arrow(sortStatus == DESCENDING) : null);
			}
			return c;
		}
	}

	/**
	 * Small triangle pointing up for ascending and down for descending order.
	 */
	private static class Arrow implements Icon {
		private final boolean down;

		Arrow(boolean down) {
			this.down = down;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(Color.gray);
			int[] xs = { x, x + 8, x + 4 };
			// Both triangles are 8 px wide with edges at y+2 and y+7: the tip is at the bottom for
			// down, at the top for up.
			int[] ys = down ? new int[] { y + 2, y + 2, y + 7 } : new int[] { y + 7, y + 7, y + 2 };
			g.fillPolygon(xs, ys, 3);
		}

		public int getIconWidth() {
			return 8;
		}

		public int getIconHeight() {
			return 9;
		}
	}
}
