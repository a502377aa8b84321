package com.talsaren.android.utils;

import android.util.Log;

public class TalsaRenLogUtil {

	// Callers pass booleans and possibly-null strings; Log.i rejects a null message.
	public static void i(String tag, Object msg) {
		Log.i(tag, String.valueOf(msg));
	}

}
