/*
 * Shows a grid page as an Android list. It builds a LoadMoreListView, which can be wrapped in a
 * SwipeRefreshLayout for pull-down refresh and can carry a side index overlay. The list is placed
 * in the page container with absolute layout params and fed by a PageAdapter that reads rowsData.
 * refreshRows matches the run table's columns to the parent form's cells by name, then copies each
 * record's matched values into rowsData. Reloads and load-more rounds run as AsyncTasks whose
 * post-execute step calls refreshRows on the UI thread. Touch, click and long-click listeners
 * record tap and scroll positions, hit-test cells and select rows on the GridView.
 */
package app.grid2;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.Point2;
import app.common.TextStyle;
import app.drawable.ShapeDrawables;
import app.grid.GridView;
import app.layout.RectBox;
import app.query.ObjectName;
import app.query.RunTable;
import app.tabs.Cell;
import app.tabs.MacroBlock;

import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.ui.EditWndKeyboard;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.VData;
import com.calralix.ext.app.accessibility.AccessibilityUtils;
import com.calralix.ext.ui.MiProgressDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class NativeListPage extends PageController {

	/**
	 * Set from rt.isAtEnd() after rows are rebuilt; while true no load-more listener is installed.
	 */
	boolean atEnd = false;
	/**
	 * Set by the "index" property; gates creating the side index overlay and forwarding touch,
	 * scroll and visibility to it.
	 */
	private boolean indexed = false;
	/**
	 * Maps each matched run-table column name to its position inside a rowsData row vector. It is
	 * rebuilt only on a fresh (non-reloading) refreshRows, and onVarChanged ignores names missing
	 * from it.
	 */
	public HashMap nameToRow = new HashMap(); 
	SwipeRefreshLayout swipeRefresh;
	LoadMoreListView listView;
	/**
	 * First visible position to restore after the adapter is re-set; -1 means nothing pending. The
	 * deferred setSelection in refreshRows clears it again after one use.
	 */
	int topRow=-1;
	/**
	 * Pixel top of the first visible child when topRow was saved by a click, used with
	 * setSelectionFromTop.
	 */
	int scrollOffset;
	/**
	 * Run-table column indexes in form cell order, one per matched cell. Every row vector is read
	 * through these. It is assigned only in refreshRows.
	 */
	Vector matchedIndexes;
	// row count and summed row height of the form
	int[] rowOffsets = new int[2];
	// side index overlay
	SideIndexController indexOverlay = null;
	public boolean loadingMore = false;
	
	@Override
	public void moveToRow(int NewRow) {
		if (NewRow == -1) {
			if (listView != null)
				listView.scrollTo(0, 0);
			return; 
		}
		page.currentRow = NewRow;
		page.anchorRow = NewRow;
		page.getWindow().SelectObject(page);
		topRow = NewRow;
		scrollOffset = 0; 
		// While valuesChanged is set, the row is only recorded in topRow so a later refresh can restore
		// it.
		if (page.valuesChanged) {
			return;
		}
		if ((adapter == null) || (listView == null)) {
			return;
		}
		
		// A row that is already visible needs no jump. Otherwise, 100 ms after the jump, once
		// layout has run, the first child's top and the first visible position are saved into
		// curObj as (top, position), the shape attach reads back.
		if (!listView.isPositionVisible(NewRow))
		{
			if (topRow > -1) {
				listView.setSelection(topRow);
			}
			
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						D.w("========  list MoveRow");
						page.curObj.copyFrom(new Point2(listView.getChildAt(0)
								.getTop(), listView.getFirstVisiblePosition()));
					} catch (Exception e) {

					}
				}
				
				
			}, 100);
		}
	}

	/**
	 * Edit window captured at construction; its context builds views and its busy flag is shared
	 * by markBusy and clearBusy.
	 */
	CEditWnd window;

	// Set while the grid is edited or more rows are loading
	boolean busy = false;
	/**
	 * Filled by computeCellBounds with each cell's right and bottom edges in dip, relative to the
	 * first cell. cellBottomRight holds the left and top edges, and the touch hit test reads both.
	 */
	Vector cellTopLeft = new Vector();
	Vector cellBottomRight = new Vector();
	// Names of the cells, same index as the corner vectors.
	Vector cellNames = new Vector();
	/**
	 * One Vector per record: the matched column values in matchedIndexes order, then one VData
	 * marker. The same Vector is handed to the adapter at creation and through setItems.
	 */
	Vector rowsData = new Vector();
	/**
	 * Text of column 0 for each record, appended in step with rowsData.
	 */
	Vector rowLabels = new Vector();
	PageAdapter adapter = null;

	public NativeListPage(GridView p) {
		page = p;
		window = p.getWindow();
		// New view id; the list takes it, or the swipe layout does and the list takes top + 1.
		// attach and OnUpdateView look the view up by this id.
		top = ShapeDrawables.nextViewId();
		scrollX = MyBuilderCoreView.toDisplayExact(page.getFrameBounds().getLeft());
		scrollY = MyBuilderCoreView.toDisplayExact(page.getFrameBounds().getTop());
		// Inset later used as the list's padding on all four sides.
		state = ShapeDrawables.computeInset(p);
	}

	@Override
	public boolean applyProperty(String name, VData val) {
		// Drops the first character and anything from the first dot on, so a name like "_index.on"
		// gives the key "index".
		String s = name.substring(1);
		if (name.indexOf(".") > 0) {
			s = name.substring(1, name.indexOf("."));
		}
		if (s.equalsIgnoreCase("animation")) {
			currentIndex = val.getM_int();
			return true;
		} else if (s.equalsIgnoreCase("ispulldown")) {
			visible = val.getM_b();
			return true;
		}
		else if(s.equalsIgnoreCase("index")){
			indexed = val.getM_b();
			return true;
		}
		return false;
	}

	@Override
	public void attach(CEditWnd container, final GridView page) {
		// The view carrying id top is the swipe layout in pull-down mode and the list otherwise,
		// so either counts as already attached.
		if (page.getContainer().findViewById(top) != null)
			return; // Already attached
		RectBox dInfo = MyBuilderCoreView.toDisplayCeil(page.getFrameBounds());
		Rect rc = dInfo.getRect();
		app.geom.Point2 vp = page.getDisplaySize();
		if (visible) {

			// createRefreshLayout does nothing unless listView already exists, so this branch
			// needs createList to have run.
			createRefreshLayout();
			this.swipeRefresh.setId(top);
			listView.setId(top + 1);
			// A view can have only one parent, so the list is detached before going into the swipe
			// layout.
			ViewGroup vg = (ViewGroup) listView.getParent();
			if (null != vg)
				vg.removeView(listView);
			this.swipeRefresh.addView(listView);
			// Frame rect shifted by the display origin vp and the container's scroll; the width
			// gets one extra pixel.
			page.getContainer().addView(this.swipeRefresh,
					new AbsoluteLayout.LayoutParams(rc.width() + 1, rc.height(),
							rc.left - vp.posX + (int) container.scrollX,
							rc.top - vp.posY + (int) container.scrollY));
			page.getWindow().SetTopView(listView, page.getTopLayer());
		} else {
			try {
				if (null == listView) {
					createList();
				}
				if (listView.getParent() != null)
					((ViewGroup) listView.getParent())
							.removeView(getContainerView());
			} catch (Exception e) {
			}

			// The adapter is refreshed and set again so the list rebinds every row.
			if (adapter != null)
			{
				adapter.refresh();
				listView.setAdapter(adapter);
			}
			page.getContainer().addView(listView,
					new AbsoluteLayout.LayoutParams(rc.width() + 1, rc.height(),
							rc.left - vp.posX + (int) container.scrollX,
							rc.top - vp.posY + (int) container.scrollY));
			page.getWindow().SetTopView(listView, page.getTopLayer());
			// if this grid has had a current row set then scroll to it
			if ((page.currentRow != -1) && (page.activeIndex != page.currentRow))
				listView.setSelection(page.currentRow);
			else if ((page.curObj != null) && (page.curObj.isSameAs(new Point2(0,0)) == false))
				listView.setSelectionFromTop(page.curObj.getY(), page.curObj.getX()); 
		}

		// A new overlay is built on each attach; OnRemoveView removes the previous one from the
		// container.
		if(indexed){
			indexOverlay = new SideIndexController(window.activity, listView);
		    indexOverlay.addToGroup(page.getContainer(), rc, vp);
 		}
		
		// With no rows the page is scrolled back to the top.
		if (page.rows.getCount() == 0) {
			page.scrollToTop();
		}

	}

	@Override
	public void reloadData() {
		if (adapter == null)
			return;
		// Rows are cleared and the adapter notified so the list empties before the reload fills it
		// again.
		topRow= -1;
		rowsData.removeAllElements();
		rowLabels.removeAllElements();
		this.adapter.notifyDataSetChanged();
		// Unless the query runs in the background, with no pull-down layout a progress dialog is shown and the task
		// is posted 5 ms later so the dialog can appear first. Without the dialog the task runs at
		// once, and onPageLoaded stops the refresh spinner.
		if(!this.page.settings.isBackground() && this.swipeRefresh == null){
			final GridView grid = this.page;
			final MiProgressDialog dialog = SystemUtil.showProgressDialog(grid.getWindow(),
					this.page.getQueryText());
			dialog.show();
			Handler h = new Handler();
			final Runnable r = new Runnable() {
				
				@Override
				public void run() {
					new RefreshTask(dialog).execute(new GridView[]{grid}); 
				}
			};
			h.postDelayed(r, 5);
			
			return;
		}
		// In the background or pull-down case no dialog is shown; the task's post-execute step
		// then stops the refresh spinner.
		new RefreshTask(null).execute(new GridView[]{this.page}); 
	}

	@Override
	public void reloadRowsFromModel() {
		if (!busy && !page.getWindow().busy) {
			RunTable rt = page.getRunTable();
			try {
				rowsData.removeAllElements();
				for (int i = 0; i < rt.records.getCount(); i++) {
					Vector cellData = new Vector();
					TextStyle rec = (TextStyle) rt.records.getAt(i);
					for (Iterator it = this.matchedIndexes.iterator(); it.hasNext();) {
						// builds new row
						Integer I = (Integer)it.next(); 
						cellData.addElement(rec.primaryList.getAt(I.intValue()));
					}
					
					if (cellData.size() > 0){
						// A trailing "IS_SUM" marker carrying the record's summary flag, added
						// only when at least one column matched; a row with no mapped columns
						// stays empty.
						cellData.addElement(new VData("IS_SUM"+rec.isSummaryRow()));
					}
					rowLabels.addElement(rec.primaryList.getAt(0).getM_str());
					rowsData.addElement(cellData);
				}
				adapter.setItems(rowsData);
				listView.invalidateItem(page.currentRow);
			}
			catch(Exception e) {
				D.errLog(e); 
			}
		}
	}

	/**
	 * Origin (dx, dy) is the top-left of the first cell of the start row. Example: with that cell
	 * at (10,20), a cell spanning left 10, top 20, right 110, bottom 60 stores (pxToDip(100),
	 * pxToDip(40)) in cellTopLeft and (pxToDip(0), pxToDip(0)) in cellBottomRight.
	 */
	private void computeCellBounds() {
		if (this.page == null) return;
		cellTopLeft.setSize(0);
		cellNames.setSize(0);
		cellBottomRight.setSize(0);
		// A fresh array restarts the row count and the summed height at zero.
		rowOffsets = new int[2]; // resets
		int dx = 0;
		int dy = 0;
		boolean first = true;
		for (int r = this.page.getParentForm().getStartRow(); r < page
				.getParentForm().rows.getCount(); r++) {
			MacroBlock ri = page.getParentForm().getRow(r);
			if (first) {
				dx = ((Cell) ri.items.getAt(0)).getBounds().getLeft();
				dy = ((Cell) ri.items.getAt(0)).getBounds().getTop();
				first = false;
			}
			for (Iterator it = ri.items.iterator(); it.hasNext();) {
				Cell cell = (Cell) it.next();
				RectBox rc = cell.getBounds();
				cellTopLeft.addElement(new Point2(
						MyBuilderCoreView.pxToDip(rc.getRight() - dx), MyBuilderCoreView.pxToDip(rc.getBottom()
								- dy))
				);
				cellBottomRight.addElement(new Point2(MyBuilderCoreView.pxToDip(rc.getLeft() - dx), MyBuilderCoreView.pxToDip(rc
						.getTop() - dy)));

				cellNames.addElement(cell.getName()); // Same index
			}
			
			// Counts form rows per record and sums their first heights; computeOffsets uses both
			// to stack repeated blocks.
			rowOffsets[0]++;
			rowOffsets[1]+=ri.getFirstHeight();
		}
	}

	/**
	 * Zeroes the adapter's column counter and cached height, then sets it on the list again so all
	 * rows are rebuilt.
	 */
	private void resetAdapter(){
		this.adapter.refresh();
		this.adapter.syncPage();
		this.adapter.columnCounter = 0;
		this.adapter.cachedHeight = 0;
		this.listView.setAdapter(adapter);
	}
	
	public void clearAdapter() {
		// resetAdapter uses listView, so nothing happens before the list exists.
		if (listView != null) {
  			this.resetAdapter();
		}
	}

	/**
	 * The refresh listener runs the page action; the spinner is turned off in
	 * RefreshTask.onPageLoaded. The touch listener only logs moves and returns false, so the
	 * layout still handles each gesture.
	 */
	private void createRefreshLayout(){
		if(window != null && listView != null){
			this.swipeRefresh = new SwipeRefreshLayout(window.context);
			swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, 
					android.R.color.holo_green_light, 
					android.R.color.holo_orange_light, 
					android.R.color.holo_red_light);
			swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					page.executeAction();
					 
				}
			});
			swipeRefresh.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					if(ev.getAction() == MotionEvent.ACTION_MOVE){
						Log.i("INFO","MOVE"); 
					}
					return false;
				}
			});
		}
	}

	@Override
	public void clearBusy() {
		this.busy = false; 
		page.frozen = false;
		window.busy = false;
	}

	@Override
	public String cellText(int col, int row) {
		try {
			if (rowsData.size() <= row)
				return "";
			return ((VData)((Vector)rowsData.elementAt(row)).elementAt(col)).getM_str(); 

		} catch (Exception ex) {

		}
		return "";
	}

	private void refreshRows(boolean refreshSelection) {
		// Script block 6 runs before the rows are rebuilt.
		if (page.getScript() != null) {
			page.getScript().runBlock(page, 6,
					false);
		}
		
		// After a load-more round a one-second timer, on the timer's own thread, clears pinned and
		// loadingMore.
		if(this.loadingMore){
			new Timer().schedule(new TimerTask() {
				
				@Override
				public void run() {
					pinned = false;
					loadingMore = false;
				}
			}, 1000); 
		}
		
		rowsData.removeAllElements();
		rowLabels.removeAllElements();
		this.busy = false;
		RunTable rt = page.getRunTable();
		
		// An empty run table rebinds the adapter and returns before atEnd and the load-more
		// listener are updated.
		if(rt.records.getCount() == 0){
			if(adapter != null){
				adapter.refresh();
				this.listView.setAdapter(adapter);
			}
			return;
		}
		if (listView == null)
			return;
		try{
		// Columns are matched only on a fresh load; a load-more round reuses the previous mapping.
		// For each form cell in row order, the first run-table column with the same name, ignoring
		// case, is taken. Example: cells Name and Price with columns [ID, PRICE, NAME] give
		// matchedIndexes [2,1] and nameToRow {NAME:0, PRICE:1}.
		if(!reloading){
			matchedIndexes = new Vector();
			nameToRow = new HashMap();
			int matched = 0;
			for (int r = this.page.getParentForm().getStartRow(); r < page
					.getParentForm().rows.getCount(); r++) {
				MacroBlock ri = page.getParentForm().getRow(r);
				// A missing form row ends the scan.
				if(ri == null){
					break;
				}
				for (int i = 0; i < ri.items.size(); i++) {
					Cell I = ri.getItem(i);
					for (int j = 0; j < rt.columns.size(); j++) {
						try{
						String shift = ((ObjectName)rt.columns.getAt(j)).name; 
						if(!shift.equalsIgnoreCase(I.getName()))
		 					continue;
						
						this.matchedIndexes.addElement(j); 
						nameToRow.put(shift, matched++);
						break;
						}catch(Exception e3){

						}

					}
				}
			}
		}
		
		if(rt.records.getCount() == 0){
			if(adapter != null){
				adapter.refresh();
				this.listView.setAdapter(adapter);
			}
			return;
		}
		
		// Each record becomes one row vector read through matchedIndexes; any failure here leaves
		// the rows built so far.
		for(int rows = 0; rows < rt.records.getCount(); rows++){
			Vector cellData = new Vector();
			TextStyle rec = (TextStyle) rt.records.getAt(rows);
			for (Iterator it = this.matchedIndexes.iterator(); it.hasNext();) {
				// builds new row
				Integer I = (Integer)it.next(); 
				cellData.addElement(rec.primaryList.getAt(I.intValue()));
			}
			if (cellData.size() > 0){
				cellData.addElement(new VData("IS_SUM"+rec.isSummaryRow()));
			}
			rowLabels.addElement(rec.primaryList.getAt(0).getM_str());
			rowsData.addElement(cellData);
		}
		}catch(Exception e2){

		}
		
		this.atEnd = rt.isAtEnd(); 

		// Load more rows unless the end has been reached
		if(this.atEnd){
			this.listView.setOnLoadMoreListener(null); 
		}else{
			// Reaching the list end sets pinned and starts a LoadMoreTask.
			this.listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				
				@Override
				public void onLoadMore() {
					pinned = true;
					new LoadMoreTask().execute();
				}
			});
		}
		
		// In the load-more path the items are replaced in place so the list keeps its scroll
		// position; reloading is cleared here.
		if (reloading) {
			reloading = false;
			this.adapter.setItems(this.rowsData); 

			this.adapter.updateState();
			adapter.notifyDataSetChanged();
		} else {
			// Setting the adapter again puts the list back at the top, so the saved topRow is
			// reapplied on the next frame and then cleared.
			if(refreshSelection){
				adapter.refresh();
				this.listView.setAdapter(adapter);
				listView.requestLayout();
				if(topRow > -1){
					listView.post(new Runnable() {
						
						@Override
						public void run() {
							if(topRow > -1){
								listView.setSelection(topRow);
								topRow = -1;
							}
						}
					}); 
				}
			}
			else{
				// Without a selection refresh the items are updated in place.
				this.adapter.setItems(this.rowsData); 
				adapter.notifyDataSetChanged();
			}
		}
		
		page.refreshView();

	}

	@Override
	public void onCellLayout(int row, int col) {

	}

	@Override
	public void onVarChanged(String name, VData value) {
		if (adapter != null) {
			try{
			// Only variables bound to a mapped column, on a grid that is not previewMode, rebuild
			// the adapter. The saved top row and offset are reapplied afterwards.
			if(this.nameToRow.get(name) == null)
				return;
			if(page.previewMode)
				return;
			
			adapter.setItems(this.rowsData); 
			adapter.refresh();
			this.listView.setAdapter(adapter);
			if(topRow >= 0)
				listView.setSelectionFromTop(topRow, scrollOffset);
			}catch(Exception ex){
				D.err(ex); 
			}
		}
	}

	/**
	 * Background work only returns the grid it was given. All row rebuilding happens in
	 * onPageLoaded, which runs on the UI thread after the task finishes.
	 */
	private class RefreshTask extends AsyncTask<GridView, String, GridView> {
		
		MiProgressDialog progressDialog = null; 

		public RefreshTask(MiProgressDialog passedInDialog){
			progressDialog = passedInDialog; 
		}
		protected GridView loadPage(GridView... param){
			return param[0]; 
		}
		
		protected void onProgress(String... progress){
			
		}

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String progress[]){
			onProgress(progress); 
		}
		
		protected void onPageLoaded(GridView gv){
			if(gv != null){
				try {
					refreshRows(true);
				} catch (Exception ex) {
				} finally {
					// The spinner stops even when refreshRows throws; the dialog is dismissed even
					// when gv is null.
					if(swipeRefresh != null) 
						swipeRefresh.setRefreshing(false); 
				}
			}
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null; 
			}
		}

		@Override
		protected GridView doInBackground(GridView... param){
			return loadPage(param); 
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(GridView page){
			onPageLoaded(page); 
		}

	}

  /**
   * The background step only passes the position through. On the UI thread the task restores that
   * row's values into the page, scrolls to it, selects it by key and then dismisses the dialog.
   */
  private class ItemOpenTask extends AsyncTask<Integer, String, Integer> {
		
		MiProgressDialog progressDialog = null; 
		String itemKey = "";
		MacroBlock row; 
		Point2 point;

		public ItemOpenTask(MiProgressDialog passedInDialog, String k,
				GridView gv, MacroBlock ii, Point2 p){
			progressDialog = passedInDialog; 
			itemKey = k;
			row =ii;
			point =p;
		}
		protected Integer openItem(Integer... param){
			return param[0]; 
		}
		
		protected void onProgress(String... progress){
			
		}

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String progress[]){
			onProgress(progress); 
		}
		
		protected void onItemOpened(Integer position){
			try{
			// A failed restore is logged, and scrolling and selection still go ahead.
			page.restoreValues((Vector)rowsData.elementAt(position.intValue()));
			}
			catch(Exception ex){
				D.err(ex); 
			}
			page.scrollToRow(position.intValue());
			if (itemKey.isEmpty() == false)
				page.selectRowByKey(position, itemKey, true, row, point);
			else
				page.selectRowByKey(position, "", true, row, point);
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null; 
			}
		}

		@Override
		protected Integer doInBackground(Integer... param){
			return openItem(param); 
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Integer result){
			onItemOpened(result); 
		}

	}

