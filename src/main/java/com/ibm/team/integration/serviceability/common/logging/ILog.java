package com.ibm.team.integration.serviceability.common.logging;

import com.ibm.team.integration.serviceability.common.localization.IMessage;

/**
 * A logger of the integration code. Debug and info lines are developer texts in the form of
 * {@link String#format(String, Object...)}; warnings, errors and fatal errors are messages of a
 * bundle, logged in English, with an optional developer text or cause.
 */
public interface ILog {

	boolean isDebugEnabled();

	void debug(String format, Object... args);

	void info(String format, Object... args);

	void warn(IMessage message);

	void warn(IMessage message, String developerMessage);

	void error(IMessage message, Throwable cause);

	void error(IMessage message, String developerMessage);

	void error(IMessage message, Throwable cause, String developerMessage);

	void fatal(IMessage message, Throwable cause);
}
