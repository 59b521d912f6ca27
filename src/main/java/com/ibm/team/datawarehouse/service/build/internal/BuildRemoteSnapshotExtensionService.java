/*
 * Exposes the build remote snapshot service to the snapshot extension mechanism by looking it up
 * from the service registry under its build interface.
 */
package com.ibm.team.datawarehouse.service.build.internal;

import com.ibm.team.datawarehouse.service.ISnapshotExtensionService;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.build.IBuildRemoteSnapshotService;
import com.ibm.team.repository.service.AbstractService;

public class BuildRemoteSnapshotExtensionService extends AbstractService implements ISnapshotExtensionService {
	/**
	 * The service is looked up again on each call and no reference is kept in this class.
	 */
	public ISnapshotService getSnapshotService() {
		return (ISnapshotService)getService(IBuildRemoteSnapshotService.class);
	}
}
