// Stand-in for the NetEase unisdk's Unity entry SdkU3d: init() only marks the SDK initialised.
package com.netease.ntunisdk.base;

import android.util.Log;

public class SdkU3d {

	public static boolean initialised;

	public static void init() {
		initialised = true;
		Log.i("SdkU3d", "init");
	}
}
