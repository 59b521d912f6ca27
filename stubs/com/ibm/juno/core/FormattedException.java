// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core;

import java.text.MessageFormat;

/**
 * An exception whose message is a {@link MessageFormat} pattern filled with arguments.
 */
public class FormattedException extends Exception {
	private static final long serialVersionUID = 1L;

	public FormattedException(String message, Object... args) {
		super(format(message, args));
	}

	public FormattedException(Throwable cause, String message, Object... args) {
		super(format(message, args), cause);
	}

	/** Fills "{0}"-style patterns with MessageFormat and "%s"-style patterns with String.format. */
	public static String format(String message, Object... args) {
		if (message == null || args == null || args.length == 0)
			return message;
		if (message.indexOf('{') >= 0)
			return MessageFormat.format(message, args);
		if (message.indexOf('%') >= 0)
			return String.format(message, args);
		return message;
	}
}
