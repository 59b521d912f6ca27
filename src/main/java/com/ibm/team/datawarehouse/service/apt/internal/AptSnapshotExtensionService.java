/*
 * Exposes the APT snapshot service through the snapshot extension interface via
 * AbstractService.getService.
 */
package com.ibm.team.datawarehouse.service.apt.internal;

import com.ibm.team.datawarehouse.service.ISnapshotExtensionService;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.apt.IAptSnapshotService;
import com.ibm.team.repository.service.AbstractService;

public class AptSnapshotExtensionService extends AbstractService implements ISnapshotExtensionService {

	public ISnapshotService getSnapshotService() {
		// IAptSnapshotService extends ISnapshotService, so this cast holds for any implementing
		// object.
		return (ISnapshotService)getService(IAptSnapshotService.class);
	}
}
