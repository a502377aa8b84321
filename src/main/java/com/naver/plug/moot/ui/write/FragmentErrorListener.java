/*
 * Error listener bound to one write view that forwards each error, with that view, to
 * MootWriteFragmentView.onFragmentError.
 */
package com.naver.plug.moot.ui.write;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ErrorListener;

final class FragmentErrorListener implements ErrorListener {

    private final MootWriteFragmentView view;

    private FragmentErrorListener(MootWriteFragmentView view) {
        this.view = view;
    }

    public static ErrorListener create(MootWriteFragmentView view) {
        return new FragmentErrorListener(view);
    }

    @Override
    public void onError(PlugError error) {
        MootWriteFragmentView.onFragmentError(view, error);
    }

}
