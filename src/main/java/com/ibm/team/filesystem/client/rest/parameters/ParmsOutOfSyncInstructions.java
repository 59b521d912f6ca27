package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.filesystem.client.internal.rest.IValidatingParameterWrapper;
import com.ibm.team.filesystem.client.internal.rest.ParmValidation;

public class ParmsOutOfSyncInstructions implements IValidatingParameterWrapper {

	public String outOfSyncNoPendingChanges;
	public String outOfSyncWithPendingChanges;
	public Boolean deleteRemovedShares;

	public ParmsOutOfSyncInstructions() {
	}

	/**
	 * Each instruction may be left out (an out of sync sandbox then fails the operation) or be one
	 * of "load", "cancel", "continue" and "fail"; deleteRemovedShares may be given only when one of
	 * them is "load".
	 */
	public void validate(String requestName, Object... path) {
		String[] instructions = { "load", "cancel", "continue", "fail" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		if (outOfSyncNoPendingChanges != null) {
			ParmValidation.inEnum(outOfSyncNoPendingChanges, requestName, instructions, path, "outOfSyncNoPendingChanges"); //$NON-NLS-1$
		}
		if (outOfSyncWithPendingChanges != null) {
			ParmValidation.inEnum(outOfSyncWithPendingChanges, requestName, instructions, path, "outOfSyncWithPendingChanges"); //$NON-NLS-1$
		}
		if (deleteRemovedShares != null && !"load".equals(outOfSyncNoPendingChanges) //$NON-NLS-1$
				&& !"load".equals(outOfSyncWithPendingChanges)) { //$NON-NLS-1$
			throw new IllegalArgumentException(ParmValidation.getParameterName(new Object[] { path, "deleteRemovedShares" }) //$NON-NLS-1$
					+ " should only be supplied when an instruction is load"); //$NON-NLS-1$
		}
	}
}
