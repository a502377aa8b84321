/*
 * Network response listener that hands the loaded board list, together with the write view, to
 * MootWriteFragmentView.onBoardsLoaded.
 */
package com.naver.plug.moot.ui.write;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class BoardsResponseListener implements Response.Listener {

    private final MootWriteFragmentView view;

    private BoardsResponseListener(MootWriteFragmentView view) {
        this.view = view;
    }

    public static Response.Listener create(MootWriteFragmentView view) {
        return new BoardsResponseListener(view);
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes the response is MootBoards; any other type throws ClassCastException.
        MootWriteFragmentView.onBoardsLoaded(view, (MootResponses.MootBoards) response);
    }

}
