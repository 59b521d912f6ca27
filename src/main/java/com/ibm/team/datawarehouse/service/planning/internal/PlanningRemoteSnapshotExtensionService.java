/*
 * Exposes the planning remote snapshot service as a snapshot extension: getSnapshotService looks
 * up the service registered under IPlanningRemoteSnapshotService and returns it cast to
 * ISnapshotService.
 */
package com.ibm.team.datawarehouse.service.planning.internal;

import com.ibm.team.datawarehouse.service.ISnapshotExtensionService;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.planning.IPlanningRemoteSnapshotService;
import com.ibm.team.repository.service.AbstractService;

/**
 * Remote version of the planning snapshot service extension.
 */
public class PlanningRemoteSnapshotExtensionService extends AbstractService implements ISnapshotExtensionService {

    @Override
    public ISnapshotService getSnapshotService() {
        return (ISnapshotService) getService(IPlanningRemoteSnapshotService.class);
    }

}
