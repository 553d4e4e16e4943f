package de.dalvatec.gps;

/**
 * Reads comma-separated track files whose columns the user named in the FieldSelector dialog
 * (args: the names of bundle fieldnamesknown in column order, "" for a column to skip). The
 * known names are those of TextWriter; without args the columns are lat,lon,alt,date,time as in
 * a Fugawi text file.
 */
public class CSVReader extends TextReader {

	public CSVReader() {
		// Only the "csv" argument sets this reader apart from its TextReader base.
		super("csv");
	}
}
