/*
 * Measures and paints one item: its text in the style's font, optional state images inherited from
 * ImageState, and optional left and right icons. measure returns the size a layout should reserve.
 * draw paints into bounds, which the caller sets: first a background picked by state, then a row
 * of left icon, text and right icon. setText loads an icon into either slot, together with a
 * parsed color value that draw later hands to that icon.
 */
package app.grid;

import android.view.View;

import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VData;

import app.cells.Cell;
import app.common.GridView;
import app.layout.ImageBuffer;
import app.geom.Point2;
import app.layout.RectBox;
import app.image.ImageState;
import app.query.ButtonImages;
import app.query.ColorTable;
import app.query.FontAttr;
import app.query.GlyphCache;
import app.tabs.ColorPalette;
import app.text2.StringUtil;
import app.draw.CanvasDrawer;
import app.draw.Context2;

/**
 * Inherits normalImage, pressedImage, overImage, disabledImage, their params and mode from
 * ImageState; a non-null normalImage switches both measure and draw to the image path.
 */
public class ItemCell extends ImageState
{
    public View view;
    public Cell frame;
    public String text;
    public RectBox bounds;
    public FontAttr style;
    public CObArray children;
    public MenuPanel host;
    public ItemCell parent;
    public int index;
    /**
     * Values 1 to 254 select the framed look in draw, which passes fixedWidth - 1 to
     * ButtonImages.drawFrameExt, so 1 gives frame argument 0; that path applies only when
     * normalImage is null.
     */
    public int fixedWidth;
    /**
     * When positive, content starts this many pixels right of the left edge of bounds, and
     * centering is skipped.
     */
    public int extraGap;
    /**
     * Nonzero places the text this many pixels below the top of bounds instead of centering it;
     * icons follow it only when it is positive, so a negative value moves the text alone.
     */
    public int topOffset;
    public int spare;
    /**
     * draw masks it with 0x43 and centers content only when the result is exactly 64, as for flags
     * 0x40; the constructor's 1 gives left alignment unless an image or frame forces centering.
     */
    public int flags;
    public boolean enabled;
    public boolean selected;
    /**
     * Makes draw use the pressed image or pressed frame even when pressed is false; it never adds
     * the pressed shift.
     */
    public boolean forceVisible;
    public ImageBuffer leftIcon;
    public ImageBuffer rightIcon;
    /**
     * Color values parsed by setText from its optional second string, 0 when absent, passed to
     * each icon's loadWithDelay.
     */
    long leftIconData;
    long rightIconData;
    
    /**
     * Returns width and height in device pixels: the base comes from the scaled normal image or
     * from the measured text plus padding, then each icon adds its scaled width plus a 4-unit gap
     * and can only raise the height. Example: text 40x12, padX 3, padY 2 and a 16x16 left icon at
     * scale 1 give 46x16, then 66x16.
     */
    public Point2 measure(final CanvasDrawer canvasDrawer, final int extra, final int padX, final int padY) {
        // Scale for one unit; image sizes, icon sizes and the icon gap are multiplied by it, while
        // text measurements are used as returned.
        final int toDevicePixels = GridView.toDevicePixels(1);
        Point2 size = new Point2(0, 0);
        if (this.normalImage != null) {
            size = this.normalImage.getSize();
            size.posX *= toDevicePixels;
            size.posY *= toDevicePixels;
            // When mode is nonzero, the image width is raised to at least the text width plus extra.
            if (this.mode != 0) {
                final Point2 measureQuoted = canvasDrawer.measureQuoted(this.text);
                measureQuoted.posX += extra;
                if (size.posX < measureQuoted.posX) {
                    size.posX = measureQuoted.posX;
                }
            }
        }
        else {
            size = canvasDrawer.measureQuoted(this.text);
            // fixedWidth outside 1..254 adds padX on both sides horizontally and padY at top and
            // bottom. Inside that range it adds extra once per axis. Example: text 40x12, fixedWidth
            // -1, padX 3, padY 2 gives 46x16.
            if (this.fixedWidth <= 0 || this.fixedWidth >= 255) {
                size.posX += padX * 2;
                size.posY += padY * 2;
            }
            else {
                size.posX += extra;
                size.posY += extra;
            }
        }
        if (this.leftIcon != null) {
            final Point2 iconSize = this.leftIcon.getSize();
            iconSize.posX *= toDevicePixels;
            iconSize.posY *= toDevicePixels;
            size.posX += iconSize.posX + 4 * toDevicePixels;
            if (iconSize.posY > size.posY) {
                size.posY = iconSize.posY;
            }
        }
        if (this.rightIcon != null) {
            final Point2 iconSize = this.rightIcon.getSize();
            iconSize.posX *= toDevicePixels;
            iconSize.posY *= toDevicePixels;
            size.posX += iconSize.posX + 4 * toDevicePixels;
            if (iconSize.posY > size.posY) {
                size.posY = iconSize.posY;
            }
        }
        return size;
    }
    
