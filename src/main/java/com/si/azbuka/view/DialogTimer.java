/*
 * A Dialog whose Activity constructors keep the activity while the Context ones leave it null, and
 * whose show(counter, button) stores a positive counter and the button's current label before
 * showing.
 */
package com.si.azbuka.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

public class DialogTimer extends Dialog {

	protected static final String TAG = "DialogTimer";

	private final Activity mActivity;

	private int mCounter = 0;

	private String mBaseButtonText = "";

	public DialogTimer(Context context) {
		super(context);
		mActivity = null;
	}

	public DialogTimer(Context context, int theme) {
		super(context, theme);
		mActivity = null;
	}

	public DialogTimer(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mActivity = null;
	}

	public DialogTimer(Activity context) {
		super(context);
		mActivity = context;
	}

	public DialogTimer(Activity context, int theme) {
		super(context, theme);
		mActivity = context;
	}

	public DialogTimer(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mActivity = context;
	}

	public void show(int counter) {
		show(counter, null);
	}

	public void show(int counter, final Button btnForInformation) {

		// A counter of 0 or less shows the dialog without touching the stored counter or label, so
		// values from an earlier call remain.
		if (counter <= 0) {

			super.show();

		} else {

			mCounter = counter;
			// With no button the stored label is an empty string.
			mBaseButtonText = (btnForInformation != null) ? btnForInformation.getText().toString() : "";

			super.show();

		}

	}

}
