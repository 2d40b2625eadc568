/*
 * Shows a URL in a full-screen, transparent dialog that holds one WebView, and turns page link
 * clicks into listener callbacks or outside intents. showWebDialog builds the layout, creates the
 * dialog, registers cancel and dismiss listeners and stores the URL and view id before calling
 * show(). show() then runs onStart, which looks up the WebView by that id and loads the stored
 * URL. The "close" and "later" links dismiss the dialog and report the choice. Any other link is
 * reported, opened by an intent and the dialog dismissed.
 */
package com.si.notification;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class WebviewDialog extends Dialog {

	/**
	 * Id given to the WebView so onStart can find it again through findViewById.
	 */
	private static final int WEBVIEW_ID = 1010;

	/**
	 * Reference to this dialog, used by the inner WebViewClient to dismiss it.
	 */
	WebviewDialog myDialog = this;
	private DialogListener mListener;

	private Context mContext = null;

	private WebView mWebView = null;
	private String mStrUrl = null;
	private String mAppId;

	/**
	 * Stays 0 until setUrlByStart stores the real id.
	 */
	private int mIDWebView = 0;

	private WebviewDialog(Context context, DialogListener listener, String appId) {
		super(context, android.R.style.Theme);
		mContext = context;
		mListener = listener;
		mAppId = appId;
	}

	public static WebviewDialog showWebDialog(Activity context, String url, DialogListener listener, String appId) {
		LinearLayout win = new LinearLayout(context);
		win.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		WebView webview = new WebView(context);
		webview.setId(WEBVIEW_ID);
		webview.setBackgroundColor(0x00000000);

		ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		viewParams.height = ViewGroup.LayoutParams.FILL_PARENT;
		viewParams.width = ViewGroup.LayoutParams.FILL_PARENT;
		webview.setLayoutParams(viewParams);

		win.addView(webview);

		WebviewDialog dialog = new WebviewDialog(context, listener, appId);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(win);
		dialog.initListeners();
		// Must come before show(), because show() runs onStart, which reads the stored id and URL.
		dialog.setUrlByStart(WEBVIEW_ID, url);
		dialog.show();
		// Set after show() so the window exists, leaving only the transparent WebView visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		return dialog;
	}

	private void initListeners() {

		this.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onDialogCancelled();
				}
			}
		});

		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onDialogDismissed();
				}
			}
		});

	}

	@Override
	protected void onStart() {
		mWebView = (WebView) findViewById(mIDWebView);
		mWebView.setWebViewClient(new OwnerWebView());
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		
		settings.setUseWideViewPort(false);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		
		mWebView.setInitialScale(0);
		mWebView.loadUrl(mStrUrl);
		
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's page history. Only when there is no history does
		// the default dialog handling run, which can cancel the dialog and reach
		// onDialogCancelled.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// in point start parameters
	public void setUrlByStart(int IDWebView, String strUrl) {
		mStrUrl = strUrl;
		mIDWebView = IDWebView;
	}

	// handler
	private class OwnerWebView extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Uri uri = null;

			url = url.trim();
			if ((url.compareToIgnoreCase("http://close") == 0)
					|| (url.compareToIgnoreCase("http://close/") == 0)) {
				myDialog.dismiss();
				
				if (mListener != null) {
					mListener.onCloseClick();
				}
				return true;
			}
			
			if ((url.compareToIgnoreCase("http://later") == 0)
					|| (url.compareToIgnoreCase("http://later/") == 0)) {
				// The dialog is dismissed before onLaterClick. NotificationManager's listener then
				// starts a thread that marks the notification as not shown.
				myDialog.dismiss();
				
				if (mListener != null) {
					mListener.onLaterClick();
				}
				return true;
			}
			
			
			try {
				uri = Uri.parse(url);
			} catch (NullPointerException e) {
				Log.e(this.getClass().getSimpleName(), "url is null", e);
				e.printStackTrace();
			}

			// The listener hears of every URL other than close and later, before any intent is
			// started.
			if (mListener != null) {
				mListener.onUrlClick(url);
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);

			if (url.toLowerCase().contains("mailto:")) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/html");

				String address = url.trim().substring("mailto:".length());
				Log.d(this.getClass().getSimpleName(), "Send email intent: " + address);
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
				intent.putExtra(Intent.EXTRA_SUBJECT, getAppName()); //add app name and version here
				intent.putExtra(Intent.EXTRA_TEXT, " ");
			}

			// If no app can handle the intent, the error is only logged and the dialog is still
			// dismissed below.
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e(this.getClass().getSimpleName(), "page is not opened", e);
				e.printStackTrace();
			}

			myDialog.dismiss();

			// Returning true keeps the WebView from loading the clicked URL itself.
			return true;
		}

	}

	/**
	 * Starts with mAppId as a fallback. If the label is found, it returns the label followed by
	 * the version in brackets, such as "Foo(1.2)". If the version lookup throws, the label alone
	 * is returned.
	 */
	private String getAppName() {
		PackageManager manager = mContext.getApplicationContext().getPackageManager();

		String applicationsName ;
		applicationsName = mAppId;
		try {
			ApplicationInfo info =  manager.getApplicationInfo(this.mContext.getPackageName(), 0);
			if (info != null) { // add version too
				applicationsName = (String) manager.getApplicationLabel(info);
				PackageInfo packageInfo = manager.getPackageInfo(mContext.getPackageName(), 0);
				applicationsName+= "("+packageInfo.versionName+")";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return applicationsName;
	}
}
