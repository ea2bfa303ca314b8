/*
 * Models one laid-out line of text as the range [start, end) of the character array shared by its
 * owning TextBlock, with pixel position, size, font metrics and optional justification. measureTo
 * is the single width routine: xAtOffset, computeWidth, findBreak and paint all use it, and it
 * applies tab stops, the justification spread from computeJustify and style widening. Edits change
 * the shared array, call owner.shiftLines so the following lines keep pointing at the right
 * characters, recompute width and height, and invalidate the affected screen area. Splitting and
 * wrapping insert a copy of the line right after it and divide the range at an offset.
 */
package app.grid;

import app.common.GridView;
import app.common.Point2;
import app.draw.CanvasDrawer;
import app.layout.RectBox;
import app.query.FontAttr;
import app.query.GlyphCache;
import app.text.TwipConverter;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CWordArray;

public class TextLine implements RunDefs
{
    public TextBlock owner;
    public int start;
    public int end;
    public int indentX;
    public int indentY;
    public int width;
    public int height;
    public int ascent;
    public int lineHeight;
    public int padding;
    /**
     * justifyWords is how many of the line's last spaces get extra pixels, and justifyExtra is the
     * total spread over them (see computeJustify).
     */
    public int justifyWords;
    public int justifyExtra;
    /**
     * Set by commitJustify from the amount it clears, and compared with justifyExtra in
     * updateBounds.
     */
    public int prevJustifyExtra;
    /**
     * Nonzero makes computeJustify skip trailing whitespace before counting spaces; readFrom sets
     * it from flag 0x20.
     */
    public int legacyLayout;
    /**
     * Cached by getFontMetrics; refreshFont clears it to force a new lookup.
     */
    public GlyphCache fontMetrics;
    public FontAttr style;
    static int[] charTable = new int[256];
    public static long nextId;
    static StringBuffer scratch;
    
    public TextLine(final TextBlock textBlock) {
        this(textBlock, 0, 0);
    }
    
    /**
     * Inserts ch at index, extends this line by one and shifts the following lines. The repaint
     * starts at the x of index measured before the insert. Without justification or tabs it runs
     * to the new line width, since only characters right of the insert moved. Otherwise the whole
     * line is repainted, because justification is counted from the end of the line and tab stops
     * depend on measured widths. Always returns false.
     */
    public boolean insertChar(final int index, final int ch) {
        final CWordArray chars = this.getChars();
        final int visibleLength = this.visibleLength();
        final int xAtOffset = this.xAtOffset(index);
        chars.insertInt(index, ch);
        ++this.end;
        this.owner.shiftLines(this, 1);
        final int xAtOffset2 = this.xAtOffset(index + 1);
        this.width = this.computeWidth();
        this.height = this.computeHeight();
        RectBox rectBox = new RectBox(xAtOffset, 0, xAtOffset2, this.height);
        if (this.justifyExtra == 0 && !this.hasTab()) {
            rectBox.setRight(this.width);
            rectBox.expand(this.indentX, this.indentY);
        }
        else {
            rectBox = this.toRect();
        }
        this.invalidate(rectBox);
        return false;
    }
    
    /**
     * Deletes the part of [from, to) that overlaps this line and returns the number of characters
     * removed. It returns 0 when the ranges do not overlap. For a line [10, 20), deleteRange(5,
     * 15) removes 10..14 and returns 5.
     */
    public int deleteRange(final int from, final int to) {
        if (to <= from || from >= this.end || to <= this.start) {
            return 0;
        }
        final int maxInt = StringUtil.maxInt(from, this.start);
        final int minInt = StringUtil.minInt(to, this.end);
        // Catches a clipped range that is empty, as on a line whose start equals its end.
        if (minInt <= maxInt) {
            return 0;
        }
        final CWordArray chars = this.getChars();
        // The repaint area is taken before anything is deleted, so it covers the old extent.
        final RectBox rect = this.toRect();
        // Justification is dropped first, so xAtOffset and the new width are measured unjustified.
        this.commit();
        // When the deletion starts inside the line, only the part right of it is repainted.
        if (maxInt > this.start) {
            rect.moveLeft(this.xAtOffset(maxInt));
        }
        final int count = minInt - maxInt;
        chars.deleteRange(maxInt, count);
        this.end -= count;
        this.owner.shiftLines(this, -count);
        this.width = this.computeWidth();
        this.height = this.computeHeight();
        this.invalidate(rect);
        return count;
    }
    
