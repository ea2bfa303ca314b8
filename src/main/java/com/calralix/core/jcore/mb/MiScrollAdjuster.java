/*
 * Adapts a CEditWnd to the IScrollAdjuster interface by forwarding each scroll touch event
 * unchanged to its AdjustScrollTouchEvent method.
 */
package com.calralix.core.jcore.mb;

import android.view.MotionEvent;

import com.dorvedex.IScrollAdjuster;

public class MiScrollAdjuster implements IScrollAdjuster{

    CEditWnd editWnd;

    public MiScrollAdjuster(CEditWnd editWnd){
        this.editWnd = editWnd;
    }
    
    @Override
    public void adjustScrollTouchEvent(MotionEvent ev) {
        editWnd.AdjustScrollTouchEvent(ev);
    }
}
