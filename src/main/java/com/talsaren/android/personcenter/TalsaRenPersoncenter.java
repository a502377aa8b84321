/*
 * Builds and drives the ko-kr account screen: a full-screen person-center dialog that shows the
 * stored login and offers account binding, logout, account deletion, community, customer service
 * and two HTML documents. lemonPersonCenter is the entry point and does nothing unless LANG is
 * "ko-kr". It builds or reuses the static rootView and dialoglinear dialogs, reads the current
 * account from TalsaRenDBHelper into static fields, and wires every click handler. The delete flow
 * reads those static fields when clicked. lemonSetNoticeViewWidthHeight and SetNotice size the two
 * dialogs, and diolog is a separate AlertDialog-based confirmation prompt.
 */
package com.talsaren.android.personcenter;

import static com.talsaren.android.TalsaRen.LANG;
import static com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName;
import static com.talsaren.android.utils.TalsaRenRhelper.getIdResIDByName;
import static com.talsaren.android.utils.TalsaRenRhelper.getLayoutResIDByName;
import static com.talsaren.android.utils.TalsaRenRhelper.getStringResIDByName;
import static com.talsaren.android.utils.TalsaRenRhelper.getStyleResIDByName;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRen.ILogoutListener;
import com.talsaren.android.TalsaRen.IPersonCenterListener;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenDelete;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.quavoto.TalsaRenAppleLogin;
import com.quavoto.TalsaRenLemonLogout;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnGoogle;
import com.quavoto.authorization.TalsaRenLemonBundFacebook;
import com.quavoto.util.UtiUtils;
import com.sqlite.TalsaRenDBHelper;

import java.lang.reflect.Field;

public class TalsaRenPersoncenter {

    private static final String TAG = "TalsaRenPersoncenter";

    /**
     * Database helper, replaced on every lemonPersonCenter call and queried there for the stored
     * account rows.
     */
    public static TalsaRenDBHelper db;
    /**
     * Input field of the most recent withdrawal dialog. The notice handlers read this static field
     * at click time, so opening the withdrawal dialog again points earlier handlers at the new
     * field.
     */
    private static EditText et_content;
    static Button com_funapps_btnshut;
    static ImageView close;
    static TextView text_title;
    /**
     * Viewer for the two HTML documents, kept across calls and rebuilt only for a different
     * context; its inner views are looked up again on each call.
     */
    public static Dialog dialoglinear;
    /**
     * The person-center dialog; the close, binding, logout and binding-dialog handlers all dismiss
     * or re-show this same instance.
     */
    public static Dialog rootView;
    static WebView linear1_webview;
    static ScrollView linear1_scrol;

    /**
     * Values from the last account row read. They survive between calls and stay null until some
     * call reads a row; db_nick, db_userid and db_name are the ones sent with the delete request.
     */
    private static String db_type = null;
    private static String db_nick = null;
    private static String db_name = null;
    private static String db_pwd = null;
    private static String db_userid;
    /**
     * Withdrawal dialog, replaced by a new instance on every tap of the withdrawal label.
     */
    public static Dialog dialog;

    /**
     * Shows the person center for the given context, which must be an Activity because several
     * handlers cast it to one for its window manager or UI thread. Every call rewires all
     * listeners and re-reads the account table, so calling it again refreshes the displayed login.
     */
    @SuppressLint("NewApi")

