package com.ibm.rational.doors.rrbridge.logging;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Looks up {@link Message} texts in a resource bundle and formats them.
 */
class MessageFactory {

	/** The message properties */
	private final ResourceBundle messageBundle;

	/**
	 * The corresponding logger, disconnected from the rest of the logging in
	 * this file for simplicity
	 */
	private final Log logger;

	/**
	 * Delegates to {@link #MessageFactory(ResourceBundle, Log)} using the class
	 * name of {@link MessageFactory} as a backing logger.
	 * 
	 * @param messageBundle
	 *            The message properties
	 */
	MessageFactory(ResourceBundle messageBundle) {
		this(messageBundle, LogFactory.getLog(MessageFactory.class));
	}

	/**
	 * Constructs an initialized instance.
	 * 
	 * @param messageBundle
	 *            The message properties
	 * @param logger
	 *            The corresponding logger
	 */
	MessageFactory(ResourceBundle messageBundle, Log logger) {
		this.messageBundle = messageBundle;
		this.logger = logger;
	}

	/**
	 * Retrieves a {@link Message} String from the backing bundle. Delegates to
	 * {@link ResourceBundle#getString(String)}.
	 * 
	 * @param message
	 *            The required message to retrieve
	 * @return the corresponding Java properties formatted message
	 */
	String getString(Message message) {
		return messageBundle.getString(message.key);
	}

	/**
	 * Delegates to {@link MessageFormat#format(String, Object...)} to format the
	 * supplied pattern using the supplied arguments.
	 *
	 * @param pattern
	 *            The message to format
	 * @param arguments
	 *            Zero or more arguments
	 * @return a formatted String
	 * @see #getMessage(Message, Object...)
	 */
	String format(String pattern, Object... arguments) {
		// Follows MessageFormat rules. A single quote starts quoted text, so an apostrophe in a
		// bundle entry must be doubled, and numbers and dates are formatted for the default
		// locale.
		return MessageFormat.format(pattern, arguments);
	}

	/**
	 * Extends the behaviour of
	 * {@link MessageFormat#format(String, Object...)}. The
	 * <code>arguments</code> array (together with the <code>message</code>)
	 * retrieve the message text and formats it.
	 * <p>
	 * There are a couple of special cases, however:
	 * <ul>
	 * <li>The <code>arguments</code> can be null. This behaves exactly as
	 * MessageFormat and makes no substitutions.</li>
	 * <li>If <code>message</code> is null, a {@link NullPointerException} is
	 * thrown.</li>
	 * </ul>
	 * </p>
	 *
	 * @param messageId
	 *            The messageID key of the message to return
	 * @param arguments
	 *            Zero or more arguments for formatting
	 * @return a formatted message, appropriate for display
	 * @throws NullPointerException
	 *             if <code>message</code> is <code>null</code>
	 * @throws MissingResourceException
	 *             if the corresponding message can't be found in the message
	 *             bundle
	 * @see #getMessageOrError(Message, Object...)
	 */
	String getMessage(Message messageId, Object... arguments) throws MissingResourceException {
		// Check the message isn't null
		if (messageId == null) {
			// Fails fast before the bundle lookup would dereference messageId.key.
			throw new NullPointerException("messageId cannot be null");
		}
		// getString throws MissingResourceException for a key absent from the bundle; this method
		// passes it on.
		return format(getString(messageId), arguments);
	}

	/**
	 * See {@link #getMessage(Message, Object...)}.
	 * <p>
	 * In the case of a missing message, the {@link Message#GENERIC_MSG_ERROR}
	 * entry is used instead, formatted with the text produced by
	 * {@link #buildGenericErrorArguments(Message, Object...)}.
	 * </p>
	 * 
	 * @param id
	 *            See {@link #getMessage(Message, Object...)}
	 * @param arguments
	 *            Zero or more arguments, see
	 *            {@link #getMessage(Message, Object...)}
	 * @return a safer version of {@link #getMessage(Message, Object...)}
	 * @see #getMessage(Message, Object...)
	 * @see #format(String, Object...)
	 * @see #buildGenericErrorArguments(Message, Object...)
	 * @see Message#GENERIC_MSG_ERROR
	 */
	String getMessageOrError(Message id, Object... arguments) {
		try {
			// A null id still throws NullPointerException here, because only
			// MissingResourceException is caught.
			return getMessage(id, arguments);
		} catch (MissingResourceException threw) {
			if (logger.isTraceEnabled()) {
				logger.trace("No logging message for key: " + id, threw);
			}
			// Produce the genericError string
			return format(getString(Message.GENERIC_MSG_ERROR), buildGenericErrorArguments(id, arguments));
		}
	}

	/**
	 * Produces the argument text for {@link Message#GENERIC_MSG_ERROR}: the
	 * {@link Message} key, followed by any arguments in parentheses and
	 * delimited by commas (like in a Java method call). For example the key
	 * "KEY1" and arguments "arg1" and "arg2" would combine to produce the text
	 * "KEY1 (arg1, arg2)".
	 * 
	 * @param id
	 *            The message key (e.g. "KEY1")
	 * @param arguments
	 *            Zero or more arguments (e.g. "arg1" and "arg2")
	 * @return a message suitable for use with {@link Message#GENERIC_MSG_ERROR}
	 */
	String buildGenericErrorArguments(Message id, Object... arguments) {
		StringBuilder builder = new StringBuilder(id.key);
		if (arguments != null && arguments.length > 0) {
			builder.append(" (");
			for (Object argument : arguments) {
				// A null argument is appended as "null".
				builder.append(argument).append(", ");
			}
			// Truncate the end of the builder if arguments existed
			builder.delete(builder.length() - 2, builder.length()).append(")");
		}
		return builder.toString();
	}
}
