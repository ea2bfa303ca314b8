package app.grid;

import android.graphics.Rect;
import android.view.ViewGroup;

import app.common.Point2;
import app.draw.Context2;
import app.grid2.GridOverlay;
import app.grid2.PageController;
import app.grid3.CustomViewHost;
import app.grid3.GridPager;
import app.layout.RectBox;
import app.query.FontAttr;
import app.query.MacroScript;
import app.query.RunTable;
import app.tabs.Cell;
import app.tabs.InputField;
import app.tabs.MacroBlock;
import app.text2.StringUtil;

import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VData;

import java.util.HashMap;

/**
 * The grid form control (type 75; stream type 76 loads as one too): its items (cells) and the
 * rows of records they show.
 */
public class GridView extends ControlBase
{
	/** The form's items (app.tabs.Cell). */
	public CObArray cells = new CObArray();
	/** The record rows (app.tabs.MacroBlock). */
	public CObArray rows = new CObArray();
	/** Rows changed since the last load. */
	public CObArray changedRows = new CObArray();
	public RunTable renderer = null;
	public GridOverlay cellPainter = null;
	public GridPager cellEditor = null;
	public PageController chartView = null;
	public CustomViewHost defaultView = null;
	public PivotView cellRenderer = null;
	public GridView parentGrid = null;
	public GridView parentGrid2 = null;
	public FontAttr titleStyle = new FontAttr();
	public RectBox bounds = new RectBox();
	public RectBox displayBounds = new RectBox();
	public Point2 curObj = new Point2();
	public Point2 anchorPoint = new Point2();
	public int currentRow = -1;
	public int activeIndex = -1;
	public int anchorRow = -1;
	public int anchorCol = -1;
	public int firstRow = 0;
	public int lastIndex = -1;
	public int focusIndex = 0;
	public int lastColIndex = 0;
	public int groupCount = 0;
	public int columnCount = 0;
	public int rowCount = 0;
	public int depth = 0;
	public int loadMode = 0;
	public int displayMode = 0;
	public int editMode = 0;
	public int cornerRadius = 0;
	public boolean frozen = false;
	public boolean readOnly2 = false;
	public boolean dirty3 = false;
	public boolean batchMode = false;
	public boolean touchActive = false;
	public boolean wrapText = false;
	/** The item that has the input focus (the form's current control); null when none. */
	public Cell activeCell = null;
	/** The item under the pointer. */
	public Cell hoverCell = null;
	/** The edit value last stored by an item (compared before an item's change event runs). */
	public VData lastValue = new VData();
	/** Check flags of repeat cells, per row and item name. */
	public HashMap<String, Integer> cellFlags = new HashMap<String, Integer>();
	/** The input item being edited; null when none. */
	public InputField activeInput = null;
	/** Sort key column names, with "ASC"/"DESC" for each in sortDirections. */
	public CStringArray sortKeys = new CStringArray();
	public CStringArray sortDirections = new CStringArray();
	/** The key of the current row. */
	public String currentKey = "";
	public int activeCol = 0;
	public int frozenCount = 0;
	public int visibleRows = 0;
	public int rowHeight = 0;
	/** Redraw on each change of an item. */
	public boolean refreshOnChange = true;
	public int runMode = 0;
	public int maxSelect = 0;
	public int rowSpan = 0;
	/** The focus cursor is drawn. */
	public boolean cursorVisible = true;
	/** Rows are sorted again after each load. */
	public boolean autoSort = false;
	/** Group ids of the folded item groups. */
	public java.util.HashSet<Integer> foldedGroups = new java.util.HashSet<Integer>();

	public GridView(Context2 context)
	{
		super(context);
	}

	/**
	 * The copy shares the item and row lists' elements, not the lists; the views built for the
	 * source (painter, pager, list page) are not copied.
	 */
	public GridView(GridView other)
	{
		super(other);
		cells.appendAll(other.cells);
		rows.appendAll(other.rows);
		renderer = other.renderer;
		parentGrid = other.parentGrid;
		parentGrid2 = other.parentGrid2;
		titleStyle = new FontAttr(other.titleStyle);
		bounds = new RectBox(other.bounds);
		displayBounds = new RectBox(other.displayBounds);
		currentRow = other.currentRow;
		activeIndex = other.activeIndex;
		anchorRow = other.anchorRow;
		anchorCol = other.anchorCol;
		firstRow = other.firstRow;
		groupCount = other.groupCount;
		columnCount = other.columnCount;
		rowCount = other.rowCount;
		depth = other.depth;
		loadMode = other.loadMode;
		displayMode = other.displayMode;
		editMode = other.editMode;
		cornerRadius = other.cornerRadius;
		frozen = other.frozen;
		readOnly2 = other.readOnly2;
		wrapText = other.wrapText;
	}

	@Override
	public int getType3()
	{
		return 75;
	}

	/**
	 * The row block at index, or null outside the rows.
	 */
	public MacroBlock getRow(int index)
	{
		if (index < 0 || index >= rows.getCount())
			return null;
		return (MacroBlock) rows.getAt(index);
	}

	public int getRecordCount()
	{
		return rows.getCount();
	}

	public int getCellCount()
	{
		return cells.getCount();
	}

