/*
 * Restricts a FeedServlet to six health metric types, listed once in a static set when the class
 * loads and handed back by the getEnabledMetrics override.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;

import java.util.HashSet;
import java.util.Set;

public final class MaintenanceFeedServlet extends FeedServlet {

	private static final long serialVersionUID = 633357533774781225L;

	/**
	 * Shared by every instance; changes made to it show up in all of them.
	 */
	public static final Set<HealthMetricType> ENABLED_METRICS = new HashSet<HealthMetricType>();
	
	static {
		ENABLED_METRICS.add(HealthMetricType.backup);
		ENABLED_METRICS.add(HealthMetricType.restore);
		ENABLED_METRICS.add(HealthMetricType.diagnostic);
		ENABLED_METRICS.add(HealthMetricType.loadEvt);
		ENABLED_METRICS.add(HealthMetricType.diskEvt);
		ENABLED_METRICS.add(HealthMetricType.rogueEvt);
	}
	
	/**
	 * Returns the static set itself, not a copy.
	 */
	@Override
	protected Set<HealthMetricType> getEnabledMetrics() {
		return ENABLED_METRICS;
	}
}
