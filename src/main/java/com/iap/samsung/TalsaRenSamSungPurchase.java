/*
 * Runs a consumable in-app purchase through the Samsung IAP helper and then reports it to a game
 * server. samsumgPurchase picks test or production mode and queries owned items. It then consumes
 * each owned consumable, or starts a new payment and consumes that. Each successful consume
 * records an attribution event and calls TalsaRenSamSungIAPConsumeFinish. That method builds a
 * POST bundle from the static purchase fields and from login or stored-account credentials, and
 * sends it asynchronously. On network errors or code 300 it calls itself again while the shared
 * TalsaRen.time counter stays below 5.
 */
package com.iap.samsung;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.iap.LemonGameADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.dialog.LTLemonLoading;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.sqlite.TalsaRenDBHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * All purchase state lives in static fields, so only one purchase can be in flight at a time.
 * Fields set in the store callbacks are read later by TalsaRenSamSungIAPConsumeFinish.
 */
public class TalsaRenSamSungPurchase {

	public static String TAG = TalsaRenSamSungPurchase.class.getSimpleName();
	/**
	 * Chosen again on every samsumgPurchase call, before the helper is asked for anything.
	 */
	private static HelperDefine.OperationMode IAP_MODE;
	/**
	 * Set in samsumgPurchase and reused inside the store callbacks for the consume calls, so it
	 * must be assigned before getOwnedList runs.
	 */
	private static IapHelper mIapHelper = null;
	/**
	 * Read only by TalsaRenSamSungIAPConsumeFinish for the package name, so samsumgPurchase must
	 * have run first.
	 */
	private static Context contexts;
	/**
	 * Receives the final code and message once the server request ends or the retries are
	 * exhausted.
	 */
	private static TalsaRen.SamSungIAPPurchaseListener purchaseListeners;

	/**
	 * These purchase fields are filled from the store item right before its consume call and read
	 * later when the server bundle is built, so a newer purchase overwrites them.
	 */
	private static String pay_exts = "";
	private static String serverIds = "";
	private static String itemids = "";
	private static String pay_currency = "";
	/**
	 * Boxed store price; it goes into the bundle as a double and into the attribution call as
	 * text.
	 */
	private static Double pay_amount;
	private static String purchaseID = "";
	/**
	 * Obtained only when there is no logged-in user id, to read stored account rows.
	 */
	public static TalsaRenDBHelper db; // 游戏数据库帮助类对象
	/**
	 * These hold the columns of the last stored account row read; only the user id and pwd are
	 * sent, as uid and sign.
	 */
	static String db_type = null;
	static String db_nick = null;
	static String db_name = null;
	static String db_pwd = null;
	static String db_userid = null;

