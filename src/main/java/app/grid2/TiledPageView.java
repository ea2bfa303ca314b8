package app.grid2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.View;

import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.ext.app.accessibility.AccessibilityUtils;

import app.draw.CanvasDrawer;
import app.grid.GridView;
import app.layout.RectBox;

import java.util.Vector;

/**
 * Per-page content view that paints the grid model. In batch mode the
 * content is cached in bitmap tiles of 3000px height.
 */
public class TiledPageView extends View {

    /** Height of each tile in pixels. */
    final int tileHeight = 3000;

    /**
     * When null, onDraw returns without painting anything.
     */
    GridView model;
    Paint paint;

    /**
     * Becomes true once the first batch draw has created the tile bitmaps, and false again after
     * reset().
     */
    boolean tilesReady = false;
    /**
     * Bottom edge of each tile strip. For example, a 7500px page gives 3000, 6000, 7500, and tile
     * j starts at j * tileHeight.
     */
    Vector<Integer> tileOffsets;
    /**
     * Index-aligned with tileOffsets: bitmap j holds the rows from j * tileHeight up to
     * tileOffsets[j].
     */
    Vector<Bitmap> tileBitmaps = new Vector<Bitmap>();

    /**
     * Mirror the last values passed to setMinimumWidth and setMinimumHeight.
     */
    int cachedMinWidth;
    int cachedMinHeight;

    /** Pending redraw flag. */
    boolean pendingRedraw = false;

    /** Margin added to the right and bottom edges of the clip rect. */
    int horizontalMargin = MyBuilderCoreView.fromDisplay(0);

    /** Pre-allocated clip rect for onDraw. */
    Rect clipRect = new Rect();

    /** Pre-allocated painter/drawContext for onDraw. */
    RectBox painter = new RectBox();
    CanvasDrawer drawContext = new CanvasDrawer();

    /**
     * ts becomes pageState, which supplies the scroll offset and the pending target and time used
     * by the tile re-render.
     */
    public TiledPageView(Context context, GridView grid, GridOverlay ts) {
        super(context);
        model = grid;
        pageState = ts;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tileOffsets = new Vector<Integer>();
        setWillNotDraw(false);
        AccessibilityUtils.DisableAccessibility(this);
    }

    GridOverlay pageState;

    /**
     * Only sets the flag, so the caller must still invalidate. It is honoured only in batch mode
     * after the tiles exist.
     */
    public void requestRedraw() {
        pendingRedraw = true;
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        super.setMinimumWidth(minWidth);
        cachedMinWidth = minWidth;
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        super.setMinimumHeight(minHeight);
        cachedMinHeight = minHeight;
    }

