/*
 * Holds a problem's type, message and stack trace. getStackTrace builds a readable trace with a
 * heading line made from the type and message.
 */
package com.ibm.team.build.sample.money.internal.parser.data;

public abstract class AbstractJUnitParserProblemData {
	private String fProblemType;
	private String fProblemMessage;
	private String fStackTrace;

	protected AbstractJUnitParserProblemData(String type, String message) {
		fProblemType= type;
		fProblemMessage= message;
	}

	/**
	 * @return the problem type
	 */
	public String getType() {
		return fProblemType;
	}

	/**
	 * @return the problem message
	 */
	public String getMessage() {
		return fProblemMessage;
	}

	/**
	 * @return Returns the stack trace for this problem
	 */
	public String getStackTrace() {
		String stackTrace= fStackTrace;
		if (stackTrace == null) {
			stackTrace= ""; //$NON-NLS-1$
		}
		// For example, type "java.lang.AssertionError", message "expected 1" and trace "at
		// Foo.bar" give "java.lang.AssertionError: expected 1\nat Foo.bar". A trace that already
		// starts with the type is returned unchanged, and a null message leaves just the type as
		// the heading.
		if (fProblemType != null && fProblemType.length() > 0
				&& !stackTrace.startsWith(fProblemType)) {
			String messageLine= fProblemType;
			if (fProblemMessage != null) {
				messageLine= messageLine
				+ ": " + fProblemMessage; //$NON-NLS-1$
			}
			stackTrace= messageLine + '\n' + stackTrace;
		}
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		fStackTrace= stackTrace;
	}

}
