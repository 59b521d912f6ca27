/*
 * Carries a CoreException status saying that a file's current state did not match what a patch
 * operation expected.
 */
package com.ibm.team.filesystem.rcp.core.patches;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class PatchConflictException extends CoreException {

	private static final long serialVersionUID = 3900101932833101676L;

	public PatchConflictException(IStatus status) {
		super(status);
	}

}
