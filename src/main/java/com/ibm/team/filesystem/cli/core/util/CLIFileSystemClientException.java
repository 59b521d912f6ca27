package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.client.FileSystemStatusException;

import org.eclipse.core.runtime.IStatus;

/**
 * The failure of a filesystem command line operation. It is a FileSystemException, so the
 * commands throw it from their run methods, and its status carries the code that the command
 * line ends with (see {@link StatusHelper}).
 */
public class CLIFileSystemClientException extends FileSystemStatusException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param status the status to report; its code is the command's return code
	 */
	public CLIFileSystemClientException(IStatus status) {
		super(status);
	}
}
