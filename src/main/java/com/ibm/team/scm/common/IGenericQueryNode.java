package com.ibm.team.scm.common;

/**
 * The argument of IWorkspaceManager.findChangeSetsQuery in the scm client.
 */
public interface IGenericQueryNode {
}
