/*
 * Hands the snapshot framework the coverage snapshot service by looking it up in the service
 * registry under its interface type.
 */
package com.ibm.team.datawarehouse.service.coverage.internal;

import com.ibm.team.datawarehouse.service.ISnapshotExtensionService;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.coverage.ICoverageSnapshotService;
import com.ibm.team.repository.service.AbstractService;

public class CoverageSnapshotExtensionService extends AbstractService implements ISnapshotExtensionService {
	
	public ISnapshotService getSnapshotService() {
		return (ISnapshotService) getService(ICoverageSnapshotService.class);
	}
}
