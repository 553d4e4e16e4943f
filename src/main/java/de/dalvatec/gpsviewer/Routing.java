package de.dalvatec.gpsviewer;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.TrackPoint;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

/**
 * Draws and changes a route on the map of the GPS viewer. Two tool bar buttons switch the modes:
 * in add mode a click on the map puts a new route point behind the selected point (or at the end),
 * in change mode a track point is dragged to a new position. A right click opens a menu to insert
 * or delete points. All changes go through the viewer's track table, from which the viewer rebuilds
 * its track.
 */
public class Routing {
	/** hit radius for points in the context menu, in pixels */
	private static final int POINT_DISTANCE = 6;

	private Localizer local;
	private GPSViewer viewer;
	private JToggleButton addButton;
	private JToggleButton changeButton;
	/** the press position while a track point is moved, null otherwise */
	private Point movePoint = null;

	/** Creates the routing and adds its mode buttons to the tool bar
	 * @param argLocal localizer
	 * @param settings settings (not used)
	 * @param toolbar the tool bar of the viewer
	 * @param argViewer the viewer
	 */
	public Routing(Localizer argLocal, Settings settings, DynToolBar toolbar, GPSViewer argViewer) {
		this.local = argLocal;
		this.viewer = argViewer;
		// Each button has its own ModeAction, and actionPerformed tells them apart by the event
		// source.
		addButton = createToolbarButton(local.getBundleStr("gps.routeAddLabel"), local.getImageIcon("new-file-small"), new ModeAction());
		changeButton = createToolbarButton(local.getBundleStr("gps.routeChangeLabel"), local.getImageIcon("edit-file-small"), new ModeAction());
		toolbar.addSeparator();
		toolbar.add(addButton);
		toolbar.add(changeButton);
	}

	/** Creates a tool bar toggle button
	 * @param label the tool tip (and the text, if there is no icon)
	 * @param icon the icon or null
	 * @param action the action
	 * @return the button
	 */
	public static JToggleButton createToolbarButton(String label, ImageIcon icon, Action action) {
		// Without an icon the label is shown as text.
		JToggleButton b = (icon != null) ? new JToggleButton(icon) : new JToggleButton(label);
		b.setToolTipText(label);
		// A click on the button does not take the keyboard focus.
		b.setRequestFocusEnabled(false);
		b.setMargin(new Insets(0, 0, 0, 0));
		b.addActionListener(action);
		return b;
	}

	/** @return true in change mode, where a press on a track point starts moving it */
	public boolean isChangeMode() {
		return changeButton.isSelected();
	}

	/** starts moving the selected track point
	 * @param x x coordinate of the press
	 * @param y y coordinate of the press
	 */
	public void userInteractionMove(int x, int y) {
		movePoint = new Point(x, y);
		viewer.changeCursor(Cursor.MOVE_CURSOR);
	}

	/** puts the moved track point to the position of the release
	 * @param x x coordinate
	 * @param y y coordinate
	 */
	public void userInteractionReleased(int x, int y) {
		if (movePoint == null) {
			return;
		}
		// Compared before movePoint is cleared. A press and release on the same pixel leaves the
		// point unchanged.
		boolean moved = !movePoint.equals(new Point(x, y));
		movePoint = null;
		viewer.changeCursor(Cursor.HAND_CURSOR);
		// Without a selected row, a release only restores the cursor and nothing is changed.
		if (moved && viewer.getTrTable().getSelectedRowIndex() >= 0) {
			double[] pos = viewer.getMap().getTrackPt(x, y);
			TrackPoint tp = new TrackPoint();
			tp.setGeoData(pos[0], pos[1]);
			viewer.getTrTable().changeSelectedRow(tp);
			viewer.updateTrack();
			viewer.getMap().highlight(pos[0], pos[1]);
		}
	}

	/** a left click on the map: adds a route point in add mode
	 * @param x x coordinate
	 * @param y y coordinate
	 */
	public void userInteraction(int x, int y) {
		if (addButton.isSelected()) {
			addPoint(x, y, false);
		}
	}

