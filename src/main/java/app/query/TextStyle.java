/*
 * Holds every display attribute of a text item: strings such as the text, tooltip and font
 * settings, integer geometry, two bit-flag words and a set of colors. readFrom fills it from a
 * binary record whose leading mask gates the first fields and whose tail is read in a fixed order.
 * The copy constructor duplicates another style field by field. The boolean accessors test single
 * bits of styleFlags or extFlags, or compare mode. The setters change styleFlags in place, and
 * several accessors share bits, so a change made through one shows through another.
 */
package app.query;

import app.text2.BinaryReader;
import com.calralix.core.io.CIO;

public class TextStyle
{
    public String text;
    public String altText;
    public String url;
    public String tooltip;
    public String hint;
    public String title;
    /**
     * Read as alignment by the accessors below: 0 none, 1 left, 2 center, 3 or 4 middle, 4 right
     * and 5 justified. Mode 4 counts as both middle and right.
     */
    public int mode;
    public int timeout;
    public int indent;
    public int pageWidth;
    public int pageHeight;
    /**
     * Bits read by isDirty, isEnabled, isSelected, isFocusable, isSelectable, isAutoSize,
     * isBlinking, isWrapped, isHidden, isUnderlined, isFlagged, isReadOnly and isPinned. It is
     * changed by setLocked, setVisible and setHidden.
     */
    public int styleFlags;
    /**
     * Bits read by isBold, isItalic, isTransparent, isBorderless, isDisplayed, getSortOrder,
     * isSmallCaps and isStrikethrough; no setter here changes it.
     */
    public int extFlags;
    public int leftEdge;
    public int topEdge;
    public int rightEdge;
    public int bottomEdge;
    public int offsetX;
    public int offsetY;
    public int ascent;
    public int descent;
    public int leading;
    public int baseline;
    public int gapX;
    public int gapY;
    public int scaleX;
    public int scaleY;
    public int skewX;
    public int skewY;
    public int clipLeft;
    public int clipTop;
    public int clipRight;
    public int clipBottom;
    public int shadowX;
    public int shadowY;
    public int glowSize;
    public int bevelSize;
    public int radius;
    public int strokeWidth;
    public int strokeStyle;
    public int fillMode;
    public int hatchStyle;
    public int patternStyle;
    public int rotation;
    public int zoom;
    public int count;
    public int limit;
    /**
     * Filled by readFrom from the tenth of the shorts that follow the colors.
     */
    public int version;
    public String fontName;
    public String fontSize;
    public String alignment;
    public String verticalAlign;
    public String colorMode;
    public String lineSpacing;
    public String indentText;
    public String borderStyle;
    public String shadowStyle;
    public String outlineStyle;
    public String paddingStyle;
    public String marginStyle;
    public String weightStyle;
    public String italicStyle;
    public String spacingStyle;
    public String trackingStyle;
    public String decorationStyle;
    public String scriptStyle;
    /**
     * Every color except colorNone defaults to one shared value, which readFrom overwrites from
     * the record's color block.
     */
    public long colorText;
    public long colorBack;
    public long colorBorder;
    public long colorNone;
    public long colorShadow;
    public long colorGlow;
    public long colorHighlight;
    public long colorSelect;
    public long colorHover;
    public long colorDisabled;
    public long colorLink;
    public long colorVisited;
    public long colorAccent;
    public long colorExtra;
    /**
     * Powers of two from 1 to 16384, one for each of bits 0 to 14. The accessors below write their
     * masks as literals, and 0x8000 has no constant here.
     */
    final int FLAG_A = 1;
    final int FLAG_B = 2;
    final int FLAG_C = 4;
    final int FLAG_D = 8;
    final int FLAG_E = 16;
    final int FLAG_F = 32;
    final int FLAG_G = 64;
    final int FLAG_H = 128;
    final int FLAG_I = 256;
    final int FLAG_J = 512;
    final int FLAG_K = 1024;
    final int FLAG_L = 2048;
    final int FLAG_M = 4096;
    final int FLAG_N = 8192;
    final int FLAG_O = 16384;
    
