/*
 * Creates and caches font resources with their metrics and a 256-entry width table, keyed by font
 * id, size, style bits, X and Y scale, and rotation. getOrCreate first tries the entry it returned
 * last, then scans the shared list, and only then builds a new entry, which is added only if load
 * succeeds. load creates the font in two or three passes through a draw context on the current
 * edit canvas, each pass feeding values measured by the previous one into the next creation
 * record.
 */
package app.query;

import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;

import app.draw.CanvasDrawer;
import app.geom.PackedRecord;
import app.geom.Point2;
import app.geom.StatusRecord;
import app.text.TwipConverter;
import app.text2.StringUtil;
import app.text2.TextHelper;
import drawing.Region;

public class GlyphCache {

    static int pendingCount = 0;

    /**
     * -1 means the weights have not been read from the profile yet.
     */
    static int normalWeight = -1;

    static int boldWeight = -1;

    public static CObArray cache = new CObArray();

    static Region[] glyphSlots = new Region[8];

    /**
     * Entry returned by the last getOrCreate call, checked before the list and set to null after a
     * failed load.
     */
    static GlyphCache lastCached = null;

    public Region buffer;

    /**
     * Width of each character code from 0 to 255, filled by load.
     */
    public int[] widths;

    GlyphCache linked;

    public int fontKey;

    public int sizeKey;

    public int ascent;

    public int lineSpacing;

    public int styleFlags;

    public int rotation;

    public double scaleX;

    public double scaleY;

    {
        // Field initializers run before the constructor body, so the six-argument constructor
        // drops this Region and buffer stays null until load allocates one.
        buffer = new Region();
        widths = new int[256];
        linked = null;
    }

    public GlyphCache() {
    }

    public GlyphCache(int fontId, int sizeIndex, int styleFlags, double scaleX, double scaleY, int rotationCode) {
        this.fontKey = fontId;
        this.sizeKey = sizeIndex;
        // 783 keeps bits 1, 2, 4, 8, 256 and 512, the only ones load reads; after a successful
        // load, create and getOrCreate store the unmasked flags.
        this.styleFlags = styleFlags & 783;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotationCode;
        // Non-positive scales count as 1.0.
        if (this.scaleX <= 0.0) {
            this.scaleX = 1.0;
        }
        if (this.scaleY <= 0.0) {
            this.scaleY = 1.0;
        }
        buffer = null;
        this.ascent = 0;
        this.lineSpacing = 0;
    }

    public boolean load() {
        // The profile is read only once, with 400 and 700 as defaults.
        if (normalWeight < 0) {
            GlyphCache.normalWeight = CProfile.GetInt("Edit", "WeightNormal", 400);
            GlyphCache.boldWeight = CProfile.GetInt("Edit", "WeightBold", 700);
        }
        this.buffer = new Region();
        StatusRecord creation = new StatusRecord();
        creation.label = FontRegistry.getFontName(this.fontKey);
        creation.startTime = TwipConverter.intPointsToTwips(this.sizeKey);
        creation.endTime = 0L;
        creation.createdAt = creation.updatedAt = this.rotation * 10;
        creation.size = (this.styleFlags & 1) != 0 ? GlyphCache.boldWeight : GlyphCache.normalWeight;
        creation.flagA = (byte) ((this.styleFlags & 2) != 0 ? 1 : 0);
        creation.flagB = (byte) ((this.styleFlags & 4) != 0 ? 1 : 0);
        creation.flagC = (byte) ((this.styleFlags & 8) != 0 ? 1 : 0);
        creation.flagD = 1;
        creation.flagE = 0;
        creation.flagF = 0;
        creation.flagG = 0;
        creation.flagH = 0;
        if (!this.buffer.loadFrom(creation)) {
            return false;
        }
        // Each pass selects the font, reads its measured attributes into holder and restores the
        // previous font.
        CanvasDrawer drawer = GlyphCache.newDrawContext();
        PackedRecord holder = new PackedRecord();
        drawer.setFont(this.buffer);
        drawer.setTextAttrs(holder);
        drawer.restoreFont();
        this.buffer.isValid();
        // A second pass runs only for bits 256 or 512 or a scale other than 1. It takes offsetB
        // and offsetD, doubles the second for bit 256 and the first for bit 512, then scales them.
        // Example: offsetB 16, offsetD 7, bit 512, scaleX 1.5 and scaleY 1 give startTime 32 and
        // endTime 10.
        if ((this.styleFlags & 768) != 0 || this.scaleX != 1.0 || this.scaleY != 1.0) {
            creation.startTime = holder.offsetB;
            creation.endTime = holder.offsetD;
            if ((this.styleFlags & 256) != 0) {
                creation.endTime *= 2L;
            }
            if ((this.styleFlags & 512) != 0) {
                creation.startTime *= 2L;
            }
            creation.startTime = (int) (creation.startTime * this.scaleY);
            creation.endTime = (int) (creation.endTime * this.scaleX);
            if (!this.buffer.loadFrom(creation)) {
                GlyphCache.resetPending();
                return false;
            }
            drawer.setFont(this.buffer);
            drawer.setTextAttrs(holder);
            drawer.restoreFont();
            this.buffer.isValid();
        }
        // The last pass copies the measured weight and flag bytes back into the record.
        creation.size = holder.offsetE;
        creation.flagA = holder.byteA;
        creation.flagB = holder.byteB;
        creation.flagC = holder.byteC;
        creation.flagH = holder.byteD;
        if (!this.buffer.loadFrom(creation)) {
            GlyphCache.resetPending();
            return false;
        }
        drawer.setFont(this.buffer);
        drawer.setTextAttrs(holder);
        this.ascent = (int) holder.offsetA;
        this.lineSpacing = (int) holder.offsetC;
        // A line spacing below 1 falls back to the ascent.
        if (this.lineSpacing < 1) {
            this.lineSpacing = this.ascent;
        }
        int[] tmp = new int[256];
        drawer.measureCharWidths(0, 255, tmp);
        char low = holder.charA;
        // Codes outside charA..charB take charA's width; with a range of 32..126, codes 10 and 200
        // both get tmp[32].
        for (int i = 0; i < 256; ++i) {
            if (i < low || i > holder.charB) {
                this.widths[i] = tmp[low];
            } else {
                this.widths[i] = tmp[i];
            }
        }
        char defaultChar = holder.charC;
        // Entry 0 is then replaced by twice the width of the default character.
        if (defaultChar >= 0 && defaultChar < 256) {
            this.widths[0] = tmp[defaultChar] * 2;
        }
        drawer.restoreFont();
        GlyphCache.resetPending();
        return true;
    }