	/** a right click on the map: selects the point there and offers to insert or delete points
	 * @param parent the component of the click
	 * @param x x coordinate
	 * @param y y coordinate
	 */
	public void userSubmenu(Component parent, final int x, final int y) {
		TrackTable table = viewer.getTrTable();
		Point click = new Point(x, y);
		// The first row whose point lies within POINT_DISTANCE pixels wins. On a miss the earlier
		// selection stays, so "insert before" and "delete" act on that row.
		for (int i = 0; i < table.getRowSize(); i++) {
			TrackPoint tp = table.getRowAt(i);
			if (click.distance(viewer.getMap().getUserPt(tp.getLat(), tp.getLon())) < POINT_DISTANCE) {
				table.deselectAll();
				table.selectRow(i);
				viewer.getMap().highlight(tp.getLat(), tp.getLon());
				break;
			}
		}
		boolean selected = table.getSelectedRowIndex() >= 0;

		JPopupMenu menu = new JPopupMenu();
		JMenuItem append = new JMenuItem(new AbstractAction(local.getBundleStr("gps.routeInsertAfter")) {
			private static final long serialVersionUID = 5025271530364781741L;

			public void actionPerformed(ActionEvent e) {
				// Uses the pixel of the right click, not the position of the menu item.
				addPoint(x, y, false);
			}
		});
		JMenuItem before = new JMenuItem(new AbstractAction(local.getBundleStr("gps.routeInsertBefore")) {
			private static final long serialVersionUID = -1604957734380213339L;

			public void actionPerformed(ActionEvent e) {
				addPoint(x, y, true);
			}
		});
		JMenuItem delete = new JMenuItem(new AbstractAction(local.getBundleStr("gps.routeDelete")) {
			private static final long serialVersionUID = 4660104813693394165L;

			public void actionPerformed(ActionEvent e) {
				// the table tells the viewer to rebuild the track
				viewer.getTrTable().removeSelectedRows();
			}
		});
		before.setEnabled(selected);
		delete.setEnabled(selected);
		menu.add(append);
		menu.add(before);
		menu.add(delete);
		menu.show(parent, x, y);
	}

	/** inserts a route point at a pixel of the map before or after the selected point; without a
	 * selection the point is appended
	 */
	private void addPoint(int x, int y, boolean insertBefore) {
		TrackTable table = viewer.getTrTable();
		double[] pos = viewer.getMap().getTrackPt(x, y);
		TrackPoint tp = new TrackPoint();
		tp.setGeoData(pos[0], pos[1]);
		// Without a selection the last point is selected and the new point goes after it. So
		// "insert before" also appends here.
		if (table.getSelectedRowIndex() < 0 && table.getRowSize() > 0) {
			table.selectRow(table.getRowSize() - 1);
			insertBefore = false;
		}
		// The table is empty. The new point becomes the first row and is selected, so the next
		// point follows it.
		if (table.getSelectedRowIndex() < 0) {
			table.addRow(tp, 1);
			table.selectRow(0);
		}
		else {
			// the new row is selected afterwards, so the next point follows it
			table.insertRow(tp, insertBefore);
		}
		viewer.updateTrack();
		viewer.getMap().highlight(pos[0], pos[1]);
	}

	/** switches the modes; the two buttons exclude each other */
	class ModeAction extends AbstractAction {
		private static final long serialVersionUID = -4208101862417358062L;

		ModeAction() {
			super("Routing");
		}

		public void actionPerformed(ActionEvent e) {
			// Only a button that was just switched on clears the other one. Switching a button off
			// leaves both off, which gives the default cursor.
			if (e.getSource() == addButton && addButton.isSelected()) {
				changeButton.setSelected(false);
			}
			else if (e.getSource() == changeButton && changeButton.isSelected()) {
				addButton.setSelected(false);
			}
			if (addButton.isSelected()) {
				viewer.changeCursor(Cursor.CROSSHAIR_CURSOR);
			}
			else if (changeButton.isSelected()) {
				viewer.changeCursor(Cursor.HAND_CURSOR);
			}
			else {
				viewer.changeCursor(Cursor.DEFAULT_CURSOR);
			}
		}
	}
}
