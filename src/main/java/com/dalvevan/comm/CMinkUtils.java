/*
 * Static Android helpers covering several areas: device identity (telephony ID, ANDROID_ID, or a
 * UUID kept in shared preferences), OS and app version strings, and a dotted-version comparison
 * that decides on updates. They also provide 3DES and AES encryption of strings and files with
 * Base64 wrapping, dialog theming driven by the "dialogstyle" config value, screen, tablet and
 * navigation-bar measurements, a great-circle destination point, and a binary search over a sorted
 * fixed-width text file. No instance state exists; the only shared state is the device_id
 * preferences file, written under the class lock. The static synchronized image methods use that
 * same class monitor. Most methods log or swallow exceptions and return "", null, false or 0
 * instead of throwing.
 */
package com.dalvevan.comm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.AuthDefine;
import com.dalvevan.CMinkConfig;
import com.dalvevan.gps.only.GeoPoint;
import com.minkutil.Base64;
import com.minkutil.encryption.Encryption3Des;
import com.minkutil.encryption.EncryptionAES128;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class CMinkUtils {
	/**
	 * Preference file and key under which getDeviceID stores the UUID string it generates, so
	 * later calls return the same value instead of deriving it again.
	 */
	protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";
	/**
	 * Tries the telephony device ID first; any exception is logged and treated as null. Null or
	 * empty falls back to ANDROID_ID, so the result can still be null if both sources fail.
	 * Nothing is persisted here.
	 */
	public static String getDeviceID_spc(Context ctx) {
		String uniqueId = null;
		try {
			uniqueId = ((TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			CMinkLogMan.WriteT("TelephonyManager...................");
		} catch (Exception ex) {
			CMinkLogMan.WriteE(-1, ex.getMessage());
			uniqueId = null;
		}
		if (uniqueId == null || uniqueId.length() == 0) {
			try {
				uniqueId = Settings.Secure.getString(ctx.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				CMinkLogMan.WriteT("Secure...................");
			} catch (Exception ex) {
				CMinkLogMan.WriteE(-1, ex.getMessage());
			}
		}
		return uniqueId;

	}
	/**
	 * Resolution order: apps whose package starts with the given prefix go straight to
	 * getDeviceID_spc. Otherwise, when PROPERTY_DEVICEID_TYPE is "IMEI", a non-empty telephony ID
	 * is returned. Every remaining case falls through to the stored UUID path below.
	 */
	public static String getDeviceID(Context ctx) {

		if (ctx.getPackageName().startsWith("com.example.terminal"))
		{
			

			return getDeviceID_spc(ctx);
		}

		if (AuthDefine.PROPERTY_DEVICEID_TYPE.equals("IMEI")) {
			String uniqueId = "";

			try {
				uniqueId = ((TelephonyManager) ctx
						.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				CMinkLogMan.WriteT("TelephonyManager...................");
			} catch (Exception ex) {
				CMinkLogMan.WriteE(-1, ex.getMessage());
				uniqueId = "";
			}

			if (uniqueId != null && !uniqueId.isEmpty()) {
				return uniqueId;
			} 
		}
		
		UUID uuid;
		// The class monitor makes read, generate and write one step, so two first-time callers in
		// this process cannot store different UUIDs. It is the same lock the static synchronized
		// methods use.
		synchronized (CMinkUtils.class) {
            final SharedPreferences prefs = ctx.getSharedPreferences( PREFS_FILE, 0);
            final String id = prefs.getString(PREFS_DEVICE_ID, null );
           
            // A stored value is parsed back; UUID.fromString throws IllegalArgumentException if
            // the stored text is not a UUID.
            if (id != null) {
                // Use the ids previously computed and stored in the prefs file
                uuid = UUID.fromString(id);

            } else {

                final String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

                // Use the Android ID unless it's broken, in which case fallback on deviceId,
                // unless it's not available, then fallback on a random number which we store
                // to a prefs file
                try {
                    // Any ANDROID_ID other than this one constant is hashed into a name-based
                    // UUID, so the same ANDROID_ID always yields the same UUID string. The
                    // constant itself is routed to the telephony ID, or to a random UUID when that
                    // is null.
                    if (!"9774d56d682e549c".equals(androidId)) {
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                    } else {
                        final String deviceId = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                        uuid = deviceId!=null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                    }
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this is wrapped as
                    // unchecked and callers need no throws clause.
                    throw new RuntimeException(e);
                }

                // Write the value out to the prefs file
                prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString() ).commit();
            }
        }

        return uuid.toString();
        
    
	}

	// 디바이스 고유번호
	public static String getIMEI(Context ctx) {
		String uniqueId = "";

		try {
			uniqueId = ((TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception ex) {
			CMinkLogMan.WriteE(-1, ex.getMessage());
			uniqueId = "";
		}

		return uniqueId;
	}

	// 디바이스 모델
	public static String getDeviceModel() {
		String uniqueId = "";
		try {
			uniqueId = android.os.Build.MODEL;
		} catch (Exception ex) {
			CMinkLogMan.WriteE(-1, ex.getMessage());
			uniqueId = "";
		}
		if (uniqueId == null || uniqueId == "") {
			uniqueId = "Android";
		}
		return uniqueId;
	}

	// 디바이스 시리얼넘버
	public static String getDeviceSerialNumber() {
		try {
			return (String) Build.class.getField("SERIAL").get(null);
		} catch (Exception ignored) {
			return "";
		}
	}

	// 디바이스 폰 넘버
	public static String getDevicePhoneNumber(Context ctx) {
		String uniqueId = "";
		try {
			uniqueId = ((TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE))
					.getLine1Number();
			if (uniqueId == null || uniqueId.length() == 0)
				uniqueId = getDeviceID(ctx);
		} catch (Exception ex) {
			CMinkLogMan.WriteE(-1, ex.getMessage());
		}
		return uniqueId;
	}

	/**
	 * Prefixes the release string, e.g. RELEASE "9" gives "Android 9".
	 */
	public static String getReleaseVer() {

		String ver = "";
		try {
			ver = "Android " + android.os.Build.VERSION.RELEASE;
		} catch (Exception ex) {
			CMinkLogMan.WriteE(-1, ex.getMessage());
			ver = "";
		}

		if (ver == null || ver == "") {
			ver = "Android";
		}

		return ver;
	}

	/**
	 * Returns the OS release string, the same value as getPlatformVersion, not the version of this
	 * app.
	 */
	public static String getAppVersion() {
		String ver = "";
		try {
			ver = Build.VERSION.RELEASE;
		} catch (Exception ex) {
			CMinkLogMan.WriteE(-1, ex.getMessage());
			ver = "";
		}
		return ver;
	}

	public static String getPlatformVersion() {
		String ver = "";
		try {
			ver = Build.VERSION.RELEASE;
		} catch (Exception ex) {
			CMinkLogMan.WriteE(-1, ex.getMessage());
			ver = "";
		}
		return ver;
	}

	/**
	 * Each pair becomes four fields, each ending in the 0x1E separator: key, value, "in",
	 * "String". For key {"a"} and value {"1"} the result is a␞1␞in␞String␞. The loop runs over
	 * value.length, so key must have at least that many entries.
	 */
	public static String MakeParmData(String[] key, String[] value) {
		String cr = String.format("%c", (Integer) 0x1E);

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length; i++) {
			sb.append(key[i]);
			sb.append(cr);
			sb.append(value[i]);
			sb.append(cr);
			sb.append("in");
			sb.append(cr);
			sb.append("String");
			sb.append(cr);
		}
		return sb.toString();
	}

	/**
	 * The package looked up is always the context's own; szPkg only completes the ComponentName
	 * and does not change which package is read. That is why isUpDateDo passes "". Returns null
	 * when the package is not found.
	 */
	public static String getDisplayAppVersion(Context context, String szPkg) {
		try {
			ComponentName comp = new ComponentName(context, szPkg);
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					comp.getPackageName(), 0);
			return pinfo.versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * True only for "ok" in any letter case; null or empty gives false.
	 */
	public static boolean isBoolean(String value) {
		boolean isValid = false;

		if (value != null && value.length() > 0) {
			value = value.toLowerCase();
			isValid = "ok".equals(value);
		}

		return isValid;
	}

	/**
	 * Empty gives false, and any character code outside 48..59 gives false. s must not be null.
	 */
	public static boolean isNumber(String s) {
		boolean isValidInteger = false;
		isValidInteger = s.equals("") ? false : true;
		for (int x = 0; x < s.length(); x++) {
			char c = s.charAt(x);
			if (!((c >= 48) && (c <= 59)))
				isValidInteger = false;
		}
		return isValidInteger;
	}

	/**
	 * Compares the server's dotted version with this app's versionName part by part. Returns true
	 * only when the server is newer. Example: server "1.2.10" against local "1.2.9" matches 1 and
	 * 2, then 10 > 9, giving true. Server "1.3" against "1.3.1" ends with all shared parts equal,
	 * giving false. Server "1.3.1" against "1.3" runs past the local parts with the server longer,
	 * giving true.
	 */
	public static boolean isUpDateDo(Context ctx, String strVer) {
		CMinkLogMan.WriteT("server ver:: " + strVer);
		CMinkLogMan.WriteT("current ver:: " + getDisplayAppVersion(ctx, ""));

		boolean isDoExe = false;

		if (strVer == null)
			return false;
		if (strVer.length() == 0)
			return false;

		String szServerVer = strVer;
		String szllsString = getDisplayAppVersion(ctx, "");

		String[] arraServerVer = szServerVer.split("\\.");
		if (arraServerVer != null && arraServerVer.length > 0) {
			String[] arralls = szllsString.split("\\.");
			if (arralls != null && arralls.length > 0) {

				int iServerVerLen = arraServerVer.length;
				// 최신버전 길이
				int iLocalVerLen = arralls.length;
				// 현재 버전 길이

				// 최신버전 길이만큼 비교할 데이타를 추출
				for (int i = 0; i < arraServerVer.length; i++) {
					// 현재버전 길이보다 이상일 경우 수행
					if (i > arralls.length - 1) {
						if (iServerVerLen > iLocalVerLen)
							isDoExe = true;
						break; // 현재버전에 업데이트할 버전 보다 길이만 길면 업데이트 함
					}

					String strServerVal = arraServerVer[i];
					String strLocalVal = arralls[i];

					// 현재버전 길이 와 최신버전 길이가 다를 경우 0으로 채운다.
					if (strServerVal.length() != strLocalVal.length()) {
						// Both parts are left-padded with '0' to eight characters. These padded
						// strings are what get logged and parsed; leading zeros do not change the
						// parsed value, e.g. "00000010" parses to 10.
						strServerVal = String.format("%8s", strServerVal).replace(' ', '0');
						strLocalVal = String.format("%8s", strLocalVal).replace(' ', '0');

						CMinkLogMan.WriteT("Add Zero ServerVersion -> " + strServerVal);
						CMinkLogMan.WriteT("Add Zero CurrentVersion -> " + strLocalVal);
					}
					// A part that fails isNumber stays -1, so "1a" against local "1" compares -1
					// with 1 and stops with no update.
					int istrServerVal = -1;
					int istrLocallVal = -1;
					if (isNumber(strServerVal))
						istrServerVal = Integer.parseInt(strServerVal);
					if (isNumber(strLocalVal))
						istrLocallVal = Integer.parseInt(strLocalVal);
					// Equal parts move on to the next position. The first larger server part means
					// update; the first smaller one stops with false.
					if (istrServerVal == istrLocallVal) {
						// 같을경우는 다음 넘버를 체크
						continue;
					} else if (istrServerVal > istrLocallVal) {

						isDoExe = true;
						break;
					} else {
						break;
					}

				}
			}
		}

		CMinkLogMan.WriteT("서버 버전 :: " + strVer + "  클라이언트 버전 ::"
				+ szllsString + " 비교값은 =  " + isDoExe);
		return isDoExe;
	}

	/**
	 * Right-pads to eight characters with '0', e.g. "12" becomes "12000000". Any spaces already in
	 * str also become '0', and longer strings are unchanged.
	 */
	public static String padRightZero(String str) {
		return String.format("%-8s", str).replace(' ', '0');

	}

	/**
	 * Default-charset bytes are 3DES-encrypted, then Base64-encoded. Any failure returns "", which
	 * callers cannot tell apart from an empty result.
	 */
	public static String encryptionEncoding3DES(String str) {
		try {
			byte[] plainTextByte = str.getBytes();
			byte[] secData = toEncoding(plainTextByte);
			String secStr = new String(Base64.encode(secData));
			return secStr;

		} catch (Exception e) {

		}

		return "";
	}

	/**
	 * Reverses encryptionEncoding3DES: Base64-decode, 3DES-decrypt, then build a default-charset
	 * string. Returns "" on any failure.
	 */
	public static String encryptionDecodingBy3DES(String str) {
		try {
			byte[] encryptect = Base64.decode(str.getBytes());
			byte[] canText = toDecoding(encryptect);
			return new String(canText);

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Thin wrappers; key and mode are entirely those of Encryption3Des.
	 */
	static byte[] toEncoding(byte[] original) throws Exception {
		return Encryption3Des.encrypt(original);
	}

	static byte[] toDecoding(byte[] encrypt) throws Exception {
		return Encryption3Des.decrypt(encrypt);
	}

	/**
	 * getApplicationInfo succeeding means installed, and NameNotFoundException means absent. A
	 * null or empty name gives false without any lookup.
	 */
	public static boolean isPackageInstalled(Context ctx, String packagename) {
		boolean ret = false;

		if (packagename != null && packagename.length() > 0) {
			PackageManager pm = ctx.getPackageManager();
			try {
				pm.getApplicationInfo(packagename,
						PackageManager.GET_META_DATA);
				ret = true;
				CMinkLogMan.WriteT(" PACKAGE 가 설치 되어 있습니다."
						+ packagename);
			} catch (android.content.pm.PackageManager.NameNotFoundException e) {
				ret = false;
				CMinkLogMan.WriteT(" PACKAGE 가 설치 되지 않았습니다." + e.toString());

			}
		}

		return ret;
	}

	/**
	 * Returns the first non-loopback address in enumeration order, which may be IPv4 or IPv6. With
	 * purevpnaddr, only interfaces whose whole name is "tun" plus one digit count: "tun0" matches,
	 * "tun10" does not. Returns "" when nothing qualifies or on exception.
	 */
	public static String getLocalIpAddress(boolean purevpnaddr) { 
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();

				// only tunnel interfaces are considered when a VPN address is wanted
				if (purevpnaddr) {
					if (!Pattern.matches("tun[0-9]", intf.getName()))
						continue;
				}

				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ex) {
			Log.e("IP Address", ex.toString());
		}
		return "";
	} 
	
	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270. A missing tag, an unreadable file and every
	 * other orientation value, including mirrored ones, give 0.
	 */
	public static synchronized int GetExifOrientation(String filepath)
	{
		int degree = 0;
		ExifInterface exif=null;
		try
		{
			exif = new ExifInterface(filepath);
		}
		catch (IOException ex)
		{
			Log.e("TAG", "cannot read exif");
			ex.printStackTrace();
		}
		if (exif != null)
		{
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1)
			{
				switch(orientation)
				{
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
			}
		}
		return degree;
	}

	/**
	 * Rotates about the centre. createBitmap with the matrix sizes the result to the rotated
	 * bounds, so 90 swaps width and height. When a new bitmap is produced the input is recycled,
	 * so callers must use only the returned reference. On OutOfMemoryError, a degree of 0, or null
	 * input, the input comes back unchanged.
	 */
	public static synchronized Bitmap GetRotatedBitmap(Bitmap orgBitmap, int degree)
	{
		if (degree != 0 && orgBitmap != null)
		{
			Matrix m = new Matrix();
			m.setRotate(degree, ((float) orgBitmap.getWidth()/2), ((float) orgBitmap.getHeight()/2));
			try
			{
				Bitmap resultBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, orgBitmap.getWidth(), orgBitmap.getHeight(), m, true);
				if (orgBitmap != resultBitmap)
				{
					orgBitmap.recycle();
					orgBitmap = resultBitmap;
				}
			}
			catch(OutOfMemoryError ex)
			{

			}
		}
		return orgBitmap;
	}
	//형식의 안드로이드 기본 테마를 가져온다. (Dialog...)
	public static int getResourceThemeStyle(Context ctx){
		return getResourceThemeStyle( ctx, false );
	}
	/**
	 * Reads "dialogstyle" from a fresh CMinkConfig on each call. "1" selects Holo dark and "2"
	 * Holo light; empty or any other value selects Theme_Dialog. With forAlertDialog the result is
	 * the small code 2, 3 or -1 instead of a style resource ID.
	 */
	public static int getResourceThemeStyle(Context ctx, boolean forAlertDialog){
		CMinkConfig config = new CMinkConfig(ctx);
		String theme = config.getConfigValue("dialogstyle");
		if (theme.equals("")==true){
			if (forAlertDialog)return -1;
			return android.R.style.Theme_Dialog;
		}else{
			if (theme.equals("1")){
				if (forAlertDialog)return 2; // AlertDialog holo dark theme
				return android.R.style.Theme_Holo_Dialog;
			}else if (theme.equals("2")){
				if (forAlertDialog)return 3; // AlertDialog holo light theme
				return android.R.style.Theme_Holo_Light_Dialog;
			}else{
				if (forAlertDialog)return -1;
				return android.R.style.Theme_Dialog;
			}
		}
	}
	public static void setDialogStyle(Context ctx, AlertDialog ad){
		setDialogStyle( ctx, ad, false);
	}
	/**
	 * Recolours the title divider, title text and, with isProgress, the progress drawable, all
	 * looked up by framework ID name. The dialog must already contain the title view, and the
	 * progress view when isProgress is true. Only the divider is allowed to be missing.
	 */
	public static void setDialogStyle(Context ctx, AlertDialog ad, boolean isProgress){
		CMinkConfig config = new CMinkConfig(ctx);
		String theme = config.getConfigValue("dialogstyle");
		//An empty value keeps the default style
		if (theme.equals("")==true)return;
		Resources resources = ctx.getResources();
		
		//backgroundcolor : #ffba00
		int resourceIdDivider = resources.getIdentifier("titleDivider", "id", "android");
		View viewDivider = ad.findViewById(resourceIdDivider);
		if (viewDivider != null)
			viewDivider.setBackgroundColor( Color.rgb(255, 186, 0) );
		
		//textcolor : #ffba00
		int resourceIdTitle = resources.getIdentifier("alertTitle", "id", "android");
		TextView tvTitle = (TextView)ad.findViewById(resourceIdTitle ); 
		tvTitle.setTextColor( Color.rgb(255, 186, 0) );
		
		if (isProgress){
			int resourceIdprogress = resources.getIdentifier("progress", "id", "android");
			ProgressBar progressBar = (ProgressBar)ad.findViewById(resourceIdprogress);
			Drawable dDoubleprogress = progressBar.getProgressDrawable();
			dDoubleprogress.setColorFilter( Color.rgb(255, 186, 0),PorterDuff.Mode.SRC_IN);
		}
	}
	/**
	 * Fourteen digits, year through second, in the default time zone and locale.
	 */
	public static String getCurrDateyyyyMMddHHmmss(){
		Date curdate = Calendar.getInstance().getTime();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return  df.format(curdate);
	}
	/**
	 * Despite the name, returns milliseconds since the epoch.
	 */
	public static long getCurrSecond(){
		return Calendar.getInstance().getTimeInMillis();
	}
	/**
	 * versionName of any installed package; "" when it is not installed.
	 */
	public static String getPackageVersion(Context ctx, String szPackage)
	{
		String ver = "";
		try {
			ver =ctx.getPackageManager().getPackageInfo(szPackage, 0).versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {}
		return ver;
	}
	/**
	 * Lists every launcher activity on the device and returns the first that belongs to this app's
	 * package; null if there is none.
	 */
	public static String getLauncherClassName(Context ctx)
	{
        PackageManager pm = ctx.getPackageManager();

        //create the intent with search parameters
        Intent intent = new Intent(Intent.ACTION_MAIN);

        intent.addCategory(Intent.CATEGORY_LAUNCHER);


        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);



        Iterator<ResolveInfo> it = apps.iterator();

        while(it.hasNext())
        {
            ResolveInfo lai = it.next();

            // get the pkgname
            String lpkgname = lai.activityInfo.applicationInfo.packageName;

            if(lpkgname.equalsIgnoreCase(ctx.getPackageName())) {

                String launcherActivityName = lai.activityInfo.name;

                return launcherActivityName;
            }
        }
        return null;
    }
	/**
	 * Only the language code is compared, so KOREA and KOREAN both mean "ko". For "zh", any
	 * country other than TW (e.g. zh_HK) gives "Chinese". zh_TW skips that branch and reaches
	 * "Chinese Traditional", whose language is also "zh". Every unlisted language falls back to
	 * "Korean".
	 */
	public static String getLorsaNix_OS_Language(Context ctx)
	{
		String langaugetype =ctx.getResources().getConfiguration().locale.getLanguage();

		if (langaugetype.equals(Locale.KOREA.getLanguage()) || langaugetype.equals(Locale.KOREAN.getLanguage()))
			return "Korean";
		else if (langaugetype.equals(Locale.JAPAN.getLanguage())|| langaugetype.equals(Locale.JAPANESE.getLanguage()))
			return "Japanese";
		else if (langaugetype.equals(Locale.ENGLISH.getLanguage()) || langaugetype.equals(Locale.CANADA.getLanguage())||
				langaugetype.equals(Locale.US.getLanguage())|| langaugetype.equals(Locale.UK.getLanguage()))
			return "English";
		else if((langaugetype.equals(Locale.CHINA.getLanguage()) || langaugetype.equals(Locale.CHINESE.getLanguage()) ||
				langaugetype.equals(Locale.SIMPLIFIED_CHINESE.getLanguage())) &&
				!ctx.getResources().getConfiguration().locale.getCountry().equals(Locale.TAIWAN.getCountry()))
			return "Chinese";
		else if (langaugetype.equals(Locale.TRADITIONAL_CHINESE.getLanguage())|| langaugetype.equals(Locale.TAIWAN.getLanguage()))
			return "Chinese Traditional";
		else
			return "Korean";
	}
	
	/**
	 * All three checks must pass. The cheap screen-size check runs first, so short-circuiting
	 * avoids spawning a process and creating a WebView on small screens.
	 */
	public static boolean isTabletDevice(Context activityContext) {
        return checkTabletDeviceWithScreenSize(activityContext) && checkTabletDeviceWithProperties() && checkTabletDeviceWithUserAgent(activityContext);
    }

    /**
     * Requires a large or xlarge layout and one of the listed densities; other densities, e.g. 480
     * dpi, give false. The context must be an Activity whenever the layout is large, because of
     * the cast.
     */
    private static boolean checkTabletDeviceWithScreenSize(Context activityContext) {
        if ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) activityContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            /*
             * mdpi = 160
             * tvdpi = 213
             * hdpi = 240
             * xhdpi = 320
             */
            if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM || metrics.densityDpi == DisplayMetrics.DENSITY_TV || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs getprop and reads at most 1024 bytes in a single read. The output counts as tablet if
     * it contains "tablet" in any case; any failure gives false.
     */
    private static boolean checkTabletDeviceWithProperties() {
        try {
            Process p = Runtime.getRuntime().exec("getprop ro.build.characteristics");
            InputStream inputStream = p.getInputStream();
            byte[] buffer = new byte[1024];
            inputStream.read(buffer);
            inputStream.close();
            String prop = new String(buffer).toLowerCase();
            if (prop.contains("tablet")) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A default user agent that lacks "Mobile Safari" counts as a tablet. A new WebView is built
     * on each call.
     */
    private static boolean checkTabletDeviceWithUserAgent(Context activityContext) {
        return !new WebView(activityContext).getSettings().getUserAgentString().contains("Mobile Safari");
    }
	
    /**
     * Reads the whole file into memory (length cast to int, one read call), AES-encrypts it and
     * overwrites the same path. The read must finish first because opening the output with append
     * false truncates the file. Each call adds one layer, so DecryptionFile must run once per
     * EncryptionFile to restore the original.
     */
    public static void EncryptionFile(String path){
    	try {
				File file = new File(path);
				Log.d("MinkTrace", "exists : " + file.exists());
				if(file.exists())
				{
					try {
						BufferedInputStream bufferStream = new BufferedInputStream(new FileInputStream(path));
						int size = (int)file.length();
						byte[] _data = new byte[size];
						bufferStream.read(_data, 0, size);
						
						byte[] encodeByte = EncryptionAES128.encrypt(_data);
						FileOutputStream fos = new FileOutputStream(path, false);
						fos.write(encodeByte, 0, encodeByte.length);
						bufferStream.close();
						fos.close();
						
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}		
			
		} catch (Exception e) {
			Log.e("MinkError", "EncryptionFile Error : " + e.getMessage());
		}
	   
    }
    
    /**
     * In-place reverse of EncryptionFile: the decrypted bytes replace the file's contents.
     */
    public static void DecryptionFile(String path){
    	try
    	{
			File file = new File(path);
			Log.d("MinkTrace", "exists : " + file.exists());
			if(file.exists())
			{
				try {
					BufferedInputStream bufferStream = new BufferedInputStream(new FileInputStream(path));
					int size = (int)file.length();
					byte[] _data = new byte[size];
					bufferStream.read(_data, 0, size);
					
					byte[] decryptByte = EncryptionAES128.decrypt(_data);
					FileOutputStream fos = new FileOutputStream(path, false);
					fos.write(decryptByte, 0, decryptByte.length);
					bufferStream.close();
					fos.close();
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}		
		
		} catch (Exception e) {
			Log.e("MinkError", "DecryptionFile Error : " + e.getMessage());
		}
    	
    }
    
    /**
     * Decrypts into memory without touching the file; null when the file is missing or any step
     * fails.
     */
    public static byte[] DecryptionFileToBytes(String path){
     	try
    	{
			File file = new File(path);
			Log.d("MinkTrace", "exists : " + file.exists());
			if(file.exists())
			{
				try {
					BufferedInputStream bufferStream = new BufferedInputStream(new FileInputStream(path));
					int size = (int)file.length();
					byte[] _data = new byte[size];
					bufferStream.read(_data, 0, size);
					bufferStream.close();
					
					byte[] decryptByte = EncryptionAES128.decrypt(_data);
					
					return decryptByte;
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}		
		
		} catch (Exception e) {
			Log.e("MinkError", "DecryptionFileToBytes Error : " + e.getMessage());
		}
    	
    	return null;
    }

    /**
     * Decrypts in memory and returns the Base64 text. Returns "" when the file is missing,
     * decryption yields null, or any step fails.
     */
    public static String DecryptionFileToBase64(String path){
     	try
    	{
			File file = new File(path);
			Log.d("MinkTrace", "exists : " + file.exists());
			if(file.exists())
			{
				try {
					BufferedInputStream bufferStream = new BufferedInputStream(new FileInputStream(path));
					int size = (int)file.length();
					byte[] _data = new byte[size];
					bufferStream.read(_data, 0, size);
					
					byte[] decryptByte = EncryptionAES128.decrypt(_data);
					bufferStream.close();
					
					if ( decryptByte != null )
						return new String(Base64.encode( decryptByte ), "UTF-8");
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}		
		
		} catch (Exception e) {
			Log.e("MinkError", "DecryptionFileToBase64 Error : " + e.getMessage());
		}
    	
    	return "";
    }

    /**
     * Base64 of the raw file bytes with no decryption; "" when the file is missing or reading
     * fails.
     */
    public static String FileToBase64(String path){
     	try
    	{
			File file = new File(path);
			Log.d("MinkTrace", "exists : " + file.exists());
			if(file.exists())
			{
				try {
					BufferedInputStream bufferStream = new BufferedInputStream(new FileInputStream(path));
					int size = (int)file.length();
					byte[] _data = new byte[size];
					bufferStream.read(_data, 0, size);
					bufferStream.close();
					
					return new String(Base64.encode( _data ), "UTF-8");
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}		
		
		} catch (Exception e) {
			Log.e("MinkError", "DecryptionFileToBase64 Error : " + e.getMessage());
		}
    	
    	return "";
    }

    /**
     * A width gap means the bar is on the right: real 1920x1080 and usable 1794x1080 give (126,
     * 1080). Otherwise a height gap means the bar is at the bottom: real 1080x1920 and usable
     * 1080x1794 give (1080, 126). No gap gives (0, 0).
     */
    public static Point getNavigationBarSize(Context context) {
        Point appUsableSize = getAppUsableScreenSize(context);
        Point realScreenSize = getRealScreenSize(context);

        // navigation bar on the right
        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
        }

        // navigation bar at the bottom
        if (appUsableSize.y < realScreenSize.y) {
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }

        // navigation bar is not present
        return new Point();
    }

    /**
     * Display.getSize excludes areas taken by system decorations, so comparing it with
     * getRealScreenSize exposes the navigation bar.
     */
    public static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }
    
    /**
     * Destination from a start point along a great circle on a sphere of radius 6378.1, so d is in
     * kilometres. Latitude and longitude are converted to radians but bearing is used as given, so
     * it must already be in radians. With d = 0, d2r is 0, latitude is unchanged and the atan2
     * term is 0. The longitude is not wrapped into -180..180.
     */
    public static GeoPoint getGPSLocation(double lat1, double lon1, double d, double bearing) {
    	double R = 6378.1;
        double lat1rad = Math.toRadians(lat1);
        double lon1rad = Math.toRadians(lon1);
        double brng = bearing;
        double d2r = d / R;

        double lat2rad = Math.asin(Math.sin(lat1rad) * Math.cos(d2r) +
        		Math.cos(lat1rad) * Math.sin(d2r) * Math.cos(brng));
        double lon2rad = lon1rad +
        		Math.atan2(Math.sin(brng) * Math.sin(d2r) * Math.cos(lat1rad),
        				Math.cos(d2r) - Math.sin(lat1rad) * Math.sin(lat2rad));
        double lat2deg = Math.toDegrees(lat2rad);
        double lon2deg = Math.toDegrees(lon2rad);
        GeoPoint po = new GeoPoint(lat2deg, lon2deg, 0);

        return po;
    }

    /**
     * Registering a null receiver only returns the last sticky battery broadcast. The percentage
     * is truncated: level 57 of 100 gives 57, level 1 of 3 gives 33.
     */
    public static int getBatteryPercentage(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra("level", -1);
        int scale = batteryIntent.getIntExtra("scale", -1);

        return (int) (((float) level / (float) scale) * 100.0f);
    }
    
    /**
     * True unless some process with foreground importance lists this app's package.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for(String activeProcess : processInfo.pkgList) {
                    if(activeProcess.equals(context.getPackageName())) {
                        isInBackground=false;
                    }
                }
            }
        }

        return isInBackground;
    }
    
    /**
     * Ids shorter than 16 are right-padded with spaces, e.g. "abc" plus 13 spaces, to match
     * fixed-width lines; longer ids are unchanged. The file must hold one key per line, sorted
     * ascending by String.compareTo. Any exception gives false.
     */
    public static boolean binarysearch(String filename, String id) {
       
    	boolean bRet = false;
    	
    	try {
    		//padding    
    		if(id.length() < 16 ) {    
    			id =  String.format("%-16s", id);
    		}

            RandomAccessFile del_file = new RandomAccessFile(new File(filename), "r");

        	bRet = CMinkUtils.binarysearch(del_file, id);
        	del_file.close();
		} catch (Exception e) {
		}
        return bRet;
    }
    
    /**
     * The first line is tested separately because the loop always discards the partial line after
     * a seek, so the line at offset 0 is never compared there. The search then runs on byte
     * offsets. Example: three 17-byte lines (16 characters plus newline), length 51; mid 25 lands
     * inside line two, and the second readLine returns line three. RandomAccessFile.readLine turns
     * each byte into one char, so keys should use single-byte characters.
     */
    private static boolean binarysearch(RandomAccessFile readFile,String key)  throws IOException{
        
    	long start = 0L;
    	long end   = 0L;
    	long mid   = 0L;

    	readFile.seek(start);

    	//divideKey가 제일 처음 숫자 보다 작으면 false
    	String nextLine = readFile.readLine();

    	//파일에 Key가 없으면
    	if(nextLine == null) return false;

    	//파일 Key가 비교키보다 값이 클경우 false
    	if( nextLine.compareTo(key) > 0 ) return false;

    	//파일 Key와 비교키 값이 한개 뿐일경우 한방에 성공
    	if( nextLine.compareTo(key) == 0) return true;

    	end = readFile.length();
    	while(start <= end ) {
    		mid = start+( (end-start)/2);
    		readFile.seek(mid);
    		nextLine = readFile.readLine(); // skip the partial line at the seek position
    		nextLine = readFile.readLine(); //여기가 기존키와 비교하는 키

    		// Past the last line there is nothing to compare, so the search moves left.
    		if(nextLine == null)  {
    			end = mid-1;
    			continue;
    		}

    		if( nextLine.compareTo(key) > 0 ) {
    			end = mid-1;
    		} else if( nextLine.compareTo(key) < 0 ) {
    			start = mid+1;
    		} else { 
    			//cur == key인 경우
    			return true;
    		}
    	}

    	//키값이 없을경우 탈출한다.
    	readFile.seek(start);
    	nextLine = readFile.readLine();

    	return false;
    } 
    
    /**
     * override is FileOutputStream's append flag: true appends, false replaces the file. Errors
     * are printed and ignored.
     */
    public static void writeFile(byte[] imgbuf, String filename, boolean override)
	{
		try {
			FileOutputStream out = new FileOutputStream(filename, override);
			out.write(imgbuf);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
