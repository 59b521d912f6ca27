/*
 * An automatically scheduled task; each run looks up the internal interop service and asks it to
 * synchronize all outgoing changes.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

public class OutgoingSyncScheduledTask extends AbstractAutoScheduledTask {

	private static final String TASK_ID = "OutgoingSyncTask";

	@Override
	public String getTaskId() {
		return TASK_ID;
	}

	@Override
	protected void runTask() throws TeamRepositoryException {
		interopService().synchronizeOutgoingAll();
	}

	private IInternalInteropService interopService() {
		return (IInternalInteropService)getService(IInternalInteropService.class);
	}

}
