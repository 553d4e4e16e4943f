/*
 * Shows every picture of the model as a card (thumbnail, file name, date and pixel size, EXIF
 * summary, description) in a scroll pane, two cards per row, with a toolbar above. The thumbs
 * vector holds the cards in model order, so a card's position there is the picture index passed to
 * the inherited changeView, removePicture, editPicture and movePicture. Activating the tab runs
 * updateThumbs, which syncs the cards with the model and then rebuilds the grid through
 * updateThumbsPanel. Button handlers and drag-reordering call the inherited operation first and
 * change thumbs and the layout only when it returns true.
 */
package de.dalvatec.pictureviewer;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.picture.Picture;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  This panel displays the manager view 
 */
public class ThumbsPanel extends ManagerPanel {

	private static final long serialVersionUID = 1616256345371545265L;
    // Internal Actions
    private static final int ShowAction  = 0;  
    private static final int RemoveAction  = 1;;
    private static final int EditAction  = 2;  
    private static final int UploadAction  = 3;;
    private static final int ExitAction  = 4;;
    private static final int OrderAction  = 5;
    private static final int OpenAction  = 6;
	
    private JScrollPane thumbsScroller;
	/**
	 * The handlers keep index i of this vector as the card for the model picture at index i.
	 */
	private Vector <PictureEntry> thumbs; // all thumb pictures in an array

	// drag source and drop target indices for reordering entries
	public static int copyFrom;
	/**
	 * Static, so shared by every ThumbsPanel and all of its cards: mousePressed sets copyFrom,
	 * mouseEntered sets copyTo to the card the pointer last entered, and mouseReleased moves
	 * between them. Both start at 0.
	 */
	public static int copyTo;
	
    /** Panel showing all Thumbs */
    public ThumbsPanel(JFrame argParent, JTabbedPane argPane, PictureDataModel model, boolean touchOptimized) {
        super(argParent, argPane, model, touchOptimized);
        setLayout(new BorderLayout()); 
        
        thumbsScroller = new JScrollPane();
        thumbs = new Vector <PictureEntry>();
        // Add listener if tab is activated
        argPane.addChangeListener(new PaneAction());
        
        // Buttons
        JButton openBut = new JButton(local.getBundleStr("picture.button.open"), 
                                    new ImageIcon(local.getImageURL("open-file-small")));
        openBut.addActionListener(new ButtonAction(OpenAction));	
        JButton uploadBut = new JButton(local.getBundleStr("picture.button.upload"),
                                      new ImageIcon(local.getImageURL("import-file-small")));
        uploadBut.addActionListener(new ButtonAction(UploadAction));	
        JButton exitBut = new JButton(local.getBundleStr("picture.button.exit"),
                                    new ImageIcon(local.getImageURL("application-exit-small")));
        exitBut.addActionListener(new ButtonAction(ExitAction));	
        JButton orderBut = new JButton(local.getBundleStr("picture.button.order"),
                                     new ImageIcon(local.getImageURL("refresh-small")));
        orderBut.addActionListener(new ButtonAction(OrderAction));	
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(openBut);
        buttonPanel.add(uploadBut);
        buttonPanel.add(orderBut);
        buttonPanel.add(exitBut);
        
        // The scroll pane stays empty until updateThumbsPanel sets its content, which happens on
        // tab activation or after Open or Upload.
        add(buttonPanel, BorderLayout.NORTH);
        add(thumbsScroller, BorderLayout.CENTER);
    }
		
    /** Update Thumbnails */
    public void updateThumbs() {
    	// create PictureEntries
    	if (thumbs.size() > model.getPictureSize()) {
    	    // A model smaller than the card list causes a full rebuild: with 5 cards and 3
    	    // pictures, all cards are dropped and the loop below creates 3 new ones.
    	    thumbs.removeAllElements();
    	}
    	// Otherwise existing cards are refreshed in place and missing ones appended: 2 cards and 4
    	// pictures refresh cards 0 and 1 and create cards for pictures 2 and 3. A refreshed card
    	// rereads only the Picture it was built with.
    	for (int t = 0; t < model.getPictureSize(); t++) {
    		if (t >= thumbs.size()) {
    	    	thumbs.add(new PictureEntry(model.getPictureAt(t)));
    		} else {
        		PictureEntry picEntry = thumbs.elementAt(t);
        		picEntry.updateEntry(); 	    			
        		thumbs.setElementAt(picEntry, t);
    		}
    	}
    	// layout Entries on Panel
    	updateThumbsPanel();
    }
	
