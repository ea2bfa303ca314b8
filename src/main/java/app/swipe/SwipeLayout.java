package app.swipe;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A row that can be dragged sideways. Its children are laid out in a line by their gravity: the
 * center child (gravity 0) fills the row, the left child (-1) sits just left of it and the right
 * child (1) just right of it. Dragging right uncovers up to the left pane width, dragging left up
 * to the right pane width; on release the row settles open when dragged past half of the pane,
 * otherwise closed. The offset of each list position is kept in the widths array given to
 * setWidths, so a recycled row shows the offset of the position it shows now.
 */
public class SwipeLayout extends ViewGroup {

	public interface OnSwipeListener {
		void onSwipeStart(SwipeLayout layout, boolean leftToRight);

		void onSwipeOpened(SwipeLayout layout, boolean leftToRight);

		void onSwipeEnd(SwipeLayout layout, boolean leftToRight);

		void onSwipeClosed(SwipeLayout layout, boolean leftToRight);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/** -1 left, 0 center, 1 right. */
		public int gravity;

		public LayoutParams(int width, int height, int gravity) {
			super(width, height);
			this.gravity = gravity;
		}
	}

	private final boolean leftSwipeEnabled;
	private final boolean rightSwipeEnabled;
	private final int touchSlop;
	private int leftPaneWidth;
	private int rightPaneWidth;
	private int centerWidth;
	private int offset = 0;
	private int position = -1;
	private int[] widths;
	private OnSwipeListener listener;
	private float downX;
	private float downY;
	private int downOffset;
	private boolean dragging = false;

	public SwipeLayout(Context context, boolean leftSwipeEnabled, boolean rightSwipeEnabled) {
		super(context);
		this.leftSwipeEnabled = leftSwipeEnabled;
		this.rightSwipeEnabled = rightSwipeEnabled;
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * @param leftWidth how far the row opens to the right, uncovering the left child
	 * @param rightWidth how far the row opens to the left, uncovering the right child
	 * @param centerWidth width of the center child
	 */
	public void setPaneWidths(int leftWidth, int rightWidth, int centerWidth) {
		this.leftPaneWidth = Math.max(0, leftWidth);
		this.rightPaneWidth = Math.max(0, rightWidth);
		this.centerWidth = centerWidth;
		requestLayout();
	}

	/**
	 * The row now shows this list position; its offset is read from and kept in
	 * widths[position].
	 */
	public void setWidths(int position, int[] widths) {
		this.position = position;
		this.widths = widths;
		int stored = (widths != null && position >= 0 && position < widths.length) ? widths[position] : 0;
		setOffset(stored);
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		this.listener = listener;
	}

	public void close() {
		boolean wasOpen = offset != 0;
		boolean leftToRight = offset > 0;
		setOffset(0);
		if (wasOpen && listener != null)
			listener.onSwipeClosed(this, leftToRight);
	}

	public boolean isOpened() {
		return offset != 0;
	}

	private void setOffset(int value) {
		int min = rightSwipeEnabled ? -rightPaneWidth : 0;
		int max = leftSwipeEnabled ? leftPaneWidth : 0;
		offset = Math.max(min, Math.min(max, value));
		if (widths != null && position >= 0 && position < widths.length)
			widths[position] = offset;
		requestLayout();
		invalidate();
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, 0);
	}

	private static int gravityOf(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		return lp instanceof LayoutParams ? ((LayoutParams) lp).gravity : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int width = getDefaultSize(Math.max(centerWidth, getSuggestedMinimumWidth()), widthMeasureSpec);
		int height = resolveSize(Math.max(maxHeight, getSuggestedMinimumHeight()), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left;
			int gravity = gravityOf(child);
			if (gravity < 0)
				left = offset - w;
			else if (gravity > 0)
				left = offset + width;
			else
				left = offset;
			child.layout(left, 0, left + w, h);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downOffset = offset;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startDragIfNeeded(ev))
				return true;
			break;
		}
		return false;
	}

	private boolean startDragIfNeeded(MotionEvent ev) {
		if (dragging)
			return true;
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			dragging = true;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			if (listener != null)
				listener.onSwipeStart(this, dx > 0);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downOffset = offset;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (startDragIfNeeded(ev))
				setOffset(downOffset + (int) (ev.getX() - downX));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				boolean leftToRight = ev.getX() - downX > 0;
				if (listener != null)
					listener.onSwipeEnd(this, leftToRight);
				settle();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void settle() {
		if (offset > 0 && offset * 2 >= leftPaneWidth && leftPaneWidth > 0) {
			setOffset(leftPaneWidth);
			if (listener != null)
				listener.onSwipeOpened(this, true);
		} else if (offset < 0 && -offset * 2 >= rightPaneWidth && rightPaneWidth > 0) {
			setOffset(-rightPaneWidth);
			if (listener != null)
				listener.onSwipeOpened(this, false);
		} else {
			close();
		}
	}
}
