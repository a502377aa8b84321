/*
 * Reacts to the end of playback by asking the presenter to close the viewer, but only when the
 * viewer was opened from a banner.
 */
package com.naver.plug.moot.ui.viewer.video;

import android.media.MediaPlayer;

import com.naver.plug.moot.ui.viewer.MootMediaViewerDialog;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    private final VideoViewerPresenter presenter;
    private final MootMediaViewerDialog.From from;

    private VideoCompletionListener(VideoViewerPresenter presenter, MootMediaViewerDialog.From from) {
        this.presenter = presenter;
        this.from = from;
    }

    public static MediaPlayer.OnCompletionListener create(VideoViewerPresenter presenter, MootMediaViewerDialog.From from) {
        return new VideoCompletionListener(presenter, from);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // For any other source, completion does nothing here, and the viewer stays open.
        if (from == MootMediaViewerDialog.From.BANNER) {
            presenter.requestClose();
        }
    }

}
