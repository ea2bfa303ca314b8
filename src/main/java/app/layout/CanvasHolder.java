/*
 * Holds one Android Canvas reference, given at construction or replaced later, for callers to read
 * back.
 */
package app.layout;

import android.graphics.Canvas;

public class CanvasHolder {

    private Canvas canvas;
        public void setCanvas(Canvas c) {
            canvas = c;
        }
        public Canvas getCanvas() {
            return canvas;
        }
        public CanvasHolder(Canvas cnv) {
            canvas = cnv;
        }
}
