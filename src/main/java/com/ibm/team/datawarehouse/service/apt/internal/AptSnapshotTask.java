/*
 * Snapshot task with the fixed id AptSnapshotTask whose snapshot work goes to the service
 * registered under IAptSnapshotService, cast to the ISnapshotService type the base class expects.
 */
package com.ibm.team.datawarehouse.service.apt.internal;

import com.ibm.team.datawarehouse.service.AbstractSnapshotTask;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.apt.IAptSnapshotService;

public class AptSnapshotTask extends AbstractSnapshotTask {
    
    private static final String TASK_ID = "AptSnapshotTask"; //$NON-NLS-1$
    
    public String getTaskId() {
        return TASK_ID;
    }

    protected ISnapshotService getSnapshotService() {
        // The cast throws ClassCastException if the registered service does not implement
        // ISnapshotService.
        return (ISnapshotService) getService(IAptSnapshotService.class);
    }

}
