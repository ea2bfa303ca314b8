/*
 * Draws one half of a grid row, either the fixed part or the part that scrolls, from rows that the
 * host grid lays out. It also maps a tap to the record and cell name under it. update decides how
 * rows load. While gridAdapter.layoutDirty is set, it stores the rows and starts a LoadTask
 * registered under taskKey in headerPendingViews, first cancelling any task for another index.
 * Otherwise loadRows fills groups and items at once. Every load runs between chartView.markBusy
 * and clearBusy on the host. onDraw paints the loaded rows, or a pending bitmap or solid fill
 * until they arrive.
 */
package app.grid2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;

import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.util.ColorUtil;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.VData;
import com.calralix.ext.app.accessibility.AccessibilityUtils;

import app.common.Point2;
import app.draw.CanvasDrawer;
import app.grid.GridView;
import app.query.ColorTable;
import app.tabs.Cell;
import app.tabs.MacroBlock;

import java.util.Vector;

/**
 * Draws one side of a grid row. Fixed views stay put, others shift left by offsetX. Rows load
 * synchronously, or in a LoadTask while gridAdapter.layoutDirty is set.
 */
public class DataGridView extends ListCellView {
	/**
	 * True for the frozen part: drawContent does not shift it by offsetX, drawPlaceholder takes
	 * its bitmap from leftPendingViews, and the flag goes to host.loadRows and setPendingKey.
	 */
	boolean fixed = false;

	/**
	 * When set, hit-testing scans host.changedRows and drawing uses cachedRows as given, instead
	 * of the loaded items.
	 */
	boolean selectionMode = false;
	
	/**
	 * Key for this view's LoadTask in gridAdapter.headerPendingViews. update looks up, cancels and
	 * replaces the task under it, and a finishing task removes it.
	 */
	public int taskKey = -1;

	public int cellKey = -1;

	Bitmap cachedBitmap = null;

	/**
	 * Copy of the rows last passed to update or loadRows. Its last element carries the IS_SUM
	 * marker that LoadTask reads, and selection-mode drawing reads it directly.
	 */
	public Vector cachedRows = null;

	/**
	 * Shared adapter that holds itemCache, the pending bitmaps and tasks, and the leftViews and
	 * rightViews maps that LoadTask uses to reach both halves.
	 */
	GridAdapter2 gridAdapter = null;
	/**
	 * Set to this by the constructor; LoadTask reaches the view through it and skips all work
	 * while it is null.
	 */
	DataGridView selfView = null;
	@Override
	public void invalidate() {
		super.invalidate();
	}

	/**
	 * Holds the three arrays from host.loadRows: index 0 becomes groups, index 1 the left items
	 * and index 2 the right items. LoadTask also stores the view id string in key.
	 */
	public class CachedRows {
		public CObArray normalRows = new CObArray();
		public CObArray leftRows = new CObArray();
		public CObArray rightRows = new CObArray();
		public String key = null;
	}

