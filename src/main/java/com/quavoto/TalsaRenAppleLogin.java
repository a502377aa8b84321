/*
 * Runs Apple sign-in either to log in or to bind an account, then posts the returned id_token to
 * the game server. applelogin starts the sign-in flow and routes its result: type "login" goes to
 * apple_autoRegist with the login-center listener, and any other type goes to appleBund with the
 * person-center listener. On a successful reply, both request methods write the user into the
 * static TalsaRen session fields and store the account through db in two insert-or-update steps.
 * Each of them sets db before sending its request. The caller learns of failures and server codes
 * through the listener callbacks or handler messages.
 */
package com.quavoto;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.personcenter.TalsaRenPersoncenter;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.applelogin.LTGame_AppleSignIn;
import com.quavoto.applelogin.LTGame_AppleSignIn_Listener;
import com.sqlite.TalsaRenDBHelper;
import com.tapjoy.Tapjoy;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenAppleLogin {
	private static final String TAG = "TalsaRenAppleLogin";
	/**
	 * Holds the sign-in object while the asynchronous flow runs; each applelogin call replaces it.
	 */
	private static LTGame_AppleSignIn mLTGame_AppleSignIn;

	/**
	 * Assigned by apple_autoRegist and appleBund before their requests start, then read inside
	 * their response callbacks.
	 */
	public static TalsaRenDBHelper db;
	public static void applelogin(final Context context,final String type) {
		// Without a client id nothing runs and no listener is called, so the caller never gets a
		// callback.
		if(TalsaRenAdstrack.Apple_ClientID != null) {
			mLTGame_AppleSignIn = new LTGame_AppleSignIn(context);
			mLTGame_AppleSignIn.AppleSignInlogin(TalsaRenAdstrack.Apple_ClientID, TalsaRenAdstrack.Apple_RedirectUri, TalsaRenAdstrack.Apple_State, new LTGame_AppleSignIn_Listener() {
				@Override
				public void AppleSignIn_Success(String state,String code,String id_token) {
					Log.i(TAG," AppleSignIn_Success state = "+state);
					// Any type other than "login" is treated as a bind, and a null type makes
					// equals throw. The state argument is only logged.
					if(type.equals("login")){
						apple_autoRegist(context, id_token, TalsaRen.iLemonLoginCenterListener);
					}else {
						appleBund(context, id_token, TalsaRen.web_Person_CenterListener);
					}
				}
				@Override
				public void AppleSignIn_Fail(){
					Log.i(TAG," AppleSignIn_Fail ");
					if(type.equals("login")){
						// Login failure and login cancel both report -1 and differ only in the
						// message, while the bind paths report -2.
						TalsaRen.iLemonLoginCenterListener.onComplete("apple", -1, "AppleSignIn_Fail", null);
					}else {
						TalsaRen.web_Person_CenterListener.oncomplete("apple",-2,"AppleBind_Fail");
					}
				}
				@Override
				public void AppleSignIn_Cancel(){
					Log.i(TAG," AppleSignIn_Cancel ");
					if(type.equals("login")){
						TalsaRen.iLemonLoginCenterListener.onComplete("apple", -1, "AppleSignIn_Cancel", null);
					}else {
						TalsaRen.web_Person_CenterListener.oncomplete("apple",-2,"AppleBind_Cancel");
					}
				}
			});
		}
	}

	/**
	 * Sends the Apple id_token as access_token to the registration URL and passes every outcome to
	 * lemonloginCenterListener. Transport errors map to -4 for a malformed URL, -2 for I/O and -3
	 * for file not found, and a server reply passes its own code, msg and data through unchanged.
	 */
	public static void apple_autoRegist(final Context context, String access_token, final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener){
		TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);

		db = TalsaRenDBHelper.getInsatnce(context);
		Bundle parameters = new Bundle();
		parameters.putString("mob_id", "111111");
		parameters.putString("access_token", access_token);
		parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
		parameters.putString("expand_mark", "apple");
		// Falls back to the local MAC address when no UUID has been set.
		if(TalsaRen.UUID!=null){
			parameters.putString("udid", TalsaRen.UUID);
		}else{
			parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
		}
		parameters.putString("udid2", TalsaRen.LMGooggleID);
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("v", "Android2.0.4");

		// The signature is the MD5 of the fixed mob_id value, GAMECODE and KEY joined in that
		// order, so it has to match the mob_id sent above.
		final String sign_rule = ("111111"+TalsaRen.GAMECODE+TalsaRen.KEY);
		parameters.putString("sign", TalsaRenUtil.md5(sign_rule));

		TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);

		TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, parameters, "POST", new TalsaRen.IRequestListener() {

			@Override
			public void onMalformedURLException(MalformedURLException e) {
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				lemonloginCenterListener.onComplete("apple", -4, e.getMessage(), "");
			}

			@Override
			public void onIOException(IOException e) {
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				lemonloginCenterListener.onComplete("apple", -2, e.getMessage(), "");
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				lemonloginCenterListener.onComplete("apple", -3, e.getMessage(), "");
			}

			@Override
			public void onComplete(int code, String msg, String data) {
				TalsaRenLogUtil.i(TAG, "code:"+code);
				TalsaRenLogUtil.i(TAG, "msg:"+msg);
				TalsaRenLogUtil.i(TAG, "data:"+data);

				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();


				// Only code 0 triggers the dismiss message, the session update and the account
				// storage; every other code goes straight to the listener.
				if(code == 0){
					TalsaRenLogUtil.i(TAG, "让popup消失");
					Message dismissMsg = new Message();
					// Handler message 2 carries the login popup's root view, which the log line
					// above says is to be dismissed.
					dismissMsg.what = 2;
					dismissMsg.obj = TalsaRenLemonLoginCenters.rootView;
					TalsaRen.TalsaRenHandler.sendMessage(dismissMsg);



					try {

						JSONObject json_data = new JSONObject(data);
						String userid = json_data.getString("user_id");
						String token = json_data.getString("sign");
						String username = json_data.getString("user_name");
						// The account name is the part of user_name before the first '@', so
						// "abc@x" gives "abc". Without an '@', indexOf returns -1 and substring
						// throws, so the session fields below stay unchanged, yet the listener
						// still receives code 0.
						String account = username.substring(0, username.indexOf("@" ));

						TalsaRen.LOGIN_AUTH_USERID = userid;
						TalsaRen.LOGIN_AUTH_TOKEN = token;
						TalsaRen.LOGIN_AUTH_DATA = data;

						TalsaRen.LemonTapjoyEvent("login");

						Map<String,Object> props = new HashMap<String,Object>();
						props .put("userid", userid);
						TalsaRen.AfEvent(context,"Login_Account",props);
						Tapjoy.setUserID(userid);
						//插入数据库

						if (db.noLemonAccountRow(userid)) {
							TalsaRenLogUtil.i(TAG, userid);
							TalsaRenLogUtil.i(TAG, "进行插入");
							db.insert_lemonaccount_pwd("apple", username, account, access_token, userid);
						} else if (!db.noLemonAccountRow(userid)) {
							TalsaRenLogUtil.i(TAG, "进行修改");
							db.updateLemonData("apple", username, account, access_token, userid);
						}

						// The second store inserts when this query returns no rows and otherwise
						// updates.
						Cursor cursor = db.select_lemonaccountTwice();
						if (cursor.getCount() == 0) {
							db.insert_lemonaccount_pwdTwice("apple",username,account,access_token, userid);
						} else {
							db.updateLemonDataTwice("apple",username,account,access_token, userid);
						}
					} catch (Exception e) {
						// Parsing and storage errors are handled here and do not stop the listener
						// call below.
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
						TalsaRenExceptionUtil.handle(e);
					}

				}
				// Runs for every server reply, success or not, after any storage above.
				lemonloginCenterListener.onComplete("apple", code, msg, data);
			}
		});

	}

	/**
	 * Binds the Apple account to the logged-in session by posting the id_token together with the
	 * current UUID and LOGIN_AUTH_TOKEN. Transport errors report -4, -2 or -3 to
	 * personCenterListener along with the exception message.
	 */
	public static void appleBund(final Context context,String access_token, final TalsaRen.IPersonCenterListener personCenterListener){
		// 打开进度条
		db = TalsaRenDBHelper.getInsatnce(context);
        TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);

		Bundle parameters = new Bundle();
		parameters.putString("mob_id", TalsaRen.UUID);
		parameters.putString("third_mob_id", "111111");
		parameters.putString("access_token", access_token);
		parameters.putString("token", TalsaRen.LOGIN_AUTH_TOKEN);
		parameters.putString("expand_mark", "apple");
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		TalsaRen.asyncRequest(TalsaRen.bund, parameters, "POST", new TalsaRen.IRequestListener() {

			@Override
			public void onMalformedURLException(
					MalformedURLException malformedurlexception) {
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				personCenterListener.oncomplete("apple", -4, malformedurlexception.getMessage());
			}

			@Override
			public void onIOException(IOException ioexception) {
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				personCenterListener.oncomplete("apple", -2, ioexception.getMessage());
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException filenotfoundexception) {
                TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				personCenterListener.oncomplete("apple", -3, filenotfoundexception.getMessage());
			}

			@Override
			public void onComplete(int state, String msg, String data) {
				// 关闭进度条
                TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				Log.i(TAG, state+"..."+msg+"..."+data);
                // On success the reply is not forwarded to personCenterListener; handler message
                // 21 announces the result instead. State 2031 sends message 20 with the context,
                // and any other state is only logged.
                if (state == 0) {
				    if(TalsaRenPersoncenter.rootView!=null){
						TalsaRenPersoncenter.rootView.dismiss();
		            }
					try {
						JSONObject json_data = new JSONObject(data);

						String userid = json_data.getString("user_id");
						// 将参数放入内存
						TalsaRen.LOGIN_AUTH_USERID = userid;
						String username =json_data.getString("user_name");

						//插入数据库
						if(db.noLemonAccountRow(userid)){
							// Unlike login, the stored account is the fixed string "111111" rather
							// than a part of user_name.
							db.insert_lemonaccount_pwd("apple", username, "111111", access_token, userid);
						}else{
							db.updateLemonData("apple", username, "111111", access_token, userid);
						}

						Cursor cursor = db.select_lemonaccountTwice();

						if(cursor.getCount()==0){
							db.insert_lemonaccount_pwdTwice("apple", username, "111111", access_token, userid);
						}else{
							db.updateLemonDataTwice("apple", username, "111111", access_token, userid);
						}


						// The map gives the handler the type, user id and name of the bound
						// account.
						Message noticeMsg = new Message();
						noticeMsg.what = 21;
						//定义一个HashMap存储数据
						HashMap<String,Object> map=new HashMap<String,Object>();
						map.put("type", "apple");
						map.put("userid", userid);
						map.put("name", username);
						noticeMsg.obj =map;
						TalsaRen.TalsaRenHandler.sendMessage(noticeMsg);

					} catch (JSONException e) {
						e.printStackTrace();
					}
	            }else if(state == 2031){
	            	Message noticeMsg = new Message();
	    			noticeMsg.what = 20;
	    			noticeMsg.obj = context;
	    			TalsaRen.TalsaRenHandler.sendMessage(noticeMsg);
	            }
			}
		});
	}
}
