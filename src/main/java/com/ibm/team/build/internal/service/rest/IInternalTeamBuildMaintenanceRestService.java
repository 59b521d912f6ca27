/*
 * Declares a REST service type that adds no methods to ITeamRestService.
 */
package com.ibm.team.build.internal.service.rest;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IInternalTeamBuildMaintenanceRestService extends ITeamRestService {

}
