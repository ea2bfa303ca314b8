/*
 * This is an accessibility service, plus static helpers that the editor calls to turn hover
 * gestures into focus changes. Every helper first checks the IsAccessibilityApp flag and then the
 * system AccessibilityManager. When a hover exit lands near its enter point, it is treated as a
 * tap: AcsbSelector.SetDrawRect picks the target, and the touch can be forwarded to a FileView.
 * The ResetFocus overloads move focus to a host view twice, once at once and once 200 ms later.
 * The service part sets its own configuration on connect and records when a focus event arrives
 * from its own package.
 */
package com.calralix.ext.app.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;

import app.tabs.Cell;

import app.common.Point2;

import app.grid.ControlBase;
import app.grid.FileView;

import app.grid2.GridOverlay;

import java.util.List;

public class AccessibilityUtils extends AccessibilityService
{
    // ItemList와 Form의 View ID값 설정
	public static final String JEditWndView = "editWndView";
	public static final String EditWndLayout = "editwndLayout";
	public static final String TopScrollView = "scrollView";
	public static final String TopLayout = "topLayout";
	static boolean startInit;
    /**
     * Holds the point of the last accepted hover exit in content coordinates, so the vertical
     * scroll is already added; it starts at (-1,-1).
     */
    public static Point p = new Point(-1, -1);
	// 접근성 앱 여부
	public static boolean IsAccessibilityApp = false;

    // 최근 호버 시작 좌표
	static Point2 lastEvtPoint = new Point2();

