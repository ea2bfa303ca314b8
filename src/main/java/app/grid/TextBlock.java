/*
 * Holds one block of editable text as an array of character codes plus a list of TextLine segments
 * that index into it by start and end offsets, together with the caret offset and the line holding
 * it. Edits such as insertText, deleteRange, split, appendLines and appendBlock change chars, move
 * line offsets with shiftLines and then relayout through layoutRange. layoutRange stacks lines
 * vertically with a LineCursor and finishes in updateBounds, which recomputes size and asks the
 * owning TextEditor's window to repaint what changed. Navigation either moves the caret through
 * setCaret or hands a target point to the TextEditor. Lines moved into another block get their
 * owner reassigned, and the source list is reset or truncated.
 */
package app.grid;

import app.common.GridView;
import app.cursor.LineCursor;
import app.geom.Point2;
import app.layout.RectBox;
import app.query.FontAttr;
import app.query.GlyphCache;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CWordArray;
import app.draw.CanvasDrawer;

import java.util.Iterator;

public class TextBlock implements RunDefs {

    /**
     * Character codes of the whole block; code 10 marks a line break and is counted in offsets
     * like any other character.
     */
    public CWordArray chars = new CWordArray();
    /**
     * TextLine segments kept in order of start offset; several code paths (drawRange, shiftLines,
     * split) rely on that order.
     */
    public CObArray lines = new CObArray();
    /**
     * Line that holds the caret; many getters fall back to the first line when this is null.
     */
    public TextLine currentLine = null;
    /**
     * Block width and height, rebuilt by updateBounds from the line rectangles.
     */
    public Point2 size = new Point2();
    /**
     * Copy of the string decoded in readFrom.
     */
    public String text = "";
    public TextEditor doc;
    /**
     * Caret as an offset into chars, between 0 and length().
     */
    public int caretPos;
    /**
     * Style bits; bit 0x8000 is passed to LineCursor.placeLines as the wrap flag in layoutRange.
     */
    public int mode;
    public int lineSpace;

    public TextBlock() {
    }

    /**
     * With word wrap the width is the TextEditor's size width; otherwise it is the larger of the
     * summed line widths and a reference width, which comes from the default size while that sum
     * is below the current block width.
     */
    public int computeWidth() {
        Point2 sizeValue = doc.getSizeValue();
        if (doc.isWordWrap()) {
            return sizeValue.posX;
        } else {
            int total = totalLength();
            return StringUtil.maxInt(
                total,
                (total < size.posX
                    ? doc.getDefaultSize(0)
                    : sizeValue
                ).posX
            );
        }
    }

    /**
     * Sums the width fields of all lines, so it measures the text laid end to end, not the widest
     * row.
     */
    public int totalLength() {
        int total = 0;
        for (int i = 0; i < lines.getCount(); i++) {
            total += ((TextLine) lines.get(i)).width;
        }
        return total;
    }

    /**
     * Appends a newline code and adds a line spanning offsets 0 to 1; true whenever addLine
     * returns a line.
     */
    public boolean hasNextLine() {
        chars.appendLong(10L);
        return (currentLine = addLine(0, 1)) != null;
    }

    /**
     * Breaks the block at the caret: a newline is inserted there, the text after it moves into a
     * new block and this block keeps the text up to and including that newline. For "abcdef" with
     * caret 3, chars become "abc\ndef", caret becomes 4, the new block gets "def" and this block
     * keeps "abc\n".
     */
    public TextBlock split() {
        if (lines.size() <= 0) {
            return null;
        }

        if (currentLine == null) {
            currentLine = (TextLine) lines.get(0);
        }

        // Insert before splitting so the break character stays at the end of the first half.
        currentLine.insertChar(caretPos, 10);
        int index = ++caretPos;

        // If the current line cannot be split at the caret, nothing is moved and null is returned,
        // though the newline has already been inserted.
        if (currentLine.split(index) == null) {
            return null;
        }
        TextBlock block = new TextBlock(doc);
        block.mode = mode;
        block.lineSpace = lineSpace;

        // move every line starting at or after the caret into the new block
        int idx;
        // Walking backward and inserting at position 0 keeps the moved lines in their original
        // order in the new block.
        for (idx = lines.getLastIndex(); idx >= 0; --idx) {
            TextLine line = (TextLine) lines.get(idx);
            if (line.start < caretPos) {
                break;
            }
            line.owner = block;
            block.lines.insertAt(0, line);
        }
        // idx now points at the first moved line, so truncate drops exactly the moved tail.
        idx++;
        lines.truncate(idx);
        for (int pos = caretPos; pos < chars.getCount(); pos++) {
            block.chars.appendLong((long) chars.getIntAt(pos));
        }
        chars.resize(caretPos);
        // Relayout this block from the line that held the caret, since its rows after the split
        // point are gone.
        reflow(indexOfLine(currentLine));

        // Moved lines still hold offsets from this block; subtracting caretPos makes them start
        // from 0 in the new block, e.g. a line at 4..7 becomes 0..3.
        block.shiftLines(null, -caretPos);
        block.refresh();
        return block;
    }

