package de.dalvatec.cdm;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer of the Data Manager's tour table, like the one of the tour editor's track point
 * table: the column text as small bold HTML with a leading non-breaking space.
 */
public class JTableTourCellHeaderRenderer implements TableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// The header value must not be null. A new label is made per call, so no state carries
		// over from one column to the next.
		return new JLabel("<html><body><small><b>&nbsp;" + value.toString() + "</b></small></body></html>");
	}
}
