/*
 * Builds a native ViewPager with a dot indicator over a TabView page and keeps it placed as an
 * overlay inside the page's host layout. attach creates an instance when none is present in the
 * host layout, and startLayout defers buildLayout to the main thread through an AsyncTask whose
 * background step does nothing, while the static layoutPending flag keeps a second build from
 * starting while one is queued. Page selections from the indicator listener run PageChangeTask,
 * which maps the pager position through pageIndexMap to a page number and tells the edit window to
 * run that page. Taps that are not horizontal swipes are replayed into the edit window by
 * dispatchTouch with coordinates shifted into page space, and the OverlayHandler callbacks
 * reposition or detach the container as the host changes.
 */
package app.grid3;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.common.GridView;
import app.drawable.ShapeDrawables;
import app.grid2.GridOverlay;
import app.indicator.DotIndicator;
import app.indicator.PageIndicator;
import app.overlay.OverlayHandler;
import app.tabs.TabItem;
import app.tabs.TabView;
import app.tabs2.ScaledViewPager;
import app.tabs2.TabPageAdapter;
import app.tabs2.TabPageView;

import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.ui.EditWndKeyboard;
import com.calralix.ext.app.accessibility.AccessibilityUtils;
import com.calralix.ext.app.accessibility.AcsbSelector;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Implements OverlayHandler so the host can ask it to move its container with OnUpdateView or drop
 * it with OnRemoveView.
 */
public class NativeViewPager implements OverlayHandler {
    public Activity activity;
    /**
     * Sized to the tab item count in the constructor, so slots start out null, and invalidateViews
     * skips null slots.
     */
    public Vector pageViews;
    public ViewGroup container;
    /**
     * Maps pager positions (Integer keys) to page numbers (Integer values); onPageSelected,
     * PageChangeTask, runInitialPage and the saved-page restore all read it, and unboxing a
     * missing entry would throw.
     */
    public Hashtable pageIndexMap;
    /**
     * Final view id of the container; attach looks it up in the host layout to decide whether a
     * new pager must be built, and OnUpdateView uses it to check the container is still attached.
     */
    int pageViewId;
    /**
     * Stays -1 until a page is selected, and runInitialPage acts only while it is still -1.
     */
    int currentPage;
    public CEditWnd editWnd;
    public TabView page;
    /**
     * Set once runInitialPage has run a page, so that method fires at most once per instance.
     */
    boolean runPageDone;
    /**
     * Static, so it is shared by every instance: it is true from startLayout until LayoutTask has
     * finished buildLayout, and attach starts no layout while it is set.
     */
    static boolean layoutPending;
    public Vector pendingViews;
    ScaledViewPager pager;
    TabPageAdapter pagerAdapter;
    PageIndicator pageIndicator;
    public TabPageView pageHost;

    /**
     * Runs on the main thread from LayoutTask. It creates the container, pager and indicator,
     * wires the listeners, restores the selected page and finally adds the container to the host
     * layout at the page bounds.
     */
    private void buildLayout() {
        // Page bounds in display coordinates; used only at the end to size and place the
        // container.
        Rect rect = MyBuilderCoreView.toDisplay(this.page.getBounds()).getRect();

        LinearLayout container = new LinearLayout(this.activity);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setId(ShapeDrawables.nextViewId());
        container.setOrientation(LinearLayout.VERTICAL);

        pager = new ScaledViewPager(this.activity, editWnd);
        pager.setId(ShapeDrawables.nextViewId());
        // Weight 10 lets the pager take the leftover vertical space in the vertical container,
        // while the indicator keeps its wrapped height.
        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                500,
                10f
        );
        pager.setLayoutParams(pagerParams);
        pager.setBackgroundColor(Color.TRANSPARENT);
        if (this.page.items != null) {
            // Keeps every page alive offscreen, for example 4 items gives a limit of 4; an empty
            // item list still gives 1, so the limit is never below 1.
            pager.setOffscreenPageLimit(this.page.items.getCount() > 0 ? this.page.items.getCount() : 1);
        }

