/*
 * Robolectric test that each small listener, callback and runnable factory in the write package
 * forwards its argument to the matching field or counter of a MootWriteFragmentView. A factory
 * wired to the wrong handler shows up as a wrong or missing value. Identity is checked with
 * assertSame, so each handler must store the exact object it was passed.
 */
package com.naver.plug.moot.ui.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;

import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Board;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WriteListenersTest {

    @Test
    public void eachListenerReachesItsHandler() {
        MootWriteFragmentView view = new MootWriteFragmentView();
        View action = new View(RuntimeEnvironment.getApplication());
        View write = new View(RuntimeEnvironment.getApplication());
        // The two click listeners get different views, so swapped handlers fail the assertSame
        // checks below.
        ActionClickListener.create(view).onClick(action);
        WriteClickListener.create(view).onClick(write);
        assertSame(action, view.actionClicked);
        assertSame(write, view.writeClicked);

        Uri image = Uri.parse("content://images/1");
        Uri upload = Uri.parse("content://images/2");
        ImageAttachment attachment = new ImageAttachment();
        List<ImageAttachment> attachments = new ArrayList<>();
        ImageUriCallback.create(view).onUri(image);
        // The upload listener both adds the attachment to the list it was given and maps that
        // attachment to the uploaded Uri.
        AttachmentUploadListener.create(view, attachment, attachments).onUri(upload);
        assertSame(image, view.imageUri);
        assertEquals(List.of(attachment), attachments);
        assertSame(upload, view.uploaded.get(attachment));

        Board board = new Board();
        MootResponses.MootBoards boards = new MootResponses.MootBoards();
        MootResponses.MootBoardPostResponse post = new MootResponses.MootBoardPostResponse();
        // Board, boards, post response and boolean each go through their own factory; each value
        // is distinct, so a crossed wire is caught.
        BoardSelectListener.create(view).onBoardSelected(board);
        BoardsResponseListener.create(view).onResponse(boards);
        PostResponseListener.create(view).onResponse(post);
        BooleanCallback.create(view).onResult(true);
        assertSame(board, view.board);
        assertSame(boards, view.boards);
        assertSame(post, view.posted);
        assertTrue(view.result);

        PlugError fragmentError = new PlugError();
        PlugError defaultError = new PlugError();
        FragmentErrorListener.create(view).onError(fragmentError);
        // DefaultErrorListener is a singleton tied to no view, so its error is expected in a
        // static field of MootWriteFragmentView.
        DefaultErrorListener.getInstance().onError(defaultError);
        assertSame(fragmentError, view.lastError);
        assertSame(defaultError, MootWriteFragmentView.lastDefaultError);

        // Refresh runs once and update twice, so the counts 1 and 2 show each runnable bumps only
        // its own counter, once per run.
        FragmentRefreshRunnable.create(view).run();
        ViewUpdateRunnable.create(view).run();
        ViewUpdateRunnable.create(view).run();
        assertEquals(1, view.refreshes);
        assertEquals(2, view.updates);
    }

}
