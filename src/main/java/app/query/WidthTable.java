/*
 * Keeps a list of cells with a parallel list of widths and a parallel byte array, all indexed
 * together, and adjusts widths per cell. setWidthChecked can rescale a width from the form's
 * layout size. getWidth looks up a cell's width and falls back to the cell's own width. distribute
 * trims this table's widths toward another table's. No method here adds an entry: setting a width
 * for an unlisted cell does nothing.
 */
package app.query;

import app.common.GridView;
import app.grid.ControlBase;
import app.tabs.Cell;
import app.text2.StringUtil;
import com.calralix.core.mfc.CByteArray;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CWordArray;

public class WidthTable {
    public CObArray objects;
    public CWordArray widths;
    public CByteArray bytes;
    /**
     * Set to -1 after construction and after reset; copyFrom takes the other table's value.
     */
    public int index;
    
    // Shrinks the widths one device pixel per pass until their total fits the other table's total
    public void distribute(final WidthTable widthTable) {
        int i = 0;
        int n = 0;
        int j = 0;
        // i sums the other table's widths at the same positions, up to this table's count, and j
        // sums this table's widths.
        while (n < this.widths.getCount()) {
            if (n < widthTable.widths.getCount()) {
                i += widthTable.widths.getIntOrZero(n);
            }
            j += this.widths.getIntOrZero(n++);
        }
        while (j > i) {
            int changed = 1;
            for (int step = GridView.toDevicePixels(1), k = 0, reduced = 0; ; ++k) {
                if (k >= this.widths.getCount()) {
                    changed = reduced;
                    break;
                }
                final int width = this.widths.getIntOrZero(k);
                // Each cell's allowed width comes from the other table by cell lookup, falling
                // back to the cell's own width when the other table does not list it.
                final int excess = width - widthTable.getWidth((Cell) this.objects.get(k));
                if (excess > 0) {
                    int cut;
                    // Each entry loses at most one device pixel per pass. With a step of 1, widths
                    // 10 and 8 against 9 and 8 give totals 18 and 17. The first entry is cut to 9,
                    // and the loop stops at once.
                    if (excess > step) {
                        cut = step;
                    }
                    else {
                        cut = excess;
                    }
                    this.widths.setInt(k, width - cut);
                    j -= cut;
                    reduced = 1;
                    if (j <= i) {
                        changed = reduced;
                        break;
                    }
                }
            }
            // A full pass that cut nothing means no entry exceeds its limit. The outer loop then
            // ends even if the total is still too large.
            if (changed == 0) {
                break;
            }
        }
    }
    
    public WidthTable() {
        this.objects = new CObArray();
        this.widths = new CWordArray();
        this.bytes = new CByteArray();
        this.index = -1;
    }
    
    public void copyFrom(final WidthTable widthTable) {
        this.index = widthTable.index;
        this.objects.assignFrom(widthTable.objects);
        this.widths.assignFrom(widthTable.widths);
        this.bytes.copyFrom(widthTable.bytes);
    }
    
    public void reset() {
        this.index = -1;
        this.objects.reset();
        this.widths.reset();
        this.bytes.clearBytes();
    }
    
    public void remove(final Cell cell) {
        for (int i = 0; i < this.objects.getCount(); ++i) {
            // Every stored object must be a non-null Cell. Only the first match is removed, and it
            // is removed from all three arrays together so their indices stay aligned.
            if (((Cell) this.objects.get(i)).equals(cell)) {
                this.objects.removeAt(i);
                this.widths.removeAt(i);
                this.bytes.removeAt(i);
                break;
            }
        }
    }
    
    public int getWidth(final Cell cell) {
        for (int i = 0; i < this.objects.getCount(); ++i) {
            final Object value = this.objects.get(i);
            if (value != null && value instanceof Cell && ((Cell)value).equals(cell)) {
                return this.widths.getIntOrZero(i);
            }
        }
        // An unlisted cell reports its own width, and null reports 0.
        return ((cell != null) ? cell.getWidth() : 0);
    }
    
    public void replace(final Cell cell, final Cell cell2) {
        if (cell != null && cell2 != null) {
            for (int i = 0; i < this.objects.getCount(); ++i) {
                // Unlike remove, this replaces every matching entry.
                if (((Cell) this.objects.get(i)).equals(cell)) {
                    this.objects.setAt(i, cell2);
                }
            }
        }
    }
    
    public void setWidth(final Cell cell, final int n) {
        this.setWidthChecked(cell, n, true);
    }
    
    public void setWidthChecked(final Cell cell, final int n, final boolean b) {
        int adjusted = n;
        if (b) {
            final ControlBase control = cell.getForm();
            if (control != null) {
                final int devicePixels = GridView.toDevicePixels(1);
                final int layoutWidth = control.getLayoutWidth();
                final int width = control.designRect.width();
                // Scaling applies only when the form's layout width exceeds a positive design
                // width. The value from StringUtil.scaledValue is then rounded down to a whole
                // number of device pixels, so 37 with a 4-unit device pixel becomes 36.
                if (width > 0 && layoutWidth > width) {
                    adjusted = StringUtil.scaledValue(adjusted, width, layoutWidth) / devicePixels * devicePixels;
                }
            }
        }
        for (int i = 0; i < this.objects.getCount(); ++i) {
            // Only the first matching entry is updated; with b true, cell must be non-null because
            // getForm is called on it.
            if (((Cell) this.objects.get(i)).equals(cell)) {
                this.widths.setInt(i, adjusted);
                return;
            }
        }
    }
}
