/*
 * Stand-in for androidx.swiperefreshlayout.widget.SwipeRefreshLayout (AndroidX library, not
 * served by Maven Central): holds one child; when the child is scrolled to its top and the user
 * pulls down past a threshold, it calls the refresh listener and shows a ring in the first colour
 * of its scheme until setRefreshing(false).
 */
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeRefreshLayout extends ViewGroup
{
	public interface OnRefreshListener
	{
		void onRefresh();
	}

	private OnRefreshListener mListener;
	private boolean mRefreshing;
	private float mDownY;
	private boolean mBeingDragged;
	private final int mTouchSlop;
	private final float mTriggerDistance;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwipeRefreshLayout(Context context)
	{
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTriggerDistance = 64 * context.getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		mPaint.setColor(Color.BLACK);
		setWillNotDraw(false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) { mListener = listener; }

	public void setColorSchemeResources(int... colorResIds)
	{
		if (colorResIds.length > 0)
			mPaint.setColor(getContext().getColor(colorResIds[0]));
	}

	public void setColorSchemeColors(int... colors)
	{
		if (colors.length > 0)
			mPaint.setColor(colors[0]);
	}

	public boolean isRefreshing() { return mRefreshing; }

	public void setRefreshing(boolean refreshing)
	{
		mRefreshing = refreshing;
		invalidate();
	}

	private View getTarget() { return getChildCount() > 0 ? getChildAt(0) : null; }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View target = getTarget();
		if (target != null)
			target.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		View target = getTarget();
		if (target != null)
			target.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + target.getMeasuredWidth(), getPaddingTop() + target.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		View target = getTarget();
		if (!isEnabled() || mRefreshing || target == null || target.canScrollVertically(-1))
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - mDownY > mTouchSlop)
				mBeingDragged = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (!isEnabled() || mRefreshing)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
			mBeingDragged = false;
			if (ev.getY() - mDownY > mTriggerDistance) {
				setRefreshing(true);
				if (mListener != null)
					mListener.onRefresh();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			return true;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (mRefreshing) {
			float r = mTriggerDistance / 4;
			canvas.drawCircle(getWidth() / 2f, mTriggerDistance / 2, r, mPaint);
		}
	}
}