	/**
	 * Stores the listener and context in static fields and shows a loading dialog. The rest runs
	 * in store callbacks, so the method returns before any result exists.
	 */
	public static void samsumgPurchase(final Context context, final String itemid, final String serverId,
			final String pay_ext, final TalsaRen.SamSungIAPPurchaseListener purchaseListener) {
		Log.i(TAG, itemid);

		purchaseListeners = purchaseListener;
		contexts = context;
		LTLemonLoading.show_Loading(context, "Loading...", false);
		// An empty or null goalId means test mode. With a comma, the text after the first comma is
		// compared to LMGooggleID: for "a,b" where b equals LMGooggleID, the mode is test,
		// otherwise production. Without a comma, only "1" selects test.
		if (TalsaRenAdstrack.goalId == null || TalsaRenAdstrack.goalId.equals("")) {
			IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_TEST;
		} else {
			if (TalsaRenAdstrack.goalId.contains(",") == true) {
				String cng_id = TalsaRenAdstrack.goalId.substring(0, TalsaRenAdstrack.goalId.indexOf(","));
				if (TalsaRenAdstrack.goalId.substring(cng_id.length() + 1, TalsaRenAdstrack.goalId.length())
						.equals(TalsaRen.LMGooggleID)) {
					IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_TEST;
				} else {
					IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
				}
			} else {
				if (TalsaRenAdstrack.goalId.equals("1")) {
					IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_TEST;
				} else {
					IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
				}
			}
		}
		mIapHelper = IapHelper.getInstance(context);
		mIapHelper.setOperationMode(IAP_MODE);
		// The owned-list result decides the path: owned consumables are consumed first, and a new
		// payment starts only when the list is empty.
		mIapHelper.getOwnedList("all", new OnGetOwnedListListener() {
			@Override
			public void onGetOwnedProducts(ErrorVo _errorVO, ArrayList<OwnedProductVo> _ownedList) {
				// Only a non-null error object with code 0 counts as a successful query; every
				// other outcome just closes the loading dialog.
				if (_errorVO != null) {
					Log.i("samsung", _errorVO.getErrorCode() + "..." + _ownedList.toString());
					if (_errorVO.getErrorCode() == 0) {
						if (_ownedList.size() != 0) {
							for (OwnedProductVo vo : _ownedList) {
								// Only consumable entries are consumed here. In this branch the
								// requested itemid is not bought; the owned items are delivered
								// instead.
								if (vo.getIsConsumable() == true) {
									itemids = vo.getItemId();
									pay_exts = vo.getPassThroughParam();
									// The server id comes from the caller, not from the store
									// item.
									serverIds = serverId;
									pay_amount = vo.getItemPrice();
									pay_currency = vo.getCurrencyCode();
									purchaseID = vo.getPurchaseId();
									mIapHelper.consumePurchasedItems(vo.getPurchaseId(),
											new OnConsumePurchasedItemsListener() {
												@Override
												public void onConsumePurchasedItems(ErrorVo _errorVO,
														ArrayList<ConsumeVo> _consumeList) {
													Log.i("samsung", _consumeList.toString());
													if (_errorVO != null) {
														// Provisioning continues only when the consume
														// reports code 0 and returns a list. A nonzero code
														// shows the store's error text.
														if (_errorVO.getErrorCode() == 0) {
															if (_consumeList != null) {
																// The price is passed as text, so 1.99 becomes
																// "1.99".
																LemonGameADPurchase.adPurchase(context, itemids,
																		pay_currency, pay_amount + "",
																		0L,
																		"GalaxyStore");
																TalsaRenSamSungIAPConsumeFinish(context);
															}
														} else {
															TalsaRenMyToast.showMessage(context,
																	_errorVO.getErrorString());
															LTLemonLoading.stop_Loading();
														}
													} else {
														LTLemonLoading.stop_Loading();
													}
												}
											});
								}
							}
						} else {
							// pay_ext is sent as the pass-through parameter. The store returns it
							// in PurchaseVo, and pay_exts is read back from there rather than from
							// the argument.
							mIapHelper.startPayment(itemid, pay_ext, true, new OnPaymentListener() {
								@Override
								public void onPayment(ErrorVo _errorVO, PurchaseVo _purchaseVO) {
									Log.i("samsung", _errorVO.getErrorCode() + "..." + _errorVO.getErrorString());
									if (_errorVO.getErrorCode() == 0) {
										Log.i("samsung", _purchaseVO.getJsonString());
										itemids = _purchaseVO.getItemId();
										pay_exts = _purchaseVO.getPassThroughParam();
										serverIds = serverId;
										pay_amount = _purchaseVO.getItemPrice();
										pay_currency = _purchaseVO.getCurrencyCode();
										purchaseID = _purchaseVO.getPurchaseId();
										// The new purchase is consumed right away so that it can
										// be bought again, then reported like an owned item.
										mIapHelper.consumePurchasedItems(_purchaseVO.getPurchaseId(),
												new OnConsumePurchasedItemsListener() {
													@Override
													public void onConsumePurchasedItems(ErrorVo _errorVO,
															ArrayList<ConsumeVo> _consumeList) {
														Log.i("samsung", _consumeList.toString());
														if (_errorVO != null) {
															if (_errorVO.getErrorCode() == 0) {
																if (_consumeList != null) {
																	LemonGameADPurchase.adPurchase(context, itemids,
																			pay_currency, pay_amount + "",
																			0L,
																			"GalaxyStore");
																	TalsaRenSamSungIAPConsumeFinish(context);
																}
															} else {
																TalsaRenMyToast.showMessage(context,
																		_errorVO.getErrorString());
																LTLemonLoading.stop_Loading();
															}
														} else {
															LTLemonLoading.stop_Loading();
														}
													}
												});
									} else {
										TalsaRenMyToast.showMessage(context, _errorVO.getErrorString());
										LTLemonLoading.stop_Loading();
									}
								}
							});
						}
					} else {
						LTLemonLoading.stop_Loading();
					}
				} else {
					LTLemonLoading.stop_Loading();
				}
			}
		});
	}