    public CEditWnd getWindow() {
        return this.owner.getWindow();
    }


    /**
     * Looks up glyph metrics once for the style's font id, size and style flags at the editor's
     * scale, and keeps them until refreshFont clears the cache.
     */
    public GlyphCache getFontMetrics() {
        if (this.fontMetrics == null) {
            final TextEditor context = this.getContext();
            this.fontMetrics = GlyphCache.getOrCreate(this.style.fontId, this.style.fontSize, this.style.styleFlags, context.scaleX, context.scaleY, 0);
        }
        return this.fontMetrics;
    }

    
    public TextLine(final TextBlock owner, final int start, final int end) {
        this.style = null;
        this.owner = owner;
        this.start = start;
        this.end = end;
        this.indentX = 0;
        this.indentY = 0;
        this.width = 0;
        this.height = 0;
        this.ascent = 0;
        this.lineHeight = 0;
        this.padding = 0;
        this.justifyWords = 0;
        this.justifyExtra = 0;
        this.prevJustifyExtra = 0;
        this.legacyLayout = 0;
        this.fontMetrics = null;
        this.style = new FontAttr();
    }
    
    /**
     * Divides the line at n and returns the new line holding [n, end), or null when n lies outside
     * [start, end]. For a line [10, 20), split(14) leaves [10, 14) and inserts [14, 20) right
     * after it in the owner's list. No shiftLines call is needed, because no characters are added
     * or removed. The line is repainted and unjustified before it is copied, so both halves start
     * unjustified. The new line restarts at indentX 0 and keeps this line's indentY and height.
     */
    public TextLine split(final int n) {
        if (!this.containsOffset(n)) {
            return null;
        }
        this.invalidateAll();
        this.commit();
        final TextLine textLine = new TextLine(this);
        this.owner.lines.insertAt(this.owner.indexOfLine(this) + 1, textLine);
        this.end = n;
        this.width = this.computeWidth();
        textLine.start = n;
        textLine.indentX = 0;
        textLine.width = textLine.computeWidth();
        return textLine;
    }
    
    /**
     * Every line of the owner indexes into this one array, so offsets are absolute rather than
     * relative to the line.
     */
    public CWordArray getChars() {
        return this.owner.chars;
    }
    
    /**
     * The width from start to n, without style widening unless n is at or past end, where the full
     * width is returned.
     */
    public int xAtOffset(final int n) {
        return this.measureTo(n, false);
    }
    
    /**
     * Both ends count, so end itself is inside.
     */
    public boolean containsOffset(final int n) {
        return this.isInside(n, 0);
    }
    
    /**
     * The copy gets its own FontAttr filled from the source style, but shares the owner and the
     * cached font metrics.
     */
    public TextLine(final TextLine textLine) {
        this.style = null;
        this.owner = textLine.owner;
        this.start = textLine.start;
        this.end = textLine.end;
        this.indentX = textLine.indentX;
        this.indentY = textLine.indentY;
        this.width = textLine.width;
        this.height = textLine.height;
        (this.style = new FontAttr()).mergeFrom(textLine.style);
        this.ascent = textLine.ascent;
        this.lineHeight = textLine.lineHeight;
        this.padding = textLine.padding;
        this.justifyWords = textLine.justifyWords;
        this.justifyExtra = textLine.justifyExtra;
        this.prevJustifyExtra = textLine.prevJustifyExtra;
        this.legacyLayout = textLine.legacyLayout;
        this.fontMetrics = textLine.fontMetrics;
    }
    
