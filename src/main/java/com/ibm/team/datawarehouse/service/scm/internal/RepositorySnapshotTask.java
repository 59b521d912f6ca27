/*
 * Snapshot task with the fixed id "RepositorySnapshotTask" that ties AbstractSnapshotTask to the
 * repository snapshot service, which it looks up by its IRepositorySnapshotService interface. The
 * rest of its behaviour is inherited.
 */
package com.ibm.team.datawarehouse.service.scm.internal;

import com.ibm.team.datawarehouse.service.AbstractSnapshotTask;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.scm.IRepositorySnapshotService;

public class RepositorySnapshotTask extends AbstractSnapshotTask {

    private static final String TASK_ID = "RepositorySnapshotTask"; //$NON-NLS-1$

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    protected ISnapshotService getSnapshotService() {
        return (ISnapshotService) getService(IRepositorySnapshotService.class);
    }
}
