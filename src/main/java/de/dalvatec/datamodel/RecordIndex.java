package de.dalvatec.datamodel;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One entry of the record list of a PalmOS database file (PDB): where the record starts and its
 * attribute byte, whose low 4 bits hold the record's category.
 */
class RecordIndex {

	int fileOffset = 0;
	int attribute = 0;

	/**
	 * Reads the 8-byte entry: offset, attribute and the 3-byte unique ID, which is not needed.
	 */
	void read(RandomAccessFile in) throws IOException {
		fileOffset = in.readInt();
		// The attribute is read unsigned, so it is 0 to 255.
		attribute = in.readUnsignedByte();
		in.skipBytes(3);
	}
}
