/*
 * Loads a whole file into a byte array and then decodes values from it in sequence, each read
 * advancing the shared cursor position. Multi-byte integers and doubles are stored low byte first.
 * When loading fails, data stays null and length reports -1. readHeaderLong works on its own file.
 * readVersion looks at the first four bytes without moving the cursor.
 */
package app.text2;

import android.util.Log;

import app.dialog2.MessageUtil;
import app.draw.ActionContext;
import app.geom.Point2;

import com.calralix.core.jcore.D;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

 public class BinaryReader {

    int markPosition = 0;
    byte[] data;
    private String encoding = "";
    int position;
    public String label = null;
    public boolean enabled = false;
    StringBuilder textBuffer = new StringBuilder();
    StringBuilder lineBuffer = new StringBuilder();


    public BinaryReader(File inFile) {
        // A missing or non-regular file is reported, yet load is still attempted, and data stays
        // null when the file cannot be opened.
        if (!inFile.isFile())
            MessageUtil.showInfo(TextHelper.formatSysString(5153, inFile.getPath()));
        load(inFile);
        encoding = "utf-8";
    }

    public BinaryReader(String pathName) {
        this(new File(pathName));
    }

    /**
     * Only the file from context is read, and encoding stays empty.
     */
    public BinaryReader(ActionContext context, int iFileID, int iDPI) {
        File file = context.getFile();
        load(file);
    }


    // reads the first four bytes of the file as a little-endian value
    public static long readHeaderLong(File file) {
        // The last byte is shifted as a long, so the result stays between 0 and 4294967295; bytes
        // 01 02 03 04 give 0x04030201. A failure during the four reads leaves the result at 0.
        long val = 0;
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            short[] a = new short[4];
            for (int i = 0; i < 4; i++) a[i] = (short) in.readUnsignedByte();
            val = ((int) a[0] & 0xFF);
            val += (((int) a[1] & 0xFF) << 8);
            val += (((int) a[2] & 0xFF) << 16);
            val += (((long) a[3] & 0xFF) << 24);
        } catch (Exception e) {
            D.err(e);
        }
        return val;
    }

    public void release() {
        // Afterwards length returns -1, and reads that index data directly throw.
        data = null;
    }

    public int dataLength() {
        return data.length;
    }

    public byte[] readBytes(int n) {
        byte[] values = new byte[n];
        for (int i = 0; i < n; ++i) {
            values[i] = readByte();
        }
        return values;
    }

    public int readInto(byte[] dest, long n) {
        return readInto(dest, (int) n);
    }

    public int readInto(byte[] dest, int n) {
        for (int i = 0; i < n; ++i) {
            dest[i] = readByte();
        }
        // Returns dest's full length, not n.
        return dest.length;
    }

    public int readChars(char[] dest, int n) {
        // Each char takes one unsigned byte, not two, so byte 0x41 becomes 'A'; n must not exceed
        // dest's length.
        short[] shorts = new short[n];
        readShorts(shorts);
        for (int i = 0; i < n; ++i) {
            dest[i] = (char) shorts[i];
        }
        return dest.length;
    }

    private void load(File file) {
        FileChannel channel = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            channel = inputStream.getChannel();
            ByteBuffer buffer =
                    ByteBuffer.allocate((int) channel.size());
            channel.read(buffer);
            // flip only resets limit and position, and array returns the buffer's backing array,
            // which becomes data.
            data = ((ByteBuffer) ((Buffer) buffer).flip()).array();
        } catch (IOException e) {
            // Only exceptions carrying a message are logged; data stays null either way.
            if (e.getMessage() != null)
                Log.w("lorsanix", "CArchive.ReadFile(File inFile):" + file + " msg:" + e.getMessage());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (channel != null) {
                    channel.close();
                }
            } catch (IOException ex) {
                D.err(ex);
            }
        }

    }

    private int readAvailable(byte[] buffer) {
        int i;
        // Stops at buffer's length or at the end of data and returns the count; slots not reached
        // keep their earlier values.
        for (i = 0; i < buffer.length && i < data.length - position; ++i) {
            buffer[i] = data[position++];
        }
        return i;
    }

    private void readShorts(short[] values) {
        for (int i = 0; i < values.length; ++i) {
            values[i] = (short) readUnsignedByte();
        }
    }

    private char readRawChar() {
        return (char) (data[position++] & 255);
    }

    public byte readByte() {
        try {
            // position++ is evaluated before the index check, so a read past the end still
            // advances the cursor and then returns 0.
            return data[position++];
        } catch (Exception e) {
            D.err(e);
        }
        return 0;
    }

    private int readUnsignedByte() {
        return data[position++] & 255;
    }

    public long readUInt32() {
        // The sum is computed in int, so a fourth byte of 0x80 or more gives a negative value; FF
        // FF FF FF returns -1.
        long val = (((int) data[position] & 0xFF) + (((int) data[position + 1] & 0xFF) << 8) + (((int) data[position + 2] & 0xFF) << 16) +
                (((int) data[position + 3] & 0xFF) << 24));
        position += 4;
        return val;
    }

    // value of the first four bytes; the 0x44410011 signature is reported as 0x44410001
    public long readVersion() {
        long ret = 0;
        // Data shorter than four bytes gives 0xffffffff. Otherwise the bytes are combined low
        // first from the start of data, whatever the cursor.
        if (data.length < 4) {
            ret = 0xffffffffL;
        } else {
            int v = (
                    (((int) data[3] << 24))
                            | (((data[2] & 0xFF) << 16))
                            | ((data[1] & 0xFF) << 8));
            ret = (v | (data[0] & 0xFF));
            if (ret == 0x44410011) {
                ret = 0x44410001;
            } else {
                if (ret == 0x44410011) {
                    ret = 0x44410001;
                }
            }
        }
        return ret;
    }

    public long length() {
        return data == null ? -1 : (long) data.length;
    }

    public char readChar() {
        return this.readRawChar();
    }

    public long readLong() {
        return this.readUInt32();
    }

    private double readDoubleBits() {
        byte[] b = new byte[8];
        readAvailable(b);
        // Bytes missing at the end of data stay zero in b; 00 00 00 00 00 00 F0 3F decodes to 1.0.
        long v = (((long) b[7] & 0xFF) << 56) + (((long) b[6] & 0xFF) << 48) + (((long) b[5] & 0xFF) << 40) + (((long) b[4] & 0xFF) << 32) +
                (((long) b[3] & 0xFF) << 24) + (((long) b[2] & 0xFF) << 16) + (((long) b[1] & 0xFF) << 8) + (((long) b[0] & 0xFF));
        return Double.longBitsToDouble(v);
    }

    public double readDouble() {
        return this.readDoubleBits();
    }

    public int readInt() {
        return (int) this.readUInt32();
    }

    public Point2 readPoint() {
        return new Point2(this);
    }

    public int readShort() {
        // Sign-extends the 16-bit value, so bytes FF FF give -1 here and 65535 from
        // readUnsignedShort.
        return (short) this.readUShort();
    }

    public int readUnsignedShort() {
        return this.readUShort();
    }

    public Point2 readSize() {
        return new Point2(this);
    }

    public int readUShort() {
        // Low byte first, so bytes 34 12 give 0x1234.
        int val = (((int) data[position] & 0xFF) + (((int) data[position + 1] & 0xFF) << 8));
        position += 2;
        return val;
    }
}
