/*
 * Name, value, width and flags for an item, either read from a binary stream by readFields or
 * copied from another instance.
 */
package app.geom;

import app.text2.BinaryReader;
import com.calralix.core.io.CIO;

public class ItemMeta
{
    public String name = "";
    public String value = "";
    public int width = 0;
    public int flags = 0;

    public ItemMeta()
    {
    }

    public ItemMeta(ItemMeta other)
    {
        name = other.name;
        value = other.value;
        width = other.width;
        flags = other.flags;
    }

    public void readFields(BinaryReader binaryReader)
    {
        // Bits 1, 4 and 8 select name, value and width in that order; unselected fields keep their
        // old values. For example, 0x1205 stores flags 0x1200 and reads name, then value.
        int readFlags = binaryReader.readShort();
        // the high byte is kept; the low byte selects which fields follow
        flags = 0xff00 & readFlags;
        if ((readFlags & 1) != 0)
            name = CIO.Encode(binaryReader);
        if ((readFlags & 4) != 0)
            value = CIO.Encode(binaryReader);
        if ((readFlags & 8) != 0)
            width = binaryReader.readShort();
    }

}