    public static void lemonPersonCenter(final Context context,
                                         final IPersonCenterListener personCenterListener) {
        // The helper is fetched before the language check, so db is set even when nothing is
        // shown.
        db = TalsaRenDBHelper.getInsatnce(context);

        // For any LANG other than ko-kr the method returns without showing anything; the nested
        // ko-kr checks further down repeat this same test.
        if (LANG.equals("ko-kr")) {

            Log.i("2222", LANG + "11111");
            // 创建自定义样式dialog
            if (rootView == null || ((ContextWrapper) rootView.getContext()).getBaseContext() != context)
                rootView = new Dialog(context,
                        getStyleResIDByName(context, "UserAgreeTranslucent_NoTitle"));

            // rootView and dialoglinear are reused while the same context calls and built again
            // for another one, whose window the old dialogs cannot use.
            rootView.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // Whenever the system bars reappear, this listener reapplies the full-screen flags so
            // that both bars hide again; the call just above hides only the navigation bar.
            rootView.getWindow()
                    .getDecorView()
                    .setOnSystemUiVisibilityChangeListener(
                            new View.OnSystemUiVisibilityChangeListener() {

                                @Override
                                public void onSystemUiVisibilityChange(int visibility) {
                                    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN;
                                    // Adds immersive sticky mode from KitKat on, and uses
                                    // STATUS_BAR_HIDDEN on older releases.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                                    } else {
                                        uiOptions |= View.STATUS_BAR_HIDDEN;
                                    }
                                    rootView.getWindow().getDecorView()
                                            .setSystemUiVisibility(uiOptions);
                                }
                            });
            // The dialog is shown before its content exists: lemonSetNoticeViewWidthHeight
            // installs the layout into this window, and the findViewById lookups that follow only
            // find views after that step.
            rootView.show();
            lemonSetNoticeViewWidthHeight(context);

            // 绑定账号view
            FrameLayout relative_accountbind = (FrameLayout) rootView.findViewById(getIdResIDByName(context, "relative_accountbind"));
            ImageView login_icon = (ImageView) rootView.findViewById(getIdResIDByName(context, "login_icon"));

            ImageView com_funapps_tw_close = (ImageView) rootView.findViewById(getIdResIDByName(context, "com_funapps_tw_close"));

            if (dialoglinear == null || ((ContextWrapper) dialoglinear.getContext()).getBaseContext() != context)
                dialoglinear = new Dialog(context,
                        getStyleResIDByName(context, "UserAgreeTranslucent_NoTitle"));

            // The document viewer cannot be cancelled with the back key, so only the submit button
            // and the close icon dismiss it.
            dialoglinear.setCancelable(false);
            // setContentView runs on every call, even for a reused dialog, so the static view
            // fields below always refer to the views of the current layout.
            dialoglinear.setContentView(getLayoutResIDByName(context, "com_funapps_useragree_images"));
            linear1_scrol = (ScrollView) dialoglinear.findViewById(getIdResIDByName(context, "linear1_scollview"));
            linear1_webview = (WebView) dialoglinear.findViewById(getIdResIDByName(context, "linear1_webview"));
            com_funapps_btnshut = (Button) dialoglinear.findViewById(getIdResIDByName(context, "com_funapps_btnshut"));
            close = (ImageView) dialoglinear.findViewById(getIdResIDByName(context, "btn_close"));
            text_title = (TextView) dialoglinear.findViewById(getIdResIDByName(context, "text_title"));
            com_funapps_btnshut.setText(getStringResIDByName(context, "ko_kr_com_talsaren_login_submit"));

            linear1_webview.setPadding(0, 10, 0, 0);
            // After each page finishes loading, injected JavaScript gives the body a 10px top
            // padding, matching the 10px view padding set just above.
            linear1_webview.setWebViewClient(new WebViewClient() {

                public void onPageFinished(WebView view, String url) {
                    if (null != linear1_webview) {
                        linear1_webview
                                .loadUrl("javascript:document.body.style.paddingTop=\"10px\"; void 0");
                    }
                }
            });

            // Both the submit button and the close icon only hide the viewer; the dialog object
            // stays for reuse by the two document buttons.
            com_funapps_btnshut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialoglinear.dismiss();
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialoglinear.dismiss();
                }
            });

            // Closing the person center first reports colse_view with code 0 and an empty message,
            // then dismisses rootView.
            com_funapps_tw_close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    personCenterListener.oncomplete("colse_view", 0, "");

                    rootView.dismiss();

                }
            });

            // Tapping the account frame hides the person center and opens a binding dialog built
            // anew on each tap. Rows of type facebook, googleplus or apple disable this frame
            // further down, and a disabled view does not deliver clicks, so binding is offered
            // only to other account types.
            relative_accountbind.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    rootView.dismiss();
                    final Dialog accountBind = new Dialog(context,
                            getStyleResIDByName(context, "my_dialog"));
                    accountBind.setContentView(getLayoutResIDByName(context, "layout_account_bind"));
                    accountBind.getWindow().getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    accountBind.getWindow().getDecorView()
                            .setOnSystemUiVisibilityChangeListener(
                                    new View.OnSystemUiVisibilityChangeListener() {

                                        @Override
                                        public void onSystemUiVisibilityChange(int visibility) {
                                            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                                            } else {
                                                uiOptions |= View.STATUS_BAR_HIDDEN;
                                            }
                                            accountBind.getWindow().getDecorView()
                                                    .setSystemUiVisibility(uiOptions);

                                        }
                                    });
                    accountBind.show();
                    // The Activity cast supplies the display metrics used to size the binding
                    // dialog.
                    WindowManager windowManager = ((Activity) context)
                            .getWindowManager();
                    Display display = windowManager.getDefaultDisplay();
                    WindowManager.LayoutParams lp = accountBind.getWindow()
                            .getAttributes();
                    // The width is the display width plus the navigation bar height, e.g. a
                    // 2160-pixel display with a 130-pixel bar gives 2290, while the height stays
                    // the plain display height.
                    lp.width = display.getWidth() + TalsaRenUtil.getNavigationBarHeight(context); // 设置宽度
                    lp.height = display.getHeight(); // 设置高度
                    accountBind.getWindow().setAttributes(lp);

                    ImageView com_funapps_close = (ImageView) accountBind.findViewById(getIdResIDByName(context, "com_funapps_close"));
                    RadioButton com_funapps_logingp = (RadioButton) accountBind.findViewById(getIdResIDByName(context,
                            "com_funapps_logingp"));
                    RadioButton com_funapps_loginfb = (RadioButton) accountBind.findViewById(getIdResIDByName(context,
                            "com_funapps_loginfb"));
                    RadioButton com_funapps_loginapple = (RadioButton) accountBind.findViewById(getIdResIDByName(context,
                            "com_funapps_loginapple"));

                    // Each provider button first dismisses the binding dialog and then hands off
                    // to its provider flow; the Google and Apple calls get a mode string, the
                    // Facebook call gets the person-center listener.
                    com_funapps_logingp.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            accountBind.dismiss();
                            TalsaRenLemonBtnGoogle.googlelogin(context, "bands");

                        }
                    });
                    com_funapps_loginfb.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            accountBind.dismiss();
                            TalsaRenLemonBundFacebook.TalsaRenLemonbtnfacebook(context, personCenterListener);
                        }
                    });

                    com_funapps_loginapple.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            accountBind.dismiss();
                            TalsaRenAppleLogin.applelogin(context, "binds");
                        }
                    });

                    // Closing the binding dialog re-shows the same rootView, whose views and
                    // listeners were set up earlier, so the person center returns as it was left.
                    com_funapps_close.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rootView.show();
                            accountBind.dismiss();
                        }
                    });
                }
            });

            TextView login_username = (TextView) rootView.findViewById(getIdResIDByName(context, "login_username"));
            TextView login_uid = (TextView) rootView.findViewById(getIdResIDByName(context, "login_uid"));
            TextView login_ver = (TextView) rootView.findViewById(getIdResIDByName(context, "login_ver"));
            Button logout_buton = (Button) rootView.findViewById(getIdResIDByName(context, "logout_buton"));
            Button lemon_bbsbuton = (Button) rootView.findViewById(getIdResIDByName(context, "lemon_bbsbuton"));
            Button lemon_customer_urlbuton = (Button) rootView
                    .findViewById(getIdResIDByName(context, "lemon_customer_urlbuton"));
            Button lemon_guide_urlbuton = (Button) rootView.findViewById(getIdResIDByName(context, "lemon_guide_urlbuton"));
            Button lemon_roles = (Button) rootView.findViewById(getIdResIDByName(context, "lemon_roles"));
            TextView person_text = (TextView) rootView.findViewById(getIdResIDByName(context, "person_text"));

            TextView lemon_closename = (TextView) rootView
                    .findViewById(getIdResIDByName(context, "lemon_closename"));
            // Underlines the withdrawal label by setting its paint flags directly instead of using
            // a span.
            lemon_closename.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            // Withdrawal flow. A new dialog is stored in the static dialog field on each tap, and
            // its EditText goes into et_content, which the nested confirm and notice handlers read
            // only when clicked.
            lemon_closename.setOnClickListener(new OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    if (LANG.equals("ko-kr")) {
                        dialog = new Dialog(context, getStyleResIDByName(context, "DialogStyle"));

                        dialog.setContentView(getLayoutResIDByName(context, "layout_button_cancel_dialog"));
                        dialog.setCanceledOnTouchOutside(false);
                        Button button_cancel = (Button) dialog
                                .findViewById(getIdResIDByName(context, "btn_cancel"));
                        Button btn_logout = (Button) dialog.findViewById(getIdResIDByName(context, "btn_logout"));
                        ImageView btn_close = (ImageView) dialog.findViewById(getIdResIDByName(context, "btn_close"));
                        et_content = (EditText) dialog.findViewById(getIdResIDByName(context, "et_content"));
                        TextView tv_red = (TextView) dialog.findViewById(getIdResIDByName(context, "text_red"));
                        TextView tv_grey = (TextView) dialog.findViewById(getIdResIDByName(context, "text_grey"));

                        // The span positions below are character indexes into this exact string,
                        // so changing the text changes which characters they cover.
                        String strRed = "모든 게임 관련 계정 이용 정보가즉시 삭제되어 게임 이용 및";
                        SpannableStringBuilder style = new SpannableStringBuilder(
                                strRed);
                        // Colors the characters at indexes 18 through 22, since the end index 23
                        // is exclusive; the underline on the next line uses the same range, so
                        // those five characters are both colored and underlined.
                        style.setSpan(new ForegroundColorSpan(Color.parseColor("#EF8989")), 18,
                                23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        style.setSpan(new UnderlineSpan(), 18, 23, 0);
                        tv_red.setText(style);

                        String strGrey = "복구가 불가능합니다 (게임의 랭킹, 친구, 캐릭터 이름 노출)";
                        SpannableStringBuilder style2 = new SpannableStringBuilder(
                                strGrey);
                        // Colors the characters at indexes 11 through 33; the first eleven
                        // characters keep the TextView's own color.
                        style2.setSpan(new ForegroundColorSpan(Color.parseColor("#969BA8")),
                                11, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_grey.setText(style2);

                        // The buttons are wired after show; the cancel button and the close icon
                        // both only dismiss the withdrawal dialog.
                        dialog.show();
                        button_cancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null)
                                    dialog.dismiss();
                            }
                        });
                        btn_close.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null)
                                    dialog.dismiss();
                            }
                        });
                        // Confirm opens a notice whose texts depend on the typed input: empty
                        // input or anything other than the exact confirmation word gives
                        // text1_content and text2_content, and the exact word gives text3_content
                        // and text4_content. The comparison uses equals with no trimming, so a
                        // trailing space or any other difference counts as a mismatch.
                        btn_logout.setOnClickListener(new OnClickListener() {

                            private TextView text2;

                            @Override
                            public void onClick(View v) {

                                // A new notice dialog is built on every confirm tap, and it cannot
                                // be closed by touching outside it.
                                final Dialog notice = new Dialog(context, getStyleResIDByName(context, "DialogStyle"));

                                notice.setContentView(getLayoutResIDByName(context, "layout_button_notice_dialog"));
                                notice.setCanceledOnTouchOutside(false);
                                TextView text1 = (TextView) notice.findViewById(getIdResIDByName(context, "text1"));
                                text2 = (TextView) notice.findViewById(getIdResIDByName(context, "text2"));
                                Button btn_close = (Button) notice.findViewById(getIdResIDByName(context, "btn_close"));
                                ImageView btn_x = (ImageView) notice.findViewById(getIdResIDByName(context, "btn_x"));

                                Log.d(TAG, "content:" + et_content.getText().toString());
                                if (TextUtils.isEmpty(et_content.getText().toString())) {
                                    text1.setText(getStringResIDByName(context, "text1_content"));
                                    text2.setText(getStringResIDByName(context, "text2_content"));
                                    notice.show();
                                } else if (!et_content.getText().toString().equals("회원탈퇴")) {

                                    text1.setText(getStringResIDByName(context, "text1_content"));
                                    text2.setText(getStringResIDByName(context, "text2_content"));

                                    notice.show();

                                } else {
                                    text1.setText(getStringResIDByName(context, "text3_content"));
                                    text2.setText(getStringResIDByName(context, "text4_content"));
                                    notice.show();

                                }

                                // The notice button re-reads et_content when tapped, so its
                                // outcome follows the field's current text. Only the exact
                                // confirmation word starts deletion; every other value, empty
                                // included, just closes the notice.
                                btn_close.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (!et_content.getText().toString().equals("회원탈퇴")) {
                                            notice.dismiss();
                                        } else if (TextUtils.isEmpty(et_content.getText().toString())) {
                                            notice.dismiss();
                                        } else {
                                            // The progress dialog is started before the delete
                                            // request is issued.
                                            TalsaRenProgressDialogUtil.getInstance()
                                                    .startProgressDialog(context);
                                            // The delete request sends the static db_nick,
                                            // db_userid and db_name. The account rows are read
                                            // later in this same call, but that read finishes
                                            // before any click can occur, so these fields hold the
                                            // last row read, or null if no call has read one yet.
                                            TalsaRenDelete.deleteAccount(context, db_nick,
                                                    db_userid, db_name,
                                                    "Pkgiangho_KoKr_Android",
                                                    personCenterListener);
                                            notice.dismiss();
                                        }
                                    }
                                });

                                // The x icon closes the notice without deleting anything.
                                btn_x.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        notice.dismiss();
                                    }
                                });
                            }
                        });
                    }
                }
            });

            // These four buttons are wired only under ko-kr, repeating the method's outer test.
            if (LANG.equals("ko-kr")) {
                lemon_bbsbuton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TalsaRen.startNaverCafeHome(context);
                    }
                });
                lemon_customer_urlbuton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is read from the static TalsaRenAdstrack.customer_url at click
                        // time, not when the screen was built. An empty or null value only shows a
                        // toast, posted to the UI thread through the Activity cast; otherwise a
                        // TalsaRenWebview opens the URL.
                        final String url = TalsaRenAdstrack.customer_url;
                        if (TextUtils.isEmpty(url)) {
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    TalsaRenMyToast.showMessage(context, "official url is null");
                                }
                            });
                        } else {
                            TalsaRenWebview talsaRenWebview = new TalsaRenWebview(
                                    (Activity) context, personCenterListener, url);
                            talsaRenWebview.show();
                        }
                    }
                });
                lemon_guide_urlbuton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Both document buttons share one viewer: each loads its stored HTML
                        // string into linear1_webview with no base URL, sets the title, shows
                        // dialoglinear and then lets SetNotice size it to 80 percent of the
                        // display.
                        String contentA1 = UtiUtils.getString(context,
                                "contentA1");
                        linear1_webview.loadDataWithBaseURL(null,
                                contentA1, "text/html", "UTF-8", null);
                        text_title.setText("이용약관");
                        dialoglinear.show();
                        SetNotice(context);
                    }
                });
                lemon_roles.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String contentA2 = UtiUtils.getString(context,
                                "contentA2");
                        linear1_webview.loadDataWithBaseURL(null,
                                contentA2, "text/html", "UTF-8", null);
                        text_title.setText(getStringResIDByName(context, "ko_kr_downResoursetitle"));

                        dialoglinear.show();
                        SetNotice(context);

                    }
                });
            }

            // The app's version name fills login_ver. If the package lookup fails, the label keeps
            // its layout text and the exception is only printed.
            String versionName = "";
            try {
                String pkName = context.getPackageName();
                versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
                login_ver.setText(versionName);
            } catch (NameNotFoundException e1) {
                e1.printStackTrace();
            }

            // Both query cursors are counted and closed at once; the count from the second query
            // decides whether rows are read below, and rows are read only when it is at least one.
            Cursor c_lemonAccount = db.select_lemonaccount();
            int c_lemonAccount_int = 0;

            Cursor c_lemonAccountTwice = db.select_lemonaccountTwice_Cursor();
            int c_lemonAccountTwice_int = 0;

            if (c_lemonAccount != null) {
                c_lemonAccount_int = c_lemonAccount.getCount();
                c_lemonAccount.close();
            }
            if (c_lemonAccountTwice != null) {
                c_lemonAccountTwice_int = c_lemonAccountTwice.getCount();
                c_lemonAccountTwice.close();
            }

            if (c_lemonAccountTwice_int != 0) {
                try {

                    // A fresh cursor from the same query is needed, because the cursor used for
                    // counting is already closed.
                    Cursor account = db.select_lemonaccountTwice_Cursor();
                    for (int i = 0; i < account.getCount(); i++) {
                        if (account != null) {
                            // Each row overwrites the static db_ fields and the labels, so with
                            // several rows the last one decides what is shown and what the delete
                            // flow sends.
                            while (account.moveToNext()) {
                                int nameColumnIndex_type = account
                                        .getColumnIndex("type");
                                int nameColumnIndex_nick = account
                                        .getColumnIndex("nick");
                                int nameColumnIndex_name = account
                                        .getColumnIndex("account");
                                int nameColumnIndex_pwd = account
                                        .getColumnIndex("pwd");
                                int nameColumnIndex_userid = account
                                        .getColumnIndex("user_id");
                                db_type = account.getString(nameColumnIndex_type);
                                db_nick = account.getString(nameColumnIndex_nick);
                                db_name = account.getString(nameColumnIndex_name);
                                db_pwd = account.getString(nameColumnIndex_pwd);
                                db_userid = account
                                        .getString(nameColumnIndex_userid);

                                Log.d(TAG, "edittext:" + db_type);
                                Log.d(TAG, "edittext:" + db_nick);
                                Log.d(TAG, "edittext:" + db_name);
                                Log.d(TAG, "edittext:" + db_userid);

                                if (LANG.equals("ko-kr")) {
                                    // The name label shows a fixed binding prompt for guests, a
                                    // masked name for apple, and the nickname for every other
                                    // type. For apple the nickname is cut at its first dot and a
                                    // fixed mask plus @apple is appended, e.g. abc.def becomes
                                    // abc*******@apple; a nickname with no dot makes substring
                                    // throw, which the catch below handles, ending the row
                                    // reading.
                                    if (db_type.equals("guest")) {
                                        login_username.setText("계정 연동하기");
                                    } else if (db_type.equals("apple")) {
                                        String username = db_nick.substring(0,
                                                db_nick.indexOf("."))
                                                + "*******" + "@apple";
                                        login_username.setText(username);
                                    } else {
                                        login_username.setText(db_nick);
                                    }
                                }
                                // Per-type display: lemon sets the guest icon and the uid; guest
                                // clears the name background, swaps the frame background and shows
                                // guest with the uid; facebook, googleplus and apple also disable
                                // the binding frame and set their own icon and label. Any other
                                // type leaves the icon, type label and uid as the layout defines
                                // them.
                                if (LANG.equals("ko-kr")) {
                                    if (db_type.equals("lemon")) {

                                        login_icon.setBackgroundResource(getDrawableResIDByName(context, "ico_infor_guest"));
                                        login_uid.setText(db_userid);
                                    }
                                    if (db_type.equals("guest")) {
                                        login_username.setBackgroundResource(0);
                                        relative_accountbind.setBackgroundResource(getDrawableResIDByName(context, "bg_person_guest"));
                                        person_text.setText("guest");
                                        login_uid.setText(db_userid);
                                    }
                                    if (db_type.equals("facebook")) {
                                        relative_accountbind.setEnabled(false);
                                        login_icon.setBackgroundResource(getDrawableResIDByName(context, "icon_facebook"));
                                        person_text.setText("facebook");
                                        login_uid.setText(db_userid);
                                    }

                                    if (db_type.equals("googleplus")) {
                                        relative_accountbind.setEnabled(false);
                                        login_icon.setBackgroundResource(getDrawableResIDByName(context, "icon_google"));
                                        person_text.setText("google");
                                        login_uid.setText(db_userid);
                                    }
                                    if (db_type.equals("apple")) {
                                        relative_accountbind.setEnabled(false);
                                        login_icon.setBackgroundResource(getDrawableResIDByName(context, "ico_apple"));
                                        person_text.setText("apple");
                                        login_uid.setText(db_userid);
                                    }
                                }
                            }
                        }
                    }
                    account.close();
                } catch (Exception e) {
                    TalsaRenExceptionUtil.handle(e);
                }
            }
            // Logout reports its result as logout with the returned code and message in both
            // cases; only code 0 also closes the person center, so after a failed logout it stays
            // open.
            logout_buton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    TalsaRenLemonLogout.logout(context, new ILogoutListener() {

                        @Override
                        public void onComplete(int code, String message) {

                            if (code == 0) {
                                personCenterListener.oncomplete("logout", code, message);
                                rootView.dismiss();
                            } else {
                                personCenterListener.oncomplete("logout", code, message);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows a separate withdrawal prompt: an AlertDialog with an input field, a keep-open trick
     * for empty input, and a progress dialog when the exact confirmation word is entered.
     */
    public static void diolog(Context context, Dialog rootView,
                              final IPersonCenterListener personCenterListener) {
        final EditText edittext;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        edittext = new EditText(context);
        edittext.setHint(getStringResIDByName(context, "ko_kr_closenamehint"));
        builder.setTitle(context.getString(context.getResources().getIdentifier(
                "ko_kr_downResoursetitle", "string", context.getPackageName())));
        builder.setMessage(getStringResIDByName(context, "ko_kr_close"));
        builder.setView(edittext);

        builder.setPositiveButton(getStringResIDByName(context, "ko_kr_downResoursecancel"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Dialog.dismiss returns early while the framework's private mShowing flag
                        // is false, and the builder's buttons dismiss the dialog after onClick
                        // returns. getSuperclass reaches the Dialog class that declares the flag.
                        // Setting it back to true lets this button close the dialog even after the
                        // other button kept it open. A reflection failure is only printed, which
                        // leaves the default closing behaviour.
                        try {
                            Field field = dialogInterface.getClass().getSuperclass()
                                    .getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialogInterface, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

        builder.setNegativeButton(context.getString(context.getResources().getIdentifier(
                "ko_kr_downResoursesure", "string", context.getPackageName())),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                        String inputText = edittext.getText().toString();

                        // Empty input and wrong input show the same toast, but only empty input
                        // keeps the prompt open; a wrong non-empty entry lets the dialog close,
                        // and the exact word starts a progress dialog.
                        if (!TextUtils.isEmpty(inputText)) {
                            if (inputText.equals("회원탈퇴")) {
                                TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);
                            } else {
                                Toast.makeText(context, "글자를 정확히 입력해주세요!",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "글자를 정확히 입력해주세요!",
                                    Toast.LENGTH_SHORT).show();

                            // 不关闭dialog
                            try {
                                Field field = dialogInterface.getClass().getSuperclass()
                                        .getDeclaredField("mShowing");
                                field.setAccessible(true);
                                // 将mShowing变量设为false，表示对话框已关闭
                                field.set(dialogInterface, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        // 设置不响应点击事件
        builder.setCancelable(false);
        // setCancelable(false) above means the prompt closes only through its buttons.
        builder.create().show();

    }

    /**
     * Installs the person-center layout into rootView's window and stretches it to fill the
     * screen; it uses the static rootView, so lemonPersonCenter must have created it first. Both
     * orientation branches apply identical settings, and a configuration that reports neither
     * orientation leaves the window without the layout.
     */
    protected static void lemonSetNoticeViewWidthHeight(Context context) {

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            Window window = rootView.getWindow();
            // Clearing the decor view padding removes the inset that the window background would
            // otherwise add around the content.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.CENTER);
            window.setContentView(getLayoutResIDByName(context, "com_funapps_tw_personcenter"));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = LayoutParams.MATCH_PARENT; // 设置宽度
            lp.height = LayoutParams.MATCH_PARENT; // 设置高度
            window.setAttributes(lp);

        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            Window window = rootView.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.CENTER);
            window.setContentView(getLayoutResIDByName(context, "com_funapps_tw_personcenter"));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = LayoutParams.MATCH_PARENT; // 设置宽度
            lp.height = LayoutParams.MATCH_PARENT; // 设置高度
            window.setAttributes(lp);

        }

    }

    /**
     * Sizes the shared document viewer to 80 percent of the display in each dimension and centers
     * it; for a 2400x1080 landscape display that gives 1920 wide and 864 high. The context must be
     * an Activity for the window manager cast, and dialoglinear must already exist.
     */
    protected static void SetNotice(Context context) {

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏

            WindowManager wm = ((Activity) context).getWindowManager();
            Display d = wm.getDefaultDisplay();

            Window dialogWindow = dialoglinear.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The int cast truncates, e.g. a height of 1001 pixels gives 800.8, which becomes 800.
            lp.height = (int) (d.getHeight() * 0.8);
            lp.width = (int) (d.getWidth() * 0.8);
            lp.alpha = 1f; // 设置透明度
            dialogWindow.setAttributes(lp);

        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏

            WindowManager wm = ((Activity) context).getWindowManager();
            Display d = wm.getDefaultDisplay();

            Window dialogWindow = dialoglinear.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.height = (int) (d.getHeight() * 0.8);
            lp.width = (int) (d.getWidth() * 0.8);
            lp.alpha = 1f; // 设置透明度
            dialogWindow.setAttributes(lp);

        }
    }


}
