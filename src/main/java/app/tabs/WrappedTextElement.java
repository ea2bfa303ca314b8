/*
 * An editable input field that wraps its text character by character into the owner's content rect
 * and applies horizontal and vertical alignment flags. The editing entry points check isWritable
 * and report error 256 when that check fails. After an edit, requestRefresh calls the onChanged
 * hook when there is content. savedState is set while the superclass's key and insert handlers
 * run, so refresh requests made inside them return at once and the outer method refreshes once
 * afterwards. The '@token' attribute sets a one-character separator.
 */
package app.tabs;

import app.geom.Point2;
import app.layout.RectBox;
import app.query.ColorTable;
import app.query.FontAttr;
import app.text2.BinaryReader;
import com.calralix.core.util.VData;
import app.draw.CanvasDrawer;

import java.util.Vector;

public class WrappedTextElement extends InputField
{
    /**
     * Set by setAlignment and copied by the copy constructor; paint uses the inherited flags
     * rather than this value.
     */
    int alignment;
    public String separator;
    app.common.Point2 point;
    /**
     * Drawer from the last paint call, kept after the call returns.
     */
    CanvasDrawer g;
    /**
     * True only while an overridden handler runs its superclass call; requestRefresh returns at
     * once while it is set.
     */
    boolean savedState;
    
    public WrappedTextElement() {
        this.separator = ",";
        this.point = new app.common.Point2();
        this.alignment = 0;
        this.savedState = false;
    }
    
    /**
     * Flag 0x40 centres the line and wins over 0x2, which right-aligns it; otherwise the x offset
     * is 0. With width 100 and a 60-wide line this gives 20 centred or 40 right-aligned. y is
     * stored unchanged.
     */
    public app.common.Point2 alignLine(final Point2 size, final int width, final int y, final int flags) {
        final app.common.Point2 obj = new app.common.Point2();
        if ((flags & 0x40) > 0) {
            obj.offsetX((width - size.posX) / 2);
        }
        else if ((flags & 0x2) > 0) {
            obj.offsetX(width - size.posX);
        }
        obj.setY(y);
        return obj;
    }
    
    @Override
    public boolean insertText(final String text, final boolean select) {
        // Suppresses refreshes raised inside the superclass call; the single refresh afterwards
        // runs with the flag cleared.
        this.savedState = true;
        final boolean inserted = super.insertText(text, select);
        this.savedState = false;
        this.requestRefresh();
        return inserted;
    }
    
    @Override
    public boolean validateInput() {
        this.onChanged();
        return super.validateInput();
    }
    
    public WrappedTextElement(final WrappedTextElement wrappedTextElement) {
        super(wrappedTextElement);
        this.separator = ",";
        this.point = new app.common.Point2();
        this.alignment = wrappedTextElement.alignment;
        this.savedState = false;
    }
    
    @Override
    public void readState(final BinaryReader binaryReader) {
        super.readState(binaryReader);
    }
    
    @Override
    public boolean applyAttribute(final String name, final VData data) {
        super.applyAttribute(name, data);
        // Only '@token', in any case, changes the separator. The method returns false in every
        // case, whatever the superclass call did.
        if (name != null && name.charAt(0) == '@' && name.substring(1).equalsIgnoreCase("token")) {
            if (data.getM_str().length() > 0) {
                this.separator = "" + data.getM_str().charAt(0);
            }
            else {
                this.separator = "";
            }
        }
        return false;
    }
    
    @Override
    public boolean insertAtCursor(final String insert, final boolean selectOnly) {
        // A non-writable field reports error 256 and inserts nothing.
        if (!this.isWritable()) {
            this.reportError(256);
            return false;
        }
        final boolean inserted = super.insertAtCursor(insert, selectOnly);
        this.requestRefresh();
        return inserted;
    }
    
    @Override
    public boolean onArrowKey(final int key) {
        if (!this.isWritable()) {
            this.reportError(256);
            return false;
        }
        return super.onArrowKey(key);
    }
    
