// Stand-in for the Naver PLUG SDK's VideoPlayer: plays a post's video in an Android VideoView; a tap
// on the video toggles the controls and tells the toggle listener.
package com.naver.plug.moot.ui.viewer.video;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

class VideoPlayer {

    interface OnToggleListener {
        void onToggle(boolean shown);
    }

    final PlayerView playerView;
    private boolean controlsShown;
    private Uri video;
    private String imageUrl;
    private OnToggleListener onToggleListener = shown -> controlsShown = shown;

    VideoPlayer(View view, boolean controlsShown) {
        this.controlsShown = controlsShown;
        playerView = new PlayerView(view.getContext());
        playerView.setOnClickListener(v -> onToggleListener.onToggle(!this.controlsShown));
    }

    void load(Context context, String videoId, String imageUrl) {
        this.imageUrl = imageUrl;
        video = Uri.parse(videoId);
        playerView.setVideoURI(video);
    }

    OnToggleListener getOnToggleListener() {
        return onToggleListener;
    }

    void setOnToggleListener(OnToggleListener listener) {
        onToggleListener = listener;
    }

    void play(boolean fromStart) {
        if (fromStart) {
            playerView.seekTo(0);
        }
        playerView.start();
    }

    void release() {
        playerView.stopPlayback();
    }

    void reset() {
        if (video != null) {
            playerView.setVideoURI(video);
        }
    }

    static class PlayerView extends VideoView {
        final ImageButton closeButton;

        PlayerView(Context context) {
            super(context);
            closeButton = new ImageButton(context);
        }

        void setOnVideoCloseClickListener(View.OnClickListener listener) {
            closeButton.setOnClickListener(listener);
        }
    }

}
