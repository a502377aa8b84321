// Stand-in for Google Play Games' achievements screen: lists the achievements unlocked by the
// account and the steps made on incremental ones; with no signed-in account it ends at once with RESULT_RECONNECT_REQUIRED.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

public class StandInAchievementsActivity extends Activity {
	static final String EXTRA_UNLOCKED = "unlocked";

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
		String[] ids = getIntent().getStringArrayExtra(EXTRA_UNLOCKED);
		TextView title = new TextView(this);
		title.setText(ids == null || ids.length == 0 ? "No achievements" : "Achievements:");
		layout.addView(title);
		if (ids != null) {
			for (String id : ids) {
				TextView row = new TextView(this);
				row.setText(id);
				layout.addView(row);
			}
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
