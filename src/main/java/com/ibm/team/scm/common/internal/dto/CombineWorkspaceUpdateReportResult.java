package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.model.Virtual;

/**
 * The result of IWorkspaceConnection.combineChangeSets in the scm client.
 */
public interface CombineWorkspaceUpdateReportResult extends Virtual {
}
