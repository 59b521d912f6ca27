package com.ibm.team.scm.common;

/**
 * The result of IBaselineConnection.getBaselineHierarchy in the scm client.
 */
public interface IBaselineHierarchyResult {
}
