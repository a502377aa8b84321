// Stand-in for the Naver PLUG SDK's cafe home: a plain screen that names the cafe home it stands for.
package com.naver.plug.cafe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class CafeHome extends Activity {

	public static void start(Context context) {
		Intent intent = new Intent(context, CafeHome.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Naver cafe home");
		setContentView(text);
	}
}
