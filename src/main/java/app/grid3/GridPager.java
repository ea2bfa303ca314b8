/*
 * Shows a grid's rows as swipeable pages: a ViewPager and a page indicator inside a
 * RelativeLayout, placed in the grid's host layout over the grid's display bounds. attach builds
 * the pager once per grid, and setupPage stores it in grid.cellEditor; later calls re-add the
 * existing layout and restore its page. updatePages derives the items per page, item height, page
 * count and page total from the parent form's rows and the grid bounds, and the adapter is sized
 * from pageTotal. Touches on the pager are split between vertical window scrolling and horizontal
 * swiping, then turned into window coordinates so that taps and long presses are replayed on the
 * edit window through a Handler.
 */
package app.grid3;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.drawable.ShapeDrawables;
import app.geom.Point2;
import app.grid.GridView;
import app.grid2.GridOverlay;
import app.indicator.DotIndicator;
import app.indicator.PageIndicator;
import app.indicator.TextIndicator;
import app.layout.RectBox;
import app.overlay.OverlayHandler;
import app.pager.GridPageAdapter;

import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.util.ColorUtil;
import com.calralix.ext.app.accessibility.AccessibilityUtils;
import com.calralix.viewer.R;

import java.util.HashMap;

public class GridPager implements OverlayHandler {
    public GridView host = null;
    public Activity activity = null;
    public ViewGroup pageLayout = null;
    /**
     * -1 means no page has been selected yet, and attach restores a page only when this is not -1.
     */
    public int currentPage = -1;
    public int pageCount;
    public int pageTotal;
    public int scrollOffset;
    public int itemsPerPage;
    public CEditWnd editWnd;
    /**
     * The last touch position in the pager's own coordinates.
     */
    app.common.Point2 touchPoint = new app.common.Point2();
    /**
     * The previous touch in window coordinates, which dispatchTouch uses for its click slop test.
     */
    public app.common.Point2 pointer = new app.common.Point2();
    ViewPager pager;
    PageIndicator indicator;
    GridPageAdapter pagerAdapter;
    /**
     * The id given to pageLayout; attach and OnUpdateView look it up to tell whether the layout is
     * still in the host layout.
     */
    int pagerId;
    int itemHeight;
    /**
     * Set once in the constructor from host.countRows() converted to display units, and added to
     * every scrollOffset.
     */
    int pageOffset;
    private HashMap pageCache = new HashMap();


    /**
     * The layout is detached from any current parent first, because an Android view can have only
     * one parent and addView would throw otherwise. Unlike CustomViewHost, the window scroll is
     * added and the size grows by 1: rect (200,400, 300x200), offsets (0,100) and scroll (0,50)
     * give 301x201 at (200,350).
     */
    private void layoutPage(Rect rect) {
        Point2 offsets = this.host.getDisplaySize();

        // remove the view if it is already added to another layout.
        try {
            if (pageLayout.getParent() != null)
                ((ViewGroup) pageLayout.getParent()).removeView(pageLayout);
        } catch (Exception ignored) {

        }

        this.host.getHostLayout().addView(pageLayout, new AbsoluteLayout.LayoutParams(rect.width() + 1, rect.height() + 1, rect.left - offsets.posX + (int) editWnd.scrollX, rect.top - offsets.posY + (int) editWnd.scrollY));
        this.host.getEditWnd().SetTopView(pageLayout, this.host.isAutoSize());
    }

    /**
     * Base size 14 scaled by the font factor, with a divisor above 2 and above 3. Factor 1.5 gives
     * 21, 2.5 gives 17.5 and 4 gives about 18.7.
     */
    public static float getIndicatorTextSize() {
        if (MyBuilderCoreView.fontScaleFactor > 3) {
            return 14 * MyBuilderCoreView.fontScaleFactor / 3;
        } else if (MyBuilderCoreView.fontScaleFactor > 2) {
            return 14 * MyBuilderCoreView.fontScaleFactor / 2;
        } else
            return 14 * MyBuilderCoreView.fontScaleFactor;
    }

