package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.repository.client.ITeamRepository;

/**
 * Groups several component sync contexts under one model, one change input and one repository.
 */
public interface IMultiComponentSyncContext {

	public IComponentSyncModel getComponentSyncModel();

	public IComponentSyncContext[] getComponentSyncContexts();

	public ChangeInput getChangeInput();

	/**
	 * @return the original team repository for the contexts
	 */
	public ITeamRepository teamRepository();
	

}
