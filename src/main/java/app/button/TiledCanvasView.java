/*
 * Draws a page's document controls onto an Android canvas, either straight onto the view's canvas
 * every frame or, when the document's cacheMode is set, by rendering the page once into a column
 * of bitmaps at most 3000 pixels tall and blitting those on later frames. onDraw picks the path
 * and computeTileBounds sizes the tiles. drawTile and the direct path both translate the canvas by
 * the document's display-space origin and hand off to updateElements, which filters and paints
 * each control. Tile bounds, bitmaps and the tilesRendered flag persist across frames until reset
 * clears them, so a size or content change needs reset before the next draw.
 */
package app.button;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.util.CObArray;
import com.calralix.ext.app.accessibility.AccessibilityUtils;

import app.draw.CanvasDrawer;
import app.grid.ControlBase;
import app.grid.FileView;
import app.grid3.PageEvents;
import app.grid3.PageView;
import app.layout.RectBox;

import java.util.Iterator;
import java.util.Vector;

public class TiledCanvasView extends PageView {

  public FileView document = null;
  /**
   * Last computed scroll offset; computeOffset and getScrollOffset both write it and return it as
   * {x, y}.
   */
  int scrollX = 0, scrollY = 0;
  CanvasDrawer canvasHolder = new CanvasDrawer();

  Rect clipBounds = new Rect();
  RectBox clipper = new RectBox();
  RectBox maxClip = new RectBox(0, 0, 100000, 100000);

  
  /**
   * Shifts scrollY by the negated button image height in pixels when the 0x8c bits of layoutMode
   * equal 8 and slideDirection is 3 or 4, and shifts scrollX by the negated width when the 0x43
   * bits equal 2 and slideDirection is 1 or 2. With a null button or no match the fields keep what
   * an earlier call stored, so the result depends on call order.
   */
  public int[] computeOffset(PictureButton fooBtn) {
    int constraint = document.fileSource.layoutMode;
    int horizontalConstraint = constraint & 0x43;
    int verticalConstraint = constraint & 0x8c;
    int alignText = document.fileSource.slideDirection;
    
    if (fooBtn != null) {
      if (verticalConstraint == 8) {
        if (alignText == 4 
            || alignText == 3) {
          // get the height of the button
          scrollY = -MyBuilderCoreView.dipToPx(fooBtn.imageHeight);
        }
      }
      
      if (horizontalConstraint == 2) {
        if (alignText == 2 
            || alignText == 1) {
          // get the width of the button
          scrollX = -MyBuilderCoreView.dipToPx(fooBtn.imageWidth);
        }
      }
    }
    
    return new int[]{scrollX, scrollY};
  }
  
  /*
   * draw all visible elements of the page
   */
  public void updateElements(CanvasDrawer fooDC, RectBox clipFrame) {
    CObArray elements = document.fileViews;
    for (int i = 0; i < elements.getCount(); i++) {
      ControlBase fooControl = (ControlBase) elements.getAt(i);
      if (null == fooControl.parentControl
          || !fooControl.isSelectedState()
          || !fooControl.isPageVisible()) {
        continue;
      }
      // Called for each control that passes the filter, before dispatch decides whether it is
      // painted.
      fooControl.getDrawRect();
      // The control is coloured and painted only when dispatchForView returns false; a true result
      // leaves it undrawn.
      if (!PageEvents.dispatchForView(fooControl.getEditWnd(), fooControl, fooControl.getParentControl())) {
        fooControl.applyColor();

        // clipFrame is passed through unchanged; both callers in this class pass maxClip, the
        // fixed 100000-unit box.
        fooControl.drawIfVisible(fooDC, clipFrame);
      }
    }
  }

  /**
   * Maximum tile height in pixels; each tile bitmap spans the full view width.
   */
  final int tileSize = 3000;
  /**
   * Cumulative bottom edges of the tiles in view pixels, filled by computeTileBounds.
   */
  Vector tileHeights = new Vector();
  boolean tilesRendered = false;
  Vector tileBitmaps = new Vector();
  
  /*
   * tile the canvas based on the height of the canvas
   */
  Vector computeTileBounds(int h) {
    // compute the tile bounds at the beginning
    if (tileHeights.size() != 0) {
      // Bounds are computed once and reused until reset empties the vector, so a later height
      // change has no effect before reset.
      return tileHeights;
    }
    
    // For h = 7500, numReps = 2 and remainder = 1500, giving bounds 3000, 6000, 7500; for h = 6000
    // the remainder is 0 and only 3000 and 6000 are added.
    if (h > tileSize) {
      int remainder = h % tileSize;
      int numReps = h / tileSize;
      int i = 0;
      for (i = 0; i < numReps; i++) {
        tileHeights.addElement((i * tileSize) + tileSize);
      }
      
      // last row
      if (remainder > 0) {
        tileHeights.addElement((i * tileSize) + remainder);
      }
    } else {
      tileHeights.addElement(h);
    }
    
    return tileHeights;
  }
  
