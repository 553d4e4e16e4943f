package de.dalvatec.cdm;

import de.dalvatec.resource.Localizer;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Table of a tour's track points in the tour editor. The header cells show only the title of each
 * entry "title&lt;br&gt;unit:width" of the resource bundle entry "tourDataSetTableHeader"; the
 * tool tip shows title and unit.
 */
public class JTableTrackPoints extends JTable {

	private static final long serialVersionUID = -2350180474766498385L;

	/** Header entries "title<br>unit:width" */
	private String[] columnTitles;

	public JTableTrackPoints(Localizer local) {
		super();
		columnTitles = local.getBundleStr("tourDataSetTableHeader").split(";");
	}

	@Override
	protected JTableHeader createDefaultTableHeader() {
		return new JTableHeader(columnModel) {
			private static final long serialVersionUID = 1L;

			@Override
			public String getToolTipText(MouseEvent e) {
				int col = columnAtPoint(e.getPoint());
				if (col < 0) return null;
				String title = columnTitles[getColumnModel().getColumn(col).getModelIndex()];
				return "<html>" + title.substring(0, title.lastIndexOf(":")) + "</html>";
			}
		};
	}
}
