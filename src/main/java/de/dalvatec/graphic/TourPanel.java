/*
 * Shows one tour as a chart (TourChart) with a toolbar above it and a scrollbar below it, and
 * keeps the chart, the toolbar toggles and the persisted settings in step. Toolbar listeners send
 * item events to jDiagramToggleButton_itemStateChanged, which picks a branch by button name, and
 * send combo events to actionPerformed, which flips one series and saves every series state. The
 * info button opens a floating JWindow built by showInfos with tour figures, pulse-range sliders
 * and a climb-power estimate from calculatePower. A second press closes it and applies the slider
 * values. Pulse bounds and several widgets live in static fields, so all panels share them and the
 * newest panel's jbInit resets them. jbInit must run before setCmpTour, which hands the compare
 * tour to the chart that jbInit creates.
 */
package de.dalvatec.graphic;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.CheckComboRenderer;
import de.dalvatec.ui.CheckComboStore;
import de.dalvatec.ui.CreateMessages;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.ui.UIManager;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Class TourPanel.
 */
public class TourPanel extends JPanel implements ActionListener {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 8505739784162212979L;
	
	/** The tour. */
	private Tour tour;
	
	/** The cmp tour. */
	private Tour cmpTour;
	
	/** The info. */
	private JWindow info = null;
	
	/** The Constant DstOffs. */
	private final double DstOffs = 0.9;
	
	/** The local. */
	private static Localizer local;
	
	/** The settings. */
	private static Settings settings;

	/** The logger. */
	private static Logger logger = Logger.getLogger(TourPanel.class.getName());
	
	/** The logo dst. */
	private ImageIcon logoDst;
	
	/** The logo time. */
	private ImageIcon logoTime;
	
	/** The j panel diagram buttons. */
	private JPanel jPanelDiagramButtons = new JPanel();
	
	/** The j tb diagram dist time. */
	private JToggleButton jTBDiagramDistTime = new JToggleButton();
	
	/** The j tb diagram marks. */
	private JToggleButton jTBDiagramMarks = new JToggleButton();
	
	/** The j tb diagram pulse area. */
	private JToggleButton jTBDiagramPulseArea = new JToggleButton();
	
	/** The j tb diagram comp. */
	private JToggleButton jTBDiagramComp = new JToggleButton();
	
	/** The j b diagram print. */
	private JButton jBDiagramPrint = new JButton();
	
	/** The j b diagram export. */
	private JButton jBDiagramExport = new JButton();
	
	/** The j b diagram info. */
	private JToggleButton jBDiagramInfo = new JToggleButton();
	
	/** The j c bdiagram range. */
	private JComboBox jCBDiagramRange = new JComboBox();
	
	/** The j sb tour chart. */
	private JScrollBar jSBTourChart = new JScrollBar(javax.swing.JScrollBar.HORIZONTAL);
	
	/** The j s cmp tour. */
	private JSlider jSCmpTour = new JSlider(-1000,1000);
	
	/** The j panel tour diagram. */
	private TourChart jPanelTourDiagram;
	  
	/** The hf max. */
	private static int hfMin = 120, hfMax = 160;
	  
	/** The show hf. */
	private static boolean showHF = false;
	
	/** The sl from label. */
	private static JLabel slFromLabel = new JLabel();
	
	/** The sl to label. */
	private static JLabel slToLabel   =	 new JLabel();
	
	/** The show hfarea. */
	private static JCheckBox showHFarea;
	
	/** The power dst. */
	private static JTextField powerDST, powerHM, powerTM, powerAVS, powerGes, powerAV;
	
	/** The CM_BIK e_ coeff. */
	private double CM_BIKE_COEFF = 1.03;
	
	/** The WEIGH t_ bike. */
	private double WEIGHT_BIKE = 10.0;
	
	/** The WEIGH t_ rider. */
	private double WEIGHT_RIDER = 80.0;
	
	/** The Constant G_CONST. */
	private static final double G_CONST = 9.80665;
	
	/** The frame. */
	private JFrame frame = null;
	
  
	/**
	 * Instantiates a new tour panel.
	 *
	 * @param tour the tour
	 * @throws Exception the exception
	 */
	public TourPanel(Tour tour) throws Exception {
		// With no frame, jbInit registers no frame listener and exportImages shows no confirmation
		// box.
		this.tour = tour;
		jbInit();
	}
	
	/**
	 * Instantiates a new tour panel.
	 *
	 * @param tour the tour
	 * @param frame the frame
	 * @throws Exception the exception
	 */
	public TourPanel(Tour tour, JFrame frame) throws Exception {
		this.tour = tour;
		// frame is set before jbInit because jbInit reads it to decide whether to attach the
		// move/resize/hide listener.
		this.frame = frame;
		jbInit();
	}
	
	/**
	 * Instantiates a new tour panel.
	 *
	 * @param tour the tour
	 * @param cmpTour the cmp tour
	 * @throws Exception the exception
	 */
	public TourPanel(Tour tour, Tour cmpTour) throws Exception {
		this.tour = tour;
		// jbInit comes first because setCmpTour passes the tour on to jPanelTourDiagram, which
		// only exists once jbInit has built it.
		jbInit();
		setCmpTour(cmpTour);		
	}
		
	/**
	 * Instantiates a new tour panel.
	 *
	 * @param tour the tour
	 * @param cmpTour the cmp tour
	 * @param frame the frame
	 * @throws Exception the exception
	 */
	public TourPanel(Tour tour, Tour cmpTour, JFrame frame) throws Exception {
		this.tour = tour;
		this.frame = frame;
		// Same order as the two-argument compare constructor: the chart must exist before
		// setCmpTour uses it.
		jbInit();
		setCmpTour(cmpTour);		
	}
	