	/**
	 * The first item whose name matches, ignoring case; null when there is none.
	 */
	public Cell getCellByName(String name)
	{
		if (StringUtil.isEmptyString(name))
			return null;
		for (int i = 0; i < cells.getCount(); i++)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell != null && StringUtil.compareIgnoreCase(cell.getName(), name) == 0)
				return cell;
		}
		return null;
	}

	/**
	 * Runs event eventId on the item named name (a custom view reporting a change, click or
	 * focus loss of that item); opType tells what the view did and is not needed here.
	 */
	public void setCellState(String name, int eventId, int opType)
	{
		Cell cell = getCellByName(name);
		if (cell != null)
			cell.fireEvent(eventId);
	}

	public boolean hasCell(String name)
	{
		return getCellByName(name) != null;
	}

	public void setCurrentRow(int row)
	{
		currentRow = row;
	}

	public int getLastColIndex()
	{
		return lastColIndex;
	}

	public boolean isFrozen()
	{
		return frozen;
	}

	// ---- window, views, data ----

	public CEditWnd getWindow()
	{
		return editWnd;
	}

	public CEditWnd getEditWindow()
	{
		return editWnd;
	}

	public CEditWnd getOwner()
	{
		return editWnd;
	}

	public CEditWnd getForm()
	{
		return editWnd;
	}

	/** The layout the grid's views are added to. */
	public ViewGroup getContainer()
	{
		return getHostLayout();
	}

	/** The grid's macro script. */
	public MacroScript getDataSource()
	{
		return getScript();
	}

	public RunTable getRunTable()
	{
		return renderer;
	}

	/** The grid whose rows this one shows (itself when it stands alone). */
	public GridView getParentForm()
	{
		return parentGrid != null ? parentGrid : this;
	}

	public GridView getParentView()
	{
		return parentGrid;
	}

	/** Top views of a grid go to the top layer when style bit 256 is set. */
	public boolean getTopLayer()
	{
		return isAutoSize();
	}

	public RectBox getFrameBounds()
	{
		return getBounds();
	}

	/** The grid's top-left corner in form coordinates. */
	public app.geom.Point2 getOrigin()
	{
		RectBox rect = getBounds();
		return new app.geom.Point2(rect.getLeft(), rect.getTop());
	}

	/** The grid's layout rect in form units: its bounds with full true, else the display bounds. */
	public Rect getLayout(boolean full)
	{
		return (full ? getBounds() : displayBounds).getRect();
	}

	/** The grid's bounds in display pixels. */
	public Rect getScreenBounds()
	{
		return com.calralix.core.jcore.MyBuilderCoreView.toDisplay(getBounds()).getRect();
	}

	// ---- modes ----

	/** Display mode 0 shows one record in the items (form); 1 is a list of rows, 2 a table. */
	public boolean isDesignMode()
	{
		return displayMode != 0;
	}

	public boolean isFormMode()
	{
		return displayMode == 0;
	}

	public boolean isRecordForm()
	{
		return displayMode == 0;
	}

	public boolean isListMode()
	{
		return displayMode == 1;
	}

	public boolean isListForm()
	{
		return displayMode == 1;
	}

	public boolean isTableForm()
	{
		return displayMode == 2;
	}

	/** Edit mode 2 is editing; 1 is browsing. */
	public boolean isEditMode()
	{
		return editMode == 2;
	}

	public boolean isPreviewMode()
	{
		return readOnly2;
	}

	public boolean isPreview()
	{
		return readOnly2;
	}

	public boolean isLocked2()
	{
		return locked;
	}

	public boolean isEditBlocked()
	{
		return readOnly2 || locked;
	}

	public boolean isEditingLocked()
	{
		return isEditBlocked();
	}

	public boolean isRunView()
	{
		return editWnd != null && editWnd.IsRunning();
	}

	public boolean isLoading2()
	{
		return loadMode != 0;
	}

	public boolean isBusy()
	{
		return batchMode;
	}

	// ---- rows ----

	public int getSelectedRow()
	{
		return currentRow;
	}

	public int getCurRowNo()
	{
		return currentRow;
	}

	public int getSelectedRowPos()
	{
		return currentRow - firstRow;
	}

	public MacroBlock getItemInfo(int index)
	{
		return getRow(index);
	}

	/** The first row shown. */
	public int getVisibleRowCount()
	{
		return firstRow;
	}

	/** The rows loaded. */
	public int getVisibleColumnCount()
	{
		return rows.getCount();
	}

	/** Rows per page: the pager's page size, one row without a pager. */
	public int getLineHeight()
	{
		return (cellEditor != null && cellEditor.itemsPerPage > 0) ? cellEditor.itemsPerPage : 1;
	}

	/** More records than rows loaded. */
	public boolean hasScrollBar()
	{
		return rows.getCount() < rowCount;
	}

	/** The record count becomes the rows loaded. */
	public void updateRowCount()
	{
		rowCount = rows.getCount();
	}

	/** Shows row as the first row. */
	public void selectRow3(int row)
	{
		scrollToRow(row);
	}

	public void scrollToRow(int row)
	{
		firstRow = Math.max(0, Math.min(row, rows.getCount() - 1));
		invalidate();
	}

	public void scrollToRow(Integer row)
	{
		scrollToRow(row.intValue());
	}

	public void scrollToTop()
	{
		scrollToRow(0);
	}

	/** Makes row the current row (its key the current key). */
	public void selectRowByKey(int row, String key, boolean redraw, MacroBlock block, Point2 point)
	{
		setCurrentRow(row);
		activeIndex = row;
		currentKey = key;
		if (redraw)
			invalidate();
	}

	public void selectRowByKey(Integer row, String key, boolean redraw, MacroBlock block, Point2 point)
	{
		selectRowByKey(row.intValue(), key, redraw, block, point);
	}

	public void selectRowByName(MacroBlock block, String key)
	{
		int row = rows.indexOf(block);
		if (row >= 0)
			selectRowByKey(row, key, true, block, null);
	}

	public boolean isInRange(int row)
	{
		return row >= 0 && row < rows.getCount();
	}

	// ---- items ----

	/** The item placed at row, col; null when none is. */
	public Cell getCell(int row, int col)
	{
		for (int i = 0; i < cells.getCount(); i++)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell != null && cell.getRow() == row && cell.getCol() == col)
				return cell;
		}
		return null;
	}

	public Cell findCell(String name)
	{
		return getCellByName(name);
	}

	public Cell findCell(String name, boolean any)
	{
		return getCellByName(name);
	}

	/** The item that holds the focus. */
	public Cell getLastCell()
	{
		return activeCell;
	}

	public Cell getCurrentControl()
	{
		return activeCell;
	}

	public void setActiveCell(Cell cell)
	{
		activeCell = cell;
	}

	public void clearActiveCell()
	{
		activeCell = null;
	}

	/** Gives cell the focus; false when it is not one of the grid's items. */
	public boolean activate(Cell cell)
	{
		if (cell == null || cells.indexOf(cell) < 0)
			return false;
		activeCell = cell;
		invalidate();
		return true;
	}

	public boolean focusCell(String name)
	{
		return activate(getCellByName(name));
	}

	public Cell getHoverCell()
	{
		return hoverCell;
	}

	/** The item whose bounds hold point; null when none. */
	public Cell itemAt(Point2 point)
	{
		for (int i = cells.getCount() - 1; i >= 0; i--)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell != null && !cell.isHidden() && cell.getBounds().containsPoint(point))
				return cell;
		}
		return null;
	}

	public Cell findCell(Point2 point)
	{
		return itemAt(point);
	}

	/** An item can be edited while the grid is not blocked and the item is editable. */
	public boolean canEditCell(Cell cell)
	{
		return !isEditBlocked() && cell.isEditable();
	}

	public boolean isCellLocked(Cell cell)
	{
		return isEditBlocked() || cell.isReadOnly();
	}

	public boolean isVisible(Cell cell)
	{
		return !cell.isHidden();
	}

	private String flagKey(Cell cell)
	{
		return currentRow + "/" + cell.getName();
	}

	/** The check flag a repeat cell holds in the current row (0 when unset). */
	public int getCellFlag(Cell cell)
	{
		Integer flag = cellFlags.get(flagKey(cell));
		return flag == null ? 0 : flag.intValue();
	}

	public void applyEditValue(Cell cell, int value)
	{
		cellFlags.put(flagKey(cell), Integer.valueOf(value));
		dirty3 = true;
		invalidate();
	}

	public void onCellChanged(Cell cell)
	{
		dirty3 = true;
		if (changedRows.indexOf(getRow(currentRow)) < 0 && getRow(currentRow) != null)
			changedRows.appendElement(getRow(currentRow));
	}

	public void repaint()
	{
		invalidate();
	}

	public VData getLastValue()
	{
		return lastValue;
	}

	public void setLastValue(VData value)
	{
		lastValue = new VData(value);
	}

	public String getCellText2(Cell cell)
	{
		return cell.getText();
	}

	/** The names of the items each record row lists (named, and not marked <SKIP>), once each. */
	public java.util.Vector<String> collectCheckedIds()
	{
		java.util.Vector<String> ids = new java.util.Vector<String>();
		for (int i = 0; i < cells.getCount(); i++)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell == null || StringUtil.isEmptyString(cell.getName()) || "<SKIP>".equalsIgnoreCase(cell.getName()))
				continue;
			if (!ids.contains(cell.getName()))
				ids.add(cell.getName());
		}
		return ids;
	}

	/** Refreshes the grid's views shortly after, on the UI thread (UpdateTask). */
	public void startRefreshTask()
	{
		new UpdateTask(this).execute();
	}

	/** Item names with the texts of their values. */
	public String describe(String name)
	{
		Cell cell = getCellByName(name);
		return cell == null ? "" : cell.getText();
	}

	// ---- item notifications ----

	/** An item's value changed: the current row is marked changed and the grid redrawn. */
	public void notifyChanged(Cell cell, boolean redraw)
	{
		onCellChanged(cell);
		if (redraw)
			invalidate();
	}

	public void notifyChange(Cell cell, boolean redraw)
	{
		notifyChanged(cell, redraw);
	}

	public void setItemText(Cell cell, String text)
	{
		onCellChanged(cell);
	}

	public void setItemValue(Cell cell, VData value)
	{
		onCellChanged(cell);
	}

	public void setCellValue(Cell cell, VData value)
	{
		onCellChanged(cell);
	}

	public void applyValue(Cell cell, VData value)
	{
		onCellChanged(cell);
	}

	public void afterScript(Cell cell)
	{
		invalidate();
	}

	public void afterChange(Cell cell)
	{
		invalidate();
	}

	public void afterEvent(Cell cell)
	{
		invalidate();
	}

	public void updateDependents(Cell cell)
	{
		invalidate();
	}

	public void updateCaption(Cell cell)
	{
		invalidate();
	}

	public void commitRow(Cell cell)
	{
		onCellChanged(cell);
	}

	public void finishEdit(Cell cell)
	{
		activeInput = null;
		invalidate();
	}

	// ---- input items ----

	public InputField getCurrent()
	{
		return activeInput;
	}

	public void setCurrentInput(InputField input)
	{
		activeInput = input;
		activeCell = input;
	}

	public void addEditCell(InputField input)
	{
		setCurrentInput(input);
	}

	public boolean canEnter()
	{
		return !isEditBlocked();
	}

	/** 2 when the item cannot take input in this grid, else 0. */
	public int getInputState(Cell cell)
	{
		return isCellLocked(cell) ? 2 : 0;
	}

	/** The text an item shows in the current row. */
	public String getCellValue(Cell cell)
	{
		return cell.getText();
	}

	/** The value of the item named field. */
	public VData getValueFor(String field, String key)
	{
		Cell cell = getCellByName(field);
		return cell == null ? new VData() : cell.getValue();
	}

	public VData getFieldValue(String name)
	{
		return getValueFor(name, currentKey);
	}

	public boolean isReadMode()
	{
		return readOnly2;
	}

	public boolean isReadOnly()
	{
		return readOnly2;
	}

	public boolean isCellEditable(Cell cell)
	{
		return canEditCell(cell);
	}

	public boolean isCellVisible(Cell cell)
	{
		return !cell.isHidden();
	}

	public boolean isShown(Cell cell)
	{
		return !cell.isHidden();
	}

	public boolean isItemHidden(Cell cell)
	{
		return cell.isHidden();
	}

	public boolean isCurrentItem(Cell cell)
	{
		return cell == activeCell;
	}

	/** Items of the current row are drawn highlighted. */
	public boolean isHighlighted(Cell cell)
	{
		return currentRow >= 0 && cell.getRow() == currentRow;
	}

	public Cell getFocusItem()
	{
		return activeCell;
	}

	public Cell getFocused()
	{
		return activeCell;
	}

	public Cell ownerOf(Cell cell)
	{
		return cell;
	}

	public Cell cellAt(int row, int col)
	{
		return getCell(row, col);
	}

	/** The item with index in group groupId. */
	public Cell getItemAt(int index, int groupId)
	{
		for (int i = 0; i < cells.getCount(); i++)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell != null && cell.getIndex() == index && cell.getGroupId() == groupId)
				return cell;
		}
		return null;
	}

	public Cell findItemAt(int index, int groupId)
	{
		return getItemAt(index, groupId);
	}

	/** The next item after cell in the item list (wrapping to the first with wrap). */
	public Cell nextSibling(Cell cell, boolean wrap)
	{
		int i = cells.indexOf(cell);
		if (i < 0)
			return null;
		if (i + 1 < cells.getCount())
			return (Cell) cells.getAt(i + 1);
		return wrap && cells.getCount() > 0 ? (Cell) cells.getAt(0) : null;
	}

	public void registerItem(Cell cell)
	{
		if (cells.indexOf(cell) < 0)
			cells.appendElement(cell);
	}

	public boolean setNamedValue(String name, VData value)
	{
		Cell cell = getCellByName(name);
		if (cell == null)
			return false;
		cell.setValue(value);
		onCellChanged(cell);
		return true;
	}

	public boolean setItemMaxLength(String name, int length)
	{
		Cell cell = getCellByName(name);
		if (cell == null)
			return false;
		cell.setMaxLength(length);
		return true;
	}

	public void setItemModified(String name, boolean modified)
	{
		Cell cell = getCellByName(name);
		if (cell != null)
			cell.setModified(modified);
	}

	/** The id of the database the grid reads: its run table's (RunTable(id) keeps it), else the window's. */
	@Override
	public int getDbId()
	{
		if (renderer != null)
			return renderer.getType();
		return getEditWnd() != null ? getEditWnd().GetDBID() : 0;
	}

	/** Whether the grid's values changed since the last load (CEditWnd.IsModified asks each grid). */
	public boolean validateCurrent()
	{
		return dirty3;
	}

	public void setModifiedFlag(boolean modified)
	{
		dirty3 = modified;
	}

	public void setDirty(boolean dirty)
	{
		dirty3 = dirty;
	}

	/** Names of the items whose name matches pattern (case ignored, '*' at the end for a prefix). */
	public void findControls(String pattern, CStringArray names)
	{
		boolean prefix = pattern.endsWith("*");
		String key = prefix ? pattern.substring(0, pattern.length() - 1) : pattern;
		for (int i = 0; i < cells.getCount(); i++)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell == null || cell.getName() == null)
				continue;
			String name = cell.getName();
			if (prefix ? name.toLowerCase().startsWith(key.toLowerCase()) : name.equalsIgnoreCase(key))
				names.appendElement(name);
		}
	}

	public Cell findControl(String name)
	{
		return getCellByName(name);
	}

	public void setField(String name, VData value, int mode)
	{
		Cell cell = getCellByName(name);
		if (cell != null)
			cell.setValue(value, mode);
	}

	public int findIndex(String name)
	{
		return cells.indexOf(getCellByName(name));
	}

	// ---- rows and records ----

	public int getCurrentRowIndex()
	{
		return currentRow;
	}

	public int getActiveRow()
	{
		return currentRow;
	}

	public int getLastRowIndex()
	{
		return rows.getCount() - 1;
	}

	public int getLastRowIndex2()
	{
		return rows.getCount() - 1;
	}

	public int countRows()
	{
		return rows.getCount();
	}

	public boolean hasRecord()
	{
		return currentRow >= 0 && currentRow < rows.getCount();
	}

	public boolean hasRows()
	{
		return rows.getCount() > 0;
	}

	public boolean hasData()
	{
		return rows.getCount() > 0;
	}

	public boolean isEditingRecord()
	{
		return activeInput != null;
	}

	/** The row holding the record at index, or -1 outside the rows. */
	public int getRecordIndex(int index)
	{
		return isInRange(index) ? index : -1;
	}

	public void gotoRow(int row)
	{
		if (!isInRange(row))
			return;
		setCurrentRow(row);
		scrollToRow(row);
	}

	/** Moves the current row by direction rows. */
	public void moveRow(int direction)
	{
		gotoRow(currentRow + direction);
	}

	public void setCurrentKey(String key)
	{
		currentKey = key;
	}

	public void setCurrentLabel(String key)
	{
		currentKey = key;
	}

	public void setRowLabel(String key)
	{
		currentKey = key;
	}

	public boolean isFirstPage()
	{
		return firstRow < getLineHeight();
	}

	public int getPageCount()
	{
		int per = getLineHeight();
		return (rows.getCount() + per - 1) / per;
	}

	public void resetCursor()
	{
		currentRow = -1;
		activeIndex = -1;
		firstRow = 0;
	}

	/** Drops the rows and the item flags. */
	public void clearAll()
	{
		rows.reset();
		changedRows.reset();
		cellFlags.clear();
		resetCursor();
		invalidate();
	}

	public void resetData()
	{
		clearAll();
	}

	/** Drops the rows whose items are all empty. */
	public void removeEmptyRows()
	{
		for (int i = rows.getCount() - 1; i >= 0; i--)
		{
			MacroBlock row = getRow(i);
			if (row != null && row.isTextEmpty())
				rows.removeAt(i);
		}
		if (currentRow >= rows.getCount())
			currentRow = rows.getCount() - 1;
	}

	public int getRowHeight()
	{
		return rowHeight;
	}

	public void setRowHeight(int height)
	{
		rowHeight = height;
	}

	public int getRowHeight(Cell cell)
	{
		return rowHeight > 0 ? rowHeight : cell.getBounds().height();
	}

	// ---- sorting ----

	public CStringArray getSortKeys()
	{
		return sortKeys;
	}

	public CStringArray getSortDirections()
	{
		return sortDirections;
	}

	public CStringArray getSortColumns()
	{
		return sortKeys;
	}

	/** 1-based place of name among the sort keys, negative when it sorts descending, 0 when none. */
	public int getSortOrder(String name)
	{
		for (int i = 0; i < sortKeys.getCount(); i++)
		{
			if (StringUtil.compareIgnoreCase(sortKeys.getAt(i), name) == 0)
			{
				boolean desc = i < sortDirections.getCount() && "DESC".equalsIgnoreCase(sortDirections.getAt(i));
				return desc ? -(i + 1) : i + 1;
			}
		}
		return 0;
	}

	public void setSortOrder(CStringArray keys)
	{
		sortKeys.assignFrom(keys);
		sortDirections.reset();
	}

	public void setSortColumns(CStringArray keys)
	{
		setSortOrder(keys);
	}

	public void setSortKeyCount(int count)
	{
		if (count < sortKeys.getCount())
			sortKeys.truncate(count);
		if (count < sortDirections.getCount())
			sortDirections.truncate(count);
	}

	public boolean isSortKey(int index)
	{
		return index >= 0 && index < sortKeys.getCount();
	}

	/** Makes key the first sort key; a key already first turns its direction. */
	public void applySortString(String key, boolean redraw)
	{
		int order = getSortOrder(key);
		String dir = (order == 1) ? "DESC" : "ASC";
		CStringArray keys = new CStringArray();
		CStringArray dirs = new CStringArray();
		keys.appendElement(key);
		dirs.appendElement(dir);
		sortKeys.assignFrom(keys);
		sortDirections.assignFrom(dirs);
		if (redraw)
			invalidate();
	}

	// ---- state ----

	public void setState(int state)
	{
		editMode = state;
	}

	public void setMode(int mode)
	{
		editMode = mode;
	}

	public int getMode()
	{
		return editMode;
	}

	public void startEdit()
	{
		editMode = 2;
	}

	public void setRefreshOnChange(boolean refresh)
	{
		refreshOnChange = refresh;
	}

	public boolean isHiddenView()
	{
		return hidden;
	}

	/** The grid is linked to a data table. */
	public boolean isLinked()
	{
		return renderer != null;
	}

	/** The grid's data table has rows loaded. */
	public boolean isRunSqlLoaded()
	{
		return renderer != null && renderer.hasRows();
	}

	public boolean hasPendingLoad()
	{
		return isLoading2();
	}

	public int getFixedCount()
	{
		return frozenCount;
	}

	public void setFixedCount(int count)
	{
		frozenCount = count;
		frozen = count > 0;
		invalidate();
	}

	public MacroBlock getBlock(int index)
	{
		return getRow(index);
	}

	public int getStartRow()
	{
		return firstRow;
	}

	/** Makes row the current row; with notify, the grid is redrawn. */
	public void selectRow(int row, boolean notify)
	{
		if (!isInRange(row))
			return;
		setCurrentRow(row);
		activeIndex = row;
		if (notify)
			invalidate();
	}

	/** Ends the input in progress; with redraw, the grid is redrawn. */
	public void finishEdit(boolean commit, boolean redraw)
	{
		if (commit && activeInput != null)
			onCellChanged(activeInput);
		activeInput = null;
		if (redraw)
			invalidate();
	}

	public void repaintAll()
	{
		invalidate();
	}

	public void updateView(boolean relayout)
	{
		if (relayout)
			relayout();
		invalidate();
	}

	public void endLayout()
	{
		invalidate();
	}

	public void endLayout2()
	{
		invalidate();
	}

	public void resizeLayout()
	{
		relayout();
	}

	/** Redraws the grid after delay ms. */
	public void scheduleFit(Cell cell, int delay, boolean redraw)
	{
		if (!redraw)
			return;
		new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				invalidate();
			}
		}, delay);
	}

	public void paintGrid(app.draw.CanvasDrawer drawer, RectBox clip)
	{
		drawContent(drawer, clip);
	}

	public void copyLayoutFrom(GridView other)
	{
		bounds = new RectBox(other.bounds);
		displayBounds = new RectBox(other.displayBounds);
		rowHeight = other.rowHeight;
		frozenCount = other.frozenCount;
	}

	// ---- groups ----

	public boolean isFolded(Cell cell)
	{
		return foldedGroups.contains(Integer.valueOf(cell.getGroupId()));
	}

	public boolean isCollapsed(Cell cell)
	{
		return isFolded(cell);
	}

	public boolean isGroupVisible(Cell cell)
	{
		return !isFolded(cell);
	}

	/** 1 for an item of a folded group, else 0. */
	public int getGroupState(Cell cell)
	{
		return isFolded(cell) ? 1 : 0;
	}

	/** The index of the item with the focus, -1 when none has it. */
	public int getLinkIndex()
	{
		return activeCell != null ? activeCell.getIndex() : -1;
	}

	// ---- columns and items ----

	/** The column of the item named name, -1 when there is none. */
	public int getColumnIndex(String name)
	{
		Cell cell = getCellByName(name);
		return cell == null ? -1 : cell.getCol();
	}

	public Cell getColumnItem(int col)
	{
		for (int i = 0; i < cells.getCount(); i++)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell != null && cell.getCol() == col)
				return cell;
		}
		return null;
	}

	public Cell findLinkedCell(String name)
	{
		return getCellByName(name);
	}

	/** The width of one column of the grid. */
	public int getCellWidth()
	{
		int width = getBounds().width();
		return columnCount > 0 ? width / columnCount : width;
	}

	public boolean showsButton(Cell cell)
	{
		return !cell.isHidden();
	}

	public void notifySelection()
	{
		invalidate();
	}

	public void notifyShown(Cell cell)
	{
		invalidate();
	}

	public void notifyStale(Cell cell)
	{
		invalidate();
	}

	public void notifyAdded(Cell cell)
	{
		registerItem(cell);
	}

	/** The texts of the current row's items, separated by blanks. */
	public String buildRowText()
	{
		MacroBlock row = getRow(currentRow);
		if (row == null)
			return "";
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < row.items.getCount(); i++)
		{
			Cell cell = row.getItem(i);
			if (cell == null || cell.isHidden())
				continue;
			if (text.length() > 0)
				text.append(' ');
			text.append(cell.getText());
		}
		return text.toString();
	}

	/** The items' names and texts as a JSON object. */
	public String toJson()
	{
		org.json.JSONObject json = new org.json.JSONObject();
		try
		{
			for (int i = 0; i < cells.getCount(); i++)
			{
				Cell cell = (Cell) cells.getAt(i);
				if (cell != null && !StringUtil.isEmptyString(cell.getName()))
					json.put(cell.getName(), cell.getText());
			}
		}
		catch (org.json.JSONException e)
		{
			return "{}";
		}
		return json.toString();
	}

	// ---- items by name (window commands) ----

	public MacroScript getMacro()
	{
		return getScript();
	}

	public void setParentGrid(GridView grid)
	{
		parentGrid = grid;
	}

	public void setRunMode(int mode)
	{
		runMode = mode;
	}

	public boolean setMaxSelect(int count)
	{
		maxSelect = count;
		return true;
	}

	public void setRowSpan(int span)
	{
		rowSpan = span;
	}

	public boolean setCellText(String name, String text, boolean select)
	{
		Cell cell = getCellByName(name);
		if (cell == null)
			return false;
		cell.setText(text);
		onCellChanged(cell);
		if (select)
			activate(cell);
		return true;
	}

	/** Sets the text of every item named name. */
	public boolean setCellValues(String name, String text)
	{
		boolean found = false;
		for (int i = 0; i < cells.getCount(); i++)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell != null && StringUtil.compareIgnoreCase(cell.getName(), name) == 0)
			{
				cell.setText(text);
				found = true;
			}
		}
		if (found)
			invalidate();
		return found;
	}

	public boolean setCellNumber(String name, long color)
	{
		Cell cell = getCellByName(name);
		if (cell == null)
			return false;
		cell.setColor(color);
		invalidate();
		return true;
	}

	public boolean setItemEditable(String name, boolean editable)
	{
		Cell cell = getCellByName(name);
		return cell != null && cell.setEnabled(editable);
	}

	public boolean setCellsState(String name, int state)
	{
		Cell cell = getCellByName(name);
		if (cell == null)
			return false;
		cell.setState(state);
		invalidate();
		return true;
	}

	public void initItem(String name)
	{
		Cell cell = getCellByName(name);
		if (cell != null)
			cell.clearValue();
	}

	public Cell findFirstCell(String name)
	{
		return getCellByName(name);
	}

	public boolean hasNonEmptyCell()
	{
		for (int i = 0; i < cells.getCount(); i++)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell != null && !StringUtil.isEmptyString(cell.getText()))
				return true;
		}
		return false;
	}

	/** Whether an item named name (any item when name is empty) can be edited. */
	public boolean hasEditableCells(String name)
	{
		for (int i = 0; i < cells.getCount(); i++)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell == null || (!StringUtil.isEmptyString(name) && StringUtil.compareIgnoreCase(cell.getName(), name) != 0))
				continue;
			if (canEditCell(cell))
				return true;
		}
		return false;
	}

	private boolean showCells(CStringArray names, boolean show)
	{
		boolean found = false;
		for (int i = 0; i < cells.getCount(); i++)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell == null)
				continue;
			for (int j = 0; j < names.getCount(); j++)
			{
				if (StringUtil.compareIgnoreCase(cell.getName(), names.getAt(j)) == 0)
				{
					cell.setHidden(!show);
					found = true;
				}
			}
		}
		if (found)
			invalidate();
		return found;
	}

	/** Hides the items (columns) named in names. */
	public boolean applyFilter2(CStringArray names)
	{
		return showCells(names, false);
	}

	/** Shows the items (columns) named in names again. */
	public boolean applyHiddenState(CStringArray names)
	{
		return showCells(names, true);
	}

	public void hideCellsNamed(String name)
	{
		CStringArray names = new CStringArray();
		names.appendElement(name);
		showCells(names, false);
	}

	public RectBox getNamedCellRect(String name)
	{
		Cell cell = getCellByName(name);
		return cell == null ? new RectBox() : cell.getBounds();
	}

	/** The next item after the focused one whose text holds text; it takes the focus. */
	public boolean findNext(String text)
	{
		int start = cells.indexOf(activeCell) + 1;
		for (int i = start; i < cells.getCount(); i++)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell != null && cell.getText() != null && cell.getText().contains(text))
				return activate(cell);
		}
		return false;
	}

	/** Redraws the current row (the window's RefreshRow); false when there is none. */
	public boolean allowEdit()
	{
		if (!hasRecord())
			return false;
		invalidate();
		return true;
	}

	/** Redraws the sum row (the window's RefreshSum). */
	public boolean lastIndex()
	{
		invalidate();
		return true;
	}

	public void commitEdits()
	{
		finishEdit(true, true);
	}

	public void confirmEdit()
	{
		finishEdit(true, true);
	}

	public void stopEditing()
	{
		finishEdit(false, true);
	}

	public void resetFocus()
	{
		clearActiveCell();
	}

	public void updateTitle()
	{
		invalidate();
	}

	public void refreshAll2()
	{
		invalidate();
	}

	public void refreshHeights()
	{
		relayout();
	}

	/** Not all records are loaded. */
	public boolean isLoadLimited()
	{
		return hasScrollBar();
	}

	public int getDefaultAlign()
	{
		return getAlignment();
	}

	// ---- values of other rows ----

	/** The value of the item named name in row; empty outside the rows. */
	private VData rowValue(int row, String name)
	{
		MacroBlock block = getRow(row);
		if (block != null)
		{
			for (int i = 0; i < block.items.getCount(); i++)
			{
				Cell cell = block.getItem(i);
				if (cell != null && StringUtil.compareIgnoreCase(cell.getName(), name) == 0)
					return cell.getValue();
			}
		}
		return VData.VDATA();
	}

	public VData getCellValue2(String name)
	{
		return rowValue(0, name);
	}

	public VData getCellValue3(String name)
	{
		return rowValue(rows.getCount() - 1, name);
	}

	public VData getNextValue(String name)
	{
		return rowValue(currentRow + 1, name);
	}

	public VData getRecordValue(String name)
	{
		return rowValue(currentRow - 1, name);
	}

	public int countVisibleRows()
	{
		return rows.getCount();
	}

	/** The key (first item's value) of the first row whose item name holds text; empty when none. */
	public VData lookupValue(String name, String text)
	{
		for (int r = 0; r < rows.getCount(); r++)
		{
			MacroBlock row = getRow(r);
			if (row != null && row.getItem(0) != null && rowValue(r, name).getM_str().equals(text))
				return row.getItem(0).getValue();
		}
		return VData.Empty();
	}

	// ---- rows from the list views ----

	/** Puts a list row's values (in item order) into the items. */
	public void restoreValues(java.util.Vector values)
	{
		for (int i = 0; i < values.size() && i < cells.getCount(); i++)
		{
			Object value = values.elementAt(i);
			Cell cell = (Cell) cells.getAt(i);
			if (cell != null && value instanceof VData)
				cell.setValue((VData) value);
		}
		invalidate();
	}

	/** Redraws the rows (name: the item whose column changed; null for all). */
	public void refreshRows(String name, boolean redraw)
	{
		if (redraw)
			invalidate();
	}

	/** The grid holds rows to write in place of its query. */
	public boolean canRunAction()
	{
		return hasRows();
	}

	// ---- column commands ----

	public void setHiddenColumns(CStringArray names)
	{
		applyFilter2(names);
	}

	/** Shows the named columns (mode 1) or hides them (mode 0). */
	public void showColumns(CStringArray names, int mode)
	{
		showCells(names, mode != 0);
	}

	private void setCellsEnabled(CStringArray names, boolean enabled)
	{
		for (int i = 0; i < cells.getCount(); i++)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell == null)
				continue;
			for (int j = 0; j < names.getCount(); j++)
				if (StringUtil.compareIgnoreCase(cell.getName(), names.getAt(j)) == 0)
					cell.setEnabled(enabled);
		}
		invalidate();
	}

	public void setReadOnlyColumns(CStringArray names)
	{
		setCellsEnabled(names, false);
	}

	public void setEditColumns(CStringArray names)
	{
		setCellsEnabled(names, true);
	}

	/** The named item, or the current item when name is null; null when there is no such item. */
	private Cell itemNamed(String name)
	{
		return name == null ? activeCell : getCellByName(name);
	}

	/** Sets the text of the named item (the current item when name is null), as command 107 does for one item. */
	public void setText(String name, VData data)
	{
		Cell cell = itemNamed(name);
		if (cell != null)
			cell.setText(data.getM_str());
	}

	public void setLabel(String name, VData data)
	{
		Cell cell = itemNamed(name);
		if (cell != null)
			cell.setCaption(data.getM_str(), true);
	}

	public void setHint(String name, VData data)
	{
		Cell cell = itemNamed(name);
		if (cell != null)
			cell.setHint(data);
	}

	public void setTip(String name, VData data)
	{
		Cell cell = itemNamed(name);
		if (cell != null)
			cell.setTip(data);
	}

	public void setIcon(String name, VData data)
	{
		Cell cell = itemNamed(name);
		if (cell != null)
			cell.setIcon(data);
	}

	public void setImage(String name, VData data)
	{
		Cell cell = itemNamed(name);
		if (cell != null)
			cell.setImage(data);
	}

	public void setItemText(int index, String name, VData data)
	{
		Cell cell = itemNamed(name);
		if (cell != null)
			cell.setItemText(index, data);
	}

	/** Commands 105/111/191/98 on the named item (the current item when name is null). */
	@Override
	public boolean setHighlight(String name)
	{
		Cell cell = itemNamed(name);
		if (cell == null)
			return false;
		cell.setHighlighted(true);
		return true;
	}

	@Override
	public boolean setBorderColor(String name, int color)
	{
		Cell cell = itemNamed(name);
		if (cell == null)
			return false;
		cell.setBorderColor(color);
		return true;
	}

	@Override
	public boolean setPrecision(String name, int precision)
	{
		Cell cell = itemNamed(name);
		if (cell == null)
			return false;
		cell.setPrecision(precision);
		return true;
	}

	@Override
	public boolean setBorder(String name, int width)
	{
		Cell cell = itemNamed(name);
		if (cell == null)
			return false;
		cell.setBorder(width);
		return true;
	}

	// ---- pivot view ----

	/** The pivot view that draws this grid's cells. */
	public void attachPivot(PivotView pivot)
	{
		cellRenderer = pivot;
	}

	public void setOwner(PivotView pivot)
	{
		cellRenderer = pivot;
	}

	/** Gives the grid its own copies of the rows it shares with the grid it was copied from. */
	public void takeSnapshot()
	{
		CObArray copies = new CObArray();
		for (int i = 0; i < rows.getCount(); i++)
		{
			MacroBlock row = getRow(i);
			copies.appendElement(row == null ? null : new MacroBlock(row));
		}
		rows = copies;
	}

	public void resetLayout()
	{
		relayout();
	}

	public void refreshGrid()
	{
		invalidate();
	}

	// ---- accessibility and custom views ----

	public String getDefaultText()
	{
		return getDisplayText();
	}

	/** The bounds of the item with the focus (the grid's bounds when none has it). */
	public RectBox computeCursorBounds()
	{
		return activeCell != null ? activeCell.getBounds() : getBounds();
	}

	/** The rows as a JSON array of objects, item name to text. */
	public String getTextValue()
	{
		org.json.JSONArray list = new org.json.JSONArray();
		try
		{
			for (int r = 0; r < rows.getCount(); r++)
			{
				MacroBlock row = getRow(r);
				org.json.JSONObject json = new org.json.JSONObject();
				for (int i = 0; row != null && i < row.items.getCount(); i++)
				{
					Cell cell = row.getItem(i);
					if (cell != null && !StringUtil.isEmptyString(cell.getName()))
						json.put(cell.getName(), cell.getText());
				}
				list.put(json);
			}
		}
		catch (org.json.JSONException e)
		{
			return "[]";
		}
		return list.toString();
	}

	// ---- drawing ----

	/** Draws the items placed in rows from (inclusive) to to (exclusive) that meet clip. */
	public void drawRange(app.draw.CanvasDrawer drawer, RectBox clip, int from, int to)
	{
		for (int i = 0; i < cells.getCount(); i++)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell == null || cell.isHidden() || cell.getRow() < from || cell.getRow() >= to)
				continue;
			if (clip == null || RectBox.intersects(cell.getBounds(), clip))
				cell.draw(drawer, clip);
		}
	}

	/** Redraws rect of the grid (all of it for null). */
	public void drawAll(RectBox rect)
	{
		invalidateRect(rect);
	}

	// ---- cursor and focus (query and input handler) ----

	public void setCursorVisible(boolean visible)
	{
		cursorVisible = visible;
		invalidate();
	}

	public boolean isCursorVisible()
	{
		return cursorVisible;
	}

	/** Scrolls the current row into view. */
	public void scrollToFocus()
	{
		if (currentRow >= 0)
			scrollToRow(currentRow);
	}

	public boolean hasEditor()
	{
		return activeInput != null;
	}

	/** The item of column col. */
	public Cell findCellById(int col, boolean any)
	{
		return getColumnItem(col);
	}

	public void setAutoSort(boolean sort)
	{
		autoSort = sort;
	}

	public int getLineHeight2()
	{
		return rowHeight;
	}

	/** Redraws the rows after the record at index was loaded into the window. */
	public void refreshRows(int index)
	{
		invalidate();
	}

	/** Gives the focus to the next item after the focused one whose required value is missing. */
	public boolean selectNextInvalid()
	{
		for (int i = cells.indexOf(activeCell) + 1; i < cells.getCount(); i++)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell != null && cell.isRequiredFail())
				return activate(cell);
		}
		return false;
	}

	/** 1 when the item under a comes after the one under b (row, then column), -1 before, 0 same or none. */
	public int compareCells(Point2 a, Point2 b)
	{
		Cell first = itemAt(a);
		Cell second = itemAt(b);
		if (first == null || second == null)
			return 0;
		if (first.getRow() != second.getRow())
			return first.getRow() > second.getRow() ? 1 : -1;
		if (first.getCol() != second.getCol())
			return first.getCol() > second.getCol() ? 1 : -1;
		return 0;
	}
}
