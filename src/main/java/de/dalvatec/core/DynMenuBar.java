/*
 * Builds a Swing menu bar from localized resource strings. The constructor splits the bundle entry
 * for the given name into menu keys, and createMenu splits each key's entry into item keys, adding
 * separators and recursing into submenus. createMenuItem makes each leaf item and wires it to the
 * Action found in the supplied table. Each leaf is also stored by its key in items, so callers can
 * later look items up, select them or enable them.
 */
package de.dalvatec.core;

import de.dalvatec.resource.Localizer;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;

public class DynMenuBar extends JMenuBar {
	private static final long serialVersionUID = -8519547642253720800L;
	private Hashtable items;
	private Hashtable commands;
	/**
	 * Static, so every instance uses the Localizer passed to the most recently constructed bar.
	 */
	private static Localizer local;

	private static final String imageSuffix = "Image";
	private static final String labelSuffix = "Label";
	private static final String actionSuffix = "Action";
	private static final String flagSuffix = "Flags";

	public DynMenuBar(Localizer local, String name, Hashtable actions) {
		DynMenuBar.local = local;
		commands = actions;
		items = new Hashtable();
		StringTokenizer tok = new StringTokenizer(local.getBundleStr(name));
		while (tok.hasMoreTokens()) {
			JMenu menu = createMenu(tok.nextToken());
			if (menu != null)
				add(menu);
		}
	}

	private JMenuItem createMenuItem(String cmd) {
		JMenuItem mi;
		// No Flags entry gives a plain item, RadioButtonOn or RadioButtonOff a selected or
		// unselected radio item, and CheckBoxOff an unselected check box. Any other flag value
		// gives a selected check box.
		String flag = local.getDynMenuStr(cmd + flagSuffix);
		if (flag == null)
			mi = new JMenuItem(local.getDynMenuStr(cmd + labelSuffix));
		else if (flag.equals("RadioButtonOn"))
			mi = new JRadioButtonMenuItem(local
					.getDynMenuStr(cmd + labelSuffix), true);
		else if (flag.equals("RadioButtonOff"))
			mi = new JRadioButtonMenuItem(local
					.getDynMenuStr(cmd + labelSuffix));
		else if (flag.equals("CheckBoxOff"))
			mi = new JCheckBoxMenuItem(local
					.getDynMenuStr(cmd + labelSuffix), false);
		else
			mi = new JCheckBoxMenuItem(local
					.getDynMenuStr(cmd + labelSuffix), true);

		ImageIcon ic = local.getDynToolImageIcon(cmd + imageSuffix);
		if (ic != null) {
			mi.setHorizontalTextPosition(SwingConstants.RIGHT);
			mi.setIcon(ic);
		}

		// Without an Action entry the key itself becomes the action command. If commands has no
		// Action for it, the item stays disabled but is still registered in items.
		String astr = local.getDynMenuStr(cmd + actionSuffix);
		if (astr == null)
			astr = cmd;

		mi.setActionCommand(astr);
		Action a = (Action) commands.get(astr);
		if (a != null) {
			mi.addActionListener(a);
			mi.setEnabled(a.isEnabled());
		} else
			mi.setEnabled(false);
		items.put(cmd, mi);
		return mi;
	}

	private JMenu createMenu(String key) {
		JMenu menu = new JMenu(local.getBundleStr(key + labelSuffix));
		StringTokenizer tok = new StringTokenizer(local.getBundleStr(key));
		while (tok.hasMoreTokens()) {
			String str = tok.nextToken();
			// A "-" token adds a separator. A token with its own dyn-menu string is built as a
			// nested submenu, and any other token as a leaf item.
			if (str.equals("-"))
				menu.addSeparator();
			else if (local.getDynMenuStr(str) == null)
				menu.add(createMenuItem(str));
			else
				menu.add(createMenu(str));
		}
		return menu;
	}

	public void setItemSelected(String name, boolean value) {
		((JMenuItem) items.get(name)).setSelected(value);
	}

	/**
	 * Returns null for unknown keys and for submenu keys, since only leaf items are stored.
	 */
	public JMenuItem getItemByName(String name) {
		return (JMenuItem) items.get(name);
	}

	public void selectMenu(String name) {
		selectMenu(name, true);
	}

	public void deselectMenu(String name) {
		selectMenu(name, false);
	}

	/**
	 * Matches top-level menus by their displayed label rather than their key, and changes only the
	 * first match. If nothing matches, nothing changes.
	 */
	private void selectMenu(String name, boolean value) {
		int m = getComponentCount();
		for (int i = 0; i < m; i++) {
			if (((JMenu) getComponent(i)).getText().equals(name)) {
				int m2 = ((JMenu) getComponent(i)).getMenuComponentCount();
				for (int j = 0; j < m2; j++) {
					((JMenu) getComponent(i)).getMenuComponent(j).setEnabled(
							value);
				}
				return;
			}
		}
	}
}
/*EOF*/
