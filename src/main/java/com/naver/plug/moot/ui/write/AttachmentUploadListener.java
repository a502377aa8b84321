/*
 * Receives a URI from the image selector and hands it to
 * MootWriteFragmentView.onAttachmentUploaded, together with the attachment and attachment list
 * captured at creation, so the handler knows which attachment the URI belongs to.
 */
package com.naver.plug.moot.ui.write;

import android.net.Uri;

import com.naver.plug.cafe.ui.write.ImageSelector;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;

import java.util.List;

final class AttachmentUploadListener implements ImageSelector.OnUriListener {

    private final MootWriteFragmentView view;
    private final ImageAttachment attachment;
    /**
     * The list is stored as passed in, not copied, so the handler sees the caller's current
     * contents.
     */
    private final List attachments;

    private AttachmentUploadListener(MootWriteFragmentView view, ImageAttachment attachment, List attachments) {
        this.view = view;
        this.attachment = attachment;
        this.attachments = attachments;
    }

    public static ImageSelector.OnUriListener create(MootWriteFragmentView view, ImageAttachment attachment, List attachments) {
        return new AttachmentUploadListener(view, attachment, attachments);
    }

    @Override
    public void onUri(Uri result) {
        MootWriteFragmentView.onAttachmentUploaded(view, attachment, attachments, result);
    }

}
