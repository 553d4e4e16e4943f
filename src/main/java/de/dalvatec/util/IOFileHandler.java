package de.dalvatec.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers: copy a file or a directory tree, delete a directory tree and pack files into a
 * zip file.
 */
public class IOFileHandler {

	private static Logger logger = Logger.getLogger(IOFileHandler.class.getName());

	private IOFileHandler() {
	}

	/**
	 * Copies a file. An existing target file is replaced; a target that is a directory receives a
	 * copy under the same file name.
	 *
	 * @param from path of the source file
	 * @param to path of the target file or directory
	 * @throws IOException if the source cannot be read or the target cannot be written
	 */
	public static void copyFile(String from, String to) throws IOException {
		File source = new File(from);
		File target = new File(to);
		if (target.isDirectory()) {
			// Without this, Files.copy would try to replace the directory itself instead of
			// copying into it.
			target = new File(target, source.getName());
		}
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Copies a directory with all its content to the target directory, which is created if
	 * missing. A source that is a file is copied as by {@link #copyFile(String, String)}.
	 *
	 * @param srcDir directory to copy
	 * @param dstDir directory that receives the content of srcDir
	 * @throws IOException if a file cannot be copied or a directory cannot be created
	 */
	public static void copyFiles(String srcDir, String dstDir) throws IOException {
		File source = new File(srcDir);
		if (!source.isDirectory()) {
			copyFile(srcDir, dstDir);
			return;
		}
		File target = new File(dstDir);
		// mkdirs also creates missing parents. False with no directory present means creation
		// failed.
		if (!target.isDirectory() && !target.mkdirs()) {
			throw new IOException("Cannot create directory " + dstDir);
		}
		String[] names = source.list();
		for (int i = 0; i < names.length; i++) {
			// Each entry recurses: subdirectories go into a subdirectory of the same name, and
			// files go through copyFile.
			copyFiles(srcDir + File.separator + names[i], dstDir + File.separator + names[i]);
		}
	}

	/**
	 * Deletes a directory with all its content.
	 *
	 * @param directory directory to delete
	 * @return true if the directory is gone afterwards
	 */
	public static boolean deleteDirectory(String directory) {
		File dir = new File(directory);
		// listFiles returns null if dir is missing or is no directory; then only dir itself is
		// deleted.
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					// Content goes before its directory, because File.delete removes only empty
					// directories. A failed deletion inside makes dir.delete fail.
					deleteDirectory(files[i].getPath());
				} else {
					files[i].delete();
				}
			}
		}
		// A directory that did not exist counts as deleted.
		return dir.delete() || !dir.exists();
	}

	/**
	 * Packs files into a zip file. The names are paths relative to baseDir and become the entry
	 * names; a name without an existing file is logged and left out.
	 *
	 * @param zip zip file to write, replaced if it exists
	 * @param names file names relative to baseDir
	 * @param baseDir directory the names are relative to
	 * @throws IOException if the zip file cannot be written or a file cannot be read
	 */
	public static void zip(File zip, HashSet<String> names, File baseDir) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			// A HashSet has no order, so the order of the entries in the zip can vary.
			for (String name : names) {
				File file = new File(baseDir, name);
				if (!file.isFile()) {
					logger.info("File for ZIP not found: " + file.getPath());
					continue;
				}
				// Entry names use '/' on every platform, e.g. "a\b.txt" on Windows becomes
				// "a/b.txt".
				out.putNextEntry(new ZipEntry(name.replace(File.separatorChar, '/')));
				Files.copy(file.toPath(), out);
				out.closeEntry();
			}
		} finally {
			// Closing in finally also releases the file when an entry fails; close writes the zip
			// directory.
			out.close();
		}
	}
}
