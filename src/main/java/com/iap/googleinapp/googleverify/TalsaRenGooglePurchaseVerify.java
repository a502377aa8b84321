/*
 * Sends a Google purchase's item, package name and token by POST to TalsaRen.Google_Verify, with
 * TalsaRen.GAME_ID as a path segment, and only logs the server's reply.
 */
package com.iap.googleinapp.googleverify;

import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class TalsaRenGooglePurchaseVerify {

    private static String TAG = "TalsaRenGooglePurchaseVerify";

    /**
     * item 商品ID
     * package_name 包名
     * token google返回的token信息
     */
    public static void TalsaRenGooglePurchaseVerify(String item,String package_name,String token) {
        // The method has the class's name but a void return type, so it is a static method, not a
        // constructor, and it returns before the server answers.
        Bundle postData = new Bundle();
        postData.putString("item", item);
        postData.putString("package_name", package_name);
        postData.putString("token", token);
        TalsaRen.asyncRequestWithoutTicket(TalsaRen.Google_Verify + "/"
                + TalsaRen.GAME_ID + "?", postData, "POST",
                new TalsaRen.IRequestWithoutTicketListener() {//这个请求回调是指服务器返回的回调

                    @Override
                    public void onMalformedURLException(MalformedURLException e) {

                    }

                    @Override
                    public void onIOException(IOException e) {

                    }

                    @Override
                    public void onFileNotFoundException(FileNotFoundException e) {

                    }

                    @Override
                    public void onComplete(String response) {
                        // The reply is only logged; no result reaches the caller.
                        TalsaRenLogUtil.i(TAG, response);
                    }
                });
    }

}
