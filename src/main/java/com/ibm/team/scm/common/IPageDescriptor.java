package com.ibm.team.scm.common;

/**
 * The argument of IWorkspaceConnection.fetchFromAcceptQueue in the scm client.
 */
public interface IPageDescriptor {
}
