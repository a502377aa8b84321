package com.iap;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports start-up, login and purchases to the ad trackers (AppsFlyer, Tapjoy).
 */
public class LemonGameADPurchase {

	public static void adInit(Context context) {
		AppsFlyerLib.getInstance().trackEvent(context, "sdk_init", null);
	}

	public static void adLogin(Context context) {
		AppsFlyerLib.getInstance().trackEvent(context, "af_login", null);
	}

	/**
	 * The fifth value is 0 at every caller and is not sent.
	 */
	public static void adPurchase(Context context, String item, String currency, String amount, long unused, String store) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("af_content_id", item);
		values.put("af_currency", currency);
		values.put("af_revenue", amount);
		values.put("store", store);
		AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", values);
		Tapjoy.trackEvent("purchase");
	}
}
