/*
 * Runs a single Google Play in-app purchase through an IabHelper held by a shared GooglePay
 * instance. googlePlayInit reads the order fields from a Bundle, builds the helper and shows a
 * blocking progress dialog, then posts a message whose handler starts billing setup on the UI
 * thread. A successful setup queries the inventory for the one SKU and consumes any unconsumed
 * purchase of it, so the product can be bought again. googlePay launches the purchase flow only
 * after setup succeeded. A matching purchase is verified with the server through
 * GBSdkAPI.verifyOrder, then consumed, and the shared PayResult is filled, published with
 * GBSdkAPI.notifyChanged, and the activity is finished.
 */
package com.nortalio.sdk.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.nortalio.sdk.callback.GBConstants.GBCallbackType;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.googleplay.IabHelper;
import com.nortalio.sdk.googleplay.IabHelper.IabAsyncInProgressException;
import com.nortalio.sdk.googleplay.IabHelper.OnConsumeFinishedListener;
import com.nortalio.sdk.googleplay.IabHelper.OnIabPurchaseFinishedListener;
import com.nortalio.sdk.googleplay.IabHelper.QueryInventoryFinishedListener;
import com.nortalio.sdk.googleplay.IabResult;
import com.nortalio.sdk.googleplay.Inventory;
import com.nortalio.sdk.googleplay.Purchase;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.log.GBLog;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Every googlePlayInit call overwrites the order fields, helper and dialog, so the fields describe
 * only the most recent order.
 */
public class GooglePay {
	private Activity mActivity;
	public static GooglePay googlePay;
	/**
	 * onDestroy sets this to null, and the billing callbacks test for null so they stop after
	 * disposal.
	 */
	public IabHelper mHelper;
	private ProgressDialog progressDialog;
	/**
	 * Price in micros from the SKU details, so a price of 30 is stored as 30000000.
	 */
	private long buy_price;
	private PayResult payResult;
	public String serverId = "";
	private String amount;
	public String google_orderId = "";
	private String heima_orderId;
	public String purchaseTime = "";
	public String purchaseState = "";
	public String purchaseToken = "";
	private String cp_orderId = "";
	private String SKU_PROId;

	private String extInfo = "";

	/**
	 * Setup result, kept so that googlePay can refuse to launch before setup has succeeded.
	 */
	private IabResult gp_result;

	/**
	 * Request code passed to launchPurchaseFlow to identify the purchase flow's activity result.
	 */
	static final int RC_REQUEST = 10001;

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static GooglePay getInStance() {
		if (googlePay == null) {
			googlePay = new GooglePay();
		}
		return googlePay;
	}


	/**
	 * GooglePlay初始化
	 *
	 * @param payPara
	 */
	public void googlePlayInit(Activity activity, Bundle payPara) {
		// Each key is read with get().toString(), so a missing key in payPara throws a
		// NullPointerException here.
		this.mActivity = activity;
		this.payResult = PayResult.getInStance();
		SKU_PROId = payPara.get("sku").toString();
		amount = payPara.get("amount").toString();
		heima_orderId = payPara.get("nortalio_orderId").toString();
		extInfo = payPara.get("payextinfo").toString();
		cp_orderId = payPara.get("orderNumber").toString();
		serverId = payPara.get("serverId").toString();
		// Reset so that a price from an earlier order does not carry over before the inventory
		// query sets it again.
		buy_price = 0L;
		String base64EncodedPublicKey = GBHttpHelper.getInstance().payKey;

		// Refuses package names starting with com.example by throwing before any billing work
		// starts.
		if (mActivity.getPackageName().startsWith("com.example")) {
			throw new RuntimeException("Please change the sample's package name! See README.");
		}
		mHelper = new IabHelper(mActivity, base64EncodedPublicKey);

		mHelper.enableDebugLogging(true);

		// Non-cancelable, so it blocks the screen until a setup, inventory, consume or purchase
		// callback dismisses it.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		Log.d("CH_log", "finish googlePlayInit");
		// The thread only posts message 0; the handler then moves the setup onto the UI thread.
		new Thread() {
			public void run() {
				Log.d("CH_log", "start handler.sendEmptyMessage");
				handler.sendEmptyMessage(0);
			}

			;
		}.start();

	}

