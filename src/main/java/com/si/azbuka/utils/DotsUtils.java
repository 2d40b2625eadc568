/*
 * Fills a container with one disabled RadioButton dot per item and appends each dot to the
 * caller's list in the same order.
 */
package com.si.azbuka.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.si.azbuka.R;

import java.util.List;

public class DotsUtils {

	/**
	 * generate dots drawable
	 * 
	 */
	public static void generateDot(DisplayMetrics metrics, Context context, int size,
			ViewGroup dotsContainer, List<RadioButton> dotsAr) {

		// Old children are removed, but dotsAr is not cleared, so a caller reusing a list must
		// clear it first; a size of 0 just empties the container.
		dotsContainer.removeAllViews();
		for (int i = 0; i < size; i++) {
			RadioButton button = new RadioButton(context);
			// Disabled, so the user cannot check a dot by tapping it.
			button.setEnabled(false);
			button.setBackgroundResource(R.drawable.dots_state);
			button.setButtonDrawable(R.drawable.emp);
			// 7 dp converted to pixels; at density 2.0 each dot is 14 px square, with 1 dp (2 px)
			// margins on every side.
			button.setHeight((int) (7 * metrics.density));
			button.setWidth((int) (7 * metrics.density));
			button.setGravity(Gravity.CENTER);

			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins((int) (1 * metrics.density),
					(int) (1 * metrics.density), (int) (1 * metrics.density),
					(int) (1 * metrics.density));
			params.gravity = Gravity.CENTER;

			dotsContainer.addView(button, params);
			dotsAr.add(button);
		}
	}
}
