/*
 * Error listener with no view attached, shared as one instance, that sends every error to the
 * static MootWriteFragmentView.onDefaultError handler.
 */
package com.naver.plug.moot.ui.write;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ErrorListener;

final class DefaultErrorListener implements ErrorListener {

    private static final DefaultErrorListener instance = new DefaultErrorListener();

    private DefaultErrorListener() {
    }

    public static ErrorListener getInstance() {
        return instance;
    }

    @Override
    public void onError(PlugError error) {
        MootWriteFragmentView.onDefaultError(error);
    }

}
