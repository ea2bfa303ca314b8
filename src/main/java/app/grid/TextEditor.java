/*
 * Keeps an editable text as a list of TextBlock lines, plus a flat StringBuilder copy that the
 * drawing code renders, and maps flat character indices onto those lines. Caret and selection are
 * flat indices: placeCaret, charCodeAt, drawRange, deleteSelection and the style loops find the
 * covering line by walking the list and subtracting each line's length. Edits (handleChar,
 * inputChar, handleLineBreak, deleteSelection) change TextBlocks, call layoutFrom to resize the
 * bounds and invalidate the strips that changed, then resync the caret with syncCaret or
 * placeCaret. relayoutText measures the flat text through CanvasDrawer.drawRichText and stores the
 * results in layoutState, wrapWidth, insetX, lineOffset and fontScale. drawIfVisible reads those
 * values back to paint, and builds them first when layoutState is null.
 */
package app.grid;

import app.common.GridView;
import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.query.ColorTable;
import app.query.FontAttr;
import app.query.GlyphCache;
import app.tabs.Cell;
import app.tabs.TextBoxView;
import app.text.CharClass;
import app.text.NoOpHooks;
import app.text.TwipConverter;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VData;

import java.util.Vector;

public class TextEditor extends ControlBase implements RunDefs {
    /**
     * Vertical alignment bits (mask 140 of the parent border's style flags), set by relayoutText
     * and passed to drawRichText and alignOffset.
     */
    int verticalAlignFlags;
    /**
     * Horizontal alignment bits (mask 67 of the parent border's style flags), set by relayoutText.
     */
    int alignMode;
    /**
     * Flat caret index counted over all lines, where each line contributes its length().
     */
    public int caretIndex;
    /**
     * Line holding the caret; placeCaret, the key handlers and the constructors reassign it, and
     * most editing paths dereference it.
     */
    public TextBlock caretLine;
    public ControlBase parent;
    /**
     * Top of the border cell's bounds, stored by relayoutText and getTextRect; drawIfVisible
     * subtracts it from the text's y position.
     */
    int paddingTop;
    /**
     * Half-font inset minus the font ascent, computed in relayoutText and added to the draw y
     * position.
     */
    int lineOffset;
    /**
     * Measured height divided by the second metric returned by drawRichText, set only when the
     * height is positive.
     */
    int lastLineWidth;
    public CObArray lines;
    /**
     * Flat copy of the text that drawRichText renders; appendLine rebuilds it from the whole line
     * array, while readFrom appends it line by line.
     */
    public StringBuilder text = new StringBuilder();
    /**
     * Null means the layout must be measured again; endIndex holds the measured text height.
     */
    public LayoutState layoutState;
    /**
     * Set by relayoutText when the measured height exceeds the bounds height.
     */
    public boolean overflowed;
    /**
     * Wrapping width handed to drawRichText: the content width minus an inset on both sides,
     * floored at 0.
     */
    int wrapWidth;
    int insetX;
    /**
     * Scratch rectangles for layoutFrom: the invalidated strip, the bounds before the change and
     * the bounds after it.
     */
    RectBox clipRect;
    RectBox oldRect;
    RectBox newRect;
    float fontScale;
    /**
     * Offset added to the layout top when line origins and the top caret target are computed; it
     * is reset to 0 when it goes negative or when the caret has no line break before it.
     */
    public int indent;
    public boolean scaled;
    /**
     * Selection ends as flat indices, in either order; selectionStart stays as the anchor while a
     * selection is extended, and the two are equal when nothing is selected.
     */
    public int selectionEnd;
    public int selectionStart;
    /**
     * Scale factors kept above zero: readFrom and scaleTo replace values of zero or below with 1.
     */
    public double scaleX;
    public double scaleY;
    public boolean wordWrap;

    /**
     * Copies the lines and the flat text along with the settings.
     */
    public TextEditor(TextEditor textEditor) {
        this(textEditor, true);
    }

    /**
     * A null word appends an empty line without calling setText; otherwise the line is appended
     * only when setText accepts the words, and null is returned on refusal. On success the flat
     * text is replaced by the string form of the whole line array followed by CRLF.
     */
    public TextBlock appendLine(CWordArray word) {
        TextBlock textBlock = new TextBlock(this);
        if (word == null || textBlock.setText(word)) {
            this.lines.appendElement(textBlock);
            this.text.setLength(0);
            this.text.append(lines.toString() + "\r\n");
            return textBlock;
        }
        return null;
    }

    public TextBlock nextLine(TextBlock textBlock) {
        TextBlock b;
        // A line missing from the list gives a negative index and so no next line; the last line
        // also yields null.
        int indexOf = ShapeUtil.indexOf(this.lines, textBlock);
        if (indexOf < 0) {
            b = null;
        } else {
            int i = indexOf + 1;
            b = i < this.lines.getCount() ? (TextBlock) lines.get(i) : null;
        }
        return b;
    }

    /**
     * Sums the heights (size.posY) of every line above the given one, starting from the layout top
     * plus indent. With heights 20 and 30, the third line starts at top + indent + 50. A line that
     * is not in the list gives the point below all lines.
     */
    public app.common.Point2 lineOrigin(TextBlock textBlock) {
        app.common.Point2 origin = new app.common.Point2(this.layoutRect.getLeft(), layoutRect.getTop() + this.indent);
        boolean reached = false;
        int i = 0;
        while (i < this.lines.getCount()) {
            TextBlock line = (TextBlock) lines.get(i);
            if (line.equals(textBlock)) {
                reached = true;
            }
            if (reached) {
                break;
            }
            origin.y += line.size.posY;
            i++;
        }
        return origin;
    }

    public TextBlock previousLine(TextBlock textBlock) {
        // Returns null for a line that is not in the list and for the first line.
        int i = ShapeUtil.indexOf(this.lines, textBlock);
        if (i < 0) {
            return null;
        }
        int prevIndex = i - 1;
        if (prevIndex < 0) {
            return null;
        }
        return (TextBlock) lines.get(prevIndex);
    }

    /**
     * The following line is removed from the list before its content is appended into textBlock;
     * with no following line, appendBlock receives null and its result is returned.
     */
    public boolean mergeWithNext(TextBlock textBlock) {
        int i;
        if (textBlock == null) {
            return false;
        }
        TextBlock b = nextLine(textBlock);
        if (b != null && (i = ShapeUtil.indexOf(this.lines, b)) >= 0) {
            this.lines.removeAt(i);
        }
        return textBlock.appendBlock(b);
    }

    /**
     * Sums the lengths of all lines above caretLine and adds caretLine's own index for the point,
     * so only caretLine looks at the point. With a null point caretIndex is returned unchanged;
     * when caretLine is not in the list, caretIndex becomes the total length.
     */
    public int caretIndexFromPoint(app.common.Point2 point2) {
        if (point2 != null) {
            this.caretIndex = 0;
            for (int i = 0; i < this.lines.getCount(); i++) {
                TextBlock textBlock = (TextBlock) lines.get(i);
                if (textBlock.equals(this.caretLine)) {
                    this.caretIndex += textBlock.caretIndexAt(point2);
                    break;
                }
                this.caretIndex += textBlock.length();
            }
        }
        return this.caretIndex;
    }

    /**
     * Without word wrap, or when asked to use the lines' own sizes, the size is the widest line by
     * the summed line heights; widths 100 and 250 with heights 20 and 20 give (250, 40). With word
     * wrap the current layout size is returned.
     */
    public app.geom.Point2 computeContentSize(boolean useLocalSetting) {
        if (useLocalSetting || !this.wordWrap) {
            // Long totals let many tall lines add up without wrapping before the clamp to the int
            // range.
            long maxWidth = 0;
            long totalHeight = 0;
            for (int i = 0; i < this.lines.getCount(); i++) {
                app.geom.Point2 lineSize = ((TextBlock) lines.get(i)).size;
                if (lineSize.posX > maxWidth) {
                    maxWidth = lineSize.posX;
                }
                totalHeight += lineSize.posY;
            }
            if (maxWidth > 2147483647L) {
                maxWidth = 2147483647;
            }
            int width = (int) maxWidth;
            if (totalHeight > 2147483647L) {
                totalHeight = 2147483647;
            }
            int height = (int) totalHeight;
            return new app.geom.Point2(width, height);
        }
        return getSizeValue();
    }

