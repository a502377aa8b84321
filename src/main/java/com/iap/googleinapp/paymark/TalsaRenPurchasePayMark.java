/*
 * Reports one purchase to TalsaRen.PAY_MARK. The caller's payment values are merged with user,
 * game and channel fields read from TalsaRen, part of the form is logged, and the form is posted
 * asynchronously. The outcome only reaches the log.
 */
package com.iap.googleinapp.paymark;

import android.os.Bundle;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class TalsaRenPurchasePayMark {

    private static String TAG = "TalsaRenPurchasePayMark";

    /**
     * Sends one purchase record to PAY_MARK. All values are strings, and user, game and channel
     * fields come from TalsaRen static state, so login must have filled them first.
     */
    public static void talsarenPurchasePayMark(String pay_ext, String pay_amount,
                                                String pay_currency, String server_id, String item) {

        Log.d(TAG, "TalsaRenPurchasePayMark begin.");

        Bundle postData = new Bundle();

        postData.putString("uid",
                TalsaRen.LOGIN_AUTH_USERID);
        postData.putString("product_id", TalsaRen.GAME_ID);
        postData.putString("union_id",
                TalsaRen.UNION_ID);
        postData.putString("child_union_id",
                TalsaRen.UNION_SUB_ID);
        postData.putString("game_code",
                TalsaRen.GAMECODE);
        postData.putString("v", "Android2.0.4");
        // sign carries TalsaRen.LOGIN_AUTH_TOKEN as it is; no signature is computed here.
        postData.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);
        postData.putString("pay_ext", pay_ext);
        postData.putString("udid2", TalsaRen.LMGooggleID);//信息用来标识google的用户，udid2全称为google ID
        postData.putString("cid", "13");
        postData.putString("pay_amount", pay_amount);
        postData.putString("pay_currency", pay_currency);
        postData.putString("server_id", server_id);
        postData.putString("item", item);

        // Only identifying fields and server_id are logged; the token, amount, currency, item and
        // pay_ext are left out.
        Log.i(TAG, "uid:" + TalsaRen.LOGIN_AUTH_USERID);
        Log.i(TAG, "product_id:" + TalsaRen.GAME_ID);
        Log.i(TAG, "union_id:" + TalsaRen.UNION_ID);
        Log.i(TAG, "child_union_id:" + TalsaRen.UNION_SUB_ID);
        Log.i(TAG, "game_code:" + TalsaRen.GAMECODE);
        Log.i(TAG, "sdk:Android2.0.4");
        Log.i(TAG, "server_id:" + server_id);

        // This catch covers exceptions thrown while the request is being started; callback code
        // runs later and has its own try in onComplete.
        try {
            // Uses asyncRequest with IRequestListener, whose onComplete reports a numeric code,
            // unlike the verify request, which uses asyncRequestWithoutTicket and a plain response
            // string.
            TalsaRen.asyncRequest(TalsaRen.PAY_MARK, postData,
                    "POST", new TalsaRen.IRequestListener() {
                        @Override
                        public void onIOException(IOException e) {
                            // Transport errors print a stack trace and are neither retried nor
                            // reported to the caller.
                            e.printStackTrace();

                        }

                        @Override
                        public void onFileNotFoundException(FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onMalformedURLException(MalformedURLException e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete(int code, String msg, String data) {
                            try {
                                // Code 0 is logged as success and any other code as failure; msg
                                // and data are not read.
                                if (code == 0) {
                                    Log.d(TAG, "TalsaRenPurchasePayMark successful.");
                                } else {
                                    Log.d(TAG, "TalsaRenPurchasePayMark fail.");
                                }

                            } catch (Exception e) {
                                // Handled here because an exception in the callback is no longer
                                // inside the outer try.
                                TalsaRenExceptionUtil.handle(e);
                            }
                        }

                    });
        } catch (Exception e) {
            TalsaRenExceptionUtil.handle(e);
        }
    }


}
