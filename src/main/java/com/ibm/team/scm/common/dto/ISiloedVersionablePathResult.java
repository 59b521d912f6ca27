package com.ibm.team.scm.common.dto;

/**
 * The result of IWorkspaceManager.searchFiles in the scm client.
 */
public interface ISiloedVersionablePathResult {
}
