package com.iap.tstore;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

/**
 * Checks ONE store purchase signatures (SHA512withRSA) with the app's Base64 X.509 public key,
 * taken from the system property talsaren.onestore.publickey. Without a key every check fails.
 */
public class AppSecurity {
	private static final String TAG = "AppSecurity";

	public static boolean verifyPurchase(String signedData, String signature) {
		String key = System.getProperty("talsaren.onestore.publickey");
		if (key == null || key.isEmpty() || signature == null || signature.isEmpty()) {
			Log.e(TAG, "verifyPurchase: no public key or no signature");
			return false;
		}
		try {
			PublicKey publicKey = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA512withRSA");
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "verifyPurchase: " + e);
			return false;
		}
	}

	/**
	 * A random developer payload for a new purchase.
	 */
	public static String generatePayload() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