    public TextStyle() {
        this.text = "";
        this.altText = "";
        this.url = "";
        this.tooltip = "";
        this.hint = "";
        this.title = "";
        this.mode = 0;
        this.timeout = 0;
        this.indent = 0;
        this.pageWidth = 0;
        this.pageHeight = 0;
        this.styleFlags = 0;
        // 585 is 0x249, which has bits 0x1, 0x8, 0x40 and 0x200 set. A new style therefore reports
        // isBold true and getSortOrder 1, while isItalic, isTransparent, isBorderless,
        // isDisplayed, isSmallCaps and isStrikethrough report false.
        this.extFlags = 585;
        this.leftEdge = 0;
        this.topEdge = 0;
        this.rightEdge = 0;
        this.bottomEdge = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.ascent = 0;
        this.descent = 0;
        this.leading = 0;
        this.baseline = 0;
        this.gapX = 0;
        this.gapY = 0;
        this.scaleX = 0;
        this.scaleY = 0;
        this.skewX = 0;
        this.skewY = 0;
        this.clipLeft = 0;
        this.clipTop = 0;
        this.clipRight = 0;
        this.clipBottom = 0;
        this.shadowX = 0;
        this.shadowY = 0;
        this.glowSize = 0;
        this.bevelSize = 0;
        this.radius = 0;
        this.strokeWidth = 0;
        this.strokeStyle = 0;
        this.fillMode = 0;
        this.hatchStyle = 0;
        this.patternStyle = 0;
        this.rotation = 0;
        // zoom is the only numeric geometry field whose default is not 0.
        this.zoom = 1;
        this.count = 0;
        this.limit = 0;
        this.version = 0;
        this.fontName = "";
        this.fontSize = "";
        this.alignment = "";
        this.verticalAlign = "";
        this.colorMode = "";
        this.lineSpacing = "";
        this.indentText = "";
        this.borderStyle = "";
        this.shadowStyle = "";
        this.outlineStyle = "";
        this.paddingStyle = "";
        this.marginStyle = "";
        this.weightStyle = "";
        this.italicStyle = "";
        this.spacingStyle = "";
        this.trackingStyle = "";
        this.decorationStyle = "";
        this.scriptStyle = "";
        this.colorText = 33554432L;
        this.colorBack = 33554432L;
        this.colorBorder = 33554432L;
        // colorNone alone starts at -1, and readFrom passes the same -1 to GetColor when reading
        // it.
        this.colorNone = -1L;
        this.colorShadow = 33554432L;
        this.colorGlow = 33554432L;
        this.colorHighlight = 33554432L;
        this.colorSelect = 33554432L;
        this.colorHover = 33554432L;
        this.colorDisabled = 33554432L;
        this.colorLink = 33554432L;
        this.colorVisited = 33554432L;
        this.colorAccent = 33554432L;
        this.colorExtra = 33554432L;
    }
    
    public boolean isSelectable() {
        // True while bit 0x20 is clear, so a default style, whose styleFlags is 0, is selectable.
        return (this.styleFlags & 0x20) == 0x0;
    }
    
    public boolean isBold() {
        return (this.extFlags & 0x1) != 0x0;
    }
    
    public int getIndent() {
        return this.indent;
    }
    