/**
 * Marks a load-more round, waits 500 ms, then sets reloading and busy so refreshRows keeps the
 * column mapping and updates the adapter in place. An interrupt leaves the result false.
 */
private class LoadMoreTask extends AsyncTask<Void, String, Boolean> {
		
		protected Boolean loadInBackground(Void... param){
			boolean nonZero = false;
			try{
				loadingMore = true;
				Thread.sleep(500);
				nonZero = false;
				if(isCancelled())
					return Boolean.valueOf(nonZero);
				reloading = true;
				busy = true; 
				nonZero =  page.isRunSqlLoaded(); 
			}
			catch(InterruptedException ex){

			}
			return Boolean.valueOf(nonZero);
		}
		
		/**
		 * Runs on the UI thread. The row count is updated only when new rows were loaded, but
		 * refreshRows always runs, and clearing busy there lets refreshChildren work again.
		 */
		protected void onLoadFinished(Boolean nonZero){

			if(nonZero){
				page.updateRowCount(); 
			}
			refreshRows(true);
			listView.finishLoading();
			loadingMore = false;
			super.onPostExecute(nonZero);
		}

		@Override
		protected Boolean doInBackground(Void... param){
			return loadInBackground(param); 
		}

		@Override
		protected void onCancelled() {
			listView.finishLoading();
		}

