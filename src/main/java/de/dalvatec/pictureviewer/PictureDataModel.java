package de.dalvatec.pictureviewer;

import de.dalvatec.picture.Picture;

import java.awt.Component;

/**
 * The pictures of an album and the picture actually shown.
 */
public interface PictureDataModel {

	/** @return index of the picture shown, -1 for none */
	public int getActualPic();

	/**
	 * The index is stored as given without a range check, so callers pass -1 or a valid position.
	 */
	public void setActualPic(int idx);

	public Picture getPictureAt(int idx);

	public int getPictureSize();

	/** reads an album (XML) and replaces the pictures
	 * @param albumFile the album
	 * @param parent the parent component or null
	 */
	public void readPictures(String albumFile, Component parent);

	/** writes the album */
	public void savePictures();

	/** @return the folder of the album, the picture files are relative to it */
	public String getAlbumPath();

	public void addPicture(Picture pic);

	/**
	 * An actual index past the new end moves to the last picture, or to -1 when none remain.
	 */
	public void removePicture(int idx);

	/** moves a picture to another position */
	public void movePicture(int from, int to);
}
