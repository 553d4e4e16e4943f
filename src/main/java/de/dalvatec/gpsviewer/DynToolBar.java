package de.dalvatec.gpsviewer;

import de.dalvatec.resource.Localizer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Dynamic tool bar. Dynamic tool bars can be made by modify the resource files.
 *
 */
public class DynToolBar extends JToolBar
{
  private static final long serialVersionUID = 6171034640967786775L;
  
  /** Locale strings. */
  private Localizer local;
  /** Commands. */
  private Hashtable commands;
  /** Tool items. */
  private Hashtable items;
  
  /** Bundle suffix string for image. */
  private static final String imageSuffix = "Image16";
  /** Bundle suffix string for action. */
  private static final String actionSuffix = "Action";
  /** Bundle suffix string for tooltip. */
  private static final String tipSuffix = "Tooltip";



  /**
   * Creates a new dynamic tool bar.
   * 
   * @param local lists of locale strings
   * @param toolbarString name of tool bar description
   * @param cmds list of tool bar actions (commands)
   * @param small not used
   */
  public DynToolBar(Localizer local, String toolbarString, Hashtable cmds, boolean small)
  {
    items = new Hashtable();
    this.local = local;
    this.commands = cmds;
    
    StringTokenizer toolbarTokens = new StringTokenizer(local.getBundleStr(toolbarString));
    while (toolbarTokens.hasMoreTokens())
    {
      String token = toolbarTokens.nextToken();
      // A "-" token adds a 30-pixel horizontal gap instead of a button.
      if (token.equals("-"))
      {
        Component strut = Box.createHorizontalStrut(30); 
        this.add(strut);
      }
      else
      {
        ToolbarButton tb = createToolbarButton(token);
        this.add(tb);
      }
    }
  }



  /**
   * Creates a new tool bar button according to the button code.
   * 
   * @param code code of tool bar button
   * @return created tool bar button
   */
  private ToolbarButton createToolbarButton(String code)
  {
    // get image and create toolbar button
    ImageIcon im = local.getDynToolImageIcon(code + imageSuffix);
    ToolbarButton b = new ToolbarButton(im);
    b.setName(code);
    
    // characteristics for standard buttons
    b.setSelectedIcon(im);
    b.setPressedIcon(im);
    b.setRolloverIcon(im);
    // The button does not take focus on click, so keyboard focus stays where it was.
    b.setRequestFocusEnabled(false);
    b.setMargin(new Insets(0, 0, 0, 0));
    
    // get action command and connect to GUI
    String actionCommand = local.getDynMenuStr(code + actionSuffix);
    // Without an explicit action entry, the button code serves as the command key.
    if (actionCommand == null)
      actionCommand = code;
    
    Action action = (Action) commands.get(actionCommand);
    // The action command is set only when a matching action exists. An unmatched button is shown
    // but disabled.
    if (action != null)
    {
      b.setActionCommand(actionCommand);
      b.addActionListener(action);
    }
    else
    {
      b.setEnabled(false);
    }
    
    // set tooltip if wanted
    String tip = local.getDynMenuStr(code + tipSuffix);
    if (tip != null)
      b.setToolTipText(tip);
    
    // Buttons are stored under their code, which is also their component name, for lookup by
    // getItemByName.
    items.put(code, b);
    
    return b;
  }

  /**
   * Get tool bar button by name.
   * 
   * @param name name of item
   * @return item button
   */
  public JButton getItemByName(String name)
  {
    JButton b = (JButton) items.get(name);
    return b;
  }


  /**
   * Tool bar button that shows its border only while the mouse is over it.
   */
  public class ToolbarButton extends JButton
  {
    private static final long serialVersionUID = 182420023559638110L;

    public ToolbarButton(ImageIcon image)
    {
      super(image);
      
      addMouseListener(new MouseAdapter()
      {
        public void mouseEntered(MouseEvent e)
        {
          // The border appears on hover only for enabled buttons, so disabled buttons show no
          // feedback.
          if (isEnabled())
          {
            setBorderPainted(true);
          }
        }

        public void mouseExited(MouseEvent e)
        {
          setBorderPainted(false);
        }
      });
      
      // The button starts without a border until the mouse first enters it.
      setBorderPainted(false);
    }

    public float getAlignmentY()
    {
      // Returning 0.5 centers the button vertically within the tool bar row.
      return 0.5F;
    }


    protected void paintComponent(Graphics g)
    {
      super.paintComponent(g);
    }
  }
}
