/*
 * Logs an exception with its stack trace at error level under one tag; nothing is rethrown.
 */
package com.talsaren.android.utils;

import android.util.Log;

public class TalsaRenExceptionUtil {

	private static final String TAG = "TalsaRenExceptionUtil";

	public static void handle(Exception e) {
		Log.e(TAG, "exception", e);
	}

}
