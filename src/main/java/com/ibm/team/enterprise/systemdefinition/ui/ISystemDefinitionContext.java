package com.ibm.team.enterprise.systemdefinition.ui;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * Names one system definition by UUID, together with the repository and project area that give
 * that UUID its meaning.
 */
public interface ISystemDefinitionContext {

	/**
	 * Get the system definition UUID.
	 * @return A String uniquely identifying a system definition in the repository server
	 */
	String getSystemDefinitionUUID();

	/**
	 * Get the ITeamRepository.
	 * @return The ITeamRepository being used.
	 */
	ITeamRepository getTeamRepository();
	
	/**
	 * Get the project area currently associated with this context.
	 * @return Project area
	 */
	IProjectAreaHandle getProjectArea();
}
