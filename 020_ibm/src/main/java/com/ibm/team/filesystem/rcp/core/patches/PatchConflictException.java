package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.filesystem.client.FileSystemStatusException;

import org.eclipse.core.runtime.IStatus;

/**
 * Exception indicating a conflict on recreating a patch, with added information.
 * 
 */
public class PatchConflictException extends FileSystemStatusException {
	/**
	 * Fixed serial id; keep it unchanged so serialized instances stay readable.
	 */
	private static final long serialVersionUID = 3900101932833101676L;

	/**
	 * Create an exception with a given status.
	 * @param status 
	 */
	public PatchConflictException(IStatus status) {
		super(status);
	}
}
