package com.talsaren.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.talsaren.android.utils.TalsaRenLogUtil;

import java.util.ArrayList;

/**
 * Requests the runtime permissions the game names and always calls the listener back, granted or
 * denied, so that init goes on either way.
 */
public class TalsaRenLemonPermissionUtils {

	private static final String TAG = "TalsaRenLemonPermissionUtils";
	private static final int REQUEST_CODE = 0x4c4d;
	/** Set when a permission was denied; onRestart then checks it again. */
	public static boolean misRequirePermission = false;
	public static String[] deniedPermissions;

	public static void TalsaRenLemonpermissionutils(Activity activity, String[] permissions,
			TalsaRen.IPermissionUtilsListener listener) {
		ArrayList<String> missing = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : permissions) {
				if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					missing.add(permission);
				}
			}
		}
		if (missing.isEmpty()) {
			listener.onComplete(0, "granted");
			return;
		}
		TalsaRen.PermissionUtilsListenter = listener;
		activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
	}

	public static void onRequestPermissionss(int requestCode, String[] permissions,
			int[] grantResults, Activity activity) {
		TalsaRen.IPermissionUtilsListener listener = TalsaRen.PermissionUtilsListenter;
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		TalsaRen.PermissionUtilsListenter = null;
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		misRequirePermission = !granted;
		deniedPermissions = granted ? null : permissions;
		TalsaRenLogUtil.i(TAG, granted ? "granted" : "denied");
		listener.onComplete(granted ? 0 : -1, granted ? "granted" : "denied");
	}

	/** Checks the denied permissions again, e.g. after the user came back from the settings. */
	public static void ConfirmPermission(String[] permissions, Context context) {
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}
		misRequirePermission = false;
		deniedPermissions = null;
		TalsaRenLogUtil.i(TAG, "granted");
	}
}
