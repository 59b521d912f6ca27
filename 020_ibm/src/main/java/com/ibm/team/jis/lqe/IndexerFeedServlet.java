/*
 * Feed servlet whose health metrics are limited to changelog, initial index, reindex, remove and
 * retry task, through getEnabledMetrics.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;

import java.util.HashSet;
import java.util.Set;

public final class IndexerFeedServlet extends FeedServlet {

    private static final long serialVersionUID = 633357533774781225L;
    
    public static final Set<HealthMetricType> ENABLED_METRICS = new HashSet<HealthMetricType>();
    
    static {
        // The set is filled once when the class loads, and the same instance is returned on every
        // call.
        ENABLED_METRICS.add(HealthMetricType.changelog);
        ENABLED_METRICS.add(HealthMetricType.initialindex);
        ENABLED_METRICS.add(HealthMetricType.reindex);
        ENABLED_METRICS.add(HealthMetricType.remove);
        ENABLED_METRICS.add(HealthMetricType.retrytask);
    }
    
    @Override
    protected Set<HealthMetricType> getEnabledMetrics() {
        return ENABLED_METRICS;
    }
}
