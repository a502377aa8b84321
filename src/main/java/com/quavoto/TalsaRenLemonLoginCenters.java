/*
 * Chooses which login screen to show from two account queries on the local database, and builds
 * the confirmation dialog used when a third-party account is already bound. lemonLoginCenter
 * stores the context and listener in static fields and reads both cursors. It then routes on their
 * row counts to the first-time screen or the returning-user screen. accountShowAlert returns an
 * unshown dialog whose buttons lead into the Facebook login or back to the first-time screen.
 */
package com.quavoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.PopupWindow;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnFacebook;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.sqlite.TalsaRenDBHelper;

public class TalsaRenLemonLoginCenters extends Activity {
	
	private static final String TAG = "TalsaRenLemonLoginCenter";
	/**
	 * Closed and reset to null when each lemonLoginCenter call ends, so it only holds a usable
	 * cursor during that call.
	 */
	public static Cursor c = null;
	public static Cursor c_before = null;
	/**
	 * Overwritten by every lemonLoginCenter call, so it holds the most recent caller's context.
	 */
	public static Context contexts ;
	static PopupWindow popup_regist;
	static Handler guest_handler;
	
	public static TalsaRen.ILemonLoginCenterListener ilemonLoginCenterListener;
	public static TalsaRenDBHelper db;
	
	public static Dialog rootView;
	public static PopupWindow popup;
	
	static String before_type = null;
	static String before_account = null;
	static String before_pwd = null;
	
	@SuppressLint("NewApi")
	public static void lemonLoginCenter(final Context context, 
			final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener){
		contexts = context;

		// The handler is built only once and kept in a static field, so its message 1 branch uses
		// the context and listener captured by the first call, not by later ones.
		if (guest_handler == null) {
			guest_handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						
						break;
					case 1:
						TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context, lemonloginCenterListener);
						break;
					}
				}
			};
		}
		
		ilemonLoginCenterListener = lemonloginCenterListener;
		
		
		try {
			db = TalsaRenDBHelper.getInsatnce(context);
			c = db.select_lemonaccount();// 查询是否绑定粉红帐号
			c_before = db.select_account_Cursor();// 查询本地帐号是否绑定粉红帐号
	        
	        // Routing uses only the two row counts: 0 and 0 opens the first-time screen, and any
	        // rows in c open the returning-user screen whatever c_before holds. With c empty and
	        // c_before non-empty, no branch matches and no screen opens.
	        TalsaRenLogUtil.i(TAG, "c.getCount():" + c.getCount());
	        TalsaRenLogUtil.i(TAG, "c_before.getCount():" + c_before.getCount());
	        
	        // 未绑定和绑定
	        if (c.getCount() == 0 && c_before.getCount() == 0) {
	        	
	        	Log.i(TAG, "111");
	        	
	        	TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context, lemonloginCenterListener);
			}
	        
	        else if (c.getCount() != 0 && c_before.getCount() == 0) {
	        	
	        	Log.i(TAG, "222");
	        	
	        	TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context, lemonloginCenterListener);
				
			}
	        
	        // 粉红已绑定和本地登陆
	        else if (c.getCount() != 0 && c_before.getCount() != 0) {
	        	
	        	Log.i(TAG, "333");
	        	
	        	TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context, lemonloginCenterListener);
				
			}
	        
		} catch (Exception e) {
			// Errors from the queries or the screen calls are handed to the exception utility and
			// not rethrown, and this method calls no listener itself.
			TalsaRenExceptionUtil.handle(e);	
		}finally {
			// Runs after the chosen screen call has returned, so that screen cannot keep using c
			// afterwards.
			if (c != null) {
				c.close();
				c = null;
			}
		}
	}
	// 帐号被绑定，是否切换弹出框
		static AlertDialog accountShowAlert(final Context context, final String type, final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
			AlertDialog alertDialog = null;
			 // Returns null when the context is an Activity that is finishing, so callers must
			 // check for null before showing the dialog.
			 if (context instanceof Activity) {
					if (((Activity) context).isFinishing())
					 return alertDialog;
			}
			 
			// The theme is found by resource name at runtime, and getIdentifier returns 0 when the
			// package has no such style.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()))); // 先得到构造器
			
			builder.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateAccountNotice(context)); // 设置标题
			// Only facebook and sina get a message, so any other type gives a dialog with a title
			// and buttons only. type must be non-null because equals is called on it.
			if (type.equals("facebook")) {
				builder.setMessage(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateFBAccountNotice(context)); // 设置内容
			}else if (type.equals("sina")) {
				builder.setMessage(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateSinaAccountNotice(context)); // 设置内容
			}
			// With back-button dismissal off, one of the two buttons always decides the next step.
			builder.setCancelable(false); // 设置能否通过回退按钮关闭对话框
			builder.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateAccountOK(context),
					new DialogInterface.OnClickListener() { // 确定按钮

						// 选择完毕后点击确定按钮
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							// Only the facebook type goes on to the Facebook login; for sina the
							// dialog just closes.
							if (type.equals("facebook")) {
								
								TalsaRenLemonBtnFacebook.TalsaRenLemonbtnfacebook(context, lemonloginCenterListener);
								
							}

							
						}
					});
			// Cancel reopens the first-time login screen with the same context and listener.
			builder.setNegativeButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateAccountCancel(context), new DialogInterface.OnClickListener() { // 取消按钮
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// 取消按钮事件监听者
					
					TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context, lemonloginCenterListener);
				}
			});
			// The dialog is created but not shown here; the caller must call show on it.
			alertDialog = builder.create(); // 创建AlertDialog对象
			return alertDialog;
		}
}
