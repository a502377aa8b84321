package com.quavoto.applelogin;

import android.content.Context;

import com.talsaren.android.utils.TalsaRenRhelper;

public class LTGame_AppleSignIn_GetResId {
	/** The id of the resource of this name and type ("layout", "id", "color"...), 0 if none. */
	public static int GetId(Context context, String name, String type) {
		return TalsaRenRhelper.getResID(context, name, type);
	}
}