	/**
	 * Returns a Vector of the record and the hit cell's name, or null when nothing is hit. Only
	 * cells whose row and column are both -1 are tested. In selection mode the record is the
	 * changedRows entry itself, and a null entry ends the search with null. Otherwise the cell
	 * comes from items and the record is found by name in host.rows, so the first element may be
	 * null.
	 */
	@Override
	public Vector findSelectedItem(Point2 point2) {
		Vector ret = new Vector();

		if (selectionMode) {
			CObArray rows = host.changedRows;
			MacroBlock rec;
			for (int i = 0; i < rows.size(); i++) {
				rec = (MacroBlock) rows.getAt(i);
				if (rec == null)
					return null;
				for (int k = 0; k < rec.items.size(); k++) {
					Cell it = rec.getItem(k);
					if (it == null)
						continue;
					if (it.getRow() != -1)
						continue;
					if (it.getCol() != -1)
						continue;
					if (it.getBounds().containsPoint(point2)) {
						ret.addElement(rec);
						ret.addElement(it.getName());
						return ret;
					}
				}
				
			}
		} else {
			if (items != null) {
				Cell it;
				// Reports this view's side and selectedIndex to the adapter before scanning, even
				// when no cell turns out to be hit.
				notifyHost();
				for (int i = 0; i < items.size(); i++) {
					it = (Cell) items.getAt(i);
					if (it == null)
						continue;
					if (it.getRow() != -1)
						continue;
					if (it.getCol() != -1)
						continue;
					if (it.getBounds().containsPoint(point2)) {
						MacroBlock match = null;
						// The first matching record from firstRow wins. match stays null when no
						// record has the name.
						for(int j = host.firstRow; j < host.sourceGrid.rowCount; j++) {
							MacroBlock rec = (MacroBlock) host.rows.getAt(j);
							// A null slot stops the search early.
							if (rec == null)
								break;
							for(int k = 0; k< rec.items.size(); k++) {
								if(it.getName().equalsIgnoreCase(rec.getItem(k).getName())) {
									match = rec;
									break;
								}
							}
							if (match != null)
								break;
						}
						ret.addElement(match);
						ret.addElement(it.getName());
						return ret;
					}
				}
			}
		}
		return null;

	}

	void notifyHost() {
		gridAdapter.setPendingKey(fixed, selectedIndex);
	}

	/**
	 * Background load for one index. The constructor captures the target index (viewId), the side
	 * (index, where -1 means left) and this view's id as key. doInBackground runs only if the view
	 * still shows viewId. It checks again after host.loadRows and before posting invalidates, so a
	 * task overtaken by update or cancel drops its result.
	 */
	public class LoadTask extends AsyncTask<String, Void, Void> {
		boolean cancelled = false;
		
