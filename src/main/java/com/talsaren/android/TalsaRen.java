/*
 * Serves as the static entry point that a game activity calls for SDK setup, lifecycle forwarding,
 * login, account binding, store purchases, push settings, analytics events, Google leaderboards
 * and HTTP requests. State lives in public static fields: init fills in the language, version,
 * game id, device id and database handle, and several methods store the caller's listener in a
 * static field before handing off to a helper class that reports back later. The lemonSDK* methods
 * are meant to be called from the host activity's matching lifecycle callbacks. The start and
 * resume methods lazily create Handlers on the calling thread, and the destroy method clears
 * pending messages and closes the database. asyncRequest and asyncRequestWithoutTicket run the
 * network call on a new thread and call the listener on that thread; asyncRequest can also wrap
 * parameters in a ticket and check the server's MD5 signature.
 */
package com.talsaren.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.appsflyer.AppsFlyerLib;
import com.iap.LemonGameADPurchase;
import com.iap.googleinapp.TalsaRenGooglePlayV3Activity;
import com.iap.googleinapp.googleverify.TalsaRenGoogleLeaderboards;
import com.iap.googleinapp.purchasefile.TalsaRenPurchaseLogManager;
import com.iap.googleinapp.purchasefile.TalsaRenPurchaseLogSaveToFile;
import com.iap.tstore.TalsaRenPurchaseTstore;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.ad.TalsaRenHandlerManage;
import com.talsaren.android.constant.TalsaRenURLMessage;
import com.talsaren.android.personcenter.TalsaRenPermissions;
import com.talsaren.android.personcenter.TalsaRenPersoncenter;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.TalsaRenLemonLogout;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnGoogle;
import com.quavoto.authorization.TalsaRenLemonBundFacebook;
import com.quavoto.cafe.LongtuCafeHomePage;
import com.quavoto.notice.TalsaRenLemonNotice;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.quavoto.useragree.TalsaRenUserAgrees;
import com.quavoto.util.UtiUtils;
import com.lemonrsa.TalsaRenRsa;
import com.lemonrsa.TalsaRenTicket;
import com.sqlite.TalsaRenDBHelper;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRen extends Activity {
	public static Context ctx;
	/**
	 * Purchase listeners are held statically so store helper classes can report a result after the
	 * call that registered them has returned. googlePlayV3 assigns googleplayv3Listener and
	 * LMTstore assigns tstoreListenter.
	 */
	public static ICLstoreListener clstoreListener;
	public static ITstoreListener tstoreListenter;
	public static INstoreListener nstoreListener;
	public static IGoogleInAppPurchaseV3Listener googleplayv3Listener;
	private static final String TAG = "TalsaRen";
	public static int eventindex = 1;
	/**
	 * Both are filled by init from their getInsatnce factories and stay null until init runs.
	 */
	public static TalsaRenPurchaseLogSaveToFile Log_instace;
	public static TalsaRenPurchaseLogManager instaceManage;
	/**
	 * Set by init to Projectcode without its first four characters, for example "ABCD1234" gives
	 * "1234".
	 */
	public static String googlegameid;
	/**
	 * Read together with floatViewServerID and floatViewIsHave by lemonSDKonRestart. A restart
	 * reposts the float view only when floatViewIsHave is true and floatViewServerID is non-null.
	 */
	public static ArrayList<Integer> floatidArrayList;// 悬浮窗ID
	public static String floatViewServerID;
	public static boolean floatViewIsHave = false;// 是否存在悬浮窗,
	/**
	 * Created once, on the first lemonSDKonstart or lemonSDKonResume call, and emptied of pending
	 * messages by lemonSDKonDestory.
	 */
	public static Handler TalsaRenHandlerStart;
	public static Handler TalsaRenHandlerResume;
	/**
	 * Both are set by Afinit; application keeps the Application passed in by the host.
	 */
	public static Application application;
	private static LenonGameApplication mLenonGameApplication;

	/**
	 * Selects which component receives forwarded activity results: 1 Google sign-in, 2
	 * leaderboards, 3 Tstore. Any other value, including the initial 0, drops the result.
	 */
	public static int googletype = 0;
	public static String KEY = "";

	/**
	 * Turns Tapjoy push notifications off and records the choice by storing a Pushno marker and
	 * removing Pushyes from the TrineaAndroidCommon preferences. commit writes synchronously
	 * before the method returns.
	 */
	public static void LemonTapjoyClosePush(Context context) {
		Tapjoy.isPushNotificationDisabled();
		Tapjoy.setPushNotificationDisabled(true);
		UtiUtils.putString(context, "Pushno", "Pushno");
		SharedPreferences sp = context.getSharedPreferences(
				"TrineaAndroidCommon", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("Pushyes");
		editor.commit();

	}

	/**
	 * Returns true only when a non-empty Pushyes value is stored. A stored Pushno is only logged,
	 * so "turned off" and "never chosen" both give false.
	 */
	public static boolean lemonTapjoyPush(Context context) {
		boolean pushboolean = false;
		String yes = UtiUtils.getString(context, "Pushyes");
		String no = UtiUtils.getString(context, "Pushno");
		if (yes != null && !yes.equals("")) {
			Log.i(TAG, "11");
			pushboolean = true;

		} else {
			if (no != null && !no.equals("")) {
				Log.i(TAG, "22");

			}
		}

		return pushboolean;
	}

	/**
	 * Mirror of LemonTapjoyClosePush: turns Tapjoy push on, stores a Pushyes marker and removes
	 * Pushno.
	 */
	public static void LemonTapjoyOpenPush(Context context) {
		Tapjoy.isPushNotificationDisabled();
		Tapjoy.setPushNotificationDisabled(false);
		UtiUtils.putString(context, "Pushyes", "Pushyes");
		SharedPreferences sp = context.getSharedPreferences(
				"TrineaAndroidCommon", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("Pushno");
		editor.commit();

	}

	/**
	 * Shows a resource-download consent dialog whose texts come from string resources looked up by
	 * name with a language prefix. Only "ko-kr" and "us" are handled; for any other Lang no dialog
	 * appears and lmDownAgree is never called. A null Lang throws NullPointerException.
	 */
	public static void LMRecourseAgree(final Context context, String Lang,
			final ILMRescourseDownAgree lmDownAgree) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		StringBuilder builder = new StringBuilder();
		if (Lang.equals("ko-kr")) {
			builder.append(context.getString(context
					.getResources()
					.getIdentifier("ko_kr_downResourse", "string",
							context.getPackageName())));
			dialog.setTitle(context.getString(context
					.getResources()
					.getIdentifier("ko_kr_downResoursetitle", "string",
							context.getPackageName())));
			dialog.setMessage(builder);
			// The positive button uses the "cancel" string and reports -1, and the negative button
			// uses the "sure" string and reports 0. The callback code, not which button is
			// positive, carries the user's answer.
			dialog.setPositiveButton(
					context.getString(context.getResources().getIdentifier(
							"ko_kr_downResoursecancel", "string",
							context.getPackageName())),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							lmDownAgree.onComplete(-1, "不同意");
							dialog.dismiss();
						}
					});
			dialog.setNegativeButton(
					context.getString(context.getResources().getIdentifier(
							"ko_kr_downResoursesure", "string",
							context.getPackageName())),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							lmDownAgree.onComplete(0, "同意");
							dialog.dismiss();
						}
					});
			// Not cancelable, so the dialog can only close through one of the two buttons, and the
			// listener always gets an answer.
			dialog.setCancelable(false);
			AlertDialog alertDialog = dialog.create();
			alertDialog.show();
		} else if (Lang.equals("us")) {
			builder.append(context.getString(context
					.getResources()
					.getIdentifier("us_downResourse", "string",
							context.getPackageName())));
			dialog.setTitle(context.getString(context
					.getResources()
					.getIdentifier("us_downResoursetitle", "string",
							context.getPackageName())));
			dialog.setMessage(builder);
			dialog.setPositiveButton(
					context.getString(context.getResources().getIdentifier(
							"us_downResoursecancel", "string",
							context.getPackageName())),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							lmDownAgree.onComplete(-1, "不同意");
							dialog.dismiss();
						}
					});
			dialog.setNegativeButton(
					context.getString(context.getResources().getIdentifier(
							"us_downResoursesure", "string",
							context.getPackageName())),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							lmDownAgree.onComplete(0, "同意");
							dialog.dismiss();
						}
					});
			dialog.setCancelable(false);
			AlertDialog alertDialog = dialog.create();
			alertDialog.show();
		}
	}

	/**
	 * Set by init from versionName.
	 */
	public static String ClientVersion = "";

	// Debug状态的Key
	public static final String DEBUG_KEY = "88888888";

	// 移动端运营KEY
	public static final String MOBILE_KEY = "";

	public static int HTTPORSDK = 1;

	public static int time = 0;

	/**
	 * Empty until the asynchronous ad-id lookup started by init calls back, so code running right
	 * after init may still see "".
	 */
	public static String LMGooggleID = "";
	/**
	 * Set by init from Projectcode.
	 */
	public static String GAME_ID = "";
	public static String PURCHASE_URL = "";
	public static String PURCHASE_LOG_FILE = "";
	public static String ADD_EVENT_LOG = "";
	public static String[] aa;
	public static String bund = "";
	public static String REQUEST_NOTICE_MSG = "";
	public static String DELETE_USERNAME = "";
	protected static ILoginListener LOGIN_LISTENER = null;
	public static int IAP_FAILED = 1;
	public static IPurchaseListener PURCHASE_LISTENER = null;
	public static String API_REGIST_URL = "";
	public static String API_FREGIST_URL = "";
	public static String API_LOGIN_URL = "";
	public static String API_FindPwd_Email = "";
	public static String API_FindPwd_RegCode = "";
	public static String GOOGLEPLAY_CALLBACK_URL = "";
	public static String GOOGLEPLAYV3_CALLBACK_URL = "";
	public static String Tstore_BpInfo_URL = "";
	public static String Tstore_CALLBACK_URL = "";
	public static String Tstore_CHECK_URL = "";
	public static String Nstore_CALLBACK_URL = "";
	public static String Nstore_CHECK_URL = "";
	public static String CLstore_CALLBACK_URL = "";
	public static String Google_Verify = "";
	public static String API_FIND_PW_URL = "";
	public static String WEB_USERCENTER_URL = "";
	public static String UserAgree = "";
	public static String PAY_MARK = "";
	public static String WEB_QUESTION_ASK_URL = "";
	public static String WEB_FORUM_URL = "";
	public static String WEB_FaceBook_URL = "";
	public static String WEB_HOME_URL = "";
	public static String BIND_ACCOUNT;
	public static String CHANGE_PWD;
	public static String CHECK_USER_INFO;

	/**
	 * Assigned by Permissionsr before the request is handed to TalsaRenPermissions.
	 */
	public static IPermissions permissions = null;
	public static IPermissionUtilsListener PermissionUtilsListenter;

	public static ILemonTapjoyPushListener TapjoyPushListener = null;

	/**
	 * These are filled by PersonCenter or TalsaRenBind, by lemonLoginCenter, and by init
	 * respectively, so helper classes can call them back later.
	 */
	public static IPersonCenterListener web_Person_CenterListener = null;
	public static ILemonLoginCenterListener iLemonLoginCenterListener = null;
	public static IInitCallbackListener icallbackListener = null;

	public static String ActionNameOpen = "1";
	public static String ActionNameAutoRegist = "2";
	public static String ActionNameRegist = "3";
	public static String ADS_CONFIGURATION = "";
	public static String UNION_ID = "";
	public static String UNION_SUB_ID = "";
	/**
	 * init overwrites this with a fixed value, so the initializer only matters before init runs.
	 */
	public static String GAMECODE = "HaHaPlay_Chian_I";
	private static String IAPCID = "13";

	public static Handler ad_handler = null;
	public static Handler facebook_ad_handler;
	public static Handler chartboost_start_handler;
	/**
	 * isLogin looks only at LOGIN_AUTH_TOKEN, so a non-empty token counts as logged in whatever
	 * the user id holds.
	 */
	public static String LOGIN_AUTH_USERID = "";
	public static String LOGIN_AUTH_TOKEN = "";
	public static String LOGIN_AUTH_DATA = "";
	/**
	 * Set by init from Lang.
	 */
	public static String LANG = "";
	/**
	 * Opened by init and closed and nulled by lemonSDKonDestory; code using it after destroy and
	 * before the next init sees null.
	 */
	public static TalsaRenDBHelper db;
	/**
	 * lemonLoginCenter (message 8) and lemonSDKonRestart (message 10) post to this handler without
	 * creating it, so it must be assigned before either is called.
	 */
	public static Handler TalsaRenHandler;

	/**
	 * Set by init to the context it was given.
	 */
	public static Context LM_ctx;
	public static String gamename = "";

	/**
	 * Filled by init with the device's Settings.Secure.ANDROID_ID.
	 */
	public static String UUID = "";

	public interface SamSungIAPPurchaseListener {

		/**
		 * 充值结果CallBack
		 * 
		 * @param code
		 *            1:成功， 0:失败
		 * @param message
		 *            描述
		 */
		public void onComplete(final int code, final String message);
	}

	public interface ILemonRoleList {

		/**
		 * callback 失败时的通知
		 * 
		 * @param code
		 * @param message
		 */
		public void onComplete(final int code, final String message);
	}

	/**
	 * @ClassName: ILemonTapjoyPushListener
	 * @Description: TapjoyNotification
	 * 
	 */
	public interface ILemonTapjoyPushListener {
		/**
		 * @Title: onComplete
		 * @return void
		 * @param code
		 * @param message
		 */
		public void onComplete(final int code, final String message);
	}

	public interface IServerListListener {

		public void oncomplete(int code, String message);

	}

	public interface ILemonAddEventLogListener {

		/**
		 * addEventLogCallBack
		 * 
		 * @param code
		 * @param message
		 */
		public void onComplete(final int code, final String message);
	}

	public interface IPermissionUtilsListener {

		public void onComplete(final int code, final String message);
	}

	/**
	 * @ClassName: ILemonGoogleLeaderboards
	 * 
	 */
	public interface ILemonGoogleLeaderboards {
		public void oncomplete(int code, String message);
	}

	/**
	 * Passed to Permissionsr and also kept in the static permissions field.
	 */
	public interface IPermissions {
		/**
		 * 申请权限单的坚听回调
		 * 
		 * @return 回调的code:0:申请的权限码全部都允许了， 1:依次代表索引位置,可以依次遍历
		 */
		public void onComplete(final int code);
	}

	/**
	 * Kept in web_Person_CenterListener by PersonCenter and by the Google path of TalsaRenBind.
	 */
	public interface IPersonCenterListener {
		/**
		 * 選択したサーバの情報にアクセスする
		 * 
		 * @param acc_id
		 *            ゲーム内のアカウントID
		 */
		public void oncomplete(final String acc_id, final int code,
				final String message);
	}

	/**
	 * ITstoreListener, INstoreListener, ICLstoreListener and IGoogleInAppPurchaseV3Listener share
	 * the same (code, message) shape; each is held in its own static field.
	 */
	public interface ITstoreListener {

		/**
		 * 充电结果CallBack
		 * 
		 * @param code
		 *            1:成功， 0:失败
		 */

		public void onComplete(final int code, final String message);
	}

	public interface INstoreListener {

		/**
		 * callback 充电结果
		 * 
		 * @param code
		 *            1：成功 0：失败
		 */

		public void onComplete(final int code, final String message);
	}

	public interface ICLstoreListener {

		/**
		 * callback 充电结果
		 * 
		 * @param code
		 *            1：成功 0：失败
		 */

		public void onComplete(final int code, final String message);
	}

	public interface IGoogleInAppPurchaseV3Listener {

		/**
		 * callback 充电结果
		 * 
		 * @param code
		 *            1：成功 0：失败
		 */

		public void onComplete(final int code, final String message);
	}

	public interface IPurchaseListener {

		/**
		 * @Title: onComplete
		 * @param code
		 *            1:成功 0:失败
		 * @param message
		 * @return void
		 */
		public void onComplete(final int code, final String message);
	}

	public interface IGooglePlusLoginListener {
		/**
		 * セッションを開始させる。
		 * 
		 * @param userId
		 * @param token
		 */
		public void onComplete(final int code, final String message,
				final String userId, final String token);
	}

	public interface IQQLoginListener {
		/**
		 * セッションを開始させる。
		 * 
		 * @param userId
		 * @param token
		 */
		public void onComplete(final int code, final String message,
				final String userId, final String token);
	}

	public interface IFaceBookLoginListener {
		/**
		 * セッションを開始させる。
		 * 
		 * @param userId
		 * @param token
		 */
		public void onComplete(final int code, final String message,
				final String userId, final String token);
	}

	public interface ISinaLoginListener {
		/**
		 * セッションを開始させる。
		 * 
		 * @param userId
		 * @param token
		 */
		public void onComplete(final int code, final String message,
				final String userId, final String token);
	}

	/**
	 * Used by asyncRequest. onComplete gets code, message and data after the response is parsed,
	 * and the three exception callbacks report openUrl failures. Every call arrives on the worker
	 * thread.
	 */
	public interface IRequestListener {

		/**
		 * 非 ticket 方式のリクエストが終了された通知
		 * 
		 * @param code
		 * @param message
		 * @param data
		 */
		public void onComplete(final int code, final String message,
				final String data);

		/**
		 * MalformedURLException 例外の通知
		 * 
		 * @param ex
		 */
		public void onMalformedURLException(final MalformedURLException ex);

		/**
		 * IOException 例外の通知
		 * 
		 * @param ex
		 */
		public void onIOException(final IOException ex);

		/**
		 * FileNotFoundException 例外の通知
		 * 
		 * @param ex
		 */
		public void onFileNotFoundException(final FileNotFoundException ex);
	}

	/**
	 * Used by asyncRequestWithoutTicket, which passes the raw response string unparsed; callbacks
	 * arrive on the worker thread.
	 */
	public interface IRequestWithoutTicketListener {

		/**
		 * 非 ticket 方式のリクエストが終了された通知
		 * 
		 * @param response
		 */
		public void onComplete(final String response);

		/**
		 * MalformedURLException 例外の通知
		 * 
		 * @param ex
		 */
		public void onMalformedURLException(final MalformedURLException ex);

		/**
		 * IOException 例外の通知
		 * 
		 * @param ex
		 */
		public void onIOException(final IOException ex);

		/**
		 * FileNotFoundException 例外の通知
		 * 
		 * @param ex
		 */
		public void onFileNotFoundException(final FileNotFoundException ex);
	}

	public interface IRequestUploadListener {

		/**
		 * 非 ticket 方式のリクエストが終了された通知
		 * 
		 * @param code
		 * @param message
		 */
		public void onComplete(final int code, final String message);
	}

	public interface IRequestUploadFbListener {

		/**
		 * 非 ticket 方式のリクエストが終了された通知
		 * 
		 * @param response
		 */
		public void onComplete(final String response);

	}

	public interface ITicketRequestListener {

		/**
		 * ticket 方式のリクエストが終了された通知
		 * 
		 * @param ticket
		 */
		public void onComplete(final TalsaRenTicket ticket);

		/**
		 * MalformedURLException 例外の通知
		 * 
		 * @param ex
		 */
		public void onMalformedURLException(final MalformedURLException ex);

		/**
		 * IOException 例外の通知
		 * 
		 * @param ex
		 */
		public void onIOException(final IOException ex);

		/**
		 * FileNotFoundException 例外の通知
		 * 
		 * @param ex
		 */
		public void onFileNotFoundException(final FileNotFoundException ex);

		/**
		 * JSONException 例外の通知
		 * 
		 * @param ex
		 */
		public void onJSONException(final JSONException ex);
	}

	/**
	 * init stores this in icallbackListener but does not call it.
	 */
	public interface IInitCallbackListener {
		public abstract void onComplete(final int errorCode, final String msg);
	}

	/**
	 * LMRecourseAgree reports 0 when the user agrees and -1 when the user declines.
	 */
	public interface ILMRescourseDownAgree {
		public abstract void onComplete(final int errorCode, final String msg);
	}

	public interface ILoginListener {

		/**
		 * セッションを開始させる。
		 * 
		 * @param code
		 * @param message
		 * @param Data
		 */
		public void onComplete(final int code, final String message,
				final String Data);
	}

	public interface ITwitterLoginListener {
		/**
		 * 로그인 성공 후 Callback 됩니다.
		 * 
		 * @param userId
		 *            회원 ID
		 */
		public void onComplete(final int code, final String message,
				final String userId, final String data);
	}

	public interface ITwitterShareListener {
		/**
		 * 트위터 공유보내기가 끝나고나서 유저가 돌아올 후 Callback 됩니다.
		 */
		public void onComplete(final int code, final String message);
	}

	public interface IBindAccountListener {
		/**
		 * コードチェックが成功したときのCallback
		 */
		public void onComplete(final int code, final String message,
				final String data);
	}

	public interface ILemonLoginCenterListener {
		public void onComplete(final String access_id, final int code,
				final String message, final String data);
	}

	public interface IPopupwindowLoginCenterListener {
		public void onComplete(final String access_id, final int code,
				final String message, final String data);
	}

	/**
	 * @Title: lemonSDKonstart
	 * @return void
	 */
	public static void lemonSDKonstart(final Context context) {

		// The cast requires an Activity; any other Context throws ClassCastException.
		Tapjoy.onActivityStart((Activity) context);
		
		try {
			// Built only once. Handler() binds to the Looper of the calling thread, so the first
			// call must come from a thread with a Looper, normally the UI thread. Message 103 only
			// logs.
			if (TalsaRenHandlerStart == null) {
				TalsaRenHandlerStart = new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 103:
							TalsaRenLogUtil.i("TalsaRen", "onstart执行");

							TalsaRenLogUtil.i("TalsaRen",
									"chartboost_thread_start:"
											+ Thread.currentThread().getName());
							break;
						default:
							break;
						}
					}
				};
			}
		} catch (IllegalStateException e) {

		}

	}

	/**
	 * @Title: lemonSDKonRestart
	 * @return void
	 */
	public static void lemonSDKonRestart(final Context context) {

		// When the permission utility has marked permissions as required, the denied ones are
		// confirmed again on every restart.
		if (TalsaRenLemonPermissionUtils.misRequirePermission) {
			TalsaRenLemonPermissionUtils
					.ConfirmPermission(TalsaRenLemonPermissionUtils.deniedPermissions, context);
		}

		try {
			TalsaRenLogUtil.i("TalsaRen", "开始进入onRestart()方法");
			TalsaRenLogUtil.i("TalsaRen", floatViewIsHave);
			TalsaRenLogUtil.i("TalsaRen", floatViewServerID);
			// Example: floatViewIsHave true and floatViewServerID "s1" post message 10 carrying
			// serverId, idArrayList and ctx for the handler to rebuild the float view. A null
			// TalsaRenHandler throws NullPointerException, which the empty catch swallows.
			if (floatViewIsHave && floatViewServerID != null) {
				Message msg = new Message();
				msg.what = 10;
				HashMap<String, Object> floatViewMap = new HashMap<String, Object>();
				floatViewMap.put("serverId", floatViewServerID);
				floatViewMap.put("idArrayList", floatidArrayList);
				floatViewMap.put("ctx", context);
				msg.obj = floatViewMap;
				TalsaRenHandler.sendMessage(msg);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * @Title: lemonSDKonStop
	 * @return void
	 */
	public static void lemonSDKonStop(final Context context) {
		// The cast requires an Activity, as in lemonSDKonstart.
		Tapjoy.onActivityStop((Activity) context);
		TalsaRenLogUtil.i(TAG, "开始进入onStop()方法");
	}

	/**
	 * @Title: lemonSDKonPause
	 * @return void
	 */
	public static void lemonSDKonPause(final Context context) {

		try {

			TalsaRenLogUtil.i("TalsaRen", "开始进入onPause()方法");

		} catch (Exception e) {

		}

	}

	/**
	 * @Title: lemonSDKonActivityResults
	 * @return void
	 */
	public static void lemonSDKonActivityResults(int requestCode,
			int resultCode, Intent Data, final Context context) {
		// Forwards the result to the one component chosen by googletype, which the caller must set
		// before starting the matching flow. For example, with googletype 2 a sign-in result would
		// go to the leaderboards handler.
		if (googletype == 1) {

			TalsaRenLemonBtnGoogle.googleonActivityResult(requestCode,
					resultCode, Data, context);
		} else if (googletype == 2) {
			TalsaRenGoogleLeaderboards.onActivityResultLeaderboards(
					requestCode, resultCode, Data);
		} else if (googletype == 3) {
			TalsaRenPurchaseTstore.onActivityResults(requestCode, resultCode,
					Data);
		}

	}

	/**
	 * @Title: lemonSDKonResume
	 * @return void
	 */
	public static void lemonSDKonResume(final Context context) {

		try {
			// Created once on the calling thread's Looper. Message 106 logs the Facebook ad id
			// when it is set, and message 112 only logs.
			if (TalsaRenHandlerResume == null) {
				TalsaRenHandlerResume = new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 106:
							if (TalsaRenAdstrack.AdId_fb != null) {
								TalsaRenLogUtil.i("TalsaRen", "fb ad begin.");
								TalsaRenLogUtil.i("TalsaRen", "fb ad_id:"
										+ TalsaRenAdstrack.AdId_fb);
							}
							break;
						case 112:
							TalsaRenLogUtil.i(TAG, "开始进入onResume()方法");
							break;
						default:
							break;
						}

					}
				};
			}

		} catch (Exception e) {

		}

	}

	/**
	 * @Title: lemonSDKonDestory
	 * @return void
	 */
	public static void lemonSDKonDestory(final Context context) {
		TalsaRenLogUtil.i(TAG, "当前的activity：" + context);
		try {
			TalsaRenLogUtil.i(TAG, "开始进入onDestroy()方法");
			// removeCallbacksAndMessages(null) drops every pending message and runnable on each
			// handler, so none of them runs after the activity is destroyed. The handlers
			// themselves are kept and reused.
			if (TalsaRenHandler != null) {
				TalsaRenHandler.removeCallbacksAndMessages(null);
			}
			if (TalsaRenHandlerStart != null) {
				TalsaRenHandlerStart.removeCallbacksAndMessages(null);
			}
			if (TalsaRenHandlerResume != null) {
				TalsaRenHandlerResume.removeCallbacksAndMessages(null);
			}
			// Nulled after closing; init assigns a new instance from getInsatnce.
			if (db != null) {
				db.close(); // 关闭数据库连接
				db = null;
			}

		} catch (Exception e) {

		}

	}

	/**
	 * @Title: Afinit
	 * @param Apps
	 * @return void
	 */
	public static void Afinit(Application Apps) {
		 // Keeps the Application and creates a LenonGameApplication, which receives it through
		 // InitApplication.
		 application = Apps;
		 mLenonGameApplication = new LenonGameApplication();
		 mLenonGameApplication.InitApplication(application);

	}

	/**
	 * @Title: AfEvent
	 * @param eventName
	 * @return void
	 */
	public static void AfEvent(Context context, String eventName,
			Map<String, Object> eventValue) {

		// Passes the event name and value map straight to AppsFlyer's trackEvent.
		AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValue);

	}

	/**
	 * @Title: LemonTapjoyEvent
	 * @param category
	 * @return void
	 */
	public static void LemonTapjoyEvent(String category) {
		Tapjoy.trackEvent(category);
	}

	/**
	 * @Title: startNaverCafeHome
	 * @param context
	 * @return void
	 */
	public static void startNaverCafeHome(final Context context) {
		Log.e("TalsaRen", "into-startNaverCafeHome");
		// The cast requires an Activity. runOnUiThread lets callers on any thread open the cafe
		// home page, because the page is started on the UI thread.
		Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LongtuCafeHomePage.startCafeHomePage(context);
			}
		});

	}

	/**
	 * @Title: Lemonkeys
	 * @Description: 沉浸式全屏，隐藏状态栏和导航栏
	 * @return void
	 */
	@SuppressLint("NewApi")
	public static void Lemonkeys(Context context) {
		View decorView = ((Activity) context).getWindow().getDecorView();
		// LAYOUT_STABLE and the LAYOUT_* flags lay content out as if the bars were already hidden,
		// so the content does not move when they hide. IMMERSIVE_STICKY lets an edge swipe show
		// the bars for a moment without clearing these flags.
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		decorView.setSystemUiVisibility(uiOptions);
	}

	// TAPPJOY START
	public static void requestPlacement(final Context context, String name) {
		// Asks Tapjoy for the named placement and shows its content as soon as the request
		// succeeds. A failure is ignored, and the other callbacks do nothing.
		TJPlacement examplePlacement = Tapjoy.getPlacement(name,
				new TJPlacementListener() {

					@Override
					public void onRequestSuccess(TJPlacement placement) {
						placement.showContent();
					}

					@Override
					public void onRequestFailure(TJPlacement placement,
							TJError error) {
					}

					@Override
					public void onContentReady(TJPlacement placement) {

					}

					@Override
					public void onContentShow(TJPlacement placement) {

					}

					@Override
					public void onContentDismiss(TJPlacement placement) {
						// On dismiss, calls the static TJPlacement.dismissContent.
						TJPlacement.dismissContent();
					}

					@Override
					public void onPurchaseRequest(TJPlacement placement,
							TJActionRequest request, String productId) {

					}

					@Override
					public void onRewardRequest(TJPlacement placement,
							TJActionRequest request, String itemId, int quantity) {

					}

					@Override
					public void onClick(TJPlacement placement) {

					}
				});
		// Starts the asynchronous request; the listener above handles the outcome.
		examplePlacement.requestContent();
	}

	// google排行榜
	public static void GoogleLeaderboards(Activity context) {

		TalsaRenGoogleLeaderboards.mLeaderboards(context);
	}

	// google显示排行榜
	public static void GoogleshowLeaderboards(Activity context, String IdStr) {

		TalsaRenGoogleLeaderboards.showLeaderboards(context, IdStr);
	}

	// google提交分数排行榜
	public static void GoogleSubmitLeaderboards(final Activity context,
			String IdStr, long submit) {

		// The score in submit is passed unchanged to showConnectLeaderboards with the leaderboard
		// id.
		TalsaRenGoogleLeaderboards
				.showConnectLeaderboards(context, IdStr, submit);
	}

	// google 显示成就完成项目
	public static void GoogleShowAchievementsRequested(final Activity context) {

		TalsaRenGoogleLeaderboards.AchievementshowRequested(context);
	}

	// google 成就提交作业步进
	public static void GoogleSubmitAchievementsRequested(final Activity context,
			String IdStr, int submitScale) {

		// submitScale is the step count passed through for an incremental achievement.
		TalsaRenGoogleLeaderboards.AchieSubmit(context, IdStr, submitScale);
	}

	// google 成就直接执行
	public static void GoogleSubmitAchievements(final Activity context,
			String IdStr) {

		TalsaRenGoogleLeaderboards.DirectlyAchie(context, IdStr);
	}

	/**
	 * ログイン中
	 * 
	 * @return true: ログイン中(login token存在), false:非ログイン中
	 */
	public static boolean isLogin() {
		boolean isLogin = false;

		// Example: a token of "" or null gives false, and any other value gives true.
		if (LOGIN_AUTH_TOKEN != null && !LOGIN_AUTH_TOKEN.equals("")) {
			isLogin = true;
		}

		return isLogin;
	}

	public static void lemonLoginCenter(Context context,
			ILemonLoginCenterListener lemonLoginCenterListener) {
		iLemonLoginCenterListener = lemonLoginCenterListener;
		// Posts message 8 with the context to TalsaRenHandler, which opens the login center and
		// later reports through iLemonLoginCenterListener. TalsaRenHandler must be non-null here,
		// because there is no catch around the send.
		Integer what = 8;
		if (what != null) {
			final Message msg = new Message();
			msg.what = what;
			msg.obj = context;
			TalsaRenHandler.sendMessage(msg);
		}

	}

	public static void TalsaRenBind(final Context context,final IPersonCenterListener personCenterListener) {

		// Builds a full-screen account-binding dialog from the my_dialog style and the
		// layout_account_bind layout; views are looked up by resource name.
		final Dialog accountBind = new Dialog(context,
				TalsaRenRhelper.getStyleResIDByName(context, "my_dialog"));
		accountBind.setContentView(TalsaRenRhelper.getLayoutResIDByName(
				context, "layout_account_bind"));
		// The dialog is shown first, and then its window attributes are set to the display's full
		// width and height.
		accountBind.show();

		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = accountBind.getWindow().getAttributes();

		p.width = d.getWidth();
		p.height = d.getHeight();
		accountBind.getWindow().setAttributes(p);

		ImageView com_funapps_close = (ImageView) accountBind
				.findViewById(TalsaRenRhelper.getIdResIDByName(context,
						"com_funapps_close"));

		RadioButton com_funapps_logingp = (RadioButton) accountBind
				.findViewById(TalsaRenRhelper.getIdResIDByName(context,
						"com_funapps_logingp"));

		RadioButton com_funapps_loginfb = (RadioButton) accountBind
				.findViewById(TalsaRenRhelper.getIdResIDByName(context,
						"com_funapps_loginfb"));

		com_funapps_logingp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				accountBind.dismiss();
				// Google sign-in takes no listener argument, so the listener is placed in the
				// static field first and googlelogin is called with the "bands" tag.
				web_Person_CenterListener = personCenterListener;
				TalsaRenLemonBtnGoogle
						.googlelogin(context, "bands");

			}
		});

		com_funapps_loginfb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				accountBind.dismiss();

				// The Facebook binding receives the listener directly instead of through a static
				// field.
				TalsaRenLemonBundFacebook.TalsaRenLemonbtnfacebook(context,
						personCenterListener);

			}
		});

		com_funapps_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				accountBind.dismiss();
			}
		});

	}

	public static void lemonLoginCenterLogout(Context context,
			ILogoutListener lemonLogoutListener) {

		// Hands the logout to TalsaRenLemonLogout, which reports through lemonLogoutListener.
		TalsaRenLemonLogout.logout(context, lemonLogoutListener);
	}

	/**
	 * @Title: lemonNotice
	 * @param context
	 *            void
	 */

	public static void lemonNotice(Context context) {

		TalsaRenLemonNotice
				.talsaRenNotice(context);
	}

	public interface ILogoutListener {
		public void onComplete(int code, String message);
	}

	public static void googlePlayV3(final Context context, String pay_ext,
			String productId, String serverId,
			IGoogleInAppPurchaseV3Listener googleplayv3Listener) {

		TalsaRenLogUtil.i(TAG, "开始调用googlePlayV3()方法");
		TalsaRenLogUtil.i(TAG, "被研发传进来的context对象：" + context);
		TalsaRenLogUtil.i(TAG, ">>>>>>>>>>>>");

		TalsaRenLogUtil.i(TAG, "开始调用google界面充值.");

		// Written with the class name because the parameter has the same name as the static field.
		TalsaRen.googleplayv3Listener = googleplayv3Listener;
		// The argument order here is productId then pay_ext, which is the reverse of this method's
		// parameter order.
		TalsaRenGooglePlayV3Activity.googles(context, productId, pay_ext,
				serverId);
	}

	public static void LMTstore(Context context, String productId,
			String serverId, String pay_ext, final ITstoreListener tstoreListener) {
		TalsaRenLogUtil.i(TAG, "开始调用LMNstore()方法");
		TalsaRenLogUtil.i(TAG, "被研发传进来的context对象：" + context);
		TalsaRenLogUtil.i(TAG, ">>>>>>>>>>>>");

		TalsaRenLogUtil.i(TAG, "开始调用LMNstore界面充值.");

		// Kept in tstoreListenter and also passed directly to TalsaRenPurchaseTstore.
		tstoreListenter = tstoreListener;
		TalsaRenPurchaseTstore.LMTstore(context, productId, serverId, pay_ext,
				tstoreListener);

	}

	public static void PersonCenter(final Context context,
			final IPersonCenterListener Person_CenterListener) {
		// The cast requires an Activity. The listener is stored and the person center is opened on
		// the UI thread.
		Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				web_Person_CenterListener = Person_CenterListener;
				TalsaRenPersoncenter.lemonPersonCenter(context,
						Person_CenterListener);
			}
		});

	}

	public static void Permissionsr(final Context context, String[] permissionNames,
			IPermissions permissionsListener) {

		// Kept in the static permissions field and also passed to TalsaRenPermissions.
		permissions = permissionsListener;
		TalsaRenPermissions.talsaRenPermissions(context, permissionNames,
				permissionsListener);
	}

	/**
	 * @Title: init
	 * @param context
	 * @param Projectcode
	 * @param Lang
	 * @param fname
	 * @param versionName
	 * @param callbackListener
	 * @return void
	 */
	public static void init(final Context context, String Projectcode,
			String Lang, String fname, String versionName,
			IInitCallbackListener callbackListener) {

		Log.i(TAG, "Init SDK : gameId=" + Projectcode
				+ " and versionName=" + versionName + "..." + Lang);
		// ANDROID_ID becomes the device identifier UUID used by the rest of the SDK.
		UUID = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		Log.i(TAG, "Init SDK:Android2.0.4");

		LANG = Lang;
		ClientVersion = versionName;
		GAME_ID = Projectcode;

		// GAMECODE is set to a fixed value and the union ids are cleared whatever the caller
		// passed in.
		GAMECODE = "Pkgiangho_KoKr_Android";
		UNION_ID = "";
		UNION_SUB_ID = "";
		gamename = fname;
		// Projectcode must have at least four characters, or substring throws
		// StringIndexOutOfBoundsException; a null Projectcode throws NullPointerException.
		googlegameid = Projectcode.substring(4, Projectcode.length());
		// Loads the URL settings for the given language into the static URL fields.
		TalsaRenURLMessage.getUrlMessage(Lang, false);

		db = TalsaRenDBHelper.getInsatnce(context);

		LM_ctx = context;

		// The tableIsExist and tableIsExistNotCreateTable results are only logged; init does not
		// branch on them.
		boolean tab1 = db.tableIsExist("TABLE_NAME_ACCOUNT");
		boolean tab2 = db.tableIsExist("TABLE_NAME_LEMON_ACCOUNT");
		boolean tab3 = db.tableIsExist("TABLE_NAME_LEMON_ACCOUNTTWICE");
		boolean tab4 = db.tableIsExist("TABLE_NAME_UNIONCONFIG");

		TalsaRenLogUtil.i(TAG, tab1);
		TalsaRenLogUtil.i(TAG, tab2);
		TalsaRenLogUtil.i(TAG, tab3);
		TalsaRenLogUtil.i(TAG, tab4);

		boolean tab1_ = db
				.tableIsExistNotCreateTable("TABLE_NAME_ACCOUNT");
		boolean tab2_ = db
				.tableIsExistNotCreateTable("TABLE_NAME_LEMON_ACCOUNT");
		boolean tab3_ = db
				.tableIsExistNotCreateTable("TABLE_NAME_LEMON_ACCOUNTTWICE");
		boolean tab4_ = db
				.tableIsExistNotCreateTable("TABLE_NAME_UNIONCONFIG");

		TalsaRenLogUtil.i(TAG, "_:" + tab1_);
		TalsaRenLogUtil.i(TAG, "_:" + tab2_);
		TalsaRenLogUtil.i(TAG, "_:" + tab3_);
		TalsaRenLogUtil.i(TAG, "_:" + tab4_);

		// The purchase-log singletons and the ad and handler setup run before the user-agreement
		// check below.
		Log_instace = TalsaRenPurchaseLogSaveToFile.getInsatnce(context);
		instaceManage = TalsaRenPurchaseLogManager.getInsatnce(context);
		LemonGameADPurchase.adInit(context);
		TalsaRenHandlerManage.TalsaRen_HandlerManage(context);

		// Only stored here; init never calls it.
		icallbackListener = callbackListener;

		// Agreesure is only logged, and the agreement notice below is shown whatever its value.
		boolean Agreesure = TalsaRenUserAgreeSharedPreferences
				.TalsaRenUserAgreeGetBool(context);

		TalsaRenLogUtil.i(TAG, "当前用户的UserAgree：" + Agreesure);

		// The ad-id lookup is asynchronous. When it returns, its id is stored in LMGooggleID and
		// the permission flag is set to true; the user-agreement notice is shown only after that.
		// The code argument is not checked.
		TalsaRenUtil.getLocalGoogleAdID(context,
				new TalsaRenUtil.LMgetLocalGoogleAdIdListener() {

					@Override
					public void onComplete(int code, String id) {

						LMGooggleID = id;
						TalsaRenLogUtil.i(TAG, "此时初始化拿到的googleID："
								+ LMGooggleID);
						TalsaRenPermissionSharedPreferences
								.TalsaRenPermissionSetBool(context, true);
						TalsaRenUserAgrees
								.talsaRenUserAgreeNotice(context);

					}
				});

	}
	

	public static void asyncRequestWithoutTicket(final String requestUrl,
			final Bundle parameters, final String httpMethod,
			final IRequestWithoutTicketListener requestListener) {

		// An empty URL returns without calling the listener, and a null URL throws
		// NullPointerException on the caller's thread.
		if (requestUrl.equals("")) {
			TalsaRenLogUtil.i(TAG, "Async request url is empty.");
			return;
		}

		// Each call starts a new thread. Every callback runs on that thread, so a listener that
		// touches views must post the work to the UI thread itself.
		new Thread() {
			String resp = null;

			@Override
			public void run() {

				try {

					resp = TalsaRenUtil.openUrl(requestUrl, httpMethod,
							parameters, "");

					// The raw response is passed on unparsed, and no signature check is made here.
					requestListener.onComplete(resp);
				} catch (FileNotFoundException ex) {
					TalsaRenLogUtil.i(TAG, "onFileNotFoundException:"
							+ ex.getMessage());
					requestListener.onFileNotFoundException(ex);
				} catch (MalformedURLException ex) {
					TalsaRenLogUtil.i(TAG, "MalformedURLException:"
							+ ex.getMessage());
					requestListener.onMalformedURLException(ex);
				} catch (IOException ex) {
					TalsaRenLogUtil.i(TAG, "IOException:" + ex.getMessage());
					requestListener.onIOException(ex);
				}
			}
		}.start();
	}

	public static void asyncRequest(final String requestUrl,
			final Bundle parameters, final String httpMethod,
			final IRequestListener requestListener) {
		if (requestUrl.equals("")) {
			TalsaRenLogUtil.i(TAG, "Async request url is empty.");
			return;
		}

		new Thread() {
			String resp = null;

			@Override
			public void run() {
				try {
					// LemonRsaORNot 0 sends the parameters as they are, and 1 wraps them in a
					// ticket. Any other value sends nothing and never calls the listener.
					if (TalsaRenAdstrack.LemonRsaORNot == 0) {
						resp = TalsaRenUtil.openUrl(requestUrl, httpMethod,
								parameters, "");
						// TalsaRenResponse splits the plain response into the code, message and
						// data handed to onComplete.
						TalsaRenResponse tyr = new TalsaRenResponse(resp);
						int code = tyr.getCode();
						String message = tyr.getMessage();
						String data = tyr.getData();

						TalsaRenLogUtil.i(TAG, "非 ticket response：" + code);
						TalsaRenLogUtil.i(TAG, "非 ticket response：" + message);
						TalsaRenLogUtil.i(TAG, "非 ticket response：" + data);

						requestListener.onComplete(code, message, data);
					} else if (TalsaRenAdstrack.LemonRsaORNot == 1) {
						// Starts at -1, so a parse failure before the server's code is read is
						// reported with -1.
						int code = -1;
						TalsaRenTicket ticket = new TalsaRenTicket();
						// With null parameters the ticket is sent with no uid, and setParams
						// receives null.
						if (parameters != null) {
							String uid = parameters.getString("uid");

							if (!TextUtils.isEmpty(uid)) {
								ticket.setUid(uid);
							}

							String password = parameters.getString("password");

							// 密码以RSA加密后再发送
							if (!TextUtils.isEmpty(password)) {
								String Pwd64base = TalsaRenRsa
										.rsaEncrypt(password);
								parameters.remove("password");
								parameters.putString("password", Pwd64base);
							}

						}
						ticket.setParams(parameters);

						Bundle ticketBundle = new Bundle();
						// The whole request becomes a single "ticket" parameter holding the
						// ticket's JSON.
						ticketBundle.putString("ticket", ticket.toJson());
						String response = TalsaRenUtil.openUrl(requestUrl,
								httpMethod, ticketBundle, "");

						TalsaRenLogUtil.i(TAG, "sendTicket Response:"
								+ response);

						// A literal "null" response is reported as code 300 with message "error"
						// and empty data.
						if (response.equals("null")) {
							requestListener.onComplete(300, "error", "");
						} else {

							try {
								// The response is expected as
								// {"ticket":{"code","msg","ticket_sdata","ticket_sign"}}. A
								// missing key throws JSONException, which the catch below reports.
								JSONObject jsonObject = new JSONObject(response);
								JSONObject jsonObjectTicket = jsonObject
										.getJSONObject("ticket");
								code = jsonObjectTicket.getInt("code");
								String message = jsonObjectTicket
										.getString("msg");

								String sdata = jsonObjectTicket
										.getString("ticket_sdata");
								String sign = jsonObjectTicket
										.getString("ticket_sign");

								// code为130时校验签名后直接返回sdata
								if (code == 130 && sign.equals(TalsaRenUtil
										.md5(TalsaRenTicket.cert
												+ TalsaRenTicket.extractTicketSdata(response)
												+ code + message))) {
									requestListener
											.onComplete(code, message, sdata);
								} else {
									// Any other code comes here, and so does a 130 whose signature
									// failed. For that 130, the same hash is computed again, fails
									// again and ends as -1.
									String sDataToSign = TalsaRenTicket
											.extractTicketSdata(response); // 获取服务器签名数据
									String mySign = TalsaRenUtil
											.md5(TalsaRenTicket.cert
													+ sDataToSign + code
													+ message);

									TalsaRenLogUtil
											.i(TAG,
													"服务器 md5Source："
															+ sDataToSign
															+ code + message);

									TalsaRenLogUtil
											.i(TAG, "ssss："
													+ "..." + sDataToSign
													+ "...." + code + "...."
													+ message);

									TalsaRenLogUtil.i(TAG, "服务器sign："
											+ sign);
									TalsaRenLogUtil.i(TAG, "客户端sign："
											+ mySign);
									// After a match, sdata must be a JSON object with a string
									// "data" field.
									if (sign.equals(mySign)) {

										TalsaRenLogUtil.i("TalsaRen",
												"验证签名成功");
										JSONObject json_sdata = new JSONObject(
												sdata);
										String data = json_sdata
												.getString("data");
										TalsaRenLogUtil.i(TAG,
												"解析之后得到的data:" + data);
										// A "data" of "[]" is reported as empty data. Any other
										// value is parsed as a JSON object and re-serialized, so a
										// non-empty array or plain text throws and goes to the
										// catch.
										if (data.equals("[]")) {
											requestListener.onComplete(code,
													message, "");
										} else {
											JSONObject json_s = new JSONObject(
													data);
											TalsaRenLogUtil
													.i(TAG, "json_s:" + json_s);
											requestListener.onComplete(code,
													message, json_s.toString());
										}

									} else {
										// A signature mismatch overrides the server's code and
										// message with -1 and a failure text, and the data is
										// empty.
										code = -1;
										message = "验证签名失败";

										TalsaRenLogUtil.i("TalsaRen",
												"验证签名失败");

										requestListener.onComplete(code,
												message, "");
									}

									TalsaRenLogUtil.i(TAG, "ticket response："
											+ code);
									TalsaRenLogUtil.i(TAG, "ticket response："
											+ message);
									TalsaRenLogUtil.i(TAG, "ticket response："
											+ sdata);
								}
							} catch (Exception e) {
								// Reports the code read so far (-1 if none was read) with a Korean
								// data-parsing error message and empty data.
								requestListener
										.onComplete(
												code,
												"데이터 해석 오류. 다시 시도해 주십시오.",
												"");
								TalsaRenLogUtil.i(TAG, e.getMessage());
							}
						}
					}

				} catch (FileNotFoundException ex) {
					TalsaRenLogUtil.i(TAG, "onFileNotFoundException:"
							+ ex.getMessage());
					requestListener.onFileNotFoundException(ex);
				} catch (MalformedURLException ex) {
					TalsaRenLogUtil.i(TAG, "MalformedURLException:"
							+ ex.getMessage());
					requestListener.onMalformedURLException(ex);
				} catch (IOException ex) {
					TalsaRenLogUtil.i(TAG, "IOException:" + ex.getMessage());
					requestListener.onIOException(ex);
				}
			}
		}.start();
	}

}
