/*
 * Replays the last saved login against the server's auto-register endpoint so a returning player
 * is signed in without a login screen. lemonLoginCenter checks connectivity, reads the rows of the
 * TalsaRenDBHelper "Twice" cursor into static fields, then branches on the stored type: guest and
 * lemon rows log in by device id, while facebook, googleplus and apple rows resend the stored
 * account and token. Each branch posts a signed Bundle through TalsaRen.asyncRequest behind a
 * progress dialog. Its callback sets TalsaRen's static LOGIN_AUTH fields, sends analytics, writes
 * the account back to both account stores and reports to the caller's listener with the branch
 * name and a result code. All state sits in static fields shared by every call, and the callbacks
 * read the person_* fields when they run, not when the request was sent.
 */
package com.quavoto;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.iap.LemonGameADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenConnectionDetector;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.sqlite.TalsaRenDBHelper;
import com.tapjoy.Tapjoy;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only static members, so every call shares one set of row and request fields; two calls
 * made before the first response returns would overwrite each other's person_* values.
 */
public class TalsaRenLemonLoginCenterTwice {
    private static final String TAG = "TalsaRenLemonLoginCenterTwice";
    /**
     * Only the guest/lemon branch assigns this shared field; the other branches declare a local
     * Bundle of the same name that hides it.
     */
    static Bundle parameters;
    static Dialog dialogs;

    /**
     * Columns of the last row read from the cursor; they are never reset, so an empty table leaves
     * the values from an earlier call in place.
     */
    static String db_type = null;
    static String db_nick = null;
    static String db_name = null;
    static String db_pwd = null;
    static String db_userid = null;
    /**
     * Copies of the db_* values that the request builders and the asynchronous callbacks read; the
     * callbacks write person_nick, person_name and person_pwd back to the database.
     */
    static String person_type;
    static String person_nick;
    static String person_name;
    static String person_pwd;

