/*
 * Holds an album's pictures in memory along with the index of the one shown. readPictures builds
 * each Picture from one hashtable that PictureReader returns, relative to the album's folder.
 * savePictures turns the pictures back into hashtables and writes them to the file of the last
 * read.
 */
package de.dalvatec.pictureviewer;

import de.dalvatec.picture.Picture;
import de.dalvatec.picture.PictureReader;
import de.dalvatec.picture.PictureWriter;

import java.awt.Component;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The pictures of an album file (read by PictureReader, written by PictureWriter).
 */
public class PictureData implements PictureDataModel {
	private Vector<Picture> pictures = new Vector<Picture>();
	/**
	 * -1 means no picture is shown; readPictures resets it to 0, or to -1 for an empty album.
	 */
	private int actualPic = -1;
	private String albumFile = "";
	private String albumPath = "";

	public int getActualPic() {
		return actualPic;
	}

	public void setActualPic(int idx) {
		actualPic = idx;
	}

	public Picture getPictureAt(int idx) {
		return pictures.get(idx);
	}

	public int getPictureSize() {
		return pictures.size();
	}

	/** reads an album; the first picture becomes the actual one
	 * @param argAlbumFile the album
	 * @param parent not used
	 */
	public void readPictures(String argAlbumFile, Component parent) {
		albumFile = argAlbumFile;
		// Taking the absolute file first gives a folder even for a bare name such as "album.xml".
		albumPath = new File(argAlbumFile).getAbsoluteFile().getParent();
		pictures.clear();
		Vector<Hashtable<String, String>> pictureHash = new PictureReader(albumFile).read();
		for (int i = 0; i < pictureHash.size(); i++) {
			pictures.add(new Picture(albumPath, pictureHash.get(i)));
		}
		actualPic = pictures.isEmpty() ? -1 : 0;
	}

	public void savePictures() {
		Vector<Hashtable<String, String>> pictureHash = new Vector<Hashtable<String, String>>();
		for (int i = 0; i < pictures.size(); i++) {
			pictureHash.add(pictures.get(i).getHashtable());
		}
		new PictureWriter(albumFile).write(pictureHash);
	}

	public String getAlbumPath() {
		return albumPath;
	}

	public void addPicture(Picture pic) {
		pictures.add(pic);
	}

	public void removePicture(int idx) {
		pictures.remove(idx);
		// Keeps the index in range. With 3 pictures shown at 2, removing index 2 leaves 1;
		// removing the only picture leaves -1.
		if (actualPic >= pictures.size()) {
			actualPic = pictures.size() - 1;
		}
	}

	public void movePicture(int from, int to) {
		// The index "to" counts in the list after removal, so moving 0 to 2 turns [a,b,c] into
		// [b,c,a].
		pictures.insertElementAt(pictures.remove(from), to);
	}
}
