/*
 * Exposes the source control snapshot service through the generic snapshot extension interface.
 */
package com.ibm.team.datawarehouse.service.scm.internal;

import com.ibm.team.datawarehouse.service.ISnapshotExtensionService;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.scm.IScmSnapshotService;
import com.ibm.team.repository.service.AbstractService;

public class ScmSnapshotExtensionService extends AbstractService  implements ISnapshotExtensionService {
	/**
	 * The cast fails with ClassCastException if the registered IScmSnapshotService implementation
	 * is not also an ISnapshotService.
	 */
	public ISnapshotService getSnapshotService() {
		return (ISnapshotService) getService(IScmSnapshotService.class);
	}
}
