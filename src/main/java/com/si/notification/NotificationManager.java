package com.si.notification;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.si.notification.dataobjects.NotificationDescriptor;
import com.si.notification.storage.PreferencesStorage;
import com.si.notification.utils.Installation;
import com.si.notification.utils.LoaderThread;
import com.si.notification.utils.NLaterContext;
import com.si.notification.utils.NSimpleUrlContext;
import com.si.utils.SINetworkContext;
import com.si.utils.SINetworkReachability;

import java.util.Date;
import java.util.Locale;

/**
 * Process-wide singleton that keeps one stored notification and runs at most one loader thread at
 * a time.
 */
public class NotificationManager {

	private final static String TAG = NotificationManager.class.getSimpleName();

	private Locale mLocale;
	private String mAppId;

	private long mShowPeriod;

	private LoaderThread mLoaderThread;
	private volatile Boolean mIsRunning = false;
	private Activity mCaller;
	private Context mAppContext;
	private boolean mShowWhenReady;
	private NotificationsObserver mListener;
	private WebviewDialogListener mDialogListener = new WebviewDialogListener();

	private NotificationDescriptor mCurrentNotification;

	private String mDeviceId;

	private static NotificationManager mInstance;

	/**
	 * Default show period is 86400000 ms, so a stored notification is shown at most once per 24
	 * hours unless overrideShowPeriod changes it.
	 */
	private NotificationManager() {
		// one day in milliseconds
		mShowPeriod = 86400000L;

	}

	/**
	 * Not synchronized, so it should be called from one thread only, normally the UI thread.
	 */
	public static NotificationManager getInstance() {
		if (mInstance == null) {
			mInstance = new NotificationManager();
		}
		return mInstance;
	}

	/**
	 * This method doesn't make any network requests, it just try to load
	 * stored-in-preferences notifications and check if it exists
	 * 
	 * @param caller
	 *            - Activity wich requests notification
	 * @return true if Notification is available
	 */
	public boolean hasNotification(Activity caller) {
		boolean result = false;

		// While a loader thread runs, report nothing so stale data is not shown during a reload.
		if (isRunning()) {
			return result;
		}

		//try read notification data from storage
		NotificationDescriptor pendingNotification = PreferencesStorage
				.getNotification(caller.getApplicationContext());
		if (pendingNotification != null) {
			//notification was found
			result = true;
			mCurrentNotification = pendingNotification;
		}

		return result;
	}

	/**
	 * checkNotifications - Core functional method. App developer can just call
	 * it, and all necessary activity will be performed from here. Not
	 * necessary to call hasNotification(Activity below)
	 * 
	 * @param caller - 
	 *        The Activity context on which the page dialog will be shown
	 * @param appName - 
	 *        Application name via which will be given the statistics
	 *        when application is running, defines by developer
	 * @param showWhenReady - 
	 *        if true, dialog will be showed when it's ready
	 *        if false and hasNotification() returns true, then listeners
	 *        NotificationsObserver.onLoadFinished will be called and developer must
	 *        call showAvailiableNotification by itself in this case.
	 * @param listener - 
	 *        auxiliary callback for processing android specific cases,
	 *        like onCancel or onDismiss, and used to return
	 *        back Url result
	 */
	public void checkNotifications(Activity caller, String appName,
			boolean showWhenReady, NotificationsObserver listener) {

		if (caller == null) {
			Log.d(TAG, "checkNotifications, caller is NULL, do nothing!!!");
			return;
		}

		mAppId = appName;
		mCaller = caller;
		mShowWhenReady = showWhenReady;
		setListener(listener);

		Log.d(TAG, "checkNotifications, showWhenReady:" + showWhenReady);

		if (isRunning()) {
			Log.d(TAG, "checkNotifications, already running!");
			return;
		}

		// A stored notification that is still unshown is offered once the period has passed; one
		// already shown triggers a network reload instead.
		if (hasNotification(caller)) {

			if (canShowNextNotification(mCurrentNotification.getShowTime())) {
				// if user has saved notification, show it if given time is overlapped
				if (!mCurrentNotification.isShowed()) {
					tryShowNotification();
				} else {
					loadNotification();
				}
			}
		} else {
			//there is no saved anything on the device
			NotificationDescriptor notification = new NotificationDescriptor();
			// First run stores a shown placeholder stamped now, so the first network load waits
			// one full period.
			notification.setNotificationUrl("");
			notification.setShowed(true);
			notification.setShowTime(new Date());
			PreferencesStorage.saveNotification(caller.getApplicationContext(),
					notification);
		}
	}

