/*
 * Drives a scrolling or blinking cell from window timer ticks. start arms a timer, onTimer
 * advances scrollOffset or toggles elapsed and repaints the cell, and stop kills the timer and
 * resets state. Mode 0 scrolls, and any other mode only flips elapsed between 0 and 1. A
 * scrollOffset of 0 marks the first tick after start, when the initial-delay timer is swapped for
 * the running interval.
 */
package app.query;

import app.common.GridView;
import app.common.Point2;
import app.layout.RectBox;
import app.tabs.Cell;
import app.text.NoOpHooks;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.mb.CEditWnd;

public class Marquee
{
    public Cell target;
    public int scrollOffset;
    public int elapsed;
    public int speed;
    public int step;
    public int mode;
    public int eventId;
    public int timerId;
    
    public void onTimer(final int n) {
        if (this.target == null) {
            return;
        }
        // Ticks from any other timer are ignored, including ticks carrying an id that stop has
        // since cleared.
        if (this.timerId != n) {
            return;
        }
        final CEditWnd wnd = this.target.getEditWnd();
        new GridView(wnd);
        final RectBox rect = this.target.getBounds();
        if (this.mode != 0) {
            this.elapsed = ((this.elapsed != 0) ? 0 : 1);
        }
        else {
            final Point2 point2 = new Point2();
            NoOpHooks.noOpWithHandler(point2);
            wnd.ScreenToClient(point2);
            // scrolling pauses while the cursor is over the marquee
            if (rect.containsPoint(point2)) {
                return;
            }
            // Each tick moves max(1, step) units converted to device pixels.
            final int devicePixels = GridView.toDevicePixels(StringUtil.maxInt(1, this.step));
            if (this.scrollOffset == 0) {
                wnd.KillTimer(this.timerId);
                // The running interval is max(|speed|, 10), so speed 50 re-arms at 50 and speed 5
                // at 10. This tick returns without repainting.
                this.timerId = wnd.SetTimer(this.eventId, StringUtil.maxInt(Math.abs(this.speed), 10), null);
                this.scrollOffset -= devicePixels;
                if (this.speed < 0) {
                    // A negative speed starts the text at the cell's right edge instead of just
                    // left of its rest position.
                    this.scrollOffset = rect.getRight() - this.target.getTextRect().getLeft();
                }
                return;
            }
            this.scrollOffset -= devicePixels;
            final RectBox textRect = this.target.getTextRect();
            // Once the text has moved its full width past the left, it wraps back to start at the
            // right edge.
            if (this.scrollOffset < -textRect.width()) {
                this.scrollOffset = rect.getRight() - textRect.getLeft();
            }
            if (this.scrollOffset == 0) {
                // Keeps the offset away from 0, so the first-tick branch is not taken again
                // mid-run.
                this.scrollOffset = -GridView.toDevicePixels(1);
            }
        }
        wnd.Invalidate(rect);
    }
    
    public void start() {
        if (this.target == null) {
            return;
        }
        // eventId is allocated once and reused by later starts.
        if (this.eventId == 0) {
            this.eventId = TextHelper.nextId();
        }
        // The initial delay is max(|speed|, 100), or the MarqueeDelay profile value (2000 by
        // default) when scrolling with a positive speed; speed -30 gives 100.
        int n = StringUtil.maxInt(Math.abs(this.speed), 100);
        if (this.mode == 0 && this.speed > 0) {
            n = CProfile.GetControlInt("MarqueeDelay", 2000);
        }
        this.timerId = this.target.getEditWnd().SetTimer(this.eventId, n, null);
        this.scrollOffset = 0;
        this.elapsed = 0;
    }
    
    public Marquee(final Cell target) {
        this.target = target;
        this.scrollOffset = 0;
        this.elapsed = 0;
        this.speed = 0;
        this.step = 1;
        this.mode = 0;
        this.eventId = 0;
        this.timerId = 0;
    }
    
    public void stop() {
        if (this.target != null && this.timerId != 0) {
            this.target.getEditWnd().KillTimer(this.timerId);
        }
        this.timerId = 0;
        this.scrollOffset = 0;
        this.elapsed = 0;
    }
}
