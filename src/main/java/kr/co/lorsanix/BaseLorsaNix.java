/*
 * Provides a server-backed client layer for an Android app: license and device registration,
 * version checks, APK download and install, pings, document viewing and push setup. The
 * constructor wires logging, the server URL and a finish listener into the shared
 * GlobalCommonData. Network calls run in AsyncHttpConnection tasks off the main thread and report
 * back by posting to m_handler, or through sendCallback to the Handler the caller passed to
 * startUpdateAppCheck or startPing. Server error codes below -302 travel through finishListener
 * into mLorsanixFinishListener and then m_handler, which shows a toast and ends the process three
 * seconds later. The data array is filled by the version request and read by the handler branches
 * that return it to the caller.
 */
package kr.co.lorsanix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.minkcomm.CMinkLogMan;
import com.dalvevan.CMinkConfig;
import com.dalvevan.GlobalCommonData;
import com.dalvevan.action.CDorveDexEx;
import com.dalvevan.action.CMinkFile;
import com.dalvevan.comm.CMinkLog;
import com.dalvevan.comm.CMinkUtils;
import com.dalvevan.comm.SecurityUtils;
import com.dalvevan.download.CDownload;
import com.dalvevan.exception.CMinkException;
import com.dalvevan.listener.IGCMListener;
import com.dalvevan.listener.IMIAPSFinishListener;
import com.dalvevan.message.MessageReceiver;
import com.dalvevan.request.CMinkConnection;
import com.dalvevan.request.CMinkParams;
import com.dalvevan.xml.SAXHelper;
import com.minkutil.CDateUtils;

import java.io.File;

import kr.co.lorsanix.define.LorsaNixRes;

/**
 * Subclasses supply setLorsaNix and the two document-viewer resource arrays; everything else is
 * shared behaviour driven by GlobalCommonData and CMinkConfig.
 */
public abstract class BaseLorsaNix {

    /**
     * Result codes delivered as Message.what to the caller's Handler by sendCallback; obj is
     * either a String[] or null.
     */
    public static int MSG_RESULT_END = 1;
    public static int MSG_RESULT_EXIT = 2;
    public static int MSG_RESULT_INSTALL = 3;
    public static int MSG_RESULT_VERSION = 4;
    public static int MSG_RESULT_RESOURCE_COMPLETE = 5;
    public static int MSG_RESULT_RESOURCE_FAILED = 6;
    public static int MSG_RESULT_REQUEST_PING = 7;
    public static int MSG_RESULT_RESPONSE_PING = 8;

    /**
     * Codes matched only inside m_handler. They are positive, so they can never fall into its
     * msg.what < -302 error branch. IS_VERSION_CHECK_NEW carries a download URL from
     * requestVersionInfo, and the download codes are matched when reports reach m_handler, the
     * handler given to CDownload.
     */
    private static int IS_VERSION_CHECK = 1999;
    private static int IS_VERSION_CHECK_NEW = 2999;
    private static int DOWNLOAD_COMPLETE = 10000;
    private static int DOWNLOAD_FILESIZE_ERROR = 10001;

    private Context mContext;
    /**
     * Caller's Handler for MSG_RESULT_* messages. Each startUpdateAppCheck or startPing call
     * replaces it, and it stays null until one of them runs; while it is null, sendCallback drops
     * every result.
     */
    private Handler mCallback;
    static final String TAG = "LorsaNix";

    private IGCMListener mGCMListener = null;

    public BaseLorsaNix(Context context) {
        // A default log level of 3 is passed on to CMinkLog.
        this(context, 3);
    }

