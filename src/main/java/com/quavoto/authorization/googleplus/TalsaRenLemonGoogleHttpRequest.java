/*
 * Talks to the account server for Google sign-in. googlePlusAutoRegister logs in or registers a
 * Google account, and googlePlusBund links one to the logged-in user; both send signed form
 * parameters through TalsaRen.asyncRequest. On success each saves the account in two local account
 * tables, puts login data in static fields on TalsaRen, and posts a message to
 * TalsaRen.TalsaRenHandler. Transport failures map to codes -2, -3 and -4. asyncRequestGooglePlus
 * and postGooglePlusAuth form a separate raw POST path that runs on a new thread, reads the whole
 * response and reports a code with the text.
 */
package com.quavoto.authorization.googleplus;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.personcenter.TalsaRenPersoncenter;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.TalsaRenLemonLoginCenters;
import com.sqlite.TalsaRenDBHelper;
import com.tapjoy.Tapjoy;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenLemonGoogleHttpRequest {
	
	private final static String TAG = "TalsaRenGoogleHttpRequest";
    /**
     * Each server call sets this at its start and reads it again in its callback to save the
     * account row, so it must not change in between.
     */
    public static String googleuid = "";
    static String nick_name;
    public static TalsaRenDBHelper db;
	public static void googlePlusAutoRegister(final Context context,String uid, final String nick_name,
			final String access_token,
			final TalsaRen.ILemonLoginCenterListener googlePlusLoginListener) {
		db = TalsaRenDBHelper.getInsatnce(context);
		TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);
        Bundle parameters = new Bundle();
        // For two specific game ids the raw Google id is used. For every other game,
        // TalsaRen.googlegameid is appended: uid "123" with suffix "X" gives "123X".
        // googlePlusBund uses the same rule, so both calls store the same key.
        if (TalsaRen.GAME_ID.equals("1020018")||TalsaRen.GAME_ID.equals("1021018")) {
        	googleuid = uid;
        	Log.i(TAG, "蜀门--无gameid");
        }else{
        	googleuid = uid+TalsaRen.googlegameid;
        	Log.i(TAG, "不是蜀门--有gameid");
        }
        parameters.putString("mob_id", googleuid);
        parameters.putString("access_token", access_token);
        parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
        parameters.putString("expand_mark", "google");
        // When no UUID is set, the MAC address is sent as the device id.
        if(TalsaRen.UUID != null){
	        parameters.putString("udid", TalsaRen.UUID);
        }else{
	        parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
        }
        parameters.putString("udid2", TalsaRen.LMGooggleID);
        parameters.putString("product_id", TalsaRen.GAME_ID);
        parameters.putString("union_id", TalsaRen.UNION_ID);
        parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
        parameters.putString("game_code", TalsaRen.GAMECODE);
        parameters.putString("v", "Android2.0.4");
        // The signature is the MD5 of the mob id, game code and key joined in that order, so the
        // server must rebuild it from the same three values. Changing the mob id rule above also
        // changes the signature.
        parameters.putString("sign",TalsaRenUtil.md5(googleuid + TalsaRen.GAMECODE+TalsaRen.KEY));
        TalsaRenLogUtil.i(TAG, "ip:"+TalsaRenUtil.getLocalIpAddress(context));
        TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, parameters, "POST", new TalsaRen.IRequestListener() {
              @Override
            public void onComplete(int error_code, String error_msg, String value) {
                TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                // Only error code 0 updates local state. Every outcome, success or not, still
                // reaches the listener at the end of this callback.
                if(error_code==0){//google auto login successful				
				// Message 2, carrying the login root view, is posted only when the account table
				// is empty, which is checked before this login is saved.
				if(db.select_lemonaccount().getCount() == 0){ 
    				Message msg = new Message();
					msg.what = 2;
					msg.obj = TalsaRenLemonLoginCenters.rootView;
					TalsaRen.TalsaRenHandler.sendMessage(msg);
				}else if(db.select_lemonaccount().getCount() != 0){
					
				}
                  // The response must be JSON with user_id and sign. The sign becomes
                  // LOGIN_AUTH_TOKEN, which googlePlusBund later sends as its token.
                  try {
                      JSONObject json_data = new JSONObject(value);
                      String userid = json_data.getString("user_id");
                      String token = json_data.getString("sign");
                      TalsaRen.LOGIN_AUTH_USERID = userid;
                      TalsaRen.LOGIN_AUTH_TOKEN = token;
                      TalsaRen.LOGIN_AUTH_DATA = value;
                      //统计
          			Map<String, Object> eventValue = new HashMap<String, Object>();
          			eventValue.put("userid", userid);
          			TalsaRen.AfEvent(context, "Login_Account", eventValue);
                      TalsaRen.LemonTapjoyEvent("login");
                      Tapjoy.setUserID(userid);
                      
                      // The main table is keyed by user id: a new user inserts a row and a known
                      // one is updated. The second table gets an insert only while it is empty and
                      // an update otherwise.
                      if(db.noLemonAccountRow(userid)){
                     		db.insert_lemonaccount_pwd("googleplus",nick_name, googleuid,access_token,userid);
                       }else{
                       		db.updateLemonData("googleplus",nick_name, googleuid,access_token,userid);
                       }
                      
                      if(db.select_lemonaccountTwice().getCount() == 0){
                     		db.insert_lemonaccount_pwdTwice("googleplus",nick_name, googleuid,access_token,userid);
                     }else{
                     		db.updateLemonDataTwice("googleplus",nick_name, googleuid,access_token,userid);
                     }
                 } catch (Exception e) {
                 	TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                     e.printStackTrace();
                 }
                  }
                  googlePlusLoginListener.onComplete("googleplus",error_code, error_msg, value);
              }
              @Override
            public void onIOException(IOException e) {
            	TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
            	googlePlusLoginListener.onComplete("googleplus",-2, e.getMessage(), "");
            }
            @Override
            public void onFileNotFoundException(
            		FileNotFoundException e) {
            	TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
            	googlePlusLoginListener.onComplete("googleplus",-3, e.getMessage(), "");
            }
            @Override
            public void onMalformedURLException(
            		MalformedURLException e) {
            	TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
            	googlePlusLoginListener.onComplete("googleplus",-4, e.getMessage(), "");
            }
        });
	}
	public static void googlePlusBund(final Context context,String uid, final String nick_name,
			final String access_token,
			final TalsaRen.IPersonCenterListener personCenterListener) {
		db = TalsaRenDBHelper.getInsatnce(context);
		TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);
        Bundle parameters = new Bundle();
        // Here mob_id is the device UUID and the Google-derived id goes in third_mob_id. The
        // request is authorized by the token saved by an earlier login.
        parameters.putString("mob_id", TalsaRen.UUID);
        if (TalsaRen.GAME_ID.equals("1020018")||TalsaRen.GAME_ID.equals("1021018")) {
        	googleuid = uid;
        	Log.i(TAG, "蜀门--无gameid");
        }else{
        	googleuid = uid+TalsaRen.googlegameid;
        	Log.i(TAG, "不是蜀门--有gameid");
        }
        parameters.putString("third_mob_id", googleuid);
        parameters.putString("token", TalsaRen.LOGIN_AUTH_TOKEN);
        parameters.putString("expand_mark", "google");
        parameters.putString("product_id", TalsaRen.GAME_ID);
        parameters.putString("game_code", TalsaRen.GAMECODE);
        TalsaRen.asyncRequest(TalsaRen.bund, parameters, "POST", new TalsaRen.IRequestListener() {
              @Override
            public void onComplete(int error_code, String error_msg, String json) {
                TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                Log.i(TAG, error_code+"..."+error_msg+"..."+json);
  				// On success the person center view is closed, the account is saved the same way
  				// as at login, and message 21 is posted with type, user id and name.
  				if(error_code==0){
  					if(TalsaRenPersoncenter.rootView!=null){
					TalsaRenPersoncenter.rootView.dismiss();
  					}
  					try {
  						JSONObject json_data = new JSONObject(json);
  						String userid = json_data.getString("user_id");
  						TalsaRen.LOGIN_AUTH_USERID = userid;
  						if(db.noLemonAccountRow(userid)){
  	                 		db.insert_lemonaccount_pwd("googleplus",nick_name, googleuid,access_token,userid);
  	                   }else{
  	                   		db.updateLemonData("googleplus",nick_name, googleuid,access_token,userid);
  	                   }
  	                  
  	                  if(db.select_lemonaccountTwice().getCount() == 0){
  	                 		db.insert_lemonaccount_pwdTwice("googleplus",nick_name, googleuid,access_token,userid);
  	                 }else{
  	                 		db.updateLemonDataTwice("googleplus",nick_name, googleuid,access_token,userid);
  	                 }
  					Message msg = new Message();
  					msg.what = 21;
  					HashMap<String, Object> map = new HashMap<String, Object>();
  					map.put("type", "google");
   					map.put("userid", userid);
   					map.put("name", nick_name);
   					msg.obj = map;
  					TalsaRen.TalsaRenHandler.sendMessage(msg);
  	              } catch (JSONException e) {
  	                e.printStackTrace();
  	                }
  				} else if (error_code == 2031) {
  					Message msg = new Message();
					msg.what = 20;
					msg.obj = context;
					TalsaRen.TalsaRenHandler.sendMessage(msg);
				}
              }
              @Override
            public void onIOException(IOException e) {
            	TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
            	personCenterListener.oncomplete("googleplus",-2, e.getMessage());
            }
            @Override
            public void onFileNotFoundException(
            		FileNotFoundException e) {
            	TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
            	personCenterListener.oncomplete("googleplus",-3, e.getMessage());
            }
            @Override
            public void onMalformedURLException(
            		MalformedURLException e) {
            	TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
            	personCenterListener.oncomplete("googleplus",-4, e.getMessage());
            }
        });
	}



	 /**
     * 
     * @Description 异步请求接口
     * @param requestUrl :请求接口的url
     * @param data:提交参数
     * @param requestListener:回调监听器
     */
    public static void asyncRequestGooglePlus(final String requestUrl, final String data, final TalsaRen.IRequestUploadListener requestListener) {
            // An empty URL returns at once without calling the listener.
            if (requestUrl.equals("")) {
                    TalsaRenUtil.logd(TAG, "Async request url is empty.");
                    return;
            } else {
                    // The request runs on a plain new thread, so requestListener is called from
                    // that thread and not from the UI thread.
                    new Thread() {
                            @Override
                            public void run() {
                                    try {
                                            postGooglePlusAuth(requestUrl, data, requestListener);
                                    } catch (FileNotFoundException e) {
                                            TalsaRenUtil.logd(TAG, "onFileNotFoundException:" + e.getMessage());
                                            // Exceptions thrown before a response is read map to
                                            // the same -3, -4 and -2 codes that the other requests
                                            // use.
                                            requestListener.onComplete(-3, e.getMessage());
                                    } catch (MalformedURLException e) {
                                            TalsaRenUtil.logd(TAG, "MalformedURLException:" + e.getMessage());
                                            requestListener.onComplete(-4, e.getMessage());
                                    } catch (IOException e) {
                                            TalsaRenUtil.logd(TAG, "IOException:" + e.getMessage());
                                            requestListener.onComplete(-2, e.getMessage());
                                    }
                            }
                    }.start();
            }
    }

    /**
     * Sends data as the form body and blocks until the response is read. It calls the listener
     * itself and also returns the response text.
     */
    public static String postGooglePlusAuth(String url, String data,TalsaRen.IRequestUploadListener requestUploadListener) throws MalformedURLException, IOException {
    	TalsaRenUtil.logd(TAG, "POST URL: " + url);
    	int error_code = 0;
    	String httpResponse = "";
    		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    	
            // data is sent as it is, so it must already be form-encoded.
            byte[] entity = data.getBytes();

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // Content-Length must be the byte count, not the character count, so it is taken from
            // entity.
            conn.setRequestProperty("Content-Length", String.valueOf(entity.length));

            conn.setRequestProperty("Accept-Charset","UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.connect();
            OutputStream os = new BufferedOutputStream(conn.getOutputStream());
            os.write(entity);
            os.flush();
                try {
	                // A 200 status reads the body with code 0. Any other status reads the error
	                // stream with code -1.
	                int responseCode = conn.getResponseCode();
	                Log.e("TalsaRenGoogleHttpRequest", "response code:" + responseCode);
	                if (responseCode == HttpURLConnection.HTTP_OK) {
	        			error_code = 0;
	        			httpResponse = read(conn.getInputStream());
	                } else {
	                	error_code = -1;
	                	httpResponse = read(conn.getErrorStream());
	                }
                } catch (FileNotFoundException e) {
                	Log.i("TalsaRenGoogleHttpRequest", "FileNotFoundException connection responseMessage="+conn.getResponseMessage());
					error_code = -1;
                	httpResponse = read(conn.getErrorStream());
                } catch (IOException e) {
                	error_code = -2;
                	Log.i("TalsaRenGoogleHttpRequest", "IOException connection responseMessage="+conn.getResponseMessage());
                	httpResponse = read(conn.getErrorStream());
                }
			// An empty body with any status becomes code -3 with the text "Network error". For
			// example, a 500 with no body reports -3 rather than -1.
			if (httpResponse.equals("") || httpResponse == null) {
  			  	error_code = -3;
  			  	httpResponse = "Network error";
  		  	} 
  		TalsaRenUtil.logd(TAG, "Response:" + httpResponse);
  		requestUploadListener.onComplete(error_code, httpResponse);
  		return httpResponse;
    }
        /**
         * Lines are joined without their line breaks, so a multi-line body comes back as one line.
         * A null stream gives an empty string, which the caller turns into -3.
         */
        private static String read(InputStream in) throws IOException {
        	if(in == null)
        		return "";
            StringBuilder sb = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(in), 1024);
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                    sb.append(line);
            }
            in.close();
            return sb.toString();
    }
}
