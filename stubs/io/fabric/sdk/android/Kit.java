/*
 * Stand-in for the crash reporting service's kit type (not served by any reachable registry).
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