    /**
     * Builds the layout, indicator, adapter and listeners, then places the layout. The activity is
     * cast to FragmentActivity, so attach calls this only for such activities.
     */
    private void setupPage() {
        MyBuilderCoreView.fromDisplay((int) this.activity.getResources().getDimension(R.dimen.default_circle_indicator_radius));
        MyBuilderCoreView.toDisplay(this.activity.getResources().getDimension(R.dimen.default_circle_indicator_radius));

        RectBox model = MyBuilderCoreView.toDisplay(this.host.getBounds());
        Rect rect = model.getRect();

        // create page layout
        RelativeLayout layout = new RelativeLayout(this.activity);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        ViewPager pager = new ViewPager(this.activity);
        pager.setId(ShapeDrawables.nextViewId());
        pager.setBackgroundColor(Color.TRANSPARENT);

        layout.setBackgroundColor(Color.TRANSPARENT);

        // The flag chooses between clearing the layout background and drawing one built from the
        // host's settings.
        if (this.host.sizeInfo.hasFlagOne()) {
            ShapeDrawables.clearBackground(this.host, layout);
        } else
            layout.setBackgroundDrawable(ShapeDrawables.createBackground(this.host));

        layout.addView(pager);

        View pagerIndicator;
        RelativeLayout.LayoutParams pagerParams;

        // viewType 1 gives a centered "n/total" text indicator, 9 gives a dot indicator that is
        // never added to the layout, and any other value gives a dot indicator docked at the
        // bottom.
        if (this.host.settings.viewType == 1) {
            // numeric indicator
            TextIndicator textIndicator = new TextIndicator(this.activity);
            pagerIndicator = textIndicator;
            this.indicator = textIndicator;
            textIndicator.setGravity(Gravity.CENTER);
            pagerIndicator.setPadding(0, 0, 0, MyBuilderCoreView.toDisplay(app.common.GridView.toDevicePixels(2)));
            textIndicator.setTextColor(ColorUtil.cachedHexToColor(this.host.indicator.color));
            // The text is 80% of the shared indicator size.
            textIndicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyBuilderCoreView.toDisplay(app.common.GridView.toDevicePixels((int) (getIndicatorTextSize() * 0.8))));
            pagerIndicator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            pagerIndicator.setId(ShapeDrawables.nextViewId());
            pagerIndicator.setBackgroundColor(Color.TRANSPARENT);
            pagerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE, so the indicator is pinned to the bottom edge.
            pagerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            pagerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pagerIndicator.setLayoutParams(pagerParams);
            layout.addView(pagerIndicator);
        } else if (this.host.settings.viewType == 9) {
            // indicator that is not added to the layout
            this.indicator = new DotIndicator(this.activity);
        } else
        // default indicator
        {
            DotIndicator indicator = new DotIndicator(this.activity);
            pagerIndicator = indicator;
            this.indicator = indicator;
            pagerIndicator.setPadding(0, 0, 0, MyBuilderCoreView.toDisplay(app.common.GridView.toDevicePixels(2)));
            pagerIndicator.setId(ShapeDrawables.nextViewId());
            pagerIndicator.setBackgroundColor(Color.TRANSPARENT);
            pagerIndicator.setBackgroundDrawable(null);
            pagerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pagerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            pagerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pagerIndicator.setLayoutParams(pagerParams);
            layout.addView(pagerIndicator);
        }

        layout.setContentDescription("NativeGridViewPage " + this.host.getQueryText());

        this.pageLayout = layout;

        this.host.cellEditor = this;

        // Runs before the adapter is created, because the adapter is sized from pageTotal.
        updatePages();

        GridPageAdapter adapter = new GridPageAdapter(((FragmentActivity) this.activity).getSupportFragmentManager(), this, this.pageTotal);
        pagerAdapter = adapter;

        this.pager = pager;

        this.pager.setAdapter(adapter);
        this.indicator.setViewPager(this.pager);

        FragmentActivity fragmentActivity = (FragmentActivity) this.activity;

