/*
 * Wraps an Android Canvas and one shared Paint to draw rectangles, ovals, polygons, lines, text,
 * gradients and bitmaps, converting incoming coordinates through MyBuilderCoreView before drawing.
 * Shape methods read the current PenAttributes in state: color is the fill color, phase the
 * outline color and cap the outline width, while style and width values decide whether each pass
 * runs. Text methods size the paint from font's offset, use FontHolder.typeface, and map bits of
 * font.width to paint flags through applyPaintFlags. A pen position is shared by movePen,
 * setPenPosition, moveTo, lineTo and dashedLineTo, so each drawn segment starts where the previous
 * one ended. Canvas saves are paired: saveState with restoreSavedState, and clipRect with a later
 * restore().
 */
package app.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import app.geom.ColorRecord;
import app.geom.LongRange;
import app.geom.PackedRecord;

import app.layout.CanvasHolder;
import app.layout.RectBox;

import app.common.GridView;
import app.common.Point2;

import app.view.FontHolder;

import app.layout.ImageHolder;


import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.util.ColorUtil;
import com.calralix.core.jcore.util.ValueUtil;

import drawing.DefaultPen;
import drawing.PenAttributes;
import drawing.PenCache;
import drawing.Region;
import drawing.ShapePath;

/**
 * Most methods reuse and mutate the one Paint, so color, style, stroke width and path effect left
 * by one call carry into the next call that does not reset them.
 */
public class CanvasDrawer {
  /**
   * Index 0 is null, meaning no dash; the float arrays are alternating on and off lengths.
   * dashedLineTo only ever selects indexes 1 to 3.
   */
  public static final DashPathEffect[] dashEffects = new DashPathEffect[] {
      null, new DashPathEffect(new float[] { 6.0F, 3.0F }, 0.0F), new DashPathEffect(new float[] { 1.5F, 1.5F }, 0.0F), new DashPathEffect(new float[] { 6.0F, 1.5F, 1.5F, 1.5F }, 0.0F), new DashPathEffect(new float[] { 6.0F, 1.5F, 1.5F, 1.5F, 1.5F, 1.5F }, 0.0F) };
  static int sequence = 0;
  /**
   * Must be non-null before any drawing call, because every drawing method dereferences it
   * directly.
   */
  public Canvas canvas = null;
  /**
   * Read by drawImageRegion when this drawer is passed in as the source; the bitmap comes from its
   * pen.
   */
  private PenCache imageSource = null;
  /**
   * Current pen: color fills, phase colors outlines and lines, and cap is the outline width. Style
   * 1 suppresses fills, width 5 suppresses shape outlines and width 8 suppresses lines.
   */
  public PenAttributes state = new PenAttributes();
  public Paint paint = new Paint();
  /**
   * Its offset becomes the text size after pxToDip, and applyPaintFlags reads the bits of its
   * width field.
   */
  public Region font = new Region();
  CEditWnd editWindow = null;
  /**
   * Refreshed from the paint by each text method before use, so a stale value is never read by
   * those methods.
   */
  Paint.FontMetricsInt fontMetrics = null;
  public Object tag;
  public Object extra = null;
  /**
   * Start point of the next segment; lineTo and dashedLineTo replace it with their end point.
   */
  private Point2 penPosition = new Point2();
  /**
   * One-level snapshot written by saveState and read back by restoreSavedState; a second saveState
   * overwrites it.
   */
  Paint savedPaint = new Paint();
  PenAttributes savedState;
  long flags;
  long reserved;
  /**
   * Holds the font that was in place before the last setFont, so restoreFont undoes exactly one
   * setFont.
   */
  Region fontSnapshot = new Region();
  /**
   * Filled by backupState and read by restoreStateBackup, separately from the saveState snapshot.
   */
  PenAttributes stateBackup = new PenAttributes();
  
  /**
   * Reads CEditWnd.currentDrawCanvas once at construction; a later change to that field does not
   * move this drawer to another canvas.
   */
  public CanvasDrawer() { this(CEditWnd.currentDrawCanvas); }

  
  /**
   * Pops one canvas save, such as the one clipRect pushes and leaves open.
   */
  public void restore() {
    this.canvas.restore();
  }
  
  /**
   * Draws both the fill and the outline that state allows, not just a fill, and returns
   * drawOvalAlpha's false.
   */
  public boolean fillOval(RectBox box) {
    return drawOvalAlpha(box, false);
  }
  
  /**
   * The path starts with the current clip bounds and then adds box; if reading the clip bounds
   * throws, only box is added. The result of clipPath, always 0, is returned.
   */
  public int clipToRegion(RectBox box) {
    ShapePath shapePath = new ShapePath();
    try {
      shapePath.addRectRegion(new RectBox(this.canvas.getClipBounds()));
    } catch (Exception exception) {}
    
    shapePath.addRectRegion(box);
    return clipPath(shapePath);
  }
  
  /**
   * Writes state.color back into state with the current style, then fills; no outline is drawn.
   */
  public void fillRect(RectBox box) {
    fillRectWithState(box, this.state.color);
  }
  
