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
import app.text2.BinaryReader;
import app.text2.StringUtil;

import com.calralix.core.io.CIO;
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
	public GridView sourceGrid = null;
	public app.query.TextStyle titleStyle = new app.query.TextStyle();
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
	public boolean previewMode = false;
	public boolean valuesChanged = false;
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
		sourceGrid = other.sourceGrid;
		titleStyle = new app.query.TextStyle(other.titleStyle);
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
		previewMode = other.previewMode;
		wrapText = other.wrapText;
	}

	@Override
	public int getTypeCode()
	{
		return 75;
	}

	/**
	 * The common record, then the rows: a count, and each row's items (MacroBlock.readItems), which
	 * become the grid's items, indexed by their row and their place in it.
	 */
	@Override
	public void readFrom(BinaryReader reader)
	{
		super.readFrom(reader);
		int count = CIO.SerializeCount(reader);
		for (int i = 0; i < count; i++)
		{
			MacroBlock row = new MacroBlock();
			row.setHost(this);
			row.readItems(reader);
			for (int j = 0; j < row.items.getCount(); j++)
			{
				row.getItem(j).setIndex(i, j);
				registerItem(row.getItem(j));
			}
			rows.appendElement(row);
		}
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

	/** The grid's query is its run table, the rows its list views show. */
	@Override
	public app.view2.SelectQuery getDrawBase()
	{
		return renderer instanceof app.view2.SelectQuery ? (app.view2.SelectQuery) renderer : null;
	}

	/** Gives the grid a query (a copy into it attaches one) as its run table. */
	@Override
	public void setSelectQuery(app.view2.SelectQuery query)
	{
		renderer = query;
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
		return previewMode;
	}

	public boolean isPreview()
	{
		return previewMode;
	}

	public boolean isLocked2()
	{
		return locked;
	}

	public boolean isEditBlocked()
	{
		return previewMode || locked;
	}

	public boolean isEditingLocked()
	{
		return isEditBlocked();
	}

	public boolean isRunView()
	{
		return editWnd != null && editWnd.IsRunning();
	}

	public boolean hasLoadMode()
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
	public void showRowAtTop(int row)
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
		valuesChanged = true;
		invalidate();
	}

	public void onCellChanged(Cell cell)
	{
		valuesChanged = true;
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

	public String getCellText(Cell cell)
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
		return previewMode;
	}

	public boolean isReadOnly()
	{
		return previewMode;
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
		return valuesChanged;
	}

	public void setModifiedFlag(boolean modified)
	{
		valuesChanged = modified;
	}

	public void setDirty(boolean dirty)
	{
		valuesChanged = dirty;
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

	/** Drops the changed rows, the item flags and the cursor; the row blocks stay (the list views' row copies are made from them). */
	public void clearAll()
	{
		changedRows.reset();
		cellFlags.clear();
		resetCursor();
		invalidate();
	}

	public void resetData()
	{
		rows.reset();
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
		return hasLoadMode();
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

	public void finishLayout()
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

	/** -1 for an item outside a group (TextItem draws a group head when this equals its group); 1 for an item of a folded group, else 0. */
	public int getGroupState(Cell cell)
	{
		if (!cell.isGrouped())
			return -1;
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
	public boolean hideCells(CStringArray names)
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

	public void refreshAll()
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

	public VData getFirstRowValue(String name)
	{
		return rowValue(0, name);
	}

	public VData getLastRowValue(String name)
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
		hideCells(names);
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

	/** Draws the grid and, in form mode (one record in the items), its items that meet clip. */
	@Override
	public void drawIfVisible(app.draw.CanvasDrawer drawer, RectBox clip)
	{
		super.drawIfVisible(drawer, clip);
		if (!isFormMode())
			return;
		for (int i = 0; i < cells.getCount(); i++)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell != null && !cell.isHidden() && (clip == null || RectBox.intersects(cell.getBounds(), clip)))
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

	// View settings (pager indicator type, background query, scroll-path touches).
	public GridSettings settings = new GridSettings();
	// The pager's page indicator colour.
	public IndicatorStyle indicator = new IndicatorStyle();

	// ---- list and table pages (app.grid2) ----

	/** A FixHeaderPanel (fixed header list) shows the grid's rows instead of a NativeListPage. */
	public boolean mergeMode = false;
	/** The grid opens in a custom view host (PageEvents). */
	public boolean searchable = false;

	public boolean isMergeMode()
	{
		return mergeMode;
	}

	public boolean isSearchable()
	{
		return searchable;
	}

	/** The window's edit view was removed: its editing flag is cleared (as GridOverlay's move does after dismissing the keyboard). */
	public void updateEditingFlag()
	{
		if (getEditWnd() != null)
			getEditWnd().editActive = false;
	}

	/** {bottom, height} of list row index: the list rows' height (the list row blocks' first heights, as PageController sums them) times index + 1, and that height. */
	public int[] getRowSpanTotals(int index)
	{
		GridView form = getParentForm();
		int height = 0;
		for (int i = form.getSelectedRow(); i < form.rows.getCount(); i++)
		{
			MacroBlock entry = form.getRow(i);
			if (entry != null && entry.isOptionFive() && entry.isTextEmpty())
				height += entry.getFirstHeight();
		}
		return new int[] { (index + 1) * height, height };
	}

	/** Whether name is a column of the grid's run table. */
	private boolean isRunColumn(String name)
	{
		if (renderer == null || name == null)
			return false;
		for (int j = 0; j < renderer.columns.getCount(); j++)
			if (name.equalsIgnoreCase(((app.query.ObjectName) renderer.columns.getAt(j)).name))
				return true;
		return false;
	}

	/**
	 * Copies of the list row's items holding the row's values (vals in NativeListPage's order: the
	 * items from the start row on whose names are run table columns): {row blocks, items}, or with
	 * split {row blocks, items of the first frozenCount columns, the other items}.
	 */
	public CObArray[] loadRows(java.util.Vector vals, int index, android.view.View owner, boolean fixed, boolean split)
	{
		GridView form = getParentForm();
		CObArray groups = new CObArray();
		CObArray items = new CObArray();
		CObArray others = new CObArray();
		int next = 0;
		for (int r = form.getStartRow(); r < form.rows.getCount(); r++)
		{
			MacroBlock row = form.getRow(r);
			if (row == null)
				break;
			groups.appendElement(row);
			for (int i = 0; i < row.items.getCount(); i++)
			{
				Cell item = row.getItem(i);
				if (item == null)
					continue;
				Cell copy = MacroBlock.cloneItem(item);
				if (copy == null)
					continue;
				if (isRunColumn(item.getName()) && next < vals.size())
				{
					Object value = vals.elementAt(next++);
					if (value instanceof VData)
					{
						copy.setValue((VData) value);
						copy.setText(((VData) value).getM_str());
					}
				}
				(split && i >= form.frozenCount ? others : items).appendElement(copy);
			}
		}
		return split ? new CObArray[] { groups, items, others } : new CObArray[] { groups, items };
	}

	/** Draws the shown items of a list row. */
	public void applyToRows(app.draw.CanvasDrawer drawer, int index, CObArray items, boolean summary, boolean fixed)
	{
		for (int i = 0; i < items.getCount(); i++)
		{
			Cell cell = (Cell) items.getAt(i);
			if (cell != null && !cell.isHidden())
				cell.draw(drawer, null);
		}
	}

	/** Draws the shown items of a list row that lie within height of its first item's top and, for a clip, between clip x and y. */
	public void applyToRowsFiltered(app.draw.CanvasDrawer drawer, int index, CObArray items, boolean summary, int height, Point2 clip)
	{
		if (items.getCount() < 1 || items.getAt(0) == null)
			return;
		int top = ((Cell) items.getAt(0)).getBounds().getTop();
		for (int i = 0; i < items.getCount(); i++)
		{
			Cell cell = (Cell) items.getAt(i);
			if (cell == null || cell.isHidden())
				continue;
			RectBox box = cell.getBounds();
			if (box.getTop() - top >= height)
				continue;
			if (clip != null && (box.getRight() <= clip.getX() || box.getLeft() >= clip.getY()))
				continue;
			cell.draw(drawer, null);
		}
	}

	/** Draws the items of a list row whose values are vals. */
	public void applyToRowVector(app.draw.CanvasDrawer drawer, java.util.Vector vals, boolean fixed)
	{
		applyToRows(drawer, -1, loadRows(vals, -1, null, fixed, false)[1], false, fixed);
	}

	/** Lays out again the items of each row (each a Vector of Cell). */
	public void relayoutRowItems(java.util.Vector rowList)
	{
		for (int r = 0; r < rowList.size(); r++)
		{
			java.util.Vector row = (java.util.Vector) rowList.elementAt(r);
			for (int i = 0; i < row.size(); i++)
				((Cell) row.elementAt(i)).relayout(true);
		}
	}

	/** Gives the grid its own copies of its rows for the row view in slot (the page's views draw from them). */
	public void copyRows(int slot)
	{
		takeSnapshot();
	}

	/** Makes this grid the host of its row blocks and their items (copies keep their source's host). */
	public void syncChildRows()
	{
		for (int i = 0; i < rows.getCount(); i++)
		{
			MacroBlock row = getRow(i);
			if (row != null)
				row.setHost(this);
		}
	}

	/** A copy of the grid's run table (null without one), for the grid the page was copied from. */
	public RunTable buildRunTable()
	{
		if (renderer == null)
			return null;
		RunTable table = new RunTable(renderer.getType());
		table.copyFrom(renderer);
		return table;
	}

	/** Drops the per-row item check flags. */
	public void clearBuffers()
	{
		cellFlags.clear();
	}

	/** Sorts each row's items by their left edge, so the first frozenCount are the leftmost columns (loadRows splits there); with redraw the grid is redrawn. */
	public void rebuildSortedRows(boolean redraw)
	{
		for (int i = 0; i < rows.getCount(); i++)
		{
			MacroBlock row = getRow(i);
			if (row == null)
				continue;
			java.util.Collections.sort(row.items, new java.util.Comparator<Object>()
			{
				@Override
				public int compare(Object a, Object b)
				{
					int left = a == null ? Integer.MAX_VALUE : ((Cell) a).getBounds().getLeft();
					int right = b == null ? Integer.MAX_VALUE : ((Cell) b).getBounds().getLeft();
					return left < right ? -1 : (left == right ? 0 : 1);
				}
			});
		}
		if (redraw)
			invalidate();
	}

	/** Fill colour of an item's bullet boxes (0 = none set). */
	public long promptColor = 0;
	/** Text colour of items in run mode (0 = none set). */
	public long runTextColor = 0;
	/** Text colour of highlighted items (0 = none set). */
	public long highlightTextColor = 0;
	/** The drawer the grid prints to; null when not printing. */
	public app.draw.CanvasDrawer printContext = null;
	/** The popup panel open over the grid; null when none is. */
	public app.grid3.PopoverPanel popup = null;
	/** Raised while a second input (the grid's own editor) has the input. */
	public boolean secondaryActive = false;
	/** Height kept free below the grid when the keyboard opens (0 = none). */
	public int extraOffset = 0;
	/** Raised while the grid's items may be dragged. */
	public boolean draggable = false;
	/** The grid's header area (empty when it has none). */
	public RectBox headerBounds = new RectBox();
	/** Raised while the grid scrolls. */
	public boolean scrolling = false;
	/** Raised when the item sizes are fixed (no growing to the text). */
	public boolean fixedLayout = false;
	/** Raised when the items clip their text to their bounds. */
	public boolean clipped = false;
	/** Raised for a compact grid (no highlight edges between rows). */
	public boolean compact = false;
	/** Raised when an unchanged value skips its item's checks. */
	public boolean skipUnchanged = false;

	public long getPromptColor()
	{
		return promptColor;
	}

	/** The marquee scrolling the item's caption; the grid runs none itself. */
	public app.query.Marquee getMarquee(Cell cell)
	{
		return null;
	}

	/** The category title shown before the item's group caption; none by default. */
	public String getCategoryTitle(Cell cell)
	{
		return "";
	}

	/** The summary text shown after the item's group caption; none by default. */
	public String getGroupSummary(Cell cell)
	{
		return "";
	}

	/** The right edge of the group header: the grid's right edge. */
	public int getHeaderRight()
	{
		return getBounds().getRight();
	}

	/** Draws what follows a group header row; the grid draws nothing there itself. */
	public void drawGroupTail(app.draw.CanvasDrawer drawer, int index, int left)
	{
	}

	public app.grid3.PopoverPanel getPopup()
	{
		return popup;
	}

	/** The number of buttons the grid shows inside the item; none by default. */
	public int getButtonCount(Cell cell)
	{
		return 0;
	}

	/** The image path of bullet 1 or 2 of an option row; none by default. */
	public String getBulletPath(int which)
	{
		return "";
	}

	public long getRunTextColor()
	{
		return runTextColor;
	}

	public long getHighlightTextColor()
	{
		return highlightTextColor;
	}

	public boolean isSecondaryActive()
	{
		return secondaryActive;
	}

	public boolean hasExtraOffset()
	{
		return extraOffset != 0;
	}

	public int getExtraOffset()
	{
		return extraOffset;
	}

	/** A point in item coordinates: the grid has no header offset to take off. */
	public Point2 adjustForHeaders(Point2 point)
	{
		return point;
	}

	public boolean isDraggable()
	{
		return draggable;
	}

	public RectBox getHeader()
	{
		return headerBounds;
	}

	public boolean isScrolling()
	{
		return scrolling;
	}

	public boolean isFixedLayout()
	{
		return fixedLayout;
	}

	public boolean isClipped()
	{
		return clipped;
	}

	public boolean isCompact()
	{
		return compact;
	}

	/** The profile's insert mode is on. */
	public boolean isInsertMode()
	{
		return insertMode != 0;
	}

	public boolean isSkipUnchanged()
	{
		return skipUnchanged;
	}

	// ---- members the app.tabs items call (H5) ----

	/** The control image set the form's buttons, checks and radios are drawn from (0 to 3). */
	public int controlStyle = 0;
	/** The form shows its items' borders (a check item then toggles only while shown). */
	public boolean showBorder = false;
	/** Items are marked as movable by a drag. */
	public boolean movable = false;
	/** Items paint even when their bounds miss the area being painted. */
	public boolean alwaysPaint = false;
	/** The top-left of the form's footer band; null when the form has none. */
	public Point2 footer = null;
	/** The colour updateWindowItems gives default-coloured summable items in design mode; -1 for none. */
	public long elapsed = -1L;
	/** Items may take the sum colour. */
	public boolean sumCells = false;
	/** A pointer device (not a finger) drives the form. */
	public boolean pointerInput = false;
	/** The form's default button; null when it has none. */
	public Cell defaultCell = null;

	/** The control image set index. */
	public int getStyle()
	{
		return controlStyle;
	}

	public boolean isShowBorder()
	{
		return showBorder;
	}

	/** The grid is ready when it is not loading. */
	public boolean isReady()
	{
		return !hasLoadMode();
	}

	/** Whether the item can be selected. */
	public boolean isCellSelectable(Cell cell)
	{
		return cell.isSelectable();
	}

	public boolean isMovable(Cell cell)
	{
		return movable;
	}

	/** Keeps the focused item's value as the last stored edit value. */
	public void syncValueWithFocus(Cell cell)
	{
		if (cell != null && cell == activeCell)
			setLastValue(cell.getValueData());
	}

	public boolean alwaysPaints()
	{
		return alwaysPaint;
	}

	public boolean hasFooter()
	{
		return footer != null;
	}

	public Point2 getFooter()
	{
		return footer;
	}

	/**
	 * The items of column col: { their count, the group id of the first, the group id of the
	 * last }; first and last stay as given when the column has no item.
	 */
	public int[] getColumnRange(int col, int first, int last)
	{
		int[] range = new int[] { 0, first, last };
		for (int i = 0; i < cells.getCount(); i++)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell == null || cell.getColumnIndex() != col)
				continue;
			if (range[0] == 0)
				range[1] = cell.getGroupId();
			range[2] = cell.getGroupId();
			range[0]++;
		}
		return range;
	}

	/** Moves cell's column to column index to (-2: after the last column), shifting the columns between. */
	public void moveColumn(Cell cell, int to)
	{
		int from = cell.getColumnIndex();
		if (to == -2)
			to = columnCount - 1;
		if (from < 0 || to < 0 || from == to)
			return;
		for (int i = 0; i < cells.getCount(); i++)
		{
			Cell c = (Cell) cells.getAt(i);
			if (c == null)
				continue;
			int k = c.getColumnIndex();
			if (k == from)
				c.col = to;
			else if (from < to && k > from && k <= to)
				c.col = k - 1;
			else if (from > to && k >= to && k < from)
				c.col = k + 1;
		}
		invalidate();
	}

	public long getElapsed()
	{
		return elapsed;
	}

	public boolean canSumCell(Cell cell, int column)
	{
		return sumCells;
	}

	/** Moves count items from index in the item list to position pos. */
	public void replaceCell(int index, int pos, int count)
	{
		for (int k = 0; k < count; k++)
		{
			int from = pos < index ? index + k : index;
			int to = pos < index ? pos + k : pos;
			if (from < 0 || from >= cells.getCount() || to < 0 || to >= cells.getCount() || from == to)
				return;
			Object cell = cells.getAt(from);
			cells.removeAt(from);
			cells.insertAt(to, cell);
		}
	}

	public boolean usesPointer()
	{
		return pointerInput;
	}

	/** The item is the form's default button. */
	public boolean isDefault(Cell cell)
	{
		return cell != null && cell == defaultCell;
	}

	/** The item before cell in the item list (wrapping to the last with wrap); null at the start. */
	public Cell parentOf(Cell cell, boolean wrap)
	{
		int i = cells.indexOf(cell);
		if (i < 0)
			return null;
		if (i > 0)
			return (Cell) cells.getAt(i - 1);
		return wrap && cells.getCount() > 0 ? (Cell) cells.getAt(cells.getCount() - 1) : null;
	}

	// ---- window commands (CEditWnd) ----

	/** The zoom level the grid is laid out at; a level or base below 1 is rejected. */
	public boolean setGridSize(int level, int base)
	{
		if (level < 1 || base < 1)
			return false;
		gridSize = level;
		return true;
	}

	/** Puts message on the named item as its tip (the current item when name is empty). */
	public void setFieldMessage(String name, boolean show, String message)
	{
		Cell cell = StringUtil.isEmptyString(name) ? activeCell : getCellByName(name);
		if (cell != null)
			cell.setTip(new VData(message));
	}

	/** Writes the rows as XML elements named row, one child element per named item. */
	public void writeData(app.draw.ActionContext ctx, int flags, String row)
	{
		for (int r = 0; r < rows.getCount(); r++)
		{
			MacroBlock block = getRow(r);
			if (block == null)
				continue;
			com.calralix.core.io.CIO.WriteBuffer(ctx, String.format("  <%s>\r\n", row));
			for (int i = 0; i < block.items.getCount(); i++)
			{
				Cell cell = block.getItem(i);
				if (cell == null || StringUtil.isEmptyString(cell.getName()))
					continue;
				String text = app.query.HtmlEscaper.escapeHtml(cell.getText(), false, false, true);
				com.calralix.core.io.CIO.WriteBuffer(ctx, String.format("    <%s>%s</%s>\r\n", cell.getName(), text, cell.getName()));
			}
			com.calralix.core.io.CIO.WriteBuffer(ctx, String.format("  </%s>\r\n", row));
		}
	}

	/** Writes the rows as text in format fmt (2 comma, 5 \b and \f, else tab), names first with flag 1. */
	public void exportCsv(app.draw.ActionContext ctx, int flags, int fmt)
	{
		String sep = fmt == 5 ? "\b" : fmt == 2 ? "," : "\t";
		String lineSep = fmt == 5 ? "\f" : "\r\n";
		for (int r = (flags & 1) != 0 ? -1 : 0; r < rows.getCount(); r++)
		{
			MacroBlock block = getRow(r < 0 ? 0 : r);
			if (block == null)
				continue;
			for (int i = 0; i < block.items.getCount(); i++)
			{
				Cell cell = block.getItem(i);
				String text = cell == null ? "" : r < 0 ? cell.getName() : cell.getText();
				if (i > 0)
					com.calralix.core.io.CIO.WriteBuffer(ctx, sep);
				com.calralix.core.io.CIO.WriteBuffer(ctx, fmt == 5 ? text : app.names.TextUtils2.escapeCsv(text, fmt == 2));
			}
			com.calralix.core.io.CIO.WriteBuffer(ctx, lineSep);
		}
	}

	/** Lays the grid out as a cross table; its items are the same one-per-column items as layoutRows. */
	public boolean buildLayout(CObArray names, CObArray defs, CObArray rowItems, CObArray columnItems)
	{
		return layoutRows(names, defs, rowItems, columnItems);
	}

	/** Makes one row of items, one per column name, captioned with the column definition's title. */
	public boolean layoutRows(CObArray names, CObArray defs, CObArray rowItems, CObArray columnItems)
	{
		MacroBlock block = new MacroBlock();
		for (int i = 0; i < names.getCount(); i++)
		{
			Cell cell = new Cell();
			cell.name = ((app.query.ObjectName) names.getAt(i)).name;
			if (i < defs.getCount())
				cell.caption = ((app.query.CellRef) defs.getAt(i)).title;
			cell.attachGrid(this);
			block.addItem(cell);
			registerItem(cell);
		}
		rows.appendElement(block);
		return cells.getCount() > 0;
	}

	/** The value of the current row's item at index; empty outside the items. */
	public VData getDataValue(int index)
	{
		MacroBlock block = getRow(currentRow);
		Cell cell = block == null ? null : block.getItem(index);
		return cell == null ? VData.VDATA() : cell.getValue();
	}

	/** The item name of a "form.item" query entry. */
	private static String itemOf(com.calralix.core.util.VArray query)
	{
		String name = query.getString2(0);
		int dot = name.indexOf('.');
		return dot >= 0 ? name.substring(dot + 1) : name;
	}

	/** True when the current row ends its group: it is the last row or the next row's item differs. */
	public VData buildFormulaData(com.calralix.core.util.VArray query)
	{
		String name = itemOf(query);
		boolean end = currentRow >= rows.getCount() - 1
				|| !rowValue(currentRow, name).getM_str().equals(rowValue(currentRow + 1, name).getM_str());
		return new VData(end);
	}

	/** True when the current row starts its group: it is the first row or the row before differs. */
	public VData fetchValues(com.calralix.core.util.VArray query)
	{
		String name = itemOf(query);
		boolean start = currentRow <= 0
				|| !rowValue(currentRow, name).getM_str().equals(rowValue(currentRow - 1, name).getM_str());
		return new VData(start);
	}

	/** Takes cell out of the grid's selection (the active item). */
	public void removeSelectedCell(Cell cell)
	{
		if (activeCell == cell)
			clearActiveCell();
	}

	/** Drops the list form's rows (the cached list named by name). */
	public void removeRows(String name)
	{
		resetData();
	}

	/** Removes the rows whose item name holds key: the first one, or all with removeAll. */
	public boolean removeObject(String name, String key, boolean removeAll)
	{
		boolean removed = false;
		for (int r = 0; r < rows.getCount(); r++)
		{
			if (!rowValue(r, name).getM_str().equals(key))
				continue;
			rows.removeAt(r--);
			removed = true;
			if (!removeAll)
				break;
		}
		if (currentRow >= rows.getCount())
			currentRow = rows.getCount() - 1;
		invalidate();
		return removed;
	}

	/** Lets the named item show zero as blank (CanBlank) or not (NoBlank). */
	public boolean markRowsByName(String name, boolean blank)
	{
		Cell cell = getCellByName(name);
		if (cell == null)
			return false;
		cell.setBlankMode(blank);
		return true;
	}

	/** Binds the named item to the field key. */
	public boolean defineField(String name, String key)
	{
		Cell cell = getCellByName(name);
		if (cell == null)
			return false;
		cell.setBinding(key);
		return true;
	}

	/** Drops the items whose text is empty. */
	public void clearEmptyCells()
	{
		for (int i = cells.getCount() - 1; i >= 0; i--)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell == null || StringUtil.isEmptyString(cell.getText()))
				cells.removeAt(i);
		}
		invalidate();
	}

	/** Sets the display format of the named item. */
	public boolean setItemFormat(String name, String format)
	{
		Cell cell = getCellByName(name);
		if (cell == null)
			return false;
		cell.format = format;
		return true;
	}

	/** Sets the group key of the named item. */
	public boolean setItemGroupKey(String name, String key)
	{
		Cell cell = getCellByName(name);
		if (cell == null)
			return false;
		cell.groupKey = key;
		return true;
	}

	/** Sets the choice list of the named item; keyed tells that its entries are keys. */
	public boolean setItemList(StringBuffer name, String list, boolean keyed)
	{
		Cell cell = getCellByName(name.toString());
		if (cell == null)
			return false;
		cell.listText = list;
		cell.listKeyed = keyed;
		return true;
	}

	/** Sets the filter of the named item's choice list. */
	public boolean setItemListFilter(String name, String filter)
	{
		Cell cell = getCellByName(name);
		if (cell == null)
			return false;
		cell.listFilter = filter;
		return true;
	}

	/** Makes the named item required (NoEmpty) or not (CanEmpty). */
	public boolean setItemNeedData(String name, boolean need)
	{
		Cell cell = getCellByName(name);
		if (cell == null)
			return false;
		cell.needData = need;
		return true;
	}

	/** Sets whether the named item sends change notices. */
	public boolean setItemNotify(String name, boolean send)
	{
		Cell cell = getCellByName(name);
		if (cell == null)
			return false;
		cell.notify = send;
		return true;
	}

	/** Whether the rows are grouped, so groups can be expanded. */
	public boolean isExpandable()
	{
		return groupCount > 0;
	}

	/** Enables or disables the items named in names (comma separated). */
	@Override
	public boolean setCellsEnabled(String names, boolean enabled, boolean flag)
	{
		CStringArray list = new CStringArray();
		app.text2.TextHelper.split(names, list, ',');
		setCellsEnabled(list, enabled);
		return true;
	}

	/** Moves to the next item holding text. */
	@Override
	public boolean searchText(String text)
	{
		return findNext(text);
	}

	/** Repaints the overlay painter once an in-place editor on the grid has closed. */
	public void closeResources()
	{
		if (cellPainter == null)
			return;
		cellPainter.setPendingTouch(null, 0);
		cellPainter.onActionDone(getBounds());
	}

	// ---- members the script (macro commands, RunTable keyword handlers) calls ----

	/** The grid's column list (SETCOLUMNS), in order. */
	public CStringArray columnNames = new CStringArray();
	/** Column properties set by name, keyed "column.property". */
	public HashMap<String, String> columnProps = new HashMap<String, String>();
	/** Group, sum, key, required, align, title and width column lists the macro commands set. */
	public CStringArray groupColumns = new CStringArray();
	public CStringArray sumColumns = new CStringArray();
	public CStringArray keyColumns = new CStringArray();
	public CStringArray requiredColumns = new CStringArray();
	public CStringArray alignColumns = new CStringArray();
	public CStringArray titleColumns = new CStringArray();
	public CStringArray widthColumns = new CStringArray();
	/** The form's template text. */
	public String template = "";
	/** Formulas by item name; the key "" holds the whole form's formula. */
	public HashMap<String, String> formulas = new HashMap<String, String>();
	/** The text the form reports as modified. */
	public String modifiedText = "";
	/** The form's filter text, and whether the form set it on itself. */
	public String filterText = "";
	public boolean filterSelf = false;
	/** Flag-merge bits that are on (RunTable's TitleRow turns 2 off during its batch). */
	public int flagMerges = 2;
	/** Field names locked by a cross-tab load. */
	public CStringArray lockedNames = new CStringArray();
	/** Whether the last cross-tab load had top or left titles. */
	public boolean cursorData = false;
	/** Expand columns (names and their run-table column indexes) and the names excluded from expanding. */
	public CStringArray expandNames = new CStringArray();
	public com.calralix.core.util.CWordArray expandIndexes = new com.calralix.core.util.CWordArray();
	public CStringArray excludedNames = new CStringArray();
	/** Column names a top-n sort left pending. */
	public CStringArray pendingNames = new CStringArray();

	/** Makes item the current item of the record form. */
	public void initRecord(Cell item)
	{
		setActiveCell(item);
	}

	/** Sets the value of the current item; nothing when there is none. */
	public void setValue(VData value)
	{
		if (activeCell != null)
			activeCell.setData(value);
	}

	/**
	 * Applies one attribute of style (which: 1 font, 2 size, 4 colour) to the named item, "_ME_"
	 * the current item, null every item.
	 */
	public void applyStyle(String name, FontAttr style, int which, int mask)
	{
		for (int i = 0; i < cells.getCount(); i++)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell == null)
				continue;
			if (name == null || (StringUtil.compareIgnoreCase(name, "_ME_") == 0 ? cell == activeCell
					: StringUtil.compareIgnoreCase(cell.getName(), name) == 0))
				cell.applyStyle(style, which, mask);
		}
		invalidate();
	}

	public void setColumns(CStringArray names)
	{
		columnNames.assignFrom(names);
	}

	public void setColumnProperty(String column, String property, String value)
	{
		columnProps.put(column + "." + property, value);
	}

	/** Inserts names into the column list at pos (at the end when pos is past it). */
	public void insertColumns(CStringArray names, int pos)
	{
		for (int i = 0; i < names.getCount(); i++)
		{
			if (pos + i < columnNames.getCount())
				columnNames.insertAt(pos + i, names.getAt(i));
			else
				columnNames.appendElement(names.getAt(i));
		}
	}

	public void setGroupColumns(CStringArray names)
	{
		groupColumns.assignFrom(names);
	}

	public void setSumColumns(CStringArray names)
	{
		sumColumns.assignFrom(names);
	}

	public void setKeyColumns(CStringArray names)
	{
		keyColumns.assignFrom(names);
	}

	public void setRequiredColumns(CStringArray names)
	{
		requiredColumns.assignFrom(names);
	}

	public void setAlignColumns(CStringArray names)
	{
		alignColumns.assignFrom(names);
	}

	public void setTitleColumns(CStringArray names)
	{
		titleColumns.assignFrom(names);
	}

	public void setWidthColumns(CStringArray names)
	{
		widthColumns.assignFrom(names);
	}

	public void setTemplate(String text)
	{
		template = text;
	}

	/** Sets the formula of the named item (null: of the whole form). */
	public void setFormula(String name, String formula)
	{
		formulas.put(name == null ? "" : name, formula);
	}

	/** Sorts by the keys of an order text ("a, b desc"). */
	public void setOrder(String text)
	{
		setSortOrder(sorting.SortKeys.fromText(text));
	}

	public void setModifiedText(String text)
	{
		modifiedText = text;
	}

	public void setFilterText(String text, boolean self)
	{
		filterText = text;
		filterSelf = self;
	}

	/**
	 * Adds a copy of the current row (a new row when there is none) at where: 0 or 32 the end, 16
	 * the top, 4 before and 8 after the current row, and makes it current. Only the items named in
	 * names keep their values (with except, all but those); the others are emptied.
	 */
	public void addRow(int where, CStringArray names, boolean except)
	{
		MacroBlock cur = getRow(currentRow);
		MacroBlock row = cur != null ? new MacroBlock(cur) : new MacroBlock();
		for (int i = 0; i < row.items.getCount(); i++)
		{
			Cell cell = (Cell) row.items.getAt(i);
			boolean named = false;
			for (int j = 0; cell != null && j < names.getCount(); j++)
				if (StringUtil.compareIgnoreCase(cell.getName(), names.getAt(j)) == 0)
					named = true;
			if (cell != null && named == except)
				cell.setData(new VData());
		}
		int pos = rows.getCount();
		if (where == 16)
			pos = 0;
		else if (where == 4 && cur != null)
			pos = currentRow;
		else if (where == 8 && cur != null)
			pos = currentRow + 1;
		rows.insertAt(pos, row);
		setCurrentRow(pos);
		invalidate();
	}

	/**
	 * Writes the grid's run table to file with the field names when titleRows > 0
	 * (RunTable.writeFile: tab-separated, ".csv"/".msv" by the extension); false without a run table
	 * or when the file does not open.
	 */
	public boolean export(String file, int mode, boolean withSum, int titleRows, String pad, CStringArray columns)
	{
		if (renderer == null)
			return false;
		app.draw.ActionContext ctx = new app.draw.ActionContext();
		if (!ctx.open(file, app.draw.ActionContext.MODE_WRITE | app.draw.ActionContext.MODE_CREATE))
			return false;
		int dot = file.lastIndexOf('.');
		boolean done = renderer.writeFile(ctx, titleRows > 0 ? 1 : 0, dot >= 0 ? file.substring(dot) : null, getWindow());
		ctx.close();
		return done;
	}

	/** Collects the names of the numeric items (currency) and the multi-line items (wrap); items hold no merge mark. */
	public void collectCellNames(CStringArray currency, CStringArray wrap, CStringArray merge)
	{
		for (int i = 0; i < cells.getCount(); i++)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell == null)
				continue;
			if (cell.isNumeric())
				currency.appendElement(cell.getName());
			if (cell.isMultiLine())
				wrap.appendElement(cell.getName());
		}
	}

	/** Turns the flag-merge bits in flag on or off. */
	public void applyFlagMerges(boolean on, int flag)
	{
		flagMerges = on ? (flagMerges | flag) : (flagMerges & ~flag);
	}

	/** Loads the window's values into the row recordIndex (-1: the current row), as refreshRows. */
	public void loadColumns(int recordIndex, boolean redraw)
	{
		refreshRows(recordIndex);
		if (redraw)
			invalidate();
	}

	public void lockNames(CStringArray names)
	{
		lockedNames.assignFrom(names);
	}

	/** Takes the cross-tab load (top or left titles as given) from the first row. */
	public void loadCursorData(boolean topOrLeft)
	{
		cursorData = topOrLeft;
		resetCursor();
		invalidate();
	}

	/** Takes the parent view's layout. */
	public void copyLayoutFromParent()
	{
		if (getParentView() != null)
			copyLayoutFrom(getParentView());
	}

	public void addEntries(CStringArray names, com.calralix.core.util.CWordArray indexes)
	{
		expandNames.assignFrom(names);
		expandIndexes.assignFrom(indexes);
	}

	public void excludeNames(CStringArray names)
	{
		excludedNames.assignFrom(names);
	}

	/** Whether the grid lays its records out as a table (the grid control form). */
	public boolean isTableLayout()
	{
		return isTableForm();
	}

	/** Adds the names not yet pending. */
	public void addPendingNames(CStringArray names)
	{
		for (int i = 0; i < names.getCount(); i++)
			if (app.text2.TextHelper.indexOf(pendingNames, names.getAt(i)) < 0)
				pendingNames.appendElement(names.getAt(i));
	}

	/** The rule (lookup list) of the named item; null when no item has that name. */
	public app.query.Rule getCellObject(String name)
	{
		Cell cell = findCell(name);
		return cell == null ? null : cell.getRule();
	}

	/** Takes the sort keys and their directions from an ORDER BY text ("a, b desc"); with redraw the grid is redrawn. */
	public void updateSortOrder(String text, boolean redraw)
	{
		CStringArray items = new CStringArray();
		app.text2.TextHelper.split(text, items, ',');
		sortKeys.reset();
		sortDirections.reset();
		for (int i = 0; i < items.getCount(); i++)
		{
			StringBuffer key = new StringBuffer(items.getAt(i).trim());
			boolean desc = app.names.TextUtils2.extractDescending(key);
			sortKeys.appendElement(key.toString());
			sortDirections.appendElement(desc ? "DESC" : "ASC");
		}
		if (redraw)
			invalidate();
	}

	/** The field names of the grid's items, with 1 in types for a numeric item and 0 otherwise. */
	public void collectCellTexts(CStringArray names, com.calralix.core.mfc.CByteArray types)
	{
		for (int i = 0; i < cells.getCount(); i++)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell == null || StringUtil.isEmptyString(cell.getFieldName()))
				continue;
			names.appendElement(cell.getFieldName());
			types.addAsByte(cell.isNumeric() ? 1 : 0);
		}
	}

	/** Shows what its query now holds: the native list view rebuilds its rows from the run table, and the grid is redrawn. */
	public void refreshFromSource()
	{
		if (chartView != null)
			chartView.reloadRowsFromModel();
		invalidate();
	}

	// ---- grids built by a pivot view ----

	/** Puts the grid's title font (name, size, style flags) into style. */
	public void applyTextStyle(app.query.TextStyle style)
	{
		style.fontName = titleStyle.fontName;
		style.fontSize = titleStyle.fontSize;
		style.styleFlags = titleStyle.styleFlags;
		style.extFlags = titleStyle.extFlags;
	}

	/** Makes a copy of style the grid's title style. */
	public void writeTextStyle(app.query.TextStyle style)
	{
		titleStyle = new app.query.TextStyle(style);
	}

	/** The indent of the grid's title layout. */
	public int getLayoutName()
	{
		return titleStyle.getIndent();
	}

	/** Indexes the run table's columns by name again before the grid lays out its items. */
	public void prepareRenderer()
	{
		if (renderer != null)
			renderer.rebuildRows();
	}

	/** Lays out again the items placed from row and col on. */
	public void layoutCells(int row, int col)
	{
		for (int i = 0; i < cells.getCount(); i++)
		{
			Cell cell = (Cell) cells.getAt(i);
			if (cell != null && cell.getRow() >= row && cell.getCol() >= col)
				cell.relayout(true);
		}
	}

	/** A drag may drop at point when the item under it accepts the drop. */
	@Override
	public boolean canDropAt(Point2 point, int mode)
	{
		Cell cell = itemAt(point);
		return cell != null && cell.acceptDrop(point) != 0;
	}

	/** Saves the rows' edits (after the grid paused), as commitEdits. */
	public void saveRowsToProfile()
	{
		commitEdits();
	}

	/**
	 * Takes the release point: the item under it becomes the hover item; a check or radio item
	 * that takes input runs its command there (onCommand's hover branch: the tap toggles it), and
	 * an item that can be edited enters its edit (an input item opens its editor).
	 */
	public void handleInput(Point2 point)
	{
		hoverCell = itemAt(point);
		if (hoverCell instanceof app.tabs.CheckRadioGroup && hoverCell.canFocus())
			hoverCell.onCommand();
		else if (hoverCell != null && canEditCell(hoverCell))
			hoverCell.enterEdit();
	}

	/** Moves the item under from to the place of the item under to in the item list. */
	public void moveCell(Point2 to, Point2 from)
	{
		Cell moving = itemAt(from);
		Cell target = itemAt(to);
		if (moving == null || target == null || moving == target)
			return;
		cells.removeAt(app.text2.TextHelper.indexOf(cells, moving));
		cells.insertAt(app.text2.TextHelper.indexOf(cells, target), moving);
	}
}
