package com.ibm.team.scm.common;

/**
 * The result of IWorkspaceConnection.updateSubcomponentData in the scm client.
 */
public interface IComponentHierarchyUpdateResult {
}
