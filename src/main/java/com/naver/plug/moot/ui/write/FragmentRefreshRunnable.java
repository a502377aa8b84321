/*
 * Runnable that calls MootWriteFragmentView.onRefresh for the view it was created with, each time
 * it runs.
 */
package com.naver.plug.moot.ui.write;

final class FragmentRefreshRunnable implements Runnable {

    private final MootWriteFragmentView view;

    private FragmentRefreshRunnable(MootWriteFragmentView view) {
        this.view = view;
    }

    public static Runnable create(MootWriteFragmentView view) {
        return new FragmentRefreshRunnable(view);
    }

    @Override
    public void run() {
        MootWriteFragmentView.onRefresh(view);
    }

}
