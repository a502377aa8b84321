package com.talsaren.android.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One modal spinner, shown through LTLemonLoading. Both calls may come from any thread and run
 * on the main looper; start while showing does nothing, and stop closes LTLemonLoading's dialog,
 * whoever opened it.
 */
public class TalsaRenProgressDialogUtil {

    private static TalsaRenProgressDialogUtil instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read and written on the main looper only.
     */
    private boolean showing = false;

    public static synchronized TalsaRenProgressDialogUtil getInstance() {
        if (instance == null) {
            instance = new TalsaRenProgressDialogUtil();
        }
        return instance;
    }

    public void startProgressDialog(final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!showing) {
                    LTLemonLoading.show_Loading(context, null, false);
                    showing = true;
                }
            }
        });
    }

    public void stopProgressDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showing = false;
                LTLemonLoading.stop_Loading();
            }
        });
    }

}
