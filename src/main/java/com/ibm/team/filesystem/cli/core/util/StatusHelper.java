package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.rtc.cli.infrastructure.internal.core.CLIClientException;
import com.ibm.team.rtc.cli.infrastructure.internal.core.Constants;

import java.util.Collection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Builds the exceptions that the filesystem commands throw. The code of each exception's status
 * is the return code of the command line: the launcher reports an error status with its message
 * and ends with its code, and ends an INFO status with its code alone.
 */
public class StatusHelper {

	/**
	 * The plug-in named by the statuses built here.
	 */
	public static final String PLUGIN_ID = "com.ibm.team.filesystem.cli.core"; //$NON-NLS-1$

	/**
	 * @param message the error message
	 * @param errorCode the return code of the command line
	 * @param t the cause, may be null
	 * @return the exception, for the caller to throw
	 */
	public static CLIFileSystemClientException createException(String message, int errorCode, Throwable t) {
		return new CLIFileSystemClientException(new Status(IStatus.ERROR, PLUGIN_ID, errorCode, message, t));
	}

	/**
	 * An argument given on the command line is wrong.
	 */
	public static CLIFileSystemClientException argSyntax(String message) {
		return createException(message, Constants.STATUS_ARGUMENT_SYNTAX_ERROR, null);
	}

	/**
	 * A general failure.
	 * 
	 * @param t the cause, may be null
	 */
	public static CLIFileSystemClientException failure(String message, Throwable t) {
		return createException(message, Constants.STATUS_FAILURE, t);
	}

	public static CLIFileSystemClientException internalError(String message) {
		return createException(message, Constants.STATUS_INTERNAL_ERROR, null);
	}

	public static CLIFileSystemClientException internalError(String message, Exception e) {
		return createException(message, Constants.STATUS_INTERNAL_ERROR, e);
	}

	/**
	 * An internal error made of several failures: each is a child of the status, with its
	 * message and the exception as its cause.
	 */
	public static CLIFileSystemClientException internalError(String message,
			Collection<? extends FileSystemException> exceptions) {
		MultiStatus multi = new MultiStatus(PLUGIN_ID, Constants.STATUS_INTERNAL_ERROR, message, null);
		for (FileSystemException e : exceptions) {
			multi.add(new Status(IStatus.ERROR, PLUGIN_ID, Constants.STATUS_INTERNAL_ERROR, e.getMessage(), e));
		}
		return new CLIFileSystemClientException(multi);
	}

	/**
	 * Ends the command with the given return code and no error message.
	 * 
	 * @param returnCode the return code of the command line
	 * @return the exception, for the caller to throw
	 */
	public static CLIFileSystemClientException createReturnValue(int returnCode) {
		return new CLIFileSystemClientException(new Status(IStatus.INFO, PLUGIN_ID, returnCode, "", null)); //$NON-NLS-1$
	}

	/**
	 * Turns a filesystem exception into the exception the command line launcher reports. An
	 * exception with a status keeps it (and its code); any other is reported as a failure with
	 * its message.
	 */
	public static CLIClientException toCLIClientException(FileSystemException e) {
		if (e instanceof FileSystemStatusException && ((FileSystemStatusException) e).getStatus() != null) {
			return new CLIClientException(((FileSystemStatusException) e).getStatus());
		}
		return new CLIClientException(new Status(IStatus.ERROR, PLUGIN_ID, Constants.STATUS_FAILURE, e.getMessage(), e));
	}
}
