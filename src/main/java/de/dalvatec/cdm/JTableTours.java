package de.dalvatec.cdm;

import de.dalvatec.resource.Localizer;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Table of the Data Manager's tours. Its header shows the full column title of the resource
 * bundle entry "tourTableHeader" as a tool tip, for columns too narrow for their title.
 */
public class JTableTours extends JTable {

	private static final long serialVersionUID = 6171429447655834917L;

	/** Header entries "title:width" (or "title<br>unit:width") */
	private String[] columnTitles;

	public JTableTours(Localizer local) {
		this(local, "tourTableHeader");
	}

	/** A table whose header tool tips come from the bundle entry headerKey. */
	protected JTableTours(Localizer local, String headerKey) {
		super();
		// One entry per model column, split at ';'. Tool tips look entries up by model index, so
		// the bundle entry needs at least as many entries as the model has columns.
		columnTitles = local.getBundleStr(headerKey).split(";");
	}

	/** Tool tip of a header entry "title:width". */
	protected String toolTip(String entry) {
		// Everything before the last ':' is the title, e.g. "Distance:60" gives "Distance". An
		// entry without ':' makes substring throw.
		return entry.substring(0, entry.lastIndexOf(":"));
	}

	@Override
	protected JTableHeader createDefaultTableHeader() {
		// The header is made inside super(), before columnTitles is set. Its tool tips read the
		// field only when they are shown, so this order holds.
		return new JTableHeader(columnModel) {
			private static final long serialVersionUID = 1L;

			@Override
			public String getToolTipText(MouseEvent e) {
				// columnAtPoint gives a view index, and the model index keeps the tool tip right
				// after columns were moved. Outside every column it is -1, and then no tool tip is
				// shown.
				int col = columnAtPoint(e.getPoint());
				if (col < 0) return null;
				return toolTip(columnTitles[getColumnModel().getColumn(col).getModelIndex()]);
			}
		};
	}
}
