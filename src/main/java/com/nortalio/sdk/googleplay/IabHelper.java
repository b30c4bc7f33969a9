package com.nortalio.sdk.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * GooglePay's link to the Play Store's in-app billing service (billing API 3, in-app items only):
 * binds the service, reads the item's price and the owned purchases, starts the buy, checks the
 * bought data against the pay key and consumes it. One of the async calls runs at a time, and
 * their listeners are called on the main thread.
 */
public class IabHelper {
	/**
	 * Version 3 of the billing API, asked only about one-time "inapp" items.
	 */
	private static final int API_VERSION = 3;
	private static final String INAPP = "inapp";
	// Billing response codes reported here: 0 done, 1 the player cancelled, 3 no billing, 6 error.
	private static final int OK = 0;
	private static final int CANCELLED = 1;
	private static final int NO_BILLING = 3;
	private static final int ERROR = 6;

	private final Context mContext;
	private final String mPayKey;
	/**
	 * Every listener of an async call is posted here, so it runs on the main thread whichever
	 * thread ended the call.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mLogging;
	private IInAppBillingService mBilling;
	private ServiceConnection mConnection;
	private boolean mBusy;
	private boolean mDisposeWhenIdle;
	private int mBuyRequestCode;
	private OnIabPurchaseFinishedListener mBuyListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Thrown when an async call is started while another one is still running. */
	public static class IabAsyncInProgressException extends Exception {
		IabAsyncInProgressException() {
			super("another billing call is still running");
		}
	}

	public IabHelper(Context context, String payKey) {
		// The application context is kept, so the helper holds no activity for as long as the
		// service stays bound.
		mContext = context.getApplicationContext();
		mPayKey = payKey;
	}

	public void enableDebugLogging(boolean enable) {
		mLogging = enable;
	}

	private void log(String msg) {
		if (mLogging) Log.d("CH_log", "IabHelper " + msg);
	}

