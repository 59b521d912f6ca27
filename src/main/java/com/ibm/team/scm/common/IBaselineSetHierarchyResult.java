package com.ibm.team.scm.common;

/**
 * The result of IWorkspaceManager.getBaselineSetHierarchy in the scm client.
 */
public interface IBaselineSetHierarchyResult {
}
