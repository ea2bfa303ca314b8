/*
 * Lets a user lay out the fields of a query as pivot items by dragging boxes between a row list, a
 * column list and a field list on the editor canvas, and turns that layout into statement strings
 * and a generated grid. Items come from the definition text (parseDefinitions, reached from
 * readFrom through loadImage) or from a named layout spec (applyLayoutSpec), and rebuildLayout
 * then sizes and places them relative to layoutRect. onTouchDown picks an item, onTouchMove tracks
 * the hover marker, and onTouchUp drops the item through locateItemAt, canDragTo and moveDragItem.
 * Changes set the shared dirty flag, and executeAction runs checkCommand, which builds through
 * buildGrid only after handleCommand(8) has set gridForm. Most setters refresh only when
 * autoRefresh is on and gridForm exists.
 */
package app.grid;

import app.tabs.Cell;
import app.draw.ActionContext;
import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.geom.Point2;
import app.layout.ImageBuffer;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.query.CellRef;
import app.query.ColorTable;
import app.query.FontAttr;
import app.query.GlyphCache;
import app.query.ListItem;
import app.query.MacroScript;
import app.query.ObjectName;
import app.query.RunTable;
import app.query.TextStyle;
import drawing.ShapePath;
import app.text.CharClass;
import app.text.NoOpHooks;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.view2.SelectQuery;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.io.CIO;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VData;

public class PivotView extends ControlBase implements RunDefs {
    /**
     * Name of the form that handleCommand, checkCommand and buildGrid look up with FindForm. When
     * it is empty no grid is built, and buildGrid also writes it into the created grid's text
     * style.
     */
    public String formName = "";
    /**
     * A non-empty value makes checkCommand call refreshSource; readFrom fills it only when option
     * bit 0x2000 is set.
     */
    public String sourceName = "";
    public String imageName = "";
    /**
     * Item definitions parsed by parseDefinitions: entries separated by ';', each
     * "kind=label,fieldName,rowName,spanCount,index,hidden,columnName", where kind is field, row,
     * column (or col) or data.
     */
    public String definition = "";
    /**
     * Header texts drawn in altStyle by drawIfVisible: the title in the top band, the subtitle
     * above the first column item and the filter text above the first field item. An empty
     * filterText also takes the field list out of drawing and out of the hit tests in pickItemAt,
     * locateItem and locateItemAt.
     */
    public String titleText = "";
    public String subtitleText = "";
    public String filterText = "";
    /**
     * Sort and group keys handed to buildSortDescription for the first row or column level (sort
     * keys) and for deeper levels (group keys); setProperty writes them through codes 533 to 536.
     */
    public String rowSortKey = "";
    public String rowGroupKey = "";
    public String columnSortKey = "";
    public String columnGroupKey = "";
    /**
     * defaultStyle is the font for item names and the base merged into each item's format;
     * altStyle is the header font, and its style flags start at 1 in the plain constructor.
     */
    public FontAttr defaultStyle = new FontAttr();
    public FontAttr altStyle = new FontAttr();
    /**
     * contentSize is the size of one item box, recomputed by rebuildLayout; headerSize is the
     * measured subtitle, widened by 4 steps, and its height sets each header band.
     */
    public Point2 contentSize = new Point2();
    public Point2 headerSize = new Point2();
    public ImageBuffer backgroundImage = new ImageBuffer();
    /**
     * dragItem is the item pressed in onTouchDown and moved by moveDragItem; hoverItem is the item
     * whose marker is currently drawn.
     */
    public ReportCell dragItem = null;
    public ReportCell hoverItem = null;
    /**
     * Statements produced by buildGrid, emptied at the start of each build after the grid has been
     * created.
     */
    public CStringArray sqlStatements = new CStringArray();
    public String pendingKey = "";
    /**
     * The row, column and field lists are laid out, drawn and hit-tested. The data list holds the
     * measures for buildGrid, and the hidden list holds items set aside by hideRowItems. Each
     * entry is a ReportCell whose bounds are relative to layoutRect.
     */
    public CObArray fieldItems = new CObArray();
    public CObArray rowItems = new CObArray();
    public CObArray columnItems = new CObArray();
    public CObArray dataItems = new CObArray();
    public CObArray hiddenItems = new CObArray();
    /**
     * ListItem name/value pairs, read as "name=value" in readFrom or copied from a layout spec. A
     * matching name marks an item locked, and enabled values become filters in applySortEntries.
     */
    public CObArray sortEntries = new CObArray();
    /**
     * Both take the text returned by FieldSpec.loadFieldSpecs in loadSectionLayout. handleCommand
     * applies layoutText once; sectionLayout is the name applySection compares and reapplies, and
     * the value reported for property code 327.
     */
    public String layoutText = "";
    public String sectionLayout = "";
    /**
     * FieldSpec entries that applyLayoutSpec searches by name and that fillQuery turns into query
     * conditions.
     */
    public CObArray layoutSpecs = new CObArray();
    /**
     * Masks for the options word and the sort-flags word read in readFrom; valueOne and valueTwo
     * are bits 1 and 2 of those words.
     */
    final int flagBit1 = 0x0001;
    final int flagBit2 = 0x0002;
    final int flagBit4 = 0x0004;
    final int flagBit8 = 0x0008;
    final int flagBit16 = 0x0010;
    final int flagBit32 = 0x0020;
    final int flagBit64 = 0x0040;
    final int flagBit128 = 0x0080;
    final int flagBit256 = 0x0100;
    final int flagBit512 = 0x0200;
    final int flagBit1024 = 0x0400;
    final int flagBit2048 = 0x0800;
    final int flagBit4096 = 0x1000;
    final int flagBit8192 = 0x2000;
    final int flagBit16384 = 0x4000;
    final int flagBit32768 = 0x8000;
    final int valueOne = 1;
    final int valueTwo = 2;
    /**
     * nested lays the columns out across, above the rows. groupMode and topMode choose the
     * grouping statements in buildGrid and are set together by setTotalMode and applyLayoutSpec.
     * moreThanOne and showHeaders feed the sort description and the group statements, and
     * expandRows adds "expand" words and a SetExpand statement.
     */
    public boolean nested = false;
    public boolean autoRefresh = true;
    public boolean groupMode = false;
    public boolean showHeaders = true;
    public boolean expandRows = false;
    public boolean topMode = false;
    public boolean moreThanOne = true;
    /**
     * Returned by isEnabled and written by setModified; onTouchDown and onTouchMove refuse input
     * while it is false.
     */
    public boolean pivotEnabled = true;
    /**
     * Zero-based image number that loadImage sets when imageName is numeric ("3" gives 2); -1
     * otherwise.
     */
    public int imageIndex = -1;
    /**
     * Snapshot copy of the named form, made on the first handleCommand(8). Most setters refresh
     * only once it is set, and buildGrid copies layout from it and asks it which data cells are
     * numeric.
     */
    public GridView gridForm = null;
    /**
     * Query holding the result rows; null until buildGrid gets one from the editor with
     * GetRunSql(9) or setSelectQuery sets it. Pruning, sort filters, hover tracking and XML or
     * file output all need it.
     */
    public SelectQuery runSet = null;
    /**
     * Editor mode saved in onTouchDown before switching to mode 7; onTouchUp restores it and
     * resets this to 0.
     */
    public int savedMode = 0;
    /**
     * When it is at least 1, a row or column list that an item leaves must keep at least this many
     * items (isCellAllowed, canDragTo); 0 turns the check off.
     */
    public int minGroupCount = 0;
    /**
     * Bit mask of list kinds (1 row, 2 column, 3 field) that may not trade items with another kind
     * in canDragTo; 0 turns the check off.
     */
    public int excludedFlags = 0;
    /**
     * Set by changes to items or modes. checkCommand does nothing while it is false and clears it
     * after a rebuild, and it starts true so the first check builds the grid.
     */
    public boolean dirty = true;
    public boolean rebuildNeeded = false;

    /**
     * Copies settings, strings and styles, and gives this view its own copies of the five item
     * lists and the sort entries through copyItems and copyList. Runtime state (gridForm, runSet,
     * drag and hover items, savedMode, excludedFlags) starts empty, and dirty is true so the copy
     * rebuilds its grid on first check.
     */
    public PivotView(PivotView other) {
        super(other);
        formName = other.formName;
        sourceName = other.sourceName;
        imageName = other.imageName;
        definition = other.definition;
        titleText = other.titleText;
        subtitleText = other.subtitleText;
        filterText = other.filterText;
        nested = other.nested;
        autoRefresh = other.autoRefresh;
        groupMode = other.groupMode;
        showHeaders = other.showHeaders;
        expandRows = other.expandRows;
        topMode = other.topMode;
        moreThanOne = other.moreThanOne;
        pivotEnabled = other.pivotEnabled;
        contentSize = new Point2(other.contentSize);
        headerSize = new Point2(other.headerSize);
        imageIndex = other.imageIndex;
        defaultStyle.mergeFrom(other.defaultStyle);
        altStyle = other.altStyle;
        rowSortKey = other.rowSortKey;
        columnSortKey = other.columnSortKey;
        rowGroupKey = other.rowGroupKey;
        columnGroupKey = other.columnGroupKey;
        gridForm = null;
        runSet = null;
        dragItem = null;
        hoverItem = null;
        savedMode = 0;
        minGroupCount = other.minGroupCount;
        excludedFlags = 0;
        dirty = true;
        rebuildNeeded = false;
        ReportCell.copyItems(other.fieldItems, fieldItems);
        ReportCell.copyItems(other.rowItems, rowItems);
        ReportCell.copyItems(other.columnItems, columnItems);
        ReportCell.copyItems(other.dataItems, dataItems);
        ReportCell.copyItems(other.hiddenItems, hiddenItems);
        ListItem.copyList(other.sortEntries, sortEntries);
        // A null background image stays null; otherwise the copy gets a new ImageBuffer built from
        // the source's buffer.
        backgroundImage = (other.backgroundImage == null) ? null : new ImageBuffer(other.backgroundImage);
        rowItems.getCount();
    }

    /**
     * Starts with no items, no query and no grid. Header texts come from string resources 6288 to
     * 6290, the same ones rebuildLayout uses to refill an empty title or subtitle.
     */
    public PivotView(Context2 parent) {
        super(parent);
        nested = false;
        autoRefresh = true;
        groupMode = false;
        showHeaders = true;
        expandRows = false;
        topMode = false;
        moreThanOne = true;
        pivotEnabled = true;
        contentSize = new Point2(0, 0);
        headerSize = new Point2(0, 0);
        imageIndex = -1;
        backgroundImage = null;
        gridForm = null;
        runSet = null;
        dragItem = null;
        hoverItem = null;
        savedMode = 0;
        minGroupCount = 0;
        excludedFlags = 0;
        dirty = true;
        rebuildNeeded = false;
        altStyle.styleFlags = 1;
        titleText = TextHelper.loadString(6288);
        subtitleText = TextHelper.loadString(6289);
        filterText = TextHelper.loadString(6290);
    }

    /**
     * Drops items whose label is not a column of runSet and reports whether any were dropped. With
     * no query, or with fewer than one visible entry, it returns false and keeps every item, so an
     * empty result does not wipe the lists.
     */
    public boolean pruneInvalid(CObArray items) {
        RunTable table = runSet;
        boolean removedAny = false;
        if (table == null) {
            return false;
        }
        if (table.countVisible() < 1) {
            return false;
        }
        // Walks from the end so removing an item does not shift the indexes still to be visited.
        for (int idx = items.getLastIndex(); idx >= 0; idx--) {
            ReportCell cell = (ReportCell) items.getAt(idx);
            if (runSet.indexOfColumn(cell.label) < 0) {
                items.removeAt(idx);
                removedAny = true;
            }
        }
        return removedAny;
    }

