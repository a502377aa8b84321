package com.lemonrsa;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the public key of the setting talsaren.rsa.publickey (a system property holding the
 * Base64 X.509 key).
 */
public class TalsaRenRsa {

	/** The Base64 of text encrypted with RSA/ECB/PKCS1Padding; null without a usable key. */
	public static String rsaEncrypt(String text) {
		try {
			byte[] key = Base64.decode(System.getProperty("talsaren.rsa.publickey"), Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
}
