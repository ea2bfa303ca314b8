/*
 * A frame control that holds one child control and keeps it inside its own layout rectangle with
 * padding and alignment. The child is usually a text editor: the code casts a child with type code
 * 10 to TextEditor. Property, style, input and command calls are passed on to the child. Most
 * changes end with fitToChild, which grows the frame to the child's default size plus padding and
 * gives the child the inset rect, and then updateLayout, which moves the child with placeChild,
 * adjusts the height with fitHeight and invalidates what changed. The dirty flag, read through
 * isAutoWidth, records that fitHeight enlarged the frame and switches later passes into
 * auto-height mode.
 */
package app.grid;

import app.common.GridView;
import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.geom.Point2;
import app.layout.RectBox;
import app.query.FontAttr;
import app.query.GlyphCache;
import app.query.StrokeStyle;
import app.query.TextPosition;
import app.tabs.Cell;
import app.text.TwipConverter;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.VData;

public class ContainerFrame extends ControlBase {
    /**
     * Vertical placement bits, masked with 0x008C on input; placeChild centres the child for
     * 0x0080 and bottom-aligns it for 0x0008.
     */
    public int frameStyle;
    /**
     * Horizontal alignment bits, masked with 0xC043 on input; placeChild centres for 0x40,
     * right-aligns for 0x02 and otherwise puts the child at the left padding.
     */
    public int alignment;
    public int paddingX;
    public int paddingY;
    /**
     * When non-zero, getDrawRect extends the draw rect to contain this point; setBounds and
     * moveOffset keep it in step with the frame.
     */
    public app.common.Point2 offset = new app.common.Point2();
    /**
     * The single hosted control; null means an empty frame, and most overrides then do nothing or
     * return false.
     */
    public ControlBase child;
    /**
     * When non-null, padding is zero, the frame is neither resizable nor enabled, and fitToChild
     * and fitHeight no longer grow it.
     */
    public Cell border;
    /**
     * Set by fitHeight when it grows the frame; while set, the frame height follows the child and
     * placeChild skips vertical alignment.
     */
    public boolean dirty;