    public void refresh() {
        layoutRange(0, false, true, 0);
    }

    /**
     * The null point means no pointAtOffset call, so this is just the current caret offset.
     */
    public int getCaretPos() {
        return caretIndexAt(null);
    }

    /**
     * Falls back to the first line when no line is current; there must be at least one line.
     */
    public FontAttr getFont() {
        if (currentLine == null && lines.size() != 0) {
            currentLine = (TextLine) lines.get(0);
        }
        return currentLine.getStyle();
    }

    public RectBox getLineBounds() {
        if (currentLine == null) {
            currentLine = (TextLine) lines.get(0);
        }
        return currentLine.getBounds();
    }

    public CEditWnd getWindow() {
        return doc.editWnd;
    }

    public GlyphCache getLineFormat() {
        if (currentLine == null) {
            currentLine = (TextLine) lines.get(0);
        }
        return currentLine.getFontMetrics();
    }

    public int getFlags() {
        return mode & 67;
    }

    public int getLineSpace() {
        return lineSpace;
    }

    /**
     * Returns the largest fontSize among the lines' styles.
     */
    public int getMaxLineWidth() {
        int max = 0;
        for (int i = 0; i < lines.getCount(); i++) {
            int w = ((TextLine) lines.get(i)).getStyle().fontSize;
            if (w > max) {
                max = w;
            }
        }
        return max;
    }

    /**
     * Takes the maximum width and height independently, so the result may combine values from two
     * different lines.
     */
    public Point2 getMaxSize() {
        Point2 max = new Point2(0, 0);
        for (int i = 0; i < lines.getCount(); i++) {
            Point2 spaceSize = ((TextLine) lines.get(i)).getSpaceSize();
            int x = spaceSize.posX;
            if (x > max.posX) {
                max.posX = x;
            }
            int y = spaceSize.posY;
            if (y > max.posY) {
                max.posY = y;
            }
        }
        return max;
    }

    public TextEditor getOwner() {
        return doc;
    }

    public app.common.Point2 getViewRect() {
        return doc.lineOrigin(this);
    }

    public RectBox getBounds() {
        return new RectBox(getViewRect(), size);
    }

    /**
     * True only when the last character code is 10.
     */
    public boolean endsWithNewline() {
        int len = length();
        return chars.getIntOrZero(len - 1) == 10;
    }

    /**
     * Remembers the old bounds, rebuilds size as the largest right and bottom edges among the line
     * rectangles, then repaints the difference.
     */
    public void updateBounds() {
        app.common.Point2 origin = getViewRect();
        RectBox rect = new RectBox(origin, size);
        size.posX = 0;
        size.posY = 0;
        for (int i = 0; i < lines.getCount(); i++) {
            RectBox lineRect = ((TextLine) lines.get(i)).toRect();
            if (size.posX < lineRect.getRight()) {
                size.posX = lineRect.getRight();
            }
            if (size.posY < lineRect.getBottom()) {
                size.posY = lineRect.getBottom();
            }
        }
        // repaint only the area that differs between the old and the new bounds
        RectBox sized = new RectBox(origin, size);
        // The union minus the overlap of old and new bounds covers what was added or uncovered;
        // unchanged bounds give an empty area and no repaint.
        RectBox union = new RectBox();
        RectBox inter = new RectBox();
        union.setToUnion(rect, sized);
        inter.intersectWith(union, rect);
        inter.intersectWith(inter, sized);
        union.setInset(union, inter);
        if (!union.empty()) {
            getWindow().Invalidate(union);
        }
    }

