/*
 * Implements a menu control whose items come from the rows of a SelectQuery cursor. checkCommand
 * reads a query from the event script and runs it on the cursor, and checkChanged walks the rows
 * to build ItemCell objects into allItems. When hasTextFlag is set, rows with a positive "level"
 * are nested under the preceding top-level item. collectVisible flattens the items into
 * visibleItems, layoutItems gives each one its bounds as a stacked list or a wrapped flow, and
 * drawIfVisible paints them with optional scroll arrows. Touch handlers record the pressed item in
 * hoverIndex and commit it to cursor.currentRow on release, which is the shared selection state
 * and is -1 when nothing is selected.
 */
package app.grid;

import android.graphics.Rect;

import app.common.GridView;
import app.draw.ActionContext;
import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.geom.Point2;
import app.grid3.NativeMenuOverlay;
import app.dialog2.MessageUtil;
import app.image.ImageState;
import app.layout.ImageBuffer;
import app.layout.RectBox;
import app.line.LineDrawer;
import app.names.TextUtils2;
import app.query.ColorTable;
import app.query.FontAttr;
import app.query.GlyphCache;
import app.query.MacroScript;
import app.query.QualifiedRange;
import app.query.RunTable;
import app.session.AppSession;
import app.tabs.ColorPalette;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.view2.SelectQuery;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import com.calralix.ext.app.accessibility.listview.AcsbView;
import drawing.ShapePath;

public class MenuPanel extends ControlBase {
    /**
     * Script loaded from the name in settings.fontFace by getEventScript, beginEdit or
     * onStringFlag. While it is null, none of the script events (25, 26, 32, 37, 39) or blocks (1,
     * 60, 81) are run.
     */
    public MacroScript eventHandler;
    /**
     * Row source for the items; its currentRow is the selected row index (-1 for none). It is
     * obtained lazily through GetRunSql and dropped by notifyInit, so most methods check it for
     * null first.
     */
    public SelectQuery cursor;
    /**
     * Image for the leading (up or left) scroll arrow, set by loadImages; when null, drawIfVisible
     * draws a framed mark in its place.
     */
    public ImageBuffer firstImage;
    /**
     * Image for the trailing (down or right) scroll arrow; a null value is handled as for
     * firstImage.
     */
    public ImageBuffer secondImage;

    /**
     * Resolved file paths of the arrow images, recorded by loadImages.
     */
    public String firstImageName;
    public String secondImageName;

    public boolean progressBar = true;
    public boolean autoAlign = true;

    /**
     * Native overlay that mirrors this menu; when it is null, visibility requests are kept in
     * deferredOpen instead.
     */
    public NativeMenuOverlay listener = null;
    /**
     * Open request made through applyVisibility while listener was null; onMenuBuilt applies it
     * and clears it.
     */
    public boolean deferredOpen = false;
    public boolean keepDown = true;
    /**
     * Persisted configuration (flags, spacing, styles, script and query names), read by readFrom
     * and deep-copied by the copy constructor.
     */
    public ItemStyle settings = new ItemStyle();
    /**
     * Top-level items in row order, as built by checkChanged; in popup mode child rows live in
     * each item's children list, not here.
     */
    public CObArray allItems = new CObArray();
    /**
     * Items in display order, rebuilt by collectVisible; layout, drawing, hit-testing and
     * scrolling all work on this list, not on allItems.
     */
    public CObArray visibleItems = new CObArray();
    /**
     * Device-pixel size of the leading arrow; layout and drawing read posY in the stacked
     * orientation (hasAlignFlags) and posX otherwise.
     */
    public Point2 firstImageSize = new Point2();
    /**
     * Device-pixel size of the trailing arrow, read in the same way as firstImageSize.
     */
    public Point2 secondImageSize = new Point2();
    /** The rectangle a shadowed popup menu is anchored to (empty: none); its top and bottom bound the items. */
    public RectBox anchorRect = new RectBox();
    /**
     * Animation time passed to ImageBuffer.drawAt when the arrow images are painted.
     */
    public long animTime = 0L;
    /**
     * Index in visibleItems of the item scrolled to the start edge; scrollBy moves it one item per
     * call and layoutItems(true) resets it to 0.
     */
    public int scrollIndex = 0;
    /**
     * Row index of the item currently pressed, or -1; both constructors set -1 and override the
     * field initializer.
     */
    public int hoverIndex = 0;
    /**
     * Draw style passed to ItemCell.draw for highlighted items; beginEdit sets 1 when changeMask
     * bit 64 is set, and "@" property 564 sets it directly.
     */
    public int itemStyle = 0;
    /**
     * Last group toggled in popup mode without a border, recorded by toggleItem.
     */
    ItemCell pendingItem = null;

    /**
     * Deep-copies settings and the arrow images but shares the script and cursor objects with the
     * source. The item lists keep the empty instances from the field initializers, and scroll,
     * hover and pending state are reset.
     */
    public MenuPanel(MenuPanel copySrc) {
        super(copySrc);
        this.settings = new ItemStyle(copySrc.settings);
        this.eventHandler = copySrc.eventHandler;
        this.cursor = copySrc.cursor;
        this.firstImage = null;
        this.secondImage = null;
        if (copySrc.firstImage != null) {
            this.firstImage = new ImageBuffer(copySrc.firstImage);
        }
        if (copySrc.secondImage != null) {
            this.secondImage = new ImageBuffer(copySrc.secondImage);
        }
        this.firstImageSize = new Point2(copySrc.firstImageSize);
        this.secondImageSize = new Point2(copySrc.secondImageSize);
        this.animTime = copySrc.animTime;
        this.itemStyle = copySrc.itemStyle;
        this.scrollIndex = 0;
        this.hoverIndex = -1;
        this.pendingItem = null;
    }

    /**
     * Starts with no script, cursor or images, zero arrow sizes and no pressed item (hoverIndex
     * -1).
     */
    public MenuPanel(Context2 context) {
        super(context);
        this.eventHandler = null;
        this.cursor = null;
        this.firstImage = null;
        this.secondImage = null;
        this.firstImageSize = new Point2(0, 0);
        this.secondImageSize = new Point2(0, 0);
        this.animTime = 0L;
        this.itemStyle = 0;
        this.pendingItem = null;
        this.scrollIndex = 0;
        this.hoverIndex = -1;
    }

    /**
     * The host view is cast to AcsbView, so a host of another type throws ClassCastException; a
     * null host is skipped.
     */
    @Override // ControlBase
    public void bindHostView() {
        AcsbView aw = (AcsbView) this.hostView;
        if (aw != null) {
            aw.build();
        }
    }

    @Override // ControlBase
    public boolean onAction(ActionContext ctx, int i, String str) {
        if (this.cursor == null && !executeAction()) {
            return false;
        }
        return this.cursor.writeXml(ctx, i, str, getEditWnd());
    }

    @Override // ControlBase
    public String getDisplayText(String str) {
        return this.settings.fontFace;
    }

    @Override // ControlBase
    public boolean setValueText(String sql) {
        if (sql == null) {
            return false;
        }
        // Loads the script first so that notifyHandler and event 26 below can run.
        getEventScript();
        if (this.cursor == null && (this.cursor = getEditWnd().GetRunSql(this.settings.width)) == null) {
            return false;
        }
        if (!this.cursor.setSql(sql, (String) null)) {
            return false;
        }
        // Order matters: block 60 commands run on the new result, event 26 fires, and only then
        // checkChanged rebuilds the items from the rows.
        notifyHandler();
        if (this.eventHandler != null) {
            this.eventHandler.runEventFor(this, 26, false);
        }
        checkChanged();
        return true;
    }

    /** Draws the default frame behind a scroll arrow. */
    public void drawArrowFrame(CanvasDrawer g, RectBox rect) {
        // The corner radius is two device pixels, and saveState/restore keep the stroke style from
        // reaching later drawing.
        int dp = GridView.toDevicePixels(1);
        g.saveState();
        g.setStyleParam(0, 1, 12566463L);
        g.setStyleMode(5);
        int radius = dp * 2;
        g.drawRoundRect(rect, new app.common.Point2(radius, radius));
        g.restore();
    }

    @Override // ControlBase
    public void refreshAfterChange(boolean relayout) {
        OnUpdateView();
    }

    @Override // ControlBase
    public boolean onTouchMove(app.common.Point2 pt) {
        if (!isTrue()) {
            return false;
        }
        ItemCell hit = findItemAt(pt);
        if (hit == null) {
            return false;
        }
        int hitIndex = hit.getIndex();
        if (getEditWnd().IsDragging()) {
            // Moving within the same item needs no repaint.
            if (this.hoverIndex == hitIndex) {
                return true;
            }
            refreshItem(this.hoverIndex);
            this.hoverIndex = hitIndex;
            refreshItem(hitIndex);
        }
        return true;
    }

    @Override // ControlBase
    public void notifyInit() {
        updateItems();
        if (this.cursor == null) {
            return;
        }
        if (this.cursor.hasRows()) {
            this.cursor.close();
        }
        getEditWnd().RemoveRunSql(this.cursor);
        this.cursor = null;
    }

    @Override // ControlBase
    public void setSelection(int i) {
        if (this.cursor == null) {
            return;
        }
        if (i >= this.cursor.countVisible()) {
            return;
        }
        // The requested index is combined with -1 through StringUtil.maxInt before it is stored.
        this.cursor.currentRow = StringUtil.maxInt(i, -1);
        invalidateOwner();
        if (this.listener != null) {
            this.listener.scrollToSelected();
        }
    }

