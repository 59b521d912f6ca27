/*
 * Exposes the license snapshot as a snapshot extension: getSnapshotService fetches
 * ILicenseSnapshotService through AbstractService.getService and returns it typed as the generic
 * ISnapshotService.
 */
package com.ibm.team.datawarehouse.service.repository.internal;

import com.ibm.team.datawarehouse.service.ISnapshotExtensionService;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.repository.ILicenseSnapshotService;
import com.ibm.team.repository.service.AbstractService;

/**
 * License snapshot extension service provider
 */
public class LicenseSnapshotExtensionService extends AbstractService implements ISnapshotExtensionService {

	public ISnapshotService getSnapshotService() {
		return getService(ILicenseSnapshotService.class);
	}
}
