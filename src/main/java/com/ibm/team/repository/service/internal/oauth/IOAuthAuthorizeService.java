package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * This interface provides the authorize service for OAuth.
 * 
 */
public interface IOAuthAuthorizeService extends ITeamRestService {

}