	/** Binds the billing service and reports whether it sells in-app items to this app. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The listener is called from onServiceConnected, or at once below when the bind fails.
		mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mBilling = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					// A nonzero answer from isBillingSupported is passed on as the failure code.
					result = new IabResult(mBilling.isBillingSupported(API_VERSION, mContext.getPackageName(), INAPP), "in-app billing check");
				} catch (Exception e) {
					result = new IabResult(ERROR, "billing check failed: " + e);
				}
				log("setup " + result);
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Later calls through a null mBilling throw, and each call site turns that into an
				// ERROR result.
				mBilling = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
			// Cleared, so that dispose does not unbind a connection that was never bound.
			mConnection = null;
			listener.onIabSetupFinished(new IabResult(NO_BILLING, "no billing service on this phone"));
		}
	}

	/**
	 * Reads the owned purchases (those signed with the pay key) and, with withDetails, the details
	 * of skus. Subscriptions are not sold, so subscriptionSkus is not read.
	 */
	public void queryInventoryAsync(final boolean withDetails, final List<String> skus,
			List<String> subscriptionSkus, final QueryInventoryFinishedListener listener)
			throws IabAsyncInProgressException {
		// A busy helper throws here, on the caller's thread, before any worker thread starts.
		startAsync();
		new Thread() {
			public void run() {
				final Inventory inventory = new Inventory();
				final IabResult result = readInventory(inventory, withDetails, skus);
				log("inventory " + result);
				finish(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}.start();
	}

	private IabResult readInventory(Inventory inventory, boolean withDetails, List<String> skus) {
		try {
			IabResult result = readOwned(inventory);
			// Details are read only when the owned read succeeded. Without withDetails, the owned
			// result is returned as it is.
			return result.isSuccess() && withDetails ? readDetails(inventory, skus) : result;
		} catch (Exception e) {
			// This also catches a null skus list or a missing list in the service's answer.
			return new IabResult(ERROR, "inventory read failed: " + e);
		}
	}

	private IabResult readOwned(Inventory inventory) throws Exception {
		Bundle owned = mBilling.getPurchases(API_VERSION, mContext.getPackageName(), INAPP, null);
		int code = owned.getInt("RESPONSE_CODE");
		if (code != OK) return new IabResult(code, "owned purchases refused");
		List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		int unsigned = 0;
		// Data and signatures pair by index. With 3 owned and 1 badly signed, 2 go into the
		// inventory and the result is ERROR, so no details are read.
		for (int i = 0; i < data.size(); i++) {
			if (Security.signedWith(mPayKey, data.get(i), signatures.get(i))) {
				Purchase purchase = new Purchase(data.get(i));
				// If a SKU appears twice, the later purchase replaces the earlier one.
				inventory.mOwned.put(purchase.getSku(), purchase);
			} else {
				unsigned++;
			}
		}
		return unsigned == 0 ? new IabResult(OK, "owned purchases read")
				: new IabResult(ERROR, unsigned + " owned purchase(s) not signed with the pay key");
	}

	private IabResult readDetails(Inventory inventory, List<String> skus) throws Exception {
		Bundle asked = new Bundle();
		asked.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle answer = mBilling.getSkuDetails(API_VERSION, mContext.getPackageName(), INAPP, asked);
		int code = answer.getInt("RESPONSE_CODE");
		if (code != OK) return new IabResult(code, "item details refused");
		for (String json : answer.getStringArrayList("DETAILS_LIST")) {
			SkuDetails details = new SkuDetails(json);
			inventory.mDetails.put(details.getSku(), details);
		}
		return new IabResult(OK, "inventory read");
	}

	/**
	 * Starts the Play Store's buy screen for sku; its answer comes back through
	 * handleActivityResult. A buy the store refuses is reported to the listener at once.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) throws IabAsyncInProgressException {
		// When the buy screen starts, the busy flag stays set until handleActivityResult ends it.
		startAsync();
		IabResult result;
		try {
			Bundle answer = mBilling.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, INAPP, payload);
			int code = answer.getInt("RESPONSE_CODE");
			if (code == OK) {
				PendingIntent buyScreen = answer.getParcelable("BUY_INTENT");
				// Saved before the screen starts, so that the answer can be matched.
				mBuyRequestCode = requestCode;
				mBuyListener = listener;
				activity.startIntentSenderForResult(buyScreen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(code, "buy of " + sku + " refused");
		} catch (Exception e) {
			result = new IabResult(ERROR, "buy of " + sku + " could not start: " + e);
		}
		log("buy " + result);
		// A refused buy ends the busy state before its listener runs, so the listener can start
		// another call.
		flagEndAsync();
		listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Takes the buy screen's answer: the purchase counts only if its data is signed with the pay
	 * key. Returns false when requestCode is not the buy's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// An answer to another request leaves the busy flag as it is.
		if (requestCode != mBuyRequestCode) return false;
		// Ended before the listener runs, so the listener can call consumeAsync at once.
		flagEndAsync();
		IabResult result;
		Purchase purchase = null;
		if (data == null) {
			result = new IabResult(ERROR, "the buy screen sent nothing back");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(CANCELLED, "the player left the buy screen");
		} else if (data.getIntExtra("RESPONSE_CODE", OK) != OK) {
			result = new IabResult(data.getIntExtra("RESPONSE_CODE", OK), "the buy did not go through");
		} else {
			String bought = data.getStringExtra("INAPP_PURCHASE_DATA");
			if (!Security.signedWith(mPayKey, bought, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
				// A purchase that fails the check is never handed to the listener.
				result = new IabResult(ERROR, "the purchase is not signed with the pay key");
			} else {
				try {
					purchase = new Purchase(bought);
					result = new IabResult(OK, "bought " + purchase.getSku());
				} catch (Exception e) {
					result = new IabResult(ERROR, "unreadable purchase: " + e);
				}
			}
		}
		log("buy " + result);
		if (mBuyListener != null) mBuyListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Uses up a bought item, so that it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
			throws IabAsyncInProgressException {
		startAsync();
		new Thread() {
			public void run() {
				IabResult result;
				try {
					result = new IabResult(mBilling.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken()),
							"consume " + purchase.getSku());
				} catch (Exception e) {
					result = new IabResult(ERROR, "consume " + purchase.getSku() + " failed: " + e);
				}
				log(result.toString());
				final IabResult consumed = result;
				finish(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, consumed);
					}
				});
			}
		}.start();
	}

	/** Ends the running async call and hands its listener's call to the main thread. */
	private void finish(Runnable callListener) {
		// Flagged before the post, so the listener can start the next call without an
		// IabAsyncInProgressException.
		flagEndAsync();
		mMainHandler.post(callListener);
	}

	/**
	 * Synchronized because startAsync runs on the caller's thread while flagEndAsync may run on a
	 * worker thread.
	 */
	private synchronized void startAsync() throws IabAsyncInProgressException {
		if (mBusy) throw new IabAsyncInProgressException();
		mBusy = true;
	}

	/** Marks the running async call as ended (GooglePay clears a stale one before a buy). */
	public synchronized void flagEndAsync() {
		mBusy = false;
		// A dispose that was put off runs here, on whichever thread ends the call.
		if (mDisposeWhenIdle) dispose();
	}

	/** Unbinds the billing service now, or once the running async call ends. */
	public synchronized void disposeWhenFinished() {
		if (mBusy) {
			mDisposeWhenIdle = true;
		} else {
			dispose();
		}
	}

	/**
	 * This is not synchronized itself, and is called only from the synchronized flagEndAsync and
	 * disposeWhenFinished.
	 */
	private void dispose() {
		mDisposeWhenIdle = false;
		// The null check covers a failed bind and a second dispose.
		if (mConnection != null) mContext.unbindService(mConnection);
		mConnection = null;
		mBilling = null;
		mBuyListener = null;
	}
}
