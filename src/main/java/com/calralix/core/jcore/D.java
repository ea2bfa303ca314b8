/*
 * Static helpers shared across the core: constants, logging, date strings and cleanup of scratch
 * files in CProfile.myDocumentsDir. The error helpers print stack traces only when the app's
 * BuildConfig.DEBUG is true, read by reflection through CEditWnd.thisWnd, so that window and its
 * context must exist first or debug output stays off. File cleanup uses prefix, suffix and
 * substring filters, and deleteTmp runs several such passes before ending with deleteWork.
 */
package com.calralix.core.jcore;

import android.os.Build;
import android.util.Log;

import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.util.FileDownloader;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import app.view2.SelectQuery;

public class D {
    /**
     * The logging helpers here never read this flag; they consult BuildConfig.DEBUG through
     * getBuildConfigValue instead.
     */
    public static boolean DEBUG;
    public static final int TOAST_NORMAL = 0;
    public static final int TOAST_INFO = 1;
    public static final int TOAST_ERROR = 2;
    public static final int TOAST_WARNING = 3;
    public static final int TOAST_DEBUG = 4;
    public static final int IS_NORMALVIEW = 0;
    public static final int IS_SCROLLERVIEW = 1;
    public static final String PROGRESSDIALOG_SETENV = "PD_SetEnvLayout";
    public static final String PROGRESSDIALOG_SETENVM1 = "PD_SetEnvLayoutMsg1";
    public static final String PROGRESSDIALOG_SETENVM2 = "PD_SetEnvLayoutMsg2";
    public static final String WEB_EVENT = "wcrea";
    public static final String WEB_RESULT = "wcrearesult";
    public static final String PREFS_NAME = "LORSANIX_SETTING";
    public static final String SAVEROW_NATIVELIST = "SAVEROW";
    public static final String[] ARR_MONTH = {"jan", "feb", "mar", "apr", "may", "jun",
            "jul", "aug", "sep", "oct", "nov", "dec"};
    public static final int INIT_HOME_FILE = 1;
    public static final int INIT_SERVER_TYPE = 2;
    public static final int INIT_STATUS_HEIGHT = 3;
    /**
     * Chained values: INIT_APP_NAME is 4, INIT_REMOTE_DIR 5, INIT_MINK_URL 6 and INIT_UPDATE_URL
     * 7.
     */
    public static final int INIT_APP_NAME = INIT_STATUS_HEIGHT + 1;
    public static final int INIT_REMOTE_DIR = INIT_APP_NAME + 1;
    public static final int INIT_MINK_URL = INIT_REMOTE_DIR + 1;
    public static final int INIT_UPDATE_URL = INIT_MINK_URL + 1;


    public static final int INIT_NOTIFY_MSG = 17;
    /**
     * These continue from 17: INIT_SQLJSP is 18, INIT_GCM_SENDER_ID 19 and INIT_WATERMARK 20.
     */
    public static final int INIT_SQLJSP = INIT_NOTIFY_MSG + 1;
    public static final int INIT_GCM_SENDER_ID = INIT_SQLJSP + 1;
    public static final int INIT_WATERMARK = INIT_GCM_SENDER_ID + 1;
    public static final int INDICATOR_TAB_NONE = 0;
    public static final int INDICATOR_TAB_CIRCLE = INDICATOR_TAB_NONE + 1;
    public static final int INDICATOR_TAB_OVERLAP = INDICATOR_TAB_CIRCLE + 1;
    public static final int INDICATOR_GRID_CIRCLE = 0;
    public static final int INDICATOR_GRID_NUMBER = INDICATOR_GRID_CIRCLE + 1;
    public static final int INDICATOR_GRID_NONE = 9;
    public static final int CTR_COMBO = 1;
    public static final int INIT_USE_DIM = 32;
    public static final int EVENT_NOMAL = 0;

    public static final int EVENT_PANEL = 1;

