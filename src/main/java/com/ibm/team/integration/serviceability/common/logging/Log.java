/*
 * Adapts Apache Commons Logging to the ILog interface: getLogger wraps the commons-logging log of
 * the given class in a new CommonsLog, and each call is passed on to that log. Debug and info
 * texts go through String.format, and only when that level is enabled. Warnings, errors and fatal
 * errors render the message in English through getEnglishString and add any developer text after
 * it, passing the cause along where one is given.
 */
package com.ibm.team.integration.serviceability.common.logging;

import org.apache.commons.logging.LogFactory;

import com.ibm.team.integration.serviceability.common.localization.IMessage;

/**
 * Gives the {@link ILog} of a class; the lines go to the commons-logging log of that class.
 */
public final class Log {

	private Log() {
	}

	public static ILog getLogger(Class<?> clazz) {
		return new CommonsLog(LogFactory.getLog(clazz));
	}

	private static final class CommonsLog implements ILog {
		private final org.apache.commons.logging.Log log;

		CommonsLog(org.apache.commons.logging.Log log) {
			this.log = log;
		}

		private static String format(String format, Object[] args) {
			// With no arguments, String.format is skipped and the text is logged as given, so a %
			// in a message without arguments is not parsed as a format specifier.
			if (format == null || args == null || args.length == 0) {
				return format;
			}
			return String.format(format, args);
		}

		private static String text(IMessage message, String developerMessage) {
			String english = message == null ? null : message.getEnglishString();
			if (developerMessage == null) {
				return english;
			}
			// With English text "Disk full" and developer text "quota", the line reads "Disk full
			// (quota)"; a null message leaves only the developer text.
			return english == null ? developerMessage : english + " (" + developerMessage + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public boolean isDebugEnabled() {
			return log.isDebugEnabled();
		}

		@Override
		public void debug(String format, Object... args) {
			if (log.isDebugEnabled()) {
				log.debug(format(format, args));
			}
		}

		@Override
		public void info(String format, Object... args) {
			if (log.isInfoEnabled()) {
				log.info(format(format, args));
			}
		}

		@Override
		public void warn(IMessage message) {
			log.warn(text(message, null));
		}

		@Override
		public void warn(IMessage message, String developerMessage) {
			log.warn(text(message, developerMessage));
		}

		@Override
		public void error(IMessage message, Throwable cause) {
			log.error(text(message, null), cause);
		}

		@Override
		public void error(IMessage message, String developerMessage) {
			log.error(text(message, developerMessage));
		}

		@Override
		public void error(IMessage message, Throwable cause, String developerMessage) {
			log.error(text(message, developerMessage), cause);
		}

		@Override
		public void fatal(IMessage message, Throwable cause) {
			log.fatal(text(message, null), cause);
		}
	}
}