    public boolean deleteSelection(boolean z) {
        if (!hasSelection()) {
            return false;
        }
        int rangeStart = StringUtil.minInt(this.selectionStart, this.selectionEnd);
        int rangeEnd = StringUtil.maxInt(this.selectionStart, this.selectionEnd);
        // When the whole text is selected the end is pulled back by one, so the last character
        // stays and the editor keeps at least one line.
        if (rangeStart == 0 && rangeEnd == totalLength()) {
            rangeEnd--;
        }
        if (rangeEnd <= rangeStart) {
            return false;
        }
        // Starts at the layout bottom and drops to the top of the highest line touched, so
        // layoutFrom repaints from there.
        int top = this.layoutRect.getBottom();
        if (z) {
            drawRange(rangeStart, rangeEnd);
        }
        // Both ends are shifted by each line's length, which makes them local to the current line.
        // With line lengths 5, 5, 5 and range 3..12, the first line gets deleteRange(3, 12), the
        // second lies wholly inside (-2..7) and is removed, and the third, now in its slot, gets
        // deleteRange(-7, 2), after which the end goes negative and the loop stops.
        for (int lineIndex = 0; lineIndex < this.lines.getCount() && rangeEnd >= 1; lineIndex++) {
            TextBlock textBlock = (TextBlock) lines.get(lineIndex);
            int length = textBlock.length();
            // The origin is taken before the line may be removed, while it still has its place in
            // the list.
            app.common.Point2 c = lineOrigin(textBlock);
            if (rangeStart <= 0 && length <= rangeEnd) {
                this.lines.removeAt(lineIndex);
                if (c.y < top) {
                    top = c.y;
                }
                // The removal shifts the next line into this slot, so the index steps back to
                // visit it.
                lineIndex--;
            } else if (length > rangeStart) {
                textBlock.deleteRange(rangeStart, rangeEnd);
                if (c.y < top) {
                    top = c.y;
                }
            }
            rangeStart -= length;
            rangeEnd -= length;
        }
        // The caret goes to the start of the old selection, clamped to the last index, because
        // lines may have shrunk below it.
        this.caretIndex = StringUtil.minInt(this.selectionStart, this.selectionEnd);
        int totalLength = totalLength() - 1;
        if (this.caretIndex > totalLength) {
            this.caretIndex = totalLength;
        }
        this.selectionEnd = this.caretIndex;
        this.selectionStart = this.caretIndex;
        // Places the caret first with mode 2 so caretLine names the line where the deletion met;
        // when that line has no line end, the remaining tail in the following line is joined onto
        // it.
        placeCaret(this.caretIndex, 2);
        if (!this.caretLine.endsWithNewline()) {
            mergeWithNext(this.caretLine);
        }
        layoutFrom(top);
        scrollToCaret();
        if (this.indent < 0) {
            resetChildren();
            this.indent = 0;
        }
        // Placed again with mode 1 because the merge and relayout changed the lines under the
        // caret.
        placeCaret(this.caretIndex, 1);
        return true;
    }

    /**
     * A width of 0 is what resetAlignment passes; layoutFrom passes the measured layout width.
     */
    public void relayoutLines(int maxWidth) {
        for (int lineIndex = 0; lineIndex < this.lines.getCount(); lineIndex++) {
            ((TextBlock) lines.get(lineIndex)).layoutRange(0, false, false, maxWidth);
        }
    }

