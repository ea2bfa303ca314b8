/*
 * Reads a line control's record: the base fields, then a flag short whose bits 0x1 and 0x8 say
 * whether a serialized item and then a point follow.
 */
package app.grid;

import app.draw.Context2;
import app.text2.BinaryReader;
import com.calralix.core.io.CIO;

public class FlaggedLine extends ControlBase
{
    public FlaggedLine(final FlaggedLine flaggedLine) {
        super(flaggedLine);
    }
    
    public FlaggedLine(final Context2 context2) {
        super(context2);
    }
    
    @Override
    public void readFrom(final BinaryReader binaryReader) {
        super.readFrom(binaryReader);
        final int flags = binaryReader.readShort();
        if ((flags & 0x1) != 0x0) {
            CIO.Serialize(binaryReader);
        }
        if ((flags & 0x8) != 0x0) {
            binaryReader.readPoint();
        }
    }
}