	/**
	 * Reports a consumed purchase to the callback URL using the static fields set by
	 * samsumgPurchase. It re-enters itself for retries, sharing TalsaRen.time as the attempt
	 * counter.
	 */
	static void TalsaRenSamSungIAPConsumeFinish(final Context context) {
		TalsaRenLogUtil.i(TAG, "Consumption successful. Provisioning.");
		// The count rises on every attempt. Starting from 0, attempts 1 to 4 retry on failure and
		// attempt 5 gives up, because the check is time < 5.
		TalsaRen.time++;
		Bundle saveValues;
		saveValues = new Bundle();
		// Without a logged-in user id, credentials come from the stored account table instead of
		// the login token.
		if (TalsaRen.LOGIN_AUTH_USERID == null || TalsaRen.LOGIN_AUTH_USERID.equals("")) {
			db = TalsaRenDBHelper.getInsatnce(context);
			Cursor code_cursor = db.select_lemonaccountTwice_Cursor();
			// The inner while drains the cursor on the first outer pass. With 3 rows, pass 1 reads
			// all three and keeps the last one, and passes 2 and 3 find nothing left.
			for (int i = 0; i < code_cursor.getCount(); i++) {
				if (code_cursor != null) {
					while (code_cursor.moveToNext()) {
						// 循环便利结果
						int ID_type = code_cursor.getColumnIndex("type");
						int ID_nick = code_cursor.getColumnIndex("nick");
						int ID_acc = code_cursor.getColumnIndex("account");
						int ID_pwd = code_cursor.getColumnIndex("pwd");
						int ID_uid = code_cursor.getColumnIndex("user_id");

						db_type = code_cursor.getString(ID_type);
						db_nick = code_cursor.getString(ID_nick);
						db_name = code_cursor.getString(ID_acc);
						db_pwd = code_cursor.getString(ID_pwd);
						db_userid = code_cursor.getString(ID_uid);
					}
				}
			}
			// With an empty cursor the loop never runs, so these keep whatever the static fields
			// held before, possibly null.
			saveValues.putString("uid", db_userid);
			saveValues.putString("sign", db_pwd);
		} else {
			saveValues.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
			saveValues.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN); // 用户的校验码
		}
		saveValues.putString("product_id", TalsaRen.GAME_ID);
		saveValues.putString("union_id", TalsaRen.UNION_ID);
		saveValues.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		saveValues.putString("v", "Android2.0.4");
		saveValues.putString("pay_ext", pay_exts);
		// Every retry path sets IAP_FAILED to 2, so retried attempts send "IAP_FAILED" as the game
		// code. Nothing here resets it.
		if (TalsaRen.IAP_FAILED == 2) {
			saveValues.putString("game_code", "IAP_FAILED"); // 游戏的code
		} else {
			saveValues.putString("game_code", TalsaRen.GAMECODE); // 游戏的code
		}
		// Falls back to the local MAC address when no UUID is known.
		if (TalsaRen.UUID != null) {
			saveValues.putString("udid", TalsaRen.UUID); // 设备的uuid
		} else {
			saveValues.putString("udid", TalsaRenUtil.getLocalMacAddress(context)); // 设备的uuid
		}

		saveValues.putString("udid2", TalsaRen.LMGooggleID); // 设备的uuid
		saveValues.putString("cid", "30");
		saveValues.putDouble("pay_amount", pay_amount); // 支付的金额
		saveValues.putString("pay_currency", pay_currency); // 货币代码
		saveValues.putString("server_id", serverIds); // 选区
		saveValues.putString("item", itemids);// 物品ID
		saveValues.putString("package_name", contexts.getPackageName());// 游戏包名
		saveValues.putString("purchaseID", purchaseID);// 三星商店的交易ID

		Log.i(TAG, "2222222222");
		Log.i(TAG, "pay_amount:" + pay_amount);
		Log.i(TAG, "pay_currency:" + pay_currency);
		Log.i(TAG, "uid:" + TalsaRen.LOGIN_AUTH_USERID);
		Log.i(TAG, "product_id:" + TalsaRen.GAME_ID);
		Log.i(TAG, "union_id:" + TalsaRen.UNION_ID);
		Log.i(TAG, "child_union_id:" + TalsaRen.UNION_SUB_ID);
		Log.i(TAG, "game_code:" + TalsaRen.GAMECODE);
		Log.i(TAG, "sdk:" + "Android2.0.4");
		// The sign value is masked in the log; the other fields print as they are.
		Log.i(TAG, "sign:" + "***");
		Log.i(TAG, "server_id:" + serverIds);
		Log.i(TAG, "item:" + itemids);
		Log.i(TAG, "package_name:" + contexts.getPackageName());
		Log.i(TAG, "purchaseID:" + purchaseID);

