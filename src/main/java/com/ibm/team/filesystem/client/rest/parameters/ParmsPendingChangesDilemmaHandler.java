package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.filesystem.client.internal.rest.IValidatingParameterWrapper;
import com.ibm.team.filesystem.client.internal.rest.ParmValidation;

public class ParmsPendingChangesDilemmaHandler implements IValidatingParameterWrapper {

	public ParmsCommitDilemmaHandler commitDilemmaHandler;
	public String pendingChangesInstruction;

	public ParmsPendingChangesDilemmaHandler() {
	}

	/**
	 * The instruction may be left out (pending changes then fail the operation) or be one of
	 * "continue", "cancel", "fail" and "no".
	 */
	public void validate(String requestName, Object... path) {
		if (pendingChangesInstruction != null) {
			ParmValidation.inEnum(pendingChangesInstruction, requestName, new String[] { "continue", "cancel", "fail", "no" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					path, "pendingChangesInstruction"); //$NON-NLS-1$
		}
	}
}
