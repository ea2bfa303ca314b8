/*
 * Draws a string rotated about a center point in an ARGB color, either once in the middle of the
 * view or repeated down it every stepSize pixels. The style comes from the constructor and
 * setStyle, or is parsed from a pipe-separated spec by setFromSpec. onDraw recalculates textX and
 * textY before every draw, so the offsets passed to setStyle are replaced at drawing time.
 */
package app.grid3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.ext.app.accessibility.AcsbPaint;

public class RotatedTextView extends AppCompatTextView {

    /**
     * Text origin for drawRotated; onDraw overwrites it to center the text.
     */
    int textX;

    int textY;
    int red;
    int green;
    int blue;
    int alpha;
    int angle;
    /**
     * A value below 1 draws the text once; the constructor starts it at -1, and setStyle leaves it
     * unchanged.
     */
    int stepSize;
    String text;


    /**
     * Trims and parses, giving 0 on any failure, so " 12 " gives 12 and "abc" gives 0.
     */
    private int parseIntOrZero(String s) {
        int result;
        try {
            result = Integer.parseInt(s.trim());
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * The font size is given in dp and converted to pixels; stepSize is left as it is.
     */
    public void setStyle(int shadowRed, int shadowGreen, int shadowBlue, int fontSizeDp, int offsetX, int offsetY, int rotationAngle, int shadowAlpha, String displayText) {
        this.red = shadowRed;
        this.green = shadowGreen;
        this.blue = shadowBlue;
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyBuilderCoreView.dipToPxText(fontSizeDp));
        this.textX = offsetX;
        this.textY = offsetY;
        this.angle = rotationAngle;
        this.alpha = shadowAlpha;
        this.text = displayText;
    }

    /**
     * stepSize starts at -1, so a view built this way draws the text once until setFromSpec sets a
     * step.
     */
    public RotatedTextView(Context context, int shadowRed, int shadowGreen, int shadowBlue, int fontSizeDp, int offsetX, int offsetY, int rotationAngle, int shadowAlpha, String displayText) {
        super(context);
        this.text = "";
        this.stepSize = -1;
        this.setStyle(shadowRed, shadowGreen, shadowBlue, fontSizeDp, offsetX, offsetY, rotationAngle, shadowAlpha, displayText);
    }

    /**
     * Needs at least 7 pipe-separated parts and three caret-separated color parts, or indexing
     * throws; position 0 is not read, and positions 4 to 6 are angle, alpha and text. textSize is
     * already in pixels.
     */
    public void setFromSpec(String shadowSpec, int textSize) {
        String[] parts = shadowSpec.split("\\|");
        String colorPart = parts[1];
        String offsetXPart = parts[2];
        String offsetYPart = parts[3];
        String anglePart = parts[4];
        String alphaPart = parts[5];
        String textPart = parts[6];
        String stepPart = "0";
        String[] colorParts;
        if (parts.length > 7) {
            stepPart = parts[7];
        }

        colorParts = colorPart.split("\\^");
        this.red = this.parseIntOrZero(colorParts[0]);
        this.green = this.parseIntOrZero(colorParts[1]);
        this.blue = this.parseIntOrZero(colorParts[2]);
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
        // The step is scaled to the display; for example 40 at a displayScale of 2.0 gives 80 px,
        // and a missing or unreadable step gives 0, which means a single draw.
        this.stepSize = (int)((double)this.parseIntOrZero(stepPart) * MyBuilderCoreView.displayScale);
        this.angle = this.parseIntOrZero(anglePart);
        this.alpha = this.parseIntOrZero(alphaPart);
        this.text = textPart;
        this.setVisibility(View.VISIBLE);
        this.invalidate();
    }

    public void hide() {
        this.setVisibility(View.INVISIBLE);
    }

    /**
     * Rotates the canvas by the negated angle around the center, draws at textX and textY, and
     * restores the canvas so the rotation does not carry into later drawing.
     */
    protected void drawRotated(Canvas canvas, int centerX, int centerY) {
        canvas.save();
        Paint paint = new Paint();
        paint.setTextSize(this.getTextSize());
        paint.setPathEffect((PathEffect)null);
        paint.setColor(Color.argb(this.alpha, this.red, this.green, this.blue));
        paint.getFontMetricsInt();
        paint.setStyle(Paint.Style.FILL);
        canvas.rotate((float)(-this.angle), (float)centerX, (float)centerY);
        canvas.drawText(this.text, (float)this.textX, (float)this.textY, paint);
        canvas.restore();
    }

    /**
     * Same as drawRotated, but the baseline is the passed centerY, so each repeated copy sits on
     * its own row.
     */
    protected void drawRotatedRepeat(Canvas canvas, int centerX, int centerY) {
        canvas.save();
        Paint paint = new Paint();
        paint.setTextSize(this.getTextSize());
        paint.setPathEffect((PathEffect)null);
        paint.setColor(Color.argb(this.alpha, this.red, this.green, this.blue));
        paint.getFontMetricsInt();
        paint.setStyle(Style.FILL);
        canvas.rotate((float)(-this.angle), (float)centerX, (float)centerY);
        canvas.drawText(this.text, (float)this.textX, (float)centerY, paint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        Paint paint = new Paint();
        paint.setTextSize(this.getTextSize());
        paint.setPathEffect((PathEffect)null);
        paint.setColor(Color.argb(this.alpha, this.red, this.green, this.blue));
        paint.getFontMetricsInt();
        paint.setStyle(Style.FILL);
        Rect rect = new Rect();
        paint.getTextBounds(this.text, 0, this.text.length(), rect);
        // Centers the text bounds; for example a 200 by 100 view and 80 by 20 bounds give textX 60
        // and a baseline textY of 40 + 20 = 60.
        this.textX = (this.getWidth() - rect.width()) / 2;
        this.textY = (this.getHeight() - rect.height()) / 2;
        this.textY += rect.height();
        if (this.stepSize < 1) {
            this.drawRotated(canvas, this.getWidth() / 2, this.getHeight() / 2);
        } else {
            // repeat the text down the view every stepSize pixels
            int cx = this.getWidth() / 2;
            // The first row starts at stepSize minus half the text width times the sine of the
            // angle; with angle 30, width 100 and step 80 that is 80 - 25 = 55, then 135, 215 and
            // so on.
            double am = Math.sin(Math.toRadians((double)this.angle));
            int adj = (int)((double)(rect.width() / 2) * am);
            int y = this.stepSize - adj;

            // Rows keep being drawn until y reaches twice the view height.
            for(int ht = this.getHeight() * 2; y < ht; y += this.stepSize) {
                this.drawRotatedRepeat(canvas, cx, y);
            }
        }
        // super.onDraw is never called, so only the rotated copies are drawn, not TextView's own
        // text.
        AcsbPaint.OnDraw(canvas, null);
    }
}
