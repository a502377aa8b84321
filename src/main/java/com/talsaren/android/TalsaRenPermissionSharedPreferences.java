/*
 * Keeps one boolean under the key "LemonPermission" in a private SharedPreferences file, through a
 * lazily created static handle that both accessors share.
 */
package com.talsaren.android;

import android.content.Context;
import android.content.SharedPreferences;

public class TalsaRenPermissionSharedPreferences {

	private static SharedPreferences preferences = null;
	private static final String PERMISSION_PREFERENCE = "TalsaRenPermissionSharedPreferences";
	private static boolean flag = false;

	public static SharedPreferences getInstance(Context context)
	{
		// The first caller's context opens the file; later calls reuse the cached instance
		// whatever context they pass.
		if (preferences == null) {
			preferences = context.getSharedPreferences(PERMISSION_PREFERENCE, Context.MODE_PRIVATE);
		}
		return preferences;
	}

	public static boolean TalsaRenPermissionGetBool(Context context)
	{
		// Returns false until a value has been saved.
		return getInstance(context).getBoolean("LemonPermission",false);
	}

	public static void TalsaRenPermissionSetBool(Context context, boolean isAgree)
	{
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean("LemonPermission",isAgree);
		// commit writes synchronously, so a read right after sees the new value.
		editor.commit();
	}

}
