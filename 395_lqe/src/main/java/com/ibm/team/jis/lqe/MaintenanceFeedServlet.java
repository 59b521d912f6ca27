package com.ibm.team.jis.lqe;

import java.util.HashSet;
import java.util.Set;

/**
 * Servlet described in {@link FeedServlet}. Limits the feed to the backup, restore, diagnostic and load event
 * metrics.
 */
public final class MaintenanceFeedServlet extends FeedServlet {

    private static final long serialVersionUID = 633357533774781225L;

    /**
     * Shared by all instances and filled once at class load. getEnabledMetrics returns this set
     * itself, not a copy.
     */
    private static final Set<String> ENABLED_METRICS = new HashSet<>();

    static {
        ENABLED_METRICS.add( "backup" ); //$NON-NLS-1$
        ENABLED_METRICS.add( "restore" ); //$NON-NLS-1$
        ENABLED_METRICS.add( "diagnostic" ); //$NON-NLS-1$
        ENABLED_METRICS.add( "loadEvt" ); //$NON-NLS-1$
    }

    @Override
    protected Set<String> getEnabledMetrics() {
        return ENABLED_METRICS;
    }

}
