// Stand-in for the Samsung IAP SDK's IapHelper: a Galaxy Store that sells nothing. Owned lists are
// empty and every payment ends cancelled. Only a test may set testPaid, which makes a payment succeed
// with a purchase built from the item id and pass-through it was given; that purchase is owned until
// it is consumed. Answers come on the main looper, as the callers show UI from them.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public class IapHelper {

    /** Set only by tests: makes startPayment succeed. */
    public static boolean testPaid;

    private static final int ERROR_NONE = 0;
    private static final int ERROR_PAYMENT_CANCELED = 1;
    private static final int ERROR_ITEM_NOT_OWNED = 2;

    private static IapHelper instance;

    private final ArrayList<OwnedProductVo> owned = new ArrayList<>();

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    // Test and production mode answer alike here: neither charges anything.
    public void setOperationMode(HelperDefine.OperationMode mode) {
    }

    // Every item here is consumable, so any product type lists all owned items.
    public void getOwnedList(String productType, final OnGetOwnedListListener listener) {
        final ArrayList<OwnedProductVo> list = new ArrayList<>(owned);
        post(() -> listener.onGetOwnedProducts(new ErrorVo(ERROR_NONE, ""), list));
    }

    public void consumePurchasedItems(String purchaseId, final OnConsumePurchasedItemsListener listener) {
        final ArrayList<ConsumeVo> consumed = new ArrayList<>();
        for (Iterator<OwnedProductVo> it = owned.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseId().equals(purchaseId)) {
                it.remove();
                consumed.add(new ConsumeVo(purchaseId));
            }
        }
        final ErrorVo error = consumed.isEmpty()
                ? new ErrorVo(ERROR_ITEM_NOT_OWNED, "Item is not owned.")
                : new ErrorVo(ERROR_NONE, "");
        post(() -> listener.onConsumePurchasedItems(error, consumed));
    }

    public void startPayment(String itemId, String passThroughParam, boolean showSuccessDialog,
            final OnPaymentListener listener) {
        if (!testPaid) {
            post(() -> listener.onPayment(new ErrorVo(ERROR_PAYMENT_CANCELED, "Payment is canceled."), null));
            return;
        }
        // There is no product catalogue here, so the price is 0 and the currency unknown.
        final PurchaseVo purchase = new PurchaseVo(itemId, passThroughParam, 0.0, "",
                UUID.randomUUID().toString());
        owned.add(new OwnedProductVo(purchase));
        post(() -> listener.onPayment(new ErrorVo(ERROR_NONE, ""), purchase));
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

}
