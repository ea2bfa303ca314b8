/*
 * A Cell subtype reporting type code 15; restoring its state reads the base state first, then
 * consumes a short and a font attribute record from the reader.
 */
package app.tabs;

import app.query.FontAttr;
import app.text2.BinaryReader;

public class PlainControl extends Cell {
    public PlainControl(PlainControl other) {
        super(other);
    }

    public PlainControl() {
    }

    @Override
    public int getType() {
        return 15;
    }

    @Override
    public void readState(BinaryReader reader) {
        super.readState(reader);
        FontAttr font = new FontAttr();
        reader.readShort();
        font.readFrom(reader);
    }
}
