/*
 * Draws a green stroke frame around the control that AcsbSelector last selected. DrawRect outlines
 * a rectangle it is given, 14 px wide, but only for a control matching lastObj while native
 * drawing is on. OnDraw outlines AcsbSelector.drawRect, 7 px wide, shifted by the tab bar offset
 * and by the scroll position.
 */
package com.calralix.ext.app.accessibility;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;

import app.common.Point2;

import app.grid.GridView;
import app.grid.ControlBase;

import app.grid2.EditWindow;

/**
 * The Class AcsbPaint.
 */
public class AcsbPaint {
	
	/** The Constant FOCUS_COLOR. */
	final static int FOCUS_COLOR = 0xFF00FF00;
	
	/**
	 * The display offset of the tab bar; an all-zero value means unset, and only then does
	 * SetTabPos fill it.
	 */
	public static Point2 tabPos = new Point2();

	/**
	 * Draw rect.
	 *
	 * @param canvas the canvas
	 * @param rect the rect
	 * @param obj the obj
	 */
	public static void DrawRect(Canvas canvas, Rect rect, ControlBase obj)
	{
		// Draws only when accessibility is enabled.
		if (!AccessibilityUtils.IsAccesibilityEnable())
			return;

		if(IsNativePaint(obj)) 
		{
			canvas.save();
			Paint mPaint = new Paint();
			
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(FOCUS_COLOR);
			mPaint.setStrokeWidth(14);
			canvas.drawRect(new Rect(rect.left, rect.top, rect.right, rect.bottom), mPaint);
			canvas.restore();
		}
	}
	
	/**
	 * Checks if is native paint.
	 *
	 * @param obj the obj
	 * @return true, if is native paint
	 */
	private static boolean IsNativePaint(ControlBase obj) 
	{
		// obj must share lastObj's query text; after that, only type 57, or type 75 with
		// isLocked2, qualifies.
		if(AcsbSelector.lastObj == null )return false;
		if(!AcsbSelector.isNativeDraw )return false;
		if(obj.getQueryText() != AcsbSelector.lastObj.getQueryText()) return false;
		
		if(AcsbSelector.lastObj.getTypeCode() == 57) return true;
		if(AcsbSelector.lastObj.getTypeCode() == 75) {
			GridView pobj = (GridView)AcsbSelector.lastObj;
			return pobj.isLocked2();
		}
		return false;
	}

	/**
	 * On draw.
	 *
	 * @param canvas the canvas
	 * @param obj the obj
	 */
	public static void OnDraw(Canvas canvas, ControlBase obj) 
	{
		if (!AccessibilityUtils.Is()) return; 
		
		ControlBase lastObj =  AcsbSelector.lastObj;
		// Copied so the tab offsets below don't alter the shared drawRect.
		Rect  drawRect = new Rect(AcsbSelector.drawRect);
		if (lastObj == null) return;
		
		if(lastObj.tabIndex > -1) AcsbSelector.SetTabPos(lastObj);
		
		// Right and bottom both at -1 is the cleared marker from ResetDrawRect, so nothing is
		// drawn.
		if(drawRect.right == -1 && drawRect.bottom == -1)return;
		 
		canvas.save();
		Paint mPaint = new Paint(); 
		EditWindow thisWnd =  CEditWnd.thisWnd;
		// Starts from the scroll offset; a design-mode grid also clips to its own display rect and
		// adds its page count.
		int tabH = thisWnd.topScrollView.getScrollY();
		if (lastObj.getTypeCode() == 75) {
			GridView o = (GridView)lastObj;
			if (o.isDesignMode()) {
				Rect rc = MyBuilderCoreView.toDisplay(lastObj.getRectCopy()).getRect();
				canvas.clipRect(rc);
				tabH += o.getPageCount();
			}
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(FOCUS_COLOR);
		mPaint.setStrokeWidth(7);
			
		// Example: drawRect (10,20,110,70), tabPos (0,96) and scroll 50 give a frame at
		// (10,66,110,116).
		if( lastObj.tabIndex > -1 || (lastObj.getParentControl() != null && lastObj.getParentControl().tabIndex > -1) ){
			drawRect.left += tabPos.x;
			drawRect.top += tabPos.y;
			drawRect.right += tabPos.x;
			drawRect.bottom += tabPos.y;
		} 
		canvas.drawRect(new Rect(drawRect.left, drawRect.top - tabH, drawRect.right, drawRect.bottom - tabH), mPaint);
		canvas.restore();
	}
} // end of class
