/*
 * Holds a line index, a character position and an offset resolved through ColorTable, and turns
 * them into a DashedPen whose width, cap and phase are applied to a CanvasDrawer. Values come from
 * a stream either in full or as an index into a table, either the shared savedPositions or a
 * caller's list. The pen last applied is kept in pending until drawPending applies it once more.
 */
package app.query;

import com.calralix.core.io.CIO;
import com.calralix.core.util.CObArray;

import app.common.GridView;
import app.draw.CanvasDrawer;
import app.geom.TimedValue;
import app.text2.BinaryReader;
import drawing.DashedPen;
import drawing.PenAttributes;

/**
 * Three-value record with helpers for drawing and for reading from a stream.
 */
public class TextPosition {

    /**
     * loadSavedPositions appends to this table without clearing it, readFrom reads from it, and
     * clearSaved empties it.
     */
    public static CObArray savedPositions = new CObArray();
    public int lineIndex;
    public int charIndex;
    public long offset;
    DashedPen pending;

    {
        lineIndex = 0;
        charIndex = 1;
        offset = 0L;
        pending = null;
    }

    public TextPosition() {
    }

    public static void clearSaved() {
        savedPositions.reset();
    }

    public void reset() {
        lineIndex = 0;
        charIndex = 1;
        offset = 0L;
    }

    public void drawText(CanvasDrawer drawer) {
        drawAt(drawer, false);
    }

    /**
     * Only the three values are copied, so pending stays null.
     */
    public TextPosition(TextPosition other) {
        lineIndex = other.lineIndex;
        charIndex = other.charIndex;
        offset = other.offset;
    }

    public static CObArray readPositions(BinaryReader reader) {
        int count = CIO.SerializeCount(reader);
        CObArray list = new CObArray();
        for (int i = 0; i < count; i++) {
            TextPosition item = new TextPosition();
            // Each entry holds the line, the position, two skipped shorts and then a long offset;
            // loadSavedPositions reads the same layout.
            item.lineIndex = reader.readShort();
            item.charIndex = reader.readShort();
            reader.readShort();
            reader.readShort();
            item.offset = reader.readLong();
            list.appendElement(item);
        }
        return list;
    }

    public static void loadSavedPositions(BinaryReader reader) {
        int count = CIO.SerializeCount(reader);
        for (int i = 0; i < count; i++) {
            TextPosition item = new TextPosition();
            item.lineIndex = reader.readShort();
            item.charIndex = reader.readShort();
            reader.readShort();
            reader.readShort();
            item.offset = reader.readLong();
            savedPositions.appendElement(item);
        }
    }

    public boolean sameAs(TextPosition other) {
        if (lineIndex != other.lineIndex) {
            return false;
        }
        if (charIndex != other.charIndex) {
            return false;
        }
        return offset == other.offset;
    }

    public void preparePending(CanvasDrawer drawer) {
        // Line values of 100 and above become 0.
        int line = lineIndex >= 100 ? 0 : lineIndex;
        long value = ColorTable.resolveColor(offset);
        int x = charIndex;
        int scale = GridView.stepFor(drawer);
        // Positions above the grid step are rounded down to a multiple of it: with step 3, 7
        // becomes 6, while 3 and 2 stay as they are.
        if (x > scale) {
            x = x / scale * scale;
        }
        pending = null;
        DashedPen indicator = new DashedPen(line, x, value);
        drawer.setStyleParam(indicator.width, indicator.cap, indicator.phase);
        pending = indicator.self();
    }

    public void drawPending(CanvasDrawer drawer) {
        // The stored pen is applied again and then dropped, so later calls do nothing until
        // another pen is prepared.
        PenAttributes s = DashedPen.fromObject(pending);
        if (s != null) {
            drawer.setStyleParam(s.width, s.cap, s.phase);
        }
        if (s != null) {
            pending = null;
        }
    }

    public void drawAt(CanvasDrawer drawer, boolean night) {
        if (lineIndex == 5 || (lineIndex == 0 && night)) {
            preparePending(drawer);
            return;
        }
        int x = charIndex;
        int scale = GridView.stepFor(drawer);
        if (x > scale) {
            x = x / scale * scale;
        }
        TimedValue info = new TimedValue();
        info.count = 0;
        info.startTime = ColorTable.resolveColor(offset);
        int flags = 0;
        // The flags are 65536 at night and 74240 otherwise.
        if (!night) {
            flags |= 8704;
        }
        flags |= 65536;
        DashedPen cursor = new DashedPen(flags, x, info);
        pending = null;
        drawer.setStyleParam(cursor.width, cursor.cap, cursor.phase);
        pending = cursor.self();
    }

    public void copyFrom(TextPosition other) {
        lineIndex = other.lineIndex;
        charIndex = other.charIndex;
        offset = other.offset;
    }

    public void readFrom(BinaryReader reader) {
        // The first short is skipped and the second indexes savedPositions; a negative or
        // out-of-range index leaves the values unchanged.
        reader.readShort();
        int type = reader.readShort();
        if (type < 0) {
            return;
        }
        if (type >= savedPositions.getCount()) {
            return;
        }
        TextPosition positionx = (TextPosition) savedPositions.get(type);
        lineIndex = positionx.lineIndex;
        charIndex = positionx.charIndex;
        offset = positionx.offset;
    }

    public void readFromArray(BinaryReader reader, CObArray source) {
        reader.readShort();
        int type = reader.readShort();
        if (type < 0) {
            return;
        }
        if (type >= source.getCount()) {
            return;
        }
        TextPosition positionx = (TextPosition) source.get(type);
        lineIndex = positionx.lineIndex;
        charIndex = positionx.charIndex;
        offset = positionx.offset;
    }

    public void copyFlags(TextPosition other, int mask) {
        copyMasked(other, mask, 0);
    }

    /**
     * Bits 1, 2 and 4 select line, position and offset. With boundMask 0, which copyFlags always
     * passes, a resulting line of 104 or more becomes 0, even when bit 1 was clear.
     */
    public void copyMasked(TextPosition other, int mask, int boundMask) {
        if ((mask & 1) != 0) {
            lineIndex = other.lineIndex;
        }
        if ((mask & 2) != 0) {
            charIndex = other.charIndex;
        }
        if ((mask & 4) != 0) {
            offset = other.offset;
        }
        if (boundMask == 0 && lineIndex >= 104) {
            lineIndex = 0;
        }
    }
}
