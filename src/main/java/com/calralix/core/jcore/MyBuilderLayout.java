/*
 * An AbsoluteLayout labelled "MyBuilderLayout" for accessibility, whose onDraw only logs and
 * paints nothing itself; child views still draw.
 */
package com.calralix.core.jcore;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.widget.AbsoluteLayout;

public class MyBuilderLayout extends AbsoluteLayout {
    public MyBuilderLayout(Context context) {
        super(context);
        this.setContentDescription("MyBuilderLayout");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d("lorsanix", "MyBuilderLayout onDraw");
    }
}
