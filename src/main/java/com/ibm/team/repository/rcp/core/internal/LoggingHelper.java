/*
 * Routes Eclipse status objects and exceptions to Commons Logging loggers looked up by name,
 * mapping status severity onto log levels.
 */
package com.ibm.team.repository.rcp.core.internal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public class LoggingHelper
{          

	public static void log(String logName, IStatus status)
	{
		Log log = LogFactory.getLog(logName);

		// INFO and WARNING get their own levels; ERROR and any other severity, such as OK or
		// CANCEL, go to error.
		switch (status.getSeverity())
		{
		case IStatus.INFO:
			log.info(status, status.getException());
			break;

		case IStatus.WARNING:
			log.warn(status, status.getException());
			break;

		case IStatus.ERROR:
			log.error(status, status.getException());
			break;

		default:
			log.error(status, status.getException());
		}
	}

	public static void error(String logName, String message, Throwable exception)
	{
		Log log = LogFactory.getLog(logName);

		log.error(message, exception);

		if (exception instanceof CoreException)
		{
			CoreException coreException = (CoreException) exception;

			IStatus status = coreException.getStatus();

			// Wraps the exception's status as the only child of a status carrying the caller's
			// message, keeping the child's plugin id and code.
			IStatus multiStatus = new MultiStatus(status.getPlugin(), status.getCode(), new IStatus[] { status }, message, exception);

			log.error(multiStatus, exception);
		}
		else
		{
			log.error(message, exception);
		}
	}

}
