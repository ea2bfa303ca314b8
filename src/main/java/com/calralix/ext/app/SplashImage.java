/*
 * Sizes an ImageView to the whole default display: onMeasure ignores both measure specs from the
 * parent and reports the display's width and height in pixels, read from the window manager. Each
 * constructor forwards to the matching ImageView constructor and then calls init, whose body is
 * empty.
 */
package com.calralix.ext.app;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

public class SplashImage extends ImageView {
    private void init(Context context) {


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics display = new DisplayMetrics();
        WindowManager sWindowManager= (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        sWindowManager.getDefaultDisplay().getMetrics(display);
        this.setMeasuredDimension(display.widthPixels, display.heightPixels);
    }

    public SplashImage(Context context) {
        super(context);
        init(context);
    }

    public SplashImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SplashImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
}