    /**
     * Same as the six-argument draw with offset 0.
     */
    public void draw(final Context2 ctx, final CanvasDrawer cd, final long n, final boolean pressed, final boolean hover) {
        this.draw(ctx, cd, n, pressed, hover, 0);
    }
    
    /**
     * Paints the background, then, for non-empty text, the left icon, text and right icon,
     * restoring the font at the end. n is passed unchanged to every image load. offset moves text
     * and icons by offset scaled units unless the pressed shift replaces it.
     */
    public void draw(final Context2 ctx, final CanvasDrawer canvasDrawer, final long n, final boolean pressed, final boolean hover, final int offset) {
        final int toDevicePixels = GridView.toDevicePixels(1);
        int alignBits = this.flags & 0x43;
        int shift = offset * toDevicePixels;
        // Precedence is disabled first, then pressed (pressed or forceVisible), then hover, then
        // normal.
        if (this.normalImage != null) {
            if (!this.isEnabled()) {
                this.normalImage.setLocked(true);
                if (this.disabledImage == null) {
                    this.normalImage.drawLayer(canvasDrawer, this.bounds, this.normalParam, 80, -1, 0, this.mode);
                }
                else {
                    this.disabledImage.loadSized(ctx, canvasDrawer, this.bounds, n, true, this.disabledParam, 0, -1, this.mode);
                }
            }
            else if ((pressed || this.forceVisible) && this.pressedImage != null) {
                this.pressedImage.loadSized(ctx, canvasDrawer, this.bounds, n, true, this.pressedParam, 0, -1, this.mode);
            }
            else if (this.overImage != null && hover) {
                this.overImage.loadSized(ctx, canvasDrawer, this.bounds, n, true, this.overParam, 0, -1, this.mode);
            }
            else {
                final RectBox rectBox = new RectBox(this.bounds);
                // When pressed with no pressed image and not in a popup, the image shifts by one
                // device pixel. shift then carries the same shift to the text and icons, replacing
                // the offset argument.
                if (pressed && !this.host.isPopup()) {
                    rectBox.offset(new Point2(toDevicePixels, toDevicePixels));
                }
                this.normalImage.loadSized(ctx, canvasDrawer, rectBox, n, true, this.normalParam, 0, -1, this.mode);
                if (pressed && !this.host.isPopup()) {
                    shift = toDevicePixels;
                }
            }
            // Image and frame paths both force centering, overriding the flags bits, though a
            // positive extraGap still takes precedence.
            alignBits = 64;
        }
        else if (this.fixedWidth > 0 && this.fixedWidth < 255) {
            // The frame looks pressed for pressed or forceVisible, but only a real press also
            // shifts the content.
            ButtonImages.drawFrameExt(canvasDrawer, this.bounds, this.fixedWidth - 1, pressed || this.forceVisible, true);
            if (pressed && !this.host.isPopup()) {
                shift = toDevicePixels;
            }
            alignBits = 64;
        }
        // Returning here comes before setFont, so no restoreFont is owed.
        if (StringUtil.isEmptyString(this.text)) {
            return;
        }
        canvasDrawer.setFont(GlyphCache.getDefault(this.style.fontId, this.style.fontSize, this.style.styleFlags).buffer);
        final RectBox textBox = new RectBox(this.bounds);
        final Point2 measureQuoted = canvasDrawer.measureQuoted(this.text);
        // The left edge comes from extraGap first, else from centering when alignBits is 64, else
        // from bounds; each result is then clamped to the left of bounds.
        int contentLeft = textBox.getLeft();
        if (this.extraGap > 0) {
            contentLeft = textBox.getLeft() + this.extraGap;
        }
        else if (alignBits == 64) {
            // Row width, using the same icon width plus 4-unit gap as measure. Example: box width
            // 100, text 40 and one 16-wide icon at scale 1 give 60, so content starts 20 pixels
            // in.
            int contentWidth = measureQuoted.posX;
            if (this.leftIcon != null) {
                contentWidth += (this.leftIcon.getSize().posX + 4) * toDevicePixels;
            }
            if (this.rightIcon != null) {
                contentWidth += (this.rightIcon.getSize().posX + 4) * toDevicePixels;
            }
            contentLeft = textBox.getLeft() + (textBox.width() - contentWidth) / 2;
        }
        if (contentLeft < textBox.getLeft()) {
            contentLeft = textBox.getLeft();
        }
        int drawX = contentLeft + shift;
        if (this.leftIcon != null) {
            final Point2 size = this.leftIcon.getSize();
            size.posX *= toDevicePixels;
            size.posY *= toDevicePixels;
            // Centers the icon vertically, clamped to the top when the icon is taller than the
            // box.
            int leftIconTop = textBox.getTop() + (textBox.height() - size.posY) / 2;
            if (leftIconTop < textBox.getTop()) {
                leftIconTop = textBox.getTop();
            }
            if (this.topOffset > 0) {
                leftIconTop = textBox.getTop() + this.topOffset;
            }
            final RectBox rectBox3 = new RectBox(new app.common.Point2(drawX, leftIconTop + shift), size);
            this.leftIcon.loadWithDelay(ctx, canvasDrawer, rectBox3, n, true, this.leftIconData);
            // Moves past the icon and its gap so the text starts after it.
            drawX += size.posX + 4 * toDevicePixels;
        }
        int textTop = textBox.getTop() + (textBox.height() - measureQuoted.posY) / 2;
        if (textTop < textBox.getTop()) {
            textTop = textBox.getTop();
        }
        if (this.topOffset != 0) {
            textTop = textBox.getTop() + this.topOffset;
        }
        final int textY = textTop + shift;
        // Disabled text first gets a copy in color 16777215 one device pixel down and right, so
        // the style-colored text drawn next lies on top of it.
        if (!this.isEnabled()) {
            canvasDrawer.setColor(16777215L);
            canvasDrawer.drawTextAt(drawX + toDevicePixels, textY + toDevicePixels, this.text);
        }
        canvasDrawer.setColor(ColorTable.resolveColor(this.style.colorValue));
        canvasDrawer.drawTextAt(drawX, textY, this.text);
        if (this.rightIcon != null) {
            // The right icon begins after the text width and gap, measured from drawX, which
            // already includes the left icon.
            final int rightIconLeft = drawX + (measureQuoted.posX + 4 * toDevicePixels);
            final Point2 size2 = this.rightIcon.getSize();
            size2.posX *= toDevicePixels;
            size2.posY *= toDevicePixels;
            int rightIconTop = textBox.getTop() + (textBox.height() - size2.posY) / 2;
            if (rightIconTop < textBox.getTop()) {
                rightIconTop = textBox.getTop();
            }
            if (this.topOffset > 0) {
                rightIconTop = textBox.getTop() + this.topOffset;
            }
            final RectBox rectBox4 = new RectBox(new app.common.Point2(rightIconLeft, rightIconTop + shift), size2);
            this.rightIcon.loadWithDelay(ctx, canvasDrawer, rectBox4, n, true, this.rightIconData);
        }
        canvasDrawer.restoreFont();
    }
    
