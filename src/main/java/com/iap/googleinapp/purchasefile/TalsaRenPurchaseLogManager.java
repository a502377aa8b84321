/*
 * Saves a Google Play purchase record into a log file in lemon_docs/pay_log under the app's files
 * directory, then uploads it on a background thread. File naming, the date check, record
 * formatting, saving, reading back and sending are delegated to TalsaRen.Log_instace. This class
 * only chooses which file gets the record, based on the names already in the folder. One shared
 * instance comes from getInsatnce, and any exception ends the call through
 * TalsaRenExceptionUtil.handle.
 */
package com.iap.googleinapp.purchasefile;

import android.content.Context;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.File;

public class TalsaRenPurchaseLogManager {
	
	private static final String TAG = "TalsaRenPurchaseLogManager";
	public static TalsaRenPurchaseLogManager insatanceManage = null;

	public TalsaRenPurchaseLogManager(Context context){
		
	}
	
	/**
	 * Synchronized so that concurrent first calls create one instance; later calls return it and
	 * ignore their context.
	 */
	public synchronized static TalsaRenPurchaseLogManager getInsatnce(Context context){
		if(insatanceManage==null){
			insatanceManage=new TalsaRenPurchaseLogManager(context);
		}
		return insatanceManage;
	}
	

	/**
	 * Example: for a folder holding only the file named by createFileName, nothing is deleted, the
	 * record is saved into that file and uploaded once, and the second loop skips it. An empty
	 * folder gets a new file by that name.
	 */
	public void TalsaRenPurchaseLogManage(final Context context, String pay_ext, String pay_amount,
			String pay_currency, String server_id, String item,String package_name,String orderId,String token){
		try{
			TalsaRenLogUtil.i(TAG,context.getFilesDir()+"");
			File root =new File(context.getFilesDir()+"/lemon_docs/pay_log");      //路径，可以是外部内部存储路径，也可以是/拼接的子文件夹路径

			if(!root.exists()){
				root.mkdirs();
				TalsaRenLogUtil.i(TAG,"1:"+root.getAbsolutePath());
			}else{
				TalsaRenLogUtil.i(TAG,"2:"+root.getAbsolutePath());
			}


			File[] allFiles = new File(context.getFilesDir()+"/lemon_docs/pay_log").listFiles();   //列出所有的文件

			TalsaRenLogUtil.i(TAG,"----------");

			if (allFiles.length==0){
				TalsaRenLogUtil.i(TAG,"all files is null");
				// The upload starts whether or not saveToFile returned true; the flag only decides
				// whether the file is read back into the log.
				final File logFile=new File(context.getFilesDir()+"/lemon_docs/pay_log", TalsaRen.Log_instace.createFileName(context)
						.toString());
				//1、为空的情况下，生成一个文件，写入内容
				String result=TalsaRen.Log_instace.readStrFromGooglePlayConsume(context, pay_ext, pay_amount, pay_currency, server_id, item,package_name,orderId,token);
				boolean flag= TalsaRen.Log_instace.saveToFile(context,result, logFile);
				TalsaRenLogUtil.i(TAG,"保存内容到文件："+flag);
				if (flag){
					TalsaRenLogUtil.i(TAG,"读取："+TalsaRen.Log_instace.getInfoFromFile(context, logFile));
				}
				// A new Thread for each upload keeps sendFile off the calling thread; context and
				// the file are captured as finals.
				new Thread(){
					@Override
					public void run() {
						TalsaRen.Log_instace.sendFile(context, logFile);
					}
				}.start();

			}else if (allFiles.length>0){
				// 获取file列表中的所有文件名
				TalsaRenLogUtil.i(TAG, "all files is not null");
				TalsaRenLogUtil.i(TAG,"all files length:"+allFiles.length);
				for (int i = 0; i < allFiles.length; i++) {
					TalsaRenLogUtil.i(TAG,"file begin list");
					final File file = allFiles[i];
					TalsaRenLogUtil.i(TAG,file.getName());

					// A limit of 2 splits only at the first underscore, so a name like A_B_C gives
					// A and B_C.
					String arr[] = file.getName().split("_",2);
					TalsaRenLogUtil.i(TAG,arr[0]);
					TalsaRenLogUtil.i(TAG,arr[1]);


					// Files whose prefix differs from checkTodayDate() are deleted, and a new file
					// is written and uploaded only when that delete succeeds.
					if (!(arr[0].equals( TalsaRen.Log_instace.checkTodayDate()))){

						boolean isDeleteSuccess = file.delete();
						if (isDeleteSuccess) {

							TalsaRenLogUtil.i(TAG,"由于"+file+"是昨天的文件，删除成功");

							final File logFile=new File(context.getFilesDir()+"/lemon_docs/pay_log", TalsaRen.Log_instace.createFileName(context)
									.toString());

							String results=TalsaRen.Log_instace.readStrFromGooglePlayConsume(context, pay_ext, pay_amount, pay_currency, server_id, item, package_name,orderId,token);
							TalsaRenLogUtil.i(TAG,"需要写入的信息："+results);

							boolean flag=TalsaRen.Log_instace.saveToFile(context,results,logFile);
							TalsaRenLogUtil.i(TAG,"保存内容到文件："+flag);
							if (flag){
								TalsaRenLogUtil.i(TAG,"读取："+TalsaRen.Log_instace.getInfoFromFile(context, logFile));
							}
							new Thread(){
								@Override
								public void run() {
									TalsaRen.Log_instace.sendFile(context, logFile);
								}
							}.start();
						}
					}
					TalsaRenLogUtil.i(TAG,"今天的文件格式："+TalsaRen.Log_instace.createFileName(context).toString());
					TalsaRenLogUtil.i(TAG,"文件夹中的文件格式："+file.getName());
					String todayFileName=TalsaRen.Log_instace.createFileName(context).toString();
					// Compares the whole name with createFileName, unlike the prefix check above.
					if((todayFileName.equals(file.getName()))){
						TalsaRenLogUtil.i(TAG,"文件夹中有今天的文件");

						// 写入文件后，读取出来，通过数据接口上传
						String results=TalsaRen.Log_instace.readStrFromGooglePlayConsume(context, pay_ext, pay_amount, pay_currency, server_id, item, package_name,orderId,token);
						TalsaRenLogUtil.i(TAG,"需要写入的信息："+results);

						boolean flag=TalsaRen.Log_instace.saveToFile(context,results,file);
						TalsaRenLogUtil.i(TAG, "保存内容到文件："+flag);
						if (flag){
							TalsaRenLogUtil.i(TAG, "读取："+TalsaRen.Log_instace.getInfoFromFile(context, file));
						}
						new Thread(){
							@Override
							public void run() {
								TalsaRen.Log_instace.sendFile(context, file);
							}
						}.start();
					}
				}

				// Walks the same array listed before the first loop, so files deleted there are
				// still visited here by name.
				for (int i = 0; i < allFiles.length; i++) {
					TalsaRenLogUtil.i(TAG, "file begin list");
					String fileName=allFiles[i].getName();

					if(((fileName.equals(TalsaRen.Log_instace.createFileName(context).toString())))){
						// 文件夹中有今天的文件，不需要再补报
					}else {
						TalsaRenLogUtil.i(TAG,"文件夹中没有今天的文件");
						final File logFile=new File(context.getFilesDir()+"/lemon_docs/pay_log", TalsaRen.Log_instace.createFileName(context)
								.toString());

						String results=TalsaRen.Log_instace.readStrFromGooglePlayConsume(context, pay_ext, pay_amount, pay_currency, server_id, item,package_name,orderId,token);
						boolean flag=TalsaRen.Log_instace.saveToFile(context,results,logFile);
						TalsaRenLogUtil.i(TAG,"保存内容到文件："+flag);
						if (flag){
							TalsaRenLogUtil.i(TAG,"读取："+TalsaRen.Log_instace.getInfoFromFile(context, logFile));
						}
						new Thread(){
							@Override
							public void run() {
								TalsaRen.Log_instace.sendFile(context, logFile);
							}
						}.start();

					}
				}
			}

		}catch(Exception e){
			// Upload threads already started keep running after an exception ends this method.
			TalsaRenExceptionUtil.handle(e);
		}
	}
}
