/*
 * Service contract that CustomSetupService implements; it adds no methods. Unlike the sibling
 * interfaces here, it also carries AllowAnonymousAccess.
 */
package com.ibm.team.repository.web.jts;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.AuthenticatingProxyService;
import com.ibm.team.repository.common.transport.ITeamRestService;

@AllowAnonymousAccess
@AuthenticatingProxyService
public interface ICustomSetupService extends ITeamRestService {
}
