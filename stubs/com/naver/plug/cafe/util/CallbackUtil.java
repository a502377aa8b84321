// Stand-in for the Naver PLUG SDK's CallbackUtil: only its boolean result callback.
package com.naver.plug.cafe.util;

public class CallbackUtil {

    public interface Listener {
        void onResult(boolean result);
    }

}
