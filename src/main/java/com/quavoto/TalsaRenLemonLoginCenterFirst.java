/*
 * Builds and shows a full-screen login dialog with Facebook, Google, Apple and guest options, but
 * only when TalsaRen.LANG is "ko-kr". lemonLoginCenterFirst fills
 * TalsaRenLemonLoginCenters.rootView on the UI thread and then posts message 2 to the main-looper
 * handler, which shows and sizes that dialog. The guest button opens a confirmation dialog. Its OK
 * button POSTs device and game identifiers to TalsaRen.API_FREGIST_URL. A success stores the
 * returned user id and token in TalsaRen's static fields and in the local account tables, and
 * every outcome is reported to the caller's listener with the type "guest".
 */
package com.quavoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iap.LemonGameADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenConnectionDetector;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnFacebook;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnGoogle;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.tapjoy.Tapjoy;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TalsaRenLemonLoginCenterFirst {
	private static final String TAG = "TalsaRenLemonLoginCenterFirst";
	private static LinearLayout layout;
	/**
	 * Guest-login confirmation dialog; it is kept across clicks and rebuilt only when
	 * TalsaRen.LM_ctx changes.
	 */
	static Dialog dialogs;
	/**
	 * Request bundle rebuilt on every guest click; the OK listener reads it when the request is
	 * sent, so the bundle from the latest click is the one posted.
	 */
	static Bundle parameters;
	static TextView texttishi, base_header_main_tv, com_funapps_logintext;
	static RadioGroup com_funapps_loginradio;
	static RadioButton com_funapps_loginfb;
	static RadioButton com_funapps_logingp;
	static RadioButton com_funapps_apple, btnFastLogin;
	/**
	 * Context from the latest lemonLoginCenterFirst call, possibly null; the handler reads it to
	 * show and size the dialog.
	 */
	public static Context contexts;
	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread and may touch the dialog's
	 * window from there.
	 */
	static Handler handler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 2:

				// The dialog is built only for ko-kr and a non-null context; otherwise there is
				// nothing to show.
				if (!TalsaRen.LANG.equals("ko-kr") || contexts == null) {
					break;
				}
				// Showing a dialog for a finishing Activity fails, so the show is skipped then;
				// the window attributes below are still applied.
				if (!((Activity) contexts).isFinishing()
						&& !TalsaRenLemonLoginCenters.rootView.isShowing()) {
					TalsaRenLemonLoginCenters.rootView.show();

				}

				WindowManager m = ((Activity) contexts).getWindowManager();
				Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
				android.view.WindowManager.LayoutParams p = TalsaRenLemonLoginCenters.rootView
						.getWindow().getAttributes(); // 获取对话框当前的参数值

				// The navigation bar is hidden, so the dialog is widened by the bar's height to
				// cover that strip too; if the display reports 1920 and getNavigationBarHeight
				// returns 144, p.width becomes 2064.
				p.width = d.getWidth()
						+ TalsaRenUtil.getNavigationBarHeight(contexts);
				p.height = d.getHeight();
				TalsaRenLemonLoginCenters.rootView.getWindow()
						.setAttributes(p);

				break;
			default:
				break;
			}
		};
	};

	/**
	 * Sets up the login dialog for context, and sets up the guest flow, whose results go to
	 * lemonloginCenterListener. The context is cast to Activity, so it must be one when non-null.
	 */
	public static void lemonLoginCenterFirst(final Context context,
			final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
		// Stored even when null; the handler then sees null and skips the show.
		contexts = context;
		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					Log.i("1111", TalsaRen.LANG + "11111");
					if(TalsaRen.LANG.equals("ko-kr")){
					Log.i("2222", TalsaRen.LANG + "11111");
					
					// The dialog is created once per Activity and reused; later calls from the same
					// Activity only reset its content view and listeners.
					if (TalsaRenLemonLoginCenters.rootView == null
							|| ((ContextWrapper) TalsaRenLemonLoginCenters.rootView.getContext()).getBaseContext() != context) {
						TalsaRenLemonLoginCenters.rootView = new Dialog(
								context,
								TalsaRenRhelper.getStyleResIDByName(context,
										"my_dialog"));

					}
					TalsaRenLemonLoginCenters.rootView.setContentView(TalsaRenRhelper.getLayoutResIDByName(
							context,
							"com_funapps_tw_skinlayout_roots"));
					TalsaRenLemonLoginCenters.rootView.setCancelable(false);
					// hide the navigation bar
					TalsaRenLemonLoginCenters.rootView.getWindow().getDecorView()
							.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					// Whenever the system bars change visibility, for example after the user
					// swipes them back in, the flags are applied again so the dialog stays full
					// screen.
					TalsaRenLemonLoginCenters.rootView
							.getWindow()
							.getDecorView()
							.setOnSystemUiVisibilityChangeListener(
									new View.OnSystemUiVisibilityChangeListener() {
										@Override
										public void onSystemUiVisibilityChange(
												int visibility) {
											int diff = View.SYSTEM_UI_FLAG_FULLSCREEN
													| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
													| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
													| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
													| View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
											// KitKat and later get IMMERSIVE_STICKY, so bars
											// revealed by a swipe hide again by themselves; older
											// versions fall back to LOW_PROFILE.
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
												diff = diff
														| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
											} else {
												diff = diff
														| View.SYSTEM_UI_FLAG_LOW_PROFILE;
											}
											// hide the status bar and the navigation bar again
											TalsaRenLemonLoginCenters.rootView.getWindow().getDecorView()
													.setSystemUiVisibility(diff);

										}
									});

					TalsaRenLemonLoginCenters.rootView.setContentView(TalsaRenRhelper.getLayoutResIDByName(
							context,"com_funapps_tw_skinlayout_roots"));
					TalsaRenLemonLoginCenters.rootView.setCancelable(false);

					// Every view is looked up by resource name through TalsaRenRhelper, so these
					// names must exist in the app's layout resources.
					base_header_main_tv = (TextView) TalsaRenLemonLoginCenters.rootView
							.findViewById(TalsaRenRhelper.getIdResIDByName(context,
								"login_main_tv"));
					com_funapps_logintext = (TextView) TalsaRenLemonLoginCenters.rootView
							.findViewById(TalsaRenRhelper.getIdResIDByName(context,
								"com_funapps_logintext"));
					com_funapps_loginradio = (RadioGroup) TalsaRenLemonLoginCenters.rootView
							.findViewById(TalsaRenRhelper.getIdResIDByName(context,
								"com_funapps_loginradio"));
					com_funapps_loginfb = (RadioButton) TalsaRenLemonLoginCenters.rootView
							.findViewById(TalsaRenRhelper.getIdResIDByName(context,
								"com_funapps_loginfb"));
					com_funapps_logingp = (RadioButton) TalsaRenLemonLoginCenters.rootView
							.findViewById(TalsaRenRhelper.getIdResIDByName(context,
								"com_funapps_logingp"));
					com_funapps_apple = (RadioButton) TalsaRenLemonLoginCenters.rootView
							.findViewById(TalsaRenRhelper.getIdResIDByName(context,
								"com_funapps_apple"));
					btnFastLogin = (RadioButton) TalsaRenLemonLoginCenters.rootView
							.findViewById(TalsaRenRhelper.getIdResIDByName(context,
								"com_funapps_guest"));
				
					if (TalsaRen.LANG.equals("ko-kr")) {
						base_header_main_tv.setText(TalsaRenRhelper
								.getStringResIDByName(context,"ko_kr_login_main_tv"));
						com_funapps_logintext
								.setText(TalsaRenRhelper
										.getStringResIDByName(context,"ko_kr_com_funapps_logintext"));

					} else if(TalsaRen.LANG.equals("us")){
						
						base_header_main_tv.setText(TalsaRenRhelper
								.getStringResIDByName(context,"us_login_main_tv"));
						com_funapps_logintext
								.setText(TalsaRenRhelper
										.getStringResIDByName(context,"us_com_funapps_logintext"));

					}
					// Facebook login
					com_funapps_loginfb
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Only the Facebook path receives the caller's listener; the
									// Google and Apple handlers are given just the context and the
									// "login" tag.
									TalsaRenLemonBtnFacebook
											.TalsaRenLemonbtnfacebook(context,
													lemonloginCenterListener);
								}
							});

					// Google login
					com_funapps_logingp

							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									TalsaRenLemonBtnGoogle.googlelogin(context,
											"login");

								}

							});
					// Apple login
					com_funapps_apple.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TalsaRenAppleLogin.applelogin(context, "login");

					}});

				}}
			});
		}
		// Sent even when context is null or the language is not ko-kr; the handler then returns
		// without showing anything.
		Message showMsg = new Message();
		showMsg.what = 2;
		handler.sendMessage(showMsg);

		// btnFastLogin is assigned only by the ko-kr setup above with a context.
		if (btnFastLogin != null)
		btnFastLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guest click does nothing for any language other than ko-kr.
				if(TalsaRen.LANG.equals("ko-kr")){
				TalsaRenConnectionDetector connectionDetector = new TalsaRenConnectionDetector(
						context);

				boolean isConnected = connectionDetector.isConnectingToInternet();
				// With no connection, a network-error toast is shown and neither the dialog nor
				// the request is started.
				if (!isConnected) {
					TalsaRenLogUtil.i(TAG, "当前网络不通，请检查网络");
					TalsaRenMyToast
							.showMessage(
									context,
									TalsaRenLemonLanguageManage
											.TalsaRenLanguageManageNetWrokIsError(context));
					return;
				}

				parameters = new Bundle();
				// mac ends up holding the same identifier sent as mob_id, so the signature is
				// computed over that value.
				String mac = "";
				// mob_id and udid both use TalsaRen.UUID when set, otherwise the MAC address; mac
				// keeps the same value for the signature.
				if (TalsaRen.UUID != null) {
					mac = TalsaRen.UUID;
					parameters.putString("mob_id", TalsaRen.UUID);
				} else {
					mac = TalsaRenUtil.getLocalMacAddress(context);
					parameters.putString("mob_id",TalsaRenUtil.getLocalMacAddress(context));
				}

				parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
				if (TalsaRen.UUID != null) {
					parameters.putString("udid", TalsaRen.UUID);
				} else {
					parameters.putString("udid",TalsaRenUtil.getLocalMacAddress(context));
				}

				parameters.putString("udid2", TalsaRen.LMGooggleID);
				parameters.putString("product_id", TalsaRen.GAME_ID);

				parameters.putString("union_id", TalsaRen.UNION_ID);

				parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
				parameters.putString("game_code", TalsaRen.GAMECODE);
				parameters.putString("clientVersion", "Android2.0.4");

				// The signature is the MD5 of mac, GAMECODE and KEY joined in that order; with
				// made-up values "abc", "g1" and "k" it hashes "abcg1k".
				parameters.putString("sign",TalsaRenUtil.md5(mac + TalsaRen.GAMECODE + TalsaRen.KEY));

				// The confirmation dialog is built once per TalsaRen.LM_ctx and reused for later
				// clicks.
				if (dialogs == null || ((ContextWrapper) dialogs.getContext()).getBaseContext() != TalsaRen.LM_ctx) {
					dialogs = new Dialog(TalsaRen.LM_ctx, TalsaRenRhelper.getStyleResIDByName(TalsaRen.LM_ctx,
							"DialogStyle"));
				}

				// The content view is replaced on every click, so the buttons below are looked up
				// and their listeners set again each time.
				dialogs.setContentView(TalsaRenRhelper.getLayoutResIDByName(TalsaRen.LM_ctx,
								"layout_guest_login_tips"));
				dialogs.show();
				Button btn_cancel, btn_ok;
				ImageView btn_close;
				btn_cancel = (Button) dialogs.findViewById(TalsaRenRhelper.getIdResIDByName(TalsaRen.LM_ctx,"btn_cancel"));
				btn_ok = (Button) dialogs.findViewById(TalsaRenRhelper.getIdResIDByName(TalsaRen.LM_ctx,"btn_ok"));

				btn_close = (ImageView) dialogs.findViewById(TalsaRenRhelper.getIdResIDByName(TalsaRen.LM_ctx,
								"btn_close"));
				btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialogs != null) {
							dialogs.dismiss();
						}
					}
				});

				btn_close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialogs != null) {
							dialogs.dismiss();
						}
					}
				});

				btn_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialogs != null) {
							dialogs.dismiss();
						}
						// The progress dialog started here is stopped at the top of each callback
						// below.
						TalsaRenProgressDialogUtil.getInstance()
								.startProgressDialog(context);
						TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL,
								parameters, "POST",
								new TalsaRen.IRequestListener() {

									@Override
									public void onComplete(int code,
											String message, String data) {
										TalsaRenProgressDialogUtil
												.getInstance()
												.stopProgressDialog();
										// Code 0 is the success path; any other code logs the
										// server message and shows it as a toast.
										if (code == 0) {
											
											LemonGameADPurchase.adLogin(context);
											// This message, with what 2 and the login dialog as
											// its obj, goes to TalsaRen.TalsaRenHandler before the
											// response is parsed, so it is sent even if parsing
											// fails.
											android.os.Message msg = new android.os.Message();
											msg.what = 2;
											msg.obj = TalsaRenLemonLoginCenters.rootView;
											TalsaRen.TalsaRenHandler
													.sendMessage(msg);
											// getString throws when a key is missing and parseInt
											// throws on a non-numeric need_bind; either lands in
											// the catch, after which fields set so far keep their
											// values.
											try {

												JSONObject jsonObject = TalsaRenUtil
														.parseJson(data);

												String userid = jsonObject
														.getString("user_id");
												String token = jsonObject
														.getString("sign");
												// These static fields hold the session for the rest
												// of the SDK; data is kept as the raw response
												// string.
												TalsaRen.LOGIN_AUTH_USERID = userid;
												TalsaRen.LOGIN_AUTH_TOKEN = token;
												TalsaRen.LOGIN_AUTH_DATA = data;

												Map<String, Object> map = new HashMap<String, Object>();
												map.put("userid", userid);
												TalsaRen.AfEvent(context,
														"Login_Account", map);
												TalsaRen.LemonTapjoyEvent("login");
												Tapjoy.setUserID(userid);

												String need_bind_str = jsonObject
														.getString("need_bind");

												int need_bind = Integer
														.parseInt(need_bind_str);

												// need_bind 0 stores the account as type "lemon"
												// under the server's user_name; any other value
												// stores it as type "guest" under a generated
												// display name, with TalsaRen.UUID in the third
												// column.
												if (need_bind == 0) {
													String user_name = jsonObject
															.getString("user_name");
													// Add database storage of
													// user information

													if (TalsaRenLemonLoginCenters.db
															.noLemonAccountRow(userid)) {
														TalsaRenLemonLoginCenters.db
																.insert_lemonaccount_pwd(
																		"lemon",
																		user_name,
																		"guest",
																		TalsaRen.LOGIN_AUTH_TOKEN,
																		userid);
													} else if (!TalsaRenLemonLoginCenters.db
															.noLemonAccountRow(userid)) {
														TalsaRenLemonLoginCenters.db
																.updateLemonData(
																		"lemon",
																		user_name,
																		"guest",
																		TalsaRen.LOGIN_AUTH_TOKEN,
																		userid);
													}

													// The second table is chosen by row count rather
													// than by userid: when it is empty a row is
													// inserted, otherwise updateLemonDataTwice is called
													// with this login's values.
													if (TalsaRenLemonLoginCenters.db
															.select_lemonaccountTwice()
															.getCount() == 0) {
														TalsaRenLemonLoginCenters.db
																.insert_lemonaccount_pwdTwice(
																		"lemon",
																		user_name,
																		"guest",
																		TalsaRen.LOGIN_AUTH_TOKEN,
																		userid);
													} else {
														TalsaRenLemonLoginCenters.db
																.updateLemonDataTwice(
																		"lemon",
																		user_name,
																		"guest",
																		TalsaRen.LOGIN_AUTH_TOKEN,
																		userid);
													}
												}

												else {
													// The display name is a language-specific prefix
													// plus the user id: zh-cn and zh-sg get one prefix,
													// zh-tw and zh-tw2 another, and any other language
													// gets "Guest"; for user id 1001 under "us" this
													// gives "Guest1001".
													StringBuilder sb = new StringBuilder();
													if (TalsaRen.LANG.equals("zh-cn")|| TalsaRen.LANG.equals("zh-sg")) {
														sb.append("游客").append(userid);
													} else if (TalsaRen.LANG.equals("zh-tw")|| TalsaRen.LANG.equals("zh-tw2")) {
														sb.append("遊客").append(userid);
													} else {
														sb.append("Guest").append(userid);
													}
												
													if (TalsaRenLemonLoginCenters.db
															.noLemonAccountRow(userid)) {
														TalsaRenLemonLoginCenters.db
																.insert_lemonaccount_pwd(
																		"guest",
																		sb.toString(),
																		TalsaRen.UUID,
																		TalsaRen.LOGIN_AUTH_TOKEN,
																		userid);
													} else if (!TalsaRenLemonLoginCenters.db
															.noLemonAccountRow(userid)) {
														TalsaRenLemonLoginCenters.db
																.updateLemonData(
																		"guest",
																		sb.toString(),
																		TalsaRen.UUID,
																		TalsaRen.LOGIN_AUTH_TOKEN,
																		userid);
													}

													if (TalsaRenLemonLoginCenters.db
															.select_lemonaccountTwice()
															.getCount() == 0) {

														TalsaRenLemonLoginCenters.db
																.insert_lemonaccount_pwdTwice(
																		"guest",
																		sb.toString(),
																		TalsaRen.UUID,
																		TalsaRen.LOGIN_AUTH_TOKEN,
																		userid);
													} else {

														TalsaRenLemonLoginCenters.db
																.updateLemonDataTwice(
																		"guest",
																		sb.toString(),
																		TalsaRen.UUID,
																		TalsaRen.LOGIN_AUTH_TOKEN,
																		userid);
													}
												}

											} catch (Exception e) {
												// Parse errors are only logged here; the progress
												// dialog is stopped again, and the listener call
												// below still reports the server's code.
												TalsaRenUtil.logd(TAG,
														":Parse Json error:"+ e.getMessage());
												TalsaRenProgressDialogUtil
														.getInstance()
														.stopProgressDialog();
											}
										} else {
											TalsaRenLogUtil.i(TAG, message);

											TalsaRenMyToast
													.showMessage(
															context,
															message);
										}

										// This runs on both the success and failure paths, so the
										// caller always hears of a completed request with the
										// server's code, message and raw data.
										if (lemonloginCenterListener == null) {
											TalsaRenLogUtil.i(TAG, "lemonloginCenterListener is null");
										} else {
											lemonloginCenterListener.onComplete(
													"guest", code, message, data);
										}

									}

									@Override
									public void onIOException(IOException e) {

										TalsaRenProgressDialogUtil
												.getInstance()
												.stopProgressDialog();

										// Transport failures are reported with code -2, and the
										// other two exception types below use -3 and -4; data is
										// empty in all three.
										if (lemonloginCenterListener != null)
										lemonloginCenterListener
												.onComplete("guest", -2,
														e.getMessage(), "");

									}

									@Override
									public void onFileNotFoundException(
											FileNotFoundException e) {

										TalsaRenProgressDialogUtil
												.getInstance()
												.stopProgressDialog();

										if (lemonloginCenterListener != null)
										lemonloginCenterListener
												.onComplete("guest", -3,
														e.getMessage(), "");

									}

									@Override
									public void onMalformedURLException(
											MalformedURLException e) {

										TalsaRenProgressDialogUtil
												.getInstance()
												.stopProgressDialog();

										if (lemonloginCenterListener != null)
										lemonloginCenterListener
												.onComplete("guest", -4,
														e.getMessage(), "");

									}

								});

					}

				});
			}
			}
		});

	}
}
