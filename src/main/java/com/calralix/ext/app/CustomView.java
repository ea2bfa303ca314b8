/*
 * A base for custom views bound to a grid control. Set routes the incoming control to ctlForm or
 * objBase by its type code. The other calls forward to the grid and return a neutral value ("",
 * the input, or an empty Rect) when none is bound. The CustomViewImpl callbacks do nothing here,
 * and getView gives null.
 */
package com.calralix.ext.app;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.VData;

import app.grid.ControlBase;
import app.grid.GridView;

import app.layout.RectBox;

public class CustomView implements CustomViewImpl {
    /**
     * Event codes passed as optype to RunEvent; only EVENT_PARTIAL gets distinct handling here.
     */
    public static final int EVENT_CHANGE = 6;
    public static final int EVENT_MODIFY = 7;
    public static final int EVENT_LOSTFOCUS = 29;
    public static final int EVENT_PARTIAL = 27;
    public static final int EVENT_ONECLK = 33;
    public static final int EVENT_CLICK = 32;
    public static final int EVENT_MSGBOX = 132;
    public static final int EVENT_LONGCLK = 140;

    public GridView ctlForm = null;
    public ControlBase objBase = null;

    public CustomView() {
    }

    /**
     * EVENT_PARTIAL starts the grid's refresh task and ignores arg and eType; any other optype
     * goes to setCellState with all three values.
     */
    public final void RunEvent(String arg, int eType, int optype) {
        if (ctlForm == null)
            return;
        if (optype == CustomView.EVENT_PARTIAL)
            ctlForm.startRefreshTask();
        else
            ctlForm.setCellState(arg, eType, optype);
    }

    @Override
    public final void Set(Object e) {
        // Non-ControlBase objects, including null, are ignored and leave both fields as they were.
        if (!(e instanceof ControlBase)) {
            return;
        }
        try {
            int typ = ((ControlBase) e).getTypeCode();
            // Type code 75 is bound as the grid form; any other control becomes objBase, so
            // separate calls can fill both fields.
            if (typ == 75) {
                this.ctlForm = (GridView) e;
            } else {
                objBase = (ControlBase) e;
            }
        } catch (Exception e1) {
        }
    }

    public final String GetUIToJson() {
        if (ctlForm == null)
            return "";

        return ctlForm.toJson();
    }

    /**
     * Finds the grid by cell ID in the current edit window rather than using a bound instance; a
     * null ID or no match gives "".
     */
    public final static String GetUIToJson(String s)
    {
        if (s == null)
            return "";
        GridView ctlForm = (GridView) CEditWnd.GetCurWnd().FindObjByCellID(s);
        if (ctlForm == null)
            return "";
        return ctlForm.toJson();
    }

    @Override
    public void SetProperty(String name, String value) {

    }

    @Override
    public String GetProperty(String name) {
        return null;
    }

    @Override
    public void OnAddView() {

    }

    @Override
    public void OnUpdateView() {

    }

    @Override
    public void OnRemoveView() {

    }

    @Override
    public View getView() {
        return null;
    }

    /**
     * ctlForm.getEditWnd() is dereferenced first, so a missing edit window throws and n comes back
     * unconverted.
     */
    public final double ToDisplay(double n) {
        if (ctlForm == null)
            return n;
        try {
            MyBuilderCoreView coreView = ctlForm.getEditWnd().coreView;
            n = com.calralix.core.jcore.MyBuilderCoreView.toDisplay(n);
        } catch (Exception e) {

        }
        return n;
    }

    public final int ToDisplay(int value) {
        if (ctlForm == null)
            return value;
        try {
            MyBuilderCoreView coreView = ctlForm.getEditWnd().coreView;
            value = com.calralix.core.jcore.MyBuilderCoreView.toDisplay(value);
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Unlike the numeric overloads, a missing grid or a failure gives an empty Rect rather than
     * the input; the conversion goes through a RectBox copy of r.
     */
    public final Rect ToDisplay(Rect r) {
        if (ctlForm == null)
            return new Rect();
        try {
            MyBuilderCoreView coreView = ctlForm.getEditWnd().coreView;
            r = com.calralix.core.jcore.MyBuilderCoreView.toDisplay(new RectBox(r)).getRect();
        } catch (Exception e) {
            r = new Rect();
        }
        return r;
    }

    public void Refresh() {
    }

    /**
     * An empty string defaults to the {LocalHome} token before CProfile.SetPath resolves it.
     */
    public final String GetDir(String str) {
        if (str.isEmpty())
            str = "{LocalHome}";
        return CProfile.SetPath(str);
    }

    // Hands the touch event to the edit window's scroll handling.
    public final void InterceptTouchEvent(MotionEvent event) {
        if (ctlForm != null) {
            ctlForm.getEditWnd().AdjustScrollTouchEvent(event);
        }
    }

    /**
     * Needs both a bound grid and its renderer; otherwise it returns "".
     */
    public final String GetRecodeSetJson() {
        GridView agv = ctlForm;
        if ((null == agv) || (null == agv.renderer))
            return "";
        return agv.getTextValue();
    }

    /**
     * name is not used; value is stored as the isAdded property, on objBase when set, otherwise on
     * the grid.
     */
    @Override
    public void SetData(String name, String value) {
        if (objBase != null) {
            objBase.setProperty("isAdded", new VData(value));
        } else if (ctlForm != null) {
            ctlForm.setProperty("isAdded", new VData(value));
        }
    }
}
