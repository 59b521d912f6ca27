package com.ibm.team.repository.service.internal.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;

/**
 * Keeps a log from filling up with the same stack trace: the first time a
 * stack is seen it is logged in full, with an id; after that only the message
 * is logged, with a pointer to the id of the entry that has the stack.
 * Two throwables have the same stack when their classes and stack frames, and
 * those of their causes, are the same.
 */
public class LoggedStackTraceTracker {

	/**
	 * What the tracker knows of a stack trace when it is about to be logged.
	 */
	public static class StackTraceLogInfo {
		/** Whether the stack hasn't been logged before, so it is to be logged now. */
		public final boolean isNew;
		/** Text to add to the log message that names the log entry with the stack. */
		public final String previousLogLocaterMessage;

		public StackTraceLogInfo(boolean isNew, String previousLogLocaterMessage) {
			this.isNew = isNew;
			this.previousLogLocaterMessage = previousLogLocaterMessage;
		}
	}

	private final ConcurrentMap<String, Boolean> loggedStacks = new ConcurrentHashMap<String, Boolean>();

	public LoggedStackTraceTracker() {
		super();
	}

	/**
	 * Records that the stack of the throwable is being logged.
	 *
	 * @return whether the stack is new, with the text that names its log entry;
	 *         null when there is no throwable
	 */
	public StackTraceLogInfo markStackAsLogged(Throwable throwable) {
		if (throwable == null) {
			return null;
		}
		String id = stackId(throwable);
		boolean isNew = loggedStacks.putIfAbsent(id, Boolean.TRUE) == null;
		String locater = isNew
				? " [stack trace " + id + "]" //$NON-NLS-1$ //$NON-NLS-2$
				: " [stack trace " + id + " was logged before]"; //$NON-NLS-1$ //$NON-NLS-2$
		return new StackTraceLogInfo(isNew, locater);
	}

	/**
	 * Logs the message as an error: with the throwable the first time its
	 * stack is seen, else with a pointer to the entry that has the stack.
	 */
	public void logUniqueStack(Log log, String message, Throwable throwable) {
		StackTraceLogInfo info = markStackAsLogged(throwable);
		if (info == null) {
			log.error(message);
		} else if (info.isNew) {
			log.error(message + info.previousLogLocaterMessage, throwable);
		} else {
			log.error(message + info.previousLogLocaterMessage);
		}
	}

	private static String stackId(Throwable throwable) {
		List<Object> parts = new ArrayList<Object>();
		Set<Throwable> seen = new HashSet<Throwable>();
		for (Throwable t = throwable; t != null && seen.add(t); t = t.getCause()) {
			parts.add(t.getClass().getName());
			for (StackTraceElement each : t.getStackTrace()) {
				parts.add(each);
			}
		}
		return Integer.toHexString(parts.hashCode());
	}
}
