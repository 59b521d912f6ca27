/*
 * Checked parameter wrapper for replacing a workspace with another workspace. validate requires
 * the target and then the source, and checks each one's repository URL and item id.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.filesystem.client.internal.rest.IValidatingParameterWrapper;
import com.ibm.team.filesystem.client.internal.rest.ParmValidation;

public class ParmsWorkspaceReplaceWithWorkspace implements IValidatingParameterWrapper {

	public ParmsWorkspace sourceWorkspace;
	public ParmsWorkspace workspace;

	public ParmsWorkspaceReplaceWithWorkspace() {
	}

	/**
	 * The workspace and the workspace it is replaced with are required.
	 */
	public void validate(String requestName, Object... path) {
		ParmValidation.requiredValue(workspace, requestName, path, "workspace"); //$NON-NLS-1$
		workspace.validate(requestName, path, "workspace"); //$NON-NLS-1$
		// A null source stops here, so the call below never sees null. When both workspaces are
		// null, the error names workspace, since that field is checked first.
		ParmValidation.requiredValue(sourceWorkspace, requestName, path, "sourceWorkspace"); //$NON-NLS-1$
		sourceWorkspace.validate(requestName, path, "sourceWorkspace"); //$NON-NLS-1$
	}
}
