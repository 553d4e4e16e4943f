package de.dalvatec.train;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of a TreeTableModel: keeps the root and the listeners and gives the tree parts that do not
 * depend on the kind of node. Subclasses give the children and the column values.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {

    /**
     * Set once by the constructor; nothing in this class replaces it later.
     */
    protected Object root;
    protected EventListenerList listenerList = new EventListenerList();

    public AbstractTreeTableModel(Object root) {
	this.root = root;
    }

    public Object getRoot() {
	return root;
    }

    /**
     * Returns -1 when child is not a child of parent.
     */
    public int getIndexOfChild(Object parent, Object child) {
	// getChildCount is read again on every pass. Children are compared with equals, so with two
	// equal children the first index is returned.
	for (int i = 0; i < getChildCount(parent); i++) {
	    if (getChild(parent, i).equals(child))
		return i;
	}
	return -1;
    }

    /**
     * The tree is not edited in place; values change through setValueAt.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    /**
     * Listeners are kept under TreeModelListener.class, so subclasses reach them with
     * listenerList.getListeners(TreeModelListener.class).
     */
    public void addTreeModelListener(TreeModelListener l) {
	listenerList.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
	listenerList.remove(TreeModelListener.class, l);
    }
}
