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
 * Draws onto an Android Canvas. Coordinates come in as px and are converted with pxToDip or
 * toDisplay before drawing; measurements go back out through dipToPx or fromDisplay. Every method
 * shares the one paint field and leaves its changes (color, style, size, typeface, path effect) in
 * place for later calls.
 */
public class CanvasDrawer {
  /**
   * Index 0 is a solid line. The others are on/off interval pairs in canvas units; for example,
   * index 1 draws 6 on and 3 off.
   */
  public static final DashPathEffect[] dashEffects = new DashPathEffect[] {
      null, new DashPathEffect(new float[] { 6.0F, 3.0F }, 0.0F), new DashPathEffect(new float[] { 1.5F, 1.5F }, 0.0F), new DashPathEffect(new float[] { 6.0F, 1.5F, 1.5F, 1.5F }, 0.0F), new DashPathEffect(new float[] { 6.0F, 1.5F, 1.5F, 1.5F, 1.5F, 1.5F }, 0.0F) };
  static int sequence = 0;
  public Canvas canvas = null;
  private PenCache imageSource = null;
  public PenAttributes state = new PenAttributes();
  public Paint paint = new Paint();
  public Region font = new Region();
  CEditWnd editWindow = null;
  Paint.FontMetricsInt fontMetrics = null;
  public Object tag;
  public Object extra = null;
  private Point2 penPosition = new Point2();
  Paint savedPaint = new Paint();
  PenAttributes savedState;
  long flags;
  long reserved;
  Region fontSnapshot = new Region();
  PenAttributes stateBackup = new PenAttributes();
  
  public CanvasDrawer() { this(CEditWnd.currentDrawCanvas); }

  
  public void restore() {
    this.canvas.restore();
  }
  
  public boolean fillOval(RectBox param1RectBox) {
    return drawOvalBoxed(param1RectBox, false);
  }
  
  /**
   * Combines the current clip bounds with the box; if the bounds cannot be read, only the box is
   * used.
   */
  public int clipToRegion(RectBox param1RectBox) {
    ShapePath shapePath = new ShapePath();
    try {
      shapePath.addRectRegion(new RectBox(this.canvas.getClipBounds()));
    } catch (Exception exception) {}
    
    shapePath.addRectRegion(param1RectBox);
    return clipPath(shapePath);
  }
  
  public void fillRect(RectBox param1RectBox) {
    fillRectWithState(param1RectBox, this.state.color);
  }
  
