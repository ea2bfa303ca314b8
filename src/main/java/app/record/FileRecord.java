package app.record;

import com.calralix.core.io.CIO;

import app.text2.BinaryReader;

/**
 * Record read from a flag-driven binary block; each set bit of the leading
 * mask announces one more value in the stream.
 */
public class FileRecord {

    /**
     * Bit 7 has no constant and readFrom never tests it, so a set bit 7 brings no value from the
     * stream.
     */
    public final int flagBit0 = 0x0001;

    public final int flagBit1 = 0x0002;

    public final int flagBit2 = 0x0004;

    public final int flagBit3 = 0x0008;

    public final int flagBit4 = 0x0010;

    public final int flagBit5 = 0x0020;

    public final int flagBit6 = 0x0040;

    public final int flagBit8 = 0x0100;

    public final int flagBit9 = 0x0200;

    public final int flagBit10 = 0x0400;

    public final int flagBit11 = 0x0800;

    public final int flagBit12 = 0x1000;

    public final int flagBit13 = 0x2000;

    public final int flagBit14 = 0x4000;

    public final int flagBit15 = 0x8000;

    public final int flagBit16 = 0x10000;

    public final int flagBit17 = 0x20000;

    public final int flagBit18 = 0x40000;

    public final int flagBit19 = 0x80000;

    public final int flagBit20 = 0x100000;

    public final int flagBit21 = 0x200000;

    public final int flagBit22 = 0x400000;

    public final int flagBit23 = 0x800000;

    /** Text read when bit 0 of the mask is set. */
    public String label = "";

    /** Text read when bit 2 of the mask is set. */
    public String path = "";

    /** Text read when bit 20 of the mask is set. */
    public String note = "";

    /** Text read when bit 23 of the mask is set. */
    public String extra = "";

    /**
     * Short read when bit 3 is set; stays 0 otherwise.
     */
    public int count = 0;

    /** Flags read right after the mask. */
    public int flags = 0;

    /**
     * Short read when bit 21 is set; isTypeTwo compares it with 2.
     */
    public int kind = 0;

    /**
     * Reads the record from the reader's current position. Values that are
     * not kept are still read so the stream stays aligned.
     */
    public void readFrom(BinaryReader reader) {
        // The int mask and the short flags are always read, even when the mask is zero.
        int mask = reader.readInt();
        flags = reader.readShort();

        // Values follow a fixed order, not bit order: 0, 1, 10-13, 2, 20, 3, 21, 4-6, 8, 9, 15,
        // 14, 16-19, 23. Reordering these tests misaligns the stream.
        if ((mask & flagBit0) != 0) {
            label = CIO.Encode(reader);
        }
        if ((mask & flagBit1) != 0) {
            CIO.Encode(reader);
        }
        if ((mask & flagBit10) != 0) {
            CIO.Encode(reader);
        }
        if ((mask & flagBit11) != 0) {
            CIO.Encode(reader);
        }
        if ((mask & flagBit12) != 0) {
            CIO.Encode(reader);
        }
        if ((mask & flagBit13) != 0) {
            CIO.Encode(reader);
        }
        if ((mask & flagBit2) != 0) {
            path = CIO.Encode(reader);
        }
        if ((mask & 0x00100000) != 0) {
            note = CIO.Encode(reader);
        }
        if ((mask & flagBit3) != 0) {
            count = reader.readShort();
        }
        if ((mask & 0x00200000) != 0) {
            kind = reader.readShort();
        }
        if ((mask & flagBit4) != 0) {
            reader.readShort();
        }
        if ((mask & flagBit5) != 0) {
            reader.readShort();
        }
        if ((mask & flagBit6) != 0) {
            reader.readShort();
        }
        if ((mask & flagBit8) != 0) {
            reader.readShort();
        }
        if ((mask & flagBit9) != 0) {
            reader.readShort();
        }
        // Bit 15 carries a long and bit 16 a double, so skipping them needs reads of the matching
        // width.
        if ((mask & flagBit15) != 0) {
            reader.readLong();
        }
        if ((mask & flagBit14) != 0) {
            reader.readShort();
        }
        if ((mask & flagBit16) != 0) {
            reader.readDouble();
        }
        if ((mask & flagBit17) != 0) {
            CIO.Encode(reader);
        }
        if ((mask & flagBit18) != 0) {
            reader.readShort();
        }
        if ((mask & flagBit19) != 0) {
            reader.readShort();
        }
        if ((mask & 0x00800000) != 0) {
            extra = CIO.Encode(reader);
        }
        new CIO(reader);
    }

    /**
     * Copies the values of {@code source}, so a copied control has its own record.
     */
    public void copyFrom(FileRecord source) {
        label = source.label;
        path = source.path;
        note = source.note;
        extra = source.extra;
        count = source.count;
        flags = source.flags;
        kind = source.kind;
    }

    /**
     * Clears flag 0x100 when {@code visible} is true, sets it otherwise.
     */
    public void setVisible(boolean visible) {
        // These flags hold the short read after the mask; bit 8 set means not visible.
        if (!visible) {
            flags |= flagBit8;
        } else {
            flags &= ~flagBit8;
        }
    }

    /**
     * Returns {@code true} when flag 0x200 is set.
     */
    public boolean isMarked() {
        return (flags & flagBit9) != 0;
    }

    /**
     * Returns {@code true} when flag 0x100 is clear.
     */
    public boolean isVisible() {
        return (flags & flagBit8) == 0;
    }

    /**
     * Returns {@code true} when the kind value is 2.
     */
    public boolean isTypeTwo() {
        return kind == 2;
    }
}
