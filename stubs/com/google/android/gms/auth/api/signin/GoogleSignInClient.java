// Stand-in for Google Play services' GoogleSignInClient: opens the stand-in sign-in screen,
// signs in silently only with an account that has already signed in, and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	private final Context context;
	private final GoogleSignInOptions options;

	GoogleSignInClient(Context context, GoogleSignInOptions options) {
		this.context = context;
		this.options = options;
	}

	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignInAccount account = GoogleSignIn.lastAccount;
		if (account == null) {
			return new Task<>(null, new ApiException(new Status(GoogleSignIn.SIGN_IN_REQUIRED, "Sign-in required")));
		}
		return new Task<>(account, null);
	}

	public Intent getSignInIntent() {
		return new Intent(context, StandInSignInActivity.class)
				.putExtra(StandInSignInActivity.EXTRA_REQUEST_EMAIL, options.requestEmail)
				.putExtra(StandInSignInActivity.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
	}

	public Task<Void> signOut() {
		GoogleSignIn.lastAccount = null;
		return new Task<>(null, null);
	}
}
