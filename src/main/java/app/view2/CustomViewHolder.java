/*
 * Hosts a platform View supplied by a custom view object that the activity looks up by name, and
 * places it in the host absolute layout at the control's display rectangle. readFrom has to run
 * first: it reads the view name, fetches the custom view, binds it to this control and gives the
 * view a fresh id. drawIfVisible then attaches the view whenever it is not marked added or its id
 * is missing from the host layout. Resizes and refreshes go through OnUpdateView, which moves the
 * view and sends "windowsize" as "left|top|right|bottom". Activity results and properties whose
 * names start with '@' are forwarded to the custom view as strings.
 */
package app.view2;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.geom.Point2;
import app.grid.ControlBase;
import app.layout.RectBox;
import app.overlay.OverlayHandler;
import app.text2.BinaryReader;
import app.drawable.ShapeDrawables;

import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.LorsaNixActivityImpl;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.util.VData;
import com.calralix.ext.app.CustomViewImpl;

public class CustomViewHolder extends ControlBase implements OverlayHandler {

    public CustomViewHolder(CustomViewHolder source) {
        super(source);
    }

    public CustomViewHolder(Context2 canvas) {
        super(canvas);
    }

    @Override
    public void onParentResize(Point2 screenPosition, Point2 delta) {
        super.onParentResize(screenPosition, delta);
        final RectBox screenRect = MyBuilderCoreView.toDisplay(getBounds());
        Rect winRect = screenRect.getRect();
        try {
            // For a display rectangle with left 10, top 20, right 110 and bottom 70 this gives
            // "10|20|110|70".
            String curWinSize = "" + winRect.left + "|" + winRect.top + "|"
                    + winRect.right + "|" + winRect.bottom;
            customView.SetProperty("windowsize", curWinSize);

            customView.OnUpdateView();
        } catch (Exception e) {
            D.err(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is sent under "@" plus the request code; for example, request 5 with
        // result -1 sets property "@5" to "-1".
        intent = data;
        if (customView != null)
            customView.SetProperty("@" + requestCode, "" + resultCode);
    }

    @Override
    public void readFrom(BinaryReader dis) {
        super.readFrom(dis);

        // Bit 0 of the flag word says whether a serialized name follows; when it is clear,
        // viewName keeps its current value, which starts as "".
        if ((dis.readShort() & 1) != 0)
            viewName = CIO.Serialize(dis);

        try {
            // If the cast or the lookup throws, the catch below skips the rest, so view and viewId
            // keep their earlier values.
            customView = (CustomViewImpl) ((LorsaNixActivityImpl) getEditWnd().activity).GetCustomView(viewName, getQueryText());

            if (customView != null) {
                customView.Set(this);
                view = customView.getView();
            }
            // The id is drawn even when there is no view, because attachView, OnUpdateView and
            // drawIfVisible all test for presence in the host layout with findViewById(viewId).
            viewId = ShapeDrawables.nextViewId();
            if (view != null)
                view.setId(viewId);

            if (customView != null) {
                final RectBox toDisplay = MyBuilderCoreView.toDisplay(getBounds());
                Rect winRect = toDisplay.getRect();

                String curWinSize = "" + winRect.left + "|" + winRect.top + "|" + winRect.right + "|" + winRect.bottom;
                customView.SetProperty("windowsize", curWinSize);
            }

        } catch (Exception e) {
            D.err(e);
        }

    }

    @Override
    public void OnRemoveView() {
        try {
            if (view != null) {
                // added is cleared only after both removal steps succeed; once it is false, the
                // next drawIfVisible calls attachView again.
                getHostLayout().removeView(view);
            }
            customView.OnRemoveView();
            added = false;
        } catch (Exception e) {
            D.err(e);
        }
    }

    @Override
    public void OnUpdateView() {
        final RectBox toDisplay = MyBuilderCoreView.toDisplay(getBounds());
        Rect winRect = toDisplay.getRect();
        try {
            // The layout is updated only while the view is actually a child of the host layout.
            // Its position is the display rectangle offset by the display origin; for example,
            // left 120 with origin posX 20 puts the view at x 100.
            if (view != null && getHostLayout().findViewById(viewId) != null) {
                try {
                    Point2 origin = getDisplaySize();
                    getHostLayout().updateViewLayout(view,
                            new AbsoluteLayout.LayoutParams(winRect.width(), winRect.height(), winRect.left -
                                    origin.posX, winRect.top - origin.posY));
                } catch (Exception e) {
                    D.err(e);
                }
            }

            // The window size is sent even when the view was not in the layout and so was not
            // moved.
            String curWinSize = "" + winRect.left + "|" + winRect.top + "|" + winRect.right + "|"
                    + winRect.bottom;
            customView.SetProperty("windowsize", curWinSize);
            customView.OnUpdateView();
        } catch (Exception e) {
            D.err(e);
        }
    }

    @Override
    public int getTypeCode() {
        return 61;
    }

    public void attachView() {
        // When the view is already in the host layout, only its position and size are updated.
        // Otherwise it is re-parented and added again.
        if (getHostLayout().findViewById(viewId) != null)
        {
            OnUpdateView();
        } else
        {
            final RectBox toDisplay = MyBuilderCoreView.toDisplay(getBounds());
            Rect winRect = toDisplay.getRect();
            if (getHostLayout() != null) {
                Point2 origin = getDisplaySize();
                try {
                    // Android's addView refuses a child that still has a parent, so the view is
                    // first taken off any earlier parent; a failure here is ignored.
                    if (view != null && view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                } catch (Exception e1) {
                }
                // On first placement the custom view gets width and height only; for example, a
                // 100 by 50 rectangle gives "100|50" before OnAddView.
                String curWinSize = "" + winRect.width() + "|" + winRect.height();
                if (customView != null) {
                    customView.SetProperty("size", curWinSize);
                    customView.OnAddView();
                }

                if (view != null) {
                    getHostLayout().addView(view,
                            new AbsoluteLayout.LayoutParams(winRect.width(), winRect.height(), winRect.left -
                                    origin.posX, winRect.top - origin.posY));
                }
            }
            // added becomes true even when nothing was placed, but drawIfVisible still calls
            // attachView on every draw while viewId is not found in the host layout.
            added = true;
        }
    }

    /**
     * @see ControlBase#getPropertyInto(java.lang.String, VData)
     */
    @Override
    public boolean getPropertyInto(String lpszProperty, VData value) {
        if (super.getPropertyInto(lpszProperty, value))
            return true;

        // A property name starting with '@' is read from the custom view into value, yet the
        // method still returns false in that case.
        if (lpszProperty != null && lpszProperty.charAt(0) == '@') {
            if (customView != null) {
                String result = customView.GetProperty(lpszProperty);
                value.setVal(result);
            }
        }
        return false;
    }

    /**
     * @see ControlBase#setProperty(String,VData)
     */
    @Override
    public boolean setProperty(String lpszProperty, VData value) {
        if (super.setProperty(lpszProperty, value))
            return true;
        String name = lpszProperty;
        // "isAdded" lets a script set the attach flag directly; that name does not start with '@',
        // so the call still returns false.
        if (name.equalsIgnoreCase("isAdded"))
            added = value.getM_b();
        // Once the base class declines, the result is false on every path; '@' names are only
        // passed on as strings.
        if (name.charAt(0) == '@') {
            if (customView != null) {
                customView.SetProperty(lpszProperty, value.getM_str());
            }
        } else {
            return false;
        }
        return false;
    }

    @Override
    public void refreshAfterChange(boolean explicitEvent) {
        // A refresh only repositions the hosted view and resends its size to the custom view.
        OnUpdateView();
    }

    @Override
    public void drawIfVisible(CanvasDrawer drawer, RectBox clipRect) {
        // Nothing is drawn on the canvas; drawing only makes sure the platform view is attached.
        if (!added || getHostLayout().findViewById(viewId) == null) {
            attachView();
        }
    }

    /**
     * Set by attachView and by the "isAdded" property, cleared by a successful OnRemoveView.
     */
    boolean added = false;

    CustomViewImpl customView;
    public View view;
    Intent intent = null;
    public String viewName = "";
    /**
     * Stays 0 until readFrom assigns an id from ShapeDrawables.nextViewId.
     */
    int viewId = 0;
}
