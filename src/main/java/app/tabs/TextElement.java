/*
 * A titled, selectable control that draws a frame chosen by margin.kind and then its title in its
 * own FontAttr style. The title in m_str is expanded through MacroScript on the first draw after
 * expandedText is emptied, and the title rectangle both clips the frame and serves for hit
 * testing. A token list, rebuilt by parseTokens from scriptSource (through the '@' property with
 * code 347 or after readFrom), names other controls in the edit window. While isTrue() holds,
 * enabling, moving and child updates are passed on to each of those controls that FindObj finds,
 * except this one.
 */
package app.tabs;

import app.common.GridView;
import app.geom.Point2;
import app.grid.ControlBase;
import app.layout.RectBox;
import app.query.ColorTable;
import app.query.FontAttr;
import app.query.GlyphCache;
import app.query.MacroScript;
import app.query.TextPosition;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.io.CIO;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VData;
import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.line.LineDrawer;

public class TextElement extends ControlBase
{
    /**
     * Raw title, set by readFrom and by the Title property; drawContent may replace it with the
     * buffer that MacroScript expansion rewrote.
     */
    public String m_str;
    /**
     * Displayed and measured title; when it is empty and m_str is not, drawContent expands m_str
     * on the next draw.
     */
    public String expandedText;
    /**
     * Loaded script text from which parseTokens splits the tokens.
     */
    public String scriptSource;
    /**
     * Distinct names of linked controls, in the order they first appear in the script.
     */
    public CStringArray tokens;
    public FontAttr style;
    /**
     * Enabled flag that isEnabled returns; new instances start enabled.
     */
    public boolean bEnabled;
    
    public TextElement(final TextElement obj) {
        super(obj);
        this.m_str = "";
        this.expandedText = "";
        this.scriptSource = "";
        this.tokens = new CStringArray();
        this.style = new FontAttr();
        // expandedText is not copied and stays empty, so the copy expands its title again on its
        // first draw.
        this.m_str = obj.m_str;
        this.scriptSource = obj.scriptSource;
        this.style.mergeFrom(obj.style);
        this.bEnabled = obj.bEnabled;
        this.tokens.assignFrom(obj.tokens);
    }
    
    @Override
    public void readFontAttr(final FontAttr style) {
        style.mergeFrom(this.style);
    }
    
    @Override
    public VData getDataValue(final String name) {
        // The index -1 has no effect, because getProperty ignores its index argument.
        return this.getProperty(name, -1);
    }
    
    @Override
    public void draw(final CanvasDrawer canvasDrawer) {
        this.drawContent(canvasDrawer, null);
    }
    
    public TextElement(final Context2 m_wnd) {
        super(m_wnd);
        this.m_str = "";
        this.expandedText = "";
        this.scriptSource = "";
        this.tokens = new CStringArray();
        this.style = new FontAttr();
        this.bEnabled = true;
    }
    
    @Override
    public VData getProperty(final String name, final int n) {
        // '@' names are tried through getPropertyInto first; if that fails they reach the Title
        // check, which they can't match because of their leading '@'.
        if (name != null && name.length() > 0 && name.charAt(0) == '@') {
            final VData data = new VData();
            if (this.getPropertyInto(name, data)) {
                return data;
            }
        }
        if (StringUtil.compareIgnoreCase(name, "Title") == 0) {
            return new VData(this.m_str);
        }
        // Unknown names give an empty VData rather than null.
        return VData.Empty();
    }
    
    @Override
    public boolean setProperty(final String name, final VData data) {
        // The superclass gets the first chance; here only an '@' name whose property code is 347
        // is handled, by rebuilding the tokens from the value's string.
        if (super.setProperty(name, data)) {
            return true;
        }
        if (name != null && name.charAt(0) == '@') {
            if (MacroScript.propertyCode(name.substring(1)) == 347) {
                this.parseTokens(data.getM_str());
                return true;
            }
            return false;
        }
        return false;
    }
    
