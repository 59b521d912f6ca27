/*
 * Marker extension of ITeamRestService declaring no methods of its own.
 */
package com.ibm.team.enterprise.internal.systemdefinition.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface ISystemDefinitionRestService extends ITeamRestService {
	
	
}
