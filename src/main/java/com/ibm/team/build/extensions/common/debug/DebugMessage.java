package com.ibm.team.build.extensions.common.debug;

import com.ibm.team.repository.common.util.NLS;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p> Title: DebugMessage </p>
 * <p> Description:
 * 
 * A debug message built in steps: a message text with {0}.. placeholders and
 * its bindings, and text appended to it. bind() gives the message with the
 * bindings put in, prefixed with the timestamp (when asked for) and the class
 * and method name (when given); get() gives the text appended so far.
 * </p>
 */
public class DebugMessage
{
	private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS"; //$NON-NLS-1$

	private final String className;
	private final String methodName;
	private final boolean timeStamp;
	private final String message;
	private final Object[] bindings;
	private final StringBuilder text = new StringBuilder();

	/**
	 * @param className - the class name the message is for, or null
	 * @param methodName - the method name the message is for, or null
	 * @param timeStamp - whether to prefix the bound message with the date and time
	 * @param message - the message text, with {0}.. placeholders for the bindings
	 * @param bindings - the values for the placeholders, or null
	 */
	public DebugMessage(final String className, final String methodName, final boolean timeStamp, final String message, final Object[] bindings)
	{
		this.className = className;
		this.methodName = methodName;
		this.timeStamp = timeStamp;
		this.message = message;
		this.bindings = bindings;
	}

	/**
	 * A message with no text of its own, built with append
	 */
	public DebugMessage(final String className, final String methodName, final boolean timeStamp)
	{
		this(className, methodName, timeStamp, null, null);
	}

	/**
	 * A message text and the values for its placeholders
	 */
	public DebugMessage(final String message, final Object... bindings)
	{
		this(null, null, false, message, bindings);
	}

	/**
	 * Appends the text of an object
	 */
	public void append(final Object value)
	{
		text.append(String.valueOf(value));
	}

	/**
	 * Appends the strings of an array, separated by blanks
	 */
	public void append(final String[] values)
	{
		if (values == null)
		{
			text.append(String.valueOf((Object) null));
			return;
		}

		for (int i = 0; i < values.length; i++)
		{
			if (i > 0)
			{
				text.append(' ');
			}

			text.append(values[i]);
		}
	}

	/**
	 * Gives the text appended so far
	 */
	public String get()
	{
		return text.toString();
	}

	/**
	 * Gives the message with its bindings put in and the appended text after it, prefixed with
	 * the timestamp and the class and method name where these are asked for
	 */
	public String bind()
	{
		final StringBuilder result = new StringBuilder();

		if (timeStamp)
		{
			result.append(new SimpleDateFormat(TIMESTAMP_FORMAT).format(new Date())).append(" : "); //$NON-NLS-1$
		}

		if (className != null)
		{
			result.append(className);

			if (methodName != null)
			{
				result.append('.').append(methodName);
			}

			result.append(": "); //$NON-NLS-1$
		}
		else if (methodName != null)
		{
			result.append(methodName).append(": "); //$NON-NLS-1$
		}

		if (message != null)
		{
			result.append(((bindings == null) || (bindings.length == 0)) ? message : NLS.bind(message, bindings));
		}

		result.append(text);

		return result.toString();
	}
}
