/*
 * Callback pair notified when the smarter-server bundle starts and when it stops.
 */
package com.ibm.team.server.monitoring;

public interface ISmarterServerBundleListener {

    void onSmarterServerBundleStarted();

    void onSmarterServerBundleStopped();
}
