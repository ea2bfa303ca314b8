package app.grid2;

import android.content.Context;
import android.view.MotionEvent;

import widget.BaseScrollView;

/**
 * Scroll container that EditWindow creates for itself; it keeps a reference back to its owner.
 */
public class EditWndScrollView extends BaseScrollView {
    EditWindow owner;
    boolean pending = false;
    boolean scrollEnabled = true;

    public EditWndScrollView(Context context, EditWindow owner) {
        super(context);
        this.owner = owner;
        // id of the top scroll view
        setId(987699997);
    }

    /**
     * While scrolling is off, touches are not taken as scroll gestures and pass to the children.
     */
    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
