/*
 * Opens the Facebook binding dialog after making sure TalsaRenAdstrack holds the Facebook app id,
 * secret and callback URL. If AppId_fb is null, those values are read from the SQLite union-config
 * row for the Facebook channel. With no such row the method returns without showing anything or
 * calling the listener.
 */
package com.quavoto.authorization;

import android.app.Activity;
import android.content.Context;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.sqlite.TalsaRenDBHelper;
import com.unionconfig.TalsaRenUnionConfig;

import java.util.HashMap;

public class TalsaRenLemonBundFacebook {
	private static final String TAG = "TalsaRenLemonBtnFacebook";
	public static TalsaRenDBHelper db ;
	public static void TalsaRenLemonbtnfacebook(Context context,TalsaRen.IPersonCenterListener   personCenterListener) {
		 db = TalsaRenDBHelper.getInsatnce(context);
		if(TalsaRenAdstrack.AppId_fb==null)
		{

			boolean noFacebookChannel=db.noUnionConfigRow(TalsaRenUnionConfig.segment,TalsaRenUnionConfig.facebook_channel);
			if(noFacebookChannel){

			}
			else {
				TalsaRenLogUtil.i(TAG, "sqlite中有facebook对应的数据");
				HashMap<String, Object> hs_default_android_facebook = db.select_defaultunionConfig_allvalue(TalsaRenUnionConfig.segment,TalsaRenUnionConfig.facebook_channel);
				// Columns number1, number2 and number3 hold the app id, secret and callback URL. A
				// missing key makes toString throw NullPointerException.
				TalsaRenAdstrack.AppId_fb= hs_default_android_facebook.get("number1").toString();
				TalsaRenAdstrack.APPSecret_fb= hs_default_android_facebook.get("number2").toString();
				TalsaRenAdstrack.callbackurl_fb=hs_default_android_facebook.get("number3").toString();

				TalsaRenLogUtil.i(TAG, "从数据库取facebook数据：" + hs_default_android_facebook.get("number1").toString());
				TalsaRenLogUtil.i(TAG, "从数据库取facebook数据：***");
				TalsaRenLogUtil.i(TAG, "从数据库取facebook数据：" + hs_default_android_facebook.get("number3").toString());
				TalsaRen.web_Person_CenterListener=personCenterListener;
				// The context is cast to Activity, so callers must pass an Activity or a
				// ClassCastException is thrown.
				TalsaRenLemonFaceBookbund authorizationObject = new TalsaRenLemonFaceBookbund((Activity) context, personCenterListener);
				authorizationObject.show();
			}

		}
		else {
			TalsaRen.web_Person_CenterListener=personCenterListener;
			TalsaRenLemonFaceBookbund authorizationObject = new TalsaRenLemonFaceBookbund((Activity) context, personCenterListener);
		authorizationObject.show();
		}

	}		
}
