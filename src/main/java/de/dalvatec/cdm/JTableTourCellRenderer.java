package de.dalvatec.cdm;

import de.dalvatec.graphic.UIColors;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer of the Data Manager's tour table: editable cells get the edit color, numbers are
 * right aligned.
 */
public class JTableTourCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -6519360616720318166L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// The background is set on every call because one renderer component paints all cells;
		// without this, the edit color would stay on the next cell.
		setBackground(table.isCellEditable(row, column) ? UIColors.ColorEdit : table.getBackground());
		// Only Number values are right aligned; text and null values are left aligned.
		setHorizontalAlignment(value instanceof Number ? JLabel.RIGHT : JLabel.LEFT);
		// The base renderer is called last so it applies the selection colors over the background
		// chosen above.
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