    public BaseLorsaNix(Context context, int loglevel) {
        this.mContext = context;

        // setLorsaNix runs from this superclass constructor, so the subclass's own field
        // initializers and constructor body have not run yet, and logging is not yet initialised.
        // mLorsanixFinishListener and m_handler are field initializers of this class and are
        // already set at this point. m_handler is bound to the Looper of the thread calling this
        // constructor.
        setLorsaNix();
        CMinkLogMan.InitLog(new CMinkLog(mContext, loglevel));

        CMinkConfig config = new CMinkConfig(mContext);
        // The server URL comes from the config key serverurl. The startUpdateApp and
        // startUpdateAppCheck overloads replace it later when they are given a non-empty
        // serverUrl.
        GlobalCommonData.instance().setMinkConnectorUrl(config.getConfigValue("serverurl"));

        GlobalCommonData.instance().setApkDownDialogStyle(0);

        // Registering the listener globally is what lets finishListener and exceptionError reach
        // mLorsanixFinishListener.
        GlobalCommonData.instance().setLORSANIXFinishListener(mLorsanixFinishListener);

        ComponentName receiver = new ComponentName(mContext, MessageReceiver.class);
        PackageManager pm = mContext.getPackageManager();
        // Enables MessageReceiver at runtime; DONT_KILL_APP keeps the running process alive across
        // the state change.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
    //! 이것은 외부에서 리스너를 등록하는 부분이다. 사용자가 알아서 푸시 처리 하세요.
    public void startPush(IGCMListener pushListener) {
        mGCMListener = pushListener;
        // The listener is kept both in this object and in GlobalCommonData; stopPush later calls
        // GlobalCommonData.instanceDelete.
        GlobalCommonData.instance().setGCMListener(mGCMListener);
    }

    public void stopPush() {
        // unRegister only writes a log line, so stopping push amounts to the
        // GlobalCommonData.instanceDelete call that follows.
        unRegister();
        GlobalCommonData.instanceDelete();
    }

    public String getPushId() {
        // Returns the push registration id stored under gcm_regid; requesetDeviceInfo sends this
        // value as pushKey.
        CMinkConfig config = new CMinkConfig(getContext());
        return config.getConfigValue("gcm_regid");
    }

    public Context getContext() {
        return mContext;
    }

    abstract public void setLorsaNix();

    private boolean checkPlayServices() {
        // Any result other than SUCCESS returns false. Only results that are not user-recoverable
        // are also logged.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                CMinkLogMan.WriteT("This device is not supported.");
            }
            return false;
        }
        return true;
    }

    private void unRegister() {
        CMinkLogMan.WriteT("unRegister..............................................................................");
    }


    public void setDeviceInfo(String APS_SAUSER, String APS_SAPASSWD, String APS_USERNO, String APS_GROUPID) {
        // Passes an empty nickname, which requesetDeviceInfo then leaves out of the request.
        setDeviceInfo(APS_SAUSER, APS_SAPASSWD, APS_USERNO, APS_GROUPID, "");
    }

    public void setDeviceInfo(String APS_SAUSER, String APS_SAPASSWD, String APS_USERNO, String APS_GROUPID, String minkNewUserName) {
        // license
        CMinkConfig config = new CMinkConfig(mContext);
        // The user id is also saved under mqtt_userid before either network call starts.
        config.setConfigValue("mqtt_userid", APS_SAUSER);

        // Two separate tasks are needed because an AsyncTask instance can execute only once.
        // Started with execute, they run on the default serial executor, so the license request
        // finishes before device registration begins.
        new AsyncHttpConnection().execute(AsyncHttpConnection.TYPE_LICENSE);

        new AsyncHttpConnection().execute(AsyncHttpConnection.TYPE_DEVICE_INFO,
                APS_SAUSER, APS_SAPASSWD, APS_USERNO, APS_GROUPID, minkNewUserName);
    }
    // for update --------------------------------------------------------------------------------
    public void startUpdateApp() {
        // Takes the platform code from the subclass resources and the app id from config. An empty
        // app id makes requestVersionInfo use the package name instead. The outcome drives the
        // download dialog through m_handler. Results reach the caller only if an earlier
        // startUpdateAppCheck or startPing left mCallback set.
        CMinkConfig config = new CMinkConfig(mContext);
        String platform = mContext.getResources().getString(LorsaNixRes.instance().RES_STRING_PLATFORM_CD);
        new AsyncHttpConnection().execute(new String[]{AsyncHttpConnection.TYPE_VERSION_INFO, platform, config.getConfigValue("app_id")});
    }

    private void startUpdateApp(String serverUrl, String platform, String bundleId) {
        // An empty serverUrl keeps the URL set in the constructor.
        if (!serverUrl.equals("")) {
            GlobalCommonData.instance().setMinkConnectorUrl(serverUrl);
        }
        new AsyncHttpConnection().execute(new String[]{AsyncHttpConnection.TYPE_VERSION_INFO, platform, bundleId});
    }

    public void startUpdateAppCheck(Handler cb) {
        // Differs from startUpdateApp only in the request type: TYPE_VERSION returns the version,
        // URL and force flag to cb as MSG_RESULT_VERSION and never starts a download.
        mCallback = cb;

        CMinkConfig config = new CMinkConfig(mContext);
        String platform = mContext.getResources().getString(LorsaNixRes.instance().RES_STRING_PLATFORM_CD);
        new AsyncHttpConnection().execute(new String[]{AsyncHttpConnection.TYPE_VERSION, platform, config.getConfigValue("app_id")});
    }

    private void startUpdateAppCheck(String serverUrl, String platform, String bundleId, Handler cb) {
        mCallback = cb;

        if (!serverUrl.equals("")) {
            GlobalCommonData.instance().setMinkConnectorUrl(serverUrl);
        }

        new AsyncHttpConnection().execute(new String[]{AsyncHttpConnection.TYPE_VERSION, platform, bundleId});
    }

    public void startPing(Handler cb) {
        mCallback = cb;

        // The reply reaches cb as MSG_RESULT_RESPONSE_PING. A connection failure instead ends the
        // app through the -9999 finish path.
        new AsyncHttpConnection().execute(new String[]{AsyncHttpConnection.TYPE_PING});
    }

    public void startMQTTEx(Context context, String pushID) {

        // One Intent is reused for whichever settings screen is needed. If the app is not exempt
        // from battery optimization, the exemption request opens. If it is exempt but power save
        // mode is on, the battery saver settings open. Otherwise no screen opens.
        // isIgnoringBatteryOptimizations needs API 23.
        Intent intent = new Intent();
        String packageName = context.getPackageName();

        // Use Unrestricted Mode
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isIgnoringBatteryOptimizations;
        boolean isPowerSaveMode;
        isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);
        if (!isIgnoringBatteryOptimizations) {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            context.startActivity(intent);
        } else {
            // 배터리 최적화 예외처리가 된 상태인 경우
            isPowerSaveMode = powerManager.isPowerSaveMode();
            // 배터리 세이버 모드인 경우 설정 화면으로 이동
            if (isPowerSaveMode) {
                intent.setAction(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                intent.setData(Uri.parse("package:" + packageName));
                context.startActivity(intent);
            }
        }

        // add content observer
        ContentObserver settingsObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);

                // Takes the last path segment of the changed URI as the setting name; for example,
                // a URI ending in /psm_switch gives psm_switch. Only psm_switch and
                // user_powersaver_enable are read back from Settings.System, with "1" meaning on.
                String setting = uri.getPath();
                String fullSettingName = setting.substring(setting.lastIndexOf("/") + 1, setting.length());

                if (fullSettingName.equals("psm_switch")) {
                    // read setting
                    String value = Settings.System.getString(context.getContentResolver(), fullSettingName);
                    boolean isEnabled = value.equals("1");
                }
                else if (fullSettingName.equals("user_powersaver_enable")) {
                    // read setting
                    String value = Settings.System.getString(context.getContentResolver(), fullSettingName);
                    boolean isEnabled = value.equals("1");
                }
            }
        };

        ContentResolver contentResolver = context.getContentResolver();
        // Because notifyForDescendants is true, the observer fires for every Settings.System
        // entry, which is why onChange filters by name.
        contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);

    }

    public void startMQTT(Context context) {
        CMinkConfig config = new CMinkConfig(mContext);
        try {
            Intent intent = new Intent();
            // The config value mqtt is used as the package name, and the activity class is that
            // package plus .MainActivity. Any failure, such as ActivityNotFoundException when the
            // package is absent, is only printed.
            intent.setComponent(new ComponentName(config.getConfigValue("mqtt"), config.getConfigValue("mqtt") + ".MainActivity"));
            intent.setAction(Intent.ACTION_MAIN);

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean serverErrorCode(String xmlData) {
        // Returns false only when an error was reported through finishListener; null or empty
        // input returns true. The prefix test is case-insensitive. For example, "[ERROR] -305 ..."
        // loses its first eight characters. If more than 19 characters remain, the next four
        // ("-305") parse to -305, which is below -302, so finishListener(-305, "") runs. Codes of
        // -302 and above, short bodies and unparsable codes all leave the result true.
        boolean result = true;
        if (xmlData != null && xmlData.length() > 0) {
            String tmp = xmlData.toLowerCase();
            if (tmp.startsWith("[error]")) {
                xmlData = xmlData.substring(8);
                if (xmlData.length() > 19) {

                    String sErrCode = xmlData.substring(0, 4);
                    try {
                        int nErrCode = Integer.parseInt(sErrCode);
                        if (nErrCode < -302) {
                            finishListener(nErrCode, "");
                            result = false;
                        }
                    } catch (Exception e) {
                        CMinkLogMan.WriteT("server error code :: " + e.toString());
                    }
                }
            } else if (tmp.startsWith("[-306]")) { // 라이센스 없을 경우의 에러처리
                // Seven characters are skipped and the rest of the lowercased text becomes the
                // message; for example, "[-306] No license" passes "no license".
                tmp = tmp.substring(7);
                finishListener(-306, tmp);
                result = false;
            }
        }
        return result;
    }

    private void finishListener(int errcode, String msg) {
        // Goes through GlobalCommonData rather than using mLorsanixFinishListener directly, so
        // nothing happens when no global listener is set.
        IMIAPSFinishListener downListener = GlobalCommonData.instance().getLORSANIXFinishListener();
        if (downListener != null) {
            downListener.playerFinish(errcode, msg);
        }
    }

    private IMIAPSFinishListener mLorsanixFinishListener = new IMIAPSFinishListener() {
        @Override
        public void playerFinish(int errCode, String msg) {

            // Runs on whichever thread reported the error, often an AsyncTask worker, so it only
            // builds a Message and leaves the UI work to m_handler. For -303 and -304, the server
            // text is replaced by the stop-phone or lost-phone string, followed by the app-finish
            // string on a new line. All other codes keep msg unchanged.
            CMinkLogMan.WriteT("//////////////////////////////////////////////////////////////////////////");
            CMinkLogMan.WriteT("playerFinish()   error code :: " + errCode + "   msg :: " + msg);

            String stopPhone = mContext.getResources().getString(LorsaNixRes.instance().RES_STRING_STOP_PHONE);
            String lostPhone = mContext.getResources().getString(LorsaNixRes.instance().RES_STRING_LOST_PHONE);

            if (errCode == -303 || errCode == -304) {
                String internal_msg = msg;
                if (errCode == -303) internal_msg = stopPhone;
                else if (errCode == -304) internal_msg = lostPhone;

                internal_msg = internal_msg + "\n" + mContext.getResources().getString(LorsaNixRes.instance().RES_STRING_APP_FINISH);
                CMinkLogMan.WriteT("IMIAPSFinishListener() :: " + internal_msg);

                Message m = new Message();
                m.what = errCode;
                m.obj = internal_msg;
                m_handler.sendMessage(m);
            } else {
                Message m = new Message();
                m.what = errCode;
                m.obj = msg;
                m_handler.sendMessage(m);
            }

        }
    };

    /**
     * Shared result array: [0] is "true" or "false" for whether an update is available, [1] the
     * server version, [2] the installed version, [3] the force-update flag. requestVersionInfo
     * fills it on a worker thread before posting to m_handler. The install and cancel-and-exit
     * branches later hand the same array to the caller.
     */
    String[] data = new String[4];
    /**
     * The no-argument Handler constructor uses the Looper of the constructing thread, so messages
     * posted from AsyncHttpConnection workers are handled on that thread.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // IS_VERSION_CHECK_NEW starts CDownload's update check with the URL from obj, where
            // arg1 of 1 means a forced update. Download and dialog outcomes are turned into
            // MSG_RESULT_* callbacks, and any what below -302 is treated as fatal.
            if (msg.what == IS_VERSION_CHECK_NEW) {

                String desStr = msg.obj.toString();
                boolean isForceUpdate = msg.arg1 == 1;

                new CDownload(mContext, m_handler, getDownLoadResources(isForceUpdate)).checkUpdateApk(desStr, isForceUpdate);

            } else if (msg.what == DOWNLOAD_COMPLETE) {
                try {
                    // install runs before the callback, so MSG_RESULT_INSTALL means the installer
                    // was requested. Any exception thrown here skips the callback.
                    install();

                    sendCallback(MSG_RESULT_INSTALL, data);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == DOWNLOAD_FILESIZE_ERROR) {
                sendCallback(MSG_RESULT_END);
            } else if (msg.what == CDownload.DIALOG_CANCEL_AND_EXIT) {
                sendCallback(MSG_RESULT_EXIT, data);
            } else if (msg.what == CDownload.DIALOG_CANCEL) {
                sendCallback(MSG_RESULT_END);
            } else if (msg.what < -302) {
                final int errCode = msg.what;
                final String errString = msg.obj.toString();
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(mContext, errString, Toast.LENGTH_LONG).show();
                        // 3초 후 상태를 저장하고 앱을 종료
                        m_handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CMinkConfig config = new CMinkConfig(mContext);
                                // -303 sets stopphone; -304 sets lostphone and deletes everything
                                // under the app's files directory. Other codes only exit. mContext
                                // must be an Activity here, or the cast throws before finish and
                                // killProcess are reached.
                                if (errCode == -303) {
                                    config.setIsConfigValue("stopphone", true);
                                } else if (errCode == -304) {
                                    config.setIsConfigValue("lostphone", true);
                                    CMinkFile.deletePaths(mContext.getFilesDir().getAbsolutePath());
                                }
                                ((Activity) mContext).finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                        }, 3000);
                    }
                });

            }
        }
    };

    /**
     * CDownload receives string resource ids by position: message (forced or normal variant), OK,
     * cancel, download error, downloading.
     */
    private int[] getDownLoadResources(boolean isForceUpdate) {
        //  여기서  APK 다운로드 에 필요한 자원 채워넣기.
        int[] ret = new int[5];
        ret[0] = isForceUpdate ? LorsaNixRes.instance().RES_STRING_VERCHK_MSG_FORCE : LorsaNixRes.instance().RES_STRING_VERCHK_MSG;
        ret[1] = LorsaNixRes.instance().RES_STRING_VERCHK_OK;
        ret[2] = LorsaNixRes.instance().RES_STRING_VERCHK_CANCEL;
        ret[3] = LorsaNixRes.instance().RES_STRING_VERCHK_DOWNLOAD_ERR_MSG;
        ret[4] = LorsaNixRes.instance().RES_STRING_VERCHK_DOWNLOADING;
        return ret;
    }
    //! HandValue 를 Callback
    private void sendCallback(int code) {
        // Sends null as obj, so a caller cannot count on an array with MSG_RESULT_END.
        sendCallback(code, null);
    }
    //! 콜백시 String 콜백 배열처리.
    private void sendCallback(int code, String[] data) {
        // Nothing is sent while mCallback is null. The array is passed by reference, so later
        // writes to the shared data field are visible to the receiver.
        if (mCallback != null) {
            Message msg = Message.obtain();
            msg.what = code;
            msg.obj = data;
            mCallback.sendMessage(msg);
        }
    }

    public void downloadApp(String desUrl) {
        // The download reports to m_handler, so DOWNLOAD_COMPLETE here also leads to install and
        // an INSTALL callback.
        new CDownload(mContext, m_handler).download(desUrl);
    }

    private void install() {
        // The APK path is rebuilt from the app-specific external files directory, the global
        // download directory and the global APK name plus .apk. For a directory apk and a name app
        // this gives <external>/apk/app.apk. It has to match where the downloaded file was
        // written.
        File sdCardLocation = mContext.getExternalFilesDir(null);
        String apkDir = GlobalCommonData.instance().getApkFiledownloadDir();
        String apkFileName = GlobalCommonData.instance().getApkName() + ".apk";

        String mPath = sdCardLocation + "/" + apkDir + "/" + apkFileName;
        File pathToMyAttachedFile = new File(mPath);

        try {
            Intent trymyinstall = new Intent();

            // SDK_INT above 23 means Android 7.0 and later, where exposing file URIs to other apps
            // throws. A FileProvider content URI with read permission is used instead. Its
            // authority, packageName plus .fileprovider, must match a provider declared in the
            // manifest.
            if (Build.VERSION.SDK_INT > 23) {//7.0이상
                trymyinstall.setAction(Intent.ACTION_INSTALL_PACKAGE);
                trymyinstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri photoURI = FileProvider.getUriForFile(getContext(), mContext.getApplicationContext().getPackageName() + ".fileprovider", pathToMyAttachedFile);
                trymyinstall.setDataAndType(photoURI, "application/vnd.android.package-archive");

            } else {
                trymyinstall.setAction(Intent.ACTION_VIEW);
                trymyinstall.setDataAndType(Uri.fromFile(pathToMyAttachedFile), "application/vnd.android.package-archive");
                trymyinstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            mContext.startActivity(trymyinstall);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    // ViewDoc
    abstract protected int[] getDocViewResources();

    /**
     * Both resource arrays are fetched again on each docview call and sent as the extras resources
     * and resourcesmore.
     */
    abstract protected int[] getDocViewGalleryBack();

    //!뷰어 액티비티 실행 해서 호출.
    public void docview(String path) {
        // Starts CDorveDexEx with the document path; REORDER_TO_FRONT brings an existing instance
        // forward instead of stacking a new one. Every failure is silently ignored.
        try {
            Intent intent = new Intent(getContext(), CDorveDexEx.class);
            intent.putExtra("params", path);
            intent.putExtra("resources", getDocViewResources());
            intent.putExtra("resourcesmore", getDocViewGalleryBack());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            getContext().startActivity(intent);
        } catch (Exception e) {
        }
    }

    // Platform 정보
    public String info(String key) {
        // Keys match case-insensitively, so "DeviceModel" and "devicemodel" hit the same case.
        // Unknown keys return an empty string, and a null key throws at toLowerCase.
        String value = "";
        String tmp = key.toLowerCase();
        switch (tmp) {
            case "platform":
                value = "android";
                break;
            case "platformversion":
                value = CMinkUtils.getPlatformVersion();
                break;
            case "version":
                value = CMinkUtils.getDisplayAppVersion(mContext, mContext.getPackageName());
                break;
            case "appid":
                value = GlobalCommonData.instance().getAppId();
                break;
            case "bundleid":
                value = mContext.getPackageName();
                break;
            case "devicemodel":
                value = CMinkUtils.getDeviceModel();
                break;
            case "language":
                value = CMinkUtils.getLorsaNix_OS_Language(mContext);
                break;
            case "deviceid":
                value = CMinkUtils.getDeviceID(mContext);
                break;
            case "imei":
                value = CMinkUtils.getIMEI(mContext);
                break;
            case "timezone":
                value = CDateUtils.getLocalTimeZone();
                break;
            case "istablet":
                value = CMinkUtils.isTabletDevice(mContext) ? "true" : "false";
                break;
        }
        return value;
    }

    /**
     * Each instance runs one request, chosen by params[0]. The returned string is only a summary,
     * because onPostExecute discards it. Each request reports through m_handler, sendCallback or
     * finishListener on its own.
     */
    private class AsyncHttpConnection extends AsyncTask<String, Void, String> {

        public static final String TYPE_LICENSE = "license";
        public static final String TYPE_DEVICE_INFO = "device_info";
        public static final String TYPE_VERSION_INFO = "version_info";
        public static final String TYPE_VERSION = "version";
        public static final String TYPE_PING = "ping";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // TYPE_DEVICE_INFO needs six entries (type, user, password, user number, group id,
            // nickname), and the version types need a platform code and a bundle id. An unknown
            // type returns an empty string.
            String type = params[0];
            String result = "";
            if (type.equals(TYPE_LICENSE)) {
                result = requesetLicense();
            } else if (type.equals(TYPE_DEVICE_INFO)) {

                String nickname = params[5];
                if (nickname == null) {
                    nickname = "";
                }

                result = requesetDeviceInfo(params[1], params[2], params[3], params[4], nickname);
            } else if (type.equals(TYPE_VERSION_INFO)) {
                result = requestVersionInfo(params[1], params[2]);
            } else if (type.equals(TYPE_VERSION)) {
                result = requestVersion(params[1], params[2]);
            } else if (type.equals(TYPE_PING)) {
                result = requestPing();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (isCancelled()) {
                return;
            }
        }
    }

    private String requesetLicense() {
        // Connect parameter 1 with classID minkService selects the license call. The user-license
        // flag becomes true when CMinkUtils.isBoolean accepts the RETURN value. In this method it
        // becomes false only when a parse error message contains -302; any other outcome leaves it
        // unchanged.
        String ret = "라인센스 여부";
        try {
            GlobalCommonData.instance().setClassID("minkService");
            CMinkParams params = GlobalCommonData.instance().getConnectParam(mContext, 1);
            params.setMidasParams("lorsanix=yes&dummy=dumy_pw");
            CMinkConnection conn = new CMinkConnection(mContext);
            conn.setMinkParamsData(params);
            String res = conn.sendData();
            SAXHelper saxhelper = null;
            try {
                saxhelper = new SAXHelper();
                saxhelper.parseContent(res);
                String info = saxhelper.hashMap.get("RETURN");
                if (CMinkUtils.isBoolean(info)) {
                    GlobalCommonData.instance().setUserLicense(true);

                }
                CMinkLogMan.WriteT("licence info:: " + info + " count ::" + saxhelper.hashMap.size());
                ret += ":: " + info;
            } catch (Exception e) {
                CMinkLogMan.WriteT("licence info error :: " + e.getMessage());
                String sExceptError = e.getMessage();
                if (sExceptError != null && sExceptError.length() > 0 && sExceptError.contains("-302")) {
                    GlobalCommonData.instance().setUserLicense(false);

                }
                ret += ":: " + sExceptError;
            } finally {
                saxhelper.hashMap = null;
            }
        } catch (CMinkException e) {
            ret += " Server Connect Fail:: " + e.getMessage();
            CMinkLogMan.WriteT("requesetLicense error :: " + e.getMessage());
        }
        return ret;
    }


    /**
     * The credentials are stored in GlobalCommonData before getConnectParam(2) is called. The
     * request body carries the model, an empty phone field, the OS release, the app id, gcm as
     * push type, the push id and the bundle id. minkNewUserName is added only for a non-empty
     * nickname. A parse error's message is handed to exceptionError.
     */
    private String requesetDeviceInfo(String APS_SAUSER, String APS_SAPASSWD, String APS_USERNO, String APS_GROUPID, String sNickName) {
        String ret = "등록 여부";
        try {

            GlobalCommonData.instance().setClassID("minkService");
            CMinkConfig config = new CMinkConfig(mContext);
            String app_id = config.getConfigValue("app_id");
            String bundleId = mContext.getPackageName();

            GlobalCommonData.instance().setUserID(APS_SAUSER);
            GlobalCommonData.instance().setUserPW(APS_SAPASSWD);
            GlobalCommonData.instance().setUserno(APS_USERNO);
            GlobalCommonData.instance().setGroupid(APS_GROUPID);

            GlobalCommonData.instance().setClassID("minkService");
            CMinkParams params = GlobalCommonData.instance().getConnectParam(mContext, 2);
            StringBuilder builder = new StringBuilder();
            builder.append("lorsanix=yes");
            builder.append("&model=" + CMinkUtils.getDeviceModel());
            builder.append("&phone=");
            builder.append("&type=" + CMinkUtils.getReleaseVer());
            builder.append("&appName=" + app_id);
            builder.append("&pushType=gcm");
            builder.append("&pushKey=" + getPushId());
            // bundle id 전송
            builder.append("&bundleId=" + bundleId);
            if (sNickName != null && !sNickName.isEmpty()) {
                builder.append("&minkNewUserName=" + sNickName);
            }

            params.setMidasParams(builder.toString());

            CMinkConnection conn = new CMinkConnection(mContext);
            conn.setMinkParamsData(params);
            String res = conn.sendData();
            SAXHelper saxhelper = null;
            try {
                saxhelper = new SAXHelper();
                saxhelper.parseContent(res);
                String info = saxhelper.hashMap.get("RETURN");
                ret += ":: " + info;
                CMinkLogMan.WriteT("device reg:: " + info + " count ::" + saxhelper.hashMap.size());
            } catch (Exception e) {
                ret += ":: " + e.getMessage();
                CMinkLogMan.WriteT("device reg error :: " + e.toString());
                exceptionError(e.getMessage());
            } finally {
                saxhelper.hashMap = null;
            }
        } catch (CMinkException e) {
            ret += " Server Connect Fail:: " + e.getMessage();
            CMinkLogMan.WriteT("등록 여부:: " + e.getMessage());
        }
        return ret;
    }

    private void exceptionError(String resultStr) {
        // Searches for [-305] anywhere in the text, then drops the first six characters and trims,
        // so "[-305] Device limit" passes "Device limit". Because -305 is below -302, m_handler
        // then ends the app as it does for other fatal codes.
        if (resultStr.indexOf("[-305]") >= 0) {
            // error code -305 : "[-305]" 뒤의 메시지를 전달
            IMIAPSFinishListener downListener = GlobalCommonData.instance().getLORSANIXFinishListener();
            if (downListener != null) {
                downListener.playerFinish(-305, resultStr.substring(6).trim());
            }
        }
    }

    /**
     * An empty bundleIdT falls back to the package name. The query is the same one requestVersion
     * sends with connect parameter 3.
     */
    private String requestVersionInfo(String platFormCd, String bundleIdT) {
        String ret = "";
        try {

            String bundleId = mContext.getPackageName();
            if (bundleIdT.equals("")) bundleId = mContext.getPackageName();
            else bundleId = bundleIdT;

            GlobalCommonData.instance().setClassID("minkService");
            CMinkParams params = GlobalCommonData.instance().getConnectParam(mContext, 3);
            StringBuilder builder = new StringBuilder();
            builder.append("lorsanix=yes");
            builder.append("&platform_cd=" + platFormCd);
            builder.append("&platform_ver=" + CMinkUtils.getReleaseVer());
            builder.append("&sw_name=" + bundleId);
            builder.append("&is_special=n");
            params.setMidasParams(builder.toString());
            CMinkConnection conn = new CMinkConnection(mContext);
            conn.setMinkParamsData(params);
            String res = conn.sendData();
            SAXHelper saxhelper = null;
            try {
                saxhelper = new SAXHelper();
                saxhelper.parseContent(res);
                String version_info = saxhelper.hashMap.get("app_version");
                String file_path = saxhelper.hashMap.get("file_path");
                String url = saxhelper.hashMap.get("url");
                String force_update_yn = saxhelper.hashMap.get("force_update_yn");
                String currentAppVersion = CMinkUtils.getDisplayAppVersion(mContext, "");
                // An update is offered only when the server returns a non-empty url and
                // CMinkUtils.isUpDateDo accepts its app_version. data is filled before the message
                // is sent, so m_handler's later callbacks see it. A force_update_yn of "y" still
                // sets arg1 to 1 because the comparison ignores case; null or any other value
                // gives 0.
                if (!TextUtils.isEmpty(url) && CMinkUtils.isUpDateDo(mContext, saxhelper.hashMap.get("app_version"))) {
                    data[0] = "true";
                    data[1] = version_info != null ? version_info : "";
                    data[2] = currentAppVersion;
                    data[3] = force_update_yn != null ? force_update_yn : "";

                    Message m = new Message();
                    m.what = IS_VERSION_CHECK_NEW;
                    m.obj = url;
                    if ("Y".equalsIgnoreCase(force_update_yn)) {
                        m.arg1 = 1;
                    } else {
                        m.arg1 = 0;
                    }
                    m_handler.sendMessage(m);

                } else {
                    // When there is no update, the same array goes to the caller right away as
                    // MSG_RESULT_END, with [0] set to "false".
                    data[0] = "false";
                    data[1] = version_info != null ? version_info : "";
                    data[2] = currentAppVersion;
                    data[3] = force_update_yn != null ? force_update_yn : "";

                    sendCallback(MSG_RESULT_END, data);
                }
                ret += "버전정보 :: " + version_info;
            } catch (Exception e) {
                ret += "버전정보 :: " + e.getMessage();
                // Parse and connection failures both end with MSG_RESULT_END and a null obj.
                sendCallback(MSG_RESULT_END);
            } finally {
                saxhelper.hashMap = null;
            }
        } catch (CMinkException e) {
            ret += "버전정보 Server Connect Fail :: " + e.getMessage();
            sendCallback(MSG_RESULT_END);
        }
        return ret;
    }

    /**
     * Sends the same query as requestVersionInfo but returns the raw response. It gives the caller
     * app_version, url and force_update_yn, in that order, as MSG_RESULT_VERSION; missing tags
     * arrive as null entries. It never downloads anything and leaves data untouched.
     */
    private String requestVersion(String platFormCd, String bundleIdT) {
        String ret = "";
        try {

            String bundleId = mContext.getPackageName();
            if (bundleIdT.equals("")) bundleId = mContext.getPackageName();
            else bundleId = bundleIdT;

            GlobalCommonData.instance().setClassID("minkService");
            CMinkParams params = GlobalCommonData.instance().getConnectParam(mContext, 3);
            StringBuilder builder = new StringBuilder();
            builder.append("lorsanix=yes");
            builder.append("&platform_cd=" + platFormCd);
            builder.append("&platform_ver=" + CMinkUtils.getReleaseVer());
            builder.append("&sw_name=" + bundleId);
            builder.append("&is_special=n");
            params.setMidasParams(builder.toString());
            CMinkConnection conn = new CMinkConnection(mContext);
            conn.setMinkParamsData(params);
            ret = conn.sendData();
            SAXHelper saxhelper = null;
            try {
                saxhelper = new SAXHelper();
                saxhelper.parseContent(ret);
                String version_info = saxhelper.hashMap.get("app_version");
                String url = saxhelper.hashMap.get("url");
                String force_update_yn = saxhelper.hashMap.get("force_update_yn");

                sendCallback(MSG_RESULT_VERSION, new String[]{version_info, url, force_update_yn});

            } catch (Exception e) {
                sendCallback(MSG_RESULT_END);
            } finally {
                saxhelper.hashMap = null;
            }
        } catch (CMinkException e) {
            sendCallback(MSG_RESULT_END);
        }
        return ret;
    }

    private String requestPing() {
        String ret = "";
        try {
            // The certificate from SecurityUtils.getCert is only written to the log.
            String strCert = SecurityUtils.getCert(mContext);

            CMinkLogMan.WriteT("ping cert :: " + strCert);

            // Stored user id and password are cleared, and classID switches to lorsanixService
            // with connect parameter -1. setReturnXml(false) is set because the reply is checked
            // as plain text by serverErrorCode.
            GlobalCommonData.instance().setUserID("");
            GlobalCommonData.instance().setUserPW("");

            GlobalCommonData.instance().setClassID("lorsanixService");
            CMinkParams params = GlobalCommonData.instance().getConnectParam(mContext, -1);
            params.setMidasParams("lorsanix=yes&classname=com.lanratra.mink.connector.login.Ping&methodname=ping");
            params.setReturnXml(false);
            CMinkConnection conn = new CMinkConnection(mContext);
            conn.setMinkParamsData(params);
            String res = conn.sendData();


            // A server error has already been reported through finishListener, so the method
            // returns early without sending MSG_RESULT_RESPONSE_PING.
            if (!serverErrorCode(res))
                return "";

            sendCallback(MSG_RESULT_RESPONSE_PING);

        } catch (CMinkException e) {
            ret += "ping result Server Connect Fail :: " + e.getMessage();
            CMinkLogMan.WriteT("ping result Server Connect Fail :: " + e.getMessage());

            // -9999 is below -302, so a failed connection shows its message and closes the app
            // just like a server error.
            finishListener(-9999, e.getMessage());
        }
        return ret;
    }
}