    /**
     * Walks the lines with a line-local index until a line accepts it for caret movement, then
     * reads the character there. Negative indices and indices past the end give 0, so a real code
     * of 0 looks the same as a miss.
     */
    public int charCodeAt(int index) {
        if (index < 0) {
            return 0;
        }
        for (int lineIndex = 0; lineIndex < this.lines.getCount(); lineIndex++) {
            TextBlock textBlock = (TextBlock) lines.get(lineIndex);
            if (textBlock.canMoveCaret(index, 1)) {
                return textBlock.charAt(index);
            }
            index -= textBlock.length();
            if (index < 0) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * With z false only the settings and caret fields are copied: the new editor starts with no
     * lines, an empty text and a null caretLine. The parent reference is shared, not copied.
     */
    public TextEditor(TextEditor textEditor, boolean z) {
        super(textEditor);
        this.lastLineWidth = 0;
        this.lines = new CObArray();
        this.caretLine = new TextBlock();
        this.overflowed = false;
        this.wrapWidth = 0;
        this.insetX = 0;
        this.lineOffset = 0;
        this.verticalAlignFlags = 0;
        this.alignMode = 0;
        this.paddingTop = 0;
        this.fontScale = 1.0f;
        this.clipRect = new RectBox();
        this.oldRect = new RectBox();
        this.newRect = new RectBox();
        this.parent = textEditor.parent;
        this.caretLine = null;
        if (z) {
            for (int i = 0; i < textEditor.lines.getCount(); i++) {
                TextBlock textBlock = (TextBlock) textEditor.lines.get(i);
                // Each copied line is pointed at this editor through doc, and the copy that equals
                // the source's caret line becomes this editor's caretLine.
                TextBlock newLine = new TextBlock(textBlock);
                newLine.doc = this;
                this.lines.appendElement(newLine);
                if (textBlock.equals(textEditor.caretLine)) {
                    this.caretLine = newLine;
                }
            }
            this.text = new StringBuilder(textEditor.text);
        }
        this.wordWrap = textEditor.wordWrap;
        this.scaled = textEditor.scaled;
        this.caretIndex = textEditor.caretIndex;
        this.selectionStart = textEditor.selectionStart;
        this.selectionEnd = textEditor.selectionEnd;
        this.indent = textEditor.indent;
        this.scaleX = textEditor.scaleX;
        this.scaleY = textEditor.scaleY;
    }

    /**
     * The new line goes right after the split one; a line missing from the list gives index -1, so
     * the new line is inserted at the front. caretLine is refreshed, not textBlock, so callers
     * pass the caret line.
     */
    public TextBlock splitLine(TextBlock textBlock) {
        TextBlock newLine;
        if (textBlock == null || (newLine = textBlock.split()) == null) {
            return null;
        }
        this.lines.insertAt(ShapeUtil.indexOf(this.lines, textBlock) + 1, newLine);
        this.caretLine.refresh();
        newLine.refresh();
        return newLine;
    }

    @Override
    public int getChildIndex(app.common.Point2 point2) {
        // A null point or a hit gives 11 when scaled and 10 otherwise; a miss gives 0.
        return (point2 == null || hitTest(point2)) ? this.scaled ? 11 : 10 : 0;
    }

    @Override
    public void invalidateRect(RectBox rectBox) {
        RectBox rectBox2;
        // A null rectangle means the whole draw rectangle; an empty one invalidates nothing.
        if (rectBox == null) {
            rectBox2 = getDrawRect();
        } else {
            rectBox2 = rectBox;
        }
        if (rectBox2.empty()) {
            return;
        }
        ContainerFrame containerFrame = (ContainerFrame) getParent();
        // Inside a frame of type 70 the frame's own rectangle is added, so the frame repaints
        // together with the text.
        if (containerFrame != null && containerFrame.getTypeCode() == 70) {
            rectBox2.setToUnion(rectBox2, containerFrame.getRectCopy());
        }
        this.editWnd.Invalidate(rectBox2);
    }

    @Override
    public void draw(CanvasDrawer canvasDrawer) {
        drawIfVisible(canvasDrawer, null);
    }

    @Override
    public boolean handleKey(int i) {
        // Bit 128 of the two state values 16 and 17 decides extend and toCommand.
        return handleKey(i, (NoOpHooks.defaultValue(16) & 128) != 0, (NoOpHooks.defaultValue(17) & 128) != 0);
    }

    @Override
    public boolean checkChanged(boolean z) {
        // Only a scaled editor whose scale differs from 1 is reset: both factors become 1 and the
        // lines and bounds are laid out again from the top.
        if (this.scaled && !(this.scaleX == 1.0d && this.scaleY == 1.0d)) {
            this.scaleY = 1.0d;
            this.scaleX = 1.0d;
            hasScale();
            resetAlignment();
            layoutFrom(0);
            computeContentSize(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean setStyleFlags(int flags) {
        int rangeStart;
        // Only the bits in mask 67 are applied; any other flags give false without touching the
        // lines.
        if ((flags & 67) == 0) {
            return false;
        }
        int totalLength = totalLength();
        // The whole text is styled unless the window is in mode 2 with this editor as its current
        // object, in which case only the selection is.
        if (this.editWnd.GetMode() == 2 && equals(this.editWnd.GetCurObj())) {
            rangeStart = StringUtil.minInt(this.selectionStart, this.selectionEnd);
            totalLength = StringUtil.maxInt(this.selectionStart, this.selectionEnd);
        } else {
            rangeStart = 0;
        }
        // An empty range is widened to one character, so the line holding the caret still receives
        // the style.
        if (totalLength <= rangeStart) {
            totalLength = rangeStart + 1;
        }
        // Same line walk as drawRange: a line is styled when the shifted start falls before its
        // end, and the loop stops once the shifted end is below 1.
        for (int lineIndex = 0; lineIndex < this.lines.getCount() && totalLength >= 1; lineIndex++) {
            TextBlock textBlock = (TextBlock) lines.get(lineIndex);
            int length = textBlock.length();
            if (length > rangeStart) {
                textBlock.setStyle(flags);
            }
            rangeStart -= length;
            totalLength -= length;
        }
        // Re-placing the caret lets the caret line pick up the new style; the result is true
        // either way.
        if (canEdit()) {
            setCaretIndex(this.caretIndex);
            return true;
        }
        return true;
    }

    /**
     * Resizes the bounds to the measured text and repaints only the strips that changed. The
     * argument is the highest y known to have changed; repainting of a grown or shrunk bottom
     * starts no higher than it.
     */
    public void layoutFrom(int i) {
        this.oldRect = getRectCopy();
        this.newRect.copyFrom(this.oldRect);
        app.geom.Point2 point2 = getTextLayoutSize();
        // The bottom becomes top plus the measured height from layoutState.
        this.newRect.setBottom(this.newRect.getTop() + point2.getY());
        if (!this.wordWrap) {
            // Without word wrap the right edge follows the layout width, added in long and capped
            // at Integer.MAX_VALUE so the sum cannot overflow.
            this.newRect.setRight((int) Math.min((long) this.newRect.getLeft() + point2.getX(), Integer.MAX_VALUE));
        }
        // Calls the base setBounds directly, because this class's setBounds calls layoutFrom and
        // would recurse; the rect is then read back in case the base adjusted it.
        super.setBounds(this.newRect);
        this.newRect = getRectCopy();
        if (this.oldRect.sameAs(this.newRect)) {
            return;
        }
        // Example: a change at y 120 with old and new tops at 100 gives a strip starting at 120.
        int maxInt = StringUtil.maxInt(StringUtil.maxInt(i, this.oldRect.getTop()), this.newRect.getTop());
        // A changed right edge relays out the lines for the new width and repaints the strip right
        // of the narrower edge.
        if (this.oldRect.getRight() != this.newRect.getRight()) {
            relayoutLines(point2.posX);
            this.clipRect.setBounds(0, 0, 0, 0);
            this.clipRect.setToUnion(this.oldRect, this.newRect);
            this.clipRect.setLeft(StringUtil.minInt(this.oldRect.getRight(), this.newRect.getRight()));
            this.editWnd.Invalidate(this.clipRect);
        }
        // A changed bottom repaints from the changed y down to the lower of the two bottoms.
        if (this.oldRect.getBottom() != this.newRect.getBottom()) {
            this.clipRect.setBounds(0, 0, 0, 0);
            this.clipRect.setToUnion(this.oldRect, this.newRect);
            this.clipRect.setTop(maxInt);
            this.editWnd.Invalidate(this.clipRect);
        }
    }

    public void setWordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
    }

    public void setScaled(boolean scaled) {
        this.scaled = scaled;
    }

    /**
     * Empty editor with scale 1, no wrap, no parent and no lines; caretLine stays null until text
     * is set.
     */
    public TextEditor(Context2 context2) {
        super(context2);
        this.lastLineWidth = 0;
        this.lines = new CObArray();
        this.caretLine = new TextBlock();
        this.overflowed = false;
        this.wrapWidth = 0;
        this.insetX = 0;
        this.lineOffset = 0;
        this.verticalAlignFlags = 0;
        this.alignMode = 0;
        this.paddingTop = 0;
        this.fontScale = 1.0f;
        this.clipRect = new RectBox();
        this.oldRect = new RectBox();
        this.newRect = new RectBox();
        this.parent = null;
        this.caretLine = null;
        this.wordWrap = false;
        this.scaled = false;
        this.caretIndex = 0;
        this.selectionEnd = 0;
        this.selectionStart = 0;
        this.indent = 0;
        this.scaleX = 1.0d;
        this.scaleY = 1.0d;
    }

    @Override
    public void readFontAttr(FontAttr fontAttr) {
        // Takes the font of the caret line, else of the first line; with no lines fontAttr is left
        // as passed.
        TextBlock textBlock = this.caretLine;
        if (textBlock != null) {
            fontAttr.mergeFrom(textBlock.getFont());
        } else if (this.lines.getCount() > 0) {
            fontAttr.mergeFrom(((TextBlock) lines.get(0)).getFont());
        }
    }

    @Override
    public boolean handleChar(String str, boolean selectInserted) {
        if (this.caretLine == null) {
            return false;
        }
        // The whole string is refused when limitInput allows fewer display units than it needs;
        // nothing is inserted partially.
        int displayLength = TextUtils2.displayLength(str);
        if (limitInput(displayLength) < displayLength) {
            return false;
        }
        // Bounds are compared before and after, and the result tells the caller whether the
        // editor's size changed.
        RectBox boundsBefore = getRectCopy();
        CWordArray cWordArray = new CWordArray();
        TextHelper.appendChars(cWordArray, str);
        boolean hadSelection = true;
        if (hasSelection()) {
            deleteSelection();
        } else {
            hadSelection = false;
        }
        // Relayout starts at the bottom of the caret line; it also runs when only a selection was
        // removed, since that can move lines even without new characters.
        if ((cWordArray.getCount() > 0 && this.caretLine.insertText(cWordArray)) || hadSelection) {
            layoutFrom(this.caretLine.getBounds().getBottom());
        }
        syncCaret();
        scrollToCaret();
        RectBox boundsAfter = getRectCopy();
        if (selectInserted) {
            // With selectInserted set, the inserted characters are left selected, ending at the caret.
            this.selectionStart = this.caretIndex - cWordArray.getCount();
            // Example: inserting 3 characters that leave the caret at 10 selects 7..10.
            this.selectionEnd = this.caretIndex;
        }
        return !boundsBefore.sameAs(boundsAfter);
    }

    @Override
    public void drawSelection(CanvasDrawer canvasDrawer) {
        // Nothing is drawn for an empty selection; the ends are ordered first because
        // selectionStart may be above selectionEnd.
        int minInt = StringUtil.minInt(this.selectionStart, this.selectionEnd);
        int maxInt = StringUtil.maxInt(this.selectionStart, this.selectionEnd);
        if (minInt >= maxInt) {
            return;
        }
        drawRange(canvasDrawer, minInt, maxInt);
    }

    @Override
    public void drawIfVisible(CanvasDrawer canvasDrawer, RectBox rectBox) {
        // Measures lazily; relayoutText always leaves a LayoutState, so the second check only
        // stops drawing if none could be made.
        if (this.layoutState == null) {
            relayoutText();
        }
        if (this.layoutState == null) {
            return;
        }
        // Inside a frame that has a border cell, the cell's bounds replace the editor's own as the
        // vertical reference.
        RectBox bounds = getBounds();
        ContainerFrame containerFrame = (ContainerFrame) getParent();
        if (containerFrame != null) {
            Cell cell = containerFrame.border;
            if (cell != null) {
                bounds = cell.getBounds();
            }
        }
        // A top-level editor with a layout width also paints its padding (when it can be moved),
        // the size border text, an outline in style mode 8 and the pending border marks.
        if (getLayoutWidth() != 0 && getParent() == null) {
            if (canEditMove()) {
                drawPadding(canvasDrawer);
            }
            this.sizeBorder.drawText(canvasDrawer);
            canvasDrawer.backupState();
            canvasDrawer.setStyleMode(8);
            canvasDrawer.drawRect(bounds);
            canvasDrawer.restoreStateBackup();
            this.sizeBorder.drawPending(canvasDrawer);
        }
        int t = alignOffset(this.verticalAlignFlags);
        FontAttr fontAttr = new FontAttr();
        readFontAttr(fontAttr);
        // The font's colour is resolved and, inside a frame of type 70 whose border has a
        // background, blended with that background.
        long resolveColor = ColorTable.resolveColor(fontAttr.colorValue);
        ControlBase parent2 = getParent();
        if (parent2 != null && parent2.getTypeCode() == 70) {
            Cell cell2 = (TextBoxView) ((ContainerFrame) parent2).border;
            if (cell2 != null && cell2.hasBackground()) {
                resolveColor = cell2.blendBackground(resolveColor);
            }
        }
        canvasDrawer.setColor(resolveColor);
        // The previous drawer mode is saved here and restored after drawing.
        int mode = canvasDrawer.setMode(1);
        canvasDrawer.setFont(getChildStyle().buffer);
        RectBox textRect = getTextRect();
        // The line limit comes from the frame's border view; 0 is passed when there is none.
        int maxLines = parent2 != null && parent2.getTypeCode() == 70 && ((ContainerFrame) parent2).border != null ? ((TextBoxView) ((ContainerFrame) parent2).border).maxLines : 0;
        int textLeft = textRect.getLeft() + this.insetX;
        // Text top is the text rectangle top plus lineOffset, the vertical alignment offset and
        // the bounds top; paddingTop, freshly set by getTextRect, is then subtracted.
        int top = textRect.getTop() + this.lineOffset + t + bounds.getTop();
        canvasDrawer.drawRichText(textLeft, this.wrapWidth, top - this.paddingTop, this.text.toString(), this.alignMode, this.verticalAlignFlags, this.fontScale, maxLines, false, false);
        canvasDrawer.flush();
        canvasDrawer.setMode(mode);
    }

    /**
     * setBounds and setText run before the remaining settings are assigned, so the first layout
     * sees the field defaults, and the caret and scale fields are reset after the text is built.
     */
    public TextEditor(Context2 context2, RectBox rectBox, String str) {
        super(context2);
        this.lastLineWidth = 0;
        this.lines = new CObArray();
        this.caretLine = new TextBlock();
        this.overflowed = false;
        this.wrapWidth = 0;
        this.insetX = 0;
        this.lineOffset = 0;
        this.verticalAlignFlags = 0;
        this.alignMode = 0;
        this.paddingTop = 0;
        this.fontScale = 1.0f;
        this.clipRect = new RectBox();
        this.oldRect = new RectBox();
        this.newRect = new RectBox();
        this.parent = null;
        this.caretLine = null;
        setBounds(rectBox);
        setText(str);
        this.wordWrap = false;
        this.scaled = false;
        this.caretIndex = 0;
        this.selectionEnd = 0;
        this.selectionStart = 0;
        this.indent = 0;
        this.scaleX = 1.0d;
        this.scaleY = 1.0d;
    }

    @Override
    public VData getProperty(String str, int i) {
        // Names starting with '@' go to getPropertyInto first; if that fails the name falls
        // through and, not matching "Text", gives an empty value.
        if (str != null && str.length() > 0 && str.charAt(0) == '@') {
            VData VData = new VData();
            if (getPropertyInto(str, VData)) {
                return VData;
            }
        }
        // "Text" is matched case-insensitively and returns the flat text.
        if (StringUtil.compareIgnoreCase(str, "Text") == 0) {
            return new VData(getText());
        }
        return VData.Empty();
    }

    @Override
    public boolean moveCaretCommand(int command, boolean extend) {
        int step;
        // Command 5 moves to index 0 and command 10 to the last index, one before the total
        // length.
        if (command == 5) {
            setCaretIndex(0);
            return true;
        }
        if (command == 10) {
            setCaretIndex(totalLength() - 1);
            return true;
        } else if (command == 16 || command == 32) {
            if (!extend && hasSelection()) {
                backspace();
            }
            app.common.Point2 target = new app.common.Point2(this.layoutRect.getLeft(), layoutRect.getTop() + this.indent);
            if (command == 32) {
                target.y = this.layoutRect.getBottom();
            }
            moveToPoint(target, extend);
            return true;
        } else if (command == 256 || command == 512) {
            if (!canEdit()) {
                return false;
            }
            if (!extend && hasSelection()) {
                backspace();
            }
            app.common.Point2 caretPoint = new app.common.Point2();
            // Refreshes caretIndex from the caret line before the point is shifted by the page
            // height.
            caretIndexFromPoint(caretPoint);
            RectBox rectBox = new RectBox();
            this.editWnd.GetClientRect(rectBox);
            rectBox.setBounds(GridView.toLogicalPixels(rectBox.getLeft()), GridView.toLogicalPixels(rectBox.getTop()), GridView.toLogicalPixels(rectBox.getRight()), GridView.toLogicalPixels(rectBox.getBottom()));
            caretPoint.y += command == 256 ? -rectBox.height() : rectBox.height();
            moveToPoint(caretPoint, extend);
            return true;
        } else if (command == 1 || command == 37) {
            step = -1;
        } else if (command == 2 || command == 39) {
            step = 1;
        } else {
            return false;
        }
        // Move to the next word boundary in the given direction.
        int pos = this.caretIndex;
        // A backward scan starts one before the caret, so the caret's own position is not tested.
        if (step == -1) {
            pos--;
        }
        while (pos >= 0 && pos < totalLength()) {
            boolean isNameChar = CharClass.isNameChar((char) charCodeAt(pos));
            boolean nextIsNameChar = CharClass.isNameChar((char) charCodeAt(pos + step));
            // Backward, the scan stops at a name character whose preceding character is not one:
            // the start of the word. Forward, it stops at a non-name character followed by a name
            // character and steps one on. For "ab  cd" with the caret at 0, the forward scan stops
            // at 3 and lands on 4; from 6, the backward scan stops at 4.
            if ((step == -1 && isNameChar && !nextIsNameChar) || (step == 1 && nextIsNameChar && !isNameChar)) {
                if (step == 1) {
                    pos++;
                }
                if (extend) {
                    moveCaretTo(pos, extend, 1);
                } else {
                    if (hasSelection()) {
                        backspace();
                    }
                    // Without extend the caret jumps straight to the boundary, and any selection
                    // is first collapsed through backspace.
                    this.selectionEnd = pos;
                    this.selectionStart = pos;
                    this.caretIndex = pos;
                    placeCaret(pos, 1);
                }
                break;
            }
            pos += step;
        }
        // When no boundary is found the caret stays put and the command still counts as handled.
        return true;
    }

    @Override
    public boolean inputChar(int i) {
        // Code 13 makes a line break and needs room for two units; other codes below 32 except 9
        // are rejected.
        if (i == 13) {
            if (limitInput(2) < 2) {
                return false;
            }
            return handleLineBreak();
        } else if (i < 32 && i != 9) {
            return false;
        } else {
            if (this.caretLine == null) {
                return false;
            }
            if (limitInput(1) < 1) {
                return false;
            }
            if (hasSelection()) {
                deleteSelection();
            }
            RectBox rectCopy = getRectCopy();
            CWordArray cWordArray = new CWordArray();
            // A single character is inserted like handleChar's text, then relaid out from the
            // caret line's bottom.
            cWordArray.appendLong(i);
            if (this.caretLine.insertText(cWordArray)) {
                layoutFrom(this.caretLine.getBounds().getBottom());
            }
            syncCaret();
            scrollToCaret();
            return !rectCopy.sameAs(getRectCopy());
        }
    }

    @Override
    public boolean setBounds(RectBox rectBox) {
        // A moved origin replaces the rect outright; with the same origin and width nothing
        // happens and false is returned; only a width change adjusts the right edge. A height
        // change alone is ignored, since layoutFrom sets the bottom from the text.
        if (this.layoutRect.getLeft() != rectBox.getLeft() || this.layoutRect.getTop() != rectBox.getTop()) {
            this.layoutRect = new RectBox(rectBox);
        } else if (rectBox.width() == this.layoutRect.width()) {
            return false;
        } else {
            this.layoutRect.setRight(this.layoutRect.getLeft() + rectBox.width());
        }
        resetAlignment();
        layoutFrom(0);
        return true;
    }

    @Override
    public app.geom.Point2 getDefaultSize(int i) {
        // A scaled editor reports a square of 4 points converted to twips.
        if (this.scaled) {
            int intPointsToTwips = TwipConverter.intPointsToTwips(4);
            return new app.geom.Point2(intPointsToTwips, intPointsToTwips);
        }
        app.geom.Point2 point2 = new app.geom.Point2(0, 0);
        // Width and height are maximised separately over the lines, so they may come from
        // different lines.
        for (int i2 = 0; i2 < this.lines.getCount(); i2++) {
            app.geom.Point2 sizeOf = ((TextBlock) lines.get(i2)).getMaxSize();
            if (sizeOf.posX > point2.posX) {
                point2.posX = sizeOf.posX;
            }
            if (sizeOf.posY > point2.posY) {
                point2.posY = sizeOf.posY;
            }
        }
        // Bit 8 of the argument swaps in the measured text height.
        if ((i & 8) != 0) {
            point2.posY = getTextHeight();
        }
        return point2;
    }

    @Override
    public void setParent(ControlBase controlBase) {
        this.parent = controlBase;
    }

    @Override
    public int[] getRelation(int i, int i2, int i3) {
        // Returns caret, selection start and selection end; the arguments are not used.
        return new int[]{this.caretIndex, this.selectionStart, this.selectionEnd};
    }

    /**
     * Walks the lines, subtracting each rejected line's length from the index, until a line
     * accepts the line-local index. With lengths 4 and 6 and index 7, if the first line rejects 7
     * the caret goes to index 3 of the second line. When no line accepts, caretLine is left on the
     * last line with the leftover index.
     */
    public void placeCaret(int index, int flag) {
        int lineIndex = 0;
        this.caretIndex = index;
        while (true) {
            if (lineIndex >= this.lines.getCount()) {
                break;
            }
            this.caretLine = (TextBlock) this.lines.get(lineIndex);
            if (!this.caretLine.canMoveCaret(index, flag)) {
                index -= this.caretLine.length();
                lineIndex++;
            } else {
                break;
            }
        }
        this.caretLine.setCaret(index, flag);
    }

    public void drawRange(int from, int to) {
        // Paints the range through a GridView made on the edit window.
        drawRange(new GridView(this.editWnd), from, to);
    }

    @Override
    public void moveBy(app.geom.Point2 point2) {
        if (getSizeValue().equalsPosition(point2)) {
            return;
        }
        setBounds(new RectBox(this.layoutRect.topLeft(), point2));
    }

    public void drawRange(CanvasDrawer canvasDrawer, int from, int to) {
        // Both ends are made local to each line by subtracting the lengths already passed; a line
        // is drawn when the local start lies before its end. Lengths 5 and 5 with range 3..7 draw
        // (3, 7) on the first line and (-2, 2) on the second.
        for (int lineIndex = 0; lineIndex < this.lines.getCount() && to >= 1; lineIndex++) {
            TextBlock textBlock = (TextBlock) lines.get(lineIndex);
            int length = textBlock.length();
            if (length > from) {
                textBlock.drawRange(canvasDrawer, from, to);
            }
            from -= length;
            to -= length;
        }
    }

    public boolean drawString(CanvasDrawer canvasDrawer, long j, String str) {
        // An empty string draws nothing and gives false.
        if (str.isEmpty()) {
            return false;
        }
        RectBox b = getBoundsFor(canvasDrawer);
        // Ascent of the drawer's current font for a fixed sample string, used as the baseline
        // offset.
        int e = canvasDrawer.getTextAscent("AQ\u73e5?\ucd1f");
        ControlBase parent = getParent();
        int fromDisplay = 0;
        if (parent != null && parent.getTypeCode() == 70) {
            ContainerFrame containerFrame = (ContainerFrame) parent;
            Cell cell = containerFrame.border;
            // Inside a frame of type 70 the bounds shrink by the frame padding; a border cell of
            // type 14 instead supplies its own bounds, shrunk by its insets and padding.
            if (cell == null || cell.getType() != 14) {
                b.moveLeft(containerFrame.paddingX);
                b.growRight(-containerFrame.paddingX);
                b.moveTop(containerFrame.paddingY);
                b.growBottom(-containerFrame.paddingY);
            } else {
                b = cell.getBounds();
                this.paddingTop = b.getTop();
                TextBoxView textBoxView = (TextBoxView) cell;
                int size = textBoxView.fontAttr.fontSize;
                // The side inset is half the font size, or fromDisplay(1) when the font size maps
                // to 0 display units.
                fromDisplay = MyBuilderCoreView.toDisplay(size) == 0 ? MyBuilderCoreView.fromDisplay(1) : size / 2;
                b.moveLeft(textBoxView.getInsets().getLeft() + textBoxView.getPadding().posX);
                b.growRight(-textBoxView.getInsets().getRight() - textBoxView.getPadding().posX);
                b.moveTop(textBoxView.getInsets().getTop() + textBoxView.getPadding().posY);
                b.growBottom(-textBoxView.getInsets().getBottom() - textBoxView.getPadding().posY);
            }
        }
        int b2 = 0;
        int i2 = 0;
        if (parent != null && parent.getTypeCode() == 70 && ((ContainerFrame) parent).border != null) {
            ContainerFrame containerFrame2 = (ContainerFrame) parent;
            b2 = containerFrame2.border.getStyleFlags() & 67;
            i2 = containerFrame2.border.getStyleFlags() & 140;
        }
        // The usable width loses the inset on both sides and is floored at 0.
        int l = ((int) b.widthDouble()) - (fromDisplay * 2);
        if (l < 0) {
            l = 0;
        }
        int i3 = e + fromDisplay;
        // A first pass with the measuring flag set returns the text height; the second call draws.
        int drawRichText = canvasDrawer.drawRichText(b.getLeft() + fromDisplay, l, b.getTop() + i3, str, b2, i2, 1.0f, -1, false, true)[0];
        // Flag 8 pushes the text down by all the free height and flag 128 by half of it; with 100
        // units of height and a 40-unit text, flag 128 gives 30.
        int d = (i2 & 8) > 0 ? (int) ((b.heightDouble() - MyBuilderCoreView.fromDisplay(drawRichText)) + 0) : (i2 & 128) > 0 ? (int) (((b.heightDouble() - MyBuilderCoreView.fromDisplay(drawRichText)) / 2.0d) + 0) : 0;
        canvasDrawer.drawRichText(b.getLeft() + fromDisplay, l, b.getTop() + i3 + d, str, b2, i2, 1.0f, -1, false, false);
        return true;
    }

    /**
     * With toCommand set, keys 35, 36, 37 and 39 are turned into moveCaretCommand codes. Key 36 at index
     * 0 yields no code and falls through to the plain handling. extend grows the selection.
     */
    public boolean handleKey(int key, boolean extend, boolean toCommand) {
        int side;
        int command;
        if (toCommand) {
            switch (key) {
                case 35:
                    command = 32;
                    break;
                case 36:
                    if (this.caretIndex <= 0) {
                        command = 0;
                        break;
                    } else {
                        command = 16;
                        break;
                    }
                case 37:
                    if (this.caretIndex < 1) {
                        return false;
                    }
                    command = 1;
                    break;
                case 39:
                    if (this.caretIndex >= totalLength()) {
                        return false;
                    }
                    command = 2;
                    break;
                default:
                    command = 0;
                    break;
            }
            if (command != 0) {
                moveCaretCommand(command, extend);
                return true;
            }
        }
        // The caret before the key is kept for the start and end checks, since the calls below can
        // change caretIndex.
        int oldCaret = this.caretIndex;
        app.common.Point2 point = new app.common.Point2();
        // Refreshes caretIndex from the caret line; the point is then passed to handleNavigation
        // for keys 38 and 40.
        caretIndexFromPoint(point);
        switch (key) {
            case 33:
            case 34:
                if (!canEdit()) {
                    return false;
                }
                // Keys 33 and 34 page only inside a frame of type 70, by the frame's height;
                // elsewhere they return true without moving.
                if (getParent() == null || getParent().getTypeCode() != 70) {
                    return true;
                }
                RectBox rectCopy = ((ContainerFrame) getParent()).getRectCopy();
                if (!extend && hasSelection()) {
                    backspace();
                }
                app.common.Point2 caretPoint = new app.common.Point2();
                caretIndexFromPoint(caretPoint);
                if (key == 33) {
                    caretPoint.y -= rectCopy.height();
                } else {
                    caretPoint.y += rectCopy.height();
                }
                moveToPoint(caretPoint, extend);
                return true;
            case 35:
                if (!extend && hasSelection()) {
                    backspace();
                }
                // Key 35 fails when the caret is already at the last index or the line cannot move
                // further.
                if (oldCaret >= totalLength() - 1 || (side = this.caretLine.navigate(key, extend)) == 0) {
                    return false;
                }
                break;
            case 36:
                if (!extend && hasSelection()) {
                    backspace();
                }
                if (oldCaret < 1 || (side = this.caretLine.navigate(key, extend)) == 0) {
                    return false;
                }
                break;
            case 37:
                if (!extend && hasSelection()) {
                    backspace();
                }
                // At index 0 there is nothing to the left.
                if (oldCaret < 1) {
                    return false;
                }
                side = this.caretLine.navigate(key, extend);
                if (side == 0) {
                    // When the line cannot move left, the caret goes to the last index of the line
                    // above, length minus one.
                    TextBlock prev = previousLine(this.caretLine);
                    if (prev == null) {
                        return false;
                    }
                    this.caretLine = prev;
                    prev.setCaret(prev.length() - 1, 1);
                    side = 1;
                }
                moveCaretTo(getSelectionIndex(), extend, side);
                if (this.indent != 0) {
                    // Drop the indent once no line break precedes the caret.
                    int lineBreak = 0;
                    while (lineBreak < this.caretIndex && charCodeAt(lineBreak) != 10) {
                        lineBreak++;
                    }
                    if (lineBreak >= this.caretIndex) {
                        this.indent = 0;
                        resetChildren();
                    }
                }
                return true;
            case 38:
                if (!extend && hasSelection()) {
                    backspace();
                }
                side = this.caretLine.handleNavigation(key, extend, point);
                if (side == 0) {
                    TextBlock above = previousLine(this.caretLine);
                    if (above == null) {
                        return false;
                    }
                    this.caretLine = above;
                    // When the line cannot move up, the line above is asked with mode 4 using the
                    // same point.
                    side = above.handleNavigation(4, extend, point);
                    if (side == 0) {
                        return false;
                    }
                }
                moveCaretTo(getSelectionIndex(), extend, side);
                if (this.indent != 0) {
                    // Example: with "abc" then code 10 then "def" and the caret at 5, code 10 sits
                    // at 3 before the caret, so the indent is kept.
                    int lineBreak = 0;
                    while (lineBreak < this.caretIndex && charCodeAt(lineBreak) != 10) {
                        lineBreak++;
                    }
                    if (lineBreak >= this.caretIndex) {
                        this.indent = 0;
                        resetChildren();
                    }
                }
                return true;
            case 39:
                if (!extend && hasSelection()) {
                    backspace();
                }
                // Key 39 fails at the last index; when the line cannot move right, the caret goes
                // to index 0 of the next line.
                if (oldCaret >= totalLength() - 1) {
                    return false;
                }
                side = this.caretLine.navigate(key, extend);
                if (side == 0) {
                    TextBlock next = nextLine(this.caretLine);
                    if (next == null) {
                        return false;
                    }
                    this.caretLine = next;
                    next.setCaret(0, 1);
                    side = 1;
                }
                break;
            case 40:
                if (!extend && hasSelection()) {
                    backspace();
                }
                side = this.caretLine.handleNavigation(key, extend, point);
                if (side == 0) {
                    TextBlock below = nextLine(this.caretLine);
                    if (below == null) {
                        return false;
                    }
                    this.caretLine = below;
                    // When the line cannot move down, the line below is asked with mode 8 using
                    // the same point.
                    side = below.handleNavigation(8, extend, point);
                    if (side == 0) {
                        return false;
                    }
                }
                break;
            default:
                // Keys not listed are reported as handled without any action.
                return true;
        }
        // Keys 35, 36, 39 and 40 finish here, moving to the caret line's flat position with the
        // side the line reported.
        moveCaretTo(getSelectionIndex(), extend, side);
        return true;
    }

    @Override
    public boolean scaleTo(app.common.Point2 origin, double factorX, double factorY) {
        // Two zero factors reset the scale to 1, or give false when the editor is not scaled; a
        // pair of exactly 1 skips the base scaling; any other pair goes through the base class,
        // and its failure gives false.
        if (factorX != 0.0d || factorY != 0.0d) {
            if ((factorX != 1.0d || factorY != 1.0d) && !super.scaleTo(origin, factorX, factorY)) {
                return false;
            }
            if (this.scaled) {
                // Factors compound onto the stored scale, negatives are flipped and zero becomes
                // 1: 2 times -0.5 gives -1, which becomes 1.
                this.scaleX *= factorX;
                this.scaleY *= factorY;
                double newScaleX = this.scaleX;
                if (newScaleX < 0.0d) {
                    this.scaleX = newScaleX * (-1.0d);
                }
                double newScaleY = this.scaleY;
                if (newScaleY < 0.0d) {
                    this.scaleY = newScaleY * (-1.0d);
                }
                if (this.scaleX <= 0.0d) {
                    this.scaleX = 1.0d;
                }
                if (this.scaleY <= 0.0d) {
                    this.scaleY = 1.0d;
                }
                hasScale();
            }
        } else if (!this.scaled) {
            return false;
        } else {
            this.scaleY = 1.0d;
            this.scaleX = 1.0d;
            hasScale();
        }
        // Every accepted scaling relays out the lines and resizes from the top.
        resetAlignment();
        layoutFrom(0);
        return true;
    }

    /**
     * Without extend, the selection collapses at the new caret. With extend, selectionStart stays as the
     * anchor: the span between the old end and the target is repainted and the end then moves.
     */
    public boolean moveCaretTo(int index, boolean extend, int flag) {
        if (!extend) {
            placeCaret(index, flag);
            this.selectionStart = this.caretIndex;
            this.selectionEnd = this.caretIndex;
            return true;
        }
        int minInt = StringUtil.minInt(this.selectionEnd, index);
        int maxInt = StringUtil.maxInt(this.selectionEnd, index);
        // Repaints the span between the old selection end and the target so the selection change
        // shows.
        drawRange(minInt, maxInt);
        placeCaret(index, flag);
        this.selectionEnd = this.caretIndex;
        return true;
    }

    public boolean moveToPoint(app.common.Point2 point, boolean extend) {
        // extend is passed on as mode 1, otherwise 0.
        return moveToPoint(point, extend ? 1 : 0);
    }

    @Override
    public void readFrom(BinaryReader binaryReader) {
        super.readFrom(binaryReader);
        // Read order: the base fields, a flag word, then a double for scaleX if bit 4 is set and
        // for scaleY if bit 8 is set, then the line count and each line. Bits 1 and 2 only turn
        // wrap and scaling on; clear bits leave the current values.
        int flags = binaryReader.readInt();
        if ((flags & 1) != 0) {
            this.wordWrap = true;
        }
        if ((flags & 2) != 0) {
            this.scaled = true;
        }
        if ((flags & 4) != 0) {
            this.scaleX = binaryReader.readDouble();
        }
        if ((flags & 8) != 0) {
            this.scaleY = binaryReader.readDouble();
        }
        if (this.scaleX <= 0.0d) {
            this.scaleX = 1.0d;
        }
        if (this.scaleY <= 0.0d) {
            this.scaleY = 1.0d;
        }
        this.caretIndex = 0;
        this.selectionEnd = 0;
        this.selectionStart = 0;
        // Lines read here are appended after any already held.
        int lineCount = binaryReader.readInt();
        for (int i = 0; i < lineCount; i++) {
            TextBlock textBlock = new TextBlock(this);
            textBlock.readFrom(binaryReader);
            this.lines.appendElement(textBlock);
            // Only the last line has a trailing CRLF trimmed when added to the flat text.
            this.text.append(i + 1 == lineCount ? StringUtil.trimTrailingSequence(textBlock.toString(), "\r\n") : textBlock.toString());
        }
        // Under the system-font profile the lines are laid out again for the current font.
        if (CProfile.IsUseSystemFont()) {
            resetAlignment();
        }
    }

    @Override
    public boolean applyFontAttr(FontAttr fontAttr, int mask) {
        // Moving the caret to 0 makes the first line the caret line, whose font object receives
        // the masked fields.
        setCaretIndex(0);
        FontAttr font = this.caretLine.getFont();
        int oldFontId = font.fontId;
        font.copyFields(fontAttr, mask);
        // Layout is redone only when the font id changed.
        if (oldFontId != font.fontId) {
            relayoutText();
        }
        // The window's current font is updated only when checkFontFits accepts the value passed.
        if (checkFontFits(font.fontId)) {
            this.editWnd.SetCurFont();
            return true;
        }
        return false;
    }

    public boolean applyFont(FontAttr fontAttr, int i, boolean z) {
        // With z false only the caret line gets the font, and the layout is redone from that
        // line's top when its applyFont returns false.
        if (!z) {
            if (this.caretLine == null) {
                return false;
            }
            if (!this.caretLine.applyFont(fontAttr, i, false)) {
                layoutFrom(lineOrigin(this.caretLine).y);
            }
            return true;
        }
        // With z true every line gets the font and the layout runs from the top; children are
        // reset before and after.
        resetChildren();
        for (int i2 = 0; i2 < this.lines.getCount(); i2++) {
            ((TextBlock) lines.get(i2)).applyFont(fontAttr, i, true);
        }
        layoutFrom(0);
        scrollToCaret();
        resetChildren();
        return true;
    }

    @Override
    public boolean setPropertyValue(String str, VData VData, int i) {
        // Names starting with '@' go to setProperty; apart from them only "Text" is accepted,
        // case-insensitively.
        if (str != null && str.charAt(0) == '@') {
            return setProperty(str, VData);
        }
        if (StringUtil.compareIgnoreCase(str, "Text") != 0) {
            return false;
        }
        // Bit 256 refuses to replace text that is already present.
        if ((i & 256) != 0 && !StringUtil.isEmptyString(getText())) {
            return false;
        }
        return replaceText(VData.getM_str());
    }

    public void addCharacter(long j) {
        // Adds to the caret line, else to the first line; with no lines nothing happens.
        TextBlock textBlock = this.caretLine;
        if (textBlock != null) {
            textBlock.addCharacter(j);
        } else if (this.lines.getCount() > 0) {
            ((TextBlock) lines.get(0)).addCharacter(j);
        }
    }

    @Override
    public void backspace() {
        if (!hasSelection()) {
            return;
        }
        drawRange(StringUtil.minInt(this.selectionStart, this.selectionEnd), StringUtil.maxInt(this.selectionStart, this.selectionEnd));
        this.selectionEnd = this.caretIndex;
        this.selectionStart = this.caretIndex;
        if (this.indent < 0) {
            resetChildren();
        }
    }

    @Override
    public boolean checkChanged() {
        return checkChanged(true);
    }

    @Override
    public void resetCaret() {
        // Placing the caret at 0 also makes the first line the caret line before the indices are
        // zeroed.
        setCaretIndex(0);
        this.selectionEnd = 0;
        this.selectionStart = 0;
        this.caretIndex = 0;
    }

    @Override
    public app.geom.Point2 getSizeValue() {
        return this.layoutRect.size();
    }

    @Override
    public int getSelectedStyle() {
        int to = totalLength();
        int from;
        // In mode 2 the selection is examined, otherwise the whole text; an empty range is widened
        // to one character.
        if (this.editWnd.GetMode() == 2) {
            from = StringUtil.minInt(this.selectionStart, this.selectionEnd);
            to = StringUtil.maxInt(this.selectionStart, this.selectionEnd);
        } else {
            from = 0;
        }
        if (to <= from) {
            to = from + 1;
        }
        int flags = 0;
        // Flags of every line the range touches are OR-ed, using the same line walk as drawRange.
        for (int lineIndex = 0; lineIndex < this.lines.getCount() && to >= 1; lineIndex++) {
            TextBlock textBlock = (TextBlock) lines.get(lineIndex);
            int length = textBlock.length();
            if (length > from) {
                flags |= textBlock.getFlags();
            }
            from -= length;
            to -= length;
        }
        return flags;
    }

    @Override
    public int getTypeCode() {
        return 10;
    }

    @Override
    public boolean isContainer() {
        return false;
    }

    /**
     * Width is Integer.MAX_VALUE and height the measured text height; with no layout an empty
     * point is returned.
     */
    public app.geom.Point2 getTextLayoutSize() {
        LayoutState layoutState = this.layoutState;
        if (layoutState == null) {
            return new app.geom.Point2();
        }
        return new app.geom.Point2(Integer.MAX_VALUE, layoutState.endIndex);
    }

    @Override
    public boolean isSelectable() {
        // Only editors without a parent, and enabled, can be selected on their own.
        return this.parent == null && isEnabled();
    }

    /**
     * Builds the string one character at a time from charCodeAt over the ordered selection; an
     * empty selection gives "".
     */
    public String getSelectedText() {
        int minInt = StringUtil.minInt(this.selectionStart, this.selectionEnd);
        int maxInt = StringUtil.maxInt(this.selectionStart, this.selectionEnd);
        String str = "";
        while (minInt < maxInt) {
            str = str + TextHelper.charToString(charCodeAt(minInt));
            minInt++;
        }
        return str;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    public TextBlock appendEmptyLine() {
        return appendLine((CWordArray) null);
    }

    public boolean deleteSelection() {
        return deleteSelection(true);
    }

    @Override
    public boolean moveToPoint(app.common.Point2 point2, int i) {
        return true;
    }

    public void resetAlignment() {
        relayoutLines(0);
    }

    public RectBox getCaretRect() {
        return this.caretLine.getLineBounds();
    }

    public String getText() {
        return this.text.toString();
    }

    public int getLastLineWidth() {
        return this.lastLineWidth;
    }

    /**
     * Gives 0 before layout or when the parent frame's border is hidden; an editor without such a
     * parent throws inside the try, which is caught, and the measured height is returned.
     */
    public int getTextHeight() {
        if (this.layoutState == null) {
            return 0;
        }
        try {
            if (!((ContainerFrame) this.parent).border.isShown()) {
                return 0;
            }
        } catch (Exception e) {
            D.err(e);
        }
        return this.layoutState.endIndex;
    }

    /**
     * Adds the lengths of the lines above caretLine to its caret position; when caretLine is not
     * in the list the total length comes back.
     */
    public int getSelectionIndex() {
        int i = 0;
        for (int i2 = 0; i2 < this.lines.getCount(); i2++) {
            TextBlock textBlock = (TextBlock) lines.get(i2);
            if (textBlock.equals(this.caretLine)) {
                i += textBlock.getCaretPos();
                return i;
            }
            i += textBlock.length();
        }
        return i;
    }

    public ControlBase getParent() {
        return this.parent;
    }

    /**
     * This repeats the bounds computation of relayoutText and, like it, sets paddingTop as a side
     * effect.
     */
    public RectBox getTextRect() {
        CanvasDrawer canvasDrawer = new CanvasDrawer(CEditWnd.currentDrawCanvas);
        RectBox b = getBoundsFor(canvasDrawer);
        this.paddingTop = b.getTop();
        // Like relayoutText, this also paints the padding, border text and outline of a top-level
        // editor with a layout width, on the current draw canvas.
        if (getLayoutWidth() != 0 && getParent() == null) {
            if (canEditMove()) {
                drawPadding(canvasDrawer);
            }
            this.sizeBorder.drawText(canvasDrawer);
            canvasDrawer.backupState();
            canvasDrawer.setStyleMode(8);
            canvasDrawer.drawRect(b);
            canvasDrawer.restoreStateBackup();
            this.sizeBorder.drawPending(canvasDrawer);
        }
        ControlBase parent = getParent();
        if (parent != null && parent.getTypeCode() == 70) {
            ContainerFrame containerFrame = (ContainerFrame) parent;
            Cell cell = containerFrame.border;
            if (cell == null || cell.getType() != 14) {
                b.moveLeft(containerFrame.paddingX);
                b.growRight(-containerFrame.paddingX);
                b.moveTop(containerFrame.paddingY);
                b.growBottom(-containerFrame.paddingY);
            } else {
                b = cell.getBounds();
                this.paddingTop = b.getTop();
                TextBoxView textBoxView = (TextBoxView) cell;
                int size = textBoxView.fontAttr.fontSize;
                if (MyBuilderCoreView.toDisplay(size) == 0) {
                    MyBuilderCoreView.fromDisplay(1);
                }
                b.moveLeft(textBoxView.getInsets().getLeft() + textBoxView.getPadding().posX);
                b.growRight(-textBoxView.getInsets().getRight() - textBoxView.getPadding().posX);
                b.moveTop(textBoxView.getInsets().getTop() + textBoxView.getPadding().posY);
                b.growBottom(-textBoxView.getInsets().getBottom() - textBoxView.getPadding().posY);
            }
        }
        return b;
    }

    @Override
    public boolean replaceText(String str) {
        this.text.setLength(0);
        this.text.append(str);
        this.layoutRect = new RectBox(this.designRect);
        layoutFrom(0);
        relayoutText();
        ControlBase parent = getParent();
        if (parent instanceof ContainerFrame && ((ContainerFrame) parent).border instanceof TextBoxView) {
            ((TextBoxView) ((ContainerFrame) parent).border).refreshText();
        }
        return true;
    }

    public boolean canEdit() {
        // Editing commands run when there is a selection or the window shows the caret.
        return hasSelection() || this.editWnd.IsCaretShow();
    }

    @Override
    public boolean initText() {
        // A null text appends one empty line and makes it the caret line.
        return setText((String) null);
    }

    public boolean isEmpty() {
        // A total length of 0 or 1 counts as empty.
        return totalLength() < 2;
    }

    public boolean isWordWrap() {
        return this.wordWrap;
    }

    public boolean setText(String str) {
        if (str == null) {
            // Succeeds only when the empty line was created and reports a next line.
            TextBlock z0 = appendEmptyLine();
            this.caretLine = z0;
            if (z0 == null) {
                return false;
            }
            if (!z0.hasNextLine()) {
                return false;
            }
            return true;
        }
        CWordArray cWordArray = new CWordArray();
        String replaceAll = str.replaceAll("\\n", "\n");
        // Each character is kept in the current line; a line ends after '\r', after '\n', or after
        // a backslash followed by 'n', both of which are kept. "a\r\nb" gives the lines "a\r",
        // "\n" and "b". caretLine ends on the last line appended.
        for (int i = 0; i < replaceAll.length(); i++) {
            char charAt = replaceAll.charAt(i);
            cWordArray.appendLong(charAt);
            if (charAt == '\\') {
                int i3 = i + 1;
                if (replaceAll.length() > i3 && replaceAll.charAt(i3) == 'n') {
                    cWordArray.appendLong(replaceAll.charAt(i3));
                    // The index skips past the 'n' so it is not read again.
                    if ((this.caretLine = appendLine(cWordArray)) == null) {
                        return false;
                    }
                    cWordArray.reset();
                    i = i3;
                    continue;
                }
            }
            if (charAt == '\r') {
                if ((this.caretLine = appendLine(cWordArray)) == null) {
                    return false;
                }
            } else {
                if (charAt != '\n') {
                    continue;
                }
                if ((this.caretLine = appendLine(cWordArray)) == null) {
                    return false;
                }
            }
            cWordArray.reset();
        }
        // Leftover characters after the last line end form a final line; with none left, true is
        // returned.
        return cWordArray.getCount() <= 0 || (this.caretLine = appendLine(cWordArray)) != null;
    }

    public boolean hasSelection() {
        return this.selectionStart != this.selectionEnd;
    }

    @Override
    public boolean applyAttribute(int lineSpace) {
        int rangeStart;
        // Same range choice as setStyleFlags: the selection in mode 2 when this is the current
        // object, otherwise the whole text, widened to one character when empty.
        int totalLength = totalLength();
        if (this.editWnd.GetMode() == 2 && equals(this.editWnd.GetCurObj())) {
            rangeStart = StringUtil.minInt(this.selectionStart, this.selectionEnd);
            totalLength = StringUtil.maxInt(this.selectionStart, this.selectionEnd);
        } else {
            rangeStart = 0;
        }
        if (totalLength <= rangeStart) {
            totalLength = rangeStart + 1;
        }
        int changed = 0;
        for (int lineIndex = 0; lineIndex < this.lines.getCount() && totalLength >= 1; lineIndex++) {
            TextBlock textBlock = (TextBlock) lines.get(lineIndex);
            int length = textBlock.length();
            // Line spacing is applied per touched line, and the layout is redone only when some
            // line reported a change.
            if (length > rangeStart && textBlock.setLineSpace(lineSpace)) {
                changed |= 1;
            }
            rangeStart -= length;
            totalLength -= length;
        }
        if (changed != 0) {
            layoutFrom(0);
        }
        if (canEdit()) {
            setCaretIndex(this.caretIndex);
            return true;
        }
        return true;
    }

    public boolean handleLineBreak() {
        // A selection is removed first, so the break replaces it.
        if (hasSelection()) {
            deleteSelection();
        }
        TextBlock a = splitLine(this.caretLine);
        if (a == null) {
            return false;
        }
        // Relayout starts at the top of the line that was split, since every line below it moved
        // down.
        layoutFrom(lineOrigin(this.caretLine).y);
        scrollToCaret();
        // The caret moves to the start of the new line and the flat indices are resynced from it.
        this.caretLine = a;
        a.moveCaret(0);
        syncCaret();
        return true;
    }

    public void clearLayout() {
        // The next drawIfVisible measures the text again.
        this.layoutState = null;
    }

    public void relayoutText() {
        // The state is created before the empty check, so an empty text leaves a zeroed state with
        // height 0 and drawing skips relayout next time.
        this.layoutState = new LayoutState();
        if (this.text.length() == 0) {
            return;
        }
        CanvasDrawer canvasDrawer = new CanvasDrawer(CEditWnd.currentDrawCanvas);
        RectBox b = getBoundsFor(canvasDrawer);
        if (getLayoutWidth() != 0 && getParent() == null) {
            if (canEditMove()) {
                drawPadding(canvasDrawer);
            }
            this.sizeBorder.drawText(canvasDrawer);
            canvasDrawer.backupState();
            canvasDrawer.setStyleMode(8);
            canvasDrawer.drawRect(b);
            canvasDrawer.restoreStateBackup();
            this.sizeBorder.drawPending(canvasDrawer);
        }
        FontAttr fontAttr = new FontAttr();
        GlyphCache childStyle = getChildStyle();
        readFontAttr(fontAttr);
        int mode = canvasDrawer.setMode(1);
        canvasDrawer.setFont(childStyle.buffer);
        // Ascent of the current font for a fixed sample string, used as the baseline offset.
        int e = this.text.toString().length() > 0 ? canvasDrawer.getTextAscent("AQ\u73e5?\ucd1f") : 0;
        ControlBase parent = getParent();
        RectBox rect = b;
        int inset = 0;
        // Inside a frame of type 70 the bounds shrink by the frame padding; a border cell of type
        // 14 instead gives its bounds shrunk by insets and padding, with an inset of half the font
        // size, or fromDisplay(1) when that size maps to 0 display units.
        if (parent != null && parent.getTypeCode() == 70) {
            ContainerFrame containerFrame = (ContainerFrame) parent;
            Cell cell = containerFrame.border;
            if (cell == null || cell.getType() != 14) {
                b.moveLeft(containerFrame.paddingX);
                b.growRight(-containerFrame.paddingX);
                b.moveTop(containerFrame.paddingY);
                b.growBottom(-containerFrame.paddingY);
            } else {
                rect = cell.getBounds();
                this.paddingTop = rect.getTop();
                TextBoxView textBoxView = (TextBoxView) cell;
                int size = textBoxView.fontAttr.fontSize;
                inset = size / 2;
                if (MyBuilderCoreView.toDisplay(size) == 0) {
                    inset = MyBuilderCoreView.fromDisplay(1);
                }
                rect.moveLeft(textBoxView.getInsets().getLeft() + textBoxView.getPadding().posX);
                rect.growRight(-textBoxView.getInsets().getRight() - textBoxView.getPadding().posX);
                rect.moveTop(textBoxView.getInsets().getTop() + textBoxView.getPadding().posY);
                rect.growBottom(-textBoxView.getInsets().getBottom() - textBoxView.getPadding().posY);
            }
        }
        int verticalAlign = 0;
        int horizontalAlign = 0;
        if (parent != null && parent.getTypeCode() == 70 && ((ContainerFrame) parent).border != null) {
            ContainerFrame containerFrame2 = (ContainerFrame) parent;
            horizontalAlign = containerFrame2.border.getStyleFlags() & 67;
            verticalAlign = containerFrame2.border.getStyleFlags() & 140;
        }
        // Example: a 200-wide rect with font size 20 gives inset 10 and a wrap width of 180.
        int availableWidth = ((int) rect.widthDouble()) - (inset * 2);
        this.wrapWidth = availableWidth < 0 ? 0 : availableWidth;
        this.insetX = inset;
        this.lineOffset = inset - e;
        this.verticalAlignFlags = verticalAlign;
        this.alignMode = horizontalAlign;
        TextBlock textBlock = this.caretLine;
        // lineSpace is a percentage added to 100, so a lineSpace of 20 gives a scale of 1.2.
        this.fontScale = textBlock != null ? (textBlock.lineSpace + 100.0f) / 100.0f : 1.0f;
        // With vertical flag 8 or 4 the ascent is left out of the measured height.
        if ((verticalAlign & 8) > 0 || (verticalAlign & 4) > 0) {
            e = 0;
        }
        int maxLines = parent != null && parent.getTypeCode() == 70 && ((ContainerFrame) parent).border != null ? ((TextBoxView) ((ContainerFrame) this.parent).border).maxLines : 0;
        // Called with the measuring flag set, so metrics[0] is the text height in display units
        // and is converted back here.
        int[] metrics = canvasDrawer.drawRichText(this.insetX, this.wrapWidth, this.lineOffset, this.text.toString(), this.alignMode, this.verticalAlignFlags, this.fontScale, maxLines, false, true);
        this.layoutState.endIndex = e + MyBuilderCoreView.fromDisplay(metrics[0]);
        int endIndex = this.layoutState.endIndex;
        if (endIndex > 0) {
            this.lastLineWidth = endIndex / metrics[1];
        }
        // A height above the bounds height marks overflow and adds the ascent once more to the
        // stored height.
        if (endIndex > b.heightDouble()) {
            this.overflowed = true;
            this.layoutState.endIndex += e;
        }
        canvasDrawer.flush();
        canvasDrawer.setMode(mode);
    }

    /**
     * Only a scaled editor without word wrap, under the fixed-graph-text profile and while the
     * window runs, is rescaled horizontally back to its design width.
     */
    public void scrollToCaret() {
        if (!this.wordWrap && this.scaled) {
            if (!CProfile.IsFixedGraphText()) {
                return;
            }
            if (!getEditWnd().IsRunning()) {
                return;
            }
            int j = this.designRect.width();
            RectBox rect = getRectCopy();
            // Example: a design width of 200 and a current width of 250 give a factor of 0.8; the
            // design right edge is then restored because scaling moved it.
            double width = (double) j / rect.width();
            scaleTo(rect.topLeft(), width, 1.0d);
            this.designRect.setRight(this.designRect.getLeft() + j);
            resetChildren();
        }
    }

    public void enableWordWrap() {
        setWordWrap(true);
    }

    public void enableScale() {
        setScaled(true);
    }

    /**
     * Free height is the border height minus twice its vertical padding; a shorter text is offset
     * by all of it with flag 8 or by half with flag 128. A free height of 100 with a 40-unit text
     * and flag 128 gives 30. layoutState must already exist.
     */
    public int alignOffset(int i) {
        ContainerFrame containerFrame = (ContainerFrame) this.parent;
        if (containerFrame == null || containerFrame.border == null) {
            return 0;
        }
        int l = ((int) containerFrame.border.getBounds().heightDouble()) - (containerFrame.border.getPadding().posY * 2);
        return this.layoutState.endIndex < l ? (i & 8) > 0 ? l - this.layoutState.endIndex : (i & 128) > 0 ? (l - this.layoutState.endIndex) / 2 : 0 : 0;
    }

    public void syncCaret() {
        // Collapses the selection onto the caret line's current position.
        this.selectionStart = getSelectionIndex();
        this.selectionEnd = this.selectionStart;
        this.caretIndex = this.selectionStart;
    }

    /**
     * Limits apply only while the window runs and inside a frame of type 70 whose cell has a
     * maximum length of at least 1. The selected text is subtracted because it is about to be
     * replaced. Maximum 10, text 8, nothing selected and 3 requested: 11 exceeds 10 by 1, so 2 is
     * allowed. The result can drop to 0 or below.
     */
    public int limitInput(int i) {
        if (i < 1) {
            return i;
        }
        if (!getEditWnd().IsRunning()) {
            return i;
        }
        ContainerFrame containerFrame = (ContainerFrame) this.parent;
        if (containerFrame != null && containerFrame.getTypeCode() == 70) {
            Cell editCell = containerFrame.border;
            if (editCell == null) {
                return i;
            }
            int maxLength = editCell.getMaxLength();
            if (maxLength < 1) {
                return i;
            }
            int displayLength = (TextUtils2.displayLength(getText()) + i) - TextUtils2.displayLength(getSelectedText());
            if (displayLength > maxLength) {
                i = (i - displayLength) + maxLength;
            }
        }
        return i;
    }

    @Override
    public boolean deleteForward() {
        RectBox rectCopy = getRectCopy();
        boolean hasSelection = hasSelection();
        // Without a selection the character at the caret is selected, unless the caret is at the
        // last index.
        if (!hasSelection) {
            if (this.caretIndex >= totalLength() - 1) {
                return false;
            }
            this.selectionStart = this.caretIndex;
            this.selectionEnd = this.selectionStart + 1;
        }
        // Repainting is requested only when the user had a selection.
        deleteSelection(hasSelection);
        scrollToCaret();
        return !rectCopy.sameAs(getRectCopy());
    }

    public boolean hasScale() {
        boolean z = false;
        // Every line is checked, even after one reports breaks.
        for (int i = 0; i < this.lines.getCount(); i++) {
            if (((TextBlock) lines.get(i)).hasBreaks()) {
                z = true;
            }
        }
        return z;
    }

    public boolean checkFontFits(int i) {
        // A value of 0 is replaced by the largest getMaxLineWidth over the lines.
        if (i == 0) {
            for (int i2 = 0; i2 < this.lines.getCount(); i2++) {
                int m = ((TextBlock) lines.get(i2)).getMaxLineWidth();
                if (m > i) {
                    i = m;
                }
            }
        }
        app.geom.Point2 pageSize = this.editWnd.GetPageSize();
        // Word wrap checks against the layout width, otherwise against the page width.
        int layoutWidth = this.wordWrap ? getLayoutWidth() : pageSize.posX;
        int intPointsToTwips = TwipConverter.intPointsToTwips(i);
        int i3 = intPointsToTwips / 2;
        if (i3 < 1 || i3 > layoutWidth) {
            return false;
        }
        // Characters per row is the width divided by half the twips value, rounded up; then rows
        // times twips must stay within 32767. If intPointsToTwips gave 200, with width 1000 and
        // total length 101: half is 100, 10 per row, 100 / 10 = 10 rows, 2000 twips, which fits.
        int i4 = layoutWidth / i3;
        if (layoutWidth % i3 != 0) {
            i4++;
        }
        if (i4 < 1) {
            return true;
        }
        return (long) ((totalLength() - 1) / i4) * intPointsToTwips <= 32767L;
    }

    public int totalLength() {
        int i = 0;
        for (int i2 = 0; i2 < this.lines.getCount(); i2++) {
            i += ((TextBlock) lines.get(i2)).length();
        }
        return i;
    }

    public void setCaretIndex(int index) {
        placeCaret(index, 1);
    }

    @Override
    public GlyphCache getChildStyle() {
        // The caret line's font gives a glyph cache by id, size and style; without it the first
        // line's format is used, and with no lines null is returned.
        TextBlock textBlock = this.caretLine;
        if (textBlock != null) {
            return GlyphCache.getDefault(textBlock.getFont().fontId, this.caretLine.getFont().fontSize, this.caretLine.getFont().styleFlags);
        } else if (this.lines.getCount() < 1) {
            return null;
        } else {
            return ((TextBlock) lines.get(0)).getLineFormat();
        }
    }

    /**
     * endIndex carries the measured text height that layoutFrom, alignOffset and getTextHeight
     * read.
     */
    public class LayoutState {
        public int endIndex;
        public int flags;
        public int fontSize;
        public int height;
        public int length;
        public Vector lines = new Vector();
        public int offsetX;
        public int spacing;
        public int startIndex;
        public int width;

        public LayoutState() {
            this.endIndex = 0;
            this.fontSize = 0;
            this.length = 0;
            this.startIndex = 0;
            this.spacing = 0;
            this.flags = 0;
            this.offsetX = 0;
            this.height = 0;
            this.width = 0;
        }
    }

    /** Gives every line the colour value (FontAttr mask 8) and redoes the layout. */
    public void setEffects(long effects) {
        FontAttr font = new FontAttr();
        font.colorValue = effects;
        applyFont(font, 8, true);
    }

    /** Drops the selection, leaving the caret where it is. */
    public void clearSelection() {
        this.selectionStart = this.caretIndex;
        this.selectionEnd = this.caretIndex;
    }
}
