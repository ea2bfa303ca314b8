/*
 * Implements a grid control, type code 58, that shows a month as a 7 by 7 grid of LayoutRun cells.
 * buildCells creates the cells, stamps day keys on the body rows and fills them with annotations
 * from the attached SelectQuery; ensureLayout sizes the cells and places their annotations;
 * drawIfVisible paints the lines, selection fills and cell content. The selection is a rectangle
 * of row and column keys held in anchorRow/focusRow and anchorCol/focusCol, which touch handling,
 * searches, the '@' properties and the styling setters read or write. The cells array is flat and
 * indexed row * colCount() + col, and needsLayout marks when positions must be recomputed. Edits,
 * moves and deletes depend on the edit window's mode and on the blocks the MacroScript listener
 * holds, and the listener also receives the control's events.
 */
package app.grid;

import app.common.GridView;
import app.common.Timestamp;
import app.draw.ActionContext;
import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.geom.Point2;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.query.ColorTable;
import app.query.FontAttr;
import app.query.GlyphCache;
import app.query.HolidayCalendar;
import app.query.MacroScript;
import app.query.QualifiedRange;
import app.query.QuerySync;
import app.query.RunTable;
import app.text.NoOpHooks;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.ui.BusyCursor;
import app.view2.SelectQuery;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import drawing.ShapePath;
import java.util.Objects;

public class GridControl extends ControlBase {

    /**
     * Padding for annotation layout: posX is the horizontal inset of each annotation and posY the
     * gap above and between annotation lines. The copy constructor shares the source's instance
     * rather than making a new one.
     */
    public Point2 size = new Point2();
    public CStringArray names = new CStringArray();
    /**
     * Flat list of cells in row-major order. Cell (row, col) sits at index row * colCount() + col,
     * so rowCount() and colCount() must still match the shape buildCells created.
     */
    public CObArray cells = new CObArray();
    public final int headerRows = 1;
    public final int headerCols = 2;
    /**
     * anchorRow and focusRow are the two ends of the selected row-key range, in either order;
     * findValueAt and the first and last key getters take the min and max of them.
     */
    public int anchorRow;
    public int focusRow;
    /**
     * Column-key ends of the selection, used the same way as the row pair; in row mode every day
     * cell has column key 0.
     */
    public int anchorCol;
    public int focusCol;
    /**
     * Month key as YYYYMM, which buildCells turns into the first shown day. Dividing a YYYYMMDD
     * key by 100 drops the day digits and gives this form.
     */
    public int pageSize;
    /**
     * Style bits: setStyleFlags merges into them, and buildCells copies them into each new cell's
     * mode.
     */
    public int flags;
    /**
     * Default font for annotations: ensureLayout gives it to annotations without a style,
     * readFontAttr reports it and applyFontAttr changes its fields in place.
     */
    public FontAttr format;
    /**
     * May be null. The insert, delete and modify gates and runQueries test for its blocks 4, 3, 30
     * and 60, while getScript turns a null listener into a NullPointerException.
     */
    public MacroScript listener;
    /**
     * Source of the annotations and of the search rows. It may be null, and the query-backed
     * methods then return false, 0 or an empty VData.
     */
    public SelectQuery query;
    /**
     * Set by pickAnnotation when the point falls on a cell's more marker; property 583 reports it.
     */
    public boolean dirty;
    /**
     * Set true to make ensureLayout recompute. ensureLayout clears it before its early returns, so
     * a grid too small to lay out is not retried until relayout sets it again.
     */
    public boolean needsLayout;
    /**
     * Vertical shift for body rows: applyIndent moves their rects up by this many units, converted
     * through GridView.toDevicePixels; 0 turns the shift off.
     */
    public int indent;
    /**
     * Cursor of the selected annotation, which buildCells sets to the query row index; -1 means
     * none. getProperty reads query values at this row.
     */
    public int selIndex;

    /**
     * Copies the selection keys, flags, listener and query, while dirty, needsLayout, indent and
     * selIndex restart as for a fresh control. format and size are the same objects as the
     * source's, so applyFontAttr on either control changes the font of both.
     */
    public GridControl(GridControl obj)
    {
        super(obj);
        this.anchorRow = obj.anchorRow;
        this.focusRow = obj.focusRow;
        this.anchorCol = obj.anchorCol;
        this.focusCol = obj.focusCol;
        this.pageSize = obj.pageSize;
        this.flags = obj.flags;
        this.format = obj.format;
        this.size = obj.size;
        this.listener = obj.listener;
        this.query = obj.query;
        this.dirty = false;
        this.needsLayout = true;
        this.indent = 0;
        this.selIndex = -1;
        this.names.assignFrom(obj.names);
        // Each cell goes through LayoutRun's copy constructor, so the two controls do not share
        // cell objects even though they share the query.
        for (int i = 0; i < obj.cells.getCount(); i++) {
            LayoutRun cell = new LayoutRun((LayoutRun) obj.cells.getAt(i));
            this.cells.appendElement(cell);
        }
    }

    /**
     * Forwards the record to the query and does nothing without one.
     */
    @Override
    public void fillValues(int pos, QualifiedRange record, VArray values)
    {
        if (this.query != null) this.query.addRecord(pos, record, values);
    }

    /**
     * With no query, executeAction runs first and its false result ends the call with false; with
     * a query, writeFile does the work and its result is returned.
     */
    @Override
    public boolean onActionEnd(ActionContext ctx, int formatId, String group)
    {
        if (this.query == null && !executeAction()) {
            return false;
        }
        return this.query.writeFile(ctx, formatId, group, getEditWnd());
    }

    /**
     * Insert needs an enabled and active control, the edit window in mode 9 (the mode finishEdit
     * returns to) and a listener holding block 4. canDelete and canModify follow the same pattern
     * with blocks 3 and 30.
     */
    @Override
    public boolean canInsert()
    {
        if (!isEnabled()) return false;
        if (!isActive()) return false;
        if (getEditWnd().GetMode() != 9) return false;
        return (this.listener != null) && (this.listener.hasBlock(4));
    }

    /**
     * Replaces the query's SQL, runs the listener's block-60 commands, posts event 26 and reloads
     * the cells. Null text or SQL the query rejects returns false with no reload.
     */
    @Override
    public boolean setValueText(String sql)
    {
        if (sql == null) return false;
        // Called for its null check: a control without a listener throws here, before the SQL is
        // touched.
        getScript();
        if (this.query == null) {
            getEditWnd();
            throw null;
        }
        if (!this.query.setSql(sql, (String) null)) return false;
        runQueries();
        if (this.listener != null) this.listener.postEvent(this, 26, false);
        reload();
        return true;
    }

