package com.ibm.team.datawarehouse.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

/**
 * A scheduled task that brings a component's snapshot up to date: each run has the component's
 * snapshot service update its data.
 */
public abstract class AbstractSnapshotTask extends AbstractAutoScheduledTask {

	/**
	 * The snapshot service the task runs.
	 */
	protected abstract ISnapshotService getSnapshotService();

	@Override
	protected void runTask() throws TeamRepositoryException {
		getSnapshotService().updateData();
	}
}
