/*
 * Turns raw touches on an HImageView into scrolling, pinch zoom, fling and page-turn signals.
 * onTouchEvent first runs onTouch, a state machine over mode (NONE, DRAG, ZOOM). That machine
 * writes scroll offsets into the view's scroll Point and sets the view's zoom. The GestureDetector
 * then gets the same event for tap detection, but only outside a pinch. Dragging more than 180 px
 * past either edge sets the view's prev/next flags and notifies IViewEvent. Releasing before that
 * threshold clears them. On finger-up the VelocityTracker speed becomes an inertial move, and the
 * tracker is recycled so each gesture starts fresh.
 */
package com.dorvedex.himageview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.dorvedex.IScrollAdjuster;

public class HGestureListener {
    Context mContext;
    HImageView mView;
    private Point mid = new Point();
    private VelocityTracker mVelocityTracker;
    /**
     * Cap passed to computeCurrentVelocity; with the 300 ms unit used on release, speeds above
     * 1000 px per 300 ms are clipped.
     */
    private static final float mMaximumVelocity = 1000;
    /**
     * Finger spacing when the second finger landed; every zoom ratio is measured against it, not
     * against the previous move.
     */
    private float oldDist = 1f;
    protected GestureDetector mGestureDetector = null;
    /**
     * Last finger position, updated after each drag move so that each MOVE applies only the delta
     * since the previous event.
     */
    Point mPointBefore = new Point();
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * DRAG from the first touch; ZOOM once a second finger lands more than 10 px away; NONE after
     * any finger lifts or the gesture cancels.
     */
    private int mode = NONE;
    private IViewEvent mEvent = null;
    private IScrollAdjuster mAdjuster = null;

    public HGestureListener(Context context, HImageView view) {
        mContext = context;
        mView = view;
        mGestureDetector = new GestureDetector(context,
                new ViewGestureListener());
    }

    /**
     * Either argument may be null; every use below checks before calling.
     */
    void onSetListener(IViewEvent event, IScrollAdjuster adjuster) {
        mEvent = event;
        mAdjuster = adjuster;
    }

