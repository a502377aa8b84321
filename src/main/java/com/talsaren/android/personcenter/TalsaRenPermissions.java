/*
 * Shows a permission explanation dialog while the saved preference from
 * TalsaRenPermissionSharedPreferences is false. It builds or reuses a static Dialog on the given
 * context and keeps it in immersive full screen. It inflates the permissions layout and hides the
 * microphone or folder icon, depending on the permission names passed in. The listener gets
 * onComplete(0) when the close icon is clicked, when the preference is already true, or when
 * building the dialog throws. lemonSetNoticeViewWidthHeight resizes the window of that same static
 * rootView, so talsaRenPermissions must have created it first. The context must be an Activity,
 * because both methods cast it.
 */
package com.talsaren.android.personcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenPermissionSharedPreferences;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;

import java.util.Arrays;

public class TalsaRenPermissions {
    private static final String TAG = "TalsaRenPermissions";
    /**
     * 悬浮窗的弹框对象
     */
    public static Dialog rootView;
    /**
     * 弹框窗口关闭图标
     */
    public static ImageView imageview;
    /**
     * 麦克风使用权限图标
     */
    public static ImageView microphone;
    /**
     * 目录读取权限图标
     */
    public static ImageView folder;


    /**
     * 权限说明弹框
     *
     * @param permissions              需要说明的权限列表
     * @param permissionsListener 弹框关闭或无需显示时的回调
     */
    @SuppressLint("NewApi")
    public static void talsaRenPermissions(Context context, final String[] permissions, final TalsaRen.IPermissions permissionsListener) {
        /**
         * 语言类型
         */
        Log.i("2222", TalsaRen.LANG + "11111");
        /**
         * 获取保存的权限信息
         */
        boolean permissionflag = TalsaRenPermissionSharedPreferences.TalsaRenPermissionGetBool(context);
        /**
         * 当保存的权限信息不存在，则显示悬浮窗
         */
        if (!permissionflag) {
            /**
             * 查找最顶层的父Activity
             */
            Activity activity = (Activity) context;
            // This climbs getParent to the top Activity. The cast just above sits outside the try
            // block, so a context that is not an Activity throws ClassCastException to the caller
            // instead of reaching the listener.
            while (activity.getParent() != null) {
                activity = activity.getParent();
            }

            try {
                // The dialog is reused while the same context calls, and built again for another
                // one, whose window the old dialog cannot use. Each call replaces its content view.
                if (rootView == null || ((ContextWrapper) rootView.getContext()).getBaseContext() != context) {
                    // The dialog is created with the "my_dialog" style resolved by name.
                    rootView = new Dialog(context, TalsaRenRhelper.getStyleResIDByName(context, "my_dialog"));
                }
                //设置是否可以按返回键取消
                rootView.setCancelable(false);
                //隐藏导航栏
                rootView.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                //设置退出全屏监听
                rootView.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    // This runs on every system UI visibility change, including a swipe that
                    // reveals the bars. It unconditionally writes the full flag set back, so the
                    // navigation and status bars are hidden again.
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // 如果当前视图的可见性发生改变，并且与我们的目标配置不匹配，重置它
                        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION//隐藏导航栏
                                | View.SYSTEM_UI_FLAG_FULLSCREEN;//设置全屏。
                        // On API 19 and above, sticky immersive mode lets a swipe show the bars
                        // briefly before they hide again. Below that the flag does not exist, so
                        // low profile only dims the bars.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19以上支持沉浸式体验
                            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;//沉浸式体验
                        } else {
                            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;//减少系统ui显示
                        }
                        rootView.getWindow().getDecorView().setSystemUiVisibility(uiOptions);//重置ui
                    }
                });
                // The dialog is not shown on a finishing activity, whose window can no longer host
                // it. The content is still set below on the unshown dialog.
                if (!((Activity) context).isFinishing()) {
                    // 弹框展示
                    rootView.show();
                }
                LinearLayout.LayoutParams LP_MM = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);

                // setContentView runs on every call and replaces the previous layout, so the
                // public static icon fields always point at the views of the current layout.
                View contentView = View.inflate(context, TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_permissions"), null);

                rootView.setContentView(contentView, LP_MM);
                //***********************************************
                // 获取dialog布局文件
                //***********************************************
                //弹框窗口关闭图标
                imageview = (ImageView) contentView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "imageview"));
                //麦克风使用权限图标
                microphone = (ImageView) contentView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "microphone"));
                //目录读取权限图标
                folder = (ImageView) contentView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "folder"));
                //如果只请求一个权限，则只显示需要请求的权限
                if (!Arrays.asList(permissions).contains("android.permission.RECORD_AUDIO")) {
                    // At most one icon is hidden. If RECORD_AUDIO is absent, the microphone is
                    // hidden and WRITE_EXTERNAL_STORAGE is never checked. For example,
                    // {"android.permission.CAMERA"} hides the microphone but leaves the folder
                    // shown, while an array holding both names shows both icons.
                    microphone.setVisibility(View.GONE);
                } else if (!Arrays.asList(permissions).contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    folder.setVisibility(View.GONE);
                }
                //关闭图标点击监听
                imageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Back is disabled, so this icon is the way out. It reports 0, the same
                        // code as the no-dialog path, so the caller cannot tell the two cases
                        // apart.
                        rootView.dismiss();
                        permissionsListener.onComplete(0);
                    }
                });
            } catch (Exception e) {
                // Any failure here, including null permissions, is logged, and the listener is
                // told 0 as when no dialog is needed.
                TalsaRenLogUtil.i(TAG,e.getMessage());
                permissionsListener.onComplete(0);
            }
        } else {
            // The preference is already set, so no dialog is built and the listener is called at
            // once.
            permissionsListener.onComplete(0);
        }
    }

    /**
     * 根据屏幕方向将弹框宽高设置为屏幕的80%
     *
     * @param context 上下文
     */
    protected static void lemonSetNoticeViewWidthHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService( Context.WINDOW_SERVICE );
        WindowManager.LayoutParams windowManagerParams =
                new WindowManager.LayoutParams();

        // 设置window type
        windowManagerParams.type = -1;
        // 设置窗口初始停靠位置
        windowManagerParams.gravity = Gravity.CENTER;
        windowManagerParams.x = 0;
        windowManagerParams.y = 0;
        // 通过getResources().getConfiguration().orientation获取屏幕方向

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The landscape and portrait branches do the same thing: the window is set to 80% of
            // the default display in each dimension, truncated to int. For example, a 1920x1080
            // landscape display gives a width of 1536 and a height of 864. Any other orientation
            // value leaves the window unchanged.
            TalsaRenLogUtil.i(TAG,"当前是横屏");
            WindowManager m = ((Activity) context).getWindowManager();
            //获取默认显示屏
            Display d = m.getDefaultDisplay();
            //获取弹框窗口
            Window dialogWindow;
            dialogWindow = rootView.getWindow();
            //设置窗口位置
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            //控制高度 我这里控制在屏幕的百分之80%
            lp.height = (int) (d.getHeight() * 0.80);
            //控制宽度 我这里控制在屏幕的百分之80%
            lp.width = (int) (d.getWidth() * 0.80);
            //控制透明度（1为完全不透明，0为完全透明）
            lp.alpha = 1.0f;
            // setAttributes pushes the edited parameters back to the window; the new size and
            // alpha take effect through this call.
            dialogWindow.setAttributes(lp);
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            TalsaRenLogUtil.i(TAG,"当前是竖屏");
            WindowManager m = ((Activity) context).getWindowManager();
            //获取默认显示屏
            Display d = m.getDefaultDisplay();
            //获取弹框窗口
            Window dialogWindow;
            dialogWindow = rootView.getWindow();
            //设置窗口位置
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            //控制高度 我这里控制在屏幕的百分之80%
            lp.height = (int) (d.getHeight() * 0.80);
            //控制宽度 我这里控制在屏幕的百分之80%
            lp.width = (int) (d.getWidth() * 0.80);

            //控制透明度（1为完全不透明，0为完全透明）
            lp.alpha = 1.0f;
            dialogWindow.setAttributes(lp);
        }

    }

}
