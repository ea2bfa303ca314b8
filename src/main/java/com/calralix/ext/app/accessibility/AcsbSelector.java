package com.calralix.ext.app.accessibility;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsoluteLayout;

import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.core.object.CObjList;
import com.calralix.core.util.CObArray;
import com.calralix.ext.app.accessibility.listview.Form;
import com.calralix.ext.app.accessibility.listview.Grid;
import com.calralix.ext.app.accessibility.listview.GridAdapter;

import app.tabs.Cell;

import app.common.Point2;

import app.grid.ControlBase;
import app.grid.GridView;
import app.grid.ItemList;
import app.grid.MenuPanel;
import app.grid.FileView;

import app.query.MacroScript;

import app.grid2.EditWindow;

import java.util.Vector;

// 새로운 포커스를 설정할 타겟을 선택하는 클래스
/**
 * The Class AcsbSelector.
 */ 
public class AcsbSelector {
	
	/** The draw rect. */
	public static Rect drawRect = new Rect(); 
	
	/** The last obj. */
	public static ControlBase lastObj = null;
	
	/** The is native draw. */
	public static boolean isNativeDraw = false;

	/** The last point. */
	private static int LAST_POINT = -1;


	/** The pos. */
	static int pos = 0;

	// 가시화 여부 설정 (false이면 해당뷰 감춤)
	/**
	 * Sets the show.
	 *
	 * @param visible the new show
	 */
	public static void SetShow(Cell Contexts, boolean visible) {
		// INVISIBLE rather than GONE, so the view keeps its layout slot.
		if (Contexts.cellView != null) {
			Contexts.cellView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	/**
	 * Sets the show.
	 *
	 * @param con the con
	 * @param f the f
	 */
	public static void SetShow(ControlBase con, int f) {
		// Across all pages, shows host views whose tabIndex equals f and hides those with another
		// tabIndex. Controls with tabIndex -1 are left as they are. Type 81 controls also apply
		// the rule to each entry in fileViews.
		ItemList pageList = con.getEditWnd().GetPageList();
		for (int i = 0; i < pageList.getCount(); i++) {
			for (ControlBase pcon : (Iterable<ControlBase>) pageList.getItem(i).getChildren()) {
				if (pcon.tabIndex == f) {
					if (pcon.hostView != null)
						pcon.hostView.setVisibility(View.VISIBLE);
				} 
				else if(pcon.tabIndex > -1) {
					if (pcon.hostView != null)
						pcon.hostView.setVisibility(View.INVISIBLE);
				}
				
				if (pcon.getTypeCode() == 81) {
					CObArray fileViews = ((FileView) pcon).fileViews;
					for (int k = 0; k < fileViews.getCount(); k++) {
						ControlBase child = (ControlBase) fileViews.getAt(k);
						if (child.tabIndex == f) {
							if (child.hostView != null)
								child.hostView.setVisibility(View.VISIBLE); 
						} else if(child.tabIndex > -1) {
							if (child.hostView != null)
								child.hostView.setVisibility(View.INVISIBLE);
						}
					}
				} 
			}
		}

	}

	// 최하위 객체 타입에 따른 가시화 설정
	/**
	 * Sets the show.
	 *
	 * @param con the con
	 * @param visible the new show
	 */
	public static void SetShow(ControlBase con, boolean visible) {
		// For type 81 the children in fileViews are toggled, not the control's own hostView.
		if (con.getTypeCode() == 81) {
			CObArray fileViews = ((FileView) con).fileViews;
			for (int i = 0; i < fileViews.getCount(); i++) {
				ControlBase child = (ControlBase) fileViews.getAt(i);
				if (child.hostView != null)
					child.hostView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			}
		} else {
			if (con.hostView != null)
				con.hostView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}

	}

	// 컨트롤 포커스 추가 (보여질 View)
	/**
	 * Adds the fake view.
	 *
	 * @param ctx the ctx
	 * @param objList the obj list
	 * @param reset the reset
	 */
	public static void AddFakeView(Activity ctx, CObjList objList, boolean reset) {
		// Runs only while touch exploration is on. Without reset, pos continues from the previous
		// call, so new views are placed after the earlier ones.
		if (!AccessibilityUtils.IsNotReady())
			return;

		if (reset) pos = 0;
		
		if (reset) {
			lastObj = null; 
			AcsbPaint.tabPos = new Point2();
			EditWindow thisWnd = CEditWnd.thisWnd;
			if (thisWnd != null && thisWnd.coreView != null) {
				thisWnd.coreView.InvalidateWaterMarkLayer();
			}
		}

		for (int i = 0; i < objList.size(); i++) {
			ControlBase con = (ControlBase) objList.getAt(i);
			
	        // Skip 항목은 제외
			if (con.getTypeCode() == 81
					|| con.getTypeCode() == 79
					|| con.getTypeCode() == 54
					|| con.getTypeCode() == 59 || con.getTypeCode() == 47
					|| (con.getTypeCode() >= 20
							&& con.getTypeCode() <= 37))
				continue;

			android.view.View view = null;
			if (con.getTypeCode() == 75 //
					&& ((GridView) con).isDesignMode()) {
				final Grid v = new Grid(ctx, con);
				view = v;
				v.setAdapter(new GridAdapter(v, con, ((GridView) con).collectCheckedIds()));
			} else if (con.getTypeCode() == 57) {
				final Grid v = new Grid(ctx, con);
				view = v;
				v.setAdapter(new GridAdapter(v, con, new Vector<>()));
			} else {
				view = new Form(ctx, con);
			} 
			
			// hostView must be assigned before bindHostView is called.
			con.hostView = view;
			con.bindHostView();
			// The screen reader announces the control's extra text.
			view.setContentDescription(con.getExtraText());
			view.setFocusable(true); 
			view.setId(987600000);
			
            // 가시화설정 (Focus설정)
			if (con.getParentControl() != null && !con.getParentControl().isPeerReady())
				view.setVisibility(View.INVISIBLE);
			
			if (con.getTypeCode() == 75 //
					&& ((GridView) con).isDesignMode()) {
                // Add View (새 뷰 추가)
				CEditWnd.thisWnd.editWndLayout.addView(view,
						new AbsoluteLayout.LayoutParams(10, 200, 1, pos));

			} else if (con.getTypeCode() == 57) {
				CEditWnd.thisWnd.editWndLayout.addView(view,
						new AbsoluteLayout.LayoutParams(10, 200, 1, pos));
				
			} else {
				CEditWnd.thisWnd.editWndLayout.addView(view,
						new AbsoluteLayout.LayoutParams(10, 100, 1, pos));
			}
			
			pos++;
		}
		
	}


	/**
	 * Find from point.
	 *
	 * @param x the x
	 * @param y the y
	 * @param f the f
	 * @return the rect
	 */
	private static Rect FindFromPoint(final int x, final int y, final int f) {
		// x and y are display coordinates and are converted to model units for the search.
		Point2 point = new Point2(MyBuilderCoreView.fromDisplay(x), MyBuilderCoreView.fromDisplay(y));
		
		CObjList objectList = CEditWnd.thisWnd.GetObjList();

		// On a hit, this records lastObj and focuses the visible host view. It then sends
		// ACTION_DOWN at the raw point and returns the object's display rect.
		ControlBase obj = objectList.searchObject(point, 0, f);
		
		if (obj != null) {
			CObjList objList = CEditWnd.thisWnd.GetObjList();
			for( int n = 0 ; n < objList.size(); n++)
			{
				if(objList.getAt(n).equals(obj)) {
					// Keeps the index of the last list entry equal to obj.
					LAST_POINT = n;
				}
			}
			AcsbSelector.SetLastObj(obj);
			if (obj.hostView != null && obj.hostView.getVisibility() == View.VISIBLE) {
				obj.hostView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
				// Focus Call
				AccessibilityUtils.ResetFocus(obj);
			}
			Long timespan = SystemClock.uptimeMillis();
			// Only ACTION_DOWN is sent; no matching ACTION_UP follows.
			MotionEvent event = MotionEvent.obtain(
						timespan,
						SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, x, y, 
						0);
            
			CEditWnd.thisWnd.dispatchTouchEvent(event);
			return (MyBuilderCoreView.toDisplay(obj.layoutRect).getRect());
			
		}
		else
		{
			// The all -1 rect is read by OnDraw as "nothing focused".
			return new Rect(-1, -1, -1, -1);
		}

	}

	
	// 포커스 설정과 색상 표시 
	/**
	 * Focus object.
	 *
	 * @param obj the obj
	 */
	public static void FocusObject(final ControlBase obj) {
		// Sets drawRect and lastObj, repaints, then presses the centre of the object. Rect
		// (100,200)-(300,260) gives (200,230).
		if (CEditWnd.thisWnd.OnFocus(obj.getQueryText()))
			MacroScript.setQuietMode(true);
		AcsbSelector.drawRect  = MyBuilderCoreView.toDisplay(obj.layoutRect).getRect();
		
		EditWindow thisWnd = CEditWnd.thisWnd;
		if (thisWnd != null && thisWnd.coreView != null) {
			thisWnd.coreView.InvalidateWaterMarkLayer();
		}
		AcsbSelector.SetLastObj(obj);
		Long timespan = SystemClock.uptimeMillis();
		MotionEvent event = null;
		Long timespan2 = SystemClock.uptimeMillis();
		int x = AcsbSelector.drawRect.left + AcsbSelector.drawRect.width() / 2;
		int y = AcsbSelector.drawRect.top + AcsbSelector.drawRect.height() / 2;
		// A control inside a parent is reached through the parent with forwardingTouch set, which
		// is cleared after dispatch.
		if (obj.getParentControl() != null) {
			obj.getParentControl().forwardingTouch = true;
			thisWnd.longPressState = 1;
			thisWnd.activePopup = obj.getParentControl();

			event = MotionEvent.obtain(
					timespan,
					timespan2,
					MotionEvent.ACTION_DOWN, x, y, 
					0);
			CEditWnd.thisWnd.dispatchTouchEvent(event);

			CEditWnd.thisWnd.longPressState = 0;
			obj.getParentControl().forwardingTouch = false;
		} else {

			event = MotionEvent.obtain(
					timespan,
					timespan2,
					MotionEvent.ACTION_DOWN, x, y, 
					0);
			CEditWnd.thisWnd.dispatchTouchEvent(event);

		} 
	}



	// 사용하지 않는 경우 스킵
	/**
	 * Checks if is skip.
	 *
	 * @param obj the obj
	 * @return true, if is skip
	 */
	public static boolean IsSkip(ControlBase obj) {
		// Skipped when the control or its parent is not selected, when it is type 79, 54 or 59, or
		// when its extra text is "<SKIP>" in any letter case.
		if (!obj.isSelectedState())
			return true; // skip  
		else if (obj.getTypeCode() == 79
				|| obj.getTypeCode() == 54
				|| obj.getTypeCode() == 59)
			return true;
		
		if (obj.getParentControl() != null && !obj.getParentControl().isSelectedState())
			return true; // File contains
							// object skip
		else  if (obj.getExtraText() != null && obj.getExtraText().equalsIgnoreCase("<SKIP>"))
			return true; // Objects skip
		return false;

	} 

	/**
	 * Item click.
	 */
	public static void ItemClick() {
		// Sends a full DOWN then UP at the centre of drawRect; does nothing while no object is
		// selected.
		if (AcsbSelector.lastObj != null) {
			Long timespan = SystemClock.uptimeMillis(); 
			MotionEvent event = null;
			Long timespan2 = SystemClock.uptimeMillis();
			event = MotionEvent.obtain(
					timespan,
					timespan2,
					MotionEvent.ACTION_DOWN, AcsbSelector.drawRect.left + AcsbSelector.drawRect.width() / 2, AcsbSelector.drawRect.top + AcsbSelector.drawRect.height() / 2, 
					0);
			CEditWnd.thisWnd.dispatchTouchEvent(event);
			 
			timespan = SystemClock.uptimeMillis();
			timespan2 = SystemClock.uptimeMillis();
			event = MotionEvent.obtain(
					timespan,
					timespan2,
					MotionEvent.ACTION_UP, AcsbSelector.drawRect.left + AcsbSelector.drawRect.width() / 2, AcsbSelector.drawRect.top + AcsbSelector.drawRect.height() / 2, 
					0);
			CEditWnd.thisWnd.dispatchTouchEvent(event);

		}
	}
	
	// 재설정 처리 (기존 객체에서 새로운 객체까지에 대한 타겟설정정)
	/**
	 * Item select.
	 *
	 * @param obj the obj
	 * @param pos the pos
	 */
	public static void ItemSelect(ControlBase obj, Rect pos) {
		// Same press as FocusObject, but at the centre of pos. drawRect is not changed and nothing
		// is repainted.
		AcsbSelector.SetLastObj(obj);
		Long timespan = SystemClock.uptimeMillis();
		MotionEvent event = null;
		Long timespan2 = SystemClock.uptimeMillis();
		int x = pos.left + pos.width() / 2;
		int y = pos.top + pos.height() / 2;
		if (obj.getParentControl() != null) {
			obj.getParentControl().forwardingTouch = true;
			CEditWnd.thisWnd.longPressState = 1;
			CEditWnd.thisWnd.activePopup = obj.getParentControl();

			event = MotionEvent.obtain(
					timespan,
					timespan2,
					MotionEvent.ACTION_DOWN, x, y, 
					0);
			CEditWnd.thisWnd.dispatchTouchEvent(event);

			CEditWnd.thisWnd.longPressState = 0;
			obj.getParentControl().forwardingTouch = false;
		} else {

			event = MotionEvent.obtain(
					timespan,
					timespan2,
					MotionEvent.ACTION_DOWN, x, y, 
					0);
			CEditWnd.thisWnd.dispatchTouchEvent(event);

		} 
	} 

	/**
	 * Sets the last obj.
	 *
	 * @param obj the new last obj
	 */
	public static void SetLastObj(ControlBase obj) {
		// obj must be non-null once a previous object exists. On a change, the previous object is
		// paused. A previous menu panel or locked grid has its content hidden and shown again to
		// refresh it.
		MenuPanel menuPanel = null;
		GridView GridView = null;
		if (AcsbSelector.lastObj == null || !obj.equals(AcsbSelector.lastObj)) {

			if (AcsbSelector.lastObj != null) {
				AcsbSelector.lastObj.onPause();
				if (AcsbSelector.lastObj.getTypeCode() == 57) { 
					menuPanel = (MenuPanel) AcsbSelector.lastObj;
				} else if (AcsbSelector.lastObj.getTypeCode() == 75
						&& ((GridView) lastObj).isLocked2()) {
					GridView = (GridView) lastObj;
				} 
			}
		}
		AcsbSelector.lastObj = obj;
		if (menuPanel != null) {
			menuPanel.listener.view.setVisibility(View.GONE);
			menuPanel.listener.view.setVisibility(View.VISIBLE);
		} else if (GridView != null) {
			GridView.chartView.getContainerView().setVisibility(View.GONE);
			GridView.chartView.getContainerView().setVisibility(View.VISIBLE);
		} else {
			return;
		}

	}

	
	/**
	 * Run tts.
	 *
	 * @param text the text
	 */
	// 음성 안내
	public static void RunTTS(String text) {

		SystemUtil.RunTTS(MyBuilderCoreView.activity, text);

	}

	// Touch Event 캡처를 위한 Draw Rect 설정
	/**
	 * Sets the draw rect.
	 *
	 * @param x the x
	 * @param y the y
	 * @param f the f
	 */ 
	static void SetDrawRect(int x , int y, int f) {
		// Replaces the drawRect object itself; OnDraw reads the field on every draw and sees the
		// new one.
		drawRect = FindFromPoint(x, y, f);
	}

	// 인식된 객체가 없을 경우 포커스 초기화
	/**
	 * Reset draw rect.
	 */
	static void ResetDrawRect() {
		// Only right and bottom are set to -1; left and top keep their old values.
		drawRect.right = -1; 
		drawRect.bottom = -1; 
	}

	/**
	 * 탭바 위치를 tabPos에 설정 (이미 설정된 경우 무시)
	 */
	public static void SetTabPos(ControlBase tabPage) {
		// Runs only while tabPos still equals a default Point2. AddFakeView with reset installs a
		// new default, so the offset is computed again.
		if (!AcsbPaint.tabPos.isSameAs(new Point2())) return;
		
		ItemList pageList = tabPage.getEditWnd().GetPageList();
		for (int i = 0; i < pageList.getCount(); i++) {
			for (ControlBase pcon : (Iterable<ControlBase>) pageList.getItem(i).getChildren()) {
				
				if (pcon.getTypeCode() == 47) {

					// Stores the tab bar's top-left corner converted to display units.
					AcsbPaint.tabPos.set(MyBuilderCoreView.toDisplay(pcon.getRectCopy().getLeft()), MyBuilderCoreView.toDisplay(pcon.getRectCopy().getTop()));
					break;
				}
			}
		}
	}
	
} // end of class
