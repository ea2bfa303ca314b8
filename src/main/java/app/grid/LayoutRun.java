/*
 * Holds an ordered list of Annotation items for one grid run, each carrying a keyword, a cursor
 * position and a data value. Items are added or updated by keyword and position, looked up with
 * hasItem and findData, and their line positions are copied between runs or cleared with reset. A
 * run takes over another run's anchor through inheritAnchor only when all compared items line up.
 * paint skips anchored runs outside row mode and otherwise draws each placed item offset by
 * extent, then a marker at clip.
 */
package app.grid;

import app.common.GridView;
import app.draw.CanvasDrawer;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.query.ButtonImages;
import app.query.ColorTable;
import app.query.GlyphCache;
import app.text2.StringUtil;
import com.calralix.core.def.RunDefs;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.VData;

public class LayoutRun implements RunDefs {
    /**
     * Its top-left is added to each item's bounds when painting.
     */
    public RectBox extent;

    /**
     * When non-empty, the place where paint draws the ButtonImages.drawMore marker; the copy
     * constructor leaves it empty.
     */
    public RectBox clip;
    public int left;
    public int top;
    /**
     * -1 on an axis means no anchor; hasAnchor needs both values to be non-negative.
     */
    public int anchorX;
    public int anchorY;
    public int width;
    public int height;
    public int mode;
    public int depth;
    public long stamp;

    public CObArray items;