		try {
			// Sends the bundle as a POST. Network exceptions arrive through the listener methods
			// below, not through the surrounding catch.
			TalsaRen.asyncRequest(TalsaRen.GOOGLEPLAYV3_CALLBACK_URL, saveValues, "POST",
					new TalsaRen.IRequestListener() {
						@Override
						public void onMalformedURLException(MalformedURLException ex) {
							TalsaRen.IAP_FAILED = 2;
							// Retries while attempts remain. After that it shows the exception,
							// reports code 1 to the game, logs a purchaseerror event, resets the
							// counter and closes the loading dialog.
							if (TalsaRen.time < 5) {
								TalsaRenSamSungIAPConsumeFinish(context);
							} else {
								TalsaRenMyToast.showMessage(context, ex.toString());
								purchaseListeners.onComplete(1, "MalformedURLException" + ex.getMessage());
								Map<String, Object> eventValueuserInfo = new HashMap<String, Object>();
								eventValueuserInfo.put("purchase", ex.toString());
								eventValueuserInfo.put("userid", TalsaRen.LOGIN_AUTH_USERID);
								TalsaRen.AfEvent(context, "purchaseerror", eventValueuserInfo);
								TalsaRen.time = 0;
								LTLemonLoading.stop_Loading();
							}
							ex.printStackTrace();
						}

						@Override
						public void onIOException(IOException ex) {
							TalsaRen.IAP_FAILED = 2;
							// Same retry rule as for a malformed URL.
							if (TalsaRen.time < 5) {
								TalsaRenSamSungIAPConsumeFinish(context);
							} else {
								TalsaRenMyToast.showMessage(context, ex.toString());
								purchaseListeners.onComplete(1, "IOException" + ex.getMessage());
								Map<String, Object> eventValueuserInfo = new HashMap<String, Object>();
								eventValueuserInfo.put("purchase", ex.toString());
								eventValueuserInfo.put("userid", TalsaRen.LOGIN_AUTH_USERID);
								TalsaRen.AfEvent(context, "purchaseerror", eventValueuserInfo);
								TalsaRen.time = 0;
								LTLemonLoading.stop_Loading();
							}
							ex.printStackTrace();
						}

						@Override
						public void onFileNotFoundException(FileNotFoundException ex) {
							TalsaRen.IAP_FAILED = 2;
							// Same retry rule as for a malformed URL.
							if (TalsaRen.time < 5) {
								TalsaRenSamSungIAPConsumeFinish(context);
							} else {
								TalsaRenMyToast.showMessage(context, ex.toString());
								purchaseListeners.onComplete(1, "onFileNotFoundException" + ex.getMessage());
								Map<String, Object> eventValueuserInfo = new HashMap<String, Object>();
								eventValueuserInfo.put("purchase", ex.toString());
								eventValueuserInfo.put("userid", TalsaRen.LOGIN_AUTH_USERID);
								TalsaRen.AfEvent(context, "purchaseerror", eventValueuserInfo);
								TalsaRen.time = 0;
								LTLemonLoading.stop_Loading();
							}
							ex.printStackTrace();
						}

						@Override
						public void onComplete(int code, String info, String data) {
							// The dialog is closed before the code is checked, so a retry for code
							// 300 runs with the dialog already closed.
							LTLemonLoading.stop_Loading();
							try {
								TalsaRenLogUtil.i(TAG, "codessss:" + code);
								switch (code) {
								case 0:
									// Success resets the attempt counter so that the next purchase
									// starts from 0.
									TalsaRen.time = 0;
									purchaseListeners.onComplete(0, "支付成功");
									LTLemonLoading.stop_Loading();
									break;
								case 101:
								// Codes 101 to 103 pass through unchanged with a failure message,
								// and the counter is not reset.
								case 102:
								case 103:
									purchaseListeners.onComplete(code, "支付失败");
									break;
								case 104:
								// Codes 104 and 105 both reach the game as code 1 with a
								// ticket-check failure message, and the counter is reset.
								case 105:
									purchaseListeners.onComplete(1, "验证票据失败");
									TalsaRen.time = 0;
									break;
								case 300:
									// A server code of 300 is handled like a network error:
									// retried under the same five-attempt limit, then reported as
									// code 1.
									TalsaRen.IAP_FAILED = 2;
									if (TalsaRen.time < 5) {
										TalsaRenSamSungIAPConsumeFinish(context);
									} else {
										TalsaRenMyToast.showMessage(context, "code:" + "300");
										purchaseListeners.onComplete(1, "300");
										Map<String, Object> eventValueuserInfo = new HashMap<String, Object>();
										eventValueuserInfo.put("purchase", "300");
										eventValueuserInfo.put("userid", TalsaRen.LOGIN_AUTH_USERID);
										TalsaRen.AfEvent(context, "purchaseerror", eventValueuserInfo);
										TalsaRen.time = 0;
										LTLemonLoading.stop_Loading();
									}
									break;
								default:
									// Any other server code is passed to the game as it is.
									purchaseListeners.onComplete(code, "支付失败");
									break;
								}
							} catch (Exception e) {
								// An exception inside the handling is reported to the game with
								// the original server code.
								TalsaRenLogUtil.i(TAG, "google支付出现异常...3");
								TalsaRenExceptionUtil.handle(e);
								TalsaRenMyToast.showMessage(context, e.toString());
								purchaseListeners.onComplete(code, e.toString());
							}
						}
					});
		} catch (Exception e) {
			// An exception while starting the request is only logged and closes the dialog. The
			// purchase listener is not called on this path.
			TalsaRenLogUtil.i(TAG, "google支付出现异常...4");
			TalsaRenExceptionUtil.handle(e);
			LTLemonLoading.stop_Loading();
		}

	}

}
