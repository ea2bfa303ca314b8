/*
 * Skips optional fields in a binary stream: a 16-bit flag word, then CIO.Encode fields for bits 1,
 * 4, 8, 16 and 0x200, then ints for 0x20, 0x40, 0x80, 0x100 and 0x400.
 */
package app.geom;

import app.text2.BinaryReader;
import com.calralix.core.io.CIO;

public class FlagReader
{
    // Reads past the optional fields selected by the flag bits, discarding their values.
    public void applyFlags(BinaryReader binaryReader)
    {
        // All CIO fields are read before all ints, whatever the bit values; flags 0x0221 read a
        // CIO field for bit 1, one for 0x200, then one int for 0x20.
        int flags = binaryReader.readShort();
        if ((flags & 1) != 0)
            CIO.Encode(binaryReader);
        if ((flags & 4) != 0)
            CIO.Encode(binaryReader);
        if ((flags & 8) != 0)
            CIO.Encode(binaryReader);
        if ((flags & 16) != 0)
            CIO.Encode(binaryReader);
        if ((flags & 0x0200) != 0)
            CIO.Encode(binaryReader);
        if ((flags & 0x0020) != 0)
            binaryReader.readInt();
        if ((flags & 0x0040) != 0)
            binaryReader.readInt();
        if ((flags & 0x0080) != 0)
            binaryReader.readInt();
        if ((flags & 0x0100) != 0)
            binaryReader.readInt();
        if ((flags & 0x0400) != 0)
            binaryReader.readInt();
    }

}
