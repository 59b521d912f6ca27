package com.ibm.team.repository.servlet.internal.oidc;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * REST service whose GET and POST requests are handled by the JSA helper.
 * Anonymous access is allowed.
 */
@AllowAnonymousAccess
public interface IJsaService extends ITeamRestService {

}