    /**
     * Walks backward so removing a line does not shift the indices still to be visited; a line
     * whose end is not past its start is removed.
     */
    public void removeEmptyLines() {
        for (int idx = lines.getLastIndex(); idx >= 0; --idx) {
            TextLine line = (TextLine) lines.get(idx);
            if (line.end <= line.start) {
                removeLine(idx);
            }
        }
    }

    /**
     * Calls reloadMetrics on every line rather than stopping at the first true result; the scan
     * only stops at a null entry.
     */
    public boolean hasBreaks() {
        boolean found = false;
        for (int i = 0; i < lines.getCount(); i++) {
            TextLine line = (TextLine) lines.get(i);
            if (line == null) {
                break;
            }
            if (line.reloadMetrics()) {
                found = true;
            }
        }
        return found;
    }

    public int length() {
        return chars.getCount();
    }

    /**
     * A new empty block: mode 1, no lines, line spacing from the profile default.
     */
    public TextBlock(TextEditor doc) {
        this.doc = doc;
        currentLine = null;
        chars.truncate(0, 16);
        caretPos = 0;
        size = new Point2(0, 0);
        mode = 1;
        lineSpace = CProfile.GetLineSpace();
    }

    /**
     * Like the single-argument constructor, then loads the characters and creates one line
     * spanning all of them.
     */
    public TextBlock(TextEditor doc, CWordArray array) {
        this.doc = doc;
        currentLine = null;
        chars.truncate(0, 16);
        caretPos = 0;
        size = new Point2(0, 0);
        mode = 1;
        lineSpace = CProfile.GetLineSpace();
        setText(array);
    }

    /**
     * Copies array into chars from offset 0 and appends a line covering the whole count, which
     * becomes the current line.
     */
    public boolean setText(CWordArray array) {
        chars.overwriteFrom(0, array);
        return (currentLine = addLine(0, chars.getCount())) != null;
    }

    public void reflow(int index) {
        layoutRange(index, false, true, 0);
    }

    public void layout(int index, boolean strict) {
        layoutRange(index, strict, true, 0);
    }

    /**
     * Appends at the end of the list; callers must keep lines ordered by start.
     */
    public TextLine addLine(int start, int end) {
        TextLine line = new TextLine(this, start, end);
        lines.appendElement(line);
        return line;
    }

    /**
     * Adds amount to the start and end of each line after the given one, walking back from the
     * last line and stopping at that line or at a null entry; a null line shifts every line.
     */
    public void shiftLines(TextLine line, int amount) {
        if (amount == 0) {
            return;
        }
        for (int idx = lines.getLastIndex(); idx >= 0; --idx) {
            TextLine other = (TextLine) lines.get(idx);
            if (other == null || other.equals(line)) {
                break;
            }
            other.start += amount;
            other.end += amount;
        }
    }

    /**
     * Sets the style mask on the current line, defaulting to the first line.
     */
    public void addCharacter(long mask) {
        if (currentLine == null && lines.size() != 0) {
            currentLine = (TextLine) lines.get(0);
        }
        currentLine.setStyleMask(mask);
    }

    public void layoutFrom(int index, boolean strict, boolean clearEmpty) {
        layoutRange(index, strict, clearEmpty, 0);
    }

