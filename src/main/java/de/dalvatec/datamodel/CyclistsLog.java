package de.dalvatec.datamodel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Datenmodel fuer CyclistsLog- und RunnersLog-Eintraege.
 */
class CyclistsLog {

	/**
	 * These are the array sizes for the lookup tables filled from the AppInfo block. The IDs
	 * decoded from records index into them.
	 */
	final int NUM_CAT = 16;
	final int NUM_ACT =  8;
	final int NUM_EVT = 15;
	final int NUM_EQU = 15;

	public String[] categories;
	public String[] activities;
	public String[] events;
	public String[] equipments;

	public Vector entries = new Vector();

	private String selActivity;
		
	
	/**
	 * Konstruktor.
	 * 
	 * @param String activ
	 * 		Aktivitaet
	 */
	CyclistsLog(String activ) {
		selActivity = activ;
		categories = new String[NUM_CAT];
		activities = new String[NUM_ACT];
		events = new String[NUM_EVT];
		equipments = new String[NUM_EQU];
		
		// Every slot starts as "" so lookups for slots that are never read yield an empty name,
		// not null.
		for (int i = 0; i < NUM_CAT; i++) {
			categories[i] = "";
		}
	
		for (int i = 0; i < NUM_ACT; i++) {
			activities[i] = "";
		}	
		
		for (int i = 0; i < NUM_EVT; i++) {
			events[i] = "";
		}		
	
		for (int i = 0; i < NUM_EQU; i++) {
			equipments[i] = "";
		}		
	}
	

	/**
	 * Einlesen der Trainingsdatei (PDB).
	 * 
	 * @param String filename
	 * 		Name der PDB-Datei
	 * 
	 * @return int 
	 * 		0 bei Erfolg, -1 bei ungueltiger Datei oder Lesefehler, -2 wenn die Datei fehlt
	 */
	int readPDB(String filename) {
		try {
		   RandomAccessFile		fin = null;
		   fin = new RandomAccessFile(filename, "r");		

		   // Header Block lesen
		   DatabaseHeader pdbHeader = new DatabaseHeader();
		   pdbHeader.read(fin);
		   // Only these two database names are accepted. Any other file returns -1 before records
		   // are read.
		   if(!pdbHeader.name.equals("CyclistsLogDB") && !pdbHeader.name.equals("RunnersLogDB")) {
			   return -1;
		   }
	   
		   // Index Eintraege lesen
		   RecordIndex[] ri = new RecordIndex[pdbHeader.numRecords];
		   for(int i=0;i<pdbHeader.numRecords;i++) {
			   ri[i] = new RecordIndex();
			   ri[i].read(fin);
		   }
	   
		   // read Index of application's category block
		   fin.readShort(); // Dummy read
	   
		   // read Application's AppInfo Block from file
		   readAppInfo(fin, pdbHeader.appInfoID);
	   
		   // read records one by one
		   fin.seek(ri[0].fileOffset);
		   for(int i=0;i<pdbHeader.numRecords;i++) {
			   // read raw data
			   int		recLen;
			   // Each record's length is the gap to the next record's offset. The last record runs
			   // to the end of the file. Example: offsets 100 and 160 give a length of 60.
			   if (i == (ri.length-1) ) {
				   recLen = ((int)fin.length()) - ri[i].fileOffset;
			   } else {
				   recLen = ri[i+1].fileOffset - ri[i].fileOffset;
			   }
			   fin.seek(ri[i].fileOffset);
			   CyclLogRecord record = new CyclLogRecord(recLen);
			   fin.read(record.buf);
			   // decode record
			   record.encode();
	   
			   // decode category
			   record.categorie = ri[i].attribute & 0x0F;
			   record.catStr = categories[record.categorie];
		  
			   // decode activity
			   record.actStr = activities[record.activity];
		 
			   // decode event
			   record.evtStr = (record.event < events.length) ? events[record.event] : "";

			   // decode equipment
			   if (record.equipment == 14) {
				   record.equipment = 5;
			   }

			   if (record.equipment == 16) {
				   record.equipment = 7;
			   }
	   
			   if (record.equipment == 15) {
				   record.equipment = 6;
			   }

			   if (record.equipment == 17) {
				   record.equipment = 8;
			   }

		       record.equStr = equipments[record.equipment];
		   
			   //Daten fuer Laufen vor 2002 und >1000m ignorieren
			   if (!record.actStr.equals("Laufen") 
				     || record.yy >= 2002
				     || record.distance <= 1000) {

			   	   //Laufen-Trainings, welche nicht Brooks ADR.6 sind, auf Adidas Supernova setzen.
		           if (   record.actStr.equals("Laufen")
		        	   && !record.equStr.equals("Brooks ADR.6")) {
		        	   
		        	   record.equStr = "Adidas Supernova";
		           }
		           
				   entries.addElement(record);
			   }
			   
		   }
		   fin.close();
	   } catch (FileNotFoundException e) {
			   System.err.println("File not found!");
			   return -2;
	   } catch (IOException e) {
			   System.err.println("File read error!");
 	           return -1;
	   }
	   return 0;	
	}

