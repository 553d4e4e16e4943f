/*
 * Edits overlay tree nodes with one of two reused components: a text field for nodes that allow
 * children and a check box for nodes carrying an Overlay. getTreeCellEditorComponent prepares the
 * matching component and records it in lastedited. getCellEditorValue reads that field to return
 * either the trimmed text or a new Overlay. Pressing Enter in the text field or toggling the box
 * ends the edit and notifies the registered listeners.
 */
package de.dalvatec.gpsviewer.overlays;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

class OverlayCellEditor extends AbstractCellEditor implements TreeCellEditor {
	private static final long serialVersionUID = -110961144199091605L;
	/**
	 * Listeners added through addCellEditorListener are kept here, and stopCellEditing and
	 * cancelCellEditing notify them from this list.
	 */
	private Collection<CellEditorListener> listeners;
	private JTextField textField;
	private JCheckBox checkbox;
	/**
	 * The component handed out most recently; null before the first edit, in which case the editor
	 * value is null.
	 */
	private Component lastedited;
	private JTree tree;

	public OverlayCellEditor(JTree tree, String tooltip) {
		super();
		this.listeners = new ArrayList<CellEditorListener>();
		this.textField = new JTextField();
		this.checkbox = new JCheckBox();
		this.lastedited = null;
		this.tree = tree;

		// Enter in the text field fires this; stopCellEditing always returns true, so
		// fireEditingStopped always follows.
		ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				if (OverlayCellEditor.this.stopCellEditing()) {
					fireEditingStopped();
				}
			}
		};
		textField.addActionListener(actionListener);
		ItemListener itemListener = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				if (OverlayCellEditor.this.stopCellEditing()) {
					fireEditingStopped();
				}
			}
		};
		checkbox.addItemListener(itemListener);
		checkbox.setToolTipText(tooltip);
	}

	@Override
	public Object getCellEditorValue() {
		if (lastedited != null) {
			if (lastedited instanceof JTextField) {
				return ((JTextField) lastedited).getText().trim();
			} else if (lastedited instanceof JCheckBox) {
				// The check box text holds the overlay name and its component name holds the URL,
				// so a new Overlay is rebuilt from those two and the selection state.
				Overlay checkBoxNode = new Overlay(checkbox.getText(),
						checkbox.getName(), checkbox.isSelected());
				return checkBoxNode;
			}
		}
		return null;
	}

	@Override
	public boolean isCellEditable(EventObject event) {
		// The result is true for every event; the mouse-path check below never changes it.
		boolean returnValue = true;

		if (event instanceof MouseEvent) {
			// this is where we decide if a node can be edited or not
			MouseEvent mouseEvent = (MouseEvent) event;
			TreePath path = tree.getPathForLocation(mouseEvent.getX(),
					mouseEvent.getY());
			if (path != null) {
				Object node = path.getLastPathComponent();
				if ((node != null) && (node instanceof OverlayTreeNode)) {
					OverlayTreeNode treeNode = (OverlayTreeNode) node;
					Object userObject = treeNode.getUserObject();
					if (userObject instanceof Overlay) {
						// the Checkbox will be editable
						returnValue = true;
					}
				}
			}
		}
		return returnValue;
	}

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row) {
		if ((value != null) && (value instanceof OverlayTreeNode)) {
			OverlayTreeNode node = (OverlayTreeNode) value;
			// Nodes that allow children are edited as text, starting from the node's string form.
			if (node.getAllowsChildren()) {
				textField.setText(value.toString());
				lastedited = textField;
				return lastedited;
			}
		}
		if ((value != null) && (value instanceof OverlayTreeNode)) {

			Object userObject = ((OverlayTreeNode) value).getUserObject();
			if (userObject instanceof Overlay) {
				Overlay node = (Overlay) userObject;
				checkbox.setText(node.getName());
				// The URL is parked in the component name so getCellEditorValue can rebuild the
				// Overlay later.
				checkbox.setName(node.getUrl());
				checkbox.setSelected(node.isSelected());
				lastedited = checkbox;
			}
		}
		// For a value that is neither kind, the component from the previous call is returned, or
		// null if there was none.
		return lastedited;
	}

	@Override
	public boolean stopCellEditing() {
		// Always reports success after telling every listener the edit stopped.
		ChangeEvent event = new ChangeEvent(this);
		for (Iterator<CellEditorListener> iterator = listeners.iterator(); iterator
				.hasNext();) {
			CellEditorListener listener = iterator.next();
			listener.editingStopped(event);
		}
		return true;
	}

	@Override
	public void cancelCellEditing() {
		ChangeEvent event = new ChangeEvent(this);
		for (Iterator<CellEditorListener> iterator = listeners.iterator(); iterator
				.hasNext();) {
			CellEditorListener listener = iterator.next();
			listener.editingCanceled(event);
		}
	}

	@Override
	public void addCellEditorListener(CellEditorListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeCellEditorListener(CellEditorListener listener) {
		listeners.remove(listener);
	}
}
