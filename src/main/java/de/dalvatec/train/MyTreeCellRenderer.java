package de.dalvatec.train;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the training plan tree with one icon per kind of row: milestones, training units and
 * the nodes that hold units (weeks and the plan itself).
 */
class MyTreeCellRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = 2690423950120934471L;

    private ImageIcon milestoneIcon;
    private ImageIcon dayIcon;
    private ImageIcon nodeIcon;

    MyTreeCellRenderer(ImageIcon milestoneIcon, ImageIcon dayIcon, ImageIcon nodeIcon) {
	this.milestoneIcon = milestoneIcon;
	this.dayIcon = dayIcon;
	this.nodeIcon = nodeIcon;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
	    int row, boolean hasFocus) {
	// super sets the text, colours and default icon first; only the icon is replaced afterwards.
	super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	// Every node must be a TrainNode. The milestone test comes first, so a milestone that is a
	// leaf gets the milestone icon.
	if (((TrainNode) value).getEntry().isMilestone())
	    setIcon(milestoneIcon);
	else if (leaf)
	    setIcon(dayIcon);
	else
	    setIcon(nodeIcon);
	return this;
    }
}
