package de.dalvatec.gpsviewer.overlays;

import de.dalvatec.core.BxpPanel;
import de.dalvatec.gps.Track;
import de.dalvatec.gpsviewer.GPSViewer;
import de.dalvatec.gpsviewer.MapPanel;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.util.Trace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Manages the overlays of the GPS viewer: track files shown over the map in the overlay colour.
 * The overlay list (OverlayData) is a tree of folders and overlays, edited in the manager window;
 * a checked overlay is shown. Overlay names can be dragged from the tree onto the viewer, which
 * then opens the file as its track.
 */
public class OverlayManager {
	private GPSViewer viewer;
	private MapPanel map;
	private boolean touchOptimized;
	private Settings settings;
	private Localizer local;

	private OverlayDataModel data;
	private OverlayTreeNode top = null;
	private DefaultTreeModel treeModel = null;
	private JFrame window = null;
	private JTree tree;
	/** the shown overlays by file */
	private Map<String, Track> overlays = new LinkedHashMap<String, Track>();

	public OverlayManager(GPSViewer viewer, MapPanel map, boolean touchOptimized, Settings settings, Localizer local) {
		this.viewer = viewer;
		this.map = map;
		this.touchOptimized = touchOptimized;
		this.settings = settings;
		this.local = local;
	}

	/** loads the overlay list on first use */
	private DefaultTreeModel getTreeModel() {
		// data, top and treeModel are created together here. overlaysChanged reads top and data
		// and is only reached through the listener added below.
		if (treeModel == null) {
			data = new OverlayData(local, settings.getDataDirectory());
			top = new OverlayTreeNode(local.getBundleStr("gps.overlayLabel"));
			data.loadOverlays(top, settings);
			// With asksAllowsChildren, a node is a folder by getAllowsChildren. An empty folder
			// still shows as a folder, and overlays are created with false.
			treeModel = new DefaultTreeModel(top, true);
			// every change (check box, rename, insert, remove) updates the map and the stored list
			treeModel.addTreeModelListener(new TreeModelListener() {
				public void treeNodesChanged(TreeModelEvent e) {
					overlaysChanged();
				}

				public void treeNodesInserted(TreeModelEvent e) {
					overlaysChanged();
				}

				public void treeNodesRemoved(TreeModelEvent e) {
					overlaysChanged();
				}

				public void treeStructureChanged(TreeModelEvent e) {
					overlaysChanged();
				}
			});
		}
		return treeModel;
	}

	/** shows the checked overlays and saves the list */
	private void overlaysChanged() {
		// Built fresh on every change. Tracks already read are reused by file, and unchecked ones
		// are dropped from the map. A file listed twice is read only once.
		Map<String, Track> shown = new LinkedHashMap<String, Track>();
		List<Overlay> entries = new ArrayList<Overlay>();
		Enumeration<TreeNode> nodes = top.preorderEnumeration();
		while (nodes.hasMoreElements()) {
			OverlayTreeNode node = (OverlayTreeNode) nodes.nextElement();
			if (node.getUserObject() instanceof Overlay) {
				Overlay ovl = (Overlay) node.getUserObject();
				// The path is set again on every change, so a moved overlay or a renamed folder is
				// stored with its current folder.
				ovl.setPath(getPath(node));
				entries.add(ovl);
				if (ovl.isSelected()) {
					Track t = overlays.get(ovl.getUrl());
					if (t == null) {
						t = viewer.trackManager.readTrackFromFile(ovl.getUrl(), true);
					}
					shown.put(ovl.getUrl(), t);
				}
			}
		}
		overlays = shown;
		map.showOverlays(overlays);
		// Every tree event writes the whole list, a check box toggle included.
		data.saveOverlays(entries, settings);
	}

	/** @return the folder path of a node below the root, e.g. "a/b" */
	private String getPath(OverlayTreeNode node) {
		String path = "";
		// Walks up to the hidden root but leaves it out. For root > a > b > overlay the result is
		// "a/b", and an overlay directly under the root gets "".
		for (TreeNode n = node.getParent(); n != null && n != top; n = n.getParent()) {
			path = ((OverlayTreeNode) n).getUserObject() + (path.length() > 0 ? "/" + path : "");
		}
		return path;
	}

	/** @return the overlay node with that name, or null */
	private OverlayTreeNode findNode(String name, String url) {
		Enumeration<TreeNode> nodes = ((OverlayTreeNode) getTreeModel().getRoot()).preorderEnumeration();
		while (nodes.hasMoreElements()) {
			OverlayTreeNode node = (OverlayTreeNode) nodes.nextElement();
			if (node.getUserObject() instanceof Overlay) {
				Overlay ovl = (Overlay) node.getUserObject();
				// A match by name or by file is enough, and the first hit in preorder is returned.
				if ((name != null && name.equals(ovl.getName())) || (url != null && url.equals(ovl.getUrl()))) {
					return node;
				}
			}
		}
		return null;
	}

	/** @return the selected folder of the manager window, or the root */
	private OverlayTreeNode getSelectedFolder() {
		if (tree != null && tree.getSelectionPath() != null) {
			OverlayTreeNode node = (OverlayTreeNode) tree.getSelectionPath().getLastPathComponent();
			// With an overlay selected, the new entry goes into that overlay's folder.
			return node.getAllowsChildren() ? node : (OverlayTreeNode) node.getParent();
		}
		return top;
	}

