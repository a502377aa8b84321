// Stand-in for Google Play Billing's BillingFlowParams: the product id to buy.
package com.android.billingclient.api;

public class BillingFlowParams {
	final String productId;

	private BillingFlowParams(String productId) {
		this.productId = productId;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private String productId;

		private Builder() {
		}

		public Builder setProductId(String productId) {
			this.productId = productId;
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams(productId);
		}
	}
}