		@Override
		protected void onPostExecute(Boolean moreRowsLoaded){
			onLoadFinished(moreRowsLoaded); 
		}

	}

	@Override
	public boolean acceptsKey(String key) {
		return true;
	}

	@Override
	public void markBusy() {
		this.busy = true; 
		page.frozen = true;
		window.busy = true;
	}

	@Override
	public void clearSelection() {
		page.getWindow().SelectObject(null);
		page.lastIndex = -1;
	}

	@Override
	public void setVisible(boolean visible) {
		if (getContainerView() == null)
			return;
		if (visible && getContainerView().getVisibility() == View.INVISIBLE) {
			getContainerView().setVisibility(View.VISIBLE);
		} else if (!visible && getContainerView().getVisibility() == View.VISIBLE) {
			getContainerView().setVisibility(View.INVISIBLE);
		}

		if(indexed && indexOverlay != null){
			indexOverlay.setVisible(visible);
		}
	}

	@Override
	public void OnRemoveView() {
		if (null == page)
			return;
		if(getContainerView() == null)
			return;
		try {
			page.getWindow().RemoveTopView(getContainerView(),
					page.getTopLayer());
			if (page.getContainer() != null)
				page.getContainer().removeView(getContainerView());
				

			if (indexed) {
				if (indexOverlay != null)
					indexOverlay.removeFrom(page.getContainer());
			}
		}   catch(Exception e){
			D.err(e);
		}finally {
			page.activeIndex = page.currentRow;
		}
	}

	@Override
	public void OnUpdateView() {
		if (null == page)
			return;

		if(getContainerView() == null)
			return;
		
		RectBox dInfo = MyBuilderCoreView.toDisplay(page.getFrameBounds());
		Rect rc = dInfo.getRect();

		try{
			if(page.getOwner() != null)
				page.getOwner().TopScrollRequestLayout();
			else{
				float offset = page.getWindow().scrollY; 
			}
			app.geom.Point2 vp = page.getDisplaySize();
			if (null != page.getContainer().findViewById(top)) {
				page.getContainer().updateViewLayout(getContainerView(),
						new AbsoluteLayout.LayoutParams(rc.width(),
								rc.height(), rc.left - vp.posX, rc.top
										- vp.posY));
			}
			if(indexed){
				if(indexOverlay != null)
					indexOverlay.updateLayout(page.getContainer(), rc, vp);
			}
		}catch(Exception ex){
			D.err(ex); 
		}
	}

	@Override
	public void computeOffsets(app.geom.Point2 vp) {
		app.geom.Point2 pt = new app.geom.Point2();
		CObArray rs = page.rows;

		if (rs == null)
			return;

		if (rs.size() == 0)
			return;

		for (int i = 0; i < rs.size(); i++) {
			// shift back up at the start of every repeated row block
			try{
				// The zero check keeps the modulo from dividing by zero before cell bounds are
				// computed.
				if(rowOffsets[0] != 0 && i != 0 && (i % rowOffsets[0] == 0))
					pt.moveY(-rowOffsets[1]);
			}catch(Exception ex){
				ex.printStackTrace(); 
			}
			MacroBlock ri = (MacroBlock) rs.getAt(i);
			for (int c = 0; c < ri.items.size(); c++) {
				Cell cell = (Cell) ri.items.getAt(c);
				
				if (i == 0 && c == 0){
					pt.setPosition(-cell.bounds.getLeft(), -cell.bounds.getTop());
				}
				cell.offset(pt); 
			}
		}
	}

	/**
	 * Saves the scroll position, selects the page, publishes _ROWNO_, and finds the tapped item
	 * from the tapPoint recorded by the touch listener. retArr holds the row block and the item
	 * key.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView aView, View v, int i, long l) {

			final int position = i;
			try {

				ViewGroup vw = (ViewGroup) v.getParent();
				ListView vlv = (ListView) vw;
				topRow = vlv.getFirstVisiblePosition();
				View  firstView = vlv.getChildAt(0);
				scrollOffset = (firstView==null) ? 0 : firstView.getTop();
				page.getWindow().SelectObject(page); 
				page.lastIndex = i; 
				page.getWindow().AddItemData("_ROWNO_", new VData(position));
				vlv.invalidateViews();
				
				ListCellView crw = ((ListCellView) v);
				Vector retArr = crw.findSelectedItem(tapPoint);
				
				if( retArr == null)
					return;
				
				final MacroBlock row= ((MacroBlock) retArr.elementAt(0));
				final String itemKey = (String) retArr.elementAt(1);
				page.setCurrentLabel(itemKey); 	
				// rows flagged 32 or 33 open through a progress dialog, except in edit mode 2
				if(row.getFilter() == null || (!row.getFilter().hasFlag(32) && 
						!row.getFilter().hasFlag(33))  || page.editMode == 2){
					// Rows without flag 32 or 33 get their first item's layout reset; flagged rows
					// in edit mode 2 are selected directly without it.
					if(row.getFilter() == null || (!row.getFilter().hasFlag(32) &&
							!row.getFilter().hasFlag(33))){
						row.getItem(0).resetLayout();
					}
					page.scrollToRow(position);
					if (itemKey.isEmpty() == false)
						page.selectRowByKey(position, itemKey, true, row, tapPoint);
					else
						page.selectRowByKey(position, "", true, row, tapPoint);
					return;
				}
				
				// Flagged rows show a progress dialog, and the item opens 10 ms later so the
				// dialog can appear first.
				page.scrollToRow(position);
				final MiProgressDialog dialog = SystemUtil.showProgressDialog(page.getWindow(),
						page.getQueryText());
				final GridView grid = page;
				dialog.show();
				Handler h = new Handler();
				final Runnable r = new Runnable() {
					@Override
					public void run() {
						new ItemOpenTask(dialog, itemKey, grid, row, tapPoint).execute(position);
					}
				};
				h.postDelayed(r, 10);
			}
			catch(Exception ex){
				D.err(ex);
			}
		}
	};

	
	/**
	 * Returns true to consume the long press, and false when there is no first child or no item
	 * under the point.
	 */
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView aView, View v, int i, long l) {
			int leftX = scrollPoint.getX();
			int topY = scrollPoint.getY();
			final int position = i;

			try {
				final View rowView = listView.getChildAt(0);

				topRow = listView.getFirstVisiblePosition();
				scrollOffset = (rowView == null) ? 0 : rowView.getTop();

				page.lastIndex = i;
				listView.invalidateViews();
				if (rowView == null)
					return false;

				// A tap point still at (0,0) counts as unset, so the point saved at ACTION_DOWN is
				// used, converted from display units.
				if (tapPoint.isSameAs(new Point2(0, 0))) {
					tapPoint.set(MyBuilderCoreView.fromDisplay(leftX),
							MyBuilderCoreView.fromDisplay(topY));
				}

				ListCellView crw = ((ListCellView) v);
				Vector retArr = crw.findSelectedItem(tapPoint);

				if(retArr == null)
					return false;
				
				final MacroBlock row = ((MacroBlock) retArr.elementAt(0));
				final String itemKey = (String) retArr.elementAt(1);

				page.scrollToRow(position);
				// Row values are restored before selection; selection happens only for a non-empty
				// key.
				page.restoreValues((Vector)rowsData.elementAt(position));
				if (itemKey.isEmpty() == false)
					page.selectRowByKey(position, itemKey, true, row, null);
			}
			catch(Exception ex){
				D.err(ex); 
			}

			return true;
		}
	};

	
	@Override
	public void refreshKeepPosition() {
		int cr = page.currentRow;
		int ar = page.anchorRow;
		refreshRows(false);

		page.currentRow = cr;
		page.anchorRow = ar;
		listView.resetCache();
	}

	@Override
	public void createList() {
		if (listView == null) {

			listView = new LoadMoreListView(window.getContext(), page); 
			AccessibilityUtils.DisableAccessibility(listView);
			listView.setContentDescription(page.getQueryText() + " NativeGrid");
			listView.setCacheColorHint(Color.TRANSPARENT);
			if(page.sizeInfo.hasFlagOne())
				ShapeDrawables.clearBackground(page, listView);
			else
				listView.setBackgroundDrawable(ShapeDrawables.createBackground(page));
			listView.setPadding(state, state, state, state);
			listView.setDivider(null); 
			listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			listView.setContentDescription("JNativeList " +page.getQueryText());
			listView.setId(top);
			
			adapter = new PageAdapter(page.getWindow().getContext(),  page, rowsData, this);
			listView.setAdapter(adapter); 
			// A transparent selector hides the list's own press highlight.
			listView.setSelector(new ColorDrawable(0x00000000));
			
			computeCellBounds();
			listView.setDividerHeight(0);
			listView.setOnItemClickListener(itemClickListener);
			listView.setOnTouchListener(touchListener);
			listView.setOnScrollListener(null);
			listView.setOnScrollListener(scrollListener);
			listView.setOnItemLongClickListener(longClickListener);
		}

	}

	@Override
	public int computeScrollY() {
		if (listView == null) {
			return 0;
		}
		int firstPosition = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		int offset = (v != null) ? v.getTop() : 0;
		return (int) (adapter.getRowHeight() * firstPosition - offset);
	}

	@Override
	public int getScrollOffset() {
		if (listView == null) {
			return 0;
		} else
			return listView.getScrollX();
	}

	@Override
	public View getContainerView() {

		return this.swipeRefresh != null?this.swipeRefresh:listView;
	}

	/**
	 * Pull-to-refresh works only while the first item is visible and not scrolled above the top,
	 * so the swipe never takes over an upward scroll.
	 */
	public void updateRefreshEnabled(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if(firstVisibleItem == 0 && visibleItemCount > 0){
			if(this.listView.getChildAt(0).getTop() >= 0){
				if(this.swipeRefresh != null)
					this.swipeRefresh.setEnabled(true); 
				return;
			}
		}
		if(this.swipeRefresh != null)
			this.swipeRefresh.setEnabled(false); 
	}
	/**
	 * On each scroll state change the (top, position) pair for attach is saved; the catch covers
	 * an empty list. onScroll publishes the first visible position as _SCROLLPOS_.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView absListView, int p1) {
			try {
				if (indexed && indexOverlay != null) {
					indexOverlay.onScrollStateChanged(absListView, p1);
				}
				page.curObj.copyFrom(new Point2(absListView.getChildAt(0).getTop(), absListView
						.getFirstVisiblePosition()));
				
			} catch (Exception ex) {

			}

		}

		@Override
		public void onScroll(AbsListView view, int p2, int p3, int cnt) {
			updateRefreshEnabled(view, p2, p3, cnt);  
			page.getWindow().AddItemData("_SCROLLPOS_",new VData(p2));

		}
	};
	
	@Override
	public void refreshChildren() {
		if (busy)
			return;

		if (page.getWindow().busy)
			return;

		if (null == this.listView)
			return;

		// Nothing to redraw without a run table
		if (page.getRunTable() == null)
			return;


		// Invalidate Views and force redraw
		if (listView != null) {
			try {
				listView.invalidateChildren();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * lastTouch is the ACTION_DOWN point for swipe detection; tapPoint is the release point in
	 * layout units, with y measured inside the row.
	 */
	Point2 lastTouch = new Point2(), tapPoint = new Point2(); 
	// index of the cell hit by the last release, -1 for none
	int hitRow = -1;
	/**
	 * ACTION_DOWN point: x in display pixels and y inside the row, used by the long-click handler.
	 */
	Point2 scrollPoint = new Point2(); 
	// set while more rows are appended
	boolean reloading = false;
	

	/**
	 * Always returns false, so the list still gets its click, long-click and scroll handling after
	 * these points are recorded.
	 */
	View.OnTouchListener touchListener =new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			adapter.swiping = true;
			if (indexed) {
				if (indexOverlay != null) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						indexOverlay.resetTouch();
					}
					indexOverlay.handleTouch(event);
				}
			}
			
			Point2 ptFrom = new Point2(event.getX(), event.getY());
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A dirty window first updates its edit views and then clears the flag.
				if(page.getWindow().dirty){
					EditWndKeyboard.updateEditViews();
					page.getWindow().dirty = false; 
				}
				int y = (int) event.getY();
				View rowView = ((ListView) view).getChildAt(0);

				// Check for nulled rowview before attempting to calculate scroll
				// points.
				if (rowView == null || rowView.getHeight() == 0)
					return false; // Return early to prevent crash
				// y inside a row, assuming every row is as tall as the first child. Example: y
				// 230, child top -20, height 100 gives 250 % 100 = 50.
				int childYTop = (y - rowView.getTop()) % rowView.getHeight();
				scrollPoint.set((int) event.getX(), childYTop);
				lastTouch.copyFrom(ptFrom);
				if(indexed && indexOverlay != null)
					indexOverlay.onPause();
			}
			
			if (event.getAction() == MotionEvent.ACTION_UP) {

				GridOverlay.detectSwipe(page, lastTouch, ptFrom, page.frozen);
				int tapX = (int) event.getX();
				int tapY = (int) event.getY();
				hitRow = -1;
				View rowView = ((ListView) view).getChildAt(0);
				// Check for nulled rowview before attempting to calculate scroll
				// points.
				if (rowView == null || rowView.getHeight() == 0)
					return false; // Return early to prevent crash
				int childYTop = (tapY - rowView.getTop()) % rowView.getHeight();
				tapPoint.set(MyBuilderCoreView.fromDisplay(tapX),
						MyBuilderCoreView.fromDisplay(childYTop));

				// Find the cell under the release point
				for (int count = 0; count < cellTopLeft.size(); count++) {
					Point2 tlpt = (Point2) cellTopLeft.elementAt(count);
					Point2 brpt = (Point2) cellBottomRight.elementAt(count);
					if (tlpt.getX() > tapX && tlpt.getY() > childYTop
							&& (brpt.getX() <= tapX && brpt.getY() < childYTop)) {
						hitRow = count;
						return false;
					}
				}
				return false;
			}
			return false;
		}
	};

}
