// Stand-in for Google Play services' GoogleSignInOptions: what a sign-in asks for (the e-mail
// address, an ID token for a server client id); the account id is always given.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(false, null);

	final boolean requestEmail;
	/** Server client id that an ID token is asked for; null asks for none. */
	final String serverClientId;

	private GoogleSignInOptions(boolean requestEmail, String serverClientId) {
		this.requestEmail = requestEmail;
		this.serverClientId = serverClientId;
	}

	public static final class Builder {
		private boolean requestEmail;
		private String serverClientId;

		public Builder(GoogleSignInOptions options) {
			requestEmail = options.requestEmail;
			serverClientId = options.serverClientId;
		}

		public Builder requestEmail() {
			requestEmail = true;
			return this;
		}

		/** The id is always given. */
		public Builder requestId() {
			return this;
		}

		public Builder requestIdToken(String serverClientId) {
			this.serverClientId = serverClientId;
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(requestEmail, serverClientId);
		}
	}
}
