/*
 * Exercises Utility's static device queries, called with no arguments, against an
 * UnityPlayerActivity started under Robolectric with READ_PHONE_STATE granted. Each test shapes
 * the device through Robolectric shadows, then checks the value Utility reports. The values
 * covered are the coarse and detailed network codes as Wi-Fi and mobile come and go, the battery
 * level from the sticky battery broadcast, the carrier name, the Wi-Fi MAC address and the push
 * token.
 */
package com.netease.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        // The permission is granted up front so the telephony reads below are not refused for lack
        // of it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Sets the shadow connectivity manager's entry for one network type only. The other type's
     * entry stays as it was, so successive calls build up the state a test needs.
     */
    private void network(int type, NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, state));
    }

    @Test
    public void networkInfoUnderWifiMobileAndNone() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // With LTE set and both networks connected, both methods report 1.
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        assertEquals(1, Utility.GetNetworkInfo());
        assertEquals(1, Utility.GetDetailNetworkInfo());

        // With Wi-Fi down and only LTE mobile left, the coarse code becomes 2 and the detailed
        // code 5.
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        assertEquals(2, Utility.GetNetworkInfo());
        assertEquals(5, Utility.GetDetailNetworkInfo());

        // With neither network connected, both methods fall to 0.
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        assertEquals(0, Utility.GetNetworkInfo());
        assertEquals(0, Utility.GetDetailNetworkInfo());
    }

    @Test
    public void batteryCarrierMacAndPushToken() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // Level 37 over scale 100 gives 0.37.
        activity.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertEquals(0.37f, Utility.GetBatteryLevel(), 0.0001f);
        // A battery broadcast without level or scale extras yields 0.05 rather than an error.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        assertEquals(0.05f, Utility.GetBatteryLevel(), 0.0001f);

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperatorName("Carrier One");
        assertEquals("Carrier One", Utility.GetCarrierName());

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("02:11:22:33:44:55");
        // The MAC is planted in the connection info of the WifiManager taken from the application
        // context.
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("02:11:22:33:44:55", Utility.GetMacAddress());

        String token = Utility.GetPushToken();
        assertFalse(token.isEmpty());
        // The token must be non-empty and the same on a second call.
        assertEquals(token, Utility.GetPushToken());
    }
}
