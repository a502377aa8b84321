/*
 * Reports a consumed ONE store purchase to the store callback URL as a POST, adding device and
 * login details from TalsaRen, and maps the server's reply to the tstore listener. Code 0 reports
 * success and records an ad-tracking purchase in KRW; code 110 passes the server's code and
 * message through and records the purchase in the returned currency; any other code reports
 * failure.
 */
package com.iap.tstore;

import android.content.Context;
import android.os.Bundle;

import com.iap.LemonGameADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class TalsaRenTstoreFinish {
    private static String TAG = TalsaRenTstoreFinish.class.getSimpleName();

    /**
     * Called by the consume listener with the purchase id as tId, the order id as txid and the
     * signature as receipt. It returns at once, and the outcome arrives through the request
     * callbacks.
     */
    public static void LMTsotreFinsh(final Context context,String packageName,String appId,String tId,String item,String serverId,String pay_ext,String txid,String receipt){
        Bundle params = new Bundle();
        params.putString("appid",appId);
        params.putString("tId",tId);
        params.putString("item",item);
        params.putString("product_id", TalsaRen.GAME_ID);
        params.putString("server_id", serverId);
        params.putString("pay_ext", pay_ext);
        params.putString("orderId", txid);
        params.putString("signdata", receipt);
        params.putString("packageName", packageName);
        // When TalsaRen.UUID is null, the udid falls back to the device's MAC address.
        if(TalsaRen.UUID!=null){
            params.putString("udid", TalsaRen.UUID);
        }else{
            params.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
        }
        params.putString("udid2",TalsaRen.LMGooggleID);
        params.putString("user_id", TalsaRen.LOGIN_AUTH_USERID);
        params.putString("token", TalsaRen.LOGIN_AUTH_TOKEN);
        params.putString("union_id", TalsaRen.UNION_ID);
        params.putString("child_union_id", TalsaRen.UNION_SUB_ID);
        params.putString("game_code", TalsaRen.GAMECODE);
        // The client version and the cid are constants sent unchanged with every request.
        params.putString("v","Android2.0.4");
        params.putString("cid","28");
        // Transport errors close the progress dialog and report a failed purchase to tstoreListenter.
        TalsaRen.asyncRequestWithoutTicket(TalsaRen.Tstore_CALLBACK_URL, params, "POST", new TalsaRen.IRequestWithoutTicketListener() {
            @Override
            public void onIOException(IOException e) {
                TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                TalsaRen.tstoreListenter.onComplete(1,"支付失败");
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e) {
                TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                TalsaRen.tstoreListenter.onComplete(1,"支付失败");
            }

            @Override
            public void onMalformedURLException(MalformedURLException e) {
                TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                TalsaRen.tstoreListenter.onComplete(1,"支付失败");
            }
            @Override
            public void onComplete(String response) {
                // The progress dialog is closed first, so it is hidden whatever the reply
                // contains.
                TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                TalsaRenLogUtil.i(TAG, "Tstore.resp:"+response);
                try {
                    // The reply must be JSON with an integer code and a string message; if a field
                    // is missing, the exception is caught below and printed, and the listener is
                    // not called.
                    if (response != null) {
                        JSONObject json = new JSONObject(response);
                        int code = json.getInt("code");
                        String msg = json.getString("message");
                        // A reply such as {"code":0,"data":{"pay_amount":...,"pay_currency":...}}
                        // gives the listener code 0 with its success text, and adPurchase receives
                        // "KRW" whatever pay_currency holds.
                        if(code==0){
                            JSONObject jsonss=json.getJSONObject("data");
                            String payamount=jsonss.getString("pay_amount");
                            String currency=jsonss.getString("pay_currency");
                            TalsaRen.tstoreListenter.onComplete(0,"支付成功");
                            LemonGameADPurchase.adPurchase(context,item,"KRW",payamount,0,"onestore");
                        }else if(code==110){
                            JSONObject jsonss=json.getJSONObject("data");
                            String payamount=jsonss.getString("pay_amount");
                            String currency=jsonss.getString("pay_currency");
                            TalsaRen.tstoreListenter.onComplete(code,msg);
                            LemonGameADPurchase.adPurchase(context,item,currency,payamount,0,"onestore");
                        }else{
                            TalsaRen.tstoreListenter.onComplete(1,"支付失败");
                        }
                        TalsaRenLogUtil.i(TAG, "Tstore.code:"+code);
                    }
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }

        });
    }
}
