package com.ibm.team.scm.common;

/**
 * The argument of IWorkspaceConnection.createCurrentPatch in the scm client.
 */
public interface ICurrentPatchInput {
}
