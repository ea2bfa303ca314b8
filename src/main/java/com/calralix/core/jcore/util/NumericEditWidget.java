package com.calralix.core.jcore.util;

import android.util.Base64;

import com.calralix.core.jcore.D;

public abstract class NumericEditWidget {
	/** Encrypts text with SEED-128 (TextCodec's cipher) to Base64; an empty string on failure. */
	public static String encryptWithKey(String plain, String key16) {
		try {
			return Base64.encodeToString(TextCodec.seed(true, plain.getBytes("UTF-8"), key16), 0);
		} catch (Exception e) {
			D.err(e);
		}
		return "";
	}
}
