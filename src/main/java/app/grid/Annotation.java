/*
 * Holds one annotation: a placed box with start position, size, minimum size, a line range, a
 * cursor and text kept in a VData, plus a next link for chaining. getText normalizes the stored
 * string's line breaks, and matches compares two annotations by that normalized text. The copy
 * constructor gives an unlinked annotation that shares its source's data, bounds and style.
 */
package app.grid;

import app.layout.RectBox;
import app.query.FontAttr;
import app.text2.StringUtil;
import com.calralix.core.def.RunDefs;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VData;

public class Annotation implements RunDefs
{
    public String text;
    public VData data;
    public int startX;
    public int startY;
    public int startLine;
    public int endLine;
    public int width;
    public int height;
    public int minWidth;
    public int minHeight;
    public RectBox bounds;
    public String label;
    public int cursor;
    public boolean visible;
    public boolean dirty;
    public long timestamp;
    public int flags;
    public Annotation next;
    public CStringArray lines = new CStringArray();
    public FontAttr style;
    
    /**
     * The first argument is stored in startX, while flags always starts at 0. The minimum size
     * starts equal to the given size, and startLine, endLine and cursor start at -1.
     */
    public Annotation(int flags, int startY, int width, final int height) {
        this.text = "";
        this.data = new VData();
        this.label = "";
        this.bounds = new RectBox();
        this.startX = flags;
        this.startY = startY;
        this.startLine = -1;
        this.endLine = -1;
        this.width = width;
        this.height = height;
        this.minWidth = width;
        this.minHeight = height;
        this.cursor = -1;
        this.visible = false;
        this.dirty = false;
        this.timestamp = 0L;
        this.flags = 0;
        this.bounds.clear();
        this.next = null;
    }
    
    /**
     * Turns each literal backslash-n pair into a newline, then each CRLF into LF, so a stored a\nb
     * reads as a, newline, b. An empty string comes back unchanged.
     */
    public String getText() {
        String m_str = this.data.getM_str();
        if (!StringUtil.isEmptyString(m_str)) {
            m_str = StringUtil.replaceLiteral(StringUtil.replaceLiteral(m_str, "\\n", "\n"), "\r\n", "\n");
        }
        return m_str;
    }
    
    public Annotation(final Annotation annotation) {
        this.text = "";
        this.data = new VData();
        this.label = "";
        this.bounds = new RectBox();
        this.startX = annotation.startX;
        this.startY = annotation.startY;
        this.startLine = annotation.startLine;
        this.endLine = annotation.endLine;
        this.width = annotation.width;
        this.height = annotation.height;
        this.minWidth = annotation.minWidth;
        this.minHeight = annotation.minHeight;
        this.cursor = annotation.cursor;
        this.visible = annotation.visible;
        this.dirty = annotation.dirty;
        this.timestamp = annotation.timestamp;
        this.flags = annotation.flags;
        this.style = annotation.style;
        this.text = annotation.text;
        // data, bounds and style are the same objects as the source's, so a change through either
        // annotation shows in both. The fresh VData and RectBox made above are replaced.
        this.data = annotation.data;
        this.bounds = annotation.bounds;
        this.lines.assignFrom(annotation.lines);
        this.next = null;
    }
    
    /**
     * Never matches while this annotation's width is 0, and with b set the widths must be equal.
     * Both texts go through getText and must be non-empty and equal.
     */
    public boolean matches(final Annotation annotation, final boolean b) {
        if (this.width == 0) {
            return false;
        }
        if (b && this.width != annotation.width) {
            return false;
        }
        final String text = this.getText();
        return !StringUtil.isEmptyString(text) && text.equals(annotation.getText());
    }
}
