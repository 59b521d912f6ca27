package com.ibm.team.repository.service.mapping;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Rest service for server rename application information. Anonymous
 * access is allowed.
 */
@AllowAnonymousAccess
public interface IServerRenameApplicationInformationService extends ITeamRestService {
}
