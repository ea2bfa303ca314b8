/*
 * Holds a font id, size, style bits and color value, taken from profile defaults, copied from
 * another instance or read from a flagged binary record. sameAs compares all four exactly,
 * copyFields and mergeFrom overwrite them selectively, and advance moves a point by the grid step.
 */
package app.query;

import com.calralix.core.def.CProfile;

import app.common.GridView;
import app.geom.Point2;
import app.text2.BinaryReader;

public class FontAttr {

    public int fontId;

    public int fontSize;

    public int styleFlags;

    public long colorValue;

    public FontAttr() {
        fontId = FontRegistry.indexOfName(CProfile.GetFontName());
        fontSize = CProfile.GetFontSize();
        styleFlags = 0;
        colorValue = 0L;
    }

    /**
     * X always grows by one grid step. Style bit 16 adds one more step to both axes, otherwise bit
     * 32 adds two. With step 3 and bit 16, X grows by 6 and Y by 3; when both bits are set only
     * bit 16 counts.
     */
    public void advance(Point2 point) {
        int delta = GridView.getStep();
        point.posX += delta;
        if ((styleFlags & 16) != 0) {
            point.posX += delta;
            point.posY += delta;
        } else if ((styleFlags & 32) != 0) {
            point.posX += delta * 2;
            point.posY += delta * 2;
        }
    }

    public FontAttr(FontAttr source) {
        fontId = source.fontId;
        fontSize = source.fontSize;
        styleFlags = source.styleFlags;
        colorValue = source.colorValue;
    }

    public boolean sameAs(FontAttr source) {
        if (fontId != source.fontId) {
            return false;
        }
        if (fontSize != source.fontSize) {
            return false;
        }
        if (styleFlags != source.styleFlags) {
            return false;
        }
        return colorValue == source.colorValue;
    }

    public void readFrom(BinaryReader reader) {
        // Each set bit of the leading short announces one more value. A missing id falls back to
        // the registry's font count and a missing size to 10, while missing style and color keep
        // their current values.
        int flags = reader.readShort();
        fontId = FontRegistry.getFontCount();
        if ((flags & 1) != 0) {
            fontId = reader.readShort();
        }
        fontSize = 10;
        if ((flags & 2) != 0) {
            fontSize = reader.readShort();
        }
        if ((flags & 16) != 0) {
            styleFlags = reader.readShort();
        }
        if ((flags & 32) != 0) {
            colorValue = reader.readLong();
        }
        fontId = TokenIndex.identity(fontId);
    }

    /**
     * Bits 1, 4, 8 and 16 select id, size, color and style; other bits copy nothing.
     */
    public void copyFields(FontAttr other, int mask) {
        if ((mask & 1) != 0) {
            fontId = other.fontId;
        }
        if ((mask & 4) != 0) {
            fontSize = other.fontSize;
        }
        if ((mask & 8) != 0) {
            colorValue = other.colorValue;
        }
        if ((mask & 16) != 0) {
            styleFlags = other.styleFlags;
        }
    }

    public void setFontId(int id) {
        fontId = id;
    }

    /**
     * A value of -1 in other means unset, so only its remaining fields overwrite this one.
     */
    public void mergeFrom(FontAttr other) {
        if (other.fontId != -1) {
            fontId = other.fontId;
        }
        if (other.fontSize != -1) {
            fontSize = other.fontSize;
        }
        if (other.colorValue != -1L) {
            colorValue = other.colorValue;
        }
        if (other.styleFlags != -1) {
            styleFlags = other.styleFlags;
        }
    }
}