		final int viewId;
		final int index;
		final String key;
		public int getViewId() {
			return viewId;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			if(selfView != null && selfView.selectedIndex == viewId) {
				CObArray[] list = null;
				try {
					selfView.host.chartView.markBusy();
					// selectedIndex here is the view's live field, which update may change while
					// this runs; the checks after this call compare it with viewId.
					list = selfView.host.loadRows(selfView.cachedRows, selectedIndex, selfView, fixed, true);
					if(selectedIndex != this.viewId || cancelled)
						return null;

					CachedRows rws = new CachedRows();
					rws.normalRows = list[0];
					rws.leftRows = list[1];
					rws.rightRows = list[2];
					rws.key = key;
					selfView.groups = rws.normalRows;
					// index -1 takes the left items and any other value the right items, matching
					// the side argument that update passed.
					selfView.items = index != -1 ? rws.rightRows : rws.leftRows;
					try {
						isSummary = false;
						// The last cached row is a VData string built as "IS_SUM" plus a boolean,
						// so only "IS_SUMtrue" marks a summary. An empty cachedRows or another
						// element type lands in the empty catch and leaves isSummary false.
						VData sVal = (VData)selfView.cachedRows.elementAt(selfView.cachedRows.size() - 1);
						if (sVal.getM_str().startsWith("IS_SUM")) {
							if (sVal.getM_str().startsWith("IS_SUM" + true)) {
								isSummary = true;
							}
						}
					} catch (Exception e) {
					}
					// The paired views are found by this view's id string; the right one gets the
					// same groups with the right items and the summary flag.
					DataGridView rightView = (DataGridView)selfView.gridAdapter.rightViews.get(key);
					if(rightView != null) {
						rightView.groups = rws.normalRows;
						rightView.items = rws.rightRows;
						rightView.isSummary = isSummary;
					}
					gridAdapter.headerPendingViews.remove(taskKey);
					View leftView = (View) selfView.gridAdapter.leftViews.get(key);
					if(selectedIndex != this.viewId || cancelled)
						return null;
					if(rightView != null) {
						// postInvalidate, because this runs off the main thread.
						rightView.postInvalidate();
					}
					if(leftView != null) {
						leftView.postInvalidate();
					}
				} finally {
					// In finally, so chartView leaves the busy state after an early return or an
					// exception from loadRows as well.
					selfView.host.chartView.clearBusy();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancelled = true;
		}
		
		public LoadTask(
				int viewId, int index) {
			super();
			this.viewId = viewId;
			this.index = index;
			// The id as a string, e.g. id 12 gives "12", used to look up leftViews and rightViews.
			key = "" + selfView.getId();

		}
	}

	/**
	 * Synchronous load. An itemCache entry for this index is used once and then removed. Without
	 * one, host.loadRows builds the arrays and the result is cached for the next call with the
	 * same index. side -1 picks the left items and any other value the right. isSummary is then
	 * recomputed from the last argRows element, as in LoadTask.
	 */
	public void loadRows(Vector argRows, int selectionIndex, int side) {
		cachedRows = new Vector(argRows);
		selectedIndex = selectionIndex;
		try {
			host.chartView.markBusy();
			CachedRows rws = (CachedRows) gridAdapter.itemCache.get(selectedIndex);
			if(rws == null) {
				CObArray[] list = host.loadRows(argRows, selectedIndex, this, fixed, true);
				rws = new CachedRows();
				rws.normalRows = list[0];
				rws.leftRows = list[1];
				rws.rightRows = list[2];
				gridAdapter.itemCache.put(selectedIndex, rws);
				this.groups = rws.normalRows;
				this.items = side == -1 ? rws.leftRows: rws.rightRows;
			} else {
				this.groups = rws.normalRows;
				this.items = side == -1 ? rws.leftRows : rws.rightRows;
				gridAdapter.itemCache.remove(Integer.valueOf(selectedIndex));
			}
			try {
				isSummary = false;
				VData sVal = (VData)argRows.elementAt(argRows.size() - 1);
				if (sVal.getM_str().startsWith("IS_SUM")) {
					if (sVal.getM_str().startsWith("IS_SUM" + true)) {
						isSummary = true;
					}
				}
			} catch (Exception e) {
			}
		} finally {
			host.chartView.clearBusy();
		}
	}

	/**
	 * Collects the cells whose row and column are -1 from each changed row, stopping at a null
	 * row, and relays them out. It then measures from the first cell's left to the last cell's
	 * right and converts the result to display units. With one cell its width is used, and with
	 * none the width is 0. Example: first left 10 and last right 250 give w 240 before conversion.
	 */
	public static float measureContentWidth(GridView chartView) {
		CObArray cells = new CObArray();
		Vector argRows = new Vector();
		MacroBlock rec;
		CObArray rows = chartView.changedRows;
		Vector rowCells;
		for (int i = 0; i < rows.size(); i++) {
			rowCells = new Vector();
			rec = (MacroBlock) rows.getAt(i);
			if (rec == null)
				break;
			for (int z = 0; z < rec.items.size(); z++) {
				Cell it = rec.getItem(z);
				if (it == null)
					continue;
				if (it.getRow() != -1)
					continue;
				if (it.getCol() != -1)
					continue;
				rowCells.add(it);
				cells.add(it);
			}
			argRows.add(rowCells);
		}
		chartView.relayoutRowItems(argRows);

		int w = 0;
		if(cells.size() > 1) {
			w = ((Cell)cells.getAt(cells.size() - 1)).getBounds().getRight()
					- ((Cell)cells.getAt(0)).getBounds().getLeft();
		} else if(cells.size() == 1) {
			Cell it = (Cell)cells.getAt(cells.size() - 1);
			w = it.getWidth();
		}
		return MyBuilderCoreView.toDisplayExact(w);
	}

	/**
	 * Turning the mode on relays out the host's changed rows through measureContentWidth before
	 * selection-mode drawing reads them.
	 */
	public void setSelectionMode(boolean value) {
		this.selectionMode = value;
		if(value) {
			measureContentWidth(host);
		}
	}

	/**
	 * Shifts the canvas left by offsetX unless fixed, then draws cachedRows in selection mode or
	 * the loaded items otherwise. CEditWnd.painting stays set meanwhile; FixHeaderPanel's
	 * restoreScroll and reloadRowsFromModel return early while it is set.
	 */
	private void drawContent(Canvas canvas) {
		canvas.save();
		if (!fixed) {
			canvas.translate(-this.offsetX, 0);
		}
		
		CanvasDrawer dr = new CanvasDrawer(canvas);
		try {
			CEditWnd.painting = true;
			host.applyColor();
			if(selectionMode) {
				host.applyToRowVector(dr, this.cachedRows, fixed);	
			} else {
				if (items != null) {
					host.applyToRows(dr, selectedIndex, items, this.isSummary, this.fixed);
				}
			}
			host.getEditWnd().RealizePalette();
		} finally {
			CEditWnd.painting = false;
		}
		canvas.restore();
	}
	
	/**
	 * Used before items load. It draws the adapter's pending bitmap for this side and index if one
	 * exists and is not recycled. Otherwise, or on any exception, it fills the view with the
	 * host's primary color.
	 */
	private void drawPlaceholder(Canvas canvas) {
		Bitmap bm = null;

		bm = (Bitmap) (fixed ? gridAdapter.leftPendingViews.get(selectedIndex) : gridAdapter.rightPendingViews.get(selectedIndex));
		
		if(bm != null) {
			try {
				if(!bm.isRecycled()) {
					// Turns on anti-aliasing and bitmap filtering for the snapshot.
					canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
							Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					canvas.drawBitmap(bm, 0, 0, new Paint());
					return;
				}
				
			} catch (Exception e) {
			}
		}
		Paint paint = new Paint();
		Rect bounds = new Rect(0, 0, this.getWidth(), this.getHeight());
		int color = ColorUtil
				.cachedHexToColorDefaultAlpha(ColorTable.resolveColor(host.sizeInfo.primaryColor), host.sizeInfo.hasFlagOne());
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawRect(bounds, paint);
	}
		
	
	/**
	 * A null items, as set by update on an index change, shows the placeholder instead.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(selectionMode || items != null) {
			drawContent(canvas);
		} else {
			drawPlaceholder(canvas);
		}
	}

	public void update(Vector argRows, int selIx, int side) {
		if (gridAdapter.layoutDirty) {
			// Old items are dropped only when the index changes, so a reload of the same index
			// keeps showing the previous rows until the task replaces them.
			if(this.selectedIndex != selIx) {
				this.items = null;
			}
			this.cachedRows = new Vector(argRows);
			this.selectedIndex = selIx;
			cachedBitmap = null;
			LoadTask tA = (LoadTask) gridAdapter.headerPendingViews.get(taskKey);
			// A task already pending for the same index is left to finish, and no new one starts.
			if(tA != null && tA.getViewId() == selIx) {
				return;
			}
			if(tA != null) {
				tA.cancel(true);
			}
			// side is passed as the task's index, where -1 selects the left items.
			AsyncTask task = new LoadTask(selIx, side);
			task.execute(new String[]{""});
			gridAdapter.headerPendingViews.put(taskKey, task);
		} else {
			this.loadRows(argRows, selIx, side);
		}

	}

	/**
	 * selectedIndex starts at -1, so the first update with any other index counts as an index
	 * change. Accessibility is turned off for the view.
	 */
	public DataGridView(Context context, GridView host, int offsetX,
			boolean argFixed, GridAdapter2 gridAdapter) {
		super(context, host, ListCellView.hasCheckedItem(host), null);
		this.host = host;
		this.contentWidth = host.chartView.scrollX;
		this.contentHeight = host.chartView.scrollY;
		this.offsetX = offsetX;
		this.fixed = argFixed;
		this.gridAdapter = gridAdapter;
		selectedIndex = -1;
		this.selfView = this;
		AccessibilityUtils.DisableAccessibility(this);
	}

	/**
	 * Horizontal shift that drawContent applies to views that are not fixed.
	 */
	int offsetX;
}
