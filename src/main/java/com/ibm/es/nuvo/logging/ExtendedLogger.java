package com.ibm.es.nuvo.logging;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The search engine's logger. Its records name their text by a message key of the engine's
 * message bundle, which is the logger's resource bundle, so handlers show the text for their
 * locale; text that is no key is shown as it is. An ExtendedException is logged under the key of
 * its message, with the message's arguments as the record's parameters.
 */
public class ExtendedLogger extends Logger {

	protected ExtendedLogger(String name) {
		super(name, Message.BUNDLE_NAME);
	}

	/**
	 * The logger of the given name, made and registered with the LogManager on first use.
	 */
	public static ExtendedLogger getLogger(String name) {
		LogManager manager = LogManager.getLogManager();
		synchronized (ExtendedLogger.class) {
			Logger logger = manager.getLogger(name);
			if (logger == null) {
				ExtendedLogger result = new ExtendedLogger(name);
				if (manager.addLogger(result)) {
					return result;
				}
				logger = manager.getLogger(name);
			}
			if (logger instanceof ExtendedLogger) {
				return (ExtendedLogger) logger;
			}
			// The name is taken by a plain Logger: this logger sends its records through it.
			ExtendedLogger result = new ExtendedLogger(name);
			result.setParent(logger);
			return result;
		}
	}

	/**
	 * Logs the exception at SEVERE.
	 */
	public void log(ExtendedException exception) {
		log(Level.SEVERE, exception);
	}

	/**
	 * Logs the throwable at the level: an ExtendedException under its message key and arguments,
	 * any other throwable under its own text.
	 */
	public void log(Level level, Throwable thrown) {
		if (!isLoggable(level)) {
			return;
		}
		LogRecord record;
		if (thrown instanceof ExtendedException) {
			ExtendedException exception = (ExtendedException) thrown;
			record = exception.toLogRecord();
			record.setLevel(level);
			if (exception.getMessageObject() != null) {
				record.setParameters(exception.getMessageObject().getArguments());
			}
		} else {
			record = new LogRecord(level, String.valueOf(thrown));
			record.setThrown(thrown);
		}
		record.setLoggerName(getName());
		// The caller is the first frame outside this class, not this class itself.
		for (StackTraceElement frame : new Throwable().getStackTrace()) {
			if (!frame.getClassName().equals(ExtendedLogger.class.getName())) {
				record.setSourceClassName(frame.getClassName());
				record.setSourceMethodName(frame.getMethodName());
				break;
			}
		}
		record.setResourceBundle(getResourceBundle());
		record.setResourceBundleName(getResourceBundleName());
		log(record);
	}
}
