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
    
    public boolean sameAs(final Layout2 layout2) {
        if (this.mode != layout2.mode) {
            return false;
        }
        final Point2 bounds = this.bounds;
        final Point2 other = layout2.bounds;
        if (!bounds.equalsPosition(other)) {
            return false;
        }
        final RectBox margins = this.margins;
        final RectBox rectBox = layout2.margins;
        return margins.sameAs(rectBox);
    }
    
    public void readFrom(final BinaryReader binaryReader) {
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
        final int mmToTwips = TwipConverter.mmToTwips(575);
        this.bounds = new Point2(mmToTwips, mmToTwips);
        final int mmToTwips2 = TwipConverter.mmToTwips(10);
        this.margins = new RectBox(mmToTwips2, mmToTwips2 * 2, mmToTwips2, mmToTwips2 * 2);
    }
}
