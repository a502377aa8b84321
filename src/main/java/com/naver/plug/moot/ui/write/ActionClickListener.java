/*
 * Click listener that forwards each click, with both the write view and the clicked view, to the
 * static MootWriteFragmentView.onActionClick handler.
 */
package com.naver.plug.moot.ui.write;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {

    private final MootWriteFragmentView view;

    private ActionClickListener(MootWriteFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(MootWriteFragmentView view) {
        return new ActionClickListener(view);
    }

    @Override
    public void onClick(View v) {
        MootWriteFragmentView.onActionClick(view, v);
    }

}