  /**
   * On failure the box keeps its previous value.
   */
  public void getClipBounds(RectBox param1RectBox) {
    try {
      Rect rect = new Rect();
      this.canvas.getClipBounds(rect);
      MyBuilderCoreView.fromDisplay(rect);
      param1RectBox.setRect(rect);
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
  
  public boolean drawRect(RectBox param1RectBox) {
    drawRectBoxed(param1RectBox, false);
    return true;
  }
  
  public CanvasDrawer(Canvas paramCanvas) {
    this.canvas = paramCanvas;
    this.paint.setAntiAlias(true);
  }
  
  public void clipRect(RectBox param1RectBox) {
    // This save is never popped here, so each call must be paired with restore(). The caller's box
    // is overwritten with its display-unit form: its left edge moved by -1 and its right and
    // bottom grown by 1, with the top unchanged. If any step throws, the save still stands.
    this.canvas.save();
    try {
      param1RectBox.copyFrom(MyBuilderCoreView.toDisplay(param1RectBox));
      param1RectBox.moveLeft(-1);
      param1RectBox.growRight(1);
      param1RectBox.growBottom(1);
      this.canvas.clipRect(param1RectBox.getRect());
    } catch (Exception exception) {}
  }

  
  public void setBounds(RectBox paramRectBox) {
    // Width and height are rounded to the nearest int; for example, 10.5 becomes 11.
    paramRectBox.setBoundsFromDoubles(ValueUtil.identity(paramRectBox.getLeft()), 
        ValueUtil.identity(paramRectBox.getTop()), ValueUtil.identity((int)Math.round(paramRectBox.widthDouble())), 
        ValueUtil.identity((int)Math.round(paramRectBox.heightDouble())));
  }
  
  public int getFontHeight() {
    this.paint.setTypeface(FontHolder.typeface);
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    return (int)this.paint.getFontSpacing();
  }
  
  public void restoreFont() {
    this.font.copyFrom(this.fontSnapshot);
  }
  
  public void restoreStateBackup() {
    this.state = new PenAttributes(this.stateBackup);
  }
  
  /**
   * Holds only one paint/state slot while canvas saves stack. A second call before
   * restoreSavedState overwrites the saved paint and state, though the canvas can still be
   * restored twice.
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
   * A null holder leaves canvas null and anti-aliasing off, so any draw call would then fail.
   */
  public CanvasDrawer(CanvasHolder paramCanvasHolder) {
    if (paramCanvasHolder != null) {
      this.canvas = paramCanvasHolder.getCanvas();
      this.paint.setAntiAlias(true);
    } 
  }

  
  public void dashedLineTo(int paramInt1, int paramInt2, int paramInt3) {
    // A pen width of 8 (set by setStyleMode(8)) suppresses the line, but the pen position still
    // moves to the end point.
    if (this.state != null && this.state.width != 8 && this.paint != null) {
      this.state.toDashedPen().apply(this.paint);
      
      this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.phase)));
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setStrokeWidth(MyBuilderCoreView.pxToDip(this.state.cap));


      
      // Only dash indices 1 to 3 are applied. Any other value keeps whatever path effect
      // toDashedPen set, and the effect is cleared after drawing.
      if (paramInt3 > 0 && paramInt3 > 0 && paramInt3 < 4)
        try {
          this.paint.setPathEffect(dashEffects[paramInt3]);
        } catch (Exception exception) {
          D.err(exception);
        }  
      Path path = new Path();
      path.moveTo(MyBuilderCoreView.pxToDip(this.penPosition.getX()), MyBuilderCoreView.pxToDip(this.penPosition.getY()));
      path.lineTo(MyBuilderCoreView.pxToDip(paramInt1), MyBuilderCoreView.pxToDip(paramInt2));
      this.canvas.drawPath(path, this.paint);
      this.paint.setPathEffect(null);
    } 

    
    this.penPosition = new Point2(paramInt1, paramInt2);
  }

  
  public void drawTextInRect(String paramString, RectBox paramRectBox, long paramLong) {
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();

    
    Rect rect1 = MyBuilderCoreView.pxToDip(paramRectBox.getRect());
    Rect rect2 = new Rect();
    this.paint.getTextBounds(paramString, 0, paramString.length(), rect2);
    int i = rect1.width() - rect2.width();
    int j = rect1.height() - rect2.height();
    
    // A zero width or height means measure only. The box receives the text size, its height padded
    // by twice fontMetrics.bottom.
    if (paramRectBox.widthDouble() == 0.0D || paramRectBox.heightDouble() == 0.0D) {
      
      paramRectBox.setWidth(MyBuilderCoreView.dipToPx(rect2.width()));
      paramRectBox.setHeight(MyBuilderCoreView.dipToPx(rect2.height() + fontMetrics.bottom * 2.0F));
    } else {
      this.canvas.save();
      try {
        // Clipping uses rect1 before it is reused below as the text origin, so these steps must
        // stay in this order.
        this.canvas.clipRect(rect1);
      } catch (Exception exception) {}
      // Bit 0x1 centres horizontally and bit 0x2 right-aligns, less the width of one space. Bit
      // 0x4 centres vertically; otherwise the baseline sits at top minus ascent. For example, top
      // 10, spare height 20 and ascent -15 give a centred baseline of 10 + 10 + 15 = 35.
      if ((0x1L & paramLong) > 0L) {
        rect1.left += i / 2;
      } else if ((0x2L & paramLong) > 0L) {
        rect1.left += i - (int)this.paint.measureText(" ");
      } 
      rect1.top = (int)((0x4L & paramLong) > 0L ? (rect1.top + (j / 2 - fontMetrics.ascent)) : (rect1.top - fontMetrics.ascent));
      this.paint.setPathEffect(null);
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setTypeface(FontHolder.typeface);
      applyPaint();
      this.canvas.drawText(paramString, rect1.left, rect1.top, this.paint);
      this.canvas.restore();
    } 
  }

  
  /**
   * Width comes from the ink bounds and height from the font's line spacing, both converted back
   * to px.
   */
  public app.geom.Point2 measureText(String paramString) {
    this.paint.setTypeface(FontHolder.typeface);
    
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    
    Rect rect = new Rect();
    this.paint.getTextBounds(paramString, 0, paramString.length(), rect);
    
    this.paint.getFontMetrics();
    float f = this.paint.getFontSpacing();
    return new app.geom.Point2(MyBuilderCoreView.dipToPx(rect.width()), 
        MyBuilderCoreView.dipToPx(f));
  }
  
  public int getTextAscent(String paramString) {
    this.paint.setTypeface(FontHolder.typeface);
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    Rect rect = new Rect();
    this.paint.getTextBounds(paramString, 0, paramString.length(), rect);
    return (int)Math.abs(this.paint.getFontMetrics().ascent);
  }
  
  /**
   * With a user typeface this returns half the gap between line height and glyph height; for
   * example, ascent -20, descent 5 and bounds 18 give 3. Otherwise it returns the gap between top
   * and ascent, rounded up.
   */
  public int getTextOffsetY(String paramString) {
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    this.paint.setTypeface(FontHolder.typeface);
    
    Rect rect = new Rect();
    this.paint.getTextBounds(paramString, 0, paramString.length(), rect);
    
    Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
    if (MyBuilderCoreView.userTypeface != null)
      return MyBuilderCoreView.fromDisplay(((int)(-fontMetrics.ascent + fontMetrics.descent) - rect.height()) / 2); 
    return MyBuilderCoreView.fromDisplay((int)Math.ceil((-fontMetrics.top + fontMetrics.ascent)));
  }
  
  public void lineToPoint(Point2 paramPoint2, int paramInt) {
    dashedLineTo(paramPoint2.x, paramPoint2.y, paramInt);
  }

  
  public void fillRectWithColor(RectBox param1RectBox, long param1Long) {
    this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(param1Long)));
    Rect rect = MyBuilderCoreView.toDisplay(param1RectBox).getRect();
    this.paint.setStyle(Paint.Style.FILL);
    this.canvas.drawRect(rect, this.paint);
  }
  
  /**
   * Mode 5 turns fill off (style 1). Mode 8 sets cap 0 and width 8, which hides lines and
   * outlines. Mode 7 sets cap 1 and width 7. Other values change nothing.
   */
  public void setStyleMode(int paramInt) {
    if (paramInt == 5) {
      this.state.style = 1;
    } else {
      if (paramInt == 8) {
        this.state.cap = 0;
        this.state.width = paramInt;
      } 
      if (paramInt == 7) {
        this.state.cap = 1;
        this.state.width = paramInt;
      } 
    } 
  }

  
  public void drawImage(ImageHolder paramImageHolder, RectBox paramRectBox) {
    drawImageClipped(paramImageHolder, paramRectBox, 0, 0);
  }
  
  public app.geom.Point2 measureQuoted(String paramString) {
    // An empty string returns 0 x 0 without touching the paint.
    if (paramString.length() == 0) return new app.geom.Point2(0, 0); 
    this.paint.setTypeface(FontHolder.typeface);
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    this.paint.setPathEffect(null);
    applyPaint();
    this.paint.setStyle(Paint.Style.FILL);
    
    Rect rect1 = new Rect();
    // getTextBounds measures ink only, so leading or trailing spaces add nothing. Wrapping the
    // text in quotes makes them count.
    String str = "'" + paramString + "'";
    this.paint.getTextBounds(str, 0, str.length(), rect1);
    
    Rect rect2 = new Rect();
    this.paint.getTextBounds("''", 0, "''".length(), rect2);
    int i = rect2.width();
    this.paint.getTextBounds("'", 0, "'".length(), rect2);
    // j is the extra width one more quote adds. For example, "''" at 10 and "'" at 4 give j = 6,
    // so a quoted width of 30 is reported as 24.
    int j = i - rect2.width();
    float f = 0.0F;
    // Only the default typeface gets the extra bottom-minus-descent padding, rounded up by 0.5.
    if (MyBuilderCoreView.userTypeface == null) {
      f = this.paint.getFontMetrics().bottom - this.paint.getFontMetrics().descent + 0.5F;
    }
    
    Rect rect3 = new Rect();
    this.paint.getTextBounds(str, 0, str.length(), rect3);
    
    f += this.paint.getFontSpacing();
    return new app.geom.Point2(MyBuilderCoreView.dipToPx(rect1.width() - j), 
        MyBuilderCoreView.dipToPx(f));
  }

  
  public boolean fillOvalAt(int paramInt1, int paramInt2, long paramLong) {
    this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(paramLong)));
    RectF rectF = new RectF(new Rect(MyBuilderCoreView.pxToDip(paramInt1), 
          MyBuilderCoreView.pxToDip(paramInt2), 
          MyBuilderCoreView.pxToDip(paramInt1 + 1), 
          MyBuilderCoreView.pxToDip(paramInt2 + 1)));
    this.canvas.drawOval(rectF, this.paint);
    return true;
  }

  
  public void drawImageScaled(ImageHolder paramImageHolder, RectBox paramRectBox, int paramInt) {
    drawImageClipped(paramImageHolder, paramRectBox, paramInt, 0);
  }
  
  public Point2 movePen(int paramInt1, int paramInt2) {
    this.penPosition = new Point2(paramInt1, paramInt2);
    return null;
  }
  
  public void drawImageClipped(ImageHolder paramImageHolder, RectBox paramRectBox, int paramInt1, int paramInt2) {
    Paint paint = new Paint();

    
    // The value is narrowed to a byte and then bit-inverted, so only low bytes 128 to 254 give a
    // positive alpha. For example, 200 becomes byte -56 and ~(-56) is 55. Low bytes 0 to 127 and
    // 255 give zero or less, which leaves the new paint at full alpha.
    int i = ~(byte)paramInt1;
    
    if (i > 0) {
      paint.setAlpha(i);
    }
    
    Bitmap bitmap = paramImageHolder.getBitmap();
    if (bitmap == null)
      return; 
    // A recycled bitmap is reloaded once. A failed reload is logged and nothing is drawn.
    if (bitmap.isRecycled()) {
      paramImageHolder.reload();
      bitmap = paramImageHolder.getBitmap();
      if (bitmap == null) {
        D.err(new Exception("Image file Recycled reload Failed : " + paramImageHolder.path));
        return;
      } 
    } 
    
    try {
      Rect rect = new Rect(MyBuilderCoreView.pxToDip(paramRectBox.getLeft()), 
          MyBuilderCoreView.pxToDip(paramRectBox.getTop()), 
          MyBuilderCoreView.pxToDip(paramRectBox.getRight()), 
          MyBuilderCoreView.pxToDip(paramRectBox.getBottom()));
      
      // Forces anti-aliasing and bitmap filtering (flag bits 1 and 2) for this draw, and the
      // filter is cleared afterwards.
      this.canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
      // mode 0 draws the whole bitmap, mode 1 clips it to a centred circle
      switch (paramInt2) {

        
        default:
          break;

        
        case 0:
          paint.setAntiAlias(true);
          this.canvas.drawBitmap(bitmap, null, rect, paint);
          break;

        
        case 1: {
          int height = rect.height();
          // The circle's diameter is the shorter side, so a 100 x 60 rect clips to a radius-30
          // circle at its centre. Modes other than 0 and 1 draw nothing.
          int diameter = (height > rect.width()) ? rect.width() : height;
          Path path = new Path();
          path.addCircle(rect.centerX(), rect.centerY(), diameter / 2, Path.Direction.CCW);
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

  
  public Point2 setPenPosition(Point2 paramPoint2) {
    this.penPosition = paramPoint2;
    return null;
  }
  
  /**
   * The value 4294967295 maps to color int 0, which is fully transparent in Android ARGB.
   */
  public void setColor(long paramLong) {
    if (paramLong != 4294967295L) {
      this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(paramLong)));
    } else {
      this.paint.setColor(0);
    } 
  }
  
  private void drawRectBoxed(RectBox paramRectBox, boolean paramBoolean) {
    Rect rect = MyBuilderCoreView.toDisplay(paramRectBox).getRect();
    
    // The fill is drawn before the outline, so the outline stays visible. Style 1 skips the fill;
    // width 5 or cap 0 skips the outline. cap also serves as the stroke width in px.
    if (this.state != null && this.state.style != 1) {
      this.paint.setStyle(Paint.Style.FILL);
      if (paramBoolean) {
        this.paint.setColor(ColorUtil.cachedHexToColorDefaultAlpha(
              Long.valueOf(this.state.color), paramBoolean));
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
  
  public void drawTextAligned(String paramString, RectBox paramRectBox, long paramLong) {
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();

    
    Rect rect1 = MyBuilderCoreView.pxToDip(paramRectBox.getRect());
    
    Rect rect2 = new Rect();
    this.paint.getTextBounds(paramString, 0, paramString.length(), rect2);
    
    int i = rect1.width() - rect2.width();
    int j = rect1.height() - rect2.height();
    
    // A zero width or height means measure, not draw. The box is resized to the text bounds, plus
    // twice the font's bottom metric in height, and nothing is painted.
    if (paramRectBox.widthDouble() == 0.0D || paramRectBox.heightDouble() == 0.0D) {
      
      paramRectBox.setWidth(MyBuilderCoreView.dipToPx(rect2.width()));
      paramRectBox.setHeight(MyBuilderCoreView.dipToPx(rect2.height() + fontMetrics.bottom * 2.0F));
    } else {
      this.canvas.save();
      try {
        this.canvas.clipRect(rect1);
      } catch (Exception exception) {}
      if ((0x1L & paramLong) > 0L) {
        rect1.left += i / 2;
      } else if ((0x2L & paramLong) > 0L) {
        rect1.left += i - (int)this.paint.measureText(" ");
      } 
      float f = rect1.top;
      // As in drawTextInRect, with bit 0x8 added for bottom alignment: the baseline becomes top +
      // spare height - ascent - descent. Bit 0x4 wins when both are set.
      if ((0x4L & paramLong) > 0L) {
        f += j / 2 - fontMetrics.ascent;
      } else if ((paramLong & 0x8L) > 0L) {
        f += j - fontMetrics.ascent - fontMetrics.descent;
      } else {
        f -= fontMetrics.ascent;
      } 
      rect1.top = (int)f;
      this.paint.setPathEffect(null);
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setTypeface(FontHolder.typeface);
      applyPaint();
      this.canvas.drawText(paramString, rect1.left, rect1.top, this.paint);
      this.canvas.restore();
    } 
  }

  
  public boolean drawRectMaybeAlpha(RectBox paramRectBox, boolean paramBoolean) {
    drawRectBoxed(paramRectBox, paramBoolean);
    return true;
  }

  
  public boolean drawOvalBoxed(RectBox paramRectBox, boolean paramBoolean) {
    if (this.state != null && this.state.style != 1) {
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.color)));
      if (paramBoolean)
        this.paint.setColor(ColorUtil.cachedHexToColorDefaultAlpha(
              Long.valueOf(this.state.color), paramBoolean)); 
      RectF rectF = new RectF(MyBuilderCoreView.pxToDip(paramRectBox.getRect()));
      this.canvas.drawOval(rectF, this.paint);
    } 
    
    if (this.state != null && this.state.width != 5 && this.state.cap != 0) {
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.phase)));
      this.paint.setStrokeWidth(MyBuilderCoreView.pxToDip(this.state.cap));
      RectF rectF = new RectF(MyBuilderCoreView.pxToDip(paramRectBox.getRect()));
      this.canvas.drawOval(rectF, this.paint);
    } 
    
    return false;
  }
  
  public int setMode(int paramInt) {
    this.state.mode = paramInt;
    return 0;
  }
  
  public boolean drawCircle(int paramInt1, int paramInt2, int paramInt3, long paramLong) {
    // paramLong is only a gate: 4294967295 draws nothing. Fill and outline colors come from state,
    // not from this argument.
    if (paramLong != 4294967295L) {
      if (this.state != null && this.state.style != 1) {
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.color)));
        this.canvas.drawCircle(
            MyBuilderCoreView.pxToDip(paramInt1), MyBuilderCoreView.pxToDip(paramInt2), 
            MyBuilderCoreView.pxToDip(paramInt3), this.paint);
      } 
      
      if (this.state != null && this.state.width != 5 && this.state.cap != 0) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.phase)));
        this.paint.setStrokeWidth(MyBuilderCoreView.pxToDip(this.state.cap));
        this.canvas.drawCircle(
            MyBuilderCoreView.pxToDip(paramInt1), MyBuilderCoreView.pxToDip(paramInt2), 
            MyBuilderCoreView.pxToDip(paramInt3), this.paint);
      } 
    } 
    
    return false;
  }
  
  public void resetColor(long paramLong) {
    this.state.style = 0;
    this.state.setStyleAndColor(0, paramLong);
  }
  
  public void drawTextLine(int paramInt1, float paramFloat, String paramString, boolean paramBoolean, RectBox paramRectBox, int paramInt2) {
    // Blank or whitespace-only text draws nothing. Newlines become spaces below because drawText
    // renders a single line.
    if (paramString.trim().length() < 1) {
      return;
    }
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    this.paint.setPathEffect(null);
    applyPaint();
    this.fontMetrics = this.paint.getFontMetricsInt();
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setTypeface(FontHolder.typeface);
    // Bit 0x40 with a box centres the text on the box's horizontal midpoint. Bit 0x80 also centres
    // it vertically; otherwise y is treated as the text top.
    if (paramRectBox != null && (paramInt2 & 0x40) != 0) {
      Paint.Align align = this.paint.getTextAlign();
      this.paint.setTextAlign(Paint.Align.CENTER);
      int i = MyBuilderCoreView.pxToDip(paramRectBox.getLeft() + 
          paramRectBox.widthDouble() / 2.0D);
      int j = MyBuilderCoreView.pxToDip(paramFloat) - this.fontMetrics.ascent;
      
      if ((paramInt2 & 0x80) != 0) {
        // Vertical centring puts the baseline at centre - (descent + ascent) / 2. For example,
        // centre 50, ascent -20 and descent 6 give 50 + 7 = 57.
        int k = MyBuilderCoreView.pxToDip(paramRectBox.getTop() + paramRectBox.heightDouble() / 2.0D);
        j = k - (this.fontMetrics.descent + this.fontMetrics.ascent) / 2;
      } 
      this.canvas.drawText(paramString.replaceAll("\\n", " "), i, j, this.paint);
      this.paint.setTextAlign(align);
    } else {
      // When paramBoolean is true, y is taken as already converted and is not passed through
      // pxToDip.
      if (!paramBoolean)
      {
        paramFloat = MyBuilderCoreView.pxToDip(paramFloat);
      }
      this.canvas.drawText(paramString.replaceAll("\\n", " "), 
          MyBuilderCoreView.pxToDip(paramInt1) - 1, paramFloat - this.fontMetrics.ascent, this.paint);
    } 
  }
  
  /**
   * Fills one image-pixel cell from (x, y) to (x + 1, y + 1) in image coordinates.
   */
  public long fillOvalScaled(int paramInt1, int paramInt2, long paramLong) {
    this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(paramLong)));
    RectF rectF = new RectF(MyBuilderCoreView.imgToDip(paramInt1), 
        MyBuilderCoreView.imgToDip(paramInt2), 
        MyBuilderCoreView.imgToDip((paramInt1 + 1)), 
        MyBuilderCoreView.imgToDip((paramInt2 + 1)));
    this.canvas.drawOval(rectF, this.paint);
    return 0L;
  }
  
  public void drawText(int paramInt1, int paramInt2, String paramString) {
    drawTextLine(paramInt1, paramInt2, paramString, false, null, 0);
  }
  
  /**
   * Writes the text top to bottom, one character under the other, each advanced by its measured
   * height.
   */
  public void drawVerticalText(int paramInt1, int paramInt2, String paramString) {
    for (int i = 0; i < paramString.length(); i++) {
      String ch = paramString.substring(i, i + 1);
      drawTextAt(paramInt1, paramInt2, ch);
      paramInt2 += measureText(ch).posY;
    }
  }
  
  public boolean drawTextAt(int paramInt1, int paramInt2, String paramString) {
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    this.fontMetrics = this.paint.getFontMetricsInt();
    this.paint.setPathEffect(null);
    applyPaint();
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setTypeface(FontHolder.typeface);
    this.canvas.drawText(paramString, MyBuilderCoreView.pxToDip(paramInt1), 
        MyBuilderCoreView.pxToDip(paramInt2) - this.fontMetrics.ascent, this.paint);
    return false;
  }

  
  public void drawEllipsizedText(int paramInt1, float paramFloat, int paramInt2, String paramString, boolean paramBoolean, RectBox paramRectBox, int paramInt3) {
    if (paramString.trim().length() < 1) {
      return;
    }
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    this.paint.setPathEffect(null);
    applyPaint();
    this.fontMetrics = this.paint.getFontMetricsInt();
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setTypeface(FontHolder.typeface);
    
    TextPaint textPaint = new TextPaint(this.paint);
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setAntiAlias(true);
    textPaint.setTextAlign(Paint.Align.LEFT);
    
    paramString = paramString.replaceAll("\\n", " ");
    Rect rect = new Rect();
    this.paint.getTextBounds(".", 0, 1, rect);
    // The available width is padded by the width of "." before ellipsizing. Only the non-centred
    // branch ellipsizes; the centred branch draws the full string with the shared paint.
    paramInt2 = MyBuilderCoreView.pxToDip(paramInt2) + rect.width();

    
    if (paramRectBox != null && (paramInt3 & 0x40) != 0) {
      Paint.Align align = this.paint.getTextAlign();
      this.paint.setTextAlign(Paint.Align.CENTER);
      int i = MyBuilderCoreView.pxToDip(paramRectBox.getLeft() + 
          paramRectBox.widthDouble() / 2.0D);
      int j = MyBuilderCoreView.pxToDip(paramFloat) - this.fontMetrics.ascent;
      
      if ((paramInt3 & 0x80) != 0) {
        int k = MyBuilderCoreView.pxToDip(paramRectBox.getTop() + paramRectBox.heightDouble() / 2.0D);
        j = k - (this.fontMetrics.descent + this.fontMetrics.ascent) / 2;
      } 
      this.canvas.drawText(paramString.replaceAll("\\n", " "), i, j, this.paint);
      this.paint.setTextAlign(align);
    } else {
      CharSequence charSequence = TextUtils.ellipsize(paramString, textPaint, paramInt2, TextUtils.TruncateAt.END);
      if (!paramBoolean)
        paramFloat = MyBuilderCoreView.pxToDip(paramFloat); 
      this.canvas.drawText(charSequence, 0, charSequence.length(), MyBuilderCoreView.pxToDip(paramInt1) - 1, paramFloat - this.fontMetrics.ascent, textPaint);
    } 
  }
  
  /**
   * Centred wrap at width paramInt2; paramBoolean true measures only. Either way the StaticLayout
   * height is returned, and when drawing, the layout's top-left sits at (paramInt1, paramFloat).
   */
  public static int drawWrappedText(int paramInt1, int paramInt2, float paramFloat, String paramString, boolean paramBoolean, Canvas paramCanvas, Paint paramPaint) {
    TextPaint textPaint = new TextPaint();
    textPaint.setTextSize(paramPaint.getTextSize());
    textPaint.setPathEffect(null);
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setColor(paramPaint.getColor());
    textPaint.setTypeface(FontHolder.typeface);
    textPaint.setFakeBoldText(false);
    textPaint.setUnderlineText(false);
    textPaint.setFlags(1027);
    textPaint.setAntiAlias(true);
    
    StaticLayout staticLayout = new StaticLayout(paramString, textPaint, paramInt2, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
    if (paramBoolean) return staticLayout.getHeight();
    
    paramCanvas.save();
    paramCanvas.translate(paramInt1, paramFloat);
    staticLayout.draw(paramCanvas);
    paramCanvas.restore();
    return staticLayout.getHeight();
  }
  
  public int[] drawRichText(int paramInt1, int paramInt2, float paramFloat1, String paramString, int paramInt3, int paramInt4, float paramFloat2, int paramInt5, boolean paramBoolean1, boolean paramBoolean2) {
    TextPaint textPaint = new TextPaint();
    textPaint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    textPaint.setPathEffect(null);
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setColor(this.paint.getColor());
    textPaint.setTypeface(FontHolder.typeface);
    applyPaintFlags(textPaint);
    
    Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    // Bit 0x40 centres the text and bit 0x2 aligns it opposite; 0x40 wins when both are set.
    if ((paramInt3 & 0x40) > 0) {
      alignment = Layout.Alignment.ALIGN_CENTER;
    } else if ((paramInt3 & 0x2) > 0) {
      alignment = Layout.Alignment.ALIGN_OPPOSITE;
    } 
    
    CharSequence charSequence = null;
    // Html.fromHtml takes a flags argument only from API 24. A parse failure falls back to the
    // plain string with CRLF normalised to LF.
    if (paramBoolean1)
      try {
        if (Build.VERSION.SDK_INT < 24) {
          
          charSequence = Html.fromHtml(paramString);
        } else {
          charSequence = Html.fromHtml(paramString, 63);
        } 
      } catch (Exception exception) {} 
    if (charSequence == null) charSequence = paramString.replace("\r\n", "\n");
    
    float f = paramInt2;
    int i = MyBuilderCoreView.pxToDip(f);
    TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.END;
    int j = MyBuilderCoreView.pxToDip(f);
    // A max-line count of zero or less means no limit.
    if (paramInt5 <= 0) paramInt5 = Integer.MAX_VALUE;
    
    int[] arrayOfInt = new int[2];
    
    StaticLayout staticLayout = LayoutBuilder.build(charSequence, textPaint, i, alignment, paramFloat2, 0.0F, false, truncateAt, j, paramInt5);
    arrayOfInt[0] = staticLayout.getHeight();
    arrayOfInt[1] = staticLayout.getLineCount();
    // Returns {layout height, line count}. When paramBoolean2 is true, the text is measured but
    // not drawn.
    if (paramBoolean2) return arrayOfInt;
    
    Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
    
    this.canvas.save();
    this.canvas.translate(
        MyBuilderCoreView.pxToDip(paramInt1), 
        MyBuilderCoreView.pxToDip(paramFloat1) + fontMetrics.descent);
    
    staticLayout.draw(this.canvas);
    this.canvas.restore();
    
    return arrayOfInt;
  }

  
  /**
   * The state color is overwritten before the style check, so the new color persists even when
   * style 1 skips the fill.
   */
  public void fillRectWithState(RectBox param1RectBox, long param1Long) {
    this.state.setStyleAndColor(this.state.style, param1Long);
    Rect rect = MyBuilderCoreView.toDisplay(param1RectBox).getRect();
    if (this.state == null || this.state.style == 1) return; 
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.color)));
    this.canvas.drawRect(rect, this.paint);
  }
  
  public int[] measureCharWidths(int paramInt1, int paramInt2, int[] paramArrayOfint) {
    // Throws NegativeArraySizeException when paramInt2 < paramInt1 - 1. Every output slot gets the
    // same value, the width of "A".
    float[] arrayOfFloat = new float[paramInt2 - paramInt1 + 1];
    this.paint.getTextWidths("A", arrayOfFloat);
    int i = paramArrayOfint.length;
    for (int b = 0; b < i; b++)
      paramArrayOfint[b] = Math.round(MyBuilderCoreView.dipToPxText(arrayOfFloat[0])); 
    return paramArrayOfint;
  }
  
  public float measureTextWidth(String paramString) {
    this.paint.setTextSize(this.paint.getTextSize());
    return MyBuilderCoreView.dipToPx(this.paint.measureText(paramString));
  }
  
  /**
   * Fills sizeD with the average character width of the current font (the width of "x"), in the
   * same units as measureText.
   */
  public void getMetrics(app.geom.Size paramSize) {
    this.paint.setTypeface(FontHolder.typeface);
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(this.font.getOffset()));
    paramSize.sizeD = MyBuilderCoreView.dipToPx(this.paint.measureText("x"));
  }
  
  /**
   * Drawing on the canvas is done at once, so nothing is left to flush.
   */
  public void flush() {
  }
  
  public app.geom.Point2 measureTextSize(String paramString, int paramInt1, int paramInt2, int paramInt3) {
    return measureTextSize(paramString, paramInt1);
  }
  
  public app.geom.Point2 measureTextSize(String paramString, int paramInt) {
    return measureQuoted(paramString);
  }
  
  /**
   * Text size goes through GridView.toLogicalPixels rather than pxToDip, unlike the other text
   * methods.
   */
  public boolean setTextAttrs(PackedRecord paramPackedRecord) {
    this.paint.setTextSize(GridView.toLogicalPixels((int)this.font.getOffset()));
    this.paint.setTypeface(FontHolder.typeface);
    this.fontMetrics = this.paint.getFontMetricsInt();
    fillTextAttrs(this.fontMetrics, paramPackedRecord);
    return true;
  }
  
  public void fillGradient(ColorRecord[] paramArrayOfColorRecord, double paramDouble1, LongRange paramLongRange, double paramDouble2, double paramDouble3) {
    // The box is built from the two records: left and top from the first record's start and end,
    // right and bottom from the second's.
    RectBox rectBox = new RectBox(Math.round(paramArrayOfColorRecord[0].startTime), 
        Math.round(paramArrayOfColorRecord[0].endTime), 
        Math.round(paramArrayOfColorRecord[1].startTime), 
        Math.round(paramArrayOfColorRecord[1].endTime));
    this.canvas.save();
    
    GradientDrawable.Orientation orientation2 = GradientDrawable.Orientation.LEFT_RIGHT;
    // A top-to-bottom gradient is used only when paramDouble3 is exactly 1; anything else is
    // left-to-right.
    if (paramDouble3 != 0.0D && paramDouble3 == 1.0D) orientation2 = GradientDrawable.Orientation.TOP_BOTTOM;
    
    // Hex colors are parsed as long and narrowed to int, keeping the low 32 bits. An 8-digit ARGB
    // value can exceed the int range and would fail Integer.parseInt.
    GradientDrawable gradientDrawable = new GradientDrawable(orientation2, 
        new int[] {
          (int)Long.parseLong(paramArrayOfColorRecord[0].toColorString(), 16), 
          (int)Long.parseLong(paramArrayOfColorRecord[1].toColorString(), 16) });
    gradientDrawable.setGradientType(0);
    gradientDrawable.setBounds(MyBuilderCoreView.pxToDip(rectBox.getLeft()), MyBuilderCoreView.pxToDip(rectBox.getTop()), MyBuilderCoreView.pxToDip(rectBox.getRight()), MyBuilderCoreView.pxToDip(rectBox.getBottom()));
    gradientDrawable.draw(this.canvas);
    this.canvas.restore();
  }

  
  /**
   * Uses points up to the first null and closes the path back to point 0, so point 0 must be
   * non-null. The gradient runs vertically from y 0 to paramInt1, from paramInt3 to paramInt2,
   * mirrored beyond that.
   */
  public void fillPolygonGradient(Point2[] paramArrayOfPoint2, int paramInt1, int paramInt2, int paramInt3) {
    Path path = new Path();
    path.moveTo(MyBuilderCoreView.pxToDip(paramArrayOfPoint2[0].getX()), MyBuilderCoreView.pxToDip(paramArrayOfPoint2[0].getY()));
    
    for (int b = 1; b < paramArrayOfPoint2.length && 
      paramArrayOfPoint2[b] != null; b++)
    {
      path.lineTo(MyBuilderCoreView.pxToDip(paramArrayOfPoint2[b].getX()), MyBuilderCoreView.pxToDip(paramArrayOfPoint2[b].getY()));
    }
    path.lineTo(MyBuilderCoreView.pxToDip(paramArrayOfPoint2[0].getX()), MyBuilderCoreView.pxToDip(paramArrayOfPoint2[0].getY()));
    
    path.close();
    this.canvas.save();
    Paint paint = new Paint();
    paint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, MyBuilderCoreView.pxToDip(paramInt1), paramInt3, paramInt2, Shader.TileMode.MIRROR));
    this.canvas.drawPath(path, paint);
    this.canvas.restore();
  }
  
  /**
   * Delegates to lineTo, so a segment from the current pen position is drawn whenever the pen
   * allows. movePen or setPenPosition move the pen without drawing.
   */
  public Point2 moveTo(int paramInt1, int paramInt2) {
    lineTo(new Point2(paramInt1, paramInt2));
    return null;
  }

  
  public Point2 lineTo(Point2 paramPoint2) {
    if (this.state != null && this.state.width != 8 && this.paint != null) {
      this.state.toDashedPen().apply(this.paint);
      this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.phase)));
      this.paint.setStrokeWidth(MyBuilderCoreView.pxToDip(this.state.cap));
      this.canvas.drawLine(
          MyBuilderCoreView.pxToDip(this.penPosition.getX()), 
          MyBuilderCoreView.pxToDip(this.penPosition.getY()), 
          MyBuilderCoreView.pxToDip(paramPoint2.getX()), 
          MyBuilderCoreView.pxToDip(paramPoint2.getY()), this.paint);
    } 
    
    this.penPosition = new Point2(paramPoint2);
    return null;
  }
  
  public boolean drawPolygon(Point2[] paramArrayOfPoint2, int paramInt) {
    Path path = new Path();
    path.moveTo(MyBuilderCoreView.pxToDip(paramArrayOfPoint2[0].getX()), MyBuilderCoreView.pxToDip(paramArrayOfPoint2[0].getY()));
    
    for (int b1 = 1; b1 < paramArrayOfPoint2.length && 
      paramArrayOfPoint2[b1] != null; b1++)
    {
      path.lineTo(MyBuilderCoreView.pxToDip(paramArrayOfPoint2[b1].getX()), MyBuilderCoreView.pxToDip(paramArrayOfPoint2[b1].getY()));
    }

    
    path.lineTo(MyBuilderCoreView.pxToDip(paramArrayOfPoint2[0].getX()), MyBuilderCoreView.pxToDip(paramArrayOfPoint2[0].getY()));
    
    path.close();
    this.paint.setAntiAlias(true);
    // Fill is drawn when style is not 1, or when style is 5. The outline uses at least 1 unit of
    // stroke width and is skipped for width 8 or cap 0.
    if (this.state != null && this.state.style != 1 || this.state.style == 5) {
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.color)));
      this.canvas.drawPath(path, this.paint);
    } 
    int strokeWidth = (MyBuilderCoreView.pxToDip(this.state.cap) == 0) ? 1 : MyBuilderCoreView.pxToDip(this.state.cap);
    if (this.state != null && this.state.width != 8 && this.state.cap != 0) {
      this.paint.setStrokeWidth(strokeWidth);
      this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.phase)));
      this.paint.setStyle(Paint.Style.STROKE);
      
      // After the loop b2 equals the count of leading non-null points, so the decrement below
      // selects the last one drawn. With a single point this draws a zero-length line from that
      // point to itself.
      int b2;
      for (b2 = 1; b2 < paramArrayOfPoint2.length && 
        paramArrayOfPoint2[b2] != null; b2++)
      {
        this.canvas.drawLine(
            MyBuilderCoreView.pxToDip(paramArrayOfPoint2[b2 - 1].getX()), 
            MyBuilderCoreView.pxToDip(paramArrayOfPoint2[b2 - 1].getY()), 
            MyBuilderCoreView.pxToDip(paramArrayOfPoint2[b2].getX()), 
            MyBuilderCoreView.pxToDip(paramArrayOfPoint2[b2].getY()), this.paint);
      }
      
      // close the outline from the last point back to the first
      if (paramArrayOfPoint2[--b2] != null) {
        this.canvas.drawLine(
            MyBuilderCoreView.pxToDip(paramArrayOfPoint2[b2].getX()), 
            MyBuilderCoreView.pxToDip(paramArrayOfPoint2[b2].getY()), 
            MyBuilderCoreView.pxToDip(paramArrayOfPoint2[0].getX()), 
            MyBuilderCoreView.pxToDip(paramArrayOfPoint2[0].getY()), this.paint);
      }
    } 
    
    return false;
  }
  
  /**
   * Pairs with the most recent saveState only; the int argument is ignored and false is always
   * returned.
   */
  public boolean restoreSavedState(int paramInt) {
    this.paint.set(this.savedPaint);
    this.state = new PenAttributes(this.savedState);
    this.canvas.restore();
    return false;
  }
  
  public boolean drawRoundRect(RectBox paramRectBox, Point2 paramPoint2) {
    return drawRoundRectAlpha(paramRectBox, paramPoint2, false);
  }
  
  /**
   * Corner radii are half the point's display coordinates; for example, (20, 10) gives radii 10
   * and 5.
   */
  public boolean drawRoundRectAlpha(RectBox paramRectBox, Point2 paramPoint2, boolean paramBoolean) {
    Rect rect = MyBuilderCoreView.toDisplay(paramRectBox).getRect();
    paramPoint2 = MyBuilderCoreView.toDisplay(paramPoint2);
    
    if (this.state != null && this.state.style != 1) {
      this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.color)));
      if (paramBoolean)
        this.paint.setColor(ColorUtil.cachedHexToColorDefaultAlpha(
              Long.valueOf(this.state.color), paramBoolean)); 
      this.paint.setStyle(Paint.Style.FILL);
      this.canvas.drawRoundRect(
          new RectF(rect), 
          paramPoint2.getX() / 2, paramPoint2.getY() / 2, this.paint);
    } 
    
    if (this.state != null && this.state.width != 5 && this.state.cap != 0) {
      this.paint.setColor(ColorUtil.cachedHexToColor(Long.valueOf(this.state.phase)));
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setStrokeWidth(MyBuilderCoreView.pxToDip(this.state.cap));
      this.canvas.drawRoundRect(
          new RectF(rect), 
          paramPoint2.getX() / 2, paramPoint2.getY() / 2, this.paint);
    } 
    return false;
  }
  
  public void setImageSource(PenCache paramPenCache) {
    this.imageSource = paramPenCache;
  }
  
  public int clipPath(ShapePath paramShapePath) {
    try {
      this.canvas.clipPath(paramShapePath);
    } catch (Exception exception) {}
    
    return 0;
  }
  
  public long setFlags(long paramLong) {
    this.flags = paramLong;
    return 0L;
  }
  
  public void setStyleColor(int paramInt, long paramLong) {
    this.state.setStyleAndColor(paramInt, paramLong);
  }
  
  public void applyColorChange(DefaultPen paramDefaultPen) {
    this.state.setStyleAndColor(paramDefaultPen.style, paramDefaultPen.color);
  }
  
  /**
   * Only one level is kept: the previous font goes to fontSnapshot for restoreFont.
   */
  public void setFont(Region paramRegion) {
    this.fontSnapshot.copyFrom(this.font);
    this.font.copyFrom(paramRegion);
    this.paint.setTextSize(MyBuilderCoreView.pxToDip(Math.round(this.font.getOffset())));
  }
  
  public void setStyleParam(int paramInt1, int paramInt2, long paramLong) {
    this.state.setAttributes(paramInt1, paramInt2, paramLong);
  }
  
  /**
   * setFlags replaces the whole flag set, clearing any earlier bold or underline. Font width bits
   * then restore them: 0x1 bold, 0x4 underline and 0x8 strike-through (Paint.STRIKE_THRU_FLAG,
   * 0x10).
   */
  private void applyPaintFlags(Paint paramPaint) {
    paramPaint.setFakeBoldText(false);
    paramPaint.setUnderlineText(false);
    paramPaint.setFlags(1027);
    paramPaint.setAntiAlias(true);
    if ((this.font.width & 0x1) != 0) {
      paramPaint.setFakeBoldText(true);
    }
    if ((this.font.width & 0x8) != 0) {
      paramPaint.setFlags(paramPaint.getFlags() | 0x10);
    }
    if ((this.font.width & 0x4) != 0) {
      paramPaint.setUnderlineText(true);
    }
  }
  
  /**
   * The bitmap comes from the other drawer's image source. The source rect is (x, y, w, h) in
   * bitmap pixels and the destination is converted with toDisplay. A failed draw is retried once
   * after a reload; if the retry also fails, the first exception is logged. Always returns false.
   */
  public boolean drawImageRegion(int paramInt1, int paramInt2, int paramInt3, int paramInt4, CanvasDrawer paramCanvasDrawer, int paramInt5, int paramInt6, int paramInt7, int paramInt8, double paramDouble) {
    ImageHolder imageHolder = null;
    if (paramCanvasDrawer.imageSource != null) {
      imageHolder = paramCanvasDrawer.imageSource.pen;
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
    Rect rect1 = new Rect(paramInt5, paramInt6, paramInt5 + paramInt7, paramInt6 + paramInt8);
    if (paramInt7 == 1) rect1 = new Rect(paramInt5, paramInt6, paramInt5 + 
          paramInt7, paramInt6 + paramInt8);
    
    Rect rect2 = new Rect(MyBuilderCoreView.toDisplay(paramInt1), MyBuilderCoreView.toDisplay(paramInt2), 
        MyBuilderCoreView.toDisplay((paramInt1 + paramInt3)), 
        MyBuilderCoreView.toDisplay((paramInt2 + paramInt4)));
    try { this.canvas.drawBitmap(imageHolder.getBitmap(), rect1, rect2, this.paint); }
    catch (Exception exception1) { try { imageHolder.reload();
        this.canvas.drawBitmap(imageHolder.getBitmap(), rect1, rect2, this.paint); }
      catch (Exception exception2) { D.err(exception1); }  }

    
    return false;
  }

  
  public void drawText(int paramInt1, int paramInt2, String paramString, int paramInt3, int paramInt4, int paramInt5) {
    drawText(paramInt1, paramInt2, paramString, paramInt3, paramInt4, paramInt5, 0);
  }
  
  public void drawText(int paramInt1, int paramInt2, String paramString, int paramInt3, int paramInt4, int paramInt5, int paramInt6) {
    drawText(paramInt1, paramInt2, paramString, paramInt3);
  }
  
  /**
   * y is the baseline here. drawTextAt instead subtracts the ascent so that y is the text top.
   * Text size is not set and stays whatever the paint last had.
   */
  public boolean drawText(int paramInt1, int paramInt2, String paramString, int paramInt3) {
    this.paint.setPathEffect(null);
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setTypeface(FontHolder.typeface);
    applyPaint();
    this.canvas.drawText(paramString, MyBuilderCoreView.pxToDip(paramInt1), MyBuilderCoreView.pxToDip(paramInt2), this.paint);
    return false;
  }
  
  /**
   * offsetA and offsetB both hold the line height, |ascent| + descent, in device pixels; offsetC
   * holds the ascent in px.
   */
  private void fillTextAttrs(Paint.FontMetricsInt paramFontMetricsInt, PackedRecord paramPackedRecord) {
    paramPackedRecord.offsetB = GridView.toDevicePixels(
        Math.abs(paramFontMetricsInt.ascent) + paramFontMetricsInt.descent);
    
    paramPackedRecord.offsetC = MyBuilderCoreView.dipToPxText(-paramFontMetricsInt.ascent);
    paramPackedRecord.offsetE = 400L;
    paramPackedRecord.charA = '\0'; paramPackedRecord.charB = '\ufffc'; paramPackedRecord.charC = '\u25a1';

    
    paramPackedRecord.offsetA = GridView.toDevicePixels(Math.abs(paramFontMetricsInt.ascent) + paramFontMetricsInt.descent);
  }
  
  private void applyPaint() {
    applyPaintFlags(this.paint);
  }
  
  public void onClip(RectBox param1RectBox) {}
  
  public void onRender(RectBox param1RectBox) {}
  
  public boolean hasLayer() {
    return false;
  }
  
  public int getLayerCount() {
    return 0;
  }
  
  public int getSpan(int paramInt) {
    return 0;
  }
  
  public int getDimension(int paramInt) {
    return 0;
  }
  
  public app.geom.Point2 getSize(int paramInt1, int paramInt2) {
    return null;
  }
  
  public app.geom.Point2 getSizeAt(int paramInt1, int paramInt2) {
    return null;
  }
  
  public Point2 getPoint(int paramInt1, int paramInt2) {
    return null;
  }
  
  public Point2 getPointAt(int paramInt1, int paramInt2) {
    return null;
  }
  
  public boolean drawTriangle(RectBox paramRectBox, Point2 paramPoint21, Point2 paramPoint22) {
    return false;
  }
  
  public CanvasDrawer getInstance() {
    return this;
  }
}
