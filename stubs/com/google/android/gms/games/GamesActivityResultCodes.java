// Stand-in for Google Play Games' GamesActivityResultCodes: result codes of the Games screens.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
	/** The Games screen found no signed-in account; the game has to sign in again. */
	public static final int RESULT_RECONNECT_REQUIRED = 10001;

	private GamesActivityResultCodes() {
	}
}
