/*
 * Reads maintenance entries from a semicolon-separated text file, or from an "http:" URL, into a
 * list of MaintenanceData, renames equipment inside those entries, and writes the list back in the
 * same field order it parses. The constructor builds the default file path from the data directory
 * and a localized file name, then reads that file into entries. The static fields maintenance and
 * local are shared by every instance, so the most recently constructed instance decides which file
 * saveMaintenance() and updateEquip() write to.
 */
package de.dalvatec.datamodel;

import de.dalvatec.resource.Localizer;
import de.dalvatec.util.Trace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Maintenance-Datenmodel.
 */
public class Maintenance {

	static String maintenance; 						//Wartungsdaten
	
	public List<MaintenanceData> entries;

    private static Localizer local;
	
	private final String EQUIPSEP = "/";			//Equipment Seperator
	
	
	/**
	 * Konstruktor.
	 * 
	 * @param Localizer argLocal
	 * @param String dataDirectory
	 */
	public Maintenance(Localizer argLocal, String dataDirectory) {
		
		local = argLocal;

	    //Wartungs-Daten
	    maintenance   = dataDirectory + File.separator + local.getBundleStr("maintenancefile");
	
	    // maintenance must be set first, because readMaintenance compares its argument with it to
	    // decide whether to create a missing file.
	    entries = readMaintenance(maintenance);
	}
	
	/**
	 * Liefert den Equipment Namen ohne Seperator Inhalte zurueck.
	 * 
	 * @paramm String argName
	 * 			Equipment Name
	 * 
	 * @return String
	 * 			Teil vor dem Seperator, i.d.R. der eigentliche Name.
	 */
	private String getEquipBaseName(String argName){
		
		// A separator at index 0 keeps the whole name: "Bike/2010" gives "Bike", but "/x" stays
		// "/x".
		int pos = argName.indexOf(EQUIPSEP);
		if (pos > 0) {
			return argName.substring(0, pos);
		}
		
		return argName;
	}	
	
	/**
	 * Einlesen der Wartungsdatei.
	 * 
	 * @param String filename
	 * 		Dateiname der Wartungsdatei
	 */
	public List<MaintenanceData> readMaintenance(String filename) {
		
		List<MaintenanceData> result = new ArrayList<MaintenanceData>();

		try {

			BufferedReader br;
			
			//Pruefen ob ein Server oder lokale Datei genutzt wird.
			if (filename.startsWith("http:")) {
				// Only names beginning with "http:" are opened as a URL; every other name is
				// opened as a local file path.
				URL url = new URL(filename);
				URLConnection conn = url.openConnection();
				br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			} else {
				FileInputStream source = new FileInputStream(filename);
				br = new BufferedReader(new InputStreamReader(source));
			}
			
			String line;			
				
			while ((line = br.readLine()) != null) {
					
				MaintenanceData mtn = new MaintenanceData();
									
				//Daten auslesen
				StringTokenizer strTok = new StringTokenizer(line,";");
				
				// StringTokenizer skips empty fields, so "1.2.2010;;Chain" gives equip "Chain"
				// with no reason. A bad number makes Integer.valueOf throw, which skips only this
				// line.
				try {
						
					if (strTok.hasMoreTokens()) {
						mtn.date = strTok.nextToken();
					}
					
					if (strTok.hasMoreTokens()) {
						mtn.equip = strTok.nextToken();
					}
					
					if (strTok.hasMoreTokens()) {
						mtn.reason = strTok.nextToken();
					}
					// reason starts as "", so trimming is fine when the field is absent.
					mtn.reason = mtn.reason.trim();
					
					if (strTok.hasMoreTokens()) {
						mtn.comment = strTok.nextToken();
						mtn.comment = mtn.comment.trim();
					}
					
					//Ab hier noch optional
					if (strTok.hasMoreTokens()) {
						// Fields five to seven are optional; a four-field line keeps type
						// MAINTENANCE, active true and distance 0.
						mtn.setType(Integer.valueOf(strTok.nextToken()));
					}
					
					if (strTok.hasMoreTokens()) {
						// Any token other than exactly "true", including "TRUE", marks the entry
						// inactive.
						if ("true".equals(strTok.nextToken())){
							mtn.setActive(true);
						} else {
							mtn.setActive(false);
						}
					}
					
					if (strTok.hasMoreTokens()){
						mtn.setDistance(Integer.valueOf(strTok.nextToken()));
					}
										
					result.add(mtn);
					
				} catch (Exception e) {
					// I/O exceptions go on to the outer handlers and end the read; any other
					// exception only drops the current line.
					if (   (e instanceof FileNotFoundException)
						|| (e instanceof IOException)) {
						throw e;
					}
					//else use next line				
					System.err.println("Invalid Entry from " + mtn.date);
				}
				
			}
						
			br.close();
								
		} catch (FileNotFoundException f) {
			
			//Neu anlegen
			if (filename.equals(maintenance)) {
				// A missing default file is created by saving the still-empty result. Any other
				// missing file is only logged.
				saveMaintenance(filename, result);
			} else {
				System.err.println("FileNotFound: " + filename);	
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, 
					local.getBundleStr("errorRead") + ": " + maintenance, 
					"Error", 
					JOptionPane.ERROR_MESSAGE);						
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, 
					local.getBundleStr("errorRead") + ": " + maintenance, 
					"Error", 
					JOptionPane.ERROR_MESSAGE);			
		}

