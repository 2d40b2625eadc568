package com.si.notification;

/**
 * Implemented by the app; the manager holds one instance until cancel or setListener replaces it.
 */
public interface NotificationsObserver {
	/**
	 * Callback for async loading of notification. Called when new notification is
	 *  received. To show one, make call of
	 *  NotificationManager.getInstance().showAvailiableNotification(this)
	 * @param success
	 * @param notificationManager
	 */
	void onLoadFinished(boolean success, NotificationManager notificationManager);

	/**
	 * In notification case, as example, this callback is called when user
	 * click outside of notification dialog area, or click back/search button to close it.
	 */
	void onDialogCancelled();
}
