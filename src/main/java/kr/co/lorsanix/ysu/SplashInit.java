/*
 * Runs the startup sequence for the splash screen. CheckAppConfiguration builds an instance, which
 * registers the activity with Util and picks local_dir, and then runs the optional rooting, user
 * and Wi-Fi checks before calling normal. normal stops with a dialog when there is no network,
 * unless offline use is allowed. Otherwise it creates the base folders, unpacks the bundled
 * basic.zip on first run, and starts DoComplecatedJob from the UI thread. That task sets the home
 * path and measures the status bar height. When it completes, it stores the notch flag and the
 * height in preferences, then launches the target activity class with the splash's extras and
 * data.
 */
package kr.co.lorsanix.ysu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Window;

import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.ui.MiDialogUtil;
import com.calralix.core.jcore.util.SecurityChecker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SplashInit {
	static String local_dir;

	SplashScreen sScreen;
	/**
	 * Activity class started once setup completes.
	 */
	Class lorsanix;
	/**
	 * Subfolders that MakeBasicFile creates under local_dir.
	 */
	String[] arrDirs = { "Data", "View", "Image", "Work" };
	public static final int REQUEST_CODE = 8888;

	/**
	 * Measured by DoComplecatedJob and saved to preferences as STATUS_HIGHT just before the next
	 * activity starts.
	 */
	int STATUS_HIGHT = 0;

	/**
	 * local_dir is static, so each new instance replaces the directory for all code that reads it;
	 * external files storage is used when available, else internal files storage.
	 */
	private SplashInit(SplashScreen splash, Class m) {
		sScreen = splash;
		lorsanix = m;

		Util.SetActivity(splash);

		if (splash.getExternalFilesDir(null) != null) {
			local_dir = splash.getExternalFilesDir(null).getPath();
		} else {
			local_dir = splash.getFilesDir().getPath();
		}
	}

	/**
	 * Init 부분
	 */
	public static boolean CheckAppConfiguration(SplashScreen splash, Class m,
			boolean isRoot, boolean isUser, boolean isWiFi, boolean fIsOffline) {
		// Returns true only when normal ran directly. A blocking check returns false, and so does
		// the Wi-Fi path, which continues startup itself: on Wi-Fi it calls normal at once,
		// otherwise after the dialog is confirmed.
		SplashInit s = new SplashInit(splash, m);

		if (isRoot && s.CheckRooting())
			return false;
		if (isUser && s.CheckViolationUser())
			return false;
		if (isWiFi) {
			s.CheckWiFi(fIsOffline);
			return false;
		}
		s.normal(fIsOffline);
		return true;
	}

	/**
	 * 루팅 감지
	 */
	public boolean CheckRooting() {
		boolean bReturn = false; // 기본값 False
		// On a rooted device, shows the rootingnotuse message through
		// SecurityChecker.finishWithDIalog and reports true, which makes CheckAppConfiguration
		// stop.
		if (SecurityChecker.isRooting(sScreen) == true) { // 루팅 기기일때만 체크하기
			bReturn = true;
			SecurityChecker.finishWithDIalog(sScreen, sScreen.getResources()
					.getString(com.calralix.viewer.R.string.rootingnotuse));
		}
		return bReturn;
	}

	/**
	 * Minkuser 감지
	 * 
	 * @return boolean MinkUser 유무
	 */
	public boolean CheckViolationUser() {
		boolean isMinkUser = false;
		if (SecurityChecker.checkMinkUserViolation(sScreen)) { // Minkuser인지 판단하는
																// 부분
			isMinkUser = true;
		}
		return isMinkUser;
	}

	/**
	 * Any result other than WIFI, whether mobile or none, brings up a dialog warning of extra data
	 * charges; confirming continues with normal and cancelling closes the splash. Returns true
	 * when that dialog is shown.
	 */
	public boolean CheckWiFi(final boolean fIsOffline) {

		int iRet = Util.CheckInternet(sScreen);
		if (iRet != Util.WIFI) {

			DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface d, int i) {
					normal(fIsOffline);
				}
			};

			DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface d, int i) {
					sScreen.finish();
				}
			};

			MiDialogUtil.CustomSDialog(sScreen, null, "이동통신망을 이용하여 앱을 사용하실 경우 별도의 데이터 통화료가 부가될 수 있습니다.", false, "확인", okClickListener, "취소", cancelClickListener);

			return true;
		}

		normal(fIsOffline);

		return false;
	}

	private void normal(final boolean fIsOffline) {
		// Connectivity is checked again here, so a connection lost while the Wi-Fi dialog was open
		// still counts.
		int iRet = Util.CheckInternet(sScreen);

		// No network stops startup with the msg00001 dialog unless fIsOffline allows offline use;
		// a mobile connection passes.
		if (iRet == Util.NONE && fIsOffline == false) {
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					sScreen.finish();
				}
			};
			MiDialogUtil.CustomSDialog(sScreen, null, sScreen.getResources().getString(com.calralix.viewer.R.string.msg00001), false, "확인", clickListener, null, null);
			return;
		} else {
			// Folders and bundled files are prepared on the calling thread before the task starts.
			MakeBasicFile();

			// The thread only posts back to the UI thread, so the AsyncTask is created and
			// executed there.
			new Thread(new Runnable() {

				@Override
				public void run() {
					sScreen.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DoComplecatedJob cDoComplecatedJob = new DoComplecatedJob();
							cDoComplecatedJob.execute("000");
							// IS_START becomes true as soon as the task is queued, not when it
							// finishes.
							IS_START = true;
						}
					});
				}
			}).start();
		}

	}

	/**
	 * Sets the home path and measures the status bar height; when it completes, it saves display
	 * values and starts the target activity. isOk records whether local_dir is available.
	 */
	private class DoComplecatedJob extends AsyncTask<String, String, Long> {
		private boolean isOk = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Long doInBackground(String... params) {
			// 로컬 폴더 생성
			File fTmp = new File(local_dir);

			Long cnt = 0L;

			// If local_dir is not a directory and cannot be created, the task cancels itself,
			// clears isOk and returns 0.
			if (!fTmp.isDirectory()) {
				if (fTmp.mkdirs() == true) {
				} else {
					publishProgress(sScreen.getResources().getString(com.calralix.viewer.R.string.msg00003));
					cancel(true);
					isOk = false;
					return cnt;
				}
			}

			publishProgress(sScreen.getResources().getString(R.string.via00006));
			CProfile.SetHomePath(local_dir);

            Rect rectgle = new Rect();
            Window window= sScreen.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
            // The top of the visible frame is taken as the status bar height, and when it reads 0
            // the system status_bar_height dimension is used instead. STATUS_HIGHT is the distance
            // between that value and the content view's top; for example, 0 and 63 give 63, and 63
            // and 63 give 0.
            int StatusBarHeight= rectgle.top;
            int contentViewTop= window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
            if(StatusBarHeight==0){
            	StatusBarHeight = GetStatusBarHeight(sScreen);
            }
            STATUS_HIGHT = Math.abs(contentViewTop-StatusBarHeight);
			return cnt;
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}

		@Override
		protected void onPostExecute(Long result) {
            // On API 28 and above, HAS_NOTCH records whether the window reports a display cutout;
            // below 28 the key is not written, so any earlier value stays.
            if (Build.VERSION.SDK_INT >= 28) {
            	if(sScreen.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null){
            		SharedPreferences share  = sScreen.getSharedPreferences("LORSANIX_SETTING",Context.MODE_PRIVATE);  
            		Editor ed_global = share.edit();
            		ed_global.putBoolean("HAS_NOTCH", true);
            		ed_global.commit();
            		
            	}else{
            		SharedPreferences share  = sScreen.getSharedPreferences("LORSANIX_SETTING",Context.MODE_PRIVATE);  
            		Editor ed_global = share.edit();
            		ed_global.putBoolean("HAS_NOTCH", false);
            		ed_global.commit();
            	}
            }
			
			
			if (isOk == true) {
				final SplashScreen screen = sScreen;
				final Class fLorsanixClass = lorsanix;
				Handler h = new Handler();
				// After 100 ms the target activity starts in a new task and the splash finishes;
				// STATUS_HIGHT is committed first so the new activity can read it.
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(screen, fLorsanixClass);
						// A tapped push starts the splash with its fields, a scheme call with its
						// address; the form activity reads them.
						if (screen.getIntent() != null && screen.getIntent().getExtras() != null)
							intent.putExtras(screen.getIntent().getExtras());
						if (screen.getIntent() != null)
							intent.setData(screen.getIntent().getData());
						SharedPreferences share  = screen.getSharedPreferences("LORSANIX_SETTING",Context.MODE_PRIVATE);  
						Editor ed_global = share.edit();
						ed_global.putInt("STATUS_HIGHT", STATUS_HIGHT);
						ed_global.commit();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						screen.startActivity(intent);
						screen.finish();
					}
				}, 100);

			} else {
				sScreen.finish();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	static boolean IS_START = false;

	/**
	 * mkdirs leaves a folder that already exists as it is. View/Start.mvf marks an earlier unpack:
	 * when it is present, the zip is skipped and a 300 ms pause is taken instead.
	 */
	private void MakeBasicFile() { // 폴더 생성
		int cnt = 0;
		for (cnt = 0; cnt < arrDirs.length; cnt++) {
			File f = new File(local_dir + "/" + arrDirs[cnt]);
			f.mkdirs();
		}

		if (new File(local_dir + "/View/Start.mvf").isFile()) {
			SystemClock.sleep(300);
			return;
		}
		unzip(local_dir + "/"); // 폴더 압축해제
	}

	/**
	 * Extracts basic.zip from the assets under location, which must end with a separator because
	 * entry names are appended to it directly.
	 */
	private void unzip(String location) { // 압축 풀기
		try {
			InputStream is = sScreen.getAssets().open("basic.zip",
					AssetManager.ACCESS_STREAMING);
			ZipInputStream zis = new ZipInputStream(is);

			ZipEntry ze;
			int size;
			int BUFFER_SIZE = 4096;
			byte[] buffer = new byte[BUFFER_SIZE];

			while ((ze = zis.getNextEntry()) != null) {
				String path = location + ze.getName();
				File unzipFile = new File(path);

				String strCanonicalPath = unzipFile.getCanonicalPath();
				// An entry whose canonical path falls outside location, such as one named with
				// "../", raises a SecurityException that this method does not catch.
				if (!strCanonicalPath.startsWith(location)) {
					throw new SecurityException();
				}

				// Files and folders that already exist are kept and never overwritten.
				if (unzipFile.exists()) {

				} else {
					if (ze.isDirectory()) {
						unzipFile.mkdirs();
					} else {
						FileOutputStream fout = new FileOutputStream(
								unzipFile, false);
						BufferedOutputStream bufferOut = new BufferedOutputStream(
								fout, BUFFER_SIZE);
						while ((size = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
							bufferOut.write(buffer, 0, size);
						}
						bufferOut.flush();
						bufferOut.close();
						// Each extracted file gets the same fixed last-modified time.
						unzipFile.setLastModified(new Date(100, 0, 1)
								.getTime());
					}
				}
			}
			zis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Reads the platform's status_bar_height dimension in pixels, or 0 when the resource is not
     * found.
     */
    public int GetStatusBarHeight(Activity act){
        int result = 0;
        int resourceId = act.getResources().getIdentifier("status_bar_height", "dimen","android");
        if (resourceId > 0){
            result = act.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
