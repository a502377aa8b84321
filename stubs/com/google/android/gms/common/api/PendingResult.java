// Stand-in for Google Play services' PendingResult: a result handed to its callback.
package com.google.android.gms.common.api;

public interface PendingResult<R> {
	void setResultCallback(ResultCallback<? super R> callback);
}