    /**
     * Computes every cell's extent and its annotations' bounds only when needsLayout is set, and
     * builds the cells first when the list is empty.
     */
    public void ensureLayout(CanvasDrawer pt)
    {
        if (!this.needsLayout) return;
        this.needsLayout = false;
        if (this.cells.getCount() < 1) {
            buildCells();
        }
        int rows = rowCount();
        int cols = colCount();
        // A grid with fewer than two rows or columns keeps its old extents.
        if ((rows < 2) || (cols < 2)) return;

        if (hasHeaderRow()) {
            if (rows < 3) return;
        }

        int border = GridView.toDevicePixels(1);
        RectBox rc = getRectCopy();
        // Rows share the control's height and columns its width. In a cell the annotations take a
        // line each, size in from its edges; one that would pass the cell's bottom, and those after
        // it, stay unplaced, and the more marker (11 device pixels, ButtonImages.drawMore) takes the
        // cell's bottom right corner (clip).
        int rowHeight = rc.height() / rows;
        // Integer division: a 700 by 350 rect with 7 rows and 7 columns gives cells 100 wide and
        // 50 tall, and any remainder pixels stay unused at the right and bottom.
        int colWidth = rc.width() / cols;
        for (int i = 0; i < this.cells.getCount(); i++) {
            LayoutRun cell = (LayoutRun) this.cells.getAt(i);
            // Index i maps to column i % cols and row i / cols, the same row-major order
            // buildCells uses; with 7 columns, index 9 is row 1, column 2.
            int left = rc.getLeft() + (i % cols) * colWidth;
            int top = rc.getTop() + (i / cols) * rowHeight;
            cell.extent = new RectBox(left, top, left + colWidth, top + rowHeight);
            // clip must start empty on each pass, because a non-empty clip is what stops later
            // annotations of the cell from being placed.
            cell.clip.clear();
            // y is relative to the cell's top and starts one posY gap down.
            int y = this.size.posY;
            for (int k = 0; k < cell.items.getCount(); k++) {
                Annotation ann = (Annotation) cell.items.getAt(k);
                if (ann == null) continue;
                // An annotation without a font of its own (setFontAttr) takes the control's.
                if (ann.style == null) ann.style = new FontAttr(this.format);
                // Only the measured height (posY) is used; the width of the text does not affect
                // placement.
                int height = GlyphCache.getDefault(ann.style.fontId, ann.style.fontSize, ann.style.styleFlags).measure(ann.getText()).posY;
                // Reset first, so a skipped annotation ends with fresh empty bounds rather than
                // those of an earlier layout.
                ann.bounds = new RectBox();
                if (!cell.clip.empty()) continue;
                // With posY 2, rowHeight 50 and 14-pixel lines, lines start at 2, 18 and 34. A
                // fourth line would start at 50 and end at 64, past 50, so the cell gets the
                // marker instead.
                if (y + height > rowHeight) {
                    // Unlike annotation bounds, the marker rect is in control coordinates rather
                    // than relative to the cell.
                    cell.clip = new RectBox(left + colWidth - border * 11, top + rowHeight - border * 11, left + colWidth, top + rowHeight);
                    continue;
                }
                // Bounds are relative to the cell: inset posX from the left, and ending posX
                // before the column width. pickAnnotation offsets them by the cell's top-left
                // before testing.
                ann.bounds = new RectBox(this.size.posX, y, colWidth - this.size.posX, y + height);
                y += height + this.size.posY;
            }
        }
    }

    /**
     * Also gates deleteCurrent, moveRowUp and moveRowDown.
     */
    @Override
    public boolean canDelete()
    {
        if (!isEnabled()) return false;
        if (!isActive()) return false;
        if (getEditWnd().GetMode() != 9) return false;
        return (this.listener != null) && (this.listener.hasBlock(3));
    }

    /**
     * Detaches the query from the edit window and drops it, refreshing it first if it is ready.
     * Afterwards the query-backed methods behave as for a control without a query.
     */
    @Override
    public void release()
    {
        if (this.query == null) return;
        if (this.query.isReady()) this.query.refresh();
        getEditWnd().RemoveRunSql(this.query);
        this.query = null;
    }

    /**
     * Stores the annotation cursor with no range check and no redraw; property 352 writes through
     * here.
     */
    @Override
    public void setSelection(int index)
    {
        this.selIndex = index;
    }

    /**
     * Resets every cell, then, when align is true, lines the cells up. In grouped grids the
     * annotation lists are padded; header cells take geometry and anchor from their left
     * neighbour, body cells from the cell above, and cells left with an anchor get a final
     * reset(false). Property 408 calls it.
     */
    public void arrangeCells(boolean align)
    {
        for (int i = 0; i < this.cells.getLastIndex(); i++) {
            LayoutRun cell = (LayoutRun) this.cells.getAt(i);
            if (cell != null) cell.resetAll();
        }
        // Without alignment, only a redraw is requested after the resets.
        if (!align) {
            invalidateOwner();
            return;
        }
        int rows = rowCount();
        int cols = colCount();
        if (isGrouped()) {
            // Pad the annotation lists of each column so that linked annotations line up across rows
            for (int col = 1; col < cols; col++) {
                int rowOffset = hasHeaderRow() ? 2 : 1;
                CObArray lines = new CObArray();
                // Collects, without duplicates, the next annotations of the body cells in this
                // column; each one is a line to bring to the same index in every row.
                for (int row = rowOffset; row < rows; row++) {
                    LayoutRun cell = (LayoutRun) this.cells.getAt(row * cols + col);
                    if (!hasContent(cell)) continue;
                    CObArray annotations = cell.items;
                    for (int k = 0; k < annotations.getCount(); k++) {
                        Annotation ann = (Annotation) annotations.getAt(k);
                        if (ann == null) continue;
                        Annotation next = ann.next;
                        if ((next != null) && (TextHelper.indexOf(lines, next) < 0)) {
                            lines.appendElement(ann.next);
                        }
                    }
                }

                // First pass: count becomes the largest index at which any row holds this line,
                // either the line itself or an annotation whose next is the line.
                for (int n = 0; n < lines.getCount(); n++) {
                    Annotation line = (Annotation) lines.getAt(n);
                    int count = 0;
                    for (int r = rowOffset; r < rows; r++) {
                        LayoutRun cell = (LayoutRun) this.cells.getAt(r * cols + col);
                        if (!hasContent(cell)) continue;
                        CObArray annotations = cell.items;
                        int k;
                        for (k = 0; k < annotations.getCount(); k++) {
                            Annotation other = (Annotation) annotations.getAt(k);
                            if ((other != null) && ((other == line) || (other.next == line))) break;
                        }
                        // If the line sits at index 1 in one row and at 3 in another, count ends
                        // at 3.
                        if ((k < annotations.getCount()) && (k > count)) count = k;
                    }

                    // Inserts placeholder annotations, built from the cell's left and top with
                    // zero size, before the match until it reaches index count. This pushes the
                    // line down to the same index in every row that has it.
                    for (int r = rowOffset; r < rows; r++) {
                        LayoutRun cell = (LayoutRun) this.cells.getAt(r * cols + col);
                        if (!hasContent(cell)) continue;
                        CObArray annotations = cell.items;
                        for (int k = 0; k < annotations.getCount(); k++) {
                            Annotation other = (Annotation) annotations.getAt(k);
                            if ((other == null) || ((other != line) && (other.next != line))) continue;
                            for (; k < count; k++) {
                                Annotation nv = new Annotation(cell.left, cell.top, 0, 0);
                                cell.items.insertAt(k, nv);
                            }
                            break;
                        }
                    }
                }

                // Second pass pads the tails: count becomes the longest list among the rows that
                // hold the line, and shorter lists get placeholders appended until all have that
                // length.
                for (int n = 0; n < lines.getCount(); n++) {
                    Annotation line = (Annotation) lines.getAt(n);
                    int count = 0;
                    for (int r = rowOffset; r < rows; r++) {
                        LayoutRun cell = (LayoutRun) this.cells.getAt(r * cols + col);
                        if (!hasContent(cell)) continue;
                        CObArray annotations = cell.items;
                        int k;
                        for (k = 0; k < annotations.getCount(); k++) {
                            Annotation other = (Annotation) annotations.getAt(k);
                            if ((other != null) && ((other == line) || (other.next == line))) break;
                        }
                        if ((k < annotations.getCount()) && (annotations.getCount() > count)) count = annotations.getCount();
                    }

                    for (int r = rowOffset; r < rows; r++) {
                        LayoutRun cell = (LayoutRun) this.cells.getAt(r * cols + col);
                        if (!hasContent(cell)) continue;
                        CObArray annotations = cell.items;
                        for (int k = 0; k < annotations.getCount(); k++) {
                            Annotation other = (Annotation) annotations.getAt(k);
                            if ((other == null) || ((other != line) && (other.next != line))) continue;
                            for (int i3 = annotations.getCount(); i3 < count; i3++) {
                                Annotation nv = new Annotation(cell.left, cell.top, 0, 0);
                                cell.items.appendElement(nv);
                            }
                            break;
                        }
                    }
                }
            }
        }
        if ((isRowMode() || hasHeaderRow()) && (hasHeaderRow() || 1 < rows)) {
            throw null;
        }
        if (isRowMode()) {
            throw null;
        }
        // Header cells are processed left to right, so a run of cells with content chains
        // geometry, and then anchors, from its first cell onward.
        if (hasHeaderRow()) {
            int last = cols - 1;
            for (int col = 1; col < last; col++) {
                LayoutRun left = (LayoutRun) this.cells.getAt(cols + col);
                LayoutRun right = (LayoutRun) this.cells.getAt(cols + col + 1);
                if (hasContent(left) && hasContent(right)) right.copyGeometry(left, false);
            }
            for (int col = 1; col < last; col++) {
                LayoutRun left = (LayoutRun) this.cells.getAt(cols + col);
                LayoutRun right = (LayoutRun) this.cells.getAt(cols + col + 1);
                if (hasContent(left) && hasContent(right)) right.inheritAnchor(left, true);
            }
        }

        // Body cells copy geometry from the cell above, top to bottom, skipping any pair where
        // either cell has no content. All geometry is copied before the next loop inherits any
        // anchor.
        for (int col = 1; col < cols; col++) {
            int rowOffset = hasHeaderRow() ? 2 : 1;
            for (int row = rowOffset; row < rows - 1; row++) {
                LayoutRun upper = (LayoutRun) this.cells.getAt(row * cols + col);
                LayoutRun lower = (LayoutRun) this.cells.getAt((row + 1) * cols + col);
                if (!hasContent(upper) || !hasContent(lower)) continue;
                lower.copyGeometry(upper, true);
            }
        }

        for (int col = 1; col < cols; col++) {
            int rowOffset = hasHeaderRow() ? 2 : 1;
            for (int row = rowOffset; row < rows - 1; row++) {
                LayoutRun upper = (LayoutRun) this.cells.getAt(row * cols + col);
                LayoutRun lower = (LayoutRun) this.cells.getAt((row + 1) * cols + col);
                if (!hasContent(upper) || !hasContent(lower)) continue;
                lower.inheritAnchor(upper, true);
            }
        }

        // After both inheritance passes, each cell that ended up with an anchor is reset once more
        // with false.
        for (int i = 0; i < this.cells.getCount(); i++) {
            LayoutRun cell = (LayoutRun) this.cells.getAt(i);
            if ((cell != null) && (cell.hasAnchor())) cell.reset(false);
        }

        invalidateOwner();
    }

