/*
 * Drives a video player inside the media viewer. In portrait it loads the media's video and
 * thumbnail, wires the close, completion and toggle handlers, and subscribes to the event bus;
 * otherwise it releases the player and unsubscribes. Drag state arrives over the bus through
 * onDragStateChanged and sets dragging, which the wrapped toggle handler reads to ignore one
 * toggle. Close requests and visibility changes go out as bus events to the dialog. register and
 * unregister are guarded by a flag, so repeated showVideo or onPause calls subscribe or
 * unsubscribe at most once.
 */
package com.naver.plug.moot.ui.viewer.video;

import android.content.Context;
import android.view.View;

import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.viewer.MootMediaViewerDialog;
import com.squareup.otto.Subscribe;

public class VideoViewerPresenter implements MediaViewerPresenter {

    private final View view;
    /**
     * Package-private so the close listener can stop and reset playerView directly.
     */
    final VideoPlayer videoView;

    private VideoPlayer.OnToggleListener playerToggleListener;
    private boolean registered;
    private boolean autoPlay;
    /**
     * Set when a DRAGGING event arrives and cleared by the next player toggle.
     */
    boolean dragging;

    public VideoViewerPresenter(View view) {
        this.view = view;
        videoView = new VideoPlayer(view, true);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void showVideo(Context context, MootMediaViewerDialog.From from, MootResponses.MootMediaResponse.Data media, boolean isPortrait) {
        if (isPortrait) {
            videoView.load(context, media.postVideo.content.videoId, media.postVideo.content.imageUrl);
            // The player's own toggle listener is kept on the first call so the wrapper below can
            // delegate to it; later calls wrap that same listener again instead of the wrapper.
            if (playerToggleListener == null) {
                playerToggleListener = videoView.getOnToggleListener();
            }
            videoView.setOnToggleListener(shown -> {
                // The toggle that follows a drag is swallowed once.
                if (dragging) {
                    dragging = false;
                } else {
                    playerToggleListener.onToggle(shown);
                    EventBus.post(new MootMediaViewerDialog.VisibilityEvent(View.GONE));
                }
            });
            videoView.playerView.setOnVideoCloseClickListener(VideoCloseClickListener.create(this, from));
            videoView.playerView.setOnCompletionListener(VideoCompletionListener.create(this, from));
            // autoPlay is one-shot: it is cleared before playing, so a later showVideo call plays
            // again only after another setAutoPlay(true).
            if (autoPlay) {
                autoPlay = false;
                videoView.play(true);
            }
            // Subscribing after the listeners are wired means drag events are received only while
            // a portrait video is shown.
            register();
        } else {
            videoView.release();
            unregister();
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    final void requestClose() {
        EventBus.post(new MootMediaViewerDialog.CloseEvent());
    }

    private void register() {
        // The flag keeps this presenter from being registered on the bus twice, so showVideo can
        // be called repeatedly.
        if (!registered) {
            registered = true;
            EventBus.register(this);
        }
    }

    private void unregister() {
        if (registered) {
            registered = false;
            EventBus.unregister(this);
        }
    }

    /**
     * Only DRAGGING sets the flag; other states leave it unchanged, so it stays set until a toggle
     * consumes it.
     */
    @Subscribe
    public void onDragStateChanged(DragView.DragStateEvent event) {
        if (event.state == DragView.DragState.DRAGGING) {
            dragging = true;
        }
    }

    @Override
    public void onPause() {
        // Pausing only unsubscribes and does not release the player; the next portrait showVideo
        // registers again.
        unregister();
    }

    @Override
    public void onDestroy() {
    }

}
