/*
 * Starts the Facebook login flow. It makes sure the Facebook app id, secret and callback URL are
 * set in static fields on TalsaRenAdstrack, loading them from the local union-config table when
 * the id is missing. It then stores the caller's listener in TalsaRen and shows the Facebook
 * authorization object on the given Activity. If the id is missing and no matching config row
 * exists, nothing is shown and the listener is never called.
 */
package com.quavoto.authorization.TalsaRenLemonBtn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.authorization.TalsaRenLemonFaceBookHttpAuthorizationObject;
import com.sqlite.TalsaRenDBHelper;
import com.unionconfig.TalsaRenUnionConfig;

import java.util.HashMap;

/*
 * 类功能描述：facebook登陆处理中心
 */
public class TalsaRenLemonBtnFacebook {
	private static final String TAG = "TalsaRenLemonBtnFacebook";
	public static TalsaRenDBHelper db;

	@SuppressLint("NewApi")
	public static void TalsaRenLemonbtnfacebook(Context context, final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
		db = TalsaRenDBHelper.getInsatnce(context);
		if (TalsaRenAdstrack.AppId_fb == null) {
			if (!db.noUnionConfigRow(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.facebook_channel)) {
				TalsaRenLogUtil.i(TAG, "sqlite中有facebook对应的数据");
				HashMap map = TalsaRenDBHelper.select_defaultunionConfig_allvalue(
						TalsaRenUnionConfig.segment, TalsaRenUnionConfig.facebook_channel);
                // The values from the config row go into static fields, so later calls take the
                // else branch and skip the database. The map must hold number1 to number3, or
                // toString throws.
                TalsaRenAdstrack.AppId_fb = map.get("number1").toString();
                TalsaRenAdstrack.APPSecret_fb = map.get("number2").toString();
                TalsaRenAdstrack.callbackurl_fb = map.get("number3").toString();
                TalsaRenLogUtil.i(TAG, "从数据库取facebook数据：" + map.get("number1").toString());
                TalsaRenLogUtil.i(TAG, "从数据库取facebook数据：" + map.get("number3").toString());
                TalsaRen.iLemonLoginCenterListener = lemonloginCenterListener;
				// Both branches cast context to Activity, so callers must pass an Activity.
				new TalsaRenLemonFaceBookHttpAuthorizationObject((Activity) context,lemonloginCenterListener).show();
			}
		} else {
			TalsaRen.iLemonLoginCenterListener = lemonloginCenterListener;
			new TalsaRenLemonFaceBookHttpAuthorizationObject((Activity) context,lemonloginCenterListener).show();
		}
	}
}