    /**
     * Starts both row keys on today's YYYYMMDD key and pageSize on today's month, with no listener
     * or query. The first ensureLayout builds the cells because the list is still empty.
     */
    public GridControl(Context2 ctx)
    {
        super(ctx);
        // Start on the current date key
        Timestamp now = Timestamp.now();
        // Packs year, month and day as decimal digits: year * 10000 + month * 100 + day.
        int today = now.year() * 10000 + now.month() * 100 + now.dayOfMonth();
        this.focusRow = today;
        this.anchorRow = today;
        this.focusCol = 0;
        this.anchorCol = 0;
        // Integer division drops the two day digits, leaving the YYYYMM month key.
        this.pageSize = today / 100;
        this.flags = 5;
        this.size.posX = this.size.posY = GridView.toDevicePixels(2);
        this.listener = null;
        this.query = null;
        this.dirty = false;
        this.needsLayout = true;
        this.indent = 0;
        this.selIndex = -1;
    }

    /**
     * True only for an enabled, active control whose layoutRect contains the point.
     */
    @Override
    public boolean hitTest(app.common.Point2 pt)
    {
        if (isEnabled() && isActive()) {
            if (!isActive()) return false;
            if (layoutRect.containsPoint(pt)) return true;
        }
        return false;
    }

    /**
     * Searches by keys, not by grid position: width holds the row key and height the column key.
     * Returns the first match in index order, or null; in row mode findCell(day, 0) finds the cell
     * of that day.
     */
    public LayoutRun findCell(int row, int col)
    {
        for (int i = 0; i < this.cells.getCount(); i++) {
            LayoutRun result = (LayoutRun) this.cells.getAt(i);
            if ((result != null) && (result.width == row) && (result.height == col)) return result;
        }
        return null;
    }

    @Override
    public String getDisplayText(String text)
    {
        throw null;
    }

