/*
 * A scheduled task that, each time it runs, looks up the enterprise resource cleanup service and
 * asks it to remove obsolete resources.
 */
package com.ibm.team.enterprise.internal.cleanup.service;

import com.ibm.team.enterprise.cleanup.common.IEnterpriseResourceCleanupService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

public class EnterpriseResourceCleanupTask extends AbstractAutoScheduledTask {
	
	/**
	 * A fixed identifier returned by getTaskId, so every instance reports the same task.
	 */
	private static final String TASK_ID = "EnterpriseResourceCleanupTask"; //$NON-NLS-1$

	@Override
	public String getTaskId() {
		return TASK_ID;
	}

	@Override
	protected void runTask() throws TeamRepositoryException {
		// Any exception thrown during the cleanup is not caught here and propagates out of
		// runTask.
		getService(IEnterpriseResourceCleanupService.class).cleanupObsoleteResources();
	}
}
