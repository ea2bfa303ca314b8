/*
 * Builds a horizontally scrolling menu overlay for a MenuPanel and manages its placement,
 * visibility and removal. buildMenu puts a left arrow, a CellStrip and a right arrow in a page
 * view. It adds the page view to the menu's host layout and registers it as the edit window's top
 * view. The constructor sets itself as menu.listener, and OnUpdateView and OnRemoveView do nothing
 * once that is cleared. Scrolling goes through ScrollTask, which can wait in the background before
 * moving the strip on the UI thread.
 */
package app.grid3;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import app.geom.Point2;

import app.button.PictureButton;

import app.cells.CellStrip;

import app.drawable.ShapeDrawables;

import app.grid.MenuPanel;

import app.text2.StringUtil;

import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.ext.app.accessibility.AccessibilityUtils;

public class NativeMenuOverlay implements app.overlay.OverlayHandler {

    Context context = null;
    CEditWnd wnd = null;
    MenuPanel menu = null;
    public View view = null;
    /**
     * The strip's width between the arrows, set by buildMenu; scrollToSelected divides it into
     * cell units.
     */
    int innerWidth = 0;
    public CellStrip innerView = null;
    ViewGroup topView = null;
    /**
     * The page view's id, used to check that the view is still in the host layout before it is
     * updated or removed.
     */
    int viewId = 0;

    /**
     * These are added to the width and height in both the first placement and later updates.
     */
    int widthOffset = 0;
    int heightOffset = 0;

    /**
     * Each visible cell is innerWidth / scale wide, and the offset centres the selected cell. For
     * example, innerWidth 300 and scale 3 give unit 100 and offset 100, so index 4 scrolls to 300.
     */
    public void scrollToSelected() {
        if (menu != null && innerView != null &&
            menu.getSelectedIndex() > -1) {

            innerView.highlightSelected();

            int unitWidth =
                (innerWidth / (int) menu.settings.getScale());
            int offset =
                ((innerWidth - unitWidth) / 2);

            int newPos =
                unitWidth * menu.getSelectedIndex() - offset;
            new ScrollTask(newPos).execute("");
        }
    }

    /**
     * The background step only waits. onPostExecute runs on the UI thread and scrolls whatever
     * strip innerView holds at that moment to (position, 0).
     */
    private class ScrollTask extends AsyncTask<String, String, String> {

        int position = 0;

        public ScrollTask(int position) {
            this.position = position;
        }

        @Override
        protected String doInBackground(String... inputs) {

            String result = waitWhenShown(inputs);

            return result;
        }

        protected void onProgress(String... progress) {

        }

        protected String waitWhenShown(String... inputs) {

            // When the parent control's fileSource.kind is 1, it sleeps 200 ms off the UI thread
            // before scrolling.
            if (menu.getParentControl() != null &&
                menu.getParentControl().fileSource.kind == 1) {
                SystemClock.sleep(200);
            }

            return inputs[0];
        }

        @Override
        protected void onProgressUpdate(String[] values) {
            onProgress(values);
        }

        protected void scrollToPosition(String result) {
            innerView.scrollTo(position, 0);
        }

