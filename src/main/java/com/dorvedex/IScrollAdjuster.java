/*
 * Receives each raw touch event before HGestureListener acts on it.
 */
package com.dorvedex;

import android.view.MotionEvent;

public interface IScrollAdjuster {
    void adjustScrollTouchEvent(MotionEvent event);
}
