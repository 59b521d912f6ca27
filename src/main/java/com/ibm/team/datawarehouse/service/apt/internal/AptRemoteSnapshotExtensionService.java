/*
 * Hands the remote APT snapshot service to the snapshot extension point, found through
 * AbstractService.getService.
 */
package com.ibm.team.datawarehouse.service.apt.internal;

import com.ibm.team.datawarehouse.service.ISnapshotExtensionService;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.apt.IAptRemoteSnapshotService;
import com.ibm.team.repository.service.AbstractService;

public class AptRemoteSnapshotExtensionService extends AbstractService implements ISnapshotExtensionService {

	public ISnapshotService getSnapshotService() {
		// The cast throws at run time if the found object is not an ISnapshotService.
		return (ISnapshotService)getService(IAptRemoteSnapshotService.class);
	}
}