    /**
     * Hands XML output to the query with the editor window; without a query nothing is written and
     * false is returned.
     */
    @Override
    public boolean onAction(ActionContext ctx, int action, String name) {
        RunTable table = runSet;
        if (table == null) {
            return false;
        }
        return table.writeXml(ctx, action, name, this.getEditWnd());
    }

    /**
     * True when both the cell and runSet are non-null; the cell's contents are not examined.
     */
    public boolean isCellValid(ReportCell cell) {
        if (cell == null) {
            return false;
        }
        if (runSet == null) {
            return false;
        }
        return true;
    }

    @Override
    public void draw(CanvasDrawer painter) {
        this.drawIfVisible(painter, null);
    }

    /**
     * The text is ignored: any value is accepted while the view is enabled (pivotEnabled).
     */
    @Override
    public boolean isValidValue(String text) {
        return this.isEnabled();
    }

    /**
     * Sort description without a {=key} base text; getPropertyInto passes useGroup true for the
     * two group keys.
     */
    public String describeSort(String sortText, boolean useGroup) {
        return buildSortDescription(sortText, useGroup, null);
    }

    /**
     * Rebuilds the four item lists from the layout spec named layoutName and returns false if
     * there is no such spec or it places no item. Placed items are fresh copies, so the old
     * objects in the lists are replaced.
     */
    public boolean applyLayoutSpec(String layoutName) {
        FieldSpec foundSpec = null;
        int specIdx = 0;
        while (specIdx < layoutSpecs.getCount()) {
            foundSpec = (FieldSpec) layoutSpecs.getAt(specIdx);
            if (StringUtil.compareStrings(foundSpec.name, layoutName) == 0) {
                break;
            }
            specIdx++;
        }
        // When no name matches, the loop ends with foundSpec set to the last spec checked, so the
        // index test is what detects a miss.
        if (foundSpec == null || specIdx >= layoutSpecs.getCount()) {
            return false;
        }
        // Rows, columns, data and fields are pooled; hidden items are not. allItemsCopy is
        // consumed by moveMatchingItems, while allItems is kept to find the items no spec placed.
        CObArray allItems = new CObArray();
        CObArray allItemsCopy = new CObArray();
        allItems.assignFrom(rowItems);
        allItems.appendAll(columnItems);
        allItems.appendAll(dataItems);
        allItems.appendAll(fieldItems);
        allItemsCopy.assignFrom(allItems);
        CObArray newRows = new CObArray();
        CObArray newCols = new CObArray();
        CObArray newData = new CObArray();
        CObArray newFields = new CObArray();
        boolean rowsChanged = moveMatchingItems(newRows, foundSpec.rowRef, allItemsCopy);
        // The ternaries carry the earlier results forward, so after the field call the test means
        // "at least one of the four lists got an item". Every moveMatchingItems call still runs,
        // because each one must take its items out of the pool.
        boolean colsChanged = moveMatchingItems(newCols, foundSpec.columnRef, allItemsCopy) ? true : rowsChanged;
        boolean dataChanged = moveMatchingItems(newData, foundSpec.dataRef, allItemsCopy) ? true : colsChanged;
        if (!(moveMatchingItems(newFields, foundSpec.fieldRef, allItemsCopy) || dataChanged)) {
            return false;
        }
        // A spec with no data entries keeps the current measures, copied, so the grid still has
        // values to aggregate.
        if (newData.getCount() < 1) {
            int copyIdx = 0;
            while (copyIdx < dataItems.getCount()) {
                ReportCell cell = (ReportCell) dataItems.getAt(copyIdx);
                newData.add(new ReportCell(cell));
                copyIdx++;
            }
        }
        rowItems.assignFrom(newRows);
        columnItems.assignFrom(newCols);
        dataItems.assignFrom(newData);
        fieldItems.assignFrom(newFields);
        CObArray remaining = new CObArray();
        remaining.assignFrom(rowItems);
        remaining.appendAll(columnItems);
        remaining.appendAll(dataItems);
        remaining.appendAll(fieldItems);
        // Removes from allItems every item whose label now sits in one of the new lists; the
        // survivors, the original objects, go to the end of the field list so no item is lost.
        for (int allIdx = allItems.getLastIndex(); allIdx >= 0; allIdx--) {
            ReportCell first = (ReportCell) allItems.getAt(allIdx);
            for (int remIdx = 0; remIdx < remaining.getCount(); remIdx++) {
                ReportCell second = (ReportCell) remaining.getAt(remIdx);
                if (StringUtil.compareStrings(first.label, second.label) == 0) {
                    allItems.removeAt(allIdx);
                    break;
                }
            }
        }
        fieldItems.appendAll(allItems);
        ListItem.copyList(foundSpec.sortList, sortEntries);
        // Summary 0 gives groupMode on and topMode off, 1 gives both on, and 2 or more gives both
        // off.
        int groupMode = foundSpec.summary;
        this.groupMode = groupMode < 2;
        this.topMode = groupMode == 1;
        this.expandRows = foundSpec.expanded;
        return true;
    }

    /**
     * Enables each data item whose label appears in the split text and hides it when the token
     * right after that label is "Hide". For example, "Sales Hide Qty" enables Sales and hides it,
     * enables Qty and shows it, and disables every other data item.
     */
    public void applyFieldSelection(String layoutText) {
        CStringArray parts = new CStringArray();
        MacroScript.splitCommands(layoutText, parts);
        for (int idx = 0; idx < dataItems.getCount(); idx++) {
            ReportCell cell = (ReportCell) dataItems.get(idx);
            int match = TextHelper.indexOf(parts, cell.label);
            boolean visible = (match >= 0);
            boolean locked = false;
            if (match + 1 < parts.getCount()) {
                String next = parts.getAt(match + 1);
                if (StringUtil.compareStrings(next, "Hide") == 0) {
                    locked = true;
                }
            }
            // Only a real change in either flag marks the view dirty; the refresh below also runs
            // for a view that was already dirty.
            if (cell.enabled != visible || cell.hidden != locked) {
                cell.setEnabled(visible);
                cell.setHidden(locked);
                dirty = true;
            }
        }
        if (autoRefresh && dirty && (gridForm != null)) {
            executeAction();
        }
    }

    /**
     * A field item, or any item while minGroupCount is below 1, may be dragged. A row or column
     * item may be dragged only while its list holds more than minGroupCount items, and an item in
     * no list is refused.
     */
    public boolean isCellAllowed(ReportCell cell) {
        if (cell == null) {
            return false;
        }
        if (minGroupCount < 1) {
            return true;
        }
        int[] ids = locateItem(cell, 0, 0);
        int kind = ids[1];
        int slot = ids[2];
        if (ids[0] == 0) {
            return false;
        }
        if (kind != 1 && kind != 2) {
            return true;
        }
        CObArray items = (kind == 1) ? rowItems : columnItems;
        // For example, with minGroupCount 1 a single row item cannot be picked up, but with two
        // rows either one can.
        return (items.getCount() > minGroupCount);
    }

    /**
     * Joins the labels of enabled items with single spaces, in list order; an empty list or one
     * with no enabled items gives an empty string.
     */
    public String joinSelectedNames(CObArray items) {
        String result = "";
        int idx = 0;
        while (idx < items.getCount()) {
            ReportCell cell = (ReportCell) items.getAt(idx);
            if (cell.isEnabled()) {
                if (!StringUtil.isEmptyString(result)) {
                    result += " ";
                }
                result += cell.label;
            }
            idx++;
        }
        return result;
    }

    /**
     * Sets each item's locked flag to whether sortEntries holds an entry with the item's label.
     */
    public void updateDuplicateFlags(CObArray items) {
        int idx = 0;
        while (idx < items.getCount()) {
            ReportCell cell = (ReportCell) items.getAt(idx);
            cell.locked = hasSortEntry(cell.label);
            idx++;
        }
    }

    /**
     * Draws the base control first, then the headers and the item boxes clipped to this control's
     * draw rectangle.
     */
    @Override
    public void drawIfVisible(CanvasDrawer painter, RectBox clip) {
        super.drawIfVisible(painter, clip);
        ShapePath clipRegion = new ShapePath();
        RectBox drawRect = this.getDrawRect();
        // Nothing of this view lies inside the clip, so the clip state is never saved and needs no
        // restore.
        if (!drawRect.intersectWith(drawRect, clip)) {
            return;
        }
        if (clipRegion.addRectRegion(drawRect)) {
            painter.saveState();
            painter.clipPath(clipRegion);
            app.common.Point2 origin = layoutRect.topLeft();
            int pad = app.common.GridView.getStep();
            int oldMode = painter.setMode(1);
            // The title band, and the column and field list headers above their first items, in the
            // header font.
            painter.setColor(ColorTable.resolveColor(altStyle.colorValue));
            painter.setFont(GlyphCache.getDefault(altStyle.fontId, altStyle.fontSize, altStyle.styleFlags).buffer);
            // All headers start 8 steps in from layoutRect's left edge and are one header band
            // (headerSize.posY) high; the title band also starts 8 steps below the top.
            int top = origin.getY() + pad * 8;
            painter.drawTextAligned(titleText, new RectBox(origin.getX() + pad * 8, top, layoutRect.getRight(), top + headerSize.posY), 0x24L);
            if (!nested && (columnItems.getCount() > 0)) {
                // The subtitle sits one band above the first column item; in nested mode the
                // columns share the top band with the title, so there is no subtitle.
                top = getCellRect((ReportCell) columnItems.getAt(0)).getTop() - headerSize.posY;
                painter.drawTextAligned(subtitleText, new RectBox(origin.getX() + pad * 8, top, layoutRect.getRight(), top + headerSize.posY), 0x24L);
            }
            CObArray items = new CObArray();
            items.assignFrom(rowItems);
            items.appendAll(columnItems);
            if (!StringUtil.isEmptyString(filterText)) {
                if (fieldItems.getCount() > 0) {
                    top = getCellRect((ReportCell) fieldItems.getAt(0)).getTop() - headerSize.posY;
                    painter.drawTextAligned(filterText, new RectBox(origin.getX() + pad * 8, top, layoutRect.getRight(), top + headerSize.posY), 0x24L);
                }
                items.appendAll(fieldItems);
            }
            painter.restoreFont();
            // Each item is its background image, or a frame, with its name in the middle; the
            // hover item also shows its marker.
            painter.setColor(ColorTable.resolveColor(defaultStyle.colorValue));
            painter.setFont(GlyphCache.getDefault(defaultStyle.fontId, defaultStyle.fontSize, defaultStyle.styleFlags).buffer);
            for (int idx = 0; idx < items.getCount(); idx++) {
                ReportCell cell = (ReportCell) items.getAt(idx);
                RectBox rect = getCellRect(cell);
                rect.deflate(0, pad * 2);
                if (backgroundImage != null) {
                    backgroundImage.drawTo(painter, rect);
                } else {
                    painter.drawRect(rect);
                }
                painter.drawTextAligned(cell.fieldName, rect, 37L);
                // Only the hover item gets the oval marker, drawn at the same bounds that
                // onTouchDown and pickItemAt test for a marker press.
                if (cell == hoverItem) {
                    painter.fillOval(cell.computeBounds(getDrawRect().topLeft()));
                }
            }
            painter.restoreFont();
            painter.setMode(oldMode);
            // Restores the state saved by saveState above, and with it the clip.
            painter.restoreSavedState(-1);
        }
    }

    /**
     * Ends a drag: moveDragItem does the move if the drop point is valid, then the editor mode
     * saved at touch-down is put back.
     */
    @Override
    public boolean onTouchUp(app.common.Point2 pos) {
        moveDragItem(pos);
        this.getEditWnd().SetMode(savedMode);
        savedMode = 0;
        return true;
    }

