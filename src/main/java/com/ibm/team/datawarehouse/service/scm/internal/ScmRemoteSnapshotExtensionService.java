/*
 * Hooks the SCM remote snapshot service into the snapshot extension point by looking it up through
 * the service registry and returning it as a generic snapshot service.
 */
package com.ibm.team.datawarehouse.service.scm.internal;

import com.ibm.team.datawarehouse.service.ISnapshotExtensionService;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.scm.IScmRemoteSnapshotService;
import com.ibm.team.repository.service.AbstractService;

public class ScmRemoteSnapshotExtensionService extends AbstractService implements ISnapshotExtensionService {

	public ISnapshotService getSnapshotService() {
		return (ISnapshotService) getService(IScmRemoteSnapshotService.class);
	}

}
