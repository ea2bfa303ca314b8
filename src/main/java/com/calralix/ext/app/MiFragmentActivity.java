/*
 * Base activity that forwards calls to the builder's current edit window
 * (`mybuilder.GetEditWnd()`): it reads control data, resolves file paths, shows a progress dialog
 * and pushes messages into the window. The mobile, custom and notify tasks do almost no background
 * work. The mobile and custom tasks only defer their edit-window updates to `onPostExecute`, which
 * runs on the UI thread after the current code returns. The notify task also waits 500 ms first.
 * Every method that calls `GetEditWnd()` needs `mybuilder` to be set first. `GetData` and
 * `GetProgressDialog` tolerate a missing builder; the others do not.
 */
package com.calralix.ext.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.sqllite.CSQLite3DB;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.core.util.VData;
import com.calralix.ext.ui.MiProgressDialog;

/**
 * @brief MiFragmentActivity class
 */
public class MiFragmentActivity extends FragmentActivity {
	/**
	 * Must be assigned before any builder API method or async task runs, since most of them
	 * dereference it without a null check.
	 */
	public MyBuilderCoreView mybuilder;
	/**
	 * Replaces the static permission list in `SystemUtil`, so the change is seen by every caller
	 * of that utility, not only this activity.
	 */
	public static final  void SetPermissionList(String[] arrMewPremission){
		SystemUtil.permissionList = arrMewPremission;
	}
	Activity activity;

	public static final boolean Execute(Context context, String szSQL1, String szSQL2) {
		return CSQLite3DB.Execute(context, szSQL1, szSQL2);
	}

	/**
	 * Observer callback that recomputes the requested orientation whenever the observed setting
	 * changes; the `Handler` binds delivery to the thread that created this activity.
	 */
	final ContentObserver contentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			setOrientation();
		}

		public void setOrientation() {
			int orientation;
			// An auto-rotate value of 1 lets the sensor decide; a missing setting defaults to 0
			// and falls through to the fixed choices below.
			if (android.provider.Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			} else {
				// With auto-rotate off, tablets keep their current configuration orientation and
				// phones are forced to portrait.
				if (SystemUtil.isTablet(activity)) {
					orientation = getResources().getConfiguration().orientation;
				} else {
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
			}
			setRequestedOrientation(orientation);
		}
	};
	// -----------------
	// ! mybuilder API
	// -----------------
	/**
	 * @brief : 조회시 사용한다.
	 * @param szCtl
	 * @returns
	 */

	public final String GetData(String szCtl) {
		// Any failure, including a null builder, edit window or control value, yields an empty
		// string instead of an exception.
		try {
			VData vData = mybuilder.GetEditWnd().GetData(szCtl);
			return vData.getM_str();
		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * A null or empty name returns "" without calling `CProfile`.
	 */
	public final String GetPath(String szFile) {
		if (szFile == null || szFile.isEmpty()) {
			return "";
		}
		return CProfile.SetPath(szFile);

	}

	/**
	 * Returns null rather than throwing when the builder or its edit window is not ready, so
	 * callers must null-check the dialog.
	 */
	public final MiProgressDialog GetProgressDialog(String msg) {
		if(this.mybuilder==null||this.mybuilder.GetEditWnd()==null) return null;
		return SystemUtil.showProgressDialog(this.mybuilder.GetEditWnd(),msg);
		
	}	
	public final ViewGroup GetTopLayout() {
		return  mybuilder.GetEditWnd().GetTopLayout();
	}
	public final void InterceptTouchEvent(MotionEvent ev) {
		mybuilder.GetEditWnd().AdjustScrollTouchEvent(ev);

	}

	/**
	 * @brief : 보조 입력 버퍼에 값을 갖는다.
	 * @param szData
	 * @param szCtl
	 */

	public final void ToMobileMssage(String szData, String szCtl, int nEvent) {
		// Each call creates a new task, because an `AsyncTask` instance can be executed only once.
		RunMobileAsyncTask mmmm = new RunMobileAsyncTask(szData, szCtl,	nEvent);
		mmmm.execute();
	}

	
	// -----------------
	// ! Custom message
	// -----------------

	public final void ToCustomMssage(String szMassage) {
		new RunCustomAsyncTask(szMassage).execute();
	}	
	/**
	 * Runs nothing in the background; it exists so the custom message reaches the edit window on
	 * the UI thread after the caller returns.
	 */
	public class RunCustomAsyncTask extends AsyncTask<String, String, Void> {

		String message = "";

		public RunCustomAsyncTask(String szMassage) {
			super();
			message = szMassage;

		}

		@Override
		protected Void doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The message is stored under "_CUSTOM_" before the event runs, so the event handler
			// can read it back.
			mybuilder.GetEditWnd().SetData("_CUSTOM_", message);
			mybuilder.GetEditWnd().RunEvent(141);

		}
	}
	// -------------------
	// ! send a mobile with callback
	// -------------------

	public class RunMobileAsyncTask extends AsyncTask<String, String, Void> {

		int event;
		String ctl;
		String data;

		public RunMobileAsyncTask(String szData, String szCtl, int nEvent) {
			super();
			data = szData;
			ctl = szCtl;
			event=nEvent;
		}

		@Override
		protected Void doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A message for a control that the current window does not contain is dropped without
			// an error.
			if (mybuilder.GetEditWnd().FindCtl(ctl) == null) {
				return;
			}
			// Event -1 means set the control's value directly; any other value stores the data
			// under "_MOBILE_" and fires that event on the control.
			if (event != -1) {
				mybuilder.GetEditWnd().AddItemData("_MOBILE_", new VData(data));
				if (event != -1)
					mybuilder.GetEditWnd().FindCtl(ctl).fireEvent(event);
			} else {

				// The flag is raised only around `setValue`, which lets the window tell
				// mobile-originated changes from user input.
				mybuilder.GetEditWnd().isSettingMobileData=true;
				mybuilder.GetEditWnd().FindCtl(ctl).setValue(data, false);
				mybuilder.GetEditWnd().isSettingMobileData=false;

			}
			mybuilder.GetEditWnd().invalidate();
		
		}

	}
	// ------------------
	// ! send a notify or callback func
	// ------------------

	public final boolean ToRunNotify(String szType, String data) {
		// Returns false without scheduling anything when no edit window is active; true means the
		// notify was queued, not that it ran.
		if (CEditWnd.thisWnd == null) {
			return false;
		}
		// The extra text goes into the window immediately; the task below carries only the type
		// string.
		CEditWnd.thisWnd.SetData("_NOTIFYMORE_", data);
		RunNotifyAsyncTask notiTask = new RunNotifyAsyncTask(szType);
		notiTask.execute();
		return true;
	}

	public class RunNotifyAsyncTask extends AsyncTask<String, String, Void> {
		String data = "";

		@Override
		protected Void doInBackground(String... params) {
			// Delays the notify by 500 ms on a worker thread before it runs on the UI thread.
			SystemClock.sleep(500);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// `data` here holds the type passed to `ToRunNotify`, not the extra text stored under
			// "_NOTIFYMORE_".
			CEditWnd.RunNotify(data);
		}

		public RunNotifyAsyncTask(String data) {
			super();
			this.data = data;
		}
	}

}
