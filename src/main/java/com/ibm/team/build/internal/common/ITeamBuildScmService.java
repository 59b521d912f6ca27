package com.ibm.team.build.internal.common;

import com.ibm.team.build.internal.common.model.dto.IIncomingChangesResponse;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;

/**
 * The build service's questions to source control.
 */
public interface ITeamBuildScmService extends ITeamBuildBaseService {

	/**
	 * Whether the workspace or stream (the item) has incoming changes from its flow targets.
	 */
	IIncomingChangesResponse incomingChanges(IItemHandle itemHandle, IRepositoryProgressMonitorHandle progress)
			throws TeamRepositoryException;
}
