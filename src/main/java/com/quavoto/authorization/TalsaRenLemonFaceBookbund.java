/*
 * Runs a Facebook sign-in page inside a full-screen dialog and binds the resulting Facebook
 * account to the current game login. The WebView loads the authorization page, and `onPageStarted`
 * catches the redirect to the callback URL. It then exchanges the `code` for an access token and
 * fetches the user's id and name. `FaceBook_autoRegist` posts the bind to the server, saves the
 * account in the local database and posts a message to `TalsaRen.TalsaRenHandler`. Every failure
 * path closes the dialog and reports "bind" with a negative code to the listener given to the
 * constructor.
 */
package com.quavoto.authorization;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.TalsaRenLemonLoginCenters;
import com.quavoto.authorization.httpconst.TalsaRenHttpConstant;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.sqlite.TalsaRenDBHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenLemonFaceBookbund extends Dialog {
	/**
	 * Written by the user-info callback just before `FaceBook_autoRegist` runs, then read by its
	 * static callback when saving rows. It is static because that method has no instance, so each
	 * new sign-in overwrites it.
	 */
	private static String nick_name;
	/**
	 * Shared match-parent layout parameters applied to the WebView.
	 */
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	private static final String TAG = "LemonGamefbHttpObject";
	private FrameLayout mContent;
	private WebView mWebView;
	private Activity mActivity;
	/**
	 * Assigned on each `FaceBook_autoRegist` call and read from its server callback, so it holds
	 * whatever context the latest call supplied.
	 */
	public static TalsaRenDBHelper db;
	/**
	 * Receives every outcome of the Facebook steps, with -1 for network or authorization errors
	 * and -2 for request or parsing failures.
	 */
	private TalsaRen.IPersonCenterListener bindListener;
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public TalsaRenLemonFaceBookbund(Activity context,
			TalsaRen.IPersonCenterListener listener) {
		super(context,TalsaRenRhelper.getStyleResIDByName(context, "AppTheme"));
		mActivity = context;
		bindListener = listener;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hides the navigation bar at once. The listener below reapplies full-screen flags
		// whenever the system bars reappear: sticky immersive mode on KitKat and later,
		// low-profile mode before it.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
		    @Override
		    public void onSystemUiVisibilityChange(int visibility) {
		        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		                  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		                  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		                  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		                  | View.SYSTEM_UI_FLAG_FULLSCREEN;
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		        } else {
		            flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
		        }
		        getWindow().getDecorView().setSystemUiVisibility(flags);
		    };
		});
		// The spinner stays up until the first page finishes loading or a failure path stops it.
		TalsaRenProgressDialogUtil.getInstance().startProgressDialog(mActivity);
		mContent = new FrameLayout(getContext());
		// `mContent` must exist before this call, because `setUpWebView` adds the WebView
		// container into it.
		setUpWebView();
		TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = -1");
		addContentView(mContent,
				new android.view.ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));
	}
	@SuppressWarnings("deprecation")
	private void setUpWebView() {
		Context context = this.getContext();
		LinearLayout webViewContainer = new LinearLayout(context);
		mWebView = new WebView(context);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setLayoutParams(FILL);
		// Kept invisible until `onPageFinished` shows it, so only the spinner appears while the
		// page loads.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		Bundle parameters = new Bundle();
		parameters.putString("client_id", TalsaRenAdstrack.AppId_fb);
		parameters.putString("redirect_uri", TalsaRenAdstrack.callbackurl_fb);
		parameters.putString("scope", "email");
		// Opens the authorization page, passing the app id, the callback URL and the email scope
		// as query parameters encoded by `TalsaRenUtil.encodeUrl`.
		mWebView.loadUrl(TalsaRenHttpConstant.fb_Token + TalsaRenUtil.encodeUrl(parameters));
		mWebView.requestFocus();
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}
	@Override
	public void onBackPressed() {
		// Back does not close the dialog directly; it asks for confirmation first. Cancel leaves
		// everything as it was.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePage(getContext()));
		builder.setPositiveButton(
				TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageOK(getContext()),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
						TalsaRenLemonFaceBookbund.this.dismiss();
						// Confirming reports code 1 to the login center's static listener, not to
						// `bindListener`.
						TalsaRenLemonLoginCenters.ilemonLoginCenterListener.onComplete("bind", 1, "cmd_OnBackPressed", "");
					}

				});

		builder.setNegativeButton(
				TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageCancel(getContext()),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}

				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	/**
	 * Drives the sign-in flow from WebView events; `onPageStarted` holds the token exchange.
	 */
	private class TYWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// Returning false lets the WebView follow every redirect itself, so the callback URL
			// still reaches `onPageStarted`, where it is intercepted.
			return false;
		}
	
	    @Override
	    public void onReceivedError(WebView view,  int errorCode, String description, String failingUrl){
	        super.onReceivedError(view, errorCode, description, failingUrl);
	        TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
	        TalsaRenLemonFaceBookbund.this.dismiss();
	    	bindListener.oncomplete("bind", -1, "Network error.");
	    }
	
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.e("onPageStarted", url+"开始加载界面。。。。。");
			// Restarted on every navigation, because each page start, including redirects, counts
			// as a new load until `onPageFinished` stops it.
			TalsaRenProgressDialogUtil.getInstance().startProgressDialog(mActivity);
			// Only the redirect to the configured callback URL is handled; other pages load
			// normally.
			if (url.startsWith(TalsaRenAdstrack.callbackurl_fb)) {
				view.cancelLongPress();
				// Stopping here keeps the WebView from actually opening the callback address,
				// whose query string is all that is needed.
				view.stopLoading();
				// For a redirect ending in `?code=abc`, `code` is "abc". A redirect carrying only
				// `error=access_denied` gives null here and falls to the else branch, which
				// reports -1 with "access_denied".
				String code = Uri.parse(url).getQueryParameter("code");
				Log.e(TAG, TalsaRenHttpConstant.fb_ACCESS_TOKEN);
				if(code != null){
					TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
					Bundle tokenParameters = new Bundle();
					tokenParameters.putString("client_id", TalsaRenAdstrack.AppId_fb);
					tokenParameters.putString("redirect_uri", TalsaRenAdstrack.callbackurl_fb);
					tokenParameters.putString("client_secret", TalsaRenAdstrack.APPSecret_fb);
					// Exchanges the code for a token. The app id, callback URL and secret are
					// encoded as parameters, and the code is appended as one more query parameter.
					TalsaRen.asyncRequestWithoutTicket(TalsaRenHttpConstant.fb_ACCESS_TOKEN + TalsaRenUtil.encodeUrl(tokenParameters) + "&code=" + code
						, null, "GET", new TalsaRen.IRequestWithoutTicketListener() {
						
						@Override
						public void onMalformedURLException(MalformedURLException ex) {
							TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
							TalsaRenLemonFaceBookbund.this.dismiss();
							bindListener.oncomplete("bind", -2, ex.getMessage());
						}
						
						@Override
						public void onIOException(IOException ex) {
							TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
							TalsaRenLemonFaceBookbund.this.dismiss();
							bindListener.oncomplete("bind", -2, ex.getMessage());
						}
						
						@Override
						public void onFileNotFoundException(FileNotFoundException ex) {
							TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
							TalsaRenLemonFaceBookbund.this.dismiss();
							bindListener.oncomplete("bind", -2, ex.getMessage());
						}
						
						@Override
						public void onComplete(String resp) {
							try {
								JSONObject tokenJson = new JSONObject(resp);
								// `getString` throws `JSONException` when the response has no
								// `access_token`. That lands in the catch below and reports -2.
								final String access_token  = tokenJson.getString("access_token");
								Bundle parameters = new Bundle();
								parameters.putString("access_token", access_token);
								// Second request: fetches the Facebook profile with the token. Its
								// failures report -2, like those of the token request.
								TalsaRen.asyncRequestWithoutTicket(TalsaRenHttpConstant.fb_user, parameters, "GET", new TalsaRen.IRequestWithoutTicketListener() {
									
									@Override
									public void onMalformedURLException(MalformedURLException ex) {
										TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
										TalsaRenLemonFaceBookbund.this.dismiss();
										bindListener.oncomplete("bind", -2, ex.getMessage());
									}
									
									@Override
									public void onIOException(IOException ex) {
										TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
										TalsaRenLemonFaceBookbund.this.dismiss();
										bindListener.oncomplete("bind", -2, ex.getMessage());
									}
									
									@Override
									public void onFileNotFoundException(FileNotFoundException ex) {
										TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
										TalsaRenLemonFaceBookbund.this.dismiss();
										bindListener.oncomplete("bind", -2, ex.getMessage());
									}
									
									@Override
									public void onComplete(String response) {
										TalsaRenLogUtil.i(TAG, response);
										try {
											JSONObject json = new JSONObject(response);
											final String id = json.getString("id");
										    // Must be stored before `FaceBook_autoRegist`, whose
										    // server callback writes this name into the database
										    // rows and the handler message.
										    nick_name = json.getString("name");
											// The dialog closes before the bind request.
											// `FaceBook_autoRegist` uses the activity for its
											// spinner and database, not this dialog.
											TalsaRenLemonFaceBookbund.this.dismiss();
											FaceBook_autoRegist(mActivity,id,access_token.toString(),bindListener);
										} catch (Exception e) {
											TalsaRenExceptionUtil.handle(e);
											TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
											TalsaRenLemonFaceBookbund.this.dismiss();
											bindListener.oncomplete("bind", -2, e.getMessage());
										}
									}
								});
							} catch (JSONException e) {
								e.printStackTrace();
								TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
								TalsaRenLemonFaceBookbund.this.dismiss();
								bindListener.oncomplete("bind", -2, e.getMessage());
							}
						}
					});
				}else{
					TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
					TalsaRenLemonFaceBookbund.this.dismiss();
					// The callback was reached without a code. The listener gets -1 and the
					// redirect's `error` parameter, which may be null.
					bindListener.oncomplete("bind", -1, Uri.parse(url).getQueryParameter("error"));
				}
			}
		}
		
		@Override
		public void onPageFinished(WebView view, final String url) {
			super.onPageFinished(view, url);
			// Ends the spinner started in `onPageStarted`, then makes the WebView visible for the
			// first time.
			TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
			TalsaRenLogUtil.i(TAG,"11111");
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
		}
		// Tells the user of the SSL error; the page never loads past it
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler 
				handler, SslError error) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			String message;
			// Picks a message from the primary error type, with a general message for any other
			// type. A question about continuing is then appended.
			switch(error.getPrimaryError()){
			case SslError.SSL_NOTYETVALID:
				message = "인증서가 아직 유효하지 않습니다.";
				break; 
			case SslError.SSL_EXPIRED:
				message = "인증서 기간이 만료 되었습니다.";
				break; 
			case SslError.SSL_IDMISMATCH:
				message = "인증서의 hostname이 다릅니다.";
				break; 
			case SslError.SSL_UNTRUSTED:
				message = "SSL 인증서가 올바르지 않습니다.";
				break;
			case SslError.SSL_DATE_INVALID:
				message = "인증서의 날짜가 경과 되었습니다.";
				break;
			default:
				message = "일반적인 오류가 발생 하였습니다.";
				break;
			}
			message += " 계속 로그인 진행 하시겠습니까?";
			builder.setTitle("SSL 인증서 확인");
			builder.setMessage(message);
			builder.setPositiveButton("계속", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both buttons cancel the pending load and close the dialog, so the flow ends
					// here whichever one is tapped.
					handler.cancel();
					TalsaRenLemonFaceBookbund.this.dismiss();
				}
			});
			builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
					TalsaRenLemonFaceBookbund.this.dismiss();
				}
			});
			final AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	/**
	 * Posts the bind to the server using the stored login token and device id, with the Facebook
	 * user id as `third_mob_id`. On success it saves the account and notifies the handler. Request
	 * failures report -4 for a malformed URL, -2 for I/O errors and -3 for file-not-found. The
	 * static `nick_name` must already hold the user's name.
	 */
	public static void FaceBook_autoRegist(final Context context,
			final String user_id, final String access_token, final TalsaRen.IPersonCenterListener facebook_listener) {
		db = TalsaRenDBHelper.getInsatnce(context);
		Bundle parameters = new Bundle();
		parameters.putString("mob_id", TalsaRen.UUID);
		parameters.putString("third_mob_id", user_id);
		parameters.putString("token", TalsaRen.LOGIN_AUTH_TOKEN);
		parameters.putString("expand_mark", "facebook");
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);
		TalsaRen.asyncRequest(TalsaRen.bund, parameters, "POST", new TalsaRen.IRequestListener() {
			@Override
			public void onMalformedURLException(MalformedURLException ex) {
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				facebook_listener.oncomplete("bind", -4, ex.getMessage());
			}
			
			@Override
			public void onIOException(IOException ex) {
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				facebook_listener.oncomplete("bind", -2, ex.getMessage());
				
			}
			
			@Override
			public void onFileNotFoundException(FileNotFoundException ex) {
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				facebook_listener.oncomplete("bind", -3, ex.getMessage());
			}
			
			@Override
			public void onComplete(int code, String msg, String data) {
				TalsaRenLogUtil.i(TAG, "code:"+code);
				TalsaRenLogUtil.i(TAG, "msg:"+msg);
				TalsaRenLogUtil.i(TAG, "data:"+data);
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				// Only codes 0 and 2031 lead to further action. Any other code only stops the
				// spinner, and the listener is not called.
				if (code == 0) {
					// Logs the row counts of three account queries.
					TalsaRenLogUtil.i(TAG,"消失参数1"+TalsaRenLemonFaceBookbund.db.select_lemonaccount().getCount());
					TalsaRenLogUtil.i(TAG,"消失参数2"+TalsaRenLemonFaceBookbund.db.select_lemonaccount_Cursor().getCount());
					TalsaRenLogUtil.i(TAG,"消失参数3"+TalsaRenLemonFaceBookbund.db.select_lemonaccountTwice_Cursor().getCount());
					try {
						JSONObject json_data = new JSONObject(data);
						String userid = json_data.getString("user_id");
						// The server's own user id becomes the current login user id and the key
						// for the local rows.
						TalsaRen.LOGIN_AUTH_USERID = userid;
						// Inserts a row when none exists for this user id and otherwise updates
						// it, so each user id keeps one row here.
						if (db.noLemonAccountRow(userid)) {// 若为真，进行插入操作
							TalsaRenLogUtil.i(TAG,userid);
							TalsaRenLogUtil.i(TAG,"进行插入");
							db.insert_lemonaccount_pwd("facebook", nick_name,
									user_id, access_token, userid);
						} else if (!db.noLemonAccountRow(userid)) {// 若为假，进行update操作
							TalsaRenLogUtil.i(TAG,"进行修改");
							db.updateLemonData("facebook", nick_name, user_id,
									access_token, userid);
						}
						/**查询有无数据，若无数据，进行插入**/
						Cursor cursor_Twice = db
								.select_lemonaccountTwice();
						// Second table: if the query returns no rows a new one is inserted;
						// otherwise the existing data is updated with this account.
						if (cursor_Twice.getCount() == 0) {
							db.insert_lemonaccount_pwdTwice(
									"facebook", nick_name, user_id,
									access_token, userid);
						} else {
							db.updateLemonDataTwice("facebook",
									nick_name, user_id, access_token,
									userid);
						}
						// The cursor is closed only on this path; an exception thrown before it
						// skips the close.
						cursor_Twice.close();
						Message message = new Message();
						// Message 21 carries the account type, the server user id and the Facebook
						// name in a map.
						message.what = 21;
		                HashMap<String,Object> map = new HashMap<String,Object>();
		                map.put("type", "facebook");
		                map.put("userid", userid);
		                map.put("name", nick_name);
		                message.obj = map;
		                TalsaRen.TalsaRenHandler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if (code == 2031) {
					Message message = new Message();
					// Server code 2031 sends message 20 with no data.
					message.what = 20;
	                TalsaRen.TalsaRenHandler.sendMessage(message);
				}
			}
		});
	}
}
