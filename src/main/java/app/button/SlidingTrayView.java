package app.button;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calralix.core.jcore.jnative.panel.Side;

import app.grid.FileView;

/**
 * A tray that slides its content in and out beside a handle. The slide direction is the
 * panel's: 1 content left of the handle (opens to the right), 2 content right of the handle
 * (opens to the left), 3 content above the handle (opens downwards), 4 content below the handle
 * (opens upwards; a tray without a handle image uses 4 too). When closed only the handle shows.
 * A tap on the handle toggles the tray.
 */
public class SlidingTrayView extends ViewGroup {
	static final int SLIDE_DURATION = 300;

	PictureButton handle;
	View content;
	int direction;
	FileView host;
	int handleOffset = 0;
	Side handlePosition = Side.LEFT;
	boolean opened = false;
	/** 0 closed .. 1 open; the layout places the content by it. */
	float progress = 0f;
	ValueAnimator animator = null;

	public SlidingTrayView(Context context, PictureButton handle, View content, int direction, FileView host) {
		super(context);
		this.handle = handle;
		this.content = content;
		this.direction = direction;
		this.host = host;
		addView(content);
		addView(handle);
		handle.setTouchDelegate(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					toggle();
				return true;
			}
		});
	}

	/**
	 * Moves the handle along its edge, in pixels from the side set by setHandlePosition.
	 */
	public void setHandleOffset(int px) {
		handleOffset = px;
		requestLayout();
	}

	public void setHandlePosition(Side side) {
		handlePosition = side;
		requestLayout();
	}

	public boolean isOpened() {
		return opened;
	}

	public void openNow() {
		stopSlide();
		opened = true;
		progress = 1f;
		requestLayout();
		invalidate();
	}

	public void closeNow() {
		stopSlide();
		opened = false;
		progress = 0f;
		requestLayout();
		invalidate();
	}

	public void slideOpen() {
		opened = true;
		slideTo(1f);
	}

	public void slideClose() {
		opened = false;
		slideTo(0f);
	}

	public void toggle() {
		if (opened)
			slideClose();
		else
			slideOpen();
	}

	void stopSlide() {
		if (animator != null) {
			animator.removeAllListeners();
			animator.cancel();
			animator = null;
		}
	}

	void slideTo(final float target) {
		stopSlide();
		animator = ValueAnimator.ofFloat(progress, target);
		animator.setDuration((long) (SLIDE_DURATION * Math.abs(target - progress)));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				requestLayout();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				progress = target;
				requestLayout();
				invalidate();
			}
		});
		animator.start();
	}

	boolean isHorizontal() {
		return direction == 1 || direction == 2;
	}

	int handleWidth() {
		return handle.normalBitmap != null ? handle.normalBitmap.getWidth() : 0;
	}

	int handleHeight() {
		return handle.normalBitmap != null ? handle.normalBitmap.getHeight() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int contentWidth = isHorizontal() ? Math.max(0, width - handleWidth()) : width;
		int contentHeight = isHorizontal() ? height : Math.max(0, height - handleHeight());
		content.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
		handle.measure(MeasureSpec.makeMeasureSpec(handleWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(handleHeight(), MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	/**
	 * The handle's place along its edge: the offset counts from the start for LEFT/TOP, from the
	 * end for RIGHT/BOTTOM, and from the centre for CENTER.
	 */
	int handleStart(int edgeLength, int handleLength) {
		if (handlePosition == Side.RIGHT || handlePosition == Side.BOTTOM)
			return edgeLength - handleLength - handleOffset;
		if (handlePosition == Side.CENTER)
			return (edgeLength - handleLength) / 2 + handleOffset;
		return handleOffset;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int hw = handleWidth();
		int hh = handleHeight();
		if (isHorizontal()) {
			int cw = Math.max(0, width - hw);
			int y = handleStart(height, hh);
			if (direction == 1) {
				int shift = (int) (-cw * (1f - progress));
				content.layout(shift, 0, shift + cw, height);
				handle.layout(shift + cw, y, shift + cw + hw, y + hh);
			} else {
				int shift = (int) (cw * (1f - progress));
				handle.layout(shift, y, shift + hw, y + hh);
				content.layout(shift + hw, 0, shift + hw + cw, height);
			}
		} else {
			int ch = Math.max(0, height - hh);
			int x = handleStart(width, hw);
			if (direction == 3) {
				int shift = (int) (-ch * (1f - progress));
				content.layout(0, shift, width, shift + ch);
				handle.layout(x, shift + ch, x + hw, shift + ch + hh);
			} else {
				int shift = (int) (ch * (1f - progress));
				handle.layout(x, shift, x + hw, shift + hh);
				content.layout(0, shift + hh, width, shift + hh + ch);
			}
		}
	}
}