  /**
   * On failure box is left unchanged and the stack trace is printed, because setRect runs only
   * after the conversion succeeds.
   */
  public void getClipBounds(RectBox box) {
    try {
      Rect rect = new Rect();
      this.canvas.getClipBounds(rect);
      MyBuilderCoreView.fromDisplay(rect);
      box.setRect(rect);
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
  
  /**
   * Always returns true, whether or not anything was drawn.
   */
  public boolean drawRect(RectBox box) {
    drawRectWithAlpha(box, false);
    return true;
  }
  
  /**
   * Antialiasing is enabled here for every shape drawn with the shared paint.
   */
  public CanvasDrawer(Canvas canvas) {
    this.canvas = canvas;
    this.paint.setAntiAlias(true);
  }
  
  /**
   * Pushes a save that this method never pops, so the clip stays until the caller calls restore().
   * The caller's box is changed in place: it is converted to display coordinates and then widened
   * by one unit on the left, right and bottom. If clipping throws, the save is still pushed.
   */
  public void clipRect(RectBox box) {
    this.canvas.save();
    try {
      box.copyFrom(MyBuilderCoreView.toDisplay(box));
      box.moveLeft(-1);
      box.growRight(1);
      box.growBottom(1);
      this.canvas.clipRect(box.getRect());
    } catch (Exception exception) {}
  }

  
  /**
   * Rewrites box from its left and top and its width and height rounded to whole numbers; for
   * example a width of 10.6 becomes 11 and 10.4 becomes 10.
   */
  public void setBounds(RectBox box) {
    box.setBoundsFromDoubles(ValueUtil.identity(box.getLeft()), 
        ValueUtil.identity(box.getTop()), ValueUtil.identity((int)Math.round(box.widthDouble())), 
        ValueUtil.identity((int)Math.round(box.heightDouble())));
  }
  
  /**
   * Sets typeface and size first so the spacing matches the current font; the result is the
   * paint's font spacing truncated to an int, with no conversion back through dipToPx.
   */
  public int getFontHeight() {
    this.paint.setTypeface(FontHolder.typeface);
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    return (int)this.paint.getFontSpacing();
  }
  
  /**
   * Only one level is kept; calling it twice in a row restores the same snapshot. The paint's text
   * size is not reset here, but the text methods set it again from font before drawing.
   */
  public void restoreFont() {
    this.font.copyFrom(this.fontSnapshot);
  }
  
  /**
   * Copies the backup, so later changes to state do not alter it and the backup can be restored
   * again.
   */
  public void restoreStateBackup() {
    this.state = new PenAttributes(this.stateBackup);
  }
  
  /**
   * Must be paired with restoreSavedState. Nested calls stack canvas saves but keep only the
   * latest paint and state snapshot. Always returns 0.
   */
  public int saveState() {
    this.savedPaint.set(this.paint);
    this.savedState = new PenAttributes(this.state);
    this.canvas.save();
    return 0;
  }
  
  public void backupState() {
    this.stateBackup = new PenAttributes(this.state);
  }
  
  /**
   * With a null holder, canvas stays null and antialiasing stays off.
   */
  public CanvasDrawer(CanvasHolder holder) {
    if (holder != null) {
      this.canvas = holder.getCanvas();
      this.paint.setAntiAlias(true);
    } 
  }

  
  /**
   * Draws from the pen position to (x, y) unless state.width is 8, using phase as the color and
   * cap as the stroke width. dashStyle values 1 to 3 pick an entry of dashEffects; any other value
   * keeps whatever path effect toDashedPen applied.
   */
  public void dashedLineTo(int x, int y, int dashStyle) {
    if (this.state != null && this.state.width != 8 && this.paint != null) {
      this.state.toDashedPen().apply(this.paint);
      
      this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.phase)));
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setStrokeWidth(MyBuilderCoreView.pxToDip(this.state.cap));


      
      // For example dashStyle 2 picks the 1.5 on, 1.5 off pattern, while 0 leaves the dashed pen's
      // own effect in place.
      if (dashStyle > 0 && dashStyle > 0 && dashStyle < 4)
        try {
          this.paint.setPathEffect(dashEffects[dashStyle]);
        } catch (Exception exception) {
          D.err(exception);
        }  
      Path path = new Path();
      path.moveTo(MyBuilderCoreView.pxToDip(this.penPosition.getX()), MyBuilderCoreView.pxToDip(this.penPosition.getY()));
      path.lineTo(MyBuilderCoreView.pxToDip(x), MyBuilderCoreView.pxToDip(y));
      this.canvas.drawPath(path, this.paint);
      // Cleared so that later fills and text drawn with the shared paint are not dashed.
      this.paint.setPathEffect(null);
    } 

    
    // Moved even when nothing was drawn, so the next segment still starts at (x, y).
    this.penPosition = new Point2(x, y);
  }

  
  /**
   * Works in two modes. If box has zero width or height, nothing is drawn and the measured text
   * size is written back into box. Otherwise the text is clipped to box and placed: flag 0x1
   * centers it horizontally, 0x2 aligns it right, and 0x4 centers it vertically; otherwise its top
   * sits at the box top.
   */
  public void drawTextInRect(String text, RectBox box, long alignFlags) {
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();

    
    Rect area = MyBuilderCoreView.pxToDip(box.getRect());
    Rect textBounds = new Rect();
    this.paint.getTextBounds(text, 0, text.length(), textBounds);
    // Negative when the text is larger than the box, which moves centered or right-aligned text
    // left of or above the box edge.
    int spareWidth = area.width() - textBounds.width();
    int spareHeight = area.height() - textBounds.height();
    
    if (box.widthDouble() == 0.0D || box.heightDouble() == 0.0D) {
      
      box.setWidth(MyBuilderCoreView.dipToPx(textBounds.width()));
      // For example, bounds 20 high with a font bottom of 5 give 20 + 10 = 30 before conversion
      // back with dipToPx.
      box.setHeight(MyBuilderCoreView.dipToPx(textBounds.height() + fontMetrics.bottom * 2.0F));
    } else {
      // Paired with the restore after drawText, so the clip does not outlive this call.
      this.canvas.save();
      try {
        // Clipping uses area before it is reused below as the text origin, so these steps must
        // stay in this order.
        this.canvas.clipRect(area);
      } catch (Exception exception) {}
      if ((0x1L & alignFlags) > 0L) {
        area.left += spareWidth / 2;
      } else if ((0x2L & alignFlags) > 0L) {
        // Right alignment leaves one space of margin; for example left 0, spare 50 and a space
        // width of 5 put the text at 45.
        area.left += spareWidth - (int)this.paint.measureText(" ");
      } 
      // The value stored is the baseline. For example top 100, spare height 20 and ascent -15 give
      // 100 + 10 + 15 = 125 when centered, or 115 when not.
      area.top = (int)((0x4L & alignFlags) > 0L ? (area.top + (spareHeight / 2 - fontMetrics.ascent)) : (area.top - fontMetrics.ascent));
      this.paint.setPathEffect(null);
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setTypeface(FontHolder.typeface);
      applyPaint();
      this.canvas.drawText(text, area.left, area.top, this.paint);
      this.canvas.restore();
    } 
  }

  
  /**
   * Width is the ink-bounds width of text, and height is the font spacing, so the height is the
   * same for every string in one font. Both are converted back with dipToPx.
   */
  public app.geom.Point2 measureText(String text) {
    this.paint.setTypeface(FontHolder.typeface);
    
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    
    Rect rect = new Rect();
    this.paint.getTextBounds(text, 0, text.length(), rect);
    
    this.paint.getFontMetrics();
    float f = this.paint.getFontSpacing();
    return new app.geom.Point2(MyBuilderCoreView.dipToPx(rect.width()), 
        MyBuilderCoreView.dipToPx(f));
  }
  
  /**
   * The result depends only on the font size and typeface, not on the characters in text.
   */
  public int getTextAscent(String text) {
    this.paint.setTypeface(FontHolder.typeface);
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    Rect rect = new Rect();
    this.paint.getTextBounds(text, 0, text.length(), rect);
    return (int)Math.abs(this.paint.getFontMetrics().ascent);
  }
  
  /**
   * With a user typeface, returns half the gap between the line height and the text's ink height;
   * for example ascent -20, descent 5 and an ink height of 15 give (25 - 15) / 2 = 5. Otherwise it
   * returns the space between the font's top and ascent, rounded up; for example top -24 and
   * ascent -20 give 4.
   */
  public int getTextOffsetY(String text) {
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    this.paint.setTypeface(FontHolder.typeface);
    
    Rect rect = new Rect();
    this.paint.getTextBounds(text, 0, text.length(), rect);
    
    Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
    if (MyBuilderCoreView.userTypeface != null)
      return MyBuilderCoreView.fromDisplay(((int)(-fontMetrics.ascent + fontMetrics.descent) - rect.height()) / 2); 
    return MyBuilderCoreView.fromDisplay((int)Math.ceil((-fontMetrics.top + fontMetrics.ascent)));
  }
  
  /**
   * Same as dashedLineTo, taking the end point from a Point2.
   */
  public void lineToPoint(Point2 point, int dashStyle) {
    dashedLineTo(point.x, point.y, dashStyle);
  }

  
  /**
   * Uses the given color rather than state, draws no outline, and leaves the paint's color set to
   * that color.
   */
  public void fillRectWithColor(RectBox box, long color) {
    this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(color)));
    Rect rect = MyBuilderCoreView.toDisplay(box).getRect();
    this.paint.setStyle(Paint.Style.FILL);
    this.canvas.drawRect(rect, this.paint);
  }
  
  /**
   * Mode 5 turns fills off. Mode 8 sets cap 0 and width 8, which stops outlines and lines. Mode 7
   * sets cap 1 and width 7. Any other mode leaves state unchanged.
   */
  public void setStyleMode(int mode) {
    if (mode == 5) {
      this.state.style = 1;
    } else {
      if (mode == 8) {
        this.state.cap = 0;
        this.state.width = mode;
      } 
      if (mode == 7) {
        this.state.cap = 1;
        this.state.width = mode;
      } 
    } 
  }

  
  /**
   * alphaCode 0 leaves the bitmap fully opaque, and clip mode 0 draws the whole bitmap.
   */
  public void drawImage(ImageHolder image, RectBox box) {
    drawImageClipped(image, box, 0, 0);
  }
  
  /**
   * Wraps text in quotes before measuring, so leading and trailing spaces fall inside the ink
   * bounds instead of being dropped. An empty string returns (0, 0) without touching the paint.
   */
  public app.geom.Point2 measureQuoted(String text) {
    if (text.length() == 0) return new app.geom.Point2(0, 0); 
    this.paint.setTypeface(FontHolder.typeface);
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    this.paint.setPathEffect(null);
    applyPaint();
    this.paint.setStyle(Paint.Style.FILL);
    
    Rect quotedBounds = new Rect();
    String str = "'" + text + "'";
    this.paint.getTextBounds(str, 0, str.length(), quotedBounds);
    
    Rect quoteBounds = new Rect();
    this.paint.getTextBounds("''", 0, "''".length(), quoteBounds);
    int twoQuotesWidth = quoteBounds.width();
    this.paint.getTextBounds("'", 0, "'".length(), quoteBounds);
    // quoteWidth is the extra width one more quote adds. For example, "''" at 10 and "'" at 4 give quoteWidth = 6,
    // so a quoted width of 30 is reported as 24.
    int quoteWidth = twoQuotesWidth - quoteBounds.width();
    float height = 0.0F;
    if (MyBuilderCoreView.userTypeface == null) {
      // For example, a font bottom of 6 and a descent of 5 add 1.5 on top of the font spacing.
      height = this.paint.getFontMetrics().bottom - this.paint.getFontMetrics().descent + 0.5F;
    }
    
    Rect rect3 = new Rect();
    this.paint.getTextBounds(str, 0, str.length(), rect3);
    
    height += this.paint.getFontSpacing();
    return new app.geom.Point2(MyBuilderCoreView.dipToPx(quotedBounds.width() - quoteWidth), 
        MyBuilderCoreView.dipToPx(height));
  }

  
  /**
   * Draws a one-unit oval at (x, y) in the given color. The paint style is not set here, so it
   * uses whichever fill or stroke style the previous call left.
   */
  public boolean fillOvalAt(int x, int y, long color) {
    this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(color)));
    RectF rectF = new RectF(new Rect(MyBuilderCoreView.pxToDip(x), 
          MyBuilderCoreView.pxToDip(y), 
          MyBuilderCoreView.pxToDip(x + 1), 
          MyBuilderCoreView.pxToDip(y + 1)));
    this.canvas.drawOval(rectF, this.paint);
    return true;
  }

  
  /**
   * Keeps the whole bitmap unclipped and applies alphaCode through drawImageClipped.
   */
  public void drawImageScaled(ImageHolder image, RectBox box, int alphaCode) {
    drawImageClipped(image, box, alphaCode, 0);
  }
  
  /**
   * Moves without drawing and always returns null.
   */
  public Point2 movePen(int x, int y) {
    this.penPosition = new Point2(x, y);
    return null;
  }
  
  /**
   * Draws the bitmap into box using its own Paint, so the shared paint's color and effects do not
   * apply. A recycled bitmap is reloaded once before giving up.
   */
  public void drawImageClipped(ImageHolder image, RectBox box, int alphaCode, int clipMode) {
    Paint paint = new Paint();

    
    // Only codes whose low byte is 128 or more give a positive alpha. For example 200 becomes byte
    // -56 and then ~(-56) = 55, while 0 gives -1 and leaves the paint opaque.
    int alpha = ~(byte)alphaCode;
    
    if (alpha > 0) {
      paint.setAlpha(alpha);
    }
    
    Bitmap bitmap = image.getBitmap();
    // A missing bitmap draws nothing and reports nothing.
    if (bitmap == null)
      return; 
    if (bitmap.isRecycled()) {
      image.reload();
      bitmap = image.getBitmap();
      if (bitmap == null) {
        D.err(new Exception("Image file Recycled reload Failed : " + image.path));
        return;
      } 
    } 
    
    try {
      Rect rect = new Rect(MyBuilderCoreView.pxToDip(box.getLeft()), 
          MyBuilderCoreView.pxToDip(box.getTop()), 
          MyBuilderCoreView.pxToDip(box.getRight()), 
          MyBuilderCoreView.pxToDip(box.getBottom()));
      
      this.canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
      // mode 0 draws the whole bitmap, mode 1 clips it to a centred circle
      switch (clipMode) {

        
        // Any clip mode other than 0 or 1 draws nothing.
        default:
          break;

        
        case 0:
          paint.setAntiAlias(true);
          this.canvas.drawBitmap(bitmap, null, rect, paint);
          break;

        
        case 1: {
          int height = rect.height();
          // The smaller side sets the circle. For example an 80 by 60 rect gives a radius of 30
          // around its center.
          int diameter = (height > rect.width()) ? rect.width() : height;
          Path path = new Path();
          path.addCircle(rect.centerX(), rect.centerY(), diameter / 2, Path.Direction.CCW);
          // The save and restore keep the circular clip from affecting later draws.
          this.canvas.save();
          this.canvas.clipPath(path);
          paint.setAntiAlias(true);
          this.canvas.drawBitmap(bitmap, null, rect, paint);
          this.canvas.restore();
          break;
        }
      } 


      
      this.canvas.setDrawFilter(null);
    } catch (OutOfMemoryError outOfMemoryError) {
      outOfMemoryError.printStackTrace();
    } catch (Exception exception) {
      exception.printStackTrace();
      D.err(exception);
    } 
  }

  
  /**
   * Stores the caller's object itself, so later changes to that object move the pen; lineTo, by
   * contrast, stores a copy. Always returns null.
   */
  public Point2 setPenPosition(Point2 position) {
    this.penPosition = position;
    return null;
  }
  
  /**
   * Changes only the paint, not state. Shape methods overwrite the paint color from state, so this
   * affects the text drawn afterwards. D.TRANS_COLOR maps to 0, a fully transparent color.
   */
  public void setColor(long color) {
    if (color != D.TRANS_COLOR) {
      this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(color)));
    } else {
      this.paint.setColor(0);
    } 
  }
  
  /**
   * Runs a fill pass when style is not 1, then an outline pass when width is not 5 and cap is
   * non-zero. With defaultAlpha true, the fill color goes through cachedHexToColorDefaultAlpha
   * instead.
   */
  private void drawRectWithAlpha(RectBox box, boolean defaultAlpha) {
    Rect rect = MyBuilderCoreView.toDisplay(box).getRect();
    
    if (this.state != null && this.state.style != 1) {
      this.paint.setStyle(Paint.Style.FILL);
      if (defaultAlpha) {
        this.paint.setColor(ColorUtil.cachedHexToColorDefaultAlpha(
              Long.valueOf(this.state.color), defaultAlpha));
      } else {
        this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.color)));
      } 
      this.canvas.drawRect(rect, this.paint);
    } 
    
    if (this.state != null && this.state.width != 5 && this.state.cap != 0) {
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.phase)));
      this.paint.setStrokeWidth(MyBuilderCoreView.pxToDip(this.state.cap));
      this.canvas.drawRect(rect, this.paint);
    } 
  }
  
  /**
   * Same as drawTextInRect, with one more vertical option: flag 0x8 puts the text at the bottom of
   * the box. Flag 0x4 takes precedence over 0x8.
   */
  public void drawTextAligned(String text, RectBox box, long alignFlags) {
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();

    
    Rect area = MyBuilderCoreView.pxToDip(box.getRect());
    
    Rect textBounds = new Rect();
    this.paint.getTextBounds(text, 0, text.length(), textBounds);
    
    int spareWidth = area.width() - textBounds.width();
    int spareHeight = area.height() - textBounds.height();
    
    if (box.widthDouble() == 0.0D || box.heightDouble() == 0.0D) {
      
      box.setWidth(MyBuilderCoreView.dipToPx(textBounds.width()));
      box.setHeight(MyBuilderCoreView.dipToPx(textBounds.height() + fontMetrics.bottom * 2.0F));
    } else {
      this.canvas.save();
      try {
        this.canvas.clipRect(area);
      } catch (Exception exception) {}
      if ((0x1L & alignFlags) > 0L) {
        area.left += spareWidth / 2;
      } else if ((0x2L & alignFlags) > 0L) {
        area.left += spareWidth - (int)this.paint.measureText(" ");
      } 
      float baseline = area.top;
      if ((0x4L & alignFlags) > 0L) {
        baseline += spareHeight / 2 - fontMetrics.ascent;
      } else if ((alignFlags & 0x8L) > 0L) {
        // For example top 100, spare height 20, ascent -15 and descent 4 give a baseline of 100 +
        // 20 + 15 - 4 = 131.
        baseline += spareHeight - fontMetrics.ascent - fontMetrics.descent;
      } else {
        baseline -= fontMetrics.ascent;
      } 
      area.top = (int)baseline;
      this.paint.setPathEffect(null);
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setTypeface(FontHolder.typeface);
      applyPaint();
      this.canvas.drawText(text, area.left, area.top, this.paint);
      this.canvas.restore();
    } 
  }

  
  /**
   * Always returns true.
   */
  public boolean drawRectMaybeAlpha(RectBox box, boolean defaultAlpha) {
    drawRectWithAlpha(box, defaultAlpha);
    return true;
  }

  
  /**
   * The fill color is first set normally and then replaced when defaultAlpha is true. Always
   * returns false.
   */
  public boolean drawOvalAlpha(RectBox box, boolean defaultAlpha) {
    if (this.state != null && this.state.style != 1) {
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.color)));
      if (defaultAlpha)
        this.paint.setColor(ColorUtil.cachedHexToColorDefaultAlpha(
              Long.valueOf(this.state.color), defaultAlpha)); 
      RectF rectF = new RectF(MyBuilderCoreView.pxToDip(box.getRect()));
      this.canvas.drawOval(rectF, this.paint);
    } 
    
    if (this.state != null && this.state.width != 5 && this.state.cap != 0) {
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.phase)));
      this.paint.setStrokeWidth(MyBuilderCoreView.pxToDip(this.state.cap));
      RectF rectF = new RectF(MyBuilderCoreView.pxToDip(box.getRect()));
      this.canvas.drawOval(rectF, this.paint);
    } 
    
    return false;
  }
  
  /**
   * Stores the mode in state and always returns 0.
   */
  public int setMode(int mode) {
    this.state.mode = mode;
    return 0;
  }
  
  public boolean drawCircle(int centerX, int centerY, int radius, long color) {
    // color is only a gate: 4294967295 draws nothing. Fill and outline colors come from state,
    // not from this argument.
    if (color != D.TRANS_COLOR) {
      if (this.state != null && this.state.style != 1) {
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.color)));
        this.canvas.drawCircle(
            MyBuilderCoreView.pxToDip(centerX), MyBuilderCoreView.pxToDip(centerY), 
            MyBuilderCoreView.pxToDip(radius), this.paint);
      } 
      
      // The outline uses phase and cap from state, just as drawRectWithAlpha does, and the method
      // always returns false.
      if (this.state != null && this.state.width != 5 && this.state.cap != 0) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.phase)));
        this.paint.setStrokeWidth(MyBuilderCoreView.pxToDip(this.state.cap));
        this.canvas.drawCircle(
            MyBuilderCoreView.pxToDip(centerX), MyBuilderCoreView.pxToDip(centerY), 
            MyBuilderCoreView.pxToDip(radius), this.paint);
      } 
    } 
    
    return false;
  }
  
  /**
   * Style is forced to 0, so fills are drawn again after a mode 5 turned them off.
   */
  public void resetColor(long color) {
    this.state.style = 0;
    this.state.setStyleAndColor(0, color);
  }
  
  /**
   * Blank or whitespace-only text is skipped. Newlines are replaced by spaces. Flag 0x40 with a
   * box centers the text horizontally in the box using CENTER alignment, and the previous
   * alignment is restored afterwards; flag 0x80 also centers it vertically. Otherwise x and y mark
   * the top-left of the text.
   */
  public void drawTextLine(int x, float y, String text, boolean yConverted, RectBox box, int alignFlags) {
    if (text.trim().length() < 1) {
      return;
    }
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    this.paint.setPathEffect(null);
    applyPaint();
    this.fontMetrics = this.paint.getFontMetricsInt();
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setTypeface(FontHolder.typeface);
    if (box != null && (alignFlags & 0x40) != 0) {
      Paint.Align align = this.paint.getTextAlign();
      this.paint.setTextAlign(Paint.Align.CENTER);
      int centerX = MyBuilderCoreView.pxToDip(box.getLeft() + 
          box.widthDouble() / 2.0D);
      // Subtracting the negative ascent turns y from the top of the text into its baseline.
      int baseline = MyBuilderCoreView.pxToDip(y) - this.fontMetrics.ascent;
      
      if ((alignFlags & 0x80) != 0) {
        int centerY = MyBuilderCoreView.pxToDip(box.getTop() + box.heightDouble() / 2.0D);
        // For example center 50, ascent -16 and descent 4 give 50 - (-12 / 2) = 56.
        baseline = centerY - (this.fontMetrics.descent + this.fontMetrics.ascent) / 2;
      } 
      this.canvas.drawText(text.replaceAll("\\n", " "), centerX, baseline, this.paint);
      this.paint.setTextAlign(align);
    } else {
      // When yConverted is true, y is taken as already converted and is not passed through
      // pxToDip.
      if (!yConverted)
      {
        y = MyBuilderCoreView.pxToDip(y);
      }
      this.canvas.drawText(text.replaceAll("\\n", " "), 
          MyBuilderCoreView.pxToDip(x) - 1, y - this.fontMetrics.ascent, this.paint);
    } 
  }
  
  /**
   * Uses imgToDip instead of pxToDip for the one-unit oval. Always returns 0.
   */
  public long fillOvalScaled(int x, int y, long color) {
    this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(color)));
    RectF rectF = new RectF(MyBuilderCoreView.imgToDip(x), 
        MyBuilderCoreView.imgToDip(y), 
        MyBuilderCoreView.imgToDip((x + 1)), 
        MyBuilderCoreView.imgToDip((y + 1)));
    this.canvas.drawOval(rectF, this.paint);
    return 0L;
  }
  
  /**
   * Passes no box, so y is converted and marks the top of the text.
   */
  public void drawText(int x, int y, String text) {
    drawTextLine(x, y, text, false, null, 0);
  }
  
  /**
   * Writes the text top to bottom, one character under the other, each advanced by its measured
   * height.
   */
  public void drawVerticalText(int x, int y, String text) {
    for (int i = 0; i < text.length(); i++) {
      String ch = text.substring(i, i + 1);
      drawTextAt(x, y, ch);
      // measureText's height is the font spacing, so every character moves down by the same
      // amount.
      y += measureText(ch).posY;
    }
  }
  
  /**
   * y is the top of the text, since the ascent is subtracted to get the baseline. Always returns
   * false.
   */
  public boolean drawTextAt(int x, int y, String text) {
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    this.fontMetrics = this.paint.getFontMetricsInt();
    this.paint.setPathEffect(null);
    applyPaint();
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setTypeface(FontHolder.typeface);
    this.canvas.drawText(text, MyBuilderCoreView.pxToDip(x), 
        MyBuilderCoreView.pxToDip(y) - this.fontMetrics.ascent, this.paint);
    return false;
  }

  
  /**
   * Same placement rules as drawTextLine. In the left-aligned branch the text is cut with an
   * ellipsis at the end to fit maxWidth; the centered branch ignores maxWidth.
   */
  public void drawEllipsizedText(int x, float y, int maxWidth, String text, boolean yConverted, RectBox box, int alignFlags) {
    if (text.trim().length() < 1) {
      return;
    }
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    this.paint.setPathEffect(null);
    applyPaint();
    this.fontMetrics = this.paint.getFontMetricsInt();
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setTypeface(FontHolder.typeface);
    
    // Copied after applyPaint, so the bold, underline and flag settings carry into the ellipsized
    // draw.
    TextPaint textPaint = new TextPaint(this.paint);
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setAntiAlias(true);
    textPaint.setTextAlign(Paint.Align.LEFT);
    
    text = text.replaceAll("\\n", " ");
    Rect rect = new Rect();
    this.paint.getTextBounds(".", 0, 1, rect);
    // The limit is widened by one "." glyph; for example a converted width of 100 and a dot 3 wide
    // allow 103.
    maxWidth = MyBuilderCoreView.pxToDip(maxWidth) + rect.width();

    
    if (box != null && (alignFlags & 0x40) != 0) {
      Paint.Align align = this.paint.getTextAlign();
      this.paint.setTextAlign(Paint.Align.CENTER);
      int centerX = MyBuilderCoreView.pxToDip(box.getLeft() + 
          box.widthDouble() / 2.0D);
      int baseline = MyBuilderCoreView.pxToDip(y) - this.fontMetrics.ascent;
      
      if ((alignFlags & 0x80) != 0) {
        int centerY = MyBuilderCoreView.pxToDip(box.getTop() + box.heightDouble() / 2.0D);
        baseline = centerY - (this.fontMetrics.descent + this.fontMetrics.ascent) / 2;
      } 
      this.canvas.drawText(text.replaceAll("\\n", " "), centerX, baseline, this.paint);
      this.paint.setTextAlign(align);
    } else {
      CharSequence charSequence = TextUtils.ellipsize(text, textPaint, maxWidth, TextUtils.TruncateAt.END);
      if (!yConverted)
        y = MyBuilderCoreView.pxToDip(y); 
      this.canvas.drawText(charSequence, 0, charSequence.length(), MyBuilderCoreView.pxToDip(x) - 1, y - this.fontMetrics.ascent, textPaint);
    } 
  }
  
  /**
   * Centred wrap at width wrapWidth; measureOnly true measures only. Either way the StaticLayout
   * height is returned, and when drawing, the layout's top-left sits at (x, y).
   */
  public static int drawWrappedText(int x, int wrapWidth, float y, String text, boolean measureOnly, Canvas canvas, Paint sourcePaint) {
    // The text size and color come from sourcePaint, not from this drawer's font, and no
    // font.width bits are applied.
    TextPaint textPaint = new TextPaint();
    textPaint.setTextSize(sourcePaint.getTextSize());
    textPaint.setPathEffect(null);
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setColor(sourcePaint.getColor());
    textPaint.setTypeface(FontHolder.typeface);
    textPaint.setFakeBoldText(false);
    textPaint.setUnderlineText(false);
    textPaint.setFlags(1027);
    textPaint.setAntiAlias(true);
    
    StaticLayout staticLayout = new StaticLayout(text, textPaint, wrapWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
    if (measureOnly) return staticLayout.getHeight();
    
    canvas.save();
    canvas.translate(x, y);
    staticLayout.draw(canvas);
    canvas.restore();
    return staticLayout.getHeight();
  }
  
  /**
   * Flag 0x40 centers the lines, 0x2 aligns them to the opposite side, and otherwise they align
   * normally. The returned array holds {layout height, line count}.
   */
  public int[] drawRichText(int x, int width, float y, String text, int alignFlags, int verticalAlignFlags, float lineSpacing, int maxLines, boolean isHtml, boolean measureOnly) {
    TextPaint textPaint = new TextPaint();
    textPaint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    textPaint.setPathEffect(null);
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setColor(this.paint.getColor());
    textPaint.setTypeface(FontHolder.typeface);
    applyPaintFlags(textPaint);
    
    Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    if ((alignFlags & 0x40) > 0) {
      alignment = Layout.Alignment.ALIGN_CENTER;
    } else if ((alignFlags & 0x2) > 0) {
      alignment = Layout.Alignment.ALIGN_OPPOSITE;
    } 
    
    CharSequence charSequence = null;
    // Flag 63 is passed to the two-argument fromHtml on SDK 24 and newer. If parsing throws, or
    // isHtml is false, the raw text is used with CRLF turned into LF.
    if (isHtml)
      try {
        if (Build.VERSION.SDK_INT < 24) {
          
          charSequence = Html.fromHtml(text);
        } else {
          charSequence = Html.fromHtml(text, 63);
        } 
      } catch (Exception exception) {} 
    if (charSequence == null) charSequence = text.replace("\r\n", "\n");
    
    float f = width;
    int layoutWidth = MyBuilderCoreView.pxToDip(f);
    TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.END;
    int ellipsizedWidth = MyBuilderCoreView.pxToDip(f);
    // A non-positive maxLines means no line limit.
    if (maxLines <= 0) maxLines = Integer.MAX_VALUE;
    
    int[] heightAndLines = new int[2];
    
    // The same converted width serves as both the layout width and the ellipsis width, with the
    // text cut at the end.
    StaticLayout staticLayout = LayoutBuilder.build(charSequence, textPaint, layoutWidth, alignment, lineSpacing, 0.0F, false, truncateAt, ellipsizedWidth, maxLines);
    heightAndLines[0] = staticLayout.getHeight();
    heightAndLines[1] = staticLayout.getLineCount();
    // Returns {layout height, line count}. When measureOnly is true, the text is measured but
    // not drawn.
    if (measureOnly) return heightAndLines;
    
    Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
    
    this.canvas.save();
    // The layout origin is the converted (x, y) moved down by the shared paint's descent.
    this.canvas.translate(
        MyBuilderCoreView.pxToDip(x), 
        MyBuilderCoreView.pxToDip(y) + fontMetrics.descent);
    
    staticLayout.draw(this.canvas);
    this.canvas.restore();
    
    return heightAndLines;
  }

  
  /**
   * The color is written into state before the fill check, so it stays set even when style 1 skips
   * the fill. No outline is drawn.
   */
  public void fillRectWithState(RectBox box, long color) {
    this.state.setStyleAndColor(this.state.style, color);
    Rect rect = MyBuilderCoreView.toDisplay(box).getRect();
    if (this.state == null || this.state.style == 1) return; 
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.color)));
    this.canvas.drawRect(rect, this.paint);
  }
  
  public int[] measureCharWidths(int first, int last, int[] widths) {
    // Throws NegativeArraySizeException when last < first - 1. Every output slot gets the
    // same value, the width of "A".
    float[] charWidths = new float[last - first + 1];
    this.paint.getTextWidths("A", charWidths);
    int count = widths.length;
    for (int b = 0; b < count; b++)
      widths[b] = Math.round(MyBuilderCoreView.dipToPxText(charWidths[0])); 
    return widths;
  }
  
  /**
   * Setting the size to its own value leaves it unchanged, so the width uses whatever size the
   * last call left, not font.
   */
  public float measureTextWidth(String text) {
    this.paint.setTextSize(this.paint.getTextSize());
    return MyBuilderCoreView.dipToPx(this.paint.measureText(text));
  }
  
  /**
   * Fills sizeD with the average character width of the current font (the width of "x"), in the
   * same units as measureText.
   */
  public void getMetrics(app.geom.Size size) {
    this.paint.setTypeface(FontHolder.typeface);
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    size.sizeD = MyBuilderCoreView.dipToPx(this.paint.measureText("x"));
  }
  
  /**
   * Drawing on the canvas is done at once, so nothing is left to flush.
   */
  public void flush() {
  }
  
  /**
   * The three int arguments are ignored.
   */
  public app.geom.Point2 measureTextSize(String text, int count, int paramInt2, int paramInt3) {
    return measureTextSize(text, count);
  }
  
  /**
   * count is ignored; the result is the quoted measure, so leading and trailing spaces count, and
   * empty text gives (0, 0).
   */
  public app.geom.Point2 measureTextSize(String text, int count) {
    return measureQuoted(text);
  }
  
  /**
   * The text size comes from GridView.toLogicalPixels here rather than pxToDip. Always returns
   * true.
   */
  public boolean setTextAttrs(PackedRecord attrs) {
    this.paint.setTextSize(GridView.toLogicalPixels((int)this.font.getOffset()));
    this.paint.setTypeface(FontHolder.typeface);
    this.fontMetrics = this.paint.getFontMetricsInt();
    fillTextAttrs(this.fontMetrics, attrs);
    return true;
  }
  
  /**
   * Needs at least two records. The box is built from the rounded startTime and endTime of the
   * first two. Each color string is parsed in base 16 and cast to int, which keeps its low 32
   * bits; for example "FF0000FF" parses to 4278190335 and becomes -16776961.
   */
  public void fillGradient(ColorRecord[] colors, double angle, LongRange range, double scale, double direction) {
    RectBox rectBox = new RectBox(Math.round(colors[0].startTime), 
        Math.round(colors[0].endTime), 
        Math.round(colors[1].startTime), 
        Math.round(colors[1].endTime));
    this.canvas.save();
    
    GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
    // A top-to-bottom gradient is used only when direction is exactly 1; anything else is
    // left-to-right.
    if (direction != 0.0D && direction == 1.0D) orientation = GradientDrawable.Orientation.TOP_BOTTOM;
    
    GradientDrawable gradientDrawable = new GradientDrawable(orientation, 
        new int[] {
          (int)Long.parseLong(colors[0].toColorString(), 16), 
          (int)Long.parseLong(colors[1].toColorString(), 16) });
    // Type 0 selects a linear gradient across the bounds.
    gradientDrawable.setGradientType(0);
    gradientDrawable.setBounds(MyBuilderCoreView.pxToDip(rectBox.getLeft()), MyBuilderCoreView.pxToDip(rectBox.getTop()), MyBuilderCoreView.pxToDip(rectBox.getRight()), MyBuilderCoreView.pxToDip(rectBox.getBottom()));
    gradientDrawable.draw(this.canvas);
    this.canvas.restore();
  }

  
  /**
   * Uses points up to the first null and closes the path back to point 0, so point 0 must be
   * non-null. The gradient runs vertically from y 0 to gradientHeight, from startColor to endColor,
   * mirrored beyond that.
   */
  public void fillPolygonGradient(Point2[] points, int gradientHeight, int endColor, int startColor) {
    Path path = new Path();
    path.moveTo(MyBuilderCoreView.pxToDip(points[0].getX()), MyBuilderCoreView.pxToDip(points[0].getY()));
    
    for (int b = 1; b < points.length && 
      points[b] != null; b++)
    {
      path.lineTo(MyBuilderCoreView.pxToDip(points[b].getX()), MyBuilderCoreView.pxToDip(points[b].getY()));
    }
    path.lineTo(MyBuilderCoreView.pxToDip(points[0].getX()), MyBuilderCoreView.pxToDip(points[0].getY()));
    
    path.close();
    this.canvas.save();
    // A fresh Paint, so the shared paint's color and effects do not apply, and antialiasing is
    // left at the Paint default.
    Paint paint = new Paint();
    // gradientHeight goes through pxToDip so that it matches the converted path coordinates.
    paint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, MyBuilderCoreView.pxToDip(gradientHeight), startColor, endColor, Shader.TileMode.MIRROR));
    this.canvas.drawPath(path, paint);
    this.canvas.restore();
  }
  
  /**
   * Goes through lineTo, so it draws a segment from the pen position unless state.width is 8;
   * movePen moves without drawing. Always returns null.
   */
  public Point2 moveTo(int x, int y) {
    lineTo(new Point2(x, y));
    return null;
  }

  
  /**
   * Takes the dash and cap style from toDashedPen, phase as the color and cap as the width. The
   * pen position is updated even when the line is skipped.
   */
  public Point2 lineTo(Point2 point) {
    if (this.state != null && this.state.width != 8 && this.paint != null) {
      this.state.toDashedPen().apply(this.paint);
      this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.phase)));
      this.paint.setStrokeWidth(MyBuilderCoreView.pxToDip(this.state.cap));
      this.canvas.drawLine(
          MyBuilderCoreView.pxToDip(this.penPosition.getX()), 
          MyBuilderCoreView.pxToDip(this.penPosition.getY()), 
          MyBuilderCoreView.pxToDip(point.getX()), 
          MyBuilderCoreView.pxToDip(point.getY()), this.paint);
    } 
    
    this.penPosition = new Point2(point);
    return null;
  }
  
  /**
   * pointCount is ignored; points are read up to the first null, and point 0 must be non-null. The
   * fill uses state.color. The outline is drawn as separate segments plus a closing segment, with
   * phase as the color.
   */
  public boolean drawPolygon(Point2[] points, int pointCount) {
    Path path = new Path();
    path.moveTo(MyBuilderCoreView.pxToDip(points[0].getX()), MyBuilderCoreView.pxToDip(points[0].getY()));
    
    for (int i = 1; i < points.length && 
      points[i] != null; i++)
    {
      path.lineTo(MyBuilderCoreView.pxToDip(points[i].getX()), MyBuilderCoreView.pxToDip(points[i].getY()));
    }

    
    path.lineTo(MyBuilderCoreView.pxToDip(points[0].getX()), MyBuilderCoreView.pxToDip(points[0].getY()));
    
    path.close();
    this.paint.setAntiAlias(true);
    if (this.state != null && this.state.style != 1 || this.state.style == 5) {
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.color)));
      this.canvas.drawPath(path, this.paint);
    } 
    // A converted width of 0 is raised to 1, so a thin cap still gives a visible stroke.
    int strokeWidth = (MyBuilderCoreView.pxToDip(this.state.cap) == 0) ? 1 : MyBuilderCoreView.pxToDip(this.state.cap);
    if (this.state != null && this.state.width != 8 && this.state.cap != 0) {
      this.paint.setStrokeWidth(strokeWidth);
      this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.phase)));
      this.paint.setStyle(Paint.Style.STROKE);
      
      // After the loop i equals the count of leading non-null points, so the decrement below
      // selects the last one drawn. With a single point this draws a zero-length line from that
      // point to itself.
      int i;
      for (i = 1; i < points.length && 
        points[i] != null; i++)
      {
        this.canvas.drawLine(
            MyBuilderCoreView.pxToDip(points[i - 1].getX()), 
            MyBuilderCoreView.pxToDip(points[i - 1].getY()), 
            MyBuilderCoreView.pxToDip(points[i].getX()), 
            MyBuilderCoreView.pxToDip(points[i].getY()), this.paint);
      }
      
      // close the outline from the last point back to the first
      if (points[--i] != null) {
        this.canvas.drawLine(
            MyBuilderCoreView.pxToDip(points[i].getX()), 
            MyBuilderCoreView.pxToDip(points[i].getY()), 
            MyBuilderCoreView.pxToDip(points[0].getX()), 
            MyBuilderCoreView.pxToDip(points[0].getY()), this.paint);
      }
    } 
    
    return false;
  }
  
  /**
   * level is ignored, and a prior saveState is needed for the snapshot. The call pops one canvas
   * save and always returns false.
   */
  public boolean restoreSavedState(int level) {
    this.paint.set(this.savedPaint);
    this.state = new PenAttributes(this.savedState);
    this.canvas.restore();
    return false;
  }
  
  public boolean drawRoundRect(RectBox box, Point2 corner) {
    return drawRoundRectAlpha(box, corner, false);
  }
  
  /**
   * Corner is converted like the box. The radii are half its x and y; for example a corner of 20
   * by 10 gives radii 10 and 5. Always returns false.
   */
  public boolean drawRoundRectAlpha(RectBox box, Point2 corner, boolean defaultAlpha) {
    Rect rect = MyBuilderCoreView.toDisplay(box).getRect();
    corner = MyBuilderCoreView.toDisplay(corner);
    
    if (this.state != null && this.state.style != 1) {
      this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.color)));
      if (defaultAlpha)
        this.paint.setColor(ColorUtil.cachedHexToColorDefaultAlpha(
              Long.valueOf(this.state.color), defaultAlpha)); 
      this.paint.setStyle(Paint.Style.FILL);
      this.canvas.drawRoundRect(
          new RectF(rect), 
          corner.getX() / 2, corner.getY() / 2, this.paint);
    } 
    
    if (this.state != null && this.state.width != 5 && this.state.cap != 0) {
      this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.phase)));
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setStrokeWidth(MyBuilderCoreView.pxToDip(this.state.cap));
      this.canvas.drawRoundRect(
          new RectF(rect), 
          corner.getX() / 2, corner.getY() / 2, this.paint);
    } 
    return false;
  }
  
  public void setImageSource(PenCache source) {
    this.imageSource = source;
  }
  
  /**
   * ShapePath is passed as the path to clip with. No save is pushed, so the clip lasts until an
   * outer restore. Exceptions are ignored and 0 is always returned.
   */
  public int clipPath(ShapePath shapePath) {
    try {
      this.canvas.clipPath(shapePath);
    } catch (Exception exception) {}
    
    return 0;
  }
  
  /**
   * Stores the flags and always returns 0.
   */
  public long setFlags(long flags) {
    this.flags = flags;
    return 0L;
  }
  
  public void setStyleColor(int style, long color) {
    this.state.setStyleAndColor(style, color);
  }
  
  public void applyColorChange(DefaultPen pen) {
    this.state.setStyleAndColor(pen.style, pen.color);
  }
  
  /**
   * The old font is snapshotted before being overwritten, so restoreFont undoes this call. The
   * text size uses the rounded offset.
   */
  public void setFont(Region font) {
    this.fontSnapshot.copyFrom(this.font);
    this.font.copyFrom(font);
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(Math.round(this.font.getOffset())));
  }
  
  public void setStyleParam(int width, int style, long color) {
    this.state.setAttributes(width, style, color);
  }
  
  /**
   * Resets to the fixed flag set 1027 first, so bits from an earlier font do not linger. Then bit
   * 1 makes the text bold, bit 8 adds paint flag 0x10 and bit 4 underlines; for example width 5
   * gives bold and underline.
   */
  private void applyPaintFlags(Paint target) {
    target.setFakeBoldText(false);
    target.setUnderlineText(false);
    target.setFlags(1027);
    target.setAntiAlias(true);
    if ((this.font.width & 0x1) != 0) {
      target.setFakeBoldText(true);
    }
    if ((this.font.width & 0x8) != 0) {
      target.setFlags(target.getFlags() | 0x10);
    }
    if ((this.font.width & 0x4) != 0) {
      target.setUnderlineText(true);
    }
  }
  
  /**
   * The bitmap comes from source's image source. The source rect is used in bitmap pixels without
   * conversion, while the destination goes through toDisplay. The shared paint is used and
   * rasterOp is ignored. If drawing throws, the image is reloaded and drawn once more, and a
   * second failure reports the first error. Always returns false.
   */
  public boolean drawImageRegion(int destX, int destY, int destWidth, int destHeight, CanvasDrawer source, int srcX, int srcY, int srcWidth, int srcHeight, double rasterOp) {
    ImageHolder imageHolder = null;
    if (source.imageSource != null) {
      imageHolder = source.imageSource.pen;
    }
    if (imageHolder == null) return false; 
    if (imageHolder.bitmap == null) return false; 
    if (imageHolder.bitmap.isRecycled()) {
      imageHolder.reload();
      if (imageHolder.bitmap == null) {
        D.err(new Exception("Image file Recycled reload Failed : " + imageHolder.path));
        return false;
      } 
    } 
    Rect srcRect = new Rect(srcX, srcY, srcX + srcWidth, srcY + srcHeight);
    if (srcWidth == 1) srcRect = new Rect(srcX, srcY, srcX + 
          srcWidth, srcY + srcHeight);
    
    Rect destRect = new Rect(MyBuilderCoreView.toDisplay(destX), MyBuilderCoreView.toDisplay(destY), 
        MyBuilderCoreView.toDisplay((destX + destWidth)), 
        MyBuilderCoreView.toDisplay((destY + destHeight)));
    try { this.canvas.drawBitmap(imageHolder.getBitmap(), srcRect, destRect, this.paint); }
    catch (Exception drawError) { try { imageHolder.reload();
        this.canvas.drawBitmap(imageHolder.getBitmap(), srcRect, destRect, this.paint); }
      catch (Exception retryError) { D.err(drawError); }  }

    
    return false;
  }

  
  /**
   * The three extra ints are dropped.
   */
  public void drawText(int x, int y, String text, int paramInt3, int paramInt4, int paramInt5) {
    drawText(x, y, text, paramInt3, paramInt4, paramInt5, 0);
  }
  
  public void drawText(int x, int y, String text, int paramInt3, int paramInt4, int paramInt5, int paramInt6) {
    drawText(x, y, text, paramInt3);
  }
  
  /**
   * Here y is the baseline, unlike drawTextAt where y is the top. The text size is not reset from
   * font, so the last size set on the paint is used. Always returns false.
   */
  public boolean drawText(int x, int y, String text, int paramInt3) {
    this.paint.setPathEffect(null);
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setTypeface(FontHolder.typeface);
    applyPaint();
    this.canvas.drawText(text, MyBuilderCoreView.pxToDip(x), MyBuilderCoreView.pxToDip(y), this.paint);
    return false;
  }
  
  /**
   * offsetA and offsetB both get the line height, |ascent| + descent; for example ascent -16 and
   * descent 4 give 20 before toDevicePixels. offsetC gets the ascent alone.
   */
  private void fillTextAttrs(Paint.FontMetricsInt metrics, PackedRecord attrs) {
    attrs.offsetB = GridView.toDevicePixels(
        Math.abs(metrics.ascent) + metrics.descent);
    
    attrs.offsetC = MyBuilderCoreView.dipToPxText(-metrics.ascent);
    attrs.offsetE = 400L;
    attrs.charA = '\0'; attrs.charB = '\ufffc'; attrs.charC = '\u25a1';

    
    attrs.offsetA = GridView.toDevicePixels(Math.abs(metrics.ascent) + metrics.descent);
  }
  
  private void applyPaint() {
    applyPaintFlags(this.paint);
  }
  
  /**
   * Both hooks do nothing in this drawer.
   */
  public void onClip(RectBox box) {}
  
  public void onRender(RectBox box) {}
  
  /**
   * No layers are kept, so this always reports none and a count of 0.
   */
  public boolean hasLayer() {
    return false;
  }
  
  public int getLayerCount() {
    return 0;
  }
  
  /**
   * Span and dimension queries return 0 whatever the mode.
   */
  public int getSpan(int mode) {
    return 0;
  }
  
  public int getDimension(int mode) {
    return 0;
  }
  
  /**
   * Size and point queries always return null, so callers must handle null.
   */
  public app.geom.Point2 getSize(int width, int height) {
    return null;
  }
  
  public app.geom.Point2 getSizeAt(int width, int height) {
    return null;
  }
  
  public Point2 getPoint(int x, int y) {
    return null;
  }
  
  public Point2 getPointAt(int x, int y) {
    return null;
  }
  
  /**
   * Draws nothing and always returns false.
   */
  public boolean drawTriangle(RectBox box, Point2 from, Point2 to) {
    return false;
  }
  
  /**
   * Returns this drawer itself, not a new or shared instance.
   */
  public CanvasDrawer getInstance() {
    return this;
  }
}