    /**
     * Fills the left icon slot.
     */
    public void setText(final CEditWnd cEditWnd, final CStringArray cStringArray) {
        this.setText(cEditWnd, cStringArray, false);
    }
    
    /**
     * The first string goes through VData.MakeData and resolveImagePath and the result is opened
     * with ImageBuffer.open; an empty path returns with both icons unchanged. b true fills the
     * right slot, false the left, and the optional second string becomes that icon's color value.
     */
    public void setText(final CEditWnd cEditWnd, final CStringArray cStringArray, final boolean b) {
        final String m_str = resolveImagePath(VData.MakeData(cEditWnd, cStringArray.getAt(0)).getM_str());
        if (StringUtil.isEmptyString(m_str)) {
            return;
        }
        final ImageBuffer open = ImageBuffer.open(m_str);
        long parseColor = 0L;
        if (cStringArray.getCount() > 1) {
            parseColor = ColorPalette.parseColor(cEditWnd, cStringArray.getAt(1));
        }
        if (b) {
            if (this.rightIcon != null) {
                this.rightIcon = null;
            }
            this.rightIcon = open;
            this.rightIconData = parseColor;
        }
        else {
            if (this.leftIcon != null) {
                this.leftIcon = null;
            }
            this.leftIcon = open;
            this.leftIconData = parseColor;
        }
    }
    
    /**
     * Starts with empty text, cleared bounds, a default FontAttr, no icons, enabled and
     * unselected, keeping host for the popup checks in draw.
     */
    public ItemCell(final MenuPanel host) {
        super();
        this.view = null;
        this.frame = null;
        this.text = "";
        this.bounds = new RectBox();
        this.style = new FontAttr();
        this.children = new CObArray();
        this.leftIcon = null;
        this.rightIcon = null;
        this.leftIconData = 0L;
        this.rightIconData = 0L;
        this.host = host;
        this.parent = null;
        this.index = -1;
        // -1 keeps measure on the padX/padY padding path and keeps draw off the frame path.
        this.fixedWidth = -1;
        this.extraGap = 0;
        this.topOffset = 0;
        this.spare = 0;
        this.flags = 1;
        this.selected = false;
        this.forceVisible = false;
        this.enabled = true;
        this.bounds.clear();
        this.leftIcon = null;
        this.rightIcon = null;
        this.leftIconData = 0L;
        this.rightIconData = 0L;
    }
    
    public int getIndex() {
        return this.index;
    }
    
    public ItemCell getParent() {
        return this.parent;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
    
    public boolean isSelected() {
        return this.selected;
    }
    
    /**
     * Calls setLocked(true) on each icon present; the references stay, so measure and draw still
     * see them.
     */
    public void releaseIcons() {
        if (this.leftIcon != null) {
            this.leftIcon.setLocked(true);
        }
        if (this.rightIcon != null) {
            this.rightIcon.setLocked(true);
        }
    }
}
