/*
 * Builds a Swing window that sends tracks or waypoints to a GPS device, or receives them from one,
 * by running the external gpsbabel program. The constructor only stores the action name, track,
 * settings and owning windows. doAction builds the form, with rows that depend on the action name,
 * and keeps the frame in the viewer's gpsWindow field. doAction returns at once while that field
 * is non-null, and every closing path clears it again. The send/receive button saves path, device,
 * port and name into the settings, then starts a GPSBabelThread. That worker writes a temporary
 * KML or GPX file for exports, runs gpsbabel, closes the window and reports or loads the result
 * through the viewer; its done step resets the busy icon and re-enables the button.
 */
package de.dalvatec.gpsviewer;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.gps.Track;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.ui.InputField;
import de.dalvatec.util.JDateChooser;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingWorker;

class GPSDevice
{
    private static final long      serialVersionUID        = -1935200812226064022L;
    // variables
    private String                 actionName;
    /**
     * Busy indicator shown in the status label while the worker runs; it is loaded lazily on the
     * first doAction call and reused afterwards.
     */
    private Icon                   process;
    /**
     * Idle icon for the status label; its fixed 33x33 size reserves the label's space in the
     * layout before the busy icon appears.
     */
    private Icon                   empty                   = new EmptyIcon();
    /**
     * The three track checkboxes act as one exclusive choice, but only in the import dialog, where
     * their listeners are attached.
     */
    private JCheckBox              trackByName;
    private JCheckBox              trackByDate;
    private JCheckBox              allTracks;
    private JComboBox              gpsType;
    private JComboBox              usbPort;
    /**
     * Starts at the current time, is replaced by a clone of the date chooser's selection, and
     * feeds both the displayed date and the import date filter.
     */
    private Calendar               dateOfTrackValue        = Calendar.getInstance();
    private InputField             nameOfTrack;
    private InputField             dateOfTrack;
    private InputField             program;
    private JButton                activate;
    private JLabel                 label;
    private JFrame                 parent;
    private GPSViewer              viewer;
    /**
     * Set only through doAction(Track); the worker reads it for the waypoint export.
     */
    private Track                  waypoints               = null;
    /**
     * Track written out on export; its name is overwritten by the name field before saving.
     */
    private Track                  track;
    private String                 trackName;
    private Localizer              local;
    private Settings               settings;
    /**
     * Passed through to the file chooser when the gpsbabel path is picked.
     */
    private boolean                touchOptimized          = false;
    // constants
    final String                   TrackDefaultName        = "track";

    // constructor
    // ******************************************************************************************
    public GPSDevice(String argActionName, String argTrackName, Localizer argLocal, Settings argSettings, Track argTrack, GPSViewer argViewer, JFrame argParent,
        boolean argTouchOptimized)
    {
        super( );
        this.process = null;
        this.actionName = argActionName;
        this.trackName = argTrackName;
        this.track = argTrack;
        this.local = argLocal;
        this.parent = argParent;
        this.viewer = argViewer;
        this.settings = argSettings;
        this.touchOptimized = argTouchOptimized;
        // A null track name becomes an empty string, so later string calls on it need no null
        // check.
        if (this.trackName == null)
        {
            this.trackName = "";
        }
    }

    // doAction() - dialog with waypoints
    // ******************************************************************************************
    public void doAction(Track wayPts)
    {
        // Waypoints must be stored before the dialog is built, because the worker started from the
        // dialog reads this field for a waypoint export.
        this.waypoints = wayPts;
        this.doAction( );
    }

