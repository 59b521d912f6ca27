package com.ibm.team.scm.common.dto;

/**
 * The result of IWorkspaceManager.searchFilesByNamePattern in the scm client.
 */
public interface ISiloedVersionablePath {
}