    /** Lay out all picture entries in two columns */
    public void updateThumbsPanel() {
        FormLayout layout = new FormLayout(
          "left:300px:grow, 1dlu, left:300px:grow, 5dlu",
          "");

        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
    	// Steps by two so each row gets a pair; an odd count leaves the last card alone, e.g. 5
    	// cards give rows (0,1), (2,3), (4).
    	for (int i = 0; i < thumbs.size(); i+=2) {
    		if (i + 1 < thumbs.size()) {
    			builder.append(thumbs.elementAt(i), thumbs.elementAt(i+1));
    		} else {
    			builder.append(thumbs.elementAt(i));
    		}
    	}
        // A JViewport holds a single view, so adding the freshly built panel replaces the previous
        // grid, which now follows the current order of thumbs.
        thumbsScroller.getViewport().add(builder.getPanel());
    }

    /** A single Picture entry in ThumbsPanel */
    public class PictureEntry extends JPanel implements MouseMotionListener, MouseListener {
		private static final long serialVersionUID = 1616256345996145265L;
		private Picture picture;
        private JLabel filename;
        private JLabel pictInfo;
        private JLabel exifData;
        private JLabel desc;
        
        /** Constructor, create JLabels, add them to layout manager, and update it */
        public PictureEntry(Picture argPicture) {
            picture = argPicture;
            JLabel imageLabel = new JLabel(picture.getThumb());
            addMouseMotionListener(this);
            addMouseListener(this);
	        // Thumbnail in column 2 spanning rows 1 to 5, text in column 4, three 18px icon
	        // buttons in columns 6 to 8; rows 1, 3 and 5 hold file name, date and size, and EXIF,
	        // and row 6 holds the description.
	        FormLayout layout = new FormLayout(
		        "2dlu, left:140px:grow, 2dlu, left:160:grow, 1dlu, left:18px, left:18px, left:18px, 2dlu",
		        "pref, 1dlu, pref, 1dlu, pref, pref, 5dlu");
	        CellConstraints cc = new CellConstraints();
            setLayout(layout);
            add(imageLabel, cc.xywh(2,1,1,5));
            filename = createLabel("");
            pictInfo = createLabel("");
            exifData = createLabel("");
            desc = createLabel("");
            updateEntry();
            add(filename, cc.xyw(4,1,5)); 
            add(pictInfo, cc.xy(4,3)); 
            add(exifData, cc.xyw(4,5,5));
            // Create Show / Remove / Edit Button
            add(Utils.createRadioButton(local.getImageString("find-file-small"), "picture.button.show", 
            						new ButtonAction(ShowAction, this)), cc.xy(6,3));	
	        add(Utils.createRadioButton(local.getImageString("edit-file-small"), "picture.button.edit",
	    								new ButtonAction(EditAction, this)), cc.xy(7,3));	            									
	        add(Utils.createRadioButton(local.getImageString("delete-file-small"), "picture.button.remove",
	    								new ButtonAction(RemoveAction, this)), cc.xy(8,3));
	        add(desc, cc.xyw(2,6,7));
        }

        /** Get the picture associated with the Object */
        public Picture getPicture() { return(picture); }
        
        /** Get the index in the array of thumblabels *
         *  @return Index of this Object */ 
        public int getPicIdx() { return(thumbs.lastIndexOf(this)); }
        
        /** Update this PictureEntry Object */
    	public void updateEntry() {		
           filename.setText(new StringBuilder("<html><body><b>").append(picture.getImageFilename()).append("</b>")
        		   							.append("</body></html>").toString());
            String imgDim = "";
            // Pixel size appears only when both EXIF width and height strings are non-empty, e.g.
            // width 4000 and height 3000 give "4000x3000 Px."; otherwise the second line of
            // pictInfo stays empty.
            if (picture.getExifData().getWidth().length() > 0 && picture.getExifData().getHeight().length() > 0) {
                imgDim = new StringBuilder(String.valueOf(picture.getExifData().getWidth())).
                					append("x").append(picture.getExifData().getHeight()).append(" Px.").toString();
            }
            pictInfo.setText(new StringBuilder("<html><body>").append(picture.getExifData().getDateAndTime()).append("<br>").
            		append(imgDim).append("</body></html>").toString());
            // create exifData text
            String exifstr = new StringBuilder("<html><body>").append(ThumbsPanel.local.getBundleStr("picture.label.noexif")).
            							append("<br> </body></html>").toString();
            // With EXIF available, the no-EXIF default is replaced by the bold camera model over
            // getExposure and getFnum joined by " / ".
            if (picture.getExifData().isAvailable()) {
                exifstr = new StringBuilder("<html><body><b>").append(picture.getExifData().getModel()).
                		append("</b><br>").append(picture.getExifData().getExposure()).append(" / ").
                		append(picture.getExifData().getFnum()).append("</body></html>").toString();
            }
            exifData.setText(exifstr);
            // create descriptions text
        	String descstr = "<html><body>";
            if (picture.getImageDesc().length() == 0) {
                descstr = new StringBuilder(String.valueOf(descstr)).append(ThumbsPanel.local.getBundleStr("picture.label.nodesc")).toString();
            } else {
                descstr = new StringBuilder(String.valueOf(descstr)).append(picture.getImageDesc()).toString();
            }
            descstr = new StringBuilder(String.valueOf(descstr)).append("</body></html>").toString();
            desc.setText(descstr);
    		// A new titled border is made on every update, so the title follows the picture's
    		// current image name.
    		TitledBorder b = new TitledBorder(new EtchedBorder(),picture.getImageName());
            b.setTitleColor(Color.black);
            setBorder(b);
    	}