    /**
     * Wraps at pixel width maxWidth. The break comes from findBreak, the tail moves to a new following
     * line, and null is returned when no break falls before end. Even then, this line has already
     * been repainted and unjustified.
     */
    public TextLine splitWrapped(final int maxWidth, final boolean preferSeparator) {
        this.invalidateAll();
        this.commit();
        // The copy is made after commit, so the tail line also carries no justification.
        final TextLine textLine = new TextLine(this);
        final CWordArray chars = this.getChars();
        final int charClass = TextHelper.charClass(chars.getIntAt(this.start));
        boolean allowMidWord = false;
        // If the line opens with a class 1 or 2 run that fills the line or reaches maxWidth, the run is
        // allowed to break mid-run. Otherwise it could not fit on any line.
        if (charClass == 2 || charClass == 1) {
            int runEnd;
            // Scans to the end of the leading run, counting newlines (10) as part of it.
            for (runEnd = this.start; runEnd < this.end && (chars.getIntAt(runEnd) == 10 || TextHelper.charClass(chars.getIntAt(runEnd)) == charClass); ++runEnd) {}
            if (runEnd >= this.end || this.xAtOffset(runEnd) >= maxWidth) {
                allowMidWord = true;
            }
        }
        final int breakOffset = this.findBreak(maxWidth, true, allowMidWord, preferSeparator);
        // A break at or past end means the whole line fits, so nothing is inserted.
        if (breakOffset >= this.end) {
            return null;
        }
        this.owner.lines.insertAt(this.owner.indexOfLine(this) + 1, textLine);
        this.end = breakOffset;
        this.width = this.computeWidth();
        textLine.start = breakOffset;
        textLine.indentX = 0;
        textLine.width = textLine.computeWidth();
        return textLine;
    }
    
    /**
     * True when the line starts with a delimiter, or when its first character fits within maxWidth.
     * With wholeWord, the whole leading word up to the first whitespace must fit.
     */
    public boolean isWordBreak(final int maxWidth, final boolean wholeWord) {
        final CWordArray chars = this.getChars();
        if (TextHelper.isDelimiter(chars.getIntAt(this.start))) {
            return true;
        }
        if (maxWidth <= 0) {
            return false;
        }
        int i = this.start + 1;
        if (wholeWord) {
            i = this.start;
            while (i < this.end) {
                if (TextHelper.isWhitespace(chars.getIntAt(i))) {
                    break;
                }
                ++i;
            }
        }
        return this.xAtOffset(i) <= maxWidth;
    }
    
    /**
     * Returns a break offset for pixel width maxWidth. Without fit it lies within [start, start +
     * visibleLength]. With fit it is at least start + 1 and may skip delimiters and whitespace up to
     * end. preferSeparator prefers a break after the last class 0 character. allowMidWord disables pulling the break back
     * to the start of a class 1 or 2 run.
     */
    public int findBreak(final int maxWidth, final boolean fit, boolean allowMidWord, final boolean preferSeparator) {
        final CWordArray chars = this.getChars();
        final int start = this.start;
        // The measuring loop and the clamps keep the break at or before visibleEnd, which excludes
        // a trailing newline; only the fit step at the end can move past it.
        final int visibleEnd = start + this.visibleLength();
        final int targetWidth = StringUtil.maxInt(maxWidth, 0);
        // Owner flags 1 and 3 make tabs jump to the next tab stop, as in measureTo.
        final int layoutPreference = this.owner.getFlags();
        int breakOffset;
        if (visibleEnd > start) {
            breakOffset = start + 1;
            long lastMeasure = 0L;
            long measureTo = 0L;
            // Takes the first offset whose measured width reaches targetWidth.
            while (breakOffset <= visibleEnd) {
                // After a tab, the width is the tab stop that follows the previous measurement
                // rather than a fresh measurement.
                if (chars.getChar(breakOffset - 1) == '\t' && (layoutPreference == 1 || layoutPreference == 3)) {
                    measureTo = this.nextTabStop(measureTo);
                }
                else {
                    measureTo = this.measureTo(breakOffset, fit);
                }
                if (measureTo >= targetWidth) {
                    break;
                }
                ++breakOffset;
                lastMeasure = measureTo;
            }
            // No offset reached targetWidth, so the whole visible text fits.
            if (breakOffset > visibleEnd) {
                breakOffset = visibleEnd;
            }
            else if (measureTo != targetWidth && (fit || targetWidth - lastMeasure <= measureTo - targetWidth)) {
                --breakOffset;
            }
        }
        else {
            breakOffset = start;
        }
        if (breakOffset < start || breakOffset > visibleEnd) {
            if (breakOffset < start) {
                breakOffset = start;
            }
            else if (breakOffset > visibleEnd) {
                breakOffset = visibleEnd;
            }
        }
        // Backs up to just after the last class 0 character and marks allowMidWord, so the run step below
        // does not move it again.
        if (preferSeparator && start < breakOffset && breakOffset < visibleEnd) {
            int i;
            for (i = breakOffset; i > start && TextHelper.charClass(chars.getIntAt(i - 1)) != 0; --i) {}
            if (i > start) {
                this.measureTo(i, fit);
                breakOffset = i;
                allowMidWord = true;
            }
        }
        // Unless mid-word breaks are allowed, a break inside a class 1 or 2 run moves back to the
        // start of that run, which may be start itself.
        if (start < breakOffset && breakOffset < visibleEnd && !allowMidWord) {
            int charClass;
            if ((charClass = TextHelper.charClass(chars.getIntAt(breakOffset))) == 2 || charClass == 1) {
                while (breakOffset > start && TextHelper.charClass(chars.getIntAt(breakOffset - 1)) == charClass) {
                    --breakOffset;
                }
                this.measureTo(breakOffset, fit);
            }
        }
        // With fit the line keeps at least one character, so repeated wrapping always advances.
        if (fit) {
            final int lineStart = this.start;
            if (breakOffset <= lineStart) {
                breakOffset = lineStart + 1;
            }
            // A delimiter at the break stays on this line together with the whitespace after it,
            // so the next line starts at the first non-whitespace character or at end.
            if (breakOffset < this.end && TextHelper.isDelimiter(chars.getIntAt(breakOffset))) {
                do {
                    ++breakOffset;
                    if (breakOffset >= this.end) {
                        break;
                    }
                    this.measureTo(breakOffset, fit);
                } while (TextHelper.isWhitespace(chars.getIntAt(breakOffset)));
            }
        }
        return breakOffset;
    }
    
