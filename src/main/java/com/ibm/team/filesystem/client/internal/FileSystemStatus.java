package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.FileSystemStatusException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A status of the file system client.
 */
public class FileSystemStatus extends Status {

	/**
	 * The plug-in that file system client statuses name.
	 */
	static final String PLUGIN_ID = "com.ibm.team.filesystem.client"; //$NON-NLS-1$

	/**
	 * An error with the given message.
	 */
	public FileSystemStatus(String message) {
		this(IStatus.ERROR, message);
	}

	public FileSystemStatus(int severity, String message) {
		this(severity, 0, message);
	}

	public FileSystemStatus(int severity, int code, String message) {
		this(severity, code, message, null);
	}

	public FileSystemStatus(int severity, int code, String message, Throwable exception) {
		super(severity, PLUGIN_ID, code, message, exception);
	}

	/**
	 * @return the status that the exception carries, or an error that describes it
	 */
	public static IStatus getStatusFor(Throwable e) {
		if (e instanceof CoreException)
			return ((CoreException) e).getStatus();
		if (e instanceof FileSystemStatusException)
			return ((FileSystemStatusException) e).getStatus();
		String message = e.getLocalizedMessage();
		if (message == null)
			message = e.getClass().getName();
		return new FileSystemStatus(IStatus.ERROR, 0, message, e);
	}

	public static IStatus getStatusFor(int severity, String message) {
		return new FileSystemStatus(severity, message);
	}

	public static IStatus getStatusFor(int severity, String message, Throwable exception) {
		return new FileSystemStatus(severity, 0, message, exception);
	}

	public static IStatus getStatusFor(int severity, int code, String message, Throwable exception) {
		return new FileSystemStatus(severity, code, message, exception);
	}

	/**
	 * A status of the given plug-in.
	 */
	public static IStatus getStatusFor(int severity, String pluginId, int code, String message, Throwable exception) {
		return new Status(severity, pluginId, code, message, exception);
	}
}