    /**
     * Assigns bounds to every entry of visibleItems. In popup mode (hasTextFlag) it builds a
     * full-width stacked list; otherwise it measures each item and flows them in columns or rows,
     * aligns them, and may resize the panel. Pass true to restart from the first item (relayout
     * does), or false to keep the current scroll position.
     */
    public void layoutItems(boolean layoutItems) {
        if (layoutItems) {
            this.scrollIndex = 0;
        }
        // Spacing values in settings are in density-independent units and are multiplied by this
        // factor.
        int dp = GridView.toDevicePixels(1);
        int gap = this.settings.padding * dp;
        int space = this.settings.margin * dp;
        int borderSize = this.settings.shadowOffset * dp;
        int outlineSize = this.settings.outlineWidth * dp;
        int shadowOffset = this.settings.alignment * dp;
        int spread = this.settings.verticalAlignment * dp;
        int vertical = this.settings.lineHeight * 2 * dp;
        // The inner padding comes from sizeBorder only when its lineIndex is 0, rounded down to a
        // whole multiple of dp; for example charIndex 7 with dp 3 gives 6.
        int padding = this.sizeBorder.lineIndex == 0 ? (this.sizeBorder.charIndex / dp) * dp : 0;
        int offset = 0;
        // Popup list: each top-level item and each open child takes the full inner width and is
        // stacked below the previous one.
        if (this.settings.hasTextFlag()) {
            // The current extent is remembered so that the panel is resized only if the new item
            // heights change it.
            int prevBottom = getLayoutRect().getY();
            RectBox prev = getRectCopy();
            prev.moveLeft(padding);
            prev.growRight(-padding);
            prev.moveTop(padding);
            // When scrolled, a bordered popup moves its start up by scrollIndex device pixels;
            // otherwise the list starts at the current top of the first visible item, keeping the
            // present scroll offset.
            if (this.scrollIndex > 0) {
                if (this.settings.hasBorder()) {
                    prev.moveTop((-this.scrollIndex) * dp);
                } else if (this.visibleItems.getCount() > 0) {
                    prev.setTop(((ItemCell) this.visibleItems.getAt(0)).bounds.getTop());
                }
            }
            if (this.settings.hasBorder() && hasChildren()) {
                // Narrows the items by 16 device pixels (-17dp + dp) when groups can have children
                // under a border.
                prev.growRight((-17 * dp) + dp);
            }
            // Top-level rows are measured with focusStyle metrics and child rows with baseStyle
            // metrics.
            GlyphCache buffer1 = GlyphCache.getDefault(this.settings.focusStyle.fontId, this.settings.focusStyle.fontSize, this.settings.focusStyle.styleFlags);
            GlyphCache buffer2 = GlyphCache.getDefault(this.settings.baseStyle.fontId, this.settings.baseStyle.fontSize, this.settings.baseStyle.styleFlags);
            while (offset < this.visibleItems.getCount()) {
                ItemCell cell = (ItemCell) this.visibleItems.getAt(offset);
                if (cell.parent != null) {
                    // Child height is ascent + 4dp + twice the outline size; for example ascent
                    // 30, dp 2 and outline 2 give 42. An item image replaces this with its own
                    // height scaled by dp.
                    int lineHeight = (buffer2.getAscent() + (dp * 4) + (outlineSize * 2));
                    if (cell.normalImage != null) {
                        lineHeight = cell.normalImage.getSize().posY * dp;
                    }
                    cell.style.mergeFrom(this.settings.baseStyle);
                    cell.flags = this.settings.opacity & 67;
                    cell.extraGap = borderSize;
                    cell.topOffset = outlineSize;
                    cell.spare = space;
                    cell.bounds.copyFrom(prev);
                    cell.bounds.setBottom(prev.getTop() + lineHeight);
                    // The next item starts below this one plus the child spacing, so items never
                    // overlap.
                    prev.moveTop(lineHeight + space);
                } else {
                    // Top-level height is ascent + 4dp + twice the vertical spacing, with a floor
                    // of 24dp. An image height replaces this value, even if it is smaller than the
                    // floor.
                    int lineHeight2 = (buffer1.getAscent() + (dp * 4) + (spread * 2));
                    int min_line_height = dp * 24;
                    if (lineHeight2 < min_line_height) {
                        lineHeight2 = min_line_height;
                    }
                    if (cell.normalImage != null) {
                        lineHeight2 = cell.normalImage.getSize().posY * dp;
                    }
                    cell.style.mergeFrom(this.settings.focusStyle);
                    cell.flags = this.settings.opacity & 67;
                    cell.extraGap = shadowOffset;
                    cell.topOffset = spread;
                    cell.spare = gap;
                    cell.bounds.copyFrom(prev);
                    cell.bounds.setBottom(prev.getTop() + lineHeight2);
                    prev.moveTop(lineHeight2 + gap);
                }
                offset++;
            }
            // getLayoutRect now reflects the new item bounds; if its bottom differs from before,
            // the panel, gaps and window are resized in that order.
            app.common.Point2 size = getLayoutRect();
            if (size.getY() != prevBottom) {
                this.layoutRect.setBottom(size.getY());
                getEditWnd().ResizePanel(this);
                getEditWnd().LayoutGap();
                getEditWnd().ResizeWindow();
            }
            invalidateOwner();
            return;
        }
        // Flow layout: every item is measured with the base font combined with the active style
        // flags, so that highlighted text also fits.
        CanvasDrawer gw = new GridView(getEditWnd());
        gw.setFont(GlyphCache.getDefault(this.settings.baseStyle.fontId, this.settings.baseStyle.fontSize, this.settings.activeStyle.styleFlags | this.settings.baseStyle.styleFlags).buffer);
        for (int i = 0; i < this.visibleItems.getCount(); i++) {
            ItemCell item = (ItemCell) this.visibleItems.getAt(i);
            // Each item gets a fresh rectangle at the origin sized by measure; it is positioned
            // later with expand and shifted for alignment.
            item.bounds = new RectBox(new app.common.Point2(0, 0), item.measure(gw, vertical, borderSize, outlineSize));
            item.style.mergeFrom(this.settings.baseStyle);
            item.flags = this.settings.opacity & 67;
            item.extraGap = borderSize;
            item.topOffset = outlineSize;
        }
        gw.restoreFont();
        int adjust = 0;
        int originX = 0 + padding + dp;
        int originY = 0 + padding + dp;
        // flowRect is the area items may occupy; when the content overflows, space for the leading
        // arrow is taken from its top (stacked) or its left edge plus half the gap.
        RectBox flowRect = getRectCopy();
        if (needsScroll()) {
            if (this.settings.hasAlignFlags()) {
                flowRect.moveTop(this.firstImageSize.posY);
            } else {
                flowRect.moveLeft(this.firstImageSize.posX + (gap / 2));
            }
        }
        // A shadowed menu with a non-empty anchor and no hover flag confines the items vertically
        // to the anchor rectangle.
        if (!this.settings.hasHoverFlag() && this.settings.hasShadow() && this.anchorRect.width() != 0 && this.anchorRect.height() != 0) {
            flowRect.setTop(this.anchorRect.getTop());
            flowRect.setBottom(this.anchorRect.getBottom());
        }
        int offset_x = flowRect.getLeft() + originX;
        int offset_y = flowRect.getTop() + originY;
        // Stacked orientation: items go down a column and, without the hover flag, wrap to a new
        // column to the right.
        if (this.settings.hasAlignFlags()) {
            for (int index = 0; index < this.visibleItems.getCount(); index++) {
                ItemCell cell3 = (ItemCell) this.visibleItems.getAt(index);
                cell3.bounds.expand(offset_x, offset_y);
                offset_y = cell3.bounds.getBottom() + space;
                // Overflow is judged with the height of the item just placed, and the new column
                // starts at flowRect's top.
                if (!this.settings.hasHoverFlag() && cell3.bounds.height() + offset_y > flowRect.getBottom()) {
                    offset_y = flowRect.getTop();
                    // The new column's x is the widest right edge among items that share this
                    // column's left edge, plus the gap.
                    int total_width = flowRect.getLeft();
                    for (int j = 0; j <= index; j++) {
                        ItemCell cell4 = (ItemCell) this.visibleItems.getAt(j);
                        if (cell4.bounds.getLeft() == cell3.bounds.getLeft() && cell4.bounds.getRight() > total_width) {
                            total_width = cell4.bounds.getRight();
                        }
                    }
                    offset_x = total_width + gap;
                }
            }
        } else {
            // Row orientation: items go left to right and, without the hover flag, wrap before an
            // item whose width would pass flowRect's right edge.
            int index2 = 0;
            while (index2 < this.visibleItems.getCount()) {
                ItemCell cell5 = (ItemCell) this.visibleItems.getAt(index2);
                cell5.bounds.expand(offset_x, offset_y);
                offset_x = cell5.bounds.getRight() + gap;
                if (!this.settings.hasHoverFlag()) {
                    int j2 = index2 + 1;
                    if (j2 < this.visibleItems.getCount() && ((ItemCell) this.visibleItems.getAt(j2)).bounds.width() + offset_x > flowRect.getRight()) {
                        offset_x = flowRect.getLeft();
                        // The next row starts below the item just placed, plus the vertical
                        // spacing.
                        offset_y = cell5.bounds.getBottom() + space;
                    }
                }
                index2++;
            }
        }
        // Rightmost and lowest edges of the laid-out content, used for alignment and resizing.
        int total_width2 = 0;
        int size_y = 0;
        for (int i6 = 0; i6 < this.visibleItems.getCount(); i6++) {
            ItemCell cell6 = (ItemCell) this.visibleItems.get(i6);
            if (cell6.bounds.getRight() > total_width2) {
                total_width2 = cell6.bounds.getRight();
            }
            if (cell6.bounds.getBottom() > size_y) {
                size_y = cell6.bounds.getBottom();
            }
        }
        // Alignment shift: bits under mask 67 choose the horizontal shift (2 right, 64 centre) and
        // bits under mask 140 choose the vertical shift (128 centre, 8 bottom). With the hover
        // flag, a stacked menu aligns only horizontally and a row menu is always centred
        // vertically.
        Point2 shift = new Point2(0, 0);
        if (this.settings.hasHoverFlag()) {
            if (this.settings.hasAlignFlags()) {
                switch (this.settings.opacity & 67) {
                    case 2:
                        shift.posX = flowRect.getRight() - total_width2;
                        break;
                    case 64:
                        // Example: flowRect right 300 and content right 240 give a centring shift
                        // of 30.
                        shift.posX = (flowRect.getRight() - total_width2) / 2;
                        break;
                }
            } else {
                shift.posY = (flowRect.getBottom() - size_y) / 2;
            }
        } else {
            switch (this.settings.opacity & 67) {
                case 2:
                    shift.posX = flowRect.getRight() - total_width2;
                    break;
                case 64:
                    shift.posX = (flowRect.getRight() - total_width2) / 2;
                    break;
            }
            switch (this.settings.opacity & 140) {
                case 128:
                    shift.posY = (flowRect.getBottom() - size_y) / 2;
                    break;
                case 8:
                    shift.posY = flowRect.getBottom() - size_y;
                    break;
            }
        }
        // Content wider or taller than the area gets no negative shift, so it stays at the start
        // edge where scrolling can reach it.
        if (shift.posX < 0) {
            shift.posX = 0;
        }
        if (shift.posY < 0) {
            shift.posY = 0;
        }
        // The shift is floored to whole pixels before it is applied to every item.
        GridView.floorPoint(shift);
        if (!(shift.posX == 0 && shift.posY == 0)) {
            while (true) {
                int i7 = adjust;
                if (i7 >= this.visibleItems.getCount()) {
                    break;
                }
                ((ItemCell) this.visibleItems.getAt(i7)).bounds.offset(shift);
                adjust = i7 + 1;
            }
        }
        // A shadowed popup anchored to a rectangle resizes the panel to fit its items: the height
        // runs from the anchor top to the content bottom, but is never less than the anchor
        // height. For example, anchor top 100, anchor height 40 and content bottom 220 give 120.
        if (!this.settings.hasHoverFlag() && this.settings.hasShadow() && isPopup() && this.anchorRect.width() != 0 && this.anchorRect.height() != 0) {
            int height = size_y - this.anchorRect.getTop();
            if (height < this.anchorRect.height()) {
                height = this.anchorRect.height();
            }
            if (!(getLayoutWidth() == total_width2 && getLayoutHeight() == height)) {
                // Only one dimension is changed: the width for a stacked menu, the height for a
                // row menu.
                if (this.settings.hasAlignFlags()) {
                    this.layoutRect.setRight(this.layoutRect.getLeft() + total_width2);
                } else {
                    this.layoutRect.setBottom(this.layoutRect.getTop() + height);
                }
                getEditWnd().ResizePanel(this);
                getEditWnd().LayoutGap();
                getEditWnd().ResizeWindow();
            }
        }
        invalidateOwner();
    }

