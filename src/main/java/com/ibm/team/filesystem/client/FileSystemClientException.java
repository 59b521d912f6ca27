package com.ibm.team.filesystem.client;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * A failure of a file system client operation, described by a status. It is a CoreException, so
 * it passes through the platform's resource calls with its status kept.
 */
public class FileSystemClientException extends CoreException {

	private static final long serialVersionUID = 1L;

	public FileSystemClientException(IStatus status) {
		super(status);
	}
}
