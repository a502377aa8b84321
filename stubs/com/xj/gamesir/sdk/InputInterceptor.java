// Stand-in for the Gamesir gamepad SDK's InputInterceptor: holds the listener and hands it the
// events that the device side delivers; the link flags and the mode are set by that side.
package com.xj.gamesir.sdk;

import android.content.Context;

import com.xj.gamesir.sdk.bluetooth.LogUtil;

public class InputInterceptor {
    public static boolean gamesirHidConnected;
    public static boolean gamesirSppConnected;
    public static boolean gamesirBLEConnected;
    public static int packageNameSupprotMode;

    final Context context;
    IGameSirEventListener listener;

    public InputInterceptor(Context context, IGameSirEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static void SetDebug(boolean enable) {
        LogUtil.debug = enable;
    }

    public void onResume() {
        // The stand-in has no link of its own to reopen.
    }

    public void OnDestory() {
        listener = null;
    }

    // Called by the device side for each event; nothing is delivered after OnDestory.
    public void deliver(ButtonEvent event) {
        if (listener != null) listener.onGamesirButtonEvent(event);
    }

    public void deliver(AxisEvent event) {
        if (listener != null) listener.onGamesirAxisEvent(event);
    }

    public void deliver(StateEvent event) {
        if (listener != null) listener.onGamesirStateEvent(event);
    }

    public void deliver(CompositeButtonEvent event) {
        if (listener != null) listener.onGamesirCompositeButtonEvent(event);
    }
}
