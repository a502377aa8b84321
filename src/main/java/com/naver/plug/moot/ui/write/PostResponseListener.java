/*
 * Network response listener that hands the result of a board post, together with the write view,
 * to MootWriteFragmentView.onPostResponse.
 */
package com.naver.plug.moot.ui.write;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class PostResponseListener implements Response.Listener {

    private final MootWriteFragmentView view;

    private PostResponseListener(MootWriteFragmentView view) {
        this.view = view;
    }

    public static Response.Listener create(MootWriteFragmentView view) {
        return new PostResponseListener(view);
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes the response is MootBoardPostResponse; any other type throws
        // ClassCastException.
        MootWriteFragmentView.onPostResponse(view, (MootResponses.MootBoardPostResponse) response);
    }

}