    // doAction()
    // ******************************************************************************************
    public void doAction()
    {
        // An open GPS window blocks a second one; the abort button, the window-closing listener
        // and the worker all reset the field to null.
        if (this.viewer.gpsWindow != null)
        {
            return;
        }
        if (this.process == null)
        {
            // Loaded once per GPSDevice and kept for later calls.
            this.process = new ImageIcon(this.local.getImageURL("process-small"));
        }
        // create gps frame layout
        this.viewer.gpsWindow = new JFrame( );
        // The GPS window reuses the parent frame's icon.
        this.viewer.gpsWindow.setIconImage(this.parent.getIconImage( ));
        CellConstraints cc = new CellConstraints( );
        // Column 2 holds labels and checkboxes, column 4 the inputs, column 5 the small icon
        // buttons. Even rows 2 to 18 hold content and odd rows are spacers, which is why every
        // cc.xy call below uses an even row.
        FormLayout layout = new FormLayout( //
            "10dlu, fill:default:grow, 3dlu, fill:default:grow, 20dlu, 50dlu", //
            "10dlu, pref, 10dlu, pref, 3dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 3dlu, pref, 15dlu, pref, 20dlu, pref, 5dlu"); // rows
        JPanel mainpanel = new JPanel( );
        mainpanel.setLayout(layout);
        // gps type ............................
        this.gpsType = new JComboBox( );
        // Devices come from a comma-separated resource string. The saved device is added first and
        // its duplicate skipped, so index 0 is the last used one; with a list of "a,b" and a saved
        // "b", the combo holds b then a.
        String[] devices = this.local.getBundleStr("gps.devicelist").split(",");
        // adds the last selected type to list
        this.gpsType.addItem(this.settings.getBabelDevice( ));
        for (int i = 0; i < devices.length; i++)
        {
            if (!devices[i].equals(this.settings.getBabelDevice( )))
            {
                this.gpsType.addItem(devices[i]);
            }
        }
        this.gpsType.setSelectedIndex(0);
        // Editable, so the user can type a device missing from the list; getSelectedItem then
        // returns the typed text, which is stored and passed to gpsbabel.
        this.gpsType.setEditable(true);
        // gps usb port ..........................
        this.usbPort = new JComboBox( );
        // Built the same way as the device list: the saved port comes first and is not repeated.
        String[] ports = this.local.getBundleStr("gps.portlist").split(",");
        // adds the last selected port to list
        this.usbPort.addItem(this.settings.getBabelPort( ));
        for (int j = 0; j < ports.length; j++)
        {
            if (!ports[j].equals(this.settings.getBabelPort( )))
            {
                this.usbPort.addItem(ports[j]);
            }
        }
        this.usbPort.setSelectedIndex(0);
        // Editable, so a port missing from the list can be typed in.
        this.usbPort.setEditable(true);
        // check box choose tracks ..............
        this.allTracks = new JCheckBox(this.local.getBundleStr("gps.trackall"));
        this.trackByName = new JCheckBox(this.local.getBundleStr("gps.trackname"));
        this.trackByDate = new JCheckBox(this.local.getBundleStr("gps.trackdate"));
        // Every track is the default selection; the name and date filters start off.
        this.allTracks.setSelected(true);
        this.trackByName.setSelected(false);
        this.trackByDate.setSelected(false);
        // set track name default to current
        String trName;
        // Export actions prefill the name from the track when it has a non-empty name; every other
        // case starts from the last name saved in the settings.
        if (((this.actionName.equals("gps.exportGPS")) || (this.actionName.equals("gps.exportGPS2"))) && (this.track != null) && (this.track.getName( ) != null)
            && (this.track.getName( ).length( ) > 0))
        {
            trName = this.track.getName( );
        } else
        {
            trName = this.settings.getBabelName( );
        }
        // Spaces become hyphens, so "My Tour" shows as "My-Tour".
        this.nameOfTrack = new InputField(trName.replaceAll(" ", "-"));
        // Calendar.MONTH is zero-based, hence the +1. No zero padding is added, so the fifth day
        // of the third month shows as 5.3 followed by the year.
        this.dateOfTrack = new InputField(String.valueOf(this.dateOfTrackValue.get(Calendar.DAY_OF_MONTH)) + "." + String.valueOf(this.dateOfTrackValue.get(Calendar.MONTH) + 1)
            + "." + String.valueOf(this.dateOfTrackValue.get(Calendar.YEAR)));
        // can only change via calendar button
        this.dateOfTrack.setEditable(false);
        // gpsbabel path ...........................
        this.program = new InputField(this.settings.getBabelPath( ));
        // buttons...
        this.label = new JLabel(this.empty);
        // Only the two import actions get the receive label; every other action name gets send.
        if ((this.actionName.equals("gps.importGPS")) || (this.actionName.equals("gps.importGPSWp")))
        {
            this.activate = new JButton(this.local.getBundleStr("gps.receive"));
        } else
        {
            this.activate = new JButton(this.local.getBundleStr("gps.send"));
        }
        // anonymous class : button to activate and abort
        JButton abort = new JButton(this.local.getBundleStr("gps.abort"));
        // Abort closes the window and clears the viewer's field so doAction can open a new one.
        abort.addActionListener(new ActionListener( )
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                GPSDevice.this.viewer.gpsWindow.dispose( );
                GPSDevice.this.viewer.gpsWindow = null;
            }
        });
        // Shows the busy icon and disables the button before the worker starts, which blocks a
        // second concurrent gpsbabel run until done() reverses both.
        this.activate.addActionListener(new ActionListener( )
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                GPSDevice.this.label.setIcon(GPSDevice.this.process);
                GPSDevice.this.activate.setEnabled(false);
                // store new settings
                GPSDevice.this.settings.setBabelPath(GPSDevice.this.program.getText( ));
                GPSDevice.this.settings.setBabelPort((String) GPSDevice.this.usbPort.getSelectedItem( ));
                GPSDevice.this.settings.setBabelDevice((String) GPSDevice.this.gpsType.getSelectedItem( ));
                // set name if track import or export was selected and name is given
                if ((GPSDevice.this.actionName.equals("gps.importGPS")) || (GPSDevice.this.actionName.equals("gps.exportGPS"))
                    || (GPSDevice.this.actionName.equals("gps.exportGPS2")))
                {
                    if ((GPSDevice.this.nameOfTrack.getText( ) != null) && (GPSDevice.this.nameOfTrack.getText( ).length( ) > 0))
                    {
                        GPSDevice.this.settings.setBabelName(GPSDevice.this.nameOfTrack.getText( ));
                    }
                }
                // Persists the settings just set before the background work begins.
                GPSDevice.this.settings.saveGPSBabel( );
                // start background thread and call gpsbabel
                GPSBabelThread doGPSBabelThread = new GPSBabelThread( );
                // execute runs doInBackground on a worker thread, and done later runs on the event
                // thread.
                doGPSBabelThread.execute( );
            }
        });
        // anonymous class action : button to change path to gpsbabel
        JRadioButton findProgram = Utils.createRadioButton(this.local.getImageString("open-file-small"), null);
        // The picked file's canonical path replaces the program field only when it is non-empty.
        // An exception from resolving it is only printed, so the field keeps its old text.
        findProgram.addActionListener(new ActionListener( )
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                final BxpFileChooser fileChooser = new BxpFileChooser( );
                int result = fileChooser.showOpenDialog(GPSDevice.this.viewer.gpsWindow, GPSDevice.this.touchOptimized);
                if (result == JFileChooser.APPROVE_OPTION)
                {
                    try
                    {
                        String clname = fileChooser.getSelectedFile( ).getCanonicalPath( );
                        if ((clname != null) && (clname.length( ) > 0))
                        {
                            GPSDevice.this.program.setText(clname);
                            GPSDevice.this.program.updateUI( );
                        }
                    } catch (Exception e)
                    {
                        System.out.println("Exception from findProgram.FileChosser");
                    }
                }
            }
        });
        // add to panel....................
        mainpanel.add(Utils.createLargeLabel(this.local.getBundleStr("gps.deviceoptions"), Color.black), cc.xy(2, 2));
        mainpanel.add(Utils.createLabel(this.local.getBundleStr("gps.path"), Color.black), cc.xy(2, 4));
        mainpanel.add(this.program, cc.xy(4, 4));
        mainpanel.add(findProgram, cc.xy(5, 4));
        mainpanel.add(Utils.createLabel(this.local.getBundleStr("gps.device"), Color.black), cc.xy(2, 6));
        mainpanel.add(this.gpsType, cc.xy(4, 6));
        mainpanel.add(Utils.createLabel(this.local.getBundleStr("gps.port"), Color.black), cc.xy(2, 8));
        mainpanel.add(this.usbPort, cc.xy(4, 8));
        // Track selection rows appear only in the track import dialog; the export dialogs get a
        // single name row instead.
        if (this.actionName.equals("gps.importGPS"))
        {
            // Each listener forces its own box on and the other two off, so clicking an already
            // selected box leaves it selected and exactly one choice stays active.
            this.allTracks.addActionListener(new ActionListener( )
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    // select the combination is provided by button
                    GPSDevice.this.allTracks.setSelected(true);
                    GPSDevice.this.trackByName.setSelected(false);
                    GPSDevice.this.trackByDate.setSelected(false);
                }
            });
            this.trackByName.addActionListener(new ActionListener( )
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    // select the combination is provided by button
                    GPSDevice.this.allTracks.setSelected(false);
                    GPSDevice.this.trackByName.setSelected(true);
                    GPSDevice.this.trackByDate.setSelected(false);
                }
            });
            this.trackByDate.addActionListener(new ActionListener( )
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    // select the combination is provided by button
                    GPSDevice.this.allTracks.setSelected(false);
                    GPSDevice.this.trackByName.setSelected(false);
                    GPSDevice.this.trackByDate.setSelected(true);
                }
            });
            // anonymous class action (select date)
            // //////////////////////////////////////////////////////////////////////////////
            JRadioButton dateBut = Utils.createRadioButton(this.local.getImageString("calendar-small"), null);
            // The chooser's selection is cloned after showDialog, so the stored Calendar is a
            // separate object from the one the chooser holds.
            dateBut.addActionListener(new ActionListener( )
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    JDateChooser cc = new JDateChooser(GPSDevice.this.dateOfTrackValue, GPSDevice.this.local);
                    JDateChooser.showDialog(cc, GPSDevice.this.viewer.gpsWindow);
                    GPSDevice.this.dateOfTrackValue = (Calendar) cc.getSelection( ).clone( );
                    // Same unpadded day.month.year text as the initial value.
                    String dateString = String.valueOf(GPSDevice.this.dateOfTrackValue.get(Calendar.DAY_OF_MONTH)) + "."
                        + String.valueOf(GPSDevice.this.dateOfTrackValue.get(Calendar.MONTH) + 1) + "."
                        + String.valueOf(GPSDevice.this.dateOfTrackValue.get(Calendar.YEAR));
                    GPSDevice.this.dateOfTrack.setText(dateString);
                    // remove the selection of the button
                    JRadioButton but = (JRadioButton) actionEvent.getSource( );
                    if (but != null)
                    {
                        but.setSelected(false);
                    }
                }
            });
            // gps - import - name date ...............
            mainpanel.add(this.allTracks, cc.xy(2, 10));
            mainpanel.add(this.trackByName, cc.xy(2, 12));
            mainpanel.add(this.nameOfTrack, cc.xy(4, 12));
            mainpanel.add(this.trackByDate, cc.xy(2, 14));
            mainpanel.add(this.dateOfTrack, cc.xy(4, 14));
            mainpanel.add(dateBut, cc.xy(5, 14));
        } else if ((this.actionName.equals("gps.exportGPS")) || (this.actionName.equals("gps.exportGPS2")))
        {
            // gps - export - track name ...............
            mainpanel.add(Utils.createLabel(this.local.getBundleStr("gps.trackname"), Color.black), cc.xy(2, 10));
            mainpanel.add(this.nameOfTrack, cc.xy(4, 10));
        }
        mainpanel.add(this.label, cc.xy(2, 16));
        mainpanel.add(this.activate, cc.xy(2, 18));
        mainpanel.add(abort, cc.xy(4, 18));
        // add and show dialog
        this.viewer.gpsWindow.add(mainpanel);
        this.viewer.gpsWindow.setTitle(this.local.getBundleStr("gps.babeltitle"));
        this.viewer.gpsWindow.pack( );
        // Placed 50 pixels right of and 100 below the parent's top-left corner.
        this.viewer.gpsWindow.setLocation(this.parent.getX( ) + 50, this.parent.getY( ) + 100);
        this.viewer.gpsWindow.setVisible(true);
        // Closing through the title bar clears the viewer's field so the next doAction is not
        // blocked.
        this.viewer.gpsWindow.addWindowListener(new WindowAdapter( )
        {
            public void windowClosing(WindowEvent e)
            {
                GPSDevice.this.viewer.gpsWindow = null;
            }
        });
    }

    // class EmptyIcon................................................
    // ****************************************************************************************
    class EmptyIcon implements Icon
    {

        /**
         * Fixed height matching the status row; the icon paints nothing.
         */
        public int getIconHeight( )
        {
            return 33;
        }

        /**
         * Fixed width, paired with the height above.
         */
        public int getIconWidth( )
        {
            return 33;
        }

        /**
         * Deliberately blank, so the label keeps its size while idle.
         */
        public void paintIcon(Component comp, Graphics g, int x, int y)
        {
            // nothing to draw
        }
    }

    // class GPSBabelThread...............................................
    // ****************************************************************************************

    class GPSBabelThread extends SwingWorker
    {
        /**
         * Runs on the worker thread. It builds the gpsbabel argument list for the action, runs the
         * process, closes the window and shows the outcome. Any exception escaping the inner
         * process block lands in the outer catch, which only prints a message, and in that case
         * the window stays open.
         */
        protected Object doInBackground()
        {
            try
            {
                // This placeholder stays the command when an export's file could not be written
                // (error_code != 0) or the action name matches no branch, so echo runs instead of
                // gpsbabel; a failed export sets the error flag, otherwise the exit code of echo decides.
                String command = "echo gpsbabel not available";
                List<String> args = new ArrayList<String>( );
                boolean error = false;
                int ret = 0;
                // An empty program path throws at once. The outer catch swallows it, the window
                // stays open, and done() re-enables the button.
                if ((GPSDevice.this.program.getText( ) == null) || (GPSDevice.this.program.getText( ).length( ) == 0))
                {
                    throw new IOException("Missing Program");
                }
                // create correct file name
                String path = System.getProperty("java.io.tmpdir");
                // Adds a trailing separator only when the temp directory lacks one, so the file
                // name is never glued onto the directory name.
                if (path.charAt(path.length( ) - 1) != new String(File.separator).charAt(0))
                {
                    path = path + File.separator;
                }
                // Turns the name field into a single file name: it is trimmed, spaces become
                // hyphens and both slash kinds become underscores. For example " My Tour/1 "
                // becomes My-Tour_1. An empty result falls back to the default track name.
                String username = GPSDevice.this.nameOfTrack.getText( );
                if (username == null)
                {
                    username = "";
                }
                // get a real name
                username = username.trim( );
                username = username.replaceAll(" ", "-");
                username = username.replace('/', '_');
                username = username.replace('\\', '_');
                if (username.length( ) == 0)
                {
                    username = GPSDevice.this.TrackDefaultName;
                }
                // Waypoint actions always use the fixed name "waypoints", whatever is in the name
                // field.
                if ((GPSDevice.this.actionName.equals("gps.importGPSWp")) || (GPSDevice.this.actionName.equals("gps.exportGPSWp")))
                {
                    username = "waypoints";
                }
                // Both names are built for every action. Track import and both waypoint actions
                // use the GPX file, track export uses the KML file.
                String tmpgpxname = path + username + ".gpx";
                String tmpkmlname = path + username + ".kml";
                // create gpsbabel command
                if (GPSDevice.this.actionName.equals("gps.importGPS"))
                {
                    // command : get tracks from the gps
                    args.addAll(Arrays.asList(GPSDevice.this.program.getText( ), "-t", "-i", (String) GPSDevice.this.gpsType.getSelectedItem( ), "-f",
                        (String) GPSDevice.this.usbPort.getSelectedItem( )));
                    // add to command if tracks are selected by name or date
                    if (GPSDevice.this.trackByName.isSelected( ))
                    {
                        // The name filter uses the cleaned-up file name, so "My Tour" is matched
                        // as My-Tour.
                        args.add("-x");
                        args.add("track,name=" + username);
                    } else if (GPSDevice.this.trackByDate.isSelected( ))
                    {
                        // Builds yyyyMMdd with zero-padded month and day. The fifth day of the
                        // third month gives the year followed by 0305, and the filter spans from
                        // that day's 0000 to 2359.
                        String yy = String.valueOf(GPSDevice.this.dateOfTrackValue.get(Calendar.YEAR));
                        String mm = String.valueOf(GPSDevice.this.dateOfTrackValue.get(Calendar.MONTH) + 1);
                        String dd = String.valueOf(GPSDevice.this.dateOfTrackValue.get(Calendar.DAY_OF_MONTH));
                        if (mm.length( ) < 2)
                        {
                            mm = "0" + String.valueOf(GPSDevice.this.dateOfTrackValue.get(Calendar.MONTH) + 1);
                        }
                        if (dd.length( ) < 2)
                        {
                            dd = "0" + String.valueOf(GPSDevice.this.dateOfTrackValue.get(Calendar.DAY_OF_MONTH));
                        }
                        yy = yy + mm + dd;
                        String startDate = yy + "0000";
                        String stopDate = yy + "2359";
                        args.add("-x");
                        args.add("track,start=" + startDate + ",stop=" + stopDate);
                    }
                    // then convert it to gpx file format
                    args.addAll(Arrays.asList("-o", "gpx", "-F", tmpgpxname));
                } else if ((GPSDevice.this.actionName.equals("gps.exportGPS")) || (GPSDevice.this.actionName.equals("gps.exportGPS2")))
                {
                    // The track takes the raw field text, spaces included, as its name before it
                    // is saved; only the file name is cleaned up.
                    if ((GPSDevice.this.nameOfTrack.getText( ) != null) && (GPSDevice.this.nameOfTrack.getText( ).length( ) > 0))
                    {
                        GPSDevice.this.track.setName(GPSDevice.this.nameOfTrack.getText( ));
                    }
                    // create kml file
                    int error_code = GPSUtils.saveTrack(GPSDevice.this.parent, GPSDevice.this.track, tmpkmlname, GPSDevice.this.local);
                    error = (error_code != 0);
                    if (error_code == 0)
                    {
                        // command : write to gps device using kml file format
                        args.addAll(Arrays.asList(GPSDevice.this.program.getText( ), "-t", "-i", "kml", "-f", tmpkmlname, "-o",
                            (String) GPSDevice.this.gpsType.getSelectedItem( ), "-F", (String) GPSDevice.this.usbPort.getSelectedItem( )));
                    }
                } else if (GPSDevice.this.actionName.equals("gps.importGPSWp"))
                {
                    // command : get waypoints from gps
                    args.addAll(Arrays.asList(GPSDevice.this.program.getText( ), "-w", "-i", (String) GPSDevice.this.gpsType.getSelectedItem( ), "-f",
                        (String) GPSDevice.this.usbPort.getSelectedItem( ), "-o", "gpx", "-F", tmpgpxname));
                } else if (GPSDevice.this.actionName.equals("gps.exportGPSWp"))
                {
                    // create waypoint file
                    int error_code = GPSUtils.saveGPXWaypoints(GPSDevice.this.viewer.wptWindow, tmpgpxname, GPSDevice.this.waypoints, GPSDevice.this.local);
                    error = (error_code != 0);
                    if (error_code == 0)
                    {
                        // command : write to gps device using gpx file format
                        args.addAll(Arrays.asList(GPSDevice.this.program.getText( ), "-w", "-i", "gpx", "-f", tmpgpxname, "-o",
                            (String) GPSDevice.this.gpsType.getSelectedItem( ), "-F", (String) GPSDevice.this.usbPort.getSelectedItem( )));
                    }
                }
                // call gpsbabel .......................................................................
                System.out.println("GPSBabel command: " + (args.isEmpty( ) ? command : String.join(" ", args)));
                String result = "";
                try
                {
                    // The gpsbabel call is passed as separate arguments, so a path, device, port
                    // or temp directory containing spaces stays one argument; only the echo
                    // placeholder is run as a single command string.
                    Process p = args.isEmpty( ) ? Runtime.getRuntime( ).exec(command) : Runtime.getRuntime( ).exec(args.toArray(new String[args.size( )]));
                    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream( )));
                    String s;
                    while ((s = in.readLine( )) != null)
                    {
                        result += s;
                        result += '\n';
                    }
                    // The exit code is read only after waitFor returns; a non-zero code leads to
                    // the error dialog even when no exception occurred.
                    p.waitFor( );
                    ret = p.exitValue( );
                } catch (Exception ex)
                {
                    // The exception message is added to whatever output was collected, and the
                    // error flag forces the error branch.
                    result += ex.getMessage( );
                    ex.printStackTrace( );
                    error = true;
                }
                // The window is closed and the field cleared before any result dialog, whatever
                // the outcome.
                GPSDevice.this.viewer.gpsWindow.dispose( );
                GPSDevice.this.viewer.gpsWindow = null;
                // Success needs both a zero exit code and no earlier error flag. Imports then load
                // the temp GPX file into the viewer; exports only show an info message.
                if ((ret == 0) && (!error))
                {
                    if (GPSDevice.this.actionName.equals("gps.importGPS"))
                    {
                        JOptionPane.showMessageDialog(GPSDevice.this.parent, GPSDevice.this.local.getBundleStr("gps.infoimp"), "Info", JOptionPane.INFORMATION_MESSAGE);
                        GPSDevice.this.viewer.readTrack(tmpgpxname);
                    } else if ((GPSDevice.this.actionName.equals("gps.exportGPS")) || (GPSDevice.this.actionName.equals("gps.exportGPS2")))
                    {
                        JOptionPane.showMessageDialog(GPSDevice.this.parent, GPSDevice.this.local.getBundleStr("gps.infoexp"), "Info", JOptionPane.INFORMATION_MESSAGE);
                    } else if (GPSDevice.this.actionName.equals("gps.importGPSWp"))
                    {
                        JOptionPane.showMessageDialog(GPSDevice.this.viewer.wptWindow, GPSDevice.this.local.getBundleStr("gps.infowpimp"), "Info",
                            JOptionPane.INFORMATION_MESSAGE);
                        GPSDevice.this.viewer.readGPXWaypoints(tmpgpxname);
                    } else if (GPSDevice.this.actionName.equals("gps.exportGPSWp"))
                    {
                        JOptionPane.showMessageDialog(GPSDevice.this.viewer.wptWindow, GPSDevice.this.local.getBundleStr("gps.infowpexp"), "Info",
                            JOptionPane.INFORMATION_MESSAGE);
                    }
                } else
                {
                    // show error msg
                    if (result.length( ) == 0)
                    {
                        result = GPSDevice.this.local.getBundleStr("gps.babelerror1");
                    }
                    // Waypoint results are shown over the waypoint window, track results over the
                    // main frame.
                    if ((GPSDevice.this.actionName.equals("gps.importGPSWp")) || (GPSDevice.this.actionName.equals("gps.exportGPSWp")))
                    {
                        JOptionPane.showMessageDialog(GPSDevice.this.viewer.wptWindow, result, "Error", JOptionPane.ERROR_MESSAGE);
                    } else
                    {
                        JOptionPane.showMessageDialog(GPSDevice.this.parent, result, "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            } catch (Exception e)
            {
                // Errors that escape the inner block, such as the missing-program case, end here
                // with only a console message.
                System.err.println("Error: gpsbabel call interrupted ... ");
            }
            return null;
        }

        /**
         * Runs on the event thread after doInBackground returns or throws, restoring the idle icon
         * and re-enabling the button.
         */
        protected void done()
        {
            GPSDevice.this.label.setIcon(GPSDevice.this.empty);
            GPSDevice.this.activate.setEnabled(true);
        }
    }
}
