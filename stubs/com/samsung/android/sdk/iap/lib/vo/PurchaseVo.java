// Stand-in for the Samsung IAP SDK's PurchaseVo: the record of one payment.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVo {

    private final String itemId;
    private final String passThroughParam;
    private final Double itemPrice;
    private final String currencyCode;
    private final String purchaseId;

    public PurchaseVo(String itemId, String passThroughParam, Double itemPrice, String currencyCode,
            String purchaseId) {
        this.itemId = itemId;
        this.passThroughParam = passThroughParam;
        this.itemPrice = itemPrice;
        this.currencyCode = currencyCode;
        this.purchaseId = purchaseId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }

    public Double getItemPrice() {
        return itemPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getJsonString() {
        try {
            return new JSONObject()
                    .put("itemId", itemId)
                    .put("passThroughParam", passThroughParam)
                    .put("itemPrice", itemPrice)
                    .put("currencyCode", currencyCode)
                    .put("purchaseId", purchaseId)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

}
