package com.calralix.core.jcore.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calralix.core.jcore.D;

/**
 * Starts other apps: by package name, or by a scheme uri, and hands a result back to the app that
 * called this one by its scheme.
 */
public class PackageUtil {

	/** Request code of a scheme call whose answer comes back to the calling activity. */
	public static final int REQUEST_CALL_SCHEME = 7301;

	public static void launchPackage(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null)
			return;
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Opens the uri in the app that takes its scheme; with hide this app goes to the back. */
	public static void openScheme(Context context, String scheme, boolean hide) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			if (hide && context instanceof Activity)
				((Activity) context).moveTaskToBack(true);
		} catch (Exception e) {
			D.err(e);
		}
	}

	/** Opens the uri so that the app started gives its answer back to this activity. */
	public static void callScheme(Context context, String scheme) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
			if (context instanceof Activity)
				((Activity) context).startActivityForResult(intent, REQUEST_CALL_SCHEME);
			else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			D.err(e);
		}
	}

	/** The answer for the app that called this one by its scheme. */
	public static void setSchemeResult(Context context, String data) {
		if (!(context instanceof Activity))
			return;
		Intent intent = new Intent();
		intent.putExtra("result", data);
		((Activity) context).setResult(Activity.RESULT_OK, intent);
	}
}
