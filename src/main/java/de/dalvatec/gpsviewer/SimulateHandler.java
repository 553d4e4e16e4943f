/*
 * Plays a loaded track back as an animation. A Swing Timer ticks repeatedly, and each tick
 * advances a simulated distance by a fixed step and finds the track segment that covers it. The
 * tick then moves a highlight on the map, the chart position and the selected table row to match.
 * The control window has pause/resume, fast forward, abort, a skip-breaks checkbox and a spinner
 * that sets how many seconds a picture stays up. When the position comes within a small radius of
 * a picture's track point, that picture opens in an undecorated frame and leaves the working copy,
 * so it shows once per run. Each tick stops the timer, sets the next initial delay from the
 * segment speed and restarts it, so the delay chosen in one tick is the wait before the next;
 * closeWindows tears down both windows and the timer.
 */
package de.dalvatec.gpsviewer;

import de.dalvatec.gps.GeoUtils;
import de.dalvatec.gps.Track;
import de.dalvatec.graphic.SpeedChart;
import de.dalvatec.picture.Picture;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.UIManager;
import de.dalvatec.util.Trace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * handle for simulate a track
 */
public class SimulateHandler implements ChangeListener {
    private static final long serialVersionUID = -1935300999266064022L;
    private JFrame simWindow = null;
	private JFrame picWindow = null;
	private Vector<Picture> simPictures = null;
	private ActionListener alarmListener;
	private Timer alarmTimer;
	/**
	 * Simulated distance in km from the track start; it grows by SimSteps on each tick and is
	 * reset to 0 whenever a new control window is built.
	 */
	private double simKm = 0.0;
	/**
	 * Zoom level for which screenDistance was last computed; -1 forces a recomputation on the
	 * first tick.
	 */
	private int mapZoom = -1;
	/**
	 * Geographic distance in km between the two map-bound corners; with the map width in pixels it
	 * converts between pixels and km.
	 */
	private double screenDistance = 0.0;
	private TrackDistance simDistance;
	/**
	 * Km added per tick: 0.1 means the marker moves 100 m of track per timer event.
	 */
	private double SimSteps = 0.1;
	/**
	 * Radius in km around the current position within which a picture is triggered; it is turned
	 * into pixels on each tick.
	 */
	private double PicOffset = 0.11;
	/**
	 * Delay in ms used for fast forward and for skipped breaks.
	 */
	private final int TimerFastValue = 30;
	/**
	 * Normal delay in ms; it is scaled by segment speed in the tick listener.
	 */
	private final int TimerValue = 160;
	/**
	 * Speed in km/h at which the speed-scaled delay equals TimerValue: at 40 km/h the delay is 160
	 * * 20 / 40 = 80 ms.
	 */
	private final int SpeedBase = 20;
	/**
	 * Set by fast forward and cleared by play; while true the delay is not recomputed from speed
	 * and pictures are not searched.
	 */
	private boolean fastFF = false;
	private GPSViewer parent;
	private List<Picture> pictures;
	private Track track;
	private Localizer local;
	private Settings settings;
	private MapPanel map;
	private TrackTable trTable;
	private SpeedChart speedChart;
	private JCheckBox breakCheck;
	private JSpinner pixTimeSec;
	private int screenWidth;
	private int screenHeight;

