/*
 * Bridges a Unity game to the TalsaRen SDK. Unity calls public methods on this activity, which
 * forward to TalsaRen, often on the UI thread. Results return through callback, which wraps the
 * type, code and data in one JSON object and sends it by reflection to OnSdkMsgCallback on the
 * GameObject named by U3DModuleName. m_Instance is set in onCreate and is used by many SDK calls
 * and by mountObb and doRestart, so these need the activity to exist first. Init runs as
 * lemonInit, then a permission request, then SDkInit, then TalsaRen.init, and lifecycle,
 * permission and activity results are forwarded to the SDK.
 */
package com.talsaren.basket.lmsdk4unityplugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenLemonPermissionUtils;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.tapjoy.Tapjoy;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends UnityPlayerActivity {
	
	private static String TAG = "LMSDK-KOKR-MainActivity";
	/**
	 * Names the Unity GameObject that receives every callback. It is static, so setCallbackModule
	 * changes the target for all later messages.
	 */
	private static String U3DModuleName = "Main Camera";
	/**
	 * Null until onCreate runs, so GetInst and everything that uses m_Instance fail or return null
	 * before then.
	 */
	public static MainActivity m_Instance = null;
	
	//回调类型
	public static final String CALLBACKTYPE_OnLemonInitDone="OnLemonInitDone";
	public static final String CALLBACKTYPE_OnLemonLoginDone = "OnLemonLoginDone";
	public static final String CALLBACKTYPE_OnLogoutDone="OnLogoutDone";
	public static final String CALLBACKTYPE_OnPurchaseDone="OnPurchaseDone";
	public static final String CALLBACKTYPE_OnLemonResourceAgree="OnLemonResourceAgree";
	public static final String CALLBACKTYPE_OnPersonCenterDone="OnPersonCenterDone";

	public DontAgreeCallback dontAgreeCallBack;

	@Override
		protected void onCreate(Bundle savedInstanceState) {

			Log.i("MainActivity", "start OnCreate");
			super.onCreate(savedInstanceState);
			m_Instance = this;
			Log.i("MainActivity", "end OnCreate");

		}

	
	public static MainActivity GetInst()
	{
		return m_Instance;
	}
	
	public void setCallbackModule(String u3dModuleName)
	{
		U3DModuleName = u3dModuleName;
	}
	
	private static Class<?> UnityPlayerClass = null;
	/**
	 * Looks up UnityPlayer by name once and caches it in the static field, so later calls skip
	 * Class.forName.
	 */
	private Class<?> getUnityPlayerClass() throws ClassNotFoundException
	{
		if (UnityPlayerClass == null)
		{
			UnityPlayerClass = Class.forName ("com.unity3d.player.UnityPlayer");
		}
		
		return UnityPlayerClass;
	}
	
	/**
	 * Invokes the static UnitySendMessage(object, method, message) by reflection. The target
	 * argument to invoke is ignored for static methods. Reflection errors are only printed, so a
	 * failed send leaves Unity without the message.
	 */
	public void unity3dSendMessage(String message)
	{
		Method method = null;
		
		try {
			method = getUnityPlayerClass().getMethod("UnitySendMessage",String.class, String.class, String.class);
			Log.i("MainActivity","begin U3d send msg...");
			method.invoke(getUnityPlayerClass(),U3DModuleName, "OnSdkMsgCallback", message);
			Log.i("MainActivity","end U3d send msg...");
			
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * data may be a String or a JSONObject, and put nests a JSONObject as an object rather than a
	 * quoted string. For example, callback("OnLogoutDone", 0, "ok") sends callbackType
	 * OnLogoutDone, code 0 and data "ok". Any error is printed and nothing is sent.
	 */
	public void callback(String callbackType,int code,Object data) {
		try
		{
			JSONObject jobj = new JSONObject();
			jobj.put("callbackType", callbackType);
			jobj.put("code", code);
			jobj.put("data", data);		
			unity3dSendMessage(jobj.toString());
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saved here because SDkInit runs later inside permission callbacks. A second lemonInit before
	 * then overwrites them.
	 */
	private String lt_productId;
	private String lt_language;
	private String lt_gameName;
	public void lemonInit(String productId, String language, String gameName)
	{
		lt_productId = productId;
		lt_language =  language;
		lt_gameName = gameName;

			UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					TalsaRen.Permissionsr(m_Instance, permissions, new TalsaRen.IPermissions() {
						@Override
						public void onComplete(int code) {
							TalsaRenLogUtil.i("TalsaRen", "code: "+code);
							// Only code 0 continues to SDkInit. Any other code ends init with
							// nothing sent to Unity.
							if(code == 0)
								SDkInit();
						}
					});
				}
			});


	}

	private void SDkInit(){
		TalsaRenLogUtil.i("TalsaRen", "SDkInit");
		// The second permission step's code is only logged. TalsaRen.init runs whatever it
		// reports, and init's result reaches Unity as OnLemonInitDone with the message as data.
		TalsaRenLemonPermissionUtils.TalsaRenLemonpermissionutils(m_Instance, permissions, new TalsaRen.IPermissionUtilsListener() {
			@Override
			public void onComplete(int code, String msg) {
				TalsaRenLogUtil.i(TAG,"TalsaRenLemonpermissionutils"+msg);
				TalsaRen.init(m_Instance,lt_productId,lt_language,lt_gameName, getVersion(), new TalsaRen.IInitCallbackListener() {
					@Override
					public void onComplete(int code, String message) {
						TalsaRenLogUtil.i(TAG,message);
						callback(CALLBACKTYPE_OnLemonInitDone,code,message);
					}
				});

			}
		});
	}

	public boolean isLogin()
	{
		return TalsaRen.isLogin();
	}
	
	public void lemonLogin()
	{
		TalsaRen.lemonLoginCenter(this, new TalsaRen.ILemonLoginCenterListener() {
			@Override
			public void onComplete(String type, int code, String msg, String data) {
				// Only successful logins reach Unity. The data string is parsed, msg and type are
				// added, and the object is sent as OnLemonLoginDone. Non-zero codes and unparsable
				// data send nothing.
				if (code==0){
					TalsaRen.GoogleLeaderboards(m_Instance);
					try{
						JSONObject json=new JSONObject(data);
						json.put("msg",msg);
						json.put("type",type);
						callback(CALLBACKTYPE_OnLemonLoginDone,code,json);
					}catch(JSONException e){
						e.fillInStackTrace();
						TalsaRenLogUtil.i(TAG,e.getMessage());
					}
				}
			}
		});
	}
	
	public void lemonLogout()
	{
		TalsaRen.lemonLoginCenterLogout(this, new TalsaRen.ILogoutListener() {
            @Override
            public void onComplete(int code, String s) {
                callback(CALLBACKTYPE_OnLogoutDone,code,s);
            }
        });
	}

	/**
	 * The locale is fixed to "ko-kr".
	 */
	public void LMRecourseAgree(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				TalsaRen.LMRecourseAgree(m_Instance, "ko-kr", new TalsaRen.ILMRescourseDownAgree() {
					@Override
					public void onComplete(int code, String message) {
						// Any non-zero code kills the process and exits, so Unity only ever
						// receives OnLemonResourceAgree with code 0.
						if(code==0){
							callback(CALLBACKTYPE_OnLemonResourceAgree, code, message);
						}else{
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(1);
						}
					}
				});
			}
		});
	}

    /**
     * Shared by both purchase methods and read later on the UI thread. A second purchase call made
     * before the first runnable runs overwrites the values the first one uses.
     */
    private String payExt;
    private String product;
    private String server;
    /**
     * Google Play and Tstore purchases both report as OnPurchaseDone, so the type alone does not
     * say which store answered.
     */
    public void googlePlayV3(String pay_ext, String productId, String serverId) {
        payExt=pay_ext;
        product=productId;
        server=serverId;
        m_Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TalsaRen.googlePlayV3(m_Instance,payExt,product,server, new TalsaRen.IGoogleInAppPurchaseV3Listener() {
                    @Override
                    public void onComplete(int code, String msg) {
                        callback(CALLBACKTYPE_OnPurchaseDone,code,msg);
                    }
                });
            }
        });
    }

    public void TstorePurchase(String pay_ext, String productId, String serverId) {
        payExt = pay_ext;
        product = productId;
        server = serverId;
        m_Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // LMTstore takes product and server before payExt, unlike googlePlayV3.
                TalsaRen.LMTstore(m_Instance, product, server, payExt, new TalsaRen.ITstoreListener() {
                    @Override
                    public void onComplete(int code, String msg) {
                        callback(CALLBACKTYPE_OnPurchaseDone, code, msg);
                    }
                });

            }
        });
    }
	
	/**
	 * Uses UnityPlayer.currentActivity rather than m_Instance, and sends no result back to Unity.
	 */
	public void ShowProtocolView(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				TalsaRen.lemonNotice(UnityPlayer.currentActivity); 
			}
		});
		
	}
    
    public void PersonCenter(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Every person-center result goes to Unity as OnPersonCenterDone, with the
				// listener's type and message placed in the data object.
				TalsaRen.PersonCenter(UnityPlayer.currentActivity, new TalsaRen.IPersonCenterListener() {
					@Override
					public void oncomplete(String type,int code, String message) {
					try{
						JSONObject json = new JSONObject();
						json.put("msg",message);
						json.put("type",type);
						callback(CALLBACKTYPE_OnPersonCenterDone,code,json);
					}catch (JSONException e){
						e.fillInStackTrace();
						TalsaRenLogUtil.i(TAG,e.getMessage());
					}
					}
				});
			}
		});
	}

	/**
	 * Empty or invalid jsonStr yields an empty map, and the event is still sent.
	 */
	public void AfEvent(String eventname,String jsonStr){
		Log.i("Application",eventname);
		Map<String,Object> map = jsonStringToMap(jsonStr);
		TalsaRen.AfEvent(this, eventname, map);
	}

	/**
	 * These Tapjoy and Google forwarders run on the caller's thread, unlike the wrappers that post
	 * to the UI thread.
	 */
	public void LemonTapjoyOpenPush(){
		TalsaRen.LemonTapjoyOpenPush(this);
	}
	public void LemonTapjoyClosePush(){
		TalsaRen.LemonTapjoyClosePush(this);
	}
	public boolean LemonTapjoyPush(){
		return TalsaRen.lemonTapjoyPush(this);
	}

	public void LemonTapjoyEvent(String category){
		TalsaRenLogUtil.i(TAG,"LemonTapjoyEvent: "+ category);
		TalsaRen.LemonTapjoyEvent(category);
	}

	public void LemonRequestPlacement(String name){
		TalsaRenLogUtil.i(TAG,"LemonRequestPlacement: "+ name);
		TalsaRen.requestPlacement(this, name);
	}

	public void startNaverCafeHome() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				TalsaRen.startNaverCafeHome(UnityPlayer.currentActivity);
			}
		});
	}

	public void GoogleLeaderboards(){
		TalsaRen.GoogleLeaderboards(this);
	}
	public void GoogleShowAchievementsRequested(){
		TalsaRen.GoogleShowAchievementsRequested(this);
	}
	public void GoogleSubmitAchievements(String Achievements_id){
		TalsaRen.GoogleSubmitAchievements(this,Achievements_id);
	}
	public void TapJoySetLevel(int level){
		Log.i(TAG,"UserLevel: "+ level);
		Tapjoy.setUserLevel(level);
	}

	/**
	 * The only permission that lemonInit and SDkInit request.
	 */
	private final String[] permissions ={
	   "android.permission.WRITE_EXTERNAL_STORAGE",
	};

	@Override  
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// The SDK's handler sees the result before the superclass does.
		TalsaRenLemonPermissionUtils.onRequestPermissionss(requestCode,permissions,grantResults,m_Instance);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the superclass so the SDK handles the result last.
        TalsaRen.lemonSDKonActivityResults(requestCode, resultCode, data, m_Instance);
    }

	@Override
	protected void onStart() {
		Log.i("MainActivity","start OnStart");
		super.onStart();
		TalsaRen.lemonSDKonstart(this);
		Log.i("MainActivity","end OnStart");
	}

	@Override
	protected void onRestart() {
		Log.i("MainActivity","start OnRestart");
		super.onRestart();
		TalsaRen.lemonSDKonRestart(this);
		Log.i("MainActivity","end OnRestart");
	}

	@Override
	protected void onPause() {
		Log.i("MainActivity","start onPause");
		super.onPause();
		TalsaRen.lemonSDKonPause(this);
		Log.i("MainActivity","end onPause");
	}

	@Override
	protected void onResume() {
		Log.i("MainActivity","start onResume");
		super.onResume();
		TalsaRen.lemonSDKonResume(this);
		Log.i("MainActivity","end onResume");
	}

	@Override
	protected void onStop() {
		Log.i("MainActivity","start onStop");
		super.onStop();
		TalsaRen.lemonSDKonStop(this);
		Log.i("MainActivity","end onStop");
	}

	@Override
	protected void onDestroy() {
		Log.i("MainActivity","start onDestroy");
		super.onDestroy();
		TalsaRen.lemonSDKonDestory(this);
		Log.i("MainActivity","end onDestroy");

	}

	/**
	 * Returns the app's versionName, or an empty string if the lookup throws. It is passed to
	 * TalsaRen.init as the game version.
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(),
					0);
			version = info.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Each value is stored as a string via getString, so {"level":3} maps "level" to "3", and
	 * nested objects become their JSON text. Empty input returns an empty map without parsing.
	 */
	public static Map<String,Object> jsonStringToMap(String jsonStr){
		Map<String,Object> map = new HashMap<String,Object>();
		if(!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject jobj = (JSONObject) new JSONTokener(jsonStr).nextValue();
				Iterator<String> it = jobj.keys();
				String key;
				while (it.hasNext()) {
					key = it.next();
					map.put(key, jobj.getString(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				TalsaRenLogUtil.i(TAG, e.getMessage());
			}
		}
		return map;

	}
    //提示对话框，可跳转到应用设置界面
    public static void Dialog(Activity activity, String content){
        // Has a single button, which opens this app's system settings page.
        final Dialog settingsDialog=new AlertDialog.Builder(activity).setTitle("提示").setMessage(content).setPositiveButton("打开app应用程序信息界面", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.startSetting(activity);
            }
        }).create();
        settingsDialog.show();
    }

    //打开应用设置界面
	public static void startSetting(Context context){
        Intent intent = new Intent();
        // NEW_TASK lets the Context passed in be something other than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 9以上跳转到应用设置界面，9以下使用旧版配置界面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // From API 9 the system app-details screen opens for this package. Below that, the
            // older InstalledAppDetails activity is named directly, with the package passed as an
            // extra.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }

        context.startActivity(intent);
    }
    //挂载obb文件
    public static void mountObb(String obbFilePath) {
        // Requires m_Instance. The mount is asynchronous and has no key, and its outcome only
        // reaches the log.
        StorageManager storeMgr = (StorageManager) m_Instance.getSystemService(Context.STORAGE_SERVICE);
        // Mount the OBB and log its state changes
         storeMgr.mountObb(obbFilePath, null, new OnObbStateChangeListener() {
             @Override
             public void onObbStateChange(String path,
                     int state) {
                 if (state == OnObbStateChangeListener.MOUNTED) {
                     Log.i("MainActivity","Mount Obb Success");
                 } else {
                     Log.i("MainActivity","Mount Obb State " + state);
                 }
             }
         });
    }
    //杀死进程并定时重启
    public static void doRestart(int ntime) {
        // Delays under 200 ms are raised to 200, so doRestart(50) relaunches about 200 ms later.
        if (ntime < 200) {
            ntime = 200;
        }
        Log.d("Unity", "========restart " + ntime);

        Intent restartIntent = m_Instance.getPackageManager().getLaunchIntentForPackage( m_Instance.getPackageName() );
        // Request code 0 with FLAG_IMMUTABLE wraps the app's launch intent.
        PendingIntent intent = PendingIntent.getActivity(
                m_Instance, 0,
                restartIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager)m_Instance.getSystemService(Context.ALARM_SERVICE);
        // The RTC alarm fires ntime ms ahead on the wall clock. The activity is finished and the
        // process killed right after, so only the alarm brings the app back.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + ntime, intent);
        m_Instance.finish();

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public interface DontAgreeCallback {
        void onComplete();
    }

}