    public static final int FIREBASE_AUTH_ACTIVITYRESULT = 61441;
    /**
     * INIT_PDLAYOUT is 32 + 17 = 49, so the two message codes after it are 50 and 51.
     */
    public static final int INIT_PDLAYOUT = INIT_USE_DIM + 17;
    public static final int INIT_PDLAYOUTMSG1 = INIT_PDLAYOUT + 1;
    public static final int INIT_PDLAYOUTMSG2 = INIT_PDLAYOUTMSG1 + 1;
    /**
     * Held as a long so the all-ones colour keeps its positive value instead of becoming -1 as an
     * int.
     */
    public static final long TRANS_COLOR = 0xFFFFFFFFL;
    /**
     * INIT_UPDATE_URL + 9 gives 16, one below INIT_NOTIFY_MSG.
     */
    public static final int INIT_SENDER_ID = INIT_UPDATE_URL + 9;

    public static final int INPUT_NORMAL = 0;
    public static final int INPUT_NUMBER = 1;
    public static final int INPUT_NUMERIC = 2;
    /**
     * Evaluated once at class load; true when the build fingerprint contains "generic".
     */
    public static final boolean IS_AVD = Build.FINGERPRINT.contains("generic");
    public static int SYSTEM_REQUEST_ALL_PERMISSION = 4444;
    static StringBuffer errLog = new StringBuffer();

    /**
     * Removes both scratch prefixes; "d_timg" is the prefix that MakeTempImgD produces.
     */
    public static void deleteWork() {
        deleteWork("mb_work");
        deleteWork("d_timg");
    }

    public static void err(Exception e) {
        // getBuildConfigValue returns Boolean false on any failure, so the cast is safe only while
        // "DEBUG" is a boolean field.
        if ((Boolean) getBuildConfigValue("DEBUG")) {
            e.printStackTrace();
        }
        // Any exception from the logging call is swallowed, so reporting an error never throws
        // itself.
        try {
            Log.d("mybuilder_error", e.getMessage());
        } catch (Exception ee) {
        }
        // The delegate repeats the debug trace and logs the message a second time with an
        // "Exception: " prefix.
        err(e, "");
    }

