/*
 * Declares a REST service interface that allows anonymous access.
 */
package com.ibm.team.repository.service.discovery;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Discovery service, accessible anonymously.
 */ 
@AllowAnonymousAccess
public interface IDiscoveryService extends ITeamRestService {
	/**
	 * Same value that getDiscoveryServiceUrl appends to the context address.
	 */
	public static final String DISCOVERY_SERVICE_ALIAS = "discovery";
}
