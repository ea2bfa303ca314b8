package com.calralix.core.jcore.util;

import android.util.Base64;

public class Base64Util {

	public static byte[] decodeBase64(String text, int flags) {
		return Base64.decode(text, flags);
	}

	public static String encodeBase64ToString(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
