// Stand-in for Google Play Billing's Purchase: one bought product, with its order id, token and
// package; originalJson holds these as JSON text. The stand-in signs nothing: the signature is "".
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Purchase {
	private final String orderId;
	private final String packageName;
	private final String productId;
	private final String purchaseToken;
	private final String originalJson;

	Purchase(String orderId, String packageName, String productId, String purchaseToken) {
		this.orderId = orderId;
		this.packageName = packageName;
		this.productId = productId;
		this.purchaseToken = purchaseToken;
		Map<String, Object> json = new HashMap<>();
		json.put("orderId", orderId);
		json.put("packageName", packageName);
		json.put("productId", productId);
		json.put("purchaseTime", System.currentTimeMillis());
		json.put("purchaseToken", purchaseToken);
		originalJson = new JSONObject(json).toString();
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getProductId() {
		return productId;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return "";
	}
}
