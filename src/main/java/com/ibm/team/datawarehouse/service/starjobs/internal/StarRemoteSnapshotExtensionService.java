/*
 * Supplies the snapshot service for a snapshot extension by asking the service framework for the
 * IStarRemoteSnapshotService implementation and casting it to ISnapshotService, so that
 * implementation must also implement ISnapshotService.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal;

import com.ibm.team.datawarehouse.service.ISnapshotExtensionService;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.starjobs.IStarRemoteSnapshotService;
import com.ibm.team.repository.service.AbstractService;

public class StarRemoteSnapshotExtensionService extends AbstractService implements ISnapshotExtensionService {

    public ISnapshotService getSnapshotService() {
        return (ISnapshotService) getService(IStarRemoteSnapshotService.class);
    }

}