    @Override // ControlBase
    public SelectQuery getDrawBase() {
        return this.cursor;
    }

    @Override // ControlBase
    public int getZero() {
        return this.settings.width;
    }

    @Override // ControlBase
    public void fillValues(int fieldIdx, QualifiedRange colName, VArray values) {
        if (this.cursor != null) {
            this.cursor.addRecord(fieldIdx, colName, values);
        }
    }

    @Override // ControlBase
    public VData getDataValue(String name) {
        return getProperty(name, -1);
    }

    /**
     * Finds the item for a row index among the top-level items and their children, makes it the
     * current row, and scrolls it into view. Returns false when no item has that row. In popup
     * mode a top-level item is only opened as a group, and the method returns true without
     * selecting a row or firing an event. A cursor must exist whenever a match is found.
     */
    public boolean selectItem(int idx, boolean fireHandler) {
        ItemCell cell = null;
        int i = 0;
        while (true) {
            if (i >= this.allItems.getCount()) {
                break;
            }
            ItemCell item = (ItemCell) this.allItems.getAt(i);
            if (item != null) {
                // A top-level match wins over any of its children; within one group, the first
                // child with the index is used.
                if (item.index == idx) {
                    cell = item;
                    break;
                }
                int j = 0;
                while (true) {
                    if (j >= item.children.getCount()) {
                        break;
                    }
                    ItemCell subitem = (ItemCell) item.children.getAt(j);
                    if (subitem != null && subitem.index == idx) {
                        cell = subitem;
                        break;
                    }
                    j++;
                }
                if (cell != null) {
                    break;
                }
            }
            i++;
        }
        if (cell == null) {
            return false;
        }
        if (this.settings.hasTextFlag()) {
            // Popup mode: a group header has no parent, so selecting it clears the selection and
            // opens the group if it is closed.
            ItemCell pItem = cell.getParent();
            if (pItem == null) {
                this.cursor.currentRow = -1;
                this.hoverIndex = -1;
                if (!cell.isSelected()) {
                    toggleItem(cell);
                }
                return true;
            } else if (!pItem.isSelected()) {
                updateItems();
                if (!this.settings.hasBorder()) {
                    for (int i2 = 0; i2 < this.allItems.getCount(); i2++) {
                        ItemCell itemTmp = (ItemCell) this.allItems.getAt(i2);
                        if (itemTmp != null) {
                            itemTmp.selected = false;
                        }
                    }
                }
                pItem.selected = true;
                // The group's children must be in visibleItems before layout so that they get
                // bounds and can be found by findItemById below.
                collectVisible(pItem);
                layoutItems(false);
                // With a border, the options hook runs and layout is repeated after it.
                if (this.settings.hasBorder()) {
                    onOptionsChanged();
                    layoutItems(false);
                }
            }
        }
        this.cursor.currentRow = cell.index;
        this.hoverIndex = -1;
        // Repaints only if the item is visible, then moves the scroll position one step toward it
        // if it is hidden behind an arrow.
        refreshItem(this.cursor.currentRow);
        scrollToItem(this.cursor.currentRow);
        // populateWindow loads the selected row into the edit window before event 32 fires, so the
        // script sees the new row's values.
        if (fireHandler) {
            this.cursor.populateWindow(getEditWnd());
            onItemClickOrOpen(32);
        }
        return true;
    }

    @Override // ControlBase
    public void draw(CanvasDrawer g) {
        drawIfVisible(g, null);
    }

    @Override // ControlBase
    public boolean isValidValue(String str) {
        if (!isActive()) {
            return false;
        }
        return true;
    }

    /**
     * Prepares the control for use: sets flag bits from the configuration, loads arrow images,
     * sets default arrow sizes, and loads the script. If the control is active, it also runs the
     * query and fires event 39. Returns false if the base class refuses or the control is not
     * active; in the second case images and script are already loaded.
     */
    @Override // ControlBase
    public boolean beginEdit(int level) {
        if (!super.beginEdit(level)) {
            return false;
        }
        if (this.settings.hasTextFlag()) {
            // Popup mode sets changeMask bit 256; loadImages sets the same bit when it splits a
            // single arrow image.
            this.settings.changeMask |= 256;
        }
        if ((this.settings.changeMask & 64) != 0) {
            this.itemStyle = 1;
        }
        loadImages();
        if (this.settings.hasHoverFlag()) {
            // Arrows without an image default to a 13-unit square in device pixels.
            int pixels = GridView.toDevicePixels(13);
            if (this.firstImage == null) {
                this.firstImageSize = new Point2(pixels, pixels);
            }
            if (this.secondImage == null) {
                this.secondImageSize = new Point2(pixels, pixels);
            }
            // A non-popup stacked menu stretches image-less arrows across the full control width.
            if (!this.settings.hasTextFlag() && this.settings.hasAlignFlags()) {
                RectBox r = getRectCopy();
                if (this.firstImage == null) {
                    this.firstImageSize.posX = r.width();
                }
                if (this.secondImage == null) {
                    this.secondImageSize.posX = r.width();
                }
            }
        }
        if (!StringUtil.isEmptyString(this.settings.fontFace)) {
            this.eventHandler = MacroScript.loadPageScript(this, this.settings.fontFace);
        }
        if (!isActive()) {
            return false;
        }
        // The query result is ignored; event 39 fires even when no query could be run.
        executeAction();
        if (this.eventHandler != null) {
            this.eventHandler.runEventFor(this, 39, false);
        }
        return true;
    }

    /**
     * Runs a trimmed command text on the cursor and returns its result; a missing cursor or blank
     * text returns false.
     */
    @Override // ControlBase
    public boolean setText(String text) {
        if (this.cursor == null) {
            return false;
        }
        String trimmed = TextUtils2.trimDefault(text);
        if (StringUtil.isEmptyString(trimmed)) {
            return false;
        }
        int currentRow = this.cursor.currentRow;
        // The current row is saved before the command; it is restored only if it is still below
        // the new rowCount. For example, row 5 with 3 rows left keeps whatever row runCommand set.
        this.cursor.finishLoad();
        boolean blRet = this.cursor.runCommand(getEditWnd(), this, trimmed);
        if (currentRow < this.cursor.rowCount) {
            this.cursor.currentRow = currentRow;
        }
        return blRet;
    }

    @Override // ControlBase
    public boolean onItemClickOrOpen(int i) {
        // The number is a script event id, and the string argument of onStringEvent is not used.
        return onStringEvent(i, null);
    }

    @Override // ControlBase
    public void setLocked(boolean bl) {
        int changeMask;
        if (bl) {
            changeMask = this.settings.changeMask & -2;
        } else {
            changeMask = this.settings.changeMask | 1;
        }
        this.settings.changeMask = changeMask;
    }

    @Override // ControlBase
    public boolean setStyleFlags(int opacity) {
        if (opacity == -1) {
            return false;
        }
        int opacity2 = opacity & 207;
        int currentOpacity = getStyleFlags();
        // Example: current flags 66 (2 and 64) and argument 8 give 8 | 66 = 74, so the horizontal
        // bits survive a vertical-only change.
        if ((opacity & 67) == 0) {
            opacity2 |= currentOpacity & 67;
        }
        if ((opacity2 & 140) == 0) {
            opacity2 |= currentOpacity & 140;
        }
        if (opacity2 == this.settings.opacity) {
            return false;
        }
        this.settings.opacity = opacity2;
        // false keeps the current scroll position.
        layoutItems(false);
        return true;
    }

