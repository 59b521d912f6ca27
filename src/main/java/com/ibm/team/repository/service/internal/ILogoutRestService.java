/*
 * A logout REST service with no methods, allowing anonymous access while attempting optional
 * authentication.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

@AllowAnonymousAccess(attemptOptionalAuthentication=true)
public interface ILogoutRestService extends ITeamRestService {
}
