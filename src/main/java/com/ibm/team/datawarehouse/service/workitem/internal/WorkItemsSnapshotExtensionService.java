/*
 * Supplies this snapshot extension's ISnapshotService by looking up the local
 * IWorkItemsSnapshotService through the inherited getService and casting the result.
 */
package com.ibm.team.datawarehouse.service.workitem.internal;

import com.ibm.team.datawarehouse.service.ISnapshotExtensionService;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.workitem.IWorkItemsSnapshotService;
import com.ibm.team.repository.service.AbstractService;

public class WorkItemsSnapshotExtensionService extends AbstractService implements ISnapshotExtensionService {
    
    public ISnapshotService getSnapshotService() {
        return (ISnapshotService) getService(IWorkItemsSnapshotService.class);
    }

}
