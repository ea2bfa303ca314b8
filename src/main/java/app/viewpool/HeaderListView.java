package app.viewpool;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import app.adapter.ItemAdapter;
import app.grid.GridView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Table whose header row (row -1) stays at the top and whose header column (column -1) stays at
 * the left while the body scrolls both ways. The adapter gives the row heights, the column widths
 * (getHeaderType), the number of columns (getHeaderCount), the view type of each cell
 * (getItemOffset) and the cell views. Only the cells in view exist; cells that leave the view are
 * kept a type for reuse.
 */
public class HeaderListView extends ViewGroup {
	private ItemAdapter adapter;
	private GridView host;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			refreshContent();
		}

		@Override
		public void onInvalidated() {
			refreshContent();
		}
	};

	private int[] widths = new int[0];
	private int[] heights = new int[0];
	private int headerWidth;
	private int headerHeight;
	private int heightHint = 0;

	private final IdentityHashMap cellOf = new IdentityHashMap();
	private List[] recycled = new List[0];

	private boolean selectionEnabled = true;
	private int selectedRow = -1;

	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minimumVelocity;
	private final int maximumVelocity;
	private float downX;
	private float downY;
	private int downScrollX;
	private int downScrollY;
	private boolean dragging = false;

	public HeaderListView(Context context) {
		super(context);
		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		setWillNotDraw(false);
	}

	public void bindHost(GridView host) {
		this.host = host;
	}

	public void setAdapter(ItemAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		refreshContent();
	}

	public ItemAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Drops every cell view and builds the table again from the adapter.
	 */
	public void refreshContent() {
		removeAllViewsInLayout();
		cellOf.clear();
		readSizes();
		scrollTo(getScrollX(), getScrollY());
		requestLayout();
		invalidate();
	}

	private void readSizes() {
		if (adapter == null) {
			widths = new int[0];
			heights = new int[0];
			headerWidth = headerHeight = 0;
			recycled = new List[0];
			return;
		}
		int columns = Math.max(0, adapter.getHeaderCount());
		int rows = Math.max(0, adapter.getRowCount());
		headerWidth = columns > 0 ? adapter.getHeaderType(-1) : 0;
		headerHeight = columns > 0 ? adapter.getRowHeight(-1) : 0;
		widths = new int[columns];
		for (int c = 0; c < columns; c++)
			widths[c] = adapter.getHeaderType(c);
		heights = new int[rows];
		for (int r = 0; r < rows; r++)
			heights[r] = adapter.getRowHeight(r);
		int types = Math.max(0, adapter.getViewTypeCount());
		recycled = new List[types];
		for (int t = 0; t < types; t++)
			recycled[t] = new ArrayList();
	}

	private int contentWidth() {
		int w = headerWidth;
		for (int c = 0; c < widths.length; c++)
			w += widths[c];
		return w;
	}

	private int contentHeight() {
		int h = headerHeight;
		for (int r = 0; r < heights.length; r++)
			h += heights[r];
		return h;
	}

	private int maxScrollX() {
		return Math.max(0, contentWidth() - getWidth());
	}

	private int maxScrollY() {
		return Math.max(0, contentHeight() - getHeight());
	}

	private int rowTop(int row) {
		int top = headerHeight;
		for (int r = 0; r < row && r < heights.length; r++)
			top += heights[r];
		return top;
	}

	private int columnLeft(int column) {
		int left = headerWidth;
		for (int c = 0; c < column && c < widths.length; c++)
			left += widths[c];
		return left;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), Math.max(0, Math.min(y, maxScrollY())));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		layoutCells();
	}

	public int getScrollOffsetX() {
		return getScrollX();
	}

	public int getScrollOffsetY() {
		return getScrollY();
	}

	public int getActualScrollY() {
		return getScrollY();
	}

	public int getScrollPosition() {
		return getScrollY();
	}

	/**
	 * True when the whole row lies below the header row and inside the view.
	 */
	public boolean isRowVisible(int row) {
		if (row < 0 || row >= heights.length)
			return false;
		int top = rowTop(row);
		return top >= getScrollY() + headerHeight && top + heights[row] <= getScrollY() + getHeight();
	}

	/**
	 * Scrolls the row up to just below the header row unless it is in view already.
	 */
	public void restorePosition(int row) {
		if (row < 0 || row >= heights.length || isRowVisible(row))
			return;
		scrollTo(getScrollX(), rowTop(row) - headerHeight);
	}

	/**
	 * Brings the cell into view; -1 for the row or the column leaves that direction as it is.
	 */
	public void restoreCell(int row, int column) {
		if (row >= 0)
			restorePosition(row);
		if (column >= 0 && column < widths.length)
			scrollTo(columnLeft(column) - headerWidth, getScrollY());
	}

	public void cancelFling() {
		if (!scroller.isFinished())
			scroller.forceFinished(true);
	}

	/**
	 * Ends a fling or a drag under way.
	 */
	public void clearState() {
		cancelFling();
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * The height to take before the parent gives one.
	 */
	public void setHeightHint(int height) {
		if (heightHint != height) {
			heightHint = height;
			requestLayout();
		}
	}

	public void setSelectionEnabled(boolean enabled) {
		selectionEnabled = enabled;
		markSelection();
	}

	public void setSelectionRow(int row) {
		selectedRow = row;
		markSelection();
	}

	private void markSelection() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int[] cell = (int[]) cellOf.get(child);
			if (cell != null)
				child.setSelected(selectionEnabled && cell[0] >= 0 && cell[0] == selectedRow);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? contentWidth() : MeasureSpec.getSize(widthMeasureSpec);
		int height;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
			height = heightHint > 0 ? heightHint : contentHeight();
		else
			height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed)
			scrollTo(getScrollX(), getScrollY());
		layoutCells();
	}

	/**
	 * Puts the cells in view in place: the body first, then the header row, the header column and
	 * the corner, so the fixed parts are drawn over the body. Positions are in content
	 * coordinates; the fixed parts are moved along with the scroll so that they stay in place.
	 */
	private void layoutCells() {
		if (adapter == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Every cell goes back to its type's pool and is taken out again below, so a cell that is
		// still in view gets its own view back.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			int[] cell = (int[]) cellOf.remove(child);
			if (cell != null && cell[2] >= 0 && cell[2] < recycled.length)
				recycled[cell[2]].add(child);
		}
		removeAllViewsInLayout();
		if (recycled.length == 0)
			return;

		int sx = getScrollX();
		int sy = getScrollY();
		int firstRow = -1, lastRow = -2;
		int top = headerHeight;
		for (int row = 0; row < heights.length; row++) {
			int bottom = top + heights[row];
			if (bottom > sy + headerHeight && top < sy + getHeight()) {
				if (firstRow < 0)
					firstRow = row;
				lastRow = row;
			}
			top = bottom;
		}
		int firstColumn = -1, lastColumn = -2;
		int left = headerWidth;
		for (int column = 0; column < widths.length; column++) {
			int right = left + widths[column];
			if (right > sx + headerWidth && left < sx + getWidth()) {
				if (firstColumn < 0)
					firstColumn = column;
				lastColumn = column;
			}
			left = right;
		}

		if (firstRow >= 0 && firstColumn >= 0) {
			int y = rowTop(firstRow);
			for (int row = firstRow; row <= lastRow; row++) {
				int x = columnLeft(firstColumn);
				for (int column = firstColumn; column <= lastColumn; column++) {
					addCell(row, column, x, y, widths[column], heights[row]);
					x += widths[column];
				}
				y += heights[row];
			}
		}
		if (firstColumn >= 0 && headerHeight > 0) {
			int x = columnLeft(firstColumn);
			for (int column = firstColumn; column <= lastColumn; column++) {
				addCell(-1, column, x, sy, widths[column], headerHeight);
				x += widths[column];
			}
		}
		if (firstRow >= 0 && headerWidth > 0) {
			int y = rowTop(firstRow);
			for (int row = firstRow; row <= lastRow; row++) {
				addCell(row, -1, sx, y, headerWidth, heights[row]);
				y += heights[row];
			}
		}
		if (headerWidth > 0 && headerHeight > 0)
			addCell(-1, -1, sx, sy, headerWidth, headerHeight);

		for (int t = 0; t < recycled.length; t++) {
			// Views not taken again are out of view now; a pool keeps a few of them.
			List pool = recycled[t];
			while (pool.size() > 8)
				pool.remove(pool.size() - 1);
		}
		markSelection();
	}

	private void addCell(int row, int column, int x, int y, int width, int height) {
		int type = adapter.getItemOffset(row, column);
		View convertView = null;
		if (type >= 0 && type < recycled.length && !recycled[type].isEmpty())
			convertView = (View) recycled[type].remove(recycled[type].size() - 1);
		View view = adapter.getView(row, column, convertView, this);
		if (view == null)
			return;
		cellOf.put(view, new int[]{row, column, type});
		LayoutParams params = view.getLayoutParams();
		if (params == null)
			params = new LayoutParams(width, height);
		addViewInLayout(view, -1, params, true);
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		view.layout(x, y, x + width, y + height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	private void startTouch(MotionEvent ev) {
		cancelFling();
		downX = ev.getX();
		downY = ev.getY();
		downScrollX = getScrollX();
		downScrollY = getScrollY();
		dragging = false;
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		else
			velocityTracker.clear();
		velocityTracker.addMovement(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			velocityTracker.addMovement(ev);
			scrollTo(downScrollX - (int) (ev.getX() - downX), downScrollY - (int) (ev.getY() - downY));
			return true;
		case MotionEvent.ACTION_UP:
			velocityTracker.addMovement(ev);
			velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
			int vx = (int) velocityTracker.getXVelocity();
			int vy = (int) velocityTracker.getYVelocity();
			if (Math.abs(vx) > minimumVelocity || Math.abs(vy) > minimumVelocity) {
				scroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, maxScrollX(), 0, maxScrollY());
				postInvalidateOnAnimation();
			}
			clearTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			clearTouch();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void clearTouch() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}
}
