package com.iap.googleinapp;

import android.app.Activity;
import android.content.Context;

import com.talsaren.android.TalsaRen;

public class TalsaRenGooglePlayV3Activity {

	/**
	 * Starts a Google Play purchase; the context must be the game's Activity. The result goes to
	 * TalsaRen.googleplayv3Listener, which TalsaRen.googlePlayV3 sets just before.
	 */
	public static void googles(Context context, String productId, String pay_ext, String serverId) {
		googleplayutils.google((Activity) context, productId, pay_ext, serverId, TalsaRen.googleplayv3Listener);
	}
}
