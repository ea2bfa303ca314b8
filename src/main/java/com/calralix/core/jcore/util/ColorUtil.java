package com.calralix.core.jcore.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;

/**
 * Turns the form's colour values (0x00BBGGRR, red in the low byte) into Android colours, and keeps
 * each converted value for the next call.
 */
public class ColorUtil {

	static HashMap<Long, Integer> colorCache = new HashMap<Long, Integer>();
	static HashMap<Long, Integer> alphaColorCache = new HashMap<Long, Integer>();

	/** An opaque Android colour for the form colour. */
	public static int cachedHexToColor(long color) {
		Integer cached = colorCache.get(color);
		if (cached == null) {
			long c = color;
			cached = Color.rgb((int) (c & 0xFF), (int) ((c >> 8) & 0xFF), (int) ((c >> 16) & 0xFF));
			colorCache.put(color, cached);
		}
		return cached;
	}

	/**
	 * As cachedHexToColor; with useAlpha the top byte of the value is the alpha, else the colour is
	 * opaque, the default.
	 */
	public static int cachedHexToColorDefaultAlpha(long color, boolean useAlpha) {
		if (!useAlpha)
			return cachedHexToColor(color);
		Integer cached = alphaColorCache.get(color);
		if (cached == null) {
			long c = color;
			cached = Color.argb((int) ((c >> 24) & 0xFF), (int) (c & 0xFF), (int) ((c >> 8) & 0xFF), (int) ((c >> 16) & 0xFF));
			alphaColorCache.put(color, cached);
		}
		return cached;
	}

	/** The file path of a picked content uri, or the uri's own path for a file uri. */
	public static String getFilePathFromUri(Activity activity, Uri uri) {
		if (uri == null)
			return null;
		if (!"content".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			cursor.close();
		}
		return path;
	}
}
