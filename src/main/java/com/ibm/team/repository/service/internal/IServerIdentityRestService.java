package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Marker interface for the server identity REST service.
 */
@AllowAnonymousAccess
public interface IServerIdentityRestService extends ITeamRestService {
}
