/*
 * Declares a REST service interface with no methods of its own, marked for anonymous access.
 */
package com.ibm.team.repository.service.internal.compatibility.auth;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

@AllowAnonymousAccess
public interface IDelegatedLoginHelper extends ITeamRestService {
    
}
