package app.view2;

import app.grid.ControlBase;

/**
 * Helpers for the entries of the registries: an entry as text, and telling a registered control
 * to update its view.
 */
public abstract class StringSupport {

    /**
     * The entry as text; "" for null.
     */
    public static String toText(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * A registered control updates its view; other entries are left alone.
     */
    public static void dispatch(Object control) {
        if (control instanceof ControlBase)
            ((ControlBase) control).OnUpdateView();
    }
}