    /**
     * Relayouts lines from around index onward, stopping early once the layout settles. When
     * maxWidth is 0 the width comes from computeWidth.
     */
    public void layoutRange(int index, boolean strict, boolean clearEmpty, int maxWidth) {
        if (lines.getCount() < 1) {
            return;
        }
        if (clearEmpty) {
            removeEmptyLines();
        }
        // Removing empty lines may leave none, so the count is checked again.
        if (lines.size() == 0) {
            return;
        }
        // indentY works as a line's vertical offset; shifting all lines keeps the first one at 0.
        int baseIndent = ((TextLine) lines.get(0)).indentY;
        if (baseIndent != 0) {
            for (int i = 0; i < lines.getCount(); i++) {
                ((TextLine) lines.get(i)).indentY -= baseIndent;
            }
        }
        if (maxWidth == 0) {
            maxWidth = computeWidth();
        }
        // step back over at most two runs of lines sharing the same offset
        int startLine;
        // Lines with the same indentY share a visual row; the start is moved back to the first
        // line of the row before the one holding index, so a change can pull text up into that
        // row. With indentY values 0,0,14,14,28 and index 4, the scan passes row 28 and then stops
        // on row 14, giving startLine 2.
        findStart:
        if (index > 0) {
            int k = index;
            int tries = 0;
            do {
                int indentAt = ((TextLine) lines.get(k)).indentY;
                startLine = k;
                while (k >= 0 && ((TextLine) lines.get(k)).indentY == indentAt) {
                    startLine = k--;
                }
                if (startLine < 1 || ++tries > 1) {
                    break findStart;
                }
                k = startLine - 1;
            } while (k >= 1);
            // Only reached when the do-while condition fails with k at 0, so layout starts at the
            // first line.
            startLine = k;
        } else {
            startLine = index;
        }

        // Layout resumes at the stored vertical offset of the starting line.
        int indent = ((TextLine) lines.get(startLine)).indentY;
        boolean wrapFlag = (mode & 0x8000) != 0;
        LineCursor cursor = new LineCursor(this);
        int j;
        int count;
        do {
            if (indent < 0 || indent > Integer.MAX_VALUE) {
                indent = Integer.MAX_VALUE;
            }
            // edge is the offset where scanLine ends the row that begins at startLine.
            int edge = cursor.scanLine(startLine, maxWidth);
            // j is 1 when placeLines reports a nonzero result for this row.
            j = cursor.placeLines(indent, maxWidth, wrapFlag) != 0 ? 1 : 0;
            // In strict mode count becomes 0 when the row ends exactly where it already ended,
            // meaning its line break did not move.
            count = strict && ((TextLine) lines.get(cursor.lastIndex)).end == edge ? 0 : 1;
            indent += cursor.height;
            // cursor.height advances the vertical offset and lastIndex gives the first line of the
            // next row.
            startLine = cursor.lastIndex + 1;
        } while (startLine <= lines.getLastIndex() && (startLine <= index || count != 0 || j != 0 || ((TextLine) lines.get(startLine)).indentY != indent));

        // Keeps going while rows remain and any of these holds: the requested index is not yet
        // passed, a break moved, placeLines reported a change, or the next row's stored offset
        // differs from the computed one.
        updateBounds();
    }