    public LayoutRun(int left, int top, int width, int height) 
    {
        extent = new RectBox();
        clip = new RectBox();
        items = new CObArray();

        this.left = left;
        this.top = top;
        this.anchorX = (-1);
        this.anchorY = (-1);
        this.width = width;
        this.height = height;
        this.mode = 0;
        this.depth = 0;
        this.stamp = 0;
        this.extent.clear();
        this.clip.clear();
    }

    
    /**
     * Each new item starts with the run's left, top, width and height and is appended even if an
     * equal keyword and cursor already exist; addOrUpdateItem avoids such duplicates. multi is
     * stored as the item's visible flag.
     */
    public Annotation addItem(VData data, String keyword, int cursor, boolean multi) {
        Annotation item = new Annotation(
            left,
            top,
            width,
            height
        );

        item.data = data;
        item.text = keyword;
        item.cursor = cursor;
        item.visible = multi;

        items.appendElement(item);
        return item;
    }

    
    /**
     * A negative pos matches any position, and keywords compare without regard to case.
     */
    public boolean hasItem(int pos, String keyword) {
        for (int index = 0; index < items.getCount(); ++index) {
            Annotation item = (Annotation)items.getAt(index);
            if (item != null && (pos < 0 || item.cursor == pos)) {
                if (StringUtil.compareIgnoreCase(item.text, keyword) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    
    /**
     * The first item with the same cursor and a case-insensitively equal keyword gets the new data
     * and has its lines reset; otherwise a new item is appended. Unlike hasItem, a negative cursor
     * is matched literally.
     */
    public Annotation addOrUpdateItem(VData data, String keyword, int cursor, boolean multi, int options) 
    {
        int index = 0;
        while (index < items.getCount()) {
            Annotation item = (Annotation)items.getAt(index);
            if (item != null && item.cursor == cursor && StringUtil.compareIgnoreCase(item.text, keyword) == 0) {
                // with option 0x100 an item that already holds a value is kept
                if ((options & 0x100) != 0 && !StringUtil.isEmptyData(item.data)) {
                    return item;
                }
                item.data = data;
                item.lines.reset();
                return item;
            }
            index++;
        }

        return addItem(data, keyword, cursor, multi);
    }

    
    /**
     * Each item is copied through the Annotation copy constructor, so the two runs hold separate
     * item objects; clip starts empty.
     */
    public LayoutRun(LayoutRun other) {
        this.extent = new RectBox();
        this.clip = new RectBox();
        this.items = new CObArray();

        this.left = other.left;
        this.top = other.top;
        this.anchorX = other.anchorX;
        this.anchorY = other.anchorY;
        this.width = other.width;
        this.height = other.height;
        this.mode = other.mode;
        this.depth = other.depth;
        this.stamp = other.stamp;
        this.extent = new RectBox(other.extent);
        this.clip.clear();

        for (int index = 0; index < other.items.getCount(); ++index) {
            Annotation item = new Annotation(
                (Annotation)other.items.getAt(index)
            );

            this.items.appendElement(item);
        }
    }

    
    /**
     * Items are paired by index up to the shorter list. Each matching pair takes the other item's
     * line position, falling back to startX and startY where that is -1. Example: other startLine
     * -1 and startX 120 give startLine 120.
     */
    public void copyGeometry(LayoutRun other, boolean multi) {
        for (int index = 0; index < items.getCount() && index < other.items.getCount(); ++index) {
            Annotation item = (Annotation)items.getAt(index);
            Annotation otherItem = (Annotation)other.items.getAt(index);
            if (item == null || otherItem == null) {
                continue;
            }

            if (!item.matches(otherItem, multi)) {
                continue;
            }

            item.startLine = otherItem.startLine >= 0 ? otherItem.startLine : otherItem.startX;
            item.endLine = otherItem.endLine >= 0 ? otherItem.endLine : otherItem.startY;
        }
    }

    
    public boolean hasAnchor() {
        return anchorX >= 0 && anchorY >= 0;
    }

    
    /**
     * Every item's line position goes back to -1; a full reset also drops the anchor.
     */
    public void reset(boolean full) {
        if (full) {
            anchorY = (-1);
            anchorX = (-1);
        }

        for(int index = 0; index < items.getCount(); ++index) {
            Annotation item = (Annotation) items.getAt(index);
            if(item != null) {
                item.endLine = (-1);
                item.startLine = (-1);
            }
        }
    }

    
    public void resetAll() {
        reset(true);
    }

    
    /**
     * Both runs must have the same item count. Every compared item of the other run must give the
     * same left and top (its line position, else startX and startY), and this run's items must
     * already hold exactly that position. Any mismatch or null item returns without change. The
     * anchor then comes from the other run's anchor, or its left and top when it has none.
     */
    public void inheritAnchor(LayoutRun other, boolean multi) {
        if (other.items.getCount() != items.getCount()) {
            return;
        }

        // without multi the first item is not compared
        int index = multi ? 0 : 1;
        if (items.getCount() <= index) {
            return;
        }

        int expectedLeft = (-1);
        int expectedTop = (-1);

        for (; index < items.getCount(); ++index) {
            Annotation anchorItem = (Annotation)items.getAt(index);
            Annotation otherItem = (Annotation)other.items.getAt(index);
            if (anchorItem == null || otherItem == null) {
                return;
            }

            int left = otherItem.startLine >= 0 ? otherItem.startLine : otherItem.startX;
            int top = otherItem.endLine >= 0 ? otherItem.endLine : otherItem.startY;

            if (expectedLeft < 0) {
                expectedLeft = left;
            } else if (expectedLeft != left) {
                return;
            }

            if (expectedTop < 0) {
                expectedTop = top;
            } else if (expectedTop != top) {
                return;
            }

            if (anchorItem.startLine != left || anchorItem.endLine != top) {
                return;
            }
        }

        if ((anchorX = other.anchorX) < 0) {
            anchorX = other.left;
        }

        if ((anchorY = other.anchorY) < 0) {
            anchorY = other.top;
        }
    }

    
    /**
     * A negative position matches any item; when nothing matches, a new empty VData is returned
     * rather than null.
     */
    public VData findData(int position, String keyword) {
        for (int index = 0; index < items.getCount(); ++index) {
            Annotation item = (Annotation)items.getAt(index);
            if (item == null) {
                continue;
            }

            if (position >= 0 && item.cursor != position) {
                continue;
            }

            if (StringUtil.compareIgnoreCase(item.text, keyword) == 0) {
                return item.data;
            }
        }

        return new VData();
    }

    
    /**
     * Returns early for an anchored run outside row mode, or when the run's indented cell rect
     * misses bounds; null bounds paints everything. Each placed item is filled with its timestamp
     * colour when that is non-zero, then its text is drawn in its own font and colour, and the
     * font is restored afterwards.
     */
    public void paint(GridControl view, CanvasDrawer canvasDrawer, RectBox bounds) {
        int headerBottom;
        RectBox zoneRect;
        int layoutBottom;

        boolean isRow = view.isRowMode();
        if (hasAnchor() && !isRow) {
            return;
        }

        RectBox runRect = view.cellRect(this, -2);
        runRect = view.applyIndent(this, runRect);

        if (bounds != null && !new RectBox().intersectWith(runRect, bounds)) {
            return;
        }

        // The header ends one device pixel plus computeOffset(2) below the top with a header row,
        // or computeOffset(1) without one; the marker is drawn only between this line and the
        // layout bottom.
        headerBottom = GridView.toDevicePixels(1);
        headerBottom += view.computeOffset(view.hasHeaderRow() ? 2 : 1);
        layoutBottom = view.layoutRect.getBottom();

        view.applyIndent(this, extent);
        for (int index = 0; index < items.getCount(); ++index) {
            Annotation item = (Annotation)items.getAt(index);
            if (item == null) {
                continue;
            }

            // An annotation the layout left unplaced (past the cell's bottom) is not drawn; the others
            // are drawn at their place in the run, on their own background (setBackground).
            if (item.bounds.empty()) {
                continue;
            }
            RectBox itemRect = new RectBox(item.bounds);
            itemRect.offsetByPoint(extent.topLeft());
            if (item.timestamp != 0L) {
                canvasDrawer.fillRectWithColor(itemRect, ColorTable.resolveColor(item.timestamp));
            }
            canvasDrawer.setFont(GlyphCache.getDefault(item.style.fontId, item.style.fontSize, item.style.styleFlags).buffer);
            canvasDrawer.setColor(ColorTable.resolveColor(item.style.colorValue));
            canvasDrawer.drawTextAligned(item.getText(), itemRect, 0L);
            canvasDrawer.restoreFont();
        }

        if (!clip.empty()) {
            zoneRect = view.applyIndent(this, clip);
            if (zoneRect.getTop() >= headerBottom && zoneRect.getBottom() < layoutBottom) {
                ButtonImages.drawMore(canvasDrawer, zoneRect.getLeft(), zoneRect.getTop());
            }
        }
    }
}
