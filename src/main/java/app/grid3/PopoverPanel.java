/*
 * Manages a floating panel for a FileView host. For kinds 0 and 2 it is a fixed canvas placed over
 * the host bounds; for kind 1 it is a SlidingTrayView that slides an inner canvas out from a
 * handle image. openPanel picks the path. showPopover builds the tray, works out the handle offset
 * and the screen position, then adds it to the edit window's top layout or to the host layout,
 * either at once or through a short-delayed ShowPanelTask or SlideAnimTask. The fields showing,
 * busy and pendingTask stop shows and animations from overlapping, and the tasks clear them when
 * they finish. Touches on the panel are moved into edit-window coordinates and replayed there, and
 * a swipe in the slide direction toggles the tray.
 */
package app.grid3;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import app.geom.Point2;

import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.jnative.panel.Side;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.util.PriorityAsyncTask;
import com.calralix.ext.app.accessibility.AccessibilityUtils;

import app.button.PictureButton;
import app.button.SlidingTrayView;
import app.button.TiledCanvasView;
import app.drawable.ShapeDrawables;
import app.grid.FileView;
import app.layout.RectBox;
import app.overlay.OverlayHandler;
import app.progress.Cancellable;
import app.progress.ListenerRegistry;

public class PopoverPanel implements OverlayHandler  {
	public Context context = null;
	FileView host = null;
	public View panelView = null;
	PictureButton panelImage = null;
	public ViewGroup parentView = null;
	/**
	 * Set while a delayed ShowPanelTask is queued; showPopover returns early while it is set. It
	 * is cleared when either task finishes or is cancelled, and by OnRemoveView.
	 */
	boolean showing = false;
	Handler handler = new Handler();
	/**
	 * -1,-1 means no gesture is in progress. ACTION_DOWN records the start point, and it is reset
	 * after UP or CANCEL.
	 */
	app.common.Point2 touchStart = new app.common.Point2(-1, -1);
	/**
	 * Updated on each ACTION_MOVE; true when the pointer is above its start point (smaller Y),
	 * false otherwise.
	 */
	boolean scrollingDown = false;
	int viewId = 0;
	/**
	 * Handle bitmap size added to the panel's layout size so the handle fits. showPopover sets
	 * only one of the two, chosen by the slide axis.
	 */
	int widthExtra = 0;
	int heightExtra = 0;
	/**
	 * Offsets from computeOffset that showPopover uses to expand the host bounds. OnUpdateView
	 * applies them again so the size stays the same on relayout.
	 */
	int offsetY = 0;
	int offsetX = 0;
	/**
	 * Edit-window scroll offsets added to the panel position; set to zero for anchored placements.
	 */
	int marginLeft = 0;
	int marginTop = 0;
	public boolean topLayoutUsed = false;
	TiledCanvasView fixedView = null;
	/**
	 * Places a TiledCanvasView at the host's display rect, shifted by the edit-window scroll so it
	 * lands over the host in the scrolled content. panelView, panelRoot and parentView all point
	 * to this view, so removal, cancelAnimation and getParentView act on it.
	 */
	public void createFixedPanel() {
		fixedView = newFixedView();
		fixedView.getScrollOffset();
		RectBox rb = host.getBounds();
		Rect r = MyBuilderCoreView.toDisplay(rb).getRect();
		viewId = ShapeDrawables.nextViewId();
		fixedView.setBackgroundDrawable(ShapeDrawables.createBackground(host));
		fixedView.setId(viewId);
		fixedView.setContentDescription(host.getQueryText() + " FixXY Panel");
		if (fixedView.getBackground() != null) {
			// Converts the host's opacity percentage to a drawable alpha value.
			fixedView.getBackground().setAlpha(ShapeDrawables.percentToAlpha(host.fileSource.opacity)); 
		}
		// addView rejects a view that already has a parent, so any old parent is detached first;
		// failures there are ignored.
		try {
			if (fixedView.getParent() != null)
				((ViewGroup)fixedView.getParent()).removeView(fixedView);
		} catch (Exception ex) {
			
		}
		host.getHostLayout().addView(fixedView, new AbsoluteLayout.LayoutParams(r.width() + widthExtra, r.height() + heightExtra, r.left + (int)editWnd.scrollX, r.top + (int)editWnd.scrollY));
		host.getEditWnd().SetTopView(fixedView, host.isAutoSize());
		panelView = fixedView;
		panelRoot = fixedView;
		parentView = fixedView;
		fixedView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Returns false without forwarding, so the event is left unconsumed while the
				// host's cacheFlag is set.
				if (host.cacheFlag)
					return false;
				
				host.getEditWnd().AdjustScrollTouchEventPath(event);
				
				return forwardTouch(v, event);
			}
		});
		
		
	}
	TiledCanvasView newFixedView() {
		return new TiledCanvasView(context, host);
	}
	
	CEditWnd editWnd;
	TiledCanvasView innerView;
	TiledCanvasView panelRoot;
	/**
	 * Gives the handle's offset for a popover: the image width along x for slide direction 1, the
	 * image height along y for direction 3, and (0,0) in every other case. It reads panelImage, so
	 * showPopover must have run first.
	 */
	public Point2 computePosition() {
		Point2 rtn = new Point2();
		if (host.fileSource.kind == 1) {
			if (host.fileSource.slideDirection == 1)
				rtn.setPosition(panelImage.imageWidth, 0);
			else if (host.fileSource.slideDirection == 3)
				rtn.setPosition(0, panelImage.imageHeight);
		}
		return rtn;
	}
	boolean busy = false;
	public void showPopover() {
		if (showing)
			return;
		// An unselected host is imported before its content is shown.
		if (!host.isSelectedState())
			host.ensureImported(true);
		
		// The inner canvas is created once and reused by later calls.
		if (innerView == null) {
			innerView = newFixedView();
			innerView.setContentDescription(host.fileSource.name + ".innerview");
			if (innerView != null) {
				AccessibilityUtils.DisableAccessibility(innerView);
			}
		}
		
		TiledCanvasView canvasView = innerView;
		int alignment = host.fileSource.slideDirection;
		int i = 0;
		int pop = 0;
		Rect r = null;
		int contentOffset = 0;
		// A non-zero slide direction means the tray has a handle image whose size shapes the
		// layout.
		if (alignment != 0) {
			panelImage = new PictureButton(host.fileSource.image, MyBuilderCoreView.displayScale);
			panelImage.loadPressedBitmap(host.fileSource.pressedImage);
	
			int[] offset = canvasView.computeOffset(panelImage);
			offsetX = offset[0];
			offsetY = offset[1];
			RectBox rb = host.getBounds();
			rb.expand(offsetX, offsetY);
			r = MyBuilderCoreView.toDisplay(rb).getRect();

			// only a negative start position is carried into the handle offset
			i = r.left;
			// Example: r.left = -30 gives i = -30, while r.left = 40 gives i = 0.
			i = (i < 0 ? i : 0);
			int w = r.width();
			pop = panelImage.imageWidth;
			heightExtra = panelImage.normalBitmap != null ? panelImage.normalBitmap.getHeight() : 0;
			// Directions 1 and 2 measure along the vertical edge: the handle adds to the width,
			// and w and pop use heights instead of widths.
			if (alignment == 2 || alignment == 1) {
				i = r.top;
				i = (i < 0 ? i : 0);
				widthExtra = panelImage.normalBitmap != null ? panelImage.normalBitmap.getWidth() : 0;
				heightExtra = 0;
				w = r.height();
				pop = panelImage.imageHeight;
			}

			// Example with w = 300, pop = 40, i = 0: before gives 0, after 260, center 130, and
			// arrowPercent 25 gives 75. With i = -30, before gives 30, after 230, and 25 percent
			// gives 105.
			if (host.fileSource.arrowPosition == 1) // arrow position before
				contentOffset = -i;
			else if (host.fileSource.arrowPosition == 2) // arrow position after
				contentOffset = w + i - pop;
			else if (host.fileSource.arrowPosition == 3) // arrow position center
				contentOffset = (w - pop) / 2;
			else
				contentOffset = w * host.fileSource.arrowPercent / 100 - i;
			
			
		} else {
			// With no handle, an empty PictureButton is used, the host's layoutRect sets the
			// bounds, and the tray gets alignment 4.
			panelImage = new PictureButton((String)null);
			RectBox rb = host.layoutRect;
			r = MyBuilderCoreView.toDisplay(rb).getRect();
			alignment = 4;
		}

	
		// The tray is built only on the first call. Later calls reuse it and keep its first handle
		// offset.
		if (panelView == null) {
			SlidingTrayView spv = new SlidingTrayView(this.context, panelImage, canvasView, alignment, host);
			spv.setContentDescription("SlidingTrayView");
			spv.setHandleOffset(contentOffset);
			
			spv.setHandlePosition(Side.LEFT);
			spv.setContentDescription(host.fileSource.name + " Popover Panel");
			spv.setBackgroundColor(0);
			canvasView.setBackgroundDrawable(ShapeDrawables.createBackground(host));
			if (canvasView.getBackground() != null) {
				canvasView.getBackground().setAlpha(ShapeDrawables.percentToAlpha(host.fileSource.opacity));   			}
			panelView = spv;
			viewId = ShapeDrawables.nextViewId();
			panelView.setId(viewId);
		}
		marginTop = (int)editWnd.scrollY;
		// The first mask keeps bits 0x80, 0x08 and 0x04, and the second keeps 0x40, 0x02 and 0x01.
		// A value of 8 or 4 drops the vertical scroll margin, and 1 or 2 drops the horizontal one.
		int anchorsCombined = host.fileSource.layoutMode & 0x8c;
		int anchorsCombinedH = host.fileSource.layoutMode & 0x43;
		if (anchorsCombined == 8 || anchorsCombined == 4) 
			marginTop = 0;
		marginLeft = (int)editWnd.scrollX;
		if (anchorsCombinedH == 1 || anchorsCombinedH == 2) 
			marginLeft = 0;
		// By default the panel follows the host's top plus scroll. A value of 8 pins it to the
		// screen bottom and 128 centres it. Example: screenHeight 1000, r.height 200, heightExtra
		// 40 gives y = 760 for 8 and y = 380 for 128.
		int y = r.top + marginTop;
		if (anchorsCombined == 8) {
			int panelHeight = r.height() + heightExtra;
			y = editWnd.coreView.screenHeight - panelHeight;
		} else if (anchorsCombined == 128) {
			int panelHeight = r.height() + heightExtra;
			y = (editWnd.coreView.screenHeight - panelHeight) / 2;
		}
		parentView = canvasView;
		panelRoot = canvasView;
		// The inner canvas gets the swipe-aware listener, not the plain forwarding one used by
		// fixed panels.
		canvasView.setOnTouchListener(touchListener);
		
		final int panelY = y;
		final Rect updateRect = r;
		// When nothing is pending, placement is deferred. Setting showing blocks re-entry until
		// the task's finally block clears it. host.pendingVisible is read when the runnable runs,
		// so a request made during the 20 ms wait opens the tray instead of closing it.
		if (!host.pendingShow && !host.pendingVisible) {
			showing = true;
			final int alignment2 = anchorsCombined;
			new Handler().postDelayed(
			    new Runnable() {
			        public void run() {
			        	new ShowPanelTask(updateRect, panelY, host.pendingVisible)
			        			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { alignment2 });
			        }
			    }, 
			    20
			);
		} else {
			try {
				if (panelView.getParent() != null)
					((ViewGroup)panelView.getParent()).removeView(panelView);
			} catch (Exception ex) {
				
			}

			// The same test that chooses the top layout here is repeated in addPanelToLayout,
			// OnRemoveView and OnUpdateView, so a panel is always looked for in the layout it was
			// added to.
			if (host.fileSource.useTopLayout == true || anchorsCombined == 8 || anchorsCombined == 4) {
				host.getEditWnd().GetTopLayout().addView(panelView, new AbsoluteLayout.LayoutParams(r.width() + widthExtra, r.height() + heightExtra, r.left + marginLeft, panelY));
				topLayoutUsed = true;
			} else {
				host.getHostLayout().addView(panelView, new AbsoluteLayout.LayoutParams(r.width() + widthExtra, r.height() + heightExtra, r.left + marginLeft, panelY));
			}
			host.getEditWnd().SetTopView(panelView, host.isAutoSize());
			// A pending visibility opens the tray at once; otherwise a slide animation runs toward
			// host.pendingShow.
			if (host.pendingVisible)
	        	((SlidingTrayView)panelView).openNow();
	        else {
	        	final SlidingTrayView tray = (SlidingTrayView)panelView;
	            // The task is kept in pendingTask so setVisible can change its direction
	            // before the delayed runnable starts it. The runnable reads the field when it
	            // runs.
	            pendingTask = new SlideAnimTask(host.pendingShow);
				new Handler().postDelayed(
				    new Runnable() {
				        public void run() {
				        	SlideAnimTask task = pendingTask;
				        	if (task != null)
				        		task.execute(new SlidingTrayView[] { tray });
				        }
				    }, 
				    20
				);
	        }
		}
		// Reached on every path except the early return while showing is set, which leaves
		// pendingShow untouched.
		host.pendingShow = false;
	}
	@Override
	public void setVisible(final boolean visible) {
		if (host.fileSource.kind == 1) {
			if (visible && host.isAutoSize())
				bringPanelToFront();
			if (pendingTask != null)
				pendingTask.setOpening(visible);
			if (((SlidingTrayView)panelView).isOpened() && visible)
				return;
			if (!((SlidingTrayView)panelView).isOpened() && !visible)
				return;
			if (host.isNotEmpty()) {
				if (busy)
					return;
				if (visible)
					bringPanelToFront();
				busy = true;
				final SlidingTrayView tray = (SlidingTrayView)panelView;
				new Handler().postDelayed(
				    new Runnable() {
				        public void run() {
				        	new SlideAnimTask(visible).execute(new SlidingTrayView[] { tray });
				        }
				    }, 
				    100
				);
			} else {
				if (panelView == null)
					return ;
				if (visible)
					((SlidingTrayView)panelView).bringToFront();
				if (visible)
					((SlidingTrayView)panelView).openNow();
				else
					((SlidingTrayView)panelView).closeNow();
			}
		} else if (host.fileSource.kind == 0) {
			if (panelView == null)
				return ;
			panelView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	/**
	 * Stores the host's query text under "_PANEL_" in the edit window, then runs edit-window event
	 * 139.
	 */
	public void firePanelEvent(boolean state) {
		host.getEditWnd().AddItemData("_PANEL_", host.getQueryText());
		host.getEditWnd().RunEvent(139);
	}
	/**
	 * A panel that is not yet built, or is detached, can be hidden while a show is pending. For
	 * kinds 0 and 1 the result is true unless style bit 8 is set and the host's peer is ready.
	 * Every other kind gives false.
	 */
	public boolean canHide() {
		if (panelView == null) {
			if (host.pendingVisible || host.pendingShow)
				return true;
 			return false;
		} else if (panelView.getParent() == null) {
			if (host.pendingVisible || host.pendingShow)
				return true;
		}
		if (host.fileSource.kind == 0) {
			if ((host.styleFlags & 8) == 0)
				return true;
			else if (host.isPeerReady())
				return false;
			return true;
		} else if (host.fileSource.kind == 1) {
			if ((host.styleFlags & 8) == 0)
				return true;
			else if (host.isPeerReady())
				return false;
			return true;
		}
		return false;
		
		
	}
	/**
	 * For a popover this puts the tray in its closed state at once; for kind 0 it makes the panel
	 * visible.
	 */
	public void showContent() {
		if (host.fileSource.kind == 1)
			((SlidingTrayView)panelView).closeNow();
		else if (host.fileSource.kind == 0) {
				if (panelView == null)
					return ;
				panelView.setVisibility(View.VISIBLE);
			}
		
	}
	/**
	 * Registers itself with ListenerRegistry when built and unregisters once placement ends,
	 * whether it succeeded or not. cancelTask cancels the underlying task.
	 */
	private class ShowPanelTask extends PriorityAsyncTask implements Cancellable {
		Rect bounds;
		int targetY;
		boolean openAfter;
		public ShowPanelTask(Rect r, int y, boolean openAfter) {
			this.bounds = r;
			this.targetY = y;
			this.openAfter = openAfter;
			ListenerRegistry.addListener(this);
		}
        @Override
        protected void onCancelled() {
        	busy = false;
			showing = false;
        }
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Object x) {
        	addPanelToLayout((Integer)x);
        }
		protected void addPanelToLayout(Integer x) {
			try {
				try {
					if (panelView.getParent() != null)
						((ViewGroup)panelView.getParent()).removeView(panelView);
				} catch (Exception ex) {
					
				}
				try {
					if (host.fileSource.useTopLayout == true || x == 8 || x == 4) {
						host.getEditWnd().GetTopLayout().addView(panelView, new AbsoluteLayout.LayoutParams(bounds.width() + widthExtra, bounds.height() + heightExtra, bounds.left + marginLeft, targetY));
						topLayoutUsed = true;
					} else {
						host.getHostLayout().addView(panelView, new AbsoluteLayout.LayoutParams(bounds.width() + widthExtra, bounds.height() + heightExtra, bounds.left + marginLeft, targetY));
					}
					host.getEditWnd().SetTopView(panelView, host.isAutoSize());
					if (openAfter)
			        	((SlidingTrayView)panelView).openNow();
			        else {
			        	((SlidingTrayView)panelView).closeNow();
			        }
				} catch (Exception ex) {
					D.err(ex);
				}
			} finally {
				// Clearing showing in finally keeps a failed placement from blocking every later
				// showPopover call.
				showing = false;
				ListenerRegistry.removeListener(this);
			}
		}
		@Override
		protected void onProgressUpdate(Object[] values) {
			publishNothing((String[])values);
		}
		@Override
		protected Object doInBackground(Object[] params) {
			// Passes the first parameter, the masked anchor bits, through to onPostExecute
			// unchanged.
			return selectTargetY((Integer[])params);
		}
		protected void publishNothing(String ... values) {
        }
		protected Integer selectTargetY(Integer... values) {
			return values[0];
        }
		@Override
		public void cancelTask() {
			super.cancel(true);
		}
	}
	/**
	 * Passes the tray through doInBackground, then applyPanelState slides or jumps it. opening can
	 * change so setVisible can redirect the task while it waits.
	 */
	private class SlideAnimTask extends PriorityAsyncTask {
		boolean opening;
		
		public SlideAnimTask(boolean opening) {
			this.opening = opening;
		}
		public void setOpening(boolean opening) {
			this.opening = opening;
		}
        @Override
        protected void onCancelled() {
        	busy = false;
			showing = false;
        }
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Object x) {
        	applyPanelState((SlidingTrayView)x);
        }
		protected void applyPanelState(SlidingTrayView tray) {
			// A host with content gets a slide animation and an empty host gets an instant change.
			// Opening is skipped when the tray is already open, but closing is always issued.
			if (host.isNotEmpty()) {
				if (opening) {
					if (!tray.isOpened())
						tray.slideOpen();
				} else
					tray.slideClose();
			} else {
				if (opening) {
					if (!tray.isOpened())
						tray.openNow();
				} else
					tray.closeNow();
			}
			// Clearing all three fields lets new setVisible and showPopover calls go ahead and
			// frees the pending-task slot.
			busy = false;
			showing = false;
			pendingTask = null;
		}
		@Override
		protected Object doInBackground(Object[] params) {
			return selectPanel((SlidingTrayView[])params);
		}
		protected SlidingTrayView selectPanel(SlidingTrayView ... values) {
			return values[0];
        }
		@Override
        protected void onProgressUpdate(Object[] values) {
			publishNothing((String[])values);
        }
		protected void publishNothing(String ... values) {
        }
	}

	SlideAnimTask pendingTask = null;
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		// Set when a swipe toggles the tray and reset on ACTION_DOWN; once set, the rest of that
		// gesture is consumed and not forwarded.
		boolean consumed = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if (host.cacheFlag)
				return false;
			// The scroll adjustment is applied before any coordinates are read.
			editWnd.AdjustScrollTouchEvent(event);
			if (host.isNotEmpty()) {
				switch(event.getAction()) {
		        	case MotionEvent.ACTION_UP:
	        		case MotionEvent.ACTION_CANCEL :
        				int sfl = host.fileSource.slideDirection;
        				// For directions 0, 3 and 4 a swipe counts only if the last move matches:
        				// 0 and 4 need the pointer above its start, 3 needs it at or below. Other
        				// directions are always checked.
        				if (sfl == 0 || sfl == 3 || sfl == 4) {
        					if (scrollingDown == true && (sfl == 0 || sfl == 4)) {
		        				float delta = touchStart.getX() - event.getX();
		        				float ydelta = Math.abs(touchStart.getY() - event.getY());
		        				handleSwipe(delta, ydelta);
        					} else if (scrollingDown == false && sfl == 3) {
		        				float delta = touchStart.getX() - event.getX();
		        				float ydelta = touchStart.getY() - event.getY();
		        				handleSwipe(delta, ydelta);
		        				
        					}
	        				
        				} else {
	        				float delta = touchStart.getX() - event.getX();
	        				float ydelta = touchStart.getY() - event.getY();
	        				handleSwipe(delta, ydelta);
        				}
		                touchStart.set(-1, -1);
		        		break;
		        	case MotionEvent.ACTION_MOVE:
		        		// The comparison is against the gesture's start point, not the previous
		        		// move.
		        		if (touchStart.getY() > (int)event.getY()) {
		        			scrollingDown = true;
		        		} else {
		        			scrollingDown = false;
		        		}
		        		break;
		        	case MotionEvent.ACTION_DOWN:
		        		consumed = false;
		        		touchStart.set((int)event.getX(), (int)event.getY());
			        }
			}
			if (consumed)
				return true;
			
			return forwardTouch(v, event);
		}

		// toggles the tray when the gesture is a swipe in the slide direction
		private void handleSwipe(float delta, float ydelta) {
			// Does nothing if no ACTION_DOWN was recorded for this gesture.
			if (touchStart.x != -1 && touchStart.y != -1) {
				boolean b = false;

				int sfl = host.fileSource.slideDirection;
				// delta is start minus end, so direction 1 needs a rightward move over 150 px,
				// mostly horizontal. Example: start x 100, end x 300, vertical drift 30 gives
				// delta -200 and 200 - 30 = 170 > 20, so the tray toggles. Direction 2 mirrors
				// this to the left, 3 needs a downward move over 50 px, and 4 a vertical move
				// either way. Direction 0 never toggles.
				if (sfl == 1) {
					b = delta < -150.0 && Math.abs(delta) - Math.abs(ydelta) > 20 && host.isNotEmpty();
				} else if (sfl == 2) {
					b = delta > 150.0 && Math.abs(delta) - Math.abs(ydelta) > 20 && host.isNotEmpty(); 
				} else if (sfl == 3) {
					b = ydelta < -50.0 && Math.abs(ydelta) - Math.abs(delta) > 20 && host.isNotEmpty(); 
				} else if (sfl == 4 ) {
					b = (Math.abs(ydelta) > 50) && (Math.abs(ydelta) - Math.abs(delta) > 20) && host.isNotEmpty();
				}
				
				if (b) {
					((SlidingTrayView)panelView).toggle();
					consumed = true;
				}
			}
		}
	};
	/**
	 * Kind 0 reports the host's selection state, kind 1 the tray's open state, and other kinds
	 * false.
	 */
	public boolean isPanelShown() {
		if (panelView == null)
			return false;
		if (host.fileSource.kind == 0)
			return host.isSelectedState();
		else if (host.fileSource.kind == 1)
			return ((SlidingTrayView)panelView).isOpened();
		return false;
	}

	 /**
	  * The event is copied because the caller owns the original, then shifted by the host bounds
	  * and scroll into edit-window coordinates. The replay is posted to the handler, with the
	  * forwarding flags raised only around the call. Returns true at once.
	  */
	 public boolean onLongPress(View v, MotionEvent e) {
		 RectBox rb = host.getBounds();
		 Rect r = MyBuilderCoreView.toDisplay(rb).getRect();
		 float x = e.getX() + r.left + editWnd.scrollX;
		 float y = e.getY() + r.top + editWnd.scrollY;
		 final MotionEvent copy = MotionEvent.obtain(e);
		 final float cx = x;
		 final float cy = y;
		 handler.post(new Runnable() {
				public void run() {
					copy.setLocation(cx, cy);
					host.forwardingTouch = true;
					host.getEditWnd().longPressState = 1;
					host.getEditWnd().longPressed(copy);
					host.getEditWnd().longPressState = 0;
					host.forwardingTouch = false;
				}
			});
		return true;
	}
	 /**
	  * Same translation and posted replay as onLongPress, delivered as a single tap.
	  */
	 public boolean onSingleTap(View v, MotionEvent e) {
		 RectBox rb = host.getBounds();
		 Rect r = MyBuilderCoreView.toDisplay(rb).getRect();
		 float x = e.getX() + r.left + editWnd.scrollX;
		 float y = e.getY() + r.top + editWnd.scrollY;
		 final MotionEvent copy = MotionEvent.obtain(e);
		 final float cx = x;
		 final float cy = y;
		 handler.post(new Runnable() {
				public void run() {
					copy.setLocation(cx, cy);
					host.forwardingTouch = true;
					host.getEditWnd().longPressState = 1;
					host.getEditWnd().onSingleTapUp(copy);
					host.getEditWnd().longPressState = 0;
					host.forwardingTouch = false;
				}
			});
		return true;
	}
	 /**
	  * Same translation and posted replay as onLongPress, delivered as a down event.
	  */
	 public boolean onDown(View v, MotionEvent e) {
		 RectBox rb = host.getBounds();
		 Rect r = MyBuilderCoreView.toDisplay(rb).getRect();
		 float x = e.getX() + r.left + editWnd.scrollX;
		 float y = e.getY() + r.top + editWnd.scrollY;
		 final MotionEvent copy = MotionEvent.obtain(e);
		 final float cx = x;
		 final float cy = y;
		 handler.post(new Runnable() {
				public void run() {
					copy.setLocation(cx, cy);
					host.forwardingTouch = true;
					host.getEditWnd().longPressState = 1;
					host.getEditWnd().onDown(copy);
					host.getEditWnd().longPressState = 0;
					host.forwardingTouch = false;
				}
			});
		return true;
	}

	/**
	 * Context comes from CEditWnd.thisWnd, not from wnd. The panel registers itself as the host's
	 * peer.
	 */
	public PopoverPanel(CEditWnd wnd, FileView host) {
		this.context = CEditWnd.thisWnd.getJContext().getContext();
		this.editWnd = wnd;
		this.host = host;
		host.peerView = this;
	}
	/**
	 * Skips the work when the peer's view id is already in the top layout. Otherwise it only acts
	 * for a selected host or a popover, and creates the peer at most once.
	 */
	public static void attachPanel(CEditWnd editWnd, FileView v) {
		boolean panelExists = false;
		if (v.peerView != null ) {
			if (v.getEditWnd().GetTopLayout().findViewById(v.peerView.viewId) != null)
				panelExists = true;
		}
		if (!panelExists && (v.isSelectedState() || v.fileSource.kind == 1)) {
			if (v.peerView == null)
		    	v.peerView = new PopoverPanel(editWnd, v);
			v.peerView.openPanel();
		}
	}
	@Override
	public void OnRemoveView() {
		if (host == null)
			return ;
		if (panelView == null)
			return ;
		try {
			this.cancelAnimation();
			host.getEditWnd().RemoveTopView(panelView, host.isAutoSize());
			if (host.getHostLayout() != null)
				host.getHostLayout().removeView(panelView);
			int anchors = host.fileSource.layoutMode & 0x8c;
			if (host.fileSource.useTopLayout == true || anchors == 8 || anchors == 4) {
				host.getEditWnd().GetTopLayout().removeView(panelView);
			} else {
				host.getHostLayout().removeView(panelView);
			}
			showing = false;
			host.pendingShow = false;
		} catch (Exception ex) {
			D.err(ex);
		}
	}
	@Override
	public void OnUpdateView() {
		if (host == null)
			return ;
		if (panelView == null)
			return ;
		marginTop = (int)editWnd.scrollY;
		marginLeft = (int)editWnd.scrollX;
		if (host.fileSource.kind == 1) { 
			int anchorsCombined = host.fileSource.layoutMode & 0x8c;
			int anchorsCombinedH = host.fileSource.layoutMode & 0x43;
			if (anchorsCombined == 8 || anchorsCombined == 4) 
				marginTop = 0;
			if (anchorsCombinedH == 1 || anchorsCombinedH == 2) 
				marginLeft = 0;
			if (host.fileSource.useTopLayout == true) {
				marginLeft = 0;
				marginTop = 0;
				
			}
		}

		RectBox rb = host.getBounds();
		// The same handle offsets as showPopover are used, so the size does not shrink on
		// relayout.
		rb.expand(offsetX, offsetY);
		final Rect r = MyBuilderCoreView.toDisplay(rb).getRect();
		try {
			int pt = r.top + marginTop;
			int alignment = host.fileSource.layoutMode & 0x8c;
			if (alignment == 8) {
				int panelHeight = r.height() + heightExtra;
				pt = editWnd.coreView.screenHeight - panelHeight;
			} else if (alignment == 128) {
				int panelHeight = r.height() + heightExtra;
				pt = (editWnd.coreView.screenHeight - panelHeight) / 2;
			}
			if (host.fileSource.useTopLayout == true || alignment == 8 || alignment == 4) {
				if (panelView != null) {
					View checkView = host.getEditWnd().GetTopLayout().findViewById(viewId);
					if (checkView != null) {
						try {
							host.getEditWnd().GetTopLayout().updateViewLayout(panelView, new AbsoluteLayout.LayoutParams(r.width() + widthExtra, r.height() + heightExtra, r.left + marginLeft, pt));
						} catch (Exception ex) {
							D.err(ex);
						}
					}
				}
			} else {
				if (panelView != null) {
					View checkView = host.getHostLayout().findViewById(viewId);
					if (checkView != null)
						host.getHostLayout().updateViewLayout(panelView, new AbsoluteLayout.LayoutParams(r.width() + widthExtra, r.height() + heightExtra, r.left + marginLeft, pt));
				}
			}
		} catch (Exception ex) {
			D.err(ex);
		}
	}
	public ViewGroup getParentView() {
		return parentView;
	}
	public void cancelAnimation() {
		if (panelRoot != null) {
			panelRoot.reset();
		}
	}

	/**
	 * OnZoom runs before the panel is built. Docked panels (kind 2) are tagged sticky and make the
	 * top scroll view sticky. Accessibility is disabled on whatever panel results.
	 */
	public void openPanel() {
		this.host.getEditWnd().OnZoom(this.host);
		switch(this.host.fileSource.kind) {
		case 0: // Fixed
		case 2: // docked
			createFixedPanel();
			if (host.fileSource.kind == 2) {
				
				panelView.setTag("sticky");
				this.host.getEditWnd().topScrollView.setSticky(true);
			}
			break;
		case 1: // popover
			showPopover(); 
			int anchorsCombined = host.fileSource.layoutMode;
			break;
		}
		if (panelView != null)
			AccessibilityUtils.DisableAccessibility(panelView);
	}
	public void bringPanelToFront() {
		if (panelView != null)
			panelView.bringToFront();
	}
	public void invalidatePanel() {
		if (panelView == null)
			return ;
		if (host.fileSource.kind == 0)
			fixedView.invalidate();
		else if (host.fileSource.kind == 1) {
			((SlidingTrayView)panelView).invalidate();
		}
	}

	/**
	 * postInvalidate schedules the redraw through the view's message queue, so this can be called
	 * from a non-UI thread.
	 */
	public void postInvalidatePanel() {
		if (panelView == null)
			return ;
		if (host.fileSource.kind == 0)
			fixedView.postInvalidate();
		else if (host.fileSource.kind == 1) {
			((SlidingTrayView)panelView).postInvalidate();
		}
	}

	public int getMarginTop() {
		return this.marginTop;
	}

	/**
	 * Unlike the gesture callbacks, this shifts the caller's event in place, marks the host as the
	 * edit window's active popup, and dispatches it. Always returns true, so the panel consumes
	 * every event it forwards.
	 */
	public boolean forwardTouch(View v, MotionEvent event) {
		RectBox rb = host.getBounds();
		Rect r = MyBuilderCoreView.toDisplay(rb).getRect();
		// translate into edit window coordinates before dispatching
		event.setLocation(event.getX() + r.left + editWnd.scrollX, event.getY() + r.top + editWnd.scrollY);
		host.forwardingTouch = true;
		host.getEditWnd().longPressState = 1;
		host.getEditWnd().activePopup = host;
		host.getEditWnd().onTouchEvent(event);
		host.getEditWnd().longPressState = 0;
		host.forwardingTouch = false;
		return true;
	}
	
}
