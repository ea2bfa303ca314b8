/*
 * Bridges the device GPS to the window held in MinkConnect.pWnd. A location string is stored as
 * the "_MOBILE_" item, then event 143 is fired on a named control so it can read it. sendLocation
 * does this once from CMinkGps.getLocationMock. The handler does the same for messages it receives
 * and writes a "Failed GPS" string on failure. The static activity lets stopGps remove GPS later
 * and is shared by every helper.
 */
package app.mink;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.action.CMinkGps;
import com.dalvevan.exception.CMinkException;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.mink.MinkConnect;
import com.calralix.core.util.VData;
import com.calralix.viewer.R;

public class GpsHelper {

    /**
     * Static, so the assignment in sendLocation through an instance replaces it for all callers;
     * stopGps uses whichever activity was passed last.
     */
    static Activity activity;

    String targetControl;
    public static void sendLocation(Activity activity, String targetControl) {

        GpsHelper helper = new GpsHelper();
        helper.activity = activity;
        helper.targetControl = targetControl;
        try {

            String result = "" + CMinkGps.getLocationMock(activity);
            MinkConnect.pWnd.AddItemData("_MOBILE_", new VData(result));
            MinkConnect.pWnd.FindCtl(targetControl).fireEvent(143);
        } catch (CMinkException ce) {
            long er_c = ce.getCode();

            String er_d = ce.getMessage();
            Log.e("MinkError", "Error Code : " + er_c);
            Log.e("MinkError", "Error Msg  : " + er_d);
        }
    }

    /**
     * Clearing the field after removal makes a repeated call do nothing until sendLocation sets it
     * again.
     */
    public static void stopGps() {
        try {
            if (activity != null) {
                CMinkGps.removeGPS(activity);
                activity = null;
            }
        } catch (Exception e) {
            D.err(e);
        }
    }

    /**
     * Holds the dialog text, OK and Cancel string resource ids at indexes 0, 1 and 2, passed
     * together as one argument.
     */
    private static int[] dialogStringIds() {
        int[] stringIds = new int[3];
        stringIds[0] = R.string.local_gps_dialg;
        stringIds[1] = R.string.local_ok;
        stringIds[2] = R.string.local_cancel;

        return stringIds;
    }

    public static boolean showGpsDialog(CEditWnd wnd) {
        CMinkGps.isGPSUseableDialog(wnd.getJContext().getActivity(), wnd.getContext(), dialogStringIds());
        // Returns true whatever the user chooses; the dialog's outcome is not reported here.
        return true;
    }

    public static boolean isGpsUsable(CEditWnd wnd) {

        return CMinkGps.isGPSUseable(wnd.getJContext().getActivity(), wnd.getContext());

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the helper. A what of
     * 1 means success with the location string in obj; any other value is treated as failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String localData = (String) msg.obj;
                CMinkLogMan.WriteT("success ..............." + localData);
                try {
                    MinkConnect.pWnd.AddItemData("_MOBILE_", new VData(localData));
                    MinkConnect.pWnd.FindCtl(targetControl).fireEvent(143);
                    return;
                } catch (Exception e) {
                    // GPS 해제로 진행
                }
            } else {
                CMinkLogMan.WriteT("GPS 기타 입니다.");
                String localMsg = "";
                try {
                    // A non-string obj makes the cast throw and keeps the empty text; a null obj
                    // yields "Failed GPS null".
                    localMsg = (String) msg.obj;
                } catch (Exception e1) {
                    // 빈 메시지 유지
                }
                try {
                    MinkConnect.pWnd.AddItemData("_MOBILE_", new VData("Failed GPS " + localMsg));
                    MinkConnect.pWnd.FindCtl(targetControl).fireEvent(143);
                    return;
                } catch (Exception e) {
                    // GPS 해제로 진행
                }
            }
            // Reached only when storing or firing threw, so GPS is stopped rather than left
            // running.
            if (activity != null) {
                CMinkGps.removeGPS(activity);
            }

        }
    };

}
