package com.calralix.core.jcore.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.dalvevan.CMinkConfig;
import com.google.firebase.iid.FirebaseInstanceId;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.ext.ui.MiProgressDialog;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * Device and system helpers shared by the window, the controls and the app shell.
 */
public class SystemUtil {

	/** Permissions asked for by requestAllPermission; the app's activity sets them. */
	public static String[] permissionList = {};

	static TextToSpeech tts;
	static Boolean tablet;

	public static void SetPermissionList(String[] list) {
		permissionList = list;
	}

	/**
	 * Asks for every permission of permissionList that is not granted yet.
	 */
	public static void requestAllPermission(Context context) {
		if (!(context instanceof Activity) || permissionList == null)
			return;
		Activity activity = (Activity) context;
		List<String> missing = new ArrayList<String>();
		for (String p : permissionList) {
			if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
				missing.add(p);
		}
		if (missing.size() > 0)
			activity.requestPermissions(missing.toArray(new String[missing.size()]), D.SYSTEM_REQUEST_ALL_PERMISSION);
	}

	/**
	 * 1: camera, 2: contacts. Asks for the permission when it is not granted and returns false then.
	 */
	public static boolean checkPermission(Activity activity, int type) {
		String[] perms;
		if (type == 1)
			perms = new String[] { Manifest.permission.CAMERA };
		else if (type == 2)
			perms = new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS };
		else
			return true;
		for (String p : perms) {
			if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				activity.requestPermissions(perms, D.SYSTEM_REQUEST_ALL_PERMISSION);
				return false;
			}
		}
		return true;
	}

	/**
	 * Makes a progress dialog for the window, not shown yet; owner names who opened it.
	 */
	public static MiProgressDialog showProgressDialog(CEditWnd wnd, String owner) {
		MiProgressDialog dialog = new MiProgressDialog(wnd.getJContext().getContext(), true);
		dialog.label = owner;
		dialog.setCancelable(false);
		return dialog;
	}

	public static boolean isTablet(Context context) {
		if (tablet == null) {
			int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			tablet = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		}
		return tablet;
	}

	/**
	 * Reads the platform "status_bar_height" dimen. Returns 0 when the resource id is not found.
	 */
	public static int GetStatusBarHeight(Activity act) {
		int result = 0;
		int resourceId = act.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
			result = act.getResources().getDimensionPixelSize(resourceId);
		return result;
	}

	public static String GetLocal() {
		Locale locale = Locale.getDefault();
		if (locale.getLanguage().equals("zh"))
			return locale.getLanguage() + "_" + locale.getCountry();
		return locale.getLanguage();
	}

	/** The push id kept in the config under gcm_regid. */
	public static String GetGCMRegistrarID(Context context) {
		String id = new CMinkConfig(context).getConfigValue("gcm_regid");
		return id == null ? "" : id;
	}

	/** Takes the current push token, keeps it under gcm_regid and returns it. */
	public static String registerToken(Context context, String senderId) {
		CMinkConfig config = new CMinkConfig(context);
		if (senderId != null && senderId.length() > 0)
			config.setConfigValue("gcm_senderid", senderId);
		String token = FirebaseInstanceId.getInstance().getToken();
		if (token != null && token.length() > 0)
			config.setConfigValue("gcm_regid", token);
		return GetGCMRegistrarID(context);
	}

	/**
	 * IMEI, IMSI, MAC address and Android id; a value the device does not give is "".
	 */
	public static String[] GetDeviceKeys(Context context) {
		String[] ret = { "", "", "", "" };
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				ret[0] = tm.getDeviceId();
			} catch (Exception e) {
			}
			try {
				ret[1] = tm.getSubscriberId();
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			ret[2] = info.getMacAddress();
		} catch (Exception e) {
		}
		try {
			ret[3] = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		for (int i = 0; i < ret.length; i++)
			if (ret[i] == null)
				ret[i] = "";
		return ret;
	}

	public static void CopyClipBoard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/**
	 * Speaks the text; a null text stops and releases the speech engine.
	 */
	public static void RunTTS(Context context, final String text) {
		if (text == null) {
			if (tts != null) {
				tts.stop();
				tts.shutdown();
				tts = null;
			}
			return;
		}
		if (tts == null) {
			tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS && tts != null)
						tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts");
				}
			});
		} else
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts");
	}

	public static boolean IsAppRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
		if (procs == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo p : procs) {
			if (p.processName.equals(context.getPackageName()))
				return true;
		}
		return false;
	}

	/** Makes the folders above the file path. */
	public static void MakeDirByPath(String path) {
		File parent = new File(path).getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
	}

	/** Deletes the file, or the folder with all it holds. */
	public static boolean deleteDirAll(String path) {
		return deleteAll(new File(path));
	}

	static boolean deleteAll(File file) {
		if (!file.exists())
			return false;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteAll(child);
		}
		return file.delete();
	}

	public static void AddImageToGallery(String path, Context context) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	public static void RemoveImageToGallery(String[] paths, Context context) {
		ContentResolver resolver = context.getContentResolver();
		for (String path : paths) {
			resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[] { path });
			new File(path).delete();
		}
	}

	/** The first address of the device that is not a loopback one. */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> addrs = intf.getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress addr = addrs.nextElement();
					if (addr.isLoopbackAddress())
						continue;
					boolean isIPv4 = addr instanceof Inet4Address;
					if (useIPv4 == isIPv4)
						return addr.getHostAddress();
				}
			}
		} catch (Exception e) {
			D.err(e);
		}
		return "";
	}

	/** The IPv4 address and the MAC address ("AA:BB:...") of the interface that holds it. */
	public static String[] getLocalIpAddress() {
		String[] ret = { "", "" };
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> addrs = intf.getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress addr = addrs.nextElement();
					if (addr.isLoopbackAddress() || !(addr instanceof Inet4Address))
						continue;
					ret[0] = addr.getHostAddress();
					byte[] mac = intf.getHardwareAddress();
					if (mac != null) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < mac.length; i++)
							sb.append(String.format(i == 0 ? "%02X" : ":%02X", mac[i]));
						ret[1] = sb.toString();
					}
					return ret;
				}
			}
		} catch (Exception e) {
			D.err(e);
		}
		return ret;
	}
}
