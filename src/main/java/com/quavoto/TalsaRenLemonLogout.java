/*
 * Logs the user out by deleting both stored account records, then reading the account table back
 * to check that no credentials remain. If none are read, it clears two preference keys and empties
 * the static auth token and user ID. It then reports code 0 to the listener and signs out of the
 * leaderboard service; otherwise it reports code 1.
 */
package com.quavoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.iap.googleinapp.googleverify.TalsaRenGoogleLeaderboards;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.sqlite.TalsaRenDBHelper;

public class TalsaRenLemonLogout {
	public static TalsaRenDBHelper db;
	private static Cursor db_account;
	/**
	 * These are set only when a row is read and are not reset at the start of logout.
	 */
	private static String logout_type;
	private static String logout_name;
	private static String logout_pwd;
	
	private static final String TAG = "TalsaRenLemonLogout";
	
	public static void logout(Context context, final TalsaRen.ILogoutListener Logout_Listener){
		
		db = TalsaRenDBHelper.getInsatnce(context);
		db.delete_lemonaccount();
		db.delete_lemonaccountTwice();
		try {
			db_account = db.select_lemonaccount_Cursor();
			// The inner while reads every row on the first outer pass and leaves the cursor past
			// the end, so later passes read nothing. The fields end up holding the last row's
			// values.
			for (int j = 0; j < db_account.getCount(); j++) {
				if (db_account != null) {
					while(db_account.moveToNext()){
						
						int columnIndex_type = db_account.getColumnIndex("type");
						int columnIndex_name = db_account.getColumnIndex("account");
						int columnIndex_pwd = db_account.getColumnIndex("pwd");
						
						logout_type = db_account.getString(columnIndex_type);
						logout_name = db_account.getString(columnIndex_name);
						logout_pwd = db_account.getString(columnIndex_pwd);
						
						Log.d(TAG, logout_type);
						Log.d(TAG, logout_name);
					}
				}
			}
			
			// For example, an empty table after the deletes leaves both name and password null,
			// which gives code 0.
			if (logout_name == null && logout_pwd == null) {
				// Both editors target the same preferences file, and commit writes each removal
				// before returning.
				SharedPreferences sp_modify_timea1 = context.getSharedPreferences(
						"TrineaAndroidCommon", Context.MODE_PRIVATE);
				SharedPreferences.Editor modify_timea1 = sp_modify_timea1.edit();
				modify_timea1.remove("modify_timea1");
				modify_timea1.commit();
				
				SharedPreferences sp_modify_timeb2 = context.getSharedPreferences(
						"TrineaAndroidCommon", Context.MODE_PRIVATE);
				SharedPreferences.Editor modify_timeb2 = sp_modify_timeb2.edit();
				modify_timeb2.remove("modify_timeb2");
				modify_timeb2.commit();
				
				TalsaRen.LOGIN_AUTH_TOKEN = "";// 清空授权token
				TalsaRen.LOGIN_AUTH_USERID = "";// 清空授权ID
				
				// Logout_Listener must be non-null, and it is notified before the leaderboard
				// sign-out runs.
				Logout_Listener.onComplete(0, "注销成功");
				
				TalsaRenGoogleLeaderboards.signOut(context);
				
			}else {
				
				Logout_Listener.onComplete(1, "注销失败");
				
			}
			
		} catch (Exception e) {			
			// On an exception neither result code is sent, so the listener is not called.
			TalsaRenExceptionUtil.handle(e);	
		}finally {
			if (db_account != null) {
				db_account.close();
			}
		}
	}
}
