/*
 * Specializes FeedServlet by supplying, through getEnabledMetrics, a fixed set of four health
 * metric types.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;

import java.util.HashSet;
import java.util.Set;

public final class IndexerFeedServlet extends FeedServlet {

    private static final long serialVersionUID = 633357533774781225L;

    /**
     * Filled once by the static block when the class loads; getEnabledMetrics hands back this same
     * instance rather than a copy.
     */
    public static final Set<HealthMetricType> ENABLED_METRICS = new HashSet<HealthMetricType>();

    static {
        ENABLED_METRICS.add(HealthMetricType.changelog);
        ENABLED_METRICS.add(HealthMetricType.initialindex);
        ENABLED_METRICS.add(HealthMetricType.reindex);
        ENABLED_METRICS.add(HealthMetricType.remove);
    }

    @Override
    protected Set<HealthMetricType> getEnabledMetrics() {
        return ENABLED_METRICS;
    }

}
