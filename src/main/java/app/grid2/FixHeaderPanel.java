/*
 * Shows a grid page's query results in a HeaderListView fed by a GridAdapter2, placed in the
 * grid's host layout at the grid's display rectangle. rebuildRows runs the page script and maps
 * each field of the parent form's rows, from the selected row onward, to a run-table column by
 * name. It then copies each record's values in that order, plus a trailing summary marker, into
 * rows, which is given to the adapter. Scrolls happen at once, or through short ScrollTask delays
 * while the scrolling flag is up. refreshKeepPosition raises that flag.
 */
package app.grid2;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewManager;
import android.widget.AbsoluteLayout;

import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.core.util.VData;
import com.calralix.ext.app.accessibility.AccessibilityUtils;
import com.calralix.ext.ui.MiProgressDialog;

import app.adapter.ObservableBaseAdapter;
import app.common.TextStyle;
import app.drawable.ShapeDrawables;
import app.geom.Point2;
import app.grid.GridView;
import app.query.MacroScript;
import app.query.ObjectName;
import app.query.RunTable;
import app.tabs.Cell;
import app.tabs.MacroBlock;
import app.text2.StringUtil;
import app.viewpool.HeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class FixHeaderPanel extends PageController {
	/**
	 * While set, moveToRow defers through ScrollTask. It is cleared by refreshKeepPosition's
	 * delayed runnable, by row ScrollTasks and their cancellation, and by reloadData.
	 */
	boolean	scrolling = false;
	ScrollTask scrollTask = null;
	/**
	 * Vertical scroll captured by refreshKeepPosition; a row ScrollTask without scrollNow returns
	 * the list to it.
	 */
	int		savedScrollY = -1;

	ObservableBaseAdapter adapter;

	HeaderListView listView;

	/**
	 * Does no background work: doInBackground hands the page back. onPostExecute rebuilds rows,
	 * refreshing content only when no cell is saved, then restores the saved cell, resets
	 * scrollRow and scrollColumn, and dismisses the dialog if any. A failing rebuild is swallowed,
	 * but the dialog is still dismissed.
	 */
	private class ReloadTask extends AsyncTask<GridView, String, GridView> {
		MiProgressDialog dialog;

		public ReloadTask(MiProgressDialog dlg) {
			this.dialog = dlg;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected GridView doInBackground(GridView... grids) {
			return grids[0];
		}
		
		@Override
		protected void onProgressUpdate(String... p) {
			
		}

		@Override
		protected void onPostExecute(GridView gView) {
			if(gView != null) {
				try {
					rebuildRows(scrollRow == -1 && scrollColumn == -1);
					listView.restoreCell(scrollRow, scrollColumn);
					scrollRow = -1;
					scrollColumn = -1;
				} catch (Exception e) {
				}
			}
			if(dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Waits off the main thread: about 100 ms for a column and 200 ms for a row, after which a row
	 * task clears scrolling. onPostExecute then scrolls a column through scrollToRow with position
	 * as the column. A row goes to position when scrollNow is set, and back to savedScrollY when
	 * it is not.
	 */
	private class ScrollTask extends AsyncTask<GridView, Void, GridView> {
		int position;
		boolean isColumn;
		boolean scrollNow;

		@Override
		protected GridView doInBackground(GridView... grids) {
			SystemClock.sleep(100);
			if(!isColumn) {
				SystemClock.sleep(100);
				scrolling = false;
			}
			return grids[0];
		}
		
		@Override
		protected void onPostExecute(GridView gView) {
			if(gView != null) {
				try {
					if(isColumn) {
						scrollToRow(39, position, 0);
					} else {
						if (scrollNow) {
							scrollToPosition(position, 0);
						} else {
							listView.scrollTo(listView.getScrollOffsetX(), savedScrollY);
						}
					}
				} catch (Exception e) {
				}
			}
		}

		@Override
		protected void onCancelled() {
			scrolling = false;
			super.onCancelled();
		}
		
		public ScrollTask(int source, boolean isColumn, boolean scrollNow) {
			this.position = source;
			this.isColumn = isColumn;
			this.scrollNow = scrollNow;
		}
	}

	/**
	 * Run-table column index of each matched field, in form order. rebuildRows builds it;
	 * reloadRowsFromModel reuses it without rebuilding.
	 */
	Vector columnIndexes;
	/**
	 * Upper-cased column name to its position within a row of rows; rebuildRows only adds or
	 * overwrites entries.
	 */
	public HashMap columnIndexByName = new HashMap();

	/**
	 * One Vector of VData per record, in columnIndexes order, plus a trailing IS_SUM marker.
	 * cellText reads it and the adapter is built on it.
	 */
	Vector rows = new Vector();
	/**
	 * Record index for each entry of rows; since every record is added, entry i holds i.
	 */
	ArrayList rowIndexes = new ArrayList();
	/**
	 * -1 means nothing is pending. -2 makes the next moveToRow store its row for replay after the
	 * next rebuildRows.
	 */
	int pendingScrollRow = -1;

	/**
	 * With no records it only notifies the adapter, and with no list it stops before mapping. Each
	 * field is matched case-insensitively to the first column of that name; unmatched fields are
	 * skipped. Example: fields B, X, A over columns A, B give columnIndexes [1, 0] and map A to 1,
	 * B to 0.
	 */
	private void rebuildRows(boolean doRefresh) {
		MacroScript source = page.getScript();
		if (source != null) {
			page.getScript().runBlock(page, 6, false);
		}
		// Cleared before the early returns, so an empty table leaves no stale rows behind the
		// notify.
		rows.removeAllElements();
		rowIndexes = new ArrayList();
		RunTable runTable = page.getRunTable();
		if (runTable.records.getCount() == 0) {
			if (adapter != null)
				adapter.notifyDataSetChanged();
			return;
		}
		if (listView == null)
			return;
		columnIndexes = new Vector();
		MacroBlock rec;
		Cell it;
		int k = 0;
		for (int j = page.getParentForm().getSelectedRow(); j < page.getParentForm().rows
				.size(); j++) {
			rec = page.getParentForm().getRow(j);
			if (rec == null)
				break;
			for (int i = 0; i < rec.items.size(); i++) {
				it = rec.getItem(i);
				for (int col = 0; col < runTable.columns.size(); col++) {
					String cellName = ((ObjectName) runTable.columns.getAt(col)).name;
					if (cellName.equalsIgnoreCase(it.getName())) {
						columnIndexes.addElement(col);
						columnIndexByName.put(cellName.toUpperCase(), k);
						++k;
						break;
					}
				}
			}
		}
		if(runTable.records.getCount() == 0) {
			if(adapter != null)
				adapter.notifyDataSetChanged();
			return;
		}
		for (int i = 0; i < runTable.records.getCount(); i++) {
			Vector row = new Vector();
			TextStyle rcdata = (TextStyle) runTable.records.getAt(i);
			// Element k of a row belongs to the k-th matched field, whatever the column's position
			// in the table.
			for (Integer colIndex : (Vector<Integer>) columnIndexes) {
				row.addElement(rcdata.primaryList.getAt(colIndex));
			}
			// The trailing element marks whether the record is a summary row.
			if (row.size() > 0) {
				row.addElement(new VData("IS_SUM" + rcdata.isSummaryRow()));
			}
			// A record with no matched columns still adds an empty row, without the marker, and
			// its index.
			rows.addElement(row);
			rowIndexes.add(i);
		}
		adapter.notifyDataSetChanged();
		// false from refreshKeepPosition; ReloadTask passes true only when no cell is saved for
		// restoring.
		if(doRefresh) {
			listView.refreshContent();
		}
		// Only a positive row is replayed, so row 0 never is. The reset comes after moveToRow,
		// which therefore still sees the pending row.
		if(pendingScrollRow > 0) {
			moveToRow(pendingScrollRow);
			pendingScrollRow = -1;
		}
	}

	/**
	 * Returns "" for a row past the end, a negative row, a short row or a non-VData element. The
	 * last position of a marked row is the IS_SUM string.
	 */
	@Override
	public String cellText(int col, int row) {
		try {
			if (this.rows.size() <= row)
				return "";
			Vector rcd = (Vector) this.rows.elementAt(row);
			return ((VData) rcd.elementAt(col)).getM_str();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Does nothing if a view with this panel's id is already in the host layout. Otherwise it
	 * creates the list on first use and detaches it from any parent. It records the grid's offset
	 * from the display origin in scrollX and scrollY, then adds the list at that offset plus the
	 * window scroll. Any exception is swallowed.
	 */
	@Override
	public void attach(CEditWnd wnd, GridView grid) {
		if(grid.getHostLayout().findViewById(this.top) != null) {
			return;
		}
		try {
		if(this.listView == null) {
			this.createList();
		}
		if(listView.getParent() != null) {
			ViewManager parent = (ViewManager)this.listView.getParent();
			parent.removeView(this.listView);
		}
		Rect rect = MyBuilderCoreView.toDisplay(grid.getRectCopy()).getRect();
		Point2 origin = grid.getDisplaySize();
		scrollX = rect.left - origin.posX;
		scrollY = rect.top - origin.posY;

		grid.getHostLayout().addView(this.listView, new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left - origin.posX + (int)wnd.scrollX, rect.top - origin.posY + (int)wnd.scrollY));
		} catch (Exception e) {
			
		}
	}

	/**
	 * A plain flag, not a counter: the first clearBusy unfreezes the page even if markBusy ran
	 * several times.
	 */
	@Override
	public void markBusy() {
		page.frozen = true;
	}

	@Override
	public void clearBusy() {
		page.frozen = false;
	}

	/**
	 * With background settings no dialog is shown. Otherwise a progress dialog showing the query
	 * text stays up until ReloadTask's onPostExecute dismisses it.
	 */
	@Override
	public void reloadData() {
		scrolling = false;
		if(page.settings.isBackground()) {
			new ReloadTask(null).execute(page);
		} else {
			MiProgressDialog dialog = SystemUtil.showProgressDialog(page.getEditWnd(), page.getQueryText());
			dialog.show();
			new ReloadTask(dialog).execute(page);

		}
	}

	@Override
	public void onVarChanged(String n, VData v) {
	}

	@Override
	public void clearSelection() {
	}
	
	/**
	 * Scrolls only when the row is not visible. The target is position times the height of row 0:
	 * row 5 with 40-pixel rows gives 200. The resulting position is stored as _SCROLLPOS_ in the
	 * edit window.
	 */
	public void scrollToPosition(int position, int opts) {
		if(adapter == null || listView == null)
			return;
        if(!listView.isRowVisible(position)) {
        	int py = position * adapter.getRowHeight(0);
			listView.scrollTo(listView.getScrollOffsetX(), py);
			page.getEditWnd().AddItemData("_SCROLLPOS_", new VData(listView.getScrollPosition()));
	     }
	}

	/**
	 * Defers a horizontal scroll to column col by about 100 ms through a column ScrollTask.
	 */
	@Override
	public void onCellLayout(int col, int row) {
		ScrollTask scrollTask = new ScrollTask(col, true, false);
		scrollTask.execute(page);
	}
	
	/**
	 * -1 scrolls to the top and returns. Otherwise the row becomes scrollRow, currentRow and
	 * anchorRow, and the page is selected; with valuesChanged set nothing scrolls. A
	 * pendingScrollRow of -2 captures the row for rebuildRows. While scrolling, a row that is not
	 * visible first gets a delayed return to savedScrollY, then a delayed scroll to the row. When
	 * not scrolling, it scrolls at once.
	 */
	@Override
	public void moveToRow(int row) {
     if(row == -1) {
    	 if(listView != null) {
 			listView.scrollTo(0, 0);
    	 }
    	 return;
     }
		scrollRow = row;
		page.currentRow = row;
		page.anchorRow = row;
		page.getEditWnd().SelectObject(page);
		if(page.valuesChanged) {
			return;
		}
		if (pendingScrollRow == -2)
			pendingScrollRow = row;
		if (adapter != null && listView != null && !listView.isRowVisible(row)) {
			if(scrolling) {
				listView.clearState();
				new ScrollTask(row, false, false).execute(page);
			}
		}
		if(!scrolling) {
			scrollToPosition(row, 0);
		} else {
			new ScrollTask(row, false, true).execute(page);
		}
	}

	/**
	 * INVISIBLE keeps the list's place in the layout.
	 */
	@Override
	public void setVisible(boolean visible) {
		if(listView == null) {
			return;
		}
		listView.setVisibility(visible ? View.VISIBLE: View.INVISIBLE);
	}

	@Override
	public void computeOffsets(Point2 origin) {
	}

	/**
	 * Cell saved for restoring after the next reload, with -1 meaning none. moveToRow sets
	 * scrollRow, scrollToRow sets scrollColumn, and ReloadTask resets both.
	 */
	int scrollColumn = -1;
	int scrollRow = -1;
	/**
	 * Thread time of the latest refreshKeepPosition; the delayed runnable clears scrolling only
	 * while it still matches.
	 */
	long scrollStartTime = -1;

	/**
	 * top gets a fresh view id; attach and OnUpdateView find the list in the host layout by it.
	 */
	public FixHeaderPanel(GridView gridView) {
		page = gridView;
		this.top = ShapeDrawables.nextViewId();
	}

	/**
	 * Refuses empty commands; any other command refreshes the adapter and is accepted.
	 */
	@Override
	public boolean acceptsKey(String command) {
		if(StringUtil.isEmptyString(command)) {
			return false;
		}
		adapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * Saves the vertical scroll, stops a fling and rebuilds without a content refresh. It then
	 * keeps scrolling set for 500 ms, so moveToRow calls in that window go through ScrollTask.
	 */
	@Override
	public void refreshKeepPosition() {

		scrolling = true;
		savedScrollY = listView.getActualScrollY();
		listView.cancelFling();
		scrollStartTime = SystemClock.currentThreadTimeMillis();
		rebuildRows(false);
		Handler h = new Handler();
		// Clears the scrolling flag unless another refresh started in the meantime.
		h.postDelayed(new Runnable() {
			long startTime;
			@Override
			public void run() {
				if(scrollStartTime == startTime) {
					scrolling = false;
				}
			}
			// Captures the time at posting, because scrollStartTime may be overwritten by a later
			// refresh before run.
			public Runnable withStartTime(long startTime) {
				this.startTime = startTime;
				return this;
			}}.withStartTime(scrollStartTime), 500);
	}

	/**
	 * Counts fields with row and column -1 from the selected row onward. At count col it scrolls
	 * so that cell's left edge relative to the page sits right of the header width cachedSizes[0],
	 * keeping the vertical scroll. Example: a difference converting to 200 display pixels with a
	 * 50-pixel header gives px 150. A null row, or a col past the count, leaves the list unmoved.
	 */
	public void scrollToRow(int row, int col, int opts) {
		try {
		int headerLength = (int)((GridAdapter2)this.adapter).cachedSizes[0];
		scrollColumn = col;
		int j = page.getParentForm().getSelectedRow();
		int count = 0;
        for (; j < page.getParentForm().rows.size(); j = j + 1)
        {
            MacroBlock rec = page.getParentForm().getRow(j);
            if (rec == null)
            {
                return;
            }
            for (int z = 0; (z < rec.items.size()); z = z + 1)
            {
                Cell cell = rec.getItem(z);
                if (cell != null && (cell.getRow() == -1) && (cell.getCol() == -1))
                {
                    if (count == col)
                    {
                        int px = MyBuilderCoreView.toDisplay(cell.getBounds().getLeft() - page.getRectCopy().getLeft()) - headerLength;
                        listView.scrollTo(px, listView.getScrollY());
                        return;
                    }
                    ++ count;
                }
            }
        }
		} catch (Exception e) {
		}
	}

	@Override
	public void refreshChildren() {
		if(this.adapter == null)
			return;
		((GridAdapter2)adapter).resetState();
		adapter.notifyDataSetChanged();
	}

	@Override
	public View getContainerView() {
		return this.listView;
	}

	/**
	 * Returns at once while CEditWnd.painting is set, as it is during DataGridView.drawContent.
	 */
	@Override
	public void restoreScroll() {
		if(CEditWnd.painting)
			return;
		if(listView == null)
			return;
		try {
			listView.restorePosition(page.currentRow);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds rows from the current records with the existing columnIndexes, without running the
	 * script or remapping fields. It gives them to the adapter and restores page.currentRow. An
	 * exception while copying keeps the rows built so far.
	 */
	@Override
	public void reloadRowsFromModel() {
		if(CEditWnd.painting)
			return;
		RunTable runTable = page.getRunTable();
		rows.removeAllElements();
		rowIndexes = new ArrayList();
		try {
		for (int i = 0; i < runTable.records.getCount(); i++) {
			Vector row = new Vector();
			TextStyle rcdata = (TextStyle) runTable.records.getAt(i);
			for (Integer colIndex : (Vector<Integer>) columnIndexes) {
				row.addElement(rcdata.primaryList.getAt(colIndex));
			}
			if (row.size() > 0) {
				row.addElement(new VData("IS_SUM" + rcdata.isSummaryRow()));
			}
			rows.addElement(row);
			rowIndexes.add(i);
		}
		} catch (Exception e) {
			
		}
		GridAdapter2 gridAdapter = (GridAdapter2)adapter;
		gridAdapter.setRows(rows);
		listView.restorePosition(page.currentRow);
	}

	@Override
	public int getScrollOffset() {
		return listView.getScrollOffsetX();
	}

	@Override
	public int computeScrollY() {
		return listView.getScrollOffsetY();
	}

	/**
	 * Runs once: the list gets the panel's id and an adapter over rows. The page background is
	 * cleared when hasFlagOne is set and drawn from the page otherwise.
	 */
	@Override
	public void createList() {
		if(listView == null) {
			listView = new HeaderListView(page.getEditWnd().context);
			AccessibilityUtils.DisableAccessibility(listView);
			listView.bindHost(page);
			if (page.sizeInfo.hasFlagOne())
				ShapeDrawables.clearBackground(page, listView);
			else
				((View) listView).setBackgroundDrawable(ShapeDrawables
						.createBackground(page));
			listView.setId(this.top);
			listView.setContentDescription(page.getQueryText() + " FixHeaderList");
			adapter = new GridAdapter2(page.getEditWnd().context, page, rows);
			listView.setAdapter(adapter);

		}
	}

	/**
	 * Removes the list from the edit window's top layer and from the host layout; errors are
	 * logged through D.err.
	 */
	@Override
	public void OnRemoveView() {
		if (page != null && listView != null) {
			try {
				page.getEditWnd().RemoveTopView(listView,
						page.getTopLayer());
				if (page.getHostLayout() != null) {
					page.getHostLayout().removeView(listView);
				}
			} catch (Exception e) {
				D.err(e);
			}
		}

	}

	/**
	 * Moves an already attached list to the page's current display rectangle, relative to the
	 * display origin, and passes the new height as a hint; errors go to D.err.
	 */
	@Override
	public void OnUpdateView() {
		if (page != null && listView != null) {
			Rect rect = MyBuilderCoreView.toDisplay(page.getRectCopy())
					.getRect();

			try {
				if (page.getParentControl() != null) {
					page.getParentControl().getPeerHeight();
				} else {
					@SuppressWarnings("unused")
					float scrollY = page.getEditWnd().scrollY;
				}

				// Repositions only a list that is already attached. Unlike attach, no window
				// scroll is added.
				if (page.getHostLayout().findViewById(top) == null) {
				} else {
					Point2 origin = page.getDisplaySize();
					page.getHostLayout().updateViewLayout(
							listView,
							new AbsoluteLayout.LayoutParams(rect.width(),
									rect.height(), rect.left - origin.posX,
									rect.top - origin.posY));
					listView.setHeightHint(rect.height());
				}
			} catch (Exception e) {
				D.err(e);
			}
		}

	}

	@Override
	public boolean applyProperty(String property, VData data) {
		// The first character is dropped and the name ends at the first dot, so "$Swip.on" gives
		// "Swip". An empty property throws.
		int pos = property.indexOf(".");
		String name = property.substring(1);
		if(pos > 0)
			name = property.substring(1, property.indexOf("."));
		// Only Swip, in any letter case, is handled: it sets the inherited visible flag from the
		// boolean and reports the property as applied.
		if(name.equalsIgnoreCase("Swip")) {
			super.visible = data.getM_b();
			return true;
		}
		return false;
	}
}