    /**
     * Deletes every entry directly inside CProfile.myDocumentsDir whose name begins with s; the
     * result of each delete is ignored.
     */
    public static void deleteWork(final String s) {
        String dd = CProfile.myDocumentsDir + "/";
        File fileDir = new File(dd);
        String[] files = fileDir.list(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                boolean charMatch = filename.startsWith(s);
                if (charMatch) {
                    return true;
                } else
                    return false;
            }
        });
        for (String file : files) {
            new File(CProfile.myDocumentsDir + "/" + file).delete();
        }
    }

    public static void err(Exception e, String text) {
        if ((Boolean) getBuildConfigValue("DEBUG")) {
            e.printStackTrace();
        }
        try {
            Log.d("mybuilder_error", "Exception: " + e.getMessage() + "\n");
        } catch (Exception eee) {
        }
    }

    public static boolean CopyCacheHttpFile(String path, StringBuilder url) {
        if (FileDownloader.downloadToFile(path, url.toString())) {
            return true;
        }
        return false;
    }

    /**
     * True only when sqlJspPath is the text "true" in any letter case; null gives false.
     */
    public static boolean IsMink() {
        return MyBuilderCoreView.sqlJspPath != null && MyBuilderCoreView.sqlJspPath.equalsIgnoreCase("true");
    }

    public static void Log(String s) {
        Log.d("mybuilder_error", "----" + s);
    }

    public static String MakeTempImgD() {
        // Takes characters 7 to 11 of the millisecond clock and appends a random 0–999. Example:
        // 1700000123456 gives "12345" plus 42, parsed as 1234542, so the name is "d_timg1234542".
        // parseInt drops leading zeros.
        return ("d_timg" + Integer.parseInt(("" + System.currentTimeMillis()).substring(7, 12) + (int) (Math.random() * 1000)));
    }

    public static String NativePosIdentity(String liName, int pos) {
        // Builds a key like "list1:3" from a list name and a row position.
        return liName + ":" + pos;
    }

    /**
     * appToClose에서 받은 문자열을 제외한 나머지 .applog 파일을 삭제한다.
     */
    static void deleteLog(final String appToClose) {

        SuffixFileFilter filter = new SuffixFileFilter(".applog");

        String dd = CProfile.myDocumentsDir + "/";
        File fileDir = new File(dd);
        String[] files = fileDir.list(filter);
        for (String file : files) {
            String logPath = CProfile.myDocumentsDir + "/" + file;
            // The check compares against the full path, ignoring case, so appToClose must be
            // passed as CProfile.myDocumentsDir + "/" + name; a bare file name spares nothing.
            if (!appToClose.equalsIgnoreCase(logPath)) {
                new File(CProfile.myDocumentsDir + "/" + file).delete();
            }
        }
    }

    /**
     * this function will delete tmp File
     */
    public static void deleteTmp() {

        SuffixFileFilter filter = new SuffixFileFilter(".tmp");

        String dd = CProfile.myDocumentsDir + "/";
        File fileDir = new File(dd);
        String[] files = fileDir.list(filter);
        for (String file : files)
            new File(CProfile.myDocumentsDir + "/" + file).delete();

        // Second pass: matches "tmp_" anywhere in the name, in any letter case, unlike the
        // case-sensitive ".tmp" suffix pass above.
        ContainsFileFilter filter2 = new ContainsFileFilter("tmp_");
        String[] files2 = fileDir.list(filter2);
        for (String file : files2)
            new File(CProfile.myDocumentsDir + "/" + file).delete();

        // Third pass deletes the paths recorded in SelectQuery.instances, so that collection must
        // hold path strings.
        for (String dealString : (Vector<String>) SelectQuery.instances) {
            new File(dealString).delete();
        }

        deleteWork();
    }

    public static void e(String s) {
        Log.e("mybuilder_error", s);
    }

    public static void errLog(Exception e) {
        if ((Boolean) getBuildConfigValue("DEBUG")) {
            e.printStackTrace();
        }
        try {
            Log.d("mybuilder_error", e.getMessage());
        } catch (Exception ee) {
        }
        err(e, "");
    }

    /**
     * Unlike err, this checks for a null message before logging rather than catching a failure
     * from the log call.
     */
    public static void errM(Exception e, String msg) {
        if ((Boolean) getBuildConfigValue("DEBUG")) {
            e.printStackTrace();
        }
        if (e.getMessage() != null)
            Log.d("mybuilder_error", "Exception: " + e.getMessage() + "\n");
    }

    public static Object getBuildConfigValue(String fieldName) {
        try {
            // The class name is built from the running package, so this needs CEditWnd.thisWnd and
            // its context set. If either is null, or the class or field is missing, the catch
            // returns false.
            Class<?> clazz = Class.forName(CEditWnd.thisWnd.context.getPackageName() + ".BuildConfig");
            Field field = clazz.getField(fieldName);
            return field.get(null);
        } catch (Exception e) {
            return false;
        }
    }

    public static String getDate() {
        // Underscored year_month_day form, usable inside file names.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
        return sdf.format(Calendar.getInstance().getTime());
    }

    public static String getHashData(CEditWnd ownerWnd, String key) {
        // A missing key or a null value both yield "", never null.
        Object data = ownerWnd.getCoreView().getHS().get(key);
        if (data == null)
            return "";
        else
            return data.toString();
    }

    public static String getTime() {
        // "hh" is a 12-hour clock with no AM/PM marker, so one in the morning and one in the
        // afternoon both print as "01".
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
        return sdf.format(Calendar.getInstance().getTime());
    }

    public static void w(String msg) {
        Log.d("mybuilder_error", msg);
    }

    /**
     * Matches names by exact, case-sensitive suffix.
     */
    static class SuffixFileFilter implements FilenameFilter {
        private String suffix;

        public SuffixFileFilter(String suffix) {
            this.suffix = suffix;
        }

        public boolean accept(File dir, String name) {
            return (name.endsWith(suffix));
        }
    }

    public static class ContainsFileFilter implements FilenameFilter {
        private String lowerPattern;

        public ContainsFileFilter(String pattern) {
            // The pattern is lowercased once here so that each accept call only lowercases the
            // candidate name.
            this.lowerPattern = pattern.toLowerCase();
        }

        public boolean accept(File dir, String name) {
            return (name.toLowerCase().indexOf(this.lowerPattern) > -1);
        }
    }
}