        @Override
        protected void onPostExecute(String result) {
            scrollToPosition(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    public void setVisible(boolean visible) {

        if (view == null) return;

        // INVISIBLE hides the view but keeps its space in the layout.
        view.setVisibility(visible ? ViewGroup.VISIBLE : ViewGroup.INVISIBLE);
    }

    /**
     * A new overlay is built only when the menu has no listener or the listener's view id is no
     * longer in the top layout, so repeated calls don't stack views.
     */
    public static void createIfNeeded(CEditWnd wnd,
                                      MenuPanel menu) {
        if (menu.listener == null ||
            menu.getEditWnd().GetTopLayout().
            findViewById(menu.listener.viewId) == null) {
            new NativeMenuOverlay(wnd, menu).buildMenu();
        }
    }

    public NativeMenuOverlay(CEditWnd wnd, MenuPanel menu) {
        // The context comes from the static current window, not from the wnd argument.
        context = CEditWnd.thisWnd.getJContext().getContext();

        this.wnd = wnd;
        this.menu = menu;

        // Registering here is what createIfNeeded, OnUpdateView and OnRemoveView test.
        menu.listener = this;
    }

    /**
     * Returns true if any of alpha, red or green is below 190; blue is never checked. So
     * 0xFFC8C8C8 (all 200) is light, and 0xFFC8C800 is also light.
     */
    public static boolean isDark(int c) {

        int alpha = (c >> 24) & 0xFF;
        if (alpha < 190) return true;

        int red = (c >> 16) & 0xFF;
        if (red < 190) return true;

        int green = (c >> 8) & 0xFF;
        if (green < 190) return true;

        return false;
    }

    @Override
    public void OnRemoveView() {
        // Clearing menu.listener makes repeated calls no-ops. Failures are logged, not
        // thrown.
        if (menu.listener == null || view == null) {
            return;
        }

        try {
            // The view is removed as the window's top view and also from the host layout; the
            // listener is cleared only if both succeed.
            menu.getEditWnd().RemoveTopView(view, menu.isAutoSize());

            if (menu.getHostLayout() != null) {
                menu.getHostLayout().removeView(view);
            }
            menu.listener  = null;
        } catch (Exception e) {
            D.err(e);
        }
    }

    @Override
    public void OnUpdateView() {
        if (menu.listener == null || view == null) {
            return;
        }

        Rect rt = MyBuilderCoreView.toDisplay(menu.getBounds()).getRect();
        try {
            // Inside a container, the top is measured from the container's content top.
            // buildMenu's first placement always uses wnd.scrollY.
            int yOffset = (menu.getParentControl() != null ? menu.getParentControl().getPeerHeight() : (int) wnd.scrollY);
            // The layout is updated only while the page view built with viewId is still in the
            // host layout.
            View myView = menu.getHostLayout().findViewById(viewId);
            if (myView != null) {
                Point2 screenOffset = menu.getDisplaySize();
                menu.getHostLayout().updateViewLayout(view, new AbsoluteLayout.LayoutParams(rt.width() + widthOffset,
                    rt.height() + heightOffset,
                    rt.left - screenOffset.posX + (int) wnd.scrollX,
                    rt.top - screenOffset.posY + yOffset));
            }
        } catch (Exception exc) {
            D.err(exc);
        }
    }

    /**
     * The old page view is removed if found, then buildMenu creates a new one with a new id while
     * this stays the listener.
     */
    public void rebuild() {
        try {

            View myView = menu.getHostLayout().findViewById(viewId);
            if (myView != null) {
                menu.getHostLayout().removeView(view);
            }

            buildMenu();
        } catch (Exception exc) {
            D.err(exc);
        }
    }

    public ViewGroup buildMenu() {

        Rect menuRect = MyBuilderCoreView.toDisplay(menu.getBounds()).getRect();

        ViewGroup pageView = new PageView(context, menu);
        pageView.setBackgroundDrawable(ShapeDrawables.createBackground(menu));
        ShapeDrawables.computeInset(menu, pageView);

        PictureButton leftArrow = new PictureButton("");
        PictureButton rightArrow = new PictureButton("");

        int topBottomBorder = 0;
        innerWidth = 0;

        // The arrow images are picked by the primary colour, such as "left_dark" or "right_light".
        String sideStr = (isDark((int) menu.sizeInfo.primaryColor) ? "dark" : "light");
        int scrollButtonSize = 0;

        leftArrow.loadImage("left_" + sideStr, false);
        // The default left arrow's size sets the button width and height for both arrows.
        scrollButtonSize = leftArrow.imageWidth;
        topBottomBorder = leftArrow.imageHeight;

        rightArrow.loadImage("right_" + sideStr, false);

        // A non-empty text value switches to custom arrows fitted to the menu height. They are
        // used only if the first image loads, and a missing second name reuses the first.
        if (!StringUtil.isEmptyString(menu.settings.textValue)) {
            PictureButton customArrow = new PictureButton("");
            customArrow.loadFitHeight(menu.firstImageName, menuRect.height());

            if (customArrow.normalBitmap != null) {
                scrollButtonSize = customArrow.imageWidth;
                topBottomBorder = customArrow.imageHeight;

                rightArrow = new PictureButton("");
                if( menu.secondImageName == null || menu.secondImageName.isEmpty() )
                    menu.secondImageName = menu.firstImageName;
                rightArrow.loadFitHeight(menu.secondImageName, menuRect.height());
                leftArrow = customArrow;
            }
        }

        // With arrows hidden, the button width is 0, so the strip takes the full width. The arrows
        // are still added, invisible and 0 wide.
        if (menu.settings.hidesArrows()) {

            scrollButtonSize = 0;
        }

        // For example, a 400-wide menu with 40-wide buttons leaves a 320-wide strip.
        innerWidth = menuRect.width() - (scrollButtonSize * 2);

        innerView = new CellStrip(context, menu, menuRect.height(), innerWidth);
        innerView.setContentDescription(menu.getQueryText() + ".menuInnerView");

        if (!menu.settings.hidesArrows()) {
            innerView.prevArrow = leftArrow;
            innerView.nextArrow = rightArrow;
        } else {
            leftArrow.setVisibility(ViewGroup.INVISIBLE);
            rightArrow.setVisibility(ViewGroup.INVISIBLE);
        }

        {
            // Arrows are centred vertically; a 60-high menu with 40-high images puts them at y =
            // 10.
            AbsoluteLayout.LayoutParams arrowParams =
                new AbsoluteLayout.LayoutParams(scrollButtonSize, topBottomBorder,
                    0, (menuRect.height() - topBottomBorder) / 2);
            pageView.addView(leftArrow, arrowParams);

            AbsoluteLayout.LayoutParams innerParams =
                new AbsoluteLayout.LayoutParams(innerWidth, menuRect.height(),
                    scrollButtonSize, 0);
            pageView.addView(innerView, innerParams);

            arrowParams = new AbsoluteLayout.LayoutParams(scrollButtonSize, topBottomBorder,
                menuRect.width() - scrollButtonSize, (menuRect.height() - topBottomBorder) / 2);

            pageView.addView(rightArrow, arrowParams);
        }

        // The final local lets both click listeners scroll this strip by one cell backward or
        // forward.
        final CellStrip strip = innerView;

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                strip.scrollToCell(-1);
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                strip.scrollToCell(1);
            }
        });

