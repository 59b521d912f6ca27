/*
 * Supplies a language definition UUID together with a team repository and project area handle.
 */
package com.ibm.team.enterprise.metadata.ui.query.util;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

public interface ILanguageDefinitionContext {

	public String getLanguageDefinitionUUID();
	
	public ITeamRepository getTeamRepository();
	
	public IProjectAreaHandle getProjectArea();
	
}
