package app.indicator;

import androidx.viewpager.widget.ViewPager;

/**
 * A view that shows which page of a ViewPager is current. It listens to the pager itself and
 * passes the page changes on to the listener set with setOnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public void setViewPager(ViewPager view);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * The page label, e.g. "2/5".
     */
    public void setText(CharSequence text);
}
