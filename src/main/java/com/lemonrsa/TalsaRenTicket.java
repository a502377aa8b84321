package com.lemonrsa;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ticket request, {"uid": ..., "params": {...}}. Replies are signed with md5(cert + sdata + code +
 * msg); cert is the secret shared with the server, the system property talsaren.ticket.cert.
 */
public class TalsaRenTicket {

	public static String cert = System.getProperty("talsaren.ticket.cert", "");

	private String uid = "";
	private Bundle params;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setParams(Bundle params) {
		this.params = params;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			JSONObject p = new JSONObject();
			if (params != null) {
				for (String key : params.keySet()) {
					p.put(key, String.valueOf(params.get(key)));
				}
			}
			json.put("uid", uid);
			json.put("params", p);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * The text of ticket.ticket_sdata as the server signed it; "" when the reply has none.
	 */
	public static String extractTicketSdata(String response) {
		try {
			return new JSONObject(response).getJSONObject("ticket").getString("ticket_sdata");
		} catch (JSONException e) {
			return "";
		}
	}
}
