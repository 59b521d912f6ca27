package com.ibm.rational.doors.rrbridge.logging;

import org.apache.commons.logging.Log;

/**
 * Wraps a passed {@link Log} to enforce limited set of tracing messages and
 * provide generic messaging support.
 */
public class Logger implements Log {

	/** The backing logger component */
	private final Log backingLogger;

	/** Message used in {@link Logger#traceEntry()} */
	private final Message enterMessage;

	/** Message used in {@link Logger#traceExit()} */
	private final Message exitMessage;

	/** The backing message component */
	private final MessageFactory messageFactory;

	/**
	 * Constructs a new instance.
	 * 
	 * @param backingLogger
	 *            The required backing logger component
	 * @param enterMessage
	 *            The message used in {@link Logger#traceEntry()}
	 * @param exitMessage
	 *            The message used in {@link Logger#traceExit()}
	 * @param messageFactory
	 *            The required backing message component
	 */
	public Logger(Log backingLogger, Message enterMessage, Message exitMessage,
			MessageFactory messageFactory) {
		// No null checks are made here. A null backing logger or message factory fails on first
		// use instead.
		this.backingLogger = backingLogger;
		this.enterMessage = enterMessage;
		this.exitMessage = exitMessage;
		this.messageFactory = messageFactory;
	}

	/** @see {@link Log#isTraceEnabled()} */
	@Override
	public boolean isTraceEnabled() {
		return backingLogger.isTraceEnabled();
	}

	/**
	 * @return the method name of the 3rd stack frame
	 */
	String getCallerMethodName() {
		// Frame 0 is this method, frame 1 is traceEntry or traceExit, and frame 2 is their caller.
		// Calling this from any other depth names the wrong method. A VM may omit frames, in which
		// case indexing fails.
		return new Exception().getStackTrace()[2].getMethodName();
	}

	/**
	 * Trace-logs the supplied enterMessage if tracing is enabled, injecting the
	 * caller's method name
	 */
	public void traceEntry() {
		// Checked first, so the stack capture in getCallerMethodName is skipped when tracing is
		// off.
		if (backingLogger.isTraceEnabled()) {
			// The caller's method name is the single argument, {0}, of the entry pattern.
			trace(enterMessage, getCallerMethodName());
		}
	}

	/**
	 * Trace-logs the supplied exitMessage if tracing is enabled, injecting the
	 * caller's method name
	 */
	public void traceExit() {
		if (backingLogger.isTraceEnabled()) {
			trace(exitMessage, getCallerMethodName());
		}
	}

	/** @see {@link Log#trace(Object)} */
	@Override
	public void trace(Object object) {
		backingLogger.trace(object);
	}

	/** Logs with generic message support */
	public void trace(Message message, Object... arguments) {
		// Unlike every other level, this uses getMessage, so a key missing from the bundle throws
		// MissingResourceException to the caller. traceEntry and traceExit go through here too.
		backingLogger.trace(messageFactory.getMessage(message, arguments));
	}

	/** @see {@link Log#trace(Object, Throwable)} */
	@Override
	public void trace(Object object, Throwable throwable) {
		backingLogger.trace(object, throwable);
	}

	/** Logs with generic message support */
	public void trace(Throwable t, Message message, Object... arguments) {
		// This overload falls back to the generic error text when the key is missing.
		backingLogger.trace(messageFactory.getMessageOrError(message, arguments), t);
	}

	/** @see {@link Log#isDebugEnabled()} */
	@Override
	public boolean isDebugEnabled() {
		return backingLogger.isDebugEnabled();
	}

	/** @see {@link Log#debug(Object)} */
	@Override
	public void debug(Object object) {
		backingLogger.debug(object);
	}

	/** Logs with generic message support */
	public void debug(Message message, Object... arguments) {
		backingLogger.debug(messageFactory.getMessageOrError(message, arguments));
	}

	/** @see {@link Log#debug(Object, Throwable)} */
	@Override
	public void debug(Object object, Throwable throwable) {
		backingLogger.debug(object, throwable);
	}

