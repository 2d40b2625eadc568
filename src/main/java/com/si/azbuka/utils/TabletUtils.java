/*
 * Decides once per process whether the device counts as a tablet, using the shorter screen side in
 * dp, and caches the answer in static fields.
 */
package com.si.azbuka.utils;

import android.content.Context;
import android.util.Log;

public class TabletUtils {
    private static final String TAG = TabletUtils.class.getSimpleName();

    private static final int MIN_TABLET_WIDTH_DP = 550;
    private static boolean mIsTabletCalculated = false;
    private static boolean mIsTablet = false;

    public static boolean isTabletDevice(final Context context) {
        if(!mIsTabletCalculated) {
            final float density = context.getResources().getDisplayMetrics().density;
            final int widthPx = context.getResources().getDisplayMetrics().widthPixels;
            final int heightPx = context.getResources().getDisplayMetrics().heightPixels;
            // Using the shorter side makes the result independent of orientation. 1080 px at
            // density 2.625 is about 411 dp, which counts as a phone, while 1600 px at density 2
            // is 800 dp, which counts as a tablet.
            final float width = Math.min(widthPx, heightPx) / density;

            Log.d("LaunchActivity", "Screen width pixels/dp:" + Math.min(widthPx, heightPx) + "/" + width);

            if (width < MIN_TABLET_WIDTH_DP) {
                mIsTablet = false;
            } else {
                mIsTablet = true;
            }

            // Later calls return the cached value even when they pass a different context.
            mIsTabletCalculated = true;
        }

        return mIsTablet;
    }
}
