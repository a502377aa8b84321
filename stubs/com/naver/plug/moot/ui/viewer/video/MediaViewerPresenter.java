// Stand-in for the Naver PLUG SDK's MediaViewerPresenter: what the media viewer asks of a presenter.
package com.naver.plug.moot.ui.viewer.video;

import android.content.Context;
import android.view.View;

import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.viewer.MootMediaViewerDialog;

public interface MediaViewerPresenter {

    View getView();

    void showVideo(Context context, MootMediaViewerDialog.From from, MootResponses.MootMediaResponse.Data media, boolean isPortrait);

    void onPause();

    void onDestroy();

}
