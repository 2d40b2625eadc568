/*
 * Shows a full-screen translucent dialog with a pay button and close controls. The pay button
 * records an analytics event, closes the dialog and starts the purchase through PayChecker. The
 * close button, the left button and the back key all go through doClose, which cancels the dialog
 * and then notifies the optional cancel listener.
 */
package com.si.azbuka.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.si.azbuka.R;
import com.si.azbuka.utils.AnalyticsUtil;

public class PayDialog extends Dialog {
	private CloseClickListener mCloseListener = new CloseClickListener();
	private OnPayDialogCancelListener onPayDialogCancelListener = null;
	/**
	 * Static, so each new dialog rewrites it from its activity's application flags, and all
	 * instances share it.
	 */
	private static boolean isDebuggable;
	private final Activity activity;
	public PayDialog(final Activity activity) {
		super(activity, android.R.style.Theme_Translucent);
		this.activity = activity;
		PayDialog.isDebuggable = ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.custom_dialog_two_button);
	    // Back is still handled by onBackPressed below, which closes through doClose.
	    setCancelable(false);
	    Button btLeft = (Button) findViewById(R.id.btLeft);
	    btLeft.setOnClickListener(mCloseListener);
	    ((Button) findViewById(R.id.btRight)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An analytics failure is caught, so the purchase still starts.
				try {
					AnalyticsUtil.sendEvent(activity, "Pay", "press pay button", "", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A plain cancel, not doClose, so the cancel listener is not notified when the
				// user chooses to pay.
				PayDialog.this.cancel();
				if (!PayChecker.buySoundOn(activity) && isDebuggable) {
					Toast.makeText(activity, "Some problems. Maybe helper isn't initialize.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	    findViewById(R.id.buyDialogClose)
			.setOnClickListener(mCloseListener);
	    String buyRight = activity.getString(R.string.buyRight); 
	    SpannableString mySpannableString = new SpannableString(buyRight); 
	    mySpannableString.setSpan(new UnderlineSpan(), 0, buyRight.length(), 0);
	    btLeft.setText(mySpannableString);
	}
	
	@Override
	public void onBackPressed() {
		doClose();
	}
	
	/**
	 * Returns this, so the call can be chained after the constructor.
	 */
	public PayDialog setOnPayDialogCancelListener(OnPayDialogCancelListener onPayDialogCancelListener) {
		this.onPayDialogCancelListener = onPayDialogCancelListener;
		return this;
	}
	
	private void doClose() {
		PayDialog.this.cancel();
		if (onPayDialogCancelListener != null) { 
			onPayDialogCancelListener.onPayDialogCanced();
		}
	}
	
	/**
	 * Listener for cancel "PayDialog"
	 */
	public interface OnPayDialogCancelListener {
		public void onPayDialogCanced();
	}
	
	/**
	 * Listener click to button close dialog window 
	 *
	 */
	private class CloseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			doClose();
		}
	}
}
