// Stand-in for Google Play services' GoogleSignIn: turns the stand-in sign-in screen's result
// into an account and remembers the last signed-in account (for this process) until a sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
	/** Status code of a cancelled sign-in. */
	static final int SIGN_IN_CANCELLED = 12501;
	/** Status code of a silent sign-in with no signed-in account. */
	static final int SIGN_IN_REQUIRED = 4;

	static volatile GoogleSignInAccount lastAccount;

	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
		return new GoogleSignInClient(context, options);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return lastAccount;
	}

	/** Fails with an ApiException when the sign-in screen was left without an account. */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String id = data == null ? null : data.getStringExtra(StandInSignInActivity.EXTRA_ID);
		if (id == null) {
			return new Task<>(null, new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
		}
		GoogleSignInAccount account = new GoogleSignInAccount(id,
				data.getStringExtra(StandInSignInActivity.EXTRA_NAME),
				data.getStringExtra(StandInSignInActivity.EXTRA_EMAIL),
				data.getStringExtra(StandInSignInActivity.EXTRA_ID_TOKEN));
		lastAccount = account;
		return new Task<>(account, null);
	}
}
