package com.ibm.team.process.internal.definitions.migration;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Migration service for process definitions.
 *  
 * DOES NOT PROVIDE ANY METHODS
 */
public interface IProcessDefinitionMigrationRESTService extends ITeamRestService {

}
