package widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Vertical scroll view that, once made sticky, keeps each child view tagged "sticky" at the top
 * of the visible area when the content is scrolled past it.
 */
public class BaseScrollView extends ScrollView {
    private static final String STICKY_TAG = "sticky";
    private boolean sticky = false;

    public BaseScrollView(Context context) {
        super(context);
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
        updateStickyViews();
    }

    public boolean isSticky() {
        return sticky;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateStickyViews();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateStickyViews();
    }

    /**
     * Moves every sticky view down by as much as the scroll has passed its top, or back to its
     * place when sticking is off.
     */
    private void updateStickyViews() {
        ArrayList views = new ArrayList();
        findStickyViews(this, views);
        for (Object o : views) {
            View view = (View) o;
            int top = topInScrollContent(view);
            float shift = 0;
            if (sticky && top < getScrollY())
                shift = getScrollY() - top;
            view.setTranslationY(shift);
        }
    }

    private static void findStickyViews(ViewGroup group, ArrayList result) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (STICKY_TAG.equals(child.getTag()))
                result.add(child);
            else if (child instanceof ViewGroup)
                findStickyViews((ViewGroup) child, result);
        }
    }

    private int topInScrollContent(View view) {
        int top = view.getTop();
        View parent = (View) view.getParent();
        while (parent != null && parent != this) {
            top += parent.getTop();
            if (!(parent.getParent() instanceof View))
                break;
            parent = (View) parent.getParent();
        }
        return top;
    }
}