    public ContainerFrame(Context2 cursor) {
        super(cursor);
        this.border = null;
        this.child = null;
        this.alignment = 0x00000001;
        this.frameStyle = 0x0080;
        // Both paddings default to 2 points, stored in twips (40).
        this.paddingX = TwipConverter.intPointsToTwips(2);
        this.paddingY = TwipConverter.intPointsToTwips(2);
        this.offset = new app.common.Point2(0, 0);
        this.dirty = false;
    }

    
    /**
     * The border cell and the child are rebuilt rather than shared, and the new child is
     * reparented to this frame; the offset goes into a new Point2, so moving one frame's offset
     * leaves the other's alone.
     */
    public ContainerFrame(ContainerFrame other) {
        super(other);
        this.border = (other.border != null) ? new Cell(other.border) : null;
        this.child = null;
        if(other.child != null) {
            this.child = ShapeUtil.createShape(other.child);
            this.child.setParent(this);
        }
        this.alignment = other.alignment;
        this.frameStyle = other.frameStyle;
        this.paddingX = other.paddingX;
        this.paddingY = other.paddingY;
        this.offset = new app.common.Point2(other.offset);
        this.dirty = other.dirty;
    }

    
    /**
     * A flags word says which optional fields follow, and they must be read in this order: 0x0002
     * a style word, 0x0010 paddingX, 0x0020 paddingY, 0x0100 an offset point, 0x0001 a child
     * shape. Absent padding and offset fields keep their current values.
     */
    @Override
    public void readFrom(BinaryReader storage) {
        super.readFrom(storage);

        int flags = storage.readShort();

        // Without a style word the default 0x0005 is split, giving frameStyle 0x0004 and alignment
        // 0x0001.
        int styleValue = 0x0005;
        if((flags & 0x0002) != 0) {
            styleValue = storage.readShort();
        }

        frameStyle = (styleValue & 0x008C);
        alignment = (styleValue & 0xC043);

        if((flags & 0x0010) != 0) {
            paddingX = storage.readShort();
        }

        if((flags & 0x0020) != 0) {
            paddingY = storage.readShort();
        }

        if((flags & 0x0100) != 0) {
            offset = new app.common.Point2(storage);
        }

        // The old child is dropped first, so a stream without flag 0x0001 leaves the frame empty.
        child = null;
        if((flags & 0x0001) != 0) {
            child = ShapeUtil.readShape(editWnd, storage);
            if(child != null) {
                child.serialize(storage);
                child.setParent(this);
            }
        }
    }

    
    public void setBorder(Cell border) {
        this.border = border;
    }

    
    /**
     * Returns the hosted child; setStyleFlags casts this result to TextEditor.
     */
    @Override
    public ControlBase getParentBase() {
        return child;
    }

    
    /**
     * A key starting with '@' is first looked up on the frame itself through getPropertyInto. When
     * that fails, or for any other key, the call goes to the child, and an empty frame yields
     * VData.Empty().
     */
    @Override
    public VData getProperty(String key, int flags) {
        if(key != null && key.length() > 0 && key.charAt(0) == '@') {
            VData value = new VData();
            if(getPropertyInto(key, value)) {
                return value;
            }
        }

        if(child != null) {
            return child.getProperty(key, flags);
        }
        return VData.Empty();
    }

    
    /**
     * Keys starting with '@' are set on the frame and never forwarded; other keys go to the child,
     * and false is returned when there is none.
     */
    @Override
    public boolean setPropertyValue(String key, VData value, int flags) {
        if(key != null && key.charAt(0) == '@') {
            return setProperty(key, value);
        }

        if(child != null) {
            return child.setPropertyValue(key, value, flags);
        }
        return false;
    }

    
    /**
     * The new child is neither reparented nor fitted here; replaceText does both around its call.
     */
    @Override
    public void setContent(ControlBase content) {
        if(child != null) {
            child = null;
        }

        child = content;

        // A non-text child resets alignment to 64 (0x40, horizontal centre) and frameStyle to
        // 0x0080 (vertical centre), and leaves auto-height mode.
        if(child != null && child.getTypeCode() != 10) {
            alignment = 64;
            frameStyle = 0x0080;
            dirty = false;
        }
    }

    
    /**
     * The child's style flags take the place of the frame's alignment unless they are 0 or there
     * is no child. Example: frameStyle 0x80, no child and alignment 0x01 give 0x81.
     */
    @Override
    public int getStyleFlags() {
        int alignValue = hasChild()
                ? child.getStyleFlags()
                : 0;

        if(alignValue == 0) {
            alignValue = alignment;
        }

        return (frameStyle | alignValue);
    }

    
    @Override
    public int getTypeCode() {
        return 0x0046;
    }

    
    /**
     * Only a frame without a border cell is resizable; drawIfVisible also uses this to decide
     * whether to draw the frame's own background.
     */
    @Override
    public boolean isResizable() {
        return (border == null);
    }

    
    @Override
    public boolean isEnabled() {
        return (border == null);
    }

    
    /**
     * A text child that reports isTouchBase is restyled with its own font, word wrap and the
     * frame's alignment. The frame then grows to at least getMinSize, and the child is refitted
     * and laid out. A text child that does not qualify is dropped, leaving the frame empty. Any
     * other child is only refitted.
     */
    @Override
    public boolean isTouchBase() {
        if(child == null) {
            return false;
        }

        if(child.getTypeCode() == 10) {
            TextEditor textbox = (TextEditor)child;

            if(!textbox.isTouchBase()) {
                child = null;
                return false;
            }

            FontAttr font = new FontAttr();
            textbox.readFontAttr(font);

            textbox.applyFont(font, 0xFF, false);
            textbox.enableWordWrap();
            textbox.setStyleFlags(alignment);

            RectBox rect = getRectCopy();
            Point2 minSize = getMinSize();

            if(rect.width() < minSize.posX) {
                rect.setRight(rect.getLeft() + minSize.posX);
            }
            if(rect.height() < minSize.posY) {
                rect.setBottom(rect.getTop() + minSize.posY);
            }

            setBounds(rect);

            fitToChild();

            updateLayout();

            return true;
        }

        fitToChild();
        return true;
    }

    
    @Override
    public void applyVisibility(boolean visible) {
        super.applyVisibility(visible);

        // An empty frame gets a fresh text editor with empty text from replaceText, so the frame
        // does not stay childless after this call.
        if(child != null) {
            child.applyVisibility(visible);
        }
        else {
            replaceText("");
        }
    }

    
    @Override
    public void draw(CanvasDrawer draw) {
        drawIfVisible(draw, null);
    }

    
    /**
     * Drawing order: the frame background (only without a border cell), then the child, then
     * border lines when any of the low four bits of alignFlags are set, so the borders are painted
     * over the child.
     */
    @Override
    public void drawIfVisible(CanvasDrawer canvas, RectBox rectOut) {
        if(!isVisibleDefault()) {
            return;
        }

        RectBox rect = getBoundsFor(canvas);

        if(isResizable()) {
            drawTo(canvas, rect);
        }

        if(child != null) {
            child.drawIfVisible(canvas, rectOut);
        }

        if((alignFlags & 0x000F) != 0) {
            drawBorders(canvas, rect);
        }
    }

    
    /**
     * Per axis, the larger of the base size and the content size plus padding on both sides wins.
     * Example: a child of 1000 by 300 with padding 40 gives 1080 by 380, which replaces a smaller
     * base size.
     */
    @Override
    public Point2 getDefaultSize(int mode) {
        Point2 size = super.getDefaultSize(mode);

        Point2 childSize;
        if(child != null) {
            childSize = child.getDefaultSize(mode);
        }
        else {
            FontAttr font = new FontAttr();

            // height of a blank in the default font plus the profile's line spacing
            GlyphCache fontMetrics = GlyphCache.getOrCreate(font.fontId, font.fontSize, font.styleFlags, 1.0, 1.0, 0);
            childSize = fontMetrics.measure(TextHelper.charToString(' '));

            int lineHeight = CProfile.GetLineSpace();
            childSize.posY = childSize.posY + StringUtil.scaledValue(childSize.posY, lineHeight, 100);
        }

        Point2 padding = getPadding();
        childSize.posX = childSize.posX + padding.posX * 2;
        childSize.posY = childSize.posY + padding.posY * 2;

        if(childSize.posX > size.posX) {
            size.posX = childSize.posX;
        }
        if(childSize.posY > size.posY) {
            size.posY = childSize.posY;
        }

        return size;
    }

    
    /**
     * The frame is resized to the content plus padding, using computeContentSize(true) for a text
     * child and the size value for any other. layoutRect is written directly, not through
     * setBounds, so the offset does not follow. fitToChild may still enlarge the frame if the
     * result is below the child's default size. Returns false only for an empty frame.
     */
    @Override
    public boolean setAutoSize(boolean redraw) {
        if(child == null) {
            return false;
        }

        Point2 textSize = child.getSizeValue();
        if(child.getTypeCode() == 10) {
            TextEditor textbox = (TextEditor)child;
            textSize = textbox.computeContentSize(true);
        }

        Point2 padding = getPadding();
        textSize.posX = textSize.posX + padding.posX * 2;
        textSize.posY = textSize.posY + padding.posY * 2;

        layoutRect.setRight(layoutRect.getLeft() + textSize.posX);
        layoutRect.setBottom(layoutRect.getTop() + textSize.posY);


        fitToChild();

        if(child.getTypeCode() == 10) {
            child.scaleTo(layoutRect.topLeft(), 1.0, 1.0);
        }

        dirty = false;

        updateLayout();

        return true;
    }

    
    /**
     * The new text reaches only an existing child; the frame leaves auto-height mode and the owner
     * is invalidated so it repaints.
     */
    @Override
    public boolean setText(String text) {
        if(child == null) {
            return false;
        }

        child.setText(text);

        updateLayout();

        dirty = false;

        invalidateOwner();

        return true;
    }

    
    /**
     * updateLayout calls this with a null rect, so the full pass runs. A non-null rect with the
     * same top and bottom as the child's rect skips the pass. placeChild returns the area covering
     * the child's old and new draw rects, and fitHeight may change the frame height. Returns
     * whether the height changed.
     */
    @Override
    public boolean onBounds(RectBox dirtyRect) {
        if(child == null) {
            return false;
        }

        RectBox childRect = child.getRectCopy();
        if(dirtyRect != null && childRect.getTop() == dirtyRect.getTop() && childRect.getBottom() == dirtyRect.getBottom()) {
            return false;
        }

        RectBox drawRectA = getDrawRect();
        RectBox redraw = placeChild();

        boolean autoWidth = fitHeight();
        if(autoWidth) {
            RectBox drawRectB = getDrawRect();

            // With alignFlags set, or a border cell whose mode is non-zero, the union of the old
            // and new frame draw rects is invalidated at once.
            if(alignFlags != 0) {
                redraw.setToUnion(drawRectA, drawRectB);
                invalidateRect(redraw);
                return autoWidth;
            }
            else if(border != null && border.getMode() != 0x00) {
                redraw.setToUnion(drawRectA, drawRectB);
                invalidateRect(redraw);
                return autoWidth;
            }
            else {
                Point2 padding = getPadding();
                padding.posY = padding.posY * 4;

                // only the strip between the old and the new bottom edge is redrawn
                if(drawRectB.getBottom() > drawRectA.getBottom()) {
                    // Example: old bottom 2000 and new bottom 2400, padding 40 (times 4 gives
                    // 160), border size 10 and one point (20 twips) give a strip from 1810 down to
                    // 2400.
                    drawRectB.setTop(drawRectA.getBottom() - padding.posY - sizeBorder.charIndex - TwipConverter.intPointsToTwips(1));
                    redraw.setToUnion(redraw, drawRectB);
                }
                else if(drawRectB.getBottom() < drawRectA.getBottom()) {
                    drawRectA.setTop(drawRectB.getBottom() - padding.posY - sizeBorder.charIndex - TwipConverter.intPointsToTwips(1));
                    redraw.setToUnion(redraw, drawRectA);
                }
            }
        }

        // The collected area is widened to the frame's full draw width, and to the border cell's
        // bounds when those are wider, before it is invalidated.
        if(!redraw.empty()) {
            RectBox drawRectB = getDrawRect();

            if(border != null) {
                RectBox rectLayout = border.getBounds();

                if(drawRectB.getLeft() > rectLayout.getLeft()) {
                    drawRectB.setLeft(rectLayout.getLeft());
                }
                if(drawRectB.getRight() < rectLayout.getRight()) {
                    drawRectB.setRight(rectLayout.getRight());
                }
            }

            redraw.setLeft(drawRectB.getLeft());
            redraw.setRight(drawRectB.getRight());
            redraw.setBottom(TwipConverter.intPointsToTwips(3));

            invalidateRect(redraw);
        }

        return autoWidth;
    }

    
    /**
     * The minimum size is the default size in mode 0: the content plus padding.
     */
    public Point2 getMinSize() {

        return getDefaultSize(0);
    }

    
    public int getLineCount() {
        if(child != null && child.getTypeCode() == 10) {
            TextEditor ed = (TextEditor)child;
            if(ed != null) {
                return ed.lines.getCount();
            }
        }

        return 0;
    }

    
    /**
     * Builds a new TextEditor over the frame's rect and installs it as the child. It carries over
     * the old child's font attributes, or a default FontAttr for an empty frame. The text is given
     * a trailing newline when it lacks one: "ab" becomes "ab\n" and "" becomes "\n". The result is
     * always true.
     */
    public boolean replaceText(String text) {
        FontAttr font = new FontAttr();

        if(child != null) {
            if(child.getTypeCode() == 10) {
                TextEditor ed = (TextEditor)child;
                ed.setCaretIndex(0);
            }
            child.readFontAttr(font);
        }

        RectBox rect = getRectCopy();

        int len = text.length();
        if(len < 1 || text.charAt(len - 1) != '\n') {
            text = text + "\n";
        }

        // The new editor is parented before setContent so it belongs to this frame before
        // fitToChild sets its bounds.
        TextEditor textbox = new TextEditor(editWnd, rect, text);

        textbox.setParent(this);

        textbox.applyFont(font, 0xFF, false);
        textbox.enableWordWrap();
        textbox.setStyleFlags(alignment);
        setContent(textbox);

        fitToChild();
        updateLayout();

        invalidateOwner();

        dirty = false;

        return true;
    }

    
    /**
     * Padding is zero with a border cell or a child that is not fixed; otherwise it comes from
     * paddingX and paddingY.
     */
    public Point2 getPadding() {
        Point2 border = new Point2(0, 0);

        if(getBorder() != null) {
            return border;
        }
        if(child != null && !child.isFixed()) {
            return border;
        }

        border.posX = paddingX;
        border.posY = paddingY;

        // non-text content uses the larger padding on both axes
        if(child != null) {
            if(child.getTypeCode() != 10) {
                // Example: paddings 40 and 60 become 60 and 60.
                border.posX = StringUtil.maxInt(border.posX, border.posY);
                border.posY = border.posX;
            }
        }

        return border;
    }

    
    /**
     * Nothing changes when the point equals the current size value. Otherwise the bounds are
     * rebuilt from the current top-left and the point and go through setBounds, so the offset and
     * the child follow.
     */
    @Override
    public void moveBy(Point2 move) {
        Point2 target = getSizeValue();
        if(target.equalsPosition(move)) {
            return;
        }

        RectBox rect = new RectBox(layoutRect.topLeft(), move);

        setBounds(rect);
    }

    
    public boolean hasChild() {
        return child != null;
    }

