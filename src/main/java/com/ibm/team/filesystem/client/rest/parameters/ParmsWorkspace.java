package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.scm.client.IWorkspaceConnection;

public class ParmsWorkspace implements IParameterWrapper {

	public String repositoryUrl;
	public String workspaceItemId;

	public ParmsWorkspace() {
	}

	public ParmsWorkspace(String repositoryUrl, String workspaceItemId) {
		this.repositoryUrl = repositoryUrl;
		this.workspaceItemId = workspaceItemId;
	}

	/**
	 * The workspace of the connection, in the repository the connection belongs to.
	 */
	public ParmsWorkspace(IWorkspaceConnection connection) {
		this(connection.teamRepository().getRepositoryURI(), connection.getResolvedWorkspace().getItemId().getUuidValue());
	}
}
