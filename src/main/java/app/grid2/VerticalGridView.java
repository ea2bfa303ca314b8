package app.grid2;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.calralix.core.jcore.MyBuilderCoreView;

import app.button.TiledCanvasView;
import app.common.Point2;
import app.drawable.ShapeDrawables;
import app.grid.GridView;
import app.layout.RectBox;
import app.grid3.PopoverPanel;

/**
 * ScrollView-based page for vertical paging mode.
 */
public class VerticalGridView extends ScrollView implements PageSource {

    public GridView model;
    TiledPageView content;
    GridOverlay pager;
    boolean laidOut = false;

    /**
     * Pending redraw flag. Set by {@link #requestRedraw()}; consumed by
     * {@link #flushRedraw()} and {@link #redrawNow()}.
     */
    boolean pendingRedraw = false;

    Rect bounds;

    PopoverPanel overlay = null;

    Point2 touchState = new Point2();

    /**
     * Set only in the constructor, when the grid has a parent control. It routes touches to
     * handleEditTouch.
     */
    boolean useAltTouch = false;
    
    TiledCanvasView scrollState = null;

    /** Display size taken from the model when the grid has a parent control. */
    app.geom.Point2 cacheSlot = null;

    /**
     * Construct a VerticalGridView.
     *
     * @param context Android context
     * @param grid grid model to render
     * @param rect rectangular bounds for this page
     * @param ts page-state owner used for scroll offset and handleTouch callbacks
     */
    public VerticalGridView(Context context, GridView grid, Rect rect, GridOverlay ts) {
        super(context);
        model = grid;
        bounds = rect;
        pager = ts;

        // Compute the parent grid's layout rect and the model's current rect.
        // The content area must be at least as large as both.
        Rect layoutRect = model.getLayout(true);
        layoutRect = MyBuilderCoreView.toDisplay(new RectBox(layoutRect)).getRect();
        Rect modelRect = MyBuilderCoreView.toDisplay(model.getRectCopy()).getRect();

        // Apply the grid background.
        if (model.sizeInfo.hasFlagOne()) {
            ShapeDrawables.clearBackground(model, this);
        } else {
            Drawable bg = ShapeDrawables.createBackground(model);
            setBackgroundDrawable(bg);
        }

        int width = layoutRect.width();
        int height = layoutRect.height();

        // The content is sized to the larger of the layout rect and the model rect on each axis.
        if (width < modelRect.width()) {
            width = modelRect.width();
        }
        if (height < modelRect.height()) {
            height = modelRect.height();
        }

        // Create the inner TiledPageView which draws the actual grid cells.
        content = new TiledPageView(context, model, ts);
        content.setContentDescription("GridInnerView:" + model.getQueryText());
        content.setMinimumWidth(width);
        content.setMinimumHeight(height);
        content.measure(width, height);
        addView(content);

        // If the grid has a parent control, use the alternate touch path
        // through handleEditTouch.
        if (model.getParentControl() != null) {
            useAltTouch = true;
            // Stored only for grids with a parent control, and stays null otherwise.
            cacheSlot = model.getDisplaySize();
        }
    }

    @Override
    public int GetPage() {
        return model.pageIndex;
    }

    /**
     * Reset the inner content view's cached tiles, forcing a full re-render
     * on the next onDraw. No-op if content is null.
     */
    public void resetContent() {
        if (content != null) {
            content.reset();
        }
    }

    /**
     * Recompute the content view's size from the parent grid's current
     * layout.
     */
    public void updateLayout() {
        // Re-attaches the pager before sizing so later draws read the current owner's scroll
        // state.
        content.pageState = pager;
        Rect layoutRect = model.getLayout(false);
        layoutRect = MyBuilderCoreView.toDisplay(new RectBox(layoutRect)).getRect();
        Rect modelRect = MyBuilderCoreView.toDisplay(model.getRectCopy()).getRect();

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

        // Update layout params so the ScrollView recomputes its layout
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        lp.width = width;
        lp.height = height;
        content.setLayoutParams(lp);
        content.invalidate();

        // Force re-render of all tiles — the fresh layout means cached
        // bitmaps are stale.
        resetContent();
    }

    /**
     * Mark the content view for a tile re-render on the next flush.
     * No-op if content is null.
     */
    public void requestRedraw() {
        // The flag is raised only while content exists, so a flush never forwards it to a null
        // view.
        if (content != null) {
            pendingRedraw = true;
        }
    }

    /**
     * Flush pending redraw and invalidate the view, triggering onDraw on the
     * next cycle.
     */
    public void flushRedraw() {
        // The content is invalidated even without a pending redraw, in which case it repaints from
        // cached tiles.
        if (content != null) {
            if (pendingRedraw) {
                pendingRedraw = false;
                content.requestRedraw();
            }
            content.invalidate();
        }
    }

    /** Forward touch events to the pager for handling. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Grids with a parent control take the edit touch path, and all other grids take the
        // normal one.
        if (useAltTouch) {
            return pager.handleEditTouch(event);
        } else {
            return pager.handleTouch(event);
        }
    }

    /**
     * Same as flushRedraw: apply any pending redraw and invalidate the
     * content view.
     */
    public void redrawNow() {
        // Same behaviour as flushRedraw.
        if (content != null) {
            if (pendingRedraw) {
                pendingRedraw = false;
                content.requestRedraw();
            }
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

}
