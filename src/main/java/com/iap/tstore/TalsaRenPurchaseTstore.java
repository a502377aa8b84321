/*
 * Runs a ONE store in-app purchase for one product as a chain of asynchronous callbacks. Every
 * step reads the product id, server id, pay_ext and context that LMTstore stores in static fields.
 * A connection leads to a billing-support check and then a query of IN_APP purchases. An empty
 * result triggers a product query and a purchase flow; a non-empty one sends each verified
 * purchase to consumption, and a successful consume hands the purchase to TalsaRenTstoreFinish.
 * The host activity must forward results to onActivityResults so the purchase flow can complete,
 * and call onDestroy to release the client; every error callback logs and closes the loading
 * indicator.
 */
package com.iap.tstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.iap.googleinapp.paymark.TalsaRenPurchasePayMark;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.dialog.LTLemonLoading;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one purchase at a time in static fields, so a second LMTstore call overwrites the product,
 * server and pay_ext that later callbacks read. The flow runs: connect, check billing support,
 * query unconsumed purchases, then either consume those or launch a new purchase, consume it, and
 * report it through TalsaRenTstoreFinish.
 */
public class TalsaRenPurchaseTstore {

    /**
     * Built anew by each LMTstore call and read by every later callback, by onActivityResults and
     * by onDestroy, so they all act on the most recent client.
     */
    private static PurchaseClient mPurchaseClient;
    /**
     * Context of the latest call; it is cast to Activity to launch the purchase flow or the update
     * flow, so those paths need an Activity here.
     */
    private static Context contexts;
    /**
     * Requested product id; the product query and the purchase launch read it, and a successful
     * consume resets it to "".
     */
    private static String itemid;
    /**
     * The server id and the pay_ext below are never given to the store; they are only forwarded to
     * the finish request after a consume succeeds.
     */
    private static String serverIds;
    private static String pay_exts;

    /**
     * Version passed to every PurchaseClient call in this class.
     */
    private static final int IAP_API_VERSION = 5;

    private static String TAG = "TalsaRenPurchaseTstore";

