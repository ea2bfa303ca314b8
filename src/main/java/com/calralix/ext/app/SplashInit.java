/*
 * Runs startup checks for a splash activity, prepares the app's home directory and then opens a
 * given main activity. CheckAppConfiguration builds an instance, which sets the shared local_dir
 * and Util's activity. It may stop on the rooting or user-violation check, and otherwise reaches
 * normal either directly or through CheckWiFi's prompt. normal creates the folders, unpacks
 * basic.zip and posts DoComplecatedJob to the UI thread. That job sets the home path and
 * status-bar height, saves values to the "LORSANIX_SETTING" preferences and starts the main
 * activity after DELAY_START_TIME ms.
 */
package com.calralix.ext.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.ui.MiDialogUtil;
import com.calralix.core.jcore.util.SecurityChecker;
import com.calralix.viewer.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SplashInit {
    final public static int REQUEST_CODE = 8888;
    public static boolean CHECK_ONLY_START = false;

    Activity sScreen;
    /**
     * Holds the status-bar height in pixels, filled by the job's background step and saved to
     * preferences just before the main activity starts; it stays 0 until then.
     */
    int STATUS_HIGHT = 0;
    /**
     * Static, so the most recently constructed instance decides the directory that every method
     * and the async job use.
     */
    static String local_dir;
    Class lorsanixClass;
    String[] arrDirs = {"Data", "View", "Image", "Work"};
    static int DELAY_START_TIME = 100;
    static boolean IS_START = false;
    private SplashInit(Activity sActivity, Class mainClass) {
        this.sScreen = sActivity;
        this.lorsanixClass = mainClass;

        Util.SetActivity(sActivity);
        // Prefers the app's external files directory and falls back to internal storage when
        // getExternalFilesDir returns null; Util's database helpers pick the same base, so their
        // /Data paths land in this tree.
        File baseDir= sActivity.getExternalFilesDir(null) != null ? sActivity.getExternalFilesDir(null) : sActivity.getFilesDir();
        local_dir=baseDir.getPath();
    }

    /**
     * Returns true only when normal was called directly. It also returns false whenever
     * fChkDataCharge is set, even though CheckWiFi may still go on to open the main activity, so
     * false does not by itself mean startup stopped.
     */
    public static boolean CheckAppConfiguration(Activity sActivity, Class mainClass, boolean fChkRoot, boolean fChkSec, boolean fChkDataCharge, boolean fIsOffline) {
        SplashInit o = new SplashInit(sActivity, mainClass);
        if (fChkRoot == true) {
            if (o.CheckRooting() == true)
                return false;
        }
        if (fChkSec == true) {
            if (o.CheckViolationUser() == true)
                return false;
        }
        if (fChkDataCharge == true) {
            o.CheckWiFi(fIsOffline);
            return false;
        } else {
            o.normal(fIsOffline);
        }
        return true;
    }


    /***************************************************************************************************************************************************
     *	forRooting 관련 처리
     */
    public boolean CheckRooting() {
        // On a rooted device the helper shows the rootingnotuse message and finishes the activity,
        // and true tells the caller to stop.
        if(SecurityChecker.isRooting(sScreen)) {
            SecurityChecker.finishWithDIalog(sScreen, sScreen.getResources().getString(R.string.rootingnotuse));

            return true;
        }
        else
            return false;
    }

    public boolean CheckViolationUser() {
     if(SecurityChecker.checkMinkUserViolation(sScreen))
         return true;
     else
         return false;
    }

    public boolean CheckWiFi(final boolean fIsOffline) {
        // Only Wi-Fi continues at once; mobile data and no connection both get the prompt, and
        // normal then handles the no-connection case.
        int status = Util.CheckInternet(sScreen);
        if (status == Util.WIFI) {
            normal(fIsOffline);
            return false;
        } else {
            // 데이터 접속 시에 WIFI 모드가 아닐 경우 데이터 요금이 벌생될 수 있다고 알려주고 중지
            MiDialogUtil.CustomSDialog((FragmentActivity) sScreen , null, "Wi-Fi 모드가 아닐 경우 데이터 요금이 발생될 수 있습니다.\n계속 진행하시겠습니까?", false,  "확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Confirming continues with normal, which still ends the app if there is no
                    // connection and offline use is not allowed.
                    normal(fIsOffline);
                }
            },
                    "취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            sScreen.finish();
                        }
                    });

            return true;
        }
    }
    /**
     * 일반적으로 구동 시 처리함.
     */
    private void normal(final boolean fIsOffline) {
        // Without any network the app stops unless fIsOffline is true, in which case startup
        // continues and only the local files are prepared.
        if (Util.CheckInternet(sScreen) == Util.NONE) {
            if (!fIsOffline) {
                MiDialogUtil.CustomSDialog((FragmentActivity) sScreen , null, sScreen.getResources().getString(R.string.msg00001), false,"확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                sScreen.finish();
                            }
                        },
                        null, null);
                return;
            }
        }

        // Runs on the calling thread, so folder creation and any extraction finish before the job
        // is queued.
        MakeBasicFile();
        // The worker thread only hands off to the UI thread, because AsyncTask.execute must be
        // called from the main thread.
        Thread th=new Thread(new Runnable() {
            @Override
            public void run() {
                sScreen.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new DoComplecatedJob().execute("000");
                        IS_START = true;
                    }
                });
            }
        });th.start();
    }

    private void MakeBasicFile(){
        for (int i = 0; i < arrDirs.length; i++) {
            new File(local_dir + "/" + arrDirs[i]).mkdirs();
        }

        // Example: with CHECK_ONLY_START true and local_dir/View/Start.mvf present as a file, the
        // method sleeps 300 ms and returns without touching basic.zip; otherwise extraction runs.
        if (CHECK_ONLY_START) {
            File file = new File(local_dir + "/View/Start.mvf");

            if (file.isFile()) {
                SystemClock.sleep(300);
                return;
            }
        }

        // The trailing slash matters because unzip joins entry names directly onto this prefix.
        unzip(local_dir + "/");
    }

    /**
     * ZIP파일 압축 해제(설치)
     */
    private void unzip(String zipPath) {
        ZipInputStream inputStream = null;
        try {
            inputStream = new ZipInputStream(sScreen.getAssets().open("basic.zip", AssetManager.ACCESS_BUFFER));
            ZipEntry zipEntry = null;
            while ((zipEntry = inputStream.getNextEntry()) != null) {
                try {
                    String filename = zipEntry.getName();

                    // The resolved path must still start with the target prefix: with zipPath
                    // "/base/", an entry "../x" resolves to "/x" and is rejected. The
                    // SecurityException is caught by the per-entry handler, so only that entry is
                    // skipped.
                    File file = new File(zipPath + filename);
                    String canonicalPath = file.getCanonicalPath();
                    if (!canonicalPath.startsWith(zipPath))
                        throw new SecurityException();

                    // Files or folders already present are never overwritten, so a repeated run
                    // only adds what is missing.
                    if (file.exists()) continue;

                    if (zipEntry.isDirectory()) {
                        file.mkdirs();
                    } else {
                        byte[] buffer = new byte[4096];
                        int count = 0;
                        OutputStream output = new FileOutputStream(file);
                        output = new BufferedOutputStream(output, 4096);
                        // read returns -1 at the end of the current entry, so this copies one
                        // entry and leaves the stream ready for getNextEntry.
                        while ((count = inputStream.read(buffer, 0, 4096)) != -1) {
                            output.write(buffer, 0, count);
                        }
                        output.flush();
                        output.close();
                        // Date's deprecated constructor counts years from 1900 and months from 0,
                        // so every extracted file gets the same fixed modification time rather
                        // than the time it was written.
                        file.setLastModified(new Date(100, 0, 1).getTime());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class DoComplecatedJob extends AsyncTask<String, String, Long> {
        private boolean isOk = true;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Long doInBackground(String... arg0) {
            File file = new File(local_dir);
            if (file.isDirectory() == false) {                  //如果home path不存在
                if (file.mkdirs() == false) {                   //建立失敗則顯示訊息並回傳錯誤
                    publishProgress(sScreen.getResources().getString(R.string.msg00003));
                    this.cancel(true);
                    isOk = false;
                    return 0L;
                }
            }

            publishProgress(sScreen.getResources().getString(R.string.via00006));
            CProfile.SetHomePath(local_dir);

            STATUS_HIGHT = getStatusBarHeight(sScreen);
            return 0L;
        }
        @Override
        protected void onProgressUpdate(String... texts) {
        }
        @Override
        protected void onPostExecute(Long v) {

            // Display cutouts exist only from API 28; HAS_NOTCH is only ever written as true here,
            // so an earlier saved value is never cleared by this code.
            if(Build.VERSION.SDK_INT >= 28) {
                if (sScreen.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null){
                    SharedPreferences pref = sScreen.getSharedPreferences("LORSANIX_SETTING", 0);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putBoolean("HAS_NOTCH", true);
                    edit.commit();
                }
            }

            if (isOk) {
                final Activity fScreen = sScreen;
                final Class fLorsanixClass = lorsanixClass;
                // onPostExecute runs on the UI thread, so this Handler posts to the main looper
                // and the activity starts DELAY_START_TIME ms later, 100 by default.
                new Handler().postDelayed(new Runnable() {public void run() {
                    Intent intent = new Intent(fScreen, fLorsanixClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    SharedPreferences pref = fScreen.getSharedPreferences("LORSANIX_SETTING", 0);
                    SharedPreferences.Editor edit = pref.edit();
                    // Saved right before startActivity so the main activity can read the height
                    // from the same preferences file.
                    edit.putInt("STATUS_HIGHT", STATUS_HIGHT);
                    edit.commit();
                    fScreen.startActivity(intent);
                    fScreen.finish();
                    }}, DELAY_START_TIME);
                } else {
                    sScreen.finish();
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        public int getStatusBarHeight(Activity sActivity) {
            int height = 0;
            // Looks up the platform's own "status_bar_height" dimension; getIdentifier returns 0
            // when it is absent, which leaves the height at 0.
            int resourceId = sActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");

            if (resourceId > 0) {
                height = sActivity.getResources().getDimensionPixelSize(resourceId);
            }
            return height;
        }
    }
}
