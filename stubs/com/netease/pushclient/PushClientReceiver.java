// Stand-in for the NetEase push SDK's PushClientReceiver: turns a received broadcast (extras
// "title", "msg", "ext") into a NotifyMessage and posts it as a notification. While the app is in
// front it posts only when forceShowMsgOnFront is set.
package com.netease.pushclient;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.push.utils.NotifyMessage;

public class PushClientReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "push";
	private static int notifyId;

	protected boolean forceShowMsgOnFront;

	@Override
	public void onReceive(Context context, Intent intent) {
		NotifyMessage notifyMessage = new NotifyMessage();
		notifyMessage.mTitle = intent.getStringExtra("title");
		notifyMessage.mMsg = intent.getStringExtra("msg");
		notifyMessage.mExt = intent.getStringExtra("ext");
		onReceiveNotifyMessage(context, notifyMessage);
	}

	public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
		ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(state);
		if (state.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && !forceShowMsgOnFront) {
			return;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setContentTitle(notifyMessage.mTitle)
				.setContentText(notifyMessage.mMsg)
				.setSmallIcon(notifyMessage.mIcon);
		manager.notify(++notifyId, builder.build());
	}
}
