/*
 * Shows a grid cell's row of column headers, which the user can drag to reorder the grid's columns
 * or click to reverse a column's sort direction. onPrepare reads the cell's macro settings
 * "style", "Title" and "Image" into styleCode, title, cachedLayout and imageHandle. layoutText
 * then works out each column's bounds, captionRect and titleRect, and paint draws from them.
 * onMouseDown records the pressed column in hotIndex and sets dragging; getDropIndicator gives
 * feedback while the pointer moves. dropColumn clears dragging and either moves a grid column or
 * rewrites the grid's sort order.
 */
package app.tabs;

import app.common.GridView;
import app.common.Point2;
import app.draw.CanvasDrawer;
import app.geom.EntryRecord;
import app.layout.ImageBuffer;
import app.layout.RectBox;
import app.query.ButtonImages;
import app.query.ColorTable;
import app.query.MacroScript;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.io.CIO;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VData;
import drawing.ShapePath;

public class SortColumnView extends TextItem {
    /**
     * Holds one EntryRecord per header column; layoutText fills each record's bounds, which paint
     * and the hit tests then read.
     */
    protected CObArray columns = new CObArray();
    protected String title = "";
    protected RectBox  titleRect = new RectBox();
    protected RectBox  captionRect = new RectBox();
    /**
     * Starts at -1 and is set by the "style" macro key: 0xff (255) for "TEXT" draws the title
     * without a frame, values from 1 to 254 draw frame style styleCode-1, and anything not above
     * zero draws no text title.
     */
    protected int styleCode;
    /**
     * Index of the column pressed in onMouseDown, or -1 when the press hit no column.
     */
    protected int hotIndex = -1;
    protected boolean dragging = false;
    /**
     * Colour parsed from the optional second argument of the "Image" setting and passed on to
     * cachedLayout when the title image is drawn.
     */
    protected long imageHandle;

    /**
     * Returns 0 when nothing lies under curPt or the drop would land where the drag began, 1 for a
     * valid target, and -1 when the pointer is over this view but not over a different header
     * column. Over another cell, the column index of that cell is compared with the header column
     * under startPt, which is found with the widened hit test of getColumnAt.
     */
    public int getDropIndicator(Point2 startPt, Point2 curPt) {
        Cell dropItem = getMdi().itemAt(curPt);
        if (dropItem == null) {
            return 0;
        }

        if (isCompact()) {
            Cell sourceItem = getMdi().itemAt(startPt);
            if (dropItem.equals(sourceItem)) {
                return 0;
            }
            return 1;
        }

        int index = getColumnAt(startPt);
        if (this.equals(dropItem)) {
            index = getColumnAt(curPt);
            if (index < 0) {
                return -1;
            }

            return index == hotIndex ? -1 : 1;
        }

        return dropItem.getColumnIndex() == index
                ? 0
                : 1;
    }

    /**
     * A styleCode of -1 means no title style until onPrepare reads one.
     */
    public SortColumnView() {
        styleCode = -1;
        titleRect.clear();
        captionRect.clear();
        imageHandle = 0L;
    }

