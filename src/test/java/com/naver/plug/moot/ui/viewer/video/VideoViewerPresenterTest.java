/*
 * Robolectric tests of VideoViewerPresenter that listen on the shared EventBus and record what the
 * presenter posts, in order: visibility values and close events both land in posted. One test
 * checks that after a drag event the next tap on the player is swallowed and the following tap
 * posts visibility 8. It also checks that a repeat showVideo does not register on the bus twice.
 * The other checks close: from a banner it posts a close event, otherwise it stops playback and
 * posts visibility 0.
 */
package com.naver.plug.moot.ui.viewer.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.moot.api.response.MootResponses.MootMediaResponse;
import com.naver.plug.moot.ui.viewer.MootMediaViewerDialog;
import com.naver.plug.moot.ui.viewer.MootMediaViewerDialog.From;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoViewerPresenterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MootMediaResponse.Data media = new MootMediaResponse.Data();
    private final List<Object> posted = new ArrayList<>();

    /**
     * Hears events only while setUp's registration lasts; the visibility is stored exactly as the
     * event carries it.
     */
    @Subscribe
    public void onVisibility(MootMediaViewerDialog.VisibilityEvent event) {
        posted.add(event.visibility);
    }

    @Subscribe
    public void onClose(MootMediaViewerDialog.CloseEvent event) {
        posted.add("close");
    }

    @Before
    public void setUp() {
        // The presenter is given just a post video with a video id and an image URL.
        media.postVideo = new MootMediaResponse.PostVideo();
        media.postVideo.content = new MootMediaResponse.VideoContent();
        media.postVideo.content.videoId = "file:///video.mp4";
        media.postVideo.content.imageUrl = "http://127.0.0.1/video.png";
        EventBus.register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this test instance off the static bus once the test ends.
        EventBus.unregister(this);
    }

    private VideoViewerPresenter show(From from) {
        VideoViewerPresenter presenter = new VideoViewerPresenter(new View(app));
        presenter.showVideo(app, from, media, true);
        return presenter;
    }

    @Test
    public void portraitSubscribesOnceAndADragSwallowsTheNextToggle() {
        VideoViewerPresenter presenter = show(From.ARTICLE);
        DragView.DragStateEvent drag = new DragView.DragStateEvent();
        drag.state = DragView.DragState.DRAGGING;
        EventBus.post(drag);
        // The first tap after the drag is swallowed, so nothing is posted yet.
        presenter.videoView.playerView.performClick();
        assertEquals(List.of(), posted);
        presenter.videoView.playerView.performClick();
        // The second tap toggles the controls and posts visibility 8, View.GONE.
        assertEquals(List.of(8), posted);
        // Otto throws "Object already registered" on a second register.
        presenter.showVideo(app, From.ARTICLE, media, true);
        // The test passes only if the repeat showVideo above threw nothing, meaning no second
        // registration.
        presenter.onPause();
    }

    @Test
    public void closeFromBannerClosesTheDialogElseStopsPlayback() {
        // From.BANNER: close ends the whole dialog through a CloseEvent instead of acting on the
        // player.
        show(From.BANNER).videoView.playerView.closeButton.performClick();
        assertEquals(List.of("close"), posted);
        posted.clear();

        VideoViewerPresenter presenter = show(From.ARTICLE);
        // Playback is started first so the close click has something to stop.
        presenter.videoView.play(false);
        presenter.videoView.playerView.closeButton.performClick();
        assertEquals(ShadowVideoView.STOP, shadowOf(presenter.videoView.playerView).getCurrentVideoState());
        // Besides stopping, the article case posts visibility 0, View.VISIBLE, and no close event.
        assertEquals(List.of(0), posted);
    }

}
