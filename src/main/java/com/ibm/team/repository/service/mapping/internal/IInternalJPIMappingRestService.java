package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Rest services to provide a internal access to the JPI mappings
 *
 */
@AllowAnonymousAccess
public interface IInternalJPIMappingRestService extends ITeamRestService {
}
