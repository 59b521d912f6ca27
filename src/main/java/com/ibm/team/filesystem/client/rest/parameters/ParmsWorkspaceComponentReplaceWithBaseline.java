/*
 * Checked parameter wrapper for replacing a workspace component with a baseline. validate requires
 * both, and it checks the workspace before the baseline.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.filesystem.client.internal.rest.IValidatingParameterWrapper;
import com.ibm.team.filesystem.client.internal.rest.ParmValidation;

public class ParmsWorkspaceComponentReplaceWithBaseline implements IValidatingParameterWrapper {

	public ParmsBaseline baseline;
	public ParmsWorkspace workspace;

	public ParmsWorkspaceComponentReplaceWithBaseline() {
	}

	/**
	 * The workspace and the baseline are required.
	 */
	public void validate(String requestName, Object... path) {
		ParmValidation.requiredValue(workspace, requestName, path, "workspace"); //$NON-NLS-1$
		workspace.validate(requestName, path, "workspace"); //$NON-NLS-1$
		ParmValidation.requiredValue(baseline, requestName, path, "baseline"); //$NON-NLS-1$
		// Delegates to the baseline's own validate with "baseline" added to the path; the null
		// check on the line above must come first, or a null baseline would throw a
		// NullPointerException here.
		baseline.validate(requestName, path, "baseline"); //$NON-NLS-1$
	}
}