        DotIndicator indicator = new DotIndicator(this.activity);
        indicator.setPadding(0, 0, 0, MyBuilderCoreView.toDisplay(GridView.toDevicePixels(2)));
        indicator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        indicator.setId(ShapeDrawables.nextViewId());
        indicator.setBackgroundColor(Color.TRANSPARENT);

        // With flag one set, the page background is cleared on the container; otherwise a drawable
        // built from the page is used.
        if (this.page.sizeInfo.hasFlagOne()) {
            ShapeDrawables.clearBackground(this.page, container);
        } else {
            container.setBackgroundDrawable(ShapeDrawables.createBackground(this.page));
        }

        container.addView(pager);

        // Mode 0 hides the indicator and never adds it to the container; mode 2 swaps in
        // bottom-aligned RelativeLayout params before adding it; any other mode adds it with the
        // linear params above.
        int indicatorMode = this.page.indicator;
        if (indicatorMode == 0) {
            indicator.setPadding(1, 1, 1, 1);
            indicator.setVisibility(View.INVISIBLE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            if (indicatorMode == 2) {
                RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                indicator.setLayoutParams(indicatorParams);
            }
            container.addView(indicator);
        }

        container.setContentDescription("NativeViewPage " + this.page.getQueryText());

        // The adapter gets this instance, and the cast needs a FragmentActivity, which attach
        // checks before calling startLayout.
        this.pagerAdapter = new TabPageAdapter(((FragmentActivity) this.activity).getSupportFragmentManager(), this);
        pager.setAdapter(this.pagerAdapter);
        this.pageIndicator = indicator;
        // The page change listener below goes on the indicator, not the pager, so selections
        // arrive through the indicator once it is bound here.
        indicator.setViewPager(pager);
        this.page.viewPager = this;

        this.container = container;

        // A fresh id replaces the one set when the container was made, so pageViewId always
        // matches the container's final id.
        int idx = ShapeDrawables.nextViewId();
        this.pageViewId = idx;
        this.container.setId(idx);

        final FragmentActivity fragmentActivity = (FragmentActivity) this.activity;
        final CEditWnd window = this.editWnd;

        this.pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                                       @Override
                                                       public void onPageSelected(int position) {
                                                           // Positions with no entry in pageIndexMap are
                                                           // ignored, so PageChangeTask never unboxes a null.
                                                           if (NativeViewPager.this.pageIndexMap.get(Integer.valueOf(position)) != null) {
                                                               new PageChangeTask(window, position).execute("");
                                                           }
                                                       }

                                                       @Override
                                                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                                                }

                                                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
        });
        // One-element arrays let the anonymous listener write the touch-down point that later
        // events compare against.
        final int[] downX = {0};
        final int[] downY = {0};
        this.pager.setOnTouchListener(new View.OnTouchListener() {
            // Pixel thresholds: a vertical move needs more than 40 px, and a horizontal move more
            // than 5 px, before it decides who may intercept.
            int yThreshold = 40;
            int scrollDistanceX = 5;
            boolean touchDown = false;
            boolean longTap = false;

            public boolean onTouch(View view, MotionEvent event) {

                boolean handled = false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used so the deltas are not affected by the
                        // pager's own scrolling.
                        downX[0] = (int) event.getRawX();
                        downY[0] = (int) event.getRawY();
                        touchDown = true;
                        longTap = false;
                        EditWndKeyboard.dismissKeyboard();
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release the pager's parent may intercept again, so the next gesture
                        // starts undecided.
                        editWnd.AdjustScrollTouchEvent(event);
                        pager.getParent().requestDisallowInterceptTouchEvent(false);
                        touchDown = false;
                        // a horizontal drag beyond the slop is a swipe, not a tap
                        if (Math.abs(Math.abs(downX[0]) - Math.abs(event.getRawX())) > GridOverlay.touchSlop) {
                            longTap = true;
                        } else {
                            // A release within the slop counts as a tap and is replayed into the
                            // edit window.
                            dispatchTouch(view, event, longTap);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: down at (100,100) and a move to (110,160) gives xDelta 10 and
                        // yDelta 60, which passes the vertical test; a move to (120,103) gives 20
                        // against 3 and passes the horizontal test.
                        int pageX = (int) event.getRawX();
                        int pageY = (int) event.getRawY();
                        int xDelta = Math.abs(pageX - downX[0]);
                        int yDelta = Math.abs(pageY - downY[0]);

                        if (touchDown && xDelta < yDelta && yDelta > this.yThreshold) {
                            pager.getParent().requestDisallowInterceptTouchEvent(true);
                            window.topScrollView.requestDisallowInterceptTouchEvent(false);
                        } else if (touchDown && xDelta > yDelta && xDelta > this.scrollDistanceX) {
                            pager.getParent().requestDisallowInterceptTouchEvent(false);
                            window.topScrollView.requestDisallowInterceptTouchEvent(true);
                        } else {
                            // Undecided moves return without clearing touchDown, so a later move
                            // can still choose a direction.
                            return handled;
                        }

                        // Once a direction is chosen, touchDown is cleared, so the choice is made
                        // only once per gesture.
                        touchDown = false;
                        break;
                    default:
                        break;

                }

                // handled is never set, so every path returns false and the ViewPager still gets
                // the event to swipe.
                return handled;
            }
        });
        // pendingPage is used as a 1-based position here, so pendingPage 3 selects item 2; the
        // posted runnable runs after the current layout pass and then runs that page.
        if (this.page.pendingPage != -1) {
            this.pager.setCurrentItem(this.page.pendingPage - 1);
            this.pager.post(new Runnable() {
                public void run() {
                    if (NativeViewPager.this.page.pendingPage > 0) {
                        NativeViewPager.this.currentPage = NativeViewPager.this.page.pendingPage;
                        new PageSelectTask(window).execute("");
                    }
                }
            });
        } else if (this.page.savedPage == -1) {
            if (this.page.items.getCount() > 0) {
                window.SetRunPage(((TabItem) this.page.items.getAt(0)).kind);
                AcsbSelector.SetShow(this.page, ((TabItem) this.page.items.getAt(0)).kind);
            }
        } else {
            // The saved page is matched against item kinds to find the position, while the posted
            // runnable reads pageIndexMap at savedPage - 1 to set currentPage.
            this.pager.setCurrentItem(findPagePosition(this.page.savedPage));
            this.pager.post(new Runnable() {
                public void run() {
                    if (NativeViewPager.this.page.savedPage > 0) {
                        NativeViewPager.this.currentPage = ((Integer) NativeViewPager.this.pageIndexMap.get(Integer.valueOf(NativeViewPager.this.page.savedPage - 1))).intValue();
                        new PageSelectTask(window).execute("");
                    }
                }
            });
        }
        // The container is placed absolutely at the page rectangle shifted by the edit window's
        // scroll offsets.
        this.page.getHostLayout().addView(this.container, new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left + (int) this.editWnd.scrollX, rect.top + (int) this.editWnd.scrollY));
        this.page.getEditWnd().SetTopView(this.container, this.page.isAutoSize());
        AccessibilityUtils.DisableAccessibility(this.pager);
        AccessibilityUtils.DisableAccessibility(this.container);
    }

    public void startLayout() {
        // The flag is raised before the task is queued, so an attach arriving in between skips
        // building.
        layoutPending = true;
        new LayoutTask().execute(new Void[0]);
    }

    /**
     * Its background step is empty; it only serves to run buildLayout in onPostExecute on the main
     * thread after the current work.
     */
    class LayoutTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... Void) {
            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {
            NativeViewPager.this.buildLayout();
            NativeViewPager.layoutPending = false;
        }
    }

    /**
     * Applies currentPage: records it as pendingPage, runs it natively, sets it as the run page
     * and marks the touch item. If page.finished is set, it only clears that flag and skips event
     * 45 and the accessibility update.
     */
    class PageSelectTask extends AsyncTask<String, Integer, Void> {
        CEditWnd editWnd;

        public PageSelectTask(CEditWnd editWnd) {
            this.editWnd = editWnd;
        }

        @Override
        protected Void doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {
            NativeViewPager.this.page.pendingPage = NativeViewPager.this.currentPage;
            NativeViewPager.this.page.getEditWnd().RunPageNative(NativeViewPager.this.currentPage);
            this.editWnd.SetRunPage(NativeViewPager.this.currentPage);
            NativeViewPager.this.page.getEditWnd().AddItemData("_TOUCH_", NativeViewPager.this.page.getQueryText());
            if (NativeViewPager.this.page.finished) {
                NativeViewPager.this.page.finished = false;
            } else{
                this.editWnd.RunEvent(45);
                AcsbSelector.SetShow(NativeViewPager.this.page, NativeViewPager.this.currentPage);
            }

        }
    }

    /**
     * Handles a swipe selection: it scrolls the top view back to the top, dismisses the keyboard,
     * maps the position to a page and runs it, always raising event 45.
     */
    class PageChangeTask extends AsyncTask<String, Integer, Void> {
        CEditWnd editWnd;
        int pageIndex;

        public PageChangeTask(CEditWnd editWnd, int pageIndex) {
            this.editWnd = editWnd;
            this.pageIndex = pageIndex;
        }

        @Override
        protected Void doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {

                this.editWnd.topScrollView.scrollTo(0, 0);

                EditWndKeyboard.dismissKeyboard();
                // The unboxing relies on onPageSelected having checked that the position has an
                // entry.
                NativeViewPager.this.currentPage = ((Integer) NativeViewPager.this.pageIndexMap.get(Integer.valueOf(this.pageIndex))).intValue();
                NativeViewPager.this.page.pendingPage = NativeViewPager.this.currentPage;
                NativeViewPager.this.page.getEditWnd().RunPageNative(NativeViewPager.this.currentPage);
                this.editWnd.SetRunPage(NativeViewPager.this.currentPage);
                NativeViewPager.this.page.getEditWnd().AddItemData("_TOUCH_", NativeViewPager.this.page.getQueryText());
                this.editWnd.RunEvent(45);
                AcsbSelector.SetShow(NativeViewPager.this.page, NativeViewPager.this.currentPage);

        }
    }

    /**
     * Returns the first position whose item kind equals targetPage, or -1 for an empty list, a
     * negative target or no match; for example kinds [3,5,7] and target 5 give 1.
     */
    public int findPagePosition(int targetPage) {
        if (this.page.items.getCount() < 1) {
            return -1;
        }
        if (targetPage < 0) {
            return -1;
        }
        for (int position = 0; position < this.page.items.getCount(); position++) {
            if (((TabItem) this.page.items.get(position)).kind == targetPage) {
                return position;
            }
        }
        return -1;
    }

    /**
     * After 100 ms, a position inside the item range either re-marks the touch item, raises event
     * 45 and updates accessibility when the pager is already there, or otherwise only moves the
     * pager. The calling thread then sleeps for the same 100 ms, and any exception is logged.
     */
    public void scrollToPageDelayed(final int position) {
        try {
            if (this.pager == null) return;

            this.pager.postDelayed(()  -> {
                if (this.page.items.getCount() > position && position >= 0 && this.pager != null) {
                    if (this.pager.getCurrentItem() == position) {
                        this.pager.setCurrentItem(position);
                        this.page.getEditWnd().AddItemData("_TOUCH_", this.page.getQueryText());
                        this.page.getEditWnd().RunEvent(45);
                        AcsbSelector.SetShow(this.page, this.currentPage);
                        return;
                    } else {
                        this.pager.setCurrentItem(position);
                        return;
                    }
                }
            },100);

            SystemClock.sleep(100);
        } catch (Exception err) {
            D.err(err);
        }
    }

    /**
     * Builds a new pager only when the tab has none or its container id is no longer found in the
     * host layout. If the activity is not a FragmentActivity or a layout is pending, nothing keeps
     * the new instance.
     */
    public static void attach(CEditWnd editWnd, TabView view) {
        if (view.viewPager == null || view.getHostLayout().findViewById(view.viewPager.pageViewId) == null) {
            NativeViewPager nativeViewPager = new NativeViewPager(editWnd, view);
            if (nativeViewPager.activity instanceof FragmentActivity && !layoutPending) {
                nativeViewPager.startLayout();
            }

        }
    }

    /**
     * currentPage starts at -1 and runPageDone at false, the activity comes from the edit window's
     * context, and pageViews is sized to the tab's item count.
     */
    public NativeViewPager(CEditWnd parent, TabView view) {
        this.page = null;
        this.activity = null;
        this.container = null;
        this.currentPage = -1;
        this.runPageDone = false;
        this.pendingViews = new Vector();
        this.page = null;
        this.activity = null;
        this.container = null;
        this.currentPage = -1;
        this.pendingViews = new Vector();
        this.editWnd = parent;
        this.activity = parent.getJContext().getActivity();
        this.page = view;
        this.pageIndexMap = new Hashtable();
        this.pageViews = new Vector();
        // setSize fills the new slots with null.
        this.pageViews.setSize(view.items.size());
    }

    @Override
    public void OnRemoveView() {
        if (this.page != null && this.container != null) {
            try {
                if (this.page.getHostLayout() != null) {
                    this.page.getHostLayout().removeView(this.container);
                }
            } catch (Exception err) {
                D.err(err);
            }
        }
    }

    @Override
    public void OnUpdateView() {
        if (this.page != null && this.container != null) {
            Rect rect = MyBuilderCoreView.toDisplay(this.page.getBounds()).getRect();
            View pageView = this.page.getHostLayout().findViewById(this.pageViewId);
            if (pageView != null) {
                if (rect.height() == 0) return;
                this.page.getHostLayout().updateViewLayout(this.container, new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left + (int) this.editWnd.scrollX, rect.top + ((int) this.editWnd.scrollY)));

            }
        }
        return;
    }

    /**
     * Runs once, before any page is selected: the pending page if one is set, otherwise the page
     * mapped for position 0.
     */
    public void runInitialPage() {
        if (this.currentPage == -1 && !this.runPageDone) {
            this.page.getEditWnd().RunPageNative(this.page.pendingPage != -1 ? this.page.pendingPage : ((Integer) this.pageIndexMap.get(0)).intValue());
            this.runPageDone = true;
        }
    }

    /**
     * Invalidates each non-null page view so it redraws; any exception is logged.
     */
    public void invalidateViews() {
        if (this.pageViews == null) return;

        try {
            Iterator p = this.pageViews.iterator();
            View v =null;
            while (true) {

                if (!p.hasNext()) break;
                v = (View)p.next();
                if (v!=null) {
                    v.invalidate();
                }
            }
        } catch (Exception err) {
            D.err(err);
        }
    }

    /**
     * Shifts the pager-local point into page space; for example getX 20, rect.left 100 and scrollX
     * 0 give x 120. A copy made with obtain carries the new location, so the caller's event is
     * left unchanged. Touch flags and item data are set around onDown and onSingleTapUp and then
     * reset, and the method always returns true.
     */
    public boolean dispatchTouch(View view, MotionEvent rawEvent, boolean longPress) {
        Rect rect = MyBuilderCoreView.toDisplay(this.page.getBounds()).getRect();
        float x = rawEvent.getX() + ((float) rect.left) + this.editWnd.scrollX;
        float y = rawEvent.getY() + ((float) rect.top) + this.editWnd.scrollY;
        MotionEvent adjusted = MotionEvent.obtain(rawEvent);
        adjusted.setLocation(x, y);
        this.page.getEditWnd().AddItemData("_TOUCH_", this.page.getQueryText());
        this.page.inTouch = true;
        if (longPress) {
            this.page.getEditWnd().tapPending = true;
        }
        this.page.getEditWnd().longPressState = 1;
        this.page.getEditWnd().onDown(adjusted);
        this.page.getEditWnd().onSingleTapUp(adjusted);
        this.page.getEditWnd().longPressState = 0;
        this.page.getEditWnd().tapPending = false;
        this.page.inTouch = false;
        this.page.getEditWnd().AddItemData("_TOUCH_", "");
        return true;
    }
}
