/*
 * Pulls a font's display name out of a TrueType file. It reads the header and the table directory,
 * finds the name table, and returns the first platform 1 record with name ID 4. The file field is
 * shared by all the read helpers, and each call opens it and closes it again. Read errors and
 * missing records both give null.
 */
package com.bradezo.monster.maker;

import java.io.IOException;
import java.io.RandomAccessFile;

class TtfNameReader  {
    private RandomAccessFile file = null;

    /**
     * Big-endian unsigned 16 bits from the buffer: bytes 0x01 0x02 give 258.
     */
    private int readUint16At(byte[] data, int offset) {
        return ((data[offset]&0xff)<<8) | ((data[offset+1])&0xff);
    }

    /**
     * A short read throws, and findFontName catches that and returns null.
     */
    private void readFully(byte[] b) throws IOException {
        if (file.read(b) != b.length) {
            throw new IOException();
        }
    }

    private int readUint8() throws IOException {
        return file.read() & 0xff;
    }

    /**
     * All multi-byte values in the file are big-endian, so the high byte is read first.
     */
    private int readInt32() throws IOException {
        return (readUint8()<<24) | (readUint8()<<16) | (readUint8()<<8) | readUint8();
    }

    private int readUint16() throws IOException {
        return (readUint8()<<8) | (readUint8());
    }

    public String findFontName(String fileName) {
        try {
            file = new RandomAccessFile(fileName, "r");
            int ver = readInt32();
            // accept only 'true' or 0x00010000 TrueType headers
            if (ver != 0x74727565 && ver != 0x00010000) {
                return null;
            }
            int tablesCount = readUint16();
            readUint16(); // skip SearchRange
            readUint16(); // skip EntrySelector
            readUint16(); // skip RangeShift
            // Each directory entry is 16 bytes: tag, checksum, offset and length, in that order.
            for (int i = 0; i < tablesCount; i++) {
                int tag = readInt32();
                readInt32(); // skip checksum
                int offset = readInt32();
                int length = readInt32();
                if (tag == 0x6e616d65) {
                    byte[] data = new byte[length];
                    // The offset counts from the start of the file, so the whole table is read
                    // into memory in one step.
                    file.seek(offset);
                    readFully(data);
                    int num = readUint16At(data, 2); // name table records count
                    int stringsOffset = readUint16At(data, 4);
                    for (int j = 0; j < num; j++) { // iterate through name table
                        // Records follow the 6-byte table header and are 12 bytes each, so record
                        // 2 starts at 30; the name ID is at +6, the length at +8 and the string
                        // offset at +10.
                        int recordOffset = 6 + j * 12;
                        int platform = readUint16At(data, recordOffset); // Platform ID
                        int nameId = readUint16At(data, recordOffset + 6); // 6: Name ID
                        if (nameId == 4 && platform == 1) {
                            int strLen = readUint16At(data, recordOffset + 8);
                            int strOffset = readUint16At(data, recordOffset + 8 + 2);
                            // The string offset counts from the string area; a record that would
                            // run past the buffer is skipped and the search goes on.
                            if ((strOffset + stringsOffset >= 0) && (strOffset + stringsOffset + strLen <= data.length)) {
                                // The bytes are decoded with the platform default charset.
                                return new String(data, strOffset + stringsOffset, strLen);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
        } finally {
            // The file is closed on every path, and errors while closing are ignored.
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
            }
        }
        //not found
        return null;
    }
}