	/**
	 * JbInit.
	 *
	 * @throws Exception the exception
	 */
	private void jbInit() throws Exception {
		// settings and local are static, so each new panel overwrites them for every open
		// TourPanel.
		settings = DalvaTec.getSettings();
		local = Settings.getLocal();
		// hfMin, hfMax and showHF are static and shared by all panels; they are reloaded from
		// settings each time a panel is built.
		hfMin = settings.getHfMin();
		hfMax = settings.getHfMax();
		showHF = settings.isShowHF();
		// These static labels are the single store for the pulse bounds while the info window is
		// open: the sliders write into them and showInfos parses them back with Integer.parseInt.
		// They must therefore only ever hold integer text.
		slFromLabel.setText(String.valueOf(hfMin));
		slToLabel.setText(String.valueOf(hfMax));
	    // A fresh checkbox is created per panel but kept in a static field, so the panel built
	    // last owns the one the info window shows.
	    showHFarea = new JCheckBox(local.getBundleStr("showArea"));
	    showHFarea.setSelected(showHF);
	    
		// The chart gets this panel as its owner plus the saved pulse bounds. It is created before
		// any listener, because the listeners call into it.
		jPanelTourDiagram = new TourChart(this.tour, this, true, settings.getHfMin(), settings.getHfMax());
		
		// These two icons are swapped by jDiagramToggleButton_itemStateChanged to show whether the
		// x axis is distance or time.
		logoDst = new ImageIcon(local.getImageURL("dst-small"));
		logoTime = new ImageIcon(local.getImageURL("clock-small"));
		
		this.setLayout(new BorderLayout(0, 0));
		
		  /* Tour compare */
		  jTBDiagramComp.setToolTipText(local.getBundleStr("cte.Tour.DiagramToolTipComp"));
		  // Each toggle's name is the key that jDiagramToggleButton_itemStateChanged matches with
		  // equals, so renaming a button silently disconnects its branch.
		  jTBDiagramComp.setName("Comp");
		  jTBDiagramComp.setIcon(new ImageIcon(local.getImageURL("compare-file-small")));
		  // Each chart-changing listener calls closeInfo first. That disposes an open info window
		  // without applying its slider values, which only the second press of the info button
		  // does in showInfos.
		  jTBDiagramComp.addItemListener(new ItemListener() {
			    public void itemStateChanged(ItemEvent e) {
			      // close info if open
			      closeInfo();
			      jDiagramToggleButton_itemStateChanged(e);
			    }
		  });

		  /* Info */
		  jBDiagramInfo.setToolTipText(local.getBundleStr("cte.Tour.DiagramToolTipInfo"));
		  jBDiagramInfo.setName("Info");
		  jBDiagramInfo.setIcon(new ImageIcon(local.getImageURL("profile-info-small")));
		  // An ActionListener, not an ItemListener, so only real clicks reach showInfos.
		  // closeInfo's setSelected(false) fires no action event and cannot re-enter it.
		  jBDiagramInfo.addActionListener(new java.awt.event.ActionListener() {
		      public void actionPerformed(ActionEvent e) {
		    	  showInfos(); 
		        }
		  });
		  
		  /* Writes the graphic as png*/
		  jBDiagramExport.setToolTipText(local.getBundleStr("cte.Tour.DiagramToolTipExport"));
		  jBDiagramExport.setName("Export");
		  jBDiagramExport.setIcon(new ImageIcon(local.getImageURL("export-file-small")));
		  // Export only writes the diagram PNG; see exportImages for the file naming.
		  jBDiagramExport.addActionListener(new java.awt.event.ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  // close info if open
			      closeInfo();
				  exportImages();
				} 
		  });
		  
		  /* Disance or time label*/
		  jTBDiagramDistTime.setToolTipText(local.getBundleStr("cte.Tour.DiagramToolTipDistTime"));
		  jTBDiagramDistTime.setName("DistTime");
		  jTBDiagramDistTime.setIcon(logoDst);
		  
		  /* Tour does not have any distance and write the time on xAxis */
		  if (   this.tour.getRecTimeInSec() < 60 
			  || this.tour.getDistMeter() == 0) {
			  // The button is selected before its listener is attached a few steps below, so no
			  // handler runs here; only the button's own state changes and it is greyed out.
			  jTBDiagramDistTime.setSelected(true);
			  jTBDiagramDistTime.setEnabled(false);
		  }
		  	
		  jTBDiagramDistTime.addItemListener(new ItemListener() {
			  public void itemStateChanged(ItemEvent e) {
				  // close info if open
				  closeInfo();
			      jDiagramToggleButton_itemStateChanged(e);
			  } 
		  });
		  
		  /* marks */
		  jTBDiagramMarks.setToolTipText(local.getBundleStr("cte.Tour.DiagramToolTipMarks"));
		  jTBDiagramMarks.setName("Marks");
		  jTBDiagramMarks.setIcon(new ImageIcon(local.getImageURL("flag-small")));
		  // The marks toggle goes through the shared handler and then sets the chart's marks again
		  // directly. It saves the setting only when it differs, so redundant events cause no
		  // settings write.
		  jTBDiagramMarks.addItemListener(new ItemListener() {
			    public void itemStateChanged(ItemEvent e) {
			    	// close info if open
				    closeInfo();
			        jDiagramToggleButton_itemStateChanged(e);
					  
					// set marker display
					jPanelTourDiagram.setDisplayMarks(jTBDiagramMarks.isSelected());
					if (settings.isMarkerVisible() != jTBDiagramMarks.isSelected()) {
						settings.setMarkerVisible(jTBDiagramMarks.isSelected());
					}
			    } 
		  });
		  
		  /* hf area */
		  jTBDiagramPulseArea.setToolTipText(local.getBundleStr("cte.Tour.DiagramToolTipPulseArea"));
		  jTBDiagramPulseArea.setName("PulseArea");
		  jTBDiagramPulseArea.setIcon(new ImageIcon(local.getImageURL("heart-area-small")));
		  // The pulse-area toggle is selected before its listener exists. For that reason the
		  // chart is told separately through setShowHFarea further down.
		  jTBDiagramPulseArea.setSelected(showHF);
		  jTBDiagramPulseArea.addItemListener(new ItemListener() {
			    public void itemStateChanged(ItemEvent e) {
			    	// close info if open
				    closeInfo();
			        jDiagramToggleButton_itemStateChanged(e);
			    } 
		  });
		  
		  /* DiagramButtonsLayout */
		  jPanelDiagramButtons.setLayout(new FlowLayout(FlowLayout.LEFT));
		  jPanelDiagramButtons.add(jBDiagramInfo);
		  
		  jPanelDiagramButtons.add(jBDiagramPrint);
		  
		  // Writes the graphic as png
		  jPanelDiagramButtons.add(jBDiagramExport);
		  
		  jPanelDiagramButtons.add(new JLabel(" "));
		  
		  jPanelDiagramButtons.add(jTBDiagramDistTime);
		  jPanelDiagramButtons.add(jTBDiagramComp);
		  
		  jPanelDiagramButtons.add(new JLabel(" "));
		  
		  jPanelDiagramButtons.add(jTBDiagramMarks);  
		  
		  jPanelDiagramButtons.add(new JLabel(" "));
		  
		  jPanelDiagramButtons.add(jTBDiagramPulseArea);
		  
		  jPanelDiagramButtons.add(new JLabel(" "));
		  
		  // add range combobox
		  String[] chartRangeType = local.getBundleStr("tourChart.rangeTypes").split(";");
		  boolean[] seriesVisible = settings.getSeriesVisible();
		  CheckComboStore[] stores = new CheckComboStore[chartRangeType.length ];
          for (int i = 0; i < chartRangeType.length; i++) {
              stores[i] = new CheckComboStore(chartRangeType[i], seriesVisible[i]);
              jCBDiagramRange.addItem(stores[i]);
          }
          // The renderer draws a check box beside each entry; the stored state is flipped in
          // actionPerformed.
          jCBDiagramRange.setRenderer(new CheckComboRenderer());
          // add listener
          jCBDiagramRange.addActionListener(this);
          jCBDiagramRange.setName("RangeTypes");
		  jPanelDiagramButtons.add(jCBDiagramRange);
		  
		  jPanelDiagramButtons.add(new JLabel(" "));

		  // Slider for a compare tour
		  jPanelDiagramButtons.add(jSCmpTour);
		  // The compare slider (range -1000 to 1000) stays disabled until a compare tour with
		  // enough points has been accepted.
		  jSCmpTour.setEnabled(false);
		  
		  // for scrolling tours with distance
		  jSBTourChart.setMinimum(0);
		  jSBTourChart.setValue(0);
		  
		  // could be set to distance or time (if tour have no distance)
		  if (   this.tour.getRecTimeInSec() < 60 
			  || this.tour.getDistMeter() == 0) {
			  jSBTourChart.setMaximum(this.tour.getRecTimeInSec());
			  jSBTourChart.setVisibleAmount(this.tour.getRecTimeInSec());
		  } else {
			  jSBTourChart.setMaximum(this.tour.getDistMeter());
			  jSBTourChart.setVisibleAmount(this.tour.getDistMeter());
		  }
		  
		  // set marks
		  jTBDiagramMarks.setSelected(settings.isMarkerVisible());
		  
		  // show hf area
		  jPanelTourDiagram.setShowHFarea(showHF);
		  
		  // print chart
		  jBDiagramPrint.setToolTipText(local.getBundleStr("cte.Tour.DiagramToolTipPrint"));
		  jBDiagramPrint.setName("Print");
		  jBDiagramPrint.setIcon(new ImageIcon(local.getImageURL("print-file-small")));
		  jBDiagramPrint.addActionListener(new java.awt.event.ActionListener() {
		      public void actionPerformed(ActionEvent e) {
		    	  // close info if open
			      closeInfo();
			      
    			  // The chart itself is the Printable. printDialog returns false on cancel, and
    			  // then nothing is printed. Print failures are only logged to stderr, with no
    			  // message to the user.
    			  PrinterJob printJob = PrinterJob.getPrinterJob();
                  printJob.setPrintable(jPanelTourDiagram);
                  boolean pDialogState = printJob.printDialog();
                  if (pDialogState) {
                      try {
                          printJob.print();
                      } catch (Exception pe) {
                    	  pe.printStackTrace();
  						String msg = pe.getClass().getName() +": "+pe.getMessage()
  						             +"\n"+"ERROR: Printing of the tour diagram!";
  						System.err.println(msg);
                      }
                    }
		        }
		  });
		  
		  // The panel is cleared first so the three BorderLayout regions hold exactly the toolbar,
		  // the chart and the scrollbar.
		  this.removeAll();
		  this.add(jPanelDiagramButtons, BorderLayout.NORTH);
		  this.add(jPanelTourDiagram, BorderLayout.CENTER);
		  this.add(jSBTourChart, BorderLayout.SOUTH);	
		  
		  // Only a panel with a frame reacts to window changes. Hiding or showing closes the info
		  // window; moving or resizing rebuilds it through resizeInfo at the new frame position.
		  if (frame != null) {
			  frame.addComponentListener(new ComponentListener() {
				@Override
				public void componentHidden(ComponentEvent e) {
					// close info if open
				    closeInfo();
				}
				@Override
				public void componentMoved(ComponentEvent e) {
					// reposition info if open
				    resizeInfo();
				}
				@Override
				public void componentShown(ComponentEvent e) {
					// close info if open
				    closeInfo();
				}
				@Override
				public void componentResized(ComponentEvent e) {
					// reposition info if open
				    resizeInfo();
				}
			  });
		  }
		  
		  // Reads a dropped tour as text and uses it as compare tour
		  this.setTransferHandler(
			new TransferHandler() {

				private static final long serialVersionUID = 2982545552977129818L;
				
				// A drop is accepted only as plain text that splits on tabs into at least 20
				// fields with a non-empty 20th field (index 19). For example, a row of 20
				// tab-separated cells ending in a file name passes, while a row of 19 cells does
				// not.
				public boolean canImport(TransferHandler.TransferSupport support) {
					boolean rc = false;
					if(!support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
						return rc;
					}
					Transferable transferable = support.getTransferable(); 
					String data;
					try
					{
						data = (String)transferable.getTransferData(DataFlavor.stringFlavor);
					} catch(Exception ufException){
						return rc;
					}
					// String.split drops trailing empty strings, so a row whose 20th cell is empty
					// yields fewer than 20 fields and fails the length test before the emptiness
					// test.
					String [] fields = data.split("\t");
					if (  fields.length > 19 
						&& fields[19] != null 
						&& fields[19].length() != 0) {
						rc = true;
				    }
					return rc;
				}

				/**
				 * Reads a tour from a drop action
				 */
				public boolean importData(TransferHandler.TransferSupport support) {
					boolean rc = false;
					// canImport is rerun so a drop bypassing it still gets the same field check.
					// The transferable is then read a second time to get the text.
					if (!canImport(support)) {
						return rc;
					}
					Transferable transferable = support.getTransferable(); 
					String data;
					try {
						data = (String)transferable.getTransferData(DataFlavor.stringFlavor);
					} catch(Exception ufException){
						return rc;
					}
					String [] fields = data.split("\t");
					if (   fields.length > 19
						&& fields[19] != null
						&& fields[19].length() > 0) {
							
						// Field 19 is resolved against the settings data directory and passed
						// through Utils.extractLocalAddress before loading. The method then
						// returns true whether or not the loaded tour turns out usable.
						String name = Utils.buildAbsolutePath(settings.getDataDirectory(), fields[19]);
						compareTour(Utils.extractLocalAddress(name));
					}
					return true;
				}
			});
		  
		  // Applies the current look and feel to the whole newly built component tree, including
		  // the toolbar and the chart.
		  SwingUtilities.updateComponentTreeUI(this);
	}

	
	/**
	 * Sets the cmp tour.
	 *
	 * @param cmpTour the new cmp tour
	 */
	public void setCmpTour(Tour cmpTour) {
		// close info if open
	    closeInfo();
	    
		// The field is assigned even when the tour is rejected below. The chart only receives
		// tours that pass the check.
		this.cmpTour = cmpTour;
		// A compare tour needs more than two data points. With exactly two, the user gets a
		// message and the chart keeps whatever compare tour it had.
		if (   this.cmpTour.getDataSet() != null
			&& this.cmpTour.getDataSet().size() > 2) {
			this.jPanelTourDiagram.setCmpTour(cmpTour);
			// The offset slider is reset to zero for each accepted compare tour, so a new
			// comparison starts unshifted.
			jSCmpTour.setValue(0);
			jSCmpTour.setEnabled(true);
		} else {
			// The message title joins the localized "Title" text and the version string with a
			// space.
			CreateMessages.createMessage(this, 
					                     local.getBundleStr("Title") 
			                             +" "
			                             +Settings.getBxpVersion().toString(),
	                                     local.getBundleStr("tourChart.noCmpTour"));
		}
	}
	
	/**
	 * Export images.
	 *
	 * @throws HeadlessException the headless exception
	 */
	private void exportImages() throws HeadlessException {
		// close info if open
	    closeInfo();
	    
		// create save dir
		String tmpSaveDir = settings.getCdmExpDir();
		// The export directory is created, with parents, when it does not exist yet.
		File tmpDir = new File(tmpSaveDir);
		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}
		// The file base is the export directory plus the tour name. For a directory "exp" and a
		// tour "Ride1" that gives exp/Ride1_diag.png and exp/Ride1_stat.png.
		String exportFileName = tmpSaveDir
		                        +File.separator
		                        +tour.getName();
		// Both names are stored on the tour, although only the diagram image is written here.
		tour.setExportStatImgFileName(exportFileName+"_stat.png");		
		tour.setExportDiagImgFileName(exportFileName+"_diag.png");
		
		File fDiag = new File(tour.getExportDiagImgFileName());
		try {
			// only diag
			ImageWriter.writePNG(fDiag, jPanelTourDiagram, jPanelTourDiagram.getWidth(), jPanelTourDiagram.getHeight());
			// The confirmation box needs a parent frame, so a panel built without one saves
			// silently.
			if (frame != null) {
				InfoBox info = new InfoBox();
				info.setParent(frame);
				info.showInfoBox(local.getImageIcon("infobox-logo"), tour.getExportDiagImgFileName()+" "+local.getBundleStr("userview.saved")); 
			}
		} catch (IOException e) {
		    // Write failures go only to stderr. The tour still keeps the export file names set
		    // above.
		    e.printStackTrace();
			String msg = e.getClass().getName() +": "+e.getMessage()+"\n"
			             +"ERROR: Saving of the tour diagram!";
			System.err.println(msg);
		}
	}

	/**
	 * Compare tour.
	 *
	 * @param cmpName the cmp name
	 */
	private void compareTour(String cmpName) {
		ImportTours importer = new ImportTours();
		// The import runs synchronously on the calling thread, which during a drop is the event
		// thread. The wait cursor is shown only for its duration.
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Tour tmpCmpTour = importer.getTourFromImportFilter(this, cmpName);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// try to compare tour
		this.setCmpTour(tmpCmpTour);
	}
	
		  
	/**
	 * Handles internal toggle button actions.
	 *
	 * @param e the e
	 */
	public void jDiagramToggleButton_itemStateChanged(ItemEvent e) {
		// The cast assumes item events come only from JToggleButtons; the branch is chosen by the
		// button's name.
		JToggleButton jTBtmp = (JToggleButton)e.getSource();
		if (jTBtmp.getName().equals("DistTime")) {
			// Selected means time on the x axis (clock icon); deselected means distance (distance
			// icon).
			if(e.getStateChange() == ItemEvent.SELECTED) {
				jPanelTourDiagram.setDisplayDist(false);
				jTBDiagramDistTime.setIcon(logoTime);
			} else {
				jPanelTourDiagram.setDisplayDist(true);
				jTBDiagramDistTime.setIcon(logoDst);
			} 
		} else if (jTBtmp.getName().equals("Marks")) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				jPanelTourDiagram.setDisplayMarks(true);
			}	else {
				jPanelTourDiagram.setDisplayMarks(false);
			}    
		} else if (jTBtmp.getName().equals("Comp")) {
			// Selecting Comp first clears the chart's compare tour, then asks for a file. A tour
			// accepted here goes only to the chart; the cmpTour field is set only by setCmpTour.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				jPanelTourDiagram.setCmpTour(null);
				ImportTours importer = new ImportTours(settings);
				if (importer.getTourFromFileDialog(this, false)) {
					Tour cmpTour = importer.getImportAsTour();
					if (   cmpTour.getDataSet() != null
						&& cmpTour.getDataSet().size() > 2) {
						jPanelTourDiagram.setCmpTour(cmpTour);
						jSCmpTour.setValue(0);
						jSCmpTour.setEnabled(true);
					} else {
						CreateMessages.createMessage(this, 
								                     local.getBundleStr("Title") 
								                     +" "
							                         +Settings.getBxpVersion().toString(),
							                         local.getBundleStr("tourChart.noCmpTour"));
					}
				} else {
					// When the file dialog is cancelled, the button is unselected. That fires a
					// DESELECTED event, which re-enters this method and takes the branch that
					// clears the compare tour and disables the slider.
					jTBDiagramComp.setSelected(false);
					jSCmpTour.setEnabled(false);
				}
			} else {
				// Turning Comp off removes the compare tour from the chart and locks the offset
				// slider.
				jPanelTourDiagram.setCmpTour(null);
				jSCmpTour.setEnabled(false);
			}
		} else if (jTBtmp.getName().equals("PulseArea")) {
			if(e.getStateChange() == ItemEvent.SELECTED) {
				jPanelTourDiagram.setShowHFarea(true);
			} else {
				jPanelTourDiagram.setShowHFarea(false);
			} 
		} else if (jTBtmp.getName().equals("TrainArea")) {
			e.getStateChange();
		}
		// Every branch ends here, so the chart repaints after each toggle change.
		jPanelTourDiagram.repaint();
	}

	/**
	 * Handles combobox actions.
	 *
	 * @param e the e
	 */
	public void actionPerformed(ActionEvent e) {
		JComboBox jComp;
		
		//identify source
		String className = e.getSource().getClass().getName(); 
		// The source is identified by its simple class name. Only a plain JComboBox gets through;
		// a subclass has a different simple name and is ignored.
		className = className.substring(className.lastIndexOf(".")+1);    
		
		// close info if open
	    this.closeInfo();
	    
		if (className.equals("JComboBox")) {
			jComp = (JComboBox)e.getSource();
		} else {
			return;
		}
		
		CheckComboStore store;
		
		// chart range types
		if (jComp.getName().equals("RangeTypes")	) {
			// Each action event flips the state of the currently selected entry, so picking the
			// same entry twice switches that series off and on again.
			store = (CheckComboStore)jComp.getSelectedItem();
			CheckComboRenderer cellRenderer = 
				(CheckComboRenderer)jComp.getRenderer();
			JCheckBox cb = cellRenderer.getCheckBox();
			boolean state = (store.getState() == true) ? false : true;
			store.setState(state);
			// The renderer's shared check box is synced so the closed combo shows the new state
			// immediately.
			cb.setSelected(state);
			
			// The chart is told which series index changed and its new visibility.
			this.jPanelTourDiagram.setDisplayRange(jComp.getSelectedIndex(), store.getState());
			// get current selection
			boolean[] seriesVisible = new boolean[jComp.getItemCount()];
			for (int i = 0; i < jComp.getItemCount(); i++) {
				store = (CheckComboStore)jComp.getItemAt(i);
				seriesVisible[i] = store.getState();
			}
			settings.setSeriesVisible(seriesVisible);
			settings.saveHistory();

		}
	}

	/**
	 * Form double.
	 *
	 * @param dst the dst
	 * @return the string
	 */
	private String formDouble(double dst){
		// Truncates rather than rounds to at most two decimals. For example, 12.3456 becomes
		// "12.34" and 12.3 stays "12.3".
		String result =  String.valueOf(dst);
		// number of digits after decimal point
		int p = result.indexOf(".");
		if (p > 0) {		
			if (result.length() > p+2) {
				return result.substring(0,p+3);
			} else {
				return result;
			}
		}
		return result;
	}

	/**
	 * Close info.
	 */
	public void closeInfo() {
		// Does nothing when no window is open. Unselecting the info toggle here fires no
		// ActionEvent, so showInfos is not triggered.
		if (info != null) {
			info.dispose();
			info = null;
			jBDiagramInfo.setSelected(false);
		}
	}
	
	/**
	 * resizes info.
	 */
	private void resizeInfo() {
		if (info != null) {
			// The rebuilt window starts from the toolbar toggle, so the checkbox is carried over.
			boolean area = showHFarea.isSelected();
			// info is nulled before showInfos so that showInfos takes its build path, not its
			// close-and-apply path.
			info.dispose();
			info = null;
			showInfos();
			showHFarea.setSelected(area);
		}
	}
	
	/**
	 * Show infos.
	 */
	private void showInfos() {
		// showInfos has two modes. With a window open it closes it and applies the slider values;
		// otherwise it builds a new window.
		if (info != null) {
			info.dispose();
			info = null;
			
			// values for pulse area
			hfMin  = Integer.parseInt(slFromLabel.getText());
			hfMax  = Integer.parseInt(slToLabel.getText());
			showHF = showHFarea.isSelected();
			
			// If this changes the toggle's state, its item listener runs: closeInfo is a no-op
			// because info is already null, and the chart's area flag is set. The same flag is
			// then set again below.
			jTBDiagramPulseArea.setSelected(showHF);
			
			// set values
			this.jPanelTourDiagram.setPulseMin(hfMin);
			this.jPanelTourDiagram.setPulseMax(hfMax);
			this.jPanelTourDiagram.setShowHFarea(showHF);
			this.jPanelTourDiagram.repaint();
			
			// store values
			settings.setHfMax(hfMax);
			settings.setHfMin(hfMin);
			settings.setShowHF(showHF);
			settings.saveBiker();
			return;
		}
		JPanel mainpanel = new JPanel();
		mainpanel.setLayout(new BoxLayout(mainpanel,BoxLayout.Y_AXIS));
		String km = "0,00";
		String timeAbs = "";
		String timeRel = "";
							
		// The times come from the tour as preformatted strings; distance goes through formDouble,
		// so, for example, 42.1875 shows as "42.18 km".
		timeRel = tour.getLengthOfTrip();
		timeAbs = tour.getRecTime();
		km = formDouble(tour.getDist());

	    // border for tour info
		TitledBorder border = new TitledBorder(new EtchedBorder(), tour.getName());
		border.setTitleColor(Color.black);
		
		CellConstraints cc = new CellConstraints();
	    // In both specs, even indices are content and odd ones are gaps. Columns 2 to 12 hold
	    // three label/value pairs per row, and rows 2 to 14 hold seven rows, with a wider 8dlu gap
	    // before row 12.
	    FormLayout layout  = new FormLayout(
	    			"1dlu, fill:default:grow, 3dlu, fill:default:grow, 10dlu, fill:default:grow, 3dlu, fill:default:grow, 10dlu, fill:default:grow, 3dlu, fill:default:grow, 2dlu",
			        "1dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 8dlu, pref, 2dlu, pref, 1dlu");
		JPanel panel = new JPanel();
		panel.setBorder(border);
		panel.setLayout(layout);
		// x and y form a cursor that steps by two to skip gap cells. x returns to 2 and y advances
		// by 2 at the start of each row.
		int x = 2;
		int y = 2;
		panel.add(createBlackLabel(local.getBundleStr("infoStart")),  cc.xy(x, y));
		x += 2;
		panel.add(createTF(tour.getStartPoint()), cc.xy(x, y));
		x += 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsDst")), cc.xy(x, y));
		x += 2;
		panel.add(createTF(km+" km"), cc.xy(x, y));
		x += 2;
		panel.add(createBlackLabel(local.getBundleStr("infoBiker")), cc.xy(x, y));
		x += 2;
		panel.add(createTF(tour.getBikerFirstname()+" "+tour.getBikerLastname()), cc.xy(x, y));
		x += 2;
		x = 2;
		y += 2;
		panel.add(createBlackLabel(local.getBundleStr("infoTarget")), cc.xy(x, y));
		x += 2;
		panel.add(createTF(tour.getEndPoint()), cc.xy(x, y));
		x += 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsHMup")), cc.xy(x, y));
		x += 2;
		panel.add(createTF(tour.getAltUp()+" m"), cc.xy(x, y));
		x += 2;
		panel.add(createBlackLabel(local.getBundleStr("infoBirth")), cc.xy(x, y));
		x += 2;
		panel.add(createTF(tour.getBikerBirthday()), cc.xy(x, y));
		x += 2;
		x = 2;
		y += 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsDate")), cc.xy(x, y));
		x += 2;
		panel.add(createTF(tour.getStartDate()+" "+tour.getStartTime()), cc.xy(x, y));
		x += 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsHMdown")), cc.xy(x, y));
		x += 2;
		panel.add(createTF(tour.getAltDown()+" m"), cc.xy(x, y));
		x += 2;
		panel.add(createBlackLabel(local.getBundleStr("infoWeight")), cc.xy(x, y));
		x += 2;
		panel.add(createTF(tour.getBikerWeight()+" kg"), cc.xy(x, y));
		x += 2;
		x = 2;
		y += 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsTimeAbs")), cc.xy(x, y));
		x += 2;
		panel.add(createTF(timeAbs+ " hh:mm:ss"), cc.xy(x, y));
		x += 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsMaxHeight")), cc.xy(x, y));
		x += 2;
		panel.add(createTF(tour.getAltMax()+ " m"), cc.xy(x, y));
		x += 2;
		panel.add(createBlackLabel(local.getBundleStr("infoClub")), cc.xy(x, y));
		x += 2;
		panel.add(createTF(tour.getBikerOrg()), cc.xy(x, y));
		x += 2;
		x = 2;
		y += 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsTimeRel")), cc.xy(x, y));
		x += 2;
		panel.add(createTF(timeRel+ " hh:mm:ss"), cc.xy(x, y));
		x += 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsMinHeight")), cc.xy(x, y));
		x += 2;
		panel.add(createTF(Integer.toString(tour.getAltMin())+ " m"), cc.xy(x, y));
		x += 2;
		panel.add(createBlackLabel(local.getBundleStr("infoEquip")), cc.xy(x, y));
		x += 2;
		panel.add(createTF(tour.getEquip()), cc.xy(x, y));
		x += 2;
		x = 2;
		y += 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsTempMin")), cc.xy(x, y));
		x += 2;
		panel.add(createTF(Integer.toString(tour.getTempMin())+ " "+local.getBundleStr("detailsTempUnit")), cc.xy(x, y));
		x += 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsTempMax")), cc.xy(x, y));
		x += 2;
		panel.add(createTF(Integer.toString(tour.getTempMax())+ " "+local.getBundleStr("detailsTempUnit")), cc.xy(x, y));
		x += 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsTempAV")), cc.xy(x, y));
		x += 2;
		panel.add(createTF(Integer.toString(tour.getTempAvg())+ " "+local.getBundleStr("detailsTempUnit")), cc.xy(x, y));
		x += 2;
		x = 2;
		y += 2;
		panel.add(createBlackLabel(local.getBundleStr("detailsAVS")), cc.xy(x, y));
		x += 2;
		panel.add(createTF(Integer.toString((int)tour.getSpeedAvg())+ " km/h"), cc.xy(x, y));
		x += 2;
		panel.add(createBlackLabel(local.getBundleStr("infoAccMax")), cc.xy(x, y));
		x += 2;
		panel.add(createTF(formatFloat(tour.getRiseMax())+ " %"), cc.xy(x, y));
		x += 2;
		panel.add(createBlackLabel(local.getBundleStr("infoAccAV")), cc.xy(x, y));
		x += 2;
		panel.add(createTF(formatFloat(tour.getRiseAvg())+" %"), cc.xy(x, y));
		x += 2;
		
		TitledBorder noteBorder = new TitledBorder(new EtchedBorder(), local.getBundleStr("infoNote"));
		noteBorder.setTitleColor(Color.black);
		JPanel panel2 = new JPanel();
		panel2.setBorder(noteBorder);
		JTextArea note = new JTextArea(tour.getDesc(), 4, 60);
		note.setLineWrap(true);
		note.setWrapStyleWord(true);
		note.setBackground(panel2.getBackground());
		note.setFont(new Font(panel2.getFont().getFontName(), Font.PLAIN, 10));
		panel2.add(note);
		
		TitledBorder diaBorder = new TitledBorder(new EtchedBorder(), local.getBundleStr("infoDia"));
		diaBorder.setTitleColor(Color.black);
		JPanel panel3 = new JPanel();
		panel3.setBorder(diaBorder);
		panel3.setLayout(new GridLayout(2,3));
		panel3.add(new JLabel(local.getBundleStr("infoHF")+" [bpm]:"));
		// Both sliders span 0 to 210 and start from the shared labels. Moving them only updates
		// the labels; chart and settings change when the window is closed through the info button.
		JSlider slFrom = new JSlider(JSlider.HORIZONTAL, 0, 210, Integer.parseInt(slFromLabel.getText()));
		JSlider slTo   = new JSlider(JSlider.HORIZONTAL, 0, 210, Integer.parseInt(slToLabel.getText()));
		panel3.add(slFrom);	
		panel3.add(slTo);
		HFListener fromList = new HFListener(slFromLabel, Integer.parseInt(slFromLabel.getText()));
		HFListener toList   = new HFListener(slToLabel,   Integer.parseInt(slToLabel.getText()));
		slFrom.addChangeListener(fromList);
		slTo.addChangeListener(toList);
		// show area
		showHFarea.setToolTipText(local.getBundleStr("tooltipArea"));
		// The area check box copies the toolbar toggle, so a window rebuilt by resizeInfo would
		// start from the toggle's state.
		showHFarea.setSelected(jTBDiagramPulseArea.isSelected());
		panel3.add(showHFarea);
		panel3.add(slFromLabel); 
	    panel3.add(slToLabel);
	    
	    // The power fields are static and recreated on each open. They must exist before
	    // calculatePower, which writes into them further down.
	    powerAV    = createTF("0.0");
	    powerGes   = createTF("0");
	    powerDST   = createTF("0.0");
	    powerTM    = createTF("00:00:00");
	    powerHM    = createTF("0");
	    powerAVS   = createTF("0.0");

	    FormLayout layout2  = new FormLayout(
	    	    "1dlu, fill:default:grow, 3dlu, fill:default:grow, 10dlu, fill:default:grow, 3dlu, fill:default:grow, 2dlu",
	    	    "1dlu, pref, 2dlu, pref, 2dlu, pref, 1dlu");
	    TitledBorder powerBorder = new TitledBorder(new EtchedBorder(), local.getBundleStr("profil2D.titlepower"));
	    powerBorder.setTitleColor(Color.black);
	    JPanel panel4 = new JPanel();
	    panel4.setLayout(layout2);
	    panel4.setBorder(powerBorder);
	    panel4.add(createBlackLabel(local.getBundleStr("DST")+ " [km]:"), cc.xy(2, 2));
	    panel4.add(powerDST, cc.xy(4, 2));
	    panel4.add(createBlackLabel(local.getBundleStr("TM")+ " [hh:mm:ss]:"), cc.xy(2, 4));
	    panel4.add(powerTM, cc.xy(4, 4));
	    panel4.add(createBlackLabel(local.getBundleStr("HM") + " [m]:"), cc.xy(2, 6));
	    panel4.add(powerHM, cc.xy(4, 6));
	    panel4.add(createBlackLabel(local.getBundleStr("AVS") + " [km/h]:"), cc.xy(6, 2));
	    panel4.add(powerAVS, cc.xy(8, 2));
	    String infoAccAV = local.getBundleStr("infoAccAV");
	    // The last character of the "infoAccAV" text is cut off before the percent unit is
	    // appended.
	    panel4.add(createBlackLabel(infoAccAV.substring(0,infoAccAV.length()-1) + " [%]:"), cc.xy(6, 4));
	    panel4.add(powerAV, cc.xy(8, 4));
	    panel4.add(createBlackLabel(local.getBundleStr("profil2D.power") + " ["+local.getBundleStr("Watt")+"]:"), cc.xy(6, 6));
	    panel4.add(powerGes, cc.xy(8, 6));
	    
		mainpanel.add(panel);
		JPanel panel5 = new JPanel ();
		// The pulse section is added only when the tour's maximum pulse exceeds 40; otherwise an
		// empty label stands in its place.
		if (tour.getPulseMax() > 40) {
			FormLayout layout3 = new FormLayout(
			    	"1dlu, fill:default:grow, 3dlu, fill:default:grow, 10dlu, fill:default:grow, 3dlu, fill:default:grow, 2dlu",
				        "1dlu, pref, 2dlu, pref, 1dlu");
						TitledBorder pulseBorder = new TitledBorder(new EtchedBorder(), local.getBundleStr("detailsPulse"));
						pulseBorder.setTitleColor(Color.black);
						panel5.setLayout(layout3);
						panel5.setBorder(pulseBorder);
						panel5.add(createBlackLabel(local.getBundleStr("infoHFmin")), cc.xy(2, 2));
						panel5.add(createTF(tour.getPulseMin()+" bpm"), cc.xy(4, 2));
						panel5.add(createBlackLabel(local.getBundleStr("infoHFmax")), cc.xy(6, 2));
						panel5.add(createTF(tour.getPulseMax()+" bpm"), cc.xy(8, 2));
						panel5.add(createBlackLabel(local.getBundleStr("infoHFAV")), cc.xy(2, 4));
						panel5.add(createTF((tour.getPulseAvg()+" bpm")), cc.xy(4, 4));
						panel5.add(createBlackLabel(local.getBundleStr("settings.UnitSettingsTab.RecHF")), cc.xy(6, 4));
						panel5.add(createTF(String.valueOf(tour.getRecoveryPulse(3))+" bpm"), cc.xy(8, 4));
						mainpanel.add(panel5);
		} else {
			mainpanel.add(new JLabel(""));
		}
		JPanel panel6 = new JPanel ();
		// Cadence figures are shown only when the maximum cadence exceeds 10.
		if (tour.getCadenceMax() > 10) {
			FormLayout layout4 = new FormLayout(
			    "1dlu, fill:default:grow, 3dlu, fill:default:grow, 10dlu, fill:default:grow, 3dlu, fill:default:grow, 10dlu, fill:default:grow, 3dlu, fill:default:grow, 2dlu",
			    "1dlu, pref, 1dlu");
			    TitledBorder cadenceBorder = new TitledBorder(new EtchedBorder(), local.getBundleStr("cadence"));
			    cadenceBorder.setTitleColor(Color.black);
			    panel6.setLayout(layout4);
			    panel6.setBorder(cadenceBorder);
			    x = 2;
			    y = 2;
			    panel6.add(createBlackLabel(local.getBundleStr("infoCCmin")),  cc.xy(x, y));
			    x += 2;
			    panel6.add(createTF(tour.getCadenceMin()+ " rpm"), cc.xy(x, y));
			    x += 2;
			    panel6.add(createBlackLabel(local.getBundleStr("infoCCmax")), cc.xy(x, y));
			    x += 2;
			    panel6.add(createTF(tour.getCadenceMax()+ " rpm"), cc.xy(x, y));
			    x += 2;
			    panel6.add(createBlackLabel(local.getBundleStr("infoCCAV")), cc.xy(x, y));
			    x += 2;
			    panel6.add(createTF(tour.getCadenceAvg() + " rpm"), cc.xy(x, y));
			    x += 2;
			    mainpanel.add(panel6);
		} else {
			mainpanel.add(new JLabel(""));
		}
		mainpanel.add(panel3);
		mainpanel.add(panel2);
		// The power section needs a distance, because calculatePower divides by the range length;
		// a tour with no distance gets an empty label instead.
		if (tour.getDist() > 0) {
		  	calculatePower();
		  	mainpanel.add(panel4);
	    } else {
		  	mainpanel.add(new JLabel(""));
	    }
		if (info != null) {
			info.dispose();
		}
		info = new JWindow();
		ImageIcon logo = new ImageIcon(local.getImageURL("bxp-logo-large"));
		info.setIconImage(logo.getImage());
		info.add(mainpanel);
		// The window is laid over the chart area, using the difference between frame width and
		// chart width as the border size. For example, with frame 1000×800 at (100,50) and chart
		// 980×600, the border is 20 and the window is at (110,225) with size 980×580.
		int borderSize = this.frame.getWidth()-jPanelTourDiagram.getWidth();
		info.setLocation(this.frame.getX()+10, this.frame.getY()+(this.frame.getHeight()-jPanelTourDiagram.getHeight())-5-borderSize);
		info.setSize(((jPanelTourDiagram.getWidth()-20)+borderSize), jPanelTourDiagram.getHeight()-20);
		// The window's opacity comes from the "others" opacity setting.
		UIManager.setOpacity(info, settings.getOpacityOthers());
		info.setVisible(true);
		
		info.addWindowListener(new WindowAdapter() {
		    public void windowClosing(WindowEvent e) {
		    }
		});
		
	}
		
	/**
	 * Calculates the power.
	 */
	private void calculatePower() {
		 // if chart exists calculate power for range
		 int fromDST = 0;
		 // The range defaults to the whole tour. When the chart exists, its zoom start and end are
		 // used instead, truncated to int and compared with each point's distance.
		 int toDST = tour.getDistMeter();
		 if (jPanelTourDiagram != null) {
			 fromDST = (int)jPanelTourDiagram.getZoomStart();
			 toDST = (int)jPanelTourDiagram.getZoomEnd();
		 } 
		 double diffDST = 0.0;
		 double diffHM  = 0.0;
		 int    diffTM  = 0;
		 // -120 marks "no previous altitude". Because the loop end records each point as the
		 // previous one, from the second point on the previous values always come from point i-1,
		 // even when that point lies outside the range.
		 int	lastAlt = -120;
		 int    lastTM  = -1;
		 int    lastDst = fromDST;
		 int	altSum  = 0;
		 
		 String avsStr = "0.0";
		 String dstStr = "0.0";
		 String tmStr  = "00:00:00";
		 String powStr = "0.0";
		 String powAVStr  = "0.0";
				 
		 if (fromDST < toDST) {
			 
			 diffDST = (double)toDST-(double)fromDST;
			 
			 for (int i = 0; i < tour.getDataSet().size(); i++) {
				 if (   fromDST <= ((TrackPoint)tour.getDataSet().elementAt(i)).getDist()
					 && toDST >= ((TrackPoint)tour.getDataSet().elementAt(i)).getDist() ) {
					 // The first point of the data set never counts. It only seeds the previous
					 // altitude, time and distance.
					 if (i > 0) { // first point is skipped
						 int actAlt = ((TrackPoint)tour.getDataSet().elementAt(i)).getAlt();
						 // get first
						 if (lastAlt == -120) {
							 lastAlt = actAlt;
						 } else {
							 // A rise or a flat step extends the current climb run. A drop closes
							 // the run, which counts toward diffHM only if it reaches the altitude
							 // threshold. For example, with a threshold of 10, altitudes
							 // 100,105,112,110,113 give a run of 12 that is added, then a trailing
							 // 3 that is not, so diffHM is 12.
							 if (lastAlt <= actAlt) {
								 altSum += (actAlt-lastAlt);
							 } else {
								 if (altSum >= settings.getAltThreshold()) {
									 diffHM += altSum;
								 }
								 altSum = 0;
							 }
						 }
						 // calculate time
						 double diffDst = ((TrackPoint)tour.getDataSet().elementAt(i)).getDist() - lastDst;
						 // Time is summed only over steps longer than DstOffs (0.9). For example,
						 // with distances 0,5,5.5,12 and times 0,2,3,6, the step of 0.5 is skipped
						 // and diffTM is 2+3=5.
						 if (diffDst > DstOffs) {
							 if (lastTM == -1) {
								 lastTM = ((TrackPoint)tour.getDataSet().elementAt(i)).getTime();
							 } else {
								 diffTM += (((TrackPoint)tour.getDataSet().elementAt(i)).getTime()-lastTM);
							 }
						 }
					 }
				 }
				 lastAlt = ((TrackPoint)tour.getDataSet().elementAt(i)).getAlt();
				 lastTM  = ((TrackPoint)tour.getDataSet().elementAt(i)).getTime();
				 lastDst = ((TrackPoint)tour.getDataSet().elementAt(i)).getDist();
			 }
			 // last alt sum
			 if (altSum >= settings.getAltThreshold()) {
				 diffHM += altSum;
			 }
			 // Average speed uses the full range width, not the summed steps. For example, 5000 m
			 // over 600 s gives 5/600*3600 = 30.0 km/h.
			 float avs = (float)diffDST/1000/(float)diffTM*3600;
			 avsStr = formatFloat(avs);
			 dstStr = formatFloat((float)diffDST/1000);
			 tmStr  = Utils.formatTmSec(diffTM);
			 
			 double weight = 0.0;
			 // The bike mass from the tour is used only when it lies strictly between 0 and 25;
			 // otherwise WEIGHT_BIKE (10) is used. The rider weight from settings must lie
			 // strictly between 0 and 120, else WEIGHT_RIDER (80). For example, bike 0 and rider
			 // 70 give 80.
			 if (tour.getBikeMass() > 0 && tour.getBikeMass() < 25) {
				 weight = tour.getBikeMass();
			 } else {
				 weight = WEIGHT_BIKE;
			 }
			 if (settings.getBikerWeight() > 0 && settings.getBikerWeight() < 120) {
				 weight += settings.getBikerWeight();
			 } else {
				 weight += WEIGHT_RIDER;
			 }
			 // power = s/t * m * g * sin(atan(grad))
			 // s/t = speed, m = total mass of bike and rider, grad = climbed altitude over horizontal distance
			 double grad = diffHM / Math.sqrt(diffDST * diffDST - diffHM * diffHM);		     
		     // sin(atan(h/sqrt(d²-h²))) equals h/d, so the power reduces to
		     // CM_BIKE_COEFF*G*weight*h/t. For example, 90 kg, 60 m climbed in 600 s gives
		     // 1.03*9.80665*90*60/600 ≈ 90.90 W.
		     double mathAtan = Math.atan(grad);
		     // the result is in watts
		     double climbPower = CM_BIKE_COEFF * G_CONST * weight * diffDST/diffTM * Math.sin(mathAtan);
		     // average gradient in percent
		     double avsStg = (100 * (diffHM/(diffDST/1000)))/1000;
			 
		     powStr = formatFloat((float)climbPower);
			 powAVStr = formatFloat((float)avsStg);
		 } 
		 // When the range is empty or reversed (fromDST >= toDST), the fields show the zero
		 // defaults set at the top.
		 powerDST.setText(dstStr);
		 powerTM.setText(tmStr);
		 // The climb is shown with String.valueOf on a double, so 12 m appears as "12.0".
		 powerHM.setText(String.valueOf(diffHM));
		 powerAVS.setText(avsStr);
		 powerGes.setText(powStr);
		 powerAV.setText(powAVStr);
	}

	/**
     * Formats a float as string with at most two decimals.
     *
     * @param v Float which should be formated 
     *
     * @return The formated float
     */
	private String formatFloat(float v) {
		// Truncates to at most two decimals. For example, 3.14159f gives "3.14" and 2.5f stays
		// "2.5".
		String s = String.valueOf(v);
		int p    = s.indexOf(".");

		if ((p != -1) && (p+2 < s.length()))
			s = s.substring(0, p+3);

		return s;

	}
	
	/**
	 * Creates a label for the info box.
	 *
	 * @param text the text
	 * @return the j label
	 */
	public  JLabel createBlackLabel(String text) {
		JLabel label = new JLabel(text);
		  label.setForeground(Color.black );
		  // An 11-point plain font in black, one point larger than the value fields.
		  label.setFont(new Font(label.getFont().getFontName(), Font.PLAIN, 11));
		  return label;
	}
	
	/**
	 * Creates a textfield for the info box.
	 *
	 * @param text the text
	 * @return the j text field
	 */
	public JTextField createTF(String text) {
	   JTextField tf    = new JTextField(text);
	   tf.setForeground(Color.black);
	   tf.setFont(new Font(tf.getFont().getFontName(), Font.PLAIN, 10));
	   // Value fields are read-only and share a fixed preferred size of 120×20, so the grid cells
	   // line up.
	   tf.setEditable(false);
	   tf.setPreferredSize(new Dimension(120, 20));
	   return tf;

	}

	/**
	 * Close.
	 */
	public void close() {
		// close info if open
	    closeInfo();
	}

	/**
	 * Gets the j sb tour chart.
	 *
	 * @return the j SB tour chart
	 */
	public JScrollBar getjSBTourChart() {
		return jSBTourChart;
	}

	/**
	 * Gets the j s cmp tour.
	 *
	 * @return the j s cmp tour
	 */
	public JSlider getjSCmpTour() {
		return jSCmpTour;
	}

	/**
	 * Gets the j tb diagram pulse area.
	 *
	 * @return the j tb diagram pulse area
	 */
	public JToggleButton getjTBDiagramPulseArea() {
		return jTBDiagramPulseArea;
	}

	/**
	 * Gets the j panel diagram buttons.
	 *
	 * @return the j panel diagram buttons
	 */
	public JPanel getjPanelDiagramButtons() {
		return jPanelDiagramButtons;
	}

	/**
	 * Gets the j tb diagram marks.
	 *
	 * @return the j tb diagram marks
	 */
	public JToggleButton getjTBDiagramMarks() {
		return jTBDiagramMarks;
	}

	/**
	 * Sets the j tb diagram marks.
	 *
	 * @param jTBDiagramMarks the new j tb diagram marks
	 */
	public void setjTBDiagramMarks(JToggleButton jTBDiagramMarks) {
		// Only the field is replaced. The old button stays in the toolbar with its listener, which
		// from then on reads the new button's selection state.
		this.jTBDiagramMarks = jTBDiagramMarks;
	}

	/**
	 * Gets the j panel tour diagram.
	 *
	 * @return the j panel tour diagram
	 */
	public TourChart getjPanelTourDiagram() {
		return jPanelTourDiagram;
	}
	
	/**
	 * The listener for hf pulse values.
	 *
	 */
	class HFListener implements ChangeListener {
	    JLabel label;
	    int    start;
	    public HFListener(JLabel l, int argVal) {
	      label = l;
	      start = argVal;
	    }
	    
	    public void stateChanged(ChangeEvent e) {
	      JSlider slider = (JSlider)e.getSource();
	      // Each slider move rewrites the shared label. updateUI re-applies the look and feel to
	      // the label, and the value is read back by showInfos on close.
	      label.setText(String.valueOf(slider.getValue()));
	      label.updateUI();
	    }
	}
}
