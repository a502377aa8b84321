// Stand-in for Google Play services' Auth: the sign-in API for a GoogleApiClient, run by the
// same stand-in sign-in as GoogleSignIn.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class Auth {
	public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
		@Override
		public Intent getSignInIntent(GoogleApiClient client) {
			return GoogleSignIn.getClient(client.getContext(), client.getOptions(GOOGLE_SIGN_IN_API)).getSignInIntent();
		}

		@Override
		public PendingResult<Status> signOut(GoogleApiClient client) {
			GoogleSignIn.getClient(client.getContext(), client.getOptions(GOOGLE_SIGN_IN_API)).signOut();
			return new PendingResult<Status>() {
				@Override
				public void setResultCallback(ResultCallback<? super Status> callback) {
					// The callback runs at once on the calling thread, before setResultCallback
					// returns. Play services instead delivers it later through a looper.
					callback.onResult(new Status(0, "Signed out"));
				}
			};
		}

		@Override
		public GoogleSignInResult getSignInResultFromIntent(Intent data) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			if (task.isSuccessful()) {
				return new GoogleSignInResult(task.getResult(), new Status(0, "Signed in"));
			}
			return new GoogleSignInResult(null, ((ApiException) task.getException()).getStatus());
		}
	};

	private Auth() {
	}
}
