package app.draw;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;

import app.common.Point2;
import app.grid2.EditWindow;
import app.layout.RectBox;

import com.calralix.core.jcore.ResourceHelper;

/**
 * The window base of the form window (CEditWnd) and the owner window that controls are made for:
 * the window calls of a CWnd, done on the view.
 */
public abstract class Context2 extends EditWindow {

	/**
	 * The scroll view that holds the window; a child that scrolls by itself stops it from taking
	 * the touch events.
	 */
	public ViewGroup container;

	/** where the last touch was, on the screen (the cursor position of a touch screen) */
	int cursorX, cursorY;

	public Context2(ResourceHelper helper) {
		super(helper);
		container = GetTopScrollView();
	}

	/**
	 * True when wnd is the window that has the focus.
	 */
	public static boolean GetFocus(Context2 wnd) {
		return wnd != null && wnd.hasFocus();
	}

	/**
	 * True when the release point lies within the touch slop (8 dp) of the press point, so the two
	 * make one tap.
	 */
	public static boolean isSingleTouch(Point2 press, Point2 release) {
		if (press == null || release == null)
			return false;
		float slop = 8 * Resources.getSystem().getDisplayMetrics().density;
		return Math.abs(press.x - release.x) <= slop && Math.abs(press.y - release.y) <= slop;
	}

	/**
	 * A handle that is not 0 while the window exists.
	 */
	public long GetSafeHwnd() {
		return (System.identityHashCode(this) & 0xFFFFFFFFL) | 1L;
	}

	public boolean IsWindowVisible() {
		return isShown();
	}

	public void EnableWindow(boolean enable) {
		setEnabled(enable);
	}

	public void MoveWindow(RectBox rect) {
		MoveWindow(rect.getLeft(), rect.getTop(), rect.width(), rect.height(), true);
	}

	public void MoveWindow(int x, int y, int width, int height, boolean repaint) {
		if (getParent() instanceof AbsoluteLayout)
			setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
		else
			layout(x, y, x + width, y + height);
		if (repaint)
			invalidate();
	}

	public void SetFocus() {
		requestFocus();
	}

	/**
	 * Keeps the touch events with this window until the touch ends.
	 */
	public void SetCapture() {
		ViewParent parent = getParent();
		if (parent != null)
			parent.requestDisallowInterceptTouchEvent(true);
	}

	public void Invalidate(boolean erase) {
		invalidate();
	}

	public void InvalidateRect(RectBox rect, boolean erase) {
		if (rect == null)
			invalidate();
		else
			invalidate(new Rect(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom()));
	}

	/**
	 * Moves a point from window to screen coordinates.
	 */
	public void ClientToScreen(Point2 point) {
		int[] loc = new int[2];
		getLocationOnScreen(loc);
		point.x += loc[0];
		point.y += loc[1];
	}

	/**
	 * Moves a point from screen to window coordinates.
	 */
	public void ScreenToClient(Point2 point) {
		int[] loc = new int[2];
		getLocationOnScreen(loc);
		point.x -= loc[0];
		point.y -= loc[1];
	}

	/**
	 * The window's own area in pixels: (0, 0) to its width and height.
	 */
	public void GetClientRect(RectBox rect) {
		rect.setRect(new Rect(0, 0, getWidth(), getHeight()));
	}

	/**
	 * Redraws the window.
	 */
	public void UpdateWindow() {
		invalidate();
	}

	/**
	 * Stops the window timer (SetTimerEx keeps one timer; an interval of 0 cancels it).
	 */
	public void KillTimer(int id) {
		SetTimerEx(id, 0);
	}

	/**
	 * The window's bounds on the screen.
	 */
	public void GetWindowRect(RectBox rect) {
		int[] loc = new int[2];
		getLocationOnScreen(loc);
		rect.setRect(new Rect(loc[0], loc[1], loc[0] + getWidth(), loc[1] + getHeight()));
	}

	/**
	 * The cursor position on the screen: where the window was last touched.
	 */
	public void GetCursorPos(Point2 point) {
		point.x = cursorX;
		point.y = cursorY;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		cursorX = (int) event.getRawX();
		cursorY = (int) event.getRawY();
		return super.dispatchTouchEvent(event);
	}

	/**
	 * A key was pressed; the base window does nothing with it.
	 */
	public void OnKeyDown(int key, int ch, int flags) {
	}

	/**
	 * A notification from a child window; the base window handles none and returns 0.
	 */
	public long OnNotifyMessage(int id, long param) {
		return 0;
	}

	/**
	 * True when the screen point lies on the visible part of wnd.
	 */
	public boolean WindowFromPoint(Point2 point, Context2 wnd) {
		Rect visible = new Rect();
		if (wnd == null || !wnd.getGlobalVisibleRect(visible))
			return false;
		return visible.contains(point.x, point.y);
	}

	/**
	 * The window has moved to (x, y); the base has nothing to do.
	 */
	public void OnMove(int x, int y) {
	}

	/**
	 * The window got a new size; gives the width and height it takes.
	 */
	public int[] OnSize(int width, int height, int mode) {
		return new int[] { width, height };
	}
}
