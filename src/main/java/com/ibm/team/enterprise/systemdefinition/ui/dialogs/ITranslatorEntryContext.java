package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * Provides context information for an ITranslatorEntry
 * to assist callers in fetching referenced models. The implementors
 * of this interface are responsible for working out how to 
 * get the models from information they have on hand.
 * 
 *
 */
public interface ITranslatorEntryContext {

	/**
	 * Returns the older common-package entry. The anonymous context in DependencyTypeLabelProvider
	 * returns null here.
	 */
	@Deprecated
	public ITranslatorEntry getTranslatorEntry();

	public ITeamRepository getTeamRepository();

	public IProjectAreaHandle getProjectArea();

}