    /**
     * Returns 0 when the key is not handled or the caret is already at the block's edge in that
     * direction, otherwise 1 or 2; for keys that stay in this block the same value is passed to
     * setCaret as the line-choice flag.
     */
    public int handleNavigation(int key, boolean z, app.common.Point2 point) {
        int caret = caretPos;
        int result = 2;
        switch (key) {
            // Aims at a point one grid step above the block's bottom and lets the TextEditor place
            // the caret; the caller's point is left unchanged because a new Point2 is edited.
            case 4:
                if (point != null) {
                    point = new app.common.Point2(point);
                    point.y = getBounds().getBottom() - GridView.getStep();
                    doc.moveToPoint(point, z);
                    RectBox rect = doc.getCaretRect();
                    if (point.x <= rect.getLeft()) {
                        result = 1;
                    }
                    return result;
                }
                return 0;
            // Same as the case above but one grid step below the block's top.
            case 8:
                if (point != null) {
                    point = new app.common.Point2(point);
                    point.y = getBounds().getTop() + GridView.getStep();
                    doc.moveToPoint(point, z);
                    RectBox rect = doc.getCaretRect();
                    if (point.x <= rect.getLeft()) {
                        result = 1;
                    }
                    return result;
                }
                return 0;
            // Moves the caret to the end of the visual row holding the current line.
            case 35:
                if (caret < chars.getCount()) {
                    LineCursor cursor = new LineCursor(this, currentLine);
                    int end = ((TextLine) lines.get(cursor.lastIndex)).end;
                    // Stops before a trailing newline: a row "ab\n" at offsets 0..3 gives caret 2.
                    int pos = chars.getIntOrZero(end - 1) == 10 ? end - 1 : end;
                    setCaret(pos, 2);
                    return result;
                }
                return 0;
            // Moves to the start of the row's first line with flag 1.
            case 36:
                if (caret > 0) {
                    LineCursor cursor = new LineCursor(this, currentLine);
                    TextLine line = (TextLine) lines.get(cursor.firstIndex);
                    setCaret(line.start, 1);
                    return 1;
                }
                return 0;
            // Moves the caret one character back.
            case 37:
                if (caret > 0) {
                    int prev = caret - 1;
                    // Inside a row the offset only changes when the caret is not at the row's
                    // start; at the start it stays put but is set again with flag 2. After a
                    // newline the caret steps back over it with flag 1.
                    if (chars.getIntOrZero(prev) != 10) {
                        LineCursor cursor = new LineCursor(this, currentLine);
                        TextLine line = (TextLine) lines.get(cursor.firstIndex);
                        if (caretPos != line.start) {
                            caret = prev;
                            result = 1;
                        }
                    } else {
                        caret = prev;
                        result = 1;
                    }
                    setCaret(caret, result);
                    return result;
                }
                return 0;
            // Returns 0 on the top row (its first line starts at offset 0); otherwise aims one
            // grid step above the current row.
            case 38: {
                TextLine line = currentLine;
                if (line != null && point != null) {
                    LineCursor cursor = new LineCursor(this, line);
                    if (((TextLine) lines.get(cursor.firstIndex)).start < 1) {
                        return 0;
                    }
                    point = new app.common.Point2(point);
                    point.y = point.y - line.padding - GridView.getStep();
                    doc.moveToPoint(point, z);
                    RectBox rect = doc.getCaretRect();
                    return point.x <= rect.getLeft() ? 1 : result;
                }
                return 0;
            }
            // Moves the caret one character forward, first stepping over a newline under the
            // caret.
            case 39:
                if (caret < chars.getCount()) {
                    if (chars.getIntOrZero(caret) == 10) {
                        caret++;
                    }
                    int next = caret + 1;
                    LineCursor cursor = new LineCursor(this, currentLine);
                    // When the step would pass the row's end, the offset stays and flag 1 is used
                    // instead: with a row ending at 5 and caret 5, next is 6, so caret stays 5.
                    if (next == ((TextLine) lines.get(cursor.lastIndex)).end + 1) {
                        result = 1;
                    } else {
                        caret = next;
                    }
                    setCaret(caret, result);
                    return result;
                }
                return 0;
            // Returns 0 when the current row holds the last line and reaches the end of the text;
            // otherwise aims one row height plus a grid step below.
            case 40: {
                TextLine line = currentLine;
                if (line != null && point != null) {
                    LineCursor cursor = new LineCursor(this, line);
                    TextLine current = (TextLine) lines.get(cursor.lastIndex);
                    if (current.equals((TextLine) lines.get(lines.getLastIndex()))
                        && current.end >= chars.getCount()) {
                        return 0;
                    }
                    point = new app.common.Point2(point);
                    point.y = point.y - line.padding + (cursor.height + GridView.getStep());
                    doc.moveToPoint(point, z);
                    RectBox rect = doc.getCaretRect();
                    return point.x <= rect.getLeft() ? 1 : result;
                }
                return 0;
            }
            default:
                return 0;
        }
    }

