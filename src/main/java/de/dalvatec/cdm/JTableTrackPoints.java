package de.dalvatec.cdm;

import de.dalvatec.resource.Localizer;

/**
 * Table of a tour's track points in the tour editor. The header cells show only the title of each
 * entry "title&lt;br&gt;unit:width" of the resource bundle entry "tourDataSetTableHeader"; the
 * tool tip shows title and unit.
 */
public class JTableTrackPoints extends JTableTours {

	private static final long serialVersionUID = -2350180474766498385L;

	public JTableTrackPoints(Localizer local) {
		super(local, "tourDataSetTableHeader");
	}

	@Override
	protected String toolTip(String entry) {
		// Wrapped in HTML so that the "<br>" between title and unit shows as a line break in the
		// tool tip.
		return "<html>" + super.toolTip(entry) + "</html>";
	}
}
