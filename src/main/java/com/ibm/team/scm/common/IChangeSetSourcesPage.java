package com.ibm.team.scm.common;

/**
 * The result of IWorkspaceConnection.fetchFromAcceptQueue in the scm client.
 */
public interface IChangeSetSourcesPage {
}
