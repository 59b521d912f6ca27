/*
 * Binds a snapshot task to the SCM snapshot service by reporting a fixed task id and handing the
 * base task the service fetched through getService.
 */
package com.ibm.team.datawarehouse.service.scm.internal;

import com.ibm.team.datawarehouse.service.AbstractSnapshotTask;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.scm.IScmSnapshotService;

public class ScmSnapshotTask extends AbstractSnapshotTask {

	private static final String TASK_ID = "ScmSnapshotTask"; //$NON-NLS-1$
	
	public String getTaskId() {
		return TASK_ID;
	}

	protected ISnapshotService getSnapshotService() {
		// The lookup key is the SCM service interface, and the cast gives the result the general
		// snapshot service type that this overridden method returns.
		return (ISnapshotService)getService(IScmSnapshotService.class);
	}

}
