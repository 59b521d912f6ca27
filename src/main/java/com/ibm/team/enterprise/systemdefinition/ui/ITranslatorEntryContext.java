package com.ibm.team.enterprise.systemdefinition.ui;

import com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * Interface to capture properties shared between the ITranslatorEntryDefinitionTabContributor and the
 * ITranslatorEntryTabContributor. 
 * 
 *
 */
public interface ITranslatorEntryContext {

	/**
	 * Get the translator entry currently associated with this context.
	 * @return The ITranslatorEntry that is associated with this context.
	 */
	@Deprecated
	public ITranslatorEntry getTranslatorEntry();

	/**
	 * Get the ITeamRepository.
	 * @return The ITeamRepository being used.
	 */
	public ITeamRepository getTeamRepository();
	
	/**
	 * Get the project area currently associated with this context.
	 * @return Project area
	 */
	public IProjectAreaHandle getProjectArea();
}
