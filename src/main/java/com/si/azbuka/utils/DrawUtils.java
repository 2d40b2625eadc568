/*
 * Tests whether a screen coordinate falls strictly inside a view's on-screen bounds.
 */
package com.si.azbuka.utils;

import android.view.View;

public class DrawUtils {

	/**
	 * Method for checking occurrence of point in view
	 */
	public static boolean isPointInsideView(float xPosition, float yPosition, View view) {

		int[] location = new int[2];
		view.getLocationOnScreen(location);

		int viewLocationX = location[0];
		int viewLocationY = location[1];

		// Edges are excluded: for a view at x 100 with width 50, both x 100 and x 150 return
		// false. The coordinates must be screen-based, like those from getLocationOnScreen.
		return xPosition > viewLocationX
				&& xPosition < viewLocationX + view.getWidth()
				&& yPosition > viewLocationY
				&& yPosition < viewLocationY + view.getHeight()
				;
	}
}
