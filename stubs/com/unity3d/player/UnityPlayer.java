// Stand-in for the Unity engine's UnityPlayer: the activity the game runs in, and the channel
// for messages to game objects. Each message is logged and kept in received for whoever reads it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

	public static Activity currentActivity;

	/** Every message sent so far, as {gameObject, method, message}. */
	public static final List<String[]> received = Collections.synchronizedList(new ArrayList<String[]>());

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
		received.add(new String[] {gameObject, method, message});
	}
}
