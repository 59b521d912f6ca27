/*
 * Service contract that ServerRenameStatusService implements; it adds no methods and is marked
 * AuthenticatingProxyService.
 */
package com.ibm.team.repository.web.jts;

import com.ibm.team.repository.common.AuthenticatingProxyService;
import com.ibm.team.repository.common.transport.ITeamRestService;

@AuthenticatingProxyService
public interface IServerRenameStatusService extends ITeamRestService {
}
