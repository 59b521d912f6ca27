package com.ibm.team.scm.common.dto;

/**
 * The result of IWorkspaceConnection.fetchAcceptCombinedUpdateReport in the scm client.
 */
public interface IAcceptCombinedUpdateReport {
}