    /**
     * Always returns true, so the view keeps receiving the rest of the gesture. onTouch runs first
     * so that mode already reflects this event when the detector is fed.
     */
    public boolean onTouchEvent(View v, MotionEvent event) {
        // 터치 핸들링은 gesturedetector의 rawdata를 사용하기 위함.
        onTouch(v, event);

        // 기본적으로 pinch중에는 gesture를 사용하지 않는다.
        // 한손가락일때만 gesture
        if (mode != ZOOM) {
            // Two-finger touches are never fed here, so a pinch cannot be taken as a tap.
            mGestureDetector.onTouchEvent(event);
        }

        return true;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Handle touch events here...
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        float fWidth = mView.getWidth();
        float fHeight = mView.getHeight();
        // Logical size and scroll position are read fresh on each event; drag handling writes its
        // result into the fields of the Point returned here.
        Size size = mView.GetLogicalSize();
        Point vector = new Point();
        Point scrollXY = mView.GetScrollPosition();
        // Obtained lazily because the up, cancel and default branches recycle it and set it to
        // null.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(event);

        // The adjuster sees every event before the state machine, including those the early
        // returns below skip.
        if (mAdjuster != null) {
            mAdjuster.adjustScrollTouchEvent(event);
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mPointBefore.x = x;
                mPointBefore.y = y;
                mode = DRAG;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger closer than 10 px to the first is ignored, and mode keeps its
                // previous value, normally DRAG.
                oldDist = spacing(event);
                if (oldDist > 10f) {
                    midPoint(mid, event);
                    // Zero marks that the start zoom is still to be captured on the next move.
                    fZoomStart = 0;
                    mode = ZOOM;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves are dropped while a page animation runs, so a drag cannot interfere with
                // it.
                if (mView.isMovingPageAnimation()) {
                    return true;
                }
                if (mode == DRAG) {
                    // The delta is previous minus current: a finger moving right by 10 px gives
                    // -10, shifting the scroll offset left so the content follows the finger.
                    vector.x = -x + mPointBefore.x;
                    vector.y = -y + mPointBefore.y;

                    float fX = vector.x + scrollXY.x;
                    float fFixWidth = 0;
                    // 페이지 고정 모드 0 또는 2에서 화면보다 좁으면 가운데 정렬 여백
                    if (size.cx < fWidth
                            && (mView.GetPageFixMode() == 0 || mView
                            .GetPageFixMode() == 2)) {
                        // Margin of centred content narrower than the view: width 1080 and content
                        // 880 in fix mode 0 give 100.
                        fFixWidth = (fWidth - size.cx) / 2;
                    }
                    // Every branch keeps fX unclamped, so the offset can pass either edge; that
                    // overshoot is what the page-turn checks below measure.
                    if (fX < 0) {
                        scrollXY.x = fX;
                    } else if (fX + fWidth > size.cx) {
                        scrollXY.x = fX;
                    } else {
                        scrollXY.x = fX;
                    }
                    // The previous-page threshold sits 180 px beyond the left edge plus the
                    // margin. With the 100 px margin above, scrollXY.x must drop below -280, and
                    // the flag is set only once per crossing.
                    if (mView.GetMovePrevImageFlag() == false
                            && scrollXY.x < -(180.0F + fFixWidth)) {
                        mView.SetMovePrevImageFlag(true);
                        if (mEvent != null
                                && mView.GetMovePrevImageFlag() == true)
                            mEvent.onReadyMovePrevImage();
                    }

                    if (mView.GetMoveNextImageFlag() == false) {
                        // Fires when the offset passes 180 px beyond the right edge: content 2000,
                        // view 1080 and no margin put the edge at 920, so scrollXY.x must exceed
                        // 1100.
                        if (size.cx + fFixWidth - scrollXY.x
                                - fWidth < -180.0F) {
                            mView.SetMoveNextImageFlag(true);
                            if (mEvent != null
                                    && mView.GetMoveNextImageFlag() == true)
                                mEvent.onReadyMoveNextImage();
                        }
                    }

                    float fY = vector.y + scrollXY.y;
                    if (fY < 0) {
                        // Content shorter than the view is pinned centred unless getModeAlign is
                        // non-zero, which keeps the raw offset. For example, height 1000 and
                        // content 600 give -200.
                        if (mView.GetLogicalSize().cy < mView.getHeight()) {
                            scrollXY.y = -(mView.getHeight() - mView
                                    .GetLogicalSize().cy) / 2;
                            if (mView.getModeAlign() != 0) {
                                scrollXY.y = fY;
                            }
                        } else {
                            // Taller content is clamped so its top edge cannot move below the
                            // view's top.
                            scrollXY.y = 0;
                        }
                    } else if (fY + fHeight > size.cy) {
                        // Same centring as above; with a non-zero align mode the raw fY is what
                        // remains. Taller content is clamped so its bottom meets the view's
                        // bottom.
                        if (mView.GetLogicalSize().cy < mView.getHeight()) {
                            scrollXY.y = -(mView.getHeight() - mView
                                    .GetLogicalSize().cy) / 2;
                            if (mView.getModeAlign() != 0) {
                                scrollXY.y = size.cy - fHeight;
                                scrollXY.y = fY;
                            }
                        } else {
                            scrollXY.y = size.cy - fHeight;
                        }
                    } else {
                        scrollXY.y = vector.y + scrollXY.y;
                    }

                    // Saved only after a drag step, so the next MOVE measures from this point.
                    mPointBefore.x = x;
                    mPointBefore.y = y;

                    // Redraws with the updated offsets.
                    mView.invalidate();
                } else if (mode == ZOOM) {
                    // 두손가락으로 움직일때
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        // The first move of a pinch only captures the current zoom and ratio and
                        // applies nothing.
                        if (fZoomStart == 0) {
                            fZoomStart = mView.GetZoom();
                            fZoomRateStart = newDist / oldDist;
                            break;
                        }

                        // 변환된 것이 없으면 연산하지 않는다.
                        float fZoomRate = newDist / oldDist;
                        // Skips moves whose ratio equals the captured one exactly, so an unchanged
                        // pinch causes no SetZoom call.
                        if (fZoomRateStart == fZoomRate) {
                            break;
                        }

                        // Start zoom 2.0, oldDist 200 and newDist 300 give 2.0 × 1.5 = 3.0. A
                        // result above 7.0 is dropped rather than clamped, leaving the previous
                        // zoom, and no lower bound is applied here.
                        float fNewZoom = fZoomStart * fZoomRate;
                        if (fNewZoom <= 7.0F) {
                            mView.SetZoom(mid.x, mid.y, fNewZoom);
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any one finger ends the gesture; moves by the remaining finger do
                // nothing until a new ACTION_DOWN.
                mode = NONE;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle(); // 재활용
                    mVelocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                // During a page animation, release only resets state and skips the flag and fling
                // handling.
                if (mView.isMovingPageAnimation()) {
                    mode = NONE;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle(); // 재활용
                        mVelocityTracker = null;
                    }
                    return true;
                }
                // After a pinch, mode is already NONE from ACTION_POINTER_UP, so this block still
                // runs. Its tracker was re-obtained at the top and holds only this event.
                if (mode != ZOOM) {
                    float fFixWidth = 0;

                    if ((mView.GetPageFixMode() == 0 || mView
                            .GetPageFixMode() == 2)
                            && size.cx < fWidth) {
                        fFixWidth = (fWidth - size.cx) / 2;
                    }

                    // Releasing after dragging back inside the threshold clears the flag and
                    // reports a cancel; a flag still set stays set.
                    if (mView.GetMovePrevImageFlag() == true
                            && scrollXY.x > -(180.0F + fFixWidth)) {
                        mView.SetMovePrevImageFlag(false);
                        if (mEvent != null)
                            mEvent.onCancelMovePrevImage();
                    }

                    if (mView.GetMoveNextImageFlag() == true
                            && size.cx + fFixWidth - scrollXY.x
                            - fWidth > -180.0F) {
                        mView.SetMoveNextImageFlag(false);
                        if (mEvent != null)
                            mEvent.onCancelMoveNextImage();
                    }

                    // 손을 뗄 때의 속도로 관성 이동한다.
                    mVelocityTracker.computeCurrentVelocity(300,
                            mMaximumVelocity);
                    // Velocity is in px per 300 ms, capped at 1000, then negated to match the
                    // scroll direction and halved. A finger moving left at 800 gives +400, and on
                    // a 1080 px wide view SetMove receives about 0.37.
                    float fVelocityX = -(mVelocityTracker.getXVelocity()) / 1
                            * 0.5f;
                    float fVelocityY = -(mVelocityTracker.getYVelocity()) / 1
                            * 0.5f;
                    mView.SetMove((fVelocityX / v.getWidth()),
                            (fVelocityY / v.getHeight()), 1000.0F);
                }
                // Reset on every release so the next touch starts from ACTION_DOWN cleanly.
                mode = NONE;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle(); // 재활용
                    mVelocityTracker = null;
                }
                break;
            // A cancelled gesture is dropped without fling or flag changes.
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle(); // 재활용
                    mVelocityTracker = null;
                }
                break;

            // Any other action, such as ACTION_OUTSIDE, also ends the gesture.
            default:
                mode = NONE;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle(); // 재활용
                    mVelocityTracker = null;
                }
                break;
        }

        return true;
    }

    /**
     * Zoom and ratio captured on the first pinch move; 0 in fZoomStart means not captured yet.
     */
    float fZoomStart = 0;
    float fZoomRateStart = 0;

    /** 두 손가락 사이의 거리를 구함 */
    private float spacing(MotionEvent event) {
        // Reads pointer indices 0 and 1, so it needs two pointers; it is called only on
        // ACTION_POINTER_DOWN and in ZOOM mode.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /** 두 손가락의 중점을 찾음 */
    private void midPoint(Point point, MotionEvent event) {
        // Called only at pinch start, so the zoom stays anchored there while the fingers move.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.x = x / 2;
        point.y = y / 2;
    }

    /**
     * Relays taps to mEvent. The GestureDetector calls onSingleTapConfirmed only once a double tap
     * is ruled out, so one tap never produces both callbacks.
     */
    class ViewGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            if (mEvent != null)
                mEvent.onDoubleTap(x, y);
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            if (mEvent != null)
                mEvent.onSingleTap(x, y);
            return super.onSingleTapConfirmed(e);
        }
    }
}