	/**
	 * creates a new simulate handler
	 * @param argParent parent component
	 * @param argMap mappanel
	 * @param argTrack track to simulate
	 * @param argPictures list with pictures
	 * @param argTrackTable track table for highlight while simulation
	 * @param argLocal localizing information
	 * @param argSettings settings
	 */
	public SimulateHandler(GPSViewer argParent, MapPanel argMap, Track argTrack, List<Picture> argPictures, TrackTable argTrackTable, Localizer argLocal, Settings argSettings) {
		track = argTrack;
	    local = argLocal;
	    parent = argParent;
	    pictures = argPictures;
	    settings = argSettings;
	    map = argMap;
	    trTable = argTrackTable;
		    fastFF = false;
		    speedChart = new SpeedChart(local.getBundleStr("cte.Pane.AxisSpeed"), 200, 0);
		    breakCheck = new JCheckBox(local.getBundleStr("gps.skipbreaks"), false);
		    // Spinner for picture display seconds, from 1 to 9 in steps of 1; SpinnerNumberModel
		    // throws IllegalArgumentException if the stored setting lies outside that range.
		    SpinnerModel model = new SpinnerNumberModel(
		    		settings.getShowPixTime(), //initial value
		            1,  //min
		            9,                     //max
		            1);     
		    pixTimeSec = new JSpinner(model);
		    // Registers this handler so every spinner change is written back to the settings by
		    // stateChanged.
		    pixTimeSec.addChangeListener(this);
		    pixTimeSec.setEditor(new JSpinner.NumberEditor(pixTimeSec, "0"));
		    pixTimeSec.setPreferredSize(new Dimension(40,20));
		    pixTimeSec.setFont(new Font(pixTimeSec.getFont().getFontName(), Font.PLAIN, 11));
		    // Screen size is read once here and later used to fit pictures into the screen.
		    screenWidth  = (int)Toolkit.getDefaultToolkit().getScreenSize().width;
		    screenHeight = (int)Toolkit.getDefaultToolkit().getScreenSize().height;
		    
		    // Picture sizes are set on the Picture class itself, so they apply beyond this
		    // handler: the full screen when maximum size is enabled, else 600 x 400.
		    if (settings.getShowPixMaxSize()) {
		    	Picture.setPicHeight( screenHeight );
		    	Picture.setPicWidth(screenWidth);
		    }
		    else {
		    	Picture.setPicHeight( 400 ); 
			    Picture.setPicWidth( 600 );
		    }
		    		 
	}
	
	/**
	 * close the simulation windows
	 */
	public void closeWindows() {
		// Each resource is released and nulled on its own, so calling this twice is harmless and
		// isActive turns false afterwards.
		if (simWindow != null) {
	    	simWindow.dispose();
			simWindow = null;
	    }
	    if (picWindow != null) {
	    	picWindow.dispose();
			picWindow = null;
	    }
	    if (alarmTimer != null) {
	    	// Stopping the timer matters most: without it ticks would keep firing after the
	    	// windows are gone.
	    	alarmTimer.stop();
			alarmTimer = null;
	    }
	}
	
	/** returns true if simulation is active
	 * @return boolean
	 */
	public boolean isActive() {
		// Only the control window counts; a picture window alone does not make the simulation
		// active.
		if (simWindow != null) return true;
		else return false;
	}
	
