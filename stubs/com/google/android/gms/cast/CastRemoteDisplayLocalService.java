/*
 * Stand-in for the cast remote display service of play services (not in the served 8.4.0
 * packages); it drives no device. Only the members RemoteDisplayStopListener calls.
 */
package com.google.android.gms.cast;

import android.app.Service;
import android.util.Log;

public abstract class CastRemoteDisplayLocalService extends Service {

    private static final String TAG = "CastRemoteDisplayLocalService";

    private Object remoteDisplay;

    void zzdn(String message) {
        Log.d(TAG, message);
    }

    /** Sets the service's remote display, null once it is stopped. */
    static void access$4700(CastRemoteDisplayLocalService service, Object remoteDisplay) {
        service.remoteDisplay = remoteDisplay;
    }
}