    /**
     * Deletes the characters in [start, end), clamped to the text; returns false with nothing
     * changed for an empty or inverted range or one lying wholly outside the text.
     */
    public boolean deleteRange(int start, int end) {
        int len = length();
        int k = 0;
        if (start >= end) {
            return false;
        } else if (start >= len) {
            return false;
        } else if (end < 1) {
            return false;
        } else {
            if (start < 0) {
                start = 0;
            }
            if (end > len) {
                end = len;
            }
            // for a single character, remember the line holding it to relayout from there
            int hitIndex;
            // hitIndex stays -1 when no line contains start, which falls back to a full refresh.
            if (end - start < 2) {
                hitIndex = 0;
                while (hitIndex < lines.getCount() && !((TextLine) lines.get(hitIndex)).isInside(start, 1)) {
                    ++hitIndex;
                }
                if (hitIndex >= lines.getCount()) {
                    hitIndex = -1;
                }
            } else {
                hitIndex = -1;
            }
            // Each overlapping line deletes its part; its return value, the count removed,
            // shortens end because later text has moved down by that much.
            for (; k < lines.getCount(); k++) {
                TextLine line = (TextLine) lines.get(k);
                if (start < line.end) {
                    if (end <= line.start) {
                        break;
                    }
                    end -= line.deleteRange(start, end);
                    if (end <= start) {
                        break;
                    }
                }
            }
            // Lines left empty or with a negative start are dropped, walking backward so indices
            // stay valid.
            for (int idx = lines.getLastIndex(); idx >= 0; --idx) {
                TextLine line = (TextLine) lines.get(idx);
                int lineStart = line.start;
                if (lineStart < 0 || line.end <= lineStart) {
                    removeLine(idx);
                }
            }
            if (hitIndex >= 0) {
                layout(hitIndex, true);
            } else {
                refresh();
            }
            return true;
        }
    }

    /**
     * Returns the first line for which isInside(index, arg) holds, or the last line when none
     * does, or null for no lines.
     */
    public TextLine findLine(int index, int arg) {
        TextLine found = null;
        for (int k = 0; k < lines.getCount(); k++) {
            found = (TextLine) lines.get(k);
            if (found.isInside(index, arg)) {
                break;
            }
        }
        return found;
    }

    /**
     * Offsets run from 0 to length(); flag 1 rejects the end offset and flag 2 rejects offset 0.
     */
    public boolean canMoveCaret(int index, int flag) {
        int len = length();
        if (index < 0 || index > len) {
            return false;
        } else if (flag == 1 && index == len) {
            return false;
        } else {
            return flag != 2 || index != 0;
        }
    }

    /**
     * Negative indices become 0 and indices at or past the end become the end, moved before a
     * trailing newline: for "ab\n" any index of 3 or more gives caret 2.
     */
    public void setCaret(int index, int flag) {
        int pos = length();
        if (index < 0) {
            index = 0;
        }
        if (index >= pos) {
            if (endsWithNewline()) {
                pos--;
            }
        } else {
            pos = index;
        }
        TextLine line = currentLine;
        // Searches the lines only when the current line does not contain the new position under
        // the given flag.
        if (line == null || !line.isInside(pos, flag)) {
            currentLine = findLine(pos, flag);
        }
        caretPos = pos;
    }

    /**
     * Relayouts only on an actual change and reports whether one happened.
     */
    public boolean setStyle(int newMode) {
        if (mode == newMode) {
            return false;
        }
        mode = newMode;
        refresh();
        return true;
    }

    public TextBlock(TextBlock other) {
        this(other, true);
    }

    /**
     * Uses flag 1 when choosing the line at the new offset.
     */
    public void moveCaret(int index) {
        setCaret(index, 1);
    }

    /**
     * If the removed line is current, the next line takes over, or the first remaining line when
     * it was the last.
     */
    public void removeLine(int index) {
        if (((TextLine) lines.get(index)).equals(currentLine)) {
            currentLine = index < lines.getLastIndex() ? (TextLine) lines.get(index + 1) : null;
        }
        lines.removeAt(index);
        if (currentLine == null && lines.size() > 0) {
            currentLine = (TextLine) lines.get(0);
        }
    }

    /**
     * Only lines with visible content recompute their metrics before the full relayout.
     */
    public boolean setLineSpace(int space) {
        int old = lineSpace;
        int k = 0;
        if (old == space) {
            return false;
        }
        lineSpace = space;
        for (; k < lines.getCount(); k++) {
            TextLine line = (TextLine) lines.get(k);
            if (line.visibleLength() >= 1) {
                line.updateMetrics();
            }
        }
        refresh();
        return true;
    }

