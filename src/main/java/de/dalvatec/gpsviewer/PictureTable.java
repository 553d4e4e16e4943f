/*
 * Shows a Swing panel listing pictures with index, EXIF date/time, latitude, longitude and image
 * name, and lets the user show, delete or reposition them. GPSViewer owns the pictures: the table
 * forwards show, delete and recalculate requests to it by row index, so table rows and the
 * viewer's picture list must stay in the same order. A time-offset field feeds the recalculation,
 * and the first and last track-point times are shown as reference. Buttons and a right-click popup
 * share one action class selected by a numeric code. A renderer checks coordinate cells and resets
 * invalid ones to "0.0".
 */
package de.dalvatec.gpsviewer;

import de.dalvatec.picture.Picture;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.InputField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class PictureTable extends JPanel
{
	private static final long serialVersionUID = 6911525187536798239L;

	/**
	 * Rows are added through dataModel via addRow and refreshed via updateRow, both addressed by
	 * row index.
	 */
	JTable tableView;

    SpecialEditModel dataModel;

    JScrollPane scrollpane;
    JPanel controlPanel;
    JPanel buttonPanel;
    /**
     * Holds the time difference in seconds passed to the viewer; it starts at "0" and is
     * overwritten with the viewer's returned value.
     */
    InputField offset;

    String firstTrackPt;
    String lastTrackPt;
    
    GPSViewer parent;
    
    private Localizer local;

    /**
     * Column order fixes the indices used everywhere: 0 index, 1 date/time, 2 latitude, 3
     * longitude, 4 name.
     */
    final String[] names =
    { "#", "Date/Time", "Latitude", "Longitude", "Name"};

    public PictureTable(GPSViewer p, String firstWp, String lastWp)
    {
    	super();
    	this.local = Settings.getLocal();
    	parent = p;
    	firstTrackPt = firstWp;
    	lastTrackPt = lastWp;
    	
        this.setLayout(new BorderLayout());
        
    	//build table
        dataModel = new SpecialEditModel();
        for (int i = 0; i < names.length; i++)
        {
            dataModel.addColumn(names[i]);
        }
        tableView = new JTable(dataModel);
        tableView.getTableHeader().setReorderingAllowed(false);
        int columnCount = tableView.getColumnCount();
        for (int i=0; i<columnCount; i++)
        {
        	// Caps the index column at 30 px, keeps date/time between 120 and 140 px and caps
        	// coordinates at 80 px; the name column takes the remaining width.
        	TableColumn column = tableView.getColumn(tableView.getColumnName(i));
            column.setCellRenderer(new RowRenderer());
            switch(i)
            {
	            case 0:
		            column.setMaxWidth(30);
		            break;
	            case 1:
		            column.setMinWidth(120);
		            column.setMaxWidth(140);
	            	break;
	            case 2:
	            case 3:
		            column.setMaxWidth(80);
		            break;
	            default:
	            	break;
            }
        }
        tableView.setColumnSelectionAllowed(false);
        tableView.setRowSelectionAllowed(true);

        // action on mouse click
        tableView.addMouseListener(new MouseAdapter()
        {
        	public void mouseClicked(MouseEvent e) 
        	{
            	// Modifiers are compared for equality, so a click with Shift or Ctrl held triggers
            	// neither the double-click view nor the popup.
            	if((e.getModifiers()==InputEvent.BUTTON1_MASK) && e.getClickCount()>1)
            	{
                    //double click with left mouse
        			showPicture();
           		}
            	else if((e.getModifiers()==InputEvent.BUTTON3_MASK))
            	{
                    //right mouse
            		submenu(e.getComponent(),e.getX(),e.getY());
            	}
        	}
        });
        
        // prepare buttons
        JButton but1 = new JButton(" "+local.getBundleStr("recalculate"), new ImageIcon(local.getImageURL("photo-small")));
        JButton but2 = new JButton(local.getBundleStr("wayPtDelete"), new ImageIcon(local.getImageURL("delete-file-small")));
        JButton but3 = new JButton(local.getBundleStr("showPix"), new ImageIcon(local.getImageURL("zoom-small")));

        // buttons
        but1.addActionListener(new NewAction(4));
        but2.addActionListener(new NewAction(1));
        but3.addActionListener(new NewAction(5));
        JPanel buttons = new JPanel();
        buttons.add(but3);
        buttons.add(but1);
        buttons.add(but2);

        // head
        JLabel head = new JLabel(local.getBundleStr("pictureTableName2"));
        head.setFont(new Font(head.getFont().getName(), Font.BOLD, 14));

        // table content
        scrollpane = new JScrollPane(tableView);
        
        // offset field
        JPanel offsetFieldPanel = new JPanel();
        offsetFieldPanel.setLayout(new BoxLayout(offsetFieldPanel, BoxLayout.X_AXIS));
        offsetFieldPanel.add(new JLabel(local.getBundleStr("gpsTimeDiff1")));
    	offset = new InputField("0");
        offsetFieldPanel.add(offset);
        offsetFieldPanel.add(new JLabel(local.getBundleStr("gpsTimeDiff2")));

        // offset panel
        TitledBorder b = new TitledBorder(new EtchedBorder(), "");
        b.setTitleColor(Color.black);
        JPanel offsetPanel = new JPanel();
        offsetPanel.setBorder(b);
        offsetPanel.setLayout(new BoxLayout(offsetPanel, BoxLayout.Y_AXIS));
        offsetPanel.add(offsetFieldPanel);
        offsetPanel.add(new JLabel(""));
        // The labels show the strings passed in, not the stored fields, so later changes to the
        // fields do not update them.
        offsetPanel.add(new JLabel(local.getBundleStr("gpsdatetime1")+firstWp));
        offsetPanel.add(new JLabel(local.getBundleStr("gpsdatetime2")+lastWp));
        offsetPanel.add(new JLabel(""));
        offsetPanel.add(buttons);
        
        // add head, content and footer
        add(head, BorderLayout.NORTH);
        add(scrollpane, BorderLayout.CENTER);
        add(offsetPanel, BorderLayout.SOUTH);
    }

    public int getRowSize()
    {
    	return dataModel.getRowCount();
    }

    public void addRow(Picture pic, int idx)
    {
        // Builds one row in column order; a picture without a track point shows "0.0" for both
        // coordinates, and the index is stored as text.
        Object[] data = new Object[names.length];
        data[0] = String.valueOf(idx);
        data[1] = pic.getExifData().getDateAndTime();
        if(pic.getTrackPt() != null)
        {
	        data[2] = String.valueOf(pic.getTrackPt().getLat());
	        data[3] = String.valueOf(pic.getTrackPt().getLon());
        }
        else
        {
	        data[2] = "0.0";
	        data[3] = "0.0";
        }
        data[4] = pic.getImageName();
		dataModel.addRow(data);
    }

    public void updateRow(Picture pic, int idx)
    {
        // Only the coordinate columns are refreshed; idx is the model row, and a missing track
        // point resets both to "0.0".
        if(pic.getTrackPt()!= null)
        {
	        dataModel.setValueAt(String.valueOf(pic.getTrackPt().getLat()), idx, 2);
	        dataModel.setValueAt(String.valueOf(pic.getTrackPt().getLon()), idx, 3);
        }
        else
        {
	        dataModel.setValueAt("0.0", idx, 2);
	        dataModel.setValueAt("0.0", idx, 3);
        }
    }

    private void showPicture()
    {
    	// Shows an error and returns when nothing is selected; otherwise the first selected row
    	// index is passed to the viewer.
    	if(tableView.getSelectedRow() < 0)
		{
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorPixNotSel"), "Error", JOptionPane.ERROR_MESSAGE);
			return;
    	}
		parent.showPicture(tableView.getSelectedRow());
    }

    private void recalculate()
    {
    	// The viewer reads the offset text and returns the offset to display, which replaces the
    	// field's contents.
    	int ret = parent.recalculate(this, offset.getText());
    	offset.setText(String.valueOf(ret));
    }

    void submenu(Component comp, int x, int y)
    {
    	// Create popup menu
 		JPopupMenu tablesub = new JPopupMenu();
        
        JMenuItem sub1 = new JMenuItem(local.getBundleStr("recalculate"), new ImageIcon(local.getImageURL("photo-small")));
        JMenuItem sub2 = new JMenuItem(local.getBundleStr("wayPtDelete"), new ImageIcon(local.getImageURL("delete-file-small")));
        JMenuItem sub5 = new JMenuItem(local.getBundleStr("showPix"), new ImageIcon(local.getImageURL("zoom-small")));
        JMenuItem sub3 = new JMenuItem(local.getBundleStr("wayPtSelectAll"));
        JMenuItem sub4 = new JMenuItem(local.getBundleStr("wayPtDeselect"));

        // The popup reuses the button codes and adds 2 (select all) and 3 (clear selection).
        sub2.addActionListener(new NewAction(1));
        sub3.addActionListener(new NewAction(2));
        sub4.addActionListener(new NewAction(3));
        sub1.addActionListener(new NewAction(4));
        sub5.addActionListener(new NewAction(5));
        
        tablesub.add(sub5);
        tablesub.add(sub1);
        tablesub.add(sub2);
        tablesub.addSeparator();
        tablesub.add(sub3);
        tablesub.add(sub4);

 		// show popup menu
 		tablesub.show(comp, x, y);
    }

    /**
     * Each instance runs one fixed action chosen by the code given at construction; unknown codes
     * do nothing.
     */
    class NewAction extends AbstractAction
	{
		private static final long serialVersionUID = 7475299865004782739L;
		private int no;

		NewAction(int argNo)
		{
			super("Button");
			no = argNo;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			switch(no)
			{
				case 1:
		    		if(tableView.getSelectedRow() >= 0)
		    		{
		    			// Removes the first selected row from the viewer and then from the model
		    			// at the same index, repeating until no row stays selected, so both lists
		    			// shrink in step.
		    			do
		    			{
		    				parent.removePicture(tableView.getSelectedRow());
				            dataModel.removeRow(tableView.getSelectedRow());
		    			} while(tableView.getSelectedRow() >= 0);
	            		tableView.updateUI();
		    		}
	
					break;
				case 2:
					tableView.selectAll();
					break;
				case 3:
					tableView.clearSelection();
					break;
				case 4:
					recalculate();
					break;
				case 5:
					showPicture();
					break;
				default:
					break;
			}
		}
	}

    class SpecialEditModel extends DefaultTableModel
    {
        private static final long serialVersionUID = 6943166449828848642L;
        public SpecialEditModel()
        {
            super();
        }
        // Only columns at 8 and above are editable
        public boolean isCellEditable(int row, int col)
        {
            // With five columns no cell reaches index 8, so every cell is read-only.
            if (col >= 8)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        public Class<?> getColumnClass(int c)
        {
            // The column type is taken from the value in row 0.
            return getValueAt(0, c).getClass();
        }
    }

    class RowRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = -3321701831881959583L;
        public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
        {
            // Check coordinate
            if(column == 2 || column == 3)
            {
                // A coordinate must contain a dot, parse as a double and lie within ±365; "12"
                // fails for lacking a dot and "400.0" fails on range.
                String koord = (String)value;
                double dKoord = 0.0;
                boolean isError = false;
                if(koord.indexOf(".") < 0) isError = true;
                try
                {
                	dKoord=Double.parseDouble(koord);
                }
                catch(Exception ex)
                {
                	isError = true;
                }
                if(dKoord > 365.0 || dKoord < -365.0) isError = true;

                if(isError)
                {
                	JOptionPane.showMessageDialog(parent, local.getBundleStr("illegalValue")+(String)value, "Error", JOptionPane.ERROR_MESSAGE);
                	value = "0.0";
                	// The invalid value is written back to the model as "0.0", so the error is
                	// shown once and the cell renders as zero.
                	dataModel.setValueAt(value, row, column);
                	tableView.updateUI();
                }
            }
            
            Component c =
                super.getTableCellRendererComponent(
                    table,
                    value,
                    isSelected,
                    hasFocus,
                    row,
                    column);
            return c;
        }
    }
}
