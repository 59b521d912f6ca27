/*
 * Builds Eclipse Status and MultiStatus objects that all carry one plugin id and code 0. The
 * overloads without a Throwable pass null for it.
 */
package com.ibm.team.repository.debug.onlineverify;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * A utilitiy class for creating Statuses.
 */
public class StatusUtils {

	private static final String PLUGIN_ID = "com.ibm.team.repository.debug.onlineverify";

	protected static final IStatus createStatus(int severity, String msg, Object... args) {
		return createStatus(severity, msg, null, args);
	}
	
	protected static final IStatus createStatus(int severity, String msg, Throwable t, Object... args) {
		// MessageFormat runs only when arguments are given, so "Errors found in ''{0}'' tables"
		// with "x" becomes "Errors found in 'x' tables", while a message without arguments keeps
		// its doubled quotes.
		if (args.length > 0) {
			msg = MessageFormat.format(msg, args);
		}
		return new Status(severity,PLUGIN_ID,0,msg,t);
	}
	
	protected final static MultiStatus createMultiStatus(String msg, Object... args) {
		return createMultiStatus(msg, null, args);
	}

	protected final static MultiStatus createMultiStatus(String msg, Throwable t, Object... args) {
		if (args.length > 0) {
			msg = MessageFormat.format(msg, args);
		}
		return new MultiStatus(PLUGIN_ID, 0, msg, t);
	}
}
