/*
 * Handles the close button on the video player: when the viewer was opened from a banner it asks
 * the presenter to post a close event; otherwise it stops and resets the player in place and posts
 * a VISIBLE event so the dialog content shows again.
 */
package com.naver.plug.moot.ui.viewer.video;

import android.view.View;

import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.moot.ui.viewer.MootMediaViewerDialog;

final class VideoCloseClickListener implements View.OnClickListener {

    private final VideoViewerPresenter presenter;
    private final MootMediaViewerDialog.From from;

    private VideoCloseClickListener(VideoViewerPresenter presenter, MootMediaViewerDialog.From from) {
        this.presenter = presenter;
        this.from = from;
    }

    public static View.OnClickListener create(VideoViewerPresenter presenter, MootMediaViewerDialog.From from) {
        return new VideoCloseClickListener(presenter, from);
    }

    @Override
    public void onClick(View view) {
        if (from == MootMediaViewerDialog.From.BANNER) {
            presenter.requestClose();
        } else {
            // Stopping and resetting before posting VISIBLE undoes the GONE event the presenter
            // posts when the player's controls are toggled.
            presenter.videoView.playerView.stopPlayback();
            presenter.videoView.reset();
            EventBus.post(new MootMediaViewerDialog.VisibilityEvent(View.VISIBLE));
        }
    }

}
