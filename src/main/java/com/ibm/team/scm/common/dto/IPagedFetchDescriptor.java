package com.ibm.team.scm.common.dto;

/**
 * The argument of IWorkspaceManager.getConsolidatedChanges in the scm client.
 */
public interface IPagedFetchDescriptor {
}
