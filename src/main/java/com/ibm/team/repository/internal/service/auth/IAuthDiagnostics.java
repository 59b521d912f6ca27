/*
 * Declares a REST service type with no methods beyond those of ITeamRestService.
 */
package com.ibm.team.repository.internal.service.auth;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IAuthDiagnostics extends ITeamRestService {

}
