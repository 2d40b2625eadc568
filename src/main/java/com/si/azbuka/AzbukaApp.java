/*
 * Application class that starts Crashlytics through Fabric when the process starts and hands out
 * analytics trackers. Activities call getTracker, which reaches this instance through the
 * activity's application and asks getTrackerById for the tracker of a TrackerName. Each tracker is
 * created on first request and then reused from a map.
 */
package com.si.azbuka;

import android.app.Activity;
import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class AzbukaApp extends Application {

    /**
     * Property Tracking code
     */
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    /**
     * Tracking
     */
    public static int GENERAL_TRACKER = 0;


    /**
     * List of Tracker types
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,

    }

    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }


    /**
     * Init tracking
     */
    public static Tracker getTracker(Activity mActivity, TrackerName trackerId) {
        // The cast requires this class to be the app's declared Application, or it throws
        // ClassCastException.
        AzbukaApp application = (AzbukaApp) mActivity.getApplication();
        return application.getTrackerById(trackerId);
    }

    /**
     * Creates the tracker for the given type on first use and caches it
     */
    private synchronized Tracker getTrackerById(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

            // Every tracker type gets a tracker with the same property ID, with advertising ID
            // collection turned on.
            Tracker tracker = analytics.newTracker(PROPERTY_ID);

            tracker.enableAdvertisingIdCollection(true);

            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }
}
