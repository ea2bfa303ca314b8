/*
 * Encrypts and decrypts strings with AES/CBC using a caller's text key and one shared IV, passing
 * ciphertext as Base64, and hashes strings to lowercase hex with MD5 or SHA-256. Each public
 * method catches failures, logs them through D.err and returns an empty string.
 */
package com.calralix.core.jcore.util;

import android.util.Base64;

import com.calralix.core.jcore.D;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class CryptoUtil {
	/**
	 * Both encrypt and decrypt use this same array, so only text encrypted here decrypts here; CBC
	 * needs exactly 16 bytes, one AES block.
	 */
	private static byte[] iv = { 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00 }; // 16

	public static String decrypt(String encrypted, String key) {

		String returnVal = "";

		try {
			byte[] cipherBytes = Base64.decode(encrypted, 0);

			AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
			// The key string's UTF-8 bytes are the raw AES key, so it must be 16, 24 or 32 bytes
			// long; any other length fails in init and an empty string is returned.
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, paramSpec);
			byte[] plainBytes = cipher.doFinal(cipherBytes);

			returnVal = new String(plainBytes, "UTF-8");

		} catch (Exception e) {
			// Bad Base64, a wrong key or a padding mismatch all end here, so an empty result looks
			// the same as an empty plaintext.
			D.err(e);
		}

		return returnVal;
	}

	public static String encrypt(String plainvalue, String key) {

		String returnVal = "";

		try {
			byte[] plaintext = plainvalue.getBytes("UTF-8");

			AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, paramSpec);
			byte[] encrypted = cipher.doFinal(plaintext);

			// Flag 0 is Base64.DEFAULT, which wraps lines; decrypt decodes with the same flag.
			returnVal = Base64.encodeToString(encrypted, 0);
		} catch (Exception e) {
			D.err(e);
		}
		return returnVal;
	}

	public static String md5(String s) {
		try {
			return digest(s, "MD5");
		} catch (Exception e) {
			D.err(e);
			return "";
		}
	}

	public static String sha256(String s) {
		try {
			return digest(s, "SHA-256");			
		} catch (Exception e) {
			D.err(e);
			return "";
		}

	}

	private static String digest(String data, String hashMethod) { 
		if (data == null)
			return null;
		String digest = null;
		try {
			MessageDigest md;
			md = MessageDigest.getInstance(hashMethod);

			try {
				md.update(data.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {				
				e.printStackTrace();
			}
			byte[] hash = md.digest();
			StringBuilder d = new StringBuilder();
			for (int aHash : hash) {
				// Adding 0x100 forces three hex digits so substring(1) keeps two, with a leading
				// zero: byte 0x0A gives 10 + 256 = 266, "10a", then "0a".
				d.append(Integer.toString((aHash & 0xff) + 0x100, 16).substring(1));
			}
			digest = d.toString();
		} catch (NoSuchAlgorithmException e) {			
			e.printStackTrace();
		}
		return digest;
	}
}
