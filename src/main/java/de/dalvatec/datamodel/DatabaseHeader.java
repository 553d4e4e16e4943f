package de.dalvatec.datamodel;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Header of a PalmOS database file (PDB) as CyclistsLog reads it: the database name, the file
 * offset of the AppInfo block and the number of records, whose index entries follow the header.
 */
class DatabaseHeader {

	String name = "";
	int appInfoID = 0;
	int numRecords = 0;

	/**
	 * Reads the 78-byte header from the start of the file. The name is a zero-terminated text in
	 * a 32-byte field; attributes, version, the three dates and the modification number lie
	 * between it and the AppInfo offset, sort info, type, creator, ID seed and next record list
	 * between that and the record count.
	 */
	void read(RandomAccessFile in) throws IOException {
		byte[] buf = new byte[32];
		in.readFully(buf);
		int len = 0;
		// Without a zero byte, the name is all 32 bytes.
		while (len < buf.length && buf[len] != 0)
			len++;
		// ISO-8859-1 turns each byte into exactly one character.
		name = new String(buf, 0, len, "ISO-8859-1");
		// This skips attributes (2 bytes), version (2), three dates (12) and the modification
		// number (4): 20 bytes.
		in.skipBytes(20);
		appInfoID = in.readInt();
		// This skips sort info, type, creator, ID seed and next record list, 4 bytes each: 20
		// bytes. 32 + 20 + 4 + 20 + 2 = 78.
		in.skipBytes(20);
		numRecords = in.readUnsignedShort();
	}
}
