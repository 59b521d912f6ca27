package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.scm.common.IChangeSetHandle;

/**
 * The result of IWorkspaceConnection.combineChangeSets in the scm client.
 */
public interface CombineWorkspaceUpdateReportResult extends WorkspaceUpdateReportResult, Virtual {

	/**
	 * @return the change set that the combined change sets became
	 */
	IChangeSetHandle getNewChangeSet();
}