    /**
     * Only command 8 does more than the base handler, and only the first time, while gridForm is
     * null and a form name is set. It returns false when the base refuses or the named form cannot
     * be found.
     */
    @Override
    public boolean handleCommand(int cmd) {
        if (!super.handleCommand(cmd)) {
            return false;
        }
        if (cmd != 8) {
            return true;
        }
        if (gridForm != null) {
            return true;
        }
        if (StringUtil.isEmptyString(formName)) {
            return true;
        }
        GridView grid = this.getEditWnd().FindForm(formName);
        if (grid == null) {
            return false;
        }
        // The grid works on a snapshot copy that is its own parent. The section layout is loaded
        // and applied before rebuildLayout, so the first layout already reflects it.
        gridForm = new GridView(grid);
        gridForm.takeSnapshot();
        gridForm.parentGrid = gridForm;
        loadSectionLayout();
        if (!StringUtil.isEmptyString(layoutText)) {
            applyLayoutSpec(layoutText);
        }
        rebuildLayout();
        return true;
    }

    /**
     * Enabling runs executeAction at once; checkCommand returns at once unless there are unbuilt
     * changes.
     */
    public void setAutoRefresh(boolean enabled) {
        this.autoRefresh = enabled;
        if (enabled) {
            executeAction();
        }
    }

    /**
     * Mode 0 turns grouping off, 1 turns groupMode on, and 2 or more turns topMode on as well.
     * Asking for the current state returns early so the view is not marked dirty.
     */
    public void setTotalMode(int mode) {
        if (((mode > 0) == groupMode) && ((mode > 1) == topMode)) {
            return;
        }
        groupMode = (mode > 0);
        topMode = (mode > 1);
        dirty = true;
        if (autoRefresh && (gridForm != null)) {
            executeAction();
        }
    }

    /**
     * Returns whether the pointer is over an item that may be dragged. In hover mode (a query
     * exists and the key is not held), it also sets or clears the hover marker through pickItemAt.
     */
    @Override
    public boolean onTouchMove(app.common.Point2 pos) {
        if (!this.isTrue()) {
            return false;
        }
        if (!this.isEnabled()) {
            return false;
        }
        boolean runningRead = (runSet != null);
        // Holding the key (high bit of its state) suppresses the hover marker.
        if (runningRead && ((NoOpHooks.defaultValue(1) & 0x80) != 0)) {
            runningRead = false;
        }
        ReportCell hit = pickItemAt(pos, runningRead);
        if (hit == null) {
            return false;
        }
        // While a marker is shown, the pointer counts as over a usable item whatever minGroupCount
        // says.
        if (runningRead && (hoverItem != null)) {
            return true;
        }
        return isCellAllowed(hit);
    }

    @Override
    public VData getDataValue(String propName) {
        return getProperty(propName, -1);
    }

    /**
     * A press on an item either toggles a refresh through the item's marker or starts a drag. A
     * press outside every item returns false and leaves dragItem null.
     */
    @Override
    public boolean onTouchDown(app.common.Point2 pos) {
        if (!this.isTrue()) {
            return false;
        }
        if (!this.isEnabled()) {
            return false;
        }
        dragItem = findItemAt(pos);
        if (dragItem == null) {
            return false;
        }
        // The marker rectangle is grown by 2 steps on each side to make it easier to hit. A press
        // inside it, with a query present, never starts a drag: dragItem is dropped and, because
        // isCellValid is true here (item and query both non-null), the view is marked dirty and
        // refreshed.
        RectBox itemRect = dragItem.computeBounds(getDrawRect().topLeft());
        int margin = 2 * app.common.GridView.getStep();
        itemRect.inflate(margin, margin);
        if ((runSet != null) && (itemRect.containsPoint(pos))) {
            boolean changed = isCellValid(dragItem);
            dragItem = null;
            clearHoverItem();
            if (changed) {
                dirty = true;
                pendingKey = "";
                if (autoRefresh) {
                    executeAction();
                }
            }
            return true;
        }
        clearHoverItem();
        // Starting a drag needs isCellAllowed. The editor mode is saved and switched to 7 until
        // onTouchUp.
        if (!isCellAllowed(dragItem)) {
            dragItem = null;
            return false;
        }
        savedMode = this.getEditWnd().GetMode();
        this.getEditWnd().SetMode(7);
        return true;
    }

    /**
     * Runs the given query text, or this control's own query text when it is empty, on the ready
     * query. Otherwise it releases reportObj and returns false.
     */
    @Override
    public boolean queryList(String outf, int flags, int reportObj, CStringArray params) {
        String query = outf;
        if (StringUtil.isEmptyString(query)) {
            query = this.getQueryText();
        }
        RunTable table = runSet;
        if ((table != null) && table.isReady()) {
            // Bits 0x200 and 0x400 are cleared from the flags before they reach the query; for
            // example 0x641 becomes 0x041.
            return runSet.runWithParams(this.getEditWnd(), query, flags & ~0x600, reportObj, params);
        }
        RunTable.releaseObject(reportObj, outf, this.getEditWnd());
        return false;
    }

    /**
     * Item bounds are relative to layoutRect; this returns a new rectangle in canvas coordinates
     * that callers may grow or shrink freely.
     */
    public RectBox getCellRect(ReportCell cell) {
        RectBox cellRect = new RectBox(cell.getBounds());
        cellRect.offsetByPoint(layoutRect.topLeft());
        return cellRect;
    }

    /**
     * Adds a condition name = '<spec name>' to the given query for each layout spec, in list
     * order; selectByName uses it to limit its query to the known specs.
     */
    @Override
    public boolean fillQuery(RunTable runSet) {
        int idx = 0;
        while (idx < layoutSpecs.getCount()) {
            FieldSpec spec = (FieldSpec) layoutSpecs.get(idx);
            String clause = String.format("name = '%s'", spec.name);
            runSet.addCondition(this.getEditWnd(), clause);
            idx++;
        }
        return true;
    }

    /**
     * Concatenates each item's profile line, tagged with sep, with no separator between items.
     */
    String joinItemText(CObArray items, String sep) {
        String text = "";
        int idx = 0;
        while (idx < items.getCount()) {
            ReportCell cell = (ReportCell) items.getAt(idx);
            text += cell.toProfileLine(sep);
            idx++;
        }
        return text;
    }

    /**
     * Hands file output to the query; false without one.
     */
    @Override
    public boolean onActionEnd(ActionContext ctx, int idx, String name) {
        RunTable table = runSet;
        if (table == null) {
            return false;
        }
        return table.writeFile(ctx, idx, name, this.getEditWnd());
    }

    /**
     * Applies pending changes: builds the grid, refreshes the source, clears dirty, updates locked
     * flags, redraws and resizes. Every exit returns true, so the result does not tell whether
     * anything was built.
     */
    @Override
    public boolean checkCommand(String rebuild, int sqlBuilt) {
        if (!dirty) {
            return true;
        }
        // With the form missing, or disabled when sqlBuilt is 2, dirty stays set so a later call
        // tries again.
        GridView grid = this.getEditWnd().FindForm(formName);
        if (grid == null) {
            return true;
        }
        if ((sqlBuilt == 2) && !grid.isEnabled()) {
            return true;
        }
        // The current object is remembered and selected again afterwards, since buildGrid may
        // replace or create grid objects.
        ControlBase oldObj = this.getEditWnd().GetCurObj();
        if (gridForm != null) {
            buildGrid();
        }
        if (!StringUtil.isEmptyString(sourceName)) {
            refreshSource();
        }
        dirty = false;
        resetAllLists();
        invalidateOwner();
        ControlBase source = gridForm;
        // The editor zoom is reapplied when the snapshot form's style flags hit mask 0xCF0.
        if ((source != null) && ((source.getStyleFlags() & 0xCF0) != 0)) {
            this.getEditWnd().OnZoom();
        }
        if (oldObj != null) {
            this.getEditWnd().SelectObject(oldObj);
        }
        this.getEditWnd().ResizePanel(this);
        this.getEditWnd().LayoutGap();
        this.getEditWnd().ResizeWindow();
        return true;
    }

    /**
     * Position of the first item whose label compares equal to label, or -1; duplicate labels
     * resolve to the earliest.
     */
    public int indexOfItem(CObArray items, String label) {
        int idx = 0;
        while (idx < items.getCount()) {
            ReportCell cell = (ReportCell) items.getAt(idx);
            if (StringUtil.compareStrings(cell.label, label) == 0) {
                return idx;
            }
            idx++;
        }
        return -1;
    }

    /**
     * Writes the '@' properties that the base class does not handle. Each code calls the matching
     * setter, so most of them mark the view dirty and refresh. For example, 531 fills the column
     * list by label, pulling items from the row list first, and 530 does the reverse. Unknown
     * codes return false.
     */
    @Override
    public boolean setProperty(String name, VData data) {
        if (super.setProperty(name, data)) {
            return true;
        }
        if ((name == null) || (name.charAt(0) != '@')) {
            return false;
        }
        int mapId = MacroScript.propertyCode(name.substring(1));
        switch (mapId) {
            case 538:
                minGroupCount = data.getM_int();
                break;
            case 537:
                setTotalMode(data.getM_int());
                break;
            case 540:
                excludedFlags = data.getM_int();
                break;
            case 536:
                setTextByCode(536, data.getM_str());
                break;
            case 535:
                setTextByCode(535, data.getM_str());
                break;
            case 534:
                setTextByCode(534, data.getM_str());
                break;
            case 533:
                setTextByCode(533, data.getM_str());
                break;
            case 532:
                hideRowItems(data.getM_str());
                break;
            case 531:
                moveItemsToSection(data.getM_str(), columnItems, rowItems);
                break;
            case 530:
                moveItemsToSection(data.getM_str(), rowItems, columnItems);
                break;
            case 529:
                applyFieldSelection(data.getM_str());
                break;
            case 528:
                setAutoRefresh(data.getM_b());
                break;
            case 327:
                applySection(data.getM_str());
                break;
            default:
                return false;
        }
        return true;
    }

