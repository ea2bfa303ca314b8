/*
 * Forwards a contact result to the window in MinkConnect.pWnd as the "_MOBILE_" item, then fires
 * event 36996 on the stored control so it can read it.
 */
package app.mink;

import com.dalvevan.listener.IContactListener;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.mink.MinkConnect;
import com.calralix.core.util.VData;

public class WindowDataListener implements IContactListener {

    CEditWnd window;
    String controlName;
    public WindowDataListener(CEditWnd window, String controlName) {
        this.window = window;
        this.controlName = controlName;
    }

    @Override
    public void complete(String result) {

        // The stored window serves only as this guard; the data goes to MinkConnect.pWnd.
        if (window == null) return;
        try {
            MinkConnect.pWnd.AddItemData("_MOBILE_", new VData(result));
            MinkConnect.pWnd.FindCtl(controlName).fireEvent(36996);

        } catch (Exception e) {
            D.err(e);
        }
    }
}
