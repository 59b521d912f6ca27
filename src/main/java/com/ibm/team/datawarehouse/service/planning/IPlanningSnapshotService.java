package com.ibm.team.datawarehouse.service.planning;

import com.ibm.team.datawarehouse.service.ISnapshotService;

/**
 * Service to produce a planning snapshot.
 */
public interface IPlanningSnapshotService extends ISnapshotService {

}
