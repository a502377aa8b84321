/*
 * Runnable that calls MootWriteFragmentView.onViewUpdate for the view it was created with.
 */
package com.naver.plug.moot.ui.write;

final class ViewUpdateRunnable implements Runnable {

    private final MootWriteFragmentView view;

    private ViewUpdateRunnable(MootWriteFragmentView view) {
        this.view = view;
    }

    public static Runnable create(MootWriteFragmentView view) {
        return new ViewUpdateRunnable(view);
    }

    @Override
    public void run() {
        MootWriteFragmentView.onViewUpdate(view);
    }

}
