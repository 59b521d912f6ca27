/*
 * Marker REST service interface that adds nothing to ITeamRestService.
 */
package com.ibm.team.repository.service.internal.compatibility.auth;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IDelegatedAuthenticatedIdentityService extends ITeamRestService  {

}
