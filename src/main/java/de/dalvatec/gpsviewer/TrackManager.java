/*
 * Loads a track from a file and picks the reader by extension. CSV files first open a field
 * selection dialog, then TrackReader reads them with the chosen columns. CDM files are imported as
 * a tour whose points are copied into a new Track, and any other file goes to TrackReader's
 * default read. On any exception the stack trace is printed, an error dialog appears when a parent
 * frame exists, and the empty or partly filled track is returned.
 */
package de.dalvatec.gpsviewer;

import de.dalvatec.filter.ImportTours;
import de.dalvatec.gps.FieldSelector;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TrackManager {
	private Settings settings;
	private Localizer local;
	private JFrame parent;
	
	public TrackManager(JFrame parent, Settings settings, Localizer local) {
		this.parent = parent;
		this.settings = settings;
		this.local = local;
	}

	public Track readTrackFromFile(String trackName, boolean overlay) {
		Track addTrack = new Track();
		try
		{
			// decide import method
			 
			if (trackName.toLowerCase().lastIndexOf(".csv") > 0 && trackName.toLowerCase().lastIndexOf(".csv") >= trackName.lastIndexOf(".")) {					
				String[] fields = local.getBundleStr("fieldnames").split(",");
				String[] fieldNo = local.getBundleStr("fieldselection").split(",");
				String[] fieldsOut = local.getBundleStr("fieldnamesknown").split(",");
				FieldSelector fs = new FieldSelector(local.getBundleStr("fieldtitle"), fields, fieldNo, fieldsOut);
				fs.getUserInput();
				addTrack = TrackReader.read(trackName, fs.getSelectedFields());
			}
			else if (trackName.toLowerCase().lastIndexOf(".cdm") > 0 && trackName.toLowerCase().lastIndexOf(".cdm") >= trackName.lastIndexOf(".")) {				
				ImportTours imptur = new ImportTours(settings);
				imptur.readCdm(trackName);
				Tour tur = imptur.getImportAsTour();
				addTrack.setName(tur.getName());
				Vector<TrackPoint> tps = tur.getDataSet();
				for (int i = 0; i<tps.size(); ++i)
					addTrack.addTrackPt(tps.elementAt(i));
				// Returns straight away with the copied tour points and tour name.
				return addTrack;
			}
			else {
				addTrack = TrackReader.read(trackName);
			}
		}		
		catch (Exception e) {
			e.printStackTrace();
			if (parent != null) {
				JOptionPane.showMessageDialog(parent,
	    			local.getBundleStr("errorNotFound")+": "+trackName, "Error", JOptionPane.ERROR_MESSAGE);
			}
	    }
		return addTrack;
	}

}
