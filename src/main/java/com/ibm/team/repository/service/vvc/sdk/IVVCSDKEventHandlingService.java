package com.ibm.team.repository.service.vvc.sdk;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * REST service for VVC SDK event handling.
 */
public interface IVVCSDKEventHandlingService extends ITeamRestService {

	
}