    @Override
    public void setAlignment(final int alignment) {
        this.alignment = alignment;
    }
    
    public void onChanged() {
    }
    
    public boolean isOverlayMode() {
        return false;
    }
    
    public boolean requestRefresh() {
        if (this.savedState) {
            return true;
        }
        if (this.hasContent()) {
            this.onChanged();
        }
        return true;
    }
    
    @Override
    public boolean canFocus() {
        // Focus follows isOverlayMode, which returns false here.
        return this.isOverlayMode();
    }
    
    @Override
    public void deleteSelection() {
        // Deletion is refused only while editing; outside editing a non-writable field still
        // deletes.
        if (this.isEditing() && !this.isWritable()) {
            this.reportError(256);
            return;
        }
        super.deleteSelection();
        this.requestRefresh();
    }
    
    @Override
    public int getType() {
        return 24;
    }
    
    @Override
    public void onLayoutPass() {
    }
    
    @Override
    public void onActivate() {
        this.syncValue();
        this.invalidate();
        super.onActivate();
    }
    
    @Override
    public int onLeave() {
        // Clears savedState and selects all the text before the superclass handles leaving.
        this.savedState = false;
        this.selectAll();
        return super.onLeave();
    }
    
    @Override
    public void paint(final CanvasDrawer g, final RectBox rectBox) {
        // The superclass draws the contents first; the wrapped text goes on top only when painting
        // isn't suppressed and the content bounds meet rectBox, unless the owner always paints.
        super.drawContents(g, rectBox);
        if (this.isPaintSuppressed(g)) {
            return;
        }
        if (!new RectBox().intersectWith(this.getContentBounds(true), rectBox) && !this.getOwnerControl().alwaysPaints()) {
            return;
        }
        final RectBox rectCopy = this.getOwnerControl().getRectCopy();
        if (this.getOwnerControl().hasFooter()) {
            rectCopy.setBottom(this.getOwnerControl().getFooter().getY());
        }
        // An edit-only field paints only when its owner is the editor's current object, the mode
        // is 2, and the owner's selected row is this field's row.
        if (this.isEditOnly() && (!this.getEditor().GetCurObj().equals(this.getOwnerControl()) || this.getEditor().GetMode() != 2 || this.getOwnerControl().getSelectedRowPos() != this.getRowIndex())) {
            return;
        }
        this.g = g;
        final FontAttr style = new FontAttr();
        this.applyStyle(style);
        g.setColor(ColorTable.resolveColor(style.colorValue));
        final int mode = g.setMode(1);
        g.setFont(this.getFont().buffer);
        final String content = this.text.toString();
        int textAscent = 0;
        if (content.length() > 0) {
            // The ascent of the first character sets the baseline offset; empty text keeps 0.
            textAscent = g.getTextAscent(content.substring(0, 1));
        }
        int padX = 0;
        int padY = 0;
        int flags = 0;
        if (this.getOwnerControl() != null) {
            // With an owner, flags come from the item's alignment flags, padding from getPadding,
            // and the rect is replaced by the content rect. Without one, there is no padding and no
            // alignment flags.
            flags = this.flags;
            padX = this.getPadding().posX;
            padY = this.getPadding().posY;
            rectBox.setRect(this.getContentRect());
        }
        // Padding is taken off both sides: a 100x40 rect with padding 4,2 leaves 92 wide and 36
        // high.
        final int availHeight = (int)(rectBox.heightDouble() - padY * 2);
        final int availWidth = (int)(rectBox.widthDouble() - padX * 2);
        final int left = rectBox.getLeft() + padX;
        final int top = rectBox.getTop() + padY + textAscent;
        final StringBuilder probe = new StringBuilder();
        final StringBuilder current = new StringBuilder();
        final Vector<Line> vector = new Vector<Line>();
        final Point2 size = new Point2();
        int lineY = 0;
        int lineHeight = 0;
        // Every LF CR LF sequence becomes a single newline before wrapping.
        String remaining = content.replaceAll("\\n\\r\\n", "\n");
        final int fontHeight = g.getFontHeight();
        // Break the text into lines that fit into the available width.
        while (remaining.length() > 0) {
            // The probe grows by one character at a time. A non-empty line ends when the probe
            // reaches the available width or the current line already ends in '\n'. The character
            // that overflowed is not consumed, so it starts the next line.
            probe.append(remaining.charAt(0));
            size.copyFrom(g.measureText(probe.toString()));
            // Line height is the first positive measured height and is not changed for later
            // lines.
            if (lineHeight == 0 && size.posY > 0) {
                lineHeight = size.posY;
            }
            if (current.length() <= 0 || (size.posX < availWidth && current.charAt(current.length() - 1) != '\n')) {
                current.append(remaining.charAt(0));
                remaining = remaining.substring(1);
            }
            else {
                // The finished line is measured again without the overflowing character so it can
                // be aligned; it is stored at lineY, and the next line's y grows by the measured
                // height minus the font height.
                size.copyFrom(g.measureText(current.toString()));
                final app.common.Point2 origin = this.alignLine(size, availWidth, 0, flags);
                vector.addElement(new Line(current.toString(), origin.getX(), lineY));
                current.setLength(0);
                probe.setLength(0);
                lineY += size.posY - fontHeight;
            }
        }
        if (!current.toString().equals("\\n")) {
            size.copyFrom(g.measureText(current.toString()));
            final app.common.Point2 lastOrigin = this.alignLine(size, availWidth, 0, flags);
            vector.addElement(new Line(current.toString(), lastOrigin.x, lineY));
        }
        // Vertical alignment of the whole block.
        int offsetY = 0;
        // Lines overlap by the font height: 3 lines of height 20 with font height 4 give 60 - 8 =
        // 52.
        final int textHeight = vector.size() * lineHeight - fontHeight * (vector.size() - 1);
        if (textHeight < availHeight) {
            // Only a block shorter than the space is shifted: 0x8 pushes it to the bottom,
            // otherwise 0x80 centres it, so 100 available and 52 used give 48 or 24.
            if ((flags & 0x8) > 0) {
                offsetY = availHeight - textHeight;
            }
            else if ((flags & 0x80) > 0) {
                offsetY = (availHeight - textHeight) / 2;
            }
        }
        for (final Line line : vector) {
            // Each line is drawn at its aligned x from the padded left and its baseline at top
            // plus the block offset plus its own y.
            g.drawText(line.x + left, top + offsetY + line.y, line.text);
        }
        g.restoreFont();
        g.setMode(mode);
    }
    