	/**
	 * Any message, whatever its content, triggers checkPurchase on the activity's UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d("CH_log", "start checkPurchase");
					checkPurchase();
				}
			});
		}
	};

	/**
	 * On setup failure it shows a toast and finishes the activity. On success it queries the
	 * inventory for SKU_PROId, passing the same list as both the item and the subscription SKU
	 * list.
	 */
	private void checkPurchase() {
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				gp_result = result;
				if (!result.isSuccess()) {

					if (progressDialog != null) progressDialog.dismiss();
					CustomerToast.showToast(mActivity,
							ResourceUtil.getStringId(mActivity,
									"nortalio_google_nologin_error"));
					mActivity.finish();
				}
				else {
					if (mHelper == null) {
						if (progressDialog != null) progressDialog.dismiss();
						return;
					}
					try {
						ArrayList<String> list = new ArrayList<String>();
						list.add(SKU_PROId);
						// The true argument also requests SKU details, which is where the
						// inventory listener reads the price.
						mHelper.queryInventoryAsync(true, list, list, mGotInventoryListener);
					} catch (IabAsyncInProgressException e) {
						GBLog.e("Error querying inventory. Another async operation in progress.");
					}
				}

			}

		});

	}

	/**
	 * Does nothing unless setup succeeded and the helper has not been disposed. flagEndAsync
	 * clears any pending async flag so that the launch is not rejected as another operation in
	 * progress.
	 */
	public void googlePay() {
		//TODO 真正支付逻辑1，进入GooglePlay

		try {

			if (gp_result != null && gp_result.isSuccess() && mHelper != null) {
				Log.d("CH_log", "start real googlePay");

				mHelper.flagEndAsync();
				mHelper.launchPurchaseFlow(mActivity, SKU_PROId, RC_REQUEST,
						mPurchaseFinishedListener, getDeveloperPayload());

			}
		} catch (IabAsyncInProgressException e) {
			GBLog.e("Error launching purchase flow. Another async operation in progress.");
		}

	}

	private void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	/**
	 * 加载商品、用户自己购买的历史
	 */
	private QueryInventoryFinishedListener mGotInventoryListener = new QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Inventory callback for the setup query. A failure closes the dialog and shows an
			// alert. Otherwise it either consumes a leftover purchase of the SKU or records the
			// SKU's price and closes the dialog.
			if (mHelper == null) {
				return;
			}

			if (result.isFailure()) {
				if (progressDialog != null) progressDialog.dismiss();

				alert("Failed to query inventory: " + result);
			}

			else {

				GBLog.d("SKU_PROId---" + SKU_PROId);
				// An owned but unconsumed purchase of this SKU would block buying it again. It is
				// consumed with needNext false, so success shows the first message and failure
				// shows the second.
				if (inventory.hasPurchase(SKU_PROId)) {
					// 有未消耗的购买，直接消耗它
					consumeProduct(inventory.getPurchase(SKU_PROId), false, "未成功發放的訂單，已重新補發", "您有訂單尚未支付完成，請將信箱的Google訂單編號提供客服。");
				}
				else {
					Purchase zhifu = inventory.getPurchase(SKU_PROId);
					if (inventory.getSkuDetails(SKU_PROId) != null) {
						buy_price = inventory.getSkuDetails(SKU_PROId).getPriceAmountMicros();
						GBLog.d("buy_price---" + buy_price);
					}
					else {
						GBLog.d("buy_price is null");
					}

					System.out.println("purchase----->" + zhifu);

					// When a purchase object is present it is consumed with a listener that only
					// logs and closes the dialog; no PayResult is sent.
					if (zhifu != null) {
						try {
							mHelper.consumeAsync(zhifu,
									new OnConsumeFinishedListener() {

										@Override
										public void onConsumeFinished(Purchase purchase, IabResult result) {
											GBLog.i("callback---" + purchase + ",result" + result);
											if (progressDialog != null && progressDialog.isShowing()) {
												progressDialog.dismiss();
											}
										}
									});
						} catch (IabAsyncInProgressException e) {
							GBLog.e("Error consuming gas. Another async operation in progress.");
						}
					}
					else {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

				}
			}
		}
	};

	/**
	 * 商品消耗完成后回调
	 */
	private OnConsumeFinishedListener mConsumeFinishedListener = new OnConsumeFinishedListener() {

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			//是否正确消耗了当前商品
			System.out.print("Consume  purchase-->" + purchase + ",result" + result);
			// Consume callback used after server verification succeeded. Code 0 reports a full
			// success; code 2 reports that the purchase went through but consumption failed.
			if (mHelper != null) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				if (result.isSuccess()) {
					payResult.setCode(0);
					payResult.setMessage("recharge and consume success");
					payResult.setType(GBCallbackType.PAY);
					payResult.setStatus("success");
					payResult.setGoogleOrderId(purchase.getOrderId());
					payResult.setNortalioOrderId(heima_orderId);
					payResult.setCpOrderId(cp_orderId);
					payResult.setExtInfo(extInfo);
					try {
						// For example, amount "300" gives 300, while "30.5" or a non-number throws
						// and the amount is reported as 0.
						int amountInt = Integer.parseInt(amount);
						payResult.setAmount(amountInt);
					} catch(Exception e) {
						e.printStackTrace();
						payResult.setAmount(0);
					}
					payResult.setDeveloperPayload(purchase.getDeveloperPayload());
					payResult.setPurchaseToken(purchase.getToken());
					GBSdkAPI.notifyChanged(payResult);
					mActivity.finish();
				}
				else {
					payResult.setCode(2);
					payResult.setMessage("recharge success,but consume fail");
					payResult.setStatus("fail");
					payResult.setCpOrderId(cp_orderId);
					payResult.setType(GBCallbackType.PAY);
					payResult.setExtInfo(extInfo);
					GBSdkAPI.notifyChanged(payResult);
					mActivity.finish();
				}
			}
		}
	};

	/**
	 * 购买完成回调
	 */
	private OnIabPurchaseFinishedListener mPurchaseFinishedListener = new OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Purchase flow callback: a failure is reported right away as code 2, and a purchase
			// for the expected SKU moves on to server verification.
			System.out.println("result-->" + result + ",purchase-->" + purchase);
			Log.d("CH_log", "onIabPurchaseFinished");
			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				return;
			}
			if (result.isFailure()) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				//从GP购买失败
				payResult.setCode(2);
				payResult.setMessage("recharge fail");
				payResult.setStatus("fail");
				payResult.setType(GBCallbackType.PAY);
				payResult.setExtInfo(extInfo);
				payResult.setCpOrderId(cp_orderId);
				GBSdkAPI.notifyChanged(payResult);
				mActivity.finish();
				return;
			}
			// The dialog is shown again while the server verifies the order. A different SKU only
			// shows a toast, and the activity stays open.
			if (purchase.getSku().equals(SKU_PROId)) {
				progressDialog.show();
				//TODO 真正支付逻辑2，从GP购买回来，开始验证
				verifyDeveloperPayload(purchase);
			}
			else {
				CustomerToast.showToast(GBSdkAPI.getInstance().mActivity, "產品代碼有誤：" + purchase.getSku() + " != " + SKU_PROId);
			}

		}

	};

	/**
	 * Copies the order id, time, state and token into the public fields, then asks the server to
	 * verify the order. The purchase is consumed whatever the server answers.
	 */
	private void verifyDeveloperPayload(Purchase p) {

		google_orderId = p.getOrderId();
		purchaseTime = p.getPurchaseTime() + "";
		purchaseState = p.getPurchaseState() + "";
		purchaseToken = p.getToken();
		Log.d("CH_log", "verifyDeveloperPayload");
		GBSdkAPI.getInstance().verifyOrder(new IGBCallback() {
			@Override
			public void onResponse(Result result) {
				if (result.getCode() == 0) {
					try {
						GBLog.e("verifyDeveloperPayload code 1 consumeAsync");
						Log.d("getCpOrderId", google_orderId);
						Log.d("getAmount", amount);
						// This local price comes from the server result and hides the micros field
						// buy_price.
						int buy_price = result.getPrice();
						Log.d("verifyDeveloperPayload", "getBuyPrice" + buy_price);
						int revenue = result.getRevenue();
						// A first purchase is logged when revenue equals this price and the price
						// is positive: revenue 300 with price 300 logs it, revenue 600 with price
						// 300 does not.
						if ((revenue - buy_price) == 0 && buy_price > 0) {
							GBSdkAPI.getInstance().logFirstPurchase();
						}

						// Because of else-if at most one threshold event fires: revenue 12000 logs
						// only the 10000 event, and 7000 logs the 5000 event.
						if (revenue >= 10000) {
							GBSdkAPI.getInstance().logFirstPurchase10000();
						} else if (revenue >= 5000) {
							GBSdkAPI.getInstance().logFirstPurchase5000();
						}

						Log.d("verifyDeveloperPayload", "set revenue-->" + revenue);
						Log.d("verifyDeveloperPayload", "set price-->" + buy_price);
						if (buy_price > 0) GBSdkAPI.getInstance().logPurchase(google_orderId, buy_price);
						// mConsumeFinishedListener then publishes the success result and finishes
						// the activity.
						mHelper.consumeAsync(p, mConsumeFinishedListener);
					} catch (IabAsyncInProgressException e) {
						GBLog.e("Error consuming gas. Another async operation in progress.");
					}

				} else {
					// When verification fails, the purchase is still consumed with a listener that
					// only logs. The failure is published right away, without waiting for that
					// consume to finish.
					Log.d("CH_log", "verifyDeveloperPayload onResponse getCode != 0");
					try {
						GBLog.e("verifyDeveloperPayload code 2 consumeAsync");
						mHelper.consumeAsync(p, new OnConsumeFinishedListener() {
							@Override
							public void onConsumeFinished(Purchase purchase, IabResult consumeResult) {
								GBLog.i("callback---" + purchase + ",result" + consumeResult);
							}
						});
					} catch (IabAsyncInProgressException e) {
						GBLog.e("Error consuming gas. Another async operation in progress.");
					}

					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					CustomerToast.showToast(mActivity,
							ResourceUtil.getStringId(mActivity, "nortalio_google_xiaohao_fail"));
					payResult.setCode(2);
					payResult.setMessage("recharge verify fail");
					Log.d("CH_log","GBCallbackType.PAY"+GBCallbackType.PAY);
					payResult.setType(GBCallbackType.PAY);
					payResult.setStatus("fail");
					Log.d("CH_log","GooglePay.this.extInfo"+extInfo);
					payResult.setExtInfo(extInfo);
					Log.d("CH_log","GooglePay.this.cp_orderId"+cp_orderId);
					payResult.setCpOrderId(cp_orderId);
					Log.d("CH_log","p.getOrderId()"+p.getOrderId());
					payResult.setGoogleOrderId(p.getOrderId());
					Log.d("CH_log","p.getDeveloperPayload()"+p.getDeveloperPayload());
					payResult.setDeveloperPayload(p.getDeveloperPayload());
					payResult.setPurchaseToken(p.getToken());
					GBSdkAPI.notifyChanged(payResult);
					mActivity.finish();
				}
			}

			@Override
			public void onError(Exception e) {
				CustomerToast.showToast(mActivity,
						ResourceUtil.getStringId(mActivity, "nortalio_google_verify_error"));
			}
		});
	}


	/**
	 * Builds the developer payload as a JSON string with an empty orderSign. It returns null if
	 * any put throws.
	 */
	private String getDeveloperPayload() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("serverCode", serverId);
			jsonObject.put("gameCode", GBHttpHelper.getInstance().gameCode);
			// The currency is fixed to TWD for every order.
			jsonObject.put("moneyType", "TWD");
			jsonObject.put("orderId", heima_orderId);
			jsonObject.put("payFrom", "nortalio");
			jsonObject.put("userId", GBHttpHelper.getInstance().userId);
			jsonObject.put("orderSign", "");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject.toString();
	}

	/**
	 * Lets the helper finish any pending operation before disposing of it. The null makes later
	 * billing callbacks return early.
	 */
	public void onDestroy() {
		if (mHelper != null) {
			mHelper.disposeWhenFinished();
			mHelper = null;
		}
	}

	/**
	 * 消耗商品――用于消耗尚未消耗的购买，
	 * 如果不进行商品的消耗，那么下次再购买的时候就会因为上次的订单仍然存在而无法购买
	 * @param consume_purchase 要消耗的购买
	 * @param needNext：false 时消耗成功后提示 tipmsg1
	 * @param tipmsg1：成功后提示消息
	 * @param tipmsg2：失败后提示消息
	 */
	private void consumeProduct(Purchase consume_purchase,boolean needNext,String tipmsg1,String tipmsg2){
		// With needNext true the success message is suppressed, while the failure message tipmsg2
		// is shown either way.
		try {
			mHelper.consumeAsync(consume_purchase, new OnConsumeFinishedListener() {
				@Override
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					// The dialog is dismissed before the null check, so it closes even when the
					// helper was disposed in the meantime.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					if (mHelper == null) return;

					if (result.isSuccess()) {
						Log.e("PayMethodActivity", "Problem setting up In-app Billing: " + result);
						if(!needNext){
							Toast.makeText(mActivity,tipmsg1, Toast.LENGTH_SHORT).show();
							Log.d("CH_log", "消耗商品成功");
						}
					}
					else {
						Log.d("CH_log", "消耗商品失敗");
						Toast.makeText(mActivity, tipmsg2, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (IabAsyncInProgressException e) {
			// An operation already in progress is only printed, and the purchase stays unconsumed.
			e.printStackTrace();
		}
	}
}