    @Override
    public void drawContent(final CanvasDrawer canvasDrawer, final RectBox rectBox) {
        // The frame is drawn in a copy of this control's own rect; the rectBox argument is not
        // used.
        final RectBox rectCopy = this.getRectCopy();
        if (!this.isVisibleDefault()) {
            return;
        }
        // Expansion runs only while expandedText is empty; MacroScript may rewrite the buffer, so
        // m_str is refreshed from it.
        if (StringUtil.isEmptyString(this.expandedText) && !StringUtil.isEmptyString(this.m_str)) {
            final StringBuffer buf = new StringBuffer(this.m_str);
            this.expandedText = MacroScript.expandBuffer(this.getEditWnd(), buf);
            this.m_str = buf.toString();
        }
        // m_str being empty gives a zero rect, which takes the unclipped branch below.
        final RectBox textBounds = this.computeTextBounds();
        if (!textBounds.empty()) {
            canvasDrawer.saveState();
            canvasDrawer.clipToRegion(textBounds);
            // moveTop receives half the title height, 8 for a 16-pixel title, before the frame is
            // drawn inside the saved clip state.
            rectCopy.moveTop(textBounds.height() / 2);
            this.drawText(canvasDrawer, rectCopy);
            canvasDrawer.restoreSavedState(-1);
        }
        else {
            this.drawText(canvasDrawer, rectCopy);
        }
        // The title is drawn after the frame, in the style's font and resolved colour; mode 1 is
        // set for the draw and the earlier mode is put back after it.
        final GlyphCache font = GlyphCache.getDefault(this.style.fontId, this.style.fontSize, this.style.styleFlags);
        final int mode = canvasDrawer.setMode(1);
        canvasDrawer.setFont(font.buffer);
        canvasDrawer.setColor(ColorTable.resolveColor(this.style.colorValue));
        canvasDrawer.drawTextAligned(this.expandedText, textBounds, 37L);
        canvasDrawer.restoreFont();
        canvasDrawer.setMode(mode);
    }
    
    @Override
    public boolean getPropertyInto(final String name, final VData data) {
        if (super.getPropertyInto(name, data)) {
            return true;
        }
        if (name != null && name.charAt(0) == '@') {
            if (MacroScript.propertyCode(name.substring(1)) != 347) {
                return false;
            }
            // Tokens are joined with commas, so tokens a and b give "a,b".
            data.operatorSet(TextHelper.join(this.tokens, ","));
            return true;
        }
        return false;
    }
    
    @Override
    public boolean setPropertyValue(final String name, final VData data, final int flags) {
        // '@' names ignore flags and go through setProperty.
        if (name != null && name.charAt(0) == '@') {
            return this.setProperty(name, data);
        }
        // When bit 0x100 of flags is set and a title already exists, the title is kept but true is
        // still returned.
        if (StringUtil.compareIgnoreCase(name, "Title") == 0) {
            if ((flags & 0x100) != 0x0 && !StringUtil.isEmptyString(this.m_str)) {
                return true;
            }
            // Both strings get the new value, so drawContent draws it as given and does not expand
            // it.
            this.expandedText = (this.m_str = data.getM_str());
            this.invalidateOwner();
            return true;
        }
        return false;
    }
    
    @Override
    public int getTypeCode() {
        return 48;
    }
    
    @Override
    public boolean isSelectable() {
        return true;
    }
    
    @Override
    public boolean isContainer() {
        return false;
    }
    
    public RectBox computeTextBounds() {
        // Builds the title rectangle from this control's rect: the height is the measured height
        // of expandedText, moveLeft gets 10 device pixels, and the right edge is set to that left
        // plus the measured width plus 10 more device pixels.
        final RectBox rectBox = new RectBox(0, 0, 0, 0);
        if (StringUtil.isEmptyString(this.m_str)) {
            return rectBox;
        }
        final Point2 measure = GlyphCache.getDefault(this.style.fontId, this.style.fontSize, this.style.styleFlags).measure(this.expandedText);
        final RectBox rectCopy = this.getRectCopy();
        rectCopy.setBottom(rectCopy.getTop() + measure.posY);
        rectCopy.moveLeft(GridView.toDevicePixels(10));
        rectCopy.setRight(rectCopy.getLeft() + measure.posX + GridView.toDevicePixels(10));
        return rectCopy;
    }
    
    @Override
    public boolean isWrapping() {
        return true;
    }
    
    @Override
    public boolean updateChildren(final String s, final boolean b) {
        // The superclass receives null in place of s. A token naming this control is skipped,
        // because calling updateChildren on itself would recurse without end; the same check
        // guards setEnabled and moveOffset.
        final boolean updated = super.updateChildren(null, b);
        if (this.isTrue()) {
            for (int i = 0; i < this.tokens.getCount(); ++i) {
                final ControlBase findObj = this.getEditWnd().FindObj(this.tokens.getAt(i));
                if (findObj != null && !this.equals(findObj)) {
                    findObj.updateChildren(null, b);
                }
            }
        }
        return updated;
    }
    
