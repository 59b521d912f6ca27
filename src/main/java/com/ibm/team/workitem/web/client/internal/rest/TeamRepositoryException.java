package com.ibm.team.workitem.web.client.internal.rest;

import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.util.NLS;

public class TeamRepositoryException extends Exception {

	/**
	 * Protected so that subclasses can read errorData in their own shape.
	 */
	protected final TeamRepositoryExceptionData fData;
	private String fMessage;

	public TeamRepositoryException(TeamRepositoryExceptionData data) {
		fData = data;
	}

	@Override
	public String getMessage() {
		// Computed once and cached, so later changes to fData do not alter the message.
		if (fMessage == null) {
			// Fallback order is a non-empty message, then the server error class, then the status
			// if set, then the literal "Exception".
			if (fData.message != null && fData.message.length() > 0)
				fMessage = fData.message;
			else if (fData.errorClass != null)
				fMessage = fData.errorClass;
			else if (fData.status != Undefined.INT())
				fMessage = NLS.bind("STATUS ${0}", Integer.valueOf(fData.status), new Object[0]);
			else
				fMessage = "Exception";
		}
		return fMessage;
	}

	/**
	 * @return data that was provided with the exception
	 */
	public Object getData() {
		return fData.errorData;
	}

	/**
	 * Returns the stacktrace for this exception on the server.
	 * <p>
	 * The stacktrace is returned as an Array of Strings. Each entry is the toString() of the original <code>StackTraceElement</code> object on the
	 * server.
	 * 
	 * @return Array of Strings representing the stacktrace the server
	 * @see java.lang.StackTraceElement
	 */
	public String[] getStacktrace() {
		return fData.exception;
	}

	/**
	 * Message first, then one server stack frame per line. There are no frames when the server
	 * sent none.
	 */
	public String toString() {
		String result = "TeamRepositoryException: " + getMessage();
		String[] stackTrace = getStacktrace();
		if (stackTrace != null) {
			for (String line : stackTrace) {
				result = result + "\n" + line;
			}
		}
		return result;
	}
}
