/*
 * Background task that, on each scheduled run, logs its id and purges the query results cache
 * service.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.service.IJRSQueryResultsCache;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

public class JRSQueryResultsCacheScrubber extends AbstractAutoScheduledTask
		implements IAsynchronousTask {

	public JRSQueryResultsCacheScrubber() {
		super();
	}

	@Override
	public String getTaskId() {
		// The id is the class's simple name, so it is the same for every instance.
		return JRSQueryResultsCacheScrubber.class.getSimpleName();
	}

	@Override
	protected void runTask() throws TeamRepositoryException {
		getLog().info("Running task " + getTaskId());
		
		// The cache is looked up again on every run rather than held in a field.
		IJRSQueryResultsCache resultsCache = (IJRSQueryResultsCache)getService(IJRSQueryResultsCache.class);
		resultsCache.purge();
	}
}
