/*
 * Exposes the remote RRC snapshot service as a snapshot extension, returning whatever getService
 * finds for IRemoteRRCSnapshotService, cast to ISnapshotService.
 */
package com.ibm.team.datawarehouse.service.rrc.internal;

import com.ibm.team.datawarehouse.service.ISnapshotExtensionService;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.rrc.IRemoteRRCSnapshotService;
import com.ibm.team.repository.service.AbstractService;

/**
 * Provides the remote RRC snapshot service as a snapshot extension.
 */
public class RemoteRRCSnapshotExtensionService extends AbstractService implements
		ISnapshotExtensionService {
	public ISnapshotService getSnapshotService() {
		return (ISnapshotService) getService(IRemoteRRCSnapshotService.class);
	}
}
