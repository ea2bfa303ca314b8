/*
 * Scroller that scales each scroll's requested duration by a factor, 2 by default, so a 250 ms
 * request runs for 500 ms.
 */
package app.tabs2;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FactorScroller extends Scroller
{
 private double factor= 2.;

 public FactorScroller(Context context, Interpolator interpolator) { super(context, interpolator); }
 public void setFactor(double p) { factor= p; }
 public void startScroll(int startX, int startY, int dx, int dy, int duration) {
  // The scaled duration is truncated to int, e.g. 100 times 1.55 gives 155.
  super.startScroll(startX, startY, dx, dy, (int)(duration*factor));
 }
} // class FactorScroller
