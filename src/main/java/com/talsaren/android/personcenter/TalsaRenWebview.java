/*
 * A full-screen Dialog hosts a WebView that loads the URL given at construction and lets page
 * script call back into Java. onCreate builds a FrameLayout holding a LinearLayout with the
 * WebView. The WebView starts loading at once but stays invisible until TYWebViewClient's
 * onPageFinished reveals it and hides the ProgressDialog shown in onPageStarted. The listener
 * receives oncomplete with 1 when back is confirmed or the page calls doClose, and RESULT_CANCELED
 * when the page calls doFinish. Any SSL error cancels the load and shows a message chosen by error
 * type, and its only button dismisses this dialog.
 */
package com.talsaren.android.personcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.naver.plug.cafe.ui.write.model.Content;

public class TalsaRenWebview extends Dialog {
    private static final String TAG = "TalsaRenPurchaseObject";
    /**
     * FrameLayout可以放一张图片可以放多张图片，按照栈的方式存放图片
     */
    //帧布局
    private FrameLayout mContent;
    //填充布局参数
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    //网页加载
    private ProgressDialog mSpinner;
    //webview对象
    private WebView mWebView;
    //上下文对象
    private Activity mActivity;
    //回调接口
    TalsaRen.IPersonCenterListener mListener;
    //加载的网页地址
    private String mUrl;

    /**
     * 构造函数
     *
     * @param context           上下文对象
     * @param listener          回调接口
     * @param value             网页地址
     */
    public TalsaRenWebview(Activity context, TalsaRen.IPersonCenterListener listener, String value) {
        /**
         * 自定义全屏幕dalog样式
         */
        super(context, android.R.style.Theme_Material_Wallpaper_NoTitleBar);
        /**
         * 赋值
         */
        mActivity = context;
        mListener = listener;
        mUrl = value;
    }

    /**
     * 加载布局
     *
     * @param savedInstanceState saving the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TalsaRenLogUtil.i(TAG,"url:" + mUrl);
        // This is requested before addContentView below, because a window feature cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // mContent must exist before setUpWebView, which adds the WebView container into it.
        mContent = new FrameLayout(mActivity);
        //webview初始化
        setUpWebView();
        TalsaRenUtil.logd(TAG,"LayoutParams.FILL_PARENT = " + ViewGroup.LayoutParams.FILL_PARENT);
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
    }

    private void setUpWebView() {
        LinearLayout webViewContainer = new LinearLayout(mActivity);
        mWebView = new WebView(mActivity);
        mWebView.loadUrl(mUrl);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // 设置Web视图
        mWebView.setWebViewClient(new TYWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        /**
         * 注册页面回调接口
         */
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "_script_2_java_");
        mWebView.setLayoutParams(FILL);
        // 是否显示
        mWebView.setVisibility(View.INVISIBLE);
        // 是否保存密码
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.requestFocus();

        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }

    /**
     * 返回键监听
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back only asks for confirmation. Confirming
        // dismisses the dialog and reports 1 with "onBackPressed", while the negative button
        // leaves everything open. The title is fixed text, while both button labels come from
        // TalsaRenLemonLanguageManage.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("게임으로 돌아가시겠습니까?");
        builder.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageOK(mActivity),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //关闭界面
                        dismiss();
                        mListener.oncomplete( null, 1,"onBackPressed" );
                    }
                });
        builder.setNegativeButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageCancel(mActivity),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 取消关闭界面
                    }
                });
        builder.create().show();
    }

    /**
     * 供h5页面调用的接口
     */
    final class JavaScriptInterface {

        /**
         * Bridge methods are called by the WebView on a background thread rather than the UI
         * thread. doClose finishes the hosting activity and reports 1 with "cmd_close" without
         * calling dismiss on this dialog itself.
         */
        @JavascriptInterface
        public void doClose(){
            mActivity.finish();
            mListener.oncomplete( null, 1, "cmd_close");
        }
        /**
         * This reports Activity.RESULT_CANCELED (0) with "cmd_finish" after finishing the
         * activity, and only the second argument, value, is logged.
         */
        @JavascriptInterface
        public void doFinish(Content mycard_str, String value) {
            mActivity.finish();
            mListener.oncomplete( null, Activity.RESULT_CANCELED, "cmd_finish");
            TalsaRenLogUtil.i(TAG,"mycard_str："+ value);
        }
    }

    /**
     * 自定义WebViewClient，为webview设置的各种属性
     */
    private class TYWebViewClient extends WebViewClient {
        /**
         * Returning false lets the WebView load every navigated URL itself inside this dialog, so
         * links do not go to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 由WebView自行加载
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            //相当于加载对话框
            if (mSpinner == null) {
                mSpinner = new ProgressDialog(mActivity);
                mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mSpinner.setMessage("Loading...");
            }
            mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This hides the spinner, makes the container transparent and reveals the WebView that
            // was kept invisible during loading.
            mSpinner.dismiss();
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // The load is cancelled before anything is shown, so the alert only explains the
            // failure and offers no way to proceed.
            handler.cancel();
            AlertDialog.Builder builder = new AlertDialog.Builder( TalsaRenWebview.this.getContext() );

            String message = null;

            // Each known primary error gets its own message; for example, SSL_EXPIRED selects the
            // expiry text, and any unlisted code falls to the general error message.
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
                default:
                    message = "일반적인 오류가 발생 하였습니다.";
                    break;


            }
            builder.setTitle("SSL 인증서 확인");
            builder.setMessage(message);
            // The alert cannot be cancelled, so its one button is the exit, and that button
            // dismisses the whole web dialog, not just the alert.
            builder.setCancelable(false);
            builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TalsaRenWebview.this.dismiss();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
