// Stand-in for Google Play services' ConnectionResult: the outcome code of a connection or of
// the Play services check. The stand-in always connects, so it only names success.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
