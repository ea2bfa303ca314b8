package app.indicator;

import android.content.Context;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Shows the page as text; the owner sets the label through setText on each page change.
 */
public class TextIndicator extends TextView implements PageIndicator {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public TextIndicator(Context context) {
        super(context);
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager == view)
            return;
        if (viewPager != null)
            viewPager.setOnPageChangeListener(null);
        viewPager = view;
        if (view != null)
            view.setOnPageChangeListener(this);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null)
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        if (listener != null)
            listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null)
            listener.onPageScrollStateChanged(state);
    }
}