    // Result is {found, list kind (1 row, 2 column, 3 field), insert index}.
    public int[] locateItemAt(app.common.Point2 pos, int srcKind, int srcIndex, int pickMode, int outMode) {
        // The drop margin is 8 steps. Each row item offers a zone above it (insert before idx) and
        // a strip margin deep below it (insert after idx). The dragged item's own slot is skipped,
        // and items whose bounds are empty have not been placed and are skipped too.
        int[] ids = new int[3];
        int margin = 8 * app.common.GridView.getStep();
        for (int idx = 0; idx < rowItems.getCount(); idx++) {
            if ((srcKind == 1) && (srcIndex == idx)) {
                continue;
            }
            ReportCell cell = (ReportCell) rowItems.get(idx);
            if (cell.bounds.empty()) {
                continue;
            }
            RectBox rect = getCellRect(cell);
            // Right after the dragged item, the zone above would put it back where it is, so it is
            // not offered.
            if ((srcKind != 1) || (srcIndex != (idx - 1))) {
                rect.moveTop(-margin);
                if (rect.containsPoint(pos)) {
                    ids[0] = 1;
                    ids[1] = 1;
                    ids[2] = idx;
                    return ids;
                }
            }
            rect.setTop(rect.getBottom());
            // Just before the dragged item, the strip below is not grown, so only the item's
            // bottom edge counts; dropping lower would again leave the order unchanged.
            if ((srcKind == 1) && (srcIndex == (idx + 1))) {
                if (rect.containsPoint(pos)) {
                    ids[0] = 1;
                    ids[1] = 1;
                    ids[2] = idx + 1;
                    return ids;
                }
                continue;
            }
            rect.growBottom(margin);
            if (rect.containsPoint(pos)) {
                ids[0] = 1;
                ids[1] = 1;
                ids[2] = idx + 1;
                return ids;
            }
        }
        // In nested mode columns run across, so their drop zones are to the left and right. The
        // last column's right zone widens to contentSize.posX.
        if (nested) {
            for (int idx = 0; idx < columnItems.getCount(); idx++) {
                if ((srcKind == 2) && (srcIndex == idx)) {
                    continue;
                }
                RectBox rect = getCellRect((ReportCell) columnItems.get(idx));
                if ((srcKind != 2) || (srcIndex != (idx - 1))) {
                    rect.moveLeft(-margin);
                    if (rect.containsPoint(pos)) {
                        ids[0] = 1;
                        ids[1] = 2;
                        ids[2] = idx;
                        return ids;
                    }
                }
                rect.setLeft(rect.getRight());
                if ((srcKind != 2) || (srcIndex != (idx + 1))) {
                    rect.growRight(margin);
                    if (idx == columnItems.getLastIndex()) {
                        rect.setRight(rect.getLeft() + contentSize.posX);
                    }
                }
                if (rect.containsPoint(pos)) {
                    ids[0] = 1;
                    ids[1] = 2;
                    ids[2] = idx + 1;
                    return ids;
                }
            }
        } else {
            for (int idx = 0; idx < columnItems.getCount(); idx++) {
                if ((srcKind == 2) && (srcIndex == idx)) {
                    continue;
                }
                ReportCell cell = (ReportCell) columnItems.get(idx);
                if (cell.bounds.empty()) {
                    continue;
                }
                RectBox rect = getCellRect(cell);
                if ((srcKind != 2) || (srcIndex != (idx - 1))) {
                    rect.moveTop(-margin);
                    if (rect.containsPoint(pos)) {
                        ids[0] = 1;
                        ids[1] = 2;
                        ids[2] = idx;
                        return ids;
                    }
                }
                rect.setTop(rect.getBottom());
                if ((srcKind == 2) && (srcIndex == (idx + 1))) {
                    if (rect.containsPoint(pos)) {
                        ids[0] = 1;
                        ids[1] = 2;
                        ids[2] = idx + 1;
                        return ids;
                    }
                    continue;
                }
                rect.growBottom(margin);
                if (rect.containsPoint(pos)) {
                    ids[0] = 1;
                    ids[1] = 2;
                    ids[2] = idx + 1;
                    return ids;
                }
            }
        }
        // Field zones are offered only when the drag does not start in the field list and the
        // field list is shown; a drop above gives insert at idx and below gives idx + 1.
        if ((srcKind != 3) && !StringUtil.isEmptyString(filterText)) {
            int idx = 0;
            while (idx < fieldItems.getCount()) {
                ReportCell cell = (ReportCell) fieldItems.get(idx);
                if (cell.bounds.empty()) {
                    idx++;
                    continue;
                }
                RectBox rect = getCellRect(cell);
                rect.moveTop(-margin);
                if (!rect.containsPoint(pos)) {
                    rect.setTop(rect.getBottom());
                    rect.growBottom(margin);
                    if (rect.containsPoint(pos)) {
                        ids[0] = 1;
                        ids[1] = 3;
                        ids[2] = idx + 1;
                        return ids;
                    }
                    idx++;
                    continue;
                }
                ids[0] = 1;
                ids[1] = 3;
                ids[2] = idx;
                return ids;
            }
        }
        // An empty row list accepts a drop anywhere in the first row slot, contentSize wide and 4
        // steps less than its height, as insert at row 0. The drag must not come from the rows,
        // and in nested mode the slot sits 32 steps lower. Anything else is reported as not found.
        int pad = app.common.GridView.getStep();
        int left = layoutRect.getLeft();
        int offset = pad * 8;
        int areaLeft = left + offset;
        int areaTop = layoutRect.getTop() + offset + headerSize.posY;
        int top = nested ? areaTop + pad * 32 : areaTop;
        Point2 area = new Point2(contentSize);
        area.posY -= pad * 4;
        if ((srcKind == 1) || (rowItems.getCount() >= 1)
                || !new RectBox(new app.common.Point2(areaLeft, top), new Point2(area.posX, area.posY)).containsPoint(pos)) {
            ids[0] = 0;
            ids[1] = -1;
            ids[2] = -1;
            return ids;
        }
        ids[0] = 1;
        ids[1] = 1;
        ids[2] = 0;
        return ids;
    }

    /**
     * After the base moves the control, items are placed again and the owner redrawn; a delta
     * equal to getSizeValue() is ignored.
     */
    @Override
    public void moveBy(Point2 delta) {
        if (this.getSizeValue().equalsPosition(delta)) {
            return;
        }
        super.moveBy(delta);
        rebuildLayout();
        invalidateOwner();
    }

    // Result is {found, list kind (1 row, 2 column, 3 field), index}.
    public int[] locateItem(ReportCell cell, int srcKind, int srcIndex) {
        // Matches by object identity, not by label, and searches rows, then columns, then fields.
        // Fields are searched only when filterText is set, matching the hit tests and drawing.
        int[] ids = new int[3];
        int idx = 0;
        while (idx < rowItems.getCount()) {
            ReportCell entry = (ReportCell) rowItems.get(idx);
            if (entry == cell) {
                ids[0] = 1;
                ids[1] = 1;
                ids[2] = idx;
                return ids;
            }
            idx++;
        }
        idx = 0;
        while (idx < columnItems.getCount()) {
            ReportCell entry = (ReportCell) columnItems.get(idx);
            if (entry == cell) {
                ids[0] = 1;
                ids[1] = 2;
                ids[2] = idx;
                return ids;
            }
            idx++;
        }
        if (StringUtil.isEmptyString(filterText)) {
            ids[0] = 0;
            ids[1] = -1;
            ids[2] = -1;
            return ids;
        }
        idx = 0;
        while (idx < fieldItems.getCount()) {
            ReportCell entry = (ReportCell) fieldItems.get(idx);
            if (entry == cell) {
                ids[0] = 1;
                ids[1] = 3;
                ids[2] = idx;
                return ids;
            }
            idx++;
        }
        ids[0] = 0;
        ids[1] = -1;
        ids[2] = -1;
        return ids;
    }

    /**
     * Codes 533 to 536 pick the row sort, column sort, row group and column group keys. Any code,
     * known or not, marks the view dirty and refreshes.
     */
    public void setTextByCode(int codeNum, String value) {
        switch (codeNum) {
            case 533:
                rowSortKey = value;
                break;
            case 534:
                columnSortKey = value;
                break;
            case 535:
                rowGroupKey = value;
                break;
            case 536:
                columnGroupKey = value;
                break;
            default:
                break;
        }
        dirty = true;
        if (autoRefresh && (gridForm != null)) {
            executeAction();
        }
    }

    /**
     * Returns the first row, column or field item whose canvas rectangle holds pos, or null. The
     * hover marker is cleared on a miss, and also on a hit unless hoverOnly is set and the pointer
     * is on the hit item's marker.
     */
    public ReportCell pickItemAt(app.common.Point2 pos, boolean hoverOnly) {
        CObArray items = new CObArray();
        items.assignFrom(rowItems);
        items.appendAll(columnItems);
        if (!StringUtil.isEmptyString(filterText)) {
            items.appendAll(fieldItems);
        }
        int idx = 0;
        while (idx < items.getCount()) {
            ReportCell cell = (ReportCell) items.getAt(idx);
            RectBox rect = getCellRect(cell);
            if (rect.containsPoint(pos)) {
                if (hoverOnly && (hoverItem != null) && (hoverItem != cell)) {
                    clearHoverItem();
                }
                // The new hover item is set first so clearHoverItem invalidates its rectangle,
                // making it redraw with the marker, then set again because clearHoverItem nulls
                // it.
                if (hoverOnly) {
                    RectBox dot = cell.computeBounds(getDrawRect().topLeft());
                    int pad = 2 * app.common.GridView.getStep();
                    dot.inflate(pad, pad);
                    if (dot.containsPoint(pos)) {
                        hoverItem = cell;
                        clearHoverItem();
                        hoverItem = cell;
                        return cell;
                    }
                }
                clearHoverItem();
                return cell;
            }
            idx++;
        }
        clearHoverItem();
        return null;
    }

    @Override
    public void readFontAttr(FontAttr style) {
        style.mergeFrom(defaultStyle);
    }

    /**
     * codeNum is ignored. Names without a leading '@', and codes getPropertyInto does not know,
     * give VData.Empty().
     */
    @Override
    public VData getProperty(String name, int codeNum) {
        if ((name != null) && (name.length() > 0) && (name.charAt(0) == '@')) {
            VData out = new VData();
            if (getPropertyInto(name, out)) {
                return out;
            }
        }
        return VData.Empty();
    }

