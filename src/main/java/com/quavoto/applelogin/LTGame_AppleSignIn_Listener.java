/*
 * Gets the Apple sign-in result: success with tokens, failure or cancel.
 */
package com.quavoto.applelogin;

public interface LTGame_AppleSignIn_Listener {
	void AppleSignIn_Success(String state, String code, String id_token);

	void AppleSignIn_Fail();

	void AppleSignIn_Cancel();
}