    /**
     * Draws in layers: first the base control; then, inside a clip of the content rect, grid
     * lines, selection and background fills and each cell's own painting; then, after that clip is
     * undone, the header separator and borders in style mode 5. Layout and the query sync happen
     * lazily, after the clip is set.
     */
    @Override
    public void drawIfVisible(CanvasDrawer pt, RectBox rect)
    {
        // An enabled control that is not visible by default draws nothing, while a disabled one
        // still draws.
        if (isEnabled() && !isVisibleDefault()) {
            return;
        }
        RectBox rcContent = getBoundsFor(pt);
        int firstRow = 1;
        int border = GridView.toDevicePixels(1);
        // With a dirty rect, drawing is skipped when the content rect grown by four borders on
        // each side misses it; a null rect draws everything.
        if (rect != null) {
            RectBox boundsRect = new RectBox(rcContent);
            int margin = border * 4;
            boundsRect.inflate(margin, margin);
            if (!boundsRect.intersectWith(boundsRect, rect)) return;
        }
        super.drawIfVisible(pt, rect);
        ShapePath path = new ShapePath();
        RectBox clipRect = new RectBox(rcContent);
        // The clip is grown by one border on the right and bottom so the outer edge stroke stays
        // visible. getCornerRadius() is used as the corner radius on both axes.
        if (isAlignOn()) {
            clipRect.growRight(border);
            clipRect.growBottom(border);
            int radius = getCornerRadius();
            Point2 corner = new Point2(radius, radius);
            if (!path.addRoundRectRegion(clipRect.getLeft(), clipRect.getTop(), clipRect.getRight(), clipRect.getBottom(), corner.posX, corner.posX)) return;
        } else if (!path.addRectRegion(clipRect)) {
            return;
        }
        pt.saveState();
        pt.clipPath(path);
        ensureLayout(pt);
        QuerySync.sync(getEditWnd());
        int rows = rowCount();
        int cols = colCount();
        if (hasHeaderRow()) {
            firstRow = 2;
        }
        // r is the y at which the body starts: layoutRect's top plus the heights of the rows above
        // firstRow, as computeOffset sums them.
        int r = computeOffset(firstRow);
        LayoutConstants.beginClip(pt);
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                LayoutRun cell = (LayoutRun) this.cells.getAt(i * cols + j);
                if (cell == null) continue;
                RectBox rcCell = applyIndent(cell, cell.extent);
                // Body cells that applyIndent has moved above the body start are clipped to start
                // at r, so they do not draw over the rows above it.
                if ((i >= firstRow) && (rcCell.getTop() < r)) rcCell.setTop(r);
                if (rcCell.getBottom() > layoutRect.getBottom()) rcCell.setBottom(layoutRect.getBottom());
                // Line along the top edge for rows after the first. For a body cell it is drawn
                // only when the clipped top is at or below r, and an anchored cell gets it only
                // outside table mode.
                if ((i > 0) && ((i < firstRow) || (rcCell.getTop() >= r)) && ((!cell.hasAnchor()) || (!isTableMode()))) {
                    pt.movePen(rcCell.getLeft(), rcCell.getTop());
                    pt.moveTo(rcCell.getRight(), rcCell.getTop());
                }
                // Line along the left edge for columns after the first, when the cell still has
                // height after clipping. An anchored cell gets it only outside row mode and when
                // it is not spanned.
                if ((j > 0) && (rcCell.getBottom() > rcCell.getTop()) && ((!cell.hasAnchor()) || ((!isRowMode()) && (!isSpanned(cell))))) {
                    pt.movePen(rcCell.getLeft(), rcCell.getTop());
                    pt.moveTo(rcCell.getLeft(), rcCell.getBottom());
                }
            }
        }
        LayoutConstants.endClip(pt);

        // Fill pass: the selection colour from findValueAt wins, then the cell's stamp set by
        // setBackground; a zero colour means no fill.
        for (int i = 0; i < this.cells.getCount(); i++) {
            LayoutRun cell = (LayoutRun) this.cells.getAt(i);
            if (cell == null) continue;
            long color = findValueAt(cell.width, cell.height);
            if (color == 0L) color = cell.stamp;
            if (color == 0L) continue;
            // A copy: applyIndent and the moves below change the rect they are given.
            RectBox rcCell = applyIndent(cell, new RectBox(cell.extent));
            // These two shifts use the same anchor conditions that decide the left and top lines
            // above, so fills are moved only where a line was drawn.
            if ((!cell.hasAnchor()) || ((!isRowMode()) && (!isSpanned(cell)))) rcCell.moveLeft(border);
            if ((!cell.hasAnchor()) || (!isTableMode())) rcCell.moveTop(border);
            // cell.left is compared with firstRow here, acting as the cell's grid row.
            if (cell.left >= firstRow) {
                int minTop = r + border;
                if (rcCell.getTop() < minTop) rcCell.setTop(minTop);
            }
            if (rcCell.getBottom() > layoutRect.getBottom()) rcCell.setBottom(layoutRect.getBottom());
            if (rcCell.getTop() < rcCell.getBottom()) pt.fillRectWithColor(rcCell, ColorTable.resolveColor(color));
        }

        // Each cell paints its own annotations, given this control and the dirty rect.
        for (int i = 0; i < this.cells.getCount(); i++) {
            LayoutRun cell = (LayoutRun) this.cells.getAt(i);
            if (cell == null) continue;
            cell.paint(this, pt, rect);
        }

        // Restores the state saved before clipping, so the separator and the borders below are not
        // cut by the content clip.
        pt.restoreSavedState(-1);
        pt.backupState();
        pt.setStyleMode(5);
        LayoutConstants.beginClip(pt);
        // Separator one border above the body start, across the full content width.
        if (hasHeaderRow()) {
            int left = rcContent.getLeft();
            int y = r - border;
            pt.movePen(left, y);
            pt.moveTo(rcContent.getRight(), y);
        }
        drawBorders(pt, rcContent);
        LayoutConstants.endClip(pt);
        pt.restoreStateBackup();
    }

    /**
     * Accepts any text while the control is active; the text itself is not examined.
     */
    @Override
    public boolean isValidValue(String text)
    {
        return isActive();
    }

    /**
     * Moves the selection's focus to the cell under the point during a touch edit (mode 8).
     * Returning true without moving the focus means the point was taken but refused.
     */
    @Override
    public boolean selectCellAt(app.common.Point2 pt)
    {
        if (!hitTest(pt)) return false;
        if (getEditWnd().GetMode() != 8) return false;
        LayoutRun selected = findCellAt(pt);
        // A cell whose row key is 0 cannot be selected.
        if ((selected == null) || (selected.width == 0)) {
            return false;
        }
        if (hasHeaderRow()) {
            int anchorCol = this.anchorCol;
            // With a header row, the anchor and the touched cell must be on the same side of zero
            // in their column keys.
            if ((anchorCol < 0) && (selected.height >= 0)) return true;
            if ((anchorCol >= 0) && (selected.height < 0)) return true;
        }
        // Outside row mode, an unspanned cell can be focused only on the anchor's row key.
        if ((!isRowMode()) && (!isSpanned(selected)) && (selected.width != this.anchorRow)) {
            return true;
        }
        this.focusRow = selected.width;
        this.focusCol = selected.height;
        invalidateOwner();
        return true;
    }

    /**
     * Stores the cursor of the annotation under the point in selIndex. If the point is on a cell's
     * more marker, dirty is set and false is returned without testing any annotation.
     */
    public boolean pickAnnotation(app.common.Point2 pt)
    {
        this.selIndex = -1;
        this.dirty = false;
        for (int i = 0; i < this.cells.getCount(); i++) {
            LayoutRun cell = (LayoutRun) this.cells.getAt(i);
            if (hasContent(cell) && applyIndent(cell, cell.clip).containsPoint(pt)) {
                this.dirty = true;
                return false;
            }
        }
        // Cells are scanned from the last index down, so where hit rects overlap, the later cell
        // wins.
        for (int i = this.cells.getLastIndex(); i >= 0; i--) {
            LayoutRun cell = (LayoutRun) this.cells.getAt(i);
            if (!hasContent(cell)) continue;
            CObArray annotations = cell.items;
            for (int k = 0; k < annotations.getCount(); k++) {
                Annotation ann = (Annotation) annotations.getAt(k);
                // Annotations with a negative cursor, such as the placeholders arrangeCells
                // inserts, cannot be picked.
                if ((ann == null) || (ann.cursor < 0)) continue;
                RectBox annRect = new RectBox(ann.bounds);
                annRect.offsetByPoint(cell.extent.topLeft());
                // cellRect with the annotation's index gives the cell's area extended over the
                // cells that continue it. The hit rect is intersected with it, so text that runs
                // past that area cannot be hit.
                RectBox spanRect = cellRect(cell, k);
                RectBox hitRect = applyIndent(cell, annRect);
                if (hitRect.intersectWith(hitRect, applyIndent(cell, spanRect)) && hitRect.containsPoint(pt)) {
                    this.selIndex = ann.cursor;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void rebuild(boolean all)
    {
        throw null;
    }

    @Override
    public boolean setStyleFlags(int flags)
    {
        // Keep the current alignment and style bits when the new value has none of them
        if ((flags & 0x43) == 0) {
            flags |= this.flags & 0x43;
        }
        // With old flags 0x05 and new 0x80: 0x80 has no 0x43 bits, so 0x01 is carried over, giving
        // 0x81. 0x81 has an 0x8c bit, so the old 0x04 is not added and the result is 0x81.
        this.flags = (flags & 0x8c) == 0 ? flags | this.flags & 0x8c : flags;
        return true;
    }

    /**
     * Runs a parameterised query when the query is ready, using getTableName() when table is
     * empty.
     */
    @Override
    public boolean queryList(String table, int column, int mode, CStringArray values)
    {
        String name = StringUtil.isEmptyString(table) ? getTableName() : table;
        if ((this.query != null) && (this.query.isReady())) {
            return this.query.runWithParams(getEditWnd(), name, column, mode, values);
        }
        // Without a ready query, the run-table object for the table argument as given is released,
        // and the call fails.
        RunTable.releaseObject(mode, table, getEditWnd());
        return false;
    }

    /**
     * Finds the cell keyed (row, col) and walks from it through a run of anchored cells; an
     * unanchored match is returned at once, and null if no cell has the keys. dir < 0 walks back,
     * left in row mode and up otherwise, returning the first unanchored cell met as the run's
     * start. dir > 0 walks forward and stops before an unanchored or empty cell, returning the
     * run's last cell; dir 0 returns the found cell.
     */
    public LayoutRun findNextCell(int row, int col, int dir)
    {
        int rows = rowCount();
        int cols = colCount();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                LayoutRun result = (LayoutRun) this.cells.getAt(r * cols + c);
                if ((!hasContent(result)) || (result.width != row) || (result.height != col)) continue;
                if (!result.hasAnchor()) return result;
                if (dir < 0) {
                    if (isRowMode()) {
                        for (int i = c - 1; i >= 0; i--) {
                            LayoutRun cell = (LayoutRun) this.cells.getAt(r * cols + i);
                            if (!hasContent(cell)) return result;
                            if (!cell.hasAnchor()) return cell;
                            result = cell;
                        }
                        return result;
                    }
                    // The upward walk stops above row 0, so row 0 is never returned from here.
                    for (int i = r - 1; i > 0; i--) {
                        LayoutRun cell = (LayoutRun) this.cells.getAt(i * cols + c);
                        if (!hasContent(cell)) return result;
                        if (!cell.hasAnchor()) return cell;
                        result = cell;
                    }
                    return result;
                }
                if (dir > 0) {
                    if (isRowMode()) {
                        for (int i = c + 1; i < cols; i++) {
                            LayoutRun cell = (LayoutRun) this.cells.getAt(r * cols + i);
                            if ((!hasContent(cell)) || (!cell.hasAnchor())) return result;
                            result = cell;
                        }
                        return result;
                    }
                    for (int i = r + 1; i < rows; i++) {
                        LayoutRun cell = (LayoutRun) this.cells.getAt(i * cols + c);
                        if ((!hasContent(cell)) || (!cell.hasAnchor())) return result;
                        result = cell;
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Moves the whole selection to the cell holding the annotation whose cursor is id, populates
     * the query's window and raises event 32. When no annotation has that cursor, nothing changes
     * and false is returned.
     */
    public boolean selectAnnotation(int id, boolean keepSelection)
    {
        int i;
        for (i = 0; i < this.cells.getCount(); i++) {
            LayoutRun cell = (LayoutRun) this.cells.getAt(i);
            if (!hasContent(cell)) continue;
            CObArray annotations = cell.items;
            int k;
            for (k = 0; k < annotations.getCount(); k++) {
                Annotation ann = (Annotation) annotations.getAt(k);
                if ((ann != null) && (ann.cursor == id)) {
                    this.anchorRow = this.focusRow = cell.width;
                    this.anchorCol = this.focusCol = cell.height;
                    break;
                }
            }
            // k below the count means the inner loop broke on a match, which ends the outer search
            // as well.
            if (k < annotations.getCount()) break;
        }
        if (i >= this.cells.getCount()) return false;
        invalidateOwner();
        if (this.query != null) this.query.populateWindow(getEditWnd());
        raiseEvent(32);
        return true;
    }

    /**
     * Both moves are gated by canDelete. They fire listener event 17 or 18 and raise 30 or 3
     * only if the listener accepts.
     */
    @Override
    public boolean moveRowUp(boolean move)
    {
        if (!canDelete()) return false;
        if (this.listener == null) return false;
        if (!this.listener.fireEvent(this, 17)) return false;
        return raiseEvent(30);
    }

    @Override
    public boolean moveRowDown(boolean move)
    {
        if (!canDelete()) return false;
        if (this.listener == null) return false;
        if (!this.listener.fireEvent(this, 18)) return false;
        return raiseEvent(3);
    }

    /**
     * Trims the text and runs it as a filter from the start of the query. An empty filter or a
     * missing query gives false.
     */
    @Override
    public boolean applyFilter(String text)
    {
        if (this.query == null) return false;
        String filter = TextUtils2.trimDefault(text);
        if (StringUtil.isEmptyString(filter)) return false;
        // The cursor is saved because rewind and runFilter move it.
        int cursor = this.query.currentRow;
        this.query.rewind();
        boolean found = this.query.runFilter(getEditWnd(), filter);
        // Restore the previous cursor while it is still in range
        if (cursor < this.query.rowCount) this.query.currentRow = cursor;
        return found;
    }

    /**
     * Writes the query as XML, and fails without a query.
     */
    @Override
    public boolean onAction(ActionContext ctx, int formatId, String group)
    {
        if (this.query == null) {
            return false;
        }
        return this.query.writeXml(ctx, formatId, group, getEditWnd());
    }

    /**
     * A cell has content when its row key is non-zero and it holds at least one annotation; the
     * layout, search and hit-test loops skip cells that fail this.
     */
    public boolean hasContent(LayoutRun cell)
    {
        return (cell != null) && (cell.width != 0) && (cell.items.getCount() > 0);
    }

    /**
     * Begins a touch edit: collapses the selection to the touched cell, picks the annotation under
     * the point, makes this control the window's current object and switches the window to mode 8,
     * which selectCellAt requires.
     */
    @Override
    public boolean startEditAt(app.common.Point2 pt)
    {
        if (!hitTest(pt)) return false;
        LayoutRun selected = findCellAt(pt);
        if ((selected == null) || (selected.width == 0)) {
            return false;
        }
        this.focusRow = selected.width;
        this.anchorRow = selected.width;
        this.anchorCol = this.focusCol = selected.height;
        invalidateOwner();
        pickAnnotation(pt);
        getEditWnd().SetCurObj(this);
        getEditWnd().SetMode(8);
        return true;
    }

    /**
     * Extends the selection to the release point, then moves the window from mode 8 to mode 9.
     * Event 32 is raised only when selectCellAt returned true, but the method returns true either
     * way.
     */
    @Override
    public boolean finishEdit(app.common.Point2 pt)
    {
        boolean selected = selectCellAt(pt);
        if (getEditWnd().GetMode() == 8) {
            getEditWnd().SetMode(9);
        }
        if (selected) raiseEvent(32);
        return true;
    }

    /**
     * The window hands a type 58 control the press (EditInputHandler.handlePress) and the release:
     * they start and finish the edit at the touched cell.
     */
    @Override
    public boolean onTouchDown(app.common.Point2 pt)
    {
        return startEditAt(pt);
    }

    @Override
    public boolean onTouchUp(app.common.Point2 pt)
    {
        return finishEdit(pt);
    }

    /**
     * Wrapping search from the cursor left by rewind. values, when non-empty, are matched by
     * position, otherwise fields against texts. On a match the cursor is used as the annotation id
     * to select. When nothing matches the cursor ends at -1.
     */
    @Override
    public boolean updateRecords(int direction, VArray values, CStringArray fields, CStringArray texts, boolean keepSelection)
    {
        // Each return path puts the busy cursor back with show(0).
        BusyCursor.show(2);
        if ((this.query != null) && (this.query.isReady())) {
            int count = this.query.rowCount;
            // An empty result set fails without moving the cursor.
            if (count < 1) {
                BusyCursor.show(0);
                return false;
            }
            this.query.rewind();
            int start = this.query.currentRow;
            found:
            {
                if (direction == -1) {
                    // The backward search starts one before the cursor, or at the last row when
                    // there is none. With count 5 and start 2 it checks 1, 0, 4, 3, 2; with no
                    // cursor it checks 4 down to 0.
                    int i = (start < 0 ? count : start) - 1;
                    while (true) {
                        if (i < 0) i = count - 1;
                        this.query.currentRow = i;
                        // With values, evaluateRow tests row i against them; otherwise matchFields
                        // compares the current row with texts, which is why currentRow is set
                        // before the test.
                        if (values.getCount() > 0 ? this.query.evaluateRow(getEditWnd(), values, i).getM_b() : this.query.matchFields(fields, texts)) break;
                        if ((i == start) || ((start < 0) && (i == 0))) break found;
                        i--;
                    }
                } else {
                    // Direction 1 with count 5 and start 2 checks 3, 4, 0, 1, 2. Direction 0
                    // starts at index 0 and stops at count - 1, without wrapping.
                    int i = ((start >= 0) && (direction != 0)) ? start : -1;
                    while (true) {
                        if (++i >= count) i = 0;
                        this.query.currentRow = i;
                        if (values.getCount() > 0 ? this.query.evaluateRow(getEditWnd(), values, i).getM_b() : this.query.matchFields(fields, texts)) break;
                        if (((i == start) && (direction != 0)) || ((i == count - 1) && ((direction == 0) || (start < 0)))) break found;
                    }
                }
                // The matched row index is used as an annotation cursor, because buildCells gives
                // each row's annotations that row's index.
                selectAnnotation(this.query.currentRow, keepSelection);
                BusyCursor.show(0);
                return true;
            }
            this.query.currentRow = -1;
        }
        BusyCursor.show(0);
        return false;
    }

    /**
     * The cells are rebuilt, reloaded and laid out before any check, so the call has that effect
     * even when it returns false.
     */
    @Override
    public boolean checkCommand(String name, int mode)
    {
        reloadCells();
        buildCells();
        relayout();
        if (StringUtil.isEmptyString(getTableName())) return false;
        if (getScript() == null) return false;
        StringBuffer buffer = new StringBuffer();
        // Value 1 of the listener decides the rest; a value that cannot be read gives false.
        if (!this.listener.readValue(this, 1, buffer)) return false;
        if (!StringUtil.isEmptyBuffer(buffer)) {
            this.listener.postEvent(this, 25, false);
            getEditWnd();
            throw null;
        }
        return false;
    }

    /**
     * Works on the annotations of the anchor cell: all of them when name is null or empty,
     * otherwise only those whose cursor is selIndex and whose text equals name. setTextColor and
     * setFontAttr use the same filter.
     */
    @Override
    public boolean setAlignment(String name, int align)
    {
        LayoutRun cell = findCell(this.anchorRow, this.anchorCol);
        if (cell == null) return false;
        CObArray annotations = cell.items;
        for (int i = 0; i < annotations.getCount(); i++) {
            Annotation ann = (Annotation) annotations.getAt(i);
            if ((ann != null) && ((name == null) || StringUtil.isEmptyString(name) || ((ann.cursor == this.selIndex) && (StringUtil.compareStrings(name, ann.text) == 0)))) {
                // Only the 0x43 bits of align are stored, replacing the annotation's flags.
                ann.flags = align & 0x43;
            }
        }
        invalidateOwner();
        return true;
    }

    /**
     * Copies the default font into font with mask -1, that is, with every mask bit set.
     */
    @Override
    public void readFontAttr(FontAttr font)
    {
        font.copyFields(this.format, -1);
    }

    /**
     * Base properties are tried first. Names starting with '@' are looked up as script ids: 576
     * sets both row keys and the month, 577 both column keys, 578 the month, 352 the annotation
     * cursor and 408 runs arrangeCells. Any other id returns false.
     */
    @Override
    public boolean setProperty(String name, VData data)
    {
        if (super.setProperty(name, data)) return true;
        if ((name != null) && (name.charAt(0) == '@')) {
            int id = MacroScript.lookupId(name.substring(1));
            if (id == 576) {
                int value = data.getM_int();
                this.focusRow = value;
                this.anchorRow = value;
                this.pageSize = value / 100;
                // Reloading rebuilds the cells for the new month, since buildCells reads pageSize.
                if (isGrouped() || isRowMode()) reload();
                invalidateOwner();
                return true;
            }
            if (id == 577) {
                this.anchorCol = this.focusCol = data.getM_int();
                invalidateOwner();
                return true;
            }
            if (id == 578) {
                this.pageSize = data.getM_int();
                if (isRowMode()) reload();
                return true;
            }
            if (id == 341) {
                data.getM_int();
                throw null;
            }
            if (id != 352) {
                if (id != 408) return false;
                arrangeCells(data.getM_b());
                return true;
            }
            setSelection(data.getM_int());
            return true;
        }
        return false;
    }

    /**
     * Non-zero only inside the inclusive rectangle between anchor and focus, taken in either
     * order: an anchor row 5 and a focus row 3 cover rows 3, 4 and 5.
     */
    public long findValueAt(int row, int col)
    {
        int lowRow = StringUtil.minInt(this.anchorRow, this.focusRow);
        int highRow = StringUtil.maxInt(this.anchorRow, this.focusRow);
        if ((row >= lowRow) && (row <= highRow)) {
            int lowCol = StringUtil.minInt(this.anchorCol, this.focusCol);
            int highCol = StringUtil.maxInt(this.anchorCol, this.focusCol);
            if ((col >= lowCol) && (col <= highCol)) {
                // The highlight colour, as a tree's selected node (TreeView).
                return NoOpHooks.toLongValue(13);
            }
        }
        return 0L;
    }

    /**
     * Sets the colour on each matching annotation's own style.
     */
    @Override
    public boolean setTextColor(String name, long color)
    {
        LayoutRun cell = findCell(this.anchorRow, this.anchorCol);
        if (cell == null) return false;
        CObArray annotations = cell.items;
        for (int i = 0; i < annotations.getCount(); i++) {
            Annotation ann = (Annotation) annotations.getAt(i);
            if ((ann != null) && ((name == null) || StringUtil.isEmptyString(name) || ((ann.cursor == this.selIndex) && (StringUtil.compareStrings(name, ann.text) == 0)))) {
                ann.style.colorValue = color;
            }
        }
        invalidateOwner();
        return true;
    }

    /**
     * Returns the cell's rect extended over following cells that continue it: downward outside row
     * mode (except for header row 1) and rightward in row mode. A cell continues it when its
     * anchor equals this cell's grid position, or when, for clip >= 0, its annotation at index
     * clip starts there. A clip below -1 accepts any annotation of that cell starting there, while
     * clip -1 accepts only the anchor.
     */
    public RectBox cellRect(LayoutRun cell, int clip)
    {
        if (cell == null) return new RectBox(0, 0, 0, 0);
        // cr is the cell's own extent object, not a new rect, so the extensions below are written
        // into the cell's stored extent.
        RectBox cr = cell.extent;
        if (!hasContent(cell)) return cr;
        // left and top serve as the cell's grid row and column, both here and in the index math
        // below.
        int row = cell.left;
        int col = cell.top;
        int rows = rowCount();
        int cols = colCount();
        // Extend the rectangle over following cells that continue this one
        if ((!isRowMode()) && ((!hasHeaderRow()) || (row != 1))) {
            // Stops at the first following cell without content, so the span never crosses an
            // empty cell.
            while (++row < rows) {
                LayoutRun nc = (LayoutRun) this.cells.getAt(row * cols + col);
                if (!hasContent(nc)) return cr;
                if ((nc.anchorX != cell.left) || (nc.anchorY != cell.top)) {
                    if (clip == -1) return cr;
                    CObArray contents = nc.items;
                    if (clip < 0) {
                        int j;
                        for (j = 0; j < contents.getCount(); j++) {
                            Annotation ann = (Annotation) contents.getAt(j);
                            if ((ann != null) && (ann.startLine == cell.left) && (ann.endLine == cell.top)) {
                                cr.setBottom(nc.extent.getBottom());
                                break;
                            }
                        }
                        if (j >= contents.getCount()) return cr;
                        continue;
                    }
                    if (clip >= contents.getCount()) return cr;
                    Annotation ann = (Annotation) contents.getAt(clip);
                    if ((ann == null) || (ann.startLine != cell.left) || (ann.endLine != cell.top)) return cr;
                }
                cr.setBottom(nc.extent.getBottom());
            }
            return cr;
        }
        // Row mode extends to the right along the same row, with the same tests as the downward
        // case.
        while (++col < cols) {
            LayoutRun nc = (LayoutRun) this.cells.getAt(row * cols + col);
            if (!hasContent(nc)) break;
            if ((nc.anchorX != cell.left) || (nc.anchorY != cell.top)) {
                if (clip == -1) break;
                CObArray contents = nc.items;
                if (clip < 0) {
                    int j;
                    for (j = 0; j < contents.getCount(); j++) {
                        Annotation ann = (Annotation) contents.getAt(j);
                        if ((ann != null) && (ann.startLine == cell.left) && (ann.endLine == cell.top)) {
                            cr.setRight(nc.extent.getRight());
                            break;
                        }
                    }
                    if (j >= contents.getCount()) break;
                    continue;
                }
                if (clip >= contents.getCount()) break;
                Annotation ann = (Annotation) contents.getAt(clip);
                if ((ann == null) || (ann.startLine != cell.left) || (ann.endLine != cell.top)) break;
            }
            cr.setRight(nc.extent.getRight());
        }
        return cr;
    }

    /**
     * Lookup order: '@' names through getPropertyInto, then a named item of the anchor cell at
     * selIndex, then the query's value at row selIndex. An empty VData is returned when none of
     * these applies.
     */
    @Override
    public VData getProperty(String name, int index)
    {
        if ((name != null) && (name.length() > 0) && (name.charAt(0) == '@')) {
            VData data = new VData();
            if (getPropertyInto(name, data)) return data;
        }
        LayoutRun cell = findCell(this.anchorRow, this.anchorCol);
        if ((cell != null) && (cell.hasItem(this.selIndex, name))) {
            return cell.findData(this.selIndex, name);
        }
        if (this.query != null) {
            int selIndex = this.selIndex;
            if (selIndex >= 0) return this.query.getValue(name, selIndex);
        }
        return new VData();
    }

    /**
     * Asks the query for the value of the record, or returns an empty VData without one.
     */
    @Override
    public VData getDefaultValue(int pos, QualifiedRange record)
    {
        if (this.query == null) return new VData();
        return this.query.evaluate(pos, record);
    }

    /**
     * The ids 576 and 577 report the focus keys, not the anchor keys. 579 to 582 give the first
     * and last row and column keys of the selection, extended over anchored runs, 583 reports
     * dirty and 352 selIndex.
     */
    @Override
    public boolean getPropertyInto(String name, VData data)
    {
        if (super.getPropertyInto(name, data)) return true;
        if ((name != null) && (name.charAt(0) == '@')) {
            int id = MacroScript.lookupId(name.substring(1));
            if (id == 341) {
                throw null;
            }
            if (id != 352) {
                if (id == 408) {
                    throw null;
                }
                switch (id) {
                    case 576:
                        data.operatorSet(this.focusRow);
                        return true;
                    case 577:
                        data.operatorSet(this.focusCol);
                        return true;
                    case 578:
                        data.operatorSet(this.pageSize);
                        return true;
                    case 579:
                        data.operatorSet(getFirstRowKey());
                        return true;
                    case 580:
                        data.operatorSet(getFirstColKey());
                        return true;
                    case 581:
                        data.operatorSet(getLastRowKey());
                        return true;
                    case 582:
                        data.operatorSet(getLastColKey());
                        return true;
                    case 583:
                        data.operatorSet(this.dirty);
                        return true;
                    default:
                        return false;
                }
            }
            data.operatorSet(getSelIndex());
            return true;
        }
        return false;
    }

    /**
     * Passes first and visible on to the query's first or last index; 0 without a query.
     */
    @Override
    public int getItemCount(boolean first, boolean visible)
    {
        if (this.query == null) return 0;
        return first ? this.query.getFirstIndex(visible) : this.query.getLastIndex(visible);
    }

    /**
     * Moves a body-row rect up by indent in place and returns that same rect, so callers that must
     * keep the original pass a copy. Header rows, empty rects and an indent of 0 leave it
     * unchanged.
     */
    public RectBox applyIndent(LayoutRun cell, RectBox rect)
    {
        if ((this.indent > 0) && (cell != null) && (!rect.empty())) {
            int top = hasHeaderRow() ? 2 : 1;
            if (cell.left >= top) rect.offset(new Point2(0, -GridView.toDevicePixels(this.indent)));
        }
        return rect;
    }

    /**
     * Outside grouped grids no cell counts as spanned.
     */
    public boolean isSpanned(LayoutRun cell)
    {
        if (isGrouped()) {
            throw null;
        }
        return false;
    }

    @Override
    public boolean onStringEvent(int eventId, String text)
    {
        // Only eventId reaches the listener; getScript throws first when there is no listener.
        if (getScript() == null) return false;
        return this.listener.postEvent(this, eventId, false);
    }

    @Override
    public void readFrom(BinaryReader reader)
    {
        super.readFrom(reader);
        // Nothing in the code base reads more of a grid control's record (as of a type 75 grid):
        // its annotations take the default font.
        this.format = new FontAttr();
    }

    /**
     * Changes the control's default font in place, then lays out again and redraws, since text
     * heights may change.
     */
    @Override
    public boolean applyFontAttr(FontAttr font, int mask)
    {
        this.format.copyFields(font, mask);
        relayout();
        invalidateOwner();
        return true;
    }

    /**
     * Copies the masked fields into each matching annotation's own style, then lays out again
     * because line heights depend on the font.
     */
    @Override
    public boolean setFontAttr(String name, FontAttr font, int mask, boolean all)
    {
        LayoutRun cell = findCell(this.anchorRow, this.anchorCol);
        if (cell == null) return false;
        CObArray annotations = cell.items;
        for (int i = 0; i < annotations.getCount(); i++) {
            Annotation ann = (Annotation) annotations.getAt(i);
            if ((ann != null) && ((name == null) || StringUtil.isEmptyString(name) || ((ann.cursor == this.selIndex) && (StringUtil.compareStrings(name, ann.text) == 0)))) {
                ann.style.copyFields(font, mask);
            }
        }
        relayout();
        invalidateOwner();
        return true;
    }

    /**
     * With a name, sets the background only of matching annotations of the anchor cell.
     */
    @Override
    public boolean setBackground(String name, long color)
    {
        LayoutRun cell = findCell(this.anchorRow, this.anchorCol);
        if (cell == null) return false;
        if ((name != null) && (!StringUtil.isEmptyString(name))) {
            CObArray annotations = cell.items;
            for (int i = 0; i < annotations.getCount(); i++) {
                Annotation ann = (Annotation) annotations.getAt(i);
                if ((ann != null) && (ann.cursor == this.selIndex) && (StringUtil.compareStrings(name, ann.text) == 0)) {
                    ann.timestamp = color;
                }
            }
            invalidateOwner();
            return true;
        }
        // With no name, the colour goes to the cell's stamp, which the fill pass in drawIfVisible
        // uses when the cell is not selected; this path does not request a redraw.
        cell.stamp = color;
        return true;
    }

    /**
     * Attaches the query without rebuilding anything; reload or buildCells must run before its
     * rows appear.
     */
    @Override
    public void setSelectQuery(SelectQuery query)
    {
        this.query = query;
    }

    /**
     * Names starting with '@' go to setProperty. Other names are stored as an item on the anchor
     * cell for annotation selIndex, marked numeric when the VData is a number, and then layout
     * runs again.
     */
    @Override
    public boolean setPropertyValue(String name, VData data, int mode)
    {
        if ((name != null) && (name.charAt(0) == '@')) {
            return setProperty(name, data);
        }
        LayoutRun cell = findCell(this.anchorRow, this.anchorCol);
        if (cell == null) return false;
        boolean isNumber = data.IsNumber();
        cell.addOrUpdateItem(data, name, this.selIndex, isNumber, mode);
        relayout();
        invalidateOwner();
        return true;
    }

    @Override
    public boolean onStringFlag(String oldText, String newText, boolean all)
    {
        throw null;
    }

    @Override
    public String getTableName()
    {
        throw null;
    }

    @Override
    public MacroScript getEventScript()
    {
        return this.listener;
    }

    /**
     * Unlike getEventScript, throws NullPointerException when there is no listener.
     */
    @Override
    public MacroScript getScript()
    {
        Objects.requireNonNull(this.listener);
        return this.listener;
    }

    /**
     * Lays out now, through a GridView for the edit window, rather than waiting for the next draw.
     */
    @Override
    public void relayout()
    {
        this.needsLayout = true;
        ensureLayout(new GridView(getEditWnd()));
    }

    @Override
    public String getDisplayText()
    {
        return getDisplayText(null);
    }

    @Override
    public int getStyleFlags()
    {
        return this.flags;
    }

    @Override
    public int getTypeCode()
    {
        return 58;
    }

    /**
     * Discards and rebuilds all cells from the current month and query, lays them out and asks for
     * a redraw.
     */
    @Override
    public boolean reload()
    {
        clearCells();
        buildCells();
        relayout();
        invalidateOwner();
        if ((this.query != null) && (this.query.columnCount >= 1) && (this.query.rowCount >= 1)) {
            throw null;
        }
        return false;
    }

    public int getSelIndex()
    {
        return this.selIndex;
    }

    /**
     * Outside row mode this is the focus row key. In row mode it is the larger end of the range,
     * moved forward to the end of an anchored run with the column of that end.
     */
    public int getLastRowKey()
    {
        if (!isRowMode()) return this.focusRow;
        int anchorRow = this.anchorRow;
        int focusRow = this.focusRow;
        int last = anchorRow > focusRow ? anchorRow : focusRow;
        LayoutRun cell = findNextCell(last, anchorRow > focusRow ? this.anchorCol : this.focusCol, 1);
        if (cell != null) return cell.width;
        return last;
    }

    /**
     * 0 in row mode; otherwise the larger column key, moved forward to the end of an anchored run
     * on the anchor row.
     */
    public int getLastColKey()
    {
        if (isRowMode()) return 0;
        int col = this.anchorCol;
        int focusCol = this.focusCol;
        if (col <= focusCol) col = focusCol;
        LayoutRun cell = findNextCell(this.anchorRow, col, 1);
        if (cell != null) col = cell.height;
        if (isGrouped()) {
            throw null;
        }
        return col;
    }

    public int colCount()
    {
        if (isTableMode()) {
            throw null;
        }
        if (!isGroupedByColumn()) {
            // The seven days of a week.
            return 7;
        }
        return 2;
    }

    /**
     * Seven rows against seven columns make 49 cells; in row mode the 42 after the header row
     * carry consecutive days.
     */
    public int rowCount()
    {
        if (isTableMode()) {
            throw null;
        }
        if (isGrouped()) {
            throw null;
        }
        return 7;
    }

    /**
     * Mirror of getLastRowKey: the smaller end of the range, moved back to the start of its
     * anchored run in row mode.
     */
    public int getFirstRowKey()
    {
        if (!isRowMode()) return this.anchorRow;
        int anchorRow = this.anchorRow;
        int focusRow = this.focusRow;
        int first = anchorRow > focusRow ? focusRow : anchorRow;
        LayoutRun cell = findNextCell(first, anchorRow > focusRow ? this.focusCol : this.anchorCol, -1);
        if (cell != null) return cell.width;
        return first;
    }

    /**
     * Mirror of getLastColKey: the smaller column key, moved back to the start of its run on the
     * anchor row, or 0 in row mode.
     */
    public int getFirstColKey()
    {
        if (isRowMode()) return 0;
        int col = this.anchorCol;
        int focusCol = this.focusCol;
        if (col > focusCol) col = focusCol;
        LayoutRun cell = findNextCell(this.anchorRow, col, -1);
        return cell != null ? cell.height : col;
    }

    @Override
    public boolean isActive()
    {
        // The window's Enable and Disable set the control's enabled state (CEditWnd: setEnabled).
        return this.enabled;
    }

    public boolean isGrouped()
    {
        return isGroupedByRow() || isGroupedByColumn();
    }

    @Override
    public boolean handleKey(int key)
    {
        if (super.handleKey(key)) {
            throw null;
        }
        return false;
    }

    public boolean isGroupedByColumn()
    {
        // As isTableMode.
        return false;
    }

    /**
     * While this is false, body rows start at row 1 in drawIfVisible, arrangeCells and
     * applyIndent.
     */
    public boolean hasHeaderRow()
    {
        if (isGrouped()) {
            throw null;
        }
        return false;
    }

    /**
     * Modify needs the same window mode and state as insert and delete, with listener block 30.
     */
    @Override
    public boolean canModify()
    {
        if (!isEnabled()) return false;
        if (!isActive()) return false;
        if (getEditWnd().GetMode() != 9) return false;
        return (this.listener != null) && (this.listener.hasBlock(30));
    }

    public boolean isRowMode()
    {
        // The month of pageSize, a day to a cell, is the grid that is neither a table nor grouped
        // (rowCount's 7 rows: a header and six weeks).
        return !isTableMode() && !isGrouped();
    }

    /**
     * Returns the first cell in index order whose extent, moved by applyIndent, holds the point,
     * or null.
     */
    public LayoutRun findCellAt(app.common.Point2 pt)
    {
        for (int i = 0; i < this.cells.getCount(); i++) {
            LayoutRun cell = (LayoutRun) this.cells.getAt(i);
            if ((cell != null) && applyIndent(cell, cell.extent).containsPoint(pt)) return cell;
        }
        return null;
    }

    @Override
    public boolean isAlignOn()
    {
        return super.isAlignOn();
    }

    public boolean isTableMode()
    {
        // No member or record of the control holds a table mode or a grouping: it is never a
        // table nor grouped.
        return false;
    }

    public boolean isGroupedByRow()
    {
        // As isTableMode.
        return false;
    }

    @Override
    public void setCaption(String text)
    {
        throw null;
    }

    /**
     * Runs each non-empty value that the listener yields from block 60 as a command on the query,
     * reading index 0 upward until readValueAt returns false. A missing listener or query gives
     * false, and a listener without block 60 counts as success.
     */
    public boolean runQueries()
    {
        int i = 0;
        if ((this.listener == null) || (this.query == null)) return false;
        if (!this.listener.hasBlock(60)) return true;
        StringBuffer qs = new StringBuffer();
        for (; this.listener.readValueAt(this, 60, qs, i); i++) {
            if (!StringUtil.isEmptyBuffer(qs)) this.query.runCommand(getEditWnd(), this, qs.toString());
        }
        return true;
    }

    /**
     * Leaves the cell list empty; buildCells refills it.
     */
    public void clearCells()
    {
        for (int i = 0; i < this.cells.getCount(); i++) {
            LayoutRun obj = (LayoutRun) this.cells.getAt(i);
        }
        this.cells.reset();
    }

    public void reloadCells()
    {
        rebuild(true);
    }

    public void buildCells()
    {
        QuerySync.sync(getEditWnd());
        clearCells();
        int rows = rowCount();
        int cols = colCount();
        // Creates rowCount() * colCount() cells in row-major order, each taking the current flags
        // as its mode.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                LayoutRun cell = new LayoutRun(row, col, 0, 0);
                cell.mode = this.flags;
                this.cells.appendElement(cell);
            }
        }
        // In row mode the body rows are the six weeks of the month pageSize names (YYYYMM), from the
        // Sunday on or before its first day, as CalendarWidget lays out its days: a cell's row key
        // is its day (YYYYMMDD), its column key 0.
        if (isRowMode()) {
            int first = this.pageSize * 100 + 1;
            int day = HolidayCalendar.addDays(first, -HolidayCalendar.dayOfWeek(first));
            // Starting at index cols skips the header row, so indexes 7 to 48 receive 42
            // consecutive day keys.
            for (int i = cols; i < this.cells.getCount(); i++) {
                ((LayoutRun) this.cells.getAt(i)).width = day;
                day = HolidayCalendar.addDays(day, 1);
            }
        }
        // Each row of the query goes to the cell of the day its first value names. Its other values
        // become that cell's annotations, named by their columns, with the row's index as their
        // cursor (the selIndex that getProperty reads the query at).
        if (this.query == null) return;
        for (int i = 0; i < this.query.rowCount; i++) {
            // Column 0 is parsed as a date key. A row whose date falls outside the shown weeks
            // finds no cell and is skipped.
            LayoutRun cell = findCell(HolidayCalendar.parseDateValue(this.query.getValue(i, 0)), 0);
            if ((cell == null) || (cell.width == 0)) continue;
            // Starts at column 1, since column 0 is the date itself.
            for (int k = 1; k < this.query.columnCount; k++) {
                VData data = this.query.getValue(i, k);
                cell.addItem(data, this.query.getItemName(k), i, data.IsNumber());
            }
        }
    }

    /**
     * Returns the y at which a row begins: layoutRect's top plus the extent heights of the
     * column-0 cells in the rows above, capped at rowCount(). With a top of 10 and rows 50 tall,
     * row 2 gives 110.
     */
    public int computeOffset(int row)
    {
        int count = rowCount();
        int cols = colCount();
        int limit = row >= count ? count : row;
        int used = layoutRect.getTop();
        for (int i = 0; i < limit; i++) {
            LayoutRun cell = (LayoutRun) this.cells.getAt(i * cols);
            if (cell != null) used += cell.extent.height();
        }
        return used;
    }

    @Override
    public SelectQuery getDrawBase()
    {
        return this.query;
    }

    @Override
    public int getItemCount()
    {
        throw null;
    }

    /**
     * As with the moves: listener event 19 must accept before event block 4 runs.
     */
    @Override
    public boolean deleteCurrent()
    {
        if (!canDelete()) return false;
        if (this.listener == null) return false;
        if (!this.listener.fireEvent(this, 19)) return false;
        return raiseEvent(4);
    }

    /** Runs the listener's event block kind for this grid; false without a listener. */
    private boolean raiseEvent(int kind)
    {
        return (this.listener != null) && this.listener.runEvent(this, kind);
    }
}
