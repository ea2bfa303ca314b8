/*
 * Holds a static array of listener objects. onEvent, lookup, onView and clear each pass every
 * entry to StringSupport.dispatch and return fixed results (true, null, false), and clear then
 * resets the array. isReloadEnabled reads the "ReloadMaster" control integer from the profile on
 * first use and caches it, with -1 meaning not yet read.
 */
package app.view2;

import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.object.CObjList;
import com.calralix.core.util.CObArray;

import app.grid.ControlBase;
import app.grid.ItemList;
import app.query.ObjectDef;

public abstract class ReloadRegistry {

    public static int reloadCount;

    public static boolean onEvent(ControlBase view, CObjList dataList) {
        for (int i = 0; i < listeners.getCount(); i++) {
            Object control = listeners.getAt(i);
            StringSupport.dispatch(control);
        }
        return true;
    }

    public static ReloadRegistry lookup(String name) {
        for (int i = 0; i < listeners.getCount(); i++) {
            Object control = listeners.getAt(i);
            StringSupport.dispatch(control);
        }
        return null;
    }

    public static boolean onView(ControlBase view) {
        for (int i = 0; i < listeners.getCount(); i++) {
            Object control = listeners.getAt(i);
            StringSupport.dispatch(control);
        }
        return false;
    }

    public static boolean isReloadEnabled() {
        // A stored 0 disables reload and any other value enables it. A stored negative value keeps
        // the check true, so the profile is read again on each call.
        if (reloadMaster < 0)
            reloadMaster = CProfile.GetControlInt("ReloadMaster");
        return reloadMaster != 0;

    }

    public static void onEdit(CEditWnd wnd, String spName, ObjectDef dataSource, ItemList grid) {
    }

    public static void clear() {
        // Returns at once when there is no array; otherwise each listener is dispatched before the
        // array is emptied.
        if (listeners == null)
            return;
        for (int i = 0; i < listeners.getCount(); i++) {
            Object control = listeners.getAt(i);
            StringSupport.dispatch(control);
        }
        listeners.reset();
    }

    static int reloadMaster = -1;
    static CObArray listeners = new CObArray();
}
