/*
 * Static helpers for the splash flow and for notifications: a shared activity for toasts,
 * extraction of asset zips, network and foreground checks, and access to the LORSANIX_CM SQLite
 * file. The database helpers resolve the same base directory as SplashInit and pass "db=<path>" to
 * CSQLite3DB. QueryLorsaNix turns the text result into rows of columns. FCMSave inserts rows with
 * col7 'N', FCMBadgeCount counts rows still marked 'N', and setBadge broadcasts a count. RunNotify
 * hands a message to a listener only while the app is in front.
 */
package com.calralix.ext.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.dalvevan.comm.CMinkUtils;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.sqllite.CSQLite3DB;
import com.calralix.core.jcore.util.SystemUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.dialog2.MessageUtil;

public class Util {
    public final static int NONE = 0;
    public final static int WIFI = 1;
    public final static int MOBILE = 2;

    /**
     * Set by SplashInit's constructor through SetActivity; Toast does nothing while it is null.
     */
    static Activity activity = null;
    static int ii = 0;
    static String[] arrDirs = {"Data", "View", "Image", "Work"};

    public static void SetActivity(Activity s) {
        activity = s;
    }

    public static void Toast(String msg) {
        Toast(msg, android.widget.Toast.LENGTH_SHORT);
    }

    public static void Toast(String msg, int len) {
        if (activity != null) {
            MessageUtil.showToastWithContext(activity.getApplicationContext(), msg, len);
        }
    }

