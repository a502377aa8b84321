/*
 * Runs Google Play Games sign-in, leaderboards and achievements through static methods that share
 * static state. mLeaderboards checks Play services, starts a silent sign-in, and also launches the
 * interactive sign-in intent under RC_SIGN_IN. The host activity must pass its results to
 * onActivityResultLeaderboards, which builds mAchievementsClient from the returned account or sets
 * type to 1 on a cancelled sign-in or a reconnect request. While type is 1,
 * AchievementshowRequested restarts sign-in instead of opening achievements. The leaderboard,
 * score, increment and unlock calls first check isSignedIn and do nothing when it is false.
 */
package com.iap.googleinapp.googleverify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;

//对谷歌的排行榜项目进行操作
public class TalsaRenGoogleLeaderboards {
    /**
     * Request code for the sign-in intent launched by mLeaderboards; onActivityResultLeaderboards
     * acts on it only when the host activity forwards its result.
     */
    public static final int RC_SIGN_IN = 9001;
    /**
     * Set only in mLeaderboards and read when an RC_SIGN_IN result arrives, so it is the activity
     * that launched the last sign-in.
     */
    private static Activity signInActivity;
    /**
     * At 0, AchievementshowRequested opens achievements; at 1, it restarts sign-in instead. It is
     * set to 1 on a cancelled sign-in or a reconnect-required result, and back to 0 only on a
     * RESULT_OK sign-in.
     */
    private static int type = 0;
    /**
     * Shared by AchievementshowRequested and DirectlyAchie; filled from a successful sign-in
     * result, or in DirectlyAchie from the last signed-in account while still null.
     */
    public static AchievementsClient mAchievementsClient;
    /**
     * Request code for the leaderboard and achievement screens; the only result checked for it is
     * RESULT_RECONNECT_REQUIRED.
     */
    public static final int RC_UNUSED = 5001;
    // 用于Google play的GoogleSignClient对象
    public static GoogleSignInClient mGoogleSignInClient;
    public static final String TAG = "TanC";
    /**
     * This class only ever sets it to false and nothing here sets it back, so once Play services
     * are found unavailable, later mLeaderboards calls skip sign-in.
     */
    static boolean googleserviceFlag = true;

    public static void mLeaderboards(final Activity context) {
        TalsaRen.googletype = 2;
        signInActivity = context;

        // Any result other than SUCCESS, such as missing or outdated Play services, turns the flag
        // off.
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(signInActivity);
        if (resultCode != ConnectionResult.SUCCESS) {
            googleserviceFlag = false;
        }
        if (!googleserviceFlag) {
            TalsaRenLogUtil.i(TAG, "false");
        } else {
            TalsaRenLogUtil.i(TAG, "true");
            mGoogleSignInClient = GoogleSignIn.getClient(context,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
            // The silent sign-in outcome is only logged; the interactive sign-in intent is started
            // right after without waiting for it, and its result reaches
            // onActivityResultLeaderboards under RC_SIGN_IN.
            mGoogleSignInClient
                    .silentSignIn()

                    .addOnCompleteListener(context, new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                // The signed in account is stored in the task's result.
                                Log.d(TAG, "signInSilently(): success");
                            } else {
                                Log.d(TAG, "signInSilently(): failure", task.getException());
                            }
                        }
                    });
            // 登录界面在其中，不仅仅是登录
            context.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
        }
    }

    public static boolean isSignedIn() {
        // Checks against TalsaRen.LM_ctx, not the activity passed to the other methods.
        return GoogleSignIn.getLastSignedInAccount(TalsaRen.LM_ctx) != null;
    }

    @SuppressLint("NewApi")
    public static void onActivityResultLeaderboards(
            int requestCode,
            int resultCode,
            Intent intent
    ) {
        Log.i(TAG, requestCode + "..." + resultCode);
        //是否登录，登录才不会弹出登录界面过来
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                type = 0;
                // type is cleared before this task is checked, so a RESULT_OK whose task failed
                // still leaves type at 0 but builds no client.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                // Needs signInActivity, which is set only by mLeaderboards. A failed sign-in task has no
                // account to build the client from.
                if (task.isSuccessful()) {
                    mAchievementsClient = Games.getAchievementsClient(signInActivity, task.getResult());
                }
                try {
                    //登录成功
                    GoogleSignInAccount result = task.getResult(ApiException.class);
                } catch (ApiException apiException) {
                    String message = apiException.getMessage();
                    if (message != null && message.isEmpty()) {
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The next request to show achievements restarts sign-in.
                type = 1;
            }
        } else if (requestCode == RC_UNUSED) {
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                // 需要重新登录，下次显示成就时再次登录
                type = 1;
            }
        }
    }


    /**
     * Builds a leaderboards client from the activity's last signed-in account and starts the
     * screen for id under RC_UNUSED once its intent is ready; a failed intent task has no
     * listener, so nothing is shown.
     */
    public static void showLeaderboards(final Activity activity, String id){
        if (isSignedIn()) {
            Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                    .getLeaderboardIntent(id)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            activity.startActivityForResult(intent, RC_UNUSED);
                        }
                    });
        }
    }

    public static void showConnectLeaderboards(Activity activity, String id, long scores){
        if (isSignedIn()) {
            // Submits scores to leaderboard id without waiting for or listening to the outcome.
            Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity)).submitScore(id, scores);
        }
    }


    public static void signOut(final Context context) {
        Log.d(TAG, "signOut()");

        if (!isSignedIn()) {
            Log.w(TAG, "signOut() called, but was not signed in!");
            return;
        }

        // An account remembered from an earlier process is signed in before mLeaderboards has made
        // the client, so it is made here then.
        if (mGoogleSignInClient == null) {
            mGoogleSignInClient = GoogleSignIn.getClient(context,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        }
        // Only the completion is logged; type and mAchievementsClient keep their values after
        // sign-out.
        mGoogleSignInClient.signOut().addOnCompleteListener(
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        boolean successful = task.isSuccessful();
                        Log.d(TAG, "signOut(): " + (successful ? "success" : "failed"));
                    }
                });
    }

    public static void AchievementshowRequested(final Activity activity) {
        // mLeaderboards starts sign-in again when Play services are available; type returns to 0
        // only when that sign-in comes back RESULT_OK.
        if (type == 1) {
            mLeaderboards(activity);
            return;
        } else {
            // With no client yet the call does nothing; otherwise the screen opens under RC_UNUSED
            // once its intent is ready.
            if (mAchievementsClient != null) {
                mAchievementsClient
                        .getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {

                                activity.startActivityForResult(intent, RC_UNUSED);
                            }
                        })
                        .addOnFailureListener(
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                    }
                                }
                        );
            }
        }
    }


    public static void AchieSubmit(Activity activity, String id, int steps) {
        if (isSignedIn()) {
            // Builds a fresh achievements client on each call instead of using
            // mAchievementsClient, and increments achievement id by steps without waiting for the
            // result.
            Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity)).increment(id, steps);
        }
    }


    public static void DirectlyAchie(Activity activity, String id) {
        if (!isSignedIn()) {

        } else {
            // Signed in from an earlier session, the client is made here from that account. Any
            // exception here is ignored.
            if (mAchievementsClient == null) {
                mAchievementsClient = Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
            }
            try {
                // The unlock is sent without waiting for its outcome.
                mAchievementsClient.unlock(id);
            } catch (Exception e) {
            }
        }
    }


    public static void OnConnected(String id) {
    }


}