    /**
     * Sums glyph widths from start to n, stopping at a newline. An n before start measures the
     * whole line, which is how computeWidth works with -1, and an n past end is clamped to end.
     */
    public int measureTo(int n, final boolean b) {
        if (n < this.start) {
            n = this.end;
        }
        else if (n > this.end) {
            n = this.end;
        }
        final CWordArray chars = this.getChars();
        int spacesSeen = 0;
        final int[] computeJustify = this.computeJustify(0, 0, 0);
        final int justifyStart = computeJustify[1];
        final int extraPerSpace = computeJustify[2];
        final int remainder = computeJustify[3];
        final GlyphCache fontMetrics = this.getFontMetrics();
        final int layoutPreference = this.owner.getFlags();
        long measured = 0L;
        for (int i = this.start; i < n; ++i) {
            int ch = chars.getIntAt(i);
            if (ch == 10) {
                break;
            }
            // Under owner flags 1 or 3 a tab jumps to the next tab stop; otherwise it is measured
            // as a space.
            if (ch == 9) {
                if (layoutPreference != 1 && layoutPreference != 3) {
                    ch = 32;
                }
                else {
                    measured = this.nextTabStop(measured);
                    continue;
                }
            }
            measured += fontMetrics.getCharWidth(ch);
            // Each space from justifyStart on gets extraPerSpace, and the last of the justifyWords
            // spaces also gets the remainder. With justifyWords 3 and justifyExtra 10, the three
            // spaces gain 3, 3 and 4.
            if (i >= justifyStart && spacesSeen < this.justifyWords && ch == 32) {
                measured += extraPerSpace;
                if (++spacesSeen == this.justifyWords) {
                    measured += remainder;
                }
            }
        }
        final int step = GridView.getStep();
        // Style flag 0x10 widens by one step and 0x20 by two, but only for a non-empty measurement
        // that asks for it with b or reaches end. When both flags are set, 0x10 wins.
        if (measured > 0L && (b || n >= this.end)) {
            if ((this.style.styleFlags & 0x10) != 0x0) {
                measured += step;
            }
            else if ((this.style.styleFlags & 0x20) != 0x0) {
                measured += step * 2;
            }
        }
        // Clamped so the cast to int cannot wrap.
        if (measured > 2147483647L) {
            measured = 2147483647L;
        }
        return (int)measured;
    }
    
    /**
     * Moves the rect into view coordinates by subtracting the view origin: with origin (100, 40),
     * a rect at (120, 60) moves to (20, 20).
     */
    public void adjustRect(final RectBox rectBox) {
        final Point2 origin = this.owner.getViewRect();
        rectBox.offsetByPoint(new Point2(-origin.x, -origin.y));
    }
    
    public void setStyleMask(final long n) {
        this.style.colorValue = n;
    }
    
    public static void setNextId(final long nextId) {
        TextLine.nextId = nextId;
    }
    
