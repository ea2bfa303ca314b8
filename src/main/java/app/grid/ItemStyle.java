/*
 * Holds the look of one item (font, color, background, hover and image names, spacing, alignment,
 * a border and four FontAttr states) and fills it from a binary stream. readFrom reads a first
 * presence mask and changeMask, then only the fields whose mask bits are set, then a second mask
 * and its fields, then four font records. It ends by giving the active and selected states the
 * base font id and size. The flag accessors other than hidesArrows test bits of changeMask, which
 * readFrom stores exactly as read.
 */
package app.grid;

import app.image.ImageState;
import app.query.FontAttr;
import app.query.TextPosition;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import com.calralix.core.io.CIO;

public class ItemStyle extends ImageState {

    /**
     * String fields start empty and are replaced only when their bit is set in readFrom: fontName
     * 1, textValue 2, fontFace 4, backgroundName 16, fontStyleName 32 and imageName 512 of the
     * first mask; colorName 1 and hoverName 256 of the second.
     */
    public String fontName = "";
    public String fontFace = "";
    public String fontStyleName = "";
    public String colorName = "";
    public String backgroundName = "";
    public String hoverName = "";
    public String imageName = "";
    public String textValue = "";
    /**
     * Opacity is 192 in the no-argument constructor and is replaced when bit 256 of the first mask
     * is set.
     */
    public int opacity;
    public int padding;
    public int margin;
    public int lineHeight;
    public int shadowOffset;
    public int outlineWidth;
    public int alignment;
    public int verticalAlignment;
    public int weight;
    /**
     * Scale is parsed from a string when bit 2048 of the second mask is set; 0.0 means unset, and
     * getScale then falls back to weight.
     */
    public double scale;
    public int width;
    /**
     * ChangeMask holds the second ushort of the record, kept as read; the flag accessors below
     * test its bits.
     */
    public int changeMask;
    /**
     * Four font states, filled by readFrom in the order focus, active, selected, base.
     */
    public FontAttr baseStyle;
    public FontAttr focusStyle;
    public FontAttr activeStyle;
    public FontAttr selectedStyle;
    /**
     * The border reads its own record when bit 8 of the second mask is set; the no-argument
     * constructor sets its lineIndex to 5.
     */
    public TextPosition border;
    public int borderAlpha;
    public int gapSize;
    public int iconIndex;
    public int cornerRadius;
    public int tileSize;
    /** Values the menu's properties 431 and 560 set and read back (MenuPanel). */
    public int customTag;
    public int customValue;

    /**
     * Stream defaults: gapSize 8, opacity 192, lineHeight 6, border lineIndex 5, and zero or empty
     * for the rest.
     */
    public ItemStyle() {
        baseStyle = new FontAttr();
        focusStyle = new FontAttr();
        activeStyle = new FontAttr();
        selectedStyle = new FontAttr();
        border = new TextPosition();
        borderAlpha = 0;
        gapSize = 8;
        iconIndex = 0;
        cornerRadius = 0;
        tileSize = 0;
        width = 0;
        changeMask = 0;
        opacity = 192;
        padding = 0;
        margin = 0;
        shadowOffset = 0;
        outlineWidth = 0;
        weight = 0;
        scale = 0.0;
        alignment = 0;
        verticalAlignment = 0;
        lineHeight = 6;
        border.lineIndex = 5;
    }

    /**
     * The font states and border are new objects built from the source's, not shared references,
     * so changing the copy's FontAttr does not change the source's object.
     */
    public ItemStyle(ItemStyle other) {
        baseStyle = new FontAttr();
        focusStyle = new FontAttr();
        activeStyle = new FontAttr();
        selectedStyle = new FontAttr();
        border = new TextPosition();
        borderAlpha = 0;
        // These zeroed fields are overwritten from the source further down.
        gapSize = 0;
        iconIndex = 0;
        cornerRadius = 0;
        tileSize = 0;
        fontName = other.fontName;
        fontFace = other.fontFace;
        fontStyleName = other.fontStyleName;
        colorName = other.colorName;
        backgroundName = other.backgroundName;
        hoverName = other.hoverName;
        imageName = other.imageName;
        textValue = other.textValue;
        width = other.width;
        changeMask = other.changeMask;
        opacity = other.opacity;
        padding = other.padding;
        margin = other.margin;
        shadowOffset = other.shadowOffset;
        outlineWidth = other.outlineWidth;
        alignment = other.alignment;
        verticalAlignment = other.verticalAlignment;
        weight = other.weight;
        scale = other.scale;
        lineHeight = other.lineHeight;
        cornerRadius = other.cornerRadius;
        baseStyle = new FontAttr(other.baseStyle);
        focusStyle = new FontAttr(other.focusStyle);
        activeStyle = new FontAttr(other.activeStyle);
        selectedStyle = new FontAttr(other.selectedStyle);
        gapSize = other.gapSize;
        iconIndex = other.iconIndex;
        tileSize = other.tileSize;
        border = new TextPosition(other.border);
        borderAlpha = other.borderAlpha;
        customTag = other.customTag;
        customValue = other.customValue;
    }

