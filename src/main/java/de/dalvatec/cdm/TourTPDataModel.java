/*
 * Builds a table model with one row per track point of a tour. Each row holds the point's time,
 * distance, altitude, gradient, pulse, speed, power, cadence, temperature and position, plus any
 * marker that falls on it. The constructor derives headers from the given column names, then walks
 * the data set in order. It passes each point with its successor's time so addRowToTPDataModel can
 * match markers to the interval between the two. The formatters are fields shared by all rows, and
 * the number format's decimal digits are reset before each value.
 */
package de.dalvatec.cdm;

import de.dalvatec.tour.Marker;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Basisklasse Tablemodel für die Tabelle mit den Trackpunktdaten der Tour
 */
public class TourTPDataModel extends DefaultTableModel {

	private static final long serialVersionUID = 8772538061353892805L;
	
	private int columnCount;
	private Tour tour;
    private DateFormat df;
	private SimpleDateFormat sdf;
	private NumberFormat nf;

	public TourTPDataModel(Tour tour, String [] columnName) {
		int tpNextTime;
		
		this.columnCount = columnName.length;
		this.tour = tour;
        df = java.text.DateFormat.getTimeInstance(java.text.DateFormat.MEDIUM,  Locale.GERMAN);
		sdf = new SimpleDateFormat("D' 'HH':'mm':'ss", Locale.GERMAN);
		nf = NumberFormat.getNumberInstance(Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        
		for(int i=0; i<columnCount; i++)
			addColumn(columnName[i].substring(0, columnName[i].lastIndexOf("<br>")));
		
		for(int i=0; i<tour.getDataSet().size(); i++) {
			TrackPoint tp = (TrackPoint)tour.getDataSet().get(i);
			TrackPoint tpNext;
			if(i<tour.getDataSet().size()-1) {
				tpNext = (TrackPoint)tour.getDataSet().get(i+1);
				tpNextTime = tpNext.getTime();
			} else {
				tpNext = (TrackPoint)tour.getDataSet().get(i);
				// The last point has no successor, so its marker window spans one second.
				tpNextTime = tpNext.getTime()+1;				// Wert des letzten Punktes + 1 s.
			}
			addRowToTPDataModel(tp, tpNextTime);
		}
	}

	/**
	 * Erzeugt eine neue Zeile fuer den DefaultTableModel mit den Punktdaten
	 * @param tp
	 * @param tpNextTime
	 */
	public void addRowToTPDataModel(TrackPoint tp, int tpNextTime) {
		int time = 0, timeMark = 0, timeMarkDelta = 0;
		String dateTimeInst = "";
		String markType = "";
		String markDesc = "";
		
		// Neue Spalten muessen an einige Stellen angepasst werden,
		// da jede Spalte fuer sich behandelt wird:
		Vector<Object> rowData = new Vector<Object>(columnCount);
		
		// Running row number starting at 1, stored as text.
		rowData.add(String.valueOf(getRowCount()+1));
		
		// Uhrzeit formatieren:
		time = tp.getTime();
		// Times under one day print as clock time; longer ones print day of year and clock time of
		// the time less one day, so 90000 s gives 1 01:00:00. GMT keeps both free of any zone
		// offset.
		if(time<86400)
			dateTimeInst = df.format(new Date((long) (time * 1000)));
		else
			dateTimeInst = sdf.format(new Date((long) ((time-86400) * 1000)));
		rowData.add(dateTimeInst);

		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		// Metres to kilometres with two decimals; the US locale gives a point as decimal
		// separator.
		rowData.add(nf.format(tp.getDist()/1000.0f));
		rowData.add(new Integer(tp.getAlt()));
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);
		rowData.add(nf.format(tp.getGrad()*100));
		rowData.add(String.valueOf(tp.getPulse()));
		// Metres per second times 3.6 gives km/h.
		rowData.add(nf.format(tp.getSpeed()*3.6f));	// Speed
		rowData.add(String.valueOf(tp.getPower()));
		rowData.add(new Integer(tp.getCadence()));
		rowData.add(new Integer(tp.getTemp()));
		nf.setMinimumFractionDigits(7);
		nf.setMaximumFractionDigits(7);
		rowData.add(nf.format(tp.getLat()));
		rowData.add(nf.format(tp.getLon()));
		
		// Ueberpruefen ob zu diesem Punkt eine Markierung im Tourprofil vorhanden ist
		// Dies kann durch den Vergleich der Zeiten von Mark und Daten erfolgen 

		if(tour.getMarker().size()!=0) {
			boolean conditionTime = false;
			
			for(int i=0; i<tour.getMarker().size(); i++) {
				Marker mark = (Marker)tour.getMarker().get(i);
				timeMark = mark.getTime();
				
				// A marker belongs to this row when its time lies in [time, tpNextTime). The first
				// match wins and keeps its offset in seconds after the point; with no match, type
				// and text stay empty and the offset stays 0.
				conditionTime = timeMark>=time & timeMark<tpNextTime;
				if(conditionTime) {	// Zeitpunkte stimmen ueberein
					markType = mark.getTypeDesc();
					markDesc = mark.getDesc();
					timeMarkDelta = timeMark - time;
					break;
				} else
					timeMarkDelta = 0;
					
			}
		}
		rowData.add(markType);
		rowData.add(markDesc);
		rowData.add(new Integer(timeMarkDelta));
		
		addRow(rowData);
	}

	/**
	 * Tabelle loeschen
	 */
	public void clear() {
		try {
			int rowCount = getRowCount();
			if (rowCount > 0) {
				// Rows are removed from the end so the remaining indices stay valid; errors are
				// printed, not rethrown.
				for (int i = rowCount - 1; i >= 0; --i) {
					removeRow(i);
				}
				
				fireTableRowsDeleted(0, rowCount-1);
			}		
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);
		}
	}
	
	public boolean isCellEditable(int row, int col) {
		// By row layout these are altitude, cadence, temperature, marker type and marker text.
		return col == 3 | col == 8 | col == 9 | col == 12 | col == 13;
	}

    public Class<?> getColumnClass(int num) {
        // The class is read from row 0, so the model needs at least one row; altitude, cadence,
        // temperature and offset report Integer and the rest String.
        Object obj = this.getValueAt(0, num);
        return obj.getClass();
    }
    
	public void setValueAt(Object obj, int row, int col) {
		setValueAt(obj, row, col, true);
	}

	@SuppressWarnings("unchecked")
	public void setValueAt(Object obj, int row, int col, boolean fire) {
		// Writes straight into the row vector; with fire false no change event is sent, so callers
		// can batch several cells and notify once.
		Vector<Object> v = (Vector<Object>)dataVector.elementAt(row);
		v.setElementAt(obj, col);
		if(fire==true)
			fireTableCellUpdated(row, col);
	}

}
