/*
 * Narrows the inherited feed servlet to four metric names (changelog, initialindex, reindex and
 * remove), held in one static set that is filled once at class load and returned by
 * getEnabledMetrics.
 */
package com.ibm.team.jis.lqe;

import java.util.HashSet;
import java.util.Set;

public final class IndexerFeedServlet extends FeedServlet {
	
	private static final long serialVersionUID = 633357533774781225L;
	private static final Set<String> ENABLED_METRICS = new HashSet<String>();

	static {
		ENABLED_METRICS.add("changelog"); //$NON-NLS-1$
		ENABLED_METRICS.add("initialindex"); //$NON-NLS-1$
		ENABLED_METRICS.add("reindex"); //$NON-NLS-1$
		ENABLED_METRICS.add("remove"); //$NON-NLS-1$
		
	}
	
	@Override
	protected Set<String> getEnabledMetrics() {
		return ENABLED_METRICS;
	}
}
