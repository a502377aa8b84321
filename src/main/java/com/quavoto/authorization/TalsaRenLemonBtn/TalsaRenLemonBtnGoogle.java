/*
 * Drives Google sign-in through a Play services GoogleApiClient. googlelogin shows a spinner,
 * builds a client that asks for email, id and an id token for the configured client id, and
 * launches the sign-in activity. The host Activity must pass its result to googleonActivityResult,
 * which hands it to handleSignInResult. On success the account is signed out of the client, and
 * its id, name and token go to the server to log in or to bind, chosen by the type saved at login.
 * Context, type, spinner and client are static, so a second googlelogin call replaces those of the
 * first.
 */
package com.quavoto.authorization.TalsaRenLemonBtn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.quavoto.authorization.googleplus.TalsaRenLemonGoogleHttpRequest;

public class TalsaRenLemonBtnGoogle{
	private static final String TAG = "TalsaRenLemonBtnGoogle";
	static boolean bCreated = false;  
	/**
	 * googleonActivityResult matches this request code to pick the sign-in result out of the
	 * Activity's other results.
	 */
	private static int RC_SIGN_IN=10001;
	public static GoogleApiClient mGoogleApiClient;
	public GoogleSignInOptions gso;
	private static ProgressDialog googlemSpinner;
	LinearLayout layout;
    static Context ctx;
    private static String signInType;
	public static void googlelogin(Context context,String type) {
		TalsaRen.googletype=1;
		// Context and type are kept statically because handleSignInResult runs later from the
		// Activity result and needs both. The type is compared with "login" there.
		ctx = context;
		signInType = type;
		
		googlemSpinner = new ProgressDialog(context);
		googlemSpinner.setMessage("Loading...");
		googlemSpinner.show();
		
		Log.i("robin","google登录-->googleClientId == "+TalsaRenAdstrack.googleClientId);
		// No id token can be requested without a client id, so the flow stops here with a toast
		// and the spinner is closed.
		if(TalsaRenAdstrack.googleClientId != null){
			  GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
		                .requestEmail()
		                .requestId()
		                .requestIdToken(TalsaRenAdstrack.googleClientId)
		                .build();
		        mGoogleApiClient = new GoogleApiClient.Builder(context)
		                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
		                    @Override
		                    public void onConnectionSuspended(int i) {
		                    	Log.i("robin","google登录-->onConnectionSuspended,i=="+i);
		                    }

		                    @Override
		                    public void onConnected(Bundle bundle) {
		                    	Log.i("robin","google登录-->onConnected,bundle=="+bundle);
		                    }
		                }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
		                    @Override
		                    public void onConnectionFailed(ConnectionResult result) {
		                        GoogleApiAvailability.getInstance().getErrorDialog((Activity)ctx, ConnectionResult.SUCCESS, 0);
		                    }
		                })
		                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
		                .build();

		        signIn(context);
		}else{
			 Toast.makeText(context, "googleClientId erre",Toast.LENGTH_SHORT).show();
			 googlemSpinner.dismiss();
		}
	}

    /**
     * context must be an Activity. The result comes back through its onActivityResult with
     * RC_SIGN_IN.
     */
    private static void signIn(Context context) {
    	Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        ((Activity) context).startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    /**
     * Sign-out runs inside onConnected because the client has to be connected first, and the
     * outcome is only logged. mGoogleApiClient must already have been built by googlelogin.
     */
    public static void signOut(Context context) {
        mGoogleApiClient.connect();
        mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                if (mGoogleApiClient.isConnected()) {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(Status status) {
                                    if (status.isSuccess()) {
                                        //谷歌账号登出成功
                                        Log.i("logout","成功");
                                    } else {
                                    	//谷歌账号登出失败
                                    	Log.i("logout","失败");
                                    }
                                }
                            });

                }
            }
            @Override
            public void onConnectionSuspended(int i) {
                 Log.d("logout", "Google API Client Connection Suspended");
            }
        });
    }

    private static void handleSignInResult(GoogleSignInResult result,Context context) {
    	Log.i("robin", "handleSignInResult: isSuccess = "+result.isSuccess());
    	Log.i("robin", "handleSignInResult: toString = "+result.getStatus().toString());
    	Log.i("robin", "handleSignInResult: message = "+result.getStatus().getStatusMessage()+" code = "+result.getStatus().getStatusCode());
        if (result.isSuccess()) {
        	Log.i("robin", "成功");
            GoogleSignInAccount acct = result.getSignInAccount();
            if(acct != null){
	        	Log.i("robin", "用户名是:" + acct.getDisplayName());
	        	Log.i("robin", "用户email是:" + acct.getEmail());
	        	Log.i("robin", "用户头像是:" + acct.getPhotoUrl());
	        	Log.i("robin", "用户Id是:" + acct.getId());
	        	googlemSpinner.dismiss();
	            signOut(context);
	            // Any type other than "login" binds the Google account to the current user and
	            // reports to the person-center listener instead of the login listener. signInType
	            // must not be null here.
	            if(signInType.equals("login")) {
	        		TalsaRenLemonGoogleHttpRequest.googlePlusAutoRegister(context, acct.getId(), acct.getDisplayName(), acct.getIdToken(), TalsaRen.iLemonLoginCenterListener);
	            }else{//绑定google account
	            	TalsaRenLemonGoogleHttpRequest.googlePlusBund(context, acct.getId(), acct.getDisplayName(), acct.getIdToken(), TalsaRen.web_Person_CenterListener);
	            }
            }
        } else {
            // Every failed or cancelled sign-in ends here. The status code and message logged
            // above are the only details kept.
            googlemSpinner.dismiss();
            Toast.makeText(context, "googleClientId erre",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Called from the host Activity's lifecycle. Both methods do nothing until googlelogin has
     * created the client.
     */
    public static void onStart() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }
    public static void onStop() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
        	mGoogleApiClient.disconnect();
        }
    }

	/**
	 * Results with other request codes are ignored, so the host can pass every onActivityResult
	 * here.
	 */
	public static void googleonActivityResult(int requestCode, int resultCode, Intent data, Context context) {
		Log.i("robin", "requestCode=="+requestCode+",resultCode=="+resultCode+",data=="+data);

		if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result,context);
        }
	}
}
