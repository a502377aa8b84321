/*
 * Reports game actions to the server through TalsaRen.asyncRequest as POST requests, each built by
 * actionParams from the game id, union id, action name, TalsaRen.eventindex and
 * TalsaRen.LMGooggleID. initGet_adsTrack posts to ADS_CONFIGURATION. On code 0 it copies the
 * reply's data object into the public static fields that other code reads, and init then goes on
 * through cb. get_adsTrack posts to ADD_EVENT_LOG and only logs the outcome. The private Listener
 * sends all three transport exceptions to one onError, which only logs unless a caller overrides
 * it.
 */
package com.talsaren.android.ad;

import android.content.Context;
import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's configuration, read from ADS_CONFIGURATION at init, and the ad-track actions.
 */
public class TalsaRenAdstrack {

	private static final String TAG = "TalsaRenAdstrack";

	public static String devKey = "";
	/** 0: plain requests, 1: ticket requests. */
	public static int LemonRsaORNot = 0;
	/**
	 * Each of these stays "" until a code-0 configuration reply arrives. optString then overwrites
	 * every one, with "" where the key is missing, so a later reply can clear a value set earlier.
	 */
	public static String AdId_fb = "";
	public static String AppId_fb = "";
	public static String APPSecret_fb = "";
	public static String callbackurl_fb = "";
	public static String customer_url = "";
	public static String googleClientId = "";
	public static String Apple_ClientID = "";
	public static String Apple_RedirectUri = "";
	public static String Apple_State = "";
	public static String goalId = "";
	public static String TstoreAppId = "";
	public static String Tstore_Pay_Environment = "";

	/**
	 * Reports the action, fills the configuration from the reply and ends init with cb.
	 */
	public static void initGet_adsTrack(Context context, String gameId, String unionId,
			String actionName, final TalsaRen.IInitCallbackListener cb) {
		TalsaRen.asyncRequest(TalsaRen.ADS_CONFIGURATION, actionParams(gameId, unionId, actionName),
				"POST", new Listener() {
					@Override
					public void onComplete(int code, String message, String data) {
						// Only a code-0 reply carries a configuration. Any other code and message
						// go to cb unchanged, and the fields keep their values.
						if (code == 0) {
							try {
								// A data string that is not a JSON object (including "") throws
								// here before any field changes, so the configuration is never
								// left half-updated. The code then becomes -1 with the parse
								// message.
								JSONObject json = new JSONObject(data);
								AdId_fb = json.optString("AdId_fb");
								AppId_fb = json.optString("AppId_fb");
								APPSecret_fb = json.optString("APPSecret_fb");
								callbackurl_fb = json.optString("callbackurl_fb");
								customer_url = json.optString("customer_url");
								googleClientId = json.optString("googleClientId");
								Apple_ClientID = json.optString("Apple_ClientID");
								Apple_RedirectUri = json.optString("Apple_RedirectUri");
								Apple_State = json.optString("Apple_State");
								goalId = json.optString("goalId");
								TstoreAppId = json.optString("TstoreAppId");
								Tstore_Pay_Environment = json.optString("Tstore_Pay_Environment");
								// A missing or non-numeric value falls back to 0, plain requests.
								LemonRsaORNot = json.optInt("LemonRsaORNot", 0);
							} catch (JSONException e) {
								code = -1;
								message = e.getMessage();
							}
						}
						// On this path cb is called once, whatever the outcome.
						cb.onComplete(code, message);
					}

					@Override
					void onError(IOException ex) {
						// Overrides the logging default so a transport failure still ends init,
						// with code -1 and the exception message.
						cb.onComplete(-1, ex.getMessage());
					}
				});
	}

	/**
	 * Reports one action, e.g. TalsaRen.ActionNameAutoRegist.
	 */
	public static void get_adsTrack(Context context, String gameId, String unionId, String actionName) {
		TalsaRen.asyncRequest(TalsaRen.ADD_EVENT_LOG, actionParams(gameId, unionId, actionName), "POST",
				new Listener() {
					@Override
					public void onComplete(int code, String message, String data) {
						TalsaRenLogUtil.i(TAG, "get_adsTrack: " + code + " " + message);
					}
				});
	}

	private static Bundle actionParams(String gameId, String unionId, String actionName) {
		Bundle params = new Bundle();
		params.putString("product_id", gameId);
		params.putString("union_id", unionId);
		params.putString("action", actionName);
		// Both values are read when the request is built, so an action sent before they are set
		// carries whatever TalsaRen holds at that moment.
		params.putInt("eventindex", TalsaRen.eventindex);
		params.putString("udid2", TalsaRen.LMGooggleID);
		return params;
	}

	/** Sends every transport error to onError. */
	private abstract static class Listener implements TalsaRen.IRequestListener {
		/**
		 * Default for listeners that need no failure outcome: log only. This is why get_adsTrack's
		 * transport failures never reach its caller.
		 */
		void onError(IOException ex) {
			TalsaRenLogUtil.i(TAG, ex.getMessage());
		}

		@Override
		public void onMalformedURLException(MalformedURLException ex) {
			onError(ex);
		}

		@Override
		public void onIOException(IOException ex) {
			onError(ex);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException ex) {
			onError(ex);
		}
	}
}
