/*
 * Handles a tap on a push notification. In onStart it reads the push fields (tsk, rmk, app, msg,
 * frm, pid) and a target package and activity from the starting Intent, then callPush chooses a
 * path. If GlobalCommonData has no instance, the target launcher activity is started in a new task
 * with the push fields copied into it. Otherwise the fields go to the IGCMListener held by
 * GlobalCommonData, whether or not login has completed. Each branch of callPush calls finish(), so
 * the activity only routes the push and never stays on screen. The inner AsyncReceivePush task
 * reports receipt of a push to a server through CMinkConnection.
 */
package com.dalvevan.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.GlobalCommonData;
import com.dalvevan.exception.CMinkException;
import com.dalvevan.listener.IGCMListener;
import com.dalvevan.request.CMinkConnection;
import com.dalvevan.request.CMinkParams;

public class callNotifyActivity extends Activity  {
	
	private Intent intent;
	private Context m_context = null;
	public static final int GO_TASK_MYLIST = 303;

	/**
	 * These are final fields initialized with constants, so Java treats them as compile-time
	 * constants. That is what lets callPush use them as case labels even though they are not
	 * static.
	 */
	public final int STATE_NOT_RUNNING_TASK = 0;
	public final int STATE_RUNNING_TASK_LOGIN_BEFORE = 1;
	public final int STATE_RUNNING_TASK_LOGIN_AFTER = 2;

