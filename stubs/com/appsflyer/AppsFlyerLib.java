// Stand-in for the AppsFlyer SDK's AppsFlyerLib: keeps its dev key, log level, debug flag, Android
// id and every tracked event with its values. No attribution server is reached, so startTracking
// reports every install as organic to the conversion listener, on the main looper.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * getTrackedEvents is a test hook the AppsFlyer SDK does not offer. trackEvent only copies the
 * values into this in-memory list and ignores the context.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final List<Map.Entry<String, Map<String, Object>>> trackedEvents = new ArrayList<>();
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private AFLogger.LogLevel logLevel = AFLogger.LogLevel.NONE;
    private boolean debugLog;
    private String androidId;
    private long firstLaunchTime;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
    }

    public void startTracking(Context context) {
        // firstLaunch is true only for the first startTracking call in this process, because the
        // time is held in memory. The AppsFlyer SDK instead reports the first launch after
        // install.
        final boolean firstLaunch = firstLaunchTime == 0;
        if (firstLaunch) {
            firstLaunchTime = System.currentTimeMillis();
        }
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener == null) {
            return;
        }
        final Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", firstLaunch);
        data.put("install_time", firstLaunchTime);
        new Handler(Looper.getMainLooper()).post(() -> listener.onConversionDataSuccess(data));
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> values = eventValues == null ? null : new HashMap<>(eventValues);
        trackedEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, values));
    }

    public List<Map.Entry<String, Map<String, Object>>> getTrackedEvents() {
        return trackedEvents;
    }

    public void setLogLevel(AFLogger.LogLevel level) {
        logLevel = level;
    }

    public AFLogger.LogLevel getLogLevel() {
        return logLevel;
    }

    public void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    public boolean isDebugLog() {
        return debugLog;
    }

    public void setAndroidIdData(String id) {
        androidId = id;
    }

    public String getAndroidIdData() {
        return androidId;
    }

    public String getDevKey() {
        return devKey;
    }

}