    @Override
    public boolean isEditable() {
        return true;
    }
    
    @Override
    public boolean commitDeferred(final boolean b) {
        // Outside editing, nothing is committed and the superclass is not called.
        if (!this.isEditing()) {
            return false;
        }
        return super.commitDeferred(b);
    }
    
    @Override
    public boolean onKey(final int key) {
        // savedState holds back nested refreshes; one refresh follows, and only when the key was
        // handled.
        this.savedState = true;
        final boolean handled = super.onKey(key);
        this.savedState = false;
        if (handled) {
            this.requestRefresh();
        }
        return handled;
    }
    
    @Override
    public void syncValue() {
        this.onChanged();
        super.syncValue();
    }
    
    @Override
    public boolean canHandleKey(final int n) {
        // Editing, focusability and writability are checked in that order; only the writability
        // failure reports error 256, and success returns requestRefresh's result, which is always
        // true.
        if (!this.isEditing()) {
            return false;
        }
        if (!this.isFocusable()) {
            return false;
        }
        if (!this.isWritable()) {
            this.reportError(256);
            return false;
        }
        return this.requestRefresh();
    }
    
    @Override
    public int getAlignment() {
        return this.alignment;
    }
    
    class Line
    {
        String text;
        int x;
        int y;
        
        Line(final String text, final int x, final int y) {
            this.text = text;
            this.x = x;
            this.y = y;
        }
    }

    /** The SQL source the suggest editors query for this input's suggestions. */
    public SuggestSource dataSource = new SuggestSource();
}
