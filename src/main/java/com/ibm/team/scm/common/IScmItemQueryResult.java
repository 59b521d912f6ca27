package com.ibm.team.scm.common;

/**
 * The result of IWorkspaceManager.findQueryItems in the scm client.
 */
public interface IScmItemQueryResult {
}
