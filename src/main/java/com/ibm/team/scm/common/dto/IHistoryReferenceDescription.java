package com.ibm.team.scm.common.dto;

/**
 * The result of IWorkspaceManager.getHistoryDescription in the scm client.
 */
public interface IHistoryReferenceDescription {
}
