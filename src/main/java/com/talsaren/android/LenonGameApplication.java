/*
 * Reads an AppsFlyer dev key and a debug switch from the manifest meta-data when the application
 * is created. Only if a non-empty key is found does it configure and start the AppsFlyer SDK, with
 * a listener that just logs attribution callbacks. The key is also copied into
 * TalsaRenAdstrack.devKey, and the public static isAppsFlyerInit flag, readable anywhere in the
 * process, records that start-up ran. With no key, nothing is initialized and only a log line is
 * written.
 */
package com.talsaren.android;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.util.Map;

public class LenonGameApplication extends Application {

    private static final String TAG = "LenonGameApplication";
    /**
     * Stays false until the key branch below has called init and startTracking, and is never reset
     * here.
     */
    public static Boolean isAppsFlyerInit = false;

    @Override
    public void onCreate() {
        // Android requires the superclass call before the application does its own set-up.
        super.onCreate();
        //初始化appsflyer
        InitApplication(this);
    }

    @SuppressLint("NewApi")
    public void InitApplication(Application application){

        String  AppsFlyer_APPKey = "";
        // These defaults remain if the meta-data lookup fails, which then sends control to the
        // no-key branch.
        Boolean ltAppsFlyer_debug = false;

        //获取META-DATA
        try {
            PackageManager packageManager = application.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, and the resulting
            // NullPointerException falls to the generic catch below; getString returns null when
            // only this entry is missing.
            AppsFlyer_APPKey = appInfo.metaData.getString("appsFlyerSDK_key");

            // getBoolean yields false when the entry is absent, so debug logging is off by
            // default.
            ltAppsFlyer_debug = appInfo.metaData.getBoolean("ltAppsFlyer_debug");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }catch(Exception e){
            Log.i(TAG,"获取 appsFlyerSDK_key 异常，");
        }

        // the key itself is not written to the log
        boolean hasAppsFlyerKey = null != AppsFlyer_APPKey && !AppsFlyer_APPKey.isEmpty();
        TalsaRenLogUtil.i(TAG,"  init start => appsFlyerSDK_key : "+(hasAppsFlyerKey ? "***" : AppsFlyer_APPKey));

        //判断appflyer key 是否存在，如果不存在，不进行初始化
        if(null != AppsFlyer_APPKey && !AppsFlyer_APPKey.isEmpty()){

            //Appsflyer初始化
            AppsFlyerConversionListener  conversionDataListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    // Each callback only logs; no conversion or attribution data is kept.
                    TalsaRenLogUtil.i(TAG," appsflyer init calllback=> onConversionDataSuccess : arg0" +conversionData.toString());
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    TalsaRenLogUtil.i(TAG,"  appsflyer init calllback=> onConversionDataFail : var1" +errorMessage.toString());
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> map) {
                    TalsaRenLogUtil.i(TAG," appsflyer init calllback=> onAppOpenAttribution : map " +map.toString());
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    TalsaRenLogUtil.i(TAG," appsflyer init calllback=> onAttributionFailure : arg0 " +errorMessage.toString());
                }

            };
            TalsaRenLogUtil.i(TAG,"appsflyer开始 初始化  key = "+"***");

            // Verbose SDK logging is switched on before init, so it also covers start-up.
            if(ltAppsFlyer_debug == true){

                AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
                AppsFlyerLib.getInstance().setDebugLog(true);
            }

            TalsaRenAdstrack.devKey = AppsFlyer_APPKey;

            // init comes before startTracking so the SDK already holds the key and listener when
            // tracking begins.
            AppsFlyerLib.getInstance().init(AppsFlyer_APPKey, conversionDataListener, application);

            AppsFlyerLib.getInstance().startTracking(application);

            isAppsFlyerInit = true;
            AppsFlyerLib.getInstance().setAndroidIdData(TalsaRenUtil.getLocalAndroidId(application));

            TalsaRenLogUtil.i(TAG,"appsflyer开始 发送事件");
        }else{
            Log.i(TAG,"获取 meta-data appsFlyerSDK_key ==null，初始化后继续使用服务端数据进行初始化");

        }
    }
}
