/*
 * Runs a user agreement flow that does its work only when TalsaRen.LANG is "ko-kr".
 * talsaRenUserAgreeNotice stores the Activity, builds and sizes the agreement dialog on the UI
 * thread, and fetches agreement texts from TalsaRen.UserAgree. The response decides whether to
 * report the open event at once or to post message 2, which shows the dialog. Adapter rows carry
 * checkboxes that swap the close and no buttons, and tapping a row's text opens a web-view detail
 * dialog through message 4. Dialogs, views and fetched texts live in static fields shared by all
 * steps.
 */
package com.quavoto.useragree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.util.UtiUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description  用户协议
 */
public class TalsaRenUserAgrees
{
	
	private static String	TAG	= TalsaRenUserAgrees.class.getSimpleName();
	static Toast toast;
	/**
	 * Set by talsaRenUserAgreeNotice and later cast to Activity by message 2, so that method must
	 * run before the handler gets message 2 and must be given an Activity.
	 */
	private static Context	mContext;
	static boolean flag1=true;
	static boolean flag2=true;
	static TextView com_funapps_texts;
	static Button com_funapps_buttonyes;
	static Button com_funapps_buttonno;
	static Button com_funapps_close_buttonno;
	static Button com_funapps_btnshut;
	static ImageView btn_close;
	/**
	 * Filled only by the agreement response; a row tap reads contentA1 or contentA2 from it, so
	 * the response must have arrived before a row's text is tapped.
	 */
	public  static  HashMap<String, String> map;
	static TextView textContext;
	static TextView textTime;
	/**
	 * Keys are row positions; only true is ever stored, because unchecking removes the key, so a
	 * non-null entry means that row is checked.
	 */
	static Map<Integer,Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	
	static ListView listview;
	static TextView base_header_main_tv;
	
	static HashMap<String, String> mapok = new HashMap<String,String>();
	static HashMap<String, String> mapno = new HashMap<String,String>();
	static List<String> list =new ArrayList<String>();
	 //下面为选择是否同意 dialog
    static Dialog dialogusUserAgree;
    static  View layout;
    //滚动条
    static ScrollView linear1_scrol;
    static TextView linear1_text_title;
    static WebView linear1_webview;
    
    static Dialog dialoglinear;
    static TextView text_title;
    /**
     * Rebuilt on every getView call, so the close button always shows the notice built for the
     * most recently bound row.
     */
    private static TalsaRenUserAgreesDialog mUserAgreesDialog;
    static Dialog dialogUserAgree;
	/*
	 * 2   dialogUserAgree.show();
	 * 3   dialogUserAgree.dismiss(); 并上报打开事件
	 * 4   dialoglinear.show();
	 * */
	
