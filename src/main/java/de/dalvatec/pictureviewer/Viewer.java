/*
 * Shows the model's current picture, model.getActualPic(), with a top bar for its name and
 * prev/next buttons. Manager mode adds show, edit, remove and exit buttons and a bottom bar with
 * date and size, description and EXIF summary. The standalone constructor loads a gallery itself
 * and takes the picture size from its arguments; the manager constructor derives it from the
 * parent frame and refreshes on tab activation. init builds the widgets once, showPicture fills
 * them from the current picture, and ButtonAction changes the current index before calling
 * showPicture.
 */
package de.dalvatec.pictureviewer;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.picture.Picture;
import de.dalvatec.resource.Localizer;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Viewer Class can be used either as Manager TabPane or as Standalone Module 
 *  Viewer can display all pictures
 */
public class Viewer extends ManagerPanel { 
	private static final long serialVersionUID = 1618187276371545265L;

	private JLabel picture;  	// picture to display
	private JLabel picName;   	// name of the Picture
	private JLabel picDesc;   	// picture descreption
	private JLabel exifData;	// Exif Data
	private JLabel picData;		// Picture date and size
	
	/**
	 * Logo shown when no picture is current; static, and reassigned by every init.
	 */
	private static ImageIcon initIcon;
	
	
	private static int ViewerWidth   =   10;  // width reserved beside the picture
	private static int ViewerHeight  =  150;  // height reserved for the control panels
	// actual Values for this Viewer
	private int       actViewerWidth  = ViewerWidth;   
	/**
	 * Either copied from the standalone constructor's w and h or derived in setPictureSize; init
	 * reads actViewerWidth for its column widths.
	 */
	private int       actViewerHeight = ViewerHeight;
	
	// Internal Actions
	private static final int NextAction  = 0;  
	/**
	 * Mode codes for ButtonAction: show, edit, remove and exit return early in actionPerformed,
	 * while next and prev fall through to the navigation code.
	 */
	private static final int PrevAction  = 1;;
	private static final int ShowAction  = 2;  
	private static final int EditAction  = 3;
	private static final int RemvAction  = 4;
	private static final int ExitAction  = 5;
     	
	/** Viewer for one picture (Standalone Modul) *
	 *  @param argName of the Picture Gallerie
	 *  @param argLocal localizer for language */ 
    public Viewer(String argName, Localizer argLocal, PictureDataModel model, int w, int h, boolean touchOptimized) { 
		super(null, null, model, touchOptimized);
		
		// Order matters: the static Picture settings and the localizer are set before the gallery
		// is read and before init, which fetches its icons through local.
		this.model = model;
		this.actViewerWidth 	= w;
		this.actViewerHeight    = h;
        // Thumbnail creation is switched off, and the picture size is taken from w and h through
        // static Picture setters.
        Picture.setCreateThumbs(false); 
        Picture.setPicHeight(this.actViewerHeight);
        Picture.setPicWidth(this.actViewerWidth);
        
        ManagerPanel.setLocalizer(argLocal);
        super.setParent(null);
        model.readPictures(argName, null);
        
        init(true); // viewer mode == true
	}
   
	/**
	 * Viewer used by Manager panel
	 * @param argParent
	 * @param argPane
	 * @param model
	 * @param touchOptimized
	 */
	public Viewer(JFrame argParent, JTabbedPane argPane, PictureDataModel model, boolean touchOptimized) {
		super(argParent, argPane, model, touchOptimized);
		// Sizes are set first because init reads actViewerWidth for its column widths.
		setPictureSize();

		argPane.addChangeListener(new PaneAction());
		init(false);				// Manager mode
	}
	
	/** 
	 * 	Set picture width, height according to the size of parent panel
	 */
	public void setPictureSize() {
	    // Taken once from the frame's current size: a 1024x768 frame gives 1014x618.
	    actViewerWidth  = this.parent.getWidth() - ViewerWidth;
	    actViewerHeight = this.parent.getHeight() - ViewerHeight;
        Picture.setPicHeight(this.actViewerHeight);
        Picture.setPicWidth(this.actViewerWidth);
	}
	