	// 접근성 사용 여부
	public static boolean IsAccesibilityEnable() {
		if (!IsAccessibilityApp)
			return false;
		// Any exception, such as CEditWnd.thisWnd not being set, is reported as disabled.
		try {
			return IsAccesibilityEnable(CEditWnd.thisWnd.activity);
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * The background step only sleeps 200 ms, so onPostExecute resends the focus event and
	 * requestFocus on the UI thread after that delay.
	 */
	static class FocusAsyncTask extends AsyncTask<String, String, Void> {

		public FocusAsyncTask(View view) {
			this.view = view;
		}

		View view;

		@Override
		protected Void doInBackground(String... params) {
            SystemClock.sleep(200);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            // 접근성 포커스 설정
			view.requestFocus();

        }
	}

	/**
	 * Does nothing when Is() is false or the cell has no view; otherwise focuses now and again
	 * after the FocusAsyncTask delay.
	 */
	public static void ResetFocus(Cell contexts) {
		if (!Is())
			return;
		if (contexts.cellView != null) {
			contexts.cellView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
			contexts.cellView.requestFocus();
			new FocusAsyncTask(contexts.cellView).execute("");
		}

	}
	
	// 호버 이벤트 처리
	public static void onHoverEvent(MotionEvent e) {
		if (!Is())
			return;
		// With no FileView, the hit is only selected and no touch is forwarded.
		onHoverEvent(e, null);
	}

	public static void onHoverEvent(MotionEvent e, FileView undoFocus) {
		if (!Is())
			return;
		switch (e.getAction()) {
		case MotionEvent.ACTION_HOVER_MOVE:
			break;
		case MotionEvent.ACTION_HOVER_ENTER:

			lastEvtPoint.set((int)e.getX(), (int)e.getY());
			break;
		case MotionEvent.ACTION_HOVER_EXIT:

			// A -1 coordinate, set by the rejection branch below, means no start point is held, so
			// this exit is ignored.
			if (lastEvtPoint.getX() == -1 || lastEvtPoint.getY() == -1)
				return;
			// The gesture counts as a tap only if it moved less than 7 × touchSlop on both axes;
			// with touchSlop 8 the limit is 56, so enter (100,200) then exit (140,230) is
			// accepted, but exit (100,300) is not.
			if (Math.abs(lastEvtPoint.getX() - e.getX()) < GridOverlay.touchSlop * 7
					&& Math.abs(lastEvtPoint.getY() - e.getY()) < GridOverlay.touchSlop * 7) {
                // 오차 범위 내에 있는지 판단 (스크롤 이벤트 되었는지 판별)
                // 현재 스크롤 위치를 반영한 좌표 설정
				p.x = (int) e.getX();
				// Adds the top scroll view's offset so y is in content space rather than
				// on-screen.
				p.y = (int) e.getY() + CEditWnd.thisWnd.topScrollView.getScrollY();
				// For a FileView target, the point is shifted by that view's display bounds before
				// the hit test.
				Rect bounds = undoFocus != null ? MyBuilderCoreView.toDisplay(undoFocus.getBounds()).getRect() : null;
				if (bounds != null) {

					p.x += bounds.left;
					p.y += bounds.top;

					// The routing state is set only around the dispatch below and cleared right
					// after it.
					undoFocus.forwardingTouch = true;

					CEditWnd.thisWnd.longPressState = 1;
					CEditWnd.thisWnd.activePopup = undoFocus;

					AcsbSelector.SetDrawRect(p.x, p.y, 0);
					CEditWnd.thisWnd.dispatchTouchEvent(e);
					CEditWnd.thisWnd.longPressState = 0;

					undoFocus.forwardingTouch = false;
				} else {
					AcsbSelector.SetDrawRect(p.x, p.y, 0);
				}
				// Invalidates the watermark layer so the updated selection is redrawn.
				if (CEditWnd.thisWnd != null && CEditWnd.thisWnd.coreView != null) {
					CEditWnd.thisWnd.coreView.InvalidateWaterMarkLayer();
				}
			} else {
				// A larger move counts as a scroll: the start point is cleared and the drawn focus
				// is reset.
				lastEvtPoint.set(-1, -1);
                // 포커싱 초기 값 설정
				AcsbSelector.ResetDrawRect();

			}

			break;
		}
	}

	// 접근성 대상에서 제외
	public static void DisableAccessibility(View control) {
		if (control != null) {
			control.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
	}

	/**
	 * Same immediate-then-delayed focus as the Cell overload, applied to the control's hostView.
	 */
	public static void ResetFocus(ControlBase con) {
		if (!Is())
			return;
		if (con.hostView != null) {
			con.hostView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
			con.hostView.requestFocus();
			new FocusAsyncTask(con.hostView).execute("");
		}

	}

	/**
	 * ctx must be non-null; the result is the system's overall accessibility switch.
	 */
	public static boolean IsAccesibilityEnable(Activity ctx) {
		if (!IsAccessibilityApp)
			return false;
		Object targetService = ctx.getSystemService(ACCESSIBILITY_SERVICE);
		AccessibilityManager mAccessibilityManager = (AccessibilityManager) targetService;

		return mAccessibilityManager.isEnabled();
	}

	/**
	 * Uses MyBuilderCoreView.activity rather than the edit window; a null activity gives false.
	 */
	public static boolean Is() {
		if (!IsAccessibilityApp)
			return false;
		if (MyBuilderCoreView.activity == null)
			return false;
		return IsAccesibilityEnable(MyBuilderCoreView.activity);
	}

	// 최초 접근성 사용 체크
	public static boolean IsNotReady() {
		// Returns true only when both accessibility and touch exploration are on.
		if (!IsAccessibilityApp)
			return false;
		if (MyBuilderCoreView.activity == null)
			return false;
		AccessibilityManager accessibilityManager = (AccessibilityManager) MyBuilderCoreView.activity
				.getSystemService(Context.ACCESSIBILITY_SERVICE);
		if (!accessibilityManager.isEnabled() || !accessibilityManager.isTouchExplorationEnabled())
			return false;
		return true;
	}

	/**
	 * Returns false only when accessibility and touch exploration are on but no enabled
	 * spoken-feedback service belongs to this app's package; with accessibility off it returns
	 * true.
	 */
	public static boolean init(Activity ctx) {
		AccessibilityManager accessibilityManager = (AccessibilityManager) ctx
				.getSystemService(Context.ACCESSIBILITY_SERVICE);
		if (accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {

			List<AccessibilityServiceInfo> listServices = accessibilityManager
					.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
			boolean found = false;
			for (int i = 0; i < listServices.size(); i++) {
				if (listServices.get(i).getResolveInfo().serviceInfo.packageName
						.equals(ctx.getApplication().getPackageName())) {
					found = true;
					break;
				}
			}
			if (!found)
				return false;

		}
		return true;

	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		try {
			// Only events from this service's own package go on to the type check.
			if (event == null || event.getPackageName() == null
					|| !event.getPackageName().equals(getPackageName()))
				return;
		} catch (Exception ex) {

		}
		try {
			if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
				// Records that an accessibility-focus event from this package has been seen.
				startInit = true;
			}

		} catch (Exception ex) {

		}
	}

	@Override
	public void onInterrupt() {
		D.w("===================== OnInterrupt");

	}

	@Override
	public void onServiceConnected() {
		Log.e("-", "===================== ------------ServiceConnected------------");
		// Limits the service to one package and all event types, with spoken feedback, a 100 ms
		// notification timeout and a fixed flag set.
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();

		info.packageNames = new String[] { "kr.co.lorsanix.sss" };

		info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;

		info.notificationTimeout = 100;

		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;

		info.flags = 545;

		setServiceInfo(info);

	}

} // end of class