        innerView.updateArrows();

        // Each build takes a new id, so a stale id from an earlier build no longer matches.
        viewId = ShapeDrawables.nextViewId();
        pageView.setId(viewId);
        pageView.setContentDescription("Native Menu" + menu.getQueryText());

        Point2 screenOffset = menu.getDisplaySize();
        AbsoluteLayout.LayoutParams params =
            new AbsoluteLayout.LayoutParams(menuRect.width() + widthOffset,
                menuRect.height() + heightOffset,
                menuRect.left - screenOffset.posX + (int) wnd.scrollX,
                menuRect.top - screenOffset.posY + (int) wnd.scrollY);
        menu.getHostLayout().addView(pageView, params);
        view = pageView;
        topView = pageView;


        // The page view becomes the edit window's top view, using the menu's auto-size flag.
        menu.getEditWnd().SetTopView(topView, menu.isAutoSize());

        // A non-zero scroll stored under the strip's data key is restored. A selected item also
        // queues a centring scroll, so two tasks may be pending.
        int scroll = menu.getEditWnd().GetData(innerView.dataKey).getM_int();
        if (scroll != 0) {
            new ScrollTask(scroll).execute("");
        }

        if (menu.getSelectedIndex() > -1) {
            scrollToSelected();
        }
        menu.onMenuBuilt();
        
        // Accessibility is disabled on both the strip and the page view once the menu is built.
        AccessibilityUtils.DisableAccessibility(innerView);
        AccessibilityUtils.DisableAccessibility(pageView);

        return pageView;
    }
}