    // Returns {applied, first justified offset, extra per space, remainder added at the last space}.
    public int[] computeJustify(final int n, final int n2, final int n3) {
        final int[] array = { 0, n, n2, n3 };
        int n4 = this.end;
        // Without justification the inputs come back unchanged with applied 0. measureTo passes
        // zeros, so then no space is widened.
        if (this.justifyWords < 1 || this.justifyExtra == 0) {
            return array;
        }
        // Quotient and remainder use the magnitude and then take the sign of justifyExtra, so -10
        // over 3 spaces gives -3 each and a remainder of -1.
        final int abs = Math.abs(this.justifyExtra);
        final int n5 = abs / this.justifyWords * ((this.justifyExtra < 0) ? -1 : 1);
        final int n6 = abs % this.justifyWords * ((this.justifyExtra < 0) ? -1 : 1);
        final CWordArray chars = this.getChars();
        int end = this.end - 1;
        if (this.legacyLayout != 0) {
            while (end >= this.start && TextHelper.isWhitespace(chars.getIntAt(end))) {
                --end;
            }
        }
        int n7 = 0;
        // Walks back to the justifyWords-th space from the end, which becomes the first justified
        // offset. With fewer spaces the offset stays at end and no space is widened, though
        // applied is still 1.
        while (end >= this.start) {
            if (chars.getIntAt(end) == 32 && ++n7 == this.justifyWords) {
                n4 = end;
                break;
            }
            --end;
        }
        array[0] = 1;
        array[1] = n4;
        array[2] = n5;
        array[3] = n6;
        return array;
    }
    

    
    /**
     * Tab stops fall every 10 mm, converted by TwipConverter. The result is the first stop
     * strictly greater than indentX + n, so a position exactly on a stop moves to the next one. A
     * negative indentX + n gives 0.
     */
    public long nextTabStop(final long n) {
        final int mmToTwips = TwipConverter.mmToTwips(10);
        int i = 0;
        while (i * mmToTwips <= this.indentX + n) {
            ++i;
        }
        return i * mmToTwips;
    }
    
    /**
     * A null rect means the whole line. The rect is moved into view coordinates and inflated
     * horizontally by lineHeight / 5 (4 for a line height of 20) before the window invalidates it.
     */
    public void invalidate(final RectBox toRect) {
        RectBox rectBox = (toRect != null) ? new RectBox(toRect) : null;
        if (toRect == null) {
            rectBox = this.toRect();
        }
        this.adjustRect(rectBox);
        rectBox.inflate(this.lineHeight / 5, 0);
        this.getWindow().Invalidate(rectBox);
    }
    
    /**
     * Renders the part of [n, n2) that lies on this line. It does nothing when the window can't
     * paint or the overlap is empty. The rect spans the x of both ends at full height, is placed
     * by the line's indent and moved into view coordinates, and must meet the parent control's
     * rect before onRender is called.
     */
    public void paint(final CanvasDrawer canvasDrawer, final int n, final int n2) {
        if (!this.getWindow().CanPaint()) {
            return;
        }
        final int maxInt = StringUtil.maxInt(n, this.start);
        final int minInt = StringUtil.minInt(n2, this.end);
        if (maxInt >= minInt) {
            return;
        }
        final RectBox rectBox = new RectBox(this.xAtOffset(maxInt), 0, this.xAtOffset(minInt), this.height);
        if (rectBox.width() > 0) {
            rectBox.expand(this.indentX, this.indentY);
            this.adjustRect(rectBox);
            if (rectBox.getRight() <= rectBox.getLeft()) {
                return;
            }
            if (rectBox.getBottom() <= rectBox.getTop()) {
                return;
            }
            final ControlBase parent = this.getContext().getParent();
            if (parent != null && !rectBox.intersectWith(rectBox, parent.getRectCopy())) {
                return;
            }
            canvasDrawer.onRender(rectBox);
        }
    }
    
    /**
     * Clears justification and recomputes width, returning false when there was none.
     * prevJustifyExtra keeps the old amount, so the next updateBounds sees it differ from the now
     * zero justifyExtra and does not skip. With b the old justified extent is repainted first.
     */
    public boolean commitJustify(final boolean b) {
        if (this.justifyExtra == 0) {
            return false;
        }
        if (b) {
            this.invalidateAll();
        }
        this.prevJustifyExtra = this.justifyExtra;
        this.justifyWords = 0;
        this.justifyExtra = 0;
        this.legacyLayout = 0;
        this.width = this.computeWidth();
        return true;
    }
    
