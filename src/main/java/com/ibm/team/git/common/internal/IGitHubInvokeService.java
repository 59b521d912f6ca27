/*
 * A REST service marker with no methods whose annotation allows calls without an authenticated
 * user.
 */
package com.ibm.team.git.common.internal;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

@AllowAnonymousAccess
public interface IGitHubInvokeService extends ITeamRestService {

}