  /**
   * Renders every element into a tile canvas. The translation moves the document's top-left corner
   * to the canvas origin, shifted up by yTrans for the tile's row, and save/restore keeps it from
   * reaching the caller.
   */
  private void drawTile(Canvas recanvas, int yTrans) {
    canvasHolder.canvas = recanvas;
    Rect rc = MyBuilderCoreView.toDisplay(document.getBounds()).getRect();
    recanvas.save();
    // yTrans is the tile's top edge in view pixels, so the tile rendered with yTrans 3000 receives
    // the content between 3000 and 6000.
    recanvas.translate(-rc.left, -rc.top - yTrans); // account the offset

    clipBounds.set(0, 0, 0, 0);
    recanvas.getClipBounds(clipBounds);
    
    MyBuilderCoreView.fromDisplay(clipBounds);
    
    clipper.setBounds(0, 0, 0, 0);
    clipper.setRect(clipBounds);
    
    updateElements(canvasHolder, maxClip);
    
    recanvas.restore();
  }
   
   public TiledCanvasView(Context context, FileView fooFileView) {
    super(context, fooFileView);
    document = fooFileView;
    // In the test build every document is drawn through the tile cache.
    if (MyBuilderCoreView.IS_TESTFUNC) {
      document.cacheMode = true;
    }
  }
   
   /**
    * Overwrites any offset computeOffset stored with the negated top-left corner of the document
    * bounds.
    */
   public int[] getScrollOffset() {
     scrollX = -document.getBounds().getRect().left;
     scrollY = -document.getBounds().getRect().top;
     return new int[]{scrollX, scrollY};
   }
   
   /**
    * Makes the next onDraw recompute bounds from the current height and render fresh bitmaps.
    */
   public void reset() {
     tilesRendered = false;
     tileHeights.removeAllElements();
     tileBitmaps = new Vector();
   }
   
   @Override
   public void invalidate() {
     super.invalidate();
   }

  @Override
  protected void onDraw(Canvas recanvas) {
    if (document.cacheMode == true) {
      if (tilesRendered != true) {
        SystemClock.currentThreadTimeMillis();
        
        tileHeights = computeTileBounds(getHeight());
        int row = 0;
        Iterator itor = tileHeights.iterator();
        
        while (itor.hasNext()) {
          Integer bound = (Integer) itor.next();
          int rowSize = bound.intValue();
          // Turns the cumulative bound into this row's height: bounds 3000, 6000, 7500 give rows
          // of 3000, 3000 and 1500 pixels.
          rowSize = rowSize - (row * tileSize);
          
          tileBitmaps.addElement(Bitmap.createBitmap(getWidth(), rowSize, Bitmap.Config.ARGB_8888));
          drawTile(new Canvas((Bitmap) tileBitmaps.elementAt(row)), row * tileSize);
          // Each tile is painted to the screen as soon as it is rendered, so the first frame shows
          // the full page too.
          recanvas.drawBitmap((Bitmap) tileBitmaps.elementAt(row), 0, row * tileSize, new Paint());
          tilesRendered = true;
          row++;
        }
      } else {
        // blit cached version 
        recanvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        
        int row = 0;
        if (tileHeights != null) {
          Iterator itor = tileBitmaps.iterator();
          while (itor.hasNext()) {
            Bitmap cacheRow = (Bitmap) itor.next();
            // Row r lands at y = r * 3000, matching the yTrans it was rendered with.
            recanvas.drawBitmap(cacheRow, 0, row * tileSize, 
                new Paint());
            row++;
          }
        }
      }
    } else {
    // Uncached path: the same translation as drawTile but with no tile offset, repeated every
    // frame.
    canvasHolder.canvas = recanvas;
    Rect rc = MyBuilderCoreView.toDisplay(document.getBounds()).getRect();
    recanvas.save();
    recanvas.translate(-rc.left, -rc.top); // account the offset
    
    clipBounds.set(0, 0, 0, 0);
    recanvas.getClipBounds(clipBounds);
    MyBuilderCoreView.fromDisplay(clipBounds);
    
    clipper.setBounds(0, 0, 0, 0);
    clipper.setRect(clipBounds);    
    updateElements(canvasHolder, maxClip);

    recanvas.restore();
    }
  }

  /**
   * Passes hover events to the accessibility helper.
   */
  @Override
  public boolean onHoverEvent(MotionEvent event) {
    AccessibilityUtils.onHoverEvent(event, document);
    
    return super.onHoverEvent(event);
  }
  
}
