// Stand-in for Google Play Billing's BillingClient: connect, buy one product, list the bought
// and not yet consumed purchases, consume. It takes no payment: every purchase ends with
// USER_CANCELED, unless a test has set testPaid. Bought, unconsumed purchases are kept for this
// process; a product that has one cannot be bought again until it is consumed. Listeners are
// called on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
	/** Set by tests alone: while true, a purchase is paid (OK with a Purchase) instead of cancelled. */
	public static boolean testPaid;

	public static final class BillingResponseCode {
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int DEVELOPER_ERROR = 5;
		public static final int ITEM_ALREADY_OWNED = 7;
		public static final int ITEM_NOT_OWNED = 8;

		private BillingResponseCode() {
		}
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		private Builder() {
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		/** Nothing to do: the stand-in has no pending purchases. */
		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	/** Purchase token to a purchase that was bought and not consumed yet. */
	private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();

	private final Handler main = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener listener;
	private volatile boolean connected;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		connected = true;
		main.post(new Runnable() {
			@Override
			public void run() {
				stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
			}
		});
	}

	public void endConnection() {
		connected = false;
	}

	/** The outcome reaches the PurchasesUpdatedListener; the result returned only says whether the flow started. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!connected) {
			return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
		}
		if (params.productId == null || params.productId.isEmpty()) {
			return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "No product id");
		}
		final String productId = params.productId;
		final String packageName = activity.getPackageName();
		main.post(new Runnable() {
			@Override
			public void run() {
				Purchase bought = null;
				int code;
				synchronized (OWNED) {
					code = BillingResponseCode.USER_CANCELED;
					for (Purchase owned : OWNED.values()) {
						if (owned.getProductId().equals(productId)) {
							code = BillingResponseCode.ITEM_ALREADY_OWNED;
						}
					}
					if (code == BillingResponseCode.USER_CANCELED && testPaid) {
						code = BillingResponseCode.OK;
						bought = new Purchase("GPA." + UUID.randomUUID(), packageName, productId,
								UUID.randomUUID().toString());
						OWNED.put(bought.getPurchaseToken(), bought);
					}
				}
				listener.onPurchasesUpdated(new BillingResult(code, code == BillingResponseCode.USER_CANCELED
						? "The stand-in takes no payment" : ""), bought == null ? null : Collections.singletonList(bought));
			}
		});
		return new BillingResult(BillingResponseCode.OK, "");
	}

	/** The purchases that were bought and not consumed yet. */
	public void queryPurchasesAsync(final PurchasesResponseListener responseListener) {
		final int code = connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
		final List<Purchase> purchases = new ArrayList<>();
		if (connected) {
			synchronized (OWNED) {
				purchases.addAll(OWNED.values());
			}
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				responseListener.onQueryPurchasesResponse(new BillingResult(code, ""), purchases);
			}
		});
	}

	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
		int result = BillingResponseCode.SERVICE_DISCONNECTED;
		if (connected) {
			synchronized (OWNED) {
				result = OWNED.remove(params.purchaseToken) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
			}
		}
		final int code = result;
		main.post(new Runnable() {
			@Override
			public void run() {
				responseListener.onConsumeResponse(new BillingResult(code, ""), params.purchaseToken);
			}
		});
	}
}
