package com.ibm.team.filesystem.client.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Statuses of the file system client.
 */
public class FileSystemStatusUtil {

	private FileSystemStatusUtil() {
	}

	/**
	 * @return the status that the exception carries, or an error that describes it
	 */
	public static IStatus getStatusFor(Throwable e) {
		return FileSystemStatus.getStatusFor(e);
	}

	public static IStatus getStatusFor(int severity, String message) {
		return FileSystemStatus.getStatusFor(severity, message);
	}

	public static IStatus getStatusFor(int severity, String message, Throwable exception) {
		return FileSystemStatus.getStatusFor(severity, message, exception);
	}

	/**
	 * A status of the given plug-in.
	 */
	public static IStatus getStatusFor(int severity, String pluginId, String message, Throwable exception) {
		return new Status(severity, pluginId, message, exception);
	}
}
