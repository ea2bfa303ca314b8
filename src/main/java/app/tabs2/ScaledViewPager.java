/*
 * ViewPager whose page-change scroll speed can be scaled. At construction, reflection replaces the
 * pager's private scroller with a FactorScroller that reuses the pager's own interpolator.
 */
package app.tabs2;

import android.content.Context;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import com.calralix.core.jcore.mb.CEditWnd;

import java.lang.reflect.Field;

public class ScaledViewPager extends ViewPager
{
 private FactorScroller scroller= null;
 CEditWnd window;

 public ScaledViewPager(Context context, CEditWnd wnd)
 {
  super(context);
  window= wnd;
  initScroller();
 }


 private void initScroller()
 {
  try {
   Field scrollerField= ViewPager.class.getDeclaredField("mScroller");
   scrollerField.setAccessible(true);

   // The interpolator is a static field, so it is read with a null target.
   Field interpolatorField= ViewPager.class.getDeclaredField("sInterpolator");
   interpolatorField.setAccessible(true);

   scroller= new FactorScroller(getContext(), (Interpolator)interpolatorField.get(null));
   scrollerField.set(this, scroller);
  } catch (Exception ex) { }
 }


 /**
  * With no FactorScroller installed, the factor is ignored.
  */
 public void setScrollDurationFactor(double scrollFactor) { if (scroller != null) scroller.setFactor(scrollFactor); }

} // class ScaledViewPager
