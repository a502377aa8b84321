package com.talsaren.android;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

public class TalsaRenUtil {

	private static final String TAG = "TalsaRenUtil";

	public interface LMgetLocalGoogleAdIdListener {
		void onComplete(int code, String id);
	}

	/**
	 * Looks up the advertising id on a worker thread and always calls back: code 0 with the id,
	 * or code 1 with "" when the lookup fails (init goes on from this callback). The lookup goes
	 * through the Play services ads-identifier client when the app ships it.
	 */
	public static void getLocalGoogleAdID(final Context context, final LMgetLocalGoogleAdIdListener listener) {
		new Thread() {
			@Override
			public void run() {
				int code = 1;
				String id = "";
				try {
					Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
							.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
					id = (String) info.getClass().getMethod("getId").invoke(info);
					code = 0;
				} catch (Exception e) {
					logd(TAG, "advertising id lookup failed: " + e);
				}
				listener.onComplete(code, id == null ? "" : id);
			}
		}.start();
	}

	/**
	 * Sends the request and returns the response body ("" when empty, never null). GET puts the
	 * params in the query string, POST sends them form-encoded. extra is not used.
	 */
	public static String openUrl(String url, String method, Bundle params, String extra) throws IOException {
		if (method.equals("GET") && params != null) {
			url = url + "?" + encodeUrl(params);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			if (method.equals("POST")) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				if (params != null) {
					os.write(encodeUrl(params).getBytes(StandardCharsets.UTF_8));
				}
				os.close();
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			is.close();
			return new String(body.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}

	// k=v&k=v, URL-encoded, with no leading "?". Values are read with get(), so non-String
	// values (e.g. a double) are sent too.
	public static String encodeUrl(Bundle params) {
		StringBuilder sb = new StringBuilder();
		for (String key : params.keySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(Uri.encode(key)).append('=').append(Uri.encode(String.valueOf(params.get(key))));
		}
		return sb.toString();
	}

	// 32-char lowercase hex.
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONObject parseJson(String s) throws JSONException {
		return new JSONObject(s);
	}

	public static void logd(String tag, String msg) {
		Log.d(tag, msg);
	}

	// The first IPv4 address that is not a loopback, or "".
	public static String getLocalIpAddress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			logd(TAG, "getLocalIpAddress: " + e.getMessage());
		}
		return "";
	}

	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public static String getLocalAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static int getNavigationBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

}
