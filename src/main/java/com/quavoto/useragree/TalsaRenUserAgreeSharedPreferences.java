/*
 * Reads the boolean "LemonUserAgree" from a private preferences file, through one
 * SharedPreferences handle cached in a static field on first use.
 */
package com.quavoto.useragree;

import android.content.Context;
import android.content.SharedPreferences;

public class TalsaRenUserAgreeSharedPreferences {

	/**
	 * Null until the first call; GameHost's start() clears it to mimic a new process.
	 */
	private static SharedPreferences preferences = null;
	private static final String USERAGREE_PREFERENCE = "TalsaRenUserAgreeSharedPreferences";

	private static SharedPreferences getInstance(Context context)
	{
		// Cached from the first context passed in.
		if (preferences == null) {
			preferences = context.getSharedPreferences(USERAGREE_PREFERENCE, Context.MODE_PRIVATE);
		}
		return preferences;
	}

	public static boolean TalsaRenUserAgreeGetBool(Context context)
	{
		// False when the key was never stored.
		return getInstance(context).getBoolean("LemonUserAgree",false);
	}

}
