// Stand-in for the Tapjoy SDK's TJPlacement: a placement that an ad network always fills with
// empty content. requestContent reports success and readiness; showContent shows the content,
// which is closed at once, and dismissContent closes the content on show. Events come on the
// main looper. It counts the contents shown.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

public class TJPlacement {

    private static TJPlacement shown;
    private static int shownCount;

    private final TJPlacementListener listener;
    private boolean ready;

    TJPlacement(TJPlacementListener listener) {
        this.listener = listener;
    }

    public void requestContent() {
        post(() -> {
            ready = true;
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        });
    }

    public void showContent() {
        if (!ready) {
            return;
        }
        ready = false;
        post(() -> {
            shown = this;
            shownCount++;
            listener.onContentShow(this);
        });
        post(TJPlacement::dismissContent);
    }

    public static void dismissContent() {
        TJPlacement placement = shown;
        if (placement != null) {
            shown = null;
            placement.listener.onContentDismiss(placement);
        }
    }

    public static int getShownCount() {
        return shownCount;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

}
