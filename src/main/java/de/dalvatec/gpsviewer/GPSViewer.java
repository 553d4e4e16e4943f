/*
 * Shows one editable GPS track in a Swing frame, with a map panel, a table of track points and an
 * altitude chart. It also manages waypoints, geocaches, pictures and course points, and imports,
 * exports and sends tracks to devices. Loading or editing a track runs readTrack or an editing
 * method, then trackChanged, which refills the table from the track. That in turn calls
 * updateTrack, which rebuilds the track from the table, recomputes distances, snaps course points
 * and redraws the map and chart. The fields track, trTable, pictures and changes are shared by
 * nearly every method, and the track object is emptied and refilled in place rather than replaced.
 * Map mouse input arrives through a transparent glass component that forwards it. The lockMode
 * flag keeps chart-to-map and map-to-chart crosshair updates from feeding back into each other.
 */
package de.dalvatec.gpsviewer;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.core.BxpPanel;
import de.dalvatec.event.AppClosing;
import de.dalvatec.event.AppListener;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.gps.CSVReader;
import de.dalvatec.gps.FITReader;
import de.dalvatec.gps.GPXReader;
import de.dalvatec.gps.GPXWayPtReader;
import de.dalvatec.gps.GPXWayPtWriter;
import de.dalvatec.gps.GPXWriter;
import de.dalvatec.gps.GeoUtils;
import de.dalvatec.gps.GeoUtils.Direction;
import de.dalvatec.gps.GeoUtils.RouteDirection;
import de.dalvatec.gps.KMLReader;
import de.dalvatec.gps.KMLWriter;
import de.dalvatec.gps.LocReader;
import de.dalvatec.gps.OVLReader;
import de.dalvatec.gps.OVLWriter;
import de.dalvatec.gps.PWXReader;
import de.dalvatec.gps.SLFReader;
import de.dalvatec.gps.TCXDefinitions;
import de.dalvatec.gps.TCXDefinitions.CoursePointType;
import de.dalvatec.gps.TCXReader;
import de.dalvatec.gps.TCXWriter;
import de.dalvatec.gps.TRKReader;
import de.dalvatec.gps.TextReader;
import de.dalvatec.gps.TextWriter;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.gps.TrackWriter;
import de.dalvatec.gps.WayPtReader;
import de.dalvatec.gps.WayPtWriter;
import de.dalvatec.gps.XMLWriter;
import de.dalvatec.gpsviewer.overlays.OverlayManager;
import de.dalvatec.graphic.ChartViewer;
import de.dalvatec.graphic.TourChart;
import de.dalvatec.picture.Picture;
import de.dalvatec.picture.PictureReader;
import de.dalvatec.picture.PictureWriter;
import de.dalvatec.pictureviewer.PictureManager;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.LapTimes;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.AboutBox;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.TourTree;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.DoubleInputVerifier;
import de.dalvatec.util.LinkLabel;
import de.dalvatec.util.PgmFileFilter;
import de.dalvatec.util.SimpleHTMLViewer;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;
import de.dalvatec.view.AppNotify;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.stanford.ejalbert.exception.BrowserLaunchingInitializingException;
import edu.stanford.ejalbert.exception.UnsupportedOperatingSystemException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.event.ChartProgressListener;
import org.jfree.chart.plot.XYPlot;

/**
 * The main class of the DalvaTec GPS Viewer
 */
@SuppressWarnings("serial")
public class GPSViewer extends JFrame implements ChartProgressListener, AppClosing {
	private static final long serialVersionUID = 4667293390966545265L;
	/**
	 * Owning application view; SignOffAction calls its signOff when it is not null, and it is null
	 * when the one-argument constructor is used.
	 */
	private AppNotify parent;
	private MapPanel map;
	/**
	 * Transparent component stacked above the map; it receives every mouse event on the map area
	 * and forwards it to the zoom widgets, the map or the routing handler.
	 */
	private JComponent glass;
	
	/** the profile panel */
	private JPanel profile; 
	
	/** if set to true, the altitude profil is visible by default */
	private boolean showProfil = true;
	
	/**
	 * Never left null by the constructor: it falls back to a new Settings(null) when the
	 * application settings cannot be obtained.
	 */
	private Settings settings = null;
	private Localizer local;
	/**
	 * Maps each action name to its Action; it is built from defaultActions and handed to the menu
	 * bar and toolbar, which take their entries from it.
	 */
	private Hashtable<Object,Action> commands;
	/**
	 * Fallback window width and height, used only to centre the frame when no saved location
	 * exists.
	 */
	private final int WIDTH = 700;
	/**
	 * Fixed width of the track table panel on the left of the split pane.
	 */
	private final int WIDTH_TRACKS = 220;
	private final int HEIGHT = 700;
	/**
	 * Preferred height of the embedded altitude chart and minimum height of the profile panel.
	 */
	private final int HEIGHT_PROFIL = 200;
	private final int VIEWER_OFFS = 200;
	
	/** the program name */
	private String PROGNAME;
	
	/** Map is Google Maps */
	private final int MAP_GOOGLE = 0;
	
	/** Map is OpenStreetMap */
	private final int MAP_OSM = 1;
	
	/** the main menu bar */
	private DynMenuBar menubar;
	
	/** the main toolbar */
	private DynToolBar toolbar;
	
	private JPanel splitPanel;
	private JSplitPane horzSplitPane;
	/**
	 * Full path of the waypoint file in the data directory; it is read once at startup and
	 * rewritten by saveWaypoints.
	 */
	private String waypointsFile;
	/**
	 * The single track being edited. Open, add and clear operations empty and refill this object
	 * in place, and it is passed to the simulator, the GPS device helpers and the elevation
	 * updater.
	 */
	private Track track = new Track();
	/**
	 * Persistent waypoint set drawn on the map; it is replaced by readWaypoints and
	 * saveWaypointsWin and appended to by importWaypoints.
	 */
	private Track waypoints = new Track();
	/**
	 * Geocache points imported from files; they are only appended to and drawn, never written
	 * back.
	 */
	private Track geopoints = new Track();
	/**
	 * Mirror of the track's points with non-zero coordinates. updateTrack treats the table rows as
	 * the source of truth and rebuilds the track from them.
	 */
	private TrackTable trTable;
	/**
	 * Track name shown above the table; it is copied into the track before exports, saves and GPS
	 * transfers when it is not empty.
	 */
	private InputField trackNameField = new InputField("track");
	/**
	 * Pictures placed on the map; their track points are found by matching EXIF time against the
	 * track in getTrackPts.
	 */
	private List<Picture> pictures = new ArrayList<Picture>();
	/**
	 * Embedded altitude chart in the profile panel; it stays null until updateChart first runs
	 * with the profile visible and a non-empty track.
	 */
	private TourChart chart = null;
	/**
	 * Profile name given to initTracks; when it is set, charts are built from the tour the import
	 * filter returns instead of from the track.
	 */
	private String realProfilename = "";
	public JFrame gpsWindow = null;
	public JFrame wptWindow = null;
	private JToggleButton album = null;
	/**
	 * Path of the picture gallery XML loaded by initTracks; showAlbum opens it, and
	 * ShowPixMaxSizeAction re-reads it after a size change.
	 */
	private String pictureAlbum = "";
	private String picturesPath = "";
	private WayPtTable wptTable = null;
	private Routing routing;
	private SimulateHandler simHandler = null;
	
	/** the filename of the loaded track */
	private String filename = "";
	
	/**
	 * Set only when the viewer runs with its own options; exitAction then ends the JVM instead of
	 * just disposing the frame.
	 */
	private boolean standalone = false;
	/**
	 * Tolerance of 600 time units (seconds, since recalculate converts minutes by multiplying by
	 * 60) by which a picture may follow the last earlier track point and still be placed on it.
	 */
	private final double TIME_DELTA = 600.0;
	/**
	 * Hit radius in screen pixels for map clicks on pictures and course points; track points use
	 * half of it. It is 10, or 26 in touch mode.
	 */
	private int PointDistance = 10;
	private final int PicWidth = 600;
	private final int PicHeight = 400;
	/**
	 * Set just before the code moves a chart crosshair itself, so the next chartProgress callback
	 * clears it instead of selecting a map position and echoing the move back.
	 */
	private boolean lockMode = false;
	/**
	 * Unsaved-edits flag; checkUnsavedChanges offers to save while it is true, and a successful
	 * export or save clears it.
	 */
	private boolean changes = false;
	private boolean touchOptimized = false;
	private boolean showOnce = true;
	private boolean moveTP = false;
	private ImageIcon courseGeneralIcon = null, courseLeftIcon = null, courseRightIcon = null;
	/**
	 * Separate chart window opened by showAltitudeProfile; it is reset to null once a crosshair
	 * update on it throws, which is taken to mean the window was closed.
	 */
	private ChartViewer chartViewer = null;
	public OverlayManager ovlManager;
	public TrackManager trackManager;
	
	/**
	 * Application listener this frame registers with; the frame deregisters itself before closing
	 * or signing off.
	 */
	private AppListener listener = null;


	/** logger for warnings and errors */
	private static Logger logger = Logger.getLogger(GPSViewer.class.getName());
	/**
	 * Guards registerFileFormats so that the global reader and writer lists are filled only once
	 * per JVM.
	 */
	private static boolean formatsRegistered = false;
	    
    /*******************************************
     * Action names                            *
     *******************************************/

	/** open action */
    public static final String openAction = "gps.open";
    
    /** add action */
    public static final String addAction = "gps.add";
    
    /** save track */
    public static final String saveAction = "gps.save";
    
    /** export 1 */
    public static final String export1Action = "gps.export1";
    
    /** export 2 */
    public static final String export2Action = "gps.export2";
    
    /** export 3 */
    public static final String export3Action = "gps.export3";
    
    /** export 4 */
    public static final String export4Action = "gps.export4";
    
    /** export 5 */
    public static final String export5Action = "gps.export5";
    
    /** export 6 */
    public static final String export6Action = "gps.export6";
    
    /** export 7 */
    public static final String export7Action = "gps.export7";
    
    /** export 8 */
    public static final String export8Action = "gps.export8";
    
    /** export 9 */
    public static final String export9Action = "gps.export9";
    
    /** export 10 */
    public static final String export10Action = "gps.export10";
    
    /** show Profil */
    public static final String profilAction = "gps.profil";
    
    /** show Google Maps */
    public static final String googleAction = "gps.google";
    
    /** show OSM Maps */
    public static final String osmAction = "gps.osm";
    
    /** show picture album */
    public static final String albumAction = "gps.album";
    
    /** edit track point */
    public static final String editTrackAction = "gps.editTrack";
    
    /** edit route point */
    public static final String editRouteAction = "gps.editRoute";
    
    /** show manual */
    public static final String manualAction = "gps.manual";
        
    /** version information */
    public static final String versionAction = "gps.version";
        
    /** import pictures */
    public static final String importPicsAction = "gps.importPics";
    
    /** edit pictures */
    public static final String editPicturesAction = "gps.editPictures";
        
    /** export pictures */
    public static final String exportPicsAction = "gps.exportPics";
        
    /** show altitude profile */
    public static final String showProfilAction = "gps.showprofil";
        
    /** import waypoints */
    public static final String impWayPtAction = "gps.importWayPt";
        
    /** show waypoints */
    public static final String showWayPtAction = "gps.showWayPt";
        
    /** edit waypoints */
    public static final String editWayPtAction = "gps.editWayPt";
    
    /** invert route */
    public static final String invertRouteAction = "gps.invertRoute";
    
    /** invert track */
    public static final String invertAction = "gps.invertTrack";
    
    /** show overlay */
    public static final String overlayAction = "gps.overlay";
    
    /** load overlay */
    public static final String loadOverlayAction = "gps.loadOverlay";
    
    /** im/export GPS */
    public static final String importGPSAction = "gps.importGPS";
    /**
     * These keys are handled by GPSAction, which passes the key to GPSDevice or GPSEdgeDevice
     * depending on the device setting.
     */
    public static final String exportGPSAction = "gps.exportGPS";
    public static final String exportGPS2Action = "gps.exportGPS2";
    public static final String importGPSWpAction = "gps.importGPSWp";
    public static final String exportGPSWpAction = "gps.exportGPSWp";
    
    /** show OSM legend */
    public static final String legendAction = "gps.legend";
    
    /** exit application */
    public static final String exitAction = "gps.exit";
    
    /** sign off application */
    public static final String signOffAction = "gps.signOff";
    
    /** browse tours */
    public static final String browseAction = "gps.browse";
    
    /** simulate action */
    public static final String simulateAction = "gps.simulate";
    
    /** update elevation values */
    public static final String elevationAction = "gps.elevation";
    
    /** set start elevation */
    public static final String startElevationAction = "gps.startelevation";
    
    /** calculate times by average speed */
    public static final String timeavgAction = "gps.timeavg";
    
    /** smooth track */
    public static final String smoothAction = "gps.smooth";
    
    /** edit course points */
    public static final String editCoursePtsAction = "gps.editCoursePts";
    
    /** create course elevation points */
    public static final String createCPeleAction = "gps.createCPelevation";
    
    /** create course direction points */
    public static final String createCPdirAction = "gps.createCPdirection";
    
    /** track/route directions */
    public static final String trackDirections = "gps.trackdirections";
    
    /** remove route */
    public static final String removeRoute = "gps.removeRoute";
    
    /** remove track */
    public static final String removeTrack = "gps.removeTrack";
    
    /** remove all course points */
    public static final String removeCoursePoints = "gps.removeCoursePoints";
    
    /** settings dialog */
    public static final String optionsAction = "gps.options";
    
    /** lap times */
    public static final String lapsAction = "gps.laps";
    
    /** set maximum pixel size for pictures view */
    public static final String showPixMaxSize = "gps.pixmaxsize";
    
    /** import GeoCaches */
    public static final String importGeoCaches = "gps.importGeoCaches";
    
	/** Creates a new GPSViewer
	 * @param progname program name
	 * @param argTouchOptimized touch optimized version 
	 */
	public GPSViewer(String progname, boolean argTouchOptimized) {
		// Embedded use: there is no parent and no options, so file formats are not registered
		// here, the sign-off action and options button are left out, and closing the frame does
		// not end the JVM.
		this(null, progname, argTouchOptimized, false);
	}
		
