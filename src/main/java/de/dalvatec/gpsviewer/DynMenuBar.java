package de.dalvatec.gpsviewer;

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

/**
 * Dynamic menu bar. A new menu bar configurations can be created by modify the resource files.
 *
 */
class DynMenuBar extends JMenuBar
{
  private static final long serialVersionUID = 6161040016080454267L;
  
  /** Menu Item. */
  private Hashtable items;
  /** Commands. */
  private Hashtable commands;
  /** Locale strings. */
  private Localizer local;
  /** Bundle suffix string for image. */
  private static final String imageSuffix = "Image";
  /** Bundle suffix string for label. */
  private static final String labelSuffix = "Label";
  /** Bundle suffix string for action. */
  private static final String actionSuffix = "Action";
  /** Bundle suffix string for flags. */
  private static final String flagSuffix = "Flags";


  /**
   * Creates a new dynamic menu bar.
   * 
   * @param local list of localized menu strings
   * @param menuString name of menu description
   * @param cmds list of menu actions (commands)
   */
  DynMenuBar(Localizer local, String menuString, Hashtable cmds)
  {
    this.local = local;
    this.commands = cmds;
    items = new Hashtable();
    
    // Each whitespace-separated token in the menu description names one top-level menu. The tokens
    // are added in the order they appear.
    StringTokenizer menuTokens = new StringTokenizer(local.getBundleStr(menuString));
    while (menuTokens.hasMoreTokens())
    {
      JMenu m = createMenu(menuTokens.nextToken());
      if (m != null)
        this.add(m);
    } 
  }


  /**
   * Creates a new menu item according to the menu item code.
   * 
   * @param menuItem code of menu item
   * @return created menu item
   */
  private JMenuItem createMenuItem(String menuItem)
  {
    String command = menuItem;
    String itemFlag = local.getDynMenuStr(menuItem + flagSuffix);
    JMenuItem item;
    
    if (itemFlag == null)
    {
      item = new JMenuItem(local.getDynMenuStr(menuItem + labelSuffix));
    }
    else if (itemFlag.equals("RadioButtonOn"))
    {
      item = new JRadioButtonMenuItem(local.getDynMenuStr(menuItem + labelSuffix), true);
    }
    else if (itemFlag.equals("RadioButtonOff"))
    {
      item = new JRadioButtonMenuItem(local.getDynMenuStr(menuItem + labelSuffix));
    }
    else if (itemFlag.equals("CheckBoxOff"))
    {
      item = new JCheckBoxMenuItem(local.getDynMenuStr(menuItem + labelSuffix), false);
    }
    else
    {
      item = new JCheckBoxMenuItem(local.getDynMenuStr(menuItem + labelSuffix), true);
    }
    
    ImageIcon im = local.getDynToolImageIcon(menuItem + imageSuffix);
    if (im != null)
    {
      // Text goes to the right of the icon only when an icon exists.
      item.setHorizontalTextPosition(SwingConstants.RIGHT);
      item.setIcon(im);
    }
    
    String actionString = local.getDynMenuStr(menuItem + actionSuffix);
    // Without an explicit action entry, the item code itself is the action command and the lookup
    // key for commands.
    if (actionString == null)
      actionString = command;
    
    item.setActionCommand(actionString);
    
    // Without a matching action the item stays in the menu but is disabled. With one, it starts
    // with the action's enabled state.
    Action action = (Action) commands.get(actionString);
    if (action != null)
    {
      item.addActionListener(action);
      item.setEnabled(action.isEnabled());
    }
    else
    {
      item.setEnabled(false);
    }
    
    // Items are keyed by the item code, not by the action string, so two codes sharing one action
    // stay separately reachable. A code listed twice keeps only its last item here.
    items.put(command, item);
    
    return item;
  }

  /**
   * Creates a new menu according to the menu code.
   * 
   * @param menu code of menu
   * @return created menu
   */
  private JMenu createMenu(String menu)
  {
    // Menu labels and contents are read from the bundle, while item labels, flags and actions come
    // from the dynamic-menu strings.
    JMenu m = new JMenu(local.getBundleStr(menu + labelSuffix));
    
    StringTokenizer menuTokens = new StringTokenizer(local.getBundleStr(menu));
    while (menuTokens.hasMoreTokens())
    {
      String token = menuTokens.nextToken();
      // A lone "-" token inserts a separator instead of an item.
      if (token.equals("-"))
      {
        m.addSeparator();
      }
      else if (local.getDynMenuStr(token) == null)
      {
        m.add(createMenuItem(token));
      }
      else
      {
        m.add(createMenu(token));
      }
    } 
    
    return m;
  }


  /**
   * Change the selection mode of a given menu item. This is applicable to stateful menu items.
   * 
   * @param command command of menu item
   * @param selected set or delete selection mode
   */
  public void setItemSelected(String command, boolean selected)
  {
    // The command must be an item code created by this menu bar, because the looked-up item is
    // used without a null check.
    JMenuItem item = (JMenuItem) items.get(command);
    item.setSelected(selected);
  }

  /**
   * Change the visibility of a given menu item.
   * 
   * @param command command of menu item
   * @param visible set or delete visibility
   */
  public void setItemVisible(String command, boolean visible)
  {
    // The same precondition applies: the command must be an item code this menu bar built.
    JMenuItem item = (JMenuItem) items.get(command);
    item.setVisible(visible);
  }
}
