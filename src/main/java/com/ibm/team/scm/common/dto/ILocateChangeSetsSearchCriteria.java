package com.ibm.team.scm.common.dto;

/**
 * The argument of IWorkspaceManager.locateChangeSets in the scm client.
 */
public interface ILocateChangeSetsSearchCriteria {
}
