/*
 * A control that reads its base-class fields from a binary reader and then passes the same reader
 * to a new StateWriter.
 */
package app.grid;

import app.text2.BinaryReader;
import app.draw.Context2;

public class StoredTextBlock extends ControlBase {

    public StoredTextBlock(ControlBase base) {
        super(base);
    }

    public StoredTextBlock(Context2 context) {
        super(context);
    }

    @Override
    public void readFrom(BinaryReader reader) {
        super.readFrom(reader);
        new StateWriter().writeState(reader);
    }
}
