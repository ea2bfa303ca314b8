package com.calralix.core.jcore.util;

import android.util.Base64;

import com.calralix.core.jcore.D;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED-128 in CBC mode with PKCS7 padding, in the shape of CryptoUtil: the same fixed IV, the
 * first 16 UTF-8 bytes of the key, Base64 text.
 */
public abstract class TextCodec {
	private static byte[] iv = { 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00 }; // 16

	/** Decrypts Base64 SEED text; an empty string on failure. */
	public static String applyCodec(String data, String key, boolean isRemote) {
		try {
			byte[] out = seed(false, Base64.decode(data, 0), key);
			return new String(out, "UTF-8");
		} catch (Exception e) {
			D.err(e);
		}
		return "";
	}

	static byte[] seed(boolean encrypt, byte[] input, String key) throws Exception {
		byte[] keyBytes = new byte[16];
		System.arraycopy(key.getBytes("UTF-8"), 0, keyBytes, 0, 16);
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(keyBytes), iv));
		byte[] out = new byte[cipher.getOutputSize(input.length)];
		int len = cipher.processBytes(input, 0, input.length, out, 0);
		len += cipher.doFinal(out, len);
		byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}
}
