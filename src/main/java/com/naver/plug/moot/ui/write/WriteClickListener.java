/*
 * Click listener that forwards each click, with the write view and the clicked view, to
 * MootWriteFragmentView.onWriteClick.
 */
package com.naver.plug.moot.ui.write;

import android.view.View;

final class WriteClickListener implements View.OnClickListener {

    private final MootWriteFragmentView view;

    private WriteClickListener(MootWriteFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(MootWriteFragmentView view) {
        return new WriteClickListener(view);
    }

    @Override
    public void onClick(View v) {
        MootWriteFragmentView.onWriteClick(view, v);
    }

}