    @Override
    public void paint(CanvasDrawer drawer, RectBox draw_rect) {
        super.paint(drawer, draw_rect);
        if (!getMdi().isCurrentItem(this))
        {
            return;
        }

        layoutText();
        drawContent(drawer);
        RectBox clip_rect = new RectBox();
        drawer.getClipBounds(clip_rect);
        if (!clip_rect.intersectWith(clip_rect, getContentBounds(true))) {
            return;
        }

        ShapePath sp = new ShapePath();
        if (!sp.addRectRegion(clip_rect)) {
            return;
        }

        drawer.saveState();
        drawer.clipPath(sp);
        drawer.backupState();
        drawer.setStyleParam(0, 1, 0x7f7f7fL);
        drawer.resetColor(0xf7fbffL);

        for (int i = 0; i < columns.getCount(); i++) {
            EntryRecord r = (EntryRecord) columns.getAt(i);
            RectBox box = new RectBox(r.bounds);
            // In plain style no frame is drawn. Under category style 0 the frame is drawn by hand,
            // and under any other category style ButtonImages draws it with style index
            // GetCategoryStyle()-1 and a pressed flag for the dragged column.
            if (isPlainStyle() || CProfile.GetCategoryStyle() == 0) {
                if (!isPlainStyle()) {
                    if (isMonochrome()) {
                        drawer.setStyleMode(5);
                    } else {
                        drawer.resetColor(0xf7fbffL);
                    }
                    // The dragged column's box grows by 15 to the right and bottom, and its text
                    // and arrow shift by 15 too, so it looks pressed in; the branch below draws
                    // the matching inner shadow.
                    if (!isMonochrome() && dragging && i == hotIndex) {
                        box.growRight(15);
                        box.growBottom(15);
                    }

                    drawer.drawRect(box);
                    drawer.restoreStateBackup();
                    if (dragging && (i == hotIndex)) {
                        drawer.backupState();
                        drawer.setStyleParam(0, 1, isMonochrome() ? 0x0 : 0xbfbfbfL);
                        drawer.movePen(box.getRight() - 15, box.getTop() + 15);
                        drawer.moveTo(box.getLeft() + 15, box.getTop() + 15);
                        drawer.moveTo(box.getLeft() + 15, box.getBottom());
                        drawer.restoreStateBackup();
                    } else if (!isMonochrome()) {
                        drawer.backupState();
                        drawer.setStyleMode(7);
                        drawer.movePen(box.getRight(), box.getTop() + 15);
                        drawer.moveTo(box.getRight(), box.getBottom());
                        drawer.moveTo(box.getLeft(), box.getBottom());
                        drawer.restoreStateBackup();
                    }
                }
            } else {
                ButtonImages.drawFrameExt(drawer, box, CProfile.GetCategoryStyle() - 1, dragging && (i == hotIndex), true);
            }

            // The sign of sorted gives the sort direction and 0 means no arrow; compact mode never
            // shows arrows.
            int sorted = 0;
            if (!isCompact()) {
                sorted = getSortIndex(i);
            }
            int draw_mode = drawer.setMode(1);
            drawer.setFont(font.buffer);
            drawer.setColor(getTextColor());
            // text_rc is the stored bounds object itself, not a copy, so these two calls stretch
            // the column's saved bounds to the full height of the item.
            RectBox text_rc = r.bounds;
            text_rc.setTop(bounds.getTop());
            text_rc.setBottom(bounds.getBottom());
            app.geom.Point2 pt2d = font.measure(r.path);
            // Centres the label. For example, left 1000, width 600 and text width 300 give x =
            // 1150, and a sorted column moves 30 left to 1120 to make room for its arrow.
            int xInStr = text_rc.getLeft() + (text_rc.width() - pt2d.posX) / 2;
            int yInStr = bounds.getTop();
            if (sorted != 0) {
                xInStr -= 30;
            }

            if (dragging && i == hotIndex) {
                xInStr += 15;
                yInStr += 15;
            }

            drawer.drawTextAt(xInStr, yInStr, r.path);
            // Draws a separator in the gap after every column but the last. In plain style a "|"
            // or ">" is centred between a point 30 right of this column and the next column's left
            // edge; otherwise, outside compact mode, a grey line is drawn 15 above the middle.
            if (i < columns.getLastIndex()) {
                EntryRecord next = (EntryRecord) columns.getAt(i + 1);
                if (isPlainStyle()) {
                    // Copies the rect so that changing its edges leaves the column's stored bounds
                    // alone.
                    text_rc = new RectBox(text_rc);
                    text_rc.setLeft(text_rc.getRight() + 30);
                    text_rc.setRight(next.bounds.getLeft());
                    String header_text;
                    if (isCompact()) {
                        header_text = "|";
                    } else {
                        header_text = ">";
                    }

                    drawer.drawTextAligned(header_text, text_rc, 37L);
                } else if (!isCompact()) {
                    drawer.backupState();
                    drawer.setStyleParam(0, 1, 0x7f7f7fL);
                    int middle = (text_rc.getTop() + text_rc.getBottom()) / 2;
                    drawer.movePen(text_rc.getRight(), middle - 15);
                    drawer.moveTo(next.bounds.getLeft(), middle - 15);
                    drawer.restoreStateBackup();
                }
            }
            drawer.restoreFont();
            drawer.setMode(draw_mode);
            if (sorted != 0) {
                // The arrow sits 90 past the end of the text and 75 above the bottom. If its right
                // end (x+90) would pass the column's right edge, it is pulled back: with right
                // 2000 and x 1950 the overflow is 40, so x becomes 1910.
                Point2 ptArrow = new Point2(xInStr + pt2d.posX + 90, text_rc.getBottom() - 75);
                int over_arrow = ptArrow.x + 90 - text_rc.getRight();
                if (over_arrow > 0) {
                    ptArrow.x -= over_arrow;
                }

                // Ascending arrows sit 15 lower. Arrow kind 8 marks a descending column and kind 4
                // an ascending one.
                if (sorted > 0) {
                    ptArrow.y += 15;
                }

                if (dragging && i == hotIndex) {
                    ptArrow.x += 15;
                    ptArrow.y += 15;
                }

                // A profile sort colour of zero means none is set, so the colour table's default
                // is used.
                long cs_color = CProfile.GetSortColor(false);
                if (cs_color == 0L) {
                    cs_color = colors.defaultSortColor;
                }

                GridView.drawArrowHead(drawer, ptArrow, sorted < 0 ? 8 : 4, false, ColorTable.resolveColor(cs_color));
            }
        }

        // A loaded title image is drawn through cachedLayout; otherwise a text title is drawn only
        // when styleCode is positive, and with a frame unless it is 255.
        if (!titleRect.empty()) {
            if (cachedLayout != null) {
                cachedLayout.loadWithDelay(getDocument(), drawer, titleRect, colors.imageStyle, isEditMode(), imageHandle);
            } else {
                if (styleCode > 0) {
                    if (styleCode != 255) {
                        ButtonImages.drawFrame(drawer, titleRect, styleCode - 1, false);
                    }

                    int draw_mode = drawer.setMode(1);
                    drawer.setFont(font.buffer);
                    drawer.setColor(getTextColor());
                    drawer.drawTextAligned(title, titleRect, 37L);
                    drawer.restoreFont();
                    drawer.setMode(draw_mode);
                }
            }
        }

        // captionRect is set only outside compact mode and when the grid has sort columns. When
        // the cell text ends with ':', a colon is drawn in a 60-wide box 30 right of the caption
        // control.
        if (!captionRect.empty()) {
            app.grid.GridView mdi = getMdi();
            ButtonImages.drawControlItem(drawer, mdi.getStyle(), captionRect, 10, false);
            String text = getText();
            int len = text.length();
            if (len > 0 && text.charAt(len - 1) == ':') {
                RectBox text_rect = new RectBox(bounds);
                text_rect.setLeft(captionRect.getRight() + 30);
                text_rect.setRight(text_rect.getLeft() + 60);
                int draw_mode = drawer.setMode(1);
                drawer.setFont(font.buffer);
                drawer.setColor(getTextColor());
                drawer.drawTextAligned(":", text_rect, 36L);
                drawer.restoreFont();
                drawer.setMode(draw_mode);
            }
        }

        drawer.restoreSavedState(-1);
    }

