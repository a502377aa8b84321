/*
 * Shows a dialog holding a WebView that runs the Sign in with Apple authorize page and reports the
 * outcome to a listener. A caller invokes appsignin, which stores the listener and redirect URI,
 * builds the authorize URL and shows the dialog; the first show runs onCreate, which builds the
 * WebView, its optional reload/back/forward/close bar and its clients. Each finished page is
 * checked: a URL containing event=close closes the dialog, while one containing the redirect URI
 * and ?param= passes the text after param= to LoginSuccess. Outcomes reach the listener as
 * Success, Fail or Cancel, each only when a listener is set.
 */
package com.quavoto.applelogin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.quavoto.util.TalsaRenLemonLanguageManage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LTGame_AppleSignIn_WebView extends Dialog {

	/**
	 * Set by appsignin and may be null; every call site checks for null before calling it.
	 */
	private LTGame_AppleSignIn_Listener mLTGame_AppleSignIn_Listener;

	protected WebView mWebView;

    protected ImageView mTabUpdatebtn;
    protected ImageView mTabBackbtn;
    protected ImageView mTabForwardbtn;
    protected ImageView mTabClosebtn;
    protected RelativeLayout mTablayout;
	
	private Context mContext;
    /**
     * When true, the reload/back/forward/close tab bar is shown; otherwise onCreate leaves it
     * GONE.
     */
    private boolean mVisibleFlag;
    /**
     * Set by appsignin and matched by substring in onPageFinished to recognise the page that
     * carries the login result.
     */
    private String mRedirectUri;
	
	private static String TAG = "LTGame_AppleSignIn_WebView";
	/*********************************************************************************/
	public LTGame_AppleSignIn_WebView(Context context,boolean visibleflag) {
		// Uses the platform Material Light theme without an action bar unless the other
		// constructor supplies a theme.
		super(context, android.R.style.Theme_Material_Light_NoActionBar);
		mContext = context;
        mVisibleFlag = visibleflag;
	}

	public LTGame_AppleSignIn_WebView(Context context, int themeResId,boolean visibleflag) {
		super(context, themeResId);
		mContext = context;
        mVisibleFlag = visibleflag;
	}
	/*********************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The progress spinner starts before the layout is built; onPageFinished, onReceivedError
		// or the back-confirmation OK button stops it.
		TalsaRenProgressDialogUtil.getInstance().startProgressDialog(mContext);

		setContentView(LTGame_AppleSignIn_GetResId.GetId(mContext, "ltgame_applesignin_webview", "layout"));
		
		mWebView = (WebView)findViewById(LTGame_AppleSignIn_GetResId.GetId(mContext, "ltgame_applesignin_ui_webview", "id"));
		
        mWebView.setBackgroundResource(LTGame_AppleSignIn_GetResId.GetId(mContext, "ltgame_applesignin_service_transparent", "color"));
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getBackground().setAlpha(0);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.requestFocus(View.FOCUS_DOWN);
        // WebView timers are process-wide, so this resumes them in case another WebView paused
        // them.
        mWebView.resumeTimers();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Pins text zoom at 100 percent so the system font scale does not resize the page.
            mWebView.getSettings().setTextZoom(100);
        }

        mTabUpdatebtn = (ImageView)findViewById(LTGame_AppleSignIn_GetResId.GetId(mContext, "ltgame_applesignin_tab_update_icon", "id"));
        mTabUpdatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                updateWebView();
            }
        });
        mTabBackbtn = (ImageView)findViewById(LTGame_AppleSignIn_GetResId.GetId(mContext, "ltgame_applesignin_tab_back_icon", "id"));
        mTabBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                goBackWebView();
            }
        });
        mTabForwardbtn = (ImageView)findViewById(LTGame_AppleSignIn_GetResId.GetId(mContext, "ltgame_applesignin_tab_forward_icon", "id"));
        mTabForwardbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                goForwardWebView();
            }
        });
        mTabClosebtn = (ImageView)findViewById(LTGame_AppleSignIn_GetResId.GetId(mContext, "ltgame_applesignin_tab_close_icon", "id"));
        mTabClosebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                closeDialog();
            }
        });

        Log.i(TAG, "LTGame_AppleSignIn_WebView mVisibleFlag = " + mVisibleFlag + "");
        mTablayout = (RelativeLayout)findViewById(LTGame_AppleSignIn_GetResId.GetId(mContext, "ltgame_applesignin_ui_webview_tablayout", "id"));
        // Hidden first and only made visible when the constructor flag was true.
        mTablayout.setVisibility(View.GONE);
        if(mVisibleFlag == true){
            mTablayout.setVisibility(View.VISIBLE);
        }


        // Relays page events back to the dialog: SSL and load errors close it, and page finishes
        // are scanned for the close or redirect markers.
        WebViewClient webViewClient = new WebViewClient() {


            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // Fallback text for any primary error not matched by the cases below.
                String message = "일반적인 오류가 발생 하였습니다.";
                switch (error.getPrimaryError()) {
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
                }

                // The same question is appended to every message, whichever case was chosen.
                message += " 계속 로그인 진행 하시겠습니까?";
                builder.setTitle("SSL 인증서 확인");
                builder.setMessage(message);

                builder.setPositiveButton("계속", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons cancel the handler and close the dialog, so the load does
                        // not go on and the listener gets AppleSignIn_Cancel either way.
                        handler.cancel();
                        closeDialog();
                    }
                });
                builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        closeDialog();
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Stops the spinner, then closes the dialog, which reports AppleSignIn_Cancel to
                // the listener.
                TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                closeDialog();
                Log.i(TAG, "LTGame_AppleSignIn_WebView onReceivedError, 404 404 ");
            }

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {			 
				 Log.i(TAG, "LTGame_AppleSignIn_WebView  shouldOverrideUrlLoading, url == " + url);	
				 // Returning false lets the WebView load every navigation itself, so redirects
				 // stay inside it and reach onPageFinished.
				 return false;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {			 
				 Log.i(TAG, "LTGame_AppleSignIn_WebView onPageStarted, url == " + url);
				 // Restarted for each new page, so the spinner stays up until that page finishes
				 // or fails.
				 TalsaRenProgressDialogUtil.getInstance().startProgressDialog(mContext);
				 super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				 Log.i(TAG, "LTGame_AppleSignIn_WebView onPageFinished, url == " + url);

				 TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();

				 // The close marker is checked before the redirect, so a URL holding both closes
				 // the dialog instead of reporting success.
				 if(url.indexOf("event=close") != -1)
        	     {
					 closeDialog();
        	     }else if(url.indexOf(mRedirectUri) != -1 && url.indexOf("?param=") != -1)
        	     {
        	    	// Takes the text between the first and any second occurrence of param=; for a
        	    	// URL ending in ?param=X it yields X, which is still URL-encoded.
        	    	String LoginData = url.split("param=")[1];
        	    	
     				 Log.i(TAG, "LTGame_AppleSignIn_WebView 登录成功");
        	    	
        	    	LoginSuccess(LoginData);
        	     }
				super.onPageFinished(view, url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				 Log.i(TAG, "LTGame_AppleSignIn_WebView onLoadResource, url == " + url);	
				super.onLoadResource(view, url);
			} 
        };
        mWebView.setWebViewClient(webViewClient);

        // Each override only defers to the default behaviour.
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {


                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {


                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        };

        mWebView.setWebChromeClient(webChromeClient);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setSupportZoom(false); 
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setLoadsImagesAutomatically(true); 
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setVerticalScrollBarEnabled(false); 
		mWebView.setHorizontalScrollBarEnabled(false);

		//开启Application Cache功能 
		mWebView.getSettings().setAppCacheEnabled(true); 
	
		//设置Application Caches缓存目录
		String cacheDirPath = mContext.getCacheDir().getAbsolutePath() + "/webviewCache";
		
		if(true)
		{
			// The webviewCache folder under the app cache directory is created if absent, then
			// used as both the app cache and database path; the app cache is capped at 5*1024*1024
			// = 5,242,880 bytes.
			File file = new File(cacheDirPath); 
		
			if(!file.exists())
			{ 
				file.mkdirs(); 
			} 
		
			mWebView.getSettings().setAppCachePath(cacheDirPath); 
		
			//设置Database storage缓存目录
			mWebView.getSettings().setDatabasePath(cacheDirPath);
			 
			//设置Application Caches缓存大小 
			mWebView.getSettings().setAppCacheMaxSize(5*1024*1024); 
		}

		//开启Database storage API功能 
		mWebView.getSettings().setDatabaseEnabled(true); 
		
		//开启DOM storage API功能
		mWebView.getSettings().setDomStorageEnabled(true); 
		
		//WebSettings.LOAD_DEFAULT: 根据cache-control决定是否从网络上取数据
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); 
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
		{ 
			// From API 21 on, an HTTPS page may not load HTTP subresources.
			mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); 
		} 

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
		}

	}
	/*********************************************************************************/
	@SuppressLint("NewApi")
	public void show_webview(String url)
	{
		 // show() comes first because the first show runs onCreate, which creates mWebView;
		 // loading before that would find it null.
		 show();

		 if(mWebView != null)
		 {
		     // Skipped if the WebView was already destroyed by closeDialog or LoginSuccess.
		     mWebView.loadUrl(url);
		 }
	}

	public void appsignin(String ClientID,String redirect_uri,String state,LTGame_AppleSignIn_Listener listener)
	{
		
		// The listener and redirect URI must be stored before the page loads, since onPageFinished
		// reads mRedirectUri.
		mLTGame_AppleSignIn_Listener = listener;

		mRedirectUri = redirect_uri;
		
		// Requests both an authorization code and an ID token with name and email scope; ClientID,
		// redirect_uri and state are concatenated as given.
		String url = "https://appleid.apple.com/auth/authorize?client_id="+ClientID+"&redirect_uri="+redirect_uri+"&response_type=code id_token&state="+state+"&scope=name email&response_mode=form_post";
		show_webview(url);
	}

	private void closeDialog(){
		 Log.i(TAG, "LTGame_AppleSignIn_WebView closeDialog");
		 // Dismisses, destroys and nulls the WebView, then reports AppleSignIn_Cancel; each
		 // repeated call reports Cancel again.
		 dismiss();
		 if(mWebView != null){
		     mWebView.destroy();
		     mWebView = null;
		 }
		 if(mLTGame_AppleSignIn_Listener != null){
		     mLTGame_AppleSignIn_Listener.AppleSignIn_Cancel();
		 }
	}

	private void LoginSuccess(String data)
	{
		 Log.i(TAG, "LTGame_AppleSignIn_WebView LoginSuccess");
		 // Tears the dialog down directly instead of through closeDialog, so no Cancel is reported
		 // alongside the result.
		 dismiss();
		 mWebView.destroy();
		 mWebView = null;
	
		 try {
			 {
				 // The param text is URL-decoded as UTF-8 and must be a JSON object with string
				 // fields state, code and id_token.
				 JSONObject dataJson = new JSONObject(URLDecoder.decode(data, "UTF-8"));
	  	             
				 // getString throws JSONException when a key is missing, which lands in the Fail
				 // branch below.
				 String state = dataJson.getString("state");
				 String code = dataJson.getString("code");
				 String id_token = dataJson.getString("id_token");
	  	             
				 Log.i(TAG, "LTGame_AppleSignIn_WebView LoginSuccess state = " + state);
				 if(mLTGame_AppleSignIn_Listener != null)
				 {
					 mLTGame_AppleSignIn_Listener.AppleSignIn_Success(state,code,id_token);
				 }
				} 
		
	           } catch (JSONException e) {
	               // Malformed JSON or a decoding error both end in AppleSignIn_Fail instead of
	               // Success.
	               e.printStackTrace();
	               if(mLTGame_AppleSignIn_Listener != null){
	                   mLTGame_AppleSignIn_Listener.AppleSignIn_Fail();
	               } 
	           } catch (UnsupportedEncodingException e) {
	               e.printStackTrace();
	               if(mLTGame_AppleSignIn_Listener != null){
	                   mLTGame_AppleSignIn_Listener.AppleSignIn_Fail();
	               }
	           }
	}


	@Override
	public void onBackPressed() {
		// Replaces the default back action, which would just dismiss the dialog, with a localized
		// confirmation prompt.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePage(getContext()));

		builder.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageOK(getContext()),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Confirming stops the spinner and closes through closeDialog, which
						// reports AppleSignIn_Cancel.
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();

						closeDialog();
					}
				});
		// Cancel only dismisses the prompt and leaves the sign-in page open.
		builder.setNegativeButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageCancel(getContext()),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		builder.create().show();
	}

    protected void updateWebView() {
       // Used by the tab bar buttons, which work on the live WebView and so only make sense before
       // it is destroyed.
       mWebView.reload();
    }

    protected void goBackWebView() {
        mWebView.goBack();
    }
    protected void goForwardWebView() {
        mWebView.goForward();
    }


}
