// Stand-in for Google Play services' GoogleSignInAccount: the account entered in the stand-in
// sign-in screen (it has no photo).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
	private final String id;
	private final String displayName;
	private final String email;
	private final String idToken;

	GoogleSignInAccount(String id, String displayName, String email, String idToken) {
		this.id = id;
		this.displayName = displayName;
		this.email = email;
		this.idToken = idToken;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	/** Null unless the sign-in asked for it. */
	public String getEmail() {
		return email;
	}

	/** Null unless the sign-in asked for it. */
	public String getIdToken() {
		return idToken;
	}

	public Uri getPhotoUrl() {
		return null;
	}
}
