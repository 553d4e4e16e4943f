package de.dalvatec.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for the file choosers: it accepts directories and the files whose extension is one
 * of the added extensions, in any case. The description shows the extensions in brackets, e.g.
 * "CSV file (.csv)"; ExportTours appends the bracketed text to a file name typed without
 * extension.
 */
public class PgmFileFilter extends FileFilter {

	/** extensions in lower case, without the dot */
	private ArrayList<String> extensions = new ArrayList<String>();

	private String description = "";

	public PgmFileFilter() {
	}

	/**
	 * Adds an extension, e.g. "gpx"; a filter may hold several.
	 *
	 * @param extension extension without the dot
	 */
	public void addExtension(String extension) {
		// Stored in lower case so that accept() can match any case with a plain contains().
		extensions.add(extension.toLowerCase(Locale.ENGLISH));
	}

	/**
	 * @param description text shown in the chooser, without the extensions
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 rejects names without a dot and names whose only dot is the first character,
		// such as ".gpx".
		return dot > 0 && extensions.contains(name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
	}

	/**
	 * @return the description followed by the extensions, e.g. "Web page (.htm, .html)"
	 */
	@Override
	public String getDescription() {
		// With no extension added the result is the description followed by " ()".
		StringBuilder buf = new StringBuilder(description).append(" (");
		for (int i = 0; i < extensions.size(); i++) {
			if (i > 0) {
				buf.append(", ");
			}
			// Two extensions "htm", "html" give " (.htm, .html)".
			buf.append('.').append(extensions.get(i));
		}
		return buf.append(')').toString();
	}
}
