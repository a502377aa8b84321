/*
 * Builds its view from resources looked up by name through TalsaRenRhelper, so the style my_dialog
 * and the layout com_funapps_useragree_tip must exist, and the layout must hold tip_title,
 * tip_message and tip_confirm.
 */
package com.quavoto.useragree;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talsaren.android.utils.TalsaRenRhelper;

/**
 * A one-button notice: a title, a message and a confirm button. When cancelable, back cancels it
 * and the listener hears onClickCancel.
 */
public class TalsaRenUserAgreesDialog extends Dialog {

	private TextView titleText;

	public interface OnTipClickListener {
		void onClickConfirm();

		void onClickCancel();
	}

	public TalsaRenUserAgreesDialog(Context context, boolean cancelable, String confirmText,
			String message, final OnTipClickListener listener) {
		super(context, TalsaRenRhelper.getStyleResIDByName(context, "my_dialog"));
		setContentView(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_useragree_tip"));
		setCancelable(cancelable);
		titleText = (TextView) findViewById(TalsaRenRhelper.getIdResIDByName(context, "tip_title"));
		((TextView) findViewById(TalsaRenRhelper.getIdResIDByName(context, "tip_message"))).setText(message);
		Button confirm = (Button) findViewById(TalsaRenRhelper.getIdResIDByName(context, "tip_confirm"));
		confirm.setText(confirmText);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss does not fire the cancel listener, so a confirm reports only
				// onClickConfirm.
				dismiss();
				listener.onClickConfirm();
			}
		});
		// Runs when the dialog is cancelled, such as by back while cancelable, and never after
		// confirm.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onClickCancel();
			}
		});
	}

	/**
	 * titleText is bound in the constructor, so the title can be set any time after construction.
	 */
	public void steTitleText(String title) {
		titleText.setText(title);
	}
}