        // The listener is registered on the indicator, which is bound to the pager, so each page
        // selection updates the page state here.
        this.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                return; // no action
            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
                host.lastColIndex = i;

                indicator.setText((currentPage + 1) + "/" + pageTotal);
                // Integer division: page 2, pageCount 6, itemsPerPage 3, itemHeight 40 and
                // pageOffset 10 give 2*2*40+10 = 170.
                scrollOffset = currentPage * (pageCount / itemsPerPage) * itemHeight + pageOffset;

                host.focusIndex = currentPage;

                host.getEditWnd().AddItemData("_TOUCH_", host.getQueryText());

                host.hasAlign(45); // change page
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        final CEditWnd window = this.editWnd;
        (this.pager).setOnTouchListener(new View.OnTouchListener() {
            int downX, downY;
            int touchSlop = 20;
            boolean isVerticalScroll = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchPoint.set((int) event.getX(), (int) event.getY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        isVerticalScroll = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) event.getRawX();
                        int moveY = (int) event.getRawY();
                        int distanceX = Math.abs(moveX - downX);
                        int distanceY = Math.abs(moveY - downY);

                        if (isVerticalScroll && distanceY > distanceX && distanceY > touchSlop) {
                            GridPager.this.pager.getParent().requestDisallowInterceptTouchEvent(true);
                            window.topScrollView.requestDisallowInterceptTouchEvent(false);
                            isVerticalScroll = false;
                        } else if (isVerticalScroll && distanceX > distanceY && distanceX > touchSlop) {
                            GridPager.this.pager.getParent().requestDisallowInterceptTouchEvent(false);
                            window.topScrollView.requestDisallowInterceptTouchEvent(true);
                            isVerticalScroll = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        // re-enable parent scroll
                        window.AdjustScrollTouchEvent(event);
                        GridPager.this.pager.getParent().requestDisallowInterceptTouchEvent(false);
                        isVerticalScroll = false;
                        break;
                }

                // Every event goes to the gesture detector before dispatchTouch, so long presses
                // are seen on the coordinates before they are shifted.
                gestureDetector.onTouchEvent(event);

                dispatchTouch(v, event);

                // Returning false lets the ViewPager's own touch handling run afterwards, so
                // swiping still works.
                return false;
            }


        });
        pagerId = ShapeDrawables.nextViewId();
        this.host.cellEditor.pageLayout.setId(pagerId);


        // add the view for the first time
        layoutPage(rect);


        // Posted so that the saved page is set only after the pager has been attached and laid
        // out.
        try {
            if (this.host.lastColIndex != 0)
                this.pager.post(new Runnable() {
                    public void run() {

                        GridPager.this.pager.setCurrentItem(GridPager.this.host.lastColIndex);
                    }
                });
        } catch (Exception ex) {
            D.err(ex);
        }

        AccessibilityUtils.DisableAccessibility(pager);

    }

    public void setCurrentPage(int position) {
        this.pager.setCurrentItem(position);
    }

    /**
     * -1 is ignored. The target page is integer arithmetic, so the floor changes nothing: index 4,
     * 10 rows, selected row 2 and pageCount 16 give 4*8/16 = 2.
     */
    public void selectPage(int index) {
        if (index == -1)
            return;

        this.host.currentRow = index;
        this.host.anchorRow = index;
        this.host.getEditWnd().SelectObject(this.host);

        int targetPage = (int) Math.floor(index * (this.host.getParentForm().rows.size() - this.host.getParentForm().getSelectedRow()) / this.pageCount);
        // Posted, so the page change runs after the adapter notification below.
        pager.post(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(targetPage);
            }
        });

        pagerAdapter.notifyDataSetChanged();

        pagerAdapter.getItemPosition(null);
    }

    @Override
    public void setVisible(boolean visible) {

        View root = pageLayout;

        if (root != null)
            root.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * On the first call nothing is stored unless the activity is a FragmentActivity, so cellEditor
     * stays null and a later call tries again. Afterwards, the layout is re-added only when its id
     * is missing from the host layout, and the last selected page is restored by a posted call.
     */
    public static void attach(CEditWnd editWnd, GridView grid) {
        if (grid.cellEditor == null) {
            GridPager pager = new GridPager(editWnd, grid);
            if (pager.activity instanceof FragmentActivity)
                pager.setupPage();
        } else {
            if (grid.getHostLayout().findViewById(grid.cellEditor.pagerId) != null) return;
            final GridPager pager = grid.cellEditor;
            RectBox model = MyBuilderCoreView.toDisplay(grid.getBounds());
            Rect rect = model.getRect();

            // add the view for the first time
            pager.layoutPage(rect);

            if (pager.currentPage != -1) {
                final ViewPager gridPager = pager.pager;
                final int page = pager.currentPage;


                pager.pageLayout.post(new Runnable() {
                    public void run() {
                        gridPager.setCurrentItem(page);
                    }
                });
            }
        }
    }

    /**
     * Turns the local event into window coordinates: the local point plus the grid's display
     * origin plus the window scroll. Event (10,20) with rect origin (100,300) and scroll (0,50)
     * gives (110,370).
     */
    public boolean dispatchTouch(View view, MotionEvent event) {

        RectBox model = MyBuilderCoreView.toDisplay(this.host.getBounds());
        Rect rect = model.getRect();

        float x = event.getX() + rect.left + editWnd.scrollX;
        float y = event.getY() + rect.top + editWnd.scrollY;
        app.common.Point2 position = new app.common.Point2(x, y);

        float rawEventX = event.getX();
        float rawEventY = event.getY();
        MyBuilderCoreView coreView = this.host.getEditWnd().coreView;

        // Moves the original event up by the status bar height, so the ViewPager handles the
        // shifted event after the listener returns false.
        event.setLocation(rawEventX, rawEventY - MyBuilderCoreView.statusBarHeight);

        // the touch stayed within the slop around the previous position
        boolean isClick = pointer.getX() - GridOverlay.touchSlop <= position.getX() && position.getX() <= pointer.getX() + GridOverlay.touchSlop && pointer.getY() - GridOverlay.touchSlop <= position.getY() && position.getY() <= pointer.getY() + GridOverlay.touchSlop;
        final GridView grid = this.host;


        int actionMask = event.getAction();

        if ((actionMask & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE && !isClick) {
            scrolling = true;
        } else if ((actionMask & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {

            // A tap is replayed only when no move left the slop and no long press fired since the
            // last down.
            if (!scrolling && !longPressed) {
                // A copy is used because the runnable runs later, after the system may have
                // recycled the original event.
                final MotionEvent copy = MotionEvent.obtain(event);
                copy.setLocation(position.x, position.y);
                final ViewPager grid3 = this.pager;
                handler.post(new Runnable() {
                    public void run() {
                        // touchMode is 1 only around each replayed call. The parent control is
                        // marked pressed for the duration of the replay.
                        grid.getEditWnd().touchMode = 1;

                        if (grid.getParentControl() != null) {
                            grid.getEditWnd().longPressState = 1;
                            grid.getParentControl().pressed = true;
                        }
                        grid.getEditWnd().RemoveEditView();
                        grid.updateEditingFlag();

                        grid.getEditWnd().SetMode(4);

                        grid.onLayout();

                        grid.getEditWnd().onDown(copy);

                        grid.getEditWnd().touchMode = 0;

                        grid.getEditWnd().touchMode = 1;
                        grid.getEditWnd().onSingleTapUp(copy);

                        grid.getEditWnd().touchMode = 0;

                        if (grid.getParentControl() != null) {
                            grid.getEditWnd().longPressState = 0;
                            grid.getParentControl().pressed = false;
                        }


                        // After the replay the active index follows the current row, and the pages
                        // are refreshed to show it.
                        grid.activeIndex = grid.currentRow;

                        {
                            grid3.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
            }
            // Cleared on every up, so each gesture starts out as a possible tap.
            scrolling = false;
        } else if ((actionMask & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            longPressed = false;

        }

        pointer.copyFrom(position);

        return true;
    }

    private boolean scrolling = false;

    /**
     * The no-argument Handler is bound to the looper of the thread that creates this object.
     */
    Handler handler = new Handler();
    boolean longPressed = false;
    /**
     * Only long press is handled. It sets longPressed so that the following up event is not also
     * replayed as a tap.
     */
    GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
        public boolean onDown(MotionEvent event) {
            return false;
        }

        public void onShowPress(MotionEvent event) {
        }

        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onLongPress(MotionEvent event) {
            longPressed = true;
            RectBox model = MyBuilderCoreView.toDisplay(GridPager.this.host.getBounds());
            Rect rect = model.getRect();
            // The held event is moved to window coordinates in place before copying, without the
            // status bar shift used for taps.
            event.setLocation(event.getX() + rect.left + editWnd.scrollX, event.getY() + rect.top + editWnd.scrollY);
            final GridView grid = host;
            final ViewPager grid3 = GridPager.this.pager;
            final MotionEvent copy = MotionEvent.obtain(event);
            handler.post(new Runnable() {
                public void run() {
                    grid.getEditWnd().touchMode = 1;
                    {

                        grid.getEditWnd().RemoveEditView();
                        grid.updateEditingFlag();
                        grid.getEditWnd().SetMode(4);

                        grid.onLayout();

                        grid.getEditWnd().onDown(copy);

                        grid.getEditWnd().touchMode = 0;


                        grid.getEditWnd().touchMode = 1;
                        grid.getEditWnd().longPressed(copy);

                        grid.getEditWnd().touchMode = 0;

                        grid.activeIndex = grid.currentRow;

                        {
                            grid3.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    });

    /**
     * Only stores references; the views are built later by setupPage.
     */
    public GridPager(CEditWnd editWnd, GridView host) {
        this.editWnd = editWnd;
        this.activity = editWnd.getJContext().getActivity();
        this.host = host;

        this.pageOffset = MyBuilderCoreView.toDisplay(host.countRows());
    }

    /**
     * Sums the first heights of the parent form's rows from getLastRowIndex2() to the end, giving
     * the item height and the number of items. If the selected row is missing or no rows follow,
     * pageCount becomes 1 and pageTotal keeps its old value. Otherwise rows per page is the bounds
     * height divided by the item height, at least 1, and pageTotal is the ceiling of the result
     * count over it. Height 300 and item height 60 give 5 rows, and 12 results give 3 pages.
     */
    private void updatePages() {
        int startIndex = 0;
        int itemHeight = 0;
        this.itemsPerPage = 0;
        if (this.host.getParentForm() != null) {
            startIndex = this.host.getParentForm().getLastRowIndex2();

            for (int i = startIndex; i < this.host.getParentForm().rows.size(); i++) {
                itemHeight += this.host.getParentForm().getRow(i).getFirstHeight();
                this.itemsPerPage++;
            }
        }

        // edge condition: the selected row does not exist or no rows follow the last row index
        int selectedRow = this.host.getSelectedRow();
        if (this.host.getRow(selectedRow) == null || this.itemsPerPage == 0) {

            // sets the page count back to 1
            this.pageCount = 1;

            return;
        }

        int rowLengthLeft = this.host.getParentForm().rows.size() - this.host.getParentForm().getSelectedRow();

        // get the height.  we need this to see if the data will show
        // on more than one page when the grid bounds is greater than one row
        RectBox model = MyBuilderCoreView.toDisplay(this.host.getBounds());
        Rect rect = model.getRect();

        // remove the indicator text size from the page height
        if (!this.host.enabled)
            rect.bottom -= MyBuilderCoreView.toDisplay(app.common.GridView.toDevicePixels((int) getIndicatorTextSize()));

        this.itemHeight = MyBuilderCoreView.toDisplay(itemHeight);
        // The float quotient is cast to int: 4 rows left and 300/60 give 4*5 = 20.
        this.pageCount = rowLengthLeft * (int) ((float) rect.height() / this.itemHeight);
        if (this.pageCount <= 0) {
            this.pageCount = this.itemsPerPage;
        }
        this.currentPage = 0;
        int rowsPerPage = this.pageCount / this.itemsPerPage;
        scrollOffset = this.pageOffset;
        int pageSize = rect.height() / this.itemHeight >= 1 ? (int) ((float) rect.height() / this.itemHeight) : 1;
        if (this.host.getDrawBase() == null)
            this.pageTotal = 0;
        else
            this.pageTotal = (int) Math.ceil((double) this.host.getDrawBase().getResultCount() / pageSize);
        // The indicator is null on the first call from setupPage, so the "1/N" text is set only on
        // later calls.
        if (this.pageTotal > 0 && this.indicator != null) {
            this.indicator.setText("1/" + pageTotal);
        }
    }


    /**
     * Clearing cellEditor makes the next attach build a new pager, and the nulled adapter makes
     * invalidateView return early.
     */
    @Override
    public void OnRemoveView() {
        if (this.host == null || this.pageLayout == null)
            return;

        try {
            // on remove the pager is removed from the layout.
            if (this.host.getHostLayout() != null)
                this.host.getHostLayout().removeView(this.pageLayout);
            pagerAdapter = null;
            host.cellEditor = null;
        } catch (Exception ex) {
            D.err(ex);
        }
    }

    /**
     * Repositions the layout only when it is still in the host layout, using the same arithmetic
     * as layoutPage, and then scrolls the host to the top in every case that reaches it.
     */
    @Override
    public void OnUpdateView() {
        if (this.host == null || this.pageLayout == null)
            return;

        RectBox model = MyBuilderCoreView.toDisplay(this.host.getBounds());
        Rect rect = model.getRect();
        Point2 offsets = this.host.getDisplaySize();

        try {
            if (this.host.getHostLayout().findViewById(this.host.cellEditor.pagerId) != null)
                this.host.getHostLayout().updateViewLayout(this.pageLayout, new AbsoluteLayout.LayoutParams(rect.width() + 1, rect.height() + 1, rect.left - offsets.posX + (int) editWnd.scrollX, rect.top - offsets.posY + (int) editWnd.scrollY));
        } catch (Exception ex) {
            D.err(ex);
        }

        this.host.scrollToTop();
    }

    /**
     * Skipped while the window is waiting to repaint. Otherwise it returns to page 0, recomputes
     * the pages and resizes the adapter before notifying it.
     */
    public void refreshPages() {
        if (this.host.getEditWnd().needsPaintWindow) {
            return;
        }
        pager.setCurrentItem(0);
        updatePages();
        this.pagerAdapter.pageCount = this.pageTotal;
        this.pager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Sets the adapter's page count to 0 and clears the indicator text, so after the notification
     * the pager shows no pages.
     */
    public void reset() {
        try {
            if (this.host.getEditWnd().needsPaintWindow) {
                return;
            }
            this.updatePages();
            this.pager.setCurrentItem(0);
            this.updatePages();
            this.pagerAdapter.pageCount = 0;
            this.indicator.setText("");
            this.pager.getAdapter().notifyDataSetChanged();

        } catch (Exception ex) {
            D.err(ex);
        }
    }

    //refresh the page content
    public void invalidateView() {
        // Returns when setupPage has not run or OnRemoveView has dropped the adapter.
        if (this.pager == null || this.pagerAdapter == null)
            return;

        if (this.host.getEditWnd().needsPaintWindow) {
            return;
        }
        pager.refreshDrawableState();
        pagerAdapter.notifyDataSetChanged();
        pager.invalidate();  //refreshes the page
    }

    /**
     * Does the same as refreshPages but without the repaint check.
     */
    public void scrollToStart() {
        pager.setCurrentItem(0);
        this.updatePages();
        this.pagerAdapter.pageCount = this.pageTotal;
        this.pager.getAdapter().notifyDataSetChanged();
    }
}
