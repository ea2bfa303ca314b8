package app.marquee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.View;

/**
 * Shows one line of text that runs from the right edge to the left and starts again once it has
 * left the view. The speed is in pixels per frame of 16 ms.
 */
public class MarqueeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private float speed = 1.0F;
    private float offset = 0;
    private long lastFrameTime = 0;

    public MarqueeView(Context context) {
        super(context);
    }

    public void setText(CharSequence text) {
        this.text = text == null ? "" : text.toString();
        offset = 0;
        lastFrameTime = 0;
        setContentDescription(this.text);
        invalidate();
    }

    public String getText() {
        return text;
    }

    /**
     * The size in pixels.
     */
    public void setTextSize(float size) {
        paint.setTextSize(size);
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setCustomTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        lastFrameTime = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text.length() == 0)
            return;
        long now = SystemClock.uptimeMillis();
        if (lastFrameTime != 0)
            offset += speed * (now - lastFrameTime) / 16F;
        lastFrameTime = now;

        float textWidth = paint.measureText(text);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Once the text has fully left at the left edge it enters again from the right.
        if (offset > width + textWidth)
            offset = 0;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent;
        canvas.save();
        canvas.clipRect(getPaddingLeft(), 0, getWidth() - getPaddingRight(), getHeight());
        canvas.drawText(text, getPaddingLeft() + width - offset, baseline, paint);
        canvas.restore();
        if (speed > 0 && isShown())
            postInvalidateOnAnimation();
    }
}