    public void readFrom(BinaryReader stream) {
        // Record layout: first mask, changeMask, the first mask's fields, a second mask and its
        // fields, then four font records.
        int mask1 = stream.readUShort();
        changeMask = stream.readUShort();
        // Fields are read in stream order, not bit order (16 before 512 before 32 before 2).
        // Reordering these blocks would shift every later read.
        if ((mask1 & 1) != 0) {
            fontName = CIO.Encode(stream);
        }
        if ((mask1 & 4) != 0) {
            fontFace = CIO.Encode(stream);
        }
        if ((mask1 & 16) != 0) {
            backgroundName = CIO.Encode(stream);
        }
        if ((mask1 & 512) != 0) {
            imageName = CIO.Encode(stream);
        }
        if ((mask1 & 32) != 0) {
            fontStyleName = CIO.Encode(stream);
        }
        if ((mask1 & 2) != 0) {
            textValue = CIO.Encode(stream);
        }
        if ((mask1 & 8) != 0) {
            width = stream.readUShort();
        }
        if ((mask1 & 64) != 0) {
            padding = stream.readUShort();
        }
        if ((mask1 & 128) != 0) {
            margin = stream.readUShort();
        }
        if ((mask1 & 256) != 0) {
            opacity = stream.readUShort();
        }
        if ((mask1 & 1024) != 0) {
            lineHeight = stream.readUShort();
        }
        if ((mask1 & 2048) != 0) {
            shadowOffset = stream.readUShort();
        }
        if ((mask1 & 16384) != 0) {
            outlineWidth = stream.readUShort();
        }
        // Bits 4096 and 8192 carry 64-bit colors for the active and selected states, ahead of
        // their full font records below.
        if ((mask1 & 4096) != 0) {
            activeStyle.colorValue = stream.readLong();
        }
        if ((mask1 & 8192) != 0) {
            selectedStyle.colorValue = stream.readLong();
        }
        int mask2;
        mask2 = stream.readUShort();
        if ((mask2 & 1) != 0) {
            colorName = CIO.Encode(stream);
        }
        if ((mask2 & 2) != 0) {
            alignment = stream.readUShort();
        }
        if ((mask2 & 4) != 0) {
            verticalAlignment = stream.readUShort();
        }
        if ((mask2 & 16) != 0) {
            borderAlpha = stream.readUShort();
        }
        // Bit 16 (borderAlpha) is read before bit 8 (border) for the same stream-order reason.
        if ((mask2 & 8) != 0) {
            border.readFrom(stream);
        }
        if ((mask2 & 32) != 0) {
            gapSize = stream.readUShort();
        }
        if ((mask2 & 64) != 0) {
            tileSize = stream.readUShort();
        }
        if ((mask2 & 128) != 0) {
            iconIndex = stream.readUShort();
        }
        if ((mask2 & 256) != 0) {
            hoverName = CIO.Encode(stream);
        }
        if ((mask2 & 512) != 0) {
            // CornerRadius and weight are read as signed shorts, unlike the unsigned fields above.
            cornerRadius = stream.readShort();
        }
        if ((mask2 & 1024) != 0) {
            weight = stream.readShort();
        }
        if ((mask2 & 2048) != 0) {
            // Only the leading numeric part of the string becomes scale.
            scale = StringUtil.parseLeadingDouble(CIO.Encode(stream));
        }
        focusStyle.readFrom(stream);
        activeStyle.readFrom(stream);
        selectedStyle.readFrom(stream);
        baseStyle.readFrom(stream);
        // Active and selected take the base font id and size, overriding whatever their own
        // records held.
        selectedStyle.fontId = baseStyle.fontId;
        selectedStyle.fontSize = baseStyle.fontSize;
        activeStyle.fontId = baseStyle.fontId;
        activeStyle.fontSize = baseStyle.fontSize;
        // The last step constructs a CIO over the stream after the four font records; the object
        // is not kept.
        new CIO(stream);
    }

    /**
     * Returns scale when positive, else weight. For example, scale 0.0 and weight 3 give 3.0,
     * while scale 1.5 gives 1.5.
     */
    public double getScale() {
        return (this.scale > 0.0) ? this.scale : ((double)this.weight);
    }

    public boolean hasHoverFlag() {
        // True only when bit 256 is set and bit 1024 is clear, so a style that isUnderlined never
        // reports the hover flag; 256 gives true, 1280 gives false.
        return (this.changeMask & 256) != 0 && (this.changeMask & 1024) == 0x0;
    }

    public boolean hasTextFlag() {
        return (this.changeMask & 4) != 0x0;
    }

    public boolean hasShadow() {
        return (this.changeMask & 512) != 0x0;
    }

    /**
     * Bit 1 clear means default, so a changeMask of 0 is default.
     */
    public boolean isDefault() {
        return (this.changeMask & 0x1) == 0x0;
    }

    public boolean isUnderlined() {
        return (this.changeMask & 1024) != 0x0;
    }

    public boolean hasBorder() {
        return (this.changeMask & 8) != 0x0;
    }

    public boolean hasAlignFlags() {
        // True when bit 2 or bit 4 is set (mask 6).
        return (this.changeMask & 0x6) != 0x0;
    }

    // The menu strip hides its scroll arrows (NativeMenuOverlay); no stream bit sets it.
    public boolean arrowsHidden = false;

    /**
     * Unlike the other flag accessors, this reads arrowsHidden and not changeMask.
     */
    public boolean hidesArrows() {
        return arrowsHidden;
    }

    /** Height of the separator line drawn between the items of a horizontal menu (0: the full item height). */
    public int separatorHeight;
}
