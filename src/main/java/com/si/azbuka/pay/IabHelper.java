/*
 * Wraps the store's billing service behind listener callbacks. startSetup binds the service, and
 * its connection callback runs the billing check and sets mSetupDone, which both
 * queryInventoryAsync and launchPurchaseFlow need. An inventory query runs on a worker thread,
 * guarded by mAsyncInProgress, and posts its result back through mMainHandler. A purchase stores
 * its request code and listener, and the activity's result must then be passed to
 * handleActivityResult to reach that listener. dispose unbinds the service and sets mDisposed,
 * which keeps a late connection or a pending inventory result from reaching a listener.
 */
package com.si.azbuka.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (API version 3): binds it, checks that "inapp"
 * billing is supported, lists the owned items, launches a purchase and hands its result on. When
 * no billing service resolves on the device, setup finishes with a failure result.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	/**
	 * Non-negative codes come from the billing service, and negative codes are made by this
	 * helper. IabResult counts only 0 as success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_NOT_SET_UP = -1008;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	private final Context mContext;
	/**
	 * Bound to the main looper, so inventory results reach the listener on the main thread
	 * whichever thread finished the query.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	private boolean mSetupDone = false;
	private boolean mDisposed = false;
	/**
	 * Allows one inventory query at a time. It is set when a query starts and cleared on the main
	 * thread when the result is posted, or by flagEndAsync.
	 */
	private boolean mAsyncInProgress = false;
	/**
	 * Set together with mPurchaseListener by launchPurchaseFlow, so handleActivityResult can tell
	 * its own result from other activity results.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * @param base64PublicKey the app's licence key of the store; purchases are taken as the
	 *            billing service reports them, as PayChecker.verifyDeveloperPayload accepts them
	 */
	public IabHelper(Context context, String base64PublicKey) {
		mContext = context.getApplicationContext();
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Setup finishes in this callback, after bindService has returned, so on success the
		// listener is called asynchronously.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only mService is cleared and mSetupDone stays true. launchPurchaseFlow then
				// reports IABHELPER_NOT_SET_UP, while a query fails in the worker and is reported
				// as IABHELPER_REMOTE_EXCEPTION.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that arrives after dispose must neither set up nor call the
				// listener.
				if (mDisposed) {
					return;
				}
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
					return;
				}
				try {
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
					mSetupDone = true;
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."));
				}
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// There are two failure paths: no service answers the intent, or bindService refuses it.
		// Either way the listener is called before startSetup returns, and mServiceConn is cleared
		// so dispose does not unbind a connection that never bound.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/**
	 * A second call skips unbindService, because the first call cleared mServiceConn.
	 */
	public void dispose() {
		mSetupDone = false;
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mDisposed = true;
		mService = null;
	}

	/** Clears the busy flag left by an async operation that did not finish. */
	public void flagEndAsync() {
		mAsyncInProgress = false;
	}

	/**
	 * Lists the owned "inapp" items on a background thread and reports them on the main thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// A busy helper gets the same IABHELPER_NOT_SET_UP code as one that is not set up, with a
		// null inventory.
		if (!mSetupDone || mAsyncInProgress) {
			listener.onQueryInventoryFinished(new IabResult(IABHELPER_NOT_SET_UP,
					"Cannot query inventory now."), null);
			return;
		}
		mAsyncInProgress = true;
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Inventory inventory = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(service, inventory);
				} catch (Exception e) {
					Log.e(TAG, "Error querying inventory", e);
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory.");
				}
				final IabResult finalResult = result;
				final Inventory finalInventory = result.isSuccess() ? inventory : null;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Cleared even after dispose, so a dropped result never leaves the busy
						// flag set.
						mAsyncInProgress = false;
						if (!mDisposed) {
							listener.onQueryInventoryFinished(finalResult, finalInventory);
						}
					}
				});
			}
		}).start();
	}

	private IabResult queryPurchases(IInAppBillingService service, Inventory inventory) throws Exception {
		String continueToken = null;
		// Pages through the owned items: each response may carry a continuation token, which the
		// next call passes back. For example, a first page with token "t" and a second page
		// without one make two calls and fill one inventory with both pages.
		do {
			Bundle ownedItems = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP,
					continueToken);
			int response = ownedItems.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			if (purchaseDataList != null) {
				for (String purchaseData : purchaseDataList) {
					// Inventory keys purchases by SKU, so a repeated SKU keeps the later purchase.
					inventory.addPurchase(new Purchase(purchaseData));
				}
			}
			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && continueToken.length() > 0);
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Asks the billing service for the buy intent of the SKU and starts it for a result with the
	 * given request code; a failure to get or start it is reported to the listener at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Unlike queryInventoryAsync, this also checks mService, so a disconnected service is
		// reported here instead of failing on the call.
		if (!mSetupDone || mService == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up."), null);
			return;
		}
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored only after a good buy intent, so a failure before this point leaves the
			// previous request code and listener in place.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Hands the buy screen's result to the listener of launchPurchaseFlow: a purchase made from
	 * INAPP_PURCHASE_DATA on success, a failure on a cancel or an error.
	 * @return true when the result answers the request code of launchPurchaseFlow
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		// Having no result intent at all counts as a bad response, and a missing RESPONSE_CODE
		// counts as success.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
			// The failure code is chosen in order. RESULT_CANCELED gives IABHELPER_USER_CANCELLED
			// whatever the response. Otherwise a response of 0 means the data or the result code
			// was wrong, which gives IABHELPER_BAD_RESPONSE. Otherwise the service's code is
			// passed on. For example, RESULT_OK with response 0 but no INAPP_PURCHASE_DATA gives
			// -1002.
			int failure = resultCode == Activity.RESULT_CANCELED ? IABHELPER_USER_CANCELLED
					: response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response;
			mPurchaseListener.onIabPurchaseFinished(new IabResult(failure, "Purchase canceled or failed."), null);
			return true;
		}
		try {
			mPurchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
					new Purchase(purchaseData));
		} catch (JSONException e) {
			mPurchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
					"Failed to parse purchase data."), null);
		}
		return true;
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
}
