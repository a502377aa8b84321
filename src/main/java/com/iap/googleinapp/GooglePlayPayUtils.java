package com.iap.googleinapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.util.List;

/**
 * Runs one Google Play Billing purchase and consumes it. The billing listeners run on the main
 * thread, and so does every call of the GooglePayListener:
 * 2 the purchase starts; 0 paid and consumed; 101 billing unavailable; 102 the owned purchases
 * could not be read; 103 the purchase screen did not start; 105 cancelled by the user;
 * 104 the purchase failed; 106 paid but not consumed (it is finished on the next purchase).
 */
public class GooglePlayPayUtils {
	private static final String TAG = "GooglePlayPayUtils";

	public static String itemids;
	public static String pay_currency;
	public static String pay_amounts;
	public static String payexts;
	public static String serverids;
	public static String packagename;
	public static String OrderId;
	public static String token;
	/** 1 when the purchase finished is an earlier one that was paid and not consumed. */
	public static int Consume;

	private static BillingClient client;

	public interface GooglePayListener {
		void onComplete(int code, String msg);
	}

	public static void googlepay(final Activity activity, String uid, final String itemid, final String pay_ext,
			final String serverId, final GooglePayListener listener) {
		final SharedPreferences sp = activity.getSharedPreferences("GooglePayUtils", Context.MODE_PRIVATE);
		itemids = itemid;
		payexts = pay_ext;
		serverids = serverId;
		// The billing client gives no price, so amount and currency stay empty.
		pay_amounts = "";
		pay_currency = "";
		packagename = activity.getPackageName();
		OrderId = null;
		token = null;
		Consume = 0;
		client = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
				if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					for (Purchase purchase : purchases) {
						consume(purchase, 0, listener);
					}
				} else {
					client.endConnection();
					listener.onComplete(result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED
							? 105 : 104, result.getDebugMessage());
				}
			}
		}).enablePendingPurchases().build();
		client.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult result) {
				if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					client.endConnection();
					listener.onComplete(101, result.getDebugMessage());
					return;
				}
				client.queryPurchasesAsync(new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult result, List<Purchase> owned) {
						if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							client.endConnection();
							listener.onComplete(102, result.getDebugMessage());
						} else if (!owned.isEmpty()) {
							// An earlier purchase was paid and not consumed: finish it first, with
							// the pay_ext and server id it was bought with.
							payexts = sp.getString("pay_ext", pay_ext);
							serverids = sp.getString("serverId", serverId);
							consume(owned.get(0), 1, listener);
						} else {
							sp.edit().putString("pay_ext", pay_ext).putString("serverId", serverId)
									.putString("itemid", itemid).commit();
							listener.onComplete(2, "start");
							BillingResult launch = client.launchBillingFlow(activity,
									BillingFlowParams.newBuilder().setProductId(itemid).build());
							if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
								client.endConnection();
								listener.onComplete(103, launch.getDebugMessage());
							}
						}
					}
				});
			}

			@Override
			public void onBillingServiceDisconnected() {
				TalsaRenLogUtil.i(TAG, "billing service disconnected");
			}
		});
	}

	private static void consume(final Purchase purchase, final int consume, final GooglePayListener listener) {
		client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
				new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(BillingResult result, String purchaseToken) {
						itemids = purchase.getProductId();
						packagename = purchase.getPackageName();
						OrderId = purchase.getOrderId();
						token = purchaseToken;
						Consume = consume;
						client.endConnection();
						if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							listener.onComplete(0, "ok");
						} else {
							listener.onComplete(106, result.getDebugMessage());
						}
					}
				});
	}
}
