/*
 * Receives a single image URI from the image selector and forwards it, with the write view, to
 * MootWriteFragmentView.onImageUri.
 */
package com.naver.plug.moot.ui.write;

import android.net.Uri;

import com.naver.plug.cafe.ui.write.ImageSelector;

final class ImageUriCallback implements ImageSelector.OnUriListener {

    private final MootWriteFragmentView view;

    private ImageUriCallback(MootWriteFragmentView view) {
        this.view = view;
    }

    public static ImageSelector.OnUriListener create(MootWriteFragmentView view) {
        return new ImageUriCallback(view);
    }

    @Override
    public void onUri(Uri uri) {
        MootWriteFragmentView.onImageUri(view, uri);
    }

}
