package com.ibm.team.scm.common.dto;

/**
 * The argument of IWorkspaceManager.findQueryItems in the scm client.
 */
public interface IQueryItemSearchCriteria {
}