    /**
     * Works like SplashInit's unzip: it never overwrites existing files, rejects entries that
     * resolve outside home, and gives written files the same fixed modification time.
     */
    private static void unzip(String home, Activity sActivity) {
        try {
            InputStream is = sActivity.getAssets().open("basic.zip", AssetManager.ACCESS_BUFFER);
            ZipInputStream zis = new ZipInputStream(is);

            ZipEntry ze = null;
            //압축 해제
            while ((ze = zis.getNextEntry()) != null) {
                try {
                    String filename = ze.getName();

                    File file = new File(home + filename);
                    String canonicalPath = file.getCanonicalPath();
                    // home must end with a separator, as MakeBasicFile ensures; with home
                    // "/base/", an entry "../x" resolves to "/x" and is skipped through the
                    // per-entry catch.
                    if (!canonicalPath.startsWith(home))
                        throw new SecurityException();

                    if (file.exists()) continue;

                    if (ze.isDirectory()) {
                        file.mkdirs();
                    } else {
                        byte[] buffer = new byte[4096];
                        int count = 0;
                        //파일 설치
                        OutputStream fout = new FileOutputStream(file);
                        fout = new BufferedOutputStream(fout, 4096);
                        while ((count = zis.read(buffer, 0, 4096)) != -1)
                            fout.write(buffer, 0, count);
                        fout.flush();
                        fout.close();

                        file.setLastModified(new Date(100, 0, 1).getTime());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            zis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Extracts the given asset zip into targetDir, overwriting existing files
    public static void unzip(String zipName, String targetDir, Activity sActivity) {
        // Unlike the private unzip, entries are joined with File.separator, so targetDir needs no
        // trailing slash, and written files keep the time they were written.
        try {
            InputStream is = sActivity.getAssets().open(zipName, AssetManager.ACCESS_BUFFER);
            ZipInputStream zis = new ZipInputStream(is);

            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                try {
                    String filename = ze.getName();

                    File file = new File(targetDir + File.separator + filename);
                    String canonicalPath = file.getCanonicalPath();
                    // Example: with targetDir "/a/b", an entry "../c" resolves to "/a/c" and is
                    // skipped through the per-entry catch while the rest continue.
                    if (!canonicalPath.startsWith(targetDir))
                        throw new SecurityException();

                    if (ze.isDirectory()) {
                        file.mkdirs();
                    } else {
                        byte[] buffer = new byte[4096];
                        int count = 0;
                        OutputStream fout = new FileOutputStream(file);
                        fout = new BufferedOutputStream(fout, 4096);
                        while ((count = zis.read(buffer, 0, 4096)) != -1)
                            fout.write(buffer, 0, count);
                        fout.flush();
                        fout.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            zis.close();
            new File(zipName).delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wi-Fi is checked first, so a device with both links up reports WIFI. getNetworkInfo returns
     * null for a network type the device lacks; the resulting exception, like any other, falls
     * through to NONE.
     */
    public static int CheckInternet(Activity sActivity) {
        try {
            ConnectivityManager cm = (ConnectivityManager) sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
                return WIFI;
            if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected())
                return MOBILE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NONE;
    }

    /**
     * sDir is given without a trailing slash; one is added before extracting basic.zip, which
     * leaves existing files untouched.
     */
    public static void MakeBasicFile(Activity sActivity, String sDir) {
        for (int i = 0; i < arrDirs.length; i++) {
            new File(sDir + "/" + arrDirs[i]).mkdirs();
        }

        unzip(sDir + "/", sActivity);
    }

    /**
     * Returns true only when a listener is present and IsForeground finds this app on top; then
     * the device vibrates and the listener is called on the UI thread about 100 ms later.
     * Otherwise nothing happens and the result is false.
     */
    public static boolean RunNotify(Context context, NotifyGCMListener gcm, String id, String img_url) {
        if (gcm != null && IsForeground(context)) {
            MessageUtil.vibrateFor(context, 3);
            new RunNotifyAsyncTask(gcm, id, img_url).execute("");
            return true;
        }
        return false;
    }

    public static boolean Vibrate(Context sAcitivity) {
        MessageUtil.vibrateFor(sAcitivity, 3);
        return false;
    }

    /**
     * Sleeps 100 ms off the main thread, then calls goNotify from onPostExecute on the UI thread;
     * a null listener makes it a no-op.
     */
    public static class RunNotifyAsyncTask extends AsyncTask<String, String, Void> {
        NotifyGCMListener mGCMListener = null;
        String notify = "";
        String notifyMore = "";
        @Override
        protected Void doInBackground(String... param) {
            SystemClock.sleep(100);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            if(mGCMListener != null) {
                mGCMListener.goNotify(notify, notifyMore);
            }
        }
        public RunNotifyAsyncTask(NotifyGCMListener listener, String notify, String notifyMore){
            this.notify = notify;
            this.notifyMore = notifyMore;
            this.mGCMListener = listener;
        }
    }

    /**
     * Counts only a running process whose name equals the package name and whose importance is
     * foreground; processes under other names do not match, and a null list gives false.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null)   return false;

        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName))
                return true;
        return false;
    }

    public static boolean IsAppRunning(Context context) {
        return SystemUtil.IsAppRunning(context);
    }

    /**
     * Compares the package of the top activity in the first task returned with this app's package;
     * an empty task list makes get(0) throw.
     */
    public static boolean IsForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName comp = am.getRunningTasks(1).get(0).topActivity;
        if (comp.getPackageName().equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    // Escapes single quotes for use inside an SQL string literal
    private static String sqlText(String value) {
        // Example: O'Brien becomes O''Brien; a null value stays null and then appears as the text
        // null once concatenated into the statement.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Column order: col1 date, col2 gubun, col3 notifyKey, col4 the current time as 14 digits from
     * year to second on a 24-hour clock, col5 'N', col6 body, col7 'N'.
     */
    public static void FCMSave(Context context, String date, String gubun, String notifyKey, String body) {
        Calendar cal = Calendar.getInstance();

        String sql = "insert into LORSANIX_CM(type,col1,col2,col3,col4,col5,col6, col7)"
                + " values('01','" + sqlText(date) + "', '" + sqlText(gubun) + "','" + sqlText(notifyKey) + "', '"
                + new SimpleDateFormat("yyyyMMddHHmmss").format(cal.getTime()) + "','N','" + sqlText(body) + "', 'N')";

        ExcuteLorsaNix(context, "/Data/LORSANIX_CM.sqlit", sql);
    }

    /**
     * Returns 0 on any failure, including an empty result. In that case QueryLorsaNix yields one row
     * holding one empty string, which fails to parse.
     */
    public static int FCMBadgeCount(Context context) {
        Vector<String[]> vec = null;
        int badge = 0;
        String sql = "select count(*) as badge from LORSANIX_CM where col7='N'";

        try {
            vec = QueryLorsaNix(context, "/Data/LORSANIX_CM.sqlit", sql);

            if (vec != null) {
                // count(*) gives one row with one column, read as text and parsed.
                String[] row = vec.elementAt(0);
                badge = Integer.parseInt(row[0]);
            }
        } catch (Exception e) {
            D.err(e);
        }

        return badge;
    }

    /**
     * svr must start with "/" because it is appended to the base path directly, so
     * "/Data/LORSANIX_CM.sqlit" gives db=<base>/Data/LORSANIX_CM.sqlit. The base directory follows the
     * same rule as SplashInit's local_dir. Errors are logged and swallowed.
     */
    public static void ExcuteLorsaNix(Context sActivity, String svr, String Statement) {
        String query="";

        File baseDir = sActivity.getExternalFilesDir(null) != null ? sActivity.getExternalFilesDir(null) : sActivity.getFilesDir();
        String local_dir = baseDir.getPath();
        query = "db=" + local_dir + svr;

        try {
            CSQLite3DB.Execute(sActivity, Statement, query);
        } catch (Exception e) {
            D.err(e);
        }
    }

    /**
     * Builds the same "db=" string as ExcuteLorsaNix and returns one String[] per row, or null on
     * any error.
     */
    public static Vector<String[]> QueryLorsaNix(Context sActivity, String svr, String Statement)
    {
        Vector<String[]> vec= null;
        String query="";

        File baseDir= sActivity.getExternalFilesDir(null) != null ? sActivity.getExternalFilesDir(null) : sActivity.getFilesDir();
        String local_dir=baseDir.getPath();
        query="db=" + local_dir + svr;

        try {
            String rs = CSQLite3DB.Query(sActivity, Statement, query);
            D.w("============ QueryLorsaNix result "+ rs);
            vec = new Vector<>();
            // "\b" in a Java literal is the backspace character, which separates rows; the regex
            // "\\014" is the octal escape for form feed, which separates columns. split drops
            // trailing empty strings, so empty trailing columns are lost.
            String[] rows = rs.split("\b");
            for (String row : rows) {
                String[] cols = row.split("\\014");
                vec.addElement(cols);
            }
        } catch (Exception e) {
            D.err(e);
            vec = null;
        }
        return vec;
    }


    /**
     * Sends the BADGE_COUNT_UPDATE broadcast with this package, the launcher class from CMinkUtils
     * and the count; only a receiver handling that action uses it, and nothing confirms delivery.
     */
    public static void setBadge(Context context, final int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", CMinkUtils.getLauncherClassName(context));
        intent.putExtra("badge_count", count);

        context.sendBroadcast(intent);
    }
}