    /** Display Viewer Panel */
    private void init(boolean viewerMode) {
        initIcon = new ImageIcon(local.getImageURL("bxp-logo-large"));
		picture  = new JLabel();
		exifData = createLabel();
		picData  = createLabel();
		picName  = createLabel();
		picDesc  = createLabel();
		setLayout(new BorderLayout());		
		// Layout Manager
        int buttSize = (int)((double)actViewerWidth / 6.0f);
        int pictSize = (int)(0.4 * actViewerWidth);
        int descSize = (int)(0.6 * actViewerWidth);
        int exifSize = (int)(0.2 * actViewerWidth);
        FormLayout layout1 = new FormLayout(
		        "left:" + String.valueOf(pictSize) + "px:grow, center:" + String.valueOf(buttSize) + "px:grow, right:" + String.valueOf(pictSize) + "px:grow",
		        "pref, 1dlu");
        FormLayout layout2 = new FormLayout(
		        "left:" + String.valueOf(exifSize) + "px:grow, center:" + String.valueOf(descSize) + "px:grow, right:" + String.valueOf(exifSize) + "px:grow",
		        "pref, 1dlu");
        CellConstraints cc = new CellConstraints();
		TitledBorder b = new TitledBorder(new EtchedBorder());
        b.setTitleColor(Color.black);		
        // Add Buttons
        JPanel buttonPanel1 = new JPanel(new BorderLayout());
        // BoxLayout needs its target panel, so it replaces the BorderLayout given to the
        // constructor once the panel exists.
        buttonPanel1.setLayout(new BoxLayout(buttonPanel1, BoxLayout.X_AXIS));
        buttonPanel1.add(Utils.createRadioButton(local.getImageString("prev-large"),
        										"picture.button.prev", 
        										new ButtonAction(PrevAction)));	
        buttonPanel1.add(Utils.createRadioButton(local.getImageString("next-large"),
    											"picture.button.next", 
    											new ButtonAction(NextAction)));
        JPanel buttonPanel2 = new JPanel(new BorderLayout());
    	// Viewer mode gets only prev/next; in that mode buttonPanel2 stays empty and is not added.
    	if (!viewerMode) {
            buttonPanel2.setLayout(new BoxLayout(buttonPanel2, BoxLayout.X_AXIS));
            buttonPanel2.add(Utils.createRadioButton(local.getImageString("search-large"), 
            										 "picture.button.show",
												     new ButtonAction(ShowAction)));	
            buttonPanel2.add(new JLabel(" "));
            buttonPanel2.add(Utils.createRadioButton(local.getImageString("edit-large"),
            										 "picture.button.edit",
												     new ButtonAction(EditAction)));	            									
            buttonPanel2.add(new JLabel(" "));
            buttonPanel2.add(Utils.createRadioButton(local.getImageString("delete-file-large"), 
            										 "picture.button.remove",
												     new ButtonAction(RemvAction)));
            buttonPanel2.add(new JLabel(" "));
            buttonPanel2.add(Utils.createRadioButton(local.getImageString("application-exit-large"), 
            		 			                       "picture.button.exit",
												       new ButtonAction(ExitAction)));
    	}
    	// add Sub layouts
        JPanel controlPanel = new JPanel(layout1);
        controlPanel.setBorder(b);
        controlPanel.add(picName,     cc.xy(1,1));
        controlPanel.add(buttonPanel1, cc.xy(2,1));
        if (!viewerMode) {
            controlPanel.add(buttonPanel2, cc.xy(3,1));
        }
        JPanel descPanel = new JPanel(layout2);
        descPanel.setBorder(b);
        descPanel.add(picData,  cc.xy(1,1));
        descPanel.add(picDesc, cc.xy(2,1));
        descPanel.add(exifData,  cc.xy(3,1));
        // add to BorderLayout
        add(controlPanel, BorderLayout.NORTH);
		add(picture, BorderLayout.CENTER);
        // The bottom bar appears only in manager mode, though showPicture fills its labels in both
        // modes.
        if (!viewerMode) {
     		add(descPanel, BorderLayout.SOUTH);		
        }
    }
    
