package com.ibm.team.datawarehouse.service.planning;

import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;

/**
 * The planning remote snapshot service.
 *
 */
public interface IPlanningRemoteSnapshotService extends IRemoteSnapshotService {
    
    /**
     * The name snapshots created by this service will have.
     */
    public static final String SNAPSHOT_NAME = "PLANNING_REMOTE_SNAPSHOT";
    
}
