/*
 * Declares a REST service type that adds nothing to ITeamRestService.
 */
package com.ibm.team.dashboard.common.internal.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IDashboardService2 extends ITeamRestService {

}