    /**
     * String fields share the source's instances and the other fields are primitives copied by
     * value, so later reassignments in either style do not affect the other. The FLAG constants
     * come from their initializers, not from the source.
     */
    public TextStyle(final TextStyle textStyle) {
        this.text = textStyle.text;
        this.altText = textStyle.altText;
        this.url = textStyle.url;
        this.tooltip = textStyle.tooltip;
        this.hint = textStyle.hint;
        this.title = textStyle.title;
        this.mode = textStyle.mode;
        this.timeout = textStyle.timeout;
        this.indent = textStyle.indent;
        this.pageWidth = textStyle.pageWidth;
        this.pageHeight = textStyle.pageHeight;
        this.styleFlags = textStyle.styleFlags;
        this.extFlags = textStyle.extFlags;
        this.leftEdge = textStyle.leftEdge;
        this.topEdge = textStyle.topEdge;
        this.rightEdge = textStyle.rightEdge;
        this.bottomEdge = textStyle.bottomEdge;
        this.offsetX = textStyle.offsetX;
        this.offsetY = textStyle.offsetY;
        this.ascent = textStyle.ascent;
        this.descent = textStyle.descent;
        this.leading = textStyle.leading;
        this.baseline = textStyle.baseline;
        this.gapX = textStyle.gapX;
        this.gapY = textStyle.gapY;
        this.scaleX = textStyle.scaleX;
        this.scaleY = textStyle.scaleY;
        this.skewX = textStyle.skewX;
        this.skewY = textStyle.skewY;
        this.clipLeft = textStyle.clipLeft;
        this.clipTop = textStyle.clipTop;
        this.clipRight = textStyle.clipRight;
        this.clipBottom = textStyle.clipBottom;
        this.shadowX = textStyle.shadowX;
        this.shadowY = textStyle.shadowY;
        this.glowSize = textStyle.glowSize;
        this.bevelSize = textStyle.bevelSize;
        this.radius = textStyle.radius;
        this.strokeWidth = textStyle.strokeWidth;
        this.strokeStyle = textStyle.strokeStyle;
        this.fillMode = textStyle.fillMode;
        this.hatchStyle = textStyle.hatchStyle;
        this.patternStyle = textStyle.patternStyle;
        this.rotation = textStyle.rotation;
        this.zoom = textStyle.zoom;
        this.count = textStyle.count;
        this.limit = textStyle.limit;
        this.version = textStyle.version;
        this.fontName = textStyle.fontName;
        this.fontSize = textStyle.fontSize;
        this.alignment = textStyle.alignment;
        this.verticalAlign = textStyle.verticalAlign;
        this.colorMode = textStyle.colorMode;
        this.lineSpacing = textStyle.lineSpacing;
        this.indentText = textStyle.indentText;
        this.borderStyle = textStyle.borderStyle;
        // shadowStyle is copied from the source
        this.shadowStyle = textStyle.shadowStyle;
        this.outlineStyle = textStyle.outlineStyle;
        this.paddingStyle = textStyle.paddingStyle;
        this.marginStyle = textStyle.marginStyle;
        this.weightStyle = textStyle.weightStyle;
        this.italicStyle = textStyle.italicStyle;
        this.spacingStyle = textStyle.spacingStyle;
        this.trackingStyle = textStyle.trackingStyle;
        this.decorationStyle = textStyle.decorationStyle;
        this.scriptStyle = textStyle.scriptStyle;
        this.colorText = textStyle.colorText;
        this.colorBack = textStyle.colorBack;
        this.colorBorder = textStyle.colorBorder;
        this.colorNone = textStyle.colorNone;
        this.colorShadow = textStyle.colorShadow;
        this.colorGlow = textStyle.colorGlow;
        this.colorHighlight = textStyle.colorHighlight;
        this.colorSelect = textStyle.colorSelect;
        this.colorHover = textStyle.colorHover;
        this.colorDisabled = textStyle.colorDisabled;
        this.colorLink = textStyle.colorLink;
        this.colorVisited = textStyle.colorVisited;
        this.colorAccent = textStyle.colorAccent;
        this.colorExtra = textStyle.colorExtra;
    }
    
