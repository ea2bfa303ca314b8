/*
 * Builds Android drawables and view settings that reproduce a control's fill and border, and hands
 * out view ids. createBackground chooses a solid fill or a gradient from the control's sizeInfo
 * and layers a stroke from sizeBorder over it. createGradient gets its colours from resolveColors,
 * which turns the two colour references into packed ints through ColorTable and ColorRecord. The
 * inset helpers derive padding from the same border width that sizes the stroke. All members are
 * static, so no per-control state is kept.
 */
package app.drawable;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import app.geom.ColorRecord;
import app.geom.LongRange;
import app.grid.ControlBase;
import app.query.ColorTable;
import app.text.ByteUtil;

import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.util.ColorUtil;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ShapeDrawables {
  private static final AtomicInteger idGenerator = new AtomicInteger(1);

  /**
   * Maps a 0–100 percentage to an 8-bit alpha with truncating division: 50 gives 12750 / 100 = 127
   * and 100 gives 255; inputs outside that range are not clamped.
   */
  public static int percentToAlpha(int percentage) {
    if (percentage == 0) {
      return 0;
    }
    return ((percentage * 255) / 100);
  }

  public static int computeInset(ControlBase fooControl) {
    int insets = fooControl.sizeBorder.charIndex;
    // Three quarters of the border width by integer division, e.g. 8 gives 8 - 2 = 6 and 3 gives 3
    // - 0 = 3, then converted to display pixels and rounded.
    return (int) MyBuilderCoreView.toDisplayRounded(insets - insets / 4);
  }

  /**
   * Pads the view on every side by the control's border inset, so its content stays inside the
   * border; returns the inset.
   */
  public static int computeInset(ControlBase fooControl, View view) {
    int inset = computeInset(fooControl);
    view.setPadding(inset, inset, inset, inset);
    return inset;
  }

  /*
   * resolve the two gradient colors to ARGB values
   */
  private static int[] resolveColors(ControlBase fooControl) {
    // Both references go through ColorTable so table entries become concrete colour values before
    // their bytes are split out.
    long startColorL = ColorTable.resolveColor(fooControl.sizeInfo.primaryColor);
    long endColorL = ColorTable.resolveColor(fooControl.sizeInfo.secondaryColor);

    int colors[] = new int[2];
    ColorRecord colorItems[] = new ColorRecord[] { new ColorRecord(), new ColorRecord() };

    colorItems[0].red = ByteUtil.highByte(startColorL);
    colorItems[0].green = ByteUtil.midByte(startColorL);
    colorItems[0].blue = ByteUtil.lowByte(startColorL);
    // Alpha is set to opaque for both colours regardless of the source value.
    colorItems[0].alpha = 0xFF;

    colorItems[1].red = ByteUtil.highByte(endColorL);
    colorItems[1].green = ByteUtil.midByte(endColorL);
    colorItems[1].blue = ByteUtil.lowByte(endColorL);
    colorItems[1].alpha = 0xFF;

    LongRange degRange = new LongRange();
    degRange.start = 0L;
    degRange.end = 1L;

    // Parsing as a long avoids the overflow Integer.parseInt raises above 0x7FFFFFFF; the cast
    // then keeps the low 32 bits as the packed colour.
    colors[0] = (int) Long.parseLong(colorItems[0].toColorString(), 16);
    colors[1] = (int) Long.parseLong(colorItems[1].toColorString(), 16);

    return colors;
  }

  private static Drawable createGradient(ControlBase fooControl) {
    int gradientType = fooControl.sizeInfo.mode;

    // A radial GradientDrawable puts its first colour at the centre, so the swap places the
    // secondary colour in the middle and the primary at the rim.
    if (gradientType == 1) { // radial, colors reversed
      int[] pair = resolveColors(fooControl);
      int[] colors = new int[2];
      colors[0] = pair[1];
      colors[1] = pair[0];
      GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
      GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);
      gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
      // Half the control width in display pixels, so the gradient reaches the left and right edges
      // from the centre.
      gradientDrawable.setGradientRadius(MyBuilderCoreView.toDisplay(fooControl.getBounds().widthDouble() / 2.0));
      gradientDrawable.setBounds(0, 0, MyBuilderCoreView.toDisplay(fooControl.getBounds().widthDouble()),
          MyBuilderCoreView.toDisplay(fooControl.getBounds().heightDouble()));
      return gradientDrawable;
    }

    GradientDrawable drawable = null;
    // Modes 4 and 5 use start, end, start so the gradient runs out and back, mirrored about the
    // middle; modes 2 and 3 use the plain pair.
    int[] colors = new int[3];
    int[] pair = resolveColors(fooControl);
    colors[0] = pair[0];
    colors[1] = pair[1];
    colors[2] = pair[0];

    switch (gradientType) {
      case 2: { // horizontal
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        drawable = new GradientDrawable(orientation, pair);
        break;
      }

      case 3: { // vertical
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        drawable = new GradientDrawable(orientation, pair);
        break;
      }

      case 4: { // horizontal, mirrored
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.RIGHT_LEFT;
        drawable = new GradientDrawable(orientation, colors);
        break;
      }

      case 5: { // vertical, mirrored
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        drawable = new GradientDrawable(orientation, colors);
        break;
      }

      // Any mode outside 1–5 leaves drawable null, and null is returned.
      default:
        break;
    }

    if (drawable != null) {
      drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
      drawable.setBounds(0, 0, MyBuilderCoreView.toDisplay(fooControl.getBounds().widthDouble()),
          MyBuilderCoreView.toDisplay(fooControl.getBounds().heightDouble()));
    }

    return drawable;
  }

  public static void clearBackground(ControlBase ctrl, View view) {
    int color = Color.TRANSPARENT;

    try {
      // Only controls whose sizeInfo has flag one are made transparent; others keep the view's
      // current background, and exceptions are logged rather than thrown.
      if (ctrl.sizeInfo.hasFlagOne())        
        view.setBackgroundColor(color);
    } catch (Exception e) {
      D.err(e);
    }
  }
  /**
   * Builds the control's background: a solid fill or a gradient, layered
   * under a border stroke unless the border style is 5.
   */
  public static Drawable createBackground(ControlBase fooControl) {
    Drawable drawable1 = null;

    if (!fooControl.sizeInfo.needsRender()) {
      drawable1 = new ShapeDrawable(new RectShape());
      ((ShapeDrawable) drawable1).getPaint().setColor(ColorUtil.cachedHexToColorDefaultAlpha(
          ColorTable.resolveColor(fooControl.sizeInfo.primaryColor),
          fooControl.sizeInfo.hasFlagOne()));
      ((ShapeDrawable) drawable1).getPaint().setStyle(Paint.Style.FILL);
    } else {
      try {
        drawable1 = createGradient(fooControl);
      } catch (Exception e) {
        D.err(e);
        drawable1 = new ShapeDrawable(new RectShape());
        ((ShapeDrawable) drawable1).getPaint().setColor(ColorUtil.cachedHexToColorDefaultAlpha(
            ColorTable.resolveColor(fooControl.sizeInfo.primaryColor),
            fooControl.sizeInfo.hasFlagOne()));
        ((ShapeDrawable) drawable1).getPaint().setStyle(Paint.Style.FILL);
      }
    }

    // Border stroke coloured from sizeBorder.offset, with width one and a half times the border
    // width before display conversion, e.g. 4 gives 4 + 2 = 6.
    Drawable drawable2 = new ShapeDrawable(new RectShape());
    ((ShapeDrawable) drawable2).getPaint().setColor(
        ColorUtil.cachedHexToColor(Long.valueOf(fooControl.sizeBorder.offset)));
    ((ShapeDrawable) drawable2).getPaint().setStyle(Paint.Style.STROKE);
    ((ShapeDrawable) drawable2).getPaint().setStrokeWidth(
        MyBuilderCoreView.toDisplayRounded(fooControl.sizeBorder.charIndex
            + fooControl.sizeBorder.charIndex / 2));

    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { drawable1, drawable2 });
    // Border style 5 returns the fill alone and drops the stroke layer.
    if (fooControl.sizeBorder.lineIndex == 5) {
      return drawable1;
    }
    return layerDrawable;
  }

  public static int newViewId() {
    // Adds a fixed offset of 9000000 to each id from View.generateViewId.
    return View.generateViewId() + 9000000;
  }

  public static int nextViewId() {
    // Same as newViewId; each call consumes a new generated id.
    return newViewId();
  }
}