    /**
     * Copies line spacing, mode, caret and size; with copyLines false the new block starts with no
     * characters or lines.
     */
    public TextBlock(TextBlock other, boolean copyLines) {
        doc = other.doc;
        chars.truncate(0, 16);
        currentLine = null;
        // Each line is copied and re-owned, and the current line maps to the copy of other's
        // current line.
        if (copyLines) {
            chars.assignFrom(other.chars);
            for (int i = 0; i < other.lines.getCount(); i++) {
                TextLine line = (TextLine) other.lines.get(i);
                TextLine copy = new TextLine(line);
                copy.owner = this;
                lines.appendElement(copy);
                if (line.equals(other.currentLine)) {
                    currentLine = copy;
                }
            }
        }
        caretPos = other.caretPos;
        // size is a separate copy of other.size, so each block keeps its own bounds.
        size = new Point2(other.size.posX, other.size.posY);
        mode = other.mode;
        lineSpace = other.lineSpace;
    }

    /**
     * Paints lines overlapping [from, to); since lines are in offset order it stops at the first
     * line starting at or after to.
     */
    public void drawRange(CanvasDrawer canvas, int from, int to) {
        for (int i = 0; i < lines.getCount(); i++) {
            TextLine line = (TextLine) lines.get(i);
            if (line.end > from) {
                if (line.start >= to) {
                    return;
                }
                line.paint(canvas, from, to);
            }
        }
    }

    /**
     * With no point, the point-based keys return 0.
     */
    public int navigate(int index, boolean z) {
        return handleNavigation(index, z, (app.common.Point2) null);
    }

    /**
     * Inserts the codes at the caret and returns whether the block's bounds changed; returns false
     * without inserting when there is no current line.
     */
    public boolean insertText(CWordArray array) {
        if (currentLine == null) {
            return false;
        }
        FontAttr curFont = getWindow().GetCurFont();
        FontAttr lineFont = getFont();
        int index;
        // Counts leading space characters; when all of them are spaces the current line's font is
        // kept.
        for (index = 0; index < array.getCount() && StringUtil.isSpaceChar(array.getChar(index)); ++index) {
        }
        // text made only of spaces keeps the font of the current line
        if (index >= array.getCount()) {
            curFont = lineFont;
        }
        app.common.Point2 pos = getViewRect();
        RectBox before = new RectBox(pos, size);
        // In window mode 2 with a differing font, the text becomes its own styled block and is
        // spliced in at the caret; otherwise characters go straight into the current line.
        if (getWindow().GetMode() == 2 && !curFont.sameAs(lineFont)) {
            TextBlock block = new TextBlock(doc, array);
            // The new block has one line, which is current, so the font is applied to that line
            // only.
            block.applyFont(curFont, 255, false);
            appendLines(block);
            caretPos += array.getCount();
        } else {
            // Each insert advances caretPos, so characters land in order.
            for (int i = 0; i < array.getCount(); i++) {
                currentLine.insertChar(caretPos++, array.getIntAt(i));
            }
            layoutFrom(indexOfLine(currentLine), true, false);
        }
        setCaret(caretPos, 2);
        // Compares the bounds recorded before the edit with the bounds after it.
        return !before.sameAs(new RectBox(pos, size));
    }

    /**
     * With all false only the current line is restyled: true when there is no current line or
     * applyStyle returns true, otherwise a relayout from that line and false. With all true every
     * line is restyled and the block refreshed.
     */
    public boolean applyFont(FontAttr font, int value, boolean all) {
        if (!all) {
            TextLine line = currentLine;
            if (line == null) {
                return true;
            } else if (line.applyStyle(font, value)) {
                return true;
            } else {
                layout(indexOfLine(currentLine), true);
                return false;
            }
        } else {
            for (int i = 0; i < lines.getCount(); i++) {
                ((TextLine) lines.get(i)).applyStyle(font, value);
            }
            refresh();
            return false;
        }
    }