    public void readFrom(final BinaryReader binaryReader) {
        // The leading short is a presence mask: each set bit means one value follows, read in the
        // fixed order below, which is not bit order (0x1, 0x2, 0x800, 0x80, 0x100, 0x400, 0x4 and
        // so on). A field whose bit is clear keeps its current value. Moving any read would
        // misalign every read after it.
        final int flags = binaryReader.readShort();
        if ((flags & 0x1) != 0x0) {
            this.text = CIO.Encode(binaryReader);
        }
        if ((flags & 0x2) != 0x0) {
            this.altText = CIO.Encode(binaryReader);
        }
        if ((flags & 0x800) != 0x0) {
            this.url = CIO.Encode(binaryReader);
        }
        if ((flags & 0x80) != 0x0) {
            this.tooltip = CIO.Encode(binaryReader);
        }
        if ((flags & 0x100) != 0x0) {
            this.hint = CIO.Encode(binaryReader);
        }
        if ((flags & 0x400) != 0x0) {
            this.title = CIO.Encode(binaryReader);
        }
        if ((flags & 0x4) != 0x0) {
            this.mode = binaryReader.readShort();
        }
        if ((flags & 0x8) != 0x0) {
            this.timeout = binaryReader.readShort();
        }
        if ((flags & 0x10) != 0x0) {
            this.indent = binaryReader.readShort();
        }
        if ((flags & 0x20) != 0x0) {
            // The 0x20 value is a long read only to step past it; no field receives it.
            binaryReader.readLong();
        }
        if ((flags & 0x200) != 0x0) {
            this.pageWidth = binaryReader.readShort();
        }
        if ((flags & 0x1000) != 0x0) {
            this.pageHeight = binaryReader.readShort();
        }
        if ((flags & 0x40) != 0x0) {
            this.styleFlags = binaryReader.readShort();
        }
        if ((flags & 0x2000) != 0x0) {
            this.extFlags = binaryReader.readShort();
        }
        if ((flags & 0x4000) != 0x0) {
            // The 0x4000 string is likewise read and discarded, which keeps the position right for
            // the fixed block.
            CIO.Encode(binaryReader);
        }
        // From here the layout is fixed and unconditional: 32 shorts, 2 ints, 18 strings, 14
        // colors and 13 trailing values, all read through a CIO built on the same reader.
        CIO cio = new CIO(binaryReader);
        this.leftEdge = cio.GetShort();
        this.topEdge = cio.GetShort();
        this.rightEdge = cio.GetShort();
        this.bottomEdge = cio.GetShort();
        this.offsetX = cio.GetShort();
        this.offsetY = cio.GetShort();
        this.ascent = cio.GetShort();
        this.descent = cio.GetShort();
        this.leading = cio.GetShort();
        this.baseline = cio.GetShort();
        this.gapX = cio.GetShort();
        this.gapY = cio.GetShort();
        this.scaleX = cio.GetShort();
        this.scaleY = cio.GetShort();
        this.skewX = cio.GetShort();
        this.skewY = cio.GetShort();
        this.clipLeft = cio.GetShort();
        this.clipTop = cio.GetShort();
        this.clipRight = cio.GetShort();
        this.clipBottom = cio.GetShort();
        this.shadowX = cio.GetShort();
        this.shadowY = cio.GetShort();
        this.glowSize = cio.GetShort();
        this.bevelSize = cio.GetShort();
        this.radius = cio.GetShort();
        this.strokeWidth = cio.GetShort();
        this.strokeStyle = cio.GetShort();
        this.fillMode = cio.GetShort();
        this.hatchStyle = cio.GetShort();
        this.patternStyle = cio.GetShort();
        this.rotation = cio.GetShort();
        this.zoom = cio.GetShort();
        // count and limit are the only ints in this block; every numeric value before them is a
        // short.
        this.count = cio.GetInt();
        this.limit = cio.GetInt();
        this.fontName = cio.Get();
        this.fontSize = cio.Get();
        this.alignment = cio.Get();
        this.verticalAlign = cio.Get();
        this.colorMode = cio.Get();
        this.lineSpacing = cio.Get();
        this.indentText = cio.Get();
        this.borderStyle = cio.Get();
        // The ninth string sits where shadowStyle would be and is discarded, so readFrom never
        // changes shadowStyle.
        cio.Get();
        this.outlineStyle = cio.Get();
        this.paddingStyle = cio.Get();
        this.marginStyle = cio.Get();
        this.weightStyle = cio.Get();
        this.italicStyle = cio.Get();
        this.spacingStyle = cio.Get();
        this.trackingStyle = cio.Get();
        this.decorationStyle = cio.Get();
        this.scriptStyle = cio.Get();
        this.colorText = cio.GetColor();
        this.colorBack = cio.GetColor();
        this.colorBorder = cio.GetColor();
        this.colorNone = cio.GetColor(-1L);
        this.colorShadow = cio.GetColor();
        this.colorGlow = cio.GetColor();
        this.colorHighlight = cio.GetColor();
        this.colorSelect = cio.GetColor();
        this.colorHover = cio.GetColor();
        this.colorDisabled = cio.GetColor();
        this.colorLink = cio.GetColor();
        this.colorVisited = cio.GetColor();
        this.colorAccent = cio.GetColor();
        this.colorExtra = cio.GetColor();
        // Nine shorts are skipped before version, and a short, a color and a short come after it.
        // They are read only to consume the rest of the record.
        cio.GetShort();
        cio.GetShort();
        cio.GetShort();
        cio.GetShort();
        cio.GetShort();
        cio.GetShort();
        cio.GetShort();
        cio.GetShort();
        cio.GetShort();
        this.version = cio.GetShort();
        cio.GetShort();
        cio.GetColor();
        cio.GetShort();
    }
    