    static ImageView EditTextImage;
    //创建LemonGameDBHelper对象
    public static TalsaRenDBHelper db;
  //登录中心
    public static void lemonLoginCenter(final Context context,final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener){
        // Runs before the cursor is read, so it logs the type left over from the previous call, or
        // null on the first call.
        TalsaRenLogUtil.i(TAG,"person_type1:"+person_type);
        // When the device is offline the method only shows a toast and returns, and the listener
        // is never called.
        final TalsaRenConnectionDetector cd = new TalsaRenConnectionDetector(context);
       Boolean isConnected = cd.isConnectingToInternet();
       if(!isConnected){
           TalsaRenLogUtil.i(TAG,"当前网络不通，请检查网络");
           TalsaRenMyToast.showMessage(context,TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWrokIsError(context));
       }else {
            //获取数据库中的登录信息
           db = TalsaRenDBHelper.getInsatnce(context);
           // The row values picked up here decide which login branch runs below.
           Cursor cr=db.select_lemonaccountTwice_Cursor();
           // The inner while drains the cursor on the first outer pass, so later passes find no
           // rows to move to; with a count of zero neither loop runs.
           for(int i=0;i<cr.getCount();i++){
               if(cr==null)
                   break;

               // Each row overwrites the db_* fields, so the last row wins: with a "guest" row
               // followed by a "facebook" row, person_type ends up "facebook".
               while(cr.moveToNext()){
                   int columnIndex_type = cr.getColumnIndex("type");
                   int columnIndex_nick = cr.getColumnIndex("nick");
                   int columnIndex_name = cr.getColumnIndex("account");
                   int columnIndex_pwd = cr.getColumnIndex("pwd");
                   int columnIndex_userid = cr.getColumnIndex("user_id");
                   //获得type,nick,name,pwd,user_id
                   db_type = cr.getString(columnIndex_type);
                   db_nick = cr.getString(columnIndex_nick);
                   db_name = cr.getString(columnIndex_name);
                   db_pwd = cr.getString(columnIndex_pwd);
                   db_userid = cr.getString(columnIndex_userid);
                   // Only the type, nick, account and user id are logged; the pwd column, which
                   // holds a token, is left out.
                   Log.d(TAG,db_type);
                   Log.d(TAG,db_nick);
                   Log.d(TAG,db_name);
                   Log.d(TAG,db_userid);

               }

           }
           // The cursor is closed before any request starts, because everything the callbacks need
           // has already been copied into static fields.
           cr.close();

           person_nick=db_nick;
           person_pwd=db_pwd;
           person_name=db_name;
           person_type=db_type;
           TalsaRenLogUtil.i(TAG,"person_type2:"+person_type);
           // A null type means no usable row was found; that falls to the else at the end, which
           // stops the progress dialog and sends no request.
           if(null != person_type){
               // Any type other than the five handled below matches no branch, so no request is
               // made and the listener is not called.
               if(person_type.equals("guest")||person_type.equals("lemon")){
                   // A "lemon" row (a guest login with need_bind 0) keeps "guest" as its account,
                   // so it logs in again with the device id that the first guest login sent.
                   if(person_type.equals("lemon")){
                       person_name = TalsaRen.UUID != null ? TalsaRen.UUID : TalsaRenUtil.getLocalMacAddress(context);
                   }
                   // The request for this branch is built in the shared static field rather than
                   // in a local Bundle.
                   parameters = new Bundle();
                   parameters.putString("mob_id", person_name);
                   // The address comes from TalsaRenUtil.getLocalIpAddress on each call, not from
                   // the stored row.
                   parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
                   // The device id prefers TalsaRen.UUID and falls back to the local MAC address,
                   // the same choice made for the lemon case above.
                   if(TalsaRen.UUID != null){
                       parameters.putString("udid",TalsaRen.UUID);
                   }else{
                       parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
                   }

                   parameters.putString("udid2", TalsaRen.LMGooggleID);
                   parameters.putString("product_id",TalsaRen.GAME_ID);
                   parameters.putString("union_id", TalsaRen.UNION_ID);
                   parameters.putString("child_union_id",TalsaRen.UNION_SUB_ID);
                   parameters.putString("game_code", TalsaRen.GAMECODE);
                   // This branch sends the client version under "clientVersion", while the social
                   // branches below send it under "v".
                   parameters.putString("clientVersion", "Android2.0.4");
                   // The signature is the MD5 of mob_id, game code and key joined in that order;
                   // with mob_id "abc" and game code "g1" the hashed input is "abcg1" followed by
                   // TalsaRen.KEY.
                   parameters.putString("sign", TalsaRenUtil.md5(person_name + TalsaRen.GAMECODE + TalsaRen.KEY));
                   // Started here and stopped first thing in each of the four callbacks, so every
                   // response or exception dismisses it.
                   TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);
                   TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, parameters, "POST", new TalsaRen.IRequestListener() {

                       @Override
                       public void onComplete(int code, String message, final String data) {

                           TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                           // Code 0 is the only success value; any other code shows the server
                           // message and skips storing anything.
                           if (code == 0) {
                               LemonGameADPurchase.adLogin(context);
                                // Reports this login under the auto-register action name, which
                                // the social branches do not send.
                                TalsaRenAdstrack.get_adsTrack(context, TalsaRen.GAME_ID,TalsaRen.UNION_ID,TalsaRen.ActionNameAutoRegist);
                               //sendmessage设置浮标
                               Message floatMsg = new Message();
                               // The context travels in obj so the handler can build its UI; the
                               // what value 7 is the one every branch uses for this message.
                               floatMsg.what = 7;
                               floatMsg.obj=context;
                               TalsaRen.TalsaRenHandler.sendMessage(floatMsg);
                                try {
                                    // Parsed with TalsaRenUtil.parseJson here, while the other
                                    // branches build a JSONObject directly; a missing user_id or
                                    // sign key throws and lands in the catch below.
                                    JSONObject json = TalsaRenUtil.parseJson(data);
                               String talsaren_userid = json
                                       .getString("user_id");
                               String talsaren_token = json
                                       .getString("sign");
                               // These static fields are set before any database work, so they
                               // keep the new id and sign even if a later step throws.
                               TalsaRen.LOGIN_AUTH_USERID=talsaren_userid;
                               TalsaRen.LOGIN_AUTH_TOKEN=talsaren_token;
                               TalsaRen.LOGIN_AUTH_DATA=data;


                                    // The user id is sent as the only event property, and the same
                                    // id is then passed to Tapjoy.setUserID.
                                    Map<String, Object> props = new HashMap<String, Object>();
                                    props.put("userid", talsaren_userid);
                                    TalsaRen.AfEvent(context, "Login_Account", props);
                                    //分析统计
                                    TalsaRen.LemonTapjoyEvent("login");
                                    Tapjoy.setUserID(talsaren_userid);

                               // need_bind arrives as a string; a non-numeric value makes parseInt
                               // throw NumberFormatException, which the catch below absorbs.
                               String talsaren_need_bind=json .getString("need_bind");
                               int int_need_bind=Integer.parseInt(talsaren_need_bind);
                               // With need_bind 0 the row is saved as type "lemon" with "guest" as
                               // its account and the server's user_name as nick; any other value
                               // saves a "guest" row keyed by the device id.
                               if(int_need_bind==0){
                                   String talsaren_user_name=json .getString("user_name");
                                   // An unknown user id first tries to take over an existing
                                   // "guest" row, and only inserts a new row when there is none; a
                                   // known id is updated in place.
                                   if(db.noLemonAccountRow(talsaren_userid)){

                                       // Reusing the guest row keeps this store to a single guest
                                       // entry instead of adding one per new server user id.
                                       if(! db.noLemonAccountRowOfType("guest")){
                                           // The pwd column receives the server sign, not a
                                           // password, so the next login resends it as the stored
                                           // token.
                                           db.updateLemonDataGuest("lemon", talsaren_user_name, "guest", TalsaRen.LOGIN_AUTH_TOKEN,talsaren_userid);
                                           TalsaRenLogUtil.i(TAG,"11111111");
                                       }else
                                       {
                                           db.insert_lemonaccount_pwd("lemon", talsaren_user_name, "guest", TalsaRen.LOGIN_AUTH_TOKEN,talsaren_userid);
                                           TalsaRenLogUtil.i(TAG,"2222222");
                                       }
                                   }else if(! db.noLemonAccountRow(talsaren_userid)){
                                       TalsaRenLogUtil.i(TAG,"33333333");
                                       db.updateLemonData("lemon", talsaren_user_name, "guest", TalsaRen.LOGIN_AUTH_TOKEN,talsaren_userid);
                                   }
                                   // The row count from select_lemonaccountTwice chooses between
                                   // the insert and update calls for the Twice store: insert when
                                   // it is empty, update otherwise.
                                   int numberCount =db.select_lemonaccountTwice().getCount();//获取数据表总行数
                                   if(numberCount==0){
                                       TalsaRenLogUtil.i(TAG,"4444444");
                                       db.insert_lemonaccount_pwdTwice("lemon", talsaren_user_name, "guest", TalsaRen.LOGIN_AUTH_TOKEN,talsaren_userid);
                                   }else {
                                       TalsaRenLogUtil.i(TAG,"555555555");
                                       db.updateLemonDataTwice("lemon", talsaren_user_name, "guest", TalsaRen.LOGIN_AUTH_TOKEN,talsaren_userid);
                                   }

                               }else {
                                   // 按语言生成游客昵称
                                   StringBuilder stringBuilder = new StringBuilder();
                                   if(TalsaRen.LANG.equals("zh-cn")||TalsaRen.LANG.equals("zh-sg")){
                                       stringBuilder.append("游客").append(talsaren_userid);
                                   }else if(TalsaRen.LANG.equals("zh-tw")||TalsaRen.LANG.equals("zh-tw2")){
                                       stringBuilder.append("遊客").append(talsaren_userid);
                                   }
                                   else {
                                       stringBuilder.append("Guest").append(talsaren_userid);
                                   }
                                   if(db.noLemonAccountRow(talsaren_userid)){
                                       if(! db.noLemonAccountRowOfType("guest")){
                                           // Here the account column gets person_name, which is
                                           // the stored device id read from the row, so the next
                                           // guest login sends the same mob_id.
                                           db.updateLemonDataGuest("guest", stringBuilder.toString(), person_name, TalsaRen.LOGIN_AUTH_TOKEN,talsaren_userid);
                                       }else
                                       {
                                           db.insert_lemonaccount_pwd("guest", stringBuilder.toString(), person_name, TalsaRen.LOGIN_AUTH_TOKEN,talsaren_userid);
                                       }
                                   }else if(! db.noLemonAccountRow(talsaren_userid)){

                                       db.updateLemonData("guest", stringBuilder.toString(), person_name, TalsaRen.LOGIN_AUTH_TOKEN,talsaren_userid);
                                   }
                                   // The same empty-or-not count as in the lemon path chooses
                                   // between insert and update for the Twice store.
                                   int numberCount =db.select_lemonaccountTwice().getCount();//获取数据表总行数
                                   if(numberCount==0){

                                       db.insert_lemonaccount_pwdTwice("guest", stringBuilder.toString(), person_name, TalsaRen.LOGIN_AUTH_TOKEN,talsaren_userid);
                                   }else {
                                       db.updateLemonDataTwice("guest", stringBuilder.toString(), person_name, TalsaRen.LOGIN_AUTH_TOKEN,talsaren_userid);
                                   }
                               }



                               } catch (Exception e) {
                                   // The dialog was already stopped at the top of the callback, so
                                   // this second stop only repeats that step.
                                   TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                                   TalsaRenUtil.logd(TAG, ":Parse Json error:" + e.getMessage());
                               }


                           } else {
                               //自动注册失败提示
                               TalsaRenMyToast.showMessage(context, message);

                           }
                           // Both guest and lemon rows report "guest" as the login type, together
                           // with the raw code, message and data from the server.
                           lemonloginCenterListener.onComplete("guest",code, message, data);
                       }

                       @Override
                       public void onIOException(IOException e) {
                           TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                           // Transport failures map to fixed codes: -2 for IOException, -3 for
                           // FileNotFoundException and -4 for MalformedURLException, each with
                           // empty data.
                           lemonloginCenterListener.onComplete("guest",-2, e.getMessage(), "");
                       }

                       @Override
                       public void onFileNotFoundException(
                               FileNotFoundException e) {
                           TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                           lemonloginCenterListener.onComplete("guest",-3, e.getMessage(), "");
                       }

                       @Override
                       public void onMalformedURLException(
                               MalformedURLException e) {
                           TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                           lemonloginCenterListener.onComplete("guest",-4, e.getMessage(), "");
                       }
                   });

               }else if(person_type.equals("facebook")){
                 // Local Bundle that hides the static parameters field; mob_id is the stored
                 // account and access_token the stored pwd column.
                 Bundle   parameters = new Bundle();
                   parameters.putString("mob_id",person_name);
                   parameters.putString("access_token",person_pwd);
                   parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));

