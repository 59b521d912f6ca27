/*
 * Binds a snapshot task to the license remote snapshot service. It overrides the two hooks of
 * AbstractSnapshotTask to give a fixed task identifier and to look up that service.
 */
package com.ibm.team.datawarehouse.service.repository.internal;

import com.ibm.team.datawarehouse.service.AbstractSnapshotTask;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.repository.ILicenseRemoteSnapshotService;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;

/**
 * Task that runs the license remote snapshot service.
 */
@AwareOfApplicationMigrationMode
public class LicenseRemoteSnapshotTask extends AbstractSnapshotTask {

    /**
     * Returned by getTaskId, and distinct from the identifiers of the sibling snapshot tasks in
     * this package.
     */
    private static final String TASK_ID = "LicenseRemoteSnapshotTask";

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    protected ISnapshotService getSnapshotService() {
        // The service is looked up by its interface type on every call, then cast to the
        // ISnapshotService type the parent expects.
        return (ISnapshotService)getService(ILicenseRemoteSnapshotService.class);
    }
}
