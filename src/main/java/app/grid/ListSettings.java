/*
 * Restores list settings: ReportPicture state first, then a short flag word whose bits 1 and 2
 * each gate one CIO.Serialize read whose result is dropped.
 */
package app.grid;

import app.draw.Context2;
import app.text2.BinaryReader;
import com.calralix.core.io.CIO;

public class ListSettings extends ReportPicture {

    public ListSettings(ListSettings other) {
        super(other);
    }

    public ListSettings(Context2 context) {
        super(context);
    }

    @Override
    public void readFrom(BinaryReader stream) {
        super.readFrom(stream);
        int flags = stream.readShort();
        if ((flags & 1) != 0) {
            CIO.Serialize(stream);
        }
        if ((flags & 2) != 0) {
            CIO.Serialize(stream);
        }
    }
}
