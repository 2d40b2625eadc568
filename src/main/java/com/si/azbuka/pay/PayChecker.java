/*
 * Keeps one app-wide billing helper and the purchase state of the all-sounds item, in static
 * fields shared by every caller. connect registers a per-context listener and, when no helper
 * exists, creates one and starts setup. A successful setup queries the inventory, and the query
 * result sets the purchased flag and notifies every listener with UPDATE. buySoundOn starts the
 * purchase flow and reports PAY or NOT_PAY, and the activity's results must be passed to
 * handleActivityResult. disconnect removes a listener and disposes the helper once none remain.
 */
package com.si.azbuka.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.si.azbuka.utils.AnalyticsUtil;

import java.util.HashMap;

public class PayChecker {
	
	/**
	 * State handed to listeners: PAY and NOT_PAY come from the purchase flow, and UPDATE comes
	 * from an inventory query.
	 */
	public static enum PayEnum {
		PAY, //Абонемент оплачен
		NOT_PAY, //Абонемент не оплачен
		UPDATE //Обновление ранее сохранённого состояния
	}
	
	private static final String TAG = "PayChecker";
	
	private static IabHelper mHelper;
	
	/**
	 * Becomes true when the inventory holds the snd_on purchase or a purchase of it succeeds. It
	 * is read through isBuyAllSounds and passed to every listener.
	 */
	private static boolean mIsAllSoundOn;
	/**
	 * Holds one listener per Context. It stays null until the first listener is added and is reset
	 * to null when the last one is removed.
	 */
	private static HashMap<Context, OnSoundPayChangedListener> mMapSoundPayChangedListeners;
	
