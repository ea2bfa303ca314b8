/*
 * Connects commands from scripts in the CEditWnd window to device features and to a remote
 * connector server. runMink picks a handler by command name. Most handlers start an activity with
 * the form id and params as extras. That screen's reply comes back through onActivityResult, which
 * splits a "control|value" result, stores the value as _MOBILE_ item data on the shared window and
 * fires an event on the named control 100 ms later. The static currentActivity and pWnd are bound
 * by setupMink, initSession, updateMinkConfig or attachWindow, and the handlers and server calls
 * depend on that having happened. The server calls fill connection parameters from the
 * GlobalCommonData singleton and parse XML replies, and checkVersion hands update prompts to
 * updateHandler.
 */
package com.calralix.core.jcore.mink;

import app.dialog2.MessageUtil;
import app.mink.ErrorDialogTask;
import app.mink.GpsHelper;
import app.mink.VersionCheckTask;
import app.mink.WindowDataListener;
import tasks.EditWndTask;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.ext.SdkExtensions;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.CMinkConfig;
import com.dalvevan.GlobalCommonData;
import com.dalvevan.IMinkDefine;
import com.dalvevan.action.CMinkBarcodeCreator;
import com.dalvevan.action.CMinkCamera;
import com.dalvevan.action.CMinkCommonUtil;
import com.dalvevan.action.CMinkContacts;
import com.dalvevan.action.CMinkDeviceInfo;
import com.dalvevan.action.CMinkDocDownload;
import com.dalvevan.action.CDorveDex;
import com.dalvevan.action.CMinkExplorer;
import com.dalvevan.action.CMinkFile;
import com.dalvevan.action.CMinkGallery;
import com.dalvevan.action.CMinkGps;
import com.dalvevan.action.CMinkImageView;
import com.dalvevan.action.CMinkPlayerVideo;
import com.dalvevan.action.CMinkShare;
import com.dalvevan.action.CMinkSms;
import com.dalvevan.action.CMinkUploadFile;
import com.dalvevan.action.CMinkVideo;
import com.dalvevan.action.CMinkVideoRecord;
import com.dalvevan.comm.CGlobalCookie;
import com.dalvevan.comm.CMinkUtils;
import com.dalvevan.contacts.util.AsyncContactSaveDB;
import com.dalvevan.download.CDownload;
import com.dalvevan.exception.CMinkException;
import com.dalvevan.file.FileInfo;
import kr.co.lorsanix.fcm.FCMManager;
import com.dalvevan.listener.IAlarmListener;
import com.dalvevan.request.CMinkConnection;
import com.dalvevan.request.CMinkParams;
import com.dalvevan.sign.CSignResourceData;
import com.dalvevan.sign.SignActivity;
import com.dalvevan.uploader.CFileManagerDefine;
import com.dalvevan.xml.SAXHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.LorsaNixActivityImpl;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.core.util.VData;
import com.calralix.ext.app.LorsaNixFragmentActivity;
import com.calralix.ext.app.mink.MiCMinkUploadFile;
import com.calralix.viewer.R;

import java.util.ArrayList;

import kr.co.lorsanix.alarm.AlarmMgr;

public class MinkConnect {
    /**
     * Set outright only by setupMink, and by updateMinkConfig, initSession and attachWindow only
     * while still null. The server calls, updateHandler, handleAlarm and handleFileList use this
     * field rather than the activity passed to each handler.
     */
    static Activity currentActivity;
    /**
     * Window that receives results: onActivityResult and postResult store _MOBILE_ data in it and
     * look up controls by name, and the docview and watermark handlers read its coreView. While it
     * is null, runMink returns "" at once.
     */
    public static CEditWnd pWnd;
    /**
     * Replaced on every setupMink, initSession and initWithContext call, so cleanup releases only
     * the most recent instance.
     */
    static LorsanixSessionManager minkHelper;
    /**
     * Sent as platform_cd by checkVersion. setPlatformId replaces this default and must run before
     * that call to take effect.
     */
    public static String platformId = "2000012";
    /**
     * Created by the first beep and kept for the rest of the process. soundId is the beep sample
     * loaded into this pool.
     */
    private static SoundPool soundPool;
    private static int soundId;

    /**
     * Message codes shared by checkVersion, which posts them, and updateHandler, which handles
     * them. CDownload is given the same handler, so these must not equal
     * CDownload.DIALOG_CANCEL_AND_EXIT or any other code it posts.
     */
    private static int updateWithFilesWhat = 1999;
    private static int updateWithUrlWhat = 2999;
    private static int googleInstallFailWhat = 10000;
    private static int localFileDownloadErrorWhat = 10001;
    /**
     * Form id of the pending system photo picker request. The picker returns no form id of its
     * own, so handleAlbum and handleAlbum2 store it here, and onActivityResult puts it in front of
     * the picked paths and then resets it to empty.
     */
    static String galleryFormId = "";

    // Handles APK update prompts and download errors posted by the version check.
    static Handler updateHandler = new Handler() {
		// In files mode obj is {appVersion, filePath} and the base url is the stored APK download
		// url. In url mode obj is the full url. In both modes an arg1 of 1 marks a forced update,
		// as set from force_update_yn Y.
		public void handleMessage(Message msg) {
			if (msg.what == updateWithFilesWhat) {
				String[] filePaths = (String[]) msg.obj;
				String appVersionCode = filePaths[0];
				String filePath = filePaths[1];
				boolean mandatory = msg.arg1 == 1;
				String downloadUrl = GlobalCommonData.instance()
						.getApkDownLoadUrl();
				CDownload downLoad = new CDownload(currentActivity,
						updateHandler, getDownloadResources(), downloadUrl);
				// CDownload receives updateHandler, so its own error and cancel-and-exit messages
				// come back into this same method.
				downLoad.checkUpdateApk(appVersionCode, filePath, mandatory);

			} else if (msg.what == updateWithUrlWhat) {
				String downloadUrl = msg.obj.toString();
				boolean mandatory = msg.arg1 == 1;
				CDownload downLoad = new CDownload(currentActivity,
						updateHandler, getDownloadResources());
				downLoad.checkUpdateApk(downloadUrl, mandatory);
			} else if (msg.what == googleInstallFailWhat) {
				try {
					D.w("=========================== google정책위반으로 apk을 설치할수 없습니다.===============================");
				} catch (Exception e) {
					CMinkLogMan.WriteT("error DOWNLOAD_COMPLETE :: "
							+ e.toString());
				}
			} else if (msg.what == localFileDownloadErrorWhat) {
				// Reads resources through currentActivity, so a bound activity is needed; the
				// toast is shown for 3000 ms.
				String errorMsg = currentActivity.getResources().getString(
						R.string.local_file_download_error);
				MessageUtil.showToastWithContext(currentActivity, errorMsg, 3000);
			} else if (msg.what == CDownload.DIALOG_CANCEL_AND_EXIT) {
				// The exit goes through ExitTask, so the window's onExit runs in onPostExecute
				// after an empty background step.
				ExitTask exitT = new ExitTask("");
				exitT.execute("");
			}
		}
	};

    public static String handleAlarm(Activity currentActivity, String params, String formId) {
        try {
            String[] patStore = params.split("\\|", -1);
            if ("set".equalsIgnoreCase(patStore[0])) {
                AlarmMgr.addAlarm(MinkConnect.currentActivity, patStore[1], patStore[2], patStore[3], patStore[4], patStore[5], patStore[6], patStore[7]);
            } else if ("remove".equalsIgnoreCase(patStore[0])) {
                AlarmMgr.removeAlarm(MinkConnect.currentActivity, Integer.parseInt(patStore[1].trim()));
            } else if ("on".equalsIgnoreCase(patStore[0])) {
                AlarmMgr.onAlarm(MinkConnect.currentActivity, Integer.parseInt(patStore[1].trim()));
            } else if ("off".equalsIgnoreCase(patStore[0])) {
                AlarmMgr.offAlarm(MinkConnect.currentActivity, Integer.parseInt(patStore[1].trim()));
            } else if ("init".equalsIgnoreCase(patStore[0])) {
                GlobalCommonData.instance().setAlarmListener(new IAlarmListener() {
                    public void alarm(String alarmId) {
                        CEditWnd.RunNotify("alarmcall://id=" + alarmId);
                    }
                });
            }
            return "";
        } catch (Exception e) {
            D.err(e);
        }
        return "";
    }