	/**
	 * Einlesen des App Info Block fuer Kategorien, Events, Equipment und Aktivittaeten.
	 * 
	 * @param RandomAccessFile in
	 * 			Trainings Datei.
	 * 
	 * @param address
	 * 			Adresse in der Datei fuer den Infoblock.
	 */
	private void readAppInfo(RandomAccessFile in, int address) {
		try {
			//Kategorien
			int offset = 2;
			// There are 16 category names, each in a 16-byte slot starting 2 bytes into the
			// AppInfo block.
			for(int i=0;i<NUM_CAT;i++) {
				in.seek(address+offset);
				categories[i] = getText(in);
				offset += 16;
			}
			   
			//Equipment
			offset  = 276;
			in.seek(address+offset);
			// Slot 0 stays empty. Names for slots 1..14 follow in 16-byte steps from offset 276.
			equipments[0] = "";
			for(int i=1;i<NUM_EQU;i++) {
				in.seek(address+offset);
				equipments[i] = getText(in);
				offset += 16;
			}
			   
			//Aktivitaeten
			offset = 0x0332; // 818
			in.seek(address+offset);
			for(int i=1;i<NUM_ACT;i++) {			   
				in.seek(address+offset);
				// The text of the second stored slot goes to activities[0], and activities[2] is
				// fixed. activities[1] and [3..7] take their own slots.
				if (i == 2) { //Text an activities[0], activities[2] fest auf "Bike"
					activities[0] = getText(in);
					activities[2] = "Bike";
				} else {
					activities[i] = getText(in);
				}
				offset += 16;
			}
		
			//Events
			offset = 0x04D2; // 1234
			in.seek(address+offset);
			events[0] = "";
			// Event names use 13-byte slots, not 16. Slot 0 stays empty.
			for(int i=1;i<NUM_EVT;i++) {
				in.seek(address+offset);
				events[i] = getText(in);
				offset += 13;
			}
		} catch (IOException e) {
			System.err.println("IOException while reading AppInfo Block");
		}
	}
	   
	/**
	 * Text bis zum naechsten Nullbyte aus der uebergebenen Datei lesen,
	 * Zeilenumbrueche werden uebersprungen.
	 * 
	 * @return String
	 * 		Liefert die Textzeile zurueck.
	 */
	public String getText(RandomAccessFile in) {
	
		String buf = "";
		int b;
		try {
			do {			
				b  = in.readUnsignedByte();
				// Newlines are dropped but reading continues. Only a NUL, end of file or an I/O
				// error ends the text.
				if (b != 0 && (char)b != '\n') {
					buf += (char)b; 
				}
			} while (b != 0);
		} catch (IOException e) {
			return buf;
		}
		return buf;
	}
}