    public int getAscent() {
        return ascent;
    }

    public GlyphCache create(int fontId, int sizeIndex, int styleFlags, double scaleX, double scaleY, int rotationCode) {
        GlyphCache g = new GlyphCache(fontId, sizeIndex, styleFlags, scaleX, scaleY, rotationCode);
        // The new entry is not added to the shared list, and a failed load gives null.
        if (g.load()) {
            g.styleFlags = styleFlags;
            g.buffer.width = styleFlags;
            return g;
        }
        return null;
    }

    public boolean matches(int fontId, int sizeIndex, int styleFlags, double scaleX, double scaleY, int rotationCode) {
        if (this.fontKey != fontId) {
            return false;
        }
        if (this.sizeKey != sizeIndex) {
            return false;
        }
        // Only the 783 bits are compared, so flags that differ elsewhere reuse the entry; scales
        // must be exactly equal doubles.
        if ((this.styleFlags & 783) != (styleFlags & 783)) {
            return false;
        }
        if (this.scaleX != scaleX) {
            return false;
        }
        if (this.scaleY != scaleY) {
            return false;
        }
        return this.rotation == rotationCode;
    }

    public static GlyphCache findCached(int fontId, int sizeIndex, int styleFlags, double scaleX, double scaleY, int rotationCode) {
        for (int i = 0; i < GlyphCache.cache.getCount(); ++i) {
            GlyphCache g = (GlyphCache) GlyphCache.cache.get(i);
            if (g == null) {
                continue;
            }
            // Null slots are skipped, and the first match in list order wins.
            if (g.matches(fontId, sizeIndex, styleFlags, scaleX, scaleY, rotationCode)) {
                return g;
            }
        }
        return null;
    }

    public static GlyphCache getOrCreate(int fontId, int sizeIndex, int styleFlags, double scaleX, double scaleY, int rotationCode) {
        GlyphCache current = lastCached;
        if (current != null) {
            if (current.matches(fontId, sizeIndex, styleFlags, scaleX, scaleY, rotationCode)) {
                // A hit keeps the loaded font but records the caller's full flags.
                current.styleFlags = styleFlags;
                current.buffer.width = styleFlags;
                return current;
            }
        }
        lastCached = findCached(fontId, sizeIndex, styleFlags, scaleX, scaleY, rotationCode);
        if (lastCached != null) {
            lastCached.styleFlags = styleFlags;
            lastCached.buffer.width = styleFlags;
            return lastCached;
        }
        // Only a successful load is appended, so a key that fails to load is tried again on every
        // call.
        lastCached = new GlyphCache(fontId, sizeIndex, styleFlags, scaleX, scaleY, rotationCode);
        if (lastCached.load()) {
            lastCached.buffer.width = styleFlags;
            lastCached.styleFlags = styleFlags;
            GlyphCache.cache.appendElement(lastCached);
            return lastCached;
        }
        lastCached = null;
        return null;
    }

    public static CanvasDrawer newDrawContext() {
        return new CanvasDrawer(CEditWnd.currentDrawCanvas);
    }

    public static void resetPending() {
        pendingCount = 0;
    }

    public int getCharWidth(int sourceChar) {
        String character = TextHelper.charToString(sourceChar);
        return measure(character).posX;
    }

    public static GlyphCache getDefault(int fontId, int sizeIndex, int styleFlags) {
        return getOrCreate(fontId, sizeIndex, styleFlags, 1.0, 1.0, 0);
    }

    public Point2 measure(String text) {
        return measureText(text, -1);
    }

    public Point2 measureText(String text, int count) {
        CanvasDrawer drawer = GlyphCache.newDrawContext();
        // A negative count means the whole string.
        if (count < 0) {
            count = StringUtil.length(text);
        }
        // Height starts at the ascent, so a count of 0 returns (0, ascent) without touching the
        // canvas.
        Point2 size = new Point2(0, this.ascent);
        if (count > 0) {
            // With tabbed output the drawer measures both axes. Otherwise only the width of the
            // first count characters, clamped to the string length, is measured, and the height
            // stays at the ascent.
            if (CProfile.IsTabbedTextOut()) {
                drawer.setFont(this.buffer);
                size = drawer.measureTextSize(text, count, 1, 0);
            } else {
                drawer.setFont(this.buffer);
                size.setX((int) drawer.measureTextWidth(text.substring(0, Math.min(count, text.length()))));
            }
            drawer.restoreFont();
        }
        return size;
    }
}
