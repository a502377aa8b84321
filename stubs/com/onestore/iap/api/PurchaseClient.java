// Stand-in for the ONE store IAP SDK's PurchaseClient: a store service that connects, supports
// billing and lists the products asked for, but sells nothing. No purchase is left unconsumed. The
// purchase flow starts the stand-in purchase screen for a result, which the host activity hands
// back through handlePurchaseData; the screen ends cancelled by the user. Only a test may set
// testPaid, which makes the screen succeed with a purchase built from the product id and payload it
// was given; that purchase stays unconsumed in this client until consumed. The stand-in holds no
// signing key, so the signature is empty. Answers come on the main looper, as the callers show UI
// from them.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PurchaseClient {

    /** Set only by tests: makes the purchase screen succeed. */
    public static boolean testPaid;

    private static final int RESULT_ITEM_NOT_OWNED = 2;

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener {
        void onSuccess();

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface QueryPurchaseListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface QueryProductsListener {
        void onSuccess(List<ProductDetail> productDetails);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface PurchaseFlowListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ConsumeListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, List<PurchaseData>> unconsumed = new HashMap<>();
    private PurchaseFlowListener flowListener;

    public PurchaseClient(Context context, String environment) {
    }

    public void connect(final ServiceConnectionListener listener) {
        main.post(listener::onConnected);
    }

    public void terminate() {
    }

    public void isBillingSupportedAsync(int apiVersion, final BillingSupportedListener listener) {
        main.post(listener::onSuccess);
    }

    public void queryPurchasesAsync(int apiVersion, final String productType, final QueryPurchaseListener listener) {
        final List<PurchaseData> list = new ArrayList<>(purchasesOf(productType));
        main.post(() -> listener.onSuccess(list, productType));
    }

    public void queryProductsAsync(int apiVersion, List<String> productIds, String productType,
            final QueryProductsListener listener) {
        final List<ProductDetail> details = new ArrayList<>();
        for (String id : productIds) {
            details.add(new ProductDetail(id, productType));
        }
        main.post(() -> listener.onSuccess(details));
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
            String productName, String productType, String developerPayload, String gameUserId,
            boolean promotionApplicable, final PurchaseFlowListener listener) {
        flowListener = listener;
        activity.startActivityForResult(new Intent(activity, StandInPurchaseActivity.class)
                .putExtra(StandInPurchaseActivity.EXTRA_PRODUCT_ID, productId)
                .putExtra(StandInPurchaseActivity.EXTRA_PRODUCT_TYPE, productType)
                .putExtra(StandInPurchaseActivity.EXTRA_PAYLOAD, developerPayload), requestCode);
    }

    public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
        for (List<PurchaseData> list : unconsumed.values()) {
            for (Iterator<PurchaseData> it = list.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseId().equals(purchaseData.getPurchaseId())) {
                    it.remove();
                    main.post(() -> listener.onSuccess(purchaseData));
                    return;
                }
            }
        }
        main.post(() -> listener.onError(new IapResult(RESULT_ITEM_NOT_OWNED, "Item not owned")));
    }

    // The purchase screen's RESULT_OK data: the purchase it made, handed to the purchase flow's listener.
    public boolean handlePurchaseData(Intent data) {
        final PurchaseFlowListener listener = flowListener;
        if (listener == null || data == null || data.getStringExtra(StandInPurchaseActivity.EXTRA_PURCHASE_ID) == null) {
            return false;
        }
        flowListener = null;
        final PurchaseData purchase = new PurchaseData(data.getStringExtra(StandInPurchaseActivity.EXTRA_ORDER_ID),
                data.getStringExtra(StandInPurchaseActivity.EXTRA_PACKAGE),
                data.getStringExtra(StandInPurchaseActivity.EXTRA_PRODUCT_ID),
                data.getLongExtra(StandInPurchaseActivity.EXTRA_TIME, 0),
                data.getStringExtra(StandInPurchaseActivity.EXTRA_PURCHASE_ID),
                data.getStringExtra(StandInPurchaseActivity.EXTRA_PAYLOAD), "");
        purchasesOf(data.getStringExtra(StandInPurchaseActivity.EXTRA_PRODUCT_TYPE)).add(purchase);
        main.post(() -> listener.onSuccess(purchase));
        return true;
    }

    // There is no store client here to update or install.
    public static void launchUpdateOrInstallFlow(Activity activity) {
    }

    private List<PurchaseData> purchasesOf(String productType) {
        return unconsumed.computeIfAbsent(productType, type -> new ArrayList<>());
    }

}