    /**
     * The record is a flag short, start and end shorts, the indent point, the size point and the
     * style. Optional shorts follow by flag: 0x1 padding, 0x4 line height, 0x8 ascent, and 0x10
     * justification word count then extra. Flag 0x20 carries no data and only sets legacyLayout.
     * Line height defaults to the stored height, and ascent defaults to the line height.
     */
    public void readFrom(final BinaryReader binaryReader) {
        final int flags = binaryReader.readShort();
        this.start = binaryReader.readShort();
        this.end = binaryReader.readShort();
        final Point2 point2 = new Point2();
        CIO.Serialize(binaryReader, point2);
        this.indentX = point2.getX();
        this.indentY = point2.getY();
        final app.geom.Point2 point3 = new app.geom.Point2();
        CIO.Serialize(binaryReader, point3);
        this.width = point3.posX;
        this.height = point3.posY;
        this.lineHeight = point3.posY;
        this.style.readFrom(binaryReader);
        if ((flags & 0x1) != 0x0) {
            this.padding = binaryReader.readShort();
        }
        if ((flags & 0x4) != 0x0) {
            this.lineHeight = binaryReader.readShort();
        }
        this.ascent = this.lineHeight;
        if ((flags & 0x8) != 0x0) {
            this.ascent = binaryReader.readShort();
        }
        if ((flags & 0x10) != 0x0) {
            this.justifyWords = binaryReader.readShort();
            this.justifyExtra = binaryReader.readShort();
        }
        if ((flags & 0x20) != 0x0) {
            this.legacyLayout = 1;
        }
        // When the system font is in use, ascent and line height are reloaded from the font,
        // replacing the values read above, and width and height are recomputed.
        if (CProfile.IsUseSystemFont()) {
            this.refreshFont();
            this.updateMetrics();
        }
    }
    
    /**
     * Copies the fields of fontAttr selected by n. It returns true without remeasuring when the
     * style is unchanged and metrics were loaded before (lineHeight > 0). Otherwise it reloads the
     * font and returns whether width and height stayed the same.
     */
    public boolean applyStyle(final FontAttr fontAttr, final int n) {
        final FontAttr oldStyle = new FontAttr();
        oldStyle.mergeFrom(this.style);
        this.style.copyFields(fontAttr, n);
        if (this.style.sameAs(oldStyle) && this.lineHeight > 0) {
            return true;
        }
        this.refreshFont();
        return this.updateMetrics();
    }
    
    /**
     * Places the line at indentX, indentY with the given height and baseline offset n, where n is
     * padding plus ascent, so ascent 14 with n 18 gives padding 4. It returns false without
     * repainting when nothing differs, and a justification change pending from commitJustify
     * counts as a difference. The old area is invalidated before the change and the new one after
     * it.
     */
    public boolean updateBounds(final int indentX, final int indentY, final int height, final int n) {
        if (indentX == this.indentX && indentY == this.indentY && height == this.height && this.padding + this.ascent == n && this.justifyExtra == this.prevJustifyExtra) {
            return false;
        }
        this.invalidateAll();
        this.indentY = indentY;
        this.height = height;
        this.padding = n - this.ascent;
        if (indentX != this.indentX) {
            this.indentX = indentX;
            // nextTabStop depends on indentX, so only a line with tabs changes width when the
            // indent moves.
            if (this.hasTab()) {
                this.width = this.computeWidth();
            }
        }
        this.invalidateAll();
        return true;
    }

    public FontAttr getStyle() {
        return this.style;
    }
    
    public app.geom.Point2 getSpaceSize() {
        final app.geom.Point2 point2 = new app.geom.Point2(0, 0);
        final GlyphCache fontMetrics = this.getFontMetrics();
        point2.posX = fontMetrics.getCharWidth(32);
        point2.posY = fontMetrics.ascent;
        this.style.advance(point2);
        return point2;
    }
    
    public TextEditor getContext() {
        return this.owner.getOwner();
    }
    
    /**
     * The line's rect before adjustRect moves it into view coordinates.
     */
    public RectBox toRect() {
        return new RectBox(new Point2(this.indentX, this.indentY), new app.geom.Point2(this.width, this.height));
    }
    
