package com.dalvevan.comm.encrypt;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Session encryption against the server certificate. encFnc makes a fresh AES-128 session key,
 * wraps it with the certificate's RSA public key and sends it ahead of the AES-CBC encrypted
 * body; the server answers in Base64 text encrypted with the same session key, which dec reads.
 * <p>
 * Layout of encFnc's output: 2-byte big-endian length of the session id (UTF-8), the session
 * id, 2-byte length of the wrapped key, the wrapped key, 16-byte IV, the encrypted body.
 * Layout of the text dec reads: Base64 of 16-byte IV followed by the encrypted body.
 */
public class CRaonEncDec {
	private static byte[] m_abSessionKey = null;

	/**
	 * @param sCertificate the server's X.509 certificate, PEM or Base64 DER
	 * @param sSId the session id the server gave
	 */
	public static byte[] encFnc(Context context, String sCertificate, String sSId, byte[] abData) throws Exception {
		String sB64 = sCertificate.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		byte[] abDer = java.util.Base64.getDecoder().decode(sB64);
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(abDer));

		SecureRandom random = new SecureRandom();
		byte[] abKey = new byte[16];
		random.nextBytes(abKey);
		byte[] abIv = new byte[16];
		random.nextBytes(abIv);

		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
		byte[] abWrapped = rsa.doFinal(abKey);

		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(abKey, "AES"), new IvParameterSpec(abIv));
		byte[] abBody = aes.doFinal(abData);

		byte[] abSid = sSId.getBytes("UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(abSid.length >> 8);
		out.write(abSid.length);
		out.write(abSid);
		out.write(abWrapped.length >> 8);
		out.write(abWrapped.length);
		out.write(abWrapped);
		out.write(abIv);
		out.write(abBody);

		m_abSessionKey = abKey;
		return out.toByteArray();
	}

	/**
	 * Decrypts the server's answer with the session key of the last encFnc.
	 */
	public static String dec(Context context, String sData) throws Exception {
		if (m_abSessionKey == null) {
			throw new IllegalStateException("no session key");
		}
		byte[] abAll = java.util.Base64.getMimeDecoder().decode(sData.trim());
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(m_abSessionKey, "AES"), new IvParameterSpec(abAll, 0, 16));
		return new String(aes.doFinal(abAll, 16, abAll.length - 16), "UTF-8");
	}
}