    /**
     * True unless the child is a multi-line text editor; an empty frame or a non-text child counts
     * as ready.
     */
    public boolean isTextReady() {
        if(child == null) {
            return true;
        }
        if(child.getTypeCode() != 10) {
            return true;
        }

        TextEditor textbox = (TextEditor)child;

        return !textbox.isMultiLine();
    }

    
    /**
     * A non-zero offset stretches the base draw rect to contain it. Example: a rect spanning
     * 100..500 with offset.x 50 starts at 50. The rect then grows on every side by the width of
     * GridView's default mark plus one device pixel.
     */
    @Override
    public RectBox getDrawRect() {
        RectBox backBox = super.getDrawRect();

        app.common.Point2 zero = new app.common.Point2(0, 0);
        if(!offset.isSameAs(zero)) {
            if(offset.x < backBox.getLeft()) {
                backBox.setLeft(offset.x);
            }
            if(offset.x > backBox.getRight()) {
                backBox.setRight(offset.x);
            }
            if(offset.y < backBox.getTop()) {
                backBox.setTop(offset.y);
            }
            if(offset.y > backBox.getBottom()) {
                backBox.setBottom(offset.y);
            }

            Point2 mark = GridView.getDefaultMark();
            int appendSize = mark.posX + GridView.toDevicePixels(1);

            backBox.inflate(appendSize, appendSize);
        }

        return backBox;
    }

    
    @Override
    public void moveOffset(Point2 move) {
        // The offset follows a move only from label position 0x0F up, matching setBounds.
        if(margin.labelPosition >= 0x0F) {
            offset.x += move.posX;
            offset.y += move.posY;
        }

        super.moveOffset(move);
    }

    
    @Override
    public boolean setBounds(RectBox bounds) {
        // an offset lying on an edge follows that edge
        if(margin.labelPosition >= 0x0F && bounds != null) {
            // The edges are checked against the old layoutRect, so this must run before
            // super.setBounds replaces it. Example: with old left 100 and new left 150, an
            // offset.x of 100 becomes 150.
            if(offset.x == layoutRect.getLeft()) {
                offset.x = bounds.getLeft();
            }
            if(offset.x == layoutRect.getRight()) {
                offset.x = bounds.getRight();
            }
            if(offset.y == layoutRect.getTop()) {
                offset.y = bounds.getTop();
            }
            if(offset.y == layoutRect.getBottom()) {
                offset.y = bounds.getBottom();
            }
        }

        if(!super.setBounds(bounds)) {
            return false;
        }

        // With a child, the frame refits and re-lays it out after every accepted bounds change.
        if(child != null) {
            fitToChild();
            updateLayout();
        }

        return true;
    }

    
    /**
     * Returns false for a unit scale, a failed base scale or no child. After scaling, the frame
     * grows back to at least getMinSize, the child is refitted, and a text child is rescaled at
     * 1.0 around the same origin. The result is updateLayout's: whether the height changed.
     */
    @Override
    public boolean scaleTo(app.common.Point2 origin, double scaleX, double scaleY) {
        if(scaleX == 1.0 && scaleY == 1.0) {
            return false;
        }

        if(!super.scaleTo(origin, scaleX, scaleY)) {
            return false;
        }

        if(child == null) {
            return false;
        }

        RectBox rect = getRectCopy();
        Point2 minSize = getMinSize();

        if(rect.width() < minSize.posX) {
            rect.setRight(rect.getLeft() + minSize.posX);
        }
        if(rect.height() < minSize.posY) {
            rect.setBottom(rect.getTop() + minSize.posY);
        }

        setBounds(rect);

        fitToChild();

        if(child.getTypeCode() == 10) {
            child.scaleTo(origin, 1.0, 1.0);
        }

        dirty = false;

        return updateLayout();
    }

    
    /**
     * Splits the value like readFrom, and a part that is zero keeps the old setting. Example:
     * alignment 0x41 with styleVal 0x0082 gives frameStyle 0x80, and alignment becomes (0x41 &
     * 0x7FFFF300) | 0x02, which is 0x02. The early comparison uses getStyleFlags, which may report
     * the child's flags.
     */
    @Override
    public boolean setStyleFlags(int styleVal) {
        int oldStyle = getStyleFlags();
        if(styleVal == oldStyle) {
            return false;
        }

        int style = (styleVal & 0x008C);
        int align = (styleVal & 0xC043);

        if(style != 0) {
            frameStyle = style;
        }

        if(align != 0) {
            alignment = (alignment & 0x7FFFF300);
            alignment = (alignment | align);

            if(hasChild()) {
                child.setStyleFlags(alignment);

                // A text child re-lays out its text so the new alignment shows.
                if(child.getTypeCode() == 10) {
                    TextEditor parentText = (TextEditor)getParentBase();
                    parentText.relayoutText();
                }
            }
        }

        dirty = false;

        updateLayout();

        return true;
    }

    
    /**
     * The child is updated before the frame, and the result is the frame's own.
     */
    @Override
    public boolean setBorder(TextPosition pos, int item) {
        if(child != null) {
            child.setBorder(pos, item);
        }

        return super.setBorder(pos, item);
    }

    
    @Override
    public void setStyle(StrokeStyle outline, int flags) {
        if(child != null) {
            child.setStyle(outline, flags);
        }

        super.setStyle(outline, flags);
    }

    
    /**
     * The result is the child's, but the frame leaves auto-height mode and re-lays out even when
     * the child ignored the command.
     */
    @Override
    public boolean handleCommand(int code) {
        if( !hasChild() ) {
            return false;
        }

        boolean res = child.handleCommand(code);

        dirty = false;

        updateLayout();
        return res;
    }


