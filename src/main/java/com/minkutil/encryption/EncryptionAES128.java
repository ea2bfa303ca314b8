package com.minkutil.encryption;

import javax.crypto.Cipher;

/**
 * AES-128 (CBC, PKCS5 padding) with the 16-byte key this library shares with the server; the IV
 * is the first 16 bytes of the key. Data encrypted here is read by the server's "defaes128"
 * encoding and back.
 */
public class EncryptionAES128 {
	private static final byte[] KEY = "MinkCommAes128Ky".getBytes(java.nio.charset.StandardCharsets.US_ASCII);

	public static byte[] encrypt(byte[] data) throws Exception {
		return AesCbc.run(Cipher.ENCRYPT_MODE, KEY, data);
	}

	public static byte[] decrypt(byte[] data) throws Exception {
		return AesCbc.run(Cipher.DECRYPT_MODE, KEY, data);
	}
}
