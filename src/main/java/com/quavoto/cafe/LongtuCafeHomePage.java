package com.quavoto.cafe;

import android.content.Context;

import com.naver.plug.cafe.CafeHome;

/**
 * Opens the game's Naver cafe home.
 */
public class LongtuCafeHomePage {
	public static void startCafeHomePage(Context context) {
		CafeHome.start(context);
	}
}
