/*
 * Mutable float x/y pair, zero by default, used here for touches, scroll offsets and midpoints.
 */
package com.dorvedex.himageview;

public class Point {
    public float x;
    public float y;

    public Point() {
        Reset();
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void Reset() {
        x = 0;
        y = 0;
    }

}
