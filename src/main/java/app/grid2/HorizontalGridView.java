package app.grid2;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.calralix.core.jcore.MyBuilderCoreView;

import app.common.Point2;
import app.drawable.ShapeDrawables;
import app.grid.GridView;
import app.layout.RectBox;

/**
 * HorizontalScrollView-based page for horizontal paging mode.
 */
public class HorizontalGridView extends HorizontalScrollView implements PageSource {

    GridView model;
    TiledPageView content;
    GridOverlay pager;
    boolean laidOut = false;
    Rect bounds;
    Point2 touchState = new Point2();

    /**
     * Construct a HorizontalGridView.
     *
     * @param context Android context
     * @param grid grid model to render
     * @param rect rectangular bounds for this page
     * @param ts page-state owner used for scroll offset and handleTouch callbacks
     */
    public HorizontalGridView(Context context, GridView grid, Rect rect, GridOverlay ts) {
        super(context);
        model = grid;
        bounds = rect;
        pager = ts;

        // Compute the parent grid's layout rect and the model's current rect.
        // The content area must be at least as large as both.
        Rect layoutRect = model.getLayout(true);
        // Converted to display pixels so it can be compared with the model rect below.
        layoutRect = MyBuilderCoreView.toDisplay(new RectBox(layoutRect)).getRect();
        Rect modelRect = MyBuilderCoreView.toDisplay(model.getRectCopy()).getRect();

        // Apply the grid background.
        if (model.sizeInfo.hasFlagOne()) {
            // A custom background is cleared here, while other grids get a drawable built from the
            // model.
            ShapeDrawables.clearBackground(model, this);
        } else {
            Drawable bg = ShapeDrawables.createBackground(model);
            setBackgroundDrawable(bg);
        }

        // Scrollbars are drawn over the content, so they take no padding space.
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Create the inner TiledPageView which draws the actual grid cells.
        // Its minimum dimensions must be at least as large as the model rect.
        content = new TiledPageView(context, model, ts);
        // The description carries the model's query text so the inner view can be told apart from
        // other pages.
        content.setContentDescription("HGridView:" + model.getQueryText());

        // The content is sized to the larger of the layout rect and the model rect on each axis.
        int width = layoutRect.width();
        int height = layoutRect.height();

        if (width < modelRect.width()) {
            width = modelRect.width();
        }
        if (height < modelRect.height()) {
            height = modelRect.height();
        }

        content.setMinimumWidth(width);
        content.setMinimumHeight(height);
        content.measure(width, height);
        addView(content);
    }

    @Override
    public int GetPage() {
        return model.pageIndex;
    }

    /**
     * Relayout the view. Re-measures the inner TiledPageView against the
     * parent layout rect.
     */
    public void relayout() {
        // Unlike the constructor, this uses getLayout(false) and does not floor the size at the
        // model rect.
        Rect layoutRect = model.getLayout(false);
        layoutRect = MyBuilderCoreView.toDisplay(new RectBox(layoutRect)).getRect();
        // Re-attaches the pager so the content reads scroll offset and pending state from the
        // current owner.
        content.pageState = pager;

        int width = layoutRect.width();
        int height = layoutRect.height();

        content.setMinimumWidth(width);
        content.setMinimumHeight(height);
        content.measure(width, width);
        // The content is detached and re-added with fill-parent params. Its cached tiles are not
        // reset here.
        removeAllViews();

        android.widget.LinearLayout.LayoutParams lp =
                new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                        android.widget.LinearLayout.LayoutParams.FILL_PARENT);
        content.setLayoutParams(lp);
        addView(content);
    }

    /** Invalidate the inner content view so Android triggers a redraw. */
    public void invalidateContent() {
        if (content != null) {
            content.invalidate();
        }
    }

    /** Forces this ScrollView and its child to be invalidated. */
    public void forceInvalidate() {
        // Invalidates the scroll view and the inner content, because invalidating one does not
        // repaint the other.
        super.invalidate();
        if (content != null) {
            content.invalidate();
        }
    }

    /** Post an invalidation of the inner content view. */
    public void postInvalidateContent() {
        // postInvalidate may be called from a non-UI thread.
        if (content != null) {
            content.postInvalidate();
        }
    }

    /** Forward touch events to the pager for handling. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scroll view still processes the event for scrolling, but its result is ignored and
        // the pager decides whether the event is consumed.
        super.onTouchEvent(event);
        return pager.handleTouch(event);
    }

}
