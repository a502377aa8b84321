// Stand-in for the Naver PLUG SDK's MootMediaViewerDialog: where the viewer was opened from and the
// events its presenters post to it.
package com.naver.plug.moot.ui.viewer;

public class MootMediaViewerDialog {

    public enum From {
        BANNER, ARTICLE
    }

    public static class VisibilityEvent {
        public final int visibility;

        public VisibilityEvent(int visibility) {
            this.visibility = visibility;
        }
    }

    public static class CloseEvent {
    }

}