    /**
     * Replaces the static purchase state and TalsaRen's listener, then starts the chain by
     * connecting a new PurchaseClient; the result reaches the listener only through
     * TalsaRenTstoreFinish. A null or empty productId returns before the loading indicator or the
     * connection, but by then the fields and the listener have already been overwritten.
     */
    public static void LMTstore(final Context context,final String productId,final String serverId, final String pay_ext, TalsaRen.ITstoreListener TstoreListener) {
        contexts = context;
        itemid=productId;
        serverIds=serverId;
        pay_exts=pay_ext;
        TalsaRen.googletype=3;
        TalsaRen.tstoreListenter=TstoreListener;
        if (itemid == null || itemid.equals("")) {
            return;
        }
        //计费加载
        LTLemonLoading.show_Loading(context, "Loading...", false);
        //统计充值点击事件
        TalsaRenPurchasePayMark.talsarenPurchasePayMark(pay_ext,"","KER",serverId,productId);
        // Built before the client exists; its callbacks use mPurchaseClient, which is assigned
        // below before connect is called, so the field is set by the time onConnected runs.
        PurchaseClient.ServiceConnectionListener mServiceConnectionListener = new PurchaseClient.ServiceConnectionListener() {
            @Override
            public void onConnected() {
                Log.d(TAG, "Service connected");
                PurchaseClient.BillingSupportedListener mBillingSupportedListener = new PurchaseClient.BillingSupportedListener() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "isBillingSupportedAsync onSuccess");
                        // Only IN_APP is queried; the later product query, purchase launch and
                        // type check also use IN_APP.
                        loadPurchase(IapEnum.ProductType.IN_APP);
                    }

                    @Override
                    public void onError(IapResult result) {
                        Log.e(TAG, "isBillingSupportedAsync onError, " + result.toString());
                        LTLemonLoading.stop_Loading();
                    }

                    @Override
                    public void onErrorRemoteException() {
                        Log.e(TAG, "isBillingSupportedAsync onError, 无法连接ONE store服务");
                        LTLemonLoading.stop_Loading();
                    }

                    @Override
                    public void onErrorSecurityException() {
                        Log.e(TAG, "isBillingSupportedAsync onError, 应用状态异常下请求支付");
                        LTLemonLoading.stop_Loading();
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        Log.e(TAG, "isBillingSupportedAsync onError, 需要更新ONE store客户端");
                        // The update or install flow needs an Activity, so the context passed to
                        // LMTstore must be one on this path.
                        PurchaseClient.launchUpdateOrInstallFlow((Activity) context);
                        LTLemonLoading.stop_Loading();
                    }
                };
                mPurchaseClient.isBillingSupportedAsync(IAP_API_VERSION, mBillingSupportedListener);
            }

            @Override
            public void onDisconnected() {
                Log.d(TAG, "Service disconnected");
                LTLemonLoading.stop_Loading();
            }

            @Override
            public void onErrorNeedUpdateException() {
                Log.e(TAG, "connect onError, 원스토어 서비스앱의 업데이트가 필요합니다");
                LTLemonLoading.stop_Loading();
                PurchaseClient.launchUpdateOrInstallFlow((Activity) context);
            }
        };

        mPurchaseClient = new PurchaseClient(context, TalsaRenAdstrack.Tstore_Pay_Environment);
        mPurchaseClient.connect(mServiceConnectionListener);
    }

    /**
     * Asks the client for unconsumed purchases of the given type; the answer arrives in
     * mQueryPurchaseListener. Returns without a call if no client exists yet.
     */
    private static void loadPurchase(IapEnum.ProductType productType) {
        Log.i(TAG, "loadPurchase() :: productType - " + productType.getType());

        if (mPurchaseClient == null) {
            Log.d(TAG, "PurchaseClient is not initialized");
            return;
        }

        mPurchaseClient.queryPurchasesAsync(IAP_API_VERSION, productType.getType(), mQueryPurchaseListener);
    }

    // 구매 완료하지 않은 아이템 체크 ( IN_APP )
    static PurchaseClient.QueryPurchaseListener mQueryPurchaseListener = new PurchaseClient.QueryPurchaseListener() {
        @Override
        public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
            Log.d(TAG, "queryPurchasesAsync onSuccess, " + purchaseDataList.toString());
            // 소비되지 않은 구매 내역이 없으면 새 구매를 시도하고, 있으면 먼저 소비한다
            if(purchaseDataList==null || purchaseDataList.size() == 0){
                // Queries details for the single requested id; its success callback does not read
                // the details, it only goes on to launch the purchase.
                PurchaseClient.QueryProductsListener mQueryProductsListener = new PurchaseClient.QueryProductsListener() {
                    @Override
                    public void onSuccess(List<ProductDetail> productDetails) {
                        // 보유하지 않은 아이템 구매 요청
                        PurchaseClient.PurchaseFlowListener mPurchaseFlowListener = new PurchaseClient.PurchaseFlowListener() {
                            @Override
                            public void onSuccess(PurchaseData purchaseData) {
                                Log.d(TAG, "launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());

                                boolean bVerifyPurchase = AppSecurity.verifyPurchase(purchaseData.getPurchaseData(), purchaseData.getSignature());
                                Log.d(TAG, "onSuccess() :: verifyPurchase " + bVerifyPurchase);

                                // 구매 Item 소비
                                if (bVerifyPurchase) {
                                    consumeItem(purchaseData);
                                }
                            }

                            @Override
                            public void onError(IapResult result) {
                                Log.e(TAG, "launchPurchaseFlowAsync onError, " + result.toString());
                                LTLemonLoading.stop_Loading();
                            }

                            @Override
                            public void onErrorRemoteException() {
                                Log.e(TAG, "launchPurchaseFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
                                LTLemonLoading.stop_Loading();
                            }

                            @Override
                            public void onErrorSecurityException() {
                                Log.e(TAG, "launchPurchaseFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
                                LTLemonLoading.stop_Loading();
                            }

                            @Override
                            public void onErrorNeedUpdateException() {
                                Log.e(TAG, "launchPurchaseFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
                                LTLemonLoading.stop_Loading();
                            }

                        };
                        // itemid is static, so it is read again here: a consume that finished in
                        // the meantime sets it to "", and then no purchase is launched.
                        if(itemid.equals("")||itemid==null){
                            LTLemonLoading.stop_Loading();
                            return;
                        }
                        // Request code 1000 must match the case in onActivityResults, which passes
                        // the returned Intent to handlePurchaseData so that this flow listener
                        // fires. AppSecurity generates a new payload for each launch.
                        mPurchaseClient.launchPurchaseFlowAsync(IAP_API_VERSION, (Activity)contexts,
                                1000, itemid, "", IapEnum.ProductType.IN_APP.getType(),
                                AppSecurity.generatePayload(), "", false, mPurchaseFlowListener);
                    }

                    @Override
                    public void onErrorRemoteException() {
                        Log.e(TAG, "queryProductsAsync onError, 无法连接ONE store服务 ");
                        LTLemonLoading.stop_Loading();
                    }

                    @Override
                    public void onErrorSecurityException() {
                        Log.e(TAG, "queryProductsAsync onError, 应用状态异常下请求支付 ");
                        LTLemonLoading.stop_Loading();
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        Log.e(TAG, "queryProductsAsync onError, 需要更新ONE store客户端");
                        PurchaseClient.launchUpdateOrInstallFlow((Activity) contexts);
                        LTLemonLoading.stop_Loading();
                    }

                    @Override
                    public void onError(IapResult result) {
                        Log.e(TAG, "queryProductsAsync onError, " + result.toString());
                        LTLemonLoading.stop_Loading();
                    }
                };
                // The anonymous ArrayList subclass holds only itemid, read at the moment of the
                // call.
                mPurchaseClient.queryProductsAsync(IAP_API_VERSION,new ArrayList<String>(){{add(itemid);}}, IapEnum.ProductType.IN_APP.getType(), mQueryProductsListener);
            } else {
                // A non-empty list is consumed only when the reported type equals IN_APP, ignoring
                // case; for any other type nothing further happens.
                if (IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(productType)) {
                    onLoadPurchaseInApp(purchaseDataList);
                }
            }
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(TAG, "queryPurchasesAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            LTLemonLoading.stop_Loading();
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(TAG, "queryPurchasesAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            LTLemonLoading.stop_Loading();
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(TAG, "queryPurchasesAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            LTLemonLoading.stop_Loading();
            PurchaseClient.launchUpdateOrInstallFlow((Activity) contexts);
        }

        @Override
        public void onError(IapResult result) {
            Log.e(TAG, "queryPurchasesAsync onError, " + result.toString());
            LTLemonLoading.stop_Loading();
        }
    };

    /**
     * InApp 구매 아이템 검증 후 소비
     */
    private static void onLoadPurchaseInApp(List<PurchaseData> purchaseDataList) {
        Log.i(TAG, "onLoadPurchaseInApp() :: purchaseDataList - " + purchaseDataList.toString());

        for (PurchaseData purchaseData : purchaseDataList) {
            boolean bVerifyPurchase = AppSecurity.verifyPurchase(purchaseData.getPurchaseData(), purchaseData.getSignature());
            if (bVerifyPurchase) {
                consumeItem(purchaseData);
            }
        }
    }

    /**
     * Hands the purchase to consumeAsync, whose result goes to mConsumeListener; does nothing if
     * no client exists.
     */
    private static void consumeItem(PurchaseData purchaseData) {
        Log.e(TAG, "consumeItem() :: getProductId - " + purchaseData.getProductId() + " getPurchaseId -" + purchaseData.getPurchaseId());

        if (mPurchaseClient == null) {
            Log.d(TAG, "PurchaseClient is not initialized");
            return;
        }
        mPurchaseClient.consumeAsync(IAP_API_VERSION, purchaseData, mConsumeListener);
    }

    // 구매Item 소비
    static PurchaseClient.ConsumeListener mConsumeListener = new PurchaseClient.ConsumeListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            Log.d(TAG, "consumeAsync onSuccess, " + purchaseData.toString());
            // Emptying itemid stops a product query that is still pending from launching another
            // purchase.
            itemid="";
            TalsaRenTstoreFinish.LMTsotreFinsh(contexts,purchaseData.getPackageName(),TalsaRenAdstrack.TstoreAppId,purchaseData.getPurchaseId(),
                    purchaseData.getProductId(),serverIds,pay_exts,purchaseData.getOrderId(),purchaseData.getSignature());
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(TAG, "consumeAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            LTLemonLoading.stop_Loading();
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(TAG, "consumeAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            LTLemonLoading.stop_Loading();
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(TAG, "consumeAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            LTLemonLoading.stop_Loading();
            PurchaseClient.launchUpdateOrInstallFlow((Activity) contexts);
        }

        @Override
        public void onError(IapResult result) {
            Log.e(TAG, "consumeAsync onError, " + result.toString());
            LTLemonLoading.stop_Loading();
        }
    };

    /**
     * 처리 결과
     *
     * @param requestCode 요청코드
     * @param resultCode 응답코드
     * @param data 응답데이터
     */
    public static void onActivityResults(int requestCode, int resultCode, Intent data){
        Log.e(TAG, "onActivityResult resultCode " + resultCode);
        LTLemonLoading.stop_Loading();
        switch (requestCode) {
            case 1000:// 구매 요청 응답
                if (resultCode == Activity.RESULT_OK) {
                    if (!mPurchaseClient.handlePurchaseData(data)) {
                        Log.e(TAG, "onActivityResult handlePurchaseData false ");
                    }
                } else {// RESULT_CANCEL
                    Log.e(TAG, "onActivityResult user canceled");
                }
                break;
        }
    }

    /**
     * 서비스 연결 해제
     */
    public static void onDestroy() {
        if (mPurchaseClient == null) {
            Log.d(TAG, "PurchaseClient is not initialized");
        } else {
            mPurchaseClient.terminate();
        }
    }


}
