package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * This interface provides the register consumer service for OAuth.
 * 
 */
@AllowAnonymousAccess
public interface IOAuthRegisterConsumerService extends ITeamRestService {
}
