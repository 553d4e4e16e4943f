package de.dalvatec.train;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * A table over a TreeTableModel: the column of class TreeTableModel shows a JTree, the other
 * columns the values of the node in each row. The rows are the visible rows of the tree, and tree
 * and table share one selection. The model fires no events; updateUI rebuilds the tree's rows
 * from it.
 */
public class JTreeTable extends JTable {

    private static final long serialVersionUID = -3415307420283370553L;

    private TreeTableCellRenderer tree;

    public JTreeTable(TreeTableModel treeTableModel) {
	super();
	tree = new TreeTableCellRenderer(treeTableModel);
	super.setModel(new TreeTableModelAdapter(treeTableModel));

	SelectionWrapper selection = new SelectionWrapper();
	tree.setSelectionModel(selection);
	setSelectionModel(selection.getListSelectionModel());

	setDefaultRenderer(TreeTableModel.class, tree);
	setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
	// No grid and no spacing, so the tree's lines run on from row to row.
	setShowGrid(false);
	setIntercellSpacing(new Dimension(0, 0));
	setRowHeight(18);
    }

    public JTree getTree() {
	return tree;
    }

    /**
     * Tree and table rows must have the same height.
     */
    @Override
    public void setRowHeight(int rowHeight) {
	super.setRowHeight(rowHeight);
	if (tree != null && tree.getRowHeight() != rowHeight)
	    tree.setRowHeight(getRowHeight());
    }

    /**
     * The tree is as high as the whole table; for each cell it is moved up so that the row to be
     * drawn lies in the cell.
     */
    class TreeTableCellRenderer extends JTree implements TableCellRenderer {

	private static final long serialVersionUID = 4317569620935393385L;

	private int visibleRow;

	TreeTableCellRenderer(TreeTableModel model) {
	    super(model);
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
	    super.setBounds(x, 0, w, JTreeTable.this.getHeight());
	}

	@Override
	public void paint(Graphics g) {
	    g.translate(0, -visibleRow * getRowHeight());
	    super.paint(g);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
		int row, int column) {
	    setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
	    visibleRow = row;
	    return this;
	}
    }

    /**
     * Mouse events on the tree column go to the tree, which expands, collapses and selects; the
     * cell itself is never edited.
     */
    class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1398746052312764410L;

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
	    return tree;
	}

	public Object getCellEditorValue() {
	    return null;
	}

	@Override
	public boolean isCellEditable(EventObject e) {
	    if (e instanceof MouseEvent) {
		MouseEvent me = (MouseEvent) e;
		for (int column = getColumnCount() - 1; column >= 0; column--) {
		    if (getColumnClass(column) == TreeTableModel.class) {
			tree.dispatchEvent(new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(),
				me.getX() - getCellRect(0, column, true).x, me.getY(), me.getClickCount(), me.isPopupTrigger(),
				me.getButton()));
			break;
		    }
		}
	    }
	    return false;
	}
    }

    /**
     * The table's view of the tree: one row per visible tree row.
     */
    class TreeTableModelAdapter extends AbstractTableModel {

	private static final long serialVersionUID = -2517936284910453722L;

	private TreeTableModel treeTableModel;

	TreeTableModelAdapter(TreeTableModel treeTableModel) {
	    this.treeTableModel = treeTableModel;
	    // Expanding and collapsing change the rows. fireTableRowsInserted/Deleted would move the
	    // shared selection a second time, so the whole table is refreshed.
	    tree.addTreeExpansionListener(new TreeExpansionListener() {
		public void treeExpanded(TreeExpansionEvent event) {
		    delayedFireTableDataChanged();
		}

		public void treeCollapsed(TreeExpansionEvent event) {
		    delayedFireTableDataChanged();
		}
	    });
	}

	/**
	 * Runs after the tree has laid out its rows. The refresh clears the shared selection, so the
	 * tree's selected paths are put back.
	 */
	private void delayedFireTableDataChanged() {
	    SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    TreePath[] paths = tree.getSelectionPaths();
		    fireTableDataChanged();
		    tree.setSelectionPaths(paths);
		}
	    });
	}

	public int getColumnCount() {
	    return treeTableModel.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
	    return treeTableModel.getColumnName(column);
	}

	@Override
	public Class getColumnClass(int column) {
	    return treeTableModel.getColumnClass(column);
	}

	public int getRowCount() {
	    return tree.getRowCount();
	}

	private Object nodeForRow(int row) {
	    return tree.getPathForRow(row).getLastPathComponent();
	}

	public Object getValueAt(int row, int column) {
	    return treeTableModel.getValueAt(nodeForRow(row), column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
	    return treeTableModel.isCellEditable(nodeForRow(row), column);
	}

	/**
	 * A value may change the sums of the parent rows, so all rows are redrawn.
	 */
	@Override
	public void setValueAt(Object value, int row, int column) {
	    treeTableModel.setValueAt(value, nodeForRow(row), column);
	    fireTableRowsUpdated(0, getRowCount() - 1);
	}
    }

    /**
     * Tree selection model whose row selection is the table's selection model: a change on either
     * side shows on the other. The flag keeps the two updates from calling each other.
     */
    class SelectionWrapper extends DefaultTreeSelectionModel {

	private static final long serialVersionUID = -6512458133190346203L;

	private boolean updatingListSelectionModel;

	SelectionWrapper() {
	    listSelectionModel.addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
		    updateSelectedPathsFromSelectedRows();
		}
	    });
	}

	ListSelectionModel getListSelectionModel() {
	    return listSelectionModel;
	}

	@Override
	public void resetRowSelection() {
	    if (!updatingListSelectionModel) {
		updatingListSelectionModel = true;
		try {
		    super.resetRowSelection();
		} finally {
		    updatingListSelectionModel = false;
		}
	    }
	}

	private void updateSelectedPathsFromSelectedRows() {
	    if (!updatingListSelectionModel) {
		updatingListSelectionModel = true;
		try {
		    clearSelection();
		    int max = listSelectionModel.getMaxSelectionIndex();
		    for (int row = listSelectionModel.getMinSelectionIndex(); row >= 0 && row <= max; row++) {
			TreePath path = tree.getPathForRow(row);
			if (listSelectionModel.isSelectedIndex(row) && path != null)
			    addSelectionPath(path);
		    }
		} finally {
		    updatingListSelectionModel = false;
		}
	    }
	}
    }
}
