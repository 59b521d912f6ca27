/*
 * Immutable pair of a workspace connection and its count of missing dependencies, which
 * RepositoryWorkspaceLabelProvider reads to build its label.
 */
package com.ibm.team.enterprise.metadata.ui.query.wizard;

import com.ibm.team.scm.client.IWorkspaceConnection;

public class RepositoryWorkspaceNode
{
	public final IWorkspaceConnection /* @owned */workspace;
	public final int numDependenciesMissing;

	public RepositoryWorkspaceNode(IWorkspaceConnection workspace, int numDependenciesMissing)
	{
		this.workspace = workspace;
		this.numDependenciesMissing = numDependenciesMissing;
	}
}
