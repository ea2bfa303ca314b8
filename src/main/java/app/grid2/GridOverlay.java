/*
 * Hosts a grid model's on-screen view and turns raw touches on it into calls on the model and its
 * edit window. Each instance wraps one of two concrete views, chosen once in the constructor from
 * the model's record count, and nearly every method dispatches on that mode. The static attach,
 * update and ensure helpers create the overlay, place it in the model's host layout at the model's
 * bounds minus the display scroll offset, and restore the saved row or scroll position.
 * handleTouch and handleEditTouch share the down, move and up state fields with the two gesture
 * detectors, so a long press fired by a detector suppresses the tap or long press that ACTION_UP
 * would otherwise send.
 */
package app.grid2;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import app.common.Point2;
import app.drawable.ShapeDrawables;
import app.grid.ControlBase;
import app.grid.GridView;
import app.layout.RectBox;
import app.overlay.OverlayHandler;
import app.tabs.Cell;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.ui.EditWndKeyboard;
import com.calralix.ext.app.accessibility.AccessibilityUtils;

public class GridOverlay implements OverlayHandler {
	/**
	 * A record count equal to this value selects the horizontal view; any other count selects the
	 * vertical one.
	 */
	private static final int HORIZONTAL = 8;

	/**
	 * The constructor creates only the view for the current mode and leaves the other null, which
	 * is why accessors such as getView, getBounds and getFrame branch on mode instead of checking
	 * for null.
	 */
	HorizontalGridView horizontalView;
	VerticalGridView verticalView;

	int mode;
	
	/**
	 * Static and public, so every overlay shares them: touchSlop is the pixel tolerance for both
	 * scroll detection and isKeyboardShown, and longPressTimeout is the number of milliseconds
	 * ACTION_UP compares against.
	 */
	public static int touchSlop = 10;
	public static long longPressTimeout = 1000;
	
	
	CEditWnd editWnd;
	/**
	 * Row requested by the last scrollToItem; updateGridView compares it with appliedIndex to
	 * decide whether the scroll still needs to be replayed.
	 */
	int targetIndex = 0;
	int viewId = 0;
	// index that was last scrolled into view
	int appliedIndex = 0;

	/**
	 * Places the overlay's view into the host layout, but only while the view is not shown. Bounds
	 * come from displayBounds in load mode and from getBounds in design mode. Otherwise they stay
	 * an empty Rect.
	 */
	private static void attachGridView(CEditWnd editWnd,final GridView model){
		Rect viewBounds = new Rect();
		if(model.hasLoadMode()){
			viewBounds = MyBuilderCoreView.toDisplay(model.displayBounds).getRect();
		}else if(model.isDesignMode()){
			viewBounds = MyBuilderCoreView.toDisplay(model.getBounds()).getRect();
		}
		if(model.cellPainter==null){
			model.cellPainter = new GridOverlay(editWnd.getContext(),model,viewBounds);
		}
		// A view that is already shown is left where it is; the id, bounds, parent and scroll
		// state below are refreshed only on a real (re)attach.
		if(!model.cellPainter.getView().isShown()){
			
		model.cellPainter.editWnd = editWnd;
		model.cellPainter.setBounds(viewBounds);
	
		// A fresh id is taken on every attach, and updateGridView later looks the view up by it to
		// tell whether it is still in the host layout.
		model.cellPainter.viewId = ShapeDrawables.nextViewId();
		model.cellPainter.getView().setId(model.cellPainter.viewId);	
		model.cellPainter.getView().setContentDescription("GridView:"+model.cellPainter.getEditPage().getQueryText());
		
		app.geom.Point2 scrollPos = model.getDisplaySize();
		// The view may still sit in an earlier parent, and addView on a view that already has a
		// parent throws, so it is detached first.
		if (model.cellPainter.getView().getParent() != null)
			((ViewGroup) model.cellPainter.getView().getParent())
					.removeView(model.cellPainter.getView());
		
		// The absolute position subtracts the display scroll offset; for example, bounds left 300
		// with posX 100 places the view at x 200.
		model.getHostLayout().addView(
				model.cellPainter.getView(),
				new AbsoluteLayout.LayoutParams(
						viewBounds.width(),
						viewBounds.height(),
						viewBounds.left - scrollPos.posX,
						viewBounds.top
								- scrollPos.posY));



				model.getEditWnd().SetTopView(model.cellPainter.getView(), model.isAutoSize());

				// An active row other than -1 is scrolled to and the model is made the edit
				// window's current object.
				if (model.activeIndex != -1) {
					model.getEditWnd().SetMode(4);
					model.scrollToRow(model.activeIndex);
					model.getEditWnd().SetCurObj(model);
				}
				// curObj holds the view scroll that each touch stores at its end, and (0,0) is
				// treated as nothing saved. The restore is posted so it runs in a later message on
				// the view's thread, after the add has completed.
				if (!model.cellPainter.getEditPage().curObj
						.isSameAs(new Point2(0, 0))) {
					final int x = model.cellPainter.getEditPage().curObj
							.getX();
					final int y = model.cellPainter.getEditPage().curObj
							.getY();
					final GridOverlay scrollOwner = model.cellPainter;
					scrollOwner.getView().post(new Runnable() {

						public void run() {
							scrollOwner.getView().scrollTo(x, y);
							scrollOwner.setScrollX(x);
							scrollOwner.scrollVertical(y);
						}

					});
				}
				// Only a target index above 0 is replayed, so row 0 is never re-scrolled here.
				if (model.cellPainter.targetIndex > 0) {
					model.getEditWnd().SetMode(4);
					model.scrollToRow(model.cellPainter.targetIndex);
					model.cellPainter.scrollToItem(model.cellPainter.targetIndex);
					model.cellPainter.endScroll();
				}
		
		}


	}