	private static IabHelper.OnIabSetupFinishedListener setupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
		@Override
        public void onIabSetupFinished(IabResult result) {
			Log.d(TAG, "onIabSetupFinished. result=" + result);
			// A failed or missing setup result stops here, so no inventory query runs and the flag
			// keeps its earlier value.
			if (result == null || !result.isSuccess()) {
				Log.d(TAG, "Problem setting up In-app Billing: " + result);
			}
			else if (mHelper != null) {
				// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(queryInventoryFinishedListener);
			} else {
				Log.e(TAG, "Helper is null.");
			}
        }
    };
	
	private static IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        Log.d(TAG, "QueryInventoryFinished: " + result);
	        Purchase premiumPurchase = null;
	        // On a failed query premiumPurchase stays null, so the flag below becomes false even
	        // if it was true before.
	        if (result == null || !result.isSuccess()) {
	        	Log.d(TAG, "Problem getting QueryInventory: " + result);
	        }
	        else {
	        	if (inventory != null) {
		        	premiumPurchase = inventory.getPurchase("snd_on");
	        	}
	            verifyDeveloperPayload(premiumPurchase);
	        }
	        mIsAllSoundOn = (premiumPurchase != null);
	        Log.d(TAG, "Set sound to " + mIsAllSoundOn + " and call sondPayListeners");
	        callSoundPayChangedListeners(PayEnum.UPDATE);
		}
	};
	
	private static void connect(Context context) {
		Log.d(TAG, "connect. helper only");
		// Only a connect made while no helper exists, at start or after disposal, creates a helper
		// and starts setup. Later calls only add listeners.
		if (mHelper == null) {
			String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
			mHelper = new IabHelper(context, base64EncodedPublicKey);
			mHelper.startSetup(setupFinishedListener);
		}
	}
	
	public static void connect(Context context, OnSoundPayChangedListener listener) {
		Log.d(TAG, "connect. helper and listener");
		if (context != null && listener != null) {
			addSoundPayChangeListener(context, listener);
		}
		connect(context);
	}
	
	public static void disconnect(Context context) {
		Log.d(TAG, "disconnect");
		// With no listener map, for example after connects made without a listener, nothing is
		// removed and the helper is kept.
		if (mMapSoundPayChangedListeners != null) {
			removeFromSoundPayChangeListener(context);
			// The helper is disposed only when the last registered context leaves. A later connect
			// then builds a new helper and queries again.
			if (mMapSoundPayChangedListeners.isEmpty()) {
				mMapSoundPayChangedListeners = null;
				if (mHelper != null) {
					mHelper.dispose();
					mHelper = null;
				}
			}
		}
	}
	
	public static void reCheck() {
		Log.d(TAG, "reCheck");
		if (mHelper != null) {
			mHelper.queryInventoryAsync(queryInventoryFinishedListener);
		}
		else {
			Log.d(TAG, "reCheck: Helper is null.");
		}
	}
	
	public static boolean buySoundOn(final Activity act) {
		Log.d(TAG, "buySoundOn");
		try {
			if (mHelper != null) {
				// When mHelper is null, the next call throws, the catch returns false, and
				// PayDialog may show a toast.
				mHelper.flagEndAsync();
			}
			mHelper.launchPurchaseFlow(act, "snd_on", 1984, new IabHelper.OnIabPurchaseFinishedListener() {
			    @Override
			    public void onIabPurchaseFinished(IabResult result, Purchase info) {
			    	Log.d(TAG, "purchasing: result=" + result + ", purchase=" + info);
			        if (result.isFailure()) {
			        	Log.e(TAG, "Error purchasing: " + result);
			        	try {
			        		AnalyticsUtil.sendEvent(act, "Pay", "retry", "purchasing: result=" + result + ", purchase=" + info, null);
			        	}
			        	catch (Exception e) {
			        		e.printStackTrace();
			        	}
			            // A failed purchase reports NOT_PAY but leaves mIsAllSoundOn as it was.
			            callSoundPayChangedListeners(PayEnum.NOT_PAY);
			        }
			        else if ("snd_on".equals(info.getSku())) {
	                	Log.i(TAG, "buying OK");
	                	verifyDeveloperPayload(info);
	                    mIsAllSoundOn = true;
	                    callSoundPayChangedListeners(PayEnum.PAY);
			        }
			    }
			}, makePayloadString());
			// True means only that the flow was started; the outcome arrives later through the
			// listener.
			return true;
		} catch (Exception e) {
			Log.e(TAG, "buySoundOn. Some problems. Maybe helper isn't initialize. ",e);
			return false;
		}
	}
	
	/**
	 * Hands an activity's result on to the helper; true when it was the result of the purchase.
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	public static boolean isBuyAllSounds() {
		return mIsAllSoundOn;
	}
	
	private static void addSoundPayChangeListener(Context context, OnSoundPayChangedListener listener) {
		Log.d(TAG, "addSoundPayChangeListener");
		createMap();
		if (mMapSoundPayChangedListeners != null) {
			// A second add for the same context keeps the first listener.
			if (!mMapSoundPayChangedListeners.containsKey(context)) {
				mMapSoundPayChangedListeners.put(context, listener);
			}
		}
	}
	
	private static void removeFromSoundPayChangeListener(Context context) {
		Log.d(TAG, "removeFromSoundPayChangeListener");
		if (mMapSoundPayChangedListeners != null) {
			if (mMapSoundPayChangedListeners.containsKey(context)) {
				mMapSoundPayChangedListeners.remove(context);
			}
		}
	}
	
	private static void callSoundPayChangedListeners(PayEnum payState) {
		Log.d(TAG, "callSoundPayChangedListeners. payState=" + payState);
		if (mMapSoundPayChangedListeners != null) {
			// Each listener is called inside its own try, so one failure does not stop the others.
			// Each listener gets the state together with the current flag.
			for (OnSoundPayChangedListener listener : mMapSoundPayChangedListeners.values()) {
				if (listener != null) {
					try {
						listener.onSoundPayChanged(payState, mIsAllSoundOn);
					} catch (Exception e) {
						Log.e(TAG, "Exception calling onSoundPayChanged: ", e);
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private static void createMap() {
		Log.d(TAG, "createMap");
		if (mMapSoundPayChangedListeners == null) {
			mMapSoundPayChangedListeners = new HashMap<Context, OnSoundPayChangedListener>();
		}
	}
	
	/**
	 * Check of the developer payload of a purchase; currently accepts every purchase.
	 * @param p Object purchase
	 */
	private static boolean verifyDeveloperPayload(Purchase p) {
		return true;
	}
	
	/**
	 * Interface listener for recived message on sound pay change.
	 */
	public static interface OnSoundPayChangedListener {
		public void onSoundPayChanged(PayEnum payState, boolean isBuyAllSounds);
	}
	
	/**
	 * Developer payload string sent with a purchase; currently empty.
	 */
	private static String makePayloadString() {
		String payloadString = "";
		return payloadString;
	}
}
