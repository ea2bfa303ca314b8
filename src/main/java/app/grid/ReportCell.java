/*
 * A report cell that carries its label, field, row and column names, layout bounds, font format,
 * and enabled, hidden and locked flags. The copy constructor makes deep copies, and copyItems uses
 * it to replace one list's contents with independent copies of another's. toProfileLine writes a
 * cell out as a comma-separated line.
 */
package app.grid;

import app.common.GridView;
import app.common.Point2;
import app.layout.RectBox;
import app.query.FontAttr;
import app.report.ReportItem;
import app.text2.StringUtil;
import com.calralix.core.util.CObArray;

public class ReportCell extends ReportItem {
    public int index;
    public String label;
    public String alias;
    public String pattern;
    public String fieldName;
    public String tag;
    public String note;
    public String rowName;
    public String columnName;
    public int spanCount;
    public RectBox bounds;
    public FontAttr format;
    public boolean enabled;
    public boolean hidden;
    public boolean locked;

    /**
     * spanCount starts at 1, the cell starts enabled, visible and unlocked, and bounds start
     * cleared.
     */
    public ReportCell(final String label, final String fieldName, final String rowName) {
        this.label = "";
        this.alias = "";
        this.pattern = "";
        this.fieldName = "";
        this.tag = "";
        this.note = "";
        this.rowName = "";
        this.columnName = "";
        this.bounds = new RectBox();
        this.format = new FontAttr();
        this.label = label;
        this.fieldName = fieldName;
        this.rowName = rowName;
        this.spanCount = 1;
        this.enabled = true;
        this.hidden = false;
        this.locked = false;
        this.bounds.clear();
    }

    public ReportCell() {
        this("", "", "");
    }

    /**
     * bounds gets its own RectBox, and format is a fresh FontAttr merged from the source's, so
     * changing the copy's geometry or format leaves the source untouched.
     */
    public ReportCell(final ReportCell reportCell) {
        super(reportCell);
        this.label = "";
        this.alias = "";
        this.pattern = "";
        this.fieldName = "";
        this.tag = "";
        this.note = "";
        this.rowName = "";
        this.columnName = "";
        this.bounds = new RectBox();
        this.format = new FontAttr();
        this.label = reportCell.label;
        this.fieldName = reportCell.fieldName;
        this.alias = reportCell.alias;
        this.pattern = reportCell.pattern;
        this.tag = reportCell.tag;
        this.note = reportCell.note;
        this.index = reportCell.index;
        this.spanCount = reportCell.spanCount;
        this.rowName = reportCell.rowName;
        this.columnName = reportCell.columnName;
        this.bounds = new RectBox(reportCell.bounds);
        this.format.mergeFrom(reportCell.format);
        this.enabled = reportCell.enabled;
        this.hidden = reportCell.hidden;
        this.locked = reportCell.locked;
    }

    public RectBox getBounds() {
        return this.bounds;
    }

    /**
     * Returns a new 10 by 10 step box and leaves this cell's bounds unchanged. After shifting by
     * point, the box ends 4 steps left of the shifted right edge and starts 6 steps above the
     * vertical centre. Example with step 2, shifted right edge 100 and centre y 50: left 72, right
     * 92, top 38, bottom 58.
     */
    public RectBox computeBounds(final Point2 point) {
        final int step = GridView.getStep();
        final RectBox bounds = new RectBox(this.bounds);
        bounds.offsetByPoint(point);
        bounds.setLeft(bounds.getRight() - step * 14);
        bounds.setRight(bounds.getLeft() + step * 10);
        bounds.setTop(bounds.center().getY() - step * 6);
        bounds.setBottom(bounds.getTop() + step * 10);
        return bounds;
    }

    public static void clearItems(final CObArray items) {
        for (int i = 0; i < items.getCount(); ++i) {
            // elements are only type-checked here; the array drops them below
            final ReportCell cell = (ReportCell) items.getAt(i);
        }
        items.reset();
    }

    /**
     * target is emptied first, so it ends with exactly one copy per source element, in order;
     * every source element must be a ReportCell.
     */
    public static void copyItems(final CObArray source, final CObArray target) {
        clearItems(target);
        for (int i = 0; i < source.getCount(); ++i) {
            target.appendElement(new ReportCell((ReportCell) source.get(i)));
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVisible() {
        return !this.hidden;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * With a null or empty key, the line leaves out the field and row names; hidden is written as
     * 1 or 0. Example: label A, span 1, index 3, visible, column C gives A,1,3,0,C; and with key
     * k, field f and row r it gives k=A,f,r,1,3,0,C;.
     */
    public String toProfileLine(final String key) {
        if (key == null || StringUtil.isEmptyString(key)) {
            return String.format("%s,%d,%d,%d,%s;", this.label, this.spanCount, this.index, this.hidden ? 1 : 0, this.columnName);
        }
        return String.format("%s=%s,%s,%s,%d,%d,%d,%s;", key, this.label, this.fieldName, this.rowName, this.spanCount, this.index, this.hidden ? 1 : 0, this.columnName);
    }
}
