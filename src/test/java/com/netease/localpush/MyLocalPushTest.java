/*
 * Feeds MyLocalPush.onReceive an intent carrying a title and a message. It then reads the first
 * notification back from Robolectric's shadow notification manager and checks its small icon,
 * title and text.
 */
package com.netease.localpush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyLocalPushTest {
    @Test
    public void receivedMessageIsShownWithAlarmIcon() {
        Context context = RuntimeEnvironment.getApplication();
        // The "title" and "msg" extras are expected to come out as the notification's EXTRA_TITLE
        // and EXTRA_TEXT below.
        new MyLocalPush().onReceive(context, new Intent().putExtra("title", "Energy").putExtra("msg", "Full again"));

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The icon is looked up by resource name. Asserting it is nonzero first stops a missing
        // drawable (id 0) from matching a notification whose icon id is also 0.
        int icon = context.getResources().getIdentifier("ic_alarm_on_black_24dp", "drawable", context.getPackageName());
        assertNotEquals(0, icon);
        assertEquals(icon, n.getSmallIcon().getResId());
        assertEquals("Energy", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full again", n.extras.getString(Notification.EXTRA_TEXT));
    }
}
