/*
 * Receives push-client callbacks and logs the new device id. For each notification, it sets the
 * icon by drawable name and sets the inherited forceShowMsgOnFront flag. It then lets the base
 * class handle the message and finally logs it.
 */
package com.netease.localpush;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

import java.util.Random;

public class MyLocalPush extends PushClientReceiver {

    public static final String TAG = "NGPush_"+MyLocalPush.class.getSimpleName();
    private static final Random random = new Random(System.currentTimeMillis());

    /**
     * Only logs the id; exceptions are printed so the callback never throws.
     */
    public void onGetNewDevId(Context context, String devID) {
        try {
            Log.d(TAG, "onGetNewDevId");
            Log.d(TAG, "regId:" + devID);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage){
        try {
            Log.d(TAG, "new intent title:" + notifyMessage.mTitle  + " msg:" + notifyMessage.mMsg + " ext:" + notifyMessage.mExt);
            // getIdentifier looks the drawable up by name in the app's own package and yields 0 if
            // no such resource exists.
            notifyMessage.mIcon = context.getResources().getIdentifier("ic_alarm_on_black_24dp", "drawable", context.getPackageName());
            // Set before the super call, because the base handling runs afterwards and reads the
            // inherited flag.
            forceShowMsgOnFront = true;
            super.onReceiveNotifyMessage(context, notifyMessage);
            // Runs only if the base handling returned without throwing; any failure skips it and
            // lands in the catch below.
            MyLocalPush.OnReceiveLocalPush(notifyMessage);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 仅记录收到的本地推送消息
     */
    public static void OnReceiveLocalPush(NotifyMessage notifyMessage) {
        try {
            Log.d(TAG, "onReceiveNotifyMessage, notifyMessage= [" + notifyMessage + "]");
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
