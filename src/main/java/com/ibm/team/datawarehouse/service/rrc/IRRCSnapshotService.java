/*
 * Marker interface for the RRC snapshot service, adding nothing to ISnapshotService.
 */
package com.ibm.team.datawarehouse.service.rrc;

import com.ibm.team.datawarehouse.service.ISnapshotService;

public interface IRRCSnapshotService extends ISnapshotService {
	
}
