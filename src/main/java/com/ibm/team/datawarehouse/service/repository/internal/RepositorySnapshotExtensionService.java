/*
 * Exposes the repository snapshot service through the ISnapshotExtensionService interface by
 * looking it up from the service registry of AbstractService.
 */
package com.ibm.team.datawarehouse.service.repository.internal;

import com.ibm.team.datawarehouse.service.ISnapshotExtensionService;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.repository.IRepositorySnapshotService;
import com.ibm.team.repository.service.AbstractService;

public class RepositorySnapshotExtensionService extends AbstractService
        implements ISnapshotExtensionService {

    /**
     * Looks the service up under IRepositorySnapshotService and casts it to ISnapshotService, so
     * the registered object must implement both or the cast throws ClassCastException.
     */
    public ISnapshotService getSnapshotService() {
        return (ISnapshotService) getService(IRepositorySnapshotService.class);
    }

}