    /**
     * The width of the whitespace after the last non-whitespace character. It is 0 when there is
     * none, including on an empty line, and -1 when the line is all whitespace.
     */
    public int trailingSpaceWidth() {
        final CWordArray chars = this.getChars();
        int n;
        for (n = this.end - 1; n >= this.start && TextHelper.isWhitespace(chars.getIntAt(n)); --n) {}
        if (n + 1 >= this.end) {
            return 0;
        }
        if (n < this.start) {
            return -1;
        }
        return this.width - this.xAtOffset(n + 1);
    }
    
    /**
     * The line height plus the style step (one for flag 0x10, two for 0x20), then extra scaled
     * from the owner's line spacing against 100.
     */
    public int computeHeight() {
        int n = this.lineHeight;
        final int step = GridView.getStep();
        if ((this.style.styleFlags & 0x10) != 0x0) {
            n += step;
        }
        else if ((this.style.styleFlags & 0x20) != 0x0) {
            n += step * 2;
        }
        return n + StringUtil.scaledValue(n, this.owner.getLineSpace(), 100);
    }
    
    /**
     * The length without a trailing newline; findBreak uses it as its limit for breaks.
     */
    public int visibleLength() {
        final int length = this.length();
        if (this.getChars().getChar(this.end - 1) == '\n') {
            return length - 1;
        }
        return length;
    }
    
    /**
     * For a start of 0 or more, -1 lies before start, so measureTo measures to end and includes
     * style widening.
     */
    public int computeWidth() {
        return this.measureTo(-1, false);
    }

    
    public boolean hasTab() {
        final CWordArray chars = this.getChars();
        for (int i = this.start; i < this.end; ++i) {
            if (chars.getIntAt(i) == 9) {
                return true;
            }
        }
        return false;
    }
    
    public void invalidateAll() {
        this.invalidate(null);
    }
    
    /**
     * Drops justification without repainting; edits call it first so offsets are measured
     * unjustified.
     */
    public boolean commit() {
        return this.commitJustify(false);
    }
    
    /**
     * Returns true when width and height both stayed the same.
     */
    public boolean updateMetrics() {
        final int width = this.width;
        final int height = this.height;
        this.width = this.computeWidth();
        this.height = this.computeHeight();
        return this.width == width && this.height == height;
    }
    
    /**
     * Only ascent and lineHeight are refreshed here; width and height need updateMetrics, which
     * reloadMetrics adds.
     */
    public void refreshFont() {
        this.fontMetrics = null;
        final GlyphCache fontMetrics = this.getFontMetrics();
        this.ascent = fontMetrics.ascent;
        this.lineHeight = fontMetrics.lineSpacing;
    }
    
    public boolean reloadMetrics() {
        this.refreshFont();
        return this.updateMetrics();
    }
    
    public int length() {
        return this.end - this.start;
    }
    
    public RectBox getBounds() {
        final RectBox rect = this.toRect();
        this.adjustRect(rect);
        return rect;
    }
    
    /**
     * Mode n2 0 includes both ends, 1 excludes end and 2 excludes start. For [10, 20),
     * isInside(20, 1) is false and isInside(20, 0) is true.
     */
    public boolean isInside(final int n, final int n2) {
        return n >= this.start && n <= this.end && (n2 != 1 || n != this.end) && (n2 != 2 || n != this.start);
    }
    
    /**
     * Returns a point in view coordinates, moved down by the padding. It is the line's left edge
     * for n at or before start and its right edge for n at or past end; otherwise it is the left
     * edge plus xAtOffset(n).
     */
    public Point2 pointAtOffset(final int n) {
        final Point2 topLeft = this.getBounds().topLeft();
        topLeft.y += this.padding;
        if (n <= this.start) {
            return topLeft;
        }
        if (n >= this.end) {
            final Point2 point2 = topLeft;
            point2.x += this.width;
            return topLeft;
        }
        final Point2 point3 = topLeft;
        point3.x += this.xAtOffset(n);
        return topLeft;
    }
    
    static {
        TextLine.nextId = -1L;
        TextLine.scratch = new StringBuffer();
    }

    /** Effect flags the lines draw with while a cell repaints its highlight (-1 = none). */
    public static long highlightFlags = -1L;

    public static void setHighlightFlags(long flags) {
        highlightFlags = flags;
    }
}
