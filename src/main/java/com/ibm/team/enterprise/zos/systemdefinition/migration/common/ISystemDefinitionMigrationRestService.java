package com.ibm.team.enterprise.zos.systemdefinition.migration.common;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Interface for the System Definition Migration Rest Service 
 *
 */
public interface ISystemDefinitionMigrationRestService extends ITeamRestService {
	// This service has no operations.
}