		// After a failure, the entries parsed so far are returned, possibly none.
		return result;
	
	}
	
	/**
	 * Update der Wartungsdatei
	 * 
	 * @param String oldName
	 * 			Alter Name des Equipments.
	 * 
	 * @param String newName
	 * 			Neuer Name des Equipments.
	 */
	public void updateEquip(String oldName, String newName) {
	
		int traceEntry = Trace.entry(3,"Maintenance.updateEquip()",newName);

		//Kein Handling fuer Remove
		if (newName.equals("@DEL")) {
			// "@DEL" leaves the entries unchanged and saves nothing.
			return;
		}

		String oldBaseName = getEquipBaseName(oldName);
		String newBaseName = getEquipBaseName(newName);
		
		for (int i = 0; i < entries.size(); i++) {
		
			// Both names are compared as base names. Renaming "Bike/A" to "Racer/B" sets every
			// entry whose equip is "Bike" to "Racer". The whole list is saved even when nothing
			// matched.
			if (entries.get(i).equip.equals(oldBaseName)) {
				Trace.out(3,traceEntry,"update successful from " + oldName + " to " + newName);
				entries.get(i).equip = newBaseName;
			}
			
		}
		saveMaintenance(maintenance, entries);		
		
		Trace.exit(traceEntry);
	}

	/**
	 * Speichern der aktuellen Wartungsdatei.
	 */
	public void saveMaintenance() {
		saveMaintenance(maintenance, entries);
	}
	
	/**
	 * Speichern der Wartungsdatei.
	 * Alle Wartungseintraege werden in eine Textdatei gespeichert.
	 * 
	 * @param String filename
	 * 			Name der Datei.
	 * 
	 * @param List<MaintenanceData> mtnEntries
	 * 			Wartungseintraege.
	 */
	public void saveMaintenance(String filename, List<MaintenanceData> mtnEntries) {
		
		int traceEntry = Trace.entry(3,"Maintenance.saveMaintenance()","");
		
		BufferedWriter out = null;
		try {
			// FileOutputStream replaces the file's contents. Each entry becomes one line:
			// date;equip;reason;comment;type;active;distance.
			FileOutputStream dest = new FileOutputStream(filename);
			out = new BufferedWriter(new OutputStreamWriter(dest));
					
			for (MaintenanceData entry : mtnEntries) {
								
				out.write(entry.date);
				out.write(";");
				out.write(entry.equip);
				out.write(";");
				
				// An empty reason or comment is written as one space, because the tokenizer would
				// otherwise drop the empty field and shift later fields on reread. Trimming on
				// read turns it back into "".
				if (entry.reason.length() > 0) {
					out.write(entry.reason);
				} else {
					out.write(" ");
				}
				out.write(";");
				
				if (entry.comment.length() > 0) {
					out.write(entry.comment);
				} else {
					out.write(" ");
				}
				out.write(";");
				
				out.write(String.valueOf(entry.getType()));
				out.write(";");
				
				if (entry.isActive()) {
					out.write("true");
				} else {
					out.write("false");
				}
				out.write(";");
				
				out.write(String.valueOf(entry.getDistance()));

				out.newLine();
				
			}

			out.close();

		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, 
						                  local.getBundleStr("errorWrite") + ": " + maintenance, 
						                  "Error", 
						                  JOptionPane.ERROR_MESSAGE);
		}
		
		Trace.exit(traceEntry);
	}
}
