/*
 * Connects the build domain to the snapshot extension point by returning the IBuildSnapshotService
 * found through AbstractService.getService as its snapshot service.
 */
package com.ibm.team.datawarehouse.service.build.internal;

import com.ibm.team.datawarehouse.service.ISnapshotExtensionService;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.build.IBuildSnapshotService;
import com.ibm.team.repository.service.AbstractService;

/**
 * Extension point domain implementation.
 *
 */
public class BuildSnapshotExtensionService extends AbstractService implements ISnapshotExtensionService {

	/* (non-Javadoc)
	 * @see com.ibm.team.datawarehouse.service.ISnapshotExtensionService#getSnapshotService()
	 */
	public ISnapshotService getSnapshotService() {
		return getService(IBuildSnapshotService.class);
	}

}