	/** Creates a new GPSViewer
	 * @param parent the Workout Editor as parent component or null, if the GPS viewer is used in stand alone mode 
	 * @param progname program name
	 * @param argTouchOptimized touch optimized version
	 * @param showOptions true, if the viewer runs in stand alone mode with its own options
	 */
	public GPSViewer(AppNotify parent, String progname, boolean argTouchOptimized, boolean showOptions) {
		super();
		// The trace handle returned here is handed to Trace.exit when the constructor finishes.
		int traceHandle = Trace.entry(2,"GPSViewer()","");
		
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		
		this.parent = parent;
		
		this.touchOptimized = argTouchOptimized;
		if (touchOptimized) {
			// Enlarges the click radius for touch screens, from 10 to 26 pixels.
			PointDistance += 16;
		}
		
		// Without application settings, the settings of the default DalvaTec home are used.
		try {
			// getSettings throws a RuntimeException when no application settings exist. That case
			// is caught, and the fallback below supplies empty settings.
			settings = DalvaTec.getSettings();
		}
		catch (RuntimeException e) {
			// Settings don't exist, i.e. gps viewer is used in stand alone mode
		}
		if (settings == null) {
			settings = new Settings(null);
		}
		local = Settings.getLocal();
		
		if (settings != null) {
			// Restores the frame position and size that ResizeListener and saveLocation stored
			// earlier.
			setLocation(settings.getGpsLocation());
			setSize(settings.getGpsSize());
			showProfil = settings.getShowProfile();
		}
		else {
			// Centres a WIDTH x HEIGHT window; on a 1920x1080 screen the frame goes to (610, 190).
			setLocation((screen.width / 2) - (WIDTH / 2), (screen.height / 2) - (HEIGHT / 2));
			setSize(WIDTH, HEIGHT);
		}
		// Every move or resize is written back to the settings, so the next start reopens the
		// frame in the same place.
		addComponentListener(new ResizeListener());
		
		// Version load and override icon
		PROGNAME = local.getBundleStr("progname") + " - " + progname + " " + Settings.getBxpVersion().toString();
		// PROGNAME is kept so that updateTitle can append the current file name to the same prefix
		// later.
		setTitle(PROGNAME);
		ImageIcon logo = new ImageIcon(local.getImageURL("bxp-logo-large"));
		setIconImage(logo.getImage());
		
		// Map
		getContentPane().setLayout(new BorderLayout());
		// Picture sizes are static, so they apply to every Picture until showPicture or
		// importPictures sets them again.
		Picture.setPicHeight(PicHeight);
		Picture.setPicWidth(PicWidth);
		
		if (settings != null && settings.getTileProvider() != null) {
			// initialize the BXP Map
			map = new MapPanel(settings.getTileProvider(), settings.getTileProviderKey(), true, settings.getGpsviewerHomeLat(), settings.getGpsviewerHomeLon());
			
			// Colours, line width and online tile source come from the viewer settings only when a
			// tile provider is configured; otherwise the default MapPanel is used.
			map.setLineColor(settings.getGpsviewerLineColor());
			map.setOverlayColor(settings.getGpsviewerOverlayColor());
			map.setPointColor(settings.getGpsviewerTrackPtColor());
			map.setLineWidth(settings.getGpsviewerLineWidth());
			map.setOnlineTileProvider(settings.getGpsviewerTileProvider());
		}
		else {
			map = new MapPanel();
		}
			
		// don't show the trackpoints in global view
		map.setShowTrackPoints(false);
		map.setPreferredSize(new Dimension(700,500));
		map.setPhotosymbol(local.getImageIcon("photo-small"));
		map.setFlagsymbol(local.getImageIcon("flag-small"));
		map.setCachesymbol(local.getImageIcon("geocache-small"));
		map.setStartsymbol(local.getImageIcon("note-small"));
		map.setBulletsymbol(local.getImageIcon("bullet1-small"));
		map.setBulletsmallsymbol(local.getImageIcon("bullet2-small"));
				
	    // create the overlay manager
	    ovlManager = new OverlayManager(this, map, this.touchOptimized, settings, local);
		
	    // create the track manager
	    trackManager = new TrackManager(this, settings, local);
	    
		// Accepts tab-separated text dropped on the frame. One field is an overlay node name that
		// is loaded into the main track, and a row of at least 19 fields with a non-empty 19th
		// field is added as an overlay.
		setTransferHandler(new TransferHandler() {
			private static final long serialVersionUID = 2982545552977129818L;

			public boolean canImport(TransferHandler.TransferSupport support) {
				// Only plain string drops qualify; any failure while reading the transferable
				// rejects the drop.
				if (!support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					return false;
				}
				Transferable transferable = support.getTransferable();
			      
				String data = null;
				try {
					data = (String)transferable.getTransferData(DataFlavor.stringFlavor);
				} 
				catch (Exception e) {
					return false;
				}
			      
				// For example, a single entry "Alps" gives one field, while a tour row has its
				// file path in index 18.
				String[] fields = data.split("\t");
				
				// one entry only for overlays
				if (fields.length == 1) {
					return true;
				}
				
				// at least 19 fields for tours                                                                   
			    if (fields.length >= 19 && fields[18] != null && fields[18].length() != 0) {
			    	// A tour row needs a non-empty 19th field, because importData reads the
			    	// overlay file from it.
			    	return true;
			    }
				      
				return false;
			}

			public boolean importData(TransferHandler.TransferSupport support) {
				// canImport is checked again because importData can be called without a preceding
				// canImport.
				if (!canImport(support)) {
					return false;
				}
			      
				Transferable transferable = support.getTransferable();
			      
				String data = null;
				try {
					data = (String)transferable.getTransferData(DataFlavor.stringFlavor);
				} 
				catch (Exception e) {
					return false;
				}
			      
				String[] fields = data.split("\t");
			      
				if (fields.length == 1) {
					// handle uservalue as clname
					String clname = ovlManager.getFilenameByNode(fields[0]);
					if (clname != null) {
						// The node is resolved to its file, which is read into the main track,
						// replacing or extending it as readTrack does for any file.
						readTrack(clname);
					}
			      
					return true;
				}
			      
				// Same test as in canImport (more than 18 fields means at least 19); field 1
				// becomes the overlay name and field 18 the data-relative file.
				if (fields.length > 18 && fields[18] != null && fields[18].length() > 0) {
					String name = Utils.buildAbsolutePath(settings.getDataDirectory(), fields[18]);
					ovlManager.addOverlay(fields[1], name, true);
				}

				return true;
			}
		});
		
		if (showOptions) {
			// Registers the readers and writers for the whole JVM; embedded viewers rely on the
			// main view having done it.
			registerFileFormats();

			// set proxy settings
			Utils.updateProxySettings(settings);
			
			// set browser settings
			Utils.updateBrowserSettings(settings);
			
			// set touch optimized value of BxpPanel globally
			BxpPanel.setTouchOptimized(argTouchOptimized);
			// set settings value of BxpPanel globally
			BxpPanel.setSettings(settings);
			
			this.standalone = true;
		}
		
		JPanel controls = new JPanel(new BorderLayout());
		
		// show waypoints by default
		map.setShowWaypoints(true);
		if (settings != null && !settings.getShowWaypoints()) {
			map.setShowWaypoints(false);
		}
		
		if (settings != null) {
			// Waypoint file in the data directory; its name comes from the resource bundle.
			waypointsFile = settings.getDataDirectory() + File.separator + local.getBundleStr("exportFile");
		}
		else {				
			waypointsFile = System.getProperties().getProperty("user.dir") + System.getProperties().getProperty("file.separator") + local.getBundleStr("exportFile");
		}
		
		// read Waypoints
		readWaypoints(waypointsFile);
				
		// waypoints is checked before it is shown.
		if (waypoints != null) {
			map.showWaypoints(waypoints);
		}
	
		// defaultActions is already filled here, because instance field initializers run before
		// the constructor body even though the field is declared further down.
		commands = new Hashtable<Object, Action>();
		for (int i = 0; i < this.defaultActions.length; i++) {
			// remove sign off
			if (!defaultActions[i].getValue("Name").equals("gps.signOff") || showOptions) {
				commands.put(defaultActions[i].getValue("Name"), this.defaultActions[i]);
			}
		}

		menubar = new DynMenuBar(local, "gps.menubar", commands);
		// Fills the recent-files submenu before the menu bar is shown.
		updateMenubar();
		
		toolbar = new DynToolBar(local, "gps.toolbar", commands, touchOptimized);
		
		if (showOptions) {
			// The options toolbar button appears only in stand-alone mode, where the viewer
			// manages its own settings.
			JToggleButton options = Routing.createToolbarButton(local.getBundleStr("optionsLabel"), local.getImageIcon("application-preferences-small"), new UserAction(optionsAction));
			toolbar.add(options);
		}
		
		// Album button; its action clears the toggle state, so it behaves like a push button.
		album = Routing.createToolbarButton(local.getBundleStr("viewerLabel"), local.getImageIcon("picture-viewer-small"), new AlbumAction());
		Routing.createToolbarButton("GoogleMaps", new ImageIcon(local.getURL("resources/gmaps16.png")), new GoogleAction());
		Routing.createToolbarButton("Open Street Maps", new ImageIcon(local.getURL("resources/osm16.png")), new OSMAction());
		toolbar.add(album);
		
		// Routing gets the toolbar to add its own buttons, and it later handles clicks, moves and
		// context menus on the map.
		routing = new Routing(local, settings, toolbar, this);
		
		// create course points icons
		courseGeneralIcon = local.getImageIcon("course-flag");
		courseLeftIcon = local.getImageIcon("course-flag-left");
		courseRightIcon = local.getImageIcon("course-flag-right");
		
		// do not show track directions
		map.setShowTrackDirections(false);
		if (settings != null && settings.isShowTrackDirections()) {
			map.setShowTrackDirections(true);
		}
		
		// Paints nothing of its own, so the map stays visible beneath while the glass catches the
		// mouse events.
		glass = new JComponent() {
	        public void update(Graphics g) {
	        }
		};
		glass.setVisible(true);
		
		glass.addMouseWheelListener(new MouseWheelListener() {
	            public void mouseWheelMoved(MouseWheelEvent e) {
	                // Wheel events go straight to the map so it can zoom.
	                map.getMainMap().dispatchEvent(e);
	            }
		});
		glass.addMouseListener(new MouseAdapter() {
	            // A press first goes to any zoom widget under the cursor. In change mode, a press
	            // on a track point starts moving that point; otherwise the press goes to the map
	            // and starts panning.
	            public void mousePressed(MouseEvent e) {
	                redispatchMouseEvent(e, false); // second argument for drawings
	                
	    			// userSelect also selects the point in the table and moves the chart crosshair
	    			// before the move begins.
	    			if (routing.isChangeMode() && userSelect(e.getX(), e.getY())) {
	    				// start moving a track point
	    				routing.userInteractionMove(e.getX(), e.getY());
	    			}
	    			else {
	    				// start panning the map
	    				map.getMainMap().dispatchEvent(e);
	    			}
				}
	            public void mouseReleased(MouseEvent e) {
	                redispatchMouseEvent(e, true); // second argument for drawings
	                // The release goes to the map to end panning, and to routing to finish any
	                // point move at the release position.
	                map.getMainMap().dispatchEvent(e);
	                
	    			routing.userInteractionReleased(e.getX(), e.getY());
	            }
	            // The map gets every click. If a zoom widget took the click, no selection or
	            // routing follows.
	            public void mouseClicked(MouseEvent e) {
	            	map.getMainMap().dispatchEvent(e);
	            	
	                if (redispatchMouseEvent(e, false)) {
	                	return;
	                }
	    			
	    			// The modifiers must match exactly, so a click held with Shift or Ctrl matches
	    			// neither branch. A left double click selects, a left single click opens the
	    			// routing popup, and a right click opens the submenu.
	    			if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
	        			if (e.getClickCount() > 1) {
							// user select
		    				userSelect(e.getX(), e.getY());
	        			}
	        			else {
		    				// display popup menu
		    				routing.userInteraction(e.getX(), e.getY());
	        			}
	    			}
	    			else if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
	    				// display submenu
	    				routing.userSubmenu(e.getComponent(), e.getX(), e.getY());
	    			}
	            }
		});
		glass.addMouseMotionListener(new MouseMotionListener() {
	            // Drags and moves are offered to the zoom widgets and also go to the map, so
	            // panning and hover effects keep working.
	            public void mouseDragged(MouseEvent e) {
	                redispatchMouseEvent(e, false); // second argument for drawings
	                map.getMainMap().dispatchEvent(e);
	            }
	            public void mouseMoved(MouseEvent e) {
	                redispatchMouseEvent(e, false); // second argument for drawings
	                map.getMainMap().dispatchEvent(e);
	            }
		});
		
		// Check-box menu items start in the state already applied to the map and settings.
		menubar.setItemSelected(GPSViewer.showWayPtAction, map.getShowWaypoints());
		if (settings != null ) {
			menubar.setItemSelected(GPSViewer.showPixMaxSize, settings.getShowPixMaxSize());
		}
		menubar.setItemSelected(GPSViewer.trackDirections, map.isShowTrackDirections());
		menubar.setItemSelected(GPSViewer.showProfilAction, showProfil);
		// Save stays hidden until a file name is known, which readTrack or an export sets.
		menubar.setItemVisible(GPSViewer.saveAction, false);
		
		addWindowListener(new WindowAdapter() {
		   public void windowClosing(WindowEvent e) {
				if (listener != null) {
					// Deregisters before exitAction so the application listener does not call
					// appClosing on a frame that is closing.
					listener.removeAppListener(GPSViewer.this);
				}
		    	exitAction(); 
		    }
		});
		
		// create the track table
		JPanel trTablePanel = new JPanel();
		trTablePanel.setLayout(new BorderLayout());
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1,2));
		panel.add(new JLabel(local.getBundleStr("Name") + ": "));
		panel.add(trackNameField);
		
		// Mode 0 is the main read-only list; editTrack opens its own tables in modes 1 to 3.
		trTable = new TrackTable(this, local, 0);
		trTable.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
			}
		});
		
		trTablePanel.add(panel, BorderLayout.NORTH);
		trTablePanel.add(trTable, BorderLayout.CENTER);
		// Minimum, maximum and preferred sizes are all WIDTH_TRACKS wide, so the table column
		// keeps its width when the frame resizes.
		trTablePanel.setMinimumSize(new Dimension(WIDTH_TRACKS, HEIGHT));
		trTablePanel.setMaximumSize(new Dimension(WIDTH_TRACKS, HEIGHT));
		trTablePanel.setPreferredSize(new Dimension(WIDTH_TRACKS, HEIGHT));
		
		controls.setMinimumSize(new Dimension(480, HEIGHT));
		controls.setMaximumSize(new Dimension(WIDTH, HEIGHT));
		controls.setPreferredSize(new Dimension(480, HEIGHT));
		
		splitPanel = new JPanel();
		splitPanel.setLayout(new BorderLayout());
		
		horzSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, trTablePanel, controls);
		horzSplitPane.setOneTouchExpandable(true);
		// Weight 0 gives all extra width to the map side, not to the table.
		horzSplitPane.setResizeWeight(0.0);
		
		setJMenuBar(menubar);
		getContentPane().add(BorderLayout.NORTH, toolbar);
		
		JPanel glassPanel = new JPanel() {
			// Null layout, so this override sizes the glass and the map to the full panel on every
			// resize, keeping the two aligned.
			public void reshape(int x, int y, int w, int h) {
				glass.setBounds(0,0,w,h);
				map.setBounds(0,0,w,h);
				super.reshape(x,y,w,h);
			}
		};
		glassPanel.setLayout(null); 
		
		// order is important here..
		glassPanel.add(glass);
		// The glass was added first, so it sits at index 0. Swing paints it on top and tests it
		// first for mouse hits, which is why it receives the events.
		glassPanel.add(map);

		controls.add(glassPanel, BorderLayout.CENTER);
		
		// Draws the still-empty track, so the map starts in a known state.
		calculateInfo();
		
		// Holds the embedded chart that updateChart places here; it sits below the split pane in
		// the frame.
		profile = new JPanel();
		profile.setLayout(new BorderLayout());
		profile.setMinimumSize(new Dimension(700, HEIGHT_PROFIL));
		profile.setMaximumSize(new Dimension(700, 400));
	
		splitPanel.add(BorderLayout.CENTER, horzSplitPane);
		getContentPane().add(BorderLayout.CENTER, splitPanel);
		getContentPane().add(BorderLayout.SOUTH, profile);
		
		Trace.exit(traceHandle);
	}
	
    /**
     * redispatches mouse events to the zoom controls of the map panel
     * @param e the mouse event
     * @param repaint not used
     * @return true, if the event was passed to a zoom control
     */
    private boolean redispatchMouseEvent(MouseEvent e, boolean repaint) {
		// Finds the component under the cursor in map coordinates. Only the zoom slider and the
		// zoom in/out buttons get a copy of the event, rebuilt in their own coordinates. A point
		// above the map (negative y) is never forwarded.
		Point glassPanePoint = e.getPoint();
		Container container = map;
		Point containerPoint = SwingUtilities.convertPoint(glass, glassPanePoint, map);
		
		if (containerPoint.y >= 0) {
			Component component = SwingUtilities.getDeepestComponentAt(container, containerPoint.x, containerPoint.y);
			if (component != null) {
		    	if (component.equals(map.getZoomComponent())
		        		|| component.equals(map.getZoomInComponent())
		        		|| component.equals(map.getZoomOutComponent())
						)
		    	{
		    		Point componentPoint = SwingUtilities.convertPoint(glass, glassPanePoint, component);
		    		component.dispatchEvent(new MouseEvent(component, e.getID(), e.getWhen(), e.getModifiers(), componentPoint.x, componentPoint.y, e.getClickCount(), e.isPopupTrigger()));
		    		// True tells the caller a zoom widget took the event; only mouseClicked uses
		    		// this to skip its own handling.
		    		return true;
		    	}
			}
	    }
		return false;
    }

    /**
     * Change the window's cursor
     * @param cursor cursor to set
     */
    public void changeCursor(int cursor) {
    	// Cursor changes can arrive before the constructor has created the glass.
    	if (glass != null) {
    		glass.setCursor(Cursor.getPredefinedCursor(cursor));
    	}
    }
    
	/** Closes all non-obligatory windows
	 */
	private void closeWindows() {
		// Closes the overlay window, the GPS window and any simulator windows; the waypoint window
		// is left open.
		ovlManager.closeWindow();
		
		if (gpsWindow != null) {
			gpsWindow.dispose();
		}
		
		if (simHandler != null) {
			simHandler.closeWindows();
		}
	}
	
	/** selects a position on the track
	 * 	@param actDst actual distance
	 */
	private void selectPosition(double actDst) {
		// actDst is the chart crosshair position in km and is compared with metres. For cumulative
		// distances 0, 400, 900 and 1500 m with actDst 1.0, the loop breaks at 1500 m with tabIdx
		// 3, so row 3 is selected and that point is centred.
		double dst = 0;
		int tabIdx = 0;
		TrackPoint pt = null;
		TrackPoint last = null;
		
		// A crosshair at 0 km is ignored, as is a missing track.
		if (track == null || actDst == 0) {
			return;
		}
		
		for (int i = 0; i < track.size(); i++) {
			pt = track.getTrackPt(i);
			// Points with a zero coordinate are not counted in tabIdx either, matching the main
			// table, which leaves them out.
			if (pt.getLat() == 0.0 || pt.getLon() == 0.0) {
				// don't read track points with 0-lon or lat
				continue;
			}
			if (last != null) {
				dst += GeoUtils.getDist(last, pt);
			}
			last = pt;
			if (dst > actDst * 1000) {
				break;
			}
			++tabIdx;
		}
		if (pt != null) {
			if (trTable != null) {
				trTable.deselectAll();
				trTable.selectRow(tabIdx);
			}
			if (map != null) {
				map.highlight(pt.getLat(), pt.getLon());
				gotoWaypoint(pt);
			}
		}

	}
	
	/** returns the show profile value
	 */
	private boolean getShowProfil() {
		return this.showProfil;
	}
	
	/** handles map selection events of the user
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * @return true, if a track point was selected
	 */
	public boolean userSelect(int x, int y) {
		// Course points are checked as well.
		return userSelect(x, y, false);
	}

	/** handles map selection events of the user
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * @param suppressCoursePoints if set to true, course points are not checked
	 * @return true, if a track point was selected
	 */
	public boolean userSelect(int x, int y, boolean suppressCoursePoints) {
		// Tests in a fixed order: pictures, then course points, then table rows. The first course
		// point or table row within reach ends the search. True is returned only when a table row
		// was hit.
		Point userPt = new Point(x,y);
		Point pt;
		
		// Every picture within PointDistance pixels of the click is collected, so pictures at the
		// same place are shown one after another.
		if (pictures != null) {
			Vector<Picture> selectedPics = new Vector<Picture>();
			Picture inf;
			for (int p=0; p<pictures.size(); ++p) {
				inf = pictures.get(p);
				pt = map.getUserPt(inf.getTrackPt().getLat(), inf.getTrackPt().getLon());
				if (userPt.distance(pt) < PointDistance) {
					// picture was selected..
					selectedPics.addElement(inf);
				}
			}
			// show all collected pictures
			boolean islast;
			for (int p=0; p<selectedPics.size(); ++p) {
				islast = (p == (selectedPics.size()-1));
				// If the user closes or leaves any picture dialog without the first option, the
				// remaining pictures and all point checks are skipped.
				if (!showPicture(selectedPics.get(p), islast)) {
					return false;
				}
			}
		}

		// A hit course point moves the chart crosshair to its distance and opens its editor. A
		// result with zero coordinates is the delete choice and removes the point; any change
		// triggers trackChanged. The method then returns false.
		if (!suppressCoursePoints && track != null && track.coursePointSize() > 0) {
			for (int i = 0; i < track.coursePointSize(); ++i) {
				pt = map.getUserPt(track.getCoursePt(i).getLat(), track.getCoursePt(i).getLon());
				if (userPt.distance(pt) < PointDistance) {
					// course point was selected
					showTrackPointInChart(((double) track.getCoursePt(i).getDist() / 1000));

					TrackPoint editedCrsPt = showCoursePtInfo(track.getCoursePt(i));
					if (editedCrsPt != null) {
						// showCoursePtInfo returns the same point object with lat/lon set to 0
						// when the user chose to delete it.
						if (editedCrsPt.getLat() != 0.0 && editedCrsPt.getLon() != 0.0) {
							track.setCoursePt(i, editedCrsPt);
						}
						else {
							track.removeCoursePt(i);
						}
						this.trackChanged();
					}

					return false;
				}
			}
		}

		if (trTable != null) {
			for (int i = 0; i < trTable.getRowSize(); ++i) {
				pt = map.getUserPt(trTable.getRowAt(i).getLat(), trTable.getRowAt(i).getLon());
				// Track points need a hit within half the radius (5 px, or 13 px in touch mode),
				// because they lie much closer together than pictures or course points.
				if (userPt.distance(pt) < (PointDistance/2)) {
					// trackpoint was selected
					trTable.deselectAll();
					// Clears the previous highlight before the chosen row is highlighted again
					// through showTrackPoint.
					map.highlight(0.0, 0.0);
					trTable.selectRow(i);
					// Passing false leaves the map where it is, so the view does not jump under
					// the user's cursor.
					showTrackPoint(track.getTrackPt(i), i, false);
					return true;
				}
			}
			return false;
		}

		return false;
	}
	
	/** removes a track/route or course points
	 * @param actionName the action name
	 */
	private void removeTrackOrRoute(String actionName) {
		// Picks the confirmation text for the action; removeTrack and removeRoute then clear the
		// same data.
		String message;
		
		if (actionName.equals(removeCoursePoints)) {
			message = local.getBundleStr("gps.removeCoursePointsLabel");
		}
		else if (actionName.equals(removeTrack)) {
			message = local.getBundleStr("gps.removeTrackLabel");
		}
		else {
			message = local.getBundleStr("gps.removeRouteLabel");
		}
		
		// The waypoint window may be null here, in which case JOptionPane centres the dialog on
		// the screen.
		int ret = JOptionPane.showConfirmDialog(wptWindow, message + "?", "Warning", JOptionPane.YES_NO_OPTION);
		if (ret == JOptionPane.YES_OPTION) {

			if (!actionName.equals(removeCoursePoints)) {
				// Removing only course points keeps the track points; both other actions clear the
				// track points too.
				track.removeAllTrackPts();
			}
			
			track.removeAllCoursePts();
			
			trackChanged();
			
			if (!actionName.equals(removeCoursePoints)) {
				// After the whole track is cleared there is nothing left to save, so the flag that
				// trackChanged set is reset. Removing only course points stays an unsaved change.
				changes = false;
			}
		}
	}

	/** updates the last files values
	 * @param filename the file name to add
	 */
	private void updateLastFiles(String filename) {
		// Records the file in the settings' recent list and rebuilds the submenu at once.
		settings.updateLastFiles(filename);
		updateMenubar();
	}
	
	/** updates the last files values
	 */
	private void updateMenubar() {
		// Finds the File menu by its localized label and re-enables its items up to the
		// recent-files submenu. The submenu is rebuilt newest first: a stored list [a, b, c]
		// becomes "1: c", "2: b", "3: a". Items after the submenu are left unchanged.
		int numMenues = menubar.getMenuCount();
		
		for (int i=0; i<numMenues; i++) {
			JMenu menu = menubar.getMenu(i);
			if (menu.getText() != null && menu.getText().equals(local.getBundleStr("gps.fileLabel"))) {
				int numSubMenues = menu.getItemCount();
				for (int j=0; j<numSubMenues; j++) {
					JMenuItem submenu = menu.getItem(j);
					submenu.setEnabled(true);
					
					if (submenu.getText() != null && submenu.getText().equals(local.getBundleStr("gps.lastFilesMenuLabel"))) {
						int x = 0;
						int num = settings.getLastFiles().size();
						submenu.removeAll();
						for (int c = num; c > 0; c--) {
							String filename = (String) settings.getLastFiles().get(c - 1);
							JMenuItem item = new JMenuItem(String.valueOf(++x) + ": " + filename);
							item.addActionListener(new LastFilesAction(filename));
							submenu.add(item);
						}
						// Stops once the recent-files submenu is rebuilt; if the File menu has no
						// such submenu, the loop ends at the break below.
						return;
					}
				}
				break;
			}
		}
	}
	
	/**************************************
	 * Event listener for application events
	 **************************************/
	
	class ResizeListener implements ComponentListener {
		
		public void componentHidden(ComponentEvent evt) {
		}
		/**
		 * Moves store the size as well as the location, so one callback keeps both settings
		 * current.
		 */
		public void componentMoved(ComponentEvent evt) {
			if (settings != null) {
				settings.setGpsLocation(GPSViewer.this.getLocation());
				settings.setGpsSize(GPSViewer.this.getSize());
			}
		}
		public void componentShown(ComponentEvent evt) {
		}

		public void componentResized(ComponentEvent evt) {
			int traceHandle = Trace.entry(2,"GPSViewer.componentResized()","");
			Component c = (Component)evt.getSource();
			if (settings != null) {
				settings.setGpsLocation(GPSViewer.this.getLocation());
				settings.setGpsSize(GPSViewer.this.getSize());
			}
			
			Trace.exit(traceHandle);
		}
	}

	/**************************************
	 * Action listener for buttons 
	 **************************************/

	class ButtonAction extends AbstractAction {
		private static final long serialVersionUID = 3288598184207775123L;
		
		int no;

		ButtonAction(int n) {
			super("Button");
			this.no = n;
		}

		/**
		 * Every button number reaches the default branch, which deregisters from the application
		 * listener and closes the viewer.
		 */
		public void actionPerformed(ActionEvent e) {
			switch (no) {
			default:
				if (this == null) {
					// this for unused warnings
					break;
				}
				if (listener != null) {
					listener.removeAppListener(GPSViewer.this);
				}				
				exitAction();
			}
		}
	}

	/** initializes the track and the picture album
	 * @param argFilename the track file
	 * @param picturesFile the picture album file (xml)
	 * @param argProfile the profile name
	 */
	public void initTracks(String argFilename, String picturesFile, String argProfile) {
		int traceHandle = Trace.entry(2,"GPSViewer.initTracks()",argFilename);
		// set the profile value
		this.realProfilename = argProfile;
		this.pictureAlbum = "";
	
		// A count above zero means the file was read, so it joins the recent-files list; failures
		// already showed an error in readTrack.
		if (readTrack(argFilename) > 0) {
			updateLastFiles(argFilename);
		}
	
		// now read the picture files list (if any..)
		if (picturesFile != null && picturesFile.length() > 0 && (picturesFile.indexOf(".xml") >= 0 || picturesFile.indexOf(".XML") >= 0)) {
			this.picturesPath = "";
			PictureReader reader = new PictureReader(picturesFile);
			
			pictureAlbum = picturesFile;
			Vector<Hashtable<String, String>> pictureHash = reader.read();
			
			// Picture paths in the gallery are relative to the gallery's folder; with no separator
			// after the first character the path stays empty.
			int pos = picturesFile.lastIndexOf(File.separator);
			if (pos > 0) {
				this.picturesPath = picturesFile.substring(0, pos);
			}
			for (int j = 0; j < pictureHash.size(); ++j) {
				Hashtable<String, String> actPicture = (Hashtable<String, String>) pictureHash.elementAt(j);
				Picture pic = new Picture(picturesPath, actPicture);
				// addPicture places each picture on the track by time; only pictures with a
				// latitude above zero get a map marker.
				if ((addPicture(pic) && (pic.getTrackPt().getLat() > 0))) {
					map.addPicture(pic.getTrackPt().getLat(), pic.getTrackPt().getLon());
				}
			}
			
			map.repaint();
		}
		
		Trace.exit(traceHandle);
	}

	public void updateTrack() {
		// Treats the track as changed, so the chart is rebuilt.
		updateTrack(true);
	}

	/** updates a track
	 * @param argChange set to true if track was changed (no optimization necessary) or false if not
	 */
	public void updateTrack(boolean argChange) {
		// Rebuilds the track from the table rows, which makes the table authoritative. Each row
		// gets the cumulative distance in whole metres: segments of 120.7 m and 250.4 m give 0,
		// 120 and 371. Course points are then snapped and the map and chart updated.
		int traceHandle = Trace.entry(2,"GPSViewer.updateTrack()","");
		
		TrackPoint actual, prev = null;
		double dst = 0;

		// optimize distances
		track.removeAllTrackPts();
		// Cached totals of the track are reset here because the points are about to be replaced.
		track.resetRealValues();
		
		for (int z = 0; z < trTable.getRowSize(); ++z) {
			
			actual = (TrackPoint)trTable.getRowAt(z);
			if (prev != null) {
				dst += GeoUtils.getDist(prev, actual);
			}
			// The running sum stays a double and only the stored value is truncated, so rounding
			// does not build up along the track.
			actual.setDist(((int)dst));
			// Renumbers the row so the numbering stays continuous after rows were removed or
			// inserted.
			trTable.changeRowNum(z);
			trTable.modifyRow(actual, z);
			track.addTrackPt(actual);
			prev = actual;
		}

		// Course points must be matched again because track point distances have just changed.
		updateCoursePoints();
			
		// update Tours
		changes = true;
		map.updateTrack(track, settings.getAltThreshold());
		map.highlight(0, 0);
		
		updateChart(argChange);
		
		Trace.exit(traceHandle);
	}

	/** updates a changed track
	 * @param withouDrawing if set to true, the new track is not drawn
	 */
	public void trackChanged(boolean withouDrawing) {
		// Copies the track into the table, skipping points with a zero latitude or longitude and
		// numbering the rest from 1. It then redraws and calls updateTrack, which rebuilds the
		// track from the table, so zero-coordinate points are dropped from the track itself.
		int traceHandle = Trace.entry(2,"GPSViewer.trackChanged()","");
		
		trTable.removeAllRows();
		int j = 1;
		for (int i = 0; i < track.size(); ++i) {
			if (track.getTrackPt(i).getLat() != 0 && track.getTrackPt(i).getLon() != 0) {
				trTable.addRow(track.getTrackPt(i), j++);
			}
		}
		
		// update Tours
		changes = true;
		map.highlight(0, 0);
	
		// The map line is redrawn unless the caller asked to skip it, as setStartElevation does
		// since only altitudes changed; updateTrack still refreshes the map data afterwards.
		if (!withouDrawing) {
			map.showTrack(track, settings.getAltThreshold());
		}
		
		map.showCoursePoints(track, courseLeftIcon, courseRightIcon, courseGeneralIcon);
		
		// Passing true forces a new chart, since the points may have changed.
		updateTrack(true);
		
		Trace.exit(traceHandle);
	}

	/** updates a changed track
	 */
	public void trackChanged() {
		// Redraws the map as well.
		trackChanged(false);
	}

	/** updates the altitude profil chart
	 * @param argTrackChanged set to true if track was changed (no optimization necessary) or false if not
	 */
	private void updateChart(boolean argTrackChanged) {
		// Does nothing while the profile is hidden or the track is empty; switchShowProfil builds
		// the chart later when the profile is shown again.
		int traceHandle = Trace.entry(2,"GPSViewer.updateChart()","");
		
		if (showProfil && profile != null && track != null && track.size() > 0) {
			// The existing chart is reused only when the caller says the track is unchanged.
			if (argTrackChanged || chart == null) {
				// read altitude profil only if the track was changed
				Tour tour = null;
	        	// When a profile name is known, its tour comes from the import filter with the
	        	// file resolved against the data directory; if that yields null, a tour is built
	        	// from the track.
	        	if (realProfilename != null && realProfilename.length() > 0) {
	        		String tmpname = Utils.buildAbsolutePath(settings.getDataDirectory(), realProfilename);
	        		String name = Utils.extractLocalAddress(tmpname);
	        		final ImportTours tur = new ImportTours(settings); 
	        		tour = tur.getTourFromImportFilter(null, name);
	        	}
	        	if (tour == null) {
					// create profile from track
	        		tour = GPSUtils.createTourFromTrack(track, local.getLoc(), settings);
	        	}
				
				// Detaches this listener from the old chart so drawing events from the replaced
				// chart no longer reach chartProgress.
				if (this.chart != null) {
					this.chart.getChart().removeProgressListener(GPSViewer.this);
				}
				chart = new TourChart(tour, this, true, settings.getHfMin(), settings.getHfMax());
				// Starts the crosshair at 0 km, which selectPosition ignores, so creating the
				// chart does not move the map.
				chart.setDomainCrosshairValue(0.0);
				chart.setPreferredSize(new Dimension(getWidth(), HEIGHT_PROFIL));
	
				// Listening to drawing progress lets crosshair moves made in the chart select the
				// matching point on the map.
				chart.getChart().addProgressListener(this);
				
				chart.setDisplayMarks(true);
				
				profile.removeAll();
				profile.add(chart, BorderLayout.CENTER);
				// Forces the new chart into the layout immediately, since the profile panel was
				// already displayed.
				profile.updateUI();
			}
		}
		
		Trace.exit(traceHandle);
	}

	/** calculates distance and cumulated altitude values
	 */
	public void calculateInfo() {
		// Draws the track with the configured altitude threshold; the map computes the distance
		// and climb figures.
		map.updateTrack(track, settings.getAltThreshold());
	}

	/**
	 * Updates the course point list after modifying a track or loading a new track
	 */
	public void updateCoursePoints() {
		// Snaps each course point to the first track point within PointDistance/2 screen pixels at
		// the current zoom and copies that point's altitude, cumulative distance and date. Course
		// points with no track point in reach are dropped.
		int traceHandle = Trace.entry(1, "GPSViewer.updateCoursePoints()", "");
		// Nothing to match without track points or course points.
		if (track == null || track.size() == 0 || track.coursePointSize() == 0) {
			Trace.exit(traceHandle);
			return;
		}
		
		TrackPoint actTP = null;
		TrackPoint prev = null;
		double dst = 0;
		Vector<TrackPoint> cpts = new Vector<TrackPoint>();
		
		// Labelled so the inner search can end the whole scan once every course point is matched.
		p1:
		for (int i = 0; i < track.size(); ++i) {
			actTP = track.getTrackPt(i);
			
			// Zero-coordinate points are skipped and not added to the distance, consistent with
			// the table.
			if (actTP.getLat() != 0.0 && actTP.getLon() != 0.0) {
				if (prev != null) {
					dst += GeoUtils.getDist(prev, actTP);
				}
			
				// The match is made in screen pixels, so how far a course point may lie from the
				// track depends on the current map zoom.
				Point tp = map.getUserPt(track.getTrackPt(i).getLat(), track.getTrackPt(i).getLon());
				
				// check, if we have a course point nearby
				for (int j = 0; j < track.coursePointSize(); ++j) {
					Point cp = map.getUserPt(track.getCoursePt(j).getLat(), track.getCoursePt(j).getLon());
					// Integer division: 10 / 2 gives 5 px, or 13 px in touch mode.
					if (tp.distance(cp) < (PointDistance / 2)) {
						TrackPoint actCP = track.getCoursePt(j);
						actCP.setAlt(track.getTrackPt(i).getAlt());
						actCP.setDist((int)dst);
						actCP.setDate(track.getTrackPt(i).getDate());
						cpts.addElement(actCP);
						// The match leaves the track's list so it cannot be matched again; the
						// break limits each track point to one course point.
						track.removeCoursePt(j--);
						break;
					}
				}
				
				// now check, if all course points were moved to a new point (optimization)
				if (track.coursePointSize() == 0) {
					// Every course point has been matched, so the rest of the track need not be
					// scanned.
					break p1;
				}
				prev = actTP;
			}
		}
		
		// now course points were deleted, remove all of them first
		track.removeAllCoursePts();
		
		// now update all course points with the new lat/lon values
		for (int c = 0; c < cpts.size(); ++c) {
			// Re-added in the order their track points were found, so the list ends up sorted
			// along the track.
			track.addCoursePt(cpts.elementAt(c));
		}
		
		// Redraws the flags with the left, right and general icons for the new positions.
		map.showCoursePoints(track, courseLeftIcon, courseRightIcon, courseGeneralIcon);
		
		Trace.exit(traceHandle);
	}
	
	/**
	 * Creates course points 
	 * @param mode 1 for course elevation points, 2 for course direction points
	 */
	private void createCoursePts(int mode) {
		// Mode 1 places flags on summits and mode 2 places flags at left or right turns; other
		// values change nothing. An empty track shows an error instead.
		int traceHandle = Trace.entry(2, "GPSViewer.createCoursePts()", "");

		if (track == null || track.size() == 0) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorProfil"), "Error", JOptionPane.ERROR_MESSAGE);
			Trace.exit(traceHandle);
			return;
		}
		
		if (mode == 1) {
			Trace.out(3, traceHandle, "Elevation points");
			
			int offset = 100;
			int valley = -100;
			int addAlt = 0;
			double dst = 0; 
			double topDst = 0; 
			TrackPoint actTP = null;
			TrackPoint topTP = null;
			TrackPoint prev = null;
			// Walks the valid points and keeps addAlt, the climb since the last flagged summit
			// counting only steps above 1 m, and topTP, the highest point since then.
			for (int i = 0; i < track.size(); ++i) {
				actTP = track.getTrackPt(i);

				if (actTP.getLat() != 0.0 && actTP.getLon() != 0.0) {
					if (prev != null) {
						dst += GeoUtils.getDist(prev, actTP);
						if (prev.getAlt() < actTP.getAlt()  - 1) {
							addAlt += actTP.getAlt() - prev.getAlt();
						}
					}
					prev = actTP;
					
					// After a flagged summit topTP is null, so the next point starts the search
					// for a new summit.
					if (topTP == null || topTP.getAlt() < actTP.getAlt()) {
						topTP = actTP;
						topDst = dst;
					}

					// is the actual altitude clearly below the detected peak ?
					if (topTP.getAlt() > (actTP.getAlt() + 100) && addAlt > 100) {
						// --> found a peak
						Trace.out(3, traceHandle, "- addCoursePt");
						// A summit is flagged when the current point lies more than 100 m below it
						// and more than 100 m was climbed since the last summit. Climbing from 500
						// to 800 m and descending to 699 m flags 800 m with its distance.
						track.addCoursePt(String.valueOf(topTP.getLat()), String.valueOf(topTP.getLon()), String.valueOf(topTP.getAlt()), 
								local.getBundleStr("gps.peak"), topTP.getDate(), CoursePointType.Generic.getValue(), topDst);
						// The valley starts at the summit's height and then follows the descent
						// down, so the final check below measures the last climb from the lowest
						// point since.
						valley = topTP.getAlt();
						topTP = null;
						addAlt = 0;
					}
					
					if (valley > actTP.getAlt()) {
						valley = actTP.getAlt();
					}
				}
			}
			
			// check last peak
			if (topTP != null && topTP.getAlt() > (valley + 100) && addAlt > 100) {
				// A summit reached at the end of the track is flagged only if it stands more than
				// 100 m above that valley. Before any summit, the valley is still -100, so the
				// test is an altitude above 0.
				Trace.out(3, traceHandle, "- addCoursePt");
				track.addCoursePt(String.valueOf(topTP.getLat()), String.valueOf(topTP.getLon()), String.valueOf(topTP.getAlt()), 
						local.getBundleStr("gps.peak"), topTP.getDate(), CoursePointType.Generic.getValue(), topDst);
			}
			
			// Rebuilds the table, map and chart, and snaps the new flags onto the track.
			trackChanged();
		}
		else if (mode == 2) {
			Trace.out(3, traceHandle, "Direction points");

			TrackPoint actTP = null;
			TrackPoint prev = null;
			double dst = 0;
			
			// first delete all left/right points
			for (int i = 0; i < track.coursePointSize(); ++i) {
				// Only left and right flags are removed, so earlier summit or user-set flags
				// survive a rerun; i-- re-checks the element that moved into the freed index.
				if (track.getCoursePt(i).getType() == CoursePointType.Left.getValue() 
						|| track.getCoursePt(i).getType() == CoursePointType.Right.getValue()) {
					track.removeCoursePt(i--);
				}
			}
			
			// For each valid point i, the next two valid points j1 and j2 form a triangle. The
			// sides are a = i→j1, b = j1→j2 and c = j2→i in metres.
			for (int i = 0; i < track.size(); ++i) {
				if (track.getTrackPt(i).getLat() != 0.0 && track.getTrackPt(i).getLon() != 0.0) {
					actTP = track.getTrackPt(i);
					if (prev != null) {
						dst += GeoUtils.getDist(prev, actTP);
					}
					prev = actTP;
			
					int j1 = 0, j2 = 0;
					double a = 0, b = 0, c = 0;
					
					// Labelled so the search stops once a and b are filled; with fewer than two
					// valid points left, b stays 0 and no flag is made.
					p1:
					for (int j = i + 1; j < track.size(); ++j) {
						if (track.getTrackPt(j).getLat() == 0.0 || track.getTrackPt(j).getLon() == 0.0) {
							continue;
						}
						if (a == 0) {
							a = GeoUtils.getDist(track.getTrackPt(i), track.getTrackPt(j));
							j1 = j;
						}
						else if (b == 0) {
							b = GeoUtils.getDist(track.getTrackPt(j1), track.getTrackPt(j));
							c = GeoUtils.getDist(track.getTrackPt(j), track.getTrackPt(i));
							j2 = j;
						}
						else {
							break p1;
						}
					}
	
					Trace.out(3, traceHandle, "a = " + a + " b = " + b + " c = " + c);
					
					// All three sides must exceed 10 m so that GPS jitter over short distances
					// does not produce turns.
					if (a > 10 && b > 10 && c > 10) {
						// Law of cosines for the angle at j1. For a = b = c = 100 m it gives 60
						// degrees; a straight run with c = 200 m gives 180 degrees.
						double gamma = Math.acos(((c * c) - (a * a) - (b * b)) / (-2 * a * b));
						Trace.out(3, traceHandle, "-> gamma = " + Math.toDegrees(gamma));
						
						// Angles between 10 and 130 degrees count as a turn; flatter angles are
						// treated as going straight on.
						if (Math.toDegrees(gamma) < 130 && Math.toDegrees(gamma) > 10) {
							Point pt1 = map.getUserPt(track.getTrackPt(i).getLat(), track.getTrackPt(i).getLon());
							Point pt2 = map.getUserPt(track.getTrackPt(j1).getLat(), track.getTrackPt(j1).getLon());
							Point pt3 = map.getUserPt(track.getTrackPt(j2).getLat(), track.getTrackPt(j2).getLon());
							Direction dir1 = GeoUtils.getDirection(pt1, pt2);
							Direction dir2 = GeoUtils.getDirection(pt2, pt3);
							Trace.out(3, traceHandle, "directions: " + dir1 + " " + dir2);
							int type = 0;
							String name;
							// Left or right is worked out from screen directions and pixel offsets
							// of the two legs; an undefined result skips this point.
							RouteDirection rd = GeoUtils.getRouteDirection(dir1, dir2, Math.abs(pt1.x - pt2.x),Math.abs(pt1.y - pt2.y),Math.abs(pt2.x - pt3.x),Math.abs(pt2.y - pt3.y));
							
							if (rd == RouteDirection.RIGHT) {
								type = CoursePointType.Right.getValue();
								name = local.getBundleStr("gps.coursePtRight"); 
							}
							else if (rd == RouteDirection.LEFT) {
								type = CoursePointType.Left.getValue();
								name = local.getBundleStr("gps.coursePtLeft"); 
							}
							else {
								Trace.out(3, traceHandle, " -> UNDEF");
								continue;
							}
							
							Trace.out(3, traceHandle, "- addCoursePt " + name);
							// prev is point i here, so the flag's distance is the distance to i
							// plus the leg to j1.
							double actDst = dst + GeoUtils.getDist(prev, track.getTrackPt(j1));
							track.addCoursePt(String.valueOf(track.getTrackPt(j1).getLat()), String.valueOf(track.getTrackPt(j1).getLon()), 
									String.valueOf(track.getTrackPt(j1).getAlt()), name, track.getTrackPt(j1).getDate(), type, actDst);
						}
					}
				}
			}
			trackChanged();
		}

		Trace.exit(traceHandle);
	}
	
	/**
	 * Displays course point information
	 * @param crsPt the course point
	 * @return a trackpoint with values filled out by the user
	 */
	public TrackPoint showCoursePtInfo(TrackPoint crsPt) {
		// The dialog's first option returns the point only when the name (changed and not blank)
		// or the type changed, and null otherwise. The second option marks the point for deletion
		// by zeroing its coordinates. Any other choice returns null. Edits go straight into the
		// passed object.
		int traceHandle = Trace.entry(2, "GPSViewer.showCoursePtInfo()", "");
		
		InputField name = new InputField(crsPt.getName());
		JComboBox typeCell = new JComboBox();
		
		// Preselects the entry whose value equals the point's type; with no match the first entry
		// stays selected.
		for (CoursePointType t : TCXDefinitions.CoursePointType.values()) {
			typeCell.addItem(t.getName());
			if (t.getValue() == crsPt.getType()) {
				typeCell.setSelectedItem(t.getName());
			}
		}
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(5, 2));
		panel.add(new JLabel(local.getBundleStr("Name") + ": "));
		panel.add(name);
		panel.add(new JLabel(local.getBundleStr("Type") + ": "));
		panel.add(typeCell);
		panel.add(new JLabel(local.getBundleStr("DST") + ": "));
		// Shown in km; the displayed text is the raw quotient of the stored distance and 1000.
		panel.add(new JLabel(String.valueOf(crsPt.getDist() / 1000) + " km"));
		panel.add(new JLabel(local.getBundleStr("settings.GPSViewer.lon") + ": "));
		panel.add(new JLabel(String.valueOf(crsPt.getLon())));
		panel.add(new JLabel(local.getBundleStr("settings.GPSViewer.lat") + ": "));
		panel.add(new JLabel(String.valueOf(crsPt.getLat())));
		Object[] message = new Object[1];
		message[0] = panel;
		Object[] options = local.getBundleStr("gps.coursePts.options").split(",");
		int ret = JOptionPane.showOptionDialog(this, message, local.getBundleStr("gps.coursePt"), 
				JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
		if (ret == JOptionPane.YES_OPTION) {
			// ok 
			boolean isEdited = false;
			if (name.getText() != null && !name.getText().equals(crsPt.getName()) && name.getText().trim().length() > 0) {
				isEdited = true;
				crsPt.setName(name.getText());
			}
			int typeval = 0;
			String type = (String) typeCell.getSelectedItem();
			// Maps the chosen name back to its numeric value; 0 remains if no name matches.
			for (CoursePointType t : TCXDefinitions.CoursePointType.values()) {
				if (t.getName().equals(type)) {
					typeval = t.getValue();
				}
			}
			if (typeval != crsPt.getType()) {
				isEdited = true;
				crsPt.setType(typeval);
			}
			if (isEdited) {
				Trace.exit(traceHandle);
				return crsPt;
			}
		}
		else if (ret == JOptionPane.NO_OPTION) {
			// delete the point
			crsPt.setLat(0);
			crsPt.setLon(0);
			return crsPt;
		}
		
		Trace.exit(traceHandle);
		return null;
	}

	/**
	 * Sets the elevation profile to a certain value.
	 */
	private void setStartElevation() {
		// Shifts every altitude by the difference between the entered start value and the first
		// point's altitude. With start 320 m and input 450 m, every point gains 130 m.
		int traceHandle = Trace.entry(2, "GPSViewer.setStartElevation()", "");
		Object[] message = new Object[1];
		
		if (track != null && track.size() != 0) {
			int startEle = track.getTrackPt(0).getAlt();
			InputField inpEle = new InputField(String.valueOf(startEle), 4, -1, 5);
			JPanel panel = new JPanel();
			panel.setLayout(new FlowLayout(FlowLayout.LEFT));
			panel.add(new JLabel(local.getBundleStr("gps.startelevalue")));
			panel.add(inpEle);
			panel.add(new JLabel("m"));
			Object[] options = local.getBundleStr("gps.pictureselect.options2").split(",");
			Object[] inputform = new Object[2];
			inputform[0] = new JLabel(" " + local.getBundleStr("gps.startelemessage"));
			inputform[1] = panel;
			int ret = JOptionPane.showOptionDialog(this, inputform, local.getBundleStr("gps.startelevationLabel"), 
			JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			if (ret == JOptionPane.YES_OPTION) {
				// Only the first dialog option applies the change.
				int offsDiff = Integer.parseInt(inpEle.getText()) - startEle;
				for (int i = 0; i < track.size(); i++) {
					TrackPoint tp = track.getTrackPt(i);
					tp.setAlt(tp.getAlt() + offsDiff);
					track.setTrackPt(i, tp);
				}
				// Only altitudes changed, so the map line is not redrawn, but the chart is rebuilt
				// through updateTrack.
				trackChanged(true);
			}
			Trace.exit(traceHandle);
			return;
		}
		JOptionPane.showMessageDialog(this, local.getBundleStr("errorProfil"), "Error", JOptionPane.ERROR_MESSAGE);
	}
	
	/** Opens a table dialog to edit the track points, route points or course points
	 * @param mode Modus, in dem die Tabelle geöffnet wird
	 */
	private void editTrack(int mode) {
		// Mode 3 edits course points; any other mode edits track points, and the mode is also
		// passed to the table. Only entries with non-zero coordinates are listed, and on OK the
		// whole list is replaced by the table's rows.
		int traceHandle = Trace.entry(2,"GPSViewer.editTrack()","");
		Object[] message = new Object[1];
		
		if (track != null && track.size() != 0) {
			TrackTable editTable = new TrackTable(this, local, mode);
			String tableName;
			
			if (mode == 3) {
				tableName = local.getBundleStr("gps.coursePtsTable");
				int j = 1;
				for (int i = 0; i < track.coursePointSize(); i++) {
					if (track.getCoursePt(i).getLat() != 0 && track.getCoursePt(i).getLon() != 0) {
						editTable.addRow(track.getCoursePt(i), j++);
					}
				}
			}
			else {
				tableName = local.getBundleStr("tableName");
				int j = 1;
				for (int i = 0; i < track.size(); i++) {
					if (track.getTrackPt(i).getLat() != 0 && track.getTrackPt(i).getLon() != 0) {
						editTable.addRow(track.getTrackPt(i), j++);
					}
				}
			}
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.add(editTable, BorderLayout.CENTER);
			editTable.setPreferredSize(new Dimension(800, 500));
	        message[0] = panel;
			int ret = JOptionPane.showConfirmDialog(this, message, tableName, JOptionPane.OK_CANCEL_OPTION);
			// OK_OPTION and YES_OPTION are both 0, so this tests for OK.
			if (ret == JOptionPane.YES_OPTION) {
				changes = true;
				if (mode == 3) {
					track.removeAllCoursePts();
					for (int z = 0; z < editTable.getRowSize(); z++) {
						track.addCoursePt(editTable.getRowAt(z));
					}
				}
				else {
					track.removeAllTrackPts();
					for (int z = 0; z < editTable.getRowSize(); z++) {
						track.addTrackPt(editTable.getRowAt(z));
					}
					// New track points need course points snapped to them before the final
					// rebuild.
					updateCoursePoints();
				}
				trackChanged();
			}
			Trace.exit(traceHandle);
			return;
		}
		JOptionPane.showMessageDialog(this, local.getBundleStr("errorProfil"), "Error", JOptionPane.ERROR_MESSAGE);
		Trace.exit(traceHandle);
	}

	/** Liest eine Koordinatendatei als Tour ein
	 * @param trackName Name der Datei, die gelesen werden soll
	 * @return Anzahl der gelesenen Punkte oder -1 bei Fehler
	 */
	public int readTrack(String trackName) {
		// Returns the number of points read, or -1 after an error dialog, which includes a file
		// with no points.
		int traceHandle = Trace.entry(2,"GPSViewer.readTrack()",trackName);
		boolean tmpChanges;
		
		// The track manager reads the file with the registered format readers; null or an empty
		// track counts as a failure below.
		Track addTrack = trackManager.readTrackFromFile(trackName, false);
		
		// The first successfully read file becomes the save target unless its name contains ".csv"
		// or ".cdm" or ends with "crs"; later adds keep the first name.
		if (addTrack != null && addTrack.size() > 0
				&& trackName.toLowerCase().lastIndexOf(".csv") < 0 
				&& trackName.toLowerCase().lastIndexOf(".cdm") < 0
				&& (filename == null || filename.length() == 0)
				&& !trackName.toLowerCase().endsWith("crs")) {
			this.filename = trackName;
			updateTitle();
			menubar.setItemVisible(GPSViewer.saveAction, true);
		}

		if (addTrack != null && addTrack.getName() != null && addTrack.getName().length() > 0) {
			trackNameField.setText(addTrack.getName());
			trackNameField.updateUI();
		}
		
		// Loading into an unchanged, empty viewer is not an unsaved change. Loading into an
		// existing track stays one, because the result differs from any file on disk.
		tmpChanges = true;
		
		if (changes == false && (track == null || track.size() == 0)) {
			tmpChanges = false;
		}
				
		if (addTrack != null && addTrack.size() > 0) {
			logger.info(local.getBundleStr("noticeImport") + " " + track.size() + " " + local.getBundleStr("noticePoints"));
			// Fills the existing track object, so references to it held by other components stay
			// valid.
			track.copyFrom(addTrack);
			trackChanged();
			// trackChanged has just set changes to true; this restores the value worked out before
			// the load.
			changes = tmpChanges;
			Trace.exit(traceHandle);
			return addTrack.size();
		}
		logger.severe(local.getBundleStr("errorKoord") + trackName);
		JOptionPane.showMessageDialog(this, local.getBundleStr("errorKoord") + trackName, "Error", JOptionPane.ERROR_MESSAGE);
		Trace.exit(traceHandle);
		return -1;
	}

	/** Automatically creates a new track
	 */
	private void newTrack() {
		int traceHandle = Trace.entry(2,"GPSViewer.newTrack()","");
		// checkUnsavedChanges returns true only when the user cancels, which keeps the current
		// track.
		if (!checkUnsavedChanges(true)) {
			// emptied in place, as readTrack fills it
			track.removeAllTrackPts();
			track.removeAllCoursePts();
			pictures = new ArrayList<Picture>();
			changes = false;
			openTrack();
		}
		Trace.exit(traceHandle);
	}

	/** Öffnet und liest eine neue Koordinatendatei ein
	 */
	private void openTrack() {
		int traceHandle = Trace.entry(2,"GPSViewer.openTrack()","");
		// The chooser starts in the last import directory and filters by the import extensions
		// from the settings.
		BxpFileChooser chooser = new BxpFileChooser(settings.getImpGpsDir());
		BxpPanel.createExtChooser(chooser, 2, settings.getGpsImpExt());

		if (chooser.showOpenDialog(GPSViewer.this, touchOptimized) == JFileChooser.APPROVE_OPTION) {
			String clname;
			try {
				clname = chooser.getSelectedFile().getCanonicalPath();
				// Very short paths are ignored.
				if (clname.length() > 4) {
					// The full file path is stored as the import directory; the chooser receives
					// it as its starting location next time.
					settings.setImpGpsDir(clname);
					int num = readTrack(clname);
					if (num > 0) {
						updateLastFiles(clname);
						InfoBox info = new InfoBox();
						info.setParent(this);
						info.showInfoBox(local.getImageIcon("infobox-logo"), local.getBundleStr("noticeImport") 
								+ ": " + num);
					}
				}
			} catch (Exception ex) {
				logger.severe(local.getBundleStr("gps.readError") + ": " + chooser.getSelectedFile().getName());
				JOptionPane.showMessageDialog(this, local.getBundleStr("errorRead") + chooser.getSelectedFile().getName(),
						"Error", JOptionPane.ERROR_MESSAGE);
				Trace.exit(traceHandle);
				return;
			}
		}
		Trace.exit(traceHandle);
	}

	/** Öffnet und liest eine Koordinatendatei explizit ein (zuletzt geöffnete Dateien)
	 */
	private void openTrack(String filename) {
		// Used by the recent-files menu: it clears the track like newTrack, but reads the given
		// file without a chooser.
		int traceHandle = Trace.entry(2,"GPSViewer.openTrack()",filename);

		if (!checkUnsavedChanges(true)) {
			// emptied in place, as readTrack fills it
			track.removeAllTrackPts();
			track.removeAllCoursePts();
			pictures = new ArrayList<Picture>();
			changes = false;
			int num = readTrack(filename);
			if (num > 0) {
				updateLastFiles(filename);
				InfoBox info = new InfoBox();
				info.setParent(this);
				info.showInfoBox(local.getImageIcon("infobox-logo"), local.getBundleStr("noticeImport") + ": " + num);
			}
		}
		Trace.exit(traceHandle);
	}
	
	/** returns a map of all active overlays and their files
	 * @return the map of active overlays
	 */
	public Map<String,Track> getOverlays() {
		// Delegates to the overlay manager, which owns the overlay tracks.
		return ovlManager.getOverlays();
	}
	
	/** Aktualisiert den Titel der Editor-Datei
	 */
	private void updateTitle() {
		this.setTitle(PROGNAME + " - " + filename);
	}
	
	/** calculates the time/date values by a average speed value
	 */
	public void calculateTimeAvg() {
		// Asks for an average speed, then gives every point a timestamp as if the track were
		// ridden at that speed starting now. A summary of the total time follows.
		int traceHandle = Trace.entry(2,"GPSViewer.calculateTimeAvg","");
		double kmPerHvalue = 0.0;
		
		// The dialog is shown again until a positive number is entered. Any non-OK result leaves
		// the method without changing the track.
		do {
			// The dialog repeats until a positive number is entered; empty input and unparseable
			// text both lead to another prompt.
			InputField avs = new InputField("24.5");
			avs.setInputVerifier(new DoubleInputVerifier(Double.parseDouble("0.0")));

			JPanel panel = new JPanel();
	        panel.add(avs);
	        panel.add(new JLabel("km/h"));

	        Object[] message = new Object[2];
	        message[0] = new JLabel(local.getBundleStr("gps.avsValue") + ": ");
	        message[1] = panel;

			int ret = JOptionPane.showConfirmDialog(this, message, local.getBundleStr("gps.avsValue"), JOptionPane.OK_CANCEL_OPTION);
			
			// OK_CANCEL gives 0 for OK. Both cancel (2) and close (-1) end the dialog.
			if (ret != JOptionPane.OK_OPTION) {
				Trace.exit(traceHandle);
				return;
			}
			
			if (avs.getText() == null || avs.getText().length() == 0) {
				continue;
			}
			try {
				kmPerHvalue = Double.parseDouble(avs.getText());
			}
			catch (Exception e) {
				kmPerHvalue = 0.0;
			}
			
		} while (kmPerHvalue <= 0.0);
		
		// optimize track at first (remove all points with lat/lon = 0,0 anyway)
		for (int i = 0; i < track.size(); ++i) {
			// Points with a zero coordinate are removed for good; i-- re-checks the element that
			// moved into the freed index.
			if (track.getTrackPt(i).getLat() == 0 || track.getTrackPt(i).getLon() == 0) {
				track.remove(i--);
			}
		}
		
		// The start time is the current moment; each point gets a clone, so this base value never
		// changes.
		Calendar dateOfTrack = Calendar.getInstance();
		// Converts km/h to m/s; 24.5 km/h gives about 6.806 m/s.
		double avgMsec = ((kmPerHvalue * 1000) / 3600);
		double dst = 0.0, timeOffsInSec = 0.0;		
		TrackPoint actual, prev = null;
		
		for (int i = 0; i < track.size(); ++i) {
			actual = track.getTrackPt(i);
			Calendar newDateOfTrack = (Calendar) dateOfTrack.clone();
			
			if (prev != null) {
				dst += GeoUtils.getDist(prev, actual);
				// The offset is cumulative metres divided by speed, truncated to whole seconds
				// when added: 10 km at 24.5 km/h gives 1469.4 s, so +1469 s.
				timeOffsInSec = dst / avgMsec;
				newDateOfTrack.add(Calendar.SECOND, (int)timeOffsInSec);
				Trace.out(4, traceHandle, dateOfTrack.getTime().toString() + " DST=" + dst + " timeOffsInSec=" + timeOffsInSec + " avg=" + avgMsec);
			}
			actual.setDate(newDateOfTrack);
			track.setTrackPt(i, actual);
			prev = actual;
		}
		
		// Splits the last offset into h:m:s; 1469.4 s gives 0 h, 24 min and 29 s, shown as
		// 0:24:29.
		double fh = timeOffsInSec / 3600;
		double fm = (timeOffsInSec % 3600) / 60;
		double fs = (timeOffsInSec % 3600) % 60;
		
		String totalTime = Utils.formatTm(((int)fh) + ":" + ((int)fm) + ":" + ((int)fs));
		JOptionPane.showMessageDialog(this, local.getBundleStr("reportRaceTM") + totalTime + " h", "Info", JOptionPane.INFORMATION_MESSAGE);
		
		// Course points pick up the new dates of their track points.
		updateCoursePoints();

		trackChanged();
		
		Trace.exit(traceHandle);
	}
	
	/** removes poorly visible points on the track
	 */
	public void smoothTrack() {
		// Removes points that add little to the shape, in repeated passes over point triples,
		// until a pass removes nothing. The dialog selects the grade, which defaults to the middle
		// one.
		int traceHandle = Trace.entry(2,"GPSViewer.smoothTrack","");
		String[] gradesField = local.getBundleStr("gps.smoothGradeValues").split(",");
		JComboBox grades = new JComboBox(gradesField);
		grades.setSelectedIndex(1);
		int ret = JOptionPane.showConfirmDialog(this, new Object[] {new JLabel(local.getBundleStr("gps.smoothGrade")),grades},
										local.getBundleStr("gps.smoothGrade"), JOptionPane.OK_CANCEL_OPTION);
		if (ret != JOptionPane.OK_OPTION) {
			Trace.exit(traceHandle);
			return;
		}
		
		// Grade 0 removes the middle point at angles of at least 176 degrees (170 when the triple
		// spans under 200 m) or when a + b is under 15 m. Grade 1 uses 171 / 155 / 25 m, and grade
		// 2 uses 166 / 140 / 40 m.
		double gradeValueLow = 176.0;
		double gradeValueHigh = 170.0;
		double distanceBoundary = 200.0;
		double distanceMinimum = 15.0;
		
		// second grade selected
		if (grades.getSelectedIndex() == 1) {
			gradeValueLow = gradeValueLow - 5.0;
			gradeValueHigh = gradeValueHigh - 15.0;
			distanceMinimum = distanceMinimum + 10;
		}
		// third grade selected
		else if (grades.getSelectedIndex() == 2) {
			gradeValueLow = gradeValueLow - 10.0;
			gradeValueHigh = gradeValueHigh - 30.0;
			distanceMinimum = distanceMinimum + 25;
		}
		
		Trace.out(3, traceHandle, "gradeValue=" + gradeValueLow + " : " + gradeValueHigh);
		Trace.out(3, traceHandle, "distanceBoundary=" + distanceBoundary);
		
		TrackPoint p1,p2,p3;
		
		// optimize track at first (remove all points with lat/lon = 0,0 anyway)
		for (int i = 0; i < track.size(); ++i) {
			// Zero-coordinate points are removed first so they cannot distort the triangles; i--
			// re-checks the shifted element.
			if (track.getTrackPt(i).getLat() == 0 || track.getTrackPt(i).getLon() == 0) {
				track.remove(i--);
			}
		}

		boolean change;
		double a,b,c, gamma;
		
		// Repeats until a pass removes nothing, because removing a point changes the triangles
		// around it.
		do {
			change = false;
			for (int i = 0; i < track.size(); ++i) {
				p1 = track.getTrackPt(i);
				
				// Only the middle point of a triple is removed, so the first and last points of
				// the track always stay.
				if ((i + 2) >= track.size()) {
					break;
				}
				
				p2 = track.getTrackPt(i + 1);
				p3 = track.getTrackPt(i + 2);
	
				a = b = c = 0.0;
				
				a = GeoUtils.getDist(p1, p2);
				b = GeoUtils.getDist(p2, p3);
				c = GeoUtils.getDist(p3, p1);
				
				Trace.out(3, traceHandle, "a = " + a + " b = " + b + " c = " + c);
				
				gamma = Math.toRadians(0.0);
				
				// With a zero leg, i.e. duplicate points, gamma stays 0, and only the distance
				// rule can remove the middle point.
				if (a > 0.0 && b > 0.0) {
					// Law of cosines at p2, the middle point. An angle close to 180 degrees means
					// p2 lies almost on the straight line from p1 to p3, so it adds little. On a
					// straight line rounding can push the cosine below -1, hence the bounds.
					gamma = Math.acos(Math.max(-1.0, Math.min(1.0, ((c * c) - (a * a) - (b * b)) / (-2 * a * b))));
				}
				
				Trace.out(3, traceHandle, "-> gamma = " + Math.toDegrees(gamma));
				
				double gradeValue = gradeValueLow;
				// Short triples use the lower angle limit, so more points are removed where the
				// track bends over a short distance. With grade 1, legs of 60 and 60 m with c =
				// 118 m give about 159 degrees, which is at least 155, so the point is removed; c
				// = 115 m gives about 147 degrees, so it is kept.
				if (c < distanceBoundary) {
					gradeValue = gradeValueHigh;
				}
				
				if (Math.toDegrees(gamma) >= gradeValue || (a + b) < distanceMinimum) {
					// doesn't seem to be important, remove point
					Trace.out(3, traceHandle, "-> DELETE: " + i + 1);
					// After a removal the loop still advances i, so the new middle point is tested
					// in the next pass.
					track.remove(i + 1);
					change = true;
				}
			}
		} while (change);
		
		// Course points are snapped again to the points that remain.
		updateCoursePoints();
		
		trackChanged();
		
		Trace.exit(traceHandle);
	}
	
	/** Inverts a track
	 */
	private void invertTrack() {
		// Reverses the point order in place through a temporary copy, rebuilds the table and
		// redraws the map. Unlike trackChanged, it does not rebuild the chart or set the changes
		// flag.
		int traceHandle = Trace.entry(2,"GPSViewer.invertTrack()","");
		
		Track addTrack = new Track();
		
		for (int i = (track.size() - 1); i >= 0; --i) {
			addTrack.addTrackPt(track.getTrackPt(i));
		}
		
		track.removeAllTrackPts();

		trTable.removeAllRows();
		
		// Distances are recomputed on the reversed copy, since they ran in the old direction.
		addTrack.resetDistance();
		
		for (int i = 0; i < addTrack.size(); ++i) {
			if (addTrack.getTrackPt(i).getLat() != 0 && addTrack.getTrackPt(i).getLon() != 0) {
				// Table rows are numbered by their position among valid points, while the track
				// also keeps zero-coordinate points.
				trTable.addRow(addTrack.getTrackPt(i), trTable.getRowSize() + 1);
			}
			track.addTrackPt(addTrack.getTrackPt(i));
		}
		
		// Course points get the new distances from the reversed track.
		updateCoursePoints();
		
		map.showTrack(track, settings.getAltThreshold());

		Trace.exit(traceHandle);
	}
	
	/** editiert Waypoints
	 */
	private void editWaypoints() {
		int traceHandle = Trace.entry(2,"GPSViewer.editWaypoints()","");
		
		// The frame is reused while it exists; closeWaypointsWin disposes it and sets it to null.
		if (wptWindow == null) {
			wptWindow = new JFrame();
			wptWindow.setIconImage(this.getIconImage());
		}
				
		// A new table is filled from the current waypoints each time, numbered from 1.
		wptTable = new WayPtTable(this);
		for (int i = 0; i < waypoints.size(); ++i) {
			wptTable.addRow(waypoints.getTrackPt(i), i + 1);
		}
		
		wptWindow.add(wptTable);
		
		wptWindow.setTitle(local.getBundleStr("wayPtTableName"));
		
		wptWindow.setBounds(0,0,600,600);
		wptWindow.setVisible(true);
		
		wptWindow.addWindowListener(new WindowAdapter() {
		   public void windowClosing(WindowEvent e) {
			   closeWaypointsWin(); 
		   }
		});
		
		Trace.exit(traceHandle);
	}

	/** saves waypoints
	 * @param wptTable the table with all waypoints
	 */
	public void saveWaypointsWin(WayPtTable wptTable) {
		// The table rows replace the waypoint set; the changed flag is cleared so closing does not
		// ask again. The file is then written and the map redrawn.
		int traceHandle = Trace.entry(2,"GPSViewer.saveWaypointsWin()","");
		
		waypoints.removeAllTrackPts();
		for (int z = 0; z < wptTable.getRowSize(); ++z) {
			waypoints.addTrackPt(wptTable.getRowAt(z));
		}
		wptTable.setChanged(false);
		
		saveWaypoints();
		map.showWaypoints(waypoints);
		
		JOptionPane.showMessageDialog(wptWindow, local.getBundleStr("gps.savesuccess"), "Info", JOptionPane.INFORMATION_MESSAGE);
		
		Trace.exit(traceHandle);
	}

	/** close window
	 */
	public void closeWaypointsWin() {
		// Expects wptTable to be set, which editWaypoints does before the window can be closed.
		int traceHandle = Trace.entry(2,"GPSViewer.closeWaypointsWin()","");
		
		if (wptTable.isChanged()) {
			// ask for save
			int ret = JOptionPane.showConfirmDialog(wptWindow, local.getBundleStr("fileChooserSaveChanges"), "Info", JOptionPane.YES_NO_OPTION);
			if (ret == JOptionPane.YES_OPTION) {
				saveWaypointsWin(wptTable);
			}			
		}
		
		if (wptWindow != null) {
			wptWindow.dispose();
			// Nulling the field makes the next editWaypoints create a fresh frame, and makes
			// readGPXWaypoints ignore files while no window is open.
			wptWindow = null;
		}
		
		Trace.exit(traceHandle);
	}
	
	/** importiert TXT-Waypoints (aus Fugawi Export)
	 */
	private void importWaypoints() {
		// Lets the user pick a text waypoint file and appends its points. On success the whole set
		// is saved back to waypointsFile and redrawn.
		int traceHandle = Trace.entry(2,"GPSViewer.importWaypoints()","");
		String clname;
		int num = 0;
		BxpFileChooser chooser = new BxpFileChooser(settings.getImpGpsDir());
		PgmFileFilter impFilter = new PgmFileFilter();
		impFilter.addExtension("txt");
		impFilter.setDescription("Fugawi Waypoints");

		chooser.addChoosableFileFilter(impFilter);
		
		if (map == null) {
			logger.severe("Internal Error: GPSViewer graphic panel not set!");
			System.err.println("Internal Error: Graphikpanel noch nicht gesetzt!");
			Trace.exit(traceHandle);
			return;
		}
		if (chooser.showOpenDialog(GPSViewer.this, touchOptimized) == JFileChooser.APPROVE_OPTION) {
			try {
				clname = chooser.getSelectedFile().getCanonicalPath();
				if (clname.length() > 4) {
					settings.setImpGpsDir(clname);
					// Returns the number of points appended, or 0 when reading failed or found
					// nothing.
					num = importWaypoints(clname);
				}
			} catch (IOException ex) {
				logger.severe(local.getBundleStr("errorNotFound") + ": " + chooser.getSelectedFile().getName());
				JOptionPane.showMessageDialog(this, local.getBundleStr("errorNotFound") + ": " + chooser.getSelectedFile().getName(),
						"Error", JOptionPane.ERROR_MESSAGE);
			}
			if (num > 0) {
				saveWaypoints();
				map.showWaypoints(waypoints);
				InfoBox info = new InfoBox();
				info.setParent(this);
				info.showInfoBox(local.getImageIcon("infobox-logo"), num + " " + local.getBundleStr("noticeImport") + ".");
			}
		}
		Trace.exit(traceHandle);
	}
	
	/** imports GeoCaches into a separate track
	 */
	private void importGeoCaches() {
		// Lets the user pick a .loc file and appends its caches to geopoints for display; they are
		// not saved.
		int traceHandle = Trace.entry(2,"GPSViewer.importGeoCaches()","");
		String clname;
		int num = 0;
		BxpFileChooser chooser = new BxpFileChooser(settings.getImpGpsDir());
		PgmFileFilter impFilter = new PgmFileFilter();
		impFilter.addExtension("loc");
		impFilter.setDescription("GeoCaching.com Waypoints");

		chooser.addChoosableFileFilter(impFilter);
		
		if (map == null) {
			logger.severe("Internal Error: GPSViewer graphic panel not set!");
			System.err.println("Internal Error: Graphikpanel noch nicht gesetzt!");
			Trace.exit(traceHandle);
			return;
		}
		if (chooser.showOpenDialog(GPSViewer.this, touchOptimized) == JFileChooser.APPROVE_OPTION) {
			try {
				clname = chooser.getSelectedFile().getCanonicalPath();
				if (clname.length() > 4) {
					settings.setImpGpsDir(clname);
					num = importGeoCaches(clname);
				}
			} catch (IOException ex) {
				logger.severe(local.getBundleStr("errorNotFound") + ": " + chooser.getSelectedFile().getName());
				JOptionPane.showMessageDialog(this, local.getBundleStr("errorNotFound") + ": " + chooser.getSelectedFile().getName(),
						"Error", JOptionPane.ERROR_MESSAGE);
			}
			if (num > 0) {
				map.showGeoPoints(geopoints);
				InfoBox info = new InfoBox();
				info.setParent(this);
				info.showInfoBox(local.getImageIcon("infobox-logo"), num + " " + local.getBundleStr("noticeImport") + ".");
			}
		}
		Trace.exit(traceHandle);
	}
	
	/** speichert Waypoints
	 */
	public void saveWaypoints() {
		int traceHandle = Trace.entry(2,"GPSViewer.saveWaypoints()","");

		// The waypoint file has three columns: latitude, longitude and name, in that order, which
		// readWaypoints and importWaypoints expect too.
		String[] params = new String[3];
		params[0] = "lat";
		params[1] = "lon";
		params[2] = "name";

		try {
			// Any failure shows a not-found style error naming the waypoint file.
			TrackWriter.write(waypoints, waypointsFile, params);
		} catch (Exception ex) {
			logger.severe(local.getBundleStr("errorNotFound") + ": " + waypointsFile);
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorNotFound") + ": " + waypointsFile,
					"Error", JOptionPane.ERROR_MESSAGE);
		}
		Trace.exit(traceHandle);
	}

	/** Liest eine Waypoints-Datei ein
	 * @param argFilename der Dateiname
	 * @return Anzahl der gelesenen Waypoints oder 0
	 */
	public int readWaypoints(String argFilename) {
		int traceHandle = Trace.entry(2,"GPSViewer.readWaypoints()",argFilename);
		
		String[] params = new String[3];
		params[0] = "lat";
		params[1] = "lon";
		params[2] = "name";

		try {
			// Replaces the waypoint set with the file's contents; on an exception the previous set
			// stays.
			waypoints = TrackReader.read(argFilename, params);
		} catch (Exception ex) {
			// if no waypoints were found, give it back
			Trace.exit(traceHandle);
			return 0;
		}
		if (waypoints == null) {
			waypoints = new Track();
			Trace.exit(traceHandle);
			return 0;
		}
		Trace.exit(traceHandle);
		return waypoints.size();
	}

	/** Liest eine Waypoints-Datei ein
	 * @param argFilename der Dateiname
	 * @return Anzahl der importierten Waypoints oder 0
	 */
	public int importWaypoints(String argFilename) {
		int traceHandle = Trace.entry(2,"GPSViewer.importWaypoints()",argFilename);
		
		String[] params = new String[3];
		params[0] = "lat";
		params[1] = "lon";
		params[2] = "name";
		Track impWaypoints = new Track();

		try {
			// Unlike readWaypoints, the points are appended to the existing set.
			impWaypoints = TrackReader.read(argFilename, params);
		} catch (Exception ex) {
			// if no waypoints were found, give it back
			Trace.exit(traceHandle);
			return 0;
		}
		if (impWaypoints != null && impWaypoints.size() > 0) {
			for (int i = 0; i < impWaypoints.size(); ++i) {
				waypoints.addTrackPt(impWaypoints.getTrackPt(i));
			}
			Trace.exit(traceHandle);

			return impWaypoints.size();
		}

		Trace.exit(traceHandle);

		return 0;
	}
	
	/** Liest eine GeoCaches-Datei ein
	 * @param argFilename der Dateiname
	 * @return Anzahl der importierten GeoCaches oder 0
	 */
	public int importGeoCaches(String argFilename) {
		int traceHandle = Trace.entry(2,"GPSViewer.importWaypoints()",argFilename);
		
		Track impWaypoints = new Track();

		try {
			// No column parameters are passed, so the reader is chosen without the waypoint column
			// layout.
			impWaypoints = TrackReader.read(argFilename);
		} catch (Exception ex) {
			// if no waypoints were found, give it back
			Trace.exit(traceHandle);
			return 0;
		}
		if (impWaypoints != null && impWaypoints.size() > 0) {
			for (int i = 0; i < impWaypoints.size(); ++i) {
				geopoints.addTrackPt(impWaypoints.getTrackPt(i));
			}
			Trace.exit(traceHandle);
			return impWaypoints.size();
		}
		Trace.exit(traceHandle);
		return 0;
	}
	
	/** Sendet Waypoints an GPS-Gerät
	 * @param selectedWps selected Waypoints for transmission
	 */
	public void sendWayPtsToGPS(Track selectedWps) {
		int traceHandle = Trace.entry(2,"GPSViewer.sendWayPtsToGPS()","");
		
		// Device setting 0 uses GPSDevice, which gets the track and receives the selection in
		// doAction. Any other value uses GPSEdgeDevice, built with the selection and given the
		// current file name.
		if (settings.getGpsdevice() == 0) {
			GPSDevice gpsAction = new GPSDevice(GPSViewer.exportGPSWpAction, trackNameField.getText(), local, settings, track, this, this, touchOptimized);
			gpsAction.doAction(selectedWps);
		}
		else {
			GPSEdgeDevice gpsAction = new GPSEdgeDevice(GPSViewer.exportGPSWpAction, trackNameField.getText(), local, settings, selectedWps, this, this, touchOptimized);
			gpsAction.doAction(filename);
		}

		Trace.exit(traceHandle);
	}

	/** Empfängt Waypoints vom GPS-Gerät
	 */
	public void receiveWayPtsFromGPS() {
		int traceHandle = Trace.entry(2,"GPSViewer.receiveWayPtsFromGPS()","");
		
		// Same device choice as for sending; both helpers get this viewer and act on the current
		// track.
		if (settings.getGpsdevice() == 0) {
			GPSDevice gpsAction = new GPSDevice(GPSViewer.importGPSWpAction, trackNameField.getText(), local, settings, track, this, this, touchOptimized);
			gpsAction.doAction();
		}
		else {
			GPSEdgeDevice gpsAction = new GPSEdgeDevice(GPSViewer.importGPSWpAction, trackNameField.getText(), local, settings, track, this, this, touchOptimized);
			gpsAction.doAction(filename);
		}
		
		Trace.exit(traceHandle);
	}
	
	/** fügt GPX Waypoints in die aktuelle Waypoints-Tabelle ein
	 * @param argFilename Name der einzulesenden GPX Datei
	 */
	public void readGPXWaypoints(String argFilename) {
		int traceHandle = Trace.entry(2,"GPSViewer.readGPXWaypoints()",argFilename);
		
		// GPX waypoints are added only to an open waypoint table; without one the call does
		// nothing.
		if (wptWindow != null && wptTable != null) {
			try {
				wptTable.receiveWaypoints(WayPtReader.read(argFilename));
				wptTable.updateUI();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(wptWindow, local.getBundleStr("errorRead") + " " + argFilename, "Error", JOptionPane.ERROR_MESSAGE);
			}
		}

		Trace.exit(traceHandle);
	}
	
	/** Exports internal track data into the given format
	 * @param argMode output format
	 */
	private void exportTracks(Track.TrackMode argMode) {
		// Writes the track in the chosen format after a save dialog; an empty track is refused
		// with an error.
		int traceHandle = Trace.entry(2,"GPSViewer.exportTracks()","");

		if (track == null || track.size() == 0) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorNoExport"), "Error",
					JOptionPane.ERROR_MESSAGE);
			logger.severe(local.getBundleStr("errorNoExport"));
			Trace.exit(traceHandle);
			return;
		}
		
		if (trackNameField.getText() != null 
				&& trackNameField.getText().length() > 0) {
			track.setName(trackNameField.getText());
		}
		
		String clname = "";
		String ext = "", desc = "";
		
		// Maps the mode to the file extension and filter text; TXT and FUG share txt, the three
		// GPX modes share gpx, and TCX and CRS share tcx.
		if (argMode == Track.TrackMode.TXT || argMode == Track.TrackMode.FUG) {
			ext = "txt";
			desc = "Text";
		} 
		else if (argMode == Track.TrackMode.OVL) {
			ext = "ovl";
			desc = "Overlay";
		} 
		else if (argMode == Track.TrackMode.GPX || argMode == Track.TrackMode.GPXRTE || argMode == Track.TrackMode.GPXEXT) {
			ext = "gpx";
			desc = "GPX";
		} 
		else if (argMode == Track.TrackMode.HTM) {
			ext = "html";
			desc = "HTML";
		}
		else if (argMode == Track.TrackMode.XML) {
			ext = "xml";
			desc = "XML";
		}
		else if (argMode == Track.TrackMode.KML) {
			ext = "kml";
			desc = "KML";
		}
		else if (argMode == Track.TrackMode.TCX || argMode == Track.TrackMode.CRS) {
			ext = "tcx";
			desc = "TCX";
		}

		PgmFileFilter impFilter = new PgmFileFilter();
		impFilter.addExtension(ext);
		impFilter.setDescription(desc);
		BxpFileChooser chooser = new BxpFileChooser(settings.getExpGpsDir());
		// Preselects the current file name, so the dialog opens on the last opened or exported
		// file.
		chooser.setSelectedFile(new File(filename));
		chooser.addChoosableFileFilter(impFilter);
		String message1 = "";

		if (chooser.showSaveDialog(GPSViewer.this, touchOptimized) == JFileChooser.APPROVE_OPTION) {
			try {
				clname = chooser.getSelectedFile().getCanonicalPath();
				if (clname.length() > 0) {
					String name = clname;
					// The extension is added only if ".ext" appears nowhere in the lowercased
					// path: "C:\tours\ride" becomes "C:\tours\ride.gpx" for GPX.
					if (name.toLowerCase().indexOf("." + ext) < 0) {
						clname += "." + ext;
					}
					File newFile = new File(clname);
					if (newFile.exists()) {
						int ret = JOptionPane.showConfirmDialog(this, local.getBundleStr("noticeOverwrite") + clname, "Info", JOptionPane.YES_NO_OPTION);
						if (ret != JOptionPane.YES_OPTION) {
							Trace.exit(traceHandle);
							return;
						}
					}
					String tmpDir = "";
					// When the path has a folder, that folder is used for the HTML side files and
					// the full path is remembered as the export directory.
					int pSep = clname.lastIndexOf(System.getProperty("file.separator"));
					if (pSep > 0) {
						tmpDir = clname.substring(0, pSep);
						settings.setExpGpsDir(clname);
					}
					
					// These modes go straight to TrackWriter; HTM takes the branch below.
					if (argMode == Track.TrackMode.FUG || argMode == Track.TrackMode.TXT 
							|| argMode == Track.TrackMode.OVL || argMode == Track.TrackMode.GPX
							|| argMode == Track.TrackMode.XML || argMode == Track.TrackMode.KML
							|| argMode == Track.TrackMode.TCX || argMode == Track.TrackMode.CRS
							|| argMode == Track.TrackMode.GPXRTE || argMode == Track.TrackMode.GPXEXT) {
						String[] params = null;
						// tcx, crs and gpx formats need a sub type parameter
						if (argMode == Track.TrackMode.CRS || argMode == Track.TrackMode.TCX
								|| argMode == Track.TrackMode.GPX || argMode == Track.TrackMode.GPXRTE || argMode == Track.TrackMode.GPXEXT) {
							// CRS, TCX and the GPX modes pass a sub type; every other mode passes
							// null.
							params = new String[1];
						}
						if (argMode == Track.TrackMode.CRS) {
							params[0] = "crs";
						}
						else if (argMode == Track.TrackMode.TCX) {
							params[0] = "tcx";
						}
						else if (argMode == Track.TrackMode.GPX) {
							params[0] = "trk";
							track.setMode(Track.TrackMode.GPX);
						}
						else if (argMode == Track.TrackMode.GPXRTE) {
							params[0] = "rte";
							track.setMode(Track.TrackMode.GPXRTE);
						}
						else if (argMode == Track.TrackMode.GPXEXT) {
							params[0] = "ext";
							track.setMode(Track.TrackMode.GPXEXT);
						}
						// Set before writing, so the error dialogs below name the target file if
						// writing fails.
						message1 = local.getBundleStr("gps.saveerror") + ": " + clname;
						TrackWriter.write(track, clname, params);
						// After a successful export the file becomes the save target, Save is
						// shown, and it joins the recent list.
						filename = clname; 
						menubar.setItemVisible(GPSViewer.saveAction, true);
						updateTitle();
						updateLastFiles(clname);
					} 
					else if (argMode == Track.TrackMode.HTM) {
						// The Google Maps track and picture files go into the same folder as the
						// HTML, with names from the bundle.
						String filePics = "", fileTracks = "";
						if (pSep > 0) {
							filePics = tmpDir + System.getProperty("file.separator");
							fileTracks = tmpDir + System.getProperty("file.separator");
						}
						filePics += local.getBundleStr("googleMapsPics");
						fileTracks += local.getBundleStr("googleMapsTracks");
						// exportHTML returns true on failure and has already shown its own error,
						// so the success message is skipped.
						if (this.exportHTML(clname, fileTracks, filePics, MAP_GOOGLE)) {
							Trace.exit(traceHandle);
							return;
						}
					}
				}
			} 
			catch (IOException ioe) {
				// A message containing "Syntax" after its first character is shown as is;
				// otherwise the prepared save error is used, which is empty for HTML exports.
				if (ioe.getMessage().indexOf("Syntax") > 0) {
					message1 = ioe.getMessage();
				}
				JOptionPane.showMessageDialog(this, message1, "Error", JOptionPane.ERROR_MESSAGE);
				logger.severe(message1);
				Trace.exit(traceHandle);
				return;
			} 
			catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, message1, "Error", JOptionPane.ERROR_MESSAGE);
				logger.severe(message1);
				Trace.exit(traceHandle);
				return;
			}
			// Only a completed export reaches this point, so the track counts as saved.
			changes = false;
			if (argMode == Track.TrackMode.HTM) {
				Object[] message = new Object[6];
		        message[0] = new JLabel(local.getBundleStr("noticeExport"));
		        message[1] = new JLabel(clname);
		        message[2] = new JLabel("  ");
		        message[3] = new JLabel(local.getBundleStr("noticeExportHTML"));
		        // The HTML export gets a link to the written file instead of the info box.
		        message[4] = new LinkLabel("GoogleEarth Map", "file:///" + clname);
		        message[5] = new JLabel("  ");
				JOptionPane.showConfirmDialog(GPSViewer.this, message, "Info", JOptionPane.DEFAULT_OPTION);
			}
			else {
				InfoBox info = new InfoBox();
				info.setParent(this);
	            info.showInfoBox(local.getImageIcon("infobox-logo"), local.getBundleStr("noticeExport") + " " + clname);
				logger.info(local.getBundleStr("noticeExport") + " " + clname);
			}
		}
		Trace.exit(traceHandle);
		return;
	}

	/** creates the Google Maps html and the track/picture xml files
	 * @param argFilename the html file
	 * @param tracksfile the track file without extension
	 * @param picsfile the picture file without extension
	 * @param type type of map (MAP_GOOGLE or MAP_OSM)
	 * @return true, if a problem occurs
	 */
	private boolean exportHTML(String argFilename, String tracksfile, String picsfile, int type) {
		// Copies the map HTML template from the class path to argFilename, then writes the track
		// and the picture gallery next to it. Returns true after showing an error, and false when
		// everything was written.
		int traceHandle = Trace.entry(2,"GPSViewer.exportHTML",argFilename);

		BufferedReader in = null;
		BufferedWriter out = null;
		String ext, sourceHTML, destJS = "";
		
		// OSM uses a GPX track file and a .js start file; Google Maps uses an XML track file and
		// no .js file.
		if (type == MAP_OSM) {
			sourceHTML = "/de/dalvatec/resource/helpfiles/" + local.getBundleStr("osmFile");
			// argFilename must contain ".htm" here; "/tmp/osm.html" gives "/tmp/osm.js".
			destJS = argFilename.substring(0, argFilename.lastIndexOf(".htm")) + ".js";
			ext = ".gpx";
		}
		else {
			sourceHTML = "/de/dalvatec/resource/helpfiles/" + local.getBundleStr("googleMapsFile");
			ext = ".xml";
		}
		
		// Read input file (html) and save output file
		try {
			// The template is copied line by line with the platform's default encoding, and line
			// endings become the platform's.
			FileOutputStream dest = new FileOutputStream(argFilename);
			out = new BufferedWriter(new OutputStreamWriter(dest));
			in = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream(sourceHTML)));
			String str;
			while ((str = in.readLine()) != null) {
				out.write(str);
				out.newLine();
			}
			in.close();
			out.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorRead") + " " + local.getBundleStr("googleMapsFile"),
					"Error", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
			Trace.exit(traceHandle);
			return true;
		}
		
		// The .js file sets zoom 13 and centres the map on the first track point; failures writing
		// it are ignored and the export continues.
		if (destJS.length() > 0 && track.size() > 0) {
			BufferedWriter out3 = null;
			try {
				FileOutputStream dest3 = new FileOutputStream(destJS);
				out3 = new BufferedWriter(new OutputStreamWriter(dest3));
				out3.write("zoom=13;");
				out3.newLine();
				out3.write("lat=" + String.valueOf(track.getTrackPt(0).getLat()) + ";");
				out3.newLine();
				out3.write("lon=" + String.valueOf(track.getTrackPt(0).getLon()) + ";");
				out3.newLine();
				out3.close();
			} catch (Exception e) {
			}
		}
		
		// Error texts are prepared with the full track and picture file names for the dialogs
		// below.
		String message1 = local.getBundleStr("errorWrite") + " " + tracksfile + ext;
		String message2 = local.getBundleStr("errorWrite") + " " + picsfile + ".xml";
		
		// Save gpx or xml file
		try {
			BufferedWriter tracks = null;
			// The track is written to tracksfile plus the extension chosen above.
			FileOutputStream dest2 = new FileOutputStream(tracksfile + ext);
			tracks = new BufferedWriter(new OutputStreamWriter(dest2));
			TrackWriter.write(track, tracksfile + ext);
			tracks.close();
		} 
		catch (IOException ioe) {
			if (ioe.getMessage().indexOf("Syntax") > 0) {
				message1 += ioe.getMessage();
			}
			JOptionPane.showMessageDialog(this, message1, "Error", JOptionPane.ERROR_MESSAGE);
			logger.severe(local.getBundleStr("gps.saveerror") + ": " + tracksfile + ext);
			return true;
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, message1, "Error", JOptionPane.ERROR_MESSAGE);
			Trace.exit(traceHandle);
			return true;
		}
		
		// Save xml picture galery
		try {
			// The picture gallery is written even when no pictures exist.
			exportPictures(picsfile + ".xml");
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, message2, "Error", JOptionPane.ERROR_MESSAGE);
			Trace.exit(traceHandle);
			return true;
		}
		Trace.exit(traceHandle);
		return false;
	}
	
	/** Importiert Fotos mit Metadaten
	 */
	private void importPictures() {
		// Imports JPG files and XML galleries, places each picture on the track by its EXIF time,
		// reports how many had EXIF data or a position, and then opens the picture table.
		int traceHandle = Trace.entry(2,"GPSViewer.importPictures()","");
		
		if (track == null || track.size() == 0) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorNoExport"),
					"Error", JOptionPane.ERROR_MESSAGE);
			Trace.exit(traceHandle);
			return;
		}
		
		if (map == null) {
			System.err.println("Internal Error: Graphikpanel noch nicht gesetzt!");
			Trace.exit(traceHandle);
			return;
		}

		// Pictures are appended to the existing list; the list is only created when it is missing.
		if (pictures == null) {
			this.pictures = new Vector<Picture>();
		}
		
		BxpFileChooser chooser = new BxpFileChooser(settings.getDataDirectory());
		PgmFileFilter impFilter = new PgmFileFilter();
		impFilter.addExtension("jpg");
		impFilter.setDescription("JPG");			
		PgmFileFilter xmlFilter = new PgmFileFilter();
		xmlFilter.addExtension("xml");
		xmlFilter.setDescription("XML Galerie");			

		chooser.addChoosableFileFilter(xmlFilter);
		chooser.addChoosableFileFilter(impFilter);
		chooser.setMultiSelectionEnabled(true);
		
		// don't create thumbnail images
		Picture.setCreateThumbs(false);
		Picture.setPicHeight(PicHeight);
		Picture.setPicWidth(PicWidth);
		
		int numPix = 0;
		int numPixExif = 0;
		int numPixWayPts = 0;
		String name = "";
		// This local path is separate from the field of the same name that initTracks sets.
		String picturesPath = "";
		
		if (chooser.showOpenDialog(GPSViewer.this, touchOptimized) == JFileChooser.APPROVE_OPTION) {
			try {
				File[] files = chooser.getSelectedFiles();
				for (int i = 0; i < files.length; i++) {
					String clname = files[i].getCanonicalPath();
					// A name containing ".xml" or ".XML" is read as a gallery, and everything else
					// as a single picture.
					if (clname.indexOf(".xml") >= 0 || clname.indexOf(".XML") >= 0) {
						PictureReader reader = new PictureReader(clname);
						Vector<Hashtable<String, String>> pictureHash = reader.read();
						
						int pos = clname.lastIndexOf(File.separator);
						// Each gallery's pictures are relative to its own folder.
						if (pos > 0) {
							picturesPath = clname.substring(0, pos);
						}
						else {
							picturesPath = "";
						}
						for (int j = 0; j < pictureHash.size(); ++j) {
							Hashtable<String, String> actPicture = (Hashtable<String, String>) pictureHash.elementAt(j);
							Picture pic = new Picture(picturesPath, actPicture);
							++numPix;
							if (addPicture(pic)) {
								++numPixExif;
								if (pic.getTrackPt().getLat() > 0.0) {
									++numPixWayPts;
								}
							}
						}
					}
					else {
						// A picture whose path contains the data directory is split into the
						// directory and a relative name: data "/home/u/data" and file
						// "/home/u/data/pics/a.jpg" give "pics/a.jpg". Otherwise the full path is
						// the name.
						int pos = clname.lastIndexOf(settings.getDataDirectory());
						if (pos >= 0 && settings.getDataDirectory().length() < clname.length()) {
							picturesPath = clname.substring(0, settings.getDataDirectory().length());
							name = clname.substring(settings.getDataDirectory().length() + 1, clname.length());
						}
						else {
							picturesPath = "";
							name = clname;
						}
						++numPix;
						Picture pic = new Picture(picturesPath, name);
						if (addPicture(pic)) {
							++numPixExif;
							if (pic.getTrackPt().getLat() > 0.0) {
								++numPixWayPts;
							}
						}
					}
				}
			} 
			catch (IOException ex) {
				System.err.println("Error while importing pictures...");
				Trace.exit(traceHandle);
				return;
			}
		}
		
		// nothing chosen
		if (numPix == 0) {
			Trace.exit(traceHandle);
			return;
		}
		
		// No pictures with EXIF data at all ??
		if (numPixExif == 0) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorGpsNoExif"), "Error", JOptionPane.ERROR_MESSAGE);
			Trace.exit(traceHandle);
			return;
		}
		
		// Some pictures had no EXIF data... correct?
		if ((numPix - numPixExif) != 0) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorGpsNoExif2") + String.valueOf((numPix - numPixExif)), "Info", JOptionPane.ERROR_MESSAGE);
		}
		
		// Some pictures with EXIF data still found no track point, usually because their time lies
		// outside the track; the dialog lists the counts.
		if ((numPixExif - numPixWayPts) != 0) {
			// Not all pictures had a position.. correct?
			Object[] message = new Object[4];
	        message[0] = new JLabel(local.getBundleStr("infoGpsExif1") + String.valueOf(numPix));
	        message[1] = new JLabel(local.getBundleStr("infoGpsExif2") + String.valueOf(numPixExif));
	        message[2] = new JLabel(local.getBundleStr("infoGpsExif3") + String.valueOf(numPixExif - numPixWayPts));
	        message[3] = new JLabel(local.getBundleStr("infoGpsExif4"));
			JOptionPane.showConfirmDialog(GPSViewer.this, message, local.getBundleStr("pictureInfo"), JOptionPane.OK_CANCEL_OPTION);
		}

		editPictures();
		Trace.exit(traceHandle);
	}
	
	private boolean addPicture(Picture pic) {
		int traceHandle = Trace.entry(2,"GPSViewer.addPicture()","");

		// A picture without a position is placed by matching its EXIF time to the track. Every
		// picture is added; true means it has EXIF data or a position.
		if (pic.getTrackPt() == null || pic.getTrackPt().getLat() == 0.0) {
			// Offset 0: the EXIF time is used unchanged; recalculate applies a user offset later.
			TrackPoint wayPt = getTrackPts(pic, track, 0);
			if (wayPt != null) {
				pic.setTrackPt(wayPt);
			}
		}
		pictures.add(pic);
		
		Trace.exit(traceHandle);
		// The returned value feeds the EXIF count in importPictures; pictures are added either
		// way.
		return pic.getExifData().isAvailable() || pic.getTrackPt().getLat() != 0.0;
	}
	
	/** Editiert Pictures
	 */
	private void editPictures() {
		
		// Shows all pictures in a modal table and then redraws every picture marker. Edits are
		// made by the table itself through removePicture and recalculate while the dialog is open.
		int traceHandle = Trace.entry(2,"GPSViewer.editPictures()","");
		
		if (pictures == null) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorNoExport2"), "Error", JOptionPane.ERROR_MESSAGE);
			Trace.exit(traceHandle);
			return;
		}
		
		if (map == null) {
			System.err.println("Internal Error: Graphikpanel noch nicht gesetzt!");
			Trace.exit(traceHandle);
			return;
		}
		
		Object[] message = new Object[1];

		String fwp="", lwp="";
		// With more than two points, the first and last track timestamps are shown, so the user
		// can judge a time offset.
		if (track.size() > 2) {
			fwp = track.getTrackPt(0).getTpDate() + " " + track.getTrackPt(0).getTpTime();
			lwp = track.getTrackPt(track.size() - 1).getTpDate() + " " + track.getTrackPt(track.size() - 1).getTpTime();
		}
		PictureTable picTable = new PictureTable(this, fwp, lwp);
		
		for (int i = 0; i < pictures.size(); ++i) {
			picTable.addRow(pictures.get(i), i + 1);
		}
		
		JPanel panel = new JPanel();
		panel.add(picTable);
        message[0] = panel;
		// The dialog result is not checked, because the table has already changed the list by the
		// time it closes.
		JOptionPane.showConfirmDialog(this, message, local.getBundleStr("pictureTableName"), JOptionPane.OK_CANCEL_OPTION);
		map.removeAllPictures();
		for (int i = 0; i < pictures.size(); ++i) {
			Picture inf = pictures.get(i);
			// Every picture with a track point gets a marker, including those reset to an empty
			// point by recalculate.
			if (inf.getTrackPt() != null) {
				map.addPicture(inf.getTrackPt().getLat(), inf.getTrackPt().getLon());
			}
		}
		map.repaint();
		
		Trace.exit(traceHandle);
	}

	/** removes a picture from the table pictures. A refresh of the table after calling this method
	 * is necessary.
	 * @param row the row index
	 */
	public void removePicture(int row) {
		// Out-of-range rows are ignored.
		if (row >= 0 && row < pictures.size()) {
			pictures.remove(row);
		}
	}
		
	/** recalculates calculation values of all pictures due an  offset
	 * @param table the PictureTable where the picture rows are located
	 * @param offsetstr the offset string (in minutes)
	 * @return offset in minutes
	 */
	public int recalculate(PictureTable table, String offsetstr) {
		// Parses the offset in minutes and re-places every picture with the offset in seconds:
		// "-60" shifts EXIF times by -3600 s. Unmatched pictures get an empty track point. Invalid
		// text returns 0 and changes nothing.
		int traceHandle = Trace.entry(2,"GPSViewer.recalculate()","");
		int offset = 0;
		
		try {
			offset = Integer.parseInt(offsetstr);
		} catch (NumberFormatException e) {
			return 0;
		}

		map.removeAllPictures();
		for (int i = 0; i < pictures.size(); ++i) {
			Picture pic = pictures.get(i);
			TrackPoint wayPt = getTrackPts(pic, track, offset * 60);
			if (wayPt != null) {
				pic.setTrackPt(wayPt);
				map.addPicture(wayPt.getLat(), wayPt.getLon());
			}
			else {
				pic.setTrackPt(new TrackPoint());
			}
			pictures.set(i, pic);
			// The table row is updated in place, so the open picture dialog shows the new
			// positions at once.
			table.updateRow(pic, i);
		}

		Trace.exit(traceHandle);
		return offset;
	}
	
    /** zeigt einen Wegpunkt auf der Karte
     * @param pt der Wegpunkt
     * @param argIdx Index des Wegpunktes in der GPSViewer.trackList
     * @param gotoTP go to this trackpoint
     */
    public void showTrackPoint(TrackPoint pt, int argIdx, boolean gotoTP) {
    	int traceHandle = Trace.entry(2,"GPSViewer.showTrackPoint()","");
    	
    	// Highlights the point first; the map is centred on it only when gotoTP is true.
    	map.highlight(pt.getLat(), pt.getLon());
    	
    	if (gotoTP) {
    		// select position on map
    		gotoWaypoint(pt);
    	}

    	// The distance is needed only when an embedded or separate chart exists.
    	if ((chart != null || chartViewer != null) && track != null)
    	{
    		double dst = 0.0;

    		if (pt != null) {
    			TrackPoint prev = null, actTP;
    			
    			// calculate actual distance marker
        		for (int i = argIdx; i > 0; --i) {
        			actTP = track.getTrackPt(i);
        			if (actTP.getLat() == 0 || actTP.getLon() == 0) {
        				continue;
        			}
        			if (prev != null) {
        				dst += GeoUtils.getDist(prev, actTP);
        			}
        			prev = actTP;
        		}
    		}

    		showTrackPointInChart(dst / 1000);
    	}
        
    	Trace.exit(traceHandle);
    }

    /** moves the crosshair of the charts to the given distance
     * @param argDst the distance in km
     */
    public void showTrackPointInChart(double argDst) {
    	int traceHandle = Trace.entry(2,"GPSViewer.showTrackPointInChart()","");
    	
		// Marks the next chart drawing event as caused by this call, so chartProgress does not
		// call selectPosition and move the map again.
		lockMode = true;

		if (chart != null) {
			// The listener is removed while the crosshair is set and added back afterwards; any
			// drawing event that arrives later is absorbed by lockMode.
			chart.getChart().removeProgressListener(GPSViewer.this);
			chart.setDomainCrosshairValue(argDst);
			chart.getChart().addProgressListener(GPSViewer.this);
		}
		if (chartViewer != null) {
			try {
				chartViewer.getJTourPanel().getjPanelTourDiagram().getChart().removeProgressListener(GPSViewer.this);
				chartViewer.getJTourPanel().getjPanelTourDiagram().setDomainCrosshairValue(argDst);
				chartViewer.getJTourPanel().getjPanelTourDiagram().getChart().addProgressListener(GPSViewer.this);
			} catch (Exception e) {
				// Chart Viewer wurde geschlossen..
				chartViewer = null;
			}
		}
		
		Trace.exit(traceHandle);
    }
    
    /** Displays unsaved changes and asks if user really wants to discard changes or to save track
     * @return true, if changes are unsaved and need to be treated before continuing
     */
    private boolean checkUnsavedChanges() {
    	// No cancel button, so the caller always continues.
    	return checkUnsavedChanges(false);
    }
    
    /** Displays unsaved changes and asks if user really wants to discard changes or to save track
     * @param cancelButton true, if a cancel button is to be provided
     * @return true, if changes are unsaved and need to be treated before continuing
     */
    private boolean checkUnsavedChanges(boolean cancelButton) {
		// Returns true only when the user picked Cancel, which requires cancelButton; in every
		// other case the caller goes on. When Yes is chosen and the save succeeds, changes is
		// cleared.
		if (changes) {
			String name = filename;
			// With no file yet, the suggestion is "track.tcx" in course mode.
			if (name.length() == 0) {
				name = "track.tcx";
				track.setMode(Track.TrackMode.CRS);
			}
			// FIT and TRK names are offered as TCX instead: "/x/ride.fit" becomes "/x/ride.tcx" in
			// course mode.
			if (filename.lastIndexOf(".fit") > 0 || filename.lastIndexOf(".FIT") > 0 || filename.lastIndexOf(".trk") > 0 || filename.lastIndexOf(".TRK") > 0) {
				name = filename.substring(0, filename.lastIndexOf("."));
				name += ".tcx";
				track.setMode(Track.TrackMode.CRS);
			}
			
			// 0 is YES_NO_OPTION and 1 is YES_NO_CANCEL_OPTION for showConfirmDialog.
			int option = 0;
			if (cancelButton) {
				option = 1;
			}
			
			int ret = JOptionPane.showConfirmDialog(this, local.getBundleStr("gps.noticeUnsaved") + " " + name, "Info", option);
			if (ret == JOptionPane.YES_OPTION) {
				// Save new Track
				if (trackNameField.getText() != null 
						&& trackNameField.getText().length() > 0) {
					track.setName(trackNameField.getText());
				}
				// saveTrack returns 0 on success; on failure the flag stays set.
				if (GPSUtils.saveTrack(this, track, name, local) == 0) {
					changes = false;
				}
			}
			else if (ret == JOptionPane.CANCEL_OPTION) {
				// cancel actual routing to continue modifying the track
				return true;
			}
		}
		else {
			return false;
		}
		return false;
    }
	
	/**
	 * Saves the actual location of this frame
	 */
	private void saveLocation() {
		if (settings != null) {
			settings.setGpsLocation(GPSViewer.this.getLocation());
			settings.setGpsSize(GPSViewer.this.getSize());
		}
	}
	
	/**
	 * Checks unsaved changes, save location and exit the application (if started in stand alone mode)
	 */
	private void exitAction() {
		// Unsaved changes are offered for saving first; there is no cancel, so closing cannot be
		// aborted here.
		checkUnsavedChanges();
		
		saveLocation();
		
		closeWindows();
		// The frame is disposed in every case; only a stand-alone viewer also ends the JVM.
		dispose();
		if (standalone) {
			System.exit(0);
		}
	}
	
	/** zeigt einen Wegpunkt auf der Karte
	 * @param tp der Wegpunkt in der GPSViewer.track
	 */
	public void gotoWaypoint(TrackPoint tp) {
		if (tp != null) {
			// Centres the map on the point; a null point is ignored.
			map.gotoPosition(tp.getLat(), tp.getLon());
		}
	}
	
	/** zeigt eine Fotoinfo
	 * @param idx Picture-Index
	 */
	public void showPicture(int idx) {
		showPicture(pictures.get(idx), true);
	}

	/** zeigt eine Fotoinfo
	 * @param inf Picture
	 * @param islast is the last picture during showing all pictures at one location?
	 * @return true, if <OK> was clicked
	 */
	public boolean showPicture(Picture inf, boolean islast) {
		// Shows the picture with its EXIF summary. Returns true only when the first option is
		// chosen; userSelect stops showing further pictures on false.
		Object[] options;
		
		if (inf != null) {
			String exifInfo1 = "", exifInfo2 = "";
			
			exifInfo1 = inf.getExifData().getMake() + " - " + inf.getExifData().getModel() + "  (" + inf.getExifData().getExposure() + " " + inf.getExifData().getFnum() + ")";
			exifInfo2 = inf.getImageName() + " " + inf.getExifData().getDateAndTime() + " (" + inf.getExifData().getWidth()
			+ " x " + inf.getExifData().getHeight() + " " + "px) ";
			
			// With the max-size setting, the limits become the screen size minus 200 px in each
			// direction (1720 x 880 on a 1920x1080 screen); otherwise they are 600 x 400.
			if (settings.getShowPixMaxSize()) {
				// set the maximum screen resolution
				Picture.setPicHeight(Toolkit.getDefaultToolkit().getScreenSize().height - 200);
				Picture.setPicWidth(Toolkit.getDefaultToolkit().getScreenSize().width - 200);
			}
			else {
				Picture.setPicHeight(PicHeight);
				Picture.setPicWidth(PicWidth);
			}

			// Pictures before the last one at a location get a different option set from the last
			// one.
			if (!islast) {
				options = local.getBundleStr("gps.pictureselect.options1").split(",");
			}
			else {
				options = local.getBundleStr("gps.pictureselect.options2").split(",");
			}
			
			Object[] message = new Object[2];
			
			JLabel picture = new JLabel();
			picture.setIcon(inf.getImage());
			TitledBorder b = new TitledBorder(new EtchedBorder(),"EXIF Data");
			b.setTitleColor(Color.black);
			JPanel exifPanel = new JPanel();
			exifPanel.setBorder(b);
			exifPanel.setLayout(new BoxLayout(exifPanel, BoxLayout.Y_AXIS));
			exifPanel.add(new JLabel(exifInfo1));
			exifPanel.add(new JLabel(exifInfo2));

	        message[0] = picture;
	        message[1] = exifPanel;
	        
			int ret = JOptionPane.showOptionDialog(this, message, local.getBundleStr("pictureViewer"), 
					JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
			if (ret != JOptionPane.YES_OPTION) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Writes all pictures to a gallery XML, using icon settings and a base URL taken from the
	 * settings.
	 */
	private void exportPictures(String argFilename) {
		PictureWriter writer = new PictureWriter(argFilename);
		
		if (settings != null) {
			writer.setIconWidth(settings.getGpsviewerIconWidth());
			writer.setIconHeight(settings.getGpsviewerIconHeight());
			writer.setIconPic(settings.getGpsviewerIconImage());
			String myurl = settings.getGpsviewerUrl();
			String picturesPath = "";
			
			if (pictures != null && pictures.size() >= 1) {
				picturesPath = pictures.get(0).getImagePath();
			}
			
			if (picturesPath.indexOf(settings.getDataDirectory()) >= 0 && picturesPath.length() > settings.getDataDirectory().length()) {
				if (myurl.length() == 0) {
					myurl = "file://";
				}
				else if (!myurl.substring(myurl.length() - 1, myurl.length()).equals(File.separator)) {
					myurl += File.separator;
				}
				myurl += picturesPath.substring(settings.getDataDirectory().length() + 1, picturesPath.length());
				myurl += File.separator;
			}
			
			writer.setUrl(myurl);
		}
		
		Vector<Hashtable<String, String>> pictureHash = new Vector<Hashtable<String, String>>();
		
		if (pictures != null) {
			for (int i = 0; i < pictures.size(); ++i) {
				Picture pic = pictures.get(i);
				pictureHash.add(pic.getHashtable());
			}
		}
		
		writer.write(pictureHash);
	}
	
	/** Exportiert Fotos mit Metadaten
	 */
	private void exportPictures() {
		// Asks for a target file and writes the gallery; with no pictures it shows an error
		// instead.
		int traceHandle = Trace.entry(2,"GPSViewer.exportPictures","");
		
		if (pictures == null || pictures.size() == 0) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorNoExport2"),
					"Error", JOptionPane.ERROR_MESSAGE);
			Trace.exit(traceHandle);
			return;
		}
		
		String clname = "", name;
		String ext = "xml";
		BxpFileChooser chooser = new BxpFileChooser(settings.getExpGpsDir());
		PgmFileFilter impFilter = new PgmFileFilter();
		impFilter.addExtension(ext);
		impFilter.setDescription("XML");
				
		chooser.addChoosableFileFilter(impFilter);

		if (chooser.showSaveDialog(GPSViewer.this, touchOptimized) == JFileChooser.APPROVE_OPTION) {
			try {
				clname = chooser.getSelectedFile().getCanonicalPath();
				if (clname.length() > 0) {
					name = clname;
					// The extension is added only when "xml" appears nowhere in the lowercased
					// path.
					if (name.toLowerCase().indexOf(ext) < 0) {
						clname += "." + ext;
					}
					File newFile = new File(clname);
					if (newFile.exists()) {
						int ret = JOptionPane.showConfirmDialog(this, local.getBundleStr("noticeOverwrite") + clname, "Info", JOptionPane.YES_NO_OPTION);
						if (ret != JOptionPane.YES_OPTION) {
							return;
						}
					}
					exportPictures(clname);
				}
			} catch (IOException ex) {
				// A message containing "Syntax" is shown as is; other failures name the chosen
				// file.
				if (ex.getMessage().indexOf("Syntax") > 0) {
					JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
				else {
					JOptionPane.showMessageDialog(this, local.getBundleStr("gps.saveerror") + ": " + chooser.getSelectedFile().getName(),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
				Trace.exit(traceHandle);
				return;
			}
		}
		Trace.exit(traceHandle);
		return;
	}

	/** sucht den zeitlich passenden Trackpoint zu einem Foto
	 * @param pic Foto, für das ein Trackpoint gesucht wird
	 * @param points Liste aller Trackpoints
	 * @param offset Offset for fixing timezone problems
	 * @return der passende Trackpoint oder null
	 */
	public TrackPoint getTrackPts(Picture pic, Track points, double offset) {
		// Finds the track point closest in time to the picture's EXIF time plus offset, within the
		// picture's calendar day. An empty track shows an error and returns null.
		TrackPoint earlierTrackPt = null;
		
		if (points == null || points.size() == 0) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorNoExport"),
					"Error", JOptionPane.ERROR_MESSAGE);
			return earlierTrackPt;
		}
		
		// Time and offset use the same unit; recalculate converts minutes to it by multiplying by
		// 60.
		double tmpTime = pic.getExifData().getTime() + offset;
		
		for (int i = 0; i < points.size(); ++i) {
			TrackPoint trackPt = points.getTrackPt(i);

			// stop at the first track point of another day
			if (trackPt.getDate().get(Calendar.YEAR) != pic.getExifData().getDate().get(Calendar.YEAR)
					|| trackPt.getDate().get(Calendar.MONTH) != pic.getExifData().getDate().get(Calendar.MONTH)
					|| trackPt.getDate().get(Calendar.DAY_OF_YEAR) != pic.getExifData().getDate().get(Calendar.DAY_OF_YEAR)
					) 
			{
				// The scan stops at the first point on a different day, so a track that starts on
				// another day than the picture gives no match.
				break;
			}
			
			// Remembers the latest point before the picture time.
			if (trackPt.getTime() < tmpTime) {
				earlierTrackPt = trackPt;
			}
			
			if (trackPt.getTime() == tmpTime) {
				return trackPt;
			}
			
			if (trackPt.getTime() > tmpTime && earlierTrackPt != null) {
				// trackpoint is newer than the picture, take the nearer one
				if ((tmpTime - earlierTrackPt.getTime()) > (trackPt.getTime() - tmpTime)) {
					// Between two points the nearer one wins; a tie goes to the earlier one. With
					// points at 10:00:00 and 10:00:40 and a picture at 10:00:25, the later point
					// is 15 s away and wins.
					return trackPt;
				}
				return earlierTrackPt;
			}
		}
		// No later point was found that day: the last earlier point is used only if the picture is
		// less than TIME_DELTA after it.
		if (earlierTrackPt != null) {
			if ((earlierTrackPt.getTime() + TIME_DELTA) > tmpTime) {
				// earlierTrackPt is fine
				return earlierTrackPt;
			}
		}
		return null;
	}

	/** displays altitude profile
	 */
	public void showAltitudeProfile() {
		// Opens the profile in its own chart window, using the same tour choice as updateChart; an
		// empty track is refused.
		int traceHandle = Trace.entry(2,"GPSViewer.showAltitudeProfile()","");
		
		if (track == null || track.size() == 0) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorProfil"),
					"Error", JOptionPane.ERROR_MESSAGE);
			Trace.exit(traceHandle);
			return;
		}

		Tour tour = null;
    	if (realProfilename != null && realProfilename.length() > 0) {
    		String tmpname = Utils.buildAbsolutePath(settings.getDataDirectory(), realProfilename);
    		String name = Utils.extractLocalAddress(tmpname);
    		final ImportTours tur = new ImportTours(settings); 
    		tour = tur.getTourFromImportFilter(null, name);
    	}
    	if (tour == null) {
			// create profile from track
    		tour = GPSUtils.createTourFromTrack(track, local.getLoc(), settings);
    	}
		
        try {
        	chartViewer = new ChartViewer(tour, true);
			// Listening to this chart as well lets crosshair moves in the separate window select
			// points on the map.
			chartViewer.getJTourPanel().getjPanelTourDiagram().getChart().addProgressListener(GPSViewer.this);
			chartViewer.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
        Trace.exit(traceHandle);
		return;
	}
		
	/** displays the picture album viewer
	 */
	public void showAlbum() {
		int traceHandle = Trace.entry(2,"GPSViewer.showAlbum()","");

		String path;
		if (pictureAlbum != null && pictureAlbum.length() != 0) {
			path = pictureAlbum;
		}
		else {
			// Without a loaded album, the album viewer opens "default.xml" in the data directory.
			path = settings.getDataDirectory() + File.separator + "default.xml";
		}
		
		PictureManager viewer = new PictureManager(local, settings, path, touchOptimized);
		viewer.setVisible(true);
		
		Trace.exit(traceHandle);
	}
		
	/** Erzeugt einen HTML-Export für Google Maps oder OSM und zeigt ihn im Browser an
	 * @param type type of map (MAP_GOOGLE or MAP_OSM)
	 */	
	public void showMaps(int type) {
		// Writes a temporary HTML map page with its track and picture files and opens it in the
		// browser; an empty table is refused.
		int traceHandle = Trace.entry(2,"GPSViewer.showMaps","");

		if (trTable == null || trTable.getRowSize() == 0) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorNoExport"),
					"Error", JOptionPane.ERROR_MESSAGE);
			Trace.exit(traceHandle);
			return;
		}
		
		String fileHTML = "";
		String filePics = "";
		String fileTracks = "";
		String path = "";
		
		path = System.getProperty("java.io.tmpdir");
		// Makes sure the temp path ends with a separator before file names are appended.
		if (path.lastIndexOf(System.getProperty("file.separator")) != (path.length() - 1)) {
			path += System.getProperty("file.separator");
		}

		fileHTML = path + local.getBundleStr("googleMapsFile");
		filePics = path + local.getBundleStr("googleMapsPics");
		fileTracks = path + local.getBundleStr("googleMapsTracks");
		
		// OSM changes only the HTML name; the track and picture names stay the same for both map
		// types.
		if (type == MAP_OSM) {
			fileHTML = path + local.getBundleStr("osmFile");
		}
		
		Trace.out(3, traceHandle, fileHTML);
		
		// exportHTML has already shown its error when it returns true.
		if (this.exportHTML(fileHTML, fileTracks, filePics, type)) {
			return;
		}
		
		try {
			BrowserLauncher browser = new BrowserLauncher();
			// Browser start failures are printed and logged, with no dialog.
			browser.openURLinBrowser("file://" + fileHTML);
		} catch (BrowserLaunchingInitializingException exc) {
			exc.printStackTrace();
			String msg = exc.getClass().getName() + ": " + exc.getMessage()
					+ System.getProperty("line.separator")
					+ "Error while initializing the browser. ";
			System.err.println(msg);
			logger.info(msg);
		} catch (UnsupportedOperatingSystemException exc) {
			exc.printStackTrace();
			String msg = exc.getClass().getName() + ": " + exc.getMessage()
					+ System.getProperty("line.separator")
					+ "OS Error while opening the browser. ";
			System.err.println(msg);
			logger.info(msg);
		}
		Trace.exit(traceHandle);
		return;
	}

	/** Switch values for altitude profile
	 */
	private void switchShowProfil() {
		int traceHandle = Trace.entry(2,"GPSViewer.switchShowProfil()","");
		
		// The profile's size limits are set while it is shown, before it is hidden.
		if (showProfil) {
			profile.setMinimumSize(new Dimension(700, HEIGHT_PROFIL));
			profile.setMaximumSize(new Dimension(700, 400));
		}
		
		if (getShowProfil()) {
			showProfil = false;
		} 
		else {
			showProfil = true;
			// Turning the profile on builds the chart now if it was never built while hidden.
			if (chart == null) {
				updateChart(true);
			}
		}
		
		profile.setVisible(showProfil);
		menubar.setItemSelected(GPSViewer.showProfilAction, showProfil);
		if (settings != null) {
			// The choice is persisted, so the next start uses it.
			settings.setShowProfile(showProfil);
		}
		Trace.exit(traceHandle);
	}

    /**
     * Every action offered by the menu bar and toolbar; the constructor registers each by its name
     * and drops the sign-off action in embedded mode.
     */
    private Action[] defaultActions = { new OpenAction(GPSViewer.openAction),
    		new OpenAction(GPSViewer.addAction),
    		new ExportAction(GPSViewer.saveAction),
    		new ExportAction(GPSViewer.export1Action),
    		new ExportAction(GPSViewer.export2Action),
    		new ExportAction(GPSViewer.export3Action),
    		new ExportAction(GPSViewer.export4Action),
    		new ExportAction(GPSViewer.export5Action),
    		new ExportAction(GPSViewer.export6Action),
    		new ExportAction(GPSViewer.export7Action),
    		new ExportAction(GPSViewer.export8Action),
    		new ExportAction(GPSViewer.export9Action),
    		new ExportAction(GPSViewer.export10Action),
    		new ShowWayPtAction(),
    		new ShowPixMaxSizeAction(),
    		new EditWayPtAction(),
    		new EditTrackAction(),
    		new ProfilAction(), new GoogleAction(), new AlbumAction(),
    		new OSMAction(), new ManualAction(), new VersionAction(),
    		new ImportPicsAction(), new ImpWayPtAction(), new ImpGeoCachesAction(),
    		new EditPicturesAction(),
    		new ExportPicsAction(), new ShowProfilAction(),
    		new OpenAction(GPSViewer.loadOverlayAction),
    		new GPSAction(GPSViewer.importGPSAction),
    		new LegendAction(),
    		new BrowseAction(),
    		new GPSAction(GPSViewer.exportGPSAction),
    		new GPSAction(GPSViewer.exportGPS2Action),
    		new SimulateAction(simulateAction),
    		new EditRouteAction(),
    		new ElevationAction(elevationAction),
    		new StartElevationAction(startElevationAction),
    		new UserAction(GPSViewer.overlayAction),
    		new CoursePtsAction(GPSViewer.editCoursePtsAction),
    		new CoursePtsAction(GPSViewer.createCPeleAction),
    		new CoursePtsAction(GPSViewer.createCPdirAction),
    		new ShowTrackDirectionsAction(),
    		new UserAction(GPSViewer.invertAction),
    		new UserAction(GPSViewer.invertRouteAction),
    		new UserAction(GPSViewer.timeavgAction),
    		new UserAction(GPSViewer.smoothAction),
    		new UserAction(GPSViewer.removeRoute),
    		new UserAction(GPSViewer.removeTrack),
    		new UserAction(GPSViewer.removeCoursePoints),
    		new UserAction(GPSViewer.lapsAction),
    		new SignOffAction(),
    		new ExitAction() };

	/**************************************
	 * Listeners for Menu/button actions 
	 **************************************/

    class OpenAction extends AbstractAction {
    	private static final long serialVersionUID = 8025368259759279965L;
    	String actionName;
    	
        OpenAction(String argActionName) {
			super(argActionName);
			actionName = argActionName;
		}

		/**
		 * Open clears the track through newTrack first; add reads a file into the current track
		 * without clearing; load overlay hands off to the overlay manager.
		 */
		public void actionPerformed(ActionEvent e) {
			if (actionName.equals(GPSViewer.openAction)) {
				newTrack();
			}
			else if (actionName.equals(GPSViewer.loadOverlayAction)) {
				ovlManager.openTrack();
			}
			else if (actionName.equals(GPSViewer.addAction)) {
				openTrack();
			}
		}
    }
    
    class BrowseAction extends AbstractAction {
    	private static final long serialVersionUID = 8119101013516144485L;

            BrowseAction() {
			super(GPSViewer.browseAction);
		}

		public void actionPerformed(ActionEvent e) {
			// Opens a tour browser on the data directory.
			new TourTree(settings.getDataDirectory(), local, settings, 
					local.getBundleStr("gps.browseLabel"), false, true, false, touchOptimized);
		}
    }
    
    class LastFilesAction extends AbstractAction {
    	private static final long serialVersionUID = 8119101013516144485L;
    	String filename;
    	
        LastFilesAction(String filename) {
			super("LastFilesAction");
			this.filename = filename;
		}

		public void actionPerformed(ActionEvent e) {
			// Opens the remembered file directly after the unsaved-changes check.
			openTrack(filename);
		}
    }
    
    class ExportAction extends AbstractAction {
    	private static final long serialVersionUID = -1935071010566064022L;
    	String actionName;
    	
        ExportAction(String argActionName) {
			super(argActionName);
			actionName = argActionName;
		}

		/**
		 * Save writes to the current file after the lap and course-point questions. The other
		 * actions map export1 to export10 onto formats and warn about data a format will not hold.
		 */
		public void actionPerformed(ActionEvent e) {
			if (actionName.equals(GPSViewer.saveAction)) {
				if (trackNameField.getText() != null 
						&& trackNameField.getText().length() > 0) {
					track.setName(trackNameField.getText());
				}
				// Saving a track with several laps needs confirmation; only an explicit No aborts.
				if (track.lapsSize() > 1) {
					int ret2 = JOptionPane.showConfirmDialog(GPSViewer.this, local.getBundleStr("noticeLapsWarning") + "\n" + local.getBundleStr("noticeLapsQuestion"), "Info", JOptionPane.YES_NO_OPTION);
					if (ret2 == JOptionPane.NO_OPTION) {
						return;
					}
				}
				// Course points exist but the file is not already a TCX course, so the user is
				// offered conversion to a TCX course.
				if (track.coursePointSize() > 0 
						&& (track.getMode() != Track.TrackMode.CRS || filename.toUpperCase().lastIndexOf(".TCX") != filename.toUpperCase().lastIndexOf("."))) {
					int ret = JOptionPane.showConfirmDialog(GPSViewer.this, local.getBundleStr("gps.coursepointsavailable"), "Info", JOptionPane.YES_NO_OPTION);
					if (ret == JOptionPane.YES_OPTION) {
						// A name whose last dot does not begin ".tcx" gets ".tcx" appended:
						// "ride.gpx" becomes "ride.gpx.tcx", with an overwrite check.
						if (filename.toUpperCase().lastIndexOf(".TCX") != filename.toUpperCase().lastIndexOf(".")) {
							File newFile = new File(filename + ".tcx");
							if (newFile.exists()) {
								int ret2 = JOptionPane.showConfirmDialog(GPSViewer.this, local.getBundleStr("noticeOverwrite") + filename + ".tcx", "Info", JOptionPane.YES_NO_OPTION);
								if (ret2 != JOptionPane.YES_OPTION) {
									return;
								}
							}
							filename += ".tcx";
							updateTitle();
						}
						track.setMode(Track.TrackMode.CRS);
					}
				}
				// saveTrack returns 0 on success, which clears the changes flag.
				if (GPSUtils.saveTrack(GPSViewer.this, track, filename, local) == 0) {
					InfoBox info = new InfoBox();
					info.setParent(GPSViewer.this);
		            info.showInfoBox(local.getImageIcon("infobox-logo"), local.getBundleStr("noticeSave") + filename);
					changes = false;
				}
			}
			else {
				// Only the course export (export8) keeps course points; every other format warns
				// that they are lost.
				if (track.coursePointSize() > 0  && !actionName.equals(GPSViewer.export8Action)) {
					JOptionPane.showMessageDialog(GPSViewer.this, local.getBundleStr("gps.coursepointsunsaved"), "Warning", JOptionPane.WARNING_MESSAGE);
				}
				// TCX and course exports warn when the track has several laps.
				if (track.lapsSize() > 1 && (actionName.equals(GPSViewer.export7Action) || actionName.equals(GPSViewer.export8Action))) {
					JOptionPane.showMessageDialog(GPSViewer.this, local.getBundleStr("noticeLapsWarning"), "Warning", JOptionPane.WARNING_MESSAGE);
				}
				// export1 TXT, export2 OVL, export3 GPX track, export4 HTML, export5 XML, export6
				// KML, export7 TCX, export8 TCX course, export9 GPX route and export10 GPX with
				// extensions.
				if (actionName.equals(GPSViewer.export1Action)) {
					exportTracks(Track.TrackMode.TXT);
				}
				else if (actionName.equals(GPSViewer.export2Action)) {
					exportTracks(Track.TrackMode.OVL);
				}
				else if (actionName.equals(GPSViewer.export3Action)) {
					exportTracks(Track.TrackMode.GPX);
				}
				else if (actionName.equals(GPSViewer.export4Action)) {
					exportTracks(Track.TrackMode.HTM);
				}
				else if (actionName.equals(GPSViewer.export5Action)) {
					exportTracks(Track.TrackMode.XML);
				}
				else if (actionName.equals(GPSViewer.export6Action)) {
					exportTracks(Track.TrackMode.KML);
				}
				else if (actionName.equals(GPSViewer.export7Action)) {
					exportTracks(Track.TrackMode.TCX);
				}
				else if (actionName.equals(GPSViewer.export8Action)) {
					exportTracks(Track.TrackMode.CRS);
				}
				else if (actionName.equals(GPSViewer.export9Action)) {
					exportTracks(Track.TrackMode.GPXRTE);
				}
				else if (actionName.equals(GPSViewer.export10Action)) {
					exportTracks(Track.TrackMode.GPXEXT);
				}
			}
		}
    }
    
    class CoursePtsAction extends AbstractAction {
    	private static final long serialVersionUID = -1935071010566011082L;
    	String actionName;
    	
        CoursePtsAction(String argActionName) {
			super(argActionName);
			actionName = argActionName;
		}

		/**
		 * Edit opens the course point table (editTrack mode 3); the create actions choose summit
		 * mode 1 or turn mode 2.
		 */
		public void actionPerformed(ActionEvent e) {
			if (actionName.equals(GPSViewer.editCoursePtsAction)) {
				editTrack(3);
			}
			else if (actionName.equals(GPSViewer.createCPeleAction)) {
				createCoursePts(1);
			}
			else if (actionName.equals(GPSViewer.createCPdirAction)) {
				createCoursePts(2);
			}
		}
    }
    
    class GPSAction extends AbstractAction {
    	private static final long serialVersionUID = -1935200809566064022L;
    	private String actionName;
    	
        GPSAction(String argActionName) {
			super(argActionName);
			actionName = argActionName;
		}

		public void actionPerformed(ActionEvent e) {

			// Only the export actions copy the name field into the track; imports leave the name
			// alone.
			if ((actionName.equals(GPSViewer.exportGPSAction) || actionName.equals(GPSViewer.exportGPS2Action))
					&& trackNameField != null && track != null && trackNameField.getText() != null 
					&& trackNameField.getText().length() > 0) {
				track.setName(trackNameField.getText());
			}
			// Device setting 0 uses GPSDevice, and anything else uses GPSEdgeDevice with the
			// current file name.
			if (settings.getGpsdevice() == 0) {
				GPSDevice gpsAction = new GPSDevice(actionName, trackNameField.getText(), local, settings, track, GPSViewer.this, GPSViewer.this, touchOptimized);
				gpsAction.doAction();
			}
			else {
				GPSEdgeDevice gpsAction = new GPSEdgeDevice(actionName, trackNameField.getText(), local, settings, track, GPSViewer.this, GPSViewer.this, touchOptimized);
				gpsAction.doAction(filename);
			}
		}
    }
    
    class SimulateAction extends AbstractAction {
    	private static final long serialVersionUID = -1935200999266064022L;
    	
    	SimulateAction(String argActionName) {
			super(argActionName);
		}

		public void actionPerformed(ActionEvent e) {
			// Only one simulator runs at a time; the previous one's windows are closed first.
			if (simHandler != null) {
				simHandler.closeWindows();
			}
			// The simulator shares the live track, pictures and table rather than copies.
			simHandler = new SimulateHandler(GPSViewer.this, map, track, pictures, trTable, local, settings);
			simHandler.show();
		}
    }
    
    class ElevationAction extends AbstractAction {
    	private static final long serialVersionUID = -1935160999266064022L;
    	
    	ElevationAction(String argActionName) {
			super(argActionName);
		}

		public void actionPerformed(ActionEvent e) {
			GPSElevation eleMan = new GPSElevation(GPSViewer.this, settings, local);
			// Runs when the elevation updater fires a property change: it reports success,
			// re-snaps course points so they take the new altitudes, and rebuilds the views.
			eleMan.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
					InfoBox info = new InfoBox();
					info.setParent(GPSViewer.this);
					info.showInfoBox(local.getImageIcon("infobox-logo"), 
							local.getBundleStr("gps.elevationValues"));
					GPSViewer.this.updateCoursePoints();
					GPSViewer.this.trackChanged();
				}
			});
			eleMan.updateElevation(track, trTable);
		}
    }
    
    class StartElevationAction extends AbstractAction {
    	private static final long serialVersionUID = -1935160977266064022L;
    	
    	StartElevationAction(String argActionName) {
			super(argActionName);
		}

		public void actionPerformed(ActionEvent e) {
			setStartElevation();
		}
    }

    class ImpWayPtAction extends AbstractAction {
    	private static final long serialVersionUID = -5584173024846899428L;

            ImpWayPtAction() {
			super(GPSViewer.impWayPtAction);
		}

		public void actionPerformed(ActionEvent e) {
			importWaypoints();
		}
    }
    
    class ImpGeoCachesAction extends AbstractAction {
    	private static final long serialVersionUID = -5584173024841199428L;

        ImpGeoCachesAction() {
		super(GPSViewer.importGeoCaches);
	}

	public void actionPerformed(ActionEvent e) {
		importGeoCaches();
	}
}

    class EditWayPtAction extends AbstractAction {
    	private static final long serialVersionUID = 5191186837288529361L;

            EditWayPtAction() {
			super(GPSViewer.editWayPtAction);
		}

		public void actionPerformed(ActionEvent e) {
			editWaypoints();
		}
    }
    
    class ShowWayPtAction extends AbstractAction {
    	private static final long serialVersionUID = 4578421715431262029L;

            ShowWayPtAction() {
			super(GPSViewer.showWayPtAction);
		}

		public void actionPerformed(ActionEvent e) {
			// Toggles waypoint display; the menu check, the map and the settings are kept in step.
			if (map.getShowWaypoints()){
				menubar.setItemSelected(GPSViewer.showWayPtAction, false);
				map.setShowWaypoints(false);
				if (settings != null) {
					settings.setShowWaypoints(false);
				}
			}
			else {
				menubar.setItemSelected(GPSViewer.showWayPtAction, true);
				map.setShowWaypoints(true);
				if (settings != null) {
					settings.setShowWaypoints(true);
				}
			}
			map.repaint();
		}
    }
    
    class ShowPixMaxSizeAction extends AbstractAction {
    	private static final long serialVersionUID = 4578422715431262029L;

            ShowPixMaxSizeAction() {
			super(GPSViewer.showPixMaxSize);
		}

		public void actionPerformed(ActionEvent e) {
			// Without settings the toggle does nothing.
			if (settings != null) {
				if (settings.getShowPixMaxSize()) {
					menubar.setItemSelected(GPSViewer.showPixMaxSize, false);
					settings.setShowPixMaxSize(false);
				}
				else {
					menubar.setItemSelected(GPSViewer.showPixMaxSize, true);
					settings.setShowPixMaxSize(true);
				}

				// reload the pictures of the album with the new picture size, if an album was loaded
				if (pictureAlbum != null && pictureAlbum.length() > 0) {
					pictures.clear();
					map.removeAllPictures();
					PictureReader reader = new PictureReader(pictureAlbum);
					Vector<Hashtable<String, String>> pictureHash = reader.read();
					String filename = pictureAlbum;
					int pos = filename.lastIndexOf(File.separator);
					if (pos > 0) {
						filename = filename.substring(0, pos);
					}
					for (int j = 0; j < pictureHash.size(); ++j) {
						Hashtable<String, String> actPicture = (Hashtable<String, String>) pictureHash.elementAt(j);
						Picture pic = new Picture(filename, actPicture);
						if (addPicture(pic)) {
							if (pic.getTrackPt().getLat() > 0) {
								map.addPicture(pic.getTrackPt().getLat(), pic.getTrackPt().getLon());
							}
						}
					}
				}
			}
		}
    }
    
    class ShowTrackDirectionsAction extends AbstractAction {
    	private static final long serialVersionUID = 4578419115431262029L;

            ShowTrackDirectionsAction() {
			super(GPSViewer.trackDirections);
		}

		public void actionPerformed(ActionEvent e) {
			// Toggles direction arrows, keeping the menu check, the map and the settings in step.
			if (map.isShowTrackDirections()){
				menubar.setItemSelected(GPSViewer.trackDirections, false);
				map.setShowTrackDirections(false);
				if (settings != null) {
					settings.setShowTrackDirections(false);
				}
			}
			else {
				menubar.setItemSelected(GPSViewer.trackDirections, true);
				map.setShowTrackDirections(true);
				if (settings != null) {
					settings.setShowTrackDirections(true);
				}
			}
			map.repaint();
		}
    }
    
    class EditTrackAction extends AbstractAction {
    	private static final long serialVersionUID = -3970376434840410838L;

            EditTrackAction() {
			super(GPSViewer.editTrackAction);
		}

		public void actionPerformed(ActionEvent e) {
			// Mode 1 edits the track points.
			editTrack(1);
		}
    }
    
    class EditRouteAction extends AbstractAction {
    	private static final long serialVersionUID = -3970371134840410838L;

    	EditRouteAction() {
    		super(GPSViewer.editRouteAction);
		}
    	
    	public void actionPerformed(ActionEvent e) {
			// Mode 2 opens the same point editor in route mode.
			editTrack(2);
		}
    }
    
    class ProfilAction extends AbstractAction {
    	private static final long serialVersionUID = 4491931065309083716L;

            ProfilAction() {
            super(GPSViewer.profilAction);
        }

		public void actionPerformed(ActionEvent e) {
			showAltitudeProfile();
		}
    }
    
    class GoogleAction extends AbstractAction {
    	private static final long serialVersionUID = -4662778259388784245L;

            GoogleAction() {
			super(GPSViewer.googleAction);
		}

		public void actionPerformed(ActionEvent e) {
			// Clears the toggle state so the toolbar button acts as a push button.
			if (e.getSource() instanceof JToggleButton) {
				JToggleButton button = (JToggleButton)e.getSource();
				button.setSelected(false);
			}
			
			showMaps(MAP_GOOGLE);
		}
    }
    
    class AlbumAction extends AbstractAction {
    	private static final long serialVersionUID = -4162778259388784245L;

            AlbumAction() {
            super(GPSViewer.albumAction);
        }

		public void actionPerformed(ActionEvent e) {
			if (e.getSource() instanceof JToggleButton) {
				JToggleButton button = (JToggleButton)e.getSource();
				button.setSelected(false);
			}
			showAlbum();
		}
    }
    
    class OSMAction extends AbstractAction {
    	private static final long serialVersionUID = -4661178259388784245L;

            OSMAction() {
            super(GPSViewer.osmAction);
        }

		public void actionPerformed(ActionEvent e) {
			if (e.getSource() instanceof JToggleButton) {
				JToggleButton button = (JToggleButton)e.getSource();
				button.setSelected(false);
			}
			showMaps(MAP_OSM);
		}
    }
    
    class ShowProfilAction extends AbstractAction {
    	private static final long serialVersionUID = 4578421711131262029L;

            ShowProfilAction() {
            super(GPSViewer.showProfilAction);
        }

		public void actionPerformed(ActionEvent e) {
			switchShowProfil();
		}
    }
    
    class VersionAction extends AbstractAction {
    	private static final long serialVersionUID = 4715639587125893443L;

            VersionAction() {
            super(GPSViewer.versionAction);
        }

		public void actionPerformed(ActionEvent e) {
			new AboutBox(GPSViewer.this, "<b>GPSViewer</b> - <br>" + local.getBundleStr("noticeDescGPS"), settings);
		}
    }
    
    class UserAction extends AbstractAction {
    	private static final long serialVersionUID = 5835117117288529361L;
    	private String actionName;
    	
    	UserAction(String name) {
    		super(name);
    		this.actionName = name;
    	}

    	public void actionPerformed(ActionEvent e) {
			// Both invert actions reverse the same point list.
			if (actionName.equals(GPSViewer.invertAction) || actionName.equals(GPSViewer.invertRouteAction)) {
				invertTrack();
			} 
			else if (actionName.equals(GPSViewer.overlayAction)) {
				ovlManager.manageOverlays();
			} 
			else if (actionName.equals(GPSViewer.timeavgAction)) {
				calculateTimeAvg();
			} 
			else if (actionName.equals(GPSViewer.smoothAction)) {
				smoothTrack();
			} 
			else if (actionName.equals(GPSViewer.removeCoursePoints) 
					|| actionName.equals(GPSViewer.removeTrack)
					|| actionName.equals(GPSViewer.removeRoute)) 
			{
				removeTrackOrRoute(actionName);
			} 
			else if (actionName.equals(GPSViewer.optionsAction)) {
				// Clears the toolbar toggle before opening the settings dialog.
				if (e.getSource() instanceof JToggleButton) {
					JToggleButton button = (JToggleButton)e.getSource();
					button.setSelected(false);
				}
				UIUtils.callSettingsDialog(GPSViewer.this, null);
			} 
			else if (actionName.equals(GPSViewer.lapsAction)) {
				// calculate lap times
				int laps = 1;
				// Tracks longer than 50 in getDstAbs units get 10 laps in the calculation; shorter
				// ones get one.
				if (track.getDstAbs() > 50.0) {
					// a multiple lap race, lap times may be interesting
					laps = 10;
				}
				LapTimes calcLaps = new LapTimes(GPSViewer.this, settings, local, track);
				calcLaps.setStartTab(1);
				calcLaps.calculate(laps);
			}
    	}
    }
    
    class ManualAction extends AbstractAction {
    	private static final long serialVersionUID = -642090276413074284L;

        ManualAction() {
            super(GPSViewer.manualAction);
        }

		public void actionPerformed(ActionEvent e) {
    		String tmpURL = local.getBundleStr("indexHelpFile");
    		// An http address opens in the system browser; otherwise the help page is loaded from
    		// the bundled help files.
    		if (tmpURL.startsWith("http")) {
        		UIUtils.openURLinBrowser(tmpURL);
    		}
    		else {
	    		URL url = local.getURL("helpfiles/" + tmpURL);
	            SimpleHTMLViewer viewer = new SimpleHTMLViewer(PROGNAME + " - " + local.getBundleStr("htmlLabel"), url, local);
	            viewer.setVisible(true);
    		}
		}
    }

    class LegendAction extends AbstractAction {
    	private static final long serialVersionUID = -642022026413074284L;

        LegendAction() {
            super(GPSViewer.legendAction);
        }

		public void actionPerformed(ActionEvent e) {
			Object[] message = new Object[4];
			CellConstraints cc = new CellConstraints();
			// Column 2 holds the legend images and column 4 their texts; even rows 2 to 12 hold
			// the six entries, separated by 3dlu gap rows.
			FormLayout layout = new FormLayout(
					"10dlu, fill:default:grow, 3dlu, fill:default:grow, 20dlu","3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu");
			JPanel mainpanel = new JPanel();
			mainpanel.setLayout(layout);

			mainpanel.add(new JLabel(new ImageIcon(local.getURL("resources/cycle.png"))), cc.xy(2,2));
			mainpanel.add(new JLabel(local.getBundleStr("gps.osmcycle")), cc.xy(4,2));
			
			mainpanel.add(new JLabel(new ImageIcon(local.getURL("resources/grade1.png"))), cc.xy(2,4));
			mainpanel.add(new JLabel(local.getBundleStr("gps.osmgrade1")), cc.xy(4,4));

			mainpanel.add(new JLabel(new ImageIcon(local.getURL("resources/grade2.png"))), cc.xy(2,6));
			mainpanel.add(new JLabel(local.getBundleStr("gps.osmgrade2")), cc.xy(4,6));

			mainpanel.add(new JLabel(new ImageIcon(local.getURL("resources/grade3.png"))), cc.xy(2,8));
			mainpanel.add(new JLabel(local.getBundleStr("gps.osmgrade3")), cc.xy(4,8));

			mainpanel.add(new JLabel(new ImageIcon(local.getURL("resources/grade4.png"))), cc.xy(2,10));
			mainpanel.add(new JLabel(local.getBundleStr("gps.osmgrade4")), cc.xy(4,10));

			mainpanel.add(new JLabel(new ImageIcon(local.getURL("resources/grade5.png"))), cc.xy(2,12));
			mainpanel.add(new JLabel(local.getBundleStr("gps.osmgrade5")), cc.xy(4,12));
			
	        message[0] = Utils.createLargeLabel(local.getBundleStr("gps.osminfo"), Color.black);
	        message[1] = mainpanel;
			message[2] = new LinkLabel("OpenStreetMap.org", "http://www.openstreetmap.org");
			message[3] = new LinkLabel("OpenStreetMap Wiki", "http://wiki.openstreetmap.org/wiki/Map_Features");
			
			JOptionPane.showConfirmDialog(GPSViewer.this, message, "Info", JOptionPane.DEFAULT_OPTION);
		}
    }

	
    class ImportPicsAction extends AbstractAction {
    	private static final long serialVersionUID = -642090276413074283L;

            ImportPicsAction() {
            super(GPSViewer.importPicsAction);
        }

		public void actionPerformed(ActionEvent e) {
			importPictures();
		}
    }
    
    class EditPicturesAction extends AbstractAction {
    	private static final long serialVersionUID = -642090276413074281L;

            EditPicturesAction() {
            super(GPSViewer.editPicturesAction);
        }

		public void actionPerformed(ActionEvent e) {
			editPictures();
		}
    }
    
    class ExportPicsAction extends AbstractAction {
    	private static final long serialVersionUID = -642090276413074282L;

            ExportPicsAction() {
            super(GPSViewer.exportPicsAction);
        }

		public void actionPerformed(ActionEvent e) {
			exportPictures();
		}
	}
	
    class SignOffAction extends AbstractAction {
    	private static final long serialVersionUID = -1430204115972178143L;

        SignOffAction() {
            super(GPSViewer.signOffAction);
        }

		public void actionPerformed(ActionEvent e) {
			// Offers to save without a cancel option, deregisters, tells the parent and only hides
			// the frame, so it can be shown again.
			checkUnsavedChanges();
			if (listener != null) {
				listener.removeAppListener(GPSViewer.this);
			}
			if (parent != null) {
				parent.signOff();
			}
			setVisible(false);
		}
	}
    
    class ExitAction extends AbstractAction {
    	private static final long serialVersionUID = -7168444648173208364L;

        ExitAction() {
            super(GPSViewer.exitAction);
        }

		public void actionPerformed(ActionEvent e) {
			// Deregisters before exitAction, as the window closing handler does.
			if (this == null) {
				// this for unused warnings
				return;
			}
			if (listener != null) {
				listener.removeAppListener(GPSViewer.this);
			}				
			exitAction();
		}
	}

	/**
	 * Registers the track and way point readers and writers once; the viewer does it when it runs
	 * alone, the main view for the whole program.
	 */
	public static synchronized void registerFileFormats() {
		// The flag is set before registering, so later calls return at once; synchronized keeps
		// two viewers from registering at the same time.
		if (formatsRegistered) {
			return;
		}
		formatsRegistered = true;
		// add standalone file reader
		TrackReader.addInterface(new TextReader());
		TrackReader.addInterface(new OVLReader());
		TrackReader.addInterface(new GPXReader());
		TrackReader.addInterface(new TCXReader());
		TrackReader.addInterface(new KMLReader());
		TrackReader.addInterface(new TRKReader());
		TrackReader.addInterface(new FITReader());
		TrackReader.addInterface(new CSVReader());
		TrackReader.addInterface(new PWXReader());
		TrackReader.addInterface(new SLFReader());
		TrackReader.addInterface(new LocReader());
		
		TrackWriter.addInterface(new TextWriter());
		TrackWriter.addInterface(new OVLWriter());
		TrackWriter.addInterface(new XMLWriter());
		TrackWriter.addInterface(new KMLWriter());
		TrackWriter.addInterface(new GPXWriter());
		TrackWriter.addInterface(new TCXWriter());
		
		WayPtReader.addInterface(new GPXWayPtReader());
		WayPtWriter.addInterface(new GPXWayPtWriter());
	}

	public Settings getSettings() {
		return settings;
	}

	/**
	 * Turns crosshair moves in a chart into map selections once drawing is finished. Nothing
	 * happens while the simulator runs or while lockMode marks the move as made by code.
	 */
	public void chartProgress(ChartProgressEvent event) {
		if (simHandler != null && simHandler.isActive()) {
			// don't move tracking point, if simulator is active
			return;
		}
		
        // Only the finished drawing carries the final crosshair value.
        if (event.getType() != ChartProgressEvent.DRAWING_FINISHED) {
        	return;
        }
        
        if (this == null) {
            // unused warning
        	return;
        }
        
        JFreeChart localJFreeChart = (JFreeChart) event.getChart();
        if (localJFreeChart == null) {
            return;
        }
        
        XYPlot xyPlot = (XYPlot) localJFreeChart.getPlot();
        // The crosshair value is in km along the track, which selectPosition expects.
        double domainCrosshairValue = xyPlot.getDomainCrosshairValue();
        
        if (lockMode) {
            // Absorbs the one event caused by showTrackPointInChart, then re-enables selection.
            lockMode = false;
        } 
        else {
        	selectPosition(domainCrosshairValue);
        }
    }

	public Track getTrack() {
		return track;
	}

	public void setTrack(Track track) {
		// Replaces the reference; the table is not refreshed here.
		this.track = track;
	}

	public Track getWaypoints() {
		return waypoints;
	}

	public void setWaypoints(Track waypoints) {
		this.waypoints = waypoints;
	}

	public TrackTable getTrTable() {
		return trTable;
	}

	public void setTrTable(TrackTable trTable) {
		this.trTable = trTable;
	}

	public WayPtTable getWptTable() {
		return wptTable;
	}

	public void setWptTable(WayPtTable wptTable) {
		this.wptTable = wptTable;
	}

	public MapPanel getMap() {
		return map;
	}

	public void setMap(MapPanel map) {
		this.map = map;
	}

	public boolean isChanges() {
		return changes;
	}

	public void setChanges(boolean changes) {
		this.changes = changes;
	}
	
	public DynMenuBar getMenubar() {
		return menubar;
	}

	public void setMenubar(DynMenuBar menubar) {
		this.menubar = menubar;
	}

	public void appClosing() {
		// Called by the application listener when the whole program closes; this asks about
		// unsaved changes and disposes the frame.
		exitAction();	
	}
	
	public void setListener(AppListener l) {
		// Expects a non-null listener, since this frame registers itself with it at once.
		this.listener = l;
		listener.addAppListener(GPSViewer.this);
	}
}
