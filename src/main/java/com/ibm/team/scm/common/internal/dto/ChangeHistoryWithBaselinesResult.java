package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.model.Virtual;

/**
 * The result of IWorkspaceConnection.fetchChangeHistoryWithBaselines in the scm client.
 */
public interface ChangeHistoryWithBaselinesResult extends Virtual {
}
