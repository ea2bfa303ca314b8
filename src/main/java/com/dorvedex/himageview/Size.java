/*
 * Mutable float width cx and height cy, zero by default; the gesture code reads the view's logical
 * content size through it.
 */
package com.dorvedex.himageview;

public class Size {
    public float cx;
    public float cy;

    public Size() {
        Reset();
    }

    public Size(float cx, float cy) {
        this.cx = cx;
        this.cy = cy;
    }

    public void Reset() {
        cx = 0;
        cy = 0;
    }
}