	private String m_tsk;
	private String m_rmk;
	private String m_app;
	private String m_msg;
	private String m_frm;
	private String m_pid;
	private String mActivity;
	private String mPackage;
	private String m_serverurl;
	String TAG = callNotifyActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so callPush can reach the application context when it launches the target activity.
		m_context = this;

	}

	/**
	 * callNotify 로 들어 오는 경우: 앱이 실행 중이면 로그인 이전과 이후를 구분하여 처리하고,
	 * 실행 중이 아니면 앱을 실행한다.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try {

			// Extras are read in onStart rather than onCreate, so they are read again each time
			// the activity starts; a missing key leaves the field null.
			m_tsk = getIntent().getStringExtra("tsk");
			m_rmk = getIntent().getStringExtra("rmk");
			m_app = getIntent().getStringExtra("app");
			m_msg = getIntent().getStringExtra("msg");
			m_frm = getIntent().getStringExtra("frm");
			m_pid = getIntent().getStringExtra("pid");

			mPackage = getIntent().getStringExtra("package");
			mActivity = getIntent().getStringExtra("activity");

			m_serverurl = getIntent().getStringExtra("serverurl");

			CMinkLogMan.WriteT(" callNotifyActivity   onStart  =================================== ");
			CMinkLogMan.WriteT(" callNotifyActivity   tsk :  " + m_tsk);
			CMinkLogMan.WriteT(" callNotifyActivity   rmk :  " + m_rmk);
			CMinkLogMan.WriteT(" callNotifyActivity   app   " + m_app);
			CMinkLogMan.WriteT(" callNotifyActivity   frm   " + m_frm);
			CMinkLogMan.WriteT(" callNotifyActivity   msg   " + m_msg);

			// A null GlobalCommonData instance is taken to mean the app is not running, which
			// selects the launch path instead of the listener path.
			if (!GlobalCommonData.isNullGlobalCommonDataInstance()) {

				// 앱이 그냥 실행 중 인 경우
				CMinkLogMan.WriteT(" 앱이 살아서 잘 돌고 있습니다");

				if (!GlobalCommonData.instance().isLoginCompleted()) {
					CMinkLogMan.WriteT(" 로그인 전이네!!");
					callPush(STATE_RUNNING_TASK_LOGIN_BEFORE);

				} else {
					CMinkLogMan.WriteT(" 로그인 인증 후 실행 화면이네!!");
					callPush(STATE_RUNNING_TASK_LOGIN_AFTER);

				}

			} else {

				// 여기서 앱을 살려야함!!
				CMinkLogMan.WriteT(" callNotifyActivity..............onStart    앱이 죽어 있어 살려야해 !!");
				callPush(STATE_NOT_RUNNING_TASK);

			}

		} catch (Exception e) {
			// Any exception while reading extras or dispatching is logged and not rethrown.
			CMinkLogMan.WriteT("callNotifyActivity onStart" + e.toString());
		}

	}

	/**
	 * 앱 상태에 따라 앱을 실행하거나 리스너를 호출한다.
	 *
	 * @param type 앱 실행 상태
	 */
	private void callPush(int type) {
		CMinkLogMan.WriteT("callPush " + type);

		switch (type) {

		case STATE_NOT_RUNNING_TASK: { // 실행 아닌경우 앱을 실행해야함

			// finish() only schedules the activity to close, so the launch code below still runs.
			finish();
			CMinkLogMan.WriteT("실행중이 아닌경우 앱을 실행 시킨다   " + mPackage + "." + mActivity);
			Log.d(TAG, "실행중이 아닌경우 앱을 실행 시킨다   " + mPackage + "." + mActivity);
			// For package "com.example.app" and activity "MainActivity" the class becomes
			// "com.example.app.MainActivity", so the activity extra must be a simple name relative
			// to the package.
			ComponentName compname = new ComponentName(mPackage, mPackage + "." + mActivity);
			// The launch goes ahead only when the package has a MAIN/LAUNCHER activity with
			// exactly this class name; otherwise nothing is started and the push fields are
			// dropped.
			if (!isLauncherActivity(compname)) {
				CMinkLogMan.WriteT("실행 대상이 런처 액티비티가 아님   " + compname.flattenToShortString());
				break;
			}
			intent = new Intent(Intent.ACTION_MAIN);

			intent.putExtra("tsk", m_tsk);
			intent.putExtra("rmk", m_rmk);
			intent.putExtra("app", m_app);
			intent.putExtra("frm", m_frm);
			intent.putExtra("pid", m_pid);
			intent.putExtra("msg", m_msg);

			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// NEW_TASK is needed because the start goes through the application context rather
			// than an Activity. CLEAR_TOP removes activities above an existing instance of the
			// target in its task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(compname);
			m_context.getApplicationContext().startActivity(intent);

			break;
		}

		case STATE_RUNNING_TASK_LOGIN_BEFORE: { // 실행중일 경우 :: 로그인 전일경우

			finish();
			CMinkLogMan.WriteT("실행중일 경우 로그인 전일경우::  리스너  호출 STATE_RUNNING_TASK_LOGIN_BEFORE");
			// Arguments go to gcmListener positionally in the order tsk, rmk, app, frm, msg, pid
			// and reach goTask in that same order.
			gcmListener(m_tsk, m_rmk, m_app, m_frm, m_msg, m_pid);

			break;
		}

		case STATE_RUNNING_TASK_LOGIN_AFTER: {//실행중일 경우 :: 로그인 이후 경우

			// 테스크 실행중인 경우에 해당하는 화면으로 이동 시키기 위한 로직 처리 필요
			finish();
			CMinkLogMan.WriteT("실행중일 경우 ::  리스너 호출 STATE_RUNNING_TASK_LOGIN_AFTER ");
			gcmListener(m_tsk, m_rmk, m_app, m_frm, m_msg, m_pid);

			break;
		}

		default: {//실행중일 경우 :: 리스너 호출로 리턴을 한다.
			CMinkLogMan.WriteT("실행중일 경우 ::  리스너 호출");
			gcmListener(m_tsk, m_rmk, m_app, m_frm, m_msg, m_pid);
			finish();
			break;
		}
		}// switch


	}// callPush

	/**
	 * Resolves every MAIN/LAUNCHER activity in the component's package and returns true only on an
	 * exact package and class match; an empty result gives false.
	 */
	private boolean isLauncherActivity(ComponentName component) {
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		launcher.setPackage(component.getPackageName());
		for (ResolveInfo info : getPackageManager().queryIntentActivities(launcher, 0)) {
			if (info.activityInfo != null
					&& component.getPackageName().equals(info.activityInfo.packageName)
					&& component.getClassName().equals(info.activityInfo.name)) {
				return true;
			}
		}
		return false;
	}

	private void gcmListener(String tsk, String msg, String app, String frm,
			String pedi, String pid) {
		// If no listener is registered, the push fields are silently dropped.
		IGCMListener gcmListener = GlobalCommonData.instance().getGCMListener();
		if (gcmListener != null) {
			gcmListener.goTask(tsk, msg, app, frm, pedi, pid);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}



	/**
	 * Server로 푸시 수신 정보를 전달한다
	 */
	public class AsyncReceivePush extends AsyncTask<String, Void, String> {

		/**
		 * Only a params[0] equal to this value triggers the server request; any other type makes
		 * doInBackground return an empty string.
		 */
		public static final String TYPE_RECEIVE_PUSH = "receive_push";

		/**
		 * The context given to the constructor, used both to build the connection parameters and
		 * to create the CMinkConnection.
		 */
		private Context mContext;

		public AsyncReceivePush(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(final String result) {

			// Complete
			if (isCancelled()) {
				// The result string is not used after completion; only cancellation is checked.
				return;
			}

		}

		@Override
		protected String doInBackground(String... params) {

			String resultMsg = "";

			// params must hold at least four entries in the order type, app, seq, serverurl; fewer
			// entries throw ArrayIndexOutOfBoundsException on the background thread.
			String type = params[0];

			String app = params[1];

			String seq = params[2];
			String serverurl = params[3];

			// Receive Push Request
			if (type.equals(TYPE_RECEIVE_PUSH)) {

				resultMsg = requestReceivePush(app, seq, serverurl);
			}

			return resultMsg;
		}

		/**
		 * Receive Push Request
		 */
		private String requestReceivePush(String app, String seq,
				String serverurl) {

			// Read before any instance() call, so it records whether the global object existed
			// before this task touched it.
			boolean wasRunning = !GlobalCommonData.isNullGlobalCommonDataInstance();
			try {
				// The class ID is switched before getConnectParam so the parameters are built
				// under it; the finally block switches it back.
				GlobalCommonData.instance().setClassID("lorsanixService");
				GlobalCommonData.instance().setMinkConnectorUrl(serverurl);

				CMinkParams c_minkParams = GlobalCommonData
						.instance().getConnectParam(mContext, -1);

				// For app "A" and seq "7" the appended query is "&type=A&pushId=7"; the values are
				// concatenated exactly as given.
				String strParams = "&type=" + app;
				String strPushIdParam = "&pushId=" + seq;

				c_minkParams
						.setMidasParams("lorsanix=yes&classname=com.lanratra.mink.connector.login.Device&methodname=receivePush"
								+ strParams + strPushIdParam);

				c_minkParams.setReturnXml(false);

				CMinkConnection c_minkConnector = new CMinkConnection(mContext);
				c_minkConnector.setMinkParamsData(c_minkParams);
				c_minkConnector.sendData();

			} catch (CMinkException cke) {

				CMinkLogMan
						.WriteT("requestReceivePush result Server Connect Fail :: "
								+ cke.getMessage());
				// The finally block still runs before this message is returned.
				return "requestReceivePush result Server Connect Fail :: "
						+ cke.getMessage();

			} finally {
				// Runs on success and on failure: the class ID is restored, then the global
				// instance is deleted if this task created it.
				GlobalCommonData.instance().setClassID("minkService");
				if (!wasRunning) {
					GlobalCommonData.instanceDelete();
				}
			}
			// An empty string means the request was sent without a CMinkException.
			return "";

		}
	}
	
	

}
