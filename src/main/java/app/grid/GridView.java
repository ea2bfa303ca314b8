package app.grid;

import app.common.Point2;
import app.draw.Context2;
import app.grid2.GridOverlay;
import app.grid2.PageController;
import app.grid3.CustomViewHost;
import app.grid3.GridPager;
import app.layout.RectBox;
import app.query.FontAttr;
import app.query.RunTable;
import app.tabs.Cell;
import app.tabs.MacroBlock;
import app.text2.StringUtil;

import com.calralix.core.util.CObArray;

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
}