    /** Show Picture in Viewer */
    public void showPicture() {
        // A negative index means no current picture; the else branch shows the logo and clears
        // every label.
        if (model.getActualPic() >= 0) {
			picDesc.setText(new StringBuilder("<html><body>").append(model.getPictureAt(model.getActualPic()).getImageDesc()).append("</body></html>").toString());
			// With current index 2 of 10 pictures, this reads the localized picture label, "3/10:
			// " and the name in bold, then the file name on a second line; the count is 1-based.
			String picNameText = new StringBuilder("<html><body><b>").append(local.getBundleStr("picture.label.picture")).append(" ").
			                      append(String.valueOf(model.getActualPic() + 1)).append("/").append(String.valueOf(model.getPictureSize())).
			                      append(": ").append(model.getPictureAt(model.getActualPic()).getImageName()).append("</b><br/>").
			                      append(model.getPictureAt(model.getActualPic()).getImageFilename()).append("</body></html>").toString();
			picName.setText(picNameText);
			String imgDim = "";
            if (model.getPictureAt(model.getActualPic()).getExifData().getWidth().length() > 0 && model.getPictureAt(model.getActualPic()).getExifData().getHeight().length() > 0) {
                imgDim = new StringBuilder(String.valueOf(model.getPictureAt(model.getActualPic()).getExifData().getWidth())).
                append("x").append(model.getPictureAt(model.getActualPic()).getExifData().getHeight()).append(" Px.").toString();
            }
			picData.setText(new StringBuilder("<html><body>").append(model.getPictureAt(model.getActualPic()).getExifData().getDateAndTime()).append("<br>").
					 		append(imgDim).append("</body></html>").toString());
            if (model.getPictureAt(model.getActualPic()).getExifData().isAvailable()) {
            	exifData.setText(new StringBuilder("<html><body><b>").append(model.getPictureAt(model.getActualPic()).getExifData().getModel()).append("</b><br/>").
					             append(model.getPictureAt(model.getActualPic()).getExifData().getExposure()).append(" / ").append(model.getPictureAt(model.getActualPic()).getExifData().getFnum()).append("</body></html>").toString());  	
            } else {
            	// Without EXIF, the label gets the plain localized text without HTML wrapping.
            	exifData.setText(local.getBundleStr("picture.label.noexif"));
            }
			// The full image is fetched here; navigation calls freeImage on the current picture
			// before the index changes.
			picture.setIcon(model.getPictureAt(model.getActualPic()).getImage());
			picture.setHorizontalAlignment(SwingConstants.CENTER);
        } else {
          picture.setIcon(initIcon);
		  picture.setHorizontalAlignment(SwingConstants.CENTER);
	      picDesc.setText("");
		  picName.setText("");
		  picData.setText("");
		  exifData.setText("");
        }
    }

	class PaneAction implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
    		// Refreshes only when this viewer is the active tab, so it shows the model's current
    		// picture at that moment.
    		if (isPaneActive(Viewer.this)) showPicture();
    	}
    }
    
    class ButtonAction extends AbstractAction {
	    private static final long serialVersionUID = 3199991113412225123L;
		int no;
    	ButtonAction(int argNo) { 
    		super("Button"); 
    		no=argNo; 
    	}    
    	public void actionPerformed(ActionEvent e) { 
    		try {
          		// Unselects the pressed radio button; a source of another type throws a
          		// ClassCastException that is caught, so the action still runs.
          		JRadioButton but = (JRadioButton) e.getSource();
          		if (but != null) but.setSelected(false);
    		} catch (Exception excpt) {}
    		if (no == ShowAction) {
    			changeView();
    			return;
    		}               
    		if (no == ExitAction) {
    			parent.dispose();
    			return;
    		}            
    		if (no == RemvAction) {
    			// After a successful removal, showPicture displays whatever index the model now
    			// reports as current.
    			if (removePicture(model.getActualPic())) {
    				showPicture();
    			}
    			return;
    		}
    		if (no == EditAction) {
    			if (editPicture(model.getActualPic())) {
    				showPicture();
    			}
    			return;
    		}
    		// show next/ prev picture
        	if (model.getActualPic() >= 0 && (no == NextAction || no == PrevAction)) model.getPictureAt(model.getActualPic()).freeImage();
    		if (no == NextAction) {
    			model.setActualPic(model.getActualPic() + 1);
    		} else if (no == PrevAction) {
    			model.setActualPic(model.getActualPic() - 1);
    		} else {
    			// Any other mode reaching here is reported on stderr and changes nothing.
    			System.err.println("Internal: Viewer invalid ButtonAction");
    			return;
    		}
    		// Wraps around: with 5 pictures, Next from 4 gives 5, which becomes 0, and Prev from 0
    		// gives -1, which becomes 4.
    		if (model.getActualPic() >= model.getPictureSize()) {
    			model.setActualPic(0);
    		} else if (model.getActualPic() < 0) {
    			model.setActualPic(model.getPictureSize()-1);
    		}
    		// With no pictures the wrap leaves 0 or -1 (Next from -1 gives 0, Prev gives -2, then
    		// -1), so this forces -1 and showPicture shows the logo.
    		if (model.getPictureSize() == 0) model.setActualPic(-1);
    		showPicture();
    	}
    }
}