		@Override
		public void mouseClicked(MouseEvent e) {
			// The index is resolved at click time, so it follows any reordering done since the
			// card was created.
			changeView(getPicIdx());			
		}

		@Override
		public void mousePressed(MouseEvent e) {
		    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		    copyFrom = getPicIdx();
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			// nothing
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		    // Nothing moves when the source index is -1 (card not in thumbs) or equals the target,
		    // as when the pointer entered no other card. The model is asked first, and thumbs
		    // changes only on success.
		    if (copyFrom >= 0 && copyFrom != copyTo) {
		    	if (movePicture(copyFrom, copyTo)) {
			        PictureEntry fromEntry = thumbs.elementAt(copyFrom);
			        // Remove-then-insert shifts the cards in between: moving 3 to 1 turns a,b,c,d
			        // into a,d,b,c.
			        thumbs.removeElementAt(copyFrom);
			        thumbs.insertElementAt(fromEntry, copyTo);
			        updateThumbsPanel();
		    	}
		    }
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			// nothing			
		}

		@Override
		public void mouseExited(MouseEvent arg0) {
			// nothing			
		}

		@Override
		public void mouseEntered(MouseEvent arg0) {
		    copyTo = getPicIdx();			
		}
    }
    		
    /** Button Actions */
    class ButtonAction extends AbstractAction {
	    private static final long serialVersionUID = 3187266653412225123L;
	    
	    int mode;
	    /**
	     * Null for toolbar buttons; the Show, Edit and Remove branches call entry.getPicIdx(), so
	     * they need the two-argument constructor.
	     */
	    PictureEntry entry;
    	// constructor for buttons required only mode
    	ButtonAction(int argMode) { 
    		super("Button"); 
    		mode = argMode; 
    		entry = null;
    	}    
    	// constructor for other buttons add picture entry
    	ButtonAction(int argMode, PictureEntry argEntry) {
    		super("Button"); 
    		mode = argMode; 
    		entry = argEntry;
    	}   
    	
    	public void actionPerformed(ActionEvent e) {  
    		// Unselects the pressed button: JRadioButton for card modes, JButton for toolbar
    		// modes. A failed cast is caught and ignored, so the chosen action still runs.
    		try {
      		  if (mode == EditAction || mode == ShowAction || mode == RemoveAction) {
      			JRadioButton but = (JRadioButton) e.getSource();
          		if (but != null) but.setSelected(false);
      		  } else {
        		JButton but = (JButton) e.getSource();	    		
        		if (but != null) but.setSelected(false);
      		  }
    		} catch (Exception excpt) {}
    		if (mode == ShowAction) {
    			changeView(entry.getPicIdx());
            } else if (mode == OrderAction){
    			// Calls the no-argument movePicture; thumbs is not touched here.
    			movePicture();
            } else if (mode == OpenAction){
    			// Every card is discarded before updateThumbs, because cards refreshed in place
    			// would otherwise keep their old Picture whenever the new gallery has at least as
    			// many pictures.
    			if (openGalerie()) {
    			    thumbs.removeAllElements();
    			    updateThumbs();
    			}
            } else if (mode == UploadAction){
    			if (uploadPicture()) updateThumbs();
    		} else if (mode == ExitAction){
    			parent.dispose();
            } else if (mode == RemoveAction){
            	// The index is read again after the model removal succeeded; the card is still in
            	// thumbs then, so it points at this card.
            	if (removePicture(entry.getPicIdx())) {
            	    thumbs.removeElementAt(entry.getPicIdx());
    				updateThumbsPanel();
            	}
            } else if (mode == EditAction){
            	if (editPicture(entry.getPicIdx())) {
            		entry.updateEntry();
            		thumbs.setElementAt(entry, entry.getPicIdx());
            		updateThumbsPanel();
            	}
            }
    	}
    }
	
    /** Listener for activation or inactivation of ManagerPane in a TabbedPane */
    class PaneAction implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
    		// Fires on every tab switch; the cards are refreshed only when this panel is the
    		// active tab.
    		if (isPaneActive(ThumbsPanel.this)) { // manager
    			updateThumbs();
    		}
    	}
    }	
}
