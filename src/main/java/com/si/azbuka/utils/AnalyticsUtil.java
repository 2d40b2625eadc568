/*
 * Sends Google Analytics hits through the application's app tracker, which is fetched from
 * AzbukaApp on each call.
 */
package com.si.azbuka.utils;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.si.azbuka.AzbukaApp;

public class AnalyticsUtil {
	
	/**
	 * Builds an event hit from category, action and label and sends it right away.
	 */
	public static void sendEvent(Activity activity, String category, String action, String label,
                                 Object value) {
		Tracker t = AzbukaApp.getTracker(activity, AzbukaApp.TrackerName.APP_TRACKER);
        
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                .setLabel(label).build());
	}
	
	public static void sendScreen(Activity activity) {
	    Tracker t = AzbukaApp.getTracker(activity, AzbukaApp.TrackerName.APP_TRACKER);
	    // The screen name is the package name, a dot, then the activity's class name relative to
	    // that package, so a class in a subpackage keeps its subpackage path.
	    t.setScreenName(activity.getPackageName() + "." + activity.getLocalClassName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
	}

}
