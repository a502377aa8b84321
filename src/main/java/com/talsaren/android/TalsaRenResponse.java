package com.talsaren.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain-mode server reply {"code": int, "message": String, "data": ...}. data is handed on as
 * JSON text. A reply that does not parse, or has no code, gives code -1.
 */
public class TalsaRenResponse {

	private int code = -1;
	private String message = "";
	private String data = "";

	public TalsaRenResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			code = json.getInt("code");
			message = json.optString("message");
			data = json.optString("data");
		} catch (JSONException e) {
			message = e.getMessage();
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}

}
