/*
 * Runs a Google Play purchase for the logged-in user, then posts the purchase details to the game
 * server's callback URL for verification. google checks the item id and login, shows a loading
 * dialog and starts GooglePlayPayUtils.googlepay; the result code it gets back decides between
 * server verification, a pay-mark record, or reporting to the caller's listener.
 * TalsaRenGooglePlayV3_ConsumeFinish builds the request from GooglePlayPayUtils static fields and,
 * on network errors or server code 300, calls itself again on the UI thread while TalsaRen.time is
 * below 5. All shared state is static: TalsaRen.time, TalsaRen.IAP_FAILED, the db_* fields and the
 * pay_ext, serverId and itemid keys in the "GooglePayUtils" preferences, which several outcome
 * branches remove.
 */
package com.iap.googleinapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.iap.LemonGameADPurchase;
import com.iap.googleinapp.paymark.TalsaRenPurchasePayMark;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.dialog.LTLemonLoading;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.sqlite.TalsaRenDBHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class googleplayutils {
	private static String TAG = "googleplayutils";
	/**
	 * Set only in TalsaRenGooglePlayV3_ConsumeFinish, and only when there is no logged-in user id.
	 */
	public static TalsaRenDBHelper db;

	/**
	 * These hold the last account row read from the database; they persist across calls, so an
	 * empty cursor leaves the values from an earlier call, or null.
	 */
	static String db_type = null;
	static String db_nick = null;
	static String db_name = null;
	static String db_pwd = null;
	static String db_userid = null;

	/**
	 * Removes one key from the private "GooglePayUtils" preferences; commit writes synchronously
	 * and its boolean result is ignored.
	 */
	public static void uitlsremove(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("GooglePayUtils", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * A null or empty itemid reports 104 to the listener at once, without showing the loading
	 * dialog. A missing login user id only shows a toast, and the listener is never called.
	 */
	@SuppressLint("NewApi")
	public static void google(final Activity context,
							  String itemid,final String  pay_ext,final  String  serverId,final TalsaRen.IGoogleInAppPurchaseV3Listener googleplayv3Listener) {

		if (itemid == null || itemid.length() <= 0) {
			Log.i(TAG, " google itemid == null");
			googleplayv3Listener.onComplete(104, "");
		} else if (TalsaRen.LOGIN_AUTH_USERID == null || TalsaRen.LOGIN_AUTH_USERID.equals("")) {

			TalsaRenMyToast.showMessage(context, "pay uid null");
		}  else {
			// The loading dialog shown here is stopped by the code 0, 101–107 branches below; code
			// 2 and any unlisted code leave it showing.
			LTLemonLoading.show_Loading(context, "Loading...", false);
			
			// The callback reads purchase details from GooglePlayPayUtils static fields rather
			// than from the arguments passed to this call, except serverId in the code 2 branch.
			GooglePlayPayUtils.googlepay(context, TalsaRen.LOGIN_AUTH_USERID,itemid,pay_ext,serverId, new GooglePlayPayUtils.GooglePayListener() {
				@Override
				public void onComplete(int code, String msg) {
					TalsaRenLogUtil.i(TAG, "code ：" + code + " msg : " + msg);
					// Success hands over to server verification, which re-shows the loading dialog
					// and reports to TalsaRen.googleplayv3Listener rather than to the listener
					// passed in here.
					if (code == 0) {
							// The purchase event is recorded before server verification, with 0L
							// and "google" passed as fixed arguments.
							LemonGameADPurchase.adPurchase(context, GooglePlayPayUtils.itemids, GooglePlayPayUtils.pay_currency, GooglePlayPayUtils.pay_amounts, 0L, "google");
						LTLemonLoading.stop_Loading();
						TalsaRenGooglePlayV3_ConsumeFinish(context);
					} else if (code == 2) {
						// Code 2 records a pay mark only; neither listener is called and the
						// loading dialog stays up.
						TalsaRenPurchasePayMark.talsarenPurchasePayMark(GooglePlayPayUtils.payexts, GooglePlayPayUtils.pay_amounts, GooglePlayPayUtils.pay_currency, serverId, GooglePlayPayUtils.itemids);
						TalsaRenLogUtil.i(TAG, "paymake:" + code + " msg : " + msg);

					} else if (code == 101 ||code == 102 || code == 103 || code == 105) {
						// The saved pending-purchase keys are removed before the caller is told,
						// so nothing is left to resume.
						uitlsremove(context,"pay_ext");
						uitlsremove(context,"serverId");
						uitlsremove(context,"itemid");
						Log.i(TAG, "TalsaRenCode:"+GoogleUtils.getString(context,"pay_ext")+"..."+GoogleUtils.getString(context,"serverId"));
						LTLemonLoading.stop_Loading();
						googleplayv3Listener.onComplete(code, msg);
					} else if (code == 104 ||code == 106 || code == 107) {
						// Codes 104, 106 and 107 show a fixed toast but keep the saved keys; the
						// listener still gets the original code and message.
						String platform = "\uc0c1\ud488 \uacb0\uc81c \uc2e4\ud328,\ub2e4\uc2dc \uad6c\ub9e4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694";
						TalsaRenMyToast.showMessage(context, platform);
						googleplayv3Listener.onComplete(code, msg);
						LTLemonLoading.stop_Loading();
					}

				}
			});

		}
	}



	/**
	 * Sends the purchase to the server callback URL; each call increments TalsaRen.time, which
	 * the retry checks below compare against 5 before calling this method again.
	 */
	static  void TalsaRenGooglePlayV3_ConsumeFinish(final Context context) {
		TalsaRenLogUtil.i(TAG,"Consumption successful. Provisioning.");
		LTLemonLoading.show_Loading(context, "Loading...", false);
		// The counter is incremented before each request. Starting from 0, the first call makes it
		// 1, and each failure retries while it is below 5, so the fifth failed request (time 5)
		// gives up: five requests in all.
		TalsaRen.time++;
		Bundle parameters = new Bundle();
		if (TalsaRen.LOGIN_AUTH_USERID == null || TalsaRen.LOGIN_AUTH_USERID.equals("")) {
			// Fall back to the last account stored in the local database
			db = TalsaRenDBHelper.getInsatnce(context);
			// The inner while loop drains the cursor on the outer loop's first pass, so the values
			// from the last row are the ones sent.
			Cursor account = db.select_lemonaccountTwice_Cursor();
			for (int j = 0; j < account.getCount(); j++) {
				if (account != null) {
					while (account.moveToNext()) {
						int nameColumnIndex_type = account.getColumnIndex("type");
						int nameColumnIndex_nick = account.getColumnIndex("nick");
						int nameColumnIndex_name = account.getColumnIndex("account");
						int nameColumnIndex_pwd = account.getColumnIndex("pwd");
						int nameColumnIndex_userid = account.getColumnIndex("user_id");
						db_type = account.getString(nameColumnIndex_type);
						db_nick = account.getString(nameColumnIndex_nick);
						db_name = account.getString(nameColumnIndex_name);
						db_pwd = account.getString(nameColumnIndex_pwd);
						db_userid = account.getString(nameColumnIndex_userid);
					}
				}

			}
			parameters.putString("uid", db_userid);
			// In the fallback, sign carries the stored pwd column; with a logged-in user it
			// carries the auth token.
			parameters.putString("sign", db_pwd);
		} else {
			parameters.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
			parameters.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);
		}
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("v", "Android2.0.4");
		parameters.putString("pay_ext",GooglePlayPayUtils.payexts);
		if (GooglePlayPayUtils.Consume == 1) {
			parameters.putString("Consume", "IAP_Consume");
		}
		// IAP_FAILED becomes 2 after any failed attempt, and this file only ever sets it to 2, so
		// retries send "IAP_FAILED" in place of the game code.
		if(TalsaRen.IAP_FAILED == 2){
			parameters.putString("game_code", "IAP_FAILED");
		}else {
			parameters.putString("game_code", TalsaRen.GAMECODE);
		}

		// When TalsaRen.UUID is null, udid falls back to the device's MAC address from
		// TalsaRenUtil.
		if(TalsaRen.UUID!=null){
			parameters.putString("udid", TalsaRen.UUID);
		}else{
			parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
		}
		parameters.putString("udid2", TalsaRen.LMGooggleID);

		parameters.putString("cid", "13");
		parameters.putString("pay_amount", GooglePlayPayUtils.pay_amounts);
		parameters.putString("pay_currency", GooglePlayPayUtils.pay_currency);
		parameters.putString("server_id", GooglePlayPayUtils.serverids);
		parameters.putString("item", GooglePlayPayUtils.itemids);
		parameters.putString("package_name", GooglePlayPayUtils.packagename);
		parameters.putString("orderId", GooglePlayPayUtils.OrderId);
		parameters.putString("token", GooglePlayPayUtils.token);
		Log.i(TAG, "2222222222");

		Log.i(TAG,"pay_amount:" + GooglePlayPayUtils.pay_amounts);
		Log.i(TAG,"pay_currency:" + GooglePlayPayUtils.pay_currency);
		Log.i(TAG,"uid:" + TalsaRen.LOGIN_AUTH_USERID);
		Log.i(TAG,"product_id:" + TalsaRen.GAME_ID);
		Log.i(TAG,"union_id:" + TalsaRen.UNION_ID);
		Log.i(TAG,"child_union_id:" + TalsaRen.UNION_SUB_ID);
		Log.i(TAG,"game_code:" + TalsaRen.GAMECODE);
		Log.i(TAG,"sdk:Android2.0.4");
		// The sign and token values are masked in the log, which shows only whether each is
		// present.
		Log.i(TAG,"sign:" + (TalsaRen.LOGIN_AUTH_TOKEN != null ? "***" : "null"));
		Log.i(TAG,"server_id:" + GooglePlayPayUtils.serverids );
		Log.i(TAG,"item:" + GooglePlayPayUtils.itemids);
		Log.i(TAG,"package_name:" + GooglePlayPayUtils.packagename);
		Log.i(TAG,"orderId:" + GooglePlayPayUtils.OrderId);
		Log.i(TAG,"token:" + (GooglePlayPayUtils.token != null ? "***" : "null"));
		Log.i(TAG,"pay_ext:" + GooglePlayPayUtils.payexts);


		try {
			// Retries cast context to Activity to reach runOnUiThread, so this method needs an
			// Activity context; google always passes one.
			TalsaRen.asyncRequest(TalsaRen.GOOGLEPLAYV3_CALLBACK_URL,
					parameters, "POST", new TalsaRen.IRequestListener() {
						public void onMalformedURLException(
								MalformedURLException e) {
							// The failure flag is set before the retry decision so that the next
							// attempt already reports "IAP_FAILED".
							TalsaRen.IAP_FAILED = 2;
							// Retry the server callback until five attempts have been made
							if (TalsaRen.time < 5) {
								((Activity) context).runOnUiThread(() -> TalsaRenGooglePlayV3_ConsumeFinish( context));

							} else {
								// After the last attempt, the global listener gets code 1, the
								// saved keys are removed, a purchaseerror event is logged and time
								// returns to 0, so the next purchase again gets five attempts.
								TalsaRenMyToast.showMessage(context, e.toString());
								TalsaRen.googleplayv3Listener.onComplete(1,
										"MalformedURLException" + e.getMessage());

								uitlsremove(context,"pay_ext");
								uitlsremove(context,"serverId");
								uitlsremove(context,"itemid");
								Map<String, Object> eventName = new HashMap<String, Object>();
								eventName.put("purchase", e.toString());
								eventName.put("userid", TalsaRen.LOGIN_AUTH_USERID);
								eventName.put("orderId", GooglePlayPayUtils.OrderId);
								TalsaRen.AfEvent(
										context, "purchaseerror", eventName);
								TalsaRen.time = 0;
								LTLemonLoading.stop_Loading();
							}
							e.printStackTrace();
						}

						@Override
						public void onIOException(IOException e) {
							TalsaRen.IAP_FAILED = 2;
							if (TalsaRen.time < 5) {
								((Activity) context).runOnUiThread(() -> TalsaRenGooglePlayV3_ConsumeFinish( context));
							} else {
								TalsaRenMyToast.showMessage(context, e.toString());
								uitlsremove(context,"pay_ext");
								uitlsremove(context,"serverId");
								uitlsremove(context,"itemid");
								TalsaRen.googleplayv3Listener.onComplete(1, "IOException" + e.getMessage());
								Map<String, Object> eventName = new HashMap<String, Object>();
								eventName.put("purchase", e.toString());
								eventName.put("userid", TalsaRen.LOGIN_AUTH_USERID);
								eventName.put("orderId", GooglePlayPayUtils.OrderId);
								TalsaRen.AfEvent(
										context,"purchaseerror", eventName);
								TalsaRen.time = 0;
								LTLemonLoading.stop_Loading();
							}
							e.printStackTrace();
						}

						public void onFileNotFoundException(
								FileNotFoundException e) {
							TalsaRen.IAP_FAILED = 2;
							if (TalsaRen.time < 5) {
								((Activity) context).runOnUiThread(() -> TalsaRenGooglePlayV3_ConsumeFinish( context));
							} else {
								TalsaRenMyToast.showMessage(context, e.toString());
								uitlsremove(context,"pay_ext");
								uitlsremove(context,"serverId");
								uitlsremove(context,"itemid");
								TalsaRen.googleplayv3Listener.onComplete(1,
										"onFileNotFoundException" + e.getMessage());
								Map<String, Object> eventName = new HashMap<String, Object>();
								eventName.put("purchase", e.toString());
								eventName.put("userid", TalsaRen.LOGIN_AUTH_USERID);
								eventName.put("orderId", GooglePlayPayUtils.OrderId);
								TalsaRen.AfEvent(
										context,"purchaseerror", eventName);
								TalsaRen.time = 0;
								LTLemonLoading.stop_Loading();
							}
							e.printStackTrace();
						}

						public void onComplete(int code, String msg,
											   final String response) {
							// The dialog is stopped on every server reply; a code 300 retry shows
							// it again when it re-enters this method.
							LTLemonLoading.stop_Loading();
							try {
							// The saved keys are removed on every server reply, including code 300
							// replies that lead to a retry.
							uitlsremove(context,"pay_ext");
							uitlsremove(context,"serverId");
							uitlsremove(context,"itemid");
							TalsaRenLogUtil.i(TAG,
									"codessss:" + code);
							// In Consume mode a fixed toast is shown whatever code the server
							// returns.
							if (GooglePlayPayUtils.Consume == 1) {

								TalsaRenMyToast.showMessage(context,
										"진행 중인 결제가 완료되었습니다.\n이어서 결제가 가능합니다.");
							}

							// Success resets the attempt counter so later purchases start again
							// from zero.
							if (code == 0) {

								TalsaRen.time = 0;
								TalsaRen.googleplayv3Listener.onComplete(0,
										"支付成功");
								LTLemonLoading.stop_Loading();
							} else if (code == 104 || code == 105) {
								TalsaRen.googleplayv3Listener.onComplete(1,
										"验证票据失败");
								TalsaRen.time = 0;
								LTLemonLoading.stop_Loading();
							} else if (code == 300) {
								TalsaRen.IAP_FAILED = 2;
								if (TalsaRen.time < 5) {
									((Activity) context).runOnUiThread(() -> TalsaRenGooglePlayV3_ConsumeFinish( context));
								} else {
									TalsaRenMyToast.showMessage(context, "code:300");
									TalsaRen.googleplayv3Listener.onComplete(1,
											300 + "");
									Map<String, Object> eventName = new HashMap<String, Object>();
									eventName.put("purchase", 300 + "");
									eventName.put("userid", TalsaRen.LOGIN_AUTH_USERID);
									eventName.put("orderId", GooglePlayPayUtils.OrderId);
									TalsaRen.AfEvent(
											context, "purchaseerror", eventName);
									TalsaRen.time = 0;
									LTLemonLoading.stop_Loading();
								}

							} else {
								// Any other server code is passed to the listener unchanged, with
								// a fixed message.
								TalsaRen.googleplayv3Listener.onComplete(code, "支付失败");
							}
						} catch (Exception e) {
						TalsaRenLogUtil.i(TAG,"google支付出现异常...3");
						TalsaRenExceptionUtil.handle(e);
						TalsaRenMyToast.showMessage(context, e.toString());
						// An exception while handling the reply is reported to the listener with
						// the server's code and the exception text.
						TalsaRen.googleplayv3Listener.onComplete(code, e.toString());
					}
						}

					});
		} catch (Exception e) {
			// Exceptions thrown while starting the request only stop the loading dialog; no
			// listener is called.
			TalsaRenLogUtil.i(TAG,"google支付出现异常...4");
			TalsaRenExceptionUtil.handle(e);
			LTLemonLoading.stop_Loading();
		}
	}
}
