// Stand-in for the ONE store purchase screen: a store that sells nothing ends at once cancelled by
// the user (RESULT_CANCELED). Only while a test has set PurchaseClient.testPaid does it end with
// RESULT_OK and a new purchase of the product asked for (ids made here, no signature).
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class StandInPurchaseActivity extends Activity {
    static final String EXTRA_PRODUCT_ID = "productId";
    static final String EXTRA_PRODUCT_TYPE = "productType";
    static final String EXTRA_PAYLOAD = "developerPayload";
    static final String EXTRA_ORDER_ID = "orderId";
    static final String EXTRA_PURCHASE_ID = "purchaseId";
    static final String EXTRA_PACKAGE = "packageName";
    static final String EXTRA_TIME = "purchaseTime";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PurchaseClient.testPaid) {
            setResult(RESULT_OK, new Intent(getIntent())
                    .putExtra(EXTRA_ORDER_ID, UUID.randomUUID().toString())
                    .putExtra(EXTRA_PURCHASE_ID, UUID.randomUUID().toString())
                    .putExtra(EXTRA_PACKAGE, getPackageName())
                    .putExtra(EXTRA_TIME, System.currentTimeMillis()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
