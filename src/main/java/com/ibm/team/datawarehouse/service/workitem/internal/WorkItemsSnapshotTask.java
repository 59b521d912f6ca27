/*
 * Plugs work items into the inherited snapshot task flow by supplying a fixed task identifier and
 * the work-item snapshot service to run.
 */
package com.ibm.team.datawarehouse.service.workitem.internal;

import com.ibm.team.datawarehouse.service.AbstractSnapshotTask;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.workitem.IWorkItemsSnapshotService;

public class WorkItemsSnapshotTask extends AbstractSnapshotTask {
	private static final String TASK_ID = "WorkItemsSnapshotTask"; //$NON-NLS-1$

	public String getTaskId() {
		return TASK_ID;
	}

	protected ISnapshotService getSnapshotService() {
		// Fetched through the inherited lookup on every call; this class caches nothing.
		return getService(IWorkItemsSnapshotService.class);
	}
}
