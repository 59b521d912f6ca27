package com.ibm.team.server.embedded.jetty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mortbay.log.Logger;
import org.mortbay.log.StdErrLog;

/**
 * {@link org.mortbay.log.Logger} that delegates to a wrapped {@link StdErrLog},
 * but will sometimes log certain messages as debug
 * 
 * Messages to log as debug must be specified in a system property,
 * {@value FILTERS_PROPERTY_NAME}.  To specify multiple messages, separate with a semicolon.
 */
public class FilteringJettyLogger implements Logger {

	
	private StdErrLog wrappedLog = new StdErrLog();
	
	/**
	 * Read once, when the logger is constructed. Later changes to the property have no effect.
	 */
	private List<String> filters = parseFiltersFromProperty();
	
	private static final String FILTERS_PROPERTY_NAME = "com.ibm.team.server.embedded.jetty.logFilters";

	/**
	 * Split up the {@value FILTERS_PROPERTY_NAME} system property
	 * 
	 * @return a {@link List} of messages to log as debug
	 */
	private List<String> parseFiltersFromProperty() {
		final String propValue = System.getProperty(FILTERS_PROPERTY_NAME);
		
		if (propValue == null) {
			return Collections.emptyList();
		}
		
		// Example: "Started;Stopped" gives ["Started", "Stopped"]. "a;;b" keeps an empty entry,
		// but trailing empty entries are dropped by split.
		String[] splitProperty = propValue.split(";");
		List<String> result = new ArrayList<String>(splitProperty.length);
		for (String filter : propValue.split(";")) {
			result.add(filter);
		}
		return result;
	}

	/** {@inheritDoc} */
	public boolean isDebugEnabled() {
		return wrappedLog.isDebugEnabled();
	}

	/** {@inheritDoc} */
	public void setDebugEnabled(boolean enabled) {
		wrappedLog.setDebugEnabled(enabled);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * If the given msg is a message to filter, then
	 * the log is downgraded to debug
	 */
	public void info(String msg, Object arg0, Object arg1) {
		// A downgraded message still appears only when debug is enabled.
		if (isFiltered(msg)) {
			debug(msg, arg0, arg1);
		} else {
			wrappedLog.info(msg, arg0, arg1);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Debug log normally
	 */
	public void debug(String msg, Throwable th) {
		wrappedLog.debug(msg, th);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Debug log normally
	 */
	public void debug(String msg, Object arg0, Object arg1) {
		wrappedLog.debug(msg, arg0, arg1);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * If the given msg is a message to filter, then
	 * the log is downgraded to debug
	 */
	public void warn(String msg, Object arg0, Object arg1) {
		if (isFiltered(msg)) {
			debug(msg, arg0, arg1);
		} else {
			wrappedLog.warn(msg, arg0, arg1);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * If the given msg is a message to filter, then
	 * the log is downgraded to debug
	 */
	public void warn(String msg, Throwable th) {
		if (isFiltered(msg)) {
			debug(msg, th);
		} else {
			wrappedLog.warn(msg, th);
		}
	}

	/** {@inheritDoc} */
	public Logger getLogger(String name) {
		// Child loggers come straight from the wrapped StdErrLog, so they do no filtering.
		return wrappedLog.getLogger(name);
	}

	/**
	 * Checks whether a given message is one to filter
	 * 
	 * @param message the message to check
	 * @return true if a message to filter
	 */
	private boolean isFiltered(String message) {
		// Exact, case-sensitive match against the unformatted message template, not the text after
		// arguments are substituted.
		return filters.contains(message);
	}
	
}