    // The text input calls go on to the child editor.

    @Override
    public boolean handleChar(String text, boolean flag) {
        return hasChild() && child.handleChar(text, flag);
    }

    @Override
    public boolean inputChar(int ch) {
        return hasChild() && child.inputChar(ch);
    }

    @Override
    public void resetCaret() {
        if (hasChild())
            child.resetCaret();
    }

    @Override
    public boolean moveToPoint(app.common.Point2 point, int mode) {
        return hasChild() && child.moveToPoint(point, mode);
    }

    @Override
    public void backspace() {
        if (hasChild())
            child.backspace();
    }

    @Override
    public int getSelectedStyle() {
        return hasChild() ? child.getSelectedStyle() : 0;
    }

    @Override
    public boolean applyAttribute(int style) {
        return hasChild() && child.applyAttribute(style);
    }
    
    /**
     * Keeps the child on the same edit window as the frame.
     */
    @Override
    public void setWindow(CEditWnd editWnd) {
        super.setWindow(editWnd);

        if(child != null) {
            child.setWindow(editWnd);
        }
    }

    
    /**
     * Needs a non-null child. Horizontally the child sits at the left padding, centred (0x40) or
     * right-aligned (0x02). Vertical centre or bottom from frameStyle applies only with a border
     * cell or outside auto-height mode, because in auto-height mode fitHeight sizes the frame to
     * the child. Offsets never go below the padding: a centred 1200-wide child in a 1000-wide
     * frame gives -100, which is raised to the padding.
     */
    public RectBox placeChild() {
        RectBox rect = child.getRectCopy();

        Point2 border = getPadding();

        int offsetX = border.posX;
        int offsetY = border.posY;

        if((alignment & 0x00000040) != 0) {
            offsetX = (getLayoutWidth() - rect.width()) / 2;
        }
        else if((alignment & 0x00000002) != 0) {
            offsetX = (getLayoutWidth() - rect.width() - border.posX);
        }

        if(getBorder() != null || !isAutoWidth()) {
            if((frameStyle & 0x0080) != 0) {
                offsetY = (getLayoutHeight() - rect.height()) / 2;
            }
            else if((frameStyle & 0x0008) != 0) {
                offsetY = (getLayoutHeight() - rect.height() - border.posY);
            }
        }

        offsetX = StringUtil.maxInt(border.posX, offsetX);
        offsetY = StringUtil.maxInt(border.posY, offsetY);

        offsetX = offsetX + layoutRect.getLeft();
        offsetY = offsetY + layoutRect.getTop();

        Point2 newPos = new Point2(offsetX - rect.getLeft(), offsetY - rect.getTop());
        rect.clear();

        // returns the area touched by moving the child, empty if it did not move
        if(newPos.posX != 0 || newPos.posY != 0) {
            rect = child.getDrawRect();
            child.moveOffset(newPos);
            rect.setToUnion(rect, child.getDrawRect());
        }

        return rect;
    }

    
    /**
     * Without a border, the frame grows to the child's size plus padding, then the child gets the
     * rect inset by padding. super.setBounds is used because this class's setBounds calls
     * fitToChild again.
     */
    public void fitToChild() {
        if(child == null) {
            return;
        }

        RectBox rect = getRectCopy();
        Point2 border = getPadding();

        if(getBorder() == null) {
            Point2 minSize = child.getDefaultSize(2);
            minSize.posX = minSize.posX + border.posX * 2;
            minSize.posY = minSize.posY + border.posY * 2;

            boolean resize = false;
            if(rect.width() < minSize.posX) {
                rect.setRight(rect.getLeft() + minSize.posX);
                resize = true;
            }

            // Growing the height sets the bounds even when the width already fits; a frame that is
            // large enough is left as it is and never shrunk here.
            if(rect.height() < minSize.posY) {
                rect.setBottom(rect.getTop() + minSize.posY);
                super.setBounds(rect);
            }
            else if(resize) {
                super.setBounds(rect);
            }
        }

        // The child gets the frame rect minus padding on each side: a frame spanning 0..1000 with
        // padding 40 gives a child spanning 40..960.
        rect.inflate(-border.posX, -border.posY);

        child.setBounds(rect);
    }