	static Handler handler = new Handler(Looper.getMainLooper())
	{
		// Runs on the main thread because the handler is bound to the main looper, which lets the
		// network callback and click listeners show or dismiss dialogs safely from any thread.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
				{
					case 2:
						if (TalsaRen.LANG.equals("ko-kr")) {
							dialogUserAgree.show();
							//设置
							WindowManager windowManager = ((Activity) mContext).getWindowManager();
							Display display = windowManager.getDefaultDisplay();
							WindowManager.LayoutParams lp = dialogUserAgree.getWindow().getAttributes();
							// Runs after show() so these values replace the 80% size set by
							// lemonSetNoticeViewWidthHeight; with a reported width of 1920 and a
							// navigation bar of 126 the window becomes 2046 wide, covering the bar
							// area.
							lp.width  = (display.getWidth()+TalsaRenUtil.getNavigationBarHeight(mContext));//设置宽度
							lp.height = display.getHeight();//设置高度
							dialogUserAgree.getWindow().setAttributes(lp);
						}
						break;
					case 3:
			
						if (TalsaRen.LANG.equals("ko-kr")) {
							dialogUserAgree.dismiss();
						}
				
						// The open event is reported here for every language, while the dismiss
						// above only happens for "ko-kr", matching where the dialog was shown.
						TalsaRen. eventindex=2;
						TalsaRenAdstrack.initGet_adsTrack(TalsaRen. LM_ctx,
								TalsaRen.GAME_ID, TalsaRen.UNION_ID,
								TalsaRen.ActionNameOpen, TalsaRen.icallbackListener);
				
				    break;
					// Sent by a row tap after the detail dialog's content and button listeners are
					// set, so showing happens only once setup is done.
					case 4:
						dialoglinear.show();
					break;
				}
		}
	};
	  /**
	   * Consumes only the first back key event (repeat count 0) and lets every other key through,
	   * so a dialog using it ignores a single back press.
	   */
	  static DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

  		 //如果点击了返回键  则不做反应
  		 
  		public boolean onKey(DialogInterface dialog, int keyCode,
  				KeyEvent event) {
  		      if(keyCode == KeyEvent.KEYCODE_BACK  &&
  		    		   event.getRepeatCount() == 0){
  		        return true;    //屏蔽返回键
  		      }
  			return false;
  		}
  	};
	    /**
	     * Builds the Korean agreement dialog once per Activity and reuses it on later calls. Views
	     * and texts are bound again on every call.
	     */
	    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
		private static void lemonInitUserAgreeNoticeView(final Context context) {
			// Clears checkbox state because the dialog's content view is set again below, so rows
			// start unchecked and the buttons must match.
			isCheckMap.clear();
			if (TalsaRen.LANG.equals("ko-kr")) {
				// A dialog's context wraps the context it was created with, so comparing the base
				// context detects a new Activity and rebuilds the dialog for it.
				if(dialogUserAgree==null||((ContextWrapper) dialogUserAgree.getContext()).getBaseContext()!=context){
		  		 dialogUserAgree=new Dialog(context,  TalsaRenRhelper.getStyleResIDByName(context,"my_dialog"));
		    	}	dialogUserAgree.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		  		// Hides the system bars again whenever they appear; KitKat and later use the
		  		// sticky immersive flag, older versions fall back to low-profile mode.
		  		dialogUserAgree.getWindow().getDecorView()
		  		.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
		  			@Override
		  			public void onSystemUiVisibilityChange(int visibility) {
		  				// 系统栏状态变化时重新隐藏导航栏和状态栏
		  				    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		  				            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		  				            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		  				            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		  				            | View.SYSTEM_UI_FLAG_FULLSCREEN;
		  				    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
		  				        uiOptions|=View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		  				    }else{
		  				        uiOptions|=View.SYSTEM_UI_FLAG_LOW_PROFILE;
		  				    }
		  				    dialogUserAgree.getWindow().getDecorView().setSystemUiVisibility(uiOptions);

		  			} 
		  		});
		  		Window window = dialogUserAgree.getWindow(); //得到对话框
		  		window.getDecorView().setPadding(0, 0, 0, 0);
		  		window.setGravity(Gravity.CENTER| Gravity.CENTER); //设置对话框位置
		  		android.view.WindowManager.LayoutParams wl = window.getAttributes(); //获得窗口属性
		  		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		  		wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
		  		window.setAttributes(wl);
		   // Not cancelable, so only the yes or no button, via message 3, closes the dialog.
		   dialogUserAgree.setCancelable(false);
		   // Setting the content view again on each call replaces the old views, which is why
		   // every field below is looked up and every listener attached again.
		   dialogUserAgree.setContentView(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_useragress"));
		       listview=(ListView)dialogUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_listview"));
		 base_header_main_tv=(TextView)dialogUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context, "base_header_main_tv"));
		    com_funapps_texts=(TextView)dialogUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_texts"));
		    com_funapps_buttonyes=(Button)dialogUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_buttonyes"));
		    com_funapps_buttonno=(Button)dialogUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_buttonno"));
		    com_funapps_close_buttonno=(Button)dialogUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_close_buttonno"));
		    com_funapps_texts.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_funapps_texts"));
	        com_funapps_buttonyes.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_funapps_buttonyes"));
		   // The three row titles come from the header strings 1, 2 and 4, in row order 0 to 2.
		   String[] listtext = {context.getString(context.getResources().getIdentifier("ko_kr_base_header_text1", "string", context.getPackageName())),
		   		context.getString(context.getResources().getIdentifier("ko_kr_base_header_text2", "string", context.getPackageName())),context.getString(context.getResources().getIdentifier("ko_kr_base_header_text4", "string", context.getPackageName()))};
		   // Every row gets the same hidden text; getView later blanks it for row 2.
		   String[] textlist={context.getString(context.getResources().getIdentifier("ko_kr_com_funapps_hidetext", "string", context.getPackageName())),
		   		context.getString(context.getResources().getIdentifier("ko_kr_com_funapps_hidetext", "string", context.getPackageName())),context.getString(context.getResources().getIdentifier("ko_kr_com_funapps_hidetext", "string", context.getPackageName()))};
			TalsaRenAdapter adapter = new TalsaRenAdapter(context, listtext,textlist);
			listview.setAdapter(adapter);
			
					// Yes and no both post message 3, so both have the same effect: dismiss and
					// report the open event.
					com_funapps_buttonyes.setOnClickListener(new View.OnClickListener()
					{


						public void onClick(View v)
						{
							Message msg = new Message();
							msg.what = 3;
							handler.sendMessage(msg);

				        
						}
					});
					com_funapps_buttonno.setOnClickListener(new View.OnClickListener()
					{
						//여기에 click event 설정
						public void onClick(View v)
						{
							Message msg = new Message();
							msg.what = 3;
							handler.sendMessage(msg);

						}

					});
			}
	    }
	 /**
	  * Must be given an Activity, since the UI runnable and later message 2 cast the context to
	  * one.
	  */
	 public static void talsaRenUserAgreeNotice(final Context context) 
	    {
	    	mContext=context;
	    flag1=false;
		flag2=false;
		// The dialog is built and then sized inside one runnable, so lemonSetNoticeViewWidthHeight
		// always finds dialogUserAgree already created.
		if (context != null) {
			        ((Activity) context).runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	lemonInitUserAgreeNoticeView(context);
		            	lemonSetNoticeViewWidthHeight(context);
		            }
		        });
		    }
		// Without an agreement URL no request is sent, so the dialog is built but never shown and
		// the open event is not reported.
		if (!TextUtils.isEmpty(TalsaRen.UserAgree)) {
			Bundle param = new Bundle();
			param.putString("gameId", TalsaRen.GAME_ID);
			param.putString("lang", TalsaRen.LANG);
			// The three error callbacks do nothing, so a failed request neither shows the dialog
			// nor reports the open event.
			TalsaRen.asyncRequestWithoutTicket(TalsaRen.UserAgree, param, "GET", new TalsaRen.IRequestWithoutTicketListener() {
				@Override
				public void onMalformedURLException(MalformedURLException ex) {

				}
				@Override
				public void onIOException(IOException ex) {

				}
				@Override
				public void onFileNotFoundException(FileNotFoundException ex) {
				}
				@Override
				public void onComplete(String response) {
					TalsaRenLogUtil.i(TAG, response);
					if (TalsaRen.LANG.equals("ko-kr")) {
						try {
							JSONObject json = new JSONObject(response);
							// Both a1 and a2 must be present; if either is null or missing nothing
							// is stored, shown or reported.
							if(!(json.isNull("a1"))&&!(json.isNull("a2"))){
								String a1 = json.getString("a1");
								String a2 = json.getString("a2");
								// a1 and a2 arrive as strings and are parsed again; a missing
								// title, content or modify_time throws JSONException, which is
								// caught below.
								JSONObject jsonObjectA1 = TalsaRenUtil.parseJson(a1);
								String titleA1 =jsonObjectA1.getString("title");
								String contentA1 =jsonObjectA1.getString("content");
								int modify_time =jsonObjectA1.getInt("modify_time");
								UtiUtils.putString(context, "contentA1", contentA1);
								TalsaRenLogUtil.i(TAG, "a1.title:"+titleA1);
								TalsaRenLogUtil.i(TAG, "a1.content:"+contentA1);
								TalsaRenLogUtil.i(TAG, "a1.modify_time:"+modify_time);
								JSONObject jsonObjectA2 = TalsaRenUtil.parseJson(a2);
								String titleA2 = jsonObjectA2.getString("title");
								String contentA2 =jsonObjectA2.getString("content");
								int modify_time2 =jsonObjectA2.getInt("modify_time");
								UtiUtils.putInt(context, "modify_timea2", modify_time2);
								UtiUtils.putString(context, "contentA2", contentA2);
								TalsaRenLogUtil.i(TAG, "a2.title:"+titleA2);
								TalsaRenLogUtil.i(TAG, "a2.content:"+contentA2);
								TalsaRenLogUtil.i(TAG, "a2.modify_time:"+modify_time2);
								map= new HashMap<String, String>();
								map.put("titleA1", titleA1);
								map.put("contentA1", contentA1);
								map.put("titleA2", titleA2);
								map.put("contentA2", contentA2);
								// A stored value of 0 is treated as never stored, so the first run
								// always goes to the branch that saves the times and shows the
								// dialog.
								if((UtiUtils.getInt(mContext,"modify_timea1")!=0)&&(UtiUtils.getInt(mContext,"modify_timeb2")!=0)){
								// If the saved times are 5 and 7 and the server sends 5 and 7, the
								// texts are unchanged and the open event is reported without a
								// dialog; if it sends 5 and 8, the else branch saves 5 and 8 and
								// shows the dialog.
								if((UtiUtils.getInt(mContext,"modify_timea1")==modify_time)&&(UtiUtils.getInt(mContext,"modify_timeb2")==modify_time2)){
									TalsaRenLogUtil.i(TAG, "modify_timea:11111");
									TalsaRenAdstrack.initGet_adsTrack(TalsaRen. LM_ctx,
											TalsaRen.GAME_ID, TalsaRen.UNION_ID,
											TalsaRen.ActionNameOpen, TalsaRen.icallbackListener);
								}else {
									TalsaRenLogUtil.i(TAG, "modify_timea:22222");
									// Removes the old keys from the TrineaAndroidCommon
									// preferences file before writing the new values through
									// UtiUtils.
									SharedPreferences sp = context.getSharedPreferences("TrineaAndroidCommon", Context.MODE_PRIVATE);
									SharedPreferences. Editor editor = sp.edit();
									editor.remove("modify_timea1");
									editor.commit();
									
									SharedPreferences sps = context.getSharedPreferences("TrineaAndroidCommon", Context.MODE_PRIVATE);
									SharedPreferences. Editor editors = sps.edit();
									editors.remove("modify_timeb2");
									editors.commit();
									
									// Saving the new times here means the next launch with the
									// same server times skips the dialog and reports the open
									// event at once.
									UtiUtils.putInt(context, "modify_timea1", modify_time);
									UtiUtils.putInt(context, "modify_timeb2", modify_time2);
									//发过去
									Message msg = new Message();
									// Message 2 shows the dialog on the main thread, and the open
									// event is then reported only when a button posts message 3.
									msg.what = 2;
									handler.sendMessage(msg);
								}
							 }else {
							TalsaRenLogUtil.i(TAG, "modify_timea:3333");
								UtiUtils.putInt(context, "modify_timea1", modify_time);
								UtiUtils.putInt(context, "modify_timeb2", modify_time2);
								//发过去
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);

							}
							}
						} catch (JSONException e) {
							// A parse error only prints the stack trace, leaving the dialog hidden
							// and the open event unreported.
							e.printStackTrace();
						}
					}
				}
			});
			}
	 }
	/**
	 * Sizes the detail dialog from the current orientation; landscape takes 80% of each screen
	 * side, portrait keeps the window's own size and only sets gravity and alpha.
	 */
	protected static void SetNotice(Context context) {
		
		WindowManager me = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = -1;
		params.gravity = Gravity.CENTER;
		params.x = 0;
		params.y = 0;
		// 获取配置对象
		Configuration mConfiguration = context.getResources()
				.getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		// Other orientation values match neither branch, so the window is left unchanged.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			TalsaRenLogUtil.i(TAG,"当前是横屏");
			
			WindowManager m = ((Activity) context).getWindowManager();

			Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
			Window dialogWindow = dialoglinear.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			// A 2400 by 1080 landscape display gives a 1920 by 864 window.
			lp.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
			lp.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
			lp.alpha = 1.0f;
			dialogWindow.setAttributes(lp);

		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			TalsaRenLogUtil.i(TAG,"当前是竖屏");
			WindowManager m = ((Activity) context).getWindowManager();
			Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
			Window dialogWindow = dialoglinear.getWindow();//设置dialog
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			lp.alpha = 1.0f;
			dialogWindow.setAttributes(lp);

		}
	}
	/**
	 * Same sizing as SetNotice but for the agreement dialog, and both orientations get 80% of each
	 * side; it needs dialogUserAgree to exist already.
	 */
	protected static void lemonSetNoticeViewWidthHeight(Context context) {
		if (TalsaRen.LANG.equals("ko-kr")) {
		WindowManager me = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = -1;
		params.gravity = Gravity.CENTER;
		params.x = 0;
		params.y = 0;
		// 获取配置对象
		Configuration mConfiguration = context.getResources()
				.getConfiguration(); // 获取设置的配置信息
		
		int ori = mConfiguration.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			TalsaRenLogUtil.i(TAG,"当前是横屏");
			
			WindowManager m = ((Activity) context).getWindowManager();

			Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
			Window dialogWindow = dialogUserAgree.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			lp.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
			lp.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
			lp.alpha = 1.0f;
			dialogWindow.setAttributes(lp);

		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			TalsaRenLogUtil.i(TAG,"当前是竖屏");
			WindowManager m = ((Activity) context).getWindowManager();
			Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
			Window dialogWindow = dialogUserAgree.getWindow();//设置dialog
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			lp.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
			lp.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
			lp.alpha = 1.0f;
			dialogWindow.setAttributes(lp);

		}
		}
	}
	 /**
	  * Binds the three agreement rows: each has a title, a tappable text that opens the detail
	  * dialog, and a checkbox that drives the button swap and the toasts.
	  */
	 static class TalsaRenAdapter extends BaseAdapter
	    {
	        private String[] listtext;//默认内容
	        private String[] textlist;//可编辑内容
	    	private Context context;
	        
	        public TalsaRenAdapter(Context context,String[] listtext,String[] textlist){
	        	this.context = context;//上下文对象
	        	this.listtext = listtext;
	        	this.textlist = textlist;
	        }
	    	
	        @Override
	        public int getCount()
	        {
	            // Row count follows listtext; a null or empty array gives no rows, and textlist
	            // must be at least as long.
	            return (listtext == null || listtext.length == 0) ? 0
	                    : listtext.length;
	        }
	        @Override
	        public Object getItem(int position)
	        {
	            // Returns the position itself, since rows are addressed by index everywhere in
	            // this class.
	            return position;
	        }
	        @Override
	        public long getItemId(int position)
	        {
	            return position;
	        }
	        
	        /**
	         * 获得指定位置上的view对象
	         */
	        @Override
	        public View getView(final int position, View convertView,
	                final ViewGroup parent)
	        {
	            final ViewHolder vh;
	            // A recycled row keeps its ViewHolder in its tag, so lookups only run when a row
	            // is first inflated.
	            if (convertView == null)
	            {
	                vh = new ViewHolder();
	                LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                convertView = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_funappsuseragare_adapter"), null);
	                
	                vh.textview = (TextView)convertView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "textView1"));
	     	   		vh.textView2  = (TextView)convertView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "textView2"));
	     	   		vh.com_funapps_chexkboxno =  (CheckBox)convertView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_chexkboxno"));
	     	   	 convertView.setTag(vh);
	            }else
	            {
	                vh = (ViewHolder)convertView.getTag();
	            }
	         vh.textview.setText(listtext[position]);
	         vh.textView2.setText(textlist[position]);
	         // Row 2 shows no tappable text.
	         if(position==2){
	        	 vh.textView2.setText("");
	         }


	   
	     		 // A new notice dialog is built on each call and stored in the shared field; its
	     		 // confirm and cancel do nothing.
	     		 mUserAgreesDialog= new TalsaRenUserAgreesDialog(context,false,context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_downResoursesure")),
		    			context.getString(TalsaRenRhelper.getStringResIDByName(context, "notice")), new TalsaRenUserAgreesDialog.OnTipClickListener() {
							@Override
							public void onClickConfirm() {
								
							}
							@Override
							public void onClickCancel() {
								
							}

						});
		    	mUserAgreesDialog.steTitleText("알림");
		    	// The close button is a single shared view, so each bound row replaces its
		    	// listener; all of them show the shared notice dialog.
		    	com_funapps_close_buttonno.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TalsaRenLogUtil.i(TAG," 384  dialog.show");
						mUserAgreesDialog.show();
						
					}
				});
		    	 // The listener captures this call's position, so checking a recycled row updates
		    	 // the entry for the row it now shows.
		    	 vh.com_funapps_chexkboxno.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						
						
						if(TalsaRen.LANG.equals("ko-kr")){
							if (isChecked) {
								
							isCheckMap.put(position,isChecked);
							// The close button hides and the no button shows only once rows 0 and
							// 1 are both checked; row 2 does not take part.
							if ((isCheckMap.get(0)!=null)&&(isCheckMap.get(1)!=null)) {
								if (isCheckMap.get(0)&&isCheckMap.get(1)) {
									com_funapps_close_buttonno.setVisibility(View.GONE);
									com_funapps_buttonno.setVisibility(View.VISIBLE);
								}
								
							}
							if (isCheckMap.get(2)!=null) {
								
							}
							
							// A new toast view is inflated on each check, so the text and time
							// views always belong to the toast about to be shown.
							LayoutInflater inflater = LayoutInflater.from(context);
							layout = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "layout_checkbox_toast"), null);
							textContext = (TextView)layout.findViewById(TalsaRenRhelper.getIdResIDByName(context, "text_content"));
							textTime = (TextView)layout.findViewById(TalsaRenRhelper.getIdResIDByName(context, "text_time"));
							toast = new Toast(context);//创建Toast实例
							toast.setView(layout);//设置自定义视图
							toast.setDuration(Toast.LENGTH_LONG);//设置显示时长
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);//设置显示位置
							// Formats the current time as year/month/day followed by 24-hour
							// hours:minutes, shown under the toast text.
							SimpleDateFormat    formatter    =   new    SimpleDateFormat    ("yyyy/MM/dd HH:mm");         
							// Only checking rows 0 and 2 shows a toast, each with its own message;
							// row 1 shows none.
							if (position==0) {
								textContext.setText(TalsaRenRhelper.getStringResIDByName(context, "toast1"));
								Date    curDate    =   new    Date(System.currentTimeMillis());//获取当前时间         
								String    time    =    formatter.format(curDate);          
								textTime.setText(time);
								if(toast!=null)	{
							toast.show();
								}
							}
							if (position==2) {
								textContext.setText(TalsaRenRhelper.getStringResIDByName(context, "toast2"));
								Date    curDate    =   new    Date(System.currentTimeMillis());//获取当前时间         
								String    time    =    formatter.format(curDate);          
								textTime.setText(time);
								if(toast!=null)	{
							toast.show();
								}
							}

							}else {
								// Unchecking row 0 or row 1 brings the close button back and hides
								// the no button again.
								isCheckMap.remove(position);
								if (isCheckMap.get(0)==null) {
									com_funapps_close_buttonno.setVisibility(View.VISIBLE);
									com_funapps_buttonno.setVisibility(View.GONE);
								}
								if (isCheckMap.get(1)==null) {
									com_funapps_close_buttonno.setVisibility(View.VISIBLE);
									com_funapps_buttonno.setVisibility(View.GONE);
								}
								if (isCheckMap.get(2)==null) {
									
								}

							}
							
							
						}}
				});
		    	    /**
		    	     * 点击条目 设置dialog
		    	     */
	        		 vh.textView2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
			// The detail dialog is created once per Activity. Its content view and views are reset
			// on every tap.
			if(dialoglinear==null||((ContextWrapper) dialoglinear.getContext()).getBaseContext()!=context){
				dialoglinear=new Dialog(context, TalsaRenRhelper.getStyleResIDByName(context,"UserAgreeTranslucent_NoTitle"));
				}
				// Not cancelable, so the shut or close button is the only way to close the detail
				// dialog.
				dialoglinear.setCancelable(false);
				// Replacing the content view on each tap drops old views and listeners, so all
				// views are looked up again below.
				dialoglinear.setContentView(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_useragree_images")); 

				linear1_scrol = (ScrollView) dialoglinear.findViewById(TalsaRenRhelper.getIdResIDByName(context, "linear1_scollview"));
				linear1_webview = (WebView) dialoglinear.findViewById(TalsaRenRhelper.getIdResIDByName(context, "linear1_webview"));
				com_funapps_btnshut = (Button) dialoglinear.findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_btnshut"));
				btn_close = (ImageView) dialoglinear.findViewById(TalsaRenRhelper.getIdResIDByName(context, "btn_close"));
				text_title = (TextView) dialoglinear.findViewById(TalsaRenRhelper.getIdResIDByName(context, "text_title"));
				
				com_funapps_btnshut.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_login_submit"));
				if (TalsaRen.LANG.equals("ko-kr")) {
					// Sizes the window before it is shown by message 4.
					SetNotice(context);
					   if(position==0)
					   {
						   // Loads the stored HTML with no base URL, so it is shown as given; a
						   // tap before the response arrived finds map not yet filled.
						   String contentA1 = map.get("contentA1") ;
						   text_title.setText("이용약관");
						   linear1_webview.loadDataWithBaseURL(null, contentA1,"text/html",  "UTF-8", null);
					   }
					   if(position==1)
					   {
						   String contentA2 = map.get("contentA2") ;
						   text_title.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_downResoursetitle"));
						   linear1_webview.loadDataWithBaseURL(null, contentA2,"text/html",  "UTF-8", null);
					   }
					

				}
				
				// Posting instead of calling show() directly delays showing until this click
				// handler returns, after the button listeners below are attached.
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
				
				// Both the shut button and the close image only dismiss the dialog; neither
				// changes checkbox state.
				com_funapps_btnshut.setOnClickListener(new android.view.View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						dialoglinear.dismiss();
					}
				});
				btn_close.setOnClickListener(new android.view.View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						dialoglinear.dismiss();
					}
				});
							
						}
					});
	     		
	            // Listeners are attached on every bind, including for recycled views, so they
	            // always match the current position.
	            return convertView;
	        }
	       
	        
	        /**
	         * Holds the three row views found at inflation so recycled rows skip further lookups.
	         */
	        class ViewHolder
	        {
	            TextView textview;
	            TextView textView2;
	            CheckBox com_funapps_chexkboxno;
	        }
			
	
	 }

}