	/** Logs with generic message support */
	public void debug(Throwable t, Message message, Object... arguments) {
		backingLogger.debug(messageFactory.getMessageOrError(message, arguments), t);
	}

	/** @see {@link Log#isInfoEnabled()} */
	@Override
	public boolean isInfoEnabled() {
		return backingLogger.isInfoEnabled();
	}

	/** @see {@link Log#info(Object)} */
	@Override
	public void info(Object object) {
		backingLogger.info(object);
	}

	/** Logs with generic message support */
	public void info(Message message) {
		// Calls with an empty argument array. The pattern still goes through MessageFormat, so
		// quotes in it are processed.
		backingLogger.info(messageFactory.getMessageOrError(message));
	}

	/** Logs with generic message support */
	public void info(Message message, Object... arguments) {
		backingLogger.info(messageFactory.getMessageOrError(message, arguments));
	}

	/** @see {@link Log#info(Object, Throwable)} */
	@Override
	public void info(Object object, Throwable throwable) {
		backingLogger.info(object, throwable);
	}

	/** Logs with generic message support */
	public void info(Throwable t, Message message, Object... arguments) {
		backingLogger.info(messageFactory.getMessageOrError(message, arguments), t);
	}

	/** @see {@link Log#isWarnEnabled()} */
	@Override
	public boolean isWarnEnabled() {
		return backingLogger.isWarnEnabled();
	}

	/** @see {@link Log#warn(Object)} */
	@Override
	public void warn(Object object) {
		backingLogger.warn(object);
	}

	/** Logs with generic message support */
	public void warn(Message message, Object... arguments) {
		backingLogger.warn(messageFactory.getMessageOrError(message, arguments));
	}

	/** @see {@link Log#warn(Object, Throwable)} */
	@Override
	public void warn(Object object, Throwable throwable) {
		backingLogger.warn(object, throwable);
	}

	/** Logs with generic message support */
	public void warn(Throwable t, Message message, Object... arguments) {
		backingLogger.warn(messageFactory.getMessageOrError(message, arguments), t);
	}

	/** @see {@link Log#isErrorEnabled()} */
	@Override
	public boolean isErrorEnabled() {
		return backingLogger.isErrorEnabled();
	}

	/** @see {@link Log#error(Object)} */
	@Deprecated
	@Override
	public void error(Object object) {
		backingLogger.error(object);
	}

	/** Logs with generic message support */
	public void error(Message message, Object... arguments) {
		backingLogger.error(messageFactory.getMessageOrError(message, arguments));
	}

	/** @see {@link Log#error(Object, Throwable)} */
	@Deprecated
	@Override
	public void error(Object object, Throwable throwable) {
		backingLogger.error(object, throwable);
	}

	/** Logs with generic message support */
	public void error(Throwable t, Message message, Object... arguments) {
		backingLogger.error(messageFactory.getMessageOrError(message, arguments), t);
	}

	/** @see {@link Log#isFatalEnabled()} */
	@Override
	public boolean isFatalEnabled() {
		return backingLogger.isFatalEnabled();
	}

	/** @see {@link Log#fatal(Object)} */
	@Deprecated
	@Override
	public void fatal(Object object) {
		backingLogger.fatal(object);
	}

	/** Logs with generic message support */
	public void fatal(Message message, Object... arguments) {
		backingLogger.fatal(messageFactory.getMessageOrError(message, arguments));
	}

	/** @see {@link Log#fatal(Object, Throwable)} */
	@Deprecated
	@Override
	public void fatal(Object object, Throwable throwable) {
		backingLogger.fatal(object, throwable);
	}

	/** Logs with generic message support */
	public void fatal(Throwable t, Message message, Object... arguments) {
		backingLogger.fatal(messageFactory.getMessageOrError(message, arguments), t);
	}

	/**
	 * Formats the message, falling back to the generic error message when the
	 * message is missing from the bundle.
	 */
	public String format(Message message, Object... arguments) {
		// Returns the text without logging it. A missing key yields the GENERIC_MSG_ERROR text.
		return messageFactory.getMessageOrError(message, arguments);
	}
}