    public void setHidden(final boolean b) {
        // Sets or clears bit 0x800, the bit isHidden reads; the mask 0xFFFFF7FF clears only that
        // bit.
        this.styleFlags = (b ? (this.styleFlags | 0x800) : (this.styleFlags & 0xFFFFF7FF));
    }
    
    public void setLocked(final boolean b) {
        // Bit 0x1 is also the bit isDirty reads, so setLocked(true) makes isDirty return true.
        this.styleFlags = (b ? (this.styleFlags | 0x1) : (this.styleFlags & 0xFFFFFFFE));
    }
    
    public void setVisible(final boolean b) {
        // Bit 0x2 is cleared first and set again only when b is false. isEnabled reads the same
        // bit, so setVisible(false) makes isEnabled return false.
        this.styleFlags &= 0xFFFFFFFD;
        if (!b) {
            this.styleFlags |= 0x2;
        }
    }
    
    public boolean isItalic() {
        return (this.extFlags & 0x2) != 0x0;
    }
    
    public boolean isPinned() {
        return (this.styleFlags & 0x8000) != 0x0;
    }
    
    public boolean isUnderlined() {
        // Bit 0x1000 is also read by isFlagged, so the two always return the same value.
        return (this.styleFlags & 0x1000) != 0x0;
    }
    
    public boolean isStrikethrough() {
        return (this.extFlags & 0x2000) != 0x0;
    }
    
    public boolean isSmallCaps() {
        return (this.extFlags & 0x1000) != 0x0;
    }
    
    public boolean isAutoSize() {
        return (this.styleFlags & 0x100) != 0x0;
    }
    
    public boolean isWrapped() {
        return (this.styleFlags & 0x400) != 0x0;
    }
    
    public boolean isCenter() {
        return this.mode == 2;
    }
    
    public boolean isJustified() {
        return this.mode == 5;
    }
    
    public boolean isEnabled() {
        return (this.styleFlags & 0x2) == 0x0;
    }
    
    public boolean isReadOnly() {
        return (this.styleFlags & 0x4000) != 0x0;
    }
    
    public boolean isFlagged() {
        return (this.styleFlags & 0x1000) != 0x0;
    }
    
    public boolean isDisplayed() {
        return (this.extFlags & 0x100) != 0x0;
    }
    
    public boolean isFocusable() {
        return (this.styleFlags & 0x40) != 0x0;
    }
    
    public boolean isLeftAligned() {
        return this.mode == 1;
    }
    
    public int getSortOrder() {
        // Returns 1 when extFlags bit 0x200 is set, as it is in the default 585, and 0 otherwise.
        return ((this.extFlags & 0x200) != 0x0) ? 1 : 0;
    }
    
    public boolean isMiddle() {
        return this.mode == 3 || this.mode == 4;
    }
    
    public boolean isBorderless() {
        return (this.extFlags & 0x80) != 0x0;
    }
    
    public boolean isHidden() {
        return (this.styleFlags & 0x800) != 0x0;
    }
    
    public boolean isRight() {
        return this.mode == 4;
    }
    
    public boolean isNone() {
        return this.mode == 0;
    }
    
    public boolean isBlinking() {
        return (this.styleFlags & 0x200) != 0x0;
    }
    
    public boolean isSelected() {
        return (this.styleFlags & 0x4) != 0x0;
    }
    
    public boolean isDirty() {
        return (this.styleFlags & 0x1) != 0x0;
    }
    
    public boolean isTransparent() {
        return (this.extFlags & 0x4) != 0x0;
    }
}
