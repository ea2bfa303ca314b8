/*
 * Header with flag bits, optional name, title and path, and a size read from a binary stream.
 * readFields parses into a local flags, so reading never changes the flags field. In that field,
 * set bit 1 means disabled: isEnabled is true when the bit is clear, and setEnabled sets or clears
 * only that bit.
 */
package app.geom;

import app.text2.BinaryReader;
import com.calralix.core.io.CIO;

public class RecordHeader
{
    public final int type = 1;
    public int flags = 0;
    public int size = 0;
    public String name;
    public String title;
    public String path;

    public boolean isEnabled()
    {
        return ((flags & 1) == 0);
    }

    public void readFields(BinaryReader binaryReader)
    {
        int flags = binaryReader.readShort();
        // A second short follows the flag word and is discarded.
        binaryReader.readShort();
        if ((flags & 1) != 0)
            name = CIO.Encode(binaryReader);
        if ((flags & 2) != 0)
            title = CIO.Encode(binaryReader);
        if ((flags & 4) != 0)
            binaryReader.readShort();
        if ((flags & 64) != 0)
            binaryReader.readShort();
        if ((flags & 1024) != 0)
            CIO.Encode(binaryReader);
        // Mask 1280 is 0x500, so it matches if bit 256 or bit 1024 is set: flags 0x0400 read one
        // CIO field at the line above and one here, and 0x0100 reads one here and another for bit
        // 256 below.
        if ((flags & 1280) != 0)
            CIO.Encode(binaryReader);
        if ((flags & 8) != 0)
            CIO.Encode(binaryReader);
        if ((flags & 32) != 0)
            CIO.Encode(binaryReader);
        if ((flags & 256) != 0)
            CIO.Encode(binaryReader);
        if ((flags & 4096) != 0)
            path = CIO.Encode(binaryReader);
        if ((flags & 8192) != 0)
            size = binaryReader.readShort();
        if ((flags & 512) != 0)
            binaryReader.readShort();
        // After all flag-selected fields, reading ends by building a CIO from the reader.
        new CIO(binaryReader);
    }

    public void setEnabled(boolean value)
    {
        if (!value)
            flags |= 1;
        else
            flags &= ~1;
    }

}
