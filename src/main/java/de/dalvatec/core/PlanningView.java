/*
 * Shows the planned tours of a Planning object as text rows in a list beside a map panel. The user
 * adds, edits, deletes, shows, opens and shares entries through a row of buttons, clicks on the
 * list and a modal entry dialog. Each change goes through editEntry or the DELETE action: they
 * alter the planning.entries vector, call savePlanning and then rebuild the list with
 * updateListData. List row i is built from planning.entries element i, so the list's selected
 * index is used directly as the vector index throughout. The three date fields and the static
 * dialogDate are shared by the dialog, the calendar action and both setDate methods.
 */
package de.dalvatec.core;

import de.dalvatec.datamodel.Planning;
import de.dalvatec.datamodel.PlanningData;
import de.dalvatec.datamodel.TourLogsDataChangeEvent;
import de.dalvatec.datamodel.TourLogsDataChangeListener;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.gpsviewer.GPSUtils;
import de.dalvatec.gpsviewer.GPSViewer;
import de.dalvatec.gpsviewer.MapPanel;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.JDateChooser;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PlanningView extends BxpPanel implements TourLogsDataChangeListener {

	private static final long serialVersionUID = 3712611164333067690L;

	/**
	 * Used only as a source of change events; activate and deactivate register this view on it and
	 * remove it again.
	 */
	private TourLogsDataModel model = null;
	private Planning planning = null;
	/**
	 * Static, so every view shares it. It holds the date last put into the dialog fields and is
	 * the start date of the calendar chooser opened by the CALENDAR action.
	 */
	private static Calendar dialogDate = Calendar.getInstance();

	/**
	 * The day, month and year fields are created once and reused by every entry dialog. editEntry
	 * makes them read-only, so their text comes only from the two setDate methods.
	 */
	private InputField dayTF = new InputField();

	private InputField monthTF = new InputField();

	private InputField yearTF = new InputField();

	/**
	 * The name and comment fields are replaced by new fields each time the entry dialog is built.
	 */
	private InputField nameTF;

	private InputField commentTF;

	/**
	 * Recreated for each dialog. The FILE action writes the chosen file's canonical path into it,
	 * and editEntry reads it back when OK is pressed.
	 */
	private InputField trackTF;

	private int buttonHeight = 22;

	/**
	 * Holds one text row per planning entry, in the same order as planning.entries.
	 */
	private JList entries = null;

	private MapPanel map;

	/**
	 * The PlanningView constructor
	 * 
	 * @param argPlanning
	 *            the planning data
	 * @param argModel
	 * @param argSettings
	 */
	public PlanningView( final Planning argPlanning, final TourLogsDataModel argModel, final Settings argSettings ) {
		super( "PlanningView", argSettings );
		setModel( argModel );
		this.planning = argPlanning;

		this.entries = new JList();
		// When the settings name a tile provider, the map uses its key, home position and line
		// colour; otherwise a default map panel is built.
		if ( this.settings != null && this.settings.getTileProvider() != null ) {
			this.map = new MapPanel( this.settings.getTileProvider(), this.settings.getTileProviderKey(), false, this.settings.getGpsviewerHomeLat(), this.settings.getGpsviewerHomeLon() );
			this.map.setLineColor( this.settings.getGpsviewerLineColor() );
		}
		else {
			this.map = new MapPanel();
		}
		this.map.setShowTrackPoints( false );
		this.map.setOnlineTileProvider( this.settings.getGpsviewerTileProvider() );
		this.map.setPhotosymbol( new ImageIcon( this.local.getImageURL( "photo-small" ) ) );
		this.map.setFlagsymbol( new ImageIcon( this.local.getImageURL( "flag-small" ) ) );
		// The list is filled from the planning entries before the layout is built around it.
		updateListData( this.planning.entries );
		this.entries.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
		add( createLayouts() );
	}

	/**
	 * Create all GUI layouts (panels and buttons) and their sublayouts.
	 * 
	 * @return JPanel the created panel
	 */
	public JPanel createLayouts() {
		// Builds a titled list panel and a button bar, puts the list and the map in a split pane,
		// and wires the buttons and list clicks to ButtonAction, editEntry and the map.
		int traceEntry = Trace.entry( 3, "PlanningView.createLayouts()", "" );
		JPanel panel1 = new JPanel();
		panel1.setBorder( UIUtils.createTitledEtchedBorder( this.local.getBundleStr( "planningList" ) ) );
		panel1.setLayout( new GridLayout( 1, 1 ) );

		JPanel panel2 = new JPanel();
		panel2.setBorder( new TitledBorder( new EtchedBorder() ) );
		panel2.setLayout( new GridLayout( 1, 5 ) );

		JScrollPane scrollpane = new JScrollPane( this.entries );
		panel1.add( scrollpane );

		final JButton newPla = new JButton( this.local.getBundleStr( "planningNew" ), new ImageIcon( this.local.getImageURL( "new-file-small" ) ) );
		final JButton delPla = new JButton( this.local.getBundleStr( "planningDel" ), new ImageIcon( this.local.getImageURL( "delete-file-small" ) ) );
		final JButton edtPla = new JButton( this.local.getBundleStr( "planningEdt" ), new ImageIcon( this.local.getImageURL( "edit-file-small" ) ) );
		final JButton shwPla = new JButton( this.local.getBundleStr( "planningShw" ), new ImageIcon( this.local.getImageURL( "zoom-small" ) ) );
		final JButton edtTrk = new JButton( this.local.getBundleStr( "planningTrk" ), new ImageIcon( this.local.getImageURL( "edit-file-small" ) ) );
		JButton shaTrk       = new JButton( this.local.getBundleStr( "planningShare" ), new ImageIcon( this.local.getImageURL( "share-small" ) ) );

		// Each button gets its own ButtonAction, whose code picks the branch in actionPerformed.
		newPla.addActionListener( new ButtonAction( ButtonAction.NEW ) );
		edtPla.addActionListener( new ButtonAction( ButtonAction.EDIT ) );
		delPla.addActionListener( new ButtonAction( ButtonAction.DELETE ) );
		shwPla.addActionListener( new ButtonAction( ButtonAction.SHOWTRACK ) );
		edtTrk.addActionListener( new ButtonAction( ButtonAction.EDITTRACK ) );
		shaTrk.addActionListener( new ButtonAction( ButtonAction.SHARETRACK ) );

		edtPla.setPreferredSize( new Dimension( 100, this.buttonHeight ) );
		newPla.setPreferredSize( new Dimension( 100, this.buttonHeight ) );
		delPla.setPreferredSize( new Dimension( 100, this.buttonHeight ) );
		shwPla.setPreferredSize( new Dimension( 100, this.buttonHeight ) );
		edtTrk.setPreferredSize( new Dimension( 100, this.buttonHeight ) );
		shaTrk.setPreferredSize( new Dimension( 100, this.buttonHeight ) );

		// Buttons appear in this order in the single-row grid, with delete placed last.
		panel2.add( newPla );
		panel2.add( edtPla );
		panel2.add( shwPla );
		panel2.add( edtTrk );
		panel2.add( shaTrk );
		panel2.add( delPla );

		// The list is on the left and the map on the right; one-touch expandable lets either side
		// be collapsed with a single click.
		JSplitPane horzSplitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, panel1, this.map );
		horzSplitPane.setOneTouchExpandable( true );

		JPanel mainpanel = new JPanel();
		mainpanel.setLayout( new BorderLayout() );
		mainpanel.add( panel2, BorderLayout.NORTH );
		mainpanel.add( horzSplitPane, BorderLayout.CENTER );

		// Fixed row size of 24 by 300 pixels, so row sizes come from these values.
		this.entries.setFixedCellHeight( 24 );
		this.entries.setFixedCellWidth( 300 );
		this.entries.addMouseListener( new MouseAdapter() {
			public void mousePressed( MouseEvent e ) {
				// While a mouse button is held on the list, the cursor shows a wait cursor; it
				// returns to the default on release.
				setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
			}

			public void mouseReleased( MouseEvent e ) {
				setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
			}
			public void mouseClicked( MouseEvent e ) {
				// Acts only on a plain left click, because the modifiers must equal BUTTON1_MASK
				// exactly, and only with a row selected. More than one click opens the edit dialog
				// for that entry; a single click draws the entry's track on the map.
				if ( ( e.getModifiers() == MouseEvent.BUTTON1_MASK ) && ( e.getClickCount() > 1 ) && ( PlanningView.this.entries.getSelectedIndex() >= 0 ) ) {
					PlanningData changeData = PlanningView.this.planning.entries.elementAt( PlanningView.this.entries.getSelectedIndex() );
					editEntry( changeData, (int)( e.getX() ) );
				}
				else if ( ( e.getModifiers() == MouseEvent.BUTTON1_MASK ) && ( e.getClickCount() == 1 ) && ( PlanningView.this.entries.getSelectedIndex() >= 0 ) ) {
					PlanningData selData = PlanningView.this.planning.entries.elementAt( PlanningView.this.entries.getSelectedIndex() );
					// loadTrack returns null when the entry has no track name or the file cannot
					// be read.
					PlanningView.this.map.showTrack( loadTrack( selData.getGpstrack() ), PlanningView.this.settings.getAltThreshold() );
				}
			}
		} );
		Trace.exit( traceEntry );
		return mainpanel;
	}

	/**
	 * changed value
	 * 
	 * @param e
	 *            the data change event
	 */
	public void valueChanged( TourLogsDataChangeEvent e ) {
		// Change events from the model only trigger a rebuild of the list, done through repaint.
		int traceEntry = Trace.entry( 2, "PlanningView.valueChanged()", "" );
		repaint();
		Trace.exit( traceEntry );
	}

	/**
	 * @param newModel
	 */
	protected void setModel( TourLogsDataModel newModel ) {
		int traceEntry = Trace.entry( 2, "PlanningView.setModel()", "" );
		this.model = newModel;
		Trace.exit( traceEntry );
	}

	/**
	 * Activate - adds a listener for model change events
	 */
	public void activate() {
		// Needs the model set in the constructor. Pair it with deactivate so the model drops this
		// listener again.
		this.model.addChangeListener( this );
	}

	/**
	 * Deactivate - removes the listener
	 */
	public void deactivate() {
		this.model.removeChangeListener( this );
	}

	/**
	 * @return TourLogsDataModel
	 */
	protected TourLogsDataModel getModel() {
		return this.model;
	}

	/**
	 * Update view
	 */
	public void repaint() {
		int traceEntry = Trace.entry( 2, "PlanningView.repaint()", "" );
		// Without a model the list is left as it is; otherwise the rows are rebuilt from
		// planning.entries, which is how model change events reach the list.
		if ( this.model == null ) {
			Trace.out( 2, traceEntry, "no Model" );
			Trace.exit( traceEntry );
			return;
		}
		updateListData( this.planning.entries );
	}

	/**
	 * Display error message
	 */
	public void errorMessage() {
		JOptionPane.showMessageDialog( this, this.local.getBundleStr( "planningError2" ), "Error", JOptionPane.ERROR_MESSAGE );
	}

	/**
	 * Create a new planning entry
	 * 
	 * @return name of the new entry or null in case of error
	 */
	public String newEntry() {
		// Mode 1 means a new entry: the dialog starts with today's date and empty fields, and no
		// entry is removed on OK.
		return editEntry( new PlanningData(), 1 );
	}

	/**
	 * Create a new planning entry
	 * 
	 * @param date
	 *            the given date
	 * @return name of the new entry or null in case of error
	 */
	public String newEntry( final Calendar date ) {
		PlanningData pladata = new PlanningData();
		// Calendar.MONTH counts from 0, hence the +1 when building the day.month.year string
		// passed to Utils.formatDate.
		String datestr = Utils.formatDate( String.valueOf( date.get( Calendar.DATE ) ) + "." + String.valueOf( date.get( Calendar.MONTH ) + 1 ) + "." + String.valueOf( date.get( Calendar.YEAR ) ) );
		pladata.setDate( datestr );
		// Mode 2 fills the dialog from pladata and removes the selected entry on OK. Clearing the
		// selection first means nothing is removed, so the dialog only inserts a new entry with
		// the given date filled in.
		this.entries.clearSelection();
		return editEntry( pladata, 2 );
	}

	/**
	 * Edit an entry
	 * 
	 * @param name
	 *            the name of the entry
	 * @param date
	 *            date of the entry
	 * @return name of the edited entry or null in case of error
	 */
	public String editEntry( String name, final Calendar date ) {
		// Looks for the first entry whose day, month, year and name all match. The match is
		// selected before editing, because the edit path removes the entry at the selected index.
		for ( int i = 0; i < this.planning.entries.size(); i++ ) {
			PlanningData entry = this.planning.entries.elementAt( i );
			Calendar d1 = Calendar.getInstance();
			d1.setFirstDayOfWeek( Calendar.MONDAY );
			// The stored date is turned into a Calendar, and only its date, month and year fields
			// are compared, so the time of day in either Calendar plays no part.
			d1.set( entry.getYearInt(), entry.getMonthInt() - 1, entry.getDayInt() );
			if ( ( d1.get( Calendar.DATE ) == date.get( Calendar.DATE ) ) && ( d1.get( Calendar.MONTH ) == date.get( Calendar.MONTH ) ) && ( d1.get( Calendar.YEAR ) == date.get( Calendar.YEAR ) ) ) {
				if ( entry.getName().equals( name ) ) {
					this.entries.setSelectedIndex( i );
					return editEntry( entry, 2 );
				}
			}
		}
		// When no entry has that date and name, no dialog opens and null is returned.
		return null;
	}

	/**
	 * Edit planning entry
	 * 
	 * @param changeData
	 *            the data to show and edit
	 * @param no *
	 *            <ul>
	 *            <li>1: create new entry</li>
	 *            <li>2 edit existing one</li>
	 *            </ul>
	 * @return name of the new entry or null in case of error
	 */
	public String editEntry( PlanningData changeData, int no ) {
		Object[] message = new Object[ 1 ];

		JPanel valuepanel = new JPanel();
		valuepanel.setLayout( new GridLayout( 4, 2 ) );
		valuepanel.setBorder( UIUtils.createTitledEtchedBorder( this.local.getBundleStr( "planningEntry" ) ) );

		// A new entry starts with today's date. An existing one is parsed from its stored date
		// string by setDate(String), which expects day.month.year.
		if ( no == 1 ) {
			Calendar actDate = Calendar.getInstance();
			setDate( actDate );
		}
		else {
			setDate( changeData.getDate() );
		}

		JPanel fp2 = new JPanel();
		fp2.setLayout( new BoxLayout( fp2, BoxLayout.X_AXIS ) );

		fp2.add( this.dayTF );
		fp2.add( new JLabel( "." ) );
		fp2.add( this.monthTF );
		fp2.add( new JLabel( "." ) );
		fp2.add( this.yearTF );
		// Read-only, so the date can change only through the calendar button beside the fields.
		this.dayTF.setEditable( false );
		this.monthTF.setEditable( false );
		this.yearTF.setEditable( false );

		JRadioButton button = Utils.createRadioButton( this.local.getImageString( "calendar-small" ), new ButtonAction( ButtonAction.CALENDAR ) );

		fp2.add( button );

		valuepanel.add( new JLabel( this.local.getBundleStr( "Date" ) + ":" ) );
		valuepanel.add( fp2 );

		valuepanel.add( new JLabel( this.local.getBundleStr( "planningName" ) + ":" ) );
		this.nameTF = new InputField();
		valuepanel.add( this.nameTF );

		valuepanel.add( new JLabel( this.local.getBundleStr( "planningComment" ) + ":" ) );
		this.commentTF = new InputField();
		valuepanel.add( this.commentTF );

		valuepanel.add( new JLabel( this.local.getBundleStr( "planningTrack" ) + ":" ) );
		this.trackTF = new InputField( 12 );
		this.trackTF.setEditable( false );
		JPanel trackPanel = new JPanel();
		trackPanel.setLayout( new BoxLayout( trackPanel, BoxLayout.X_AXIS ) );
		trackPanel.add( this.trackTF );
		JRadioButton fileButton = Utils.createRadioButton( this.local.getImageString( "open-file-small" ), new ButtonAction( ButtonAction.FILE ) );
		trackPanel.add( fileButton );
		valuepanel.add( trackPanel );

		// if modify, copy existing data
		if ( no != 1 ) {
			this.commentTF.setText( changeData.getComment() );
			this.trackTF.setText( changeData.getGpstrack() );
			this.nameTF.setText( changeData.getName() );
		}

		message[0] = valuepanel;

		String title;
		if ( no == 1 )
			title = this.local.getBundleStr( "planningInput" );
		else
			title = this.local.getBundleStr( "planningModify" );

		// The dialog is modal, and nothing is stored unless the user presses OK; cancel returns
		// null.
		int ret = JOptionPane.showConfirmDialog( this, message, title, JOptionPane.OK_CANCEL_OPTION );
		if ( ret == JOptionPane.OK_OPTION ) {
			PlanningData plaData = new PlanningData();

			// Provisional date text; plaData.formatDate replaces it only after the check below
			// passes.
			plaData.setDate( this.dayTF.getText() + "." + this.monthTF.getText() + "." + this.yearTF.getText() );
			// format turns null into an empty string and replaces each semicolon with a comma
			// before the text is stored.
			plaData.setName( format( this.nameTF.getText() ) );
			plaData.setGpstrack( format( this.trackTF.getText() ) );
			plaData.setComment( format( this.commentTF.getText() ) );

			// check date
			boolean isError = true;
			int month = 1;
			int day = 0;
			int year = 0;
			// If any of the three fields is empty, isError stays true and the error dialog
			// follows.
			if ( this.dayTF.getText().length() > 0 && this.monthTF.getText().length() > 0 && this.yearTF.getText().length() > 0 ) {
				month = Integer.parseInt( this.monthTF.getText() );
				day = Integer.parseInt( this.dayTF.getText() );
				year = Integer.parseInt( this.yearTF.getText() );

				// check date with limited range
				if ( month >= 1 && month <= 12 && day >= 1 && ( year >= 1970 && year <= 2200 ) ) {
					// and real month check
					if ( ( month == 1 && day <= 31 ) ||
		        		 ( month == 2 && day <= ( ( ( year % 4 == 0 && year % 100 != 0 ) || year % 400 == 0 ) ? 29 : 28 ) ) ||
		        		 ( month == 3 && day <= 31 ) ||
		        		 ( month == 4 && day <= 30 ) ||
		        		 ( month == 5 && day <= 31 ) ||
		        		 ( month == 6 && day <= 30 ) ||
		        		 ( month == 7 && day <= 31 ) ||
		        		 ( month == 8 && day <= 31 ) ||
		        		 ( month == 9 && day <= 30 ) ||
		        		 ( month == 10 && day <= 31 ) ||
		        		 ( month == 11 && day <= 30 ) ||
		        		 ( month == 12 && day <= 31 ) ) {
						// Reached only for months 1 to 12, days of at least 1, years from 1970 to
						// 2200, and a day within that month's length. February gets 29 days when
						// the year is divisible by 4 but not by 100, or divisible by 400. So year
						// 2000 allows day 29, and year 2100 allows only 28.
						isError = false;
						plaData.setDate( plaData.formatDate( this.dayTF.getText() + "." + this.monthTF.getText() + "." + this.yearTF.getText() ) );
					}
				}
			}
			// An invalid date returns null before anything is removed, so the entry being edited
			// stays in the vector unchanged.
			if ( isError ) {
				JOptionPane.showMessageDialog( this, this.local.getBundleStr( "tourDialog14" ), "Error", JOptionPane.ERROR_MESSAGE );
				return null;
			}

			// if modify, delete existing entry
			if ( no != 1 ) {
				// The selected list row is the entry being edited. With no selection, as after
				// newEntry(Calendar), nothing is removed and the result is a plain insert.
				if ( (this.entries.getSelectedIndex() >= 0 ) ) {
					this.planning.entries.removeElementAt( this.entries.getSelectedIndex() );
				}
			}

			// and insert new one
			Calendar d2 = Calendar.getInstance();
			// d2 is the new entry's date, built like d1 below so the two can be compared with
			// after.
			d2.setFirstDayOfWeek( Calendar.MONDAY );
			d2.set( year, month - 1, day );
			PlanningData entry = new PlanningData();
			boolean inserted = false;

			// Inserts before the first entry dated later than the new one, so the vector stays in
			// date order. For example, with entries on days 3 and 7 of a month, a new entry on day
			// 5 gets index 1.
			for ( int i = 0; i < this.planning.entries.size(); i++ ) {
				entry = this.planning.entries.elementAt( i );
				Calendar d1 = Calendar.getInstance();
				d1.setFirstDayOfWeek( Calendar.MONDAY );
				d1.set( entry.getYearInt(), entry.getMonthInt() - 1, entry.getDayInt() );
				if ( d1.after( d2 ) ) {
					this.planning.entries.insertElementAt( plaData, i );
					inserted = true;
					break;
				}
			}
			// When no later entry exists, the new one goes to the end; this also covers an empty
			// vector.
			if ( !inserted )
				this.planning.entries.addElement( plaData );
			// Saves and rebuilds the list after each change, so list rows match vector indices
			// again.
			this.planning.savePlanning();
			updateListData( this.planning.entries );
			return plaData.getName();
		}
		return null;
	}

	/**
	 * @param data
	 *            the planning data to show
	 */
	private void showEntry( final PlanningData data ) {
		// An entry without a track name gets an error message instead of an empty map.
		if ( data.getGpstrack() == null || data.getGpstrack().length() == 0 ) {
			JOptionPane.showMessageDialog( this, this.local.getBundleStr( "planningErrorNoTrack" ), "Error", JOptionPane.ERROR_MESSAGE );
			return;
		}
		this.map.showTrack( loadTrack( data.getGpstrack() ), this.settings.getAltThreshold() );
	}

	/**
	 * @param data
	 *            the planning data whose track is opened in the GPS viewer
	 */
	private void editTrack( final PlanningData data ) {
		if ( data.getGpstrack() == null || data.getGpstrack().length() == 0 ) {
			JOptionPane.showMessageDialog( this, this.local.getBundleStr( "planningErrorNoTrack" ), "Error", JOptionPane.ERROR_MESSAGE );
			return;
		}
		
		// Opens a separate GPS viewer window on the track file. The path is resolved against the
		// data directory the same way as in loadTrack.
		GPSViewer mainProg = new GPSViewer( "GPSViewer", touchOptimized );
		mainProg.initTracks( Utils.extractLocalAddress( Utils.buildAbsolutePath( this.settings.getDataDirectory(), data.getGpstrack() ) ), null, null );
		mainProg.setVisible( true );
	}

	/**
	 * @param gpsname
	 *            full name of the gps data to load
	 * @return Track
	 */
	private Track loadTrack( final String gpsname ) {
		Track track = null;

		// A missing or empty track name returns null without touching the file system.
		if ( ( gpsname == null ) || ( gpsname.length() == 0 ) ) {
			return track;
		}

		// Convert to absolute, eventually attach data directory and
		// extract local address!
		String tmpname = Utils.buildAbsolutePath( this.settings.getDataDirectory(), gpsname );
		String name = Utils.extractLocalAddress( tmpname );

		try {
			// This branch applies when the last dot of the name starts a ".cdm" or ".CDM"
			// extension: for "a/b.cdm", lastIndexOf(".cdm") and lastIndexOf(".") point at the same
			// dot. Such files are imported as a tour and then converted to a track; all other
			// names, including mixed case such as ".Cdm", go to TrackReader.
			if ( ( ( name.lastIndexOf( ".cdm" ) > 0 ) && ( name.lastIndexOf( ".cdm" ) >= name.lastIndexOf( "." ) ) ) || 
				   ( ( name.lastIndexOf( ".CDM" ) > 0 ) && ( name.lastIndexOf( ".CDM" ) >= name.lastIndexOf( "." ) ) ) ) {
				ImportTours imptur = new ImportTours( this.settings );
				imptur.readCdm( name );
				Tour tur = imptur.getImportAsTour();
				return createTrackFromTour( tur );
			}
			else
				track = TrackReader.read( name );
		}
		catch ( Exception e ) {
			// no track
			e.printStackTrace();
		}
		// Any exception while reading is printed and leaves track null.
		return track;
	}

	/**
	 * @param tour
	 *            the tour
	 * @return Track
	 */
	private Track createTrackFromTour( final Tour tour ) {
		// When the import produced no tour, this returns null instead of calling GPSUtils.
		if ( tour == null )
			return null;
		return GPSUtils.createTrackFromTour( tour );
	}

	/**
	 * Action for the planning buttons and the date and file buttons of the
	 * entry dialog.
	 */
	public class ButtonAction extends AbstractAction {

		private static final long serialVersionUID = -5848654569161085911L;
		/**
		 * Action codes. CALENDAR and FILE belong to the entry dialog and the rest to the list
		 * buttons. NEW and EDIT, 1 and 2, double as the mode passed to editEntry(PlanningData,
		 * int).
		 */
		public static final int NEW = 1;
		public static final int EDIT = 2;
		public static final int DELETE = 3;
		public static final int CALENDAR = 0;
		public static final int FILE = 4;
		public static final int SHOWTRACK = 5;
		public static final int EDITTRACK = 6;
		public static final int SHARETRACK = 7;
		private int no;

		ButtonAction( final int argNo ) {
			super( "Button" );
			this.no = argNo;
		}

		public void actionPerformed( final ActionEvent e ) {
			// An empty entry is the default; only NEW uses it as it is.
			PlanningData changeData = new PlanningData();
			switch ( this.no ) {
			case CALENDAR:
				// The chooser opens at dialogDate, and the chosen date goes into the day, month
				// and year fields. The radio button is then deselected, so it acts like a push
				// button.
				JDateChooser cc = new JDateChooser( dialogDate, local );
				cc.setWindowTitle( local.getBundleStr( "planningDate" ) );
				JDateChooser.showDialog( cc );
				setDate( cc.getSelection() );
				JRadioButton but = (JRadioButton)e.getSource();
				if ( but != null ) {
					but.setSelected( false );
				}
				break;
			case FILE:
				// Only an approved choice with a non-empty canonical path changes the track field;
				// the radio button is deselected as in CALENDAR.
				BxpFileChooser chooser = new BxpFileChooser( PlanningView.this.planning.getPlanning() );
				BxpPanel.createExtChooser( chooser, 2 );
				JRadioButton but2 = (JRadioButton)e.getSource();
				if ( but2 != null ) {
					but2.setSelected( false );
				}
				try {
					if ( chooser.showOpenDialog( PlanningView.this, touchOptimized ) == JFileChooser.APPROVE_OPTION ) {
						String result = chooser.getSelectedFile().getCanonicalPath();
						if ( ( result != null ) && ( result.length() > 0 ) ) {
							PlanningView.this.trackTF.setText( result );
	 						PlanningView.this.trackTF.updateUI();
						}
					}
				}
				catch ( IOException ex ) {
					// getCanonicalPath can throw IOException; the message then names the selected
					// file.
					JOptionPane.showMessageDialog( PlanningView.this, local.getBundleStr( "errorNotFound" ) + chooser.getSelectedFile().getName(), "Error", JOptionPane.ERROR_MESSAGE );
				}
				break;
			case EDIT:
				if ( PlanningView.this.entries.getSelectedIndex() >= 0 ) {
					changeData = PlanningView.this.planning.entries.elementAt( PlanningView.this.entries.getSelectedIndex() );
					// this.no is EDIT, so editEntry removes the selected entry and inserts the
					// changed one in date order.
					editEntry( changeData, this.no );
				}
				else
					errorMessage();
				break;
			case DELETE:
				if ( PlanningView.this.entries.getSelectedIndex() >= 0 ) {
					Object[] message = new Object[ 1 ];
					message[0] = new JLabel( PlanningView.this.local.getBundleStr( "planningDelReally" ) );
					int ret = JOptionPane.showConfirmDialog( PlanningView.this, message, "Info", JOptionPane.OK_CANCEL_OPTION );
					if ( ret == JOptionPane.OK_OPTION ) {
						// Removes by the selected index, which matches the vector index, then
						// rebuilds the list and saves.
						PlanningView.this.planning.entries.removeElementAt( PlanningView.this.entries.getSelectedIndex() );
						updateListData( PlanningView.this.planning.entries );
						PlanningView.this.planning.savePlanning();
					}
				}
				else
					errorMessage();
				break;
			case NEW:
				// Mode NEW: the dialog opens with today's date and empty fields, and no entry is
				// removed.
				editEntry( changeData, this.no );
				break;
			case SHOWTRACK:
				if ( PlanningView.this.entries.getSelectedIndex() >= 0 ) {
					changeData = PlanningView.this.planning.entries.elementAt(	PlanningView.this.entries.getSelectedIndex() );
					showEntry( changeData );
				}
				else
					errorMessage();
				break;
			case EDITTRACK:
				if ( PlanningView.this.entries.getSelectedIndex() >= 0 ) {
					changeData = PlanningView.this.planning.entries.elementAt(	PlanningView.this.entries.getSelectedIndex() );
					editTrack( changeData );
				}
				else
					errorMessage();
				break;
			case SHARETRACK:
				if ( PlanningView.this.entries.getSelectedIndex() >= 0 ) {
					changeData = PlanningView.this.planning.entries.elementAt(	PlanningView.this.entries.getSelectedIndex() );
					String attachment= changeData.getGpstrack();
					try {
						// The track path is URL-encoded as UTF-8; if encoding throws, the raw path
						// is kept.
						attachment = URLEncoder.encode( attachment, "UTF-8" );
					}
					catch( Exception e1 ) {}
					// "%0A" is a percent-encoded line feed placed between the two parts of the
					// body; the subject is the entry name.
					String body   = settings.getBikerFirstname() + " teilt mit dir den Track " + changeData.getName() + "%0A- see attachment " + attachment;
					String subject= changeData.getName();
					Utils.sendEmail( subject, body, attachment );
				}
				else
					errorMessage();
				break;
			}
		}
	}

	/**
	 * Set the Calendar object
	 * 
	 * @param date
	 *            the date to set
	 */
	public void setDate( final Calendar date ) {
		// Calendar.MONTH is zero-based, so 1 is added for display. A clone goes into dialogDate,
		// so later changes to the caller's Calendar do not affect it.
		this.dayTF.setText( String.valueOf( date.get( Calendar.DATE ) ) );
		this.monthTF.setText( String.valueOf( date.get( Calendar.MONTH ) + 1 ) );
		this.yearTF.setText( String.valueOf( date.get( Calendar.YEAR ) ) );
		dialogDate = (Calendar)date.clone();
	}

	/**
	 * Set a date
	 * 
	 * @param argTok
	 *            the string of the date to set in DD.MM.YYYY format
	 */
	public void setDate( String argTok ) {
		// Day is the text before the first dot, month the text between the first and last dot, and
		// year the rest. For "dd.mm.yyyy" the dots are at 2 and 5, giving characters 0-1, 3-4 and
		// 6-9. A string without a dot makes indexOf return -1, and substring then throws.
		int fp = argTok.indexOf( "." );
		int lp = argTok.lastIndexOf( "." );

		this.dayTF.setText( argTok.substring( 0, fp ) );
		this.monthTF.setText( argTok.substring( fp + 1, lp ) );
		this.yearTF.setText( argTok.substring( lp + 1, argTok.length() ) );
		// dialogDate is rebuilt from the current time with year, month and day replaced; month
		// goes back to zero-based. The calendar chooser then opens on the parsed date.
		dialogDate = Calendar.getInstance();
		dialogDate.set( Calendar.YEAR, Integer.parseInt( this.yearTF.getText() ) );
		dialogDate.set( Calendar.MONTH, Integer.parseInt( this.monthTF.getText() ) - 1 );
		dialogDate.set( Calendar.DATE,  Integer.parseInt( this.dayTF.getText() ) );
	}

	/**
	 * Update the list of planning entries
	 */
	private void updateListData( final Vector<PlanningData> plaVec ) {
		int traceEntry = Trace.entry( 3, "PlanningDialog.updateListData()", "" );
		// One row text per entry in vector order, so row indices equal vector indices.
		Vector<String> tmp = new Vector<String>();
		PlanningData p;
		String elemStr;

		Enumeration<PlanningData> e = plaVec.elements();
		while ( e.hasMoreElements() ) {
			p = e.nextElement();
			// A row shows the date and name, then the comment in parentheses if present, then the
			// track's file name.
			elemStr = p.getDate() + " " + p.getName();
			if ( p.getComment() != null && p.getComment().length() > 0 ) {
				elemStr += " (";
				elemStr += p.getComment();
				elemStr += ")";
			}
			if ( p.getGpstrack() != null && p.getGpstrack().length() > 0 ) {
				elemStr += " ";
				// Keeps only the part after the later of the last "/" or the last backslash. For
				// "a/b\c.gpx", pos1 is 1 and pos2 is 3, which gives "c.gpx". A separator found
				// only at index 0 fails both "> 0" tests, so the full path is shown.
				int pos1 = p.getGpstrack().lastIndexOf( "/" );
				int pos2 = p.getGpstrack().lastIndexOf( "\\" );
				if ( pos1 > 0 && pos1 >= pos2 )
					elemStr += p.getGpstrack().substring( pos1 + 1 );
				else if ( pos2 > 0 && pos2 >= pos1 )
					elemStr += p.getGpstrack().substring( pos2 + 1 );
				else
					elemStr += p.getGpstrack();
			}
			Trace.out( 3, traceEntry, elemStr );
			tmp.addElement( elemStr );
		}
		this.entries.setListData( tmp );
		this.entries.updateUI();
		Trace.exit( traceEntry );
	}

	/**
	 * @param text
	 *            the string to reformat
	 * @return text formated
	 */
	private String format( String text ) {
		// Null or empty text becomes an empty string. Otherwise each semicolon is replaced by a
		// comma, so "a;b" becomes "a,b".
		if ( text != null && text.length() > 0 ) {
			if ( text.indexOf( ";" ) >= 0 )
				text = text.replace( ';', ',' );
		}
		else text = "";
		return text;
	}
}
