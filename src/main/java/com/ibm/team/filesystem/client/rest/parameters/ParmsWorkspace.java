package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.filesystem.client.internal.rest.IValidatingParameterWrapper;
import com.ibm.team.filesystem.client.internal.rest.ParmValidation;
import com.ibm.team.scm.client.IWorkspaceConnection;

public class ParmsWorkspace implements IValidatingParameterWrapper {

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

	/**
	 * The repository and the workspace's item id are required.
	 */
	public void validate(String requestName, Object... path) {
		ParmValidation.requiredValue(repositoryUrl, requestName, path, "repositoryUrl"); //$NON-NLS-1$
		ParmValidation.requiredValue(workspaceItemId, requestName, path, "workspaceItemId"); //$NON-NLS-1$
	}
}
