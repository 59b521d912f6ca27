package com.ibm.team.scm.common.dto;

/**
 * The argument of IWorkspaceManager.searchLocks in the scm client.
 */
public interface ILockPageFetchDescriptor {
}
