package com.iap.googleinapp;

import android.content.Context;

public class GoogleUtils {

	/**
	 * Reads a key of the purchase in progress from the "GooglePayUtils" preferences; "" when missing.
	 */
	public static String getString(Context context, String key) {
		return context.getSharedPreferences("GooglePayUtils", Context.MODE_PRIVATE).getString(key, "");
	}
}
