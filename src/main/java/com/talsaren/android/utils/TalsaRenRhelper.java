/*
 * Resolves the app's resource ids from their names at run time through Resources.getIdentifier.
 * Each wrapper fixes one resource type and delegates to getResID.
 */
package com.talsaren.android.utils;

import android.content.Context;

/**
 * Looks up the app's resource ids by name.
 */
public class TalsaRenRhelper {

	/**
	 * Searches the app's own package, not the framework's. An unknown name or type gives 0, which
	 * is never a valid resource id, so callers must check for it before use.
	 */
	public static int getResID(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutResIDByName(Context context, String name) {
		return getResID(context, name, "layout");
	}

	public static int getIdResIDByName(Context context, String name) {
		return getResID(context, name, "id");
	}

	public static int getStringResIDByName(Context context, String name) {
		return getResID(context, name, "string");
	}

	public static int getStyleResIDByName(Context context, String name) {
		return getResID(context, name, "style");
	}

	public static int getDrawableResIDByName(Context context, String name) {
		return getResID(context, name, "drawable");
	}

	public static int getAnimResIDByName(Context context, String name) {
		return getResID(context, name, "anim");
	}

}