		/**
		 * Does nothing in horizontal mode.
		 */
		public void refresh() {
			if(mode!=HORIZONTAL)
				verticalView.resetContent();
		
		
	}

		/**
		 * Despite its name it only re-lays out the active view, through relayout in horizontal
		 * mode or updateLayout in vertical mode.
		 */
		public void dispatchLongPress(){
			if(this.mode==HORIZONTAL){
				horizontalView.relayout();
			}else{
				verticalView.updateLayout();
			}
		}

	/**
	 * When the view is still present under its current id and has a parent, it is not re-added.
	 * The pending target row is scrolled to only if it differs from the last applied one, and it
	 * is then marked applied. In every other case the full attach runs.
	 */
	public static void updateGridView(CEditWnd editWnd, GridView model) {
		if (model.cellPainter != null
				&& model.getHostLayout().findViewById(model.cellPainter.viewId) != null
				&& model.cellPainter.getView() != null
				&& model.cellPainter.getView().getParent() != null) {
			GridOverlay overlay = model.cellPainter;
			if (overlay.appliedIndex != overlay.targetIndex) {
				overlay.scrollToItem(overlay.targetIndex);
			}
			model.cellPainter.appliedIndex = model.cellPainter.targetIndex;
			return;
		}
		attachGridView(editWnd, model);
	}

        /**
         * Always false in horizontal mode. In vertical mode the test reduces to content height <
         * view height + 2 * touchSlop. For example, with slop 10, content 500 and view 490 give
         * 490 < 500, which is true, while content 600 gives 590 < 500, which is false.
         */
        public boolean isKeyboardShown() {
        	if(mode!=HORIZONTAL){
	    		int bottom = verticalView.content.getHeight();
	    		int top = verticalView.getHeight();
	    		if (bottom - touchSlop < top + touchSlop) {
	 			   return true;
	    		}
        	}
 		   return false;
   	}

 

		public FrameLayout getView() {
			if(mode==HORIZONTAL)
				return this.horizontalView;
			return this.verticalView;
		}

		public void setDisallowIntercept(boolean b) {
			if(mode==HORIZONTAL)
				this.horizontalView.requestDisallowInterceptTouchEvent(b);
			else
				this.verticalView.requestDisallowInterceptTouchEvent(b);
		}


