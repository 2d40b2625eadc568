package com.si.notification;

/**
 * Callbacks from WebviewDialog; close, later and URL clicks come from special links the loaded
 * page navigates to.
 */
public interface DialogListener {
	void onDialogDismissed();

	void onDialogCancelled();
	
	void onCloseClick();// when user click CLOSE BUTTON

	void onLaterClick();// when user click ASK ME LATER

	void onUrlClick(String strUrl);// when user click to URL
	
}
