/*
 * Publishes request-size statistics (minimum, maximum, average) from a RequestRollup through a
 * management bean built on ManagedMonitorWithRollup. Each getter reads its value from the rollup
 * that the superclass exposes.
 */
package com.ibm.team.server.monitoring.management.request;

import com.ibm.team.server.monitoring.management.ManagedMonitorWithRollup;
import com.ibm.team.server.monitoring.management.TrackedResourceMonitorConfiguration;
import com.ibm.team.server.monitoring.rollup.RequestRollup;

/**
 * A MBean for the RequestRollup
 */
public class RequestMonitorWithRollup extends ManagedMonitorWithRollup implements RequestMonitorRollupMBean {

    public RequestMonitorWithRollup(String type) {
        // Each instance gets its own new RequestRollup, plus property keys for monitor enabling,
        // threshold and rollup enabling.
        super(type, new RequestRollup(), new TrackedResourceMonitorConfiguration(
                "com.ibm.team.server.monitoring.requestMonitor.enabled",
                "com.ibm.team.server.monitoring.requestMonitor.threshold",
                "com.ibm.team.server.monitoring.requestMonitor.rollup.enabled"));
    }
    
    /**
     * Every getter casts getRollup's result, relying on it being the RequestRollup passed to
     * super.
     */
    public long getMinimumRequestSize() {
        return ((RequestRollup) getRollup()).getMinimumRequestSize();
    }

    public long getMaximumRequestSize() {
        return ((RequestRollup) getRollup()).getMaximumRequestSize();
    }

    public long getAverageRequestSize() {
        return ((RequestRollup) getRollup()).getAverageRequestSize();
    }
}
