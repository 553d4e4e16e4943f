package de.dalvatec.train;

import javax.swing.tree.TreeModel;

/**
 * A tree model whose nodes also carry column values, shown by JTreeTable. The column whose class
 * is TreeTableModel shows the tree itself.
 */
public interface TreeTableModel extends TreeModel {

    public int getColumnCount();

    public String getColumnName(int column);

    /**
     * Return TreeTableModel.class for the column that should show the tree.
     */
    public Class getColumnClass(int column);

    /**
     * node is a node of this tree, not a table row index.
     */
    public Object getValueAt(Object node, int column);

    public boolean isCellEditable(Object node, int column);

    public void setValueAt(Object aValue, Object node, int column);
}
