package com.calralix.core.jcore.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.dalvevan.CMinkConfig;

import java.io.File;

/**
 * Start-up checks: a rooted device, and a phone the server has stopped (-303) or reported lost
 * (-304).
 */
public class SecurityChecker {

	static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
			"/system/bin/.ext/.su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
			"/data/local/su", "/system/app/Superuser.apk" };

	public static boolean isRooting(Context context) {
		String tags = Build.TAGS;
		if (tags != null && tags.contains("test-keys"))
			return true;
		for (String path : SU_PATHS) {
			if (new File(path).exists())
				return true;
		}
		return false;
	}

	/** Shows the message; its button, or any way out of the dialog, finishes the activity. */
	public static void finishWithDIalog(final Activity activity, String message) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				}).show();
	}

	/** True, and the activity finished, when this phone was stopped or reported lost. */
	public static boolean checkMinkUserViolation(Activity activity) {
		CMinkConfig config = new CMinkConfig(activity);
		if (config.getIsConfigValue(CMinkConfig.PREF_CONFIG_NAME_IS_STOPPHONE)
				|| config.getIsConfigValue(CMinkConfig.PREF_CONFIG_NAME_IS_LOSTPHONE)) {
			activity.finish();
			return true;
		}
		return false;
	}

	/** A lost phone (-304) loses the app's files. */
	public static void minkUserViolation(Context context, int error) {
		if (error == -304)
			SystemUtil.deleteDirAll(context.getFilesDir().getAbsolutePath());
	}
}
