package com.si.azbuka.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Wrapper for Google Play Billing version 3.
 */
public class Pay {
	
	private static final String TAG = "Pay";

	/**
	 * Variable holding package name user application 
	 */
	private final String PACKAGE_NAME;
	
	private IInAppBillingService mService = null;
	
	private final ServiceConnection mServiceConn;
	
	private Activity activity;
	
	/**
	 * Constructor
	 * @param onServiceConnectionListener Listener on connection and disconnection in service Google Play.
	 * @throws NullPointerException If Activity is null. 
	 */
	public Pay(Activity activity, final PayConst.OnServiceConnectionListener onServiceConnectionListener) throws NullPointerException {
		// Fail early, because both the package name and the service binding below need the
		// activity.
		if (activity == null) {
			throw new NullPointerException("Activity is null!");
		}
		
		this.activity = activity;
		this.PACKAGE_NAME = this.activity.getPackageName();
		
		// mService stays null until the connection arrives and becomes null again after a
		// disconnect. Every public call checks it and quietly does nothing while it is null.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
				if (onServiceConnectionListener != null) {
					onServiceConnectionListener.onServiceDisconnected();
				}
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				if (onServiceConnectionListener != null) {
					onServiceConnectionListener.onServiceConnected();
				}
			}
		};
	}
	
	/**
	 * Command for registry Google Play Services
	 */
	public void registryPayServices() {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the intent explicit. Android 5.0 and later refuse to bind a
		// service from an implicit intent.
		serviceIntent.setPackage("com.android.vending");
		activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Command for unregistry Google Play Services.
	 * Note : If service not registered, this method do nothing.
	 * <p>It is necessarily to invoke this method when activity leave screen.
	 */
	public void unRegistryPayServices() {
		// Unbinding happens only while a service is held. unbindService throws
		// IllegalArgumentException for a connection that is not bound.
		if (mService != null) {
			activity.unbindService(mServiceConn);
		}
	}
	
	/**
	 * Is Google Play Services exists?
	 * @return <code>true</code> - if Google Play Services confirm subject request. <code>false</code> - request failure. 
	 */
	public boolean isServiceExists() {
		return !(mService == null);
	}
	
	/**
	 * Check the version support of the API Billing
	 * @throws RemoteException Error in working with data Google Play
	 */
	public void isBilling3VersionSupported() throws RemoteException {
		if (mService != null) {
			// Checks API version 3 for "inapp" items. The response code is not passed back; a
			// RemoteException is the only sign that reaches the caller.
			mService.isBillingSupported(3, PACKAGE_NAME, "inapp");
		}
	}
	
	/**
	 * Request to get available items
	 */
	public void requestAvailableItems(final PayConst.OnResponseAvailableItems listener) {
		if (mService != null) {
			// getSkuDetails is a blocking remote call, so it runs on a new thread. The listener is
			// therefore called on that thread, not on the main thread, and must be non-null.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<String> skuList = new ArrayList<String>();
					skuList.add("snd_on");

					Bundle querySkus = new Bundle();
					querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
					
					Bundle skuDetails = null;
					try {
						skuDetails = mService.getSkuDetails(3, PACKAGE_NAME, "inapp", querySkus);
					} catch (RemoteException e) {
						Log.e(TAG, "SKU was not getted",e);
						e.printStackTrace();
					}
					
					// -1 stands for "no answer": the remote call failed or the bundle had no
					// RESPONSE_CODE. The list is read only for response 0, so in every other case
					// the listener gets null.
					int response = -1;
					ArrayList<String> responseList = null;
		            if (skuDetails != null) {
		            	response = skuDetails.getInt("RESPONSE_CODE", -1);
		            	if (response == 0) {
		            		responseList = skuDetails.getStringArrayList("DETAILS_LIST");
		            	}
		            }
					listener.onResponseAvailableItems(response, responseList);
				}
			}).start();
		}
	}
	
	/**
	 * Создаём Bundle для покупки.
	 * @param sid Идентификатор товара.
	 * @param developerPayload Строка разработчика. Любые дополнительные данные.
	 * @return 
	 * @throws RemoteException
	 */
	private Bundle getBuyIntent(String sid, String developerPayload) throws RemoteException {
		// Billing API version 3, item type "inapp". mService must be non-null, which purchaseItem
		// checks before calling.
		return mService.getBuyIntent(3, PACKAGE_NAME, sid, "inapp", developerPayload);
	}

	/**
	 * Создаём Bundle для покупки.
	 * @param sid Идентификатор товара.
	 * @return 
	 * @throws RemoteException
	 */
	private Bundle getBuyIntent(String sid) throws RemoteException {
		// Sends an empty developer payload.
		return getBuyIntent(sid, "");
	}
	
	/**
	 * Method for purchase product with id = sid
	 * @param sid Product id
	 * @param requestCode Request-code for get in Activity in onActivityResult method. It possible only if Activity have onActivityResult() implementation.
	 */
	public void purchaseItem(String sid, int requestCode) {
		if (mService != null) {
			Bundle buyIntentBundle = null;
			try {
				buyIntentBundle = getBuyIntent(sid);
			} catch (RemoteException e) {
				Log.e(TAG, "buyIntent was not getted",e);
				e.printStackTrace();
			}
			// The flow starts only for response code 0 with a pending intent present. Otherwise
			// the method returns without telling the caller.
			if (buyIntentBundle != null && buyIntentBundle.getInt("RESPONSE_CODE", -1) == 0) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				if (pendingIntent != null) {
					try {
						// The result comes back to the activity's onActivityResult with
						// requestCode. An empty fill-in Intent and zero flags are passed.
						activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					} catch (IntentSender.SendIntentException e) {
						Log.e(TAG, "Exception on startIntentSenderForResult",e);
						e.printStackTrace();
					}
				}
			}
		}
	}

}