	/**
	 * start the simulation with all needed and active components
	 */
	public void show() {
	    int traceEntry = Trace.entry(3, "SimulateHandler.show()", "");
		// A null or empty track shows an error dialog instead of starting.
		if (track != null && track.size() != 0) {
			// If a control window already exists it is only made visible again, and the running
			// state is kept.
			if (simWindow == null) {
				simWindow = new JFrame();
				simWindow.setIconImage(parent.getIconImage());
				
				// The button starts with the pause icon because the timer is started as soon as
				// the window is built.
				JButton play = new JButton(new ImageIcon(local.getImageURL("video-pause-large")));
				play.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent actionEvent) {
				    	// Toggles: pausing stops the timer, and resuming restarts it with the
				    	// normal delay and also ends fast forward.
				    	if (alarmTimer.isRunning()) {
				    		alarmTimer.stop();
				    		((JButton)actionEvent.getSource()).setIcon(new ImageIcon(local.getImageURL("video-start-large")));
				    	}
				    	else {
				    		alarmTimer.setInitialDelay(TimerValue);
				    		alarmTimer.start();
				    		fastFF = false;
				    		((JButton)actionEvent.getSource()).setIcon(new ImageIcon(local.getImageURL("video-pause-large")));
				    	}
				    }        
				});
				JButton fastforward = new JButton(new ImageIcon(local.getImageURL("video-forward-large")));
				fastforward.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent actionEvent) {
				    	// Only the initial delay changes; because each tick restarts the timer,
				    	// the fast delay applies from the next restart on.
				    	alarmTimer.setInitialDelay(TimerFastValue);
				    	fastFF = true;
				    }        
				});
				JButton abort = new JButton(local.getBundleStr("gps.abort"));
				abort.setIcon(new ImageIcon(local.getImageURL("video-stop-large")));
				abort.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent actionEvent) {
						closeWindows();
				    }        
				});
				// Pictures are copied so that removing shown ones does not change the caller's
				// list.
				if (pictures != null) {
					simPictures = new Vector<Picture>();
					for (int p=0; p<pictures.size(); ++p) {
						simPictures.add(pictures.get(p));
					}
				}
				// Session state is reset only when a new control window is built.
				mapZoom = -1;
				simKm = 0.0;
				simDistance = new TrackDistance();
				
			    alarmListener = new ActionListener(){
				    public void actionPerformed(ActionEvent ae) {
				    	int traceEntry = Trace.entry(3, "SimulateHandler.alarmListener()", "");
				    	// The run continues while simKm has not passed the cumulative distance to
				    	// the current segment end. Example: a 1.05 km track gives a tick at simKm
				    	// 1.0 that advances to 1.1 and snaps to the end; the next tick sees 1.1 >
				    	// 1.05 and closes.
				    	if (trTable != null && !(simKm > simDistance.getDistance())) {
					    		
					    	// remove picture
					    	
				    		if (picWindow != null) {
							    picWindow.dispose();
								picWindow = null;
								alarmTimer.setInitialDelay(TimerValue);
						    }

					    	// The timer is stopped and restarted at the end of the tick so that
					    	// initialDelay, not the repeat delay, sets the pause before the next
					    	// tick.
					    	alarmTimer.stop();
					    	
					    	// search trackpoint
					    	
					    	simKm += SimSteps;
					    	// Searches onward from the stored index and updates the segment,
					    	// index, cumulative distance and speed in place.
					    	getTrackDistance(simKm, simDistance);
				    		
					    	// calculate distance
					    	
					    	if (mapZoom != map.getZoom()) {
					    		double[] mapBounds = map.getMapBounds();
					    		TrackPoint tp1 = new TrackPoint();
					    		TrackPoint tp2 = new TrackPoint();
					    		tp1.setGeoData(mapBounds[0], mapBounds[1]);
					    		tp2.setGeoData(mapBounds[2], mapBounds[3]);
					    		screenDistance = GeoUtils.getDist(tp1, tp2) / 1000.0;
							    mapZoom = map.getZoom();
							    
					    	}
					    	Point x1 = map.getUserPt(simDistance.getFrom().getLat(), simDistance.getFrom().getLon());
						    	Point x2 = map.getUserPt(simDistance.getTo().getLat(), simDistance.getTo().getLon());
				    		// Segment length in km, taken from its pixel length and the map scale
				    		// rather than from the geographic points.
				    		double actWay = GeoUtils.getKmValue(GeoUtils.getDistanceGeom(x1.x, x1.y, x2.x, x2.y), map.getMapWidth(), screenDistance);
				    		
				    		// How far simKm lies past the segment start. Example: segment 0.3 km,
				    		// cumulative distance to its end 1.5 km, simKm 1.4 gives deltaC = 0.3
				    		// - 0.1 = 0.2 km.
				    		double deltaC = actWay - (simDistance.getDistance() - simKm);
				    		Point to = null;
				    		
					    	// correct track position, if distance is not 0
					    	
					    	if (simKm > simDistance.getDistance()) {
					    		to = x2;
					    	}
							else if (deltaC > 0.1) {
								to = GeoUtils.getNewCoordinates(x1, x2, deltaC, map.getMapWidth(), screenDistance);
							}
				            else {
				            		Trace.out(5, traceEntry, "Skip small distance: "+deltaC);
				            		to = x1;
				            }
					    	
					    	// Picture trigger radius converted from km to pixels at the current
					    	// map scale.
					    	double deltaPix = GeoUtils.getPixValue(PicOffset, screenDistance, map.getMapWidth());
				    		// The pixel position is converted back to latitude and longitude for
				    		// the highlight and the map move.
				    		double[] toTP = map.getTrackPt(to.x, to.y);
				    		Trace.out(4, traceEntry, "Total distance: "+simDistance.getDistance());
				    		Trace.out(4, traceEntry, "Actual distance: "+simKm);
				    		Trace.out(4, traceEntry, "Actual way: "+actWay);
				    		Trace.out(4, traceEntry, "Diff (c): "+deltaC);
				    		Trace.out(4, traceEntry, "Track PT: "+to.x+" "+to.y);
				    		Trace.out(5, traceEntry, "Zoom: "+mapZoom);
				    		Trace.out(5, traceEntry, "deltaPix: "+deltaPix);		    		
				    		
				            
				            // show location in map
				            
				            map.highlight(toTP[0], toTP[1] );
				    		
				    		parent.showTrackPointInChart(simKm);
				    		
				    		if (trTable != null) {
				    			trTable.deselectAll();
					    		trTable.selectRow(simDistance.getIndex());
					    	}
				    		// Speeds above 3 km/h scale the delay inversely with speed. Lower
				    		// speeds count as a break: 30 ms when breaks are skipped, else 480 ms.
				    		// Speeds that getTrackDistance clamped to 0 also land here.
				    		if (!fastFF) {
				    			// set internal delay for different speeds
					    		double newDelay;	
					    		if (simDistance.getSpeed() > 3) {
					    			newDelay = (double) TimerValue * ((double) SpeedBase / simDistance.getSpeed());
					    		}
						    	else if (breakCheck.isSelected()) {
						    		newDelay = TimerFastValue;
							    }
							    else {
							    	newDelay = TimerValue*3;
							    }						    							    		
					    		alarmTimer.setInitialDelay((int)newDelay);
					    	}
					    	
							map.gotoPositionDependOf(toTP[0], toTP[1] );	
					    	
					    	// search picture
					    	
							if (simPictures != null && !fastFF && breakCheck.isSelected() == false) {
								Trace.out(5, traceEntry, "deltaPix: "+deltaPix);
					    		int num = simPictures.size();
								for (int p= 0; p<num; ++p) {
									Picture inf = simPictures.get(p);
									Point pt = map.getUserPt(inf.getTrackPt().getLat(), inf.getTrackPt().getLon());
									Trace.out(5, traceEntry, "PIX PT: "+pt.x+" "+pt.y);
									Trace.out(5, traceEntry, "distance to Pix: "+to.distance(pt));
									
									// The first picture within the pixel radius wins; the break
									// below limits it to one picture per tick.
									if (to.distance(pt) <= deltaPix) {
									   	// undecorated frame for the picture
										picWindow = new JFrame();
										UIManager.setUndecorated(picWindow);
										picWindow.setIconImage(parent.getIconImage());
										
										// size and center the picture on the screen
										
									    int w=  inf.getRealWidth();
										int h= inf.getRealHeight();
										int screen_w; int screen_h;
										
									    int xdiff=0;
									    int ydiff=0;
									    
									    // Maximum-size mode fits the picture to the screen.
									    // Example: 4000 x 3000 on 1920 x 1080 gives r 1.333,
									    // height 1080, width 1440 and xdiff 240.
									    if (settings.getShowPixMaxSize()) {
										    if (w>h) {
										    	// center the picture
	
										    	double r = (double) w/h;
										    	if (w > screenWidth) {
										    		if (h > screenHeight) {
										    			screen_w= (int)(screenHeight*r);
										    			screen_h= screenHeight;
										    			xdiff=(screenWidth-screen_w)/2;
										    		}
										    		else {
										    			screen_w= screenWidth;
										    			screen_h= (int)(screenWidth/r);
										    			ydiff=(screenHeight-screen_h)/2;
										    		}
										    	}
										    	else {
										    		screen_w= w;
									    			screen_h= h;
									    			xdiff=(screenWidth/2-w/2);
									    			ydiff=(screenHeight/2-h/2);
										    	}
										    }
										    else {
										    	double r = (double) h/w;
										    	if (h > screenHeight) {
										    		screen_w= (int)(screenHeight/r);
										    		if (screen_w > w) {
										    			screen_w= (int)(h/r);	
										    		}
										    		screen_h= screenHeight;		
										    		xdiff=(screenWidth/2-screen_w/2);
										    	}
										    	else {
										    		screen_w= w;
									    			screen_h= h;
									    			xdiff=(screenWidth/2-w/2);
										    		ydiff=(screenHeight/2-h/2);
										    	}
										    } 	
									    }
									    else {
											    // Otherwise the fit uses the 600 x 400 box. Example:
											    // 1000 x 350 gives r 2.857, height at most 400,
											    // width 600 and height 210.
											    if (w>h) {
										    	// center the picture

										    	double r = (double) w/h;
										    	if (w > 600) {
										    		if (h > 400) {
										    			screen_w= (int)(400.0*r);
										    			screen_h= 400;
										    		}
										    		else {
										    			screen_w= 600;
										    			screen_h= (int)(600.0/r);
										    		}
										    	}
										    	else {
										    		screen_w= w;
									    			screen_h= h;
										    	}
										    }
										    else {
										    	double r = (double) h/w;
										    	if (h > 400) {
										    		screen_w= (int)(400.0/r);
										    		if (screen_w > w) {
										    			screen_w= (int)(h/r);	
										    		}
										    		screen_h= 400;		
										    	}
										    	else {
										    		screen_w= w;
									    			screen_h= h;
										    	}
										    } 	
									    	// In this mode the frame is always centered on the
									    	// screen using the computed size.
									    	xdiff=(screenWidth/2-screen_w/2);
									    	ydiff=(screenHeight/2-screen_h/2);
									    }
									    
									    picWindow.setBounds(xdiff,ydiff, screen_w, screen_h);
									    picWindow.add(new JLabel(inf.getImage()));    // attach the picture to the frame
									    picWindow.setVisible(true);      // attach the frame to  the desktop
									    // The next tick waits for the spinner's seconds, and that
									    // tick then closes the picture and restores the normal
									    // delay.
									    alarmTimer.setInitialDelay(((Integer)pixTimeSec.getValue()).intValue()*1000);
									    // The shown picture is removed so it cannot trigger again;
									    // breaking right after avoids iterating over the shifted
									    // indexes.
									    simPictures.removeElementAt(p);
									    break;
									}
								}
							}	
					
							// update chart
							
							speedChart.update(simDistance.getSpeed());
							alarmTimer.start();
				    	}
				    	else {
				    		// Reached at the track end or when there is no track table, so the
				    		// simulation stops there.
				    		closeWindows();
				    	}
						Trace.exit(traceEntry);
				    }
			    };
			    // The first tick fires after TimerValue ms; later pauses come from initialDelay
			    // set in each tick.
			    alarmTimer = new Timer(TimerValue, alarmListener);
				alarmTimer.start();
				
				// Build buttonPanel
				
				JPanel buttonPanel = new JPanel();
				buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
				buttonPanel.add(play);
				buttonPanel.add(fastforward);
				buttonPanel.add(abort);
				
				JPanel controlPanel = new JPanel();
				controlPanel.setLayout(new BorderLayout());
				
				JPanel breakPanel = new JPanel();
				breakPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
				breakPanel.add(breakCheck);
				
				JPanel timePanel = new JPanel();
				timePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
				timePanel.add(pixTimeSec);
				timePanel.add(new JLabel(local.getBundleStr("gps.pixtimeinsec")));
				
				JPanel bottomPanel = new JPanel();
				bottomPanel.setLayout(new BorderLayout());
				bottomPanel.add(breakPanel, BorderLayout.CENTER);
				bottomPanel.add(timePanel, BorderLayout.SOUTH);
				
				controlPanel.add(buttonPanel, BorderLayout.NORTH);
				controlPanel.add(speedChart, BorderLayout.CENTER );
				controlPanel.add(bottomPanel, BorderLayout.SOUTH);
				
			    simWindow.add(controlPanel);
			    simWindow.setTitle(local.getBundleStr("gps.simulateLabel"));
			    // The control window is placed 50 pixels right of and below the stored GPS window
			    // location.
			    simWindow.setLocation((int)settings.getGpsLocation().getX()+50, (int)settings.getGpsLocation().getY()+50);
				simWindow.pack();
				simWindow.setVisible(true);
				UIManager.setOpacity(simWindow, settings.getOpacityReport());
				// setAlwaysOnTop can throw a SecurityException; any failure is ignored so the
				// window still works without it.
				try {
					simWindow.setAlwaysOnTop(true);
				}
				catch (Exception e1) {}
				
			    // Closing the window from its title bar also stops the timer through closeWindows.
			    simWindow.addWindowListener(new WindowAdapter() {
			    	public void windowClosing(WindowEvent e) {
			    		closeWindows();
			    	}
			    });  		
			}
			else {
				simWindow.setVisible(true);
			}
		}
		else {
			JOptionPane.showMessageDialog(parent, local.getBundleStr("errorProfil"), "Error", JOptionPane.ERROR_MESSAGE);
		}
		Trace.exit(traceEntry);
	}

	/**
	 * get the TrackDistance on a desired actual way {@code argKmVal}
	 * @param argKmVal actual way
	 * @param argDistance returns TrackDistance
	 */
	private void getTrackDistance(double argKmVal, TrackDistance argDistance) {
		// Walks forward from the stored index and adds segment lengths until the cumulative km
		// reaches argKmVal or the last point. Example: index 3, distance 1.2, target 1.3. At i=3
		// nothing is added. At i=4 a 0.15 km segment gives 1.35, so from is point 3, to is point
		// 4, index is 4 and distance is 1.35.
		int traceEntry = Trace.entry(3, "SimulateHandler.getTrackDistance()", "");
		TrackPoint from = null;
		TrackPoint to   = null;
		// calculate previous distance
		double distance = argDistance.getDistance();
		// From starts one point before the stored index, so the loop can resume without adding
		// that segment twice.
		if (argDistance.getIndex() > 0) {
			from = track.getTrackPt(argDistance.getIndex()-1);
		}		
		else {
			from = track.getTrackPt(0);
		}
		
		int c = argDistance.getIndex();
		for (int i=argDistance.getIndex(); i<track.size(); ++i) {
			to = track.getTrackPt(i);
			// The first iteration adds nothing, because the stored distance already reaches the
			// point at the stored index.
			if (from != null && i > argDistance.getIndex()) {
				distance += GeoUtils.getDist(from, to) / 1000.0;
				Trace.out(4, traceEntry, "- distance = " + distance);	
			}
			if (distance >= argKmVal || i == track.size()-1) break;
			from = to;
			++c;
		}
		Trace.out(4, traceEntry, "from Lat: " + from.getLat() + " " + from.getLon() +" i="+c+" dist="+distance);
		Trace.out(4, traceEntry, "to Lat: " + to.getLat() + " " + to.getLon());
		argDistance.setFrom(from);
		argDistance.setTo(to);
		argDistance.setIndex(c);
		argDistance.setDistance(distance);
		// calculate actual speed in km/h
		double distanceOffset = GeoUtils.getDist(from, to) / 1000.0;
		// Speed is km per second of the segment times 3600, in km/h.
		double timeOffset = to.getDateTimeInSec() - from.getDateTimeInSec();
		double speed = distanceOffset / timeOffset * 3600.0;
		// Negative speeds or speeds above 100 km/h are treated as 0, which the tick listener
		// handles as a break.
		if (speed < 0 || speed > 100) speed = 0.0;
		argDistance.setSpeed(speed);
		Trace.exit(traceEntry);
	}
	
	/**
	 * value was changed in spinnerbutton {@code pixTimeSec}
	 */
	public void stateChanged(ChangeEvent arg0) {
			// Saves the new spinner value to the settings; the tick listener reads the spinner
			// directly when it sets picture time.
			SpinnerModel model = pixTimeSec.getModel();
			if (model instanceof SpinnerNumberModel) {
			 settings.setShowPixTime( ((Integer)((SpinnerNumberModel)model).getValue()) );
		}
	}
	
	/**
	 * simulation for pictures contain usually an area from current value to next value,
	 * therefore we need to know {@code from}, {@code to} and {@code index}
	 */
	class TrackDistance {
		/**
		 * Endpoints of the segment that contains the current simulated distance.
		 */
		private TrackPoint from, to;
		/**
		 * Cumulative km from the track start up to the to point.
		 */
		private double distance;
		/**
		 * Track index of the to point; the next search resumes here.
		 */
		private int index;
		/**
		 * Segment speed in km/h, or 0 when clamped; this constructor leaves it at 0.0.
		 */
		private double speed;
		
		/**
		 * creates TrackDistance with defaults
		 */
		public TrackDistance() {
			from = null;
			to = null;
			distance = 0.0;
			index = 0;
			speed = 0.0;
		}
		
		/**
		 * creates TrackDistance
		 * @param argFrom from
		 * @param argTo to
		 * @param argDistance distance
		 * @param argIndex index
		 */
		public TrackDistance(TrackPoint argFrom, TrackPoint argTo, double argDistance, int argIndex) {
			from = argFrom;
			to = argTo;
			distance = argDistance;
			index = argIndex;
		}
		
		/**
		 * returns from
		 * @return from
		 */
		public TrackPoint getFrom() {
			return from;
		}

		/**
		 * sets from
		 * @param from from
		 */
		public void setFrom(TrackPoint from) {
			this.from = from;
		}

		/**
		 * returns to
		 * @return to
		 */
		public TrackPoint getTo() {
			return to;
		}

		/**
		 * sets to
		 * @param to to
		 */
		public void setTo(TrackPoint to) {
			this.to = to;
		}

		/**
		 * returns distance
		 * @return distance
		 */
		public double getDistance() {
			return distance;
		}

		/**
		 * sets distance
		 * @param distance value
		 */
		public void setDistance(double distance) {
			this.distance = distance;
		}

		/**
		 * returns index
		 * @return index value
		 */
		public int getIndex() {
			return index;
		}

		/**
		 * sets index
		 * @param index value
		 */
		public void setIndex(int index) {
			this.index = index;
		}
		
		/**
		 * returns speed in km/h
		 * @return speed in km/h
		 */
		public double getSpeed() {
			return speed;
		}

		/**
		 * sets speed in km/h
		 * @param speed value in km/h
		 */
		public void setSpeed(double speed) {
			this.speed = speed;
		}
	}
}