    /**
     * Copies the style, image colour and the two rects (as new RectBox objects). columns, title,
     * hotIndex and dragging are not assigned here, so they keep their field initial values.
     */
    public SortColumnView(SortColumnView ti) {
        super(ti);
        styleCode = ti.styleCode;
        titleRect = new RectBox(ti.titleRect);
        captionRect = new RectBox(ti.captionRect);
        imageHandle = ti.imageHandle;
    }

    /**
     * With visibleOnly, a point hits a column only inside its exact bounds. Otherwise every column
     * spans the full pane rect vertically, and the first and last columns extend out to the pane's
     * left and right edges. Points in the gaps between inner columns still return -1.
     */
    public int columnAt(Point2 point, boolean visibleOnly) {
        RectBox pane_rect = getPaneRect();

        for (int i = 0; i < columns.getCount(); i++) {
            EntryRecord r = (EntryRecord) columns.getAt(i);
            if (visibleOnly) {
                if (r.bounds.containsPoint(point)) {
                    return i;
                }
            } else {
                RectBox 	rc = new RectBox(pane_rect);
                if (i > 0) {
                    rc.setLeft(r.bounds.getLeft());
                }
                if (i < columns.getLastIndex()) {
                    rc.setRight(r.bounds.getRight());
                }
                if (rc.containsPoint(point)) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public int dropColumn(Point2 curPt) {
        if (!isEditMode()) {
            return 0;
        }

        dragging = false;
        Point2 startPt = getDocument().GetDragBegPoint();
        Cell st_it = getMdi().itemAt(startPt);
        if (st_it == null) {
            return 0;
        }

        if (this.equals(st_it)) {
            repaint();
        }

        // A pinned type-6 cell in the grid's first or last column can be neither the source nor
        // the target of a move.
        if (st_it.getType() == 6) { // first or last column
            if (st_it.isPinned() && (st_it.getColumnIndex() == 0 || st_it.getColumnIndex() == getMdi().columnCount - 1)) {
                return 0;
            }
        }

        // Goes on only when range[0] is non-zero and range[1] equals range[2] for the source
        // column.
        int[] range = getMdi().getColumnRange(st_it.getColumnIndex(), 0, 0);
        int first_id = range[1];
        int last_id = range[2];
        if (range[0] == 0) {
            return 0;
        }

        if (first_id != last_id) {
            return 0;
        }

        Cell ed_it = getMdi().itemAt(curPt);
        if (ed_it == null) {
            return 0;
        }

        if (ed_it.getType() == 6) {
            if (ed_it.isPinned() && (ed_it.getColumnIndex() == 0 || ed_it.getColumnIndex() == getMdi().columnCount - 1)) {
                return 0;
            }
        }

        int end_col = ed_it.getColumnIndex();
        // When the drop lands on this view, the target becomes the header column under curPt,
        // which may be -1.
        if (this.equals(ed_it)) {
            int idx = getColumnAt(curPt);
            end_col = idx;
        }

        Cell from_col;
        // A drag that began here moves the grid column for hotIndex. A drag from another cell adds
        // one to the target when the source column index lies at or past this view's column count,
        // and sends -2 when the target then reaches that count: with 3 columns, source 5 and
        // target 2, the target becomes 3 and then -2.
        if (this.equals(st_it)) {
            if (hotIndex < 0) {
                return 0;
            }
            from_col = getMdi().getColumnItem(hotIndex);
            if (from_col == null || end_col < 0) {
                return 0;
            }
        } else {
            from_col = getMdi().getColumnItem(st_it.getColumnIndex());
            if (from_col == null) {
                return 0;
            }
            end_col = from_col.getColumnIndex() >= columns.getCount() ? end_col + 1 : end_col;
            end_col = end_col < columns.getCount() ? end_col : -2;
        }

        // A drop onto the column it came from, inside that column's bounds, counts as a click. The
        // sort list is rebuilt with every label and only the clicked column's direction reversed:
        // with A descending and B ascending, clicking B gives "A desc" and "B desc". k counts the
        // leading columns that are sort keys and is raised to at least end_col.
        if (end_col == from_col.getColumnIndex()) {
            EntryRecord r = (EntryRecord) columns.getAt(end_col);
            if (r != null && r.bounds.containsPoint(curPt)) {
                int k;
                for (k = 0; k < columns.getCount(); k++) {
                    if (!getMdi().isSortKey(k)) {
                        break;
                    }
                }

                if (k < end_col) {
                    k = end_col;
                }

                CStringArray str_arr = new CStringArray();
                for (int j = 0; j < columns.getCount(); j++) {
                    r = (EntryRecord) columns.getAt(j);
                    String str = r.label;
                    int descending = getMdi().getSortOrder(str) < 0 ? 1 : 0;
                    descending ^= j == end_col ? 1 : 0;
                    if (descending != 0) {
                        str += " desc";
                    }
                    str_arr.appendElement(str);
                }

                getMdi().setSortOrder(str_arr);
                getMdi().setSortKeyCount(k);
            }
            return 0;
        } else {
            app.grid.GridView dlgSelector = getMdi();
            dlgSelector.moveColumn(from_col, end_col);
        }
        return 6;
    }

    @Override
    public int onMouseDown(Point2 curPt) {
        if (!isEditMode()) {
            return 0;
        }

        int idx = columnAt(curPt, true);
        hotIndex = idx;
        if (idx >= 0) {
            if (!isPlainStyle()) {
                dragging = true;
                repaint();
            }
            return 6;
        }

        if (titleRect.containsPoint(curPt)) {
            MacroScript macro = getMacro();
            if (macro != null) {
                macro.fireEvent(this, 32, false);
            }
        }

        return 0;
    }

    @Override
    public void readState(BinaryReader rd) {
        super.readState(rd);
    }

    /**
     * Replaces all records with one EntryRecord for each element of fields, and each element must
     * be a Cell. The cache is reset so that the next paint lays the columns out again.
     */
    public void setColumns(CObArray fields) {
        clearColumns();

        for (Object st_col : fields) {
            Cell item = (Cell) st_col;
            EntryRecord r = new EntryRecord(item);
            columns.appendElement(r);
        }
        resetCache();
        repaint();
    }

    public void clearColumns() {
        columns.reset();
    }

    /**
     * Returns 0 outside edit mode, in plain style, for an index out of range, or for a column with
     * an empty label. Otherwise it returns the grid's sort order for that label, whose sign paint
     * uses to choose the arrow.
     */
    public int getSortIndex(int idx) {
        if (!isEditMode()) {
            return 0;
        }

        if (isPlainStyle()) {
            return 0;
        }

        if (idx < 0 || idx >= columns.getCount()) {
            return 0;
        }

        EntryRecord r = (EntryRecord) columns.getAt(idx);
        if (r == null || StringUtil.isEmptyString(r.label)) {
            return 0;
        }

        app.grid.GridView mdi = getMdi();
        return mdi.getSortOrder(r.label);
    }

    @Override
    public int getType() {
        return 19;
    }

    @Override
    public boolean isSortCell() {
        return getType() == 19;
    }

    @Override
    public boolean onPrepare() {
        super.onPrepare();

        MacroScript macro = getMacro();
        if (getMacro() == null) {
            return true;
        }

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; macro.readValueAt(this, 81, buffer, i); i++) {
            CStringArray st_arr = new CStringArray();
            MacroScript.splitBuffer(buffer, st_arr);
            if (st_arr.getCount() > 1 && st_arr.getAt(1).equals("=")) {
                st_arr.removeAt(1);
            }
            if (st_arr.getCount() < 2) {
                continue;
            }

            String name = st_arr.getAt(0);
            st_arr.removeAt(0);
            if (StringUtil.compareIgnoreCase(name, "style") == 0) {
                styleCode = StringUtil.compareIgnoreCase(st_arr.getAt(0), "TEXT") == 0 ? 0xff : VData.MakeData(getDocument(), st_arr.getAt(0)).getM_int();
            } else if (StringUtil.compareIgnoreCase(name, "Title") == 0) {
                VData v_data = VData.MakeData(getDocument(), st_arr.getAt(0));
                title = v_data.getM_str();
            } else if (StringUtil.compareIgnoreCase(name, "Image") == 0) {
                VData v_data = VData.MakeData(getDocument(), st_arr.getAt(0));
                String str = v_data.getM_str();
                String img_name = "";
                String group_id = CProfile.GetCompanyID();
                if (!StringUtil.isEmptyString(group_id)) {
                    img_name = String.format("%s\\Image\\%s\\%s", CProfile.GetHomePath(), group_id, str);
                    if (CIO.FileExist(img_name) != 1) {
                        img_name = "";
                    }
                }

                if (StringUtil.isEmptyString(img_name)) {
                    img_name = String.format("%s\\Image\\%s", CProfile.GetHomePath(), str);
                }

                if (CIO.FileExist(img_name) == 1) {
                    if (cachedLayout != null) {
                        cachedLayout = null;
                    }
                    cachedLayout = ImageBuffer.open(img_name);
                    if (st_arr.getCount() > 1) {
                        imageHandle = ColorPalette.parseColor(getDocument(), st_arr.getAt(1));
                    }
                }
            }
        }

        // A styled title with no text falls back to string resource 2837.
        if (styleCode > 0 && StringUtil.isEmptyString(title)) {
            title = TextHelper.loadString(2837);
        }
        return true;
    }

    @Override
    public boolean supportsSelection() {
        return true;
    }

    @Override
    public void layoutText() {
        boolean relayout = isPropsChanged();
        styleFlags = 129;
        super.layoutText();
        if (!relayout) {
            return;
        }

        titleRect.clear();
        captionRect.clear();
        RectBox content_rect = getContentBounds(true);
        app.geom.Point2 top_size = getDisplayMetrics();
        RectBox captionRect = this.captionRect;
        app.grid.GridView mdi = getMdi();
        // The caption control is a 195-unit square placed 30 past the display metric width, or 15
        // past the text before a trailing ':'. It is centred vertically as if 180 tall, and 240 is
        // reserved for it before the columns start.
        if (!isCompact() && mdi.getSortColumns().getCount() > 0) {
            captionRect.setLeft(content_rect.getLeft() + top_size.posX + 30);
            top_size.posX += 240;
            String text = getText();
            int len = text.length();
            if (len > 0 && text.charAt(len - 1) == ':') {
                app.geom.Point2 txt_size = font.measureText(text, len - 1);
                captionRect.setLeft(content_rect.getLeft() + txt_size.posX + 15);
            }
            captionRect.setTop(content_rect.getTop() + (content_rect.height() - 180) / 2);
            captionRect.setRight(captionRect.getLeft() + 195);
            captionRect.setBottom(captionRect.getTop() + 195);
        }

        // The vertical inset is a third of the height left over, rounded down to a multiple of 15
        // with a minimum of 15. Height 600 and metric 180 give 360/3 = 120; height 300 gives 60/3
        // = 20, which rounds to 15.
        int delta = (content_rect.height() - top_size.posY - 60) / 3 / 15 * 15;
        if (delta < 15) {
            delta = 15;
        }

        RectBox cell_rect = new RectBox();
        cell_rect.setTop(content_rect.getTop() + delta);
        cell_rect.setBottom(content_rect.getBottom() - delta);
        // Each column is as wide as its text plus 120, plus 2*delta+30 when not plain. The next
        // column starts 60 after it, and outside compact mode moveLeft adjusts that start by 60,
        // or by 90 when not plain.
        cell_rect.setLeft(content_rect.getLeft() + top_size.posX + 120);
        for (Object col : columns) {
            EntryRecord column = (EntryRecord) col;

            app.geom.Point2 col_size = font.measure(column.path);
            cell_rect.setRight(cell_rect.getLeft() + col_size.posX + 120);
            if (!isPlainStyle()) {
                cell_rect.growRight(delta * 2 + 30);
            }

            column.bounds = new RectBox(cell_rect);
            cell_rect.setLeft(cell_rect.getRight() + 60);
            if (!isCompact()) {
                cell_rect.moveLeft(60);
                if (!isPlainStyle()) {
                    cell_rect.moveLeft(30);
                }
            }
        }

        // Marks where the column run ends; a title that would start left of this point is hidden
        // rather than overlap the columns.
        int unvisibleWidth = cell_rect.getLeft();
        // Image sizes are multiplied by 15 into layout units, and a framed text title adds 240 for
        // its frame. The title box is 1.2 times that height, centred vertically and right-aligned
        // 120 in from the content edge.
        app.geom.Point2 bmp_size = new app.geom.Point2(0, 0);
        if (cachedLayout != null) {
            bmp_size = cachedLayout.getSize();
            bmp_size.posX *= 15;
            bmp_size.posY *= 15;
        } else if (styleCode > 0) {
            bmp_size = font.measure(title);
            if (styleCode < 0xff) {
                bmp_size.posX += 240;
            }
        }

        if (bmp_size.posX != 0 && bmp_size.posY != 0) {
            cell_rect.setTop(content_rect.getTop() + (content_rect.height() - (int) (bmp_size.posY * 1.2)) / 2);
            cell_rect.setBottom(cell_rect.getTop() + (int) (bmp_size.posY * 1.2));
            cell_rect.setRight(content_rect.getRight() - 120);
            cell_rect.setLeft(cell_rect.getRight() - bmp_size.posX);
            titleRect = cell_rect;
            if (cell_rect.getLeft() < unvisibleWidth) {
                titleRect.clear();
            }
        }

        setCacheEnabled(false);
    }

    /**
     * Uses the widened hit test, so a point above or below a column, or beyond an end column,
     * still hits it.
     */
    public int getColumnAt(Point2 pt) {
        return columnAt(pt, false);
    }

    public int getHighlightedIndex() {
        return hotIndex;
    }

    /**
     * Returns false here, so the compact branches in paint, getDropIndicator and layoutText do not
     * run for this class.
     */
    public boolean isCompact() {
        return false;
    }
}
