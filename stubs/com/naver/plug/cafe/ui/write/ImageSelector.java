// Stand-in for the Naver PLUG SDK's ImageSelector: only the callback that hands back a picked image Uri.
package com.naver.plug.cafe.ui.write;

import android.net.Uri;

public class ImageSelector {

    public interface OnUriListener {
        void onUri(Uri uri);
    }

}