		/**
		 * An index of -1 resets the scroll to the top without touching targetIndex. Otherwise both
		 * row span totals are converted to display units, and the view scrolls only when the row
		 * lies outside the visible band.
		 */
		public void scrollToItem(int visibleIndex) {
			if (visibleIndex == -1) {
				View list = mode==HORIZONTAL?this.horizontalView:this.verticalView;
				list.scrollTo(0, 0);
				return;
			}
			targetIndex = visibleIndex;
			int tops[] = this.getEditPage().getRowSpanTotals(visibleIndex);
			tops[0] = MyBuilderCoreView.toDisplay(tops[0]);
			tops[1] = MyBuilderCoreView.toDisplay(tops[1]);
			int vtop = this.getScrollOffsetY();
			int height = MyBuilderCoreView
					.toDisplay(getEditPage().getBounds().heightDouble());
			int item_start = tops[0];
			// The row's upper edge is taken as tops[0] minus tops[1], and tops[0] is used as its
			// lower edge.
			int item_top = tops[0] - tops[1];

			int scrollPos = -1;

			// For example, tops of {300, 50} give an upper edge of 250. With vtop 400 the view
			// scrolls up to 250. With vtop 0 and height 200 it scrolls to 301, because 200 < 300.
			// Any negative result is left unscrolled.
			if (vtop > item_top) {
				scrollPos = item_top;
			} else if (vtop + height < item_start) {
				scrollPos = item_start + 1;
			}
			if (scrollPos < 0)
				return;
			View list = mode==HORIZONTAL?this.horizontalView:this.verticalView;
			list.scrollTo(0,scrollPos);
		}

	
		/**
		 * Only sets the active view's laidOut flag; nothing is redrawn here.
		 */
		public void setScrollEnabled(boolean b) {
			if(mode==HORIZONTAL)
				this.horizontalView.laidOut = b;
			else
				this.verticalView.laidOut = b;
			
		}

		/**
		 * A y strictly inside the visible vertical range is left alone; for example, with scrollY
		 * 100 and height 400, any y from 101 to 499 is skipped. Otherwise only vertical mode
		 * scrolls, and it keeps the current x.
		 */
		public void scrollVertical(int y) {
			if(verticalView!=null){
				if (verticalView.getScrollY() < y
						&& y < verticalView.getHeight() + verticalView.getScrollY()) {
					return;

				}
			}
			if(mode!=HORIZONTAL){
				if(verticalView!=null){
					verticalView.scrollTo(verticalView.getScrollX(), y);
				}
			}
			
		}


	/**
	 * Creates the overlay without attaching it, using the same bounds rules as attachGridView; an
	 * existing overlay is left untouched.
	 */
	public static void ensureGridView(GridView model) {
		if(model.cellPainter==null){
			Rect viewBounds = new Rect();
			if(model.hasLoadMode()){
				viewBounds = MyBuilderCoreView.toDisplay(model.displayBounds).getRect();
			}else if(model.isDesignMode()){
				viewBounds = MyBuilderCoreView.toDisplay(model.getBounds()).getRect();
			}
			model.cellPainter = new GridOverlay(model.getEditWnd().getContext(),model,viewBounds);
		
			
		}		
	}
	


