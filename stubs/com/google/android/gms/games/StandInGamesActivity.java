// Stand-in for Google Play Games' achievements and leaderboard screens: a title and the rows it is
// given (achievements unlocked and steps made, or scores best first); with no signed-in account it
// ends at once with RESULT_RECONNECT_REQUIRED.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

public class StandInGamesActivity extends Activity {
	static final String EXTRA_TITLE = "title";
	static final String EXTRA_ROWS = "rows";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (GoogleSignIn.getLastSignedInAccount(this) == null) {
			setResult(GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED);
			finish();
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra(EXTRA_TITLE));
		layout.addView(title);
		for (String row : getIntent().getStringArrayExtra(EXTRA_ROWS)) {
			TextView text = new TextView(this);
			text.setText(row);
			layout.addView(text);
		}
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(close);
		setContentView(layout);
	}
}