                   // expand_mark names the provider, and it matches the stored type, which is how
                   // the server tells the social logins apart.
                   parameters.putString("expand_mark", "facebook");
                   parameters.putString("udid2", TalsaRen.LMGooggleID);
                   parameters.putString("product_id", TalsaRen.GAME_ID);
                   parameters.putString("union_id", TalsaRen.UNION_ID);
                   parameters.putString("child_union_id",TalsaRen.UNION_SUB_ID);
                   parameters.putString("game_code", TalsaRen.GAMECODE);
                   parameters.putString("v", "Android2.0.4");
                   // Signed the same way as the guest branch, from mob_id, game code and key.
                   parameters.putString("sign", TalsaRenUtil.md5(person_name + TalsaRen.GAMECODE + TalsaRen.KEY));
                   TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);
                   // Posts to the same endpoint as the guest branch; only the provider fields set
                   // above make the request differ.
                   TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, parameters, "POST",
                           new TalsaRen.IRequestListener() {

                               @Override
                               public void onComplete(int code, String msg, String data) {
                                   // Logs the full response body, including the returned sign.
                                   TalsaRenLogUtil.i(TAG,"code:"+code);
                                   TalsaRenLogUtil.i(TAG,"msg:"+msg);
                                   TalsaRenLogUtil.i(TAG,"data:"+data);

                                   TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                                   // Unlike the googleplus and apple branches, this branch shows
                                   // no toast when the code is non-zero.
                                   if (code == 0) {
                                       LemonGameADPurchase.adLogin(context);
                            /*
                             * 初始化浮标
                             */
                                       Message floatMsg = new Message();
                                       floatMsg.what = 7;
                                       floatMsg.obj=context;
                                       TalsaRen.TalsaRenHandler.sendMessage(floatMsg);
                                   /*
                                    * 保存登录信息，记住登录用户
                                    */
                                       try {
                                           // A JSONException from a malformed body or a missing
                                           // key skips the rest of the block and falls to the
                                           // silent catch below.
                                           JSONObject json = new JSONObject(data);
                                           String talsaren_userid = json
                                                   .getString("user_id");
                                           String talsaren_token = json
                                                   .getString("sign");
                                           TalsaRen.LOGIN_AUTH_USERID=talsaren_userid;
                                           TalsaRen.LOGIN_AUTH_TOKEN=talsaren_token;
                                           TalsaRen.LOGIN_AUTH_DATA=data;


                                           Map<String, Object> props = new HashMap<String, Object>();
                                           props.put("userid", talsaren_userid);
                                           TalsaRen.AfEvent(context, "Login_Account", props);
                                           //分析统计
                                           TalsaRen.LemonTapjoyEvent("login");
                                           Tapjoy.setUserID(talsaren_userid);

                                           // Writes back the same type, nick, account and token
                                           // that were read from the Twice cursor, not the sign
                                           // the server just returned, so the next call takes this
                                           // branch again.
                                           if(db.noLemonAccountRow(talsaren_userid)){
                                               db.insert_lemonaccount_pwd("facebook", person_nick, person_name, person_pwd,talsaren_userid);
                                           }else {
                                               if(! db.noLemonAccountRow(talsaren_userid)){
                                                   db.updateLemonData("facebook", person_nick, person_name, person_pwd,talsaren_userid);
                                               }
                                           }
                                           // The Twice store gets an insert when empty and an
                                           // update otherwise, as in the guest branch.
                                           int numberCount =db.select_lemonaccountTwice().getCount();//获取数据表总行数
                                           if(numberCount==0){
                                               db.insert_lemonaccount_pwdTwice("facebook", person_nick, person_name, person_pwd,talsaren_userid);
                                           }else {
                                               db.updateLemonDataTwice("facebook", person_nick, person_name, person_pwd,talsaren_userid);
                                           }
                                       } catch (Exception e) {
                                           TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                                       }
                                   }
                                   // Reached after both the success and the failure path, so the
                                   // caller hears back once per response with type "facebook".
                                   lemonloginCenterListener.onComplete("facebook",code, msg, data);
                               }

                               @Override
                               public void onIOException(IOException e) {
                                   TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                                   // Same -2, -3 and -4 codes as the guest branch, tagged with
                                   // "facebook".
                                   lemonloginCenterListener.onComplete("facebook",-2, e.getMessage(), "");
                               }

                               @Override
                               public void onFileNotFoundException(
                                       FileNotFoundException e) {
                                   TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                                   lemonloginCenterListener.onComplete("facebook",-3, e.getMessage(), "");
                               }

                               @Override
                               public void onMalformedURLException(
                                       MalformedURLException e) {
                                   TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                                   lemonloginCenterListener.onComplete("facebook",-4, e.getMessage(), "");
                               }
                           });

               }else if(person_type.equals("googleplus"))
                   {
                      // Same request shape as the facebook branch; only expand_mark and the
                      // reported type read "googleplus".
                      Bundle parameters = new Bundle();
                       parameters.putString("mob_id", person_name);
                       parameters.putString("access_token", person_pwd);
                       parameters.putString("ip", TalsaRenUtil
                               .getLocalIpAddress(context));

                       parameters.putString("expand_mark", "googleplus");
                       parameters.putString("udid2", TalsaRen.LMGooggleID);
                       parameters.putString("product_id", TalsaRen.GAME_ID);
                       parameters.putString("union_id", TalsaRen.UNION_ID);
                       parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
                       parameters.putString("game_code", TalsaRen.GAMECODE);
                       parameters.putString("v", "Android2.0.4");
                       // The signature input is again account, game code and key joined in that
                       // order.
                       parameters.putString("sign", TalsaRenUtil.md5(person_name
                               + TalsaRen.GAMECODE + TalsaRen.KEY));
                       TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);
                       TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL,
                               parameters, "POST", new TalsaRen.IRequestListener() {

                                   @Override
                                   public void onComplete(int code, String msg,
                                                          String data) {
                                       TalsaRenLogUtil.i(TAG,"code:"+code);
                                       TalsaRenLogUtil.i(TAG,"msg:"+msg);
                                       TalsaRenLogUtil.i(TAG,"data:"+data);
                                       TalsaRenProgressDialogUtil.getInstance()
                                               .stopProgressDialog();
                                       // On success the stored values are written back unchanged,
                                       // so the row keeps type "googleplus" for the next call.
                                       if (code == 0) {
                                           LemonGameADPurchase.adLogin(context);
                                           Message floatMsg = new Message();
                                           floatMsg.what = 7;
                                           floatMsg.obj=context;
                                           TalsaRen.TalsaRenHandler.sendMessage(floatMsg);

                                           try {
                                               // Built directly from the response string; a missing
                                               // user_id or sign throws and goes to the catch,
                                               // which passes it to TalsaRenExceptionUtil.
                                               JSONObject json = new JSONObject(data);
                                               String talsaren_userid = json
                                                       .getString("user_id");
                                               String talsaren_token = json
                                                       .getString("sign");
                                               TalsaRen.LOGIN_AUTH_USERID=talsaren_userid;
                                               TalsaRen.LOGIN_AUTH_TOKEN=talsaren_token;
                                               TalsaRen.LOGIN_AUTH_DATA=data;


                                               Map<String, Object> props = new HashMap<String, Object>();
                                               props.put("userid", talsaren_userid);
                                               TalsaRen.AfEvent(context, "Login_Account", props);
                                               //分析统计
                                               TalsaRen.LemonTapjoyEvent("login");
                                               Tapjoy.setUserID(talsaren_userid);

                                               // An unknown user id gets a new row, and a known one
                                               // is updated with the values read from the cursor.
                                               if(db.noLemonAccountRow(talsaren_userid)){
                                                   db.insert_lemonaccount_pwd("googleplus", person_nick, person_name, person_pwd,talsaren_userid);
                                               }else {
                                                   if(! db.noLemonAccountRow(talsaren_userid)){
                                                       db.updateLemonData("googleplus", person_nick, person_name, person_pwd,talsaren_userid);
                                                   }
                                               }
                                               // Insert when the Twice store is empty, update
                                               // otherwise, matching the other branches.
                                               int numberCount =db.select_lemonaccountTwice().getCount();//获取数据表总行数
                                               if(numberCount==0){
                                                   db.insert_lemonaccount_pwdTwice("googleplus", person_nick, person_name, person_pwd,talsaren_userid);
                                               }else {
                                                   db.updateLemonDataTwice("googleplus", person_nick, person_name, person_pwd,talsaren_userid);
                                               }

                                           } catch (Exception e) {
                                               TalsaRenProgressDialogUtil.getInstance()
                                                       .stopProgressDialog();
                                                 // Unlike the facebook branch, parse and database
                                                 // failures are passed to
                                                 // TalsaRenExceptionUtil.handle rather than dropped.
                                                 TalsaRenExceptionUtil.handle(e);
                                           }
                                       } else {
                                           // A non-zero code shows the server message before the
                                           // listener is called.
                                           TalsaRenMyToast.showMessage(
                                                   context, msg);
                                       }
                                       // Called after both outcomes, with "googleplus" as the
                                       // login type.
                                       lemonloginCenterListener.onComplete("googleplus",code, msg, data);
                                   }

                                   @Override
                                   public void onIOException(IOException e) {
                                       TalsaRenProgressDialogUtil.getInstance()
                                               .stopProgressDialog();
                                       // Transport failures map to -2, -3 or -4, each with empty
                                       // data.
                                       lemonloginCenterListener.onComplete("googleplus",-2, e.getMessage(), "");
                                   }

                                   @Override
                                   public void onFileNotFoundException(
                                           FileNotFoundException e) {
                                       TalsaRenProgressDialogUtil.getInstance()
                                               .stopProgressDialog();
                                       lemonloginCenterListener.onComplete("googleplus",-3, e.getMessage(), "");
                                   }

                                   @Override
                                   public void onMalformedURLException(
                                           MalformedURLException e) {
                                       TalsaRenProgressDialogUtil.getInstance()
                                               .stopProgressDialog();
                                       lemonloginCenterListener.onComplete("googleplus",-4, e.getMessage(), "");
                                   }
                               });
                   }else if(person_type.equals("apple")){
                   // Same request and callback shape as the googleplus branch, with "apple" as
                   // expand_mark, stored type and reported type.
                   Bundle parameters = new Bundle();
                       parameters.putString("mob_id", person_name);
                       parameters.putString("access_token", person_pwd);
                       parameters.putString("ip", TalsaRenUtil
                               .getLocalIpAddress(context));

                       parameters.putString("expand_mark", "apple");
                       parameters.putString("udid2", TalsaRen.LMGooggleID);
                       parameters.putString("product_id", TalsaRen.GAME_ID);
                       parameters.putString("union_id", TalsaRen.UNION_ID);
                       parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
                       parameters.putString("game_code", TalsaRen.GAMECODE);
                       parameters.putString("v", "Android2.0.4");
                       // Signed from the stored account, game code and key, the same inputs as
                       // every other branch.
                       parameters.putString("sign", TalsaRenUtil.md5(person_name
                               + TalsaRen.GAMECODE + TalsaRen.KEY));
                       TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);
                       TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL,
                               parameters, "POST", new TalsaRen.IRequestListener() {

                                   @Override
                                   public void onComplete(int code, String msg,
                                                          String data) {
                                       TalsaRenLogUtil.i(TAG,"code:"+code);
                                       TalsaRenLogUtil.i(TAG,"msg:"+msg);
                                       TalsaRenLogUtil.i(TAG,"data:"+data);
                                       TalsaRenProgressDialogUtil.getInstance()
                                               .stopProgressDialog();
                                       if (code == 0) {
                                           LemonGameADPurchase.adLogin(context);
                                           Message floatMsg = new Message();
                                           floatMsg.what = 7;
                                           floatMsg.obj=context;
                                           TalsaRen.TalsaRenHandler.sendMessage(floatMsg);

                                           try {
                                               // A missing user_id or sign throws and is handled in
                                               // the catch below, after the LOGIN_AUTH fields have
                                               // been left unchanged.
                                               JSONObject json = new JSONObject(data);
                                               String talsaren_userid = json
                                                       .getString("user_id");
                                               String talsaren_token = json
                                                       .getString("sign");
                                               // Set before the database writes, so a failure while
                                               // saving still leaves the new id and sign in
                                               // TalsaRen.
                                               TalsaRen.LOGIN_AUTH_USERID=talsaren_userid;
                                               TalsaRen.LOGIN_AUTH_TOKEN=talsaren_token;
                                               TalsaRen.LOGIN_AUTH_DATA=data;


                                               Map<String, Object> props = new HashMap<String, Object>();
                                               props.put("userid", talsaren_userid);
                                               TalsaRen.AfEvent(context, "Login_Account", props);
                                               //分析统计
                                               TalsaRen.LemonTapjoyEvent("login");
                                               Tapjoy.setUserID(talsaren_userid);


                                               // A new user id is inserted and a known one updated,
                                               // in both cases with the nick, account and token
                                               // read at the start.
                                               if(db.noLemonAccountRow(talsaren_userid)){
                                                   db.insert_lemonaccount_pwd("apple", person_nick, person_name, person_pwd,talsaren_userid);
                                               }else {
                                                   if(! db.noLemonAccountRow(talsaren_userid)){
                                                       db.updateLemonData("apple", person_nick, person_name, person_pwd,talsaren_userid);
                                                   }
                                               }
                                               // Empty-or-not count chooses insert or update for
                                               // the Twice store.
                                               int numberCount =db.select_lemonaccountTwice().getCount();//获取数据表总行数
                                               if(numberCount==0){
                                                   db.insert_lemonaccount_pwdTwice("apple", person_nick, person_name, person_pwd,talsaren_userid);
                                               }else {
                                                   db.updateLemonDataTwice("apple", person_nick, person_name, person_pwd,talsaren_userid);
                                               }

                                           } catch (Exception e) {
                                               TalsaRenProgressDialogUtil.getInstance()
                                                       .stopProgressDialog();
                                               // Failures after the LOGIN_AUTH assignments leave
                                               // those fields set while the rows stay unsaved.
                                               TalsaRenExceptionUtil.handle(e);
                                           }
                                       } else {
                                           // Shows the server message for any non-zero code.
                                           TalsaRenMyToast.showMessage(
                                                   context, msg);
                                       }
                                       // Reports "apple" with the server's code, message and body
                                       // after both outcomes.
                                       lemonloginCenterListener.onComplete("apple",code, msg, data);
                                   }

                                   @Override
                                   public void onIOException(IOException e) {
                                       TalsaRenProgressDialogUtil.getInstance()
                                               .stopProgressDialog();
                                       // IOException reports -2, and the next two callbacks report
                                       // -3 and -4, all with empty data.
                                       lemonloginCenterListener.onComplete("apple",-2, e.getMessage(), "");
                                   }

                                   @Override
                                   public void onFileNotFoundException(
                                           FileNotFoundException e) {
                                       TalsaRenProgressDialogUtil.getInstance()
                                               .stopProgressDialog();
                                       lemonloginCenterListener.onComplete("apple",-3, e.getMessage(), "");
                                   }

                                   @Override
                                   public void onMalformedURLException(
                                           MalformedURLException e) {
                                       TalsaRenProgressDialogUtil.getInstance()
                                               .stopProgressDialog();
                                       lemonloginCenterListener.onComplete("apple",-4, e.getMessage(), "");
                                   }
                               });
               }
           }else {
               // No row supplied a type, so no request is made and the listener is not called; the
               // dialog had not been started on this path, so this only dismisses one left from an
               // earlier call.
               TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
           }


       }

    }


}
