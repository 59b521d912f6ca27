/*
 * Gives the data warehouse the repository snapshot service: it looks the service up by its
 * IRepositorySnapshotService interface and returns it as a plain ISnapshotService.
 */
package com.ibm.team.datawarehouse.service.scm.internal;

import com.ibm.team.datawarehouse.service.ISnapshotExtensionService;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.scm.IRepositorySnapshotService;
import com.ibm.team.repository.service.AbstractService;

public class RepositorySnapshotExtensionService extends AbstractService implements ISnapshotExtensionService {
    @Override
    public ISnapshotService getSnapshotService() {
        return (ISnapshotService) getService(IRepositorySnapshotService.class);
    }
}
