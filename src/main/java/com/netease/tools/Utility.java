/*
 * Static helpers that read device state through UnityPlayer.currentActivity: network type, battery
 * fraction, MAC address, carrier name and push device id. GetNetworkInfo gives a coarse code, and
 * GetDetailNetworkInfo builds on it by replacing the mobile code with a radio-generation code.
 * Every method needs currentActivity to be set when called.
 */
package com.netease.tools;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.netease.pushclient.PushManager;
import com.unity3d.player.UnityPlayer;

public class Utility {
    /**
     * Network codes returned by GetNetworkInfo (0 to 2) and GetDetailNetworkInfo (0, 1, 3, 4 or
     * 5).
     */
    public static final int NETWORK_TYPE_NONE = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWOKR_TYPE_MOBILE = 2;
    public static final int NETWOKR_TYPE_MOBILE_EDGE = 3;
    public static final int NETWOKR_TYPE_MOBILE_3G = 4;
    public static final int NETWOKR_TYPE_MOBILE_4G = 5;
    /**
     * Wi-Fi is tested first, so with both links connected the result is NETWORK_TYPE_WIFI (1). A
     * link that is missing or in any state other than CONNECTED counts as down.
     */
    public static int GetNetworkInfo(){
        ConnectivityManager connectivityManager = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if(wifiNetworkInfo != null && wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED){
            // wifi状态
            return NETWORK_TYPE_WIFI;
        }else if(mobileNetworkInfo != null && mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED){
            // 手机网络状态
            return NETWOKR_TYPE_MOBILE;
        }

        // 当前无网
        return NETWORK_TYPE_NONE;
    }

    /**
     * Starts from the coarse code and refines it only when that code is NETWOKR_TYPE_MOBILE (2).
     */
    public static int GetDetailNetworkInfo(){
        int netType = GetNetworkInfo();
        Context appContext = UnityPlayer.currentActivity.getApplicationContext();
        // Only the mobile case reaches the switch, and every branch overwrites netType, so this
        // method never returns 2. For example, an LTE radio gives 5, while an unlisted radio type
        // gives 0 even though a link is up.
        if(netType != NETWORK_TYPE_WIFI && netType != NETWORK_TYPE_NONE){
            TelephonyManager telephonyManager = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
            switch (telephonyManager.getNetworkType()){
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    netType = NETWOKR_TYPE_MOBILE_3G;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netType = NETWOKR_TYPE_MOBILE_4G;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    netType = NETWOKR_TYPE_MOBILE_EDGE;
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    netType = NETWORK_TYPE_NONE;
                    break;
            }
        }
        return netType;
    }

    /**
     * Returns a fraction rather than a percent: level 45 with scale 100 gives 0.45.
     */
    public static float GetBatteryLevel() {
        // Fallback returned when either extra is absent, i.e. read back as -1.
        float batteryLevel = 0.05f;
        // Passing a null receiver registers nothing and just returns the current sticky battery
        // broadcast.
        Intent batteryIntent = UnityPlayer.currentActivity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if(level != -1 && scale != -1){
            batteryLevel = ((float) level / (float) scale);
        }
        return batteryLevel;
    }

    /**
     * Returns whatever MAC address the current Wi-Fi connection info reports.
     */
    public static String GetMacAddress(){
        WifiManager wifiManager = (WifiManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    /**
     * Reads the operator name of the registered mobile network from TelephonyManager.
     */
    public static String GetCarrierName()
    {
        TelephonyManager telManager = (TelephonyManager) UnityPlayer.currentActivity.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getNetworkOperatorName();
    }

    /**
     * Hands back the device id held by the push client's PushManager.
     */
    public static String GetPushToken(){
        return PushManager.getDevId();
    }
}