    /**
     * Looks up a row index in visibleItems only, so children of closed groups and negative indexes
     * give null.
     */
    public ItemCell findItemById(int idx) {
        if (idx < 0) {
            return null;
        }
        for (int i = 0; i < this.visibleItems.getCount(); i++) {
            ItemCell item = (ItemCell) this.visibleItems.get(i);
            if (item != null && item.index == idx) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the rectangle of the leading (which 1) or trailing (which 2) scroll arrow, or an
     * empty rectangle when that arrow is not shown. Arrows exist only with the hover flag, outside
     * popup mode, with at least one item and overflowing content, and only while items are
     * actually hidden at that end.
     */
    public RectBox getArrowBounds(int which) {
        if (this.visibleItems.getCount() < 1) {
            return new RectBox(0, 0, 0, 0);
        }
        if (!this.settings.hasHoverFlag()) {
            return new RectBox(0, 0, 0, 0);
        }
        if (this.settings.hasTextFlag()) {
            return new RectBox(0, 0, 0, 0);
        }
        if (!needsScroll()) {
            return new RectBox(0, 0, 0, 0);
        }
        if (which == 1) {
            ItemCell first = (ItemCell) this.visibleItems.getAt(0);
            // The leading arrow shows while the first item starts above the area the arrow covers;
            // stacked menus centre it horizontally at the top edge. For example, with layout top 0
            // and arrow height 20, an item scrolled to top -30 shows the arrow.
            if (this.settings.hasAlignFlags() && first.bounds.getTop() < this.layoutRect.getTop() + this.firstImageSize.posY) {
                return new RectBox(new app.common.Point2(this.layoutRect.getLeft() + ((getLayoutWidth() - this.firstImageSize.posX) / 2), this.layoutRect.getTop()), this.firstImageSize);
            } else if (this.settings.hasAlignFlags() || first.bounds.getLeft() >= this.layoutRect.getLeft() + this.firstImageSize.posX) {
                return new RectBox(0, 0, 0, 0);
            } else {
                // Row menus show the leading arrow at the left edge, centred vertically, while the
                // first item starts left of the arrow's right edge.
                return new RectBox(new app.common.Point2(this.layoutRect.getLeft(), this.layoutRect.getTop() + ((getLayoutHeight() - this.firstImageSize.posY) / 2)), this.firstImageSize);
            }
        } else if (which != 2) {
            return new RectBox(0, 0, 0, 0);
        } else {
            // The trailing arrow mirrors this test with the last visible item against the bottom
            // or right edge.
            ItemCell last = (ItemCell) this.visibleItems.getAt(this.visibleItems.getLastIndex());
            if (this.settings.hasAlignFlags() && last.bounds.getBottom() > this.layoutRect.getBottom() - this.secondImageSize.posY) {
                return new RectBox(new app.common.Point2(this.layoutRect.getLeft() + ((getLayoutWidth() - this.secondImageSize.posX) / 2), this.layoutRect.getBottom() - this.secondImageSize.posY), this.secondImageSize);
            } else if (this.settings.hasAlignFlags() || last.bounds.getRight() <= this.layoutRect.getRight() - this.secondImageSize.posX) {
                return new RectBox(0, 0, 0, 0);
            } else {
                return new RectBox(new app.common.Point2(this.layoutRect.getRight() - this.secondImageSize.posX, this.layoutRect.getTop() + ((getLayoutHeight() - this.secondImageSize.posY) / 2)), this.secondImageSize);
            }
        }
    }

    @Override // ControlBase
    public boolean hitTest(app.common.Point2 pt) {
        if (this.cursor == null) {
            return false;
        }
        if (!isTrue() || !isActive()) {
            return false;
        }
        if (!isActive()) {
            return false;
        }
        ItemCell cell = findItemAt(pt);
        if (cell == null) {
            return false;
        }
        return true;
    }

    @Override // ControlBase
    public boolean checkCommand(String unusedArg, int mode) {
        // Sets the locked state (clears changeMask bit 1) before anything else, even if the query
        // then fails.
        lockSelection();
        if (StringUtil.isEmptyString(this.settings.fontName)) {
            return false;
        }
        if (getEventScript() == null) {
            return false;
        }
        StringBuffer querySql = new StringBuffer();
        if (!this.eventHandler.readValue(this, 1, querySql)) {
            return false;
        }
        if (StringUtil.isEmptyBuffer(querySql)) {
            return false;
        }
        // Event 25 fires after the SQL text is read and before it runs.
        this.eventHandler.runEventFor(this, 25, false);
        int tableId = RunTable.extractDbId(getEditWnd(), querySql, this.settings.width);
        // A cursor bound to a different table is released so that GetRunSql provides one for the
        // new table.
        if (this.cursor != null && this.cursor.getType() != tableId) {
            notifyInit();
        }
        if (this.cursor == null && ((this.cursor = getEditWnd().GetRunSql(tableId)) == null)) {
            return false;
        }
        this.cursor.runBuffer(getEditWnd(), querySql, 17);
        notifyHandler();
        this.eventHandler.runEventFor(this, 26, false);
        // checkChanged ends by setting currentRow to -1, so the row saved here is put back only
        // when a native overlay exists and is then rebuilt.
        int currentIndex = this.cursor.currentRow;
        checkChanged();
        if (this.listener != null) {
            if (currentIndex > -1) {
                this.cursor.currentRow = currentIndex;
            }
            this.listener.rebuild();
        }
        return true;
    }

    @Override // ControlBase
    public void drawIfVisible(CanvasDrawer g, RectBox clip) {
        if (isTrue() && !isSelectedState()) {
            return;
        }
        super.drawIfVisible(g, clip);
        int dp = GridView.toDevicePixels(1);
        RectBox client = getRectCopy();
        boolean scrollable = needsScroll();
        // When the content overflows, the arrow sizes plus one dp are removed from the client
        // area, and row menus also lose half the padding at the trailing side. The padding is
        // halved before it is scaled, so 5 gives 2*dp.
        if (scrollable) {
            if (this.settings.hasAlignFlags()) {
                client.adjustEdges(0, this.firstImageSize.posY + dp, 0, this.secondImageSize.posY + dp);
            } else {
                client.adjustEdges(this.firstImageSize.posX + dp, 0, this.secondImageSize.posX + dp + this.settings.padding / 2 * dp, 0);
            }
        }
        RectBox visible = new RectBox();
        // Items are drawn only if the client area meets the clip and a clip path can be built from
        // it; arrows and border are drawn either way.
        if (visible.intersectWith(client, clip)) {
            ShapePath clipPath = new ShapePath();
            if (clipPath.addRectRegion(visible)) {
                g.saveState();
                g.clipPath(clipPath);
                int oldMode = g.setMode(1);
                long textColor = ColorTable.resolveColor(this.settings.baseStyle.colorValue);
                for (int i = 0; i < this.visibleItems.getCount(); i++) {
                    ItemCell cell = (ItemCell) this.visibleItems.get(i);
                    // Selected items are drawn even when they lie outside the client area.
                    if (cell.isSelected() || visible.intersectWith(client, cell.bounds)) {
                        int cellIndex = cell.getIndex();
                        boolean highlighted;
                        // An item is highlighted while it is pressed or when it is the cursor's
                        // current row.
                        if (cellIndex != this.hoverIndex) {
                            highlighted = this.cursor != null && this.cursor.currentRow == cellIndex;
                        } else {
                            highlighted = true;
                        }
                        // Popup group headers use their open state, not the highlight, and keep
                        // their own style.
                        if (this.settings.hasTextFlag() && cell.getParent() == null) {
                            cell.draw(getEditWnd(), g, textColor, cell.isSelected(), false);
                        } else {
                            int drawStyle;
                            if (highlighted) {
                                // The style is merged again on every draw, so each cell's style
                                // reflects the state in which it was last drawn.
                                cell.style.mergeFrom(this.settings.activeStyle);
                                drawStyle = this.itemStyle;
                            } else {
                                cell.style.mergeFrom(this.settings.baseStyle);
                                drawStyle = 0;
                            }
                            cell.draw(getEditWnd(), g, textColor, highlighted, false, drawStyle);
                            // separator between items of a horizontal menu
                            if (i < this.visibleItems.getLastIndex() && !this.settings.hasAlignFlags() && !this.settings.hasTextFlag() && this.settings.border.lineIndex != 5) {
                                // The separator runs along the item's right edge, moved out by
                                // half the padding and inset by one dp at top and bottom. A
                                // positive separatorHeight centres a shorter line; for example, a
                                // 38-pixel span with height 20 moves the top down by 9.
                                client = new RectBox(cell.bounds);
                                client.expand(this.settings.padding / 2 * dp, 0);
                                client.adjustEdges(0, dp, 0, dp);
                                int sepHeight = this.settings.separatorHeight;
                                if (sepHeight > 0) {
                                    int height = sepHeight * dp;
                                    client.moveTop((client.height() - height) / 2);
                                    client.setBottom(client.getTop() + height);
                                }
                                this.settings.border.drawText(g);
                                new LineDrawer(this.settings.border).drawLine(g, new app.common.Point2(client.getRight(), client.getTop()), client.bottomRight());
                                this.settings.border.drawPending(g);
                            }
                        }
                    }
                }
                // Drawing mode, font and canvas state are restored in reverse order of setup.
                g.setMode(oldMode);
                g.restoreFont();
                g.restore();
            }
        }
        // Each arrow uses its image when loaded; otherwise it gets the framed background and a
        // mark placed a third of the way in, pointing with direction 1 for the leading arrow and
        // -1 for the trailing one.
        if (scrollable || this.settings.hasTextFlag()) {
            RectBox upArrow = getArrowBounds(1);
            if (!upArrow.empty()) {
                if (this.firstImage != null) {
                    this.firstImage.drawAt(g, upArrow, this.animTime);
                } else {
                    drawArrowFrame(g, upArrow);
                    if (this.settings.hasAlignFlags()) {
                        GridView.drawMarks(g, upArrow.center().getX(), upArrow.getTop() + upArrow.height() / 3 - dp, 5, 1);
                    } else {
                        GridView.drawArrows(g, upArrow.getLeft() + upArrow.width() / 3 - dp, upArrow.center().getY() - dp, 5, 1);
                    }
                }
            }
            RectBox downArrow = getArrowBounds(2);
            if (!downArrow.empty()) {
                if (this.secondImage != null) {
                    this.secondImage.drawAt(g, downArrow, this.animTime);
                } else {
                    drawArrowFrame(g, downArrow);
                    if (this.settings.hasAlignFlags()) {
                        GridView.drawMarks(g, downArrow.center().getX(), downArrow.getBottom() - downArrow.height() / 3, 5, -1);
                    } else {
                        GridView.drawArrows(g, downArrow.getRight() - downArrow.width() / 3, downArrow.center().getY() - dp, 5, -1);
                    }
                }
            }
        }
        // The outer border and the control's content are drawn last, above the items and arrows.
        new LineDrawer(this.sizeBorder).draw(g, getRectCopy());
        RectBox content = getBoundsFor(g);
        g.saveState();
        g.setStyleMode(5);
        this.sizeBorder.drawText(g);
        drawContent(g, content);
        this.sizeBorder.drawPending(g);
        g.restore();
    }

    @Override // ControlBase
    public boolean onTouchUp(app.common.Point2 pt) {
        if (!isTrue()) {
            return false;
        }
        if (this.hoverIndex < 0) {
            return false;
        }
        MessageUtil.vibrateIfEnabled();
        ItemCell hit = findItemAt(pt);
        if (hit == null) {
            return false;
        }
        int hitIndex = hit.getIndex();
        if (this.hoverIndex != hitIndex) {
            refreshItem(this.hoverIndex);
            this.hoverIndex = -1;
            if (this.cursor != null) {
                this.cursor.currentRow = -1;
            }
            return false;
        }
        // The previously current row is repainted before the selection moves.
        refreshItem(this.cursor.currentRow);
        // In popup mode, releasing on a group header opens or closes the group instead of
        // selecting a row.
        if (this.settings.hasTextFlag() && hit.getParent() == null) {
            this.cursor.currentRow = -1;
            this.hoverIndex = -1;
            toggleItem(hit);
            return true;
        }
        this.cursor.currentRow = hit.index;
        this.hoverIndex = -1;
        // The committed row is scrolled into view and loaded into the edit window before event 32
        // fires.
        scrollToItem(this.cursor.currentRow);
        this.cursor.populateWindow(getEditWnd());
        MessageUtil.vibrateIfEnabled();
        onItemClickOrOpen(32);
        return true;
    }

    @Override // ControlBase
    public boolean queryList(String viewName, int commandType, int widget, CStringArray args) {
        String def = StringUtil.isEmptyString(viewName) ? this.settings.fontName : viewName;
        if (this.cursor != null && this.cursor.hasRows()) {
            return this.cursor.runWithParams(getEditWnd(), def, commandType, widget, args);
        }
        RunTable.releaseObject(widget, viewName, getEditWnd());
        return false;
    }

    /** Whether any top-level item has children. */
    public boolean hasChildren() {
        for (int i = 0; i < this.allItems.getCount(); i++) {
            ItemCell group = (ItemCell) this.allItems.getAt(i);
            if (group != null && group.children.getCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds visibleItems from allItems: each top-level item is followed by its children only in
     * popup mode, and only when the group is selected, equal to item, or item is null. With null
     * (as clearSelection passes), the children of every group are included.
     */
    public boolean collectVisible(ItemCell item) {
        this.visibleItems.reset();
        for (int i = 0; i < this.allItems.getCount(); i++) {
            ItemCell group = (ItemCell) this.allItems.getAt(i);
            this.visibleItems.appendElement(group);
            if (this.settings.hasTextFlag() && (group.isSelected() || item == null || item.equals(group))) {
                int j = 0;
                int count = group.children.getCount();
                while (j < count) {
                    this.visibleItems.appendElement((ItemCell) group.children.getAt(j));
                    j++;
                }
            }
        }
        return true;
    }

    @Override // ControlBase
    public boolean onTouchDown(app.common.Point2 pt) {
        RectBox up = getArrowBounds(1);
        if (!up.empty() && up.containsPoint(pt)) {
            scrollBy(-1);
            return false;
        }
        RectBox down = getArrowBounds(2);
        if (!down.empty() && down.containsPoint(pt)) {
            scrollBy(1);
            return false;
        } else if (!hitTest(pt)) {
            return false;
        } else {
            ItemCell hit = findItemAt(pt);
            if (hit == null) {
                return false;
            }
            this.hoverIndex = hit.getIndex();
            if (this.hoverIndex < 0) {
                return false;
            }
            if (this.cursor.currentRow >= 0) {
                refreshItem(this.cursor.currentRow);
                this.cursor.currentRow = -1;
            }
            refreshItem(this.hoverIndex);
            return true;
        }
    }

    /**
     * Opens or closes a group in popup mode and relays out the list; other modes and a null cell
     * are ignored.
     */
    public void toggleItem(ItemCell cell) {
        if (cell == null) {
            return;
        }
        if (!this.settings.hasTextFlag()) {
            return;
        }
        updateItems();
        // Without a border only one group can be open, so opening a group closes all the others
        // first.
        if (!cell.isSelected() && !this.settings.hasBorder()) {
            for (int i = 0; i < this.allItems.getCount(); i++) {
                ItemCell itemTmp = (ItemCell) this.allItems.getAt(i);
                if (itemTmp != null) {
                    itemTmp.selected = false;
                }
            }
        }
        cell.selected = !cell.selected;
        // hasTextFlag already holds here, so the branch depends only on hasBorder. Without a
        // border only this cell's group and selected groups show their children; with a border,
        // clearSelection makes every group's children visible.
        if (!this.settings.hasTextFlag() || !this.settings.hasBorder()) {
            this.pendingItem = cell;
            collectVisible(cell);
        } else {
            clearSelection();
            layoutItems(false);
            onOptionsChanged();
        }
        layoutItems(false);
    }

    @Override // ControlBase
    public boolean setProperty(String name, VData data) {
        if (super.setProperty(name, data)) {
            return true;
        }
        if (name != null && name.charAt(0) == '@') {
            int propertyId = MacroScript.propertyId(name.substring(1));
            switch (propertyId) {
                case 352:
                    setSelection(data.getM_int());
                    return true;
                case 431:
                    this.settings.customTag = data.getM_int();
                    return true;
                case 569:
                    this.settings.activeStyle.fontSize = data.getM_int();
                    return true;
                case 560:
                    this.settings.customValue = data.getM_int();
                    return true;
                case 561:
                    // Property 561 sets or clears changeMask bit 0x200; getPropertyInto reports
                    // the same id through hasShadow().
                    if (data.getM_int() != 0) {
                        this.settings.changeMask |= 0x200;
                    } else {
                        this.settings.changeMask &= ~0x200;
                    }
                    return true;
                case 563:
                    this.settings.activeStyle.colorValue = ColorPalette.parseColor(getEditWnd(), data.getM_str());
                    return true;
                case 564:
                    this.itemStyle = data.getM_int();
                    return true;
                case 565:
                    // A change in active style flags can change item width, so the items are laid
                    // out again from the start.
                    this.settings.activeStyle.styleFlags = TextHelper.parseFontStyle(data.getM_str());
                    relayout();
                    return true;
                default:
                    // The text names are compared case-insensitively without the "@" prefix.
                    if (name.substring(1).equalsIgnoreCase("keepdown")) {
                        this.keepDown = data.getM_b();
                        return true;
                    }
                    if (name.substring(1).equalsIgnoreCase("progressBar")) {
                        this.progressBar = data.getM_b();
                        return true;
                    }
                    if (name.substring(1).equalsIgnoreCase("autoalign")) {
                        this.autoAlign = data.getM_b();
                        return true;
                    }
                    return false;
            }
        }
        return false;
    }

    @Override // ControlBase
    public boolean onFlagEvent(int direction, boolean unused, String field) {
        boolean isChanged;
        if (!isTrue()) {
            return false;
        }
        if (!this.settings.hasTextFlag()) {
            return false;
        }
        VArray pattern = new VArray();
        if (field != null && !StringUtil.isEmptyString(field)) {
            pattern.pushParsed(getEditWnd(), field);
            // A field that parses to no terms returns false rather than falling through to the
            // open-or-close-all branch.
            if (pattern.getCount() < 1) {
                return false;
            }
        }
        if (pattern.getCount() > 0) {
            if (this.cursor == null || !this.cursor.hasRows()) {
                return false;
            }
            int visibleCount = this.cursor.countVisible();
            if (visibleCount < 1) {
                return false;
            }
            boolean isChanged2 = false;
            for (int row = 0; row < visibleCount; row++) {
                // The current row is moved to each row so the pattern is evaluated against it,
                // then reset to -1 after the loop.
                this.cursor.currentRow = row;
                if (this.cursor.evaluateRow(getEditWnd(), pattern, row).getM_b()) {
                    // Only top-level items are matched, so rows that became children never open
                    // anything here.
                    for (int itemIdx = 0; itemIdx < this.allItems.getCount(); itemIdx++) {
                        ItemCell item = (ItemCell) this.allItems.getAt(itemIdx);
                        if (item != null && item.index == row) {
                            if (!item.isSelected()) {
                                toggleItem(item);
                                isChanged2 = true;
                            }
                            break;
                        }
                    }
                }
            }
            this.cursor.currentRow = -1;
            isChanged = isChanged2;
        } else {
            if (!this.settings.hasBorder()) {
                return false;
            }
            boolean state = direction != 0;
            isChanged = false;
            int itemIdx2 = 0;
            while (true) {
                if (itemIdx2 >= this.allItems.getCount()) {
                    break;
                }
                ItemCell item2 = (ItemCell) this.allItems.getAt(itemIdx2);
                if (item2.selected != state) {
                    item2.selected = state;
                    isChanged = true;
                }
                itemIdx2++;
            }
        }
        // After a change, visibleItems is rebuilt, then layout, the options hook and layout again
        // run in that order.
        if (isChanged) {
            clearSelection();
            layoutItems(false);
            onOptionsChanged();
            layoutItems(false);
            return true;
        }
        return false;
    }

    @Override // ControlBase
    public void moveOffset(Point2 size) {
        super.moveOffset(size);
        clearSelection();
        relayout();
    }

    @Override // ControlBase
    public boolean onActionEnd(ActionContext ctx, int i, String str) {
        if (this.cursor == null) {
            return false;
        }
        return this.cursor.writeFile(ctx, i, str, getEditWnd());
    }

    @Override // ControlBase
    public boolean replaceAll(String label, String imgPath) {
        return onStringFlag(label, imgPath, true);
    }

    @Override // ControlBase
    public boolean updateRecords(int direction, VArray params, CStringArray nameList, CStringArray valueList, boolean fireHandler) {
        AppSession.setResultCode(2);
        if (this.cursor != null && this.cursor.hasRows()) {
            this.cursor.finishLoad();
            int visibleCount = this.cursor.countVisible();
            if (visibleCount < 1) {
                return false;
            }
            int startIdx = this.cursor.currentRow;
            search: {
                if (direction == -1) {
                    // direction -1 searches backward from the row before the current one. Example
                    // with 5 rows and current row 2: 1, 0, 4, 3, 2. With no current row the order
                    // is 4, 3, 2, 1, 0.
                    int pos = (startIdx < 0 ? visibleCount : startIdx) - 1;
                    while (true) {
                        if (pos < 0) {
                            pos = visibleCount - 1;
                        }
                        this.cursor.currentRow = pos;
                        boolean match = params.getCount() > 0 ? this.cursor.evaluateRow(getEditWnd(), params, pos).getM_b() : this.cursor.matchFields(nameList, valueList);
                        if (match) {
                            break;
                        }
                        if (pos == startIdx || startIdx < 0 && pos == 0) {
                            break search;
                        }
                        pos--;
                    }
                } else {
                    // Other directions search forward. Example with 5 rows, current row 2 and
                    // direction 1: 3, 4, 0, 1, 2, so the current row is tested last. Direction 0,
                    // or no current row, scans 0 through 4.
                    int pos2 = (startIdx >= 0 && direction != 0) ? startIdx : -1;
                    while (true) {
                        if (++pos2 >= visibleCount) {
                            pos2 = 0;
                        }
                        this.cursor.currentRow = pos2;
                        boolean match2 = params.getCount() > 0 ? this.cursor.evaluateRow(getEditWnd(), params, pos2).getM_b() : this.cursor.matchFields(nameList, valueList);
                        if (match2) {
                            break;
                        }
                        if ((pos2 == startIdx && direction != 0) || pos2 == visibleCount - 1 && (direction == 0 || startIdx < 0)) {
                            break search;
                        }
                    }
                }
                // The old row is repainted and selectItem commits the match, firing event 32 when
                // fireHandler is true.
                refreshItem(startIdx);
                selectItem(this.cursor.currentRow, fireHandler);
                AppSession.setResultCode(0);
                return true;
            }
            // When no row matches, the selection is cleared.
            this.cursor.currentRow = -1;
        }
        return false;
    }

    @Override // ControlBase
    public void readFontAttr(FontAttr out) {
        out.mergeFrom(this.settings.baseStyle);
    }

    @Override // ControlBase
    public VData getProperty(String name, int row) {
        if (name != null && name.length() > 0 && name.charAt(0) == '@') {
            VData data = new VData();
            if (getPropertyInto(name, data)) {
                return data;
            }
        }
        if (row >= 0) {
            if (this.cursor != null) {
                return this.cursor.getValueAt(name, row);
            }
            return new VData();
        }
        if (this.cursor != null && this.cursor.currentRow >= 0 && name != null && !StringUtil.isEmptyString(name)) {
            return this.cursor.getValue(name);
        }
        return VData.Empty();
    }

    @Override // ControlBase
    public VData getDefaultValue(int field, QualifiedRange range) {
        if (this.cursor == null) {
            return new VData();
        }
        return this.cursor.evaluate(field, range);
    }

    @Override // ControlBase
    public boolean getPropertyInto(String name, VData data) {
        if (super.getPropertyInto(name, data)) {
            return true;
        }
        if (name != null && name.charAt(0) == '@') {
            int propertyId = MacroScript.propertyId(name.substring(1));
            switch (propertyId) {
                case 352:
                    data.operatorSet(getSelectedIndex());
                    return true;
                case 431:
                    data.operatorSet(this.settings.customTag);
                    return true;
                case 569:
                    data.operatorSet(this.settings.activeStyle.fontSize);
                    return true;
                case 560:
                    data.operatorSet(this.settings.customValue);
                    return true;
                case 561:
                    data.operatorSet(this.settings.hasShadow());
                    return true;
                case 563:
                    // The colour is cast from long to int, which keeps only its low 32 bits.
                    data.operatorSet((int) this.settings.activeStyle.colorValue);
                    return true;
                case 564:
                    data.operatorSet(this.itemStyle);
                    return true;
                case 565:
                    data.operatorSet(this.settings.activeStyle.styleFlags);
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    @Override // ControlBase
    public int getItemCount(boolean first, boolean visibleOnly) {
        if (this.cursor == null) {
            return 0;
        }
        return first ? this.cursor.firstRow(visibleOnly) : this.cursor.lastRow(visibleOnly);
    }

    @Override // ControlBase
    public void moveBy(Point2 offset) {
        super.moveBy(offset);
        for (int i = 0; i < this.allItems.getCount(); i++) {
            ((ItemCell) this.allItems.getAt(i)).bounds.offset(offset);
        }
    }

    @Override // ControlBase
    public void applyVisibility(boolean open) {
        if (this.listener != null) {
            this.listener.setVisible(open);
        } else {
            this.deferredOpen = open;
        }
    }

    @Override // ControlBase
    public boolean onStringEvent(int eventId, String unused) {
        if (getEventScript() == null) {
            return false;
        }
        return this.eventHandler.runEventFor(this, eventId, false);
    }

    @Override // ControlBase
    public void readFrom(BinaryReader reader) {
        super.readFrom(reader);
        this.settings.readFrom(reader);
    }

    @Override // ControlBase
    public boolean applyFontAttr(FontAttr style, int value) {
        this.settings.baseStyle.copyFields(style, value);
        this.settings.selectedStyle.fontId = this.settings.baseStyle.fontId;
        this.settings.selectedStyle.fontSize = this.settings.baseStyle.fontSize;
        this.settings.activeStyle.fontId = this.settings.baseStyle.fontId;
        this.settings.activeStyle.fontSize = this.settings.baseStyle.fontSize;
        invalidateOwner();
        return true;
    }

    @Override // ControlBase
    public void setSelectQuery(SelectQuery dbCursor) {
        this.cursor = dbCursor;
    }

    @Override // ControlBase
    public boolean setPropertyValue(String label, VData data, int width) {
        if (label != null && label.charAt(0) == '@') {
            return setProperty(label, data);
        }
        if (this.cursor != null && this.cursor.currentRow >= 0 && label != null && !StringUtil.isEmptyString(label)) {
            return this.cursor.setValue(label, data);
        }
        return false;
    }

    @Override // ControlBase
    public boolean onStringFlag(String label, String imgPath, boolean isSrc) {
        this.settings.fontFace = imgPath;
        this.eventHandler = MacroScript.loadPageScript(this, imgPath);
        return true;
    }

    @Override // ControlBase
    public String getQueryText() {
        return this.settings.fontName;
    }

    @Override // ControlBase
    public boolean executeAction() {
        return checkCommand(null, 0);
    }

    @Override // ControlBase
    public void onCreate() {
        if (this.listener != null) {
            this.listener.OnRemoveView();
        }
    }

    @Override // ControlBase
    public MacroScript getScript() {
        return this.eventHandler;
    }

    @Override // ControlBase
    public MacroScript getEventScript() {
        if (this.eventHandler == null && !StringUtil.isEmptyString(this.settings.fontFace)) {
            this.eventHandler = MacroScript.loadPageScript(this, this.settings.fontFace);
        }
        return this.eventHandler;
    }

    @Override // ControlBase
    public void OnRemoveView() {
        if (this.listener != null) {
            this.listener.OnRemoveView();
        }
    }

    @Override // ControlBase
    public void OnUpdateView() {
        if (this.listener != null) {
            this.listener.OnUpdateView();
        }
    }

    @Override // ControlBase
    public String getDisplayText() {
        return getDisplayText(null);
    }

    @Override // ControlBase
    public int getStyleFlags() {
        return this.settings.opacity;
    }

    @Override // ControlBase
    public void onOptionsChanged() {
    }

    @Override // ControlBase
    public int getTypeCode() {
        return 57;
    }

    @Override // ControlBase
    public boolean checkChanged() {
        updateItems();
        clearItems();
        invalidateOwner();
        if (this.cursor == null || this.cursor.countVisible() < 1) {
            return false;
        }
        this.cursor.rewind();
        ItemCell lastMainItem = null;
        while (!this.cursor.isAtEnd()) {
            // Each row is loaded into the edit window before the item is built, so the level
            // check, event 37 and the item's text and image expressions are all evaluated against
            // that row.
            this.cursor.populateWindow(getEditWnd());
            if (this.eventHandler != null) {
                this.eventHandler.runEventFor(this, 37, false);
            }
            ItemCell cell = new ItemCell(this);
            cell.setMode(this.settings.iconIndex);
            boolean isChild;
            // In popup mode a row with a positive level becomes a child of the last top-level
            // item. If no top-level row has come yet it is kept at the top level, and lastMainItem
            // stays unset.
            if (this.settings.hasTextFlag() && getEditWnd().GetItemData("level").getM_int() > 0) {
                if (lastMainItem != null) {
                    lastMainItem.children.appendElement(cell);
                    cell.parent = lastMainItem;
                    cell.setMode(this.settings.cornerRadius);
                    isChild = true;
                } else {
                    this.allItems.appendElement(cell);
                    isChild = false;
                }
            } else {
                this.allItems.appendElement(cell);
                isChild = false;
                lastMainItem = cell;
            }
            cell.index = this.cursor.currentRow;
            // Top-level popup items take their text from the colorName expression; children and
            // non-popup items use fontStyleName.
            if (!isChild && this.settings.hasTextFlag() && !StringUtil.isEmptyString(this.settings.colorName)) {
                cell.text = VData.MakeData(getEditWnd(), this.settings.colorName).getM_str();
            } else if (!StringUtil.isEmptyString(this.settings.fontStyleName)) {
                cell.text = VData.MakeData(getEditWnd(), this.settings.fontStyleName).getM_str();
            }
            // The background image applies to top-level items and the hover image to children.
            // Either one switches an item with icon mode 0 to mode 1.
            if (!isChild && !StringUtil.isEmptyString(this.settings.backgroundName)) {
                CStringArray backgroundArgs = new CStringArray();
                backgroundArgs.appendElement(TextUtils2.quoteSingle(this.settings.backgroundName));
                cell.loadImageWith(getEditWnd(), 0, backgroundArgs, this);
                if (this.settings.iconIndex == 0) {
                    cell.setMode(1);
                }
            }
            if (isChild && !StringUtil.isEmptyString(this.settings.hoverName)) {
                CStringArray hoverArgs = new CStringArray();
                hoverArgs.appendElement(TextUtils2.quoteSingle(this.settings.hoverName));
                cell.loadImageWith(getEditWnd(), 0, hoverArgs, this);
                if (this.settings.iconIndex == 0) {
                    cell.setMode(1);
                }
            }
            // The imageName icon applies to children, and to every item outside popup mode.
            if (!StringUtil.isEmptyString(this.settings.imageName) && (isChild || !this.settings.hasTextFlag())) {
                CStringArray imageArgs = new CStringArray();
                imageArgs.appendElement(TextUtils2.quoteSingle(this.settings.imageName));
                cell.setText(getEditWnd(), imageArgs);
            }
            // per-item attributes supplied by script block 81
            if (this.eventHandler != null && this.eventHandler.hasBlock(81)) {
                if (this.settings.hasTextFlag()) {
                    // Tells block 81 whether the current row is a child item.
                    getEditWnd().AddItemData("_SUBMENU_", new VData(isChild));
                }
                StringBuffer valueText = new StringBuffer();
                int idx = 0;
                // Each value of block 81 is a "name = value" line; a "=" token in second place is
                // removed. Example: "Image = 'a.png'" gives name Image and value tokens ['a.png'].
                while (this.eventHandler.readValueAt(this, 81, valueText, idx)) {
                    idx++;
                    CStringArray valueTokens = new CStringArray();
                    MacroScript.splitBuffer(valueText, valueTokens);
                    if (valueTokens.getCount() > 1 && valueTokens.getAt(1).equals("=")) {
                        valueTokens.removeAt(1);
                    }
                    if (valueTokens.getCount() >= 2) {
                        String name = valueTokens.getAt(0);
                        valueTokens.removeAt(0);
                        if (StringUtil.compareIgnoreCase(name, "style") == 0) {
                            // "style" with TEXT sets fixedWidth to 255; any other value is
                            // evaluated as an integer.
                            cell.fixedWidth = StringUtil.compareIgnoreCase(valueTokens.getAt(0), "TEXT") == 0 ? 255 : VData.MakeData(getEditWnd(), valueTokens.getAt(0)).getM_int();
                        } else {
                            if (StringUtil.compareIgnoreCase(name, "Image") == 0) {
                                cell.loadImageWith(getEditWnd(), 0, valueTokens, this);
                                // An Image entry sets the icon mode, at least 1 when the item has
                                // text.
                                int icon = isChild ? this.settings.cornerRadius : this.settings.iconIndex;
                                if (cell.text.length() > 0 && icon < 1) {
                                    icon = 1;
                                }
                                cell.setMode(icon);
                            } else if (StringUtil.compareIgnoreCase(name, "DownImage") == 0) {
                                cell.loadImageWith(getEditWnd(), 1, valueTokens, this);
                            } else if (StringUtil.compareIgnoreCase(name, "HoverImage") == 0) {
                                cell.loadImageWith(getEditWnd(), 2, valueTokens, this);
                            } else if (StringUtil.compareIgnoreCase(name, "Icon") == 0 || StringUtil.compareIgnoreCase(name, "Bullet") == 0) {
                                cell.setText(getEditWnd(), valueTokens);
                            } else if (StringUtil.compareIgnoreCase(name, "RightBullet") == 0) {
                                cell.setText(getEditWnd(), valueTokens, true);
                            } else if (StringUtil.compareIgnoreCase(name, "Stretch") == 0) {
                                cell.setMode(VData.MakeData(getEditWnd(), valueTokens.getAt(0)).getM_int());
                            } else if (StringUtil.compareIgnoreCase(name, "Active") == 0) {
                                // An Active entry allows "=" and "when" before its expression; a
                                // false result disables the item, so findItemAt skips it.
                                if (valueTokens.getCount() > 0 && valueTokens.getAt(0).equals("=")) {
                                    valueTokens.removeAt(0);
                                }
                                if (valueTokens.getCount() > 0 && StringUtil.compareIgnoreCase(valueTokens.getAt(0), "when") == 0) {
                                    valueTokens.removeAt(0);
                                }
                                if (!VData.MakeData(getEditWnd(), TextHelper.join(valueTokens, " ")).IsTrue()) {
                                    cell.enabled = false;
                                }
                            } else if (StringUtil.compareIgnoreCase(name, "Check") == 0) {
                                if (valueTokens.getCount() > 0 && valueTokens.getAt(0).equals("=")) {
                                    valueTokens.removeAt(0);
                                }
                                if (valueTokens.getCount() > 0 && StringUtil.compareIgnoreCase(valueTokens.getAt(0), "when") == 0) {
                                    valueTokens.removeAt(0);
                                }
                                // A Check entry uses the same syntax; a true expression sets
                                // forceVisible on the item.
                                if (VData.MakeData(getEditWnd(), TextHelper.join(valueTokens, " ")).IsTrue()) {
                                    cell.forceVisible = true;
                                }
                            }
                        }
                    }
                }
            }
            this.cursor.advance();
        }
        // With a null argument every group's children become visible, then the items are laid out
        // from the first one.
        clearSelection();
        onOptionsChanged();
        relayout();
        this.cursor.currentRow = -1;
        return true;
    }

    public boolean needsScroll() {
        // Measures whether the items overflow the control: the sum of item extents plus spacing
        // and border padding is compared with its height (stacked) or width (rows). Only non-popup
        // menus with the hover flag and at least two items can overflow. Example: heights 30, 30,
        // 30, spacing 4, no padding, dp 1 give 103 - 4 = 99, which exceeds a height of 90.
        if (!this.settings.hasHoverFlag() || this.settings.hasTextFlag()) {
            return false;
        }
        if (this.visibleItems.getCount() < 2) {
            return false;
        }
        int scale = GridView.toDevicePixels(1);
        int gap = this.settings.padding * scale;
        int space = this.settings.margin * scale;
        int sum = 0;
        if (this.sizeBorder.lineIndex == 0) {
            sum = this.sizeBorder.charIndex / scale;
        }
        int offset = (sum * scale) + scale;
        RectBox r = getRectCopy();
        if (this.settings.hasAlignFlags()) {
            for (int i = 0; i < this.visibleItems.getCount(); i++) {
                // Bounds from the latest layout are used, so the answer is only as current as that
                // layout.
                offset += ((ItemCell) this.visibleItems.getAt(i)).bounds.height() + space;
            }
            if (offset - space > r.height()) {
                return true;
            }
            return false;
        }
        for (int i2 = 0; i2 < this.visibleItems.getCount(); i2++) {
            offset += ((ItemCell) this.visibleItems.getAt(i2)).bounds.width() + gap;
        }
        if (offset - gap > r.width()) {
            return true;
        }
        return false;
    }

    public void relayout() {
        // Lays the items out from the first one, resetting scroll.
        layoutItems(true);
    }

    public int getSelectedIndex() {
        // Returns -1 when there is no cursor.
        if (this.cursor != null) {
            return this.cursor.currentRow;
        }
        return -1;
    }

    public boolean isPopup() {
        return this.settings.hasTextFlag();
    }

    public boolean notifyHandler() {
        // Runs each non-empty value of script block 60 as a command on the cursor. Returns false
        // only when the script or the cursor is missing.
        if (this.eventHandler == null || this.cursor == null) {
            return false;
        }
        if (this.eventHandler.hasBlock(60)) {
            StringBuffer xml = new StringBuffer();
            int idx = 0;
            while (this.eventHandler.readValueAt(this, 60, xml, idx)) {
                idx++;
                if (!StringUtil.isEmptyString(xml.toString())) {
                    this.cursor.runBufferedCommand(getEditWnd(), this, xml);
                }
            }
            return true;
        }
        return true;
    }

    public void clearItems() {
        // Empties both item lists; the cursor is not touched.
        for (int i = 0; i < this.allItems.getCount(); i++) {
            ItemCell item = (ItemCell) this.allItems.getAt(i);
        }
        this.allItems.reset();
        this.visibleItems.reset();
    }

    public boolean clearSelection() {
        // With a null argument every group's children become visible.
        return collectVisible(null);
    }

    @Override // ControlBase
    public boolean isActive() {
        return this.settings.isDefault();
    }

    public void lockSelection() {
        setLocked(true);
    }

    /**
     * Loads the arrow images named in settings.textValue unless both are already loaded; nothing
     * happens unless isTrue holds and the text is non-empty. Two comma-separated paths give one
     * image per arrow, sized in device pixels. A single path gives one image that is cut in half.
     */
    public void loadImages() {
        if (!isTrue()) {
            return;
        }
        if (StringUtil.isEmptyString(this.settings.textValue)) {
            return;
        }
        if (this.firstImage == null || this.secondImage == null) {
            CStringArray images = new CStringArray();
            TextHelper.split(this.settings.textValue, images, ',');
            if (images.getCount() > 1) {
                String filename = ImageState.resolveImagePath(images.getAt(0));
                // If the first path does not resolve, neither image is loaded; if only the second
                // fails, the first stays loaded.
                if (StringUtil.isEmptyString(filename)) {
                    return;
                }
                this.firstImage = ImageBuffer.open(filename);
                this.firstImageName = filename;
                if (this.firstImage != null) {
                    Point2 sz = this.firstImage.getSize();
                    this.firstImageSize.posX = GridView.toDevicePixels(sz.posX);
                    this.firstImageSize.posY = GridView.toDevicePixels(sz.posY);
                }
                String filename2 = ImageState.resolveImagePath(images.getAt(1));
                if (StringUtil.isEmptyString(filename2)) {
                    return;
                }
                this.secondImage = ImageBuffer.open(filename2);
                this.secondImageName = filename2;
                if (this.secondImage != null) {
                    Point2 sz2 = this.secondImage.getSize();
                    this.secondImageSize.posX = GridView.toDevicePixels(sz2.posX);
                    this.secondImageSize.posY = GridView.toDevicePixels(sz2.posY);
                }
                return;
            }
            if (images.getCount() == 1) {
                this.firstImageName = ImageState.resolveImagePath(this.settings.textValue);
            }
            String imagePath = ImageState.resolveImagePath(this.settings.textValue);
            if (StringUtil.isEmptyString(imagePath)) {
                return;
            }
            ImageBuffer img = ImageBuffer.open(imagePath);
            if (img == null) {
                return;
            }
            Point2 fullSize = img.getSize();
            img.drawIndexed(null, new RectBox(0, 0, fullSize.posX, fullSize.posY), 0L, 0, false);
            // a single image holds both arrows: split it in halves
            this.secondImageSize = new Point2(fullSize);
            this.firstImageSize = new Point2(fullSize);
            // Stacked menus split the image into top and bottom halves, with the odd pixel going
            // to the trailing arrow; for example, height 31 gives 15 and 16. Row menus split it
            // into left and right halves.
            if (this.settings.hasAlignFlags()) {
                int firstHeight = fullSize.posY / 2;
                this.firstImageSize.posY = firstHeight;
                this.secondImageSize.posY = fullSize.posY - firstHeight;
                this.firstImage = ImageBuffer.createEmpty(null, 0, 0, this.firstImageSize.posX, this.firstImageSize.posY);
                this.secondImage = ImageBuffer.createEmpty(null, 0, this.firstImageSize.posY, this.secondImageSize.posX, this.secondImageSize.posY);
            } else {
                int firstWidth = fullSize.posX / 2;
                this.firstImageSize.posX = firstWidth;
                this.secondImageSize.posX = fullSize.posX - firstWidth;
                this.firstImage = ImageBuffer.createEmpty(null, 0, 0, this.firstImageSize.posX, this.firstImageSize.posY);
                this.secondImage = ImageBuffer.createEmpty(null, this.firstImageSize.posX, 0, this.secondImageSize.posX, this.secondImageSize.posY);
            }
            // The halves are scaled to device pixels, and changeMask bit 256 is set, as beginEdit
            // does in popup mode.
            int dpScroll = GridView.toDevicePixels(1);
            this.firstImageSize.posX *= dpScroll;
            this.firstImageSize.posY *= dpScroll;
            this.secondImageSize.posX *= dpScroll;
            this.secondImageSize.posY *= dpScroll;
            this.settings.changeMask |= 256;
        }
    }

    public void updateItems() {
        // Releases the icons of the visible items; rebuilds and scrolling call this first.
        for (int i = 0; i < this.visibleItems.getCount(); i++) {
            ItemCell item = (ItemCell) this.visibleItems.getAt(i);
            if (item != null) {
                item.releaseIcons();
            }
        }
    }

    public ItemCell findItemAt(app.common.Point2 pt) {
        // Searches from the last visible item back, so the item drawn last wins where bounds
        // overlap. Disabled items are skipped. Outside popup mode a point on a scroll arrow
        // returns null even when an item lies under it.
        for (int index = this.visibleItems.getLastIndex(); index >= 0; index--) {
            ItemCell cell = (ItemCell) this.visibleItems.get(index);
            if (cell.enabled && cell.bounds.containsPoint(pt)) {
                if (this.settings.hasTextFlag()) {
                    return cell;
                }
                if (getArrowBounds(1).containsPoint(pt) || getArrowBounds(2).containsPoint(pt)) {
                    return null;
                }
                return cell;
            }
        }
        return null;
    }

    @Override // ControlBase
    public boolean setHint(String str) {
        this.settings.fontName = str;
        return true;
    }

    @Override // ControlBase
    public app.common.Point2 getLayoutRect() {
        if (this.visibleItems.getCount() < 1) {
            return super.getLayoutRect();
        }
        if (this.settings.hasShadow() || isPopup()) {
            RectBox union = new RectBox(0, 0, 0, 0);
            for (int i = 0; i < this.visibleItems.getCount(); i++) {
                ItemCell item = (ItemCell) this.visibleItems.getAt(i);
                if (item != null) {
                    union.setToUnion(union, item.bounds);
                }
            }
            if (isPopup()) {
                union.setRight(this.layoutRect.getRight());
                return union.bottomRight();
            } else if (this.settings.hasAlignFlags()) {
                union.setBottom(this.layoutRect.getBottom());
                if (union.getRight() > this.layoutRect.getRight()) {
                    union.setRight(this.layoutRect.getRight());
                }
                return union.bottomRight();
            } else {
                union.setRight(this.layoutRect.getRight());
                if (union.getBottom() < this.layoutRect.getBottom()) {
                    union.setBottom(this.layoutRect.getBottom());
                }
                return union.bottomRight();
            }
        } else {
            return super.getLayoutRect();
        }
    }

    public void onItemClick(int idx) {
        // Fires the same event 32 as a committed tap.
        ItemCell cell = (ItemCell) this.allItems.getAt(idx);
        onItemClickOrOpen(32);
    }

    public Rect getItemRect(int i) {
        ItemCell cell = (ItemCell) this.allItems.getAt(i);
        Rect r = new Rect();
        if (cell == null) {
            return r;
        }
        return r;
    }

    /**
     * Scrolls by one item toward an item hidden behind an arrow: forward when it passes the
     * trailing arrow, backward when it starts before the leading one. Only non-popup menus with
     * the hover flag scroll. A hidden arrow has zero coordinates, which the tests against 0 pick
     * up. One step may leave a large item still partly covered.
     */
    public void scrollToItem(int idx) {
        if (!this.settings.hasTextFlag() && this.settings.hasHoverFlag()) {
            ItemCell cell = findItemById(idx);
            if (cell != null) {
                RectBox left = getArrowBounds(1);
                RectBox right = getArrowBounds(2);
                if (this.settings.hasAlignFlags()) {
                    if (right.getTop() <= 0 || cell.bounds.getBottom() <= right.getTop()) {
                        if (cell.bounds.getTop() >= left.getBottom()) {
                            return;
                        }
                    } else {
                        scrollBy(1);
                        return;
                    }
                } else if (right.getLeft() <= 0 || cell.bounds.getRight() <= right.getLeft()) {
                    if (cell.bounds.getLeft() >= left.getRight()) {
                        return;
                    }
                } else {
                    scrollBy(1);
                    return;
                }
                scrollBy(-1);
            }
        }
    }

    public RectBox getSubBounds(int idx) {
        return new RectBox();
    }

    public String getItemText(int i) {
        // Returns "" when there is no top-level entry at that position.
        ItemCell cell = (ItemCell) this.allItems.getAt(i);
        if (cell == null) {
            return "";
        }
        return cell.text;
    }

    public void refreshItem(int idx) {
        // Repaints the whole owner, but only when the row's item is in visibleItems; -1 is always
        // ignored.
        if (findItemById(idx) != null) {
            invalidateOwner();
        }
    }

    /**
     * Moves every visible item by the distance between the item at scrollIndex and its neighbour,
     * one item per call. Positive directions scroll forward and others scroll back. Popup menus
     * and menus without the hover flag do not scroll.
     */
    public boolean scrollBy(int direction) {
        int prevIndex;
        updateItems();
        if (this.settings.hasTextFlag()) {
            return false;
        }
        if (!this.settings.hasHoverFlag()) {
            return false;
        }
        Point2 offset = new Point2(0, 0);
        // Forward scrolling stops once the last item already ends before the trailing arrow's
        // area.
        if (direction > 0) {
            ItemCell last = (ItemCell) this.visibleItems.getAt(this.visibleItems.getLastIndex());
            if (this.settings.hasAlignFlags()) {
                int bottom = this.layoutRect.getBottom();
                if (!this.settings.hasTextFlag()) {
                    bottom -= this.secondImageSize.posY;
                }
                if (last.bounds.getBottom() <= bottom) {
                    return false;
                }
            } else if (last.bounds.getRight() <= this.layoutRect.getRight() - this.secondImageSize.posX) {
                return false;
            }
        }
        if (direction > 0) {
            if (this.scrollIndex + 1 >= this.visibleItems.getCount()) {
                return false;
            }
            ItemCell last2 = (ItemCell) this.visibleItems.getAt(this.scrollIndex);
            ItemCell next = (ItemCell) this.visibleItems.getAt(this.scrollIndex + 1);
            if (this.settings.hasAlignFlags()) {
                // Example: items at scrollIndex and scrollIndex + 1 with tops 10 and 50 shift
                // every item up by 40.
                offset.posY -= next.bounds.getTop() - last2.bounds.getTop();
            } else {
                offset.posX -= next.bounds.getLeft() - last2.bounds.getLeft();
            }
            prevIndex = this.scrollIndex + 1;
        } else if (this.scrollIndex < 1) {
            return false;
        } else {
            ItemCell last3 = (ItemCell) this.visibleItems.getAt(this.scrollIndex);
            ItemCell next2 = (ItemCell) this.visibleItems.getAt(this.scrollIndex - 1);
            if (this.settings.hasAlignFlags()) {
                offset.posY += last3.bounds.getTop() - next2.bounds.getTop();
            } else {
                offset.posX += last3.bounds.getLeft() - next2.bounds.getLeft();
            }
            prevIndex = this.scrollIndex - 1;
        }
        this.scrollIndex = prevIndex;
        // A zero step, as between items on the same row, changes scrollIndex without a repaint.
        if (!(offset.posX == 0 && offset.posY == 0)) {
            for (int i = 0; i < this.visibleItems.getCount(); i++) {
                ((ItemCell) this.visibleItems.getAt(i)).bounds.offset(offset);
            }
            invalidateOwner();
        }
        return false;
    }

    /** The native menu strip is built: an open request kept while there was none (deferredOpen) is applied. */
    public void onMenuBuilt() {
        if (this.deferredOpen) {
            this.deferredOpen = false;
            this.listener.setVisible(true);
        }
    }
}
