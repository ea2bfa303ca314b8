/*
 * An abstract touch-driven drawing view that lives inside a fixed nesting of containers and hands
 * drawing, gestures and timer ticks to abstract hooks that subclasses fill in. SetBasicLayout
 * builds the nesting, and it needs topLayout to be assigned first. Touches enter through
 * onTouchEvent, which feeds a GestureDetector: swipes become OnGesture direction strings, moves go
 * to onMove, and lifts become onSingleTapUp. Three timer paths (SetTimerEx, SetTimerMain,
 * SetTimerRunFile) tick on background threads and post back through Handlers to OnTimerEx, OnTimer
 * and OnTimerRunFile. Sizes and the timeout counters are static, so all instances share them.
 */
package app.grid2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import app.dialog.BaseDialogFragment;
import app.grid.ControlBase;
import app.layout.RectBox;
import app.common.Point2;
import app.layout.CanvasHolder;
import app.draw.Context2;

import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.MyBuilderLayout;
import com.calralix.core.jcore.ResourceHelper;
import com.calralix.core.jcore.ui.EditWndKeyboard;
import com.calralix.core.jcore.util.ViewRecycler;
import com.calralix.ext.app.accessibility.AccessibilityUtils;
import com.calralix.ext.app.accessibility.AcsbSelector;
import com.calralix.ext.ui.MiProgressDialog;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public abstract class EditWindow extends View implements GestureDetector.OnGestureListener {
    /**
     * Shared by every instance; SetBasicLayout and UpdateBasicLayout set them, and
     * setMinimumHeight and setMinimumWidth fall back to them when given zero.
     */
    public static int width;
    public static int height;
    /**
     * minHeight is written by setMinimumHeight and can only grow in onWindowFocusChanged;
     * MoveScroll uses it to cap the target Y.
     */
    public static int minWidth;
    public static int minHeight;
    /**
     * Held weakly so clearWindow can dismiss them only if they still exist; get() is cast to
     * BaseDialogFragment and AlertDialog, so any other type stored here throws there.
     */
    public static WeakReference weakDialogFragment;
    public static WeakReference weakDialog;
    /**
     * A timeoutMillis of zero turns the timeout check in MainTimerTask off; elapsedMillis is the
     * running total that MainTimerTask adds to on each tick.
     */
    public static int timeoutMillis;
    public static int elapsedMillis;
    /**
     * Time of the previous MainTimerTask tick; while it is still zero, the first tick adds nothing
     * to elapsedMillis.
     */
    static long lastTickMillis;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * timer is driven only by SetTimerEx and cancelled by cancelTimer and cancelAllTimers;
     * runFileTimer belongs to SetTimerRunFile and StopTimerRunFile.
     */
    private Timer timer, runFileTimer;
    private TimerTask runFileTask;
    private Handler runFileHandler;
    public MyBuilderCoreView coreView;
    public Activity activity;
    public Context context;
    public MyBuilderLayout topLayout = null;
    public MiProgressDialog progressDialog = null;
    public AbsoluteLayout editWndLayout;
    public EditWndScrollView topScrollView;
    /**
     * MoveScroll takes -scrollY as the top edge of the visible area; ResetWindow sets both back to
     * zero.
     */
    public float scrollX = 0, scrollY = 0;
    /**
     * Set to 1 only while longPressed runs with a popup active, then back to 0.
     */
    public int longPressState = 0;
    public int touchMode = 0;
    public int dragState = 0;
    public boolean busy = false;
    public boolean tapPending = false;
    public int scrollYAtRelease = 0;
    /**
     * When true, ACTION_UP does not call onSingleTapUp.
     */
    public boolean tapConsumed = false;
    /**
     * scrolling is armed on ACTION_DOWN and cleared once onScroll reports a swipe, so one gesture
     * fires OnGesture at most once; longPressFired stops the lift after a long press from also
     * counting as a tap.
     */
    boolean scrolling = false, longPressFired = false;
    private Timer mainTimer;
    /**
     * Dropped on fling, on scroll and after a long press.
     */
    public ControlBase activePopup = null;
    /**
     * Position of the last ACTION_DOWN; it is set back to (0, 0) once the finger leaves the touch
     * slop, and (0, 0) skips the check.
     */
    Point2 touchPoint = new Point2();
    /**
     * While any of these is true, invalidate and postInvalidate do nothing; SetPaintAllFlag clears
     * all three on every touch event.
     */
    public boolean needsPaintEdit=false, needsPaintTop=false, needsPaintWindow = false;
    Handler mainHandler;
    /**
     * Goes through the two-argument constructor, which sets activity to null, and then sets it
     * from context; a context that is not an Activity throws ClassCastException here. topLayout is
     * not created here and must be assigned before SetBasicLayout.
     */
    public EditWindow(Context context) {
        this(context, (AttributeSet) null);
        activity = (Activity) context;
        editWndLayout = new AbsoluteLayout(context);
        // This view is the listener, so the detector calls onDown, onScroll, onFling, onLongPress
        // and the other callbacks below.
        if (this.gestureDetector == null) {
            this.gestureDetector = new GestureDetector(this);
        }
    }
    @Override
    public void invalidate()
    {
    	// Besides this view, the scroll view is redrawn and laid out again so it follows changes
    	// in content size; topScrollView must exist, and only the ResourceHelper constructor
    	// creates it.
    	if( isPaintOtherView() ) return;
    	super.invalidate();
    	topScrollView.invalidate();
    	topScrollView.requestLayout();
    }
    
    @Override
    public void invalidate(Rect dirty)
    {
    	// The dirty rectangle is ignored and the whole view is redrawn through invalidate().
    	if( isPaintOtherView() ) return;
    	invalidate();
    }
    
    // collects the edit layout's children except the top layout, the scroll view and edit windows
    @SuppressWarnings("unchecked")
    private Vector collectEditWndChildren(boolean reserveFirstPage) {
        Vector views = new Vector();
        int childCount = GetEditWndLayout().getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = GetEditWndLayout().getChildAt(i);
            // Leaves out this window (the id set in SetBasicLayout), the scroll view (the id
            // EditWndScrollView sets on itself) and any EditWindow; with reserveFirstPage it also
            // keeps PageSource children whose page is 0.
            if (view != null && view.getId() != 987699999 && view.getId() != 987699997 && !(reserveFirstPage && (view instanceof PageSource) && ((PageSource) view).GetPage() == 0) && !((view instanceof EditWindow)))
                views.add(view);
        }
        return views;
    }

    /**
     * Same filter as collectEditWndChildren, applied to the top layout; collecting first and
     * removing afterwards keeps the removal loops from skipping children as indices shift.
     */
    @SuppressWarnings("unchecked")
    private Vector collectTopChildren(boolean reserveFirstPage) {
        Vector views = new Vector();
        int childCount = GetTopLayout().getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = GetTopLayout().getChildAt(i);
            if (view != null && view.getId() != 987699999 && view.getId() != 987699997 && !(reserveFirstPage && (view instanceof PageSource) && ((PageSource) view).GetPage() == 0) && !((view instanceof EditWindow)))
                views.add(view);
        }
        return views;
    }

    /**
     * The Handler is bound to the Looper of the thread that runs this constructor, so OnTimerEx
     * runs on that thread.
     */
    public EditWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.activity = null;
        hasLayout = false;

        this.timerArg = 0;

        // The message content is ignored; each message calls OnTimerEx with the current timerArg.
        this.timerEventHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	OnTimerEx(timerArg);
            }
        };
        this.markPoint = new Point2();
        this.scroller = new Scroller(context);
    }

    /**
     * The scroll view is given this window as its owner and kept in topScrollView for the
     * invalidate and scroll calls.
     */
    private ScrollView createTopScrollView(Activity activity) {
        this.topScrollView = new EditWndScrollView(activity, this);
        this.topScrollView.setContentDescription("CEditWnd TopScrollView");
        this.topScrollView.setFadingEdgeLength(100);
        return this.topScrollView;
    }

    /**
     * The one shown constructor that creates topScrollView, so the invalidate overrides and the
     * scroll helpers depend on it.
     */
    public EditWindow(ResourceHelper resourceHelper) {
        this(resourceHelper.getContext());
        setId(987699999);
        createTopScrollView(this.activity);
    }

    /**
     * Stops only the SetTimerEx timer; mainTimer and the run-file timer keep running.
     */
    protected void cancelTimer() {
        try {
            if (this.timer != null)
                this.timer.cancel();
            this.timer = null;
        } catch (Exception e) {
            D.err(e);
            this.timer = null;
        }
    }

    /**
     * Removes the collected children from both layouts, hands each to ViewRecycler, then dismisses
     * whichever stored dialog and dialog fragment are still alive.
     */
    protected void clearWindow() {
        Vector _children = collectEditWndChildren(false);
        for (View child : (Vector<View>) _children) {
            // Any animation is detached before the view is removed and cached for reuse.
            child.setAnimation(null);
            GetEditWndLayout().removeView(child);
            ViewRecycler.cacheView(child);
        }
        _children = collectTopChildren(false);
        for (View child : (Vector<View>) _children) {
            child.setAnimation(null);
            GetTopLayout().removeView(child);
            ViewRecycler.cacheView(child);
        }
        if (weakDialog != null) {
            AlertDialog dialog = (AlertDialog) weakDialog.get();
            if (dialog != null)
                dialog.dismiss();
        }
        if (weakDialogFragment != null) {
            BaseDialogFragment dialogFragment = (BaseDialogFragment) weakDialogFragment.get();
            if (dialogFragment != null)
                dialogFragment.dismiss();
        }
    }

    /**
     * Stops the scroll view from intercepting for the whole gesture, so this window keeps the
     * drag; ACTION_UP hands control back.
     */
    public void AdjustScrollTouchEvent(MotionEvent event) {
        boolean pending = true;
        if (event.getAction() == MotionEvent.ACTION_UP)
            pending = false;
        this.topScrollView.requestDisallowInterceptTouchEvent(pending);

    }
    
    /**
     * The reverse of the plain variant on moves: interception is allowed only on ACTION_MOVE and
     * blocked on every other action.
     */
    public void AdjustScrollTouchEventPath(MotionEvent event) {
        boolean pending = true;
        if (event.getAction() == MotionEvent.ACTION_MOVE)
            pending = false;
        this.topScrollView.requestDisallowInterceptTouchEvent(pending);
    }
    
    /**
     * Lets the scroll view intercept until ACTION_UP, where interception is blocked.
     */
    public void AdjustScrollTouchEventR(MotionEvent event) {
        boolean pending = false;
        if (event.getAction() == MotionEvent.ACTION_UP)
            pending = true;
        this.topScrollView.requestDisallowInterceptTouchEvent(pending);
    }
    
    /**
     * Always lets the scroll view intercept again.
     */
    public void AdjustScrollTouchEventFalse() {
        this.topScrollView.requestDisallowInterceptTouchEvent(false);
    }

    public ViewGroup GetEditWndLayout() {
        return this.editWndLayout;
    }

    public ViewGroup GetTopLayout() {
        return this.topLayout;
    }

    public ScrollView GetTopScrollView() {
        return this.topScrollView;
    }

    /**
     * MoveScroll adds a non-zero result's y to scrollY to pick the final Y.
     */
    public abstract Point2 GetVisiblePoint(RectBox visible);

    /**
     * Always returns 0.
     */
    public long ImmGetContext(Object object) {
        return 0;
    }

    /**
     * Only when rect lies wholly outside the visible area are the Scroller's final X and Y set and
     * the view redrawn. X is left as it is when rect's left edge falls inside the screen, and Y is
     * left as it is when rect's top does.
     */
    public void MoveScroll(RectBox rect) {
        RectBox screenRect = new RectBox(new Rect((int) scrollX, (int) (-scrollY), (int) (scrollX + coreView.GetScreenSize().getX()), (int) (-scrollY + coreView.GetScreenSize().getY())));
        Rect visibleRect = new Rect();
        getGlobalVisibleRect(visibleRect);
        // screenRect is passed through fromDisplay so it is compared in the same units as rect.
        MyBuilderCoreView.fromDisplay(screenRect);
        if (!RectBox.intersects(screenRect, rect)) {
            if (rect.getLeft() > screenRect.getLeft() && rect.getLeft() < screenRect.getRight()) {
                // preserve current X
            } else
                this.scroller.setFinalX(0 - (int) MyBuilderCoreView.toDisplayRounded(rect.getLeft()));

            if (rect.getTop() >= screenRect.getTop() && rect.getTop() < screenRect.getBottom()) {
                // 이미 화면내에 있음
            } else {
                // For example, a top of 300 that converts to 600 display pixels gives a final Y of
                // -600, unless GetVisiblePoint returns a non-zero point.
                int nY = (int) MyBuilderCoreView.toDisplayRounded(rect.getTop());
                this.scroller.setFinalY(-nY);
                Point2 visiblePoint = GetVisiblePoint(rect);
                if (visiblePoint.x != 0 || visiblePoint.y != 0) {
                    this.scroller.setFinalY((int) scrollY + visiblePoint.y);
                }
                // Caps the target against minHeight: with scrollY -900 and a visible height of
                // 500, 1400 is over a minHeight of 1200, so the final Y becomes -1200 + 500 =
                // -700.
                if (-(scrollY - visibleRect.height()) > minHeight) {
                    scroller.setFinalY(-minHeight + visibleRect.height());
                }
            }
            invalidate();
        }
    }

    public abstract void OnGesture(String gesture);

    /**
     * Does nothing by default.
     */
    public void OnSetFocus(Context2 context) {
    }

    public abstract void OnTimer(int nTimer);

    public abstract void OnTimerEx(int timerArg);

    public abstract void OnTimerRunFile();

    public abstract void OnUpdatePanelView();

    public abstract void ReStartApplication();

    public abstract void ResetLoginInfo();

    public void ResetScrollPosition() {
        if (this.topScrollView != null)
            this.topScrollView.scrollTo(0, 0);
    }

    /**
     * With reserveFirstPage, page-0 PageSource children stay, and unlike clearWindow no dialogs
     * are dismissed and no animations are cleared. Either way the progress dialog is closed and
     * the scroll offsets go back to zero.
     */
    public void ResetWindow(boolean reserveFirstPage) {
        ResetScrollPosition();
        if (!reserveFirstPage) {
            clearWindow();
        } else {
            Vector children = collectEditWndChildren(true);
            for (View child : (Vector<View>) children) {
                GetEditWndLayout().removeView(child);
                ViewRecycler.cacheView(child);
            }
            children = collectTopChildren(true);
            for (View child : (Vector<View>) children) {
                GetTopLayout().removeView(child);
                ViewRecycler.cacheView(child);
            }
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        scrollX = 0;
        scrollY = 0;
    }

    /**
     * Works in two phases: first it detaches topLayout and topScrollView from their parents and
     * empties all three containers, then it rebuilds the nesting. A failure in a phase is logged
     * and ends that phase early, so a null topLayout leaves the build partly done.
     */
    public void SetBasicLayout(int newWidth, int newHeight) {
        width = newWidth;
        height = newHeight;
        try {
            if (topLayout.getParent() != null)
                ((ViewGroup) topLayout.getParent()).removeView(topLayout);
            topLayout.removeAllViews();
            if (topScrollView.getParent() != null)
                ((ViewGroup) topScrollView.getParent()).removeView(topScrollView);
            topScrollView.removeAllViews();
            editWndLayout.removeAllViews();
        } catch (Exception e) {
            D.err(e);
        }

        try {
            setId(987699999);
            editWndLayout.setId(987699998);
            editWndLayout.setContentDescription("TopAbsoluteLayout editWndLayout");
            // This builds the nesting topLayout > topScrollView > editWndLayout > this, with this
            // view sized newWidth by newHeight at the origin.
            editWndLayout.addView(this, new AbsoluteLayout.LayoutParams(newWidth, newHeight, 0, 0));
            // -2 is WRAP_CONTENT for the absolute layout inside the scroll view; at the end the
            // scroll view fills topLayout with MATCH_PARENT (-1).
            topScrollView.addView(editWndLayout, new RelativeLayout.LayoutParams(-2, -2));
            // In accessibility mode each of the four views has its own accessibility turned off
            // and sends clicks to AcsbSelector.ItemClick instead, and scroll changes start
            // redrawing the watermark layer.
            if (AccessibilityUtils.IsAccessibilityApp) {
                AccessibilityUtils.DisableAccessibility(editWndLayout);
                AccessibilityUtils.DisableAccessibility(topScrollView);
                AccessibilityUtils.DisableAccessibility(topLayout);
                AccessibilityUtils.DisableAccessibility(this);
                this.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					AcsbSelector.ItemClick();
    				}
                });
                
                topScrollView.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					AcsbSelector.ItemClick();
    				}
                });
                topLayout.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					AcsbSelector.ItemClick();
    				}
                });
                editWndLayout.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					AcsbSelector.ItemClick();
    				}
                });
                SetScrollChangeEvent();
            }
            topScrollView.setVerticalScrollBarEnabled(false);
            topScrollView.setHorizontalScrollBarEnabled(false);
            topLayout.setFocusableInTouchMode(true);
            topLayout.addView(topScrollView, new RelativeLayout.LayoutParams(-1, -1));
        } catch (Exception e) {
            D.err(e);
        }
        // Focus is requested only after the views are attached, and the focus event is then sent
        // for accessibility.
        this.requestFocus();
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Clears all three flags, which lets invalidate and postInvalidate work again.
     */
    public void SetPaintAllFlag() {
        this.needsPaintEdit = false;
        this.needsPaintTop = false;
        this.needsPaintWindow = false;
    }

    /**
     * Listeners are never removed, so each call adds one more; coreView must be set before the
     * first scroll.
     */
    public void SetScrollChangeEvent() {
        topScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                coreView.InvalidateWaterMarkLayer();
            }
        });
    }

    /**
     * A zero interval stops the timer and returns. Any other interval replaces the running timer
     * with a new daemon Timer that fires at a fixed rate, first after one interval; 500 fires at
     * 500 ms, 1000 ms and so on.
     */
    public void SetTimerEx(int timer_id, int timer_interval) {
        if (timer_interval == 0 && this.timer != null) {
            this.timer.cancel();
            this.timer = null;
            return;
        }

        if (timer_interval == 0)
            return;

        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        this.timer = new Timer(true);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, so the work is passed to timerEventHandler, which
                // calls OnTimerEx on its own thread.
                timerEventHandler.obtainMessage(1).sendToTarget();
            }
        };
        this.timer.scheduleAtFixedRate(timerTask, timer_interval, timer_interval);
    }

    /**
     * Starts a daemon timer whose first tick comes after 200 ms and then every timer_interval;
     * mainHandler is made on the calling thread, which must have a Looper, and MainTimerTask posts
     * to it.
     */
    public void SetTimerMain(int timer_id, int timer_interval) {
        mainTimer = new Timer(true);
        mainHandler = new Handler();
        mainTimer.schedule(new MainTimerTask(this,timer_id), 200, timer_interval);
    }

    /**
     * After 300 ms the timer ticks every 10 ms, and each tick posts OnTimerRunFile to
     * runFileHandler on the thread that called this.
     */
    public void SetTimerRunFile() {
        try {
            runFileTimer = new Timer(true);
            runFileHandler = new Handler();
            runFileTask = new TimerTask() {
                @Override
                public void run() {
            		// Reading the field into a local means that once StopTimerRunFile nulls it,
            		// ticks stop posting.
            		Handler handler = runFileHandler;
            		if (handler != null) {
            			handler.post(new Runnable() {
    						@Override
    						public void run() {
    							OnTimerRunFile();
    						}
            			});
            		}
                }
            };
            runFileTimer.schedule(runFileTask, 300, 10);
        } catch (Exception e) {
            // If setup fails partway, whatever task and timer were already made are cancelled.
            try{
                if (runFileTask != null) {
                	runFileTask.cancel();
                	runFileTask = null;
                }
            } catch(Exception e1) {}
            try{
                if (runFileTimer != null) {
                    runFileTimer.cancel();
                    runFileTimer.purge();
                    runFileTimer = null;
                }
            } catch(Exception e1) {}
        }
    }
    /**
     * The handler is nulled first so a tick already running posts nothing; the task and timer are
     * then cancelled, and purge drops cancelled tasks from the queue.
     */
    public void StopTimerRunFile() {
        try {
            if (runFileHandler != null) {
            	runFileHandler = null;
            }
        } catch (Exception e) {}
        try{
            if (runFileTask != null) {
            	runFileTask.cancel();
            	runFileTask = null;
            }
        } catch(Exception e1) {}
        try{
            if (runFileTimer != null) {
                runFileTimer.cancel();
                runFileTimer.purge();
                runFileTimer = null;
            }
        } catch(Exception e1) {}
    }

    public void TopScrollRequestLayout() {
        this.topScrollView.requestLayout();
    }

    /**
     * Resizes without rebuilding the nesting; only the width of editWndLayout's params is set, and
     * this view gets a new newWidth by newHeight at the origin.
     */
    public void UpdateBasicLayout(int newWidth, int newHeight) {
        width = newWidth;
        height = newHeight;
        ViewGroup.LayoutParams layoutParams = editWndLayout.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = width;
            editWndLayout.setLayoutParams(layoutParams);
        }
        editWndLayout.updateViewLayout(this, new AbsoluteLayout.LayoutParams(newWidth, newHeight, 0, 0));
    }

    /**
     * Stops mainTimer and the SetTimerEx timer; the run-file timer is left for StopTimerRunFile.
     */
    protected void cancelAllTimers() {
        try {
            if (this.mainTimer != null)
                this.mainTimer.cancel();
            if (this.timer != null)
                this.timer.cancel();
            this.mainTimer = null;
            this.timer = null;
        } catch (Exception e) {
            D.err(e);
            this.mainTimer = null;
            this.timer = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Hides the soft keyboard for this view's window; this needs activity to be set.
        InputMethodManager manager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(EditWindow.this.getWindowToken(), 0);
        super.finalize();
    }

    /**
     * timerArg is the value every OnTimerEx call receives from timerEventHandler.
     */
    public Handler timerEventHandler;
    public int timerArg;
    boolean hasLayout;
    Point2 markPoint;

    public boolean isPaintOtherView() {
    	return this.needsPaintEdit || this.needsPaintTop || this.needsPaintWindow;
    }

    public abstract void longPressed(MotionEvent event);

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        activePopup = null;
        return true;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
    	AccessibilityUtils.onHoverEvent(event);
        return super.onHoverEvent(event);
    }

    /**
     * longPressFired stops the following ACTION_UP from counting as a tap. An active popup is
     * marked as long-pressing only while longPressed runs and is dropped afterwards.
     */
    @Override
    public void onLongPress(MotionEvent event) {
        this.longPressFired = true;
        if (this.activePopup != null) {
            this.longPressState = 1;
            this.activePopup.longPressing = true;
        }
        longPressed(event);
        if (this.activePopup != null) {
            this.activePopup.longPressing = false;
            activePopup = null;
        }
        this.longPressState = 0;
    }

    public abstract boolean onMove(int x, int y);

    /**
     * Works only while scrolling is armed, and calls onMove with the current point each time. A
     * swipe needs more than 30 px of total travel and more than 30 px in this step. For example,
     * start x 200, end x 150 and distanceX 35 give "left". Horizontal is tested before vertical,
     * and it always returns false.
     */
    @Override
    public boolean onScroll(MotionEvent start, MotionEvent end, float distanceX, float distanceY) {
        activePopup = null;
        String dir = null;
        if (!scrolling)
            return false;
        onMove((int) end.getX(), (int) end.getY());
        try {
            if ((start.getX() - end.getX() > 30) && (Math.abs(distanceX) > 30)) {
                scrolling = false;
                dir = "left";
            } else if ((end.getX() - start.getX() > 30) && (Math.abs(distanceX) > 30)) {
                scrolling = false;
                dir = "right";
            } else if ((start.getY() - end.getY() > 30) && (Math.abs(distanceY) > 30)) {
                scrolling = false;
                dir = "up";
            } else if ((end.getY() - start.getY() > 30) && (Math.abs(distanceY) > 30)) {
                scrolling = false;
                dir = "down";
            } else
                return false;
            this.OnGesture(dir);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Does nothing.
     */
    @Override
    public void onShowPress(MotionEvent event) {
    }

    /**
     * Always true, so the gesture detector goes on with the gesture; the press itself is handled in
     * onTouchEvent.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    /**
     * The window draws itself through onDrawEditWnd, which gets the canvas in a holder.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        onDrawEditWnd(new CanvasHolder(canvas));
    }

    /**
     * Subclasses do all the drawing here.
     */
    public abstract void onDrawEditWnd(CanvasHolder canvas);

    @Override
    public abstract boolean onSingleTapUp(MotionEvent event);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs before the switch, so on a move onScroll may call onMove before the
        // switch calls it again.
        this.gestureDetector.onTouchEvent(event);
        if (this.touchPoint.getX() != 0) {
            if (this.touchPoint.getY() != 0) {
                // Once the finger strays past GridOverlay.touchSlop from the down point, the
                // stored point is set back to (0, 0).
                if (((this.touchPoint.getX() - GridOverlay.touchSlop) > event.getX()) || (event.getX() > (this.touchPoint.getX() + GridOverlay.touchSlop)) && ((this.touchPoint.getY() - GridOverlay.touchSlop) > event.getY()) || (event.getY() > (this.touchPoint.getY() + GridOverlay.touchSlop))) {
                    this.touchPoint.set(0, 0);
                }
            }
        }
    	// Clears the paint-suppression flags on every event so redraws are not blocked while
    	// touching.
    	SetPaintAllFlag();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A new press hides the keyboard, arms swipe detection and clears the long-press
                // flag.
                EditWndKeyboard.dismissKeyboard();
                scrolling = true;
                longPressFired = false;
                touchPoint.set((int) event.getX(), (int) event.getY());
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            	onMove(-1, -1);
                break;
            case MotionEvent.ACTION_UP: {
                // Keeps the scroll view's offset at the moment of lift.
                scrollYAtRelease = topScrollView.getScrollY();
                if (!tapConsumed && !this.longPressFired)
                    onSingleTapUp(event);
                break;
            }
            case MotionEvent.ACTION_OUTSIDE:
            	onMove(-1, -1);
                break;
            case MotionEvent.ACTION_MOVE: {
                onMove((int) event.getX(), (int) event.getY());
                break;
            }
        }
        // After a lift, onMove gets the same (-1, -1) that CANCEL and OUTSIDE send; returning true
        // keeps the rest of each gesture coming to this view.
        if(event.getAction() == MotionEvent.ACTION_UP) 
        	onMove(-1, -1);
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // minHeight can only grow to the view's measured height here.
        minHeight = (getHeight() > minHeight) ? getHeight() : minHeight;
    }

    @Override
    public void postInvalidate() {
    	// Suppressed by the same flags as invalidate; the scroll view is redrawn as well.
    	if( isPaintOtherView() ) return;
        super.postInvalidate();
        this.topScrollView.postInvalidate();
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        // A zero argument means the current static height. The value is stored statically and also
        // written into the layout params, so the absolute layout sizes the view; for example, 0
        // with height 800 gives 800.
        EditWindow.minHeight = minHeight == 0 ? EditWindow.height : minHeight;
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = EditWindow.minHeight;
            setLayoutParams(layoutParams);
        }
        super.setMinimumHeight(EditWindow.minHeight);
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        // A zero argument means the current static width; unlike setMinimumHeight, the layout
        // params are left alone.
        minWidth = (minWidth == 0) ? width : minWidth;
        EditWindow.minWidth = minWidth;
        super.setMinimumWidth(minWidth);
    }
}
