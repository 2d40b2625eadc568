package com.si.notification.utils;

import com.si.utils.SINetworkContext;
import com.si.utils.SINetworkReachability;

/**
 * Loads the network context that onInit gives on this thread, then reports onLoadSucceed or
 * onLoadFailed from it.
 */
public abstract class LoaderThread extends Thread {

	public abstract SINetworkContext onInit();

	public abstract void onLoadSucceed(SINetworkContext context);

	public abstract void onLoadFailed(SINetworkContext context);

	public boolean isCancelled() {
		return isInterrupted();
	}

	@Override
	public void run() {
		// The load runs synchronously on this thread, so async tasks are switched off before
		// load(). Both callbacks run on this thread, not the main one.
		SINetworkContext context = onInit();
		context.setUseAsyncTask(false);
		// Without a network no load is started and onLoadFailed is called.
		if (SINetworkReachability.isNetworkAvailable() && context.load() && context.isLoaded()) {
			onLoadSucceed(context);
		} else {
			onLoadFailed(context);
		}
	}
}
