package com.ibm.team.dashboard.service.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

/** Public interface for the JSP renderer */
public interface IJSPPersonalDashboardService extends ITeamRestService{

}
