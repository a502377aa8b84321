/*
 * Shows at most one tracked modal loading dialog, built from resources looked up by name: an
 * inflated layout with an animated image and an optional message. show_Loading dismisses any
 * dialog held in the static field before building and showing a new one, and stop_Loading
 * dismisses and clears it. Both are synchronized on the class, so only one caller at a time swaps
 * the shared field.
 */
package com.talsaren.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaren.android.utils.TalsaRenRhelper;

public class LTLemonLoading {

    /**
     * 弹框对象
     */
    private static Dialog mDialog = null;
    /**
     * 日志 TAG
     */
    private static final String LOG_TAG = "loading";


    /**
     * 创建加载对话框
     *
     * @param context  上下文
     * @param msg      加载提示语
     * @param isCancel 是否按返回键取消
     * @return Dialog  对象
     */
    private static Dialog createLoadingDialog(Context context, String msg, boolean isCancel) {
        // The layout, the view ids, the animation and the style are all resolved by name through
        // TalsaRenRhelper rather than through generated resource constants.
        LayoutInflater inflater = LayoutInflater.from(context);
        // 得到整个布局
        View v = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "ltlemon_loading_layout"), null);
        // 布局容器
        LinearLayout layout = (LinearLayout) v.findViewById(TalsaRenRhelper.getIdResIDByName(context, "ltlemon_loading"));
        // 加载图片
        ImageView loadingImage = (ImageView) v.findViewById(TalsaRenRhelper.getIdResIDByName(context, "ltlemon_loadingimg"));
        // 提示文字
        TextView tipTextView = (TextView) v.findViewById(TalsaRenRhelper.getIdResIDByName(context, "ltlemon_loadingmsg"));
        // 创建动画对象
        Animation loadingAnimation = AnimationUtils.loadAnimation(context, TalsaRenRhelper.getAnimResIDByName(context, "ltlemon_loading_anim"));
        // 显示动画
        loadingImage.startAnimation(loadingAnimation);

        // 设置提示文字
        if (msg == null) {
            // 为空则不显示
            tipTextView.setVisibility(View.GONE);
        } else {
            // Only null hides the text view; an empty string leaves the view visible with no text.
            tipTextView.setText(msg);
        }
        // 创建弹出框对象
        Dialog loadingDialog = new Dialog(context, TalsaRenRhelper.getStyleResIDByName(context, "ltbase_loading_style"));
        //设置是否可以按返回键取消
        loadingDialog.setCancelable(isCancel);
        // 设置点击其他地方不取消弹框
        loadingDialog.setCanceledOnTouchOutside(false);
        // 将布局设置给Dialog
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The dialog is returned unshown, and show_Loading calls show on it.
        return loadingDialog;
    }

    /**
     * 显示加载条
     *
     * @param context  上下文
     * @param msg      加载提示语
     * @param isCancel 是否按返回键取消
     */
    public static synchronized void show_Loading(Context context, String msg, boolean isCancel) {
        // The earlier dialog is dismissed first so that only one loading dialog is tracked;
        // otherwise it would stay on screen with no reference left to dismiss it.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = createLoadingDialog(context, msg, isCancel);
        mDialog.show();
    }

    /**
     * 消失加载条
     */
    public static synchronized void stop_Loading() {
        // This does nothing when no dialog is held. If dismiss throws, the exception is ignored
        // and mDialog keeps its reference, so a later show_Loading or stop_Loading tries to
        // dismiss it again.
        if (mDialog != null) {
            try {
                mDialog.dismiss();
                mDialog = null;
            } catch (Exception e) {
            }
        }
    }

}
