/*
 * Reads a flag short, then calls CIO.Encode on that same reader once for each of bits 0x1, 0x8 and
 * 0x4 that is set, in that order.
 */
package app.grid;

import app.text2.BinaryReader;
import com.calralix.core.io.CIO;

public class OutputEncoder
{
    public void encode(BinaryReader inputStreamWithSize) {
        final int nShort = inputStreamWithSize.readShort();
        if ((nShort & 0x1) != 0x0) {
            CIO.Encode(inputStreamWithSize);
        }
        if ((nShort & 0x8) != 0x0) {
            CIO.Encode(inputStreamWithSize);
        }
        if ((nShort & 0x4) != 0x0) {
            CIO.Encode(inputStreamWithSize);
        }
    }
}
