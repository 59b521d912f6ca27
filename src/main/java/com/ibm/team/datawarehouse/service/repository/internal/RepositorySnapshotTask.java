/*
 * Binds a snapshot task to the repository snapshot service. It overrides the two hooks of
 * AbstractSnapshotTask to give a fixed task identifier and to look up that service.
 */
package com.ibm.team.datawarehouse.service.repository.internal;

import com.ibm.team.datawarehouse.service.AbstractSnapshotTask;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.repository.IRepositorySnapshotService;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;

/**
 * Task that generates an RepositorySnapshot.
 */
@AwareOfApplicationMigrationMode
public class RepositorySnapshotTask extends AbstractSnapshotTask {

    /**
     * Returned by getTaskId, and distinct from the identifiers of the sibling snapshot tasks in
     * this package.
     */
    private static final String TASK_ID = "RepositorySnapshotTask";

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    protected ISnapshotService getSnapshotService() {
        // The service is looked up by its interface type on every call, then cast to the
        // ISnapshotService type the parent expects.
        return (ISnapshotService)getService(IRepositorySnapshotService.class);
    }
}
