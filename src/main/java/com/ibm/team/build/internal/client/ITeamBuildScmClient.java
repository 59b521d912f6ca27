package com.ibm.team.build.internal.client;

import com.ibm.team.build.internal.common.model.dto.IIncomingChangesResponse;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The Team Build SCM client
 */
public interface ITeamBuildScmClient {

	/**
	 * Returns the incoming changes for the given item.
	 * 
	 * @param uniqueid
	 * @param monitor
	 * @return incoming changes
	 * @throws TeamRepositoryException
	 */
	public IIncomingChangesResponse incomingChanges(
			IItemHandle uniqueid, IProgressMonitor monitor)
			throws TeamRepositoryException;
}
