/*
 * Checked parameter wrapper for replacing a workspace with a snapshot, given as a baseline set.
 * validate requires both the workspace and the baseline set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.filesystem.client.internal.rest.IValidatingParameterWrapper;
import com.ibm.team.filesystem.client.internal.rest.ParmValidation;

public class ParmsWorkspaceReplaceWithSnapshot implements IValidatingParameterWrapper {

	public ParmsBaselineSet baselineSet;
	public ParmsWorkspace workspace;

	public ParmsWorkspaceReplaceWithSnapshot() {
	}

	/**
	 * The workspace and the snapshot are required.
	 */
	public void validate(String requestName, Object... path) {
		ParmValidation.requiredValue(workspace, requestName, path, "workspace"); //$NON-NLS-1$
		workspace.validate(requestName, path, "workspace"); //$NON-NLS-1$
		// Unlike the workspace, the baseline set is checked only for being present; its own fields
		// are not validated here.
		ParmValidation.requiredValue(baselineSet, requestName, path, "baselineSet"); //$NON-NLS-1$
	}
}
