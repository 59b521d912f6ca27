/*
 * Checked dilemma handler for a workspace update, holding eight optional direction strings.
 * validate builds one list of allowed values and checks each covered direction that is set against
 * it through ParmValidation.inEnum. A null field is skipped, so a handler with every field null
 * passes.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.filesystem.client.internal.rest.IValidatingParameterWrapper;
import com.ibm.team.filesystem.client.internal.rest.ParmValidation;

public class ParmsWorkspaceUpdateDilemmaHandler implements IValidatingParameterWrapper {

	public String activeChangeSetsDirection;
	public String activeChangeSetsOverlapDirection;
	public String componentFlowDirection;
	public String componentReplacementCandidatesDirection;
	public String disconnectedComponentsDirection;
	public String gapDirection;
	public String portInProgressDirection;
	public String staleDataDirection;

	public ParmsWorkspaceUpdateDilemmaHandler() {
	}

	/**
	 * Each direction the update reads may be left out (it then fails on that dilemma) or be one of
	 * "continue", "cancel", "fail" and "no".
	 */
	public void validate(String requestName, Object... path) {
		// The same four allowed values serve every direction, so a value added here is accepted
		// for all of them at once.
		String[] directions = { "continue", "cancel", "fail", "no" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Null means the field was left out and it is not checked. A set value such as "cancel" is
		// among the allowed four, and any other string is left to inEnum to report.
		if (componentReplacementCandidatesDirection != null) {
			ParmValidation.inEnum(componentReplacementCandidatesDirection, requestName, directions, path, "componentReplacementCandidatesDirection"); //$NON-NLS-1$
		}
		if (componentFlowDirection != null) {
			ParmValidation.inEnum(componentFlowDirection, requestName, directions, path, "componentFlowDirection"); //$NON-NLS-1$
		}
		if (disconnectedComponentsDirection != null) {
			ParmValidation.inEnum(disconnectedComponentsDirection, requestName, directions, path, "disconnectedComponentsDirection"); //$NON-NLS-1$
		}
		if (staleDataDirection != null) {
			ParmValidation.inEnum(staleDataDirection, requestName, directions, path, "staleDataDirection"); //$NON-NLS-1$
		}
		if (activeChangeSetsDirection != null) {
			ParmValidation.inEnum(activeChangeSetsDirection, requestName, directions, path, "activeChangeSetsDirection"); //$NON-NLS-1$
		}
		if (activeChangeSetsOverlapDirection != null) {
			ParmValidation.inEnum(activeChangeSetsOverlapDirection, requestName, directions, path, "activeChangeSetsOverlapDirection"); //$NON-NLS-1$
		}
		if (gapDirection != null) {
			ParmValidation.inEnum(gapDirection, requestName, directions, path, "gapDirection"); //$NON-NLS-1$
		}
	}
}
