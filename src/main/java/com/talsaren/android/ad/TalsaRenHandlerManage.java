/*
 * Installs the SDK-wide handler in TalsaRen.TalsaRenHandler on the main looper, so work posted
 * from request threads runs on the UI thread. Messages are told apart by what. 2 dismisses the
 * Dialog in obj and 8 opens the login center with the Context in obj. 20 and 21 report a failed or
 * finished binding to TalsaRen.web_Person_CenterListener, and 7 and 10 only log.
 */
package com.talsaren.android.ad;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavoto.TalsaRenLemonLoginCenters;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;

import java.util.HashMap;

/**
 * Creates TalsaRen.TalsaRenHandler on the main looper: its senders post from request threads and
 * it touches dialogs.
 */
public class TalsaRenHandlerManage {

	private static final String TAG = "TalsaRenHandlerManage";

	/**
	 * context is not used; each message carries its own Context or falls back to TalsaRen.LM_ctx.
	 */
	public static void TalsaRen_HandlerManage(Context context) {
		TalsaRen.TalsaRenHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 2:
					// 登录成功：让popup消失
					TalsaRenLogUtil.i(TAG, "让popup消失");
					if (msg.obj != null) {
						((Dialog) msg.obj).dismiss();
					}
					break;
				case 7:
					// 设置浮标：no floating marker exists, so only logged
					TalsaRenLogUtil.i(TAG, "设置浮标");
					break;
				case 8:
					// obj must be a Context here; any other type throws ClassCastException on the
					// main thread.
					TalsaRenLemonLoginCenters.lemonLoginCenter((Context) msg.obj,
							TalsaRen.iLemonLoginCenterListener);
					break;
				case 10:
					// 显示悬浮窗：no floating window exists, so only logged
					TalsaRenLogUtil.i(TAG, "显示悬浮窗");
					break;
				case 20:
					// 绑定失败：this account is already bound (server code 2031)
					String message = TalsaRen.LANG.equals("ko-kr") ? "이미 연동된 계정입니다."
							: "This account is already linked.";
					// A null obj falls back to the SDK's stored context for the toast.
					Context ctx = msg.obj != null ? (Context) msg.obj : TalsaRen.LM_ctx;
					TalsaRenMyToast.showMessage(ctx, message);
					if (TalsaRen.web_Person_CenterListener != null) {
						TalsaRen.web_Person_CenterListener.oncomplete("bind", 2031, message);
					}
					break;
				case 21:
					// 绑定成功
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					if (TalsaRen.web_Person_CenterListener != null) {
						TalsaRen.web_Person_CenterListener.oncomplete(
								(String) map.get("type"), 0, (String) map.get("userid"));
					}
					break;
				default:
					break;
				}
			}
		};
	}
}
