package de.dalvatec.gpsviewer.overlays;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node of the overlay tree: a folder (which allows children) or an overlay.
 */
public class OverlayTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = -6010476722389914357L;

	/** Creates a folder
	 * @param folderName name of the folder
	 */
	public OverlayTreeNode(String folderName) {
		// The folder name is the user object, so DefaultMutableTreeNode shows it as the node's
		// text.
		super(folderName, true);
	}

	/** Creates a node holding an overlay
	 * @param overlay the overlay
	 * @param allowsChildren true for a folder
	 */
	public OverlayTreeNode(Overlay overlay, boolean allowsChildren) {
		super(overlay, allowsChildren);
	}
}
