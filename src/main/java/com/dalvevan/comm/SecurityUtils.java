package com.dalvevan.comm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

/**
 * The app's signing certificate, as sent to the server.
 */
public class SecurityUtils {

	/**
	 * Base64 (no line breaks) of the SHA-256 digest of the app's first signing certificate, or ""
	 * when it cannot be read.
	 */
	@SuppressWarnings("deprecation")
	public static String getCert(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			Signature[] signatures;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
				signatures = info.signingInfo.getApkContentsSigners();
			} else {
				PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
				signatures = info.signatures;
			}
			if (signatures == null || signatures.length == 0) return "";
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return Base64.encodeToString(md.digest(signatures[0].toByteArray()), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("MinkError", "getCert Error : " + e.getMessage());
			return "";
		}
	}
}
