// Stand-in for the Tapjoy SDK's static API: keeps the user id, level, push switch, started
// activities and tracked events it is given, and hands out placements.
package com.tapjoy;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Tapjoy {

    private static String userId;
    private static int userLevel;
    private static boolean pushNotificationDisabled;
    private static int startedActivities;
    private static final List<String> trackedEvents = new ArrayList<>();

    public static void setUserID(String id) {
        userId = id;
    }

    public static String getUserID() {
        return userId;
    }

    public static void setUserLevel(int level) {
        userLevel = level;
    }

    public static int getUserLevel() {
        return userLevel;
    }

    public static void setPushNotificationDisabled(boolean disabled) {
        pushNotificationDisabled = disabled;
    }

    public static boolean isPushNotificationDisabled() {
        return pushNotificationDisabled;
    }

    public static void onActivityStart(Activity activity) {
        startedActivities++;
    }

    public static void onActivityStop(Activity activity) {
        startedActivities--;
    }

    public static int getStartedActivities() {
        return startedActivities;
    }

    public static void trackEvent(String category) {
        trackedEvents.add(category);
    }

    public static List<String> getTrackedEvents() {
        return trackedEvents;
    }

    // Every placement is filled alike, whatever its name.
    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(listener);
    }

}