    /** Mark existing tile bitmaps as stale (will be re-drawn next onDraw). */
    public void reset() {
        tilesReady = false;
        // Emptying the offsets is what makes computeTiles recompute, because it returns the cached
        // vector whenever it is non-empty.
        tileOffsets.removeAllElements();
        tileBitmaps = new Vector<Bitmap>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (model == null) {
            return;
        }

        if (model.batchMode) {
            if (!tilesReady) {
                // First draw: compute tile layout and create bitmaps.
                // Each tile renders grid content clipped to its y-range.
                tileOffsets = computeTiles(getHeight());
                // The tile top is j * tileHeight and the bitmap height is offset minus that top.
                // With 7500px, tile 2 is 7500 - 6000 = 1500px tall. createBitmap rejects a zero
                // width or height, so the view must be laid out before the first batch draw.
                int j = 0;
                for (int offset : tileOffsets) {
                    tileBitmaps.addElement(
                            Bitmap.createBitmap(getWidth(), offset - j * tileHeight,
                                    Bitmap.Config.ARGB_8888));
                    // Render this tile's portion of the grid
                    drawSlice(new Canvas(tileBitmaps.elementAt(j)), j * tileHeight);
                    // Paint the tile bitmap onto the view canvas
                    canvas.drawBitmap(tileBitmaps.elementAt(j), 0, j * tileHeight,
                            new Paint());
                    tilesReady = true;
                    j++;
                }
            } else {
                // Subsequent draws: reuse cached tile bitmaps.
                // Only re-render visible tiles when pendingRedraw is set.
                Vector<Integer> visible = visibleTiles();
                if (pendingRedraw) {
                    // The model stays frozen while any tile is repainted, and is released after
                    // the loop.
                    model.frozen = true;
                    for (int i : visible) {
                        Bitmap bmp = tileBitmaps.elementAt(i);
                        Canvas tileCanvas = new Canvas(bmp);
                        // Apply the pending time to the pending target first
                        if (pageState.pendingTarget != null) {
                            // The pending time is applied again before each visible tile, so every
                            // repainted tile sees the same state.
                            pageState.pendingTarget.setColor(
                                pageState.pendingTime);
                        }
                        // Repaints only the viewport's y-range into this tile's bitmap, not the
                        // whole tile.
                        drawTile(tileCanvas, i * tileHeight);
                    }
                    // Cleared after the loop, so a pending target is applied for only one redraw.
                    pageState.pendingTarget = null;
                    model.frozen = false;
                    pendingRedraw = false;

                    // Paint all cached tile bitmaps to screen
                    canvas.setDrawFilter(
                            new PaintFlagsDrawFilter(0,
                                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    // The draw filter set above clears anti-aliasing and bitmap filtering, so
                    // cached tiles are copied without smoothing.
                    if (tileOffsets != null) {
                        int j = 0;
                        for (Bitmap bmp : tileBitmaps) {
                            canvas.drawBitmap(bmp, 0, j * tileHeight, new Paint());
                            j++;
                        }
                    }
                } else {
                    // Paint cached bitmaps, then draw the visible range directly
                    canvas.setDrawFilter(
                            new PaintFlagsDrawFilter(0,
                                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    if (tileOffsets != null) {
                        int j = 0;
                        for (Bitmap bmp : tileBitmaps) {
                            canvas.drawBitmap(bmp, 0, j * tileHeight, new Paint());
                            j++;
                        }
                    }
                    // On frames without a pending redraw, the visible range is painted live over
                    // the cached bitmaps at tile top 0.
                    drawTile(canvas, 0);
                }
            }
        } else {
            // Single-pass (non-batch) rendering.
            drawContext.canvas = canvas;
            Rect r = MyBuilderCoreView.toDisplay(
                    model.getRectCopy()).getRect();
            canvas.save();
            // Shifts grid coordinates so the model rect's top-left lands at the view origin.
            canvas.translate(-r.left, -r.top);
            clipRect.right = clipRect.right + horizontalMargin;
            clipRect.bottom = clipRect.bottom + horizontalMargin;
            canvas.getClipBounds(clipRect);
            // Converts the clip bounds back into model units in place before they become the paint
            // rect.
            MyBuilderCoreView.fromDisplay(clipRect);
            painter.setRect(clipRect);
            model.applyColor();
            model.paintGrid(drawContext, painter);
            model.getEditWnd().RealizePalette();
            canvas.restore();
        }
    }

    /**
     * Return sorted vector of 3000px tile heights (cumulative offsets).
     * Each element is the bottom-edge y-coordinate of a tile strip.
     * Caches the result in {@code tileOffsets} so the same vector is
     * returned on subsequent calls.
     */
    Vector<Integer> computeTiles(int height) {
        // The height argument is ignored once offsets exist, so reset() must run before a resize
        // can take effect.
        if (tileOffsets.size() != 0) {
            return tileOffsets;
        }
        // A page of 6000px gives 3000, 6000 and no partial tile. A page of 3000px or less gives a
        // single entry equal to the height.
        if (height > tileHeight) {
            // Multi-tile: split into tileHeight-pixel strips
            int remainder = height % tileHeight;
            int fullTiles = height / tileHeight;
            for (int i = 0; i < fullTiles; i++) {
                tileOffsets.addElement(tileHeight * i + tileHeight);
            }
            // Final partial tile (if any)
            if (remainder > 0) {
                // Always equals height, so the last strip ends exactly at the page bottom.
                tileOffsets.addElement(fullTiles * tileHeight + remainder);
            }
        } else {
            // Small page: single tile covering whole height
            tileOffsets.addElement(height);
        }
        return tileOffsets;
    }

    // ---- Implementation details ----

    /**
     * Paint one tile-slice of the grid to a bitmap canvas, offset by the
     * tile's top edge.
     */
    private void drawSlice(Canvas canvas, int tileTop) {
        drawContext.canvas = canvas;
        Rect r = MyBuilderCoreView.toDisplay(
                model.getRectCopy()).getRect();
        canvas.save();
        // The extra tileTop shift brings this tile's y-range to row 0 of the bitmap.
        canvas.translate(-r.left, -r.top - tileTop);
        clipRect.right = clipRect.right + horizontalMargin;
        clipRect.bottom = clipRect.bottom + horizontalMargin;
        canvas.getClipBounds(clipRect);
        MyBuilderCoreView.fromDisplay(clipRect);
        painter.setRect(clipRect);
        model.applyColor();
        model.paintGrid(drawContext, painter);
        model.getEditWnd().RealizePalette();
        canvas.restore();
    }

    /**
     * Return the indices of tiles that are currently visible on screen.
     * Computes which tiles overlap the visible scroll range and returns
     * their 0-based indices. Used by onDraw to know which tiles to
     * re-render when pendingRedraw is set.
     */
    Vector<Integer> visibleTiles() {
        Rect r = MyBuilderCoreView.toDisplay(
                model.getRectCopy()).getRect();
        int scrollTop = pageState.getScrollOffsetY();
        // The viewport height is taken from the model rect, not from the view's own height.
        int scrollBottom = scrollTop + r.height();

        Vector<Integer> visible = new Vector<Integer>();
        int i = 0;
        for (int offset : tileOffsets) {
            // The first tile that contains the scroll top is visible.
            if (offset > scrollTop && scrollTop >= i * tileHeight) {
                visible.addElement(i);
                // If the viewport reaches past this tile's bottom edge,
                // the next tile is visible too.
                if (offset < scrollBottom && i + 1 < tileOffsets.size()) {
                    i++;
                    visible.addElement(i);
                }
                break;
            }
            i++;
        }
        return visible;
    }

    /**
     * Paint the part of the grid visible at the current scroll offset,
     * with the canvas offset by the given tile top.
     */
    private void drawTile(Canvas canvas, int tileTop) {
        int scrollTop = pageState.getScrollOffsetY();

        drawContext.canvas = canvas;
        Rect r = MyBuilderCoreView.toDisplay(
                model.getRectCopy()).getRect();
        canvas.save();
        canvas.translate(-r.left, -r.top - tileTop);
        clipRect.right = clipRect.right + horizontalMargin;
        clipRect.bottom = clipRect.bottom + horizontalMargin;
        canvas.getClipBounds(clipRect);
        // Moves the clip top to the scroll position in grid coordinates. With r.top 0, tileTop
        // 3000 and scrollTop 4000, the clip top goes from 3000 to 4000.
        clipRect.top = clipRect.top + (scrollTop - tileTop);
        // The clip height equals the viewport height, so only on-screen rows are repainted.
        clipRect.bottom = clipRect.top + r.height();
        MyBuilderCoreView.fromDisplay(clipRect);
        painter.setRect(clipRect);
        model.applyColor();
        model.paintGrid(drawContext, painter);
        model.getEditWnd().RealizePalette();
        canvas.restore();
    }
}
