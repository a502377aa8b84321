// Stand-in for the Naver PLUG SDK's MootWriteFragmentView: the post-writing screen's state and the
// static handlers its listeners call, each keeping what it is handed on the given view.
package com.naver.plug.moot.ui.write;

import android.net.Uri;
import android.view.View;

import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Board;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MootWriteFragmentView {

    static PlugError lastDefaultError;

    View actionClicked;
    View writeClicked;
    Board board;
    MootResponses.MootBoards boards;
    MootResponses.MootBoardPostResponse posted;
    Uri imageUri;
    final Map<ImageAttachment, Uri> uploaded = new HashMap<>();
    boolean result;
    PlugError lastError;
    int refreshes;
    int updates;

    static void onActionClick(MootWriteFragmentView view, View v) {
        view.actionClicked = v;
    }

    static void onWriteClick(MootWriteFragmentView view, View v) {
        view.writeClicked = v;
    }

    @SuppressWarnings("unchecked")
    static void onAttachmentUploaded(MootWriteFragmentView view, ImageAttachment attachment, List attachments, Uri uri) {
        if (!attachments.contains(attachment)) {
            attachments.add(attachment);
        }
        view.uploaded.put(attachment, uri);
    }

    static void onBoardSelected(MootWriteFragmentView view, Board board) {
        view.board = board;
    }

    static void onBoardsLoaded(MootWriteFragmentView view, MootResponses.MootBoards boards) {
        view.boards = boards;
    }

    static void onPostResponse(MootWriteFragmentView view, MootResponses.MootBoardPostResponse response) {
        view.posted = response;
    }

    static void onBooleanResult(MootWriteFragmentView view, boolean result) {
        view.result = result;
    }

    static void onImageUri(MootWriteFragmentView view, Uri uri) {
        view.imageUri = uri;
    }

    static void onDefaultError(PlugError error) {
        lastDefaultError = error;
    }

    static void onFragmentError(MootWriteFragmentView view, PlugError error) {
        view.lastError = error;
    }

    static void onRefresh(MootWriteFragmentView view) {
        view.refreshes++;
    }

    static void onViewUpdate(MootWriteFragmentView view) {
        view.updates++;
    }

}
