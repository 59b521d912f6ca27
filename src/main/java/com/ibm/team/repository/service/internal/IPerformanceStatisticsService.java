package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This service provides performance information that can be used in assessing the performance of the host server.
 */
public interface IPerformanceStatisticsService {

	/**
	 * @return The time taken to ping the database associated with the server.
	 */
	public int getDatabasePingTime() throws TeamRepositoryException;
}