    /**
     * Devices with no phone radio get "" and nothing starts. With a "|", the second field is
     * called directly with ACTION_CALL; without one, the whole param string opens the dialer as
     * the number. Any exception while starting is swallowed, so the caller always gets "".
     */
    private static String handleCall(Activity currentActivity, String params, String formId) {

        try {

            TelephonyManager manager = (TelephonyManager) currentActivity.getSystemService(Context.TELEPHONY_SERVICE);


            if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                return "";

            String arr[] = params.split("\\|");
            Intent it;

            if (arr.length > 1) {
                it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + arr[1]));
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + params));
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            currentActivity.startActivity(it);
        } catch (Exception e) {
        }
        return "";

    }


	/**
	 * The camera screen replies later through onActivityResult under MINK_CAMERA, which fires
	 * event 0x80 on the named control.
	 */
	private static String handleCamera(Activity currentActivity,
			String strParams, String formId) {
        Intent it = new Intent(currentActivity, CMinkCamera.class);
		it.putExtra("formid", formId);
		it.putExtra("params", strParams);
		currentActivity.startActivityForResult(it, IMinkDefine.MINK_CAMERA);
        Log.w("lorsanix", "mink Camera");
		return "";
	}

	/**
	 * Fragment-based activities get the CBarcodeCreator screen and others CMinkBarcodeCreator;
	 * both reply under MINK_CREATE_BARCODE.
	 */
	private static String handleBarcodeCreate(Activity currentActivity,
			String strParams, String formId) {
		Intent it;
        if (currentActivity instanceof LorsaNixFragmentActivity) {
			it = new Intent(currentActivity, CBarcodeCreator.class);
		} else {
			it = new Intent(currentActivity, CMinkBarcodeCreator.class);
		}
		it.putExtra("formid", formId);
		it.putExtra("params", strParams);
		currentActivity.startActivityForResult(it, IMinkDefine.MINK_CREATE_BARCODE);
		return "";
	}

	/**
	 * read opens the contact picker, which replies under MINK_CONTACT. save passes everything
	 * after the first "|" to saveContact, e.g. "save|A|B" passes "A|B". readall saves all contacts
	 * to a database in the background and reports to the window through WindowDataListener.
	 * runMink checks permission group 2 before this runs.
	 */
	private static String handleContacts(Activity currentActivity, String params, String formId) {
		String[] paramsArr = params.split("\\|");
		if (paramsArr.length > 0) {
			if (paramsArr[0].equalsIgnoreCase("read")) {
				Intent i = new Intent(currentActivity, CMinkContacts.class);
                i.putExtra("formid", formId);
				currentActivity.startActivityForResult(i, IMinkDefine.MINK_CONTACT);
			} else if (paramsArr[0].equalsIgnoreCase("save")) {
				String arg = "";
				int tmpIdx = params.indexOf("|");
				if (params.length() > tmpIdx) {
					arg = params.substring(tmpIdx + 1);
				}
				CMinkContacts.saveContact(currentActivity, arg);
			}else if(paramsArr[0].equalsIgnoreCase("readall")){
				WindowDataListener asyncTask = new WindowDataListener(pWnd, formId);
				new AsyncContactSaveDB(currentActivity, asyncTask).execute(
						"save_db");
			}
		}
		return "";
	}



    /**
     * Hands the params to the activity's RunCustom and returns its value. An activity of another
     * type fails the cast, and the caught exception leaves "".
     */
    public static String handleCustom(Activity currentActivity, String params, String formId) {
        String value = "";
        try {
            LorsaNixActivityImpl activity = (LorsaNixActivityImpl) currentActivity;
            value = activity.RunCustom(params, formId);
        } catch (Exception e) {
            D.err(e);
        }
        return value;
    }

    /**
     * The device info screen replies under MINK_DEVICE_INFO, which fires event 0x7B on the named
     * control.
     */
    public static String handleDeviceInfo(Activity currentActivity,String params, String formId)
	{
        Intent it = new Intent(currentActivity, CMinkDeviceInfo.class);
		it.putExtra("formid", formId);
        currentActivity.startActivityForResult(it, IMinkDefine.MINK_DEVICE_INFO);
		return "";
	}

	/**
	 * The viewer receives its layout and resource ids, the watermark text and width from the
	 * window's core view, and two parts of the connector url from getDomainMore and getSvcName. It
	 * is started without a request code, so no result comes back to a form.
	 */
	private static String handleDocView(Activity currentActivity, String params, String formId) {

		try{
			Intent it = new Intent(currentActivity, CDorveDex.class);
			it.putExtra("params", params);
			it.putExtra("resources", getDocViewResources());
			it.putExtra("resourcesmore", getDocViewStyleable());
			it.putExtra("watermarkParams", pWnd.coreView.waterMarkText);
			it.putExtra("fSize", pWnd.coreView.watermarkWidth + "");

			it.putExtra("domainmore", getDomainMore());
			it.putExtra("svcname", getSvcName());
            Log.w("lorsanix", "mink DocView " + params);
            currentActivity.startActivity(it);
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Runs the download task directly; nothing is reported back to a form.
	 */
	private static String handleDocDownload(Activity currentActivity, String params, String formId) {
		final CMinkDocDownload docDownloader = new CMinkDocDownload(currentActivity);
		docDownloader.setParams(params);
		docDownloader.execute();
		return "";
	}

	/**
	 * The explorer screen builds its UI from the ids in getExplorerResources, and the chosen entry
	 * returns under MINK_EXPLORER.
	 */
	public static String handleExplorer(Activity currentActivity, String params, String formId) {
        Intent it = new Intent(currentActivity, CMinkExplorer.class);
        it.putExtra("formid", formId);
		it.putExtra("resources", getExplorerResources());
        currentActivity.startActivityForResult(it, IMinkDefine.MINK_EXPLORER);
		return "";
	}

	/**
	 * Params are "a|b". If b is "inside", a is a class of this app started for result with request
	 * code 9999, and b goes along as params. Otherwise a is a package and b an activity in it,
	 * launched as a launcher main activity with no result. With no "|" the catch leaves value
	 * empty, so the second branch is taken.
	 */
	public static String handleExternal(Activity currentActivity,
			String strParams, String formId) {
		String value = "";
		String className = "";
		try {
			String array[] = strParams.split("\\|");
			className = array[0];
			value = array[1];

		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent it = null;
		try {
			if (value.equals("inside")) {
                Log.w("lorsanix", "className :" + className);
                Log.w("lorsanix", "value :" + value);
				it = new Intent().setClassName(currentActivity, className);
				it.putExtra("formid", formId);
				it.putExtra("params", value);
				currentActivity.startActivityForResult(it, 9999);
			} else {
                Log.w("lorsanix", "className : " + className);
                Log.w("lorsanix", "value : " + value);
				ComponentName cn = new ComponentName(className, value);
				it = new Intent(Intent.ACTION_MAIN);
				it.addCategory(Intent.CATEGORY_LAUNCHER);
				it.setComponent(cn);
				currentActivity.startActivity(it);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

    /**
     * Returns entries as "|"-joined records of "type^path^name^modified", with type D for a
     * directory and F for a file, e.g. "D^/x/docs^docs^<time>|F^/x/a.txt^a.txt^<time>". A null or
     * empty list and any exception both give "".
     */
    public static String handleFileList(Activity currentActivity,
                                        String strParams, String formId) {
        try {
            String sRet = "";
            strParams = CProfile.SetPath(strParams);
            ArrayList<FileInfo> fileinfoArry = CMinkFile.getFileList(MinkConnect.currentActivity, strParams);

            if (fileinfoArry != null && fileinfoArry.size() > 0) {
                for (int i = 0; i < fileinfoArry.size(); i++) {
                    FileInfo fileInfo = fileinfoArry.get(i);

                    if (i != 0) sRet += "|";

                    sRet += (fileInfo.getIsDir() ? "D" : "F") + "^"
                            + fileInfo.getFilePath() + "^"
                            + fileInfo.getDisplayName() + "^"
                            + fileInfo.getModifyDt();
                }
            }
            return sRet;
        } catch (Exception ex) {
            D.err(ex);
        }

        return "";
    }

	/**
	 * START begins sending locations to the form through GpsHelper and STOP ends that, both
	 * returning "". Any other param returns one location as text. On a CMinkException the reply is
	 * "[code] message", the same shape requestMink returns.
	 */
	private static String handleGps(Activity currentActivity, String params, String formId) {
		String value = "";

		if (params.equalsIgnoreCase("START")) {
			GpsHelper.sendLocation(currentActivity, formId);
		} else if (params.equalsIgnoreCase("STOP")) {
			GpsHelper.stopGps();
		} else {
			try {
				value = CMinkGps.getLocation(currentActivity);
                Log.w("lorsanix", "mink GPS");
			} catch (CMinkException e) {
				long errorCode = e.getCode();
				String eMessage = e.getMessage();
				Log.e("MinkError", "Error Code : " + errorCode);
				Log.e("MinkError", "Error Msg  : " + eMessage);
				value = "[" + errorCode + "] " + eMessage;
			}
		}
		return value;
	}

	/**
	 * Opens the system photo picker when available, otherwise the built-in gallery.
	 * Params: path | multi | max select count.
	 */
	private static String handleAlbum(Activity currentActivity, String strParams, String formId) {
		// Defaults are a single pick and at most 10 images when multi; a third field that is not a
		// number leaves 10.
		int maxCount = 10;
		boolean multi = false;

		try {
			String[] params = strParams.split("\\|");
			strParams = params[0];
			// multi is set only when the second field contains "multi" in any case, e.g.
			// "/path|Multi|5" gives multi with a maximum of 5.
			multi = params.length > 1 && params[1].toLowerCase().contains("multi");
			try {
				if (params.length > 2) {
					maxCount = Integer.parseInt(params[2]);
				}
			} catch (Exception e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The system picker gets no path, only the maximum count, so the path field is not used on
		// this branch.
		if (isGalleryPickerAvailable()) {
			Intent it = new Intent(MediaStore.ACTION_PICK_IMAGES);
			try {
				galleryFormId = formId;
				if (multi) {
					it.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxCount);
				}
				currentActivity.startActivityForResult(it, IMinkDefine.MINK_GALLERY);
			} catch (ActivityNotFoundException ignore) {
			}
			return "";
		}

		Intent it = new Intent(currentActivity, CMinkGallery.class);
		// On API 28 and up the MBLorsaNixGallery screen is used even for single picks, and it is
		// still flagged multi=1.
		if (multi || Build.VERSION.SDK_INT >= 28) {
			it = new Intent(currentActivity, MBLorsaNixGallery.class);
			// strParams was already cut to its first field, so the trim applies only when that
			// field itself holds "multi" past index 1, e.g. "/p/multi" has index 3 and becomes
			// "/p".
			int multiIndex = strParams.toLowerCase().indexOf("multi");
			it.putExtra("multi", "1");

			if (multiIndex > 1) {
				strParams = strParams.substring(0, multiIndex - 1);
			}
		}

		it.putExtra("formid", formId);
		it.putExtra("params", strParams);
		currentActivity.startActivityForResult(it, IMinkDefine.MINK_GALLERY);
		Log.w("lorsanix", "mink Gallery");
		return "";
	}

	/**
	 * Same as handleAlbum on the system picker branch. The fallback keeps the whole param string,
	 * so "multi" is searched in all of it, e.g. "/p|multi" finds index 3 and is cut to "/p". This
	 * fallback also sends newone=1.
	 */
	private static String handleAlbum2(Activity currentActivity, String strParams, String formId) {
		if (isGalleryPickerAvailable()) {
			int maxCount = 10;
			boolean multi = false;

			try {
				String[] params = strParams.split("\\|");
				strParams = params[0];
				multi = params.length > 1 && params[1].toLowerCase().contains("multi");
				try {
					if (params.length > 2) {
						maxCount = Integer.parseInt(params[2]);
					}
				} catch (Exception e) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Intent it = new Intent(MediaStore.ACTION_PICK_IMAGES);
			try {
				galleryFormId = formId;
				if (multi) {
					it.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxCount);
				}
				currentActivity.startActivityForResult(it, IMinkDefine.MINK_GALLERY);
			} catch (ActivityNotFoundException ignore) {
			}
			return "";
		}

		Intent it = new Intent(currentActivity, CMinkGallery.class);
		if (strParams.toLowerCase().contains("multi") || Build.VERSION.SDK_INT >= 28) {
			it = new Intent(currentActivity, MBLorsaNixGallery.class);
			int multiIndex = strParams.toLowerCase().indexOf("multi");
			it.putExtra("multi", "1");
			it.putExtra("newone", "1");

			if (multiIndex > 1) {
				strParams = strParams.substring(0, multiIndex - 1);
			}
		}

		it.putExtra("formid", formId);
		it.putExtra("params", strParams);
		currentActivity.startActivityForResult(it, IMinkDefine.MINK_GALLERY);
		Log.w("lorsanix", "mink Gallery");
		return "";
	}

	/**
	 * Starts the viewer without a result; any failure is caught and "" returned.
	 */
	public static String handleImageView(Activity currentActivity, String strParams, String formId) {
		try {
			String imagePath = CProfile.SetPath(strParams);
			Intent it = new Intent(currentActivity, CMinkImageView.class);
			it.putExtra("imagepath", imagePath);
			currentActivity.startActivity(it);
		} catch (Exception e) {
			D.err(e);
		}
		return "";
	}

	/**
	 * Only "ON" in any case keeps the screen on; null or any other value clears the flag.
	 */
	public static String handleKeepScreen(Activity currentActivity, String strParams, String formId) {
		if (strParams != null && strParams.equalsIgnoreCase("ON")) {
			currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		return "";
	}

	/**
	 * Failures to start the player are swallowed, and no result comes back.
	 */
	private static String handleStreaming(Activity currentActivity, String strParams, String formId) {
		try {
			Intent it = new Intent(currentActivity, CMinkPlayerVideo.class);
			it.putExtra("params", strParams);
			it.putExtra("resources", getVideoResources());
			currentActivity.startActivity(it);
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Params starting with "qr" in any case choose ZxingActivity and all others ZBarActivity. Both
	 * reply under MINK_SCAN. runMink checks permission group 1 before this runs.
	 */
	private static String handleScan(Activity currentActivity, String strParams, String formId) {
		Intent it = new Intent(currentActivity, ZBarActivity.class);
		if (strParams.toLowerCase().startsWith("qr")) {
			it = new Intent(currentActivity, ZxingActivity.class);
		}
		it.putExtra("formid", formId);
		it.putExtra("params", strParams);
		currentActivity.startActivityForResult(it, IMinkDefine.MINK_SCAN);
		Log.w("lorsanix", "mink Scan");
		return "";
	}

	/**
	 * Params: to(^ separated) | cc | bcc | subject | body
	 */
	public static String handleMail(Activity currentActivity, String strParams, String formId) {
		try {
			String[] params = strParams.split("\\|");
			// "^" and "," both separate recipients, so "a^b,c" gives three entries.
			String[] to = params[0].replaceAll("\\^", ",").split(",");
			Intent it = new Intent(Intent.ACTION_SEND);
			it.putExtra(Intent.EXTRA_EMAIL, to);
			if (params.length > 1) {
				String[] cc = params[1].split("\\^");
				if (cc.length > 0) {
					it.putExtra(Intent.EXTRA_CC, cc);
				}
			}
			if (params.length > 2) {
				String[] bcc = params[2].split("\\^");
				if (bcc.length > 0) {
					it.putExtra(Intent.EXTRA_BCC, bcc);
				}
			}
			if (params.length > 3) {
				// The MIME type is set only when a subject field exists, so with fewer than four
				// fields the intent carries no type.
				it.setType("text/html");
				it.putExtra(Intent.EXTRA_SUBJECT, params[3]);
			}
			if (params.length > 4) {
				it.putExtra(Intent.EXTRA_TEXT, params[4]);
			}
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			currentActivity.startActivity(it);
			return "";
		} catch (Exception e) {
			D.err(e);
			return "";
		}
	}

	/**
	 * Returns "true" once the count is set, and "false" when the params are not an integer or
	 * setBadge throws.
	 */
	public static String handleBadge(Activity currentActivity, String strParams, String formId) {
		try {
			FCMManager.setBadge(currentActivity, Integer.parseInt(strParams));
			return "true";
		} catch (Exception e) {
			D.err(e);
			return "false";
		}
	}

	/**
	 * The share screen is started without a request code, so nothing returns to onActivityResult.
	 */
	private static String handleShare(Activity currentActivity, String strParams, String formId) {
		try {
			Intent it = new Intent(currentActivity, CMinkShare.class);
			it.putExtra("formid", formId);
			it.putExtra("params", strParams);
			currentActivity.startActivity(it);
		} catch (Exception e) {
			D.err(e);
		}
		return "";
	}

	/**
	 * Dispatches a mink command to its handler.
	 */
	public static String runMink(String command, String params, String formId) {
		// Every handler needs the window's activity, so with no window or no activity every
		// command returns "" and nothing runs.
		CEditWnd wnd = MinkConnect.pWnd;
		if (wnd == null) {
			return "";
		}
		Activity activity = wnd.getJContext().getActivity();
		if (activity == null) {
			return "";
		}
		if (MinkConnect.pWnd == null) {
			return "";
		}
		// Names are compared ignoring case in this fixed order, and the first match returns. An
		// unknown command returns "". The permission-gated commands return "false" when
		// SystemUtil.checkPermission fails.
		if (command.equalsIgnoreCase("Camera")) {
			return handleCamera(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Album")) {
			return handleAlbum(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Album2")) {
			return handleAlbum2(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Docview")) {
			return handleDocView(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Call")) {
			return handleCall(activity, params, formId);
		}
		if (command.equalsIgnoreCase("SMS")) {
			return handleSms(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Streaming")) {
			return handleStreaming(activity, params, formId);
		}
		if (command.equalsIgnoreCase("GPS")) {
			return handleGps(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Codescan")) {
			if (!SystemUtil.checkPermission(activity, 1)) {
				return "false";
			}
			return handleScan(activity, params, formId);
		}
		if (command.equalsIgnoreCase("FileUpload")) {
			return handleFileUpload(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Version")) {
			return handleVersion(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Web")) {
			return handleWeb(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Sign")) {
			return handleSign(activity, params, formId);
		}
		if (command.equalsIgnoreCase("External")) {
			return handleExternal(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Custom")) {
			return handleCustom(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Util")) {
			return handleUtil(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Sound")) {
			return handleSound(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Share")) {
			return handleShare(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Docdownload")) {
			return handleDocDownload(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Codemake")) {
			return handleBarcodeCreate(activity, params, formId);
		}
		if (command.equalsIgnoreCase("T")) {
			return handleT(activity, params, formId);
		}
		if (command.equalsIgnoreCase("DeviceInfo")) {
			return handleDeviceInfo(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Gallery")) {
			return handleGallery(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Contacts")) {
			if (!SystemUtil.checkPermission(activity, 2)) {
				return "false";
			}
			return handleContacts(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Videorecord")) {
			return handleVideoRecord(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Video")) {
			return handleVideo(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Explorer")) {
			return handleExplorer(activity, params, formId);
		}
		if (command.equalsIgnoreCase("badge")) {
			return handleBadge(activity, params, formId);
		}
		if (command.equalsIgnoreCase("Mail")) {
			return handleMail(activity, params, formId);
		}
		// The delete result is turned into text by the string concatenation.
		if (command.equalsIgnoreCase("FileDel")) {
			return "" + SystemUtil.deleteDirAll(CProfile.SetPath(params));
		}
		if (command.equalsIgnoreCase("WaterMark")) {
			return handleWaterMark(activity, params, formId);
		}
		if (command.equalsIgnoreCase("keepscreen")) {
			return handleKeepScreen(activity, params, formId);
		}
		if (command.equalsIgnoreCase("clipcopy")) {
			return copyToClipboard(activity, params);
		}
		if (command.equalsIgnoreCase("secure")) {
			return setSecureFlag(activity, params);
		}
		if (command.equalsIgnoreCase("alarm")) {
			return handleAlarm(activity, params, formId);
		}
		if (command.equalsIgnoreCase("filelist")) {
			return handleFileList(activity, params, formId);
		}
		if (command.equalsIgnoreCase("imageview")) {
			return handleImageView(activity, params, formId);
		}
		return "";
	}

	/**
	 * "add|path" or "remove|path" adds one image to the media gallery or removes it; with a single
	 * field nothing happens.
	 */
	public static String handleGallery(Activity currentActivity, String strParams, String formId) {
		String[] params = strParams.split("\\|");
		if (params.length > 1) {
			if (params[0].equalsIgnoreCase("add")) {
				SystemUtil.AddImageToGallery(
						CProfile.SetPath(params[1]),
						currentActivity);
			} else if (params[0].equalsIgnoreCase("remove")) {
				SystemUtil.RemoveImageToGallery(new String[]{CProfile.SetPath(params[1])}, currentActivity);
			}
		}
		return "";
	}

	/**
	 * String ids for the texts the upload screen shows in its dialogs.
	 */
	private static CFileManagerDefine.FileUploadDialog buildUploadDialog() {
		CFileManagerDefine.FileUploadDialog dialog = new CFileManagerDefine.FileUploadDialog();
		dialog.setLocal_ok(R.string.local_ok);
		dialog.setLocal_file_upload(R.string.local_file_upload);
		dialog.setLocal_file_upload_complete(R.string.local_file_upload_complete);
		dialog.setLocal_file_not_exist(R.string.local_file_not_exist);
		return dialog;
	}

	/**
	 * Needs at least "url|file". Three fields add the third as params, and four also add a dialog
	 * value, both using the MiCMinkUploadFile screen. Two fields, or five and more, use
	 * CMinkUploadFile with only url and path. A literal backslash-n is removed from the url and
	 * path before trimming. The result comes back under MINK_UPLOAD, which fires event 0x82.
	 */
	private static String handleFileUpload(Activity currentActivity, String strParams, String formId) {
		String[] params = strParams.split("\\|");
		if (params.length < 2)
			return "";
		Intent it;
		if (params.length == 3) {
			it = new Intent(currentActivity, MiCMinkUploadFile.class);
			String fileDeleteYn = CProfile.SetPath(params[2]);
			it.putExtra("params", fileDeleteYn);
		} else if (params.length == 4) {
			it = new Intent(currentActivity, MiCMinkUploadFile.class);
			String fileDeleteYn = CProfile.SetPath(params[2]);
			it.putExtra("params", fileDeleteYn);

			String dialog = CProfile.SetPath(params[3]);
			it.putExtra("dialog", dialog);
		} else {
			it = new Intent(currentActivity, CMinkUploadFile.class);
		}
		it.putExtra("formid", formId);
		it.putExtra("serverurl", params[0].replaceAll("\\\\n", "").trim());
		it.putExtra("filepath", CProfile.SetPath(params[1].replaceAll("\\\\n", "").trim()));
		it.putExtra("dialog_resources", buildUploadDialog());
		currentActivity.startActivityForResult(it, IMinkDefine.MINK_UPLOAD);
		// Zero for both animation ids starts the upload screen with no transition.
		currentActivity.overridePendingTransition(0, 0);
        Log.w("lorsanix", "mink Upload " + strParams);

		return "";
	}


	/**
	 * Only "ip" is handled. A second field containing "true" in any case, as in "ip|true", passes
	 * true to getLocalIpAddress. Null, empty or unknown commands give "".
	 */
	public static String handleUtil(Activity currentActivity, String strParams,
			String formId) {
		String value = "";

		try {
			if (strParams == null || strParams.isEmpty())
				return "";

			String[] params = strParams.split("\\|");
			if (params.length < 1)
				return "";

			if (params[0].equalsIgnoreCase("ip")) {
				value = CMinkUtils.getLocalIpAddress((params.length > 1 && params[1]
						.toLowerCase().indexOf("true") > -1));
			}
		} catch (Exception ex) {
			D.err(ex);
		}
		return value;
	}

	/***
	 * @brief 버전을 체크하여 정보를 반환한다
	 */
	private static String handleVersion(Activity currentActivity,
			String strParams, String formId) {
		// The reply always starts with "android ", e.g. "android 1.2.3". If the package is not
		// found, nothing follows the prefix.
		String value = "";

		try {
			PackageInfo pi = currentActivity.getPackageManager()
					.getPackageInfo(currentActivity.getPackageName(), 0);
			value = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return "android " + value;
	}

	/**
	 * Starts the video screen with request code 1001, the same number onActivityResult checks for
	 * gallery picker replies.
	 */
	public static String handleVideo(Activity currentActivity, String params, String formId) {
		Intent it = new Intent(currentActivity, CMinkVideo.class);
        it.putExtra("formid", formId);
        currentActivity.startActivityForResult(it, 1001);

		return "";
	}

	/**
	 * The recording screen replies under MINK_VIDEO_RECORD, which fires event 0x80 on the named
	 * control.
	 */
	public static String handleVideoRecord(Activity currentActivity, String strParams, String formId) {
		Intent it = new Intent(currentActivity, CMinkVideoRecord.class);
        it.putExtra("formid", formId);
        currentActivity.startActivityForResult(it, IMinkDefine.MINK_VIDEO_RECORD);
		return "";
	}

	/**
	 * Returns "true" once the core view accepts the data, and "false" on any exception, including
	 * a null pWnd.
	 */
	public static String handleWaterMark(Activity currentActivity, String strParams, String formId) {
		String value = "";
		try {
			pWnd.coreView.SetWaterMarkData(strParams);
			value = "true";
		} catch (Exception ex) {
			D.err(ex);
			value = "false";
		}
		return value;
	}

	/**
	 * Opens the param as a URI in whatever app handles ACTION_VIEW. The reply is "android "
	 * whether or not that succeeds.
	 */
	private static String handleWeb(Activity currentActivity, String strParams,
			String formId) {
		String value = "";
		try {
			Intent it = new Intent(Intent.ACTION_VIEW,
					Uri.parse(strParams));
			currentActivity.startActivity(it);
		} catch (Exception ex) {
			D.err(ex);
		}
		return "android " + value;
	}

	/**
	 * Default labels come from string resources. Fields 3 through 9 of the split params override
	 * them in order: cancel, save, reset, main title, subtitle, long-sign message, short-sign
	 * message. Fields 0 to 2 are not read here. For example, with five fields only cancel and save
	 * change.
	 */
	private static CSignResourceData buildSignResources(String[] params) {
		CSignResourceData data = new CSignResourceData();
		data.setInit(false);
		data.setLayout(R.layout.sign_layout);
		data.setSignatureView(R.id.sign_usersign);
		data.setBtnCancel(R.id.btn_cancel);
		data.setBtnReset(R.id.btn_clear);
		data.setBtnSave(R.id.btn_ok);
		data.setTxtMainTitle(R.id.txtMainTitle);
		data.setTxtSubTitle(R.id.txtSubTitle);
		data.setFileFolder("sign");
		data.setStrBtnCancel(MessageUtil.getResourceString(R.string.idDialogBtnCancle));
		data.setStrBtnSave(MessageUtil.getResourceString(R.string.sign_save));
		data.setStrBtnReset(MessageUtil.getResourceString(R.string.sign_re));
		data.setStrMainTitle(MessageUtil.getResourceString(R.string.sign_title));
		data.setStrSubTitle(MessageUtil.getResourceString(R.string.sign_confirm));
		data.setStrAlertSignLongMsg(MessageUtil.getResourceString(R.string.sign_long));
		data.setStrAlertSignShortMsg(MessageUtil
				.getResourceString(R.string.sign_short));
		try {
			if (params != null) {
				if (params.length > 3) {
					data.setStrBtnCancel(params[3]);
				}
				if (params.length > 4) {
					data.setStrBtnSave(params[4]);
				}
				if (params.length > 5) {
					data.setStrBtnReset(params[5]);
				}
				if (params.length > 6) {
					data.setStrMainTitle(params[6]);
				}
				if (params.length > 7) {
					data.setStrSubTitle(params[7]);
				}
				if (params.length > 8) {
					data.setStrAlertSignLongMsg(params[8]);
				}
				if (params.length > 9) {
					data.setStrAlertSignShortMsg(params[9]);
				}
			}
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * Null params skip every override; the full param string also goes along as params.
	 */
	public static String handleSign(Activity currentActivity, String strParams, String formId) {
		String[] params = strParams != null ? strParams.split("\\|") : null;
		Intent it = new Intent(currentActivity, SignActivity.class);
		it.putExtra("sign_resources", buildSignResources(params));
		it.putExtra("formid", formId);
		it.putExtra("params", strParams);
		currentActivity.startActivityForResult(it, IMinkDefine.MINK_SIGN);
		return "";
	}

	/**
	 * The SMS screen is started without a request code, so nothing returns to a form.
	 */
	private static String handleSms(Activity currentActivity, String strParams, String formId) {
		Intent it = new Intent(currentActivity, CMinkSms.class);
		it.putExtra("formid", formId);
		it.putExtra("params", strParams);
		currentActivity.startActivity(it);
		return "";
	}

	/**
	 * Only an empty param or "beep" plays a sound, and any other value does nothing.
	 */
	public static String handleSound(Activity currentActivity, String strParams, String formId) {
		if (strParams.isEmpty() || strParams.equalsIgnoreCase("beep")) {
			try {
				int retry = 0;
				if (soundPool == null) {
					// Allows up to 5 streams on the music stream. The sample is loaded once, and
					// later beeps reuse it.
					soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
					soundId = soundPool.load(currentActivity, R.raw.beep, 1);
				}
				// play() returns 0 until the sample has finished loading
				while (soundPool.play(soundId, 1.0F, 1.0F, 1, 0, 1.0F) == 0 && retry < 1000) {
					// The wait is capped at 1000 tries of 10 ms, about 10 s, and it blocks the
					// calling thread.
					retry++;
					SystemClock.sleep(10);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Runs EditWndTask on the shared window; the params are not used.
	 */
	public static String handleT(Activity currentActivity, String strParams, String formId) {
		new EditWndTask(pWnd).execute(new String[0]);
		return "";
	}

	private static int[] getDocViewStyleable() {
		return R.styleable.Document_View_Gallay_Back;
	}

	/**
	 * A plain int array carries no names, so the receiver can tell these ids apart only by
	 * position. Keep the order when editing.
	 */
	private static int[] getDocViewResources() {

		return new int[] { R.layout.document_view, R.id.document_imageview,
				R.id.document_gallery, R.id.document_progress_txt,
				R.id.document_progress, R.id.document_page_layout,
				R.id.document_page_info, R.id.document_btn_prev,
				R.id.document_btn_next, R.id.document_btn_image_fit,

				R.drawable.prev_on, R.drawable.prev_off, R.drawable.next_on,
				R.drawable.next_off, R.drawable.ic_fit_wh,
				R.drawable.ic_fit_width, R.drawable.ic_fit_height,
				R.drawable.docviewempty_thumbs,
				R.styleable.Document_View_Gallay_Back_android_galleryItemBackground,
				R.string.app_name, R.string.local_setwidth,
				R.string.local_setheight, R.string.local_settotal,
				R.string.local_requestpage, R.string.local_requestpage_doing,
				R.string.local_img_convert, R.string.local_totalpage,
				R.string.local_recvpage, R.string.local_make_gallery,
				R.string.local_aftertime_requestpage, R.string.local_complete,
				R.string.local_fail_msg, R.string.local_ok,
				R.string.local_cancel, R.string.local_passwordtitle,
				R.string.local_passworddesc };
	}

	private static String getDomainMore() {
		String tmp = "";
		String minkUrl = GlobalCommonData.instance().getMinkConnectorUrl();
		if (minkUrl != null) {
			try {
				String[] val = minkUrl.split("/");
				tmp = val[3];
			} catch (Exception e) {
				CMinkLogMan.WriteT(" getDomainMore() error :: " + e.toString());
			}
		}
		return tmp;
	}

	/**
	 * The order of these ids matters to CDownload for the same reason as in getDocViewResources.
	 */
	private static int[] getDownloadResources() {
		return new int[] { R.string.local_launcher_apkdown_msg,
				R.string.local_ok, R.string.local_cancel,
				R.string.local_file_download_error, R.string.local_downloade };
	}

	private static int[] getExplorerResources() {
		return new int[] { R.layout.explorer, R.layout.explorer_row,
				R.id.list, R.id.path, R.id.button_ok,
				R.id.button_alphabetically, R.id.button_lastDateModified,
				R.id.rowtext, R.id.chk, R.id.img,

				R.drawable.explorer_icon_file, R.drawable.explorer_icon_fold,
				R.drawable.explorer_check_dn, R.drawable.explorer_check_up };
	}

	private static int[] getVideoResources() {
		return new int[] { R.layout.player_video, R.id.surface_view,
				R.string.local_movie, R.string.local_movie_loading_wait,
				R.string.local_movie_play_fail, };
	}

	/**
	 * Returns the stored gcm_regid only when the pushable setting is on, and "" otherwise.
	 */
	private static String getPushRegId() {
		String regId = "";
		CMinkConfig config = new CMinkConfig(currentActivity);

		if (config.getIsConfigValue("pushable")) {
			regId = config.getConfigValue("gcm_regid");
		}
		CMinkLogMan.WriteT("getPushRegID() 프리퍼런스 파일에서 읽은 푸시 ID :: " + regId);
		return regId;
	}

	/**
	 * Returns the fifth part, "svc" in the getDomainMore example, and falls back to "minkSvc" when
	 * the url is too short.
	 */
	private static String getSvcName() {
		String tmp = "minkSvc";
		String minkUrl = GlobalCommonData.instance().getMinkConnectorUrl();
		if (minkUrl != null) {
			try {
				String[] val = minkUrl.split("/");
				tmp = val[4];
			} catch (Exception e) {
				CMinkLogMan.WriteT(" getSvcName() error :: " + e.toString());
			}
		}
		return tmp;
	}

	/**
	 * Releases the session manager, stops GPS and deletes temp files. All three steps share one
	 * try, so a failure silently skips the steps after it.
	 */
	public static void cleanup() {
		try {
			if (minkHelper != null) {
				minkHelper.release();
			}

			GpsHelper.stopGps();
			CMinkCommonUtil.deleteTempFile();
		} catch (Exception ex) {
		}
	}

    /**
     * Sends a registration request with connect param type 2: model, OS release as type, app name,
     * gcm push type and key, and the package name, while phone is always empty. The reply is only
     * parsed and logged.
     */
    public static void requestDeviceRegistration() {
        try {
            GlobalCommonData.instance().setClassID("minkService");
            CMinkParams params = GlobalCommonData.instance().getConnectParam(currentActivity, 2);

		String model = CMinkUtils.getDeviceModel();
		String phone = CMinkUtils.getReleaseVer();
		String appName = MyBuilderCoreView.appName;
		String pushType = "gcm";
		String pushKey = getPushRegId();
		// Takes the package name from CEditWnd.thisWnd rather than from currentActivity.
		String pkgnm = "&bundleId="+ CEditWnd.thisWnd.getJContext().getActivity().getPackageName();
		String strParams = "lorsanix=yes&model=" + model + "&phone=" + "" + "&type=" + phone
				+ "&appName=" + appName + "&pushType=" + pushType + "&pushKey=" + pushKey + pkgnm;
		params.setMidasParams(strParams);

            CMinkConnection conn = new CMinkConnection(currentActivity);
            conn.setMinkParamsData(params);
            String result = conn.sendData();
            SAXHelper saxHelper = null;
            try {
                saxHelper = new SAXHelper();
                saxHelper.parseContent(result);
                CMinkLogMan.WriteT("device reg:: " + saxHelper.hashMap.get("RETURN") + " count ::" + saxHelper.hashMap.size());
            } catch (Exception e) {
                CMinkLogMan.WriteT("device reg error :: " + e.toString());
            } finally {
                saxHelper.hashMap = null;
            }
        } catch (CMinkException e) {
            CMinkLogMan.WriteT("requesetLicense error :: " + e.toString());
        }
    }

	/**
	 * Asks the server for the license with connect param type 1. A RETURN value that
	 * CMinkUtils.isBoolean accepts marks the user as licensed. A parse error whose message
	 * contains -302 marks the user unlicensed. One containing -306 returns "-306|" plus the local
	 * invalid-license text. Every other outcome returns "".
	 */
	public static String requestLicense() {
		String strResult = "";
		try {
			GlobalCommonData.instance().setClassID("minkService");
			CMinkParams params = GlobalCommonData.instance().getConnectParam(currentActivity, 1);
			String strParams = "lorsanix=yes&dummy=dumy_pw";
			params.setMidasParams(strParams);

			CMinkConnection conn = new CMinkConnection(currentActivity);
			conn.setMinkParamsData(params);
			String result = conn.sendData();
			SAXHelper saxHelper = null;
			try {
				saxHelper = new SAXHelper();
				saxHelper.parseContent(result);
				String retVal = saxHelper.hashMap.get("RETURN");
				if (CMinkUtils.isBoolean(retVal)) {
					GlobalCommonData.instance().setUserLicense(true);
				}
				CMinkLogMan.WriteT("licence info:: " + retVal + " count ::" + saxHelper.hashMap.size());
			} catch (Exception e) {
				CMinkLogMan.WriteT("licence info error :: " + e.getMessage());
				String errMsg = e.getMessage();
				if(errMsg != null && errMsg.length() > 0){
					if(errMsg.contains("-302")){
						GlobalCommonData.instance().setUserLicense(false);
					} else if(errMsg.contains("-306")){
						strResult = "-306" + "|" + currentActivity.getString(R.string.local_invalid_license);
					}
				}
			} finally {
				saxHelper.hashMap = null;
			}
		} catch (CMinkException e) {
			CMinkLogMan.WriteT("requesetLicense error :: " + e.toString());
		}
		return strResult;
	}

    /**
     * Sends platform id, OS release and app name with connect param type 3, then reads
     * app_version, file_path, url and force_update_yn from the XML reply. When isUpDateDo says an
     * update is due, a non-empty url posts updateWithUrlWhat; otherwise the version and file path
     * post updateWithFilesWhat. force_update_yn Y sets arg1 to 1. The returned text is the version
     * label followed by the version or the error message.
     */
    public static String checkVersion() {
        String strValue = "";
        try {
            String appName = MyBuilderCoreView.appName;
            GlobalCommonData.instance().setClassID("minkService");

            // Reads pWnd.coreView, so a window must be bound first, as attachWindow does before
            // calling here.
            GlobalCommonData.instance().setPlatformCd(pWnd.coreView.platformCode);
            GlobalCommonData.instance().setVersionNm(pWnd.coreView.appVersion);


            CMinkParams params = GlobalCommonData.instance().getConnectParam(
                    currentActivity, 3);
            CMinkLogMan.WriteT("다운로드 요청한 패키지 이름 :: " + appName);
            String strParams = "lorsanix=yes";
            String platform_cd = "&platform_cd=" + platformId;
            String platform_ver = "&platform_ver=" + CMinkUtils.getReleaseVer();
            String sw_name = "&sw_name=" + appName;
            String is_special = "&is_special=n";

            strParams = strParams + platform_cd + platform_ver + sw_name
                    + is_special;

            params.setMidasParams(strParams);

            CMinkConnection conn = new CMinkConnection(currentActivity);
            conn.setMinkParamsData(params);

            String result = conn.sendData();

            SAXHelper saxHelper = null;
            try {
                saxHelper = new SAXHelper();
                saxHelper.parseContent(result);
                String appVersionCode = saxHelper.hashMap.get("app_version");
                String filePath = saxHelper.hashMap.get("file_path");
                String downloadUrl = saxHelper.hashMap.get("url");
                String updateMode = saxHelper.hashMap.get("force_update_yn");

                CMinkLogMan.WriteT("app_version :: " + saxHelper.hashMap.get("app_version"));
                CMinkLogMan.WriteT("manifest info:: " + saxHelper.hashMap.get("manifest"));
                CMinkLogMan.WriteT("file_path info:: " + saxHelper.hashMap.get("file_path"));
                CMinkLogMan.WriteT("app_id:: " + saxHelper.hashMap.get("app_id"));
                CMinkLogMan.WriteT("version_no:: " + saxHelper.hashMap.get("version_no"));
                CMinkLogMan.WriteT("version_nm:: " + saxHelper.hashMap.get("version_nm"));
                CMinkLogMan.WriteT("url:: " + saxHelper.hashMap.get("url"));


                if (CMinkUtils.isUpDateDo(currentActivity, saxHelper.hashMap.get("app_version"))) {
                    if (!TextUtils.isEmpty(downloadUrl))
                    {
                        CMinkLogMan.WriteT("url exist :: " + downloadUrl);

                        //사용자에게 업데이트 여부 받기 위해 메시지 발생하기
                        Message msg = new Message();
                        msg.what = updateWithUrlWhat;
                        msg.obj = downloadUrl;
                        if (updateMode != null && updateMode.equalsIgnoreCase("Y"))
                            msg.arg1 = 1;
                        else
                            msg.arg1 = 0;
                        // The handler was created on the thread that first loaded this class, so
                        // the prompt runs on that thread's looper, not on the caller's thread.
                        updateHandler.sendMessage(msg);
                    } else {
                        CMinkLogMan.WriteT("url no exist");
                        GlobalCommonData.instance().setApkName(appName);
                        String paramsval = appVersionCode;
                        String[] filePaths = {paramsval, filePath};
                        Message upmessage = new Message();
                        upmessage.what = updateWithFilesWhat;
                        upmessage.obj = filePaths;
                        if (updateMode != null && updateMode.equalsIgnoreCase("Y"))
                            upmessage.arg1 = 1;
                        else
                            upmessage.arg1 = 0;
                        updateHandler.sendMessage(upmessage);
                    }
                }
                strValue = "버전정보 :: " + appVersionCode;
            } catch (Exception e) {
                strValue = "버전정보 :: " + e.getMessage();
                CMinkLogMan.WriteT("버전정보 error :: " + e.toString());
            } finally {
                saxHelper.hashMap = null;
            }
        } catch (CMinkException e) {
            strValue = "버전정보 Server Connect Fail :: " + e.getMessage();
            CMinkLogMan.WriteT("버전정보 error :: " + e.getMessage());
        }
        return strValue;
    }

    /**
     * True on API 33 and up, and on API 30 to 32 when the R extension version is at least 2, where
     * the system photo picker exists.
     */
    private static boolean isGalleryPickerAvailable() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return true;
		}

		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2;
	}

	/**
	 * Does nothing when skipMink is TRUE. Binds the window and its activity, creates a new session
	 * manager, and copies credentials, header and both urls into GlobalCommonData before starting
	 * VersionCheckTask. pWnd is set even when the activity is null, but the rest is then skipped.
	 * The activity must be a FragmentActivity, or the cast throws.
	 */
	public static void setupMink(CEditWnd wnd, String strxml) {
		if ("TRUE".equalsIgnoreCase(MyBuilderCoreView.skipMink)) {
			return;
		}
		currentActivity = wnd.getJContext().getActivity();
		MinkConnect.pWnd = wnd;

		if (currentActivity == null) {
			return;
		}

		minkHelper = new LorsanixSessionManager(currentActivity);
		GlobalCommonData.instance().setUserID(CEditWnd.deviceCode);
		GlobalCommonData.instance().setUserPW(CEditWnd.deviceSecret);
		GlobalCommonData.instance().setHttpheader(CEditWnd.httpHeader);
		GlobalCommonData.instance().setMinkConnectorUrl(wnd.getCoreView().getMink_url());
		GlobalCommonData.instance().setApkDownLoadUrl(wnd.getCoreView().getUpdate_url());
		GlobalCommonData.instance().setApkDownDialogStyle(0);
		GlobalCommonData.instance().setGCMListener(MyBuilderCoreView.gcmListener);

		new VersionCheckTask((FragmentActivity) currentActivity).execute(new String[0]);

		String userID = GlobalCommonData.instance().getUserID();
		boolean hasSession = userID != null && !userID.isEmpty();
		// The session time is set only when a non-empty user id matches deviceCode, ignoring case.
		if (hasSession && GlobalCommonData.instance().getUserID().equalsIgnoreCase(CEditWnd.deviceCode)) {
            wnd.SetSessionTime();
		}
	}

	/**
	 * Refreshes the mink connector and download urls from the core view.
	 * @param wnd
	 */
	public static void updateMinkConfig(CEditWnd wnd){
		// Binds the window only while no activity is bound, so an earlier window stays bound here.
		// The urls are refreshed either way.
		if(currentActivity == null) {
			currentActivity = wnd.getJContext().getActivity();
			MinkConnect.pWnd = wnd;
		}
		GlobalCommonData.instance().setMinkConnectorUrl(wnd.getCoreView().getMink_url());
		GlobalCommonData.instance().setApkDownLoadUrl(wnd.getCoreView().getUpdate_url());
		GlobalCommonData.instance().setApkDownDialogStyle(0);
	}

    /**
     * Only replies starting with "[error]" in any case can fail. The first 8 characters are cut,
     * which is the prefix plus one more. If over 19 characters remain, the first 4 are read as a
     * code, and codes below -302 mean not ok. For example "[error] -305 ..." gives false, while
     * -302 or an unparsable code gives true. Null, empty or short replies count as ok.
     */
    private static boolean isServerOk(String result) {
        if (result != null && result.length() > 0) {
            if (result.toLowerCase().startsWith("[error]")) {
                result = result.substring(8);
                if (result.length() > 19) {
                    String errorCode = result.substring(0, 4);
                    try {
                        int code = Integer.parseInt(errorCode);
                        if (code < -302) {
                            return false;
                        }
                    } catch (Exception e) {
                        CMinkLogMan.WriteE(-3434, "server error code :: "
                                + e.toString());
                    }
                }
            }
        }
        return true;
    }


	/**
	 * Creates a session manager without binding any window or activity.
	 */
	public static void initWithContext(Context context) {
		minkHelper = new LorsanixSessionManager(context);
	}

	public static void setPlatformId(String pf) {
		platformId = pf;
	}

	public static String getCookie() {
		return CGlobalCookie.getCookie();
	}

	/**
	 * A blank key returns the whole cookie string. Otherwise the first ";"-part containing key=
	 * gives what follows it, e.g. key "sid" on "a=1; sid=xy" gives "xy". The match is by
	 * substring, so key "id" also matches "sid=xy". No match gives "".
	 */
	public static String getCookieValue(String sKey) {
		String ret = CGlobalCookie.getCookie();
		if (sKey.trim().length() < 1) {
			return ret;
		} else {
			String[] m_keyArr = ret.split(";");
			try {
				for (String tmp : m_keyArr) {
					int tmpIdx = tmp.indexOf(sKey + "=");
					if (tmpIdx >= 0) {
						return tmp.substring(tmpIdx + sKey.length() + 1,
								tmp.length());
					}
				}
			} catch (Exception e) {
				D.err(e);
			}
		}
		return "";
	}

	/**
	 * Builds the request from device code and secret, app key and secret, package, language and
	 * the window's platform and version. It waits for the reply and returns it raw. A
	 * CMinkException becomes "[code] message", and the elapsed milliseconds are logged.
	 */
	public static String requestMink(CEditWnd wnd, String xmlPath,
			String strParams, String unitMode) {

		Activity ctx = wnd.getJContext().getActivity();
		if (ctx == null) {
			return "";
		}

		long start_time = System.currentTimeMillis();
		// For sending API return value
		String result = "";

		try {
			CMinkParams params = new CMinkParams();
			params.setUrl(xmlPath);
			params.setUserId(CEditWnd.deviceCode);
			params.setPassword(CEditWnd.deviceSecret);
			params.setUserno(CEditWnd.appKey);
			params.setGroupid(CEditWnd.appSecret);
			params.setClassId("lorsanixService");
			params.setRefId("1");
			params.setAutocommit("true");
			params.setTarget("midas");
			params.setUnitMode(unitMode);
			params.setMidasParams(strParams);
			params.setPackageNm(GlobalCommonData.instance().getAppId());
			params.setLanguage(GlobalCommonData.instance().getLanguage());
			params.setPlatformCd(wnd.coreView.platformCode);
			params.setVersionNm(wnd.coreView.appVersion);

			CMinkConnection connection = new CMinkConnection(ctx);
			connection.setMinkParams(params);
			result = connection.sendData();
		} catch (CMinkException e) {
			long errorCode = e.getCode();
			String msg = e.getMessage();
			Log.e("RequestMink MinkError", "Error Code : " + errorCode);
			Log.e("RequestMink MinkError", "Error Msg  : " + msg);
			D.err(e, "RequestMink MinkError : Error Code : " + errorCode
					+ "RequestMink MinkError : Error Msg  : " + msg);
			result = "[" + errorCode + "] " + msg;
		}
		Log.w("=====mb_req", "... " + (System.currentTimeMillis()
				- start_time));
		return result;
	}


	/**
	 * Only "true" in any case sets FLAG_SECURE, which keeps the window out of screenshots; any
	 * other value clears it. The reply is always "".
	 */
	public static String setSecureFlag(Activity currentActivity,	String strParams) {
		try {
			if (strParams.equalsIgnoreCase("true")) {
				currentActivity.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_SECURE);
			} else {
				currentActivity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_SECURE);
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}

	public static void stopLocationService() {
		GpsHelper.stopGps();
	}

    /**
     * Returns true at once when D.IsMink() is true. Otherwise it clears the stored user id and
     * password and sends a ping with 3000 ms connect and 5000 ms read timeouts, then judges the
     * reply with isServerOk. A connection failure leaves check true.
     */
    public static boolean pingServer(Activity ctx) {
        if (D.IsMink()) {
            return true;
        }

        boolean check = true;
        try {
            GlobalCommonData.instance().setUserID("");
            GlobalCommonData.instance().setUserPW("");
            GlobalCommonData.instance().setClassID("lorsanixService");
            CMinkParams params = GlobalCommonData.instance().getConnectParam(
                    currentActivity, -1);
            params.setMidasParams("lorsanix=yes&classname=com.lanratra.mink.connector.login.Ping&methodname=ping");
            params.setReturnXml(false);
            CMinkConfig config = new CMinkConfig(currentActivity);
            config.setConfigValue("connecttimeout", "3000");
            config.setConfigValue("readtimeout", "5000");
            CMinkConnection conn = new CMinkConnection(ctx);
            conn.setMinkParamsData(params);
            String result = conn.sendData();
            check = isServerOk(result);
        } catch (CMinkException e) {
            e.getMessage();
            CMinkLogMan.WriteT("ping result Server Connect Fail :: "
                    + e.getMessage());
        } finally {
            // Blanks both timeouts and restores the minkService class id on every path. The user
            // id and password cleared above stay empty.
            CMinkConfig config = new CMinkConfig(currentActivity);
            config.setConfigValue("connecttimeout", "");
            config.setConfigValue("readtimeout", "");
            GlobalCommonData.instance().setClassID("minkService");
        }
        return check;
    }

	/**
	 * Copies the text as a plain-text clip under a fixed label and returns "".
	 */
	public static String copyToClipboard(Activity currentActivity, String str) {
		ClipboardManager clipboard = (ClipboardManager) currentActivity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("lorsanix", str);
		clipboard.setPrimaryClip(clip);
		return "";
	}

	/**
	 * Like setupMink, but also sets user number, group id, platform and version, and starts
	 * ErrorDialogTask instead of the version check. The window is bound only while no activity is
	 * bound yet.
	 */
	public static void initSession(CEditWnd wnd) {
		if ("TRUE".equalsIgnoreCase(MyBuilderCoreView.skipMink)) {
			return;
		}
		if (currentActivity == null) {
			currentActivity = wnd.getJContext().getActivity();
			MinkConnect.pWnd = wnd;
		}
		if (currentActivity == null) {
			return;
		}

		minkHelper = new LorsanixSessionManager(currentActivity);

		GlobalCommonData.instance().setClassID("minkService");
		GlobalCommonData.instance().setUserID(CEditWnd.deviceCode);
		GlobalCommonData.instance().setUserPW(CEditWnd.deviceSecret);
		GlobalCommonData.instance().setHttpheader(CEditWnd.httpHeader);
		GlobalCommonData.instance().setUserno(CEditWnd.appKey);
		GlobalCommonData.instance().setGroupid(CEditWnd.appSecret);
		GlobalCommonData.instance().setGCMListener(MyBuilderCoreView.gcmListener);
		GlobalCommonData.instance().setPlatformCd(wnd.coreView.platformCode);
		GlobalCommonData.instance().setVersionNm(wnd.coreView.appVersion);

		new ErrorDialogTask((FragmentActivity) currentActivity).execute(new String[0]);

		String strTmp = GlobalCommonData.instance().getUserID();
	}

	/**
	 * Sets both the static header on CEditWnd, which setupMink and initSession copy later, and the
	 * value already in the shared data.
	 */
	public static void setHttpHeader(String header) {
		CEditWnd.httpHeader = header;
		GlobalCommonData.instance().setHttpheader(CEditWnd.httpHeader);
	}

	public static void setOsLanguage(Activity currentActivity) {
		String osLanguage = CMinkUtils.getLorsaNix_OS_Language(currentActivity);
		GlobalCommonData.instance().setLanguage(osLanguage);
	}

	/**
	 * Returns the file path of the picked image uri.
	 * @param uri
	 * @return
	 */
	public static String getPathFromUri(Uri uri) {
		// The id is the last ":"-part of the last path segment, e.g. "image:42" gives 42, which
		// then filters the query by _id.
		String lastPathAny = uri.getLastPathSegment();
		String[] pathSplitAt = lastPathAny.split(":");
		String path = pathSplitAt[pathSplitAt.length - 1];

		Cursor cursor = pWnd.getJContext()
				.getContext()
				.getContentResolver()
				.query(uri, new String[]{MediaStore.Images.Media.DATA}, "_id=" + path, null, null);

		String answer;
		// A cursor with no rows gives "".
		if (cursor.moveToFirst()) {
			answer = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		} else {
			answer = "";
		}
		return answer;
	}

	/**
	 * @brif 호출된 View의 Result(결과) 처리.
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static void onActivityResult(Activity currentActivity,
			int requestCode, int resultCode, Intent data) {
		// Each branch sets result, normally "control|value", and an event id. A cancelled reply or
		// an unknown request code leaves result empty, so nothing fires.
		String result = "";

		int eventId = 0;

		if (requestCode == 9999) {  // 외부 어플
			if (resultCode == Activity.RESULT_OK) {
				result = data.getStringExtra("result");
                Log.w("lorsanix", "mink result external");
				eventId = 0x0000071;
			}
		} else if (requestCode == 9100) {   // 외부 어플 결과의 extras 전달
			// These replies are not in control|value form. Every extra becomes key=value, joined
			// by "|", e.g. "a=1|b=2". The text is stored as _MOBILE_, and event 0xA997 runs on the
			// window itself.
			try{
				StringBuilder strParamSB = new StringBuilder();
				int i=0;
				Bundle reqInt = data.getExtras();
				if(reqInt != null) {
					for(String KEY : reqInt.keySet()) {
						if (i != 0) {
							strParamSB.append("|");
						}
						i++;
						strParamSB.append(KEY + "=" + reqInt.get(KEY));
						D.w("[" +KEY + "=" + reqInt.get(KEY) + "]");
					}
				}
				pWnd.AddItemData("_MOBILE_", new VData(strParamSB.toString()));
				pWnd.RunEvent(0xA997);
			}
			catch(Exception e) {
                Log.w("lorsanix", "v:16842788 result:");
				D.err(e);
			}

			return;
		} else if (requestCode == IMinkDefine.MINK_UPLOAD) {
			if (resultCode == Activity.RESULT_OK) {   //업로드 API
				result = data.getStringExtra("result");
				eventId = 0x0000082;
			}
		} else if (requestCode == IMinkDefine.MINK_SCAN) {
			if (resultCode == Activity.RESULT_OK) {   //스캔 API
				result = data.getStringExtra("result");
                Log.w("lorsanix", "mink result Scan");
				eventId = RunMacro.eventCodescan;
			}
		} else if (requestCode == IMinkDefine.MINK_CAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				result = data.getExtras().getString("result");
                Log.w("lorsanix", "mink result Camera");
				eventId = 0x0000080;
			}
		} else if (requestCode == 1001) {
			if (resultCode == Activity.RESULT_OK) {
				// System picker replies carry no result extra, so the paths are built from the
				// URIs and prefixed with the form id that handleAlbum saved.
				if (isGalleryPickerAvailable() && !data.hasExtra("result")) {
					result = galleryFormId + "|" + getResultFromIntent(data);
					galleryFormId = "";
				} else {
					result = data.getExtras().getString("result");
				}

                Log.w("lorsanix", "mink result Gallery");
				eventId = 0x0000080;
			}
		} else if (requestCode == IMinkDefine.MINK_SIGN) {
			if (resultCode == Activity.RESULT_OK) {
				result = data.getStringExtra("result");
                Log.w("lorsanix", "mink result SIGN");
				eventId = 0x0000087;
				pWnd.Invalidate();
			}
		} else if (requestCode == IMinkDefine.MINK_CONTACT) {
			if (resultCode == Activity.RESULT_OK) {
				result = data.getStringExtra("result");
				eventId = 0x9082;
			}
		} else if (requestCode == IMinkDefine.MINK_CREATE_BARCODE)
		{
			if (resultCode == Activity.RESULT_OK) {
				//Barcode
				result = data.getStringExtra("result");
				eventId = 0x9081;
			}
		} else if (requestCode == IMinkDefine.MINK_DEVICE_INFO) {
			if (resultCode == Activity.RESULT_OK) {
				result = data.getStringExtra("result");
				eventId = 0x007B;
			}
		} else if (requestCode == IMinkDefine.MINK_EXPLORER) {
			if (resultCode == Activity.RESULT_OK) {
				// Explorer
				result = data.getStringExtra("result");
				eventId = 0x9083;
			}
		}else if(requestCode == IMinkDefine.MINK_VIDEO_RECORD){
			// A cancelled recording returns here. Other branches leave result empty instead, and
			// the idx check below skips it.
			if (resultCode != Activity.RESULT_OK) {
				return;
			}

			result = data.getExtras().getString("result");
			Log.w("lorsanix", "mink result Camera");
			eventId = 0x0080;
		}

		final int tEventId = eventId;
		// The part before the first "|" names the control and the rest is the value, e.g.
		// "btnPhoto|/a/b.jpg" stores "/a/b.jpg" as _MOBILE_ and fires the event on btnPhoto. idx
		// must be above 0, so a result with an empty control name is ignored.
		int idx = result.indexOf("|");
		if (idx > 0) {
			String tmp = "";
			if (result.length() > idx) {
				tmp = result.substring(idx + 1);
			}
			try {
				pWnd.AddItemData("_MOBILE_", new VData(tmp));
				final String controlName = result.substring(0, idx);
				// The event fires 100 ms later on the calling thread's looper, after the data is
				// stored. The control is looked up again at that time, and nothing fires if it is
				// gone.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (pWnd.FindCtl(controlName) != null) {
							pWnd.FindCtl(controlName).fireEvent(tEventId);
						}
					}
				}, 100);
			} catch (Exception e) {
                Log.w("lorsanix", "v:" + tmp + " result:" + result);
				D.err(e);
			}
		}
	}

	/**
	 * Returns the file paths of the images picked with the system photo picker, separated by "|".
	 *
	 * @param data
	 * @return
	 */
	private static String getResultFromIntent(Intent data) {
		String result = "";
		try {
			// More than one clip item means a multi pick, and the paths are joined with "|".
			// Otherwise the single URI comes from getData.
			if (data.getClipData().getItemCount() > 1) {
				for (int i = 0; i < data.getClipData().getItemCount(); i++) {
					Uri uri = data.getClipData().getItemAt(i).getUri();
					// A persistable read grant keeps the URI readable after this result has been
					// handled.
					pWnd.getJContext()
							.getContext()
							.getContentResolver()
							.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

					result += (i > 0 ? "|" : "") + getPathFromUri(uri);
				}
			} else {
				Uri uri = data.getData();
				pWnd.getJContext()
						.getContext()
						.getContentResolver()
						.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

				result = getPathFromUri(uri);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses the same split, storage and delayed firing as onActivityResult, but always fires event
	 * 0x81, for callers that already hold a control|value string.
	 */
	public static void postResult(int requestCode, String result) {
		int idx = result.indexOf("|");
		if (idx > 0) {
			String tmp = "";
			if (result.length() > idx) {
				tmp = result.substring(idx + 1);
			}
			try {
				pWnd.AddItemData("_MOBILE_", new VData(tmp));
				final String controlName = result.substring(0, idx);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (pWnd.FindCtl(controlName) != null) {
							pWnd.FindCtl(controlName).fireEvent(0x0000081);
						}
					}
				}, 100);
			} catch (Exception e) {
                Log.w("lorsanix", "v:" + tmp + " result:" + result);
				D.err(e);
			}
		}
	}

	/**
	 * Does no background work, then calls exitApp in onPostExecute. If coreView.onExit throws, the
	 * activity of CEditWnd.thisWnd is finished instead.
	 */
	static class ExitTask extends AsyncTask<String, Integer, Void> {
		String argument = "";

		public ExitTask(String argument) {
			this.argument = argument;
		}

		protected Void runInBackground(String... params) {

			return null;
		}

		protected void onPostExecute(Void params) {
			exitApp(params);
		}

		@Override
		protected Void doInBackground(String... params) {
			return runInBackground(params);
		}

		protected void exitApp(Void result) {
			try {
				pWnd.coreView.onExit();
			} catch (Exception e) {
				try {
					CEditWnd.thisWnd.getJContext()
							.getActivity()
							.finish();
				} catch (Exception ex) {

				}
			}
		}

	}

	/**
	 * Copies CProfile.language into the shared data only when it is non-empty, so an empty setting
	 * keeps the previous language.
	 */
	public static void applyLanguage(){

		String language = CProfile.language;
		boolean flag =language.isEmpty();
		if(flag){

		}else{
			GlobalCommonData.instance().setLanguage(language);
		}

	}

	/**
	 * Binds the window only while no activity is bound, then runs checkVersion on the calling
	 * thread, which waits for the server reply.
	 */
	public static void attachWindow(CEditWnd wnd) {
		if(currentActivity == null) {
			currentActivity = wnd.getJContext().getActivity();
			MinkConnect.pWnd = wnd;
		}
		MinkConnect.checkVersion();
	}

}
