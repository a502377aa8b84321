package com.quavoto.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences kept in "TrineaAndroidCommon"; other classes remove keys from the same file
 * directly.
 */
public class UtiUtils {

	private static final String PREFERENCE_NAME = "TrineaAndroidCommon";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	// "" when the key is absent.
	public static String getString(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void putInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	// 0 when the key is absent: callers read 0 as "never stored".
	public static int getInt(Context context, String key) {
		return getPreferences(context).getInt(key, 0);
	}

}
