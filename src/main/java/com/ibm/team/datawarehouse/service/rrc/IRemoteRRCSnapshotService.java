/*
 * Remote RRC snapshot service type, with a fixed snapshot name.
 */
package com.ibm.team.datawarehouse.service.rrc;

import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;

public interface IRemoteRRCSnapshotService extends IRemoteSnapshotService {

    public static final String SNAPSHOT_NAME = "REMOTE_RM_SNAPSHOT"; //$NON-NLS-1$
    
}
