package com.ibm.team.scm.common.dto;

/**
 * The result of IWorkspaceManager.searchLocks in the scm client.
 */
public interface ILockSearchResult2 {
}
