package com.ibm.team.repository.common;

/**
 * An exception whose message comes in three parts for the user: a summary, an explanation and
 * what the user can do; and a type that says how grave it is.
 */
public class ThreePartRepositoryException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	/**
	 * How grave the exception is.
	 */
	public enum Type {
		ERROR,
		INFO
	}

	private final Type type;

	private final String summary;

	private final String explanation;

	private final String userAction;

	/**
	 * @param type how grave the exception is
	 * @param summary the summary, which is also the exception's message
	 * @param cause the cause, or <code>null</code>
	 */
	public ThreePartRepositoryException(Type type, String summary, Throwable cause) {
		this(type, summary, null, null, cause);
	}

	/**
	 * @param type how grave the exception is
	 * @param summary the summary, which is also the exception's message
	 * @param explanation the explanation, or <code>null</code>
	 * @param userAction what the user can do, or <code>null</code>
	 * @param cause the cause, or <code>null</code>
	 */
	public ThreePartRepositoryException(Type type, String summary, String explanation, String userAction, Throwable cause) {
		super(summary, cause);
		this.type = type;
		this.summary = summary;
		this.explanation = explanation;
		this.userAction = userAction;
	}

	public Type getType() {
		return type;
	}

	public String getSummary() {
		return summary;
	}

	public String getExplanation() {
		return explanation;
	}

	public String getUserAction() {
		return userAction;
	}

	/**
	 * Makes a message fit to show: leading names of exception classes ("java.io.IOException: ")
	 * are taken off, and white space at the ends.
	 *
	 * @return the cleaned message, "" for <code>null</code>
	 */
	public static String cleanMessage(String message) {
		if (message == null) {
			return ""; //$NON-NLS-1$
		}
		String result = message.trim();
		while (true) {
			int colon = result.indexOf(": "); //$NON-NLS-1$
			if (colon <= 0 || !isClassName(result.substring(0, colon))) {
				return result;
			}
			result = result.substring(colon + 2).trim();
		}
	}

	/**
	 * @return whether the text is a qualified name of an exception or error class
	 */
	private static boolean isClassName(String text) {
		if (text.indexOf('.') < 0 || !(text.endsWith("Exception") || text.endsWith("Error"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		for (String part : text.split("\\.")) { //$NON-NLS-1$
			if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
				return false;
			}
			for (int i = 1; i < part.length(); i++) {
				if (!Character.isJavaIdentifierPart(part.charAt(i))) {
					return false;
				}
			}
		}
		return true;
	}
}
