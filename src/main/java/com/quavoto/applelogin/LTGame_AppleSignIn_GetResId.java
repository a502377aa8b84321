package com.quavoto.applelogin;

import android.content.Context;

public class LTGame_AppleSignIn_GetResId {
	/** The id of the resource of this name and type ("layout", "id", "color"...), 0 if none. */
	public static int GetId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
