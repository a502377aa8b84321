/*
 * Sends an account-deletion request for the logged-in user and reports the outcome to a
 * person-center listener under the type "deleteuid". deleteAccount fills a Bundle with the user
 * fields, the stored login token and an MD5 sign, then posts it through TalsaRen's ticketless
 * async request. When the response code is 0, it closes the person-center views and runs a logout,
 * and the listener gets the logout's code and message. Any other code goes straight to the
 * listener, and a response that cannot be read as JSON is reported as -1.
 */
package com.talsaren.android.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.personcenter.TalsaRenPersoncenter;
import com.quavoto.TalsaRenLemonLogout;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenDelete {

	private static final String TAG = "TalsaRen";

	/**
	 * The result arrives only through personCenterListener, called from the request's callbacks.
	 * Every path that calls the listener directly also stops the shared progress dialog.
	 */
	public static void deleteAccount(final Context context,String username,String userId,String mob_id, String gameCode,final TalsaRen.IPersonCenterListener personCenterListener)
	{
		final Bundle params = new Bundle();
		
		params.putString("username",username);

		// 用户ID
		params.putString("userId", userId);

		// 手机机身码
		params.putString("mob_id", mob_id);

		// 游戏代码
		params.putString("gameCode", gameCode);
		// 登录后的token
		params.putString("token", TalsaRen.LOGIN_AUTH_TOKEN);
		// The signature covers only mob_id + gameCode + TalsaRen.KEY, in that order. Reordering
		// changes the hash. username, userId and token are not signed.
		params.putString("sign", TalsaRenUtil.md5(mob_id + gameCode
				+ TalsaRen.KEY));

		// Logs the identifying fields but not the token or sign.
		Log.i(TAG, username+"...."+userId+"...."+ mob_id +"...."+ gameCode);
		TalsaRen.asyncRequestWithoutTicket(TalsaRen.DELETE_USERNAME,
				params, "POST", new TalsaRen.IRequestWithoutTicketListener() {

					// Transport failures stop the progress dialog and report -4, -2 or -3 with the
					// error's message, as the login requests do.
					@Override
					public void onMalformedURLException(MalformedURLException e) {
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
						personCenterListener.oncomplete("deleteuid", -4, e.getMessage());
					}

					@Override
					public void onIOException(IOException e) {
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
						personCenterListener.oncomplete("deleteuid", -2, e.getMessage());
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e) {
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
						personCenterListener.oncomplete("deleteuid", -3, e.getMessage());
					}

					@Override
					public void onComplete(String response) {
						try {

							JSONObject data = new JSONObject(response);
							int code = data.getInt("code");
							String message = data.getString("message");

							// On success the delete response's own message is not passed on. The
							// listener hears whatever code and message the logout reports.
							if(code == 0){
								// Both static person-center views must exist here, or the dismiss
								// calls throw before the logout starts.
								TalsaRenPersoncenter.rootView.dismiss();
								TalsaRenPersoncenter.dialog.dismiss();
								TalsaRenLemonLogout.logout(context,new TalsaRen.ILogoutListener() {
									@Override
									public void onComplete(int code, String message) {
										personCenterListener.oncomplete("deleteuid", code, message);
									}
								});

							}else {
								// Non-zero server codes are passed through unchanged with the
								// server's message.
								personCenterListener.oncomplete("deleteuid",code,message);
							}


							TalsaRenLogUtil.i(TAG, "非init广告请求：" + response);

							// This is reached only when the response parses and has both "code"
							// and "message"; otherwise the catch below stops it.
							TalsaRenProgressDialogUtil.getInstance()
									.stopProgressDialog();
						} catch (JSONException e) {
							e.printStackTrace();
							TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
							// -1 marks a response body that is not JSON or lacks "code" or
							// "message".
							personCenterListener.oncomplete("deleteuid", -1, e.getMessage());
						}

					}
				});
	}

}
