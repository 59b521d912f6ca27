/*
 * Supplies AbstractSnapshotTask with a fixed task id and with the IBuildSnapshotService looked up
 * through getService.
 */
package com.ibm.team.datawarehouse.service.build.internal;

import com.ibm.team.datawarehouse.service.AbstractSnapshotTask;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.build.IBuildSnapshotService;

/**
 * Performs the snapshot operation. 
 *
 */
public class BuildSnapshotTask extends AbstractSnapshotTask {
	
	/**
	 * Returned by getTaskId, so every instance reports the same id.
	 */
	private static final String TASK_ID = "BuildSnapshotTask"; //$NON-NLS-1$

	public String getTaskId() {
		return TASK_ID;
	}

	protected ISnapshotService getSnapshotService() {
		return getService(IBuildSnapshotService.class);
	}

}
