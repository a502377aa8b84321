/*
 * Runs SdkU3d.init() and prints any exception instead of letting it escape.
 */
package com.netease.l89;

import com.netease.ntunisdk.base.SdkU3d;

public class MyRunnable implements Runnable {
    @Override
    public void run() {
        try {
            SdkU3d.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