    public void drawText(final CanvasDrawer canvasDrawer, final RectBox rectBox) {
        // Kind 0 draws nothing while isTrue() holds and otherwise draws like kind 1 through
        // TextPosition and LineDrawer in mode 1; every other kind is drawn by margin.draw.
        switch (this.margin.kind) {
            case 0: {
                if (this.isTrue()) {
                    return;
                }
                // falls through to the default rendering
            }
            case 1: {
                final TextPosition textPosition = new TextPosition(this.sizeBorder);
                textPosition.drawText(canvasDrawer);
                final int mode = canvasDrawer.setMode(1);
                new LineDrawer(textPosition).draw(canvasDrawer, rectBox);
                canvasDrawer.setMode(mode);
                textPosition.drawPending(canvasDrawer);
                break;
            }
            default: {
                this.margin.draw(canvasDrawer, rectBox, this.margin);
            }
        }
    }
    
    @Override
    public boolean isEnabled() {
        return this.bEnabled;
    }
    
    @Override
    public boolean hitTest(final app.common.Point2 point2) {
        return this.hitTest(point2, 0);
    }
    
    @Override
    public void setEnabled(final boolean b) {
        // The superclass is told first, then the local flag is set; while isTrue() holds, every
        // linked control that is found gets the same value.
        super.setEnabled(b);
        this.bEnabled = b;
        if (this.isTrue()) {
            for (int i = 0; i < this.tokens.getCount(); ++i) {
                final ControlBase findObj = this.getEditWnd().FindObj(this.tokens.getAt(i));
                if (findObj != null && !this.equals(findObj)) {
                    findObj.setEnabled(b);
                }
            }
        }
    }
    
    public void parseTokens(final String s) {
        // The new script is loaded and split before the old tokens are cleared, and duplicates are
        // dropped, so commands a, b, a give tokens a, b.
        this.scriptSource = MacroScript.loadDefaultScript(this.getEditWnd(), s);
        final CStringArray list = new CStringArray();
        MacroScript.splitCommands(this.scriptSource, list);
        this.tokens.reset();
        for (int i = 0; i < list.getCount(); ++i) {
            final String token = list.getAt(i);
            if (TextHelper.indexOf(this.tokens, token) < 0) {
                this.tokens.appendElement(token);
            }
        }
    }
    
    @Override
    public void readFrom(final BinaryReader binaryReader) {
        super.readFrom(binaryReader);
        // In the short read here, bit 0x1 means a title string follows and bit 0x2 a script
        // source; a part whose bit is clear keeps its current value.
        final int flags = binaryReader.readShort();
        if ((flags & 0x1) != 0x0) {
            this.m_str = CIO.Encode(binaryReader);
        }
        if ((flags & 0x2) != 0x0) {
            this.scriptSource = CIO.Encode(binaryReader);
        }
        new CIO(binaryReader);
        this.style.readFrom(binaryReader);
        // Tokens are never read from the stream. They are always rebuilt from scriptSource after
        // the style has been read.
        this.parseTokens(this.scriptSource);
    }
    
    @Override
    public boolean applyFontAttr(final FontAttr fontAttr, final int n) {
        // Copies the fields that n selects from fontAttr into the style, and always reports
        // success.
        this.style.copyFields(fontAttr, n);
        return true;
    }
    
    @Override
    public boolean hitTest(final app.common.Point2 obj, final int n) {
        // A point inside the title rectangle hits at once.
        if (this.computeTextBounds().containsPoint(obj)) {
            return true;
        }
        // Only the band around the control's border counts as a hit.
        final RectBox rectCopy = this.getRectCopy();
        final Point2 defaultMark = GridView.getDefaultMark();
        // The rect grows by twice the default mark and then shrinks by four times it, ending twice
        // the mark inside the original rect; a point inside the outer rect but outside the inner
        // one lies on the band.
        rectCopy.inflate(defaultMark.posX * 2, defaultMark.posY * 2);
        if (!rectCopy.containsPoint(obj)) {
            return false;
        }
        rectCopy.deflate(defaultMark.posX * 4, defaultMark.posY * 4);
        return !rectCopy.containsPoint(obj);
    }
    
    @Override
    public void moveOffset(final Point2 point2) {
        // A zero offset returns before the superclass or any linked control is moved.
        if (point2.posX == 0 && point2.posY == 0) {
            return;
        }
        super.moveOffset(point2);
        if (this.isTrue()) {
            for (int i = 0; i < this.tokens.getCount(); ++i) {
                final ControlBase findObj = this.getEditWnd().FindObj(this.tokens.getAt(i));
                if (findObj != null && !this.equals(findObj)) {
                    findObj.moveOffset(point2);
                }
            }
        }
    }
}
