package com.minkutil.encryption;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (DESede, ECB, PKCS5 padding) with the 24-byte key this library shares with the
 * server: data encrypted here is read by the server's "defdes" encoding and back.
 */
public class Encryption3Des {
	private static final byte[] KEY = "MinkComm3DesSharedKey024".getBytes(java.nio.charset.StandardCharsets.US_ASCII);

	public static byte[] encrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
		return cipher.doFinal(data);
	}

	public static byte[] decrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
		return cipher.doFinal(data);
	}
}
