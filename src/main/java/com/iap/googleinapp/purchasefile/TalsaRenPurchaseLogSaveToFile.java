/*
 * Formats purchase records as single JSON lines, appends them to a file the caller passes in, and
 * posts a file's whole content to a server. A caller gets the shared instance through getInsatnce,
 * names the day's file with createFileName, builds a record with readStrFromGooglePlayConsume and
 * appends it with saveToFile. getInfoFromFile and sendFile read the same file back through read.
 * Failures never reach the caller: they go to TalsaRenExceptionUtil.handle and end as false, "" or
 * nothing.
 */
package com.iap.googleinapp.purchasefile;

import android.content.Context;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Writes purchase records into one file a day, named "<date>_<package>.log", and uploads it to
 * TalsaRen.PURCHASE_LOG_FILE.
 */
public class TalsaRenPurchaseLogSaveToFile {

	private static final String TAG = "TalsaRenPurchaseLogSaveToFile";
	private static TalsaRenPurchaseLogSaveToFile insatance = null;

	/**
	 * Made lazily on the first call and synchronized, so concurrent first calls share one
	 * instance; the context is not kept.
	 */
	public synchronized static TalsaRenPurchaseLogSaveToFile getInsatnce(Context context) {
		if (insatance == null) {
			insatance = new TalsaRenPurchaseLogSaveToFile();
		}
		return insatance;
	}

	public String checkTodayDate() {
		// Locale.US keeps the eight digits ASCII whatever the device locale. The date follows the
		// default time zone, so the name changes at local midnight.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	public String createFileName(Context context) {
		return checkTodayDate() + "_" + context.getPackageName() + ".log";
	}

	/**
	 * One record: a line of JSON with the time and the purchase's values.
	 */
	public String readStrFromGooglePlayConsume(Context context, String pay_ext, String pay_amount, String pay_currency,
			String server_id, String item, String package_name, String orderId, String token) {
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		record.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		record.put("pay_ext", pay_ext);
		record.put("pay_amount", pay_amount);
		record.put("pay_currency", pay_currency);
		record.put("server_id", server_id);
		record.put("item", item);
		record.put("package_name", package_name);
		record.put("orderId", orderId);
		record.put("token", token);
		// The trailing newline puts each appended record on its own line, so a day's file holds
		// one JSON object per line.
		return new JSONObject(record).toString() + "\n";
	}

	/**
	 * Appends the text to the file.
	 */
	public boolean saveToFile(Context context, String str, File file) {
		try {
			// The true flag opens the file in append mode, so records add up instead of replacing
			// it; a missing file is created.
			OutputStream out = new FileOutputStream(file, true);
			try {
				out.write(str.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
			return false;
		}
	}

	public String getInfoFromFile(Context context, File file) {
		try {
			return new String(read(file), "UTF-8");
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
			return "";
		}
	}

	/**
	 * POSTs the file's content to TalsaRen.PURCHASE_LOG_FILE; blocks, so it runs off the main thread.
	 */
	public void sendFile(Context context, File file) {
		try {
			byte[] body = read(file);
			HttpURLConnection conn = (HttpURLConnection) new URL(TalsaRen.PURCHASE_LOG_FILE).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// getResponseCode waits for the server's reply; the code is only logged.
			TalsaRenLogUtil.i(TAG, "sendFile " + file.getName() + ": " + conn.getResponseCode());
			conn.disconnect();
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
	}

	private static byte[] read(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
