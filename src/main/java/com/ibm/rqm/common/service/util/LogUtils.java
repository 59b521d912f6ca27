package com.ibm.rqm.common.service.util;

import com.ibm.logging.icl.Level;
import com.ibm.rational.test.lm.logging.ILogger;
import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmLogger;
import com.ibm.rational.test.lm.logging.RlmTracer;

/**
 * Logs localized messages of a component through the component's logger: the message is named
 * by its key, and the class and method that log it are taken from the caller.
 */
public final class LogUtils {

	private LogUtils() {
	}

	/**
	 * @param bundleName the name of the component whose logger is used
	 * @param key the key of the message
	 * @param arguments the values of the message's placeholders
	 * @return the localized message
	 */
	public static String getMessage(String bundleName, String key, Object... arguments) {
		return RlmLogger.getLogger(bundleName).getMessage(key, arguments);
	}

	/**
	 * @return <code>true</code> if the component's logger writes messages of the level
	 */
	public static boolean isLevelEnabled(String bundleName, Level level) {
		return RlmLogger.getLogger(bundleName).isEnabled(level);
	}

	public static void error(String bundleName, String key, Throwable exception) {
		StackTraceElement caller = caller();
		RlmLogger.getLogger(bundleName).error(caller.getClassName(), caller.getMethodName(), key, exception);
	}

	public static void error(String bundleName, String key, Object... arguments) {
		StackTraceElement caller = caller();
		RlmLogger.getLogger(bundleName).error(caller.getClassName(), caller.getMethodName(), key, arguments);
	}

	public static void error(String bundleName, Throwable exception, String key, Object... arguments) {
		StackTraceElement caller = caller();
		RlmLogger.getLogger(bundleName).error(caller.getClassName(), caller.getMethodName(), exception, key, arguments);
	}

	public static void warning(String bundleName, String key, Object... arguments) {
		StackTraceElement caller = caller();
		RlmLogger.getLogger(bundleName).warning(caller.getClassName(), caller.getMethodName(), key, arguments);
	}

	public static void info(String bundleName, String key, Object... arguments) {
		StackTraceElement caller = caller();
		RlmLogger.getLogger(bundleName).info(caller.getClassName(), caller.getMethodName(), key, arguments);
	}

	/**
	 * Writes the message to the component's trace, if the trace is on.
	 */
	public static void fine(String bundleName, String key, Object... arguments) {
		ITracer tracer = RlmTracer.getTracer(bundleName);
		if (tracer.isTraceEnabled()) {
			ILogger logger = RlmLogger.getLogger(bundleName);
			StackTraceElement caller = caller();
			tracer.trace(callerClass(caller), caller.getMethodName(), logger.getMessage(key, arguments));
		}
	}

	/**
	 * @return the frame of the method that called the public method of this class
	 */
	private static StackTraceElement caller() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		// 0 is this method, 1 the public method of this class, 2 its caller
		return stack.length > 2 ? stack[2] : stack[stack.length - 1];
	}

	private static Class<?> callerClass(StackTraceElement caller) {
		try {
			return Class.forName(caller.getClassName(), false, LogUtils.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			return LogUtils.class;
		}
	}
}
