package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.ui.WindowClosingOnEsc;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The modal settings dialog: the items ({@link SettingsTab}s) in groups in a tree on the left, the
 * chosen item on the right. OK saves every item and the settings file, Cancel drops the changes.
 * Position, size, divider and the expanded groups are kept in the settings history.
 */
public class SettingsDialog extends JDialog implements WindowClosingOnEsc {

	private static final long serialVersionUID = 6190383227424506331L;

	/**
	 * Keys of the groups; the bundle key of a group's name is "settings.Item." + key, and the
	 * expanded state holds the keys in quotes, as the default of the settings history does.
	 */
	private static final String[] GROUPS = { "GeneralTab", "EquipmentTab", "ClientTab", "TechnicalTab" };

	private static Localizer local;
	private Settings settings;
	/**
	 * A tab's index here is also its card name, so card "i" shows tabs.get(i).
	 */
	private Vector<SettingsTab> tabs = new Vector<SettingsTab>();
	/**
	 * groupNodes.get(g) is the node of GROUPS[g]; close() relies on that order.
	 */
	private Vector<DefaultMutableTreeNode> groupNodes = new Vector<DefaultMutableTreeNode>();
	private JTree tree;
	private JSplitPane splitPane;
	private JPanel cards;
	/** The change logs of the tabs after OK, null otherwise. */
	private Vector<Hashtable<String, String>> changeLogs;

	/**
	 * Shows the dialog and waits until it is closed.
	 *
	 * @param parent component the dialog belongs to
	 * @param item localised name of the item to show (a tab's title), null for the first item
	 * @return the change logs of the tabs (one entry per tab, null entries allowed) after OK, null
	 *         after Cancel
	 */
	public static Vector<Hashtable<String, String>> showDialog(Component parent, String item) {
		Settings settings = null;
		// Without a signed-in user (the GPS viewer alone) the settings of the default home are used.
		try {
			settings = DalvaTec.getSettings();
		} catch (RuntimeException e) {
			// no user signed in
		}
		if (settings == null) {
			settings = new Settings(null);
		}
		SettingsDialog dialog = new SettingsDialog((Window) UIUtils.getBestDialogParent(parent), settings, item);
		dialog.setVisible(true);
		// Reached only after the dialog is disposed, since it is application modal; changeLogs
		// stays null unless OK was pressed.
		return dialog.changeLogs;
	}

	private SettingsDialog(Window owner, Settings settings, String item) {
		// Application modal, so setVisible in showDialog blocks until the dialog is disposed.
		super(owner, ModalityType.APPLICATION_MODAL);
		this.settings = settings;
		local = Settings.getLocal();
		setTitle(local.getBundleStr("optionsLabel"));

		// Needs one row per entry of GROUPS, in the same order, or the loop below runs past the
		// rows.
		SettingsTab[][] items = { { new LookAndFeelSettingsTab(settings), new ColorSettingsTab(settings) },
		        { new DeviceSettingsTab(settings), new GPSDeviceSettingsTab(settings) },
		        { new ActivitySettingsTab(settings), new TrainzoneSettingsTab(settings) },
		        { new BrowserSettingsTab(settings), new GPSViewerSettingsTab(settings) } };

		// Every panel is built now, since a tab can save only after its panel exists.
		cards = new JPanel(new CardLayout());
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		DefaultMutableTreeNode selected = null;
		for (int g = 0; g < GROUPS.length; g++) {
			DefaultMutableTreeNode group = new DefaultMutableTreeNode(local.getBundleStr("settings.Item." + GROUPS[g]));
			root.add(group);
			groupNodes.add(group);
			for (int i = 0; i < items[g].length; i++) {
				SettingsTab tab = items[g][i];
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(tab);
				group.add(node);
				// Card names are the running count "0", "1", ..., so each matches the tab's index
				// in tabs.
				cards.add(new JScrollPane(tab.createSettingsPanel()), String.valueOf(tabs.size()));
				tabs.add(tab);
				// the first item, unless an item has the name asked for
				if (selected == null || tab.getTitle().equals(item)) {
					// A later match overwrites an earlier one, so of two tabs with the title asked
					// for, the last one is shown.
					selected = node;
				}
			}
		}

		tree = new JTree(root);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = -5349120733614869406L;

			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			        boolean leaf, int row, boolean hasFocus) {
				// Group nodes keep the default text; tab nodes get their title here, and their
				// icon only when getIcon is not null.
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				Object obj = ((DefaultMutableTreeNode) value).getUserObject();
				if (obj instanceof SettingsTab) {
					setText(((SettingsTab) obj).getTitle());
					if (((SettingsTab) obj).getIcon() != null) {
						setIcon(((SettingsTab) obj).getIcon());
					}
				}
				return this;
			}
		});
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// Group nodes hold a String, so selecting a group leaves the current card in
				// place.
				Object obj = ((DefaultMutableTreeNode) e.getPath().getLastPathComponent()).getUserObject();
				if (obj instanceof SettingsTab) {
					((CardLayout) cards.getLayout()).show(cards, String.valueOf(tabs.indexOf(obj)));
				}
			}
		});
		for (int g = 0; g < GROUPS.length; g++) {
			// The keys are matched with their quotes, so a key that is part of another key does
			// not count.
			if (settings.getSettingsDlgExpandedState().contains("\"" + GROUPS[g] + "\"")) {
				tree.expandPath(new TreePath(groupNodes.get(g).getPath()));
			}
		}
		// selected cannot be null here, since every row of items holds at least one tab.
		TreePath path = new TreePath(selected.getPath());
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), cards);
		splitPane.setDividerLocation(settings.getSettingsDlgDividerLocation());

		JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okPressed();
			}
		});
		JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		JPanel buttons = ButtonBarFactory.buildOKCancelBar(ok, cancel);
		buttons.setBorder(Borders.BUTTON_BAR_GAP_BORDER);

		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(Borders.DIALOG_BORDER);
		content.add(splitPane, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(ok);
		UIUtils.registerForClosing(this);
		// Closing by the window frame also goes through close(), so position, size, divider and
		// groups are kept whichever way the dialog is left.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		setLocation(settings.getSettingsDlgLocation());
		setSize(settings.getSettingsDlgSize());
	}

	/**
	 * Saves every tab and the settings file, keeps the change logs and closes the dialog.
	 */
	private void okPressed() {
		// Created only on OK, so showDialog can tell OK from Cancel by null.
		changeLogs = new Vector<Hashtable<String, String>>();
		for (int i = 0; i < tabs.size(); i++) {
			// Each tab writes into the shared settings object; the file is written once more after
			// all tabs, so the values of every tab end up in it.
			tabs.get(i).saveSettings();
			// One entry per tab in tab order, null for tabs without a change log.
			changeLogs.add(tabs.get(i).getChangeLog());
		}
		settings.saveSettings();
		close();
	}

	/**
	 * Keeps position, size, divider and expanded groups and closes the dialog; without OK before,
	 * the changes are dropped.
	 */
	@Override
	public void close() {
		Vector<String> expanded = new Vector<String>();
		for (int g = 0; g < GROUPS.length; g++) {
			if (tree.isExpanded(new TreePath(groupNodes.get(g).getPath()))) {
				// Stored with quotes, the form the constructor looks for.
				expanded.add("\"" + GROUPS[g] + "\"");
			}
		}
		settings.setSettingsDlgExpandedState(expanded);
		settings.setSettingsDlgDividerLocation(splitPane.getDividerLocation());
		settings.setSettingsDlgLocation(getLocation());
		settings.setSettingsDlgSize(getSize());
		dispose();
	}
}
