/*
 * Reports connection timing to REST callers, taking the database ping time straight from the
 * performance statistics service.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

public class ServerConnectionStatusRestService extends AbstractService
		implements IServerConnectionStatusRestService {

	@Override
	public void getPingTime() {
		
	}

	@Override
	public int getDatabasePingTime() throws TeamRepositoryException {
		IPerformanceStatisticsService svc = getService(IPerformanceStatisticsService.class);
		return svc.getDatabasePingTime();
	}

}