	/** adds an overlay to the list (or checks it, if its file is listed already)
	 * @param name name of the overlay
	 * @param file the track file
	 * @param show true, if the overlay is to be shown
	 */
	public void addOverlay(String name, String file, boolean show) {
		int traceHandle = Trace.entry(2, "OverlayManager.addOverlay()", file);
		DefaultTreeModel model = getTreeModel();
		// Overlays are unique by file. For a listed file the old name is kept, and only the show
		// flag is replaced.
		OverlayTreeNode node = findNode(null, file);
		if (node != null) {
			node.setUserObject(new Overlay(((Overlay) node.getUserObject()).getName(), file, show));
			model.nodeChanged(node);
		}
		else {
			OverlayTreeNode folder = getSelectedFolder();
			// Appended as the last child of the selected folder. With the window closed, tree is
			// null and the root is used.
			model.insertNodeInto(new OverlayTreeNode(new Overlay(name, file, show), false), folder, folder.getChildCount());
		}
		Trace.exit(traceHandle);
	}

	/** @return the file of the overlay with this name, or null */
	public String getFilenameByNode(String nodeName) {
		OverlayTreeNode node = findNode(nodeName, null);
		return node != null ? ((Overlay) node.getUserObject()).getUrl() : null;
	}

	/** @return the shown overlays by file */
	public Map<String, Track> getOverlays() {
		return overlays;
	}

	/** chooses a track file and shows it as overlay */
	public void openTrack() {
		BxpFileChooser chooser = new BxpFileChooser(settings.getImpGpsDir());
		BxpPanel.createExtChooser(chooser, 2, settings.getGpsImpExt());
		// Dialogs belong to the manager window while it is open.
		Component parent = window != null ? window : viewer;
		if (chooser.showOpenDialog(parent, touchOptimized) == JFileChooser.APPROVE_OPTION) {
			try {
				// The canonical path is the key, so the same file reached by different paths is
				// found again by addOverlay. getCanonicalPath may throw the IOException handled
				// below.
				addOverlay(chooser.getSelectedFile().getName(), chooser.getSelectedFile().getCanonicalPath(), true);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(parent, local.getBundleStr("errorRead") + chooser.getSelectedFile().getName(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/** opens the manager window */
	public void manageOverlays() {
		// Only one manager window exists. A second call brings it to the front.
		if (window != null) {
			window.toFront();
			return;
		}
		tree = new JTree(getTreeModel());
		// The root stays hidden, and root handles let the top-level folders be opened.
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setEditable(true);
		tree.setCellEditor(new OverlayCellEditor(tree, local.getBundleStr("gps.overlayTooltip")));
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 3340914722167312624L;

			public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				Object obj = ((OverlayTreeNode) value).getUserObject();
				if (obj instanceof Overlay) {
					// Overlays are drawn as check boxes, and a new box is created on each call.
					JCheckBox box = new JCheckBox(((Overlay) obj).getName(), ((Overlay) obj).isSelected());
					box.setOpaque(false);
					return box;
				}
				return super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, hasFocus);
			}
		});
		// a dragged overlay is its name, the viewer looks up its file
		tree.setDragEnabled(true);
		tree.setTransferHandler(new TransferHandler() {
			private static final long serialVersionUID = -5284962658836536224L;

			public int getSourceActions(JComponent c) {
				return COPY;
			}

			protected Transferable createTransferable(JComponent c) {
				TreePath path = tree.getSelectionPath();
				// With no selection no transferable is made, so nothing is dragged.
				return path != null ? new StringSelection(path.getLastPathComponent().toString()) : null;
			}
		});

		JPanel buttons = new JPanel();
		buttons.add(new JButton(new AbstractAction(local.getBundleStr("gps.overlayAdd")) {
			private static final long serialVersionUID = -4592216226446327390L;

			public void actionPerformed(ActionEvent e) {
				openTrack();
			}
		}));
		buttons.add(new JButton(new AbstractAction(local.getBundleStr("gps.overlayFolder")) {
			private static final long serialVersionUID = 5869637567432806112L;

			public void actionPerformed(ActionEvent e) {
				String name = JOptionPane.showInputDialog(window, local.getBundleStr("gps.overlayFolder"));
				if (name != null && name.trim().length() > 0) {
					OverlayTreeNode folder = getSelectedFolder();
					treeModel.insertNodeInto(new OverlayTreeNode(name.trim()), folder, folder.getChildCount());
				}
			}
		}));
		buttons.add(new JButton(new AbstractAction(local.getBundleStr("gps.overlayRemove")) {
			private static final long serialVersionUID = -2467081950003683519L;

			public void actionPerformed(ActionEvent e) {
				TreePath path = tree.getSelectionPath();
				// The root can never be removed.
				if (path != null && path.getLastPathComponent() != top) {
					treeModel.removeNodeFromParent((OverlayTreeNode) path.getLastPathComponent());
				}
			}
		}));
		buttons.add(new JButton(new AbstractAction(local.getBundleStr("gps.close")) {
			private static final long serialVersionUID = 2446046412405328466L;

			public void actionPerformed(ActionEvent e) {
				closeWindow();
			}
		}));

		window = new JFrame(local.getBundleStr("gps.overlayLabel"));
		window.setIconImage(viewer.getIconImage());
		window.getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
		window.getContentPane().add(buttons, BorderLayout.SOUTH);
		// Opens 50 pixels right of and below the viewer's corner, 400 by 500 pixels.
		window.setBounds(viewer.getX() + 50, viewer.getY() + 50, 400, 500);
		window.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeWindow();
			}
		});
		window.setVisible(true);
	}

	/** closes the manager window */
	public void closeWindow() {
		if (window != null) {
			window.dispose();
			// Reset so the next manageOverlays builds a new window, and getSelectedFolder falls
			// back to the root.
			window = null;
			tree = null;
		}
	}
}
