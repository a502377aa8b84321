/*
 * Runs a Facebook OAuth login in a full-screen dialog WebView, then registers the Facebook user
 * with the game server. setUpWebView loads the authorize page. TYWebViewClient watches page starts
 * for the callback URL, trades its code for an access token, fetches the user's id and name, and
 * passes them to FaceBook_autoRegist. Results go to the listener's onComplete under "facebook": -1
 * for page errors or a callback without a code, -2 for failed requests or bad JSON, and the
 * server's code after registration. A shared progress dialog is started on each page start and
 * stopped on finish or error.
 */
package com.quavoto.authorization;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.iap.LemonGameADPurchase;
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
import com.tapjoy.Tapjoy;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class TalsaRenLemonFaceBookHttpAuthorizationObject extends Dialog {
    private static final String TAG = "LemonGamefbHttpObject";
    private WebView mWebView;
    private FrameLayout mContent;
    /**
     * Receives the report from each failure path in this dialog; FaceBook_autoRegist is handed it
     * on success.
     */
    private TalsaRen.ILemonLoginCenterListener IfacebookLoginListener;
    private Activity mActivity;
    /**
     * Static and shared across instances; FaceBook_autoRegist assigns it before its callback uses
     * it.
     */
    public static TalsaRenDBHelper db;
    /**
     * Static, so it holds the name from the most recent user response. FaceBook_autoRegist saves
     * it with the account rows, so it must be set before that method runs, or a null or earlier
     * name is stored.
     */
    private static String nick_name;
    @SuppressLint("InlinedApi")
	public TalsaRenLemonFaceBookHttpAuthorizationObject(Activity context,TalsaRen.ILemonLoginCenterListener fb_LoginListener) {

        // The dialog uses the app's AppTheme style, looked up by name at run time.
        super(context, TalsaRenRhelper.getStyleResIDByName(context, "AppTheme"));
        this.mActivity=context;
        this.IfacebookLoginListener = fb_LoginListener;
    }

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content view is added, which addContentView
        // does at the end of this method; Android throws if the order is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Re-applies the hidden-bar flags whenever system UI visibility changes, so bars shown by
        // a swipe hide again. API 19 and later add IMMERSIVE_STICKY; older devices get LOW_PROFILE
        // instead.
        this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    flag |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }
                getWindow().getDecorView().setSystemUiVisibility(flag);
            }
        });

        // Started before the first page loads; onPageFinished, onReceivedError and the failure
        // paths of the token exchange stop it.
        TalsaRenProgressDialogUtil.getInstance().startProgressDialog(mActivity);

        mContent=new FrameLayout(getContext());
        // setUpWebView adds its views into mContent, so mContent must be created first.
        setUpWebView();
        TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = " + ViewGroup.LayoutParams.FILL_PARENT);
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * One params object, filling the parent in both directions, shared by every WebView this class
     * creates.
     */
    static final FrameLayout.LayoutParams FILL =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT);

    @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setUpWebView() {
        Context context = this.getContext();
        LinearLayout webViewContainer = new LinearLayout(context);
        mWebView = new WebView(context);
        mWebView.setVerticalScrollBarEnabled(false);// 滚动条不显示
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TYWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayoutParams(FILL);
        // Kept invisible until onPageFinished, so an empty WebView is not shown while the progress
        // dialog runs.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Authorize parameters: the app id, the callback URL the provider redirects to with a
        // code, and the email scope. They are encoded and appended to fb_Token.
        Bundle parameters = new Bundle();
        parameters.putString("client_id",TalsaRenAdstrack.AppId_fb);
        parameters.putString("redirect_uri",TalsaRenAdstrack.callbackurl_fb);
        parameters.putString("scope","email");
        mWebView.loadUrl(TalsaRenHttpConstant.fb_Token+TalsaRenUtil.encodeUrl(parameters));
        mWebView.requestFocus();
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }

	/**
	 * Back does not close the dialog directly; it asks for confirmation first. Confirming reports
	 * code 1 with "cmd_OnBackPressed" to the static listener in TalsaRenLemonLoginCenters, not to
	 * the one given to the constructor. Cancelling leaves the login page open.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePage(getContext()));
		builder.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageOK(getContext()), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
				 TalsaRenLemonLoginCenters.ilemonLoginCenterListener.onComplete("facebook",1, "cmd_OnBackPressed", "");
			}
		});
		builder.setNegativeButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageCancel(getContext()), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();

	}

    /**
     * Drives the whole login from page events. Being an inner class, it can dismiss the dialog and
     * reach the listener.
     */
    private class TYWebViewClient extends WebViewClient {

        /**
         * Returning false lets the WebView follow each redirect itself, so the callback URL
         * reaches onPageStarted, where it is caught.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        /**
         * A failed page load ends the login: the dialog closes and the listener gets -1 with the
         * fixed message "Network error.".
         */
        @Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
			TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
			TalsaRenLemonFaceBookHttpAuthorizationObject.this.IfacebookLoginListener.onComplete("facebook",-1, "Network error.","");
		}
        /**
         * Each page start reopens the progress dialog. A URL starting with callbackurl_fb is the
         * provider's redirect. Loading stops there so the callback page is never shown, and its
         * code parameter picks the next step. For example, a query of ?code=abc gives code "abc",
         * while ?error=x alone takes the else branch and reports x.
         */
        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e("onPageStarted", url+"开始加载界面。。。。。");
			TalsaRenProgressDialogUtil.getInstance().startProgressDialog(mActivity);
			if (url.startsWith(TalsaRenAdstrack.callbackurl_fb)) {
				view.cancelLongPress();
				view.stopLoading();
				Uri uri = Uri.parse(url);
				String code = uri.getQueryParameter("code");
				Log.e("LemonGamefbHttpObject", TalsaRenHttpConstant.fb_ACCESS_TOKEN+code);
				if(code!=null)
				{
					// With a code, the progress dialog closes and the code is exchanged for a
					// token. client_id, redirect_uri and client_secret are encoded into the query,
					// then "&code=" plus the code is appended.
					TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
					Bundle tokenParameters = new Bundle();
					tokenParameters.putString("client_id",TalsaRenAdstrack.AppId_fb);
					tokenParameters.putString("redirect_uri",TalsaRenAdstrack.callbackurl_fb);
					tokenParameters.putString("client_secret",TalsaRenAdstrack.APPSecret_fb);
					TalsaRen.asyncRequestWithoutTicket(TalsaRenHttpConstant.fb_ACCESS_TOKEN+TalsaRenUtil.encodeUrl(tokenParameters)+"&code="+code, null,"GET",
							new TalsaRen.IRequestWithoutTicketListener() {

						// Each transport failure of the token request closes the dialog and
						// reports -2 with the exception message.
						@Override
						public void onMalformedURLException(MalformedURLException ex) {
							TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
							TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
							TalsaRenLemonFaceBookHttpAuthorizationObject.this.IfacebookLoginListener.onComplete("facebook",-2, ex.getMessage(),"");
						}
						@Override
						public void onIOException(IOException ex) {
							TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
							TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
							TalsaRenLemonFaceBookHttpAuthorizationObject.this.IfacebookLoginListener.onComplete("facebook",-2, ex.getMessage(),"");
						}
						@Override
						public void onFileNotFoundException(FileNotFoundException ex) {
							TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
							TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
							TalsaRenLemonFaceBookHttpAuthorizationObject.this.IfacebookLoginListener.onComplete("facebook",-2, ex.getMessage(),"");
						}

						@Override
						public void onComplete(String resp) {
							TalsaRenLogUtil.i(TAG, "resp received");
								try {
									// The token response must be JSON with an access_token field;
									// otherwise the JSONException leads to the -2 report in the
									// catch below.
									JSONObject jsonObject = new JSONObject(resp);
									String access_token = jsonObject.getString("access_token");
									Bundle parameters = new Bundle();
									parameters.putString("access_token",access_token);
									// Second request: the user endpoint, authorized by the access
									// token. Its JSON must supply id and name.
									TalsaRen.asyncRequestWithoutTicket(TalsaRenHttpConstant.fb_user, parameters,"GET",
											new TalsaRen.IRequestWithoutTicketListener() {

										@Override
										public void onMalformedURLException(MalformedURLException ex) {
											TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
											TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
											TalsaRenLemonFaceBookHttpAuthorizationObject.this.IfacebookLoginListener.onComplete("facebook",-2, ex.getMessage(),"");
										}
										@Override
										public void onIOException(IOException ex) {
											TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
											TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
											TalsaRenLemonFaceBookHttpAuthorizationObject.this.IfacebookLoginListener.onComplete("facebook",-2, ex.getMessage(),"");
										}
										@Override
										public void onFileNotFoundException(FileNotFoundException ex) {
											TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
											TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
											TalsaRenLemonFaceBookHttpAuthorizationObject.this.IfacebookLoginListener.onComplete("facebook",-2, ex.getMessage(),"");
										}

										@Override
										public void onComplete(String response) {
											TalsaRenLogUtil.i(TAG, response);
											
											try {
												JSONObject jsonObject = new JSONObject(response);
												// The Facebook id becomes mob_id for registration,
												// and the name goes into nick_name for the account
												// rows. Any exception here, including one thrown
												// synchronously by FaceBook_autoRegist, is reported
												// as -2.
												String id = jsonObject.getString("id");
												nick_name = jsonObject.getString("name");
												// The login dialog is dismissed before registration
												// starts; FaceBook_autoRegist opens its own progress
												// dialog.
												TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
												FaceBook_autoRegist(mActivity, id,  access_token.toString(),TalsaRenLemonFaceBookHttpAuthorizationObject.this.IfacebookLoginListener);
											} catch (Exception e) {
												TalsaRenExceptionUtil.handle(e);
												TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
												TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
												TalsaRenLemonFaceBookHttpAuthorizationObject.this.IfacebookLoginListener.onComplete("facebook",-2, e.getMessage(),"");
											}
										
										}

						            });

								} catch (JSONException e) {
									e.printStackTrace();
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
									TalsaRenLemonFaceBookHttpAuthorizationObject.this.IfacebookLoginListener.onComplete("facebook",-2, e.getMessage(),"");
								}

						}

		            });
				}else{
					// A callback without a code reports -1. The message is the callback's error
					// query parameter, which is null when that parameter is also absent.
					TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
					TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
					TalsaRenLemonFaceBookHttpAuthorizationObject.this.IfacebookLoginListener.onComplete("facebook",-1, uri.getQueryParameter("error"),"");
				}

			}
        }

        /**
         * Ends the loading state for each finished page. It stops the progress dialog, clears the
         * container background to transparent and makes the WebView visible.
         */
        @Override
        public void onPageFinished(WebView view, String url) {			
        	super.onPageFinished(view, url);
			TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
        	TalsaRenLogUtil.i(TAG, "11111");
			TalsaRenLemonFaceBookHttpAuthorizationObject.this.mContent.setBackgroundColor(Color.TRANSPARENT);
			TalsaRenLemonFaceBookHttpAuthorizationObject.this.mWebView.setVisibility(View.VISIBLE);	
        }

        /**
         * On a certificate error, a prompt is built with a message chosen by the primary error
         * code and a fixed question appended. Both buttons cancel the handler and dismiss the
         * login dialog, so the page does not load past the error. The listener is not called on
         * this path.
         */
        @Override
        public void onReceivedSslError(final WebView view,
                                       final SslErrorHandler handler,
                                       SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    TalsaRenLemonFaceBookHttpAuthorizationObject.this.getContext());
            String message;
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    message = "\uc778\uc99d\uc11c\uac00 \uc544\uc9c1 \uc720\ud6a8\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "\uc778\uc99d\uc11c \uae30\uac04\uc774 \ub9cc\ub8cc \ub418\uc5c8\uc2b5\ub2c8\ub2e4.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "\uc778\uc99d\uc11c\uc758 hostname\uc774 \ub2e4\ub985\ub2c8\ub2e4.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "SSL \uc778\uc99d\uc11c\uac00 \uc62c\ubc14\ub974\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
                    break;
                case SslError.SSL_DATE_INVALID:
                    message = "\uc778\uc99d\uc11c\uc758 \ub0a0\uc9dc\uac00 \uacbd\uacfc \ub418\uc5c8\uc2b5\ub2c8\ub2e4.";
                    break;
                // SSL_INVALID and any code not listed above share the general message.
                case SslError.SSL_INVALID:
                default:
                    message = "\uc77c\ubc18\uc801\uc778 \uc624\ub958\uac00 \ubc1c\uc0dd \ud558\uc600\uc2b5\ub2c8\ub2e4.";
                    break;
            }
            message += " \uacc4\uc18d \ub85c\uadf8\uc778 \uc9c4\ud589 \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?";
            builder.setTitle("SSL \uc778\uc99d\uc11c \ud655\uc778");
            builder.setMessage(message);
            builder.setPositiveButton("\uacc4\uc18d",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                            TalsaRenLemonFaceBookHttpAuthorizationObject.this
                                    .dismiss();
                        }
                    });
            builder.setNegativeButton("\ucde8\uc18c",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                            TalsaRenLemonFaceBookHttpAuthorizationObject.this
                                    .dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

	/**
	 * Registers or logs in the Facebook user by POSTing to API_FREGIST_URL; user_id is the
	 * Facebook id and access_token the Facebook token. On server code 0 it records the login in
	 * TalsaRen statics, analytics and the local account tables. The listener is then called with
	 * the server's code, whatever that code is.
	 */
	public static void FaceBook_autoRegist(final Context context, final String user_id,String access_token,final TalsaRen.ILemonLoginCenterListener facebook_listener) {
		db = TalsaRenDBHelper.getInsatnce(context);
		Bundle parameters = new Bundle();
        parameters.putString("mob_id", user_id);
        parameters.putString("access_token", access_token);
        parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
        parameters.putString("expand_mark", "facebook");
		// udid is TalsaRen.UUID when set; otherwise the local MAC address is sent in its place.
		if(TalsaRen.UUID!=null){
			parameters.putString("udid", TalsaRen.UUID);
		}
		else{
			parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));	
		}
		parameters.putString("udid2",TalsaRen.LMGooggleID);
        parameters.putString("product_id", TalsaRen.GAME_ID);
        parameters.putString("union_id", TalsaRen.UNION_ID);
        parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
        parameters.putString("game_code", TalsaRen.GAMECODE);
        parameters.putString("v", "Android2.0.4");
        // The signature is the MD5 of the Facebook id, GAMECODE and KEY concatenated in that
        // order. For example, id "123" and game code "g" hash "123g" followed by KEY.
        parameters.putString("sign", TalsaRenUtil.md5(user_id+TalsaRen.GAMECODE+TalsaRen.KEY));
        TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);

        TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, parameters, "POST", new TalsaRen.IRequestListener() {
            @Override
            public void onComplete(int code, String msg, String data) {
            	TalsaRenLogUtil.i(TAG, "code:"+code);
                TalsaRenLogUtil.i(TAG, "msg:"+msg);
                TalsaRenLogUtil.i(TAG, "data:"+data);
				// Stopped for every response code before any branching.
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                if (code == 0) {

					LemonGameADPurchase.adLogin(context);
					TalsaRenLogUtil.i(TAG,"让popup消失");
					// Posted to the shared TalsaRen handler as what 2 with
					// TalsaRenLemonLoginCenters.rootView. It is sent before parsing, so it goes
					// out even if data cannot be parsed.
					Message message=new Message();
					message.what=2;
					message.obj=TalsaRenLemonLoginCenters.rootView;
					TalsaRen.TalsaRenHandler.sendMessage(message);

                	try {

						// data must be JSON with user_id and sign. These become LOGIN_AUTH_USERID
						// and LOGIN_AUTH_TOKEN, and the raw data is kept in LOGIN_AUTH_DATA.
						JSONObject json_data = new JSONObject(data);
						String userid = json_data.getString("user_id");
						String token = json_data.getString("sign");
						TalsaRen.LOGIN_AUTH_USERID = userid;
						TalsaRen.LOGIN_AUTH_TOKEN = token;
						TalsaRen.LOGIN_AUTH_DATA = data;
						TalsaRen.LemonTapjoyEvent("login");

						Map<String, Object> afmap = new HashMap<String, Object>();
						afmap.put("userid", userid);
						TalsaRen.AfEvent(context, "Login_Account", afmap);

						Tapjoy.setUserID(userid);

						// Per-account table, keyed by the server user id. A new id gets a row
						// inserted; an existing one is updated with the current nickname and
						// token.
						if (db.noLemonAccountRow(userid)) {
							TalsaRenLogUtil.i(TAG, userid);
							TalsaRenLogUtil.i(TAG, "进行插入");
							db.insert_lemonaccount_pwd("facebook", nick_name, user_id, access_token, userid);

						} else if (!db.noLemonAccountRow(userid)) {
							TalsaRenLogUtil.i(TAG, "进行修改");
							db.updateLemonData("facebook", nick_name, user_id, access_token, userid);
						}
						// The second table gets an insert only while it is empty; otherwise this
						// path updates it.
						if(db.select_lemonaccountTwice().getCount()==0)
						{
							db.insert_lemonaccount_pwdTwice("facebook",nick_name,user_id,access_token,userid);
						}
						else {
							db.updateLemonDataTwice("facebook",nick_name,user_id,access_token,userid);
						}

					} catch (Exception e) {
						// A parse or database failure is logged but does not change the code sent
						// to the listener below.
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
						TalsaRenExceptionUtil.handle(e);
					}
                	
				}
					// Called for every server code, success or not. The Facebook id is appended to
					// data as plain text: data "{...}" with id "123" gives "{...}123", and null
					// data gives "null123".
					facebook_listener.onComplete("facebook", code, msg,data+user_id);
            }

			// Transport failures map to distinct codes here: -2 for IOException, -3 for
			// FileNotFoundException and -4 for MalformedURLException. The token and user requests
			// above use -2 for all three.
			@Override
			public void onIOException(IOException ex) {
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				facebook_listener.onComplete("facebook", -2, ex.getMessage(), "");
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException ex) {
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				facebook_listener.onComplete("facebook", -3, ex.getMessage(), "");
			}

			@Override
			public void onMalformedURLException(MalformedURLException ex) {
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				facebook_listener.onComplete("facebook", -4, ex.getMessage(), "");
			}
        });	
	}

}
