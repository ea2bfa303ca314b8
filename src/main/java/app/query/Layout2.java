/*
 * Holds a page layout as a mode, a bounds point and a margin box. It builds default values,
 * compares two layouts and fills itself from a flag-prefixed binary record.
 */
package app.query;

import app.geom.Point2;
import app.layout.RectBox;
import app.text.TwipConverter;
import app.text2.BinaryReader;
import com.calralix.core.io.CIO;

public class Layout2
{
    public Point2 bounds;
    public RectBox margins;
    public int mode;
    
    /**
     * Compares mode first, then bounds by position, then margins; other and both of its members
     * must be non-null.
     */
    public boolean sameAs(final Layout2 other) {
        if (this.mode != other.mode) {
            return false;
        }
        final Point2 bounds = this.bounds;
        final Point2 otherBounds = other.bounds;
        if (!bounds.equalsPosition(otherBounds)) {
            return false;
        }
        final RectBox margins = this.margins;
        final RectBox otherMargins = other.margins;
        return margins.sameAs(otherMargins);
    }
    
    public void readFrom(final BinaryReader binaryReader) {
        // Each set bit means that part follows in the stream. Bounds and margins are read into the
        // existing objects, and a part whose bit is clear keeps its previous value, while mode is
        // always reset to 0 or 1.
        final int flags = binaryReader.readShort();
        this.mode = 0;
        if ((flags & 0x1) != 0x0) {
            this.mode = 1;
        }
        if ((flags & 0x2) != 0x0) {
            CIO.Serialize(binaryReader, this.bounds);
        }
        if ((flags & 0x4) != 0x0) {
            CIO.Serialize(binaryReader, this.margins);
        }
    }
    
    public Layout2() {
        this.bounds = new Point2();
        this.margins = new RectBox();
        this.mode = 1;
        // The margin box gets one value for its first and third arguments and double that value
        // for its second and fourth.
        final int size = TwipConverter.mmToTwips(575);
        this.bounds = new Point2(size, size);
        final int margin = TwipConverter.mmToTwips(10);
        this.margins = new RectBox(margin, margin * 2, margin, margin * 2);
    }
}
