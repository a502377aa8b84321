// Stand-in for the Gamesir gamepad SDK's LogUtil: debug logs, on while InputInterceptor.SetDebug(true).
package com.xj.gamesir.sdk.bluetooth;

import android.util.Log;

public class LogUtil {
    public static boolean debug;

    public static void d(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }
}