    /**
     * Splices other's lines into this block at the caret and returns true; other is left with no
     * lines but keeps its characters.
     */
    public boolean appendLines(TextBlock other) {
        int k = 0;
        if (currentLine == null) {
            currentLine = (TextLine) lines.get(0);
        }
        // Splitting first puts the caret on a line boundary, so the new lines can go right after
        // the current line.
        currentLine.split(caretPos);
        chars.insertAll(caretPos, other.chars.toArray());
        int otherLength = other.length();
        // Lines after the current one move up by the inserted length; the current line and earlier
        // lines stay.
        shiftLines(currentLine, otherLength);
        // Other's offsets become absolute in this block: with caret 3, a line at 0..4 becomes
        // 3..7.
        other.shiftLines(null, caretPos);
        int target = indexOfLine(currentLine) + 1;
        while (k < other.lines.getCount()) {
            TextLine newLine = (TextLine) other.lines.get(k);
            newLine.owner = this;
            lines.insertAt(target, newLine);
            k++;
            target++;
        }
        // Clears other's list so the moved lines belong to this block only.
        other.lines.reset();
        this.refresh();
        return true;
    }

    /**
     * Returns 0 for any offset outside the text.
     */
    public int charAt(int index) {
        if (index >= 0 && index < length()) {
            return chars.getIntOrZero(index);
        } else {
            return 0;
        }
    }

    /**
     * Reads a flag word, the size, then the optional mode (bit 1) and line spacing (bit 2), the
     * text and a counted list of lines; characters are appended to any already in chars.
     */
    public void readFrom(BinaryReader reader) {
        int flags = reader.readShort();
        CIO.Serialize(reader, size);
        if ((flags & 1) != 0) {
            mode = reader.readShort();
        }
        if ((flags & 2) != 0) {
            lineSpace = reader.readShort();
        }
        String s = CIO.Encode(reader);
        TextHelper.appendChars(chars, s);
        text = new String(s);
        int count = reader.readShort();
        for (int i = 0; i < count; i++) {
            TextLine line = new TextLine(this);
            line.readFrom(reader);
            lines.appendElement(line);
        }
    }

    /**
     * Always returns caretPos; a non-null point only makes the current line run pointAtOffset on
     * the caret.
     */
    public int caretIndexAt(app.common.Point2 point) {
        if (point != null) {
            if (currentLine == null && lines.size() > 0) {
                currentLine = (TextLine) lines.get(0);
            }
            currentLine.pointAtOffset(caretPos);
        }
        return caretPos;
    }

    /**
     * Returns 0 both for the first line and for a line not in this block.
     */
    public int indexOfLine(TextLine line) {
        for (int i = 0; i < lines.getCount(); i++) {
            if (line.equals((TextLine) lines.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Appends other's text and lines to the end of this block and returns true. With null it only
     * makes sure the text ends in a newline, extending the last line over it, and returns false.
     */
    public boolean appendBlock(TextBlock other) {
        int index = 0;
        if (other == null) {
            if (endsWithNewline()) {
                return false;
            } else {
                chars.appendLong(10L);
                ((TextLine) lines.get(lines.getLastIndex())).end++;
                return false;
            }
        }

        int len = length();
        int count = lines.getCount();
        // drop the trailing newline before joining
        if (chars.getIntOrZero(len - 1) == 10) {
            // For "ab\n" plus "cd", len becomes 2 and the last line ends at 2.
            len--;
            chars.resize(len);
            ((TextLine) lines.get(lines.getLastIndex())).end = len;
        }

        // Other's lines are still relative to other, so they are shifted afterward.
        chars.appendAll(other.chars);
        while (index < other.lines.getCount()) {
            TextLine line = (TextLine) other.lines.getAt(index);
            line.owner = this;
            lines.appendElement(line);
            index++;
        }

        int lastOwnLine = count - 1;
        // shiftLines stops at this block's former last line, so only the appended lines move by
        // len: a line at 0..2 becomes 2..4.
        shiftLines((TextLine) lines.get(lastOwnLine), len);
        // Relayout starts at the joined line, since the two texts now meet there.
        reflow(lastOwnLine);
        // Clears other's list so the moved lines belong to this block only.
        other.lines.reset();
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        Iterator iterator = chars.iterator();
        while (iterator.hasNext()) {
            // Turns each stored code into a char by parsing the element's string form.
            builder.append((char) Integer.parseInt(iterator.next().toString()));
        }
        return builder.toString();
    }
}
