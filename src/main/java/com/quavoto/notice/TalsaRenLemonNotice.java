/*
 * Asks the server for the game's notices in the current language and, if any arrive, shows them
 * together in one alert dialog. The reply either toasts the server's error message, logs a
 * transport or parse failure, or becomes one HTML string handed to the main thread.
 */
package com.quavoto.notice;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the notices from REQUEST_NOTICE_MSG (data: {"notices": [{title, content}]}) and shows
 * them in one dialog, each title as text and each content as HTML.
 */
public class TalsaRenLemonNotice {

	private static final String TAG = "TalsaRenLemonNotice";

	public static void talsaRenNotice(final Context context) {
		Bundle param = new Bundle();
		param.putString("product_id", TalsaRen.GAME_ID);
		param.putString("lang", TalsaRen.LANG);
		TalsaRen.asyncRequest(TalsaRen.REQUEST_NOTICE_MSG, param, "POST", new TalsaRen.IRequestListener() {
			@Override
			public void onComplete(int code, String message, String data) {
				// A non-zero code means the server refused; its message is shown as a toast and no
				// dialog appears.
				if (code != 0) {
					TalsaRenMyToast.showMessage(context, message);
					return;
				}
				final StringBuilder html = new StringBuilder();
				try {
					JSONArray notices = new JSONObject(data).getJSONArray("notices");
					for (int i = 0; i < notices.length(); i++) {
						JSONObject notice = notices.getJSONObject(i);
						// Titles are escaped so they show literally, while content keeps its HTML:
						// title "A&B" with content "<b>x</b>" becomes "A&amp;B<br><b>x</b><br>".
						html.append(Html.escapeHtml(notice.getString("title"))).append("<br>")
								.append(notice.getString("content")).append("<br>");
					}
				} catch (JSONException e) {
					TalsaRenLogUtil.i(TAG, e.getMessage());
					return;
				}
				// An empty notices array leaves nothing to show, so no dialog is built.
				if (html.length() == 0) {
					return;
				}
				// Posting to the main looper builds the dialog on the UI thread whichever thread
				// delivers the reply.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(context)
								.setTitle(TalsaRen.LANG.equals("ko-kr") ? "공지사항" : "Notice")
								.setMessage(Html.fromHtml(html.toString()))
								.setPositiveButton(android.R.string.ok, null)
								.show();
					}
				});
			}

			@Override
			public void onMalformedURLException(MalformedURLException ex) {
				TalsaRenLogUtil.i(TAG, ex.getMessage());
			}

			@Override
			public void onIOException(IOException ex) {
				TalsaRenLogUtil.i(TAG, ex.getMessage());
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException ex) {
				TalsaRenLogUtil.i(TAG, ex.getMessage());
			}
		});
	}
}
