/*
 * Wraps a custom view that the edit window's activity supplies for a grid, places it on the grid's
 * host layout at the grid's display bounds, and keeps that placement current. The constructor
 * looks up the custom view by the grid's query text, binds it to the grid and gives its view a
 * fresh id. addToActivity uses that id to add the grid's default host only once. OnUpdateView
 * repositions the view, OnRemoveView detaches it, and refresh and property calls pass through only
 * while a custom view exists.
 */
package app.grid3;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsoluteLayout;

import app.drawable.ShapeDrawables;
import app.geom.Point2;
import app.grid.GridView;
import app.layout.RectBox;
import app.overlay.OverlayHandler;

import com.calralix.core.jcore.LorsaNixActivityImpl;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.ext.app.CustomView;

public class CustomViewHost implements OverlayHandler {
    public GridView context = null;
    public Activity activity = null;
    public CEditWnd editWnd;
    CustomView customView = null;
    View view = null;
    int viewId = 0;


    /**
     * Works on the grid's defaultView rather than a new host. The position is the display rect
     * minus the display offset: left 300 with posX 100 gives x 100.
     */
    public static void addToActivity(GridView context) {
        // AbsoluteLayout params
        {
            // The id lookup makes repeated calls harmless, because a view that is already in the
            // host layout is not added again.
            if (context.getHostLayout().findViewById(context.defaultView.viewId) != null)
                return;

            Point2 offsets = context.getDisplaySize();
            RectBox displayBounds = MyBuilderCoreView.toDisplay(context.getBounds());
            Rect rect = displayBounds.getRect();
            if (context.defaultView.getView() == null)
                return;
            context.getHostLayout().addView(context.defaultView.getView(), new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left - offsets.posX, rect.top - offsets.posY));
            // Raises the view above the other views in the host layout.
            context.defaultView.getView().bringToFront();
        }
    }

    public static CustomViewHost of(GridView context) {
        // A newly built host is not stored in defaultView, so a later call builds another one.
        return context.defaultView != null ? context.defaultView : new CustomViewHost(context);
    }

    public View getView() {
        return view;
    }

    public void refresh() {
        if (customView == null)
            return;
        customView.Refresh();
    }

    public void setProperty(String key, String value) {
        if (customView == null)
            return;
        customView.SetProperty(key, value);
    }

    /**
     * If the lookup returns null or throws, view stays null and viewId stays 0, and the exception
     * is swallowed.
     */
    public CustomViewHost(GridView context) {
        this.editWnd = context.getEditWnd();
        this.activity = editWnd.getJContext().getActivity();
        this.context = context;
        try {
            // The query text is passed as both arguments of the lookup.
            customView = (CustomView) ((LorsaNixActivityImpl) editWnd.activity).GetCustomView(context.getQueryText(), context.getQueryText());

            if (customView == null)
                return;
            customView.Set(context);
            view = customView.getView();
            // The id lets addToActivity find the view later with findViewById.
            viewId = ShapeDrawables.nextViewId();
            view.setId(viewId);
        } catch (Exception ex) {

        }
    }

    @Override
    public void OnRemoveView() {
        if (customView == null)
            return;

        // The custom view is notified before it is detached from the host layout.
        customView.OnRemoveView();

        try {
            context.getHostLayout().removeView(view);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void OnUpdateView() {
        {
            Point2 offsets = context.getDisplaySize();
            RectBox displayBounds = MyBuilderCoreView.toDisplay(context.getBounds());
            Rect rect = displayBounds.getRect();
            try {
                // Uses the same size and offset arithmetic as addToActivity, and a failure such as
                // the view not being attached is ignored.
                context.getHostLayout().updateViewLayout(view, new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left - offsets.posX, rect.top - offsets.posY));
            } catch (Exception ignored) {
            }
        }
    }
}