    /**
     * Read side of setProperty. Sort codes report buildSortDescription text rather than the stored
     * key, and the list codes report only enabled items. Code 537 reports getGroupFlag, which is 0
     * or 1, so a total mode of 2 reads back as 1.
     */
    @Override
    public boolean getPropertyInto(String name, VData data) {
        if (super.getPropertyInto(name, data)) {
            return true;
        }
        if ((name == null) || (name.charAt(0) != '@')) {
            return false;
        }
        int mapId = MacroScript.propertyCode(name.substring(1));
        switch (mapId) {
            case 540:
                data.operatorSet(excludedFlags);
                break;
            case 538:
                data.operatorSet(minGroupCount);
                break;
            case 537:
                data.operatorSet(getGroupFlag());
                break;
            case 536:
                data.operatorSet(describeSort(columnGroupKey, true));
                break;
            case 535:
                data.operatorSet(describeSort(rowGroupKey, true));
                break;
            case 534:
                data.operatorSet(describeOrder(columnSortKey));
                break;
            case 533:
                data.operatorSet(describeOrder(rowSortKey));
                break;
            case 532:
                data.operatorSet(joinSelectedNames(hiddenItems));
                break;
            case 531:
                data.operatorSet(joinSelectedNames(columnItems));
                break;
            case 530:
                data.operatorSet(joinSelectedNames(rowItems));
                break;
            case 529:
                data.operatorSet(joinSelectedNames(dataItems));
                break;
            case 528:
                data.operatorSet(autoRefresh);
                break;
            case 327:
                data.operatorSet(sectionLayout);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * The topMode parameter hides the field of the same name and chooses between the query's row
     * and column counts; without a query the count is 0.
     */
    @Override
    public int getItemCount(boolean topMode, boolean includeHidden) {
        RunTable table = runSet;
        if (table == null) {
            return 0;
        }
        return topMode ? table.countRows(includeHidden) : table.countColumns(includeHidden);
    }

    /**
     * Builds "'<key text>' [moreThanOne ][top]" from a sort key. The moreThanOne and top words
     * default to the moreThanOne field and to !topMode, and tokens in the key can turn them on. An
     * empty key uses resource text 6238 for group levels and 6229 otherwise.
     */
    public String buildSortDescription(String sortKey, boolean useGroup, String baseText) {
        boolean moreThanStd = this.moreThanOne;
        boolean useTop = !this.topMode;
        String result = "";
        if (!StringUtil.isEmptyString(sortKey)) {
            CStringArray parts = new CStringArray();
            TextHelper.tokenize(sortKey, parts);
            boolean hasResult = false;
            for (int idx = 0; idx < parts.getCount(); idx++) {
                String token = parts.getAt(idx);
                if (token.equals(",")) {
                    continue;
                }
                if (StringUtil.compareStrings(token, "moreThanOne") == 0) {
                    moreThanStd = true;
                } else if ((StringUtil.compareStrings(token, "top") == 0) || (StringUtil.compareStrings(token, "left") == 0)) {
                    useTop = true;
                } else {
                    // Once a letter-leading token has been turned into a field expression, later
                    // ordinary tokens are ignored; tokens before it, such as numbers, are kept in
                    // front of it.
                    if (hasResult) {
                        continue;
                    }
                    char ch = token.charAt(0);
                    if (CharClass.isLetterRange(ch)) {
                        token = TextUtils2.toFieldExpr(token);
                        hasResult = true;
                    }
                    if (!StringUtil.isEmptyString(result)) {
                        result += " ";
                    }
                    result += token;
                }
            }
            // When buildGrid passes the previous level's label, each "{=key}" in the result
            // becomes "{=<label>}", for example "{=Region}".
            if ((baseText != null) && !StringUtil.isEmptyString(baseText)) {
                if (StringUtil.indexOfNullSafe(result, "{=key}") >= 0) {
                    result = StringUtil.replaceLiteral(result, "{=key}", String.format("{=%s}", baseText));
                }
            }
        }
        // For example, with an empty key, moreThanOne true, topMode false and useGroup false the
        // result is "'<text 6229>' moreThanOne top".
        String text = String.format("'%s' ",
                StringUtil.isEmptyString(result) ? TextHelper.loadString(useGroup ? 6238 : 6229) : result);
        if (moreThanStd) {
            text += "moreThanOne";
            text += " ";
        }
        if (useTop) {
            text += "top";
        }
        return text;
    }

    /**
     * Reads ';'-separated entries "name,spanCount,index". For each name, the first pool item with
     * that label is copied into targetList, with a format taken from defaultStyle and style flags
     * 0, and is removed from the pool. Returns whether targetList now holds anything.
     */
    public boolean moveMatchingItems(CObArray targetList, String spec, CObArray sourceList) {
        CStringArray items = new CStringArray();
        TextHelper.split(spec, items, ';');
        if (items.getCount() < 1) {
            return false;
        }
        for (int idx = 0; idx < items.getCount(); idx++) {
            CStringArray parts = new CStringArray();
            TextHelper.split(items.getAt(idx), parts, ',');
            parts.setSize(3);
            String name = parts.getAt(0);
            if (StringUtil.isEmptyString(name)) {
                continue;
            }
            for (int pos = 0; pos < sourceList.getCount(); pos++) {
                ReportCell cell = (ReportCell) sourceList.getAt(pos);
                if (cell == null) {
                    continue;
                }
                if (StringUtil.compareStrings(cell.label, name) != 0) {
                    continue;
                }
                ReportCell copy = new ReportCell(cell);
                copy.format = new FontAttr();
                copy.format.mergeFrom(defaultStyle);
                copy.format.styleFlags = 0;
                copy.spanCount = StringUtil.parseIntValue(parts.getAt(1));
                copy.index = StringUtil.parseIntValue(parts.getAt(2));
                targetList.add(copy);
                // Removing the item from the pool means a label named twice, or named in two
                // specs, is placed only once.
                sourceList.removeAt(pos);
                break;
            }
        }
        return (targetList.getCount() > 0);
    }

    /**
     * A zero offset is ignored and never reaches the base class.
     */
    @Override
    public void moveOffset(Point2 point) {
        if ((point.posX == 0) && (point.posY == 0)) {
            return;
        }
        super.moveOffset(point);
    }

    /**
     * A scale of 1 on both axes returns false without asking the base. After a successful scale
     * the items are placed again, since contentSize and the header sizes depend on the step.
     */
    @Override
    public boolean scaleTo(app.common.Point2 size, double x, double y) {
        if ((x == 1) && (y == 1)) {
            return false;
        }
        if (!super.scaleTo(size, x, y)) {
            return false;
        }
        rebuildLayout();
        invalidateOwner();
        return true;
    }

    /**
     * After the base data comes an options word, then defaultStyle, then optional strings in a
     * fixed order that each depend on their own bit. For example, options 0x0109 read formName and
     * titleText and turn autoRefresh on. Reading in any other order would take the wrong strings.
     */
    @Override
    public void readFrom(BinaryReader stream) {
        super.readFrom(stream);
        int options = stream.readInt();
        defaultStyle.readFrom(stream);
        if ((options & flagBit2048) != 0) {
            altStyle.readFrom(stream);
        }
        if ((options & valueOne) != 0) {
            formName = CIO.Encode(stream);
        }
        if ((options & flagBit8192) != 0) {
            sourceName = CIO.Encode(stream);
        }
        if ((options & valueTwo) != 0) {
            definition = CIO.Encode(stream);
        }
        if ((options & flagBit32) != 0) {
            imageName = CIO.Encode(stream);
        }
        if ((options & flagBit256) != 0) {
            titleText = CIO.Encode(stream);
        }
        if ((options & flagBit512) != 0) {
            subtitleText = CIO.Encode(stream);
        }
        if ((options & flagBit1024) != 0) {
            filterText = CIO.Encode(stream);
        }
        // These six flags are cleared and then set from their bits. moreThanOne and pivotEnabled
        // keep their current values unless the sort-flags word clears moreThanOne.
        this.topMode = this.expandRows = this.showHeaders = false;
        groupMode = autoRefresh = nested = false;
        if ((options & flagBit4) != 0) {
            nested = true;
        }
        if ((options & flagBit8) != 0) {
            autoRefresh = true;
        }
        if ((options & flagBit64) != 0) {
            groupMode = true;
        }
        if ((options & flagBit16) != 0) {
            showHeaders = true;
        }
        if ((options & flagBit4096) != 0) {
            expandRows = true;
        }
        if ((options & flagBit16384) != 0) {
            topMode = true;
        }
        // The sort-flags word: bit 2 clears moreThanOne, and bit 1 is followed by a string list of
        // "name=value" entries. Entries with no '=' or with '=' first are skipped, and the rest
        // are added to sortEntries.
        if ((options & flagBit32768) != 0) {
            int sortFlags = stream.readInt();
            if ((sortFlags & valueTwo) != 0) {
                moreThanOne = false;
            }
            if ((sortFlags & valueOne) != 0) {
                CStringArray sortList = new CStringArray();
                CIO.Serialize(stream, sortList);
                int idx = 0;
                while (idx < sortList.getCount()) {
                    String entry = sortList.getAt(idx);
                    int sep = StringUtil.indexOfChar(entry, '=');
                    if (sep >= 1) {
                        ListItem item = new ListItem();
                        item.name = StringUtil.left(entry, sep);
                        item.value = StringUtil.substringFrom(entry, sep + 1);
                        item.enabled = true;
                        sortEntries.add(item);
                    }
                    idx++;
                }
            }
        }
        new CIO(stream);
        // loadImage parses the definition into items before rebuildLayout measures and places
        // them.
        loadImage();
        rebuildLayout();
    }

    /**
     * Copies the style fields chosen by flags into defaultStyle, merges the result into every
     * item's format in all five lists, and places the items again because their text sizes may
     * change.
     */
    @Override
    public boolean applyFontAttr(FontAttr style, int flags) {
        defaultStyle.copyFields(style, flags);
        CObArray items = new CObArray();
        items.assignFrom(rowItems);
        items.appendAll(columnItems);
        items.appendAll(dataItems);
        items.appendAll(hiddenItems);
        items.appendAll(fieldItems);
        int idx = 0;
        while (idx < items.getCount()) {
            ReportCell cell = (ReportCell) items.getAt(idx);
            if (cell != null) {
                cell.format.mergeFrom(defaultStyle);
            }
            idx++;
        }
        rebuildLayout();
        return true;
    }

    /**
     * Refills targetList with the items named in sectionText, in that order, taking each one from
     * moved, then from the field list, then from the hidden list. Names found nowhere are skipped.
     * An empty name list sends every target item to the field list.
     */
    public void moveItemsToSection(String sectionText, CObArray targetList, CObArray moved) {
        CStringArray labels = new CStringArray();
        MacroScript.splitCommands(sectionText, labels);
        if (labels.getCount() < 1) {
            if (targetList.getCount() < 1) {
                return;
            }
            fieldItems.appendAll(targetList);
            targetList.reset();
            dirty = true;
            rebuildLayout();
        } else {
            // The old target items are parked in the field list first, so a name can bring them
            // back; those not named stay there.
            CObArray beforeFirst = new CObArray();
            beforeFirst.assignFrom(targetList);
            int targetCount = targetList.getCount();
            fieldItems.appendAll(targetList);
            targetList.reset();
            int idx = 0;
            while (idx < labels.getCount()) {
                boolean changedFirst;
                int pos = indexOfItem(moved, labels.getAt(idx));
                if (pos >= 0) {
                    ReportCell cell = (ReportCell) moved.get(pos);
                    targetList.add(cell);
                    moved.removeAt(pos);
                    changedFirst = (beforeFirst.getCount() > 0) && beforeFirst.get(0).equals(cell);
                } else {
                    pos = indexOfItem(fieldItems, labels.getAt(idx));
                    if (pos >= 0) {
                        ReportCell cell = (ReportCell) fieldItems.get(pos);
                        targetList.add(cell);
                        fieldItems.removeAt(pos);
                        changedFirst = (beforeFirst.getCount() > 0) && beforeFirst.get(0).equals(cell);
                    } else {
                        pos = indexOfItem(hiddenItems, labels.getAt(idx));
                        if (pos < 0) {
                            idx++;
                            continue;
                        }
                        ReportCell cell = (ReportCell) hiddenItems.get(pos);
                        targetList.add(cell);
                        hiddenItems.removeAt(pos);
                        changedFirst = (beforeFirst.getCount() > 0) && beforeFirst.get(0).equals(cell);
                    }
                }
                if (changedFirst) {
                    beforeFirst.removeAt(0);
                }
                idx++;
            }
            // The view counts as changed unless the refill rebuilt the old list head-first in the
            // same order. For example, old columns [A, B] refilled by "A B" leave beforeFirst
            // empty with equal counts, so nothing changes, while "B A" leaves [B] and marks the
            // view dirty.
            if ((beforeFirst.getCount() > 0) || (targetCount != targetList.getCount())) {
                dirty = true;
                rebuildLayout();
            }
        }
        if (autoRefresh && dirty && (gridForm != null)) {
            executeAction();
        }
    }

    /**
     * opCode is ignored; only '@' names go to setProperty.
     */
    @Override
    public boolean setPropertyValue(String key, VData data, int opCode) {
        if ((key != null) && (key.charAt(0) == '@')) {
            return setProperty(key, data);
        }
        return false;
    }

    /**
     * Runs checkCommand with sqlBuilt 0, so the disabled-form test there does not apply.
     */
    @Override
    public boolean executeAction() {
        return checkCommand((String) null, 0);
    }

    @Override
    public int getStyleFlags() {
        String builtText = "";
        builtText += joinItemText(fieldItems, "field");
        builtText += joinItemText(rowItems, "row");
        builtText += joinItemText(columnItems, "column");
        builtText += joinItemText(dataItems, "data");
        return (builtText != null) ? 1 : 0;
    }

    @Override
    public int getTypeCode() {
        return 52;
    }

    /** The query whose rows the view holds (a copy into this control, RunTable.runCopy, gives it). */
    @Override
    public SelectQuery getDrawBase() {
        return runSet;
    }

    @Override
    public void setSelectQuery(SelectQuery query) {
        runSet = query;
    }

    /**
     * Registers each field item's label with the editor, with an empty string as its value.
     */
    public void addItemsToForm() {
        int idx = 0;
        while (idx < fieldItems.getCount()) {
            ReportCell item = (ReportCell) fieldItems.get(idx);
            this.getEditWnd().AddItemData(item.label, new VData(""));
            idx++;
        }
    }

    @Override
    public boolean isEnabledBase() {
        return true;
    }

    /**
     * Rebuilds the item lists from the definition text, then resolves imageName. Empty means no
     * image, and a number selects imageIndex with no buffer. Any other name is searched as a file,
     * and if none is found backgroundImage stays null.
     */
    public void loadImage() {
        resetItemState();
        invalidateOwner();
        parseDefinitions(definition);
        backgroundImage = null;
        imageIndex = -1;
        if (StringUtil.isEmptyString(imageName)) {
            return;
        }
        if (TextUtils2.isNumericText(imageName)) {
            imageIndex = StringUtil.parseIntValue(imageName) - 1;
            return;
        }
        String companyId = CProfile.GetCompanyID();
        String baseDir = CProfile.buttonDir;
        if (StringUtil.isEmptyString(baseDir)) {
            baseDir = "Image";
        }
        // Search order: home\<buttonDir or "Image">\<company id>\name when a company id is set,
        // then home\<dir>\name, then CProfile.GetButtonPath(name). FileExist must return 1 for a
        // path to count.
        String path = "";
        if (!StringUtil.isEmptyString(companyId)) {
            String scoped = String.format("%s\\%s\\%s\\%s",
                    CProfile.GetHomePath(), baseDir, companyId, imageName);
            if (CIO.FileExist(scoped) == 1) {
                path = scoped;
            }
        }
        if (StringUtil.isEmptyString(path)) {
            path = String.format("%s\\%s\\%s", CProfile.GetHomePath(), baseDir, imageName);
        }
        if (CIO.FileExist(path) != 1) {
            path = CProfile.GetButtonPath(imageName);
        }
        if (CIO.FileExist(path) != 1) {
            return;
        }
        backgroundImage = ImageBuffer.open(path);
    }

    /**
     * groupMode as 0 or 1; topMode is not reflected.
     */
    public int getGroupFlag() {
        return groupMode ? 1 : 0;
    }

    public boolean hasDragItem() {
        return (dragItem != null);
    }

    /**
     * Invalidates the old hover item's rectangle so its marker is erased on the next paint.
     */
    public void clearHoverItem() {
        if (hoverItem == null) {
            return;
        }
        RectBox rect = getCellRect(hoverItem);
        this.getEditWnd().Invalidate(rect);
        hoverItem = null;
    }

    public boolean isAutoRefresh() {
        return this.autoRefresh;
    }

    public boolean isShowHeaders() {
        return this.showHeaders;
    }

    /**
     * Uses pivotEnabled rather than the base state; setModified is its only writer apart from the
     * constructors.
     */
    @Override
    public boolean isEnabled() {
        return pivotEnabled;
    }

    /** Gives every row, column and field item the measured item size (contentSize). */
    public void measureItems() {
        // Items with null bounds are skipped; every other item gets its width and height set from
        // contentSize while its top-left stays where placeItems put it.
        CObArray items = new CObArray();
        items.assignFrom(rowItems);
        items.appendAll(columnItems);
        items.appendAll(fieldItems);
        for (int i = 0; i < items.getCount(); i++) {
            ReportCell cell = (ReportCell) items.getAt(i);
            if (cell == null || cell.bounds == null) {
                continue;
            }
            cell.bounds.setRight(cell.bounds.getLeft() + contentSize.posX);
            cell.bounds.setBottom(cell.bounds.getTop() + contentSize.posY);
        }
    }

    /**
     * Recomputes item and header sizes from the current fonts and texts, then places the row,
     * column and field items. Refills an empty title or subtitle from resources and passes
     * filterText through trimDefault.
     */
    public void rebuildLayout() {
        if (StringUtil.isEmptyString(titleText)) {
            titleText = TextHelper.loadString(6288);
        }
        if (StringUtil.isEmptyString(subtitleText)) {
            subtitleText = TextHelper.loadString(6289);
        }
        filterText = TextUtils2.trimDefault(filterText);
        CObArray items = new CObArray();
        items.assignFrom(rowItems);
        items.appendAll(columnItems);
        items.appendAll(fieldItems);
        FontAttr font = defaultStyle;
        GlyphCache cache = GlyphCache.getDefault(font.fontId, font.fontSize, font.styleFlags);
        // The box is the widest and tallest measured item name plus 32 steps across and 12 down.
        // For example, at step 1 a widest name of 40 by 14 gives 72 by 26.
        contentSize = new Point2(0, 0);
        int idx = 0;
        while (idx < items.getCount()) {
            ReportCell cell = (ReportCell) items.getAt(idx);
            Point2 size = cache.measure(cell.fieldName);
            if (size.posX > contentSize.posX) {
                contentSize.posX = size.posX;
            }
            if (size.posY > contentSize.posY) {
                contentSize.posY = size.posY;
            }
            idx++;
        }
        int pad = app.common.GridView.getStep();
        contentSize.posX += pad * 32;
        contentSize.posY += pad * 12;
        // A background image sets the box size instead. contentSize refers to the same Point2 as
        // bgSize, so the multiplication by the step changes contentSize too.
        if (backgroundImage != null) {
            Point2 bgSize = backgroundImage.getSize();
            contentSize = bgSize;
            bgSize.posX *= pad;
            bgSize.posY *= pad;
        }
        FontAttr headerFont = altStyle;
        Point2 gridSize = GlyphCache.getDefault(headerFont.fontId, headerFont.fontSize, headerFont.styleFlags)
                .measure(subtitleText);
        // headerSize and gridSize are the same object, so the 4-step widening also lands in
        // headerSize.
        headerSize = gridSize;
        gridSize.posX += 4 * pad;
        int headerHeight = gridSize.posY;
        // When isTrue() is false the sizes are updated but no item is moved.
        if (!isTrue()) {
            return;
        }
        // Below the title band the rows stand one under another, then the columns, then the field
        // list, each list one header band and 8 scaled pixels below the last; an empty list keeps
        // the room of one item. In nested mode the columns run across a band 32 scaled pixels high
        // above the rows. These are the slots that locateItemAt hit-tests.
        int left = pad * 8;
        int top = pad * 8 + headerHeight;
        if (nested) {
            placeItems(columnItems, left, top, contentSize.posX, 0);
            top += pad * 32;
        }
        placeItems(rowItems, left, top, 0, contentSize.posY);
        // For example, at step 1 with a header height of 16, an item height of 26 and two rows,
        // not nested: rows sit at 24 and 50, and the columns start at 24 + 52 + 8 + 16 = 100.
        int rowsHeight = StringUtil.maxInt(rowItems.getCount(), 1) * contentSize.posY;
        top += rowsHeight + pad * 8 + headerHeight;
        if (!nested) {
            placeItems(columnItems, left, top, 0, contentSize.posY);
            int columnsHeight = StringUtil.maxInt(columnItems.getCount(), 1) * contentSize.posY;
            top += columnsHeight + pad * 8 + headerHeight;
        }
        placeItems(fieldItems, left, top, 0, contentSize.posY);
        measureItems();
    }

    /** Puts each item's top-left at (left, top), the next one step (stepX, stepY) further on. */
    void placeItems(CObArray items, int left, int top, int stepX, int stepY) {
        for (int idx = 0; idx < items.getCount(); idx++) {
            ReportCell cell = (ReportCell) items.getAt(idx);
            cell.bounds.setTopLeft(new app.common.Point2(left + idx * stepX, top + idx * stepY));
        }
    }

    /**
     * Returns 0 without a section name. Otherwise it loads the layout specs for the section into
     * layoutSpecs and stores the returned text as both layoutText and sectionLayout, returning 1.
     */
    public int loadSectionLayout() {
        String sectionName = this.getEditWnd().GetSectionName();
        if (StringUtil.isEmptyString(sectionName)) {
            return 0;
        }
        sectionLayout = layoutText = FieldSpec.loadFieldSpecs(CProfile.GetLayoutPath(sectionName), sectionName,
                this.getEditWnd().GetProfileEntry(this), layoutSpecs);
        return 1;
    }

    /**
     * Enabled sort entries whose name matches an item in any of the five lists are used as
     * follows: an empty value removes the entry, and any other value becomes a filter. When
     * something was removed or collected, the query's filters are replaced with the collected
     * values and true is returned.
     */
    public boolean applySortEntries() {
        if ((runSet == null) || (sortEntries.getCount() < 1)) {
            return false;
        }
        CObArray items = new CObArray();
        items.appendAll(fieldItems);
        items.appendAll(rowItems);
        items.appendAll(columnItems);
        items.appendAll(dataItems);
        items.appendAll(hiddenItems);
        CStringArray sortParts = new CStringArray();
        boolean changed = false;
        int idx = 0;
        while (idx < sortEntries.getCount()) {
            ListItem entry = (ListItem) sortEntries.get(idx);
            if (entry.enabled && (indexOfItem(items, entry.name) >= 0)) {
                if (StringUtil.isEmptyString(entry.value)) {
                    sortEntries.removeAt(idx);
                    // Stepping back one makes the next pass look at the entry that moved into the
                    // removed slot.
                    idx--;
                    changed = true;
                } else {
                    sortParts.add(entry.value);
                }
            }
            idx++;
        }
        if (!changed && (sortParts.getCount() < 1)) {
            return false;
        }
        runSet.clearFilters();
        runSet.applyFilters(this.getEditWnd(), sortParts);
        return true;
    }

    public boolean refreshSource() {
        return true;
    }

    /**
     * Checks whether dropping dragItem at pos would be accepted, using the same locate calls as
     * moveDragItem. It rejects drops outside every zone, moves between excluded kinds, drops back
     * into the same slot, reordering inside the field list, and cross-list moves that would leave
     * too few rows or columns.
     */
    public boolean canDragTo(app.common.Point2 pos) {
        if (dragItem == null) {
            return false;
        }
        int[] startIds = locateItem(dragItem, 0, 0);
        int fromKind = startIds[1];
        int fromIndex = startIds[2];
        if (startIds[0] == 0) {
            return false;
        }
        int[] endIds = locateItemAt(pos, fromKind, fromIndex, 0, 0);
        int toKind = endIds[1];
        int toIndex = endIds[2];
        if (endIds[0] == 0) {
            return false;
        }
        // A cross-list move is refused when either kind's bits all lie inside excludedFlags. For
        // example, with excludedFlags 2 a row-to-column move fails (2 & 2 == 2), but a
        // row-to-field move passes (3 & 2 == 2, not 3, and 1 & 2 == 0).
        if ((excludedFlags > 0) && (fromKind != toKind)
                && ((fromKind == (excludedFlags & fromKind)) || (toKind == (excludedFlags & toKind)))) {
            return false;
        }
        if ((excludedFlags > 0) && (fromKind != toKind)
                && ((fromKind == excludedFlags) || (toKind == excludedFlags))) {
            return false;
        }
        if ((fromKind == toKind) && (fromIndex == toIndex)) {
            return false;
        }
        if ((fromKind == toKind) && (fromKind == 3)) {
            return false;
        }
        if (minGroupCount < 1) {
            return true;
        }
        if ((fromKind != 1) && (fromKind != 2)) {
            return true;
        }
        if (fromKind == toKind) {
            return true;
        }
        // The dragged item carries along the items its rowName chain reaches in the source list,
        // stopping at an empty name, a name not found or an item already seen. All of them count
        // as leaving.
        CObArray parentItems = (fromKind == 1) ? rowItems : columnItems;
        CObArray chain = new CObArray();
        ReportCell current = dragItem;
        while (current != null) {
            if (TextHelper.indexOf(chain, current) >= 0) {
                break;
            }
            chain.add(current);
            if (StringUtil.isEmptyString(current.rowName)) {
                break;
            }
            int parentIndex = indexOfItem(parentItems, current.rowName);
            if (parentIndex < 0) {
                break;
            }
            current = (ReportCell) parentItems.getAt(parentIndex);
        }
        int removedCount = chain.getCount();
        int keptCount = parentItems.getCount() - removedCount;
        // For example, with rows [A, B, C], B.rowName "A", A.rowName empty and minGroupCount 2,
        // dragging B to the columns takes B and A, leaves 1 row and is refused.
        if (keptCount < minGroupCount) {
            return false;
        }
        return true;
    }

    /**
     * Turns the item lists into a grid object and the statement list. It returns false without a
     * form, without a query source, without enabled visible data items, or when the editor cannot
     * create or replace the grid.
     */
    public boolean buildGrid() {
        if (StringUtil.isEmptyString(formName)) {
            return false;
        }
        GridView grid = this.getEditWnd().FindForm(formName);
        if (grid == null) {
            return false;
        }
        // First build only: the editor's query 9 is attached to the form's renderer, with this
        // view as cell renderer if the renderer is not done yet. Sort filters are applied and
        // items without a matching query column are pruned.
        if (runSet == null) {
            if (grid.renderer == null) {
                return false;
            }
            runSet = this.getEditWnd().GetRunSql(9);
            if (runSet == null) {
                return false;
            }
            if (grid.renderer.isDone() == false) {
                grid.prepareRenderer();
                grid.cellRenderer = this;
                grid.layoutCells(0, 0);
            }
            grid.copyLayoutFrom(gridForm);
            grid.renderer.setRunSql(runSet);
            runSet.sourceId = 9;
            applySortEntries();
            // The single '|' evaluates every prune call, so all five lists are cleaned even after
            // one reports a removal.
            if (pruneInvalid(rowItems) | pruneInvalid(columnItems)
                    | pruneInvalid(fieldItems) | pruneInvalid(dataItems)
                    | pruneInvalid(hiddenItems)) {
                rebuildLayout();
            }
        }
        // With no row and no column items the form is replaced by a fresh copy of the snapshot, a
        // plain grid linked back to this view, and no statements are built; selecting it puts the
        // editor into mode 4.
        if ((gridForm != null) && (rowItems.getCount() < 1) && (columnItems.getCount() < 1)) {
            GridView backup = new GridView(gridForm);
            backup.takeSnapshot();
            if (this.getEditWnd().ReplaceObj(grid, backup) == false) {
                return false;
            }
            gridForm.copyLayoutFrom(backup);
            backup.resetLayout();
            backup.cellRenderer = this;
            backup.attachPivot(this);
            backup.refreshGrid();
            if (this.getEditWnd().GetCurObj().equals(backup)) {
                this.getEditWnd().SetMode(4);
            }
            return true;
        }
        // Only data items that are both enabled and visible become measures.
        CObArray dataList = new CObArray();
        int idx = 0;
        while (idx < dataItems.getCount()) {
            ReportCell cell = (ReportCell) dataItems.get(idx);
            if (cell.isEnabled() && cell.isVisible()) {
                dataList.add(cell);
            }
            idx++;
        }
        if (dataList.getCount() < 1) {
            return false;
        }
        // Names and cell refs run rows, columns, then measures. groupCount marks where the
        // measures begin, so only measures whose snapshot cell is numeric get flag 0x0004.
        CObArray viewItems = new CObArray();
        viewItems.assignFrom(rowItems);
        viewItems.appendAll(columnItems);
        int groupCount = viewItems.getCount();
        viewItems.appendAll(dataList);
        CObArray names = new CObArray();
        CObArray defs = new CObArray();
        idx = 0;
        while (idx < viewItems.getCount()) {
            ReportCell item = (ReportCell) viewItems.getAt(idx);
            ObjectName name = new ObjectName(item.label);
            if (idx >= groupCount) {
                Cell cell = gridForm.findCell(item.label, true);
                if ((cell != null) && cell.isNumeric()) {
                    name.flags |= 0x0004;
                }
            }
            names.add(name);
            CellRef ref = new CellRef();
            ref.title = item.label;
            ref.expression = item.fieldName;
            defs.add(ref);
            idx++;
        }
        // The form's layout rectangle is grown to at least its bounds; the created grid gets these
        // bounds, this layout and the old row height at the end.
        RectBox bounds = grid.bounds;
        RectBox layout = grid.layoutRect;
        if (layout.getRight() < bounds.getRight()) {
            layout.setRight(bounds.getRight());
        }
        if (layout.getBottom() < bounds.getBottom()) {
            layout.setBottom(bounds.getBottom());
        }
        int lineHeight = grid.getRowHeight();
        GridView created = this.getEditWnd().CreateGrid(names, defs, rowItems, columnItems, grid, false);
        RunTable.releaseAll(names);
        idx = 0;
        while (idx < defs.getCount()) {
            CellRef ref = (CellRef) defs.get(idx);
            idx++;
        }
        if (created == null) {
            return false;
        }
        this.sqlStatements.reset();
        String reportSql;
        // With column items, one CrossTab statement is built. For example, data Qty (index 0), row
        // Region (spanCount 1) and column Year (spanCount 0), with grouping and expand off, give
        // "CrossTab Qty, row = Region asc , column = Year None ".
        if ((columnItems.getCount() > 0) && (dataList.getCount() > 0)) {
            String partialSql = "CrossTab ";
            for (idx = 0; idx < dataList.getCount(); idx++) {
                ReportCell item = (ReportCell) dataList.get(idx);
                String aggFunc;
                // Aggregate by item.index: 1 avg, 2 count, 3 min, 4 max, 5 stddev; any other index
                // adds no prefix here, while the group statements below use sum for it.
                switch (item.index) {
                    case 5:
                        aggFunc = "stddev";
                        break;
                    case 4:
                        aggFunc = "max";
                        break;
                    case 3:
                        aggFunc = "min";
                        break;
                    case 2:
                        aggFunc = "count";
                        break;
                    case 1:
                        aggFunc = "avg";
                        break;
                    default:
                        aggFunc = "";
                        break;
                }
                if (!StringUtil.isEmptyString(aggFunc)) {
                    aggFunc += "=";
                }
                partialSql += aggFunc;
                partialSql += item.label;
                partialSql += ", ";
            }
            // Row spanCount 1 adds asc and any larger value adds desc. Columns instead give asc
            // for 1, desc for 2 and None otherwise.
            if (rowItems.getCount() > 0) {
                for (idx = 0; idx < rowItems.getCount(); idx++) {
                    ReportCell cell = (ReportCell) rowItems.get(idx);
                    partialSql += String.format("row = %s ", cell.label);
                    if (cell.spanCount > 0) {
                        String order = (cell.spanCount == 1) ? "asc" : "desc";
                        partialSql += (order + " ");
                    }
                    if (groupMode) {
                        String groupKey = (idx > 0) ? ((ReportCell) rowItems.get(idx - 1)).label : null;
                        // The first level uses the sort key with the non-group default text.
                        // Deeper levels use the group key, with the previous item's label
                        // replacing {=key}.
                        partialSql += buildSortDescription((idx > 0) ? rowGroupKey : rowSortKey,
                                idx > 0, groupKey);
                    }
                    if (expandRows) {
                        partialSql += " ";
                        partialSql += "expand";
                    }
                    if (!StringUtil.isEmptyString(cell.columnName)) {
                        partialSql += String.format(" sort = %s", cell.columnName);
                    }
                    partialSql += ", ";
                }
            }
            String tail = "";
            for (idx = 0; idx < columnItems.getCount(); idx++) {
                ReportCell cell = (ReportCell) columnItems.get(idx);
                if (idx > 0) {
                    tail += ", ";
                }
                tail += String.format("column = %s ", cell.label);
                String order = "None";
                if (cell.spanCount == 1) {
                    order = "asc";
                } else if (cell.spanCount == 2) {
                    order = "desc";
                }
                tail += (order + " ");
                if (groupMode) {
                    String groupKey = (idx > 0) ? ((ReportCell) columnItems.get(idx - 1)).label : null;
                    tail += buildSortDescription((idx > 0) ? columnGroupKey : columnSortKey,
                            idx > 0, groupKey);
                }
                if (expandRows) {
                    tail += " ";
                    tail += "expand";
                }
                if (!StringUtil.isEmptyString(cell.columnName)) {
                    tail += String.format(" sort = %s", cell.columnName);
                }
            }
            reportSql = partialSql + tail;
            sqlStatements.add(reportSql);
        } else if (rowItems.getCount() > 0) {
            reportSql = "Sort ";
            boolean hasSort = false;
            for (idx = 0; idx < rowItems.getCount(); idx++) {
                ReportCell cell = (ReportCell) rowItems.get(idx);
                if (cell.spanCount <= 0) {
                    continue;
                }
                if (hasSort) {
                    reportSql += ", ";
                }
                reportSql += (StringUtil.isEmptyString(cell.columnName) ? cell.label : cell.columnName);
                if (cell.spanCount > 1) {
                    reportSql += " desc";
                }
                hasSort = true;
            }
            if (hasSort) {
                sqlStatements.add(reportSql);
            }
            // Without grouping, one statement groups by all row labels, for example "group key =
            // Region City, sum=Qty, avg=Price".
            if (!groupMode && (dataList.getCount() > 0)) {
                reportSql = "group key =";
                for (idx = 0; idx < rowItems.getCount(); idx++) {
                    ReportCell item = (ReportCell) rowItems.get(idx);
                    reportSql += " ";
                    reportSql += item.label;
                }
                reportSql += ", ";
                for (idx = 0; idx < dataList.getCount(); idx++) {
                    ReportCell item = (ReportCell) dataList.get(idx);
                    String aggFunc;
                    switch (item.index) {
                        case 5:
                            aggFunc = "stddev";
                            break;
                        case 4:
                            aggFunc = "max";
                            break;
                        case 3:
                            aggFunc = "min";
                            break;
                        case 2:
                            aggFunc = "count";
                            break;
                        case 1:
                            aggFunc = "avg";
                            break;
                        default:
                            aggFunc = "sum";
                            break;
                    }
                    if (!StringUtil.isEmptyString(aggFunc)) {
                        aggFunc += "=";
                    }
                    aggFunc += item.label;
                    if (idx > 0) {
                        reportSql += ", ";
                    }
                    reportSql += aggFunc;
                }
                sqlStatements.add(reportSql);
            }
            // With grouping, one sum statement is made per row level, keyed by the first active
            // rows. For example, rows [Region, City] with topMode off give level 0 "sum Region =
            // '>…', … _RowID_ = 1, …" and level 1 "sum key = Region , City = …, _RowID_ = 2, …";
            // the '>' appears only while showHeaders is on.
            if (groupMode && (dataList.getCount() > 0)) {
                for (idx = 0; idx < rowItems.getCount(); idx++) {
                    String baseKey;
                    // topMode walks the levels from the deepest: with three rows, idx 0 gives
                    // active 2 and _RowID_ 3, and idx 2 gives active 0 and _RowID_ 1.
                    int active = topMode ? (rowItems.getLastIndex() - idx) : idx;
                    if (active > 0) {
                        baseKey = "sum key = ";
                        int keyIdx = 0;
                        while (keyIdx < active) {
                            ReportCell keyItem = (ReportCell) rowItems.get(keyIdx);
                            baseKey += keyItem.label;
                            baseKey += " ";
                            keyIdx++;
                        }
                        baseKey += ", ";
                    } else {
                        baseKey = "sum ";
                    }
                    ReportCell activeItem = (ReportCell) rowItems.get(active);
                    String groupVal = TextHelper.loadString((active > 0) ? 6238 : 6229);
                    String rangeFlag = isShowHeaders() ? ">" : "";
                    groupVal = String.format("%s = '%s%s', ", activeItem.label, rangeFlag, groupVal);
                    if (moreThanOne || !topMode) {
                        groupVal += "mode = ";
                        if (moreThanOne) {
                            groupVal += "moreThanOne";
                            groupVal += " ";
                        }
                        if (!topMode) {
                            groupVal += "top";
                        }
                        groupVal += ", ";
                    }
                    baseKey += groupVal;
                    int marker = topMode ? (active + 1) : (idx + 1);
                    baseKey += String.format("_RowID_ = %d, ", marker);
                    int vIdx = 0;
                    while (vIdx < dataList.getCount()) {
                        ReportCell valueItem = (ReportCell) dataList.get(vIdx);
                        String aggFunc;
                        switch (valueItem.index) {
                            case 5:
                                aggFunc = "stddev";
                                break;
                            case 4:
                                aggFunc = "max";
                                break;
                            case 3:
                                aggFunc = "min";
                                break;
                            case 2:
                                aggFunc = "count";
                                break;
                            case 1:
                                aggFunc = "avg";
                                break;
                            default:
                                aggFunc = "sum";
                                break;
                        }
                        if (!StringUtil.isEmptyString(aggFunc)) {
                            aggFunc += "=";
                        }
                        aggFunc += valueItem.label;
                        if (vIdx > 0) {
                            baseKey += ", ";
                        }
                        baseKey += aggFunc;
                        vIdx++;
                    }
                    sqlStatements.add(baseKey);
                }
            }
            // Expansion names every row label in order, for example "SetExpand Region, City"; a
            // single row adds nothing.
            if (expandRows && (rowItems.getCount() > 1)) {
                String expandSql = "SetExpand ";
                for (idx = 0; idx < rowItems.getCount(); idx++) {
                    ReportCell expandItem = (ReportCell) rowItems.get(idx);
                    if (idx > 0) {
                        expandSql += ", ";
                    }
                    expandSql += expandItem.label;
                }
                sqlStatements.add(expandSql);
            }
        }
        // The created grid's text style carries the form name, the snapshot's title font size and
        // its layout name, plus flags 0x1005 on top of its current ones.
        TextStyle style = new TextStyle();
        created.applyTextStyle(style);
        style.text = formName;
        style.altText = gridForm.titleStyle.fontSize;
        style.indent = gridForm.getLayoutName();
        style.styleFlags |= 0x1005;
        created.writeTextStyle(style);
        created.bounds = bounds;
        created.layoutRect = new RectBox(layout);
        created.setRowHeight(lineHeight);
        created.setOwner(this);
        return true;
    }

    public ReportCell findItemAt(app.common.Point2 point) {
        return pickItemAt(point, false);
    }

    public void resetItemState() {
        ReportCell.clearItems(fieldItems);
        ReportCell.clearItems(rowItems);
        ReportCell.clearItems(columnItems);
        ReportCell.clearItems(dataItems);
        ReportCell.clearItems(hiddenItems);
    }

    /**
     * Moves dragItem to the drop slot at pos and then carries its rowName chain after it. It
     * repeats canDragTo's checks, and on success marks the view dirty, places items again,
     * refreshes if autoRefresh is on and redraws. A refused drop leaves dragItem set.
     */
    public boolean moveDragItem(app.common.Point2 pos) {
        if (!canDragTo(pos)) {
            return false;
        }
        int[] startIds = locateItem(dragItem, 0, 0);
        int fromKind = startIds[1];
        int fromIndex = startIds[2];
        if (startIds[0] == 0) {
            return false;
        }
        int[] endIds = locateItemAt(pos, fromKind, fromIndex, 0, 0);
        int toKind = endIds[1];
        int toIndex = endIds[2];
        if (endIds[0] == 0) {
            return false;
        }
        if ((fromKind == toKind) && (fromIndex == toIndex)) {
            return false;
        }
        if ((fromKind == toKind) && (fromKind == 3)) {
            return false;
        }
        CObArray fromList = fromKind == 1 ? rowItems : (fromKind == 2 ? columnItems : fieldItems);
        CObArray toList = toKind == 1 ? rowItems : (toKind == 2 ? columnItems : fieldItems);
        // Removing first shifts later slots in the same list down by one, hence the decrement. For
        // example, rows [A, B, C] with A dropped below B (toIndex 2) become [B, A, C].
        fromList.removeAt(fromIndex);
        if ((fromKind == toKind) && (toIndex > fromIndex)) {
            toIndex--;
        }
        toList.insertAt(toIndex++, dragItem);
        // Items chained through rowName follow the dragged item.
        CStringArray labels = new CStringArray();
        // Each step finds, in the source list, the item named by the last moved item's rowName
        // that has not moved yet, removes it and inserts it at the advancing toIndex. It stops at
        // an empty rowName or when no such item is left.
        do {
            if (StringUtil.isEmptyString(dragItem.rowName)) {
                break;
            }
            labels.add(dragItem.label);
            int idx = 0;
            while (idx < fromList.getCount()) {
                ReportCell cell = (ReportCell) fromList.get(idx);
                if ((TextHelper.indexOf(labels, cell.label) < 0)
                        && (StringUtil.compareStrings(cell.label, dragItem.rowName) == 0)) {
                    dragItem = cell;
                    if (idx < fromIndex) {
                        toIndex--;
                    }
                    fromIndex = idx;
                    break;
                }
                idx++;
            }
            if (idx >= fromList.getCount()) {
                break;
            }
            fromList.removeAt(fromIndex);
            if ((fromKind == toKind) && (toIndex > fromIndex)) {
                toIndex--;
            }
            toList.insertAt(toIndex++, dragItem);
        } while (true);
        dragItem = null;
        dirty = true;
        rebuildNeeded = true;
        rebuildLayout();
        if (autoRefresh) {
            executeAction();
        }
        invalidateOwner();
        return true;
    }

    /**
     * Refreshes every item's locked flag against the current sort entries after a build.
     */
    public void resetAllLists() {
        updateDuplicateFlags(fieldItems);
        updateDuplicateFlags(rowItems);
        updateDuplicateFlags(columnItems);
        updateDuplicateFlags(dataItems);
        updateDuplicateFlags(hiddenItems);
    }

    /**
     * Stores the flag in pivotEnabled, so it also decides whether touch input is accepted.
     */
    @Override
    public void setModified(boolean enabled) {
        this.pivotEnabled = enabled;
    }

    /**
     * Swaps the row and column lists whole; the items keep their order and are placed again at
     * once.
     */
    public void swapRowsAndColumns() {
        CObArray temp = new CObArray();
        temp.assignFrom(rowItems);
        rowItems.assignFrom(columnItems);
        columnItems.assignFrom(temp);
        dirty = true;
        rebuildLayout();
        if (autoRefresh && dirty && (gridForm != null)) {
            executeAction();
        }
    }

    /**
     * Builds a separate query 9 with a "name" column, limited by one condition per layout spec,
     * and opens it with name. The local query hides the runSet field, which is left unchanged.
     */
    public boolean selectByName(String name) {
        RunTable runSet = new SelectQuery(9);
        runSet.addColumn("name");
        fillQuery(runSet);
        runSet.open(this.getEditWnd(), name);
        return true;
    }

    /**
     * Sort description for a first-level key: no base text, and the non-group default when the key
     * is empty.
     */
    public String describeOrder(String sortKey) {
        return buildSortDescription(sortKey, false, null);
    }

    /**
     * Null entries are skipped; a label matches by compareStrings on the entry name.
     */
    public boolean hasSortEntry(String label) {
        int idx = 0;
        while (idx < sortEntries.getCount()) {
            ListItem entry = (ListItem) sortEntries.get(idx);
            if (entry == null) {
                idx++;
                continue;
            }
            if (StringUtil.compareStrings(entry.name, label) == 0) {
                return true;
            }
            idx++;
        }
        return false;
    }

    /**
     * Appends one ReportCell per definition entry to the list named by its kind, with locked set
     * from the sort entries and a format from defaultStyle with style flags 0. For example,
     * "row=Region,Region,,1,0,0,;data=Qty,Quantity,,0,2,0," gives a row item with spanCount 1 and
     * a data item with index 2 (count in buildGrid).
     */
    public void parseDefinitions(String text) {
        if ((text == null) || StringUtil.isEmptyString(text)) {
            return;
        }
        CStringArray parts = new CStringArray();
        TextHelper.split(text, parts, ';');
        if (parts.getCount() < 1) {
            return;
        }
        int idx = 0;
        while (idx < parts.getCount()) {
            CStringArray tokens = new CStringArray();
            String part = parts.getAt(idx);
            int sep = StringUtil.indexOfChar(part, '=');
            // Entries without '=' or starting with '=' are skipped, and so are unknown kinds; the
            // hidden list is never filled here.
            if (sep >= 1) {
                TextHelper.split(StringUtil.substringFrom(part, sep + 1), tokens, ',', true);
                String typeName = part.substring(0, sep);
                ReportCell cell = new ReportCell();
                tokens.setSize(7);
                cell.label = tokens.getAt(0);
                cell.fieldName = tokens.getAt(1);
                cell.rowName = tokens.getAt(2);
                cell.spanCount = StringUtil.parseIntValue(tokens.getAt(3));
                cell.index = StringUtil.parseIntValue(tokens.getAt(4));
                cell.hidden = (StringUtil.parseIntValue(tokens.getAt(5)) != 0);
                cell.columnName = tokens.getAt(6);
                cell.locked = hasSortEntry(cell.label);
                cell.format.mergeFrom(defaultStyle);
                cell.format.styleFlags = 0;
                CObArray target = null;
                if (StringUtil.compareStrings(typeName, "field") == 0) {
                    target = fieldItems;
                } else if (StringUtil.compareStrings(typeName, "row") == 0) {
                    target = rowItems;
                } else if ((StringUtil.compareStrings(typeName, "column") == 0)
                        || (StringUtil.compareStrings(typeName, "col") == 0)) {
                    target = columnItems;
                } else if (StringUtil.compareStrings(typeName, "data") == 0) {
                    target = dataItems;
                }
                if (target != null) {
                    target.add(cell);
                }
            }
            idx++;
        }
    }

    /**
     * Moves the named items into the hidden list, searching rows, then columns, then fields. The
     * previous hidden items first go back to the field list. Changes are detected as in
     * moveItemsToSection, and the items are not placed again here.
     */
    public void hideRowItems(String text) {
        CStringArray names = new CStringArray();
        MacroScript.splitCommands(text, names);
        CObArray beforeFirst = new CObArray();
        beforeFirst.assignFrom(hiddenItems);
        int prevCount = hiddenItems.getCount();
        fieldItems.appendAll(hiddenItems);
        hiddenItems.reset();
        for (int idx = 0; idx < names.getCount(); idx++) {
            int pos = indexOfItem(rowItems, names.getAt(idx));
            if (pos >= 0) {
                ReportCell cell = (ReportCell) rowItems.get(pos);
                hiddenItems.add(cell);
                rowItems.removeAt(pos);
                if ((beforeFirst.getCount() > 0) && beforeFirst.get(0).equals(cell)) {
                    beforeFirst.removeAt(0);
                }
                continue;
            }
            pos = indexOfItem(columnItems, names.getAt(idx));
            if (pos >= 0) {
                ReportCell cell = (ReportCell) columnItems.get(pos);
                hiddenItems.add(cell);
                columnItems.removeAt(pos);
                if ((beforeFirst.getCount() > 0) && beforeFirst.get(0).equals(cell)) {
                    beforeFirst.removeAt(0);
                }
                continue;
            }
            pos = indexOfItem(fieldItems, names.getAt(idx));
            if (pos >= 0) {
                ReportCell cell = (ReportCell) fieldItems.get(pos);
                hiddenItems.add(cell);
                fieldItems.removeAt(pos);
                if ((beforeFirst.getCount() > 0) && beforeFirst.get(0).equals(cell)) {
                    beforeFirst.removeAt(0);
                }
            }
        }
        // The view is marked dirty unless the same hidden items came back in their old order.
        if ((beforeFirst.getCount() > 0) || (prevCount != hiddenItems.getCount())) {
            dirty = true;
        }
        if (autoRefresh && dirty && (gridForm != null)) {
            executeAction();
        }
    }

    /**
     * A new non-empty name replaces sectionLayout, the current name returns at once, and a null or
     * empty name reapplies the current section. The section's layout spec, if any, and the sort
     * entries are then applied, and the view is marked dirty and refreshed.
     */
    public void applySection(String secName) {
        if (!this.isTrue()) {
            return;
        }
        if ((secName != null) && !StringUtil.isEmptyString(secName)) {
            if (StringUtil.compareStrings(sectionLayout, secName) == 0) {
                return;
            }
            sectionLayout = secName;
        }
        if (!StringUtil.isEmptyString(sectionLayout)) {
            applyLayoutSpec(sectionLayout);
            rebuildLayout();
        }
        applySortEntries();
        dirty = true;
        if (autoRefresh && (gridForm != null)) {
            executeAction();
        }
        invalidateOwner();
    }
}
