/*
 * Opens the Apple sign-in web view in immersive full-screen mode and starts sign-in with the given
 * client ID, redirect URI and state, reporting to the listener.
 */
package com.quavoto.applelogin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;

public class LTGame_AppleSignIn {
	private Context mContext;
	private LTGame_AppleSignIn_WebView mLTGame_AppleSignIn_WebView;
	
	public LTGame_AppleSignIn(Context context) {
		mContext = context;
	}
	
	@SuppressLint("NewApi")
	public void AppleSignInlogin(String ClientID,String redirect_uri,String state,LTGame_AppleSignIn_Listener listener) {
		// Each call builds a new view and replaces the one held in the field.
		mLTGame_AppleSignIn_WebView = new LTGame_AppleSignIn_WebView(mContext, false);
		// A user touch brings the hidden navigation bar back, so the listener below reapplies the
		// full-screen flags whenever visibility changes.
		mLTGame_AppleSignIn_WebView.getWindow().getDecorView()
		.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		mLTGame_AppleSignIn_WebView.getWindow().getDecorView()
		.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				int newUiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide navigation bar
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
				// On API 19 and up, IMMERSIVE_STICKY keeps the bars hidden after a swipe. Older
				// versions fall back to LOW_PROFILE, which only dims them.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				} else {
					newUiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
				}

				mLTGame_AppleSignIn_WebView.getWindow().getDecorView()
						.setSystemUiVisibility(newUiOptions);

			}
		});
		// The three sign-in parameters and the listener are passed through as given.
		mLTGame_AppleSignIn_WebView.appsignin(ClientID,redirect_uri,state,listener);
	}	
	
	
}
