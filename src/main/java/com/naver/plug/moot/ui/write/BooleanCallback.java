/*
 * Adapts a boolean result callback to the static MootWriteFragmentView.onBooleanResult handler,
 * passing along the view it was created for.
 */
package com.naver.plug.moot.ui.write;

import com.naver.plug.cafe.util.CallbackUtil;

final class BooleanCallback implements CallbackUtil.Listener {

    private final MootWriteFragmentView view;

    private BooleanCallback(MootWriteFragmentView view) {
        this.view = view;
    }

    public static CallbackUtil.Listener create(MootWriteFragmentView view) {
        return new BooleanCallback(view);
    }

    @Override
    public void onResult(boolean result) {
        MootWriteFragmentView.onBooleanResult(view, result);
    }

}
