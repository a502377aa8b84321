/*
 * Points every endpoint field of TalsaRen and TalsaRenHttpConstant at a path under one root. The
 * root is read from the talsaren.server system property, with DEFAULT_SERVER as fallback. Code
 * reading those fields sees these values only after this has run.
 */
package com.talsaren.android.constant;

import com.quavoto.authorization.httpconst.TalsaRenHttpConstant;
import com.talsaren.android.TalsaRen;

/**
 * Sets the server URLs of the SDK from one root, the system property talsaren.server.
 */
public class TalsaRenURLMessage {

	public static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

	/**
	 * lang and debug are ignored, so every language and build gets the same URLs. Each path starts
	 * with a slash, so a root that ends in one yields a double slash.
	 */
	public static void getUrlMessage(String lang, boolean debug) {
		String root = System.getProperty("talsaren.server", DEFAULT_SERVER);
		TalsaRen.API_FREGIST_URL = root + "/sdk/register";
		TalsaRen.bund = root + "/sdk/bind";
		TalsaRen.UserAgree = root + "/sdk/terms";
		TalsaRen.ADS_CONFIGURATION = root + "/sdk/config";
		TalsaRen.ADD_EVENT_LOG = root + "/sdk/event";
		TalsaRen.REQUEST_NOTICE_MSG = root + "/sdk/notices";
		TalsaRen.DELETE_USERNAME = root + "/sdk/delete";
		TalsaRen.PAY_MARK = root + "/pay/mark";
		TalsaRen.PURCHASE_LOG_FILE = root + "/pay/log";
		TalsaRen.GOOGLEPLAYV3_CALLBACK_URL = root + "/pay/google";
		TalsaRen.Tstore_CALLBACK_URL = root + "/pay/onestore";
		TalsaRen.Google_Verify = root + "/pay/verify";
		// These two end in ?, so a query string appended to them needs no separator; fb_user does
		// not.
		TalsaRenHttpConstant.fb_Token = root + "/fb/dialog/oauth?";
		TalsaRenHttpConstant.fb_ACCESS_TOKEN = root + "/fb/oauth/access_token?";
		TalsaRenHttpConstant.fb_user = root + "/fb/me";
	}
}
