package com.ibm.team.scm.common;

/**
 * The result of IWorkspaceManager.runQuery in the scm client.
 */
public interface IScmQueryResult {
}
