package com.ibm.team.scm.common.dto;

/**
 * The result of IWorkspaceManager.locateChangeSets in the scm client.
 */
public interface ILocateChangeSetsSearchResult {
}
