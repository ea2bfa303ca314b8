/*
 * Adapts a GridView sheet and a Vector of row vectors to a header-aware table adapter, splitting
 * each position into four view types: left and right body cells, and left and right header panels
 * for row -1. Column widths, row height and header height are measured lazily from the sheet's
 * parent form and cached in fields that resetState and notifyDataSetChanged mark as uncomputed.
 * recalculate must run before views are built, because it sets freezeMode, frozenRowCount and
 * viewIdBase. Clicks go through selectCell, which finds the item under the last touch-up point
 * recorded by the shared touch listener and selects it either at once or after a progress dialog
 * and RowLoadTask.
 */
package app.grid2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.ui.EditWndKeyboard;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.core.util.VData;
import com.calralix.ext.ui.MiProgressDialog;

import app.adapter.ObservableBaseAdapter;
import app.common.Point2;
import app.drawable.ShapeDrawables;
import app.grid.GridView;
import app.tabs.Cell;
import app.tabs.MacroBlock;
import app.viewpool.HeaderListView;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class GridAdapter2 extends ObservableBaseAdapter {
	Context context;
	GridView sheet;
	Vector rows = new Vector();
	int frozenRowCount = 0;
	/**
	 * -1 marks the value as not computed; computeRowHeight only trusts values above 0, so the 0
	 * set by recalculate also forces a new measurement.
	 */
	private float cachedRowHeight = -1;
	/**
	 * Index 0 holds the left panel width and index 1 the right panel width, in display units; -1
	 * means computeColumnWidth has not filled it yet.
	 */
	public float[] cachedSizes = new float[] {-1,-1};
	public float cachedColumnWidth = -1;
	private float cachedHeaderHeight = -1;
	/**
	 * Each new left or right DataGridView takes the current counter as its taskKey; recalculate
	 * and resetCounters restart both at 0.
	 */
	private int leftIdCounter = 0;
	private int rightIdCounter = 0;
	/**
	 * Set by recalculate to ShapeDrawables.nextViewId() minus idBase; a view's id is this plus its
	 * row number.
	 */
	private int viewIdBase = 0;
	
	/**
	 * Holds 0 or 1 after recalculate: any positive frozen count is stored as 1.
	 */
	int freezeMode = 0;
	String selectedKey = ""; // Key of the last selected view, invalidated on the next selection
	/**
	 * Map a view id, as a string, to the view; invalidateSelection looks up the last selected id
	 * in both maps.
	 */
	HashMap leftViews = new HashMap();
	HashMap rightViews = new HashMap();
	
	/**
	 * Set by resetCounters and notifyDataSetChanged; the next getView calls clearCaches and lowers
	 * it.
	 */
	boolean needsReset = false;
	/**
	 * Emptied whenever getView builds the top-left header item.
	 */
	Hashtable itemCache = new Hashtable(); 
	
	
	/**
	 * Sums the widths of visible cells with row and column -1 from the first-row block, or row 0
	 * when that block is missing. Left covers indexes 0..anchorCol, right covers anchorCol+1 to
	 * the end. Example: anchorCol 1 and widths 40, 60, 80 give a left sum of 100 and a right sum
	 * of 80 before display conversion. The rounded result is cached; with no block, or a block
	 * that is not text-empty, it returns 0 and caches nothing.
	 */
	private float computeColumnWidth(boolean left){
		if(left && cachedSizes[0] != -1) return cachedSizes[0];
		if(!left && cachedSizes[1] != -1) return cachedSizes[1];
		MacroBlock rb = sheet.getRow(sheet.firstRow);
		if(rb == null) rb = sheet.getRow(0);
		if(rb != null && rb.isTextEmpty()){
			int ii = sheet.anchorCol+1;
			int s = 0;
			int mx = rb.items.size();
			if(left){
				mx = ii;
				ii = 0;
			}
			for(int i=ii;i<mx;i++){
				Cell val = rb.getItem(i);
				if(val != null && !val.isHidden() && val.getRow() == -1 && val.getCol() == -1){
					s += val.getWidth();
				}
			}
			if(left) {
				cachedSizes[0] = Math.round(MyBuilderCoreView.toDisplayExact(s));
				return cachedSizes[0];
			} else {
				cachedSizes[1] = Math.round(MyBuilderCoreView.toDisplayExact(s));
				return cachedSizes[1];
			}
		}
		return 0;
	}
	
	final int idBase = 10000;
	/**
	 * Packs a row and column into one int. Example: row -1, column -1 gives 9999; row 3, column 0
	 * gives 50000.
	 */
	private int cellKey(int row, int col){
		return (row+2)*idBase + col;
	}
	
	/**
	 * Adds the first height of every non-fixed block that is option-five and text-empty, then
	 * converts it to display units and rounds it. A total of 0 is not treated as cached, so it is
	 * recomputed on each call.
	 */
	private float computeRowHeight(){
		if(cachedRowHeight > 0) return cachedRowHeight;
		int h = 0;
		for(int i=sheet.getParentForm().getFixedCount();i<sheet.getParentForm().rows.size();i++){
			MacroBlock rb = sheet.getParentForm().getBlock(i);
			if(rb != null && rb.isOptionFive() && rb.isTextEmpty()) h += rb.getFirstHeight();
		}
		cachedRowHeight = Math.round(MyBuilderCoreView.toDisplayExact(h));
		return cachedRowHeight;
	}
	
	private float computeHeaderHeight(){
		if(cachedHeaderHeight > 0) return cachedHeaderHeight;
		// Caches only a positive measurement; a 0 result is measured again next time.
		return (cachedHeaderHeight = DataGridView.measureContentWidth(sheet));
	}
	
	/**
	 * Starts from the measured content width, copies it into cachedHeaderHeight, then adds
	 * ceil(groupCount) row heights. Example: measured 30, groupCount 2 and row height 20 give a
	 * header height of 30 and a width of 70.
	 */
	private float computeLeftColumnWidth(){
		if(cachedColumnWidth > 0) return cachedColumnWidth;
		cachedColumnWidth = DataGridView.measureContentWidth(sheet);
		cachedHeaderHeight = cachedColumnWidth; // keep header height in sync
		return (cachedColumnWidth+= ((int)(Math.ceil(sheet.groupCount))*computeRowHeight()));
	}
	
	@Override
	public int getHeaderCount() {
		if(freezeMode == 0 && rows.size() == 0) return 0;
		return 1;
	}

	@Override
	public int getHeaderType(int index) {
		// The integer width of the left (index -1) or right panel is returned as the header type.
		if(freezeMode == 0 && rows.size() == 0) return 0;
		
		int val = 0;
		if(index == -1){
			val = (int)(computeColumnWidth(true));
		} else {
			val = (int)(computeColumnWidth(false));
		}
		return val;
	}

	@Override
	public int getRowHeight(int index) {
		if(freezeMode == 0 && rows.size() == 0) return 0;
		// Index -1 asks for the left header column width; every other index shares one computed
		// row height.
		return (int)(index == -1 ? computeLeftColumnWidth() : computeRowHeight());
	}

	@Override
	public int getRowCount() {
		if(rows.size() == 0) return 0;
		// Frozen rows are drawn inside the header panels, so they are left out of the body count.
		return rows.size() - frozenRowCount;
	}
	
	/**
	 * Shifts every cell of the fixed blocks so the first fixed block's first cell lands at the
	 * origin. The offset comes only from that first block, which must have at least one item.
	 */
	private void offsetCells(){
		if(sheet == null) return;
		boolean first = true;
		int xOffset = 0;
		int yOffset = 0;
		for(int i=0;i<sheet.getParentForm().getFixedCount();i++){
			MacroBlock r = sheet.getParentForm().getBlock(i);
			if(first){
				first = false;
				xOffset = ((Cell)r.items.get(0)).bounds.getLeft();
				yOffset = ((Cell)r.items.get(0)).bounds.getTop();
			}
			for(Iterator i2 = r.items.iterator();i2.hasNext();){
				Cell d = (Cell)i2.next();
				d.offset(new app.geom.Point2(-xOffset, -yOffset));
			}
		}
	}
	
	/**
	 * Does the same for the non-fixed blocks, measured from the first non-fixed block's first
	 * cell, then normalises the fixed blocks. Offsets are relative to current positions, so
	 * repeated calls keep the first cell at the origin.
	 */
	private void offsetAllCells(){
		if(sheet == null) return;
		boolean first = true;
		int xOffset = 0;
		int yOffset = 0;
		for(int i=sheet.getParentForm().getFixedCount();i< sheet.getParentForm().rows.size();i++){
			MacroBlock r = sheet.getParentForm().getBlock(i);
			if(first){
				first = false;
				xOffset = ((Cell)r.items.get(0)).bounds.getLeft();
				yOffset = ((Cell)r.items.get(0)).bounds.getTop();
			}
			for(Iterator i2 = r.items.iterator();i2.hasNext();){
				Cell d = (Cell)i2.next();
				d.offset(new app.geom.Point2(-xOffset, -yOffset));
			}
		}
		offsetCells();
	}
	
	public void recalculate(){
		cachedRowHeight = 0;
		leftIdCounter = 0;
		rightIdCounter = 0;
		freezeMode = sheet.sourceGrid.frozenCount;
		// When freezing is on, the sorted rows are rebuilt for both sides before the panels are
		// built.
		if(freezeMode > 0){
			freezeMode = 1;
			sheet.rebuildSortedRows(false);
			sheet.rebuildSortedRows(true);
		}
		
		// Group count is used as the number of frozen rows and clamped at 0.
		frozenRowCount = sheet.groupCount;
		if(frozenRowCount < 0) frozenRowCount = 0;
		
		viewIdBase = ShapeDrawables.nextViewId() - idBase;
		offsetAllCells();
	}
	
	@Override
	public int getViewTypeCount() {
		if(freezeMode == 0 && rows.size() == 0) return 0;
		// One type for each value that getItemOffset returns, 0 through 3.
		return 4;
	}

	/**
	 * Maps a body row to the rows vector past the frozen rows. Example: with frozenRowCount 2,
	 * offset 0 returns rows[2]; an index out of range returns null.
	 */
	public Vector getRowAtOffset(int index) {
		index+= frozenRowCount;
		if(rows.size() > index && index >= 0) return (Vector)rows.elementAt(index);
		return null;
	}

	/**
	 * Used by the header panels. Without freezing, indexes shift by one, so -1 reads rows[0]. With
	 * freezing, -1 returns null, which draws that cell in selection mode.
	 */
	public Vector getRowAtIndex(int index){
		if(freezeMode > 0 && index==-1) return null;
		if(freezeMode == 0) index++;
		if(rows.size() > index && index >= 0) return (Vector)rows.elementAt(index);
		return null;
	}
	
	@Override
	public int getItemOffset(int rowNo, int columnNo) {
		// Header row -1 maps to 2 for the left column (-1) and 3 otherwise; body rows map to 0 for
		// the left column and 1 otherwise.
		if(rowNo == -1){
			return (columnNo==-1) ? 2 : 3;
		}
		return (columnNo== -1)? 0 : 1;
	}
	
	Point2 leftTouchTrail = new Point2();
	Point2 leftTouchAnchor = new Point2();
	int activeTouchIndex = -1;
	/**
	 * Held in model units after fromDisplay, because selectCell passes it to findSelectedItem.
	 */
	Point2 touchUpPoint = new Point2(); // Stores the finger's up position for code to use
	
	
	public GridAdapter2(Context _context, GridView grid, Vector _rows) {
		context = _context;
		sheet = grid;
		rows = _rows;

		// Runs after sheet is set, because recalculate reads the sheet's frozen and group counts.
		recalculate();
		
	}
	
	public void resetState(){
		// recalculate runs first; the cached sizes are then cleared so the next layout measures
		// them again.
		recalculate();
		cachedSizes[0] = -1;
		cachedSizes[1] = -1;
		cachedRowHeight = -1;
		cachedColumnWidth = -1;
		cachedHeaderHeight = -1;
		sheet.clearBuffers();
	}
	
	
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent e) {
			if(sheet != null){
				// Every event goes to the edit window first, whatever view it hits.
				sheet.getEditWnd().AdjustScrollTouchEvent(e);
			}
			
			
			String conDesc = view.getContentDescription().toString();
			try {
				// Keeps the column part of "row|col"; a description without '|' is kept whole,
				// since indexOf gives -1.
				conDesc = conDesc.substring(conDesc.indexOf('|') + 1);
			} catch (Exception e2){
				e2.printStackTrace();
			}
			float newX = 0;
			// Right-side cells carry column "0", so the left panel width is added to x to make it
			// relative to the whole row.
			if(conDesc.equals("0")) newX = cachedSizes[0];
			Point2 touchPoint = new Point2(e.getX() + newX, e.getY());

			
			// Remember the first down touch point for the current row
			if(e.getAction() == MotionEvent.ACTION_DOWN){
				// The soft keyboard is hidden only once while formFlag is set, then the flag is
				// lowered.
				if(sheet.getEditWnd().formFlag){
					EditWndKeyboard.hideSoftInput();
					sheet.getEditWnd().formFlag = false;
				}
				leftTouchAnchor.set((int)e.getX() + (int)newX, (int)e.getY());
				leftTouchTrail.copyFrom(touchPoint);
			}
			
			// Detect a swipe and remember where the finger went up
			if(e.getAction() == MotionEvent.ACTION_UP){
				// Compares the down point saved in leftTouchTrail with the up point to detect a
				// swipe.
				GridOverlay.detectSwipe(sheet, leftTouchTrail, touchPoint, sheet.frozen);
				
				int ux = ((int)e.getX() + (int)newX);
				int uy = ((int)e.getY());
				
				touchUpPoint.set(MyBuilderCoreView.fromDisplay(ux), MyBuilderCoreView.fromDisplay(uy));
				activeTouchIndex = -1;
			}
			
			// Returning false leaves the event unconsumed, so the click listeners still fire.
			return false;
		}
	};
	
	
	
	/**
	 * Stacks one left cell for each row from -1 up to frozenRowCount-1, stopping at the first
	 * missing frozen row. When the header height measures 0, row numbers passed to getLeftCell
	 * move up by one. The header row uses the header height, the rest use the row height. With
	 * freezing on, the header row click defers selection through onFrozenRowClick.
	 */
	public View buildLeftPanel(View view){
		sheet.rebuildSortedRows(false);
		
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		for(int i=-1;i<frozenRowCount;i++){
			Vector d = getRowAtIndex(i);
			if(i != -1 && d == null){
				break;
			}
			int useRow = i;
			if((int)computeHeaderHeight() == 0){
				useRow++;
			}
			final View leftView = getLeftCell(useRow, -1, null, d);
			
			
			int height = (int)(computeRowHeight());
			if(i == -1 && computeHeaderHeight() != 0){
				height = (int)(computeHeaderHeight());
			}
			
			
			
			ll.addView(leftView,(int)(cachedSizes[0]), height);
			leftView.setContentDescription(i +"|-1");
			
			final int rowIndex = i;
			View.OnClickListener listen;
			if(freezeMode > 0 && rowIndex==-1){
				listen = new View.OnClickListener() {
					public void onClick(View v) {
						onFrozenRowClick(v, leftView, rowIndex);
					}
				};
			} else {
				listen = new View.OnClickListener() {
					public void onClick(View v) {
						onCellClick(v,leftView, rowIndex);
					}
				};
			}
			leftView.setOnClickListener(listen);
		}
		return ll;
	}


	
	/**
	 * Mirrors buildLeftPanel for the right side, using cachedSizes[1] as width and descriptions
	 * "i|0", which the touch listener reads to add the left width.
	 */
	public View buildRightPanel(View view){
		sheet.rebuildSortedRows(true);
		
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		for(int i=-1;i<frozenRowCount;i++){
			Vector d = getRowAtIndex(i);
			if(i != -1 && d == null){
				break;
			}
			int useRow = i;
			if((int)computeHeaderHeight() == 0){
				useRow++;
			}
			final View leftView = getRightCell(useRow, 0, null, d);
			
			
			int height = (int)(computeRowHeight());
			if(i == -1 && computeHeaderHeight() != 0){
				height = (int)(computeHeaderHeight());
			}
			
			
			
			ll.addView(leftView,(int)(cachedSizes[1]), height);
			leftView.setContentDescription(i +"|0");
			final int rowIndex = i;
			View.OnClickListener listen;
			if(freezeMode > 0 && rowIndex==-1){
				listen = new View.OnClickListener() {
					public void onClick(View v) {
						onFrozenRowClick(v, leftView, rowIndex);
					}
				};
			} else {
				listen = new View.OnClickListener() {
					public void onClick(View v) {
						onCellClick(v,leftView, rowIndex);
					}
				};
			}
			leftView.setOnClickListener(listen);
		}
		return ll;
	}
	

	/**
	 * Builds a DataGridView when no recycled view is given, first copying rows for the current
	 * counter and syncing child rows. A null rowValue switches the view to selection mode. update
	 * is skipped when the content description already reads "row|col", so a recycled view redraws
	 * only after moving to a new position.
	 */
	public View getLeftCell(int rowNo, int columnNo, View view, Vector rowValue){
		if(view == null){
			if(sheet == null) return null;
			sheet.copyRows(leftIdCounter);
			sheet.syncChildRows();
			DataGridView cellView = new DataGridView(context, sheet, (int)(cachedSizes[0]), true, this);
			
			view = cellView;
			view.setId(viewIdBase + rowNo);
			leftViews.put("" + (view.getId()), view);
			cellView.cellKey = cellKey(rowNo, columnNo);
			cellView.taskKey = leftIdCounter;
			leftIdCounter++;
			
			view.setOnTouchListener(touchListener);
		}
		if(rowValue != null){
			DataGridView cellView = (DataGridView)view;
			cellView.setSelectionMode(false);
			if(view.getContentDescription() == null || !view.getContentDescription().equals(rowNo+"|"+columnNo)){
				cellView.update(rowValue, rowNo, columnNo);
			}
		} else {
			DataGridView cellView = (DataGridView)view;
			cellView.setSelectionMode(true);
		}
		return view;
	}

	

	/**
	 * Same as getLeftCell, without copying or syncing rows; left and right views for the same row
	 * get the same id.
	 */
	public View getRightCell(int rowNo, int columnNo, View view, Vector rowValue){
		if(view == null){
			if(sheet == null) return null;
			DataGridView cellView = new DataGridView(context, sheet, (int)(cachedSizes[0]), false, this);
			view = cellView;
			view.setId(viewIdBase + rowNo);
			rightViews.put("" + (view.getId()), view);
			cellView.cellKey = cellKey(rowNo, columnNo);
			cellView.taskKey = rightIdCounter;
			rightIdCounter++;
			
			view.setOnTouchListener(touchListener);
		}
		if(rowValue != null){
			DataGridView cellView = (DataGridView)view;
			cellView.setSelectionMode(false);
			if(view.getContentDescription() == null || !view.getContentDescription().equals(rowNo+"|"+columnNo)){
				cellView.update(rowValue, rowNo, columnNo);
			}
		} else {
			DataGridView cellView = (DataGridView)view;
			cellView.setSelectionMode(true);
		}
		return view;
	}
	
	
	
	@Override
	public View getView(final int rowNo, final int columnNo, View view, ViewGroup par){
		// A pending reset is flushed before any view is built.
		if(needsReset) {
			clearCaches();
		}
		if(rowNo == -1 && columnNo == -1){
			itemCache.clear();
		}
		
		
		final int offset = getItemOffset(rowNo, columnNo);
		switch(offset){
		
			case 1:
				// rowNo is relative to the body, so frozenRowCount is added for the id and
				// description. Example: frozenRowCount 2 and rowNo 0 give "2|1" for column 1.
				final Vector rowValue = getRowAtOffset(rowNo);
				
				final View rightCell = getRightCell((rowNo+frozenRowCount), columnNo, view, rowValue);
				rightCell.setContentDescription((rowNo+frozenRowCount)+"|"+columnNo);
				

				View.OnClickListener listen = new View.OnClickListener() {
					public void onClick(View v) {
						onRowClick(v, rightCell);
					}
				};
				rightCell.setOnClickListener(listen);
				return rightCell;

				
			case 0:
				final Vector leftRowValue = getRowAtOffset(rowNo);
				
				final View leftCell = getLeftCell(rowNo+frozenRowCount, columnNo, view, leftRowValue);
				leftCell.setContentDescription((rowNo+frozenRowCount)+"|"+columnNo);

				View.OnClickListener leftListener = new View.OnClickListener() {
					public void onClick(View v) {
						onRowClick(v, leftCell);
					}
				};

				leftCell.setOnClickListener(leftListener);
				return leftCell;
				
			case 2:
				return buildLeftPanel(view);
			case 3:
				return buildRightPanel(view);
			default:
				throw new RuntimeException("wtf?");
		}
	}

	/**
	 * Redraws the previous selection first, then reads the row number from the description prefix
	 * and records the new key.
	 */
	private void onRowClick(View v, View cellView) {
		invalidateSelection();
		
		sheet.getEditWnd().SelectObject(sheet);
		String fullCon = v.getContentDescription().toString();
		int rowNo = Integer.parseInt(fullCon.substring(0,fullCon.indexOf("|")));
		selectCell(v, cellView,rowNo, false);
		setSelectedKey(""+cellView.getId());
	}

	/**
	 * Unlike the other handlers, this one does not redraw the previous selection, and it selects
	 * with defer set.
	 */
	private void onFrozenRowClick(View v, View cellView, int rowNo) {
		sheet.getEditWnd().SelectObject(sheet);
		selectCell(v, cellView,rowNo, true);
		setSelectedKey(""+cellView.getId());
	}
	
	
	private void setSelectedKey(String key){
		selectedKey = key;
	}
	
	private void invalidateSelection() {
		if(!selectedKey.isEmpty()){
			
			// Left and right views of one row share an id, so both maps are checked.
			View cell = (View)leftViews.get(selectedKey);
			if(cell != null) cell.invalidate();
			cell = (View)rightViews.get(selectedKey);
			if(cell != null) cell.invalidate();
		}
	}
	
	public void setRows(Vector _rows) {
		// Only swaps the vector; callers must recalculate for counts and ids to follow it.
		rows = _rows;
	}

	/**
	 * Passes its row number through doInBackground unchanged; onPostExecute then runs the
	 * selection and closes the dialog.
	 */
	private class RowLoadTask extends AsyncTask<Integer, String, Integer>{


		MiProgressDialog dialog;
		String key;
		GridView sheet;
		MacroBlock row;
		boolean saveMode;
		Point2 point;
		
		public RowLoadTask(MiProgressDialog dialog, String key, GridView sheet, MacroBlock row, boolean saveMode, Point2 point) {
			this.dialog = dialog;
			this.key = key;
			this.sheet = sheet;
			this.row = row;
			this.saveMode = saveMode;
			this.point = point;
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			return compute(params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onProgressUpdate(String... message) {
			updateProgress(message);
		}
		
		protected void updateProgress(String... message) {
			
		}

		@Override
		protected void onPostExecute(Integer result) {
			stop(result);
		}

		protected void stop(Integer result){
			// saveMode carries selectCell's defer flag: deferred selections go by name, others by
			// key.
			if(saveMode) sheet.selectRowByName(row, key);
			else if (!key.isEmpty()) sheet.selectRowByKey(result, key, true, row, point);
			else sheet.selectRowByKey(result, "", true, row, point);
			
			if(dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}

		protected Integer compute(final Integer arg){
			return arg;
		}
	}
	
	
	/**
	 * Turns off list selection while it works and turns it back on in finally. When not deferred,
	 * it scrolls to the row and stores it as _ROWNO_. It finds the item under the last touch-up
	 * point and returns early if there is none. Blocks whose filter has flag 32 or 33, when
	 * loadMode is not 2, show a progress dialog and start a RowLoadTask 300 ms later; all other
	 * cases select at once.
	 */
	private void selectCell(View view, View cellView, int rowNo, boolean defer){

		try {
			((HeaderListView)sheet.chartView.getContainerView()).setSelectionEnabled(false);
		} catch (Exception e){
			e.printStackTrace();
		}
		sheet.getEditWnd().SelectObject(sheet);

		if(!defer){
			sheet.scrollToRow(rowNo);
			sheet.getEditWnd().AddItemData("_ROWNO_", new VData(rowNo));
		}
		Vector data = ((DataGridView)cellView).findSelectedItem(touchUpPoint);
		if(data == null) {
			try {
				((HeaderListView)sheet.chartView.getContainerView()).setSelectionEnabled(true);
			} catch (Exception e){
				e.printStackTrace();
			}
			return;
		}
		final MacroBlock block = (MacroBlock)data.elementAt(0);
		final String key = (String)data.elementAt(1);
		
		
		
		sheet.setRowLabel(key);
		
		try {
			if( block.getFilter() != null && (block.getFilter().hasFlag(32) || block.getFilter().hasFlag(33))){
				if(sheet.loadMode != 2){
					final MiProgressDialog dialog = SystemUtil.showProgressDialog(sheet.getEditWnd(), sheet.getQueryText());
					final GridView gridView = sheet;
					dialog.show();
					// The finally block below re-enables selection before this delayed task runs.
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							new RowLoadTask(dialog, key, gridView, block, defer, touchUpPoint).execute(new Integer[]{rowNo});
						}
					}, 300);
				} else {
					if(defer) sheet.selectRowByName(block, key);
					else {
						sheet.selectRowByKey(rowNo, key, true, block, touchUpPoint);
					}
				}
			}else{
				if(defer) sheet.selectRowByName(block, key);
				else sheet.selectRowByKey(rowNo, key, true, block, touchUpPoint);
			}

		} finally {
			try {
				((HeaderListView)sheet.chartView.getContainerView()).setSelectionEnabled(true);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
		try {
			((HeaderListView)sheet.chartView.getContainerView()).setSelectionRow(sheet.currentRow);
		} catch (Exception e){
			D.err(e);
		}
			
	}

	private void onCellClick(View v, View cellView, int rowNo) {
		invalidateSelection();
		
		sheet.getEditWnd().SelectObject(sheet);
		selectCell(v, cellView, rowNo, false);
		setSelectedKey(""+cellView.getId());
	}
	
	
	public boolean layoutDirty = false;
	
	Hashtable leftPendingViews = new Hashtable();
	Hashtable rightPendingViews = new Hashtable();
	Hashtable headerPendingViews = new Hashtable();
	int pendingKey = -1;

	/**
	 * Drops the entry for the previous pending key from the left or right table, then stores the
	 * new key.
	 */
	public void setPendingKey(boolean left, int key){
		if(left) leftPendingViews.remove(pendingKey);
		else rightPendingViews.remove(pendingKey);
		pendingKey = key;
	}

	/**
	 * New views are numbered from 0 again, and the next getView clears the caches.
	 */
	public void resetCounters(){
		leftIdCounter = 0;
		rightIdCounter = 0;
		needsReset = true;
	}
	public void clearCaches() {
		needsReset = false;
		layoutDirty = false;
		sheet.clearAll();
		leftPendingViews.clear();
		rightPendingViews.clear();
		headerPendingViews.clear();
	}
	@Override
	public void notifyDataSetChanged() {
		// currentRow is saved before recalculate so the view can scroll back to it.
		int r = sheet.anchorRow;
		int currentRow = sheet.currentRow;
		recalculate();

		try {
			cachedSizes[0] = -1;
			cachedSizes[1] = -1;
			sheet.sourceGrid.visibleRows = sheet.renderer.countVisible();
			sheet.sourceGrid.renderer = sheet.buildRunTable();
			// 0 counts as uncomputed because computeLeftColumnWidth only trusts values above 0.
			cachedColumnWidth = 0;
			sheet.scrollToRow(currentRow);
			needsReset = true;
		} catch (Exception e){
			
		}
		
		super.notifyDataSetChanged();
	}

}
