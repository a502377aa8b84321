// Stand-in for the Samsung IAP SDK's OwnedProductVo: an item bought and not yet consumed.
package com.samsung.android.sdk.iap.lib.vo;

public class OwnedProductVo {

    private final PurchaseVo purchase;

    public OwnedProductVo(PurchaseVo purchase) {
        this.purchase = purchase;
    }

    // Every item the stand-in sells is consumable.
    public Boolean getIsConsumable() {
        return true;
    }

    public String getItemId() {
        return purchase.getItemId();
    }

    public String getPassThroughParam() {
        return purchase.getPassThroughParam();
    }

    public Double getItemPrice() {
        return purchase.getItemPrice();
    }

    public String getCurrencyCode() {
        return purchase.getCurrencyCode();
    }

    public String getPurchaseId() {
        return purchase.getPurchaseId();
    }

    @Override
    public String toString() {
        return purchase.getJsonString();
    }

}
