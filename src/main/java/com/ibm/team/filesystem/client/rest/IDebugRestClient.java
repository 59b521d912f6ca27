package com.ibm.team.filesystem.client.rest;

import com.ibm.team.filesystem.common.internal.rest.debug.core.StatisticsDTO;

/**
 * The filesystem daemon's debug service, reached through the daemon's discovery like its other
 * services.
 */
public interface IDebugRestClient {

	/**
	 * The counters the daemon keeps of the events it has seen: one statistic for each combination of
	 * context type, context and statistic name.
	 */
	public StatisticsDTO getStatistics();
}
