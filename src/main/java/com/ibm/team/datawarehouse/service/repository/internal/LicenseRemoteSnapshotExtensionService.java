/*
 * Exposes the license remote snapshot service as a snapshot extension by looking it up through the
 * inherited getService and returning it as an ISnapshotService.
 */
package com.ibm.team.datawarehouse.service.repository.internal;

import com.ibm.team.datawarehouse.service.ISnapshotExtensionService;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.repository.ILicenseRemoteSnapshotService;
import com.ibm.team.repository.service.AbstractService;

/**
 * License remote snapshot extension service provider
 */
public class LicenseRemoteSnapshotExtensionService extends AbstractService implements ISnapshotExtensionService {

	public ISnapshotService getSnapshotService() {
		// Each call repeats the lookup, and a returned object that is not an ISnapshotService
		// makes the cast throw ClassCastException.
		return (ISnapshotService) getService(ILicenseRemoteSnapshotService.class);
	}
}
