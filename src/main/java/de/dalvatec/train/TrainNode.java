/*
 * A node of the training plan tree that wraps a TrainEntry and keeps its children sorted by date.
 * Adding or removing a child node adds or subtracts that child's area values in this node's own
 * entry, so a parent carries its children's totals.
 */
package de.dalvatec.train;

import java.util.Vector;

class TrainNode {

    TrainEntry entry;
    Vector children;
    TrainNode parent = null;

    public TrainNode(TrainEntry entry) {
	this.entry = entry;
	children = new Vector();
    }

    @Override
    public String toString() {
	return this.entry.getName();
    }

    public TrainEntry getEntry() {
	return entry;
    }

    protected Vector getChildren() {
	return children;
    }

    public int getChildCount() {
	return children.size();
    }

    private void setParent(TrainNode p) {
	this.parent = p;
    }

    public TrainNode getParent() {
	return parent;
    }

    public void removeChild(int idx) {
	children.removeElementAt(idx);
    }

    public void removeChild(TrainNode node) {
	for (int i = 0; i < TrainPlanModel.getAreaVal().length; i++) {
	    this.entry.subTrainArea(TrainPlanModel.getAreaVal()[i], node.getEntry().getTrainArea(TrainPlanModel.getAreaVal()[i]));
	}
	children.remove(node);
    }

    public void addChild(TrainNode node) {
	int idx = 0;
	node.setParent(this);

	// sort in
	for (int i = 0; i < this.children.size(); i++) {
	    // The new node goes after every child whose date is not later, so nodes with equal dates
	    // keep their insertion order.
	    TrainNode tmpNode = (TrainNode) this.children.elementAt(i);
	    if (tmpNode.getEntry().getCalendar().after(node.getEntry().getCalendar()))
		break;
	    idx++;
	}

	// Only this node's entry receives the child's values; ancestors further up are not changed
	// here.
	for (int i = 0; i < TrainPlanModel.getAreaVal().length; i++) {
	    this.entry.addTrainArea(TrainPlanModel.getAreaVal()[i], node.getEntry().getTrainArea(TrainPlanModel.getAreaVal()[i]));
	}
	this.children.insertElementAt(node, idx);
    }

    public TrainNode getChild(int i) {
	return (TrainNode) children.elementAt(i);
    }

    public Vector<String> getMilestones() {
	Vector<String> msVec = new Vector<String>();
	for (int i = 0; i < this.children.size(); i++) {
	    TrainNode tmpNode = (TrainNode) this.children.elementAt(i);
	    if (tmpNode.getEntry().isMilestone()) {
		String msName = tmpNode.getEntry().getSectionName();
		int pos1 = msName.indexOf(" ");
		int pos2 = msName.indexOf("-");
		// Keeps the text between the first space and the first hyphen of the section name, then
		// appends "-" and the comment when one exists. TrainGraphic.setMilestoneDate reads this
		// form back.
		msName = msName.substring(pos1 + 1, pos2);
		if (tmpNode.getEntry().getComment() != null && tmpNode.getEntry().getComment().length() > 0) {
		    msName += "-" + tmpNode.getEntry().getComment();

		}
		msVec.addElement(msName);
	    }
	}
	return msVec;
    }
}
