/*
 * Stand-in for the crash reporting kit (not served by any reachable registry); it records nothing
 * remote.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
