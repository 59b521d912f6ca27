package com.ibm.team.foundation.common.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Logging for the foundation and its users. Statuses go to the log of the plug-in they
 * name when the platform runs, else to the named logger; the instances log messages under
 * a name (a plug-in id or a class).
 */
public final class FoundationLog {

	private static final String PLUGIN_ID = "com.ibm.team.foundation.common"; //$NON-NLS-1$

	private final String fName;
	private final Log fLog;

	private FoundationLog(String name) {
		fName = name;
		fLog = LogFactory.getLog(name);
	}

	public static FoundationLog getLog(String name) {
		return new FoundationLog(name);
	}

	public static FoundationLog getLog(Class<?> type) {
		return new FoundationLog(type.getName());
	}

	public void error(Object message, Throwable t) {
		if (Platform.isRunning()) {
			log(new Status(IStatus.ERROR, bundleId(), String.valueOf(message), t));
		} else {
			fLog.error(message, t);
		}
	}

	private String bundleId() {
		return Platform.getBundle(fName) != null ? fName : PLUGIN_ID;
	}

	/**
	 * Writes the status to the log of the plug-in it names.
	 */
	public static void log(IStatus status) {
		log0(status);
	}

	private static void log0(IStatus status) {
		if (status == null) {
			return;
		}
		String plugin = status.getPlugin() != null ? status.getPlugin() : PLUGIN_ID;
		if (Platform.isRunning()) {
			Bundle bundle = Platform.getBundle(plugin);
			if (bundle == null) {
				bundle = Platform.getBundle(PLUGIN_ID);
			}
			if (bundle != null) {
				Platform.getLog(bundle).log(status);
				return;
			}
		}
		Log log = LogFactory.getLog(plugin);
		String message = status.getMessage();
		Throwable t = status.getException();
		switch (status.getSeverity()) {
		case IStatus.ERROR:
			log.error(message, t);
			break;
		case IStatus.WARNING:
			log.warn(message, t);
			break;
		default:
			log.info(message, t);
		}
	}

	/**
	 * Logs the status unless it is expected (see {@link #isExpected(IStatus)}).
	 */
	public static void logUnexpected(IStatus status) {
		if (!isExpected(status)) {
			log0(status);
		}
	}

	/**
	 * A status is expected (it needs no entry in the error log) when it reports no
	 * problem, a cancellation, or an exception that
	 * {@link com.ibm.team.foundation.common.internal.util.TeamFoundationException#isExpected(Throwable)}
	 * deems expected.
	 */
	public static boolean isExpected(IStatus status) {
		if (status == null) {
			return true;
		}
		int severity = status.getSeverity();
		if (severity == IStatus.OK || severity == IStatus.CANCEL || severity == IStatus.INFO) {
			return true;
		}
		if (status.isMultiStatus()) {
			for (IStatus child : status.getChildren()) {
				if (!isExpected(child)) {
					return false;
				}
			}
			return status.getChildren().length > 0;
		}
		Throwable t = status.getException();
		if (t instanceof OperationCanceledException) {
			return true;
		}
		return t != null && com.ibm.team.foundation.common.internal.util.TeamFoundationException.isExpected(t);
	}
}
