package com.ibm.team.foundation.common.internal.util;

import org.eclipse.core.runtime.OperationCanceledException;

/**
 * An exception of the foundation that carries a description for the user and says
 * whether it is expected (a problem the user can cause and mend, which needs no entry
 * in the error log).
 */
public class TeamFoundationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String fDescription;
	private final boolean fExpected;

	public TeamFoundationException(String description, Throwable cause, boolean expected) {
		super(description, cause);
		fDescription = description;
		fExpected = expected;
	}

	public TeamFoundationException(String description, boolean expected) {
		this(description, null, expected);
	}

	/**
	 * @return the description of the problem, for the user
	 */
	public String getDescription() {
		return fDescription;
	}

	public boolean isExpected() {
		return fExpected;
	}

	/**
	 * @return whether the throwable, or one of its causes, is a cancellation or an expected
	 *         {@link TeamFoundationException}
	 */
	public static boolean isExpected(Throwable t) {
		while (t != null) {
			if (t instanceof OperationCanceledException) {
				return true;
			}
			if (t instanceof TeamFoundationException) {
				return ((TeamFoundationException) t).isExpected();
			}
			if (t.getCause() == t) {
				break;
			}
			t = t.getCause();
		}
		return false;
	}
}
