package de.dalvatec.datamodel;

/**
 * Trainingseintrag aus der CyclistsLog-/RunnersLog-Datenbank lesen.
 */
public class CyclLogRecord {

	/**
	 * This is the default buffer size used when no record length is given. readPDB always passes
	 * the real length.
	 */
	static final int DEF_LEN = 4096;
	
	public int condition = 0;		// Statusbyte des Eintrags
    public int categorie = 0;		// Datenbezeichnung (Cycle One, Cyc Two u.s.w.)
	public int mm = 1;				// Monat
	public int yy = 1;				// Jahr
	public int dd = 1;				// Tag
	public int distance = 0;		// Distanz
	public int km = 0;				// Bit 0x02 aus condition
	public int tmh = 0;				// Zeit im Format H:M:S
	public int tmm = 0; 
	public int tms = 0;
	public int commentlen = 0;		// Kommentarlaenge
	public int activity = 0;		// Aktivitaet
	public int heartrate = 0;		// Durchschnittspuls
	public int weight = 0;			// Koerpergewicht
	public int equipment = 0;		// Equipment (Einstellung aus dem Device)
	public int event = 0;			// Event (Einstellung aus dem Device)

	public String comment = "";		// Kommentar bei Cyclist
	public String name = "";

	//IDs abgebildet auf die Daten im Device
	public String catStr   = "";	// Cyc One, Cyc Two u.s.w.
	public String evtStr   = "";	// Event
	public String equStr   = "";	// Equipment
	public String actStr   = "";	// Aktivitaet
	
		
	byte[] buf = null;

	/**
	 * Default Konstruktor.
	 */
	CyclLogRecord() {
		this(CyclLogRecord.DEF_LEN);
	}
	
	/**
	 * Konstruktor bekommt als Parameter die Satzlaenge.
	 * 
	 * @param int len
	 * 			Satzlaenge
	 */
	CyclLogRecord(int len) {
		// The buffer is sized to the record length. encode reads fixed offsets up to 45 and the
		// comment from 46 onward.
		buf = new byte[len];
	}
	
	/**
	 * Ermittlet die Satzlaenge.
	 * 
	 * @return int
	 */
	public int length() {
		return buf.length;
	}
	
	/**
	 * Dekodiert den Buffer in die einzelnen Felder.
	 */
	public void encode() {
	
		// The method name says encode, but it parses buf into the fields. It must be called after
		// buf has been filled.
		condition = unsign(buf[0]);
		km = condition & 0x02;			
		mm = unsign(buf[1]);
		dd = unsign(buf[2]);
		// The year is stored as an offset from 1904. A byte of 98 gives 2002.
		yy = 1904 + unsign(buf[3]);
		
		// Distance is a big-endian 16-bit value: 0x01,0x2C gives 300.
		distance = unsign(buf[4]) * 256;
		distance += unsign(buf[5]);
		
		tmh = unsign(buf[6]);
		tmm = unsign(buf[7]);
		tms = unsign(buf[8]);

		//Name
		name = getText(buf, 9, 22);

		commentlen = unsign(buf[31]);		
		// Only the top two bits of byte 32 hold the activity, so the value is 0..3.
		activity = unsign(buf[32]) >>> 6;
		heartrate = unsign(buf[33]); 
		// Weight is stored with an offset of 20. A byte of 95 gives 75.
		weight   = unsign(buf[34]) - 20;   
		
		equipment = unsign(buf[36]) * 256;		   
		equipment += unsign(buf[37]);
	   
		//Equipment-IDs zusammenfassen.
		if (equipment == 6) {
			equipment = 4;
		} else
		if (equipment == 0 || equipment == 1) {
			equipment = 1;
		} else 
		if (equipment == 5) {
			equipment = 3;	
		} else
		//Ungueltige IDs zuruecksetzen.
		if (equipment > 1000) {
			equipment = 0;		
		}
		
		event = unsign(buf[38]) * 256;	    
		event += unsign(buf[39]);
		// Event IDs above 16 are treated as unset (0).
		if (event > 16) {
			event = 0;
		}

		//Kommentar
		comment = getText(buf, 46, commentlen);
				
	}

	/**
	 * Lesen eines Textes und konvertieren in einen String.
	 * 
	 * @param byte[] buf
	 * 			Buffer des Trainings Eintrag.
	 *
	 * @param int start
	 * 			Start Position im Buffer
	 * 			
	 * @param int len
	 * 			Max. Laenge des Textes
	 *  
	 * 
	 * @return String
	 * 		Text extrahiert aus dem Training
	 */
	private String getText(byte[] buf, int start, int len) {

		String text = "";
		
		// Reading stops early at a NUL or newline. Otherwise up to len bytes from start are read.
		for (int i = start; i < (start + len); i++) {
			if (buf[i] == '\0' || (char)buf[i] == '\n') {
				break;
			}
			text += (char)unsign(buf[i]);
		}
		
		return text;
	}

	/**
	 * Ein Byte von signed umwandeln nach unsigned.
	 * 
	 * @param byte b
	 * 		Byte, das konvertiert werden soll.
	 * 
	 * @return int
	 * 		Das konvertierte Byte.
	 */
	private int unsign(byte b) {
		int val = (int) b;
		// This maps a signed byte to 0..255, the same as b & 0xFF. For example -1 gives 255 and
		// -128 gives 128.
		if (val < 0) val = 128 - (val * -1) + 128;
		return val;
	}
		
}
