// Stand-in for the Naver PLUG SDK's request ErrorListener: told of a failed API request.
package com.naver.plug.moot.api.request;

import com.naver.plug.core.api.PlugError;

public interface ErrorListener {
    void onError(PlugError error);
}