    /**
     * Returns whether fitHeight changed the frame height.
     */
    public boolean updateLayout() {
        return onBounds(null);
    }

    
    public Cell getBorder() {
        return border;
    }

    
    /**
     * Other children and an empty frame give the empty string.
     */
    public String getText() {
        if(child != null && child.getTypeCode() == 10) {
            return ((TextEditor)child).getText();
        }

        return "";
    }

    /** Whether the text child holds any text (TextEditor.isEmpty counts a lone terminator as none). */
    public boolean hasText() {
        if(child != null && child.getTypeCode() == 10) {
            return !((TextEditor)child).isEmpty();
        }

        return false;
    }

    /**
     * Fits the frame height to the child's height plus twice the vertical padding. Growing always
     * applies and sets dirty; shrinking happens only in auto-height mode. A frame with a border
     * cell or no child is left unchanged. Example: a child 300 high with padding 40 in a frame 350
     * high makes the frame 380 high and sets dirty.
     */
    public boolean fitHeight() {
        if(getBorder() != null) {
            return false;
        }
        if(child == null) {
            return false;
        }

        RectBox rect = child.getRectCopy();

        Point2 border = getPadding();
        int newHeight = rect.height() + border.posY * 2;
        if(newHeight > layoutRect.height()) {
            layoutRect.setBottom(layoutRect.getTop() + newHeight);
            this.dirty = true;
            return true;
        }
        else if(isAutoWidth() && newHeight != layoutRect.height()) {
            layoutRect.setBottom(layoutRect.getTop() + newHeight);
            return true;
        }
        return false;
    }

    /**
     * Reports the dirty flag that fitHeight sets when it grows the frame.
     */
    public boolean isAutoWidth() {
        return dirty;
    }


    /** True when the text child still takes a character within its maximum length. */
    public boolean canAccept(int ch) {
        return hasChild() && child.getTypeCode() == 10 && ((TextEditor) child).limitInput(1) > 0;
    }

    /** The line spacing of the child's font; 0 without one. */
    public int getLineHeight() {
        GlyphCache font = hasChild() ? child.getChildStyle() : null;
        return font != null ? font.lineSpacing : 0;
    }
}
