package com.ibm.team.filesystem.client;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

/**
 * A file system failure that carries the status describing it.
 */
public class FileSystemStatusException extends FileSystemException {

	private static final long serialVersionUID = 1L;

	private final IStatus status;

	public FileSystemStatusException(IStatus status) {
		super(status.getMessage(), status.getException());
		this.status = status;
	}

	/**
	 * @param message a message that tells what failed, or null to keep that of the exception
	 * @param e the exception to convert
	 * @return an exception that carries the status of the given one, under the message when one
	 *         is given
	 */
	public static FileSystemStatusException fromCoreException(String message, CoreException e) {
		IStatus status = e.getStatus();
		if (message == null) {
			return new FileSystemStatusException(status);
		}
		MultiStatus wrapped = new MultiStatus(status.getPlugin(), status.getCode(), message, e);
		wrapped.add(status);
		return new FileSystemStatusException(wrapped);
	}

	/**
	 * @return the status that describes the failure
	 */
	public IStatus getStatus() {
		return status;
	}
}
