// Stand-in for the ONE store IAP SDK's ProductDetail: one product a query asked for.
package com.onestore.iap.api;

public class ProductDetail {

    private final String productId;
    private final String type;

    public ProductDetail(String productId, String type) {
        this.productId = productId;
        this.type = type;
    }

    @Override
    public String toString() {
        return "ProductDetail{productId=" + productId + ", type=" + type + "}";
    }

}