	/**
	 * Set by ACTION_MOVE when the finger has moved beyond touchSlop since the previous event.
	 * Cleared on ACTION_UP, and it blocks every tap and long-press dispatch.
	 */
	private boolean scrolling = false;
	Point2 touchPoint = new Point2();
	/**
	 * Armed on ACTION_DOWN when the model reports isInRange(140). downTime returns to -1 after
	 * each ACTION_UP so that a stale press cannot count as long.
	 */
	boolean longPressArmed = false;
	long downTime = -1;
	boolean longPressFired = false;
	/**
	 * Used by handleTouch; only onLongPress acts, and it sends the press to the edit window.
	 */
	GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener(){
		
		
 

		public boolean onDown(MotionEvent e) {
			 
			return false;
		}

		public void onShowPress(MotionEvent e) {
			 
			
		}

		public boolean onSingleTapUp(MotionEvent e) {
			 
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			 
			return false;
		}

		public void onLongPress(MotionEvent e) {
			 
			longPressFired = true;
			Point2 p = new Point2(e.getX(),e.getY());
										
			
			// Converts the view-local point into edit window coordinates by adding the view bounds
			// origin and the window scroll.
			e.setLocation(p.x + getBounds().left+getEditPage().getEditWnd().scrollX,
					p.y + getBounds().top+getEditPage().getEditWnd().scrollY);
										
			
			
			 
			// While a scroll is in progress the long press is only recorded in longPressFired,
			// which still suppresses the tap on ACTION_UP.
			if(!scrolling){
				// touchMode is raised before each call into the edit window and dropped after it,
				// so every call runs with the lock set.
				getEditPage().getEditWnd().touchMode = 1;
				getEditPage().getEditWnd().RemoveEditView();
				getEditPage().updateEditingFlag();
				GridView page = getEditPage();
				
				getEditPage().anchorRow = -1;
				page.currentRow = -1;
				getEditPage().onLayout();
				getEditPage().getEditWnd().onDown(e);
				getEditPage().getEditWnd().touchMode = 0;
				getEditPage().getEditWnd().touchMode = 1;
				getEditPage().getEditWnd().longPressed(e);
				getEditPage().getEditWnd().touchMode = 0;
				// The row chosen by the edit window becomes the model's active row, which
				// attachGridView scrolls back to on reattach.
				getEditPage().activeIndex = getEditPage().currentRow;
				if(mode==HORIZONTAL)
					horizontalView.invalidateContent();
				else
					verticalView.flushRedraw();
				 
				

			}
		}


		


		

		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}
		
	});
	/**
	 * Used by handleEditTouch; presses go to the parent's peerView instead of the edit window.
	 */
	GestureDetector editGestureDetector = new GestureDetector(new GestureDetector.OnGestureListener(){
		
		
 

		public boolean onDown(MotionEvent e) {
			 
			return false;
		}

		public void onShowPress(MotionEvent e) {
			 
			
		}

		public boolean onSingleTapUp(MotionEvent e) {
			 
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			 
			return false;
		}

		public void onLongPress(MotionEvent e) {
			
			longPressFired = true;
			Point2 p = new Point2(e.getX(),e.getY());
			app.geom.Point2 display = getEditPage().getDisplaySize();
			
			// Unlike the other detector, this one also subtracts the model's display scroll
			// offset, matching the position used by attachGridView.
			e.setLocation(p.x + getBounds().left - display.posX+getEditPage().getEditWnd().scrollX,
					p.y - display.posY+ getBounds().top+getEditPage().getEditWnd().scrollY);
										
			
			
			 
			if(!scrolling){
				getEditPage().getEditWnd().touchMode = 1;
				getEditPage().getEditWnd().RemoveEditView();
				getEditPage().updateEditingFlag();
				GridView page = getEditPage();
				
				getEditPage().anchorRow = -1;
				page.currentRow = -1;
				getEditPage().onLayout();
				getEditPage().getParentControl().peerView.onDown(
						null, e);
				getEditPage().getEditWnd().touchMode = 0;
		
				getEditPage().getEditWnd().touchMode = 1;
				getEditPage().getParentControl().peerView.onLongPress(
						null, e);
				
				getEditPage().getEditWnd().touchMode = 0;
				 
				getEditPage().activeIndex = getEditPage().currentRow;

				if(mode==HORIZONTAL)
					horizontalView.invalidateContent();
				else
					verticalView.flushRedraw();

			}
		}


		


		

		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}
		
	});
	/**
	 * Set only in vertical mode by setPendingTouch, together with its time, before a redraw is
	 * requested.
	 */
	Cell pendingTarget=null;
	long pendingTime = 0;

	/**
	 * Edit-mode counterpart of handleTouch. Taps and long presses go to the parent control's
	 * peerView, the touch path is adjusted when the model's settings are enabled, and the model is
	 * flagged as touched on every event.
	 */
	public boolean handleEditTouch(MotionEvent e) {
		 
		editWnd.AdjustScrollTouchEvent(e);
		if (getEditPage().settings.isEnabled()) {
			getEditPage().getEditWnd().AdjustScrollTouchEventPath(e);
		}
		Point2 p = new Point2(e.getX(), e.getY());

		// The status bar height is removed before the detector sees the event. p keeps the
		// original coordinates, and ACTION_UP rebuilds the location from p.
		e.setLocation(e.getX(), e.getY() - MyBuilderCoreView.statusBarHeight);

		// anchorPoint is overwritten with p at the end of every event, so this compares the point
		// with the previous event's point. For example, with slop 10, moving from (100,100) to
		// (105,108) stays inside the box, while (115,100) counts as a scroll.
		boolean updateScroll = true;
		if (getEditPage().anchorPoint.getX() - touchSlop <= p.getX()
				&& p.getX() <= getEditPage().anchorPoint.getX() + touchSlop
				&& getEditPage().anchorPoint.getY() - touchSlop <= p.getY()
				&& p.getY() <= getEditPage().anchorPoint.getY() + touchSlop) {
			updateScroll = false;

		}
		getEditPage().touchActive = true;
		
		getEditPage().getEditWnd().dragState = 1;
		int action = e.getAction();
		

		switch (action & MotionEvent.ACTION_MASK) {
		
		case MotionEvent.ACTION_DOWN:
			longPressFired = false;

			touchPoint.copyFrom(p);
			downTime = SystemClock.uptimeMillis();
			longPressArmed = getEditPage().isInRange(140);
			break;
		case MotionEvent.ACTION_UP:
			app.geom.Point2 scrollPos = getEditPage().getDisplaySize();

			e.setLocation(
					p.x + getBounds().left - scrollPos.posX+getEditPage().getEditWnd().scrollX, p.y - scrollPos.posY
							+ getBounds().top+getEditPage().getEditWnd().scrollY);
			long now = SystemClock.uptimeMillis();
			// A press counts as long when it was armed, a down time is recorded, and more than
			// longPressTimeout ms passed; for example, a press from 2000 to 3200 is long with the
			// default timeout of 1000.
			boolean longPressed = longPressArmed
					&& (now - downTime) > longPressTimeout && downTime != -1;
			downTime = -1;
			if (!scrolling) {
				// A press already handled by the gesture detector's onLongPress is not dispatched
				// again.
				if(longPressFired)
					;
				else{ 
					getEditPage().getEditWnd().touchMode = 1;
					getEditPage().getEditWnd().RemoveEditView();
					getEditPage().updateEditingFlag();
					GridView page = getEditPage();
					
					getEditPage().anchorRow = -1;
					page.currentRow = -1;
					getEditPage().onLayout();
					getEditPage().getParentControl().peerView.onDown(
							null, e);
					getEditPage().getEditWnd().touchMode = 0;
			
					getEditPage().getEditWnd().touchMode = 1;
					if(longPressed){
						getEditPage().getParentControl().peerView.onLongPress(
								null, e);	
					}else{
						getEditPage().getParentControl().peerView.onSingleTap(
								null, e);	
					}
								
					
					getEditPage().getEditWnd().touchMode = 0;
					 
					getEditPage().activeIndex = getEditPage().currentRow;
					

					if(mode==HORIZONTAL)
						horizontalView.invalidateContent();
					else{
						verticalView.flushRedraw();

					}

				}
			}
				scrolling = false;
			

			// The swipe is measured from the ACTION_DOWN point, not from the previous event.
			detectSwipe(getEditPage(),touchPoint, p, false);
						
			// Records the current view scroll as the position attachGridView restores after a
			// reattach.
			getEditPage().curObj.copyFrom(new Point2(getViewScrollX(), getViewScrollY()));

			break;
		case MotionEvent.ACTION_MOVE:
			// The keyboard is dismissed once per edit because editActive is cleared.
			if (getEditPage().getEditWnd().editActive) {
				EditWndKeyboard.dismissKeyboard();

				getEditPage().getEditWnd().editActive = false;
			}

			if (updateScroll == true) {
				scrolling = true;

			}

		}
		// The detector is fed after the switch, so on ACTION_UP it receives the rebuilt location.
		editGestureDetector.onTouchEvent(e);
		
		getEditPage().anchorPoint.copyFrom(p);
		getEditPage().curObj.set(this.getViewScrollX(),
				this.getViewScrollY());

		return true;

	}

	@Override
	public void setVisible(boolean b) {
		// A hidden view also has its layout height set to 0 so that it takes no space. Showing it
		// restores the model's display height, and without layout params only the visibility
		// changes.
		View view = getView();
		if(view==null)return;
		Rect viewBounds = MyBuilderCoreView.toDisplay(getEditPage().getBounds()).getRect();
		ViewGroup.LayoutParams params = this.getView().getLayoutParams();
		if(b){
			getView().setVisibility(View.VISIBLE);
			if(params==null)
				return;
			params.height = viewBounds.height();
		}else{
			getView().setVisibility(View.INVISIBLE);
			if(params==null)
				return;
			params.height = 0;
		}
		getView().setLayoutParams(params);
	}

	/**
	 * Changes only the horizontal scroll of the active view and keeps its current vertical scroll.
	 */
	public void setScrollX(int x) {
		(mode==HORIZONTAL?this.horizontalView:this.verticalView).scrollTo(x, (mode==HORIZONTAL?this.horizontalView:this.verticalView).getScrollY());
		
	}
	public void setPendingTouch(Cell cell, long time) {
		if(mode!=HORIZONTAL){
			this.pendingTarget = cell;
			pendingTime = time;		
			this.verticalView.requestRedraw();
		}
		
	}

	public void onActionDone(RectBox formBounds) {
		if(this.mode==HORIZONTAL){
			horizontalView.invalidateContent();
		}else {
			verticalView.flushRedraw();
		}
		
	}

	/**
	 * Reports at most one direction, testing left, right, up and down in that order. Both
	 * conditions reduce to a displacement above 200 pixels; for example, an anchor x of 500 and a
	 * p x of 250 give a delta of 250 and report left. Any exception from the gesture call is
	 * swallowed, and the result is always true.
	 */
	public static boolean detectSwipe(ControlBase page,Point2 anchorPoint,Point2 p,boolean updateScroll){
	if(!updateScroll){
	page.getEditWnd().SetPaintAllFlag();
	}
	
	final int SWIPE_MIN_DISTANCE = 120;
	final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	
	int deltaX = anchorPoint.getX()-p.getX();
	int deltaY = anchorPoint.getY()-p.getY();
	
    try {
        if(anchorPoint.getX()-p.getX() > SWIPE_MIN_DISTANCE && 
             Math.abs(deltaX) > SWIPE_THRESHOLD_VELOCITY){
                   page.getEditWnd().OnGesture("left");
        }  else if (p.getX()-anchorPoint.getX() > SWIPE_MIN_DISTANCE && Math.abs(deltaX) > SWIPE_THRESHOLD_VELOCITY) {
               page.getEditWnd().OnGesture("right");
 		}  else if(anchorPoint.getY()-p.getY() > SWIPE_MIN_DISTANCE && 
                Math.abs(deltaY) > SWIPE_THRESHOLD_VELOCITY ){
                    page.getEditWnd().OnGesture("up");
        }  else if (p.getY()-anchorPoint.getY() > SWIPE_MIN_DISTANCE && Math.abs(deltaY) > SWIPE_THRESHOLD_VELOCITY) {
            page.getEditWnd().OnGesture("down");
        }
    }catch (Exception e) {
    }
    return true;
	}

	/**
	 * Display-mode touch handling. On ACTION_UP, when the press was neither scrolling nor already
	 * taken by the long-press detector, the edit window gets onDown followed by either longPressed
	 * or onSingleTapUp.
	 */
	public boolean handleTouch(MotionEvent e) {

		editWnd.AdjustScrollTouchEvent(e);
		 
		Point2 p = new Point2(e.getX(), e.getY());

		e.setLocation(e.getX(), e.getY() - MyBuilderCoreView.statusBarHeight);

		boolean updateScroll = true;
		if (getEditPage().anchorPoint.getX() - touchSlop <= p.getX()
				&& p.getX() <= getEditPage().anchorPoint.getX() + touchSlop
				&& getEditPage().anchorPoint.getY() - touchSlop <= p.getY()
				&& p.getY() <= getEditPage().anchorPoint.getY() + touchSlop) {
			updateScroll = false;

		}

		int action = e.getAction();

		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:

			// A scroll flag left over from an earlier gesture is cleared only when isKeyboardShown
			// reports true.
			if (isKeyboardShown() && scrolling) {
				scrolling = false;
			}
			longPressFired = false;
			touchPoint.copyFrom(p);
			downTime = SystemClock.uptimeMillis();
			longPressArmed = getEditPage().isInRange(140);
			break;

		case MotionEvent.ACTION_UP:
			// Rebuilt from the uncorrected point, plus the view bounds origin and the edit window
			// scroll, without the display offset that handleEditTouch subtracts.
			e.setLocation(
					p.x + getBounds().left + getEditPage().getEditWnd().scrollX, p.y
								+ getBounds().top + getEditPage().getEditWnd().scrollY);
			long now = SystemClock.uptimeMillis();
			boolean longPressed = longPressArmed
					&& (now - downTime) > longPressTimeout && downTime != -1;
			downTime = -1;
			if (!scrolling) {
				if(longPressFired)
					;
				else{

					 
					getEditPage().getEditWnd().touchMode = 1;
					getEditPage().getEditWnd().RemoveEditView();
					getEditPage().updateEditingFlag();
					getEditPage().getEditWnd().SetMode(4);
					getEditPage().onLayout();
					getEditPage().getEditWnd().onDown(e);
					getEditPage().getEditWnd().touchMode = 0;
				
					getEditPage().getEditWnd().touchMode = 1;
					if(longPressed){
						getEditPage().getEditWnd().longPressed(e);
					}else{
						getEditPage().getEditWnd().onSingleTapUp(e);
					}
				
					getEditPage().getEditWnd().touchMode = 0;
					 
					getEditPage().activeIndex = getEditPage().currentRow;

					if(mode==HORIZONTAL)
						horizontalView.invalidateContent();
					else{
						verticalView.flushRedraw();

					}

				}
			}
				scrolling = false;

			detectSwipe(getEditPage(),touchPoint, p, false);
						
			getEditPage().curObj.copyFrom(new Point2(getViewScrollX(), getViewScrollY()));

			break;
		case MotionEvent.ACTION_MOVE:
			if (getEditPage().getEditWnd().editActive) {
				EditWndKeyboard.hideSoftInput();
				getEditPage().getEditWnd().editActive = false;
			}

			if (updateScroll == true) {
				scrolling = true;
				// When isKeyboardShown holds, the touch path is also adjusted during the scroll.
				if(isKeyboardShown()){
					editWnd.AdjustScrollTouchEventPath(e);
				}

			}

		}
		gestureDetector.onTouchEvent(e);
		
		getEditPage().anchorPoint.copyFrom(p);
		getEditPage().curObj.copyFrom(new Point2(this.getViewScrollX(), this.getViewScrollY()));

		return true;

	}

	/**
	 * Skipped while the window's resize lock is held; sizes are converted to display units.
	 */
	public void setContentSize(app.geom.Point2 size) {
		if (getEditPage().getEditWnd().IsLockResize() == 0) {
			getFrame().setMinimumWidth(MyBuilderCoreView.toDisplay(size.posX));
			getFrame().setMinimumHeight(MyBuilderCoreView.toDisplay(size.posY));
			// New FrameLayout params replace the old ones, so only the width and height survive.
			getFrame().setLayoutParams(new FrameLayout.LayoutParams(MyBuilderCoreView.toDisplay(size.posX),
					MyBuilderCoreView.toDisplay(size.posY)));
		}
	}

	public void setBounds(Rect viewBounds) {
		if(mode==HORIZONTAL)
			horizontalView.bounds=viewBounds;
		else
			verticalView.bounds=viewBounds;
		
	}

	/**
	 * The mode is fixed here for the overlay's lifetime; a later change in the record count does
	 * not switch views.
	 */
	public GridOverlay(Context context, GridView model, Rect bounds){
		mode = model.getRecordCount();
		if(mode==HORIZONTAL){
			horizontalView = new HorizontalGridView(context,model,bounds,this);
		}else {
			verticalView = new VerticalGridView(context,model,bounds,this);
		}
		AccessibilityUtils.DisableAccessibility(mode==HORIZONTAL?horizontalView:verticalView);
	}
	
	@Override
	public void OnRemoveView() {
		if(getView()==null)return;
		try {
			getEditPage().getEditWnd().RemoveTopView(getView(),getEditPage().isAutoSize());
			if (getEditPage().getHostLayout() != null)
				getEditPage().getHostLayout().removeView(getView());
		} catch (Exception e) {
			D.err(e);
		}
		
	}

	@Override
	public void OnUpdateView() {
		if(getView()==null)return;
		Rect viewBounds = MyBuilderCoreView.toDisplay(getEditPage().getBounds()).getRect();

		this.getBounds().set(viewBounds);
		try {
			app.geom.Point2 scrollPos = getEditPage().getDisplaySize();

			// A disabled, hidden or unregistered view keeps its old layout; otherwise it is moved
			// to the new bounds minus the display scroll offset.
			if (!getView().isEnabled() || !getView().isShown() || this.getEditPage().getHostLayout()
					.findViewById(getEditPage().cellPainter.viewId) == null) {
			 

			} else {

				getEditPage().getHostLayout().updateViewLayout(getView(),
						new AbsoluteLayout.LayoutParams(viewBounds.width(),
								viewBounds.height(), viewBounds.left
										- scrollPos.posX, viewBounds.top
										- scrollPos.posY));

				dispatchLongPress();
			}
			// Runs on every update, including when the layout itself was skipped.
			dispatchLongPress();


		} catch (Exception e2) {
			e2.printStackTrace();
		}

		
	}

	public int getScrollOffsetX() {
		View list = mode==HORIZONTAL?this.horizontalView:this.verticalView;
		
		return list.getScrollX();
	}

	public int getScrollOffsetY() {
		View list = mode==HORIZONTAL?this.horizontalView:this.verticalView;
		
		return list.getScrollY();
	}

	public void invalidateView(){
		View view = mode==HORIZONTAL?this.horizontalView:this.verticalView;
		view.invalidate();
	}

	/**
	 * beginScroll, endScroll and resumeScroll all do nothing while the edit window is busy.
	 */
	public void beginScroll() {
		if(getEditPage().getEditWnd().busy){
			return;
		}
		if(mode==HORIZONTAL){
			horizontalView.forceInvalidate();
		}else{
			verticalView.redrawNow();
		
		
		}

	}

	public void endScroll() {
		
		if(getEditPage().getEditWnd().busy){
			return;
		}

		if(mode==HORIZONTAL){
			horizontalView.invalidateContent();
		}else{
			verticalView.flushRedraw();
		}

	}

	public GridView getEditPage() {
		if(mode==HORIZONTAL)
			return horizontalView.model;
		return verticalView.model;
	}

	public void resumeScroll() {
		if(getEditPage().getEditWnd().busy){
			return;
		}
		if(mode==HORIZONTAL){
			horizontalView.postInvalidateContent();
		}else{
			verticalView.postInvalidateContent();

	
		}

	}

	public int getViewScrollX() {
		View view = mode==HORIZONTAL?this.horizontalView:this.verticalView;
		return view.getScrollX();
	}

	public int getViewScrollY() {
		View list = mode==HORIZONTAL?this.horizontalView:this.verticalView;
		
		return list.getScrollY();
	}

	public Rect getBounds() {
		if(mode==HORIZONTAL)
			return horizontalView.bounds;
		return verticalView.bounds;
	}

	public TiledPageView getFrame() {
		if(mode==HORIZONTAL)
			return horizontalView.content;
		return verticalView.content;
	}
}
