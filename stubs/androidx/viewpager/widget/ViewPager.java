/*
 * Stand-in for androidx.viewpager.widget.ViewPager (AndroidX viewpager library, not served by
 * Maven Central): shows one page of its adapter at a time, each page as wide as the pager, and
 * moves to the next or previous page when the user drags past a quarter of its width. Pages
 * within the offscreen limit of the current one are kept.
 */
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup
{
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	private static final Interpolator sInterpolator = new Interpolator() {
		public float getInterpolation(float t)
		{
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	public interface OnPageChangeListener
	{
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
		void onPageSelected(int position);
		void onPageScrollStateChanged(int state);
	}

	public static class SimpleOnPageChangeListener implements OnPageChangeListener
	{
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
		public void onPageSelected(int position) { }
		public void onPageScrollStateChanged(int state) { }
	}

	private static class ItemInfo
	{
		Object object;
		int position;
	}

	private Scroller mScroller;
	private PagerAdapter mAdapter;
	private final List<ItemInfo> mItems = new ArrayList<ItemInfo>();
	private final List<OnPageChangeListener> mListeners = new ArrayList<OnPageChangeListener>();
	private OnPageChangeListener mOnPageChangeListener;
	private int mCurItem;
	private int mOffscreenPageLimit = 1;
	private float mDownX;
	private int mDownScrollX;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged()
		{
			dataSetChanged();
		}
	};

	public ViewPager(Context context)
	{
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScroller = new Scroller(context, sInterpolator);
	}

	public void setAdapter(PagerAdapter adapter)
	{
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
			for (ItemInfo ii : mItems)
				mAdapter.destroyItem(this, ii.position, ii.object);
			mItems.clear();
		}
		mAdapter = adapter;
		mCurItem = 0;
		scrollTo(0, 0);
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
			populate();
		}
		requestLayout();
	}

	public PagerAdapter getAdapter() { return mAdapter; }

	public void setOnPageChangeListener(OnPageChangeListener listener) { mOnPageChangeListener = listener; }

	public void addOnPageChangeListener(OnPageChangeListener listener) { mListeners.add(listener); }

	public void removeOnPageChangeListener(OnPageChangeListener listener) { mListeners.remove(listener); }

	public int getOffscreenPageLimit() { return mOffscreenPageLimit; }

	public void setOffscreenPageLimit(int limit)
	{
		mOffscreenPageLimit = Math.max(1, limit);
		populate();
	}

	public int getCurrentItem() { return mCurItem; }

	public void setCurrentItem(int item) { setCurrentItem(item, true); }

	public void setCurrentItem(int item, boolean smoothScroll)
	{
		if (mAdapter == null || mAdapter.getCount() <= 0)
			return;
		item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		boolean changed = item != mCurItem;
		mCurItem = item;
		populate();
		int destX = item * getClientWidth();
		if (smoothScroll && getWidth() > 0) {
			mScroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0);
			dispatchScrollState(SCROLL_STATE_SETTLING);
			postInvalidateOnAnimation();
		} else {
			mScroller.abortAnimation();
			scrollTo(destX, 0);
		}
		if (changed) {
			if (mOnPageChangeListener != null)
				mOnPageChangeListener.onPageSelected(item);
			for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(mListeners))
				l.onPageSelected(item);
		}
	}

	private int getClientWidth() { return getMeasuredWidth() - getPaddingLeft() - getPaddingRight(); }

	private void dispatchScrollState(int state)
	{
		if (mOnPageChangeListener != null)
			mOnPageChangeListener.onPageScrollStateChanged(state);
		for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(mListeners))
			l.onPageScrollStateChanged(state);
	}

	private void dataSetChanged()
	{
		for (int i = mItems.size() - 1; i >= 0; i--) {
			ItemInfo ii = mItems.get(i);
			int newPos = mAdapter.getItemPosition(ii.object);
			if (newPos == PagerAdapter.POSITION_UNCHANGED)
				continue;
			mItems.remove(i);
			if (newPos == PagerAdapter.POSITION_NONE)
				mAdapter.destroyItem(this, ii.position, ii.object);
			else
				ii.position = newPos;
			if (newPos >= 0)
				mItems.add(ii);
		}
		if (mCurItem >= mAdapter.getCount())
			mCurItem = Math.max(0, mAdapter.getCount() - 1);
		populate();
		requestLayout();
	}

	private ItemInfo infoForPosition(int position)
	{
		for (ItemInfo ii : mItems)
			if (ii.position == position)
				return ii;
		return null;
	}

	private ItemInfo infoForChild(View child)
	{
		for (ItemInfo ii : mItems)
			if (mAdapter.isViewFromObject(child, ii.object))
				return ii;
		return null;
	}

	void populate()
	{
		if (mAdapter == null)
			return;
		int count = mAdapter.getCount();
		int start = Math.max(0, mCurItem - mOffscreenPageLimit);
		int end = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
		for (int i = mItems.size() - 1; i >= 0; i--) {
			ItemInfo ii = mItems.get(i);
			if (ii.position < start || ii.position > end) {
				mItems.remove(i);
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
		}
		for (int pos = start; pos <= end; pos++) {
			if (infoForPosition(pos) == null) {
				ItemInfo ii = new ItemInfo();
				ii.position = pos;
				ii.object = mAdapter.instantiateItem(this, pos);
				mItems.add(ii);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE)
				child.measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = getClientWidth();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo ii = mAdapter == null ? null : infoForChild(child);
			if (ii == null || child.getVisibility() == GONE)
				continue;
			int left = getPaddingLeft() + ii.position * width;
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
		}
		if (mScroller.isFinished())
			scrollTo(mCurItem * width, 0);
	}

	@Override
	public void computeScroll()
	{
		if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidateOnAnimation();
			if (mScroller.isFinished())
				dispatchScrollState(SCROLL_STATE_IDLE);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		int width = getClientWidth();
		if (width <= 0)
			return;
		int position = l / width;
		int offsetPixels = l - position * width;
		if (mOnPageChangeListener != null)
			mOnPageChangeListener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
		for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(mListeners))
			listener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownScrollX = getScrollX();
			mDragging = false;
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > getWidth() / 20f) {
			mDragging = true;
			dispatchScrollState(SCROLL_STATE_DRAGGING);
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (mAdapter == null || mAdapter.getCount() == 0)
			return false;
		int width = getClientWidth();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownScrollX = getScrollX();
			mScroller.abortAnimation();
			return true;
		case MotionEvent.ACTION_MOVE:
			int x = mDownScrollX - (int) (ev.getX() - mDownX);
			scrollTo(Math.max(0, Math.min(x, (mAdapter.getCount() - 1) * width)), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dx = ev.getX() - mDownX;
			int target = mCurItem;
			if (dx < -width / 4f)
				target++;
			else if (dx > width / 4f)
				target--;
			mDragging = false;
			setCurrentItem(target, true);
			return true;
		}
		return false;
	}
}