	/**
	 * Setter for Notification listener. <i>Warning!!! Developer is responsible
	 * for restoring Listener</i>
	 * 
	 * @param listener
	 *            - notification callbacks
	 */
	public void setListener(NotificationsObserver listener) {
		mListener = listener;
	}


	/**
	 * Cleans all references that is kept in Singleton instance
	 */
	public void cancel() {
		mListener = null;
		mCaller = null;
		mShowWhenReady = false;
	}

	/**
	 * This public method may be called by developer when it receives callback
	 * via <i>setListener</i>; tells about data is loaded and
	 * available for showing to user
	 * 
	 * @param caller
	 *            - the calling Activity
	 */
	public void showAvailiableNotification(Activity caller) {

		if (isRunning()) {
			Log.d(TAG, "We are loading new data, there is nothing to show!");
			return;
		}

		if (mCurrentNotification == null) {
			mCurrentNotification = PreferencesStorage
					.getNotification(caller.getApplicationContext());
		}
		//if StillNoNotification: do nothing
		if (mCurrentNotification == null) {
			return;
		}
		// The record is marked shown and saved before the dialog opens, so a failure to open it
		// still counts as shown.
		mCaller = caller;
		mCurrentNotification.setShowed(true);
		mCurrentNotification.setShowTime(new Date());
		PreferencesStorage.saveNotification(caller.getApplicationContext(),
				mCurrentNotification);

		Log.d(TAG, "Showing notification:" + mCurrentNotification.getNotificationUrl());
		try {
			WebviewDialog.showWebDialog(caller, mCurrentNotification.getNotificationUrl(),
					mDialogListener, mAppId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void overrideLocale(Locale locale) {
		mLocale = locale;
	}
	
	public void overrideShowPeriod(long periodInMiliseconds) {
		mShowPeriod = periodInMiliseconds;
	}
	
	public void overrideDeviceId(String deviceId) {
		mDeviceId = deviceId;
	}

	/**
	 * Returns true when at least mShowPeriod ms have passed; with the default period, 23 hours
	 * gives false and 25 hours gives true.
	 */
	private boolean canShowNextNotification(Date lastShowDate) {
		long now = new Date().getTime();
		long lastShowTimePeriod = now - lastShowDate.getTime();
		return lastShowTimePeriod >= mShowPeriod;
	}

	private void tryShowNotification() {

		Log.d(TAG, "tryShowNotification, showWhenReady:" + mShowWhenReady + ", listener:" + mListener);
		if (mShowWhenReady) {
			showAvailiableNotification(mCaller);
		} else if (mListener != null) {
			mListener.onLoadFinished(true, this);
		}
	}

	/**
	 * Needs mCaller set, which checkNotifications guarantees before calling this.
	 */
	private void loadNotification() {
		Log.d(TAG, "loadNotification");

		mAppContext = mCaller.getApplicationContext();
		SINetworkReachability.setContext(mAppContext);

		if (mLocale == null) {
			mLocale = mCaller.getResources().getConfiguration().locale;
		}

		UrlLoaderThread thread = new UrlLoaderThread();
		runThread(thread);
	}

	/**
	 * This locks on the current Boolean object, which is swapped by every assignment, so the lock
	 * does not guard the field; the volatile field gives the visibility.
	 */
	private boolean isRunning() {

		boolean result;
		synchronized (mIsRunning) {
			result = mIsRunning;
		}

		return result;
	}

	private void setIsRunning(boolean value) {
		synchronized (mIsRunning) {
			mIsRunning = value;
		}
	}

	/**
	 * A second start while one thread runs is ignored, so the new thread is never started.
	 */
	private void runThread(LoaderThread thread) {

		if (!isRunning()) {
			Log.d(TAG, "runingThread" + thread);
			mLoaderThread = thread;
			setIsRunning(true);
			mLoaderThread.start();
		}

	}

	/**
	 * The running flag is cleared only when a thread reference is held.
	 */
	private void cleanupThread() {
		if (mLoaderThread != null) {
			setIsRunning(false);
			mLoaderThread = null;
		}
	}

	private class UrlLoaderThread extends LoaderThread {

		public UrlLoaderThread() {
		}

		@Override
		public SINetworkContext onInit() {

			if (mDeviceId == null) {
				// The device id is looked up on first load only, unless overrideDeviceId already
				// set one.
				mDeviceId = Installation.id(mAppContext);
			}
			return new NSimpleUrlContext(mAppId, mDeviceId, mLocale.getLanguage());
		}

		@Override
		public void onLoadSucceed(SINetworkContext context) {
			NSimpleUrlContext simpleContext = (NSimpleUrlContext) context;
			Log.d(TAG, "loaded Notification:" + simpleContext.getNotificationUrl());

			// A fresh record is unshown, and show time 0 makes it eligible at once on the next
			// check.
			mCurrentNotification = new NotificationDescriptor();
			mCurrentNotification.setNotificationUrl(simpleContext.getNotificationUrl());
			mCurrentNotification.setShowTime(new Date(0));

			PreferencesStorage.saveNotification(mAppContext, mCurrentNotification);
			// The flag is cleared before tryShowNotification, otherwise showAvailiableNotification
			// would see isRunning and return.
			cleanupThread();
			try {
				if (!isCancelled() && mCaller != null) {
					// The dialog must be created on the UI thread, while this callback runs on the
					// loader thread.
					mCaller.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tryShowNotification();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoadFailed(SINetworkContext context) {
			cleanupThread();
		}

	}

	/**
	 * Sends the "ask me later" request; on success the stored notification goes back to unshown so
	 * it is offered again after the period.
	 */
	private class ViewLaterThread extends LoaderThread {

		public ViewLaterThread() {
		}

		@Override
		public SINetworkContext onInit() {
			return new NLaterContext((mCurrentNotification == null) ? "" : mCurrentNotification.getNotificationUrl());
		}

		@Override
		public void onLoadSucceed(SINetworkContext context) {
			cleanupThread();
			if (mCurrentNotification != null) {
				mCurrentNotification.setShowed(false);
				PreferencesStorage.saveNotification(mAppContext,
						mCurrentNotification);
			}
		}

		@Override
		public void onLoadFailed(SINetworkContext context) {
			cleanupThread();
		}

	}

	private class WebviewDialogListener implements DialogListener {

		@Override
		public void onDialogCancelled() {
			Log.d(TAG, "onDialogCancelled");
			if (mListener != null) {
				mListener.onDialogCancelled();
			}
		}

		@Override
		public void onDialogDismissed() {
			Log.d(TAG, "onDialogDismissed");
		}

		@Override
		public void onLaterClick() {
			Log.d(TAG, "onLaterClick");
			
			// mAppContext is refreshed here because ViewLaterThread saves through it.
			if (mCaller != null) {
				mAppContext = mCaller.getApplicationContext();
				ViewLaterThread thread = new ViewLaterThread();
				runThread(thread);
			}

		}

		@Override
		public void onCloseClick() {
			Log.d(TAG, "onCloseClick");
		}

		@Override
		public void onUrlClick(String url) {
			Log.d(TAG, "onUrlClick:" + url);
		}

	}

}
