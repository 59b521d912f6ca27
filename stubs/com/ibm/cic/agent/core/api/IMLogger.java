// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.core.api;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The agent's log for a component, written through java.util.logging under the component's name;
 * debug messages go at level FINE.
 */
public class IMLogger implements ILogger {

	private final Logger logger;

	private IMLogger(String name) {
		this.logger = Logger.getLogger(name);
	}

	public static ILogger getLogger(String name) {
		return new IMLogger(name);
	}

	public static ILogger getLogger(Class<?> type) {
		return new IMLogger(type.getName());
	}

	public void info(String message, Object... args) {
		log(Level.INFO, message, args);
	}

	public void debug(String message, Object... args) {
		log(Level.FINE, message, args);
	}

	private void log(Level level, String message, Object[] args) {
		if (!logger.isLoggable(level)) {
			return;
		}
		String text = args == null || args.length == 0 ? message : MessageFormat.format(message, args);
		logger.log(level, text);
	}
}
