// Stand-in for Google Play services' sign-in screen: the user enters an account id, name and
// e-mail address; the activity result carries them (the e-mail and an ID token "id.email" only
// when the sign-in asked for them). Back or "Cancel" ends it with RESULT_CANCELED.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class StandInSignInActivity extends Activity {
	static final String EXTRA_REQUEST_EMAIL = "requestEmail";
	static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
	static final String EXTRA_ID = "id";
	static final String EXTRA_NAME = "name";
	static final String EXTRA_EMAIL = "email";
	static final String EXTRA_ID_TOKEN = "idToken";

	private LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText id = field("Account id");
		final EditText name = field("Name");
		final EditText email = field("E-mail");
		Button signIn = new Button(this);
		signIn.setText("Sign in");
		layout.addView(signIn);
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		layout.addView(cancel);
		setContentView(layout);

		signIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String accountId = id.getText().toString().trim();
				if (accountId.isEmpty()) {
					id.setError("Required");
					return;
				}
				String mail = email.getText().toString().trim();
				Intent data = new Intent()
						.putExtra(EXTRA_ID, accountId)
						.putExtra(EXTRA_NAME, name.getText().toString().trim());
				if (getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
					data.putExtra(EXTRA_EMAIL, mail);
				}
				if (getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID) != null) {
					// The ID token is just the account id and the e-mail joined by a dot. Google
					// issues a signed token instead. Here the e-mail goes in even when it was not
					// requested, and an empty one gives "id.".
					data.putExtra(EXTRA_ID_TOKEN, accountId + "." + mail);
				}
				setResult(RESULT_OK, data);
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private EditText field(String hint) {
		EditText field = new EditText(this);
		field.setHint(hint);
		field.setSingleLine(true);
		layout.addView(field);
		return field;
	}
}
