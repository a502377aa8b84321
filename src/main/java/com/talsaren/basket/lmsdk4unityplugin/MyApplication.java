/*
 * Application subclass that keeps a static reference to itself and calls TalsaRen.Afinit with it
 * when the process creates it.
 */
package com.talsaren.basket.lmsdk4unityplugin;

import android.app.Application;
import android.util.Log;

import com.talsaren.android.TalsaRen;

public class MyApplication extends Application {
	public static MyApplication baseApplication;
	@Override
	public void onCreate() {
		baseApplication = this;
		android.util.Log.i("Application","AfInit");
		TalsaRen.Afinit(baseApplication);

	}

}
